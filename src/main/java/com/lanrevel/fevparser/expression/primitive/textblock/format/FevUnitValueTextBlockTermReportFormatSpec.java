/*
 * Holds the settings for rendering a unit-bearing value as a report text block: digit counts, unit
 * position and symbols, currency option, sign style, fractions, rounding, blank-when-zero and
 * scale factor. Settings are changed by the getCopyWith methods, each of which clones through the
 * full constructor and alters one field on the new instance, leaving this one untouched. Rendering
 * methods first build, once per instance, a FevUnitValueFormat from this spec along with a blank
 * block of spaces as wide as its pattern, and every rendered block is derived from that cached
 * pair. Serialization writes only the version 4 layout, while reading accepts versions 0 to 4 and
 * then marks the object as current.
 */
package com.lanrevel.fevparser.expression.primitive.textblock.format;

import com.lanrevel.fev.fevatomic.inputspecification.FevUnitInputSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.FevUnitValueInputSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.FevValueInputSpecification;
import com.lanrevel.fev.fevatomic.quantity.rounding.FevRoundingMethod;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValue;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValueFormat;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class FevUnitValueTextBlockTermReportFormatSpec extends FevTextBlockTermReportFormatSpec {
   /**
    * Must match the layout that writeData produces and that readData_V4 parses; readData sets the
    * version to this value after any read, so a later write uses the version 4 layout.
    */
   private static final byte CURRENT_VERSION = 4;
   
   public static FevUnitValueTextBlockTermReportFormatSpec getPageNumberDefaultUnitValueFormatSpec() {
      // Gives 4 digits before the decimal, none after, unit position 0 (the value
      // getCopyWithNoUnits uses), sign type 0, an empty unit list and no scaling; every other
      // field takes the plain constructor's defaults.
      return new FevUnitValueTextBlockTermReportFormatSpec(4, 0, 0, 0, 0, new ArrayList<FevUnit>(), 0, false, 1, -1, false, 0);
   }
   
   /**
    * Default property values
    */
   public static final int DEFAULT_NUMBER_PLACES_BEFORE_DECIMAL = 6;
   public static final int DEFAULT_NUMBER_PLACES_AFTER_DECIMAL = 2;
   public static final int DEFAULT_UNIT_POSITION_SPECIFICATION = 1;
   public static final int DEFAULT_UNIT_MAX_LENGTH = 1;
   public static final int DEFAULT_SIGN_TYPE = 1;
   public static final boolean DEFAULT_BLANK_WHEN_ZERO = false;
   public static final int DEFAULT_SCALING_FACTOR = 0;
   public static final int MAXIMUM_SCALE_FACTOR = 6;
   
   private int numberPlacesBeforeDecimal = DEFAULT_NUMBER_PLACES_BEFORE_DECIMAL;
   private int numberPlacesAfterDecimal = DEFAULT_NUMBER_PLACES_AFTER_DECIMAL;
   private int unitPositionSpecification = DEFAULT_UNIT_POSITION_SPECIFICATION;
   private int unitMaxLength = DEFAULT_UNIT_MAX_LENGTH;
   /**
    * Stored by reference from the constructor arguments, so copies made by copy() share this same
    * list; only readData_V4 replaces it with a new list.
    */
   private ArrayList<FevUnit> units = new ArrayList<FevUnit>();
   private int currencySymbolOption = 0;
   private int signType = DEFAULT_SIGN_TYPE;
   private boolean fractions = false;
   private int fractionDenominator = 1;
   /**
    * -1 is also the value readData_V0 and the input-specification constructor assign when no
    * fraction data exists.
    */
   private int fractionUnitID = -1;
   private FevRoundingMethod roundingMethod = FevRoundingMethod.roundingMethodBankers;
   private boolean blankWhenZero = DEFAULT_BLANK_WHEN_ZERO;
   private int scaleFactor = DEFAULT_SCALING_FACTOR;
   private FevRoundingMethod scalingRoundingMethod = FevRoundingMethod.roundingMethodBankers;
   
   
   /**
    * Stays null until setUpUnitValueFormatIfNecessary runs; getModelString dereferences it, so
    * every public rendering method calls the setup first.
    */
   private FevUnitValueFormat unitValueFormat;
   
   /**
    * A run of spaces as long as the model string, in the default font; getTextBlock returns this
    * same instance for zero values when blankWhenZero is set.
    */
   private FevTextBlock blankTextBlock;
   
   /**
    * Every other constructor chains here, so each instance starts from the field initializers
    * above and the base class's type and version.
    */
   public FevUnitValueTextBlockTermReportFormatSpec() {
      super(903, CURRENT_VERSION);
   }
   
   public FevUnitValueTextBlockTermReportFormatSpec(int numberPlacesBeforeDecimal, int numberPlacesAfterDecimal,
         int unitPositionSpecification, int currencySymbolOption, int unitMaxLength, ArrayList<FevUnit> units, int signType, 
         boolean fractions, int fractionDenominator, int fractionUnitID, boolean blankWhenZero, int scaleFactor) {
      // Both rounding methods default to bankers rounding when the caller does not give them.
      this(numberPlacesBeforeDecimal, numberPlacesAfterDecimal, unitPositionSpecification, currencySymbolOption, unitMaxLength, units, signType, fractions, fractionDenominator, fractionUnitID, blankWhenZero, scaleFactor, FevRoundingMethod.roundingMethodBankers, FevRoundingMethod.roundingMethodBankers);
   }
   
   public FevUnitValueTextBlockTermReportFormatSpec(int numberPlacesBeforeDecimal, int numberPlacesAfterDecimal,
         int unitPositionSpecification, int currencySymbolOption, int unitMaxLength, ArrayList<FevUnit> units, int signType, 
          boolean fractions, int fractionDenominator, int fractionUnitID, boolean blankWhenZero, int scaleFactor, FevRoundingMethod roundingMethod, FevRoundingMethod scalingRoundingMethod) {
      // Runs the base setup before the assignments overwrite the field defaults; the units list is
      // kept by reference, not copied.
      this();
      this.numberPlacesBeforeDecimal = numberPlacesBeforeDecimal;
      this.numberPlacesAfterDecimal = numberPlacesAfterDecimal;
      this.unitPositionSpecification = unitPositionSpecification;
      this.currencySymbolOption = currencySymbolOption;
      this.unitMaxLength = unitMaxLength;
      this.units = units;
      this.signType = signType;
      this.fractions = fractions;
      this.fractionDenominator = fractionDenominator;
      this.fractionUnitID = fractionUnitID;
      this.blankWhenZero = blankWhenZero;
      this.scaleFactor = scaleFactor;
      this.roundingMethod = roundingMethod;
      this.scalingRoundingMethod = scalingRoundingMethod;
   }

   public FevUnitValueTextBlockTermReportFormatSpec(FevUnitValueInputSpecification unitValueInputSpecification) {
      // Takes digit counts, sign type, unit position, currency option, maximum length and units
      // from the input specification; fractions, blank-when-zero and scaling are reset to their
      // neutral values.
      this(unitValueInputSpecification.getValueInputSpecification().getNumberOfDigitsBeforeDecimalPoint(), 
           unitValueInputSpecification.getValueInputSpecification().getNumberOfDigitsAfterDecimalPoint(), 
           unitValueInputSpecification.getUnitInputSpecification().getUnitPositionSpecification(), 
           unitValueInputSpecification.getUnitInputSpecification().getCurrencySymbolOption(), 
           unitValueInputSpecification.getUnitInputSpecification().getMaximumDataLength(), 
           unitValueInputSpecification.getUnitInputSpecification().getUnits(), 
           unitValueInputSpecification.getValueInputSpecification().getSignType(),
           false, 1, -1, false, 0, FevRoundingMethod.roundingMethodBankers, FevRoundingMethod.roundingMethodBankers);
   }
   
   
   public int getNumberPlacesBeforeDecimal() {
      return numberPlacesBeforeDecimal;
   }
   
   public int getNumberPlacesAfterDecimal() {
      return numberPlacesAfterDecimal;
   }
   
   public int getUnitPositionSpecification() {
      return unitPositionSpecification;  
   }
   
   public int getCurrencySymbolOption() {
      return currencySymbolOption;  
   }
   
   public boolean isBlankWhenZero() {
      return blankWhenZero;
   }
   
   public int getScaleFactor() {
      return scaleFactor;
   }
   
   public FevRoundingMethod getRoundingMethod() {
      return roundingMethod;
   }
   
   public FevRoundingMethod getScalingRoundingMethod() {
      return scalingRoundingMethod;
   }
   
   public int getSignType() {
      return signType;
   }
   
   public boolean isFractions() {
      return fractions;
   }
   
   public int getFractionDenominator() {
      return fractionDenominator;
   }

   public int getFractionUnitID() {
      return fractionUnitID;
   }
   
   public int getUnitMaxLength() {
      // With currency option 1 the length is fixed at 3, whatever unitMaxLength holds; the stored
      // value is still kept and serialized unchanged.
      if (currencySymbolOption == 1)
         return 3;
      else
         return unitMaxLength;
   }
   
   /**
    * Measures each unit's symbol in the given font and keeps the widest; with widths 12 and 20 the
    * result is 20, and an empty unit list gives 0.
    */
   public int getMaximumUnitPixelLength(FevFont font) {
      int maxUnitPixelLength = 0;
      Iterator<FevUnit> iterator = units.iterator();
      while(iterator.hasNext()) {
         FevUnit unit = iterator.next();
         int unitPixelLength = font.getIntegerBoundingDimensionOfSingleLineString(unit.getAppropriateSymbol()).getWidth();
         maxUnitPixelLength = Math.max(maxUnitPixelLength, unitPixelLength);
      }
      return maxUnitPixelLength;
   }
   
   /**
    * Rebuilds an input specification from this spec's digit, sign and fraction settings, but with
    * a unit list holding only resultUnit; currency option, scaling, rounding and blank-when-zero
    * are not carried over.
    */
   public FevUnitValueInputSpecification getUnitValueInputSpecification(FevUnit resultUnit) {
      FevValueInputSpecification valueInputSpecification = 
          new FevValueInputSpecification(getNumberPlacesBeforeDecimal(), 
                getNumberPlacesAfterDecimal(), 
                getSignType(),
                isFractions(), 
                this.getFractionDenominator(), 
                this.getFractionUnitID());
     
     ArrayList<FevUnit> units = new ArrayList<FevUnit>();
     units.add(resultUnit);
     FevUnitInputSpecification unitInputSpecification = new FevUnitInputSpecification(units, getUnitPositionSpecification());
     return new FevUnitValueInputSpecification(valueInputSpecification, unitInputSpecification);
   }
   
   /**
    * The new instance has no cached format, so it builds its own on first use and reflects any
    * field changed after copying; the units list is shared with this instance.
    */
   private FevUnitValueTextBlockTermReportFormatSpec copy() {
      FevUnitValueTextBlockTermReportFormatSpec copy = new FevUnitValueTextBlockTermReportFormatSpec(this.numberPlacesBeforeDecimal, this.numberPlacesAfterDecimal,
            this.unitPositionSpecification, this.currencySymbolOption, this.unitMaxLength, this.units, this.signType,
            this.fractions, this.fractionDenominator, this.fractionUnitID, this.blankWhenZero, this.scaleFactor, this.roundingMethod, this.scalingRoundingMethod);
      return copy;
   }
   
   
   public FevUnitValueTextBlockTermReportFormatSpec getCopyWithNextUnitSymbolPosition() {
      FevUnitValueTextBlockTermReportFormatSpec copy = copy();
      // Cycles the position 0, 1, 2, back to 0; for example 2 becomes 3, which exceeds 2 and wraps
      // to 0.
      copy.unitPositionSpecification = this.unitPositionSpecification + 1;
      if (copy.unitPositionSpecification > 2)
         copy.unitPositionSpecification = 0;
      return copy;
   }
   
   public FevUnitValueTextBlockTermReportFormatSpec getCopyWithNextBlankWhenZero() {
      FevUnitValueTextBlockTermReportFormatSpec copy = copy();
      // Each call flips the flag, so two successive copies restore the original setting.
      copy.blankWhenZero = !this.blankWhenZero;
      return copy;
   }
   
   public FevUnitValueTextBlockTermReportFormatSpec getCopyWithUpdatedScaleFactor(int scaleFactor) {
      FevUnitValueTextBlockTermReportFormatSpec copy = copy();
      copy.scaleFactor = scaleFactor;
      return copy;
   }
   
   public FevUnitValueTextBlockTermReportFormatSpec getCopyWithUpdatedRoundingMethod(FevRoundingMethod roundingMethod) {
      FevUnitValueTextBlockTermReportFormatSpec copy = copy();
      copy.roundingMethod = roundingMethod;
      return copy;
   }
  
   public FevUnitValueTextBlockTermReportFormatSpec getCopyWithUpdatedScalingRoundingMethod(FevRoundingMethod roundingMethod) {
      FevUnitValueTextBlockTermReportFormatSpec copy = copy();
      copy.scalingRoundingMethod = roundingMethod;
      return copy;
   }
   
   public FevUnitValueTextBlockTermReportFormatSpec getCopyWithNoUnits() {
      FevUnitValueTextBlockTermReportFormatSpec copy = copy();
      // Only the position is set to 0; the units list itself stays as it was and is still
      // serialized.
      copy.unitPositionSpecification = 0;
      return copy;
   }
   
   public FevUnitValueTextBlockTermReportFormatSpec getCopyWithUpdatedSignType(int signType) {
      FevUnitValueTextBlockTermReportFormatSpec copy = copy();
      copy.signType = signType;
      return copy;
   }
   
   public FevUnitValueTextBlockTermReportFormatSpec getCopyWithNextSignType() {
      FevUnitValueTextBlockTermReportFormatSpec copy = copy();
      // Cycles sign types 0 through 4; 4 becomes 5, which wraps to 0.
      copy.signType = this.signType + 1;
      if (copy.signType > 4)
         copy.signType = 0;
      return copy;
   }
   
   public FevUnitValueTextBlockTermReportFormatSpec getCopyWithNextCurrencySymbolOption() {
      FevUnitValueTextBlockTermReportFormatSpec copy = copy();
      // Toggles between 0 and 1: 1 becomes 2 and wraps to 0, and 0 becomes 1.
      copy.currencySymbolOption = this.currencySymbolOption + 1;
      if (copy.currencySymbolOption > 1)
         copy.currencySymbolOption = 0;
      return copy;
   }
   
   public FevUnitValueTextBlockTermReportFormatSpec getCopyWithUpdatedPlacesBeforeDecimal(int updatedPlacesBeforeDecimal) {
      FevUnitValueTextBlockTermReportFormatSpec copy = copy();
      copy.numberPlacesBeforeDecimal = updatedPlacesBeforeDecimal;
      return copy;
   }
   
   public FevUnitValueTextBlockTermReportFormatSpec getCopyWithUpdatedPlacesAfterDecimal(int updatedPlacesAfterDecimal) {
      FevUnitValueTextBlockTermReportFormatSpec copy = copy();
      copy.numberPlacesAfterDecimal = updatedPlacesAfterDecimal;
      return copy;
   }
   
   /**
    * The format is built from this spec's fields at the time of the first call and kept for the
    * instance's lifetime; the blank block is sized from its pattern in that same step.
    */
   private void setUpUnitValueFormatIfNecessary() {
      if (unitValueFormat == null) {
         unitValueFormat = new FevUnitValueFormat(this);
         FevString modelString = getModelString();
         FevString blankString = FevString.getCharRepetition(FevChar.SPACE, modelString.length());
         blankTextBlock = new FevTextBlock(blankString, FevFont.getDefaultFont());
      }
   }
   
   /**
    * Precondition: setUpUnitValueFormatIfNecessary has already run, otherwise unitValueFormat is
    * null and this call fails.
    */
   public FevString getModelString() {
      return unitValueFormat.getLocalizedPatternString();
   }
   
   public FevString getDigitValueString() {
      setUpUnitValueFormatIfNecessary();
      FevString modelString = getModelString();
      // Strips both fixed and floating unit placeholders so only the numeric part of the pattern
      // remains.
      FevString digitValueString = modelString.removeAll(FevUnitValueFormat.getLocalizedFixedUnitPlaceHolder());
      digitValueString = digitValueString.removeAll(FevUnitValueFormat.getLocalizedFloatingUnitPlaceHolder());
      // Change the digit mask chars back to 9
      digitValueString = digitValueString.replace(FevUnitValueFormat.getLocalizedDigitMaskChar(), FevChar.ASCII_NINE);
      return digitValueString;
   }
      
   public FevTextBlock getTextBlockModel() {
      setUpUnitValueFormatIfNecessary();
      return new FevTextBlock(getModelString(), FevFont.getDefaultFont());
   }
   
   public FevTextBlock getBlankTextBlockModel(FevFont font) {
      setUpUnitValueFormatIfNecessary();
      FevString modelString = getModelString();
      // The returned block carries only the size the full pattern would occupy in this font, with
      // no text.
      FevDimension modelStringSize = font.getIntegerBoundingDimensionOfString(modelString);
      return new FevTextBlock(modelStringSize);
   }
   
   /**
    * Returns the cached space-filled block, the same instance on every call.
    */
   public FevTextBlock getBlankTextBlockModel() {
      setUpUnitValueFormatIfNecessary();
      return blankTextBlock;
   }
   
   public FevTextBlock getTextBlock(FevUnitValue unitValue) {
      setUpUnitValueFormatIfNecessary();

      FevValue value = unitValue.getValue();
      // A zero value with blankWhenZero set skips formatting and yields the shared blank block.
      if (value.isZero() && blankWhenZero) {
         return blankTextBlock;
      }
      FevString formattedUnitValue = unitValueFormat.format(unitValue);
      return new FevTextBlock(formattedUnitValue, FevFont.getDefaultFont());
   }
   
   /**
    * Sizes each formatted value to the model string's extent in the given font so that every value
    * fills the same box regardless of its own length.
    */
   public FevTextBlock getTextBlock(FevUnitValue unitValue, FevFont font) {
      setUpUnitValueFormatIfNecessary();
      FevString modelString = getModelString();
      // Measured before the zero check; the blank result returned below is the cached default-font
      // block, not one sized to this font.
      FevDimension modelStringSize = font.getIntegerBoundingDimensionOfString(modelString);
      
      FevValue value = unitValue.getValue();
      if (value.isZero() && blankWhenZero) {
         return blankTextBlock;
      }
      FevString formattedUnitValue = unitValueFormat.format(unitValue);
      return new FevTextBlock(formattedUnitValue, modelStringSize);
   }
   
   @Override
   protected void readData(FevInputStream in) throws FevStreamException  {
      // Start and end markers wrap the version-specific body, so each reader must consume exactly
      // the fields its version wrote.
      in.readHandleStartMarker(handle);
      switch(getVersion()) {
      case 0:
         readData_V0(in);
         break;
      case 1:
         readData_V1(in);
         break;
      case 2:
         readData_V2(in);
         break;
      case 3:
         readData_V3(in);
         break;
      case 4:
         readData_V4(in);
         break;
      default:
         // Any version outside 0 to 4 is reported through Log.fatal.
         Log.fatal("Illegal version: %d", getVersion());
      }
      in.readHandleEndMarker(handle);
      // After a read of any version the object counts as current, matching writeData, which emits
      // only the version 4 layout.
      setVersion(CURRENT_VERSION);
   }
   
   /**
    * Version 0 stores no rounding methods, currency option or units, so those fields keep their
    * initializer values of bankers rounding, 0 and an empty list.
    */
   protected void readData_V0(FevInputStream in) throws FevStreamException {
      numberPlacesBeforeDecimal = in.readInt();
      numberPlacesAfterDecimal = in.readInt();
      unitPositionSpecification = in.readInt();
      unitMaxLength = in.readInt();
      signType = in.readInt();
      blankWhenZero = in.readBoolean();
      scaleFactor = in.readInt();
      // Set values to defaults
      fractions = false;
      fractionDenominator = 1;
      fractionUnitID = -1;
   }
   
   /**
    * Version 1 adds the fraction flag, denominator and unit ID between the sign type and
    * blankWhenZero.
    */
   protected void readData_V1(FevInputStream in) throws FevStreamException {
      numberPlacesBeforeDecimal = in.readInt();
      numberPlacesAfterDecimal = in.readInt();
      unitPositionSpecification = in.readInt();
      unitMaxLength = in.readInt();
      signType = in.readInt();
      fractions = in.readBoolean();
      fractionDenominator = in.readInt();
      fractionUnitID = in.readInt();
      blankWhenZero = in.readBoolean();
      scaleFactor = in.readInt();
   }
   
   /**
    * Version 2 adds the value rounding method after the decimal places and the scaling rounding
    * method at the end.
    */
   protected void readData_V2(FevInputStream in) throws FevStreamException {
      numberPlacesBeforeDecimal = in.readInt();
      numberPlacesAfterDecimal = in.readInt();
      roundingMethod = FevRoundingMethod.constructFevRoundingMethodFromInputStream(in);
      unitPositionSpecification = in.readInt();
      unitMaxLength = in.readInt();
      signType = in.readInt();
      fractions = in.readBoolean();
      fractionDenominator = in.readInt();
      fractionUnitID = in.readInt();
      blankWhenZero = in.readBoolean();
      scaleFactor = in.readInt();
      scalingRoundingMethod = FevRoundingMethod.constructFevRoundingMethodFromInputStream(in);
   }
   
   /**
    * Version 3 adds the currency symbol option right after the unit position.
    */
   protected void readData_V3(FevInputStream in) throws FevStreamException {
      numberPlacesBeforeDecimal = in.readInt();
      numberPlacesAfterDecimal = in.readInt();
      roundingMethod = FevRoundingMethod.constructFevRoundingMethodFromInputStream(in);
      unitPositionSpecification = in.readInt();
      currencySymbolOption = in.readInt();
      unitMaxLength = in.readInt();
      signType = in.readInt();
      fractions = in.readBoolean();
      fractionDenominator = in.readInt();
      fractionUnitID = in.readInt();
      blankWhenZero = in.readBoolean();
      scaleFactor = in.readInt();
      scalingRoundingMethod = FevRoundingMethod.constructFevRoundingMethodFromInputStream(in);
   }
   
   /**
    * Version 4 adds a count-prefixed unit list after the maximum unit length; this is the layout
    * writeData produces.
    */
   protected void readData_V4(FevInputStream in) throws FevStreamException {
      numberPlacesBeforeDecimal = in.readInt();
      numberPlacesAfterDecimal = in.readInt();
      roundingMethod = FevRoundingMethod.constructFevRoundingMethodFromInputStream(in);
      unitPositionSpecification = in.readInt();
      currencySymbolOption = in.readInt();
      unitMaxLength = in.readInt();
      // For example a count of 2 reads two units next; a count of 0 leaves the new list empty.
      int numberUnits = in.readInt();
      units = new ArrayList<FevUnit>();
      for (int i=0; i<numberUnits; i++) {
         FevUnit unit = FevUnit.constructFevUnitFromInputStream(in);
         units.add(unit);
      }
      signType = in.readInt();
      fractions = in.readBoolean();
      fractionDenominator = in.readInt();
      fractionUnitID = in.readInt();
      blankWhenZero = in.readBoolean();
      scaleFactor = in.readInt();
      scalingRoundingMethod = FevRoundingMethod.constructFevRoundingMethodFromInputStream(in);
   }

   @Override
   protected void writeData(FevOutputStream out) throws FevStreamException {
      // Field order here must match readData_V4 exactly; reordering or adding fields requires a
      // new version number and matching reader.
      out.writeHandleStartMarker(handle);
      out.writeInt(numberPlacesBeforeDecimal);
      out.writeInt(numberPlacesAfterDecimal);
      roundingMethod.write(out);
      out.writeInt(unitPositionSpecification);
      out.writeInt(currencySymbolOption);
      out.writeInt(unitMaxLength);
      // The count precedes the units so the reader knows how many unit records to parse.
      out.writeInt(units.size());
      for (int i=0; i<units.size(); i++) {
         FevUnit unit = units.get(i);
         unit.write(out);
      }
      out.writeInt(signType);
      out.writeBoolean(fractions);
      out.writeInt(fractionDenominator);
      out.writeInt(fractionUnitID);
      out.writeBoolean(blankWhenZero);
      out.writeInt(scaleFactor);
      scalingRoundingMethod.write(out);
      out.writeHandleEndMarker(handle);
   }
   
   public static FevUnitValueTextBlockTermReportFormatSpec constructFevUnitValueTextBlockTermReportFormatSpecFromInputStream(FevInputStream in) throws FevStreamException{
      // The base factory reads the stream and decides the concrete type; a result of any other
      // type is reported through Log.fatal before the cast.
      FevTextBlockTermReportFormatSpec formatSpec = FevTextBlockTermReportFormatSpec.constructFevTextBlockTermReportFormatSpecFromInputStream(in);
      if (!(formatSpec instanceof FevUnitValueTextBlockTermReportFormatSpec))
         Log.fatal("Expecting FevUnitValueTextBlockTermReportFormatSpec. " + "Found: %s", formatSpec.getClassName());
      return (FevUnitValueTextBlockTermReportFormatSpec)formatSpec;
   }
}
