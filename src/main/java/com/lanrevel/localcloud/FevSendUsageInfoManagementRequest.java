/*
 * Wraps a usage-info payload in a management request with type code 106, to be sent from the local
 * side. The request body is just the FevUsageInfo, written by its own write method and rebuilt
 * through the FevUsageInfo stream constructor, so the wire layout is whatever that class defines.
 * A second constructor builds the reply form with a return code and error messages, and the
 * specialized reply hooks carry no extra data.
 */
package com.lanrevel.localcloud;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.localcloud.usageinfo.FevUsageInfo;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

/** Management Request FevSendUsageInfoManagementRequest
 *    
 */
public class FevSendUsageInfoManagementRequest extends FevCloudManagementRequest 
{	// Request data members
 	protected FevUsageInfo usageInfo;
	
	// Reply data members
	private FevEditingMessages errorMessages;
	
	/** Construct an FevSendUsageInfoManagementRequest. 
	 */
	public FevSendUsageInfoManagementRequest()
	{	super((byte)106);
	}

	/** Construct an FevSendUsageInfoManagementRequest. 
	 */
	public FevSendUsageInfoManagementRequest(FevUsageInfo usageInfo)
	{	this();
		this.usageInfo=usageInfo;
	}

	public FevUsageInfo getUsageInfo()
	{	return this.usageInfo;
	}
	
	/** Reply constructor */
	public FevSendUsageInfoManagementRequest(int returnCode,FevEditingMessages errorMessages)
	{	this();
		this.returnCode=returnCode;
		this.errorMessages=errorMessages;
	}
	
	
	
	@Override
	public void writeSpecializedReplyData(FevOutputStream out) throws FevStreamException
	{
	}

	@Override
	public void readSpecializedReplyData(FevInputStream in) throws FevStreamException
	{	
	}

	@Override
	public void processRequestOnFormeverCloud()
	{	Log.fatal("Process Request On Formever Cloud cannot be called on the local");
	}

	/**
	 * usageInfo must be set before this runs, so a request built only with the no-argument
	 * constructor cannot be written.
	 */
	@Override
	public void writeRequestData(FevOutputStream out) throws FevStreamException
	{	usageInfo.write(out);
	}

	@Override
	public void readRequestData(FevInputStream in) throws FevStreamException
	{	usageInfo=new FevUsageInfo(in);
	}
}
