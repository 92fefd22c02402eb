/*
 * Computes the span between two points in time as a unit value in a chosen time unit, and holds
 * the editing state used to define it. Each of the two terms is either a referenced date or
 * timestamp field, or a source picked by type code: the current date, the first or last day of the
 * execution context's accounting period, or the current date/time. eval resolves both terms to
 * timestamps and asks the first for its difference from the second in resultUnit. The layout
 * script's choice, field-chooser and unit-chooser controls read and change the type codes, field
 * expressions and result unit through the layoutable callbacks, and choice and field edits
 * recompute the "date field must be chosen" error. Persistence writes the type codes, both field
 * expressions and the unit between handle markers; reading dispatches on the version, and version
 * 0 data has no unit and falls back to days.
 */
package com.lanrevel.fevparser.expression.computational;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevatomic.FevDateField;
import com.lanrevel.fev.fevatomic.FevTimestampField;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fev.fevatomic.inputspecification.FevUnitInputSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.FevUnitValueInputSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.FevValueInputSpecification;
import com.lanrevel.fev.fevatomic.quantity.rounding.FevRoundingMethod;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValue;
import com.lanrevel.fev.fevcalendar.FevDate;
import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFieldChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIUnitChooserState;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevUnitValueExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevUnitValueExpressionResultType;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.expression.primitive.FevNumberPagesExpression;
import com.lanrevel.fevparser.expression.primitive.FevPageNumberExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevUnitValueTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * An FevTimeBetweenExpression is a type of expression which calculates the time
 * between two dates or timestamps.
 *
 */
public class FevTimeBetweenExpression extends FevExpression {

    /* Persistent fields. */

    private static final byte CURRENT_VERSION = 1;
    /**
     * Term type codes, which also serve as the index of the "Field;Current date;First day...;Last
     * day...;current date/time" choice. getChoiceValueFromLayoutableObject returns them unchanged,
     * so their order must match the choice labels. handleStateEventChoiceClick cycles through them
     * and wraps after TERM_IS_CURRENT_DATE_TIME, so that code must stay the highest.
     */
    private static final int TERM_IS_FIELD = 0;
    private static final int TERM_IS_CURRENT_DATE = 1;
    private static final int TERM_IS_FIRST_DAY_OF_ACCOUNTING_PERIOD = 2;
    private static final int TERM_IS_LAST_DAY_OF_ACCOUNTING_PERIOD = 3;
    private static final int TERM_IS_CURRENT_DATE_TIME = 4;

    /**
     * Field references for the two terms. eval reads them only when the matching type is
     * TERM_IS_FIELD, but they are always written, copied and checked for dependencies.
     */
    private FevFieldExpression dateOrTimeOne;
    private FevFieldExpression dateOrTimeTwo;

    /**
     * Chooses how each term gets its timestamp. Both start as TERM_IS_FIELD, so a new expression
     * counts as incomplete until both fields are chosen.
     */
    private int dateOrTimeOneType = TERM_IS_FIELD;
    private int dateOrTimeTwoType = TERM_IS_FIELD;

    /**
     * Unit chooser state: -1 until a unit is picked, then the picked id, or -2 when a positive id
     * replaces an earlier positive id (see handleUnitSelectedClick).
     */
    private int unitChooserCurrentChosenUnitTypeID = -1;
    /**
     * Unit in which eval expresses the difference. It defaults to days, is replaced only when a
     * positive unit id is chosen, and is stored only by version 1 data.
     */
    private FevUnit resultUnit = FevUnitDefinitions.timeDay;
    /**
     * Created lazily by getUnitValueInputSpecification and rebuilt around the chosen unit whenever
     * a positive unit id is selected.
     */
    private FevUnitValueInputSpecification unitValueInputSpecification;

    /* Nonpersistent fields. */

