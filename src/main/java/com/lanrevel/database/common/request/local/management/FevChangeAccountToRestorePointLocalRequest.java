/*
 * Switches an account to a named restore point through the local cloud management services and
 * tells the requesting clerk when it is done. Processing calls the services with the account and
 * the restore point name. It wraps the returned request in a management-request-finished event for
 * the clerk and hands the event to the event handler for the AWT event dispatch thread. It then
 * returns the request's return code.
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
import com.lanrevel.localcloud.FevChangeAccountToRestorePointManagementRequest;
import com.lanrevel.localcloud.FevLocalCloudManagementServices;
import com.lanrevel.text.FevString;

public class FevChangeAccountToRestorePointLocalRequest extends FevLocalRequest {

	private FevAdminOperationClerk cloudCentralFilingDepartmentClerk;
	private FevAccountName accountName;
	private FevString restorePointName;

	public FevChangeAccountToRestorePointLocalRequest(FevAdminOperationClerk cloudCentralDepartmentClerk, FevAccountName accountName, FevString restorePointName) {
		requestHandle = CHANGE_ACCOUNT_TO_RESTORE_POINT_LOCAL_REQUEST;
		// The constructor parameter is named cloudCentralDepartmentClerk but is stored in
		// cloudCentralFilingDepartmentClerk; both name the clerk that receives the finished event.
		this.cloudCentralFilingDepartmentClerk = cloudCentralDepartmentClerk;
		this.accountName = accountName;
		this.restorePointName = restorePointName;
	}

	public int processLocalRequest(FevLocalSessionForCentralService localSession, FevAssignment assistant) {
		FevLocalCloudManagementServices localCloudManagementServices;
	
			localCloudManagementServices = FevLocalMain.getLocalMain().getFevLocalCloudManagementServices();
			FevChangeAccountToRestorePointManagementRequest changeAccountToRestorePointManagementRequest = localCloudManagementServices.changeAccountToRestorePoint(accountName,
					restorePointName);
			FevManagementRequestFinishedEvent managementRequestFinishedEvent = new FevManagementRequestFinishedEvent(cloudCentralFilingDepartmentClerk,
					FevEvent.COMMAND_MANAGEMENT_REQUEST_FINISHED, changeAccountToRestorePointManagementRequest);
			FevLocalMain.getLocalMain().getFevEventHandler().processEventInAWTEventDispatchThread(managementRequestFinishedEvent);
			// The returned code is read from the request object after the event has been passed
			// on.
			return changeAccountToRestorePointManagementRequest.getReturnCode();

	}

}
