/*
 * Runs a start-private-server request on the central side, then tells the splash screen's clerk
 * that the assignment has finished. The finish event is built only after processing returns and is
 * dispatched on the AWT event thread.
 */
package com.lanrevel.database.central.indelibase;

import com.lanrevel.database.common.request.central.FevStartPrivateServerCentralRequest;
import com.lanrevel.fevgdi.event.fevevent.FevAssignmentFinishedEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.object.FevObject;

public class FevPrivateServerInitializationRunnable extends FevObject implements Runnable {
	private FevStartPrivateServerCentralRequest startPrivateServerCentralRequest;

	public FevPrivateServerInitializationRunnable(
		FevStartPrivateServerCentralRequest startPrivateServerCentralRequest) {
		this.startPrivateServerCentralRequest = startPrivateServerCentralRequest;
	}

	public void run() {
		// Called with a null argument; this call must complete before the finished event is built.
		startPrivateServerCentralRequest.processRequestOnFormeverCentral(null);

		// Notify the splash that the assignment is finished.
		FevAssignmentFinishedEvent assignmentFinishedEvent = new FevAssignmentFinishedEvent(
			startPrivateServerCentralRequest,
			FevLocalMain.getLocalMain().getFevOffice().getSplash().getFevClerk(),
			FevEvent.COMMAND_ASSIGNMENT_FINISHED);
		// Sent to the AWT event dispatch thread because the target is the splash screen's clerk.
		FevLocalMain.getLocalMain().getFevEventHandler()
			.processEventInAWTEventDispatchThread(assignmentFinishedEvent);
	}
}