    private final static String LAYOUT_SCRIPT =
            "^layout:FevDaysBetweenExpression^"
                    + "^view:init^"
                    + "^group:marginGroup:indent;3:backgroundColor;transparent^\n"
                    + "Time or date one source: "
                    + "^choice:dateOneTypeChoice:Field;Current date;First day of accounting period;Last day of accounting period;current date/time^"
                    + "^group:dateOneEntryGroup^\n"
                    + "                 "
                    + "^fieldChooser:dateOneFieldChooser:references allowed:Select first date field^"
                    + " "
                    + "^/group^\n"
                    + "Time or date two source: "
                    + "^choice:dateTwoTypeChoice:Field;Current date;First day of accounting period;Last day of accounting period;current date/time^"
                    + "^group:dateTwoEntryGroup^\n"
                    + "                 "
                    + "^fieldChooser:dateTwoFieldChooser:references allowed:Select second date field^"
                    + " "
                    + "^/group^\n"
                    + "Result unit: "
                    + "      ^unitChooser:unitChooser:Enter unit here^"
                    + "^/group^"
                    + "^/view^"
                    + "^/layout^";

    /**
     * Last chosen paths that pointed to an actual field, handed back by
     * getPreviousMasterFormFieldPath. They stay null until such a path is chosen.
     */
    private FevMasterFormFieldPath previousDateOneMasterFormFieldPath; // Used by layoutable interface
    private FevMasterFormFieldPath previousDateTwoMasterFormFieldPath; // Used by layoutable interface

    /* Messages */

    private static final int ERROR_ID_COMPARISON_FIELDS_NOT_CHOSEN = 1;

    /**
     * The layout name must equal getMessageLayoutID(), and the message key must equal the one used
     * in setDateFieldsMustBeChosenMessage. ~ownerFieldName~ is filled in by
     * getProxyFromLayoutableObject with the containing definition field's label.
     */
    private final static String MESSAGE_SCRIPT =
            "^layout:daysBetweenExpressionMessages^"
                    + "^view:messages^"
                    + "^message:dateFieldsMustBeChosen:A date field is not defined in the days between definition ~ownerFieldName~.^"
                    + "^/view^"
                    + "^/layout^";

    /**
     * Handle 1025 is the value written to and checked against the stream markers for this
     * expression's data. Both terms start as empty field expressions parented to this object.
     */
    public FevTimeBetweenExpression(FevParseElement parentParseElement) {
        super(parentParseElement);
        handle = 1025;
        setVersion(CURRENT_VERSION);
        dateOrTimeOne = new FevFieldExpression(this);
        dateOrTimeTwo = new FevFieldExpression(this);
    }

    /**
     * Passes the version to both field expressions, whatever their term types.
     */
    public void fixMasterFormVersions(long masterFormDBVersion) {
        dateOrTimeOne.fixMasterFormVersions(masterFormDBVersion);
        dateOrTimeTwo.fixMasterFormVersions(masterFormDBVersion);
    }

    /**
     * True when either field expression depends on the given field. The term type is not
     * consulted, so a stored field reference counts even when its term uses another source.
     */
    public boolean isDependentOn(FevString formType, int fieldIndex,
                                 FevDBState dbState) {
        return dateOrTimeOne.isDependentOn(formType, fieldIndex, dbState)
                || dateOrTimeTwo.isDependentOn(formType, fieldIndex, dbState);
    }

    /**
     * Term one is checked before term two, so when both depend on the field the trace names term
     * one. Returns null when neither depends on it.
     */
    public FevParseTraceInfo getDependentInfo(FevString formType, int fieldIndex,
                                              FevDBState dbState) {
        if (dateOrTimeOne.isDependentOn(formType, fieldIndex, dbState)) {
            return new FevParseTraceInfo(getDescription(), dateOrTimeOne);
        } else if (dateOrTimeTwo.isDependentOn(formType, fieldIndex, dbState)) {
            return new FevParseTraceInfo(getDescription(), dateOrTimeTwo);
        }
        return null;
    }

