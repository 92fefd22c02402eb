/*
 * Keeps multi-paragraph styled text as a list of paragraph layouts, one per newline-separated
 * paragraph. It maps flat insertion positions, in which each paragraph counts its characters plus
 * one for the implied newline, to paragraph, line and pixel coordinates. Editing calls work on a
 * copy of the text and return it, or return the receiver when there is nothing to change. Layouts
 * placed in the copy are rebuilt or re-copied with the copy as their parent, and validate checks
 * that ownership. Cursor, selection, hit testing and drawing stack paragraphs vertically by their
 * pixel heights, and streaming writes the current version and reads versions 0 to 2.
 */
package com.lanrevel.fev.editor.stateful;

import com.lanrevel.fev.editor.editstate.FevMultiLineTextFieldEditState;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevNoteTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.text.displaytext.layout.FevParagraphLayout;
import com.lanrevel.text.tokenizers.FevStringTokenizer;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.awt.Shape;
import java.awt.font.TextHitInfo;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;

/**
 * Throughout the class, a layout put into a text's list is either constructed with that text as
 * parent or produced by copy(thatText), because the start line, start offset and pixel start
 * lookups search for a layout inside its owner's list.
 */
public class FevAttributedText extends FevObject implements FevStreamable {

    /**
     * Shared empty instance built with no font, so its height is the 20 pixel default, and with
     * width 0; the constructor gives it one empty paragraph.
     */
    public static FevAttributedText EMPTY = new FevAttributedText(FevString.EMPTY, null, 0);

    /**
     * Collects the plain characters of an iterator by walking a clone, so the caller's iterator
     * keeps its current index; a null iterator yields the literal text <NULL> instead of failing.
     */
    public static FevString getFevString(AttributedCharacterIterator iterator) {
        if (iterator == null) {
            return new FevString("<NULL>");
        }

        FevStringBuilder sb = new FevStringBuilder();

        iterator = (AttributedCharacterIterator) iterator.clone();
        for (char ch = iterator.first(); ch != AttributedCharacterIterator.DONE; ch = iterator.next()) {
            sb.append(ch);
            iterator.getAttributes();
        }
        return sb.toFevString();
    }

    /**
     * Format version written by write; read accepts 0, 1 and 2 and then resets the field to this
     * value, so text read from older data is written back in the current layout.
     */
    private static final byte ATTRIBUTED_TEXT_CURRENT_VERSION = 2;

    private byte version;
    /**
     * One layout per paragraph in document order; the newline between two paragraphs is not
     * stored, only implied, and the position arithmetic adds one for it after each paragraph.
     */
    private ArrayList<FevParagraphLayout> paragraphLayouts = new ArrayList<FevParagraphLayout>();
    /**
     * Pixel width for the paragraph layouts; copy keeps it, while the width and report format
     * copies replace it.
     */
    private int widthInPixels;
    /**
     * Optional locale; getText attaches it to the text it returns, and version 2 streams carry it,
     * possibly null.
     */
    private FevLocale locale;

    /**
     * Base constructor for copies: width 0 and the current version, while the field initializers
     * supply the empty list and the 20 pixel height.
     */
    private FevAttributedText() {
        widthInPixels = 0;
        version = ATTRIBUTED_TEXT_CURRENT_VERSION;
    }

    /**
     * Line height; stays 20 unless the text constructor gets a non-null font, whose height
     * replaces it.
     */
    private float height = 20f;

    /**
     * Note: This will split up the incoming string on newline boundaries.
     */
    public FevAttributedText(FevString text, FevFont font, int widthInPixels) {
        this();
        this.widthInPixels = widthInPixels;
        if (font != null) {
            height = font.getHeight();
        }
        // Empty text still gets one paragraph, so position lookups have a paragraph 0 to land in.
        if (text.length() == 0) {
            paragraphLayouts.add(new FevParagraphLayout(this, FevAttributedString.EMPTY));
        } else {
            FevAttributeMap map = font.getAttributeObjectMap();
            // Text without a newline skips tokenizing and becomes a single paragraph.
            if (text.indexOf(FevChar.NL) >= 0) {
                FevStringTokenizer tokenizer = new FevStringTokenizer(text);
                ArrayList<FevString> paragraphTexts = tokenizer.getTokens();
                for (FevString paragraphText : paragraphTexts) {
                    FevParagraphLayout paragraphLayout;
                    // Empty tokens use the shared empty attributed string because
                    // java.text.AttributedString throws IllegalArgumentException for empty text
                    // combined with a non-empty attribute map.
                    if (paragraphText.length() == 0) {
                        paragraphLayout = new FevParagraphLayout(this, FevAttributedString.EMPTY);
                    } else {
                        AttributedString attributedString = new AttributedString(paragraphText.toString(), map.getAttributeMap());
                        paragraphLayout = new FevParagraphLayout(this, new FevAttributedString(attributedString));
                    }
                    paragraphLayouts.add(paragraphLayout);
                }
            } else {
                AttributedString attributedString = new AttributedString(text.toString(), map.getAttributeMap());
                FevParagraphLayout paragraphLayout = new FevParagraphLayout(this, new FevAttributedString(attributedString));
                paragraphLayouts.add(paragraphLayout);
            }
        }
    }

    public int getWidthInPixels() {
        return this.widthInPixels;
    }

    public float getHeight() {
        return height;
    }

    /**
     * Joins paragraph texts with one newline between neighbours; when there is more than one
     * paragraph and the last is empty, one further newline is appended after it. Example:
     * paragraphs ab and cd give ab\ncd, and a lone empty paragraph gives the empty string. The
     * joined text is copied with this text's locale attached. length() is built on this method, so
     * it counts those newlines too.
     */
    public FevString getText() {
        if (isEmpty()) return FevString.EMPTY;
        FevStringBuilder sb = new FevStringBuilder();
        for (int i = 0; i < paragraphLayouts.size(); i++) {
            FevParagraphLayout paragraphLayout = paragraphLayouts.get(i);
            FevAttributedString paragraph = paragraphLayout.getParagraphText();
            FevString paragraphText = paragraph.getText();
            if (paragraphText.length() > 0) {
                sb.append(paragraph.getText());
            }
            if (i == paragraphLayouts.size() - 1) {
                if (paragraphLayouts.size() > 1 && paragraphLayout.length() == 0) {
                    sb.append(FevChar.NL);
                }
            } else if (i < paragraphLayouts.size() - 1) {
                sb.append(FevChar.NL);
            }
        }
        FevString text = sb.toFevString();
        text = text.getCopyWithUpdatedLocale(locale);
        return text;
    }

    public FevLocale getLocale() {
        return locale;
    }

    public void setLocale(FevLocale locale) {
        this.locale = locale;
    }

    @Override
    public FevString toFevString() {
        return getText();
    }

    /**
     * Compares the FevString values that getText builds for both texts; the argument must not be
     * null.
     */
    public boolean textEquals(FevAttributedText that) {
        return getText().equals(that.getText());
    }

    /**
     * Counted from the rebuilt text on each call, so it includes the newlines added by getText and
     * costs a full join every time.
     */
    public int length() {
        if (isEmpty()) {
            return 0;
        } else {
            return getText().length();
        }
    }

    public int getNumberParagraphs() {
        return paragraphLayouts.size();
    }

    /**
     * Sums each paragraph's wrapped line count; line numbers used by the other methods are indices
     * into this combined count.
     */
    public int getNumberLines() {
        int numberLines = 0;
        for (FevParagraphLayout paragraphLayout : paragraphLayouts) {
            numberLines += paragraphLayout.getNumberLines();
        }
        return numberLines;
    }

