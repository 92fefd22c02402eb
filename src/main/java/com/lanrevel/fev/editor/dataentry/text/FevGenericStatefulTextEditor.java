/*
 * Edits one line of free-form text in response to input events; each change replaces the
 * FevStatefulText held by the superclass through getStatefulText and setStatefulText.
 * handleInputEvent dispatches on the event's input type. Typed characters may be upper-cased for
 * some edit specs, are checked against the spec's legal characters, and are then inserted or
 * replaced within the spec's display width. Editing, clipboard and input-method events each go to
 * a private helper. The selection is a start/stop pair in the edit state that may be reversed, so
 * helpers put it in order before use and most collapse it to the cursor afterwards. Rejected input
 * yields a message from MESSAGE_SCRIPT, whose ~character~ and ~maximum width~ proxies are filled
 * in by getProxyFromLayoutableObject.
 */
package com.lanrevel.fev.editor.dataentry.text;

import com.lanrevel.fev.editor.dataentry.FevStatefulTextEditor;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevDescriptionEditSpec;
import com.lanrevel.fev.editor.editspec.fixed.FevCodeSubComponentMaskEditSpec;
import com.lanrevel.fev.editor.editspec.masked.FevCodeEditSpec;
import com.lanrevel.fev.editor.editspec.masked.FevPatternTextEditSpec;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.editor.stateful.FevAttributedString;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.clipboard.FevClipboard;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.awt.font.TextHitInfo;

public class FevGenericStatefulTextEditor extends FevStatefulTextEditor {

    /**
     * Upper bound the constructor accepts for the display width taken from the edit spec.
     */
    private static final int MAXIMUM_REASONABLE_LENGTH = 250;

    /**
     * Localized letter tables shared by all instances and loaded on the first isLetter call; both
     * stay null until then.
     */
    private static FevChar[] LOWER_CASE_LETTERS;
    private static FevChar[] UPPER_CASE_LETTERS;
    /**
     * Localized digit table, loaded on the first isDigit call.
     */
    private static FevChar[] DIGITS;

    /**
     * Character of the most recent alpha, numeric or punctuation event, kept so the ~character~
     * proxy can describe it in an invalid-character message.
     */
    private FevChar currentDataEntryCharacter;
    /**
     * Input type of the event being handled, also read by the ~character~ proxy.
     */
    private int currentDataEntryType;

    private FevEditSpec editSpec;
    /**
     * Display size from the edit spec; its width caps the text length when characters are typed.
     */
    private FevDimension maxDimension;

    /**
     * Punctuation accepted as legal input, consulted only when the edit spec does not implement
     * special editing.
     */
    private FevChar[] legalPunctuationCharacters;

    /**
     * Read from the edit spec; when true, localized letters and digits are legal in addition to
     * the punctuation list.
     */
    private boolean allowLettersAndNumbers;

