/*
 * Holds a form type and form code and resolves them to a data-entry top form for a given database
 * state. On central execution the form is looked up in the central instance session of the current
 * thread. Otherwise the local cache is checked first. On a miss, a get-data-form central request
 * goes out, either through a newly started micro-managed assignment or through the stored clerical
 * assignment, and any form returned is cached. Every path can return null when no form is found.
 */
package com.lanrevel.fev.fevatomic.reference;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.central.threads.FevCentralRequestHandlerThread;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.request.central.FevGetDataFormCentralRequest;
import com.lanrevel.database.local.assignment.FevClericalAssignment;
import com.lanrevel.database.local.assignment.FevMicroManagedAssignment;
import com.lanrevel.database.versionedlists.FevVersionedNode;
import com.lanrevel.fev.fevforms.FevDataContainer;
import com.lanrevel.fev.fevforms.FevDataEntryTopForm;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevmain.FevMain;
import com.lanrevel.object.FevObject;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevDataFormReference extends FevObject {

	/* PERSISTENT DATA MEMBERS */

	private FevString formType;
	private FevString formCode;
	private FevClericalAssignment formSetClericalAssignment; // If null a micro-managed assignment is used

	/* CONSTRUCTION & INITIALIZATION */

	public FevDataFormReference(FevString formType, FevString formCode) {
		this.formType = formType;
		this.formCode = formCode;
	}

	public FevDataFormReference(FevString formType, FevString formCode, FevClericalAssignment formSetClericalAssignment) {
		this.formType = formType;
		this.formCode = formCode;
		this.formSetClericalAssignment = formSetClericalAssignment;
	}

	/* PUBLIC METHODS */

	public FevDataEntryTopForm getReferencedDataForm(FevDBState dbState) {
		// Both public getters take the same route: a central lookup when running centrally,
		// otherwise a local cache check followed by a request. Either one can therefore return
		// null.
		if (FevMain.getFevMain().isCentralExecution()) {
			return getPossiblyNullReferencedDataEntryFormOnCentral(dbState);
		}
		return getLocalReferencedDataForm(dbState);
	}
	
	public FevDataEntryTopForm getPossiblyNullReferencedDataForm(FevDBState dbState) {
		if (FevMain.getFevMain().isCentralExecution()) {
			return getPossiblyNullReferencedDataEntryFormOnCentral(dbState);
		}
		return getLocalReferencedDataForm(dbState);
	}

	/* INTERNAL METHODS */
	
	private FevDataEntryTopForm getPossiblyNullReferencedDataEntryFormOnCentral(FevDBState dbState) {
		// The session comes from the current central request handler thread, so this path has to
		// run on such a thread.
		FevCentralInstanceSession instanceSession = FevCentralRequestHandlerThread.returnCentralInstanceSessionOfCurrentThread();
		FevVersionedNode node = instanceSession.getNode(formType, formCode);
		if (node == null) {
			Log.infoInterest("Unexpected missing node. FormType: %s FormCode: %s ", formType, formCode);
			return null;
		}
		FevDataEntryTopForm dataEntryTopForm = null;
		try {
			
			// A node without a data container yields null. Any exception while loading the
			// container or the form is logged and also yields null instead of propagating.
			FevDataContainer dataContainer = node.getDataContainerEvenIfVoid(dbState);
			if (dataContainer == null) {
				return null;
			}
			dataEntryTopForm = dataContainer.getDataEntryTopForm(dbState);
		}
		catch (Exception e) {
			Log.infoInterest("Reference not found. FormType: %s Node: %s  (%s)", node.getParentFormList().getFormTypeOfMembers(), node.getFormCode(), e);
			return null;
		}
		
		return dataEntryTopForm;
	}

	private FevDataEntryTopForm getLocalReferencedDataForm(FevDBState dbState) {
		FevDataEntryTopForm dataEntryTopForm;
		// A cache hit returns at once and sends no request. Only non-null results are put in the
		// cache, so a missing form is requested again on the next call.
		dataEntryTopForm = FevLocalMain.getLocalMain().getDataEntryFormFromCache(formType, formCode);
		if (dataEntryTopForm != null) {
			return dataEntryTopForm;
		}
		if (formSetClericalAssignment == null) {
			dataEntryTopForm = getLocalReferencedDataFormUsingMicroManagedAssignment(dbState);
		} 
		else {
			dataEntryTopForm = getLocalReferencedDataFormUsingClericalAssignment(dbState);
		}
		
		if (dataEntryTopForm != null) {
			FevLocalMain.getLocalMain().putTopLevelDataFormIntoCache(dataEntryTopForm);
		}
		return dataEntryTopForm;
	}

	private FevDataEntryTopForm getLocalReferencedDataFormUsingMicroManagedAssignment(FevDBState dbState) {
		FevDataEntryTopForm dataEntryTopForm;
		FevString jobDescription = FevString.format("Gets Data Form [%s,%s]", formType, formCode);
		// The assignment is started, given the request and terminated before the form is read from
		// the request. This order means the result is read only after the assignment has finished
		// with it.
		FevMicroManagedAssignment assistant = new FevMicroManagedAssignment(dbState.getDBVersion(), FevVemp.getRandomAssistant(), jobDescription);
		
		assistant.start();
		// Apart from ETERNITY, the request is sent with a copy of the state whose version is
		// DBVERSION_REQUESTED.
		if (!dbState.equals(FevDBState.ETERNITY)) {
			dbState = dbState.copyWithDBVersion(FevDBState.DBVERSION_REQUESTED);
		}
		FevGetDataFormCentralRequest getDataFormRequest = new FevGetDataFormCentralRequest(formType, formCode, dbState);
		
		assistant.assignRequest(getDataFormRequest);
		assistant.terminate();
		dataEntryTopForm = getDataFormRequest.getTopLevelDataEntryForm();
		// The form is stamped with the period index plus the version the request reports back. For
		// example, period 3 with a reply version of 17 gives the state (3, 17).
		FevDBState formDBState = new FevDBState(dbState.getPeriodIndex(), getDataFormRequest.getRequestDBVersion());
		if (dataEntryTopForm != null) {
			dataEntryTopForm.setDBState(formDBState);
		}
		return dataEntryTopForm;
	}

	private FevDataEntryTopForm getLocalReferencedDataFormUsingClericalAssignment(FevDBState dbState) {
		if (!dbState.equals(FevDBState.ETERNITY)) {
			dbState = dbState.copyWithDBVersion(FevDBState.DBVERSION_REQUESTED);
		}
		FevGetDataFormCentralRequest getDataFormRequest = new FevGetDataFormCentralRequest(formType, formCode, dbState);
		// A reply notification is requested first. The form and its version are then read from the
		// assignment's reply request, cast to the get-data-form type, rather than from the request
		// that was sent.
		getDataFormRequest.setNotifyUponReply(true);
		formSetClericalAssignment.assignRequest(getDataFormRequest);
		FevGetDataFormCentralRequest getDataFormCentralRequestReplyRequest = (FevGetDataFormCentralRequest)formSetClericalAssignment.getReplyRequest();
		FevDataEntryTopForm dataEntryTopForm = getDataFormCentralRequestReplyRequest.getTopLevelDataEntryForm();
		FevDBState formDBState = new FevDBState(dbState.getPeriodIndex(), getDataFormCentralRequestReplyRequest.getRequestDBVersion());
		if (dataEntryTopForm != null) {
			dataEntryTopForm.setDBState(formDBState);
		}
		return dataEntryTopForm;
	}

}
