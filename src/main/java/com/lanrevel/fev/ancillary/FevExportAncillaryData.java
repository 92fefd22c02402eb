/*
 * Holds the per-field data of an export field, reusing the base field data's copying and streaming
 * unchanged while refusing size and default-value requests, which go to Log.fatal. Construction
 * and every read both leave the version at 5, so anything written afterwards carries the current
 * export version.
 */
package com.lanrevel.fev.ancillary;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.atomicfielddata.FevAtomicFieldAncillaryData;
import com.lanrevel.fev.fevatomic.fevexpression.FevExportField;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevExportAncillaryData extends FevFieldAncillaryData {

    /**
     * Set by the constructor and again after each read, replacing whatever version the stream
     * held.
     */
    private static final byte CURRENT_EXPORT_ANCILLARY_DATA_VERSION = 5;

    public FevExportAncillaryData(FevExportField owner) {

        super(owner);
        setVersion(CURRENT_EXPORT_ANCILLARY_DATA_VERSION);

    }

    @Override
    public FevDimension getSizeCalculatedFromSpecAndLayout(FevDBState dbState) {
        // Export fields have no layout size; if Log.fatal returns, callers get null.
        Log.fatal("Method getSizeCalculatedFromSpecAndLayout should not be called for class: FevExportAncillaryData");
        return null;

    }

    @Override
    public void setDefaultValues(FevString label, FevDBState dbState) {
        Log.fatal("Method setDefaultValues should not be called for class: FevExportAncillaryData");

    }

    @Override
    public FevDimension getSize() {
        Log.fatal("Method getSize should not be called for class: FevExportAncillaryData");
        return null;
    }

    /**
     * Builds a fresh instance for the new owner and then pulls this instance's state into it, so
     * the copy belongs to copyOwner.
     */
    public FevExportAncillaryData copy(FevExportField copyOwner) {
        FevExportAncillaryData exportAncillaryData = new FevExportAncillaryData(copyOwner);
        exportAncillaryData.copyData(this);
        return exportAncillaryData;
    }

    protected void copyData(FevAtomicFieldAncillaryData source) {
        super.copyData(source);
    }

    @Override
    public void readSpecializedData(FevInputStream in) throws FevStreamException {
        super.readSpecializedData(in);
        // Runs after the base reader has picked its layout from the stored version, so the stored
        // value drives parsing and is only then replaced.
        setVersion(CURRENT_EXPORT_ANCILLARY_DATA_VERSION);
    }

    @Override
    protected void writeSpecializedData(FevOutputStream out) throws FevStreamException {
        super.writeSpecializedData(out);
    }

    public static FevExportAncillaryData constructFevExportAncillaryDataFromInputStream(FevExportField owner,
            FevInputStream in) throws FevStreamException {
        // Created at the current version first; read then fills the fields from the stream.
        FevExportAncillaryData exportAncillaryData = new FevExportAncillaryData(owner);
        exportAncillaryData.read(in);
        return exportAncillaryData;
    }
}
