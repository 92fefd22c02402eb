/*
 * Holds one date value for a form field and converts it between data-entry text, expression
 * results, stream data, JSON and report text blocks. Parsing and formatting go through the edit
 * spec, which comes from the field's date ancillary data. That ancillary data must be attached
 * first, by createDefaultFieldAncillaryData or by reading it from a stream, before any edit-spec
 * method is called. The date may be null after clearData or setDate(null). getFevDate substitutes
 * a new FevDate for null, but isEntered, getTextBlock, getExpressionResult, copyFieldData and
 * writeSpecializedData use the raw value. Code that changes the value outside the editor refreshes
 * the attached panel, if there is one, so the display stays in step.
 */
package com.lanrevel.fev.fevatomic;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.FevFieldAncillaryData;
import com.lanrevel.fev.ancillary.atomicfielddata.FevDateAncillaryData;
import com.lanrevel.fev.ancillary.component.data.FevDateDataComponentData;
import com.lanrevel.fev.editor.editspec.ancillary.FevDateEditSpec;
import com.lanrevel.fev.editor.editstate.FevDateFieldEditState;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevcalendar.FevDate;
import com.lanrevel.fev.fevcalendar.FevGregorianCalendar;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.type.FevType;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentDate;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevDateAtomicFieldPanel;
import com.lanrevel.fevgdi.fieldwidget.FevFieldWidget;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.result.FevDateExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevTimestampExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevDateExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevDateTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.localcloud.Fev_API_Constants_Java;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevDateTimeFormat;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.text.json.value.FevJSONStringValue;
import com.lanrevel.util.Log;

import java.util.HashMap;

public class FevDateField extends FevAtomicField {

    /**
     * Shared by every instance; getTypeConstant returns it and the shared FevType is built from
     * it.
     */
    private static int typeConstant = 37;
    /**
     * Stamped onto each new field by the constructor; readSpecializedData switches on the stored
     * version and reads data only for version 1.
     */
    private static byte CURRENT_VERSION = 1;
    private static FevType type = new FevType(FevDateField.typeConstant);
    private static final FevGregorianCalendar fevGregorianCalendar = new FevGregorianCalendar();
    /**
     * Null means "not entered" for isEntered; the constructor always overwrites this initial value
     * with its argument.
     */
    private FevDate date = new FevDate();


    public FevDateField(FevForm parent, FevDate inDate) {
        super(parent);
        // A null inDate is reported through Log.fatal, and the assignment below still runs
        // afterwards.
        if (inDate == null) {
            Log.fatal("FevDateField cannot be instantiated with a null date");
        }
        // New fields are marked with the current version so that readSpecializedData and
        // writeSpecializedData agree on the format.
        setVersion(CURRENT_VERSION);
        date = inDate;
    }

    public FevDateField(FevForm parent) {
        this(parent, new FevDate());
    }

    public FevDateAncillaryData getDateAncillaryData() {
        return (FevDateAncillaryData) getFieldAncillaryData();
    }

    public boolean isDataEntryField() {
        return true;
    }

    /**
     * The edit spec depends on the database state, so it is fetched again on each call rather than
     * cached; the ancillary data must be date ancillary data or the cast fails.
     */
    public FevDateEditSpec getEditSpec() {
        FevDBState dbState = getDBState();
        return (FevDateEditSpec) getDateAncillaryData().getEditSpec(dbState);
    }

    /**
     * Builds mutable date ancillary data, fills its defaults from the given label and the current
     * database state, and attaches it, which makes getEditSpec usable.
     */
    public void createDefaultFieldAncillaryData(FevString label) {
        FevDBState dbState = getDBState();
        FevDateAncillaryData ancillaryData = new FevDateAncillaryData(this);
        ancillaryData.setImmutable(false);
        ancillaryData.setDefaultValues(label, dbState);
        setFieldAncillaryData(ancillaryData);
    }

    public FevStatefulText getStatefulText() {
        // getFevDate never returns null, so the edit spec always gets a date to format, even for a
        // cleared field.
        FevString rawDataEntryString = getEditSpec().getDataEntryString(getFevDate());
        return new FevStatefulText(rawDataEntryString, getFieldEditState());
    }

    protected FevFieldEditState getDefaultFieldEditState() {
        return new FevDateFieldEditState();
    }

