/*
 * Describes the type of an expression result that is a numeric value carrying one of a list of
 * units, all of which must share one dimension. The public constructor takes a unit-value input
 * specification and checks that its unit list is non-empty and uniform in dimension, and every
 * later query reads that same list. Arithmetic checks and result-type builders for sums, products
 * and quotients use only the first unit (the determined unit). The unit list alone is serialized
 * through the version-dispatched read and write methods.
 */
package com.lanrevel.fevparser.expression.evaluation.type;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.fevatomic.inputspecification.FevUnitInputSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.FevUnitValueInputSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.FevValueInputSpecification;
import com.lanrevel.fev.fevatomic.quantity.rounding.FevRoundingMethod;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fev.fevatomic.quantity.unit.derived.FevRateUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevCurrencyUnit;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValue;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevUnitValueExpressionResult;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevUnitValueTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Collections;

public class FevUnitValueExpressionResultType extends FevExpressionResultType
{
	/**
	 * Stored through setVersion; readSpecializedData switches on this value, so a new stream
	 * layout needs a new constant and a matching case there.
	 */
	private static final byte CURRENT_VERSION = 0;
	
	/**
	 * Sole source of the unit list; every query below reads it fresh through getUnits rather than
	 * caching it.
	 */
	private FevUnitValueInputSpecification unitValueInputSpecification;

	/**
	 * Skips initialize, so the specification stays null and unchecked until readSpecializedData
	 * assigns it.
	 */
	protected FevUnitValueExpressionResultType() {
		
		super(64);
		
		setVersion(CURRENT_VERSION);;
	}
	
	/**
	 * Validation runs only after the field is assigned, because initialize reads the units through
	 * it.
	 */
	public FevUnitValueExpressionResultType(FevUnitValueInputSpecification unitValueInputSpecification)
	{
		this();
		
		this.unitValueInputSpecification = unitValueInputSpecification;
		
		initialize();
	}
	
	/**
	 * The empty check must run before the dimensionality check, which reads units.get(0).
	 */
	private void initialize()
	{
		ArrayList<FevUnit> units = unitValueInputSpecification.getUnits();
		
		if (units == null || units.size() == 0)
		{
			Log.fatal("Cannot create a FevUnitValueExpressionResultType with a null or empty units list.");
		}
		
		ensureThatUnitsAreOfTheSameDimensionality();

	}
	
	/**
	 * Compares each unit's dimension with the first unit's; on a mismatch it logs the whole list
	 * before the fatal log call.
	 */
	private void ensureThatUnitsAreOfTheSameDimensionality()
	{
		ArrayList<FevUnit> units = unitValueInputSpecification.getUnits();
		
		int unitDimension = units.get(0).getUnitDimension();

		for (int i=1; i<units.size(); i++)
		{
			if (units.get(i).getUnitDimension() != unitDimension)
			{
				Log.info("List of units does not agree in dimensionality.");
				
				for (FevUnit unit : units)
				{
					Log.info("Unit: %s", unit);
				}
				
				Log.fatal("Taking fatal exit");
				
			}
		}
	}
	
	/**
	 * Reading only the first unit is enough because the constructor requires every unit to share
	 * its dimension.
	 */
	public int getUnitDimension()
	{
		ArrayList<FevUnit> units = unitValueInputSpecification.getUnits();
		
		return units.get(0).getUnitDimension();
	}
	
	public FevUnitValueInputSpecification getUnitValueInputSpecification()
	{
		return unitValueInputSpecification;
	}
	
	/**
	 * A one-unit list is the only case where the value's unit is fixed; longer lists offer a
	 * choice of units.
	 */
	public boolean isDeterminedUnit()
	{
		ArrayList<FevUnit> units = unitValueInputSpecification.getUnits();
		
		return units.size() == 1;
	}
	
	/**
	 * Returns the first unit even when several are allowed; the arithmetic methods below all rely
	 * on this.
	 */
	public FevUnit getDeterminedUnit()
	{
		ArrayList<FevUnit> units = unitValueInputSpecification.getUnits();
		
		return units.get(0);
	}
	
