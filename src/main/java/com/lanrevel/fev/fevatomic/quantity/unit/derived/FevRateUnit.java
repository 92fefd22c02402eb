package com.lanrevel.fev.fevatomic.quantity.unit.derived;

import com.lanrevel.fev.fevatomic.quantity.rounding.FevRoundingMethod;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevCurrencyUnit;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;

/**
 * This unit represents a rate measurement such as miles per hour or dollars per share.
 * The numerator is always a currency unit; the denominator can be any unit.
 *
 * There are two possible rate types that have not been implemented into
 * the system yet because they are more complex. Here is an example for each:
 *
 * KM/HR/HR
 * KG/M/M
 *
 */

public class FevRateUnit extends FevUnit
{
	/**
	 * This combines the unit IDs exactly as stored. A relative currency and the static unit for
	 * the same currency therefore give different IDs.
	 */
	public static int calculateID(FevCurrencyUnit numeratorUnit, FevUnit denominatorUnit)
	{
		return calculateID(numeratorUnit.getUnitID(), denominatorUnit.getUnitID());
	}

	/**
	 * The amount the currency unit ID is multiplied by to keep it from clashing with the denominator unit ID.
	 */
	private static final int CURRENCY_UNIT_UNIQUE_USAGE_MULTIPLIER = 100000;

	/**
	 * The rate unit ID is made by multiplying the numerator unit ID by CURRENCY_UNIT_UNIQUE_USAGE_MULTIPLIER and adding the denominator unit ID.
	 * @param numeratorUnitID
	 * @param denominatorUnitID
	 * @return A rate ID that maps an instance of this rate unit.
	 */
	public static int calculateID(int numeratorUnitID, int denominatorUnitID)
	{
		// Example: numerator 600 with denominator 12 gives 600 * 100000 + 12 = 60000012. The
		// denominator ID must stay below 100000 to decode back out, and a numerator above 21474
		// overflows int.
		return numeratorUnitID * CURRENCY_UNIT_UNIQUE_USAGE_MULTIPLIER + denominatorUnitID;
	}

	public static boolean isRateUnit(int unitID)
	{
		// This is a strict comparison: only IDs above 100000 count as rates.
		return (unitID > CURRENCY_UNIT_UNIQUE_USAGE_MULTIPLIER);
	}

	/**
	 * Given a rate ID, return its numerator and denominator units.
	 * @param unitID
	 * @return An instance of the rate unit.
	 */
	public static FevRateUnit getRateUnitFromID(int unitID)
	{
		// Integer division and remainder undo calculateID. For example, 60000012 splits into 600
		// and 12.
		int numeratorID = unitID / CURRENCY_UNIT_UNIQUE_USAGE_MULTIPLIER;
		int denominatorID = unitID % CURRENCY_UNIT_UNIQUE_USAGE_MULTIPLIER;
		FevUnit denominatorUnit = FevUnitDefinitions.getUnitByID(denominatorID);
		FevCurrencyUnit currencyUnit = FevUnitDefinitions.getCurrencyUnitByID(numeratorID);

		// Precision and rounding are not part of the ID. A decoded rate always takes the
		// currency's precision and bankers rounding, whatever the original unit used.
		return new FevRateUnit(currencyUnit, denominatorUnit, currencyUnit.getPrecision(), FevRoundingMethod.roundingMethodBankers);
	}

	public boolean isRateUnit() {return true;}

	/**
	 * Pull out the numerator ID portion of the rate ID.
	 * @param rateID
	 * @return the numerator unit ID.
	 */
	public static int getCurrencyIDFromRateID(int rateID)
	{
		return rateID / CURRENCY_UNIT_UNIQUE_USAGE_MULTIPLIER;
	}

	/**
	 * Pull out the denominator ID portion of the rate ID.
	 * @param rateID
	 * @return the denominator unit ID.
	 */
	public static int getUnitIDFromRateID(int rateID)
	{
		return rateID % CURRENCY_UNIT_UNIQUE_USAGE_MULTIPLIER;
	}


	/**
	 * @param currencyUnit - is the numerator.
	 * @param denominatorUnit - is the denominator.
	 * @param defaultPrecision - is the number of decimal places displayed by default.
	 * @param defaultRoundingMethod - is the default rounding method for a value of this unit.
	 */
	public FevRateUnit(FevCurrencyUnit currencyUnit, FevUnit denominatorUnit, int defaultPrecision, FevRoundingMethod defaultRoundingMethod)
	{
		// Name and symbol are passed as null because getName and getSymbol below build them from
		// the two component units.
		super(new FevString(FevRateUnit.calculateID(currencyUnit, denominatorUnit)), null, null, 8, null, defaultPrecision, defaultRoundingMethod, true);
		this.currencyUnit = currencyUnit;
		this.denominator = denominatorUnit;
	}

