/*
 * Holds one timestamp value for a form field and moves it between data entry, expressions,
 * reports, JSON and binary streams. The value lives in the timestamp field, where null means "not
 * entered"; the time zone string is only read from and written to streams. Parsing and formatting
 * go through the timestamp edit spec, which comes from the field's ancillary data for the current
 * database state. User-interface text arrives as stateful text and is parsed strictly: text that
 * parses replaces the value, and text that fails is kept in the field edit state. Stream reading
 * picks a layout by the stored version and then marks the field as current, so a later write
 * always uses the newest layout.
 */
package com.lanrevel.fev.fevatomic;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.FevFieldAncillaryData;
import com.lanrevel.fev.ancillary.atomicfielddata.FevTimestampAncillaryData;
import com.lanrevel.fev.editor.editspec.ancillary.FevTimestampEditSpec;
import com.lanrevel.fev.editor.editstate.FevDateFieldEditState;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.editor.editstate.FevTimestampFieldEditState;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.type.FevType;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentTimestamp;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevTimestampAtomicFieldPanel;
import com.lanrevel.fevgdi.fieldwidget.FevFieldWidget;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.result.FevDateExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevTimestampExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevTimestampExpressionResultType;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTimestampTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.localcloud.Fev_API_Constants_Java;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.text.json.value.FevJSONStringValue;
import com.lanrevel.util.Log;

public class FevTimestampField extends FevAtomicField {
	/**
	 * Used when no ancillary data is available (see getLocalizedDataModel) and to seed the
	 * constructor's initial time; only FORMAT_MMMDDYY is named among its arguments.
	 */
	public static FevTimestampEditSpec getDefaultTimestampEditSpec() {
		return new FevTimestampEditSpec(0, 0, 0, 1, false, FORMAT_MMMDDYY, 0);
	}

	// Class-wide Attributes
	private static int typeConstant = 59; 

	/**
	 * Version of the stream layout that writeSpecializedData produces; readSpecializedData
	 * switches on this value and resets to it after reading.
	 */
	private static byte CURRENT_VERSION = 2;
	private static FevType type = new FevType(typeConstant);

	// Format Constants
	public final static int FORMAT_YYMMDD_WITH_SLASH = 1;
	public final static int FORMAT_YYMMDD = 2;
	public final static int FORMAT_MMMDDYY = 3;

	// Attributes
	private FevTimestamp timestamp;
	/**
	 * Starts as the system default zone id; the stream readers replace it with a fixed zone for
	 * layouts 0 and 1, or with the stored string, possibly null, for layout 2.
	 */
	private FevString timeZone = new FevString(FevCommonMain.getCommonMain().getSystemDefaultZoneId().getId());

	// Message-Related
	private final static String MESSAGE_SCRIPT = 
		"^layout:TimestampFieldMessages^" +
		"^view:messages^" +
		"^message:DefaultInputFormat:yy/mm/dd^" +
		"^message:invalidTimestamp:Invalid timestamp format for field %s.^" +
		"^/view^" +
		"^/layout^";

	// Constructor

	public FevTimestampField(FevForm parent) {
		super(parent);
		// Marks a new field with the current stream version, so that it matches the layout
		// writeSpecializedData will produce.
		setVersion(CURRENT_VERSION);
		long time = FevTimestampField.getDefaultTimestampEditSpec().getDefaultTime();
		// A new field starts with the default edit spec's time, not null, so isEntered is true
		// right after construction until clearData or a stream read says otherwise.
		this.timestamp = new FevTimestamp(time);
	}

	public FevTimestampAncillaryData getTimestampAncillaryData() {
		FevFieldAncillaryData fevAncillaryData = getFieldAncillaryData();
		return (FevTimestampAncillaryData)fevAncillaryData;
	}

	// Inherited --------------------------------------------------

	public FevTimestampEditSpec getEditSpec() {
		FevDBState dbState = getDBState();
		FevTimestampAncillaryData timestampAncillaryData = getTimestampAncillaryData();
		// The edit spec depends on the database state, so it is fetched on every call rather than
		// cached.
		return (FevTimestampEditSpec)timestampAncillaryData.getEditSpec(dbState);
	}

