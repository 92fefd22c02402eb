/*
 * Holds one multi-line note entry field in a layout, read from a script unit of 3 to 7 attributes.
 * Its text is not stored here: each call fetches it from the layoutable parent by ID and parse
 * context, pairs it with the parent's edit spec, and sends edits back through
 * handleStateEventAttributedTextChange. specializedAddToLayout builds an FevInputPanel for
 * display, and shows the prompt text in place of the field while the field is unset. Clicks move
 * the cursor and input events run through a text editor. The prompting flag is shared between
 * these paths: handleInputEvent sets it, and specializedAddToLayout reads it.
 */
package com.lanrevel.fevgdi.layout.distate;

import com.lanrevel.fev.editor.dataentry.multiline.FevLayoutStatefulAttributedTextEditor;
import com.lanrevel.fev.editor.dataentry.multiline.FevMultiLineStatefulTextEditor;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevMultiLineTextEditSpec;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.editor.editstate.FevMultiLineTextFieldEditState;
import com.lanrevel.fev.editor.stateful.FevAttributedText;
import com.lanrevel.fev.editor.stateful.FevStatefulAttributedText;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.fevguicomponent.FevTextLayoutPane;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutable;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.displaytext.FevMultiLineTextDataEntryDisplay;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.awt.font.TextHitInfo;

public class FevDINoteDataEntryState extends FevDIState {

	/**
	 * Option words compared case-insensitively against single-value attributes, or against the
	 * first value of a two-value pair, in decodeAttribute.
	 */
	private static String OUTLINED_ATOM = "outlined";
	private static String FOCUS_COLOR_ATOM = "FocusColor";
	private static String DISPLAY_ERROR_VALUES_ATOM = "DisplayErrorValues";
	private static String PROMPT_ATOM = "prompt";
	private static String DYNAMIC_FONT = "dynamicFont";
	private static String READ_ONLY = "readOnly";
	private static String LAYOUT = "layout";

	public static final int NOTE_DATA_TYPE = 0;
	
	// Entry types up to this value require an external edit spec
	public static final int MAXIMUM_TYPE_REQUIRING_EXTERNAL_EDIT_SPEC = 5;

	/**
	 * Set only to NOTE_DATA_TYPE by loadFromString.
	 */
	private int dataEntryType;

	private boolean outlined;
	private FevString promptText;
	/**
	 * True when a prompt attribute was given, and afterwards true only while the text is empty;
	 * specializedAddToLayout shows the prompt only when this is true.
	 */
	private boolean prompting = false;
	private FevColor focusColor;
	private boolean displayErrorValues;
	private boolean dynamicMulilinedSize = false;
	private boolean dynamicFont = false;
	private boolean readOnly = false;
	private boolean layout = false;
	
	private int numberDigitsBeforeDecimal;
	private int numberDigitsAfterDecimal;
	private int lines;
	private int width;
	private int places;

	/**
	 * Last text seen by specializedAddToLayout, kept so the next call can compare against it.
	 */
	private FevStatefulAttributedText previousStatefulAttributedText;
	
	/**
	 * Defines a messages layout whose ID matches getMessageLayoutID, holding one message keyed
	 * invalidLayoutPosition.
	 */
	private final static String MESSAGE_SCRIPT = 
			"^layout:DINoteDataEntryStateMessages" 
					+ "^^view:messages" 
					+ "^^message"
					+ ":invalidLayoutPosition:Cannot position inside active element."
					+ "^^/view" 
					+ "^^/layout^";


	public FevDINoteDataEntryState(final FevLayoutable layoutableParent) {
		super(layoutableParent);
		type = 333;
	}

	public void loadFromString(final FevString unitString) {

		super.loadFromString(unitString);

		final int numberAttributes = parsedScriptUnit.getNumberAttributes();

		// The message says a count outside 3 to 7 is invalid; the checks below still index up to
		// attribute 6 only.
		if ((numberAttributes < 3) || (numberAttributes > 7)) {
			Log.fatal("Invalid note entry unit. Must have between 3 and 7 attributes. Found %d. %s", numberAttributes, unitString);
		
		}
		
		dataEntryType = NOTE_DATA_TYPE;

		if (parsedScriptUnit.getNumberValuesInAttribute(2) == 0) {
			dynamicMulilinedSize = true;
		} else {
			lines = parsedScriptUnit.getValueAsInt(2,0);
			width = parsedScriptUnit.getValueAsInt(2,1);
			dynamicMulilinedSize = false;
		}
		
		

		// Reset before decoding, so outlined is true only if an attribute names it on this load.
		outlined = false;

		// A value-less attribute 2 is a bare atom, so it both selects dynamic sizing and is
		// decoded as an option such as outlined.
		if ((numberAttributes >= 3) && (parsedScriptUnit.getNumberValuesInAttribute(2) == 0)) {
			decodeAttribute(2);
		}

		if (numberAttributes >= 4) {
			decodeAttribute(3);
		}
		if (numberAttributes >= 5) {
			decodeAttribute(4);
		}
		if (numberAttributes >= 6) {
			decodeAttribute(5);
		}
		if (numberAttributes == 7) {
			decodeAttribute(6);
		}

	}

