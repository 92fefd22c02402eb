/*
 * Defines the abstract base for expressions that evaluate business rule definitions, plus a static
 * registry that turns integer handles into expression instances and display names. Callers go
 * through evaluate, which wraps optional timing around actualEvaluate. That method checks the
 * execution context's cache, which is keyed by the owner field's label, then calls the subclass
 * eval, turns a FevReferenceException into the result type's default, and stores cacheable results
 * back. Loading reads an int handle, builds the matching subclass with getExpressionFromHandle,
 * then reads the data that writeData frames between two markers. Display names come from message
 * texts and are loaded into a static map on the first name lookup.
 */
package com.lanrevel.fevparser.expression;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.casing.FevLookupExpression;
import com.lanrevel.fevparser.expression.computational.FevAddSubExpression;
import com.lanrevel.fevparser.expression.computational.FevDateTimeArithmeticExpression;
import com.lanrevel.fevparser.expression.computational.FevMultDivExpression;
import com.lanrevel.fevparser.expression.computational.FevTimeBetweenExpression;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.formstack.FevFormStackExpression;
import com.lanrevel.fevparser.expression.formstack.FevMasterFormFormStackPath;
import com.lanrevel.fevparser.expression.formstack.operation.FevFormStackOperationArithmeticExpression;
import com.lanrevel.fevparser.expression.formstack.operation.FevFormStackOperationFirstLastExpression;
import com.lanrevel.fevparser.expression.logical.FevComparisonExpression;
import com.lanrevel.fevparser.expression.logical.FevLogicalExpression;
import com.lanrevel.fevparser.expression.primitive.FevCalendarExpression;
import com.lanrevel.fevparser.expression.primitive.FevConstantExpression;
import com.lanrevel.fevparser.expression.primitive.FevCurrentDateExpression;
import com.lanrevel.fevparser.expression.primitive.FevCurrentTimeExpression;
import com.lanrevel.fevparser.expression.primitive.FevFieldOrFormStatusExpression;
import com.lanrevel.fevparser.expression.primitive.FevFormCodeExpression;
import com.lanrevel.fevparser.expression.primitive.FevNameOfNumberExpression;
import com.lanrevel.fevparser.expression.primitive.FevNewExpression;
import com.lanrevel.fevparser.expression.primitive.FevNumberPagesExpression;
import com.lanrevel.fevparser.expression.primitive.FevPageNumberExpression;
import com.lanrevel.fevparser.expression.primitive.FevTrueExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/** FevExpression
 * <p>
 * This is the super class for all business rule definitions involving fields and
 * field-like entities.
 * <p>
 * See derived classes for details of specific expressions.
 * <p>
 * Each expression type is identified by a handle; this class maps handles
 * to expression instances and display names, and frames the stream I/O
 * of the expression data.
 */
public abstract class FevExpression extends FevParseElement {
  /**
   * Maps each handle registered in initializedExpressionNames to its display text; it stays empty
   * until the first getExpressionNameFromHandle call fills it.
   */
  private static HashMap<Integer, FevString> expressionNameFromHandleLookup = new HashMap<Integer, FevString>();

  // Set once the name lookup table has been filled:
  private static boolean expressionDescriptionsInitialized = false;

  /**
   * Optional format spec saved and restored with every expression by writeData and readData; it
   * may be null, because it is written and read with the possibly-null stream methods.
   */
  private FevTextBlockTermReportFormatSpec defaultTextBlockTermReportFormatSpec;

  public FevExpression(FevParseElement parentParseElement) {
    super(parentParseElement);
  }

  public abstract FevExpression copy(FevParseElement parentParseElement);

  /**
   * Copies the parse element state, then shares the source's default format spec by reference, so
   * both expressions point at the same spec object afterwards.
   */
  public void copyData(FevExpression sourceExpression) {
    super.copyData((FevParseElement) sourceExpression);
    this.defaultTextBlockTermReportFormatSpec = sourceExpression.defaultTextBlockTermReportFormatSpec;
  }

