package com.lanrevel.fevgdi.layout.distate;

import com.lanrevel.fev.editor.dataentry.date.FevStatefulDateDataEntryEditor;
import com.lanrevel.fev.editor.dataentry.text.FevGenericStatefulTextEditor;
import com.lanrevel.fev.editor.dataentry.text.FevMaskedTextEditor;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevAccountNameEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevDateEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevDescriptionEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevEMailEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevPasswordEditSpec;
import com.lanrevel.fev.editor.editspec.fixed.FevCodeSubComponentMaskEditSpec;
import com.lanrevel.fev.editor.editspec.fixed.FevLabelEditSpec;
import com.lanrevel.fev.editor.editspec.fixed.FevPatternTextSubComponentMaskEditSpec;
import com.lanrevel.fev.editor.editspec.fixed.FevTextEditSpec;
import com.lanrevel.fev.editor.editspec.masked.FevActivationKeyEditSpec;
import com.lanrevel.fev.editor.editspec.masked.FevCodeEditSpec;
import com.lanrevel.fev.editor.editspec.masked.FevPatternTextEditSpec;
import com.lanrevel.fev.editor.editspec.masked.FevTransactionTypeEditSpec;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevcalendar.FevDate;
import com.lanrevel.fevgdi.adminoperations.operations.FevAdminOperationActivateAccount;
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
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.displaytext.FevDataEntryDisplay;
import com.lanrevel.text.displaytext.FevSingleLineTextDataEntryDisplay;
import com.lanrevel.text.displaytext.FevSingleLineTextDataEntryDisplayAccountName;
import com.lanrevel.text.displaytext.FevSingleLineTextDataEntryDisplayActivationKey;
import com.lanrevel.text.displaytext.FevSingleLineTextDataEntryDisplayCode;
import com.lanrevel.text.displaytext.FevSingleLineTextDataEntryDisplayCodeSubComponentMask;
import com.lanrevel.text.displaytext.FevSingleLineTextDataEntryDisplayDate;
import com.lanrevel.text.displaytext.FevSingleLineTextDataEntryDisplayDescription;
import com.lanrevel.text.displaytext.FevSingleLineTextDataEntryDisplayEMail;
import com.lanrevel.text.displaytext.FevSingleLineTextDataEntryDisplayLabel;
import com.lanrevel.text.displaytext.FevSingleLineTextDataEntryDisplayPatternText;
import com.lanrevel.text.displaytext.FevSingleLineTextDataEntryDisplayPatternTextSubComponentMask;
import com.lanrevel.text.displaytext.FevSingleLineTextDataEntryDisplayText;
import com.lanrevel.text.displaytext.FevSingleLineTextDataEntryDisplayTransactionType;
import com.lanrevel.text.displaytext.FevTextDataEntryDisplay;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.awt.font.TextHitInfo;

/**
 * Data entry state of a GUI layout: parsed from a script unit, it renders an input panel and turns
 * input and click events into text changes on its layoutable parent. The value of dataEntryType
 * picks the edit spec, the display class and the input handler, so those three switches must stay
 * in step.
 */
public class FevDIDataEntryState extends FevDIState {
    /**
     * Script atoms are compared with equalsIgnoreCase, so their case here does not matter. The
     * type atoms are mapped in loadFromString and the flag atoms in decodeAttribute.
     */
    private static String DESCRIPTION_ATOM = "description";
    private static String VALUE_ATOM = "value";
    private static String CODE_ATOM = "code";
    private static String PATTERN_TEXT_ATOM = "patternText";
    private static String CODE_MASK_ATOM = "codeMask";
    private static String PATTERN_TEXT_MASK_ATOM = "patternTextMask";
    private static String LABEL_ATOM = "label";
    private static String TEXT_VALUE = "textValue";
    private static String ACTIVATION_KEY_ATOM = "activationKey";
    private static String ACCOUNT_NAME__ATOM = "accountName";
    private static String EMAIL_ATOM = "email";
    private static String PASSWORD_ATOM = "password";
    private static String TRANSACTION_TYPE_ATOM = "transactiontype";
    private static String DATE_ATOM = "date";
    private static String OUTLINED_ATOM = "outlined";
    private static String FOCUS_COLOR_ATOM = "FocusColor";
    private static String DISPLAY_ERROR_VALUES_ATOM = "DisplayErrorValues";
    private static String PROMPT_ATOM = "prompt";
    private static String DYNAMIC_FONT = "dynamicFont";

    /**
     * The {@code DESCRIPTION_DATA_TYPE} constant is set to
     * indicate a data entry that is using a description as defined by the
     * description edit specification.
     */
    public static final int DESCRIPTION_DATA_TYPE = 1;

    /**
     * The {@code CODE_DATA_TYPE} constant is set to
     * indicate a data entry that is using a code as defined by the
     * code edit specification.
     */
    public static final int CODE_DATA_TYPE = 3;

    /**
     * The {@code PATTERN_TEXT_DATA_TYPE} constant is set to
     * indicate a data entry that is using a code as defined by the
     * pattern text edit specification.
     */
    public static final int PATTERN_TEXT_DATA_TYPE = 4;

    /**
     * The {@code DATE_DATA_TYPE} constant is set to
     * indicate a data entry that is using a date as defined by the
     * date edit specification.
     */
    public static final int DATE_DATA_TYPE = 5;
    /**
     * This is the maximum of the data entry types that require an
     * external edit spec field.
     */
    public static final int MAXIMUM_TYPE_REQUIRING_EXTERNAL_EDIT_SPEC = 5;

    /**
     * The {@code ACTIVATION_KEY_DATA_TYPE} constant is set to
     * indicate a data entry that is using an activation key as defined by the
     * activation key edit specification.
     */
    public static final int ACTIVATION_KEY_DATA_TYPE = 6;

    /**
     * The {@code ACCOUNT_NAME_DATA_TYPE} constant is set to
     * indicate a data entry that is using an account name as defined by the
     * account name edit specification.
     */
    public static final int ACCOUNT_NAME_DATA_TYPE = 7;

    /**
     * The {@code EMAIL_DATA_TYPE} constant is set to
     * indicate a data entry that is using an e-mail address as defined by the
     * e-mail edit specification.
     */
    public static final int EMAIL_DATA_TYPE = 8;

    /**
     * The {@code PASSWORD_DATA_TYPE} constant is set to
     * indicate a data entry that is for a password as defined by the
     * password edit specification.
     */
    public static final int PASSWORD_DATA_TYPE = 9;

    /**
     * The {@code TRANSACTION_TYPE_DATA_TYPE} constant is set to
     * indicate a data entry that is for a transaction type as defined by the
     * transaction type data edit specification.
     */
    public static final int TRANSACTION_TYPE_DATA_TYPE = 11;

    /**
     * The {@code CODE_SUB_COMPONENT_MASK_DATA_TYPE} constant is set to
     * indicate a data entry that is for a code sub component  as defined by the
     * code sub component mask data edit specification.
     */
    public static final int CODE_SUB_COMPONENT_MASK_DATA_TYPE = 12;

