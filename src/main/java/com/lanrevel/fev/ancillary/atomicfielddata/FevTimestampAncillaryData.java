/*
 * Holds the layout and stream data for a timestamp field: one timestamp data component plus the
 * inherited label component. The constructor stamps the current version and builds a fresh
 * component owned by this instance. Reading replaces that component with one built from the stream
 * after the base data, and writing emits the base data and then the component, so the two orders
 * must stay in step. copy builds a new instance for another field, copies the base data, then
 * gives it its own copy of the component.
 */
package com.lanrevel.fev.ancillary.atomicfielddata;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fev.ancillary.component.data.FevTimestampDataComponentData;
import com.lanrevel.fev.fevatomic.FevTimestampField;
import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevTimestampAncillaryData extends FevAtomicFieldAncillaryData
{	private static final byte TIMESTAMP_ANCILLARY_DATA_VERSION = 5;	// for writes and reads

	/**
	 * The only specialized component; copy and readSpecializedData each build a replacement with
	 * the current instance as its owner.
	 */
	private FevTimestampDataComponentData dataComponentData;

	///////////////////////////////////////////////////////////////////////////////////////////////

	/** constructor for a new FevTimestampAncillaryData */

	public FevTimestampAncillaryData(FevTimestampField field)
	{	super(field);
		setVersion(TIMESTAMP_ANCILLARY_DATA_VERSION);	// sets to latest version
		
		dataComponentData = new FevTimestampDataComponentData(this);
	}

	/**
	 * copyData runs first, and then the component is copied separately, so the new instance owns
	 * its own component instead of sharing this one.
	 */
	public FevTimestampAncillaryData copy(FevTimestampField newTimestampField)
	{	FevTimestampAncillaryData copy = new FevTimestampAncillaryData(newTimestampField);
		copy.copyData(this);
		
		// now deal with the specialized data component
		copy.dataComponentData = dataComponentData.copy(copy);
		return copy;
	}

	public FevTimestampDataComponentData getDataComponentData()
	{	return dataComponentData;
	}
	
	public FevTimestamp getTimestampDefaultValue()
	{	return dataComponentData.getDefaultTimestampValue();
	}

	/**
	 * Reaches Log.fatal on an immutable instance. Otherwise the component gets its defaults first
	 * and is then placed to the right of the label.
	 */
	@Override
	public void setSpecializedAtomicFieldDefaultValues(FevDBState structureDBState)
	{	if(isImmutable())
			Log.fatal("Cannot setSpecializedAtomicFieldDefaultValues in an immutable instance of FevTimestampAncillaryData");

		dataComponentData.setDefaultValues(structureDBState);
		dataComponentData.setToRightOf(getLabelComponentData(), structureDBState);
	}

	/**
	 * Replaces the component directly, with no immutability check; the owner of the passed
	 * component is left as it is.
	 */
	public void setDataComponentData(FevTimestampDataComponentData dataComponentData)
	{	this.dataComponentData = dataComponentData;
	}

	/**
	 * Builds a new list on each call, with the data component first and the label last.
	 */
	@Override
	public ArrayList<FevComponentData> getComponentDataList()
	{	ArrayList<FevComponentData> tArray = new ArrayList<FevComponentData>();
		tArray.add(dataComponentData);
		tArray.add(getLabelComponentData());
		return tArray;
	}

	//////////////////////////////////////////////////////////////////////

	/** reads and writes specialized data */

	@Override
	public void writeSpecializedData(FevOutputStream stream) throws FevStreamException
	{	super.writeSpecializedData(stream);

		// add specialized data component

		dataComponentData.write(stream);
	}

	/**
	 * Reads the base data before the component, the same order writeSpecializedData uses. The
	 * version is then reset to the current one.
	 */
	@Override
	public void readSpecializedData(FevInputStream stream) throws FevStreamException
	{	super.readSpecializedData(stream);
		// only reads in its own data component data
		dataComponentData =  FevTimestampDataComponentData.constructFevTimestampDataComponentDataFromInputStream(this, stream);

		setVersion(TIMESTAMP_ANCILLARY_DATA_VERSION);
	}

	//////////////////////////////////////////////////////////////////////

	/** this method creates a new timestamp field custom data from an input stream */
	
	public static FevTimestampAncillaryData constructFevTimestampAncillaryDataFromInputStream(FevTimestampField field, FevInputStream in) throws FevStreamException
	{	FevTimestampAncillaryData newData = new FevTimestampAncillaryData(field);
		newData.read(in);
		return newData;
	}
}
