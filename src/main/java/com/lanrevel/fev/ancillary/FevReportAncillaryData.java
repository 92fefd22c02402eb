/*
 * Ancillary data for a report field, built the same way as the procedure variant. All stored state
 * lives in FevFieldAncillaryData, copying and stream I/O delegate to it, and after a read the
 * version is reset to 5. getSize, setDefaultValues and getSizeCalculatedFromSpecAndLayout only log
 * a fatal message, so no report-field size or default values come from this class.
 */
package com.lanrevel.fev.ancillary;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.atomicfielddata.FevAtomicFieldAncillaryData;
import com.lanrevel.fev.fevatomic.fevexpression.FevReportField;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevReportAncillaryData extends FevFieldAncillaryData {
	private static final byte CURRENT_REPORT_ANCILLARY_DATA_VERSION = 5;
	
	public FevReportAncillaryData(FevReportField reportField) {
		super(reportField);
		
		setVersion(CURRENT_REPORT_ANCILLARY_DATA_VERSION);
	}

	
	@Override
	public FevDimension getSizeCalculatedFromSpecAndLayout(FevDBState dbState) {
		Log.fatal("Method getSizeCalculatedFromSpecAndLayout should not be called for class: FevReportAncillaryData");
		
		return null;
	}


	@Override
	public void setDefaultValues(FevString label, FevDBState dbState) {
		Log.fatal("Method setDefaultValues should not be called for class: FevReportAncillaryData");
		
	}

	@Override
	public FevDimension getSize() {
		Log.fatal("Method getSize should not be called for class: FevReportAncillaryData");
		
		return null;
	}

	/**
	 * Ownership passes to copyOwner through the constructor. copyData then transfers only the
	 * inherited fields, because this class declares none.
	 */
	public FevReportAncillaryData copy(FevReportField copyOwner) {
		FevReportAncillaryData reportAncillaryData = new FevReportAncillaryData(copyOwner);

		reportAncillaryData.copyData(this);

		return reportAncillaryData;
	}

	protected void copyData(FevAtomicFieldAncillaryData source) {
		super.copyData(source);
	}
	
	public void readSpecializedData(FevInputStream in) throws FevStreamException {
		super.readSpecializedData(in);
		
		setVersion(CURRENT_REPORT_ANCILLARY_DATA_VERSION);
	}
	
	protected void writeSpecializedData(FevOutputStream out) throws FevStreamException{
		super.writeSpecializedData(out);
	}
	
	/**
	 * The owner is set in the constructor before read fills the inherited data, and
	 * readSpecializedData then restamps the version to 5.
	 */
	public static FevReportAncillaryData constructFevReportAncillaryDataFromInputStream(FevReportField owner, FevInputStream in) throws FevStreamException {
		FevReportAncillaryData reportAncillaryData = new FevReportAncillaryData(owner);
		reportAncillaryData.read(in);
		return reportAncillaryData;
	}
}
