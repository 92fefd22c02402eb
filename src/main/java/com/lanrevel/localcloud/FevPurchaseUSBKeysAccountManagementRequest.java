/*
 * Carries a request, tagged with type code 86, to buy a number of USB keys for an account, and
 * also serves as the reply form holding a return code and error messages. writeRequestData and
 * readRequestData must mirror each other: the account name goes first, then the key count as an
 * int. The specialized reply hooks transfer no data, and cloud-side processing only logs a fatal
 * message.
 */
package com.lanrevel.localcloud;

import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevPurchaseUSBKeysAccountManagementRequest extends FevCloudManagementRequest 
{	protected FevAccountName accountName;
	/**
	 * There is no range check here, so a zero or negative count goes onto the stream unchanged.
	 */
	protected int numberUSBKeysToBePurchased;
	// Reply
	protected FevEditingMessages errorMessages;
	
	public FevPurchaseUSBKeysAccountManagementRequest()
	{	super((byte)86);
	}
	
	public FevPurchaseUSBKeysAccountManagementRequest(int returnCode,FevEditingMessages errorMessages)
	{	this();
		this.returnCode=returnCode;
		this.errorMessages=errorMessages;
	}
	
	
	
	/** Construct a new PurchaseUSB keys request
	 */
	public FevPurchaseUSBKeysAccountManagementRequest(FevAccountName accountName,int numberUSBKeysToBePurchased)
	{	this();
		this.accountName=accountName;
		this.numberUSBKeysToBePurchased=numberUSBKeysToBePurchased;
	}

	
	
	@Override
	public void processRequestOnFormeverCloud()
	{	Log.fatal("Process Request On Formever Cloud cannot be called on the local");
	}
	
	@Override
	public void writeRequestData(FevOutputStream out) throws FevStreamException
	{	accountName.write(out);
		out.writeInt(this.numberUSBKeysToBePurchased);
	}

	@Override
	public void readRequestData(FevInputStream in) throws FevStreamException
	{	accountName=FevAccountName.constructFevAccountNameFromInputStream(in);
		// This is read only after the account name, matching the write order in writeRequestData.
		numberUSBKeysToBePurchased=in.readInt();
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
