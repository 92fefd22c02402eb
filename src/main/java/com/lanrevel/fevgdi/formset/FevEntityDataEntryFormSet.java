/*
 * Specializes the data entry form set for entity forms: it adds a deactivate button, requires
 * confirmation for both posting and voiding, and fills in the two confirmation memos. The memos'
 * groups and proxies are answered from the form's change history, which is fetched from central
 * through a short-lived assignment. That history is split into changes in the current period and
 * changes in strictly later periods. setupSpecialButtons creates the button hidden,
 * enterEditingState reveals it for eligible forms, and removeSpecialDoubleClickPanels disposes of
 * it. Each group or proxy query fetches the history again.
 */
package com.lanrevel.fevgdi.formset;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.request.central.FevGetFormChangeHistoryCentralRequest;
import com.lanrevel.database.local.assignment.FevMicroManagedAssignment;
import com.lanrevel.fev.fevforms.FevDataFormSpec;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevCommandEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.fevguicomponent.button.FevTextButton;
import com.lanrevel.fevgdi.formpanel.FevTopLevelDataEntryFormPanel;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.reportstack.FevReportStack;
import com.lanrevel.fevgdi.selection.FevDataEntryFormSetSelectionPage;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.personnel.FevFormeverDepartment;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;

import java.util.ArrayList;
import java.util.Iterator;

public class FevEntityDataEntryFormSet extends FevDataEntryFormSet {
	private FevTextButton deactivateButton; // initialized in
											// setupSpecialButtons()
	private static final String MEMO_SCRIPT_ENTITY_POST_CONFIRMATION = "^layout:entityPostConfirmationMemo^"
			+ "^view:memo^"
			+ "^group:body:indent;3:backgroundColor;transparent^"
			+ "\n"
			+ "To:      ^Director:DirectorName:salutation^ "
			+ "\n"
			+ "From:    ^Vemp:vempDepartment:random:Filing Department^ "
			+ "\n"
			+ "Subject: Your instructions to post ~form name~ "
			+ "\n"
			+ "\n"
			+ "^group:newForm^You have instructed that I file the new form ~form name~."
			+ "\n"
			+ "With respect I would like to mention that this is a ~period name~ form."
			+ "\n"
			+ "Your form will be usable in this period and following ones, but not in previous ones.^/group^"
			+ "^group:existingForm^"
			+ "^group:changedThisPeriod^This form was previously changed in the current period (~period name~)."
			+ "\n"
			+ "Your new changes will replace those previous changes.^/group^"
			+ "^group:hasOneFutureChange^This form has been changed in the future period (~future period name~)."
			+ "\n"
			+ "This change will overwritten in that period.^/group^"
			+ "^group:hasSeveralFutureChanges^This form was previously changed in future periods:"
			+ "\n"
			+ " (~future period list~)."
			+ "\n"
			+ "This change will be overwritten by the first such change.^/group^"
			+ "^/group^" + // end of existing forms stuff
			"^/group^" + // end of all group
			"^/view^" + "^/layout^";
	/**
	 * Unlike the post memo, this memo has no new/existing split; its three change groups are
	 * resolved the same way.
	 */
	private static final String MEMO_SCRIPT_ENTITY_DEACTIVATION_CONFIRMATION = "^layout:entityDeactivationConfirmationMemo^"
			+ "^view:memo^"
			+ "^group:body:indent;3:backgroundColor;transparent^"
			+ "\n"
			+ "To:      ^Director:DirectorName:salutation^ "
			+ "\n"
			+ "From:    ^Vemp:vempDepartment:random:Filing Department^ "
			+ "\n"
			+ "Subject: Deactivating ~form name~ ~form code~  "
			+ "\n"
			+ "\n"
			+ "Please confirm that this form is to be deactivated."
			+ "^group:changedThisPeriod^This form was previously changed in the current period (~period name~)."
			+ "\n"
			+ "This deactivation will nullify those changes.^/group^"
			+ "^group:hasOneFutureChange^This form has been changed in the future period (~future period name~)."
			+ "\n"
			+ "This form will be reactivated in that period.^/group^"
			+ "^group:hasSeveralFutureChanges^Also I respectfully mention this form has been changed in future periods:"
			+ "\n"
			+ " (~future period list~)."
			+ "\n"
			+ "This form will be reactivated starting in the first of these periods.^/group^"
			+ "^/group^" + // end of all group
			"^/view^" + "^/layout^";

	public FevEntityDataEntryFormSet(FevDataEntryFormSetSelectionPage parent,
			FevPoint position) {
		super(parent, position);
	}

