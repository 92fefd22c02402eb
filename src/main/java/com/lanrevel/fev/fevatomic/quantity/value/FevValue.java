package com.lanrevel.fev.fevatomic.quantity.value;

import com.lanrevel.fev.fevatomic.quantity.rounding.FevRoundingMethod;
import com.lanrevel.fev.fevatomic.quantity.rounding.FevRoundingMethodBankers;
import com.lanrevel.fev.fevatomic.quantity.rounding.FevRoundingMethodHalfUp;
import com.lanrevel.fev.fevatomic.quantity.rounding.FevRoundingMethodToLower;
import com.lanrevel.fev.fevatomic.quantity.rounding.FevRoundingMethodToUpper;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * A FevValue is an arbitrary-precision representation of any integer or decimal value. The value is stored
 * digit by digit, in a byte array.  Each byte in the array must be a single decimal digit
 * (i.e., in the interval [0,9]).  The leftmost array element is the largest power of 10 and the rightmost element
 * is the smallest power of ten -- i.e., the array is stored in descending order, by powers of 10, of the quantity
 * it represents.  The power of ten of the rightmost digit is held in the scale factor, and the sign is held
 * separately in the positiveOrZero flag.
 */
public class FevValue extends FevObject implements FevStreamable, Comparable<FevValue> {
    private static final int MAXIMUM_PRECISION = 16;

    /**
     * Returns 10^expnonent by repeated multiplication. A non-positive exponent returns 1, and
     * exponents above 18 exceed the long range.
     */
    public static long powerOfTen (int expnonent) {
        long powerOfTen = 1;
        for (int i=0; i < expnonent; i++) {
            powerOfTen *= 10;
        }
        return powerOfTen;
    }

    byte version = 0;

    private static final byte SPECIAL_VALUE_NOT_ENTERED = 1;
    private static final byte SPECIAL_VALUE_ERROR = 2;
    private static final byte SPECIAL_VALUE_DIVIDE_BY_ZERO = 3;
    byte modifier;      // special-value marker; 0 for an ordinary value

    private static FevChar decimalSeparator;  // i.e., the "." char, in some locales, e.g., in the USA
    private static FevChar groupingSeparator; // i.e., the "," char, in some locales, e.g., in the USA

    private byte digits [] = new byte [1];  // each element is a single decimal digit -- e.g., from 0 to 9 only
    byte scaleFactor;                       // e.g., a value of 2 (100) means 10^2 is a factor of the overall number

    // e.g., 123 * 10^2 == 12300.
    boolean positiveOrZero;

    public static final FevValue VALUE_ONE;
    public static final FevValue VALUE_ZERO;
    public static final FevValue VALUE_NOT_ENTERED;
    public static final FevValue VALUE_ERROR;
    public static final FevValue VALUE_DIVIDE_BY_ZERO;

    static {
        // Both separators are read from the default locale once, at class load. The double
        // constructor needs decimalSeparator to match what String.format emits.
        DecimalFormat formatter = (DecimalFormat) DecimalFormat.getInstance();
        char decimalSeparatorChar = formatter.getDecimalFormatSymbols().getDecimalSeparator();
        char groupingSeparatorChar = formatter.getDecimalFormatSymbols().getGroupingSeparator();
        decimalSeparator = new FevChar(decimalSeparatorChar);
        groupingSeparator = new FevChar(groupingSeparatorChar);

        // (1L, 0) goes through the mantissa constructor, which parses "1." as 1. The special
        // values are zeros told apart only by modifier, so isZero is true for each of them and
        // compareTo ranks them all equal to zero.
        VALUE_ONE = new FevValue(1L,0);
        VALUE_ZERO = new FevValue("0");
        VALUE_NOT_ENTERED = new FevValue("0");
        VALUE_NOT_ENTERED.modifier = SPECIAL_VALUE_NOT_ENTERED;
        VALUE_ERROR = new FevValue("0");
        VALUE_ERROR.modifier = SPECIAL_VALUE_ERROR;
        VALUE_DIVIDE_BY_ZERO = new FevValue("0");
        VALUE_DIVIDE_BY_ZERO.modifier = SPECIAL_VALUE_DIVIDE_BY_ZERO;
    }

    /**
     * Intializes a FevValue from a FevString. If the integer "sign" parameter is negative, the resulting
     * FevValue will be negative.  This is a simple way to allow the calling code to specify whether an unsigned
     * FevString, like "32750" should be negative or not:  i.e., -32750
     * @param valueString the number's decimal representation, unsigned -- e.g., "32750"
     * @param sign a positive integer creates a positive number; a negative integer creeates a negative number
     */
    public FevValue (FevString valueString, int sign) {
        initializeFromString(valueString.toString(), sign >= 0);
    }

    public FevValue (FevString valueString) {
        initializeFromString(valueString.toString());
    }

    public FevValue (String valueString) {
        initializeFromString(valueString);
    }

    public FevValue (int intValue) {
        // we implicitly handle the sign of the value by stripping it out
        initializeFromString(Long.valueOf(Math.abs((long) intValue)).toString());

        // if it was negative...
        if (intValue < 0) {
            toggleSign();
        }
    }

    /**
     * Constructs a FevValue from a native int and a base-10 exponent.  For example, given the
     * arguments intValue = 50 and scale = -2, the resulting number shall equal 0.50
     * @param intValue int value, such as 532
     * @param scaleFactor base-10 exponent, used to scale the result.
     */
    public FevValue (int intValue, int scaleFactor)
    {
        this(intValue);
        // The offset is added after normalization. Example: (50, -2) turns [5] at scale 1 into
        // scale -1, i.e. 0.5.
        this.scaleFactor += scaleFactor;
    }

    public FevValue (long longValue) {
        initializeFromString(BigDecimal.valueOf(longValue).abs().toPlainString());

        if (longValue < 0) {
            toggleSign();
        }
    }

    public FevValue (double doubleValue, int precision) {
        this(doubleValue);
    }

