/*
 * Lays out one paragraph of attributed text as wrapped lines and answers geometry questions about
 * it for an editor: caret and selection shapes, mouse hit tests, line and offset lookups, and
 * drawing. Wrapping happens lazily on the first query that calls doLayoutIfNecessary. It uses the
 * parent text's pixel width and produces a list of single-line layouts that later queries read.
 * Each line's vertical position is the sum of the heights of the lines above it, so line-local
 * shapes and points are shifted down by that sum to become paragraph-relative. applyMap and copy
 * return new layout objects.
 */
package com.lanrevel.text.displaytext.layout;

import com.lanrevel.fev.editor.stateful.FevAttributeMap;
import com.lanrevel.fev.editor.stateful.FevAttributedString;
import com.lanrevel.fev.editor.stateful.FevAttributedText;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextHitInfo;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class FevParagraphLayout extends FevObject {
    /**
     * Shared across all instances. Each constructor call takes the next value, which becomes that
     * instance's identity for hashCode and equals.
     */
    private static AtomicInteger uniqueIDTracker = new AtomicInteger();

    private FevAttributedText parentAttributedText;

    private int uniqueID;

    private FevAttributedString paragraphText;

    private java.awt.font.LineBreakMeasurer lineBreakMeasurer;

    /**
     * Null until layout runs, except for an empty paragraph, whose constructor fills it at once.
     * Each entry is one wrapped line in top-to-bottom order. After copy, this may be the same list
     * object held by another layout.
     */
    private ArrayList<FevSingleLineTextLayout> lineLayouts;

    public FevParagraphLayout(FevAttributedText parentAttributedText,
            FevAttributedString paragraphText) {

        uniqueID = uniqueIDTracker.getAndIncrement();

        if (paragraphText.hasInputMethodHighlight()) {
            int i = 0;
        }
        this.parentAttributedText = parentAttributedText;
        this.paragraphText = paragraphText;

        // An empty paragraph gets one line built from a single space, so it still has a line
        // height and a caret position. Because the list is then non-null, doLayoutIfNecessary
        // leaves it alone. Such a paragraph reports one line holding one character.
        if (paragraphText.length() == 0) {

            lineLayouts = new ArrayList<FevSingleLineTextLayout>();
            lineLayouts.add(new FevSingleLineTextLayout(new AttributedString(" ")
                    .getIterator(), parentAttributedText.getHeight()));
        }
    }

    public FevParagraphLayout applyMap(FevAttributedText parent, FevAttributeMap map,
            int start, int stop) {

        // The result has a new ID and, unless the updated string is empty, no lines until it is
        // first queried.
        FevAttributedString updatedString = paragraphText.replaceMap(map, start, stop);
        return new FevParagraphLayout(parent, updatedString);

    }

    private void doLayoutIfNecessary() {

        // The null check makes layout run once per instance; later calls reuse the list.
        if (lineLayouts == null) {

            lineLayouts = new ArrayList<FevSingleLineTextLayout>();

            if (paragraphText.length() == 0) {
                paragraphText = new FevAttributedString(new AttributedString(""));

                lineLayouts.add(new FevSingleLineTextLayout(new AttributedString("")
                        .getIterator(), parentAttributedText.getHeight()));
            }

            FontRenderContext frc = FevCommonMain.getFontRenderContext();

            lineBreakMeasurer = new LineBreakMeasurer(paragraphText.getIterator(), frc);

            // Lines break at the parent's width, so a layout matches only that width; copy relies
            // on this when deciding whether lines can be shared.
            float wrappingWidth = (float) parentAttributedText.getWidthInPixels();

            // Each nextLayout call advances the measurer past the characters that fit within the
            // width, so the loop ends once the whole paragraph is consumed. For example, a
            // 25-character paragraph that fits 10 characters per line gets lines starting at 0, 10
            // and 20.
            while (lineBreakMeasurer.getPosition() < paragraphText.getIterator()
                    .getEndIndex()) {

                int startPosition = lineBreakMeasurer.getPosition();

                TextLayout layout = lineBreakMeasurer.nextLayout(wrappingWidth);

                // Every line gets the parent's height, not a height measured from its own font
                // metrics.
                FevSingleLineTextLayout singleLineTextLayout = new FevSingleLineTextLayout(
                        layout, parentAttributedText.getHeight());

                // Recorded so hit tests can turn a line-local index back into a paragraph offset.
                singleLineTextLayout.setStartingCharacterPosition(startPosition);

                lineLayouts.add(singleLineTextLayout);
            }
        }
    }

    public FevAttributedText getParentAttributedText() {
        return parentAttributedText;
    }

    public FevAttributedString getParagraphText() {
        return paragraphText;
    }

    public int length() {
        return paragraphText.length();
    }

    @Override
    public int hashCode() {
        return uniqueID;
    }

    /**
     * Equality compares unique IDs, so two layouts of the same text differ unless they are the
     * same instance. Distinct instances get distinct IDs until the counter wraps.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FevParagraphLayout)) {
            return false;
        }

        FevParagraphLayout that = (FevParagraphLayout) o;

        return this.hashCode() == that.hashCode();
    }

    public int getNumberCharacters() {
        return paragraphText.getIterator().getEndIndex();
    }

    public ArrayList<Integer> getStartingCharacterPositions() {
        doLayoutIfNecessary();

        ArrayList<Integer> startingCharacterPositions = new ArrayList<Integer>();

        for (int lineIndex = 0; lineIndex < lineLayouts.size(); lineIndex++) {
            int startingCharacterPosition = lineLayouts.get(
                    lineIndex).getStartingCharacterPosition();

            startingCharacterPositions.add(startingCharacterPosition);
        }

        return startingCharacterPositions;
    }

    /**
     * Each line's pixel bounds are shifted down to that line's top and merged, and the box around
     * the union is returned.
     */
    public Rectangle2D getBoundingRectangle() {
        doLayoutIfNecessary();

        Area area = new Area();
        for (int lineIndex = 0; lineIndex < lineLayouts.size(); lineIndex++) {
            FevSingleLineTextLayout singleLineTextLayout = lineLayouts.get(lineIndex);
            Rectangle2D rectangle2D = singleLineTextLayout.getBoundingRectangle();

            AffineTransform affineTransform = new AffineTransform();
            affineTransform.translate(0, getStartingPixelHeightOfLIne(lineIndex));
            Shape s = affineTransform.createTransformedShape(rectangle2D);

            area.add(new Area(s));
        }

        return area.getBounds2D();
    }

    public double getLineHeight(int lineIndex) {
        doLayoutIfNecessary();

        return lineLayouts.get(lineIndex).getBoundingRectangle().getHeight();
    }

    /**
     * Every line carries the parent's height, so this is the line count times that height; for
     * example, three lines at 18 give 54.
     */
    public float getHeight() {
        doLayoutIfNecessary();

        float height = 0;
        for (FevSingleLineTextLayout singleLineTextLayout : lineLayouts) {
            height += singleLineTextLayout.getHeight();
        }
        return height;
    }

    public int getStartLine() {
        doLayoutIfNecessary();

        // The line number within the whole text comes from the parent, which is passed this layout
        // to locate it.
        return parentAttributedText.getStartLine(this);
    }

    public int getStartCharacterOffset() {
        return parentAttributedText.getStartCharacterOffset(this);
    }

    public int getEndLine() {
        return getStartLine() + getNumberLines() - 1;
    }

    public int getNumberLines() {
        doLayoutIfNecessary();

        return lineLayouts.size();
    }

    /**
     * Reads the line list directly, so layout must already have run through another call.
     */
    public int getNumberOfCharactersInLine(int paragraphRelativeLineIndex) {
        FevSingleLineTextLayout lineLayout = lineLayouts.get(paragraphRelativeLineIndex);

        return lineLayout.getCharacterCount();
    }

    /**
     * This method converts a paragraph relative character position to a line-number
     * and a character offset into the line. Both values are relative to the parent
     * paragraph.
     */
    public FevPoint getLineAndOffsetCoordinates(int paragraphRelativePosition) {
        doLayoutIfNecessary();

        if (lineLayouts.size() == 0) {
            if (paragraphRelativePosition != 0) {
                Log.fatal("Unexpected relative position");
            }

            return new FevPoint(0, 0);
        }

        int relativeLinePosition = paragraphRelativePosition;

        for (int line = 0; line < lineLayouts.size(); line++) {
            FevSingleLineTextLayout layout = lineLayouts.get(line);

            int numberCharactersInLine = layout.getCharacterCount();

            if (relativeLinePosition < numberCharactersInLine) {
                return new FevPoint(line, relativeLinePosition);
            }

            relativeLinePosition -= numberCharactersInLine;
        }

        return new FevPoint(lineLayouts.size() - 1, lineLayouts.get(
                lineLayouts.size() - 1).getCharacterCount());
    }

    public int getInsertionPositionOfStartOfLine(int paragraphRelativeLineIndex) {
        doLayoutIfNecessary();

        int insertionPosition = 0;
        for (int line = 0; line < paragraphRelativeLineIndex; line++) {

            FevSingleLineTextLayout layout = lineLayouts.get(line);

            int numberCharacters = layout.getCharacterCount();

            insertionPosition += numberCharacters;
        }

        return insertionPosition;
    }

    public FevAttributeMap getAttributeOfCharacter(int paragraphRelativeOffset) {
        return paragraphText.getAttributeOfCharacter(paragraphRelativeOffset);
    }

    public boolean isUnderlined(int paragraphRelativeOffset) {
        return paragraphText.isUnderlined(paragraphRelativeOffset);
    }

    public boolean isItalic(int paragraphRelativeOffset) {
        return paragraphText.isItalic(paragraphRelativeOffset);
    }

    public boolean isBold(int paragraphRelativeOffset) {
        return paragraphText.isBold(paragraphRelativeOffset);
    }

    public Shape getCursorShape(int paragraphInsertionPosition) {
        doLayoutIfNecessary();

        FevPoint insertionPositionCoordinates = getLineAndOffsetCoordinates(paragraphInsertionPosition);

        int lineIndex = insertionPositionCoordinates.getX();
        int lineOffset = insertionPositionCoordinates.getY();

        // The line's caret shape is in line-local coordinates, so it is moved down by the heights
        // of the lines above.
        Shape cursorShape = lineLayouts.get(lineIndex).getCursorShape(lineOffset);

        AffineTransform affineTransform = new AffineTransform();
        affineTransform.translate(0, getStartingPixelHeightOfLIne(lineIndex));

        return affineTransform.createTransformedShape(cursorShape);
    }

    public Shape getSelectedTextAreaShape(int selectedTextAreaStart,
            int selectedTextAreaStop) {
        doLayoutIfNecessary();

        int startPosition = selectedTextAreaStart;
        int stopPosition = selectedTextAreaStop;

        if (stopPosition < startPosition) {
            // swap start and stop
            startPosition = selectedTextAreaStop;
            stopPosition = selectedTextAreaStart;
        }

        FevPoint startParagraphCoordinates = getLineAndOffsetCoordinates(startPosition);
        FevPoint stopParagraphCoordinates = getLineAndOffsetCoordinates(stopPosition);

        Area area = new Area();

        // Top of the first selected line, summed from the heights of the lines above it.
        float y = 0;
        for (int i = 0; i < startParagraphCoordinates.getX(); i++) {
            FevSingleLineTextLayout lineLayout = lineLayouts.get(i);
            y += lineLayout.getHeight();
        }

        for (int lineIndex = startParagraphCoordinates.getX(); lineIndex < stopParagraphCoordinates
                .getX() + 1; lineIndex++) {

            FevSingleLineTextLayout lineLayout = lineLayouts.get(lineIndex);

            int start = startParagraphCoordinates.getY();
            int stop = stopParagraphCoordinates.getY();

            if (startParagraphCoordinates.getX() < lineIndex) {
                start = 0;
            }

            if (stopParagraphCoordinates.getX() > lineIndex) {
                stop = lineLayout.getCharacterCount();
            }

            Shape lineSelectedTextAreaShape = lineLayout.getSelectedTextAreaShape(start,
                    stop);

            AffineTransform affineTransform = new AffineTransform();
            affineTransform.translate(0, y);
            lineSelectedTextAreaShape = affineTransform
                    .createTransformedShape(lineSelectedTextAreaShape);

            // Each line's highlight is merged into one area, so the result is a single shape
            // covering every selected line.
            area.add(new Area(lineSelectedTextAreaShape));

            y += lineLayout.getHeight();
        }

        return area;
    }

    /**
     * Returns a paragraph-relative hit built with beforeOffset, whatever edge the line reported.
     */
    public TextHitInfo getTextHitInfo(FevPoint mousePointRelativeToParagraphStart) {
        doLayoutIfNecessary();

        if (lineLayouts.size() == 0) {
            return TextHitInfo.beforeOffset(0);
        }

        int lineNumber = getLineNumberFromParagraphVerticalOffset(mousePointRelativeToParagraphStart
                .getY());

        if (lineNumber >= lineLayouts.size()) {
            return TextHitInfo.afterOffset(paragraphText.getIterator().getEndIndex() - 1);
        } else if (lineNumber < 0) {
            return TextHitInfo.beforeOffset(0);
        }

        FevSingleLineTextLayout lineTextLayout = lineLayouts.get(lineNumber);

        // Converts the mouse point to line-local coordinates by subtracting the line's top.
        FevPoint lineRelativeMousePoint = mousePointRelativeToParagraphStart.translate(0,
                -getStartingPixelHeightOfLIne(lineNumber));

        TextHitInfo lineTextHitInfo = lineTextLayout
                .getTextHitInfo(lineRelativeMousePoint);

        int linePosition = lineTextHitInfo.getCharIndex();
        boolean isLeadingEdge = lineTextHitInfo.isLeadingEdge();

        // A trailing-edge hit on a character is the same insertion point as a leading-edge hit on
        // the next one, so the index moves forward by one. For a line starting at 10, a trailing
        // hit on index 3 becomes beforeOffset(14).
        if (!isLeadingEdge) {
            linePosition++;
        }

        int paragraphRelativeOffset = lineTextLayout.getStartingCharacterPosition()
                + linePosition;

        TextHitInfo paragraphRelativeTextHitInfo = TextHitInfo
                .beforeOffset(paragraphRelativeOffset);

        return paragraphRelativeTextHitInfo;
    }

    private int getLineNumberFromParagraphVerticalOffset(int verticalOffset) {

        float height = 0;
        for (int i = 0; i < lineLayouts.size(); i++) {
            FevSingleLineTextLayout lineLayout = lineLayouts.get(i);

            float lineHeight = lineLayout.getHeight();
            height += lineHeight;

            if (verticalOffset < (int) height) {
                return i;
            }
        }

        return lineLayouts.size() - 1;
    }

    /**
     * Returns the caret's x and the y of its line's baseline, which is the line's top plus its
     * ascent, in paragraph coordinates.
     */
    public FevPoint getPointOnBaselineFromInsertionPosition(int insertionPosition) {
        doLayoutIfNecessary();

        FevPoint lineAndOffsetCoordinates = getLineAndOffsetCoordinates(insertionPosition);

        FevSingleLineTextLayout lineLayout = lineLayouts.get(lineAndOffsetCoordinates
                .getX());

        FevPoint linePoint = lineLayout.getPointFromInsertionPosition(lineAndOffsetCoordinates
                .getY());

        lineAndOffsetCoordinates.getX();
        float y = getStartingPixelHeightOfLIne(lineAndOffsetCoordinates.getX())
                + lineLayout.getAscent();

        return linePoint.translate(0, (int) y);
    }

    /**
     * Unlike the baseline version, y here is the top of the line, and both values are returned as
     * floats.
     */
    public FevPair<Float, Float> getPointFromInsertionPosition(int insertionPosition) {
        doLayoutIfNecessary();

        FevPoint lineAndOffsetCoordinates = getLineAndOffsetCoordinates(insertionPosition);

        FevSingleLineTextLayout lineLayout = lineLayouts.get(lineAndOffsetCoordinates
                .getX());

        FevPoint linePoint = lineLayout.getPointFromInsertionPosition(lineAndOffsetCoordinates
                .getY());

        float y = getStartingPixelHeightOfLIne(lineAndOffsetCoordinates.getX());

        return new FevPair<Float, Float>((float) linePoint.getX(), y);
    }

    private int getStartingPixelHeightOfLIne(int lineIndex) {
        doLayoutIfNecessary();

        float height = 0;
        for (int i = 0; i < lineIndex; i++) {
            FevSingleLineTextLayout lineLayout = lineLayouts.get(i);

            height += lineLayout.getHeight();
        }

        return (int) height;
    }

    /**
     * Draws lines from startLine up to but not including endLine, each below the previous one, and
     * returns the y just below the last line drawn. It reads the line list directly, so layout
     * must already have run. The graphics state is restored even if drawing throws.
     */
    public float draw(FevG2D g2D, int startLine, int endLine, float x, float y) {

        g2D.pushState();
        try {
            for (int line = startLine; line < endLine; line++) {
                FevSingleLineTextLayout textLayout = lineLayouts.get(line);

                textLayout.draw(g2D, x, y);

                y += textLayout.getHeight();
            }

        } finally {
            g2D.popState();
        }

        return y;
    }

    public FevParagraphLayout copy(FevAttributedText parent) {
        // The copy has a new ID. It shares this instance's line list, as the same list object,
        // only when lines exist and the new parent has the same pixel width, because wrapping
        // depends on width. Otherwise it lays out again on first use.
        FevParagraphLayout copy = new FevParagraphLayout(parent, getParagraphText());

        if (lineLayouts != null
                && parent.getWidthInPixels() == parentAttributedText
                        .getWidthInPixels()) {
            copy.lineLayouts = this.lineLayouts;
        }

        return copy;
    }
}
