/*
 * Builds volume units as fundamental units that share the fixed code 10. The remaining settings,
 * conversion factor and defining unit included, are handed unchanged to FevFundamentalUnit.
 */
package com.lanrevel.fev.fevatomic.quantity.unit.derived;

import com.lanrevel.fev.fevatomic.quantity.rounding.FevRoundingMethod;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevFundamentalUnit;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;

/**
 * This unit represents a volume measurement such as a cubic foot or litre.
 */

public class FevVolumeUnit extends FevFundamentalUnit
{
	/**
	 * The signature matches FevAreaUnit's. Only the fixed code passed upward differs, so code that
	 * builds one kind can build the other.
	 */
	public FevVolumeUnit(FevString unitID, FevString name, FevString symbol, FevChar inputKey, int precision, FevRoundingMethod roundingMethod, FevValue conversionFactorToDefiningUnit, FevUnit definingUnit)
	{
		// The 10 and the true flag are constant, so every volume unit carries the same values for
		// them.
		super(unitID, name, symbol, 10, inputKey, precision, roundingMethod, true, conversionFactorToDefiningUnit, definingUnit);
	}
}
