/*
 * Fetches one top-level form by type and code for a given database state, including void forms,
 * and returns it after authorization. The request streams the type, the code and the state. On the
 * central side a state marked DBVERSION_REQUESTED is first bound to the request's version, and the
 * form is then looked up through the session. The reply is a found flag, followed by the form only
 * when one was found, so a missing form reaches the caller as null.
 */
package com.lanrevel.database.common.request.central;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.authorization.FevAuthorizationHandler;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;

/**
 * This request gets the form with type <em>formType</em> and code
 * <em>formCode</em> for a period <em>dbState</em>, even if it is void.
 */
public class FevGetDataFormCentralRequest extends FevCentralRequest {

	private FevString formType;
	private FevString formCode;
	private FevDBState dbState;
	private FevTopLevelDataEntryForm topLevelDataEntryForm;

	public FevGetDataFormCentralRequest() {
		requestHandle = 22;
	}

	public FevGetDataFormCentralRequest(FevString formType, FevString formCode, FevDBState dbState) {
		this();
		this.formType = formType;
		this.formCode = formCode;
		this.dbState = dbState;
	}

	@Override
	public int processRequestOnFormeverCentral(FevCentralInstanceSession centralInstanceSession) {
		// Only the DBVERSION_REQUESTED marker is replaced with the base-class requestDBVersion;
		// any explicit version is kept as sent. Because the field is overwritten, the replaced
		// state is also what this object holds afterwards.
		if (dbState.getDBVersion()==FevDBState.DBVERSION_REQUESTED) {
			dbState = dbState.copyWithDBVersion(requestDBVersion);
		}
		topLevelDataEntryForm = centralInstanceSession.getTopLevelDataEntryFormEvenIfVoid(formType,formCode, dbState);

		// A missing form skips authorization and still returns OK. writeReplyData then sends
		// false.
		if (topLevelDataEntryForm == null) {
			return OK;
		}

		FevAuthorizationHandler authorizationHandler =
			FevCommonMain.getFevCentralInstanceMainFromCurrentThread().getAuthorizationHandler();
		// The authorization handler returns the form that is actually sent back, which may differ
		// from the one looked up.
		topLevelDataEntryForm = authorizationHandler.authorize(topLevelDataEntryForm);

		return OK;
	}

	@Override
	public void processReply(FevLocalSessionForCentralService localSession) {
		// Do nothing
	}

	public FevTopLevelDataEntryForm getTopLevelDataEntryForm() {
		return topLevelDataEntryForm;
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
		// The flag lets the reply carry a null result. readReplyData reads it first to decide
		// whether a form follows.
		boolean found = (topLevelDataEntryForm != null);
		out.writeBoolean(found);

		if (found) {
			topLevelDataEntryForm.write(out);
		}
	}

	@Override
	protected void readReplyData(FevInputStream in) throws FevStreamException {
		boolean found = in.readBoolean();
		if (found) {
			topLevelDataEntryForm = FevTopLevelDataEntryForm.constructFevTopLevelDataEntryFormFromStream(in);
		} else topLevelDataEntryForm = null;
	}

	@Override
	public String toString() {
		return String.format("Get Data Form Request. FormType: %s FormCode: %s ", formType, formCode);
	}

}
