/*
 * Base type for measurement units, each identified by a numeric unitID string and an integer
 * dimension code. Dimension codes decide which arithmetic is allowed between units, and per-unit
 * coefficient maps drive conversion. A unit streams as its unitID alone, and
 * constructFevUnitFromInputStream resolves that ID back to a currency, rate, exchange-rate or
 * registered unit. Several lookups scan the full list from FevUnitDefinitions, so those
 * definitions must be loaded before they run.
 */
package com.lanrevel.fev.fevatomic.quantity.unit;

import com.lanrevel.fev.fevatomic.quantity.rounding.FevRoundingMethod;
import com.lanrevel.fev.fevatomic.quantity.unit.derived.FevExchangeRateUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.derived.FevRateUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevControlUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevCurrencyUnit;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValue;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class FevUnit extends FevObject implements FevStreamable, Comparable {
	
	public static final FevChar NO_SHORTCUT = new FevChar(1);

	public static final int UNIT_DIMENSION_INVALID	= -1;
	public static final int MINIMUM_UNIT_DIMENSION	= 0;
	
	// Fundamental Units
	public static final int UNIT_DIMENSION_NONE			= 0;
	public static final int UNIT_DIMENSION_LENGTH		= 1;
	public static final int UNIT_DIMENSION_MASS			= 2;
	public static final int UNIT_DIMENSION_TEMPERATURE	= 3;
	public static final int UNIT_DIMENSION_TIME			= 4;
	public static final int UNIT_DIMENSION_LUMINOSITY	= 5;
	public static final int UNIT_DIMENSION_ENERGY 	= 6;
	public static final int UNIT_DIMENSION_CONTROL	= 7;
	public static final int UNIT_DIMENSION_RATE		= 8;
	public static final int UNIT_DIMENSION_AREA		= 9;
	public static final int UNIT_DIMENSION_VOLUME	= 10;
	
	public static final int MAXIMUM_FUNDAMENTAL_UNIT_DIMENSION = UNIT_DIMENSION_VOLUME;
	
	// Currency Units
	public static final int UNIT_DIMENSION_CURRENCY = 50;
	
	public static final int UNIT_DIMENSION_NO_RESTRICTION	= 70;
	
	// A rate dimension is encoded as UNIT_DIMENSION_RATE * UNIT_DIMENSION_RATE_RADIX
	// plus the dimension of the denominator unit.
	public static final int UNIT_DIMENSION_RATE_RADIX		= 1000;
	public static final int UNIT_DIMENSION_CURRENCY_RADIX	= 1000000;
	
	
	/**
	 * Rate codes are checked first and named recursively from their denominator: 8002 / 1000 is 8,
	 * so it gets the rate prefix plus the name of 8002 % 1000 = 2, UNIT_DIMENSION_MASS. Unknown
	 * codes are logged as fatal and give null.
	 */
	public static FevString getUnitDimensionName(int unitDimension) {
		if (isRateUnitDimension(unitDimension)) {
			return new FevString("UNIT DIMENSION RATE: CURRENCY/").concat(getUnitDimensionName(getDenominatorDimension(unitDimension)));
		}
		
		switch (unitDimension) {
		case UNIT_DIMENSION_NONE:
			return new FevString("UNIT_DIMENSION_NONE");
		case UNIT_DIMENSION_LENGTH:
			return new FevString("UNIT_DIMENSION_LENGTH");
		case UNIT_DIMENSION_MASS:
			return new FevString("UNIT_DIMENSION_MASS");
		case UNIT_DIMENSION_TEMPERATURE:
			return new FevString("UNIT_DIMENSION_TEMPERATURE");
		case UNIT_DIMENSION_TIME:
			return new FevString("UNIT_DIMENSION_TIME");
		case UNIT_DIMENSION_LUMINOSITY:
			return new FevString("UNIT_DIMENSION_LUMINOSITY");
		case UNIT_DIMENSION_ENERGY:
			return new FevString("UNIT_DIMENSION_ENERGY");
		case UNIT_DIMENSION_CONTROL:
			return new FevString("UNIT_DIMENSION_CONTROL");
		// A bare 8 means no denominator was encoded into it, so it has no name.
		case UNIT_DIMENSION_RATE:
			Log.fatal("Unit dimension rate should not appear without encoding.");
			return null;
		case UNIT_DIMENSION_AREA:
			return new FevString("UNIT_DIMENSION_AREA");
		case UNIT_DIMENSION_VOLUME:
			return new FevString("UNIT_DIMENSION_VOLUME");
		case UNIT_DIMENSION_CURRENCY:
			return new FevString("UNIT_DIMENSION_CURRENCY");
		case UNIT_DIMENSION_NO_RESTRICTION:
			return new FevString("UNIT_DIMENSION_NO_RESTRICTION");
		}
		
		Log.fatal("Unknown unit dimension: %d", unitDimension);
		return null;
	}

	/**
	 * Integer division strips the denominator: 8002 / 1000 is 8, true; plain 8 or 50 divides to 0,
	 * false; -1 also gives 0.
	 */
	public static boolean isRateUnitDimension(int unitDimension) {
		return unitDimension / UNIT_DIMENSION_RATE_RADIX == UNIT_DIMENSION_RATE; 
	}

	/**
	 * Meaningful only for rate codes: 8002 gives 2, while a non-rate code such as 50 comes back
	 * unchanged.
	 */
	public static int getDenominatorDimension(int unitDimension) {
		return unitDimension % UNIT_DIMENSION_RATE_RADIX;
	}
	
	
	/**
	 * Keyed by target unit, each entry holds the factor that multiplies a value in this unit; keys
	 * match through equals and hashCode, which depend only on unitID.
	 */
	protected HashMap<FevUnit, FevValue> conversionCoefficients = new HashMap<FevUnit, FevValue>();
	
	/**
	 * Must hold a decimal integer, because getUnitID parses it on every call, the constructor
	 * included, and Integer.valueOf throws NumberFormatException otherwise.
	 */
	private FevString unitID;
	
	private int unitDimension;
	private FevString name;
	private FevString symbol;
	private FevChar inputKey;
	private boolean dimensionalityBase;
	private int precision;
	private FevRoundingMethod roundingMethod;
	private boolean fixedConversion;
	
	public FevUnit(FevString unitID, FevString name, FevString symbol, int unitDimension, FevChar inputKey, int precision, FevRoundingMethod roundingMethod, boolean fixedConversion) {
		this.unitID = unitID;
		this.unitDimension = unitDimension;
		this.name = name;
		this.symbol = symbol;
		this.inputKey = inputKey;
		this.precision = precision;
		this.roundingMethod = roundingMethod;
		this.fixedConversion = fixedConversion;
		
		// ids below 500 are reserved for control units
		if (getUnitID() < 500 && !FevControlUnit.isValidControlID(getUnitID())) {
			Log.fatal("Attempt to set a unit id (%s) less than the currency exchange index base (%d)", unitID, 500);
		}
	}
	
	/**
	 * Copies the descriptive fields of another unit, sharing the same object references;
	 * dimensionalityBase and conversionCoefficients are not copied, so this unit keeps its own
	 * map.
	 */
	protected void initializeFromUnit(FevUnit fevUnit) {
		this.unitID = fevUnit.unitID;
		this.unitDimension = fevUnit.unitDimension;
		this.name = fevUnit.name;
		this.symbol = fevUnit.symbol;
		this.inputKey = fevUnit.inputKey;
		this.precision = fevUnit.precision;
		this.roundingMethod = fevUnit.roundingMethod;
		this.fixedConversion = fevUnit.fixedConversion;
	}
	
	public FevString getUnitIDFevString() {
		return unitID;
	}
	
	public int getUnitID() {
		return Integer.valueOf(unitID.toString());
	}

	public int getUnitDimension() {
		return unitDimension;
	}
	
	public FevString getName() {
		return name;
	}
	
	public FevString getSymbol() {
		return symbol;
	}
	
	public FevString getAppropriateSymbol() {
		return getSymbol();
	}
	
	public FevString getAppropriateSymbol(int currencySymbolType) {
		return getAppropriateSymbol();
	}
	
	public FevChar getInputKey() {
		return inputKey;
	}
	
	/**
	 * Defaults to false; getBaseUnit finds a base only if some unit of the same dimension returns
	 * true here.
	 */
	public boolean isDimensionalityBase() {
		return false;
	}
	
	public boolean isRateUnit() {
		return false; // default
	}
	
	public boolean isDimensionless() {
		return unitDimension == UNIT_DIMENSION_NONE;
	}
	
	public boolean isCurrency() {
		return unitDimension == UNIT_DIMENSION_CURRENCY;
	}
	
	public boolean isControl() {
		return unitDimension == FevUnit.UNIT_DIMENSION_CONTROL;
	}
	
	public boolean isUserEnteredControl() {
		return (getUnitID() == 10);
	}
	
	public int getPrecision() {
		return precision;
	}
	
	public FevRoundingMethod getRoundingMethod() {
		return roundingMethod;
	}
	
	/**
	 * Rate units are logged as fatal; otherwise the map lookup returns null when no coefficient is
	 * stored for that unit.
	 */
	public FevValue getConversionCoefficientValueForUnit(FevUnit unit) {
		if (unit.isRateUnit()) {
			Log.fatal("Rate unit not valid for getting conversion coefficent value. Unit: %s rate Unit: %s", this, unit);
		}
		
		return conversionCoefficients.get(unit);
	}
	
	/**
	 * Linear scan of all defined units with the same dimension code; this unit is included when it
	 * is itself registered.
	 */
	public ArrayList<FevUnit> getUnitDimensionalityCollection() {
		ArrayList<FevUnit> unitTypeCollection = new ArrayList<FevUnit>();
		
		for (FevUnit unit : FevUnitDefinitions.getUnits()) {
			if (unit.getUnitDimension() == getUnitDimension()) {
				unitTypeCollection.add(unit);
			}
		}
		
		return unitTypeCollection;
	}
	
	/**
	 * The coefficient comes from the source unit's map keyed by the target, so the source must
	 * hold an entry for it; with a stored factor of 1000, a value of 2 becomes 2000 in targetUnit.
	 */
	public static FevUnitValue convert(FevUnitValue unitValue, FevUnit targetUnit, int precision) {
		FevValue conversionCoefficient = unitValue.getUnit().getConversionCoefficientValueForUnit(targetUnit);
		
		FevValue convertedValue = null;
		
		convertedValue = FevValue.product(unitValue.getValue(), conversionCoefficient);
		
		return new FevUnitValue(convertedValue, targetUnit);
	}
	
	
	// For FevObjects
	@Override
	public boolean equals(Object o) {
		// Identity is the unitID string alone, so name, symbol and dimension play no part.
		if (!(o instanceof FevUnit)) {
			return false;
		}
		
		FevUnit comparee = (FevUnit)o;
		return this.unitID.equals(comparee.unitID);
	}

	// For FevObjects - just return the unitID, its quick and it always works.
	@Override
	public int hashCode() {
		// Agrees with equals, because equal unitID strings always parse to the same integer.
		return getUnitID();
	}
	
	// For FevObjects
	@Override
	public int compareTo(Object o) {
		if (!(o instanceof FevUnit)) {
			Log.fatal("Cannot compare FevUnit to: %s", o.getClass());
		}
		
		FevUnit comparee = (FevUnit) o;
		// Orders by the unitID FevString's own compareTo, not by the parsed integer from
		// getUnitID.
		return this.unitID.compareTo(comparee.unitID);
	}

	public boolean hasIdenticalDimensionality(FevUnit comparee) {
		return getUnitDimension() == comparee.getUnitDimension();
	}
	
	/**
	 * Same dimension code only; a rate code such as 8002 can add only to another 8002.
	 */
	public boolean canBeAddedTo(FevUnit addendum) {
		return getUnitDimension() == addendum.getUnitDimension();
	}
	
	public boolean canBeSubtractedFrom(FevUnit subtrahend) {
		return canBeAddedTo(subtrahend);
	}
	
	/**
	 * A rate multiplier decides from its own side; otherwise at least one side must be
	 * dimensionless, so length times mass is refused while none times length is allowed.
	 */
	public boolean canBeMultipliedBy(FevUnit multiplier) {
		if (multiplier instanceof FevRateUnit) {
			return ((FevRateUnit)multiplier).canBeMultipliedBy(this);
		}
		else if (isDimensionless() || multiplier.isDimensionless()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * A dimensionless divisor is always allowed, a currency dividend accepts any divisor, and
	 * otherwise the codes must match: currency over time and length over length pass, while length
	 * over time fails.
	 */
	public boolean canBeDividedBy(FevUnit divisor) {
		if (divisor.isDimensionless()) {
			return true;
		}
		else if (isCurrency()) {
			return true;
		}
		
		return unitDimension == divisor.getUnitDimension();
	}
	
	/**
	 * Returns this unit or the first base unit found in the same dimension; with none, it logs
	 * fatal and returns null.
	 */
	public FevUnit getBaseUnit() {
		if (isDimensionalityBase()) {
			return this;
		}
		
		for (FevUnit unit : getUnitDimensionalityCollection()) {
			if (unit.isDimensionalityBase()) {
				return unit;
			}
		}
		
		Log.fatal("Unit has no base");
		return null;
	}
	
	@Override
	public void write(FevOutputStream out) throws FevStreamException {
		// Only the unitID is written; precision, rounding and names come back on read by looking
		// the ID up, not from the stream.
		unitID.write(out);
	}

	@Override
	public void read(FevInputStream in) throws FevStreamException {
		Log.fatal("not used"); //this method is never used because you must use the construct method instead
	}
	
	/**
	 * Checks run in order: currency IDs first, then IDs above 100000 are split by FevRateUnit into
	 * a currency numerator and a denominator ID, and everything else goes to FevUnitDefinitions.
	 * Rate and exchange-rate units rebuilt here get precision 2 and the shared bankers instance.
	 */
	public static FevUnit constructFevUnitFromInputStream(FevInputStream in) throws FevStreamException {
		FevString unitID = FevString.constructFevStringFromInputStream(in);
		
		int integerUnitID = Integer.valueOf(unitID.toString());
		
		if (FevCurrencyUnit.isCurrencyUnit(integerUnitID)) {
			return FevCurrencyUnit.getCurrencyUnitFromCurrencyUnitID(integerUnitID);
		}
		
		// unit ids above 100000 are rate units
		if (integerUnitID > 100000) {
			int currencyUnitID = FevRateUnit.getCurrencyIDFromRateID(integerUnitID);
			FevCurrencyUnit currencyUnit = FevCurrencyUnit.getCurrencyUnitFromCurrencyUnitID(currencyUnitID);
			
			int denominatorUnitID = FevRateUnit.getUnitIDFromRateID(integerUnitID);
			if (FevCurrencyUnit.isCurrencyUnit(denominatorUnitID)) {
				FevCurrencyUnit denominatorCurrency = FevCurrencyUnit.getCurrencyUnitFromCurrencyUnitID(denominatorUnitID);
				
				return new FevExchangeRateUnit(currencyUnit, denominatorCurrency, 2, FevRoundingMethod.roundingMethodBankers);
			}
			else {
				FevUnit denominatorUnit = FevUnitDefinitions.getUnitByID(denominatorUnitID);
				return new FevRateUnit(currencyUnit, denominatorUnit, 2, FevRoundingMethod.roundingMethodBankers);
			}
		}
		
		return FevUnitDefinitions.getUnitByID(unitID);
	}

	@Override
	public String toString() {
		// Goes through getUnitDimensionName, which logs fatal for an unknown dimension code.
		return String.format("Name:%s symbol:%s  dimension: %s key:%s base:%s", getName(), getSymbol(), getUnitDimensionName(getUnitDimension()), getInputKey(), isDimensionalityBase());
	}
	
	/**
	 * Same filter as getUnitDimensionalityCollection, but for any dimension code rather than this
	 * unit's.
	 */
	public static ArrayList<FevUnit> getUnitsWithDimension(int unitDimension) {
		ArrayList<FevUnit> unitList = new ArrayList<FevUnit>();
		
		for (FevUnit unit : FevUnitDefinitions.getUnits()) {
			if (unit.getUnitDimension() == unitDimension) {
				unitList.add(unit);
			}
		}
		
		return unitList;
	}
	
	/**
	 * Collects distinct codes in order of first appearance: units with dimensions 1, 1, 2, 1 give
	 * [1, 2].
	 */
	public static ArrayList<Integer> getUnitDimensions() {
		ArrayList<Integer> unitDimensions = new ArrayList<Integer>();
		for (FevUnit unit : FevUnitDefinitions.getUnits()) {
			int unitDimension = unit.getUnitDimension();
			boolean found = false;
			for (int listMember : unitDimensions) {
				if (listMember == unitDimension) {
					found = true;
				}
			}
			
			if (!found) {
				unitDimensions.add(unitDimension);
			}
		}
		
		return unitDimensions;
	}
}
