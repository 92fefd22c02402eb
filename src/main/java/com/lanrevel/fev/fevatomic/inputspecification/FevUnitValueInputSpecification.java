/*
 * Pairs a value input spec with a unit input spec so that a number and its unit are handled as one
 * entry. Factories combine matching defaults, and copy duplicates both parts. The mask string
 * joins the two masks in the order chosen by the unit position code. Streaming writes the value
 * part and then the unit part, and read must consume them in that same order. The pair also
 * supplies the settings for a default unit-value report format.
 */
package com.lanrevel.fev.fevatomic.inputspecification;

import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevUnitValueTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevUnitValueInputSpecification extends FevObject implements FevStreamable{

    /**
     * Both parts are held by reference and the getters return them directly, so changes made
     * through them affect this object.
     */
    private FevValueInputSpecification valueInputSpecification;
    private FevUnitInputSpecification unitInputSpecification;


    public static FevUnitValueInputSpecification getDefaultUnitValueInputSpecification(){
        FevValueInputSpecification valueInputSpecification = FevValueInputSpecification.getDefaultValueInputSpecification();
        FevUnitInputSpecification unitInputSpecification = FevUnitInputSpecification.getDefaultUnitInputSpecification();
        return new FevUnitValueInputSpecification(valueInputSpecification,unitInputSpecification);
    }
        /**
         * The time default reuses the general value spec with a day unit, while the count default
         * uses dedicated count value and unit specs.
         */
        public static FevUnitValueInputSpecification getDefaultTimeUnitValueInputSpecification(){
        FevValueInputSpecification valueInputSpecification = FevValueInputSpecification.getDefaultValueInputSpecification();
        FevUnitInputSpecification unitInputSpecification = FevUnitInputSpecification.getDefaultTimeUnitInputSpecification();
        return new FevUnitValueInputSpecification(valueInputSpecification,unitInputSpecification);
    }
        public static FevUnitValueInputSpecification getDefaultCountUnitValueInputSpecification(){
        FevValueInputSpecification valueInputSpecification = FevValueInputSpecification.getDefaultCountValueInputSpecification();
        FevUnitInputSpecification unitInputSpecification = FevUnitInputSpecification.getDefaultCountUnitInputSpecification();
        return new FevUnitValueInputSpecification(valueInputSpecification,unitInputSpecification);
    }


    public FevUnitValueInputSpecification(FevValueInputSpecification valueInputSpecification,FevUnitInputSpecification unitInputSpecification){
        this.valueInputSpecification = valueInputSpecification;
        this.unitInputSpecification = unitInputSpecification;
    }

    /**
     * Both parts are copied through their own copy methods, so the result shares neither spec
     * object with this one.
     */
    public FevUnitValueInputSpecification copy(){
        FevUnitInputSpecification copyUnitInputSpecification = unitInputSpecification.copy();
        FevValueInputSpecification copyValueInputSpecification = valueInputSpecification.copy();
        return new FevUnitValueInputSpecification(copyValueInputSpecification,copyUnitInputSpecification);
    }
    /**
     * Returns the unit spec's own list, not a copy.
     */
    public ArrayList<FevUnit> getUnits(){
        return unitInputSpecification.getUnits();    
    }

    public FevValueInputSpecification getValueInputSpecification() {
        return valueInputSpecification;
    }

    public FevUnitInputSpecification getUnitInputSpecification() {
        return unitInputSpecification;
    }

    /**
     * Both masks are computed before the switch, even when position 0 discards the unit part. With
     * value mask VVV and unit mask UU, code 1 gives VVV UU, while codes 2 and 3 both give UU VVV.
     * Any other code is logged as fatal and null is returned.
     */
    public FevString getLocalizedMaskString() {
        FevString valueLocalizedMaskString = valueInputSpecification.getLocalizedMaskString();
        FevString unitLocalizedMaskString = unitInputSpecification.getLocalizedMaskString();
        switch(unitInputSpecification.getUnitPositionSpecification()) {
            case 0:
                return valueLocalizedMaskString;
            case 1:
                return valueLocalizedMaskString.concat(FevChar.SPACE).concat(unitLocalizedMaskString);
            case 2:
                return unitLocalizedMaskString.concat(FevChar.SPACE).concat(valueLocalizedMaskString);
            case 3:
                return unitLocalizedMaskString.concat(FevChar.SPACE).concat(valueLocalizedMaskString);

            default:
                Log.fatal("Unknown unit sign position specification: %d", unitInputSpecification.getUnitPositionSpecification());
                return null;
        }
    }
    /**
     * Gathers digit counts, sign type and fraction settings from the value part, and position,
     * currency option and units from the unit part. The unit max length is the longest appropriate
     * symbol, and the unit spec's own list is passed rather than a copy.
     */
    public FevUnitValueTextBlockTermReportFormatSpec getDefaultUnitValueTextBlockTermReportFormatSpec(){

        int numberPlacesBeforeDecimal = valueInputSpecification.getNumberOfDigitsBeforeDecimalPoint();
        int numberPlacesAfterDecimal = valueInputSpecification.getNumberOfDigitsAfterDecimalPoint();
        int unitPositionSpecification = unitInputSpecification.getUnitPositionSpecification();
        int currencySymbolOption = unitInputSpecification.getCurrencySymbolOption();
        int unitMaxLength = unitInputSpecification.getMaximumDataLength();
        int signType = valueInputSpecification.getSignType();
        boolean fractions = valueInputSpecification.isFractions();
        int fractionalDenominator = valueInputSpecification.getFractionDenominator();
        int fractionalUnitID = valueInputSpecification.getFractionalUnitID();

        FevUnitValueTextBlockTermReportFormatSpec reportFormatSpec 
                = new FevUnitValueTextBlockTermReportFormatSpec(  numberPlacesBeforeDecimal
                                                                ,numberPlacesAfterDecimal
                                                                ,unitPositionSpecification
                                                                ,currencySymbolOption
                                                                ,unitMaxLength
                                                                ,unitInputSpecification.getUnits()
                                                                ,signType
                                                                ,fractions
                                                                ,fractionalDenominator
                                                                ,fractionalUnitID
                                                                ,false
                                                                ,0
                                                                );
        return reportFormatSpec;
    }


    /**
     * Writes the value part first and the unit part second, and read depends on this order.
     */
    public void write(FevOutputStream out) throws FevStreamException {
        valueInputSpecification.write(out);
        unitInputSpecification.write(out);

    }

    /**
     * Builds the value part with its static stream factory and the unit part with its stream
     * constructor, replacing both current parts.
     */
    public void read(FevInputStream in) throws FevStreamException {
        valueInputSpecification = FevValueInputSpecification.constructValueInputSpecificationFromInputStream(in);
        unitInputSpecification = new FevUnitInputSpecification(in);
    }

    /**
     * Every field is filled by read, so nothing needs setting beforehand.
     */
    public FevUnitValueInputSpecification (FevInputStream in) throws FevStreamException {
        read(in);
    }



}