    /**
     * Parses the text with the edit spec. On failure the stateful text stays in the edit state, so
     * the user's typing survives and the stored date is unchanged. On success the date is replaced
     * and the pending text is dropped.
     */
    public void setValueFromStatefulText(FevStatefulText statefulText) {
        setFieldEditState(statefulText.getEditState());
        FevFieldEditState fieldEditState = statefulText.getEditState();
        FevDateFieldEditState dateFieldEditState = (FevDateFieldEditState)fieldEditState;
        FevString textString = statefulText.getText();
        FevDate dateInText = getEditSpec().getDateFromText(textString);
        if (dateInText == null) { // had a problem
            dateFieldEditState.setCurrentStatefulText(statefulText); // keep in edit state
        }
        else {
            date = dateInText;
            // removeCurrentStatefulText returns a state object; it is assigned back so the
            // setFieldEditState call below installs that returned state.
            dateFieldEditState = dateFieldEditState.removeCurrentStatefulText();
        }
        setFieldEditState(dateFieldEditState);
    }

    /**
     * Equality requires both edit states to be valid, so two fields holding the same date still
     * compare unequal if either side is mid-edit with bad text.
     */
    public boolean dataEquals(FevField comparee) {
        if (!(comparee instanceof FevDateField)) {
            // A non-date comparee is only logged here; the cast on the next line follows.
            Log.fatal("Expecting FevDateField found: %s", comparee.getClassName());
        }
        FevDateField compareeDateField = (FevDateField)comparee;
        FevDateFieldEditState dateFieldEditState = (FevDateFieldEditState)getFieldEditState();
        FevDateFieldEditState compareeDateFieldEditState = (FevDateFieldEditState)comparee.getFieldEditState();
        boolean retVal = dateFieldEditState.isValid() && compareeDateFieldEditState.isValid();
        if (!retVal) {
            return false; // invalid states are never the same
        }
        // Goes through getFevDate, so a null date on either side is compared as a new FevDate.
        return compareeDateField.getFevDate().equals(getFevDate());
    }

    /**
     * Runs the same parse as setValueFromStatefulText but changes neither the date nor the edit
     * state.
     */
    public boolean isDateInStatefulTextValid(FevStatefulText statefulText) {
        return (getEditSpec().getDateFromText(statefulText.getText()) != null);
    }

    public boolean canValueBeSetFromExpressionResult(FevExpressionResultType expressionResultType, FevExecutionContext executionContext) {
        // Accepts exactly the two result kinds that setValueFromExpressionResult handles below.
        return (expressionResultType.isDateType() || expressionResultType.isTimestampType());
    }

    /**
     * Stores the result's date and, when a panel is attached, refreshes its date data component so
     * the display matches. Any other result kind is logged through Log.fatal.
     */
    public void setValueFromExpressionResult(FevExecutionContext executionContext, FevExpressionResult expressionResult) {
        FevAtomicFieldPanelDataComponent atomicFieldPanelDataComponent;
        FevAtomicFieldPanel atomicFieldPanel;
        if (expressionResult instanceof FevDateExpressionResult) {
            FevDateExpressionResult dateExpressionResult = (FevDateExpressionResult)expressionResult;
            date = dateExpressionResult.getDateResult();
            atomicFieldPanel = getAtomicFieldPanel();
            if (atomicFieldPanel != null) {
                // must update data field
                atomicFieldPanelDataComponent = atomicFieldPanel.getAtomicFieldPanelDataComponent();
                FevAtomicFieldPanelDataComponentDate atomicFieldPanelDataComponentDate = (FevAtomicFieldPanelDataComponentDate) atomicFieldPanelDataComponent;
                atomicFieldPanelDataComponentDate.refreshValue();
            }
        }
        else if (expressionResult instanceof FevTimestampExpressionResult) {
            FevTimestampExpressionResult timestampExpressionResult = (FevTimestampExpressionResult)expressionResult;
            // A timestamp keeps only its date part, taken through getFevDate.
            date = timestampExpressionResult.getTimestampResult().getFevDate();
            atomicFieldPanel = getAtomicFieldPanel();
            if (atomicFieldPanel != null) {
                // must update data field
                atomicFieldPanelDataComponent = atomicFieldPanel.getAtomicFieldPanelDataComponent();
                FevAtomicFieldPanelDataComponentDate atomicFieldPanelDataComponentDate = (FevAtomicFieldPanelDataComponentDate) atomicFieldPanelDataComponent;
                atomicFieldPanelDataComponentDate.refreshValue();
            }
        }
        else {
            Log.fatal("Expecting FevDateExpressionResult or FevTimestampExpressionResult. Found: %s", expressionResult.getClassName());
        }
    }

