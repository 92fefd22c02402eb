/*
 * Abstract base for animation events. Each one carries an animator ID and a supervising clerk
 * beside the handle and command given to FevEvent, and each subclass adds a payload for its
 * command.
 */
package com.lanrevel.fevgdi.event.fevevent.animation;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.util.Log;

public abstract class FevAnimationEvent extends FevEvent
{
	private int animatorID;
	private FevClerk supervisorClerk;
	
	public FevAnimationEvent(int eventHandle, int animatorID, int eventCommand, FevClerk supervisorClerk)
	{
		super(eventHandle, eventCommand);
		this.animatorID = animatorID;
		this.supervisorClerk = supervisorClerk;
	}
	
	public int getAnimatorID()
	{
		return animatorID;
	}
	
	public FevClerk getSupervisorClerk()
	{
		return supervisorClerk;
	}
	
	public static FevAnimationEvent getAnimationEvent(FevEvent event)
    {
        // Only the handle is checked, so any animation subclass passes here and the caller has to
        // look at the command itself.
        if(event.getEventHandle() != EVENT_HANDLE_ANIMATION)
        	Log.fatal("Unexpected event type. Expecting Animation Event. Found: %s", FevEvent.eventHandleDescription(event.getEventHandle()));
        
        return (FevAnimationEvent)event;
    }
}
