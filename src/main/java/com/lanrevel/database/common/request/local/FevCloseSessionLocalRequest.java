/*
 * A local request that carries the close-session handle; processing it does no work and returns
 * -1, and its text form is a fixed label.
 */
package com.lanrevel.database.common.request.local;

import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.database.local.assignment.FevAssignment;

public class FevCloseSessionLocalRequest extends FevLocalRequest {

	public FevCloseSessionLocalRequest() {
		requestHandle = CLOSE_SESSION_LOCAL_REQUEST;
	}

	public int processLocalRequest(FevLocalSessionForCentralService localSession, FevAssignment assistant) {
		return -1;
	}

	public String toString() {
		return "Session Close Local Request";
	}

}
