/*
 * Describes a fixed-width numeric field by its digit counts before and after the decimal point, a
 * sign style, and whether units sit behind the value. Character sizes, pixel sizes, internal masks
 * and data-entry templates are all built the same way: whole-number digits are laid out right to
 * left with a grouping separator after each full group, then come the decimal point, the fraction
 * digits and the sign decoration chosen by signType. getLocalizedDisplayArray then fills the
 * localized template with a value's digits. The digit counts, sign type and units flag are
 * streamed out, and reading dispatches on the stored version. Localized characters come from the
 * message script under the ValueEditSpecMessages layout.
 */
package com.lanrevel.fev.editor.editspec.ancillary;

import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.fevatomic.quantity.FevQuantity;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevDimensionFloat;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * The <b><code>FevValueEditSpec</code></b> class is the primary class
 * for dealing with numbers. It represents an editSpec for numbers.
 *
 */

public class FevValueEditSpec extends FevEditSpec {
    
        //
        // ***** Class Constants *****
        //
    
        // Identifier values.
    
    private static final byte CURRENT_VALUE_EDIT_SPEC_VERSION = 1;
    
        // other class constants
    
    public static final int NO_SIGN_TYPE = 0;
    /**
     * Sign styles kept in signType: minus-or-blank adds one trailing character, credit/debit and
     * debit/credit each add a trailing symbol counted as two characters, and parentheses wrap the
     * value with one character on each side.
     */
    public static final int MINUS_BLANK_SIGN_TYPE = 1;
    public static final int CREDIT_DEBIT_SIGN_TYPE = 2;
    public static final int DEBIT_CREDIT_SIGN_TYPE = 3;
    public static final int PARENTHESES_SIGN_TYPE = 4;
    /**
     * These two bound the valid codes 0 to 4; any other value reaches the default branch of the
     * sign switches and is logged as fatal.
     */
    public static final int MAXIMUM_SIGN_TYPE = 4;
    public static final int MINIMUM_SIGN_TYPE = 0;
        
    //
    // ***** Instance Variables *****
    //
    
    private int numberOfDigitsBeforeDecimalPoint;
    /**
     * When zero, no decimal point is emitted in masks and none is counted in sizes.
     */
    private int numberOfDigitsAfterDecimalPoint;
    /**
     * Holds one of the sign type constants above; every size, mask and entry-string method
     * switches on it.
     */
    private int signType;
    private boolean fractions;  // if true, support based on denominator
    private int fractionDenominator;  // value of denominator
    private boolean unitsDisplayPositionBehind;  // if false, in front, behind otherwise
        
    
    //
    // ***** Instance Methods *****
    //
    
    /**
     * Constructor for an empty and unitialized  <code>FevValueEditSpec</code>.
     */
    public FevValueEditSpec() {
        super(3003);
        // Stamps the current version, which readSpecializedData maps to the version 1 reader that
        // also expects the units flag.
        setVersion(CURRENT_VALUE_EDIT_SPEC_VERSION);
    }
        
    /**
     * Constructor for a uninitialized, yet typed <code>FevValueEditSpec</code>.
     */
    public FevValueEditSpec(int numberOfDigitsBeforeDecimalPoint, int numberOfDigitsAfterDecimalPoint,
             int signType, boolean fractions, int fractionDenominator, int unitID) {

        // Delegates first so the version is set; unitsDisplayPositionBehind is not assigned here
        // and keeps its default of false, meaning units in front.
        this();
        this.numberOfDigitsBeforeDecimalPoint = numberOfDigitsBeforeDecimalPoint;
        this.numberOfDigitsAfterDecimalPoint = numberOfDigitsAfterDecimalPoint;
        this.signType = signType;
        this.fractions = fractions;
        this.fractionDenominator = fractionDenominator;
    }

    @Override
    public FevChar[] getLegalPunctuationCharacters() {
        // This spec builds its masks from digit counts, so this mask-character query is logged as
        // fatal and answered with an empty array.
        Log.fatal("getLegalPunctuationCharacters() should not be called on FevValueEditSpec");
        return new FevChar[0];
    }

