package com.lanrevel.fevgdi.clerk.calendar;

import com.lanrevel.fevgdi.calendar.FevTextCalendarBookPage;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

/**
 * Class to manage a drawable presenting a text view of a calendar book page
 */
public class FevTextCalendarBookPageClerk extends FevClerk
{

 	/**
 	 * State 7 is the only state. Every rule starts and ends in it.
 	 */
 	static FevStateRule rules[] = {
		new FevStateRule(7, 30007, 7, 6400),
		new FevStateRule(7, 30025, 7, 7500),
		new FevStateRule(7, 30026, 7, 7600),
 	};


	/**
	 * Initialize the object
	 * @param textCalendarBookPage Calendar's page being clerked
	 */
	public FevTextCalendarBookPageClerk(FevTextCalendarBookPage textCalendarBookPage)
	{
		super(textCalendarBookPage);
		setFevStateMachine(new FevStateMachine(this, rules, this));
		// No rule moves into state 7, so the machine is placed there directly.
		setMachineStateExplicitly(STATE_DISPLAY);
	}
	
	/**
	 * Return the text page 
	 * @return The calendar text page being clerked
	 */
	private FevTextCalendarBookPage getTextPage()
	{
		if ((clerkedPanel instanceof FevTextCalendarBookPage) == false)
		{
			Log.fatal("Expecting FevTextCalendarBookPage found %s", clerkedPanel.getClass() );
		}
		return (FevTextCalendarBookPage)clerkedPanel;
	}
	
	/**
	 * Return a FevString that identifies the clerk.
	 * @return A FevString that identifies the clerk. Control characters are not use in this
	 * string.
	 */
	@Override
	public FevString getName()
	{
		return new FevString("FiscalYearGridClerk: ");
	}

	/**
	 * Return a FevString describing the class for logs and such. 
	 * @return A FevString describing the class. Control characters may be used to make 
	 * the information pretty 
	 */
	@Override
	public FevString getDesc()
	{
		return new FevString("Fiscal Year Grid Clerk ");
	}
	
	/**
	 * FevClerks can perform an operation on a clerk machine 
	 * change of state. This method is called immediately after the
	 * state change.
	 * @param oldState State associated with the machine before it
	 * was changed.
	 */
	@Override
	public void clerkStateHasChanged(int oldState)
	{
		// Any state other than 7 is logged as fatal.
		if (getCurrentMachineState() != STATE_DISPLAY)
		{
			Log.fatal("Clerk : " + getDesc() + " Changing to invalid state for this clerk: " + FevClerk.stateDesc(getCurrentMachineState()));
		}			
	}

	/**
	 * doAction method for FevTextCalendarBook clerk.
	 * @param action Action to be taken
	 * @param fevEvent Event being processed
	 * @return Response from drilling down the passed event
	 */
	@Override
	public int doAction(int action, FevEvent fevEvent)
	{
		// The superclass handles the action first. Only -2 reaches the switch below.
		int returnCode = super.doAction(action, fevEvent);
		if (returnCode != UNHANDLED)
		{
			return returnCode;
		}
		
		switch (action)
		{
			case ACTION_CLOSE:
			{
				returnCode = actionClose(fevEvent);
				break;
			} 
			case ACTION_DOUBLE_CLICK:
			{
				returnCode = actionDoubleClick(fevEvent);
				break;
			} 
			// Unhandled actions keep -2, which tells callers the action was not handled here.
			default:
				break;
		}
		return returnCode;
	}

	/**
	 * On double-click, relay the event.
	 * @param fevEvent Event to be handled
	 * @return Result of relaying the event
	 */
	protected int actionDoubleClick(FevEvent fevEvent)
	{
		// The page does not handle a double-click itself. The event is relayed instead.
		return actionRelay(fevEvent);
	}
}
