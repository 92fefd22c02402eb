/*
 * Creates temperature units with dimension 3 and fixed conversion, sharing the superclass factor
 * chain.
 */
package com.lanrevel.fev.fevatomic.quantity.unit.fundamental;

import com.lanrevel.fev.fevatomic.quantity.rounding.FevRoundingMethod;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;

public class FevTemperatureUnit extends FevFundamentalUnit {

    public FevTemperatureUnit(FevString unitID, FevString name, FevString symbol, FevChar inputKey,
            int precision, FevRoundingMethod roundingMethod,
            FevValue conversionFactorToDefiningUnit, FevUnit definingUnit) {
        // The superclass keeps only a multiplicative factor to the defining unit, with no offset
        // term, so conversions between temperature units are pure scalings.
        super(unitID, name, symbol, 3, inputKey, precision, roundingMethod,
                true, conversionFactorToDefiningUnit, definingUnit);
    }
}
