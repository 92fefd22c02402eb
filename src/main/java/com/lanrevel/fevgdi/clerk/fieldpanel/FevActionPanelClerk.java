/*
 * Drives an action-button field panel through a table-driven state machine and turns clicks and
 * input into panel calls. The static rule table feeds the FevStateMachine built in the
 * constructor. doAction turns the machine's action codes into the click and input handlers below.
 * clerkStateHasChanged tells the FevActionPanel which state it has entered. The other overrides
 * return per-state answers for chain handling, drag info and keyboard focus. Several handlers
 * reach up to the parent master form's clerk, or across to a sibling add/delete panel, to change
 * state outside this clerk.
 */
package com.lanrevel.fevgdi.clerk.fieldpanel;

import com.lanrevel.database.common.request.local.management.FevChooseColorLocalRequest;
import com.lanrevel.fev.fevatomic.fevaction.FevActionField;
import com.lanrevel.fev.fevforms.FevDataEntryForm;
import com.lanrevel.fev.fevforms.FevDataEntrySubForm;
import com.lanrevel.fevgdi.clerk.FevButtonClerk;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.book.FevBriefingBookClerk;
import com.lanrevel.fevgdi.clerk.inputpanel.FevInputPanelClerk;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.actionpanel.FevActionPanel;
import com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.listpanel.FevSubFormAddDeletePanel;
import com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.listpanel.FevSubFormContainer;
import com.lanrevel.fevgdi.formpanel.FevDataEntrySubFormPanel;
import com.lanrevel.fevgdi.formset.FevDataEntryFormSet;
import com.lanrevel.fevgdi.layout.FevLayoutReturnInfo;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.text.FevLogString;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevActionPanelClerk extends FevFieldPanelClerk {
    /**
     * One static table is shared by every instance and handed to each new state machine. As a
     * trace, event 30006 moves state 10 to 26 and state 26 back to 10, both running action 1100,
     * while for 13 it moves to 12.
     */
    static FevStateRule[] rules = new FevStateRule[]{
            // ORIGINAL STATE, EVENT, RESULTING STATE, ACTION
            new FevStateRule(10, 60000, 10, 5000),
            new FevStateRule(10, 30006, 26, 1100),
            new FevStateRule(26, 30006, 10, 1100),
            new FevStateRule(26, 60000, 26, 5000),
            new FevStateRule(26, 30025, 26, 7500),
            new FevStateRule(26, 30026, 26, 7600),
            new FevStateRule(26, 30033, 26, 19600),
            new FevStateRule(15, 30006, 15, 1100),
            new FevStateRule(32, 30006, 32, 1100),
            new FevStateRule(7, 30006, 7, 1100),
            new FevStateRule(12, 30006, 12, 1100),
            new FevStateRule(13, 30006, 12, 1100)

    };

    public FevActionPanelClerk(FevActionPanel fevActionPanel) {
        super(fevActionPanel);
        // The machine can only be installed after the superclass constructor has stored the panel,
        // and this clerk fills both of its clerk arguments.
        setFevStateMachine(new FevStateMachine(this, rules, this));
    }

    public FevActionPanel getActionPanel() {
        // The check reports a mismatched panel type before the cast below, so every accessor that
        // goes through here gets a logged cause.
        if (!(clerkedPanel instanceof FevActionPanel)) {
            Log.fatal("Expected FevActionPanel. Found: %s", clerkedPanel.getClass());
        }
        return (FevActionPanel) clerkedPanel;
    }

    public FevActionField getFevActionField() {
        return getActionPanel().getFevAction();
    }

    @Override
    public FevString getName() {
        // The log name and the description both embed the action field's label, so instances are
        // told apart by label.
        return new FevLogString("FevActionPanelClerk:" + getFevActionField().getLabel());
    }

    @Override
    public FevString getDesc() {
        return new FevString("Action Panel Clerk (" + getFevActionField().getLabel() + ")");
    }

    @Override
    protected void clerkStateHasChanged(int previousState) {
        // Each state maps to the panel's matching enter method, and the previous state is passed
        // along. The repaint runs after whichever enter method was called.
        switch (getCurrentMachineState()) {
            case STATE_FOCUS_SETUP:
                getActionPanel().enterFocusSetupState(previousState);
                break;
            case STATE_ANIMATION:
                getActionPanel().enterAnimationState(previousState);
                break;
            case STATE_GRAPHIC_SETUP:
                getActionPanel().enterGraphicSetupState(previousState);
                break;
            case STATE_EDIT:
                getActionPanel().enterEditState(previousState);
                break;
            case STATE_EXPANDED:
                getActionPanel().enterExpandedState(previousState);
                break;
            case STATE_DATA_ENTRY:
                getActionPanel().enterDataEntryState(previousState);
                break;
            case STATE_DATA_ENTRY_NO_FOCUS:
                getActionPanel().enterDataEntryNoFocusState(previousState);
                break;
            case STATE_DISPLAY:
                getActionPanel().enterDisplayState(previousState);
                break;
            default:
                Log.fatal("Clerk : " + getDesc() + " Changing to Unknown state " + FevClerk.stateDesc(getCurrentMachineState()));
        }
        clerkedPanel.repaint();
    }

    @Override
    public boolean canProceedWithChain(FevClerkedPanel sourceClerkedPanel) {
        // Only STATE_EXPANDED lets the chain go on. The source panel is not consulted.
        switch (getCurrentMachineState()) {
            case STATE_FOCUS_SETUP:
            case STATE_GRAPHIC_SETUP:
            case STATE_DATA_ENTRY:
            case STATE_DATA_ENTRY_NO_FOCUS:
            case STATE_DISPLAY:
            case STATE_EDIT:
                return false;
            case STATE_EXPANDED:
                return true;
            default:
                Log.fatal("Clerk : " + getDesc() + " Unknown state detected in canProceedWithChain " + FevClerk.stateDesc(getCurrentMachineState()));
        }
        return false;
    }

    @Override
    public void chainBeingTerminated() {
        // Only the two data-entry states clear the manager's active sub clerk. STATE_DISPLAY has
        // no case here, so it reaches the default branch.
        switch (getCurrentMachineState()) {
            case STATE_FOCUS_SETUP:
            case STATE_GRAPHIC_SETUP:
                return;
            case STATE_DATA_ENTRY:
            case STATE_DATA_ENTRY_NO_FOCUS:
                manager.setActiveSubClerk(null);
                return;
            case STATE_EDIT:
                return;
            case STATE_EXPANDED:
                return;
            default:
                Log.fatal("Clerk : " + getDesc() + "Unknown state detected in chainBeingTerminated() " + FevClerk.stateDesc(getCurrentMachineState()));
        }
        return;
    }

    @Override
    public FevDragPanelInfo getDragPanelInfo() {
        // The second argument is 3 for the setup, data-entry and display states, 1 for edit and 2
        // for expanded. STATE_FOCUS_SETUP is logged as not expecting this call.
        switch (getCurrentMachineState()) {
            case STATE_FOCUS_SETUP:
                Log.fatal("Clerk : %s STATE_FOCUS_SETUP shouldn't be asked for drag panel. ", getDesc());
                break;
            case STATE_GRAPHIC_SETUP:
                return new FevDragPanelInfo(clerkedPanel, 3);

            case STATE_DATA_ENTRY:
                return new FevDragPanelInfo(clerkedPanel, 3);
            case STATE_DATA_ENTRY_NO_FOCUS:
                return new FevDragPanelInfo(clerkedPanel, 3);
            case STATE_DISPLAY:
                return new FevDragPanelInfo(clerkedPanel, 3);
            case STATE_EDIT:
                return new FevDragPanelInfo(clerkedPanel, 1);
            case STATE_EXPANDED:
                return new FevDragPanelInfo(clerkedPanel, 2);
            default:
                Log.fatal("Clerk : %s Invalid state for this clerk in getDragPanelInfo(): %s ", getDesc(), FevClerk.stateDesc(getCurrentMachineState()));
        }
        return null;
    }

    @Override
    public int doAction(int action, FevEvent event) {
        // The superclass gets the first chance at every action, and the switch below runs only
        // when that returns UNHANDLED. Actions 1107, 1112 and 1113 share the data-entry click
        // handler. Codes named in the rule table but not here, such as 1100, are either handled by
        // the superclass or come back UNHANDLED.
        int superResult = super.doAction(action, event);
        if (superResult != UNHANDLED)
            return superResult;
        switch (action) {
            case 5026:
                return actionInputWhenInExpandedState(event);
            case 1110:
                return actionClickWhenInEditState(event);
            case 1126:
                return actionClickWhenInExpandedState(event);
            case 1115:
                return actionClickWhenInFocusSetupState(event);
            case 1132:
                return actionClickWhenInGraphicSetupState(event);
            case 1107:
                return actionClickWhenInDataEntryState(event);
            case 1112:
                return actionClickWhenInDataEntryState(event);
            case 1113:
                return actionClickWhenInDataEntryState(event);
            case ACTION_CLICK:
                Log.fatal("Raw click action shouldn't happen in action panel clerk.");
                return actionInputWhenInExpandedState(event);
            case ACTION_INPUT:
                Log.fatal("Raw input action shouldn't happen in action panel clerk.");
                break;
        }
        return UNHANDLED;
    }

    @Override
    public void gainingFocusDueToKeyBoardEvent() {
        // Only preconditions are checked here. The clerk must be in one of the data-entry states
        // and already be the active sub clerk, and no state is changed.
        if (getCurrentMachineState() != STATE_DATA_ENTRY_NO_FOCUS && getCurrentMachineState() != STATE_DATA_ENTRY) {
            Log.fatal("Expecting machine to be in STATE_DATA_ENTRY or STATE_DATA_ENTRY_NO_FOCUS state. Found: %s(%d)", stateDesc(getCurrentMachineState()),
                    getCurrentMachineState());
        }
        if (!isActiveSubClerk()) {
            Log.fatal("Expecting this clerk to be the active sub clerk when it is notified of focus transfer due to keyboard event");
        }
    }

    protected int actionClickWhenInEditState(FevEvent event) {
        // For button type 1 the result is STATE_EDIT. Any other type switches the parent master
        // form's clerk to STATE_EXPANDED_SUB_PANEL and accepts.
        if (getActionPanel().getActionFieldAncillaryData().getActionButtonType() == 1)
            return STATE_EDIT;
        getActionPanel().getParentMasterFormPanel().getFevClerk().setMachineStateExplicitly(STATE_EXPANDED_SUB_PANEL);
        return ACCEPT;
    }

    protected int actionClickWhenInExpandedState(FevEvent event) {
        // The outcome depends on the active sub clerk's type, tested in order. A briefing book
        // gets the event relayed. An input panel processes the release. A button clerk is left
        // alone. Any other non-null type is rejected.
        FevMouseEvent clickEvent = FevMouseEvent.getMouseEvent(event);
        FevClerk subClerk = getActiveSubClerk();
        if (subClerk instanceof FevBriefingBookClerk) {
            actionRelay(event);
            return STATE_EXPANDED;
        }
        if (subClerk instanceof FevInputPanelClerk) {
            FevLayoutReturnInfo layoutReturnInfo = getActionPanel().handleMouseReleasedEvent(clickEvent);
            FevEditingMessages editingMessages = layoutReturnInfo.getEditingMessages();
            // Editing messages are stored on the field before any relayout, so the instance
            // properties reflect this click whether or not the layout is redone.
            getActionPanel().getFevAction().putEditingMessagesIntoInstanceProperties(editingMessages);
            // The container is relaid out only when the messages are invalid, so a valid edit
            // keeps the current layout.
            if (!editingMessages.isValid())
                getActionPanel().relayoutContainer(editingMessages);
            return STATE_EXPANDED;
        }
        if (subClerk instanceof FevButtonClerk)
            return STATE_EXPANDED;
        if (subClerk != null) {
            Log.fatal("Expecting FevDirectBook or input panel. Found: %s", subClerk.getClass());
            return REJECT;
        }
        // With no active sub clerk, the click moves the parent master form's clerk to STATE_EDIT
        // and is accepted.
        getActionPanel().getParentMasterFormPanel().getFevClerk().setMachineStateExplicitly(STATE_EDIT);
        return ACCEPT;
    }

    @Override
    protected int actionClickWhenInFocusSetupState(FevEvent event) {
        // Clicks in the focus-setup state are always rejected by this clerk.
        return REJECT;
    }

    @Override
    protected int actionClickWhenInGraphicSetupState(FevEvent event) {
        // Clicks in the graphic-setup state are likewise always rejected.
        return REJECT;
    }

    protected int actionInputWhenInExpandedState(FevEvent event) {
        FevInputEvent inputEvent = FevInputEvent.getInputEvent(event);
        // The panel consumes the input first. The relayout and the result then use
        // FevEditingMessages.NO_MESSAGE, so the return value is decided by that constant's
        // isValid().
        getActionPanel().handleInputEvent(inputEvent);
        FevEditingMessages chosenActionBookEditingMsgs = FevEditingMessages.NO_MESSAGE;
        getActionPanel().relayoutContainer(chosenActionBookEditingMsgs);
        if (chosenActionBookEditingMsgs.isValid())
            return ACCEPT;
        return REJECT;
    }

    @Override
    protected int handleChooseColorReply(FevChooseColorLocalRequest chooseColorRequestCopy) {
        // The colour reply is handled entirely by the panel, and its return code is passed back
        // unchanged.
        return getActionPanel().handleChooseColorReply(chooseColorRequestCopy);
    }

    protected int actionClickWhenInDataEntryState(FevEvent event) {
        // Button type 1 is expected to sit in a sub form. The click is forwarded to that sub
        // form's add/delete panel, reached through the sub form panel's GDI parent cast to
        // FevSubFormContainer. The forwarded result is returned unless that panel's clerk is
        // already in STATE_EXPANDED, in which case the click is rejected.
        if (getActionPanel().getFevAction().getActionFieldAncillaryData().getActionButtonType() == 1) {
            FevDataEntryForm dataEntryForm = getActionPanel().getFevAction().getContainingDataEntryForm();
            if (dataEntryForm.isTopLevel()) {
                Log.fatal("Expecting action button to be in a sub form. Found: %s(%s)", dataEntryForm.getFormType(), dataEntryForm.getFormCode());
            }
            FevDataEntrySubForm subForm = (FevDataEntrySubForm) dataEntryForm;
            FevDataEntrySubFormPanel subFormPanel = subForm.getDataEntrySubFormPanel();
            FevSubFormContainer subFormContainer = (FevSubFormContainer) subFormPanel.getFevGDIParent();
            FevSubFormAddDeletePanel subFormAddDeletePanel = subFormContainer.getAddDeletePanel();
            if (subFormAddDeletePanel.getFevClerk().getCurrentMachineState() == STATE_EXPANDED) {
                return REJECT;
            }
            return subFormAddDeletePanel.sendClickEventToClerk();
        }
        // The data-entry check comes before the procedure check, so an inactive button shows
        // "actionButtonInactive" even if it also has no procedure. The memo is shown through the
        // containing form set's clerk.
        if (!getActionPanel().getFevAction().isDataEntryAllowed()) {
            FevDataEntryFormSet dataEntryFormSet = getActionPanel().getParentFormPanel().getContainingFevFormSet();
            FevClerk clerk = dataEntryFormSet.getFevClerk();
            clerk.constructAndDisplayInfoMemo(dataEntryFormSet, "actionButtonInactive");
            return REJECT;
        }
        // A button that allows data entry but has no action procedure shows
        // "noActionProcedureSetUp" and is rejected.
        if (!getActionPanel().getFevAction().isActionProcedureImplemented()) {
            FevDataEntryFormSet dataEntryFormSet = getActionPanel().getParentFormPanel().getContainingFevFormSet();
            FevClerk clerk = dataEntryFormSet.getFevClerk();
            clerk.constructAndDisplayInfoMemo(dataEntryFormSet, "noActionProcedureSetUp");
            return REJECT;
        }
        // The panel's click handling runs only after both checks pass, and the click is then
        // accepted.
        getActionPanel().handleClick();
        return ACCEPT;
    }

}
