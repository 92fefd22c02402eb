/*
 * Reads or writes an account's third-party service settings held by the central instance. A READ
 * request sends only the operation code, and the reply returns the central collection. A WRITE
 * request sends the caller's collection, which central adds to its own collection and saves to
 * disk. The reply echoes the operation code, so readReplyData decides from the stream, not from
 * local state, whether a collection follows.
 */
package com.lanrevel.database.common.request.central;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.fevmain.FevCentralInstanceMain;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.localcloud.thirdpartyservices.FevAccountThirdPartyServicesCollection;
import com.lanrevel.util.Log;

public class FevThirdPartyServicesCentralRequest extends FevCentralRequest {
		
	public static final int THIRD_PARTY_SERVICE_OPERATION_READ = 0;
	public static final int THIRD_PARTY_SERVICE_OPERATION_WRITE = 1;
	
	private int operation;
	/**
	 * Holds the caller's data for WRITE. After a READ it holds the central collection, first on
	 * central and then on the caller once the reply has been read.
	 */
	private FevAccountThirdPartyServicesCollection thirdPartyServicesCollection;
		
	
	public FevThirdPartyServicesCentralRequest() {
		super();
		requestHandle = 39;
	}
	
	
	public FevThirdPartyServicesCentralRequest(int operation, FevAccountThirdPartyServicesCollection thirdPartyServicesCollection) {
		this();
		this.operation = operation;
		this.thirdPartyServicesCollection = thirdPartyServicesCollection;
	}
		
		
	@Override
	public int processRequestOnFormeverCentral(FevCentralInstanceSession centralInstanceSession) {
		FevCentralInstanceMain centralInstanceMain = centralInstanceSession.getFevCentralInstanceMain();
		switch (operation) {
		case THIRD_PARTY_SERVICE_OPERATION_READ:
			thirdPartyServicesCollection = centralInstanceMain.getThirdPartyServicesCollection();
			break;
		case THIRD_PARTY_SERVICE_OPERATION_WRITE:
			FevAccountThirdPartyServicesCollection centralThirdPartyServiceCollection = centralInstanceMain.getThirdPartyServicesCollection();
			// The received collection is added to the central one, not swapped in for it, and the
			// result is written to disk before the reply is sent.
			centralThirdPartyServiceCollection.add(thirdPartyServicesCollection);
			centralInstanceMain.writeThirdPartyServiceInfoToDisk();
			break;
		default:
			Log.fatal("Unknown third party services operation: %d", operation);
			break;
		}
		return OK;
	}

	
	@Override
	public void processReply(FevLocalSessionForCentralService localSession) {
	}
	
	
	public FevAccountThirdPartyServicesCollection getThirdPartyServicesCollection () {
		return thirdPartyServicesCollection;
	}
	
	

	@Override
	protected void writeRequestData(FevOutputStream out) throws FevStreamException {
		out.writeInt(operation);
		if (operation == THIRD_PARTY_SERVICE_OPERATION_WRITE) {
			thirdPartyServicesCollection.write(out);
		}
	}

	@Override
	public void readRequestData(FevInputStream in) throws FevStreamException {
		operation = in.readInt();
		// A READ request carries no collection, so on central this field stays empty until
		// processRequestOnFormeverCentral fills it.
		if (operation == THIRD_PARTY_SERVICE_OPERATION_WRITE) {
			thirdPartyServicesCollection = new FevAccountThirdPartyServicesCollection(in);
		}
	}

	@Override
	protected void writeReplyData(FevOutputStream out) throws FevStreamException {
		// For WRITE, the reply carries only the echoed code, so the caller's own collection is
		// left as it was.
		out.writeInt(operation);
		if (operation == THIRD_PARTY_SERVICE_OPERATION_READ) {
			thirdPartyServicesCollection.write(out);
		}
	}

	@Override
	protected void readReplyData(FevInputStream in) throws FevStreamException {
		operation = in.readInt();
		if (operation == THIRD_PARTY_SERVICE_OPERATION_READ) {
			thirdPartyServicesCollection = new FevAccountThirdPartyServicesCollection (in);
		}
	}

	
	
	@Override
	public String toString() {
		return "Persistent lock request";
	}
	
}
