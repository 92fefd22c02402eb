/*
 * Edits a timestamp held as fixed-width data-entry text, one character cell at a time.
 * handleInputEvent turns each input event into a cursor move, a digit overwrite, a one-step change
 * to a date or time section, a jump to a section or an AM/PM switch. The edit spec supplies
 * section positions, widths and the conversions between text and timestamp. The cursor is kept
 * both in the superclass's stateful text and in timestampFieldEditState, and the movement helpers
 * update both. The field edit state is merged back into the stateful text at the end of
 * handleInputEvent and on every getStatefulText call. Messages come from the static message
 * layout, whose "~character~" proxy is filled with the last typed character.
 */
package com.lanrevel.fev.editor.dataentry.date;

import com.lanrevel.fev.editor.dataentry.FevStatefulTextEditor;
import com.lanrevel.fev.editor.editspec.ancillary.FevTimestampEditSpec;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.editor.editstate.FevTimestampFieldEditState;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevcalendar.FevGregorianCalendar;
import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.TimeZone;

/**
 * A table entry data editor for <code>FevTimestamp</code>s.
 */
public class FevStatefulTimestampDataEntryEditor extends FevStatefulTextEditor 
 {
	private static FevGregorianCalendar gregorianCalendar = new FevGregorianCalendar();
	// Default format string
	private static final String formatString = "yy/MM/dd";
	private static final String formatStringNoSlashes = "yyMMdd";
	// Store the last typed in character, so this can be accessed by the proxy
	private FevChar currentDataEntryCharacter;
	// Current timestamp
	private FevTimestamp timestamp;	
	// Timestamp specification info
	private FevTimestampEditSpec timestampEditSpec;
	// Edit state (cursor position) of the field being edited
	private FevTimestampFieldEditState timestampFieldEditState;
	
//============================================================
//
// STATIC Convenience methods
//
//============================================================
	private final static String MESSAGE_SCRIPT = "" +
			"^layout:DateDatEntryEditorMessages^" +
			"^view:messages^" +
				"^message:default input format:ymd^" + 
				"^message:month character:m^" +
				"^message:year character:y^" +
				"^message:day character:d^" +
				"^message:Invalid Character:~character~ can't be entered here.^" +
				"^message:invalid input:invalid input^" +
				"^message:Cannot Delete Beyond End:Cannot delete character beyond end.^" +
				"^message:Cannot Move Before Start:Cannot move before start.^" +
				"^message:Cannot Move Up:Cannot move up.^" +				
				"^message:Cannot Move Down:Cannot move down.^" +				
				"^message:Too many characters:The total number of characters exceeds Formever max of " +
				"~max chars~.^" +								
				"^message:Clip board error:Couldn't transfer the data from the clipboard.^" +
			"^/view^" +
			"^/layout^";
	
	/**
	 * Looks up the message text on every call and takes its first character, so the message must
	 * be non-empty.
	 */
	private static FevChar getPeriodChar(){
		FevString periodString = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "period character");
		return periodString.charAt(0);
	}

	/**
	 * Performs the same lookup and first-character read on every call.
	 */
	private static FevChar getFiscalYearChar(){
		FevString periodString = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "period character");
		return periodString.charAt(0);
	}

	/** 
	 * Constructs a FevStatefulTimestampDataEntryEditor
     *
	 * @param statefulText the FevStatefulText to be edited
	 * @param timestampEditSpec the edit spec for this timestamp
	 */		
	public FevStatefulTimestampDataEntryEditor(
			FevStatefulText statefulText,
			FevTimestampEditSpec timestampEditSpec
			) {
		// The superclass owns the stateful text; every helper below reads it back through
		// super.getStatefulText() and replaces it with an updated copy.
		super(statefulText);
		FevFieldEditState fieldEditState = statefulText.getEditState();
		// Cursor updates go through FevTimestampFieldEditState.updateCursorPosition, so any other
		// edit state type is reported as fatal.
		if (!(fieldEditState instanceof FevTimestampFieldEditState)){
			Log.fatal("Expecting FevTimestampFieldEditState. Found: %s", fieldEditState.getClass());
		}
		// updateCursorPosition returns a new state, so this field is reassigned after each move to
		// hold the latest cursor.
		timestampFieldEditState = (FevTimestampFieldEditState)fieldEditState;
		if (timestampFieldEditState.getCurrentStatefulText()!=null){
			statefulText = timestampFieldEditState.getCurrentStatefulText();
		}
		// Provides the section layout, max data width and the conversions between text and
		// timestamp.
		this.timestampEditSpec = timestampEditSpec;
	} 	
	