    public FevDimension getDisplaySizeOfUnsignedValueInCharacters() {
        // Counts the digits, one decimal point when there are fraction digits, and one separator
        // between each pair of adjacent groups. Example with a group length of 3, 7 digits before
        // and 2 after: 7 + 2 + 1 + 2 separators = 12.
        int dataSize = 0;
        dataSize += numberOfDigitsBeforeDecimalPoint;
        dataSize += numberOfDigitsAfterDecimalPoint;
        if(numberOfDigitsAfterDecimalPoint > 0)
            dataSize++;
        int groupLength = FevQuantity.getGroupLength();
        int numberSeparators = numberOfDigitsBeforeDecimalPoint / groupLength;
        // Drop one separator when the whole-number digits fill whole groups, because no separator
        // precedes the leading group: 6 digits give 6 / 3 = 2, minus one, as in ddd,ddd; 7 digits
        // give 2 with no change, as in d,ddd,ddd.
        if(numberSeparators > 0 && numberOfDigitsBeforeDecimalPoint % groupLength == 0)
            --numberSeparators;
        dataSize += numberSeparators;
        return new FevDimension(dataSize, 1);
    }

    @Override
    public FevDimension getDisplaySizeInCharacters() {
        int dataSize = getDisplaySizeOfUnsignedValueInCharacters().getWidth();
        // Adds the sign decoration to the unsigned width; with the 12-character example above,
        // parentheses give 14 and minus-or-blank gives 13.
        switch(signType){
            case NO_SIGN_TYPE:
                break;
            case MINUS_BLANK_SIGN_TYPE:
                dataSize++;
                break;
            case CREDIT_DEBIT_SIGN_TYPE:
            case DEBIT_CREDIT_SIGN_TYPE:
                dataSize += 2;
                break;
            case PARENTHESES_SIGN_TYPE:
                dataSize += 2;
                break;
            default:
                Log.fatal("Unknown sign type: %d.",signType);
                break;
        }
        return new FevDimension(dataSize, 1);
    }

    public FevDimensionFloat getDisplaySizeOfUnsignedValueInPixels(FevFont font) {
        // Same layout as the character count, but each digit, the decimal point and each separator
        // is weighted by its width in this font; the height is the font height.
        float digitWidth = font.getDigitWidth();
        float dataSize =  0;
        dataSize += numberOfDigitsBeforeDecimalPoint * digitWidth;
        dataSize += numberOfDigitsAfterDecimalPoint * digitWidth;
        if(numberOfDigitsAfterDecimalPoint > 0)
            dataSize += font.getPeriodWidth();
        int groupLength = FevQuantity.getGroupLength();
        int numberSeparators = numberOfDigitsBeforeDecimalPoint / groupLength;
        if(numberSeparators > 0 && numberOfDigitsBeforeDecimalPoint % groupLength == 0)
            --numberSeparators;
        dataSize += numberSeparators * font.getCommaWidth();
        return new FevDimensionFloat(dataSize, font.getHeight());
    }

    @Override
    public FevDimension getMaximumDisplaySizeInPixels(FevFont font) {
        FevDimensionFloat dataSizeInPixels = getDisplaySizeOfUnsignedValueInPixels(font);
        float dataSize = dataSizeInPixels.getWidth();
        // Sign decoration mirrors getDisplaySizeInCharacters: one minus width, two DR/CR widths
        // for either credit/debit order, or two parenthesis widths.
        switch(signType){
            case NO_SIGN_TYPE:
                break;
            case MINUS_BLANK_SIGN_TYPE:
                dataSize += font.getMinusWidth();
                break;
            case CREDIT_DEBIT_SIGN_TYPE:
            case DEBIT_CREDIT_SIGN_TYPE:
                dataSize += 2.0f * font.getDRCRWidth();
                break;
            case PARENTHESES_SIGN_TYPE:
                dataSize += 2.0f * font.getParenthesisWidth();
                break;
            default:
                Log.fatal("Unknown sign type: %d.",signType);
                break;
        }
        return new FevDimension(dataSize, dataSizeInPixels.getHeight());
    }

