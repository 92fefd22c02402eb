/*
 * Sends, under type code 85, a new security classification for an account. The request body is the
 * account name followed by the classification as an int, and readRequestData reads them back in
 * that order. A reply constructor sets a return code and error messages, while the specialized
 * reply hooks carry no data. Cloud-side processing only logs a fatal message.
 */
package com.lanrevel.localcloud;

import com.lanrevel.database.common.director.FevDirectorInfo;
import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/** Management Request FevUpdateSecurityInfoAccountManagementRequest. This request 
 *  updates the security classification of an account.
 *
 */
public class FevUpdateSecurityInfoAccountManagementRequest extends FevCloudManagementRequest 
{	// Request data members
	protected FevAccountName accountName;
	/**
	 * The value is stored and sent as a plain int, with no range check in this class.
	 */
	protected int securityClassification;

	// Reply data members
	protected FevEditingMessages errorMessages;
	protected ArrayList<FevDirectorInfo>directorInfos;

	/** Construct a new update security info request
	 */
	public FevUpdateSecurityInfoAccountManagementRequest()
	{	super((byte)85);
	}
	
	/** Construct a new update security info request
	 */
	public FevUpdateSecurityInfoAccountManagementRequest(FevAccountName accountName,int securityClassification)
	{	this();
		this.accountName=accountName;
		this.securityClassification=securityClassification;
	}
	
	/** Reply constructor
	 */
	public FevUpdateSecurityInfoAccountManagementRequest(int returnCode,FevEditingMessages errorMessages)
	{	this();
		this.returnCode=returnCode;
		this.errorMessages=errorMessages;
	}
	
	
	@Override
	public void processRequestOnFormeverCloud()
	{	Log.fatal("Process Request On Formever Cloud cannot be called on the local");
	}

	@Override
	public void writeRequestData(FevOutputStream out) throws FevStreamException
	{	accountName.write(out);
		// This must stay after the account name, since readRequestData reads the int only once the
		// account name has been consumed.
		out.writeInt(this.securityClassification);
	}

	@Override
	public void readRequestData(FevInputStream in) throws FevStreamException
	{	accountName=FevAccountName.constructFevAccountNameFromInputStream(in);
		this.securityClassification=in.readInt();
	}
	
	@Override
	public void writeSpecializedReplyData(FevOutputStream out) throws FevStreamException
	{
	}

	@Override
	public void readSpecializedReplyData(FevInputStream in) throws FevStreamException
	{
	}
}
