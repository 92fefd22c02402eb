/*
 * Creates length units, passing dimension 1 and fixed conversion to the superclass, which chains
 * factors through defining units.
 */
package com.lanrevel.fev.fevatomic.quantity.unit.fundamental;

import com.lanrevel.fev.fevatomic.quantity.rounding.FevRoundingMethod;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;

public class FevLengthUnit extends FevFundamentalUnit {

    public FevLengthUnit(FevString unitID, FevString name, FevString symbol, FevChar inputKey,
                           int precision, FevRoundingMethod roundingMethod,
                           FevValue conversionFactorToDefiningUnit, FevUnit definingUnit) {
        // A null definingUnit makes this the dimension's base; otherwise it must be a fundamental
        // unit, since the superclass casts it.
        super(unitID, name, symbol, 1, inputKey, precision, roundingMethod,
                true, conversionFactorToDefiningUnit, definingUnit);
    }
}