    /**
     * Chooses the attribute map that newly typed text should take, then passes it through the edit
     * state before returning it. A negative position uses the edit state's current font. Otherwise
     * a probe index picks a neighbouring character whose attributes come from getAttributes, and a
     * probe of -1 means the font map. Example without composed text: paragraph abc starting at 0
     * and insertion position 2 probe index 1, so the new text takes the attributes of b.
     */
    public FevAttributeMap getDeterminingMap(int insertionPosition, FevMultiLineTextFieldEditState editState) {
        if (insertionPosition < 0) {
            return editState.getCurrentFont().getAttributeObjectMap();
        }

        FevPair<Integer, Integer> paragraphCoordinates = getParagraphCoordinates(insertionPosition);
        int paragraphIndex = paragraphCoordinates.getFirst();
        int paragraphOffset = paragraphCoordinates.getSecond();
        FevParagraphLayout paragraphLayout = paragraphLayouts.get(paragraphIndex);

        // Start and end bounds as reported by the layout for its first line plus its length; they
        // are only compared against the composed text range below.
        int startOfParagraph = paragraphLayout.getInsertionPositionOfStartOfLine(0);
        int endOfParagraph = startOfParagraph + paragraphLayout.length();

        FevAttributeMap determiningAttributeMap = null;

        editState.hasComposedText();
        int composedTextStart = editState.getComposedTextStartIndex();
        int composedTextLength = editState.getComposedTextLength();

        // The probe starts at the insertion position itself; the branches below move it to a
        // neighbour or set it to -1.
        int probeIndex = insertionPosition;

        // With composed text present, the probe is placed just before or just after the composed
        // range, or falls back to the font when neither side qualifies.
        if (editState.hasComposedText()) {
            if (startOfParagraph < composedTextStart) {
                // Composed text is unanchored - probe index is one index below composed text.
                probeIndex = composedTextStart - 1;
            } else if (composedTextStart + composedTextLength < endOfParagraph -1) {
                // Composed text is unanchored - probe index is index above composed text.
                probeIndex = composedTextStart + composedTextLength;
            } else {
                // Composed text is anchored - fall back to the font attribute map in the edit state.
                probeIndex = -1;
            }
        } else {
            // Plain typing takes the style of the character before the cursor, except at a
            // paragraph start, where the following character is used, or the font when the
            // paragraph is empty.
            if (paragraphOffset == 0) {
                // Beginning of paragraph.
                if (paragraphLayouts.get(paragraphIndex).length() == 0) {
                    // Empty paragraph - fall back to the font attribute map in the edit state.
                    probeIndex = -1;
                } else {
                    // No preceding character in the paragraph, so probe forward.
                    probeIndex = insertionPosition;
                }
            } else {
                probeIndex = probeIndex - 1;
            }
        }

        if (probeIndex == -1) {
            determiningAttributeMap = editState.getCurrentFont().getAttributeObjectMap();
        } else {
            determiningAttributeMap = getAttributes(probeIndex);
        }

        return editState.updateAttributeMapWithState(determiningAttributeMap);
    }

    /**
     * Maps a flat position to (paragraph index, offset) by subtracting each paragraph's character
     * count plus one for its newline. An offset equal to a paragraph's length stays in that
     * paragraph. Example with ab and cd: position 2 gives (0, 2) and position 3 gives (1, 0).
     * Positions past the end fall back to the end of the last paragraph instead of failing.
     */
    public FevPoint getParagraphCoordinatesOfInsertionPosition(int insertionPosition) {

        int paragraphOffset = insertionPosition;
        if (insertionPosition == 0) {
            return new FevPoint(0, 0);
        }

        for (int paragraphIndex = 0; paragraphIndex < getNumberParagraphs(); paragraphIndex++) {
            FevParagraphLayout paragraphLayout = getParagraphLayout(paragraphIndex);
            int numberOfCharactersInParagraph = paragraphLayout.getNumberCharacters();
            if (paragraphOffset <= numberOfCharactersInParagraph) {
                return new FevPoint(paragraphIndex, paragraphOffset);
            } else {
                paragraphOffset -= numberOfCharactersInParagraph + 1;
            }
        }

        // By default, return end of text.
        return new FevPoint(getNumberParagraphs() - 1, paragraphLayouts.get(paragraphLayouts.size() -1).length());
    }


    /**
     * Turns (line, offset) into a flat position, clamping the offset to the line's length; for a 5
     * character line starting at position 12, offset 9 gives 17.
     */
    public int getInsertionPositionFromLineCoordinates(FevPoint lineCoordinates) {
        int lineIndex = lineCoordinates.getX();
        int lineOffset = lineCoordinates.getY();

        int insertionPostionOfStartOfLine = getInsertionPositionOfStartOfLine(lineIndex);
        int numberCharactersInLine = getLineLengthInCharacters(lineIndex);
        if (lineOffset > numberCharactersInLine) {
            lineOffset = numberCharactersInLine;
        }
        return insertionPostionOfStartOfLine + lineOffset;
    }

    private int getInsertionPositionOfStartOfLine(int lineNumber) {
        int insertionPosition = 0;
        int paragraphRelativeLineNumber = lineNumber;
        for (FevParagraphLayout paragraphLayout : paragraphLayouts) {
            if (paragraphLayout.getEndLine() >= lineNumber) {
                insertionPosition += paragraphLayout.getInsertionPositionOfStartOfLine(paragraphRelativeLineNumber);
                break;
            } else {
                insertionPosition += paragraphLayout.length() + 1;
                paragraphRelativeLineNumber -= paragraphLayout.getNumberLines();
            }
        }
        return insertionPosition;
    }

    /**
     * Finds the paragraph holding the line, then asks it for the length of the line counted from
     * the paragraph's own first line.
     */
    public int getLineLengthInCharacters(int lineNumber) {
        int paragraphIndex = getParagraphIndexThatContainsLine(lineNumber);
        FevParagraphLayout paragraphLayout = paragraphLayouts.get(paragraphIndex);
        int startLine = paragraphLayout.getStartLine();
        int paragraphRelativeLineNumber = lineNumber - startLine;
        return paragraphLayout.getNumberOfCharactersInLine(paragraphRelativeLineNumber);
    }

    /**
     * Returns (line, offset within line): the paragraph converts its offset into its own line and
     * offset, then the line is shifted by the number of lines in earlier paragraphs.
     */
    public FevPoint getLineCoordinatesOfInsertionPosition(int insertionPosition) {
        if (insertionPosition == 0) {
            return new FevPoint(0, 0);
        } else {
            FevPoint paragraphCoordinates = getParagraphCoordinatesOfInsertionPosition(insertionPosition);
            FevParagraphLayout paragraphLayout = getParagraphLayout(paragraphCoordinates.getX());
            FevPoint paragraphLineAndOffsetCoordinates = paragraphLayout.getLineAndOffsetCoordinates(paragraphCoordinates.getY());
            int startLineOfParagraph = getStartingLineOfParagraph(paragraphCoordinates.getX());
            return paragraphLineAndOffsetCoordinates.translate(startLineOfParagraph, 0);
        }
    }

    public int getLineNumberOfInsertionPosition(int insertionPosition) {
        FevPoint lineCoordinates = getLineCoordinatesOfInsertionPosition(insertionPosition);
        return lineCoordinates.getX();
    }

    /**
     * Returns [start, stop) of the run of non-whitespace around the character at the position, or
     * null when that character is whitespace. The position must index a character of getText.
     * Example: in ab cd, position 4 gives (3, 5).
     */
    public FevPair<Integer, Integer> getWordStartEnd(int insertionPoint) {
        FevString text = getText();
        FevChar c = text.charAt(insertionPoint);
        if (c.isWhiteSpace()) {
            return null;
        }

        int probe = insertionPoint;
        while (probe - 1 >= 0) {
            c = text.charAt(probe - 1);
            if (c.isWhiteSpace()) {
                break;
            }
            probe--;
        }
        int wordStart = probe;

        probe = insertionPoint;
        while (probe + 1 < length()) {
            c = text.charAt(probe + 1);
            if (c.isWhiteSpace()) {
                break;
            }
            probe++;
        }
        int wordStop = probe + 1;

        return new FevPair<Integer, Integer>(wordStart, wordStop);
    }

    /**
     * Number of wrapped lines in all paragraphs before the given one, which is that paragraph's
     * first line index.
     */
    private int getStartingLineOfParagraph(int paragraphIndex) {
        int startingLine = 0;
        for (int i = 0; i < paragraphIndex; i++) {
            FevParagraphLayout paragraphLayout = getParagraphLayout(i);
            startingLine += paragraphLayout.getNumberLines();
        }
        return startingLine;
    }