	private FevCurrencyUnit currencyUnit;
	private FevUnit denominator;

	public FevCurrencyUnit getCurrencyUnit() {return currencyUnit;}	
	public FevUnit getDenominator() {return denominator;}

	public FevString getName()
	{
		return currencyUnit.getName().concat(FevChar.SLASH).concat(denominator.getName());
	}

	public FevString getSymbol()
	{
		return getCurrencyUnit().getAppropriateSymbol().concat("/").concat(getDenominator().getAppropriateSymbol());
	}


	/**
	 * A currency conversion is where the denominator component is also a currency.
	 * @return true if this is a conversion between two currencies.
	 */

	public boolean isCurrencyConversion()
	{
		return denominator instanceof FevCurrencyUnit;
	}
		
	/**
	 * This creates a new rate unit using the same denominator unit but a different currency unit.
	 * The precision and rounding methods are copied. 
	 * @param currencyUnit is the new currency unit to use for the new rate unit.
	 * @return the new FevRateUnit.
	 */
	public FevRateUnit getCopyWithUpdatedCurrencyUnit(FevCurrencyUnit currencyUnit)
	{
		return new FevRateUnit(currencyUnit, denominator, getPrecision(), getRoundingMethod());
	}


	public FevRateUnit getCopyWithUpdatedDenominatorUnit(FevUnit denominatorUnit)
	{
		return new FevRateUnit(currencyUnit, denominatorUnit, getPrecision(), getRoundingMethod());
	}


	public int hashCode()
	{
		// This uses the component hash codes rather than the stored ID. A currency hash resolves
		// to its static unit ID, so relative and static forms of one currency give equal rates.
		return FevRateUnit.calculateID(currencyUnit.hashCode(), denominator.hashCode());
	}

	/**
	 * Example: a denominator with dimension 9 gives 8009. Rates over the same denominator
	 * dimension share a dimension whatever their currency.
	 */
	public int getUnitDimension()
	{
		int denominatorUnitDimension = getDenominator().getUnitDimension();
		return 8000 + denominatorUnitDimension; 
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof FevRateUnit)) return false;
		FevRateUnit compareUnit = (FevRateUnit) o;
		// Equality is decided only by the combined hash, which is in turn built through
		// calculateID.
		return compareUnit.hashCode() == hashCode();
	}

	/**
	 * A dimensionless multiplier is always accepted. Otherwise the multiplier must match the
	 * denominator's dimension, as with dollars per share times shares.
	 */
	public boolean canBeMultipliedBy(FevUnit multiplier)
	{
		if (multiplier.isDimensionless()) return true;
		
		//For the moment, complex units are not supported.
		
		return multiplier.getUnitDimension() == denominator.getUnitDimension(); 
	}
	
	/**
	 * The numerator is written as 500 plus its exchange index, even when it is a static currency,
	 * so the written ID depends on the order of the current exchange database. A static currency
	 * absent from the database is written by its own unit ID, as FevCurrencyUnit.write does.
	 */
	public void write(FevOutputStream out) throws FevStreamException
	{
		//The currency unit needs to be encoded relative to the currency exchange database.
		int currencyUnitIDRelativeToCED = currencyUnit.getCurrencyExchangeIndex();
		int encodedCurrencyUnitID = currencyUnitIDRelativeToCED == -1 ? currencyUnit.getUnitID() : FevCurrencyUnit.encodeCurrencyExchangeIndexIntoCurrencyUnitID(currencyUnitIDRelativeToCED);

		//For a currency denominator, the ID relative to the database is stored instead of its unit ID.
		int encodedDenominatorUnitID;
		if (denominator.isCurrency())
		{
			FevCurrencyUnit denominatorCurrencyUnit = (FevCurrencyUnit)denominator;
			int denominatorUnitID = denominatorCurrencyUnit.getCurrencyExchangeIndex();
			encodedDenominatorUnitID = denominatorUnitID == -1 ? denominatorCurrencyUnit.getUnitID() : FevCurrencyUnit.encodeCurrencyExchangeIndexIntoCurrencyUnitID(denominatorUnitID);
		}
		else
		{
			// A denominator that is not a currency keeps its own unit ID, which must stay below
			// 100000 to decode out of the rate ID.
			encodedDenominatorUnitID = denominator.getUnitID();
		}

		// Example: exchange index 2 over unit 12 gives 502 * 100000 + 12 = 50200012, which is
		// written as a string.
		int rateID = FevRateUnit.calculateID(encodedCurrencyUnitID, encodedDenominatorUnitID);
		FevString rateIDString = new FevString(rateID);
		rateIDString.write(out);
	}

}
