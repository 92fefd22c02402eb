/*
 * Presents a multi-line text field for display and data entry. It draws only a window of lines,
 * starting at the edit state's first visible line, and converts between that scrolled window and
 * the whole-document text layout for mouse hits, cursor shapes and selection shapes. The pane
 * holds one display object and replaces it with a copy or a new one on each mode, font or display
 * change. Selection changes from clicks or drags are clamped and, when the owning note state is in
 * layout mode, kept off layout or proxy positions. They are then passed to the parent panel's
 * state or to the multi-line field. Text queries report the display's text with any composed text
 * removed.
 */
package com.lanrevel.fevgdi.fevguicomponent;

import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.editor.editstate.FevMultiLineTextFieldEditState;
import com.lanrevel.fev.editor.stateful.FevAttributedString;
import com.lanrevel.fev.editor.stateful.FevStatefulAttributedText;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.FevAtomicFieldPanelTextComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentMultiLineText;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentQuantity;
import com.lanrevel.fevgdi.layout.distate.FevDINoteDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.splash.FevSplash;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.text.FevString;
import com.lanrevel.text.displaytext.FevDataEntryDisplay;
import com.lanrevel.text.displaytext.FevMultiLineTextDataEntryDisplay;
import com.lanrevel.text.displaytext.layout.FevMultiLineTextLayout;
import com.lanrevel.text.displaytext.layout.FevTextLayout;
import com.lanrevel.util.Log;

import java.awt.Point;
import java.awt.Shape;
import java.awt.font.TextHitInfo;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

public class FevMultiLineTextDataEntryLayoutPane extends FevDataEntryTextLayoutPane
{
    /**
     * Supplies the text layout, base font, edit state and drawing for this pane. It is only ever
     * replaced here, never changed in place, whenever the mode, font or display changes.
     */
    private FevMultiLineTextDataEntryDisplay multiLineTextDataEntryDisplay;

    public FevMultiLineTextDataEntryLayoutPane(FevClerkedPanel atomicFieldPanelTextComponent,
            FevMultiLineTextDataEntryDisplay multiLineTextDataEntryDisplay)
    {
        super(atomicFieldPanelTextComponent);

        // Text is drawn at an inset of 5 horizontally and 2 vertically from the pane origin, and
        // paint, cursor and selection shapes all offset by this position.
        this.multiLineTextDataEntryDisplay = multiLineTextDataEntryDisplay;
        //TODO - Fix hard coded value.
        setTextPosition(new FevPoint(5, 2));
    }

    @Override
    public void setSize(int width, int height)
    {
        // The cursor pane is given the same size as this pane before the superclass resize runs.
        this.getTextCursorPane().setSize(width, height);
        super.setSize(width, height);
    }

    @Override
    public void setPosition(FevPoint newPosition)
    {
        // The cursor pane is reset to (0, 0) on every move, and only this pane takes the new
        // position.
        this.getTextCursorPane().setPosition(0, 0);
        super.setPosition(newPosition);
    }

    public void setValid(boolean valid)
    {
        // Logs a fatal message and changes no state, since this pane keeps no validity flag.
        Log.fatal("Should not be called on MultiLine text data entry layout pane.");
    }

    @Override
    public float getBaseline()
    {
        // The ascent is truncated to an int before being widened back to float, so an ascent of
        // 12.7 gives a baseline of 12.0.
        return (int) getBaseFontOfLayout().getAscent();
    }

    @Override
    public void setSizeInNominalCharacters(FevDimension sizeInCharacters)
    {
        super.setSizeInNominalCharacters(sizeInCharacters);
    }

    public void setMultiLineTextDataEntryDisplay(FevMultiLineTextDataEntryDisplay multiLineTextDataEntryDisplay)
    {
        this.multiLineTextDataEntryDisplay = multiLineTextDataEntryDisplay;
    }

    public void setStatefulText(FevStatefulText statefulText)
    {
        // Logs a fatal message and ignores the argument, so plain stateful text never reaches this
        // pane's display.
        Log.fatal("Should not be called.");
    }

    @Override
    public void setDataEntryDisplayToDisplayMode()
    {
        // Swaps in a copy of the display made with mode 0, then switches the cursor pane, so the
        // display and the cursor pane change mode together.
        multiLineTextDataEntryDisplay = (FevMultiLineTextDataEntryDisplay) multiLineTextDataEntryDisplay.getCopyWithChangedMode(0);
        getTextCursorPane().enterDisplayMode();
    }

