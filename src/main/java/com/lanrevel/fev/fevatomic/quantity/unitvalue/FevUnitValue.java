/*
 * Pairs a numeric value with a unit and performs unit-aware conversion, arithmetic, comparison,
 * rounding and stream serialization on the pair. Arithmetic and conversion build new instances
 * rather than changing fields, though convert may hand back this unchanged when no conversion is
 * needed. Binary operations first convert the other operand into this value's unit or a common
 * unit through convert, which dispatches to currency, rate or plain-unit paths. Currency amounts
 * always pass through the home currency, using a rate from the context form or, failing that, the
 * exchange database. Ordering needs an execution context, so callers use compareTo rather than
 * equals or hashCode.
 */
package com.lanrevel.fev.fevatomic.quantity.unitvalue;

import com.lanrevel.database.common.currency.FevCurrencyConversionFactor;
import com.lanrevel.fev.fevatomic.inputspecification.FevValueInputSpecification;
import com.lanrevel.fev.fevatomic.quantity.rounding.FevRoundingMethod;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fev.fevatomic.quantity.unit.derived.FevRateUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevCurrencyUnit;
import com.lanrevel.fev.fevatomic.quantity.value.FevArithmeticException;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.fev.fevforms.FevDataEntryForm;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.localization.FevSpecializedFormeverDictionary;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevUnitValue extends FevObject implements FevStreamable
{
    /**
     * Can hold FevValue.VALUE_NOT_ENTERED as a marker for a blank entry; isEntered and
     * setNotEntered test and produce that state.
     */
    private FevValue value;
    private FevUnit unit; // Unit is shared, so all operations must return copies of UnitValue!

    // ********** CONSTRUCTORS **********

    public static FevUnitValue getIntegerValue(int intValue)
    {
        // Wraps the integer in the shared dimensionless unit, so toIntValue and toLongValue accept
        // the result.
        return new FevUnitValue(new FevValue(intValue), FevUnitDefinitions.dimlessUnit);
    }



    /**
     * Leaves both fields null; only meant to be filled by read, as
     * constructFevUnitValueFromInputStream does.
     */
    public FevUnitValue()
    {
    }


    public FevUnitValue(FevValue value, FevUnit unit)
    {
        this.value = value;
        this.unit = unit;
    }


    public FevUnitValue(FevString unitValueString) // Attempt
    {
        // Unit value string with record format.

        // Replace current region dependent digits with core ASCII 0..9
        FevString translatedUnitValueString = FevSpecializedFormeverDictionary.getCurrentDictionary().translateDigitsToAscii(unitValueString);
        int unitSymbolIndex = -1;
        FevString symbol = null;


        // Stops at the first unit, in FevUnitDefinitions order, whose symbol occurs anywhere in
        // the string, so a short symbol earlier in the list can match inside a longer one.
        ArrayList<FevUnit> units = FevUnitDefinitions.getUnits();
        for (FevUnit unit : units)
        {
            symbol = unit.getSymbol();
            unitSymbolIndex = translatedUnitValueString.indexOf(symbol);
            if (unitSymbolIndex != -1)
                break;
        }
        Log.fatal("NOT IMPLEMENTED YET");

   }



    public FevUnitValue(double doubleValue, FevUnit unit)
    {
        // Takes its precision from the unit, so the same double may be stored with different
        // precision for different units.
        value = new FevValue(doubleValue, unit.getPrecision());
        this.unit = unit;
    }

    public boolean isEntered()
    {
        return !value.isNotEnteredValue();
    }

    /**
     * Keeps the unit so a cleared field still reports its dimension and formatting unit.
     */
    public FevUnitValue setNotEntered()
    {
        // Copy the FevUnitValue with a value that is "not entered".
        return new FevUnitValue(FevValue.VALUE_NOT_ENTERED, unit);
    }

    public FevUnit getUnit()
    {
        return unit;
    }

    public FevValue getValue()
    {
        return value;
    }

    // Obtain a copy of this unit with a new value, but with the same unit
    public FevUnitValue copyWithNewValue(FevValue value)
    {
        // Shares the unit instance, which is acceptable only because units are not altered through
        // unit values.
        return new FevUnitValue(value, this.unit);
    }

    public FevUnitValue copyWithNewUnit(FevUnit unit)
    {
        return new FevUnitValue(this.value, unit);
    }


    public boolean isZero()
    {
        return value.isZero();
    }

    public boolean isPositive()
    {
        return value.isPositive();
    }

    /**
     * Returns a negated copy; the unit is unchanged.
     */
    public FevUnitValue toggleSign()
    {
        return new FevUnitValue(value.getValueWithToggledSign(), unit);
    }

    public boolean hasIdenticalDimensionality(FevUnitValue otherUnitValue)
    {
        return this.unit.hasIdenticalDimensionality(otherUnitValue.getUnit());
    }

    public boolean canBeAddedTo(FevUnitValue addendUnitValue)
    {
        // Checks the dimensionality of the units
        return this.unit.canBeAddedTo(addendUnitValue.getUnit());
    }

    public boolean canBeSubtractedFrom(FevUnitValue subtrahendUnitValue)
    {
        // Checks the dimensionality of the units
        return this.unit.canBeAddedTo(subtrahendUnitValue.getUnit());
    }

    public boolean canBeMultipliedBy(FevUnitValue multiplierUnitValue)
    {
        // Checks the dimensionality of the units in a product
        return this.unit.canBeMultipliedBy(multiplierUnitValue.getUnit());
    }

    public boolean canBeDividedBy(FevUnitValue divisorUnitValue)
    {
        // Checks the dimensionality of the units in a quotient
        return this.unit.canBeDividedBy(divisorUnitValue.getUnit());
    }



    /**
     * Returns either this or a new value in conversionUnit; the order of checks matters, as
     * currency units are handled before rate units and everything else must pass the dimension
     * check.
     */
    public FevUnitValue convert(FevUnit conversionUnit, FevExecutionContext executionContext)
    {
        // If the conversion unit is identical, no conversion:
        if (getUnit().equals(conversionUnit))
            return this;

        // Special case of using entered units:
        if (conversionUnit.equals(FevUnitDefinitions.useEntered))
            return this;

        if (conversionUnit instanceof FevCurrencyUnit)
            return convertCurrency((FevCurrencyUnit) conversionUnit, executionContext);

        // Hack: Test if Rate:
        if (conversionUnit.isRateUnit())
        {
            // The cast relies on isRateUnit being true only for FevRateUnit instances, and further
            // down this value's own unit is also cast to a rate.
            FevRateUnit conversionRateUnit = (FevRateUnit) conversionUnit; // Conversion unit is a rate unit
            FevCurrencyUnit conversionCurrencyUnit = conversionRateUnit.getCurrencyUnit();
            FevUnit conversionDenominatorUnit = conversionRateUnit.getDenominator();

            // When the target denominator is a currency, only the denominator is rescaled: one
            // unit of the target denominator currency is priced in this rate's denominator
            // currency and the value is multiplied by that coefficient.
            if (conversionDenominatorUnit.isCurrency()) // Special case: converting a yield to a yield!
            {
                FevCurrencyUnit conversionDenominatorCurrency = (FevCurrencyUnit) conversionDenominatorUnit;
                FevUnitValue denominatorUnitValue = new FevUnitValue(FevValue.VALUE_ONE, conversionDenominatorCurrency);

                FevUnit denominator = ((FevRateUnit)getUnit ()).getDenominator ();
                FevCurrencyUnit currencyDenominator = (FevCurrencyUnit) denominator;

                FevValue denominatorConversionValue = denominatorUnitValue.getCurrencyConversionCoefficient (currencyDenominator, executionContext);
                FevValue convertedValue = FevValue.product(denominatorConversionValue, getValue());

                return new FevUnitValue(convertedValue, conversionUnit);
            }

            // Otherwise, this must be a Yield
            FevRateUnit rateUnit = (FevRateUnit) getUnit();
            FevUnit denominatorUnit = rateUnit.getDenominator();
            FevCurrencyUnit currencyUnit = rateUnit.getCurrencyUnit();

            // Stays one when both rates share a numerator currency, so only a denominator change
            // affects the value.
            FevValue currencyConversionFactor = FevValue.VALUE_ONE;
            if (!currencyUnit.equals(conversionCurrencyUnit)) // Need to get the exchange rate for currency
            {
                // A one-valued amount is used to get the price of one numerator currency unit in
                // the target currency.
                currencyConversionFactor = new FevUnitValue(FevValue.VALUE_ONE, currencyUnit).getCurrencyConversionCoefficient(conversionCurrencyUnit, executionContext);
            }

            FevValue conversionFactor = currencyConversionFactor;
            if (!conversionRateUnit.equals(rateUnit)) // Also need to adjust for change in denominator
            {
                FevValue unitConversionFactor = denominatorUnit.getConversionCoefficientValueForUnit(conversionDenominatorUnit);
                // Dividing by the denominator coefficient makes the rate per smaller unit: 10
                // currency per kg with kg to g coefficient 1000 gives 0.01 currency per g.
                conversionFactor = FevValue.quotient(currencyConversionFactor, unitConversionFactor);
            }

            FevValue convertedValue = FevValue.product(getValue(), conversionFactor);
            return new FevUnitValue(convertedValue, conversionUnit);
        }

        // Reports mismatched dimensions before any coefficient lookup is attempted.
        checkDimensionality(conversionUnit);

        // Need to obtain the conversion coefficient:
        // Get the conversion coefficient for the current units ..
        FevValue conversionCoefficient = getUnit().getConversionCoefficientValueForUnit(conversionUnit);
        // The coefficient scales from this unit to the target: 2 kg with a kg to g coefficient of
        // 1000 gives 2000 g. A coefficient below one may be a cut-off reciprocal (a minute is
        // .0166666666666666 h), so the value is divided by the reverse one: 90 min / 60 is 1.5 h.
        FevValue convertedValue = !getValue().isZero() && conversionCoefficient.compareTo(FevValue.VALUE_ONE) < 0
                ? FevValue.quotient(getValue(), conversionUnit.getConversionCoefficientValueForUnit(getUnit()))
                : FevValue.product(getValue(), conversionCoefficient);
        return new FevUnitValue(convertedValue, conversionUnit);
    }

    /**
     * The trading-currency factor is read as home-currency units per one trading unit: with factor
     * 1.25, home to trading divides (125 home gives 100 trading) and trading to home multiplies
     * (100 trading gives 125 home).
     */
    private FevUnitValue convertCurrency(FevCurrencyUnit conversionUnit, FevExecutionContext executionContext)
    // NOTE: Conversions between two trading currencies go through
    // an intermediate conversion to the "home" currency
    {
        FevCurrencyUnit currencyUnit = (FevCurrencyUnit) getUnit();
        FevCurrencyUnit homeCurrencyUnit = FevCommonMain.returnCurrencyExchangeDB().getHomeCurrency();
        if (currencyUnit.equals(homeCurrencyUnit))
        {
            FevValue conversionCoefficient = getConversionFactorForTradingCurrency(conversionUnit, executionContext);

            FevValue convertedValue = FevValue.quotient(getValue(), conversionCoefficient);
            return new FevUnitValue(convertedValue, conversionUnit);
        }

        if (conversionUnit.equals(homeCurrencyUnit))
        {
            FevValue conversionCoefficient = getConversionFactorForTradingCurrency(currencyUnit, executionContext);

            FevValue convertedValue = FevValue.product(getValue(), conversionCoefficient);
            return new FevUnitValue(convertedValue, conversionUnit);
        }

        // Otherwise, we are converting *between* two trading currencies, and first need to convert into "home currency"
        FevValue conversionCoefficientToHome = getConversionFactorForTradingCurrency(currencyUnit, executionContext);
        FevValue convertedHomeValue = FevValue.product(getValue(), conversionCoefficientToHome);

        FevValue conversionCoefficientToTrading = getConversionFactorForTradingCurrency(conversionUnit, executionContext);
        FevValue convertedValue = FevValue.quotient(convertedHomeValue, conversionCoefficientToTrading);

        return new FevUnitValue(convertedValue, conversionUnit);

    }


    /**
     * Works like convertCurrency but returns only the multiplier for one unit of this value's
     * currency and ignores the stored value, so callers build a one-valued instance.
     */
    private FevValue getCurrencyConversionCoefficient(FevCurrencyUnit conversionUnit, FevExecutionContext executionContext)
    {
        FevCurrencyUnit currencyUnit = (FevCurrencyUnit) getUnit();
        FevCurrencyUnit homeCurrencyUnit = FevCommonMain.returnCurrencyExchangeDB().getHomeCurrency();
        if (currencyUnit.equals(homeCurrencyUnit))
        {
            // The reciprocal is needed because the factor prices the trading currency in home
            // units.
            return FevValue.quotient(FevValue.VALUE_ONE, getConversionFactorForTradingCurrency(conversionUnit, executionContext));
        }

        if (conversionUnit.equals(homeCurrencyUnit))
        {
            return getConversionFactorForTradingCurrency(currencyUnit, executionContext);
        }

        FevValue conversionCoefficientToHome = getConversionFactorForTradingCurrency(currencyUnit, executionContext);
        FevValue conversionCoefficientFromHomeToTrading = getConversionFactorForTradingCurrency(conversionUnit, executionContext);
        // Equals factorFrom / factorTo: with 1.25 and 0.5 one unit becomes 2.5 target units.
        return FevValue.quotient(conversionCoefficientToHome, conversionCoefficientFromHomeToTrading);
    }


    private FevValue getConversionFactorForTradingCurrency(FevCurrencyUnit tradingCurrency, FevExecutionContext executionContext)
    {
        // A factor set on the context form takes precedence over the database rate for this
        // trading currency.
        FevDataEntryForm dataEntryForm = executionContext.getContextForm();
        FevCurrencyConversionFactor currencyConversionFactor = dataEntryForm.getCurrencyConversionFactor(tradingCurrency);
        if (currencyConversionFactor == null)
        {
            // In this case, the currency conversion coefficient is not defined on the form, but exists elsewhere in the database
            return FevCommonMain.returnCurrencyExchangeDB().getConversionCoefficient(tradingCurrency, executionContext.getDBState());
        } else
            return currencyConversionFactor.getConversionFactor(); // The form changes the currency to a local value
    }

    /**
     * Compares dimension codes only, so units of equal dimension but different scale pass.
     */
    public void checkDimensionality(FevUnit otherUnit)
    {
        if (this.unit.getUnitDimension() != otherUnit.getUnitDimension())
            Log.fatal("Attempt to compare two unit with different unit dimensionality: [%s] [%s]", unit, otherUnit);
    }


    /**
     * The addend is converted into this unit, so the sum keeps the left operand's unit: 1 km plus
     * 500 m gives 1.5 km.
     */
    public FevUnitValue plus(FevUnitValue addend, FevExecutionContext executionContext) throws FevArithmeticException
    {
        FevUnitValue convertedUnitValue = addend.convert(this.getUnit(), executionContext);
        FevValue sumValue = FevValue.sum(getValue(), convertedUnitValue.getValue());
        return new FevUnitValue(sumValue, this.getUnit());
    }

    /**
     * As with plus, the result is expressed in the minuend's unit.
     */
    public FevUnitValue subtract(FevUnitValue subtrahend, FevExecutionContext executionContext) throws FevArithmeticException
    {
        FevUnitValue convertedUnitValue = subtrahend.convert(this.getUnit(), executionContext);
        FevValue differenceValue = FevValue.difference(getValue(), convertedUnitValue.getValue());
        return new FevUnitValue(differenceValue, this.getUnit());
    }

    /**
     * Branch order matters: dimensionless checks come first, so a rate times a dimensionless
     * factor stays a rate and a rate times a quantity collapses to the rate's currency.
     */
    public FevUnitValue multiply(FevUnitValue multiplier, FevExecutionContext executionContext)
    {
        FevUnit resultUnit = null;
        FevUnitValue convertedUnitValue = this;
        FevUnitValue convertedMultiplier = multiplier;
        FevUnit multiplierUnit = multiplier.getUnit();
        // Both sides are converted to the base dimensionless unit so that scaled dimensionless
        // units, such as fractions, are brought to a common scale before multiplying.
        if ((getUnit().isDimensionless()) && (multiplier.getUnit().isDimensionless()))
        {
            convertedUnitValue = convert(FevUnitDefinitions.dimlessUnit, executionContext);
            convertedMultiplier = multiplier.convert(FevUnitDefinitions.dimlessUnit, executionContext);
            resultUnit = FevUnitDefinitions.dimlessUnit;
        } else if (getUnit().isDimensionless())
        {
            convertedUnitValue = convert(FevUnitDefinitions.dimlessUnit, executionContext);
            resultUnit = multiplier.getUnit();
        } else if (multiplierUnit.isDimensionless())
        {
            convertedMultiplier = multiplier.convert(FevUnitDefinitions.dimlessUnit, executionContext);
            resultUnit = this.getUnit();
        } else if (getUnit().isRateUnit())
        {
            FevRateUnit rateUnit = (FevRateUnit) getUnit();
            // The rate is re-expressed per the multiplier's unit before multiplying: 3 currency
            // per kg times 500 g becomes 0.003 per g times 500, giving 1.5 currency.
            if (!rateUnit.getDenominator().equals(multiplier.getUnit()))
            {
                FevRateUnit conversionUnit = rateUnit.getCopyWithUpdatedDenominatorUnit(multiplier.getUnit());
                convertedUnitValue = this.convert(conversionUnit, executionContext);
            }
            resultUnit = rateUnit.getCurrencyUnit();
        } else if (multiplier.getUnit().isRateUnit())
        {
            FevRateUnit multiplierRateUnit = (FevRateUnit) multiplier.getUnit();
            // Compares against convertedUnitValue, which at this point is still this, since the
            // earlier branches were not taken.
            if (!multiplierRateUnit.getDenominator().equals(convertedUnitValue.getUnit()))
            {
                FevRateUnit multiplierConversionUnit = multiplierRateUnit.getCopyWithUpdatedDenominatorUnit(convertedUnitValue.getUnit());
                convertedMultiplier = multiplier.convert(multiplierConversionUnit, executionContext);
            }
            resultUnit = multiplierRateUnit.getCurrencyUnit();
        } else
            Log.fatal("Can only multiply rates or dimensionless. Found multiplicand: %s multiplier: %s", this, multiplier);

        // resultUnit is set by every branch except the one that reports a fatal log.
        FevValue productValue = FevValue.product(convertedUnitValue.getValue(), convertedMultiplier.getValue());
        return new FevUnitValue(productValue, resultUnit);
    }

    public FevUnitValue divide(FevUnitValue divisor, FevExecutionContext executionContext)
    {
        // Interesting case: Dividing a currency unit by a non-currency unit. This results in a rate!
        FevUnit resultUnit = null;
        FevUnitValue convertedUnitValue = this;
        // A currency divided by a physical quantity yields a new rate unit with default input
        // precision and banker's rounding, and its value is the raw quotient with no conversion.
        if ((getUnit().isCurrency()) && (!divisor.getUnit().isCurrency()) && (divisor.getUnit().isDimensionless()==false))
        {
            int defaultPrecision = FevValueInputSpecification.getDefaultValueInputSpecification().getNumberOfDigitsAfterDecimalPoint();
            resultUnit = new FevRateUnit((FevCurrencyUnit) getUnit(), divisor.getUnit(), defaultPrecision, FevRoundingMethod.roundingMethodBankers);
            FevValue quotientValue = FevValue.quotient(convertedUnitValue.getValue(), divisor.getValue());
            return new FevUnitValue(quotientValue, resultUnit);
        } else if (getUnit().isDimensionless())
        {
            convertedUnitValue = convert(FevUnitDefinitions.dimlessUnit, executionContext);
        }

        FevUnitValue convertedDivisor = divisor;

        // A dimensionless divisor scales the value and keeps this unit: 10 kg divided by 4 gives
        // 2.5 kg.
        if (divisor.getUnit().isDimensionless())
        {

            convertedDivisor = divisor.convert (FevUnitDefinitions.dimlessUnit, executionContext);
            resultUnit = this.getUnit();
        } else
        {
            // Otherwise the divisor is expressed in this unit and the units cancel: 3 km divided
            // by 500 m turns 500 m into 0.5 km, giving a dimensionless 6.
            if (!getUnit().equals(divisor.getUnit()))
            {
                convertedDivisor = divisor.convert(getUnit(), executionContext);
            }
            resultUnit = FevUnitDefinitions.dimlessUnit;
        }

        FevValue quotientValue = FevValue.quotient(convertedUnitValue.getValue(), convertedDivisor.getValue());
        return new FevUnitValue(quotientValue, resultUnit);
    }

    /**
     * Returns -1, 0 or +1 from the sign of the difference after both operands are brought to a
     * common unit.
     */
    public int compareTo(FevUnitValue comparee, FevExecutionContext executionContext)
    {
        // This method compares two objects of the same unit dimensionality.
        // Return -1, 0, +1 if negative, equal, positive

        // If different, convert to same units: the home currency for currencies, otherwise the unit of *this*


        if (!this.hasIdenticalDimensionality(comparee))
            Log.fatal("Attempt to compare two unit values with different unit dimensionality: [%s] [%s]", this, comparee);

        // If Units are identical, this is trivial, also for Units that have no conversion
        FevUnitValue convertedThis = this;
        FevUnitValue convertedComparee = comparee;
        // Identical units skip conversion entirely, which also covers units that have no
        // conversion coefficient.
        if (!comparee.getUnit().equals(getUnit()))
        {
            // Currencies are compared in the home currency
            FevCurrencyUnit homeCurrency = FevCommonMain.returnCurrencyExchangeDB ().getHomeCurrency ();
            // Both currency operands are taken to the home currency so that each needs only its
            // own exchange factor.
            if (this.getUnit().isCurrency ())
            {
                if (!homeCurrency.equals(getUnit()))
                {
                    convertedThis = this.convert(homeCurrency, executionContext);
                }
                convertedComparee = comparee.convert(homeCurrency, executionContext);
            } else
            {
                // Non-currency comparisons use this operand's unit, as plus and subtract do.
                convertedComparee = comparee.convert (getUnit(), executionContext);
            }
        }

        // Subtract and compare with zero
        FevUnitValue difference = null;
        try
        {
            // subtract converts again, but the units already match here, so convert returns the
            // operand unchanged.
            difference = convertedThis.subtract(convertedComparee, executionContext);
        } catch (FevArithmeticException e)
        {
            Log.fatal("Exception not handled " + e);
        }

        if (difference.value.isNegative())
            return -1; else if (difference.value.isZero())
            return 0;
        else
            return +1;
    }



    /**
     * Equality is refused because matching values in different units or currencies can only be
     * compared with an execution context; use compareTo.
     */
    @Override
    public boolean equals(Object o)
    {
        Log.fatal("Cannot test for equality on a FevUnitValue because there is no execution context");
        return false;
    }


    /**
     * Refused for the same reason as equals, so unit values are not meant to be hash keys.
     */
    @Override
    public int hashCode()
    {
        Log.fatal ("Cannot do a hash code on FevUnitValue");
        return 1;
    }

    public FevString format(FevUnitValueFormat decimalFormat)
    {
        return decimalFormat.format(this);
    }

    /**
     * Uses the rounding method attached to the unit.
     */
    public FevUnitValue round(int targetPrecision)
    {
        return new FevUnitValue(this.value.round(targetPrecision, this.unit.getRoundingMethod()), getUnit());
    }

    public FevUnitValue round(int targetPrecision, FevRoundingMethod roundingMethod)
    {
        return new FevUnitValue(this.value.round(targetPrecision, roundingMethod), getUnit());
    }

    @Override
    public String toString()
    {
        return value.toString() + " " + unit.toString();
    }

    public int toIntValue()
    {
        // Requires exactly the dimensionless unit, not just a dimensionless dimension, so scaled
        // dimensionless units are rejected.
        if (!unit.equals(FevUnitDefinitions.dimlessUnit))
            Log.fatal("Cannot call toIntValue on a non integer");

        return value.toIntValue();

    }

    public long toLongValue()
    {
        if (!unit.equals (FevUnitDefinitions.dimlessUnit))
            Log.fatal("Cannot call toIntValue on a non integer");

        return value.toLongValue();
    }

    public double toDoubleValue()
    {
        // Accepts only the fraction unit; other dimensionless units are rejected.
        if (!unit.equals(FevUnitDefinitions.dimlessFraction))
            Log.fatal("Cannot call toDouble value on a unit value that is not a fraction unit");

        return value.toDoubleValue();
    }

    public double toDoubleValue(FevExecutionContext executionContext, FevUnit targetUnit)
    {
        // Attempts to convert to a double precision value

        if (unit.getUnitDimension() != targetUnit.getUnitDimension())
            Log.fatal("Cannot convert a %s to a %s", unit, targetUnit);

        // Multiplies by the coefficient directly, without the reciprocal path that convert uses
        // for coefficients below one.
        FevValue conversionCoefficient  = getUnit().getConversionCoefficientValueForUnit(targetUnit);
        FevValue convertedValue = FevValue.product(conversionCoefficient, getValue());
        return convertedValue.toDoubleValue();
    }



    public int getUnitDimension()
    {
        return unit.getUnitDimension();
    }

    // -------------------- FevStreamable methods --------------------
    @Override
    public void write(FevOutputStream out) throws FevStreamException
    {
        // Value is written before unit; read must consume them in the same order.
        value.write(out);
        unit.write(out);
    }


    @Override
    public void read(FevInputStream in) throws FevStreamException
    {
        // Replaces both fields, so read can fill a freshly built empty instance.
        value = FevValue.constructFevValueFromInputStream(in);
        unit = FevUnit.constructFevUnitFromInputStream(in);

        // If the unit value is specified with static currency, generate with relative currency
        if (unit.isCurrency())
        {
            FevCurrencyUnit currencyUnit = (FevCurrencyUnit) unit;
            // Static currency encodings are swapped for their relative form, so loaded values use
            // the same currency representation as the rest of the code.
            if (currencyUnit.isStaticEncoding())
                unit = currencyUnit.copyStaticToRelative();
        }
    }


    public static FevUnitValue constructFevUnitValueFromInputStream(FevInputStream in) throws FevStreamException
    {
        // The no-argument constructor leaves the fields null until read assigns them.
        FevUnitValue unitValue = new FevUnitValue();
        unitValue.read(in);
        return unitValue;
    }


}