    /**
     * The {@code PATTERN_TEXT_SUB_COMPONENT_MASK_DATA_TYPE} constant is set to
     * indicate a data entry that is for a pattern contentText sub component  as defined by the
     * pattern text sub component mask data edit specification.
     */
    public static final int PATTERN_TEXT_SUB_COMPONENT_MASK_DATA_TYPE = 13;

    /**
     * The {@code LABEL_DATA_TYPE} constant is set to
     * indicate a data entry that is for a label as defined by the
     * label edit specification.
     */
    public static final int LABEL_DATA_TYPE = 14;

    /**
     * The {@code TEXT_VALUE_DATA_TYPE} constant is set to
     * indicate a data entry that is for a contentText value as defined by the
     * contentText edit specification.
     */
    public static final int TEXT_VALUE_DATA_TYPE = 15;

    /**
     * The {@code NUMBER_USB_KEYS_DATA_TYPE} constant is set to
     * indicate a data entry that is for the number of USB keys as defined by the
     * number of USB keys edit specification.
     */
    public static final int NUMBER_USB_KEYS_DATA_TYPE = 16;

    /**
     * The {@code MINIMUM_DISPLAY_LENGTH} is the minimum number of the displayable
     * characters in a data entry.
     */
    public static final int MINIMUM_DISPLAY_LENGTH = 4;

    // Active data members
    private int dataEntryType;
    /**
     * Reset to false on every loadFromString and set only by the 'outlined' attribute. Focused
     * fields are outlined whatever this holds.
     */
    private boolean outlined;
    /**
     * Set only by a 'prompt' pair attribute. While null, no prompt is shown and prompting stays
     * false after input.
     */
    private FevString promptText;
    /**
     * Cleared on each input event and set again only if the field is left empty while a prompt
     * exists.
     */
    private boolean prompting = false;
    /**
     * Null unless a 'FocusColor' pair attribute was given, and still passed to setDataEntryMode in
     * that case.
     */
    private FevColor focusColor;
    private boolean displayErrorValues;
    private boolean dynamicMulilinedSize = false;
    private boolean dynamicFont = false;
    /**
     * The text shown on the last render, after any prompt or password substitution, compared on
     * each render.
     */
    private FevStatefulText previousStatefulText;

    // Immutable static data values
    private final static String MESSAGE_SCRIPT
            = "^layout:DIDataEntryStateMessages^" +
            "" +
            "^view:messages^" +
            "" +
            "^/view^" +
            "" +
            "^/layout^";

    /**
     * <p>
     * The {@code FevDIDataEntryState} method is the only constructor and is used to construct
     * a data entry state object parsed from the front-end script when creating a GUI layout.
     * </p>
     *
     * @param layoutableParent is the layoutable object that owns this state
     */
    public FevDIDataEntryState(FevLayoutable layoutableParent) {
        super(layoutableParent);
        // Assigned after the superclass constructor so this value is the one the object keeps.
        type = 304;
    } // constructor

    /**
     * <p>
     * The {@code loadFromString} method loads the data entry state
     * parameters from the given script unit.
     * </p>
     * <p>
     * The unit must have between 3 and 7 attributes. The third attribute (or its first
     * value) names the data entry type. The optional remaining attributes may be
     * "outlined", "DisplayErrorValues", "dynamicFont", or a pair of values giving
     * a prompt text or a focus color.
     * </p>
     *
     * @param unitString is the string containing the action data entry unit
     */
    @Override
    public void loadFromString(FevString unitString) {
        // Must run first: it fills parsedScriptUnit, which every step below reads.
        super.loadFromString(unitString);
        int numberAttributes = parsedScriptUnit.getNumberAttributes();
        // For example, a unit with 2 or 8 attributes is fatal. Attribute 2 always exists past this
        // check.
        if (numberAttributes < 3 || numberAttributes > 7) {
            Log.fatal("Invalid data entry unit. Must have between 3 and 7 attributes. Found %d. %s",
                    numberAttributes, unitString);
        } // if

        // By default the attribute text itself names the type.
        String dataEntryTypeString = parsedScriptUnit.getAttribute(2).toString();

        // We may have a list of values for the data entry type
        if (parsedScriptUnit.getNumberValuesInAttribute(2) > 0) {
            // When attribute 2 carries a list of values, only its first value names the type and
            // the rest are ignored.
            dataEntryTypeString = parsedScriptUnit.getValue(2, 0).toString();
        } // if

        // --------------------------------------------------------------------
        // Set the data entry type
        // --------------------------------------------------------------------
        if (dataEntryTypeString.equalsIgnoreCase(CODE_MASK_ATOM)) {
            dataEntryType = CODE_SUB_COMPONENT_MASK_DATA_TYPE;
        } else if (dataEntryTypeString.equalsIgnoreCase(PATTERN_TEXT_MASK_ATOM)) {
            dataEntryType = PATTERN_TEXT_SUB_COMPONENT_MASK_DATA_TYPE;
        } else if (dataEntryTypeString.equalsIgnoreCase(LABEL_ATOM)) {
            dataEntryType = LABEL_DATA_TYPE;
        } else if (dataEntryTypeString.equalsIgnoreCase(DESCRIPTION_ATOM)) {
            dataEntryType = DESCRIPTION_DATA_TYPE;
        } else if (dataEntryTypeString.equalsIgnoreCase(CODE_ATOM)) {
            dataEntryType = CODE_DATA_TYPE;
        } else if (dataEntryTypeString.equalsIgnoreCase(PATTERN_TEXT_ATOM)) {
            dataEntryType = PATTERN_TEXT_DATA_TYPE;
        } else if (dataEntryTypeString.equalsIgnoreCase(TEXT_VALUE)) {
            dataEntryType = TEXT_VALUE_DATA_TYPE;
        } else if (dataEntryTypeString.equalsIgnoreCase(ACTIVATION_KEY_ATOM)) {
            dataEntryType = ACTIVATION_KEY_DATA_TYPE;
        } else if (dataEntryTypeString.equalsIgnoreCase(ACCOUNT_NAME__ATOM)) {
            dataEntryType = ACCOUNT_NAME_DATA_TYPE;
        } else if (dataEntryTypeString.equalsIgnoreCase(EMAIL_ATOM)) {
            dataEntryType = EMAIL_DATA_TYPE;
        } else if (dataEntryTypeString.equalsIgnoreCase(PASSWORD_ATOM)) {
            dataEntryType = PASSWORD_DATA_TYPE;
        } else if (dataEntryTypeString.equalsIgnoreCase(TRANSACTION_TYPE_ATOM)) {
            dataEntryType = TRANSACTION_TYPE_DATA_TYPE;
        } else if (dataEntryTypeString.equalsIgnoreCase(DATE_ATOM)) {
            dataEntryType = DATE_DATA_TYPE;
        } else {
            // Any atom not listed above is fatal. NUMBER_USB_KEYS_DATA_TYPE has no atom, so this
            // method never selects it.
            Log.fatal("Invalid data entry type atom: %s.  %s", dataEntryTypeString, unitString);
        } // if
        // --------------------------------------------------------------------

        outlined = false;

        // --------------------------------------------------------------------
        // Get any optional remaining attributes
        // --------------------------------------------------------------------
        if (numberAttributes >= 4) {
            // Indices 3 to 6 are decoded one at a time and in any order. A repeated prompt or
            // focus color pair keeps the later value.
            decodeAttribute(3);
        }
        if (numberAttributes >= 5) {
            decodeAttribute(4);
        }
        if (numberAttributes >= 6) {
            decodeAttribute(5);
        } // if
        if (numberAttributes >= 7) {
            decodeAttribute(6);
        } // if
    } // loadFromString

