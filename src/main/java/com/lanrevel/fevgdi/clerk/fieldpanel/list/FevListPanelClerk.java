/*
 * Drives a list panel through its interaction states with a table-driven state machine. Each rule
 * maps a current state and an incoming event to a next state and an action code, and doAction
 * dispatches that code to one of the action methods after the superclass has had first refusal.
 * Each state change is forwarded to the matching enter method of the clerked FevListPanel, while
 * canProceedWithChain and getDragPanelInfo give per-state answers. Most actions delegate to the
 * list panel as fixed-ID button presses or as mouse, input and scroll handling. Some actions set
 * the state of the parent master form panel's clerk or of a sub form clerk.
 */
package com.lanrevel.fevgdi.clerk.fieldpanel.list;

import com.lanrevel.database.common.request.local.management.FevChooseColorLocalRequest;
import com.lanrevel.database.common.request.local.management.FevPageGraphicsLocalRequest;
import com.lanrevel.fev.fevlist.FevListField;
import com.lanrevel.fevgdi.clerk.FevButtonClerk;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.FevMasterSubFormPanelClerk;
import com.lanrevel.fevgdi.clerk.fieldpanel.FevFieldPanelClerk;
import com.lanrevel.fevgdi.clerk.formpanel.FevTopLevelDataEntryFormPanelClerk;
import com.lanrevel.fevgdi.clerk.inputpanel.FevInputPanelClerk;
import com.lanrevel.fevgdi.clerk.scrollbar.FevScrollBarClerk;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevCommandEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.fevguicomponent.button.FevButton;
import com.lanrevel.fevgdi.fevguicomponent.scrollbar.FevScrollBar;
import com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.listpanel.FevListPanel;
import com.lanrevel.fevgdi.formpanel.FevMasterSubFormPanel;
import com.lanrevel.fevgdi.formset.FevMasterFormSet;
import com.lanrevel.fevgdi.layout.FevLayoutReturnInfo;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

/**
 * The panel is kept in the inherited clerkedPanel field and the parent clerk in manager, and both
 * are cast on access. The panel passed in must therefore be a FevListPanel, and
 * getTopLevelDataEntryFormPanelManager expects the manager to be a
 * FevTopLevelDataEntryFormPanelClerk.
 */
public class FevListPanelClerk extends FevFieldPanelClerk {

	/**
	 * State rules: (current state, event, next state, action).
	 */
	static FevStateRule[] rules = {
			// clicks toggle between the edit state and the expanded state
			new FevStateRule(10, 30006, 26, 1100),
			new FevStateRule(26, 30006, 10, 1100),

			new FevStateRule(26, 30025, 26, 7500),
			new FevStateRule(26, 30026, 26, 7600),
			new FevStateRule(26, 60000, 26, 5000),
			new FevStateRule(26, 30041, 26, 3500),
			new FevStateRule(26, 30042, 26, 3600),
			new FevStateRule(26, 30033, 26, 9600),

			new FevStateRule(15, 30006, 15, 1100),
			new FevStateRule(32, 30006, 32, 1100),

			new FevStateRule(13, 30006, 12, 1100),
			new FevStateRule(12, 30006, 12, 1100),
			new FevStateRule(12, 40004, 12, 7300),
			new FevStateRule(12, 40005, 12, 7400),
			new FevStateRule(12, 40006, 12, 7000),
			new FevStateRule(12, 40007, 12, 7100),
			new FevStateRule(12, 40009, 12, 7200),
			new FevStateRule(12, 40025, 12, 9300),
			new FevStateRule(12, 40010, 12, 3200),
			new FevStateRule(12, 40022, 12, 900),
			new FevStateRule(12, 40021, 12, 1000),

			new FevStateRule(7, 30006, 7, 1100),
			new FevStateRule(7, 40004, 7, 7300),
			new FevStateRule(7, 40005, 7, 7400),
			new FevStateRule(7, 40006, 7, 7000),
			new FevStateRule(7, 40007, 7, 7100),
			new FevStateRule(7, 60000, 7, 5000),
			new FevStateRule(7, 40022, 7, 900),
			new FevStateRule(7, 40021, 7, 1000)};

