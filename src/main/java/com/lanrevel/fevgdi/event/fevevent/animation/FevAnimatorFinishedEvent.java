/*
 * Animation event with no payload that marks an animator as finished. It always uses the animation
 * handle with the finished command, and getAnimationFinishedEvent narrows a FevEvent to it.
 */
package com.lanrevel.fevgdi.event.fevevent.animation;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.util.Log;

public class FevAnimatorFinishedEvent extends FevAnimationEvent
{
	public FevAnimatorFinishedEvent(int animatorID, FevClerk supervisorClerk)
	{
		super(EVENT_HANDLE_ANIMATION, animatorID, COMMAND_ANIMATION_FINISHED, supervisorClerk);
	}
	
	public static FevAnimatorFinishedEvent getAnimationFinishedEvent(FevEvent event)
    {
        // Both handle and command must match; a mismatch of either is reported through Log.fatal
        // with both descriptions.
        if((event.getEventHandle() != EVENT_HANDLE_ANIMATION) || (event.getEventCommand() != COMMAND_ANIMATION_FINISHED))
        	Log.fatal("Unexpected event type. Expecting Animation Finished Event. Found: %s %s", FevEvent.eventHandleDescription(event.getEventHandle()), FevEvent.eventCommandDescription(event.getEventCommand()));
        
        return (FevAnimatorFinishedEvent)event;
    }
}
