/*
 * Describes how a quantity's unit is entered and shown: a list of allowed units, a position code
 * for the unit symbol and a currency symbol option. Static factories build one-unit specs for the
 * home currency, for days or for dimensionless counts. The getCopyWith methods return modified
 * copies and leave the receiver unchanged. Mask strings, maximum symbol length and maximum pixel
 * width are all derived from the unit list. The state is streamed as a unit count, each unit, then
 * the two integers, and a version 0 reader handles streams that lack the currency option.
 */
package com.lanrevel.fev.fevatomic.inputspecification;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevCurrencyUnit;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class FevUnitInputSpecification extends FevInputSpecification implements FevStreamable {


    /**
     * Version stamped on new instances and restored after any read, so writes always include the
     * currency symbol option.
     */
    public static final byte UNIT_INPUT_SPECIFICATION_VERSION = 1;



    /**
     * Order matters here: the first unit decides currency handling in isValidShortCutKey and the
     * dimension returned by getUnitDimension.
     */
    private ArrayList<FevUnit> units;
    private int unitPositionSpecification; //e.g. sign in front or after number
    /**
     * Starts at 0 and changes only through getCopyWithUpdatedCurrencySymbolOption, copyData or a
     * version 1 read. The value is passed on unchanged to report formatting.
     */
    private int currencySymbolOption;


    /**
     * The home currency comes from the common main's currency exchange database. Position 1 places
     * the unit symbol after the value, as FevUnitValueInputSpecification's mask shows.
     */
    public static FevUnitInputSpecification getDefaultUnitInputSpecification() {
        ArrayList<FevUnit> units = new ArrayList<FevUnit>();
        FevCurrencyUnit homeCurrency = FevCommonMain.returnCurrencyExchangeDB().getHomeCurrency();
        units.add(homeCurrency);
        return new FevUnitInputSpecification(units, 1);

    }
    public static FevUnitInputSpecification getDefaultTimeUnitInputSpecification() {
        ArrayList<FevUnit> units = new ArrayList<FevUnit>();
        FevUnit timeUnit = FevUnitDefinitions.timeDay;
        units.add(timeUnit);
        return new FevUnitInputSpecification(units, 1);

    }
    public static FevUnitInputSpecification getDefaultCountUnitInputSpecification() {
        ArrayList<FevUnit> units = new ArrayList<FevUnit>();
        FevUnit dimensionlessUnit = FevUnitDefinitions.dimlessUnit;
        units.add(dimensionlessUnit);
        return new FevUnitInputSpecification(units, 1);

    }





    /**
     * The list is stored as given, not copied, so later changes the caller makes to it show
     * through getUnits.
     */
    public FevUnitInputSpecification(ArrayList<FevUnit> units, int unitPositionSpecification) {
        super();
        setVersion(UNIT_INPUT_SPECIFICATION_VERSION);
        this.units = units;
        this.unitPositionSpecification = unitPositionSpecification;
        this.currencySymbolOption = 0;
    }

    public ArrayList<FevUnit> getUnits() {
        return units;
    }

    /**
     * Uses only the first unit, so an empty list makes ArrayList.get throw
     * IndexOutOfBoundsException.
     */
    public int getUnitDimension(){
        return units.get(0).getUnitDimension();
    }


    /**
     * An empty list accepts no key. When the first unit is a currency, the listed units are
     * ignored and every currency of the account is checked, so a key for a currency not in this
     * spec still matches. Otherwise only the listed units' input keys count.
     */
    public boolean isValidShortCutKey(FevChar testChar){
        if(units.size()==0)return false;
        
        if(units.get(0).isCurrency()){
            ArrayList<FevCurrencyUnit> currencies = FevLocalMain.getLocalMain().getCurrencyExchangeDB().getAllCurrenciesForThisAccount();
            Iterator<FevCurrencyUnit> it = currencies.iterator();
            while(it.hasNext()){
                FevCurrencyUnit currencyUnit = it.next();
                FevChar shortCut = currencyUnit.getInputKey();
                if(shortCut.equals(testChar))return true;
            }
            return false;
 
        }
        Iterator<FevUnit> it= units.iterator();
        while(it.hasNext()){
            FevUnit unit = it.next();
            FevChar shortCut = unit.getInputKey();
            if(shortCut.equals(testChar))return true;
        }
        return false;
    }


    public int getUnitPositionSpecification() {
        return unitPositionSpecification;
    }

    public int getCurrencySymbolOption() {
        return currencySymbolOption;
    }

    /**
     * No units gives a localized placeholder, and one unit gives its appropriate symbol. Several
     * units give 'U' repeated to the length of the longest plain symbol, so symbols of 1 and 3
     * characters give UUU.
     */
    public FevString getLocalizedMaskString() {
        if(units.size()==0){
            return FevLayoutScriptManager.getMessageText(FevUnitDefinitions.getMessageLayoutID(), "notDeterminedUnitSymbol");
        }

        if (units.size() == 1) {
            return units.get(0).getAppropriateSymbol();
        } else {
            int maxCharactersInUnitSymbol = 0;
            Iterator<FevUnit> it = units.iterator();
            while(it.hasNext()){
                FevUnit unit = it.next();
                maxCharactersInUnitSymbol = Math.max(maxCharactersInUnitSymbol,unit.getSymbol().length());
            }
            return FevString.getCharRepetition(new FevChar('U'),maxCharactersInUnitSymbol);
                
        }
    
    }

    /**
     * The copy keeps every other setting but holds a new one-element list with the given unit.
     */
    public FevUnitInputSpecification getCopyWithSpecificUnit(FevUnit unit){
        ArrayList<FevUnit> specificUnit = new ArrayList<FevUnit>();
        specificUnit.add(unit);
        FevUnitInputSpecification copy = copy();
        copy.units = specificUnit;
        return copy;
    }

    /**
     * The constructor's list copy is replaced again in copyData. Either way the list is new, but
     * the FevUnit objects are shared with the source.
     */
    public FevUnitInputSpecification copy(){
        FevUnitInputSpecification copy = new FevUnitInputSpecification(new ArrayList<FevUnit>(units),unitPositionSpecification);
        copy.copyData(this);
        return copy;
    }
    protected void copyData(FevUnitInputSpecification source) {
        super.copyData(source);

        unitPositionSpecification = source.unitPositionSpecification;
        units = new ArrayList<FevUnit>();
        Iterator<FevUnit> it = source.units.iterator();
        while(it.hasNext()){
            FevUnit unit = it.next();
            units.add(unit);
        }

        currencySymbolOption = source.currencySymbolOption;
    }



    /**
     * Steps the position on the copy through 0, 1, 2 and back to 0. Any result above 2 wraps to 0,
     * so 2 becomes 3 and is then reset to 0.
     */
    public FevUnitInputSpecification getCopyWithNextUnitSymbolPosition() {
        FevUnitInputSpecification copy = copy();
        copy.unitPositionSpecification = unitPositionSpecification+1;
        if(copy.unitPositionSpecification > 2){
            copy.unitPositionSpecification = 0;
        }
        return copy;
    }

    public FevUnitInputSpecification getCopyWithUpdatedCurrencySymbolOption(int currencySymbolOption)
    {
        FevUnitInputSpecification copy = copy();
        copy.currencySymbolOption = currencySymbolOption;
        return copy;
    }

    /**
     * Length in characters of the longest appropriate symbol, or 0 for an empty list. Unlike the
     * mask string, it measures getAppropriateSymbol rather than getSymbol.
     */
    public int getMaximumDataLength() {
        int maxDataLength = 0;
        Iterator<FevUnit> it = units.iterator();
        while(it.hasNext()){
            FevUnit unit = it.next();
            maxDataLength = Math.max(maxDataLength,unit.getAppropriateSymbol().length());
        }
        return maxDataLength;
    }

    /**
     * Width in pixels of the widest appropriate symbol drawn in the given font, or 0 when there
     * are no units.
     */
    public int getMaximumUnitPixelLength(FevFont font) {
        int maxUnitPixelLength = 0;
        Iterator<FevUnit> it = units.iterator();
        while(it.hasNext()){
            FevUnit unit = it.next();
            int unitPixelLength = font.getIntegerBoundingDimensionOfSingleLineString(unit.getAppropriateSymbol()).getWidth();
            maxUnitPixelLength=Math.max(maxUnitPixelLength,unitPixelLength);
        }
        return maxUnitPixelLength;   
    }
    /**
     * No edit spec is built for units, so callers receive null.
     */
    public FevEditSpec getEditSpec(FevDBState dbState) {
        return null;
    }



    /**
     * The layout that readSpecializedData_V1 reads back: unit count, each unit's own stream data,
     * the position, then the currency option.
     */
    protected void writeSpecializedData(FevOutputStream out) throws FevStreamException {
        out.writeInt(units.size());
        Iterator<FevUnit> it = units.iterator();
        while(it.hasNext()){
            FevUnit unit = it.next();
            unit.write(out);
        }

        out.writeInt(unitPositionSpecification);
        out.writeInt(currencySymbolOption);
    }

    /**
     * Dispatches on the version currently held, then stamps the current version, so a version 0
     * object is written back with the option field.
     */
    public void readSpecializedData(FevInputStream in) throws FevStreamException {
        switch (getVersion()) {
            case 0:
                readSpecializedData_V0(in);
                break;
            case 1:
                readSpecializedData_V1(in);
                break;
            default:
                Log.fatal("Unknown version for FevUnitInputSpecification");

        }
        setVersion(UNIT_INPUT_SPECIFICATION_VERSION);
    }







    /**
     * Version 0 lacks the currency option, so the option keeps its current value, which is 0 for a
     * freshly built instance.
     */
    public void readSpecializedData_V0(FevInputStream in) throws FevStreamException {
        int numberUnits = in.readInt();
        units = new ArrayList<FevUnit>();
        for(int i=0;i<numberUnits;i++){
            FevUnit unit = FevUnit.constructFevUnitFromInputStream(in);
            units.add(unit);
        }
        unitPositionSpecification = in.readInt();
    }

    public void readSpecializedData_V1(FevInputStream in) throws FevStreamException {
        int numberUnits = in.readInt();
        units = new ArrayList<FevUnit>();
        for(int i=0;i<numberUnits;i++){
            FevUnit unit = FevUnit.constructFevUnitFromInputStream(in);
            units.add(unit);
        }
        unitPositionSpecification = in.readInt();
        currencySymbolOption = in.readInt();
    }


    /**
     * Builds an instance entirely from the stream; fields not present in an older version keep
     * Java defaults.
     */
    public FevUnitInputSpecification (FevInputStream in) throws FevStreamException {
        super();
        read(in);
    }



}