    // --------------------------------------------------------------------
    // Get the optional attribute data
    // --------------------------------------------------------------------
    private void decodeAttribute(int attributeIndex) {
        // Exactly two values marks a name/value pair. A single atom, or any other count of values,
        // falls through to the flag atoms below.
        if (parsedScriptUnit.getNumberValuesInAttribute(attributeIndex) == 2) {
            String indicator = parsedScriptUnit.getValue(attributeIndex, 0).toString();
            if (indicator.equalsIgnoreCase(PROMPT_ATOM)) {
                // The prompt is copied into a new FevString and arms prompting at once, so it
                // shows before any input.
                promptText = new FevString(parsedScriptUnit.getValue(attributeIndex, 1));
                prompting = true;
            } else if (indicator.equalsIgnoreCase(FOCUS_COLOR_ATOM)) {
                FevString colorName = new FevString(parsedScriptUnit.getValue(attributeIndex, 1));
                // The name is resolved when the unit is parsed, so an unknown color fails at load
                // time rather than when the field is drawn.
                focusColor = FevColor.getColorFromDescription(colorName);
                if (focusColor == null) {
                    Log.fatal("Unknown focus color name: %s", colorName);
                } // if
            } else {
                Log.fatal("Expecting prompt or focus color indicator. Found: %s", indicator);
            } // if
        } else if (parsedScriptUnit.getAttribute(attributeIndex).toString().equalsIgnoreCase(OUTLINED_ATOM)) {
            // The attribute text, not its values, is matched against the flag atoms.
            outlined = true;
        } else if (parsedScriptUnit.getAttribute(attributeIndex).toString().equalsIgnoreCase(DISPLAY_ERROR_VALUES_ATOM)) {
            displayErrorValues = true;
        } else if (parsedScriptUnit.getAttribute(attributeIndex).toString().equalsIgnoreCase(DYNAMIC_FONT)) {
            dynamicFont = true;
        } else {
            Log.fatal("Invalid atom in data entry unit string. Expecting 'outlined' or 'prompt'. Found: %s  (%s)",
                    parsedScriptUnit.getAttribute(attributeIndex), unitString);
        } // if
    }

    /**
     * True for types 1 to 5, whose spec comes from the layoutable parent (description, code,
     * pattern text, date). A new type numbered 5 or lower would be treated the same way.
     */
    private boolean isExternalEditSpec() {
        return dataEntryType <= MAXIMUM_TYPE_REQUIRING_EXTERNAL_EDIT_SPEC;
    } // isExternalEditSpec

    /**
     * <p>
     * The {@code acceptsKeyboardFocus} method returns {@code true} since data entry
     * states accept keyboard focus.
     * </p>
     *
     * @return {@code true} since data entry states accept keyboard focus
     */
    @Override
    public boolean acceptsKeyboardFocus() {
        // Every data entry type takes keyboard focus, including label and text value.
        return true;
    } // acceptsKeyboardFocus

    /**
     * <p>
     * The {@code getCursorColor} method returns the cursor color to be used when rendering
     * the given data entry state.
     * </p>
     *
     * @return the cursor color to be used when rendering the given data entry state.
     */
    public FevColor getCursorColor() {
        return FevColor.getDefaultTextCursorColor();
    } // getCursorColor

    /**
     * <p>
     * The {@code getSelectedTextAreaColor} method returns the selected text area color to be used when rendering
     * the given data entry state.
     * </p>
     *
     * @return the selected text area color to be used when rendering the given data entry state.
     */
    public FevColor getSelectedTextAreaColor() {
        return FevColor.getDefaultSelectedTextAreaColor();
    } // getSelectedTextAreaColor

