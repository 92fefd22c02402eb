/*
 * Carries a message ID and a map of FevString parameters as notification type 3003, streamed
 * between markers 12010 and 12011. Writing emits the ID, the pair count and then each key followed
 * by its value, and reading consumes the same order and rebuilds the map from scratch.
 */
package com.lanrevel.database.common.request.notification;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.text.FevString;

import java.util.HashMap;
import java.util.Iterator;

public class FevAssignmentNotificationMessage extends FevAssignmentNotification
		implements FevStreamable {

	private String messageID = "";
	/**
	 * Stays empty unless the two-argument constructor or a read supplies a map; that constructor
	 * keeps the caller's map reference, so later changes by the caller show here.
	 */
	private HashMap<FevString, FevString> parameters = new HashMap<FevString, FevString>();

	public FevAssignmentNotificationMessage() {
		super(3003);
	}

	public FevAssignmentNotificationMessage(String messageID,
			HashMap<FevString, FevString> parameters) {
		this();
		this.messageID = messageID;
		this.parameters = parameters;
	}

	public FevAssignmentNotificationMessage(String messageID) {
		this();
		this.messageID = messageID;
	}

	public String getMessageID() {
		return messageID;
	}

	public HashMap<FevString, FevString> getParameters() {
		return parameters;
	}

	@Override
	protected void writeSpecializedData(FevOutputStream out)
			throws FevStreamException {
		out.writeMarker((short) 12010);
		out.writeString(messageID);
		// Pairs go out in HashMap iteration order, which need not match insertion order; the
		// reader does not depend on order.
		int numberParameters = parameters.keySet().size();
		Iterator<FevString> iterator = parameters.keySet().iterator();

		out.writeInt(numberParameters);
		while (iterator.hasNext()) {
			FevString key = iterator.next();
			out.writeFevString(key);
			out.writeFevString(parameters.get(key));
		}
		out.writeMarker((short) 12011);
	}

	@Override
	protected void readSpecializedData(FevInputStream in)
			throws FevStreamException {
		in.readMarker((short) 12010);
		messageID = in.readString();
		parameters = new HashMap<FevString, FevString>();
		int numberParameters = in.readInt();
		for (int i = 0; i < numberParameters; i++) {
			FevString key = in.readFevString();
			FevString value = in.readFevString();
			// A key that repeats in the stream keeps only its last value.
			parameters.put(key, value);
		}
		in.readMarker((short) 12011);
	}

}
