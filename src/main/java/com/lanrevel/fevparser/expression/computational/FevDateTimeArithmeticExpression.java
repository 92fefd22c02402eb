/*
 * Adds a time quantity to a date or timestamp, or subtracts it, as one node of a parsed expression
 * tree that also serves as its own editor model. eval picks a base moment and a time difference.
 * The base is a chosen field, the current date or time, or the first or last day of the current
 * accounting period or fiscal year. The difference is a value and unit entered in the editor, or a
 * quantity field. eval returns a date when the base is a date and the difference is in days, and a
 * timestamp otherwise; getTypeOfExpressionResult predicts that same choice from the stored
 * settings. The layout script's choices, field choosers, value entry and unit chooser call the
 * handlers here, which change the integer type codes and the two FevFieldExpression children and
 * then rebuild the error messages. Persisted data sits between handle markers in a fixed order
 * that readExpressionData_V1 reads back, while version 0 data held the difference as a plain count
 * of days.
 */
package com.lanrevel.fevparser.expression.computational;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.editor.editspec.ancillary.FevValueEditSpec;
import com.lanrevel.fev.editor.editstate.FevValueFieldEditState;
import com.lanrevel.fev.editor.stateful.FevStatefulValue;
import com.lanrevel.fev.fevatomic.FevDateField;
import com.lanrevel.fev.fevatomic.FevTimestampField;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fev.fevatomic.inputspecification.FevUnitInputSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.FevUnitValueInputSpecification;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValue;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fev.fevcalendar.FevDate;
import com.lanrevel.fev.fevcalendar.FevFiscalCalendar;
import com.lanrevel.fev.fevcalendar.FevFiscalYearRef;
import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.FevDIValueEntryState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFieldChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIUnitChooserState;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.evaluation.result.FevDateExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevTimestampExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevUnitValueExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevDateExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevTimestampExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevUnitValueExpressionResultType;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.expression.primitive.FevNumberPagesExpression;
import com.lanrevel.fevparser.expression.primitive.FevPageNumberExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevDateTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTimestampTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * Extends FevExpression, so parser, editor and stream code reach it only through the overridden
 * hooks below; the constructor sets the handle that brackets its serialized data.
 */
public class FevDateTimeArithmeticExpression extends FevExpression {

    /**
     * Stamped by the constructor and after each write or read; readExpressionData dispatches on
     * the stored version, where 0 is the older days-only layout.
     */
    private static final byte CURRENT_VERSION = 1;

    /**
     * Codes for where the time difference comes from. Subtracting TIME_DIFFERENCE_BASE gives the
     * dateTimeOperandSourceChoice option index, so 100 shows "Enter time" and 101 shows "From a
     * field"; the click handler cycles through the codes in this order.
     */
    private static final int TIME_DIFFERENCE_BASE                       = 100;
    private static final int TIME_DIFFERENCE_ENTERED                    = 100;
    private static final int TIME_DIFFERENCE_FROM_FIELD                 = 101;

    /**
     * Codes for the base, numbered in the same order as the dateTimeSourceChoice options, so code
     * minus DATE_TIME_TYPE_BASE is the option index; for example 204 minus 200 is 4, the fifth
     * option "current date time". The codes are also written to the stream, and the click handler
     * wraps after DATE_TYPE_LAST_DAY_OF_FISCAL_YEAR, so inserting a code shifts all three.
     */
    private static final int DATE_TIME_TYPE_BASE                        = 200;
    private static final int DATE_TIME_TYPE_FIELD                       = 200; // from field
    private static final int DATE_TYPE_CURRENT_DATE                     = 201; // current date
    private static final int DATE_TYPE_FIRST_DAY_OF_ACCOUNTING_PERIOD   = 202; // first day in an accounting period
    private static final int DATE_TYPE_LAST_DAY_OF_ACCOUNTING_PERIOD    = 203; // last day in an accounting period
    private static final int TIMESTAMP_CURRENT                          = 204; // current timestamp
    private static final int DATE_TYPE_FIRST_DAY_OF_FISCAL_YEAR         = 205; // first day in a fiscal year
    private static final int DATE_TYPE_LAST_DAY_OF_FISCAL_YEAR          = 206; // last day in a fiscal year


    /**
     * The default difference is one entered day. eval uses timeDifference only while the type is
     * TIME_DIFFERENCE_ENTERED, but the value is persisted and kept while the field option is
     * selected.
     */
    private int timeDifferenceType = TIME_DIFFERENCE_ENTERED;
    private FevUnitValue timeDifference = new FevUnitValue(new FevValue(1),FevUnitDefinitions.timeDay);

    /**
     * Quantity field that supplies the difference under TIME_DIFFERENCE_FROM_FIELD; it is replaced
     * by an empty expression whenever the choice cycles back to entered time.
     */
    private FevFieldExpression operandField;

    /**
     * Edit state of the value entry box; it is handed out with the stateful value and replaced on
     * each value change, and it is neither written nor copied.
     */
    private FevValueFieldEditState valueFieldEditState = new FevValueFieldEditState();

    /**
     * Base source code, plus the date or timestamp field read when that code is
     * DATE_TIME_TYPE_FIELD. unitChooserCurrentChosenUnitTypeID is the selection reported to the
     * unit chooser and starts at -1, which is not a positive unit id.
     */
    private int dateTimeType = DATE_TYPE_CURRENT_DATE;
    private FevFieldExpression timeDateField;
    private int unitChooserCurrentChosenUnitTypeID = -1;