    /**
     * <p>
     * The {@code specializedAddToLayout} method uses the current layout clerked panel information
     * to make the data entry state part of the given GUI layout.
     * </p>
     *
     * @param layout is the layout to which the data entry state will be added.
     */
    @Override
    public void specializedAddToLayout(FevDirectLayout layout) {
        // Get the state's current text
        FevStatefulText statefulText = getLayoutableParent()
                .getStatefulTextFromLayoutableObject(layout.getParseContext(), getID());
        FevStatefulText storedStatefulText = statefulText;

        // ----------------------------------------------------------------------
        // Get information indicating if the data entry has focus
        // ----------------------------------------------------------------------
        int memberIndex;
        // -1 stands for "no list member" when there is no parse context, so it can only match a
        // focus index of -1.
        if (layout.getParseContext() == null) {
            memberIndex = -1;
        } else {
            memberIndex = layout.getParseContext().getCurrentListMemberIndex();
        } // if

        // Focus is held by the clerked panel, not by this state. The lookup is keyed by this
        // state, the member index below tells list rows apart.
        FevDIState keyBoardFocusState = layout.getParentLayoutClerkedPanel().getKeyBoardFocusState(this);
        int keyBoardFocusIndex = layout.getParentLayoutClerkedPanel().getKeyBoardFocusMemberIndex();

        // All three must hold. In a list, every row shares this state's ID, so the member index
        // picks the one row that is in focus.
        boolean hasKeyBoardFocus = keyBoardFocusState != null && getID().equals(keyBoardFocusState.getID())
                && keyBoardFocusIndex == memberIndex
                && hasFocus();

        // Only modes 2 (focused) and 0 are produced here. FevDataEntryDisplay defines their
        // meaning.
        int displayTextMode;
        if (hasKeyBoardFocus) {
            displayTextMode = 2;
        } else {
            displayTextMode = 0;
        }
        // ----------------------------------------------------------------------

        // Determine if a prompt is required
        boolean promptTextDisplayed = false;
        // Only a field whose text is unset shows the prompt, with the cursor at position 0. The
        // stored text is never replaced, only the text that is drawn.
        if (prompting && promptText != null && statefulText.isUnset()) {
            // This substitution runs before the password branch below, so for a password field the
            // prompt passes through that branch too.
            statefulText = new FevStatefulText(promptText, 0);
            promptTextDisplayed = true;
        } // if

        // ----------------------------------------------------------------------
        // If this field is password field, convert the content text into asterisks
        // ----------------------------------------------------------------------
        if (dataEntryType == FevDIDataEntryState.PASSWORD_DATA_TYPE) {
            // Stored password text starts with one indicator character. The text is never empty
            // when it reaches charAt(0).
            FevString text = statefulText.getText();
            FevChar indicator = text.charAt(0);
            if (indicator.equals(FevAdminOperationActivateAccount.PASSWORD_HIDDEN_INDICATOR)) {
                // The visible length leaves out the indicator. For example, an indicator followed
                // by "abcd" is drawn as "****", with the cursor position kept.
                int length = text.length() - 1;
                FevString asterisks = FevString.getCharRepetition(FevChar.ASTERISK, length);
                statefulText = new FevStatefulText(asterisks, statefulText.getCursorPosition());
            } else {
                statefulText = new FevStatefulText(text.substring(1), statefulText.getCursorPosition());
            } // if
        } // if
        // ----------------------------------------------------------------------

        // Extract parameters from layout and layouttable
        FevEditSpec editSpec = getEditSpec(layout.getParseContext());
        // Read from the stored text, so the validity does not come from the prompt or password
        // text being drawn.
        boolean valid = storedStatefulText.getEditState().isValid();

        FevFont font = null;

        if (dynamicFont) {
            // Only the Layoutable knows the context needed to pick the font.
            font = getLayoutableParent().getDynamicFontFromLayoutableObject(
                    layout.getParseContext(),
                    getID());
        } else {
            font = layout.getParentLayoutClerkedPanel().getFont();
        }

        // Remember the stateful text that is being displayed
        boolean changed = !statefulText.equals(previousStatefulText);
        // Updated on every render, whether or not the text changed.
        previousStatefulText = statefulText;

        // Prompt text is drawn in a translucent color
        if (promptTextDisplayed) {
            // Alpha 120 of 255 is about 47% opacity. The font is copied so the panel's shared font
            // keeps its color.
            font = font.getCopyWithChangedColor(new FevColor(0,0,0,120));
        }


        // Create the text data entry display.
        FevDataEntryDisplay dataEntryDisplay = getDataEntryDisplay(layout.getParseContext(),
                statefulText, editSpec, font, displayTextMode);
        // Sizing uses the spec's maximum display size, not the current text, so the panel does not
        // grow or shrink while typing. The size is padded by MINIMUM_DISPLAY_LENGTH and then
        // rounded down to whole screen cells, in that order.
        FevDimension size = editSpec.getMaximumDisplaySizeInPixels(dataEntryDisplay.getBaseFont());

        // Add a small extra width to the display
        size = size.resize(MINIMUM_DISPLAY_LENGTH, 0);

        // Ensure the data entry pane is cleanly aligned with screen cells
        size = FevPanel.getPixelDimensionRoundedDownToCells(size);

        // Create the figure to place in the layout
        FevInputPanel textInputPanel
                = new FevInputPanel(
                layout.getParentLayoutClerkedPanel(), layout.getParseContext(),
                this, (FevSingleLineTextDataEntryDisplay) dataEntryDisplay,
                size, memberIndex);

        // The multiplier is pushed only around this call, so the panel takes its characteristics
        // at a scale of 1.0. The pop restores the layout's stack for later items.
        layout.pushFontSizeMultiplier(1.0f);
        textInputPanel.setCurrentLayoutCharacteristics(layout);
        layout.popFontSizeMultiplier();


        // A focused field is outlined in the block below even when this flag is false.
        if (outlined) {
            textInputPanel.setOutlined();
        } // if

        // Focus styling is applied after the plain outline, and the display inside the pane is
        // switched to data entry mode as well.
        if (hasKeyBoardFocus) {
            textInputPanel.setDataEntryMode(focusColor);
            textInputPanel.setOutlined();
            textInputPanel.getTextInputPaneForDataEntry().setDataEntryDisplayToDataEntryMode();
        } // if


        // The validity was captured before the prompt/password display text was handed to the
        // display object.
        textInputPanel.setValidity(valid);

        // Add the created data entry to the layout
        layout.add(textInputPanel);
    } // specializedAddToLayout

    /**
     * <p>
     * The {@code getDataEntryDisplay} method returns the data entry specific text item to be
     * used to render the contentText for the data entry state and related information that is displayed
     * in the text pane.
     * </p>
     *
     * @param parseContext  is the parse context to be used when obtaining any data
     *                      associated with the data entry state.
     * @param statefulText  is the stateful contentText to which the data entry state exercises
     *                      control related to the data entry state display.
     * @param editSpec      is the edit specification that determines the contentText contentText
     *                      associated with the data entry state.
     * @param displayTextMode is the text display mode to be used to display the text.
     *                        See the {@code FevDataEntryDisplay} class for details.
     * @param font the font used to render the text display.
     * @return the text item (display data object) to be used to the display for the data
     * entry state.
     */
    public FevDataEntryDisplay getDataEntryDisplay(FevParseContext parseContext,
                                                   FevStatefulText statefulText,
                                                   FevEditSpec editSpec,
                                                   FevFont font,
                                                   int displayTextMode) {
        // This path always asks for error text to be included.
        return getDataEntryDisplay(statefulText, editSpec, true, displayTextMode, font);
    } // getDataEntryDisplay

    /**
     * Moves the cursor to the clicked character and hands the text to the parent as a text change.
     * It always returns NO_MESSAGE.
     */
    @Override
    public FevEditingMessages handleClickEvent(FevPoint mousePoint, FevInputPanel inputPanel, FevClerk fevClerk) {
        FevStatefulText statefulText = getLayoutableParent()
                .getStatefulTextFromLayoutableObject(inputPanel.getParseContext(), getID());

        // ----------------------------------------------------------------------
        // If this field is password field, strip the leading indicator character
        // ----------------------------------------------------------------------
        if (dataEntryType == FevDIDataEntryState.PASSWORD_DATA_TYPE) {
            // The indicator character is stripped so click positions count only the characters
            // that are drawn.
            statefulText = new FevStatefulText(statefulText.getText().substring(1),
                    statefulText.getCursorPosition());
        } // if
        // ----------------------------------------------------------------------

        FevTextLayoutPane textLayoutPane = inputPanel.getTextInputPaneForDataEntry();
        // The hit index is used as the cursor position. The leading/trailing edge is read but does
        // not shift it.
        TextHitInfo textHitInfo = textLayoutPane.getTextHitInfo(mousePoint);
        int cursorPosition = textHitInfo.getCharIndex();
        boolean onLastHalf = !textHitInfo.isLeadingEdge();

        // The index is clamped to the text length. For example, a click past the end of a
        // 5-character text gives position 5.
        if (cursorPosition > statefulText.length()) {
            cursorPosition = statefulText.length();
        } // if

        FevFieldEditState fieldEditState = statefulText.getEditState();
        fieldEditState = fieldEditState.updateCursorPosition(cursorPosition);
        // Only the cursor moves. The text is passed to the parent unchanged, apart from the
        // indicator that was stripped for password fields.
        statefulText = statefulText.getCopyWithUpdatedCursorPosition(cursorPosition);

        // Update the state
        getLayoutableParent().handleStateEventTextChange(inputPanel.getParseContext(),
                this, statefulText);

        // A click never produces editing messages, even when the text is invalid.
        return FevEditingMessages.NO_MESSAGE;

    }

