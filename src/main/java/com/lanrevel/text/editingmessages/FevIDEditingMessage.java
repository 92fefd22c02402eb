/*
 * An editing message that stores a layout ID and a message ID instead of text. It resolves the
 * text only when asked, through FevLayoutScriptManager against a given panel. Its string payload
 * joins the two IDs with '^', and its stream payload writes them as two strings. addToLayout shows
 * the resolved text as an input panel in message style.
 */
package com.lanrevel.text.editingmessages;

import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutable;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;

public class FevIDEditingMessage extends FevEditingMessage {
	private String  messageLayoutID;
	private String  messageID;

	protected FevIDEditingMessage(){};

	/**
	 * Undo defaults to false here.
	 */
	public FevIDEditingMessage(String newMessageLayoutID, String newMessageID, boolean newError){
		this(newMessageLayoutID, newMessageID, newError, false);
	}

	public FevIDEditingMessage(String newMessageLayoutID, String newMessageID, boolean newError, boolean newUndo){
		super(EDITING_MESSAGE_TYPE_ID, newError);
		messageLayoutID  = newMessageLayoutID;
		messageID        = newMessageID;
		undo             = newUndo;
	}

	/**
	 * Defaults to an error without undo. decodeFromString uses this constructor, and its caller
	 * then overwrites both flags from the parsed status.
	 */
	public FevIDEditingMessage(String newMessageLayoutID, String newMessageID){
		this(newMessageLayoutID, newMessageID, true);
	}

	public String getMessageID() {
		return(messageID);
	}

	@Override
	public FevString specializedEncodeToString() {
		return(new FevString(messageLayoutID + "^" + messageID));
	}

	/**
	 * Splits at the first ^, so the layout ID must not contain ^, though the message ID may.
	 * Without any ^, indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
	 */
	public static FevIDEditingMessage decodeFromString(String encodedEditingMessage){
		int dividePoint = encodedEditingMessage.indexOf('^');
		String messageLayoutID = encodedEditingMessage.substring(0, dividePoint);
		String messageID  = encodedEditingMessage.substring(dividePoint + 1);
		FevIDEditingMessage message = new FevIDEditingMessage(messageLayoutID, messageID);
		return(message);
	}

	@Override
	public FevString getMessageText(FevLayoutable clerkedPanel) {
		FevString messsageString =FevLayoutScriptManager.getMessageTextWithProxiesReplaced(messageLayoutID, messageID, clerkedPanel);
		return(messsageString);
	}

	@Override
	public void addToLayout(FevDirectLayout currentLayout, FevLayoutable clerkedPanel) {
		FevLayoutClerkedPanel parent = currentLayout.getParentLayoutClerkedPanel();
		FevString messageText = getMessageText(clerkedPanel);

		// skip the next char to hold space for this point.
		currentLayout.skip(1);

		// The panel takes its parent and parse context from currentLayout, then the layout's
		// characteristics and message styling, before it is added.
		FevInputPanel      panel        = new FevInputPanel(parent, currentLayout.getParseContext(), null, messageText);
		panel.setCurrentLayoutCharacteristics(currentLayout);
		panel.setMessageStyle();

		currentLayout.add(panel);
	}

	@Override
	public void writeSpecializedData(FevOutputStream fevOutputStream) throws FevStreamException {
		// The order must match readSpecializedData: layout ID, then message ID.
		fevOutputStream.writeString(messageLayoutID);
		fevOutputStream.writeString(messageID);
	}

	@Override
	public void readSpecializedData(FevInputStream fevInputStream)	throws FevStreamException {
		messageLayoutID = fevInputStream.readString();
		messageID       = fevInputStream.readString();
	}

	@Override
	public String toString(){
		return(String.format(" Message ID: %s", messageID));
	}


}