  /**
   * Only the placeholder built for EXPRESSION_NEW counts as unimplemented; every other handle,
   * constants included, returns true.
   */
  public boolean isImplemented() {
    return (this.getHandle() != EXPRESSION_NEW);
  }

  public boolean isTextBlockExpression() {
    return (this.getHandle() == EXPRESSION_TEXT_BLOCK);
  }

  public boolean isConstantExpression() {
    return (this.getHandle() == EXPRESSION_CONSTANT);
  }

  public boolean isNewExpression() {
    return (this.getHandle() == EXPRESSION_NEW);
  }

  /**
   * Return true if this FevExpression's evaluation can be cached.
   *
   * @return true if this expression can be cached
   */
  public boolean isCacheable() {
    // The base class never caches; a subclass that overrides this to return true has
    // actualEvaluate read and write the cache under its owner field's label, so such a subclass
    // needs a non-null owner field.
    return false;
  }

  /**
   * Get a FevExpressionResult from the supplied executionContext's
   * cached results.
   * <p>
   * The owner field's label is used as the key to the cached expression result.
   *
   * @param executionContext the context holding the cached results
   */
  public FevExpressionResult getCachedResult(FevExecutionContext executionContext) {
    // Results are cached per definition label, so two cacheable expressions whose owner fields
    // share a label also share one cache slot within the context.
    FevString definitionName = this.getOwnerField().getLabel();
    return executionContext.getExpressionResultFromCache(definitionName);
  }

  /**
   * Stores under the same label key that getCachedResult reads, so a later evaluation in the same
   * context returns this result without calling eval again.
   */
  public void cacheResult(FevExecutionContext executionContext, 
    FevExpressionResult result) {
    executionContext.putExpressionResultIntoCache(
      this.getOwnerField().getLabel(),
      result);
 }

 /** eval
  * <p>
  * Resolves this business rule definition to a data value.
  *
  * @param parseContext the execution context to evaluate in
  * @return a FevExpressionResult holding the result of computing
  * the current expression
  */
  public abstract FevExpressionResult eval(
    FevExecutionContext parseContext)
    throws FevReferenceException;
    
  /**
   * Public entry point: when evaluation debug is on, the timer starts before the work and stops in
   * a finally block, so it also stops if actualEvaluate throws an unchecked exception.
   */
  public FevExpressionResult evaluate(FevExecutionContext parseContext) {
    if (Log.isEvaluationDebug()) {
      parseContext.startTimer(getDisplayDescription(parseContext.getDBState()));
    }
    try {
        return actualEvaluate(parseContext);
    } finally {
      if (Log.isEvaluationDebug()) {
        parseContext.stopTimer();
      }
    }
  }
  
  /**
   * Supplies the timer label; expressions without an owner field get the fixed text UNKNOWN, and
   * subclasses may override this.
   */
  protected FevString getDisplayDescription(FevDBState dbState) {
    if (getOwnerField() != null) {
      return getOwnerField().getLabel();
    } else {
      return new FevString("UNKNOWN");
    }
  }

