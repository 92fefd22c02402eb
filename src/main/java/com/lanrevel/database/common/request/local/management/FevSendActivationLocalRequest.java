package com.lanrevel.database.common.request.local.management;

import com.lanrevel.database.common.request.local.FevLocalRequest;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.database.local.assignment.FevAssignment;
import com.lanrevel.fev.blobstuff.FevBlobDB;
import com.lanrevel.fevgdi.clerk.adminoperations.operation.FevAdminOperationClerk;
import com.lanrevel.fevgdi.event.fevevent.FevManagementRequestFinishedEvent;
import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevmain.FevActivationKey;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.localcloud.FevActivateAccountManagementRequest;
import com.lanrevel.localcloud.FevLocalCloudManagementServices;
import com.lanrevel.text.FevString;

/**
 * Class FevSendActivationLocalRequest is created with the params for an activation form.
 * It provides a method to send it to the Fev Cloud.
 */
public class FevSendActivationLocalRequest extends FevLocalRequest {
	/**
	 * Clerk that is sent the finished event so the user can be told the outcome.
	 */
	private FevAdminOperationClerk activationDepartmentClerk;
	private FevActivationKey activationKey;
	private FevAccountName accountName;
	private FevString billingEmailAddress;
	private FevString notificationEmailAddress;
	private FevString organizationName;
	private FevString registeredAddress;
	private FevString deliveryAddress;
	/**
	 * Held in this request until processing and passed to activateAccount as given.
	 */
	private FevString executivePassword;
	/**
	 * Only the reference is kept. Changes made to the blob before processing are what gets sent.
	 */
	private FevBlobDB databaseData;

	/**
	 * This constructor collects the activation data for the account.
	 * 
	 * @param activationDepartmentClerk The ActivationDepartmentClerk that handles this
	 *                                  request
	 * @param activationKey
	 * @param accountName
	 * @param billingEmailAddress
	 * @param notificationEmailAddress
	 * @param organizationName
	 * @param registeredAddress
	 * @param deliveryAddress
	 * @param executivePassword
	 * @param databaseData
	 */
	public FevSendActivationLocalRequest(FevAdminOperationClerk activationDepartmentClerk,
			FevActivationKey activationKey, FevAccountName accountName,
			FevString billingEmailAddress, FevString notificationEmailAddress,
			FevString organizationName, FevString registeredAddress,
			FevString deliveryAddress, FevString executivePassword, FevBlobDB databaseData) {
		// requestHandle is inherited from FevLocalRequest and set here for this request kind.
		requestHandle = 114;
		this.activationDepartmentClerk = activationDepartmentClerk;
		this.activationKey = activationKey;
		this.accountName = accountName;
		this.billingEmailAddress = billingEmailAddress;
		this.notificationEmailAddress = notificationEmailAddress;
		this.organizationName = organizationName;
		this.registeredAddress = registeredAddress;
		this.deliveryAddress = deliveryAddress;
		this.executivePassword = executivePassword;
		this.databaseData = databaseData;
	}// end constructor

	/**
	 * Method processLocalRequest activates the account and notifies the clerk.
	 * 
	 * @return the return code of the management request
	 */
	@Override
	public int processLocalRequest(FevLocalSessionForCentralService localSession,
			FevAssignment assistant) {
		// Get the management services
		FevLocalCloudManagementServices localCloudManagementServices = FevLocalMain
				.getLocalMain().getFevLocalCloudManagementServices();
		// The arguments follow the constructor's order. Several are FevString, so swapping two
		// still compiles but sends the wrong values.
		FevActivateAccountManagementRequest activateAccountManagementRequest = localCloudManagementServices
				.activateAccount(activationKey, accountName, billingEmailAddress,
						notificationEmailAddress, organizationName, registeredAddress,
						deliveryAddress, executivePassword, databaseData, -1);
		// Send back the request finished so that the user can be notified
		FevManagementRequestFinishedEvent managementRequestFinishedEvent = new FevManagementRequestFinishedEvent(
				activationDepartmentClerk,
				30043,
				activateAccountManagementRequest);
		// Send it
		FevLocalMain.getLocalMain().getFevEventHandler()
				.processEventInAWTEventDispatchThread(managementRequestFinishedEvent);
		// return done
		return activateAccountManagementRequest.getReturnCode();
	}// end processLocalRequest
}// end FevSendActivationLocalRequest
