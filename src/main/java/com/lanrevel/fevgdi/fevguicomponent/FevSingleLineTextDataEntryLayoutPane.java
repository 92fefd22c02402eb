/*
 * Connects a single-line data entry display to the pane's text-layout contract: painting, cursor
 * and selection shapes, hit testing, and the committed and selected text queries used for input
 * method support. Each query reads the current display's layout, font or field edit state. Font,
 * mode and validity changes replace the display field with the object returned by the display's
 * getCopyWith methods. Mode changes also switch the text cursor pane between display and data
 * entry mode. Composed text is left out of committed text results by using the edit state's
 * composed start and length.
 */
package com.lanrevel.fevgdi.fevguicomponent;

import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.editor.stateful.FevAttributedString;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.text.FevString;
import com.lanrevel.text.displaytext.FevDataEntryDisplay;
import com.lanrevel.text.displaytext.FevSingleLineTextDataEntryDisplay;
import com.lanrevel.text.displaytext.layout.FevSingleLineTextLayout;
import com.lanrevel.util.FevUndoRedoStack;
import com.lanrevel.util.Log;

import java.awt.Point;
import java.awt.Shape;
import java.awt.font.TextHitInfo;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;

public class FevSingleLineTextDataEntryLayoutPane extends FevDataEntryTextLayoutPane {
	/**
	 * Current display and the source of layout, font, edit state and mode for every query here;
	 * the setters below replace it rather than change it.
	 */
	private FevSingleLineTextDataEntryDisplay singleLineTextDataEntryDisplay;

	private FevUndoRedoStack<FevSingleLineTextDataEntryDisplay> undoRedoStack;

	/**
	 * Single line text data entry layout pane.
	 * 
	 * @param fevGDIParentClerked
	 *            the clerk panel
	 * @param aSingleLineTextDataEntryDisplay
	 *            the display to show
	 */
	public FevSingleLineTextDataEntryLayoutPane(final FevClerkedPanel fevGDIParentClerked,
			FevSingleLineTextDataEntryDisplay aSingleLineTextDataEntryDisplay) {
		super(fevGDIParentClerked);

		singleLineTextDataEntryDisplay = aSingleLineTextDataEntryDisplay;
	}

	@Override
	public FevFieldEditState getCurrentFieldEditState() {
		return singleLineTextDataEntryDisplay.getFieldEditState();
	}

	@Override
	public TextHitInfo getTextHitInfo(FevPoint mousePoint) {

		return getTextLayout().getTextHitInfo(mousePoint);
	}

	@Override
	public Shape getCursorShape() {

		// The layout gives the cursor in layout coordinates; translating by textPosition puts it
		// where paintFevPanel draws the text, so a textPosition of (5,5) moves it 5 pixels right
		// and 5 down.
		int insertionPoint = getCurrentInsertionPosition();

		Shape cursorShape = getTextLayout().getCursorShape(insertionPoint);

		AffineTransform transform = AffineTransform.getTranslateInstance(textPosition.getX(), textPosition.getY());
		cursorShape = transform.createTransformedShape(cursorShape);

		return cursorShape;
	}

	@Override
	public Shape getSelectedTextAreaShape() {

		int selectedTextAreaStart = getCurrentSelectionStart();
		int selectedTextAreaStop = getCurrentSelectionStop();

		// Equal start and stop means nothing is selected, so callers receive null and draw no
		// highlight.
		if (selectedTextAreaStart == selectedTextAreaStop) {

			// the selection area has collapsed to a point.

			return null;
		}

		Shape selectedTextAreaShape = getTextLayout().getSelectedTextAreaShape(selectedTextAreaStart,
				selectedTextAreaStop);

		// Moves the selection shape by a fixed 5 pixels right and 5 down from layout coordinates
		// into pane coordinates.
		AffineTransform transform = AffineTransform.getTranslateInstance(5d, 5d);
		selectedTextAreaShape = transform.createTransformedShape(selectedTextAreaShape);

		return selectedTextAreaShape;
	}

