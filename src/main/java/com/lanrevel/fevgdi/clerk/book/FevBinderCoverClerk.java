/*
 * Attaches a state machine to a binder cover panel and keeps it in STATE_DISPLAY, the only state
 * clerkStateHasChanged accepts. Both rules in its table leave the state unchanged. doAction adds
 * no actions of its own: every action goes to the base clerk, and anything the base clerk does not
 * handle is returned as UNHANDLED.
 */
package com.lanrevel.fevgdi.clerk.book;

import com.lanrevel.fevgdi.book.FevBinderCover;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevBinderCoverClerk extends FevClerk {

	public FevBinderCoverClerk(FevBinderCover pBinderCover) {
		super(pBinderCover);
		setFevStateMachine(new FevStateMachine(this, rules, this));
		// The cover starts in STATE_DISPLAY as soon as the machine is installed.
		setMachineStateExplicitly(STATE_DISPLAY);
	}

	public FevBinderCover getBinderCover() {
		// Checks the clerked panel's type and logs a fatal message on a mismatch before casting
		// it.
		if (!(clerkedPanel instanceof FevBinderCover)) {
			Log.fatal("Expecting FevBinderCover. Found %s", clerkedPanel.getClass());
		}
		return (FevBinderCover) clerkedPanel;
	}

	@Override
	public boolean isStateStored() {
		return true;
	}
	
	// Each rule: current state, event, next state, action.
	static FevStateRule[] rules = {

			new FevStateRule(7, 30025, 7,
					7500),
					
			new FevStateRule(7, 30026, 7,
					7600),
					
	};

	@Override
	public FevString getName() {
		return new FevString("BinderCoverClerk");
	}

	@Override
	public FevString getDesc() {
		return new FevString("Binder Cover Clerk");
	}

	@Override
	public void clerkStateHasChanged(int priorState) {
		int currentState = getCurrentMachineState();
		switch (currentState) {

		// STATE_DISPLAY needs no extra work; any other state is logged as fatal.
		case STATE_DISPLAY:
			break;

		default:
			Log.fatal("Clerk : " + getDesc() + " Changing to Unknown state "
					+ stateDesc(getCurrentMachineState()));

		}
	}

	@Override
	public int doAction(int action, FevEvent fevEvent) {
		// -2 means the action was not handled
		int rc = super.doAction(action, fevEvent);
		if (rc != UNHANDLED) {
			return rc;
		}
		
		// The switch has only a default, so the rule actions take effect only if the base clerk
		// handles them.
		switch (action) {

		default:
			return UNHANDLED;
		}

	}	
	
}
