/*
 * Fetches a director form by code together with the first state in its change history. On the
 * central side a state with the accounting-period index is replaced by period index 0 at the
 * request's version; any other state keeps its period and takes the request's version. Both the
 * form lookup and the history lookup use that same retrieval state. The form is then authorized,
 * and the reply streams the form followed by the earliest state, with no found flag.
 */
package com.lanrevel.database.common.request.central;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.authorization.FevAuthorizationHandler;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;

import java.util.ArrayList;

/**
 * This request gets the director form with code <em>directorCode</em>
 * for a period <em>dbState</em>, together with the earliest state in its
 * change history.
 */
public class FevGetDirectorDataFormCentralRequest extends FevCentralRequest {

	private FevString directorCode;
	private FevDBState dbState;
	private FevTopLevelDataEntryForm directorForm;
	private FevDBState earliestDBstate;

	/**
	 * The constructor is protected, so outside the package and subclasses the request is built
	 * with a code and state.
	 */
	protected FevGetDirectorDataFormCentralRequest() {
		requestHandle = 24;
	}

	public FevGetDirectorDataFormCentralRequest(FevString directorCode, FevDBState dbState) {
		this();
		this.directorCode = directorCode;
		this.dbState = dbState;
	}

	@Override
	public int processRequestOnFormeverCentral(FevCentralInstanceSession centralInstanceSession) {
		FevDBState retrievalDBState = null;
		// Example: a state at the accounting-period index and any version becomes (0,
		// requestDBVersion). A state at another period p becomes (p, requestDBVersion). Unlike the
		// data form request, the sent version is always replaced here.
		if (dbState.getPeriodIndex() == FevAccountingPeriodRef.CALENDAR_PERIOD_ACCOUNTING_PERIOD) {
			retrievalDBState = new FevDBState(0, requestDBVersion);
		} else {
			retrievalDBState = dbState.copyWithDBVersion(requestDBVersion);
		}
		directorForm = centralInstanceSession.getTopLevelDataEntryForm(FevFormAndFieldCharacteristics.DIRECTOR_FORM_TYPE,directorCode, retrievalDBState);
		ArrayList<FevDBState> formChangeHistory = centralInstanceSession.getFormChangeHistory(FevFormAndFieldCharacteristics.DIRECTOR_FORM_TYPE,directorCode, retrievalDBState);
		// The first entry of the returned history is taken as the earliest state, so the history
		// must contain at least one entry.
		earliestDBstate = formChangeHistory.get(0);

		FevAuthorizationHandler authorizationHandler =
			FevCommonMain.getFevCentralInstanceMainFromCurrentThread().getAuthorizationHandler();
		directorForm = authorizationHandler.authorize(directorForm);

		return OK;
	}


	@Override
	public void processReply(FevLocalSessionForCentralService localSession) {
		// Do nothing
	}

	public FevTopLevelDataEntryForm getDirectorForm() {
		return directorForm;
	}

	public FevDBState getEarliestDBstate() {
		return earliestDBstate;
	}

	@Override
	protected void writeRequestData(FevOutputStream out) throws FevStreamException {
		out.writeFevString(directorCode);
		dbState.write(out);
	}

	@Override
	public void readRequestData(FevInputStream in) throws FevStreamException {
		directorCode = in.readFevString();
		dbState = new FevDBState(in);
	}

	@Override
	protected void writeReplyData(FevOutputStream out) throws FevStreamException {
		// There is no presence flag, so directorForm and earliestDBstate must both be non-null
		// when the reply is written. The reader expects the form first and the state second.
		directorForm.write(out);
		earliestDBstate.write(out);
	}

	@Override
	protected void readReplyData(FevInputStream in) throws FevStreamException {
		directorForm = FevTopLevelDataEntryForm.constructFevTopLevelDataEntryFormFromStream(in);
		earliestDBstate = FevDBState.constructDBStateFromInputStream(in);
	}

	@Override
	public String toString() {
		return String.format("Get Director Data Form Request. Director Code: %s ", directorCode);
	}

}
