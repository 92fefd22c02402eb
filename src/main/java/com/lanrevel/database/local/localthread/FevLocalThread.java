/*
 * Wraps the sessioned thread's run with start and stop log lines, and exposes the session as a
 * local client session.
 */
package com.lanrevel.database.local.localthread;

import com.lanrevel.database.common.FevSessionedThread;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.database.local.assignment.FevAssignment;
import com.lanrevel.util.Log;

public class FevLocalThread extends FevSessionedThread {

	public FevLocalThread() {
		super();
	}
	public FevLocalThread(FevAssignment assignment) {
		super(assignment);
	}
	
	@Override
	public void run() {
		Log.logIfAssignmentDebugOn("Assignment local thread STARTED: %s", getName());
		super.run();
		Log.logIfAssignmentDebugOn("Assignment local thread STOPPED: %s", getName());
	}
	
	/**
	 * The cast assumes that the session installed on this thread is a local central-service
	 * session.
	 */
	public FevLocalSessionForCentralService getClientSession() {
		return (FevLocalSessionForCentralService) getSession();
	}
}