    @Override
    public void setDataEntryDisplayToDataEntryMode()
    {
        // Same as the display-mode switch, but the copy is made with mode 2 and the cursor pane
        // enters data entry mode.
        multiLineTextDataEntryDisplay = (FevMultiLineTextDataEntryDisplay) multiLineTextDataEntryDisplay.getCopyWithChangedMode(2);
        getTextCursorPane().enterDataEntryMode();
    }

    @Override
    public void setDataEntryDisplay(FevDataEntryDisplay dataEntryDisplay)
    {
        // Any display type other than the multi-line one is logged as fatal before the cast below.
        if (!(dataEntryDisplay instanceof FevMultiLineTextDataEntryDisplay))
        {
            Log.fatal("Expecting FevMultiLineTextDataEntryDisplay. Found; %s", dataEntryDisplay.getClassName());
        }
        multiLineTextDataEntryDisplay = (FevMultiLineTextDataEntryDisplay) dataEntryDisplay;

        // The cursor pane's mode follows the new display's data-entry flag, so the two stay in
        // step.
        if (dataEntryDisplay.isDataEntry())
        {
            getTextCursorPane().enterDataEntryMode();
        } else
        {
            getTextCursorPane().enterDisplayMode();
        }
    }

    @Override
    public FevMultiLineTextLayout getTextLayout()
    {
        // The layout, bounds and mode are all read from the current display, so they change
        // whenever the display is replaced.
        return multiLineTextDataEntryDisplay.getTextLayout();
    }

    @Override
    public Rectangle2D getBoundingRectangleOfLayedOutText()
    {
        return multiLineTextDataEntryDisplay.getTextLayoutBounds();
    }

    @Override
    public boolean isDataEntry()
    {
        return multiLineTextDataEntryDisplay.isDataEntry();
    }

    public FevMultiLineTextFieldEditState getCurrentMultiLineFieldEditState()
    {
        // Reads the edit state from the superclass's current stateful attributed text, unlike
        // getCurrentFieldEditState, which reads it from the display.
        return getCurrentStatefulAttributedText().getEditState();
    }

    @Override
    public void paintFevPanel(FevG2D g2D)
    {
        // The superclass paints first, then the text, then the outline, so the outline is drawn
        // over the text.
        super.paintFevPanel(g2D);

        int firstVisibleLine = this.getCurrentMultiLineFieldEditState().getFirstVisibleLine();
        int numberVisibleLines = multiLineTextDataEntryDisplay.getEditSpec().getNumberVisibleLines();
        int lastVisibleLine = firstVisibleLine + numberVisibleLines;
        multiLineTextDataEntryDisplay.draw(g2D, firstVisibleLine, lastVisibleLine, textPosition.getX(), textPosition.getY());

        drawOutline(g2D);
    }

    @Override
    public void updateSelectionAreaInFieldEditState(int selectedTextAreaStart, int selectedTextAreaStop)
    {
        // Builds a new edit state and new stateful text from the current ones, then hands the
        // result to the owner; this pane's display is not updated here.
        FevClerkedPanel parent = getFevGDIParent();
        FevStatefulAttributedText statefulText = getCurrentStatefulAttributedText();
        FevMultiLineTextFieldEditState fevFieldEditState = statefulText.getEditState();
        FevString text = statefulText.getAttributedText().getText();

        // Clamps both ends into 0..length without reordering them. With length 10, a start of -2
        // becomes 0 and a stop of 15 becomes 10.
        if (selectedTextAreaStart > text.length())
            selectedTextAreaStart = text.length();
        if (selectedTextAreaStart < 0)
            selectedTextAreaStart = 0;
        if (selectedTextAreaStop > text.length())
            selectedTextAreaStop = text.length();
        if (selectedTextAreaStop < 0)
            selectedTextAreaStop = 0;

        fevFieldEditState = fevFieldEditState.updateSelectedTextArea(selectedTextAreaStart, selectedTextAreaStop);
        statefulText = statefulText.getCopyWithUpdatedEditState(fevFieldEditState);

        // Routes the new text by parent type. An input panel passes it through its note data entry
        // state to the layoutable parent, and a multi-line field component sets it as the field
        // value for the current locale.
        if (parent instanceof FevInputPanel)
        {
            FevInputPanel inputPanel = ((FevInputPanel) parent);
            FevDIState diState = inputPanel.getOwnerState();
            FevDINoteDataEntryState dataEntryState = (FevDINoteDataEntryState) diState;
            dataEntryState.getLayoutableParent().handleStateEventAttributedTextChange(inputPanel.getParseContext(), dataEntryState, statefulText);
        } else if (parent instanceof FevAtomicFieldPanelDataComponentQuantity)
        {
            Log.fatal("Unexpected parent of quantity component.");
        } else if (parent instanceof FevAtomicFieldPanelTextComponent)
        {
            FevAtomicFieldPanelTextComponent textComponent = (FevAtomicFieldPanelTextComponent) parent;
            if (!(textComponent instanceof FevAtomicFieldPanelDataComponentMultiLineText))
            {
                Log.fatal("Expecting FevAtomicFieldPanelDataComponentMultiLineText. Found: %s", textComponent.getClassName());
            }
            FevAtomicFieldPanelDataComponentMultiLineText multiLineText = (FevAtomicFieldPanelDataComponentMultiLineText) textComponent;
            multiLineText.getMultiLineTextField().setValueFromStatefulAttributedTextForCurrentLocale(statefulText);
        } else if (parent instanceof FevSplash)
        {
            Log.fatal("Splash should not use multi line data layout panel.");
        } else
        {
            Log.fatal("Expecting either FevInputPanel or FevAtomicFieldPanelTextComponent. Found: %s", getClassName());
        }
    }