	public boolean isIntrinsicallyHiddenFromDataEntry() {
		// Only the field carrying the system entry-timestamp label is hidden; every other
		// timestamp field is shown for data entry.
		if (getLabel().equals(FevFormAndFieldCharacteristics.FIELD_LABEL_ENTRY_TIMESTAMP))
			return true;
		return false;
	}

	public void createDefaultFieldAncillaryData(FevString label) {
		FevDBState dbState = getDBState();
		FevTimestampAncillaryData fevAncillaryData = new FevTimestampAncillaryData(this);
		fevAncillaryData.setDefaultValues(label, dbState);
		setFieldAncillaryData(fevAncillaryData);
	}

	public void constructAtomicFieldPanel(FevClerkedPanel parentClerkedPanel) {
		new FevTimestampAtomicFieldPanel(parentClerkedPanel, this);
	}

	// Constructs a fevAncillaryData from an input stream.
	public FevFieldAncillaryData constructFieldAncillaryDataFromInputStream(FevInputStream in) throws FevStreamException
	{
		return FevTimestampAncillaryData.constructFevTimestampAncillaryDataFromInputStream(this, in);
	}

	protected void copyFieldAncillaryData(FevField receiverField) {
		FevTimestampField receiverTimestampField = (FevTimestampField)receiverField;
		FevTimestampAncillaryData timestampAncillaryData = (FevTimestampAncillaryData)getFieldAncillaryData();
		receiverTimestampField.setFieldAncillaryData(timestampAncillaryData.copy(receiverTimestampField));
	}

	/* 
	 * This method is called to retrieve the unprocessed, String-ified response from the
	 * field currently present on the user interface, including any special edit states 
	 * which might be active for the field.
	 */
	public FevStatefulText getStatefulText() {
		FevTimestampEditSpec editSpec = getEditSpec();
		// Formats the stored value, or a fresh FevTimestamp when none is stored, with the current
		// edit spec; this is also the text that getSpecializedJSONObject exports.
		FevString rawDataEntryString = editSpec.getDataEntryString(getTimestamp());
		return new FevStatefulText(rawDataEntryString, getFieldEditState());
	}

	protected FevFieldEditState getDefaultFieldEditState() {
		return new FevTimestampFieldEditState();
	}

	// A date field edit state found on this field is converted to a timestamp field edit state.
	public FevTimestampFieldEditState getFieldEditState() {
		FevTimestampFieldEditState timestampFieldEditState;
		try {
			// The inherited state may be a date field edit state, so the cast is tried first and a
			// failed cast takes the conversion path below.
			timestampFieldEditState = (FevTimestampFieldEditState)super.getFieldEditState();
		} catch (ClassCastException e) {
			FevFieldEditState fieldEditState = super.getFieldEditState();
			if (!(fieldEditState instanceof FevDateFieldEditState))
				Log.fatal("Expecting FevDateFieldEditState. Found: %s", fieldEditState.getClassName());
			FevDateFieldEditState dateFieldEditState = (FevDateFieldEditState)fieldEditState;
			// Builds an equivalent timestamp edit state from the date state; the converted state
			// is returned but not stored back on the field here.
			timestampFieldEditState = new FevTimestampFieldEditState(dateFieldEditState);
			Log.info("Date field edit spec found for timestamp field: %s", getLabel());
		}
		return timestampFieldEditState;
	}

