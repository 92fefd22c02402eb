/*
 * Holds multi-line attributed text together with its cursor, selection and composed-text state and
 * its edit spec, and performs editing, cursor movement and input-method composition on it. Most
 * edit and movement methods do not change the instance: they build a new one from the updated
 * attributed text and edit state and return it, with the edit spec carried along unchanged. The
 * constructor clamps a cursor past the end back to the text length, so each result built through
 * it starts with an in-range cursor. Layout queries, hit testing and drawing are passed straight
 * to the wrapped attributed text, and undo and redo are passed to an undo/redo stack that must be
 * attached first.
 */
package com.lanrevel.fev.editor.stateful;

import com.lanrevel.fev.editor.editspec.ancillary.FevMultiLineTextEditSpec;
import com.lanrevel.fev.editor.editstate.FevMultiLineTextFieldEditState;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.FevUndoRedoStack;
import com.lanrevel.util.Log;

import java.awt.Shape;
import java.awt.font.TextHitInfo;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * Wraps one attributed text with the state needed to edit it; callers replace their reference with
 * the returned copy after each edit.
 */
public class FevStatefulAttributedText extends FevObject {

	/**
	 * The text being edited; the main constructor rejects null, and every edit builds a
	 * replacement rather than changing it here.
	 */
	protected FevAttributedText attributedText;
	/**
	 * Cursor, selection, composed-text range and first visible line; replaced in each returned
	 * copy, and assigned in place only by getCopyWithUpdatedCursorPosition.
	 */
	protected FevMultiLineTextFieldEditState fieldEditState;
	/**
	 * Supplies the pixel width that the text wraps to and the display size in characters used for
	 * the bounding rectangle.
	 */
	protected FevMultiLineTextEditSpec editSpec;

	/**
	 * Stays null until setUndoRedoStack is called; undo and redo log a fatal error when it is
	 * missing.
	 */
	private FevUndoRedoStack<FevStatefulAttributedText> undoRedoStack;

	public FevStatefulAttributedText(FevAttributedText attributedText, int cursorPosition,
			FevFont currentFont, FevMultiLineTextEditSpec editSpec) {
		this(attributedText, new FevMultiLineTextFieldEditState(cursorPosition, currentFont), editSpec);
	}

	/**
	 * Builds the attributed text itself, wrapping it to the spec width minus overheadWidth; for
	 * example a 400-pixel spec with 20 pixels of overhead wraps at 380.
	 */
	public FevStatefulAttributedText(FevString text, FevFont font, int cursorPosition,
									 FevMultiLineTextEditSpec editSpec, int overheadWidth) {
		this(new FevAttributedText(text, font, editSpec.getWidthInPixels() - overheadWidth), new FevMultiLineTextFieldEditState(cursorPosition, font), editSpec);
	}

	public FevStatefulAttributedText(FevAttributedText attributedText,
			FevMultiLineTextFieldEditState editState, FevMultiLineTextEditSpec editSpec) {
		// Checked before any field is set, because the clamp below reads the text length.
		if (attributedText == null) {
			Log.fatalTextExceptionThrow("Cannot created FevStatefulAttributedText from a null attributed text.");
		}

		this.attributedText = attributedText;
		this.fieldEditState = editState;
		this.editSpec = editSpec;

		// Keep the cursor within the text.
		if (fieldEditState.getCursorPosition() > attributedText.length()) {
			fieldEditState = fieldEditState.updateCursorPosition(attributedText.length());
		}
	}

	public int getWidthInPixels() {
		return editSpec.getWidthInPixels();
	}

	public FevAttributedText getAttributedText() {
		return attributedText;
	}
	public FevMultiLineTextFieldEditState getEditState() {
		return fieldEditState;
	}

	public FevMultiLineTextEditSpec getEditSpec() {
		return editSpec;
	}

	public boolean hasSelectedArea() {
		return getEditState().hasSelectedArea();
	}

	public boolean hasComposedText() {
		return getEditState().hasComposedText();
	}

	public int getComposedTextLength() {
		return getEditState().getComposedTextLength();
	}

	public FevLocale getLocale() {
		return attributedText.getLocale();
	}

	/**
	 * Whitespace-only text counts as unset, while isEmpty is true only for zero length; for
	 * example "  " is unset but not empty.
	 */
	public boolean isUnset() {
		return attributedText.getText().trim().length() == 0;
	}

