/*
 * Animation event for the resize command that carries a FevDimension size for one animator.
 * getResizeAnimationEvent narrows a FevEvent to it after checking the animation handle and the
 * resize command.
 */
package com.lanrevel.fevgdi.event.fevevent.animation;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.util.Log;

public class FevResizeAnimationEvent extends FevAnimationEvent
{
	/**
	 * Stored as given, so a null size is accepted here and passes on to whoever calls getSize.
	 */
	private FevDimension size;
	
	public FevResizeAnimationEvent(int animatorID, FevDimension size, FevClerk supervisorClerk)
	{
		super(EVENT_HANDLE_ANIMATION, animatorID, COMMAND_ANIMATION_RESIZE, supervisorClerk);
		this.size = size;
	}
	
	public FevDimension getSize()
	{
		return size;
	}
	
	public static FevResizeAnimationEvent getResizeAnimationEvent(FevEvent event)
    {
        // Both handle and resize command must match before the cast; a mismatch of either is
        // reported through Log.fatal.
        if((event.getEventHandle() != EVENT_HANDLE_ANIMATION) || (event.getEventCommand() != COMMAND_ANIMATION_RESIZE))
        	Log.fatal("Unexpected event type. Expecting Resize Animation Event. Found: %s %s", FevEvent.eventHandleDescription(event.getEventHandle()), FevEvent.eventCommandDescription(event.getEventCommand()));
        
        return (FevResizeAnimationEvent)event;
    }
}
