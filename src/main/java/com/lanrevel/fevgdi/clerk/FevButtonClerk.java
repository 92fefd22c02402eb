/*
 * Clerk that turns clicks and double clicks on a FevButton into the button's sendEvent call. The
 * constructor wires a state machine over the rule table below and puts the clerk in STATE_DISPLAY.
 * The rules map incoming events to action codes. doAction lets FevClerk handle an action first and
 * dispatches here only when the base reports it unknown.
 */
package com.lanrevel.fevgdi.clerk;

import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.fevguicomponent.button.FevButton;
import com.lanrevel.text.FevLogString;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

/**
 * Clerk for a FevButton.
 */
public class FevButtonClerk extends FevClerk  
	{
	int eventType;
	// state, event, next state, action
	static FevStateRule[] rules = {

		new FevStateRule(7, 30007, 7, 6400),
		new FevStateRule(7, 30006, 7, 1100),
		

		};

	
	public FevButtonClerk(FevButton panel)  
		{
		super(panel);
		setFevStateMachine(new FevStateMachine(this, rules, this));
		setMachineStateExplicitly(STATE_DISPLAY);
		}
	
	public FevButton getFevButton()
		{
		if (!(clerkedPanel instanceof FevButton))
			Log.fatal("Clerked panel of FevButtonClerk must be a FevButton. Got: %s", clerkedPanel);
		return (FevButton)clerkedPanel;	
		}

	
	public FevString getName()
		{
		return new FevLogString("FevTextButton Clerk: " + id);
		}
	
	public FevString getDesc()
		{
		return new FevString("Button Clerk ");
		}
	
	 
	/**
	 * Whenever the base result is not UNKNOWN_ACTION it is returned as is, so a case here for an
	 * action the base already handles is never reached.
	 */
	public int doAction(int action, FevEvent event)
		{
		int status = super.doAction(action, event);
		if (status != FevEvent.UNKNOWN_ACTION) 
			return status;
		
		switch(action)
			{
			case ACTION_DOUBLE_CLICK:
				return actionDoubleClick(event);
			case ACTION_CLICK:
				return actionClick(event);
			default:
				return FevEvent.UNKNOWN_ACTION;
			}
		}
	
	/**
	 * Double click and single click do the same thing, firing the button once per call.
	 */
	protected int actionDoubleClick(FevEvent event)
		{
		getFevButton().sendEvent();
		return FevEvent.NO_ERROR;
		}
	
	protected int actionClick(FevEvent event)
		{
		getFevButton().sendEvent();
		return FevEvent.NO_ERROR;
		}
	
	}
