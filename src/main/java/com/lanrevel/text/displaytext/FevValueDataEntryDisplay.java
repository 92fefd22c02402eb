/*
 * Lays out a numeric value, one character per column of its edit spec's data entry mask, as a
 * single line of styled text. The constructor wraps the edit spec and stateful value in a data
 * holder and builds six colored copies of the base font. It then fills a text array and a matching
 * font-index array, using display form for modes 0 and 1 or data entry form for mode 2. Finally it
 * turns them into an AttributedString with per-character font attributes. getDataChar supplies the
 * digits: it right-aligns the whole number part within the digits before the decimal point and
 * pads the fraction with zeroes. The layout is built once and then read by draw and
 * getTextLayoutBounds; copy shares it.
 */
package com.lanrevel.text.displaytext;

import com.lanrevel.fev.editor.editspec.ancillary.FevValueEditSpec;
import com.lanrevel.fev.editor.stateful.FevAttributeMap;
import com.lanrevel.fev.editor.stateful.FevStatefulValue;
import com.lanrevel.fev.fevatomic.quantity.FevQuantity;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.fevguicomponent.FevValueDataEntryLayoutPane;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.text.displaytext.layout.FevSingleLineTextLayout;

import java.awt.geom.Rectangle2D;
import java.text.AttributedString;

/**
 * Handles the display of a value quantity in a Fev Gui Component.  The value
 * is kept in a stateful value and is laid out, position by position, according
 * to the data entry mask of the quantity's value edit spec.
 */
public class FevValueDataEntryDisplay extends FevDataEntryDisplay {
  /*------------------------- data entry parameters ------------------------*/
  // Colors for the various data entry positions
  private static final FevColor notValidMaskPositionColor =
      new FevColor(255, 0, 0, 80);
  /**
   * Alpha 80 of 255 makes these mask colors translucent, so mask-only positions look faded next to
   * real digits.
   */
  private static final FevColor unusedMaskPositionColor =
      new FevColor(0, 0, 0, 80);
  private static final FevColor validDataPositionColor = FevColor.Color_Fev_Black;
  private static final FevColor invalidDataPositionColor = FevColor.Color_Fev_Red;
  protected static final FevColor cursorPositionColor = new FevColor(0, 0, 255);
  protected static final FevStroke cursorRectangleStroke = new FevStroke(2.0f,
    cursorPositionColor);
  /**
   * Built only by setupTextLayout during construction, so it reflects the value as it was at that
   * moment and is not refreshed when the stateful value changes.
   */
  private FevSingleLineTextLayout textLayout;

  /**
   *  Class to hold fixed data for a given value data entry display.
   */
  protected class FevValueDataEntryDisplayData {
    protected FevValueEditSpec valueEditSpec;
    protected FevStatefulValue statefulValue;
    /**
     * Indexed by the entries of fontArray, so every value stored in fontArray must be a valid
     * index into this array of six.
     */
    protected FevFont[] positionFonts;
    /**
     * textArray and fontArray are parallel and have one entry per column of the localized mask;
     * every textArray entry holds exactly one character.
     */
    protected FevString[] textArray;
    protected int[] fontArray;

    public FevValueDataEntryDisplayData(FevValueEditSpec valueEditSpec,
        FevStatefulValue statefulValue) {
      this.valueEditSpec = valueEditSpec;
      this.statefulValue = statefulValue;
    }
  }
  
  /**
   * Takes the edit spec and stateful value from the quantity and hands them to the main
   * constructor.
   */
  public FevValueDataEntryDisplay(FevQuantity quantity, int mode,
      FevFont baseFont) {
    this(quantity.getValueEditSpec(), quantity.getStatefulValue(), mode,
      baseFont);
  }

