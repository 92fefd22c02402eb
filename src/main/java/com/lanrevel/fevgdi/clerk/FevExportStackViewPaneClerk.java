/*
 * Clerk for a FevExportStackViewPane that holds the pane in STATE_DISPLAY and adds no behaviour of
 * its own. Its rule table is empty and its doAction only forwards to FevClerk. Every action the
 * pane receives is therefore handled, or reported as unknown, by the base class.
 */
package com.lanrevel.fevgdi.clerk;

import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.exportstack.FevExportStackViewPane;
import com.lanrevel.text.FevLogString;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

/**
 * Clerk for a FevExportStackViewPane.
 */
public class FevExportStackViewPaneClerk extends FevClerk  
	{
	int eventType;
	/**
	 * No rules, so the machine built in the constructor has no transitions defined here.
	 */
	static FevStateRule[] rules = {

		};

	
	public FevExportStackViewPaneClerk(FevExportStackViewPane panel)  
		{
		super(panel);
		setFevStateMachine(new FevStateMachine(this, rules, this));
		setMachineStateExplicitly(STATE_DISPLAY);
		}
	
	public FevExportStackViewPane getExportStackViewPane()
		{
		if (!(clerkedPanel instanceof FevExportStackViewPane))
			Log.fatal("Clerked panel of FevButtonClerk must be a FevExportStackViewPane. Got: %s", clerkedPanel);
		return (FevExportStackViewPane)clerkedPanel;	
		}

	
	public FevString getName()
		{
		return new FevLogString("FevExportStackViewPane Clerk: " + id);
		}
	
	public FevString getDesc()
		{
		return new FevString("Export stack view pane clerk ");
		}
	
	 
	/**
	 * The switch has only a default case, so the result is either the base result or
	 * UNKNOWN_ACTION.
	 */
	public int doAction(int action, FevEvent event)
		{
		int status = super.doAction(action, event);
		if (status != FevEvent.UNKNOWN_ACTION) 
			return status;
		
		switch(action)
			{
			default:
				return FevEvent.UNKNOWN_ACTION;
			}
		}
	
	}
