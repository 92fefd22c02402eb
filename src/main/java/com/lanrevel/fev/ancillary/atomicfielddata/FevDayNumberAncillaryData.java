/*
 * Ancillary data for day-number fields, which have no data component of their own; only the
 * inherited label and size are kept. Defaults, copying and stream reading rely entirely on the
 * base class, and this class only fixes its version.
 */
package com.lanrevel.fev.ancillary.atomicfielddata;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fev.fevatomic.fevcode.FevDayNumber;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;

import java.util.ArrayList;

public class FevDayNumberAncillaryData extends FevAtomicFieldAncillaryData {

	public FevDayNumberAncillaryData(FevDayNumber fevPeriodCode) {
		super(fevPeriodCode);
		this.setVersion(DAY_NUMBER_ANCILLARY_DATA_VERSION);
	}
	
	@Override
	public void setSpecializedAtomicFieldDefaultValues(FevDBState fevDBState) {
	}
	
	@Override
	public ArrayList<FevComponentData> getComponentDataList() {
		// Only the label is listed, so the inherited getDataComponent and getEditSpec find no data
		// component here and log fatal.
		ArrayList<FevComponentData> componentDataList = new ArrayList<FevComponentData>();
		componentDataList.add(getLabelComponentData());
		return componentDataList;
	}
	
	// Methods
	public FevDayNumberAncillaryData copy(FevDayNumber fevPeriodCode){
		FevDayNumberAncillaryData newCodeAncillaryData = new FevDayNumberAncillaryData(fevPeriodCode);
		// copyData covers all the state this class has: base fields, size and a copied label.
		newCodeAncillaryData.copyData(this);
		return newCodeAncillaryData;
	}
	
	@Override
	public void readSpecializedData(FevInputStream inputStream) throws FevStreamException {
		super.readSpecializedData(inputStream);
		// No extra data is read; only the version is reset to this class's value.
		this.setVersion(DAY_NUMBER_ANCILLARY_DATA_VERSION);
	}
	
	protected void writeSpecializedData(FevOutputStream outputStream) throws FevStreamException {
		// Writes nothing beyond the base data, which keeps the stream symmetric with
		// readSpecializedData.
		super.writeSpecializedData(outputStream);
	}

	
	public static FevDayNumberAncillaryData constructFevPeriodCodedAncillaryDataFromInputStream(FevDayNumber fevPeriodCode, FevInputStream inputStream) throws FevStreamException {
		FevDayNumberAncillaryData fevCodeAncillaryData = new FevDayNumberAncillaryData(fevPeriodCode);
		fevCodeAncillaryData.read(inputStream);
		return fevCodeAncillaryData;
	}
	
	private static final byte DAY_NUMBER_ANCILLARY_DATA_VERSION = 5;
}