  public FevValueDataEntryDisplay(FevValueEditSpec valueEditSpec,
      FevStatefulValue statefulValue, int mode, FevFont baseFont) {
    super(baseFont, mode);
    FevValueDataEntryDisplayData valueDataEntryDisplayData =
        new FevValueDataEntryDisplayData(valueEditSpec, statefulValue);
    setUpPositionFonts(valueDataEntryDisplayData);
    // Modes 0 and 1 produce display text, where empty slots become spaces. Mode 2 produces data
    // entry text, where empty slots keep their mask character so the user can see where digits go.
    switch (mode) {
      case 0:
        prepareDisplayText(valueDataEntryDisplayData);
        break;
      case 1:
        prepareDisplayText(valueDataEntryDisplayData);
        break;
      case 2:
        prepareDataEntryText(valueDataEntryDisplayData);
        break;
      default:
    }
    // Must run after one of the prepare methods, because it reads the textArray and fontArray they
    // fill.
    setupTextLayout(valueDataEntryDisplayData);
  }
  
  /**
   * Creates the single line text layout from the text array, giving each
   * character position the font selected in the font array.
   */
  private void setupTextLayout(FevValueDataEntryDisplayData
      valueDataEntryDisplayData) {
    FevString[] textArray = valueDataEntryDisplayData.textArray;
    int[] fontArray = valueDataEntryDisplayData.fontArray;
    setUpPositionFonts(valueDataEntryDisplayData);
    FevStringBuilder paddedStringBuilder = new FevStringBuilder();
    // Each entry is a single character, so column col of the joined string matches index col of
    // fontArray; this is why the attribute ranges below can be col to col+1.
    for (int col=0;col < textArray.length; col++) 
      paddedStringBuilder.append(textArray[col]);
    FevString paddedString = paddedStringBuilder.toFevString();

    AttributedString attributedString =
        new AttributedString(paddedString.toString());
    FevString[] lineArray = textArray;
    int[] lineFontArray = fontArray;
    for (int col=0; col < lineArray.length; col++) {
      FevFont font = valueDataEntryDisplayData.positionFonts[lineFontArray[col]];
      FevAttributeMap map = font.getAttributeObjectMap();
      // For example, a fontArray of [3, 3, 0] gives the first two characters the faded
      // unused-position font and the third the black valid-data font.
      attributedString.addAttributes(map.getAttributeMap(),col,col+1);
    }
    // The base font's height is passed as the line height, so bounds come from the base font
    // regardless of each position's color.
    textLayout =
        new FevSingleLineTextLayout(attributedString.getIterator(),
          baseFont.getHeight());
  }

  // The display is always assumed to be a single line.
  @Override
  public Rectangle2D getTextLayoutBounds() {
    return textLayout.getBoundingRectangle();
  }

  public FevSingleLineTextLayout getTextLayout() {
    return textLayout;
  }

  /**
   * Creates the fonts with the assortment of colors available to the data
   * entry positions.
   */
  private void setUpPositionFonts(
      FevValueDataEntryDisplayData valueDataEntryDisplayData) {
    FevValueEditSpec valueEditSpec = valueDataEntryDisplayData.valueEditSpec;
    // Index meanings: 0 valid data, 1 invalid data, 2 not-valid mask position, 3 unused position,
    // 4 unchanged base font, 5 the edit spec's own invalid-data color. The prepare methods in this
    // class assign only 0 and 3.
    valueDataEntryDisplayData.positionFonts = new FevFont[6];
    valueDataEntryDisplayData.positionFonts[0] = 
      baseFont.getCopyWithChangedColor(validDataPositionColor);
    valueDataEntryDisplayData.positionFonts[1] = 
      baseFont.getCopyWithChangedColor(invalidDataPositionColor); 
    valueDataEntryDisplayData.positionFonts[2] = 
      baseFont.getCopyWithChangedColor(notValidMaskPositionColor); 
    valueDataEntryDisplayData.positionFonts[3] =
      baseFont.getCopyWithChangedColor(unusedMaskPositionColor);
    valueDataEntryDisplayData.positionFonts[4] = baseFont;
    valueDataEntryDisplayData.positionFonts[5] =
      baseFont.getCopyWithChangedColor(valueEditSpec.getInvalidDataPositionColor());
  }

