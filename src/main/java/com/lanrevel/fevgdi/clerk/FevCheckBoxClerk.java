/*
 * Clerk for a FevCheckBox that mirrors the clerk's machine state onto the checkbox and toggles the
 * check on a data-entry click. The constructor installs a state machine over the two rules below
 * and starts in STATE_DISPLAY. Each later state change arrives in clerkStateHasChanged, which
 * calls the matching enter...State method on the checkbox with the previous state. doAction defers
 * to FevClerk first, then handles click, the action numbered 1112, and input.
 */
package com.lanrevel.fevgdi.clerk;

import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.fevguicomponent.FevCheckBox;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.text.FevLogString;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevCheckBoxClerk extends FevClerk  
	{
	// state, event, next state, action
	static FevStateRule[] rules = {
		new FevStateRule(12, 60000, 12, 5000),
		new FevStateRule(12, 30006, 12, 1100),
	};
		
	public FevCheckBoxClerk(FevCheckBox panel)
		{
		super(panel);
		setFevStateMachine(new FevStateMachine(this, rules, this));
		setMachineStateExplicitly(STATE_DISPLAY);	
		}

	public FevCheckBox getCheckBox()
		{
		FevClerkedPanel panel = getClerkedPanel();
		if (!(panel instanceof FevCheckBox))
			Log.fatal("Expected FevCheckBox. Found: %s", panel.getClass());
		return (FevCheckBox)panel;
		}

	
	public FevString getName()
		{
		return new FevLogString("FevCheckBoxClerk:" + getCheckBox().getText());
		}
	
	public  FevString getDesc()
		{
		return new FevLogString("Check Box Clerk (" + getCheckBox().getText() + ")");
		}
		

	 
	/**
	 * Only the edit, display, data-entry and data-entry-without-focus states are handled; any
	 * other state reaches Log.fatal, so a state added to the rules also needs a case here.
	 */
	public void clerkStateHasChanged(int oldState)
		{		// override
		switch(getCurrentMachineState())
			{
			case STATE_EDIT:
				getCheckBox().enterEditState(oldState);
				break;
			case STATE_DISPLAY:
				getCheckBox().enterDisplayState(oldState);
				break;
			case STATE_DATA_ENTRY:
				getCheckBox().enterDataEntryState(oldState);
				break;
			case STATE_DATA_ENTRY_NO_FOCUS:
				getCheckBox().enterDataEntryNoFocusState(oldState);
				break;
			default:
				Log.fatal("Clerk : " + getDesc() + " Changing to Unknown state " 
						+ FevClerk.stateDesc(getCurrentMachineState()));	
			}		
		}
	
	/**
	 * Answers false in every state.
	 */
	public boolean proceedWithChain()
		{
		return false;
		}
	

	public int doAction(int action, FevEvent event)
		{
		int status = super.doAction(action, event);
		if (status != FevEvent.UNKNOWN_ACTION) 
			return status;
		
		switch(action)
			{
			case ACTION_CLICK:
				return actionClick(event);
				
			case 1112:
				return actionDataEntryClick(event);
				
			case ACTION_INPUT:
				return actionInput(event);
				
			default:
				return FevEvent.UNKNOWN_ACTION;
			}
		}
	
	/**
	 * Reached through action 1112. It flips the check mark on each call, so two such actions in a
	 * row leave it as it was.
	 */
	protected int actionDataEntryClick(FevEvent event)
		{
		getCheckBox().toggleCheck();
		return FevEvent.NO_ERROR;
		}
	
	protected int actionClick(FevEvent event)
		{
		return FevEvent.NO_ERROR;
		}

	
	protected int actionInput(FevEvent event)
		{
		Log.fatal("Input should not happen on FevCheckBox");
		return FevEvent.NO_ERROR;
		}
	
	}