    /**
     * The machine is built from the static rules table shared by every instance, and only then is
     * the state forced, so each clerk begins in STATE_DISPLAY.
     */
    public FevListPanelClerk(FevListPanel listPanel) {
        super(listPanel);
        setFevStateMachine(new FevStateMachine(this, rules, this));
        setMachineStateExplicitly(STATE_DISPLAY);
    }

    public FevListPanel getListPanel() {
        // The cast on the return line relies on this check, and Log.fatal reports the class that
        // was actually found.
        if (!(clerkedPanel instanceof FevListPanel)) {
            Log.fatal("Expected FevListPanel. Found: %s", clerkedPanel.getClass());
        }
        return (FevListPanel) clerkedPanel;
    }

    /**
     * The field is read through the panel, so getName and getDesc also depend on the panel being a
     * FevListPanel.
     */
    public FevListField getListField() {
        return getListPanel().getListField();
    }

    public FevTopLevelDataEntryFormPanelClerk getTopLevelDataEntryFormPanelManager() {
        if (!(manager instanceof FevTopLevelDataEntryFormPanelClerk)) {
            Log.fatal("Expecting FevTopLevelDataEntryFormPanelClerk. Found: %s", manager.getClassName());
        }
        return (FevTopLevelDataEntryFormPanelClerk) manager;
    }

    @Override
    public FevString getName() {
        // For a field labelled Items this gives "FevListPanelClerk: Items", while getDesc gives
        // "FevListPanelClerk (Items) ".
        return new FevString("FevListPanelClerk: ").concat(getListField().getLabel());
    }

    @Override
    public FevString getDesc() {
        return new FevString("FevListPanelClerk (").concat(getListField().getLabel(), new FevString(") "));
    }

    /**
     * @param previousState
     */
    @Override
    protected void clerkStateHasChanged(int previousState) {
        // Each new state maps to exactly one enter method on the list panel, which receives the
        // previous state. Any state not listed here is reported through Log.fatal.
        switch (getCurrentMachineState()) {
            case STATE_DISPLAY: // display
                getListPanel().enterDisplayState(previousState);
                return;

            case STATE_DISPLAY_WITH_FOCUS: // display with focus
                getListPanel().enterDisplayWithFocusState(previousState);
                return;

            case STATE_EXPANDED: // expanded
                getListPanel().enterExpandedState(previousState);
                return;

            case STATE_EDIT: // edit
                getListPanel().enterEditState(previousState);
                return;

            case STATE_DATA_ENTRY: // data entry
                // Data entry must be reached through another state, and a direct move from display
                // into data entry is reported through Log.fatal.
                if (previousState == STATE_DISPLAY) {
                    Log.fatal("Cannot move list panel directly from display state to data entry state");
                }
                getListPanel().enterDataEntryState(previousState);
                return;

            case STATE_DATA_ENTRY_NO_FOCUS: // data entry without focus
                getListPanel().enterDataEntryNoFocusState(previousState);
                // Only a move straight from display also forces the view port clerk into the same
                // no-focus state. Coming from any other state, the view port clerk keeps its own
                // state.
                if (previousState == STATE_DISPLAY) {
                    getListPanel().getListPanelViewPortClerk().setMachineStateExplicitly(STATE_DATA_ENTRY_NO_FOCUS);
                }
                return;

            case STATE_GRAPHIC_SETUP: // graphic setup
                getListPanel().enterGraphicSetupState(previousState);
                return;

            case STATE_FOCUS_SETUP: // focus setup
                getListPanel().enterFocusSetupState(previousState);
                return;

            case STATE_EXPANDED_SUB_PANEL: // expanded sub panel
                getListPanel().enterExpandedSubPanelState(previousState);
                return;

            default:
                Log.fatal("Clerk : " + getDesc() + " Changing to Unknown state " + stateDesc(getCurrentMachineState()));
        }
    }

