package com.lanrevel.fev.fevatomic.quantity.unit;

import com.lanrevel.fev.fevatomic.quantity.rounding.FevRoundingMethod;
import com.lanrevel.fev.fevatomic.quantity.unit.derived.FevExchangeRateUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.derived.FevRateUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevCurrencyUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevFundamentalUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevTimeUnit;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class FevUnitDefinitions extends FevObject
{
	private static HashMap<FevString, FevUnit> unitMap;
	private static ArrayList<FevCurrencyUnit> currencyUnits             = new ArrayList<>();
	private static ArrayList<Integer> currencyUnitIDs                   = new ArrayList<>();
	private static ArrayList<FevUnit> nonCurrencyUnits                  = new ArrayList<>();
	private static ArrayList<Integer> nonCurrencyUnitIDs = new ArrayList<>();

	public static FevCurrencyUnit currencyUnitedStatesDollar;
	public static FevTimeUnit timeHour;

	public static FevUnitCategory[] unitCategories = new FevUnitCategory[86];

	private static void addCurrencyUnit(FevCurrencyUnit currencyUnit)
	{
		addUnitToHashMap(currencyUnit);
		currencyUnits.add(currencyUnit);
		currencyUnitIDs.add(currencyUnit.getUnitID());
	}

	private static ArrayList<FevCurrencyUnit> currencyUnitsSortedByCurrencyCode;

	public static ArrayList<FevCurrencyUnit> getCurrencyUnitsSortedByCurrencyCode()
	{
		// The sorted copy is made on the first call and reused afterwards. Currencies added after
		// that call never appear in it.
		if (currencyUnitsSortedByCurrencyCode == null)
		{
			currencyUnitsSortedByCurrencyCode = new ArrayList<>(currencyUnits);
			Comparator<FevCurrencyUnit> currencyCodeComparator = new Comparator<FevCurrencyUnit>()
			{
				@Override
				public int compare(FevCurrencyUnit currencyUnit1, FevCurrencyUnit currencyUnit2)
				{
					return currencyUnit1.getCurrencyCode().compareTo(currencyUnit2.getCurrencyCode());
				}
			};
			Collections.sort(currencyUnitsSortedByCurrencyCode, currencyCodeComparator);
		}
		return currencyUnitsSortedByCurrencyCode;
	}

	/**
	 * Ceiling division by the page size of 7: 20 currencies give 20 / 7 = 2, plus 1 for the
	 * remainder of 6, so 3 pages.
	 */
	public static int getNumberCurrencyPages()
	{
		int numberPages = currencyUnits.size() / 7;
		if (currencyUnits.size() % 7 != 0)
		{
			numberPages++;
		}
		return numberPages;
	}

	public static FevCurrencyUnit getStartingCurrencyForPage(int pageIndex)
	{
		if (pageIndex < 0 || pageIndex >= getNumberCurrencyPages())
		{
			Log.fatal("Page index out of range of currency pages [0,%d]", getNumberCurrencyPages() - 1);
		}
		int currencyIndex = pageIndex * 7;
		return getCurrencyUnitsSortedByCurrencyCode().get(currencyIndex);
	}

	public static FevCurrencyUnit getEndingCurrencyForPage(int pageIndex)
	{
		if (pageIndex < 0 || pageIndex >= getNumberCurrencyPages())
		{
			Log.fatal("Page index out of range of currency pages [0,%d]", getNumberCurrencyPages() - 1);
		}
		// This is the last index of a full page, clamped to the list end. With 20 currencies, page
		// 2 gives (2 + 1) * 7 - 1 = 20, which is clamped to 19.
		int currencyIndex = (pageIndex + 1) * 7 - 1;
		if (currencyIndex >= currencyUnits.size())
		{
			currencyIndex = currencyUnits.size() - 1;
		}
		return getCurrencyUnitsSortedByCurrencyCode().get(currencyIndex);
	}

	public static boolean isCurrencyIDOnPage(int currencyID, int pageIndex)
	{
		FevString currencyCode = (getCurrencyUnitByID(currencyID)).getCurrencyCode();
		FevString startingCurrencyCode = (getStartingCurrencyForPage(pageIndex)).getCurrencyCode();
		FevString endingCurrencyCode = (getEndingCurrencyForPage(pageIndex)).getCurrencyCode();
		// Both page bounds are inclusive and are compared by currency code, matching the sort
		// order of the pages.
		return startingCurrencyCode.compareTo(currencyCode) <= 0 && currencyCode.compareTo(endingCurrencyCode) <= 0;
	}

	private static void addNonCurrencyUnit(FevUnit unit)
	{
		addUnitToHashMap(unit);
		nonCurrencyUnits.add(unit);
		nonCurrencyUnitIDs.add(unit.getUnitID());
	}

	private static void addUnitToHashMap(FevUnit unit)
	{
		FevString unitID = unit.getUnitIDFevString();
		// Unit IDs must be unique across currency and non-currency units alike. unitMap must be
		// assigned before any unit is added.
		if (unitMap.get(unitID) != null) { Log.fatal("Duplicate UnitID in unit map: %s", unitID); }
		unitMap.put(unit.getUnitIDFevString(), unit);
	}

	/**
	 * Returns the live list rather than a copy.
	 */
	public static ArrayList<Integer> getChoosableNonCurrencyUnitIDs()
	{
		return nonCurrencyUnitIDs;
	}

	/**
	 * Runs the conversion-chain build once for each dimension 0 to 9; dimension 7 is skipped, as
	 * noted below.
	 */
	private static void setUpConversionCoefficients()
	{
		for (int fundamentalUnitDimension = 0;
			 fundamentalUnitDimension < 10; fundamentalUnitDimension++)
		{
			if (fundamentalUnitDimension == 7)
			{
				// Dimension 7 is left out of the conversion chains
				continue;
			}
			setUpConversionCoefficientsForFundamentalUnitDimension(fundamentalUnitDimension);
		}
	}

	private static void setUpConversionCoefficientsForFundamentalUnitDimension(int fundamentalUnitDimension)
	{
		ArrayList<FevUnit> units = getUnitsWithDimensionality(fundamentalUnitDimension);

		// Add all units that have well defined conversion coefficients into consideration
		for (FevUnit unit : units)
		{
			// The cast requires every unit of a dimension other than 7 to be a FevFundamentalUnit.
			FevFundamentalUnit fundamentalUnit = (FevFundamentalUnit) unit;
			fundamentalUnit.addDefiningUnitToConversionHashMap();
		}
		// Use well defined conversion coefficients of defined units to determine ratios of other units
		// (i.e. Kelvins->Celsius, Celsius->Fahrenheit, thus Fahrenheit->Kelvins)
		int safetyCount          = 0;
		boolean finished         = false;
		while (!finished)
		{
			if (++safetyCount > 100) { Log.fatal("Unreasonable number of loops to construct coefficient chain."); }
			finished = true;
			for (FevUnit unit1 : units)
			{
				FevFundamentalUnit fundamentalUnit1 = (FevFundamentalUnit) unit1;
				for (FevUnit unit2 : units)
				{
					FevFundamentalUnit fundamentalUnit2 = (FevFundamentalUnit) unit2;
					if (fundamentalUnit1.equals(fundamentalUnit2)) { continue; }
					boolean added = fundamentalUnit1.tryAddingUnitToConversionHashMap(unit2);
					// A single false in a pass forces another full pass over every ordered pair.
					finished = (added && finished);
				}
			}
		}
	}

	public static boolean isCurrencyCodeValid(FevString currencyCode)
	{
		for (Iterator<FevString> unitIDIterator = unitMap.keySet().iterator(); unitIDIterator.hasNext(); )
		{
			FevUnit unit = unitMap.get(unitIDIterator.next());
			if (unit instanceof FevCurrencyUnit)
			{
				FevCurrencyUnit currencyUnit = (FevCurrencyUnit) unit;
				if (currencyUnit.getCurrencyCode().equals(currencyCode)) { return true; }
			}
		}
		return false;
	}

	public static ArrayList<FevCurrencyUnit> getCurrencyUnits() {return currencyUnits;}

	public static ArrayList<FevUnit> getNonCurrencyUnits() {return nonCurrencyUnits;}

	/**
	 * The order follows HashMap iteration, so it is unspecified. Callers must not rely on it.
	 */
	public static ArrayList<FevUnit> getUnits()
	{
		ArrayList<FevUnit> unitList = new ArrayList<>();
		for (FevString unitName : unitMap.keySet())
		{
			FevUnit unit = unitMap.get(unitName);
			unitList.add(unit);
		}
		return unitList;
	}

	public static FevCurrencyUnit getDefaultHomeCurrencyUnit()
	{
		return currencyUnitedStatesDollar;
	}

	public static FevUnit getDefaultUnit()
	{
		return FevUnitDefinitions.timeHour;
	}

	public static FevRateUnit getDefaultRateUnit()
	{
		return new FevRateUnit(FevCommonMain.returnCurrencyExchangeDB().getHomeCurrency(),
							   FevUnitDefinitions.timeHour, 2, FevRoundingMethod.roundingMethodBankers);
	}

	public static FevExchangeRateUnit getDefaultExchangeRateUnit()
	{
		return new FevExchangeRateUnit(FevCommonMain.returnCurrencyExchangeDB().getHomeCurrency(),
									   (FevCurrencyUnit) FevCommonMain.returnCurrencyExchangeDB().getTradingCurrencyUnits().get(0), 2,
									   FevRoundingMethod.roundingMethodBankers);
	}

	public static ArrayList<FevUnit> getUnitsWithDimensionality(int unitDimension)
	{
		ArrayList<FevUnit> units = new ArrayList<>();
		for (FevUnit unit : getUnits())
		{
			if (unit.getUnitDimension() == unitDimension)
			{
				units.add(unit);
			}
		}
		return units;
	}

	/**
	 * Results follow getUnits order, not the order of unitCodes. Because of the break, a code
	 * listed twice still adds its unit only once.
	 */
	public static ArrayList<FevUnit> getUnitsFromUnitCodes(ArrayList<FevString> unitCodes)
	{
		ArrayList<FevUnit> units = new ArrayList<>();
		for (FevUnit unit : getUnits())
		{
			for (FevString unitCode : unitCodes)
			{
				if (unit.getUnitIDFevString().equals(unitCode))
				{
					units.add(unit);
					break;
				}
			}
		}
		return units;
	}

	/**
	 * Given a unit ID, will return the unit category corresponding to that unit ID
	 *
	 * @param unitID The requested unit ID
	 * @return The unit category enclosing the provided unit ID
	 */
	public static FevUnitCategory getParentUnitCategory(int unitID)
	{
		FevUnit unit = getUnitByID(unitID);
		// A rate unit takes its category from its denominator unit, resolved recursively.
		if (unit.isRateUnit())
		{
			FevRateUnit rateUnit = (FevRateUnit) unit;
			return getParentUnitCategory(rateUnit.getDenominator().getUnitID());
		}

		// Every one of the 86 slots must be filled before this loop runs, or the isParentOf call
		// fails on null.
		for (FevUnitCategory unitCategory : unitCategories)
		{
			if (unitCategory.isParentOf(unitID))
			{
				return unitCategory;
			}
		}

		Log.fatal("Could not find parent category for unit ID: %d", unitID);
		return null;
	}
}
