/*
 * Carries one request for an account asset, chosen by the asset type constants, and the blob
 * database sent back for it. writeRequestData packs the account, type and name in that order and
 * readRequestData unpacks them in the same order. The reply side writes or reads a single
 * possibly-null blob, which getReturnedAsset then exposes.
 */
package com.lanrevel.localcloud;

import com.lanrevel.fev.blobstuff.FevBlobDB;
import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevGetAccountRestorePointManagementRequest extends FevCloudManagementRequest {
	public static final int ACCOUNT_ASSET_TYPE_RESTORE_POINT = 100;
	public static final int ACCOUNT_ASSET_TYPE_CURRENT_DB = 101;
	/**
	 * Any int is accepted here; neither the constructor nor readRequestData checks it against the
	 * two constants.
	 */
	protected int assetType;
	protected FevAccountName accountName;
	protected String urlEncodedRestorePointName;
	protected FevBlobDB returnedAsset;
	private FevEditingMessages errorMessages;
	
	/* Error Constructor */
	public FevGetAccountRestorePointManagementRequest(int returnCode,FevEditingMessages errorMessages) {
		this();
		this.returnCode=returnCode;
		this.errorMessages=errorMessages;
	}


	public FevGetAccountRestorePointManagementRequest() {
		// Every constructor chains here through this(), so each instance passes the fixed byte 103
		// to the superclass.
		super((byte) 103);
	}
	
	/* Normal Constructor for Request */
	public FevGetAccountRestorePointManagementRequest(FevAccountName accountName,int assetType,String urlEncodedRestorePointName) {
		this();
		this.accountName = accountName;
		this.assetType = assetType;
		this.urlEncodedRestorePointName = urlEncodedRestorePointName;
	}
	

	public FevBlobDB getReturnedAsset() {
		return(returnedAsset);
	}

	@Override
	public void processRequestOnFormeverCloud() {
		Log.fatal("Process Request On Formever Cloud cannot be called on the local");
	}	
	
	public void writeRequestData(FevOutputStream out) throws FevStreamException{
		accountName.write(out);
		out.writeInt(assetType);
		// The name may be null here, and readRequestData reads it back with the matching
		// possibly-null call so both sides stay aligned.
		out.writePossiblyNullString(urlEncodedRestorePointName);
	}
	
	public void readRequestData(FevInputStream in) throws FevStreamException{
		accountName=FevAccountName.constructFevAccountNameFromInputStream(in);
		assetType=in.readInt();
		urlEncodedRestorePointName=in.readPossiblyNullString();
	}

	public void writeSpecializedReplyData(FevOutputStream out) throws FevStreamException{
		out.writePossiblyNullFevBlobDB(returnedAsset);
	}
	
	public void readSpecializedReplyData(FevInputStream in) throws FevStreamException{
		returnedAsset=in.readPossiblyNullFevBlobDB();
	}

}