    /**
     * Both timestamps are resolved before the difference is taken. The result type comes from
     * getTypeOfExpressionResult, which uses the default time specification rather than the chosen
     * unit.
     */
    public FevExpressionResult eval(FevExecutionContext executionContext) throws FevReferenceException {
        FevTimestamp timestamp1 = getTimestamp1(executionContext);
        FevTimestamp timestamp2 = getTimestamp2(executionContext);

        // Calculate the difference between the two timestamps.
        FevUnitValue timeBetweenUnitValue = timestamp1.difference(timestamp2, resultUnit, executionContext);

        return new FevUnitValueExpressionResult(getTypeOfExpressionResult(executionContext.getDBState()), timeBetweenUnitValue);
    }

    /**
     * Maps term one's type code to a timestamp. A date field is turned into a timestamp through
     * its FevDate; any other field is cast to FevTimestampField, so the referenced field must be a
     * date or a timestamp.
     */
    private FevTimestamp getTimestamp1(FevExecutionContext executionContext) throws FevReferenceException {
        switch (dateOrTimeOneType) {
            case TERM_IS_FIELD:
                FevField dateOrTimeField = null;
                dateOrTimeField = dateOrTimeOne.evaluateToField(executionContext);
                if (dateOrTimeField.isDate()) {
                    return ((FevDateField) dateOrTimeField).getFevDate().getTimestamp();
                } else {
                    return ((FevTimestampField) dateOrTimeField).getTimestamp();
                }
            case TERM_IS_CURRENT_DATE:
                return (new FevDate()).getTimestamp();
            case TERM_IS_FIRST_DAY_OF_ACCOUNTING_PERIOD:
                // The accounting period comes from the execution context, and the fiscal calendar
                // comes from the FevLocalMain instance.
                return FevLocalMain.getLocalMain().returnFiscalCalendar().getDateOfFirstDayInPeriod(executionContext.getAccountingPeriod()).getTimestamp();
            case TERM_IS_LAST_DAY_OF_ACCOUNTING_PERIOD:
                return FevLocalMain.getLocalMain().returnFiscalCalendar().getDateOfLastDayInPeriod(executionContext.getAccountingPeriod()).getTimestamp();
            case TERM_IS_CURRENT_DATE_TIME:
                return new FevTimestamp();
            // An unknown type code is logged as fatal and yields null.
            default:
                Log.fatal("Unknown term type for date1: %d", dateOrTimeOneType);
                return null;
        }
    }

    /**
     * Same mapping as getTimestamp1, for term two; a change to one should be mirrored in the
     * other.
     */
    private FevTimestamp getTimestamp2(FevExecutionContext executionContext) throws FevReferenceException {
        switch (dateOrTimeTwoType) {
            case TERM_IS_FIELD:
                FevField dateOrTimeField = null;
                dateOrTimeField = dateOrTimeTwo.evaluateToField(executionContext);
                if (dateOrTimeField.isDate()) {
                    return ((FevDateField) dateOrTimeField).getFevDate().getTimestamp();
                } else {
                    return ((FevTimestampField) dateOrTimeField).getTimestamp();
                }
            case TERM_IS_CURRENT_DATE:
                return (new FevDate()).getTimestamp();
            case TERM_IS_FIRST_DAY_OF_ACCOUNTING_PERIOD:
                return FevLocalMain.getLocalMain().returnFiscalCalendar().getDateOfFirstDayInPeriod(executionContext.getAccountingPeriod()).getTimestamp();
            case TERM_IS_LAST_DAY_OF_ACCOUNTING_PERIOD:
                return FevLocalMain.getLocalMain().returnFiscalCalendar().getDateOfLastDayInPeriod(executionContext.getAccountingPeriod()).getTimestamp();
            case TERM_IS_CURRENT_DATE_TIME:
                return new FevTimestamp();
            default:
                Log.fatal("Unknown term type for date2: %d", dateOrTimeTwoType);
                return null;
        }
    }

    @Override
    public FevUnitValueExpressionResultType getTypeOfExpressionResult(FevDBState dbState) {
        // Always built from the default time unit-value specification, independent of resultUnit
        // and of the unitValueInputSpecification field.
        FevUnitValueInputSpecification unitValueInputSpecification = FevUnitValueInputSpecification.getDefaultTimeUnitValueInputSpecification();
        return new FevUnitValueExpressionResultType(unitValueInputSpecification);
    }

