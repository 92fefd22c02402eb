/*
 * Notification with handle 3004 carrying one admin message text. The text is written as a
 * FevString between its own 12010 and 12011 markers, so on the wire this pair sits nested inside
 * the base class's pair.
 */
package com.lanrevel.database.common.request.notification;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.text.FevString;

public class FevAssignmentNotificationAdminMessage extends FevAssignmentNotification implements FevStreamable {

	private FevString adminMessageText;
	
	public FevAssignmentNotificationAdminMessage() {
		super(FevAssignmentNotification.ASSIGNMENT_NOTIFICATION_HANDLE_ADMIN_MESSAGE);
	}
	
	public FevAssignmentNotificationAdminMessage(FevString adminMsgText) {
		this();
		this.adminMessageText = adminMsgText;
	}

	public FevString getAdminMessageText() {
		return adminMessageText;
	}

	protected void writeSpecializedData(FevOutputStream out)
			throws FevStreamException {
		
		out.writeMarker((short)12010);
		
		// The no-argument constructor leaves the text null until read fills it, so an instance
		// made that way cannot be written.
		this.adminMessageText.write(out);
		
		out.writeMarker((short)12011);
	}

	protected void readSpecializedData(FevInputStream in)
			throws FevStreamException {

		in.readMarker((short)12010);
		
		// A new FevString is built from the stream and replaces any text given at construction.
		this.adminMessageText = new FevString(in);
		
		in.readMarker((short)12011);

	}
}
