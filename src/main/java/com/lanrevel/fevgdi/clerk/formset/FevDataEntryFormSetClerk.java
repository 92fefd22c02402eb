/*
 * Drives a data entry form set panel from a table-based state machine. The static rule table picks
 * the next state and an action number for each event, and doAction maps that number to a handler,
 * but only after the base clerk declines it. State changes go back to the panel through
 * clerkStateHasChanged. Most handlers simply delegate to the form set panel. Edit is gated by
 * director ownership, form-design use, locked fiscal periods and a possible confirmation, while
 * void and post are relayed to the active sub clerk; closing and the reload/rerun helpers end by
 * shredding this clerk.
 */
package com.lanrevel.fevgdi.clerk.formset;

import com.lanrevel.fev.fevatomic.fevcode.FevCode;
import com.lanrevel.fev.fevatomic.fevcode.FevSequenceCode;
import com.lanrevel.fev.fevatomic.text.FevPatternText;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevCommandEvent;
import com.lanrevel.fevgdi.event.fevevent.FevConfirmationEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.fevguicomponent.scrollbar.FevScrollThumb;
import com.lanrevel.fevgdi.formpanel.FevTopLevelDataEntryFormPanel;
import com.lanrevel.fevgdi.formset.FevDataEntryFormSet;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.frame.FevOffice;
import com.lanrevel.fevgdi.memo.FevLayoutMemo;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevSourceInfo;
import com.lanrevel.fevgdi.selection.FevDataEntryFormSetSelectionPage;
import com.lanrevel.fevgdi.selection.FevMasterFormSetSelectionPage;
import com.lanrevel.fevgdi.selection.FevReportSetSelectionPage;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * Clerk for a data entry form set, run by the rule table below. Only states 7, 9 and 19 have rules
 * here. The form set reaches 19 from 7 or 9 through event 30017, and 9 answers the two
 * form-navigation events, edit and close.
 */
public class FevDataEntryFormSetClerk extends FevClerk {
    // Each rule: current state, event, next state, action
    static FevStateRule[] rules = {
            new FevStateRule(7, 30016, 7, 200),
            new FevStateRule(7, 30017, 19, 15800),

            new FevStateRule(7, 40019, 9, 6100),
            new FevStateRule(7, 40020, 9, 6200),

            new FevStateRule(7, 30013, 7, 1700),
            new FevStateRule(7, 30025, 7, 7500),
            new FevStateRule(7, 30026, 7, 7600),

            new FevStateRule(7, 30006, 7, 1100),

            new FevStateRule(9, 40019, 9, 6100),
            new FevStateRule(9, 40020, 9, 6200),
            new FevStateRule(9, 30017, 19, 15800),
            new FevStateRule(9, 30013, 9, 1700),

            new FevStateRule(19, 30016, 19, 2700),
            new FevStateRule(19, 30015, 19, 2600),
            new FevStateRule(19, 30013, 19, 1700),
            new FevStateRule(19, 30018, 19, 2800),
            new FevStateRule(19, 30025, 19, 7500),
            new FevStateRule(19, 30026, 19, 7600),

            new FevStateRule(19, 30006, 19, 1100),
            new FevStateRule(19, 30059, 19, 800),
    };

    /**
     * Binds the clerk to its form set panel and builds a state machine over the static rules
     * table, so all instances share one table; the clerk is passed in both the first and last
     * argument positions.
     */
    public FevDataEntryFormSetClerk(FevDataEntryFormSet sourcePanel) {
        super(sourcePanel);

        setFevStateMachine(new FevStateMachine(this, rules, this));
    }

    /**
     * Typed access to the clerked panel, used by nearly every handler here; a panel of any other
     * class is reported through Log.fatal before the cast is attempted.
     */
    public FevDataEntryFormSet getDataEntryFormSet() {
        if (!(clerkedPanel instanceof FevDataEntryFormSet)) {
            Log.fatal("Expecting FevDataEntryFormSet found: %s", clerkedPanel.getClass());
        }
        return (FevDataEntryFormSet) clerkedPanel;
    }

