/*
 * Clerk that hands mouse clicks on a report stack view pane to the pane itself. The constructor
 * installs a one-rule state machine and puts it in the display state. doAction gives the base
 * clerk the first chance at every action and handles only the click action itself, whose result is
 * whatever the pane's handleMouseClick returns.
 */
package com.lanrevel.fevgdi.clerk;

import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.reportstack.FevReportStackViewPane;
import com.lanrevel.text.FevLogString;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevReportStackViewPaneClerk extends FevClerk {
	
	int eventType;
	// Single rule: a click in the display state (7) runs the click action (1100) and stays in the display state.
	static FevStateRule rules[] = { 
		new FevStateRule(7, 30006, 7, 1100),
	};	
	
	
	public FevReportStackViewPaneClerk( FevReportStackViewPane container ) {
		super(container);
		setFevStateMachine(new FevStateMachine( this, rules, this));
		setMachineStateExplicitly( STATE_DISPLAY );
	}
	
	public FevReportStackViewPane getReportStackViewPane() {
		if (!(clerkedPanel instanceof FevReportStackViewPane ))
			Log.fatal("Clerked panel of FevButtonClerk must be a FevReportStackViewPane. Got: %s", clerkedPanel  );
		return (FevReportStackViewPane) clerkedPanel				;
	}

//	OVERRIDDEN 

	public FevString getName() {
		return new FevLogString( "FevReportStackViewPane Clerk: " + id );
	}
	
	public FevString getDesc() {
		return new FevString( "Report stack view pane clerk ");
	}
	
	/**
	 * Executes Panel Clerk level actions.
	 */

	public int doAction( int action, FevEvent evt ) {
		// Any result other than UNHANDLED from the base clerk wins, so a click the base class
		// handles never reaches actionClick.
		int newState = super.doAction(action, evt);
		if (newState != UNHANDLED )
			return newState;
		switch ( action ) {
		case     ACTION_CLICK :  
			return actionClick(  		  evt);
		default:
			return UNHANDLED; 
		}  
	}
	
	
	protected int actionClick( FevEvent evt) {
		FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent(evt);
		// The pane's return value is passed back unchanged as this clerk's result for the action.
		return getReportStackViewPane().handleMouseClick(mouseEvent);
	}
	
	
	
}
