package com.lanrevel.database.common.request.local.management;

import com.lanrevel.database.common.request.local.FevLocalRequest;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.database.local.assignment.FevAssignment;
import com.lanrevel.fevgdi.clerk.adminoperations.operation.FevAdminOperationClerk;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevManagementRequestFinishedEvent;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.localcloud.FevGetPublicFormKitManagementRequest;
import com.lanrevel.localcloud.FevLocalCloudManagementServices;
import com.lanrevel.text.FevString;

/**
 * Class FevGetPublicFormKitLocalRequest gets a single public form kit for a swarm and
 * notifies the requesting clerk when finished.
 */
public class FevGetPublicFormKitLocalRequest extends FevLocalRequest {
	/**
	 * Clerk that receives the finished event once processLocalRequest has run the request.
	 */
	private FevAdminOperationClerk cloudCentralFilingDepartmentClerk;
	private String swarmName;
	/**
	 * Stored unencoded. It is URL-encoded only when the request is processed, so a null name
	 * throws there, not in the constructor.
	 */
	private FevString formKitName;

	/**
	 * Constructor FevGetPublicFormKitLocalRequest
	 * 
	 * @param cloudCentralDepartmentClerk
	 * @param swarmName
	 * @param formKitName
	 */
	public FevGetPublicFormKitLocalRequest(FevAdminOperationClerk cloudCentralDepartmentClerk,
			String swarmName, FevString formKitName) {
		// requestHandle is inherited from FevLocalRequest; each local request sets its own in the
		// constructor.
		requestHandle = 110;
		cloudCentralFilingDepartmentClerk = cloudCentralDepartmentClerk;
		this.swarmName = swarmName;
		this.formKitName = formKitName;
	}// end constructor

	/**
	 * Method processLocalRequest gets the public form kit and sends a management request
	 * finished event to the clerk.
	 */
	@Override
	public int processLocalRequest(FevLocalSessionForCentralService localSession,
			FevAssignment assistant) {
		// Get management services
		FevLocalCloudManagementServices localCloudManagementServices = FevLocalMain
				.getLocalMain().getFevLocalCloudManagementServices();
		// The form kit name is URL-encoded for the request
		FevGetPublicFormKitManagementRequest getPublicFormKitManagementRequest = localCloudManagementServices
				.getPublicFormKit(swarmName, formKitName.encodeForURL());
		// Built whatever the outcome. The clerk reads the result from the request object it
		// carries, and this method returns that request's return code.
		FevManagementRequestFinishedEvent managementRequestFinishedEvent = new FevManagementRequestFinishedEvent(
				cloudCentralFilingDepartmentClerk,
				FevEvent.COMMAND_MANAGEMENT_REQUEST_FINISHED,
				getPublicFormKitManagementRequest);
		// Send it
		FevLocalMain.getLocalMain().getFevEventHandler()
				.processEventInAWTEventDispatchThread(managementRequestFinishedEvent);
		// return done
		return getPublicFormKitManagementRequest.getReturnCode();
	}// end processLocalRequest
}// end FevGetPublicFormKitLocalRequest
