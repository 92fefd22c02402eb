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


    public boolean tryAddingUnitToConversionHashMap(FevUnit trialUnit) {
        FevValue conversionValue = conversionCoefficients.get(trialUnit);
        if (conversionValue != null) { // Unit is already in HashMap
            return true;
        } else {
            // Uses the first shared unit in key iteration order; with no shared unit, or an empty
            // table, returns false and adds nothing.
            for (FevUnit unit : conversionCoefficients.keySet()) {
                FevValue conversionDoubleTrialUnitToUnit = trialUnit.getConversionCoefficientValueForUnit(unit);
                if (conversionDoubleTrialUnitToUnit != null) {
                    // Chains through a shared unit: 1000 stored for that unit and 10 from the
                    // trial unit to it gives 100 for the trial unit.
                    FevValue coefficient = FevValue.quotient(conversionCoefficients.get(unit),
                            conversionDoubleTrialUnitToUnit);
                    conversionCoefficients.put(trialUnit, coefficient);
                    return true;
                }
            }
            return false;
        }
    }
}
