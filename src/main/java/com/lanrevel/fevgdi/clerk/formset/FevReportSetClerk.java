/*
 * Drives one report set panel through display, editing and posting, using a shared rules table
 * that a state machine uses to turn events into numbered actions. doAction first offers each
 * action to the base clerk, then sends it to a handler here; most handlers delegate to the report
 * set and accept. Posting takes two passes: the first raises a confirmation memo, and the
 * confirmed second pass gives a filing worker the report's master form plus the edited master
 * forms it depends on, then returns STATE_WAITING. handleAddMasterFormReply later registers the
 * realized forms and disposes the panels that were posted. It then rebuilds the selection pages
 * and the report action pad, and returns STATE_EXITING. filingVemp carries the worker from the
 * post to the reply so that the same assignment is halted.
 */
package com.lanrevel.fevgdi.clerk.formset;

import com.lanrevel.database.common.request.central.FevAddMasterFormsCentralRequest;
import com.lanrevel.database.common.request.central.FevMasterFormInfo;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.action.FevReportActionPad;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.selection.FevReportSelectionClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevCommandEvent;
import com.lanrevel.fevgdi.event.fevevent.FevConfirmationEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.formpanel.FevReportPanel;
import com.lanrevel.fevgdi.formset.FevMasterFormSet;
import com.lanrevel.fevgdi.formset.FevReportSet;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.frame.FevOffice;
import com.lanrevel.fevgdi.panel.FevSourceInfo;
import com.lanrevel.fevgdi.selection.FevMasterFormSetSelectionPage;
import com.lanrevel.fevgdi.selection.FevReportSetSelectionPage;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.statement.FevProcedureStatement;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.personnel.FevFormeverDepartment;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevReportSetClerk extends FevClerk {

	/**
	 * Worker given the filing task in actionPost and halted in handleAddMasterFormReply; stays
	 * null until a confirmed post runs.
	 */
	private FevVemp filingVemp;

	// state, event, next state, action
	static FevStateRule rules[] = {
			new FevStateRule(7, 30016, 7, 200),
			new FevStateRule(7, 30017, 19, 5800),
			new FevStateRule(7, 40019, 7, 6100),
			new FevStateRule(7, 40020, 7, 6200),
			new FevStateRule(7, 30025, 7, 7500),
			new FevStateRule(7, 30026, 7, 7600),
			new FevStateRule(11, 30025, 11, 7500),
			new FevStateRule(11, 30026, 11, 7600),
			new FevStateRule(11, 30047, 11, 600),
			new FevStateRule(11, 30015, 11, 12600),
			new FevStateRule(19, 30016, 19, 2700),
			new FevStateRule(19, 30015, 19, 12600),
			new FevStateRule(19, 30047, 19, 600),
			new FevStateRule(19, 30013, 19, 1700),
			new FevStateRule(19, 30025, 19, 7500),
			new FevStateRule(19, 30026, 19, 7600),
			new FevStateRule(19, 30047, 19, 600),
			new FevStateRule(19, 30059, 19, 800),
			new FevStateRule(22, 30032, 22, 9500),
			new FevStateRule(22, 30033, 7, 9600),
	};

	public FevReportSetClerk(FevReportSet reportSet) {
		super(reportSet);
		// The machine gets this clerk twice, as its owner and as its action handler, and it runs
		// on the shared rules table.
		setFevStateMachine(new FevStateMachine(this, rules, this));
	}

	public FevReportSet getReportSet() {
		// Every other method reaches the report set through here, so the fatal log names the wrong
		// panel class before the cast.
		if (!(clerkedPanel instanceof FevReportSet)) {
			Log
					.fatal("Expecting FevReportSet found: %s",
							clerkedPanel.getClass());
		}
		return (FevReportSet) clerkedPanel;
	}

	public FevReportSelectionClerk getReportSelectionClerk() {
		// The manager clerk must be the report selection clerk, because getReportSetSelectionPage
		// and the designer-lock check in actionEdit reach the page through it.
		FevClerk clerk = getManager();
		if (!(clerk instanceof FevReportSelectionClerk)) {
			Log.fatal("Expecting FevReportSelectionClerk. Found: %s", clerk);
		}
		return (FevReportSelectionClerk) clerk;
	}

	public FevReportSetSelectionPage getReportSetSelectionPage() {
		return getReportSelectionClerk().getReportSetSelectionPage();
	}

	@Override
	public FevString getName() {
		FevReportSet formSet = getReportSet();
		// Prefixes the form type, so a form type of Sales yields "ReportSet:Sales".
		return new FevString("ReportSet:").concat(formSet.getFormType());
	}

	@Override
	public FevString getDesc() {
		return new FevString("Report Set Clerk ");
	}

	@Override
	public void clerkStateHasChanged(int previousState) {
		// Both branches map DISPLAY, NEW and EDITING onto the report set's matching enter method.
		// WAITING leaves the panel as it is, and any other state is logged as fatal. The repaint
		// afterwards makes the new state visible.
		if (isActiveFevOfficePageClerk()) {
			switch (getCurrentMachineState()) {
			case STATE_DISPLAY: {
				getReportSet().enterDisplayState();
				break;
			}
			case STATE_NEW: {
				getReportSet().enterNewState();
				break;
			}
			case STATE_EDITING: {
				getReportSet().enterEditState();
				break;
			}
			case STATE_WAITING: {
				break;
			}
			default: {
				Log.fatal("Clerk : " + getDesc()
						+ " Changing to Unknown state "
						+ stateDesc(getCurrentMachineState()));
			}
			}
		} else {
			switch (getCurrentMachineState()) {
			case STATE_DISPLAY: {
				getReportSet().enterDisplayState();
				break;
			}
			case STATE_NEW: {
				getReportSet().enterNewState();
				break;
			}
			case STATE_EDITING: {
				getReportSet().enterEditState();
				break;
			}
			case STATE_WAITING: {
				break;
			}
			default: {
				Log.fatal("Clerk : " + getDesc()
						+ " Changing to Unknown state "
						+ stateDesc(getCurrentMachineState()));
			}
			}
		}
		clerkedPanel.repaint();
	}

	@Override
	public FevDragPanelInfo getDragPanelInfo() {
		// Only DISPLAY, NEW and EDITING produce drag info; WAITING and every other state log a
		// fatal error and return null.
		switch (getCurrentMachineState()) {
		case STATE_DISPLAY:
			return new FevDragPanelInfo(clerkedPanel, 1);
		case STATE_NEW:
			return new FevDragPanelInfo(clerkedPanel, 2);
		case STATE_EDITING:
			return new FevDragPanelInfo(clerkedPanel, 2);
		default:
			Log
					.fatal(
							"Unknown state for FevMasterFormSetClerk in getDragPanelInfo(). %d(%s)",
							getCurrentMachineState(),
							stateDesc(getCurrentMachineState()));
			return null;
		}
	}

	@Override
	public boolean grabLeftButtonDrag() {
		return true;
	}

	// We need to be sure that only one of the report sets themselves do any
	// dragging.
	// the top member panels will be dragged separately (and must be!)
	@Override
	public boolean specializedAllowsLeftButtonDrag(FevSourceInfo sourceInfo) {
		// While a subclerk is active, a drag that starts on any panel but this report set is
		// refused, so member panels are dragged only by their own clerks.
		if (getActiveSubClerk() != null) {
			if (!sourceInfo.getSourcePanel().equals(getClerkedPanel())) {
				return false;
			}
		}
		FevPoint fevPoint = sourceInfo.getSourcePoint();
		int y = fevPoint.getY();
		// Drags start only in the header band. With a header height of 30, y=10 is accepted; y=30
		// and y=40 are refused.
		return y < getReportSet().getHeaderHeight();
	}

	// never allow ourselves to lose an active subclerk!
	@Override
	protected void changeActiveSubClerk(FevClerk newActiveSubClerk) {
		// Only the change from a subclerk to null is refused. Switching to another subclerk, or
		// from null to null, still reaches the base class.
		if (newActiveSubClerk == null && getActiveSubClerk() != null) {
			Log.logIfGDIDebugOn("Report Set Clerk refused change of: "
					+ getActiveSubClerk() + " to null");
			return;
		}
		super.changeActiveSubClerk(newActiveSubClerk);
	}

	@Override
	public int doAction(int action, FevEvent fevEvent) {
		// The base clerk gets first claim. Only an UNHANDLED result falls through to this switch,
		// and unknown actions return UNHANDLED again.
		int result = super.doAction(action, fevEvent);
		if (result != UNHANDLED) {
			return result;
		}
		switch (action) {
		case ACTION_TEST: {
			return actionTest(fevEvent);
		}
		case ACTION_CLOSE: {
			return actionClose(fevEvent);
		}
		case ACTION_VOID: {
			return actionVoid(fevEvent);
		}
		case ACTION_TRANSLATE: {
			return actionTranslate(fevEvent);
		}
		case ACTION_POST: {
			return actionPost(fevEvent);
		}
		case ACTION_EDIT: {
			return actionEdit(fevEvent);
		}
		case ACTION_NEXT_FORM: {
			return actionNextForm(fevEvent);
		}
		case ACTION_NEXT: {
			return actionNext(fevEvent);
		}
		case ACTION_PREVIOUS: {
			return actionPrevious(fevEvent);
		}
		case ACTION_PREVIOUS_FORM: {
			return actionPreviousForm(fevEvent);
		}

		default:
			return UNHANDLED;
		}
	}

	protected int actionNext(FevEvent fevEvent) {
		// Moves the report set on by one; always accepted.
		getReportSet().next();
		return ACCEPT;
	}

	protected int actionPrevious(FevEvent fevEvent) {
		getReportSet().previous();
		return ACCEPT;
	}

	protected int actionEdit(FevEvent fevEvent) {
		// The finally block puts the normal cursor back on every return path, including both
		// rejections and any exception from the lock request.
		FevLocalFrame.setWaitCursor();
		try {
			FevReportSet reportSet = getReportSet();
			// The designer lock is checked first, so no report set lock is taken while designers
			// hold the page.
			if (getReportSetSelectionPage().isDesignerLocked()) {
				reportSet.displayCannotEditReportAsDesignersLockedMemo();
				return REJECT;
			}
			boolean lockGranted = reportSet.lockReportSetForEditing();
			if (!lockGranted) {
				return REJECT;
			}
			// The edit copy's own clerk is put straight into STATE_EDIT instead of being driven
			// there by an event.
			FevReportPanel reportPanel = reportSet.getEditCopy();
			reportPanel.getFevClerk().setMachineStateExplicitly(STATE_EDIT);
			return ACCEPT;
		} finally {
			FevLocalFrame.setNormalCursor();
		}
	}

	protected int actionTest(FevEvent fevEvent) {
		// Runs the test on the top member's report statement.
		getReportSet().getTopMember().getReportStatement().testReport();
		return ACCEPT;
	}

	@Override
	protected int actionClose(FevEvent fevEvent) {
		// Outside STATE_EDIT the set closes at once, with no memo.
		if (getCurrentMachineState() != STATE_EDIT) {
			return closeReportSet();
		}
		FevConfirmationEvent confirmationEvent = FevConfirmationEvent
				.getConfirmationEvent(fevEvent);
		// Second pass: the memo is always removed, and the set closes only if the user confirmed;
		// a refusal keeps editing.
		if (confirmationInProgress) {
			removeConfirmationMemo();
			if (!confirmationEvent.isConfirmed()) {
				return ACCEPT;
			}
			return closeReportSet();
		}
		getReportSet();
		// First pass in edit state: raises the memo and returns, with the active subclerk given as
		// the last argument.
		setupConfirmation(getReportSet(), "deActivationConfirmation",
				2700, confirmationEvent, getActiveSubClerk());
		return ACCEPT;
	}

	private int closeReportSet() {
		// Shreds the clerk first, then releases the report set's editing lock.
		shred();
		getReportSet().releaseLock();
		return ACCEPT;
	}

	protected int actionVoid(FevEvent fevEvent) {
		return ACCEPT;
	}

	private int actionPost(FevEvent fevEvent) {
		// A declined confirmation clears the pending flag and accepts. A plain post event arriving
		// while a confirmation is pending is rejected, so memos never stack.
		if (fevEvent instanceof FevConfirmationEvent) {
			FevConfirmationEvent confirmationEvent = FevConfirmationEvent
					.getConfirmationEvent(fevEvent);
			if (!confirmationEvent.isConfirmed()) {
				confirmationInProgress = false;
				return ACCEPT;
			}
		} else {
			if (confirmationInProgress) {
				return REJECT;
			}
		}
		FevReportSet reportSet = getReportSet();
		FevReportPanel reportPanel = reportSet.getTopMember();
		FevMasterForm reportMasterForm = reportPanel.getMasterForm();
		// Editing issues are checked on both passes, so the post is refused after confirmation if
		// problems appeared meanwhile.
		boolean accepted = reportSet.checkForEditingIssuesAndDisplayMemo();
		if (!accepted) {
			return REJECT;
		}
		if (confirmationInProgress) {
			// The memo is removed, and the top member's clerk made active again, before the answer
			// is read, so a refusal also leaves the panel in that state.
			removeConfirmationMemo();
			setActiveSubClerk(getReportSet().getTopMember().getFevClerk());

			FevConfirmationEvent confirmationEvent = FevConfirmationEvent
					.getConfirmationEvent(fevEvent);

			if (!confirmationEvent.isConfirmed()) {
				return ACCEPT;
			}

			FevString jobDescription;
			jobDescription = FevString.format("Adds report master form [%s]",
					reportMasterForm.getFormType());

			// A random worker from the filing department is assigned the database task.
			filingVemp = FevFormeverDepartment.FILING_DEPARTMENT
					.getRandomVemp();

			// edited master forms that this report depends on -- can be none
			ArrayList<FevMasterForm> masterFormsDependedOn = getReportSet()
					.getEditedMasterFormsDependedOn();

			// The report form is marked as no longer new before the list is sent.
			reportMasterForm.setNewMasterForm(false);

			// Depended-on forms come first and the report form last; two edited master forms give
			// a list of three with the report at index 2.
			ArrayList<FevMasterForm> reportMasterFormList = new ArrayList<FevMasterForm>();
			for (FevMasterForm masterFormDependedOn : masterFormsDependedOn) {
				reportMasterFormList.add(masterFormDependedOn);
			}
			reportMasterFormList.add(reportMasterForm);
			assignTask(filingVemp, jobDescription).addMasterFormToDatabase(
					reportMasterFormList);

			// Returns STATE_WAITING instead of ACCEPT; the panel stays until the reply handler
			// returns STATE_EXITING.
			return STATE_WAITING;
		} else {
			// First pass: raises the post memo with this clerk as the target of the answer.
			setupConfirmation(getReportSet(), "reportMasterFormPostConfirmation",
					2600, fevEvent, this);
			return ACCEPT;
		}
	}

	@Override
	protected int handleAddMasterFormReply(
			FevAddMasterFormsCentralRequest addMasterFormsRequest) {
		FevLocalMain localMain = FevLocalMain.getLocalMain();
		FevReportSet reportSet = getReportSet();
		FevReportPanel reportPanel = reportSet.getTopMember();
		FevMasterForm reportMasterForm = reportPanel.getMasterForm();
		FevSound.playPostedSound();

		// The worker is halted before any local state changes, and the report form takes the
		// database version carried in the reply.
		haltAssignment(filingVemp);
		reportMasterForm.setDBState(reportMasterForm.getDBState()
				.copyWithDBVersion(addMasterFormsRequest.getVersion()));

		// The report form is registered here on its own, which is why the loop below skips report
		// master forms.
		localMain.getMasterFormInfoVersionedFormList()
				.addFormImmediately(
						FevMasterFormInfo
								.getRealizedMasterFormInfo(reportMasterForm));

		ArrayList<ArrayList<FevMasterForm>> masterFormLists = addMasterFormsRequest
				.getMasterFormLists();

		for (ArrayList<FevMasterForm> masterFormList : masterFormLists) {
			for (FevMasterForm masterForm : masterFormList) {
				// Sub master forms are only registered. Top-level forms also lose their name
				// reservation, and their master form set panel is disposed.
				if (masterForm.isReportMasterForm()) {
					continue;
				}
				localMain.getMasterFormInfoVersionedFormList().addFormImmediately(
						FevMasterFormInfo.getRealizedMasterFormInfo(masterForm));

				if (!masterForm.isSubMasterForm()) {
					// release the master form set whose master form is now
					// realized
					FevMasterFormSet masterFormSet = (FevMasterFormSet) FevLocalMain
							.getLocalMain().getFevOffice()
							.getMasterFormSetSelectionPage()
							.getSubordinatePanelByID(masterForm.getFormType());

					localMain.removeMasterFormNameReservation(masterFormSet
							.getTopMember().getPanelID(), masterForm.getFormName());
					FevLocalMain.getLocalMain().getFevOffice()
							.getMasterFormSetSelectionPage()
							.disposeDisplayedPanel(masterFormSet);
					createMasterFormSelectionPagesIfNecessary(addMasterFormsRequest,
							masterForm);
				}
			}
		}
		// The master form set page is rebuilt once, after every disposal is done.
		FevMasterFormSetSelectionPage masterFormSetSelectionPage = FevLocalMain
				.getLocalMain().getFevOffice()
				.getMasterFormSetSelectionPage();
		masterFormSetSelectionPage.setUp();
		if (masterFormSetSelectionPage.isIconified()) {
			masterFormSetSelectionPage.setUpIconifiedState();
			masterFormSetSelectionPage.toggleScaleFactor();
			masterFormSetSelectionPage.toggleScaleFactor();
		}
		masterFormSetSelectionPage.setFixedSize();
		masterFormSetSelectionPage.invalidateAllOffScreenBuffers();

		masterFormSetSelectionPage.repaint();

		// The report's own name reservation is released only after all master forms have been
		// handled.
		localMain.removeMasterFormNameReservation(reportPanel.getPanelID(),
				reportMasterForm.getFormName());

		localMain.setUpMasterFormDBState(FevLocalMain.getLocalMain()
				.getCurrentPeriodIndex());

		FevReportSetSelectionPage reportSetSelectionPage = getReportSetSelectionPage();

		// The posted report set is disposed from its selection page, and the page is rebuilt and
		// repainted.
		reportSetSelectionPage.disposeDisplayedPanel(getReportSet());
		reportSetSelectionPage.setUp();

		reportSetSelectionPage.repaint();

		FevOffice fevOffice = FevLocalMain.getLocalMain().getFevOffice();

		// Defaults to the origin. An existing pad lends its position and is disposed, so only the
		// new pad stays.
		FevPoint position = new FevPoint(0, 0);
		double scaleFactor = 0.5;
		if (fevOffice.doesReportActionPadExist()) {
			FevReportActionPad reportActionPad = fevOffice
					.getReportActionPad();
			position = reportActionPad.getPosition();
			scaleFactor = reportActionPad.getScaleFactor();
			reportActionPad.dispose();
		}

		FevReportActionPad reportActionPad = FevReportActionPad
				.createDefaultReportActionPad(fevOffice);
		// The new pad takes the old pad's position at icon size with a 0.2 scale, and is added to
		// the office before being shown.
		reportActionPad.setPosition(position);
		reportActionPad.setToIconSize();
		reportActionPad.setScaleFactor(0.2);
		reportActionPad.invalidate();
		fevOffice.addManagedClerkedSubPanel(reportActionPad);
		reportActionPad.setVisible(true);
		// Director state is stored only after the new pad is in place.
		fevOffice.storeDirectorState();
		// Clears the unsaved-changes flag on the top member now that its form is posted.
		reportSet.getTopMember().setChangesSinceLastSave(false);
		return STATE_EXITING;
	}

	private void createMasterFormSelectionPagesIfNecessary(
			FevAddMasterFormsCentralRequest addMasterFormsRequest,
			FevMasterForm masterFormBeingPosted) {
	}

	private void createFolder(FevMasterForm masterFormBeingPosted,
			FevAddMasterFormsCentralRequest addMasterFormsRequest,
			boolean isTheCurrentFolder) {
		// Does anything only when the reply carries an on-login statement: it brings the posted
		// form type to the top, installs the statement, and redraws the period only for the
		// current folder.
		FevProcedureStatement newProcedureStatement = addMasterFormsRequest
				.getOnLoginProcedureStatement();
		if (newProcedureStatement != null) {
			FevLocalMain.getLocalMain().getFevOffice()
					.setFormTypeToBringToTop(
							masterFormBeingPosted.getFormType());
			FevLocalMain.getLocalMain().modifyOnLoginStatement(
					newProcedureStatement);
			if (isTheCurrentFolder) {
				FevLocalMain.getLocalMain().redrawPeriod();
			}
		}
	}

	public void reloadDisplayListAndClose() {
		// The reload command goes to the selection page's clerk before this clerk is shredded.
		FevEvent reloadEvent = new FevCommandEvent(FevEvent.COMMAND_RELOAD);
		getReportSet().getReportSetSelectionPage().getFevClerk().processEvent(
				reloadEvent);
		shred();
	}

	protected int actionNextForm(FevEvent fevEvent) {
		FevReportSet reportSet = getReportSet();
		// Moves to the next report master form; always accepted.
		reportSet.nextReportMasterForm();
		return ACCEPT;
	}

	protected int actionPreviousForm(FevEvent fevEvent) {
		FevReportSet reportSet = getReportSet();
		// Moves to the previous report master form; always accepted.
		reportSet.previousReportMasterForm();
		return ACCEPT;
	}

	private int actionTranslate(FevEvent fevEvent) {
		FevReportSet reportSet = getReportSet();
		// Toggles translation on the report set; always accepted.
		reportSet.toggleTranslate();
		return ACCEPT;
	}
}
