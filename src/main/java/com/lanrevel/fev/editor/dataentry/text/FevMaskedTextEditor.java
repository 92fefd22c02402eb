/*
 * Provides a text editor for masked (patterned) data entry such as codes, where an edit spec
 * decides which characters are legal and performs each edit. handleInputEvent dispatches on the
 * event's input type. Typed characters are checked against the maximum width and the mask. Each
 * edit passes the current stateful text to the edit spec and stores the stateful text it returns.
 * Messages come from a layout script whose ~name~ proxies are filled from the character and type
 * that the last event recorded in fields.
 */
package com.lanrevel.fev.editor.dataentry.text;

import com.lanrevel.fev.editor.dataentry.FevStatefulTextEditor;
import com.lanrevel.fev.editor.editspec.masked.FevMaskedEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

/**
 * Overview: This FevMaskedTextEditor class requires, in addition to
 *           a FevStatefulText object, a FevMaskedEditSpec object which specifies the rules
 *           for masked data entry.
 */
public class FevMaskedTextEditor extends FevStatefulTextEditor
{
	//==========================================================================================
	// MEMBER VARIABLES
	private static final int MAXIMUM_REASONABLE_LENGTH = 128; // if you ever set a dimension with
															// more than 128 characters, you might
														   // be making a mistake.
	private static FevChar[] UPPER_CASE_LETTERS;
	private static FevChar[] DIGITS;

	/**
	 * Set by handleInputEvent and read later by getProxyFromLayoutableObject, so the ~character~
	 * proxy describes the event being handled.
	 */
	private FevChar currentDataEntryCharacter;
	private int     currentDataEntryType;
	
	/**
	 * Performs every text change; this editor only decides which change to request or which
	 * message to report.
	 */
	private FevMaskedEditSpec editSpec;

	/**
	 * Width in characters is the limit used by exceedsMaximumWidth and the ~maximum width~ proxy;
	 * the constructor keeps it between 1 and 128.
	 */
	private FevDimension maxDimension;

	/**
	 * Each message name here must match a string passed to getEditingMessages, and each ~name~
	 * proxy must be one that getProxyFromLayoutableObject recognises.
	 */
	private static final String MESSAGE_SCRIPT =
			                "^layout:MaskedTextEditorMessages^"
					        + "^view:messages^"
					        	+ "^message:Invalid Character:Dreadfully sorry, but the input '~character~' doesn't match the pattern.^"
					        	+ "^message:Exceeds Maximum Width:Apologies, but this data\n"
					        	+ "cannot exceed ~maximum width~ characters.^"
					        	+ "^message:No Backspace:Apologies but we cannot backspace a patterned field like a code or pattern text.^"
								+ "^message:No Left:Left arrow not allowed.^"
								+ "^message:No Right:So sorry right arrow not allowed here.^"
					        	+ "^message:No Delete:Sorry but deletes are not allowed in this field.^"
								+ "^message:Cannot Delete Beyond End:Sorry but I'm forced to point out that you are at the end of the label and there is\n"
								+ "no character beyond this to delete.^"
					        	+ "^message:Cannot Move Beyond End:Profound apologies but you tried to move beyond the end of the label.^"
					        	+ "^message:Cannot Move Before Start:A thousand pardons, but you tried to move before the start of the label.^"
					        	+ "^message:DataMustFitPattern:The data must fit the pattern.^"
					        + "^/view^"
					        + "^/layout^";