	@Override
	public FevFont getBaseFontOfLayout() {
		return singleLineTextDataEntryDisplay.getBaseFont();
	}

	@Override
	public void setBaseLayoutFont(FevFont font) {

		// Only this reassignment makes the new base font take effect for later layout and
		// painting.
		singleLineTextDataEntryDisplay = (FevSingleLineTextDataEntryDisplay) singleLineTextDataEntryDisplay
				.getCopyWithUpdatedBaseFont(font);
	}

	@Override
	public void setDataEntryDisplayToDisplayMode() {

		// Replaces the display with its mode 0 copy, then switches the cursor pane so the cursor
		// follows display mode.
		singleLineTextDataEntryDisplay = (FevSingleLineTextDataEntryDisplay) singleLineTextDataEntryDisplay
				.getCopyWithChangedMode(0);

		getTextCursorPane().enterDisplayMode();
	}

	@Override
	public void setDataEntryDisplayValidity(boolean valid) {

		singleLineTextDataEntryDisplay = (FevSingleLineTextDataEntryDisplay) singleLineTextDataEntryDisplay
				.getCopyWithChangedValidityFlag(valid);
	}

	@Override
	public void setDataEntryDisplayToDataEntryMode() {

		// Replaces the display with its mode 2 copy, then switches the cursor pane into data entry
		// mode to match.
		singleLineTextDataEntryDisplay = (FevSingleLineTextDataEntryDisplay) singleLineTextDataEntryDisplay
				.getCopyWithChangedMode(2);

		getTextCursorPane().enterDataEntryMode();
	}

	@Override
	public void setDataEntryDisplay(FevDataEntryDisplay dataEntryDisplay) {

		// Only single-line displays are expected; any other type is reported through Log.fatal
		// before the cast below.
		if (!(dataEntryDisplay instanceof FevSingleLineTextDataEntryDisplay)) {

			Log.fatal("Expecting FevSingleLineTextDataEntryDisplay. Found; %s", dataEntryDisplay.getClassName());
		}

		singleLineTextDataEntryDisplay = (FevSingleLineTextDataEntryDisplay) dataEntryDisplay;

		// The cursor pane follows the new display's own data entry flag, so the cursor mode always
		// matches the display that was passed in.
		if (dataEntryDisplay.isDataEntry()) {
			getTextCursorPane().enterDataEntryMode();
		} else {
			getTextCursorPane().enterDisplayMode();
		}
	}

	@Override
	public boolean isDataEntry() {
		return singleLineTextDataEntryDisplay.isDataEntry();
	}

	@Override
	public float getBaseline() {
		// Fixed baseline in pixels, not taken from the font or layout.
		return 15.0f;
	}

	/**
	 * @return textLayout
	 */
	@Override
	public FevSingleLineTextLayout getTextLayout() {
		return singleLineTextDataEntryDisplay.getTextLayout();
	}

	/**
	 * Returns a Rectangle2D object representing the laid out text.
	 * 
	 * @return laid out text rectangle 2D.
	 */
	@Override
	public Rectangle2D getBoundingRectangleOfLayedOutText() {

		Rectangle2D boundingRectangle = getTextLayout().getBoundingRectangle();

		// Width adds textPosition x plus a 20 pixel margin and height adds textPosition y; a 100
		// by 18 layout at textPosition (5,5) gives 125 by 23.
		return new Rectangle2D.Double(0d, 0d, boundingRectangle.getWidth() + textPosition.getX() + 20d,
				boundingRectangle.getHeight() + textPosition.getY());
	}

	@Override
	public void paintFevPanel(final FevG2D g2D) {
		super.paintFevPanel(g2D);

		// The base pane paints first, the display then draws its text at textPosition, and the
		// outline is drawn last so it lies on top.
		singleLineTextDataEntryDisplay.draw(g2D, textPosition.getX(), textPosition.getY(), this);

		drawOutline(g2D);
	}

