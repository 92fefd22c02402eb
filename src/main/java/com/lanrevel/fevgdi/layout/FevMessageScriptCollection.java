package com.lanrevel.fevgdi.layout;

import com.lanrevel.fevgdi.layout.distate.FevDILayoutState;
import com.lanrevel.fevgdi.layout.distate.FevDIMessageState;
import com.lanrevel.fevgdi.layout.distate.FevDIViewState;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Contains several message layouts
 * @see FevLayoutScriptCollection
 * 
 */
public class FevMessageScriptCollection extends FevObject implements FevStreamable {
	
	private static final byte CURRENT_VERSION = 0;	
	
	private byte version;
	
	private HashMap<String,FevDILayoutState> parsedMessageScripts  = new HashMap<String,FevDILayoutState>();
	/**
	 * messageLayoutIDs and messageScripts are parallel lists: position i in both refers to the
	 * same layout. The edit methods look up by index and depend on this.
	 */
	private ArrayList<String>	 			 messageLayoutIDs	   = new ArrayList<String>();
	
	private ArrayList<FevString>      		 messageScripts	   	   = new ArrayList<FevString>();
	/**
	 * Holds each script as it was first added. The edit methods update messageScripts and the
	 * parsed map but not this map, so getMessageLayout returns the unedited text.
	 */
	private HashMap<String,FevString>	     messageScriptMap      = new HashMap<String,FevString>();
	
	/**
	 * Constructs a new message script collection
	 */
	public FevMessageScriptCollection() {
		
		super();
		
		version = CURRENT_VERSION;
	}
	
	/**
	 * Adds a message script.
	 * 
	 * @param messageScript the message script to parse and add.
	 */
	public void addMessageScript(FevString messageScript) {
		
		// The script is appended before its ID. The ID is appended below, after the duplicate
		// check, which keeps both lists at the same length and order.
		messageScripts.add(messageScript);
		
		FevLayoutParser parser      = new FevLayoutParser(null, messageScript);
		FevDILayoutState messageLayoutState        = parser.getLayoutState();
		String               messageLayoutID = messageLayoutState.getID();
		
		for (String probeMessageLayoutID : messageLayoutIDs){
			// This duplicate check ignores case. Lookups by index and through the maps are
			// case-sensitive, so a layout must be asked for with its exact ID.
			if (probeMessageLayoutID.equalsIgnoreCase(messageLayoutID)) {
				Log.fatal("Duplicate message layout ID: %s", messageLayoutID);
			}
		}
		
		messageLayoutIDs.add(messageLayoutID);
		messageScriptMap.put(messageLayoutID, messageScript);
		
		// double check the message ids of the parsed script to see 
		// if I encounter a duplicate within the script.
		ArrayList<String> layoutStateMessageIDs = messageLayoutState.getMessageIDs();
		ArrayList<String> messageIDList = new ArrayList<String>();
		for (String messageID : layoutStateMessageIDs){
			// Message IDs are compared lowercased, so "Foo" and "foo" in one layout count as
			// duplicates.
			if (messageIDList.contains(messageID.toLowerCase())) {
				Log.fatal("Duplicate messageID: %s in layout: %s", messageID, messageLayoutID);
			}else{
				messageIDList.add(messageID.toLowerCase());
			}
		}
		
		
		parsedMessageScripts.put(messageLayoutID, messageLayoutState);
	}//===========================================addMessageScript
	
	/**
	 * Tests if message layout id is in collection...
	 * 
	 * @param messageLayoutID
	 * @return true if layout id is in the collection
	 */
	public boolean isMessageLayoutIDInCollection(String messageLayoutID) {
		// This is an exact, case-sensitive match, unlike the duplicate check in addMessageScript.
		return (messageLayoutIDs.indexOf(messageLayoutID) >= 0);
	}
	