    /**
     * Builds a name of the form "DataFormSet:<formCode>:<formType>", e.g. code INV7 with type
     * Sales gives "DataFormSet:INV7:Sales". The type comes from the parent selection page when
     * there is one, otherwise from the report data form spec.
     */
    @Override
    public FevString getName() {
        FevDataEntryFormSet dataEntryFormSet = getDataEntryFormSet();

        if (dataEntryFormSet.getParentSelectionPage() != null) {
            return new FevString("DataFormSet:" + dataEntryFormSet.getFormCode() + ":" + dataEntryFormSet.getParentSelectionPage().getFormType());
        }

        return new FevString("DataFormSet:" + dataEntryFormSet.getFormCode() + ":" + dataEntryFormSet.getReportDataFormSpec().getFormType());
    }

    @Override
    public FevString getDesc() {
        return getName();
    }

    /**
     * Reacts after the machine has moved, calling the panel's enter method that matches the new
     * state so the panel's look follows the machine.
     */
    @Override
    public void clerkStateHasChanged(int previousState) {
        switch (getCurrentMachineState()) {
            case STATE_DISPLAY:
                getDataEntryFormSet().enterDisplayState();
                break;
            case STATE_DISPLAY_VERSIONS:
                getDataEntryFormSet().enterDisplayVersionsState();
                break;

            case STATE_EDITING:
                getDataEntryFormSet().enterEditingState();
                break;

            // Waiting needs no panel change, but it still falls through to the repaint below.
            case STATE_WAITING:
                break;

            // Any state not listed above is reported as fatal instead of being silently ignored.
            default:
                Log.fatal("Clerk : " + getDesc() + " Changing to Unknown state " + FevClerk.stateDesc(getCurrentMachineState()));
                break;
        }
        getDataEntryFormSet().repaint();
    }

    /**
     * Blocks clearing the active sub clerk while one is set, so a null request is dropped and
     * logged in GDI debug mode. Setting a non-null clerk, or null when none is active, goes to the
     * base class.
     */
    @Override
    protected void changeActiveSubClerk(FevClerk newActiveSubClerk) {
        if (newActiveSubClerk == null && getActiveSubClerk() != null) {
            Log.logIfGDIDebugOn("Data Entry Form Set Clerk refused change of: " + getActiveSubClerk() + " to null");
            return;
        }
        super.changeActiveSubClerk(newActiveSubClerk);
    }

    /**
     * Continues the event chain only when the event came from this clerk's own form set panel, not
     * from a child panel.
     */
    @Override
    public boolean mustProceedWithChain(FevClerkedPanel sourceClerkedPanel) {
        return sourceClerkedPanel.equals(getClerkedPanel());
    }

    @Override
    public FevClerk.FevDragPanelInfo getDragPanelInfo() {
        return new FevClerk.FevDragPanelInfo(clerkedPanel, 2);
    }

    @Override
    public boolean grabLeftButtonDrag() {
        return true;
    }

    /**
     * A left-button drag is allowed in two cases: the press lands on this form set above its
     * header height (y below getHeaderHeight), or it starts on any scroll thumb. For example, with
     * a header 30 high, y = 12 on the form set drags but y = 40 does not.
     */
    @Override
    public boolean specializedAllowsLeftButtonDrag(FevSourceInfo sourceInfo) {
        FevPoint sourcePoint = sourceInfo.getSourcePoint();
        boolean onHeader = sourceInfo.getSourcePanel().equals(getClerkedPanel())
                && sourcePoint.getY() < getDataEntryFormSet().getHeaderHeight();
        boolean scrollDrag = sourceInfo.getSourcePanel() instanceof FevScrollThumb;

        return onHeader || scrollDrag;
    }