    public FevValue (double doubleValue) {
        // Builds the pattern "%020.16f": zero-padded to 20 characters with 16 decimals, and the
        // padding zeros are later normalized away. The locale's decimal separator is swapped for a
        // period because the parser recognises only '.'.
        String formatString = String.format("%%020.%df", MAXIMUM_PRECISION);
        String formattedDoubleValue = String.format(formatString, Math.abs(doubleValue));
        formattedDoubleValue = formattedDoubleValue.replace(decimalSeparator.getChar(), FevChar.PERIOD.getChar());
        initializeFromString(formattedDoubleValue);

        // A negative double so small that it formats to all zeros stays non-negative, so no
        // negative zero is produced.
        if (doubleValue < 0 && ! isZero()) {
            toggleSign();
        }
    }

    public FevValue (BigDecimal bigDecimal) {
        String bigDecimalString = bigDecimal.toPlainString();
        initializeFromString(bigDecimalString);
    }

    private FevValue () {}

    public FevValue (FevValue fevValue) {
        // Deep copy: the digit array is copied, so mutating the copy never affects the source. The
        // modifier is copied too, so a copy of a special value stays special.
        this.modifier = fevValue.modifier;
        this.scaleFactor = fevValue.scaleFactor;
        this.positiveOrZero = fevValue.positiveOrZero;
        this.digits = Arrays.copyOf(fevValue.digits, fevValue.digits.length);
    }

    /**
     * Constructor to build a FevValue out of a long and a decimal point location within that long.
     * For example, given the arguments (53136899, 2), the resulting number shall equal 531368.99
     *
     * @param mantissa long value of the number
     * @param numberDecimalDigits number of digits after the decimal.
     * @param sign a positive integer creates a positive number; otherwise the number is negative
     */
    public FevValue (long mantissa, int numberDecimalDigits, int sign) {
        String mantissaString = Long.valueOf(mantissa).toString();

        // e.g., if mantissa == "314" and numberDecimalDigits == 5, the new mantissa string should be "00314"
        if (mantissaString.length() < numberDecimalDigits) {
            StringBuilder sb = new StringBuilder();

            for (int i=0; i < numberDecimalDigits - mantissaString.length(); i++) {
                sb.append("0");
            }

            sb.append(mantissaString);

            mantissaString = sb.toString();
        }

        String signString = 0 < sign ? "" : "-";

        // With no integer digits left the string starts with "." (e.g. ".00314"), which the parser
        // accepts. A sign of 0 gives a negative value here; the two-argument constructor passes 1
        // for a zero mantissa.
        mantissaString =   signString +
                mantissaString.substring(0, mantissaString.length() - numberDecimalDigits) + "." +
                mantissaString.substring(mantissaString.length() - numberDecimalDigits);

        initializeFromString(mantissaString);
    }

    public FevValue (long mantissa, int numberDecimalDigits) {
        // The magnitude is split from the sign, so a zero mantissa stays non-negative.
        this(Math.abs(mantissa), numberDecimalDigits, 0 <= mantissa ? 1 : -1);
    }

    /**
     *
     * @return true if the value has not yet been explicitly set -- e.g., a like this might be represented with the
     * string "N/A"
     */
    public boolean isNotEnteredValue() {
        return modifier == SPECIAL_VALUE_NOT_ENTERED;
    }

    public boolean isErrorValue() {
        return modifier == SPECIAL_VALUE_ERROR;
    }

    public boolean isDivideByZeroValue() {
        return modifier == SPECIAL_VALUE_DIVIDE_BY_ZERO;
    }

    private boolean isSpecialValue() {
        return modifier != 0;
    }

    private void turnOffSpecialValueBit() {
        modifier = 0;
    }

    public int getScaleFactor() {
        return scaleFactor;
    }

    private void setScaleFactor (int scaleFactor) {
        // Scale factors are stored as a byte, so a place outside -128..127 wraps on this cast and
        // on the similar casts elsewhere.
        this.scaleFactor = (byte) scaleFactor;
    }

    public boolean isZero() {
        // Special values count as zero. Not-entered does so by its modifier, and the others
        // because they are built from "0", whose digit array normalizes to empty.
        return isNotEnteredValue() || digits == null || digits.length == 0;
    }

    public boolean isNegative() {
        return ! positiveOrZero;
    }

    public boolean isNonNegative() {
        return positiveOrZero;
    }

    public boolean isPositive() {
        return positiveOrZero && ! isZero();
    }

    private boolean isPositiveOrZero() {
        return positiveOrZero;
    }

    //  sets a digit and returns the result.  Does not modify this value -- instead, a new value is created and returned.
    public FevValue replaceDigit (int digit, int place) {
        // Works on a copy. The place is resolved against the unmodified value's layout before the
        // digit array changes.
        FevValue updatedValue = new FevValue(this);
        int index = getIndexOfPlace(place);

        updatedValue.setDigitAtIndex(index, digit);
        updatedValue.normalize();

        return updatedValue;
    } // replace(- -)


    public FevValue insertDigit (int digit, int place) {
        FevValue updatedValue = new FevValue(this);
        int index = getIndexOfPlace(place);
        // The new digit takes the given place, and the digits at and above it move up one place.
        // Example: inserting 7 at place 1 of 123 gives 1273.
        updatedValue.insertDigitAtIndex(index, digit);
        updatedValue.normalize();
        return updatedValue;
    }

    public FevValue removeDigit (int place) {
        FevValue updatedValue = new FevValue(this);
        int index = getIndexOfPlace(place);
        updatedValue.deleteDigitAtIndex(index);
        updatedValue.normalize();
        return updatedValue;
    }

    public void toggleSign() {
        positiveOrZero = ! positiveOrZero;
    }

    public void setPositiveOrZero() {
        positiveOrZero = true;
    }

    public FevValue getValueWithToggledSign() {
        FevValue copy = new FevValue(this);
        copy.toggleSign();
        return copy;
    }

    /**
     *
     * @return the integer part of the value as a String: e.g., if the value was 3.1416, then this method returns the
     * String "3"
     */
    public String getStringValueOfWholeNumberPart() {
        // toString writes no zero before the point, so for a value below one this returns "" (0.5
        // prints as ".5"). The sign is removed by abs().
        String fullValueString = abs().toString();
        int decimalPointIndex = fullValueString.indexOf('.');

        if (decimalPointIndex == -1) {
            return fullValueString;
        }

        return fullValueString.substring(0, decimalPointIndex);
    }

