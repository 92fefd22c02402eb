/*
 * Defines a boolean condition that compares a first field term against one of: a second field
 * term, a computed fiscal date, zero, or the logged-in director's or director group's number. It
 * returns a FevBooleanExpressionResult. eval routes by comparisonType: codes 6 to 11 test the sign
 * of the first value, codes 12 and 13 match digits in a description against session data, and
 * codes 0 to 5 go through evaluateBinaryComparisonOp. The same object drives its own editor: the
 * IDs in the layout script are answered by the visibility, choice and click methods, which update
 * the operator, kind, part, date type and terms and then refresh the single missing-field error.
 * Serialization writes version 3 and reads versions 0 to 3, stamping version 3 after any read.
 */
package com.lanrevel.fevparser.expression.logical;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.central.threads.FevCentralLocalSessionRequestHandlerThread;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.atomicfielddata.FevCodeAncillaryData;
import com.lanrevel.fev.ancillary.atomicfielddata.FevPatternTextAncillaryData;
import com.lanrevel.fev.fevatomic.fevcode.FevCode;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fev.fevatomic.inputspecification.code.FevCodeDataSubComponentSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.code.FevCodeInputSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.patterntext.FevPatternTextDataSubComponentSpecification;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fev.fevatomic.text.FevPatternText;
import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fev.fevcalendar.FevDate;
import com.lanrevel.fev.fevcalendar.FevFiscalCalendar;
import com.lanrevel.fev.fevcalendar.FevFiscalYearRef;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.distate.FevDIChoiceListState.FevChoiceListElement;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFieldChooserState;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.evaluation.result.FevBooleanExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevDateExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevFormExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevPatternPartExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevUnitValueExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevBooleanExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevDateExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevFormExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevPatternPartExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevUnitValueExpressionResultType;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.expression.primitive.FevConstantExpression;
import com.lanrevel.fevparser.expression.primitive.FevNumberPagesExpression;
import com.lanrevel.fevparser.expression.primitive.FevPageNumberExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Owns two FevFieldExpression terms whose parent is this expression. Construction, copy, reset and
 * stream reading each install term instances built with this object as parent.
 */
public class FevComparisonExpression extends FevExpression {

    /**
     * Stream format version written by writeExpressionData. readExpressionData accepts 0 through 3
     * and stamps this value afterwards, so an object read from an older stream is written back in
     * the version 3 layout.
     */
    private static final byte CURRENT_VERSION = 3;

    /**
     * Operator codes 0 to 5 are binary. comparisonTypeRequiresSecondTerm accepts any code up to
     * COMPARISON_GREATER_THAN. evaluateBinaryComparisonOp maps a compareTo-style result onto these
     * codes: for example, a result of -3 satisfies LESS_THAN, LESS_THAN_OR_EQUAL_TO and NOT_EQUAL.
     */
    public static final int COMPARISON_EQUAL = 0;
    public static final int COMPARISON_NOT_EQUAL = 1;
    public static final int COMPARISON_LESS_THAN_OR_EQUAL_TO = 2;
    public static final int COMPARISON_LESS_THAN = 3;
    public static final int COMPARISON_GREATER_THAN_OR_EQUAL_TO = 4;
    public static final int COMPARISON_GREATER_THAN = 5;
    /**
     * Codes 6 to 11 test only the sign of the first value. comparisonTypeIsUnitValueUnaryOp
     * selects them by the open range 5 < type < 12, so any new sign test must keep that range
     * contiguous.
     */
    public static final int COMPARISON_GREATER_THAN_ZERO = 6;
    public static final int COMPARISON_GREATER_THAN_OR_EQUAL_TO_ZERO = 7;
    public static final int COMPARISON_LESS_THAN_ZERO = 8;
    public static final int COMPARISON_LESS_THAN_OR_EQUAL_TO_ZERO = 9;
    public static final int COMPARISON_IS_ZERO = 10;
    public static final int COMPARISON_IS_NOT_ZERO = 11;
    /**
     * Upper bound of the binary and sign codes; the session codes below are numbered directly
     * after it.
     */
    public static final int MAXIMUM_COMPARISON_TYPE = 11;
    
    /**
     * Session codes match a number found in a description against the logged-in director or
     * director group. comparisonTypeIsLocalSessionComparison treats every code from 12 upward this
     * way, so any code above 13 would also be routed to the session evaluator.
     */
    public static final int COMPARISON_IS_EQUAL_TO_LOGGED_IN_DIRECTOR = 12;
    public static final int COMPARISON_IS_EQUAL_TO_LOGGED_IN_DIRECTOR_GROUP = 13;
    
    public static final int MAXIMUM_SESSION_COMPARISON_TYPE = 13;

    /**
     * Text comparison modes, used only when the first term is a description.
     * handleStateEventChoiceClick cycles them 0, 1, 2, 0, using MAXIMUM_COMPARISON_KIND as the
     * wrap point.
     */
    public static final int COMPARISON_KIND_NORMAL = 0;
    public static final int COMPARISON_KIND_CASE_INSENSITIVE = 1;
    public static final int COMPARISON_KIND_HUMAN_COMPARE = 2;
    public static final int MAXIMUM_COMPARISON_KIND = 2;

    /**
     * Choices for what a date-valued first term is compared with. Zero means the second field
     * term. Any positive value makes evaluateBinaryComparisonOp build the date from the fiscal
     * calendar instead of evaluating secondTerm, and makes secondTermIsSatisfied count the second
     * operand as present.
     */
    public static final int DATE_COMPAREE_FIELD = 0;
    public static final int DATE_COMPAREE_FIRST_DAY_CURRENT_PERIOD = 1;
    public static final int DATE_COMPAREE_LAST_DAY_CURRENT_PERIOD = 2;
    public static final int DATE_COMPAREE_FIRST_DAY_CURRENT_FISCAL_YEAR = 3;
    public static final int DATE_COMPAREE_LAST_DAY_CURRENT_FISCAL_YEAR = 4;
    
    /**
     * The currently selected operator code. The Unset flag is editor state only. True means the
     * comparisonType choice list shows every appropriate code; false means it shows only the
     * chosen code's description. The flag starts false and writeExpressionData does not write it.
     */
    private int comparisonType;
    private boolean comparisonTypeUnset = false;

    /**
     * The NORMAL default also applies to objects read from version 0 or 1 streams, because those
     * readers never assign this field.
     */
    private int comparisonKind = COMPARISON_KIND_NORMAL;

    /**
     * The two operands. firstTerm is evaluated first and decides the comparison path. secondTerm
     * is consulted only for codes 0 to 5, and is not used on the fiscal-date path.
     */
    private FevFieldExpression firstTerm;
    private FevFieldExpression secondTerm;
    
    /**
     * Holds one of the DATE_COMPAREE_ codes. It defaults to 0 (compare to a field) and stays 0 for
     * streams older than version 3. Its Unset flag plays the same collapsed/expanded role for the
     * secondTermDateType choice list that comparisonTypeUnset plays for operators.
     */
    private int secondTermDateType = 0;
    private boolean secondTermDateTypeUnset = false;

    /**
     * The zero-based sub-component index. It is read by the pattern-part evaluation, by the
     * partChoice label and by the part matching in isFieldAppropriateForChoosing. It is advanced
     * by partChoice clicks.
     */
    private int partIndex;  // used only for FevCode or FevPatternText first expressions.

    /**
     * Editor layout. Each ^group:NAME^ is shown or hidden by
     * getGroupVisibilityFromLayoutableObject. The choice and choiceList IDs are read through the
     * getChoice methods and changed by the click handlers. The two fieldChooser IDs equal the
     * stateIDs firstTerm and secondTerm, so renaming an ID here needs the same rename in those
     * methods.
     */
    private static final String LAYOUT_SCRIPT = "^layout:FevComparisonExpression^^view:init^\n^group:marginGroup:indent;3:backgroundColor;transparent^ This condition is true if                ^choice:reset:Reset^\n^fieldChooser:firstTerm:references allowed and as value:Select a field to compare^^group:partGroup^  ^dynamicChoice:partChoice^^/group^^group:firstTermSetGroup^  ^choiceList:comparisonType:numberColumns;2^^/group^^group:firstTermSetToPatternPartGroup^  pattern part is equal to ^/group^^group:needSecondTermGroup^ ^group:secondTermDateGroup^  ^choiceList:secondTermDateType:numberColumns;2^^/group^^group:secondTermFieldSelectionGroup^ \n^fieldChooser:secondTerm:references allowed and as value:Select a field to compare^  ^/group^^/group^^group:descriptionGroup^ \n\nCompare type: ^choice:comparisonKind:normal text compare;case insensitive compare; human compare^^/group^\n^/group^^/view^^/layout^";


    /**
     * The last paths that actually pointed at a field, returned by getPreviousMasterFormFieldPath.
     * A selection that points at nothing still replaces the term but leaves these values
     * unchanged.
     */
    private FevMasterFormFieldPath previousFirstTermMasterFormFieldPath;
    private FevMasterFormFieldPath previousSecondTermMasterFormFieldPath;

    /**
     * Starts with two empty terms, operator EQUAL (the int default 0), kind NORMAL and date type
     * 0. The handle value is written as the start and end marker of this expression's stream block
     * and is checked on reading.
     */
    public FevComparisonExpression(FevParseElement parentParseElement){
        super(parentParseElement);
        handle = 1012;
        setVersion(CURRENT_VERSION);
        firstTerm = new FevFieldExpression(this);
        secondTerm = new FevFieldExpression(this);
    }

    /**
     * Forwards the master form database version to both terms unchanged.
     */
    public void fixMasterFormVersions(long masterFormDBVersion){
        firstTerm.fixMasterFormVersions(masterFormDBVersion);
        secondTerm.fixMasterFormVersions(masterFormDBVersion);
    }