    /*****************************************************************
     *   Process actions for this clerk.
     *****************************************************************/
    @Override
    public int doAction(int action, FevEvent fevEvent) {
        // The base clerk gets the first chance at every action; only when it returns UNHANDLED is
        // the switch below consulted, so base handling wins for any shared action number.
        int result = super.doAction(action, fevEvent);
        if (result != UNHANDLED) {
            return result;
        }

        // Actions not named here stay UNHANDLED and are passed back to the caller.
        switch (action) {
            case ACTION_POST:
                return actionPost(fevEvent);

            case ACTION_CLOSE:
                return actionClose(fevEvent);

            case ACTION_NEXT:
                return actionNext(fevEvent);

            case ACTION_PREVIOUS:
                return actionPrevious(fevEvent);

            case ACTION_VOID:
                return actionVoid(fevEvent);

            case ACTION_CLICK:
                return actionClick(fevEvent);

            case ACTION_EDIT:
                return actionEdit(fevEvent);

            case ACTION_NEXT_FORM:
                return actionNextForm(fevEvent);

            case ACTION_PREVIOUS_FORM:
                return actionPreviousForm(fevEvent);

            case ACTION_DISPLAY_INFO:
                return actionDisplayInfo(fevEvent);

            case ACTION_TRANSLATE:
                return actionTranslate(fevEvent);
            default:
                return UNHANDLED;
        }
    }

    /**
     * Click events are forwarded only when a sub clerk is active. With none active the click is
     * still accepted, so it is consumed rather than left unhandled.
     */
    protected int actionClick(FevEvent fevEvent) {
        FevClerk activeSubClerk = getActiveSubClerk();

        if (activeSubClerk == null) {
            return ACCEPT;
        }

        // The relay's own result is ignored, so this handler reports ACCEPT either way.
        actionRelay(fevEvent);

        return ACCEPT;
    }

    protected int actionNext(FevEvent fevEvent) {
        getDataEntryFormSet().next();
        return ACCEPT;
    }

    protected int actionPrevious(FevEvent fevEvent) {
        getDataEntryFormSet().previous();
        return ACCEPT;
    }

    /**
     * Public wrapper that lets callers ask the panel whether post-and-new is allowed without
     * reaching through the clerk.
     */
    public boolean postAndNewAllowed() {
        return getDataEntryFormSet().postAndNewAllowed();
    }

