/*
 * Builds units with no dimensionality as fundamental units carrying the fixed code 0. Every
 * caller-supplied setting passes directly to FevFundamentalUnit.
 */
package com.lanrevel.fev.fevatomic.quantity.unit.fundamental;

import com.lanrevel.fev.fevatomic.quantity.rounding.FevRoundingMethod;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;

/**
 * This represents a measure that has no particular dimensionality such as a percentage.
 */

public class FevDimensionlessUnit extends FevFundamentalUnit
{
	/**
	 * The arguments are forwarded as given, including the conversion factor and the defining unit
	 * it relates to.
	 */
	public FevDimensionlessUnit(FevString unitID, FevString name, FevString symbol, FevChar inputKey, int precision, FevRoundingMethod roundingMethod, FevValue conversionFactorToDefiningUnit, FevUnit definingUnit)
	{
		// Code 0 and the true flag are fixed, so all dimensionless units share them.
		super(unitID, name, symbol, 0, inputKey, precision, roundingMethod, true, conversionFactorToDefiningUnit, definingUnit);
	}
}
