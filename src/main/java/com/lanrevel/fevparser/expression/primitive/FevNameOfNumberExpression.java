/*
 * Turns the value of a chosen quantity field into English words and returns them as a text block
 * expression result. eval evaluates the field to a unit value and splits it into whole and
 * fractional digit strings. The whole part is named in three-digit groups, and the fraction is
 * written as plain digits after it. Every word comes from MESSAGE_SCRIPT, looked up through
 * getMessageLayoutID. The editor form in LAYOUT_SCRIPT lets a user pick the field and set the
 * digit counts. Those counts live in a lazily created unit value input specification, which also
 * drives the preview, the default format spec and the stream data.
 */
package com.lanrevel.fevparser.expression.primitive;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fev.fevatomic.inputspecification.FevUnitInputSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.FevUnitValueInputSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.FevValueInputSpecification;
import com.lanrevel.fev.fevatomic.quantity.rounding.FevRoundingMethod;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValue;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDINumberEntryState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFieldChooserState;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevTextBlockExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevUnitValueExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevTextBlockExpressionResultType;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevUnitValueTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * Evaluation, the editor preview and the stored form all read the same unit value input
 * specification. A digit-count edit made in the editor therefore changes all three at once.
 */
public class FevNameOfNumberExpression extends FevExpression {
  
  /**
   * Written as the version after each save, and the only version readExpressionData accepts.
   */
  private static final byte CURRENT_VERSION = (byte) 0;
  
  /**
   * Place value of the highest three-digit group. getNameOfLong divides by it first, so group
   * index 0 is trillions and each later index is a thousand times smaller.
   */
  private static final long TRILLION = 1000000000000L;

  private static final int FRACTION_OPTION_NAME = 0;
  
  private static final int FRACTION_OPTION_DIGITS = 1;
  
  /**
   * Field reference whose evaluation must yield a unit value. The constructor creates it, and
   * copyData and readExpressionData_V0 replace it, so it is not null after any of these.
   */
  private FevFieldExpression quantity;
  
  /**
   * Holds the digit counts before and after the decimal point. It stays null until
   * getUnitValueInputSpecification fills in a default or readExpressionData_V0 reads one, so read
   * it only through that getter.
   */
  private FevUnitValueInputSpecification unitValueInputSpecification;
  
  private int fractionOption = FRACTION_OPTION_DIGITS; // only option support currently
  
  /**
   * The ids quantityFieldChooser, digitsBefore, digitsAfter and marginGroup, and the proxy
   * ~nameOfNumberModel~, are the exact strings the handler methods below compare against. Renaming
   * one here needs the matching change in those methods.
   */
  private static final String LAYOUT_SCRIPT =
  "^layout:NameOfNumberExpression^"
  + "^view:init^"
  + "^group:marginGroup:indent;1:backgroundColor;transparent^\n\n\n"
  + "NAME OF NUMBER EXPRESSION\n\n\n\n"
  + "                 Field: ^fieldChooser:quantityFieldChooser:references allowed:Select a quantity^ \n"
  + "^messageDisplay:messageDisplay^\n\n"
  + "  Number of digits before decimal point: ^NumberEntry:digitsBefore^\n"
  + "  Number of digits after decimal point:  ^NumberEntry:digitsAfter^\n\n"
  + "Sample Picture (using maximum length numbers): \n"
  + " ~nameOfNumberModel~\n"
  + "^/group^"
  + "^/view^"
  + "^/layout^";
  
  /**
   * Last chosen path that pointed at an actual field; getPreviousMasterFormFieldPath hands it back
   * for any state id.
   */
  private FevMasterFormFieldPath previousMasterFormFieldPath;
  
  /**
   * Id under which the field error message is attached by setDateFieldsMustBeChosenMessage and
   * removed by removeDateFieldsMustBeChosenMessage.
   */
  private static final int ERROR_ID_COMPARISON_FIELDS_NOT_CHOSEN = 1;
  
