/*
 * Sends an account's contact details, usage settings and third-party service entries to the local
 * cloud management services as a local request with handle 115. Processing passes the values to
 * updateContactInfo and wraps the returned management request in a finished event addressed to the
 * clerk. It then hands that event to the event handler's AWT dispatch path and returns the same
 * request's return code, so the clerk and the caller see one outcome.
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
import com.lanrevel.localcloud.FevUpdateContactInfoAccountManagementRequest;
import com.lanrevel.localcloud.thirdpartyservices.FevAccountThirdPartyServiceInfo;
import com.lanrevel.text.FevString;

import java.util.ArrayList;

public class FevUpdateContactInfoLocalRequest extends FevLocalRequest {
	
	// clerk notified when the request finishes
	private FevAdminOperationClerk contactInfoDepartmentClerk;
	
	// account to update
	private FevAccountName accountName;
	
	private FevString organizationName;
	private FevString registeredAddress;
	private FevString deliveryAddress;
	private FevString billingEmail;
	private FevString notificationEmail;
	/**
	 * Both int settings are passed to updateContactInfo exactly as given, with no range checks
	 * here.
	 */
	private int defaultUsageMode;
	private int multilingualOperation;
	
	/**
	 * Only the reference is stored, so changes the caller makes to the list before processing
	 * reach the update.
	 */
	private ArrayList<FevAccountThirdPartyServiceInfo> thirdPartyServiceInfos;

	public FevUpdateContactInfoLocalRequest(FevAdminOperationClerk contactInfoDepartmentClerk,
											FevAccountName accountName,
											FevString organizationName,
											FevString registeredAddress,
											FevString deliveryAddress,
											FevString billingEmail,
											FevString notificationEmail,
											int defaultUsageMode,
											int multilingualOperation,
											ArrayList<FevAccountThirdPartyServiceInfo> thirdPartyServiceInfos) {
		// Each local request class here sets its own requestHandle in its constructor, and this
		// one uses 115.
		this.requestHandle = 115;
		this.contactInfoDepartmentClerk = contactInfoDepartmentClerk;
		this.accountName = accountName;
		this.organizationName = organizationName;
		this.registeredAddress = registeredAddress;
		this.deliveryAddress = deliveryAddress;
		this.billingEmail = billingEmail;
		this.notificationEmail = notificationEmail;
		this.defaultUsageMode = defaultUsageMode;
		this.multilingualOperation = multilingualOperation;
		this.thirdPartyServiceInfos = thirdPartyServiceInfos;
	}
	
	/**
	 * Runs on the thread that calls it, and ignores the session and assistant arguments. The
	 * management request returned by updateContactInfo is used twice: as the event payload and as
	 * the source of the returned code.
	 */
	@Override
	public int processLocalRequest(FevLocalSessionForCentralService session, FevAssignment assistant) {
		
		// run the update through the local cloud management services
		FevLocalCloudManagementServices fev = FevLocalMain.getLocalMain().getFevLocalCloudManagementServices();
		FevUpdateContactInfoAccountManagementRequest request = fev.updateContactInfo(accountName, organizationName, registeredAddress, deliveryAddress, billingEmail, notificationEmail, defaultUsageMode, multilingualOperation, thirdPartyServiceInfos);
		
		// wrap up result
		FevManagementRequestFinishedEvent sme = new FevManagementRequestFinishedEvent(contactInfoDepartmentClerk, FevEvent.COMMAND_MANAGEMENT_REQUEST_FINISHED, request);
		
		// The event is handed to the event handler's AWT dispatch thread method rather than
		// delivered to the clerk directly from this thread.
		FevLocalMain.getLocalMain().getFevEventHandler().processEventInAWTEventDispatchThread(sme);

		// return the response code
		return request.getReturnCode();
	}
}