  /**
   * The cache lookup comes before any stopwatch push, so a cache hit returns without touching the
   * report stopwatch stack and pushes and pops stay paired.
   */
  private FevExpressionResult actualEvaluate(
    FevExecutionContext parseContext)  {
    FevExpressionResult result = null;
    if (isCacheable()) {
      result = getCachedResult(parseContext);
      if (result != null) {
        if (Log.isCacheDebug()) {
          Log.logIfCacheDebugOn("CACHE HIT: %s [%s]",
            this.getOwnerField().getLabel(),
            parseContext.getContextSignature());
        }
        return result;
      } else {
        if (Log.isCacheDebug()) {
          Log.logIfCacheDebugOn("CACHE MISS: %s [%s]",
            this.getOwnerField().getLabel(),
            parseContext.getContextSignature());
        }
      }
    }

    FevString formName = null;
    // In report debug mode a stopwatch is pushed under a label for this expression: the owner
    // field's label, or, for ownerless expressions, a label chosen by subclass type.
    if (Log.isReportDebugFlag()) {
      FevString field = FevString.EMPTY;
      if (this.getOwnerField() == null) {
        if (this instanceof FevTextBlockExpression) {
          field = new FevString("Text Block Expression");
        } else if (this instanceof FevFieldExpression) {
          FevField tempField = null;
          try {
            // If resolving the target field throws, the label becomes Reference exception; if it
            // returns null without throwing, the label stays empty.
            tempField = ((FevFieldExpression) this).getMasterFormFieldPath().getTargetField(parseContext);
          } catch (FevReferenceException ignore) {
            field = new FevString("Reference exception");
          }
          if (tempField != null) {
            field = tempField.getLabel();
          }
        } else if (this instanceof FevFormStackExpression) {
          FevMasterFormFormStackPath formFormStackPath = 
            ((FevFormStackExpression)this).getMasterFormFormStackPath();
          field = new FevString(formFormStackPath.toString());
        } else {
          field = new FevString("other");
        }
      } else {
        field = this.getOwnerField().getLabel();
      }
      parseContext.pushStopWatch(field);
    }

    try {
      // A FevReferenceException from eval is recorded on the context and replaced by the default
      // result of this expression's result type, so evaluate never passes that exception on to its
      // callers.
      result = eval(parseContext);
    } catch (FevReferenceException ref) {
      parseContext.setReferenceException(ref);
      result = this.getTypeOfExpressionResult(parseContext.getDBState()).getDefaultExpressionResult();
    }

    // The label is computed with the same rules as before eval so that popStopWatch closes the
    // stopwatch pushed earlier.
    if (Log.isReportDebugFlag()) {
      FevString field = FevString.EMPTY;
      if (this.getOwnerField() == null) {
        if (this instanceof FevTextBlockExpression) {
          field = new FevString("Text Block Expression");
        } else if (this instanceof FevFieldExpression) {
          FevField tempField = null;
          try {
            tempField = ((FevFieldExpression) this).getMasterFormFieldPath().getTargetField(parseContext);
          } catch (FevReferenceException ignore) {
            field = new FevString("Reference exception");
          }
          if (tempField != null) {
            field = tempField.getLabel();
          }
        } else if (this instanceof FevFormStackExpression) {
          FevMasterFormFormStackPath formFormStackPath = 
            ((FevFormStackExpression)this).getMasterFormFormStackPath();
          field = new FevString(formFormStackPath.toString());
        } else {
          field = new FevString("other");
        }
      } else {
        field = this.getOwnerField().getLabel();
      }
      parseContext.popStopWatch(field);
    }
    // A default result produced after a reference exception is cached as well, so later hits in
    // this context return that default without retrying eval.
    if (this.isCacheable()) {
      this.cacheResult(parseContext, result);
    }
    return result;
  }

  public FevTextBlockTermReportFormatSpec getDefaultTextBlockTermReportFormatSpec(
    FevDBState aDBState) {
    // Returns the stored spec whatever dbState is passed; the result is null when none was set or
    // read.
    return defaultTextBlockTermReportFormatSpec;
  }

  /**
   * actualEvaluate also uses this type to supply the fallback result after a reference exception.
   */
  public abstract FevExpressionResultType getTypeOfExpressionResult(
    FevDBState aDBState);

 /** getTextBlockModel
  * <p>
  * Not implemented in the base class; subclasses that support text
  * blocks override this.
  *
  * @param aDBState A FevDBState that maps the state of form definitions
  * referenced during form evaluation
  * @param termFormatSpec the report format spec for the text block term
  * @return a FevTextBlock that models the so-called "text block"
  */
  public FevTextBlock getTextBlockModel(
    FevDBState aDBState,
    FevTextBlockTermReportFormatSpec termFormatSpec) {
    // The base version only logs through Log.fatal; if that call returns, callers receive null.
    Log.fatal("getTextBlockModelOfReferenceDescription(parseContext) not implemented for class: %s",
      this.getClassName());
    return null;
  }

