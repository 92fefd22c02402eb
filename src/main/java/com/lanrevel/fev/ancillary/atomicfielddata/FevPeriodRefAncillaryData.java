package com.lanrevel.fev.ancillary.atomicfielddata;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fev.ancillary.component.data.FevPeriodRefDataComponentData;
import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * A period reference is an atomic field for which data entry for a period reference requires
 * specification of a calendar and a period. The form uses the defintion of a period reference
 * for unique identification of a single period by a period number relevant to a calendar.
 * @fevdatafile
 */

public class FevPeriodRefAncillaryData extends FevAtomicFieldAncillaryData
{	private static final byte PERIOD_REF_ANCILLARY_DATA_VERSION = 5;

	private FevPeriodRefDataComponentData dataComponentData;	// specialized data for the period reference

	/**
	 * The version is set to the current one, and a period reference data component owned by this
	 * instance is created, so the field always has one.
	 */
	public FevPeriodRefAncillaryData(FevAccountingPeriodRef owner)
	{	super(owner);
		
		setVersion(PERIOD_REF_ANCILLARY_DATA_VERSION);	// sets to latest version
		
		dataComponentData = new FevPeriodRefDataComponentData(this);
	}

	@Override
	public void setSpecializedAtomicFieldDefaultValues(FevDBState structureDBState)
	{	if(isImmutable())
			Log.fatal("Cannot setSpecializedAtomicFieldDefaultValues in an immutable instance of FevPeriodRefAncillaryData");

		dataComponentData.setDefaultValues(structureDBState);
		// Defaults are applied first; the data component is then laid out to the right of the
		// label component.
		dataComponentData.setToRightOf(getLabelComponentData(), structureDBState);
	}
	
	@Override
	public  ArrayList<FevComponentData> getComponentDataList()
	{	ArrayList<FevComponentData> tArray = new ArrayList<FevComponentData>();
		// Data component first, label last, as in the sibling ancillary data classes.
		tArray.add(dataComponentData);
		tArray.add(getLabelComponentData());
		return tArray;
	}

	/**
	 * copy method is used when another instance of the custom data object is to be defined using almost the same properties
	 * This copy method must set all updateable properties in the copy which is the same as those as
	 * detailed in the readSpecializedData methods
	 */
	public FevPeriodRefAncillaryData copy(FevAccountingPeriodRef newPeriodRefOwner)
	{	FevPeriodRefAncillaryData newCopy = new FevPeriodRefAncillaryData(newPeriodRefOwner);
		// copyData covers the inherited state only. The period reference component is copied on
		// its own line with the new owner, so the two instances do not share it.
		newCopy.copyData(this);
					
		// now deal with the specialized data component
		newCopy.dataComponentData = dataComponentData.copy(newCopy);
		return newCopy;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////

	/** reads and writes specialized data */

	@Override
	public void readSpecializedData(FevInputStream stream) throws FevStreamException
	{	super.readSpecializedData(stream);
		// only reads in its own data component data
		dataComponentData =  FevPeriodRefDataComponentData.constructFevPeriodRefDataComponentDataFromInputStream(this, stream);
		// The version is reset to the current one after reading, whatever the stream held.
		setVersion(PERIOD_REF_ANCILLARY_DATA_VERSION);
	}

	/**
	 * The write order must stay in step with readSpecializedData: inherited data, then the data
	 * component.
	 */
	@Override
	protected void writeSpecializedData(FevOutputStream stream) throws FevStreamException
	{	super.writeSpecializedData(stream);

		// add specialized data component
		dataComponentData.write(stream);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////

	/** this method creates a new period reference custom data from an input stream */
	
	public static FevPeriodRefAncillaryData constructFevPeriodRefAncillaryDataFromInputStream(FevAccountingPeriodRef periodRefField, FevInputStream in) throws FevStreamException
	{	FevPeriodRefAncillaryData newCustomData = new FevPeriodRefAncillaryData(periodRefField);
		// The owner is set before reading the stream.
		newCustomData.read(in);
		return newCustomData;
	}
}