    /**
     *
     * @return the integer part of the value as a FevString: e.g., if the value was 3.1416, then this method
     * returns the FevString "3"
     */
    public FevString getFevStringValueOfWholeNumberPart() {
        return new FevString(getStringValueOfWholeNumberPart());
    }

    /**
     *
     * @return String representing fractional part of value, which comes after the decimal point.  For example,
     * if value were 3.1416, then this method returns  "1416".
     */
    public String getStringValueOfFractionalPart() {
        String fullValueString = toString();
        int decimalPointIndex = fullValueString.indexOf('.');

        if (decimalPointIndex == -1) {
            return "";
        }

        return fullValueString.substring(decimalPointIndex + 1);
    }

    /**
     *
     * @return FevString representing fractional part of value, which comes after the decimal point.  For example,
     * if value were 3.1416, then this method returns  the FevString("1416").
     */
    public FevString getFevStringValueOfFractionalPart() {
        return new FevString(getStringValueOfFractionalPart());
    }

    /**
     *
     * @param numberDecimalPlaces desired length of the FevString returned, which is done by adding zeros to the
     * right of the actual fractional part if it is shorter than the desired length.  If the fractional
     * part is longer than numberDecimalPlaces, then the fractional part is returned in its non-truncated form.
     * @return the fractional part, padded with zeros as needed
     */
    public FevString getFevStringValueOfFractionalPart(final int numberDecimalPlaces) {
        FevString fractionalPart = getFevStringValueOfFractionalPart();

        if (fractionalPart.length() < numberDecimalPlaces) {
            // Pads on the right only. Example: 3.1 with 3 places gives "100".
            return fractionalPart.concat(FevString.getCharRepetition(FevChar.ASCII_ZERO, (numberDecimalPlaces - fractionalPart.length())));
        }

        return fractionalPart;
    }

    public int getNumberDigitsInIntegerPart ()

    {
        // Zero has no integer digits. Values below one also give 0, because their whole-number
        // string is empty.
        if (isZero()) { return 0;}
        FevValue abs = abs();
        String stringValueOfWholeNumberPart = abs.getStringValueOfWholeNumberPart();
        return stringValueOfWholeNumberPart.length();
    }

    public int getNumberDigitsInFractionalPart ()
    {
        FevValue abs = abs();
        String stringValueOfFractionalPart = abs.getStringValueOfFractionalPart();
        return stringValueOfFractionalPart.length();
    }



    /**
     * Returns a FevValue in which the integer part and fractional part of the value have been truncated on the left and
     * right, respectively, to ensure that the value contains no more than the specified number of digits
     * @param maximumNumberOfDigitsBeforeDecimal number filter applied to the integer part, i.e., to the left of the decimal
     * @param maximumNumberOfDigitsAfterDecimal number filter applied to the fractional part, i.e., to the right of the decimal
     * @return FevValue that is restricted to the specified number of digits
     */
    public FevValue restrictValueToGivenNumberDigits(int maximumNumberOfDigitsBeforeDecimal, int maximumNumberOfDigitsAfterDecimal)
    {
        // Integer digits are cut on the left and fractional digits on the right, with no rounding.
        // Example: 12345.6789 restricted to (3, 2) becomes 345.67. When nothing needs cutting,
        // this instance itself is returned.
        if (getNumberDigitsInIntegerPart () <= maximumNumberOfDigitsBeforeDecimal &&
            getNumberDigitsInFractionalPart() <= maximumNumberOfDigitsAfterDecimal) {
            return this;
        }

        String wholePartString = getStringValueOfWholeNumberPart ();
        String fractionalPartString = getStringValueOfFractionalPart ();

        if (getNumberDigitsInIntegerPart() > maximumNumberOfDigitsBeforeDecimal) {
            wholePartString = wholePartString.substring(wholePartString.length() - maximumNumberOfDigitsBeforeDecimal);
        }

        if (getNumberDigitsInFractionalPart() > maximumNumberOfDigitsAfterDecimal) {
            fractionalPartString = fractionalPartString.substring(0, maximumNumberOfDigitsAfterDecimal);
        }

        String truncatedValueString = wholePartString + "." + fractionalPartString;
        FevValue truncatedValue = new FevValue(truncatedValueString);
        if (isNegative() && ! truncatedValue.isZero()) {
            truncatedValue.toggleSign();
        }
        return truncatedValue;
    }

    private int getDigitPosition (int place) {
        return getScaleFactor() + place;
    }

    // input: a digit's place in the number's representation -- e.g.,
    //        -i => one of the i fractional digits
    //        0 => the single rightmost digit in the whole part
    //        +j => one of the j digits in the whole part of the number
    private byte getDigit (int place) {
        int placeIndex =  getIndexOfPlace(place);
        // Places outside the stored digits read as zero. This lets sum, the difference helpers and
        // compareTo walk any range of places without bounds checks on either operand.
        if (placeIndex < 0 || placeIndex >= digits.length) return 0;

        return digits[placeIndex];
    }

    private int getLargestNonZeroDigitPlace() {
        // Relies on normalization: a normalized array starts and ends with non-zero digits.
        return getPlaceOfIndex(0);
    }

    private int getSmallestNonZeroDigitPlace() {
        return getPlaceOfIndex(digits.length - 1);
    }

    /**
     * A place is the power of ten a digit stands for. With [1,2,3] at scale -1 (12.3), index 0 is
     * place 1 and index 2 is place -1. getIndexOfPlace is the exact inverse, and either result may
     * fall outside the array.
     */
    private int getPlaceOfIndex (int index) {
        return  digits.length - index - 1 + scaleFactor;
    }

    private int getIndexOfPlace(int place) {
        return digits.length - place + scaleFactor - 1;
    }

