/*
 * Drives a master form set panel through display, new, editing and waiting states, and dispatches
 * user actions to handlers for navigation, edit, void, post and close. Posting takes two passes.
 * The first pass checks the form and sets up a confirmation. The confirmed second pass hands the
 * top member's master form, plus the edited forms it depends on, to a filing vemp task and leaves
 * the clerk waiting. handleAddMasterFormReply then applies the returned database version, aligns
 * other edited master, report and export forms with the new DB state, and rebuilds the selection
 * page. It then either restarts the period or flags that a restart is pending.
 */
package com.lanrevel.fevgdi.clerk.formset;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.director.FevDirectorGroupInfo;
import com.lanrevel.database.common.director.FevDirectorInfo;
import com.lanrevel.database.common.request.central.FevAddMasterFormsCentralRequest;
import com.lanrevel.database.common.request.central.FevMasterFormInfo;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevlist.FevListField;
import com.lanrevel.fevgdi.action.FevReportActionPad;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.selection.FevMasterFormSelectionClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevCommandEvent;
import com.lanrevel.fevgdi.event.fevevent.FevConfirmationEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevPeriodChangeEvent;
import com.lanrevel.fevgdi.fevguicomponent.scrollbar.FevScrollThumb;
import com.lanrevel.fevgdi.formpanel.FevMasterMainFormPanel;
import com.lanrevel.fevgdi.formset.FevMasterFormSet;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.frame.FevOffice;
import com.lanrevel.fevgdi.memo.FevLayoutMemo;
import com.lanrevel.fevgdi.panel.FevSourceInfo;
import com.lanrevel.fevgdi.selection.FevMasterFormSetSelectionPage;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.statement.FevProcedureStatement;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.personnel.FevFormeverDepartment;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevMasterFormSetClerk extends FevClerk {
	/**
	 * Vemp given the filing task in the confirmed pass of actionPost. handleAddMasterFormReply
	 * halts this same vemp, so it must be set by a confirmed post before a reply is handled.
	 */
	private FevVemp filingVemp;
	
	public  FevMasterFormSetClerk (FevMasterFormSet formSet){
		super(formSet);
		// The state machine is built from the static rules table, which every instance of this
		// clerk shares.
		setFevStateMachine(new FevStateMachine(this, rules, this));
	}
	public FevMasterFormSet getMasterFormSet() {
		// The clerked panel's type is checked before the cast, and a mismatch is reported with the
		// actual class.
		if (!(clerkedPanel instanceof FevMasterFormSet))
			Log.fatal("Expecting FevMasterFormSet found: %s", clerkedPanel.getClass());
		return (FevMasterFormSet)clerkedPanel;
	}
	
	public FevMasterFormSelectionClerk getMasterFormSelectionClerk() {
		FevClerk manager = getManager();
		// The manager clerk must be the master form selection clerk; getMasterFormSetSelectionPage
		// depends on this to reach the selection page.
		if (!(manager instanceof FevMasterFormSelectionClerk))
			Log.fatal("Expecting FevMasterFormSelectionClerk. Found: %s", manager);
		return (FevMasterFormSelectionClerk)manager;
	}
	
	public FevMasterFormSetSelectionPage getMasterFormSetSelectionPage() {
		return getMasterFormSelectionClerk().getMasterFormSelectionPage();
	}
	
	public FevString getName () {
		FevMasterFormSet masterFormSet = getMasterFormSet();
		// The fixed prefix is joined to the form type, so a form type of "Invoice" gives
		// "MasterFormSet:Invoice".
		return new FevString("MasterFormSet:").concat(masterFormSet.getFormType());
	}
	public FevString getDesc () { return new FevString("Master Form Set Clerk "); }

	/**
	 * Maps the new machine state onto the form set. Display, new and editing each call the
	 * matching enter method, waiting changes nothing, and any other state is reported as unknown.
	 * The panel is repainted afterwards in every case.
	 */
	public void clerkStateHasChanged (int formerMachineState) {
		if (isActiveFevOfficePageClerk()){
			switch (getCurrentMachineState()) {
				case STATE_DISPLAY :{ getMasterFormSet().enterDisplayState();						break; }
				case STATE_NEW :{ getMasterFormSet().enterNewState();						   		break; }
				case STATE_EDITING :{ getMasterFormSet().enterEditState();						   		break; }
				case STATE_WAITING :{ 													   		break; }
				default : Log.fatal("Clerk : " + getDesc() + " Changing to Unknown state " +
						stateDesc(getCurrentMachineState()));
			}
		}else{
			switch (getCurrentMachineState()) {
				case STATE_DISPLAY :{ getMasterFormSet().enterDisplayState();						break; }
				case STATE_NEW :{ getMasterFormSet().enterNewState();						   		break; }
				case STATE_EDITING :{ getMasterFormSet().enterEditState();						   		break; }
				case STATE_WAITING :{ 													   		break; }
				default : Log.fatal("Clerk : " + getDesc() + " Changing to Unknown state " +
						stateDesc(getCurrentMachineState()));
			}		
		}
		clerkedPanel.repaint();
	}
	/**
	 * Display state gives drag info built with 1, and new, editing and waiting give 2. An unknown
	 * state is reported and the method then falls through to return null.
	 */
	public FevDragPanelInfo getDragPanelInfo(){
		switch (getCurrentMachineState()) {
			case STATE_DISPLAY : 		return new FevDragPanelInfo(clerkedPanel, 1);
			case STATE_NEW : 			return new FevDragPanelInfo(clerkedPanel, 2);
			case STATE_EDITING :		    return new FevDragPanelInfo(clerkedPanel, 2);
			case STATE_WAITING :	return new FevDragPanelInfo(clerkedPanel, 2);
			default : Log.fatal("Unknown state for FevMasterFormSetClerk in getDragPanelInfo(). %d(%s)",
					getCurrentMachineState(), stateDesc(getCurrentMachineState()) );
		}
		return null;
	};
	public boolean grabLeftButtonDrag () { return true; }
	
	/**
	 * Checks run in order. An iconified set allows the drag from anywhere. A source inside the top
	 * member defers to that member's clerk. A scroll thumb is allowed. Otherwise the drag must
	 * start on this panel above the header, so a header height of 24 allows y from 0 to 23 but not
	 * 24.
	 */
	public boolean specializedAllowsLeftButtonDrag (FevSourceInfo sourceInfo) {
		if (getMasterFormSet().isIconified()) return true;
		if (sourceInfo.getSourceClerkedPanel().isContainedIn(getMasterFormSet().getTopMember()))
			return getMasterFormSet().getTopMember().getFevClerk().specializedAllowsLeftButtonDrag(sourceInfo);
		if (sourceInfo.getSourceClerkedPanel() instanceof FevScrollThumb) return true;
		FevPoint pt = sourceInfo.getSourcePoint();
		return sourceInfo.getSourcePanel().equals(getClerkedPanel()) &&
			pt.getY() < getMasterFormSet().getHeaderHeight(); 
	}

	protected void changeActiveSubClerk(FevClerk newActiveSubClerk){
		// Clearing the active sub clerk is refused while one is set, and the refusal is only
		// logged. A null with no current sub clerk, or any non-null clerk, goes through to the
		// superclass.
		if (newActiveSubClerk == null && getActiveSubClerk() != null) {
			Log.logIfGDIDebugOn("Master Form Set Clerk refused change of: " + getActiveSubClerk() + " to null");
		} else super.changeActiveSubClerk(newActiveSubClerk);
	}
	public int doAction(int action, FevEvent fevEvent){
		// The superclass gets the first chance at every action. This switch runs only when it
		// returns UNHANDLED, and actions not listed here stay UNHANDLED.
		int returnValue = super.doAction(action, fevEvent);
		if (returnValue != UNHANDLED) return returnValue;
		
		switch (action){
			case ACTION_NEXT : return actionNext(fevEvent);
			case ACTION_PREVIOUS : return actionPrevious(fevEvent);
			case ACTION_EDIT : return actionEdit(fevEvent);
			case ACTION_VOID : return actionVoid(fevEvent);
			case ACTION_POST : return actionPost(fevEvent);
			case ACTION_CLOSE : return actionClose(fevEvent);
			case ACTION_NEXT_FORM : return actionNextForm(fevEvent);
			case ACTION_PREVIOUS_FORM : return actionPreviousForm(fevEvent);
			default : return UNHANDLED;
		}
	}
	
	protected int actionNext(FevEvent fevEvent) {
		// Moves the set and accepts whatever its current state; the same holds for actionPrevious.
		getMasterFormSet().next();
		return ACCEPT;
	}

	protected int actionPrevious(FevEvent fevEvent) {
		getMasterFormSet().previous();
		return ACCEPT;
	}
	
	protected int actionEdit(FevEvent fevEvent) {
		// The future change list is read before any guard runs. Its size is only tested after the
		// permission, lock and designer checks have passed.
		ArrayList<FevString> futureChangePeriods = getMasterFormSet().getMasterFormFutureChangeList();
		FevDirectorInfo directorInfo = FevLocalMain.getLocalMain().getDirectorInfo();
		int currentPeriodIndex = FevLocalMain.getLocalMain().getCurrentPeriodIndex();
		FevDirectorGroupInfo directorGroupInfo = directorInfo.getDirectorGroupInfo(currentPeriodIndex);
		directorGroupInfo.getMasterFormPermission();
		// Only an executive director, or a user with the master form designer visible, may edit.
		// Anyone else gets the cannotEditMasterForm memo and a rejection.
		if (!directorInfo.isExecutiveDirector() && !FevLocalMain.getLocalMain().isMasterFormDesignerVisible()){
			FevOffice fevOffice = FevLocalMain.getLocalMain().getFevOffice();
			FevLayoutMemo fevLayoutMemo = new FevLayoutMemo(fevOffice, "cannotEditMasterForm");
			fevOffice.displayMemo(fevLayoutMemo, 13);
			fevOffice.repaint();
			return REJECT;
		}
		// Being outside form design mode only shows a memo here and does not stop the edit, unlike
		// in actionPost.
		if (!FevLocalMain.getLocalMain().isFormDesignMode()) getMasterFormSet().displayNotInFormDesignModeMemo();
		if (FevLocalMain.getLocalMain().isCurrentPeriodLocked()){
			getMasterFormSet().displayCannotEditMasterFormAsPeriodIsLockedMemo();
			return REJECT;
		}
		if (getMasterFormSetSelectionPage().isDesignerLocked()){
			getMasterFormSet().displayCannotEditMasterFormAsDesignersLockedMemo();
			return REJECT;
		}
		// A change already made in any future period blocks editing and shows an info memo
		// instead.
		if (futureChangePeriods.size() > 0){
			constructAndDisplayInfoMemo(getMasterFormSet(), "changedInFuturePeriodNotification");
			return REJECT;
		}
		// The finally block restores the normal cursor on every exit, including a failed lock or
		// an exception.
		FevLocalFrame.setWaitCursor();
		try{
			FevMasterFormSet fevMasterFormSet = getMasterFormSet();
			boolean locked = fevMasterFormSet.lockMasterFormSetForEditing();
			// When the set cannot be locked, the edit is rejected before any edit copy is touched.
			if (!locked) return REJECT;
			FevMasterMainFormPanel editCopy = fevMasterFormSet.getEditCopy();
			// The edit copy's own clerk is set to STATE_EDIT explicitly, while this method gives
			// STATE_EDITING as its own result.
			editCopy.getFevClerk().setMachineStateExplicitly(STATE_EDIT);
			return STATE_EDITING;
		} finally { 			FevLocalFrame.setNormalCursor(); }
	}
	
	protected int actionVoid(FevEvent fevEvent) {
		// Works in two passes. The first call shows the deActivationConfirmation memo with the
		// active sub clerk. A later call made while confirmationInProgress is set removes the
		// memo, then accepts a refusal or relays the confirmed event.
		FevConfirmationEvent confirmationEvent = FevConfirmationEvent.getConfirmationEvent(fevEvent);
		if (confirmationInProgress){
			removeConfirmationMemo();
			if (!confirmationEvent.isConfirmed()) return ACCEPT;
			return actionRelay(confirmationEvent);
		} else {
			 getMasterFormSet();
			setupConfirmation(getMasterFormSet(),"deActivationConfirmation",2700,confirmationEvent, getActiveSubClerk());
			return ACCEPT;
		}
	}
	private int actionPost(FevEvent fevEvent) {
		// Posting is only considered in STATE_EDIT, STATE_EDITING or STATE_NEW. The permission and
		// running-reports checks below apply to both passes, before the confirmation branch.
		if (getCurrentMachineState() != STATE_EDIT && getCurrentMachineState() != STATE_EDITING && getCurrentMachineState() != STATE_NEW) return REJECT;
		FevDirectorInfo directorInfo = FevLocalMain.getLocalMain().getDirectorInfo();
		int currentPeriodIndex = FevLocalMain.getLocalMain().getCurrentPeriodIndex();
		FevDirectorGroupInfo directorGroupInfo = directorInfo.getDirectorGroupInfo(currentPeriodIndex);
		directorGroupInfo.getMasterFormPermission();
		if (!directorInfo.isExecutiveDirector() && !FevLocalMain.getLocalMain().isMasterFormDesignerVisible()){
			FevOffice fevOffice = FevLocalMain.getLocalMain().getFevOffice();
			FevLayoutMemo fevLayoutMemo = new FevLayoutMemo(fevOffice, "cannotPostMasterForm");
			fevOffice.displayMemo(fevLayoutMemo, 13);
			fevOffice.repaint();
			return REJECT;
		}
		FevReportActionPad reportActionPad = FevLocalMain.getLocalMain().getFevOffice().getReportActionPad();
		// A null report action pad counts as no reports running.
		if (reportActionPad != null && reportActionPad.reportsAreRunning()){
			FevOffice fevOffice = FevLocalMain.getLocalMain().getFevOffice();
			FevLayoutMemo fevLayoutMemo = new FevLayoutMemo(fevOffice, "cannotPostMasterFormWhileReportsAreRunning");
			fevOffice.displayMemo(fevLayoutMemo, 13);
			fevOffice.repaint();
			return REJECT;
		}
		if (confirmationInProgress){
			removeConfirmationMemo();
			// While a confirmation is pending, any other kind of event is rejected after the memo
			// has already been removed.
			if (fevEvent instanceof FevConfirmationEvent){
				FevConfirmationEvent confirmationEvent = FevConfirmationEvent.getConfirmationEvent(fevEvent);
				if (!confirmationEvent.isConfirmed()) return ACCEPT;
				// This wait cursor is not reset on this path. In the code shown,
				// handleAddMasterFormReply restores the normal cursor only when the period is not
				// restarted.
				FevLocalFrame.setWaitCursor();

				FevMasterFormSet masterFormSet = getMasterFormSet();
				FevMasterMainFormPanel topMember = masterFormSet.getTopMember();
				FevMasterForm masterForm  = topMember.getMasterForm();
				// Director, director group and director access forms have their display labels
				// converted to internal labels before filing.
				if(masterForm.getFormType().equals(FevFormAndFieldCharacteristics.DIRECTOR_FORM_TYPE) ||
						masterForm.getFormType().equals(FevFormAndFieldCharacteristics.DIRECTOR_GROUP_FORM_TYPE) ||
						masterForm.getFormType().equals(FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_FORM_TYPE)){
					masterForm.convertSpecialFormDisplayLabelsToInternalLabels();
				}
				// A form whose type is this literal is retyped to the director access form type,
				// and its labels are converted.
				if (masterForm.getFormType().equals("`Director Access")){
					masterForm.setFormType(FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_FORM_TYPE);
					masterForm.convertSpecialFormDisplayLabelsToInternalLabels();
					FevListField directorFacultyListField = (FevListField) masterForm.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_RIGHTS_LIST_LABEL);
				}
				// The top member's clerk becomes the active sub clerk before the task is assigned.
				setActiveSubClerk(masterFormSet.getTopMember().getFevClerk());
				// A form in the special GL account role is filed under the GL account form type,
				// and depended-on forms get the same treatment below.
				if (masterForm.isSpecialRoleGLAccount()) masterForm.setFormType(FevFormAndFieldCharacteristics.GL_ACCOUNT_FORM_TYPE);
				FevString jobDescription = FevString.format("Adds master form. Name: %s Form Type: %s", masterForm.getFormName(), masterForm.getFormType());
				// A random filing department vemp is kept in the field so that the reply handler
				// halts this same assignment.
				filingVemp = FevFormeverDepartment.FILING_DEPARTMENT.getRandomVemp();
				masterForm.setNewMasterForm(false);
				// The list holds the top member's form first, then each edited form it depends on.
				// References are fixed on every form before the list goes to the database task.
				ArrayList<FevMasterForm> masterForms = new ArrayList<FevMasterForm>();
				masterForms.add(masterForm);
				ArrayList<FevMasterForm> masterFormsDependedOn = masterFormSet.getEditedMasterFormsDependedOn();
				for (FevMasterForm masterFormDependedOn : masterFormsDependedOn){
					if (masterFormDependedOn.isSpecialRoleGLAccount()) masterFormDependedOn.setFormType(FevFormAndFieldCharacteristics.GL_ACCOUNT_FORM_TYPE);
					masterForms.add(masterFormDependedOn);
				}
				for (FevMasterForm masterFormToAdd : masterForms) masterFormToAdd.fixReferences();
				assignTask(filingVemp, jobDescription).addMasterFormToDatabase(masterForms);
				// The clerk waits here until handleAddMasterFormReply processes the database
				// reply.
				return STATE_WAITING;
			} else return REJECT;
		} else {			
			FevMasterFormSet masterFormSet = getMasterFormSet();
			FevMasterMainFormPanel topMember = masterFormSet.getTopMember();
			FevMasterForm masterForm  = topMember.getMasterForm();
			// The editing issue check may show its own memo. Its result is applied only after the
			// tab order and design mode checks, so a form outside design mode is rejected with the
			// design mode memo whatever this check found.
			boolean okayToPost = masterFormSet.checkForEditingIssuesAndDisplayMemo();
			// check to see if the fields are in the right tab order. if not, report the error
			boolean okayTabOrdering = masterForm.hasValidTabOrdering();
			if (!okayTabOrdering){
				Log.fatal("Master form has invalid tab ordering");
	        }
			if (!FevLocalMain.getLocalMain().isFormDesignMode()) {
				getMasterFormSet().displayNotInFormDesignModeMemo(); return REJECT;
			}	
			if (!okayToPost) return REJECT;
			// The answer to this confirmation is handled by the confirmationInProgress branch
			// above, which files the forms.
			setupConfirmation(getMasterFormSet(),"masterFormPostConfirmation",2600,fevEvent, this);
			return ACCEPT;
		}
	}
	protected int handleAddMasterFormReply(FevAddMasterFormsCentralRequest addMasterFormsRequest){
		FevLocalMain localMain = FevLocalMain.getLocalMain();
		FevMasterFormSet masterFormSet = getMasterFormSet();
		FevMasterMainFormPanel postedMasterFormPanel  = masterFormSet.getTopMember();
		FevMasterForm postedMasterForm = postedMasterFormPanel.getMasterForm();
		// The posted form is marked, the posted sound plays and the filing vemp's assignment is
		// halted before any version is applied.
		postedMasterForm.beingPosted();
		FevSound.playPostedSound();
		haltAssignment(filingVemp);
		// The request's version, say 42, is copied into the posted form's DB state and also
		// becomes the local DB version.
		long version = addMasterFormsRequest.getVersion();
		postedMasterForm.setDBState(postedMasterForm.getDBState().copyWithDBVersion(version));
		localMain.setDBVersion(version);
		postedMasterForm.fixReferences();
		ArrayList<ArrayList<FevMasterForm>> masterFormsList = addMasterFormsRequest.getMasterFormLists();
		// Every form in every list carried by the request is added at once, as realized info, to
		// the local versioned form list.
		for (ArrayList<FevMasterForm> masterForms : masterFormsList)
		for (FevMasterForm masterForm : masterForms)
			localMain.getMasterFormInfoVersionedFormList().addFormImmediately(FevMasterFormInfo.getRealizedMasterFormInfo(masterForm));
		// Sub master forms other than postings get the same version and are registered the same
		// way.
		ArrayList<FevMasterForm> subMasterForms = postedMasterForm.getSubMasterFormsNotIncludingPostings();
		int nSubMasterForm = subMasterForms.size();
		for (int k = 0; k < nSubMasterForm; k++) {
			FevMasterForm subMasterForm = subMasterForms.get(k);
			subMasterForm.setDBState(subMasterForm.getDBState().copyWithDBVersion(version));
			FevLocalMain.getLocalMain().getMasterFormInfoVersionedFormList().addFormImmediately(FevMasterFormInfo.getRealizedMasterFormInfo(subMasterForm));
		}
		
		// Releases the name reservation held for this panel ID and form name.
		FevLocalMain.getLocalMain().removeMasterFormNameReservation(postedMasterFormPanel.getPanelID(), postedMasterForm.getFormName());
		// Other master form sets may have been edited and thus have forms with new
		// version numbers. These are adjusted to the DB state of the posted form.
		
		FevLocalMain.getLocalMain().setUpMasterFormDBState(FevLocalMain.getLocalMain().getCurrentPeriodIndex());

		// Other master forms still being edited take the posted form's DB state, which is also
		// pushed into their panel's parse context along with their sub forms. A form with no panel
		// is logged and skipped, and its state is left unchanged.
		ArrayList<FevMasterForm> otherMasterForms = getMasterFormSet().getOtherMasterFormsBeingEdited();
		for (FevMasterForm otherMasterForm : otherMasterForms){
			FevMasterMainFormPanel masterMainFormPanel = (FevMasterMainFormPanel) otherMasterForm.getMasterFormPanel();
			if (masterMainFormPanel == null) {
				Log.info("Other master form being edited (%s) has no master form panel.", otherMasterForm.getFormType());
				continue;
			}
			otherMasterForm.setDBState(postedMasterForm.getDBState());
			masterMainFormPanel.getParseContext().setDBState(postedMasterForm.getDBState());
			otherMasterForm.fixReferences();
			ArrayList<FevMasterForm> otherSubMasterForms = otherMasterForm.getSubMasterFormsNotIncludingPostings();
			for (FevMasterForm otherSubMasterForm : otherSubMasterForms){
				otherSubMasterForm.setDBState(postedMasterForm.getDBState());
			}
		}
		// Report and export designer forms take the master form DB state, so these calls must
		// follow setUpMasterFormDBState.
		updateReportDesignerVersions();
		updateExportDesignerVersions();
		// redisplay list
		FevMasterFormSetSelectionPage msp = getMasterFormSetSelectionPage();
		// The posted set and the edited sets it depends on are removed from the selection page
		// before the page is set up again and repainted.
		msp.disposeDisplayedPanel(getMasterFormSet());
		ArrayList<FevMasterFormSet> otherMasterFormSets = getMasterFormSet().getEditedMasterFormSetsDependedOn();
		for (FevMasterFormSet otherMasterFormSet : otherMasterFormSets) msp.disposeDisplayedPanel(otherMasterFormSet);
		msp.setUp();
		msp.repaint();
		// The period may only be restarted when no master forms, reports or exports remain in
		// edit.
		boolean noOtherMasterFormsAreEdited = (getMasterFormSet().getMasterFormsBeingEdited().size() == 0 &&
			FevLocalMain.getLocalMain().getFevOffice().getFormNamesOfReportsBeingEdited().size() == 0 &&
			FevLocalMain.getLocalMain().getFevOffice().getFormNamesOfExportsBeingEdited().size() == 0) ;
		FevOffice fevOffice = FevLocalMain.getLocalMain().getFevOffice();
		boolean loginHandlingHappened = false;
		// createFolder runs only when the posted form has no selection list yet. Its result cannot
		// change loginHandlingHappened from false, because createFolder returns false.
		if (!postedMasterForm.isSelectionListCreated()){
			loginHandlingHappened = createFolder(postedMasterForm, addMasterFormsRequest, noOtherMasterFormsAreEdited);
		}
		if (noOtherMasterFormsAreEdited){
			// restart the period so it gets the latest master forms
			fevOffice.setExistMasterFormNeedingPeriodRestart(false);
			FevLocalMain.getLocalMain().getCurrentVersionFromCentral();// included here to make sure this happens before restarting the period.
			// The period change is queued on the AWT event dispatch thread rather than run inside
			// this handler.
			FevLocalMain.getLocalMain().getEventHandler().processEventInAWTEventDispatchThread(new FevPeriodChangeEvent(FevLocalMain.getLocalMain().getCurrentPeriodRef()));
		}
		else{
			// When other edits remain, the office is flagged to restart the period later, and the
			// cursor set in actionPost is restored here.
			fevOffice.setExistMasterFormNeedingPeriodRestart(true);
			FevLocalFrame.setNormalCursor();
		}
		// STATE_EXITING is returned whether or not the period was restarted.
		return STATE_EXITING;
	}
	
	
	private boolean createFolder(FevMasterForm form, FevAddMasterFormsCentralRequest addMasterFormsRequest, boolean noOtherMasterFormsAreEdited) {
		// Acts only when the request carries an on-login procedure statement. In that case the
		// form type is marked to be brought to the top and the on-login statement is modified. The
		// method returns false in every case.
		FevProcedureStatement onLoginProcedureStatement = addMasterFormsRequest.getOnLoginProcedureStatement();
		if (onLoginProcedureStatement != null){
			FevLocalMain.getLocalMain().getFevOffice().setFormTypeToBringToTop(form.getFormType());
			FevLocalMain.getLocalMain().modifyOnLoginStatement(onLoginProcedureStatement);
		}
		return false;
	}
	
	private void updateReportDesignerVersions(){
		// Every report master form being edited takes the current master form DB state and then
		// has its references fixed against it.
		FevDBState masterFormDBState = FevLocalMain.getLocalMain().getMasterFormDBState();
		ArrayList<FevMasterForm> reportMasterForms = FevLocalMain.getLocalMain().getFevOffice().getReportSetSelectionPage().getReportMasterFormsBeingEdited();
		for (FevMasterForm masterForm : reportMasterForms){
			masterForm.setDBState(masterFormDBState);
			masterForm.fixReferences();
		}
	}
	private void updateExportDesignerVersions(){
		// Same as updateReportDesignerVersions, applied to the export master forms being edited.
		FevDBState masterFormDBState = FevLocalMain.getLocalMain().getMasterFormDBState();
		ArrayList<FevMasterForm> exportMasterForms = FevLocalMain.getLocalMain().getFevOffice().getExportSetSelectionPage().getExportMasterFormsBeingEdited();
		for (FevMasterForm masterForm : exportMasterForms){
			masterForm.setDBState(masterFormDBState);
			masterForm.fixReferences();
		}
	}
	/**
	 * Closes view and sends out a message to have the list reloaded.
	 */
	public void reloadDisplayListAndClose(){
		// The reload command goes to the selection page's clerk before this clerk is shredded.
		FevEvent loadDisplayList = new FevCommandEvent(FevEvent.COMMAND_RELOAD);
		getMasterFormSet().getMasterFormSelectionPage().getFevClerk().processEvent(loadDisplayList);
		shred();
	}

	protected int actionNextForm(FevEvent fevEvent) {
		// Steps to the next master form within the set and accepts unconditionally;
		// actionPreviousForm mirrors this.
		getMasterFormSet().nextMasterForm();
		return ACCEPT;
	}

	protected int actionPreviousForm(FevEvent fevEvent) {
		getMasterFormSet().previousMasterForm();
		return ACCEPT;
	}

	/**
	 * Static rules table shared by all instances and passed to each clerk's state machine in the
	 * constructor. Its numeric entries are interpreted by FevStateRule and FevStateMachine.
	 */
	static FevStateRule [] rules = new FevStateRule[]{
		new FevStateRule (7,		30016,		7,		200 ),
		new FevStateRule (7,		30017,		19,		5800 ),
		new FevStateRule (7,		40019,		7,		6100 ),
		new FevStateRule (7,		40020,		7,		6200 ),
		new FevStateRule (7,		30025,		7,		7500 ),
		new FevStateRule (7,		30026,		7,		7600 ),
		new FevStateRule (11,		30025,		11,		7500 ),
		new FevStateRule (11,		30026,		11,		7600 ),
		new FevStateRule (11,		30015,		11,		12600 ),
		new FevStateRule (19,		30016,		19,		2700 ),
		new FevStateRule (19,		30015,		19,		12600 ),
		new FevStateRule (19,		30025,		19,		7500 ),
		new FevStateRule (19,		30026,		19,		7600 ),
		new FevStateRule (22,		30032,		22,		9500 ),
		new FevStateRule (22,		30033,		7,		9600 ),
		
	};
}