    /**
     * <p>
     * The {@code getDataEntryDisplay} method returns the data entry specific text item to be
     * used to render the contentText for the data entry state and related information that is displayed
     * in the text pane.
     * </p>
     *
     * @param statefulText  is the stateful contentText to which the data entry state exercises
     *                      control related to the data entry state display.
     * @param editSpec      is the edit specification that determines the contentText contentText
     *                      associated with the data entry state.
     * @param displayErrors is {@code true} if the display should include any contentText
     *                      indicating errors and {@code false} if the display cannot
     *                      include any contentText indicating errors.
     * @param displayTextMode is the text display mode to be used to display the text.
     *                        See the {@code FevDataEntryDisplay} class for details.
     * @param font the font that will be used to render the {@code FevDataEntryDisplay} object.
     * @return the text item (display data object) to be used to the display for the data
     * entry state.
     */
    public FevTextDataEntryDisplay getDataEntryDisplay(FevStatefulText statefulText,
                                                       FevEditSpec editSpec,
                                                       boolean displayErrors,
                                                       int displayTextMode,
                                                       FevFont font) {
        // Each case must return a FevSingleLineTextDataEntryDisplay type, because
        // specializedAddToLayout casts the result to one.
        switch (dataEntryType) {
            case DESCRIPTION_DATA_TYPE:
                return new FevSingleLineTextDataEntryDisplayDescription(
                        statefulText,
                        editSpec,
                        displayErrors,
                        displayTextMode,font);
            case CODE_DATA_TYPE:
                return new FevSingleLineTextDataEntryDisplayCode(statefulText, editSpec, displayErrors, displayTextMode,font);
            case PATTERN_TEXT_DATA_TYPE:
                return new FevSingleLineTextDataEntryDisplayPatternText(statefulText, editSpec, displayErrors, displayTextMode,font);
            case DATE_DATA_TYPE:
                return new FevSingleLineTextDataEntryDisplayDate(statefulText, editSpec, displayErrors, displayTextMode,font);
            case ACTIVATION_KEY_DATA_TYPE:
                return new FevSingleLineTextDataEntryDisplayActivationKey(statefulText, editSpec, displayErrors, displayTextMode,font);
            case ACCOUNT_NAME_DATA_TYPE:
                return new FevSingleLineTextDataEntryDisplayAccountName(statefulText, editSpec, displayErrors, displayTextMode,font);
            case EMAIL_DATA_TYPE:
                return new FevSingleLineTextDataEntryDisplayEMail(statefulText, editSpec, displayErrors, displayTextMode,font);
            case PASSWORD_DATA_TYPE:
                return new FevSingleLineTextDataEntryDisplayEMail(statefulText, editSpec, displayErrors, displayTextMode,font);
            case TRANSACTION_TYPE_DATA_TYPE:
                return new FevSingleLineTextDataEntryDisplayTransactionType(statefulText, editSpec, displayErrors, displayTextMode,font);
            case CODE_SUB_COMPONENT_MASK_DATA_TYPE:
                return new FevSingleLineTextDataEntryDisplayCodeSubComponentMask(statefulText, editSpec, displayErrors, displayTextMode,font);
            case PATTERN_TEXT_SUB_COMPONENT_MASK_DATA_TYPE:
                return new FevSingleLineTextDataEntryDisplayPatternTextSubComponentMask(statefulText, editSpec, displayErrors, displayTextMode,font);
            case LABEL_DATA_TYPE:
                return new FevSingleLineTextDataEntryDisplayLabel(statefulText, editSpec, displayErrors, displayTextMode,font);
            case TEXT_VALUE_DATA_TYPE:
                return new FevSingleLineTextDataEntryDisplayText(statefulText, editSpec, displayErrors, displayTextMode,font);
        } // switch

        // The return of null is reached only if Log.fatal returns.
        Log.fatal("Unknown data entry type: %d", dataEntryType);
        return null;
    } // getDataEntryDisplay

    /**
     * <p>
     * The {@code getEditSpec} method returns the edit specification associated
     * with the data entry state.
     * </p>
     *
     * @param parseContext is the parseContext to use to get the state's edit specification.
     * @return the edit specification associated with the data entry state.
     */
    public FevEditSpec getEditSpec(FevParseContext parseContext) {
        // ----------------------------------------------------------------------
        // Get the edit specification
        // ----------------------------------------------------------------------
        FevEditSpec editSpec = null;
        // Types 1 to 5 and the label type ask the layoutable parent for their spec. The others use
        // specs built here.
        switch (dataEntryType) {
            case DESCRIPTION_DATA_TYPE:
                editSpec = getLayoutableParent().getEditSpecFromLayoutableObject(parseContext, getID());
                // A spec of the wrong class is fatal here, which lets the input handlers cast
                // without checking again.
                if (!(editSpec instanceof FevDescriptionEditSpec)) {
                    Log.fatal("Expecting FevDescriptionEditSpec. Found: %s", editSpec.getClassName());
                } // if
                break;
            case CODE_DATA_TYPE:
                editSpec = getLayoutableParent().getEditSpecFromLayoutableObject(parseContext, getID());
                if (!(editSpec instanceof FevCodeEditSpec)) {
                    Log.fatal("Expecting FevCodeEditSpec. Found: %s", editSpec.getClassName());
                } // if
                break;
            case PATTERN_TEXT_DATA_TYPE:
                editSpec = getLayoutableParent().getEditSpecFromLayoutableObject(parseContext, getID());
                if (!(editSpec instanceof FevPatternTextEditSpec)) {
                    Log.fatal("Expecting FevPatternTextEditSpec. Found: %s", editSpec.getClassName());
                } // if
                break;
            case DATE_DATA_TYPE:
                editSpec = getLayoutableParent().getEditSpecFromLayoutableObject(parseContext, getID());
                // For dates, only null is checked. handleDateInput still casts the result to
                // FevDateEditSpec.
                if (editSpec == null) {
                    Log.fatal("Layoutable parent %s returned null date edit spec.",
                            getLayoutableParent().getClass());
                } // if
                break;
            case ACTIVATION_KEY_DATA_TYPE:
                // A new spec object is built on every call for these four types.
                editSpec = new FevActivationKeyEditSpec();
                break;
            case ACCOUNT_NAME_DATA_TYPE:
                editSpec = new FevAccountNameEditSpec();
                break;
            case EMAIL_DATA_TYPE:
                editSpec = new FevEMailEditSpec();
                break;
            case PASSWORD_DATA_TYPE:
                editSpec = new FevPasswordEditSpec();
                break;
            case TRANSACTION_TYPE_DATA_TYPE:
                editSpec = new FevTransactionTypeEditSpec();
                break;
            case CODE_SUB_COMPONENT_MASK_DATA_TYPE:
                // The two mask types and the text value type share one static spec instance across
                // all states.
                editSpec = FevCodeSubComponentMaskEditSpec.CODE_SUBCOMPONENT_MASK_EDIT_SPEC;
                break;
            case PATTERN_TEXT_SUB_COMPONENT_MASK_DATA_TYPE:
                editSpec = FevPatternTextSubComponentMaskEditSpec.PATTERN_TEXT_SUB_COMPONENT_MASK_EDIT_SPEC;
                break;
            case LABEL_DATA_TYPE:
                editSpec = getLayoutableParent().getEditSpecFromLayoutableObject(parseContext, getID());
                // A label may have no spec from its parent, in which case the default label spec
                // is used.
                if (editSpec == null) {
                    editSpec = FevLabelEditSpec.getDefaultLabelEditSpec();
                } // if
                break;
            case TEXT_VALUE_DATA_TYPE:
                editSpec = FevTextEditSpec.TEXT_EDIT_SPEC;
                break;
            default:
                Log.fatal("Unknown data entry type: %d", dataEntryType);
                return null;
        }
        return editSpec;
    } // getEditSpec