    // normalizing a FevValue keeps the digits minimal -- e.g., suppose digits array is
    // [0,1,2,3,4,0,0]. In that case, we can shorten digits array to [1,2,3,4] and
    // increase scalefactor by 2 to account for the dropped trailing zeros
    private void normalize() {
        int firstNonZeroIndex = -1;
        int lastNonZeroIndex  = -1;

        for (int i=0; i < digits.length; i++) {
            if (firstNonZeroIndex == -1 && digits[i] != 0 ) {
                firstNonZeroIndex = i;
            }

            if (digits[i] != 0) {
                lastNonZeroIndex = i;
            }
        }

        if (lastNonZeroIndex == -1 && firstNonZeroIndex == -1) {
            digits = new byte[0];
            // A zero keeps an empty digit array and a scale factor of 1, so toString appends
            // exactly one zero and prints "0". isZero depends on the empty array, so a zero must
            // never be left as a non-empty array of zero digits.
            scaleFactor = 1;
            return;
        }

        byte updatedDigits [] = new byte [lastNonZeroIndex - firstNonZeroIndex + 1];

        for (int i=0; i < updatedDigits.length; i++) {
            updatedDigits[i] = digits[i + firstNonZeroIndex];
        }

        int numberOriginalDigits = digits.length;

        digits = updatedDigits;

        // update the scale factor
        scaleFactor += numberOriginalDigits - lastNonZeroIndex - 1;

    } // normalize()

    private void setDigitAtIndex (int index, int digit) {
        // case #1: index falls within the digits array
        if (index >= 0 && index < digits.length) {
            digits[index] = (byte) digit;
        }
        // case #2:  index is to the left of the start of the digits array. This means
        //           we need to copy the existing array into a new array, shifting everything
        //           by (-index) positions.
        else if (index < 0) {
            // Example: setting place 2 of 5 to 3 gives index -2, so [5] becomes [3,0,5]. The right
            // end is unchanged, so the scale factor is too.
            byte updatedDigits [] = new byte [digits.length - index];
            for (int i=0; i < digits.length; i++) {
                updatedDigits[i - index] = digits[i];
            }

            digits = updatedDigits;

            digits[0] = (byte) digit;
        }

        // case #3:  digit adds place to righthand side of the
        // decimal point -- e.g., if the number were 321 and
        // we are replacing the "simple" digit at index 4, which
        // corresponds to the first position to the rightt of the decimal,
        // then the new number would be (normalized) to 321.1
        else {
            byte [] updatedDigits = new byte [index + 1];
            for (int i=0; i < digits.length; i++) {
                updatedDigits[i] = digits[i];
            }

            updatedDigits[index] = (byte) digit;
            // The new scale must be computed before digits is replaced, because getPlaceOfIndex
            // uses the current array length. It is the place of the new rightmost digit.
            scaleFactor = (byte) getPlaceOfIndex(index);

            digits = updatedDigits;
        }

        normalize();
    }

    private void insertDigitAtIndex (int index, int digit) {
        // case #1: index falls within the digits array
        if (index >= 0 && index < digits.length) {
            byte updatedDigits [] = new byte [digits.length + 1];

            for (int i=0; i < digits.length + 1; i++) {
                // don't change anything below the indexed digit. Everything up to and
                // including the indexed digit should be left unchanged.
                if (i <= index) {
                    updatedDigits[i] = digits[i];
                }
                // insert the new digit here
                else if (i == index + 1) {
                    updatedDigits[i] = (byte) digit;
                }
                // shift all digits after the inserted digit by one position
                else {
                    updatedDigits[i] = digits[i - 1];
                }
            }

            digits = updatedDigits;
        }
        // case #2:  index is to the left of the start of the digits array. This means
        //           we need to copy the existing array into a new array, shifting everything
        //           by (-index) positions.
        else if (index < 0) {
            byte updatedDigits [] = new byte [digits.length - index];
            for (int i=0; i < digits.length; i++) {
                updatedDigits[i - index] = digits[i];
            }

            digits = updatedDigits;

            digits[0] = (byte) digit;
        }
        // case #3:  insertion adds place to righthand side of the digits array.
        // If the inserted digit is zero, only the scale factor needs adjusting;
        // otherwise the digits array is extended up to the new digit.
        else {
            if (digit == 0) {
                scaleFactor += 1;
            }
            else {
                byte[] updatedDigits = new byte[index + 2];

                for (int i = 0; i < digits.length; i++) {
                    updatedDigits[i] = digits[i];
                }

                updatedDigits[index + 1] = (byte) digit;
                scaleFactor -= index - digits.length + 1;
                digits = updatedDigits;
            }
        }
    }

    private void deleteDigitAtIndex (int index) {
        // case #1: index falls within the digits array
        if (index >= 0 && index < digits.length) {
            byte updatedDigits [] = new byte [digits.length - 1];
            int j=0;

            for (int i=0; i < digits.length; i++) {
                // copy everything before the indexed digit unchanged
                if (i < index) {
                    updatedDigits[j++] = digits[i];
                }
                // skip the indexed digit and copy everything after it
                else if (i > index) {
                    updatedDigits[j++] = digits[i];
                }
            }

            digits = updatedDigits;
        }
        // case #2:  index is to the right of the end of the digits array. This means
        //           we need to adjust the scale factor appropriately.  No changes to the
        //           digit array are needed

        else if (index >= digits.length && index < digits.length + scaleFactor) {
            // Only a place among the implied trailing zeros lands here. Removing place 0 of 1200
            // ([1,2] at scale 2) gives index 3 and leaves 120. An index outside both ranges
            // changes nothing.
            scaleFactor--;
        }

        normalize();
    }

    private byte[] getFullDigitArray() {
        Log.fatal("not implemented yet");
        return null;
    }

    /**
     * Method for equality testing, based on compareTo.
     * @param o generic Object, which should be an instance of FevValue
     * @return true if o is a FevValue that compares equal to this value
     */
    @Override
    public boolean equals(Object o) {
        if ( ! (o instanceof FevValue)) {
            return false;
        }

        FevValue comparee = (FevValue) o;
        return compareTo(comparee) == 0;
    }

    @Override
    public int compareTo(FevValue comparee) {
        // case #1: both numbers are zero
        if (isZero() && comparee.isZero()) {
            return 0;
        }

        // case #2: one of the values is negative and the other is positive
        if ( ! positiveOrZero && comparee.positiveOrZero) { return -1; }
        if ( ! comparee.positiveOrZero && positiveOrZero) { return 1; }

        // case #3: one of the values is zero
        if (isZero())           { return -1; }
        if (comparee.isZero())  { return 1; }

        // case #4: both numbers are positive or both numbers are negative, neither one is zero
        int largestNonZeroDigitPlace = getLargestNonZeroDigitPlace();
        int compareeLargestNonZeroDigitPlace = comparee.getLargestNonZeroDigitPlace();
        int maxPlace = Math.max(largestNonZeroDigitPlace, compareeLargestNonZeroDigitPlace);

        int smallestNonZeroDigitPlace = getPlaceOfIndex(digits.length - 1);
        int compareeSmallestNonZeroDigitPlace = comparee.getPlaceOfIndex(comparee.digits.length - 1);
        int minPlace = Math.min(smallestNonZeroDigitPlace, compareeSmallestNonZeroDigitPlace);

        for (int i=maxPlace; i >= minPlace; i--) {
            int diff = getDigit(i) - comparee.getDigit(i);

            if (diff != 0) {
                return (positiveOrZero ? 1 : -1) * diff;
            }

        }

        return 0;
    } // compareTo (- -)