	/**
	 * A two-value attribute is read as a key/value pair: prompt with its text, or FocusColor with
	 * a colour name. Any other attribute is matched whole against the single-word options, and an
	 * unknown word or key is fatal.
	 */
	private void decodeAttribute(final int attributeIndex) {
		if (parsedScriptUnit.getNumberValuesInAttribute(attributeIndex) == 2) {
			final String indicator = parsedScriptUnit.getValue(attributeIndex, 0).toString();
			if (indicator.equalsIgnoreCase(PROMPT_ATOM)) {
				promptText = new FevString(parsedScriptUnit.getValue(attributeIndex, 1));
				prompting = true;
			} else if (indicator.equalsIgnoreCase(FOCUS_COLOR_ATOM)) {
				final FevString colorName = new FevString(parsedScriptUnit.getValue(attributeIndex, 1));
				// Colour names are resolved through FevColor.getColorFromDescription, and a null
				// result means the name was not recognised.
				focusColor = FevColor.getColorFromDescription(colorName);
				if (focusColor == null) {
					Log.fatal("Unknown focus color name: %s", colorName);
				}
			} else {
				Log.fatal("Expecting prompt or focus color indicator. Found: %s", indicator);
			}
		} else if (parsedScriptUnit.getAttribute(attributeIndex).toString().equalsIgnoreCase(OUTLINED_ATOM)) {
			outlined = true;
		} else if (parsedScriptUnit.getAttribute(attributeIndex).toString().equalsIgnoreCase(DISPLAY_ERROR_VALUES_ATOM)) {
			displayErrorValues = true;
		} else if (parsedScriptUnit.getAttribute(attributeIndex).toString().equalsIgnoreCase(DYNAMIC_FONT)) {
			dynamicFont = true;
		} else if (parsedScriptUnit.getAttribute(attributeIndex).toString().equalsIgnoreCase(READ_ONLY)) {
			readOnly = true;
		} else if (parsedScriptUnit.getAttribute(attributeIndex).toString().equalsIgnoreCase(LAYOUT)) {
			layout = true;
		} else {
			Log.fatal("Invalid atom in data entry unit string. Expecting 'outlined' or 'prompt'. Found: %s  (%s)", parsedScriptUnit.getAttribute(attributeIndex), unitString);
		}

	}

	private boolean isExternalEditSpec() {
		// Because loadFromString sets dataEntryType to 0, this evaluates 0 <= 5 and yields true.
		return dataEntryType <= MAXIMUM_TYPE_REQUIRING_EXTERNAL_EDIT_SPEC;
	}

	public boolean acceptsKeyboardFocus() {
		return true;
	}

	public FevColor getCursorColor() {
		return FevColor.getDefaultTextCursorColor();
	}

	public FevColor getSelectedTextAreaColor() {
		return FevColor.getDefaultSelectedTextAreaColor();
	}
	
	public boolean isLayout(){
		return layout;
	}

