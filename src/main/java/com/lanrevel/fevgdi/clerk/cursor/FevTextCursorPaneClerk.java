package com.lanrevel.fevgdi.clerk.cursor;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.fevguicomponent.FevTextCursorPane;
import com.lanrevel.fevgdi.panel.FevSourceInfo;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevTextCursorPaneClerk extends FevClerk {

	public FevTextCursorPaneClerk(FevTextCursorPane textCursorPane){
		super(textCursorPane);
		// Install this clerk's rules before forcing the state, so the machine that receives state
		// 7 is the one using the rules below.
		setFevStateMachine(new FevStateMachine(this, rules, this));
		// State 7 is the only state clerkStateHasChanged accepts; any other state is fatal.
		setMachineStateExplicitly(STATE_DISPLAY);
	}

	@Override
	public FevString getDesc(){
		return new FevString("Text Cursor Panel Clerk");
	}

	@Override
	public FevString getName(){
		return new FevString("TextCursorPanelClerk");
	}


	// Disable saving of state for this clerk.
	@Override
	public boolean isStateStored() {
		return false;
	}

	// Cursor pane should follow the button down and drag it always.
	@Override
	public boolean grabLeftButtonDrag() {
		return true;
	}



	static FevStateRule rules[] = {
		// Cursor blink event in display state.
		new FevStateRule(7, 30054, 7, 10700),
	};

	// convenience method to elminate need to cast.
	public FevTextCursorPane getTextCursorPane() {
		// If Log.fatal returns, the cast below throws ClassCastException for any other panel type.
		if(!(clerkedPanel instanceof FevTextCursorPane))
			Log.fatal("Expecting FevTextCursorPane. Found %s", clerkedPanel.getClass());

		return (FevTextCursorPane) clerkedPanel;
	}

	@Override
	public void clerkStateHasChanged(int previousState) {
		// Only panels on the page chain are raised; the repaint at the end runs in every case.
		if(onPageChain()){					// keep me at the front

			getTextCursorPane().moveToFrontOfCurrentLayer();		// so I don't get hidden.
			getTextCursorPane().repaint();
		}

		switch(getCurrentMachineState()){
		case STATE_DISPLAY:
			break;
		default:
			Log.fatal("Clerk : " + getDesc() + " Changing to Unknown state "  + FevClerk.stateDesc(getCurrentMachineState()));
		}

		getTextCursorPane().repaint();
	}

	// check if it is ok to do a left button drag operation
	@Override
	public boolean specializedAllowsLeftButtonDrag(FevSourceInfo sourceInfo) {
		return true;
	}



	// Exchange events with the sub-clerks.
	@Override
	public int doAction(int action, FevEvent fevEvent)
	{
		// The base clerk gets the first chance at the action; -2 means it was not handled.
		int result = super.doAction(action, fevEvent);			// check if any core clerk actions can handle this event.

		if(result != UNHANDLED)					// If handled, this action is complete.
			return(result);

		switch(action){

		case ACTION_CURSOR_BLINK:
			return actionCursorBlink(fevEvent);

		default:
			return(UNHANDLED);					// The event has not been handled either here or by subclerks.
		}
	}


	private int actionCursorBlink(FevEvent fevEvent) {
		// Each call flips the cursor, so two blink events restore its original look.
		getTextCursorPane().toggleCursorBlink();
		return ACCEPT;
	}


}