    /**
     * Flattens each paragraph's line start offsets into (paragraph index, paragraph-relative
     * offset) pairs, ordered by paragraph and then by line.
     */
    public ArrayList<FevPair<Integer, Integer>> getStartingCharacterPositions() {
        ArrayList<FevPair<Integer, Integer>> startingCharacterPositions = new ArrayList<FevPair<Integer, Integer>>();
        for (int i = 0; i < getNumberParagraphs(); i++) {
            FevParagraphLayout paragraphLayout = getParagraphLayout(i);
            ArrayList<Integer> paragraphStartingCharacterPositions = paragraphLayout.getStartingCharacterPositions();
            for (int startingPositionIndex = 0; startingPositionIndex < paragraphStartingCharacterPositions.size(); startingPositionIndex++) {
                int paragraphStartingPosition = paragraphStartingCharacterPositions.get(startingPositionIndex);
                FevPair<Integer, Integer> pair = new FevPair<Integer, Integer>(i, paragraphStartingPosition);
                startingCharacterPositions.add(pair);
            }
        }

        return startingCharacterPositions;
    }

    /**
     * Unions the selection shape of each paragraph the range touches. The first paragraph uses the
     * start offset, the last uses the stop offset, and paragraphs that continue past the range are
     * selected to their character count. Each paragraph shape is moved down by the heights of
     * earlier paragraphs so all shapes share the text's coordinates. Example with ab and cd,
     * selecting 1 to 4: paragraph 0 covers 1 to 2 and paragraph 1 covers 0 to 1.
     */
    public Shape getSelectedTextAreaShape(int selectedTextAreaStart, int selectedTextAreaStop) {

        FevPoint startCoordinates = getParagraphCoordinatesOfInsertionPosition(selectedTextAreaStart);
        FevPoint stopCoordinates = getParagraphCoordinatesOfInsertionPosition(selectedTextAreaStop);

        Area area = new Area();
        for (int paragraphIndex = startCoordinates.getX(); paragraphIndex < stopCoordinates.getX() + 1; paragraphIndex++) {
            FevParagraphLayout paragraphLayout = getParagraphLayout(paragraphIndex);

            int start = startCoordinates.getY();
            int stop = stopCoordinates.getY();

            if (startCoordinates.getX() < paragraphIndex) {
                start = 0;
            }

            if (paragraphIndex < stopCoordinates.getX()) {
                stop = paragraphLayout.getNumberCharacters();
            }

            Shape paragraphSelectedTextAreaShape = paragraphLayout.getSelectedTextAreaShape(start, stop);
            AffineTransform affineTransform = new AffineTransform();
            affineTransform.translate(0, getPixelStartHeight(paragraphLayout));
            Shape transformedParagraphSelectedShape = affineTransform.createTransformedShape(paragraphSelectedTextAreaShape);
            area.add(new Area(transformedParagraphSelectedShape));
        }

        return area;
    }

    /**
     * The y of the baseline point at the first position of the line, so it includes the pixel
     * start of that line's paragraph.
     */
    public float getStartingHeightOfLine(int lineIndex) {
        int insertionPosition = getInsertionPositionFromLineCoordinates(new FevPoint(lineIndex, 0));
        FevPair<Float, Float> point = getPointOnBaseLineFromInsertionPosition(insertionPosition);
        return point.getSecond();
    }

    /**
     * Cursor shape from the paragraph holding the position, moved down by that paragraph's pixel
     * start.
     */
    public Shape getCursorShape(int insertionPosition) {
        FevPoint documentCoordinates = getParagraphCoordinatesOfInsertionPosition(insertionPosition);

        FevParagraphLayout paragraphLayout = paragraphLayouts.get(documentCoordinates.getX());
        Shape paragraphCursorShape = paragraphLayout.getCursorShape(documentCoordinates.getY());

        AffineTransform affineTransform = new AffineTransform();
        affineTransform.translate(0, getPixelStartHeight(paragraphLayout));

        return affineTransform.createTransformedShape(paragraphCursorShape);
    }

    public float getBaseline() {
        Log.fatal("Method getBaseline should not be called on FevMultiLineTextLayout");
        return 0;
    }

    public int getParagraphIndexThatContainsLine(int line) {
        int numberParagraphs = getNumberParagraphs();
        for (int paragraphIndex = 0; paragraphIndex < numberParagraphs; paragraphIndex++) {
            FevParagraphLayout paragraphLayout = getParagraphLayout(paragraphIndex);
            int startLine = paragraphLayout.getStartLine();
            if (line < startLine) {
                return paragraphIndex - 1;
            } else if (line == startLine) {
                return paragraphIndex;
            }
        }

        return numberParagraphs - 1;
    }


    /**
     * Converts a mouse point into a flat hit. Below the last paragraph it hits after the last
     * offset, and any other point with no paragraph found hits before offset 0. Inside a paragraph
     * the point is moved into that paragraph's frame, a negative hit index is clamped to 0, and
     * the paragraph's start character offset is added, giving an after-offset hit.
     */
    public TextHitInfo getTextHitInfo(FevPoint mousePoint) {
        FevParagraphLayout paragraphLayout = getParagraphLayoutForVerticalPosition(mousePoint.getY());
        if (paragraphLayout == null) {
            // Mouse is either below bounds or before bounds of text.
            FevParagraphLayout lastParagraphLayout = paragraphLayouts.get(paragraphLayouts.size() - 1);
            if (mousePoint.getY() > getPixelStartHeight(lastParagraphLayout) + lastParagraphLayout.getHeight()) {
                return TextHitInfo.afterOffset(length());
            } else {
                return TextHitInfo.beforeOffset(0);
            }
        }

        float startPixelHeight = getPixelStartHeight(paragraphLayout);

        // The paragraph top is truncated to whole pixels before subtracting, because mouse
        // coordinates are integers.
        FevPoint transformedMousePoint = mousePoint.translate(0, -(int) startPixelHeight);
        TextHitInfo paragraphInsertionPositionTextHitInfo = paragraphLayout.getTextHitInfo(transformedMousePoint);
        int paragraphPosition = paragraphInsertionPositionTextHitInfo.getInsertionIndex();
        if (paragraphPosition < 0) {
            paragraphInsertionPositionTextHitInfo = TextHitInfo.beforeOffset(0);
            paragraphPosition = 0;
        }
        int documentRelativeOffset = paragraphLayout.getStartCharacterOffset() + paragraphPosition;
        return TextHitInfo.afterOffset(documentRelativeOffset);
    }

    /**
     * Returns the first paragraph whose bottom edge is at or below y; negative y lands in the
     * first paragraph. Heights are added into an int, so the compound assignment truncates each
     * one. Null comes back only when y is past the summed height or the list is empty.
     */
    private FevParagraphLayout getParagraphLayoutForVerticalPosition(int y) {
        int startHeight = 0;
        for (FevParagraphLayout paragraphLayout : paragraphLayouts) {
            startHeight += paragraphLayout.getHeight();
            if (startHeight >= y) {
                return paragraphLayout;
            }
        }
        return null;
    }


    /**
     * Gets the paragraph-local baseline point for the position by subtracting the paragraph's
     * start character offset, then moves its y down by the paragraph's pixel start; x is left
     * unchanged.
     */
    public FevPair<Float, Float> getPointOnBaseLineFromInsertionPosition(int insertionPosition) {
        FevPoint insertionDocumentCoordinates = getParagraphCoordinatesOfInsertionPosition(insertionPosition);
        FevParagraphLayout paragraphLayout = getParagraphLayout(insertionDocumentCoordinates.getX());
        int paragraphStartCharacterOffset = paragraphLayout.getStartCharacterOffset();
        FevPair<Float, Float> paragraphPoint = paragraphLayout.getPointFromInsertionPosition(insertionPosition - paragraphStartCharacterOffset);
        float startPixelHeight = getPixelStartHeight(paragraphLayout);
        return new FevPair<Float, Float>(paragraphPoint.getFirst(), paragraphPoint.getSecond() + startPixelHeight);
    }


