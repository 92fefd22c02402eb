package com.lanrevel.fev.fevatomic.quantity.unit.fundamental;

import com.lanrevel.fev.fevatomic.quantity.rounding.FevRoundingMethod;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;

public abstract class FevFundamentalUnit extends FevUnit {
    private FevValue conversionFactorToDefiningUnit;
    private FevUnit definingUnit;

    public FevFundamentalUnit(FevString unitID, FevString name, FevString symbol, int unitDimension, FevChar inputKey,
            int precision, FevRoundingMethod roundingMethod, boolean fixedConversion,
            FevValue conversionFactorToDefiningUnit, FevUnit definingUnit) {
        super(unitID, name, symbol, unitDimension, inputKey, precision, roundingMethod, fixedConversion);
        this.conversionFactorToDefiningUnit = conversionFactorToDefiningUnit;
        this.definingUnit = definingUnit;
    }

    @Override
    public boolean isDimensionalityBase() {
        // A unit with no defining unit is the base of its dimension.
        return definingUnit == null;
    }

    public FevUnit getDefiningUnit() {
        return definingUnit;
    }

    /**
     * Seeds the table: a base unit maps to itself with factor one, any other unit to its defining
     * unit with its stored factor.
     */
    public void addDefiningUnitToConversionHashMap() {
        if (isDimensionalityBase())
            conversionCoefficients.put(this, FevValue.VALUE_ONE);
        else
            conversionCoefficients.put(definingUnit, conversionFactorToDefiningUnit);
    }
    
    public double getConversionFactorToDefiningUnit() {
        return conversionFactorToDefiningUnit.toDoubleValue();
    }


    /**
     * The factor is the quotient of the two units' factors to the base of their dimension, each a
     * product of exact defining factors, so it is exact wherever a decimal holds it: a day is
     * 86400 s. Chaining through a cut-off reciprocal (a second is .0166666666666666 min) gave
     * 86400.000000024192.
     */
    public boolean tryAddingUnitToConversionHashMap(FevUnit trialUnit) {
        if (conversionCoefficients.get(trialUnit) == null) {
            conversionCoefficients.put(trialUnit, FevValue.quotient(getConversionValueToBase(),
                    ((FevFundamentalUnit) trialUnit).getConversionValueToBase()));
        }
        return true;
    }

    private FevValue getConversionValueToBase() {
        return isDimensionalityBase() ? FevValue.VALUE_ONE
                : FevValue.product(conversionFactorToDefiningUnit, ((FevFundamentalUnit) definingUnit).getConversionValueToBase());
    }
}
