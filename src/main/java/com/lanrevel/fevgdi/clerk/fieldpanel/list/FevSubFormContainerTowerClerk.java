package com.lanrevel.fevgdi.clerk.fieldpanel.list;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.FevSubFormAddDeletePanelClerk;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.listpanel.FevSubFormContainerTower;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

/**
 * Clerk of a sub form container tower. It keeps its state in step with activation and passes
 * keyboard focus and clicks to the container clerk of the selected item.
 */
public class FevSubFormContainerTowerClerk extends FevClerk {
  /**
   * Unlike the container rules, clicks are handled in display state too. A click in no-focus moves
   * the machine to data entry.
   */
  static FevStateRule[] rules = {
      new FevStateRule(STATE_DISPLAY,FEV_EVENT_MOUSE,STATE_DISPLAY,ACTION_CLICK),
      new FevStateRule(STATE_DATA_ENTRY,FEV_EVENT_MOUSE,STATE_DATA_ENTRY,ACTION_CLICK),
      new FevStateRule(STATE_DATA_ENTRY_NO_FOCUS,FEV_EVENT_MOUSE,STATE_DATA_ENTRY,ACTION_CLICK),
  };


  public FevSubFormContainerTowerClerk(FevSubFormContainerTower subFormContainerTower) {
    super(subFormContainerTower);
    if (getSubFormContainerTower() == null)
      Log.fatal("null sub form container for FevSubFormContainerClerk");
    setFevStateMachine(new FevStateMachine(this,rules,this));
    setMachineStateExplicitly(STATE_DISPLAY);
  }

  @Override
  public FevString getName() {
    return new FevString("FevSubFormContainerTowerClerk:");
  }

  @Override
  public FevString getDesc() {
    return new FevString("Sub form container tower clerk");
  }

  public FevSubFormContainerTower getSubFormContainerTower() {
    if (!(clerkedPanel instanceof FevSubFormContainerTower))
      Log.fatal("Expecting FevSubFormContainerTower. Found %s.",clerkedPanel.getClassName());
    return (FevSubFormContainerTower)clerkedPanel;
  }

  @Override
  protected void beingActivated() {
    // if we have gone from display only to data entry state, the state stays the same
    // the state only changes in the reverse direction: data entry to no focus
    // this state change makes sure that the state is in sync.
    if (getCurrentMachineState() == STATE_DATA_ENTRY_NO_FOCUS)
      setMachineStateExplicitly(STATE_DATA_ENTRY);
  }

  /**
   * Deactivation only moves data entry to no-focus. A tower in display is left in display.
   */
  @Override
  protected void beingDeactivated() {
    // the state only changes in the reverse direction: data entry to no focus
    // this state change makes sure that the state is in sync.
    if (getCurrentMachineState() == STATE_DATA_ENTRY)
      setMachineStateExplicitly(STATE_DATA_ENTRY_NO_FOCUS);
  }