    @Override
    public TextHitInfo getTextHitInfo(FevPoint mousePoint)
    {
        int firstVisibleLine = this.getCurrentMultiLineFieldEditState().getFirstVisibleLine();
        FevPoint visibleAreaRelativeMousePoint = mousePoint.translate(0, (int) (firstVisibleLine * multiLineTextDataEntryDisplay.getBaseFont().getHeight()));
        return multiLineTextDataEntryDisplay.getTextLayout().getTextHitInfo(visibleAreaRelativeMousePoint);
    }

    @Override
    public Shape getCursorShape()
    {
        int firstVisibleLine = this.getCurrentMultiLineFieldEditState().getFirstVisibleLine();
        int insertionPoint = this.getCurrentInsertionPosition();
        Shape cursorShapeRelativeToWholeDocument = multiLineTextDataEntryDisplay.getTextLayout().getCursorShape(insertionPoint);

        AffineTransform affineTransform = new AffineTransform();
        float startingHeight = multiLineTextDataEntryDisplay.getTextLayout().getStartingHeightOfLine(firstVisibleLine);
        affineTransform.translate(textPosition.getX(), -startingHeight + textPosition.getY() - 2);
        return affineTransform.createTransformedShape(cursorShapeRelativeToWholeDocument);
    }

    @Override
    public int getCurrentSelectionStart()
    {
        return this.getCurrentMultiLineFieldEditState().getSelectedTextAreaStart();
    }

    @Override
    public int getCurrentSelectionStop()
    {
        return this.getCurrentMultiLineFieldEditState().getSelectedTextAreaStop();
    }

    @Override
    public Shape getSelectedTextAreaShape()
    {
        int selectionStart = this.getCurrentSelectionStart();
        int selectionStop = this.getCurrentSelectionStop();

        // An empty selection, where start equals stop, has no shape to fill, so null is returned.
        if (selectionStart == selectionStop)
            return null;

        int firstVisibleLine = this.getCurrentMultiLineFieldEditState().getFirstVisibleLine();
        float startingHeight = multiLineTextDataEntryDisplay.getTextLayout().getStartingHeightOfLine(firstVisibleLine);
        AffineTransform transform = new AffineTransform();
        // Uses the text inset, the scrolled-off lines and the 2-pixel lift, as the cursor does.
        transform.translate(textPosition.getX(), -startingHeight + textPosition.getY() - 2);

        Shape textRelativeSelectedAreaShape = multiLineTextDataEntryDisplay.getTextLayout().getSelectedTextAreaShape(selectionStart, selectionStop);

        return transform.createTransformedShape(textRelativeSelectedAreaShape);
    }

    @Override
    public FevMultiLineTextFieldEditState getCurrentFieldEditState()
    {
        // Read from the display, not from the stateful text that getCurrentMultiLineFieldEditState
        // uses.
        return multiLineTextDataEntryDisplay.getFieldEditState();
    }

    @Override
    public FevFont getBaseFontOfLayout()
    {
        return multiLineTextDataEntryDisplay.getBaseFont();
    }

    @Override
    public void setBaseLayoutFont(FevFont font)
    {
        // Replaces the display with a copy that uses the new font; getBaseline and the layout read
        // the display's font, so they follow it.
        multiLineTextDataEntryDisplay = (FevMultiLineTextDataEntryDisplay) multiLineTextDataEntryDisplay.getCopyWithUpdatedBaseFont(font);
    }