	public boolean isEmpty() {
		return attributedText.length() == 0;
	}

	public int length() {
		return attributedText.length();
	}

	public void setUndoRedoStack(FevUndoRedoStack<FevStatefulAttributedText> undoRedoStack) {
		this.undoRedoStack  = undoRedoStack;
	}

	/**
	 * Requires setUndoRedoStack to have been called; the returned instance comes from the stack,
	 * not from this object.
	 */
	public FevStatefulAttributedText undo() {
		if (undoRedoStack == null)	{
			Log.fatal("Unepxeced null undo redo stack");
		}

		return undoRedoStack.undo();
	}

	private FevStatefulAttributedText redo() {
		if (undoRedoStack == null) {
			Log.fatal("Unepxeced null undo redo stack");
		}

		return undoRedoStack.redo();
	}

	/**
	 * Compares only the text through the attributed texts, ignoring cursor, selection and edit
	 * spec; any object that is not this type gives false.
	 */
	public boolean textEquals(Object thatObject) {
		if (!(thatObject instanceof FevStatefulAttributedText)) {
			return false;
		}

		FevStatefulAttributedText that = (FevStatefulAttributedText) thatObject;
		return that.getAttributedText().textEquals(this.getAttributedText());
	}


	public FevStatefulAttributedText getCopyWithUpdatedEditState(
			FevMultiLineTextFieldEditState fieldEditState) {
		return new FevStatefulAttributedText(attributedText, fieldEditState, editSpec);
	}
	

	/**
	 * The text is rewrapped only when the new spec's pixel width differs from the width it was
	 * laid out at; otherwise the same attributed text is shared.
	 */
	public FevStatefulAttributedText getCopyWithUpdatedEditSpec(
			FevMultiLineTextEditSpec editSpec) {
		FevAttributedText updatedAttributedText = attributedText;

		if (attributedText.getWidthInPixels() != editSpec.getWidthInPixels()) {
			updatedAttributedText = attributedText.getCopyWithUpdatedWidth(editSpec.getWidthInPixels());
		}

		return new FevStatefulAttributedText(updatedAttributedText, this.fieldEditState, editSpec);
	}
	

	// FevStatefulAttributedText methods.

	public FevStatefulAttributedText getCopyWithUpdatedText(
			FevAttributedText updatedText) {
			return new FevStatefulAttributedText(updatedText, this.getEditState(), this.getEditSpec());
	}


	/**
	 * Not supported for multi-line text: it logs a fatal error and returns null.
	 */
	public FevStatefulText getCopyWithUpdatedTextAndCursorPosition(
			FevString text, FevPoint cursorPosition) {
		Log.fatal("getCopyWithUpdatedTextAndCursorPosition should not be called on FevMultiLineStatefulText");
		return null;
	}

	/**
	 * Always reports valid; no checks are made here.
	 */
	public boolean isValid() {
		return true;
	}

	public FevStatefulAttributedText copy() {
		return new FevStatefulAttributedText(attributedText, this.getEditState(), editSpec);
	}

	/**
	 * Checks that the composed range and the selection end both lie within the text. For example,
	 * with length 5, a composed range starting at 3 with length 3 ends at 6 and fails.
	 */
	public boolean isWellFormed() {
		int length = length();

		if (hasComposedText()) {
			int composedStart = getEditState().getComposedTextStartIndex();
			int composedLength = getEditState().getComposedTextLength();
			if (composedStart + composedLength > length) {
				return false;
			}
		}

		if (hasSelectedArea()) {
			int selectionStop = getEditState().getSelectedTextAreaStop();
			if (selectionStop > length) {
				return false;
			}
		}

		return true;
	}

	// FevAttributedText methods.

	public int getNumberParagraphs() {
		return attributedText.getNumberParagraphs();
	}
	
	public int getCursorPosition() {
		return getEditState().getCursorPosition();
	}

