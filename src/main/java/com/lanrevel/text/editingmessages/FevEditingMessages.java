/*
 * Holds an ordered list of editing messages and caps it at MAX_ERROR_MESSAGES plus one overflow
 * notice. The add, copy and remove operations return either this or a new instance with a shallow
 * copy of the list; the message objects themselves are shared. The list is persisted as one
 * string: a '^' start indicator, then each message's own encoding with a back-tick before it. That
 * string is what goes into a complex property under EDITING_MESSAGES_PROPERTY_NAME and onto
 * streams. Messages can also be rendered as resolved text, width-fitted lines, indented lines or
 * layout panels.
 */
package com.lanrevel.text.editingmessages;

import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fev.type.FevTyped;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutable;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevproperties.FevAtomicProperty;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.text.tokenizers.FevMaxWidthStringLineTokenizer;
import com.lanrevel.text.tokenizers.FevStringTokenizer;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevEditingMessages extends FevObject implements FevStreamable {
	/**
	 * START_INDICATOR opens every encoded string and ENCODING_SEPARATOR comes before each message.
	 * So two messages encode as ^`first`second, and an empty list as a lone ^.
	 */
	public static final FevChar      START_INDICATOR      = FevChar.CARET;
	public static final FevChar      ENCODING_SEPARATOR   = FevChar.BACK_TICK;



	public static final String EDITING_MESSAGES_PROPERTY_NAME = "Editing Messages";
	public static final String VOIDED_FIELD_EDITING_MESSAGES_PROPERTY_NAME = "Voided Field Editing Messages";

	/**
	 * Cap checked only by addEditingMessages. Once it is reached, one overflow notice is appended
	 * and later additions there are dropped, so a list can end up with 26 entries.
	 */
	private static final int MAX_ERROR_MESSAGES = 25;


	/**
	 * Kept in insertion order, which encodeToString and all the rendering methods preserve.
	 */
	private ArrayList<FevEditingMessage> editingMessages = new ArrayList<FevEditingMessage>();

	/**
	 * Shared empty instance returned by the decode methods when there is nothing to decode. The
	 * add and remove methods copy before appending, so they leave it empty, but read or
	 * decodeFromString would fill this one shared object in place.
	 */
	public static final FevEditingMessages NO_MESSAGE = new FevEditingMessages();

	public FevEditingMessages(){};


	public FevEditingMessages(String messageLayoutID, String editingMessageID){
		editingMessages.add(new FevIDEditingMessage(messageLayoutID, editingMessageID));
	}

	/**
	 * Builds a single ID message that is always an error, with undo as given.
	 */
	public FevEditingMessages(String messageLayoutID, String editingMessageID, boolean isUndo){
		editingMessages.add(new FevIDEditingMessage(messageLayoutID, editingMessageID, true, isUndo));
	}

	/**
	 * Resolves the text now against clerkedPanel and stores that text, unlike the ID-based
	 * constructors, which resolve only when rendered.
	 */
	public FevEditingMessages(FevLayoutable clerkedPanel, String messageLayoutID, String editingMessageID){
		FevString messsageText = FevLayoutScriptManager.getMessageTextWithProxiesReplaced(messageLayoutID, editingMessageID, clerkedPanel);
		editingMessages.add(new FevTextEditingMessage(messsageText));
	}

	public FevEditingMessages(FevLayoutable clerkedPanel, String messageLayoutID, String editingMessageID, boolean isUndo){
		FevString messsageText = FevLayoutScriptManager.getMessageTextWithProxiesReplaced(messageLayoutID, editingMessageID, clerkedPanel);
		editingMessages.add(new FevTextEditingMessage(messsageText, true, isUndo));
	}

	@SuppressWarnings("unused")
	private void check(){
	}

	public FevEditingMessages(FevString message){
		editingMessages.add(new FevTextEditingMessage(message));
	}


	public int size(){
		return(editingMessages.size());
	}

	/**
	 * Keeps every message except ID messages whose message ID matches, ignoring case. Text
	 * messages are always kept.
	 */
	public FevEditingMessages getCopyWithMessageRemoved(String messageIDToRemove){
		FevEditingMessages copy = new FevEditingMessages();
		for (FevEditingMessage editingMessage : editingMessages){
			if (editingMessage instanceof FevIDEditingMessage){
				FevIDEditingMessage idEditingMessage = (FevIDEditingMessage)editingMessage;
				String messageID = idEditingMessage.getMessageID();
				if (messageID.equalsIgnoreCase(messageIDToRemove)){
					continue;
				}
			}
			copy.editingMessages.add(editingMessage);
		}
		copy.check();
		return(copy);
	}

	/**
	 * Drops every message whose error message ID equals the argument. Passing 0 therefore drops
	 * all messages still at UNSET_ERROR_MESSAGE_ID.
	 */
	public FevEditingMessages getCopyWithMessageRemoved(int errorMessageID){
		FevEditingMessages copy = new FevEditingMessages();
		for (FevEditingMessage editingMessage : editingMessages){
			if (editingMessage.getErrorMessageID() == errorMessageID){
				continue;
			}
			copy.editingMessages.add(editingMessage);
		}
		copy.check();
		return(copy);
	}

	/**
	 * Matches on the numeric error message ID, not on the string message ID used by the other
	 * removal method.
	 */
	public boolean hasMessageWithGivenID(int errorMessageID){
		for (FevEditingMessage editingMessage : editingMessages){
			if (editingMessage.getErrorMessageID() == errorMessageID){
				return(true);
			}
		}
		return(false);
	}

	/**
	 * Shallow copy: both lists hold the same message objects, so setErrorMessageID on one message
	 * changes it in both.
	 */
	public FevEditingMessages copy(){
		FevEditingMessages copy = new FevEditingMessages();
		for (FevEditingMessage editingMessage : editingMessages){
			copy.editingMessages.add(editingMessage);
		}
		copy.check();
		return(copy);
	}

	/**
	 * Returns a copy with the message appended, and the receiver keeps its own list. No size cap
	 * applies here or in the next two methods.
	 */
	public FevEditingMessages addEditingMessage(FevEditingMessage editingMessage){
		FevEditingMessages copy = copy();		
		copy.editingMessages.add(editingMessage);
		check();
		return(copy);
	}

	public FevEditingMessages addEditingMessageID(String messageLayoutID, String editingMessageID){
		FevEditingMessages copy = copy();		
		copy.editingMessages.add(new FevIDEditingMessage(messageLayoutID, editingMessageID));
		copy.check();
		return(copy);
	}

	public FevEditingMessages addTextMessage(FevString message){
		FevEditingMessages copy = copy();		
		copy.editingMessages.add(new FevTextEditingMessage(message));
		return(copy);
	}

	/**
	 * Appends another set under the MAX_ERROR_MESSAGES cap. Returns this when nothing is added or
	 * the cap is already exceeded, otherwise a new instance.
	 */
	public FevEditingMessages addEditingMessages(FevEditingMessages addedEditingMessages){
		if (addedEditingMessages == null){
			Log.fatal("Attempt to add a null message to editing messages.");
			return(null);
		}
		if (!addedEditingMessages.hasMessages()){
			return(this);
		}
		// reaching the maximum: keep the messages that fit, then add a single overflow notice.
		if (size() <= MAX_ERROR_MESSAGES && size() + addedEditingMessages.size() > MAX_ERROR_MESSAGES){
			String overflowMessage = String.format("Number editing messages is at maximum: %d. Additional ones will be ignored.", MAX_ERROR_MESSAGES);
			FevEditingMessages fittingMessages = new FevEditingMessages();
			// Example: with 20 current and 8 added, 20 <= 25 and 28 > 25, so the first 5 added
			// messages are kept plus the notice, giving 26. With exactly 25 current, the sublist
			// is empty and only the notice is added.
			fittingMessages.editingMessages.addAll(addedEditingMessages.editingMessages.subList(0, MAX_ERROR_MESSAGES - size()));
			fittingMessages.editingMessages.add(new FevTextEditingMessage(new FevString(overflowMessage)));
			addedEditingMessages   = fittingMessages;
			Log.info(overflowMessage);
		}
		// past the maximum: further messages are ignored.
		else if (size() > MAX_ERROR_MESSAGES){
			return(this);
		}
		FevEditingMessages copy = copy();

		for (FevEditingMessage editingMessage : addedEditingMessages.editingMessages){
			copy.editingMessages.add(editingMessage);
		}
		copy.check();
		return(copy);
	}

	public boolean hasMessages(){
		return(editingMessages.size() > 0);
	}

	public boolean hasError(){
		for (FevEditingMessage editingMessage : editingMessages){
			if (editingMessage.isError()){
				return(true);
			}
		}
		return(false);
	}

	public boolean hasUndo(){
		for (FevEditingMessage editingMessage : editingMessages){
			if (editingMessage.isUndo()){
				return(true);
			}
		}
		return(false);
	}

	/**
	 * Valid means no message carries the error flag, so an empty list is valid.
	 */
	public boolean isValid(){
		return(!hasError());
	}

	/**
	 * Each message adds its own panel to currentLayout, in list order.
	 */
	public void addToLayout(FevDirectLayout currentLayout, FevLayoutable clerkedPanel){
		for (FevEditingMessage editingMessage : editingMessages){
			editingMessage.addToLayout(currentLayout, clerkedPanel);
		}
	}

	public ArrayList<FevString> getResolvedMessageStrings(FevLayoutable clerkedPanel){
		ArrayList<FevString> editingMessagesList  = new ArrayList<FevString>();

		for (FevEditingMessage editingMessage : editingMessages){
			FevString messageText = editingMessage.getMessageText(clerkedPanel);
			editingMessagesList.add(messageText);
		}

		return(editingMessagesList);
	}

	/**
	 * Each message's text is split by FevMaxWidthStringLineTokenizer at the panel's width in
	 * characters. One message can yield several lines, so the result can be longer than size().
	 */
	public ArrayList<FevString> getFevStringListFittedToWidth(FevLayoutClerkedPanel parentClerkedPanel, FevPanel panel){
		ArrayList<FevString> editingMessagesList  = new ArrayList<FevString>();

		for (FevEditingMessage editingMessage : editingMessages){
			FevString messageText = editingMessage.getMessageText(parentClerkedPanel);
			FevMaxWidthStringLineTokenizer maxWidthTokenizer = new FevMaxWidthStringLineTokenizer(messageText, panel.getWidthInCharacters());
			while (maxWidthTokenizer.hasMoreTokens()){
				FevString fevString = maxWidthTokenizer.nextToken();
				editingMessagesList.add(fevString);
			}
		}

		return(editingMessagesList);
	}
	
	/**
	 * Removes only the entry under EDITING_MESSAGES_PROPERTY_NAME and leaves the voided-field
	 * entry alone. A null property is ignored.
	 */
	public static void clearEditingMessagesFromComplexProperty(FevComplexProperty complexProperty){
		if (complexProperty == null){
			return;
		}

		if (complexProperty.contains(EDITING_MESSAGES_PROPERTY_NAME)){
			complexProperty.removeProperty(EDITING_MESSAGES_PROPERTY_NAME);
		}
	}

	/**
	 * The property value is cast to FevDescription, so a value of another type throws
	 * ClassCastException.
	 */
	public static FevEditingMessages decodeFromProperty(FevAtomicProperty atomicProperty){
		if (atomicProperty == null){
			return(NO_MESSAGE);
		}
		FevString internalStringValue = ((FevDescription)atomicProperty.getPropertyValue()).getInternalStringValue();
		return(decodeEditingMessagesFromString(internalStringValue));
	}

	/**
	 * A missing property, entry or value each yields the shared NO_MESSAGE.
	 */
	public static FevEditingMessages decodeFromComplexProperty(FevComplexProperty complexProperty){
		if (complexProperty == null){
			return(NO_MESSAGE);
		}
		FevAtomicProperty messagesProperty = (FevAtomicProperty)complexProperty.getProperty(EDITING_MESSAGES_PROPERTY_NAME);
		if (messagesProperty == null){
			return(NO_MESSAGE);
		}
		FevTyped fevTyped = messagesProperty.getPropertyValue();
		if (fevTyped == null){
			return(NO_MESSAGE);
		}
		FevString internalStringValue = ((FevDescription)fevTyped).getInternalStringValue();
		return(decodeEditingMessagesFromString(internalStringValue));
	}

	/**
	 * Merges into what is already stored: the old encoding is decoded, messages sharing error IDs
	 * with this set are replaced, and the merged set is re-encoded and written back. Nothing is
	 * written when this set is empty.
	 */
	public void addEncodedEditingMessagesToComplexProperty(FevComplexProperty complexProperty){
		if (hasMessages()){
			FevAtomicProperty propertyWithMessages = (FevAtomicProperty)complexProperty.getProperty(EDITING_MESSAGES_PROPERTY_NAME);
			FevEditingMessages oldMessages         = decodeFromProperty(propertyWithMessages);
			oldMessages                            = oldMessages.addOrReplaceEditingMessages(this);
			FevString newMessageString             = oldMessages.encodeToString();
			complexProperty.putPropertyValue(newMessageString, EDITING_MESSAGES_PROPERTY_NAME);
		}
	}

	/**
	 * Replacement is keyed on the numeric error ID. For each added message, existing ones with the
	 * same ID are removed, then all added ones are appended through addEditingMessages, so the cap
	 * applies. Example: existing IDs 3 and 5 plus an added 5 gives 3 followed by the new 5. When
	 * this set is empty, messagesToAdd itself is returned, uncapped.
	 */
	public FevEditingMessages addOrReplaceEditingMessages(FevEditingMessages messagesToAdd){
		if (messagesToAdd.hasMessages()){
			if (hasMessages()){
				FevEditingMessages currentMessages = this;
				for (FevEditingMessage messageToAdd : messagesToAdd.editingMessages){
					currentMessages = currentMessages.getCopyWithMessageRemoved(messageToAdd.getErrorMessageID());
				}
				currentMessages = currentMessages.addEditingMessages(messagesToAdd);
				return(currentMessages);
			}
			else {
				return(messagesToAdd);
			}
		}
		return(this);
	}

	/**
	 * Unlike the add method above, overwrites the stored value with this set alone, and writes a
	 * lone ^ when the set is empty.
	 */
	public void replaceEncodedEditingMessagesToComplexProperty(FevComplexProperty complexProperty){
		FevString newMessageString             = this.encodeToString();
		complexProperty.putPropertyValue(newMessageString, EDITING_MESSAGES_PROPERTY_NAME);
	}

	public static FevEditingMessages decodeEditingMessagesFromString(FevString encodedEditingMessagesString){

		FevEditingMessages messages = new FevEditingMessages();
		messages.decodeFromString(encodedEditingMessagesString);
		return(messages);
	}

	/**
	 * Empty input leaves the list as it was, and so does a lone ^, because that return comes
	 * before the list is reset. Otherwise the list is replaced by the decoded messages.
	 */
	public void decodeFromString(FevString encodedEditingMessages){
		if (encodedEditingMessages.length() == 0){
			return;
		}
		if (encodedEditingMessages.length() > 1000){
			int i = 0;
		}

		FevChar startChar = encodedEditingMessages.charAt(0);
		if (!startChar.equals(START_INDICATOR)){
			Log.fatal("Expecting a start indicator of ^. Found: %s", startChar);
		}
		FevString editingMessagesString = encodedEditingMessages.substring(1);
		if (editingMessagesString.length() == 0){
			return;
		}

		editingMessages = new ArrayList<FevEditingMessage>();
		// Each non-empty chunk between separators is decoded as one message, in order.
		FevStringTokenizer tokenizer = new FevStringTokenizer(editingMessagesString, ENCODING_SEPARATOR);
		while (tokenizer.hasMoreTokens()){
			FevString chunk = tokenizer.nextToken();
			if (chunk.length() > 0){
				FevEditingMessage decodedMessage = FevEditingMessage.decodeFromString(chunk);
				editingMessages.add(decodedMessage);
			}
		}
	}

	/**
	 * Writes the start indicator, then a separator and an encoding for each message: the format
	 * decodeFromString reads back.
	 */
	public FevString encodeToString(){
		FevStringBuilder combinedString  = new FevStringBuilder();
		combinedString.append(START_INDICATOR);
		for (FevEditingMessage editingMessage : editingMessages){
			combinedString.append(ENCODING_SEPARATOR);
			FevString encodedMessageString = editingMessage.encodeToString();
			combinedString.append(encodedMessageString);
		}
		return(combinedString.toFevString());
	}

	/**
	 * Streams carry the same string encoding as the property, not each message's own write format.
	 */
	@Override
	public void write(FevOutputStream fevOutputStream) throws FevStreamException {
		FevString encoding = encodeToString();
		encoding.write(fevOutputStream);
	}

	@Override
	public void read(FevInputStream fevInputStream) throws FevStreamException {
		FevString editingMessageString = FevString.constructFevStringFromInputStream(fevInputStream);
		decodeFromString(editingMessageString);
	}

	/**
	 * Builds an empty set and fills it from the stream for callers that have no instance yet.
	 */
	public static FevEditingMessages constructFevEditingMessagesFromInputStream(FevInputStream fevInputStream) throws FevStreamException{
		FevEditingMessages editingMessages = new FevEditingMessages();
		editingMessages.read(fevInputStream);
		return(editingMessages);
	}

	/**
	 * A count line, then one line per message from its own toString. An ID message shows only its
	 * message ID.
	 */
	@Override
	public String toString(){
		int numberMessages = editingMessages.size();
		if (numberMessages == 0){
			return("No messages");
		}
		
		StringBuilder stringBuilder = new StringBuilder(String.format(" %d messages in editing messages", numberMessages));
		for (int i = 0; i < numberMessages; i++){
			stringBuilder.append('\n');
			stringBuilder.append(editingMessages.get(i));
		}
		
		return(stringBuilder.toString());
	}

	public ArrayList<String> getMessageStringList() {
		ArrayList<String> messages = new ArrayList<String>();
		for (FevEditingMessage editingMessage : editingMessages){
			messages.add(editingMessage.toString());
		}
		return(messages);
	}

	/**
	 * Each resolved text is prefixed with indent spaces.
	 */
	public ArrayList<FevString> getMessageFevStringList(FevLayoutable layoutClerkedPanel, int indent) {
		ArrayList<FevString> messages = new ArrayList<FevString>();

		FevString indentString = FevString.getCharRepetition(FevChar.SPACE, indent);

		for (FevEditingMessage editingMessage : editingMessages){
			FevString messageText = editingMessage.getMessageText(layoutClerkedPanel);
			messages.add(indentString.concat(messageText));
		}
		return(messages);
	}


}