    /**
     * Resets to a new FevDate rather than null, so the field still counts as entered afterwards.
     * The attached panel is refreshed the same way as in setValueFromExpressionResult.
     */
    public void  clearValueForDataEntry(FevExecutionContext executionContext) {
        date = new FevDate();
        FevAtomicFieldPanelDataComponent atomicFieldPanelDataComponent;
        FevAtomicFieldPanel atomicFieldPanel = getAtomicFieldPanel();
        if (atomicFieldPanel != null) {
            // must update data field
            atomicFieldPanelDataComponent = atomicFieldPanel.getAtomicFieldPanelDataComponent();
            FevAtomicFieldPanelDataComponentDate atomicFieldPanelDataComponentDate = (FevAtomicFieldPanelDataComponentDate) atomicFieldPanelDataComponent;
            atomicFieldPanelDataComponentDate.refreshValue();
        }
    }

     public FevString getLocalizedDataModel() {
        if (getAncillaryData() == null) {
            // Without ancillary data, the DefaultInputFormat message is shown; the static script
            // defines it as yy/mm/dd.
            return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DefaultInputFormat");
        }
        else {
            int dateInputFormat = getDateAncillaryData().getDataComponentData().getInputFormat();
            return FevDateDataComponentData.getModelFromInputFormat(dateInputFormat);
        }
    }

    public FevDimension getDisplaySize() {
        if (getAncillaryData() == null) {
            // Fallback of 8 columns by 1 row when no ancillary data is attached; otherwise the
            // size follows the configured input format.
            return new FevDimension(8, 1);    // MAGIC NUMBER
        }
        else {
            int dateInputFormat = getDateAncillaryData().getDataComponentData().getInputFormat();
            return FevDateDataComponentData.getDisplaySizeFromInputFormat(dateInputFormat);
        }
    }

    public void constructAtomicFieldPanel(FevClerkedPanel parentClerkedPanel) {
        // The panel constructor receives this field; no reference to the panel is kept here.
        new FevDateAtomicFieldPanel(parentClerkedPanel, this);
    }

    public FevFieldAncillaryData constructFieldAncillaryDataFromInputStream(FevInputStream in) throws FevStreamException {
        return FevDateAncillaryData.constructFevDateAncillaryDataFromInputStream(this, in);
    }

    /**
     * The receiver must be a FevDateField; the ancillary data is copied with the receiver as its
     * owner.
     */
    protected void copyFieldAncillaryData(FevField receiverField) {
        FevDateField receiverDateFieldField = (FevDateField)receiverField;
        FevDateAncillaryData dateAncillaryData = (FevDateAncillaryData) getFieldAncillaryData();
        receiverDateFieldField.setFieldAncillaryData(dateAncillaryData.copy(receiverDateFieldField));
    }

    public int getTypeConstant() {
        return typeConstant;
    }

    public FevType getType() {
        return type;
    }

    /**
     * Null-safe read: when the date is null, a fresh FevDate is returned each time, and the field
     * itself stays null.
     */
    public FevDate getFevDate() {
        if (date == null) {
            return new FevDate();
        }
        else
            return date;
    }

    /**
     * Accepts null, which makes isEntered return false.
     */
    public void setDate(FevDate fevDate) {
        date = fevDate;
    }

    /**
     * Applies the ancillary default date only to fields outside the master form; master-form
     * fields keep their current date.
     */
    public void initializeNewField() {
        if (!isInMasterForm()) {
            // use the default date value of the field
            date = getDateAncillaryData().getDateDefaultValue();
        }
    }

    /**
     * The label goes in twice: once as the ~DateFieldLabel~ proxy, and once as a format argument.
     * With the static script and the label "Due", the message reads "Invalid date format for field
     * Due."
     */
    public void setInvalidMessage() {
        HashMap<FevString, FevString> proxies = new HashMap<>();
        proxies.put(new FevString("~DateFieldLabel~"), getLabel());
        FevString invalidDateMessageText = FevLayoutScriptManager.getMessageTextWithProxiesReplacedImmediately(getMessageLayoutID(), "invalidDate", proxies);
        // also apply the label as a format argument
        FevString invalidDateMessageTextWithLabel = FevString.format(invalidDateMessageText, getLabel());
        FevEditingMessages editingMessages = new FevEditingMessages(invalidDateMessageTextWithLabel);
        putEditingMessagesIntoInstanceProperties(editingMessages);
   }

