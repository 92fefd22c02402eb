/*
 * Creates mass units; only the dimension passed up, 2, differs from the other fundamental unit
 * types.
 */
package com.lanrevel.fev.fevatomic.quantity.unit.fundamental;

import com.lanrevel.fev.fevatomic.quantity.rounding.FevRoundingMethod;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;

public class FevMassUnit extends FevFundamentalUnit {

    public FevMassUnit(FevString unitID, FevString name, FevString symbol, FevChar inputKey,
            int precision, FevRoundingMethod roundingMethod,
            FevValue conversionFactorToDefiningUnit, FevUnit definingUnit) {
        // The superclass converts between two mass units by dividing their factors to the base,
        // each built by multiplying along defining units.
        super(unitID, name, symbol, 2, inputKey, precision, roundingMethod,
                true, conversionFactorToDefiningUnit, definingUnit);
    }
}
