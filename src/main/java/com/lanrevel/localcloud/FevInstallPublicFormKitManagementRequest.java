/*
 * Sends one public form kit along with an operation, one of the write or delete constants. The
 * request packs the kit name, a possibly-null blob database and the operation int in that order,
 * and readRequestData reads them back the same way. The reply has no data of its own, so both
 * reply methods are empty.
 */
package com.lanrevel.localcloud;

import com.lanrevel.fev.blobstuff.FevBlobDB;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevInstallPublicFormKitManagementRequest extends
FevCloudManagementRequest {
	public static final int OPERATION_WRITE = 0;
	public static final int OPERATION_DELETE = 1;
	protected FevString formKitName;
	protected FevBlobDB formKitBlobDB;
	protected int operation;
	
	private FevEditingMessages errorMessages;
	
	/* Error Constructor */
	public FevInstallPublicFormKitManagementRequest(int returnCode,FevEditingMessages errorMessages) {
		// Error reply constructor: formKitName stays null, so writeRequestData must not be called
		// on it.
		this();
		this.returnCode=returnCode;
		this.errorMessages=errorMessages;
	}

	public FevInstallPublicFormKitManagementRequest() {
		// Every constructor chains here, passing the fixed byte 105 to the superclass.
		super((byte) 105);
	}

	public FevInstallPublicFormKitManagementRequest(FevString formKitName,FevBlobDB formKitBlobDB,int operation) {
		this();
		this.formKitName = formKitName;
		this.formKitBlobDB = formKitBlobDB;
		this.operation=operation;
	}
	
	public FevBlobDB getFormKitBlobDB() {
		return(formKitBlobDB);
	}


	@Override
	public void processRequestOnFormeverCloud() {
		Log.fatal("Process Request On Formever Cloud cannot be called on the local");
	}

	
	public void writeRequestData(FevOutputStream out) throws FevStreamException{
		formKitName.write(out);
		// The blob may be null here, so a request can carry a name and operation without a kit.
		out.writePossiblyNullFevBlobDB(formKitBlobDB);
		out.writeInt(operation);
	}
		
	public void readRequestData(FevInputStream in) throws FevStreamException{
		formKitName=FevString.constructFevStringFromInputStream(in);
		formKitBlobDB=in.readPossiblyNullFevBlobDB();
		// The operation is read as a plain int and is not checked against the two constants.
		operation=in.readInt();
	}

	public void writeSpecializedReplyData(FevOutputStream out) throws FevStreamException{
	}
	
	public void readSpecializedReplyData(FevInputStream in) throws FevStreamException{
	}

}