  /**
   * Prepares the text and the font to be used with each character position
   * of the data entry mask.
   */
  private void prepareDataEntryText(FevValueDataEntryDisplayData
      valueDataEntryDisplayData) {
    FevValueEditSpec valueEditSpec = valueDataEntryDisplayData.valueEditSpec;
    FevValue value = valueDataEntryDisplayData.statefulValue.getValue();
    FevString localizedMask =
        valueEditSpec.getLocalizedDataEntryString(value);
    // The loop indexes this internal mask by the columns of the localized mask, so it must be at
    // least as long as the localized one.
    FevString internalMask= valueEditSpec.getInternalDataEntryString(value);
    getStartOfData(valueDataEntryDisplayData);
    // Becomes true at the first real digit. Non-data mask characters before that point are faded,
    // except a left parenthesis or the decimal point, which always show in black.
    boolean dataStarted = false;
    valueDataEntryDisplayData.textArray =
        new FevString[localizedMask.length()];
    valueDataEntryDisplayData.fontArray = new int[localizedMask.length()];
    // Counts only data columns, so separators in the mask do not shift which digit getDataChar
    // returns.
    int dataPosition = 0;
    for (int col=0; col < localizedMask.length(); col++) {
      FevChar localizedMaskChar = localizedMask.charAt(col);
      FevChar internalMaskChar = internalMask.charAt(col);
      if (valueEditSpec.isInternalMaskCharData(internalMaskChar)) {
        FevChar dataChar = getDataChar(valueDataEntryDisplayData, dataPosition++);
        if (dataChar != null) {
          valueDataEntryDisplayData.textArray[col] = new FevString(dataChar);
          valueDataEntryDisplayData.fontArray[col] = 0;
          dataStarted = true;
        } else {
          valueDataEntryDisplayData.textArray[col] =
              new FevString(localizedMaskChar);
          // An empty leading slot keeps its mask character, drawn faded, to mark a place where a
          // digit may be typed.
          valueDataEntryDisplayData.fontArray[col] = 3;
        }
      } else {
        valueDataEntryDisplayData.textArray[col] =
            new FevString(localizedMaskChar);
        // For example, a separator between two empty leading slots is faded, while one that
        // follows the first digit is black.
        if (!dataStarted && !localizedMaskChar.equals(FevChar.LEFT_PARENTHESIS)
            && !localizedMaskChar.equals(FevChar.MASK_DECIMAL_POINT))
          valueDataEntryDisplayData.fontArray[col] = 3;
        else
          valueDataEntryDisplayData.fontArray[col] = 0;
      }
    }
  }

  /**
   * Returns the index of the first data position for this instance (without
   * mask characters).
   */
  private int  getStartOfData(FevValueDataEntryDisplayData
      valueDataEntryDisplayData) {
    FevValue value = valueDataEntryDisplayData.statefulValue.getValue();
    FevValueEditSpec valueEditSpec = valueDataEntryDisplayData.valueEditSpec;
    int numberDigitsBeforeDecimal =
        valueEditSpec.getNumberOfDigitsBeforeDecimalPoint();
    FevString wholeNumberPart = value.getFevStringValueOfWholeNumberPart();
    // For example, 4 digits before the decimal and a whole part of "12" give 2. The result goes
    // negative when the whole part is longer than the mask allows.
    return numberDigitsBeforeDecimal - wholeNumberPart.length();
  }

  /**
   * Simply sets the text for the value.
   */
  private void prepareDisplayText(FevValueDataEntryDisplayData
      valueDataEntryDisplayData) {
    // Follows the same column walk as prepareDataEntryText, but writes a space wherever that
    // method would show a faded mask character. The string therefore stays as wide as the mask.
    FevValueEditSpec valueEditSpec = valueDataEntryDisplayData.valueEditSpec;
    FevValue value = valueDataEntryDisplayData.statefulValue.getValue();
    FevString localizedMask =
        valueEditSpec.getLocalizedDataEntryString(value);
    FevString internalMask= valueEditSpec.getInternalDataEntryString(value);
    getStartOfData(valueDataEntryDisplayData);
    boolean dataStarted = false;
    valueDataEntryDisplayData.textArray =
        new FevString[localizedMask.length()];
    valueDataEntryDisplayData.fontArray = new int[localizedMask.length()];
    int dataPosition = 0;
    for (int col=0; col < localizedMask.length(); col++) {
      FevChar localizedMaskChar = localizedMask.charAt(col);
      FevChar internalMaskChar = internalMask.charAt(col);
      if (valueEditSpec.isInternalMaskCharData(internalMaskChar)) {
        FevChar dataChar = getDataChar(valueDataEntryDisplayData, dataPosition++);
        if (dataChar != null) {
          valueDataEntryDisplayData.textArray[col] = new FevString(dataChar);
          valueDataEntryDisplayData.fontArray[col] = 0;
          dataStarted = true;
        } else {
          valueDataEntryDisplayData.textArray[col] = new FevString(" ");
          valueDataEntryDisplayData.fontArray[col] = 3;
        }
      }
      else { // not a data position
        // Separators before the first digit are blanked so that a short value does not show
        // dangling grouping marks; the parenthesis and decimal point stay visible.
        if (!dataStarted && !localizedMaskChar.equals(FevChar.LEFT_PARENTHESIS)
            && !localizedMaskChar.equals(FevChar.MASK_DECIMAL_POINT)) {
          valueDataEntryDisplayData.fontArray[col] = 3;
          valueDataEntryDisplayData.textArray[col] = new FevString(" ");
        } else {
          valueDataEntryDisplayData.fontArray[col] = 0;
          valueDataEntryDisplayData.textArray[col] =
              new FevString(localizedMaskChar);
        }
      }
    }
  }