  /**
   * The layout name here must equal getMessageLayoutID(), and each nameX key must exist, because
   * the getNameOf methods look every word up by key. The ~formeverMaximumNumberBefore~ and
   * ~formeverMaximumNumberAfter~ proxies are filled in by getProxyFromLayoutableObject.
   */
  private static final String MESSAGE_SCRIPT =
    "^layout:nameOfNumberExpressionMessages^"
  + "^view:messages^"
  + "^message:dateFieldsMustBeChosen:A date field is not defined in the days between "
    + "definition ~ownerFieldName~.^"
  + "^message:nameZero:Zero^"
  + "^message:nameOne:One^"
  + "^message:nameTwo:Two^"
  + "^message:nameThree:Three^"
  + "^message:nameFour:Four^"
  + "^message:nameFive:Five^"
  + "^message:nameSix:Six^"
  + "^message:nameSeven:Seven^"
  + "^message:nameEight:Eight^"
  + "^message:nameNine:Nine^"
  + "^message:nameTen:Ten^"
  + "^message:nameEleven:Eleven^"
  + "^message:nameTwelve:Twelve^"
  + "^message:nameThirteen:Thirteen^"
  + "^message:nameFourteen:Fourteen^"
  + "^message:nameFifteen:Fifteen^"
  + "^message:nameSixteen:Sixteen^"
  + "^message:nameSeventeen:Seventeen^"
  + "^message:nameEighteen:Eighteen^"
  + "^message:nameNineteen:Nineteen^"
  + "^message:nameTwenty:Twenty^"
  + "^message:nameThirty:Thirty^"
  + "^message:nameForty:Forty^"
  + "^message:nameFifty:Fifty^"
  + "^message:nameSixty:Sixty^"
  + "^message:nameSeventy:Seventy^"
  + "^message:nameEighty:Eighty^"
  + "^message:nameNinety:Ninety^"
  + "^message:nameHundred:Hundred^"
  + "^message:nameThousand:Thousand^"
  + "^message:nameMillion:Million^"
  + "^message:nameBillion:Billion^"
  + "^message:nameTrillion:Trillion^"
  + "^message:and:and^"
  + "^message:cannotSetAllDigitsToZero:We are sorry but there must be at least\n"
    + "one digit before or after the decimal.^"
  + "^message:aboveMaxDigitsBefore:We are sorry but you cannot exceed the Formever maximum\n"
    + "number of digits before the decimal, which is ~formeverMaximumNumberBefore~ digits.^"
  + "^message:aboveMaxDigitsAfter:We are sorry but you cannot exceed the Formever maximum\n"
    + "number of digits after the decimal, which is ~formeverMaximumNumberAfter~ digits.^"
  + "^/view^"
  + "^/layout^";
  
  /**
   * Handle 1019 is written and checked as the start and end marker of this expression's stream
   * data. The quantity is created here, so the field expression exists before any chooser or eval
   * call.
   */
  public FevNameOfNumberExpression(FevParseElement parentParseElement) {
    
    super(parentParseElement);
    handle = 1019;
    setVersion(CURRENT_VERSION);
    quantity = new FevFieldExpression(this);
  }
  
  /**
   * Fills in the default specification on first use, so callers never get null. The number entry
   * handler then edits this same instance in place.
   */
  private FevUnitValueInputSpecification getUnitValueInputSpecification() {
    
    if (unitValueInputSpecification == null)
      unitValueInputSpecification =
        FevUnitValueInputSpecification.getDefaultUnitValueInputSpecification();
      
    return unitValueInputSpecification;
  }

  @Override
  public void fixMasterFormVersions(long masterFormDBVersion) {
    // currently doesn't have any dependencies on the separate MasterForm version
  }
  
