package com.lanrevel.database.common.request.local.management;

import com.lanrevel.database.common.request.local.FevLocalRequest;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.database.local.assignment.FevAssignment;
import com.lanrevel.fevgdi.clerk.adminoperations.operation.FevAdminOperationClerk;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevManagementRequestFinishedEvent;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.localcloud.FevGetPublicFormKitsListManagementRequest;
import com.lanrevel.localcloud.FevLocalCloudManagementServices;

/**
 * Class FevGetPublicFormKitsListLocalRequest gets the list of all available Public Form
 * Kits for a Swarm and notifies the requesting clerk when finished.
 */
public class FevGetPublicFormKitsListLocalRequest extends FevLocalRequest {
	/**
	 * Clerk that is sent the finished event carrying the list request.
	 */
	private FevAdminOperationClerk cloudCentralFilingDepartmentClerk;
	private String swarmName;

	/**
	 * Constructor FevGetPublicFormKitsListLocalRequest
	 * 
	 * @param cloudCentralDepartmentClerk
	 * @param swarmName
	 */
	public FevGetPublicFormKitsListLocalRequest(
			FevAdminOperationClerk cloudCentralDepartmentClerk, String swarmName) {
		// requestHandle is inherited from FevLocalRequest and set here for this request kind.
		requestHandle = 108;
		cloudCentralFilingDepartmentClerk = cloudCentralDepartmentClerk;
		this.swarmName = swarmName;
	}// end constructor

	/**
	 * Method processLocalRequest gets the public form kits list and sends a management
	 * request finished event to the clerk.
	 */
	@Override
	public int processLocalRequest(FevLocalSessionForCentralService localSession,
			FevAssignment assistant) {
		// Get management services
		FevLocalCloudManagementServices localCloudManagementServices = FevLocalMain
				.getLocalMain().getFevLocalCloudManagementServices();
		// Only the swarm name is passed. Unlike the single form kit request, nothing is
		// URL-encoded here.
		FevGetPublicFormKitsListManagementRequest getPublicFormKitsListManagementRequest = localCloudManagementServices
				.getPublicFormKitsList(swarmName);
		// Sent even when the request failed. The clerk sees the failure through the request
		// object, and this method returns the same return code.
		FevManagementRequestFinishedEvent managementRequestFinishedEvent = new FevManagementRequestFinishedEvent(
				cloudCentralFilingDepartmentClerk,
				FevEvent.COMMAND_MANAGEMENT_REQUEST_FINISHED,
				getPublicFormKitsListManagementRequest);
		// Send it
		FevLocalMain.getLocalMain().getFevEventHandler()
				.processEventInAWTEventDispatchThread(managementRequestFinishedEvent);
		// return done
		return getPublicFormKitsListManagementRequest.getReturnCode();
	}// end processLocalRequest
}// end FevGetPublicFormKitsListLocalRequest