    /**
     * Reports dependence if either term depends on the field. Both terms are consulted regardless
     * of operator or date type, so a stored but unused secondTerm still counts.
     */
    @Override
    public boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState){
        return firstTerm.isDependentOn(formType, fieldIndex, dbState)
            || secondTerm.isDependentOn(formType, fieldIndex, dbState);
    }

    /**
     * Reports the first dependent term, preferring firstTerm when both depend on the field.
     * Returns null when neither does. The trace pairs this expression's description with the
     * dependent term.
     */
    @Override
    public FevParseTraceInfo getDependentInfo(FevString formType, int fieldIndex, FevDBState dbState){
        if(firstTerm.isDependentOn(formType, fieldIndex, dbState)){
            return new FevParseTraceInfo(getDescription(), firstTerm);
        }
        else if (secondTerm.isDependentOn(formType, fieldIndex, dbState)){
            return new FevParseTraceInfo(getDescription(), secondTerm);
        }
        else{
            return null;
        }
    }

    /**
     * Evaluates firstTerm once and hands the value to the path chosen by comparisonType. The sign
     * and session paths return here, wrapping their boolean. Binary codes fall through to
     * evaluateBinaryComparisonOp, which builds its own result. A FevReferenceException from
     * evaluating a term propagates to the caller.
     */
    @Override
    public FevExpressionResult eval(FevExecutionContext executionContext) throws FevReferenceException{
        boolean result = false;
        FevExpressionResult firstValue = firstTerm.eval(executionContext);
        // The sign range and the session range are disjoint, and a code from 0 to 5 matches
        // neither predicate, so the order of these two tests does not change the outcome.
        if(comparisonTypeIsUnitValueUnaryOp()){
            result = evaluateUnitValueUnaryOperations(executionContext, firstValue);
            return new FevBooleanExpressionResult(getTypeOfExpressionResult(executionContext.getDBState()), result);
        }
        if(comparisonTypeIsLocalSessionComparison()){
            result = evaluateLocalSessionComparisons(executionContext, firstValue);
            return new FevBooleanExpressionResult(getTypeOfExpressionResult(executionContext.getDBState()), result);
        }
        return evaluateBinaryComparisonOp(executionContext, firstValue);
    }

    /**
     * Casts the first value to a unit value, so it expects a quantity-valued first term;
     * getListOfAppropriateComparisonTypes offers codes 6 to 11 only for quantity fields. Zero
     * counts as both non-negative and non-positive. For a value of 0, codes 7, 9 and 10 return
     * true, and codes 6, 8 and 11 return false.
     */
    private boolean evaluateUnitValueUnaryOperations(FevExecutionContext executionContext, FevExpressionResult firstValue) {
        FevUnitValueExpressionResult unitValueExpressionResult = (FevUnitValueExpressionResult) firstValue;
        FevValue value = unitValueExpressionResult.getUnitValueResult().getValue();
        boolean result;
        switch(comparisonType){
            case COMPARISON_GREATER_THAN_ZERO:
                result = value.isPositive();
                break;
            case COMPARISON_GREATER_THAN_OR_EQUAL_TO_ZERO:
                result = value.isPositive() || value.isZero();
                break;
            case COMPARISON_LESS_THAN_ZERO:
                result = value.isNegative();
                break;
            case COMPARISON_LESS_THAN_OR_EQUAL_TO_ZERO:
                result = value.isNegative() || value.isZero();
                break;
            case COMPARISON_IS_ZERO:
                result = value.isZero();
                break;
            case COMPARISON_IS_NOT_ZERO:
                result = !value.isZero();
                break;
            // Reached only for a code outside 6 to 11, which comparisonTypeIsUnitValueUnaryOp
            // excludes. The result is false if Log.fatal returns.
            default:
                Log.fatal("Invalid comparison type for not requiring secondterm. %d", comparisonType);
                result = false;
                break;
        }
        return result;
    }
    
    
    /**
     * Returns false unless the first term's target field is a description. The description's
     * internal string is scanned for its first run of digits: "Dir 042 west" yields 42, and "A1B2"
     * yields 1. That integer is compared for equality with the logged-in director code or director
     * group code, parsed as an integer.
     */
    private boolean evaluateLocalSessionComparisons(FevExecutionContext executionContext, FevExpressionResult firstValue) throws FevReferenceException {
        if (firstTerm.getMasterFormFieldPath().getTargetMasterFormField(executionContext.getDBState()).isDescription()){
            FevField firstField = firstTerm.evaluateToField(executionContext);
            FevDescription firstDescription = (FevDescription) firstField;
            FevString comparisonCode = firstDescription.getInternalStringValue();
            FevStringBuilder sb = new FevStringBuilder();
            // startNumber flips on at the first digit. Leading non-digits are therefore skipped,
            // and the first non-digit after the run ends the scan.
            Iterator<FevChar> iterator = comparisonCode.iterator();
            boolean startNumber = false;
            while ( iterator.hasNext()) {
                FevChar c = iterator.next();
                if (c.isDigit()){
                    sb.append(c);
                    startNumber = true;
                }
                else if(startNumber){
                    break;
                }
            }
            FevString extractedNumber = sb.toFevString();
            // No digit was found in the description, so there is no number to match and the
            // condition is false.
            if(extractedNumber.length() == 0) return false;
            int comparisonInt;
            try{
                comparisonInt = Integer.valueOf(extractedNumber.toString());
            }
            catch(NumberFormatException e){
                return false;
            }
            boolean result;
            switch(comparisonType){
                case COMPARISON_IS_EQUAL_TO_LOGGED_IN_DIRECTOR:{
                    // The session's director code must itself be numeric. If it is not, the
                    // failure is logged and, if Log.fatal returns, directorNumber stays 0. Then
                    // only a description whose first digit run parses to 0, such as "000", would
                    // match.
                    FevString directorCode = getDirectorCode(executionContext);
                    int directorNumber = 0;
                    try{
                        directorNumber = Integer.valueOf(directorCode.toString());
                    }
                    catch(NumberFormatException e){
                        Log.fatal("Expecting numeric director code. Found; %s", directorCode);
                    }
                    result = directorNumber == comparisonInt;
                    break;
                }
                case COMPARISON_IS_EQUAL_TO_LOGGED_IN_DIRECTOR_GROUP:{
                    // The group code follows the same rule, so a non-numeric group code leaves 0.
                    // Equality is on parsed integers, so group codes "07" and "7" both match a
                    // description containing 7.
                    FevString directorGroupCode = getDirectorGroupCode(executionContext);
                    int directorGroupNumber = 0;
                    try{
                        directorGroupNumber = Integer.valueOf(directorGroupCode.toString());
                    }
                    catch(NumberFormatException e){
                        Log.fatal("Expecting numeric director group code. Found: %s ", directorGroupCode);
                    }
                    result = directorGroupNumber == comparisonInt;
                    break;
                }
                default:
                    Log.fatal("Invalid comparison type for not requiring secondterm. %d", comparisonType);
                    result = false;
                    break;
            }
            return result;
        }
        else{
            // not a description field. :
            return false;
        }
    }


    /**
     * In a local process the code comes from the local main's director info. Otherwise it comes
     * from the central instance session that FevCentralLocalSessionRequestHandlerThread returns
     * for the current thread.
     */
    private FevString getDirectorCode(FevExecutionContext executionContext){
        FevString directorCode;
        if(FevCommonMain.isLocalProcess()){
            directorCode = FevLocalMain.getLocalMain().getDirectorInfo().getDirectorCode();
        }
        else{
            FevCentralInstanceSession centralInstanceSession =
                    FevCentralLocalSessionRequestHandlerThread.returnCentralInstanceSessionOfCurrentThread();
            directorCode = centralInstanceSession.getDirectorCode();
        }
        return directorCode;
    }
    
    /**
     * Local processes read the group directly from the local main. Central processes ask the
     * current thread's session for the director's group info at the execution context's period
     * index, so the group is resolved per period only on the central side.
     */
    private FevString getDirectorGroupCode(FevExecutionContext executionContext){
        FevString directorGroupCode;
        if(FevCommonMain.isLocalProcess()){
            directorGroupCode = FevLocalMain.getLocalMain().getDirectorGroup();
        }
        else{
            FevCentralInstanceSession centralInstanceSession = FevCentralLocalSessionRequestHandlerThread
                    .returnCentralInstanceSessionOfCurrentThread();
            directorGroupCode = centralInstanceSession.getDirectorInfo().getDirectorGroupInfo
                    (executionContext.getPeriodIndex()).getDirectorGroupCode();
        }
        return directorGroupCode;
    }

    /**
     * Chooses one of four comparisons. Pattern-part first values compare sub-component text.
     * Description fields compare localized text according to comparisonKind. A positive
     * secondTermDateType compares against a fiscal date. Everything else delegates to
     * firstValue.compare. The order matters: a description first term takes its text branch even
     * if a date type is stored, and a pattern-part first value never reaches the date branch.
     */
    private FevExpressionResult evaluateBinaryComparisonOp(FevExecutionContext executionContext, FevExpressionResult firstValue) throws FevReferenceException {
        FevLocale currentLocale = executionContext.getCurrentLocale();
        // Only the description branch uses the locale. A missing locale is logged here, before any
        // branch runs.
        if(currentLocale == null){
            Log.fatal("Current locale not set in execution context.");
        }
        // Recovers the part text from the target field rather than from firstValue. A code or
        // pattern text yields the sub-component at partIndex. A definition field is re-evaluated
        // and must produce a pattern part. For example, with partIndex 1 on a code whose
        // sub-components are "A", "17" and "X", the part text is "17".
        if(firstValue.getExpressionResultType().isPatternPartType()){
            FevField field = firstTerm.getMasterFormFieldPath().getTargetField(executionContext);
            FevString partText = null;
            if(field.isCode()){
                FevCode code = (FevCode) field;
                partText = code.getSubComponentValue(partIndex);
            }
            else if(field.isPatternText()){
                FevPatternText patternText = (FevPatternText) field;
                partText = patternText.getSubComponentValue(partIndex);
            }
            else if(field.isDefinitionField()){
                FevDefinitionField definitionField = (FevDefinitionField) field;
                FevExpression definitionExpression = definitionField.getDefinitionExpression();
                FevExpressionResult expressionResult = definitionExpression.eval(executionContext);
                if(expressionResult.getExpressionResultType().isPatternPartType()){
                    FevPatternPartExpressionResult patternPartExpressionResult = (FevPatternPartExpressionResult)
                            expressionResult;
                    partText = patternPartExpressionResult.getPatternText();
                }
                else{
                    Log.fatal("Expecting pattern part expression. Found: %s (%s)", field.getLabel(),
                            field.getClassName());
                }
            }
            else{
                Log.fatal("Expecting FevCode or FevPatternText. Found: %s (%s)", field.getLabel(),
                        field.getClassName());
            }
            // When the first field is a code and the second term yields a form, the whole form
            // code replaces the part text and partIndex is ignored. Otherwise the second value
            // must be a pattern part. In both cases only the sign of compareTo matters.
            FevExpressionResult secondValue = secondTerm.eval(executionContext);
            int compareToValue;
            if(field.isCode() && secondValue instanceof FevFormExpressionResult){
                partText = ((FevCode)field).getFormCode();
                compareToValue = partText.compareTo(((FevFormExpressionResult)secondValue).getFormCode());
            }
            else{
                if(!secondValue.getExpressionResultType().isPatternPartType()){
                    Log.fatal("Expecting FevPatternPartExpressionResultType. Found: %s",
                            secondValue.getExpressionResultType().getClassName());
                }

                FevPatternPartExpressionResult patternPartExpressionResult = (FevPatternPartExpressionResult)
                        secondValue;
                compareToValue = partText.compareTo(patternPartExpressionResult.getPatternText());
            }
            // For example, a compare result of 0 satisfies only EQUAL, LESS_THAN_OR_EQUAL_TO and
            // GREATER_THAN_OR_EQUAL_TO. Sign and session codes never reach this switch because
            // eval diverts them.
            boolean result;
            switch (comparisonType) {
                case COMPARISON_EQUAL:
                    result = compareToValue == 0;
                    break;
                case COMPARISON_NOT_EQUAL:
                    result = compareToValue != 0;
                    break;
                case COMPARISON_LESS_THAN_OR_EQUAL_TO:
                    result = compareToValue <= 0;
                    break;
                case COMPARISON_LESS_THAN:
                    result = compareToValue < 0;
                    break;
                case COMPARISON_GREATER_THAN_OR_EQUAL_TO:
                    result = compareToValue >= 0;
                    break;
                case COMPARISON_GREATER_THAN:
                    result = compareToValue > 0;
                    break;
                default:
                    Log.fatal("Unknown comparison type: %d", comparisonType);
                    result = false;
                    break;
            }
            return new FevBooleanExpressionResult(getTypeOfExpressionResult(executionContext.getDBState()), result);
        }
        else if(firstTerm.getMasterFormFieldPath().getTargetMasterFormField(executionContext.getDBState()).isDescription()){
            FevField firstField = firstTerm.evaluateToField(executionContext);
            FevDescription firstDescription = (FevDescription) firstField;

            FevField secondField = secondTerm.evaluateToField(executionContext);
            FevDescription secondDescription = (FevDescription) secondField;

            FevString text1 = firstDescription.getStatefulText(currentLocale).getText();
            FevString text2 = secondDescription.getStatefulText(currentLocale).getText();
            int descriptionComparisonResult;
            // NORMAL is a plain compareTo. CASE_INSENSITIVE ignores letter case, so "Smith" equals
            // "SMITH". HUMAN_COMPARE compares both texts after reduceToNormalizedHumanForm. An
            // unknown kind is logged and treated as -1, meaning the first text sorts before the
            // second.
            switch (comparisonKind) {
                case COMPARISON_KIND_NORMAL:
                    descriptionComparisonResult = text1.compareTo(text2);
                    break;
                case COMPARISON_KIND_CASE_INSENSITIVE:
                    descriptionComparisonResult = text1.compareToIgnoreCase(text2);
                    break;
                case COMPARISON_KIND_HUMAN_COMPARE:
                    descriptionComparisonResult = text1.reduceToNormalizedHumanForm().compareTo(text2.reduceToNormalizedHumanForm());
                    break;
                default:
                    Log.fatal("Unknown comparison kind: %d", comparisonKind);
                    descriptionComparisonResult = -1;
                    break;
            }
            // Here result starts false, so an unknown operator that gets past Log.fatal yields
            // false without an assignment in its own arm.
            boolean result = false;
            switch (comparisonType) {
                case COMPARISON_EQUAL:
                    result = descriptionComparisonResult  == 0;
                    break;
                case COMPARISON_NOT_EQUAL:
                    result = descriptionComparisonResult  != 0;
                    break;
                case COMPARISON_LESS_THAN_OR_EQUAL_TO:
                    result = descriptionComparisonResult  <= 0;
                    break;
                case COMPARISON_LESS_THAN:
                    result = descriptionComparisonResult  < 0;
                    break;
                case COMPARISON_GREATER_THAN_OR_EQUAL_TO:
                    result = descriptionComparisonResult  >= 0;
                    break;
                case COMPARISON_GREATER_THAN:
                    result = descriptionComparisonResult  > 0;
                    break;
                default:
                    Log.fatal("Unknown comparison type: %d", comparisonType);
                    break;
            }
            return new FevBooleanExpressionResult(getTypeOfExpressionResult(executionContext.getDBState()), result);
        }
        else if(secondTermDateType > 0) {
            FevDateExpressionResultType dateExpressionResultType = new FevDateExpressionResultType();
            FevFiscalCalendar fiscalCalendar = FevCommonMain.getCommonMain().returnFevFiscalCalendar();
            int currentPeriodIndex = FevCommonMain.getCommonMain().getCurrentPeriodIndex();

            FevDate date;
            switch (secondTermDateType) {
                case DATE_COMPAREE_FIRST_DAY_CURRENT_PERIOD: {
                    FevAccountingPeriodRef currentPeriodRef =
                            fiscalCalendar.getPeriodRefByPeriodIndex(currentPeriodIndex);
                    date = fiscalCalendar.getDateOfFirstDayInPeriod(currentPeriodRef);
                    break;
                }
                // This case has no braces, so currentPeriodRef is scoped to the whole switch
                // block. The braces around the first case's local are what let this declaration
                // compile, and a later unbraced case could not reuse the name.
                case DATE_COMPAREE_LAST_DAY_CURRENT_PERIOD:
                    FevAccountingPeriodRef currentPeriodRef =
                            fiscalCalendar.getPeriodRefByPeriodIndex(currentPeriodIndex);
                    date = fiscalCalendar.getDateOfLastDayInPeriod(currentPeriodRef);
                    break;
                case DATE_COMPAREE_FIRST_DAY_CURRENT_FISCAL_YEAR:{
                    FevFiscalYearRef fiscalYearRef = fiscalCalendar.getFiscalYearRefFromPeriodIndex(currentPeriodIndex);
                    int firstPeriodInFiscalYearIndex = fiscalCalendar.getFirstPeriodIndexForFiscalYear(fiscalYearRef);
                    FevAccountingPeriodRef periodRefOfFirstPeriodInFiscalYear = fiscalCalendar
                            .getPeriodRefByPeriodIndex(firstPeriodInFiscalYearIndex);
                    date = fiscalCalendar.getDateOfFirstDayInPeriod(periodRefOfFirstPeriodInFiscalYear);
                    break;
                }
                case DATE_COMPAREE_LAST_DAY_CURRENT_FISCAL_YEAR:{
                    FevFiscalYearRef fiscalYearRef = fiscalCalendar.getFiscalYearRefFromPeriodIndex(currentPeriodIndex);
                    int lastPeriodInFiscalYearIndex = fiscalCalendar.getLastPeriodIndexForFiscalYear(fiscalYearRef);
                    FevAccountingPeriodRef periodRefOfLastPeriodInFiscalYear = fiscalCalendar
                            .getPeriodRefByPeriodIndex(lastPeriodInFiscalYearIndex);
                    date = fiscalCalendar.getDateOfLastDayInPeriod(periodRefOfLastPeriodInFiscalYear);
                    break;
                }
                // Values other than 1 to 4 are logged. If Log.fatal returns, a null date is
                // wrapped and passed to compare.
                default:
                    Log.fatal("Unknown second date term type: %d", secondTermDateType);
                    date = null;
                    break;
            }
            // The computed operand gets a fresh FevDateExpressionResultType. How comparisonType
            // applies to dates is left entirely to firstValue.compare.
            FevExpressionResult secondDateValue = new FevDateExpressionResult(dateExpressionResultType, date);
            return firstValue.compare(secondDateValue, comparisonType, executionContext);
        }
        else{	
            // General case: both terms are evaluated and compared by firstValue.compare. First, a
            // form value paired with a code-based pattern part is rewritten into a pattern part
            // holding the form code, formatted by the code field's input specification. This
            // happens only when the form's type equals the type of the master form that owns the
            // code field; otherwise both values reach compare unchanged.
            FevExpressionResult secondValue = secondTerm.eval(executionContext);
            if(firstValue.getExpressionResultType().isFormType() && secondValue.getExpressionResultType().isPatternPartType()){
                FevFormExpressionResult formExpressionResult = (FevFormExpressionResult) firstValue;
                FevString formCode = formExpressionResult.getFormCode();
                FevPatternPartExpressionResult patternPartExpressionResult =
                    (FevPatternPartExpressionResult) secondValue;
                FevPatternPartExpressionResultType patternPartExpressionResultType =
                     patternPartExpressionResult.getPatternPartExpressionResultType();
                FevField patternPartField = patternPartExpressionResultType.getMasterFormFieldPath().
                    getTargetMasterFormField(executionContext.getDBState());
                if(patternPartField.isCode()){
                    FevCodeAncillaryData codeAncillaryData = (FevCodeAncillaryData)
                        patternPartField.getAncillaryData();
                    FevCodeInputSpecification codeInputSpecification = codeAncillaryData.getCodeInputSpecification();
                    FevString formattedCode = codeInputSpecification.getFormattedData(formCode,
                        executionContext.getDBState());
                    FevMasterForm masterForm = patternPartExpressionResultType.getMasterFormFieldPath().
                        getMasterFormContainingTargetField(executionContext.getDBState());
                    // The form type is checked against the master form containing the code field.
                    // A form of any other type keeps its form result.
                    if(formExpressionResult.getFormExpressionResultType().getFormType().equals(masterForm.getFormType())){
                        firstValue = new FevPatternPartExpressionResult(patternPartExpressionResultType, formattedCode);
                    }
                }
            }
            else if(secondValue.getExpressionResultType().isFormType() && firstValue.getExpressionResultType().isPatternPartType()){
                FevFormExpressionResult formExpressionResult = (FevFormExpressionResult) secondValue;
                FevString formCode = formExpressionResult.getFormCode();
                FevPatternPartExpressionResult patternPartExpressionResult =
                    (FevPatternPartExpressionResult) firstValue;
                FevPatternPartExpressionResultType patternPartExpressionResultType =
                     patternPartExpressionResult.getPatternPartExpressionResultType();
                FevField patternPartField = patternPartExpressionResultType.getMasterFormFieldPath().
                    getTargetMasterFormField(executionContext.getDBState());
                if(patternPartField.isCode()){
                    FevCodeAncillaryData codeAncillaryData = (FevCodeAncillaryData)
                        patternPartField.getAncillaryData();
                    FevCodeInputSpecification codeInputSpecification = codeAncillaryData.getCodeInputSpecification();
                    FevString formattedCode = codeInputSpecification.getFormattedData(formCode,
                        executionContext.getDBState());
                    FevMasterForm masterForm = patternPartExpressionResultType.getMasterFormFieldPath().
                        getMasterFormContainingTargetField(executionContext.getDBState());
                    if(formExpressionResult.getFormExpressionResultType().getFormType().equals(masterForm.getFormType())){
                        secondValue = new FevPatternPartExpressionResult(patternPartExpressionResultType, formattedCode);
                    }
                }
            }
            // firstValue may now be the substituted pattern part from the first branch. compare
            // receives comparisonType unchanged.
            return firstValue.compare(secondValue, comparisonType, executionContext);
        }
    }

    /**
     * Always a new boolean result type, regardless of the terms and of dbState.
     */
    public FevBooleanExpressionResultType getTypeOfExpressionResult(FevDBState dbState){
        return new FevBooleanExpressionResultType();
    }

    /**
     * The text block model comes from the boolean result type, so report output treats this
     * condition like any other boolean expression.
     */
    public FevTextBlock getTextBlockModel(FevDBState dbState,
                                          FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec){
        return getTypeOfExpressionResult(dbState).getTextBlockModel(textBlockTermReportFormatSpec, dbState);
    }

    /**
     * Collects page-number and page-count expressions from both terms through the superclass
     * combine helpers. This includes a secondTerm that a sign, session or date operator does not
     * evaluate.
     */
    public ArrayList<FevPageNumberExpression> getPageNumberExpressions() {
        return combinePageNumberLists(firstTerm, secondTerm);
    }

    public ArrayList<FevNumberPagesExpression> getNumberPagesExpressions(){
        return combineNumberPagesLists(firstTerm, secondTerm);
    }
    
    /**
     * True for codes 0 to 5; a negative code would also pass. Together with the next two
     * predicates, this splits the codes into binary, sign (6 to 11) and session (12 and above).
     */
    private boolean comparisonTypeRequiresSecondTerm(){
        return comparisonType <= COMPARISON_GREATER_THAN;
    }
    
    /**
     * True for 6 through 11. The upper bound is written against
     * COMPARISON_IS_EQUAL_TO_LOGGED_IN_DIRECTOR, so the first session code closes the range.
     */
    private boolean comparisonTypeIsUnitValueUnaryOp(){
        return COMPARISON_GREATER_THAN < comparisonType && comparisonType < COMPARISON_IS_EQUAL_TO_LOGGED_IN_DIRECTOR;
    }
    
    
    /**
     * Open-ended: every code of 12 or more is routed to evaluateLocalSessionComparisons, whose
     * default arm logs anything other than 12 or 13.
     */
    private boolean comparisonTypeIsLocalSessionComparison(){
        return COMPARISON_IS_EQUAL_TO_LOGGED_IN_DIRECTOR <= comparisonType;
    }

    /**
     * Builds the copy with its new parent first, so copyData can parent the copied terms to the
     * copy rather than to this object.
     */
    @Override
    public FevComparisonExpression copy(FevParseElement parentParseElement) {
    	FevComparisonExpression copy = new FevComparisonExpression(parentParseElement);
    	copy.copyData(this);
    	return copy;
    }
    
    /**
     * Superclass state is copied first. Then both terms are copied with this object as their
     * parent, followed by the operator, kind, part and date settings.
     */
    private void copyData(FevComparisonExpression source) {
        super.copyData(source);
        this.firstTerm = source.firstTerm.copy(this);
        this.secondTerm = source.secondTerm.copy(this);
    	this.comparisonType = source.comparisonType;
    	this.comparisonKind = source.comparisonKind;
    	this.partIndex = source.partIndex;
    	this.secondTermDateType = source.secondTermDateType;
    }

    /**
     * Field order here is the version 3 layout that readExpressionData_V3 mirrors: handle marker,
     * comparisonType, comparisonKind, both terms, partIndex, secondTermDateType, end marker.
     * Changing the order requires a new version number and a matching reader. The editor Unset
     * flags and previous paths are not written.
     */
    public void writeExpressionData(FevOutputStream out) throws FevStreamException{
        out.writeHandleStartMarker(handle);
        out.writeInt(comparisonType);
        out.writeInt(comparisonKind);
        firstTerm.write(out);
        secondTerm.write(out);
        out.writeInt(partIndex);
        out.writeInt(secondTermDateType);
        out.writeHandleEndMarker(handle);
        setVersion(CURRENT_VERSION);
    }

    /**
     * Dispatches on the version already recorded on this object, then raises it to CURRENT_VERSION
     * so the next write uses the version 3 layout. Older layouts leave the fields they lack at
     * their current values, which for a freshly constructed object are NORMAL and 0.
     */
    public void readExpressionData(FevInputStream in) throws FevStreamException{
        switch(getVersion()){
            case 0:
                readExpressionData_V0(in);
                break;
            case 1:
                readExpressionData_V1(in);
                break;
            case 2:
                readExpressionData_V2(in);
                break;
            case 3:
                readExpressionData_V3(in);
                break;
            default:
                Log.fatal("Unknown version of FevComparisonExpression: %d", getVersion());
                break;
        }
        setVersion(CURRENT_VERSION);
    }

    /**
     * Version 0 layout: marker, comparisonType, first term, second term, end marker. partIndex is
     * forced to 0; comparisonKind and secondTermDateType are left untouched.
     */
    public void readExpressionData_V0(FevInputStream in) throws FevStreamException{
        in.readHandleStartMarker(handle);
        comparisonType = in.readInt();
        firstTerm = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
        secondTerm = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
        in.readHandleEndMarker(handle);
        partIndex = 0;
    }

    /**
     * Version 1 adds partIndex after the second term, before the end marker.
     */
    public void readExpressionData_V1(FevInputStream in) throws FevStreamException{
        in.readHandleStartMarker(handle);
        comparisonType = in.readInt();
        firstTerm = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
        secondTerm = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
        partIndex = in.readInt();
        in.readHandleEndMarker(handle);
    }

    /**
     * Version 2 inserts comparisonKind right after comparisonType, so the terms start one int
     * later than in version 1.
     */
    public void readExpressionData_V2(FevInputStream in) throws FevStreamException{
        in.readHandleStartMarker(handle);
        comparisonType = in.readInt();
        comparisonKind = in.readInt();
        firstTerm = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
        secondTerm = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
        partIndex = in.readInt();
        in.readHandleEndMarker(handle);
    }
    
    /**
     * Version 3 appends secondTermDateType after partIndex. This is the layout writeExpressionData
     * produces.
     */
    public void readExpressionData_V3(FevInputStream in) throws FevStreamException{
        in.readHandleStartMarker(handle);
        comparisonType = in.readInt();
        comparisonKind = in.readInt();
        firstTerm = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
        secondTerm = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
        partIndex = in.readInt();
        secondTermDateType = in.readInt();
        in.readHandleEndMarker(handle);
    }

    /**
     * Both accessors wrap the same script in a new FevString on every call.
     */
    public static FevString getStaticLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }

    public FevString getLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }

    /**
     * Answers visibility for each group in LAYOUT_SCRIPT. partGroup and
     * firstTermSetToPatternPartGroup appear for code or pattern text first terms; the latter also
     * appears for definitions whose constant expression is a masked data part. For a chosen first
     * term, firstTermSetGroup is exactly the complement of firstTermSetToPatternPartGroup, and
     * both are hidden when no first term is chosen. Unknown IDs go to the superclass.
     */
    public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {
        if (groupID.equalsIgnoreCase("marginGroup")) {
            return true;
        } else if (groupID.equalsIgnoreCase("partGroup")) {
            // The part selector is offered only for direct code or pattern text fields. A
            // masked-data-part definition therefore shows the pattern-part wording without a part
            // selector.
            return firstTerm.isPointingToAField() && (firstTerm.getMasterFormFieldPath().
                    getTargetMasterFormField(parseContext.getDBState()).isPatternText() ||
                    firstTerm.getMasterFormFieldPath().
                            getTargetMasterFormField(parseContext.getDBState()).isCode());
        } else if (groupID.equalsIgnoreCase("firstTermSetGroup")) {
            if(!firstTerm.isPointingToAField()){
                return false;
            }
            else{
                FevField field = firstTerm.getMasterFormFieldPath().getTargetMasterFormField(parseContext.getDBState());
                if(field.isPatternText() || field.isCode()){
                    return false;       // we have a "pattern part is equal to ..."
                }
                else if (field.isDefinitionField()){
                    FevDefinitionField definitionField = (FevDefinitionField) field;
                    FevExpression expression = definitionField.getDefinitionExpression();
                    if(expression.isConstantExpression()) {
                        FevConstantExpression constantExpression = (FevConstantExpression) expression;
                        // A masked data part behaves like a direct pattern part here, so the
                        // operator list is hidden in favour of the fixed pattern-part wording.
                        if (constantExpression.isMaskedDataPart()) {
                            return false;       // we have a "pattern part is equal to ..."
                        }
                    }
                }
                return true;
            }
        } 
        else if (groupID.equalsIgnoreCase("firstTermSetToPatternPartGroup")) {
            if(!firstTerm.isPointingToAField()){
                return false;
            }
            else{
                FevField field = firstTerm.getMasterFormFieldPath().getTargetMasterFormField(parseContext.getDBState());
                if(field.isPatternText() || field.isCode()){
                    return true;       // we have a "pattern part is equal to ..."
                }
                else if (field.isDefinitionField()){
                    FevDefinitionField definitionField = (FevDefinitionField) field;
                    FevExpression expression = definitionField.getDefinitionExpression();
                    if(expression.isConstantExpression()) {
                        FevConstantExpression constantExpression = (FevConstantExpression) expression;
                        if (constantExpression.isMaskedDataPart()) {
                            return true;       // we have a "pattern part is equal to ..."
                        }
                    }
                }
                return false;       
            }
        }
        else if (groupID.equalsIgnoreCase("descriptionGroup")) {
            return firstTerm.isPointingToAField() && firstTerm.getMasterFormFieldPath()
                            .getTargetMasterFormField(parseContext.getDBState()).isDescription()
                        && comparisonType != COMPARISON_IS_EQUAL_TO_LOGGED_IN_DIRECTOR
                        && comparisonType != COMPARISON_IS_EQUAL_TO_LOGGED_IN_DIRECTOR_GROUP;
        }
        else if (groupID.equalsIgnoreCase("needSecondTermGroup")) {
            return !comparisonTypeUnset && comparisonTypeRequiresSecondTerm();
        }
        else if (groupID.equalsIgnoreCase("secondTermDateGroup")) {
            return firstTerm.isPointingToAField() && firstTermIsDateValued(parseContext);

        }
        else if (groupID.equalsIgnoreCase("secondTermFieldSelectionGroup")) {
            if(!firstTerm.isPointingToAField()) return false;
            boolean isDate = firstTermIsDateValued(parseContext);
            if(!isDate) return true;
            if(secondTermDateTypeUnset) return false;
            return secondTermDateType == DATE_COMPAREE_FIELD;
        }
        else {
            return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
        }
    }

    /**
     * Checks isDate on the target field. For a FevDefinitionField it checks instead whether the
     * definition expression's result type is a date. Any other field kind counts as not
     * date-valued.
     */
    private boolean firstTermIsDateValued(FevParseContext parseContext) {
        FevField firstTermField = firstTerm.getMasterFormFieldPath().getTargetMasterFormField(parseContext.getDBState());
        if(firstTermField.isDate()) return true;
        if((firstTermField instanceof FevDefinitionField)){
            FevDefinitionField definitionField = (FevDefinitionField) firstTermField;
            return definitionField.getDefinitionExpression().getTypeOfExpressionResult
                    (parseContext.getDBState()).isDateType();
        }
        return false;
    }

    /**
     * Current value for single-choice widgets. reset acts as an action button and always reports
     * 0. An unknown ID is logged and -1 is returned if Log.fatal returns.
     */
    public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
        if(stateID.equalsIgnoreCase("comparisonType")){
            return comparisonType;
        }

        if(stateID.equalsIgnoreCase("comparisonKind")){
            return comparisonKind;
        }

        if(stateID.equalsIgnoreCase("reset")){
            return 0;
        }
        Log.fatal("Unknown stateID: %s", stateID);
        return -1;
    }

    /**
     * Label of the currently selected sub-component, looked up by partIndex in the field's input
     * specification. The partChoice click keeps partIndex within getMaximumPartIndex.
     */
    public FevString getDynamicChoiceTextFromLayoutableObject(FevParseContext parseContext, String stateID){
        if(stateID.equalsIgnoreCase("partChoice")){
            FevField field = firstTerm.getMasterFormFieldPath().getTargetMasterFormField(parseContext.getDBState());
            field.getExpressionResultType(parseContext.getDBState());
            if(field instanceof FevPatternText){
                FevPatternText patternText = (FevPatternText) field;
                FevPatternTextAncillaryData patternTextAncillaryData = patternText.getPatternTextAncillaryData();
                ArrayList<FevPatternTextDataSubComponentSpecification> subComponentSpecs =patternTextAncillaryData
                        .getPatternTextInputSpecification().getSubComponentSpecs();
                FevPatternTextDataSubComponentSpecification subComponentSpecification = subComponentSpecs.get(partIndex);
                return subComponentSpecification.getSubComponentLabel();
            }
            else if(field instanceof FevCode){
                FevCode code = (FevCode) field;
                FevCodeAncillaryData codeAncillaryData = code.getCodeAncillaryData();
                ArrayList<FevCodeDataSubComponentSpecification> subComponentSpecs = codeAncillaryData
                        .getCodeInputSpecification().getSubComponentSpecs();
                FevCodeDataSubComponentSpecification subComponentSpecification = subComponentSpecs
                        .get(partIndex);
                return subComponentSpecification.getSubComponentLabel();
            }
            else {
                Log.fatal("Expecting FevCode or FevPatternText. Found: %s. Field: %s", field.getClassName(),
                        field.getLabel());
                return null;
            }
        }
        Log.fatal("Unknown stateID for getting choice text: %s", stateID);
        return null;
    }

    /**
     * Handles single-choice clicks. comparisonKind and partIndex advance by one and wrap to 0.
     * reset replaces both terms with empty ones. Every click refreshes the error message. For
     * example, partIndex 2 with a maximum of 2 wraps to 0. partChoice is matched case-sensitively,
     * unlike the other IDs.
     */
    public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject,
            FevPoint clickedCharacterPoint){
        String stateID = choiceStateObject.getID();
        if(stateID.equalsIgnoreCase("comparisonKind")){
            comparisonKind++;
            if(comparisonKind > MAXIMUM_COMPARISON_KIND){
                comparisonKind = 0;
            }
        }
        else if(stateID.equalsIgnoreCase("reset")){
            // Reset replaces only the terms; the operator, kind, part and date settings keep their
            // values.
            firstTerm = new FevFieldExpression(this);
            secondTerm = new FevFieldExpression(this);
        }
        else if(stateID.equals("partChoice")){
            partIndex++;
            if(partIndex > getMaximumPartIndex(parseContext)){
                partIndex = 0;
            }
        }
        else {
            Log.fatal("Unknown stateID: %s", stateID);
        }
        handleMessages();
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Largest valid partIndex: the count of non-sequential sub-components minus one, so a field
     * with 3 such parts allows 0 to 2. Other field kinds are logged and give -1, which makes every
     * partChoice click wrap partIndex back to 0.
     */
    private int getMaximumPartIndex(FevParseContext parseContext){
        FevField field = firstTerm.getMasterFormFieldPath().getTargetMasterFormField(parseContext.getDBState());
        if(field instanceof FevPatternText){
            FevPatternText patternText = (FevPatternText) field;
            FevPatternTextAncillaryData patternTextAncillaryData = patternText.getPatternTextAncillaryData();
            return patternTextAncillaryData.getNumberNonSequentialSubComponents()-1;
        }
        else if(field instanceof FevCode){
            FevCode code = (FevCode) field;
            FevCodeAncillaryData codeAncillaryData = code.getCodeAncillaryData();
            return codeAncillaryData.getNumberNonSequentialSubComponents()-1;
        }
        else {
            Log.fatal("Expecting FevCode or FevPatternText. Found: %s", field.getClassName());
            return -1;
        }
    }

    /**
     * Routes the two multi-choice widgets. secondTermDateType is matched case-sensitively.
     */
    public ArrayList<FevChoiceListElement> getChoiceListTextFromLayoutableObject(FevParseContext parseContext,
            String stateID) {
        if(stateID.equalsIgnoreCase("comparisonType")){
            return getComparisonTypeList(parseContext);
        }
        else if(stateID.equals("secondTermDateType")){
            return getSecondTermDateTypeList(parseContext);
        }
        else {
            Log.fatal("Unknown stateID : %s", stateID);
            return null;
        }
    }

    /**
     * Builds a collapsed or expanded list. While an operator is chosen (Unset false), only its
     * description is listed, tagged -100. Clicking that entry returns -100 through
     * handleStateEventChoiceListClick, which sets the Unset flag, and the next call lists every
     * appropriate code with its own value. Choosing one of those stores it and collapses the list
     * again.
     */
    private ArrayList<FevChoiceListElement> getComparisonTypeList(FevParseContext parseContext){
        ArrayList<FevChoiceListElement> accessSpecChoiceList = new ArrayList<FevChoiceListElement>();
        if (!comparisonTypeUnset) {
            ArrayList<FevPair<Integer, FevString>> listOfAppropriateComparisonTypes =
                    getListOfAppropriateComparisonTypes(parseContext);
            FevString description = null;
            for (FevPair<Integer, FevString> comparisonTypePair : listOfAppropriateComparisonTypes) {
                // getFirst() returns an Integer; comparing it with the int field unboxes it, so
                // the test is by value.
                if (comparisonTypePair.getFirst() == comparisonType) {
                    description = comparisonTypePair.getSecond();
                    break;
                }
            }
            // Example: code 12 left over after picking a quantity field, which
            // handleFieldSelectedClick keeps because it resets codes above 5 only for non-quantity
            // fields. That code is not in the quantity list and is logged. If Log.fatal returns,
            // the entry is added with a null description.
            if (description == null) {
                Log.fatal("Comparison type set to %d. Which is not valid for this first term type.", comparisonType);
            }
            // -100 cannot collide with a real operator code, because all operator codes are
            // non-negative.
            accessSpecChoiceList.add(new FevChoiceListElement(description, -100));
            return accessSpecChoiceList;
        } else {
            ArrayList<FevPair<Integer, FevString>> listOfAppropriateComparisons =
                    getListOfAppropriateComparisonTypes(parseContext);
            for (FevPair<Integer, FevString> comparisonPair : listOfAppropriateComparisons) {
                int comparisonTypeForChoice = comparisonPair.getFirst();
                FevString comparisonDescription = comparisonPair.getSecond();
                accessSpecChoiceList.add(new FevChoiceListElement(comparisonDescription,
                        comparisonTypeForChoice));
            }
            return accessSpecChoiceList;
        }
    }

    /**
     * Fixed English labels for the date choices. An unknown value is logged and yields null.
     */
    private FevString getDescriptionOfSecondTermDateChoice(int secondTermDateChoice){
        FevString description = null;
        switch (secondTermDateChoice){
            case DATE_COMPAREE_FIELD:
                description = new FevString("Compare to a selected date field");
                break;
            case DATE_COMPAREE_FIRST_DAY_CURRENT_PERIOD:
                description = new FevString("First day of current accounting period");
                break;
            case DATE_COMPAREE_LAST_DAY_CURRENT_PERIOD:
                description = new FevString("Last day of current accounting period");
                break;
            case DATE_COMPAREE_FIRST_DAY_CURRENT_FISCAL_YEAR:
                description = new FevString("First day of current fiscal year");
                break;
            case DATE_COMPAREE_LAST_DAY_CURRENT_FISCAL_YEAR:
                description = new FevString("Last day of current fiscal year");
                break;
            default:
                Log.fatal("Unknown second term date type: %d", secondTermDateChoice);
                break;
        }
        return description;
    }


    /**
     * Uses the same collapsed/expanded pattern as getComparisonTypeList, with the -100 tag. The
     * expanded list is ordered: field, fiscal-year first day, period first day, fiscal-year last
     * day, period last day. This differs from the numeric order of the codes, but each entry
     * carries its code as its value.
     */
    private ArrayList<FevChoiceListElement> getSecondTermDateTypeList(FevParseContext parseContext){
        ArrayList<FevChoiceListElement> secondTermDateTypeList = new ArrayList<FevChoiceListElement>();        
        if(!secondTermDateTypeUnset){
            secondTermDateTypeList.add(new FevChoiceListElement( getDescriptionOfSecondTermDateChoice(
                    secondTermDateType), -100));
        }
        else {
            ArrayList<FevPair<Integer, FevString>> listOfSecondTermDateTypes =
                    new ArrayList<FevPair<Integer, FevString>>();

            listOfSecondTermDateTypes.add(new FevPair<Integer, FevString>(DATE_COMPAREE_FIELD,
                    getDescriptionOfSecondTermDateChoice(DATE_COMPAREE_FIELD)));
            listOfSecondTermDateTypes.add(new FevPair<Integer, FevString>(DATE_COMPAREE_FIRST_DAY_CURRENT_FISCAL_YEAR,
                    getDescriptionOfSecondTermDateChoice(DATE_COMPAREE_FIRST_DAY_CURRENT_FISCAL_YEAR)));
            listOfSecondTermDateTypes.add(new FevPair<Integer, FevString>(DATE_COMPAREE_FIRST_DAY_CURRENT_PERIOD,
                    getDescriptionOfSecondTermDateChoice(DATE_COMPAREE_FIRST_DAY_CURRENT_PERIOD)));
            listOfSecondTermDateTypes.add(new FevPair<Integer, FevString>(DATE_COMPAREE_LAST_DAY_CURRENT_FISCAL_YEAR,
                    getDescriptionOfSecondTermDateChoice(DATE_COMPAREE_LAST_DAY_CURRENT_FISCAL_YEAR)));
            listOfSecondTermDateTypes.add(new FevPair<Integer, FevString>(DATE_COMPAREE_LAST_DAY_CURRENT_PERIOD,
                    getDescriptionOfSecondTermDateChoice(DATE_COMPAREE_LAST_DAY_CURRENT_PERIOD)));
            for(FevPair<Integer, FevString> comparisonPair: listOfSecondTermDateTypes){
                int secondTermTypeChoice = comparisonPair.getFirst();
                FevString secondTermTypeDescription = comparisonPair.getSecond();
                secondTermDateTypeList.add(new FevChoiceListElement(secondTermTypeDescription,
                        secondTermTypeChoice));

            }
        }
        return secondTermDateTypeList;
    }

    /**
     * The operators offered depend on the first target field, tested in this order: quantity
     * (codes 0 to 11), date (0 to 5), then description, pattern text, code and definition field (0
     * to 5 plus 12 and 13), then form reference (0 to 5). The first matching test wins, so a
     * definition that resolves to a quantity or date gets that list. Any other field kind is
     * logged and gets an empty list.
     */
    public ArrayList<FevPair<Integer, FevString>> getListOfAppropriateComparisonTypes(FevParseContext parseContext){
        ArrayList<FevPair<Integer, FevString>> listOfAppropriateComparisonTypes =
                new ArrayList<FevPair<Integer, FevString>>();
        // Callers are expected to ask only after firstTerm points at a field.
        if(!firstTerm.isPointingToAField()){
            Log.fatal("Cannot get appropriate comparison types if first term is not set.");
        }
        FevField field = firstTerm.getTargetMasterFormField(parseContext.getDBState());
        if(field.resolvesToQuantity(parseContext.getDBState())){
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_EQUAL, getComparisonTypeDescription(parseContext, COMPARISON_EQUAL)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_NOT_EQUAL, getComparisonTypeDescription(parseContext, COMPARISON_NOT_EQUAL)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_LESS_THAN_OR_EQUAL_TO, getComparisonTypeDescription(parseContext,
                    COMPARISON_LESS_THAN_OR_EQUAL_TO)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_LESS_THAN, getComparisonTypeDescription(parseContext,
                    COMPARISON_LESS_THAN)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_GREATER_THAN_OR_EQUAL_TO, getComparisonTypeDescription(parseContext,
                    COMPARISON_GREATER_THAN_OR_EQUAL_TO)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_GREATER_THAN, getComparisonTypeDescription(parseContext,
                    COMPARISON_GREATER_THAN)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_GREATER_THAN_ZERO, getComparisonTypeDescription(parseContext,
                    COMPARISON_GREATER_THAN_ZERO)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_GREATER_THAN_OR_EQUAL_TO_ZERO, getComparisonTypeDescription(parseContext,
                    COMPARISON_GREATER_THAN_OR_EQUAL_TO_ZERO)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_LESS_THAN_ZERO, getComparisonTypeDescription(parseContext,
                    COMPARISON_LESS_THAN_ZERO)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_LESS_THAN_OR_EQUAL_TO_ZERO, getComparisonTypeDescription(parseContext,
                    COMPARISON_LESS_THAN_OR_EQUAL_TO_ZERO)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_IS_ZERO, getComparisonTypeDescription(parseContext,
                    COMPARISON_IS_ZERO)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_IS_NOT_ZERO, getComparisonTypeDescription(parseContext,
                    COMPARISON_IS_NOT_ZERO)));
        }
        else if(field.resolvesToDate(parseContext.getDBState())){
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_EQUAL, getComparisonTypeDescription(parseContext, COMPARISON_EQUAL)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_NOT_EQUAL, getComparisonTypeDescription(parseContext, COMPARISON_NOT_EQUAL)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_LESS_THAN_OR_EQUAL_TO, getComparisonTypeDescription(parseContext,
                    COMPARISON_LESS_THAN_OR_EQUAL_TO)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_LESS_THAN, getComparisonTypeDescription(parseContext,
                    COMPARISON_LESS_THAN)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_GREATER_THAN_OR_EQUAL_TO, getComparisonTypeDescription(parseContext,
                    COMPARISON_GREATER_THAN_OR_EQUAL_TO)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_GREATER_THAN, getComparisonTypeDescription(parseContext,
                    COMPARISON_GREATER_THAN)));
        }
        else if(field.isDescription()){
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_EQUAL, getComparisonTypeDescription(parseContext, COMPARISON_EQUAL)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_NOT_EQUAL, getComparisonTypeDescription(parseContext, COMPARISON_NOT_EQUAL)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_LESS_THAN_OR_EQUAL_TO, getComparisonTypeDescription(parseContext,
                    COMPARISON_LESS_THAN_OR_EQUAL_TO)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_LESS_THAN, getComparisonTypeDescription(parseContext,
                    COMPARISON_LESS_THAN)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_GREATER_THAN_OR_EQUAL_TO, getComparisonTypeDescription(parseContext,
                    COMPARISON_GREATER_THAN_OR_EQUAL_TO)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_GREATER_THAN, getComparisonTypeDescription(parseContext,
                    COMPARISON_GREATER_THAN)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_IS_EQUAL_TO_LOGGED_IN_DIRECTOR, getComparisonTypeDescription(parseContext,
                    COMPARISON_IS_EQUAL_TO_LOGGED_IN_DIRECTOR)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_IS_EQUAL_TO_LOGGED_IN_DIRECTOR_GROUP, getComparisonTypeDescription(parseContext,
                    COMPARISON_IS_EQUAL_TO_LOGGED_IN_DIRECTOR_GROUP)));
        }
        else if(field.isPatternText()){
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_EQUAL, getComparisonTypeDescription(parseContext, COMPARISON_EQUAL)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_NOT_EQUAL, getComparisonTypeDescription(parseContext, COMPARISON_NOT_EQUAL)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_LESS_THAN_OR_EQUAL_TO, getComparisonTypeDescription(parseContext,
                    COMPARISON_LESS_THAN_OR_EQUAL_TO)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_LESS_THAN, getComparisonTypeDescription(parseContext,
                    COMPARISON_LESS_THAN)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_GREATER_THAN_OR_EQUAL_TO, getComparisonTypeDescription(parseContext,
                    COMPARISON_GREATER_THAN_OR_EQUAL_TO)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_GREATER_THAN, getComparisonTypeDescription(parseContext,
                    COMPARISON_GREATER_THAN)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_IS_EQUAL_TO_LOGGED_IN_DIRECTOR, getComparisonTypeDescription(parseContext,
                    COMPARISON_IS_EQUAL_TO_LOGGED_IN_DIRECTOR)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_IS_EQUAL_TO_LOGGED_IN_DIRECTOR_GROUP, getComparisonTypeDescription(parseContext,
                    COMPARISON_IS_EQUAL_TO_LOGGED_IN_DIRECTOR_GROUP)));
        }
        else if(field.isCode()){
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_EQUAL, getComparisonTypeDescription(parseContext, COMPARISON_EQUAL)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_NOT_EQUAL, getComparisonTypeDescription(parseContext, COMPARISON_NOT_EQUAL)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_LESS_THAN_OR_EQUAL_TO, getComparisonTypeDescription(parseContext,
                    COMPARISON_LESS_THAN_OR_EQUAL_TO)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_LESS_THAN, getComparisonTypeDescription(parseContext,
                    COMPARISON_LESS_THAN)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_GREATER_THAN_OR_EQUAL_TO, getComparisonTypeDescription(parseContext,
                    COMPARISON_GREATER_THAN_OR_EQUAL_TO)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_GREATER_THAN, getComparisonTypeDescription(parseContext,
                    COMPARISON_GREATER_THAN)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_IS_EQUAL_TO_LOGGED_IN_DIRECTOR, getComparisonTypeDescription(parseContext,
                    COMPARISON_IS_EQUAL_TO_LOGGED_IN_DIRECTOR)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_IS_EQUAL_TO_LOGGED_IN_DIRECTOR_GROUP, getComparisonTypeDescription(parseContext,
                    COMPARISON_IS_EQUAL_TO_LOGGED_IN_DIRECTOR_GROUP)));
        }
        else if(field.isDefinitionField()){
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_EQUAL, getComparisonTypeDescription(parseContext, COMPARISON_EQUAL)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_NOT_EQUAL, getComparisonTypeDescription(parseContext, COMPARISON_NOT_EQUAL)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_LESS_THAN_OR_EQUAL_TO, getComparisonTypeDescription(parseContext,
                    COMPARISON_LESS_THAN_OR_EQUAL_TO)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_LESS_THAN, getComparisonTypeDescription(parseContext,
                    COMPARISON_LESS_THAN)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_GREATER_THAN_OR_EQUAL_TO, getComparisonTypeDescription(parseContext,
                    COMPARISON_GREATER_THAN_OR_EQUAL_TO)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_GREATER_THAN, getComparisonTypeDescription(parseContext,
                    COMPARISON_GREATER_THAN)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_IS_EQUAL_TO_LOGGED_IN_DIRECTOR, getComparisonTypeDescription(parseContext,
                    COMPARISON_IS_EQUAL_TO_LOGGED_IN_DIRECTOR)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_IS_EQUAL_TO_LOGGED_IN_DIRECTOR_GROUP, getComparisonTypeDescription(parseContext,
                    COMPARISON_IS_EQUAL_TO_LOGGED_IN_DIRECTOR_GROUP)));
        }
        else if(field.isFormRef()){
           listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_EQUAL, getComparisonTypeDescription(parseContext, COMPARISON_EQUAL)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_NOT_EQUAL, getComparisonTypeDescription(parseContext, COMPARISON_NOT_EQUAL)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_LESS_THAN_OR_EQUAL_TO, getComparisonTypeDescription(parseContext,
                    COMPARISON_LESS_THAN_OR_EQUAL_TO)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_LESS_THAN, getComparisonTypeDescription(parseContext,
                    COMPARISON_LESS_THAN)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_GREATER_THAN_OR_EQUAL_TO, getComparisonTypeDescription(parseContext,
                    COMPARISON_GREATER_THAN_OR_EQUAL_TO)));
            listOfAppropriateComparisonTypes.add(new FevPair<Integer, FevString>(
                    COMPARISON_GREATER_THAN, getComparisonTypeDescription(parseContext,
                    COMPARISON_GREATER_THAN))); 
        }
        else{
            Log.fatal("Invalid first term. Field is %s", field.getClassName());
        }
        return listOfAppropriateComparisonTypes;
    }

    /**
     * Returns human wording for a code, chosen by the first field's kind in the same order as
     * getListOfAppropriateComparisonTypes. Quantities get numeric phrases. Dates get day-based
     * phrases. Descriptions get numeric phrases plus the two director phrases. Form references get
     * the six binary phrases. Pattern text and code fields are logged and get null, as are codes
     * that do not belong to the field's kind.
     */
    public FevString getComparisonTypeDescription(FevParseContext parseContext, int comparisonType){
        if(firstTerm.getMasterFormFieldPath().getTargetMasterFormField(parseContext.getDBState()).resolvesToQuantity
                (parseContext.getDBState())){
            switch(comparisonType){
                case COMPARISON_EQUAL:
                    return new FevString("is equal to");
                case COMPARISON_NOT_EQUAL:
                    return new FevString("is not equal to");
                case COMPARISON_LESS_THAN_OR_EQUAL_TO:
                    return new FevString("is less than or equal to");
                case COMPARISON_LESS_THAN:
                    return new FevString("is strictly less than");
                case COMPARISON_GREATER_THAN_OR_EQUAL_TO:
                    return new FevString("is greater than or equal to");
                case COMPARISON_GREATER_THAN:
                    return new FevString("is strictly greater than");
                case COMPARISON_GREATER_THAN_ZERO:
                    return new FevString("is greater than zero");
                case COMPARISON_GREATER_THAN_OR_EQUAL_TO_ZERO:
                    return new FevString("is greater than or equal to zero");
                case COMPARISON_LESS_THAN_ZERO:
                    return new FevString("is less than zero");
                case COMPARISON_LESS_THAN_OR_EQUAL_TO_ZERO:
                    return new FevString("is less than or equal to zero");
                case COMPARISON_IS_ZERO:
                    return new FevString("is zero");
                case COMPARISON_IS_NOT_ZERO:
                    return new FevString("is not equal to zero");
                default:
                    Log.fatal("Invalid comparison type for quantity: %d", comparisonType);
                    return null;
            }
        }
        else if (firstTerm.getMasterFormFieldPath().getTargetMasterFormField(parseContext.getDBState()).resolvesToDate
                (parseContext.getDBState())){
            switch(comparisonType){

                case COMPARISON_EQUAL:
                    return new FevString("is the same day as");
                case COMPARISON_NOT_EQUAL:
                    return new FevString("is a different day from");
                case COMPARISON_LESS_THAN_OR_EQUAL_TO:
                    return new FevString("is the same day or earlier than");
                case COMPARISON_LESS_THAN:
                    return new FevString("is before");
                case COMPARISON_GREATER_THAN_OR_EQUAL_TO:
                    return new FevString("is same day or later than");
                case COMPARISON_GREATER_THAN:
                    return new FevString("is after");
                default:
                    Log.fatal("Invalid comparison type for date: %d", comparisonType);
                    return null;
            }
        }
        else if(firstTerm.getMasterFormFieldPath().getTargetMasterFormField(parseContext.getDBState()).isDescription()){
            switch(comparisonType){
                case COMPARISON_EQUAL:
                    return new FevString("is equal to");
                case COMPARISON_NOT_EQUAL:
                    return new FevString("is not equal to");
                case COMPARISON_LESS_THAN_OR_EQUAL_TO:
                    return new FevString("is less than or equal to");
                case COMPARISON_LESS_THAN:
                    return new FevString("is strictly less than");
                case COMPARISON_GREATER_THAN_OR_EQUAL_TO:
                    return new FevString("is greater than or equal to");
                case COMPARISON_GREATER_THAN:
                    return new FevString("is strictly greater than");
                case COMPARISON_IS_EQUAL_TO_LOGGED_IN_DIRECTOR:
                    return new FevString("is equal to logged in Director number");
                case COMPARISON_IS_EQUAL_TO_LOGGED_IN_DIRECTOR_GROUP:
                    return new FevString("is equal to logged in Director Group number");
                default:
                    Log.fatal("Invalid comparison type for description: %d", comparisonType);
                    return null;
            }
        }
        else if(firstTerm.getMasterFormFieldPath().getTargetMasterFormField(parseContext.getDBState()).isFormRef()){
            switch(comparisonType){
                case COMPARISON_EQUAL:
                    return new FevString("is equal to");
                case COMPARISON_NOT_EQUAL:
                    return new FevString("is not equal to");
                case COMPARISON_LESS_THAN_OR_EQUAL_TO:
                    return new FevString("is less than or equal to");
                case COMPARISON_LESS_THAN:
                    return new FevString("is strictly less than");
                case COMPARISON_GREATER_THAN_OR_EQUAL_TO:
                    return new FevString("is greater than or equal to");
                case COMPARISON_GREATER_THAN:
                    return new FevString("is strictly greater than");
                default:
                    Log.fatal("Invalid comparison type for description: %d", comparisonType);
                    return null;
            }
        }
        else if(firstTerm.getMasterFormFieldPath().getTargetMasterFormField(parseContext.getDBState()).isPatternText()){
            Log.fatal("Shouldn't use choice list for pattern text.");
            return null;
        }
        else if(firstTerm.getMasterFormFieldPath().getTargetMasterFormField(parseContext.getDBState()).isCode()){
            Log.fatal("Shouldn't use choice list for code field.");
            return null;
        }
        else{
            Log.fatal("Invalid first term type. %s", firstTerm.getTargetMasterFormField
                    (parseContext.getDBState()).getClassName());
            return null;
        }
    }

    /**
     * -100 is the tag of the collapsed entry. It only expands the list and keeps the stored code
     * or date type. Any other index becomes the new value and collapses the list. For example,
     * clicking the strictly-greater entry (value 5) sets comparisonType to 5 and Unset to false.
     */
    public FevEditingMessages handleStateEventChoiceListClick(FevParseContext parseContext, FevDIState
          choiceStateObject, int choiceIndex){
        String stateID = choiceStateObject.getID();
        if(stateID.equalsIgnoreCase("comparisonType")){
            if(choiceIndex == -100){
                comparisonTypeUnset = true;
            }
            else{
                comparisonTypeUnset = false;
                comparisonType = choiceIndex;
            }
        }
        else if (stateID.equalsIgnoreCase("secondTermDateType")){
            if(choiceIndex == -100){
                secondTermDateTypeUnset = true;
            }
            else{
                secondTermDateTypeUnset = false;
                secondTermDateType = choiceIndex;
            }
        }
        else {
            Log.fatal("Unknown stateID: %s", stateID);
        }

        handleMessages();
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Gives each field chooser the path of its own term.
     */
    public FevMasterFormFieldPath getCurrentMasterFormFieldPath(FevParseContext parseContext, String stateID){
        if(stateID.equalsIgnoreCase("firstTerm")){
            return firstTerm.getMasterFormFieldPath();
        }
        else if(stateID.equalsIgnoreCase("secondTerm")){
            return secondTerm.getMasterFormFieldPath();
        }
        else{
            Log.fatal("Unknown stateID: %s", stateID);
            return null;
        }
    }

    /**
     * Stores the chosen path in the matching term. It is remembered as the previous path only when
     * it points at a field. For a new first term that is not a quantity, any code above 5 falls
     * back to EQUAL. For example, greater-than-zero (6) becomes equal (0) when a date is chosen,
     * and session codes are reset the same way.
     */
    public FevEditingMessages handleFieldSelectedClick(FevParseContext parseContext, FevDIFieldChooserState fieldChooserStateObject,
            FevMasterFormFieldPath masterFormFieldPath){
        String stateID = fieldChooserStateObject.getID();
        if(stateID.equalsIgnoreCase("firstTerm")){
            if(masterFormFieldPath.isPointingToAField()){
                previousFirstTermMasterFormFieldPath = masterFormFieldPath;
            }
            firstTerm.setMasterFormFieldPath(masterFormFieldPath);
            if(firstTerm.isPointingToAField()){
                FevField field = firstTerm.getTargetMasterFormField(parseContext.getDBState());
                if(!field.isQuantity() && comparisonType > COMPARISON_GREATER_THAN){
                    comparisonType = COMPARISON_EQUAL;
                }
            }
        }
        else if(stateID.equalsIgnoreCase("secondTerm")){
            if(masterFormFieldPath.isPointingToAField()){
                previousSecondTermMasterFormFieldPath = masterFormFieldPath;
            }
            secondTerm.setMasterFormFieldPath(masterFormFieldPath);
        }            
        else{
            Log.fatal("Unknown stateID: %s", stateID);
        }
        handleMessages();
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Returns the last field-pointing selection for each chooser, or null until one has been made.
     */
    public FevMasterFormFieldPath getPreviousMasterFormFieldPath(String stateID){
        if(stateID.equalsIgnoreCase("firstTerm")){
            return previousFirstTermMasterFormFieldPath;
        }
        else if(stateID.equalsIgnoreCase("secondTerm")){
            return previousSecondTermMasterFormFieldPath;
        }
        else{
            Log.fatal("Unknown stateID: %s", stateID);
            return null;
        }
    }

    /**
     * Filters the fields a chooser may offer. First, a definition field whose expression depends
     * on the definition containing this comparison is refused, so the condition cannot refer back
     * to its own definition. The stateID then selects the rules for the first or second term, and
     * an unknown ID is logged and refused.
     */
    public boolean isFieldAppropriateForChoosing(FevParseContext parseContext, FevField field, String stateID){
        if(field.isDefinitionField()){
            int addSubIndex = getContainingDefinitionField().getIndexInForm();
            FevString formTypeOfContainingMasterForm = getContainingDefinitionField().getMasterForm().getFormType();
            FevDefinitionField definitionField = (FevDefinitionField) field;
            if(definitionField.getDefinitionExpression().isDependentOn(formTypeOfContainingMasterForm, addSubIndex,
                         parseContext.getDBState())){
                return false;
            }
        }    
        // For the first term, the rules run in order. The second term's field, matched by label,
        // is refused. Voided fields are refused. Form references are accepted outright. Fields
        // that are not expression-comparable are refused. Self-dependent definitions are refused.
        // Past these checks, the candidate must agree in kind with an existing second term.
        if(stateID.equalsIgnoreCase("firstTerm")){
            if(secondTerm.isPointingToAField() && secondTerm.getMasterFormFieldPath()
                    .getTargetMasterFormField(parseContext.getDBState()).
                    getLabel().equals(field.getLabel())){
                return false;
            }
            if(field.isVoided()){
                return false;
            }
            if(field.isFormRef()){
                return true;
            }
            if(!field.isExpressionComparable(parseContext.getDBState())){
                return false;
            }
            if(field.isDefinitionField()){
                int comparisonExpressionIndex = getContainingDefinitionField().getIndexInForm();
                FevString formTypeOfContainingMasterForm = getContainingDefinitionField().getMasterForm().getFormType();
                FevDefinitionField definitionField = (FevDefinitionField) field;
                if(definitionField.getDefinitionExpression().isDependentOn(formTypeOfContainingMasterForm, comparisonExpressionIndex,
                        parseContext.getDBState())){
                    return false;
                }
            }
            // With no second term yet, this repeats the comparable check above, which has already
            // passed, so the candidate is accepted.
            if(!secondTerm.isPointingToAField()) return field.isExpressionComparable(parseContext.getDBState());
            // When the second term is a pattern part, only a definition whose constant expression
            // is a pattern part is accepted. That part must belong to the field at the first
            // term's index in the containing definition's master form and have the same partIndex.
            // Any plain field is refused.
            if(secondTerm.getTypeOfExpressionResult(parseContext.getDBState()).isPatternPartType()){
                // either the field must be the same part as the secondTerm, or it must be a definition field with
                // with definition expression which points to part:
                FevPatternPartExpressionResultType operand1ExpressionResultType =
                        (FevPatternPartExpressionResultType) secondTerm.
                        getTypeOfExpressionResult(parseContext.getDBState());

                if(field.isDefinitionField()){
                    FevDefinitionField definitionField = (FevDefinitionField) field;
                    if(definitionField.getDefinitionExpression().isConstantExpression()) {
                        FevConstantExpression secondTermConstantExpression =
                                (FevConstantExpression) definitionField.getDefinitionExpression();
                        FevExpressionResultType expressionResultType =
                                secondTermConstantExpression.getTypeOfExpressionResult(parseContext.getDBState());
                        if(expressionResultType.isPatternPartType()) {
                            FevPatternPartExpressionResultType patternPartExpressionResultType =
                                    (FevPatternPartExpressionResultType) expressionResultType;
                            FevField targetMasterFormField = patternPartExpressionResultType.getMasterFormFieldPath().
                                    getTargetMasterFormField(parseContext.getDBState());
                            if (targetMasterFormField.getMasterForm().getFormType().equals
                                    (getContainingDefinitionField().getMasterForm().getFormType()) 
                                        && targetMasterFormField.getIndexInForm() == firstTerm.getMasterFormFieldPath()
                                    .getIndexOfTargetMasterFormField()
                                        && secondTermConstantExpression.getPartIndex() == partIndex) {
                                return true;
                            }
                        }
                    }
                }
                return false;    // we are already set to a part or another part of that masterform field
            }
            else if(field.resolvesToQuantity(parseContext.getDBState())){
                if(!secondTerm.getMasterFormFieldPath().getTargetMasterFormField(parseContext.getDBState())
                    .resolvesToQuantity(parseContext.getDBState())){
                    return false;
                }
                FevUnitValueExpressionResultType operand1ExpressionResultType =
                        (FevUnitValueExpressionResultType) field
                        .getExpressionResultType(parseContext.getDBState());
                FevUnitValueExpressionResultType operand2ExpressionResultType =
                        (FevUnitValueExpressionResultType) secondTerm
                        .getTypeOfExpressionResult(parseContext.getDBState());
                return operand1ExpressionResultType.getUnitDimension() ==
                        operand2ExpressionResultType.getUnitDimension();
            }
            else if(field.resolvesToDate(parseContext.getDBState())){
                if(!secondTerm.getMasterFormFieldPath().getTargetMasterFormField(parseContext.getDBState())
                    .resolvesToDate(parseContext.getDBState())){
                    return false;
                }
                return true;
            }
            else if(field.isDescription()){
                if(!secondTerm.getMasterFormFieldPath().getTargetMasterFormField(parseContext.getDBState())
                        .isDescription()){
                    return false;
                }
                return true;
            }
            else{
                return false;
            }
        }
        else if(stateID.equalsIgnoreCase("secondTerm")){
            if(field.isVoided()){
                return false;
            }
            if(field.isFormRef()){
                return true;
            }
            if(!field.isExpressionComparable(parseContext.getDBState())){
                return false;
            }
            if(field.isDefinitionField()){
                int comparisonExpressionIndex = getContainingDefinitionField().getIndexInForm();
                FevString formTypeOfContainingMasterForm = getContainingDefinitionField().getMasterForm().getFormType();
                FevDefinitionField definitionField = (FevDefinitionField) field;
                if(definitionField.getDefinitionExpression().isDependentOn(formTypeOfContainingMasterForm, comparisonExpressionIndex,
                            parseContext.getDBState())){
                    return false;
                }
            }
            if(!firstTerm.isPointingToAField()) return field.isExpressionComparable(parseContext.getDBState());
            // With a pattern-part first term, three kinds of candidate are accepted. One is a
            // constant definition naming the same part. Another is a constant definition of form
            // type whose form type equals the containing top-level form's type, when the first
            // field is a code. The third is a field whose pattern part targets the same master
            // form field with the same sub-component.
            if(firstTerm.getTypeOfExpressionResult(parseContext.getDBState()).isPatternPartType()){
                // either the field must be the same part as the firstTerm, or it must be a definition field with
                // with definition expression which points to part:
                FevPatternPartExpressionResultType operand1ExpressionResultType =
                        (FevPatternPartExpressionResultType) firstTerm.
                        getTypeOfExpressionResult(parseContext.getDBState());
                if(field.isDefinitionField()){
                    FevDefinitionField definitionField = (FevDefinitionField) field;
                    if(definitionField.getDefinitionExpression().isConstantExpression()){
                        FevConstantExpression secondTermConstantExpression =
                                (FevConstantExpression) definitionField.getDefinitionExpression();
                        FevExpressionResultType expressionResultType =
                                secondTermConstantExpression.getTypeOfExpressionResult(parseContext.getDBState());
                        if(expressionResultType.isPatternPartType()) {
                            FevPatternPartExpressionResultType patternPartExpressionResultType =
                                    (FevPatternPartExpressionResultType) expressionResultType;
                            FevField targetMasterFormField = patternPartExpressionResultType.getMasterFormFieldPath().
                                    getTargetMasterFormField(parseContext.getDBState());
                            if (targetMasterFormField.getMasterForm().getFormType().equals
                                    (getContainingDefinitionField().getMasterForm().getFormType()) &&
                                    targetMasterFormField.getIndexInForm() ==
                                            firstTerm.getMasterFormFieldPath().getIndexOfTargetMasterFormField()
                                            && secondTermConstantExpression.getPartIndex() == partIndex) {
                                return true;
                            }
                        }
                        else if(expressionResultType.isFormType()){
                            FevFormExpressionResultType formExpressionResultType =
                                (FevFormExpressionResultType) expressionResultType;
                            FevString formType = formExpressionResultType.getFormTypeOfExpressionResult();
                            if(firstTerm.getMasterFormFieldPath().getTargetMasterFormField(parseContext.getDBState()).
                                isCode() && getContainingDefinitionField().getContainingTopLevelForm().
                                getFormType().equals(formType)){
                                return true;
                            }
                        }
                    }
                }
                FevExpressionResultType secondExpressionResultType = field.getExpressionResultType
                        (parseContext.getDBState());
                if (secondExpressionResultType.isPatternPartType()){
                    FevPatternPartExpressionResultType firstExpressionResultType =
                            (FevPatternPartExpressionResultType) firstTerm.
                            getTypeOfExpressionResult(parseContext.getDBState());
                    FevPatternPartExpressionResultType secondPatternPartExpressionResultType =
                            (FevPatternPartExpressionResultType) secondExpressionResultType;
                    firstExpressionResultType.getMasterFormFieldPath().
                            getTargetMasterFormField(parseContext.getDBState());
                    FevField secondPatternField = secondPatternPartExpressionResultType.getMasterFormFieldPath().
                            getTargetMasterFormField(parseContext.getDBState());
                    if(secondPatternField.getMasterForm().getFormType().equals
                            (getContainingDefinitionField().getMasterForm().getFormType()) &&
                            secondPatternField.getIndexInForm() ==
                            firstExpressionResultType.getMasterFormFieldPath().getIndexOfTargetMasterFormField()){
                        int secondSubCompnentIndex = secondPatternPartExpressionResultType.getPartSubComponentIndex();
                        boolean secondIsSinglePart = false;
                        if(secondPatternField.isCode()){
                            FevCode code = (FevCode) secondPatternField;
                            if(code.getCodeAncillaryData().getCodeInputSpecification().
                                    getNumberSubComponents()==1){
                                secondIsSinglePart = true;
                            }
                        }
                        if(secondPatternField.isPatternText()){
                            FevPatternText patternText = (FevPatternText) secondPatternField;
                            if(patternText.getPatternTextAncillaryData().getPatternTextInputSpecification().
                                    getNumberSubComponents()==1){
                                secondIsSinglePart = true;
                            }
                        }
                        // For example, partIndex 0 with a one-component code that reports
                        // sub-component -1 is accepted. The same -1 on a three-component code is
                        // refused.
                        if(secondSubCompnentIndex == partIndex  ||
                                (secondIsSinglePart && secondSubCompnentIndex == -1 && partIndex == 0)){
                            return true;
                        }
                    }
                }
                return false;    // we are already set to a part or another part of that masterform field
            }
            else if(field.isCode() && firstTerm.getTypeOfExpressionResult(parseContext.getDBState()).isFormType()){
                return true;
            }
            else if(field.resolvesToQuantity(parseContext.getDBState())){
                if(firstTerm.getMasterFormFieldPath().getTargetMasterFormField(parseContext.getDBState())
                    .resolvesToDate(parseContext.getDBState())){
                    return false;
                }
                if(firstTerm.getMasterFormFieldPath().getTargetMasterFormField(parseContext.getDBState())
                        .isDescription()){
                    return false;
                }
                if(firstTerm.getMasterFormFieldPath().getTargetMasterFormField(parseContext.getDBState()).isFormRef()){
                    return false;
                }
                FevUnitValueExpressionResultType operand2ExpressionResultType =
                        (FevUnitValueExpressionResultType) field.getExpressionResultType(parseContext.getDBState());
                FevUnitValueExpressionResultType operand1ExpressionResultType =
                        (FevUnitValueExpressionResultType) firstTerm.
                        getTypeOfExpressionResult(parseContext.getDBState());
                return operand1ExpressionResultType.getUnitDimension() ==
                        operand2ExpressionResultType.getUnitDimension();
            }
            else if(field.resolvesToDate(parseContext.getDBState())){
                if(!firstTerm.getMasterFormFieldPath().getTargetMasterFormField(parseContext.getDBState()).
                    resolvesToDate(parseContext.getDBState()))
                {
                    return false;
                }
                return true;
            }
            else if(field.isCode()){
                FevExpressionResultType expressionResultType =
                        firstTerm.getTypeOfExpressionResult(parseContext.getDBState());
                if(expressionResultType.isFormType()){
                    FevFormExpressionResultType formExpressionResultType = (FevFormExpressionResultType)
                            expressionResultType;
                    FevString formType = formExpressionResultType.getFormTypeOfExpressionResult();
                    if(getContainingDefinitionField().getContainingTopLevelForm().getFormType().equals(formType)){
                        return true;
                    }
                }
                return false;
            }
            else if(field.resolvesToPatternPart(parseContext.getDBState())){
                if(firstTerm.getMasterFormFieldPath().getTargetMasterFormField(parseContext.getDBState())
                    .resolvesToPatternPart(parseContext.getDBState()))
                {
                    return true;
                }
                return false;
            }
            else if(field.isDescription()){
                if(firstTerm.getMasterFormFieldPath().getTargetMasterFormField(parseContext.getDBState())
                        .isDescription()){
                    return true;
                }
                return false;
            }
            else{
                return false;
            }
        }
        else{
            Log.fatal("Unknown stateID: %s", stateID);
            return false;
        }
    }

    /**
     * The ~ownerFieldName~ proxy in MESSAGE_SCRIPT is filled with the label of the definition
     * field containing this expression. Other proxies go to the superclass.
     */
    public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName){
        if(proxyName.equalsIgnoreCase("~ownerFieldName~")){
            return getContainingDefinitionField().getLabel();
        }
        else{
            return super.getProxyFromLayoutableObject(parseContext, proxyName);
        }
    }

    /**
     * Runs before super.setBeingEdited, so isBeingEdited still reports the old state. Leaving edit
     * mode removes the error message, entering it recomputes the message, and a call that does not
     * change the state does neither.
     */
    public void setBeingEdited(boolean beingEdited, FevDBState dbState){
        if(!beingEdited && isBeingEdited()){
            // tidy up all the messages:
            removeAllMessages();
        }
        else if (beingEdited && !isBeingEdited()) {
            // handle all the messages
            handleMessages();
        }
        super.setBeingEdited(beingEdited, dbState);
    }

    /**
     * A positive date type stands in for the second field. For example, a comparison with the last
     * day of the current period is complete without a second term.
     */
    private boolean secondTermIsSatisfied(){
        return (secondTermDateType > DATE_COMPAREE_FIELD || secondTerm.isPointingToAField());
    }

    /**
     * Recomputes the single error from scratch. It is cleared first, then set when a binary
     * operator lacks either operand, or when a sign or session operator lacks the first term. For
     * example, EQUAL with a first term, secondTermDateType 0 and no second field sets the message.
     */
    private void handleMessages(){
        removeAllMessages();
        if(comparisonTypeRequiresSecondTerm()){
            if(!firstTerm.isPointingToAField() || !secondTermIsSatisfied()){
                setComparisonFieldsMustBeChosenMessage();
            }
        }
        else if (!firstTerm.isPointingToAField()) {
            setComparisonFieldsMustBeChosenMessage();
        }
    }
    private void removeAllMessages(){
        removeComparisonFieldsMustBeChosenMessage();
    }

    /**
     * Applies the same completeness rule that handleMessages uses to decide whether to show the
     * error.
     */
    public boolean isCompletelyDefined(FevDBState dbState){
        if(comparisonTypeRequiresSecondTerm()){
            return (firstTerm.isPointingToAField() && secondTermIsSatisfied());
        }
        else{
            return firstTerm.isPointingToAField();
        }
    }

    /**
     * Identifier passed to setErrorMessageAgainstField and removeErrorMessageFromField, so this
     * expression adds and removes the same message.
     */
    private static final int ERROR_ID_COMPARISON_FIELDS_NOT_CHOSEN = 1;

    private void setComparisonFieldsMustBeChosenMessage(){
        setErrorMessageAgainstField(getMessageLayoutID(), "comparisonFieldsMustBeChosen",
                ERROR_ID_COMPARISON_FIELDS_NOT_CHOSEN);
    }

    private void removeComparisonFieldsMustBeChosenMessage(){
        removeErrorMessageFromField(ERROR_ID_COMPARISON_FIELDS_NOT_CHOSEN);
    }

    /**
     * The layout name must equal getMessageLayoutID, and the message name must equal the one used
     * in setComparisonFieldsMustBeChosenMessage. getProxyFromLayoutableObject resolves the
     * ~ownerFieldName~ proxy.
     */
    private static final String MESSAGE_SCRIPT = "^layout:comparisonExpressionMessages^^view:messages^^message:comparisonFieldsMustBeChosen:Both fields to be compared must be chosen in definition ~ownerFieldName~.^^/view^^/layout^";

    public static FevString getStaticMessageScript(){
        return new FevString( MESSAGE_SCRIPT );
    }

    /**
     * Must match the layout name inside MESSAGE_SCRIPT.
     */
    public static String getMessageLayoutID(){
        return "comparisonExpressionMessages";
    }
}
