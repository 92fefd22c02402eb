package com.lanrevel.fev.ancillary.component.data;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.atomicfielddata.FevDateAncillaryData;
import com.lanrevel.fev.editor.editspec.ancillary.FevDateEditSpec;
import com.lanrevel.fev.editor.editstate.FevDateFieldEditState;
import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fev.fevcalendar.FevDate;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.FevAtomicFieldPanelComponentCollection;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentDate;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.util.Log;

import java.text.SimpleDateFormat;

/**
 * The data component specification for the FevDataComponentFieldPanel for
 * FevDateAncillaryData objects.
 * <p>
 * 
 * When the field is real (as opposed to decorative or constant), the user will
 * type a date in the data entry input field.
 */
public class FevDateDataComponentData extends FevDataComponentData
{
	// //////////////////////////////////////////////
	// ** CONSTANTS **
	// //////////////////////////////////////////////

	/**
	 * The version of data to be written to the output stream.
	 */
	private static final byte DATE_DATA_COMPONENT_VERSION = 4;

	public static final int DEFAULT_DATE_TODAY = 0;

	public static final int DEFAULT_DATE_END_OF_ACCOUNTING_PERIOD = 1;

	public static final int DEFAULT_DATE_BEGINNING_OF_ACCOUNTING_PERIOD = 2;

	/**
	 * Equal to the highest DEFAULT_DATE_* value. The values are stored as ints in the stream and
	 * must not be renumbered.
	 */
	public static final int MAX_DEFAULT_DATE = 2;

	public static final int INPUT_FORMAT_YYMMDD = 0;

	public static final int INPUT_FORMAT_DDMMYY = 1;

	public static final int INPUT_FORMAT_MMDDYY = 2;

	/**
	 * Formats 0 through 2 use a two-digit year and 3 through 5 a four-digit year, so inputFormat
	 * <= 2 tells which. These ints are stored in streams, so renumbering them changes the meaning
	 * of saved data.
	 */
	public static final int MAX_TWO_DIGIT_YEAR_INPUT_FORMAT = 2;

	public static final int INPUT_FORMAT_YYYYMMDD = 3;

	public static final int INPUT_FORMAT_DDMMYYYY = 4;

	public static final int INPUT_FORMAT_MMDDYYYY = 5;

	public static final int MAX_INPUT_FORMAT = 5;

	private static final String dateFormat = "YY/MM/dd";

	// /////////////////////////////////////////////
	// ** FIELDS **
	// /////////////////////////////////////////////

	/** The date editing state used by the editor */
	private FevDateFieldEditState dateEditState = new FevDateFieldEditState();

	/** Unused flag, kept in the stream */
	private boolean unused = false;

	/** True if data entry is allowed */
	private boolean dataEntryAllowed = true;

	/** Which default date to use; one of the DEFAULT_DATE_* constants */
	private int defaultChoice = 0;

	private int inputFormat = 0;

	/** Default date carried in the stream. */
	private FevDate existingFormDefault = null;

	/** The separator character to use while user is typing the date */
	private FevChar separatorChar = FevChar.SLASH;

	/**
	 * Model text without separators. Unknown formats are logged with Log.fatal.
	 */
	public static FevString getModelFromInputFormat(int inputFormat)
	{
		String dateModel;

		switch (inputFormat)
		{

			case INPUT_FORMAT_YYMMDD:

				dateModel = "YYMMDD";
				break;

			case INPUT_FORMAT_DDMMYY:

				dateModel = "DDMMYY";
				break;

			case INPUT_FORMAT_MMDDYY:

				dateModel = "MMDDYY";
				break;

			case INPUT_FORMAT_YYYYMMDD:

				dateModel = "YYYYMMDD";
				break;

			case INPUT_FORMAT_DDMMYYYY:

				dateModel = "DDMMYYYY";
				break;

			case INPUT_FORMAT_MMDDYYYY:

				dateModel = "MMDDYYYY";
				break;

			default:

				Log.fatal("Unknown date inputFormat constant: %d", inputFormat);
				dateModel = null;

		}

		return new FevString(dateModel);
	}