	/**
	 * Replaces or adds message text to the layout script... then also reparses and properly
	 * updates the parsedMessageScripts HashMap
	 * 
	 * @param messageLayoutID  the message layout ID
	 * @param messageID the message ID
	 * @param messageText the message text to add or replace
	 */
	public void replaceOrAddMessageText(String messageLayoutID, String messageID, FevString messageText) {
		
		String piece;
		
		int messageLayoutIndex     = messageLayoutIDs.indexOf(messageLayoutID);
		FevString messageScript = null;

		if (messageLayoutIndex == -1) {
			Log.fatal("Cannot find message layout id in dictionary: %s", messageLayoutID);
		}else{
			messageScript = messageScripts.get(messageLayoutIndex);
		}
		
		int messagePositionStart   = messageScript.indexOf(new FevString("message:").concat(messageID).concat(':'));
		
		FevString updatedMessageScript = null;
		
		// With no existing entry, the new message is inserted just before the "^/view^" end tag.
		// The inserted piece carries its own opening and closing caret.
		if (messagePositionStart == -1) {
			int endIndex = messageScript.indexOf("^/view^") ;
			if (endIndex == -1) {
				Log.fatal("Cannot find the end view tag in the message script layout: %s %s", messageLayoutID, messageID);
			}
			piece = String.format("^message:%s:%s^", messageID, messageText);
			updatedMessageScript = messageScript.insertString(new FevString(piece), endIndex);
		}else{
			
			// Only the text from "message:" up to the next caret is swapped, so the surrounding
			// carets stay. For example, "^message:m1:Old^" becomes "^message:m1:New^". A ":locked"
			// flag sits inside that range, so replacing the text also drops the lock.
			int messagePositionEnd     = messageScript.indexOf(FevChar.CARET, messagePositionStart);
			
			updatedMessageScript = messageScript.removeSection(messagePositionStart, messagePositionEnd - messagePositionStart);
			updatedMessageScript = updatedMessageScript.insertString(new FevString("message:").concat(messageID).concat(FevChar.COLON).concat(messageText), messagePositionStart);
		}
		
		messageScripts.set(messageLayoutIndex, updatedMessageScript);
		
		// now I must reparse the message text
		FevLayoutParser layoutParser = new FevLayoutParser(null, updatedMessageScript);
		FevDILayoutState layoutState  = layoutParser.getLayoutState();
		
		// Reparsed under the caller's ID string, which must match the stored ID exactly because of
		// the indexOf lookup above.
		parsedMessageScripts.put(messageLayoutID, layoutState);
		
		
	}//===========================================replaceOrAddMessageText
	
	/**
	 * Lock or unlock message text in the layout script... then also reparses and properly
	 * updates the parsedMessageScripts HashMap
	 * 
	 * @param messageLayoutID  the message layout ID
	 * @param messageID the message ID
	 * @param locked true to lock the message, false to unlock the message text
	 * 
	 * @return true if modified, false if not modified
	 */
	public boolean lockMessageText(String messageLayoutID, String messageID, boolean locked) {
		
		// The lock flag goes directly before a message's closing caret. For example,
		// "message:m1:Hi^" becomes "message:m1:Hi:locked^".
		String LOCK      = ":locked";
		
		
		int messageLayoutIndex     = messageLayoutIDs.indexOf(messageLayoutID);
		FevString messageScript = null;

		if (messageLayoutIndex == -1) {
			Log.fatal("Cannot find message layout id in dictionary: %s", messageLayoutID);
		}else{
			messageScript = messageScripts.get(messageLayoutIndex);
		}
		
		int messagePositionStart   = messageScript.indexOf(new FevString("message:").concat(messageID).concat(':'));
		
		if (messagePositionStart == -1) {
			Log.fatal("Cannot find message:%s in message layoutid :%s", messageID, messageLayoutID);
		}
		
		int messagePositionEnd = messageScript.indexOf(FevChar.CARET, messagePositionStart);
		// The end index is inclusive (+1), so the closing caret is part of this substring. That is
		// why the lock test looks for ":locked^", which only matches at the end of the message.
		FevString singleMessageScript = messageScript.substring(messagePositionStart, messagePositionEnd+1);
		
		boolean alreadyLocked = (singleMessageScript.indexOf(new FevString(LOCK + '^')) >= 0);
		
		if ( (locked && alreadyLocked) || (!locked && !alreadyLocked)) {
			return false;
		}
		
		FevString updatedSingleMessageScript;
		
		if (alreadyLocked) {
			// Removes every ":locked" in this one message, including any that appear in the
			// message text itself.
			updatedSingleMessageScript = singleMessageScript.removeAll(new FevString(LOCK));
		}else{
			// the flag goes right before the closing caret
			updatedSingleMessageScript = singleMessageScript.insertString(new FevString(LOCK), messagePositionEnd - messagePositionStart);
		}
		
		// splice the updated message back into the whole layout script
		FevString updatedMessageScript = messageScript.removeSection(messagePositionStart, messagePositionEnd + 1 - messagePositionStart)
				.insertString(updatedSingleMessageScript, messagePositionStart);
		
		messageScripts.set(messageLayoutIndex, updatedMessageScript);
		
		// now I must reparse the message text
		FevLayoutParser layoutParser = new FevLayoutParser(null, updatedMessageScript);
		FevDILayoutState layoutState  = layoutParser.getLayoutState();
		
		parsedMessageScripts.put(messageLayoutID, layoutState);
		
		return true;
	}//===========================================lockMessageText
	
