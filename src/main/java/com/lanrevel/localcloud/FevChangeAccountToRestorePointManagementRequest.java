package com.lanrevel.localcloud;

import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

//
// FevChangeAccountToRestorePointManagementRequest
//
// A cloud management request to change an account to a restore point.
// 

public class FevChangeAccountToRestorePointManagementRequest extends FevCloudManagementRequest {

	// Request Data
	protected FevAccountName accountName;
	protected FevString restorePointName;

	// Reply Data
	// None

	// Error Messages, if reply is an error.
	private FevEditingMessages errorMessages;
	
	// Default Constructor
	public FevChangeAccountToRestorePointManagementRequest() {
		// Every constructor chains here, so this request always carries type code 101.
		super((byte) 101);
	}

	// Error Constructor
	public FevChangeAccountToRestorePointManagementRequest(int returnCode, FevEditingMessages errorMessages) {
		// This form carries only a return code and messages. accountName and restorePointName stay
		// null, so writeRequestData cannot be called on it.
		this();
		this.returnCode = returnCode;
		this.errorMessages = errorMessages;
	}

	// Normal Constructor
	public FevChangeAccountToRestorePointManagementRequest(FevAccountName accountName, FevString restorePointName) {
		this();
		this.accountName = accountName;
		this.restorePointName = restorePointName;
	}
	
	// Process
	@Override
	public void processRequestOnFormeverCloud() {
		// Processing is not done on the local side; calling this only logs.
		Log.fatal("Process Request On Formever Cloud cannot be called on the local");
	}
	
	// Write out the request data
	@Override
	public void writeRequestData(FevOutputStream os) throws FevStreamException {
		// The account name is written first, then the restore point name. readRequestData reads
		// them in the same order, and both must be non-null.
		accountName.write(os);
		restorePointName.write(os);
	}
	
	// Read in the request data
	@Override
	public void readRequestData(FevInputStream is) throws FevStreamException {
		accountName = FevAccountName.constructFevAccountNameFromInputStream(is);
		restorePointName = FevString.constructFevStringFromInputStream(is);
	}
	
	// Write out the specialized reply data - none

	@Override
	public void writeSpecializedReplyData(FevOutputStream os) throws FevStreamException {
	}
	
	// Read in the specialized reply data - none

	@Override
	public void readSpecializedReplyData(FevInputStream is) throws FevStreamException {
	}
	
}