//===================================================================
//	
// FevStatefulTextEditor METHODS	
// 	
//===================================================================
	
	/** 
     * Handles input events. 
     *
	 *  @param inputEvent the input event
	 * 	@return a string indicating a warning or no message if there is no problem
	 */					
	@Override
	public FevEditingMessages handleInputEvent(
			FevInputEvent inputEvent
			) {
		
		// Used by the proxy function, so can show the last character that was added
		currentDataEntryCharacter = inputEvent.getInputChar();	
		// An empty message set means no warning; only the invalid-input branches replace it.
		FevEditingMessages editingMessages = new FevEditingMessages();
		// The cursor is read from the field edit state, not from the stateful text.
		int cursorPosition = timestampFieldEditState.getCursorPosition();
		// Only the 'm' toggle uses this value; the increment paths ask again with the flag set to
		// false.
		int currentSection = timestampEditSpec.getCurrentSectionOfDisplay(cursorPosition, true);
		
			FevChar c = inputEvent.getInputChar();	 
		switch (inputEvent.getInputType()){
		
			case FevInputEvent.INPUT_BACK_SPACE: // backspace
			case FevInputEvent.INPUT_LEFT: // delete
				// At the start the only feedback is a sound; the message set stays empty.
				if (cursorPosition == 0){
					FevSound.playErrorSound();
				} else {
					backspaceCursor();
				}				
				break;
				
						
			case FevInputEvent.INPUT_RIGHT: // right arrow
				// Stops at the max data width, so repeated presses at the end do nothing.
				advanceCursor();
				break;
		
		
			case FevInputEvent.INPUT_UP: // up arrow
				// The up arrow steps the section under the cursor by one, e.g. day 14 to 15,
				// through incrementOrDecrementSection.
				int sectionToIncrement = timestampEditSpec.getCurrentSectionOfDisplay(cursorPosition, false);
				incrementOrDecrementSection(sectionToIncrement, true);
				break;
			
			
			case FevInputEvent.INPUT_DOWN: // down arrow
				int sectionToDecrement = timestampEditSpec.getCurrentSectionOfDisplay(cursorPosition, false);
				incrementOrDecrementSection(sectionToDecrement, false);
				break;
			
			
			case FevInputEvent.INPUT_PUNCTUATION: // plus or minus character
				// '+' and '-' give the same result as the up and down arrows.
				if (c.equals(FevChar.MASK_PLUS)){
					incrementOrDecrementSection(timestampEditSpec.getCurrentSectionOfDisplay(cursorPosition, false), true);
				} else if (c.equals(FevChar.MINUS)){
					incrementOrDecrementSection(timestampEditSpec.getCurrentSectionOfDisplay(cursorPosition, false), false);
				}
				break;
			
			
			case FevInputEvent.INPUT_HOME: // home
				setCursorBackToStart();
				break;
			
			case FevInputEvent.INPUT_END: // end
				setCursorToEnd();
				break;
				
			
			// Letters map to section indices: y 0, m 1 or 4, d 2, h 3, s 5, z 6; the cursor jumps
			// to the data position of that section.
			case FevInputEvent.INPUT_ALPHA: // section jump letters
				int sectionPosition = -1;
				if (c.equalsIgnoreCase('y')){
					sectionPosition = timestampEditSpec.getDataCursorPositionOfSection(0);
				}				
				else if (c.equalsIgnoreCase('m')){
					// Toggles between month (1) and minute (4)
					int indexToJumpTo = 1;
					// Example: with the cursor in section 1, 'm' jumps to section 4; pressing 'm'
					// again from section 4 jumps back to 1, and from any other section it goes to
					// 1.
					if (currentSection==1){
						indexToJumpTo = 4;
					} else if (currentSection==4){
						indexToJumpTo = 1;
					} else {
						indexToJumpTo = 1;
					}					
				
					sectionPosition = timestampEditSpec.getDataCursorPositionOfSection(indexToJumpTo);
				}				
				else if (c.equalsIgnoreCase('D')){
					sectionPosition = timestampEditSpec.getDataCursorPositionOfSection(2);
				}
				else if (c.equalsIgnoreCase('h')){
					sectionPosition = timestampEditSpec.getDataCursorPositionOfSection(3);
				}
				else if (c.equals('m')){
					sectionPosition = timestampEditSpec.getDataCursorPositionOfSection(4);
				}
				else if (c.equalsIgnoreCase('s')){
					sectionPosition = timestampEditSpec.getDataCursorPositionOfSection(5);
				}
				else if (c.equalsIgnoreCase('z')){
					sectionPosition = timestampEditSpec.getDataCursorPositionOfSection(6);
				}
				else if (c.equalsIgnoreCase('a')){
					// Returns early, so the field edit state is not merged into the stateful text
					// at the end; setAmPM hands the whole change to the spec.
					setAmPM(true);
					return editingMessages;
				}
				else if (c.equalsIgnoreCase('p')){
					setAmPM(false);
					return editingMessages;
				}
				// Finish the text input cases
				if (sectionPosition>=0){
					cursorPosition = sectionPosition;
					// Only the field edit state moves here; the stateful text's cursor is brought
					// in line by the merge after the switch.
					timestampFieldEditState = timestampFieldEditState.updateCursorPosition(cursorPosition);
				} else {
					FevString messageText = FevLayoutScriptManager.
						getMessageTextWithProxiesReplaced(
								getMessageLayoutID(), 
								"Invalid Character",
								this
								);					
					editingMessages = new FevEditingMessages(messageText);						
				}											
				break;
										
			case FevInputEvent.INPUT_NUMERIC: // character input
				// Perform the replacement if valid.
				if (cursorPosition<timestampEditSpec.getMaxDataWidth()){
					// The digit goes into the current cell before the cursor moves, so it lands at
					// the old position.
					replaceCharacter(inputEvent.getInputChar());
					advanceCursor();
				} else {
					FevString messageText = FevLayoutScriptManager.
						getMessageTextWithProxiesReplaced(
								getMessageLayoutID(), 
								"Invalid Character",
								this
								);					
					editingMessages = new FevEditingMessages(messageText);											
				}
				break;											
			
					
			// This input always gets the "Invalid Character" message and changes nothing.
			case FevInputEvent.INPUT_ENTER: // paste
				FevString messageText = FevLayoutScriptManager.
				getMessageTextWithProxiesReplaced(
						getMessageLayoutID(), 
						"Invalid Character",
						this
						);					
				editingMessages = new FevEditingMessages(messageText);											
				break;
			
			
			case FevInputEvent.INPUT_CLEAR: // today
				// Sets the default text with cursor 0, then resets the field edit state to 0 so
				// the merge below keeps the cursor at the start.
				setTimestampToDefault();
				setCursorBackToStart();
				editingMessages = new FevEditingMessages();
				break;
			
			default:
				break;
			
		} // End of switch
		
		// Writes the field edit state into the stateful text so both cursors agree; branches that
		// moved only timestampFieldEditState depend on this.
		setStatefulText(super.getStatefulText().
				getCopyWithUpdatedEditState(timestampFieldEditState));			
		return editingMessages;
		 
	} // End of handleInputEvent		
	
	private void incrementOrDecrementSection(int section, boolean increment){
		FevStatefulText statefulText = super.getStatefulText();
		FevString dataText = statefulText.getText();
		// Components are indexed by section, with 0 to 5 passed to the calendar as year, month,
		// day, hour, minute and second.
		int[] components = timestampEditSpec.getTimestampComponentsFromText(dataText);
		// Update the section
		if (increment){
			// A step can leave a field out of range, e.g. month 12 to 13; the calendar call
			// decides whether a timestamp results.
			components[section]++;
		} else {
			components[section]--;
		}
		
		FevTimestamp timestamp = FevGregorianCalendar.fevGregorianCalendar.getTimestampFromYMDHMSNoNull(
				components[0], 
				components[1], 
				components[2], 
				components[3], 
				components[4], 
				components[5], 
				TimeZone.getDefault()
				);
		// When no timestamp can be built, the text is left unchanged and only a beep is given.
		if (timestamp==null) {
			FevLocalFrame.beep();
			return;
		}		
		FevString timestampString = timestampEditSpec.getDataEntryString(timestamp);
		// The text is rebuilt from the timestamp and the cursor stays where the field edit state
		// has it.
		setStatefulText(new FevStatefulText(timestampString, timestampFieldEditState.getCursorPosition()));
		
	}
	
	private void setAmPM(boolean setToAM){
		FevStatefulText statefulText = super.getStatefulText();
		setStatefulText(timestampEditSpec.setAmPM(statefulText, setToAM));
	}
	
	private void setTimestampToDefault(){
		FevString dataEntryString = timestampEditSpec.getDefaultDataEntryString();		
		setStatefulText(new FevStatefulText(dataEntryString, 0));				
	}
		
	private void replaceCharacter(FevChar c)
	{
		int cursorPosition = super.getStatefulText().getCursorPosition();
		FevString text = super.getStatefulText().getText();
		// Overwrites in place, so the text length never changes.
		FevString updatedText = text.replaceCharAt(c, cursorPosition);		
		setStatefulText(super.getStatefulText().getCopyWithUpdatedText(updatedText));
	}
	
	private void advanceCursor(){
		int cursorPosition = super.getStatefulText().getCursorPosition();		
		// The cursor may reach maxDataWidth itself, one past the last cell, e.g. width 6 moves 5
		// to 6 and then stops.
		if (cursorPosition<timestampEditSpec.getMaxDataWidth()){
			setStatefulText(super.getStatefulText().getCopyWithUpdatedCursorPosition(cursorPosition+1));
			timestampFieldEditState = timestampFieldEditState.updateCursorPosition(cursorPosition+1);
		}			
		
	}
	
	/** 
     * Backspaces the cursor. For this particular editor, this is simply moving to the 
     * left
	 */		
	private void backspaceCursor(){
		int cursorPosition = super.getStatefulText().getCursorPosition();
		// Does nothing at 0; handleInputEvent already plays the error sound in that case.
		if (cursorPosition>0){
			setStatefulText(super.getStatefulText().getCopyWithUpdatedCursorPosition(cursorPosition-1));
			timestampFieldEditState = timestampFieldEditState.updateCursorPosition(cursorPosition-1);

		}
	}
	
	private void setCursorBackToStart(){
		setStatefulText(super.getStatefulText().getCopyWithUpdatedCursorPosition(0));
		timestampFieldEditState = timestampFieldEditState.updateCursorPosition(0);
	}
	
	private void setCursorToEnd(){
		// The end position is the width of the data size in characters.
		int dataSizeInCharacters = timestampEditSpec.getDataSizeInCharacters().getWidth();
		setStatefulText(super.getStatefulText().getCopyWithUpdatedCursorPosition(dataSizeInCharacters));
		timestampFieldEditState = timestampFieldEditState.updateCursorPosition(dataSizeInCharacters);
		
	}
	
	@Override
	public FevStatefulText getStatefulText(){		
		// Each read merges the current field edit state, so callers get the latest cursor even if
		// the superclass copy lags.
		return super.getStatefulText().getCopyWithUpdatedEditState(timestampFieldEditState);
	}
	
	public static FevString getStaticMessageScript(){
		// The script builds the layout named by getMessageLayoutID and holds every message key
		// this editor looks up.
		return new FevString(MESSAGE_SCRIPT);
	}
	
	/** 
     * Gets the unique string identifier for the layout editor messages STATIC layout
     * i.e. the string that identifies the layout that contains all the message 
     * configuration data for all possible data entry editors. Note, this is static
     * since the message layout is not associated with a particular data entry editor
     * instance. All data entry editor instances use this same message layout
	 */			
	public static String getMessageLayoutID(){					
		// Must match the layout name in MESSAGE_SCRIPT, or message lookups go to a different
		// layout.
		return "DateDatEntryEditorMessages";
	}

//===================================================================
//	
// PROXY METHOD	
//
// This proxy works for the following proxy:
//
// "(~character~)"
// 	
//===================================================================
	@Override
	public FevString getProxyFromLayoutableObject(
			FevParseContext parseContext,
			String proxyName
			){
		
		// The name is compared with its tildes and without regard to case.
		if (proxyName.equalsIgnoreCase("~character~")){
			return new FevString(currentDataEntryCharacter);
		} else {
			// Unknown names are logged as fatal, and null is returned after the log.
			Log.fatal("Unknown proxy name: %s", proxyName);			
		}		
		return null;

	}

}