	/**
	 * Mask model with a literal '/' separator, independent of separatorChar. Each model has the
	 * character count that getDisplaySizeFromInputFormat reports.
	 */
	public static FevString getModelFromInputFormatWithSlashes(int inputFormat)
	{
		String dateModel;

		switch (inputFormat)
		{

			case INPUT_FORMAT_YYMMDD:

				dateModel = "YY/MM/DD";
				break;

			case INPUT_FORMAT_DDMMYY:

				dateModel = "DD/MM/YY";
				break;

			case INPUT_FORMAT_MMDDYY:

				dateModel = "MM/DD/YY";
				break;

			case INPUT_FORMAT_YYYYMMDD:

				dateModel = "YYYY/MM/DD";
				break;

			case INPUT_FORMAT_DDMMYYYY:

				dateModel = "DD/MM/YYYY";
				break;

			case INPUT_FORMAT_MMDDYYYY:

				dateModel = "MM/DD/YYYY";
				break;

			default:

				Log.fatal("Unknown date inputFormat constant: %d", inputFormat);
				dateModel = null;

		}

		return new FevString(dateModel);
	}

	/**
	 * 8 is the length of "YY/MM/DD" and 10 that of "YYYY/MM/DD", i.e. the digits plus two
	 * separators. An unknown format is logged and null is returned.
	 */
	public static FevDimension getDisplaySizeFromInputFormat(int inputFormat)
	{
		FevDimension dataSize;

		switch (inputFormat)
		{

			case INPUT_FORMAT_YYMMDD:

				dataSize = new FevDimension(8, 1);
				break;

			case INPUT_FORMAT_DDMMYY:

				dataSize = new FevDimension(8, 1);
				break;

			case INPUT_FORMAT_MMDDYY:

				dataSize = new FevDimension(8, 1);
				break;

			case INPUT_FORMAT_YYYYMMDD:

				dataSize = new FevDimension(10, 1);
				break;

			case INPUT_FORMAT_DDMMYYYY:

				dataSize = new FevDimension(10, 1);
				break;

			case INPUT_FORMAT_MMDDYYYY:

				dataSize = new FevDimension(10, 1);
				break;

			default:

				Log.fatal("Unknown date inputFormat constant: %d", inputFormat);
				dataSize = null;

		}

		return dataSize;
	}

	public static FevString getDataEntryString(FevDate date, int inputFormat, boolean includeSlashes)
	{
		FevString display;

		if (includeSlashes)
		{
			display = getDataEntryStringWithSlashes(date, inputFormat);
		}
		else
		{
			display = getDataEntryStringWithoutSlashes(date, inputFormat);
		}

		return display;
	}

	/**
	 * Lowercase yy and yyyy are the calendar year in SimpleDateFormat. For 7 March 2024, DDMMYY
	 * gives "07/03/24" and MMDDYYYY gives "03/07/2024". The separator is always '/', whatever
	 * separatorChar holds. date must be non-null. A new formatter per call avoids sharing a
	 * SimpleDateFormat, which is not thread-safe.
	 */
	public static FevString getDataEntryStringWithSlashes(FevDate date, int inputFormat)
	{
		String dataEntry;

		switch (inputFormat)
		{

			case INPUT_FORMAT_YYMMDD:

				dataEntry = new SimpleDateFormat("yy/MM/dd").format(date.getDate());
				break;

			case INPUT_FORMAT_DDMMYY:

				dataEntry = new SimpleDateFormat("dd/MM/yy").format(date.getDate());
				break;

			case INPUT_FORMAT_MMDDYY:

				dataEntry = new SimpleDateFormat("MM/dd/yy").format(date.getDate());
				break;

			case INPUT_FORMAT_YYYYMMDD:

				dataEntry = new SimpleDateFormat("yyyy/MM/dd").format(date.getDate());
				break;

			case INPUT_FORMAT_DDMMYYYY:

				dataEntry = new SimpleDateFormat("dd/MM/yyyy").format(date.getDate());
				break;

			case INPUT_FORMAT_MMDDYYYY:

				dataEntry = new SimpleDateFormat("MM/dd/yyyy").format(date.getDate());
				break;

			default:

				Log.fatal("Unknown date inputFormat constant: %d", inputFormat);
				dataEntry = null;

		}

		return new FevString(dataEntry);
	}

