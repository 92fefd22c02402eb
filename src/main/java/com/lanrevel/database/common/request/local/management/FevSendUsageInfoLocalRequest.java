package com.lanrevel.database.common.request.local.management;

import com.lanrevel.database.common.request.local.FevLocalRequest;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.database.local.assignment.FevAssignment;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.localcloud.FevLocalCloudManagementServices;
import com.lanrevel.localcloud.FevSendUsageInfoManagementRequest;
import com.lanrevel.localcloud.usageinfo.FevUsageInfo;

/**
 * The class FevSendUsageInfoLocalRequest sends the opt-in usage info.
 */
public class FevSendUsageInfoLocalRequest extends FevLocalRequest
{
/**
 * Only the reference is kept and passed to sendOptInData when processed.
 */
private FevUsageInfo usageInfo;
	
	/**
	 * Constructor FevSendUsageInfoLocalRequest
	 * 
	 */
	public FevSendUsageInfoLocalRequest(FevUsageInfo usageInfo)
	{
		// requestHandle is inherited from FevLocalRequest and set here for this request kind.
		requestHandle = 104;
		this.usageInfo = usageInfo;
	}// end constructor

	/**
	 * Method processLocalRequest sends the usage info and returns the request's return
	 * code.
	 */
	@Override
	public int processLocalRequest(FevLocalSessionForCentralService localSession,
			FevAssignment assistant) 
	{
		// Get the management services
		FevLocalCloudManagementServices localCloudManagementServices = FevLocalMain.getLocalMain().getFevLocalCloudManagementServices();
		// No finished event is sent for this request. Its return code, returned below, is the only
		// result.
		FevSendUsageInfoManagementRequest sendUsageInfoManagementRequest = localCloudManagementServices.sendOptInData(usageInfo);
		return sendUsageInfoManagementRequest.getReturnCode();
	}// end processLocalRequest
}// end FevSendUsageInfoLocalRequest
