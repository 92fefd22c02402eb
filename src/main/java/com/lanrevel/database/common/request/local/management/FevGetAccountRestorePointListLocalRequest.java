/*
 * Lists the restore points of an account and delivers the list to a clerk. In cloud mode, the
 * local cloud management services build and fill the management request. Otherwise, the list of
 * local restore point instance properties is read from the instance directory and put into a
 * request made here. Either path then wraps the request in a management-request-finished event for
 * the clerk, hands it to the event handler for the AWT event dispatch thread, and returns a return
 * code.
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
import com.lanrevel.fevmain.initialization.FevInstanceDirectory;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.localcloud.FevGetAccountRestorePointsListManagementRequest;
import com.lanrevel.localcloud.FevLocalCloudManagementServices;

import java.util.ArrayList;

public class FevGetAccountRestorePointListLocalRequest extends FevLocalRequest {

	private FevAdminOperationClerk cloudCentralFilingDepartmentClerk;
	private FevAccountName accountName;

	public FevGetAccountRestorePointListLocalRequest(FevAdminOperationClerk cloudCentralDepartmentClerk, FevAccountName accountName) {
		requestHandle = GET_ACCOUNT_RESTORE_POINT_LIST_LOCAL_REQUEST;
		cloudCentralFilingDepartmentClerk = cloudCentralDepartmentClerk;
		this.accountName = accountName;
	}

	public int processLocalRequest(FevLocalSessionForCentralService localSession, FevAssignment assistant) {
		if (FevLocalMain.getLocalMain().isCloudMode()) {
			return processLocalRequestUsingCloudManagementRequest();
		} else {
			return processLocalRequestOnLocalMachine();
		}
	}

	private int processLocalRequestOnLocalMachine() {
		// The local path has no failure branch, so its code is always 0.
		int returnCode = 0;
		ArrayList<FevComplexProperty> listOfLocalRestorePoints = FevInstanceDirectory.getListOfLocalRestorePointInstanceProperties();
		// The request is built here so the clerk receives the same request type that the cloud
		// path returns.
		FevGetAccountRestorePointsListManagementRequest getAccountRestorePointsListManagementRequest = new FevGetAccountRestorePointsListManagementRequest(
				accountName);
		// The list is attached unfiltered; the account name is only stored on the request and is
		// not used to select restore points.
		getAccountRestorePointsListManagementRequest.setInstanceProperties(listOfLocalRestorePoints);
		getAccountRestorePointsListManagementRequest.setReturnCode(returnCode);
		FevManagementRequestFinishedEvent managementRequestFinishedEvent = new FevManagementRequestFinishedEvent(cloudCentralFilingDepartmentClerk,
				FevEvent.COMMAND_MANAGEMENT_REQUEST_FINISHED, getAccountRestorePointsListManagementRequest);
		FevLocalMain.getLocalMain().getFevEventHandler().processEventInAWTEventDispatchThread(managementRequestFinishedEvent);
		return returnCode;
	}

	/**
	 * Public, unlike the local-machine method, so outside callers can reach it directly and bypass
	 * the cloud-mode check.
	 */
	public int processLocalRequestUsingCloudManagementRequest() {
		FevLocalCloudManagementServices localCloudManagementServices;
		
			localCloudManagementServices = FevLocalMain.getLocalMain().getFevLocalCloudManagementServices();
			FevGetAccountRestorePointsListManagementRequest getAccountRestorePointsListManagementRequest = localCloudManagementServices
					.getAccountRestorePointList(accountName);
			FevManagementRequestFinishedEvent managementRequestFinishedEvent = new FevManagementRequestFinishedEvent(cloudCentralFilingDepartmentClerk,
					FevEvent.COMMAND_MANAGEMENT_REQUEST_FINISHED, getAccountRestorePointsListManagementRequest);
			FevLocalMain.getLocalMain().getFevEventHandler().processEventInAWTEventDispatchThread(managementRequestFinishedEvent);
			return getAccountRestorePointsListManagementRequest.getReturnCode();

	}

}