     public FevTextBlock getTextBlockModel(FevDBState dbState,
                                           FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec) {
        // The text block model comes from the result type, so it follows the default time
        // specification.
        return getTypeOfExpressionResult(dbState).getTextBlockModel(textBlockTermReportFormatSpec, dbState);
    }

    @Override
    public FevTextBlockTermReportFormatSpec getDefaultTextBlockTermReportFormatSpec(FevDBState dbState) {
        // Digits, unit position, currency symbol, units, sign and fraction settings come from the
        // result type's specification. Date specifier is off, box width is zero, and bankers'
        // rounding is used both before and after.
        FevUnitValueInputSpecification unitValueInputSpecification = getTypeOfExpressionResult(dbState).getUnitValueInputSpecification();
        FevValueInputSpecification valueInputSpecification = unitValueInputSpecification.getValueInputSpecification();
        FevUnitInputSpecification unitInputSpecification = unitValueInputSpecification.getUnitInputSpecification();

        return new FevUnitValueTextBlockTermReportFormatSpec(
                valueInputSpecification.getNumberOfDigitsBeforeDecimalPoint(), // NumberOfDigitsBeforeDecimalPoint
                valueInputSpecification.getNumberOfDigitsAfterDecimalPoint(), // NumberOfDigitsAfterDecimalPoint
                unitInputSpecification.getUnitPositionSpecification(), // position
                unitInputSpecification.getCurrencySymbolOption(), // currency symbol option
                unitInputSpecification.getMaximumDataLength(),
                unitInputSpecification.getUnits(),
                valueInputSpecification.getSignType(),
                valueInputSpecification.isFractions(),
                valueInputSpecification.getFractionDenominator(),
                valueInputSpecification.getFractionalUnitID(),
                false, // requiresDateSpecifier
                0, // textBlockBoxWidth
                FevRoundingMethod.roundingMethodBankers, // absoluteValuesPreRoundingMethod
                FevRoundingMethod.roundingMethodBankers); // absoluteValuesPostRoundingMethod
    }

    @Override
    public ArrayList<FevPageNumberExpression> getPageNumberExpressions() {
        // Page-number expressions are gathered from both field expressions only, since the other
        // term sources hold none.
        return combinePageNumberLists(dateOrTimeOne, dateOrTimeTwo);
    }

    @Override
    public ArrayList<FevNumberPagesExpression> getNumberPagesExpressions() {
        return combineNumberPagesLists(dateOrTimeOne, dateOrTimeTwo);
    }

    /**
     * The constructor's empty field expressions are replaced in copyData by copies parented to the
     * new object.
     */
    public FevTimeBetweenExpression copy(FevParseElement parentParseElement) {
        FevTimeBetweenExpression copy
                = new FevTimeBetweenExpression(parentParseElement);
        copy.copyData(this);
        return copy;
    }

    /**
     * Field expressions are copied with the new object as parent; type codes and the resultUnit
     * reference are carried over. Unit chooser state, unitValueInputSpecification and the previous
     * paths are not copied, so the copy starts with their defaults.
     */
    private void copyData(FevTimeBetweenExpression source) {
        super.copyData(source);
        dateOrTimeOne = source.dateOrTimeOne.copy(this);
        dateOrTimeTwo = source.dateOrTimeTwo.copy(this);
        dateOrTimeOneType = source.dateOrTimeOneType;
        dateOrTimeTwoType = source.dateOrTimeTwoType;
        resultUnit = source.resultUnit;
    }

    /**
     * The write order (type one, type two, expression one, expression two, unit, all inside handle
     * markers) must match readExpressionData_V1. The version is then set to CURRENT_VERSION.
     */
    public void writeExpressionData(FevOutputStream out) throws FevStreamException {
        out.writeHandleStartMarker(handle);
        out.writeInt(dateOrTimeOneType);
        out.writeInt(dateOrTimeTwoType);
        dateOrTimeOne.write(out);
        dateOrTimeTwo.write(out);
        resultUnit.write(out);
        out.writeHandleEndMarker(handle);
        setVersion(CURRENT_VERSION);
    }

