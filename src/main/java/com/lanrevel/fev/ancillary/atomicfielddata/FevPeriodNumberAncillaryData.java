package com.lanrevel.fev.ancillary.atomicfielddata;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fev.ancillary.component.data.calendar.FevPeriodNumberDataComponentData;
import com.lanrevel.fev.fevatomic.fevcode.FevPeriodNumber;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * A period code is an atomic field for which data entry for a period reference specified
 * as period number. The form uses the defintion of a period reference
 * for unique identification of a single period by a period number.
 * @fevdatafile
 */

public class FevPeriodNumberAncillaryData extends FevAtomicFieldAncillaryData
{	private static final byte PERIOD_CODE_ANCILLARY_DATA_VERSION = 5;

	private FevPeriodNumberDataComponentData dataComponentData;	// specialized data for the period code

	/**
	 * Every instance starts at the current version with its own period number data component,
	 * owned by this instance.
	 */
	public FevPeriodNumberAncillaryData(FevPeriodNumber owner)
	{	super(owner);
		
		setVersion(PERIOD_CODE_ANCILLARY_DATA_VERSION);	// sets to latest version
		
		dataComponentData = new FevPeriodNumberDataComponentData(this);
	}

	@Override
	public void setSpecializedAtomicFieldDefaultValues(FevDBState structureDBState)
	{	if(isImmutable())
			Log.fatal("Cannot setSpecializedAtomicFieldDefaultValues in an immutable instance of FevPeriodNumberAncillaryData");

		dataComponentData.setDefaultValues(structureDBState);
		// The period number data component is placed to the right of the label, after its defaults
		// are set.
		dataComponentData.setToRightOf(getLabelComponentData(), structureDBState);
	}

	@Override
	public ArrayList<FevComponentData> getComponentDataList()
	{	ArrayList<FevComponentData> tArray = new ArrayList<FevComponentData>();
		// The order is data component first and label last.
		tArray.add(dataComponentData);
		tArray.add(getLabelComponentData());
		return tArray;
	}

	/**
	 * copy method is used when another instance of the custom data object is to be defined using almost the same properties
	 * This copy method must set all updateable properties in the copy which is the same as those as
	 * detailed in the readSpecializedData methods
	 */
	public FevPeriodNumberAncillaryData copy(FevPeriodNumber newCodeOwner)
	{	FevPeriodNumberAncillaryData newCopy = new FevPeriodNumberAncillaryData(newCodeOwner);
		// Inherited state is copied first. The data component is then copied with the new instance
		// as owner, replacing the one made by the constructor.
		newCopy.copyData(this);		
		// now deal with the specialized data component
		newCopy.dataComponentData = dataComponentData.copy(newCopy);
		return newCopy;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/** reads and writes specialized data */

	@Override
	public void readSpecializedData(FevInputStream stream) throws FevStreamException
	{	super.readSpecializedData(stream);
		// only reads in its own data component data
		dataComponentData =  FevPeriodNumberDataComponentData.constructFevPeriodCodeDataComponentDataFromInputStream(this, stream);
		// After a read, the instance reports the current version regardless of the version that
		// was stored.
		setVersion(PERIOD_CODE_ANCILLARY_DATA_VERSION);
	}

	/**
	 * Inherited data is written before the data component, matching the order readSpecializedData
	 * reads them.
	 */
	@Override
	protected void writeSpecializedData(FevOutputStream stream) throws FevStreamException
	{	super.writeSpecializedData(stream);

		// add specialized data component
		dataComponentData.write(stream);
	}

	//////////////////////////////////////////////////////////////////////

	/** this method creates a new period code custom data from an input stream */
	
	public static FevPeriodNumberAncillaryData constructFevPeriodCodedAncillaryDataFromInputStream(FevPeriodNumber periodCodeField, FevInputStream in) throws FevStreamException
	{	FevPeriodNumberAncillaryData newCustomData = new FevPeriodNumberAncillaryData(periodCodeField);
		// The field owner is attached at construction, before the stream is read.
		newCustomData.read(in);
		return newCustomData;
	}
}
