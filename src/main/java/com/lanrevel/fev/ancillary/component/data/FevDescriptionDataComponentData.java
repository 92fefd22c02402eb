package com.lanrevel.fev.ancillary.component.data;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.atomicfielddata.FevDescriptionAncillaryData;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevDescriptionEditSpec;
import com.lanrevel.fev.fevatomic.inputspecification.FevDescriptionInputSpecification;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.FevAtomicFieldPanelComponentCollection;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentDescription;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.json.value.FevJSONConstantValue;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.text.json.value.FevJSONValue;
import com.lanrevel.util.Log;

/**
 * The data component definition for the FevDataComponentFieldPanel for
 * FevDescriptionAncillaryData objects.
 * <p>
 * 
 * When the field is real (as opposed to decorative or constant), the user will
 * type a description in the data entry input field.
 */
public class FevDescriptionDataComponentData extends FevDataComponentData
{
	// ////////////////////////////////////////
	// ** CONSTANTS **
	// ////////////////////////////////////////

	/**
	 * The version of data to be written to the output stream.
	 */
	private static final byte DESCRIPTION_DATA_COMPONENT_VERSION = 5;

	/** The maximum length of a FevDescription in characters */
	public static final int MAXIMUM_DESCRIPTION_LENGTH = 64;

	/** The minimum length of a FevDescription in characters */
	public static final int MINIMUM_DESCRIPTION_LENGTH = 1;

	// Values for the 'special type' for FevDescriptionDataComponentData

	/** Normal type: do not make any changes */
	public static final int SPECIAL_TYPE_NORMAL = 0;

	/** Email address. */
	public static final int SPECIAL_TYPE_EMAIL = 1;

	/** URL. */
	public static final int SPECIAL_TYPE_URL = 2;

	/** No Translation: Don't translate this text to another language */
	public static final int SPECIAL_TYPE_NO_TRANSLATE = 3;

	// ////////////////////////////////////////
	// ** FIELDS **
	// ////////////////////////////////////////

	/** The input specification for the description field. */
	private FevDescriptionInputSpecification descriptionInputSpecification;

	/** True if data entry is allowed */
	private boolean dataEntryAllowed;
	/** Prevents data entry of descriptions that already exist in the form */
	private boolean uniqueInFormStack;

	/**
	 * Present in the stream only when uniqueInFormStack is true. Otherwise it is neither written
	 * nor read and may be null.
	 */
	private FevFieldExpression formStackFieldExpression;

	/** The 'special type' -- one of the constants defined above. */
	private int specialType = SPECIAL_TYPE_NORMAL;

	// ////////////////////////////////////////
	// ** PUBLIC CONSTRUCTORS **
	// ////////////////////////////////////////

	public FevDescriptionDataComponentData(FevDescriptionAncillaryData descriptionAncillaryData)
	{
		super(descriptionAncillaryData);

		// Newly built objects carry version 5, so a write uses the version 5 layout.
		setVersion(DESCRIPTION_DATA_COMPONENT_VERSION);
	}

	// ////////////////////////////////////////
	// ** PUBLIC METHODS **
	// ////////////////////////////////////////

	@Override
	public void setDefaultValues(FevDBState dbState)
	{
		// Replaces any existing specification with a fresh one.
		super.setDefaultValues(dbState);

		// Create a default description field.
		descriptionInputSpecification = new FevDescriptionInputSpecification();
	}

	@Override
	public FevEditSpec getEditSpec(FevDBState dbState)
	{
		// The edit spec uses getMaximumDataLength, while sizing uses getMaximumDescriptionLength.
		// descriptionInputSpecification must already exist, set by setDefaultValues, copyData or a
		// read.
		int maximumLength = descriptionInputSpecification.getMaximumDataLength();
		boolean upperCase = descriptionInputSpecification.isUpperCase();

		return new FevDescriptionEditSpec(upperCase, maximumLength);
	}

	/**
	 * Return the entry restriction, setting which alpha/numeric characters are
	 * allowed. It is stored as part of the FevDescriptionInputSpecification.
	 * 
	 * @return entry restriction.
	 */
	private int getEntryRestriction()
	{
		// The restriction is stored in the input specification, not in this class.
		return descriptionInputSpecification.getEntryRestriction();
	}

	/**
	 * Modify the entry restriction, setting which alpha/numeric characters are
	 * allowed. Modify the stored the FevDescriptionInputSpecification.
	 * 
	 * @param entryRestriction
	 *            , new entry restriction to be set.
	 */
	private void setEntryRestriction(int entryRestriction)
	{
		descriptionInputSpecification.setEntryRestriction(entryRestriction);
	}

