/*
 * Minimal clerk for a report info page: it holds the page in the display state, logs any other
 * state as fatal and handles no actions of its own.
 */
package com.lanrevel.fevgdi.clerk;

import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.reportstack.FevReportInfoPage;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevReportInfoPageClerk extends FevClerk
{
	public FevReportInfoPageClerk(FevReportInfoPage infoPage)
	{
		super(infoPage);
		
		// The state machine is built from the one-rule table and set directly to STATE_DISPLAY.
		setFevStateMachine(new FevStateMachine(this,rules,this));
		setMachineStateExplicitly(STATE_DISPLAY);		
	}
	
	public FevReportInfoPage getReportInfoPage()
	{
		// Logs a fatal error through Log.fatal before the cast if the clerked panel is not a
		// FevReportInfoPage.
		if (!(clerkedPanel instanceof FevReportInfoPage))
			Log.fatal("Expecting FevReportInfoPage. Found %s",clerkedPanel.getClass());
		
		return (FevReportInfoPage)clerkedPanel;
	}
	
	
	
		
	@Override
	public FevString getName()
	{
		return new FevString("ReportInfoPageClerk");
	}
	
	@Override
	public FevString getDesc()
	{
		return new FevString("Report Info Page Clerk ");
	}
	
	@Override
	public void clerkStateHasChanged(int previousClerkState)
	{
		// STATE_DISPLAY is the only state accepted; this clerk does no reordering or repainting on
		// a change.
		switch (getCurrentMachineState())
		{
			case STATE_DISPLAY : 
											break;
			default : Log.fatal(
										"Clerk : "+ 
										getDesc()+
										" Changing to invalid state for this clerk "+
										FevClerk.stateDesc(getCurrentMachineState()));	
		}
	}
	
	
	
	
	@Override
	public int doAction(int actionID, FevEvent fevEvent)
	{
		int actionReturnCode = super.doAction(actionID,fevEvent);
		if (actionReturnCode != UNHANDLED)
			return actionReturnCode;
		
		// The switch has only a default branch, so every action the superclass leaves unhandled
		// stays UNHANDLED.
		switch (actionID)
		{
			default                  : return UNHANDLED;
		}
	}
	
	
	
	
	
	/**
	 * Single-rule table shared by every instance and given to the state machine in the
	 * constructor.
	 */
	static FevStateRule[] rules =
	{			
		new FevStateRule(7,30006,7,10100),
	};
}