	public FevEntityDataEntryFormSet(FevReportStack parent,
			FevDataFormSpec dataFormSpec, FevPoint position) {
		super(parent, dataFormSpec, position);
	}

	// Leaves room for the deactivate button, if there is one, plus ten pixels.
	@Override
	public int getMinimumWidth() {
		// The button is null before setupSpecialButtons, after removeSpecialDoubleClickPanels, or
		// when the last post was a deactivation.
		if (deactivateButton == null) {
			return super.getMinimumWidth() + 10;
		} else {
			return super.getMinimumWidth() + deactivateButton.getWidth() + 10;
		}
	}

	@Override
	protected void setupSpecialButtons(int buttonPanelY) {
		FevTopLevelDataEntryFormPanel topMember = getTopMember();
		FevClerk topMemberClerk = topMember.getFevClerk();
		// deactivate command
		FevEvent voidEvent = new FevCommandEvent(FevEvent.COMMAND_VOID);
		if (!isLastPostDeactivated()) {
			deactivateButton = new FevTextButton(this, FevLayoutScriptManager
					.getMessageText(getMessageLayoutID(),
							"deactivateButtonText"), FevColor
					.getMasterFormPageHeaderButtonColor(), voidEvent,
					topMemberClerk);
			deactivateButton.setTextFont(getButtonFont());
			int deactivateButtonX = getVoidButtonX();
			deactivateButton.setPosition(deactivateButtonX, buttonPanelY);
			// The button starts hidden; only setDeactivateButtonVisibility shows it.
			deactivateButton.setVisible(false);
		}
	}

	public void setDeactivateButtonVisibility(boolean visible) {
		if (deactivateButton != null) {
			deactivateButton.setVisible(visible);
			// New forms and executive director forms stay hidden even when visible is true.
			if (getTopLevelDataEntryForm().isNewForm()
					|| getTopLevelDataEntryForm().isExecutiveDirectorForm()) {
				deactivateButton.setVisible(false);
			}
		}
	}

	@Override
	protected boolean allowsReactivation() {
		return true;
	}

	@Override
	public boolean postAndNewAllowed() {
		return false;
	}

	@Override
	public boolean voidRequiresConfirmation() {
		return true;
	}

	/**
	 * Disposes of the deactivate button, if there is one, and drops the
	 * reference to it.
	 */
	@Override
	protected void removeSpecialDoubleClickPanels() {
		if (deactivateButton != null) {
			deactivateButton.actualDispose();
			deactivateButton = null;
		}
	}

	@Override
	public void enterEditingState() {
		super.enterEditingState();
		if (deactivateButton != null) {
			// Director group forms are excluded here in addition to the two kinds
			// setDeactivateButtonVisibility always hides.
			if (!getTopLevelDataEntryForm().isExecutiveDirectorForm()
					&& !getTopLevelDataEntryForm().isDirectorGroupForm()
					&& !getTopLevelDataEntryForm().isNewForm()) {
				setDeactivateButtonVisibility(true);
			}
		}
	}

	@Override
	public void enterDisplayState() {
		super.enterDisplayState();
	}

	@Override
	public boolean postRequiresConfirmation() {
		return true;
	}

	@Override
	public String getPostConfirmationMemoID() {
		return "entityPostConfirmationMemo";
	}

	@Override
	public String getVoidConfirmationMemoID() {
		return "entityDeactivationConfirmationMemo";
	}

	/**
	 * Steps run in order: start an assignment for a random filing department vemp, request the
	 * history for this form type and code from central, then terminate the assignment. Every call
	 * makes a new request.
	 */
	private ArrayList<FevDBState> getChangeHistoryList() {
		FevString jobDescription = FevString.format(
				"Get Form Change History(%s,%s)", getTopLevelDataEntryForm()
						.getFormType(), getFormCode());
		FevMicroManagedAssignment assistant = new FevMicroManagedAssignment(
				getFevClerk().getDBVersion(), FevFormeverDepartment.FILING_DEPARTMENT
						.getRandomVemp(), jobDescription);
		assistant.start();
		FevGetFormChangeHistoryCentralRequest changeHistoryRequest = assistant
				.getFormChangeHistoryFromFormeverCentral(
						getTopLevelDataEntryForm().getFormType(),
						getFormCode());
		ArrayList<FevDBState> changeHistoryList = changeHistoryRequest
				.getFormChangeHistory();
		assistant.terminate();
		return changeHistoryList;
	}

