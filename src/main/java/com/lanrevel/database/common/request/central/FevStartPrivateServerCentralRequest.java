/*
 * Asks the receiving side to start a private server for a director, passing the director number
 * and a password. The request carries the number and then the password, and readRequestData reads
 * them back in that order. The reply carries nothing, and processReply does nothing.
 */
package com.lanrevel.database.common.request.central;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;

public class FevStartPrivateServerCentralRequest extends FevCentralRequest {

	private int directorNumber;	
	private FevString password;
	
	public FevStartPrivateServerCentralRequest(int directorNumber, FevString password) {
		super();
		requestHandle = 31;
		this.directorNumber = directorNumber;
		this.password = password;
	}

	@Override
	public int processRequestOnFormeverCentral(FevCentralInstanceSession centralInstanceSession) {
		// The work goes to the FevLocalMain instance returned by getLocalMain, not to the session
		// passed in.
		FevLocalMain.getLocalMain().startPrivateServer(directorNumber, password);
		return OK;
	}

	@Override
	public void processReply(FevLocalSessionForCentralService localSession) {}
	
	
	@Override
	protected void writeRequestData(FevOutputStream out) throws FevStreamException {
		out.writeInt(directorNumber);
		// The password is written with its own write method, so readRequestData must use
		// constructFevStringFromInputStream to read it back.
		password.write(out);
	}

	@Override
	public void readRequestData(FevInputStream in) throws FevStreamException {
		directorNumber = in.readInt();
		password = FevString.constructFevStringFromInputStream(in);
	}

	@Override
	protected void writeReplyData(FevOutputStream out) throws FevStreamException {}

	@Override
	protected void readReplyData(FevInputStream in) throws FevStreamException {}


	@Override
	public String toString() {
		return "Start private server central request";
	}
	
}
