/*
 * Drives a block controller panel through a state machine: the constructor installs the static
 * rule table and starts in STATE_ACTIVE. Events that match a rule become action codes that reach
 * doAction. doAction first offers each action to the base clerk, then dispatches expand, collapse,
 * next, previous and input here. Entering STATE_EXPANDED makes the controller expand. Expand and
 * collapse also set the state of the parent master form panel's clerk, so this clerk steers the
 * enclosing form as well as itself.
 */
package com.lanrevel.fevgdi.clerk.blocks;

import com.lanrevel.fevgdi.blocks.FevBlockController;
import com.lanrevel.fevgdi.blocks.FevBlockControllerMemberPanel;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevBlockControllerClerk extends FevClerk {

	public FevBlockControllerClerk(FevBlockController pBlockController) {
		super(pBlockController);
		setFevStateMachine(new FevStateMachine(this, rules, this));
		// Starts in STATE_ACTIVE, where canProceedWithChain returns false and clerkStateHasChanged
		// does nothing.
		setMachineStateExplicitly(STATE_ACTIVE);
	}

	public FevBlockController getBlockController() {
		// Checks the clerked panel's type and logs a fatal message on a mismatch before casting
		// it.
		if (!(clerkedPanel instanceof FevBlockController)) {
			Log.fatal("Expecting FevBlockController found %s", clerkedPanel.getClass());
		}
		return (FevBlockController) clerkedPanel;
	}

	// Each rule: current state, event, next state, action.
	static FevStateRule[] rules = {

			new FevStateRule(3, 30006, 26, 4900),

			new FevStateRule(26, 30006, 3, 5300),

			new FevStateRule(26, 60000, 26, 5000),

			new FevStateRule(26, 40002, 26, 900),
			new FevStateRule(26, 40003, 26, 1000) };

	@Override
	public FevString getName() {
		return new FevString("BlockControllerClerk");
	}

	@Override
	public FevString getDesc() {
		// Builds the description from the parent master form's type, so it depends on the block
		// controller having a parent master form.
		return new FevString("Block Controller Clerk. Type: ").concat(getBlockController().getParentMasterForm()
				.getFormType());
	}

	@Override
	public void clerkStateHasChanged(int priorState) {
		int currentState = getCurrentMachineState();
		// Only STATE_ACTIVE and STATE_EXPANDED are valid here; STATE_ACTIVE needs no work, while
		// entering STATE_EXPANDED tells the controller to expand.
		switch (currentState) {

		case STATE_ACTIVE:
			break;

		case STATE_EXPANDED:
			getBlockController().expand();
			break;

		default:
			Log.fatal("Clerk : " + getDesc() + " Changing to Unknown state "
					+ stateDesc(getCurrentMachineState()));

		}
	}

	@Override
	public boolean canProceedWithChain(FevClerkedPanel pPanel) {

		// In STATE_ACTIVE the chain stops at this clerk; in STATE_EXPANDED it returns true for any
		// panel passed in.
		switch (getCurrentMachineState()) {

		case STATE_ACTIVE:
			return false;

		case STATE_EXPANDED:
			if (!pPanel.isContainedIn(clerkedPanel)) {
				return true;
			}
			return true;

		default:
			Log.fatal("Clerk : " + getDesc() + "Unknown state: " + stateDesc(getCurrentMachineState()));

		}

		return false;
	}

	@Override
	public int doAction(int action, FevEvent fevEvent) {

		// -2 means the action was not handled
		int rc = super.doAction(action, fevEvent);
		// Any result other than UNHANDLED from the base clerk is returned as is, so base handling
		// takes precedence over the cases below.
		if (rc != UNHANDLED) {
			return rc;
		}
		switch (action) {
		case ACTION_EXPAND:
			return actionExpand(fevEvent);

		case ACTION_COLLAPSE:
			return actionCollapse(fevEvent);

		case ACTION_NEXT:
			return actionNext(fevEvent);

		case ACTION_PREVIOUS:
			return actionPrevious(fevEvent);

		case ACTION_INPUT:
			return actionInput(fevEvent);
		default:
			return UNHANDLED;
		}

	}

	protected int actionExpand(FevEvent fevEvent) {
		// Expanding does not change this clerk's own state; it forces the parent master form
		// panel's clerk into STATE_EXPANDED_SUB_PANEL.
		getBlockController().getParentMasterFormPanel().getFevClerk()
				.setMachineStateExplicitly(STATE_EXPANDED_SUB_PANEL);
		return ACCEPT;
	}

	protected int actionCollapse(FevEvent fevEvent) {

		// Treats the event as a mouse event and takes the clerked panel it came from.
		FevMouseEvent event = FevMouseEvent.getMouseEvent(fevEvent);
		FevClerkedPanel panel = event.getSourceClerkedPanel();

		if (panel instanceof FevBlockControllerMemberPanel) {
			FevBlockControllerMemberPanel memberPanel = (FevBlockControllerMemberPanel) panel;
			// A click on a member panel is handed to the controller; a result of 0 invalidates
			// every off-screen buffer of the parent master form set and returns STATE_EXPANDED,
			// and any other result is passed back unchanged.
			int result = getBlockController().handleClickOnMemberPanel(memberPanel);
			switch (result) {
			case 0:
				getBlockController().getParentMasterFormPanel().getParentMasterFormSet()
						.invalidateAllOffScreenBuffers();
				return STATE_EXPANDED;
			default:
				return result;

			}

		}
		// A click from any other kind of panel puts the parent master form panel's clerk into
		// STATE_EDIT.
		getBlockController().getParentMasterFormPanel().getFevClerk().setMachineStateExplicitly(STATE_EDIT);
		return ACCEPT;
	}

	@Override
	protected int actionInput(FevEvent fevEvent) {

		FevInputEvent.getInputEvent(fevEvent);

		return ACCEPT;
	}

	protected int actionNext(FevEvent pFevEvent) {
		// Passes back the controller's own result code for moving focus to the next member.
		return getBlockController().setMemberFocusOnNextMember();
	}

	protected int actionPrevious(FevEvent pFevEvent) {
		// Passes back the controller's own result code for moving focus to the previous member.
		return getBlockController().setMemberFocusOnPreviousMember();

	}

}
