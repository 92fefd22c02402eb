/*
 * Creates a restore point for an account and reports completion to a supervisor clerk. Processing
 * picks a path by whether the main program is in cloud mode. In cloud mode, the local cloud
 * management services create the restore point and return a request object. Otherwise, the local
 * operational instance is copied to a local restore point and the request object is built here. On
 * either path the request is wrapped in a finished event for the clerk and handed to the event
 * handler for the AWT event dispatch thread, and its return code is returned.
 */
package com.lanrevel.database.common.request.local.management;

import com.lanrevel.database.common.request.local.FevLocalRequest;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.database.local.assignment.FevAssignment;
import com.lanrevel.fev.blobstuff.FevBlobDB;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevManagementRequestFinishedEvent;
import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.localcloud.FevCreateRestorePointManagementRequest;
import com.lanrevel.localcloud.FevLocalCloudManagementServices;

public class FevCreateAccountRestorePointLocalRequest extends FevLocalRequest {

	private FevClerk supervisorClerk;
	private FevAccountName accountName;
	private FevComplexProperty restorePointInstanceProperties;

	public FevCreateAccountRestorePointLocalRequest(FevClerk supervisorClerk, FevAccountName accountName, FevComplexProperty instanceProperties) {
		requestHandle = CREATE_ACCOUNT_RESTORE_POINT_LOCAL_REQUEST;
		this.supervisorClerk = supervisorClerk;
		this.accountName = accountName;
		this.restorePointInstanceProperties = instanceProperties;
	}

	public int processLocalRequest(FevLocalSessionForCentralService localSession, FevAssignment assistant) {
		if (FevLocalMain.getLocalMain().isCloudMode()) {
			return processLocalRequestUsingCloudManagementRequest();
		} else {
			return processLocalRequestOnLocalMachine();
		}
	}

	/**
	 * Copies using the given instance properties, then builds the request itself so the clerk
	 * receives the same event type as on the cloud path.
	 */
	private int processLocalRequestOnLocalMachine() {
		int returnCode = 0;
		try {
			FevBlobDB.copyLocalOperationalInstanceToLocalRestorePoint(restorePointInstanceProperties);
		} catch (FevStreamException e) {
			// A stream failure during the copy is reported as code 30 instead of being thrown, and
			// the event is still sent.
			returnCode =30;
		}
		FevCreateRestorePointManagementRequest createRestorePointManagementRequest = new FevCreateRestorePointManagementRequest(accountName,
				restorePointInstanceProperties);
		// The return code is set on the request so the clerk sees 0 or 30 in the same place it
		// would find a code from the cloud services.
		createRestorePointManagementRequest.setReturnCode(returnCode);
		FevManagementRequestFinishedEvent managementRequestFinishedEvent = new FevManagementRequestFinishedEvent(supervisorClerk,
				FevEvent.COMMAND_MANAGEMENT_REQUEST_FINISHED, createRestorePointManagementRequest);
		FevLocalMain.getLocalMain().getFevEventHandler().processEventInAWTEventDispatchThread(managementRequestFinishedEvent);
		return returnCode;
	}

	private int processLocalRequestUsingCloudManagementRequest() {
		FevLocalCloudManagementServices localCloudManagementServices;
		localCloudManagementServices = FevLocalMain.getLocalMain().getFevLocalCloudManagementServices();
		FevCreateRestorePointManagementRequest createRestorePointManagementRequest = localCloudManagementServices.createAccountRestorePoint(accountName,
				restorePointInstanceProperties);
		FevManagementRequestFinishedEvent managementRequestFinishedEvent = new FevManagementRequestFinishedEvent(supervisorClerk,
				FevEvent.COMMAND_MANAGEMENT_REQUEST_FINISHED, createRestorePointManagementRequest);
		FevLocalMain.getLocalMain().getFevEventHandler().processEventInAWTEventDispatchThread(managementRequestFinishedEvent);
		return createRestorePointManagementRequest.getReturnCode();
	}

}
