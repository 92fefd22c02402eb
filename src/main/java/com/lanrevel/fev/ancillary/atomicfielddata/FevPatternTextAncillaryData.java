package com.lanrevel.fev.ancillary.atomicfielddata;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fev.ancillary.component.data.FevPatternTextDataComponentData;
import com.lanrevel.fev.fevatomic.inputspecification.patterntext.FevPatternTextInputSpecification;
import com.lanrevel.fev.fevatomic.text.FevPatternText;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * This is the ancillary data for the {@link FevPatternText}
 * which is referred to as a pattern text data.  This class has specific data 
 * which is applicable only for defining a pattern text type data which is linking 
 * information about data entry with a {@link FevPatternText} instance.
 * <p>
 * A pattern text data can have optional input specification which defines any
 * required criteria for data being entered in the system.
 * @fevdatafile
 */

public class FevPatternTextAncillaryData extends FevAtomicFieldAncillaryData
{

	/**
     * the version written and read by this ancillary data
	 */
	private static final byte PATTERN_TEXT_ANCILLARY_DATA_VERSION = 5;

	/** this is the data component data & specific data for the pattern text ancillary data */
	private FevPatternTextDataComponentData dataComponentData;

	/**
	 * The version is set to the current format, and the data component is created with this
	 * instance as its owner, so dataComponentData is never null after construction.
	 */
	public FevPatternTextAncillaryData(FevPatternText owner)
	{	super(owner);
		setVersion(PATTERN_TEXT_ANCILLARY_DATA_VERSION);
		dataComponentData = new FevPatternTextDataComponentData(this);
	}

	@Override
	public void setSpecializedAtomicFieldDefaultValues(FevDBState structureDBState)
	{	
        // pattern text fields are required by default
		setRequired(true);
		if(isImmutable())
			Log.fatal("Cannot setSpecializedAtomicFieldDefaultValues in an immutable instance of FevPatternTextAncillaryData");

		// The data component takes its default values first and is then placed to the right of the
		// label component.
		dataComponentData.setDefaultValues(structureDBState);
		dataComponentData.setToRightOf(getLabelComponentData(), structureDBState);
	}

	@Override
	public ArrayList<FevComponentData> getComponentDataList()
	{	ArrayList<FevComponentData> tArray = new ArrayList<FevComponentData>();
		// The data component comes first and the label last, the same order the other atomic field
		// ancillary data classes use.
		tArray.add(dataComponentData);
		tArray.add(getLabelComponentData());
		return tArray;
	}

	public FevPatternTextDataComponentData getDataComponentData()
	{	return dataComponentData;
	}

	/**
	 * The size comes only from the data component; the label adds nothing to it.
	 */
	@Override
	public FevDimension getSizeCalculatedFromSpecAndLayout(FevDBState structureDBState)
	{	FevDimension dim = dataComponentData.getSizeCalculatedFromSpecAndLayout(structureDBState);
		return dim;
	}

	public void setDataComponentData(FevPatternTextDataComponentData dataComponentData)
	{	if(isImmutable())
			Log.fatal("Cannot setDataComponentData in an immutable instance of FevPatternTextAncillaryData");
		this.dataComponentData = dataComponentData;
	}

	@Override
	public boolean isDataTransforming()
	{	return dataComponentData.isDataTransforming();
	}

	/**
     * pattern text ancillary data will only allow data entry if the system allows
     * data entry, and if there are component data which are non-sequential
     */
	@Override
	public boolean isDataEntryAllowed()
	{	if(getNumberNonSequentialSubComponents() == 0) return false;
		// A pattern with no non-sequential subcomponents, for example one made only of sequential
		// parts, never allows data entry, whatever the base class would say.
		return super.isDataEntryAllowed();
	}

	public boolean hasSequentialSubComponents()
	{	return dataComponentData.hasSequentialSubComponents();
	}

	public int getNumberNonSequentialSubComponents()
	{	return dataComponentData.getNumberNonSequentialSubComponents();
	}

	public FevString fillInExistingFormDefaults(FevString patternText, FevDBState dbState)
	{	return dataComponentData.fillInExistingFormDefaults(patternText, dbState);
	}

	/**
     * copy method is used when another instance of the custom data object is to be defined using almost the same properties
     * This copy method must set all updateable properties in the copy which is the same as those as
     * detailed in the readSpecializedData methods
     */
	public FevPatternTextAncillaryData copy(FevPatternText newTextOwner)
	{	FevPatternTextAncillaryData newCopy = new FevPatternTextAncillaryData(newTextOwner);
		// copyData brings over the inherited state. The data component is then copied with newCopy
		// as its owner. This replaces the one the constructor made, so the copy and the original
		// do not share a component.
		newCopy.copyData(this);
		// now deal with the specialized data component
		newCopy.dataComponentData = dataComponentData.copy(newCopy);
		return newCopy;
	}

	public FevPatternTextInputSpecification getPatternTextInputSpecification()
	{	return dataComponentData.getPatternTextInputSpecification();
	}

	@Override
	public void setRequired(boolean required)
	{	super.setRequired(required);
		// The input specification is optional. When it is null, only the inherited required flag
		// changes.
		FevPatternTextInputSpecification patternTextInputSpecification = getPatternTextInputSpecification();
		if(patternTextInputSpecification != null)
			getPatternTextInputSpecification().setRequired(required);	// mark the input specification as required
	}

	/** not implemented yet: always reports a fatal error and returns false */
	public boolean canFormBeUniquelyDeterminedByContext(FevMasterForm referenceMasterform, FevParseContext parseContext)
	{	Log.fatal("not implemented yet");
		return false;
	}

///////////////////////////////////////////////////////////////////////////////////////////////////

	/** reads and writes specialized data */

	@Override
	public void readSpecializedData(FevInputStream stream) throws FevStreamException
	{	super.readSpecializedData(stream);
		// only reads in its own data component data
		dataComponentData =  FevPatternTextDataComponentData.constructFevPatternTextDataComponentDataFromInputStream(this, stream);
		// Whatever version was in the stream, this instance reports the current version after
		// reading.
		setVersion(PATTERN_TEXT_ANCILLARY_DATA_VERSION);
	}

	/**
	 * The write order must match readSpecializedData: inherited data first, then the data
	 * component.
	 */
	@Override
	protected void writeSpecializedData(FevOutputStream stream) throws FevStreamException
	{	super.writeSpecializedData(stream);

		// add specialized data component
		dataComponentData.write(stream);
	}

	/**
	 * The instance is built for its owner before reading, so the component data read from the
	 * stream can be created with this instance as its owner.
	 */
	public static FevPatternTextAncillaryData constructFevPatternTextAncillaryDataFromInputStream(FevPatternText owner,
                                                                                                 FevInputStream stream) throws FevStreamException
	{	FevPatternTextAncillaryData newData = new FevPatternTextAncillaryData(owner);
		newData.read(stream);
		return newData;
	}
}