    /**
     * Builds one attributed string of all paragraphs with a newline after each one, the last
     * included, so ab and cd give ab\ncd\n, unlike getText. The newline carries no attributes, and
     * an empty list yields an empty iterator.
     */
    public AttributedCharacterIterator getAttributedCharacterIterator() {
        if (paragraphLayouts.size() == 0) {
            return new AttributedString("").getIterator();
        }

        FevAttributedString attributedString = paragraphLayouts.get(0).getParagraphText();
        FevAttributedString newLineString = new FevAttributedString(new AttributedString("\n"));
        attributedString = attributedString.append(newLineString);

        for (int i = 1; i < paragraphLayouts.size(); i++) {
            attributedString = attributedString.append(paragraphLayouts.get(i).getParagraphText());
            attributedString = attributedString.append(newLineString);
        }

        return attributedString.getIterator();
    }

    /**
     * Position lookup used by the editing methods: subtracts length plus one per paragraph until
     * the offset fits. Example with ab and cd: position 5 gives (1, 2). When the offset is used up
     * exactly after the last paragraph, the end of that paragraph is returned, and anything larger
     * goes to Log.fatalTextExceptionThrow. Position 0 returns (0, 0) without reading the list.
     */
    private FevPair<Integer, Integer> getParagraphCoordinates(int position) {
        if (position == 0) {
            return new FevPair<Integer, Integer>(0, 0);
        } else {
            int currentOffset = position;
            for (int i = 0; i < paragraphLayouts.size(); i++) {
                FevParagraphLayout paragraph = paragraphLayouts.get(i);
                int paragraphLengthIncludingNewLine = paragraph.length() + 1;
                if (currentOffset < paragraphLengthIncludingNewLine) {
                    return new FevPair<Integer, Integer>(i, currentOffset);
                } else {
                    currentOffset -= paragraphLengthIncludingNewLine;
                }
            }
            if (currentOffset == 0) {
                return new FevPair<Integer, Integer>(paragraphLayouts.size() - 1,
                        paragraphLayouts.get(paragraphLayouts.size()-1).length());
            } else {
                Log.fatalTextExceptionThrow("Character position outside paragraph bounds: %d", position);
            }
        }
        return null;
    }

    /**
     * Inserts attributed text without newlines into one paragraph and returns a copy. The
     * paragraph is split at the offset, and either half may be null at an edge, so the insertion
     * is joined only with the halves that exist. Example: paragraph abcd at offset 2 with X
     * becomes abXcd.
     */
    public FevAttributedText insertSingleLineAttributedString(
            FevAttributedString singleLineAttributedInsertionText, int position) {

        FevPair<Integer, Integer> paragraphCoordinates = getParagraphCoordinates(position);

        if (paragraphLayouts.size() == 0) {
            if (position > 0) {
                Log.fatalTextExceptionThrow("Cannot insert text into empty paragraph at position: %d", position);
            }

            FevAttributedText copy = this.copy();
            FevParagraphLayout insertionParagraphLayout = new FevParagraphLayout(copy, singleLineAttributedInsertionText);
            copy.paragraphLayouts.add(insertionParagraphLayout);
            copy.validate();
            return copy;
        }

        FevParagraphLayout paragraphLayout = paragraphLayouts.get(paragraphCoordinates.getFirst());
        FevAttributedString paragraphText = paragraphLayout.getParagraphText();
        FevPair<FevAttributedString, FevAttributedString> split = paragraphText.split(paragraphCoordinates.getSecond());

        FevAttributedString updatedParagraphText = null;
        if (split.getFirst() == null) {
            updatedParagraphText = singleLineAttributedInsertionText;
        } else {
            updatedParagraphText = split.getFirst().append(singleLineAttributedInsertionText);
        }

        if (split.getSecond() != null) {
            updatedParagraphText = updatedParagraphText.append(split.getSecond());
        }

        FevAttributedText copy = this.copy();

        // The replacement layout gets the copy as its parent; the other layouts in the copy were
        // already re-parented by copy().
        FevParagraphLayout updatedParagraphLayout = new FevParagraphLayout(copy, updatedParagraphText);
        copy.paragraphLayouts.set(paragraphCoordinates.getFirst(), updatedParagraphLayout);
        copy.validate();

        return copy;
    }

    /**
     * Start line of a layout that must be in this list, found by summing the line counts of the
     * layouts before it; matching uses equals and costs one pass per call.
     */
    public int getStartLine(FevParagraphLayout probeParagraphLayout) {
        int startLine = 0;
        for (FevParagraphLayout paragraphLayout : paragraphLayouts) {
            if (paragraphLayout.equals(probeParagraphLayout)) return startLine;
            startLine += paragraphLayout.getNumberLines();
        }
        Log.fatal("Paragraph layout did not exist in list.");
        return -1;
    }

    /**
     * Start offset of a layout in flat positions, counting one separator per earlier paragraph;
     * for ab then cd the results are 0 and 3.
     */
    public int getStartCharacterOffset(FevParagraphLayout probeParagraphLayout) {
        int startCharacter = 0;
        for (FevParagraphLayout paragraphLayout : paragraphLayouts) {
            if (paragraphLayout.equals(probeParagraphLayout)) return startCharacter;
            startCharacter += paragraphLayout.length() + 1;
        }
        Log.fatal("Paragraph layout did not exist in list.");
        return -1;
    }

    /**
     * Top of a layout in pixels, the summed float heights of the layouts before it; the cursor,
     * selection, hit and baseline methods add it to paragraph-local results.
     */
    public float getPixelStartHeight(FevParagraphLayout probeParagraphLayout) {
        float startHeight = 0;
        for (FevParagraphLayout paragraphLayout : paragraphLayouts) {
            if (paragraphLayout.equals(probeParagraphLayout)) return startHeight;
            startHeight += paragraphLayout.getHeight();
        }
        Log.fatal("Paragraph layout did not exist in list.");
        return -1;
    }

    /**
     * True for no paragraphs or a single empty one; two empty paragraphs, which getText turns into
     * two newlines, are not empty.
     */
    public boolean isEmpty() {
        if (paragraphLayouts.size() == 0) {
            return true;
        }
        if (paragraphLayouts.size() > 1) {
            return false;
        }
        FevParagraphLayout paragraphLayout = paragraphLayouts.get(0);
        return paragraphLayout.length() == 0;
    }

    /**
     * Appends by inserting at the position given by length().
     */
    public FevAttributedText concat(FevAttributedText text) {
        return insert(text, length());
    }

