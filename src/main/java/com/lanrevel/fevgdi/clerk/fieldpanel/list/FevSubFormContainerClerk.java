/*
 * Drives one sub form container through the display, data entry and data entry without focus
 * states, using a state machine built from the static rule table. Each state change is mirrored
 * onto the container panel. Activation and deactivation switch between the two data entry states,
 * and activation records this container's index in its parent tower as the selected item. Keyboard
 * focus, clicks and input are passed down to the active sub clerk. Input is refused unless the
 * containing top form is unlocked and is either new or a copy of a posted form.
 */
package com.lanrevel.fevgdi.clerk.fieldpanel.list;

import com.lanrevel.fev.fevforms.FevDataEntrySubForm;
import com.lanrevel.fev.fevforms.FevDataEntryTopForm;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.FevSubFormAddDeletePanelClerk;
import com.lanrevel.fevgdi.clerk.formpanel.FevDataEntrySubFormPanelClerk;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.listpanel.FevSubFormContainer;
import com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.listpanel.FevSubFormContainerTower;
import com.lanrevel.fevgdi.formpanel.FevDataEntrySubFormPanel;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevSubFormContainerClerk extends FevClerk {
  /**
   * Each rule maps a start state and an event to a next state and an action. No rule starts from
   * the display state, so this table gives no action there, and a click while without focus moves
   * back to data entry.
   */
  static FevStateRule[] rules = {
      new FevStateRule(STATE_DATA_ENTRY,60000,STATE_DATA_ENTRY,ACTION_INPUT),
      new FevStateRule(STATE_DATA_ENTRY,FEV_EVENT_MOUSE,STATE_DATA_ENTRY,ACTION_CLICK),
      new FevStateRule(STATE_DATA_ENTRY_NO_FOCUS,FEV_EVENT_MOUSE,STATE_DATA_ENTRY,ACTION_CLICK),
  };


  public FevSubFormContainerClerk(FevSubFormContainer subFormContainer) {
    super(subFormContainer);
    if (getSubFormContainer() == null)
      Log.fatal("null sub form container for FevSubFormContainerClerk");
    setFevStateMachine(new FevStateMachine(this,rules,this));
    setMachineStateExplicitly(STATE_DISPLAY);
  }

  @Override
  public FevString getName() {
    return new FevString("FevSubFormContainerClerk:");
  }

  @Override
  public FevString getDesc() {
    return new FevString("Sub form container clerk");
  }

  /**
   * Every accessor below reaches the container through this type check.
   */
  public FevSubFormContainer getSubFormContainer() {
    if (!(clerkedPanel instanceof FevSubFormContainer))
      Log.fatal("Expecting FevSubFormContainer. Found %s.",clerkedPanel.getClassName());
    return (FevSubFormContainer)clerkedPanel;
  }

  public FevSubFormContainerTower getSubFormContainerTower() {
    return getSubFormContainer().getParentSubFormContainerTower();
  }

  public FevDataEntrySubFormPanel getDataEntrySubFormPanel() {
    return getSubFormContainer().getDataEntrySubFormPanel();
  }

  public FevDataEntrySubForm getDataEntrySubForm() {
    return getDataEntrySubFormPanel().getDataEntrySubForm();
  }

  @Override
  public void clerkStateHasChanged(int fromState) {
    switch(getCurrentMachineState()) {

      case STATE_DISPLAY:
        getSubFormContainer().enterDisplayState(fromState);
        break;

      case STATE_DATA_ENTRY:
        getSubFormContainer().enterDataEntryState(fromState);
        break;

      case STATE_DATA_ENTRY_NO_FOCUS:
        getSubFormContainer().enterDataEntryNoFocusState(fromState);
        // Only a move from display pushes the no-focus state down to the sub form panel clerk; a
        // move from data entry leaves that clerk's state alone.
        if (fromState == STATE_DISPLAY)
          getSubFormContainer().getDataEntrySubFormPanelClerk().setMachineStateExplicitly(STATE_DATA_ENTRY_NO_FOCUS);
        break;

      default:
        Log.fatal("Clerk : " + getDesc() + " Changing to Unknown state " + FevClerk.stateDesc(getCurrentMachineState()));
        break;
    }
  }

  @Override
  protected void beingActivated() {
    // Regaining activation from no focus restores data entry. The index stored next is what the
    // tower's keyboard focus handling reads to pick the item to refocus.
    if (getCurrentMachineState() == STATE_DATA_ENTRY_NO_FOCUS)
      setMachineStateExplicitly(STATE_DATA_ENTRY);
    // store the index of the last active sub data entry form panel
    getSubFormContainerTower().setCurrentlySelectedListItem(
      getSubFormContainer().getSubFormIndex());
  }

  @Override
  protected void beingDeactivated() {
    // Mirror of beingActivated: losing activation turns data entry into no focus, and other states
    // stay as they are.
    if (getCurrentMachineState() == STATE_DATA_ENTRY)
      setMachineStateExplicitly(STATE_DATA_ENTRY_NO_FOCUS);
  }

  public void gainingFocusDueToKeyBoardEvent() {
    if (getCurrentMachineState() != STATE_DATA_ENTRY) {
      Log.fatal("Expecting machine to be in STATE_DATA_ENTRY state. Found: %s(%d)",stateDesc(getCurrentMachineState()),getCurrentMachineState());
    }
    if (!(isActiveSubClerk())) {
      Log.fatal("Expecting this clerk to be the active sub clerk when it is notified of focus transfer due to keyboard event");
    }

    // if this sub form panel was not flagged by the clerk controlling the container
    // as active before this call, something seriously go wrong with the processing

    FevDataEntrySubFormPanelClerk subFormClerk = getSubFormContainer().getDataEntrySubFormPanelClerk();
    // The panel clerk is made active before focus is forwarded, so later events relay to it.
    setActiveSubClerk(subFormClerk);
    subFormClerk.gainingFocusDueToKeyBoardEvent();
  }

  @Override
  public int doAction(int action,FevEvent fevEvent) {

    // Base class handling comes first; only a RETURN_INVALID_ACTION result from it falls through
    // to the click and input cases here.
    int returnCode = super.doAction(action,fevEvent);
    if (returnCode != RETURN_INVALID_ACTION)
      return returnCode;
    switch(action) {

      case ACTION_CLICK:
        returnCode = actionClick(fevEvent);
        break;

      case ACTION_INPUT:
        returnCode = actionInput(fevEvent);
        break;

      default:
        return RETURN_INVALID_ACTION;
    }
    return(returnCode);
  }

  public int actionClick(FevEvent fevEvent) {
    FevClerk subClerk = getActiveSubClerk();
    FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent(fevEvent);
    mouseEvent.getSourcePanel();
    mouseEvent.getMousePoint();
    // With no active sub clerk the click is accepted without relaying. Otherwise the sub clerk
    // must be one of the two expected kinds, and the click is accepted whatever actionRelay
    // returns.
    if (subClerk == null)
      return ACCEPT;
    if (!(subClerk instanceof FevDataEntrySubFormPanelClerk) &&
        !(subClerk instanceof FevSubFormAddDeletePanelClerk))
      Log.fatal("Expecting FevDataEntrySubFormPanelClerk or FevSubFormAddDeletePanelClerk. Found: %s",subClerk.getClassName());
    actionRelay(fevEvent);
    return ACCEPT;
  }

  @Override
  public int actionInput(FevEvent fevEvent) {
    // The memo is cleared before the checks, so it is gone even when the input is then rejected.
    clerkedPanel.removeMemo();
    FevDataEntryTopForm containingDataForm =
      getDataEntrySubForm().getContainingDataEntryTopFormForm();
    if (containingDataForm == null)
      Log.fatal("null containing data form for dataEntrySubForm. " + getDataEntrySubForm());
    // Both tests must pass: for example, a new form that is locked is rejected by this first test.
    if (containingDataForm.isLocked())
      return(REJECT);
    if (!(containingDataForm.isCopyOfPostedForm() || containingDataForm.isNewForm()))
      return(REJECT);

    // The repaint runs after the relay, so the panel shows whatever the sub clerk changed.
    int returnCode = actionRelay(fevEvent);
    // repaint the whole data entry panel
    clerkedPanel.repaint();
    return returnCode;
  }
}