    public boolean isEntered() {
        // False only after clearData or setDate(null); the constructors, clearValueForDataEntry
        // and readSpecializedData all leave a non-null date.
        return (date != null);
    }


    public void clearData() {
        date = null;
    }

    /**
     * Passes the same date reference, null included, so a cleared field copies as cleared.
     * Ancillary data is not copied here; copyFieldAncillaryData does that.
     */
    public FevField copyFieldData(FevForm parent) {
        FevDateField newFevDateField = new FevDateField(parent);
        newFevDateField.setVersion(getVersion());
        newFevDateField.setDate(date);
        return newFevDateField;
    }

    /**
     * Delegates to FevDate; the sign convention is FevDate's. Null dates are treated as a new
     * FevDate.
     */
    public int getDaysBetween(FevDateField otherDateField) {
        return getFevDate().getDaysBetween(otherDateField.getFevDate());
    }

    public FevDateField getNextDay() {
        // The result has a null parent form, so it stands alone as a value rather than belonging
        // to a form.
        return new FevDateField(null, getFevDate().getNextDay());
    }

    public FevDimension getFieldWidgetTextSizeInCharacters() {
        // The size comes from the master form's dateFieldWidgetLabel message, not from this
        // field's data.
        FevString createFieldWidgetText = FevLayoutScriptManager.getMessageText("MasterFormMessages",  "dateFieldWidgetLabel");
        return createFieldWidgetText.getSizeInCharacters();
    }

    public void paintFieldWidget(FevG2D g2D, FevFieldWidget fieldWidget) {
        FevString description = fieldWidget.getDescription();
        FevRectangle rectangle = fieldWidget.getBoundingRectangle();
        // Centers the widget's description inside its bounding rectangle, using the widget's own
        // font.
        FevPoint textLocation = fieldWidget.getFont().getCenteredPosition(description, rectangle, g2D);
        g2D.drawString(description, fieldWidget.getFont(), textLocation.getX(), textLocation.getY());
    }

    public FevTextBlock getTextBlockModel(FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec, FevDBState dbState) {
        // Any spec other than a date spec is logged through Log.fatal before the cast below.
        if (!(textBlockTermReportFormatSpec instanceof FevDateTextBlockTermReportFormatSpec)) {
            Log.fatal("Expecting FevDateTextBlockTermReportFormatSpec. Found: %s", textBlockTermReportFormatSpec.getClassName());
        }
        FevDateTextBlockTermReportFormatSpec dateTextBlockTermReportFormatSpec = (FevDateTextBlockTermReportFormatSpec)textBlockTermReportFormatSpec;
        return dateTextBlockTermReportFormatSpec.getTextBlockModel();
    }

    public FevTextBlock getTextBlock(FevExecutionContext executionContext, FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec) {
        if (!(textBlockTermReportFormatSpec instanceof FevDateTextBlockTermReportFormatSpec)) {
            Log.fatal("Expecting FevDateTextBlockTermReportFormatSpec. Found: %s", textBlockTermReportFormatSpec.getClassName());
        }
        FevDateTextBlockTermReportFormatSpec dateTextBlockTermReportFormatSpec = (FevDateTextBlockTermReportFormatSpec)textBlockTermReportFormatSpec;
        // Passes the raw date, which may be null.
        return dateTextBlockTermReportFormatSpec.getTextBlock(date);
    }

    public FevDateExpressionResult getExpressionResult(FevExecutionContext executionContext) {
        // Uses the raw date, which may be null.
        return new FevDateExpressionResult(getExpressionResultType(executionContext.getDBState()), date);
    }

    public FevDateExpressionResultType getExpressionResultType(FevDBState dbState) {
          return new FevDateExpressionResultType();
      }

    public FevDateTextBlockTermReportFormatSpec getDefaultTextBlockTermReportFormatSpec(FevDBState dbState) {
        return new FevDateTextBlockTermReportFormatSpec();
    }