    public int getPositionOfFirstDigitBeforeDecimal() {
        // Zero-based offset of the last whole-number digit, the one just left of the decimal
        // point, counted across digits and separators. Example with group length 3 and 7 digits: 6
        // + 2 separators = 8, the last index of d,ddd,ddd.
        int position = numberOfDigitsBeforeDecimalPoint - 1;
        int groupLength = FevQuantity.getGroupLength();
        int numberSeparators = numberOfDigitsBeforeDecimalPoint / groupLength;
        if(numberSeparators > 0 && numberOfDigitsBeforeDecimalPoint % groupLength == 0)
            --numberSeparators;
        position += numberSeparators;
        return position;
    }

    @Override
    public boolean addLettersAndDigitsToLegalCharacters() {
        // Logged as fatal and answered with false; this spec does not add letters and digits
        // through this path.
        Log.fatal("addLettersAndDigitsToLegalCharacters() should not be called on FevValueEditSpec");
        return false;
    }

    @Override
    public ArrayList<FevString> getLocalizedMaskStrings() {
        // Logged as fatal and answered with null, so callers must not rely on this for value
        // specs; getLocalizedDataEntryString builds the localized template instead.
        Log.fatal("getLocalizedMaskStrings() should not be called on FevValueEditSpec");
        return null;
    }

    @Override
    public boolean isInternalMaskCharData(FevChar internalMaskChar) {
        // Only the internal digit placeholder marks a position that takes data; separators, the
        // decimal point and sign characters are punctuation.
        return internalMaskChar.equals(FevQuantity.INTERNAL_DIGIT_CHAR);
    }

    public boolean isInternalGroupingSeparator(FevChar internalMaskChar) {
        return internalMaskChar.equals(FevQuantity.INTERNAL_GROUPING_SEPARATOR);
    }

    public boolean isInternalParenthesis(FevChar internalMaskChar) {
        // The parentheses string holds the left parenthesis at index 0 and the right at index 1,
        // which the two methods below test separately.
        return FevQuantity.INTERNAL_SIGN_PARENTHESIS.indexOf(internalMaskChar) != -1;
    }
    
    public boolean isInternalLeftParenthesis(FevChar internalMaskChar) {
        return FevQuantity.INTERNAL_SIGN_PARENTHESIS.indexOf(internalMaskChar) == 0;
    }

    public boolean isInternalRightParenthesis(FevChar internalMaskChar) {
        return FevQuantity.INTERNAL_SIGN_PARENTHESIS.indexOf(internalMaskChar) == 1;
    }

    public boolean isInternalCreditOrDebitSign(FevChar internalMaskChar) {
        // Matches a character that occurs anywhere in either symbol string, not only at its start.
        return FevQuantity.INTERNAL_CREDIT_SYMBOL.indexOf(internalMaskChar) != -1
            || FevQuantity.INTERNAL_DEBIT_SYMBOL.indexOf(internalMaskChar) != -1;
    }
    
    public boolean isInternalPlusOrMinus(FevChar internalMaskChar) {
        return FevQuantity.INTERNAL_MINUS_SIGN.equals(internalMaskChar)
            || FevQuantity.INTERNAL_PLUS_SIGN.equals(internalMaskChar);
    }

    public boolean isInternalDecimalPoint(FevChar internalMaskChar) {
        return internalMaskChar.equals(FevQuantity.INTERNAL_DECIMAL_POINT);
    }

    public int getNumberOfDigitsBeforeDecimalPoint() {
        return numberOfDigitsBeforeDecimalPoint;
    }

    public int getNumberOfDigitsAfterDecimalPoint() {
        return numberOfDigitsAfterDecimalPoint;
    }

    public int getSignType() {
        return signType;
    }

    @Override
    public int getMinimumNumberOfDataCharacters() {
        // Zero, so an empty entry meets the minimum character count.
        return 0;
    }

    @Override
    public ArrayList<FevString> getInternalMaskStrings() {
        // Builds one internal mask with data-entry mode and both sign flags off, so a
        // minus-or-blank field ends with the minus placeholder and credit/debit fields end with a
        // single symbol.
        FevString internalValueFormat =
            constructValueFormatString( FevQuantity.INTERNAL_DIGIT_CHAR,
                                        FevQuantity.INTERNAL_DECIMAL_POINT, 
                                        FevQuantity.INTERNAL_GROUPING_SEPARATOR,
                                        FevQuantity.INTERNAL_GROUP_LENGTH,
                                        FevQuantity.INTERNAL_MINUS_SIGN,
                                        FevQuantity.INTERNAL_CREDIT_SYMBOL,
                                        FevQuantity.INTERNAL_DEBIT_SYMBOL,
                                        false,
                                        false,
                                        false,
                                        FevQuantity.INTERNAL_SIGN_PARENTHESIS
                                      );


        // Returned as a one-element list; this spec has a single mask.
        ArrayList<FevString> internalMaskStrings = new ArrayList<>();
        internalMaskStrings.add(internalValueFormat);
        return internalMaskStrings;
    }


