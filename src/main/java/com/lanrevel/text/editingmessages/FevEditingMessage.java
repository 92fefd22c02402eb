/*
 * Defines one editing message: an error flag, an undo flag, a numeric error message ID and a type
 * code that picks the subclass. The string form is a status character ('u', 'e' or 'w'), a type
 * character ('t' or 'i'), eight zero-padded ID digits, and then the subclass's
 * specializedEncodeToString payload. decodeFromString reverses this and dispatches on the type
 * character. The stream form writes type, error, undo and ID, then the subclass data.
 * constructEditingMessageFromInputStream reads the type first to choose the subclass, then lets
 * readData fill the rest.
 */
package com.lanrevel.text.editingmessages;

import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutable;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public abstract class FevEditingMessage extends FevObject implements FevStreamable {

	/**
	 * Type codes held in type. encodeToString and constructEditingMessageFromInputStream switch on
	 * them, and any other value reaches their Log.fatal branch.
	 */
	public static final int EDITING_MESSAGE_TYPE_TEXT	  = 2000;
	public static final int EDITING_MESSAGE_TYPE_ID	      = 3000;

	/**
	 * Default for errorMessageID. It encodes as the eight digits 00000000.
	 */
	public static final int UNSET_ERROR_MESSAGE_ID = 0;

	protected int              errorMessageID = UNSET_ERROR_MESSAGE_ID;
	protected boolean          undo;
	private   boolean          error;
	private   int              type;

	/**
	 * Leaves every field at its default so readData can fill them from a stream.
	 */
	protected FevEditingMessage(){};


	public FevEditingMessage(int newType, boolean newError){
		type   = newType;
		error  = newError;
	};

	public FevEditingMessage(int newType, boolean newError, boolean newUndo){
		type   = newType;
		error  = newError;
		undo   = newUndo;
	};

	public int getErrorMessageID(){
		return(errorMessageID);
	}

	public void setErrorMessageID(int newErrorMessageID){
		errorMessageID = newErrorMessageID;
	}

	public int getType(){
		return(type);
	}

	public boolean isError(){
		return(error);
	}

	public boolean isUndo(){
		return(undo);
	}

	public abstract FevString getMessageText(FevLayoutable clerkedPanel);

	/**
	 * Parses one encoded message such as et00000042 followed by a payload. Index 0 is the status,
	 * index 1 the type, indices 2 to 9 the error ID, and everything from index 10 on goes to the
	 * subclass decoder.
	 */
	public static FevEditingMessage decodeFromString(FevString encodedEditingMessage){
		FevEditingMessage message = null;
		if (encodedEditingMessage.length() < 2){
			Log.fatal("String must have more than one character");
		}
		boolean isError = false;
		FevChar statusChar = encodedEditingMessage.charAt(0);
		isError            = statusChar.equals('e');	

		// An undo status also marks the message as an error, so 'u' decodes with both flags true.
		boolean isUndo = statusChar.equals('u');
		if (isUndo){
			isError = true;
		}

		FevChar messageChar = encodedEditingMessage.charAt(1);
		String errorMessageIDString = encodedEditingMessage.substring(2,10).toString();
		// Integer.valueOf throws NumberFormatException if these eight characters are not a decimal
		// number.
		int    errorMessageID       = Integer.valueOf(errorMessageIDString);

		if (messageChar.equals('t')){
			FevString textString       = encodedEditingMessage.substring(10);
			FevEditingMessage textMessage  = new FevTextEditingMessage(textString, isError);
			// undo is set directly because the constructor call above passes only the error flag.
			// The ID is set on whatever specializedDecodeFromString returns.
			textMessage.error = isError;
			textMessage.undo  = isUndo;
			message = FevTextEditingMessage.specializedDecodeFromString((FevTextEditingMessage)textMessage);
			message.setErrorMessageID(errorMessageID);
		}
		else if (messageChar.equals('i')){
			message = FevIDEditingMessage.decodeFromString(encodedEditingMessage.substring(10).toString());
			// FevIDEditingMessage.decodeFromString builds the message with error true and undo
			// false, so both are overwritten with the status parsed from the prefix.
			message.error = isError;
			message.undo  = isUndo;
			message.setErrorMessageID(errorMessageID);
		}
		else {
			Log.fatal("Illegally encoded edit message string. Expected 'i' or 't'. Found: %s", messageChar);
		}

		return(message);
	}

	
	/**
	 * Undo is tested before error, so a message with both flags set encodes as 'u'.
	 */
	public FevString encodeToString() {
		FevString statusCharString;
		if (undo){
			statusCharString = new FevString('u');
		}
		else if (error){
			statusCharString = new FevString('e');
		}
		else{
			statusCharString = new FevString('w');
		}
		// Adding 100000000 and dropping the first digit zero-pads the ID to eight digits: 42
		// becomes 100000042, then 00000042. Only IDs from 0 to 99999999 give exactly eight digits,
		// which is the fixed slice decodeFromString reads.
		int errorMessageIDWithLeadingDigit = 100000000 + errorMessageID;
		String errorMessageIDString        = Integer.valueOf(errorMessageIDWithLeadingDigit).toString();
		String idNumberString              = errorMessageIDString.substring(1);

		switch (type){
		case EDITING_MESSAGE_TYPE_TEXT:
			FevString message    = statusCharString.concat(new FevChar('t')).concat(idNumberString).concat(this.specializedEncodeToString());
			return(message);

		case EDITING_MESSAGE_TYPE_ID:
			message              = statusCharString.concat(new FevChar('i')).concat(idNumberString).concat(this.specializedEncodeToString());
			return(message);

		default:
			Log.fatal("Unknown editing message type: %d", type);
		}
		return(null);
	}

	
	public abstract FevString specializedEncodeToString();

	public abstract void addToLayout(FevDirectLayout currentLayout, FevLayoutable clerkedPanel);


	/**
	 * The field order here must match read, readData and constructEditingMessageFromInputStream:
	 * type, error, undo, errorMessageID, then subclass data.
	 */
	@Override
	public void write(FevOutputStream fevOutputStream) throws FevStreamException {
		fevOutputStream.writeInt(type);
		fevOutputStream.writeBoolean(error);
		fevOutputStream.writeBoolean(undo);
		fevOutputStream.writeInt(errorMessageID);
		writeSpecializedData(fevOutputStream);
	}

	public abstract void writeSpecializedData(FevOutputStream fevOutputStream) throws FevStreamException;

	@Override
	public void read(FevInputStream fevInputStream) throws FevStreamException {
		// Reads the type code itself, then shares the remaining read order with
		// constructEditingMessageFromInputStream through readData.
		type = fevInputStream.readInt();
		readData(fevInputStream);
	}

	public void readData(FevInputStream fevInputStream) throws FevStreamException {
		error          = fevInputStream.readBoolean();
		undo           = fevInputStream.readBoolean();
		errorMessageID = fevInputStream.readInt();
		readSpecializedData(fevInputStream);
	}

	public abstract void readSpecializedData(FevInputStream fevInputStream) throws FevStreamException;
	
	/**
	 * Consumes the type code to choose the subclass, then readData reads the remaining fields in
	 * the order write produced them.
	 */
	public static FevEditingMessage constructEditingMessageFromInputStream(FevInputStream fevInputStream) throws FevStreamException{
		FevEditingMessage message = null;
		int type = fevInputStream.readInt();
		switch (type){
		case EDITING_MESSAGE_TYPE_TEXT:
			message = new FevTextEditingMessage();
			message.readData(fevInputStream);
			return(message);

		case EDITING_MESSAGE_TYPE_ID:
			message = new FevIDEditingMessage();
			message.readData(fevInputStream);
			return(message);

		default:
			Log.fatal("Unknown editing message type: %d", type);
		}

		return(message);
	}


}
