/*
 * Notification with handle 3013 carrying form kit data as a FevBlobDB between inner 12010 and
 * 12011 markers. The blob writes itself and is rebuilt through its stream factory.
 */
package com.lanrevel.database.common.request.notification;

import com.lanrevel.fev.blobstuff.FevBlobDB;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;

public class FevAssignmentNotificationInstallingFormKit extends FevAssignmentNotification implements FevStreamable {

	private FevBlobDB formKitData;
	
	public FevAssignmentNotificationInstallingFormKit() {
		super(FevAssignmentNotification.ASSIGNMENT_NOTIFICATION_HANDLE_INSTALLING_FORM_KIT);
	}
	
	public FevAssignmentNotificationInstallingFormKit(FevBlobDB forms) {
		this();
		this.formKitData = forms;
	}

	public FevBlobDB getFormKitData() {
		return formKitData;
	}

	@Override
	public void writeSpecializedData(FevOutputStream out) throws FevStreamException {
		out.writeMarker((short)12010);

		// formKitData is null after the no-argument constructor, so only instances given data or
		// already read can be written.
		formKitData.write(out);
		
		out.writeMarker((short)12011);
	}
	
	public void readSpecializedData(FevInputStream in) throws FevStreamException {
		in.readMarker((short)12010);

		// Replaces any data given at construction with the blob read from the stream.
		formKitData = FevBlobDB.constructFevBLobDBFromInputStream(in);
		
		in.readMarker((short)12011);
	}

}