    /**
     * Get the localized character for a digit 0-9.
     * A <code>digit</code> outside the range 0-9 is reported through <code>Log.fatal</code>.
     */
    public static FevChar getLocalizedDigitCharacter(int digit) {
        if( digit < 0 || digit > 9 )
        {
            Log.fatal("Attempt to get localized LOCALIZED_DIGIT_CHAR for a non LOCALIZED_DIGIT_CHAR integer: %d",digit);
        }
        // Indexes the digit into the localized digits message text; with the built-in script,
        // digit 7 yields the character at index 7 of 0123456789.
        FevString localizedDigitsString =
            FevLayoutScriptManager.getMessageText(FevValueEditSpec.getMessageLayoutID(), "localized digits");
        return localizedDigitsString.charAt(digit);
    }

    public FevString getInternalDataEntryString(FevValue value) {
        // Builds the entry template from internal characters, grouped by the localized group
        // length.
        return getDataEntryString(  value, FevQuantity.INTERNAL_DIGIT_CHAR,
                                    FevQuantity.INTERNAL_DECIMAL_POINT, 
                                    FevQuantity.INTERNAL_GROUPING_SEPARATOR,       
                                    FevQuantity.LOCALIZED_GROUP_LENGTH,        
                                    FevQuantity.INTERNAL_CREDIT_SYMBOL, 
                                    FevQuantity.INTERNAL_DEBIT_SYMBOL, 
                                    FevQuantity.INTERNAL_MINUS_SIGN,
                                    FevQuantity.INTERNAL_SIGN_PARENTHESIS
                                 );
    }

    public FevString getLocalizedDataEntryString(FevValue value) {
        // Localized counterpart of the internal entry string; getLocalizedDisplayArray fills this
        // template with a value's digits.
        return getDataEntryString(  value, FevQuantity.LOCALIZED_DIGIT_CHAR,
                                    FevQuantity.LOCALIZED_DECIMAL_POINT, 
                                    FevQuantity.LOCALIZED_GROUPING_SEPARATOR,
                                    FevQuantity.LOCALIZED_GROUP_LENGTH,
                                    FevQuantity.LOCALIZED_CREDIT_SYMBOL,
                                    FevQuantity.LOCALIZED_DEBIT_SYMBOL,
                                    FevQuantity.LOCALIZED_MINUS_SIGN,
                                    FevQuantity.LOCALIZED_SIGN_PARENTHESIS
                                  );
    }