    @Override
    public void updateSelectionAreaInFieldEditState(FevPoint deltaDrag)
    {
        // Extends the selection by a drag delta. Only the end the drag moves is recomputed, by
        // hit-testing the other end's layout point shifted by the delta.
        FevFieldEditState fevFieldEditState = getCurrentFieldEditState();

        int startIndex = fevFieldEditState.getSelectedTextAreaStart();
        int stopIndex = fevFieldEditState.getSelectedTextAreaStop();
        FevTextLayout textLayout = getTextLayout();

        // A negative x recomputes the start from the stop's point, and zero or positive x
        // recomputes the stop from the start's point. With both ends at 4 and a drag of +30
        // pixels, the hit 30 pixels right of index 4 becomes the new stop.
        if (deltaDrag.getX() < 0)
        {
            // Moving left.
            FevPoint startingPoint = textLayout.getPointFromInsertionPosition(stopIndex);
            FevPoint currentPoint = startingPoint.translate(deltaDrag);
            startIndex = textLayout.getTextHitInfo(currentPoint).getInsertionIndex();
        } else
        {
            // Moving right.
            FevPoint startingPoint = textLayout.getPointFromInsertionPosition(startIndex);
            FevPoint currentPoint = startingPoint.translate(deltaDrag);
            stopIndex = textLayout.getTextHitInfo(currentPoint).getInsertionIndex();
        }

        // The drag can leave the start after the stop; keep them in order.
        if (startIndex > stopIndex)
        {
            int temp = startIndex;
            startIndex = stopIndex;
            stopIndex = temp;
        }

        // The layout checks apply only under an input panel whose note state is in layout mode;
        // under any other parent the indices pass on unchanged.
        FevClerkedPanel parent = getFevGDIParent();
        if (parent instanceof FevInputPanel)
        {
            FevInputPanel parentInputPanel = (FevInputPanel) parent;
            FevDIState diState = parentInputPanel.getOwnerState();
            if (!(diState instanceof FevDINoteDataEntryState))
            {
                Log.fatal("Expecting FevDINoteDataEntryState. Found: %s", diState.getClassName());
            }
            FevDINoteDataEntryState noteDataEntryState = (FevDINoteDataEntryState) diState;
            if (noteDataEntryState.isLayout())
            {
                FevStatefulAttributedText statefulAttributedText = getCurrentStatefulAttributedText();
                FevString layoutText = statefulAttributedText.getAttributedText().getText();

                // Don't allow the cursor on non-layout positions.
                if (startIndex == stopIndex)
                {
                    // A collapsed selection moves both ends to the position that
                    // getClosestNonLayoutOrProxyPosition returns.
                    startIndex = layoutText.getClosestNonLayoutOrProxyPosition(startIndex);
                    stopIndex = startIndex;
                } else
                {
                    layoutText.getLayoutStateAndProxyBoundaries();
                    boolean intersection = layoutText.doesRangeIntersectLayoutOrProxy(startIndex, stopIndex);
                    if (intersection)
                    {
                        // Shrinks the range one position at a time from the end the drag moved,
                        // until it no longer intersects: a right drag walks the stop back, and a
                        // left drag walks the start forward.
                        if (deltaDrag.getX() >= 0)
                        {
                            int updatedStopIndex = stopIndex;
                            while (layoutText.doesRangeIntersectLayoutOrProxy(startIndex, updatedStopIndex))
                            {
                                updatedStopIndex--;
                                // Reached the start of a non-layout range.
                                // Nothing to do.
                                if (updatedStopIndex == startIndex)
                                {
                                    // If the range collapses onto the fixed end, the method
                                    // returns without updating the selection, so the previous
                                    // selection stays.
                                    return;
                                }
                            }
                            stopIndex = updatedStopIndex;
                        } else
                        {
                            int updatedStartIndex = startIndex;
                            while (layoutText.doesRangeIntersectLayoutOrProxy(updatedStartIndex, stopIndex))
                            {
                                updatedStartIndex++;
                                // Reached the end of a non-layout range.
                                // Nothing to do.
                                if (updatedStartIndex == stopIndex)
                                {
                                    return;
                                }
                            }
                            startIndex = updatedStartIndex;
                        }
                    }
                }
            }
        }
        // Goes through the int overload, which clamps to the text length and routes the new edit
        // state to the parent.
        this.updateSelectionAreaInFieldEditState(startIndex, stopIndex);
    }

