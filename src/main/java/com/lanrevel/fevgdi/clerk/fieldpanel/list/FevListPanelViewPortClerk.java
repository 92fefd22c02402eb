/*
 * Runs the view port inside a list panel with its own small rule table, using only the display,
 * data entry and data entry without focus states. Activation and deactivation switch between the
 * two data entry states, and keyboard focus is passed on to the sub form container tower clerk.
 * Clicks are relayed only while the tower clerk is active, input is always relayed, and next,
 * previous and page actions scroll the view port directly.
 */
package com.lanrevel.fevgdi.clerk.fieldpanel.list;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.listpanel.FevListPanelViewPort;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevListPanelViewPortClerk extends FevClerk {

	/**
	 * State rules: (current state, event, next state, action).
	 */
	static FevStateRule[] rules = {
			new FevStateRule(7, 40006,
					7, 900),
			new FevStateRule(7, 40007,
					7, 1000),
			new FevStateRule(12, 40004,
					12, 7300),
			new FevStateRule(12, 40005,
					12, 7400),
			new FevStateRule(12, 40006,
					12, 900),
			new FevStateRule(12, 40007,
					12, 1000),
			new FevStateRule(12, 60000,
					12, 5000),
			new FevStateRule(12, 30006,
					12, 1100),

			new FevStateRule(13, 30006,
					12, 1100)

	};

	/**
	 * The view port is checked straight after super, before the machine is built from the static
	 * rules and the state is forced to STATE_DISPLAY.
	 */
	public FevListPanelViewPortClerk(FevListPanelViewPort listPanelViewPort) {
		super(listPanelViewPort);
        if(getListPanelViewPort() == null) {
        	Log.fatal( "null list panel view port for FevListPanelViewPortClerk");
        }
		setFevStateMachine(new FevStateMachine(this, rules, this));
		setMachineStateExplicitly(STATE_DISPLAY);
	}

	@Override
	public FevString getName() {
		return new FevString("FevListPanelViewPortClerk:");
	}

	@Override
	public FevString getDesc() {
		return new FevString("List Panel View Port clerk (");
	}

	public FevListPanelViewPort getListPanelViewPort() {
		if (!(clerkedPanel instanceof FevListPanelViewPort)) {
			Log.fatal("Expecting FevListPanelViewPort. Found %s.", clerkedPanel.getClassName());
		}
		return (FevListPanelViewPort) clerkedPanel;
	}

	/**
	 * @param previousState
	 */
	@Override
	public void clerkStateHasChanged(int previousState) {
		// Only display and the two data entry states are handled, and the view port's enter method
		// receives the previous state. Entering the no-focus state straight from display also
		// forces the tower clerk into that state.
		switch (getCurrentMachineState()) {
		case STATE_DISPLAY: // display
			getListPanelViewPort().enterDisplayState(previousState);
			return;

		case STATE_DATA_ENTRY: // data entry
			if (previousState == STATE_DISPLAY) {
				Log.fatal("Cannot move list panel directly from display state to data entry state");
			}
			getListPanelViewPort().enterDataEntryState(previousState);
			return;
		case STATE_DATA_ENTRY_NO_FOCUS: // data entry without focus
			getListPanelViewPort().enterDataEntryNoFocusState(previousState);
			if (previousState == STATE_DISPLAY) {
				getListPanelViewPort().getSubFormContainerTowerClerk().setMachineStateExplicitly(
						STATE_DATA_ENTRY_NO_FOCUS);
			}
			return;

		default:
			Log.fatal("Clerk : " + getDesc() + " Changing to Unknown state " + stateDesc(getCurrentMachineState()));
		}
	}

	@Override
	protected void beingActivated() {
		// Activation lifts data entry without focus into full data entry, and other states are
		// left unchanged.
		if (getCurrentMachineState() == STATE_DATA_ENTRY_NO_FOCUS) {
			setMachineStateExplicitly(STATE_DATA_ENTRY);
		}
	}

	@Override
	protected void beingDeactivated() {
		// Deactivation drops full data entry back to its no-focus form, so the two states follow
		// activation.
		if (getCurrentMachineState() == STATE_DATA_ENTRY) {
			setMachineStateExplicitly(STATE_DATA_ENTRY_NO_FOCUS);
		}
	}

	public void gainingFocusDueToKeyBoardEvent() {
		// Keyboard focus is ignored in display. Otherwise this clerk must be in data entry and
		// already be the active sub clerk, and it passes focus on by activating the tower clerk.
		if (getCurrentMachineState() == STATE_DISPLAY) {
			return;
		}
		if (getCurrentMachineState() != STATE_DATA_ENTRY) {
			Log.fatal("Expecting machine to be in STATE_DATA_ENTRY state. Found: %s(%d)", stateDesc(getCurrentMachineState()), getCurrentMachineState());
		}
		if (!isActiveSubClerk()) {
			Log.fatal("Expecting this clerk to be the active sub clerk when it is notified of focus transfer due to keyboard event");
		}

		FevSubFormContainerTowerClerk subFormContainerTowerClerk = getListPanelViewPort().getSubFormContainerTowerClerk();
		// make the tower clerk active and pass the focus on to it
		setActiveSubClerk(subFormContainerTowerClerk);
		subFormContainerTowerClerk.gainingFocusDueToKeyBoardEvent();
	}

	@Override
	public int doAction(int action, FevEvent fevEvent) {
		int result;

		// The superclass handles each action first, and only UNHANDLED results reach the switch.
		result = super.doAction(action, fevEvent);
		if (result != UNHANDLED) {
			return result;
		}

		switch (action) {
		case ACTION_NEXT:
			result = actionNext(fevEvent);
			break;
		case ACTION_PREVIOUS:
			result = actionPrevious(fevEvent);
			break;
		case ACTION_CLICK:
			result = actionClick(fevEvent);
			break;
		case ACTION_INPUT:
			result = actionInput(fevEvent);
			break;
		case ACTION_NEXT_PAGE:
			result = actionNextPage(fevEvent);
			break;
		case ACTION_PREVIOUS_PAGE:
			result = actionPreviousPage(fevEvent);
			break;
		default:
			result = UNHANDLED;
			break;
		}

		return result;
	}

	/**
	 * @param fevEvent
	 * @return int
	 */
	public int actionClick(FevEvent fevEvent) {
		// handle the clicked list item only if the tower clerk is active
		if (getActiveSubClerk() instanceof FevSubFormContainerTowerClerk) {
			// The relay's result is discarded, so a click is always accepted.
			actionRelay(fevEvent);
		}

		return ACCEPT;
	}

	private int actionNext(FevEvent fevEvent) {
        // Next and previous move the view port by a single item, and the page actions below move
        // it by one page.
        getListPanelViewPort().moveDown(1);
		return ACCEPT;
	}

	private int actionPrevious(FevEvent fevEvent) {
        getListPanelViewPort().moveUp(1);
		return ACCEPT;
	}

	@Override
	public int actionInput(FevEvent fevEvent) {
		// Input is relayed whatever the active child is, and the relay's own result is returned.
		int returnValue = actionRelay(fevEvent);

		return returnValue;
	}

	/**
	 * @param fevEvent
	 * @return int
	 */
    protected int actionNextPage(FevEvent fevEvent) {
        getListPanelViewPort().moveDownOnePage();
        return ACCEPT;
    }

    /**
     * @param fevEvent
     * @return int
     */
    protected int actionPreviousPage(FevEvent fevEvent) {
        getListPanelViewPort().moveUpOnePage();
        return ACCEPT;
    }
}
