package com.lanrevel.text.block;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.fevforms.FevDataEntryTopForm;
import com.lanrevel.fev.fevforms.FevDataFormSpec;
import com.lanrevel.fevgdi.drawing.FevAffineTransform;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevDimensionFloat;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.image.FevImage;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.evaluation.result.FevBooleanExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.FevActionInfo;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockTerm;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevNoteTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevUnitValueTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.pagegraphics.FevPageGraphics;
import com.lanrevel.pagegraphics.FevPageGraphicsFormat;
import com.lanrevel.report.generator.data.FevReportPageData;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * A FevTextBlock (also known as an output block, because it is used to represent report output) is a rectangular area
 * where the contents are filled with characters, like a terminal screen. A text block can contain
 * multiple text areas which do not need to be contiguous or align with each other. This functionality
 * is used for outputting reports, but be sure to note that the usage of the text block layout mechanism
 * is very different from the design form layout mechanisms (though they do use some of the same classes).
 */
public class FevTextBlock
  extends FevTextBlockElement
  implements FevStreamable
  {
    private static final FevColor NORMAL_BACKGROUND_COLOR = FevColor.Color_Fev_PaperBlue;
    private static final FevColor EMPTY_BACKGROUND_COLOR = FevColor.Color_Fev_PaperPink;

    private ArrayList<FevTextBlockElement> textBlockElements = new ArrayList<FevTextBlockElement>();
    private FevDimension sizeInPixels;
    private int indexOfSortingText = 0;
    private FevTextBlockTerm ownerTextBlockTerm; // the definition that created this text block (stored during translation to avoid lots of reevaluation)

    private boolean columnInPaginationBlock = false; // whether this block is a column component in a pagination block.

    private boolean reportBlock = false; // This is true if the text block is a text block derived from a report scheme, as opposed to a layout scheme or an action scheme.

    private FevPageGraphics textBlockPageGraphics;
    private int pageGraphicsIndexInReportData = -1;

    private FevReportPageData parentReportPageData;

    private int iterationCount = 0;

    private boolean outlined;
    private boolean variableHeight = false;

    private FevDataFormSpec reportContextDataFormSpec;

    public static FevColor getEmptyBackgroundColor()
      {
        return FevTextBlock.EMPTY_BACKGROUND_COLOR;
      }

    public static FevColor getNormalBackgroundColor()
      {
        return FevTextBlock.NORMAL_BACKGROUND_COLOR;
      }

    /**
     * Leaves sizeInPixels null. copy() and constructFevTextBlockFromInputStream use this
     * constructor and fill the size afterwards.
     */
    public FevTextBlock(FevTextBlock parentTextBlock)
      {
        super((byte) 100, parentTextBlock);
      }

    public FevTextBlock(FevTextBlock parentTextBlock, FevDimension sizeInPixels)
      {
        super((byte) 100, parentTextBlock, new FevPoint(0, 0));
        this.sizeInPixels = sizeInPixels;
      }

    public FevTextBlock(FevTextBlock parentTextBlock, FevDimension sizeInPixels,
            ArrayList<FevTextBlockElement> textBlockElements)
      {
        this(parentTextBlock, sizeInPixels);
        // Each element is copied with this block as its parent, so the caller's elements are not
        // changed.
        this.textBlockElements = new ArrayList<FevTextBlockElement>();
        for (FevTextBlockElement textBlockElement : textBlockElements)
          this.textBlockElements.add(textBlockElement.copy(this));
        checkValidity();
      }

    public FevTextBlock(FevTextBlock parent, FevDimension sizeInPixels, FevPoint position)
      {
        super((byte) 100, parent, position);
        this.sizeInPixels = sizeInPixels;
      }

    /**
     * Constructs a text block containing one line of text at the specified position with the specified text format.
     * 
     * Warning: This method is not the recommended constructor. Use the default constructor (which has no text),
     * and then perform a getCopyWithUpdatedTextBlockElements() to construct a block with the desired text
     * elements.
     */
    public FevTextBlock(FevString text, FevFont textFont)
      {
        // Note that specifying the dimension without a specified position implies that the upper left hand corner
        // of the text element will be located at the upper left hand corner of the text block.
        this(text, textFont.getIntegerBoundingDimensionOfString(text));
        // Replaces the default-font format set by the delegated constructor with one using the
        // given font.
        textBlockElementFormat = new FevTextBlockElementFormat(textFont, 0, 0, null);
      }

    /**
     * Constructs a text block containing one line of text with the specified size, using the default font.
     * 
     * Warning: This method is not the recommended constructor. Use the default constructor (which has no text),
     * and then perform a getCopyWithUpdatedTextBlockElements() to construct a block with the desired text
     * elements.
     */
    public FevTextBlock(FevString text, FevDimension sizeInPixels)
      {
        // Note that specifying the dimension without a specified position implies that the upper left hand corner
        // of the text element will be located at the upper left hand corner of the text block.
        super((byte) 100, null, new FevPoint(0, 0));
        FevTextBlockTextElement textElement = new FevTextBlockTextElement(this, new FevPoint(0, 0), text);
        // A zero width becomes 10 pixels and the height is kept; for example, 0 by 16 becomes 10
        // by 16.
        if (sizeInPixels.getWidth() == 0)
            sizeInPixels = new FevDimension(10, sizeInPixels.getHeight());
        this.sizeInPixels = sizeInPixels;
        textBlockElementFormat = new FevTextBlockElementFormat(FevFont.getDefaultFont(), 0, 0, null);
        textBlockElements.add(textElement);
        checkValidity();
      }
    
    public FevTextBlock(FevString text)
      {
        this(text, FevFont.convertTextInNominalCharactersToPixelDimension(text));
      }

    /**
     * Constructs an empty text block with the given pixel size.
     */
    public FevTextBlock(FevDimension sizeInPixels)
      {
        super((byte) 100, null, new FevPoint(0, 0));
        this.sizeInPixels = sizeInPixels;
      }

    public boolean isOutlined()
      {
        return outlined;
      }

    public void setOutlined(boolean outlined)
      {
        this.outlined = outlined;
      }

    public boolean isVariableHeight()
      {
        return variableHeight;
      }

    public void setVariableHeight(boolean variableHeight)
      {
        this.variableHeight = variableHeight;
      }

    /**
     * Returns true if the text block directly contains no FevTextBlockTextElement or FevTextBlockImageElement
     * elements. Note that this is not a deep test -- this text block might well contain other text blocks which in turn
     * contain text elements or image elements.
     */
    public boolean isTextBlockContainer()
      {
        // An empty block counts as a container here, whereas isTextContainer is false for an empty
        // block.
        for (FevTextBlockElement textBlockElement : textBlockElements)
            if (textBlockElement instanceof FevTextBlockTextElement
                    || textBlockElement instanceof FevTextBlockImageElement)
              {
                return false;
              }
        return true;
      }

    /**
     * Returns true if the text block contains only one or more FevTextBlockTextElements.
     */
    public boolean isTextContainer()
      {
        if (textBlockElements.size() == 0)
            return false;
        for (FevTextBlockElement textBlockElement : textBlockElements)
            if (!(textBlockElement instanceof FevTextBlockTextElement))
                return false;
        return true;
      }

    /**
     * Returns true if the text block contains a single image.
     */
    public boolean isImageContainer()
      {
        // The block must hold exactly one element, and it must be an image.
        if (textBlockElements.size() != 1)
            return false;
        for (FevTextBlockElement textBlockElement : textBlockElements)
            if (!(textBlockElement instanceof FevTextBlockImageElement))
                return false;
        return true;
      }

    @Override
    public FevDimension getSizeInPixels()
      {
        // A scale factor within 0.00001 of 1 counts as unscaled, and the stored dimension itself
        // is returned. Otherwise a new dimension is built; for example, 100 by 40 at 1.5 gives 150
        // by 60.
        if (Math.abs(getScaleFactor() - 1) < .00001f)
            return sizeInPixels;
        FevDimensionFloat dimensionFloat = new FevDimensionFloat(sizeInPixels.getWidth(), sizeInPixels.getHeight());
        dimensionFloat = dimensionFloat.scale(getScaleFactor(), getScaleFactor());
        return dimensionFloat.getDimension();
      }

    /**
     * Returns the text of the first text block element. It is called only when the text block is known to be a
     * text container.
     */
    public FevString getTextContainerTextOfFirstElement()
      {
        if (!isTextContainer())
            Log.fatal("Cannot get text from a non text container");
        return ((FevTextBlockTextElement) textBlockElements.get(0)).getText();
      }

    /**
     * Returns the text of the first text block element, or an empty string if there are no elements or the first
     * element is not a text element.
     */
    public FevString getTextOfFirstTextBlockElement()
      {
        if (getNumberTextBlockElements() == 0)
            return FevString.EMPTY;

        FevTextBlockElement textBlockElement = textBlockElements.get(0);
        if (!(textBlockElement instanceof FevTextBlockTextElement))
            return FevString.EMPTY;
        return ((FevTextBlockTextElement) textBlockElement).getText();
      }

    /**
     * Returns the text of all elements, separated by new lines. Nested text blocks contribute their own text.
     */
    public FevString getText()
      {
        FevStringBuilder sb = new FevStringBuilder();
        // Elements are separated by one newline, and nested blocks contribute their own joined
        // text. Any element that is not a text element is assumed to be a FevTextBlock.
        for (int elementIndex = 0; elementIndex < textBlockElements.size(); ++elementIndex)
          {
            if (elementIndex != 0)
                sb.append(FevChar.NL);
            FevTextBlockElement textBlockElement = textBlockElements.get(elementIndex);
            if (textBlockElement instanceof FevTextBlockTextElement)
              {
                FevTextBlockTextElement textBlockTextElement = (FevTextBlockTextElement) textBlockElements
                        .get(elementIndex);
                sb.append(textBlockTextElement.getText());
              }
            else
              {
                FevTextBlock textBlock = (FevTextBlock) textBlockElement;
                sb.append(textBlock.getText());
              }
          }

        return sb.toFevString();
      }

    public FevImage getImage()
      {
        // Returns the image of the first directly contained image element, or null. Nested blocks
        // are not searched.
        for (int elementIndex = 0; elementIndex < textBlockElements.size(); ++elementIndex)
          {
            FevTextBlockElement textBlockElement = textBlockElements.get(elementIndex);
            if (textBlockElement instanceof FevTextBlockImageElement)
              {
                FevTextBlockImageElement textBlockImageElement = (FevTextBlockImageElement) textBlockElements
                        .get(elementIndex);
                return textBlockImageElement.getImage();
              }
          }
        return null;
      }

    /**
     * This sets the text block element format without changing the width of the text block.
     * 
     * Todo: This is a bit of a hack. This and its companion function should be eliminated if at all possible. In particular this
     * function does not make sense for a non-text container.
     */
    public void setTextBlockElementFormatWithoutChangingWidth(FevTextBlockElementFormat textBlockElementFormat)
      {
        super.setTextBlockElementFormat(textBlockElementFormat);
        if (textBlockElementFormat != null)
          {
            // With a mask, both width and height are reset from the mask. Without a mask, outlined
            // blocks keep their size entirely.
            FevFont font = textBlockElementFormat.getFont();
            if (font != null)
              {
                // recalculate the height using this new font
                if (textBlockElementFormat.getMask() != null)
                  {
                    // if the display mask is non-null it determines the width of the field
                    int maxDisplayLength = FevEditSpec.getMaximumDisplayLengthOfStringsMatchingMask(textBlockElementFormat
                            .getMask(), font);
                    // todo: here is where user definable border widths are to be accounted for
                    sizeInPixels = new FevDimension(maxDisplayLength, font.getHeight());
                  }
                else if (!isOutlined())
                  {
                    // in all other cases the display mask is useless for determining width, so determine width by examination
                    int maxWidth = 0;int maxHeight = 0;
                    for (FevTextBlockElement textBlockElement : textBlockElements)
                      {
                        // Every element is cast to a text element, so this branch applies only to
                        // text containers.
                        FevTextBlockTextElement textBlockTextElement = (FevTextBlockTextElement) textBlockElement;
                        FevDimension elementBounds = font.getIntegerBoundingDimensionOfSingleLineString(textBlockTextElement
                                .getText());
                        int width = elementBounds.getWidth() + textBlockTextElement.getPosition().getX();
                        int height = elementBounds.getHeight() + textBlockTextElement.getPosition().getY();

                        maxWidth = Math.max(maxWidth, width);
                        maxHeight = Math.max(maxHeight, height);
                      }

                    // Only the height changes, taking the lowest text bottom including its y
                    // offset; the width is kept.
                    sizeInPixels = new FevDimension(sizeInPixels.getWidth(), maxHeight);
                  }
              }
          }
      }

    /**
     * This method changes the element format and performs the appropriate transformation of the element. This operation causes
     * existing font size information to be discarded. The element is left at the desired font size. IMPORTANT WARNING: This
     * implies
     * that this can only be done when the text element is being first created (or using the workspace which allows editing
     * elemements before they have been drawn. It is assumed that the layout system has already eliminated the name component spec
     * because those components must be at the elements designed size or the scale factor will be damaged.
     */
    @Override
    public FevDimension setTextBlockElementFormat(FevTextBlockElementFormat textBlockElementFormat)
      {
        super.setTextBlockElementFormat(textBlockElementFormat);
        if (textBlockElementFormat != null)
          {
            // constructor with size leaves the textblock format null
            FevFont font = textBlockElementFormat.getFont();
            if (textBlockElements.size() == 0)
              {
                // An empty block has nothing to measure, so its existing size is scaled by the
                // font's scale factor instead.
                sizeInPixels = sizeInPixels.scale(font.getFontScaleFactor());
                return sizeInPixels;
              }

            // recalculate the height using this new font
            if (textBlockElementFormat.getMask() != null)
              {
                // if the display mask is non-null it determines the width of the field
                int maxDisplayLength = FevEditSpec.getMaximumDisplayLengthOfStringsMatchingMask(textBlockElementFormat
                        .getMask(), font);
                // todo: here is where user definable border widths are to be accounted for
                sizeInPixels = new FevDimension(maxDisplayLength, font.getHeight());

              }
            else if (textBlockElements.size() > 0)
              {
                // in all other cases the display mask is useless for determining width, so determine width by examination
                int maxWidth = 0;
                int maxHeight = 0;
                // The new size is the furthest extent of the elements, positions included. For
                // example, an element at x 20 with text 80 pixels wide gives a width of 100.
                for (FevTextBlockElement textBlockElement : textBlockElements)
                  {
                    FevDimension elementBounds;
                    if (textBlockElement instanceof FevTextBlockTextElement)
                      {
                        FevTextBlockTextElement textBlockTextElement = (FevTextBlockTextElement) textBlockElement;
                        elementBounds = font.getIntegerBoundingDimensionOfSingleLineString(textBlockTextElement.getText());
                      }
                    else
                      {
                        // nested text blocks get the same format, and their positions are scaled by the font scale factor
                        FevTextBlock textBlock = (FevTextBlock) textBlockElement;
                        elementBounds = textBlock.setTextBlockElementFormat(textBlockElementFormat);
                        // For example, with a scale factor of 1.5 a nested block at (10, 4) moves
                        // to (15, 6).
                        FevPoint position = textBlock.getPosition();
                        float scaleFactor = font.getFontScaleFactor();
                        position = position.scale(scaleFactor, scaleFactor);
                        textBlock.position = position;
                      }
                    int width = elementBounds.getWidth() + textBlockElement.getPosition().getX();
                    int height = elementBounds.getHeight() + textBlockElement.getPosition().getY();

                    maxWidth = Math.max(maxWidth, width);
                    maxHeight = Math.max(maxHeight, height);
                  }
                sizeInPixels = new FevDimension(maxWidth, maxHeight);
              }
          }
        // The new size is returned so that a parent block can fold it into its own measurement.
        return sizeInPixels;
      }

    /**
     * This sets the text block element format, and makes no attempt to change the size of the text block. Note that this is
     * only valid when the text block is a text container.
     */
    public void setTextBlockElementFormatWithoutChangingSize(FevTextBlockElementFormat textBlockElementFormat)
      {
        if (!(isTextContainer()))
            Log.fatal("Cannot set text block element format on a non-text container.");
        super.setTextBlockElementFormat(textBlockElementFormat);
      }

    public FevReportPageData getParentReportPageData()
      {
        return parentReportPageData;
      }

    public void setParentReportPageData(FevReportPageData parentReportPageData)
      {
        this.parentReportPageData = parentReportPageData;
      }

    /**
     * Sets the page graphics index in reported data. At the same time, the text block's internal cached page graphics are
     * removed.
     */
    public void setPageGraphicsIndexInReportDataAndRemoveTextBlockPageGraphics(int pageGraphicsIndexInReportData)
      {
        // After this, drawScaled and click handling take graphics from the report data through the
        // index, once parentReportPageData is set.
        this.pageGraphicsIndexInReportData = pageGraphicsIndexInReportData;
        textBlockPageGraphics = null;
      }

    public int getIterationCount()
      {
        return iterationCount;
      }

    public void setIterationCount(int iterationCount)
      {
        this.iterationCount = iterationCount;
      }

    public FevTextBlock getCopyWithUpdatedTextBlockPageGraphics(FevPageGraphics textBlockPageGraphics)
      {
        // The supplied graphics are stored as given, replacing the copy made by copyData.
        FevTextBlock copy = copy(parentTextBlock);
        copy.textBlockPageGraphics = textBlockPageGraphics;
        return copy;
      }

    public FevPageGraphics getTextBlockPageGraphics()
      {
        return textBlockPageGraphics;
      }

    public int getNumberTextBlockElements()
      {
        return textBlockElements.size();
      }

    public FevTextBlock getCopyWithUpdatedTextBlockElements(ArrayList<FevTextBlockElement> textBlockElements)
      {
        FevTextBlock copy = copy(parentTextBlock);
        // The given elements are appended after the copies of this block's existing elements. Each
        // one is copied with the new block as parent.
        for (FevTextBlockElement textBlockElement : textBlockElements)
            copy.textBlockElements.add(textBlockElement.copy(copy));
        copy.checkValidity();
        return copy;
      }

    /**
     * Returns true if all the lines in a text block are all white space or blank.
     */
    @Override
    public boolean isAllWhiteSpace()
      {
        for (FevTextBlockElement textBlockElement : textBlockElements)
          {
            if (!textBlockElement.isAllWhiteSpace())
                return false;
          }
        return true;
      }

    public FevTextBlockTerm getOwnerTextBlockTerm()
      {
        return ownerTextBlockTerm;
      }

    public boolean isColumnInPaginationBlock()
      {
        return columnInPaginationBlock;
      }

    public FevTextBlock getCopyWithUpdatedColumnInPaginationBlockFlag(boolean columnInPaginationBlock)
      {
        FevTextBlock copy = copy(parentTextBlock);
        copy.columnInPaginationBlock = columnInPaginationBlock;
        return copy;
      }

    public boolean isReportBlock()
      {
        return reportBlock;
      }

    public FevTextBlock getCopyWithUpdatedReportBlockFlag(boolean reportBlock)
      {
        FevTextBlock copy = copy(parentTextBlock);
        copy.reportBlock = reportBlock;
        return copy;
      }

    public void setOwnerTextBlockTerm(FevTextBlockTerm ownerTextBlockTerm)
      {
        this.ownerTextBlockTerm = ownerTextBlockTerm;
      }

    @Override
    public FevRectangle getBoundingRectangle()
      {
        // The bounding rectangle and the bottom-right corner use the stored size, not the scaled
        // size from getSizeInPixels.
        return new FevRectangle(position, sizeInPixels);
      }

    /**
     * Returns the height in cells of 5 pixels. Any overflow causes the number of cells to be incremented to the next unit.
     */
    public int getHeightInCells()
      {
        // For example, height 12 gives 2 full cells and a remainder of 2, so 3 cells; height 10
        // gives exactly 2.
        int heightInCells = sizeInPixels.getHeight() / 5;
        if (sizeInPixels.getHeight() % 5 > 0)
            ++heightInCells;
        return heightInCells;
      }

    public FevTextBlock getCopyWithUpdatedSizeInPixels(FevDimension sizeInPixels)
      {
        FevTextBlock copy = copy(parentTextBlock);
        copy.sizeInPixels = sizeInPixels;
        return copy;
      }

    @Override
    public FevPoint getBottomRightPixelPositionInParentTextBlock()
      {
        return new FevPoint(position.getX() + sizeInPixels.getWidth(), position.getY() + sizeInPixels.getHeight());
      }

    /**
     * Adds a dashed line from (x,y) to (z,y) to a text block if x is less than z. This is used for adding a dashed
     * to a line that will accept text data. The length of the dashes are equal to the the length of the line.
     */
    public FevTextBlock addDashedElementToPadWhiteSpaceToTheRight()
      {
        // For example, with block width 100, furthest right edge 70 and a minus width of 6, the 30
        // pixels of padding hold 5 dashes starting at x 70.
        int furthestRightElement = 0;
        for (FevTextBlockElement textBlockElement : textBlockElements)
          {
            FevPoint bottomRight = textBlockElement.getBottomRightPixelPositionInParentTextBlock();
            furthestRightElement = Math.max(furthestRightElement, bottomRight.getX());
          }
        if (furthestRightElement < this.getSizeInPixels().getWidth())
          {
            int dashedWidth = this.getSizeInPixels().getWidth() - furthestRightElement;
            int numberDashes;
            if (this.getTextBlockElementFormat() == null)
                numberDashes = (int) (dashedWidth / FevFont.getDefaultFont().getMinusWidth());
            else
                numberDashes = (int) (dashedWidth / this.getTextBlockElementFormat().getFont().getMinusWidth());
            return this
                    .getCopyWithAddedTextBlockElement(new FevPoint(furthestRightElement, 0), FevString
                            .getCharRepetition(FevChar.MASK_MINUS, numberDashes));
          }
        else
            return this;
      }

    @Override
    public boolean isOverlapping(FevTextBlockElement textBlockElement)
      {
        return isOverlapping(position, getBottomRightPixelPositionInParentTextBlock(), textBlockElement.getPosition(),
                textBlockElement.getBottomRightPixelPositionInParentTextBlock());
      }

    public FevTextBlock getCopyWithAddedTextBlockElement(FevPoint position, FevString text)
      {
        FevTextBlock copy = copy(parentTextBlock);
        // Appends the new element. Existing elements at the same position are kept, and no overlap
        // check is made.
        FevTextBlockTextElement textBlockElement = new FevTextBlockTextElement(copy, position, text);
        copy.textBlockElements.add(textBlockElement);
        copy.checkValidity();
        return copy;
      }

    public FevTextBlock getCopyWithAddedTextBlockElement(FevString text)
      {
        return getCopyWithAddedTextBlockElement(new FevPoint(0, 0), text);
      }

    /**
     * Appends a new text element; nothing existing is replaced.
     */
    public FevTextBlock getCopyWithUpdatedTextBlockElement(int line, int column, FevString text)
      {
        // the column is used as the x coordinate and the line as the y coordinate
        return getCopyWithAddedTextBlockElement(new FevPoint(column, line), text);
      }

    public FevTextBlock getCopyWithAddedTextBlockElement(FevPoint position, FevTextBlockElement textBlockElement)
      {
        // todo: determine if position overlaps other elements?
        FevTextBlock updatedTextBlock = copy(parentTextBlock);
        // The element is repositioned first and then reparented to the new block. This adder does
        // not call checkValidity.
        FevTextBlockElement textBlockElementCopy = textBlockElement.getCopyWithUpdatedPosition(position);
        textBlockElementCopy = textBlockElementCopy.getCopyWithUpdatedParentTextBlock(updatedTextBlock);
        updatedTextBlock.textBlockElements.add(textBlockElementCopy);
        return updatedTextBlock;
      }

    public int getIndexOfTextBlockElement(FevTextBlockElement textBlockElement)
      {
        for (int textBlockElementIndex = 0; textBlockElementIndex < textBlockElements.size(); ++textBlockElementIndex)
          {
            FevTextBlockElement probeTextBlockElement = textBlockElements.get(textBlockElementIndex);
            if (probeTextBlockElement.equals(textBlockElement))
                return textBlockElementIndex;
          }
        Log.fatal("Expecting text block element to be in FevTextBlock.");
        return -1;
      }

    /**
     * Return true if any element in the text block overlaps another element in the text block.
     */
    public boolean hasOverlaps()
      {
        for (FevTextBlockElement textBlockElement : textBlockElements)
          {
            if (hasElementsThatThisElementOverlaps(textBlockElement))
                return true;
          }
        return false;
      }

    /**
     * Return true if any element in the text block overlaps a particular element.
     */
    public boolean hasElementsThatThisElementOverlaps(FevTextBlockElement element)
      {
        for (FevTextBlockElement textBlockElement : textBlockElements)
          {
            // Elements are matched with equals, so an element equal to the tested one is skipped
            // as itself. Pagination columns never count as overlapping.
            if (!(textBlockElement.equals(element)))
              {
                if (textBlockElement instanceof FevTextBlock)
                  {
                    FevTextBlock textBlock = (FevTextBlock) textBlockElement;
                    if (textBlock.isColumnInPaginationBlock())
                        continue;
                  }
                if (textBlockElement.isOverlapping(element))
                    return true;
              }
          }
        return false;
      }

    /*
     * @see com.lanrevel.text.block.FevTextBlockElement#isOverlapping()
     */
    @Override
    public boolean isOverlapping()
      {
        if (isColumnInPaginationBlock())
            return false;

        return super.isOverlapping();
      }

    /**
     * Returns the input panels for the elements of this text block.
     */
    public ArrayList<FevInputPanel> getInputPanelList(FevDirectLayout layout, FevDIState ownerState)
      {
        // At this level the text element is at the associated formatting element, so no position offset is required.
        return getInputPanelList(layout, ownerState, new FevPoint(0, 0), -1);
      }

    /**
     * Builds the input panels recursively. The top-level call passes -1, so each top-level element
     * controls its own panels. Nested blocks pass their top-level index down, so all their panels
     * report that index.
     */
    public ArrayList<FevInputPanel> getInputPanelList(FevDirectLayout layout, FevDIState ownerState,
            FevPoint currentPosition, int controllingTextBlockElementIndex)
      {
        ArrayList<FevInputPanel> inputPanelList = new ArrayList<FevInputPanel>();
        for (FevTextBlockElement textBlockElement : textBlockElements)
          {
            // The index is found with equals, so of several equal elements the first one's index
            // is used.
            int textBlockElementIndex = getIndexOfTextBlockElement(textBlockElement);
            int controllingIndex;
            if (controllingTextBlockElementIndex < 0)
                controllingIndex = textBlockElementIndex;
            else 
                controllingIndex = controllingTextBlockElementIndex;
            if (textBlockElement instanceof FevTextBlockTextElement)
              {
                // there is no apparent reason to support a text block
                Log.fatal("Shouldn't have a text block text element directly in a list of elements.");
              }
            else
              {
                FevTextBlock textBlock = (FevTextBlock) textBlockElement;
                if (textBlock.isTextBlockContainer())
                  {
                    ArrayList<FevInputPanel> inputPanels = textBlock.getInputPanelList(layout, ownerState, currentPosition
                            .translate(textBlock.getPosition()),controllingIndex);
                    inputPanelList.addAll(inputPanels);
                    if (textBlock.isOutlined())
                      {
                        // An outlined container adds one transparent panel over the whole block,
                        // after its children's panels. It carries the block's size and owner term.
                        FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout
                                .getParseContext(), ownerState, new FevString("```"), textBlockElementIndex, null);
                        inputPanel.setSize(textBlockElement.getSizeInPixels());
                        inputPanel.setOpaque(false);
                        inputPanel.setDynamicStatePixelPositionRelativeToBackground(textBlockElement.getPosition().translate(
                                currentPosition));
                        inputPanel.setOwnerTextBlockTerm(((FevTextBlock) textBlockElement).getOwnerTextBlockTerm());
                        inputPanel.setModel(true);
                        inputPanel.setOutlined(true);
                        inputPanelList.add(inputPanel);
                      }
                  }
                else if (textBlock.isTextContainer())
                  {
                    FevPoint textBlockElementPosition = textBlockElement.getPosition();
                    // A text container's format supplies the font. readSpecializedData gives
                    // legacy text containers the default font.
                    FevFont font = textBlockElement.getTextBlockElementFormat().getFont();
                    FevString text = textBlock.getText();
                    FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout
                            .getParseContext(), ownerState, text, textBlockElementIndex, font);
                    inputPanel.setDynamicStatePixelPositionRelativeToBackground(textBlockElementPosition.translate(
                            currentPosition));
                    inputPanel.getTextLayoutPane().setSize(textBlockElement.getSizeInPixels());
                    inputPanel.setModel(true);
                    inputPanel.setControllingTextBlockTermIndex(controllingIndex);
                    inputPanel.setOwnerTextBlockTerm(((FevTextBlock) textBlockElement).getOwnerTextBlockTerm());
                    inputPanelList.add(inputPanel);
                  }
                else if (textBlock.isImageContainer())
                  {
                    FevPoint textBlockElementPosition = textBlockElement.getPosition();
                    FevImage image = textBlock.getImage();
                    FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout
                            .getParseContext(), ownerState, image, textBlockElementIndex);
                    inputPanel.setDynamicStatePixelPositionRelativeToBackground(textBlockElementPosition.translate(currentPosition));
                    inputPanel.setModel(true);
                    inputPanel.setControllingTextBlockTermIndex(controllingIndex);
                    inputPanel.setOwnerTextBlockTerm(((FevTextBlock) textBlockElement).getOwnerTextBlockTerm());
                    inputPanelList.add(inputPanel);
                }
              }
          }
        return inputPanelList;
      }

    /**
     * Returns the size of the text block in nominal characters of 2 by 4 pixels, rounding any partial character up.
     */
    public FevDimension getSizeInNominalCharacters()
      {
        // Uses the scaled size. For example, 7 by 9 pixels gives 4 by 3 characters.
        FevDimension size = getSizeInPixels();
        int height = size.getHeight() / 4;
        if (size.getHeight() % 4 > 0)
            ++height;
        int width = size.getWidth() / 2;
        if (size.getWidth() % 2 > 0)
            ++width;
        return new FevDimension(width, height);
      }

    /**
     * @see com.lanrevel.text.block.FevTextBlockElement#copy(com.lanrevel.text.block.FevTextBlock)
     */
    @Override
    public FevTextBlock copy(FevTextBlock textBlockParent)
      {
        // Copies are deep: child elements are copied with the new block as parent, and the format
        // and page graphics are copied too. The owner term is shared.
        FevTextBlock copy = new FevTextBlock(textBlockParent);
        copy.copyData(this);
        copy.checkValidity();
        return copy;
      }

    protected void copyData(FevTextBlock source)
      {
        super.copyData(source);
        this.position = source.position;
        this.sizeInPixels = source.sizeInPixels;
        // A new list keeps edits to a copy from reaching the source's element list.
        this.textBlockElements = new ArrayList<FevTextBlockElement>();

        this.columnInPaginationBlock = source.columnInPaginationBlock;
        this.reportBlock = source.reportBlock;

        // this is an immutable object, and thus there is no requirement to be able to copy this
        this.ownerTextBlockTerm = source.ownerTextBlockTerm;

        // Each child is copied with this block as its parent so that checkValidity accepts the
        // copy.
        for (FevTextBlockElement textBlockElement : source.textBlockElements)
            textBlockElements.add(textBlockElement.copy(this));
        this.inkColorIndex = source.inkColorIndex;
        this.pageGraphicsIndexInReportData = source.pageGraphicsIndexInReportData;

        if (source.textBlockElementFormat == null)
            this.textBlockElementFormat = null;
        else
            this.textBlockElementFormat = source.textBlockElementFormat.copy();

        this.outlined = source.outlined;
        if (source.textBlockPageGraphics != null)
            this.textBlockPageGraphics = source.textBlockPageGraphics.copy();
      }

    @Override
    public void checkValidity()
      {
        // ensures that each child element is valid, has this block as its parent and has a position
        int numberElements = textBlockElements.size();
        // Each child validates itself first; then its parent link and position are checked.
        for (int i = 0; i < numberElements; ++i)
          {
            FevTextBlockElement element = textBlockElements.get(i);
            element.checkValidity();
            if (!(element.isParent(this)))
                Log.fatal("TextBlockElement has wrong parent");
            if (element.getPosition() == null)
                Log.fatal("Element has null position");
          }
      }

    /**
     * Returns the amount of the relative horizontal shrinkage required to ensure that the element
     * with the specified index can fit without overlapping any other elements. The text element is assumed to be single line,
     * and no
     * attempt is made take into account vertical relaxation of the element's bounding box, since the next lower element might
     * alter the path of expansion. Also this is the simplest way to do it.
     * 
     * @param textBlockElementIndex
     */
    public float getScalingFactorToEliminateOverlaps(int textBlockElementIndex)
      {
        FevTextBlockElement element = textBlockElements.get(textBlockElementIndex);

        FevRectangle compareeRectangle = element.getBoundingRectangle();
        FevPoint bottomRight = element.getBottomRightPixelPositionInParentTextBlock();
        FevPoint topLeft = element.getPosition();

        int numberElements = textBlockElements.size();

        //the horizontal size in pixels is bottom right corner minus top left corner
        int startingSizeXInCharacters = bottomRight.getX() - topLeft.getX() + 1;
        // The allowed width starts at the full width and only shrinks. Both end pixels count, so
        // topLeft x 10 and bottomRight x 49 give 40.
        int maxSizeXInCharacters = startingSizeXInCharacters;

        if (startingSizeXInCharacters == 0)
          {
            // the element has no width, so no scaling is needed
            return 1;
          }

        for (int j = 0; j < numberElements; ++j)
          {
            if (j != textBlockElementIndex)
              {
                FevTextBlockElement compareElement = textBlockElements.get(j);
                FevRectangle compareRectangle = compareElement.getBoundingRectangle();

                // Only compare elements that intersect this element.
                if (compareRectangle.intersects(compareeRectangle))
                  {
                    FevPoint compareTopLeft = compareElement.getPosition();
                    FevPoint compareBottomRight = compareElement.getBottomRightPixelPositionInParentTextBlock();
                    if (compareTopLeft.getY() <= bottomRight.getY() && topLeft.getY() <= compareBottomRight.getY())
                      {
                        // Only neighbours starting at or right of this element's left edge, and at
                        // or below its top, limit it. The limit is the gap to their left edge; for
                        // example, a neighbour at x 30 allows 20.
                        if (compareBottomRight.getX() >= topLeft.getX() && bottomRight.getX() >= compareTopLeft.getX()
                                && compareTopLeft.getX() >= topLeft.getX() && compareTopLeft.getY() >= topLeft.getY())
                          {
                            // expresses the amount of the available width before overlap. If the overlap
                            // is already established, this field would have a negative size.
                            int horizontalWidthToAvoidOverlap = compareTopLeft.getX() - topLeft.getX();
                            // we are looking for the smallest spacing, so keep going smaller
                            maxSizeXInCharacters = Math.min(maxSizeXInCharacters, horizontalWidthToAvoidOverlap);
                          }
                      }
                  }
              }
          }
        // An element running past the block's right edge is also limited to the block width. For
        // example, with block width 40 and topLeft x 10 the limit is 30.
        if (bottomRight.getX() > this.getSizeInPixels().getWidth())
          {
            int horizontalWidthToAvoidGoingBeyondRightEdge = this.getSizeInPixels().getWidth() - topLeft.getX();
            maxSizeXInCharacters = Math.min(maxSizeXInCharacters, horizontalWidthToAvoidGoingBeyondRightEdge);
          }
        // This is the ratio of allowed width to starting width; for example, 20 / 40 gives 0.5. It
        // is 1 when nothing limits the element and 0 when a neighbour starts at the same x.
        return (float) maxSizeXInCharacters / startingSizeXInCharacters;
      }

    public FevString getSortingText()
      {
        if (isTextContainer())
            return getTextContainerTextOfFirstElement();

        if (!isTextBlockContainer())
            Log
                    .fatal("Sort keys should only be requested of text block containers.");

        ArrayList<FevPair<Integer, FevString>> keys = new ArrayList<FevPair<Integer, FevString>>();
        for (FevTextBlockElement textBlockElement : textBlockElements)
          {
            FevTextBlock textBlock = (FevTextBlock) textBlockElement;
            if (textBlock.isTextContainer())
              {
                // Only nested text containers contribute a key: the text of their first element
                // plus their format's sort priority.
                int sortPriority = textBlock.getTextBlockElementFormat().getSortPriority();
                FevString text = textBlock.getTextContainerTextOfFirstElement();
                keys.add(new FevPair<Integer, FevString>(sortPriority, text));
              }
          }

        // higher sort priorities come first
        Collections.sort(keys, new Comparator<FevPair<Integer, FevString>>()
          {
            @Override
            public int compare(FevPair<Integer, FevString> o1, FevPair<Integer, FevString> o2)
              {
                return (o2.getFirst() - o1.getFirst());
              }
          });
        // Keys are concatenated without separators. For example, priority 1 "B" and priority 5 "A"
        // give "AB". Collections.sort is stable, so equal priorities keep element order.
        FevStringBuilder sb = new FevStringBuilder();
        for (FevPair<Integer, FevString> pair : keys)
            sb.append(pair.getSecond());
        return sb.toFevString();
      }

    @Override
    public void writeSpecializedData(FevOutputStream out) throws FevStreamException
      {
        // The field order here must match readSpecializedData_V10 exactly, including both markers.
        // The reader expects the same markers in the same places.
        out.writeMarker((short) 12010);
        sizeInPixels.write(out);
        out.writeInt(indexOfSortingText);
        out.writeInt(textBlockElements.size());
        for (int i = 0; i < textBlockElements.size(); ++i)
          {
            FevTextBlockElement textBlockElement = textBlockElements.get(i);
            textBlockElement.write(out);
          }
        out.writeInt(pageGraphicsIndexInReportData);
        out.writePossiblyNullFevPageGraphics(textBlockPageGraphics);
        out.writePossiblyNullFevDataFormSpec(reportContextDataFormSpec);
        out.writeMarker((short) 12011);
      }

    @Override
    public void readSpecializedData(FevInputStream in) throws FevStreamException
      {
        // Each stored version has its own layout. V0, V2 and V3 hold size and elements, and V1
        // adds an extra leading int. V4 adds page graphics, V5 adds the report data index instead,
        // and V6 has both. V7 to V9 add the sorting index, and V10 adds the report context form
        // spec.
        switch (getVersion())
          {
            case 0:
                readSpecializedData_V0(in);
                break;
            case 1:
                readSpecializedData_V1(in);
                break;
            case 2:
                readSpecializedData_V2(in);
                break;
            case 3:
                readSpecializedData_V3(in);
                break;
            case 4:
                readSpecializedData_V4(in);
                break;
            case 5:
                readSpecializedData_V5(in);
                break;
            case 6:
                readSpecializedData_V6(in);
                break;
            case 7:
                readSpecializedData_V7(in);
                break;
            case 8:
                readSpecializedData_V8(in);
                break;
            case 9:
                readSpecializedData_V9(in);
                break;
            case 10:
                readSpecializedData_V10(in);
                break;
            default:
                Log.fatal("Unknown version for FevTextBlock: %d", getVersion());
          }
        // older versions are translated to pixel coordinates
        if (getVersion() < 7)
            changePositionToPixelBased();
        // The version is raised only after the legacy conversion. The block is then written in the
        // current layout with pixel positions.
        setVersion(FevTextBlockElement.TEXT_BLOCK_ELEMENT_CURRENT_VERSION);
        // legacy text containers may have no format, so they get the default font.
        if (isTextContainer() && getTextBlockElementFormat() == null)
            textBlockElementFormat = new FevTextBlockElementFormat(FevFont.getDefaultFont(), 0, 0, null);
      }

    /**
     * Multiplies x by 10 and y by 20. For example, position (3, 2) becomes (30, 40), and a size of
     * 8 by 1 becomes 80 by 20.
     */
    private void changePositionToPixelBased()
      {
        // Legacy positions and sizes are in nominal characters; an approximation formula converts them to pixels.
        position = position.scale(10, 20);
        sizeInPixels = this.sizeInPixels.scale(10, 20);
      }

    /**
     * @see com.lanrevel.text.block.FevTextBlockElement#readSpecializedData(com.lanrevel.fevstream.FevInputStream)
     */
    public void readSpecializedData_V0(FevInputStream in) throws FevStreamException
      {
        in.readMarker((short) 12010);
        sizeInPixels = new FevDimension(in);
        int numberTextBlockElements = in.readInt();
        // A fresh list replaces any existing elements, and each element read is constructed with
        // this block as its parent.
        textBlockElements = new ArrayList<FevTextBlockElement>();
        for (int i = 0; i < numberTextBlockElements; ++i)
          {
            FevTextBlockElement textBlockElement = FevTextBlockElement.constructFevTextBlockElementFromInputStream(in,
                    this);
            textBlockElements.add(textBlockElement);
          }
        in.readMarker((short) 12011);
      }

    public void readSpecializedData_V1(FevInputStream in) throws FevStreamException
      {
        in.readMarker((short) 12010);
        in.readInt(); // legacy value, no longer used
        sizeInPixels = new FevDimension(in);
        int numberTextBlockElements = in.readInt();
        textBlockElements = new ArrayList<FevTextBlockElement>();
        for (int i = 0; i < numberTextBlockElements; ++i)
          {
            FevTextBlockElement textBlockElement = FevTextBlockElement.constructFevTextBlockElementFromInputStream(in,
                    this);
            textBlockElements.add(textBlockElement);
          }
        in.readMarker((short) 12011);
      }

    public void readSpecializedData_V2(FevInputStream in) throws FevStreamException
      {
        in.readMarker((short) 12010);
        sizeInPixels = new FevDimension(in);
        int numberTextBlockElements = in.readInt();
        textBlockElements = new ArrayList<FevTextBlockElement>();
        for (int i = 0; i < numberTextBlockElements; ++i)
          {
            FevTextBlockElement textBlockElement = FevTextBlockElement.constructFevTextBlockElementFromInputStream(in,
                    this);
            textBlockElements.add(textBlockElement);
          }
        in.readMarker((short) 12011);
      }

    public void readSpecializedData_V3(FevInputStream in) throws FevStreamException
      {
        in.readMarker((short) 12010);
        sizeInPixels = new FevDimension(in);
        int numberTextBlockElements = in.readInt();
        textBlockElements = new ArrayList<FevTextBlockElement>();
        for (int i = 0; i < numberTextBlockElements; ++i)
          {
            FevTextBlockElement textBlockElement = FevTextBlockElement.constructFevTextBlockElementFromInputStream(in,
                    this);
            textBlockElements.add(textBlockElement);
          }
        in.readMarker((short) 12011);
      }

    public void readSpecializedData_V4(FevInputStream in) throws FevStreamException
      {
        in.readMarker((short) 12010);
        sizeInPixels = new FevDimension(in);
        int numberTextBlockElements = in.readInt();
        textBlockElements = new ArrayList<FevTextBlockElement>();
        for (int i = 0; i < numberTextBlockElements; ++i)
          {
            FevTextBlockElement textBlockElement = FevTextBlockElement.constructFevTextBlockElementFromInputStream(in,
                    this);
            textBlockElements.add(textBlockElement);
          }
        textBlockPageGraphics = in.readPossiblyNullFevPageGraphics();
        in.readMarker((short) 12011);
      }

    public void readSpecializedData_V5(FevInputStream in) throws FevStreamException
      {
        in.readMarker((short) 12010);
        sizeInPixels = new FevDimension(in);
        int numberTextBlockElements = in.readInt();
        textBlockElements = new ArrayList<FevTextBlockElement>();
        for (int i = 0; i < numberTextBlockElements; ++i)
          {
            FevTextBlockElement textBlockElement = FevTextBlockElement.constructFevTextBlockElementFromInputStream(in,
                    this);
            textBlockElements.add(textBlockElement);
          }
        pageGraphicsIndexInReportData = in.readInt();
        in.readMarker((short) 12011);
      }

    public void readSpecializedData_V6(FevInputStream in) throws FevStreamException
      {
        in.readMarker((short) 12010);
        sizeInPixels = new FevDimension(in);
        int numberTextBlockElements = in.readInt();
        textBlockElements = new ArrayList<FevTextBlockElement>();
        for (int i = 0; i < numberTextBlockElements; ++i)
          {
            FevTextBlockElement textBlockElement = FevTextBlockElement.constructFevTextBlockElementFromInputStream(in,
                    this);
            textBlockElements.add(textBlockElement);
          }
        pageGraphicsIndexInReportData = in.readInt();
        textBlockPageGraphics = in.readPossiblyNullFevPageGraphics();
        in.readMarker((short) 12011);
      }

    public void readSpecializedData_V7(FevInputStream in) throws FevStreamException
      {
        in.readMarker((short) 12010);
        sizeInPixels = new FevDimension(in);
        indexOfSortingText = in.readInt();
        int numberTextBlockElements = in.readInt();
        textBlockElements = new ArrayList<FevTextBlockElement>();
        for (int i = 0; i < numberTextBlockElements; ++i)
          {
            FevTextBlockElement textBlockElement = FevTextBlockElement.constructFevTextBlockElementFromInputStream(in,
                    this);
            textBlockElements.add(textBlockElement);
          }
        pageGraphicsIndexInReportData = in.readInt();
        textBlockPageGraphics = in.readPossiblyNullFevPageGraphics();
        in.readMarker((short) 12011);
      }

    public void readSpecializedData_V8(FevInputStream in) throws FevStreamException
      {
        in.readMarker((short) 12010);
        sizeInPixels = new FevDimension(in);
        indexOfSortingText = in.readInt();
        int numberTextBlockElements = in.readInt();
        textBlockElements = new ArrayList<FevTextBlockElement>();
        for (int i = 0; i < numberTextBlockElements; ++i)
          {
            FevTextBlockElement textBlockElement = FevTextBlockElement.constructFevTextBlockElementFromInputStream(in,
                    this);
            textBlockElements.add(textBlockElement);
          }
        pageGraphicsIndexInReportData = in.readInt();
        textBlockPageGraphics = in.readPossiblyNullFevPageGraphics();
        in.readMarker((short) 12011);
      }

    public void readSpecializedData_V9(FevInputStream in) throws FevStreamException
      {
        in.readMarker((short) 12010);
        sizeInPixels = new FevDimension(in);
        indexOfSortingText = in.readInt();
        int numberTextBlockElements = in.readInt();
        textBlockElements = new ArrayList<FevTextBlockElement>();
        for (int i = 0; i < numberTextBlockElements; ++i)
          {
            FevTextBlockElement textBlockElement = FevTextBlockElement.constructFevTextBlockElementFromInputStream(in,
                    this);
            textBlockElements.add(textBlockElement);
          }
        pageGraphicsIndexInReportData = in.readInt();
        textBlockPageGraphics = in.readPossiblyNullFevPageGraphics();
        in.readMarker((short) 12011);
      }

    public void readSpecializedData_V10(FevInputStream in) throws FevStreamException
      {
        in.readMarker((short) 12010);
        sizeInPixels = new FevDimension(in);
        indexOfSortingText = in.readInt();
        int numberTextBlockElements = in.readInt();
        textBlockElements = new ArrayList<FevTextBlockElement>();
        for (int i = 0; i < numberTextBlockElements; ++i)
          {
            FevTextBlockElement textBlockElement = FevTextBlockElement.constructFevTextBlockElementFromInputStream(in,
                    this);
            textBlockElements.add(textBlockElement);
          }
        pageGraphicsIndexInReportData = in.readInt();
        textBlockPageGraphics = in.readPossiblyNullFevPageGraphics();
        reportContextDataFormSpec = in.readPossiblyNullFevDataFormSpec();
        in.readMarker((short) 12011);
      }

    public static FevTextBlock constructFevTextBlockFromInputStream(FevInputStream in, FevTextBlock parentTextBlock)
            throws FevStreamException
      {
        // The block is created with its parent before reading, because the child elements built
        // during read name this block as their parent.
        FevTextBlock textBlock = new FevTextBlock(parentTextBlock);
        textBlock.read(in);
        return textBlock;
      }

    /**
     * Records the designed and drawn rectangles of one element or page graphic. It also holds the
     * height increases and downward shifts that have reached it, each tagged with the sorted index
     * of the change that caused it.
     */
    public static class FevRectangleChange
      implements Comparable<FevRectangleChange>
      {
        public FevRectangle designRectangle; // The rectangle indicating the design size.
        public FevRectangle drawRectangle; // The rectangle indicating the drawing size.

        public boolean istext; // If this is true, then changes are intended to be applied only to the named text block
        public int graphicOrTextIndex; // The index of the field form or page graphics element to be altered.
        public int rectangleChangeIndex; // The index of the change. This will be altered to the current index for this object.
                                         // WARNING: note that this index is set to an invalid value as the data is constructed.

        // WARNING: This index may become invalid if other patches are made useing heightChanges information. todo: this should be done by list restructuring
        // When processing the current change. This is done so that later changes in the sort can act in concert to move as a group.
        // For example, if a text box expanded vertically, and that was followed by a price field, there need not be gaps unless
        // those gaps are indicated by a whitespace line in the design. Thus a pair of integers, where the integer of the pair
        // indicates the change that is the source for the change. This is given as a raw integer because it will be matched
        // against a list of lists to decide if this object is a follower.
        public ArrayList<FevPair<Integer, Integer>> verticalPositionChanges = new ArrayList<FevPair<Integer, Integer>>();

        // WARNING: This index may become invalid if other patches are made useing verticalPositionChanges information. todo: this should be done by a restructurable list rather than an array!
        // The first number of the FevPair is index of the rectangle change in a sorted top-to-bottom list that caused the increase in height,
        // and the index of the field that is being altered needs its height increased.  The second number of the FevPair is the vertical increase..
        public ArrayList<FevPair<Integer, Integer>> heightChanges = new ArrayList<FevPair<Integer, Integer>>();

        public FevRectangleChange(FevRectangle designRectangle, FevRectangle drawRectangle, boolean isText,
                int graphicOrTextIndex, int rectangleChangeIndex)
          {
            this.designRectangle = designRectangle;
            this.drawRectangle = drawRectangle;
            this.istext = isText;
            this.graphicOrTextIndex = graphicOrTextIndex;
            this.rectangleChangeIndex = rectangleChangeIndex;
            // Only growth is recorded; a drawn rectangle shorter than its design produces no
            // entry. For example, design height 20 and drawn height 32 record (-1, 12).
            int heightChange = drawRectangle.getHeight() - designRectangle.getHeight();
            // Note: the previous rectangle cannot do this for all of its neighbors, as it does not have them all,
            // only the ones lower.
            if (heightChange > 0)
              {
                // -1 is a special that says the owner of the change itself.
                heightChanges.add(new FevPair<Integer, Integer>(-1, heightChange));
              }
          }

        public void setRectangleChangeIndex(int rectangleChangeIndex)
          {
            this.rectangleChangeIndex = rectangleChangeIndex;
          }

        /**
         * Returns a list of any field rectangle change indices that are responsible for the whole or part of the
         * height or vertical position chain.
         */
        public ArrayList<Integer> getListOfAllRectangleChangeIndicesThatHaveChangedThis()
          {
            // The set removes a source recorded in both lists, and the order of the returned list
            // is not defined.
            Set<Integer> set = new HashSet<Integer>();
            for (FevPair<Integer, Integer> pair : verticalPositionChanges)
              {
                int indexOfChanger = pair.getFirst();
                set.add(indexOfChanger);
              }
            for (FevPair<Integer, Integer> pair : heightChanges)
              {
                int indexOfChanger = pair.getFirst();
                set.add(indexOfChanger);
              }
            Object[] array = set.toArray();
            ArrayList<Integer> list = new ArrayList<Integer>();
            for (Object o : array)
                list.add((Integer) o);
            return list;
          }

        public void addHeightChange(int indexOfSource, int heightChange)
          {
            heightChanges.add(new FevPair<Integer, Integer>(indexOfSource, heightChange));
          }

        public void addVerticalPositionChange(int indexOfSource, int verticalPositionChange)
          {
            verticalPositionChanges.add(new FevPair<Integer, Integer>(indexOfSource, verticalPositionChange));
          }

        /**
         * Returns true if any height or vertical position changes have been recorded.
         */
        public boolean hasChanged()
          {
            return heightChanges.size() > 0 || verticalPositionChanges.size() > 0;
          }

        /**
         * Returns the shifts a follower takes from this change. A follower whose top lies below
         * this rectangle's bottom edge is pushed down by this rectangle's height growth plus the
         * shifts this rectangle received. Any other follower only inherits those shifts.
         */
        public ArrayList<FevPair<Integer, Integer>> getFollowerVerticalPositionChanges(FevRectangleChange follower)
          {
            // We want to compute all the vertical position changes that are direct (not the result of other field) as well as
            // the vertical position changes that are the result of this object's own height changes. 
            if (follower.designRectangle.getY() > this.designRectangle.getY1())
              {
                ArrayList<FevPair<Integer, Integer>> followerVerticalPositionChanges = new ArrayList<FevPair<Integer, Integer>>();
                // This is a bit tricky because both functions above can return the index of this using either -1 or this.rectangleChangeIndex.
                // Because the calculation has not been done for the specific change, the height from the follower gets added. Therefore 
                // if the height gets translated to the index of this, there is no reason to filter it out.
                followerVerticalPositionChanges.addAll(getFollowerCalculatedHeightChanges(follower));
                followerVerticalPositionChanges.addAll(getFollowerCalculatedVerticalPositionChanges(follower));
                return followerVerticalPositionChanges;
              }
            else
                return getFollowerCalculatedVerticalPositionChanges(follower);
          }

        /**
         * Returns true if this instance already records a change that was caused by the rectangle change
         * with the specified index.
         * @param indexOfRectangleChange
         */
        public boolean hasAlreadyBeenAdjustedByRectangleChange(int indexOfRectangleChange)
          {
            // Matching uses sorted rectangleChangeIndex values, so a -1 entry never matches a
            // sorted index.
            for (FevPair<Integer, Integer> pair : verticalPositionChanges)
                if (pair.getFirst() == indexOfRectangleChange)
                    return true;
            for (FevPair<Integer, Integer> pair : heightChanges)
                if (pair.getFirst() == indexOfRectangleChange)
                    return true;
            return false;
          }

        private ArrayList<FevPair<Integer, Integer>> getFollowerCalculatedVerticalPositionChanges(
                FevRectangleChange follower)
          {
            ArrayList<FevPair<Integer, Integer>> followerVerticalPositionChanges = new ArrayList<FevPair<Integer, Integer>>();
            // We must assume that changes for this object are in the sorted vertical order currently recorded, so we 
            // can just add the changes.
            ArrayList<Integer> list = follower.getListOfAllRectangleChangeIndicesThatHaveChangedThis();
            // Sources the follower already records are dropped so that no shift is counted twice.
            // A -1 source always passes.
            for (FevPair<Integer, Integer> pair : this.verticalPositionChanges)
              {
                int indexOfSource = pair.getFirst();
                boolean found = false;
                for (int index : list)
                    if (index == indexOfSource)
                      {
                        found = true;
                        break;
                      }
                if (!found || indexOfSource == -1) // changes the follower already has are dropped.
                    followerVerticalPositionChanges.add(pair);
              }
            return followerVerticalPositionChanges;
          }

        /**
         * Returns the height growth a follower shares. A follower overlapping this rectangle's
         * vertical span grows with it; one starting below the bottom edge gets none.
         */
        public ArrayList<FevPair<Integer, Integer>> getFollowerHeightChanges(FevRectangleChange follower)
          {
            if (follower.designRectangle.getY() > this.designRectangle.getY1())
              {
                // A follower entirely below this rectangle gets no height changes from it.
                return new ArrayList<FevPair<Integer, Integer>>();
              }
            else
                return getFollowerCalculatedHeightChanges(follower);
          }

        private ArrayList<FevPair<Integer, Integer>> getFollowerCalculatedHeightChanges(FevRectangleChange follower)
          {
            ArrayList<FevPair<Integer, Integer>> followerHeightChanges = new ArrayList<FevPair<Integer, Integer>>();
            // We must assume that changes for this object are in the sorted vertical order currently recorded, so we 
            // can just add the changes.
            ArrayList<Integer> list = follower.getListOfAllRectangleChangeIndicesThatHaveChangedThis();
            // Height sources the follower already has are skipped. This rectangle's own growth
            // (-1) always passes and is relabelled with its sorted index; for example, (-1, 12) on
            // change 3 reaches the follower as (3, 12).
            for (FevPair<Integer, Integer> pair : this.heightChanges)
              {
                int indexOfSource = pair.getFirst();
                boolean found = false;
                for (int index : list)
                    if (index == indexOfSource)
                      {
                        found = true;
                        break;
                      }
                if (!found || indexOfSource == -1) // changes the follower already has are dropped.
                  {
                    // If it is -1, we have to convert it to myself, since things are going to flow down the chain of followers.
                    if (pair.getFirst() == -1)
                        pair = new FevPair<Integer, Integer>(rectangleChangeIndex, pair.getSecond());
                    followerHeightChanges.add(pair);
                  }
              }
            return followerHeightChanges;
          }

        /**
         * Returns the amount that the vertical position of the element should change, which will be the sum of
         * all the recorded vertical position changes.
         */
        public int getVerticalPositionChange()
          {
            // This is the sum of all recorded shifts. For example, (2, 10) and (4, 5) give 15.
            int verticalPositionChange = 0;
            for (FevPair<Integer, Integer> pair : verticalPositionChanges)
                verticalPositionChange += pair.getSecond();
            return verticalPositionChange;
          }

        /**
         * Returns the amount that the vertical height of the element should change, which will be the sum of
         * the increases in height of all the height change elements passed through.
         */
        public int getHeightChange()
          {
            // This is the sum of all recorded growth. For example, (-1, 12) and (3, 8) give 20.
            int heightChange = 0;
            for (FevPair<Integer, Integer> pair : heightChanges)
                heightChange += pair.getSecond();
            return heightChange;
          }

        /**
         * Compares two design rectangles by their bottom edges first, and by their left edges if the
         * bottom edges match. This is used to indicate the order that height changes should
         * be applied.
         * 
         * @see java.lang.Comparable#compareTo(java.lang.Object)
         */
        @Override
        public int compareTo(FevRectangleChange compareeRectangleChange)
          {
            // Orders by bottom edge Y1, then by left edge X. Rectangles with equal bottom and left
            // edges compare as equal.
            if (designRectangle.getY1() != compareeRectangleChange.designRectangle.getY1())
              {
                return designRectangle.getY1() - compareeRectangleChange.designRectangle.getY1();
              }
            else
              {
                return designRectangle.getX() - compareeRectangleChange.designRectangle.getX();
              }
          }

        /**
         * Returns the rectangle from the bottom left of the design rectangle to the bottom right of the draw rectangle.
         */
        public FevRectangle getDifferenceRectangle()
          {
            return new FevRectangle(designRectangle.getBottomLeft(), drawRectangle.getBottomRight());
          }

        public int getVerticalIncrease()
          {
            // This is negative when the rectangle is drawn shorter than designed. The constructor
            // records only positive values.
            return (drawRectangle.getHeight() - designRectangle.getHeight());
          }
      }

    /**
     * Draws the text block, applying the scale factor when it differs from one.
     * 
     * @see com.lanrevel.text.block.FevTextBlockElement#draw(com.lanrevel.fevgdi.drawing.FevG2D, float, float)
     */
    @Override
    public void draw(FevG2D g2D, float x, float y)
      {
        // Unscaled blocks draw directly. Otherwise the scale transform is set inside a pushed
        // state that is popped in finally, so the caller's state is restored even if drawing
        // fails.
        if (Math.abs(getScaleFactor() - 1) < .00001f)
          {
            drawScaled(g2D, x, y);
          }
        else
          {
            g2D.pushState();
            try
              {
                FevAffineTransform transform = new FevAffineTransform();
                transform = transform.getCopyWithChangedScaleFactor(getScaleFactor());
                g2D.setTransform(transform);
                drawScaled(g2D, x, y);
              }
            finally
              {
                g2D.popState();
              }
          }

      }

    @Override
    public FevRectangle getClickRectangle()
      {
        int signType = 0;
        float xDelta = 0.0F;
        float yDelta = 0.0F;
        float widthDelta = 0.0F;
        float heightDelta = 0.0F;

        // With more than one element, the whole bounding rectangle is clickable. With one element
        // it is adjusted by justification, and since the first element is read below, at least one
        // is required.
        if (textBlockElements.size() > 1)
            return getBoundingRectangle(); // Todo: why is this only checked in this method?

        FevTextBlockElement textBlockElement = textBlockElements.get(0);

        int justification = -1;
        FevFont drawingFont = null;
        FevTextBlockElementFormat textBlockElementFormat = getTextBlockElementFormat();
        if (textBlockElementFormat != null)
          {
            drawingFont = textBlockElementFormat.getFont();
            justification = textBlockElementFormat.getJustification();
            signType = textBlockElementFormat.getSignType();
          }

        // Without a format, justification stays -1 and the bounding rectangle is returned
        // unchanged.
        if (justification > -1)
          {
            switch (justification)
              {
                case 0: // left
                case 3: // justified
                    xDelta = 0.0F;
                    yDelta = 0.0F;

                    break;
                case 1: // right
                    if (textBlockElement instanceof FevTextBlockTextElement)
                      {
                        FevTextBlockTextElement textElement = (FevTextBlockTextElement) textBlockElement;
                        FevString text = textElement.getText();
                        int fieldWidth;
                        fieldWidth = getSizeInPixels().getWidth();

                        if (textBlockElementFormat.isNoteFieldFormatSpec())
                          {
                            FevNoteTextBlockTermReportFormatSpec noteTextBlockTermReportFormatSpec = textBlockElementFormat
                                    .getNoteTextBlockTermReportFormatSpec();
                            fieldWidth = noteTextBlockTermReportFormatSpec.getDisplaySpec().getWidth();
                            float textWidth = drawingFont.getFloatBoundingDimensionOfSingleLineString(text).getWidth();
                            // Note fields shift the click area right by the unused field width.
                            // For example, a field of 120 with text of 80 moves it 40 pixels.
                            xDelta = fieldWidth - textWidth;
                          }

                        if (textBlockElementFormat.isUnitValueFieldFormatSpec())
                          {
                            float signAllowance;
                            signAllowance = this.getSignAllowance(signType, drawingFont); // get width of probable sign string

                            this.getUnitMaximumSize(drawingFont);
                            int maximumUnitLengthInCharacters = this.getUnitMaximumSizeInCharacters();

                            FevString unitText = FevString.EMPTY;
                            FevString valueText = text;

                            if (textBlockElementFormat.getUnitPositionSpecification() != 0)
                              {
                                unitText = text.substring(0, maximumUnitLengthInCharacters);
                                valueText = text.substring(maximumUnitLengthInCharacters);
                              }

                            FevString signedAmountText = valueText.removeAll(FevChar.SPACE);

                            FevString amountText = signedAmountText;

                            FevUnitValueTextBlockTermReportFormatSpec unitValueTextBlockTermReportFormatSpec = textBlockElementFormat
                                    .getUnitValueTextBlockTermReportFormatSpec();

                            switch (signType)
                              {
                                case 0: // The numbers will not be signed, so we do not reserve space for the sign.
                                    break;
                                case 1: // The numbers will be signed if they are negative.
                                    amountText = amountText.removeAll(FevChar.MINUS);
                                    break;
                                case 2: // The negative amounts have CR suffix instead of a sign.
                                case 3: // The negative amounts have DB suffix instead of a sign.
                                    if (valueText.hasLetterCharacter())
                                        amountText = amountText.substring(0, amountText.length() - 2);
                                    break; // chop off the CR or DB.
                                case 4: // The positive numbers are surounded by spaces, and the negative ones by parentheses.
                                    amountText = amountText.removeAll(FevChar.LEFT_PARENTHESIS).removeAll(
                                            FevChar.RIGHT_PARENTHESIS);
                                    break;
                                default:
                                    Log.fatal("Unknown sign type: %d", signType);
                              }

                            float unitWidth = drawingFont.getFloatBoundingDimensionOfSingleLineString(unitText).getWidth();
                            FevString digitValueString = unitValueTextBlockTermReportFormatSpec.getDigitValueString();

                            float digitValueWidth = drawingFont.getFloatBoundingDimensionOfSingleLineString(digitValueString)
                                    .getWidth();
                            float unitValueWidth = unitWidth + digitValueWidth;

                            float amountWidth = drawingFont.getFloatBoundingDimensionOfSingleLineString(amountText).getWidth();

                            float updatedWidth = unitValueWidth + signAllowance;
                            // The click width becomes the units plus the digit template plus the
                            // sign allowance, in place of the current bounding width.
                            widthDelta = updatedWidth - this.getBoundingRectangle().getWidth();

                            // Moves the click area up by the font descent.
                            yDelta -= drawingFont.getDescent();
                            if (signType == 4)
                                if (signedAmountText.indexOf(FevChar.LEFT_PARENTHESIS) >= 0)
                                    xDelta -= signAllowance;
                          }
                      }
                    break;

                case 2: // center
                    if (textBlockElement instanceof FevTextBlockTextElement)
                      {
                        int fieldWidth;
                        fieldWidth = getSizeInPixels().getWidth();
                        if (textBlockElementFormat.isNoteFieldFormatSpec())
                          {
                            FevNoteTextBlockTermReportFormatSpec noteTextBlockTermReportFormatSpec = textBlockElementFormat
                                    .getNoteTextBlockTermReportFormatSpec();
                            fieldWidth = noteTextBlockTermReportFormatSpec.getDisplaySpec().getWidth();
                          }
                        FevTextBlockTextElement textElement = (FevTextBlockTextElement) textBlockElement;
                        FevString text = textElement.getText();
                        int width = drawingFont.getIntegerBoundingDimensionOfSingleLineString(text).getWidth();
                        widthDelta = width - this.getBoundingRectangle().getWidth();
                        // Integer division: a field of 120 with text of 81 gives an offset of 19.
                        xDelta = (float) ((fieldWidth - width) / 2);
                      }
                    break;

                default:
                    Log.fatal("Unknown justification constant: %d", justification);
                    break;
              }
          }

        FevRectangle clickRectangle = this.getBoundingRectangle();

        // The float deltas are truncated toward zero when converted to int.
        FevPoint clickPoint = clickRectangle.getPosition().translate((int) xDelta, (int) yDelta);

        FevDimension clickSize = clickRectangle.getDimension().resize((int) widthDelta, (int) heightDelta);

        return new FevRectangle(clickPoint, clickSize);
      }

    /**
     * Here the upper left hand corner is the upper left hand corner of the text block.
     */
    public void drawScaled(FevG2D g2D, float x, float y)
      {
        // Graphics from the report page data take precedence over the block's cached graphics.
        // Either one is painted before the elements so that text lands on top.
        if (parentReportPageData != null && pageGraphicsIndexInReportData >= 0)
          {
            FevPageGraphics pageGraphics = parentReportPageData.getPageGraphics(pageGraphicsIndexInReportData);
            FevDimension size = this.getSizeInPixels();
            float topLeftX = x;
            float topLeftY = y;
            g2D.pushState();
            try
              {
                g2D.translate(topLeftX, topLeftY);
                pageGraphics.paintGraphics(size, g2D, iterationCount);
              }
            finally
              {
                g2D.popState();
              }
          }
        else if (textBlockPageGraphics != null)
          {
            FevDimension size = this.getSizeInPixels();
            float topLeftX = x;
            float topLeftY = y;
            g2D.pushState();
            try
              {
                g2D.translate(topLeftX, topLeftY);
                textBlockPageGraphics.paintGraphics(size, g2D, iterationCount);
              }
            finally
              {
                g2D.popState();
              }
          }

        int signType = 0;
        for (int textBlockElementIndex = 0; textBlockElementIndex < textBlockElements.size(); ++textBlockElementIndex)
          {
            FevTextBlockElement textBlockElement = textBlockElements.get(textBlockElementIndex);
            int justification = -1;
            FevFont drawingFont = null;
            // The format comes from this block, not from the element, so every element is
            // justified the same way.
            FevTextBlockElementFormat textBlockElementFormat = getTextBlockElementFormat();
            if (textBlockElementFormat != null)
              {
                drawingFont = textBlockElementFormat.getFont();
                justification = textBlockElementFormat.getJustification();
                signType = textBlockElementFormat.getSignType();
              }
            float textBlockElementX = x + textBlockElement.position.getX(); // todo: this will need to be reexamined when
            // scaled printing is examined
            float textBlockElementY = y + textBlockElement.position.getY();
            if (justification > -1)
              {
                switch (justification)
                  {
                    case 0: // left
                        textBlockElement.draw(g2D, textBlockElementX, textBlockElementY);
                        break;
                    case 1: // right
                        if (textBlockElement instanceof FevTextBlockTextElement)
                          {
                            FevTextBlockTextElement textElement = (FevTextBlockTextElement) textBlockElement;
                            FevString text = textElement.getText();
                            // this is the total field size if there are to be multiple elements in an underscore string (some
                            // sort of field where the input format is specified)
                            int fieldWidth = getSizeInPixels().getWidth();

                            if (textBlockElementFormat.isNoteFieldFormatSpec())
                              {
                                FevNoteTextBlockTermReportFormatSpec noteTextBlockTermReportFormatSpec = textBlockElementFormat
                                        .getNoteTextBlockTermReportFormatSpec();
                                fieldWidth = noteTextBlockTermReportFormatSpec.getDisplaySpec().getWidth();
                                float textWidth = drawingFont.getFloatBoundingDimensionOfSingleLineString(text, g2D)
                                        .getWidth();
                                // Right-aligns against the note field width, measured from the
                                // block's left x without the element's own x offset. For example,
                                // a field of 120 with text of 80 draws at x + 40.
                                textBlockElementX = x + fieldWidth - textWidth;
                                textBlockElement.draw(g2D, textBlockElementX, textBlockElementY);
                              }

                            if (textBlockElementFormat.isUnitValueFieldFormatSpec())
                              {
                                float signAllowance;
                                signAllowance = this.getSignAllowance(signType, drawingFont); // get width of probable sign string

                                int maximumUnitLength = this.getUnitMaximumSize(drawingFont);
                                int maximumUnitLengthInCharacters = this.getUnitMaximumSizeInCharacters();

                                FevString unitText = FevString.EMPTY;
                                FevString valueText = text;

                                // The unit is the first maximumUnitLengthInCharacters characters,
                                // so the text must be at least that long for substring.
                                if (textBlockElementFormat.getUnitPositionSpecification() != 0)
                                  {
                                    unitText = text.substring(0, maximumUnitLengthInCharacters);
                                    valueText = text.substring(maximumUnitLengthInCharacters);
                                  }

                                // Spaces are removed from the value. signedAmountText is what gets
                                // drawn; amountText, with sign characters stripped, is what gets
                                // measured.
                                FevString signedAmountText = valueText.removeAll(FevChar.SPACE);

                                FevString amountText = signedAmountText;

                                FevUnitValueTextBlockTermReportFormatSpec unitValueTextBlockTermReportFormatSpec = textBlockElementFormat
                                        .getUnitValueTextBlockTermReportFormatSpec();

                                switch (signType)
                                  {
                                    case 0: // The numbers will not be signed, so we do not reserve space for the sign.
                                        break;
                                    case 1: // The numbers will be signed if they are negative.
                                        amountText = amountText.removeAll(FevChar.MINUS);
                                        break;
                                    case 2: // The negative amounts have CR suffix instead of a sign.
                                    case 3: // The negative amounts have DB suffix instead of a sign.
                                        // When CR or DB is present, the last two characters are
                                        // dropped from the measured text.
                                        if (valueText.hasLetterCharacter())
                                            amountText = amountText.substring(0, amountText.length() - 2);
                                        break; // chop off the CR or DB.
                                    case 4: // The positive numbers are surounded by spaces, and the negative ones by parentheses.
                                        amountText = amountText.removeAll(FevChar.LEFT_PARENTHESIS).removeAll(
                                                FevChar.RIGHT_PARENTHESIS);
                                        break;
                                    default:
                                        Log.fatal("Unknown sign type: %d", signType);
                                  }

                                // For positions 2 and 3 the unit is drawn at the block's left
                                // edge, with the baseline at top plus ascent.
                                if (textBlockElementFormat.getUnitPositionSpecification() == 2)
                                  {
                                    g2D.drawString(unitText, drawingFont, textBlockElementX, textBlockElementY
                                            + drawingFont.getAscent());
                                  }
                                else if (textBlockElementFormat.getUnitPositionSpecification() == 3)
                                  {
                                    g2D.drawString(unitText, drawingFont, textBlockElementX, textBlockElementY
                                            + drawingFont.getAscent());
                                  }

                                float unitWidth = drawingFont.getFloatBoundingDimensionOfSingleLineString(unitText, g2D)
                                        .getWidth();

                                //todo: this is already being computed for number formatting
                                FevString digitValueString = unitValueTextBlockTermReportFormatSpec.getDigitValueString();
                                float digitValueWidth = drawingFont.getFloatBoundingDimensionOfSingleLineString(digitValueString,
                                        g2D).getWidth();
                                float unitValueWidth = unitWidth + digitValueWidth;

                                float amountWidth = drawingFont.getFloatBoundingDimensionOfSingleLineString(amountText, g2D)
                                        .getWidth();
                                // Right-aligns the unsigned amount against the unit-plus-template
                                // width, leaving signAllowance free for the sign on the right. For
                                // example, with x 0, unit-value width 100, allowance 8 and amount
                                // 40, drawing starts at 52.
                                float amountX = textBlockElementX + unitValueWidth - signAllowance - amountWidth;
                                // A leading parenthesis in type 4 shifts the amount left by
                                // another allowance, so the parenthesis sits before the digits.
                                if (signType == 4)
                                    if (signedAmountText.indexOf(FevChar.LEFT_PARENTHESIS) >= 0)
                                        amountX -= signAllowance;
                                g2D.drawString(signedAmountText, drawingFont, amountX, textBlockElementY
                                        + drawingFont.getAscent());
                              }

                          }
                        break;
                    case 2: // center
                        if (textBlockElement instanceof FevTextBlockTextElement)
                          {
                            int fieldWidth;
                            // this is the total field size if there are to be multiple elements in an underscore string (some
                            // sort of field where the input format is specified)
                            fieldWidth = getSizeInPixels().getWidth();

                            if (textBlockElementFormat.isNoteFieldFormatSpec())
                              {
                                FevNoteTextBlockTermReportFormatSpec noteTextBlockTermReportFormatSpec = textBlockElementFormat
                                        .getNoteTextBlockTermReportFormatSpec();
                                fieldWidth = noteTextBlockTermReportFormatSpec.getDisplaySpec().getWidth();
                              }

                            FevTextBlockTextElement textElement = (FevTextBlockTextElement) textBlockElement;
                            FevString text = textElement.getText();
                            int width = drawingFont.getIntegerBoundingDimensionOfSingleLineString(text, g2D).getWidth();
                            // Centres within the field from the block's left x using integer
                            // division. For example, a field of 120 with text of 81 gives x + 19.
                            textBlockElementX = x + (fieldWidth - width) / 2;
                          }
                        textBlockElement.draw(g2D, textBlockElementX, textBlockElementY);
                        break;
                    case 3: // justified
                        if (textBlockElement instanceof FevTextBlockTextElement)
                          {
                            int fieldWidth;
                            // this is the total field size if there are to be multiple elements in an underscore string (some
                            // sort of field where the input format is specified)
                            fieldWidth = getSizeInPixels().getWidth();

                            if (textBlockElementFormat.isNoteFieldFormatSpec())
                              {
                                FevNoteTextBlockTermReportFormatSpec noteTextBlockTermReportFormatSpec = textBlockElementFormat
                                        .getNoteTextBlockTermReportFormatSpec();
                                fieldWidth = noteTextBlockTermReportFormatSpec.getDisplaySpec().getWidth();
                              }

                            FevTextBlockTextElement textElement = (FevTextBlockTextElement) textBlockElement;
                            FevString text = textElement.getText();
                            int textWidth = drawingFont.getIntegerBoundingDimensionOfSingleLineString(text, g2D).getWidth();
                            if (textWidth < fieldWidth)
                              {
                                // only bother with justifying if the gap is less than one quarter of the field
                                float diff = fieldWidth - textWidth;
                                // Justifies only when the gap is under a quarter of the field; for
                                // example, a field of 200 with text of 170 leaves 30, which is
                                // less than 50. Wider gaps draw the line unchanged.
                                if (diff < fieldWidth / 4.0F)
                                  {
                                    int numberSpaces = text.charCount(FevChar.SPACE);
                                    if (numberSpaces > 0)
                                      {
                                        ArrayList<FevString> words = text.getFevStringTokens(FevChar.SPACE);
                                        int numberWords = words.size();
                                        if (numberWords > 1)
                                          {
                                            // this is the only interesting case -- more than one word on the line
                                            float wordsLength = 0.0F;
                                            for (int i = 0; i < words.size(); ++i)
                                              {
                                                FevString word = words.get(i);
                                                if (i < words.size() - 1)
                                                  // the spaces were removed and this adds them back in
                                                    word = word.concat(FevChar.SPACE);
                                                // Each word except the last is measured with its
                                                // trailing space restored.
                                                wordsLength += drawingFont.getFloatBoundingDimensionOfSingleLineString(word,
                                                        g2D).getWidth();
                                              }
                                            diff = fieldWidth - wordsLength;
                                            // The leftover width is shared among the gaps between
                                            // words. For example, 3 words totalling 170 in a field
                                            // of 200 give 15 extra pixels per gap.
                                            float allowance = diff / (numberWords - 1);
                                            float wordX = textBlockElementX;
                                            // finally draw the justified words
                                            for (int i = 0; i < words.size(); ++i)
                                              {
                                                FevString word = words.get(i);
                                                if (i < words.size() - 1)
                                                  // the spaces were removed and this adds them back in
                                                    word = word.concat(FevChar.SPACE);
                                                float wordLength = drawingFont
                                                        .getFloatBoundingDimensionOfSingleLineString(word, g2D).getWidth();
                                                g2D.drawString(word, drawingFont, wordX, textBlockElementY
                                                        + drawingFont.getAscent());
                                                wordX += wordLength + allowance;
                                              }
                                            // This break leaves the switch, so once the words are
                                            // drawn the element's own draw below is skipped.
                                            break;
                                          }
                                      }
                                  }
                              }
                          }
                        // Reached when the line is not justified; it is drawn unchanged at its
                        // position.
                        textBlockElement.draw(g2D, textBlockElementX, textBlockElementY);
                        break;
                    default:
                        Log.fatal("Unknown justification constant: %d", justification);
                        break;
                  }
              }
            else
              {
                // this is the simplest case where there is no adjustment required to account for units and positive and negative
                // values
                textBlockElement.draw(g2D, textBlockElementX, textBlockElementY);
              }
          }
      }

    public boolean hasLayoutChanges()
      {
        // Returns true as soon as any direct element carries layout info; nested blocks are not
        // inspected.
        for (FevTextBlockElement textBlockElement : textBlockElements)
          {
            FevTextBlockLayoutInfo textBlockLayoutInfo = textBlockElement.getTextBlockLayoutInfo();
            if (textBlockLayoutInfo != null)
              {
                return true;
              }
          }
        return false;
      }

    /**
     * Returns a copy of this text block where elements below expanded fields are moved down accordingly, and the
     * height is increased if the elements no longer fit.
     */
    public FevTextBlock layoutFields()
      {
        // The copy has no parent and holds deep copies of the elements. Positions are read from
        // this block below and written into the copy.
        FevTextBlock copy = copy(null);
        ArrayList<FevRectangleChange> rectangleChanges = getRectangleChanges(); // contains original non-adusted rectangles
        // Sorting by bottom edge, then left edge, puts every rectangle before those below it. The
        // single forward propagation pass below relies on that order.
        Collections.sort(rectangleChanges);
        // We set the index of the rectangle change that corresponds to the sorted array.
        for (int rectangleChangeIndex = 0; rectangleChangeIndex < rectangleChanges.size(); rectangleChangeIndex++)
          {
            FevRectangleChange rectangleChange = rectangleChanges.get(rectangleChangeIndex);
            // getRectangleChanges numbered the changes in element order. They are renumbered here
            // to their sorted positions, and from now on every source index stored in a FevPair
            // refers to this sorted list.
            rectangleChange.setRectangleChangeIndex(rectangleChangeIndex);
          }

        for (int rectangleChangeIndex = 0; rectangleChangeIndex < rectangleChanges.size(); ++rectangleChangeIndex)
          {
            FevRectangleChange rectangleChange = rectangleChanges.get(rectangleChangeIndex);
            // A rectangle passes changes on only if it grew itself or already picked up changes
            // from an earlier rectangle. This is what lets a chain of expansions flow downwards.
            if (rectangleChange.hasChanged())
              {
                for (int followerIndex = rectangleChangeIndex + 1; followerIndex < rectangleChanges.size(); ++followerIndex)
                  {
                    FevRectangleChange follower = rectangleChanges.get(followerIndex);

                    // The test uses strict bounds. For example, a change spanning x 10 to 50 and a
                    // follower spanning 50 to 80 only touch, so the follower is not in the column
                    // and is left alone.
                    boolean followerIsInTheColumnDefinedByThisElementsRectangleChange = rectangleChange.drawRectangle.getX1() > follower.drawRectangle
                            .getX()
                            && rectangleChange.drawRectangle.getX() < follower.drawRectangle.getX1();
                    if (followerIsInTheColumnDefinedByThisElementsRectangleChange)
                      {
                        // Propagate the changes only if the follower has not already received them from this change.
                        if (!follower.hasAlreadyBeenAdjustedByRectangleChange(rectangleChangeIndex))
                          {
                            // A follower that overlaps this rectangle vertically grows along with
                            // it. A follower that starts below this rectangle's bottom edge gets
                            // no growth here; it gets the growth as a downward shift from
                            // getFollowerVerticalPositionChanges instead.
                            ArrayList<FevPair<Integer, Integer>> followerHeightChanges = rectangleChange
                                    .getFollowerHeightChanges(follower);
                            ArrayList<FevPair<Integer, Integer>> followerVerticalPositionChanges = rectangleChange
                                    .getFollowerVerticalPositionChanges(follower);
                            if (followerHeightChanges.size() > 0)
                                follower.heightChanges.addAll(followerHeightChanges);
                            if (followerVerticalPositionChanges.size() > 0)
                                follower.verticalPositionChanges.addAll(followerVerticalPositionChanges);
                          }
                      }
                  }
              }
          }

        // We have to apply the changes in vertical order so that changes are made to a change before another change
        // is adjusted by the aggregated changes for the rectangle.
        int maxY1 = 0;
        for (int rectangleChangeIndex = 0; rectangleChangeIndex < rectangleChanges.size(); ++rectangleChangeIndex)
          {
            FevRectangleChange rectangleChange = rectangleChanges.get(rectangleChangeIndex);
            // Page graphics entries are not applied to elements here. They reach the page graphics
            // further down through the same propagated list.
            if (rectangleChange.istext)
              {
                // The draw rectangle already carries the grown size, so only the accumulated shift
                // is added. For example, an element drawn at y 40 that was pushed by changes of 12
                // and 8 moves to y 60.
                FevPoint updatedPosition = rectangleChange.drawRectangle.getPosition().translate(0,
                        rectangleChange.getVerticalPositionChange());
                // graphicOrTextIndex is the element's index in the unsorted element list. The copy
                // keeps that order, so reading from this block and writing into the copy at the
                // same index stay aligned.
                FevTextBlockElement textBlockElement = textBlockElements.get(rectangleChange.graphicOrTextIndex)
                        .getCopyWithUpdatedPosition(updatedPosition);
                // The omission of the following line would cause the layed out fields to not update.
                copy.textBlockElements.set(rectangleChange.graphicOrTextIndex, textBlockElement);
                // maxY1 tracks the lowest bottom edge of any moved text element, using that
                // element's own drawn height.
                maxY1 = Math.max(maxY1, updatedPosition.getY() + textBlockElement.getSizeInPixels().getHeight());
              }
          }
        if (textBlockPageGraphics != null)
          {
            // The page graphics are adjusted from the same fully propagated list, and the result
            // replaces the copy's own graphics.
            FevPageGraphics adjustedPageGraphics = textBlockPageGraphics.getCopyWithLayoutAdjustments(rectangleChanges);
            copy = copy.getCopyWithUpdatedTextBlockPageGraphics(adjustedPageGraphics);
          }
        // The block height only ever grows to take in the lowest element; it is never reduced
        // here.
        if (this.getSizeInPixels().getHeight() < maxY1)
          {
            FevDimension updatedSize = this.getSizeInPixels();
            updatedSize = new FevDimension(updatedSize.getWidth(), maxY1);
            copy = copy.getCopyWithUpdatedSizeInPixels(updatedSize);
          }
        return copy;
      }

    private ArrayList<FevRectangleChange> getRectangleChanges()
      {
        ArrayList<FevRectangleChange> rectangleChanges = new ArrayList<FevRectangleChange>();
        // These are provisional indices in creation order; layoutFields resets them after sorting.
        int rectangleChangeIndex = 0;
        for (int textBlockElementIndex = 0; textBlockElementIndex < textBlockElements.size(); ++textBlockElementIndex)
          {
            FevTextBlockElement textBlockElement = textBlockElements.get(textBlockElementIndex);
            FevTextBlockLayoutInfo textBlockLayoutInfo = textBlockElement.getTextBlockLayoutInfo();
            FevPoint position = textBlockElement.getPosition();
            if (textBlockLayoutInfo != null)
              {
                // Elements with layout info compare their designed size with their current drawn
                // size at the same origin. Any extra height becomes the change's own height
                // increase.
                FevDimension designSize = textBlockLayoutInfo.getDesignSize();
                textBlockLayoutInfo.getDisplaySpec();
                FevDimension drawSize = textBlockElement.getSizeInPixels();
                // todo: I have been wondering if designRectangle ought to consider the design size of possibly non-field text block elem
                FevRectangle designRectangle = new FevRectangle(position, designSize);
                FevRectangle drawRectangle = new FevRectangle(position, drawSize);
                rectangleChanges.add(new FevRectangleChange(designRectangle, drawRectangle, true,
                        textBlockElementIndex, rectangleChangeIndex++));
              }
            else
              {
                // Elements without layout info get identical design and draw rectangles. They
                // never grow themselves, but rectangles above them can still move them.
                FevDimension designSize = textBlockElement.getSizeInPixels();
                FevRectangle designRectangle = new FevRectangle(position, designSize);
                rectangleChanges.add(new FevRectangleChange(designRectangle, designRectangle, true, textBlockElementIndex,
                        rectangleChangeIndex++));
              }
          }
        if (textBlockPageGraphics != null)
            for (int graphicIndex = 0; graphicIndex < textBlockPageGraphics.size(); ++graphicIndex)
              {
                FevPageGraphicsFormat pageGraphicsFormat = textBlockPageGraphics.get(graphicIndex);
                // Whole-form graphics are left out of the layout. Panel graphics join it marked as
                // non-text, and their graphicOrTextIndex indexes the page graphics list rather
                // than the elements.
                if (!(pageGraphicsFormat.isWholeFormGraphic()))
                  {
                    FevRectangle designRectangle = pageGraphicsFormat.getPanelRectangle();
                    rectangleChanges.add(new FevRectangleChange(designRectangle, designRectangle, false, graphicIndex,
                            rectangleChangeIndex++));
                  }
              }
        return rectangleChanges;
      }

    /**
     * Returns a measure of the width required to display a numeric string with a sign.
     */
    private float getSignAllowance(int signType, FevFont drawingFont)
      {
        // Reserves the wider of the two strings each sign type may show, so positive and negative
        // amounts line up.
        float allowance = 0.0F;
        switch (signType)
          {
            case 0: // The numbers will not be signed, so we do not reserve space for the sign.
                break;
            case 1: // The numbers will be signed if they are negative.
                allowance = Math.max(drawingFont.getFloatBoundingDimensionOfSingleLineString(new FevString(" ")).getWidth(),
                        drawingFont.getFloatBoundingDimensionOfSingleLineString(new FevString("-")).getWidth());
                break;
            case 2: // The negative amounts have CR suffix instead of a sign.
            case 3: // The negative amounts have DB suffix instead of a sign.
                allowance = Math.max(drawingFont.getFloatBoundingDimensionOfSingleLineString(new FevString("CR")).getWidth(),
                        drawingFont.getFloatBoundingDimensionOfSingleLineString(new FevString("DB")).getWidth());
                break;
            case 4: // The positive numbers are surounded by spaces, and the negative ones by parentheses.
                allowance = Math.max(drawingFont.getFloatBoundingDimensionOfSingleLineString(new FevString(")")).getWidth(),
                        drawingFont.getFloatBoundingDimensionOfSingleLineString(new FevString(" ")).getWidth());
                break;
            default:
                Log.fatal("Unknown sign type: %d.", signType);
          }
        return allowance;
      }

    /**
     * Returns the maximum number of characters in the unit part of the unit value format, or 0 if there is no format.
     */
    private int getUnitMaximumSizeInCharacters()
      {
        if (textBlockElementFormat == null)
            return 0;
        return textBlockElementFormat.getUnitMaxLengthInCharacters();
      }

    /**
     * Returns the maximum pixel length of the unit part of the unit value format for the given font, or 0 if there is
     * no format.
     */
    private int getUnitMaximumSize(FevFont drawingFont)
      {
        if (textBlockElementFormat == null)
            return 0;
        return textBlockElementFormat.getUnitMaxPixelLength(drawingFont);
      }

    /**
     * todo: this is a placeholder for a static class that would ultimately accept a ParseContext and return a script
     * for generating FevPairs of messages, dispaying those messages appropriately on a specified JPanel
     * 
     * @return an unparsed script that defines a message layout
     */
    public static FevString getStaticMessageScript()
      {
        return new FevString(
                "^layout:TextBlockMessages^" + "^view:messages^" + "^/view^" + "^/layout^");
      }

    /**
     * Returns the id of the layout defined by the message script.
     */
    public static String getMessageLayoutID()
      {
        // This must match the layout name in getStaticMessageScript.
        return "TextBlockMessages";
      }

    /**
     * No proxies are supported by a text block.
     */
    @Override
    public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName)
      {
        // Every proxy name is reported as unknown.
        Log.fatal("Unknown proxy name: %s", proxyName);
        return null;
      }

    /**
     * Returns the report context and the action info of the clicked element or page graphics format, or null if
     * nothing actionable was clicked. Page graphics formats with a visibility expression are only returned when the
     * expression result matches their visibility flag.
     */
    public FevPair<FevDataFormSpec, FevActionInfo> handleActiveReportMouseClick(FevPoint textBlockRelativeMousePoint)
      {

        // Elements are checked in list order, and the first nested block under the point that has
        // action info wins. Text elements are never actionable here.
        for (FevTextBlockElement textBlockElement : textBlockElements)
          {
            if (textBlockElement.getClickRectangle().contains(textBlockRelativeMousePoint))
              {
                if (textBlockElement instanceof FevTextBlock)
                  {
                    FevTextBlock memberTextBlock = (FevTextBlock) textBlockElement; // cast to get access to further methods
                    FevActionInfo actionInfo = memberTextBlock.getActionInfo();
                    if (actionInfo != null)
                        return new FevPair<FevDataFormSpec, FevActionInfo>(reportContextDataFormSpec, actionInfo);
                  }
              }
          }

        // parentReportPageData must be set whenever an index is set. The report page graphics are
        // used here, not the block's cached graphics.
        if (pageGraphicsIndexInReportData >= 0)
          {
            // This local variable shadows the field of the same name.
            FevPageGraphics textBlockPageGraphics = parentReportPageData.getPageGraphics(pageGraphicsIndexInReportData);
            if (textBlockPageGraphics != null)
              {
                ArrayList<FevPageGraphicsFormat> clickedFormats = textBlockPageGraphics
                        .handleMouseClick(textBlockRelativeMousePoint);
                FevDataEntryTopForm dataEntryTopForm = null;
                for (FevPageGraphicsFormat clickedFormat : clickedFormats)
                  {
                    FevActionInfo formatActionInfo = clickedFormat.getActionInfo();
                    FevFieldExpression visibilityFieldExpression = formatActionInfo.getVisibilityFieldExpression();
                    // A format without a visibility expression is actionable at once, so the first
                    // such clicked format is returned.
                    if (visibilityFieldExpression == null)
                      {
                        return new FevPair<FevDataFormSpec, FevActionInfo>(reportContextDataFormSpec, formatActionInfo);
                      }
                    else
                      {
                        // A visibility expression needs reportContextDataFormSpec, which
                        // setReportContext supplies.
                        dataEntryTopForm = reportContextDataFormSpec.getTopLevelDataEntryForm();
                        FevExecutionContext executionContext = new FevExecutionContext();
                        executionContext.pushFormContext(dataEntryTopForm);
                        try
                          {
                            FevField field = visibilityFieldExpression.evaluateToField(executionContext);
                            FevExpressionResult expressionResult = field.getExpressionResult(executionContext);
                            // Only boolean results count. Any other result type makes this format
                            // inactive, and the loop moves on.
                            if (expressionResult instanceof FevBooleanExpressionResult)
                              {
                                FevBooleanExpressionResult booleanExpressionResult = (FevBooleanExpressionResult) expressionResult;
                                boolean result = booleanExpressionResult.getBooleanResult();
                                boolean visibilityFlag = formatActionInfo.geVisibilityFlag();
                                // The format is active when the result equals its visibility flag.
                                if (visibilityFlag)
                                  {
                                    // return the format action info if the result is true
                                    if (result)
                                        return new FevPair<FevDataFormSpec, FevActionInfo>(reportContextDataFormSpec,
                                                formatActionInfo);
                                  }
                                else
                                  {
                                    // if the visibility flag is false, then return the format if is false
                                    if (!result)
                                        return new FevPair<FevDataFormSpec, FevActionInfo>(reportContextDataFormSpec,
                                                formatActionInfo);
                                  }
                              }
                          }
                        catch (FevReferenceException e)
                          {
                            // ignore the exception here, because it probably means that the visibility expression that has been specified
                            // has become out of date, and is now no longer valid - the fields that the visibility expression references
                            // don't exist. However, no worries. The worst thing that happens is that nothing occurs when you hit the hotspot. 
                          }
                        finally
                          {
                            // Popping in finally keeps the context balanced whether evaluation
                            // returns, fails with FevReferenceException or throws anything else.
                            executionContext.popFormContext();
                          }
                      }
                  }
              }
          }
        return null;
      }

    /**
     * Intended to handle the selection of a text block term list using a mouse click.
     */
    public void handleSelectionListMouseClick(FevPoint textBlockRelativeMousePoint)
      {

        //todo: not yet implemented
      }

    /**
     * In order to do form interaction on generated reports (print expressions etc) we must specify the report context in
     * which we are operating so that the correct fields and values will be found.
     *  
     */
    public void setReportContext(FevDataFormSpec reportContextDataFormSpec)
      {
        this.reportContextDataFormSpec = reportContextDataFormSpec;
      }

  }
