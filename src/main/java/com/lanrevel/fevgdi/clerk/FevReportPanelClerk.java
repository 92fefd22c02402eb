/*
 * Drives a report panel through its editing states. A state machine built from the static rules
 * table maps incoming actions onto this clerk's handlers, and clerkStateHasChanged tells the panel
 * which state it entered. doAction lets the FevClerk superclass try each action first and
 * dispatches locally only when that returns UNHANDLED. Clicks and input go to the FevReportPanel,
 * whose editing messages decide whether the change is pushed onto the undo/redo stack, rolled
 * back, or rejected with an error sound. Closing asks for confirmation in edit mode and releases
 * the form name reservation held by FevLocalMain when it disposes the panel.
 */
package com.lanrevel.fevgdi.clerk;

import com.lanrevel.database.common.request.local.FevCloseSessionLocalRequest;
import com.lanrevel.database.common.request.local.management.FevChooseColorLocalRequest;
import com.lanrevel.database.common.request.local.management.FevPageGraphicsLocalRequest;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.clerk.scrollbar.FevScrollBarClerk;
import com.lanrevel.fevgdi.clerk.selection.FevReportSelectionClerk;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevCommandEvent;
import com.lanrevel.fevgdi.event.fevevent.FevConfirmationEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.fevguicomponent.button.FevButton;
import com.lanrevel.fevgdi.formpanel.FevReportPanel;
import com.lanrevel.fevgdi.formset.FevReportSet;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.layout.FevLayoutReturnInfo;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.selection.FevReportSetSelectionPage;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevReportPanelClerk extends FevClerk {

    /**
     * Set only in the constructor from the panel's master form. getName and getDesc read its form
     * type, so both strings follow the form the panel had at construction.
     */
    private FevMasterForm reportForm;

    /**
     * Static, so one table is shared by every instance and handed unchanged to each new
     * FevStateMachine. Several rows repeat the same trailing value under different leading
     * numbers, so editing one row changes only that combination.
     */
    static FevStateRule[] rules = {
            new FevStateRule(7, 30015, 7, 200),
            new FevStateRule(7, 30017, 10, 100),
            new FevStateRule(7, 30013, 7, 1700),
            new FevStateRule(11, 30013, 11, 11700),
            new FevStateRule(11, 30006, 11, 1100),
            new FevStateRule(11, 60000, 11, 5000),
            new FevStateRule(11, 30041, 11, 3500),
            new FevStateRule(11, 30042, 11, 3600),
            new FevStateRule(11, 40021, 11, 4200),
            new FevStateRule(11, 40022, 11, 4200),
            new FevStateRule(11, 40023, 11, 4200),
            new FevStateRule(11, 40024, 11, 4200),
            new FevStateRule(10, 30029, 10, 6500),
            new FevStateRule(10, 30013, 10, 11700),
            new FevStateRule(10, 30006, 10, 1100),
            new FevStateRule(10, 60000, 10, 5000),
            new FevStateRule(10, 30041, 10, 3500),
            new FevStateRule(10, 30042, 10, 3600),
            new FevStateRule(10, 40021, 10, 4200),
            new FevStateRule(10, 40022, 10, 4200),
            new FevStateRule(10, 40023, 10, 4200),
            new FevStateRule(10, 40024, 10, 4200),
            new FevStateRule(10, 30059, 34, 800),
            new FevStateRule(34, 30059, 10, 800),
            new FevStateRule(34, 30006, 34, 1100),
            new FevStateRule(34, 60000, 34, 5000),
            new FevStateRule(34, 30013, 10, 11700),
            new FevStateRule(34, 30041, 34, 3500),
            new FevStateRule(34, 30042, 34, 3600),
            new FevStateRule(22, 30032, 22, 9500),
            new FevStateRule(22, 30033, 10, 19600)
    };

    /**
     * Reads the panel's master form, then builds the state machine from the shared rules, passing
     * this clerk in two argument positions.
     */
    public FevReportPanelClerk(FevReportPanel reportPanel) {
        super(reportPanel);
        reportForm = reportPanel.getMasterForm();
        setFevStateMachine(new FevStateMachine(this, rules, this));
    }

    /**
     * clerkedPanel is inherited from FevClerk. A panel of another type is logged with Log.fatal
     * before the cast.
     */
    public FevReportPanel getReportPanel() {
        if (!(clerkedPanel instanceof FevReportPanel))
            Log
                    .fatal("Expecting FevReportPanel found: %s", clerkedPanel
                            .getClassName());
        return (FevReportPanel) clerkedPanel;
    }

    /**
     * The report selection clerk sits two levels up: it is this clerk's manager's manager.
     */
    public FevReportSelectionClerk getReportSelectionClerk() {
        FevClerk clerk = getManager().getManager();
        if (!(clerk instanceof FevReportSelectionClerk))
            Log.fatal("Expecting FevReportSelectionClerk. Found: %s", clerk);
        return (FevReportSelectionClerk) clerk;
    }

    public FevReportSetSelectionPage getReportSetSelectionPage() {
        return getReportSelectionClerk().getReportSetSelectionPage();
    }

    /**
     * Goes through getReportPanel, so the same type check applies before the parent set is read.
     */
    public FevReportSet getReportSet() {
        return getReportPanel().getParentReportSet();
    }

    @Override
    public FevString getName() {
        // A form type T gives the name "ReportPanelClerk:T".
        return new FevString("ReportPanelClerk:").concat(reportForm
                .getFormType());
    }

    @Override
    public FevString getDesc() {
        // concat appends both arguments in order, so a form type T gives "Report Panel Clerk (T)".
        return new FevString("Report Panel Clerk (").concat(reportForm
                .getFormType(), new FevString(")"));
    }

    @Override
    public void clerkStateHasChanged(int previousState) {
        FevReportPanel reportPanel = getReportPanel();
        switch (getCurrentMachineState()) {
        case STATE_DISPLAY:
            reportPanel.enterDisplayState(previousState);
            break;
        case STATE_EDIT:
            reportPanel.enterEditState(previousState);
            break;
        case STATE_NEW:
            reportPanel.enterNewState(previousState);
            break;
        case STATE_WAITING:
            break;
        case STATE_TRANSLATE:
            reportPanel.enterTranslateState(previousState);
            break;
        default:
            Log.fatal("Clerk : " + getDesc()
                    + " Changing to Unknown state "
                    + FevClerk.stateDesc(getCurrentMachineState()));
            break;
        }
    }

    public void enterEditState() {
        // Sets STATE_EDIT through setMachineStateExplicitly instead of dispatching an action
        // through the rules table.
        setMachineStateExplicitly(STATE_EDIT);
    }

    @Override
    public boolean canProceedWithChain(FevClerkedPanel sourceClerkedPanel) {
        // A chain that began at this clerk's own panel never continues. Otherwise only edit, new
        // and translate allow it.
        if (sourceClerkedPanel == clerkedPanel)
            return false;
        switch (getCurrentMachineState()) {
        case STATE_DISPLAY:
            return false;
        case STATE_EDIT:
            return true;
        case STATE_NEW:
            return true;
        case STATE_WAITING:
            return false;
        case STATE_TRANSLATE:
            return true;
        default:
            // An unknown state is logged and then falls through to return false.
            Log.fatal("Clerk : " + getDesc() + "Unknown state: "
                    + FevClerk.stateDesc(getCurrentMachineState()));
        }
        return false;
    }

    @Override
    public FevDragPanelInfo getDragPanelInfo() {
        switch (getCurrentMachineState()) {
        case STATE_DISPLAY:
            return new FevDragPanelInfo(null, 3);
        case STATE_EDIT:
            return new FevDragPanelInfo(clerkedPanel, 2);
        case STATE_NEW:
            return new FevDragPanelInfo(null, 2);
        case STATE_FOCUS_SETUP:
            return new FevDragPanelInfo(null, 3);
        case STATE_WAITING:
        case STATE_GRAPHIC_SETUP:
            return new FevDragPanelInfo(null, 3);
        case STATE_EXPANDED_SUB_PANEL:
            return new FevDragPanelInfo(clerkedPanel, 2);
        case STATE_TRANSLATE:
            return new FevDragPanelInfo(clerkedPanel, 2);
        default:
            Log.fatal(
                    "Unknown state in getDragPanelInfo() for %s. %d(%s)",
                    getDesc(), getCurrentMachineState(),
                    stateDesc(getCurrentMachineState()));
            return null;
        }
    }

    @Override
    public int doAction(int action,
            FevEvent fevEvent) {
        // The superclass gets first claim on every action. A superclass handler for the same
        // action therefore hides the local one below.
        int returnCode = super.doAction(action, fevEvent);
        if (returnCode != UNHANDLED)
            return returnCode;
      
        switch (action) {
        case ACTION_CLICK:
            return actionClick(fevEvent);
        case ACTION_INPUT:
            return actionInput(fevEvent);
        case ACTION_CHANGE_FORM_NAME:
            return actionChangeFormName(fevEvent);
        case ACTION_CLOSE:
            return actionClose(fevEvent);
        case ACTION_UNDO:
            return actionUndo(fevEvent);
        case ACTION_REDO:
            return actionRedo(fevEvent);
        // 1134 and 5034 have no named constant here. They route to the translate-state handlers.
        case 1134:
            return actionTranslateStateClick(fevEvent);
        case 5034:
            return actionTranslateStateInput(fevEvent);
        case ACTION_MOVE:
            return actionMove(fevEvent);
        }
        return UNHANDLED;
    }

    /**
     * Branches on the active sub-clerk. With none, focus is cleared and the click accepted. An
     * input panel has its mouse release handled by the report panel. Buttons and scroll bar clerks
     * are relayed through actionRelay.
     */
    protected int actionClick(FevEvent fevEvent) {
        if (getActiveSubClerk() == null) {
            getReportPanel().clearFocus();
            return ACCEPT;
        }
        if (getActiveSubClerk().getClerkedPanel() instanceof FevInputPanel) {
            FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent(fevEvent);
            FevLayoutReturnInfo layoutReturnInfo = getReportPanel()
                    .handleMouseReleasedEvent(mouseEvent);
            // A pending assignment returns STATE_WAITING, and a terminated layout returns
            // STATE_EDIT. Both return before any editing messages are read, so neither touches
            // undo history.
            if (layoutReturnInfo.isWaitForAssignmentFinishEvent())
                return STATE_WAITING;
            if (layoutReturnInfo.isTerminateLayout())
                return STATE_EDIT;
           FevEditingMessages editingMessages = layoutReturnInfo
                    .getEditingMessages();
            // Messages are stored on the master form before validity is checked, so rejected edits
            // leave their messages there too.
            getReportPanel().getMasterForm()
                    .putEditingMessagesIntoInstanceProperties(editingMessages);
            // A valid edit is pushed to the undo/redo stack. An invalid one with an undo flag is
            // rolled back through handleUndoEvent; otherwise only an error sound plays. Both
            // invalid paths return REJECT.
            if (editingMessages.isValid()) {
                getReportPanel().addToUndoRedoStack();
                return ACCEPT;
            }
            if (editingMessages.hasUndo()) {
                getReportPanel().handleUndoEvent();
                return REJECT;
            }
            FevSound.playErrorSound();
            return REJECT;
        }
        if (getActiveSubClerk().getClerkedPanel() instanceof FevButton)
            return actionRelay(fevEvent);
        if (getActiveSubClerk() instanceof FevScrollBarClerk) {
            return actionRelay(fevEvent);
        }
        // Any other active sub-panel type is logged as fatal and rejected.
        Log.fatal("Expecting an input panel or a button. Found: %s",
                getActiveSubClerk().getClerkedPanel());
        return REJECT;
    }
 
    @Override
    protected int handleChooseColorReply(
            FevChooseColorLocalRequest chooseColorLocalRequest) {
        // Choose-color replies are handled entirely by the panel, and its result code is passed
        // back.
        return getReportPanel().handleChooseColorReply(chooseColorLocalRequest);
    }

    @Override
    protected int handlePageGraphicsReply(FevPageGraphicsLocalRequest pageGraphicsLocalRequest) {
        // While graphics editing is still going on, the report set stays hidden and the clerk
        // answers STATE_WAITING. Only the reply that ends editing applies the graphics and shows
        // the set again.
        if (!pageGraphicsLocalRequest.isGraphicsEditingEnded()) {
            getReportSet().setVisible(false);
            return STATE_WAITING;
        }
        getReportPanel().handleReportGraphicsReply(pageGraphicsLocalRequest);
        getReportSet().setVisible(true);
        return ACCEPT;
    }
    
    protected int actionMove(FevEvent fevEvent) {
        // The cast is unchecked, so this action must arrive as a FevCommandEvent.
        FevCommandEvent commandEvent = (FevCommandEvent) fevEvent;
        int command= fevEvent.getEventCommand();
        switch (command) {
            case FevEvent.NAV_VISIBLE_UP:
                // Up and down both move by the event's wheel click count as given, while page
                // commands use a fixed 10 items: page up passes -10 and page down passes 10.
                getReportPanel().moveVisibleItems(commandEvent.getNumberWheelClicks());
                break;
            case FevEvent.NAV_VISIBLE_DOWN:
                getReportPanel().moveVisibleItems(commandEvent.getNumberWheelClicks());
                break;
            case FevEvent.NAV_VISIBLE_PAGE_UP:
                getReportPanel().moveVisibleItems(-10);
                break;
            case FevEvent.NAV_VISIBLE_PAGE_DOWN:
                getReportPanel().moveVisibleItems(10);
                break;
            default:
                Log.fatal("Unknown navigation command: %d(%s)",command,FevEvent.eventCommandDescription(command));
        }
        // Runs after every branch, including after an unknown command is logged, so the thumb
        // always reflects the current visible position.
        getReportPanel().getScrollBar().updateThumb();
        return ACCEPT;
    }

    @Override
    protected int actionInput(FevEvent fevEvent) {
        // Old messages are cleared first. The new ones are then replaced or added on the master
        // form, whereas actionClick only puts them.
        getReportPanel().getMasterForm().clearEditingMessages();
        FevInputEvent inputEvent = FevInputEvent.getInputEvent(fevEvent);
        FevEditingMessages editingMessages = getReportPanel()
                .handleInputEvent(inputEvent);
        getReportPanel().getMasterForm()
                .replaceOrAddEditingMessagesIntoInstanceProperties(
                        editingMessages);
        int returnCode;
        // Valid input records undo history and returns 0. Invalid input either rolls back through
        // handleUndoEvent and returns REJECT, or plays the error sound and returns -1.
        if (editingMessages.isValid()) {
            getReportPanel().addToUndoRedoStack();
            returnCode = 0;
        } else {
            if (editingMessages.hasUndo()) {
                getReportPanel().handleUndoEvent();
                return REJECT;
            }
            FevSound.playErrorSound();
            returnCode = -1;
        }
        return returnCode;
    }
    

    protected int actionChangeFormName(FevEvent fevEvent) {
         // Answers STATE_NEW without reading the event.
         return STATE_NEW;
    }

    @Override
    protected int actionClose(FevEvent fevEvent) {
        FevReportSet reportSet = getReportSet();
        reportSet.getTopMember().getPanelID();
        if (confirmationInProgress) {
            removeConfirmationMemo();
            // Any event other than a confirmation is rejected while one is pending. The memo has
            // already been removed by then.
            if (!fevEvent.isConfirmationEvent()) {
                return REJECT;
            }
            FevConfirmationEvent confirmationEvent = FevConfirmationEvent
                    .getConfirmationEvent(fevEvent);
            // A declined confirmation keeps the panel open but still returns ACCEPT.
            if (!confirmationEvent.isConfirmed()) {
                return ACCEPT;
            }
            // On confirmation the name reservation is released first, and then the selection page
            // disposes the panel.
            FevLocalMain.getLocalMain().removeMasterFormNameReservation(
                    getReportPanel().getPanelID(), getReportPanel()
                            .getReportStatement().getReportNameForEnglish());
            getReportSetSelectionPage().disposeDisplayedPanel(reportSet);
            return ACCEPT;
        }
        // The panel reference is taken before disposal, so the ID and report name used below still
        // come from this same object.
        FevReportPanel reportPanel = getReportPanel();
        if (reportPanel.isEditMode()) {
            // Edit mode asks for confirmation and returns at once, leaving the panel open until
            // the second pass.
            setupConfirmation(reportPanel, "reportCloseConfirmation", 1700,
                    fevEvent, this);
            return ACCEPT;
        } else {
            // Outside edit mode the panel is disposed without a prompt.
            getReportSetSelectionPage().disposeDisplayedPanel(reportSet);
        }
        // Only the non-edit branch of the first pass reaches this line. The confirmed second pass
        // drops the name reservation itself before returning.
        FevString reportName = reportPanel.getReportStatement()
                .getReportNameForEnglish();
            FevLocalMain.getLocalMain().removeMasterFormNameReservation(
                    reportPanel.getPanelID(), reportName);
        return ACCEPT;
    }

    protected int actionUndo(FevEvent fevEvent) {
        // Returns whatever result code the panel's undo handler produces.
        return getReportPanel().handleUndoEvent();
    }

    protected int actionRedo(FevEvent fevEvent) {
        // Returns whatever result code the panel's redo handler produces.
        return getReportPanel().handleRedoEvent();
    }
    
    @Override
    protected int handleLocalCloseSessionReply(FevCloseSessionLocalRequest closeSessionLocalRequest) {
        // A close-session reply needs no work here and is accepted.
        return ACCEPT;
    }

        /**
         * Follows actionClick for the translate state, with a wait cursor that the finally block
         * restores on every return path. A null layout result falls through to STATE_EDIT.
         * Messages are not stored on the master form, nothing is rolled back through undo, and
         * every non-input sub-panel is relayed without a type check.
         */
        protected int actionTranslateStateClick(FevEvent fevEvent) {
            FevLocalFrame.setWaitCursor();
            try {
                if (getActiveSubClerk() == null) {
                    getReportPanel().clearFocus();
                    return ACCEPT;
                }

                if (getActiveSubClerk().getClerkedPanel() instanceof FevInputPanel) {
                    FevMouseEvent mouseEvent = FevMouseEvent
                            .getMouseEvent(fevEvent);
                    FevLayoutReturnInfo layoutReturnInfo = getReportPanel()
                            .handleMouseReleasedEvent(mouseEvent);
                    if (layoutReturnInfo != null && layoutReturnInfo.isWaitForAssignmentFinishEvent()) {
                        return STATE_WAITING;
                    }
                    if (layoutReturnInfo != null && !layoutReturnInfo.isTerminateLayout()) {
                        FevEditingMessages editingMessages = layoutReturnInfo.getEditingMessages();
                        if (editingMessages.isValid()) {
                            getReportPanel().addToUndoRedoStack();
                            return ACCEPT;
                        }
                        FevSound.playErrorSound();
                        return REJECT;
                    }
                    return STATE_EDIT;
                } else {
                    return actionRelay(fevEvent);
                }
            } finally {
                FevLocalFrame.setNormalCursor();
            }
        }

        /**
         * Like actionInput, but nothing is cleared or stored on the master form and nothing is
         * rolled back. doLayout runs with the messages in both the valid (0) and invalid (-1)
         * case, after undo history or the error sound.
         */
        protected int actionTranslateStateInput(FevEvent fevEvent) {
            FevInputEvent inputEvent = FevInputEvent.getInputEvent(fevEvent);
            FevEditingMessages editingMessages = getReportPanel()
                    .handleInputEvent(inputEvent);
            int returnCode;
            if (editingMessages.isValid()) {
                getReportPanel().addToUndoRedoStack();
                returnCode = 0;
            } else {
                FevSound.playErrorSound();
                returnCode = -1;
            }
            getReportPanel().doLayout(editingMessages);
            return returnCode;
        }

    
}
