/*
 * Ancillary data for date fields, holding one date data component that carries the default date
 * and the JSON encoding. Unlike the code and description variants, its component list omits the
 * label, so the inherited default-size calculation measures only the data component. Stream data
 * follows the base layout with the data component appended. Copying rebuilds the instance and then
 * swaps in a copied component.
 */
package com.lanrevel.fev.ancillary.atomicfielddata;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fev.ancillary.component.data.FevDateDataComponentData;
import com.lanrevel.fev.fevatomic.FevDateField;
import com.lanrevel.fev.fevcalendar.FevDate;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevDateAncillaryData extends FevAtomicFieldAncillaryData {

	// Fields
	private FevDateDataComponentData dataComponentData;
	
	// Constructors
	public FevDateAncillaryData(FevDateField dateFieldField) {
		super(dateFieldField);
		this.setVersion(DATE_ANCILLARY_DATA_VERSION);
		// Built with this instance as owner; copy, setDataComponentData and readSpecializedData
		// replace it.
		this.dataComponentData = new FevDateDataComponentData(this);
		// by default, dates are not required
		setRequired(false);
	}
	
	// Methods
	public FevDateAncillaryData copy(FevDateField dateField){
		FevDateAncillaryData dateFA = new FevDateAncillaryData(dateField);
		dateFA.copyData(this);
		// Replaces the constructor's component with a copy owned by dateFA, after copyData has
		// brought over the base fields.
		dateFA.dataComponentData = this.dataComponentData.copy(dateFA);
		return dateFA;
	}

	public FevDateDataComponentData getDataComponentData() {
		return dataComponentData;
	}
	
	public FevDate getDateDefaultValue() {
		return dataComponentData.getDefaultDateValue();
	}
	
	public void setSpecializedAtomicFieldDefaultValues(FevDBState fevDBState){
		if ( isImmutable() ) Log.fatal("Cannot setSpecializedAtomicFieldDefaultValues in an immutable instance of FevDateAncillaryData");
		dataComponentData.setDefaultValues(fevDBState);
		// Placed relative to the label, even though the label is not in getComponentDataList.
		dataComponentData.setToRightOf(getLabelComponentData(), fevDBState);
	}
	
	public void setDataComponentData(FevDateDataComponentData dataComponentData) {
		if ( isImmutable() ) Log.fatal("Cannot setDataComponentData in an immutable instance of FevDateAncillaryData");
		this.dataComponentData = dataComponentData;
	}
	
	public ArrayList<FevComponentData> getComponentDataList() {
		// Only the data component is listed, so getDataComponent finds it and
		// calculateDefaultFieldPanelSize ignores the label.
		ArrayList<FevComponentData> componentDataList = new ArrayList<FevComponentData>();
		componentDataList.add(dataComponentData);
		return componentDataList;
	}

	
	@Override
	public void writeSpecializedData(FevOutputStream outputStream) throws FevStreamException {
		super.writeSpecializedData(outputStream);
		dataComponentData.write(outputStream);
	}
	
	@Override
	public void readSpecializedData(FevInputStream inputStream) throws FevStreamException {
		super.readSpecializedData(inputStream);
		// Must follow the base read, since writeSpecializedData writes the base data before the
		// data component.
		dataComponentData = FevDateDataComponentData.constructFevDateDataComponentDataFromInputStream(this, inputStream);
		this.setVersion(DATE_ANCILLARY_DATA_VERSION);
	}
	
	public static FevDateAncillaryData constructFevDateAncillaryDataFromInputStream(FevDateField dateField, FevInputStream inputStream) throws FevStreamException {
		// The constructor creates a default component, which read then replaces from the stream.
		FevDateAncillaryData dateFieldAncillaryData = new FevDateAncillaryData(dateField);
		dateFieldAncillaryData.read(inputStream);
		return dateFieldAncillaryData;
	}

	public void addSpecializedJSONEncoding(FevJSONObjectValue jsonObjectValue) {
		// Adds the data component's entries to the given JSON object.
		dataComponentData.addSpecializedJSONEncoding(jsonObjectValue);
	}
	
	
	// Static fields
	private static final byte DATE_ANCILLARY_DATA_VERSION = 5;  
		
}