	/**
	 * Same formats without separators: 7 March 2024 gives "240307" for YYMMDD and "07032024" for
	 * DDMMYYYY.
	 */
	public static FevString getDataEntryStringWithoutSlashes(FevDate date, int inputFormat)
	{
		String dataEntry;

		switch (inputFormat)
		{

			case INPUT_FORMAT_YYMMDD:

				dataEntry = new SimpleDateFormat("yyMMdd").format(date.getDate());
				break;

			case INPUT_FORMAT_DDMMYY:

				dataEntry = new SimpleDateFormat("ddMMyy").format(date.getDate());
				break;

			case INPUT_FORMAT_MMDDYY:

				dataEntry = new SimpleDateFormat("MMddyy").format(date.getDate());
				break;

			case INPUT_FORMAT_YYYYMMDD:

				dataEntry = new SimpleDateFormat("yyyyMMdd").format(date.getDate());
				break;

			case INPUT_FORMAT_DDMMYYYY:

				dataEntry = new SimpleDateFormat("ddMMyyyy").format(date.getDate());
				break;

			case INPUT_FORMAT_MMDDYYYY:

				dataEntry = new SimpleDateFormat("MMddyyyy").format(date.getDate());
				break;

			default:

				Log.fatal("Unknown date inputFormat constant: %d", inputFormat);
				dataEntry = null;

		}

		return new FevString(dataEntry);
	}

	// /////////////////////////////////////////////
	// ** PUBLIC CONSTRUCTORS **
	// /////////////////////////////////////////////

	public FevDateDataComponentData(FevDateAncillaryData dateAncillaryData)
	{
		super(dateAncillaryData);
		// A freshly built object carries the current version, so writing it uses the version 4
		// layout. readSpecializedData dispatches on whatever version is set when it runs.
		setVersion(DATE_DATA_COMPONENT_VERSION);
	}

	// /////////////////////////////////////////////////
	// ** PUBLIC METHODS **
	// /////////////////////////////////////////////////

	/**
	 * Copy all data over from source.
	 * 
	 * @param source
	 *            FevDateDataComponentData to copy data from.
	 */
	public void copyData(FevDateDataComponentData source)
	{
		super.copyData(source);

		this.unused = source.unused;

		this.dataEntryAllowed = source.dataEntryAllowed;

		this.defaultChoice = source.defaultChoice;

		this.inputFormat = source.inputFormat;

		// Copy the state of the date field edit component.
		this.dateEditState = source.dateEditState.copy();

		// existingFormDefault and separatorChar are shared with source, not copied, while
		// dateEditState gets its own copy.
		this.existingFormDefault = source.existingFormDefault;
		this.separatorChar = source.separatorChar;
	}

	/**
	 * Copy the FevDateDataComponentData, and return the copy.
	 * 
	 * @param copyOwner
	 *            final FevDateAncillaryData, the owner for the newly created
	 *            copy.
	 * @return The copy.
	 */
	public FevDateDataComponentData copy(FevDateAncillaryData copyOwner)
	{
		FevDateDataComponentData copy = new FevDateDataComponentData(copyOwner);

		copy.copyData(this);

		return copy;
	}

	/**
	 * Set the default values of all non-object data members.
	 */
	@Override
	public void setDefaultValues(FevDBState dbState)
	{
		// Adds nothing here; the fields keep their initializer values.
		super.setDefaultValues(dbState);
	}

	/**
	 * Computed on each call, not stored. The accounting period cases ask FevLocalMain for the
	 * current period every time, so the result follows that period. existingFormDefault plays no
	 * part here. An unknown defaultChoice is logged and null is returned.
	 */
	public FevDate getDefaultDateValue()
	{
		FevDate constant = null;

		switch (defaultChoice)
		{

			case DEFAULT_DATE_TODAY:

				constant = new FevDate();
				break;

			case DEFAULT_DATE_END_OF_ACCOUNTING_PERIOD:

				FevAccountingPeriodRef periodRef = FevLocalMain.getLocalMain().getCurrentPeriodRef();
				FevDate constantDate = periodRef.getLastDayInPeriod();

				constant = constantDate;
				break;

			case DEFAULT_DATE_BEGINNING_OF_ACCOUNTING_PERIOD:

				// periodRef and constantDate were declared in the previous case. A switch body is
				// one scope, so here they are only reassigned; reordering the cases means moving
				// the declarations.
				periodRef = FevLocalMain.getLocalMain().getCurrentPeriodRef();
				constantDate = periodRef.getFirstDayInPeriod();

				constant = constantDate;
				break;

			default:

				Log.fatal("Unknown date default choice: %d", defaultChoice);
				constant = null;
		}

		return constant;
	}