  public FevTextBlock evaluateToTextBlock(
    FevExecutionContext executionContext,
    FevTextBlockTermReportFormatSpec termFormatSpec) {
    // Same base behaviour as getTextBlockModel: a fatal log, then null if the log call returns.
    Log.fatal("evaluateToTextBlock() not implemented in class: %s", this.getClass());
    return null;
  }

  protected boolean cannotChangeBecauseOfDependencies(
    FevParseContext parseContext) {
    // Returns true when this expression sits in a definition field and either the master form or
    // the local main reports a dependency on that field's form type and index. The local main is
    // consulted only when the master form reports none, and expressions outside a definition field
    // always get false.
    if (this.isContainedInDefinitionField()) {
      FevMasterForm masterForm = this.getContainingDefinitionField().getMasterForm();
      int definitionFieldIndex = this.getContainingDefinitionField().getIndexInForm();
      FevString formType = masterForm.getFormType();
      if (masterForm.isDependentOn(formType, definitionFieldIndex, parseContext.getDBState())) {
        return true;
      } else if (FevLocalMain.getLocalMain().hasDependencies(
        formType, definitionFieldIndex, parseContext.getDBState())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Fills the table with 21 handles, each mapped to the message text under its key, then sets the
   * flag so later lookups do not refill it.
   */
  private static void initializedExpressionNames() {
    expressionNameFromHandleLookup.put(EXPRESSION_NEW, getExpressionName("ExpressionUndefined"));
    expressionNameFromHandleLookup.put(EXPRESSION_CONSTANT, getExpressionName("ExpressionConstant"));
    expressionNameFromHandleLookup.put(EXPRESSION_TEXT_BLOCK, getExpressionName("ExpressionTextBlock"));
    expressionNameFromHandleLookup.put(EXPRESSION_FIELD_STATUS, getExpressionName("ExpressionFieldStatus"));
    expressionNameFromHandleLookup.put(EXPRESSION_COMPARISON, getExpressionName("ExpressionCompare"));
    expressionNameFromHandleLookup.put(EXPRESSION_LOGICAL, getExpressionName("ExpressionYesNo"));
    expressionNameFromHandleLookup.put(EXPRESSION_ADDSUB, getExpressionName("ExpressionTotal"));
    expressionNameFromHandleLookup.put(EXPRESSION_MULTDIV, getExpressionName("ExpressionMultiplicationDivision"));
    expressionNameFromHandleLookup.put(EXPRESSION_FORM_STACK, getExpressionName("ExpressionFormStack"));
    expressionNameFromHandleLookup.put(EXPRESSION_FORM_STACK_OPERATION_ARITHMETIC, getExpressionName("ExpressionFormStackOperationArithmetic"));
    expressionNameFromHandleLookup.put(EXPRESSION_LOOKUP, getExpressionName("ExpressionLookup"));
    expressionNameFromHandleLookup.put(EXPRESSION_LAST_PAGE, getExpressionName("ExpressionLastPage"));
    expressionNameFromHandleLookup.put(EXPRESSION_PAGE_NUMBER, getExpressionName("ExpressionPageNumber"));
    expressionNameFromHandleLookup.put(EXPRESSION_CALENDAR, getExpressionName("ExpressionCalendar"));
    expressionNameFromHandleLookup.put(EXPRESSION_FIELD, getExpressionName("ExpressionField"));
    expressionNameFromHandleLookup.put(EXPRESSION_CURRENT_TIME, getExpressionName("ExpressionCurrentTime"));
    expressionNameFromHandleLookup.put(EXPRESSION_FORM_STACK_OPERATION_FIRST_LAST, getExpressionName("ExpressionFormStackFirstLast"));
    expressionNameFromHandleLookup.put(EXPRESSION_FORM_STATUS, getExpressionName("ExpressionFormStatus"));
    expressionNameFromHandleLookup.put(EXPRESSION_DAYS_BETWEEN, getExpressionName("ExpressionDaysBetween"));
    expressionNameFromHandleLookup.put(EXPRESSION_DATE_ARITHMETIC, getExpressionName("ExpressionDateArithmetic"));
    expressionNameFromHandleLookup.put(EXPRESSION_NAME_OF_NUMBER, getExpressionName("ExpressionNameOfNumber"));
    expressionDescriptionsInitialized = true;
  }

  /**
   * Get a FevString holding the display name of the given
   * expression handle.
   */
  public static FevString getExpressionNameFromHandle(
    int handle) {

    // The table is filled on the first call only.
    if (! expressionDescriptionsInitialized) {
      initializedExpressionNames();
    }
    FevString result = expressionNameFromHandleLookup.get(handle);
    // A handle with no entry in the table, for example EXPRESSION_TRUE, is reported through
    // Log.fatal, and null is returned if that call returns.
    if (result == null) {
      Log.fatal("No name for expression handle: %d", handle);
    }

    return result;
  }

 /** getListOfChooseableExpressionHandles
  * <p>
  * The list returned contains the expression types the user can
  * choose for a definition, including the new (undefined) expression.
  */
  public static ArrayList<Integer> getListOfChooseableExpressionHandles() {

    // A fresh list is built on every call, so callers may change it. Each of its 14 handles has
    // both a name entry and a factory case, so every choice can be labelled and instantiated.
    ArrayList<Integer> definitionExpressionHandles =
      new ArrayList<Integer>();

    definitionExpressionHandles.add(EXPRESSION_NEW);
    definitionExpressionHandles.add(EXPRESSION_CONSTANT);
    definitionExpressionHandles.add(EXPRESSION_TEXT_BLOCK);
    definitionExpressionHandles.add(EXPRESSION_FIELD_STATUS);
    definitionExpressionHandles.add(EXPRESSION_COMPARISON);
    definitionExpressionHandles.add(EXPRESSION_LOGICAL);
    definitionExpressionHandles.add(EXPRESSION_ADDSUB);
    definitionExpressionHandles.add(EXPRESSION_MULTDIV);
    definitionExpressionHandles.add(EXPRESSION_FORM_STACK);
    definitionExpressionHandles.add(EXPRESSION_FORM_STACK_OPERATION_ARITHMETIC);
    definitionExpressionHandles.add(EXPRESSION_LOOKUP);
    definitionExpressionHandles.add(EXPRESSION_DAYS_BETWEEN);
    definitionExpressionHandles.add(EXPRESSION_DATE_ARITHMETIC);
    definitionExpressionHandles.add(EXPRESSION_NAME_OF_NUMBER);

    return definitionExpressionHandles;
  }

  public static FevExpression getExpressionFromHandle(
    FevParseElement parentContext, int handle) {

    // Returns a new subclass instance with no data yet, attached to the given parent;
    // constructExpressionFromInputStream fills it by calling read. Unknown handles go to Log.fatal
    // and then yield null.
    switch (handle) {
      case EXPRESSION_NEW:
        return new FevNewExpression(parentContext);
        
      case EXPRESSION_CONSTANT:
        return new FevConstantExpression(parentContext);

      case EXPRESSION_LAST_PAGE:
        return new FevNumberPagesExpression(parentContext);

      case EXPRESSION_PAGE_NUMBER:
        return new FevPageNumberExpression(parentContext);

      case EXPRESSION_CALENDAR:
        return new FevCalendarExpression(parentContext);

      case EXPRESSION_LOOKUP:
        return new FevLookupExpression(parentContext);

      case EXPRESSION_ADDSUB:
        return new FevAddSubExpression(parentContext);

      case EXPRESSION_MULTDIV:
        return new FevMultDivExpression(parentContext);

      case EXPRESSION_FORM_STACK_OPERATION_ARITHMETIC:
        return new FevFormStackOperationArithmeticExpression(parentContext);

      case EXPRESSION_LOGICAL:
        return new FevLogicalExpression(parentContext);

      case EXPRESSION_COMPARISON:
        return new FevComparisonExpression(parentContext);

      case EXPRESSION_FIELD:
        return new FevFieldExpression(parentContext);

      case EXPRESSION_FIELD_STATUS:
        return new FevFieldOrFormStatusExpression(parentContext);

      case EXPRESSION_TEXT_BLOCK:
        return new FevTextBlockExpression(parentContext);

      case EXPRESSION_FORM_STACK:
        return new FevFormStackExpression(parentContext);

      case EXPRESSION_CURRENT_DATE:
        return new FevCurrentDateExpression(parentContext);

      case EXPRESSION_CURRENT_TIME:
        return new FevCurrentTimeExpression(parentContext);

      case EXPRESSION_NAME_OF_NUMBER:
        return new FevNameOfNumberExpression(parentContext);

      case EXPRESSION_FORM_STACK_OPERATION_FIRST_LAST:
        return new FevFormStackOperationFirstLastExpression(parentContext);

      case EXPRESSION_FORM_CODE:
        return new FevFormCodeExpression(parentContext);

      case EXPRESSION_TRUE:
        return new FevTrueExpression(parentContext);

      case EXPRESSION_DAYS_BETWEEN:
        return new FevTimeBetweenExpression(parentContext);

      case EXPRESSION_DATE_ARITHMETIC:
        return new FevDateTimeArithmeticExpression(parentContext);

      default:
        Log.fatal(
          "Unknown expression handle: %d ",
          handle);
        return null;
    }
  }

  /**
   * Writes subclass data only; writeData adds the shared spec and the markers around it.
   */
  public abstract void writeExpressionData(FevOutputStream out)
    throws FevStreamException;

  /**
   * Must read the same fields in the same order as writeExpressionData, because readData checks
   * the end marker right after this call.
   */
  public abstract void readExpressionData(FevInputStream in)
    throws FevStreamException;

 /**
  * Writes the default format spec and the subclass data between
  * begin and end markers.
  */
  public void writeData(FevOutputStream out)
    throws FevStreamException {
    // Stream layout: marker 1700, the possibly-null default spec, the subclass data, then marker
    // 1701; readData expects them in this same order.
    out.writeMarker((short) 1700);
    out.writePossiblyNullTextBlockTermReportFormatSpec(defaultTextBlockTermReportFormatSpec);
    this.writeExpressionData(out);
    out.writeMarker((short) 1701);
  }

  public void readData(FevInputStream in)
    throws FevStreamException {
    in.readMarker((short) 1700);
    defaultTextBlockTermReportFormatSpec = in.readPossiblyNullTextBlockTermReportFormatSpec();
    this.readExpressionData(in);
    in.readMarker((short) 1701);
    // Once loaded, the expression is marked as not being edited.
    this.setBeingEdited(false);
  }

  public static FevExpression constructExpressionFromInputStream(
    FevParseElement parentContext, FevInputStream in)
    throws FevStreamException {
    // The stream must hold the int handle immediately before the expression data, because the
    // handle picks which subclass reads the rest.
    int handle = in.readInt();
    FevExpression result = FevExpression.getExpressionFromHandle(parentContext, handle);
    result.read(in);
    return result;
  }

  public static FevString getStaticMessageScript() {
    // MESSAGE_SCRIPT declares the layout ExpressionMessages, the same ID that getMessageLayoutID
    // returns and under which getExpressionName looks up texts.
    return new FevString(MESSAGE_SCRIPT);
  }

  public static String getMessageLayoutID() {
    return "ExpressionMessages";
  }

  private static FevString getExpressionName(String key) {
    // Example: initializedExpressionNames maps EXPRESSION_ADDSUB to the key ExpressionTotal, which
    // MESSAGE_SCRIPT pairs with the text Add/Subtract.
    return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), key);
  }

  /**
   * Handles are ints above EXPRESSION_BASE. constructExpressionFromInputStream maps a stored int
   * back through these values, so changing a number changes which subclass a stored handle builds.
   */
  public static final int EXPRESSION_BASE = 1000;

  public static final int EXPRESSION_NEW = 1001;
    
  public static final int EXPRESSION_CONSTANT = 1002;

  public static final int EXPRESSION_LAST_PAGE = 1003;

  public static final int EXPRESSION_PAGE_NUMBER = 1004;

  public static final int EXPRESSION_CALENDAR = 1005;

  public static final int EXPRESSION_LOOKUP = 1006;

  public static final int EXPRESSION_UNUSEd = 1007;

  public static final int EXPRESSION_ADDSUB = 1008;

  public static final int EXPRESSION_MULTDIV = 1009;

  public static final int EXPRESSION_FORM_STACK_OPERATION_ARITHMETIC = 1010;

  public static final int EXPRESSION_LOGICAL = 1011;

  public static final int EXPRESSION_COMPARISON = 1012;

  public static final int EXPRESSION_FIELD = 1013;

  public static final int EXPRESSION_FIELD_STATUS = 1014;

  public static final int EXPRESSION_TEXT_BLOCK = 1015;

  public static final int EXPRESSION_FORM_STACK = 1016;

  public static final int EXPRESSION_CURRENT_DATE = 1017;

  public static final int EXPRESSION_CURRENT_TIME = 1018;

  public static final int EXPRESSION_NAME_OF_NUMBER = 1019;

  public static final int EXPRESSION_FORM_STACK_OPERATION_FIRST_LAST = 1020;

  public static final int EXPRESSION_FORM_STATUS = 1021;

  public static final int EXPRESSION_FORM_CODE = 1023;

  public static final int EXPRESSION_TRUE = 1024;

  public static final int EXPRESSION_DAYS_BETWEEN = 1025;

  public static final int EXPRESSION_DATE_ARITHMETIC = 1026;

  /**
   * Each message entry pairs a key with its display text; getExpressionName requests texts by
   * these keys.
   */
  private final static String MESSAGE_SCRIPT = 
    "^layout:ExpressionMessages^^view:messages^" +
    "^message:TextDoesNotFit:The text does not fit in the text block.^" +
    "^message:ExpressionUndefined:Not defined yet^" +
    "^message:ExpressionConstant:Define a constant^" +
    "^message:ExpressionLastPage:Number of last page of report^" +
    "^message:ExpressionPageNumber:Current page number of report^" +
    "^message:ExpressionCalendar:Calendar definitionField^" +
    "^message:ExpressionLookup:Look up a value^" +
    "^message:ExpressionTotal:Add/Subtract^" +
    "^message:ExpressionMultiplicationDivision:Multiply/Divide^" +
    "^message:ExpressionFormStackOperationArithmetic:Operate over a form stack^" +
    "^message:ExpressionYesNo:Test for true or false^" +
    "^message:ExpressionCompare:Compare fields and definitions^" +
    "^message:ExpressionField:A field from a form^" +
    "^message:ExpressionFieldStatus:Get status of this form or a field or the session^" +
    "^message:ExpressionTextBlock:Format a block of text^" +
    "^message:ExpressionFormStack:Get a form stack^" +
    "^message:ExpressionToday:Today's date^" + 
    "^message:ExpressionCurrentTime:The current time^" +
    "^message:ExpressionFormStackCount:Count the forms in a form stack^" +
    "^message:ExpressionFormStackFirstLast:Get the first or last form in a form stack^" +
    "^message:ExpressionPosted:True if the data entry form is posted^" +
    "^message:ExpressionVoided:True if the data entry form is voided^" +
    "^message:ExpressionTrue:Always true^" +
    "^message:ExpressionFormStatus:Status of the form being edited^" +
    "^message:ExpressionDaysBetween:Get time between two dates or timestamps^" +
    "^message:ExpressionDateArithmetic:Compute a date or timestamp^" +
    "^message:ExpressionNameOfNumber:Gets the text name of a quantity^" +
    "^/view^^/layout^";

}