	public void specializedAddToLayout(final FevDirectLayout layout) {

		FevStatefulAttributedText statefulAttributedText = getStatefulAttributedText(layout.getParseContext());
		
		final int memberIndex;
		if (layout
				.getParseContext() == null) {
			// With no parse context the field is not in a list, and -1 stands for that case in the
			// focus match below.
			memberIndex = -1;
		} else {
			memberIndex = layout.getParseContext()
					.getCurrentListMemberIndex();
		}

		final FevDIState keyBoardFocusState = layout
				.getParentLayoutClerkedPanel()
				.getKeyBoardFocusState(this);
		final int keyBoardFocusIndex = layout
				.getParentLayoutClerkedPanel()
				.getKeyBoardFocusMemberIndex();
		// Focus requires all four conditions: a focus state exists, its ID matches, the focused
		// list member index equals this row's, and hasFocus() holds. Repeated rows of the same
		// list therefore do not all appear focused.
		final boolean hasKeyBoardFocus = (keyBoardFocusState != null)
				&& (getID().equals(keyBoardFocusState.getID()))
				&& (keyBoardFocusIndex == memberIndex)
				&& hasFocus();

		final int displayTextMode;

		// Mode 2 is chosen only for an editable field that has focus; read-only fields always use
		// mode 0.
		if (readOnly) {
			displayTextMode = 0;
		} else if (hasKeyBoardFocus) {
			displayTextMode = 2;
		} else {
			displayTextMode = 0;
		}

		final FevMultiLineTextEditSpec editSpec = getEditSpec(layout.getParseContext());

		// Validity is taken from the real text before any prompt substitution below.
		final boolean valid = statefulAttributedText.getEditState().isValid();

		FevFont font = null;
		if (dynamicFont) {
			font = getLayoutableParent().getDynamicFontFromLayoutableObject(layout.getParseContext(), getID());
		} else {
			font = layout.getParentLayoutClerkedPanel().getFont();
		}

		// Applies the chosen font to the edit state first, because the rebuilt text on the next
		// line and the prompt branch both depend on it.
		FevMultiLineTextFieldEditState editState = statefulAttributedText.getEditState().updateCurrentFont(font);

		statefulAttributedText = new FevStatefulAttributedText(statefulAttributedText.getAttributedText(), editState, editSpec);
		boolean promptBeingDisplayed = false;
		// The prompt replaces only what is drawn. It gets a fresh edit state with cursor 0, is
		// wrapped to the spec's pixel width, and is never sent to the parent.
		if (prompting && (promptText != null) && statefulAttributedText.isUnset()) {
			editState = new FevMultiLineTextFieldEditState(0, font);
			final FevAttributedText promptAttributedText = new FevAttributedText(promptText, font, editSpec.getWidthInPixels());
			statefulAttributedText = new FevStatefulAttributedText(promptAttributedText, editState, editSpec);
			promptBeingDisplayed = true;
		}
		
		// check to see if they are the same
		final boolean textChanged = !statefulAttributedText.textEquals(previousStatefulAttributedText);
		if (textChanged) {
			// update the saved value
			previousStatefulAttributedText = statefulAttributedText;
		}
		
		// If the prompting text is being displayed the font color is changed to indicate it.
		if (promptBeingDisplayed) {
			font = font.getCopyWithChangedColor(new FevColor(0,0,0,120));
		}
		
		final FevMultiLineTextDataEntryDisplay dataEntryDisplay;
		
		dataEntryDisplay = new FevMultiLineTextDataEntryDisplay(statefulAttributedText, true, displayTextMode, font);
				
		
		// The client's edit specification
		FevMultiLineTextEditSpec multiLineTextEditSpec = editSpec;
		
		// The panel size comes from the edit spec measured with the display's base font, not from
		// the lines and width fields parsed above.
		FevDimension size = multiLineTextEditSpec.getMaximumDisplaySizeInPixels(dataEntryDisplay.getBaseFont());
		size = size.resize(4, 0);
		
		
		final FevInputPanel textInputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout
				.getParseContext(), this, dataEntryDisplay, size, memberIndex);

		textInputPanel.setTextFont(font);
		textInputPanel.setIDString(getID());

		if (outlined) {
			textInputPanel.setOutlined();
		}

		// A focused editable panel is always outlined, even when the outlined option is off, and
		// gets focusColor, which stays null unless FocusColor was given.
		if (hasKeyBoardFocus && !readOnly) {
			textInputPanel.setDataEntryMode(focusColor);
			textInputPanel.setOutlined();
			textInputPanel.getTextInputPaneForDataEntry().setDataEntryDisplayToDataEntryMode();
		}

		textInputPanel.setValidity(valid);