	//==========================================================================================
	// CONSTRUCTORS
	public FevMaskedTextEditor(FevStatefulText statefulText, FevMaskedEditSpec maskedEditSpec )
	{
		super(statefulText);
		editSpec = maskedEditSpec;
		// Width checks run before the text length check, so the length is compared against a width
		// already known to be in range.
		maxDimension = editSpec.getDataSizeInCharacters();
		int maxLength = maxDimension.getWidth();
		if(maxLength <= 0)
			Log.fatal("Attempt to create a stateful text with a max width <= 0 (%d)", maxLength);
		if(maxLength > MAXIMUM_REASONABLE_LENGTH)
		{
			Log.fatal("Attempt to create a stateful text with max width(%d) greater than %d",
			maxLength, MAXIMUM_REASONABLE_LENGTH);
		}
		// The starting text must already fit, because later checks only measure growth from the
		// current length and cursor.
		if(statefulText.length() > maxLength)
		{
			Log.fatal("Cannot create common text editor from stateful text (%s) with text length (%d) longer than max width(%d)",
			statefulText.getText(), statefulText.length(), maxLength);
		}
	}

	//==========================================================================================
	// getters/setters
	public FevMaskedEditSpec getMaskedEditSpec()
	{
		if(!(editSpec instanceof FevMaskedEditSpec)) {
			Log.fatal("Expecting FevMaskedEditSpec. Found: %s", editSpec.getClassName());
		}
		return editSpec;
	}

	//==========================================================================================
	// INSTANCE METHODS
	public FevMaskedTextEditor copy()
	{
		// Passes the current stateful text and edit spec to a new editor, so the constructor's
		// width checks run again on it.
		return new FevMaskedTextEditor(getStatefulText(), getMaskedEditSpec());  // masked
	}

