/*
 * Holds the layout data for a multi-line text field: one data component and a flag for text that
 * spreads over several pages. Size queries go straight to the data component. isRequired always
 * answers false. The component list holds only the data component, with no label. Streams in
 * versions 1, 2 and 5 are accepted, and versions 2 and 5 share one layout. writeSpecializedData
 * emits the superclass part, then the component, then the flag, and readSpecializedData restamps
 * version 5 afterwards.
 */
package com.lanrevel.fev.ancillary.atomicfielddata;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fev.ancillary.component.data.FevMultiLineTextFieldDataComponentData;
import com.lanrevel.fev.fevatomic.multiline.FevMultiLineTextField;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevMultiLineTextFieldAncillaryData extends FevAtomicFieldAncillaryData {

    /**
     * readSpecializedData accepts versions 1, 2 and 5 only; any other value, 3 and 4 included,
     * goes to Log.fatal.
     */
    private static final byte MULTI_LINE_TEXT_ANCILLARY_DATA_VERSION = 5;

    private FevMultiLineTextFieldDataComponentData dataComponentData;
    /**
     * Read from the stream only for versions 2 and 5; version 1 data leaves it false.
     */
    private boolean multiplePages = false;//multiline spread through pages

    public FevMultiLineTextFieldAncillaryData(FevMultiLineTextField staticMultiLineText) {
        super(staticMultiLineText);
        setVersion(MULTI_LINE_TEXT_ANCILLARY_DATA_VERSION);
        dataComponentData = new FevMultiLineTextFieldDataComponentData(this);

        // Immutability is cleared just long enough to set onlyPersistWithMasterForm to false, then
        // set again. The instance therefore leaves the constructor immutable, and
        // setSpecializedAtomicFieldDefaultValues reports through Log.fatal unless immutability is
        // cleared first.
        setImmutable(false);
        setOnlyPersistWithMasterForm(false);
        setImmutable(true);

    }

    /**
     * Both size queries delegate to the data component with the same dbState.
     */
    @Override
    public FevDimension getSizeCalculatedFromSpecAndLayout(FevDBState dbState) {
        return dataComponentData.getSizeCalculatedFromSpecAndLayout(dbState);
    }

    public FevDimension getSizeCalculatedFromSpec(FevDBState dbState) {
        return dataComponentData.getSizeCalculatedFromSpec(dbState);
    }

    public boolean isMultiplePages() {
        return multiplePages;
    }


    public void setMultiplePages(boolean multiplePages) {
        this.multiplePages = multiplePages;
    }

    @Override
    public boolean isOnlyPersistWithMasterForm() {

        return super.isOnlyPersistWithMasterForm();
    }

    /**
     * Always false, whatever required state the superclass holds.
     */
    @Override
    public boolean isRequired() {
        return false;
    }

    public boolean isOutlined() { return dataComponentData.isOutlined(); }

    public boolean isUnderlined() { return dataComponentData.isUnderlined(); }

    @Override
    public void setSpecializedAtomicFieldDefaultValues(FevDBState dbState) {
        if (isImmutable())
            Log.fatal("Cannot setSpecializedAtomicFieldDefaultValues in an immutable instance of FevMultiLineTextFieldAncillaryData");
        dataComponentData.setDefaultValues(dbState);
        dataComponentData.setToRightOf(getLabelComponentData(), dbState);
    }

    /**
     * Goes through the inherited getDataComponent rather than the field, and the cast needs that
     * result to be a FevMultiLineTextFieldDataComponentData.
     */
    public FevMultiLineTextFieldDataComponentData getMultiLineTextFieldDataComponentData() {
        return (FevMultiLineTextFieldDataComponentData) getDataComponent();
    }

    @Override
    public ArrayList<FevComponentData> getComponentDataList() {
        // Unlike the other ancillary types, no label component is listed, only the data component.
        ArrayList<FevComponentData> components = new ArrayList<FevComponentData>();

        components.add(dataComponentData);
        return components;
    }

    public FevMultiLineTextFieldAncillaryData copy(FevMultiLineTextField copyOwner) {
        FevMultiLineTextFieldAncillaryData multiLineTextFieldAncillaryData = new FevMultiLineTextFieldAncillaryData(
                copyOwner);

        // copyData runs first, then the component is copied with the new instance as its owner,
        // replacing the one the constructor made.
        multiLineTextFieldAncillaryData.copyData(this);

        multiLineTextFieldAncillaryData.dataComponentData = dataComponentData.copy(multiLineTextFieldAncillaryData);
        multiLineTextFieldAncillaryData.multiplePages = multiplePages;
        return multiLineTextFieldAncillaryData;
    }

    @Override
    public void readSpecializedData(FevInputStream in) throws FevStreamException {
        // For example, a version 1 stream holds no multiplePages byte, so the flag keeps its false
        // default.
        switch (getVersion()) {
        case 1:
            readMultiLineTextSpecializedData_V1(in);
            break;
        case 2:
            readMultiLineTextSpecializedData_V2(in);
            break;
        case 5:
            readMultiLineTextSpecializedData_V5(in);
            break;
        default:
            Log.fatal("Unknown Multi line Text Ancillary Data version: %d", getVersion());
            break;
        }

        // After any accepted layout the instance reports version 5, the layout
        // writeSpecializedData emits.
        setVersion(MULTI_LINE_TEXT_ANCILLARY_DATA_VERSION);

    }

    public void readMultiLineTextSpecializedData_V1(FevInputStream in) throws FevStreamException {
        super.readSpecializedData(in);
        dataComponentData = FevMultiLineTextFieldDataComponentData
                .constructFevTextFieldDataComponentDataFromInputStream(this, in);
    }

    public void readMultiLineTextSpecializedData_V2(FevInputStream in) throws FevStreamException {
        super.readSpecializedData(in);
        dataComponentData = FevMultiLineTextFieldDataComponentData
                .constructFevTextFieldDataComponentDataFromInputStream(this, in);
        multiplePages = in.readBoolean();
    }

    /**
     * Reads exactly the same fields as version 2.
     */
    public void readMultiLineTextSpecializedData_V5(FevInputStream in) throws FevStreamException {
        super.readSpecializedData(in);
        dataComponentData = FevMultiLineTextFieldDataComponentData
                .constructFevTextFieldDataComponentDataFromInputStream(this, in);
        multiplePages = in.readBoolean();
    }

    @Override
    protected void writeSpecializedData(FevOutputStream out) throws FevStreamException {
        super.writeSpecializedData(out);

        dataComponentData.write(out);
        // The flag comes after the component, matching the version 2 and 5 readers.
        out.writeBoolean(multiplePages);
    }

    /**
     * Despite its name, builds a multi-line text ancillary instance owned by owner and fills it
     * from in through the inherited read.
     */
    public static FevMultiLineTextFieldAncillaryData constructFevStaticTextAncillaryDataFromInputStream(
            FevMultiLineTextField owner, FevInputStream in) throws FevStreamException {
        FevMultiLineTextFieldAncillaryData ancillaryDataMultiLine;
        ancillaryDataMultiLine = new FevMultiLineTextFieldAncillaryData(owner);

        ancillaryDataMultiLine.read(in);

        return ancillaryDataMultiLine;
    }

}
