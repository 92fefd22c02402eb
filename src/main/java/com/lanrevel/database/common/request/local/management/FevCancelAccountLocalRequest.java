/*
 * Cancels an account through the local cloud management services and reports the outcome to the
 * clerk that asked. Processing passes the account name and cancellation code to the services. It
 * wraps the returned management request in a finished event addressed to the stored clerk, and
 * passes that event to the event handler for the AWT event dispatch thread. It then returns the
 * request's own return code.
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
import com.lanrevel.localcloud.FevCancelAccountManagementRequest;
import com.lanrevel.localcloud.FevLocalCloudManagementServices;

public class FevCancelAccountLocalRequest extends FevLocalRequest {

	private FevAdminOperationClerk purchasingDepartmentClerk;
	private FevAccountName accountName;
	private String cancellationCode;

	public FevCancelAccountLocalRequest(FevAdminOperationClerk purchasingDepartmentClerk, FevAccountName accountName, String cancellationCode) {
		requestHandle = CANCEL_ACCOUNT_LOCAL_REQUEST;
		this.purchasingDepartmentClerk = purchasingDepartmentClerk;
		this.accountName = accountName;
		this.cancellationCode = cancellationCode;
	}

	public int processLocalRequest(FevLocalSessionForCentralService localSession, FevAssignment assistant) {
		FevLocalCloudManagementServices localCloudManagementServices;
		localCloudManagementServices = FevLocalMain.getLocalMain().getFevLocalCloudManagementServices();
		// The services call yields a request object that carries both the outcome for the clerk
		// and the return code read at the end.
		FevCancelAccountManagementRequest cancelAccountManagementRequest = localCloudManagementServices.cancelAccount(accountName, cancellationCode);
		FevManagementRequestFinishedEvent managementRequestFinishedEvent = new FevManagementRequestFinishedEvent(purchasingDepartmentClerk,
				FevEvent.COMMAND_MANAGEMENT_REQUEST_FINISHED, cancelAccountManagementRequest);
		FevLocalMain.getLocalMain().getFevEventHandler().processEventInAWTEventDispatchThread(managementRequestFinishedEvent);
		// The code comes from the request the services returned, not from the event handling.
		return cancelAccountManagementRequest.getReturnCode();
	}

}