	/* 
	 * This method is given the new value from the user-interface in the form of 
	 * a stateful text. It is responsible for indicating the new value status 
	 * through the field edit state.
	 */
	public void setValueFromStatefulText(FevStatefulText statefulText) {
		// The incoming edit state is stored first so that the typed getFieldEditState can read it;
		// the state is stored again at the end after it has been updated.
		setFieldEditState(statefulText.getEditState());
		FevFieldEditState fieldEditState = statefulText.getEditState();
		FevTimestampFieldEditState timestampFieldEditState = (FevTimestampFieldEditState)fieldEditState;
		FevString textString = statefulText.getText();
		FevTimestampEditSpec editSpec = getEditSpec();
		// A strict parse is used here, while canFieldBeEnteredWithGivenInput and the JSON setter
		// use the lenient getTimestampFromText.
		FevTimestamp timestampInText = editSpec.getStrictTimestampFromText(textString);
		// On failure the stored timestamp stays unchanged and the rejected text is kept in the
		// edit state, so the user sees what was typed; on success the pending text is dropped
		// because the stored value now represents it.
		if  (timestampInText == null)
			timestampFieldEditState = timestampFieldEditState.setCurrentStatefulText(statefulText);
		else {
			this.timestamp = timestampInText;
			timestampFieldEditState = timestampFieldEditState.removeCurrentStatefulText();
		}
		setFieldEditState(timestampFieldEditState);
	}

	public int getTypeConstant() {
		return typeConstant;
	}

	public FevType getType() {
		return type;
	}

	// Field-Specific Accessors ---------------------------

	public FevTimestamp getTimestamp() {
		// Returns a fresh FevTimestamp without storing it, so the field still counts as not
		// entered; code that needs to see null must read the field directly, as isEntered does.
		if (this.timestamp == null)
			return new FevTimestamp();
		return this.timestamp;
	}

	public void setTimestamp(FevTimestamp timestamp) {
		this.timestamp = timestamp;
	}

	public boolean isTimestampInStatefulTextValid(FevStatefulText statefulText){ 
		boolean timestampInStatefulTextValid;
		FevTimestampEditSpec editSpec = getEditSpec();
		// Uses the same strict parse as setValueFromStatefulText, so the two agree on which text
		// is accepted.
		FevTimestamp timestampInStatefulText = editSpec.getStrictTimestampFromText(statefulText.getText());
		if (timestampInStatefulText == null)
			timestampInStatefulTextValid = false;
		else
			timestampInStatefulTextValid = true;
		return timestampInStatefulTextValid;
	}