    /**
     * Inserts the a copy of the attributed text parameter at the position indicated.
     *
     * @param text
     *          The attributed text to insert
     * @param insertionPosition
     *          The cursor position in the current paragraph layouts.
     * @return
     *          Copied updated paragraph layouts.
     */
    public FevAttributedText insert(FevAttributedText text, int insertionPosition) {

        // Inserting empty text returns this unchanged. A single-paragraph insertion goes straight
        // into the target paragraph; otherwise the result is rebuilt in five phases. Example:
        // inserting X and Y into abcd at 2 splits it into ab and cd, gives abX, then joins Y with
        // cd, so the result is abX and Ycd.
        if (text.length() == 0) {
            return this;
        }

        FevAttributedText copy = this.copy();

        FevPair<Integer, Integer> paragraphCoordinates = getParagraphCoordinates(insertionPosition);
        if (text.getNumberParagraphs() == 1) {
            // If the text for insertion is only one paragraph, we can do the easy thing.
            FevParagraphLayout paragraphLayout = paragraphLayouts.get(paragraphCoordinates.getFirst());
            FevAttributedString paragraphText = paragraphLayout.getParagraphText();
            paragraphText = paragraphText.insert(text.getParagraphLayout(0).getParagraphText(), paragraphCoordinates.getSecond());
            FevParagraphLayout updatedParagraphLayout = new FevParagraphLayout(copy, paragraphText);
            copy.paragraphLayouts.set(paragraphCoordinates.getFirst(), updatedParagraphLayout);
            return copy;
        }

        /* Phase 1: Append paragraphs before insertion position. */
        copy.paragraphLayouts = new ArrayList<FevParagraphLayout>();
        // Paragraphs before the target are copied with the new text as their parent.
        for (int paragraphIndex = 0; paragraphIndex < paragraphCoordinates.getFirst(); paragraphIndex++) {
            FevParagraphLayout paragraphLayout = this.paragraphLayouts.get(paragraphIndex);
            FevParagraphLayout copyParagraphLayout = paragraphLayout.copy(copy);
            copy.paragraphLayouts.add(copyParagraphLayout);
        }

        /* Phase 2: Append the combined first paragraph. */
        FevAttributedString paragraphText = null;
        FevAttributedString remainingParagraphText = null;

        if (paragraphLayouts.size() > 0) {
            int insertionOffset = paragraphCoordinates.getSecond();
            FevParagraphLayout paragraphLayout = this.paragraphLayouts.get(paragraphCoordinates.getFirst());
            paragraphText = paragraphLayout.getParagraphText();
            FevPair<FevAttributedString, FevAttributedString> split = paragraphText.split(insertionOffset);
            // Save for later.
            remainingParagraphText = split.getSecond();
            // A null first half leaves the first inserted paragraph on its own; otherwise it is
            // attached after the head of the split paragraph.
            if (split.getFirst() == null) {
                paragraphText = text.paragraphLayouts.get(0).getParagraphText();
            } else {
                paragraphText = split.getFirst().append(text.paragraphLayouts.get(0).getParagraphText());
            }
        } else {
            paragraphText = text.paragraphLayouts.get(0).getParagraphText();
        }

        FevParagraphLayout paragraphLayout = new FevParagraphLayout(copy, paragraphText);
        copy.paragraphLayouts.add(paragraphLayout);

        /* Phase 3: Add paragraphs in middle of text to be inserted. */
        for (int i = 1; i < text.paragraphLayouts.size() - 1; i++) {
            // Middle paragraphs of the inserted text, all but its first and last, are copied
            // whole.
            FevParagraphLayout textParagraphLayout = text.paragraphLayouts.get(i);
            FevParagraphLayout copyParagraphLayout = textParagraphLayout.copy(copy);
            copy.paragraphLayouts.add(copyParagraphLayout);
        }

        /* Phase 4: Add the joined last new paragraph and the remainder. */
        if (remainingParagraphText == null) {
            // With nothing after the insertion point, the last inserted paragraph is copied
            // unchanged; the inserted text has at least two paragraphs here, since the
            // single-paragraph case returned earlier.
            if (text.paragraphLayouts.size() >= 2) {
                FevParagraphLayout textParagraphLayout = text.paragraphLayouts.get(text.paragraphLayouts.size() - 1);
                FevParagraphLayout copyParagraphLayout = textParagraphLayout.copy(copy);
                copy.paragraphLayouts.add(copyParagraphLayout);
            }
        } else {
            if (text.paragraphLayouts.size() >= 2) {
                FevAttributedString paragraphString = text.paragraphLayouts.get(text.paragraphLayouts.size() - 1).getParagraphText();
                // The tail of the split paragraph is attached to the end of the last inserted
                // paragraph.
                paragraphString = paragraphString.append(remainingParagraphText);
                FevParagraphLayout joinedParagraphLayout = new FevParagraphLayout(copy, paragraphString);
                copy.paragraphLayouts.add(joinedParagraphLayout);
            } else {
                FevParagraphLayout remainingParagraphLayout = new FevParagraphLayout(copy, remainingParagraphText);
                copy.paragraphLayouts.add(remainingParagraphLayout);
            }
        }

        /* Phase 5: Add and copy the remaining layouts.*/
        for (int paragraphIndex = (paragraphCoordinates.getFirst() + 1); paragraphIndex < paragraphLayouts.size(); paragraphIndex++) {
            // Paragraphs after the target are copied unchanged.
            paragraphLayout = this.paragraphLayouts.get(paragraphIndex);
            FevParagraphLayout copyParagraphLayout = paragraphLayout.copy(copy);
            copy.paragraphLayouts.add(copyParagraphLayout);
        }

        copy.validate();

        return copy;
    }

    /**
     * Appends a character and returns a copy. Into an empty text it becomes one paragraph with the
     * edit state's attributes on its single character; a newline adds an empty paragraph; any
     * other character goes at the end of the last paragraph, styled from the determining map at
     * the edit state's cursor position rather than at the end.
     */
    public FevAttributedText concat(FevChar c, FevMultiLineTextFieldEditState editState) {
        FevAttributedText copy = this.copy();

        if (isEmpty()) {
            AttributedString attributedString = new AttributedString(new FevString(c).toString());
            FevAttributeMap map = editState.getAttributes();
            attributedString.addAttributes(map.getAttributeMap(), 0, 1);
            FevAttributedString paragraph = new FevAttributedString(attributedString);
            copy.paragraphLayouts = new ArrayList<FevParagraphLayout>();
            copy.paragraphLayouts.add(new FevParagraphLayout(copy, paragraph));
            copy.validate();
            return copy;
        }

        if (c.equals(FevChar.NL)) {
            FevAttributedString paragraph = FevAttributedString.EMPTY;
            FevParagraphLayout paragraphLayout = new FevParagraphLayout(copy, paragraph);
            if (paragraph == null) {
                Log.fatalTextExceptionThrow("Cannot add null paragarph to paraph strings in attributed text.");
            }
            copy.paragraphLayouts.add(paragraphLayout);
            copy.validate();
            return copy;
        }

        FevParagraphLayout lastPara = paragraphLayouts.get(paragraphLayouts.size() - 1);

        FevAttributeMap contextMap = getDeterminingMap(editState.getCursorPosition(), editState);
        FevAttributedString lastParaString = lastPara.getParagraphText().replaceString(new FevString(c), lastPara.length(), 0, editState, contextMap);

        lastPara = new FevParagraphLayout(copy, lastParaString);

        copy.paragraphLayouts.set(copy.paragraphLayouts.size()-1, lastPara);
        copy.validate();
        return copy;
    }

    /**
     * @return Returns the substring of the given paragraph starting at start and going forward
     *         up to length characters
     */
    public FevString textSubstring(int paragraphIndex, int start, int length) {
        // Clips at the paragraph end: for hello, start 3 and length 5 give lo.
        FevParagraphLayout paragraphLayout = paragraphLayouts.get(paragraphIndex);
        FevString text = paragraphLayout.getParagraphText().getText();
        if (start + length > text.length()) {
            return text.substring(start);
        } else {
            return text.substring(start, start+length);
        }
    }


    /**
     * A newline splits the paragraph at the offset: the second half replaces it and the first half
     * is inserted in front, so the paragraph count grows by one. A null second half becomes an
     * empty paragraph, and a null first half goes to Log.fatalTextExceptionThrow. Other characters
     * go through insertString. Example: abcd at 2 becomes ab and cd.
     */
    public FevAttributedText insertCharacter(FevChar c, int insertionPosition,
            FevMultiLineTextFieldEditState fieldEditState) {

        FevAttributedText copy = this.copy();
        FevPair<Integer, Integer> paragraphCoordinates = getParagraphCoordinates(insertionPosition);

        if (c.equals(FevChar.NL)) {
            FevAttributedString paragraph = paragraphLayouts.get(paragraphCoordinates.getFirst()).getParagraphText();
            FevPair<FevAttributedString, FevAttributedString> split = paragraph.split(paragraphCoordinates.getSecond());
            FevAttributedString firstPart = split.getFirst();
            FevAttributedString secondPart = split.getSecond();
            if (secondPart == null) {
                FevParagraphLayout paragraphLayout = new FevParagraphLayout(copy, FevAttributedString.EMPTY);
                copy.paragraphLayouts.set(paragraphCoordinates.getFirst(), paragraphLayout);
            } else {
                FevParagraphLayout paragraphLayout = new FevParagraphLayout(copy, secondPart);
                copy.paragraphLayouts.set(paragraphCoordinates.getFirst(), paragraphLayout);
            }

            if (split.getFirst() == null) {
                Log.fatalTextExceptionThrow("Cannot add null paragarph to paraph strings in attributed text.");
            }
            FevParagraphLayout firstParagraphLayout = new FevParagraphLayout(copy, firstPart);
            copy.paragraphLayouts.add(paragraphCoordinates.getFirst(), firstParagraphLayout);

            copy.validate();
            return copy;
        } else {

            FevAttributedText updatedText = insertString(new FevString(c), insertionPosition,
                    fieldEditState);
            updatedText.validate();
            return updatedText;
        }

    }