    /**
     * Runs the edit checks in this order: director ownership, form design in use, locked
     * transaction period, a pending confirmation reply, then the different-period prompt; only
     * when all pass does actualEdit run. The finally block restores the normal cursor on every
     * return path.
     */
    protected int actionEdit(FevEvent fevEvent) {
        FevLocalFrame.setWaitCursor();
        try {
            FevDataEntryFormSet dataEntryFormSet = getDataEntryFormSet();
            FevTopLevelDataEntryForm topLevelDataEntryForm = dataEntryFormSet.getTopMember().getTopLevelDataEntryForm();

            // Director Forms can only be edited by the owner of the form
            if (topLevelDataEntryForm.isDirectorForm()) {
                FevCode directorCode = (FevCode) topLevelDataEntryForm.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_NUMBER_LABEL);
                FevCode loggedInDirectorCode = (FevCode) FevLocalMain.getLocalMain().getDirector().getDirectorForm().getFieldFromForm
                        (FevFormAndFieldCharacteristics.DIRECTOR_NUMBER_LABEL);

                //Allow the override to always allow director forms to be edited
                boolean myDirectorForm = directorCode.getDataString().equals(loggedInDirectorCode.getDataString());
                // A director form that belongs to another director is still editable when the
                // session may edit all director forms.
                if (!myDirectorForm && !FevLocalMain.getLocalMain().canEditAllDirectorForms()) {
                    return REJECT;
                }
            }

            // Editing is refused outright while the form design subsystem is in use, with a memo
            // shown on the office.
            if (FevLocalMain.getLocalMain().getFevOffice().isFormDesignSubSystemInUse()) {
                FevOffice fevOffice = FevLocalMain.getLocalMain().getFevOffice();
                FevLayoutMemo memo = new FevLayoutMemo(fevOffice, "CannotEditFormAsFormDesignSubSystemInUse");
                fevOffice.displayMemo(memo, 13);
                fevOffice.repaint();
                return REJECT;
            }

            // Check here to see that the period the forms transaction code says it comes from is not locked
            if (topLevelDataEntryForm.isTransaction()) {
                FevString formCode = topLevelDataEntryForm.getFormCode();
                // The period comes from the transaction's form code. The lock check below runs
                // only when that period differs from the current one, so a form in the current
                // period is never blocked here.
                int transactionPeriodFromFormCode = FevSequenceCode.getPeriodIndexFromTransactionFormCode(formCode);
                int currentPeriod = FevLocalMain.getLocalMain().getCurrentPeriodIndex();

                // The form is for a different period than currently active period.
                if (transactionPeriodFromFormCode != currentPeriod) {
                    boolean locked = FevLocalMain.getLocalMain().returnFiscalCalendar().isPeriodLocked(transactionPeriodFromFormCode);
                    if (locked) {
                        FevOffice fevOffice = FevLocalMain.getLocalMain().getFevOffice();
                        FevLayoutMemo memo = new FevLayoutMemo(fevOffice, "cannotEditTransactionBecausePeriodIsLocked");
                        fevOffice.displayMemo(memo, 13);
                        fevOffice.repaint();
                        return REJECT;
                    }
                }
            }

            // Reached when a confirmation started below comes back. Because the checks above run
            // first, a confirmed edit is re-validated. The memo is removed before the reply is
            // read, and any event that is not a confirmation rejects the edit.
            if (confirmationInProgress) {
                removeConfirmationMemo();

                if ((fevEvent instanceof FevConfirmationEvent)) {
                    FevConfirmationEvent confirmationEvent = FevConfirmationEvent.getConfirmationEvent(fevEvent);
                    if (!confirmationEvent.isConfirmed()) {
                        return REJECT;
                    }

                    // A confirmed reply goes straight to actualEdit, skipping the different-period
                    // prompt that raised it.
                    return actualEdit(topLevelDataEntryForm);

                } else {
                    return REJECT;
                }
            }

            // If this transaction is being posted in a different period, we need a Yes/No confirmation.
            // Else just call the edit method.
            if (topLevelDataEntryForm.isTransaction()) {
                FevString formCode = topLevelDataEntryForm.getFormCode();
                int transactionPeriodFromFormCode = FevSequenceCode.getPeriodIndexFromTransactionFormCode(formCode);

                // A disagreement between the DB state period and the form-code period is only
                // logged. The form-code period alone decides what happens next.
                int transactionPeriodFromDBState = topLevelDataEntryForm.getDBState().getPeriodIndex();
                if (transactionPeriodFromDBState != transactionPeriodFromFormCode) {
                    Log.info("Transaction period from DBState (%d) not equal to transaction period from form code (%d)",
                            transactionPeriodFromDBState, transactionPeriodFromFormCode);
                }

                int currentPeriod = FevLocalMain.getLocalMain().getCurrentPeriodIndex();

                // The form is for a different period than currently active period.
                if (transactionPeriodFromFormCode != currentPeriod) {
                    // Asks for confirmation and rejects for now. The edit only happens if a
                    // confirmed reply later comes back through the confirmationInProgress branch
                    // above.
                    setupConfirmation(getDataEntryFormSet(), "ConfirmFilingTransactionInDifferentPeriod",
                            2600, fevEvent, this);
                    return REJECT;
                }

                //This is our current period so we are ok to edit
                return actualEdit(topLevelDataEntryForm);
            }

            return actualEdit(topLevelDataEntryForm);

        } finally {
            FevLocalFrame.setNormalCursor();
        }
    }

    /**
     * Performs the edit once actionEdit's checks pass. Director group forms get two extra checks;
     * then a locked form set is refused, and otherwise the panel's edit copy is put into
     * STATE_DATA_ENTRY. This method does not change this clerk's own state.
     */
    private int actualEdit(FevTopLevelDataEntryForm topLevelDataEntryForm) {
        FevDataEntryFormSet dataEntryFormSet = getDataEntryFormSet();

        // If masters or reports are being edited, or the director group is locked
        // on the parent selection page, warn the person about it.
        if (topLevelDataEntryForm.isDirectorGroupForm()) {
            FevCode directorGroupCode = (FevCode) topLevelDataEntryForm.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_GROUP_CODE_LABEL);

            //get the logged in director's group code
            FevPatternText directorGroup = (FevPatternText) FevLocalMain.getLocalMain().getDirector().getDirectorForm().getFieldFromForm(
                    FevFormAndFieldCharacteristics.DIRECTOR_DIRECTOR_GROUP_CODE_LABEL);

            //If this director group form is the same as the one this user has logged into and either masters
            // or reports are being edited, then we need to tell this user to clean up first.
            if (directorGroupCode.getDataString().equals(directorGroup.getPatternTextString())) {
                // This block is reached only when the form's group code matches the logged-in
                // director's group. A missing master or report selection page counts as nothing
                // being edited.
                boolean actualMasterFormsBeingEdited = false;
                FevMasterFormSetSelectionPage masterFormSetSelectionPage =
                        FevLocalMain.getLocalMain().getFevOffice().getMasterFormSetSelectionPage();
                if (masterFormSetSelectionPage != null) {
                    ArrayList<FevMasterForm> masterFormsBeingEdited = masterFormSetSelectionPage.getTopLevelMasterFormsBeingEdited();
                    actualMasterFormsBeingEdited = masterFormsBeingEdited.size() > 0;
                }

                boolean actualReportFormsBeingDesigned = false;
                FevReportSetSelectionPage reportSetSelectionPage =
                        FevLocalMain.getLocalMain().getFevOffice().getReportSetSelectionPage();
                if (reportSetSelectionPage != null) {
                    ArrayList<FevMasterForm> reportFormsBeingEdited = reportSetSelectionPage.getReportMasterFormsBeingEdited();
                    actualReportFormsBeingDesigned = reportFormsBeingEdited.size() > 0;
                }

                // Any master form or any report form still being edited blocks the edit, with an
                // info memo and an error sound.
                boolean masterFormsAreBeingEdited = actualMasterFormsBeingEdited || actualReportFormsBeingDesigned;

                if (masterFormsAreBeingEdited) {
                    constructAndDisplayInfoMemo(getDataEntryFormSet(), "directorGroupFormMustDealWithMasterFormsAndReportsBeingEditedMemo");
                    FevSound.playErrorSound();
                    return REJECT;
                }
            }

            // A director group locked on the parent selection page can't be edited.
            FevDataEntryFormSetSelectionPage parentSelectionPage = getDataEntryFormSet().getParentSelectionPage();
            // This lock check applies to every director group form, whether or not its group
            // matches the logged-in director's group.
            if (parentSelectionPage != null) {
                if (parentSelectionPage.isDirectorGroupLocked()) {
                    displayCannotEditDirectorGroupAsLockedMemo();
                    return REJECT;
                }
            }
        }


        // A locked form set is refused with the same memo-and-sound pattern used above.
        if (dataEntryFormSet.isLocked()) {
            constructAndDisplayInfoMemo(getDataEntryFormSet(), "lockedMemo");
            FevSound.playErrorSound();
            return REJECT;
        }

        // A null edit copy means no editable copy could be made, and the edit is rejected without
        // a message.
        FevTopLevelDataEntryFormPanel topLevelDataEntryFormSetMember = dataEntryFormSet.getEditCopy();
        if (topLevelDataEntryFormSetMember == null) {
            return REJECT;
        }

        topLevelDataEntryFormSetMember.getFevClerk().setMachineStateExplicitly(STATE_DATA_ENTRY);
        return ACCEPT;
    }

    /**
     * Shows the locked-director-group memo anchored to the form set panel rather than the office.
     * The memo's clerk is then made the end of the event chain before the repaint.
     */
    public void displayCannotEditDirectorGroupAsLockedMemo() {
        FevOffice fevOffice = FevLocalMain.getLocalMain().getFevOffice();

        FevLayoutMemo memo = new FevLayoutMemo(getDataEntryFormSet(), "cannotEditDirectorGroupFormAsPeriodIsLocked");
        fevOffice.displayMemo(memo, 13);
        FevLocalMain.getLocalMain().getFevEventHandler().makeClerkEndOfChain(memo.getFevClerk());

        fevOffice.repaint();
    }

    /**
     * Drops timer interest for the form panel being edited before shredding, so the panel is
     * detached from timers before the clerk goes away. A null form panel here would fail before
     * the shred.
     */
    @Override
    protected int actionClose(FevEvent fevEvent) {
        getDataEntryFormSet().getTopLevelFormPanelBeingEdited().removeAllTimerInterest();
        shred();
        return ACCEPT;
    }

    /**
     * Toggles the form set's message area on or off; each call flips it.
     */
    protected int actionDisplayInfo(FevEvent fevEvent) {
        getDataEntryFormSet().toggleDisplayMessageArea();
        return ACCEPT;
    }

    /**
     * Works like edit's confirmation flow, but the confirmation is aimed at the active sub clerk.
     * A declined confirmation is still ACCEPTed, which consumes the event without voiding.
     */
    private int actionVoid(FevEvent fevEvent) {
        if (confirmationInProgress) {
            removeConfirmationMemo();
            FevConfirmationEvent confirmationEvent = FevConfirmationEvent.getConfirmationEvent(fevEvent);
            if (!confirmationEvent.isConfirmed()) {
                return ACCEPT;
            }
            return actionRelay(fevEvent);
        }

        FevDataEntryFormSet dataEntryFormSet = getDataEntryFormSet();
        // Only form sets whose panel asks for confirmation get the memo; the memo ID also comes
        // from the panel. Other form sets relay the void straight away.
        if (dataEntryFormSet.voidRequiresConfirmation()) {
            setupConfirmation(dataEntryFormSet, dataEntryFormSet.getVoidConfirmationMemoID(), 2700, fevEvent, getActiveSubClerk());
            return ACCEPT;
        }

        return actionRelay(fevEvent);
    }

    /**
     * Posting is done entirely by the active sub clerk through the relay.
     */
    private int actionPost(FevEvent fevEvent) {
        return actionRelay(fevEvent);
    }

    /**
     * Sends a reload command, tagged with this form set's code, to the parent selection page's
     * clerk, then shreds this clerk. Without a selection page or its clerk, only the shred
     * happens.
     */
    public void reloadDisplayListAndShredTheFormSet() {
        // Reset the Forms
        FevCommandEvent reloadEvent = new FevCommandEvent(FevEvent.COMMAND_RELOAD);
        FevString formCode = getDataEntryFormSet().getFormCode();
        reloadEvent.setFormCodeFiled(formCode);

        FevDataEntryFormSetSelectionPage selectionPage = getDataEntryFormSet().getParentSelectionPage();
        if (selectionPage != null) {
            // We have a selection page, so reset it.
            FevClerk selectionPageClerk = selectionPage.getFevClerk();
            if (selectionPageClerk != null) {
                // The selection page clerk's active sub clerk is cleared before it processes the
                // reload.
                selectionPageClerk.setActiveSubClerk(null);
                selectionPageClerk.processEvent(reloadEvent);
            }
        }

        shred();
    }

    /**
     * Same pattern as the reload above, but aimed at the parent report stack's clerk, and the
     * reload carries no form code. The report stack is dereferenced without a null check, while
     * its clerk is checked.
     */
    public void rerunReportAndShredTheFormSet() {
        // Reset the Forms
        FevCommandEvent reloadEvent = new FevCommandEvent(FevEvent.COMMAND_RELOAD);

        FevClerk reportStackClerk = getDataEntryFormSet().getParentReportStack().getFevClerk();
        if (reportStackClerk != null) {
            reportStackClerk.setActiveSubClerk(null);
            reportStackClerk.processEvent(reloadEvent);
        }

        shred();
    }

    /**
     * Moves to the next form in the set, which is a different panel call from next used by
     * actionNext.
     */
    protected int actionNextForm(FevEvent fevEvent) {
        FevDataEntryFormSet fevDataEntryFormSet = getDataEntryFormSet();
        fevDataEntryFormSet.nextForm();

        return ACCEPT;
    }

    /**
     * Moves back one form in the set and always accepts.
     */
    protected int actionPreviousForm(FevEvent fevEvent) {
        FevDataEntryFormSet fevDataEntryFormSet = getDataEntryFormSet();
        fevDataEntryFormSet.previousForm();
        return ACCEPT;
    }

    /**
     * Flips the form set's translate mode on each call.
     */
    private int actionTranslate(FevEvent fevEvent) {
        getDataEntryFormSet().toggleTranslate();
        return ACCEPT;
    }
}
