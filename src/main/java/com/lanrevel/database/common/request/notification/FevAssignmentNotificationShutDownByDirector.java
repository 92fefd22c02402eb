/*
 * Notification type 3002 has no payload; its specialized data is just marker 12010 followed by
 * marker 12011, and reading expects the same two markers.
 */
package com.lanrevel.database.common.request.notification;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;

public class FevAssignmentNotificationShutDownByDirector extends
		FevAssignmentNotification implements FevStreamable {

	/**
	 * Differs from the other empty notifications only by the type code passed to the superclass.
	 */
	public FevAssignmentNotificationShutDownByDirector() {
		super(3002);
	}

	@Override
	public void writeSpecializedData(FevOutputStream out)
			throws FevStreamException {
		out
				.writeMarker((short) 12010);
		out
				.writeMarker((short) 12011);
	}

	@Override
	public void readSpecializedData(FevInputStream in)
			throws FevStreamException {
		in
				.readMarker((short) 12010);
		in
				.readMarker((short) 12011);
	}
}