    private FevString getDataEntryString(   FevValue value, FevChar digitChar, FevChar decimalPoint, 
                                            FevChar groupingSeparator, int groupLength, 
                                            FevString creditSymbol, FevString debitSymbol,
                                            FevChar minusSign, FevString parentheses    ) {
        FevStringBuilder sb = new FevStringBuilder();
        // Whole-number digits are inserted at the front, with a separator placed before each
        // completed group that still has digits to its left. Example with group length 3 and 4
        // digits: d, dd, ddd, then ,ddd, then d,ddd.
        for(int i=0; i<getNumberOfDigitsBeforeDecimalPoint(); i++) {
            sb.insert(0, digitChar);
            if( (i+1) % groupLength == 0  &&  i+1 < getNumberOfDigitsBeforeDecimalPoint() ) {
                sb.insert(0,groupingSeparator);
            }
        }
        if( getNumberOfDigitsAfterDecimalPoint() > 0 )
            sb.append(decimalPoint);
        for(int i=0; i<getNumberOfDigitsAfterDecimalPoint(); i++) {
            sb.append(digitChar);
        }
        switch(getSignType()){
            case NO_SIGN_TYPE:
                break;
            case MINUS_BLANK_SIGN_TYPE:
                // Minus-or-blank: a negative value gets the minus sign, anything else a space, so
                // both cases add one character.
                if(value.isNegative())
                    sb.append(minusSign);
                else
                    sb.append(FevChar.SPACE);
                break;
            case CREDIT_DEBIT_SIGN_TYPE:
                // Credit/debit: zero and negative values get the credit symbol, positive values
                // the debit symbol.
                if(!value.isPositive())
                    sb.append(creditSymbol);
                else
                    sb.append(debitSymbol);
                break;
            case DEBIT_CREDIT_SIGN_TYPE:
                // Debit/credit: negative values get the debit symbol, zero and positive values the
                // credit symbol.
                if(value.isNegative())
                    sb.append(debitSymbol);
                else
                    sb.append(creditSymbol);
                break;
            case PARENTHESES_SIGN_TYPE:
                // Non-negative values get a space on each side so they line up with parenthesized
                // negatives.
                if(value.isNonNegative()){
                    sb.insert(0, FevChar.SPACE);
                    sb.append(FevChar.SPACE);
                }else{
                    sb.insert(0, parentheses.charAt(0));
                    sb.append(parentheses.lastChar());
                }

                break;
            default:
                Log.fatal("Unknown sign type: %d.",getSignType());
                break;
        }
        return sb.toFevString();
    }

    public FevString[] getLocalizedDisplayArray(FevValue value) {
        // Fills the localized entry template with the value's digits. Example with 4 digits
        // before, 2 after and no sign: template d,ddd.dd; if the whole part is 12 and the
        // fractional part is 5, the padded whole part is two spaces then 12, and the result is
        // three spaces, 12.50.
        int numberOfDigitsBeforeDecimalPoint = getNumberOfDigitsBeforeDecimalPoint();
        int numberOfDigitsAfterDecimalPoint = getNumberOfDigitsAfterDecimalPoint();

        FevString localizedDataEntryString = getLocalizedDataEntryString(value);
        
        FevString[] localizedDisplayArray = localizedDataEntryString.getFevStringArray();

        FevString wholeNumberPartString = value.getFevStringValueOfWholeNumberPart();
        // A value with no whole-number digits shows 0 only when there are no fraction digits; with
        // fraction digits the whole part stays blank, as in .50.
        if( wholeNumberPartString.length() == 0 &&  numberOfDigitsAfterDecimalPoint == 0)
            wholeNumberPartString = new FevString("0");
        FevString fractionalPartString = value.getFevStringValueOfFractionalPart();

        // Left-padding with spaces to the digit count lines the value's digits up with the
        // rightmost placeholders.
        FevString paddedWholeNumberPartString = wholeNumberPartString.prePadToLength(numberOfDigitsBeforeDecimalPoint, FevChar.SPACE);
        value.isNonNegative();


        int wholeNumberPartIndex = 0;
        int fractionalPartIndex = 0;
        boolean beforeDecimal = true;
        boolean dataDigitEncountered = false;


        for (int i = 0; i < localizedDisplayArray.length; i++) {
            FevString displayArrayString = localizedDisplayArray[i];
            if (beforeDecimal) {  // process integer part

                // A grouping separator before the first non-blank digit becomes a space, so no
                // separator shows to the left of the number.
                if (displayArrayString.charAt(0).equals(FevQuantity.LOCALIZED_GROUPING_SEPARATOR)) {
                    if (!dataDigitEncountered) {
                        localizedDisplayArray[i] = FevString.SPACE;
                    }else{
                        // Do nothing
                    }
                } else if (displayArrayString.charAt(0).equals(FevQuantity.LOCALIZED_DECIMAL_POINT)) { // if at the decimal point
                    beforeDecimal = false;
                } else if (displayArrayString.charAt(0).equals(FevQuantity.LOCALIZED_SIGN_PARENTHESIS.charAt(0))) {
                    // Do nothing
                } else if (displayArrayString.charAt(0).equals(FevChar.SPACE)) {
                    // A space is expected only at index 0, where a non-negative parentheses
                    // template pads its left side; any other space before the decimal point is
                    // logged as fatal when the field has fraction digits.
                    if (i > 0 && numberOfDigitsAfterDecimalPoint > 0)
                        Log.fatal("Found space in before decimal part of mask that is not at index 0");
                } else { // else append digits
                    // When a further entry such as a trailing sign is reached after all
                    // whole-number digits are placed, the remaining entries are returned as built.
                    if (wholeNumberPartIndex >= paddedWholeNumberPartString.length()) {
                        return localizedDisplayArray;
                    }
                    FevChar wholeNumberChar = paddedWholeNumberPartString.charAt(wholeNumberPartIndex);
                    if (!wholeNumberChar.equals(FevChar.SPACE))
                        dataDigitEncountered = true;
                    localizedDisplayArray[i] = new FevString(wholeNumberChar);
                    wholeNumberPartIndex++;
                }
            } else {   //process decimal part
                // After the decimal point the right parenthesis is left in place and every other
                // entry is taken as a fraction position.
                if (displayArrayString.charAt(0).equals(FevQuantity.LOCALIZED_SIGN_PARENTHESIS.charAt(1))) {
                    //Do nothing
                } else {
                    // Once all fraction positions are filled, any trailing sign entries are
                    // returned unchanged.
                    if (fractionalPartIndex >= numberOfDigitsAfterDecimalPoint) {
                        return localizedDisplayArray;
                    }
                    if (fractionalPartIndex >= fractionalPartString.length()) {
                        // pad to the right if there are more digits after the decimal point than there are in the fractionalPartString
                        localizedDisplayArray[i] = new FevString(FevChar.ASCII_ZERO);
                        fractionalPartIndex++;
                    } else {
                        localizedDisplayArray[i] = new FevString(fractionalPartString.charAt(fractionalPartIndex++));
                    }
                }
            }
        }
        return localizedDisplayArray;
    }

    
    
