/*
 * Fetches the list of database states in which a form, identified by type and code, has changed
 * relative to a given state. The request streams the type, the code and the state. The central
 * side passes them unchanged to the session's getFormChangeHistory. The reply is the state count
 * followed by each state, and readReplyData rebuilds the list in the same order for
 * getFormChangeHistory.
 */
package com.lanrevel.database.common.request.central;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;

import java.util.ArrayList;

public class FevGetFormChangeHistoryCentralRequest extends FevCentralRequest {

	private FevString formType;
	private FevString formCode;
	private FevDBState dbState;
	private ArrayList<FevDBState> formChangeHistory;

	public FevGetFormChangeHistoryCentralRequest() {
		requestHandle = 9;
	}

	public FevGetFormChangeHistoryCentralRequest(FevString formType,FevString formCode,FevDBState dbState) {
		this();
		this.formType = formType;
		this.formCode = formCode;
		this.dbState = dbState;
	}

	@Override
	public int processRequestOnFormeverCentral(FevCentralInstanceSession centralInstanceSession) {
		// Unlike the data form request, the state is passed as sent, with no substitution of the
		// request's version.
		formChangeHistory = centralInstanceSession.getFormChangeHistory(formType,formCode, dbState);	
		return OK;
	}

	@Override
	public void processReply(FevLocalSessionForCentralService localSession) {
		// Do nothing
	}

	public ArrayList<FevDBState> getFormChangeHistory() {
		return formChangeHistory;
	}

	@Override
	protected void writeRequestData(FevOutputStream out) throws FevStreamException {
		out.writeFevString(formType);
		out.writeFevString(formCode);
		dbState.write(out);
	}

	@Override
	public void readRequestData(FevInputStream in) throws FevStreamException {
		formType = in.readFevString();
		formCode = in.readFevString();
		dbState = new FevDBState(in);
	}

	@Override
	protected void writeReplyData(FevOutputStream out) throws FevStreamException {
		// Needs formChangeHistory to be non-null, which processRequestOnFormeverCentral provides.
		// An empty history is sent as a count of 0 with no states.
		out.writeInt(formChangeHistory.size());
		for (int i=0; i<formChangeHistory.size(); i++) {
			formChangeHistory.get(i).write(out);
		}
	}

	@Override
	protected void readReplyData(FevInputStream in) throws FevStreamException {
		// The states are read back in the order written, so the list order matches the central
		// side's history. A count of 0 yields an empty list.
		int numberFormVersions = in.readInt();
		formChangeHistory = new ArrayList<FevDBState>();
		for (int i=0; i<numberFormVersions; i++) {
			FevDBState formVersionDBState = new FevDBState(in);
			formChangeHistory.add(formVersionDBState);
		}
	}
	
	@Override
	public String toString() {
		return "Get form change history request";
	}

}