	/**
	 * Hit-tests the mouse point to an insertion index, then selects the word around it; when no
	 * word boundaries are found, this same instance is returned.
	 */
	public FevStatefulAttributedText selectWord(FevPoint mousePoint) {
		TextHitInfo textHitInfo = getTextHitInfo(mousePoint);

		int insertionPoint = textHitInfo.getInsertionIndex();
		FevPair<Integer, Integer> wordBoundaries = attributedText.getWordStartEnd(insertionPoint);

		if (wordBoundaries != null) {
			FevMultiLineTextFieldEditState updatedEditState = fieldEditState.updateSelectedTextArea(
					wordBoundaries.getFirst(), wordBoundaries.getSecond());
			return this.getCopyWithUpdatedEditState(updatedEditState);
		}
		else {
			return this;
		}

	}

	/**
	 * Removes the current composed range, inserts the replacement at the same start, and places
	 * the cursor after only the committed part. For example, composed start 4 and
	 * committedTextLength 2 give cursor 6, leaving any still-composed text to the right of the
	 * cursor.
	 */
	public FevStatefulAttributedText replaceComposed(
			FevAttributedString replacementText,int committedTextLength) {
		int composedStart = getEditState().getComposedTextStartIndex();
		int composedLength = getEditState().getComposedTextLength();

		FevAttributedText updatedText = attributedText.removeSection(composedStart, composedLength);
		updatedText = updatedText.insertSingleLineAttributedString(replacementText, composedStart);
		int cursorPosition = composedStart;
		cursorPosition += committedTextLength;

		FevMultiLineTextFieldEditState updatedEditState = this.getEditState().updateCursorPosition(cursorPosition);
		return new FevStatefulAttributedText(updatedText, updatedEditState, this.editSpec);
	}

	/**
	 * Drops the composed characters from the text and clears the composed range in the edit state,
	 * so both agree on the new content.
	 */
	public FevStatefulAttributedText removeComposed() {
		int composedStart = getEditState().getComposedTextStartIndex();
		int composedLength = getEditState().getComposedTextLength();
		FevAttributedText updatedText = attributedText.removeSection(composedStart, composedLength);
		FevMultiLineTextFieldEditState updatedEditState = (FevMultiLineTextFieldEditState) this.getEditState().removeComposedTextRange();

		return new FevStatefulAttributedText(updatedText, updatedEditState, this.editSpec);
	}

	/**
	 * Takes the attribute map determined by the character just before the composed range and
	 * applies it across that range, so committed text takes on the surrounding style; the edit
	 * state is kept as it is.
	 */
	public FevStatefulAttributedText commitComposedText() {
		int composedStart = getEditState().getComposedTextStartIndex();
		int composedLength = getEditState().getComposedTextLength();

		FevAttributeMap map = attributedText.getDeterminingMap(composedStart - 1, getEditState());

		FevAttributedText updatedAttributedText = this.attributedText.applyMapToSingleParagraphSection(map, composedStart, composedStart + composedLength);
		return new FevStatefulAttributedText(updatedAttributedText, this.getEditState(), this.editSpec);
	}

	/**
	 * Deletes the selection [start, stop), then inserts the new text where it began. For example,
	 * a selection 2..7 removes 5 characters, and with 3 committed characters the cursor ends at 5.
	 */
	public FevStatefulAttributedText replaceSelectedAreaWithCommittedAndComposedText(
			FevAttributedString committedAndComposedText, int committedTextLength) {
		int selectionStart = getEditState().getSelectedTextAreaStart();
		int selectionStop = getEditState().getSelectedTextAreaStop();

		FevAttributedText updatedText = attributedText.removeSection(selectionStart, selectionStop - selectionStart);
		updatedText = updatedText.insertSingleLineAttributedString(committedAndComposedText, selectionStart);
		int cursorPosition = selectionStart;
		cursorPosition += committedTextLength;

		FevMultiLineTextFieldEditState updatedEditState = getEditState().updateCursorPosition(cursorPosition);
		return new FevStatefulAttributedText(updatedText, updatedEditState, editSpec);
	}

	/**
	 * Inserts at the cursor without removing anything; the cursor advances past only the committed
	 * characters, not the composed ones.
	 */
	public FevStatefulAttributedText insertCommittedAndComposedTextAtInsertionPoint(
			FevAttributedString committedAndComposedText, int committedTextLength) {
		int cursorPosition = getEditState().getCursorPosition();
		FevAttributedText updatedText = attributedText.insertSingleLineAttributedString(committedAndComposedText, cursorPosition);

		cursorPosition += committedTextLength;
		FevMultiLineTextFieldEditState updatedEditState = this.getEditState().updateCursorPosition(cursorPosition);

		return new FevStatefulAttributedText(updatedText, updatedEditState, this.editSpec);
	}