    /**
     * Last unit picked in the unit chooser. The input specification is built lazily and, once a
     * unit is picked, is rebuilt to offer only that unit.
     */
    private FevUnit savedUnit = FevUnitDefinitions.timeDay;
    private FevUnitValueInputSpecification unitValueInputSpecification;

    /**
     * true adds the difference and false subtracts it; beforeAfterChoice shows option 1, "Add",
     * for true.
     */
    private boolean after = true;

    /**
     * Editor layout markup. Its group, choice, chooser and value-entry ids are the exact strings
     * the callback methods below compare against, so renaming one here needs the same change
     * there.
     */
    private static final String LAYOUT_SCRIPT = "^layout:FevDateArithmeticExpression^^view:init^^group:marginGroup:indent;3:backgroundColor;transparent^\n Date: ^choice:dateTimeSourceChoice:From a date or timestamp field;Current date;First day of accounting period;Last day of accounting period;current date time;First day of fiscal year;Last day of fiscal year^^group:dateOrTimestampEntryGroup^\nField: ^fieldChooser:dateOrTimeStampFieldChooser:references allowed:Select a field^ ^/group^\nAdd or subtract: ^choice:beforeAfterChoice:Subtract;Add^\n          Time : ^choice:dateTimeOperandSourceChoice:Enter time;From a field^^group:timeEntryGroup^\nValue:            ^valueEntry:dateOrTimestampValue^\nUnit:               ^unitChooser:unitChooser:Enter unit here^^/group^^group:timeFieldGroup^\n          Field: ^fieldChooser:operandFieldChooser:references allowed:Select a field^^/group^\n^/group^^/view^^/layout^";
    /**
     * Last path in each field chooser that pointed at an actual field, returned by
     * getPreviousMasterFormFieldPath; clearing a chooser leaves these unchanged.
     */
    private FevMasterFormFieldPath previousOperandFieldChooserMasterFormFieldPath;
    private FevMasterFormFieldPath previousDateOrTimestampFieldChooserMasterFormFieldPath;

    /**
     * Both missing-field messages are set and removed under this one id.
     */
    private static final int ERROR_ID_COMPARISON_FIELDS_NOT_CHOSEN = 1;
    /**
     * Message markup: its layout name is what getMessageLayoutID returns, and its message ids are
     * the names passed to setErrorMessageAgainstField.
     */
    private static final String MESSAGE_SCRIPT = "^layout:dateArithmeticExpressionMessages^^view:messages^^message:dateFieldMustBeChosen:The date field has to be chosen.^^message:numberOfDaysFieldMustBeChosen:The number of days field must be chosen.^^/view^^/layout^";


    /**
     * Builds an expression that adds one entered day to the current date, with both field children
     * empty and parented to this expression.
     */
    public FevDateTimeArithmeticExpression(FevParseElement parentParseElement) {
        super(parentParseElement);
        // Handle written and checked as the start and end markers around this expression's stream
        // data.
        handle = 1026;

        setVersion(CURRENT_VERSION);

        operandField = new FevFieldExpression(this);
        timeDateField = new FevFieldExpression(this);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.lanrevel.fevparser.expression.FevExpression#fixMasterFormVersions(long)
     */
    @Override
    public void fixMasterFormVersions(long masterFormDBVersion) {
        // Forwards to both children, the only parts of this expression that hold master form field
        // references.
        timeDateField.fixMasterFormVersions(masterFormDBVersion);
        operandField.fixMasterFormVersions(masterFormDBVersion);
    }

    @Override
    public boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState) {
        // True when either child depends on the given form field, whichever child the current type
        // codes actually use.
        return timeDateField.isDependentOn(formType, fieldIndex, dbState) ||
                operandField.isDependentOn(formType, fieldIndex, dbState);
    }

    @Override
    public FevParseTraceInfo getDependentInfo(FevString formType, int fieldIndex, FevDBState dbState) {
        // The base field is checked first, so when both children depend on the field the trace
        // points at the base field; the result is null when neither does.
        if (timeDateField.isDependentOn(formType, fieldIndex, dbState)) {
                return new FevParseTraceInfo(getDescription(), timeDateField);
        } else if (operandField.isDependentOn(formType, fieldIndex, dbState)) {
            return new FevParseTraceInfo(getDescription(), operandField);
        }

        return null;
    }

