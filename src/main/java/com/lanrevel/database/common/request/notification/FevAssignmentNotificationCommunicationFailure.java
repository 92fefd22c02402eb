/*
 * Notification with handle 3005 that carries no data. Its stream form is only an inner 12010 and
 * 12011 marker pair inside the base framing.
 */
package com.lanrevel.database.common.request.notification;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;

public class FevAssignmentNotificationCommunicationFailure extends FevAssignmentNotification implements FevStreamable {

	public FevAssignmentNotificationCommunicationFailure() {
		super(FevAssignmentNotification.ASSIGNMENT_NOTIFICATION_HANDLE_COMMUNICATIONS_FAILURE);
	}
	
	public void writeSpecializedData(FevOutputStream out)
			throws FevStreamException {
		
		out.writeMarker((short)12010);
		
		out.writeMarker((short)12011);
		
	}

	public void readSpecializedData(FevInputStream in)
			throws FevStreamException {
		
		// The empty pair must still be read. Otherwise the base class's closing read of 12011
		// would meet this inner 12010 instead.
		in.readMarker((short)12010);
		
	
		in.readMarker((short)12011);
	}

}
