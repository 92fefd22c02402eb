/*
 * Locates a server by account name, by swarm name plus activation key, or by swarm name plus
 * server number. Each constructor fixes locationMethod, and writeRequestData writes that method
 * first, then only the fields it needs. readRequestData mirrors this with the same switch. The
 * reply carries a status, a server number and a four-byte address, which locationFound and
 * getCentralLocationInfo turn into a found or not-found result.
 */
package com.lanrevel.localcloud;

import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevmain.FevActivationKey;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevGetServerLocationManagementRequest extends
		FevCloudManagementRequest {
	public static final int LOCATION_METHOD_ACCOUNT = 300;
	public static final int LOCATION_METHOD_ACTIVATION_KEY = 301;
	public static final int LOCATION_METHOD_SERVER_NUMBER = 302;

	public static final int LOCATION_STATUS_NOT_FOUND = -1;
	public static final int LOCATION_STATUS_THIS_IP = 1000;
	public static final int LOCATION_STATUS_DIFFERENT_IP = 1001;

	protected int locationMethod;
	protected FevAccountName accountName;
	protected FevActivationKey activationKey;
	protected int serverNumber;
	protected String swarmName;

	/**
	 * Starts as not found, so locationFound is false until a reply with another status is read.
	 */
	protected int locationStatus = LOCATION_STATUS_NOT_FOUND;
	protected byte[] ipAddress = new byte[4];

	public FevGetServerLocationManagementRequest() {
		// Passes the fixed byte 65 to the superclass. A request built only with this constructor
		// keeps locationMethod at 0, which matches no case, so writeRequestData writes the 0 and
		// then logs a fatal message.
		super((byte) 65);
	}

	public FevGetServerLocationManagementRequest(FevAccountName accountName) {
		this();
		this.locationMethod = LOCATION_METHOD_ACCOUNT;
		this.accountName = accountName;
	}

	public FevGetServerLocationManagementRequest(String swarmName,
			FevActivationKey activationKey) {
		this();
		this.locationMethod = LOCATION_METHOD_ACTIVATION_KEY;
		this.swarmName = swarmName;
		this.activationKey = activationKey;
	}
	
	public FevGetServerLocationManagementRequest(String swarmName,
			int serverNumber) {
		this();
		this.locationMethod = LOCATION_METHOD_SERVER_NUMBER;
		this.swarmName = swarmName;
		this.serverNumber = serverNumber;
	}
	
	public FevCentralLocationInfo getCentralLocationInfo() {
		if(locationFound()) {
			// Both branches pass the same address and server number; only the message differs,
			// with no message when found and a "centralNotFound" message otherwise.
			return(new FevCentralLocationInfo(ipAddress,serverNumber,FevEditingMessages.NO_MESSAGE));
		} else {
			return(new FevCentralLocationInfo(ipAddress,serverNumber,new FevEditingMessages(FevCentralLocationInfo.getMessageLayoutID(), "centralNotFound")));
		}
	}

	public boolean isBackground() {
		// This request always reports true.
		return true;
	}

	public boolean locationFound() {
		// Any status other than -1 counts as found: 1000 and 1001 both return true, and so would
		// an undeclared value such as 5.
		return locationStatus != LOCATION_STATUS_NOT_FOUND;
	}

	/**
	 * Returns the field itself, not a copy, so changes the caller makes show up in the request.
	 */
	public byte[] getAccountIPAddress() {
		return (ipAddress);
	}
	
	public int getServerNumber() {
		return(serverNumber);
	}

	public void processRequestOnFormeverCloud() {
		Log.fatal("Process Request On Formever Cloud cannot be called on the local");
	}

	public void writeRequestData(FevOutputStream out)
			throws FevStreamException {
		out.writeInt(locationMethod);
		switch (locationMethod) {
		case LOCATION_METHOD_ACCOUNT:
			this.accountName.write(out);
			break;
		case LOCATION_METHOD_ACTIVATION_KEY:
			out.writeString(this.swarmName);
			this.activationKey.write(out);
			break;
		case LOCATION_METHOD_SERVER_NUMBER:
			out.writeString(this.swarmName);
			out.writeInt(serverNumber);
			break;
		default:
			// Only the method int has been written by this point, so the stream holds no further
			// data for an unknown method.
			Log.fatal("Unknown location method: %d", locationMethod);
		}
	}

	public void readRequestData(FevInputStream in)
			throws FevStreamException {
		locationMethod = in.readInt();
		switch (locationMethod) {
		case LOCATION_METHOD_ACCOUNT:
			accountName = FevAccountName.constructFevAccountNameFromInputStream(in);
			break;
		case LOCATION_METHOD_ACTIVATION_KEY:
			swarmName = in.readString();
			activationKey = new FevActivationKey(in);
			break;
		case LOCATION_METHOD_SERVER_NUMBER:
			swarmName = in.readString();
			serverNumber = in.readInt();
			break;
		default:
			Log.fatal("Unknown location method: %d", locationMethod);
		}	
	}

	public void writeSpecializedReplyData(FevOutputStream out)
			throws FevStreamException {
		out.writeInt(locationStatus);
		// Written as status, server number, address, which readSpecializedReplyData reads back in
		// the same order.
		out.writeInt(serverNumber);
		out.writeByteArray(ipAddress);
	}

	public void readSpecializedReplyData(FevInputStream in)
			throws FevStreamException {
		locationStatus = in.readInt();
		serverNumber = in.readInt();
		// A new buffer is allocated on each read, so an array obtained earlier from
		// getAccountIPAddress keeps its old contents.
		ipAddress = new byte[4];
		in.readByteArray(ipAddress);
	}

}