    /**
     * <p>
     * The {@code handleInputEvent} method is used to perform the contentText state changes
     * required by an edit operation.
     * </p>
     * <p>
     * If the edit operation is valid the resulting text is passed to the layoutable
     * parent as a state change.
     * </p>
     * <p>
     * If the edit operation is invalid, no state change is effected and information about
     * the invalid edit event is returned.
     * </p>
     *
     * @param eventContent is the event content that is used to change the text item's state.
     * @param parseContext is the parse context used to get required parameters used to
     *                     translate the event context into a state change.
     * @return the editing messages resulting from the edit operation.
     */
    @Override
    public FevEditingMessages handleInputEvent(FevInputEvent eventContent, FevParseContext parseContext) {
        // The prompt is turned off before the edit so the handlers and the parent never work on
        // the prompt text.
        prompting = false;

        FevEditingMessages editingMessages;
        switch (dataEntryType) {
            case DESCRIPTION_DATA_TYPE:
                editingMessages = handleDescriptionInput(eventContent, parseContext);
                break;
            case CODE_DATA_TYPE:
                editingMessages = handleCodeInput(eventContent, parseContext);
                break;
            case PATTERN_TEXT_DATA_TYPE:
                editingMessages = handlePatternTextInput(eventContent, parseContext);
                break;
            case DATE_DATA_TYPE:
                editingMessages = handleDateInput(eventContent, parseContext);
                break;
            case ACTIVATION_KEY_DATA_TYPE:
                editingMessages = handleActivationKeyInput(eventContent, parseContext);
                break;
            case ACCOUNT_NAME_DATA_TYPE:
                editingMessages = handleAccountNameInput(eventContent, parseContext);
                break;
            case EMAIL_DATA_TYPE:
                editingMessages = handleEMailInput(eventContent, parseContext);
                break;
            case PASSWORD_DATA_TYPE:
                editingMessages = handlePasswordInput(eventContent, parseContext);
                break;
            case TRANSACTION_TYPE_DATA_TYPE:
                editingMessages = handleTransactionTypeInput(eventContent, parseContext);
                break;
            case CODE_SUB_COMPONENT_MASK_DATA_TYPE:
                editingMessages = handleCodeMaskInput(eventContent, parseContext);
                break;
            case PATTERN_TEXT_SUB_COMPONENT_MASK_DATA_TYPE:
                editingMessages = handlePatternTextMaskInput(eventContent, parseContext);
                break;
            case LABEL_DATA_TYPE:
                editingMessages = handleLabelInput(eventContent, parseContext);
                break;
            case TEXT_VALUE_DATA_TYPE:
                editingMessages = handleTextValueInput(eventContent, parseContext);
                break;
            default:
                Log.fatal("Unknown data entry type: %d", dataEntryType);
                return null;
        }

        // Show the prompt again if the field is now empty
        FevStatefulText statefulText = getLayoutableParent()
                .getStatefulTextFromLayoutableObject(parseContext, getID());
        // The text is read back from the parent after the edit, so what counts is the state the
        // parent stored. isEmpty is used here, while rendering tests isUnset.
        prompting = statefulText.isEmpty() && promptText != null;

        return editingMessages;
    } // handleInputEvent

    // ------------------------------------------------------------------------
    // handleDescriptionInput
    // ------------------------------------------------------------------------
    private FevEditingMessages handleDescriptionInput(FevInputEvent eventContent,
                                                      FevParseContext parseContext) {
        // Get the state's current text
        FevStatefulText statefulText = getLayoutableParent().getStatefulTextFromLayoutableObject(parseContext, getID());

        // Get the edit specification
        FevEditSpec editSpec = getEditSpec(parseContext);
        // The cast cannot fail because getEditSpec has already checked the class for this type.
        FevDescriptionEditSpec descriptionEditSpec = (FevDescriptionEditSpec) editSpec;
        FevGenericStatefulTextEditor genericStatefulTextEditor = new FevGenericStatefulTextEditor(statefulText,
                descriptionEditSpec);

        FevEditingMessages editingMessages = genericStatefulTextEditor.handleInputEvent(eventContent);

        // If the edit operation was valid then place the message
        // and stateful contentText in the layoutableObject
        if (editingMessages.isValid()) {
            FevEditingMessages textChangeEditingMessages = getLayoutableParent()
                    .handleStateEventTextChange(parseContext, this, genericStatefulTextEditor.getStatefulText());
            editingMessages = editingMessages.addEditingMessages(textChangeEditingMessages);
        } // if

        return editingMessages;
    } // handleDescriptionInput

    // ------------------------------------------------------------------------
    // handleCodeInput
    // ------------------------------------------------------------------------
    private FevEditingMessages handleCodeInput(FevInputEvent eventContent,
                                               FevParseContext parseContext) {
        // Get the state's current text
        FevStatefulText statefulText = getLayoutableParent()
                .getStatefulTextFromLayoutableObject(parseContext, getID());

        // Get the edit specification
        FevEditSpec editSpec = getEditSpec(parseContext);
        FevCodeEditSpec codeEditSpec = (FevCodeEditSpec) editSpec;
        FevMaskedTextEditor maskedTextEditor = new FevMaskedTextEditor(statefulText, codeEditSpec);

        FevEditingMessages editingMessages = maskedTextEditor.handleInputEvent(eventContent);

        // If the edit operation was valid then place the message
        // and stateful contentText in the layoutableObject
        if (editingMessages.isValid()) {
            FevEditingMessages textChangeEditingMessages = getLayoutableParent()
                    .handleStateEventTextChange(parseContext, this, maskedTextEditor.getStatefulText());
            editingMessages = editingMessages.addEditingMessages(textChangeEditingMessages);
        } // if

        return editingMessages;
    } // handleCodeInput