    /**
     * Drops everything from the position on: earlier paragraphs are copied, the position's
     * paragraph keeps only its first part, and later paragraphs are left out. Returns this when
     * the position is already the length.
     */
    public FevAttributedText clearToEnd(int cursorPosition) {

        if (cursorPosition == length()) {
            return this;
        }

        FevAttributedText copy = this.copy();

        FevPair<Integer, Integer> paragraphCoordinates = getParagraphCoordinates(cursorPosition);
        FevParagraphLayout paragraphLayout = paragraphLayouts.get(paragraphCoordinates.getFirst());
        FevAttributedString paragraphText = paragraphLayout.getParagraphText();
        ArrayList<FevParagraphLayout> updatedParagraphLayouts = new ArrayList<FevParagraphLayout>();
        for (int i = 0; i < paragraphCoordinates.getFirst(); i++) {
            updatedParagraphLayouts.add(paragraphLayouts.get(i).copy(copy));
        }

        FevPair<FevAttributedString, FevAttributedString> split = paragraphText.split(paragraphCoordinates.getSecond());
        FevParagraphLayout truncatedParagraphLayout = new FevParagraphLayout(copy, split.getFirst());
        updatedParagraphLayouts.add(truncatedParagraphLayout);
        copy.paragraphLayouts = updatedParagraphLayouts;
        copy.validate();
        return copy;
    }

    /**
     * returns a string with the s inserted at position.
     */
    public FevAttributedText insertString(FevString s, int insertionPosition, FevMultiLineTextFieldEditState fieldEditState) {
        // Splits s into paragraph runs and single newline tokens and applies each in order to the
        // running copy, moving the position by each token's length. Example: tokens ab, newline
        // and cd inserted at 0 land at positions 0, 2 and 3.
        FevAttributedText copy = this.copy();
        ArrayList<FevString> paragraphsWithNewlines = s.getParagraphsWithNewLines();
        for (FevString token : paragraphsWithNewlines) {
            if (token.length() == 1 && token.substring(0, 1).equals("\n")) {
                copy = copy.insertCharacter(FevChar.NL, insertionPosition, fieldEditState);
            } else {
                copy = copy.insertParagraphString(token, insertionPosition, fieldEditState);
            }

            insertionPosition += token.length();
        }

        copy.validate();
        return copy;
    }

    /**
     * Inserts newline-free text into one paragraph through replaceString with a replaced length of
     * 0, styled from getDeterminingMap at the insertion position. The map is read from this text,
     * which has the same content as the copy at this point.
     */
    public FevAttributedText insertParagraphString(FevString s, int insertionPosition, FevMultiLineTextFieldEditState editState) {
        FevAttributedText copy = this.copy();
        FevPair<Integer, Integer> paragraphCoordinates = copy.getParagraphCoordinates(insertionPosition);
        FevParagraphLayout paragraphLayout = copy.paragraphLayouts.get(paragraphCoordinates.getFirst());

        FevAttributedString paragraph = paragraphLayout.getParagraphText();
        FevAttributeMap contextMap = getDeterminingMap(insertionPosition, editState);
        FevAttributedString updatedParagraphText = paragraph.replaceString(s, paragraphCoordinates.getSecond(), 0, editState, contextMap);
        FevParagraphLayout updatedParagraphLayout = new FevParagraphLayout(copy, updatedParagraphText);
        copy.getParagraphLayouts().set(paragraphCoordinates.getFirst(), updatedParagraphLayout);
        copy.validate();
        return copy;
    }

    /**
     * Removing the position at a paragraph's end merges the paragraphs: ab and cd with position 2
     * become abcd.
     */
    public FevAttributedText removeCharacter(int position) {
        return removeSection(position, 1);
    }

    /**
     * Removes length positions from start and returns a copy; only start 0 with length 0 returns
     * this. Within one paragraph, a range from offset 0 covering the whole paragraph removes that
     * paragraph with its separator, so ab and cd with start 0 and length 2 leave cd, and an
     * emptied list gets one empty paragraph. Other ranges inside a paragraph are replaced with
     * empty text.
     */
    public FevAttributedText removeSection(int start, int length) {
        if (start == 0 && length == 0) return this;

        FevAttributedText copy = this.copy();

        FevPair<Integer, Integer> paragraphCoordinatesOfStart = getParagraphCoordinates(start);
        FevPair<Integer, Integer> paragraphCoordinatesOfStop = getParagraphCoordinates(start + length);

        if (paragraphCoordinatesOfStart.getFirst().intValue() == paragraphCoordinatesOfStop.getFirst().intValue()) {
            FevParagraphLayout paragraphLayout = paragraphLayouts.get(paragraphCoordinatesOfStart.getFirst());
            FevAttributedString paragraphText = paragraphLayout.getParagraphText();
            if (paragraphCoordinatesOfStart.getSecond() == 0 && paragraphText.length() <= length) {
                copy.paragraphLayouts.remove((int) paragraphCoordinatesOfStart.getFirst());
                if (copy.paragraphLayouts.size() == 0) {
                    copy.paragraphLayouts.add(new FevParagraphLayout(copy, FevAttributedString.EMPTY));
                }
                return copy;
            } else {
                paragraphText = paragraphText.replaceString(FevString.EMPTY,
                        paragraphCoordinatesOfStart.getSecond(), length, null, null);
                FevParagraphLayout updatedParagraphLayout = new FevParagraphLayout(copy, paragraphText);
                copy.paragraphLayouts.set(paragraphCoordinatesOfStart.getFirst(), updatedParagraphLayout);
                return copy;
            }
        } else {
            // Get the first layout.
            FevParagraphLayout startParagraphLayout = paragraphLayouts.get(paragraphCoordinatesOfStart.getFirst());
            FevAttributedString startParagraphText = startParagraphLayout.getParagraphText();
            FevPair<FevAttributedString, FevAttributedString> split1 = startParagraphText.split(paragraphCoordinatesOfStart.getSecond());
            FevAttributedString startRemainder = split1.getFirst();
            if (startRemainder == null) {
                startRemainder = FevAttributedString.EMPTY;
            }

            FevParagraphLayout stopParagraphLayout = paragraphLayouts.get(paragraphCoordinatesOfStop.getFirst());
            FevAttributedString stopParagraphText = stopParagraphLayout.getParagraphText();
            FevPair<FevAttributedString, FevAttributedString> split2 = stopParagraphText.split(paragraphCoordinatesOfStop.getSecond());
            FevAttributedString stopRemainder = split2.getSecond();
            FevAttributedString join = null;
            if (stopRemainder == null) {
                join = startRemainder;
            } else {
                join = startRemainder.append(stopRemainder);
            }

            FevParagraphLayout joinedParagraphLayout = new FevParagraphLayout(copy, join);

            ArrayList<FevParagraphLayout> updatedParagraphLayouts = new ArrayList<FevParagraphLayout>();
            // Indexes run over the copy's list, which has this list's size; entries after the
            // start paragraph up to the stop paragraph match no branch and are dropped.
            for (int i = 0; i < copy.paragraphLayouts.size(); i++) {

                if (i < paragraphCoordinatesOfStart.getFirst()) {
                    updatedParagraphLayouts.add(paragraphLayouts.get(i).copy(copy));
                } else if (i == paragraphCoordinatesOfStart.getFirst()) {
                    if (join == null) {
                        Log.fatalTextExceptionThrow("Cannot add null paragraph to paragraph strings in FevAttributedText");
                    }
                    updatedParagraphLayouts.add(joinedParagraphLayout);
                } else if (i > paragraphCoordinatesOfStop.getFirst()) {
                    updatedParagraphLayouts.add(paragraphLayouts.get(i).copy(copy));
                }
            }
            copy.paragraphLayouts = updatedParagraphLayouts;
            copy.validate();
            return copy;
        }

    }


    /**
     * Attributes of the character at the paragraph-relative offset of the position.
     */
    public FevAttributeMap getAttributes(int insertionIndex) {
        FevPair<Integer, Integer> paragraphCoordinatesOfStart = getParagraphCoordinates(insertionIndex);
        FevParagraphLayout paragraphLayout = paragraphLayouts.get(paragraphCoordinatesOfStart.getFirst());
        return paragraphLayout.getAttributeOfCharacter(paragraphCoordinatesOfStart.getSecond());
    }