    /**
     * @param sourceClerkedPanel
     * @return whether the chain may proceed through this clerk in its current state
     */
    @Override
    public boolean canProceedWithChain(FevClerkedPanel sourceClerkedPanel) {
        // Display lets the chain continue only when the source is the scroll bar or one of its
        // descendants. Edit and both setup states refuse, and the expanded and both data entry
        // states accept any source.
        switch (getCurrentMachineState()) {
            case STATE_DISPLAY:
                // in display state only the scroll bar may take part in the chain
                FevScrollBar sb = getListPanel().getScrollBar();
                if (sb.equals(sourceClerkedPanel) || sb.isDescendant(sourceClerkedPanel)) {
                    return true;
                }
                return false;

            case STATE_EXPANDED:
                return true;

            case STATE_EDIT:
                return false;

            case STATE_EXPANDED_SUB_PANEL:
                return true;

            case STATE_FOCUS_SETUP:
                return false;

            case STATE_GRAPHIC_SETUP:
                return false;

            case STATE_DATA_ENTRY:
                return true;

            case STATE_DATA_ENTRY_NO_FOCUS:
                return true;

            default:
                // An unknown state is logged and the chain is refused.
                Log.fatal("Clerk : " + getDesc() + " Unknown state detected in canProceedWithChain "
                        + stateDesc(getCurrentMachineState()));

                return false;

        }
    }

    /**
     * Called when chain is being terminated.
     */
    @Override
    public void chainBeingTerminated() {

        // Every known state returns without doing any work, so ending a chain changes nothing
        // here, and only an unknown state is reported.
        switch (getCurrentMachineState()) {
            case STATE_DISPLAY:
                return;

            case STATE_EXPANDED:
            case STATE_EXPANDED_SUB_PANEL:
                return;

            case STATE_EDIT:
                return;

            case STATE_GRAPHIC_SETUP:
                return;

            case STATE_FOCUS_SETUP:
                return;

            case STATE_DATA_ENTRY:
                return;

            case STATE_DATA_ENTRY_NO_FOCUS:
                return;

            default:
                Log.fatal("Clerk : " + getDesc() + "Unknown state: " + stateDesc(getCurrentMachineState()));
                return;
        }
    }

    @Override
    public FevDragPanelInfo getDragPanelInfo() {
        // The drag kind number depends on the state and, in display and data entry, on whether the
        // scroll bar clerk is the active sub clerk. For example, display with the scroll bar
        // active uses 2, and display otherwise uses 3.
        switch (getCurrentMachineState()) {
            case STATE_DISPLAY:
                if (getActiveSubClerk() instanceof FevScrollBarClerk) {
                    return new FevDragPanelInfo(clerkedPanel, 2);
                }
                return new FevDragPanelInfo(clerkedPanel, 3);

            case STATE_EDIT:
                return new FevDragPanelInfo(clerkedPanel, 1);

            case STATE_DATA_ENTRY:
                if (getActiveSubClerk() instanceof FevScrollBarClerk) {
                    return new FevDragPanelInfo(clerkedPanel, 2);
                }
                return new FevDragPanelInfo(clerkedPanel, 3);

            case STATE_DATA_ENTRY_NO_FOCUS:
                return new FevDragPanelInfo(clerkedPanel, 3);

            case STATE_EXPANDED:
            case STATE_FOCUS_SETUP:
            case STATE_GRAPHIC_SETUP:
                return new FevDragPanelInfo(clerkedPanel, 2);

            case STATE_EXPANDED_SUB_PANEL:
                return new FevDragPanelInfo(clerkedPanel, 2);

            default:
                Log.fatal("Clerk : %s Invalid state for this clerk in getDragPanelInfo(): %s ", getDesc(),
                        stateDesc(getCurrentMachineState()));
        }
        // This line is reached only after the default case, giving null for an unknown state.
        return null;
    }

    @Override
    public void gainingFocusDueToKeyBoardEvent() {
        // Keyboard focus moves down the tree: this clerk activates the view port clerk, which in
        // turn passes focus on to its sub form container tower clerk.
        FevListPanel lp = getListPanel();
        FevListPanelViewPortClerk itemsClerk = lp.getListPanelViewPortClerk();
        // make the items panel clerk active
        setActiveSubClerk(itemsClerk);
        itemsClerk.gainingFocusDueToKeyBoardEvent();
    }

