/*
 * Notification type 3001 carries a shutdown delay in minutes and a message ID for the reason. They
 * are written as an int and then a string between markers 12010 and 12011, and read back in the
 * same order.
 */
package com.lanrevel.database.common.request.notification;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;

public class FevAssignmentNotificationShutDownByCentral extends
		FevAssignmentNotification implements FevStreamable {

	private int numberMinutesBeforeShutdown;
	private String shutdownReasonMessageID;

	/**
	 * The no-argument form leaves the minutes at 0 and the reason ID null; a reader fills them in
	 * through readSpecializedData.
	 */
	public FevAssignmentNotificationShutDownByCentral() {
		super(3001);
	}

	public FevAssignmentNotificationShutDownByCentral(
			int numberMinutesBeforeShutdown, String shutdownReasonMessageID) {
		this();
		this.numberMinutesBeforeShutdown = numberMinutesBeforeShutdown;
		this.shutdownReasonMessageID = shutdownReasonMessageID;
	}

	public int getNumberMinutesBeforeShutdown() {
		return numberMinutesBeforeShutdown;
	}

	public String getShutdownReasonMessageID() {
		return shutdownReasonMessageID;
	}

	@Override
	public void writeSpecializedData(FevOutputStream out)
			throws FevStreamException {
		out
				.writeMarker((short) 12010);
		out.writeInt(numberMinutesBeforeShutdown);
		out.writeString(shutdownReasonMessageID);
		out
				.writeMarker((short) 12011);
	}

	@Override
	public void readSpecializedData(FevInputStream in)
			throws FevStreamException {
		in
				.readMarker((short) 12010);
		// Must stay in step with writeSpecializedData: int first, then string.
		numberMinutesBeforeShutdown = in.readInt();
		shutdownReasonMessageID = in.readString();
		in
				.readMarker((short) 12011);
	}
}