	/**
	 * Resets to the shared empty text with the cursor at 0; the selection and composed parts of
	 * the edit state are carried over unchanged.
	 */
	public FevStatefulAttributedText clear() {
		FevMultiLineTextFieldEditState editState = getEditState();
		editState = editState.updateCursorPosition(0);

		FevAttributedText attributedText = FevAttributedText.EMPTY;
		return  new FevStatefulAttributedText(attributedText, editState, this.editSpec);
	}


	public FevStatefulAttributedText newline() {
		int cursorPosition = getCursorPosition();
		FevAttributedText updatedText;
		// Appends when the text is empty, the cursor is -1, or the cursor is at or past the end,
		// and inserts at the cursor otherwise; both paths pass the edit state so the new character
		// can take its attributes.
		if (attributedText.isEmpty() || cursorPosition == -1 || cursorPosition >= attributedText.length()) {
			updatedText = attributedText.concat(FevChar.NL, this.fieldEditState);
		}
		else {
			updatedText = attributedText.insertCharacter(FevChar.NL, cursorPosition, this.fieldEditState);
		}
		// The cursor moves one past the inserted newline.
		cursorPosition++;

		FevMultiLineTextFieldEditState updatedEditState = this.getEditState().updateCursorPosition(cursorPosition);
		return new FevStatefulAttributedText(updatedText, updatedEditState, this.editSpec);
	}

	/**
	 * The cursor advances by the inserted string's length, so it sits right after the insertion.
	 */
	public FevStatefulAttributedText insertStringAtCurrentPosition(FevString string) {
		FevAttributedText updatedAttributedText = attributedText.insertString(
				string, this.fieldEditState.getCursorPosition(), this.fieldEditState);
		FevMultiLineTextFieldEditState updatedFieldEditState = this.fieldEditState.updateCursorPosition(
				this.fieldEditState.getCursorPosition() + string.length());

		return new FevStatefulAttributedText(updatedAttributedText, updatedFieldEditState, this.editSpec);
	}


	/**
	 * Unlike insertCharacterAtCurrentPosition, this always inserts at the cursor and has no append
	 * branch for an empty text or an end position.
	 */
	public FevStatefulAttributedText insert(FevChar insertionCharacter) {
		int cursorPosition = getCursorPosition();
		FevAttributedText updatedText = this.attributedText;
		updatedText = updatedText.insertCharacter(insertionCharacter, cursorPosition, fieldEditState);

		FevMultiLineTextFieldEditState updatedEditState = this.fieldEditState.updateCursorPosition(++cursorPosition);
		return new FevStatefulAttributedText(updatedText, updatedEditState, editSpec);
	}


	/**
	 * Moves the cursor to the same column on the previous line. On the first line it plays the
	 * error sound and returns this instance unchanged.
	 */
	public FevStatefulAttributedText up() {
		int lineNumber = attributedText.getLineNumberOfInsertionPosition(getCursorPosition());

		if (lineNumber == 0) {
			FevSound.playErrorSound();
			return this;
		}

		FevPoint lineCoordinates = attributedText.getLineCoordinatesOfInsertionPosition(getCursorPosition());

		// The line coordinates hold the line in x and the column within the line in y, matching
		// the FevPoint built below.
		int cursorPositionRelativeToLine = lineCoordinates.getY();

		int updatedLineNumber = lineNumber - 1;
		int updatedCursorPosition = attributedText.getInsertionPositionFromLineCoordinates(
				new FevPoint(updatedLineNumber, cursorPositionRelativeToLine));

		FevMultiLineTextFieldEditState updatedEditState = this.getEditState().updateCursorPosition(updatedCursorPosition);

		return new FevStatefulAttributedText(this.attributedText, updatedEditState, this.editSpec);
	}