    /**
     * For version 1, a stored null date is replaced by a new FevDate, so any field read from a
     * stream counts as entered. Version 0 and unknown versions are logged through Log.fatal.
     */
    public void readSpecializedData(FevInputStream in) throws FevStreamException {
        switch (getVersion()) {
            case 0:
                Log.fatal("Version 0 of Date is no longer supported");
                break;
            case 1:
                date = in.readPossiblyNullFevDate();
                if (date == null) {
                    date = new FevDate();
                }
                break;
            default:
                Log.fatal("Unknown version %d for FevTimestamp", getVersion()); // must be all cases
        }
    }

    public void writeSpecializedData(FevOutputStream out) throws FevStreamException {
        // Writes the raw date, null included. A cleared field written here reads back through
        // readSpecializedData as a new FevDate, not as null.
        out.writePossiblyNullFevDate(date);
    }

    public void generateTestData() {
        date = new FevDate();
    }

    public int compareToOperation(FevDateField compareeDateField) {
        // Null dates on either side compare as a new FevDate; the ordering is FevDate's compareTo.
        return getFevDate().compareTo(compareeDateField.getFevDate());
    }

    public FevString toStringValue() {
        return toFevString();
    }

    public FevString toFevString() {
       // Uses FevDateTimeFormat, not the edit spec, so this text can differ from the data-entry
       // text in getStatefulText.
       return FevDateTimeFormat.getDateToString(getFevDate());
    }

    public String toString() {
        return toFevString().toString();
    }

    public void setSampleValue() {
        date = new FevDate();
    }

    public static FevString getStaticMessageScript() {
        // Declares the DateFieldMessages layout with the two messages read by
        // getLocalizedDataModel and setInvalidMessage. The layout name must match
        // getMessageLayoutID.
        return new FevString("^layout:DateFieldMessages^" +
                               "^view:messages^" +
                                "^message:DefaultInputFormat:yy/mm/dd^" +
                                "^message:invalidDate:Invalid date format for field ~DateFieldLabel~.^" +
                              "^/view^" +
                             "^/layout^");
    }

    public static String getMessageLayoutID() {
        return "DateFieldMessages";
    }

    public boolean canFieldAcceptImportData() {
        return true;
    }

    /**
     * Normalizes the input first, then rejects it if it is empty or longer than the spec's minimum
     * data-character count. For specs needing more than 6 characters, it also checks the
     * four-digit year at the spec's start position. Example: minimum 8, year starting at 0, input
     * "2024/3/5" becomes "20240305"; the length 8 passes and the year 2024 is accepted.
     */
    public boolean canFieldBeEnteredWithGivenInput(FevString input, FevDBState dbState) {
        input = transformInputData(input);
        int numberOfCharacters =  getEditSpec().getMinimumNumberOfDataCharacters();
        // transformInputData returns empty text for malformed slash input, so the length-below-1
        // test rejects it here.
        if ((input.length() < 1) || (input.length() > numberOfCharacters)) {
            return false;
        }

        // Need to check if the year is an allowable value (4 digits)
        // only formats with more than 6 data characters carry a four digit year
        FevDateEditSpec dateEditSpec = getEditSpec();
        if (dateEditSpec.getMinimumNumberOfDataCharacters() > 6) {
            int startPosition = dateEditSpec.getStartingPositionOfFourDigitYear();
            // Guards the substring below: the input must reach past the full four-digit year.
            if (input.length() < startPosition + 4) {
                return false;
            }
            FevString yearString = input.substring(startPosition, startPosition + 4);
            int year = yearString.decodeToInt();
            // check year
            if ((year <= 0) || (year > 4002)) {
                return false;
            }
        }
        return true;
        // not checking for any patterns. quite liberal
     }