	/**
	 * Get the entry restriction that follows the current one, wrapping back
	 * to 0 after 3.
	 * 
	 * @return the next entry restriction.
	 */
	private int getNextEntryRestriction()
	{
		// Cycles 0, 1, 2, 3 and back to 0: 1 gives 2, 3 gives 0, and any value above 3, say 5,
		// also gives 0.
		int nextEntryRestriction = getEntryRestriction();
		nextEntryRestriction++;
		if (nextEntryRestriction > 3)
		{
			nextEntryRestriction = 0;
		}

		return nextEntryRestriction;
	}

	public int getSpecialType()
	{
		return specialType;
	}

	/**
	 * Only SPECIAL_TYPE_NORMAL text is translatable. Email, URL and no-translate descriptions all
	 * return false.
	 */
	public boolean isTranslatable()
	{
		return (specialType == SPECIAL_TYPE_NORMAL);
	}

	public void setSpecialType(int specialType)
	{
		this.specialType = specialType;
	}

	@Override
	public FevDimension getSizeCalculatedFromSpec(FevDBState dbState)
	{
		FevFont componentFont = getComponentFont();
		float charWidth = componentFont.getWidthWithKerning();

		// Width is the maximum description length times the kerned character width. For example,
		// 64 characters at 7.5 gives 480. Height is fixed at 20.
		return new FevDimension(descriptionInputSpecification.getMaximumDescriptionLength() * charWidth, 20.0);
	}

	/**
	 * Get the localized mask string that should be shown in edit mode.
	 * 
	 * @return the localized mask string.
	 */
	public FevString getLocalizedMaskString()
	{
		return descriptionInputSpecification.getLocalizedMaskString();
	}

	// /////////////////////////////////////////////////
	// ** OVERRIDES OF FevDataComponentData METHODS **
	// /////////////////////////////////////////////////

	@Override
	public void addComponentToComponentCollection(FevAtomicFieldPanel parentAtomicFieldPanel, FevAtomicFieldPanelComponentCollection componentCollectionAtomic)
	{
		componentCollectionAtomic.setDataComponent(new FevAtomicFieldPanelDataComponentDescription(parentAtomicFieldPanel, this));
	}

	// ////////////////////////////////////////
	// ** ACCESSORS **
	// ////////////////////////////////////////

	/**
	 * Return the FevDescriptionInputSpecification for this FevDataComponent
	 * 
	 * @return the description input specification.
	 */
	public FevDescriptionInputSpecification getDescriptionInputSpecification()
	{
		return descriptionInputSpecification;
	}

	/**
	 * Return the maximum number of characters that are allowed in the
	 * description.
	 * 
	 * @return maximumDescriptionLength.
	 */
	public int getMaximumDescriptionLength()
	{
		return getDescriptionInputSpecification().getMaximumDescriptionLength();
	}

	/**
	 * Modify the maximum number of characters that are allowed in the
	 * description.
	 * 
	 * @param maximumDescriptionLength
	 *            , new maximum number of characters in a description.
	 */
	public void setMaximumDescriptionLength(int maximumDescriptionLength)
	{
		getDescriptionInputSpecification().setMaximumDescriptionLength(maximumDescriptionLength);
	}

	/**
	 * Return whether only upper case characters get added to the description.
	 * 
	 * @return boolean, true iff descriptions are kept in upper case.
	 */
	public boolean isUpperCase()
	{
		return getDescriptionInputSpecification().isUpperCase();
	}

	/**
	 * Set if descriptions will be returned and stored in upper case.
	 * 
	 * @param upperCase
	 *            boolean, true iff we want only uppercase chars in this field.
	 */
	public void setUpperCase(boolean upperCase)
	{
		getDescriptionInputSpecification().setUpperCase(upperCase);
	}

	/**
	 * Return whether data entry is allowed
	 * 
	 * @return boolean, true iff data entry is allowed
	 */
	public boolean isDataEntryAllowed()
	{
		return (dataEntryAllowed);
	}

	/**
	 * Set whether data entry is allowed
	 * 
	 * @param dataEntryAllowed
	 *            boolean, true iff data entry is allowed.
	 */
	public void setDataEntryAllowed(boolean dataEntryAllowed)
	{
		this.dataEntryAllowed = dataEntryAllowed;
	}

