/*
 * Animation event for the zoom command that carries a double scale factor for one animator.
 * getZoomAnimationEvent narrows a FevEvent to it after checking the animation handle and the zoom
 * command.
 */
package com.lanrevel.fevgdi.event.fevevent.animation;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.util.Log;

public class FevZoomAnimationEvent extends FevAnimationEvent
{
	/**
	 * Passed through unchanged; no bounds or sign check is applied here.
	 */
	private double scaleFactor;
	
	public FevZoomAnimationEvent(int animatorID, double scaleFactor, FevClerk supervisorClerk)
	{
		super(EVENT_HANDLE_ANIMATION, animatorID, COMMAND_ANIMATION_ZOOM, supervisorClerk);
		this.scaleFactor = scaleFactor;
	}
	
	public double getScaleFactor()
	{
		return scaleFactor;
	}
	
	public static FevZoomAnimationEvent getZoomAnimationEvent(FevEvent event)
    {
        // Both handle and zoom command must match before the cast; a mismatch of either is
        // reported through Log.fatal.
        if((event.getEventHandle() != EVENT_HANDLE_ANIMATION) || (event.getEventCommand() != COMMAND_ANIMATION_ZOOM))
        	Log.fatal("Unexpected event type. Expecting Zoom Animation Event. Found: %s %s", FevEvent.eventHandleDescription(event.getEventHandle()), FevEvent.eventCommandDescription(event.getEventCommand()));
        
        return (FevZoomAnimationEvent)event;
    }
}