	/**
	 * Mirrors up: on the last line (index getNumberLines() - 1) it plays the error sound and
	 * returns unchanged; otherwise it keeps the column and moves to the next line.
	 */
	public FevStatefulAttributedText down() {
		int lineNumber = attributedText.getLineNumberOfInsertionPosition(getCursorPosition());

		if (lineNumber >= attributedText.getNumberLines() - 1) {
			FevSound.playErrorSound();
			return this;
		}

		FevPoint lineCoordinates = attributedText.getLineCoordinatesOfInsertionPosition(getCursorPosition());

		int cursorPositionRelativeToLine = lineCoordinates.getY();

		int updatedLineNumber = lineNumber + 1;
		int updatedCursorPosition = attributedText.getInsertionPositionFromLineCoordinates(
				new FevPoint(updatedLineNumber, cursorPositionRelativeToLine));

		FevMultiLineTextFieldEditState updatedEditState = this.getEditState().updateCursorPosition(updatedCursorPosition);
		return new FevStatefulAttributedText(this.attributedText, updatedEditState, this.editSpec);
	}


	/**
	 * Stops at 0, so pressing left at the start leaves the cursor where it is.
	 */
	public FevStatefulAttributedText left() {
		int cursorPosition = getCursorPosition();
		if (cursorPosition > 0) cursorPosition--;

		FevMultiLineTextFieldEditState updatedEditState = this.fieldEditState.updateCursorPosition(cursorPosition);
		return new FevStatefulAttributedText(this.attributedText, updatedEditState, this.editSpec);
	}

	/**
	 * Stops at the text length, the insertion point after the last character.
	 */
	public FevStatefulAttributedText right() {
		int cursorPostion = getCursorPosition();
		if (cursorPostion < attributedText.length()) cursorPostion++;

		FevMultiLineTextFieldEditState updatedEditState = this.fieldEditState.updateCursorPosition(cursorPostion);
		return new FevStatefulAttributedText(this.attributedText, updatedEditState, this.editSpec);
	}

	/**
	 * Removes the character before the cursor and moves the cursor back by one onto where that
	 * character was.
	 */
	public FevStatefulAttributedText backspace() {
		int cursorPosition = getCursorPosition();
		FevAttributedText updatedText = attributedText.removeCharacter(cursorPosition - 1);
		FevMultiLineTextFieldEditState updatedEditState = this.fieldEditState.updateCursorPosition(cursorPosition - 1);

		return new FevStatefulAttributedText(updatedText, updatedEditState, this.editSpec);
	}

	/**
	 * Removes the character at the cursor; the cursor index stays the same because the following
	 * text shifts left into it.
	 */
	public FevStatefulAttributedText deleteCharacter() {
		FevAttributedText updatedText = attributedText.removeCharacter(getCursorPosition());
		FevMultiLineTextFieldEditState updatedEditState = this.fieldEditState.updateCursorPosition(getCursorPosition());
		return new FevStatefulAttributedText(updatedText, updatedEditState, this.editSpec);
	}

	/**
	 * Deletes stop - start characters beginning at start. An inverted range or empty text throws
	 * through Log.fatalTextExceptionThrow.
	 */
	public FevStatefulAttributedText deleteCharacterRange(int start, int stop) {
		if (start > stop) {
			Log.fatalTextExceptionThrow("Invalid deletion range [%d,%d]", start, stop);
		}

		if (attributedText.length() == 0) {
			Log.fatalTextExceptionThrow("Cannot delete a character from an empty string");
		}

		FevMultiLineTextFieldEditState updatedFieldEditState = this.fieldEditState;
		FevAttributedText updatedText = attributedText.removeSection(start, stop - start);

		// Only a cursor left past the new end is pulled back; for example, length 10 with cursor
		// 9, deleting 2..6 leaves length 6 and the cursor becomes 6.
		if (this.fieldEditState.getCursorPosition() > updatedText.length())	{
			updatedFieldEditState = this.fieldEditState.updateCursorPosition(updatedText.length());
		}

		return new FevStatefulAttributedText(updatedText, updatedFieldEditState, this.editSpec);
	}

	/**
	 * The new edit state is assigned to the copy directly after construction, so the constructor's
	 * clamp to the text length does not apply to this cursor value.
	 */
	public FevStatefulAttributedText getCopyWithUpdatedCursorPosition(
			int cursorPostion) {
		FevStatefulAttributedText copy = copy();
		FevMultiLineTextFieldEditState updatedFieldEditState = this.fieldEditState.updateCursorPosition(cursorPostion);
		copy.fieldEditState = updatedFieldEditState;

		return copy;
	}

