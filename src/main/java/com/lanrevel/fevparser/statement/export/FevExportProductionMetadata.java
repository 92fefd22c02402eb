/*
 * Records the start time, end time and accumulated editing messages of one export run, and carries
 * them in two forms: a three-entry string list (start, end, messages) and a marker-bracketed
 * stream record. Messages only grow through addEditingMessages, and isError reports whether the
 * accumulated set holds an error. The end time must be set before encodeToStringList or write,
 * because both call methods on it.
 */
package com.lanrevel.fevparser.statement.export;

import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;

import java.util.ArrayList;

/**
 * Structure to hold and transmit information about a production
 * which has been exported.
 */
public class FevExportProductionMetadata extends FevObject implements FevStreamable {
	private FevTimestamp startTime, endTime;
	private FevEditingMessages editingMessages;
	private boolean completed = false;

	// Create an error FevExportProductionMetadata
	public static FevExportProductionMetadata getErrorExportProductionMetaData() {
		// Both timestamps are taken at the moment of the call. The text is looked up under the key
		// exportError in the layout named by getMessageLayoutID, which MESSAGE_SCRIPT defines.
		FevExportProductionMetadata exportProductionMetaData = new FevExportProductionMetadata(new FevTimestamp());
		exportProductionMetaData.setEndTime(new FevTimestamp());
		FevString messageString = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "exportError");
		FevEditingMessages editingMessages = new FevEditingMessages(messageString);
		exportProductionMetaData.addEditingMessages(editingMessages);
		return exportProductionMetaData;
	}

	// INTERNAL

	private FevExportProductionMetadata() {
	}

	// CLIENT

	public FevExportProductionMetadata(FevTimestamp startTime) {
		this.startTime = startTime;
		// Starting from NO_MESSAGE rather than null lets isError, encoding and writing work before
		// any message is added.
		this.editingMessages = FevEditingMessages.NO_MESSAGE;
	}

	public FevTimestamp getStartTime() {
		return startTime;
	}
	
	public void addEditingMessages(FevEditingMessages editingMessages) {
		// Null or message-free input leaves the current messages untouched, so callers can pass
		// decoded sets without checking them first.
		if(editingMessages == null || !editingMessages.hasMessages()) {
			return;
		}
		// The combined result is assigned back, replacing the field rather than relying on
		// in-place change.
		this.editingMessages = this.editingMessages.addEditingMessages(editingMessages);
		return;
	}
	
	public boolean isError() {
		return editingMessages.hasError();
	}
	
	public FevEditingMessages getEditingMessages() {
		return editingMessages;
	}

	/**
	 * @param endTime the endTime to set
	 */
	public void setEndTime(FevTimestamp endTime) {
		this.endTime = endTime;
	}

	/**
	 * @return the endTime
	 */
	public FevTimestamp getEndTime() {
		return endTime;
	}

	/**
	 * Entry order is start, end, messages; decodeFromStringList reads indexes 0, 1 and 2, so both
	 * methods must change together.
	 */
	public ArrayList<FevString> encodeToStringList() throws FevExportException {
		ArrayList<FevString> metadataStringList = new ArrayList<FevString>();
		metadataStringList.add(startTime.encodeToFevString());
		metadataStringList.add(endTime.encodeToFevString());
		metadataStringList.add(editingMessages.encodeToString());
		return metadataStringList;
	}

	public static FevExportProductionMetadata decodeFromStringList(ArrayList<FevString> metadataStringList) throws FevExportException {
		FevTimestamp startTime = null, endTime = null;
		try {
			// A malformed timestamp becomes a FevExportException carrying the
			// NumberFormatException's message; a list shorter than three entries is not caught
			// here.
			startTime = FevTimestamp.decodeFromFevString(metadataStringList.get(0));
		}
		catch(NumberFormatException e) {
			throw new FevExportException(e.getMessage());
		}
		try {
			endTime = FevTimestamp.decodeFromFevString(metadataStringList.get(1));
		}
		catch(NumberFormatException e) {
			throw new FevExportException(e.getMessage());
		}
		FevEditingMessages editingMessages = new FevEditingMessages();
		editingMessages.decodeFromString(metadataStringList.get(2));
		FevExportProductionMetadata exportProductionMetadata = new FevExportProductionMetadata(startTime);
		exportProductionMetadata.setEndTime(endTime);
		exportProductionMetadata.addEditingMessages(editingMessages);
		return exportProductionMetadata;
	}
	
	public void write(FevOutputStream out) throws FevStreamException{
		// Markers 12010 and 12011 bracket the record, and read expects the same markers and field
		// order.
		out.writeMarker((short) 12010);
		startTime.write(out);
		endTime.write(out);
		editingMessages.write(out);
		out.writeMarker((short) 12011);
	}

	public void read(FevInputStream in) throws FevStreamException{
		in.readMarker((short) 12010);
		startTime = FevTimestamp.constructFevTimestampFromInputStream(in);
		endTime = FevTimestamp.constructFevTimestampFromInputStream(in);
		// Assigned directly rather than through addEditingMessages, so a stream-read instance
		// holds exactly the messages that were written.
		editingMessages = FevEditingMessages.constructFevEditingMessagesFromInputStream(in);
		in.readMarker((short) 12011);
	}
	
	public FevExportProductionMetadata(FevInputStream in) throws FevStreamException{
		this.read(in);
	}
	
	/**
	 * The layout name and the exportError key must stay in step with getMessageLayoutID and the
	 * lookup in getErrorExportProductionMetaData.
	 */
	private static final String MESSAGE_SCRIPT = "^layout:exportProductionMetaDataMessages^"
															+ "^view:messages^"
															+ "^message:exportError:Error reading export^"
															+ "^/view^"
															+ "^/layout^";

	public static FevString getStaticMessageScript() {
		return new FevString(MESSAGE_SCRIPT);
	}
	
	public static String getMessageLayoutID() {
		return "exportProductionMetaDataMessages";
	}
	
}
