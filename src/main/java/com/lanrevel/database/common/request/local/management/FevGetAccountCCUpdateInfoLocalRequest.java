/*
 * Fetches update information for an account from the local cloud management services and passes
 * the result to a contact-info clerk. Processing asks the services for a management request for
 * the account name. It wraps that request in a management-request-finished event addressed to the
 * stored clerk and hands the event to the event handler for the AWT event dispatch thread. It then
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
import com.lanrevel.localcloud.FevGetCCUpdateInfoManagementRequest;
import com.lanrevel.localcloud.FevLocalCloudManagementServices;

public class FevGetAccountCCUpdateInfoLocalRequest extends FevLocalRequest {

	private FevAdminOperationClerk contactInfoDepartmentClerk;
	private FevAccountName accountName;

	public FevGetAccountCCUpdateInfoLocalRequest(FevAdminOperationClerk contactInfoDepartmentClerk, FevAccountName accountName) {
		requestHandle = GET_CC_UPDATE_INFO_LOCAL_REQUEST;
		this.contactInfoDepartmentClerk = contactInfoDepartmentClerk;
		this.accountName = accountName;
	}

	public int processLocalRequest(FevLocalSessionForCentralService localSession, FevAssignment assistant) {
		FevLocalCloudManagementServices localCloudManagementServices;
	
			localCloudManagementServices = FevLocalMain.getLocalMain().getFevLocalCloudManagementServices();
			// The services method is getManagementRequestWithSSK and the local variable is named
			// for SSK, but its type is the update-info request, and that is what the event
			// carries.
			FevGetCCUpdateInfoManagementRequest getAccountSSKManagementRequest = localCloudManagementServices.getManagementRequestWithSSK(accountName);
			FevManagementRequestFinishedEvent managementRequestFinishedEvent = new FevManagementRequestFinishedEvent(contactInfoDepartmentClerk,
					FevEvent.COMMAND_MANAGEMENT_REQUEST_FINISHED, getAccountSSKManagementRequest);
			FevLocalMain.getLocalMain().getFevEventHandler().processEventInAWTEventDispatchThread(managementRequestFinishedEvent);
			return getAccountSSKManagementRequest.getReturnCode();

	}

}