    /**
     * Toggles style 0, 1 or 2 between two positions and returns a copy; only start and stop both 0
     * return this. On or off is decided once from the character at start: if it lacks the style,
     * the whole range gets it. An unknown style is logged and leaves the flag off.
     */
    public FevAttributedText toggleStyle(int styleOption, int start, int stop) {
        if (start == 0 && stop == 0) return this;

        FevAttributedText copy = this.copy();

        FevPair<Integer, Integer> paragraphCoordinatesOfStart = getParagraphCoordinates(start);
        FevPair<Integer, Integer> paragraphCoordinatesOfStop = getParagraphCoordinates(stop);

        boolean styleOn = false;
        FevParagraphLayout firstParagraph = paragraphLayouts.get(paragraphCoordinatesOfStart.getFirst());
        int firstOffset = paragraphCoordinatesOfStart.getSecond();
        boolean on = false;
        switch (styleOption) {
            case 0: // bold
                on = !firstParagraph.isBold(firstOffset);
                break;
            case 1: // underlined
                on = !firstParagraph.isUnderlined(firstOffset);
                break;
            case 2: // italic
                on = !firstParagraph.isItalic(firstOffset);
                break;
            default:
                Log.fatal("Unknown style constant: %d", styleOption);
        }

        // Both ends in one paragraph: the style is set between the two offsets and that
        // paragraph's layout is replaced.
        if (paragraphCoordinatesOfStart.getFirst().intValue() == paragraphCoordinatesOfStop.getFirst().intValue()) {
            FevParagraphLayout paragraphLayout = paragraphLayouts.get(paragraphCoordinatesOfStart.getFirst());
            FevAttributedString paragraphText = paragraphLayout.getParagraphText();
            paragraphText = paragraphText.setStyle(styleOption, on, paragraphCoordinatesOfStart.getSecond(), paragraphCoordinatesOfStop.getSecond());
            FevParagraphLayout updatedParagraphLayout = new FevParagraphLayout(copy, paragraphText);
            copy.paragraphLayouts.set(paragraphCoordinatesOfStart.getFirst(), updatedParagraphLayout);
            return copy;
        } else {
            // Process first paragraph layout.
            FevParagraphLayout startParagraphLayout = paragraphLayouts.get(paragraphCoordinatesOfStart.getFirst());
            FevAttributedString startParagraphText = startParagraphLayout.getParagraphText();
            FevPair<FevAttributedString, FevAttributedString> split1 = startParagraphText.split(paragraphCoordinatesOfStart.getSecond());
            FevAttributedString updatedStartParagraphText = split1.getSecond();
            if(updatedStartParagraphText != null && updatedStartParagraphText.length() > 0) {
                updatedStartParagraphText = updatedStartParagraphText.setStyle(styleOption, on, 0, updatedStartParagraphText.length() -1);
            }
            updatedStartParagraphText = split1.getFirst().append(updatedStartParagraphText);
            FevParagraphLayout updatedStartParagraphLayout = new FevParagraphLayout(copy, updatedStartParagraphText);
            copy.paragraphLayouts.set(paragraphCoordinatesOfStart.getFirst(), updatedStartParagraphLayout);

            // Process last paragraph layout
            FevParagraphLayout stopParagraphLayout = paragraphLayouts.get(paragraphCoordinatesOfStop.getFirst());
            // Stop paragraph: the part before the stop offset is styled and rejoined to the rest;
            // with no head, the rest alone or an empty string is used.
            FevAttributedString stopParagraphText = stopParagraphLayout.getParagraphText();
            FevPair<FevAttributedString, FevAttributedString> split2 = stopParagraphText.split(paragraphCoordinatesOfStop.getSecond());
            FevAttributedString updatedStopParagraphText = split2.getFirst();
            if(updatedStopParagraphText != null && updatedStopParagraphText.length() > 0) {
                updatedStopParagraphText = updatedStopParagraphText.setStyle(styleOption,on,0, paragraphCoordinatesOfStop.getSecond());
            }
            if (updatedStopParagraphText == null) {
                updatedStopParagraphText = split2.getSecond() == null ? FevAttributedString.EMPTY : split2.getSecond();
            } else {
                updatedStopParagraphText = updatedStopParagraphText.append(split2.getSecond());
            }
            FevParagraphLayout updatedStopParagraphLayout = new FevParagraphLayout(copy, updatedStopParagraphText);
            copy.paragraphLayouts.set(paragraphCoordinatesOfStop.getFirst(), updatedStopParagraphLayout);


            // Process middle paragraphs
            int startParagraphIndex = paragraphCoordinatesOfStart.getFirst() + 1;
            // Paragraphs strictly between start and stop are read from the copy, whose entries are
            // copies of the originals, and styled over their length.
            int stopParagraphIndex = paragraphCoordinatesOfStop.getFirst() - 1;
            for (int i = startParagraphIndex; i <= stopParagraphIndex; i++) {
                FevParagraphLayout paragraphLayout = copy.paragraphLayouts.get(i);
                FevAttributedString paragraphText = paragraphLayout.getParagraphText();
                // The range stops before the last character, so a paragraph shorter than two has
                // nothing to style, and an empty range would be refused.
                if (paragraphText.length() < 2) continue;
                paragraphText = paragraphText.setStyle(styleOption, on, 0, paragraphText.length() - 1);
                FevParagraphLayout updatedParagraphLayout = new FevParagraphLayout(copy, paragraphText);
                copy.paragraphLayouts.set(i, updatedParagraphLayout);
            }

            copy.validate();
            return copy;
        }
    }


    /**
     * Applies an attribute map between two positions of one paragraph; positions in different
     * paragraphs go to Log.fatalTextExceptionThrow. applyMap is given the copy as its parent
     * argument, and its result replaces the old entry in the copy.
     */
    public FevAttributedText applyMapToSingleParagraphSection(FevAttributeMap map, int start, int stop) {
        FevAttributedText copy = this.copy();
        FevPair<Integer, Integer> paragraphCoordinatesOfStart = getParagraphCoordinates(start);
        FevPair<Integer, Integer> paragraphCoordinatesOfStop = getParagraphCoordinates(stop);

        if (paragraphCoordinatesOfStart.getFirst().intValue() != paragraphCoordinatesOfStop.getFirst().intValue()) {
            Log.fatalTextExceptionThrow("Trying to apply map across paragraphs.");
        }

        FevParagraphLayout paragraphLayout = paragraphLayouts.get(paragraphCoordinatesOfStart.getFirst());
        paragraphLayout = paragraphLayout.applyMap(copy, map, paragraphCoordinatesOfStart.getSecond(), paragraphCoordinatesOfStop.getSecond());

        copy.paragraphLayouts.set(paragraphCoordinatesOfStart.getFirst(), paragraphLayout);

        return copy;
    }

    /**
     * Checks that no layout is null and that each layout's parent has this text's hash code.
     * Ownership matters because the start line, offset and pixel lookups search for a layout in
     * its owner's list.
     */
    private void validate() {
        for (FevParagraphLayout paragraph : paragraphLayouts) {
            if (paragraph == null) {
                Log.fatalTextExceptionThrow("Cannot have null paragraph layout in attributed text.");
            }
        }

        for (FevParagraphLayout paragraphLayout : paragraphLayouts) {
            if (paragraphLayout.getParentAttributedText().hashCode() != this.hashCode()) {
                Log.fatalTextExceptionThrow("Paragraph layouts have to have this as their parent.");
            }
        }


    }

    public FevAttributedText replaceCharAt(FevChar c, int cursorPosition) {
        Log.fatalTextExceptionThrow("Not implemented yet");
        return null;
    }


