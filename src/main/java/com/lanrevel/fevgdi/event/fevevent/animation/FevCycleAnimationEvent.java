/*
 * Animation event for the cycle command that carries an integer cycle value for one animator.
 * getCycleAnimationEvent checks handle and command before narrowing a FevEvent to it.
 */
package com.lanrevel.fevgdi.event.fevevent.animation;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.util.Log;

public class FevCycleAnimationEvent extends FevAnimationEvent
{
	/**
	 * Integer payload fixed at construction; this class puts no range check on it.
	 */
	private int cycleValue;
	
	public FevCycleAnimationEvent(int animatorID, int cycleValue, FevClerk supervisorClerk)
	{
		super(EVENT_HANDLE_ANIMATION, animatorID, COMMAND_ANIMATION_CYCLE, supervisorClerk);
		this.cycleValue = cycleValue;
	}
	
	public int getCycleValue()
	{
		return cycleValue;
	}
	
	public static FevCycleAnimationEvent getCycleAnimationEvent(FevEvent event)
    {
        // Requires the animation handle and the cycle command together, reporting a mismatch of
        // either through Log.fatal.
        if((event.getEventHandle() != EVENT_HANDLE_ANIMATION) || (event.getEventCommand() != COMMAND_ANIMATION_CYCLE))
        	Log.fatal("Unexpected event type. Expecting Parameter Animation Event. Found: %s %s", FevEvent.eventHandleDescription(event.getEventHandle()), FevEvent.eventCommandDescription(event.getEventCommand()));
        
        return (FevCycleAnimationEvent)event;
    }
}
