/*
 * Holds the layout data for a fiscal-year reference field: one data component, placed beside the
 * inherited label component. The constructor stamps version 5 and creates a fresh data component.
 * Reading replaces that component with one decoded after the superclass's part. Writing emits the
 * parts in the same order, so the two must change together. copy builds a new instance for a new
 * owner, copies the inherited state, then copies the component with the new instance as its owner.
 */
package com.lanrevel.fev.ancillary.atomicfielddata;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fev.ancillary.component.data.FevFiscalYearRefDataComponentData;
import com.lanrevel.fev.fevcalendar.FevFiscalYearRef;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevFiscalYearRefAncillaryData extends FevAtomicFieldAncillaryData {

    /**
     * Set by the constructor and again at the end of readSpecializedData, so an instance that has
     * been read reports version 5 whatever its stream held.
     */
    private static final byte FISCAL_YEAR_REF_ANCILLARY_DATA_VERSION = 5;

    private FevFiscalYearRefDataComponentData dataComponentData;

    public FevFiscalYearRefAncillaryData(FevFiscalYearRef fiscalYearRef) {
        super(fiscalYearRef);
        setVersion(FISCAL_YEAR_REF_ANCILLARY_DATA_VERSION);
        // The component is owned by this instance; readSpecializedData and copy each replace this
        // first one.
        dataComponentData = new FevFiscalYearRefDataComponentData(this);
    }

    @Override
    public void setSpecializedAtomicFieldDefaultValues(FevDBState dbState) {
        if (isImmutable())
            Log.fatal("Cannot setDataComponentData in an immutable instance of FevFiscalYearRefAncillaryData");
        dataComponentData.setDefaultValues(dbState);
        dataComponentData.setToRightOf(getLabelComponentData(), dbState);
    }

    @Override
    public ArrayList<FevComponentData> getComponentDataList() {
        // Each call builds a new list with the data component first and the label second, so
        // changing the list does not change this object.
        ArrayList<FevComponentData> components = new ArrayList<FevComponentData>();
        components.add(dataComponentData);
        components.add(getLabelComponentData());

        return components;
    }

    public FevFiscalYearRefAncillaryData copy(FevFiscalYearRef copyOwner) {

        FevFiscalYearRefAncillaryData codeAncillaryData = new FevFiscalYearRefAncillaryData(copyOwner);
        // copyData runs first, then the component is copied against the new instance, which
        // replaces the one its constructor made.
        codeAncillaryData.copyData(this);

        codeAncillaryData.dataComponentData = dataComponentData.copy(codeAncillaryData);

        return codeAncillaryData;

    }

    @Override
    public void readSpecializedData(FevInputStream in) throws FevStreamException {
        super.readSpecializedData(in);

        // Must come after super.readSpecializedData, because writeSpecializedData writes the
        // superclass part before this component.
        dataComponentData = FevFiscalYearRefDataComponentData.constructFevFiscalYearRefDataComponentDataFromInputStream(this, in);

        setVersion(FISCAL_YEAR_REF_ANCILLARY_DATA_VERSION);
    }

    @Override
    protected void writeSpecializedData(FevOutputStream out) throws FevStreamException {
        super.writeSpecializedData(out);

        dataComponentData.write(out);

    }

    /**
     * Builds an instance owned by owner and fills it from in through the inherited read.
     */
    public static FevFiscalYearRefAncillaryData constructFevFiscalYearRefAncillaryDataFromInputStream(FevFiscalYearRef owner, FevInputStream in) throws FevStreamException {

        FevFiscalYearRefAncillaryData ancillaryData = new FevFiscalYearRefAncillaryData(owner);

        ancillaryData.read(in);

        return ancillaryData;
    }

}