  @Override
  public boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState) {
    return false; // wouldn't be a cross dependency
  }
  
  @Override
  public FevParseTraceInfo getDependentInfo(FevString formType, int fieldIndex,
    FevDBState dbState) {
    return null; // wouldn't be a cross dependency
  }

  /**
   * Evaluates the quantity field and names its unit value. The name is wrapped in a default-font
   * text block, typed by getTypeOfExpressionResult so that results and the declared type come from
   * the same model. Log.fatal is called when the field yields anything other than a unit value.
   */
  @Override
  public FevExpressionResult eval(FevExecutionContext executionContext)
    throws FevReferenceException {
    
    FevExpressionResult result = quantity.eval(executionContext);
    if (!(result instanceof FevUnitValueExpressionResult))
      Log.fatal("Expecting FevUnitValueExpressionResult. Found: %s", result.getClassName());
    FevUnitValueExpressionResult unitValueResult = (FevUnitValueExpressionResult) result;
    
    FevUnitValue unitValue = unitValueResult.getUnitValueResult();
    FevString nameOfUnitValue = getNameOfUnitValue(unitValue);
    
    FevTextBlock textBlock = new FevTextBlock(nameOfUnitValue, FevFont.getDefaultFont());
    
    return new FevTextBlockExpressionResult(getTypeOfExpressionResult(executionContext.getDBState()),
      textBlock);
  }
  
  /**
   * Find the name of the provided unit value
   * 
   * @param unitValue
   */
  private FevString getNameOfUnitValue(FevUnitValue unitValue) {
    
    // The whole and fractional digit strings are taken separately: the whole part is spelled out,
    // while the fraction is only resized and copied.
    FevValue value = unitValue.getValue();
    FevString stringValueOfWholeNumberPart = value.getFevStringValueOfWholeNumberPart();
    FevString stringValueOfFractionalPart = value.getFevStringValueOfFractionalPart();
    
    // The digits-after count fixes the fraction's width. Shorter fractions are padded with zeros
    // and longer ones are cut without rounding. For example, with 2 digits, "5" becomes "50" and
    // "567" becomes "56".
    int numberDigitsAfterDecimal = getUnitValueInputSpecification().getValueInputSpecification().
      getNumberOfDigitsAfterDecimalPoint();
    
    if (stringValueOfFractionalPart.length() < numberDigitsAfterDecimal) {
      FevString zeros =
        FevString.getCharRepetition(FevChar.ASCII_ZERO,
          numberDigitsAfterDecimal - stringValueOfFractionalPart.length());
      stringValueOfFractionalPart = stringValueOfFractionalPart.concat(zeros);
    }
    stringValueOfFractionalPart = stringValueOfFractionalPart.substring(0, numberDigitsAfterDecimal);
    
    // A whole part of zero gives an empty name, because the grouping loop in getNameOfLong never
    // runs for it.
    long wholeNumber = stringValueOfWholeNumberPart.decodeToLong();
    FevString nameOfWholeNumberPart = getNameOfLong(wholeNumber);
    
    // now perform different rendering depending on the selected fractional part option
    switch (fractionOption) {
    case FRACTION_OPTION_NAME:
      Log.fatal("Fraction option of name not implemented yet");
      return null;
    case FRACTION_OPTION_DIGITS:
      // The output is the whole-number name, a space, then the fixed-width fraction digits. For
      // example, a fraction of 0.5 with 2 digits after ends in " 50".
      return nameOfWholeNumberPart.concat(FevChar.SPACE).concat(stringValueOfFractionalPart);
    default:
      Log.fatal("Unknown fraction option: %d", fractionOption);
      return null; // won't get here
    }
  }
  
  /**
   * Splits the value into three-digit groups starting at the trillions place, then names each
   * non-zero group with its scale word. For 2,005,000 the loop adds 0 (trillions) and 0
   * (billions), then 2 (millions) leaving 5000, then 5 (thousands) leaving 0, and stops. That
   * gives [0,0,2,5], so 2 is named with Million and 5 with Thousand.
   */
  private FevString getNameOfLong(long longValue) {
    
    ArrayList<Integer> threeDigitComponents = new ArrayList<Integer>();
    long tempLong = longValue;
    long place = TRILLION;
    // The loop stops as soon as the remainder is zero, so trailing zero groups are never added.
    // The list still starts at index 0 for trillions, which is what getNameOfComponent relies on.
    while (tempLong > 0) {
      long placeValue = tempLong / place;
      threeDigitComponents.add((int) placeValue);
      tempLong %= place;
      place /= 1000;
    }
    
    FevStringBuilder sb = new FevStringBuilder();
    boolean started = false;
    // Zero groups are skipped, and a space goes between named groups only after the first one.
    // Each group's list index selects its scale word.
    for (int componentIndex = 0; componentIndex < threeDigitComponents.size(); componentIndex++) {
      int threeDigitComponentNumber = threeDigitComponents.get(componentIndex);
      
      if (threeDigitComponentNumber > 0) {
        if (started)
          sb.append(FevChar.SPACE);
        started = true;
        
        sb.append(getNameOfThreeDigitNumber(threeDigitComponentNumber));
        sb.append(FevChar.SPACE);
        sb.append(getNameOfComponent(componentIndex));
      }
    }
    
    return sb.toFevString();
  }
  
  /**
   * Get the name of the component at the specified index in a list of
   * three digit components. 0 is the trillions position, 1 is the billions
   * position, 2 is the millions position, 3 is the thousands position, and
   * 4 is the ones position
   * 
   * @param componentIndex
   */
  private FevString getNameOfComponent(int componentIndex) {
    
    switch (componentIndex) {
    case 0:
      return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "nameTrillion");
    case 1:
      return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "nameBillion");
    case 2:
      return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "nameMillion");
    case 3:
      return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "nameThousand");
    case 4:
      // The ones group carries no scale word, so only its three-digit name is used.
      return FevString.EMPTY;
    default:
      Log.fatal("Invalid component index: %d", componentIndex);
      return null; // won't get here
    }
  }
  
  /**
   * Get the name of the number contained in a three digit integer value. The number
   * can range anywhere from 0 to 999.
   * 
   * @param threeDigitNumber
   */
  private FevString getNameOfThreeDigitNumber(int threeDigitNumber) {
    
    FevStringBuilder sb = new FevStringBuilder();
    boolean hundredsDigitPresent = false;
    
    if (threeDigitNumber > 99) {
      int hundredsDigit = threeDigitNumber / 100;
      sb.append(getNameOfDigit(hundredsDigit));
      sb.append(FevChar.SPACE);
      sb.append(FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "nameHundred"));
      hundredsDigitPresent = true;
    }
    
    // The remainder part, and the "and" before it, are added only when the last two digits are
    // non-zero. This keeps exact hundreds free of a trailing "and" or "Zero".
    if (threeDigitNumber % 100 > 0) {
      
      if (hundredsDigitPresent) {
        sb.append(FevChar.SPACE);
        sb.append(FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "and"));
      }
      
      sb.append(FevChar.SPACE);
      sb.append(getNameOfTwoDigitNumber(threeDigitNumber % 100));
    }
    
    return sb.toFevString();
  }
  
  /**
   * Get the name of the two digit number. The number can range from
   * 0 to 99.
   * 
   * @param twoDigitNumber
   */
  private FevString getNameOfTwoDigitNumber(int twoDigitNumber) {
    
    if (twoDigitNumber > 9) {
      FevStringBuilder sb = new FevStringBuilder();
      if (twoDigitNumber > 10 && twoDigitNumber < 20)
        sb.append(getNameOfTeen(twoDigitNumber));
      else {
        int decade = twoDigitNumber / 10;
        sb.append(getNameOfDecade(decade));
        
        int unit = twoDigitNumber % 10;
        if (unit > 0) {
          sb.append(FevChar.MINUS);
          sb.append(getNameOfDigit(unit));
        }
      }
      return sb.toFevString();
    } else
      return getNameOfDigit(twoDigitNumber);
  }
  
  /**
   * Returns a textual name representation of the number provided, which is
   * expected to be between 11 and 19 inclusive
   * 
   * @param teen
   */
  private FevString getNameOfTeen(int teen) {
    
    switch (teen) {
    case 11:
      return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "nameEleven");
    case 12:
      return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "nameTwelve");
    case 13:
      return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "nameThirteen");
    case 14:
      return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "nameFourteen");
    case 15:
      return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "nameFifteen");
    case 16:
      return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "nameSixteen");
    case 17:
      return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "nameSeventeen");
    case 18:
      return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "nameEighteen");
    case 19:
      return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "nameNineteen");
    default:
      Log.fatal("Expecting digit between 11 and 19. Got: %d", teen);
      return null; // won't get here
    }
  }
  
  /**
   * Returns a textual name representation of the decade given by its tens
   * digit, which is expected to be between 1 and 9 inclusive.
   * 
   * @param decade
   */
  private FevString getNameOfDecade(int decade) {
    
    // Decade 1 is reached only for exactly 10, since 11–19 go to getNameOfTeen.
    switch (decade) {
    case 1:
      return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "nameTen");
    case 2:
      return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "nameTwenty");
    case 3:
      return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "nameThirty");
    case 4:
      return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "nameForty");
    case 5:
      return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "nameFifty");
    case 6:
      return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "nameSixty");
    case 7:
      return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "nameSeventy");
    case 8:
      return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "nameEighty");
    case 9:
      return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "nameNinety");
    default:
      Log.fatal("Expecting digit between 0 and 9. Got: %d", decade);
      return null; // won't get here
    }
  }
  
  /**
   * Returns a single textual representation of the digit provided, which is
   * expected to be between 0 and 9 inclusive.
   * 
   * @param digit
   */
  private FevString getNameOfDigit(int digit) {
    
    // Digit 0 yields "Zero" only when called with 0 directly. getNameOfThreeDigitNumber never
    // passes a zero remainder, because it checks % 100 > 0 first.
    switch (digit) {
    case 0:
      return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "nameZero");
    case 1:
      return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "nameOne");
    case 2:
      return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "nameTwo");
    case 3:
      return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "nameThree");
    case 4:
      return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "nameFour");
    case 5:
      return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "nameFive");
    case 6:
      return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "nameSix");
    case 7:
      return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "nameSeven");
    case 8:
      return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "nameEight");
    case 9:
      return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "nameNine");
    default:
      Log.fatal("Expecting digit between 0 and 9. Got: %d", digit);
      return null; // won't get here
    }
  }
  
  /**
   * The result type wraps the preview text block built with no format spec, the same model that
   * getTextBlockModel produces.
   */
  @Override
  public FevTextBlockExpressionResultType getTypeOfExpressionResult(FevDBState dbState) {
    
    return new FevTextBlockExpressionResultType(getTextBlockModel(dbState, null));
  }
  
  @Override
  public FevTextBlock getTextBlockModel(FevDBState dbState,
    FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec) {
    
    FevString nameOfModeLong = getTextBlockModelString(dbState, textBlockTermReportFormatSpec);
    return new FevTextBlock(nameOfModeLong, FevFont.getDefaultFont());
    
  }
  
  /**
   * Builds the preview from the 15-digit pattern, keeping its rightmost digits-before digits, then
   * appends as many zeros as there are digits after. With 4 before and 2 after, 8878 is named and
   * " 00" follows. The number entry handler caps the before count at 14, within the pattern's
   * length. A count of 0 leaves an empty string, which maps to 0 and an empty name.
   */
  public FevString getTextBlockModelString(FevDBState dbState,
    FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec) {
    
    int numberDigitsBeforeDecimal =
      getUnitValueInputSpecification().getValueInputSpecification().
        getNumberOfDigitsBeforeDecimalPoint();
    String modelLongString = "878878878878878";
    modelLongString = modelLongString.substring(modelLongString.length() - numberDigitsBeforeDecimal);
    long modelLong = modelLongString.isEmpty() ? 0 : Long.valueOf(modelLongString);
    FevString nameOfModeLong = getNameOfLong(modelLong);
    
    // now perform different rendering depending on the selected fractional part option
    switch (fractionOption) {
    case FRACTION_OPTION_NAME:
      Log.fatal("Fraction option of name not implemented yet");
      return null;
    case FRACTION_OPTION_DIGITS:
      int numberDigitsAfterDecimal = getUnitValueInputSpecification().getValueInputSpecification().
        getNumberOfDigitsAfterDecimalPoint();
      nameOfModeLong = nameOfModeLong.concat(FevChar.SPACE).concat(
        FevString.getCharRepetition(FevChar.ASCII_ZERO, numberDigitsAfterDecimal));
      return nameOfModeLong;
    default:
      Log.fatal("Unknown fraction option: %d", fractionOption);
      return null; // won't get here
    }
  }
  
  /**
   * Builds the format spec from the current digit counts and the unit settings. Abridging is
   * switched off, and both rounding methods are fixed at bankers rounding.
   */
  @Override
  public FevTextBlockTermReportFormatSpec getDefaultTextBlockTermReportFormatSpec(
    FevDBState dbState) {
    
    FevValueInputSpecification valueInputSpecification =
      getUnitValueInputSpecification().getValueInputSpecification();
    FevUnitInputSpecification unitInputSpecification =
      getUnitValueInputSpecification().getUnitInputSpecification();
    return new FevUnitValueTextBlockTermReportFormatSpec(
      valueInputSpecification.getNumberOfDigitsBeforeDecimalPoint(),
      valueInputSpecification.getNumberOfDigitsAfterDecimalPoint(),
      unitInputSpecification.getUnitPositionSpecification(),
      unitInputSpecification.getCurrencySymbolOption(),
      unitInputSpecification.getMaximumDataLength(),
      unitInputSpecification.getUnits(), valueInputSpecification.getSignType(),
      valueInputSpecification.isFractions(),
      valueInputSpecification.getFractionDenominator(),
      valueInputSpecification.getFractionalUnitID(),
      false, // abridged
      0, // position of abridged units of measure
      FevRoundingMethod.roundingMethodBankers,  // does not apply
      FevRoundingMethod.roundingMethodBankers); // does not apply
  }
  
  @Override
  public ArrayList<FevPageNumberExpression> getPageNumberExpressions() {
    
    return null; // not applicable
  }
  
  @Override
  public ArrayList<FevNumberPagesExpression> getNumberPagesExpressions() {
    
    return null; // not applicable
  }
  
  /**
   * Builds a new expression under the given parent and copies this one's state into it, including
   * a fresh copy of the quantity reference.
   */
  @Override
  public FevNameOfNumberExpression copy(FevParseElement parentParseElement) {
    
    FevNameOfNumberExpression copy = new FevNameOfNumberExpression(parentParseElement);
    copy.copyData(this);
    return copy;
  }
  
  private void copyData(FevNameOfNumberExpression source) {
    
    super.copyData(source);
    quantity = source.quantity.copy(this);
    // The specification is duplicated, as digit edits change it in place. A null specification
    // stays null here, and each expression then builds its own default on first use.
    unitValueInputSpecification = source.unitValueInputSpecification == null ? null : source.unitValueInputSpecification.copy();
    fractionOption = source.fractionOption;
  }

  /**
   * The order quantity, specification, then fraction option must match readExpressionData_V0
   * exactly. Going through the getter means a specification is always written, even if it was
   * never set.
   */
  @Override
  public void writeExpressionData(FevOutputStream out) throws FevStreamException {

    out.writeHandleStartMarker(handle);

    quantity.write(out);
    getUnitValueInputSpecification().write(out);
    out.writeInt(fractionOption);
    
    out.writeHandleEndMarker(handle);
    // Marks the object as current-format once it has been saved.
    setVersion(CURRENT_VERSION);

  }

  /**
   * Dispatches on the stored version; only version 0 is known. The version is then reset to
   * current, so a later write uses the current format.
   */
  @Override
  public void readExpressionData(FevInputStream in) throws FevStreamException {
    
    switch (getVersion()) {
    case CURRENT_VERSION:
      readExpressionData_V0(in);
      break;
    default:
      Log.fatal("Unknown version of FevComparisonExpression: %d", getVersion());
    }
    setVersion(CURRENT_VERSION);
  }
  
  /**
   * Reads the same fields in the same order as writeExpressionData, between the same handle
   * markers. The specification read here replaces any earlier one, so later digit edits change the
   * loaded instance.
   */
  public void readExpressionData_V0(FevInputStream in) throws FevStreamException {
    
    in.readHandleStartMarker(handle);
    
    quantity = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
    unitValueInputSpecification = new FevUnitValueInputSpecification(in);
    fractionOption = in.readInt();
    
    in.readHandleEndMarker(handle);
  }

  public static FevString getStaticLayoutScript() {
    return new FevString(LAYOUT_SCRIPT);
  }
  
  @Override
  public FevString getLayoutScript() {
    return getStaticLayoutScript();
  }
  
  /**
   * The margin group is always shown; other groups are decided by the superclass.
   */
  @Override
  public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {
    
    if (groupID.equalsIgnoreCase("marginGroup"))
      return true;
    else
      return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
  }

  /**
   * Only the quantityFieldChooser state has a path; any other id goes to Log.fatal.
   */
  @Override
  public FevMasterFormFieldPath getCurrentMasterFormFieldPath(
    FevParseContext parseContext, String stateID) {
    
    if (stateID.equalsIgnoreCase("quantityFieldChooser"))
      return quantity.getMasterFormFieldPath();
    
    Log.fatal("Unknown stateID: %s", stateID);
    return null; // won't get here
  }
  
  /**
   * Applies a chooser selection to the quantity and refreshes the attached messages.
   */
  @Override
  public FevEditingMessages handleFieldSelectedClick(FevParseContext parseContext,
      FevDIFieldChooserState fieldChooserStateObject, FevMasterFormFieldPath masterFormFieldPath) {
    
    String stateID = fieldChooserStateObject.getID();
    if (stateID.equalsIgnoreCase("quantityFieldChooser")) {
      
      // Only a path that points at a field is remembered as the previous one, but the quantity
      // takes whatever path was chosen.
      if (masterFormFieldPath.isPointingToAField())
        previousMasterFormFieldPath = masterFormFieldPath;
      quantity.setMasterFormFieldPath(masterFormFieldPath);
    } else
      Log.fatal("Unknown stateID: %s", stateID);
    
    // Messages are rebuilt after every selection so they match the new field.
    handleMessages();
    return FevEditingMessages.NO_MESSAGE;
  }
  
  @Override
  public FevMasterFormFieldPath getPreviousMasterFormFieldPath(String stateID) {
    return previousMasterFormFieldPath;
  }
  
  /**
   * The checks run in order, and the first match decides: a field with the same label as the
   * current one is refused, voided fields are refused, form references are accepted at once, and
   * definition fields that depend on this expression are refused. Anything left must resolve to a
   * quantity.
   */
  @Override
  public boolean isFieldAppropriateForChoosing(FevParseContext parseContext, FevField field,
      String stateID) {
    
    if (stateID.equalsIgnoreCase("quantityFieldChooser")) {
      
      // cannot be pointing to the same field for the operand
      if (quantity.isPointingToAField() &&
          quantity.getMasterFormFieldPath().getTargetMasterFormField(
        parseContext.getDBState()).getLabel().equals(field.getLabel()))
        return false;
      
      // not appropriate if it is voided
      if (field.isVoided())
        return false;

      // if it is pure data, then it will be appropriate
      if (field.isFormRef())
        return true;
      
      // Definition fields are checked against the definition field containing this expression, by
      // its form type and index. Choosing a field that already depends on it would make the two
      // depend on each other.
      if (field.isDefinitionField()) {

        // now make sure that we are not pointing to any fields that are
        // dependent on us so as not to create an infinite loop
        int comparisonExpressionIndex = getContainingDefinitionField().getIndexInForm();
        FevString formTypeOfContainingMasterForm =
            getContainingDefinitionField().getMasterForm().getFormType();
        FevDefinitionField definitionField = (FevDefinitionField) field;

        if (definitionField.getDefinitionExpression().isDependentOn(formTypeOfContainingMasterForm,
            comparisonExpressionIndex, parseContext.getDBState()))
          return false;
      }
      
      // if we get here, then we just need to make sure that it is a quantity
      if (!field.resolvesToQuantity(parseContext.getDBState()))
        return false;
      
      return true;
      
    } else
      Log.fatal("Unknown stateID: %s", stateID);
    
    return false;
  }
  
  @Override
  public FevEditingMessages handleStateEventNumberEntryChange(
    FevParseContext parseContext, FevDINumberEntryState numberEntryStateObject,
    int listMemberIndex, int updatedValue, int numberDecimalPlaces) {

    // For each digit count, a negative value is dropped without change or message, and a value
    // above 14 returns the matching maximum message. Zero is refused when the other count is also
    // zero. For example, setting digitsBefore to 0 is accepted with 2 digits after, but returns
    // cannotSetAllDigitsToZero with 0 digits after.
    if (numberEntryStateObject.getID().equalsIgnoreCase("digitsBefore")) {
      
      if (updatedValue < 0)
        return FevEditingMessages.NO_MESSAGE;
      else if (updatedValue > 14) {
        FevString message =
          FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(),
            "aboveMaxDigitsBefore", this);
        return new FevEditingMessages(message);
      } else if (updatedValue == 0 &&
          getUnitValueInputSpecification().
              getValueInputSpecification().getNumberOfDigitsAfterDecimalPoint() == 0) {
        FevString message =
          FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(),
            "cannotSetAllDigitsToZero", this);
        return new FevEditingMessages(message);
      }
      // Reached only after the checks pass; it changes the shared specification in place, which
      // eval, the preview and writeExpressionData all read.
      getUnitValueInputSpecification().getValueInputSpecification().
        setNumberOfDigitsBeforeDecimalPoint(updatedValue);
      
    } else if (numberEntryStateObject.getID().equalsIgnoreCase("digitsAfter")) {
      
      if (updatedValue < 0)
        return FevEditingMessages.NO_MESSAGE;
      else if (updatedValue > 14) {
        FevString message =
          FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(),
          "aboveMaxDigitsAfter", this);
        return new FevEditingMessages(message);
      } else if (updatedValue == 0 &&
          getUnitValueInputSpecification().
              getValueInputSpecification().getNumberOfDigitsBeforeDecimalPoint() == 0) {
        FevString message =
          FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(),
            "cannotSetAllDigitsToZero", this);
        return new FevEditingMessages(message);
      }
      // Same in-place update as above, for the count after the decimal point.
      getUnitValueInputSpecification().getValueInputSpecification().
        setNumberOfDigitsAfterDecimalPoint(updatedValue);
      
    } else
      Log.fatal("Unknown number entry state id: %s", numberEntryStateObject.getID());
    
    return FevEditingMessages.NO_MESSAGE;
  }
  
  /**
   * Supplies the current digit counts to the digitsBefore and digitsAfter number entries; any
   * other id goes to Log.fatal.
   */
  @Override
  public FevString getNumberValueFromLayoutableObject(
    FevParseContext parseContext, String stateID) {
    
    FevString numberString = null;
    if (stateID.equalsIgnoreCase("digitsBefore")) {
      
      int numberOfDigitsBeforeDecimalPoint =
        getUnitValueInputSpecification().getValueInputSpecification().getNumberOfDigitsBeforeDecimalPoint();
      numberString = new FevString(numberOfDigitsBeforeDecimalPoint, true, 2, 2);
      
    } else if (stateID.equalsIgnoreCase("digitsAfter")) {
      
      int numberOfDigitsAfterDecimalPoint =
        getUnitValueInputSpecification().getValueInputSpecification().getNumberOfDigitsAfterDecimalPoint();
      numberString = new FevString(numberOfDigitsAfterDecimalPoint, true, 2, 2);
      
    } else
      Log.fatal("Unknown number entry state id: %s", stateID);
    
    return numberString;
  }


  /**
   * The preview proxy returns the same string getTextBlockModelString builds for the model. Both
   * maximum proxies return 14, the same limit the number entry handler enforces.
   */
  @Override
  public FevString getProxyFromLayoutableObject(FevParseContext parseContext,
      String proxyName) {

    if (proxyName.equalsIgnoreCase("~nameOfNumberModel~"))
      return getTextBlockModelString(parseContext.getDBState(), null);
    else if (proxyName.equalsIgnoreCase("~formeverMaximumNumberBefore~"))
      return new FevString(14, true, 2, 2);
    else if (proxyName.equalsIgnoreCase("~formeverMaximumNumberAfter~"))
      return new FevString(14, true, 2, 2);
    else
      return super.getProxyFromLayoutableObject(parseContext, proxyName);
  }

  /**
   * Messages are cleared when editing ends and rebuilt when it starts. The comparison needs
   * isBeingEdited() to still hold the old state, so it runs before the superclass updates the
   * flag.
   */
  @Override
  public void setBeingEdited(boolean beingEdited, FevDBState dbState) {
    
    // if the expression is being "put down", then we can remove all messages
    if (!beingEdited && isBeingEdited())
      removeAllMessages();
    // otherwise, the expression just got "picked up", so all required messages
    // should be placed on it if needed.
    else if (beingEdited && !isBeingEdited())
      handleMessages();
    super.setBeingEdited(beingEdited, dbState);
  }
  
  /**
   * Clearing first keeps the error message from being attached twice when this runs repeatedly.
   */
  private void handleMessages() {
    
    removeAllMessages();

    if (!isCompletelyDefined(null))
      setDateFieldsMustBeChosenMessage();
  }

  private void removeAllMessages() {

    removeDateFieldsMustBeChosenMessage();
  }

  /**
   * Returns true whatever the dbState, so handleMessages can pass null.
   */
  @Override
  public boolean isCompletelyDefined(FevDBState dbState) {
    
    return true; // always completely defined
  }

  private void setDateFieldsMustBeChosenMessage() {

    setErrorMessageAgainstField(getMessageLayoutID(), "dateFieldsMustBeChosen",
        ERROR_ID_COMPARISON_FIELDS_NOT_CHOSEN);
  }

  private void removeDateFieldsMustBeChosenMessage() {

    removeErrorMessageFromField(ERROR_ID_COMPARISON_FIELDS_NOT_CHOSEN);
  }
  
  public static FevString getStaticMessageScript() {
    
    return new FevString(MESSAGE_SCRIPT);
  }

  /**
   * Must equal the layout name inside MESSAGE_SCRIPT, since every word and message lookup in this
   * class passes this id.
   */
  public static String getMessageLayoutID() {
    
    return "nameOfNumberExpressionMessages";
  }
}