	public void setInvalidMessage() {
		// Looks up the "invalidTimestamp" message from MESSAGE_SCRIPT under this class's layout
		// id; its %s is filled with the field label.
		FevString invalidTimestampMessageText = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "invalidTimestamp");
		FevString invalidTimestampMessageTextWithLabel = FevString.format(invalidTimestampMessageText, getLabel());
		FevEditingMessages editingMessages = new FevEditingMessages(invalidTimestampMessageTextWithLabel);
		putEditingMessagesIntoInstanceProperties(editingMessages);
	}

	// Operations ----------------------------------------------------------------------------------------------------

	public boolean dataEquals(FevField comparee) {
		if (!(comparee instanceof FevTimestampField))
			Log.fatal("Expecting FevTimestampField found: %s", comparee.getClassName());
		FevTimestampField compareeTimestampField = (FevTimestampField)comparee;
		FevTimestampFieldEditState timestampFieldEditState = getFieldEditState();
		FevTimestampFieldEditState compareeTimestampFieldEditState = (FevTimestampFieldEditState)comparee.getFieldEditState();
		// Values are compared only when both sides are in a valid edit state; if either side holds
		// pending invalid text, the result is false even when the stored timestamps are equal.
		if ((timestampFieldEditState.isValid()) && (compareeTimestampFieldEditState.isValid()))
			return compareeTimestampField.getTimestamp().equals(getTimestamp());
		return false;
	}

	// Overrides
	/* 
	 * Returns true if the field has been entered. This does not just 
	 * look at the entered text but the canonical set of data in the
	 * field.
	 */
	public boolean isEntered() {
		// Tests the raw field, not getTimestamp, because getTimestamp never returns null.
		if (timestamp == null)
			return false;
		return true;
	}

	// Empties a field
	public void clearData() {
		// Null is the "not entered" marker; a stream write after this sets the null flag and
		// writes no timestamp body.
		timestamp = null;
	}

	public void clearValueForDataEntry(FevExecutionContext executionContext) {	
		// Unlike clearData, this stores a fresh FevTimestamp, so the field still counts as
		// entered; the panel is then refreshed to show the new value.
		timestamp = new FevTimestamp();
		FevAtomicFieldPanel atomicFieldPanel = getAtomicFieldPanel();
		if (atomicFieldPanel != null) {
			FevAtomicFieldPanelDataComponent atomicFieldPanelDataComponent = atomicFieldPanel.getAtomicFieldPanelDataComponent();
			// Assumes that a timestamp field's panel always holds a timestamp data component,
			// which constructAtomicFieldPanel sets up through FevTimestampAtomicFieldPanel.
			final FevAtomicFieldPanelDataComponentTimestamp atomicFieldPanelDataComponentTimestamp = 
				(FevAtomicFieldPanelDataComponentTimestamp)atomicFieldPanelDataComponent;
			atomicFieldPanelDataComponentTimestamp.refreshValue();
		}
	}

	public FevField copyFieldData(FevForm parent) {
		FevTimestampField newFevTimestamp = new FevTimestampField(parent);
		// The constructor has already set the current version, so the source's version is copied
		// over it; the same timestamp reference is then shared, and the time zone is left at the
		// constructor default.
		newFevTimestamp.setVersion(getVersion());
		newFevTimestamp.setTimestamp(timestamp);
		return newFevTimestamp;
	}

	public void initializeNewField()
	{
		// Fields in the master form keep the constructor's default time; only fields in other
		// forms take the default value from the ancillary data.
		if (isInMasterForm())
			return;

		this.timestamp = getTimestampAncillaryData().getTimestampDefaultValue();
	}

	public FevTimestampExpressionResult getExpressionResult(FevExecutionContext executionContext) {
		FevDBState dbState = executionContext.getDBState();
		// Passes the raw field, so the result carries null after clearData rather than the
		// substitute that getTimestamp would return.
		return new FevTimestampExpressionResult(getExpressionResultType(dbState), timestamp);
	}

	public boolean canValueBeSetFromExpressionResult(FevExpressionResultType expressionResultType, FevExecutionContext executionContext) {
		// Exactly the two result kinds that setValueFromExpressionResult handles; any other kind
		// goes to the fatal log there.
		return (expressionResultType.isTimestampType() || expressionResultType.isDateType());
	}

	public void setValueFromExpressionResult(FevExecutionContext executionContext, FevExpressionResult expressionResult) {
		if (expressionResult instanceof FevTimestampExpressionResult) {
			FevTimestampExpressionResult timestampExpressionResult = (FevTimestampExpressionResult)expressionResult;
			this.timestamp = timestampExpressionResult.getTimestampResult();
			FevAtomicFieldPanel atomicFieldPanel = getAtomicFieldPanel();
			if (atomicFieldPanel != null) {
				FevAtomicFieldPanelDataComponent atomicFieldPanelDataComponent = atomicFieldPanel.getAtomicFieldPanelDataComponent();
				final FevAtomicFieldPanelDataComponentTimestamp atomicFieldPanelDataComponentTimestamp = 
					(FevAtomicFieldPanelDataComponentTimestamp)atomicFieldPanelDataComponent;
				atomicFieldPanelDataComponentTimestamp.refreshValue();
			}
		} else if (expressionResult instanceof FevDateExpressionResult) {
			final FevDateExpressionResult dateExpressionResult = (FevDateExpressionResult)expressionResult;
			// A date result is widened to a timestamp built from the date's value; after the
			// assignment both branches refresh the panel the same way.
			this.timestamp = new FevTimestamp(dateExpressionResult.getDateResult().getDate());
			FevAtomicFieldPanel atomicFieldPanel = getAtomicFieldPanel();
			if (atomicFieldPanel != null) {
				FevAtomicFieldPanelDataComponent atomicFieldPanelDataComponent = atomicFieldPanel.getAtomicFieldPanelDataComponent();
				final FevAtomicFieldPanelDataComponentTimestamp atomicFieldPanelDataComponentTimestamp = 
					(FevAtomicFieldPanelDataComponentTimestamp)atomicFieldPanelDataComponent;
				atomicFieldPanelDataComponentTimestamp.refreshValue();
			}
		} else
			Log.fatal("Expecting FevTimestampExpressionResult or FevDateExpressionResult. Found: %s", expressionResult.getClassName());
	}

	public FevTimestampExpressionResultType getExpressionResultType(FevDBState dbState) {
		return new FevTimestampExpressionResultType();
	}

	public FevTimestampTextBlockTermReportFormatSpec getDefaultTextBlockTermReportFormatSpec(FevDBState dbState) {
		return new FevTimestampTextBlockTermReportFormatSpec();
	}

	// Returns a text block model into which a data model could be dropped
	public FevTextBlock getTextBlockModel(FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec, FevDBState dbState) {
		// A null spec falls back to the default timestamp format, while getTextBlock below has no
		// such fallback.
		if (textBlockTermReportFormatSpec == null)
			textBlockTermReportFormatSpec = new FevTimestampTextBlockTermReportFormatSpec();
		if (!(textBlockTermReportFormatSpec instanceof FevTimestampTextBlockTermReportFormatSpec))
			Log.fatal("Expecting FevTimestampTextBlockTermReportFormatSpec. Found: %s", textBlockTermReportFormatSpec.getClassName());
		final FevTimestampTextBlockTermReportFormatSpec timestampTextBlockTermReportFormatSpec = (FevTimestampTextBlockTermReportFormatSpec)textBlockTermReportFormatSpec;
		return timestampTextBlockTermReportFormatSpec.getTextBlockModel();
	}

	public FevTextBlock getTextBlock(FevExecutionContext executionContext, FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec) {
		if (!(textBlockTermReportFormatSpec instanceof FevTimestampTextBlockTermReportFormatSpec))
			Log.fatal("Expecting FevTimestampTextBlockTermReportFormatSpec. Found: %s", textBlockTermReportFormatSpec.getClassName());
		final FevTimestampTextBlockTermReportFormatSpec timestampFormatSpec = (FevTimestampTextBlockTermReportFormatSpec)textBlockTermReportFormatSpec;
		// Passes the raw field, which is null when the field has not been entered.
		return timestampFormatSpec.getTextBlock(this.timestamp);
	}

	// Without ancillary data the default timestamp edit spec is used.
	public FevString getLocalizedDataModel() {
		FevTimestampEditSpec timestampEditSpec;
		// Ancillary data may not exist yet, for example before createDefaultFieldAncillaryData
		// runs, so the static default edit spec supplies the mask instead.
		if (getAncillaryData() == null)
			timestampEditSpec = getDefaultTimestampEditSpec();
		else {
			final FevTimestampAncillaryData ancillaryData = getTimestampAncillaryData();
			timestampEditSpec = ancillaryData.getDataComponentData().getEditSpec(getDBState());
		}
		return timestampEditSpec.getLocalizedMaskString();
	}

	// Field Panel Specific Methods

	public FevDimension getFieldWidgetTextSizeInCharacters() {
		// Measured from a master-form message, not from this class's own message script.
		FevString createFieldWidgetText = FevLayoutScriptManager.getMessageText(
				"MasterFormMessages", 
				"timestampFieldWidgetLabel");
		return createFieldWidgetText.getSizeInCharacters();
	}

	public void paintFieldWidget(FevG2D g2D, FevFieldWidget fieldWidget) {
		FevString description = fieldWidget.getDescription();
		FevRectangle rectangle = fieldWidget.getBoundingRectangle();
		FevPoint textLocation = fieldWidget.getFont().getCenteredPosition(description, rectangle, g2D);
		g2D.drawString(description, fieldWidget.getFont(), textLocation.getX(), textLocation.getY());
	}

	// Reading/Writing  ------------------------------------------------------------------------------------------------------------------------

	public void readSpecializedData(FevInputStream in) throws FevStreamException {
		// The version already recorded on the field selects the layout. Layout 0 is a bare long;
		// layout 1 adds a leading null flag; layout 2 adds a trailing, possibly null, time zone
		// string.
		switch (getVersion()) {
		case 0:
			read_V0(in);
			break;
		case 1:
			read_V1(in);
			break;
		case 2:
			read_V2(in);
			break;
		default:
			Log.fatal("Unknown version %d for FevTimestamp", getVersion());
		}
		// After any old layout is read, the field is marked current, because writeSpecializedData
		// only writes the newest layout.
		setVersion(CURRENT_VERSION);
	}

	private void read_V0(FevInputStream in) throws FevStreamException {
		long lValue = in.readLong();
		timestamp = new FevTimestamp(lValue);
		// Layout 0 stores no zone, so a fixed zone id is assigned.
		timeZone = new FevString("America/Vancouver");
	}

	private void read_V1(FevInputStream in) throws FevStreamException {
		boolean isNull = in.readBoolean();
		// Cleared first so that a true null flag leaves the field not entered instead of keeping
		// the constructor's default time.
		timestamp = null;
		if (!isNull)
			timestamp = FevTimestamp.constructFevTimestampFromInputStream(in);
		// Layout 1 also stores no zone and gets the same fixed zone id as layout 0.
		timeZone = new FevString("America/Vancouver");
	}

	private void read_V2(FevInputStream in) throws FevStreamException {
		boolean isNull = in.readBoolean();
		timestamp = null;
		if (!isNull)
			timestamp = FevTimestamp.constructFevTimestampFromInputStream(in);

		timeZone = in.readPossiblyNullFevString();
	}

	public void writeSpecializedData(FevOutputStream out) throws FevStreamException {
		// Writes true when the value is absent, matching the isNull flag that read_V1 and read_V2
		// expect; the body follows only when a value exists.
		out.writeBoolean((timestamp == null));
		if (timestamp != null)
			timestamp.write(out);
		// Written last so that read_V2 finds the zone after the optional timestamp body.
		out.writePossiblyNullFevString(timeZone);
	}

	// Utilities ----------------------------------------------------------------------------------------------------------------------------
	public void generateTestData() {
		timestamp = new FevTimestamp();
	}

	public int compareToOperation(FevTimestampField compareeTimestamp) {
		// Compares the raw stored values of the two fields and bypasses the null substitute in
		// getTimestamp.
		return timestamp.compareTo(compareeTimestamp.timestamp);
	}

	public FevString toStringValue() {
		return toFevString();
	}

	public String toString() {
		return getTimestamp().toString();
	}

	public void setSampleValue() {
		timestamp = new FevTimestamp();
	}

	public void fixUpMasterFormFieldAfterReadingAncillaryData() {
		if (getLabel().equals(FevFormAndFieldCharacteristics.FIELD_LABEL_ENTRY_TIMESTAMP)) {
			final FevTimestampAncillaryData timestampAncillaryData = getTimestampAncillaryData();
			// Only the entry-timestamp field has its time default choice forced to 0 after its
			// ancillary data is read; other fields keep the choice they were read with.
			timestampAncillaryData.getDataComponentData().setTimeDefaultChoice(0);
		}
	}
	// Messages etc.  -----------------------------------------------------------------------------------------------------------------------------

	public static FevString getStaticMessageScript() {
		// Declares the layout named by getMessageLayoutID, with the invalidTimestamp message that
		// setInvalidMessage formats.
		return new FevString(MESSAGE_SCRIPT);
	}

	public static String getMessageLayoutID() {
		return "TimestampFieldMessages";
	}

	public boolean canFieldAcceptImportData() {
		return true;
	}

	public boolean canFieldBeEnteredWithGivenInput(FevString input, FevDBState dbState) {
		// The input is normalised to the digit-only shape first, then checked with the lenient
		// parse; no value is stored.
		FevString transformedInputData = transformInputData(input);

		FevTimestampEditSpec fevTimestampEditSpec = getEditSpec();
		FevTimestamp potentialTimestamp = fevTimestampEditSpec.getTimestampFromText(transformedInputData);
		if (potentialTimestamp == null)
			return false;
		return true;
	}

	public FevString transformInputData(FevString inputData) {

		// Empty input is returned unchanged and is not padded to the data width.
		if(inputData.length()==0){
			return inputData;
		}

		// The width the result is padded to with trailing zeros; for example, with a width of 12,
		// "010223" becomes "010223000000".
		int numberOfCharacters = getEditSpec().getMaxDataWidth();

		//the first slash position
		int firstSlashPos = inputData.indexOf(FevChar.SLASH);

		if(firstSlashPos >= 0){

			// A slash as the last character is treated as incomplete input: "5/" yields the empty
			// string, and so does "1/2/" through the second-slash check below.
			if (firstSlashPos == inputData.length()-1) {
				return FevString.EMPTY;
			}

			int secondSlashPos = inputData.indexOf(FevChar.SLASH, firstSlashPos + 1);

			if (secondSlashPos == inputData.length()-1) {
				return FevString.EMPTY;
			}

			FevString first = inputData.substring(0, firstSlashPos);
			// Without a second slash, the middle part runs to the end and the third part is empty:
			// "3/4" splits into "3" and "4", which pad to "0304".
			FevString second = inputData.substring(firstSlashPos + 1, secondSlashPos < 0 ? inputData.length() : secondSlashPos);
			FevString third = secondSlashPos < 0 ? FevString.EMPTY : inputData.substring(secondSlashPos + 1);

			// Only parts of exactly one character get a leading zero; longer parts and an empty
			// third part are left as they are. For example, "1/2/23" becomes "01", "02" and "23",
			// giving "010223".
			if(first.length() == 1) {
				first = first.prePadToLength(2, FevChar.ASCII_ZERO);
			}

			if(second.length() == 1) {
				second = second.prePadToLength(2, FevChar.ASCII_ZERO);
			}

			if(third.length() == 1) {
				third = third.prePadToLength(2, FevChar.ASCII_ZERO);
			}

			inputData = first.concat(second).concat(third);

		}

		// Also covers input without slashes, and removes colons as separator characters: "12:30"
		// becomes "1230" before padding.
		inputData = inputData.removeAll(FevChar.SLASH);
		inputData = inputData.removeAll(FevChar.COLON);


		if(inputData.length() < numberOfCharacters){
			inputData = inputData.postPadToLength(numberOfCharacters, FevChar.ASCII_ZERO);
		}

		return inputData;

	}

	@Override
	public FevJSONObjectValue getSpecializedJSONObject() {
		FevJSONObjectValue objectValue = new FevJSONObjectValue();

		// Exports the formatted data-entry text under the same "timestamp" key that
		// setValueFromJSONVFieldData reads, so an export can be read back through the edit spec.
		objectValue.add("timestamp", getStatefulText().getText());

		return objectValue;
	}

	@Override
	public FevJSONObjectValue setValueFromJSONVFieldData(FevCentralInstanceSession centralInstanceSession, FevJSONObjectValue jsonObjectValue, String debugDescription) {
		// Expects the "timestamp" value to be a JSON string; the value is cast without a type
		// check.
		FevJSONStringValue textStringValue = (FevJSONStringValue) jsonObjectValue.getValue("timestamp");

		String text = textStringValue.getStringValue();

		FevTimestampEditSpec fevTimestampEditSpec = getEditSpec();
		// Lenient parse. Unparsable text yields null, which is reported as an error and leaves the
		// stored timestamp unchanged.
		FevTimestamp timestampInText = fevTimestampEditSpec.getTimestampFromText(new FevString(text));
		if (timestampInText == null) {
			return Fev_API_Constants_Java.getJSONErrorReportObject(String.format("Invalid timestamp: %s", text));
		}

		// Sets only the stored value; the field edit state is not touched, unlike the
		// user-interface path.
		setTimestamp(timestampInText);

		return Fev_API_Constants_Java.getJSONSuccessReportObject();
	}

}
