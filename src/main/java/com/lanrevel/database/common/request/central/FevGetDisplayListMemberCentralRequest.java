/*
 * Fetches one member of the central session's display list by index and returns it as a list of
 * form containers. On the central side the container at the index is looked up. If its top form is
 * a transaction, its state's period is replaced with the period decoded from the form code and its
 * version is kept. That single container is put into the result list. The reply is a
 * count-prefixed sequence of containers, which readReplyData rebuilds into getFormSetMember's
 * list.
 */
package com.lanrevel.database.common.request.central;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.fev.fevatomic.fevcode.FevSequenceCode;
import com.lanrevel.fev.fevforms.FevDataEntryTopForm;
import com.lanrevel.fev.fevlist.FevFormContainer;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;

import java.util.ArrayList;

/**
 * This request gets a member of the display list in the form of a list
 * of form versions.
 */
public class FevGetDisplayListMemberCentralRequest extends FevCentralRequest {

	/**
	 * Index into the session's display list. It is sent as an int with no range check in this
	 * class.
	 */
	private int requestedMemberIndex;
	private ArrayList<FevFormContainer> formSetList;

	public FevGetDisplayListMemberCentralRequest() {
		requestHandle = 16;
	}

	public FevGetDisplayListMemberCentralRequest(int requestedMemberIndex) {
		this();
		this.requestedMemberIndex = requestedMemberIndex;
	}

	@Override
	public int processRequestOnFormeverCentral(FevCentralInstanceSession centralInstanceSession) {
		FevFormContainer formContainer =
			centralInstanceSession.getDisplayList().getFormContainer(requestedMemberIndex);
		FevDataEntryTopForm dataEntryTopForm = formContainer.getDataEntryTopForm();
		// Only transactions have their state rewritten; every other form keeps the state it
		// already carries.
		if (dataEntryTopForm.isTransaction()) {
			// A transaction takes its period from its form code
			FevString formCode = dataEntryTopForm.getFormCode();
			int transactionPeriodFromFormCode =	FevSequenceCode.getPeriodIndexFromTransactionFormCode(formCode);
			FevDBState dbStateFromDataEntryForm = dataEntryTopForm.getDBState();
			// Example: if the form code yields period index p and the form's state has version v,
			// the form gets the state (p, v). The new state is set on the top form taken from the
			// container that is returned.
			FevDBState updatedDBState = new FevDBState(transactionPeriodFromFormCode, dbStateFromDataEntryForm.getDBVersion());
			dataEntryTopForm.setDBState(updatedDBState);
		}
		// The central side always produces exactly one container. The count-prefixed reply format
		// still lets the reader accept any number.
		formSetList = new ArrayList<FevFormContainer>();
		formSetList.add(formContainer);	
		return OK;
	}

	@Override
	public void processReply(FevLocalSessionForCentralService localSession) {
		// Do nothing
	}

	public ArrayList<FevFormContainer> getFormSetMember() {
		return formSetList;
	}

	public int getRequestedMemberIndex() {
		return requestedMemberIndex;
	}

	@Override
	protected void writeRequestData(FevOutputStream out) throws FevStreamException {
		out.writeInt(requestedMemberIndex);
	}

	@Override
	public void readRequestData(FevInputStream in) throws FevStreamException {
		requestedMemberIndex = in.readInt();
	}

	@Override
	protected void writeReplyData(FevOutputStream out) throws FevStreamException {
		// The count is written first so that readReplyData knows how many containers to construct.
		int numberInFormSet = formSetList.size();
		out.writeInt(numberInFormSet);
		for (int formVersionIndex=0; formVersionIndex<numberInFormSet; formVersionIndex++) {
			formSetList.get(formVersionIndex).write(out);
		}
	}

	@Override
	protected void readReplyData(FevInputStream in) throws FevStreamException {
		int numberInFormSet = in.readInt();
		formSetList = new ArrayList<FevFormContainer>();
		for (int formVersionIndex=0; formVersionIndex<numberInFormSet; formVersionIndex++) {
			FevFormContainer formContainer = FevFormContainer.constructFevFormContainerFromInputStream(in);
			formSetList.add(formContainer);
		}
	}
	
	@Override
	public String toString() {
		return "Get display list member request";
	}

}
