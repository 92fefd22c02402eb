package com.lanrevel.fev.fevatomic.quantity.unitvalue;

import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevCurrencyUnit;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevUnitValueTextBlockTermReportFormatSpec;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.text.xml.FevSAXHandler;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Effective specification for a FevUnitValue format.
 * Encapsulates the specification and performs
 * formatting operations on FevUnitValues.
 */
public class FevUnitValueFormat extends FevObject {
    /**
     * Unit position values, read from the spec's getUnitPositionSpecification. Every switch on
     * them here sends any other value to Log.fatal.
     */
    public static final int NO_UNIT = 0;
    public static final int TRAILING_UNIT = 1;        // Unit is shown after last digit
    public static final int LEADING_UNIT_FIXED = 2;       // Unit is shown before the value at a fixed position.
    public static final int MINIMUM_UNIT_POSITION_SPECIFICATION = 0;  // Minimum value of specification
    public static final int MAXIMUM_UNIT_POSITION_SPECIFICATION = 2;  // Maximum value of specification
    public static final int LEADING_UNIT_FLOATING = 3;       // Unit is shown directly before first digit
    public static FevString getFormattedInvoiceValue(FevValue invoiceValue) {
        // The value is taken as US dollars; the spec is fixed, and format rounds to its precision.
        FevUnitValue unitValue = new FevUnitValue(invoiceValue, FevUnitDefinitions.currencyUnitedStatesDollar);
        FevUnitValueTextBlockTermReportFormatSpec textBlockTermReportFormatSpec = new FevUnitValueTextBlockTermReportFormatSpec(
                6, 2, 0, 0, 1, new ArrayList<FevUnit>(), 4, false, 1, -1, false,
                0);
        FevUnitValueFormat unitValueFormat = new FevUnitValueFormat(textBlockTermReportFormatSpec);
        return unitValueFormat.format(unitValue);
    }
    public static FevString getFormattedInvoicePercentageValue(FevValue fractionValue) {
        FevUnitValue fractionUnitValue = new FevUnitValue(fractionValue, FevUnitDefinitions.dimlessFraction);
        // The fraction is converted to percent units first, so rounding and the digit layout apply
        // to the percent figure, not to the fraction.
        FevUnitValue percentUnitValue = FevUnit.convert(fractionUnitValue, FevUnitDefinitions.dimlessPercent, 0);
        FevUnitValueTextBlockTermReportFormatSpec textBlockTermReportFormatSpec = new FevUnitValueTextBlockTermReportFormatSpec(
                3, 0, 1, 0, 1, new ArrayList<FevUnit>(), 1,
                false, 1, -1, false, 0);
        FevUnitValueFormat unitValueFormat = new FevUnitValueFormat(textBlockTermReportFormatSpec);
        return unitValueFormat.format(percentUnitValue);
    }
    /**
     * Get the digit mask character for the current locale's version of the
     * format string. The EditSpecMessages file is accessed,
     * and the character retrieved is returned.
     *
     * @return The appropriate number mask character.
     */
    public static FevChar getLocalizedDigitMaskChar() {
        // Every single-character getter here takes the first character of its message entry, so
        // that entry must not be empty.
        return FevLayoutScriptManager.getInternalMessageText("EditSpecMessages", "number mask char").charAt(0);
    }
    /**
     * Get the decimal point character for the current locale's version of the
     * format string. The ValueEditSpecMessages file
     * is accessed, and the character retrieved is returned.
     *
     * @return The appropriate decimal point character.
     */
    public static FevChar getLocalizedDecimalPointChar() {
        return FevLayoutScriptManager.getMessageText("ValueEditSpecMessages", "localized decimal point")
                .charAt(0);
    }
    /**
     * Get the grouping separator character for the current locale's version of
     * the format string. The ValueEditSpecMessages file is
     * accessed, and the character retrieved is returned. This character, along
     * with the grouping length indicates where and how the digits preceding the
     * decimal point are segmented. The primary example of that is the 'thousands'
     * separator, or 'comma', in the U.S.A. Using these characters, a value of one
     * million is typically shown as '1,000,000'
     *
     * @return The appropriate grouping separator character.
     */
    public static FevChar getLocalizedGroupingSeparator() {
        return FevLayoutScriptManager.getMessageText("ValueEditSpecMessages", "localized grouping separator")
                .charAt(0);
    }
    /**
     * Get the grouping length integer for the current locale's version of the
     * format string. The current locale's ValueEditSpecMessages file is
     * accessed, and the grouping length is retrieved and converted. This
     * integer, along with the grouping separator character indicates where and
     * how the digits preceding the decimal point are segmented. In the U.S.A.
     * a value of one million is typically shown as '1,000,000'
     *
     * @return The number of digits in a group.
     */
    public static int getLocalizedGroupingLength() {
        FevString groupingLengthString;
        Integer groupingLengthInteger;
        int groupingLength;
        groupingLengthString = FevLayoutScriptManager.getMessageText("ValueEditSpecMessages", "localized grouping length");
        // Integer.valueOf throws NumberFormatException unless the message text is a plain decimal
        // integer. The result is used as a modulus in the pattern builder, so it must not be zero.
        groupingLengthInteger = Integer.valueOf(groupingLengthString.toString());
        groupingLength = groupingLengthInteger;
        return (groupingLength);
    }
    /**
     * Get the minus sign character for the current locale's version of the
     * format string. The current locale's ValueEditSpecMessages file is
     * accessed, and the character retrieved is returned.
     *
     * @return The appropriate minus sign character.
     */
    public static FevChar getLocalizedMinusSign() {
        return FevLayoutScriptManager.getMessageText("ValueEditSpecMessages", "localized minus sign").charAt(0);
    }
    /**
     * Get the plus sign character for the current locale's version of the
     * format string. The current locale's ValueEditSpecMessages file is
     * accessed, and the character retrieved is returned.
     *
     * @return The appropriate plus sign character.
     */
    public static FevChar getLocalizedPlusSign() {
        return FevLayoutScriptManager.getMessageText("ValueEditSpecMessages", "localized plus sign").charAt(0);
    }
    /**
     * Get the credit indicator string for the current locale's version of the
     * format string. The current locale's ValueEditSpecMessages property file is accessed,
     * and the string retrieved is returned.
     *
     * @return The appropriate credit indicator.
     */
    public static FevString getLocalizedCreditIndicator() {
        return FevLayoutScriptManager.getMessageText("ValueEditSpecMessages", "localized CR");
    }
    /**
     * Get the debit indicator string for the current locale's version of the
     * format string. The current locale's ValueEditSpecMessages property file is accessed,
     * and the string retrieved is returned.
     *
     * @return The appropriate Debit indicator.
     */
    public static FevString getLocalizedDebitIndicator() {
        return FevLayoutScriptManager.getMessageText("ValueEditSpecMessages", "localized DR");
    }
    /**
     * Get the left parenthesis character for the current locale's version of the
     * format string. The current locale's ValueEditSpecMessages file is
     * accessed, and the first character of the parentheses entry is returned.
     *
     * @return The appropriate Left parenthesis character.
     */
    public static FevChar getLocalizedLeftParenthesis() {
        FevString parentheses = FevLayoutScriptManager.getMessageText("ValueEditSpecMessages", "localized Sign Parentheses");
        // The parentheses entry must hold at least two characters, the left one first and the
        // right one second.
        return parentheses.charAt(0);
    }
    /**
     * Get the right parenthesis character for the current locale's version of the
     * format string. The current locale's ValueEditSpecMessages file is
     * accessed, and the second character of the parentheses entry is returned.
     *
     * @return The appropriate Right Parenthesis character.
     */
    public static FevChar getLocalizedRightParenthesis() {
        FevString parentheses = FevLayoutScriptManager.getMessageText("ValueEditSpecMessages", "localized Sign Parentheses");
        return parentheses.charAt(1);
    }
    /**
     * Get the Floating Unit PlaceHolder for the current locale's version of the
     * format string. The current locale's ValueEditSpecMessages file is
     * accessed, and the character retrieved is returned.
     *
     * @return The appropriate Floating Unit PlaceHolder.
     */
    public static FevChar getLocalizedFloatingUnitPlaceHolder() {
        FevString floatingUnitPlaceHolderString;
        floatingUnitPlaceHolderString = FevLayoutScriptManager.getMessageText("ValueEditSpecMessages", "localized Floating Unit PlaceHolder");
        return floatingUnitPlaceHolderString.charAt(0);
    }
    /**
     * Get the fixed Unit PlaceHolder for the current locale's version of the
     * format string. The current locale's ValueEditSpecMessages file is
     * accessed, and the character retrieved is returned.
     *
     * @return The appropriate fixed Unit PlaceHolder.
     */
    public static FevChar getLocalizedFixedUnitPlaceHolder() {
        FevString fixedUnitPlaceHolderString;
        fixedUnitPlaceHolderString = FevLayoutScriptManager.getMessageText("ValueEditSpecMessages", "localized Fixed Unit PlaceHolder");
        return fixedUnitPlaceHolderString.charAt(0);
    }
    /**
     * Get the digit mask character for the internal version of the
     * format string. The internal EditSpecMessages file is accessed,
     * and the character retrieved is returned.
     *
     * @return The appropriate number mask character.
     */
    public static FevChar getInternalDigitMaskChar() {
        return FevLayoutScriptManager.getInternalMessageText("EditSpecMessages", "number mask char").charAt(0);
    }
    /**
     * Get the decimal point character for the internal version of the
     * format string. The internal ValueEditSpecMessages file
     * is accessed, and the character retrieved is returned.
     *
     * @return The appropriate decimal point character.
     */
    public static FevChar getInternalDecimalPointChar() {
        return FevLayoutScriptManager.getInternalMessageText("ValueEditSpecMessages", "localized decimal point")
                .charAt(0);
    }
    /**
     * Get the grouping separator character for the internal version of
     * the format string. The internal ValueEditSpecMessages file is
     * accessed, and the character retrieved is returned. This character, along
     * with the grouping length indicates where and how the digits preceding the
     * decimal point are segmented. The primary example of that is the 'thousands'
     * separator, or 'comma', in the U.S.A. Using these characters, a value of one
     * million is typically shown as '1,000,000'
     *
     * @return The appropriate grouping separator character.
     */
    public static FevChar getInternalGroupingSeparator() {
        return FevLayoutScriptManager.getInternalMessageText("ValueEditSpecMessages", "localized grouping separator")
                .charAt(0);
    }
    /**
     * Get the grouping length integer for the internal version of the
     * format string. The internal ValueEditSpecMessages file is
     * accessed, and the grouping length is retrieved and converted. This
     * integer, along with the grouping separator character indicates where and
     * how the digits preceding the decimal point are segmented. In the U.S.A.
     * a value of one million is typically shown as '1,000,000'
     *
     * @return The number of digits in a group.
     */
    public static int getInternalGroupingLength() {
        FevString groupingLengthString;
        Integer groupingLengthInteger;
        int groupingLength;
        groupingLengthString = FevLayoutScriptManager.getInternalMessageText("ValueEditSpecMessages", "localized grouping length");
        // Same rules as for the localized length: a plain decimal integer, and not zero.
        groupingLengthInteger = Integer.valueOf(groupingLengthString.toString());
        groupingLength = groupingLengthInteger;
        return (groupingLength);
    }
    /**
     * Get the minus sign character for the internal version of the
     * format string. The internal ValueEditSpecMessages file is
     * accessed, and the character retrieved is returned.
     *
     * @return The appropriate minus sign character.
     */
    public static FevChar getInternalMinusSign() {
        return FevLayoutScriptManager.getInternalMessageText("ValueEditSpecMessages", "localized minus sign").charAt(0);
    }
    /**
     * Get the plus sign character for the internal version of the
     * format string. The internal ValueEditSpecMessages file is
     * accessed, and the character retrieved is returned.
     *
     * @return The appropriate plus sign character.
     */
    public static FevChar getInternalPlusSign() {
        return FevLayoutScriptManager.getInternalMessageText("ValueEditSpecMessages", "localized plus sign").charAt(0);
    }
    /**
     * Get the credit indicator string for the internal version of the
     * format string. The internal ValueEditSpecMessages property file is accessed,
     * and the string retrieved is returned.
     *
     * @return The appropriate credit indicator.
     */
    public static FevString getInternalCreditIndicator() {
        return FevLayoutScriptManager.getInternalMessageText("ValueEditSpecMessages", "localized CR");
    }
    /**
     * Get the debit indicator string for the internal version of the
     * format string. The internal ValueEditSpecMessages property file is accessed,
     * and the string retrieved is returned.
     *
     * @return The appropriate Debit indicator.
     */
    public static FevString getInternalDebitIndicator() {
        return FevLayoutScriptManager.getInternalMessageText("ValueEditSpecMessages", "localized DR");
    }
    /**
     * Get the left parenthesis character for the internal version of the
     * format string. The internal ValueEditSpecMessages file is
     * accessed, and the first character of the parentheses entry is returned.
     *
     * @return The appropriate Left parenthesis character.
     */
    public static FevChar getInternalLeftParenthesis() {
        FevString parentheses = FevLayoutScriptManager.getInternalMessageText("ValueEditSpecMessages", "localized Sign Parentheses");
        return parentheses.charAt(0);
    }
    /**
     * Get the right parenthesis character for the internal version of the
     * format string. The internal ValueEditSpecMessages file is
     * accessed, and the second character of the parentheses entry is returned.
     *
     * @return The appropriate Right Parenthesis character.
     */
    public static FevChar getInternalRightParenthesis() {
        FevString parentheses = FevLayoutScriptManager.getInternalMessageText("ValueEditSpecMessages", "localized Sign Parentheses");
        return parentheses.charAt(1);
    }
    /**
     * Get the Floating Unit PlaceHolder for the internal version of the
     * format string. The internal ValueEditSpecMessages file is
     * accessed, and the character retrieved is returned.
     *
     * @return The appropriate Floating Unit PlaceHolder.
     */
    public static FevChar getInternalFloatingUnitPlaceHolder() {
        FevString floatingUnitPlaceHolderString;
        floatingUnitPlaceHolderString = FevLayoutScriptManager.getInternalMessageText("ValueEditSpecMessages", "localized Floating Unit PlaceHolder");
        return floatingUnitPlaceHolderString.charAt(0);
    }
    /**
     * Get the fixed Unit PlaceHolder for the internal version of the
     * format string. The internal ValueEditSpecMessages file is
     * accessed, and the character retrieved is returned.
     *
     * @return The appropriate fixed Unit PlaceHolder.
     */
    public static FevChar getInternalFixedUnitPlaceHolder() {
        FevString fixedUnitPlaceHolderString;
        fixedUnitPlaceHolderString = FevLayoutScriptManager.getInternalMessageText("ValueEditSpecMessages", "localized Fixed Unit PlaceHolder");
        return fixedUnitPlaceHolderString.charAt(0);
    }
    /**
     * Has the private static data been initialized?
     */
    private static boolean staticsInitialized = false;
    /**
     * The character used in the internal format to specify a digit.
     */
    private static FevChar digit;
    /**
     * The character used in the internal format to separate the whole and
     * fractional part of the number.
     */
    private static FevChar decimalPoint;
    /**
     * The character used in the internal format to separate groups of whole
     * number digits.
     */
    private static FevChar groupingSeparator;
    /**
     * The grouping length used in the internal format when separating groups of
     * whole number digits
     */
    private static int groupLength;
    /**
     * The character used in the internal format to specify that the value is
     * negative.
     */
    private static FevChar minusSign;
    /**
     * The character used in the internal format to specify that the value is
     * positive.
     */
    private static FevChar positive;
    /**
     * The string used in the internal format to specify that the value is
     * credit.
     */
    private static FevString credit;
    /**
     * The string used in the internal format to specify that the value is
     * debit.
     */
    private static FevString debit;
    /**
     * The character used in the internal format for the left sign
     * parenthesis.
     */
    private static FevChar leftParenthesis;
    /**
     * The character used in the internal format for the right sign
     * parenthesis.
     */
    private static FevChar rightParenthesis;
    /**
     * The character used in the internal format to specify that the unit
     * placeholder is floating.
     */
    private static FevChar floatingUnitPlaceholder;
    /**
     * The character used in the internal format to specify that the unit
     * placeholder is fixed.
     */
    private static FevChar fixedUnitPlaceholder;
    /**
     * The digit mask character for the current locale's version of the format
     * string.
     */
    private static FevChar localizedDigitMaskChar;
    /**
     * The decimal point character for the current locale's version of the format
     * string.
     */
    private static FevChar localizedDecimalPointChar;
    /**
     * The digit group separator character for the localized version of the format
     * string.
     */
    private static FevChar localizedGroupingSeparator;
    /**
     * The number of digits in a separated group for the localized version of the
     * format string.
     */
    private static int localizedGroupingLength;
    /**
     * The minus sign character for the current locale's version of the format
     * string.
     */
    private static FevChar localizedMinusSign;
    /**
     * The plus sign character for the current locale's version of the format
     * string.
     */
    private static FevChar localizedPlusSign;
    /**
     * The localized credit indicator.
     */
    private static FevString localizedCreditIndicator;
    /**
     * The localized debit indicator.
     */
    private static FevString localizedDebitIndicator;
    /**
     * The Parentheses sign to be displayed Before negative values.
     */
    private static FevChar localizedLeftParenthesis;
    /**
     * The Parentheses sign to be displayed After negative values.
     */
    private static FevChar localizedRightParenthesis;
    /**
     * The current Floating Unit Placeholder.
     */
    private static FevChar localizedFloatingUnitPlaceholder;
    /**
     * The current Fixed Unit Placeholder.
     */
    private static FevChar localizedFixedUnitPlaceholder;
    /**
     * The format string, in the internal format which is used to specify the
     * actual format of the value.
     */
    private FevString internalPatternString;
    /**
     * The format string, in the localized, external format which is
     * used by layout scripts to specify the format and pattern of this format.
     */
    private FevString localizedPatternString;
    /**
     * The effective format blank string for this particular format.
     */
    private FevString blankString;
    /**
     * The spec is kept for format time as well. Rounding, blank-when-zero, the unit length, the
     * currency option and the widened overflow copy all read it.
     */
    private FevUnitValueTextBlockTermReportFormatSpec unitValueTextBlockTermReportFormatSpec;
    /**
     * FevUnitValueFormat Constructor. Build the internal and localized pattern
     * strings from the given spec and parse the internal pattern. Initialize the
     * statics if this is the first FevUnitValueFormat created.
     *
     * @param i_unitValueTextBlockTermReportFormatSpec The report format spec describing this format.
     */
    public FevUnitValueFormat(FevUnitValueTextBlockTermReportFormatSpec i_unitValueTextBlockTermReportFormatSpec) {
        // The static symbols must be loaded before any pattern is built, because both builders and
        // parse read them. They are loaded on the first construction only and never reloaded, so
        // later changes to the message texts do not reach this class.
        if (!staticsInitialized)
            initializeStatics();
        unitValueTextBlockTermReportFormatSpec = i_unitValueTextBlockTermReportFormatSpec;
        internalPatternString = constructInternalUnitValueFormatString(unitValueTextBlockTermReportFormatSpec.
                        getNumberPlacesBeforeDecimal(),
                unitValueTextBlockTermReportFormatSpec.getNumberPlacesAfterDecimal(),
                unitValueTextBlockTermReportFormatSpec.getSignType(),
                unitValueTextBlockTermReportFormatSpec.getUnitPositionSpecification(),
                unitValueTextBlockTermReportFormatSpec.getUnitMaxLength(),
                unitValueTextBlockTermReportFormatSpec.getCurrencySymbolOption());
        // The localized builder takes the places after the decimal first, so the two spec getters
        // are passed here in the reverse order of the call above.
        localizedPatternString = constructLocalizedUnitValueFormatString(unitValueTextBlockTermReportFormatSpec.
                        getNumberPlacesAfterDecimal(),
                unitValueTextBlockTermReportFormatSpec.getNumberPlacesBeforeDecimal(),
                unitValueTextBlockTermReportFormatSpec.getSignType(),
                unitValueTextBlockTermReportFormatSpec.getUnitPositionSpecification(),
                unitValueTextBlockTermReportFormatSpec.getUnitMaxLength(),
                unitValueTextBlockTermReportFormatSpec.getCurrencySymbolOption());
        // Returned as is for blank-when-zero values; its length is that of the internal pattern.
        blankString = FevString.getBlankString(internalPatternString.length());
        // Must follow the assignment of internalPatternString, which it scans. The constructor is
        // the only caller, so the sections are fixed for the life of the instance.
        parse();
    }
    /**
     * Initialize the statics used by instances of this class.
     */
    private void initializeStatics() {
        digit = getInternalDigitMaskChar();
        decimalPoint = getInternalDecimalPointChar();
        groupingSeparator = getInternalGroupingSeparator();
        groupLength = getInternalGroupingLength();
        minusSign = getInternalMinusSign();
        positive = getInternalPlusSign();
        credit = getInternalCreditIndicator();
        debit = getInternalDebitIndicator();
        leftParenthesis = getInternalLeftParenthesis();
        rightParenthesis = getInternalRightParenthesis();
        floatingUnitPlaceholder = getInternalFloatingUnitPlaceHolder();
        fixedUnitPlaceholder = getInternalFixedUnitPlaceHolder();
        localizedDigitMaskChar = getLocalizedDigitMaskChar();
        localizedDecimalPointChar = getLocalizedDecimalPointChar();
        localizedGroupingSeparator = getLocalizedGroupingSeparator();
        localizedGroupingLength = getLocalizedGroupingLength();
        localizedMinusSign = getLocalizedMinusSign();
        localizedPlusSign = getLocalizedPlusSign();
        localizedCreditIndicator = getLocalizedCreditIndicator();
        localizedDebitIndicator = getLocalizedDebitIndicator();
        localizedLeftParenthesis = getLocalizedLeftParenthesis();
        localizedRightParenthesis = getLocalizedRightParenthesis();
        localizedFloatingUnitPlaceholder = getLocalizedFloatingUnitPlaceHolder();
        localizedFixedUnitPlaceholder = getLocalizedFixedUnitPlaceHolder();
        staticsInitialized = true;
    }
    /**
     * Return the internal pattern string value that was used to
     * encode (specify) this object.
     *
     * @return The value of InternalPatternString.
     */
    private FevString getInternalPatternString() {
        return internalPatternString;
    }
    /**
     * Return the localized pattern string value that was used to encode
     * (specify) this object.
     *
     * @return The value of LocalizedPatternString.
     */
    public FevString getLocalizedPatternString() {
        return localizedPatternString;
    }
    /**
     * Construct a FevString based upon the parameters passed in. This string
     * represents the internal format string
     *
     * @param numberOfDigitsBeforeDecimalPoint used to specify the number of digits that
     *                                         must precede the decimal point.
     * @param numberOfDigitsAfterDecimalPoint  used to specify the number of digits that
     *                                         must follow the decimal point.
     * @param signType                         The value of the signType determines how the
     *                                         value sign is encoded:
     *                                         <p>0: no sign indicator.</p>
     *                                         <p>1: a minus sign is appended.</p>
     *                                         <p>2: a credit indicator is appended.</p>
     *                                         <p>3: a debit indicator is appended.</p>
     *                                         <p>4: parentheses enclose the value.</p>
     * @param unitPositionSpecification        used to specify the location of the unit
     *                                         value. See the unit position constants of this class.
     * @param unitMaxLength                    used to specify the length of the unit. The
     *                                         unit position specification determines the spacing and placement of the
     *                                         resulting string.
     * @param currencySymbolOption             specifies the currency symbol. If
     *                                         the unit is not a currency, this is ignored.
     */
    private FevString constructInternalUnitValueFormatString(int numberOfDigitsBeforeDecimalPoint,
            int numberOfDigitsAfterDecimalPoint, int signType, int unitPositionSpecification,
            int unitMaxLength, int currencySymbolOption) {
        // Uses the internal symbols. This is the pattern that parse reads, so these symbols must
        // be the same statics that parse compares against.
        return constructUnitValueFormatString(numberOfDigitsBeforeDecimalPoint,
                numberOfDigitsAfterDecimalPoint, signType, unitPositionSpecification,
                unitMaxLength, currencySymbolOption,
                digit, decimalPoint, groupingSeparator, groupLength, minusSign, credit,
                debit, leftParenthesis, rightParenthesis,
                floatingUnitPlaceholder, fixedUnitPlaceholder, false, false);
    }
    /**
     * Construct a FevString based upon the parameters passed in. This string
     * represents the localized format string (this is what users see.)
     *
     * @param numberOfDigitsAfterDecimalPoint  used to specify the number of digits that
     *                                         must follow the decimal point.
     * @param numberOfDigitsBeforeDecimalPoint used to specify the number of digits that
     *                                         must precede the decimal point.
     * @param signType                         The value of the signType determines how the
     *                                         value sign is encoded:
     *                                         <p>0: no sign indicator.</p>
     *                                         <p>1: a minus sign is appended.</p>
     *                                         <p>2: a credit indicator is appended.</p>
     *                                         <p>3: a debit indicator is appended.</p>
     *                                         <p>4: parentheses enclose the value.</p>
     * @param unitPositionSpecification        used to specify the location of the unit
     *                                         value. See the unit position constants of this class.
     * @param unitMaxLength                    used to specify the length of the fixed
     *                                         length unit. Ignored for NoUnit case.
     * @param currencySymbolOption             specifies the currency symbol. If the unit
     *                                         is not a currency, this is ignored.
     * @return The value of LocalizedUnitValueFormatString.
     */
    public FevString constructLocalizedUnitValueFormatString(int numberOfDigitsAfterDecimalPoint,
            int numberOfDigitsBeforeDecimalPoint, int signType, int unitPositionSpecification,
            int unitMaxLength, int currencySymbolOption) {
        // Same layout, built with the localized symbols. The result is only stored and returned by
        // getLocalizedPatternString; it is never parsed.
        return constructUnitValueFormatString(numberOfDigitsBeforeDecimalPoint,
                numberOfDigitsAfterDecimalPoint, signType, unitPositionSpecification,
                unitMaxLength, currencySymbolOption,
                localizedDigitMaskChar, localizedDecimalPointChar,
                localizedGroupingSeparator, localizedGroupingLength,
                localizedMinusSign, localizedCreditIndicator, localizedDebitIndicator,
                localizedLeftParenthesis, localizedRightParenthesis,
                localizedFloatingUnitPlaceholder, localizedFixedUnitPlaceholder, false,
                false);
    }
    /**
     * Construct a format string from the given layout parameters and
     * pattern symbols.
     *
     * @param numberOfDigitsBeforeDecimalPoint used to specify the number of digits that
     *                                         must precede the decimal point.
     * @param numberOfDigitsAfterDecimalPoint  used to specify the number of digits that
     *                                         must follow the decimal point.
     * @param signType                         The value of the signType determines how the
     *                                         value sign is encoded:
     *                                         <p>0: no sign indicator.</p>
     *                                         <p>1: a minus sign is appended.</p>
     *                                         <p>2: a credit indicator is appended.</p>
     *                                         <p>3: a debit indicator is appended.</p>
     *                                         <p>4: parentheses enclose the value.</p>
     * @param unitPositionSpecification        used to specify the location of the unit
     *                                         value. See the unit position constants of this class.
     * @param unitMaxLength                    used to specify the length of the fixed
     *                                         length unit. Ignored for NoUnit case.
     * @param currencySymbolOption             specifies the currency symbol. If the unit
     *                                         is not a currency, this is ignored.
     */
    private FevString constructUnitValueFormatString(int numberOfDigitsBeforeDecimalPoint,
            int numberOfDigitsAfterDecimalPoint, int signType, int unitPositionSpecification,
            int unitMaxLength, int currencySymbolOption,
            FevChar digit, FevChar decimalPoint, FevChar groupingSeparator, int groupLength,
            FevChar minusSign, FevString credit, FevString debit,
            FevChar leftSignParenthesis, FevChar rightSignParenthesis,
            FevChar floatingUnitPlaceholder, FevChar fixedUnitPlaceholder,
            boolean positiveMajorSign, boolean positiveMinorSign) {
        // Builds the pattern in this order: the whole-part digit masks with their separators, the
        // decimal point and fractional masks, then the sign, then the unit. The decimal point is
        // written only when there is at least one fractional place.
        FevStringBuilder sb = new FevStringBuilder();
        // Add the digit masks and grouping separators before the decimal point.
        for (int i = 0; i < numberOfDigitsBeforeDecimalPoint; i++) {
            sb.insert(0, digit);
            // Digits are inserted at the front, so i counts from the right of the whole part. A
            // separator goes in after every groupLength digits, but never ahead of the leftmost
            // digit. With a digit mask of #, a comma separator and a group length of 3, seven
            // places give #,###,### and six give ###,### rather than ,###,###. A group length of
            // zero makes the modulus throw ArithmeticException.
            if (((i + 1) % groupLength == 0) && ((i + 1) < numberOfDigitsBeforeDecimalPoint))
                sb.insert(0, groupingSeparator);
        }
        // Add the decimal point.
        if (numberOfDigitsAfterDecimalPoint > 0)
            sb.append(decimalPoint);
        // Add the decimal digits.
        for (int i = 0; i < numberOfDigitsAfterDecimalPoint; i++)
            sb.append(digit);
        // Add the sign.
        switch (signType) {
            // Sign types 0 to 4 are as listed in the javadoc. The credit and debit strings are
            // appended whole, while parse reads each of them as two characters.
            case 0:
                break;
            case 1:
                sb.append(minusSign);
                break;
            case 2:
                sb.append(credit);
                break;
            case 3:
                sb.append(debit);
                break;
            case 4:
                // At this point the parentheses wrap only the digits. The unit is added
                // afterwards, so a leading unit ends up outside the left parenthesis and a
                // trailing unit after the right one.
                sb.insert(0, leftSignParenthesis);
                sb.append(rightSignParenthesis);
                break;
            default:
                Log.fatal("Unknown sign type: %d", signType);
                break;
        }
        // The unit is placed after the sign, so a trailing unit follows any sign indicator,
        // separated by one space.
        FevString trailingUnitPlaceholder;
        switch (unitPositionSpecification) {
            case NO_UNIT:
                break;
            case TRAILING_UNIT:
                // Trailing units always use the fixed placeholder, so parse marks them as not
                // floating.
                trailingUnitPlaceholder = FevString.getCharRepetition(fixedUnitPlaceholder, unitMaxLength);
                sb.append(FevChar.SPACE);
                sb.append(trailingUnitPlaceholder);
                break;
            case LEADING_UNIT_FIXED:
                FevString leadingFixedPlaceholder = FevString.getCharRepetition(fixedUnitPlaceholder, unitMaxLength);
                // Leading units go at the very front of the pattern, ahead of any left
                // parenthesis.
                sb.insert(0, leadingFixedPlaceholder);
                break;
            case LEADING_UNIT_FLOATING:
                FevString leadingFloatingPlaceholder = FevString.getCharRepetition(floatingUnitPlaceholder,
                        unitMaxLength);
                sb.insert(0, leadingFloatingPlaceholder);
                break;
            default:
                Log.fatal("Invalid unit position specification. %d", unitPositionSpecification);
        }
        return sb.toFevString();
    }
    /**
     * Return the internal pattern string of this FevUnitValueFormat.
     */
    @Override
    public FevString toFevString() {
        return internalPatternString;
    }
    /**
     * @inheritDoc
     */
    @Override
    public String toString() {
        return internalPatternString.toString();
    }
    /**
     * The ArrayList holds an ordered list of sections into which the
     * digits of a value will be placed.
     */
    private ArrayList<Section> sections = new ArrayList<Section>();
    /**
     * Section represents a portion of the format string for a FevUnitValueFormat.
     */
    private static class Section {
        private int sectionType;        // One of the SECTION_TYPE constants.
        private FevStringBuilder sectionValue;  // The current value for the current segment of the text output.
        private int sectionCount;       // For digits, this is how many have been added to the Section.
        private boolean floating;       // True if the unit placeholder is floating.
        private int signType;
        /**
         * parse sets only the type and, for units, the floating flag; the other fields keep these
         * initial values.
         */
        public Section(int sectionType) {
            this.sectionType = sectionType;
            sectionValue = new FevStringBuilder();
            sectionCount = 0;
        }
        public void append(FevChar c) {
            sectionValue.append(c);
        }
        public void increment() {
            sectionCount++;
        }
    }
    /**
     * Constants used to identify the section type for a parsed format string.
     */
    private static final int SECTION_TYPE_SPACE = 0,            // Character is a space
    SECTION_TYPE_UNIT = 1,             // Character is part of the unit.
    SECTION_TYPE_BEFORE_DECIMAL_DIGIT = 2,            // Character is part of a digit before the decimal point segment.
    SECTION_TYPE_FRACTIONAL_DIGIT = 3,           // Character follows decimal point.
    SECTION_TYPE_DECIMAL_POINT = 4,         // Character is a decimal point.
    SECTION_TYPE_SEPARATOR = 5,   // Character is a grouping separator.
    SECTION_TYPE_LEFT_PARENTHESIS = 6,            // A left Parenthesis was encountered in the format pattern.
    SECTION_TYPE_RIGHT_PARENTHESIS = 7,           // A right Parenthesis was encountered in the format pattern.
    SECTION_TYPE_MINUS_SIGN = 8,               // A minus sign was encountered in the format pattern.
    SECTION_TYPE_PLUS_SIGN = 9,               // A plus sign was encountered in the format pattern.
    SECTION_TYPE_CREDIT = 10,              // A credit sign indicator was encountered in the format pattern.
    SECTION_TYPE_DEBIT = 11;             // A debit sign indicator was encountered in the format pattern.
    /**
     * Parse the internal pattern string. Save each pattern segment
     * in the sections list.
     */
    private void parse() {
        // Turns each symbol of the internal pattern into one section, in order. A credit or debit
        // indicator and a whole unit placeholder run each become a single section. Characters that
        // match no symbol are reported through Log.fatal and add no section.
        Iterator<FevChar> charIterator;
        boolean beforeDecimal;
        // Init the sections list to hold our found fragments. Init pointers.
        sections = new ArrayList<Section>();
        // Scan the pattern string and place characters into the appropriate sections.
        charIterator = getInternalPatternString().iterator();
        beforeDecimal = true;
        while (charIterator.hasNext()) {
            FevChar c = charIterator.next();
            // Symbols are tested in this order, so if two message entries yield the same
            // character, the earlier branch claims it. For example, a debit indicator that starts
            // with the same character as the credit indicator is always read as credit. Only the
            // internal pattern is parsed here; the localized pattern string never is.
            if (c.equals(digit)) {
                if (beforeDecimal) {
                    Section digitSection = new Section(SECTION_TYPE_BEFORE_DECIMAL_DIGIT);
                    sections.add(digitSection);
                } else {
                    Section digitSection = new Section(SECTION_TYPE_FRACTIONAL_DIGIT);
                    sections.add(digitSection);
                }
            } else if (c.equals(decimalPoint)) {
                beforeDecimal = false;
                Section decimalPointSection = new Section(SECTION_TYPE_DECIMAL_POINT);
                sections.add(decimalPointSection);
            } else if (c.equals(groupingSeparator)) {
                Section separatorSection = new Section(SECTION_TYPE_SEPARATOR);
                sections.add(separatorSection);
            } else if (c.equals(minusSign)) {
                Section separatorSection = new Section(SECTION_TYPE_MINUS_SIGN);
                sections.add(separatorSection);
            } else if (c.equals(positive)) {
                Section separatorSection = new Section(SECTION_TYPE_PLUS_SIGN);
                sections.add(separatorSection);
            } else if (c.equals(credit.charAt(0))) {
                // Skip the second character of the indicator.
                charIterator.next();
                Section creditSection = new Section(SECTION_TYPE_CREDIT);
                sections.add(creditSection);
            } else if (c.equals(debit.charAt(0))) {
                // As with credit, the debit indicator is taken to be two characters: the first is
                // matched above and the second is skipped here. An indicator of any other length
                // would shift every later section.
                charIterator.next();
                Section debitSection = new Section(SECTION_TYPE_DEBIT);
                sections.add(debitSection);
            } else if (c.equals(leftParenthesis)) {
                Section leftParenthesisSection = new Section(SECTION_TYPE_LEFT_PARENTHESIS);
                sections.add(leftParenthesisSection);
            } else if (c.equals(rightParenthesis)) {
                Section rightParenthesisSection = new Section(SECTION_TYPE_RIGHT_PARENTHESIS);
                sections.add(rightParenthesisSection);
            } else if (c.equals(floatingUnitPlaceholder) || c.equals(fixedUnitPlaceholder)) {
                // One section covers the whole unit; skip its remaining placeholder characters.
                Section unitSection = new Section(SECTION_TYPE_UNIT);
                unitSection.floating = (c.equals(floatingUnitPlaceholder));
                sections.add(unitSection);
                // This relies on the placeholder run being exactly getUnitMaxLength characters
                // long, which is how constructUnitValueFormatString writes it. A run of any other
                // length would leave placeholder characters to be read as new sections, or would
                // call next past the end.
                for (int i = 0; i < unitValueTextBlockTermReportFormatSpec.getUnitMaxLength() - 1; i++)
                    charIterator.next();
            } else if (c.equals(FevChar.SPACE)) {
                Section spacingSection = new Section(SECTION_TYPE_SPACE);
                sections.add(spacingSection);
            } else
                Log.fatal("Unrecognized internal pattern symbol: %s", c);
        }
    }
    /**
     * Format a unit value based upon the format specification represented by
     * an instance of a FevUnitValueFormat. The value is rounded to the
     * pattern precision before it is formatted.
     */
    public FevString format(FevUnitValue unitValue) {
        // The unitValue is rounded according to spec before the value is formatted.
        int patternPrecision = unitValueTextBlockTermReportFormatSpec.getNumberPlacesAfterDecimal();
        FevUnitValue roundedUnitValue = unitValue;
        roundedUnitValue = unitValue.round(patternPrecision, unitValueTextBlockTermReportFormatSpec.getRoundingMethod());
        return formatRoundedUnitValue(roundedUnitValue);
    }
    /**
     * Expects a value already rounded to the spec precision. The widened format in the overflow
     * path calls this directly, so the value is not rounded a second time.
     */
    private FevString formatRoundedUnitValue(FevUnitValue roundedUnitValue) {
        boolean isZero = roundedUnitValue.isZero();
        // The zero test uses the rounded value, so a value that rounds to zero at the pattern
        // precision is blanked as well.
        if (isZero && unitValueTextBlockTermReportFormatSpec.isBlankWhenZero())
            return blankString;
        FevStringBuilder formattedSB = new FevStringBuilder();
        boolean negative_or_zero;
        boolean positive_or_zero;
        boolean firstDigitEncountered;
        FevString wholeNumberString;
        FevChar[] wholeNumberDigits = null;
        int integerPartIndex;
        FevString fractionalNumberString;
        FevChar[] fractionalNumberDigits = null;
        int fractionalPartIndex;
        int numberLeadingSpaces;
        int i1;
        int numberBefore;
        int unitPositionSpecification;
        boolean isPositive = roundedUnitValue.isPositive();
        // Zero counts as both negative and positive here. So zero never shows a minus sign or
        // parentheses, and it shows the credit indicator in a credit section and the debit
        // indicator in a debit section. The plus sign section uses isPositive alone, so zero gets
        // a space there.
        negative_or_zero = isZero || !isPositive;
        positive_or_zero = isZero || isPositive;
        firstDigitEncountered = false;
        numberBefore = unitValueTextBlockTermReportFormatSpec.getNumberPlacesBeforeDecimal();
        unitPositionSpecification = unitValueTextBlockTermReportFormatSpec.getUnitPositionSpecification();
        integerPartIndex = 0;
        fractionalPartIndex = 0;
        // Get the value digits to place into the respective format fields.
        // Get the digits before the decimal point.
        wholeNumberString = roundedUnitValue.getValue().getFevStringValueOfWholeNumberPart();
        // If the numbers before the decimal point greater than the pattern, generate a another template to display
        // the value.
        numberLeadingSpaces = numberBefore - wholeNumberString.length();
        // When the whole part has more digits than the pattern allows, a copy of the spec widened
        // to exactly that many places is built and the value is formatted with it. The text is
        // never cut short, but it comes out wider than this pattern. The widened format has no
        // leading spaces, so this path is taken at most once per call.
        if (numberLeadingSpaces < 0) {
            FevUnitValueTextBlockTermReportFormatSpec updatedUnitValueTextBlockTermReportFormatSpec =
                    unitValueTextBlockTermReportFormatSpec.
                            getCopyWithUpdatedPlacesBeforeDecimal(wholeNumberString.length());
            FevUnitValueFormat updatedUnitValueFormat = new FevUnitValueFormat(updatedUnitValueTextBlockTermReportFormatSpec);
            return updatedUnitValueFormat.formatRoundedUnitValue(roundedUnitValue);
        }
        // Pad the whole part with leading spaces to the pattern width, so that its characters line
        // up one for one with the before-decimal digit sections. For example, 6 places and a whole
        // part of 42 give four spaces then 42, and numberLeadingSpaces is 4.
        wholeNumberString = wholeNumberString.prePadToLength(numberBefore, FevChar.SPACE);
        wholeNumberDigits = wholeNumberString.getCharArray();
        // Get the digits after the decimal point.
        fractionalNumberString = roundedUnitValue.getValue().getFevStringValueOfFractionalPart(
                unitValueTextBlockTermReportFormatSpec.getNumberPlacesAfterDecimal());
        // Fractional digits are read by index, once per fractional digit section. The string
        // returned for getNumberPlacesAfterDecimal places must therefore hold at least that many
        // characters.
        fractionalNumberDigits = fractionalNumberString.getCharArray();
        i1 = wholeNumberString.length();
        // Add the digits and symbols to the respective sections of the format.
        for (Section section : sections) {
            switch (section.sectionType) {
                case SECTION_TYPE_BEFORE_DECIMAL_DIGIT:
                    formattedSB.append(wholeNumberDigits[integerPartIndex++]);
                    // Once the index passes the padding spaces, the first real digit has been
                    // written, and from then on separators print the grouping character. With
                    // ###,### the value 1234 gives "  1,234". With 42, every position before the 4
                    // is a space, so the result is five spaces and then 42, seven characters in
                    // all.
                    if (integerPartIndex > numberLeadingSpaces)
                        firstDigitEncountered = true;
                    break;
                case SECTION_TYPE_DECIMAL_POINT:
                    formattedSB.append(localizedDecimalPointChar);
                    break;
                case SECTION_TYPE_FRACTIONAL_DIGIT:
                    formattedSB.append(fractionalNumberDigits[fractionalPartIndex++]);
                    break;
                case SECTION_TYPE_LEFT_PARENTHESIS:
                    // Parentheses and the minus sign print a space for zero or positive values, so
                    // the output width stays the same whatever the sign.
                    if (positive_or_zero)
                        formattedSB.append(FevChar.SPACE);
                    else
                        formattedSB.append(localizedLeftParenthesis);
                    break;
                case SECTION_TYPE_MINUS_SIGN:
                    if (positive_or_zero)
                        formattedSB.append(FevChar.SPACE);
                    else
                        formattedSB.append(localizedMinusSign);
                    break;
                case SECTION_TYPE_PLUS_SIGN:
                    if (isPositive)
                        formattedSB.append(localizedPlusSign);
                    else
                        formattedSB.append(FevChar.SPACE);
                    break;
                case SECTION_TYPE_SEPARATOR:
                    // Separators to the left of the first significant digit become spaces, so the
                    // grouping character never appears inside the padding.
                    if (firstDigitEncountered)
                        formattedSB.append(localizedGroupingSeparator);
                    else
                        formattedSB.append(FevChar.SPACE);
                    break;
                case SECTION_TYPE_UNIT:
                    // The unit text comes from the value's own unit, padded to the spec's max
                    // length. It fills the whole placeholder run in one step, matching the single
                    // unit section that parse made.
                    FevUnit unit = roundedUnitValue.getUnit();
                    FevString unitString = getUnitString(unit,
                            unitValueTextBlockTermReportFormatSpec.getUnitMaxLength(),
                            unitValueTextBlockTermReportFormatSpec.getCurrencySymbolOption(),
                            unitPositionSpecification);
                    formattedSB.append(unitString);
                    break;
                case SECTION_TYPE_RIGHT_PARENTHESIS:
                    if (positive_or_zero)
                        formattedSB.append(FevChar.SPACE);
                    else
                        formattedSB.append(localizedRightParenthesis);
                    break;
                case SECTION_TYPE_CREDIT:
                    // A credit section prints the credit indicator for zero and negative values
                    // and the debit indicator for positive ones. The debit section below does the
                    // reverse, with zero going to debit.
                    if (negative_or_zero)
                        formattedSB.append(localizedCreditIndicator);
                    else
                        formattedSB.append(localizedDebitIndicator);
                    break;
                case SECTION_TYPE_DEBIT:
                    if (positive_or_zero)
                        formattedSB.append(localizedDebitIndicator);
                    else
                        formattedSB.append(localizedCreditIndicator);
                    break;
                case SECTION_TYPE_SPACE:
                    formattedSB.append(FevChar.SPACE);
                    break;
                default:
                    Log.fatal("Unknown section type: %d", section.sectionType);
                    break;
            }  // end section switch
        } // end section loop
        return formattedSB.toFevString();
    }
    /**
     * Formats the value with a copy of the spec widened to the given number of places and wraps
     * the result in squeeze tags. The escape string goes before the start tag and after the end
     * tag. The start tag is given the length of this format's internal pattern, not of the widened
     * one. format rounds the value again at the same precision.
     */
    private FevString getSqueezedFormattedUnitValue(FevUnitValue roundedUnitValue, int stretchedNumberBeforeDecimal) {
        FevUnitValueTextBlockTermReportFormatSpec stretchedFormatSpec =
                unitValueTextBlockTermReportFormatSpec.getCopyWithUpdatedPlacesBeforeDecimal(stretchedNumberBeforeDecimal);
        FevUnitValueFormat stretchedUnitValueFormat = new FevUnitValueFormat(stretchedFormatSpec);
        FevString formattedUnitValue = stretchedUnitValueFormat.format(roundedUnitValue);
        FevString startSqueezeTag = FevSAXHandler.getStartSqueezeTag(internalPatternString.length());
        FevString endSqueezeTag = FevSAXHandler.END_TEXT_SQUEEZE_TAG;
        return (FevSAXHandler.XML_ESCAPE_CHARACTER_STRING.
                concat(startSqueezeTag)).
                concat(formattedUnitValue).
                concat(endSqueezeTag).
                concat(FevSAXHandler.XML_ESCAPE_CHARACTER_STRING);
    }
    /**
     * Get an appropriate unit symbol string.
     */
    private FevString getUnitString(FevUnit unit, int maxLength, int currencySymbolOption,
            int unitPositionSpecification) {
        if (unit.isCurrency())
            return getCurrencyUnitString(unit, maxLength, currencySymbolOption, unitPositionSpecification);
        else {
            // Non-currency unit. For now, always use the default symbol.
            return (getNonCurrencyUnitString(unit, maxLength, unitPositionSpecification));
        }
    }
    /**
     * Get an appropriate currency symbol string.
     */
    private FevString getCurrencyUnitString(FevUnit unit, int maxLength, int currencySymbolOption,
            int unitPositionSpecification) {
        // The cast requires every unit whose isCurrency returns true to be a FevCurrencyUnit; any
        // other class throws ClassCastException here.
        FevCurrencyUnit currencyUnit = (FevCurrencyUnit) unit;
        FevString unitString;
        // In test runs the US dollar symbol replaces the unit's own symbol. Formatted output then
        // does not depend on which currency the value carries, and the currency symbol option is
        // not consulted.
        if (FevCommonMain.getCommonMain().isTest()) {
            unitString = FevUnitDefinitions.currencyUnitedStatesDollar.getSymbol();
        } else {
            unitString = currencyUnit.getAppropriateSymbol(currencySymbolOption);
        }
        // Trailing units are padded on the right, so they start right after the space. Leading
        // units, fixed or floating, are padded on the left, so they end against the number. For
        // example, "$" with a max length of 3 becomes "  $" when leading and "$  " when trailing.
        switch (unitPositionSpecification) {
            case NO_UNIT:
                unitString = FevString.EMPTY;
                break;
            case
                    TRAILING_UNIT:
                unitString = unitString.postPadToLength(maxLength, FevChar.SPACE);
                break;
            case LEADING_UNIT_FIXED:
                unitString = unitString.prePadToLength(maxLength, FevChar.SPACE);
                break;
            case LEADING_UNIT_FLOATING:
                unitString = unitString.prePadToLength(maxLength, FevChar.SPACE);
                break;
            default:
                Log.fatal("Unknown unit position specification: %d", unitPositionSpecification);
                break;
        }
        return (unitString);
    }
    /**
     * Get an appropriate unit symbol string.
     */
    private FevString getNonCurrencyUnitString(FevUnit unit, int maxLength, int unitPositionSpecification) {
        // Same placement rules as for currency units. Non-currency units take no currency symbol
        // option.
        FevString unitString = unit.getSymbol();
        switch (unitPositionSpecification) {
            case NO_UNIT:
                unitString = FevString.EMPTY;
                break;
            case
                    TRAILING_UNIT:
                unitString = unitString.postPadToLength(maxLength, FevChar.SPACE);
                break;
            case LEADING_UNIT_FIXED:
                unitString = unitString.prePadToLength(maxLength, FevChar.SPACE);
                break;
            case LEADING_UNIT_FLOATING:
                unitString = unitString.prePadToLength(maxLength, FevChar.SPACE);
                break;
            default:
                Log.fatal("Unknown unit position specification: %d", unitPositionSpecification);
                break;
        }
        return (unitString);
    }
}