	@Override
	public FevEditingMessages handleInputEvent(FevInputEvent inputEvent)
	{
		// Cases that succeed leave this as NO_MESSAGE; only a rejection or the final pattern check
		// replaces it.
		FevEditingMessages editingMessages = FevEditingMessages.NO_MESSAGE;
		FevChar echoCharacter;
		currentDataEntryType = inputEvent.getInputType();
		switch(currentDataEntryType)
		{
			case FevInputEvent.INPUT_ALPHA:
			case FevInputEvent.INPUT_NUMERIC:
				// Early returns here skip the pattern check at the end, so an over-width key
				// reports only the width message.
				if(exceedsMaximumWidth())
					return getEditingMessages("Exceeds Maximum Width");
				currentDataEntryCharacter = inputEvent.getInputChar();
				// The mask check returns the character to store, or null when the input is
				// rejected.
				echoCharacter = isLegalCharacter(currentDataEntryCharacter);
				if(echoCharacter == null)
					editingMessages = getEditingMessages("Invalid Character");
				else editingMessages = replaceCharacterAndMoveCursor(echoCharacter);
				break;
			case FevInputEvent.INPUT_PUNCTUATION:
				currentDataEntryCharacter = inputEvent.getInputChar();
				// The character is recorded before the width check here, unlike the alpha and
				// numeric case.
				if(exceedsMaximumWidth())
					return getEditingMessages("Exceeds Maximum Width");
				echoCharacter = isLegalCharacter(currentDataEntryCharacter);
				if(echoCharacter == null)
					editingMessages = getEditingMessages("Invalid Character");
				else editingMessages = replaceCharacterAndMoveCursor(echoCharacter);
				break;
			case FevInputEvent.INPUT_BACK_SPACE:
				editingMessages = backspaceCharacter();
				break;

			// Deletes are always refused, while backspace is left to the edit spec to decide.
			case FevInputEvent.INPUT_DELETE:
				editingMessages = getEditingMessages("No Delete");
				break;

			case FevInputEvent.INPUT_LEFT:
					editingMessages = left();
				break;
			case FevInputEvent.INPUT_RIGHT:
				// Uses the same width rule as typing, so a cursor already at the maximum width
				// reports the width message instead of moving.
				if(exceedsMaximumWidth())
					return getEditingMessages("Exceeds Maximum Width");
				editingMessages = right();
				break;
			case FevInputEvent.INPUT_HOME:
				// Home and End are allowed only when the edit spec permits them; otherwise they
				// report the Invalid Character message.
				if(getMaskedEditSpec().allowHome())
					home();
				else editingMessages = getEditingMessages("Invalid Character");
				break;

			case FevInputEvent.INPUT_END:
				if(getMaskedEditSpec().allowEnd())
				    end();
				else editingMessages = getEditingMessages("Invalid Character");
				break;

			case FevInputEvent.INPUT_CLEAR:
				clear();
				break;

			// Clipboard operations and unit changes are not supported and report the Invalid
			// Character message.
			case FevInputEvent.INPUT_CUT:
			case FevInputEvent.INPUT_COPY: // intentional fall through
			case FevInputEvent.INPUT_PASTE:   // intential fall through
			case FevInputEvent.INPUT_CHANGE_UNIT:
				editingMessages = getEditingMessages("Invalid Character");
				break;

				// Both inputs truncate the text at the cursor; clearToEnd's returned message is
				// discarded.
				case FevInputEvent.INPUT_CLEAR_TO_END:
				case FevInputEvent.INPUT_TOGGLE_REFERENCE_SELECTOR:
					clearToEnd();
					break;

				// Navigation, Enter and formatting toggles report the Invalid Character message.
				case FevInputEvent.INPUT_UP:       // intentional fall through
				case FevInputEvent.INPUT_DOWN:   // intentional fall through
				case FevInputEvent.INPUT_ENTER:   // intentional fall through
				case FevInputEvent.INPUT_BOLD_TOGGLE:   // intentional fall through
				case FevInputEvent.INPUT_ITALIC_TOGGLE:   // intentional fall through
				case FevInputEvent.INPUT_UNDERLINE_TOGGLE:   // intentional fall through
				case FevInputEvent.INPUT_JUSTIFY_CENTER:   // intentional fall through
				case FevInputEvent.INPUT_JUSTIFY_LEFT:   // intentional fall through
				case FevInputEvent.INPUT_JUSTIFY_RIGHT:   // intentional fall through
				case FevInputEvent.INPUT_JUSTIFY_FULL:
				editingMessages = getEditingMessages("Invalid Character");
				break;

			default:
				editingMessages = getEditingMessages("Invalid Character");
				break;
		}
		// The whole text is checked after every event that reaches this point. A failure replaces
		// any earlier message, including NO_MESSAGE after a successful edit.
		boolean textIsLegal = editSpec.textIsLegal(getText());
		if (!textIsLegal)
			editingMessages = getEditingMessages("DataMustFitPattern");
		return editingMessages;
	}
	//==========================================================================================
	// This is MASKED.
	private FevChar isLegalCharacter(FevChar inputCharacter)
	{
		// Only mask-driven specs are handled; any other spec is logged as fatal and null is
		// returned.
		if(editSpec.usesMaskForDataEntry())
			return isLegalMaskControlledCharacter(inputCharacter);
		else Log.fatal("Only masked data is handled by FevMaskedTextEditor");
		return null;
	}

	//------------------------------------------------------------------------------
	private FevChar isLegalMaskControlledCharacter(FevChar inputCharacter)
	{
		FevStatefulText statefulText = getStatefulText();
		return editSpec.isLegalMaskControlledCharacter(inputCharacter, statefulText);
	}

	//------------------------------------------------------------------------------
	private boolean exceedsMaximumWidth()
	{
		// width the text would have after entering a character at the cursor, compared to the max width.
		int updatedTextWidth = Math.max(getStatefulText().length(), getStatefulText().getCursorPosition() + 1);
		return (updatedTextWidth > maxDimension.getWidth());
	}

	//==========================================================================================
	// editing methods which determine the change required to the text and then is passed
	// to the masked edit spec object to change the text and move the cursor appropriately.

	private void clear()
	{
		// Clearing is left entirely to the edit spec, and the returned stateful text replaces the
		// current one.
		setStatefulText(editSpec.clear(getStatefulText()));
	}

	@SuppressWarnings("unused")
	private FevEditingMessages addCharacter(FevChar fevChar)
	{
		setStatefulText(editSpec.addCharacter(getStatefulText(), fevChar));
		return FevEditingMessages.NO_MESSAGE;
	}