	/**
	 * Keeps only entries whose period index is strictly greater than the panel's current period,
	 * names them through the fiscal calendar, and skips repeated names. Because each new name is
	 * inserted at the front, the result reverses history order. For example, with current period 4
	 * and history periods 3, 5, 5, 7, the result is [name of 7, name of 5]. The list is empty when
	 * no later change exists.
	 */
	private ArrayList<FevString> getFutureChangeList() {
		ArrayList<FevDBState> changeHistoryList = getChangeHistoryList();
		int periodIndex = getTopLevelDataEntryFormPanel().getDBState()
				.getPeriodIndex();
		ArrayList<FevString> futureChangePeriods = new ArrayList<FevString>();
		for (Iterator<FevDBState> iterator = changeHistoryList.iterator(); iterator
				.hasNext();) {
			FevDBState historicalDBState = iterator.next();
			int futureChangePeriodIndex = historicalDBState.getPeriodIndex();
			if (futureChangePeriodIndex > periodIndex) { // strictly later
															// periods only
				FevString futureChangePeriodName = FevCommonMain
						.returnFevFiscalCalendar().getNameOfPeriod(
								futureChangePeriodIndex);
				if (!futureChangePeriods.contains(futureChangePeriodName)) {
					futureChangePeriods.add(0, futureChangePeriodName);
				}
			}
		}
		return futureChangePeriods;
	}

	/**
	 * Returns at the first history entry whose period equals the current one.
	 */
	private boolean isChangedThisPeriod() {
		ArrayList<FevDBState> changeHistoryList = getChangeHistoryList();
		int periodIndex = getTopLevelDataEntryFormPanel().getDBState()
				.getPeriodIndex();
		for (Iterator<FevDBState> iterator = changeHistoryList.iterator(); iterator
				.hasNext();) {
			FevDBState historicalDBState = iterator.next();
			int futureChangePeriodIndex = historicalDBState.getPeriodIndex();
			if (futureChangePeriodIndex == periodIndex) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected FevString getHeaderText() {
		// The header is built once with proxies replaced immediately and then cached. Later proxy
		// changes do not show until headerText is cleared.
		if (headerText == null) {
			headerText = FevLayoutScriptManager
					.getMessageTextWithProxiesReplacedImmediately(
							getMessageLayoutID(),
							"EntityDataEntryFormHeader", getProxyMap());
		}
		return headerText;
	}

	public static FevString getStaticMemoScriptEntityPostConfirmation() {
		return new FevString(MEMO_SCRIPT_ENTITY_POST_CONFIRMATION);
	}

	public static FevString getStaticMemoScriptEntityDeactivationConfirmation() {
		return new FevString(MEMO_SCRIPT_ENTITY_DEACTIVATION_CONFIRMATION);
	}

	@Override
	public FevString getProxyFromLayoutableObject(
			FevParseContext parseContext, String proxyName) {
		if (proxyName.equalsIgnoreCase("~future period name~")) {
			// get(0) needs at least one future change. The memo uses this proxy only inside
			// hasOneFutureChange, where the list has exactly one entry.
			return getFutureChangeList().get(0);
		} else if (proxyName.equalsIgnoreCase("~future period list~")) {
			// Each period name is followed by a newline, including the last. For example, two
			// periods give "P7\nP5\n".
			FevStringBuilder sb = new FevStringBuilder();
			for (Iterator<FevString> iterator = getFutureChangeList()
					.iterator(); iterator.hasNext();) {
				FevString futurePeriod = iterator.next();
				sb.append(futurePeriod);
				sb.append(FevChar.NL);
			}
			return sb.toFevString();
		} else {
			return super.getProxyFromLayoutableObject(parseContext, proxyName);
		}
	}

	/**
	 * Returns whether the given memo group is visible.
	 */
	@Override
	public boolean getGroupVisibilityFromLayoutableObject(
			FevParseContext parseContext, String groupID) {
		if (groupID.equalsIgnoreCase("newForm")) {
			return getTopLevelDataEntryForm().isNewForm();
		} else if (groupID.equalsIgnoreCase("existingForm")) {
			return !getTopLevelDataEntryForm().isNewForm();
		} else if (groupID.equalsIgnoreCase("changedThisPeriod")) {
			// This group and the two below each trigger their own history request from central.
			return isChangedThisPeriod();
		} else if (groupID.equalsIgnoreCase("hasOneFutureChange")) {
			return (getFutureChangeList().size() == 1);
		} else if (groupID.equalsIgnoreCase("hasSeveralFutureChanges")) {
			return (getFutureChangeList().size() > 1);
		} else {
			return super.getGroupVisibilityFromLayoutableObject(parseContext,
					groupID);
		}
	}

}
