/*
 * Ancillary data for description fields. It owns a description data component whose input
 * specification supplies the mask and edit spec. It also computes a size from spec and layout,
 * overriding the base version that only logs fatal. Defaults mark the field required and place the
 * data component to the right of the label. Stream data is the base data followed by the data
 * component, and JSON encoding adds the base entries before the component's.
 */
package com.lanrevel.fev.ancillary.atomicfielddata;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fev.ancillary.component.data.FevDescriptionDataComponentData;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.fevatomic.inputspecification.FevDescriptionInputSpecification;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevDescriptionAncillaryData extends FevAtomicFieldAncillaryData {

	// Fields
	private FevDescriptionDataComponentData dataComponentData;
	
	// Constructors
	public FevDescriptionAncillaryData(FevDescription stringField) {
		super(stringField);
		this.setVersion(DESCRIPTION_ANCILLARY_DATA_VERSION);
		this.dataComponentData = new FevDescriptionDataComponentData(this);
	}
	
	// Methods
	public FevDescriptionDataComponentData getDataComponentData() {
		return dataComponentData;
	}
	
	public FevString getMask() {
		return getDataComponentData().getDescriptionInputSpecification().getMask();
	}
	
	public void setDataComponentData(FevDescriptionDataComponentData dataComponentData) {
		// Guarded so that immutable instances keep their existing component.
		if ( isImmutable() ) Log.fatal("Cannot setDataComponentData in an immutable instance of FevDescriptionAncillaryData");
		this.dataComponentData = dataComponentData;
	}
	
	public void setSpecializedAtomicFieldDefaultValues(FevDBState fevDBState) {
		// Description fields default to required, unlike date fields, which the date constructor
		// makes optional.
		setRequired(true);
		dataComponentData.setDefaultValues(fevDBState);
		dataComponentData.setToRightOf(getLabelComponentData(), fevDBState);
	}
	
	@Override
	public ArrayList<FevComponentData> getComponentDataList() {
		// Data component first, then label; both count toward the default size.
		ArrayList<FevComponentData> componentDataList = new ArrayList<FevComponentData>();
		componentDataList.add(dataComponentData);
		componentDataList.add(getLabelComponentData());
		return componentDataList;
	}
	
	public boolean isDataEntryAllowed(){
		// A field labelled with the form-name label never accepts data entry; any other label
		// falls back to the base rule.
		if(this.getLabel().equals(FevFormAndFieldCharacteristics.FORM_NAME_LABEL)){
			return false;
		}
		return super.isDataEntryAllowed();
	}

	public int getSpecialType() {
		return dataComponentData.getSpecialType();
	}
	
	public boolean isTranslatable() {
		return dataComponentData.isTranslatable();
	}
	
	public boolean canFormBeUniquelyDeterminedByContext(FevMasterForm referencedMasterForm, FevParseContext fevParseContext) {
		Log.fatal("not implemented yet");
		return false;
	}
	
	public FevDescriptionAncillaryData copy(FevDescription stringField){
		FevDescriptionAncillaryData stringFieldAncillaryData = new FevDescriptionAncillaryData(stringField);
		stringFieldAncillaryData.copyData(this);
		// Replaces the constructor's component with a copy owned by the new instance, after
		// copyData has copied the base fields and label.
		stringFieldAncillaryData.dataComponentData = this.dataComponentData.copy(stringFieldAncillaryData);
		return stringFieldAncillaryData;
	}

	public FevDescriptionInputSpecification getDescriptionInputSpecification() {
		return dataComponentData.getDescriptionInputSpecification();
	}
	
	public FevEditSpec getDescriptionEditSpec(FevDBState fevDBState) {
		// Asks the input specification directly, unlike the inherited getEditSpec, which asks the
		// data component found by getDataComponent.
		return getDescriptionInputSpecification().getEditSpec(fevDBState);
	}
	
	public FevDimension getSizeCalculatedFromSpecAndLayout(FevDBState fevDBState) {
		// Overrides the base method, which only logs fatal, by delegating to the data component.
		return dataComponentData.getSizeCalculatedFromSpecAndLayout(fevDBState);
	}
	
	@Override
	public void readSpecializedData(FevInputStream inputStream) throws FevStreamException {
		super.readSpecializedData(inputStream);
		// The order mirrors writeSpecializedData: base size and label first, then this component.
		dataComponentData = FevDescriptionDataComponentData.constructFevDescriptionDataComponentDataFromInputStream(this, inputStream);
		this.setVersion(DESCRIPTION_ANCILLARY_DATA_VERSION);
	}
	
	@Override
	protected void writeSpecializedData(FevOutputStream outputStream) throws FevStreamException {
		super.writeSpecializedData(outputStream);
		dataComponentData.write(outputStream);
	}
	
	public static FevDescriptionAncillaryData constructFevDescriptionAncillaryDataFromInputStream(FevDescription stringField, FevInputStream inputStream) throws FevStreamException {
		FevDescriptionAncillaryData fevCodeAncillaryData = new FevDescriptionAncillaryData(stringField);
		fevCodeAncillaryData.read(inputStream);
		return fevCodeAncillaryData;
	}
	
	public void addSpecializedJSONEncoding(FevJSONObjectValue jsonObjectValue) {
		// The base entries are added before the data component's entries.
		super.addSpecializedJSONEncoding(jsonObjectValue);
		dataComponentData.addSpecializedJSONEncoding(jsonObjectValue);
	}
	
	// Static fields
	private static final byte DESCRIPTION_ANCILLARY_DATA_VERSION = 5;  
		
}