    /**
     * Builds a new text with the same width and locale and re-parents each layout through
     * copy(parent); the version comes from the base constructor.
     */
    public FevAttributedText copy() {
        FevAttributedText copy = new FevAttributedText();
        copy.widthInPixels = this.widthInPixels;
        copy.paragraphLayouts = new ArrayList<FevParagraphLayout>();
        for (FevParagraphLayout paragraphLayout : paragraphLayouts) {
            if (paragraphLayout == null) {
                Log.fatalTextExceptionThrow("Cannot add null paragraph layout to paragraph layouts in attributed text.");
            }
            FevParagraphLayout updatedParagraphLayout = paragraphLayout.copy(copy);
            copy.paragraphLayouts.add(updatedParagraphLayout);
        }
        if (paragraphLayouts.size() == 0) {
            copy.paragraphLayouts.add(new FevParagraphLayout(this, FevAttributedString.EMPTY));
        }
        copy.locale = this.locale;
        return copy;
    }


    /**
     * Returns a copy laid out for a report format: the width comes from the spec's display
     * settings, and each paragraph text is converted by the spec before a new layout is built on
     * the copy. The list made by copy() is discarded and rebuilt.
     */
    public FevAttributedText getCopyUpdatedToMatchReportFormatSpec(
            FevNoteTextBlockTermReportFormatSpec noteTextBlockTermReportFormatSpec) {

        FevAttributedText copy = this.copy();
        copy.widthInPixels = noteTextBlockTermReportFormatSpec.getDisplaySpec().getWidth();
        copy.paragraphLayouts = new ArrayList<FevParagraphLayout>();

        for (FevParagraphLayout paragraphLayout : paragraphLayouts) {
            FevAttributedString paragraphText = paragraphLayout.getParagraphText();
            paragraphText = paragraphText.getCopyUpdatedToMatchReportFormatSpec(
                    noteTextBlockTermReportFormatSpec);
            FevParagraphLayout updatedParagraphLayout = new FevParagraphLayout(copy, paragraphText);
            copy.paragraphLayouts.add(updatedParagraphLayout);
        }

        return copy;
    }

    /**
     * Returns a copy with a new pixel width and new layouts for the same paragraph texts; the
     * width is assigned before the layouts are created, so a layout that reads its parent's width
     * while being built sees the new value.
     */
    public FevAttributedText getCopyWithUpdatedWidth(int width) {
        FevAttributedText copy = this.copy();
        copy.widthInPixels = width;
        copy.paragraphLayouts = new ArrayList<FevParagraphLayout>();

        for (FevParagraphLayout paragraphLayout : paragraphLayouts) {
            FevParagraphLayout updatedParagraphLayout = new FevParagraphLayout(copy, paragraphLayout.getParagraphText());
            copy.paragraphLayouts.add(updatedParagraphLayout);
        }

        return copy;
    }


    private FevParagraphLayout getParagraphLayout(int paragraphIndex) {
        return paragraphLayouts.get(paragraphIndex);
    }

    /**
     * Returns the live list rather than a copy; insertParagraphString writes through it.
     */
    private ArrayList<FevParagraphLayout> getParagraphLayouts() {
        return paragraphLayouts;
    }


    public void draw(FevG2D g2D, int firstLine, int lastLine, float x, float y) {
        float yPos = y;

        for (FevParagraphLayout paragraphLayout : paragraphLayouts) {
            if (paragraphLayout.getEndLine() < firstLine) {
                continue;
            }
            if (paragraphLayout.getStartLine() >= lastLine) {
                continue;
            }
            int paragraphStartLine = 0;
            if (paragraphLayout.getStartLine() < firstLine) {
                paragraphStartLine = firstLine - paragraphLayout.getStartLine();
            }
            int paragraphEndLine = paragraphLayout.getNumberLines();
            if (paragraphLayout.getEndLine() >= lastLine) {
                paragraphEndLine = lastLine - paragraphLayout.getStartLine();
            }
            yPos = paragraphLayout.draw(g2D, paragraphStartLine,
                    paragraphEndLine, x, yPos);
        }
    }


    // Stream methods.
    @Override
    public void write(FevOutputStream out) throws FevStreamException {
        // Writes the start marker, version byte, paragraph count, each paragraph compressed, the
        // optional locale and the end marker; read_V2 reads in exactly this order, and the markers
        // must match those read.
        out.writeMarker((short) 12010);
        out.writeByte(version);
        out.writeInt(paragraphLayouts.size());
        for (FevParagraphLayout paragraphLayout : paragraphLayouts) {
            FevAttributedString paragraphText = paragraphLayout.getParagraphText();
            paragraphText = paragraphText.compress();
            paragraphText.write(out);
        }
        out.writePossiblyNullFevLocale(locale);
        out.writeMarker((short) 12011);
    }

    @Override
    public void read(FevInputStream in) throws FevStreamException {
        // Reads the start marker and version, dispatches to the reader for that version, checks
        // the end marker, then resets the version so a later write uses the current format. A text
        // with no paragraphs after reading gets one empty paragraph.
        in.readMarker((short) 12010);
        version = in.readByte();
        switch(version) {
            case 0:
                read_V0(in);
                break;
            case 1:
                read_V1(in);
                break;
            case 2:
                read_V2(in);
                break;
            default:
                Log.fatal("Unknown version for FevMultilineAttributedStatefulText");
        }
        in.readMarker((short) 12011);
        version = ATTRIBUTED_TEXT_CURRENT_VERSION;

        if (paragraphLayouts.size() == 0) {
            paragraphLayouts.add(new FevParagraphLayout(this, FevAttributedString.EMPTY));
        }

    }

    /**
     * Version 0 holds one text run: a count that must be 1, the text, a font and a width that is
     * read and ignored, in that order. The text is split on newlines, a trailing empty token is
     * dropped, and each paragraph gets the font's attributes; the locale stays unset.
     */
    public void read_V0(FevInputStream in) throws FevStreamException {
        int numberTextRuns = in.readInt();
        if (numberTextRuns != 1) {
            Log.fatal("Only expecting one text run for version 0 data."
                    + "Found: %d", numberTextRuns);
        }
        FevString text = FevString.constructFevStringFromInputStream(in);
        FevFont font = FevFont.constructFevFontFromInputStream(in);

        FevStringTokenizer tokenizer = new FevStringTokenizer(text);
        ArrayList<FevString> tokens = tokenizer.getTokens();
        in.readInt(); // Old document width, not used.

        if (tokens.size() > 0 && tokens.get(tokens.size() - 1).length() == 0) {
            tokens.remove(tokens.size() - 1);
        }

        paragraphLayouts = new ArrayList<FevParagraphLayout>();
        FevAttributeMap map = font.getAttributeObjectMap();
        for (FevString token : tokens) {
            AttributedString attributedString = new AttributedString(token.toString());
            FevAttributedString fevAttributedString = new FevAttributedString(attributedString);
            fevAttributedString = fevAttributedString.addAttributes(map);
            FevParagraphLayout paragraphLayout = new FevParagraphLayout(this, fevAttributedString);
            paragraphLayouts.add(paragraphLayout);
        }
        validate();
    }

    /**
     * Version 1: a paragraph count and that many attributed strings, with no locale.
     */
    public void read_V1(FevInputStream in) throws FevStreamException {
        paragraphLayouts = new ArrayList<FevParagraphLayout>();
        int numberParagraphs = in.readInt();
        for (int i = 0; i < numberParagraphs; i++) {
            FevAttributedString paragraph = new FevAttributedString(in);
            FevParagraphLayout paragraphLayout = new FevParagraphLayout(this, paragraph);
            paragraphLayouts.add(paragraphLayout);
        }
        validate();

    }

    /**
     * Version 2 is version 1 followed by the possibly null locale, the layout that write produces.
     */
    public void read_V2(FevInputStream in) throws FevStreamException {
        paragraphLayouts = new ArrayList<FevParagraphLayout>();
        int numberParagraphs = in.readInt();
        for (int i = 0; i < numberParagraphs; i++) {
            FevAttributedString paragraph = new FevAttributedString(in);
            FevParagraphLayout paragraphLayout = new FevParagraphLayout(this, paragraph);
            paragraphLayouts.add(paragraphLayout);
        }
        locale = in.readPossiblyNullFevLocale();
        validate();

    }

    /**
     * Stream constructor; it does not run the base constructor, so the width stays 0, while the
     * field initializers still give the empty list and the 20 pixel height.
     */
    public FevAttributedText(FevInputStream in) throws FevStreamException {
        read(in);
    }

    @Override
    public String toString() {
        // Same characters as getText, as a java.lang.String.
        return getText().toString();
    }


}