    @Override
    public int hashCode() {
        if (isNotEnteredValue()) return 10;
        if (isErrorValue()) return 10;
        if (isDivideByZeroValue()) return 10;
        if (isZero()) return 10;

        // Equal non-zero values normalize to the same digits and scale, so they hash alike; the
        // sign is not part of the hash.
        return Arrays.hashCode(digits) * scaleFactor;
    } // hashCode()

    /**
     * Compares two values using compareTo.
     * @param comparee the value to compare with
     * @return true iff this value is greater than the comparee
     */
    public boolean gt (FevValue comparee) {
        return compareTo(comparee) > 0;
    }

    /**
     *
     * @param decimalPosition a positive int, e.g. 2 means the second decimal place
     * @return true if the value is zero or its largest non-zero digit lies at or below that decimal place:
     * e.g., 0.004 returns true for isBelowDecimalPosition(2), whereas 5.40 returns false
     */
    public boolean isBelowDecimalPosition (int decimalPosition) {
        if (isZero()) { return true; }

        int place = getPlaceOfIndex(0);
        // The leading digit's place decides. Example: 0.004 has its leading digit at place -3,
        // which is at or below -2.
        return place <= -decimalPosition;
    }

    public FevValue not() {
        FevValue updatedValue = new FevValue(this);
        updatedValue.positiveOrZero = ! updatedValue.positiveOrZero;
        return updatedValue;
    }

    public FevValue abs() {
        FevValue absValue = new FevValue(this);
        absValue.positiveOrZero = true;
        return absValue;
    }

    private void initializeFromString (String valueString) {
        // valueString must be non-empty, since charAt(0) throws on an empty string. Only one
        // leading sign character is recognised.
        if (valueString.charAt(0) == '-') {
            initializeFromString (valueString.substring(1), false);
        }
        else if (valueString.charAt(0) == '+') {
            initializeFromString (valueString.substring(1), true);
        }
        else {
            initializeFromString (valueString, true);
        }
    } // initializeFromString (- -)

    private void initializeFromString (String valueString, boolean positiveOrZero) {
        this.positiveOrZero = positiveOrZero;

        FevString fevValueString = new FevString(valueString);
        Iterator<FevChar> iterator = fevValueString.iterator();

        int digitCount = 0;
        ArrayList<Byte> bytes = new ArrayList<Byte>();  // used to store digits

        scaleFactor = 0;

        // scalefactor will be set to -1 times the number of digits after the decimal point
        boolean afterDecimal = false;

        while (iterator.hasNext()) {
            FevChar digit = iterator.next();

            if (digit.equals(FevChar.PERIOD)) {
                afterDecimal = true;
            }
            else {
                digitCount++;
                // Only the period is treated as a separator here; every other character is passed
                // to convertToDigit.
                int digitInt = digit.convertToDigit();
                bytes.add((byte) digitInt);

                if (afterDecimal) {
                    scaleFactor -= 1;
                }
            } // else
        } // while

        // Force a restraint on the allowable precision: digits smaller
        // than 10^-MAXIMUM_PRECISION are dropped
        int extraDigits = 0;

        // Digits past 10^-16 are cut off, not rounded. "0.12345678901234567" has scale -17, so one
        // trailing digit is dropped and the scale is reset to -16.
        if (scaleFactor < 0 && -scaleFactor > MAXIMUM_PRECISION) {
            extraDigits = -scaleFactor - MAXIMUM_PRECISION;
        }

        digits = new byte [bytes.size() - extraDigits];

        for (int index=0; index < digits.length; index++) {
            digits[index] = bytes.get(index);
        }

        if (extraDigits > 0) {
            scaleFactor = -MAXIMUM_PRECISION;
        }

        normalize();
    }

    /**
     * @return the String representation of this value
     */
    @Override
    public String toString() {
        if (isSpecialValue()) {
            if (isNotEnteredValue()) {
                return "0";
            }
            else if (isErrorValue()) {
                return "<ERROR>";
            }
            else {
                return "<DIVIDE BY ZERO>";
            }
        }

        String signString = positiveOrZero ? "" : "-";
        int scaleFactor = getScaleFactor();
        StringBuilder sb = new StringBuilder();

        for (byte d : digits) {
            sb.append(Character.forDigit(d, 10));
        }

        String digitString = sb.toString();

        if (scaleFactor > 0) {
            digitString = signString + digitString + FevString.getCharRepetition(FevChar.ASCII_ZERO, scaleFactor);
        }
        else if (scaleFactor < 0) {
            if (-scaleFactor > digitString.length()) {
                digitString = signString + "." +
                        FevString.getCharRepetition(FevChar.ASCII_ZERO, -scaleFactor - digitString.length()) +
                        digitString;
            }
            else {
                digitString =   signString +
                                digitString.substring(0, digitString.length() + scaleFactor) + "." +
                                digitString.substring(digitString.length() + scaleFactor);
            }
        }
        else {
            digitString = signString + digitString;
        }

        return digitString;
    }

    public int toIntValue() {
        try {
            // Only the whole-number part is used, so the fraction is truncated. An empty whole
            // part (values below one) or one outside int range fails to parse and yields 0.
            return Integer.valueOf(getFevStringValueOfWholeNumberPart().toString()).intValue() * (positiveOrZero ? 1 : -1);
        }
        catch(NumberFormatException e) {
            return 0;
        }
    }

    public long toLongValue() {
        try {
            // As in toIntValue, the fraction is truncated. Values below one, one out of long range,
            // or a special value printed as text give 0.
            return Long.valueOf(getFevStringValueOfWholeNumberPart().toString()) * (positiveOrZero ? 1 : -1);
        }
        catch(NumberFormatException e) {
            return 0;
        }
    }

