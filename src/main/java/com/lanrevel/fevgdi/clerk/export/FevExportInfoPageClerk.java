/*
 * Keeps the export info page fixed in the display state. Its rule table is empty and the
 * constructor sets display directly, so any change to another state logs a fatal error. doAction
 * adds nothing to the base class, so only the actions that FevClerk.doAction handles take effect.
 */
package com.lanrevel.fevgdi.clerk.export;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.exportstack.FevExportInfoPage;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevExportInfoPageClerk extends FevClerk 

{

	/**
	 * Empty table, so the state machine is given no transitions.
	 */
	static FevStateRule[] rules = {	};

	public FevExportInfoPageClerk(FevExportInfoPage s) 
	{
		super(s); 

		setFevStateMachine(new FevStateMachine(this, rules, this));
		setMachineStateExplicitly(STATE_DISPLAY);
	}

	public FevExportInfoPage getExportInfoPage()
	{
		// Logs a fatal error if the clerked panel is any other type, before the cast is attempted.
		if (!(clerkedPanel instanceof FevExportInfoPage))
            Log.fatal("Expecting FevExportInfoPage. Found %s", clerkedPanel.getClass());
		return (FevExportInfoPage)clerkedPanel;
	}

	public FevString getName()
	{
		return new FevString("ExportInfoPageClerk");
	}
	
	public FevString getDesc()
	{
		return new FevString("Export Info Page Clerk ");
	}
	
	public void clerkStateHasChanged(int oldState)
	{
		
		switch (getCurrentMachineState())
		{	case STATE_DISPLAY: break;
			default:	Log.fatal("Clerk : " + getDesc() +" Changing to invalid state for this clerk " + FevClerk.stateDesc(getCurrentMachineState()));
		};

	}
	
	public int doAction(int act, FevEvent e)
	{
		int retCode = super.doAction(act, e);
		if (retCode != UNHANDLED) return retCode;

		switch(act)
		{	
			default: 							return UNHANDLED;
		}
	}
}