    private FevString constructValueFormatString(   FevChar digit, FevChar decimalPoint, 
                                                    FevChar groupingSeparator, int groupLength,
                                                    FevChar minusSign, FevString credit, FevString debit, 
                                                    boolean dataEntryMode,
                                                    boolean positiveMajorSign, 
                                                    boolean positiveMinorSign,
                                                    FevString signParentheses
                                                ) {
        // Same right-to-left digit and separator layout as getDataEntryString, but the sign part
        // is a placeholder that does not depend on a value: the minus sign, the credit symbol, the
        // debit symbol, or a pair of parentheses.
        FevStringBuilder sb = new FevStringBuilder();
        for(int i=0; i<numberOfDigitsBeforeDecimalPoint; i++) {
            sb.insert(0,digit);
            if( (i+1) % groupLength == 0 &&  i+1 < this.numberOfDigitsBeforeDecimalPoint) {
                sb.insert(0,groupingSeparator);
            }
        }
        if( numberOfDigitsAfterDecimalPoint > 0 ) {
            sb.append(decimalPoint);
        }
        for(int i=0; i<numberOfDigitsAfterDecimalPoint; i++) {
            sb.append(digit);
        }
        switch(signType){
              case NO_SIGN_TYPE:
                  break;
              case MINUS_BLANK_SIGN_TYPE:
                  if(dataEntryMode){
                      if(positiveMajorSign){
                        sb.append(minusSign);
                      }else{
                          sb.append(minusSign);
                      }
                  }else{
                      sb.append(minusSign);
                  }
                  break;
              case CREDIT_DEBIT_SIGN_TYPE:
                  sb.append(credit);
                  break;
              case DEBIT_CREDIT_SIGN_TYPE:
                  sb.append(debit);
                  break;
              case PARENTHESES_SIGN_TYPE:
                  sb.insert(0,signParentheses.charAt(0));
                  sb.append(signParentheses.lastChar());
                  break;
              default:
                  Log.fatal("Unknown sign type: %d",signType);
                  break;
          }
        return sb.toFevString();
    }
    
