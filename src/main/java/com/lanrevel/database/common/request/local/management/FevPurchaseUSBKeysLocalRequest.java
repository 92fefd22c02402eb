package com.lanrevel.database.common.request.local.management;

import com.lanrevel.database.common.request.local.FevLocalRequest;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.database.local.assignment.FevAssignment;
import com.lanrevel.fevgdi.clerk.adminoperations.operation.FevAdminOperationClerk;
import com.lanrevel.fevgdi.event.fevevent.FevManagementRequestFinishedEvent;
import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.localcloud.FevLocalCloudManagementServices;
import com.lanrevel.localcloud.FevPurchaseUSBKeysAccountManagementRequest;

/**
 * Class FevPurchaseUSBKeysLocalRequest processes the request for purchase of additional
 * USB keys for an account.
 */
public class FevPurchaseUSBKeysLocalRequest extends FevLocalRequest {
	/**
	 * Clerk that is sent the finished event so the user can be told the outcome.
	 */
	private FevAdminOperationClerk purchasingDepartmentClerk;
	private FevAccountName accountName;
	/**
	 * Not checked here. Zero or negative counts reach purchaseUSBKeys unchanged.
	 */
	private int numberUSBKeysBeingPurchased;

	/**
	 * This constructor collects the accountName and the number of usb keys being
	 * purchased.
	 * 
	 * @param purchasingDepartmentClerk The purchasing department clerk that handles this
	 *                                  request
	 * @param accountName               FevAccountName for the account being added keys
	 * @param numberUSBKeysBeingPurchased
	 */
	public FevPurchaseUSBKeysLocalRequest(FevAdminOperationClerk purchasingDepartmentClerk,
			FevAccountName accountName, int numberUSBKeysBeingPurchased) {
		// requestHandle is inherited from FevLocalRequest and set here for this request kind.
		requestHandle = 113;
		this.purchasingDepartmentClerk = purchasingDepartmentClerk;
		this.accountName = accountName;
		this.numberUSBKeysBeingPurchased = numberUSBKeysBeingPurchased;
	}// end constructor

	/**
	 * Method processLocalRequest purchases the usb keys and notifies the clerk.
	 * 
	 * @param localSession
	 * @param assistant
	 * @return the return code of the management request
	 */
	@Override
	public int processLocalRequest(FevLocalSessionForCentralService localSession,
			FevAssignment assistant) {
		// Get the management services
		FevLocalCloudManagementServices localCloudManagementServices = FevLocalMain
				.getLocalMain().getFevLocalCloudManagementServices();
		// The returned request object is both carried by the finished event and the source of this
		// method's return code.
		FevPurchaseUSBKeysAccountManagementRequest purchaseUSBKeysAccountManagementRequest = localCloudManagementServices
				.purchaseUSBKeys(accountName, numberUSBKeysBeingPurchased);
		// Send back the request finished so that the user can be notified
		FevManagementRequestFinishedEvent managementRequestFinishedEvent = new FevManagementRequestFinishedEvent(
				purchasingDepartmentClerk,
				30043,
				purchaseUSBKeysAccountManagementRequest);
		// Send it
		FevLocalMain.getLocalMain().getFevEventHandler()
				.processEventInAWTEventDispatchThread(managementRequestFinishedEvent);
		// return done
		return purchaseUSBKeysAccountManagementRequest.getReturnCode();
	}// end processLocalRequest
}// end FevPurchaseUSBKeysLocalRequest
