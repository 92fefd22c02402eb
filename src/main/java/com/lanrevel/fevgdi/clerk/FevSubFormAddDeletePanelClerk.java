package com.lanrevel.fevgdi.clerk;

import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevButtonPushEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.fevguicomponent.button.FevButton;
import com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.listpanel.FevSubFormAddDeletePanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.text.FevLogString;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

/*
 * An Add Delete Sub Form is a set of buttons for adding and deleting parent sub-form panel.  
 * There are two states:
 *  EXPANDED (26)
 *  COLLAPSED (27)
 */

public class FevSubFormAddDeletePanelClerk extends FevClerk {
	/**
	 * A click (30006) toggles between collapsed (27) and expanded (26), running 1100 both ways. A
	 * button push (30029) runs 7700 and always ends in the collapsed state.
	 */
	static FevStateRule rules[] = { 
		new FevStateRule(	27, 30006,	26,		1100),
		new FevStateRule(	27, 30029,	27,		7700),
		new FevStateRule(	26,	30006,	27,		1100),
		new FevStateRule(	26,	30029,	27,		7700)};


	public FevSubFormAddDeletePanelClerk( FevSubFormAddDeletePanel theSubForm ) {
		super(theSubForm);
		setFevStateMachine(new FevStateMachine( this, rules, this));
		// Starting collapsed means the first click expands the panel.
		setMachineStateExplicitly( STATE_COLLAPSED );
	}

	/**
	 * Methods to cast the clerked panel to correctly typed form sub-form panel 
	 */
	
	public FevSubFormAddDeletePanel getSubFormAddDeletePanel() {
		FevClerkedPanel clerkedPanel = getClerkedPanel();
		if (!(clerkedPanel instanceof FevSubFormAddDeletePanel))
			Log.fatal( "Expected FevSubFormAddDeletePanel. Found: %s",clerkedPanel.getClass() );
		return (FevSubFormAddDeletePanel) clerkedPanel;
	}
	

	/**
	 * *********************************************************************************************
	 * 
	 *                                      MINIMALLY OVERRIDDEN METHODS TO SUPPORT DOACTION
	 * *********************************************************************************************
	 */

	/** 
	 * Returns the name of the clerk. Used when displaying details.
	 * @return  <code>FevLogString</code> with the detailed name of the clerk.
	 */
	public FevString getName() {
		return new FevLogString( "FevSubFormAddDeletePanelClerk" );
	}


	/** 
	 * Returns the description of the clerk. Used when displaying menus.
	 * @return  <code>FevLogString</code> with the description of the clerk.
	 */
	public FevString getDesc() {
		return new FevLogString( "Sub Form Add Delete Panel Clerk" );
	}

	/**
	 * State has changed. Inform the panel.
	 */
	public void clerkStateHasChanged( int previousState ) {
		// State 7 is accepted without telling the panel. Any state other than 7, 26 or 27 is
		// fatal.
		switch (getCurrentMachineState()){
		case STATE_DISPLAY:
			break;
		case STATE_EXPANDED:
			getSubFormAddDeletePanel().enterExpandedState(previousState);
			break;
		case STATE_COLLAPSED:
			getSubFormAddDeletePanel().enterCollapsedState(previousState);
			break;
		default: 	Log.fatal( "Clerk : " + getDesc() + " Changing to Unknown state " + FevClerk.stateDesc(getCurrentMachineState()) );
		}
	}	

	/**
	 * Allows the chain to proceed only in the expanded state.
	 */
	public boolean canProceedWithChain( FevClerkedPanel newClerkedPanel ) {
		// While collapsed, the chain is refused so that nested panels receive no events.
		return getCurrentMachineState() == STATE_EXPANDED;
	}

	
	/**
	 * Executes the add/delete panel clerk actions.
	 */
	
     public int doAction( int action, FevEvent evt ) {
		int newState = super.doAction(action, evt);
		if (newState != UNHANDLED )
			return newState;
		switch ( action ) {
		case 1126: return actionExpandedClick(evt);
		case 1127: return actionCollapsedClick(evt);
		case ACTION_BUTTON_PUSH: 	return actionButtonPush(evt); 
		default: return UNHANDLED;
		}  
	}
	

	protected int actionCollapsedClick( FevEvent evt ) {
		return ACCEPT;
	}

	protected int actionExpandedClick( FevEvent evtWhile ) {
        // Clicks that do not come from a button clerk are consumed here and return 0.
        FevMouseEvent mEvt = FevMouseEvent.getMouseEvent(evtWhile);
 	   // relay the event when its source is a button
		if (mEvt.getClerkOfEventSource() instanceof FevButtonClerk)
			return actionRelay( evtWhile );
		return ACCEPT;
	}
	
	public int actionButtonPush( FevEvent evt ) {
		FevButtonPushEvent bEvent = FevButtonPushEvent.getButtonPushEvent(evt);
		FevSubFormAddDeletePanel pan = getSubFormAddDeletePanel();
		FevButton button = bEvent.getSourceButton();
		// The panel's handler turns the button ID into the returned state.
		return pan.handleButtonPress(button.getButtonID());
	}

}