		layout.add(textInputPanel);
	}

	/**
	 * Turns a click into a cursor move: it finds the insertion index under the mouse, clamps it to
	 * the text length (an index of 12 in 10 characters becomes 10), and in layout mode moves it
	 * off layout or proxy positions. The updated copy goes to the parent, and there is no local
	 * state to change.
	 */
	public FevEditingMessages handleClickEvent(final FevPoint mousePoint, final FevInputPanel inputPanel, final FevClerk fevClerk) {

		FevStatefulAttributedText statefulAttributedText = getStatefulAttributedText(inputPanel.getParseContext());

		final FevTextLayoutPane textLayoutPane = inputPanel.getTextInputPaneForDataEntry();

		final TextHitInfo textHitInfo = textLayoutPane.getTextHitInfo(mousePoint);

		// Get the cursor position.
		int cursorPosition = textHitInfo.getInsertionIndex();
		if (cursorPosition > statefulAttributedText.length()) {
			cursorPosition = statefulAttributedText.length();
		}

		FevFieldEditState fieldEditState = statefulAttributedText.getEditState();
		if(layout && (statefulAttributedText.getAttributedText().getText().isPositionInLayoutStateOrProxy(cursorPosition) == true)){
			cursorPosition = statefulAttributedText.getAttributedText().getText().getClosestNonLayoutOrProxyPosition(cursorPosition);
		}
		fieldEditState = fieldEditState.updateCursorPosition(cursorPosition);
		statefulAttributedText = statefulAttributedText.getCopyWithUpdatedCursorPosition(cursorPosition);

		getLayoutableParent().handleStateEventAttributedTextChange(inputPanel.getParseContext(), this, statefulAttributedText);

		return FevEditingMessages.NO_MESSAGE;

	}

	/**
	 * A spec that is not a FevMultiLineTextEditSpec is logged as fatal before the cast.
	 */
	public FevMultiLineTextEditSpec getEditSpec(FevParseContext parseContext) {
		// get the edit spec for that unit
		final FevEditSpec editSpec = getLayoutableParent().getEditSpecFromLayoutableObject(parseContext, getID());
		if (!(editSpec instanceof FevMultiLineTextEditSpec)) {
			Log.fatal("Expecting FevMultiLineTextEditSpec. Found: %s", editSpec.getClassName());
		}
		return (FevMultiLineTextEditSpec) editSpec;
	}


	public FevEditingMessages handleInputEvent(final FevInputEvent inputEvent,
			final FevParseContext parseContext) {
	
		// Cleared before editing, so the prompt cannot be shown while an edit is in progress.
		prompting = false;

		FevEditingMessages editingMessages = handleNoteInput(inputEvent, parseContext);

		// Prompting is turned solely on if there is nothing in the text buffer;
		// otherwise it is turned off.
		final FevStatefulAttributedText statefulAttributedText = getStatefulAttributedText(parseContext);
		// Example: deleting the last character leaves the text empty, so the prompt is shown again
		// if one exists; typing one character turns it off.
		prompting = statefulAttributedText.isEmpty() && (promptText != null);

		return editingMessages;
	}
	
	/**
	 * Runs the event through an editor built around the current text and spec. The result goes to
	 * the parent only when the editor reports valid messages, and the parent's messages are merged
	 * into those returned.
	 */
	private FevEditingMessages handleNoteInput(
			final FevInputEvent inputEvent,
			final FevParseContext parseContext) {
		
		final FevMultiLineStatefulTextEditor multiLineStatefulTextEditor;
		
		final FevStatefulAttributedText statefulAttributedText = getStatefulAttributedText(parseContext);

		// The client's edit specification
		FevMultiLineTextEditSpec multiLineTextEditSpec = getEditSpec(parseContext);
		
		// The layout option chooses the layout-aware editor, which goes with handleClickEvent's
		// moving of the cursor off layout positions.
		if(layout){
			multiLineStatefulTextEditor = new FevLayoutStatefulAttributedTextEditor(statefulAttributedText, multiLineTextEditSpec);
		}
		else{
			multiLineStatefulTextEditor = new FevMultiLineStatefulTextEditor(statefulAttributedText, multiLineTextEditSpec);
		}
		
		FevEditingMessages editingMessages = multiLineStatefulTextEditor.handleInputEvent(inputEvent);
		if (editingMessages.isValid()) {
			FevStatefulAttributedText editedStatefulText = multiLineStatefulTextEditor.getStatefulAttributedText();
			
			
			final FevEditingMessages textChangeEditingMessages = getLayoutableParent()
				.handleStateEventAttributedTextChange(parseContext, this, editedStatefulText);
			// Add these to the outgoing editing messages
			editingMessages = editingMessages.addEditingMessages(textChangeEditingMessages);
		}

		return editingMessages;

	}


	/**
	 * Reads the text from the parent each time and attaches the spec for this parse context, so
	 * every caller sees the current spec, never a cached one.
	 */
	public FevStatefulAttributedText getStatefulAttributedText(FevParseContext parseContext) {
		FevStatefulAttributedText statefulAttributedText = getLayoutableParent().getStatefulAttributedTextFromLayoutableObject(parseContext, getID());
		FevMultiLineTextEditSpec editSpec = getEditSpec(parseContext);
		statefulAttributedText = statefulAttributedText.getCopyWithUpdatedEditSpec(editSpec);
		return statefulAttributedText;
	}

	public static FevString getStaticMessageScript() {
		return new FevString(MESSAGE_SCRIPT);
	}

	public static String getMessageLayoutID() {
		// Must match the layout name in MESSAGE_SCRIPT.
		return "DINoteDataEntryStateMessages";
	}
}
