/*
 * Clerk for a single-line text panel that holds a fiscal year name and passes each typed input to
 * a FevFiscalYearNameDataEntryEditor. It starts in STATE_DATA_ENTRY. clerkStateHasChanged turns
 * the panel's data-entry mode on for that state and off for STATE_DISPLAY, and reports any other
 * state through Log.fatal. actionInput hands each input event to the editor, marks the panel valid
 * only when the returned messages hold no error, and rejects input that has errors.
 */
package com.lanrevel.fevgdi.clerk;

import com.lanrevel.fev.editor.unused.FevFiscalYearNameDataEntryEditor;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.fevguicomponent.FevClerkedTextPanel;
import com.lanrevel.text.FevLogString;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevFiscalYearNameClerk extends FevClerk  
	{
	// state, event, next state, action
	static FevStateRule[] rules = {
		new FevStateRule(12, 60000, 12, 5000),
		new FevStateRule(12, 30006, 12, 1100),
	};

	/**
	 * Set once in the constructor; actionInput relies on it for every input event.
	 */
	private FevFiscalYearNameDataEntryEditor fiscalYearNameEditor;
		
	public FevFiscalYearNameClerk(FevClerkedTextPanel panel,  FevFiscalYearNameDataEntryEditor nameEditor)
		{
		super(panel);
		fiscalYearNameEditor = nameEditor;
		setFevStateMachine(new FevStateMachine(this, rules, this));
		setMachineStateExplicitly(STATE_DATA_ENTRY);
		}

	public FevClerkedTextPanel getFevSingleLineTextPane()
		{
		if (!(clerkedPanel instanceof FevClerkedTextPanel))
			Log.fatal("Expecting FevTextPane found: %s", clerkedPanel.getClass());
		return (FevClerkedTextPanel)clerkedPanel;
		}

	
	public FevString getName()
		{
		return new FevLogString("FevFiscalYearNameClerk");
		}
	
	public FevString getDesc()
		{
		return new FevLogString("Fiscal Year Name Clerk");
		}

	/**
	 * Only states 12 and 7 are valid. The panel shows its text cursor in state 12 alone.
	 */
	public void clerkStateHasChanged(int oldState)
		{		// override
		switch(getCurrentMachineState())
			{
			case STATE_DATA_ENTRY:
				getFevSingleLineTextPane().setDataEntryMode(true);
				break;
			case STATE_DISPLAY:
				getFevSingleLineTextPane().setDataEntryMode(false);
				break;
			default:
				Log.fatal("Clerk : " + getDesc() + " Changing to Unknown state " 
						+ FevClerk.stateDesc(getCurrentMachineState()));	
			}
		}
	
	/**
	 * Display and data-entry states need no work here; any other state reaches Log.fatal.
	 */
	public void chainBeingTerminated()
		{
		switch(getCurrentMachineState())
			{
			case STATE_DISPLAY:
				break;
			case STATE_DATA_ENTRY:
				break;
			default:
				Log.fatal("Clerk : " + getDesc() + "Unknown state: " + FevClerk.stateDesc(getCurrentMachineState()));
			}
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
			case ACTION_INPUT:
				return actionInput(event);
			default:
				return FevEvent.UNKNOWN_ACTION;
			}
		}

	
	public boolean proceedWithChain()
		{		// Never proceed
		return false;
		}

	protected int actionClick(FevEvent event)
		{
		return FevEvent.NO_ERROR;
		}
	
	/**
	 * The validity flag is set before the error check, so the panel shows the result of a rejected
	 * input as well as an accepted one.
	 */
	public int actionInput(FevEvent event)
		{
		FevInputEvent inputEvent = FevInputEvent.getInputEvent(event);
		FevEditingMessages messages =  fiscalYearNameEditor.handleInputEvent(inputEvent);
		FevClerkedTextPanel textPane = getFevSingleLineTextPane();
		textPane.setValid(!messages.hasError());
		if (messages.hasError())
			return REJECT;
		return FevEvent.NO_ERROR;
		}
	}