    @Override
    protected FevRectangle getTextLocationInPanelCoordinates(TextHitInfo offset)
    {
        int insertionIndex = offset.getInsertionIndex();
        FevPoint position = multiLineTextDataEntryDisplay.getTextLayout().getPointFromInsertionPosition(insertionIndex);

        float baseLine = multiLineTextDataEntryDisplay.getFieldEditState().getCurrentFont().getHeight();
        // Returns a zero-width rectangle that runs from the insertion point down by the current
        // font's height. A point of (40, 30) with height 14 gives (40, 30) to (40, 44).
        return new FevRectangle(position, position.translate(0, (int) baseLine));
    }

    @Override
    public TextHitInfo getLocationOffset(int x, int y)
    {
        // The x and y are treated as screen coordinates. Subtracting the canvas's screen location
        // gives a canvas-relative point, so with the canvas at (100, 200), input (150, 230)
        // becomes (50, 30) before the hit test.
        Point canvasPosition = FevLocalMain.getLocalMain().getFevCanvas().getLocationOnScreen();
        FevPoint positionRelativeToThis = new FevPoint(x, y).translate(-(int) canvasPosition.getX(), -(int) canvasPosition.getY());
        return getTextHitInfo(positionRelativeToThis);

    }

    @Override
    public int getInsertPositionOffset()
    {
        // Reports the cursor position from the display's edit state.
        return multiLineTextDataEntryDisplay.getFieldEditState().getCursorPosition();
    }

    @Override
    public AttributedCharacterIterator getCommittedText(int beginIndex, int endIndex, AttributedCharacterIterator.Attribute[] attributes)
    {
        // The attributes parameter is not used, so the text keeps the display's own attributes.
        FevAttributedString attributedString = new FevAttributedString(multiLineTextDataEntryDisplay.getAttributedCharacterIterator());
        FevFieldEditState editState = multiLineTextDataEntryDisplay.getFieldEditState();
        if (editState.hasComposedText())
        {
            int composedTextStart = editState.getComposedTextStartIndex();
            int composedTextLength = editState.getComposedTextLength();
            // Composed text is removed before the range is taken, so the indices count committed
            // characters only. For text abcXYde with XY composed at index 3, length 2, the string
            // becomes abcde before the range 2 to 4 is applied.
            FevAttributedString committedTextString = attributedString.replaceString(FevString.EMPTY, composedTextStart, composedTextLength, null, null);
            FevAttributedString committedTextStringSection = committedTextString.extractRange(beginIndex, endIndex);
            return committedTextStringSection.getIterator();
        }
        return attributedString.extractRange(beginIndex, endIndex).getIterator();
    }

    @Override
    public int getCommittedTextLength()
    {
        // Empty text returns 0 at once; otherwise the composed length is subtracted, so 7
        // characters with 2 composed report 5.
        int length = multiLineTextDataEntryDisplay.length();
        if (length == 0)
            return 0;
        FevFieldEditState editState = multiLineTextDataEntryDisplay.getFieldEditState();
        if (editState.hasComposedText())
        {
            int composedTextLength = editState.getComposedTextLength();
            return length - composedTextLength;
        }
        return length;
    }

    @Override
    public AttributedCharacterIterator cancelLatestCommittedText(AttributedCharacterIterator.Attribute[] attributes)
    {
        // Returns null and gives back no previously committed text.
        return null;
    }

    @Override
    public AttributedCharacterIterator getSelectedText(AttributedCharacterIterator.Attribute[] attributes)
    {
        // With no selected area, an empty iterator is returned rather than null.
        if (!multiLineTextDataEntryDisplay.getFieldEditState().hasSelectedArea())
        {
            return new AttributedString("").getIterator();
        }

        int selectedTextStart = multiLineTextDataEntryDisplay.getFieldEditState().getSelectedTextAreaStart();
        int selectedTextStop = multiLineTextDataEntryDisplay.getFieldEditState().getSelectedTextAreaStop();

        AttributedCharacterIterator iterator = multiLineTextDataEntryDisplay.getAttributedCharacterIterator();
        FevAttributedString attributedString = new FevAttributedString(iterator);
        // The selection range is taken from the display's full text without removing composed
        // text, unlike getCommittedText.
        FevAttributedString selectedAttributedString = attributedString.extractRange(selectedTextStart, selectedTextStop);
        return selectedAttributedString.getIterator();
    }
}