    public double toDoubleValue() {
        try {
            // Double.valueOf accepts the ".5" form. The error and divide-by-zero texts fail to
            // parse and give 0, while not-entered prints "0".
            return Double.valueOf(toString());
        }
        catch(NumberFormatException e) {
            return 0;
        }
    }

    public BigDecimal toBigDecimal() {
        try {
            // BigDecimal accepts ".5"-style text. Special values other than not-entered do not
            // parse, so null is returned after logging.
            return new BigDecimal(toString());
        }
        catch(NumberFormatException e) {
            Log.fatal("Exception formatting %s", toString());
        }

        return null;
    }

    /**
     * Rounds this FevValue to the supplied precision, using the supplied rounding method. e.g., 3.14159157, with
     * precision parameter of 4 would return 3.1416. The supported rounding methods are:
     *
     * 1.  bankers (also used when no method is given): ties go to the even digit
     * 2.  half up: ties are rounded away from zero
     * 3.  to upper: any dropped digits cause a step away from zero
     * 4.  to lower: dropped digits are simply truncated
     *
     * @param precision number of decimal places to keep
     * @param roundingMethod the rounding method to apply, or null for bankers rounding
     * @return the rounded value
     */
    public FevValue round (int precision, FevRoundingMethod roundingMethod) {
        // index is the array position of the last digit to keep, i.e. place -precision. Example:
        // 2.345 ([2,3,4,5] at scale -3) with precision 2 gives index 2.
        int index = getIndexOfPlace(-precision);

        // case #1: value already has fewer than precision digits, no rounding is necessary
        if (index >= digits.length - 1) {
            return this;
        }

        // case #2: all of this value's non-zero digits are below the (precision + 1) point. Return 0
        if (index < -1) {
            return VALUE_ZERO;
        }

        if (roundingMethod == null || roundingMethod instanceof FevRoundingMethodBankers) {
            FevValue roundedValue = new FevValue(this);

            // index -1 means the first dropped digit is the leading stored digit and nothing is
            // kept. Example: 0.006 at precision 2 ([6] at scale -3) gives index -1 and rounds to
            // 0.01.
            if (index == -1) {
                roundedValue = VALUE_ZERO;
                FevValue increment = new FevValue(isPositiveOrZero() ? 1 : -1, -precision);
                int digit = digits[0];

                if (digit < 5) {
                    return roundedValue;
                }

                // otherwise round to the upper value...
                else {
                    return sum(roundedValue, increment);
                }
            }


            // previousDigit holds the first dropped digit. At precision 1, 2.45 keeps an even 4
            // and gives 2.4, while 2.35 keeps an odd 3 and also gives 2.4.
            int digit = roundedValue.digits[index];
            int previousDigit = roundedValue.digits[index + 1];

            // if the immediately following digit is >= 5, shift up, unless it is exactly 5 with nothing after it and the kept digit is even
            if (previousDigit >= 5 && !(previousDigit == 5 && index + 2 == roundedValue.digits.length && digit % 2 == 0)) {
                for (int i = index + 1; i < roundedValue.digits.length; i++) {
                    roundedValue.digits[i] = 0;
                }

                roundedValue.normalize();

                // The unit 10^-precision carries the truncated value's sign, so rounding up moves
                // away from zero for negatives. sum handles any carry: 9.96 at one place becomes
                // 9.9 + 0.1 = 10.
                FevValue increment = new FevValue(roundedValue.isPositiveOrZero() ? 1 : -1, -precision);

                return sum(roundedValue, increment);
            }

            // otherwise, truncate to zero
            else {
                for (int i = index + 1; i < roundedValue.digits.length; i++) {
                    roundedValue.digits[i] = 0;
                }

                roundedValue.normalize();

                return roundedValue;
            }
        }

        if (roundingMethod == null || roundingMethod instanceof FevRoundingMethodHalfUp) {
                FevValue roundedValue = new FevValue(this);

                if (index == -1) {
                    roundedValue = VALUE_ZERO;
                    FevValue increment = new FevValue(isPositiveOrZero() ? 1 : -1, -precision);
                    int digit = digits[0];

                    if (digit < 5) {
                        return roundedValue;
                    }

                    // otherwise round up...
                    else {
                        return sum(roundedValue, increment);
                    }
                }

                int digit = roundedValue.digits[index];
                int previousDigit = roundedValue.digits[index + 1];

                // if the immediately following digit is >= 5, shift up
                if (previousDigit >= 5) {
                    for (int i = index + 1; i < roundedValue.digits.length; i++) {
                        roundedValue.digits[i] = 0;
                    }

                    roundedValue.normalize();

                    FevValue increment = new FevValue(roundedValue.isPositiveOrZero() ? 1 : -1, -precision);

                    return sum(roundedValue, increment);
                }

                // otherwise, truncate to zero
                else {
                    for (int i = index + 1; i < roundedValue.digits.length; i++) {
                        roundedValue.digits[i] = 0;
                    }

                    roundedValue.normalize();

                    return roundedValue;
                }
        }

        // Always adds one unit away from zero. Case #1 has already returned when nothing is
        // dropped, and normalization keeps the last stored digit non-zero, so a non-zero digit is
        // always dropped here. Example: 2.301 at precision 1 becomes 2.3 + 0.1 = 2.4.
        if (roundingMethod instanceof FevRoundingMethodToUpper) {
            FevValue roundedValue = new FevValue(this);

            // truncate the digits to the right of index
            for (int i=index+1; i < roundedValue.digits.length; i++) {
                roundedValue.digits[i] = 0;
            }

            roundedValue.normalize();

            FevValue increment = new FevValue(1, -precision);

            if (roundedValue.isNegative()) {
                increment.toggleSign();
            }

            return sum(roundedValue, increment);
        }

        if (roundingMethod instanceof FevRoundingMethodToLower) {
            FevValue roundedValue = new FevValue(this);

            // truncate the digits to the right of index
            for (int i=index+1; i < roundedValue.digits.length; i++) {
                roundedValue.digits[i] = 0;
            }

            roundedValue.normalize();

            return roundedValue;
        }

        // roundingMethod is non-null here, since null was taken by the bankers branch.
        Log.fatal ("Unrecognized rounding method: %s", roundingMethod.getClassName());

        return null;
    } // round (- -)