    @Override
    public FevExpressionResult eval(FevExecutionContext executionContext) throws FevReferenceException {
        // The amount to apply comes first: the stored value for entered time, or the evaluated
        // operand field's unit value.
        FevUnitValue addend = null;
        switch(timeDifferenceType) {
            case TIME_DIFFERENCE_ENTERED:{
                addend = timeDifference;
                break;
            }
            case TIME_DIFFERENCE_FROM_FIELD:{
                // The chooser admits only quantity fields of dimension 4 or form references, so
                // the operand normally yields a unit value result.
                FevField resultField = operandField.evaluateToField(executionContext);

                FevExpressionResult expressionResult = resultField.getExpressionResult(executionContext);
                if (!(expressionResult instanceof FevUnitValueExpressionResult)) {
                    Log.fatal("Expecting unit value expression result. Found: %s", expressionResult);
                }
                FevUnitValueExpressionResult unitValueExpressionResult = (FevUnitValueExpressionResult)expressionResult;
                addend = unitValueExpressionResult.getUnitValueResult();
                break;
            }
            default:{
                Log.fatal("Unknown number days type: %d", timeDifferenceType);
                addend = null;
            }
        }

        FevDate date = null;
        // determine which type of object we are using
        boolean resultIsDate = false;
        // Fixed sources decide the result kind directly: the current date and the period and
        // fiscal-year bounds are dates, while TIMESTAMP_CURRENT is a timestamp.
        resultIsDate = (dateTimeType == DATE_TYPE_CURRENT_DATE ||
                      dateTimeType == DATE_TYPE_FIRST_DAY_OF_ACCOUNTING_PERIOD ||
                      dateTimeType == DATE_TYPE_LAST_DAY_OF_ACCOUNTING_PERIOD ||
                      dateTimeType == DATE_TYPE_FIRST_DAY_OF_FISCAL_YEAR ||
                      dateTimeType == DATE_TYPE_LAST_DAY_OF_FISCAL_YEAR);

        // in the case of a field, determine whether it is DateField or TimestampField - whichever we get, we get correlated result type
        if (dateTimeType == DATE_TIME_TYPE_FIELD) {
            // For a field base, the evaluated field's own kind decides; the switch below evaluates
            // the field again and casts it to FevDateField or FevTimestampField to match.
            FevField evaluatedDateField = timeDateField.evaluateToField(executionContext);
            resultIsDate = evaluatedDateField.isDate();
        }

        if (resultIsDate) {
            // we are dealing with a date
            switch (dateTimeType) {
                case DATE_TIME_TYPE_FIELD:{
                    FevField evaluatedDateField = timeDateField.evaluateToField(executionContext);
                    date = ((FevDateField)evaluatedDateField).getFevDate();
                    break;
                }
                case DATE_TYPE_CURRENT_DATE:{
                    date = new FevDate();
                    break;
                }
                case DATE_TYPE_FIRST_DAY_OF_ACCOUNTING_PERIOD:{
                    // Period bounds come from the common main's fiscal calendar, looked up by its
                    // current period index.
                    int currentPeriodIndex = FevCommonMain.getCommonMain().getCurrentPeriodIndex();
                    FevCommonMain fevCommonMain = FevCommonMain.getCommonMain();
                    FevFiscalCalendar fiscalCalendar = fevCommonMain.returnFevFiscalCalendar();
                    FevAccountingPeriodRef currentPeriodRef = fiscalCalendar.getPeriodRefByPeriodIndex(currentPeriodIndex);
                    date = fiscalCalendar.getDateOfFirstDayInPeriod(currentPeriodRef);
                    break;
                }
                case DATE_TYPE_LAST_DAY_OF_ACCOUNTING_PERIOD:{
                    int currentPeriodIndex = FevCommonMain.getCommonMain().getCurrentPeriodIndex();
                    FevCommonMain fevCommonMain = FevCommonMain.getCommonMain();
                    FevFiscalCalendar fiscalCalendar = fevCommonMain.returnFevFiscalCalendar();
                    FevAccountingPeriodRef currentPeriodRef = fiscalCalendar.getPeriodRefByPeriodIndex(currentPeriodIndex);
                    date = fiscalCalendar.getDateOfLastDayInPeriod(currentPeriodRef);
                    break;
                }
                case DATE_TYPE_FIRST_DAY_OF_FISCAL_YEAR:{
                    // Finds the fiscal year that contains the current period, then that year's
                    // first period, whose first day is the result; the last-day case below mirrors
                    // this with the last period.
                    int currentPeriodIndex = FevCommonMain.getCommonMain().getCurrentPeriodIndex();
                    FevCommonMain fevCommonMain = FevCommonMain.getCommonMain();
                    FevFiscalCalendar fiscalCalendar = fevCommonMain.returnFevFiscalCalendar();
                    FevFiscalYearRef fiscalYearRef = fiscalCalendar.getFiscalYearRefFromPeriodIndex(currentPeriodIndex);
                    int firstPeriodInFiscalYearIndex = fiscalCalendar.getFirstPeriodIndexForFiscalYear(fiscalYearRef);
                    FevAccountingPeriodRef periodRefOfFirstPeriodInFiscalYear = fiscalCalendar.getPeriodRefByPeriodIndex(firstPeriodInFiscalYearIndex);
                    date = fiscalCalendar.getDateOfFirstDayInPeriod(periodRefOfFirstPeriodInFiscalYear);
                    break;
                }
                case DATE_TYPE_LAST_DAY_OF_FISCAL_YEAR:{
                    int currentPeriodIndex = FevCommonMain.getCommonMain().getCurrentPeriodIndex();
                    FevCommonMain fevCommonMain = FevCommonMain.getCommonMain();
                    FevFiscalCalendar fiscalCalendar = fevCommonMain.returnFevFiscalCalendar();
                    FevFiscalYearRef fiscalYearRef = fiscalCalendar.getFiscalYearRefFromPeriodIndex(currentPeriodIndex);
                    int lastPeriodInFiscalYearIndex = fiscalCalendar.getLastPeriodIndexForFiscalYear(fiscalYearRef);
                    FevAccountingPeriodRef periodRefOfLastPeriodInFiscalYear = fiscalCalendar.getPeriodRefByPeriodIndex(lastPeriodInFiscalYearIndex);
                    date = fiscalCalendar.getDateOfLastDayInPeriod(periodRefOfLastPeriodInFiscalYear);
                    break;
                }
                default:{
                    Log.fatal("Unknown date type: %d",dateTimeType);
                }
            }

            // Any other unit of time is added to the date as a timestamp, which stands at its noon.
            if (!addend.getUnit().equals(FevUnitDefinitions.timeDay)) {
                return new FevTimestampExpressionResult(new FevTimestampExpressionResultType(), date.getTimestamp().computeTime(addend, after, executionContext));
            }

            // Only a day unit reaches this point. The amount is converted to days and taken as an
            // int, so for example 3 days with after false moves the date back three days through
            // minus(3).
            FevUnitValue numberDays = addend.convert(FevUnitDefinitions.timeDay, executionContext);
            int differenceInDays = numberDays.getValue().toIntValue();

            if (after) {
                date = date.plus(differenceInDays);
            } else {
                date = date.minus(differenceInDays);
            }

            return new FevDateExpressionResult(new FevDateExpressionResultType(), date);
        } else {
            // we are working with Timestamps
            FevTimestamp timestamp = null;
            // Only the field code and TIMESTAMP_CURRENT reach this branch; computeTime receives
            // the amount with its own unit and the direction flag.
            switch (dateTimeType) {
                case DATE_TIME_TYPE_FIELD:{
                    FevField evaluatedDateField = timeDateField.evaluateToField(executionContext);
                    timestamp = ((FevTimestampField)evaluatedDateField).getTimestamp();
                    break;
                }
                case TIMESTAMP_CURRENT:{
                    timestamp = new FevTimestamp();
                    break;
                }
                default:{
                    Log.fatal("Unknown date type: %d",dateTimeType);
                }
            }

            timestamp = timestamp.computeTime(addend, after, executionContext);
            return new FevTimestampExpressionResult(new FevTimestampExpressionResultType(), timestamp);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.lanrevel.fevparser.expression.FevExpression#getTypeOfExpressionResult(com.lanrevel.database.common.FevDBState)
     */
    @Override
    public FevExpressionResultType getTypeOfExpressionResult(FevDBState dbState) {
        // As eval: a date only when the base is a date and the time difference is in days. A
        // difference from a field counts as days only when that field's one unit is days.
        boolean resultIsDate = dateTimeType != TIMESTAMP_CURRENT;
        // Before a base field is chosen, the field source still counts as a date, so an incomplete
        // expression with a day difference reports the date type.
        if (dateTimeType == DATE_TIME_TYPE_FIELD && timeDateField.isPointingToAField()) {
            resultIsDate = timeDateField.getTypeOfExpressionResult(dbState).isDateType();
        }
        FevUnit unit = timeDifference.getUnit();
        // With no operand field chosen yet, the entered unit decides.
        if (timeDifferenceType == TIME_DIFFERENCE_FROM_FIELD && operandField.isPointingToAField()) {
            FevUnitValueExpressionResultType operandType = (FevUnitValueExpressionResultType) operandField.getTypeOfExpressionResult(dbState);
            unit = operandType.isDeterminedUnit() ? operandType.getDeterminedUnit() : null;
        }
        if (resultIsDate && FevUnitDefinitions.timeDay.equals(unit)) {
            return new FevDateExpressionResultType();
        }
        return new FevTimestampExpressionResultType();
    }

    @Override
    public FevTextBlock getTextBlockModel(FevDBState dbState,
            FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec) {
                // Formats through the predicted result type, so the text block follows the same
                // date-or-timestamp decision as eval.
                return getTypeOfExpressionResult(dbState).getTextBlockModel(textBlockTermReportFormatSpec, dbState);
    }

    @Override
    public FevTextBlockTermReportFormatSpec getDefaultTextBlockTermReportFormatSpec(FevDBState dbState) {
        // Any predicted type other than a timestamp, including the date type, gets the date format
        // spec.
        if (getTypeOfExpressionResult(dbState).isTimestampType()) {
            return new FevTimestampTextBlockTermReportFormatSpec();
        }
        return new FevDateTextBlockTermReportFormatSpec();
    }

    @Override
    public ArrayList<FevPageNumberExpression> getPageNumberExpressions() {
        // Both children are passed whichever the type codes select; the two methods gather their
        // terms through the base helpers.
        return combinePageNumberLists(timeDateField, operandField);
    }

    @Override
    public ArrayList<FevNumberPagesExpression> getNumberPagesExpressions() {
        return combineNumberPagesLists(timeDateField, operandField);
    }    

    /*
     * (non-Javadoc)
     *
     * @see com.lanrevel.fevparser.expression.FevExpression#copy(com.lanrevel.fevparser.FevParseElement)
     */
    @Override
    public FevDateTimeArithmeticExpression copy(FevParseElement parentParseElement) {
        // Creates a fresh instance under the new parent, then fills it so the copied children are
        // parented to the copy rather than the source.
        FevDateTimeArithmeticExpression copy = new FevDateTimeArithmeticExpression(parentParseElement);
        copy.copyData(this);

        return copy;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.lanrevel.fevparser.expression.FevExpression#copyData(com.lanrevel.fevparser.expression.FevExpression)
     */
    private void copyData(FevDateTimeArithmeticExpression source) {
        super.copyData(source);

        timeDifferenceType = source.timeDifferenceType;
        // The same FevUnitValue object is shared with the source; every handler in this class
        // replaces timeDifference instead of changing it in place.
        timeDifference = source.timeDifference;
        dateTimeType = source.dateTimeType;
        // Children are copied with this expression as their parent. Editor-only fields are not
        // copied and keep their defaults: edit state, unit chooser selection, saved unit, input
        // specification and previous chooser paths.
        timeDateField = source.timeDateField.copy(this);
        operandField = source.operandField.copy(this);
        after = source.after;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.lanrevel.fevparser.expression.FevExpression#writeExpressionData(com.lanrevel.fevstream.FevOutputStream)
     */
    @Override
    public void writeExpressionData(FevOutputStream out) throws FevStreamException {
        // This order is the order readExpressionData_V1 reads; changing one side without the other
        // breaks stored data.
        out.writeHandleStartMarker(handle);
        out.writeInt(timeDifferenceType);
        timeDifference.write(out);
        out.writeInt(dateTimeType);
        operandField.write(out);
        timeDateField.write(out);
        out.writeBoolean(after);
        out.writeHandleEndMarker(handle);

        // The data just written is in the current layout, so the in-memory version is brought up
        // to date.
        setVersion(CURRENT_VERSION);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.lanrevel.fevparser.expression.FevExpression#readExpressionData(com.lanrevel.fevstream.FevInputStream)
     */
    @Override
    public void readExpressionData(FevInputStream in) throws FevStreamException {
        // getVersion holds the version of the data being read: version 0 stored a day count,
        // version 1 a full unit value.
        switch (getVersion()) {
            case 0:readExpressionData_V0(in);break;
            case 1:readExpressionData_V1(in);break;
            default:
                Log.fatal("Unknown version of FevComparisonExpression: %d",getVersion());
        }

        // After reading, the in-memory state is in the current layout whichever version was read.
        setVersion(CURRENT_VERSION);
    }

    public void readExpressionData_V0(FevInputStream in) throws FevStreamException {
        in.readHandleStartMarker(handle);
        timeDifferenceType = in.readInt();
        // Version 0 held the difference as an int count of days at this position; it is turned
        // into a day unit value below, so a stored 7 becomes 7 days.
        int numberDays = in.readInt();
        dateTimeType = in.readInt();
        operandField = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
        timeDateField = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
        after = in.readBoolean();
        timeDifference = new FevUnitValue(new FevValue(numberDays),FevUnitDefinitions.timeDay);
        in.readHandleEndMarker(handle);
    }

    /**
     * Mirrors writeExpressionData field by field between the handle markers.
     */
    public void readExpressionData_V1(FevInputStream in) throws FevStreamException {
        in.readHandleStartMarker(handle);
        timeDifferenceType = in.readInt();
        timeDifference = FevUnitValue.constructFevUnitValueFromInputStream(in);
        dateTimeType = in.readInt();
        operandField = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
        timeDateField = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
        after = in.readBoolean();
        in.readHandleEndMarker(handle);
    }

    /**
     * Gives callers the layout without an instance; it is the same markup that getLayoutScript
     * returns.
     */
    public static FevString getStaticLayoutScript()
    {
        return new FevString(LAYOUT_SCRIPT);
    }

    @Override
    public FevString getLayoutScript(){
        return new FevString(LAYOUT_SCRIPT);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.lanrevel.fevparser.expression.FevExpression#getGroupVisibilityFromLayoutableObject(com.lanrevel.fevparser.context.FevParseContext, java.lang.String)
     */
    @Override
    public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {
        // The entry and field groups for the difference are mutually exclusive on
        // timeDifferenceType, and the base field chooser group shows only for the field source.
        if (groupID.equalsIgnoreCase("marginGroup")) {
            return true;
        } else if (groupID.equalsIgnoreCase("timeEntryGroup")) {
            return timeDifferenceType == TIME_DIFFERENCE_ENTERED;
        } else if (groupID.equalsIgnoreCase("timeFieldGroup")) {
            return timeDifferenceType == TIME_DIFFERENCE_FROM_FIELD;
        } else if (groupID.equalsIgnoreCase("dateOrTimestampEntryGroup")) {
            return dateTimeType == DATE_TIME_TYPE_FIELD;
        }

        Log.fatal("Unknown groupID: %s",groupID);

        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.lanrevel.fevparser.expression.FevExpression#getChoiceValueFromLayoutableObject(com.lanrevel.fevparser.context.FevParseContext, java.lang.String)
     */
    @Override
    public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
        if (stateID.equalsIgnoreCase("dateTimeOperandSourceChoice")) {
            // Converts each type code to its choice index by subtracting the base; for example
            // DATE_TYPE_LAST_DAY_OF_FISCAL_YEAR, 206, becomes 6, the last option.
            return timeDifferenceType - TIME_DIFFERENCE_BASE;
        } else if (stateID.equalsIgnoreCase("dateTimeSourceChoice")) {
            return dateTimeType - DATE_TIME_TYPE_BASE;
        } else if (stateID.equalsIgnoreCase("beforeAfterChoice")) {
            return (after?1:0);
        }

        Log.fatal("Unknown stateID: %s",stateID);

        return -1;
    }

    @Override
    public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint) {
        String stateID = choiceStateObject.getID();

        // Each click advances a choice to its next option and wraps from the last option to the
        // first.
        if (stateID.equalsIgnoreCase("dateTimeOperandSourceChoice")) {
            // Going past 101 wraps to 100 and also drops the chosen operand field, so no operand
            // field stays selected once entered time is in use.
            timeDifferenceType++;
            if (timeDifferenceType > TIME_DIFFERENCE_FROM_FIELD) {
                timeDifferenceType = TIME_DIFFERENCE_ENTERED;
                operandField = new FevFieldExpression(this);
            }
        } else if (stateID.equalsIgnoreCase("dateTimeSourceChoice")) {
            // For example, 206 plus one is 207, past the last code, so the choice wraps to 200,
            // the field source. Any source other than the field source empties timeDateField.
            dateTimeType++;
            if (dateTimeType > DATE_TYPE_LAST_DAY_OF_FISCAL_YEAR) {
                dateTimeType = DATE_TIME_TYPE_FIELD;
            }
            if (dateTimeType != DATE_TIME_TYPE_FIELD) {
                timeDateField = new FevFieldExpression(this);
            }
        } else if (stateID.equalsIgnoreCase("beforeAfterChoice")) {
            after = !after;
        } else {
            Log.fatal("Unknown choice state id: %s", stateID);
        }

        // Messages are rebuilt after every change, so switching to a field source at once shows
        // its missing-field message.
        handleMessages();

        return FevEditingMessages.NO_MESSAGE;
    }

    

    @Override
    public FevMasterFormFieldPath getCurrentMasterFormFieldPath(FevParseContext parseContext, String stateID) {
        if (stateID.equalsIgnoreCase("operandFieldChooser")) {
            return operandField.getMasterFormFieldPath();
        } else if (stateID.equalsIgnoreCase("dateOrTimeStampFieldChooser")) {
            return timeDateField.getMasterFormFieldPath();
        }

        Log.fatal("Unknown stateID: %s",stateID);

        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.lanrevel.fevparser.expression.FevExpression#handleFieldSelectedClick(com.lanrevel.fevparser.context.FevParseContext, com.lanrevel.fevgdi.layout.distate.choosers.FevDIFieldChooserState, com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath)
     */
    @Override
    public FevEditingMessages handleFieldSelectedClick(FevParseContext parseContext, FevDIFieldChooserState fieldChooserStateObject, FevMasterFormFieldPath masterFormFieldPath) {
        String stateID = fieldChooserStateObject.getID();
        if (stateID.equalsIgnoreCase("operandFieldChooser")) {
            // Only a path that points at a field is remembered as the previous one, but the chosen
            // path is stored either way, so a cleared chooser still has its last real selection to
            // offer.
            if (masterFormFieldPath.isPointingToAField()) {
                previousOperandFieldChooserMasterFormFieldPath = masterFormFieldPath;
            }

            operandField.setMasterFormFieldPath(masterFormFieldPath);
        } else if (stateID.equalsIgnoreCase("dateOrTimeStampFieldChooser")) {
            if (masterFormFieldPath.isPointingToAField()) {
                previousDateOrTimestampFieldChooserMasterFormFieldPath = masterFormFieldPath;
            }

            timeDateField.setMasterFormFieldPath(masterFormFieldPath);
        } else {
            Log.fatal("Unknown stateID: %s",stateID);
        }

        handleMessages();

        return FevEditingMessages.NO_MESSAGE;
    }


    @Override
    public FevMasterFormFieldPath getPreviousMasterFormFieldPath(String stateID) {
        if (stateID.equalsIgnoreCase("operandFieldChooser")) {
            return previousOperandFieldChooserMasterFormFieldPath;
        } else if (stateID.equalsIgnoreCase("dateOrTimeStampFieldChooser")) {
            return previousDateOrTimestampFieldChooserMasterFormFieldPath;
        }

        Log.fatal("Unknown stateID: %s",stateID);

        return null;
    }

    @Override
    public boolean isFieldAppropriateForChoosing(FevParseContext parseContext, FevField field, String stateID) {
        // Filters operand candidates. A candidate must not be the field already chosen (compared
        // by label) and must not be voided. Form references are accepted before any other check;
        // every other field must be a time quantity that does not depend back on this expression's
        // field.
        if (stateID.equalsIgnoreCase("operandFieldChooser")) {
            if (operandField.isPointingToAField()) {
                if (operandField.getMasterFormFieldPath().getTargetMasterFormField(parseContext.getDBState()).getLabel().equals(field.getLabel())) {
                    return false;
                }
            }


            if (field.isVoided()) {
                return false;
            }

            if (field.isFormRef()) {
                return true;
            }

            if (!field.resolvesToQuantity(parseContext.getDBState())) {
                return false;
            }

            // it cannot contain a reference to the field that
            // contains it(including further down the dependency tree)
            if (field.isDefinitionField()) {
                int comparisonExpressionIndex = this.getContainingDefinitionField().getIndexInForm();
                FevString formTypeOfContainingMasterForm = this.getContainingDefinitionField().getMasterForm().getFormType();
                FevDefinitionField definitionField = (FevDefinitionField) field;
                if(definitionField.getDefinitionExpression().isDependentOn(formTypeOfContainingMasterForm, comparisonExpressionIndex, parseContext.getDBState())) {
                    return false;
                }
            }

            FevExpressionResultType expressionResultType = field.getExpressionResultType(parseContext.getDBState());
            // This point is reached only by fields that resolve to a quantity; dimension 4 is the
            // same restriction the unit chooser gets from getUnitChooserDimensionalityRestriction.
            FevUnitValueExpressionResultType unitValueExpressionResultType = (FevUnitValueExpressionResultType)expressionResultType;
            // only time quantities can be added to a date or timestamp
            if (unitValueExpressionResultType.getUnitDimension() != 4) {
                return false;
            }

            return true;
        } else if (stateID.equalsIgnoreCase("dateOrTimeStampFieldChooser")) {
            // Base candidates pass the same filter, except that they must be date or timestamp
            // fields that also resolve to a date or timestamp in the current database state.
            if (timeDateField.isPointingToAField()) {
                if (timeDateField.getMasterFormFieldPath().getTargetMasterFormField(parseContext.getDBState()).getLabel().equals(field.getLabel())) {
                    return false;
                }
            }

            if (field.isVoided()) {
                return false;
            }

            if (field.isFormRef()) {
                return true;
            }

            if (!(field.isDate() || field.isTimestampField())) {
                return false;
            }

            // it cannot contain a reference to the field that
            // contains it(including further down the dependency tree)
            if (field.isDefinitionField()) {
                int comparisonExpressionIndex = this.getContainingDefinitionField().getIndexInForm();
                FevString formTypeOfContainingMasterForm = this.getContainingDefinitionField().getMasterForm().getFormType();
                FevDefinitionField definitionField = (FevDefinitionField) field;
                if(definitionField.getDefinitionExpression().isDependentOn(formTypeOfContainingMasterForm, comparisonExpressionIndex, parseContext.getDBState())) {
                    return false;
                }
            }

            if (!field.resolvesToDateOrTimestamp(parseContext.getDBState())) {
                return false;
            }

            return true;
        }

        Log.fatal("Unknown stateID: %s",stateID);

        return false;
    }

    public FevUnitValueInputSpecification getUnitValueInputSpecification() {
        // Built with the default specification on first use; handleUnitSelectedClick later
        // replaces it with one limited to the chosen unit.
        if (unitValueInputSpecification == null) {
            unitValueInputSpecification = FevUnitValueInputSpecification.getDefaultUnitValueInputSpecification();
        }

        return unitValueInputSpecification;
    }

    public FevUnitValue getUnitValue() {
        // Turns a null difference into zero days and a null saved unit into days before returning
        // the difference.
        if (timeDifference == null) {
            timeDifference = new FevUnitValue(new FevValue(0), FevUnitDefinitions.timeDay);
        }

        if (savedUnit == null) {
            savedUnit = FevUnitDefinitions.timeDay;
        }

        return timeDifference;
    }

    @Override
    public FevStatefulValue getStatefulValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
        if (stateID.equalsIgnoreCase("dateOrTimestampValue")) {
            // Only the number goes to the entry box, without its unit, together with the retained
            // edit state and the shared value edit spec.
            FevValue constantValue = timeDifference.getValue();

            return new FevStatefulValue(constantValue, valueFieldEditState, getUnitValueInputSpecification().getValueInputSpecification().getValueEditSpec());
        }

        Log.fatal("Unknown state id for getting stateful value: %s",stateID);
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.lanrevel.fevparser.expression.FevExpression#getValueEditSpecFromLayoutableObject(com.lanrevel.fevparser.context.FevParseContext, java.lang.String)
     */
    @Override
    public FevValueEditSpec getValueEditSpecFromLayoutableObject(FevParseContext parseContext, String stateID) {
        // Every caller gets the same spec, since dateOrTimestampValue is the only value entry in
        // the layout.
        return getUnitValueInputSpecification().getValueInputSpecification().getValueEditSpec();
    }

    @Override
    public FevEditingMessages handleStateEventValueChange(FevParseContext parseContext, FevDIValueEntryState dataEntryStateObject, FevStatefulValue updatedStatefulValue) {
        // Keeps the new edit state and amount, while the unit returned by getUnitValue stays as it
        // was.
        valueFieldEditState = updatedStatefulValue.getValueEditState();
        FevValue updatedConstantValue = updatedStatefulValue.getValue();
        timeDifference = new FevUnitValue(updatedConstantValue, getUnitValue().getUnit());

        handleMessages();

        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public int getChosenUnitTypeID(FevParseContext parseContext, FevDIUnitChooserState unitChooserState) {
        if (unitChooserState.getID().equalsIgnoreCase("unitChooser")) {
            return unitChooserCurrentChosenUnitTypeID;
        }

        return super.getChosenUnitTypeID(parseContext, unitChooserState);
    }

    @Override
    public FevEditingMessages handleUnitSelectedClick(FevParseContext parseContext, FevDIUnitChooserState unitChooserState, int unitID) {
        if (unitChooserState.getID().equalsIgnoreCase("unitChooser")) {
            // A positive unit id rebuilds the difference in the new unit with the same number,
            // records that unit as savedUnit, and narrows the input specification to that unit
            // alone.
            int previousUnitID = unitChooserCurrentChosenUnitTypeID;
            unitChooserCurrentChosenUnitTypeID = unitID;

            if (unitID > 0) {
                FevUnit unit = FevUnitDefinitions.getUnitByID(unitID);

                timeDifference = new FevUnitValue(timeDifference.getValue(), unit);

                savedUnit = unit;

                if (previousUnitID > 0) {
                    // If a unit had already been chosen, the reported selection becomes -2 instead
                    // of the new id. For example, picks from the initial -1 report the first id,
                    // then -2, then the third id again, since -2 is not positive.
                    unitChooserCurrentChosenUnitTypeID = -2;
                }

                ArrayList<FevUnit> units = new ArrayList<FevUnit>();
                units.add(unit);
                FevUnitInputSpecification unitInputSpecification = new FevUnitInputSpecification(units, 1);
                // The value part of the existing specification is kept; only its unit part becomes
                // the single chosen unit.
                unitValueInputSpecification = new FevUnitValueInputSpecification(unitValueInputSpecification.getValueInputSpecification(), unitInputSpecification);

                if (timeDifference == null) {
                    timeDifference = new FevUnitValue(FevValue.VALUE_ZERO, unit);
                } else {
                    timeDifference = new FevUnitValue(timeDifference.getValue(), unit);
                }

            } else {
                // A non-positive id is stored as it is and leaves the difference and specification
                // unchanged.
                unitChooserCurrentChosenUnitTypeID = unitID;
            }

            // Messages are not rebuilt here, because their conditions depend only on the type
            // codes and the chosen fields.
            return FevEditingMessages.NO_MESSAGE;
        }

        return super.handleUnitSelectedClick(parseContext, unitChooserState, unitID);
    }

    @Override
    public int getUnitChooserDimensionalityRestriction(FevParseContext parseContext, String stateID) {
        // Every unit chooser here is limited to dimension 4, the value the operand chooser also
        // requires of quantity fields.
        return 4;
    }

    @Override
    public boolean isUnitIDAppropriate(FevParseContext parseContext, int unitID, String stateID) {
        if (stateID.equalsIgnoreCase("unitChooser")) {
            // When dependencies block changes, a unit qualifies only if its dimension matches the
            // current unit specification; otherwise any unit offered qualifies.
            if (cannotChangeBecauseOfDependencies(parseContext)) {
                return unitValueInputSpecification.getUnitInputSpecification().getUnitDimension() == FevUnitDefinitions.getUnitByID(unitID).getUnitDimension();
            } else {
                return true;
            }
        }

        Log.fatal("Unknown stateID : %s",stateID);

        return false;
    }

    @Override
    public void setBeingEdited(boolean beingEdited, FevDBState dbState) {
        // Messages exist only while the expression is being edited: leaving edit mode clears them
        // and entering it recomputes them. isBeingEdited is read before super records the new
        // state, which is what makes the transitions detectable.
        if (!beingEdited && isBeingEdited()) {
            removeAllMessages();
        } else if (beingEdited && !isBeingEdited()) {
            handleMessages();
        }

        super.setBeingEdited(beingEdited, dbState);
    }

    private void handleMessages()
    {
        // Clears first, then adds a message for each field source whose chooser has no field;
        // these are the same conditions isCompletelyDefined checks.
        removeAllMessages();
        if (!timeDateField.getMasterFormFieldPath().isPointingToAField() && dateTimeType == DATE_TIME_TYPE_FIELD) {
            setDateFieldMustBeChosenMessage();
        }

        if (!operandField.getMasterFormFieldPath().isPointingToAField() && timeDifferenceType == TIME_DIFFERENCE_FROM_FIELD) {
            setNumberOfDaysFieldMustBeChosenMessage();
        }
    }

    private void removeAllMessages()
    {
        removeDateFieldMustBeChosenMessage();
        removeNumberOfDaysFieldMustBeChosenMessage();
    }

    @Override
    public boolean isCompletelyDefined(FevDBState dbState) {
        // Incomplete only when a field source is selected without a chosen field; fixed sources
        // and entered time need nothing more.
        if (!operandField.getMasterFormFieldPath().isPointingToAField() && timeDifferenceType == TIME_DIFFERENCE_FROM_FIELD) {
            return false;
        }

        if (!timeDateField.getMasterFormFieldPath().isPointingToAField() && dateTimeType == DATE_TIME_TYPE_FIELD) {
            return false;
        }

        return true;
    }

    private void setDateFieldMustBeChosenMessage()
    {
        setErrorMessageAgainstField(getMessageLayoutID(), "dateFieldMustBeChosen", ERROR_ID_COMPARISON_FIELDS_NOT_CHOSEN);
    }

    private void removeDateFieldMustBeChosenMessage() {
        removeErrorMessageFromField(ERROR_ID_COMPARISON_FIELDS_NOT_CHOSEN);
    }

    private void setNumberOfDaysFieldMustBeChosenMessage()
    {
        // Uses the same error id as the date field message.
        setErrorMessageAgainstField(getMessageLayoutID(), "numberOfDaysFieldMustBeChosen", ERROR_ID_COMPARISON_FIELDS_NOT_CHOSEN);
    }

    private void removeNumberOfDaysFieldMustBeChosenMessage() {
        removeErrorMessageFromField(ERROR_ID_COMPARISON_FIELDS_NOT_CHOSEN);
    }

    public static FevString getStaticMessageScript()
    {
        return new FevString(MESSAGE_SCRIPT);
    }

    public static String getMessageLayoutID()
    {
        // Matches the layout name at the start of MESSAGE_SCRIPT.
        return "dateArithmeticExpressionMessages";
    }
}