    @Override
    public int doAction(int action, FevEvent fevEvent) {
        int result;

        // The superclass handles every action first, and only an UNHANDLED result falls through to
        // the list-specific switch below.
        result = super.doAction(action, fevEvent);

        if (result != UNHANDLED) {
            return result;
        }

        // Plain action constants go to the general handlers, and numbered codes go to the
        // per-state variants that their methods name. Any other code stays UNHANDLED for the
        // caller.
        switch (action) {
            case ACTION_NEXT:
                result = actionNext(fevEvent);
                break;
            case ACTION_PREVIOUS:
                result = actionPrevious(fevEvent);
                break;
            case 1107:
                result = actionClickWhenInDisplayState(fevEvent);
                break;
            case 1110:
                result = actionClickeWhenInEditState(fevEvent);
                break;
            case 1112:
                result = actionClickWhenInDataEntryState(fevEvent);
                break;
            case 1113:
                result = actionClickWhenInDataEntryNoFocusState(fevEvent);
                break;
            case 1115:
                result = actionClickWhenInFocusSetupState(fevEvent);
                break;
            case 1126:
                result = actionClickWhenInExpandedState(fevEvent);
                break;
            case 1132:
                result = actionClickWhenInGraphicSetupState(fevEvent);
                break;
            case ACTION_NEW_SUB_FORM:
                result = actionNewSubForm(fevEvent);
                break;
            case 3207:
                // new sub form is ignored in display state
                result = REJECT;
                break;
            case ACTION_UNDO:
                result = actionUndo(fevEvent);
                break;
            case ACTION_REDO:
                result = actionRedo(fevEvent);
                break;
            case 5007:
                result = actionInputWhenInDisplayState(fevEvent);
                break;
            case 5012:
                result = actionInputWhenInDataEntryState(fevEvent);
                break;
            case 5026:
                result = actionInputWhenInExpandedState(fevEvent);
                break;
            case ACTION_NEXT_SUB_FORM:
                result = actionNextSubForm(fevEvent);
                break;
            case 7007:
                result = actionNextSubFormWhenInDisplayState(fevEvent);
                break;
            case ACTION_PREVIOUS_SUB_FORM:
                result = actionPreviousSubForm(fevEvent);
                break;
            case 7107:
                result = actionPreviousSubFormWhenInDisplayState(fevEvent);
                break;
            case ACTION_DELETE_SUB_FORM:
                result = actionDeleteSubForm(fevEvent);
                break;
            case 7207:
                // delete sub form is ignored in display state
                result = REJECT;
                break;
            case ACTION_NEXT_PAGE:
                result = actionNextPage(fevEvent);
                break;
            case 7307:
                result = actionNextPageWhenInDisplayState(fevEvent);
                break;
            case ACTION_PREVIOUS_PAGE:
                result = actionPreviousPage(fevEvent);
                break;
            case 7407:
                result = actionPreviousPageWhenInDisplayState(fevEvent);
                break;
            case ACTION_UNVOID_SUB_FORM:
                result = actionUnvoidSubForm(fevEvent);
                break;
            default:
                result = UNHANDLED;
                break;
        }

        return result;
    }

    protected int actionClickeWhenInEditState(FevEvent fevEvent) {
        // A click in edit state leaves this clerk's own state alone and moves the parent master
        // form panel's clerk into STATE_EXPANDED_SUB_PANEL instead.
        getListPanel().getParentMasterFormPanel().getFevClerk().setMachineStateExplicitly(STATE_EXPANDED_SUB_PANEL);
        return ACCEPT;
    }

