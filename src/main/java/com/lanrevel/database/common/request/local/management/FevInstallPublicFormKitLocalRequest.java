package com.lanrevel.database.common.request.local.management;

import com.lanrevel.database.common.request.local.FevLocalRequest;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.database.local.assignment.FevAssignment;
import com.lanrevel.fev.blobstuff.FevBlobDB;
import com.lanrevel.fevgdi.clerk.adminoperations.operation.FevAdminOperationClerk;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevManagementRequestFinishedEvent;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.localcloud.FevInstallPublicFormKitManagementRequest;
import com.lanrevel.localcloud.FevLocalCloudManagementServices;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

/**
 * Class FevInstallPublicFormKitLocalRequest installs a public form kit and notifies the
 * requesting clerk when finished.
 */
public class FevInstallPublicFormKitLocalRequest extends FevLocalRequest {
	/**
	 * Clerk that is sent the finished event carrying the install request.
	 */
	private FevAdminOperationClerk cloudCentralFilingDepartmentClerk;
	private String swarmName;
	/**
	 * Stored without a range check and passed to installPublicFormKit unchanged.
	 */
	private int serverNumber;
	private FevString formKitName;
	/**
	 * Only the reference is kept. Changes made to the blob before processing are what gets sent.
	 */
	private FevBlobDB formKitData;

	/**
	 * Constructor FevInstallPublicFormKitLocalRequest. Logs as fatal since it is not used
	 * at present.
	 * 
	 * @param cloudCentralDepartmentClerk
	 * @param swarmName
	 * @param serverNumber
	 * @param formKitName
	 * @param formKitData
	 */
	public FevInstallPublicFormKitLocalRequest(
			FevAdminOperationClerk cloudCentralDepartmentClerk, String swarmName,
			int serverNumber, FevString formKitName, FevBlobDB formKitData) {
		// requestHandle is set first; after the log call the fields are stored as usual.
		requestHandle = 112;
		Log.fatal("NOT USED AT PRESENT");
		cloudCentralFilingDepartmentClerk = cloudCentralDepartmentClerk;
		this.swarmName = swarmName;
		this.serverNumber = serverNumber;
		this.formKitName = formKitName;
		this.formKitData = formKitData;
	}// end constructor

	/**
	 * Method processLocalRequest installs the public form kit and sends a management
	 * request finished event to the clerk.
	 */
	@Override
	public int processLocalRequest(FevLocalSessionForCentralService localSession,
			FevAssignment assistant) {
		// Get management services
		FevLocalCloudManagementServices localCloudManagementServices = FevLocalMain
				.getLocalMain().getFevLocalCloudManagementServices();
		// formKitName goes through as given. Unlike the get request, no URL encoding is applied
		// before the call.
		FevInstallPublicFormKitManagementRequest installPublicFormKitManagementRequest = localCloudManagementServices
				.installPublicFormKit(swarmName, serverNumber, formKitName, formKitData);
		// Same notification pattern as the other management requests. The clerk gets the request
		// object and this method returns its return code.
		FevManagementRequestFinishedEvent managementRequestFinishedEvent = new FevManagementRequestFinishedEvent(
				cloudCentralFilingDepartmentClerk,
				FevEvent.COMMAND_MANAGEMENT_REQUEST_FINISHED,
				installPublicFormKitManagementRequest);
		// Send it
		FevLocalMain.getLocalMain().getFevEventHandler()
				.processEventInAWTEventDispatchThread(managementRequestFinishedEvent);
		// return done
		return installPublicFormKitManagementRequest.getReturnCode();
	}// end processLocalRequest
}// end FevInstallPublicFormKitLocalRequest
