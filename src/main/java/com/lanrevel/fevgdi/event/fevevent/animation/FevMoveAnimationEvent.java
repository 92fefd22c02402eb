/*
 * Animation event for the move command that carries a FevPoint position for one animator.
 * getMoveAnimationEvent narrows a FevEvent to it after checking the animation handle and the move
 * command.
 */
package com.lanrevel.fevgdi.event.fevevent.animation;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.util.Log;

public class FevMoveAnimationEvent extends FevAnimationEvent
{
	/**
	 * Stored as given, so a null position is accepted here and passes on to whoever calls
	 * getPosition.
	 */
	private FevPoint position;
	
	public FevMoveAnimationEvent(int animatorID, FevPoint position, FevClerk supervisorClerk)
	{
		super(EVENT_HANDLE_ANIMATION, animatorID, COMMAND_ANIMATION_MOVE, supervisorClerk);
		this.position = position;
	}
	
	public FevPoint getPosition()
	{
		return position;
	}
	
	public static FevMoveAnimationEvent getMoveAnimationEvent(FevEvent event)
    {
        // Both handle and move command must match before the cast; a mismatch of either is
        // reported through Log.fatal.
        if((event.getEventHandle() != EVENT_HANDLE_ANIMATION) || (event.getEventCommand() != COMMAND_ANIMATION_MOVE))
        	Log.fatal("Unexpected event type. Expecting Move Animation Event. Found: %s %s", FevEvent.eventHandleDescription(event.getEventHandle()), FevEvent.eventCommandDescription(event.getEventCommand()));
        
        return (FevMoveAnimationEvent)event;
    }
}