  public void gainingFocusDueToKeyBoardEvent() {
    // Unlike the container clerk, no-focus is accepted here as well as data entry.
    if (getCurrentMachineState() != STATE_DATA_ENTRY &&
        getCurrentMachineState() != STATE_DATA_ENTRY_NO_FOCUS)
      Log.fatal("Expecting machine to be in STATE_DATA_ENTRY state. Found: %s(%d)",stateDesc(getCurrentMachineState()),getCurrentMachineState());
    if (!(isActiveSubClerk()))
      Log.fatal("Expecting this clerk to be the active sub clerk when it is notified of focus transfer due to keyboard event");

    // on the data entry form tower, the first data entry form panel should be selected
    // based on the most recently active data entry form panel, before being passed along
    // to a subclerk. Otherwie, we simply stop here and use the list panel control to
    // navigate to the sub clerk panels.
    // Note: new form does not have list items

    if (!getSubFormContainerTower().getListPanel().getListField().getTopLevelParentForm().isNewForm() &&
        getSubFormContainerTower().getCurrentlySelectedListItem() == -1)
      // most recently active datas entry form panel does not yet exist or it does not exist yet
      // first select the first data entry panel
      getSubFormContainerTower().setCurrentlySelectedListItem(0);
    int currentlySelectedInd = getSubFormContainerTower().getCurrentlySelectedListItem();
    // Only a new form can still be at -1 here. With an empty item showing, item 0 is selected and
    // focus passes to its container. Otherwise the list must be empty.
    if (currentlySelectedInd == -1) {
      // still -1? then if there is a list item, display the emtpy list item
      if (getSubFormContainerTower().getListField().getListFieldAncillaryData().isStartWithEmptyItemShowing()) {
        // still -1, then select the first one
        getSubFormContainerTower().setCurrentlySelectedListItem(0);
        // The index is read back rather than assumed, so the one used is the one the tower
        // accepted.
        currentlySelectedInd = getSubFormContainerTower().getCurrentlySelectedListItem();
        FevSubFormContainerClerk subFormContainerClerk = getSubFormContainerTower().getClerkOfSubFormContainer(currentlySelectedInd);
        setActiveSubClerk(subFormContainerClerk);
        subFormContainerClerk.gainingFocusDueToKeyBoardEvent();
      } else if (getSubFormContainerTower().getListField().size() > 0) {
        Log.fatal("No selected list item but there are %d items in the list",getSubFormContainerTower().getListField().size());
      }
    } else {
      // There is a selected index but no sub form panels yet, so focus stays on the tower.
      if (getSubFormContainerTower().getDataEntrySubFormPanels().size() == 0) {
        // there are no items in the list tower at the moment
        return;
      }
      FevSubFormContainerClerk subFormContainerClerk = getSubFormContainerTower().getClerkOfSubFormContainer(currentlySelectedInd);
      setActiveSubClerk(subFormContainerClerk);
      subFormContainerClerk.gainingFocusDueToKeyBoardEvent();
    }
  }

  @Override
  public void clerkStateHasChanged(int fromState) {
    switch(getCurrentMachineState()) {

      case STATE_DISPLAY:
        // Display needs no change to the tower panel.
        break;

      case STATE_DATA_ENTRY:
        // Data entry must be reached through STATE_DATA_ENTRY_NO_FOCUS. The rule table has no step
        // from display to data entry.
        if (fromState == STATE_DISPLAY)
          Log.fatal("Cannot move list panel directly from display state to data entry state");
        getSubFormContainerTower().enterDataEntryState(fromState);
        break;

      case STATE_DATA_ENTRY_NO_FOCUS:
        getSubFormContainerTower().enterDataEntryNoFocusState(fromState);
        break;

      default:
        Log.fatal("Clerk : " + getDesc() + " Changing to Unknown state " + FevClerk.stateDesc(getCurrentMachineState()));
        break;
    }
  }

  @Override
  public int doAction(int action,FevEvent fevEvent) {

    int returnCode = super.doAction(action,fevEvent);
    if (returnCode != RETURN_INVALID_ACTION)
      return returnCode;
    switch(action) {

      case ACTION_CLICK:
        returnCode = actionClick(fevEvent);
        break;

      default:
        return RETURN_INVALID_ACTION;
    }
    return(returnCode);
  }

  /**
   * This returns -1 when no sub clerk is active, where the container clerk returns 0.
   */
  protected int actionClick(FevEvent fevEvent) {
    FevClerk subClerk = getActiveSubClerk();
    if (subClerk == null)
      return(REJECT);
    if (!(subClerk instanceof FevSubFormContainerClerk) &&
        !(subClerk instanceof FevSubFormAddDeletePanelClerk))
      Log.fatal("Expecting FevSubFormContainerClerk or FevSubFormAddDeletePanelClerk. Found: %s",subClerk.getClassName());
    return(actionRelay(fevEvent));
  }
}
