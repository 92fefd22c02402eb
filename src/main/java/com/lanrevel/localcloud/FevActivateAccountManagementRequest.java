package com.lanrevel.localcloud;

import com.lanrevel.database.local.FevLocalLoginInfo;
import com.lanrevel.fev.blobstuff.FevBlobDB;
import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevmain.FevActivationKey;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

// Central server messages
// Arguments (!EC
// "activationKey"							FevActivationKey
// "accountName"							FevAccountName
// "billingEmailAddress"					FevString
// "notificationEmailAddress"				FevString
// "organizationName"						FevString
// "registrationAddress"					FevString
// "deliveryAddress"						FevString
// "executiveDirectorPassword"				FevString
// "databaseData"							FevBlobDB
// "localNumberOnServerToCopyDataFrom"		int
// (EC!)

// Reply (!E
// "ipAddress"								String
// (E!)

// Local server messages
// Arguments (!EC
// "activationKey"							FevActivationKey
// "accountName"							FevAccountName
// "billingEmailAddress"					FevString
// "notificationEmailAddress"				FevString
// "organizationName"						FevString
// "registrationAddress"					FevString
// "deliveryAddress"						FevString
// "executiveDirectorPassword"				FevString
// "databaseData"							FevBlobDB
// "localNumberOnServerToCopyDataFrom"		int
// (EC!)

// Reply (!E
// "ipAddress"								String
// (E!)


//
// FevActivateAccountManagementRequest
//
// A cloud management request to activate an account.
// 

public class FevActivateAccountManagementRequest extends FevCloudManagementRequest {

	// Request Data
	protected FevActivationKey activationKey;
	protected FevAccountName accountName;
	protected FevString billingEmailAddress;
	protected FevString notificationEmailAddress;
	protected FevString organizationName;
	protected FevString registrationAddress;
	protected FevString deliveryAddress;
	protected FevBlobDB databaseData;
	protected int localNumberOnServerToCopyDataFrom;
	protected FevString executiveDirectorPassword;

	// Reply Data
	protected String ipAddress = "";
	
	// Error Messages, if reply is an error.
	protected FevEditingMessages errorMessages;

	// Default Constructor
	public FevActivateAccountManagementRequest() {
		// Every constructor chains here, so the request always carries type code 64 whichever
		// constructor built it.
		super((byte) 64);
	}

	// Error Constructor
	public FevActivateAccountManagementRequest(int returnCode, FevEditingMessages errorMessages) {
		this();
		// This form carries only a return code and messages. Its request fields stay null, so
		// writeRequestData cannot be called on it.
		this.returnCode = returnCode;
		this.errorMessages = errorMessages;
	}

	// Request Constructor
	public FevActivateAccountManagementRequest(FevActivationKey activationKey,
			FevAccountName accountName,
			FevString billingEmailAddress,
			FevString notificationEmailAddress,
			FevString organizationName,
			FevString registrationAddress,
			FevString deliveryAddress,
			FevString executiveDirectorPassword,
			FevBlobDB databaseData,
			int localNumberOnServerToCopyDataFrom) {
		this();
		this.activationKey = activationKey;
		this.accountName = accountName;
		this.billingEmailAddress = billingEmailAddress;
		this.notificationEmailAddress = notificationEmailAddress;
		this.organizationName = organizationName;
		this.registrationAddress = registrationAddress;
		this.deliveryAddress = deliveryAddress;
		// The password is hashed once, here. getExecutiveDirectorPassword and writeRequestData
		// therefore give the hashed form. readRequestData stores what arrives without hashing it
		// again.
		this.executiveDirectorPassword = FevLocalLoginInfo.hashPassword(executiveDirectorPassword);
		this.databaseData = databaseData;
		this.localNumberOnServerToCopyDataFrom = localNumberOnServerToCopyDataFrom;
	}

	// Process
	@Override
	public void processRequestOnFormeverCloud() {
		// This request is only built and sent on the local side. Calling the processing step here
		// only logs a fatal message.
		Log.fatal("Process Request On Formever Cloud cannot be called on the local");
	}

	// Services routines
	public String getIpAddress() {return this.ipAddress;}
	public FevString getExecutiveDirectorPassword() {return executiveDirectorPassword;}
	public boolean isError() {
		// Only a positive return code counts as an error. Zero and negative codes do not.
		return this.returnCode > 0;
	}

	// Write out the request data
	@Override
	public void writeRequestData(FevOutputStream os) throws FevStreamException {
		// The field order here must match readRequestData exactly. The password goes before
		// databaseData, unlike the field declarations. Every field except databaseData must be
		// non-null.
		activationKey.write(os);
		accountName.write(os);
		billingEmailAddress.write(os);
		notificationEmailAddress.write(os);
		organizationName.write(os);
		registrationAddress.write(os);
		deliveryAddress.write(os);
		executiveDirectorPassword.write(os);
		// The boolean tells the reader whether a blob follows. If the flag is false, databaseData
		// is left null on the reading side.
		boolean hasDatabaseData = databaseData != null;
		os.writeBoolean(hasDatabaseData);
		if (hasDatabaseData) databaseData.write(os);
		os.writeInt(localNumberOnServerToCopyDataFrom);
	}
	
	// Read in the request data
	@Override
	public void readRequestData(FevInputStream is) throws FevStreamException {
		activationKey = new FevActivationKey(is);
		accountName = FevAccountName.constructFevAccountNameFromInputStream(is);
		billingEmailAddress = FevString.constructFevStringFromInputStream(is);
		notificationEmailAddress = FevString.constructFevStringFromInputStream(is);
		organizationName = FevString.constructFevStringFromInputStream(is);
		registrationAddress = FevString.constructFevStringFromInputStream(is);
		deliveryAddress = FevString.constructFevStringFromInputStream(is);
		executiveDirectorPassword = FevString.constructFevStringFromInputStream(is);
		boolean hasDatabaseData = is.readBoolean();
		if (hasDatabaseData) databaseData = FevBlobDB.constructFevBLobDBFromInputStream(is);
		localNumberOnServerToCopyDataFrom = is.readInt();
	}

	// Write out the specialized reply data
	@Override
	public void writeSpecializedReplyData(FevOutputStream os) throws FevStreamException {
		// The reply is the return code, then the address string. readSpecializedReplyData must
		// read them in this order.
		os.writeInt(this.returnCode);
		os.writeString(ipAddress);
	}
	
	// Read in the specialized reply data
	@Override
	public void readSpecializedReplyData(FevInputStream is) throws FevStreamException {
		this.returnCode = is.readInt();
		ipAddress = is.readString();
	}
	
}