	/**
	 * Takes the longest symbol length among the units, for example 3 for symbols "m" and "km2"; an
	 * empty list gives 0.
	 */
	public int getMaxUnitWidth()
	{
		ArrayList<FevUnit> units = unitValueInputSpecification.getUnits();
		
		int maxWidth = 0;
		
		for (FevUnit unit : units)
		{
			maxWidth = Math.max(maxWidth, unit.getSymbol().length());
		}
		
		return maxWidth;
	}
	
	public ArrayList<FevUnit> getUnits()
	{
		return unitValueInputSpecification.getUnits();
	}

	public FevExpressionResult getExpressionResult(FevUnitValue unitValue)
	{
		return new FevUnitValueExpressionResult(this, unitValue);
	}

	/**
	 * The zero value takes the first unit, so a multi-unit type defaults to its first listed unit.
	 */
	@Override
	public FevExpressionResult getDefaultExpressionResult()
	{
		return new FevUnitValueExpressionResult(	this,
											new FevUnitValue(FevValue.VALUE_ZERO, getDeterminedUnit()));
	}

	public boolean isCurrencyType()
	{
		return getUnitDimension() == 50;
	}
	
	/**
	 * Builds from a copy of the specification, so the constructor's checks run again on the copy.
	 */
	public FevUnitValueExpressionResultType copy()
	{
		return new FevUnitValueExpressionResultType(this.unitValueInputSpecification.copy());
	}
	
