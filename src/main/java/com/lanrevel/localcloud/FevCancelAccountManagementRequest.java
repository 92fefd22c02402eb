package com.lanrevel.localcloud;

import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

//
// FevCancelAccountManagementRequest
//
// A cloud management request to cancel an account.
// 

public class FevCancelAccountManagementRequest extends FevCloudManagementRequest {

	// Request Data
	protected FevAccountName accountName;
	protected String cancellationCode;

	// Reply Data
	// None
	
	// Error Messages, if reply is an error.
	protected FevEditingMessages errorMessages;
	
	// Constants
	public static final String CANCELLATION_CODE_REQUEST = "CODE_REQUEST";

	// Default Constructor
	public FevCancelAccountManagementRequest() {
		// Every constructor chains here, so this request always carries type code 98.
		super((byte) 98);
	}

	// Normal Constructor
	public FevCancelAccountManagementRequest(FevAccountName accountName, String cancellationCode) {
		this();
		this.accountName = accountName;
		this.cancellationCode = cancellationCode;
	}
	
	// Error Constructor
	public FevCancelAccountManagementRequest(int returnCode, FevEditingMessages errorMessages) {
		this();
		this.returnCode = returnCode;
		this.errorMessages = errorMessages;
	}
	
	// isRequestForCancellationCode
	public boolean isRequestForCancellationCode() {
		// A cancellationCode equal to CANCELLATION_CODE_REQUEST asks for a code rather than
		// supplying one. A null code, as after the error constructor, throws NullPointerException
		// here.
		return this.cancellationCode.equals(CANCELLATION_CODE_REQUEST);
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
		accountName.write(os);
		// The account name is written first, then the code. readRequestData reads them in the same
		// order.
		os.writeString(cancellationCode);
		
	}
	
	// Read in the request data
	@Override
	public void readRequestData(FevInputStream is) throws FevStreamException {
		accountName = FevAccountName.constructFevAccountNameFromInputStream(is);
		cancellationCode = is.readString();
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
