/*
 * Edits the password typed at login, holding text and cursor in a FevStatefulText that is swapped
 * for a new instance on every change. handleInputEvent accepts letters, digits and punctuation up
 * to 20 characters, removes the last character on backspace and clears on a clear event. It
 * returns editing messages that are empty when the edit succeeds. getProxyFromLayoutableObject
 * supplies the length limit to the message script's overflow text.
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

public class FevLoginPasswordInputHandler extends FevObject {
	
	////////////////////////////////////////////////////////////////////////
	// Fields
	////////////////////////////////////////////////////////////////////////
	
	public static final int MAXIMUM_PASSWORD_STRING_LENGTH = 20;
	
	/**
	 * Holds the password as typed; getText and getStatefulText return the current instance.
	 */
	private FevStatefulText statefulText;


	////////////////////////////////////////////////////////////////////////
	// Constructors
	////////////////////////////////////////////////////////////////////////
	
	public FevLoginPasswordInputHandler() {
		statefulText = new FevStatefulText(FevString.EMPTY, 0);
	}
	

	////////////////////////////////////////////////////////////////////////
	// Access
	////////////////////////////////////////////////////////////////////////
	
	public FevString getText() {
		return statefulText.getText();
	}

	public FevStatefulText getStatefulText() {
		return statefulText;
	}


	////////////////////////////////////////////////////////////////////////
	// Set
	////////////////////////////////////////////////////////////////////////

	public void setText(FevString text) {
		// Places the cursor at the end, so "pw" gets cursor 2 and new characters append.
		statefulText = new FevStatefulText(text, text.length());
	}
	

	////////////////////////////////////////////////////////////////////////
	// Editing
	////////////////////////////////////////////////////////////////////////
	
	public FevEditingMessages handleInputEvent(FevInputEvent inputEvent) {
		
		FevString valueText = statefulText.getText();
		
		switch(inputEvent.getInputType()) {
		
		// Character input
		case FevInputEvent.INPUT_ALPHA:
		case FevInputEvent.INPUT_NUMERIC:
			case FevInputEvent.INPUT_PUNCTUATION: {
				
				// Can't go beyond the max length for a
				// password
				if (valueText.length() >= MAXIMUM_PASSWORD_STRING_LENGTH) {
					// The test is on length before inserting, so 19 characters still accept one
					// more, and at 20 every character input is refused with no change.
					return new FevEditingMessages("DateDatEntryEditorMessages", "Too many characters");
				}				
				
				// Insert the character at the current cursor position
				FevChar c = inputEvent.getInputChar();
				statefulText = statefulText.insertCharacterAtCurrentPosition(c);
				
				return new FevEditingMessages();
			}
		
		// Delete the last character
		case FevInputEvent.INPUT_BACK_SPACE: {
			
			if (statefulText.getText().length() == 0) {
				// An empty password has nothing to delete; the message is returned and the state
				// is kept.
				return new FevEditingMessages("DateDatEntryEditorMessages", "Too many characters");
			}
			
			if (statefulText.getCursorPosition() > 0) {
				
				// Moves the cursor left first, so the next step works on the copy that already has
				// the new cursor.
				statefulText = statefulText.getCopyWithUpdatedCursorPosition(statefulText.getCursorPosition() -  1);
			}
			
			
			// Keeps all but the last character of the text, so the last character goes even when
			// the cursor sits earlier: "abcd" with cursor 2 becomes "abc" with cursor 1.
			statefulText = statefulText.getCopyWithUpdatedText(getText().substring(0, valueText.length() - 1));
			
			
			
			
			return new FevEditingMessages();
		}
		
		// Clear the whole text
		case FevInputEvent.INPUT_CLEAR: {
			clearText();
			return new FevEditingMessages();
		}
		
		default: {
			return new FevEditingMessages("DateDatEntryEditorMessages", "invalid input");
		}
		}
	}
   
	public void clearText() {
		// Delegates to FevStatefulText.clear and stores the returned instance, as every edit does.
		statefulText = statefulText.clear();
	}
	
	
	////////////////////////////////////////////////////////////////////////
	// Internationalization
	////////////////////////////////////////////////////////////////////////

	private static final String MESSAGE_SCRIPT = 
		
            "^layout:LoginPasswordInputHandler^"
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
			// Answers 20 for the script's proxy, matched without regard to case.
			return new FevString(MAXIMUM_PASSWORD_STRING_LENGTH);
		}
		// Other proxy names are logged as fatal and produce null.
		Log.fatal("Unknown proxy name: %s", proxyName);
		return null;
	}



}