    /**
     * @param fevEvent
     * @return int
     */
    protected int actionClickWhenInExpandedState(FevEvent fevEvent) {
        // The result depends on which child clerk took the click. A sub form gives
        // STATE_EXPANDED_SUB_PANEL, an input panel gives STATE_EXPANDED, and the scroll bar or a
        // button gives -1. With no active child the result is 0, after the parent form clerk is
        // put into STATE_EDIT, and any other clerk type is reported and gives -1.
        int returnVal;
        FevClerk activeClerk = getActiveSubClerk();

        if (activeClerk instanceof FevMasterSubFormPanelClerk) {
            // make the clicked sub form current and put it into edit state
            FevClerkedPanel subPanel = activeClerk.getClerkedPanel();
            FevMasterSubFormPanel msfp = (FevMasterSubFormPanel) subPanel;
            msfp.getMasterForm().setMasterSubFormPanel(msfp);
            msfp.getFevClerk().setMachineStateExplicitly(STATE_EDIT);
            // A state constant is returned here rather than ACCEPT or REJECT.
            returnVal = STATE_EXPANDED_SUB_PANEL;

        } else if (activeClerk instanceof FevInputPanelClerk) {
            FevMouseEvent fevMouseEvent = FevMouseEvent.getMouseEvent(fevEvent);
            // The panel's layout handles the mouse release, and its editing messages are stored on
            // the list field whether or not they are valid. The container is laid out again only
            // when the messages are valid.
            FevLayoutReturnInfo layoutReturnInfo = getListPanel().handleMouseReleasedEvent(fevMouseEvent);
            FevEditingMessages editingMessages = layoutReturnInfo.getEditingMessages();
            getListPanel().getListField().putEditingMessagesIntoInstanceProperties(editingMessages);
            if (editingMessages.isValid()) {
                getListPanel().relayoutContainer(editingMessages);
            }
            returnVal = STATE_EXPANDED;

        } else if (activeClerk instanceof FevScrollBarClerk) {
            returnVal = -1;

        } else if (activeClerk instanceof FevButtonClerk) {
            returnVal = -1;

        } else if (activeClerk != null) {
            Log.fatal("Expecting FevMasterSubFormPanel or FevDirectBook or input panel. Found: %s",
                    activeClerk.getClass());
            returnVal = -1;

        } else {
            // With no active sub clerk, the click moves the parent master form panel's clerk into
            // STATE_EDIT.
            getListPanel().getParentMasterFormPanel().getFevClerk().setMachineStateExplicitly(STATE_EDIT);

            returnVal = 0;
        }

        return returnVal;
    }

    @Override
    protected int actionClickWhenInFocusSetupState(FevEvent fevEvent) {
        // Clicks in focus setup are accepted and have no effect.
        return ACCEPT;
    }

    /**
     * @param fevEvent
     * @return int
     */
    protected int actionInputWhenInExpandedState(FevEvent fevEvent) {
        // Unlike the expanded-state click, input always lays out the container again, even with
        // invalid editing messages. Validity only decides between ACCEPT and REJECT.
        FevInputEvent inputEvent = FevInputEvent.getInputEvent(fevEvent);
        FevEditingMessages editingMessages = getListPanel().handleInputEvent(inputEvent);
        getListPanel().relayoutContainer(editingMessages);
        if (editingMessages.isValid()) {
            return ACCEPT;
        }
        return REJECT;
    }

    protected int actionUndo(FevEvent fevEvent) {
        // Undo and redo return the panel's own result code unchanged.
        return getListPanel().undo();
    }

    protected int actionRedo(FevEvent fevEvent) {
        return getListPanel().redo();
    }

    protected int actionClickWhenInDisplayState(FevEvent fevEvent) {
        // Returns 0 unless the view port clerk is active, in which case the click is relayed and
        // the relay's result is returned.
        int returnValue = 0;
        FevClerk activeClerk = getActiveSubClerk();

        if (activeClerk instanceof FevListPanelViewPortClerk) {
            returnValue = actionRelay(fevEvent);
        }
        return returnValue;
    }

    protected int actionInputWhenInDisplayState(FevEvent fevEvent) {
        // Input is always refused while the list is only being displayed.
        return REJECT;
    }

    protected int actionClickWhenInDataEntryState(FevEvent fevEvent) {
        // Clicks on the view port or scroll bar clerks are relayed. A click on a button becomes
        // handleButtonPress with that button's ID, and anything else, including no active clerk,
        // returns 0.
        int returnValue = 0;
        FevClerk activeClerk = getActiveSubClerk();

        if (!(activeClerk instanceof FevListPanelViewPortClerk) && !(activeClerk instanceof FevScrollBarClerk)) {
            if (activeClerk instanceof FevButtonClerk) {
                FevButton fevButton = (FevButton) activeClerk.getClerkedPanel();
                int buttonId = fevButton.getButtonID();
                returnValue = getListPanel().handleButtonPress(buttonId);
            }
        } else {
            returnValue = actionRelay(fevEvent);
        }
        return returnValue;
    }

