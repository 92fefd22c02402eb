/*
 * Ancillary data for a transaction type field with no specialized component. Its component list
 * holds only the label, and its stream data is just the base data. The constructor sets the
 * version and marks the data to persist only with the master form. It then leaves the instance
 * immutable.
 */
package com.lanrevel.fev.ancillary.atomicfielddata;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fev.fevatomic.text.FevTransactionType;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevTransactionTypeAncillaryData extends FevAtomicFieldAncillaryData
{	private static final byte TRANSACTION_TYPE_ANCILLARY_DATA_VERSION = 5;	// for writes and reads

	public FevTransactionTypeAncillaryData(FevTransactionType field)
	{	super(field);
		setVersion(TRANSACTION_TYPE_ANCILLARY_DATA_VERSION);	// sets to latest version
		
		// The persist flag is set while the instance is briefly mutable, and immutability is
		// restored right after it.
		setImmutable(false);
		setOnlyPersistWithMasterForm(true);
		setImmutable(true); // no further changes after construction
	}

	/**
	 * Instances left immutable by the constructor reach Log.fatal here. There is no specialized
	 * data to default.
	 */
	@Override
	public void setSpecializedAtomicFieldDefaultValues(FevDBState structureDBState)
	{	if(isImmutable())
			Log.fatal("Cannot setSpecializedAtomicFieldDefaultValues in an immutable instance of FevTransactionTypeAncillaryData");
	}

	@Override
	public ArrayList<FevComponentData> getComponentDataList()
	{	ArrayList<FevComponentData> tArray = new ArrayList<FevComponentData>();
		tArray.add(getLabelComponentData());
		return tArray;
	}

	/**
	 * Only the base data is copied, since this type has no component of its own.
	 */
	public FevTransactionTypeAncillaryData copy(FevTransactionType newTransactionType)
	{	FevTransactionTypeAncillaryData copy = new FevTransactionTypeAncillaryData(newTransactionType);
		copy.copyData(this);
		return copy;
	}
	
	@Override
	public void copyData(FevAtomicFieldAncillaryData otherAtomicFieldAncillaryData)
	{	super.copyData(otherAtomicFieldAncillaryData);
	}

	//////////////////////////////////////////////////////////////////////

	/** reads and writes specialized data */

	@Override
	public void readSpecializedData(FevInputStream stream) throws FevStreamException
	{	super.readSpecializedData(stream);
		// Nothing beyond the base data is read for this type; the version is reset to the current
		// one.
		setVersion(TRANSACTION_TYPE_ANCILLARY_DATA_VERSION);
	}

	/**
	 * Writes only the base data, which matches readSpecializedData.
	 */
	@Override
	protected void writeSpecializedData(FevOutputStream stream) throws FevStreamException
	{	super.writeSpecializedData(stream);
	}

	//////////////////////////////////////////////////////////////////////

	/** this method creates a new transaction type custom data from an input stream */
	
	public static FevTransactionTypeAncillaryData constructFevTransactionTypeAncillaryDataFromInputStream(FevTransactionType field, FevInputStream in) throws FevStreamException
	{	FevTransactionTypeAncillaryData newData = new FevTransactionTypeAncillaryData(field);
		newData.read(in);
		return newData;
	}
}