	public FevStatefulAttributedText home() {
		FevMultiLineTextFieldEditState updatedFieldEditState = this.fieldEditState.updateCursorPosition(0);
		return new FevStatefulAttributedText(this.attributedText, updatedFieldEditState, this.editSpec);
	}

	public FevStatefulAttributedText end() {
		FevMultiLineTextFieldEditState updatedFieldEditState = this.fieldEditState.updateCursorPosition(this.attributedText.length());
		return new FevStatefulAttributedText(this.attributedText, updatedFieldEditState, this.editSpec);
	}

	/**
	 * The text from the cursor onward is cleared by the attributed text; the edit state is kept,
	 * so the cursor stays at the same index.
	 */
	public FevStatefulAttributedText clearToEnd() {
		int cursorPosition = this.fieldEditState.getCursorPosition();
		return new FevStatefulAttributedText(this.attributedText.clearToEnd(cursorPosition),
				this.fieldEditState, this.editSpec);
	}

	public FevStatefulAttributedText insertCharacterAtCurrentPosition(
			FevChar c) {
		int cursorPosition = getCursorPosition();

		FevAttributedText updatedText;
		// Same append-or-insert choice as newline, so typing at the end or into empty text goes
		// through concat.
		if (attributedText.isEmpty() || cursorPosition == -1 || cursorPosition >= attributedText.length())	{
			updatedText = attributedText.concat(c, this.fieldEditState);
		}
		else {
			updatedText = attributedText
				.insertCharacter(c, getCursorPosition(), this.fieldEditState);
		}

		FevMultiLineTextFieldEditState updatedFieldEditState = this.fieldEditState.updateCursorPosition(getCursorPosition() + 1);
		return new FevStatefulAttributedText(updatedText, updatedFieldEditState, this.editSpec);
	}

	/**
	 * Overwrite mode: replaces the character under the cursor, or appends when the cursor is at
	 * the end, then advances the cursor by one.
	 */
	public FevStatefulAttributedText replaceCharacterAtCurrentPosition(
			FevChar c) {
		int cursorPosition = getCursorPosition();

		FevAttributedText updatedText;
		if (cursorPosition == attributedText.length()) {
			updatedText = attributedText.concat(c, this.fieldEditState);
		}
		else {
			updatedText = attributedText.replaceCharAt(c, getCursorPosition());
		}

		FevMultiLineTextFieldEditState updatedFieldEditState = this.fieldEditState.updateCursorPosition(getCursorPosition() + 1);
		return new FevStatefulAttributedText(updatedText, updatedFieldEditState, this.editSpec);
	}

	/**
	 * Keeps the range [start, end) by removing the prefix and then the tail. For example, length
	 * 10 with start 2 and end 6: removing 2 leaves 8, then removing 4 from index 4 leaves the
	 * original characters 2 to 5, and the cursor resets to 0.
	 */
	public FevStatefulAttributedText substring(int start, int end) {
		FevAttributedText updatedAttributedText = attributedText.removeSection(0, start);
		updatedAttributedText = updatedAttributedText.removeSection(end - start, updatedAttributedText.length() - end + start);

		return new FevStatefulAttributedText(updatedAttributedText, this.getEditState().updateCursorPosition(0), editSpec);
	}


	@Override
	public FevString toFevString() {
		return attributedText.toFevString();
	}

	/**
	 * Applies the style toggle across the current selection bounds from the edit state.
	 */
	public FevStatefulAttributedText toggleSelectedAreaStyle(int styleOption) {
		int start = getEditState().getSelectedTextAreaStart();
		int stop = getEditState().getSelectedTextAreaStop();
		return toggleStyle(styleOption, start, stop);
	}

	public FevStatefulAttributedText toggleStyle(int styleOption, int start,
			int stop) {

		FevAttributedText updatedText = this.attributedText.toggleStyle(styleOption, start, stop);
		return new FevStatefulAttributedText(updatedText, this.fieldEditState, editSpec);
	}

	// Getters.