    /**
     * Algebraic sum of the values
     * @param fevvalue1 first addend
     * @param fevvalue2 second addend
     * @return the sum
     */
    public static FevValue sum (FevValue fevvalue1, FevValue fevvalue2) {
        // handle signs...
        if (fevvalue1.positiveOrZero && ! fevvalue2.positiveOrZero) {
            // Mixed signs become a subtraction of magnitudes: a + (-b) is computed as a - |b|, and
            // (-a) + b as b - |a|.
            FevValue difference = new FevValue(fevvalue2);
            difference.setPositiveOrZero();

            return difference(fevvalue1, difference);
        }

        if (! fevvalue1.positiveOrZero && fevvalue2.positiveOrZero) {
            FevValue difference = new FevValue(fevvalue1);
            difference.setPositiveOrZero();

            return difference(fevvalue2, difference);
        }

        // otherwise, assume they are either both positive or negative.
        int minAddend1Place = fevvalue1.getPlaceOfIndex(fevvalue1.digits.length - 1);
        int minAddend2Place = fevvalue2.getPlaceOfIndex(fevvalue2.digits.length - 1);
        int minPlace = Math.min(minAddend1Place, minAddend2Place);

        int maxAddend1Place = fevvalue1.getPlaceOfIndex(0);
        int maxAddend2Place = fevvalue2.getPlaceOfIndex(0);
        int maxPlace = Math.max(maxAddend1Place, maxAddend2Place);

        int carry = 0;

        // one slot per place from minPlace to maxPlace, plus one more slot for a final carry
        byte [] sumDigits = new byte [maxPlace - minPlace + 2];

        int i = sumDigits.length - 1;


        for (int place=minPlace; place <= maxPlace; place++) {
            int digit1 = fevvalue1.getDigit(place);
            int digit2 = fevvalue2.getDigit(place);

            int digit = digit1 + digit2 + carry;
            carry = digit / 10;
            sumDigits[i--] = (byte) (digit % 10);
        }

        if (carry > 0) {
            sumDigits[i] = (byte) carry;
        }

        FevValue sumValue = new FevValue();
        sumValue.digits = sumDigits;
        // The rightmost slot holds place minPlace. Like every scale factor, that place must fit in
        // a byte.
        sumValue.scaleFactor = (byte) minPlace;
        sumValue.positiveOrZero = fevvalue1.positiveOrZero;

        sumValue.normalize();

        return sumValue;
    }

    /**
     * Algebraic difference of the values
     * @param fevvalue1 minuend
     * @param fevvalue2 subtrahend
     * @return the difference
     */
    public static FevValue difference (FevValue fevvalue1, FevValue fevvalue2) {
        // handle signs...
        if (fevvalue1.positiveOrZero && ! fevvalue2.positiveOrZero) {
            // a - (-b) equals a + |b|.
            FevValue addend = new FevValue(fevvalue2);
            addend.setPositiveOrZero();

            return sum(fevvalue1, addend);
        }

        if (! fevvalue1.positiveOrZero && fevvalue2.positiveOrZero) {
            // (-a) - b equals -(a + b): b is made negative so that sum adds the magnitudes under
            // the shared negative sign.
            FevValue addend = new FevValue(fevvalue2);
            addend.positiveOrZero = false;

            return sum(fevvalue1, addend);
        }

        if (fevvalue1.positiveOrZero) {
            return differenceBetweenTwoPositiveNumbers(fevvalue1, fevvalue2);
        }

        // otherwise, both are negative...
        FevValue minuend = new FevValue(fevvalue1);
        minuend.setPositiveOrZero();

        FevValue subtrahend = new FevValue(fevvalue2);
        subtrahend.setPositiveOrZero();

        FevValue positiveDifference = differenceBetweenTwoPositiveNumbers(minuend, subtrahend);

        if ( ! positiveDifference.isZero()) {
            positiveDifference.toggleSign();
        }

        return positiveDifference;
    }

    // makes the larger value the minuend; determines difference; and toggle sign if appropriate
    private static FevValue differenceBetweenTwoPositiveNumbers (FevValue minuend, FevValue subtrahend)
    {
        // we need to account for sign here by ensuring that the larger (abs value) number is listed first
        if (minuend.gt(subtrahend)) {
            return differenceBetweenLargerAndSmaller (minuend, subtrahend);
        }
        else {
            // When the minuend is not greater, the operands are subtracted the other way and the
            // result is marked negative. An equal pair yields zero, which is kept non-negative.
            FevValue difference = differenceBetweenLargerAndSmaller(subtrahend, minuend);
            if (difference.isZero()) {
                difference.positiveOrZero = true;
            } else {
                difference.positiveOrZero = false;
            }
            return difference;
        }
    }

    // implements digit-by-digit subtraction with borrow, with the minuend algebraically larger than the subtrahend
    private static FevValue differenceBetweenLargerAndSmaller (FevValue minuend, FevValue subtrahend)
    {
        // Precondition: both operands are non-negative and minuend >= subtrahend, so the borrow
        // after the top place is always 0 and is not stored. Example: 100 - 1 is [1] at scale 2
        // minus [1] at scale 0. Places 0 and 1 borrow and give 9 and 9, place 2 gives 0, and the
        // result normalizes to 99.
        int minMinunendPlace = minuend.getPlaceOfIndex(minuend.digits.length - 1);
        int minSubtrahendPlace = subtrahend.getPlaceOfIndex(subtrahend.digits.length - 1);
        int minPlace = Math.min(minMinunendPlace, minSubtrahendPlace);

        int maxMinuendPlace = minuend.getPlaceOfIndex(0);
        int maxSubtrahendPlace = subtrahend.getPlaceOfIndex(0);
        int maxPlace = Math.max(maxMinuendPlace, maxSubtrahendPlace);

        int borrow = 0;

        // The extra leading slot is never written and stays 0; normalize strips it.
        byte [] differenceDigits = new byte [maxPlace - minPlace + 2];

        int i = differenceDigits.length - 1;


        for (int place=minPlace; place <= maxPlace; place++) {
            int digit1 = minuend.getDigit(place);
            int digit2 = subtrahend.getDigit(place);

            int digitDifference = digit1 - digit2 - borrow;
            if (digitDifference < 0) {
                digitDifference += 10;
                borrow = 1;
            }
            else {
                borrow = 0;
            }

            differenceDigits[i--] = (byte) (digitDifference % 10);
        }

        FevValue difference = new FevValue();
        difference.digits = differenceDigits;
        difference.scaleFactor = (byte) minPlace;
        difference.positiveOrZero = true;

        difference.normalize();

        return difference;
    }