	/**
	 * Returns true if the message is not to be translated
	 * 
	 * @param messageLayoutID layout ID of the message
	 * 
	 * @return true if the messages layout view is not to be translated
	 */
	public boolean isMessageLayoutFlaggedAsNoTranslate(String messageLayoutID) {
		
		FevDILayoutState layoutState = parsedMessageScripts.get(messageLayoutID);
		// No null check here: the layout must exist and have a "messages" view.
		FevDIViewState viewState	  = layoutState.getView("messages");

		return viewState.isDoNotTranslate();
		
	}//===========================================isMessageLayoutFlaggedAsNoTranslate
	
	/**
	 * Returns the message text from the messageLayoutID and the messageID
	 * 
	 * @param messageLayoutID
	 * @param messageID
	 * @return the FevString of the message text, or if the message or message layout
	 * is not found, a NULL will be returned
	 */
	public FevString getMessageText(String messageLayoutID, String messageID) {
		
		FevDILayoutState layoutState  = parsedMessageScripts.get(messageLayoutID);
		
		if (layoutState == null) {
			return null;
		}
		
		FevString message = layoutState.getMessageText(messageID);
		
		if (message == null) {
			return null;
		}
		
		return message;
	}//============================getMessageText
	
	/**
	 * This returns message Strings out to the debug and utility programs in its present form.
	 * 
	 * @param messageLayoutID
	 * 
	 * @return an arraylist of message strings
	 */
	public ArrayList<FevString> getMessagesForDebugAndUtilityPrograms(String messageLayoutID) {
		
		ArrayList<FevString> messages = new ArrayList<FevString>();
		
		FevDILayoutState layoutState  = parsedMessageScripts.get(messageLayoutID);
		
		if (layoutState != null) {
		
			ArrayList<String> messageIDs = layoutState.getMessageIDs();
			for (String messageID : messageIDs){
				FevString messageText = layoutState.getMessageText(messageID);
				messages.add(messageText);
			}
		}
		
		return messages;
	}//============================getMessagesForDebugAndUtilityPrograms
	
	/**
	 * For debug and utility programs
	 * 
	 * @param messageLayoutID
	 * @return the message layout script
	 */
	public FevString getMessageLayout(String messageLayoutID) {
		
		return messageScriptMap.get(messageLayoutID);
	}//============================getMessageLayout
	
	/**
	 * For debug and utility programs...
	 * @param messageLayoutID
	 * 
	 * @return the message unit strings of the layout
	 */
	public ArrayList<FevString> getMessageUnitStringsForDebugAndUtilityPrograms(String messageLayoutID) {
		
		FevDILayoutState layoutState  = parsedMessageScripts.get(messageLayoutID);
		
		if (layoutState != null) {
			return layoutState.getListOfMessageLayoutStrings();
		}
		
		// An unknown layout is reported to Log.fatal. null is returned only if that call comes
		// back.
		Log.fatal("Could no find layoutState for message Layout ID: %s", messageLayoutID);
		return null;
	}//============================getMessageUnitStringsForDebugAndUtilityPrograms
	
	/**
	 * Get the messageLayoutIDs
	 * 
	 * @return an ArrayList<String> of messageLayoutIDs.
	 */
	public ArrayList<String> getMessagesLayoutIDs() {
		// This returns the internal list itself, not a copy. Changing it breaks the index pairing
		// with messageScripts.
		return messageLayoutIDs;
	}//===========================================getMessagesLayoutIDs
	
	/**
	 * Get the messageIDs for a particular messageLayoutID
	 * 
	 * @return an ArrayList<String> of messageIDs.
	 */
	public ArrayList<String> getMessageIDs(String messageLayoutID) {
		FevDILayoutState layoutState  = parsedMessageScripts.get(messageLayoutID);
		
		if (layoutState == null) {
			return null;
		}
		
		return layoutState.getMessageIDs();
		
	}//===========================================getMessageIDs
	
	/**
	 * Tests if the message id should not be translated
	 * 
	 * @param messageLayoutID the message layout ID
	 * @param messageID the message ID within that layout ID
	 * 
	 * @return true if the message should not be translated, false if the message should be translated
	 */
	public boolean isMessageNoTranslate(String messageLayoutID, String messageID) {
		FevDILayoutState layoutState  = parsedMessageScripts.get(messageLayoutID);
		FevDIViewState viewState      = layoutState.getView("messages");
		FevDIMessageState messageState;
		
		messageState = viewState.getMessageState(messageID);
		
		return messageState.isDoNotTranslate();
		
	}//================================isMessageNoTranslate
	
