/*
 * Holds a piece of field text together with its edit state (cursor, selection and composed
 * input-method text) and offers editing and cursor operations. Most operations leave this instance
 * alone and return a new FevStatefulText built from the updated text and an updated or reused edit
 * state. The input-composition methods edit the text returned by getText(), which converts XML
 * content; the plain insert, replace and delete methods edit the raw text field. Instances are
 * streamed as the text followed by the edit state, and read back in that same order.
 */
package com.lanrevel.fev.editor.stateful;

import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevXMLText;
import com.lanrevel.util.FevUndoRedoStack;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevStatefulText extends FevObject implements FevStreamable {

    /**
     * Shared empty instance with a default edit state; anything that modifies its edit state in
     * place would affect every user of this constant.
     */
    public static final FevStatefulText EMPTY_STATEFUL_TEXT = new FevStatefulText(FevString.EMPTY, new FevFieldEditState());

    /**
     * One shared single-space string, placed in every blank cell of the grid built by
     * getPaddedTextLines.
     */
    protected static final FevString SPACE_STRING = new FevString(FevChar.SPACE);

    protected FevString text;
    protected FevFieldEditState fieldEditState;
    protected FevUndoRedoStack<FevStatefulText> undoRedoStack;

    /**
     * Leaves both fields null; its only caller is constructFevStatefulTextFromInputStream, which
     * fills them by calling read before returning.
     */
    private FevStatefulText() {
    }

    public FevStatefulText(FevString text, FevFieldEditState fieldEditState) {
        this.text = text;
        this.fieldEditState = fieldEditState;
    }

    /**
     * Builds a fresh edit state holding only the given cursor position, so no selection or
     * composed range is carried in.
     */
    public FevStatefulText(FevString text, int cursorPosition) {
        this(text, new FevFieldEditState(cursorPosition));
    }

    public boolean isUnset() {
        return text.length() == 0;
    }

    public boolean isMultiLined() {
        // XML content always counts as multi-lined; plain text counts only if it contains a
        // newline character.
        return text.isXML() ? true : text.indexOf(FevChar.NL) >= 0 ? true : false;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FevStatefulText)) {
            return false;
        }
        FevStatefulText comparee = (FevStatefulText) o;
        if (!comparee.getText().equals(this.text)) {
            return false;
        }
        return fieldEditState.getCursorPosition() == comparee.fieldEditState.getCursorPosition();
    }

    public int length() {
        return text.length();
    }

    public boolean isEmpty() {
        return text.length() == 0;
    }

    public FevString getText() {
        return this.text.isXML() ? getXMLText().getXMLTextString() : this.text;
    }

    public ArrayList<FevString> getTextLinesDelimitedByNewLineCharacters() {
        return this.text.getTextLinesDelimitedByNewLineCharacters(0);
    }

    /**
     * Splits the raw text into fixed-width chunks, ignoring newlines. For a length of 10 and 4
     * columns, numberLines is 10/4+1 = 3, giving [0,4), [4,8) and [8,10); for a length of 8 the
     * third chunk is substring(8,8), which is empty.
     */
    private ArrayList<FevString> getTextLines(int numberColumns) {
        ArrayList<FevString> textLines = new ArrayList<FevString>();
        int numberLines = (text.length() / numberColumns) + 1;
        for (int row = 0; row < numberLines; row++) {
            int start = row * numberColumns;
            int end = start + numberColumns;
            if (end > text.length()) {
                end = text.length();
            }
            textLines.add(text.substring(start, end));
        }
        return textLines;
    }

    /**
     * Lays the text out as a height-by-width grid of one-character strings. Chunks beyond the grid
     * height are dropped. With size 4x2 and text "abcdefghij", the rows are "abcd" and "efgh" and
     * "ij" is lost. Carriage returns are stripped after splitting, so a row can come out shorter
     * than the width; the remaining cells are filled with SPACE_STRING.
     */
    public FevString[][] getPaddedTextLines(FevDimension size) {
        int numberCols = size.getWidth();
        int numberLines = size.getHeight();
        ArrayList<FevString> textLines = null;
        textLines = getTextLines(numberCols);
        FevString[][] paddedTextLines = new FevString[numberLines][numberCols];
        for (int line = 0; line < numberLines; line++) {
            if (line < textLines.size()) {
                FevString textLine = textLines.get(line);
                textLine = textLine.removeAll(FevChar.CR);
                for (int col = 0; col < numberCols; col++) {
                    if (col < textLine.length()) {
                        paddedTextLines[line][col] = new FevString(textLine.charAt(col));
                    } else {
                        paddedTextLines[line][col] = SPACE_STRING;
                    }
                }
            } else {
                for (int col = 0; col < numberCols; col++) {
                    paddedTextLines[line][col] = SPACE_STRING;
                }
            }
        }
        return paddedTextLines;
    }

    /**
     * Wraps the stored text in a new FevXMLText on each call; a fatal error is logged if the text
     * is not XML.
     */
    public FevXMLText getXMLText() {
        if (!this.text.isXML()) {
            Log.fatal("Attempt to get XML text when stateful text is not storing XML text");
        }
        return new FevXMLText(this.text);
    }

    /**
     * The cursor position must not exceed the new text's length. The same edit state object is
     * passed to the copy, so both instances share it.
     */
    public FevStatefulText getCopyWithUpdatedText(FevString text) {
        if (getCursorPosition() > text.length()) {
            Log.fatal("Attempt to change text while cursor position is too large. multiLineStatefulText: %s new Text: %s", this, text);
        }
        return new FevStatefulText(text, this.fieldEditState);
    }

    public FevStatefulText getCopyWithUpdatedEditState(FevFieldEditState fieldEditState) {
        return new FevStatefulText(this.text, fieldEditState);
    }

    public int getCursorPosition() {
        return this.fieldEditState.getCursorPosition();
    }

    /**
     * A null text becomes paddedLength spaces. Otherwise the text must be single-lined and
     * strictly shorter than the target, and it is padded on the right with spaces, so "ab" padded
     * to 5 gives "ab   ". The result goes through getCopyWithUpdatedText, which checks the cursor
     * against the new length.
     */
    public FevStatefulText padToGivenLength(int paddedLength) {
        FevString paddedText;
        if (text == null) {
            paddedText = FevString.getCharRepetition(FevChar.SPACE, paddedLength);
        } else {
            if (isMultiLined()) {
                Log.fatal("Cannot pad multi-lined text.");
            }
            if (paddedLength <= text.length()) {
                Log.fatal("Attempt to pad stateful text with length: %d to a lesser length: %d", text.length(), paddedLength);
            }
            paddedText = text.postPadToLength(paddedLength, FevChar.SPACE);
        }
        return getCopyWithUpdatedText(paddedText);
    }

    public FevFieldEditState getEditState() {
        return this.fieldEditState;
    }

    /**
     * Works on a copy whose edit state is copied first, then replaces that copy's edit state with
     * the result of updateCursorPosition on this instance's state.
     */
    public FevStatefulText getCopyWithUpdatedCursorPosition(int cursorPosition) {
        FevStatefulText copy = copy();
        FevFieldEditState updatedFieldEditState = this.fieldEditState.updateCursorPosition(cursorPosition);
        copy.fieldEditState = updatedFieldEditState;
        return copy;
    }

    public FevStatefulText getCopyWithUpdatedTextAndCursorPosition(FevString text, int cursorPosition) {
        FevStatefulText copy = copy();
        FevFieldEditState updatedFieldEditState = this.fieldEditState.updateCursorPosition(cursorPosition);
        copy.fieldEditState = updatedFieldEditState;
        copy.text = text;
        return copy;
    }

    /**
     * The copy shares the text reference but gets its own edit state from getEditState().copy().
     */
    public FevStatefulText copy() {
        return new FevStatefulText(text, getEditState().copy());
    }

    /**
     * Replaces the current composed range with new input. The first committedTextLength characters
     * of the replacement become ordinary text; the rest become the new composed range. Example:
     * composed start 2 and length 2 with cursor 4, and a replacement of length 3 with 1 committed
     * character. The result has cursor 4-2+3=5, composed range [3,5), and composed text from
     * extractRange(1,3). If all 3 characters are committed, the composed range is removed.
     */
    public FevStatefulText replaceComposed(FevAttributedString committedAndComposedReplacementText, int committedTextLength) {
        int composedStart = getEditState().getComposedTextStartIndex();
        int composedLength = getEditState().getComposedTextLength();

        // setup text with parts replaced. 
        FevString textWithComposedRemoved = getText().removeSection(composedStart, composedLength);
        FevString textWithReplacementInserted = textWithComposedRemoved.insertString(committedAndComposedReplacementText.getText(), composedStart);

        // calc new edit state
        FevFieldEditState updatedEditState = getEditState();
        int committedAndComposedReplacementLength = committedAndComposedReplacementText.length();
        int replacementComposedLength = committedAndComposedReplacementLength - committedTextLength;

        // update cursor position
        int cursorPosition = getEditState().getCursorPosition();
        // Moves the cursor by the change in length, so a cursor after the composed range stays
        // after the replacement.
        int updatedCursorPosition = cursorPosition - composedLength + committedAndComposedReplacementLength;
        updatedEditState = updatedEditState.updateCursorPosition(updatedCursorPosition);

        if (replacementComposedLength > 0) {
            int updatedComposedStart = composedStart + committedTextLength;
            int updatedComposedLength = committedAndComposedReplacementText.length() - committedTextLength;
            updatedEditState = updatedEditState.setComposedTextRange(
                updatedComposedStart,
                updatedComposedStart + updatedComposedLength);
            FevAttributedString composedText = committedAndComposedReplacementText.extractRange(committedTextLength, committedTextLength + replacementComposedLength);
            updatedEditState = updatedEditState.updateComposedText(composedText);
        } else {
            updatedEditState = updatedEditState.removeComposedTextRange();
        }
        return new FevStatefulText(textWithReplacementInserted, updatedEditState);
    }

    /**
     * Removes the selection [start, stop) and inserts the replacement at its start. The cursor
     * moves to the end of the insertion. For a selection of [2,5) and a 4-character replacement
     * with 1 committed character, the cursor becomes 6 and the composed range is [3,6).
     */
    public FevStatefulText replaceSelectedAreaWithCommittedAndComposedText(FevAttributedString committedAndComposedReplacementText, int committedTextLength) {
        int selectionStart = getEditState().getSelectedTextAreaStart();
        int selectionStop = getEditState().getSelectedTextAreaStop();

        // setup text with parts replaced. 
        FevString updatedText = getText().removeSection(selectionStart, selectionStop - selectionStart);
        updatedText = updatedText.insertString(committedAndComposedReplacementText.getText(), selectionStart);

        // calculate updated cursor position    
        int cursorPosition = selectionStart;
        int updatedCursorPosition = cursorPosition + committedAndComposedReplacementText.length();
        FevFieldEditState updatedEditState = getEditState().updateCursorPosition(updatedCursorPosition);

        int replacementComposedLength = committedAndComposedReplacementText.length() - committedTextLength;
        if (replacementComposedLength > 0) {
            int updatedComposedStart = selectionStart + committedTextLength;
            int updatedComposedLength = committedAndComposedReplacementText.length() - committedTextLength;
            updatedEditState = updatedEditState.setComposedTextRange(
                updatedComposedStart,
                updatedComposedStart + updatedComposedLength);
            FevAttributedString composedText = committedAndComposedReplacementText.extractRange(committedTextLength, committedTextLength + replacementComposedLength);
            updatedEditState = updatedEditState.updateComposedText(composedText);
        } else {
            updatedEditState = updatedEditState.removeComposedTextRange();
        }
        return new FevStatefulText(updatedText, updatedEditState);
    }

    /**
     * Same split between committed and composed text as the two methods above, but nothing is
     * removed. The replacement goes in at the cursor, and the cursor moves past all of it.
     */
    public FevStatefulText insertCommittedAndComposedTextAtInsertionPoint(
        FevAttributedString committedAndComposedReplacementText, int committedTextLength) {

        int cursorPosition = getEditState().getCursorPosition();

        // update text 
        FevString updatedText = getText().insertString(committedAndComposedReplacementText.getText(), cursorPosition);

        // calculate updated point position    
        int updatedCursorPosition = cursorPosition + committedAndComposedReplacementText.length();
        FevFieldEditState updatedEditState = getEditState().updateCursorPosition(updatedCursorPosition);

        int replacementComposedLength = committedAndComposedReplacementText.length() - committedTextLength;
        if (replacementComposedLength > 0) {
            int updatedComposedStart = cursorPosition + committedTextLength;
            int updatedComposedLength = committedAndComposedReplacementText.length() - committedTextLength;
            updatedEditState = updatedEditState.setComposedTextRange(
                updatedComposedStart,
                updatedComposedStart + updatedComposedLength);
            FevAttributedString composedText = committedAndComposedReplacementText.extractRange(committedTextLength, committedTextLength + replacementComposedLength);
            updatedEditState = updatedEditState.updateComposedText(composedText);
        } else {
            updatedEditState = updatedEditState.removeComposedTextRange();
        }
        return new FevStatefulText(updatedText, updatedEditState);
    }

    /**
     * Built on the copy path, so any edit state fields other than the cursor are kept from the
     * copied state while the cursor is reset to 0.
     */
    public FevStatefulText clear() {
        return getCopyWithUpdatedTextAndCursorPosition(FevString.EMPTY, 0);
    }

    /**
     * The caller chooses the resulting cursor. The new state comes from the int constructor, so
     * any selection or composed range in this instance's state is not carried over. A cursor equal
     * to the length appends the character; a cursor beyond it logs a fatal error.
     */
    public FevStatefulText insertCharacterAtCurrentPosition(FevChar theCharacter, int updatedCursorPosition) {
        int cursorPosition = getCursorPosition();
        FevString updatedText = null;
        if (cursorPosition > this.text.length()) {
            Log.fatal("Attempt to add a character beyond the length of the string + 1");
        } else if (cursorPosition == this.text.length()) {
            updatedText = text.concat(theCharacter);
        } else {
            updatedText = text.insertCharacter(theCharacter, getCursorPosition());
        }
        return new FevStatefulText(updatedText, updatedCursorPosition);
    }

    /**
     * Any cursor at or past the end appends the character. The cursor then advances by exactly one
     * through the existing edit state.
     */
    public FevStatefulText insertCharacterAtCurrentPosition(FevChar theCharacter) {
        int cursorPosition = getCursorPosition();
        FevString updatedText;
        if (cursorPosition >= this.text.length()) {
            updatedText = text.concat(theCharacter);
        } else {
            updatedText = text.insertCharacter(theCharacter, getCursorPosition());
        }
        return new FevStatefulText(updatedText, this.fieldEditState.updateCursorPosition(getCursorPosition() + 1));
    }

    /**
     * The cursor advances by the inserted length, so inserting "xyz" at position 2 leaves the
     * cursor at 5.
     */
    public FevStatefulText insertStringAtCurrentPosition(FevString insertingText) {
        int cursorPosition = getCursorPosition();
        FevString updatedText;
        if (cursorPosition >= this.text.length()) {
            updatedText = text.concat(insertingText);
        } else {
            updatedText = text.insertString(insertingText, getCursorPosition());
        }
        return new FevStatefulText(updatedText, this.fieldEditState.updateCursorPosition(getCursorPosition() + insertingText.length()));
    }

    /**
     * Overwrite mode: replaces the character under the cursor, or appends when the cursor is at
     * the end, then advances the cursor by one.
     */
    public FevStatefulText replaceCharacterAtCurrentPosition(FevChar theCharacter) {
        int cursorPosition = getCursorPosition();
        FevString updatedText;
        if (cursorPosition == this.text.length()) {
            updatedText = text.concat(theCharacter);
        } else {
            updatedText = text.replaceCharAt(theCharacter, getCursorPosition());
        }
        return new FevStatefulText(updatedText, this.fieldEditState.updateCursorPosition(cursorPosition + 1));
    }

    /**
     * Same overwrite rule as replaceCharacterAtCurrentPosition, except the resulting cursor
     * position is supplied by the caller.
     */
    public FevStatefulText replaceCharacter(FevChar theCharacter, int updatedCursorPosition) {
        int cursorPosition = getCursorPosition();
        FevString updatedText;
        if (cursorPosition == this.text.length()) {
            updatedText = text.concat(theCharacter);
        } else {
            updatedText = text.replaceCharAt(theCharacter, getCursorPosition());
        }
        FevFieldEditState updatedEditState = this.fieldEditState.updateCursorPosition(updatedCursorPosition);
        return new FevStatefulText(updatedText, updatedEditState);
    }

    /**
     * Removes the character just before the cursor and moves the cursor back one, so "abc" with
     * cursor 2 becomes "ac" with cursor 1.
     */
    public FevStatefulText backspace() {
        FevString updatedText = text.removeCharacter(getCursorPosition() - 1);
        return new FevStatefulText(updatedText, this.fieldEditState.updateCursorPosition(getCursorPosition() - 1));
    }

    /**
     * Removes the character under the cursor. The edit state is reused unchanged, so the cursor
     * stays where it was and now sits before the following character.
     */
    public FevStatefulText deleteCharacter() {
        if (getCursorPosition() == this.text.length()) {
            Log.fatal("Attempt to non existent character at end (%s).");
        }
        if (this.text.length() == 0) {
            Log.fatal("Cannot delete a character from an empty string");
        }
        FevString updatedText = text.removeCharacter(getCursorPosition());
        return new FevStatefulText(updatedText, this.fieldEditState);
    }

    /**
     * Removes [start, stop), that is stop-start characters. The cursor is not adjusted. Empty text
     * returns this same instance.
     */
    public FevStatefulText deleteCharacterRange(int start, int stop) {
        if (this.text.length() == 0) {
            return this;
        }
        FevString updatedText = text.removeSection(start, stop - start);
        return new FevStatefulText(updatedText, this.fieldEditState);
    }

    public FevStatefulText home() {
        return new FevStatefulText(this.text, this.fieldEditState.updateCursorPosition(0));
    }

    public FevStatefulText end() {
        return new FevStatefulText(this.text, this.fieldEditState.updateCursorPosition(text.length()));
    }

    /**
     * A cursor at 0 logs a fatal error before the cursor is moved back one.
     */
    public FevStatefulText left() {
        if (getCursorPosition() == 0) {
            Log.fatal("Cannot move the cursor to the left as it is already at the beginning. %s", this);
        }
        return new FevStatefulText(this.text, this.fieldEditState.updateCursorPosition(getCursorPosition() - 1));
    }

    /**
     * A cursor already at the text length logs a fatal error before the cursor is moved forward
     * one.
     */
    public FevStatefulText right() {
        if (getCursorPosition() == this.text.length()) {
            Log.fatal("Cannot move cursor beyond the string to the right. %s", this);
        }
        return new FevStatefulText(this.text, this.fieldEditState.updateCursorPosition(getCursorPosition() + 1));
    }

    public FevStatefulText updateCursorPosition(int updatedCursorPosition) {
        return getCopyWithUpdatedCursorPosition(updatedCursorPosition);
    }

    /**
     * Only the text changes case; the same edit state object is reused, so the cursor keeps its
     * index.
     */
    public FevStatefulText toUpperCase() {
        return new FevStatefulText(this.text.toUpperCase(), this.fieldEditState);
    }

    @Override
    public String toString() {
        // Renders the text followed by the cursor in parentheses, for example "abc (2)".
        return String.format("%s (%d)", this.text, getCursorPosition());
    }

    @Override
    public void write(FevOutputStream out) throws FevStreamException {
        this.text.write(out);
        this.fieldEditState.write(out);
    }

    @Override
    public void read(FevInputStream in) throws FevStreamException {
        this.text = FevString.constructFevStringFromInputStream(in);
        this.fieldEditState = FevFieldEditState.constructFevEditStateFromInputStream(in);
    }

    /**
     * Builds an empty instance through the private constructor and fills it from the stream.
     */
    public static FevStatefulText constructFevStatefulTextFromInputStream(FevInputStream in) throws FevStreamException {
        FevStatefulText statefulText = new FevStatefulText();
        statefulText.read(in);
        return statefulText;
    }
}
