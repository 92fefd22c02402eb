/*
 * Acts as the clerk of a choice panel: it owns a state machine built from a fixed rule table,
 * reacts to state changes by telling the panel which state it has entered, and routes the numeric
 * action codes that the machine hands to doAction into click and input handlers. The handlers
 * reach back into the panel, the choice model behind it and the parent form's clerk. Each
 * state-dependent answer (chain permission, chain end, drag info) is a switch over the current
 * machine state, with Log.fatal for any state the switch does not list. The base class
 * FevFieldPanelClerk handles activation, deactivation and dragging.
 */
package com.lanrevel.fevgdi.clerk.fieldpanel;

import com.lanrevel.database.common.request.local.management.FevChooseColorLocalRequest;
import com.lanrevel.fev.fevatomic.fevchoice.FevChoice;
import com.lanrevel.fevgdi.clerk.FevCheckBoxClerk;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.book.FevBriefingBookClerk;
import com.lanrevel.fevgdi.clerk.inputpanel.FevInputPanelClerk;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.choicepanel.FevChoicePanel;
import com.lanrevel.fevgdi.formpanel.FevDataEntryFormPanel;
import com.lanrevel.fevgdi.layout.FevLayoutReturnInfo;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevLogString;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevChoicePanelClerk extends FevFieldPanelClerk {

    /**
     * Each rule holds four values: a state, a numeric code, the next state and a second numeric
     * code. The array is static, so all instances of this clerk share one table, and it is handed
     * to every machine built in the constructor. Most rules keep the state unchanged. The rules on
     * code 30006 are the ones that move between STATE_EDIT and STATE_EXPANDED, and from
     * STATE_DATA_ENTRY_NO_FOCUS to STATE_DATA_ENTRY.
     */
    static FevStateRule[] rules = {
            new FevStateRule(STATE_EDIT, 60000,
                    STATE_EDIT, 5000),

            new FevStateRule(STATE_EDIT, 30006,
                    STATE_EXPANDED, 1100),

            new FevStateRule(STATE_EXPANDED, 30006,
                    STATE_EDIT, 1100),

            new FevStateRule(STATE_EXPANDED, 60000,
                    STATE_EXPANDED, 5000),

            new FevStateRule(STATE_EXPANDED, 30025,
                    STATE_EXPANDED, 7500),

            new FevStateRule(STATE_EXPANDED, 30026,
                    STATE_EXPANDED, 7600),

            new FevStateRule(STATE_EXPANDED, 30033,
                    STATE_EXPANDED, 19600),

            new FevStateRule(STATE_FOCUS_SETUP, 30006,
                    STATE_FOCUS_SETUP, 1100),

            new FevStateRule(STATE_GRAPHIC_SETUP, 30006,
                    STATE_GRAPHIC_SETUP, 1100),

            new FevStateRule(STATE_DATA_ENTRY, 60000,
                    STATE_DATA_ENTRY, 5000),

            new FevStateRule(STATE_DATA_ENTRY, 30006,
                    STATE_DATA_ENTRY, 1100),

            new FevStateRule(STATE_DATA_ENTRY_NO_FOCUS, 30006,
                    STATE_DATA_ENTRY, 1100),
    };

    public FevChoicePanelClerk(FevChoicePanel choicePanel) {
        super(choicePanel);
        // The machine is built only after super(choicePanel), because the machine receives this
        // clerk twice and the rule table, and the clerk is not usable until the base constructor
        // has run.
        setFevStateMachine(new FevStateMachine(this, rules, this));
    }

    // ================================================================================
    // Data Access Methods
    // ================================================================================

    public FevChoicePanel getChoicePanel() {
        // If Log.fatal returns, the cast below throws ClassCastException, so a non-choice panel
        // still fails here.
        if (!(clerkedPanel instanceof FevChoicePanel)) {
            Log.fatal("Expected FevChoicePanel. Found: %s", clerkedPanel.getClass());
        }
        return (FevChoicePanel) clerkedPanel;
    }

    public FevChoice getFevChoice() {
        return getChoicePanel().getFevChoice();
    }

    /** {@inheritDoc} */
    @Override
    public FevString getName() {
        // The label of the choice model is part of the name, so two clerks can be told apart in
        // logs.
        return new FevLogString("FevChoicePanelClerk:"
                + getFevChoice().getLabel());
    }

    /** {@inheritDoc} */
    @Override
    public FevString getDesc() {
        return new FevString("Choice Panel Clerk (" + getFevChoice().getLabel()
                + ")");
    }

    // ================================================================================
    // Machine Control
    // ================================================================================

    /** {@inheritDoc} */
    @Override
    protected void clerkStateHasChanged(int previousState) {
        // Each listed state calls the panel's enter method for that state and passes the state
        // being left, so the panel can react to the transition and not just the new state.
        switch (getCurrentMachineState()) {
        case STATE_DISPLAY:
            getChoicePanel().enterDisplayState(previousState);
            break;
        case STATE_EDIT:
            getChoicePanel().enterEditState(previousState);
            break;
        case STATE_EXPANDED:
            getChoicePanel().enterExpandedState(previousState);
            break;
        case STATE_ANIMATION:
            getChoicePanel().enterAnimationState(previousState);
            break;
        case STATE_FOCUS_SETUP:
            getChoicePanel().enterFocusSetupState(previousState);
            break;
        case STATE_GRAPHIC_SETUP:
            getChoicePanel().enterGraphicSetupState(previousState);
            break;
        case STATE_DATA_ENTRY:
            getChoicePanel().enterDataEntryState(previousState);
            break;
        case STATE_DATA_ENTRY_NO_FOCUS:
            getChoicePanel().enterDataEntryNoFocusState(previousState);
            break;
        default:
            Log.fatal("Clerk : " + getDesc()
                    + " Changing to Unknown state "
                    + FevClerk.stateDesc(getCurrentMachineState()));
        }

        // The repaint runs after every branch, including the default one, so the panel is redrawn
        // after any transition.
        clerkedPanel.repaint();
    }

    /** {@inheritDoc} */
    @Override
    public boolean canProceedWithChain(FevClerkedPanel sourceClerkedPanel) {
        // Of the seven listed states, only STATE_EXPANDED returns true. A chain can therefore run
        // through this clerk only while the choice is open.
        switch (getCurrentMachineState()) {
        case STATE_DISPLAY:
            return false;
        case STATE_EDIT:
            return false;
        case STATE_EXPANDED:
            return true;
        case STATE_FOCUS_SETUP:
            return false;
        case STATE_GRAPHIC_SETUP:
            return false;
        case STATE_DATA_ENTRY:
            return false;
        case STATE_DATA_ENTRY_NO_FOCUS:
            return false;
        default:
            Log.fatal("Clerk : "
                    + getDesc()
                    + " Unknown state detected in canProceedWithChain "
                    + FevClerk.stateDesc(getCurrentMachineState()));
            return false;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void chainBeingTerminated() {
        // All seven states that canProceedWithChain lists appear here except STATE_DISPLAY.
        // STATE_DISPLAY therefore reaches the fatal default.
        switch (getCurrentMachineState()) {
        case STATE_EDIT:
            return;
        case STATE_EXPANDED:
            return;
        case STATE_FOCUS_SETUP:
            return;
        case STATE_GRAPHIC_SETUP:
            return;
        case STATE_DATA_ENTRY:
            // In either data-entry state, the manager's active sub clerk is cleared when the
            // choice does not allow data entry. When data entry is allowed, that sub clerk is left
            // in place.
            if (getFevChoice().isDataEntryAllowed() == false) {
                manager.setActiveSubClerk(null);
            }
            return;
        case STATE_DATA_ENTRY_NO_FOCUS:
            if (getFevChoice().isDataEntryAllowed() == false) {
                manager.setActiveSubClerk(null);
            }
            return;
        default:
            Log
                    .fatal("Clerk : "
                            + getDesc()
                            + "Unknown state detected in chainBeingTerminated() "
                            + FevClerk.stateDesc(getCurrentMachineState()));
        }
    }

    // ================================================================================
    // Drag Info
    // ================================================================================

    @Override
    public FevDragPanelInfo getDragPanelInfo() {
        // Display, graphic setup and both data-entry states share the value 3. Edit uses 1 and
        // expanded uses 2.
        switch (getCurrentMachineState()) {
        case STATE_DISPLAY:
            return new FevDragPanelInfo(clerkedPanel, 3);
        case STATE_EDIT:
            return new FevDragPanelInfo(clerkedPanel, 1);
        case STATE_EXPANDED:
            return new FevDragPanelInfo(clerkedPanel, 2);
        case STATE_FOCUS_SETUP:
            Log
                    .fatal(
                            "Clerk : %s STATE_FOCUS_SETUP shouldn't be asked for drag panel. ",
                            getDesc());
            break;
        case STATE_GRAPHIC_SETUP:
            return new FevDragPanelInfo(clerkedPanel, 3);
        case STATE_DATA_ENTRY:
            return new FevDragPanelInfo(clerkedPanel, 3);
        case STATE_DATA_ENTRY_NO_FOCUS:
            return new FevDragPanelInfo(clerkedPanel, 3);
        default:
            Log.fatal(
                    "Clerk : %s Invalid state for this clerk in getDragPanelInfo(): %s ",
                    getDesc(), stateDesc(getCurrentMachineState()));
        }

        // Reached only after the STATE_FOCUS_SETUP or default fatal log. The caller then gets
        // null.
        return null;
    }

    // =======================================================
    // Action Methods: Called from Machine Action Method
    // =======================================================

    /** {@inheritDoc} */
    @Override
    public int doAction(int action, FevEvent fevEvent) {
        // The base class gets the first chance at every action. Only an UNHANDLED result falls
        // through to the codes below, so a code that super already handles never reaches these
        // handlers.
        int superAction = super.doAction(action, fevEvent);

        if (superAction != UNHANDLED) {
            return superAction;
        }

        // Each numeric code is routed to the handler named beside it. Codes 1112 and 1113 share
        // one handler. Any code not listed returns UNHANDLED.
        switch (action) {
        case ACTION_CLICK:
            Log.fatal("Raw click action shouldn't happen in choice panel clerk.");
            return actionInputWhenInExpandedState(fevEvent);
        case 1110:
            return actionClickWhenInEditState(fevEvent);
        case 1112:
            return actionClickWhenInDataEntryState(fevEvent);
        case 1113:
            return actionClickWhenInDataEntryState(fevEvent);
        case 1115:
            return actionClickWhenInFocusSetupState(fevEvent);
        case 1126:
            return actionClickWhenInExpandedState(fevEvent);
        case 1132:
            return actionClickWhenInGraphicSetupState(fevEvent);
        case ACTION_INPUT:
            Log.fatal("Raw input action shouldn't happen in choice panel clerk.");
            break;
        case 5012:
            return actionInputWhenInDataEntryState(fevEvent);
        case 5026:
            return actionInputWhenInExpandedState(fevEvent);
        default:
            // not handled here
        }

        return UNHANDLED;
    }

    // ================================================================================
    // Known Entry Points into Subclerks
    // ================================================================================

    /** {@inheritDoc} */
    @Override
    public void gainingFocusDueToKeyBoardEvent() {
        // This check only logs: STATE_DISPLAY, STATE_DATA_ENTRY and STATE_DATA_ENTRY_NO_FOCUS are
        // accepted, and nothing changes state here.
        if ((getCurrentMachineState() != STATE_DATA_ENTRY_NO_FOCUS)
            && (getCurrentMachineState() != STATE_DATA_ENTRY)
            && (getCurrentMachineState() != STATE_DISPLAY)) {
            Log
                    .fatal(
                            "Expecting machine to be in STATE_DATA_ENTRY or STATE_DATA_ENTRY_NO_FOCUS state. Found: %s(%d)",
                            stateDesc(getCurrentMachineState()),
                            getCurrentMachineState());
        }
        if (!isActiveSubClerk())
        {
            Log
                    .fatal("Expecting this clerk to be the active sub clerk when it is notified of focus transfer due to keyboard event");
        }
    }

    // ================================================================================
    // Action Methods
    // ================================================================================

    //
    // ACTION METHODS HANDLING STATE_EDIT
    //

    protected int actionClickWhenInEditState(FevEvent fevEvent) {
        // The switch is made on the parent master form's clerk, not on this clerk, and it is set
        // explicitly rather than through this clerk's rule table.
        getChoicePanel().getParentMasterFormPanel().getFevClerk()
                .setMachineStateExplicitly(STATE_EXPANDED_SUB_PANEL);
        return ACCEPT;
    }

    //
    // ACTION METHODS HANDLING STATE_EXPANDED
    //

    protected int actionClickWhenInExpandedState(FevEvent fevEvent) {
        // The handling depends on the type of the active sub clerk, tested in this order. The one
        // case that collapses the expanded view is when there is no sub clerk at all.
        FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent(fevEvent);
        FevClerk activeSubClerk = getActiveSubClerk();
        if (activeSubClerk instanceof FevBriefingBookClerk) {
            actionRelay(fevEvent);
            return STATE_EXPANDED;
        }
        if (activeSubClerk instanceof FevInputPanelClerk) {
            // The panel handles the mouse release and returns layout info. The editing messages
            // from that info are copied into the choice's instance properties before they are
            // checked.
            FevLayoutReturnInfo layoutReturnInfo = getChoicePanel()
                    .handleMouseReleasedEvent(mouseEvent);
            FevEditingMessages editingMessages = layoutReturnInfo
                    .getEditingMessages();
            getChoicePanel().getFevChoice()
                    .putEditingMessagesIntoInstanceProperties(editingMessages);
            // A relayout happens only when the messages are invalid. A valid edit leaves the
            // layout as it is.
            if (!editingMessages.isValid()) {
                getChoicePanel().relayoutContainer(editingMessages);
            }
            return STATE_EXPANDED;
        }
        if (activeSubClerk instanceof FevCheckBoxClerk) {
            return STATE_EXPANDED;
        }
        if (activeSubClerk != null) {
            Log
                    .fatal("Expecting FevDirectBook or input panel. Found: %s",
                            activeSubClerk.getClass());
            return REJECT;
        } else {
            // With no active sub clerk, the parent form's clerk is set back to STATE_EDIT, the
            // counterpart of actionClickWhenInEditState.
            getChoicePanel().getParentMasterFormPanel().getFevClerk()
                    .setMachineStateExplicitly(STATE_EDIT);
            return ACCEPT;
        }
    }

    //
    // ACTION METHODS HANDLING STATE_FOCUS_SETUP
    //

    @Override
    protected int actionClickWhenInFocusSetupState(FevEvent fevEvent) {
        // This override returns ACCEPT without calling
        // getFieldPanel().handleClickWhenInFocusSetupState(), which the base class would call.
        return ACCEPT;
    }

    /**
     * Same as the focus-setup override: the base class's delegation to the field panel's
     * graphic-setup handler is bypassed.
     */
    @Override
    protected int actionClickWhenInGraphicSetupState(FevEvent fevEvent) {
        return ACCEPT;
    }

    protected int actionInputWhenInExpandedState(FevEvent fevEvent) {
        // The panel consumes the input first, then relays out its container with
        // FevEditingMessages.NO_MESSAGE.
        FevInputEvent inputEvent = FevInputEvent.getInputEvent(fevEvent);
        getChoicePanel().handleInputEvent(inputEvent);
        FevEditingMessages editingMessages = FevEditingMessages.NO_MESSAGE;
        getChoicePanel().relayoutContainer(editingMessages);
        if (editingMessages.isValid()) {
            return STATE_EXPANDED;
        } else {
            return REJECT;
        }
    }

    protected int actionClickWhenInDataEntryState(FevEvent fevEvent) {
        FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent(fevEvent);
        // The mouse event selects and checks an option in the panel before the on-change procedure
        // runs, so the procedure sees the new selection.
        getChoicePanel().selectAndCheckFromMouseEvent(mouseEvent);

        getFevChoice().executeOnChangeProcedure();

        // The redraw covers the whole top-level data-entry form, not just this panel. All of its
        // off-screen buffers are invalidated before the repaint, so no cached image from before
        // the on-change procedure is reused.
        FevDataEntryFormPanel dataEntryFormPanel = getFevChoice()
                .getContainingTopLevelDataEntryForm()
                .getDataEntryFormPanel();
        dataEntryFormPanel.invalidateAllOffScreenBuffers();
        dataEntryFormPanel.repaint();

        return ACCEPT;
    }

    protected int actionInputWhenInDataEntryState(FevEvent fevEvent) {
        FevInputEvent inputEvent = FevInputEvent.getInputEvent(fevEvent);

        // The input type is tested before the input character. Enter and Clear are matched by type
        // alone, and only other inputs reach the space check.
        if (inputEvent.getInputType() == FevInputEvent.INPUT_ENTER) {
            // toggle the selection
            getChoicePanel().toggleSelected();
            getFevChoice().executeOnChangeProcedure();
            return ACCEPT;
        }

        if (inputEvent.getInputType() == FevInputEvent.INPUT_CLEAR) {
            // The on-change procedure runs only when clear reports success. A failed clear returns
            // REJECT and leaves the procedure unrun.
            boolean success = getChoicePanel().clear();

            if (success) {
                getFevChoice().executeOnChangeProcedure();
                return ACCEPT;
            } else {
                return REJECT;
            }
        }

        // a space selects the next option
        if (inputEvent.getInputChar().equals(FevChar.SPACE)) {
            // Unlike Enter and Clear, moving to the next option with space does not run the
            // on-change procedure.
            getChoicePanel().selectNext();
            return ACCEPT;
        }

        // Any input other than Enter, Clear or space plays the error sound and is rejected.
        FevSound.playErrorSound();

        return REJECT;
    }

    @Override
    protected int handleChooseColorReply(
            FevChooseColorLocalRequest chooseColorLocalRequest) {
        // The color reply goes straight to the panel, and the panel's result code becomes this
        // clerk's result.
        return getChoicePanel().handleChooseColorReply(chooseColorLocalRequest);
    }

}