	@Override
	public FevDateEditSpec getEditSpec(FevDBState dbState)
	{
		// Only defaultChoice and inputFormat reach the edit spec; separatorChar and
		// dataEntryAllowed do not.
		return new FevDateEditSpec(defaultChoice, inputFormat);
	}

	@Override
	public FevDimension getSizeCalculatedFromSpec(FevDBState dbState)
	{
		FevString maskString = getLocalizedMaskString(dbState);

		int maximumDisplayLength = FevDateEditSpec.getMaximumDisplayLengthOfStringsMatchingMask(maskString, getComponentFont());

		// Width is the widest string matching the localized mask in the component font. Height is
		// fixed at 20.
		return new FevDimension(maximumDisplayLength, 20);
	}

	public FevString getLocalizedMaskString(FevDBState dbState)
	{
		return getEditSpec(dbState).getLocalizedMaskString();
	}

	// /////////////////////////////////////////////////
	// ** OVERRIDES OF FevDataComponentData METHODS **
	// /////////////////////////////////////////////////

	@Override
	public void addComponentToComponentCollection(FevAtomicFieldPanel parentAtomicFieldPanel, FevAtomicFieldPanelComponentCollection componentCollectionAtomic)
	{
		componentCollectionAtomic.setDataComponent(new FevAtomicFieldPanelDataComponentDate(parentAtomicFieldPanel, this));
	}

	// /////////////////////////////////////////////////
	// ** ACCESSORS **
	// /////////////////////////////////////////////////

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
	 *            boolean, true iff data entry is allowed
	 */
	public void setDataEntryAllowed(boolean dataEntryAllowed)
	{
		this.dataEntryAllowed = dataEntryAllowed;
	}

	public int getDefaultChoice()
	{
		return this.defaultChoice;
	}

	public void setDefaultChoice(int defaultChoice)
	{
		this.defaultChoice = defaultChoice;
	}

	public int getInputFormat()
	{
		return this.inputFormat;
	}

	public void setInputFormat(int inputFormat)
	{
		this.inputFormat = inputFormat;
	}

	// /////////////////////////////////////////////////
	// ** STREAMABLE METHODS **
	// /////////////////////////////////////////////////

	/**
	 * Write date component data to the given output stream.
	 * 
	 * @param out
	 *            FevOutputStream to write data to.
	 */
	@Override
	public void writeSpecializedData(FevOutputStream out) throws FevStreamException
	{
		// The markers 12010 and 12011 bracket the version 4 layout and must equal the values
		// readSpecializedData_V4 checks. Fields between them are written in exactly the order that
		// reader consumes them, so adding a field needs a new version and a matching reader.
		out.writeMarker((short) 12010);

		out.writeBoolean(unused);

		// Write the dataEntryAllowed field.
		out.writeBoolean(dataEntryAllowed);

		// Write the default choice.
		out.writeInt(defaultChoice);

		// Version 4: Write the inputFormat field.
		out.writeInt(inputFormat);

		// Version 4: Write the existingFormDefault field.
		out.writePossiblyNullFevDate(existingFormDefault);

		// Written as a one-character FevString because readSpecializedData_V4 reads a FevString
		// and keeps charAt(0).
		FevString separatorString = new FevString(separatorChar);
		separatorString.write(out);

		out.writeMarker((short) 12011);
	}