	public boolean isUniqueInFormStack()
	{
		return uniqueInFormStack;
	}

	public void setUniqueInFormStack(boolean uniqueInFormStack)
	{
		this.uniqueInFormStack = uniqueInFormStack;
	}

	public FevFieldExpression getFormStackFieldExpression()
	{
		return formStackFieldExpression;
	}

	public void setFormStackFieldExpression(FevFieldExpression formStackFieldExpression)
	{
		this.formStackFieldExpression = formStackFieldExpression;
	}

	// ////////////////////////////////////////
	// ** COPY CONSTRUCTORS **
	// ////////////////////////////////////////

	/**
	 * Copy all data over from source.
	 * 
	 * @param source
	 *            FevDescriptionDataComponentData to copy data from.
	 */
	public void copyData(FevDescriptionDataComponentData source)
	{
		super.copyData(source);

		// Copy the input specification and attach it to this component.
		this.descriptionInputSpecification = source.descriptionInputSpecification.copy();

		// The copied specification is pointed back at this component, so it does not refer to the
		// source. formStackFieldExpression below is shared with source, not copied.
		this.descriptionInputSpecification.setDataComponentData(this);

		this.dataEntryAllowed = source.dataEntryAllowed;

		this.uniqueInFormStack = source.uniqueInFormStack;

		this.formStackFieldExpression = source.formStackFieldExpression;

		this.specialType = source.specialType;
	}

	/**
	 * Copy the FevDescriptionDataComponentData, and return the copy.
	 * 
	 * @param descriptionAncillaryData
	 *            final FevDescriptionAncillaryData to be set as owner of the
	 *            copy.
	 * @return The copy.
	 */
	public FevDescriptionDataComponentData copy(FevDescriptionAncillaryData descriptionAncillaryData)
	{
		// The owner is fixed at construction; copyData fills in everything else.
		FevDescriptionDataComponentData copy = new FevDescriptionDataComponentData(descriptionAncillaryData);

		copy.copyData(this);

		return copy;
	}

	// ////////////////////////////////////////
	// ** STREAMABLE METHODS **
	// ////////////////////////////////////////

	/**
	 * Write FevDescriptionDataComponentData to the given output stream.
	 * 
	 * @param out
	 *            FevOutputStream to write data to.
	 */
	@Override
	public void writeSpecializedData(FevOutputStream out) throws FevStreamException
	{
		// Write my specialized data members
		descriptionInputSpecification.write(out);
		// Write order must match readSpecializedData_V5: input specification, dataEntryAllowed,
		// uniqueInFormStack, the field expression only when that flag is true, then specialType.
		// formStackFieldExpression must be non-null whenever uniqueInFormStack is true.
		out.writeBoolean(dataEntryAllowed);
		out.writeBoolean(uniqueInFormStack);
		if (uniqueInFormStack)
		{
			formStackFieldExpression.write(out);
		}
		out.writeInt(specialType);
	}

	/**
	 * Read data from the stream.
	 * 
	 * @param in
	 *            FevInputStream to read data from.
	 */
	@Override
	public void readSpecializedData(FevInputStream in) throws FevStreamException
	{
		//
		// Handle the various versions that we have previously written.
		//
		switch (getVersion())
		{
			// Versions 1 and 4 share one layout, and versions 2 and 3 have no case. An unknown
			// version is logged and the fields stay unchanged. Layouts before 5 do not store
			// specialType, so it keeps its current value, SPECIAL_TYPE_NORMAL on a newly
			// constructed object.
			case 0:
				readSpecializedData_V0(in);
				break;
			case 1:
				readSpecializedData_V1(in);
				break;
			case 4:
				readSpecializedData_V4(in);
				break;
			case 5:
				readSpecializedData_V5(in);
				break;
			default:
				Log.fatal("Unknown version for FevDescriptionDataComponentData. %d", getVersion());
		}

		// Set the version here, regardless of what version we just read from the
		// database.
		setVersion(DESCRIPTION_DATA_COMPONENT_VERSION);
	}

	/**
	 * Read version 0 description field data from the stream: only the input
	 * specification is stored.
	 * 
	 * @param in
	 *            FevInputStream to read data from.
	 */
	private void readSpecializedData_V0(FevInputStream in) throws FevStreamException
	{
		descriptionInputSpecification = FevDescriptionInputSpecification.constructFevDescriptionInputSpecificationFromInputStream(in);
		// Point the read specification back at this component, as every read path and copyData do.
		descriptionInputSpecification.setDataComponentData(this);

		// Version 0 stores only the input specification, so the flags take fixed values and
		// formStackFieldExpression keeps its current value.
		this.dataEntryAllowed = true;

		this.uniqueInFormStack = false;
	}

