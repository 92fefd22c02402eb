/*
 * Builds energy units as fundamental units carrying the fixed code 6. The caller supplies every
 * other setting, and the superclass receives it unchanged.
 */
package com.lanrevel.fev.fevatomic.quantity.unit.fundamental;

import com.lanrevel.fev.fevatomic.quantity.rounding.FevRoundingMethod;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;

/**
 * This unit represents an energy measurement.
 */

public class FevEnergyUnit extends FevFundamentalUnit	
{
	/**
	 * The parameter list matches the other fundamental unit constructors. Only the fixed code
	 * passed upward differs.
	 */
	public FevEnergyUnit(FevString unitID, FevString name, FevString symbol, FevChar inputKey, int precision, FevRoundingMethod roundingMethod, FevValue conversionFactorToDefiningUnit, FevUnit definingUnit)
	{
		// The 6 and the true flag are fixed here for every energy unit.
		super(unitID, name, symbol, 6, inputKey, precision, roundingMethod, true, conversionFactorToDefiningUnit, definingUnit);
	}
}
