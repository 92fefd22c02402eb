/*
 * Base for requests exchanged with the database. A subclass picks the request kind by setting
 * requestHandle, and the other fields carry the request id, the assigned staffer and the database
 * version the request applies to.
 */
package com.lanrevel.database.common.request;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.object.FevObject;
import com.lanrevel.personnel.vemp.FevVemp;

abstract public class FevRequest extends FevObject{


	/**
	 * Reply type markers: 126 for a progress reply and 127 for the final one.
	 */
	public static final byte REPLY_TYPE_PROGRESS = 126;
	public static final byte REPLY_TYPE_FINAL = 127;

	/**
	 * Result codes a request's processing can return.
	 */
	public static final int OK = 0;
	public static final int END_SESSION = -1;
	
	
	protected byte requestHandle;

	/**
	 * Stays -1 until setRequestID assigns an id.
	 */
	private int requestID = -1; 
	

	private FevVemp assignmentStaffer;
	

	/**
	 * Starts at FevDBState.DBVERSION_REQUESTED until a caller sets a specific version.
	 */
	protected long requestDBVersion = FevDBState.DBVERSION_REQUESTED;

	
	public byte getRequestHandle(){
		return requestHandle;
	}
	
	/**
	 * @return the requestID
	 */
	public int getRequestID() {
		return requestID;
	}

	/**
	 * @param requestID the requestID to set
	 */
	public void setRequestID(int requestID) {
		this.requestID = requestID;
	}

	public long getRequestDBVersion() {
		return requestDBVersion;
	}

	public void setRequestDBVersion(long requestDBVersion) {
		this.requestDBVersion = requestDBVersion;
	}
	
	public FevVemp getAssignmentStaffer(){
		return assignmentStaffer;
	}
	
	public void setAssignmentStaffer(FevVemp assignmentStaffer){
		this.assignmentStaffer = assignmentStaffer;
	}

	public boolean isGetCentralMessageRequest(){
		
		// Handle 23 marks the request that fetches central messages; the account asset request,
		// for comparison, uses 27.
		return requestHandle == 23;
	}
	
}