	/**
	 * Read version information from the stream.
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
			case 0:
				readSpecializedData_V0(in);
				break;
			case 1:
				readSpecializedData_V1(in);
				break;
			case 2:
				readSpecializedData_V2(in);
				break;
			case 4:
				readSpecializedData_V4(in);
				break;
			default:
				Log.fatal("Unknown version for FevDateDataComponentData. %d", getVersion());
		}

		// Whatever layout was read, the object now reports version 4, so the next write uses the
		// version 4 layout. There is no case 3; a stream at version 3, or above 4, is logged and
		// leaves the fields unchanged.
		setVersion(DATE_DATA_COMPONENT_VERSION);
	}

	/**
	 * Handle version 0, which stores no data; the fields get their defaults.
	 * 
	 * @param in
	 *            FevInputStream to read data from.
	 */
	private void readSpecializedData_V0(FevInputStream in) throws FevStreamException
	{
		// Version 0 stores nothing for this class, so nothing is read. existingFormDefault and
		// separatorChar keep their initial values, null and FevChar.SLASH.
		unused = false;

		// Defaults.
		dataEntryAllowed = true;
		this.defaultChoice = DEFAULT_DATE_TODAY;
		this.inputFormat = INPUT_FORMAT_YYMMDD;
	}

	/**
	 * Read version 1 data from the stream. Each field of the component is
	 * stored as it was written out.
	 * 
	 * @param in
	 *            FevInputStream to read data from.
	 */
	private void readSpecializedData_V1(FevInputStream in) throws FevStreamException
	{
		// Version 1 layout is version 2 without existingFormDefault, which keeps its current
		// value.
		unused = in.readBoolean();

		dataEntryAllowed = in.readBoolean();

		defaultChoice = in.readInt();

		inputFormat = in.readInt();
	}

	/**
	 * Read version 2 data from the stream. Only difference with V1 is that
	 * existingFormDefault is stored.
	 * 
	 * @param in
	 *            FevInputStream to read data from.
	 */
	private void readSpecializedData_V2(FevInputStream in) throws FevStreamException
	{
		unused = in.readBoolean();

		dataEntryAllowed = in.readBoolean();

		defaultChoice = in.readInt();

		inputFormat = in.readInt();

		existingFormDefault = in.readPossiblyNullFevDate();
	}

	/**
	 * Read version 4 data from the stream. Adds stream markers and the
	 * separator character.
	 * 
	 * @param in
	 *            FevInputStream to read data from.
	 */
	private void readSpecializedData_V4(FevInputStream in) throws FevStreamException
	{
		in.readMarker((short) 12010);

		unused = in.readBoolean();

		dataEntryAllowed = in.readBoolean();

		defaultChoice = in.readInt();

		inputFormat = in.readInt();

		existingFormDefault = in.readPossiblyNullFevDate();

		FevString separatorString = FevString.constructFevStringFromInputStream(in);
		// Only the first character of the stored string is kept.
		this.separatorChar = separatorString.charAt(0);

		in.readMarker((short) 12011);
	}

	/**
	 * Construct a FevDateDataComponentData from the given FevInputStream.
	 * 
	 * @param dateAncillaryData
	 *            The owner of the new object.
	 * @param in
	 *            The FevInputStream to read data from.
	 * @return The constructed FevDateDataComponentData
	 */
	public static FevDateDataComponentData constructFevDateDataComponentDataFromInputStream(FevDateAncillaryData dateAncillaryData, FevInputStream in) throws FevStreamException
	{
		// The owner is fixed at construction; read then fills the fields from the stream.
		FevDateDataComponentData dataComponentData = new FevDateDataComponentData(dateAncillaryData);

		dataComponentData.read(in);

		return dataComponentData;
	}

	// /////////////////////////////////////
	// ** JSON Encoding **
	// /////////////////////////////////////

	/**
	 * Add specialized portion of the JSONEncoding children.
	 */
	@Override
	public void addSpecializedJSONEncoding(FevJSONObjectValue jsonObjectValue)
	{
		jsonObjectValue.add("field_data_entry_allowed", dataEntryAllowed);
		jsonObjectValue.add("input_format", inputFormat);
		// "default_value" carries the DEFAULT_DATE_* code, not a date. unused and
		// existingFormDefault are not encoded.
		jsonObjectValue.add("default_value", defaultChoice);
		jsonObjectValue.add("separator_char", new FevString(separatorChar));
	}

}