	public ArrayList<FevString> getTextLines() {
		ArrayList<FevString> textLines = new ArrayList<FevString>();

		if (attributedText.length() == 0) {
			return textLines;
		}

		ArrayList<FevPair<Integer, Integer>> lineStartCoordinates = attributedText.getStartingCharacterPositions();
		for (int i = 0; i < lineStartCoordinates.size(); i++) {
			FevPair<Integer, Integer> lineStartCoordinate = lineStartCoordinates.get(i);
			int maxChars = attributedText.getLineLengthInCharacters(i);

			FevString lineText = attributedText.textSubstring(lineStartCoordinate.getFirst(), lineStartCoordinate.getSecond(), maxChars);
			textLines.add(lineText);
		}

		return textLines;
	}

	@Override
	public String toString() {
		return String.format("%s (%s)", this.attributedText, this.getEditState());
	}


	// Draw functions.

	public int getNumberLines() {
		return attributedText.getNumberLines();
	}

	/**
	 * Converts the spec's display size in characters to pixels, rounded up to whole cells, with
	 * the origin at 0,0.
	 */
	public Rectangle2D getBoundingRectangle() {
		FevDimension boundingSize =
				FevPanel.getPixelDimensionRoundedUpToCells(editSpec.getDisplaySizeInCharacters());
		return new Rectangle2D.Double(0, 0, boundingSize.getWidth(), boundingSize.getHeight());
	}

	public Shape getCursorShape(int insertionPosition) {
		return attributedText.getCursorShape(insertionPosition);
	}

	public float getStartingHeightOfLine(int lineIndex) {
		return attributedText.getStartingHeightOfLine(lineIndex);
	}

	private FevPoint getParagraphCoordinatesOfInsertionPosition(int insertionPosition) {
		return attributedText.getParagraphCoordinatesOfInsertionPosition(insertionPosition);
	}

	private FevPoint getLineCoordinatesOfInsertionPosition(int insertionPosition) {
		return attributedText.getLineCoordinatesOfInsertionPosition(insertionPosition);
	}

	public int getLineNumberOfInsertionPosition(int insertionPosition) {
		return attributedText.getLineNumberOfInsertionPosition(insertionPosition);
	}

	public  ArrayList<FevPair<Integer,Integer>> getStartingCharacterPositions() {
		return attributedText.getStartingCharacterPositions();
	}

	/**
	 * Returns the shape of the overall selected text area, shifted up by the height
	 * of the lines above the first visible line.
	 */
	public Shape getSelectedTextAreaShape(int selectedTextAreaStart, int selectedTextAreaStop) {
		Shape selectedTextAreaShape = attributedText.getSelectedTextAreaShape(selectedTextAreaStart, selectedTextAreaStop);
		int firstVisibleLine = fieldEditState.getFirstVisibleLine();

		if (firstVisibleLine > 0) {
			float y = attributedText.getStartingHeightOfLine(firstVisibleLine);
			AffineTransform affineTransform = new AffineTransform();
			affineTransform.translate(0, -y);
			selectedTextAreaShape = affineTransform.createTransformedShape(selectedTextAreaShape);
		}

		return selectedTextAreaShape;
	}

	/**
	 * Not supported for multi-line text: it logs a fatal error and returns 0.
	 */
	public float getBaseline() {
		Log.fatal("Method getBaseline should not be called on FevMultiLineTextLayout");
		return 0;
	}

	public TextHitInfo getTextHitInfo(FevPoint mousePoint) {
		return attributedText.getTextHitInfo(mousePoint);
	}

	/**
	 * Returns the point on the baseline at the given insertion position.
	 */
	public FevPoint getPointFromInsertionPosition(int insertionPosition) {
		FevPair<Float, Float> point = attributedText.getPointOnBaseLineFromInsertionPosition(insertionPosition);
		return new FevPoint(point.getFirst(), point.getSecond());
	}

	/**
	 * Multi-line text must be drawn with a line range, so this overload only logs a fatal error.
	 */
	public void draw(FevG2D g2D) {
		Log.fatal("Draw without line numbers should not be called on FevMultiLineTextLayout.");
	}


	
	/**
	 * 	Draws the lines from firstLine to lastLine at (x, y); empty text draws nothing.
	 */
	public void draw(FevG2D g2D, int firstLine, int lastLine, float x, float y) {
		if (getAttributedText().length() == 0) return;
		
		 getAttributedText().draw(g2D, firstLine, lastLine, x, y);
	}


	
}