	/**
	 * Equality depends only on the unit lists, not on the value part of the specification.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (o instanceof FevUnitValueExpressionResultType == false)
		{
			return false;
		}
		
		FevUnitValueExpressionResultType unitValueExpressionResultType = (FevUnitValueExpressionResultType) o;
		
		return unitListIsIdentical(unitValueExpressionResultType.getUnits());
	}
	
	/**
	 * Compares the lists as multisets: sorted copies of [a, b] and [b, a] match element by
	 * element, while the stored lists keep their order.
	 */
	private boolean unitListIsIdentical (ArrayList<FevUnit> compareeUnits)
	{
		ArrayList<FevUnit> units = unitValueInputSpecification.getUnits();
			
		if (units.size() != compareeUnits.size())
		{
			return false;
		}
		
		ArrayList<FevUnit> sortedUnits = new ArrayList<FevUnit>();
		
		for (FevUnit unit : units)
		{
			sortedUnits.add(unit);
		}
		
		Collections.sort(sortedUnits);
		
		ArrayList<FevUnit> sortedCompareeUnits = new ArrayList<FevUnit>();
		
		for (FevUnit unit : compareeUnits)
		{
			sortedCompareeUnits.add(unit);
		}
		
		Collections.sort(sortedCompareeUnits);
		
		for (int i=0; i<sortedUnits.size(); i++)
		{
			if (sortedUnits.get(i).equals(sortedCompareeUnits.get(i)) == false)
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Equal types hold the same units, which share one dimension under the constructor check, so
	 * they get the same hash.
	 */
	@Override
	public int hashCode()
	{
		return getResultTypeConstant() + getUnitDimension() * 256;
	}
	
	@Override
	public String toString()
	{
		ArrayList<FevUnit> units = unitValueInputSpecification.getUnits();
		
		FevStringBuilder sb = new FevStringBuilder();
		
		for (FevUnit unit : units)
		{
			sb.append(unit.toFevString());
			sb.append(FevChar.SPACE);
		}
		
		return String.format("EXPRESSION_RESULT_UNIT_VALUE (%s)", sb.toString());
	}

	/**
	 * The result depends only on the unit-value part of the format spec; dbState is not read.
	 */
	@Override
	public FevTextBlock getTextBlockModel(FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec, FevDBState dbState)
	{
		FevUnitValueTextBlockTermReportFormatSpec 
		unitValueTextBlockTermReportFormatSpec = textBlockTermReportFormatSpec.getUnitValueTextBlockTermReportFormatSpec();

		return unitValueTextBlockTermReportFormatSpec.getTextBlockModel();
	}
	
	@Override
	public boolean hasSameDimensionality(FevExpressionResultType comparee)
	{
		if (comparee instanceof FevUnitValueExpressionResultType == false) return false;
		
		FevUnitValueExpressionResultType compareeUnitValueExpressionResultType = 
			(FevUnitValueExpressionResultType) comparee;
		
		FevUnit thisUnit        = getUnits().get(0);
		FevUnit compareeUnit    = compareeUnitValueExpressionResultType.getDeterminedUnit();
		
		// Only the dimension of each type's first unit decides the answer.
		return getUnitDimension() == compareeUnitValueExpressionResultType.getUnitDimension();
	}
	
	/**
	 * Rate units can only be added to rate units, and non-rate units only to non-rate units.
	 */
	public boolean isValidForAddition(FevUnitValueExpressionResultType addend)
	{
		FevUnit addend1Unit = getDeterminedUnit();
		FevUnit addend2Unit = addend.getDeterminedUnit();
		
		if (addend1Unit.isRateUnit() && addend2Unit.isRateUnit() == false) return false;
		
		if (addend1Unit.isRateUnit() == false && addend2Unit.isRateUnit()) return false;
		
		// Rate units match when their denominators share a dimension, so two rates over the same
		// dimension can be added even if their currencies differ.
		if (addend1Unit.isRateUnit())
		{
			FevRateUnit addend1RateUnit = (FevRateUnit) addend1Unit;
			FevRateUnit addend2RateUnit = (FevRateUnit) addend2Unit;
			
			return addend1RateUnit.getDenominator().getUnitDimension() == addend2RateUnit.getDenominator().getUnitDimension();
		}
		else
		{
			return addend1Unit.getUnitDimension() == addend2Unit.getUnitDimension();
		}
	}
	
	public boolean isValidForMultiplication(FevUnitValueExpressionResultType multiplier)
	{
		FevUnit multiplicandUnit = getDeterminedUnit();
		FevUnit multiplierUnit   = multiplier.getDeterminedUnit();
		
		return multiplicandUnit.canBeMultipliedBy(multiplierUnit);
	}
	
	public boolean isValidForDivision(FevUnitValueExpressionResultType divisor)
	{
		FevUnit dividendUnit = getDeterminedUnit();
		FevUnit divisorUnit  = divisor.getDeterminedUnit();
		
		return dividendUnit.canBeDividedBy(divisorUnit);
	}
	
	/**
	 * The product takes one unit, chosen by the first matching case: a dimensionless factor yields
	 * the other factor's unit, and a rate unit yields that rate's currency unit, so rate times
	 * quantity gives currency.
	 */
	@Override
	public FevUnitValueExpressionResultType getTypeOfProduct(FevUnitValueExpressionResultType multiplier)
	{
		FevUnit multiplicandUnit = getDeterminedUnit();
		FevUnit multiplierUnit   = multiplier.getDeterminedUnit();
		
		ArrayList<FevUnit> productUnits = new ArrayList<FevUnit>();
		
		FevUnit resultUnit = null;
		
		if (multiplicandUnit.isDimensionless())
		{
			resultUnit = multiplierUnit;
		}
		else if (multiplierUnit.isDimensionless())
		{
			resultUnit = multiplicandUnit;
		}
		else if (multiplicandUnit.isRateUnit())
		{
			FevRateUnit multiplicandRateUnit = (FevRateUnit) multiplicandUnit;

			resultUnit = multiplicandRateUnit.getCurrencyUnit();
		}
		else if (multiplierUnit.isRateUnit())
		{
			FevRateUnit multiplierRateUnit = (FevRateUnit) multiplierUnit;

			resultUnit = multiplierRateUnit.getCurrencyUnit();
		}
		else
		{
			Log.fatal("Attempt to get result of illegal product. Multiplicand: %s Multiplier: %s", this, multiplier);
		}

		// If no case matched, resultUnit is still null here and is added anyway.
		productUnits.add(resultUnit);

		// The product type gets the default value specification, not either operand's value
		// settings.
		FevValueInputSpecification valueInputSpecification = FevValueInputSpecification.getDefaultValueInputSpecification();
		FevUnitInputSpecification unitInputSpecification = new FevUnitInputSpecification(productUnits, 1);

		FevUnitValueInputSpecification productUnitValueInputSpecification =
			new FevUnitValueInputSpecification(valueInputSpecification, unitInputSpecification);

		return new FevUnitValueExpressionResultType(productUnitValueInputSpecification);

	}
	
	/**
	 * Cases are tried in order, so dividing two dimensionless units gives dimlessUnit through the
	 * first branch rather than the divisor branch.
	 */
	@Override
	public FevUnitValueExpressionResultType getTypeOfQuotient(FevUnitValueExpressionResultType divisor)
	{
		FevUnit dividendUnit = getDeterminedUnit();
		FevUnit divisorUnit  = divisor.getDeterminedUnit();
		ArrayList<FevUnit> quotientUnits = new ArrayList<FevUnit>();
		FevUnit resultUnit = null;
		
		// Equal dimensions cancel, so dividing two units of the same dimension, such as currency
		// by currency, gives a dimensionless result.
		if (dividendUnit.getUnitDimension() == divisorUnit.getUnitDimension())
		{
			resultUnit = FevUnitDefinitions.dimlessUnit;
		}
		else if (divisorUnit.isDimensionless())
		{
			resultUnit = dividendUnit;
		}
		else if (dividendUnit.isCurrency())
		{
			int defaultPrecision = FevValueInputSpecification.getDefaultValueInputSpecification().getNumberOfDigitsAfterDecimalPoint();
			
			resultUnit = new FevRateUnit((FevCurrencyUnit) dividendUnit, divisorUnit, defaultPrecision, FevRoundingMethod.roundingMethodBankers);
		}
		else
		{
			Log.fatal("Attempt to get result of illegal quotient. Dividend: %s Divisor: %s", this, divisor);
		}
		
		quotientUnits.add(resultUnit);
		
		FevValueInputSpecification valueInputSpecification = FevValueInputSpecification.getDefaultValueInputSpecification();
	    FevUnitInputSpecification unitInputSpecification = new FevUnitInputSpecification(quotientUnits, 1);

		FevUnitValueInputSpecification productUnitValueInputSpecification =
			new FevUnitValueInputSpecification(valueInputSpecification, unitInputSpecification);

		return new FevUnitValueExpressionResultType(productUnitValueInputSpecification);
	
	}
	
	/**
	 * The version must be set before this runs, because it picks the layout of the data to read.
	 */
	@Override
	public void readSpecializedData(FevInputStream in) throws FevStreamException
	{
			
	    switch (getVersion())
	    {
	    case 0:
	      readSpecializedData_V0(in);
	      break;
	    default:
	      Log.fatal("Invalid version: %d", getVersion());
	      break;
	    }
	}
	
	/**
	 * Reads a unit count, then that many units, in the order writeSpecializedData wrote them.
	 */
	private void readSpecializedData_V0(FevInputStream in) throws FevStreamException
	{
		
		ArrayList<FevUnit> units;
		int numberUnits = in.readInt();
		
		units = new ArrayList<FevUnit>();
		
		for (int i=0; i<numberUnits; i++)
		{
			FevUnit unit = FevUnit.constructFevUnitFromInputStream(in);
			
			units.add(unit);
		}
		
		// Only units are stored, so the value part of the specification is rebuilt from the
		// default rather than restored. Unlike the public constructor, this path does not check
		// that the list is non-empty or uniform in dimension.
		unitValueInputSpecification = new FevUnitValueInputSpecification(
			FevValueInputSpecification.getDefaultValueInputSpecification(), new FevUnitInputSpecification(units, 1));
	    
	}
	
	/**
	 * Writes the count first so that the reader knows how many units follow.
	 */
	@Override
	public void writeSpecializedData(FevOutputStream out) throws FevStreamException
	{
		ArrayList<FevUnit> units = unitValueInputSpecification.getUnits();
		
		out.writeInt(units.size());
		
		for (FevUnit unit : units)
		{
			unit.write(out);
		}
		
	}

}
