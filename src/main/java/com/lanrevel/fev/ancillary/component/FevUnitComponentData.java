/*
 * Holds the unit part of a quantity field's panel: the units the field accepts and whether
 * currencies show as a symbol or a code. The first stored unit decides the mode: if it is a
 * currency, choices come from every currency of the account in the currency exchange database;
 * otherwise they come from the stored list. Input events reach handleDataEntryInput, which either
 * cycles to the next unit or picks one by its shortcut key. Layout places the unit just right of
 * the data component and sizes it to the widest symbol. Storage writes the unit count, each unit
 * and the symbol type, and reading dispatches on the stored version.
 */
package com.lanrevel.fev.ancillary.component;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.atomicfielddata.FevAtomicFieldAncillaryData;
import com.lanrevel.fev.ancillary.atomicfielddata.FevQuantityAncillaryData;
import com.lanrevel.fev.ancillary.component.data.FevQuantityDataComponentData;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.fevatomic.inputspecification.FevUnitInputSpecification;
import com.lanrevel.fev.fevatomic.quantity.FevQuantity;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.derived.FevExchangeRateUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.derived.FevRateUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevCurrencyUnit;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValue;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.FevAtomicFieldPanelComponentCollection;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.FevAtomicFieldPanelUnitComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevUnitComponentData extends FevComponentData {

    /**
     * Written into every new instance by the constructor and restored after each read, so loaded
     * objects always end up marked as version 4.
     */
    private static final byte UNIT_COMPONENT_VERSION = 4;

    /**
     * Values returned by getUnitType and switched on in getLocalizedMaskString.
     */
    public static final int UNIT_TYPE_CURRENCY = 1000;
    public static final int UNIT_TYPE_UNIT = 1001;
    public static final int UNIT_TYPE_RATE = 1002;
    public static final int UNIT_TYPE_EXCHANGE_RATE = 1003;

    /**
     * Passed unchanged with the units into each FevUnitInputSpecification built by
     * getUnitInputSpecification.
     */
    private int unitPositionSpecification = 1;
    /**
     * Element 0 decides currency versus physical behaviour in several methods, which call get(0)
     * without a size check and so need the list to be non-empty.
     */
    private ArrayList<FevUnit> units;
    /**
     * Only 0 (symbol) and 1 (currency code) are accepted by setCurrencySymbolType and
     * getLocalizedMaskString.
     */
    private int currencySymbolType;

    public static final int DEFAULT_UNIT_WIDTH = 250;
    public static final int DEFAULT_UNIT_Y = 3;

    public FevUnitComponentData(FevQuantityAncillaryData quantityAncillaryData)
    {
        super(quantityAncillaryData);
        setVersion(UNIT_COMPONENT_VERSION);
        // Starts empty; setDefaultValues, setUnits or a read must fill it before the get(0)
        // callers run.
        units = new ArrayList<>();
    }

    public FevQuantity getQuantity() {
        // Casts the atomic field of the owner's panel, so the owner must sit on a panel whose
        // field is a FevQuantity.
        return (FevQuantity) getParentQuantityAncillaryData().getAtomicFieldPanel().getAtomicField();
    }

    public FevUnitInputSpecification getUnitInputSpecification() {
        // Builds a new specification on each call from the live unit list.
        return new FevUnitInputSpecification(units, unitPositionSpecification);
    }

    public FevUnitComponentData copy(FevQuantityAncillaryData copyOwner)
    {
        // The copy is bound to the given owner rather than to this object's owner.
        FevUnitComponentData copy = new FevUnitComponentData(copyOwner);
        copy.copyData(this);
        return copy;
    }

    protected void copyData(FevUnitComponentData source)
    {
        super.copyData(source);
        // Shallow copy: the copy gets its own list, but it holds the same unit objects.
        units = new ArrayList<>(source.units);
        currencySymbolType = source.currencySymbolType;
    }

    @Override
    public void addComponentToComponentCollection(FevAtomicFieldPanel parentAtomicFieldPanel, FevAtomicFieldPanelComponentCollection componentCollectionAtomic)
    {
        componentCollectionAtomic.setUnitComponent(new FevAtomicFieldPanelUnitComponent(parentAtomicFieldPanel, this));
    }

    public FevQuantityAncillaryData getParentQuantityAncillaryData()
    {
        FevAtomicFieldAncillaryData atomicFieldAncillaryData = getParentAtomicFieldAncillaryData();
        // Unit data is only valid under quantity ancillary data; any other parent is reported
        // through Log.fatal before the cast.
        if (!(atomicFieldAncillaryData instanceof FevQuantityAncillaryData)) {
            Log.fatal("Parent of unit data is not a FevQuantityAncillaryData. It is %s", atomicFieldAncillaryData.getClass());
        }
        return (FevQuantityAncillaryData) atomicFieldAncillaryData;
    }

    @Override
    public void setDefaultValues(FevDBState dbState)
    {
        units = new ArrayList<>();
        // Defaults to a single unit, the home currency, so the field starts in currency mode.
        units.add(FevCommonMain.returnCurrencyExchangeDB().getHomeCurrency());

        FevQuantityAncillaryData quantityAncillaryData = getParentQuantityAncillaryData();
        FevQuantityDataComponentData quantityDataComponentData = quantityAncillaryData.getDataComponentData();
        FevPoint dataPosition = quantityDataComponentData.getPosition();
        if (dataPosition == null) {
            Log.fatal("Data position not set when trying to set default position of unit atomicfieldpanelcomponents");
        }

        FevDimension dataSize = quantityDataComponentData.getSize();
        if (dataSize == null) {
            Log.fatal("Data size not set when trying to set default position of unit atomicfieldpanelcomponents");
        }

        // Puts the unit 20 pixels past the right edge of the data area on the same row; for
        // example, data 120 wide gives an offset of 140.
        int dx = dataSize.getWidth() + 20;

        setPosition(dataPosition.translate(dx, 0));
        // Default display is the currency symbol, not the code.
        currencySymbolType = 0;
    }

    @Override
    public FevDimension getSizeCalculatedFromSpec(FevDBState dbState)
    {
        FevFont componentFont = getComponentFont();
        int maxWidth = 0;
        ArrayList<FevUnit> unitList = units;
        // For a currency field the width must fit any account currency, because cycling can switch
        // to any of them, so those replace the stored list for measuring.
        if (units.get(0) instanceof FevCurrencyUnit) {
            unitList = new ArrayList<>();
            ArrayList<FevCurrencyUnit> currencyUnits = FevCommonMain.returnCurrencyExchangeDB().getAllCurrenciesForThisAccount();
            unitList.addAll(currencyUnits);
        }
        for (FevUnit unit : unitList) {
            if (unit instanceof FevCurrencyUnit) {
                FevCurrencyUnit currencyUnit = (FevCurrencyUnit) unit;
                // Measures the symbol in the configured display form, so switching symbol type can
                // change the width.
                FevString currencySymbol = currencyUnit.getAppropriateSymbol(currencySymbolType);
                int currencySymbolWidth = componentFont.getIntegerBoundingDimensionOfString(currencySymbol).getWidth();
                maxWidth = Math.max(maxWidth, currencySymbolWidth);
            } else {
                FevString unitSymbol = unit.getSymbol();
                int unitSymbolWidth = componentFont.getIntegerBoundingDimensionOfSingleLineString(unitSymbol).getWidth();
                maxWidth = Math.max(maxWidth, unitSymbolWidth);
            }
        }
        // Width is the widest symbol in the current font; height is fixed at 20.
        return new FevDimension(maxWidth, 20);
    }

    public int getUnitType()
    {
        ArrayList<FevUnit> units = getUnits();
        // An empty list counts as currency, which matches the home-currency fallback in
        // getLocalizedMaskString.
        if (units.size() == 0) {
            return UNIT_TYPE_CURRENCY;
        }
        FevUnit unit = units.get(0);
        if (unit instanceof FevCurrencyUnit) {
            return UNIT_TYPE_CURRENCY;

        } else if (unit instanceof FevRateUnit) {
            // The exchange-rate test is nested in the rate branch, so it is only reached for units
            // that are FevRateUnit instances.
            if (unit instanceof FevExchangeRateUnit) {
                return UNIT_TYPE_EXCHANGE_RATE;
            } else {
                return UNIT_TYPE_RATE;
            }

        } else { // default to use just units
            return UNIT_TYPE_UNIT;
        }
    }

    public FevString getLocalizedMaskString(FevUnit currentUnit)
    {
        if (units.size() == 0) {
            // With no configured units the home currency symbol is returned, whatever currentUnit
            // is.
            return FevCommonMain.returnCurrencyExchangeDB().getHomeCurrency().getSymbol();
        }
        // The type comes from the first configured unit, so currentUnit must be a currency
        // whenever that first unit is one.
        int unitType = getUnitType();
        switch (unitType) {
            case UNIT_TYPE_CURRENCY:
                if (!(currentUnit instanceof FevCurrencyUnit)) {
                    Log.fatal("Mismatch between unit type and first unit. Expecting currency unit. Found: %s", currentUnit.getClassName());
                }
                FevCurrencyUnit currencyUnit = (FevCurrencyUnit) currentUnit;
                switch (currencySymbolType) {
                    case 0:
                        return currencyUnit.getAppropriateSymbol();
                    case 1:
                        return currencyUnit.getCurrencyCode();
                    default:
                        Log.fatal("Unknown currency symbol type: %d", currencySymbolType);
                        return null;
                }
            case UNIT_TYPE_UNIT:
                return currentUnit.getSymbol();
            case UNIT_TYPE_RATE:
                return currentUnit.getSymbol();
            case UNIT_TYPE_EXCHANGE_RATE:
                return currentUnit.getSymbol();
            default:
                Log.fatal("Unknown unit type: %d", unitType);
                return null;
        }
    }

    @Override
    public FevFieldEditState getDefaultEditState()
    {
        Log.fatal("getDefaultFieldEditState() should not be called in FevUnitComponentData");
        return null;
    }

    public ArrayList<FevUnit> getUnits()
    {
        return units;
    }

    public FevUnit handleDataEntryInput(FevUnitValue unitValue, FevInputEvent inputEvent)
    {
        int inputType = inputEvent.getInputType();
        FevUnit unit = unitValue.getUnit();
        if (inputType == FevInputEvent.INPUT_CHANGE_UNIT) {
            return getNextUnit(unit);
        }
        FevChar inputChar = inputEvent.getInputChar();
        return getUnitFromShortCutChar(unit, inputChar);
    }

    public FevUnit getNextUnit(FevUnit currentUnit)
    {
        // Currency fields cycle through all account currencies, not through the stored list.
        if (units.get(0) instanceof FevCurrencyUnit) {
            return getNextCurrencyUnit(currentUnit);
        } else {
            return getNextPhysicalUnit(currentUnit);
        }
    }

    public FevUnit getNextPhysicalUnit(FevUnit currentUnit)
    {
        // With one unit it is returned without checking that currentUnit is in the list.
        if (units.size() == 1) {// there is only one unit; just return it
            return units.get(0);
        }
        int currentUnitIndex = -1;
        for (int unitIndex = 0; unitIndex < units.size(); unitIndex++) {
            FevUnit probeUnit = units.get(unitIndex);
            if (probeUnit.equals(currentUnit)) {
                currentUnitIndex = unitIndex;
                break;
            }
        }
        if (currentUnitIndex == -1) {
            Log.fatal("unit %s not in list of units for quantity", currentUnit);
        }
        // Steps one past the match and wraps; with units A, B, C and current C, index 2 becomes 3,
        // which wraps to 0 and gives A.
        currentUnitIndex++;
        int nextUnitIndex = currentUnitIndex;
        if (nextUnitIndex >= units.size()) {
            nextUnitIndex = 0;
        }
        return units.get(nextUnitIndex);
    }

    public FevUnit getNextCurrencyUnit(FevUnit currentUnit)
    {
        ArrayList<FevCurrencyUnit> allCurrencies = FevCommonMain.returnCurrencyExchangeDB().getAllCurrenciesForThisAccount();
        // With a single account currency it is returned without looking for currentUnit.
        if (allCurrencies.size() == 1) { // there is only one currency; just
            // return it
            return allCurrencies.get(0);
        }
        int currentUnitIndex = -1;
        for (int currencyUnitIndex = 0; currencyUnitIndex < allCurrencies.size(); currencyUnitIndex++) {
            FevUnit probeCurrency = allCurrencies.get(currencyUnitIndex);
            if (probeCurrency.equals(currentUnit)) {
                currentUnitIndex = currencyUnitIndex;
                break;
            }
        }
        if (currentUnitIndex == -1) {
            Log.fatal("unit %s not in list of units for quantity", currentUnit);
        }
        // Same wrap as the physical case; with three currencies and the current one at index 2,
        // index 0 is returned.
        currentUnitIndex++;
        int nextCurrencyUnitIndex = currentUnitIndex;
        if (nextCurrencyUnitIndex >= allCurrencies.size()) {
            nextCurrencyUnitIndex = 0;
        }
        return allCurrencies.get(nextCurrencyUnitIndex);
    }

    public FevUnit getUnitFromShortCutChar(FevUnit currentUnit, FevChar shortCutChar)
    {
        if (units.get(0) instanceof FevCurrencyUnit) {
            return getCurrencyUnitFromShortCutChar(shortCutChar);
        } else {
            return getPhysicalUnitFromShortCutChar(currentUnit, shortCutChar);
        }
    }

    public FevUnit getPhysicalUnitFromShortCutChar(FevUnit currentUnit, FevChar shortCutChar)
    {
        // Pressing the key of the current unit moves on to the next unit that shares that key, so
        // repeated presses cycle through units with a common key.
        if (currentUnit.getInputKey().equals(shortCutChar)) {
            int currentIndex = units.indexOf(currentUnit);
            // find the next
            for (int index = 1; index <= units.size(); index++) {
                // Scanning starts just after the current unit and wraps; index runs up to size, so
                // the current unit itself comes last. With A and C sharing key k and current A, C
                // is returned; from C, the scan wraps to A. If indexOf gives -1, the scan simply
                // covers the list from the start.
                int relativeIndex = index + currentIndex;
                relativeIndex = relativeIndex % units.size();
                FevUnit testUnit = units.get(relativeIndex);
                if (testUnit.getInputKey().equals(shortCutChar)) {
                    return testUnit;
                }
            }
        } else {
            // A key that differs from the current unit's key picks the first matching unit in list
            // order.
            for (FevUnit unit : units) {
                if (unit.getInputKey().equals(shortCutChar)) {
                    return unit;
                }
            }
        }
        // Null when no unit has this key; callers of handleDataEntryInput receive it as is.
        return null;
    }

    public FevUnit getCurrencyUnitFromShortCutChar(FevChar shortCutChar)
    {
        ArrayList<FevCurrencyUnit> currencyUnits = FevCommonMain.returnCurrencyExchangeDB().getAllCurrenciesForThisAccount();
        // The first account currency with a matching key wins, so a shared key always selects the
        // same currency.
        for (FevCurrencyUnit currencyUnit : currencyUnits) {
            if (currencyUnit.getInputKey().equals(shortCutChar)) {
                return currencyUnit;
            }
        }
        return null;
    }

    public ArrayList<FevUnit> getPossibleUnits()
    {
        // Returns the same live list as getUnits.
        return units;
    }

    public int getCurrencySymbolType()
    {
        return currencySymbolType;
    }

    public void setCurrencySymbolType(int currencySymbolType)
    {
        // Values other than 0 or 1 are reported, yet the next line still stores them.
        if (currencySymbolType != 0 && currencySymbolType != 1) {
            Log.fatal("Unknown currency symbol type: %d", currencySymbolType);
        }
        this.currencySymbolType = currencySymbolType;
    }

    public int getMaxUnitLength()
    {
        int maxUnitLength = 0;
        for (FevUnit unit : units) {
            // Counts characters of each stored unit's plain symbol, not pixels; the result is 0
            // for an empty list.
            maxUnitLength = Math.max(maxUnitLength, unit.getSymbol().length());
        }
        return maxUnitLength;
    }

    public void setUnits(ArrayList<FevUnit> units)
    {
        // Stores the caller's list itself, so later changes to that list change this object.
        this.units = units;
    }

    @Override
    protected void writeSpecializedData(FevOutputStream out) throws FevStreamException
    {
        // The layout is a count, then each unit, then the symbol type; the V1 and V4 readers
        // expect this same order.
        out.writeInt(units.size());
        for (FevUnit unit : units) {
            unit.write(out);
        }
        out.writeInt(currencySymbolType);
    }

    @Override
    public void readSpecializedData(FevInputStream in) throws FevStreamException
    {
        // The version is taken from the object before this runs; versions 1 and 4 have readers,
        // and anything else goes to Log.fatal.
        switch (getVersion()) {
            case 0:
                Log.fatal("Invalid version: %d", getVersion());
                break;
            case 1:
                readSpecializedData_V1(in);
                break;
            case 4:
                readSpecializedData_V4(in);
                break;
            default:
                Log.fatal("Unknown version for FevUnitComponentData: %d", getVersion());
        }
        // After loading either older or current data, the object is marked as the current version.
        setVersion(UNIT_COMPONENT_VERSION);
    }

    public void readSpecializedData_V1(FevInputStream in) throws FevStreamException
    {
        int numberUnitCodes = in.readInt();
        // Replaces any existing list, so earlier units do not survive a read.
        units = new ArrayList<>();
        for (int i = 0; i < numberUnitCodes; i++) {
            // Each unit reads its own encoding from the stream, matching unit.write in
            // writeSpecializedData.
            FevUnit unit = FevUnit.constructFevUnitFromInputStream(in);
            units.add(unit);
        }
        currencySymbolType = in.readInt();
    }

    public void readSpecializedData_V4(FevInputStream in) throws FevStreamException
    {
        int numberUnitCodes = in.readInt();
        units = new ArrayList<>();
        for (int i = 0; i < numberUnitCodes; i++) {
            FevUnit unit = FevUnit.constructFevUnitFromInputStream(in);
            units.add(unit);
        }
        currencySymbolType = in.readInt();
    }

    public static FevUnitComponentData constructFevUnitComponentDataFromInputStream
    (FevQuantityAncillaryData quantityAncillaryData, FevInputStream in) throws FevStreamException
    {
        // Binds the new instance to its owner first, then fills it through read.
        FevUnitComponentData unitComponentData = new FevUnitComponentData(quantityAncillaryData);
        unitComponentData.read(in);
        return unitComponentData;
    }
}
