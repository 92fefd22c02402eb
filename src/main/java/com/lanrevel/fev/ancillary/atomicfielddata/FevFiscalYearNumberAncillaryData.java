/*
 * Ancillary data for fiscal-year-number fields, holding one fiscal-year data component laid out to
 * the right of the label. Defaults, copying and stream handling follow the same pattern as the
 * other atomic variants. The base class handles the label and size, and this class appends, copies
 * or reads its data component after that.
 */
package com.lanrevel.fev.ancillary.atomicfielddata;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fev.ancillary.component.data.calendar.FevFiscalYearNumberDataComponentData;
import com.lanrevel.fev.fevatomic.fevcode.FevFiscalYearNumber;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevFiscalYearNumberAncillaryData extends FevAtomicFieldAncillaryData {

	// Fields
	private FevFiscalYearNumberDataComponentData dataComponentData;
	
	// Constructors
	public FevFiscalYearNumberAncillaryData(FevFiscalYearNumber fevFiscalYearCode) {
		super(fevFiscalYearCode);
		this.setVersion(FISCAL_YEAR_CODE_ANCILLARY_DATA_VERSION);
		this.dataComponentData = new FevFiscalYearNumberDataComponentData(this); 		
	}
	
	// Methods
	public void setSpecializedAtomicFieldDefaultValues(FevDBState fevDBState) {
		// Immutable instances are reported as fatal before any default changes.
		if ( isImmutable() ) Log.fatal("Cannot setDataComponentData in an immutable instance of FevFiscalYearNumberAncillaryData");
		dataComponentData.setDefaultValues(fevDBState);
		// Uses the label's position, so the label defaults must already be in place, as
		// setDefaultValues ensures.
		dataComponentData.setToRightOf(getLabelComponentData(), fevDBState);
	}
	
	@Override
	public ArrayList<FevComponentData> getComponentDataList() {
		// Both components are listed, so the default size and getDataComponent see the data
		// component as well as the label.
		ArrayList<FevComponentData> componentDataList = new ArrayList<FevComponentData>();
		componentDataList.add(dataComponentData);
		componentDataList.add(getLabelComponentData());
		return componentDataList;
	}
	
	public FevFiscalYearNumberAncillaryData copy(FevFiscalYearNumber fevFiscalYearCode){
		FevFiscalYearNumberAncillaryData fevFiscalYearCodeAncillaryData = new FevFiscalYearNumberAncillaryData(fevFiscalYearCode);
		fevFiscalYearCodeAncillaryData.copyData(this);
		// copyData first brings over the base fields and label; then the constructor's component
		// is replaced by a copy owned by the new instance.
		fevFiscalYearCodeAncillaryData.dataComponentData = this.dataComponentData.copy(fevFiscalYearCodeAncillaryData);
		return fevFiscalYearCodeAncillaryData;
	}

	public FevFiscalYearNumberDataComponentData getDataComponentData() {
		return dataComponentData;
	}

	public void setDataComponentData(FevFiscalYearNumberDataComponentData dataComponentData) {
		this.dataComponentData = dataComponentData;
	}
	
	@Override
	public void writeSpecializedData(FevOutputStream outputStream) throws FevStreamException {
		super.writeSpecializedData(outputStream);
		// Written after the base data, in the order readSpecializedData expects.
		dataComponentData.write(outputStream);
	}
	
	public void readSpecializedData(FevInputStream inputStream) throws FevStreamException {
		super.readSpecializedData(inputStream);
		dataComponentData = FevFiscalYearNumberDataComponentData.constructFevFiscalYearCodeDataComponentDataFromInputStream(this, inputStream);
		// Resets the version to this class's value after reading.
		this.setVersion(FISCAL_YEAR_CODE_ANCILLARY_DATA_VERSION);
	}
	
	public static FevFiscalYearNumberAncillaryData constructFevFiscalYearCodeAncillaryDataFromInputStream(FevFiscalYearNumber fevFiscalYearCode, FevInputStream inputStream) throws FevStreamException {
		// The default component built by the constructor is replaced when read processes the
		// stream.
		FevFiscalYearNumberAncillaryData fevFiscalYearCodeAncillaryData = new FevFiscalYearNumberAncillaryData(fevFiscalYearCode);
		fevFiscalYearCodeAncillaryData.read(inputStream);
		return fevFiscalYearCodeAncillaryData;
	}
	
	
	// Static fields
	private static final byte FISCAL_YEAR_CODE_ANCILLARY_DATA_VERSION = 5;  
			
}
