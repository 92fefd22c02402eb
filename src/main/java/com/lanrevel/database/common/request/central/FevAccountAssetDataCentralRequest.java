/*
 * Carries one store, retrieve, list or delete operation on account assets from a local session to
 * the central instance and brings the outcome back. The caller builds the request with an asset
 * id, optional data and an operation code. writeRequestData and readRequestData move those three
 * fields across in a fixed order. On the central side processRequestOnFormeverCentral runs the
 * operation against the indeli base and fills the return code and the result fields.
 * writeReplyData and readReplyData then carry a payload whose shape depends on the operation, so
 * the reading instance must already hold the same operation code.
 */
package com.lanrevel.database.common.request.central;

import com.lanrevel.database.central.indelibase.FevIndeliBase;
import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.fev.blobstuff.FevBlobDB;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevAccountAssetDataCentralRequest extends FevCentralRequest {

	// operation enums
	public static final int STORE = 0;
	/**
	 * Operation codes, sent as an int in the request data.
	 */
	public static final int RETRIEVE = 1;
	public static final int LIST = 2;
	public static final int DELETE = 3;
	
	/**
	 * Values placed in operationReturnCode; STORE and DELETE also take whatever the indeli base
	 * returns.
	 */
	public static final int STATUS_OK = 0;
	public static final int STATUS_ERROR = -1;
	
	
	private FevBlobDB assetDataToStore;
	private FevAccountAssetID accountAssetID;
	private int operation;
	private int operationReturnCode;
	
	private FevBlobDB retrievedAssetData;
	/**
	 * Starts empty so getMetaDataList returns a list even before a LIST reply arrives.
	 */
	private ArrayList<FevAccountAssetMetaData> metaDataList = new ArrayList<FevAccountAssetMetaData>();


	public FevAccountAssetDataCentralRequest() {
		// Handle 27 identifies this request kind; FevRequest checks handles the same way.
		requestHandle = 27;
	}

	public FevAccountAssetDataCentralRequest(
			FevAccountAssetID accountAssetID, 
			FevBlobDB assetData, 
			int operation) {
		this();
		this.accountAssetID = accountAssetID;
		this.assetDataToStore = assetData;
		this.operation = operation;
	}

	public int getOperation() { return operation; }
	public FevAccountAssetID getAccountAssetID() { return accountAssetID; }

	@Override
	public int processRequestOnFormeverCentral(FevCentralInstanceSession centralInstanceSession) {
		
		FevIndeliBase indeliBase = FevCommonMain.getFevCentralInstanceMainFromCurrentThread().getFevIndeliBase();
		// Reset on each run; RETRIEVE and LIST never change it, so they report STATUS_OK.
		this.operationReturnCode = FevAccountAssetDataCentralRequest.STATUS_OK; 

		// Store, retrieve and delete act only on assets of the session's own account.
		if ((operation == STORE || operation == RETRIEVE || operation == DELETE)
				&& !centralInstanceSession.getFormeverAccountName().equals(accountAssetID.getAccountName())) {
			// The account check fails through the return code while the method itself still
			// returns OK, so the caller learns of it from getOperationReturnCode. LIST is exempt
			// because it always queries the session's own account.
			operationReturnCode = FevAccountAssetDataCentralRequest.STATUS_ERROR;
			return OK;
		}

		switch (operation) {
		case STORE:
			
			operationReturnCode = indeliBase.addOrReplaceAccountAsset(
					accountAssetID, assetDataToStore);
			break;

		case RETRIEVE:
			retrievedAssetData = indeliBase
					.getAccountAsset(accountAssetID);
			break;

		case LIST:
			metaDataList = indeliBase.getAccountLevelAssetMetaDataList(centralInstanceSession.getFormeverAccountName());
			break;

		case DELETE:
			operationReturnCode = indeliBase.deleteAccountAsset(accountAssetID);
			break;

		default:
			// An unknown operation logs a fatal message and leaves the return code at STATUS_OK.
			Log.fatal("Unknown account asset data central request operation: %d",
					operation);
		}
		
		return OK;
	}

	@Override
	public void processReply(FevLocalSessionForCentralService localSession) {
		// Only logs. The results are read from the getters after readReplyData has filled them.
		Log.logIfReportDebugOn("Reply being processed for report data central request.");
		
	}

	/**
	 * @return the retrievedAssetData
	 */
	public FevBlobDB getRetrievedAssetData() {
		return retrievedAssetData;
	}

	/**
	 * @return the metaDataList
	 */
	public ArrayList<FevAccountAssetMetaData> getMetaDataList() {
		return metaDataList;
	}

	/**
	 * @return the operationReturnCode
	 */
	public int getOperationReturnCode() {
		return operationReturnCode;
	}

	@Override
	protected void writeRequestData(FevOutputStream out)
			throws FevStreamException {
		
		// The order here must match readRequestData field for field. The blob and the id may be
		// null, as with LIST, which needs neither.
		out.writePossiblyNullFevBlobDB(assetDataToStore);
		out.writeInt(operation);
		out.writePossiblyNullFevAccountAssetID(accountAssetID);
	}

	@Override
	public void readRequestData(FevInputStream in)
			throws FevStreamException {

		assetDataToStore = in.readPossiblyNullFevBlobDB();
		operation = in.readInt();
		accountAssetID = in.readPossiblyNullFevAccountAssetID();
	}

	@Override
	protected void writeReplyData(FevOutputStream out)
			throws FevStreamException {
		
		// Markers 12010 and 12011 bracket the reply, and readReplyData checks the same values.
		// Between them come the return code, then the blob for RETRIEVE or a count followed by
		// that many metadata entries for LIST; other operations send only the code.
		out.writeMarker((short) 12010);
		out.writeInt(operationReturnCode);
		
		if (operation == RETRIEVE) {
			out.writePossiblyNullFevBlobDB(retrievedAssetData);
			
		} else if (operation == LIST) {
			int numberMetaDataObjects = metaDataList.size();
			
			out.writeInt(numberMetaDataObjects);
			
			for(FevAccountAssetMetaData accountAssetMetaData:metaDataList) {
				accountAssetMetaData.write(out);
			}
		}
		
		out.writeMarker((short) 12011);
	}

	@Override
	protected void readReplyData(FevInputStream in) throws FevStreamException {
		
		in.readMarker((short) 12010);
		operationReturnCode = in.readInt();
		
		// Branches on this instance's own operation field, which the reply stream does not carry,
		// so it must match the sender's.
		if(operation == RETRIEVE) {
			retrievedAssetData = in.readPossiblyNullFevBlobDB();
			
		} else if (operation == LIST) {
			
			int numberMetaDataObjects = in.readInt();
			// Replaces the list, so entries from an earlier reply are not kept.
			metaDataList = new ArrayList<FevAccountAssetMetaData>();
			
			for(int i=0;i<numberMetaDataObjects;i++) {
				
				FevAccountAssetMetaData accountAssetMetaData = new FevAccountAssetMetaData(in);
				metaDataList.add(accountAssetMetaData);
			}
		}
		in.readMarker((short) 12011);
	}

	@Override
	public FevString toFevString() {
		return new FevString("Account asset data central request.");
	}

	@Override
	public String toString() {
		return toFevString().toString();
	}
}
