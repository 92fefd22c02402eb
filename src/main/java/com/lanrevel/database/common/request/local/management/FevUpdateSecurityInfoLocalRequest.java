/*
 * Asks the local cloud management services to change an account's security classification, as a
 * local request with handle 116. Processing builds a finished event around the returned management
 * request for the security clerk and hands it to the event handler for the AWT event dispatch
 * thread. It then returns that request's return code.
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
import com.lanrevel.localcloud.FevLocalCloudManagementServices;
import com.lanrevel.localcloud.FevUpdateSecurityInfoAccountManagementRequest;

public class FevUpdateSecurityInfoLocalRequest extends FevLocalRequest {
	
	// clerk notified when the request finishes
	private FevAdminOperationClerk securityDepartmentClerk;
	
	// account to update
	private FevAccountName accountName;
	
	/**
	 * Passed to updateSecurityInfo exactly as given, with no range check here.
	 */
	private int securityClassification;

	public FevUpdateSecurityInfoLocalRequest(FevAdminOperationClerk securityDepartmentClerk,
											 FevAccountName accountName,
											 int securityClassification) {
		this.requestHandle = 116;
		this.securityDepartmentClerk = securityDepartmentClerk;
		this.accountName = accountName;
		this.securityClassification = securityClassification;
	}
	
	/**
	 * The session and assistant arguments are not used. The work depends only on the three fields
	 * set in the constructor.
	 */
	@Override
	public int processLocalRequest(FevLocalSessionForCentralService session, FevAssignment assistant) {
		
		// run the update through the local cloud management services
		FevLocalCloudManagementServices fev = FevLocalMain.getLocalMain().getFevLocalCloudManagementServices();
		FevUpdateSecurityInfoAccountManagementRequest request = fev.updateSecurityInfo(accountName, securityClassification);
		
		// wrap up result
		FevManagementRequestFinishedEvent sme = new FevManagementRequestFinishedEvent(securityDepartmentClerk,
																					  FevEvent.COMMAND_MANAGEMENT_REQUEST_FINISHED,
																					  request);
		
		// The clerk's event is handed over before returning, whatever return code the request
		// carries.
		FevLocalMain.getLocalMain().getFevEventHandler().processEventInAWTEventDispatchThread(sme);

		// return the response code
		return request.getReturnCode();
	}
}