  /**
   * Returns the FevChar that should appear in a data position, or null for
   * the unused leading positions before the whole number part.
   */
  private FevChar getDataChar(FevValueDataEntryDisplayData
      valueDataEntryDisplayData, int dataPositionFromLeft) {
    // Worked example with 4 digits before and 2 after the decimal, value 12.5. There are 2 leading
    // unused slots, so positions 0 and 1 give null and positions 2 and 3 give '1' and '2'.
    // Position 4 gives fraction index 0, which is '5', and position 5 is past the fraction's
    // length, so it gives '0'.
    FevValue value = valueDataEntryDisplayData.statefulValue.getValue();
    FevValueEditSpec valueEditSpec = valueDataEntryDisplayData.valueEditSpec;
    int numberDigitsBeforeDecimal =
        valueEditSpec.getNumberOfDigitsBeforeDecimalPoint();
    int numberDigitsAfterDecimal =
        valueEditSpec.getNumberOfDigitsAfterDecimalPoint();
    FevString wholeNumberPart = value.getFevStringValueOfWholeNumberPart();
    // With no fractional digits and an empty whole part, a single "0" is shown in the last
    // whole-number slot instead of leaving every slot empty.
    if (numberDigitsAfterDecimal == 0 && wholeNumberPart.length() == 0)
      wholeNumberPart = new FevString("0");
    int numberLeadingUnusedPositions =
        numberDigitsBeforeDecimal - wholeNumberPart.length();

    if (dataPositionFromLeft < numberLeadingUnusedPositions)
      return null;
    else if (dataPositionFromLeft - numberLeadingUnusedPositions <
             wholeNumberPart.length())
      return wholeNumberPart.charAt(dataPositionFromLeft -
          numberLeadingUnusedPositions);
    // Measured from the decimal point. This assumes the whole-number slots end exactly at
    // numberDigitsBeforeDecimal, which holds when the whole part fits.
    int fractionalPosition = dataPositionFromLeft - numberDigitsBeforeDecimal;
    FevString fractionalNumberPart = value.getFevStringValueOfFractionalPart();
    // Trailing positions beyond the fractional digits are shown as zeroes
    if (fractionalNumberPart.length() <= fractionalPosition)
      return FevChar.ASCII_ZERO;
    return fractionalNumberPart.charAt(fractionalPosition);
  }

  public void draw(FevG2D g2D, float x, float y, 
      FevValueDataEntryLayoutPane parentPanel) {
    // Draws the layout built at construction, with (x, y) handed straight to it.
    getTextLayout().draw(g2D, x, y);
  }

  /**
   * This private constructor is used for class copying.
   */
  private FevValueDataEntryDisplay() { }

  @Override
  public FevValueDataEntryDisplay copy() {
    // The private constructor prepares no mask text; the layout is then taken by reference from
    // this instance rather than rebuilt, so both objects draw identical text.
    FevValueDataEntryDisplay copy = new FevValueDataEntryDisplay();
    copy.copyData(this);
    copy.textLayout = this.textLayout;
    return copy;
  }
}
