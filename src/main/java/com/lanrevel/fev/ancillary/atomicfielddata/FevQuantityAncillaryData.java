package com.lanrevel.fev.ancillary.atomicfielddata;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fev.ancillary.component.FevUnitComponentData;
import com.lanrevel.fev.ancillary.component.data.FevQuantityDataComponentData;
import com.lanrevel.fev.fevatomic.inputspecification.FevUnitInputSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.FevUnitValueInputSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.FevValueInputSpecification;
import com.lanrevel.fev.fevatomic.quantity.FevQuantity;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValueFormat;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevUnitValueTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevQuantityAncillaryData extends FevAtomicFieldAncillaryData
{	private static final byte QUANTITY_ANCILLARY_DATA_VERSION = 5;	

	private FevQuantityDataComponentData dataComponentData;	// specialized data for the quantity unit value
	private FevUnitComponentData unitComponentData;	// specialized data for the quantity unit

	private FevUnitValueFormat defaultUnitValueFormat;	// how the quantity is formatted

	/**
	 * Both the value component and the unit component are created with this instance as owner.
	 * Unlike pattern text fields, quantities start as not required.
	 */
	public FevQuantityAncillaryData(FevQuantity owner)
	{	super(owner);
		defaultUnitValueFormat = null;
		
		setVersion(QUANTITY_ANCILLARY_DATA_VERSION);
		
		dataComponentData = new FevQuantityDataComponentData(this);
		unitComponentData = new FevUnitComponentData(this);
		
		// flag that the field is not required by default
		setRequired(false);
	}

	@Override
	public void setSpecializedAtomicFieldDefaultValues(FevDBState structureDBState)
	{	if(isImmutable())
			Log.fatal("Cannot setSpecializedAtomicFieldDefaultValues in an immutable instance of FevQuantityAncillaryData");
		// set the default values of the quantity input data
		dataComponentData.setDefaultValues(structureDBState);
		unitComponentData.setDefaultValues(structureDBState);

		// place the data to the right of the label, and the unit to the right of the data
		dataComponentData.setToRightOf(getLabelComponentData(), structureDBState);
		unitComponentData.setToRightOf(dataComponentData, structureDBState);
	}
	
	@Override
	public ArrayList<FevComponentData> getComponentDataList()
	{	// note this adds default label to the end
		// The list order is value data, then unit, then label.
		ArrayList<FevComponentData> tArray = new ArrayList<FevComponentData>();
		tArray.add(dataComponentData);
		tArray.add(unitComponentData);
		tArray.add(getLabelComponentData());
		return tArray;
	}

	public FevQuantityDataComponentData getDataComponentData()
	{	return dataComponentData;
	}

	/**
	 * A new combined specification is built on every call from the value specification of the data
	 * component and the unit specification of the unit component.
	 */
	public FevUnitValueInputSpecification getUnitValueInputSpecification()
	{	FevValueInputSpecification valueSpecification = dataComponentData.getValueInputSpecification();
		FevUnitInputSpecification unitSpecification = unitComponentData.getUnitInputSpecification();
		return new FevUnitValueInputSpecification(valueSpecification, unitSpecification);
	}

	public FevUnitValueTextBlockTermReportFormatSpec getDefaultUnitValueTextBlockTermReportFormatSpec()
	{	// the format spec comes from the combined unit value input specification
		return getUnitValueInputSpecification().getDefaultUnitValueTextBlockTermReportFormatSpec();
	}

	public void setDataComponentData(FevQuantityDataComponentData quantityDisplayData)
	{	if(isImmutable())
			Log.fatal("Cannot setDataComponentData in an immutable instance of FevQuantityAncillaryData");
		this.dataComponentData = quantityDisplayData;
	}

	public FevUnitComponentData getUnitComponentData()
	{	return unitComponentData;
	}

	public void setUnitComponentData(FevUnitComponentData quantityDisplayInputData)
	{	if(isImmutable())
			Log.fatal("Cannot setUnitComponentData in an immutable instance of FevQuantityAncillaryData");
		this.unitComponentData = quantityDisplayInputData;
	}

	/**
     * copy method is used when another instance of the custom data object is to be defined using almost the same properties
     * This copy method must set all updateable properties in the copy which is the same as those as
     * detailed in the readSpecializedData methods
     */
	public FevQuantityAncillaryData copy(FevQuantity newAtomicFieldOwner)
	{	FevQuantityAncillaryData newQuantityUnitValue = new FevQuantityAncillaryData(newAtomicFieldOwner);
		// Inherited state is copied first. Both specialized components are then copied with the
		// new instance as owner, replacing the pair made by the constructor.
		newQuantityUnitValue.copyData(this);
		// now deal with the specialized data component
		newQuantityUnitValue.dataComponentData = dataComponentData.copy(newQuantityUnitValue);
		newQuantityUnitValue.unitComponentData = unitComponentData.copy(newQuantityUnitValue);
		return newQuantityUnitValue;
	}

	//////////////////////////////////////////////////////////////////////////////////////////

	/** reads and writes specialized data */

	@Override
	public void readSpecializedData(FevInputStream stream) throws FevStreamException
	{	super.readSpecializedData(stream);
		// The value component is read before the unit component. This must match the order of
		// writeSpecializedData.
		dataComponentData = FevQuantityDataComponentData.constructFevQuantityDataComponentDataFromInputStream(this, stream);
		unitComponentData = FevUnitComponentData.constructFevUnitComponentDataFromInputStream(this, stream);
		// After reading, the instance reports the current version whatever was stored.
		setVersion(QUANTITY_ANCILLARY_DATA_VERSION);
	}

	@Override
	protected void writeSpecializedData(FevOutputStream stream) throws FevStreamException
	{	super.writeSpecializedData(stream);
		// The write order is value data, then unit, following the inherited data.
		// readSpecializedData expects exactly this sequence.
		dataComponentData.write(stream);
		unitComponentData.write(stream);
	}

	/**
	 * The quantity owner is attached before the stream is read.
	 */
	public static FevQuantityAncillaryData constructFevQuantityAncillaryDataFromInputStream(FevQuantity field, FevInputStream stream) throws FevStreamException
	{	FevQuantityAncillaryData newData = new FevQuantityAncillaryData(field);
		newData.read(stream);
		return newData;
	}

	//////////////////////////////////////////////////////////////////////////////////
	
	/** 
	 * quantities add no specialized encoding to the json object
	 */
	@Override
	public void addSpecializedJSONEncoding(FevJSONObjectValue jsonObject)
	{
	}
}