    // ------------------------------------------------------------------------
    // handlePatternTextInput
    // ------------------------------------------------------------------------
    private FevEditingMessages handlePatternTextInput(FevInputEvent eventContent,
                                                      FevParseContext parseContext) {
        // Get the state's current text
        FevStatefulText statefulText = getLayoutableParent()
                .getStatefulTextFromLayoutableObject(parseContext, getID());

        // Get the edit specification
        FevEditSpec editSpec = getEditSpec(parseContext);
        FevPatternTextEditSpec patternTextEditSpec = (FevPatternTextEditSpec) editSpec;
        FevMaskedTextEditor maskedTextEditor = new FevMaskedTextEditor(statefulText, patternTextEditSpec);

        FevEditingMessages editingMessages = maskedTextEditor.handleInputEvent(eventContent);
        // If the edit operation was valid then place the message
        // and stateful contentText in the layoutableObject
        if (editingMessages.isValid()) {
            FevEditingMessages textChangeEditingMessages = getLayoutableParent()
                    .handleStateEventTextChange(parseContext, this, maskedTextEditor.getStatefulText());
            editingMessages = editingMessages.addEditingMessages(textChangeEditingMessages);
        } // if

        return editingMessages;
    } // handlePatternTextInput

    // ------------------------------------------------------------------------
    // handleCodeMaskInput
    // ------------------------------------------------------------------------
    private FevEditingMessages handleCodeMaskInput(FevInputEvent eventContent,
                                                   FevParseContext parseContext) {
        FevStatefulText statefulText = getLayoutableParent()
                .getStatefulTextFromLayoutableObject(parseContext, getID());
        // Code masks use the generic editor with the shared mask spec, while plain codes use the
        // masked editor.
        FevEditSpec editSpec = getEditSpec(parseContext);
        FevGenericStatefulTextEditor genericStatefulTextEditor = new FevGenericStatefulTextEditor(statefulText,
                editSpec);
        FevEditingMessages editingMessages = genericStatefulTextEditor.handleInputEvent(eventContent);

        if (editingMessages.isValid()) {
            FevEditingMessages textChangeEditingMessages = getLayoutableParent()
                    .handleStateEventTextChange(parseContext, this, genericStatefulTextEditor.getStatefulText());
            editingMessages = editingMessages.addEditingMessages(textChangeEditingMessages);
        } // if

        return editingMessages;
    } // handleCodeMaskInput

    // ------------------------------------------------------------------------
    // handlePatternTextMaskInput
    // ------------------------------------------------------------------------
    private FevEditingMessages handlePatternTextMaskInput(FevInputEvent eventContent,
                                                          FevParseContext parseContext) {
        FevStatefulText statefulText = getLayoutableParent()
                .getStatefulTextFromLayoutableObject(parseContext, getID());
        // This is the same shared instance that getEditSpec returns for this type.
        FevEditSpec editSpec = FevPatternTextSubComponentMaskEditSpec.PATTERN_TEXT_SUB_COMPONENT_MASK_EDIT_SPEC;
        FevGenericStatefulTextEditor genericStatefulTextEditor = new FevGenericStatefulTextEditor(statefulText,
                editSpec);
        FevEditingMessages editingMessages = genericStatefulTextEditor.handleInputEvent(eventContent);

        if (editingMessages.isValid()) {
            FevEditingMessages textChangeEditingMessages = getLayoutableParent()
                    .handleStateEventTextChange(parseContext, this, genericStatefulTextEditor.getStatefulText());
            editingMessages = editingMessages.addEditingMessages(textChangeEditingMessages);
        } // if

        return editingMessages;
    } // handlePatternTextMaskInput

    // ------------------------------------------------------------------------
    // handleLabelInput
    // ------------------------------------------------------------------------
    private FevEditingMessages handleLabelInput(FevInputEvent eventContent,
                                                FevParseContext parseContext) {
        FevStatefulText statefulText = getLayoutableParent()
                .getStatefulTextFromLayoutableObject(parseContext, getID());
        // Text already longer than the spec's width in characters is refused before any editing,
        // and the state is left unchanged.
        FevEditSpec editSpec = getEditSpec(parseContext);

        // First check to see if the units contentText is too long
        if (statefulText.length() > editSpec.getDataSizeInCharacters().getWidth()) {
            return new FevEditingMessages(new FevString("Data too long"));
        } // if

        FevGenericStatefulTextEditor dataEntryEditor = new FevGenericStatefulTextEditor(statefulText, editSpec);
        FevEditingMessages editingMessages = dataEntryEditor.handleInputEvent(eventContent);

        if (editingMessages.isValid()) {
            FevStatefulText updatedStatefulText = dataEntryEditor.getStatefulText();
            FevEditingMessages otherEditingMessages = getLayoutableParent()
                    .handleStateEventTextChange(parseContext, this, updatedStatefulText);
            editingMessages = editingMessages.addEditingMessages(otherEditingMessages);
        } // if

        return editingMessages;
    } // handleLabelInput

    // ------------------------------------------------------------------------
    // handleTextValueInput
    // ------------------------------------------------------------------------
    private FevEditingMessages handleTextValueInput(FevInputEvent eventContent,
                                                    FevParseContext parseContext) {
        FevStatefulText statefulText = getLayoutableParent()
                .getStatefulTextFromLayoutableObject(parseContext, getID());
        FevEditSpec editSpec = getEditSpec(parseContext);

        FevGenericStatefulTextEditor dataEntryEditor = new FevGenericStatefulTextEditor(statefulText, editSpec);
        FevEditingMessages editingMessages = dataEntryEditor.handleInputEvent(eventContent);

        if (editingMessages.isValid()) {
            FevStatefulText updatedStatefulText = dataEntryEditor.getStatefulText();
            FevEditingMessages otherEditingMessages = getLayoutableParent()
                    .handleStateEventTextChange(parseContext, this, updatedStatefulText);
            editingMessages = editingMessages.addEditingMessages(otherEditingMessages);
        } // if

        return editingMessages;
    } // handleTextValueInput

    // ------------------------------------------------------------------------
    // handleAccountNameInput
    // ------------------------------------------------------------------------
    private FevEditingMessages handleAccountNameInput(FevInputEvent eventContent,
                                                      FevParseContext parseContext) {
        FevStatefulText statefulText = getLayoutableParent()
                .getStatefulTextFromLayoutableObject(parseContext, getID());
        FevEditSpec editSpec = getEditSpec(parseContext);

        FevGenericStatefulTextEditor dataEntryEditor = new FevGenericStatefulTextEditor(statefulText, editSpec);
        FevEditingMessages editingMessages = dataEntryEditor.handleInputEvent(eventContent);

        if (editingMessages.isValid()) {
            FevStatefulText updatedStatefulText = dataEntryEditor.getStatefulText();
            FevEditingMessages otherEditingMessages = getLayoutableParent()
                    .handleStateEventTextChange(parseContext, this, updatedStatefulText);
            editingMessages = editingMessages.addEditingMessages(otherEditingMessages);
        } // if

        return editingMessages;
    } // handleAccountNameInput

