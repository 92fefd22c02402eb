/*
 * Edits the director number typed at login, accepting digits only and at most four of them. Text
 * and cursor are kept in a FevStatefulText that each edit replaces. handleInputEvent inserts
 * digits, drops the last character on backspace and clears on a clear event; getDirectorNumber
 * then turns the text into an int. The message script's length proxy is resolved here to the same
 * limit of four.
 */
package com.lanrevel.fev.editor.login;

import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevLoginDirectorNumberInputHandler extends FevObject {
	
	////////////////////////////////////////////////////////////////////////
	// Fields
	////////////////////////////////////////////////////////////////////////
	
	public static final int MAXIMUM_DIRECTOR_NUMBER_STRING_LENGTH = 4;
	
	/**
	 * Swapped for a new instance on every change; readers always see the latest one through the
	 * getters.
	 */
	private FevStatefulText statefulText;


	////////////////////////////////////////////////////////////////////////
	// Constructors
	////////////////////////////////////////////////////////////////////////
	
	public FevLoginDirectorNumberInputHandler() {
		statefulText = new FevStatefulText(FevString.EMPTY, 0);
	}
	

	////////////////////////////////////////////////////////////////////////
	// Access
	////////////////////////////////////////////////////////////////////////
	
	public FevString getText() {
		return statefulText.getText();
	}


	public int getDirectorNumber() {
		FevString text = getText();		
		
		// Empty text yields -1 instead of a parse error.
		if (text.length() == 0) {
			return -1;
		}
		
		// Leading zeros vanish in the parse, so "0042" gives 42. Text set through setText is not
		// checked for digits, and non-digit text makes Integer.valueOf throw
		// NumberFormatException.
		return Integer.valueOf(text.toString());
	}

	public FevStatefulText getStatefulText() {
		return statefulText;
	}


	////////////////////////////////////////////////////////////////////////
	// Set
	////////////////////////////////////////////////////////////////////////

	public void setText(FevString text) {
		// The cursor goes to the end of the given text; no length or digit check is made here.
		statefulText = new FevStatefulText(text, text.length());
	}
	

	////////////////////////////////////////////////////////////////////////
	// Editing
	////////////////////////////////////////////////////////////////////////
	
	public FevEditingMessages handleInputEvent(FevInputEvent inputEvent) {
		
		FevString valueText = statefulText.getText();
		
		switch(inputEvent.getInputType()) {
		
		
		// Character input
		case FevInputEvent.INPUT_NUMERIC: {
			
			// Can't go beyond the max length for a
			// director number
			if (valueText.length() >= MAXIMUM_DIRECTOR_NUMBER_STRING_LENGTH) {
				// Four digits is the cap: "123" accepts one more to make "1234", after which each
				// further digit is refused here.
				return new FevEditingMessages("DateDatEntryEditorMessages", "Too many characters");
			}				
			
			// Insert the character at the current cursor position
			FevChar c = inputEvent.getInputChar();
			statefulText = statefulText.insertCharacterAtCurrentPosition(c);
			
			return new FevEditingMessages();
		}
		
		// Delete the last character
		case FevInputEvent.INPUT_BACK_SPACE: {
			
			// Backspace on empty text leaves it unchanged and returns a message.
			if (statefulText.getText().length() == 0) {
				return new FevEditingMessages("DateDatEntryEditorMessages", "Too many characters");
			}
			
			if (statefulText.getCursorPosition() > 0) {
				
				statefulText = statefulText.getCopyWithUpdatedCursorPosition(statefulText.getCursorPosition() -  1);
			}
			
			
			// Removes the final character whatever the cursor position, after the cursor has moved
			// back one if it was above 0, so "12" with cursor 1 ends as "1" with cursor 0.
			statefulText = statefulText.getCopyWithUpdatedText(getText().substring(0, valueText.length() - 1));
			
			
			
			
			return new FevEditingMessages();
		}
		
		// Clear the whole text
		case FevInputEvent.INPUT_CLEAR: {
			clearText();
			return new FevEditingMessages();
		}
		
		default: {
			// Letters, punctuation and every other non-numeric input are refused here with the
			// invalid input message.
			return new FevEditingMessages("DateDatEntryEditorMessages", "invalid input");
		}
		}
	}
   
	public void clearText() {
		statefulText = statefulText.clear();
	}
	
	
	////////////////////////////////////////////////////////////////////////
	// Internationalization
	////////////////////////////////////////////////////////////////////////

	private static final String MESSAGE_SCRIPT = 
		
            "^layout:LoginDirectorNumberInputHandler^"
            + "^view:messages^"
            + "^message:invalid input:invalid input^"
            + "^message:Too many characters:Login length exceeds Formever max of ~max login string length~.^"
            + "^/view^"
            + "^/layout^";
 
	
	public static FevString getStaticMessageScript() {
		return new FevString(MESSAGE_SCRIPT);
	}
	
	public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {

		if (proxyName.equalsIgnoreCase("~max login string length~")) {
			// The proxy answers 4 here, so the overflow message quotes the director number limit.
			return new FevString(MAXIMUM_DIRECTOR_NUMBER_STRING_LENGTH);
		}
		// Unknown proxy names are logged as fatal and return null.
		Log.fatal("Unknown proxy name: %s", proxyName);
		return null;
	}



}