	@Override
	protected FevRectangle getTextLocationInPanelCoordinates(TextHitInfo offset) {

		int insertionIndex = offset.getInsertionIndex();

		FevPoint position = singleLineTextDataEntryDisplay.getTextLayout()
				.getPointFromInsertionPosition(insertionIndex);

		float baseLine = singleLineTextDataEntryDisplay.getTextLayout().getBaseline();

		// Spans from the insertion point down by the layout baseline truncated to int, so a
		// baseline of 15.7 gives a 15 pixel tall rectangle.
		return new FevRectangle(position, position.translate(0, (int) baseLine));
	}

	@Override
	public TextHitInfo getLocationOffset(int x, int y) {

		// x and y are screen coordinates; subtracting the canvas's screen location makes them
		// canvas relative, so (300,200) with the canvas at (100,50) becomes (200,150).
		Point canvasPosition = FevLocalMain.getLocalMain().getFevCanvas().getLocationOnScreen();

		FevPoint positionRelativeToThis = new FevPoint(x, y).translate(-(int) canvasPosition.getX(),
				-(int) canvasPosition.getY());

		return getTextHitInfo(positionRelativeToThis);
	}

	@Override
	public int getInsertPositionOffset() {

		// The insert position is the edit state's cursor position.
		return singleLineTextDataEntryDisplay.getFieldEditState().getCursorPosition();
	}

	@Override
	public AttributedCharacterIterator getCommittedText(int beginIndex, int endIndex,
			AttributedCharacterIterator.Attribute[] attributes) {

		FevAttributedString attributedString = new FevAttributedString(singleLineTextDataEntryDisplay.getTextLayout()
				.getAttributedCharacterIterator());

		FevFieldEditState editState = singleLineTextDataEntryDisplay.getFieldEditState();

		// The composed range is replaced by an empty string before extracting, so beginIndex and
		// endIndex count committed characters only.
		if (editState.hasComposedText()) {

			int composedTextStart = editState.getComposedTextStartIndex();
			int composedTextLength = editState.getComposedTextLength();

			FevAttributedString committedTextString = attributedString.replaceString(FevString.EMPTY,
					composedTextStart, composedTextLength, null, null);

			FevAttributedString committedTextStringSection = committedTextString.extractRange(beginIndex, endIndex);

			return committedTextStringSection.getIterator();

		} else {

			return attributedString.extractRange(beginIndex, endIndex).getIterator();
		}
	}

	@Override
	public int getCommittedTextLength() {
		FevAttributedString attributedString = new FevAttributedString(singleLineTextDataEntryDisplay.getTextLayout()
				.getAttributedCharacterIterator());

		FevFieldEditState editState = singleLineTextDataEntryDisplay.getFieldEditState();

		int length = attributedString.length();

		if (editState.hasComposedText()) {

			int composedTextLength = editState.getComposedTextLength();

			// Committed length leaves out composed text; 12 characters with 3 composed gives 9.
			return length - composedTextLength;

		} else {

			return length;
		}
	}

	@Override
	public AttributedCharacterIterator cancelLatestCommittedText(AttributedCharacterIterator.Attribute[] attributes) {
		// Returns null, so nothing is reported as cancelled.
		return null;
	}

	@Override
	public AttributedCharacterIterator getSelectedText(AttributedCharacterIterator.Attribute[] attributes) {

		AttributedCharacterIterator iterator = singleLineTextDataEntryDisplay.getTextLayout()
				.getAttributedCharacterIterator();

		FevAttributedString attributedString = new FevAttributedString(iterator);

		// The selection bounds come from the edit state and are applied to the full attributed
		// text, with any composed text still in it.
		int selectedTextStart = singleLineTextDataEntryDisplay.getFieldEditState().getSelectedTextAreaStart();
		int selectedTextStop = singleLineTextDataEntryDisplay.getFieldEditState().getSelectedTextAreaStop();

		FevAttributedString selectedAttributedString = attributedString.extractRange(selectedTextStart,
				selectedTextStop);
		return selectedAttributedString.getIterator();
	}
}
