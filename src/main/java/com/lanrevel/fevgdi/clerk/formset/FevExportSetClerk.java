/*
 * Runs an export set panel through a state machine built from a rule table, where each rule maps a
 * current state and an event to a next state and an action; doAction carries out the actions the
 * superclass leaves unhandled. Editing takes an edit lock and puts an edit copy of the export
 * panel into its edit state, and closing while editing asks for confirmation first. Posting asks
 * for confirmation, checks the edits, then has a filing worker add the export master form and the
 * forms it depends on to the database. The field filingVemp holds that worker until
 * handleAddMasterFormReply stamps versions, refreshes both selection pages and rebuilds the export
 * action pad.
 */
package com.lanrevel.fevgdi.clerk.formset;

import com.lanrevel.database.common.request.central.FevAddMasterFormsCentralRequest;
import com.lanrevel.database.common.request.central.FevMasterFormInfo;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.action.FevExportActionPad;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.selection.FevExportSelectionClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevCommandEvent;
import com.lanrevel.fevgdi.event.fevevent.FevConfirmationEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.formpanel.FevExportPanel;
import com.lanrevel.fevgdi.formset.FevExportSet;
import com.lanrevel.fevgdi.formset.FevMasterFormSet;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.frame.FevOffice;
import com.lanrevel.fevgdi.panel.FevSourceInfo;
import com.lanrevel.fevgdi.selection.FevExportSetSelectionPage;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.personnel.FevFormeverDepartment;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevExportSetClerk extends FevClerk {

	/**
	 * Set in actionPost when a confirmed post is filed and halted in handleAddMasterFormReply; it
	 * stays null until the first confirmed post.
	 */
	private FevVemp filingVemp;

	// current state, event, next state, action
	static FevStateRule[] rules = new FevStateRule[] {

			new FevStateRule(7, 30016, 7, 200),
			new FevStateRule(7, 30017, 19, 5800),
			new FevStateRule(7, 40019, 7, 6100),
			new FevStateRule(7, 30013, 7, 1700),
			new FevStateRule(7, 30025, 7, 7500),
			new FevStateRule(7, 30026, 7, 7600),

			new FevStateRule(11, 30025, 11, 7500),
			new FevStateRule(11, 30026, 11, 7600),
			new FevStateRule(11, 30047, 11, 600),
			new FevStateRule(11, 30015, 11, 12600),

			new FevStateRule(19, 30016, 19, 2700),
			new FevStateRule(19, 30015, 19, 12600),
			new FevStateRule(19, 30013, 19, 11700),
			new FevStateRule(19, 30025, 19, 7500),
			new FevStateRule(19, 30026, 19, 7600),
			new FevStateRule(19, 30047, 19, 600),

			new FevStateRule(22, 30032, 22, 9500),
			new FevStateRule(22, 30033, 7, 9600),};

	/**
	 * The state machine is built from the shared static rules table, with this clerk passed in
	 * both clerk positions; super runs first so clerkedPanel is set before any rule can fire.
	 */
	public FevExportSetClerk(FevExportSet fevExportSet) {
		super(fevExportSet);
		setFevStateMachine(new FevStateMachine(this, rules, this));
	}

	/**
	 * Every accessor below goes through this cast, so the clerk only works while clerkedPanel is a
	 * FevExportSet; any other type is logged as fatal.
	 */
	public FevExportSet getExportSet() {
		if (!(clerkedPanel instanceof FevExportSet))
			Log.fatal("Expecting FevExportSet found: %s",
					clerkedPanel.getClass());
		return (FevExportSet) clerkedPanel;
	}

	/**
	 * The manager must be the export selection clerk, which is how getExportSetSelectionPage
	 * reaches the page holding this set.
	 */
	public FevExportSelectionClerk getExportSelectionClerk() {
		FevClerk manager = getManager();
		if (!(manager instanceof FevExportSelectionClerk))
			Log.fatal("Expecting FevExportSelectionClerk. Found: %s", manager);
		return (FevExportSelectionClerk) manager;
	}

	public FevExportSetSelectionPage getExportSetSelectionPage() {
		return getExportSelectionClerk().getExportSetSelectionPage();
	}

	@Override
	public FevString getName() {
		// For a set whose form type is Q the name is "ExportSet:Q".
		FevExportSet set = getExportSet();
		return new FevString("ExportSet:")
				.concat(set.getFormType());
	}

	@Override
	public FevString getDesc() {
		return new FevString("Export Set Clerk ");
	}

	@Override
	public void clerkStateHasChanged(int oldMachineState) {
		// Both branches map the states the same way: display, new and edit each call the matching
		// enter method on the set, STATE_WAITING leaves the set as it is, and any other state is
		// logged as fatal.
		if (isActiveFevOfficePageClerk()) {
			switch (getCurrentMachineState()) {
			case STATE_DISPLAY:
				getExportSet().enterDisplayState();
				break;
			case STATE_NEW:
				getExportSet().enterNewState();
				break;
			case STATE_EDITING:
				getExportSet().enterEditState();
				break;
			case STATE_WAITING:
				break;
			default:
				Log.fatal("Clerk : " + getDesc()
						+ " Changing to Unknown state "
						+ FevClerk.stateDesc(getCurrentMachineState()));
			}

		} else {
			switch (getCurrentMachineState()) {
			case STATE_DISPLAY:
				getExportSet().enterDisplayState();
				break;
			case STATE_NEW:
				getExportSet().enterNewState();
				break;
			case STATE_EDITING:
				getExportSet().enterEditState();
				break;
			case STATE_WAITING:
				break;
			default:
				Log.fatal("Clerk : " + getDesc()
						+ " Changing to Unknown state "
						+ FevClerk.stateDesc(getCurrentMachineState()));
			}
		}

		// The panel is repainted after every state change, whichever branch ran.
		clerkedPanel.repaint();

	}

	@Override
	public FevDragPanelInfo getDragPanelInfo() {
		// Display and new both report 1 and editing reports 2; any other state is logged as fatal.
		switch (getCurrentMachineState()) {

		case STATE_DISPLAY:
			return new FevDragPanelInfo(clerkedPanel, 1);

		case STATE_NEW:
			return new FevDragPanelInfo(clerkedPanel, 1);

		case STATE_EDITING:
			return new FevDragPanelInfo(clerkedPanel, 2);

		default:
			Log.fatal("Unknown state for FevMasterFormSetClerk in getDragPanelInfo(). %d(%s)",
					getCurrentMachineState(),
					stateDesc(getCurrentMachineState()));
		}
		return null; // never
	}

	@Override
	public boolean grabLeftButtonDrag() {
		return true;
	}

	@Override
	public boolean specializedAllowsLeftButtonDrag(FevSourceInfo sourceInfo) {

		// While a sub clerk is active, a drag is only allowed when it starts on this clerk's own
		// panel.
		if (!(getActiveSubClerk() == null)
				&& !sourceInfo.getSourcePanel().equals(getClerkedPanel())) {
			return false;
		}
		FevPoint fevPoint = sourceInfo.getSourcePoint();
		int y = fevPoint.getY();
		// A drag is allowed only when it starts above the header's bottom edge: with a header
		// height of 30, y = 12 is allowed and y = 45 is refused.
		return (y < (getExportSet()).getHeaderHeight());
	}

	// refuse to drop the active sub clerk by changing it to null
	@Override
	protected void changeActiveSubClerk(FevClerk newActiveSubClerk) {
		// Moving from one sub clerk to another still passes through; null is only accepted when no
		// sub clerk is active.
		if (newActiveSubClerk == null && getActiveSubClerk() != null) {
			Log.logIfGDIDebugOn("Export Set Clerk refused change of: "
					+ getActiveSubClerk() + " to null");
			return;
		}

		super.changeActiveSubClerk(newActiveSubClerk);

	}

	@Override
	public int doAction(int action, FevEvent event) {
		// The superclass gets the first chance, and only actions it reports as UNHANDLED reach the
		// switch below.
		int retval = super.doAction(action, event);
		if (retval != UNHANDLED) {
			return retval;
		}

		switch (action) {
		case ACTION_VOID:
			retval = actionVoid(event);
			break;

		case ACTION_CLOSE:
			retval = actionClose(event);
			break;
		case ACTION_POST:
			retval = actionPost(event);
			break;

		case ACTION_NEXT:
			retval = actionNext(event);
			break;
		case ACTION_PREVIOUS:
			retval = actionPrevious(event);
			break;
		case ACTION_EDIT:
			retval = actionEdit(event);
			break;
		case ACTION_TEST:
			retval = actionTest(event);
			break;
		case ACTION_NEXT_FORM:
			retval = actionNextForm(event);
			break;
		case ACTION_PREVIOUS_FORM:
			retval = actionPreviousForm(event);
			break;

		default:
			retval = UNHANDLED;
		}

		return retval;
	}

	protected int actionNext(FevEvent event) {
		getExportSet().next();
		return ACCEPT;
	}

	protected int actionPrevious(FevEvent event) {
		getExportSet().previous();
		return ACCEPT;
	}

	protected int actionEdit(FevEvent event) {
		// The finally block restores the normal cursor on every exit, including both REJECT
		// returns.
		FevLocalFrame.setWaitCursor();
		try{

		FevExportSet exportSet = getExportSet();
		// The designer lock is checked before the edit lock is requested, so a refused edit never
		// takes the lock.
		if (getExportSetSelectionPage().isDesignerLocked()){
			exportSet.displayCannotEditExportAsDesignersLockedMemo();
			return REJECT;
		}

		// get the lock
		boolean lockGranted = exportSet.lockExportSetForEditing();
		if (!lockGranted)
			return REJECT;

		FevExportPanel copyPanel = exportSet.getEditCopyOfExportPanel();

		// Editing happens on the copy panel, whose own clerk is forced into STATE_EDIT; the
		// original panel is not touched here.
		copyPanel.getFevClerk().setMachineStateExplicitly(STATE_EDIT);
		return ACCEPT;
		}finally{
			FevLocalFrame.setNormalCursor();
		}
	}

	protected int actionTest(FevEvent event) {
		// Only the top member's export statement is tested.
		getExportSet().getTopMember().getExportStatement().testExport();
		return ACCEPT;
	}


	@Override
	protected int actionClose(FevEvent event) {

		// A close outside editing (state 19, entered by actionEdit) shuts at once with no
		// confirmation.
		if (getCurrentMachineState() != STATE_EDITING) {
			return closeExportSet();
		}

		if (confirmationInProgress) {
			removeConfirmationMemo();
			// A second close before the answer withdraws the memo, as declining does.
			if (!event.isConfirmationEvent()) {
				return ACCEPT;
			}
			FevConfirmationEvent confirmationEvent = FevConfirmationEvent.getConfirmationEvent(event);
			if (!confirmationEvent.isConfirmed()) {
				return ACCEPT;
			} else {
				return closeExportSet();
			}
		} else {
			FevExportSet exportSet = getExportSet();
			// The answer comes back to this clerk as a close carrying it, and only a confirmed
			// answer shuts the set.
			setupConfirmation(exportSet, "deActivationConfirmation", 2700,
					event, this);
			return ACCEPT;
		}

	}

	/**
	 * getExportSet is called after shred, so this relies on clerkedPanel still being set once the
	 * clerk is shredded.
	 */
	private int closeExportSet() {
		shred();
		getExportSet().releaseLock();
		return ACCEPT;
	}

	/**
	 * Accepts the event and changes nothing.
	 */
	protected int actionVoid(FevEvent event) {
		return ACCEPT;
	}

	private int actionPost(FevEvent event) {

		// A confirmation event that is not confirmed ends the confirmation and returns without
		// posting.
		if (event instanceof FevConfirmationEvent) {
			FevConfirmationEvent confirmationEvent = FevConfirmationEvent.getConfirmationEvent(event);
			// sets confirmationInProgress = false if canceled, else it is still
			// in the confirmation process
			if (!confirmationEvent.isConfirmed()) {
				confirmationInProgress = false;
				return ACCEPT;
			}
		} else {
			// A plain post that arrives while a confirmation memo is open is rejected, not queued.
			if (confirmationInProgress)
				return REJECT;

		}

		FevExportSet exportSet = getExportSet();
		FevExportPanel exportPanel = exportSet
				.getTopMember();
		FevMasterForm exportMasterForm = exportPanel.getMasterForm();

		// The edit check runs both before the confirmation is set up and again after it is
		// answered, so a post is refused on either pass if the edits have issues.
		boolean editedAcceptable = exportSet.checkForEditingIssuesAndDisplayMemo();
		if (!editedAcceptable){
			return REJECT;
		}

		if (confirmationInProgress) {
			// the post confirmation has been answered
			removeConfirmationMemo();
			// Once the memo is removed, the top member's clerk becomes the active sub clerk again.
			setActiveSubClerk(exportSet.getTopMember().getFevClerk());

			FevConfirmationEvent confirmationEvent = FevConfirmationEvent
					.getConfirmationEvent(event);
			if (!confirmationEvent.isConfirmed()){
				return ACCEPT;
			}

			FevString taskDesc = FevString.format(
					"Adds export master form [%s]",
					exportMasterForm.getFormType());
			filingVemp = FevFormeverDepartment.FILING_DEPARTMENT.getRandomVemp();
			ArrayList<FevMasterForm> allMasterFormsDependedOn = getExportSet().getEditedMasterFormsDependedOn();
			// The form is marked as no longer new before it is filed.
			exportMasterForm.setNewMasterForm(false);

			ArrayList<FevMasterForm> allUpdatedMasterForms = new ArrayList<FevMasterForm>();

			// The forms it depends on go into the list first, and the export master form is added
			// last.
			for(FevMasterForm masterFormDependedOn: allMasterFormsDependedOn){
				allUpdatedMasterForms.add(masterFormDependedOn);
			}
			allUpdatedMasterForms.add(exportMasterForm);

			// add the master forms used by the export master form, together
			// with the export master form itself, to the database
			assignTask(filingVemp, taskDesc).addMasterFormToDatabase(
					allUpdatedMasterForms);

			// The post now waits on the filing reply, so STATE_WAITING is returned in place of
			// ACCEPT.
			return STATE_WAITING;
		} else {
			setupConfirmation(getExportSet(),
					"exportMasterFormPostConfirmation", 2600,
					event, this);
			return ACCEPT;
		}
	}

	@Override
	protected int handleAddMasterFormReply(FevAddMasterFormsCentralRequest request) {

		FevLocalMain localMain = FevLocalMain.getLocalMain();
		FevExportSet exportSet = getExportSet();
		FevExportPanel exportPanel = exportSet
				.getTopMember();
		FevMasterForm exportMasterForm = exportPanel.getMasterForm();

		FevSound.playPostedSound();
		// This ends the assignment given to filingVemp in actionPost.
		haltAssignment(filingVemp);
		// update the export master form version
		exportMasterForm.setDBState(exportMasterForm.getDBState()
				.copyWithDBVersion(request.getVersion()));
		// The export form is registered here with its new database version, which is why the loop
		// below skips export forms.
		FevLocalMain.getLocalMain().getMasterFormInfoVersionedFormList().addFormImmediately(FevMasterFormInfo.getRealizedMasterFormInfo(exportMasterForm));

		// refresh the master forms with the database version stamp
		ArrayList<ArrayList<FevMasterForm>> allMasterFormListsRegisteredInDatabases = request.getMasterFormLists();

		for (ArrayList<FevMasterForm> singleInstancesWithDatabaseVersions : allMasterFormListsRegisteredInDatabases) {
			for (FevMasterForm singleInstanceWithDatabaseVersion : singleInstancesWithDatabaseVersions){
				if (singleInstanceWithDatabaseVersion.isExportMasterForm()){
					continue; // export master forms are handled above
				}
				localMain.getMasterFormInfoVersionedFormList().addFormImmediately(
						FevMasterFormInfo.getRealizedMasterFormInfo(singleInstanceWithDatabaseVersion));
				// For each master form that is not a sub form, the selection page must hold a
				// FevMasterFormSet under its form type; its name reservation is released and its
				// displayed panel disposed.
				if (!singleInstanceWithDatabaseVersion.isSubMasterForm()){
					FevMasterFormSet formSet = (FevMasterFormSet) localMain.getFevOffice().getMasterFormSetSelectionPage()
						.getSubordinatePanelByID(singleInstanceWithDatabaseVersion.getFormType());

					localMain
					.removeMasterFormNameReservation(formSet.getTopMember().getPanelID(),singleInstanceWithDatabaseVersion.getFormName());

					localMain.getFevOffice().getMasterFormSetSelectionPage()
					.disposeDisplayedPanel(formSet);
				}
			}
		}
		// The master form set page is set up again only after all lists have been processed, so it
		// rebuilds once with every new version.
		localMain.getFevOffice().getMasterFormSetSelectionPage().setUp();
		localMain.getFevOffice().getMasterFormSetSelectionPage().repaint();


		localMain.removeMasterFormNameReservation(exportPanel.getPanelID(),exportMasterForm.getFormName());

		// Master form database state is recomputed for the current period after all versions and
		// reservations have been updated.
		localMain.setUpMasterFormDBState(localMain.getCurrentPeriodIndex());

		FevExportSetSelectionPage exportSetSelectionPage = getExportSetSelectionPage();
		// The posted set is disposed from the export selection page before the page is set up
		// again.
		exportSetSelectionPage.disposeDisplayedPanel(getExportSet());
		exportSetSelectionPage.setUp();
		exportSetSelectionPage.repaint();

		FevOffice office = localMain.getFevOffice();

		// When no action pad exists, the new pad is placed at (0, 0); otherwise it takes over the
		// old pad's position, and the old pad is disposed.
		FevPoint pt = new FevPoint(0, 0);
		double scalingFactor = 0.5;

		if (office.doesExportActionPadExist()) {
			FevExportActionPad exportActionPad = office.getExportActionPad();
			pt = exportActionPad.getPosition();
			scalingFactor = exportActionPad.getScaleFactor();
			exportActionPad.dispose();
		}

		FevExportActionPad exportActionPad = FevExportActionPad.createDefaultExportActionPad(office);
		exportActionPad.setPosition(pt);
		exportActionPad.setToIconSize();
		// The new pad always gets a scale factor of 0.2, whatever scale the old pad had.
		exportActionPad.setScaleFactor(0.2);

		exportActionPad.invalidate();
		office.addManagedClerkedSubPanel(exportActionPad);
		exportActionPad.setVisible(true);

		// Director state is stored only after the new pad has been added to the office.
		office.storeDirectorState();

		// Clearing the change flag marks the top member as saved before the clerk returns
		// STATE_EXITING.
		getExportSet().getTopMember().setChangesSinceLastSave(false);

		return STATE_EXITING;
	}

	/**
	 * The reload is sent to the selection page's clerk while this clerk still exists, and the
	 * clerk is shredded only after that.
	 */
	public void reloadDisplayListAndClose(){
		FevEvent event = new FevCommandEvent(FevEvent.COMMAND_RELOAD);
		getExportSet().getExportSetSelectionPage().getFevClerk().processEvent(event);
		shred();
	}


	/**
	 * Steps through the export master forms in the set, while actionNext and actionPrevious move
	 * the set itself.
	 */
	protected int actionNextForm(FevEvent event) {
		getExportSet().nextExportMasterForm();
		return ACCEPT;
	}

	protected int actionPreviousForm(FevEvent event) {
		getExportSet().previousExportMasterForm();
		return ACCEPT;
	}
}