    public static boolean isLetter(FevChar character) {
        // Only LOWER_CASE_LETTERS is tested, so the upper-case table is loaded in the same step
        // and both are filled together.
        if (LOWER_CASE_LETTERS == null) {
            FevString lowerCaseLettersString = FevLayoutScriptManager.getMessageText("EditSpecMessages", "LowerCaseLetters");
            LOWER_CASE_LETTERS = lowerCaseLettersString.getCharArray();
            FevString upperCaseLettersString = FevLayoutScriptManager.getMessageText("EditSpecMessages", "UpperCaseLetters");
            UPPER_CASE_LETTERS = upperCaseLettersString.getCharArray();
        }
        // Both tables are indexed with the same i up to the lower-case length, so the upper-case
        // table needs at least that many entries.
        for (int i = 0; i < LOWER_CASE_LETTERS.length; i++) {
            if (LOWER_CASE_LETTERS[i].equals(character)  ||
                    UPPER_CASE_LETTERS[i].equals(character)     ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Digits come from a different message layout than letters, so the two tables are localized
     * separately.
     */
    public static boolean isDigit(FevChar character) {
        if (DIGITS == null) {
            FevString digitsString = FevLayoutScriptManager.getMessageText("ValueEditSpecMessages", "localized digits");
            DIGITS = digitsString.getCharArray();

        }
        // Linear scan; the table is fetched only once, and each call after that just compares
        // against it.
        for (int i = 0; i < DIGITS.length; i++) {
            if (DIGITS[i].equals(character)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the spec's settings once into fields and checks that the width is between 1 and 250
     * and that the existing text fits, e.g. width 20 with a 25-character text is logged as fatal.
     */
    public FevGenericStatefulTextEditor(FevStatefulText statefulText, FevEditSpec editSpec) {
        super(statefulText);
        this.editSpec = editSpec;
        this.allowLettersAndNumbers = editSpec.addLettersAndDigitsToLegalCharacters();
        this.legalPunctuationCharacters = editSpec.getLegalPunctuationCharacters();
        // The typed-character limit uses this display size, while paste limits length by the
        // spec's data size instead.
        this.maxDimension = editSpec.getDisplaySizeInCharacters();
        int maxWidth = maxDimension.getWidth();
        if (maxWidth <= 0) {
            Log.fatal("Attemp to create a stateful text with a max width <= 0 (%d)", maxWidth);
        }
        if (maxWidth > MAXIMUM_REASONABLE_LENGTH) {
            Log.fatal("Attempt to create a stateful text with max width(%d) greater than %d", maxWidth, MAXIMUM_REASONABLE_LENGTH);
        }
        if (statefulText.length() > maxWidth) {
            Log.fatal("Cannot create common text editor from stateful text (%s) with text length (%d) longer than max width(%d)",
                    statefulText.getText(), statefulText.length(), maxWidth);
        }
    }

    /**
     * The copy shares this editor's current stateful text and edit spec and goes through the same
     * constructor checks.
     */
    public FevGenericStatefulTextEditor copy() {
        return new FevGenericStatefulTextEditor(getStatefulText(), editSpec);
    }

    @Override
    public FevEditingMessages handleInputEvent(FevInputEvent inputEvent) {
        //this is the default return
        FevEditingMessages editingMessages = FevEditingMessages.NO_MESSAGE;

        //the text will be edited differently based on the type ...
        //the widget has been put into the state that will adjust the text
        //i.e. insert mode, replace mode, selected text, control or alt keys pressed ...
        currentDataEntryType = inputEvent.getInputType();
        switch (currentDataEntryType) { //there are two data input values for keys
            case FevInputEvent.INPUT_ALPHA:
            case FevInputEvent.INPUT_NUMERIC:
                currentDataEntryCharacter = inputEvent.getInputChar();
                // Only lower-case letters are candidates for conversion; digits and upper-case
                // letters pass through unchanged.
                if (currentDataEntryCharacter.isLetter()  &&  currentDataEntryCharacter.isLowerCase()  ) {
                    // Description specs upper-case input only when the spec asks for it, while the
                    // code-like specs below always do.
                    if (editSpec instanceof FevDescriptionEditSpec) {
                        FevDescriptionEditSpec descriptionEditSpec = (FevDescriptionEditSpec)editSpec;
                        if (descriptionEditSpec.isUpperCase()) {
                            currentDataEntryCharacter = currentDataEntryCharacter.toUpperCase();
                        }
                    }
                    
                    //convert to upper case on code fields
                    if (editSpec instanceof FevCodeEditSpec  ||
                            editSpec instanceof FevPatternTextEditSpec  ||
                            editSpec instanceof FevCodeSubComponentMaskEditSpec ) {
                        currentDataEntryCharacter = currentDataEntryCharacter.toUpperCase();
                    }
                }
                // Legality is tested after case conversion, so a lower-case letter is judged in
                // the form that will be stored.
                if (!isLegalCharacter(currentDataEntryCharacter)) {
                    editingMessages = getEditingMessages("Invalid Character");
                }
                else  {
                    // With the cursor on an existing character, replace mode overwrites it without
                    // changing the length, so only insert mode needs the width check.
                    if (isCurrentDataPosition()) {
                        if (isInsertMode()) {
                            // A full field only plays an error sound; editingMessages stays
                            // NO_MESSAGE, so no text is shown.
                            if (exceedsMaximumWidth(1)) {
                                FevSound.playErrorSound();
                            }
                            else {
                                editingMessages = insertCharacterAtCurrentPosition(currentDataEntryCharacter);
                            }
                        }
                        else { //implements replace at data position
                            editingMessages = replaceCharacter(currentDataEntryCharacter);
                        }
                    }
                    else { //not at the current data position
                        // At the end of the text there is nothing to overwrite, so the character
                        // is always inserted, even in replace mode, provided there is room; e.g.
                        // width 10 and length 10 gives only the error sound.
                        if (exceedsMaximumWidth(1)) {
                            FevSound.playErrorSound();
                        }
                        else {
                            editingMessages = insertCharacterAtCurrentPosition(currentDataEntryCharacter);
                        }
                    }
                }
                break;

            // Punctuation checks width before legality and regardless of mode, so a full field
            // rejects even a replacement, returning a message rather than a sound: width 5, length
            // 5, replace mode, cursor 2 returns "Exceeds Maximum Width".
            case FevInputEvent.INPUT_PUNCTUATION:
                currentDataEntryCharacter = inputEvent.getInputChar();
                if (exceedsMaximumWidth(1)) {
                    return getEditingMessages("Exceeds Maximum Width");
                }
                if (!isLegalCharacter(currentDataEntryCharacter)) {
                    editingMessages = getEditingMessages("Invalid Character");
                }
                else  {
                    // Unlike the alpha and numeric case, there is no end-of-text test here, so
                    // replace mode always goes through replaceCharacter.
                    if (isInsertMode()) {
                        editingMessages = insertCharacterAtCurrentPosition(currentDataEntryCharacter);
                    }
                    else { //implements replace at data position
                        editingMessages = replaceCharacter(currentDataEntryCharacter);
                    }
                }
                break;

            // With a selection, backspace removes just the selected range; otherwise one character
            // before the cursor.
            case FevInputEvent.INPUT_BACK_SPACE: {
                if (hasSelection()) {
                    // a selected area is deleted as a whole, without removing another character
                    deleteSelectedTextArea();
                }
                else {
                    editingMessages = backspace();
                }
                // Runs after both branches, so the selection is always empty after a backspace.
                deselectArea();
                break;
            }

            // No deselect follows here; deleteSelectedTextArea collapses the selection itself, and
            // a single-character delete leaves the edit state to the stateful text.
            case FevInputEvent.INPUT_DELETE: {
                if (hasSelection()) {
                    // if text is selected, the delete key deletes the selected text
                    deleteSelectedTextArea();
                }
                else {
                    editingMessages = deleteCharacter();
                }
                break;
            }

            case FevInputEvent.INPUT_LEFT:
                editingMessages = left();
                break;

            case FevInputEvent.INPUT_RIGHT:
                editingMessages = right();
                break;

            // Multi-line, formatting and justification keys have no meaning in this editor and are
            // reported through the invalid-character message.
            case FevInputEvent.INPUT_UP: case FevInputEvent.INPUT_DOWN:
            case FevInputEvent.INPUT_ENTER: case FevInputEvent.INPUT_BOLD_TOGGLE:
            case FevInputEvent.INPUT_ITALIC_TOGGLE: case FevInputEvent.INPUT_UNDERLINE_TOGGLE:
            case FevInputEvent.INPUT_JUSTIFY_CENTER: case FevInputEvent.INPUT_JUSTIFY_LEFT:
            case FevInputEvent.INPUT_JUSTIFY_RIGHT: case FevInputEvent.INPUT_JUSTIFY_FULL:
                editingMessages = getEditingMessages("Invalid Character");
                break;

            case FevInputEvent.INPUT_HOME:
                home();
                break;

            case FevInputEvent.INPUT_END:
                end();
                break;

            // With a selection, the first Clear only removes the selection, and a second press
            // empties the text.
            case FevInputEvent.INPUT_CLEAR:
                if (hasSelection()) {
                    deselectArea();
                }
                else {
                    clear();
                }
                break;

            // Only a non-empty selection reaches the clipboard; without one,
            // deleteSelectedTextArea returns at once and the text is unchanged.
            case FevInputEvent.INPUT_CUT: {
                FevString selectedText = getSelectedText();
                if (selectedText.length() > 0) {
                    FevClipboard.setString(selectedText);
                }
                deleteSelectedTextArea();
                break;
            }

            // Copy leaves both the text and the selection as they are.
            case FevInputEvent.INPUT_COPY: {
                //never deletes if a selection
                FevString selectedText = getSelectedText();
                if (selectedText.length() > 0) {
                    FevClipboard.setString(selectedText);
                }
                break;
            }

            // The selection is removed first, so the paste replaces it and the length check below
            // sees the reduced text.
            case FevInputEvent.INPUT_PASTE: {
                deleteSelectedTextArea();
                FevString pasteString = FevClipboard.getString();
                if (pasteString == null) {
                    // A null clipboard returns at once with a message; nothing further is
                    // inserted.
                    return new FevEditingMessages(getMessageLayoutID(), "clipboardEmpty");
                }
                else {
                    // Paste is limited by the data size rather than the display size; e.g. data
                    // width 8, current length 5 and a six-character paste inserts only the first 3
                    // characters, and at length 8 nothing is inserted.
                    int maxWidth = editSpec.getDataSizeInCharacters().getWidth();
                    int currentLength = getStatefulText().getText().length();
                    if (currentLength < maxWidth) {
                        if ((currentLength + pasteString.length()) > maxWidth) {
                            pasteString = pasteString.substring(0, maxWidth - currentLength);
                        }
                        insertString(pasteString);
                    }
                }
                break;
            }

            case FevInputEvent.INPUT_CHANGE_UNIT: case FevInputEvent.INPUT_DELETE_WORD_TO_LEFT:
            case FevInputEvent.INPUT_DELETE_WORD_TO_RIGHT: case FevInputEvent.INPUT_PREVIOUS_WORD:
            case FevInputEvent.INPUT_NEXT_WORD: case FevInputEvent.INPUT_SELECT_TO_BEGINNING_OF_TEXT:
            case FevInputEvent.INPUT_SELECT_TO_END_OF_TEXT: case FevInputEvent.INPUT_ALL_CAPS:
            case FevInputEvent.INPUT_DOUBLE_UNDERLINE:
                editingMessages = getEditingMessages("Invalid Character");
                break;

            // Truncates at the cursor and collapses any selection.
            case FevInputEvent.INPUT_CLEAR_TO_END:
                clearToEnd();
                deselectArea();
                break;
            case FevInputEvent.INPUT_TOGGLE_REFERENCE_SELECTOR:
                editingMessages = getEditingMessages("Invalid Character");
                break;

            case FevInputEvent.INPUT_SELECT_ALL:
                selectAll();
                break;


            // Switches the edit state between insert and replace, which decides how typed
            // characters are applied above.
            case FevInputEvent.INPUT_INSERT_TOGGLE:
                toggleInsertMode();
                break;

            // Input-method text carries composed text together with a count of committed
            // characters, and only one case applies: existing composed text is replaced first,
            // otherwise a selection is replaced, otherwise the text is inserted at the insertion
            // point.
            case FevInputEvent.INPUT_METHOD_TEXT_CHANGED: {
                FevStatefulText statefulText = getStatefulText();
                FevAttributedString attributedString =  new FevAttributedString(inputEvent.getInputMethodText());
                int committedTextLength = inputEvent.getCommittedCharacterLength();
                boolean hasSelectedArea = statefulText.getEditState().hasSelectedArea();
                boolean hasPreviousComposedText = statefulText.getEditState().hasComposedText();
                FevStatefulText updatedStatefulText;
                if (hasPreviousComposedText) {
                    updatedStatefulText = statefulText.replaceComposed(attributedString, committedTextLength);
                }
                else if (hasSelectedArea) {
                    updatedStatefulText = statefulText.replaceSelectedAreaWithCommittedAndComposedText(attributedString, committedTextLength);
                }
                else {
                    updatedStatefulText = statefulText.insertCommittedAndComposedTextAtInsertionPoint(attributedString, committedTextLength);
                }
                // The result of whichever branch ran becomes the editor's text, including its
                // updated composed-text state.
                setStatefulText(updatedStatefulText);
                break;
            }

            // Caret moves matter only while composed text exists; otherwise the event is ignored
            // and no message is returned.
            case FevInputEvent.INPUT_METHOD_CARET_POSITION_CHANGED:  {
                FevStatefulText statefulText = getStatefulText();
                if (statefulText.getEditState().hasComposedText()) {
                    FevFieldEditState editState = statefulText.getEditState();
                    int startOfComposedText = editState.getComposedTextStartIndex();
                    TextHitInfo caret = inputEvent.getCaret();
                    // The insertion index is relative to the composed text, so adding its start
                    // gives the absolute cursor; e.g. composed text starting at 4 with index 2
                    // puts the cursor at 6.
                    int insertionIndex = caret.getInsertionIndex();
                    //everytime a caret position is send update the cursor position as well
                    int cursorPosition = startOfComposedText + insertionIndex;

                    FevStatefulText updatedStatefulText = statefulText.getCopyWithUpdatedCursorPosition(cursorPosition);
                    setStatefulText(updatedStatefulText);
                }
                break;
            }

            // Unlisted input types are rejected with the same message as an illegal character.
            default:
                //any other input is rejected by this editor
                editingMessages = getEditingMessages("Invalid Character");
                break;
        }
        return editingMessages;
    }

    /**
     * A selection exists when start and stop differ; their order does not matter, and equal values
     * mean an empty range at the cursor.
     */
    private boolean hasSelection() {
        return (getStatefulText().getEditState().getSelectedTextAreaStart() !=
                getStatefulText().getEditState().getSelectedTextAreaStop());
    }

    /**
     * Masked specs are not supported by this editor: the condition is logged as fatal and the
     * character is refused.
     */
    private boolean isLegalCharacter(FevChar inputCharacter) {
        //'re we using a mask or free characters for data input?
        if (editSpec.usesMaskForDataEntry()) {
            Log.fatal("Generic stateful text editor cannot use internalMasks.");
            return false;
        }
        else {
            return isLegalFreeCharacter(inputCharacter);
        }
    }

    /**
     * Checks run in priority order: a spec with special editing decides alone, using the current
     * text; otherwise letters and digits pass if allowed, and anything else must be in the
     * punctuation list.
     */
    private boolean isLegalFreeCharacter(FevChar inputCharacter) {
        //do special editor characters exist?  if so, use them
        if (editSpec.implementsSpecialEditing()) {
            return editSpec.isLegalCharacter(inputCharacter, getStatefulText());
        }

        //include alphabetic and numeric characters
        if (allowLettersAndNumbers) {
            if (isLetter(inputCharacter)  ||  isDigit(inputCharacter)) {
                return true;
            }
        }

        //is it the specific punctuation characters ...
        return isLegalPunctuationCharacter(inputCharacter);
    }

    /**
     * Exact match against each listed punctuation character; an empty list rejects all
     * punctuation.
     */
    private boolean isLegalPunctuationCharacter(FevChar testChar) {
        for (FevChar c : legalPunctuationCharacters) {
            if (c.equals(testChar)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the cursor sits on an existing character, false when it is at the end (cursor
     * equals length).
     */
    private boolean isCurrentDataPosition() {
        int cursorPosition = getStatefulText().getCursorPosition();
        return cursorPosition < getStatefulText().length();
    }

    /**
     * Compares the length after the change with the display width: width 10 and length 9 plus 1
     * gives 10, allowed; length 10 plus 1 gives 11, which exceeds it.
     */
    private boolean exceedsMaximumWidth(int change) {
        int updatedTextWidth = getStatefulText().length() + change;
        return updatedTextWidth > maxDimension.getWidth();
    }

    private boolean isInsertMode() {
        return getStatefulText().getEditState().isInsertMode();
    }

    /**
     * The toggled edit state is put back into a copy of the stateful text, which is then stored
     * through setStatefulText.
     */
    private void toggleInsertMode()  {
        FevFieldEditState fieldEditState = getStatefulText().getEditState();
        fieldEditState = fieldEditState.toggleInsertionMode();
        setStatefulText(getStatefulText().getCopyWithUpdatedEditState(fieldEditState));
    }

    /**
     * Replaces everything with the shared empty text, then collapses the selection of the new
     * text.
     */
    private void clear() {
        setStatefulText(FevStatefulText.EMPTY_STATEFUL_TEXT);
        deselectArea();

    }

    /**
     * Collapses the selection to an empty range at the cursor, which is how the rest of the editor
     * says "no selection".
     */
    private void deselectArea() {
        FevFieldEditState fieldEditState = getStatefulText().getEditState();
        int cursorPosition = fieldEditState.getCursorPosition();
        fieldEditState = fieldEditState.updateSelectedTextArea(cursorPosition, cursorPosition);
        setStatefulText(getStatefulText().getCopyWithUpdatedEditState(fieldEditState));
    }

    /**
     * Without a selection this does nothing, which lets cut, paste and insertion call it
     * unconditionally.
     */
    private void deleteSelectedTextArea() {
        if (!hasSelection()) {
            return;
        }

        //delete the selected text and place the cursor at the insertion point for the selected text
        FevFieldEditState fevFieldEditState = getStatefulText().getEditState();
        int selectedTextAreaStart = fevFieldEditState.getSelectedTextAreaStart();
        int selectedTextAreaStop = fevFieldEditState.getSelectedTextAreaStop();
        int start = selectedTextAreaStart;
        int stop = selectedTextAreaStop;
        // The selection can be stored in either direction, e.g. 7 to 3 when made leftward, so it
        // is ordered before deleting.
        if (selectedTextAreaStart > selectedTextAreaStop) {
            start = selectedTextAreaStop;
            stop = selectedTextAreaStart;
        }
        // The cursor update reads the text produced by the deletion, so these two calls must stay
        // in this order; e.g. deleting 3 to 7 leaves the cursor at 3.
        setStatefulText(getStatefulText().deleteCharacterRange(start, stop));
        setStatefulText(getStatefulText().getCopyWithUpdatedCursorPosition(start));
        deselectArea();
    }

    /**
     * Selects from 0 to the full length; the cursor position in the edit state is not changed.
     */
    private void selectAll() {
        FevFieldEditState fieldEditState = getStatefulText().getEditState();
        int length = getStatefulText().length();
        fieldEditState = fieldEditState.updateSelectedTextArea(0, length);
        setStatefulText(getStatefulText().getCopyWithUpdatedEditState(fieldEditState));
    }

    /**
     * Orders the bounds as above; with no selection start equals stop and an empty string is
     * returned, which cut and copy use to skip the clipboard.
     */
    private FevString getSelectedText() {
        FevFieldEditState fevFieldEditState = getStatefulText().getEditState();
        int selectedTextAreaStart = fevFieldEditState.getSelectedTextAreaStart();
        int selectedTextAreaStop = fevFieldEditState.getSelectedTextAreaStop();
        int start = selectedTextAreaStart;
        int stop = selectedTextAreaStop;
        if (selectedTextAreaStart > selectedTextAreaStop) {
            start = selectedTextAreaStop;
            stop = selectedTextAreaStart;
        }
        return getStatefulText().getText().substring(start, stop);

    }

    /**
     * Keeps only the text before the cursor and puts the cursor at the new end; at or past the end
     * nothing changes.
     */
    private void clearToEnd() {
        //get current cursor position and clear until the end
        int cursorPosition = getStatefulText().getCursorPosition();
        FevString text = getStatefulText().getText();
        if (cursorPosition >= text.length()) {
            return;
        }
        // At position 0 the whole text goes, so a fresh empty text with the cursor at 0 is built.
        if (cursorPosition == 0) {
            FevStatefulText updatedStatefulText = new FevStatefulText(FevString.EMPTY, 0);
            setStatefulText(updatedStatefulText);
        }
        else {
            text = text.substring(0, cursorPosition);
            FevStatefulText updatedStatefulText = new FevStatefulText(text, cursorPosition);
            setStatefulText(updatedStatefulText);
        }
        deselectArea();
    }



    /**
     * A selection is replaced by the character: it is deleted first, then the character goes in at
     * the resulting cursor.
     */
    private FevEditingMessages insertCharacterAtCurrentPosition(FevChar c) {
        deleteSelectedTextArea();
        setStatefulText(getStatefulText().insertCharacterAtCurrentPosition(c));
        deselectArea();
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * At position 0 there is nothing to remove, so a message is returned and the text is
     * unchanged.
     */
    private FevEditingMessages backspace() {
        if (getStatefulText().getCursorPosition() == 0) {
            return getEditingMessages("Bad backspace");
        }
        setStatefulText(getStatefulText().backspace());
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * At the end of the text there is no character after the cursor, so a message is returned
     * instead.
     */
    private FevEditingMessages deleteCharacter() {
        if (getStatefulText().getCursorPosition() == getStatefulText().length()) {
            return getEditingMessages("Cannot Delete Beyond End");
        }
        else {
            setStatefulText(getStatefulText().deleteCharacter());
            return FevEditingMessages.NO_MESSAGE;
        }
    }

    private FevEditingMessages deleteCharacterRange(int start, int stop) {
        if (getStatefulText().getCursorPosition() == getStatefulText().length()) {
            return getEditingMessages("Cannot Delete Beyond End");
        }
        else {
            int orderedStart = start;
            int orderedStop  = stop;
            if (stop < start) {
                orderedStart = stop;
                orderedStop = start;
            }
            setStatefulText(getStatefulText().deleteCharacterRange(orderedStart, orderedStop));
            return FevEditingMessages.NO_MESSAGE;
        }
    }



    /**
     * Overwrites the character at the cursor; callers do the width and legality checks before
     * calling.
     */
    private FevEditingMessages replaceCharacter(FevChar c) {
        setStatefulText(getStatefulText().replaceCharacterAtCurrentPosition(c));
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Inserts the whole string at the cursor; paste trims it to the data size before calling.
     */
    private FevEditingMessages insertString(FevString string) {
        setStatefulText(getStatefulText().insertStringAtCurrentPosition(string));
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Home and End both collapse any selection after moving the cursor.
     */
    private void home() {
        setStatefulText(getStatefulText().home());
        deselectArea();
    }

    private void end() {
        setStatefulText(getStatefulText().end());
        deselectArea();
    }

    /**
     * Left at position 0 and right at the end return a message and leave the cursor and selection
     * alone.
     */
    private FevEditingMessages left() {
        if (getStatefulText().getCursorPosition() == 0) {
            return getEditingMessages("Cannot Move Before Start");
        }
        setStatefulText(getStatefulText().left());
        deselectArea();
        return FevEditingMessages.NO_MESSAGE;
    }

    private FevEditingMessages right() {
        if (getStatefulText().getCursorPosition() == getStatefulText().length()) {
            return getEditingMessages("Cannot Move Beyond End");
        }
        setStatefulText(getStatefulText().right());
        deselectArea();
        return FevEditingMessages.NO_MESSAGE;
    }


    /*
     * Default method to get editor messages
     */
    private FevEditingMessages getEditingMessages(String messageID) {
        // Message text comes from the GenericTextEditorMessages layout, with proxies in it
        // answered by this editor through getProxyFromLayoutableObject.
        FevString messageText = FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(), messageID, this);
        return new FevEditingMessages(messageText);
    }

    /**
     * Layout script with a single view of messages; each entry is an ID and text separated by
     * colons, the IDs match those passed to getEditingMessages, and ~name~ marks a proxy filled in
     * at display time.
     */
    private static final String MESSAGE_SCRIPT = "^layout:GenericTextEditorMessages" +
            "^^view:messages" +
            "^^message:Invalid Character:Dreadfully sorry, but your standing orders are\nthat a '~character~' is not valid in this field." +
            "^^message:Exceeds Maximum Width:Apologies, but you have ordered that a field label\ncannot exceed ~maximum width~ characters." +
            "^^message:Bad backspace:You probably didn't notice you were already at the beginning\nand cannot backspace any more." +
            "^^message:No Left:Left arrow not allowed." +
            "^^message:No Right:Right arrow not allowed." +
            "^^message:Cannot Delete Beyond End:Sorry but I'm forced to point out that you are at the end of the\nlabel and there is no character beyond this to delete." +
            "^^message:Cannot Move Beyond End:Profound apologies but you tried to move beyond the end of the name." +
            "^^message:Cannot Move Before Start:A thousand pardons, but you tried to move before the start of the name." +
            "^^message:ClipboardEmpty:The clipboard is empty." +
            "^^/view" +
            "^^/layout^";

    /**
     * Wraps the message script so the layout named by getMessageLayoutID can be loaded from it.
     */
    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }

    public static String getMessageLayoutID() {
        return "GenericTextEditorMessages";
    }

    /**
     * Proxy names are matched ignoring case; ~character~ describes the last input from its type
     * and character, and ~maximum width~ reports the display width, e.g. 20.
     */
    @Override
    public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
        if (proxyName.equalsIgnoreCase("~character~")) {
            return FevInputEvent.getInputEventDescription(currentDataEntryType, currentDataEntryCharacter);
        }
        else if (proxyName.equalsIgnoreCase("~maximum width~")) {
            return new FevString(maxDimension.getWidth());
        }
        else {
            // Any other proxy name is logged as fatal and gets null as its text.
            Log.fatal("Unknown proxy name: %s", proxyName);
            return null;
        }
    }
}
