/*
 * Notification type 3016 has no fields and writes and reads no specialized data, not even the
 * 12010 and 12011 markers that the sibling notifications put around theirs.
 */
package com.lanrevel.database.common.request.notification;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;

public class FevAssignmentNotificationShutDownMessageAssignment extends
		FevAssignmentNotification implements FevStreamable {

	public FevAssignmentNotificationShutDownMessageAssignment() {
		super(3016);
	}

	@Override
	protected void writeSpecializedData(FevOutputStream out)
			throws FevStreamException {
		
	}

	@Override
	protected void readSpecializedData(FevInputStream in)
			throws FevStreamException {
		
	}

}
