/*
 * Ancillary data for code fields. It owns a code data component that holds the code input
 * specification and sits to the right of the label, and it forwards most queries to that
 * component. The component list holds the data component and the label, so the inherited default
 * size covers both. Copying and stream reading each build a fresh instance through the constructor
 * and then replace its data component. In the stream, the base data comes first, then the data
 * component.
 */
package com.lanrevel.fev.ancillary.atomicfielddata;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.FevFieldAncillaryData;
import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fev.ancillary.component.data.FevCodeDataComponentData;
import com.lanrevel.fev.fevatomic.fevcode.FevCode;
import com.lanrevel.fev.fevatomic.inputspecification.code.FevCodeInputSpecification;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevCodeString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevCodeAncillaryData extends FevAtomicFieldAncillaryData {

	/**
	 * Created in the constructor and replaced by copy and readSpecializedData; each version is
	 * built with this instance as owner.
	 */
	private FevCodeDataComponentData dataComponentData;

	public FevCodeAncillaryData(FevCode codeField) {
		super(codeField);
		this.setVersion(CODE_ANCILLARY_DATA_VERSION);
		dataComponentData = new FevCodeDataComponentData(this); 
	}

	public FevCodeInputSpecification getCodeInputSpecification() {
		return dataComponentData.getCodeInputSpecification();
	}
	
	@Override
	public void setSpecializedAtomicFieldDefaultValues(FevDBState fevDBState) {
		// Immutable instances are reported as fatal before any default is changed.
		if ( isImmutable() ) Log.fatal("Cannot setSpecializedAtomicFieldDefaultValues in an immutable instance of FevCodeAncillaryData");
		dataComponentData.setDefaultValues(fevDBState);
		// Positioning uses the label component's state, so the label defaults must already be set,
		// as setDefaultValues ensures.
		dataComponentData.setToRightOf(getLabelComponentData(), fevDBState);
	}
	
	@Override
	public ArrayList<FevComponentData> getComponentDataList() {
		// A new list is built on each call, so callers can modify it without changing this object.
		ArrayList<FevComponentData> componentDataList = new ArrayList<FevComponentData>();
		componentDataList.add(dataComponentData);
		componentDataList.add(getLabelComponentData());
		return componentDataList;
	}
	
	public FevCodeDataComponentData getDataComponentData() {
		return dataComponentData;
	}
	
	public boolean isDataTransforming() {
		return dataComponentData.isDataTransforming();
	}
	public boolean hasSequentialPart() {
		return getCodeInputSpecification().hasSequentialSubComponent();
	}
	
	public int getNumberNonSequentialSubComponents() {
		return dataComponentData.getNumberNonSequentialSubComponents();
	}
	/**
	 * Fills in defaults from an existing form into the given code input.
	 */
	public FevCodeString fillInExistingFormDefaults(FevCodeString codeInput, FevDBState fevDBState) {
		return dataComponentData.fillInExistingFormDefaults(codeInput, fevDBState);
	}
	
	/**
	 * Builds the field rectangle at the origin from getSize, which is 100x20 when no size was set.
	 * Builds the data component rectangle from its position and size, insets it by 2 on each axis,
	 * and returns the field rectangle's isSubset result for it.
	 */
	public boolean isDataComponentVisible(FevDBState fevDBState){		
		FevDimension fevFieldSize = this.getSize();		
		FevPoint posDataComponent = this.dataComponentData.getPosition();
		FevDimension sizeDataComponent = this.dataComponentData.getSize();
		
		FevRectangle rFieldSize = new FevRectangle(new FevPoint(0,0),fevFieldSize);
		FevRectangle rDataComponentSize = new FevRectangle(posDataComponent,sizeDataComponent);
		rDataComponentSize = rDataComponentSize.getInsetRectangle(2, 2); 
		if(rFieldSize.isSubset(rDataComponentSize))
			return(true);
		else
			return(false);
	}
	
	public FevCodeAncillaryData copy(FevCode codeField){
		FevCodeAncillaryData newCodeAncillaryData = new FevCodeAncillaryData(codeField);
		// copyData runs first, so the base fields and label come from this instance; the
		// constructor's fresh data component is then replaced by a copy owned by the new instance.
		newCodeAncillaryData.copyData(this);
		newCodeAncillaryData.dataComponentData = this.dataComponentData.copy(newCodeAncillaryData);
		return newCodeAncillaryData;
	}
	
	public FevFieldAncillaryData copy(FevField codeField){
		// Type-checked entry point for callers holding a generic field; a non-code field is
		// reported as fatal before the cast.
		if ( ! (codeField instanceof FevCode)) Log.fatal("Expecting FevCode. Found %s", codeField.getClass());
		return copy((FevCode)codeField);
	}
	
	@Override
	public void readSpecializedData(FevInputStream inputStream) throws FevStreamException {
		super.readSpecializedData(inputStream);
		// Read after the base size and label, matching the order used by writeSpecializedData.
		dataComponentData = FevCodeDataComponentData.constructFevCodeDataComponentDataFromInputStream(this, inputStream);
		// Resets the version after the read, so the instance carries this class's current version.
		this.setVersion(CODE_ANCILLARY_DATA_VERSION);
	}
	
	protected void writeSpecializedData(FevOutputStream outputStream) throws FevStreamException {
		super.writeSpecializedData(outputStream);
		dataComponentData.write(outputStream);
	}
	
	public static FevCodeAncillaryData constructFevCodeAncillaryDataFromInputStream(FevCode codeField, FevInputStream inputStream) throws FevStreamException {
		// The default data component built by the constructor is discarded when read replaces it.
		FevCodeAncillaryData fevCodeAncillaryData = new FevCodeAncillaryData(codeField);
		fevCodeAncillaryData.read(inputStream);
		return fevCodeAncillaryData;
	}
	
	
	private static final byte CODE_ANCILLARY_DATA_VERSION = 5;  
			
}