    public static FevValue product (FevValue multiplicand, FevValue multiplier) {
        if (multiplicand.isZero() || multiplier.isZero()) {
            // Returns the shared VALUE_ZERO instance rather than a new value, so callers must not
            // mutate the result with toggleSign or setPositiveOrZero.
            return VALUE_ZERO;
        }

        // the product has at most as many digits as both factors combined
        int slot = 0;
        int carry = 0;
        byte [] productDigits = new byte [multiplicand.digits.length + multiplier.digits.length];
        byte [] multiplicandDigits = multiplicand.digits;
        byte [] multiplierDigits = multiplier.digits;

        int digitProduct = 0;

        for (int i = multiplierDigits.length - 1; i >= 0; i--) {
            for (int j = multiplicandDigits.length - 1; j >= 0; j--) {
                // The digit product of j and i lands in slot i + j + 1, which leaves a spare slot
                // on the left. Each row's final carry therefore goes to slot i, which no earlier
                // row has written. Example: 12 × 34 leaves [0,4,0,8], i.e. 408.
                slot = i + j + 1;

                digitProduct = multiplicandDigits[j] * multiplierDigits[i];
                int existingDigitProduct = productDigits[slot];
                int updatedDigitProduct = existingDigitProduct +  digitProduct + carry;

                // Each slot stays a single digit. The most it can hold before the split is 9 + 81
                // + 9 = 99, so the carry never exceeds 9.
                productDigits[slot] = (byte) (updatedDigitProduct % 10);
                carry = updatedDigitProduct / 10;
            }

            productDigits[slot-1] = (byte) carry;
            carry = 0;
        }

        FevValue product = new FevValue();

        product.digits = productDigits;
        // Scale factors add, as exponents do. Example: 1.2 (scale -1) × 0.3 (scale -1) gives 36 at
        // scale -2, i.e. 0.36.
        product.scaleFactor = (byte) (multiplicand.scaleFactor + multiplier.scaleFactor);

        if ((multiplicand.positiveOrZero && multiplier.positiveOrZero) ||
            (!multiplicand.positiveOrZero && !multiplier.positiveOrZero)) {
            product.positiveOrZero = true;
        } else {
            product.positiveOrZero = false;
        }

        product.normalize();

        return product;
    } // product()

    /**
     * quotient of the division of two FevValues, i.e., dividend and divisor, computed to
     * MAXIMUM_PRECISION + 4 decimal places and rounded toward negative infinity. The
     * returned quotient's sign will be determined by the standard rules of sign multiplication:
     *
     * sign(dividend) | sign(divisor) | sign(quotient)
     * ---------------------------------------------
     *   -            |     -               +
     *   -            |     +               -
     *   +            |     -               -
     *   +            |     +               +
     *
     *
     * @param dividend FevValue that is to be divided by the divisor
     * @param divisor FevValue used to divide the dividend
     * @return FevValue that is the quotient of the dividend/divisor, or VALUE_DIVIDE_BY_ZERO if the divisor is zero
     */
    public static FevValue quotient (FevValue dividend, FevValue divisor) {
        // Returns the shared VALUE_DIVIDE_BY_ZERO instance, not a copy.
        if (divisor.isZero()) {
            return VALUE_DIVIDE_BY_ZERO;
        }

        if (dividend.isZero()) {
            return VALUE_ZERO;
        }

        BigDecimal dividendBD = dividend.toBigDecimal();
        BigDecimal divisorBD = divisor.toBigDecimal();

        // The quotient is taken to 20 places (MAXIMUM_PRECISION + 4), rounding toward negative
        // infinity. The string constructor then drops everything past 16 places without rounding.
        // Example: 1/3 yields twenty 3s and is stored as 0.3333333333333333.
        BigDecimal quotientBD = dividendBD.divide(divisorBD, MAXIMUM_PRECISION + 4, RoundingMode.FLOOR);

        return new FevValue(quotientBD.toPlainString());
    } // quotient(- -)


    @Override
    public void write(FevOutputStream out) throws FevStreamException {
        // Stream layout: a version byte and a modifier byte. Ordinary values then write a 12010
        // marker, a digit-count byte, the digits, the sign flag, the scale byte and a 12011
        // marker. read must consume the same fields in the same order.
        out.writeByte(version);
        out.writeByte(modifier);

        // special value, no need to write out the FevValue structure further...
        if (isSpecialValue()) {
            return;
        }

        out.writeMarker((short) 12010);

        // The count is a single signed byte, so the format holds at most 127 digits.
        out.writeByte((byte) digits.length);
        out.writeByteArray(digits);
        out.writeBoolean(positiveOrZero);
        out.writeByte(scaleFactor);

        out.writeMarker((short) 12011);
    }

    @Override
    public void read(FevInputStream in) throws FevStreamException {
        version             = in.readByte();

        // An unknown version is not parsed further: the value becomes not-entered and the
        // remaining bytes of that record are left unread.
        if (version != 0) {
            version = 0;
            modifier = SPECIAL_VALUE_NOT_ENTERED;
            return;
        }

        modifier            = in.readByte();

        // Special values were written as two bytes only, so nothing more is read for them.
        if (isSpecialValue()) {
            digits = new byte[0];
            scaleFactor = 1;
            positiveOrZero = true;
            return;
        }

        in.readMarker((short) 12010);

        int length          = in.readByte();
        digits              = new byte [length];
        in.readByteArray(digits);
        positiveOrZero      = in.readBoolean();
        scaleFactor         = in.readByte();

        in.readMarker((short) 12011);
    }

    public FevValue(FevInputStream in) throws FevStreamException {
        read(in);
    }

    public static FevValue constructFevValueFromInputStream (FevInputStream in) throws FevStreamException {
        FevValue value = new FevValue();

        value.read(in);

        return value;
    }
} // class FevValue
