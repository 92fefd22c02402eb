/*
 * Event carrying a clerical assignment to transfer. It is tagged with the transfer-assignment
 * handle and notification command, and getTransferAssignmentEvent narrows a generic FevEvent to
 * this type after checking its handle.
 */
package com.lanrevel.fevgdi.event.fevevent;

import com.lanrevel.database.local.assignment.FevClericalAssignment;
import com.lanrevel.util.Log;

public class FevTransferAssignmentEvent extends FevEvent
{
	private final FevClericalAssignment assignment;
	
	public FevTransferAssignmentEvent(FevClericalAssignment assignment)
	{
		super(EVENT_HANDLE_TRANSFER_ASSIGNMENT, NOTIFICATION_ASSIGNMENT_TRANSFER);
		this.assignment = assignment;
	}
	
	public FevClericalAssignment getAssignment()
	{
		return assignment;
	}
	
	public static FevTransferAssignmentEvent getTransferAssignmentEvent(FevEvent event)
    {
        // A handle mismatch is reported through Log.fatal before the cast is attempted.
        if(event.getEventHandle() != EVENT_HANDLE_TRANSFER_ASSIGNMENT)
        	Log.fatal("Unexpected event type. Expecting Panel Changing Event. Found: %s", FevEvent.eventHandleDescription(event.getEventHandle()));
        
        return (FevTransferAssignmentEvent)event;
    }

}
