/*
 * Creates time units with dimension 4 and fixed conversion, passed to the shared fundamental-unit
 * superclass.
 */
package com.lanrevel.fev.fevatomic.quantity.unit.fundamental;

import com.lanrevel.fev.fevatomic.quantity.rounding.FevRoundingMethod;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;

public class FevTimeUnit extends FevFundamentalUnit {

    public FevTimeUnit(FevString unitID, FevString name, FevString symbol, FevChar inputKey,
            int precision, FevRoundingMethod roundingMethod,
            FevValue conversionFactorToDefiningUnit, FevUnit definingUnit) {
        // With an hour defined as 3600 seconds and a day as 24 hours, the superclass gives day to
        // second as 24 × 3600 = 86400.
        super(unitID, name, symbol, 4, inputKey, precision, roundingMethod,
                true, conversionFactorToDefiningUnit, definingUnit);
    }
}
