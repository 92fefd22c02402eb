/*
 * Fetches one public form kit by its URL-encoded name. The request packs only that name with
 * writeString, so the name should be non-null. The reply packs the kit as a possibly-null blob
 * database, which getFormKitBlobDB returns after readSpecializedReplyData.
 */
package com.lanrevel.localcloud;

import com.lanrevel.fev.blobstuff.FevBlobDB;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevGetPublicFormKitManagementRequest extends
FevCloudManagementRequest {
	protected String urlEncodedFormKitName;
	protected FevBlobDB formKitBlobDB;
	private FevEditingMessages errorMessages;
	
	/* Error Constructor */
	public FevGetPublicFormKitManagementRequest(int returnCode,FevEditingMessages errorMessages) {
		this();
		this.returnCode=returnCode;
		this.errorMessages=errorMessages;
	}

	public FevGetPublicFormKitManagementRequest() {
		// Every constructor chains here, passing the fixed byte 88 to the superclass.
		super((byte) 88);
	}

	public FevGetPublicFormKitManagementRequest(String urlEncodedFormKitName) {
		this();
		this.urlEncodedFormKitName = urlEncodedFormKitName;
	}
	
	public FevBlobDB getFormKitBlobDB() {
		return(formKitBlobDB);
	}


	@Override
	public void processRequestOnFormeverCloud() {
		Log.fatal("Process Request On Formever Cloud cannot be called on the local");
	}

	
	public void writeRequestData(FevOutputStream out) throws FevStreamException{
		out.writeString(urlEncodedFormKitName);
		
	}
	
	public void readRequestData(FevInputStream in) throws FevStreamException{
		urlEncodedFormKitName=in.readString();
	}

	public void writeSpecializedReplyData(FevOutputStream out) throws FevStreamException{
		// A null blob is allowed here and comes back as null on the reading side.
		out.writePossiblyNullFevBlobDB(formKitBlobDB);
	}
	
	public void readSpecializedReplyData(FevInputStream in) throws FevStreamException{
		formKitBlobDB=in.readPossiblyNullFevBlobDB();
	}
	

}