    protected int actionInputWhenInDataEntryState(FevEvent fevEvent) {
        // Input in data entry is accepted here without being processed.
        return ACCEPT;
    }

    protected int actionClickWhenInDataEntryNoFocusState(FevEvent fevEvent) {
        // Without focus, a click takes exactly the same path as in data entry.
        return actionClickWhenInDataEntryState(fevEvent);
    }

    protected int actionNextPage(FevEvent fevEvent) {
        // Page and sub form commands reuse the panel's button handling with a fixed ID each. A
        // command therefore takes the same path as a button press that reports that ID.
        return getListPanel().handleButtonPress(
                104);
    }

    protected int actionPreviousPage(FevEvent fevEvent) {
        return getListPanel().handleButtonPress(
                103);
    }

    protected int actionNext(FevEvent fevEvent) {
        FevCommandEvent lbcmd = (FevCommandEvent) fevEvent;
        // The event must be a FevCommandEvent, or the cast throws ClassCastException. Its wheel
        // click count is passed to moveVisibleItems, and the scroll bar thumb is updated only
        // after the items have moved.
        getListPanel().moveVisibleItems(lbcmd.getNumberWheelClicks());
        getListPanel().getScrollBar().updateThumb();
        return ACCEPT;
    }

    protected int actionPrevious(FevEvent fevEvent) {
        FevCommandEvent lbcmd = (FevCommandEvent) fevEvent;
        // Like actionNext, this requires a FevCommandEvent and updates the thumb after the move.
        getListPanel().moveVisibleItems(lbcmd.getNumberWheelClicks());
        getListPanel().getScrollBar().updateThumb();
        return ACCEPT;
    }

    private int actionNewSubForm(FevEvent fevEvent) {
        // New, next, previous, delete and unvoid sub form each map to their own fixed button ID.
        return getListPanel().handleButtonPress(
                100);
    }

    protected int actionNextSubForm(FevEvent fevEvent) {
        return getListPanel().handleButtonPress(
                102);
    }

    protected int actionPreviousSubForm(FevEvent fevEvent) {
        return getListPanel().handleButtonPress(
                101);
    }

    protected int actionDeleteSubForm(FevEvent fevEvent) {
        return getListPanel().handleButtonPress(
                105);
    }

    protected int actionUnvoidSubForm(FevEvent fevEvent) {
        return getListPanel().handleButtonPress(
                106);
    }

    protected int actionNextPageWhenInDisplayState(FevEvent fevEvent) {
        // The display-state variants call handleButtonPressWhenInDisplayState with the same IDs as
        // the general page and sub form actions.
        return getListPanel().handleButtonPressWhenInDisplayState(
                104);
    }

    protected int actionPreviousPageWhenInDisplayState(FevEvent fevEvent) {
        return getListPanel().handleButtonPressWhenInDisplayState(
                103);
    }

    protected int actionNextSubFormWhenInDisplayState(FevEvent fevEvent) {
        return getListPanel().handleButtonPressWhenInDisplayState(
                102);
    }

    protected int actionPreviousSubFormWhenInDisplayState(FevEvent fevEvent) {
        return getListPanel().handleButtonPressWhenInDisplayState(
                101);
    }

    @Override
    protected int handleChooseColorReply(FevChooseColorLocalRequest req) {
        // The color reply is passed straight to the list panel, and the panel's result is
        // returned.
        return getListPanel().handleChooseColorReply(req);

    }

    @Override
    protected int handlePageGraphicsReply(FevPageGraphicsLocalRequest req) {

        // While graphics editing goes on, the parent master form set is hidden and STATE_WAITING
        // is returned. Once the reply says editing has ended, the panel handles the reply before
        // the form set is shown again and STATE_EXPANDED is returned.
        FevListPanel listPanel = getListPanel();

        FevMasterFormSet mfs = listPanel.getParentMasterFormPanel().getParentMasterFormSet();

        if (!req.isGraphicsEditingEnded()) {
            // hide the form set while graphics editing goes on
            mfs.setVisible(false);
            return STATE_WAITING;
        } else {
            getListPanel().handleReportGraphicsReply(req);
            mfs.setVisible(true);
            return STATE_EXPANDED;
        }

    }

}
