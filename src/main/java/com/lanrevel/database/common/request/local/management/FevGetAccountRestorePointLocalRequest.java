/*
 * Fetches one named restore point of an account from the local cloud management services and
 * reports the result to a clerk. Processing passes the account name, the number 100 and the
 * URL-encoded restore point name to the services. It wraps the returned request in a
 * management-request-finished event addressed to the stored clerk and hands the event to the event
 * handler for the AWT event dispatch thread. It then returns the request's return code.
 */
package com.lanrevel.database.common.request.local.management;

import com.lanrevel.database.common.request.local.FevLocalRequest;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.database.local.assignment.FevAssignment;
import com.lanrevel.fevgdi.clerk.adminoperations.operation.FevAdminOperationClerk;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevManagementRequestFinishedEvent;
import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.localcloud.FevGetAccountRestorePointManagementRequest;
import com.lanrevel.localcloud.FevLocalCloudManagementServices;
import com.lanrevel.text.FevString;

public class FevGetAccountRestorePointLocalRequest extends FevLocalRequest {

	private FevAdminOperationClerk cloudCentralFilingDepartmentClerk;
	private FevAccountName accountName;
	private FevString restorePointName;

	public FevGetAccountRestorePointLocalRequest(FevAdminOperationClerk cloudCentralDepartmentClerk, FevAccountName accountName, FevString restorePointName) {
		requestHandle = GET_ACCOUNT_RESTORE_POINT_LOCAL_REQUEST;
		cloudCentralFilingDepartmentClerk = cloudCentralDepartmentClerk;
		this.accountName = accountName;
		this.restorePointName = restorePointName;
	}

	public int processLocalRequest(FevLocalSessionForCentralService localSession, FevAssignment assistant) {
		FevLocalCloudManagementServices localCloudManagementServices;
	
			localCloudManagementServices = FevLocalMain.getLocalMain().getFevLocalCloudManagementServices();
			// The name is URL-encoded before the call, so restorePointName must be non-null or
			// encodeForURL throws a NullPointerException. Unlike the list request, this one has no
			// local-machine path.
			FevGetAccountRestorePointManagementRequest getAccountRestorePointManagementRequest = localCloudManagementServices.getAccountRestorePoint(accountName,
					100, restorePointName.encodeForURL());
			FevManagementRequestFinishedEvent managementRequestFinishedEvent = new FevManagementRequestFinishedEvent(cloudCentralFilingDepartmentClerk,
					FevEvent.COMMAND_MANAGEMENT_REQUEST_FINISHED, getAccountRestorePointManagementRequest);
			FevLocalMain.getLocalMain().getFevEventHandler().processEventInAWTEventDispatchThread(managementRequestFinishedEvent);
			return getAccountRestorePointManagementRequest.getReturnCode();

	}

}