	private FevEditingMessages replaceCharacter(FevChar fevChar)
	{
		setStatefulText(editSpec.replaceCharacter(getStatefulText(), fevChar));
		return FevEditingMessages.NO_MESSAGE;
	}

	private FevEditingMessages replaceCharacterAndMoveCursor(FevChar fevChar)
	{
		// The edit spec writes the character at the cursor and advances the cursor in one step.
		setStatefulText(editSpec.replaceCharacterAndMoveCursor(getStatefulText(), fevChar));
		return FevEditingMessages.NO_MESSAGE;
	}

	private FevEditingMessages backspaceCharacter()
	{
		// Whether backspace is possible is decided by the edit spec; this editor always reports
		// NO_MESSAGE for it.
		setStatefulText(editSpec.backspaceCharacter(getStatefulText()));
		return FevEditingMessages.NO_MESSAGE;
	}

	private void home()
	{
		setStatefulText(editSpec.home(getStatefulText()));
	}

	private void end()
	{
		setStatefulText(editSpec.end(getStatefulText()));
	}

	private FevEditingMessages left()
	{
		// At position 0 the message is returned without consulting the edit spec.
		if (getStatefulText().getCursorPosition() == 0)
			return getEditingMessages("Cannot Move Before Start");
		setStatefulText(editSpec.left(getStatefulText()));
		return FevEditingMessages.NO_MESSAGE;
	}

	private FevEditingMessages right()
	{
		// A cursor equal to the length is already past the last character, so moving right is
		// refused.
		if (getStatefulText().getCursorPosition() == getStatefulText().length())
			return getEditingMessages("Cannot Move Beyond End");
		setStatefulText(editSpec.right(getStatefulText()));
		return FevEditingMessages.NO_MESSAGE;
	}

	private FevEditingMessages clearToEnd()
	{
		// Keeps only characters before the cursor: "ABCDE" with cursor 2 becomes "AB". The edit
		// state is carried over unchanged.
		int cursorPosition = getStatefulText().getCursorPosition();
		FevString text = getStatefulText().getText().substring(0, cursorPosition);
		setStatefulText(new FevStatefulText(text, getStatefulText().getEditState()));
		return FevEditingMessages.NO_MESSAGE;
	}

	//==========================================================================================
	// MESSAGE-RELATED SECTION
	private FevEditingMessages getEditingMessages(String messageID)
	{
		// The manager looks up messageID in this editor's layout and calls back
		// getProxyFromLayoutableObject on this editor to replace each proxy.
		FevString messageText =
			FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(), messageID, this);
		return new FevEditingMessages(messageText);
	}
	//------------------------------------------------------------------------------
	public static FevString getStaticMessageScript()
	{
		return new FevString(FevMaskedTextEditor.MESSAGE_SCRIPT);
	}
	//------------------------------------------------------------------------------
	public static String getMessageLayoutID()
	{
		// Must equal the layout name declared in MESSAGE_SCRIPT, or message lookups by this ID
		// will not find the script's messages.
		return "MaskedTextEditorMessages";
	}

	//------------------------------------------------------------------------------
	@Override
	public FevString getProxyFromLayoutableObject(FevParseContext parseContext,
												  String proxyName)
	{
		FevString messageText;
		// Proxy names are matched ignoring case; ~character~ is described using both the recorded
		// input type and character.
		if(proxyName.equalsIgnoreCase("~character~"))
			messageText = FevInputEvent.getInputEventDescription(currentDataEntryType, currentDataEntryCharacter);
		else if(proxyName.equalsIgnoreCase("~maximum width~"))
			messageText = new FevString(maxDimension.getWidth());
		else
		{
			// Any proxy other than the two in MESSAGE_SCRIPT is logged as fatal, and null is
			// returned as the text.
			Log.fatal("Unknown proxy name: %s", proxyName);
			return null;
		}
		return messageText;
	}
}