	/**
	 * Does this messageID belong to this messageLayoutID...
	 * 
	 * @param messageLayoutID
	 * @param messageID
	 * @return true if it does contain the message, false if not
	 */
	public boolean isContainsMessage(String messageLayoutID, String messageID) {
		FevDILayoutState layoutState  = parsedMessageScripts.get(messageLayoutID);
		FevDIViewState viewState      = layoutState.getView("messages");
		FevDIMessageState messageState;
		
		// A message that is not in the view is detected here by a null message state.
		// isMessageNoTranslate and isMessageLocked use getMessageState and do no such test.
		messageState = viewState.getPossiblyNullMessageState(messageID);
		
		return (messageState != null);
		
	}//================================isContainsMessage
	
	/**
	 * Tests if the message layout id is marked as don't translate
	 * 
	 * @param messageLayoutID
	 * @return true if message layout id is marked don't translate, false if not
	 */
	public boolean isMessageLayoutIDNotToTranslate(String messageLayoutID) {
		FevDILayoutState layoutState  = parsedMessageScripts.get(messageLayoutID);
		
		if (layoutState == null) {
			Log.fatal("Should never call test of translation flag on nonexistent message layout: %s", messageLayoutID);
		}
		
		FevDIViewState viewState      = layoutState.getView("messages");
		
		return viewState.isDoNotTranslate();

	}//================================isMessageLayoutIDNotToTranslate
	
	
	/**
	 * Tests if the message is locked from modification.
	 * 
	 * @param messageLayoutID the message layout ID
	 * @param messageID the message ID within that layout ID
	 * 
	 * @return true if the message is locked, false if not
	 */
	public boolean isMessageLocked(String messageLayoutID, String messageID) {
		FevDILayoutState layoutState  = parsedMessageScripts.get(messageLayoutID);
		// A message that this collection doesn't hold yet is not locked.
		if (layoutState == null) {
			return false;
		}
		FevDIViewState viewState      = layoutState.getView("messages");
		FevDIMessageState messageState;
		
		messageState = viewState.getPossiblyNullMessageState(messageID);
		
		return messageState != null && messageState.isLocked();
		
	}//================================isMessageLocked
	
	/**
	 * Gives me a representation of this object to an output stream
	 * 
	 * @param out the output stream we're writing to
	 * 
	 * @throws FevStreamException if a problem occurs
	 */
	public void write(FevOutputStream out)
		throws FevStreamException {
	
		out.writeByte(version);
		out.writeMarker((short) 12010);
		// Same stream layout and markers as FevLayoutScriptCollection. The current, possibly
		// edited, texts are written in add order, so a read rebuilds the same indexes.
		out.writeInt(messageScripts.size());
		
		for(int i = 0; i < messageScripts.size(); i++) {
			
			FevString messageScript = messageScripts.get(i);
			
			out.writeHandleStartMarker(i);
			messageScript.write(out);
			out.writeHandleEndMarker(i);
		}
		
		out.writeMarker((short) 12011);
		
	}//======================================================WRITE
	
	/**
	 * Sets my state from an input stream
	 * 
	 * @throws FevStreamException on all errors
	 */
	public void read(FevInputStream in)
		throws FevStreamException {
		
		byte inVersion = in.readByte();
		in.readMarker((short) 12010);
		
		switch(inVersion) {
		case CURRENT_VERSION: read_V0(in); break;
		
		default:
			Log.fatal("Unknown version: %d", inVersion);
		}
		
		in.readMarker((short) 12011);
		
		version = CURRENT_VERSION;
		
	}//=====================================================READ
	
	/**
	 * Reads version 0 of this object
	 * 
	 * @param in the input stream to read from
	 */
	public void read_V0(FevInputStream in)
		throws FevStreamException {
		
		int numberMessageScripts = in.readInt();
		
		for(int i = 0; i < numberMessageScripts; i++) {
			

			in.readHandleStartMarker(i);
			FevString messageScript = FevString.constructFevStringFromInputStream(in);
			in.readHandleEndMarker(i);
			
			// Reading runs addMessageScript again, so the duplicate layout ID and message ID
			// checks also apply to streamed data.
			addMessageScript(messageScript);
		}
	}//====================================================READ_V0
	
	/**
	 * Constructs a new message script collection from an InputStream
	 * @param in the InputStream to read from
	 * @see FevStreamable
	 */
	public FevMessageScriptCollection(FevInputStream in)
		throws FevStreamException {
		
		read(in);
		
	}//================================================CONSTRUCT
}