    /**
     * Turns raw input into slash-free digits. Without slashes, short input is zero-padded at the
     * front to the minimum count: "5" with a minimum of 6 becomes "000005". With slashes, each
     * one-character part is padded to two: "3/5/24" becomes "030524".
     */
    public FevString transformInputData(FevString inputData) {
        // some masks have exact # digits, so the transform is simply adding or
        // removing '/' character
        int numberOfCharacters =  getEditSpec().getMinimumNumberOfDataCharacters();
        // Empty input is returned as is, before any slash search.
        if (inputData.length() == 0)  {
            return inputData;
        }
        int firstSlashPos = inputData.indexOf(FevChar.SLASH);
        if (firstSlashPos < 0) { // no slashes pad with zero
            if (inputData.length() < numberOfCharacters) {
                inputData = inputData.prePadToLength(numberOfCharacters, FevChar.ASCII_ZERO);
            }
        }
        else {
            // A trailing first slash leaves no second or third part, so empty text is returned.
            if (firstSlashPos == inputData.length() - 1) {
                return FevString.EMPTY;  // this is invalid but will be captured at editing
            }
            int secondSlashPos = inputData.indexOf(FevChar.SLASH, firstSlashPos + 1);
            // Two slashes are required, and the third part must be non-empty.
            if ((secondSlashPos < 0) || (secondSlashPos == inputData.length() - 1)) {
                return FevString.EMPTY;
            }
            FevString first = inputData.substring(0, firstSlashPos);
            FevString second = inputData.substring(firstSlashPos +1, secondSlashPos);
            FevString third = inputData.substring(secondSlashPos +1);
            // Only one-character parts are padded; longer parts, such as a four-digit year, are
            // kept as typed.
            if (first.length() == 1) {
                first = first.prePadToLength(2, FevChar.ASCII_ZERO);
            }
            if (second.length() == 1) {
                second = second.prePadToLength(2, FevChar.ASCII_ZERO);
            }
            if (third.length() == 1) {
                third = third.prePadToLength(2, FevChar.ASCII_ZERO);
            }
            inputData = first.concat(second).concat(third);
        }
        return inputData;
    }

    private static final String MESSAGE_SCRIPT = "^layout:DateFieldMessages^" +
                                                     "^view:messages^" +
                                                         "^message:DefaultInputFormat:yy/mm/dd^" +
                                                         "^message:invalidDate:Invalid date format for field ~DateFieldLabel~.^" +
                                                      "^/view^" +
                                                 "^/layout^";

    /**
     * The single key under which every JSON helper here stores and reads the date text.
     */
    private static final String DATE_FIELD_JSON_IDENTIFIER = "date";

    public static void updateDateValueInJSONObject(FevJSONObjectValue objectValue, String updatedDate) {
        // Writes the text under the date key of the given object; the text is not parsed.
        objectValue.add(DATE_FIELD_JSON_IDENTIFIER, updatedDate);
    }

    public static FevJSONObjectValue getDateJSONObject(String dateText) {
        FevJSONObjectValue objectValue = new FevJSONObjectValue();
        objectValue.add(DATE_FIELD_JSON_IDENTIFIER, dateText);
        return objectValue;
    }

    public FevJSONObjectValue getSpecializedJSONObject() {
        // The JSON carries the edit-spec data-entry text, so setValueFromJSONVFieldData can parse
        // it back with the same spec.
        return getDateJSONObject(getStatefulText().getText().toString());
    }

    /**
     * Empty or missing text falls back to the ancillary default date. Non-empty text is parsed
     * with the edit spec; text it cannot parse is reported as an error and leaves the stored date
     * unchanged.
     */
    public FevJSONObjectValue setValueFromJSONVFieldData(FevCentralInstanceSession centralInstanceSession, FevJSONObjectValue jsonObjectValue, String debugDescription) {
        // The value under the date key is cast to a JSON string value, so the object must carry a
        // string there.
        FevJSONStringValue textStringValue = (FevJSONStringValue)jsonObjectValue.getValue(DATE_FIELD_JSON_IDENTIFIER);
        String text = textStringValue.getStringValue();
        if ((text != null) && (text.length() > 0)) {
            FevDate dateInText = getEditSpec().getDateFromText(new FevString(text));
            if (dateInText == null) {
                return Fev_API_Constants_Java.getJSONErrorReportObject(String.format("Invalid date: %s", text));
            }
            setDate(dateInText);
        }
        else {
            FevDate defaultDate = getDateAncillaryData().getDateDefaultValue();
            setDate(defaultDate);
        }
        return Fev_API_Constants_Java.getJSONSuccessReportObject();
    }

    public static String getStringValueFromDateFieldData(FevJSONObjectValue jsonFieldData) {
        // Returns the raw text stored under the date key without parsing it as a date.
        return jsonFieldData.getStringValue(DATE_FIELD_JSON_IDENTIFIER);
    }

}