	/**
	 * Read version 1 description field data from the stream. Adds the data
	 * entry allowed and unique-in-form-stack flags.
	 * 
	 * @param in
	 *            FevInputStream to read data from.
	 */
	private void readSpecializedData_V1(FevInputStream in) throws FevStreamException
	{
		// Read the input specification.
		descriptionInputSpecification = FevDescriptionInputSpecification.constructFevDescriptionInputSpecificationFromInputStream(in);
		descriptionInputSpecification.setDataComponentData(this);

		// Read data entry allowed boolean field of the FevDescriptionDataComponentData
		this.dataEntryAllowed = in.readBoolean();

		// Read the uniqueInFormStack boolean field of FevDescriptionDataComponentData
		this.uniqueInFormStack = in.readBoolean();
		// The expression follows in the stream only when the flag is true, mirroring
		// writeSpecializedData.
		if (uniqueInFormStack)
		{
			formStackFieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream(null, in);
		}
	}

	/**
	 * Read version 4 description field data from the stream. The layout is the
	 * same as version 1.
	 * 
	 * @param in
	 *            FevInputStream to read data from.
	 */
	private void readSpecializedData_V4(FevInputStream in) throws FevStreamException
	{
		// Read the input specification.
		descriptionInputSpecification = FevDescriptionInputSpecification.constructFevDescriptionInputSpecificationFromInputStream(in);
		descriptionInputSpecification.setDataComponentData(this);

		// Read data entry allowed boolean field of the FevDescriptionDataComponentData
		this.dataEntryAllowed = in.readBoolean();

		// Read the uniqueInFormStack boolean field of FevDescriptionDataComponentData
		this.uniqueInFormStack = in.readBoolean();
		if (uniqueInFormStack)
		{
			formStackFieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream(null, in);
		}
	}

	/**
	 * Read version 5 description field data from the stream. Adds the special
	 * type of the description.
	 * 
	 * @param in
	 *            FevInputStream to read data from.
	 */
	private void readSpecializedData_V5(FevInputStream in) throws FevStreamException
	{
		// Read the input specification.
		descriptionInputSpecification = FevDescriptionInputSpecification.constructFevDescriptionInputSpecificationFromInputStream(in);
		descriptionInputSpecification.setDataComponentData(this);

		// Read data entry allowed boolean field of the FevDescriptionDataComponentData
		this.dataEntryAllowed = in.readBoolean();

		// Read the uniqueInFormStack boolean field of FevDescriptionDataComponentData
		this.uniqueInFormStack = in.readBoolean();
		if (uniqueInFormStack)
		{
			formStackFieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream(null, in);
		}

		// Read the 'special type' for this description (see SPECIAL_TYPE_*
		// constants)
		this.specialType = in.readInt();
	}

	/**
	 * Construct a FevDescriptionDataComponentData from the given
	 * FevInputStream.
	 * 
	 * @param descriptionAncillaryData
	 *            The owner of the new object.
	 * @param in
	 *            The FevInputStream to read data from.
	 * @return The constructed FevDescriptionDataComponentData
	 */
	public static FevDescriptionDataComponentData constructFevDescriptionDataComponentDataFromInputStream(FevDescriptionAncillaryData descriptionAncillaryData, FevInputStream in) throws FevStreamException
	{
		// The owner is fixed at construction; read then fills the fields from the stream.
		FevDescriptionDataComponentData dataComponentData = new FevDescriptionDataComponentData(descriptionAncillaryData);

		dataComponentData.read(in);

		return dataComponentData;
	}

	// ///////////////////////////////////
	// ** JSON Encoding **
	// ///////////////////////////////////

	/**
	 * Add specialized portion of the JSONEncoding children.
	 */
	@Override
	public void addSpecializedJSONEncoding(FevJSONObjectValue jsonObjectValue)
	{
		// Only dataEntryAllowed and the input specification's entries are encoded.
		// uniqueInFormStack, formStackFieldExpression and specialType are not.
		FevJSONValue dataEntryAllowedValue = new FevJSONConstantValue(dataEntryAllowed);
		jsonObjectValue.add("field_data_entry_allowed", dataEntryAllowedValue);

		descriptionInputSpecification.addSpecializedJSONEncoding(jsonObjectValue);
	}

}