    private FevString constructUnitValueFormatString(   FevChar digit, FevChar decimalPoint, 
                                                        FevChar groupingSeparator, int groupLength,
                                                        FevChar minusSign, FevString credit, FevString debit,  
                                                        boolean dataEntryMode,
                                                        boolean positiveMajorSign, 
                                                        boolean positiveMinorSign,
                                                        FevString signParentheses
                                                    ) {
        // Delegates the whole layout to constructValueFormatString with the same arguments.
        FevString valueFormatString =  
            constructValueFormatString(  digit, decimalPoint,          
                                         groupingSeparator, groupLength,             
                                         minusSign, credit,  debit,           
                                         dataEntryMode,
                                         positiveMajorSign, 
                                         positiveMinorSign,
                                         signParentheses
                                      );
        if( unitsDisplayPositionBehind ) {
            
        }
        return valueFormatString;
    } 
        
@Override
public void writeSpecializedData(FevOutputStream out) throws FevStreamException{
    // Field order here must match readSpecializedData_V1, which reads the two digit counts, the
    // sign type, then the units flag.
    out.writeInt(numberOfDigitsBeforeDecimalPoint);
    out.writeInt(numberOfDigitsAfterDecimalPoint);
    out.writeInt(signType);
    out.writeBoolean(unitsDisplayPositionBehind);
}

@Override
public void readSpecializedData(FevInputStream in) throws com.lanrevel.fevstream.FevStreamException {
    // Dispatches on getVersion so data stored in either layout can be read.
    switch(getVersion()){
        case 0:
            readSpecializedData_V0(in);
            break;
        case 1:
            readSpecializedData_V1(in);
            break;
        default:
            Log.fatal("Unknown version for FevValueEditSpec: %d",getVersion());
            break;
    }
}

public void readSpecializedData_V0(FevInputStream in) throws com.lanrevel.fevstream.FevStreamException {
    this.numberOfDigitsBeforeDecimalPoint = in.readInt();
    this.numberOfDigitsAfterDecimalPoint = in.readInt();
    this.signType = in.readInt();
    // Version 0 data has no units flag, so units default to the front; the version is then raised
    // to 1 so a later write, which always includes the flag, matches the version recorded.
    this.unitsDisplayPositionBehind = false;
    setVersion((byte)1);
}

public void readSpecializedData_V1(FevInputStream in) throws com.lanrevel.fevstream.FevStreamException {
    this.numberOfDigitsBeforeDecimalPoint = in.readInt();
    this.numberOfDigitsAfterDecimalPoint = in.readInt();
    this.signType = in.readInt();
    this.unitsDisplayPositionBehind = in.readBoolean();
}

public static FevChar getLocalizedDecimalPointCharacter() {
    // Takes the first character of the named message; with the built-in script that is the period.
    return FevLayoutScriptManager.getMessageText("ValueEditSpecMessages", "localized decimal point").charAt(0);
}

public static FevChar getLocalizedMinusSignCharacter() {
    return FevLayoutScriptManager.getMessageText("ValueEditSpecMessages", "localized minus sign").charAt(0);
}

private static int getLocalizedGroupLength() {
    // Only the first character is converted, so the length must be a single digit; the built-in
    // script gives 3.
    FevChar localizedGroupingLengthChar = FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
            "localized grouping length").charAt(0);
    return localizedGroupingLengthChar.convertToDigit();
}

/**
 * Message script for the ValueEditSpecMessages layout; each message entry supplies the text that
 * the getters above look up by name.
 */
private static final String MESSAGE_SCRIPT = 
    "^layout:ValueEditSpecMessages^"+
        "^view:messages^"+
            "^message:localized digits:0123456789^"+
            "^message:localized grouping separator:,^"+
            "^message:localized grouping length:3^"+
            "^message:localized decimal point:.^"+
            "^message:localized minus sign:-^"+
            "^message:localized plus sign:+^"+
            "^message:localized DR:DR^"+
            "^message:localized CR:CR^"+
            "^message:localized Sign Parentheses:()^"+
            "^message:localized Floating Unit PlaceHolder:u^"+
            "^message:localized Fixed Unit PlaceHolder:U^"+
        "^/view^"+
    "^/layout^";

public static FevString getStaticMessageScript() { 
    // Wraps the script in a new FevString on every call.
    return new FevString(MESSAGE_SCRIPT);
}

/**
 * Layout identifier used for message lookups; the same name appears in MESSAGE_SCRIPT and in the
 * literal lookups above.
 */
public static String getMessageLayoutID() { return "ValueEditSpecMessages"; }
    
    
    
}
