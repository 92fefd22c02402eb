/*
 * A data-entry field that holds a form's code as text and reads it through the code input
 * specification kept in its code ancillary data. The stored dataString uses a not-entered marker
 * for empty input. getFormCode turns it into a usable code, padding new forms with unassigned
 * sequence characters or filling defaults into existing ones, and that code feeds sub-component
 * extraction, expression results, text blocks and JSON output. checkValidity reserves the code
 * through the containing form set and checks any parts that reference other forms;
 * transitioningFromValidToInvalid, remainingValid and releaseLock then release locks held by the
 * form set. Serialization writes the data string plus optional part lengths, reading dispatches on
 * the stored version, and doAfterInputProcessing fills in defaults for existing forms afterwards.
 */
package com.lanrevel.fev.fevatomic.fevcode;

import com.lanrevel.database.central.lock.FevLock;
import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.request.central.FevFormLockCentralRequest;
import com.lanrevel.database.common.request.central.FevGetDataFormCentralRequest;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.database.local.assignment.FevAssignment;
import com.lanrevel.database.local.assignment.FevClericalAssignment;
import com.lanrevel.database.versionedlists.FevReferenceLocation;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fev.ancillary.FevAncillaryData;
import com.lanrevel.fev.ancillary.FevFieldAncillaryData;
import com.lanrevel.fev.ancillary.atomicfielddata.FevCodeAncillaryData;
import com.lanrevel.fev.ancillary.component.data.FevCodeDataComponentData;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.masked.FevCodeEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.inputspecification.code.FevCodeDataSubComponentSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.code.FevCodeInputSpecification;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fev.fevdataformref.FevDataContainerRef;
import com.lanrevel.fev.fevdataformref.FevDataFormRefHolder;
import com.lanrevel.fev.fevforms.FevDataContainer;
import com.lanrevel.fev.fevforms.FevDataEntryTopForm;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fev.type.FevType;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevCodeAtomicFieldPanel;
import com.lanrevel.fevgdi.fieldwidget.FevFieldWidget;
import com.lanrevel.fevgdi.formpanel.FevTopLevelDataEntryFormPanel;
import com.lanrevel.fevgdi.formset.FevDataEntryFormSet;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.memo.FevLayoutMemo;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.evaluation.result.FevPatternPartExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevPatternPartExpressionResultType;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPathComponent;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.localcloud.Fev_API_Constants_Java;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevCodeString;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.text.json.value.FevJSONStringValue;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class FevCode extends FevDescription {

    /**
     * Type constant returned by getTypeConstant and used to build the single FevType shared by all
     * instances.
     */
    private static int typeConstant = 45;
    /**
     * Version stamped on new instances and restored after every read; readSpecializedData accepts
     * only versions 0 and 1.
     */
    private static byte CURRENT_VERSION = 1;
    private static FevType type = new FevType(FevCode.typeConstant);

    public static final String CREATION_PERIOD_VALUE_NAME = "creationPeriod";

    /**
     * Count of leading code positions locked against editing; passed to every edit spec built here
     * and compared with the non-sequential data length in isDataEntryAllowed. Starts at 0, meaning
     * nothing is locked.
     */
    private int lockedRange = 0;

    private int[] subComponentLengths;

    /**
     * Lengths of the code's parts, set by setUpPartLengths or read by the version 1 reader, and
     * attached to each FevCodeString built here. Stays null until one of those runs, and is
     * serialized with a null flag.
     */
    private ArrayList<Integer> partLengths = null;

    /**
     * Message layout whose name matches getMessageLayoutID; checkValidity looks up the
     * CodeReserved, CodeAlreadyUsed and EntitySubComponentNotValid texts from it.
     */
    private static final String MESSAGE_SCRIPT =
            "^layout:CodeFieldMessages^" +
                    "^view:messages^" +

                    "^message:Default Code Field Name Suffix:Code^" +
                    "^message:CodeReserved:The form code is reserved by another Director.^" +
                    "^message:CodeAlreadyUsed:The form code is already used by another form.^" +
                    "^message:EntitySubComponentNotValid:Parts of the code from other forms are not valid.^" +

                    "^/view^" +
                    "^/layout^";

    /**
     * Key under which the code value is stored in every JSON object built or read by the JSON
     * methods at the end of the class.
     */
    public static final String JSON_DATA_NAME = "code";

    public FevCode(FevForm parent) {
        super(parent);
        // New fields start at the current version so a later write uses the version 1 layout.
        setVersion(CURRENT_VERSION);
    }

    public int getDisplayLockedRange(FevDBState dbState) {
        // Asks the code input specification to convert the stored locked range into a display
        // length for the given database state.
        return getCodeAncillaryData().getCodeInputSpecification().getDisplayLengthOfLockedRange(dbState, lockedRange);
    }

    public void setLockedRange(int lockedRange) {
        this.lockedRange = lockedRange;
    }

    @Override
    public boolean isDataEntryField() {
        return true;
    }

    @Override
    public boolean isDataEntryAllowed() {
        // A code made only of a sequential part is generated, never entered.
        if (getCodeInputSpecification().hasOnlySequentialPart()) {
            return false;
        }

        // Nothing is left to enter when the locked range covers all non-sequential data.
        int dataLengthWithoutSequentialParts = getCodeInputSpecification().getDataLengthWithoutSequentialParts(getDBState());
        // Example: with 6 non-sequential data positions and lockedRange 6, every enterable
        // position is locked, so entry is refused.
        if (dataLengthWithoutSequentialParts == this.lockedRange) {
            return false;
        }

        // Only when some position is still free does the inherited rule decide.
        return super.isDataEntryAllowed();
    }

    /**
     * Method to retrieve the value of the form code
     * in the case when the code has a sequential
     * component (i.e. the generated part of the code)
     * but the form has not actually been posted,
     * this method will return a value which has the
     * correct length. It will not be a valid
     * (resolved) code but can be used to get
     * the appropriate length of the code for a
     * new form.
     */
    public FevString getPossiblyUnresolvedFormCode() {
        // Director forms return the stored text unchanged, with no padding; the cast expects the
        // containing top form to be a FevTopLevelDataEntryForm.
        if (((FevTopLevelDataEntryForm) getContainingDataEntryTopFormForm()).isDirectorForm()) {
            return getDataString();
        }

        FevCodeInputSpecification codeInputSpecification = getCodeInputSpecification();
        // Full code length from the specification, including any sequential part, for the current
        // database state.
        int dataLength = codeInputSpecification.getDataLength(getDBState());
        int actualLength = getDataString().length();

        // Only new forms that are not transactions are padded. Example: full length 8, last part
        // sequential with 3 digits, data "ABCDE" of length 5 gives "ABCDE" followed by three
        // unassigned characters, length 8.
        if ((actualLength < dataLength) && getContainingDataEntryTopFormForm().isNewForm() && !getContainingDataEntryTopFormForm().isTransaction()) {
            FevCodeDataSubComponentSpecification lastCodeDataSubComponentSpecification = codeInputSpecification.getLastCodeDataSubComponentSpecification();
            // A short code on a new form is expected to be short only by its trailing sequential
            // part; any other last part is logged as fatal.
            if (!lastCodeDataSubComponentSpecification.isSequentialSubComponent()) {
                Log.fatal("Expecting sequential sub component as data(\"%s\") is not full length of code %d.", getDataString(), dataLength);
            }

            int numberDigitsInSequenceNumber = lastCodeDataSubComponentSpecification.getNumberDigitsInSequenceNumber();
            return getDataString().concat(FevString.getCharRepetition(FevSequenceCode.UNASSIGNED_CHAR, numberDigitsInSequenceNumber));
        } else {
            return getDataString();
        }
    }

    public FevString getDataString() {
        // The not-entered marker is reported as empty, so callers see an empty string rather than
        // the marker; any other value is returned as stored.
        if (dataString.equals(FevString.NOT_ENTERED_STRING)) {
            return FevString.EMPTY;
        } else {
            return dataString;
        }
    }

    @Override
    public FevString getDataString(FevLocale locale) {
        // The locale is not used; the result is the same as getDataString().
        return getDataString();
    }

    @Override
    public void clearData() {
        // Clearing stores the not-entered marker rather than an empty string, matching the
        // normalization in setDataString.
        setDataString(FevString.NOT_ENTERED_STRING);
    }

    @Override
    public void setDataString(FevString newString) {
        dataString = newString;
        // Null or empty input is replaced by the not-entered marker, so dataString is not null
        // after this call.
        if (dataString == null || dataString.length() == 0) {
            dataString = FevString.NOT_ENTERED_STRING;
        }
    }

    public FevCodeString getCodeString() {
        // Wraps the raw dataString, which may still be the not-entered marker, unlike
        // getDataString, and attaches the current part lengths, possibly null.
        FevCodeString codeString = new FevCodeString(this.dataString);
        codeString.setPartLengths(partLengths);
        return codeString;
    }

    public void setUpPartLengths() {
        // Refreshes partLengths from the specification for the current database state;
        // writeSpecializedData calls it for new forms outside the master form before writing.
        this.partLengths = getCodeInputSpecification().getPartLengths(getDBState());
    }

    // Returns the portion of the data string usable as a code
    // at the time used.
    public FevString getFormCode() {
        // The code is chosen by one of three cases below (padded new form, defaulted existing
        // form, or stored text) and then rewrapped with part lengths.
        FevCodeString formCode = null;
        FevCodeInputSpecification codeInputSpecification = getCodeInputSpecification();
        int dataLength = codeInputSpecification.getDataLength(getDBState());
        int actualLength = getDataString().length();

        // A short code is one whose stored text is shorter than the full length the specification
        // gives.
        if (actualLength < dataLength) {
            // if the form is in the process of being created,
            // pad the data string on the end with enough unassigned sequence code
            // characters to get the correct length.

            boolean isFormBeingCreated = getContainingDataEntryTopFormForm().isNewForm();

            if (isFormBeingCreated) {
                FevCodeDataSubComponentSpecification lastCodeDataSubComponentSpecification = codeInputSpecification.getLastCodeDataSubComponentSpecification();
                boolean hasSequentialPart = lastCodeDataSubComponentSpecification.isSequentialSubComponent();

                // Same padding as getPossiblyUnresolvedFormCode, but applied here to transactions
                // and director forms as well, and a non-sequential last part yields the unpadded
                // code instead of a fatal log.
                if (hasSequentialPart) {
                    int numberDigitsInSequenceNumber = lastCodeDataSubComponentSpecification.getNumberDigitsInSequenceNumber();

                    FevString formCodeString = getDataString().concat(
                            FevString.getCharRepetition(FevSequenceCode.UNASSIGNED_CHAR, numberDigitsInSequenceNumber));

                    formCode = new FevCodeString(formCodeString);
                } else {
                    formCode = getCodeString();
                }
            } else {
                // Existing forms with short codes get the missing parts filled in from defaults.

                FevCodeAncillaryData codeAncillaryData = getCodeAncillaryData();

                // fillInExistingFormDefaults receives the code string with its part lengths so it
                // can tell which parts are missing.
                formCode = codeAncillaryData.fillInExistingFormDefaults(getCodeString(), getDBState());
            }

        } else {
            formCode = getCodeString();
        }

        // The result always gets this field's partLengths, whatever the chosen branch attached.
        FevCodeString codeString = new FevCodeString(formCode);
        codeString.setPartLengths(partLengths);
        return codeString;
    }

    public FevCodeAncillaryData getCodeAncillaryData() {
        FevFieldAncillaryData fieldAncillaryData = getFieldAncillaryData();
        // Any other kind of ancillary data is logged as fatal before the cast.
        if (!(fieldAncillaryData instanceof FevCodeAncillaryData)) {
            Log.fatal("Expecting FevCodeAncillaryData found %s", fieldAncillaryData.getClass());
        }
        return (FevCodeAncillaryData) fieldAncillaryData;
    }

    @Override
    public void setDataEntryAllowed(boolean dataEntryAllowed) {
        super.setDataEntryAllowed(dataEntryAllowed);
    }

    @Override
    public FevStatefulText getStatefulText() {
        // Gives the editor the displayed text, where the not-entered marker appears as empty,
        // together with the current edit state.
        return new FevStatefulText(getDataString(), getFieldEditState());
    }

    @Override
    public void setValueFromStatefulText(FevStatefulText statefulText) {
        // The edit state is taken first; empty text then clears the field back to the not-entered
        // marker.
        setFieldEditState(statefulText.getEditState());
        if (statefulText.getText().length() == 0) {
            clearData();
        } else {
            setDataString(statefulText.getText());
        }
    }

    @Override
    public boolean hasData() {
        // A field that is not entered has no data, whatever its text holds.
        if (!isEntered()) {
            return false;
        }

        // Data counts only if at least one character is not whitespace; "   " returns false.
        Iterator<FevChar> iterator = getDataString().iterator();
        while (iterator.hasNext()) {
            FevChar c = iterator.next();
            if (!c.isWhiteSpace()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isFocusable() {
        boolean isFocusable = super.isFocusable();
        if (!isFocusable) {
            return false;
        }

        // Focus additionally needs at least one non-sequential sub-component, so a purely
        // generated code is not focusable.
        return getCodeInputSpecification().getNumberNonSequentialSubComponents() > 0;
    }

    @Override
    public boolean isEntered() {
        FevAncillaryData ancillaryData = getAncillaryData();

        if (!(ancillaryData instanceof FevCodeAncillaryData)) {
            // Without code ancillary data the inherited rule decides.
            return super.isEntered();
        }

        FevCodeAncillaryData codeAncillaryData = (FevCodeAncillaryData) ancillaryData;
        // A code made only of a sequential part counts as entered, since nothing is typed into it.
        if (codeAncillaryData.getCodeInputSpecification().hasOnlySequentialPart()) {
            return true;
        }

        return super.isEntered();
    }

    @Override
    protected void copyFieldAncillaryData(FevField receiverField) {
        FevCode receiverCodeField = (FevCode) receiverField;
        FevCodeAncillaryData codeAncillaryData = (FevCodeAncillaryData) getFieldAncillaryData();
        // The receiver must be a FevCode; it is given the result of copying this field's code
        // ancillary data for that receiver.
        receiverCodeField.setFieldAncillaryData(codeAncillaryData.copy(receiverCodeField));
    }

    @Override
    public int getTypeConstant() {
        return typeConstant;
    }

    @Override
    public FevType getType() {
        return type;
    }

    @Override
    public FevField copyFieldData(FevForm parent) {
        // The copy takes the version, the raw data string including any not-entered marker, and
        // the locked range; partLengths are not copied here.
        FevCode copyFevCode = new FevCode(parent);
        copyFevCode.setVersion(getVersion());
        copyFevCode.setDataString(this.dataString);
        copyFevCode.setLockedRange(lockedRange);
        return copyFevCode;
    }

    public FevCodeInputSpecification getCodeInputSpecification() {
        return getCodeAncillaryData().getCodeInputSpecification();
    }

    public ArrayList<FevDataFormRefHolder> getDataFormRefHolders(FevDataContainer dataContainerDestinedForFormList, int indexOfCodeField) throws FevReferenceException {
        // Builds one reference holder per sub-component of the referencing type, each recording
        // its location (field index and sub-component index), the referenced form type and the
        // code extracted from this field.
        ArrayList<FevDataFormRefHolder> codeDataFormRefHolders = new ArrayList<FevDataFormRefHolder>();

        FevCodeInputSpecification codeInputSpecification = getCodeInputSpecification();
        int numberSubComponents = codeInputSpecification.getNumberSubComponents();

        for (int subComponentIndex = 0; subComponentIndex < numberSubComponents; subComponentIndex++) {
            int subComponentType = codeInputSpecification.getSubComponentType(subComponentIndex);
            // 51: sub component referencing another form's code
            if (subComponentType == 51) {
                FevReferenceLocation referenceLocation = new FevReferenceLocation(indexOfCodeField, subComponentIndex);
                FevCodeDataSubComponentSpecification codeDataSubComponentSpecification =
                        codeInputSpecification.getSubComponentSpecs().get(subComponentIndex);
                FevString formTypeOfCodeReferencedEntity = codeDataSubComponentSpecification.getEntityPartFormType();
                // Extraction goes through getFormCode, so a failure to fit the code raises
                // FevReferenceException out of this method.
                FevString codeOfReferencedEntity = getSubComponentValue(subComponentIndex);
                ArrayList<FevFieldPath> fieldPaths = new ArrayList<FevFieldPath>();
                // The container reference is given one default field path.
                fieldPaths.add(new FevFieldPath());
                FevDataContainerRef fevDataContainerRef =
                        new FevDataContainerRef(dataContainerDestinedForFormList, fieldPaths, null);

                FevDataFormRefHolder fevDataFormRefHolder =
                        new FevDataFormRefHolder(fevDataContainerRef, formTypeOfCodeReferencedEntity, codeOfReferencedEntity, referenceLocation);

                codeDataFormRefHolders.add(fevDataFormRefHolder);
            }
        }

        return codeDataFormRefHolders;
    }

    public ArrayList<FevPair<Integer, FevString>> getInfoForEntitySubComponentsWithFormName() {
        // Returns an (index, form name) pair for each entity-reference sub-component in
        // specification order; the index counts all sub-components, not only entity ones.
        ArrayList<FevPair<Integer, FevString>> entitySubComponentsInfo = new ArrayList<FevPair<Integer, FevString>>();
        ArrayList<FevCodeDataSubComponentSpecification> codeSubComponentSpecifications = getCodeInputSpecification().getCodeSubComponentSpecifications();

        for (int subComponentIndex = 0; subComponentIndex < codeSubComponentSpecifications.size(); subComponentIndex++) {
            FevCodeDataSubComponentSpecification codeSubComponentSpecification = codeSubComponentSpecifications.get(subComponentIndex);

            if (codeSubComponentSpecification.isEntityReferenceSubComponent()) {
                Integer subComponentIndexInteger = (Integer) subComponentIndex;
                FevString subComponentFormName = codeSubComponentSpecification.getEntityFormName();
                FevString subComponentFormType = codeSubComponentSpecification.getEntityPartFormType();

                FevPair<Integer, FevString> subComponentInfo = new FevPair<Integer, FevString>(subComponentIndexInteger, subComponentFormName);
                entitySubComponentsInfo.add(subComponentInfo);
            }
        }

        return entitySubComponentsInfo;
    }

    public ArrayList<FevPair<Integer, FevString>> getInfoForEntitySubComponentsWithFormType() {
        // Like the name-based version but pairs each index with the form type, skipping parts
        // whose form type is null or empty, so this list can be shorter.
        ArrayList<FevPair<Integer, FevString>> entitySubComponentsInfo = new ArrayList<FevPair<Integer, FevString>>();
        ArrayList<FevCodeDataSubComponentSpecification> codeSubComponentSpecifications = getCodeInputSpecification().getCodeSubComponentSpecifications();

        for (int subComponentIndex = 0; subComponentIndex < codeSubComponentSpecifications.size(); subComponentIndex++) {
            FevCodeDataSubComponentSpecification codeSubComponentSpecification = codeSubComponentSpecifications.get(subComponentIndex);

            if (codeSubComponentSpecification.isEntityReferenceSubComponent()) {
                Integer subComponentIndexInteger = (Integer) subComponentIndex;
                FevString subComponentFormName = codeSubComponentSpecification.getEntityFormName();
                FevString subComponentFormType = codeSubComponentSpecification.getEntityPartFormType();
                if (subComponentFormType == null || subComponentFormType.length() == 0) {
                    continue;
                }

                FevPair<Integer, FevString> subComponentInfo = new FevPair<Integer, FevString>(subComponentIndexInteger, subComponentFormType);
                entitySubComponentsInfo.add(subComponentInfo);
            }
        }

        return entitySubComponentsInfo;
    }

    public FevCodeEditSpec getCodeEditSpecForReference() {
        // Edit spec without the locked range, unlike the data-entry and getEditSpec versions.
        return getCodeInputSpecification().getEditSpec(getDBState());
    }

    public FevCodeEditSpec getCodeEditSpecForDataEntry() {
        FevCodeEditSpec codeEditSpec = getCodeInputSpecification().getEditSpecForDataEntry(getDBState());
        // The locked range is applied so the editor keeps those leading positions read-only.
        codeEditSpec.setLockedRange(lockedRange);
        return codeEditSpec;
    }

    public FevString getSubComponentValue(int subComponentIndex) throws FevReferenceException {
        FevCodeInputSpecification codeInputSpecification = getCodeInputSpecification();
        // The specification gives the part's start (X) and end (Y) positions within the full code.
        // Example: limits (2,5) on form code "ABCDEFG" give "CDE".
        FevPoint limits = codeInputSpecification.getDataPosition(subComponentIndex, getDBState());
        int limitX = limits.getX();
        int limitY = limits.getY();
        FevString formCode = getFormCode();
        int formCodeLength = formCode.length();
        // Both bounds must fit in the form code; with limits (2,5) a code of length 4 raises a
        // reference exception carrying the master form's type and the code.
        if (!((formCodeLength >= limitX) && (formCodeLength >= limitY))) {
            throw new FevReferenceException(2, getMasterForm().getFormType(), formCode);
        }

        return formCode.substring(limitX, limitY);
    }

    @Override
    public FevEditSpec getEditSpec() {
        FevDBState dbState = getDBState();
        // Same spec as the reference version, but the locked range is applied as for data entry.
        FevCodeEditSpec codeEditSpec = getCodeInputSpecification().getEditSpec(dbState);
        codeEditSpec.setLockedRange(lockedRange);

        return codeEditSpec;
    }

    @Override
    public boolean isComplete() {
        // The specification judges completeness from the displayed text, told whether the
        // containing form is new.
        return getCodeInputSpecification().isComplete(getDataString(), getContainingDataEntryTopFormForm().isNewForm(), getDBState());
    }

    @Override
    public void constructAtomicFieldPanel(FevClerkedPanel parentClerkedPanel) {
        // The panel is built around this field; the created object is not kept here.
        new FevCodeAtomicFieldPanel(parentClerkedPanel, this);
    }

    @Override
    public void createDefaultFieldAncillaryData(FevString label) {
        FevDBState dbState = getDBState();
        // Default ancillary data is made mutable, filled from the label and database state, and
        // only then attached.
        FevCodeAncillaryData ancillaryData = new FevCodeAncillaryData(this);
        ancillaryData.setImmutable(false);
        ancillaryData.setDefaultValues(label, dbState);
        setFieldAncillaryData(ancillaryData);
    }

    @Override
    public FevPatternPartExpressionResult getExpressionResult(FevExecutionContext executionContext) {
        // The result type does not depend on the data; the value is formatted from getFormCode, so
        // a new form shows its unassigned sequence characters.
        FevPatternPartExpressionResultType patternPartExpressionResultType = getExpressionResultType(executionContext.getDBState());

        FevString transformedFormCode = getFormCode();
        FevString formattedData = getCodeAncillaryData().getCodeInputSpecification().getFormattedData(transformedFormCode, getDBState());

        FevPatternPartExpressionResult patternPartExpressionResult = new FevPatternPartExpressionResult(
                patternPartExpressionResultType,
                formattedData);

        return patternPartExpressionResult;
    }

    @Override
    public FevPatternPartExpressionResultType getExpressionResultType(FevDBState dbState) {
        FevMasterFormFieldPath masterFormFieldPath =
                new FevMasterFormFieldPath();
        FevMasterFormFieldPathComponent masterFormFieldPathComponent =
                new FevMasterFormFieldPathComponent(getMasterForm(), getIndexInForm(), true);
        masterFormFieldPath =
                masterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, 4);

        return new FevPatternPartExpressionResultType(masterFormFieldPath, -1);
    }

    public FevTextBlock getTextBlockModel() {
        FevCodeAncillaryData codeAncillaryData = getCodeAncillaryData();
        FevCodeDataComponentData codeAncillaryDataDataComponentData =
                codeAncillaryData.getDataComponentData();

        // The model shows the display mask, not the stored data, in the component's font.
        FevString dataPattern = codeAncillaryDataDataComponentData.getCodeInputSpecification().getMaskTextForDisplay(getDBState());

        return new FevTextBlock(dataPattern, codeAncillaryDataDataComponentData.getComponentFont());
    }

    @Override
    public FevTextBlock getTextBlockModel(FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec, FevDBState dbState) {
        if (textBlockTermReportFormatSpec != null) {
            // Format specs are not supported; a non-null one is logged as fatal.
            Log.fatal("FevCode cannot have a format spec. Class:%s", textBlockTermReportFormatSpec.getClassName());
        }

        FevCodeAncillaryData codeAncillaryData = getCodeAncillaryData();
        FevCodeDataComponentData codeDataComponentData = codeAncillaryData.getDataComponentData();
        // Uses the given database state rather than the field's own.
        FevString codePattern = codeDataComponentData.getCodeInputSpecification().getMaskTextForDisplay(dbState);

        return new FevTextBlock(codePattern, codeDataComponentData.getComponentFont());
    }

    @Override
    public FevTextBlock getTextBlock(FevExecutionContext executionContext, FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec) {
        if (textBlockTermReportFormatSpec != null) {
            Log.fatal("Text block term format spec cannot be used with FevCode");
        }

        FevCodeAncillaryData codeAncillaryData = getCodeAncillaryData();
        FevCodeDataComponentData codeAncillaryDataDataComponentData = codeAncillaryData.getDataComponentData();
        FevString transformedFormCode = getFormCode();
        // Formats the code from getFormCode with the execution context's database state.
        FevString formattedData = codeAncillaryDataDataComponentData.getCodeInputSpecification().getFormattedData(transformedFormCode, executionContext.getDBState());

        return new FevTextBlock(formattedData, codeAncillaryDataDataComponentData.getComponentFont());
    }

    public boolean isFormCodeOfPostedForm() {
        return getContainingDataEntryTopFormForm().isPosted();
    }

    @Override
    public void checkValidity() {
        // Only unposted forms are checked: copies of posted forms become read-only, new forms have
        // their code reserved and their entity parts checked, and any other unposted form is
        // logged as fatal.
        FevDataEntryTopForm dataEntryTopForm = getContainingDataEntryTopFormForm();

        FevExecutionContext executionContext = getContainingTopLevelDataEntryForm().getExecutionContext();
        FevLocalSessionForCentralService session = FevLocalMain.getLocalMain().getPrimaryClientSession();
        FevAtomicFieldPanel atomicFieldPanel = getAtomicFieldPanel();
        // The field must have an atomic field panel, since the form set and memo display are
        // reached through it.
        FevDataEntryFormSet dataEntryFormSet = atomicFieldPanel.getContainingFevFormSet();

        if (!dataEntryTopForm.isPosted()) {
            if (dataEntryTopForm.isCopyOfPostedForm()) {
                // Makes the code read-only for copies of posted forms.
                setDataEntryAllowed(false);
            } else if (dataEntryTopForm.isNewForm()) {
                FevString formType = dataEntryTopForm.getFormType();
                FevString formCode = dataEntryTopForm.getFormCode();
                FevString currentFormCode = formCode;
                boolean valid = true;

                boolean hasSequentialPart = getCodeAncillaryData().hasSequentialPart();

                // Reserve the form code unless it is already held or is generated sequentially.
                if (!dataEntryFormSet.isHoldingLock(formType, currentFormCode) && !hasSequentialPart) {
                    // The current period index is passed with the reservation request.
                    int periodIndex = FevLocalMain.getLocalMain().getCurrentPeriodIndex();

                    FevClericalAssignment clericalAssignment = dataEntryFormSet.getTopLevelDataEntryFormPanelAssignment();
                    FevFormLockCentralRequest lockRequest =
                            clericalAssignment.reserveFormCode(formType, formCode, true, periodIndex);
                    FevLock lock = lockRequest.getReturnedLock();
                    // A lock owned by another director marks the field invalid: the owner's name
                    // is stored for the memo, a CodeReserved editing message is set and the memo
                    // is displayed.
                    if (lock.getDirectorNumber() != session.getDirectorNumber()) {
                        storeNamedValue("reserver", lock.getDirectorName());
                        FevLayoutMemo memo =
                                new FevLayoutMemo(getAtomicFieldPanel().getContainingTopLevelForm().getDataEntryFormPanel(), "codeReservedByAnotherDirector");
                        FevString codeReservedMessage = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "CodeReserved");

                        FevEditingMessages editingMessages = new FevEditingMessages(codeReservedMessage);
                        putEditingMessagesIntoInstanceProperties(editingMessages);

                        atomicFieldPanel.getParentOnFevOffice().displayMemo(memo, 12);

                        valid = false;
                    } else if (lock.isRecordExists()) {
                        FevTopLevelDataEntryFormPanel topLevelDataEntryFormPanel =
                                (FevTopLevelDataEntryFormPanel) getAtomicFieldPanel().getContainingTopLevelForm().getDataEntryFormPanel();

                        FevString creationPeriodName = FevString.EMPTY;
                        creationPeriodName =
                                FevLocalMain.getLocalMain().returnFiscalCalendar().getPeriodRefByPeriodIndex(lock.getCreationPeriodIndex()).getPeriodName();

                        storeNamedValue(CREATION_PERIOD_VALUE_NAME, creationPeriodName);
                        FevLayoutMemo memo = new FevLayoutMemo(topLevelDataEntryFormPanel, "codeAlreadyExistsMemo");
                        FevString codeAlreadyUsedMessage = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "CodeAlreadyUsed");

                        FevEditingMessages editingMessages = new FevEditingMessages(codeAlreadyUsedMessage);
                        putEditingMessagesIntoInstanceProperties(editingMessages);

                        atomicFieldPanel.getParentOnFevOffice().displayMemo(memo, 12);
                        valid = false;
                    } else {
                        // The code was reserved successfully, so the form set holds the lock.
                        dataEntryFormSet.addLock(lock);
                    }
                }

                // Entity parts are checked only when the reservation step did not mark the field
                // invalid, including when that step was skipped.
                if (valid) {
                    FevCodeInputSpecification codeInputSpecification = getCodeInputSpecification();
                    ArrayList<FevCodeDataSubComponentSpecification> codeDataSubComponentSpecs = codeInputSpecification.getSubComponentSpecs();
                    ArrayList<FevPair<FevString, FevString>> invalidEntityCodes = new ArrayList<FevPair<FevString, FevString>>();

                    for (int subComponentIndex = 0; subComponentIndex < codeDataSubComponentSpecs.size(); subComponentIndex++) {
                        FevCodeDataSubComponentSpecification codeDataSubComponentSpecification = codeDataSubComponentSpecs.get(subComponentIndex);
                        if (codeDataSubComponentSpecification.isEntityReferenceSubComponent()) {
                            FevString entityFormType = codeDataSubComponentSpecification.getEntityPartFormType();
                            FevString entityFormCode;

                            FevTopLevelDataEntryForm entityForm = null;
                            // A part that cannot be extracted is recorded with its form type and
                            // an empty code, and the loop moves on.
                            try {
                                entityFormCode = getSubComponentValue(subComponentIndex);
                            } catch (FevReferenceException referenceException) {
                                invalidEntityCodes.add(new FevPair<FevString, FevString>(entityFormType, FevString.EMPTY));
                                continue;
                            }

                            FevString jobDescription = FevString.format("Checks validity of form [%s,%s]", entityFormType, entityFormCode);
                            // A temporary assistant fetches the referenced form from the database
                            // and is terminated once the fetch returns.
                            FevAssignment temp =
                                    FevLocalMain.getLocalMain().getTempAssistant(jobDescription);
                            FevGetDataFormCentralRequest getDataFormCentralRequest = temp.getDataFormFromDatabase(entityFormType, entityFormCode, executionContext.getDBState());
                            entityForm = getDataFormCentralRequest.getTopLevelDataEntryForm();

                            temp.terminate();

                            if (entityForm == null) {
                                // No form found for that type and code means the reference is
                                // invalid.
                                invalidEntityCodes.add(new FevPair<FevString, FevString>(entityFormType, entityFormCode));
                            }
                        }
                    }

                    // Any invalid part yields one generic editing message; the collected pairs are
                    // not put into the message text.
                    if (invalidEntityCodes.size() > 0) {
                        FevString entitySubComponentNotValid =
                                FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "EntitySubComponentNotValid");
                        FevEditingMessages editingMessages = new FevEditingMessages(entitySubComponentNotValid);
                        putEditingMessagesIntoInstanceProperties(editingMessages);
                    }
                }
            } else {
                Log.fatal("Data form is not a copy or a new form ?????  " + dataEntryTopForm.getFormType() + " " + dataEntryTopForm.getFormCode());
            }
        }
    }

    @Override
    public void transitioningFromValidToInvalid(FevField previousValue) {
        // The previous value must be a FevCode; otherwise this is logged as fatal.
        if (!(previousValue instanceof FevCode)) {
            Log.fatal("Expecting FevCode. Found: %s", previousValue.getClassName());
        }

        FevCode previousValidCode = (FevCode) previousValue;
        FevDataEntryFormSet dataEntryFormSet = getAtomicFieldPanel().getContainingFevFormSet();

        FevDataEntryTopForm dataEntryTopForm = getContainingDataEntryTopFormForm();

        FevString formType = dataEntryTopForm.getFormType();
        FevString previousFormCode = previousValidCode.getFormCode();

        // Only codes without a sequential part hold reservation locks, so only they release the
        // previous code's lock here.
        if (!getCodeAncillaryData().hasSequentialPart()) {
            if (!dataEntryFormSet.isHoldingLock(formType, previousFormCode)) {
            }

            dataEntryFormSet.releaseLock(dataEntryTopForm.getFormType(), previousValidCode.getFormCode());
        }
    }

    @Override
    public void remainingValid(FevField valueBeforeInputEvent) {
        if (!(valueBeforeInputEvent instanceof FevCode)) {
            Log.fatal("Expecting FevCode. Found: %s", valueBeforeInputEvent.getClassName());
        }

        FevCode previousValidCode = (FevCode) valueBeforeInputEvent;
        FevDataEntryFormSet dataEntryFormSet = getAtomicFieldPanel().getContainingFevFormSet();
        FevDataEntryTopForm dataEntryTopForm = getContainingDataEntryTopFormForm();

        FevString formType = dataEntryTopForm.getFormType();
        FevString previousFormCode = previousValidCode.getFormCode();
        FevString formCode = getFormCode();

        // A valid non-sequential code must already hold its reservation; otherwise this is logged
        // as fatal.
        if (!dataEntryFormSet.isHoldingLock(formType, formCode) && !getCodeAncillaryData().hasSequentialPart()) {
            Log.fatal("Valid new FevCode does not hold reservation lock. FormType: %s FormCode: %s.", formType, formCode);
        }

        // An unchanged code keeps its lock; only a changed code gives up the previous one.
        if (compareTo(previousValidCode) != 0) {
            if (!dataEntryFormSet.isHoldingLock(formType, previousFormCode)) {
                Log.fatal("Valid new FevCode does not hold reservation lock of previous valid form code. FormType: %s FormCode: %s.", formType, previousFormCode);
            }

            dataEntryFormSet.releaseLock(formType, previousFormCode);
        }
    }

    @Override
    public void releaseLock() {
        FevDataEntryFormSet dataEntryFormSet = getAtomicFieldPanel().getContainingFevFormSet();
        FevDataEntryTopForm dataEntryTopForm = getContainingDataEntryTopFormForm();
        // Releases the lock for the code the top form reports, not for this field's getFormCode.
        dataEntryFormSet.releaseLock(dataEntryTopForm.getFormType(), dataEntryTopForm.getFormCode());
    }

    @Override
    public FevDimension getFieldWidgetTextSizeInCharacters() {
        // The widget size comes from the label text in the MasterFormMessages layout, not from the
        // code.
        FevString createFieldWidgetText = FevLayoutScriptManager.getMessageText("MasterFormMessages", "codeFieldWidgetLabel");
        return createFieldWidgetText.getSizeInCharacters();
    }

    @Override
    public void paintFieldWidget(FevG2D g2D, FevFieldWidget fieldWidget) {
        FevString description = fieldWidget.getDescription();
        FevRectangle rectangle = fieldWidget.getBoundingRectangle();
        // The description is centred in the widget's bounding rectangle using the widget's font.
        FevPoint textLocation = fieldWidget.getFont().getCenteredPosition(description, rectangle, g2D);
        g2D.drawString(description, fieldWidget.getFont(), textLocation.getX(), textLocation.getY());
    }

    public static FevString getStaticMessageScript() {
        // Returns a new FevString on each call.
        return new FevString(MESSAGE_SCRIPT);
    }

    public static String getMessageLayoutID() {
        return "CodeFieldMessages";
    }

    @Override
    public boolean canFieldAcceptImportData() {
        // Import is allowed only when at least one part is not sequential.
        return getCodeAncillaryData().getNumberNonSequentialSubComponents() > 0;
    }

    @Override
    public boolean canFieldBeEnteredWithGivenInput(FevString input, FevDBState dbState) {
        // Empty input is accepted only for codes with no non-sequential parts.
        if (input.length() == 0) {
            return getCodeAncillaryData().getCodeInputSpecification().getNumberNonSequentialSubComponents() == 0;
        }

        FevCodeEditSpec codeEditSpec = getCodeAncillaryData().getCodeInputSpecification().getEditSpec(dbState);
        // Input is measured against the length without sequential parts, since those are not
        // imported.
        int dataSize = getCodeAncillaryData().getCodeInputSpecification().getDataLengthWithoutSequentialParts(dbState);

        if (!(dataSize >= input.length())) {
            return false;
        }

        // After transformation the input must match that length exactly. Example: data size 5 with
        // an all-numeric mask turns "42" into "00042", which passes; non-numeric "AB" stays length
        // 2 and is rejected.
        FevString transformedInput = transformImportData(input);
        if (dataSize != transformedInput.length()) {
            return false;
        }

        // Each position must be a letter or digit; a number mask rejects letters and an 'A' mask
        // rejects digits at the same data position.
        for (int i = 0; i < transformedInput.length(); i++) {
            FevChar inputChar = transformedInput.charAt(i);
            FevChar maskChar = codeEditSpec.getMaskCharAtDataPosition(i);

            if (!(inputChar.isDigit() || inputChar.isLetter())) {
                return false;
            }

            if (maskChar.equals(FevChar.MASK_NUMBER) && inputChar.isLetter()) {
                return false;
            }

            if (maskChar.equals(new FevChar('A')) && inputChar.isDigit()) {
                return false;
            }
        }

        return true;
    }

    public FevString transformImportData(FevString input) {
        FevCodeEditSpec codeEditSpec = getCodeAncillaryData().getCodeInputSpecification().getEditSpec(getDBState());
        FevString transformedInput = input;

        int dataSize = getCodeAncillaryData().getCodeInputSpecification().getDataLengthWithoutSequentialParts(getDBState());
        // Input longer than the non-sequential length is logged as fatal;
        // canFieldBeEnteredWithGivenInput checks the length before calling this.
        if (!(dataSize >= input.length())) {
            Log.fatal("Unexpected length mismatch. Data: \"%s\" Data size: %d", input, dataSize);
        }

        if (codeEditSpec.isTotallyNumeric()) {
            // Only all-numeric codes are zero-padded on the left; others keep their length. The
            // result is uppercased either way.
            transformedInput = transformedInput.prePadToLength(dataSize, FevChar.ASCII_ZERO);
        }

        return transformedInput.toUpperCase();
    }

    /**
     * Like transformImportData, but measured against the full length including sequential parts,
     * and returning null instead of a fatal log when the input is too long.
     */
    public FevString transformReferenceImportData(FevString input) {
        FevCodeEditSpec codeEditSpec = getCodeAncillaryData().getCodeInputSpecification().getEditSpec(getDBState());
        FevString transformedInput = input;

        int dataSize = getCodeAncillaryData().getCodeInputSpecification().getDataLength(getDBState());
        if (!(dataSize >= input.length())) {
            return null;
        }

        if (codeEditSpec.isTotallyNumeric()) {
            transformedInput = transformedInput.prePadToLength(dataSize, FevChar.ASCII_ZERO);
        }

        return transformedInput.toUpperCase();
    }

    @Override
    public FevFieldAncillaryData constructFieldAncillaryDataFromInputStream(FevInputStream in) throws FevStreamException {
        return FevCodeAncillaryData.constructFevCodeAncillaryDataFromInputStream(this, in);
    }

    @Override
    public void writeSpecializedData(FevOutputStream out) throws FevStreamException {
        // A new form outside the master form writes its current part lengths.
        if (!isInMasterForm() && getContainingDataEntryTopFormForm().isNewForm()) {
            // Part lengths are refreshed from the specification before writing.
            setUpPartLengths();
        }

        // The raw dataString is written, so the not-entered marker is stored as is.
        out.writeFevString(dataString);

        // Layout: data string, a boolean that is true when part lengths are null, then the count
        // and each length if present; readSpecializedData_V1 reads the same order.
        boolean partLengthsNull = (partLengths == null);

        out.writeBoolean(partLengthsNull);

        if (!partLengthsNull) {
            out.writeInt(partLengths.size());

            for (int partLength : partLengths) {
                out.writeInt(partLength);
            }
        }
    }

    @Override
    public void readSpecializedData(FevInputStream in) throws FevStreamException {
        // Version 0 data carries only the string; version 1 adds part lengths.
        switch (getVersion()) {
        case 0:
            readSpecializedData_V0(in);
            break;
        case 1:
            readSpecializedData_V1(in);
            break;
        default:
            Log.fatal("Invalid version for FevCode: %d", getVersion());
        }

        // After reading, the version is set to the current one so the next write uses the version
        // 1 layout.
        setVersion(CURRENT_VERSION);
    }

    @Override
    public void readSpecializedData_V0(FevInputStream in) throws FevStreamException {
        // Version 0 leaves partLengths as it was.
        FevString codeInput = in.readFevString();
        setDataString(codeInput);
    }

    @Override
    public void readSpecializedData_V1(FevInputStream in) throws FevStreamException {
        FevString codeInput = in.readFevString();
        setDataString(codeInput);

        boolean partLengthsNull = in.readBoolean();
        // Reset first so that absent lengths leave partLengths null.
        partLengths = null;

        if (!partLengthsNull) {
            partLengths = new ArrayList<Integer>();
            int numberPartLengths = in.readInt();

            for (int i = 0; i < numberPartLengths; i++) {
                int partLength = in.readInt();
                partLengths.add(partLength);
            }
        }
    }

    @Override
    public void doAfterInputProcessing() {
        // For an existing form outside the master form, use the part lengths
        // read from the data to fill in defaults for missing code parts.
        if (!isInMasterForm()) {
            FevDataEntryTopForm topLevelDataEntryForm = getContainingDataEntryTopFormForm();
            if (!topLevelDataEntryForm.isNewForm()) {
                FevString codeInput = getDataString();
                // Defaults are filled using the master form's database state and the part lengths
                // just read.
                FevDBState dbState = getMasterForm().getDBState();
                FevCodeString codeString = new FevCodeString(codeInput);
                codeString.setPartLengths(partLengths);

                FevString updatedCodeInput = getCodeAncillaryData().fillInExistingFormDefaults(
                        codeString,
                        dbState);
                FevString updatedCodeInputFevString = new FevString(updatedCodeInput);

                // The filled-in code replaces the stored text; an empty result becomes the
                // not-entered marker through setDataString.
                setDataString(updatedCodeInputFevString);
            }

        }
    }

    /*******************************************************************
     * FEV JSON METHODS
     ********************************************************************
     */

    public static void updateCodeValueInJSONObject(FevJSONObjectValue objectValue, String updatedCode) {
        // Adds the code under JSON_DATA_NAME to an existing object.
        objectValue.add(FevCode.JSON_DATA_NAME, updatedCode);
    }

    public static FevJSONObjectValue getCodeJSONObject(String value) {
        // Builds a new object that contains only the code.
        FevJSONObjectValue objectValue = new FevJSONObjectValue();
        objectValue.add(FevCode.JSON_DATA_NAME, value);

        return objectValue;
    }

    @Override
    public FevJSONObjectValue getSpecializedJSONObject() {
        FevJSONObjectValue objectValue = new FevJSONObjectValue();
        // Uses getFormCode, so the value is padded or defaulted as described there.
        objectValue.add(FevCode.JSON_DATA_NAME, getFormCode());

        return objectValue;
    }

    @Override
    public FevJSONObjectValue setValueFromJSONVFieldData(FevCentralInstanceSession centralInstanceSession, FevJSONObjectValue jsonObjectValue, final String debugDescription) {
        // Expects a string value under JSON_DATA_NAME; another value type fails the cast. Returns
        // the success report once the data string is set.
        FevJSONStringValue textStringValue = (FevJSONStringValue) (jsonObjectValue.getValue(FevCode.JSON_DATA_NAME));
        String text = textStringValue.getStringValue();
        setDataString(new FevString(text));

        return Fev_API_Constants_Java.getJSONSuccessReportObject();
    }

    public static String getStringValueFromCodeFieldData(FevJSONObjectValue jsonFieldData) {
        // Reads the code string back from field data stored under JSON_DATA_NAME.
        return jsonFieldData.getStringValue(FevCode.JSON_DATA_NAME);
    }
}
