/*
 * Builds area units as fundamental units that share the fixed code 9. Every other setting,
 * including the conversion factor and defining unit, passes straight through from the caller to
 * FevFundamentalUnit.
 */
package com.lanrevel.fev.fevatomic.quantity.unit.derived;

import com.lanrevel.fev.fevatomic.quantity.rounding.FevRoundingMethod;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevFundamentalUnit;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;

/**
 * This unit represents an area measurement such as a square foot or square metre.
 */

public class FevAreaUnit extends FevFundamentalUnit
{
	/**
	 * The unit ID arrives as a FevString rather than an int. Precision, rounding method,
	 * conversion factor and defining unit are forwarded unchanged.
	 */
	public FevAreaUnit(FevString unitID, FevString name, FevString symbol, FevChar inputKey, int precision, FevRoundingMethod roundingMethod, FevValue conversionFactorToDefiningUnit, FevUnit definingUnit)
	{
		// The 9 and the true flag are fixed here, so no caller can give an area unit different
		// values.
		super(unitID, name, symbol, 9, inputKey, precision, roundingMethod, true, conversionFactorToDefiningUnit, definingUnit);
	}
}