    /**
     * Dispatches on the version held by the object. Afterwards the version is set to
     * CURRENT_VERSION so the next write uses the current layout, even after an unknown version was
     * only logged and nothing was read.
     */
    public void readExpressionData(FevInputStream in) throws FevStreamException {
        switch (getVersion()) {
            case 0:
                readExpressionData_V0(in);
                break;
            case 1:
                readExpressionData_V1(in);
                break;
            default:
                Log.fatal("Unknown version of FevTimeBetweenExpression: %d", getVersion());
        }
        setVersion(CURRENT_VERSION);
    }

    /**
     * Version 0 data ends after the two field expressions and carries no unit, so resultUnit is
     * set to days after the end marker is read.
     */
    public void readExpressionData_V0(FevInputStream in) throws FevStreamException {
        in.readHandleStartMarker(handle);
        dateOrTimeOneType = in.readInt();
        dateOrTimeTwoType = in.readInt();
        dateOrTimeOne = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
        dateOrTimeTwo = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
        in.readHandleEndMarker(handle);
        resultUnit = FevUnitDefinitions.timeDay;
    }

    /**
     * Reads exactly the layout that writeExpressionData produces, unit included.
     */
    public void readExpressionData_V1(FevInputStream in) throws FevStreamException {
        in.readHandleStartMarker(handle);
        dateOrTimeOneType = in.readInt();
        dateOrTimeTwoType = in.readInt();
        dateOrTimeOne = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
        dateOrTimeTwo = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
        resultUnit = FevUnit.constructFevUnitFromInputStream(in);
        in.readHandleEndMarker(handle);
    }

    public static FevString getStaticLayoutScript() {
        // Returns the same script as getLayoutScript, without needing an instance.
        return new FevString(LAYOUT_SCRIPT);
    }