    // ------------------------------------------------------------------------
    // handleActivationKeyInput
    // ------------------------------------------------------------------------
    private FevEditingMessages handleActivationKeyInput(FevInputEvent eventContent,
                                                        FevParseContext parseContext) {
        FevStatefulText statefulText = getLayoutableParent()
                .getStatefulTextFromLayoutableObject(parseContext, getID());
        FevEditSpec editSpec = getEditSpec(parseContext);

        // Get the edit specification
        FevActivationKeyEditSpec activationKeyEditSpec = (FevActivationKeyEditSpec) editSpec;
        FevMaskedTextEditor maskedTextEditor = new FevMaskedTextEditor(statefulText, activationKeyEditSpec);

        FevEditingMessages editingMessages = maskedTextEditor.handleInputEvent(eventContent);

        // If the edit operation was valid then place the message
        // and stateful contentText in the layoutableObject
        if (editingMessages.isValid()) {
            FevEditingMessages textChangeEditingMessages = getLayoutableParent()
                    .handleStateEventTextChange(parseContext, this, maskedTextEditor.getStatefulText());
            editingMessages = editingMessages.addEditingMessages(textChangeEditingMessages);
        } // if

        return editingMessages;
    } // handleActivationKeyInput

    // ------------------------------------------------------------------------
    // handleDateInput
    // ------------------------------------------------------------------------
    private FevEditingMessages handleDateInput(FevInputEvent eventContent,
                                               FevParseContext parseContext) {
        FevStatefulText statefulText = getLayoutableParent()
                .getStatefulTextFromLayoutableObject(parseContext, getID());
        // The cast relies on the parent returning a FevDateEditSpec for date fields. getEditSpec
        // only checks for null.
        FevDateEditSpec editSpec = (FevDateEditSpec) getEditSpec(parseContext);

        // An empty date field starts from today's date
        if (statefulText.length() == 0) {
            // An empty date field starts from today's date, formatted by the spec, so the date
            // editor always works on a full date string.
            FevString todayDateString = editSpec.getDataEntryString(new FevDate());
            // The edit state is kept while the text is replaced with today's date.
            statefulText = new FevStatefulText(todayDateString, statefulText.getEditState());
        } // if

        FevDateEditSpec dateEditSpec = editSpec;
        FevStatefulDateDataEntryEditor dateDataEntryEditor = new FevStatefulDateDataEntryEditor(statefulText,
                dateEditSpec);

        FevEditingMessages editingMessages = dateDataEntryEditor.handleInputEvent(eventContent);

        // If the edit operation was valid then place the message
        // and stateful contentText in the layoutableObject
        if (editingMessages.isValid()) {
            FevEditingMessages textChangeEditingMessages = getLayoutableParent()
                    .handleStateEventTextChange(parseContext, this, dateDataEntryEditor.getStatefulText());
            editingMessages = editingMessages.addEditingMessages(textChangeEditingMessages);
        } // if

        return editingMessages;
    } // handleDateInput

    // ------------------------------------------------------------------------
    // handleTransactionTypeInput
    // ------------------------------------------------------------------------
    private FevEditingMessages handleTransactionTypeInput(FevInputEvent eventContent,
                                                          FevParseContext parseContext) {
        FevStatefulText statefulText = getLayoutableParent()
                .getStatefulTextFromLayoutableObject(parseContext, getID());
        FevEditSpec editSpec = getEditSpec(parseContext);

        // Get the edit specification
        FevTransactionTypeEditSpec transactionTypeEditSpec = (FevTransactionTypeEditSpec) editSpec;
        FevMaskedTextEditor maskedTextEditor = new FevMaskedTextEditor(statefulText, transactionTypeEditSpec);

        FevEditingMessages editingMessages = maskedTextEditor.handleInputEvent(eventContent);

        // If the edit operation was valid then place the message
        // and stateful contentText in the layoutableObject
        if (editingMessages.isValid()) {
            FevEditingMessages textChangeEditingMessages = getLayoutableParent()
                    .handleStateEventTextChange(parseContext, this, maskedTextEditor.getStatefulText());
            editingMessages = editingMessages.addEditingMessages(textChangeEditingMessages);
        } // if

        return editingMessages;
    } // handleTransactionTypeInput

    // ------------------------------------------------------------------------
    // handleEMailInput
    // ------------------------------------------------------------------------
    private FevEditingMessages handleEMailInput(FevInputEvent eventContent,
                                                FevParseContext parseContext) {
        FevStatefulText statefulText = getLayoutableParent()
                .getStatefulTextFromLayoutableObject(parseContext, getID());
        FevEditSpec editSpec = getEditSpec(parseContext);

        FevGenericStatefulTextEditor dataEntryEditor = new FevGenericStatefulTextEditor(statefulText, editSpec);
        FevEditingMessages editingMessages = dataEntryEditor.handleInputEvent(eventContent);

        if (editingMessages.isValid()) {
            FevStatefulText updatedStatefulText = dataEntryEditor.getStatefulText();
            FevEditingMessages otherEditingMessages = getLayoutableParent()
                    .handleStateEventTextChange(parseContext, this, updatedStatefulText);
            editingMessages = editingMessages.addEditingMessages(otherEditingMessages);
        } // if

        return editingMessages;
    } // handleEMailInput

    // ------------------------------------------------------------------------
    // handlePasswordInput
    // ------------------------------------------------------------------------
    private FevEditingMessages handlePasswordInput(FevInputEvent eventContent,
                                                   FevParseContext parseContext) {
        // The stored text carries one leading indicator character, which is dropped before
        // editing.
        FevStatefulText indicatedStatefulText = getLayoutableParent()
                .getStatefulTextFromLayoutableObject(parseContext, getID());
        FevString text = indicatedStatefulText.getText();
        FevStatefulText statefulText = new FevStatefulText(
                text.substring(1), indicatedStatefulText.getCursorPosition());
        FevEditSpec editSpec = getEditSpec(parseContext);

        FevGenericStatefulTextEditor dataEntryEditor = new FevGenericStatefulTextEditor(statefulText, editSpec);
        FevEditingMessages editingMessages = dataEntryEditor.handleInputEvent(eventContent);

        if (editingMessages.isValid()) {
            // The parent receives the edited text without the indicator character.
            FevStatefulText updatedStatefulText = dataEntryEditor.getStatefulText();
            FevEditingMessages otherEditingMessages = getLayoutableParent()
                    .handleStateEventTextChange(parseContext, this, updatedStatefulText);
            editingMessages = editingMessages.addEditingMessages(otherEditingMessages);
        } // if

        return editingMessages;
    } // handlePasswordInput

    // ----------------------------------------------------------------------------
    // The getStaticMessageScript method returns the static message script associated with
    // a specific subclass of layout item.
    // ----------------------------------------------------------------------------
    public static FevString getStaticMessageScript() {
        // A new FevString is made on each call.
        return new FevString(MESSAGE_SCRIPT);
    } // getStaticMessageScript

    /**
     * This must match the layout name inside MESSAGE_SCRIPT.
     */
    public static String getMessageLayoutID() {
        return "DIDataEntryStateMessages";
    } // getMessageLayoutID
} // FevDIDataEntryState
