/*
 * Holds the settings of a quantity data field: a value input specification describing digit
 * counts, sign and fraction format, plus a required flag. The edit spec is rebuilt from the
 * specification on each request, and the component size is measured from the specification's
 * localized mask. The specification and the flag are serialized in that order. Reading dispatches
 * on the stored version and then resets it to the current one, and copies get their own
 * specification linked back to the new owner.
 */
package com.lanrevel.fev.ancillary.component.data;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.atomicfielddata.FevQuantityAncillaryData;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevValueEditSpec;
import com.lanrevel.fev.fevatomic.inputspecification.FevValueInputSpecification;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.FevAtomicFieldPanelComponentCollection;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentQuantity;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevQuantityDataComponentData extends FevDataComponentData
{
	/**
	 * Current format number; streams of version 0, 1 or 4 are accepted, and after reading the
	 * object holds this value.
	 */
	private static final byte	QUANTITY_DATA_COMPONENT_VERSION	= 4;

	private FevValueInputSpecification	valueInputSpecification;
	
	private boolean	required;

	public FevQuantityDataComponentData(FevQuantityAncillaryData quantityAncillaryData)
	{
		super(quantityAncillaryData);

		setVersion(QUANTITY_DATA_COMPONENT_VERSION);
	}

	public FevValueInputSpecification getValueInputSpecification()
	{
		return valueInputSpecification;
	}

	/**
	 * Stores the reference only; the back-link that setDefaultValues, copyData and the readers set
	 * on the specification is not set here.
	 */
	public void setValueInputSpecification(FevValueInputSpecification valueInputSpecification)
	{
		this.valueInputSpecification = valueInputSpecification;
	}

	/**
	 * Builds a new edit spec on every call from six specification values: digits before and after
	 * the decimal point, sign type, fraction flag, fraction denominator and fractional unit ID.
	 * The specification must already be set by setDefaultValues, copyData, the setter or a reader.
	 */
	public FevValueEditSpec getEditSpec(FevDBState dbState)
	{
		FevValueEditSpec fevQuantityEditSpec = new FevValueEditSpec(valueInputSpecification.getNumberOfDigitsBeforeDecimalPoint(),
				valueInputSpecification.getNumberOfDigitsAfterDecimalPoint(), valueInputSpecification.getSignType(), valueInputSpecification.isFractions(), valueInputSpecification.getFractionDenominator(), valueInputSpecification
				.getFractionalUnitID());
		return fevQuantityEditSpec;
	}
	
	public boolean isRequired()
	{
		return required;
	}

	public void setRequired(boolean required)
	{
		this.required = required;
	}

	/**
	 * Replaces any specification with the one from getDefaultValueInputSpecification, links it to
	 * this object and clears required.
	 */
	@Override
	public void setDefaultValues(FevDBState dbState)
	{
		super.setDefaultValues(dbState);

		valueInputSpecification = FevValueInputSpecification.getDefaultValueInputSpecification();
		valueInputSpecification.setDataComponentData(this);
		
		required = false;
	}

	/**
	 * Width is the widest rendering, in the component font, of any string that fits the localized
	 * mask; height is fixed at 20.
	 */
	@Override
	public FevDimension getSizeCalculatedFromSpec(FevDBState dbState)
	{
		FevFont componentFont = getComponentFont();
		FevString maskText = valueInputSpecification.getLocalizedMaskString();
		int maskMaximumLength = FevEditSpec.getMaximumDisplayLengthOfStringsMatchingMask(maskText, componentFont);
		return new FevDimension(maskMaximumLength, 20);
	}

	public FevString getLocalizedMaskString()
	{
		return getValueInputSpecification().getLocalizedMaskString();
	}

	@Override
	public void addComponentToComponentCollection(FevAtomicFieldPanel parentAtomicFieldPanel, FevAtomicFieldPanelComponentCollection dataComponentCollection)
	{
		dataComponentCollection.setDataComponent(new FevAtomicFieldPanelDataComponentQuantity(parentAtomicFieldPanel, this));
	}

	/**
	 * The target gets the result of the specification's copy(), linked back to the target rather
	 * than the source; required is copied by value.
	 */
	public void copyData(FevQuantityDataComponentData quantityDataComponentData)
	{
		super.copyData(quantityDataComponentData);

		valueInputSpecification = quantityDataComponentData.valueInputSpecification.copy();
		valueInputSpecification.setDataComponentData(this);
		
		required = quantityDataComponentData.required;
	}

	public FevQuantityDataComponentData copy(FevQuantityAncillaryData copyOwner)
	{
		FevQuantityDataComponentData newQuantityDataComponentData = new FevQuantityDataComponentData(copyOwner);

		newQuantityDataComponentData.copyData(this);

		return newQuantityDataComponentData;
	}

	// data stream methods
	@Override
	public void writeSpecializedData(FevOutputStream fevOutputStream) throws FevStreamException
	{
		// Layout is the specification followed by the required flag, with no markers; the version
		// 1 and version 4 readers expect exactly this order.
		valueInputSpecification.write(fevOutputStream);
		fevOutputStream.writeBoolean(required);
	}

	@Override
	public void readSpecializedData(FevInputStream fevInputStream) throws FevStreamException
	{
		// Versions 0, 1 and 4 have readers. Any other value, including 2 and 3, is logged as
		// unknown and leaves the fields unread.
		switch (getVersion())
		{
		case 0:
			readSpecializedData_V0(fevInputStream);
			break;
		case 1:
			readSpecializedData_V1(fevInputStream);
			break;
		case 4:
			readSpecializedData_V4(fevInputStream);
			break;
		default:
			Log.fatal("Unknown version for FevQuantityDataComponentData. %d", getVersion());
			break;
		}

		setVersion(QUANTITY_DATA_COMPONENT_VERSION);
	}

	/**
	 * Version 0 holds only the specification, so required becomes false; the version set to 1 here
	 * is replaced when the dispatch resets the version.
	 */
	private void readSpecializedData_V0(FevInputStream fevInputStream) throws FevStreamException
	{
		valueInputSpecification = FevValueInputSpecification.constructValueInputSpecificationFromInputStream(fevInputStream);
		valueInputSpecification.setDataComponentData(this);
		
		required = false;

		setVersion((byte) 1);
	}

	private void readSpecializedData_V1( FevInputStream fevInputStream ) throws FevStreamException 
	{
		valueInputSpecification = FevValueInputSpecification.constructValueInputSpecificationFromInputStream(fevInputStream);
		valueInputSpecification.setDataComponentData(this);
		
		required = fevInputStream.readBoolean();
	}

	/**
	 * Reads the same layout as readSpecializedData_V1: the specification, then the required flag.
	 */
	private void readSpecializedData_V4(FevInputStream fevInputStream) throws FevStreamException
	{
		valueInputSpecification = FevValueInputSpecification.constructValueInputSpecificationFromInputStream(fevInputStream);
		valueInputSpecification.setDataComponentData(this);
		
		required = fevInputStream.readBoolean();
	}

	/**
	 * Static factory: constructs an object at the current version for the given owner, lets the
	 * inherited read consume the stream, and returns it.
	 */
	public static FevQuantityDataComponentData constructFevQuantityDataComponentDataFromInputStream(FevQuantityAncillaryData quantityAncillaryData, FevInputStream fevInputStream) throws FevStreamException
	{
		FevQuantityDataComponentData quantityDataComponentData = new FevQuantityDataComponentData(quantityAncillaryData);

		quantityDataComponentData.read(fevInputStream);

		return quantityDataComponentData;
	}
}