    public FevString getLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }

    /**
     * marginGroup is always shown, and each field-chooser group is shown only while its term is
     * TERM_IS_FIELD. Other ids go to the superclass.
     */
    public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {
        if (groupID.equalsIgnoreCase("marginGroup")) {
            return true;
        } else if (groupID.equalsIgnoreCase("dateOneEntryGroup")) {
            return (dateOrTimeOneType == TERM_IS_FIELD);
        } else if (groupID.equalsIgnoreCase("dateTwoEntryGroup")) {
            return (dateOrTimeTwoType == TERM_IS_FIELD);
        }
        return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
    }

    /**
     * Returns the type code as the choice index; an unknown id is logged as fatal and yields -1.
     */
    public int getChoiceValueFromLayoutableObject(
            FevParseContext parseContext, String stateID) {
        if (stateID.equalsIgnoreCase("dateOneTypeChoice")) {
            return dateOrTimeOneType;
        } else if (stateID.equalsIgnoreCase("dateTwoTypeChoice")) {
            return dateOrTimeTwoType;
        }
        Log.fatal("Unknown stateID: %s", stateID);
        return -1;
    }

    /**
     * Each click moves to the next type code and wraps: for example 3 becomes 4, and 4 becomes 5,
     * which is above TERM_IS_CURRENT_DATE_TIME and resets to 0. Messages are recomputed because
     * switching back to Field with no field chosen makes the definition incomplete.
     */
    public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint) {
        String stateID = choiceStateObject.getID();
        if (stateID.equalsIgnoreCase("dateOneTypeChoice")) {
            dateOrTimeOneType++;
            if (dateOrTimeOneType > TERM_IS_CURRENT_DATE_TIME) {
                dateOrTimeOneType = TERM_IS_FIELD;
            }
        } else if (stateID.equalsIgnoreCase("dateTwoTypeChoice")) {
            dateOrTimeTwoType++;
            if (dateOrTimeTwoType > TERM_IS_CURRENT_DATE_TIME) {
                dateOrTimeTwoType = TERM_IS_FIELD;
            }
        } else {
            Log.fatal("Unknown stateID: %s", stateID);
        }
        handleMessages();
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Returns the path held by the field expression for the given chooser, or null after a fatal
     * log for an unknown id.
     */
    public FevMasterFormFieldPath getCurrentMasterFormFieldPath(FevParseContext parseContext, String stateID) {
        if (stateID.equalsIgnoreCase("dateOneFieldChooser")) {
            return dateOrTimeOne.getMasterFormFieldPath();
        } else if (stateID.equalsIgnoreCase("dateTwoFieldChooser")) {
            return dateOrTimeTwo.getMasterFormFieldPath();
        }
        Log.fatal("Unknown stateID: %s", stateID);
        return null;
    }

    /**
     * The chosen path is always stored in the field expression, but it is remembered as the
     * previous path only when it points to a field. Messages are then recomputed, since the choice
     * can complete or un-complete the definition.
     */
    public FevEditingMessages handleFieldSelectedClick(FevParseContext parseContext, FevDIFieldChooserState fieldChooserStateObject, FevMasterFormFieldPath masterFormFieldPath) {
        String stateID = fieldChooserStateObject.getID();
        if (stateID.equalsIgnoreCase("dateOneFieldChooser")) {
            if (masterFormFieldPath.isPointingToAField()) {
                previousDateOneMasterFormFieldPath = masterFormFieldPath; // so that when field chooser happens again we have a variable containing the original field.
            }
            dateOrTimeOne.setMasterFormFieldPath(masterFormFieldPath);
        } else if (stateID.equalsIgnoreCase("dateTwoFieldChooser")) {
            if (masterFormFieldPath.isPointingToAField()) {
                previousDateTwoMasterFormFieldPath = masterFormFieldPath; // so that when field chooser happens again we have a variable containing the original field.
            }
            dateOrTimeTwo.setMasterFormFieldPath(masterFormFieldPath);
        } else {
            Log.fatal("Unknown stateID: %s", stateID);
        }
        handleMessages();
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * May return null when no field-pointing path has been chosen for that chooser since this
     * object was created.
     */
    public FevMasterFormFieldPath getPreviousMasterFormFieldPath(String stateID) {
        if (stateID.equalsIgnoreCase("dateOneFieldChooser")) {
            return previousDateOneMasterFormFieldPath;
        } else if (stateID.equalsIgnoreCase("dateTwoFieldChooser")) {
            return previousDateTwoMasterFormFieldPath;
        }
        Log.fatal("Unknown stateID: %s", stateID);
        return null;
    }

    /**
     * Decides whether a field may be offered in a chooser. A definition field whose expression
     * depends on the containing definition field is refused for either chooser. Per chooser, the
     * rejection rules run in order: the field currently pointed to (matched by label), voided
     * fields, and fields that do not resolve to a date or timestamp. Form references are accepted
     * before the date/timestamp test.
     */
    public boolean isFieldAppropriateForChoosing(FevParseContext parseContext,
                                                 FevField field, String stateID) {

        if (field.isDefinitionField()) {

            int addSubIndex = getContainingDefinitionField().getIndexInForm();
            FevString formTypeOfContainingMasterForm = getContainingDefinitionField().getMasterForm().getFormType();
            FevDefinitionField definitionField = (FevDefinitionField) field;
            if (definitionField.getDefinitionExpression().isDependentOn(formTypeOfContainingMasterForm, addSubIndex, parseContext.getDBState())) {
                // This field is dependent on us and we can't reference it.
                return false;
            }
        }

        if (stateID.equalsIgnoreCase("dateOneFieldChooser")) {
            // The current target is matched by label, so another field with the same label is also
            // hidden.
            if (dateOrTimeOne.isPointingToAField()
                    && dateOrTimeOne.getMasterFormFieldPath().getTargetMasterFormField(parseContext.getDBState()).getLabel().equals(field.getLabel())) {
                // This is the current field being pointed to so we can't display it.
                return false;
            }
            if (field.isVoided()) {
                return false;
            }
            // Form references are accepted before the date/timestamp test below, so they are
            // offered regardless of what they resolve to.
            if (field.isFormRef()) {
                return true; // This means we select it
            }
            if (field.isDefinitionField()) {
                int comparisonExpressionIndex = getContainingDefinitionField().getIndexInForm();
                FevString formTypeOfContainingMasterForm = getContainingDefinitionField().getMasterForm().getFormType();
                FevDefinitionField definitionField = (FevDefinitionField) field;
                if (definitionField.getDefinitionExpression().isDependentOn(formTypeOfContainingMasterForm, comparisonExpressionIndex, parseContext.getDBState())) {
                    // This field is dependent on us and we can't reference it.
                    return false;
                }
            }
            // Only date or timestamp fields reach eval, which casts every non-date field to
            // FevTimestampField.
            if (!field.resolvesToDateOrTimestamp(parseContext.getDBState())) {
                // the field does not resolve to a date or timestamp so we can't use it.
                return false;
            }
            return true;
        } else if (stateID.equalsIgnoreCase("dateTwoFieldChooser")) {
            // Same rules as for term one, applied to term two's current target.
            if (dateOrTimeTwo.isPointingToAField()
                    && dateOrTimeTwo.getMasterFormFieldPath().getTargetMasterFormField(parseContext.getDBState()).getLabel().equals(field.getLabel())) {
                // This is the current field being pointed to so we can't display it.
                return false;
            }
            if (field.isVoided()) {
                return false;
            }
            if (field.isFormRef()) {
                return true; // This means we select it
            }
            if (field.isDefinitionField()) {
                int comparisonExpressionIndex = getContainingDefinitionField().getIndexInForm();
                FevString formTypeOfContainingMasterForm = getContainingDefinitionField().getMasterForm().getFormType();
                FevDefinitionField definitionField = (FevDefinitionField) field;
                if (definitionField.getDefinitionExpression().isDependentOn(formTypeOfContainingMasterForm, comparisonExpressionIndex, parseContext.getDBState())) {
                    // This field is dependent on us and we can't reference it.
                    return false;
                }
            }
            if (!field.resolvesToDateOrTimestamp(parseContext.getDBState())) {
                // the field does not resolve to a date or timestamp so we can't use it.
                return false;
            }
            return true;
        }
        // An unknown chooser id is logged as fatal and yields false.
        Log.fatal("Unknown stateID: %s", stateID);
        return false;
    }

    public FevString getProxyFromLayoutableObject(FevParseContext parseContext,
                                                  String proxyName) {
        // Supplies the owner field's label for the ~ownerFieldName~ placeholder in the message
        // script.
        if (proxyName.equalsIgnoreCase("~ownerFieldName~")) {
            return getContainingDefinitionField().getLabel();
        }
        return super.getProxyFromLayoutableObject(parseContext, proxyName);
    }

    public FevUnitValueInputSpecification getUnitValueInputSpecification() {
        // Created with the default unit-value specification on first use and kept afterwards.
        if (unitValueInputSpecification == null) {
            unitValueInputSpecification = FevUnitValueInputSpecification.getDefaultUnitValueInputSpecification();
        }
        return unitValueInputSpecification;
    }

    /**
     * For "unitChooser", returns -1 when nothing has been picked, -2 after a repeated pick, or the
     * last picked id; other ids go to the superclass.
     */
    public int getChosenUnitTypeID(FevParseContext parseContext, FevDIUnitChooserState unitChooserState) {
        if (unitChooserState.getID().equalsIgnoreCase("unitChooser")) {
            return unitChooserCurrentChosenUnitTypeID;
        }
        return super.getChosenUnitTypeID(parseContext, unitChooserState);
    }

    /**
     * A positive id sets resultUnit to that unit and rebuilds the specification around it, keeping
     * the existing value specification. Example: picking 7 with state -1 leaves 7; picking 9 next
     * (previous 7 > 0) leaves -2; picking 5 after that (previous -2) leaves 5. A non-positive id
     * is only recorded. Messages are not recomputed here.
     */
    public FevEditingMessages handleUnitSelectedClick(FevParseContext parseContext, FevDIUnitChooserState unitChooserState, int unitID) {
        if (unitChooserState.getID().equalsIgnoreCase("unitChooser")) {
            int previousUnitID = unitChooserCurrentChosenUnitTypeID;
            unitChooserCurrentChosenUnitTypeID = unitID;
            if (unitID > 0) {
                // unitID is a directly defined unit.
                FevUnit unit = FevUnitDefinitions.getUnitByID(unitID);
                resultUnit = unit;

                if (previousUnitID > 0) {
                    // A unit had already been chosen, so mark the chooser state with -2.
                    unitChooserCurrentChosenUnitTypeID = -2;
                }
                ArrayList<FevUnit> units = new ArrayList<>();
                units.add(unit);
                FevUnitInputSpecification unitInputSpecification = new FevUnitInputSpecification(units, 1);
                unitValueInputSpecification = new FevUnitValueInputSpecification(getUnitValueInputSpecification().getValueInputSpecification(), unitInputSpecification);
            } else {
                // not a directly defined unit
                unitChooserCurrentChosenUnitTypeID = unitID;
            }
            return FevEditingMessages.NO_MESSAGE;
        }
        return super.handleUnitSelectedClick(parseContext, unitChooserState, unitID);
    }

    public int getUnitChooserDimensionalityRestriction(FevParseContext parseContext, String stateID) {
        return 4;
    }

    /**
     * Returns true if this unit is an appropriate unit to be chosen by
     * the user as the result unit.
     */
    public boolean isUnitIDAppropriate(FevParseContext parseContext, int unitID, String stateID) {
        // When dependencies prevent a change, only units whose dimension equals that of the
        // current specification's unit are allowed; otherwise any unit is. For example, with a
        // days specification, only units with the same dimension as days pass.
        if (stateID.equalsIgnoreCase("unitChooser")) {
            if (cannotChangeBecauseOfDependencies(parseContext)) {
                return (getUnitValueInputSpecification().getUnitInputSpecification().getUnitDimension()
                        == FevUnitDefinitions.getUnitByID(unitID).getUnitDimension());
            } else {
                return true;
            }
        }
        Log.fatal("Unknown stateID : %s", stateID);
        return false;
    }

    public void setBeingEdited(boolean beingEdited, FevDBState dbState) {
        // Runs before the superclass updates the flag, so isBeingEdited() still reports the old
        // state: leaving editing clears the messages, and starting editing recomputes them.
        if (!beingEdited && isBeingEdited()) {
            removeAllMessages();
        } else if (beingEdited && !isBeingEdited()) {
            // being edited is starting now.
            handleMessages();
        }
        super.setBeingEdited(beingEdited, dbState);
    }

    private void handleMessages() {
        // Clears the message first so it never appears twice, then adds it back only if the
        // definition is incomplete.
        removeAllMessages();
        if (!isCompletelyDefined(null)) {
            setDateFieldsMustBeChosenMessage();
        }
    }

    private void removeAllMessages() {
        removeDateFieldsMustBeChosenMessage();
    }

    /**
     * Complete when every term of type TERM_IS_FIELD points to a field; terms with other sources
     * always count as defined. dbState is not used.
     */
    public boolean isCompletelyDefined(FevDBState dbState) {
        if (dateOrTimeOneType == TERM_IS_FIELD && !dateOrTimeOne.isPointingToAField()) {
            return false;
        }
        if (dateOrTimeTwoType == TERM_IS_FIELD && !dateOrTimeTwo.isPointingToAField()) {
            return false;
        }
        return true;
    }

    private void setDateFieldsMustBeChosenMessage() {
        // Raised under ERROR_ID_COMPARISON_FIELDS_NOT_CHOSEN, which
        // removeDateFieldsMustBeChosenMessage uses to find and remove it.
        setErrorMessageAgainstField(getMessageLayoutID(), "dateFieldsMustBeChosen", ERROR_ID_COMPARISON_FIELDS_NOT_CHOSEN);
    }

    private void removeDateFieldsMustBeChosenMessage() {
        removeErrorMessageFromField(ERROR_ID_COMPARISON_FIELDS_NOT_CHOSEN);
    }

    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }

    public static String getMessageLayoutID() {
        // Must equal the layout name at the start of MESSAGE_SCRIPT, or the message key cannot be
        // found.
        return "daysBetweenExpressionMessages";
    }

}
