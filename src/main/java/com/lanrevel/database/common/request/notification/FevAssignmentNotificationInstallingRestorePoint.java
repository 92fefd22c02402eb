/*
 * Notification with handle 3012 carrying a restore point name as a FevString between inner 12010
 * and 12011 markers.
 */
package com.lanrevel.database.common.request.notification;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.text.FevString;

public class FevAssignmentNotificationInstallingRestorePoint extends FevAssignmentNotification implements FevStreamable {

	private FevString restorePointName;
	
	public FevAssignmentNotificationInstallingRestorePoint() {
		super(FevAssignmentNotification.ASSIGNMENT_NOTIFICATION_HANDLE_INSTALLING_RESTORE_POINT);
	}
	
	public FevAssignmentNotificationInstallingRestorePoint(FevString restorePointName) {
		this();
		this.restorePointName = restorePointName;
	}

	public FevString getRestorePointName() {
		return restorePointName;
	}

	@Override
	public void writeSpecializedData(FevOutputStream out) throws FevStreamException {

		out.writeMarker((short)12010);

		// The name is null after the no-argument constructor until read fills it, so it must be
		// set before writing.
		restorePointName.write(out);
		
		out.writeMarker((short)12011);
	}


	@Override
	public void readSpecializedData(FevInputStream in) throws FevStreamException {

		in.readMarker((short)12010);

		// Uses FevString's stream factory and replaces any name given at construction.
		restorePointName = FevString.constructFevStringFromInputStream(in);
		
		in.readMarker((short)12011);
	}

}
