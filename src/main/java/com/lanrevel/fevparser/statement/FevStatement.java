/*
 * Defines the common base for executable statements in a parsed procedure tree, and maps integer
 * statement handles to concrete statement classes, descriptions and the sets of statement kinds
 * allowed in different procedure contexts. Reading goes through constructStatementFromInputStream,
 * which reads a handle, builds an empty statement of the matching class with
 * getStatementFromHandle, and then has it read itself. Serialization wraps each subclass's
 * writeStatementData and readStatementData output between fixed start and end markers. The only
 * shared mutable state is the static description map, which is built on first lookup. Subclasses
 * supply execute, copy and the per-statement stream format.
 */
package com.lanrevel.fevparser.statement;

import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.primitive.FevNumberPagesExpression;
import com.lanrevel.fevparser.expression.primitive.FevPageNumberExpression;
import com.lanrevel.fevparser.statement.casestatement.FevCaseStatement;
import com.lanrevel.fevparser.statement.createformstatement.FevCreateFormStatement;
import com.lanrevel.fevparser.statement.export.FevExportStatement;
import com.lanrevel.fevparser.statement.filingcabinet.entity.FevEntityFilingCabinetStatement;
import com.lanrevel.fevparser.statement.filingcabinet.fiscal.FevFiscalYearFilingCabinetStatement;
import com.lanrevel.fevparser.statement.report.FevReportStatement;
import com.lanrevel.fevparser.statement.timer.FevTimerStatement;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Abstract parent of every concrete statement; the handle returned by getHandle identifies the
 * kind of statement and is compared against the STATEMENT_ constants below.
 */
public abstract class FevStatement extends FevStatementElement
{
  /**
   * Position of this statement within its enclosing procedure statement; it stays -1 until
   * setIndexInProcedureStatement is called and is carried over by copyData.
   */
  private int indexInProcedureStatement=-1;

  /**
   * Handles are offsets from 20000, so STATEMENT_PROCEDURE is 20001 and STATEMENT_CASE is 20014.
   * constructStatementFromInputStream matches the integer it reads against these values, so
   * changing a number makes previously written data map to a different statement class.
   */
  public final static int STATEMENT_BASE=20000;
  public final static int STATEMENT_PROCEDURE=STATEMENT_BASE+1;
  public final static int STATEMENT_NO_OP=STATEMENT_BASE+2;
  public final static int STATEMENT_SET_FIELD_PROPERTIES=STATEMENT_BASE+3;
  public final static int STATEMENT_PRINT=STATEMENT_BASE+4;
  public final static int STATEMENT_CREATE_FORM=STATEMENT_BASE+5;
  public final static int STATEMENT_PROCESS_FORM_STACK=STATEMENT_BASE+6;
  public final static int STATEMENT_ENTITY_FILING_CABINET=STATEMENT_BASE+7;
  public final static int STATEMENT_FISCAL_YEAR_FILING_CABINET=STATEMENT_BASE+8;
  public final static int STATEMENT_REPORT=STATEMENT_BASE+9;
  public final static int STATEMENT_POST=STATEMENT_BASE+10;
  public final static int STATEMENT_INVALID=STATEMENT_BASE+11;
  public final static int STATEMENT_COMMENT=STATEMENT_BASE+12;
  public final static int STATEMENT_EXECUTE_SUB_PROCEDURE=STATEMENT_BASE+13;
  public final static int STATEMENT_CASE=STATEMENT_BASE+14;
  public final static int STATEMENT_ATTACH=STATEMENT_BASE+15;
  public final static int STATEMENT_FORM_REPORT=STATEMENT_BASE+16;
  public final static int STATEMENT_EXPORT=STATEMENT_BASE+17;
  public final static int STATEMENT_FORM_SELECTION_LIST=STATEMENT_BASE+18;
  public final static int STATEMENT_FORM_EXPORT=STATEMENT_BASE+19;
  public final static int STATEMENT_HIDE_FILE_BUTTON=STATEMENT_BASE+20;
  public final static int STATEMENT_FILE_FORM=STATEMENT_BASE+21;
  public final static int STATEMENT_PRORATE=STATEMENT_BASE+22;
  public final static int STATEMENT_STAMP=STATEMENT_BASE+23;
  public final static int STATEMENT_SET_FORM_PROPERTIES=STATEMENT_BASE+24;
  public final static int STATEMENT_TIMER=STATEMENT_BASE+25;
  public final static int STATEMENT_OFFICE_BACKGROUND=STATEMENT_BASE+26;
  public final static int STATEMENT_EMAIL=STATEMENT_BASE+27;


  /**
   * Runs the statement against the given execution context; each concrete statement supplies its
   * own behaviour.
   */
  public abstract void execute(FevExecutionContext context);

  public FevStatement(FevStatementElement parentStatementElement)
  {
    super(parentStatementElement);
  }

  public int getIndexInProcedureStatement()
  {
    return indexInProcedureStatement;
  }

  public void setIndexInProcedureStatement(int indexInProcedureStatement)
  {
    this.indexInProcedureStatement=indexInProcedureStatement;
  }

  /**
   * Walks up the parse tree to the nearest enclosing statement, returning null when there is no
   * parent or when the parent is a root procedure statement, meaning a procedure with no parent of
   * its own.
   */
  public FevStatement getParentStatement()
  {
    FevParseElement parseElement=getParentParseElement();
    if (parseElement==null)
    {
      return null;
    }
    // A procedure statement with no parent is the top of the tree, so the statement directly
    // inside it reports no parent statement rather than that procedure.
    if (parseElement instanceof FevProcedureStatement && parseElement.getParentParseElement()==null)
    {
      return null;
    }
    // Any parent that is a FevStatementElement, including FevStatement subclasses because
    // FevStatement extends FevStatementElement, is passed over, and that parent's own parent is
    // returned; it is expected to be a FevStatement and Log.fatal reports the class otherwise.
    if (parseElement instanceof FevStatementElement)
    {
      FevStatementElement statementElement=(FevStatementElement)parseElement;
      if (!(parseElement.getParentParseElement() instanceof FevStatement))
      {
        Log.fatal("Expecting FevStatement. Found: %s",parseElement.getClassName());
      }
      return (FevStatement)(statementElement.getParentParseElement());
    }
    // Parents of any other parse-element type are reported through Log.fatal before the cast.
    if (!(parseElement instanceof FevStatement))
    {
      Log.fatal("Expecting FevStatement. Found: %s",parseElement.getClassName());
    }
    return (FevStatement)parseElement;
  }

  /**
   * Defaults to false for every statement class that does not override it.
   */
  public boolean requiresEvaluationOnFormeverCentral()
  {
    return false;
  }

  @Override
  public abstract FevStatement copy(FevParseElement parentParseElement);

  /**
   * Copies the procedure index first and then lets the superclass copy its data, so an overriding
   * copy implementation that calls this gets both levels.
   */
  public void copyData(FevStatement source)
  {
    this.indexInProcedureStatement=source.indexInProcedureStatement;
    super.copyData(source);
  }

  /**
   * The isXxxStatement tests all compare getHandle against a single constant, so they depend on
   * each subclass reporting its own handle.
   */
  public boolean isNoOpStatement()
  {
    return getHandle()==STATEMENT_NO_OP;
  }

  public boolean isCaseStatement()
  {
    return getHandle()==STATEMENT_CASE;
  }

  public boolean isProcessFormStackStatement()
  {
    return getHandle()==STATEMENT_PROCESS_FORM_STACK;
  }

  public boolean isAttachStatement()
  {
    return getHandle()==STATEMENT_ATTACH;
  }

  public boolean isEntityFilingCabinetStatement()
  {
    return getHandle()==STATEMENT_ENTITY_FILING_CABINET;
  }

  public boolean isOfficeBackgroundStatement()
  {
    return getHandle()==STATEMENT_OFFICE_BACKGROUND;
  }

  public boolean isFiscalFilingCabinetStatement()
  {
    return getHandle()==STATEMENT_FISCAL_YEAR_FILING_CABINET;
  }

  //This must be overridden if the statement is to be acceptable to a report action.
  public boolean isSuitableForActiveReportAction()
  {
    return false;
  }

  /**
   * Statement classes that are described to users must override this; the base version reports the
   * missing description through Log.fatal and returns null if that call returns.
   */
  public FevString getStatementDescription()
  {
    Log.fatal("No description set up for statement: %s",getClass());
    return null;
  }

  /**
   * Concatenates the page-number expression lists of the given elements in input order, skipping
   * null lists. The result stays null until some element returns a non-null list, so an empty
   * input or all-null lists give null rather than an empty list. For example, lists [a], null and
   * [b, c] combine to [a, b, c].
   */
  protected static ArrayList<FevPageNumberExpression> combinePageNumberLists(ArrayList<? extends FevParseElement> statements)
  {
    ArrayList<FevPageNumberExpression> combinedList=null;
    for (int listIndex=0;listIndex<statements.size();listIndex++)
    {
      // Each element's list is appended with addAll, so duplicates across elements are kept.
      ArrayList<FevPageNumberExpression> statementExpressions=statements.get(listIndex).getPageNumberExpressions();
      if (statementExpressions!=null)
      {
        if (combinedList==null)
        {
          combinedList=new ArrayList<FevPageNumberExpression>();
        }
        combinedList.addAll(statementExpressions);
      }
    }
    return combinedList;
  }

  /**
   * Same merge as combinePageNumberLists but for number-of-pages expressions, and it accepts only
   * statements. A null result means no statement returned a list, while an empty non-null result
   * means at least one returned an empty list.
   */
  protected static ArrayList<FevNumberPagesExpression> combineLastPageLists(ArrayList<FevStatement> statements)
  {
    ArrayList<FevNumberPagesExpression> combinedList=null;
    for (int listIndex=0;listIndex<statements.size();listIndex++)
    {
      ArrayList<FevNumberPagesExpression> statementNumberPagesExpressions=statements.get(listIndex).getNumberPagesExpressions();
      if (statementNumberPagesExpressions!=null)
      {
        if (combinedList==null)
        {
          combinedList=new ArrayList<FevNumberPagesExpression>();
        }
        combinedList.addAll(statementNumberPagesExpressions);
      }
    }
    return combinedList;
  }

  /**
   * The base version returns a new empty list on each call, so a caller that adds to the result
   * changes nothing held by the statement.
   */
  public ArrayList<FevPostStatement> getPostStatements()
  {
    return new ArrayList<FevPostStatement>();
  }

  /**
   * Like getPostStatements, the base version returns a new empty list on each call.
   */
  public ArrayList<FevAttachStatement> getAttachStatements()
  {
    return new ArrayList<FevAttachStatement>();
  }

  /**
   * Factory used when reading a stream; it creates an empty statement of the class matching the
   * handle, attached to the given parent, ready to have its data read in.
   */
  public static FevStatement getStatementFromHandle(FevStatementElement parentStatementElement,int statementHandle)
  {
  switch (statementHandle)
  {
    case STATEMENT_PROCEDURE:return new FevProcedureStatement(parentStatementElement);
    case STATEMENT_NO_OP:return new FevNoOpStatement(parentStatementElement);
    case STATEMENT_SET_FIELD_PROPERTIES:return new FevSetFieldPropertiesStatement(parentStatementElement);
    case STATEMENT_PRINT:return new FevPrintStatement(parentStatementElement);
    case STATEMENT_CREATE_FORM:return new FevCreateFormStatement(parentStatementElement);
    case STATEMENT_PROCESS_FORM_STACK:return new FevProcessFormStackStatement(parentStatementElement);
    case STATEMENT_ENTITY_FILING_CABINET:return new FevEntityFilingCabinetStatement(parentStatementElement);
    case STATEMENT_FISCAL_YEAR_FILING_CABINET:return new FevFiscalYearFilingCabinetStatement(parentStatementElement);
    case STATEMENT_REPORT:return new FevReportStatement(parentStatementElement);
    case STATEMENT_POST:return new FevPostStatement(parentStatementElement);
    case STATEMENT_INVALID:return new FevInvalidStatement(parentStatementElement);
    case STATEMENT_COMMENT:return new FevCommentStatement(parentStatementElement);
    case STATEMENT_EXECUTE_SUB_PROCEDURE:return new FevExecuteSubProcedureStatement(parentStatementElement);
    case STATEMENT_CASE:return new FevCaseStatement(parentStatementElement);
    case STATEMENT_ATTACH:return new FevAttachStatement(parentStatementElement);
    case STATEMENT_FORM_REPORT:return new FevFormReportStatement(parentStatementElement);
    case STATEMENT_EXPORT:return new FevExportStatement(parentStatementElement);
    case STATEMENT_FORM_SELECTION_LIST:return new FevFormSelectionListStatement(parentStatementElement);
    case STATEMENT_FORM_EXPORT:return new FevFormExportStatement(parentStatementElement);
    case STATEMENT_HIDE_FILE_BUTTON:return new FevHideFileButtonStatement(parentStatementElement);
    case STATEMENT_FILE_FORM:return new FevFileFormStatement(parentStatementElement);
    case STATEMENT_PRORATE:return new FevProrateStatement(parentStatementElement);
    case STATEMENT_SET_FORM_PROPERTIES:return new FevSetFormPropertiesStatement(parentStatementElement);
    case STATEMENT_TIMER:return new FevTimerStatement(parentStatementElement);
    case STATEMENT_OFFICE_BACKGROUND:return new FevOfficeBackgroundStatement(parentStatementElement);

    // Any handle without a case here, including values outside the STATEMENT_ range, is reported
    // through Log.fatal, and null is returned if that call returns.
    default: {
          Log.fatal("No statement associated with statement handle: %d",statementHandle);return null;
        }
  }
}



  /**
   * Maps each statement handle to the description supplied by its class's static
   * getStaticStatementDescription; it is null until the first lookup or an explicit setup call.
   */
  private static HashMap<Integer,FevString> statementDescriptionFromHandleLookup;

  /**
   * Replaces the whole map on each call, reading each description once from its class; a handle
   * that is not put here has no description, and getStatementDescriptionFromHandle reports it as
   * fatal.
   */
  public static void setUpStatementDescriptionFromHandleLookup()
  {
     statementDescriptionFromHandleLookup=new HashMap<Integer,FevString>();

     statementDescriptionFromHandleLookup.put(STATEMENT_ATTACH, FevAttachStatement.getStaticStatementDescription());
     statementDescriptionFromHandleLookup.put(STATEMENT_CASE, FevCaseStatement.getStaticStatementDescription());
     statementDescriptionFromHandleLookup.put(STATEMENT_COMMENT, FevCommentStatement.getStaticStatementDescription());
     statementDescriptionFromHandleLookup.put(STATEMENT_ENTITY_FILING_CABINET, FevEntityFilingCabinetStatement.getStaticStatementDescription());
     statementDescriptionFromHandleLookup.put(STATEMENT_EXECUTE_SUB_PROCEDURE, FevExecuteSubProcedureStatement.getStaticStatementDescription());
     statementDescriptionFromHandleLookup.put(STATEMENT_FISCAL_YEAR_FILING_CABINET, FevFiscalYearFilingCabinetStatement.getStaticStatementDescription());
     statementDescriptionFromHandleLookup.put(STATEMENT_INVALID, FevInvalidStatement.getStaticStatementDescription());
     statementDescriptionFromHandleLookup.put(STATEMENT_NO_OP, FevNoOpStatement.getStaticStatementDescription());
     statementDescriptionFromHandleLookup.put(STATEMENT_POST, FevPostStatement.getStaticStatementDescription());
     statementDescriptionFromHandleLookup.put(STATEMENT_PRINT, FevPrintStatement.getStaticStatementDescription());
     statementDescriptionFromHandleLookup.put(STATEMENT_PROCEDURE, FevProcedureStatement.getStaticStatementDescription());
     statementDescriptionFromHandleLookup.put(STATEMENT_PROCESS_FORM_STACK, FevProcessFormStackStatement.getStaticStatementDescription());
     statementDescriptionFromHandleLookup.put(STATEMENT_REPORT, FevReportStatement.getStaticStatementDescription());
     statementDescriptionFromHandleLookup.put(STATEMENT_EXPORT, FevExportStatement.getStaticStatementDescription());
     statementDescriptionFromHandleLookup.put(STATEMENT_SET_FIELD_PROPERTIES, FevSetFieldPropertiesStatement.getStaticStatementDescription());
     statementDescriptionFromHandleLookup.put(STATEMENT_FORM_REPORT, FevFormReportStatement.getStaticStatementDescription());
     statementDescriptionFromHandleLookup.put(STATEMENT_FORM_EXPORT, FevFormExportStatement.getStaticStatementDescription());
     statementDescriptionFromHandleLookup.put(STATEMENT_FORM_SELECTION_LIST, FevFormSelectionListStatement.getStaticStatementDescription());
     statementDescriptionFromHandleLookup.put(STATEMENT_HIDE_FILE_BUTTON, FevHideFileButtonStatement.getStaticStatementDescription());
     statementDescriptionFromHandleLookup.put(STATEMENT_FILE_FORM, FevFileFormStatement.getStaticStatementDescription());
     statementDescriptionFromHandleLookup.put(STATEMENT_PRORATE, FevProrateStatement.getStaticStatementDescription());
     statementDescriptionFromHandleLookup.put(STATEMENT_SET_FORM_PROPERTIES, FevSetFormPropertiesStatement.getStaticStatementDescription());
     statementDescriptionFromHandleLookup.put(STATEMENT_TIMER, FevTimerStatement.getStaticStatementDescription());
     statementDescriptionFromHandleLookup.put(STATEMENT_OFFICE_BACKGROUND, FevOfficeBackgroundStatement.getStaticStatementDescription());
     statementDescriptionFromHandleLookup.put(STATEMENT_CREATE_FORM, FevCreateFormStatement.getStaticStatementDescription());
  }

  /**
   * Builds the description map lazily on first use, then returns the stored description for the
   * handle.
   */
  public static FevString getStatementDescriptionFromHandle(int statementHandle)
  {
    if (statementDescriptionFromHandleLookup==null)
    {
      setUpStatementDescriptionFromHandleLookup();
    }
    FevString statementDescription=statementDescriptionFromHandleLookup.get(statementHandle);
    // A handle missing from the map is reported through Log.fatal, and null is returned if that
    // call returns.
    if (statementDescription==null)
    {
      Log.fatal("Statement handle has no description: %d",statementHandle);
      return null;
    }
    return statementDescription;
  }

  /**
   * Handles of the statement kinds offered for general selection, in a fixed order; each call
   * builds a new list, so callers may reorder or filter it freely.
   */
  public static ArrayList<Integer> getListOfChoosableStatementHandles()
  {
    ArrayList<Integer> choosableStatementHandles=new ArrayList<Integer>();

    choosableStatementHandles.add(STATEMENT_NO_OP);
    choosableStatementHandles.add(STATEMENT_PROCESS_FORM_STACK);
    choosableStatementHandles.add(STATEMENT_ENTITY_FILING_CABINET);
    choosableStatementHandles.add(STATEMENT_FISCAL_YEAR_FILING_CABINET);
    choosableStatementHandles.add(STATEMENT_POST);
    choosableStatementHandles.add(STATEMENT_SET_FIELD_PROPERTIES);
    choosableStatementHandles.add(STATEMENT_PRINT);
    choosableStatementHandles.add(STATEMENT_REPORT);
    choosableStatementHandles.add(STATEMENT_EXPORT);
    choosableStatementHandles.add(STATEMENT_INVALID);
    choosableStatementHandles.add(STATEMENT_COMMENT);
    choosableStatementHandles.add(STATEMENT_EXECUTE_SUB_PROCEDURE);
    choosableStatementHandles.add(STATEMENT_CASE);
    choosableStatementHandles.add(STATEMENT_ATTACH);
    choosableStatementHandles.add(STATEMENT_FORM_REPORT);
    choosableStatementHandles.add(STATEMENT_FORM_EXPORT);
    choosableStatementHandles.add(STATEMENT_FORM_SELECTION_LIST);
    choosableStatementHandles.add(STATEMENT_FILE_FORM);
    choosableStatementHandles.add(STATEMENT_PRORATE);
    choosableStatementHandles.add(STATEMENT_SET_FORM_PROPERTIES);
    choosableStatementHandles.add(STATEMENT_TIMER);
    choosableStatementHandles.add(STATEMENT_OFFICE_BACKGROUND);
    choosableStatementHandles.add(STATEMENT_CREATE_FORM);

    return choosableStatementHandles;
  }

  /**
   * Narrower set of ten handles allowed in an action field procedure; it is also a new list on
   * each call.
   */
  public static ArrayList<Integer> getListOfAcceptableActionFieldProcedureStatementHandles()
  {
    ArrayList<Integer> choosableStatementHandles=new ArrayList<Integer>();

    choosableStatementHandles.add(STATEMENT_NO_OP);
    choosableStatementHandles.add(STATEMENT_SET_FIELD_PROPERTIES);
    choosableStatementHandles.add(STATEMENT_CASE);
    choosableStatementHandles.add(STATEMENT_FILE_FORM);
    choosableStatementHandles.add(STATEMENT_FORM_SELECTION_LIST);
    choosableStatementHandles.add(STATEMENT_FORM_REPORT);
    choosableStatementHandles.add(STATEMENT_FORM_EXPORT);
    choosableStatementHandles.add(STATEMENT_TIMER);

    // Process-form-stack and create-form are appended after the other eight, so the list order is
    // not the same as the handle order.
    choosableStatementHandles.add(STATEMENT_PROCESS_FORM_STACK);
    choosableStatementHandles.add(STATEMENT_CREATE_FORM);

    return choosableStatementHandles;
  }

  /**
   * Only no-op and form-report statements may run in display mode; this reads the handle field
   * directly rather than through getHandle.
   */
  public boolean isAcceptableToExecuteInDisplayMode()
  {
    return this.handle==STATEMENT_NO_OP || this.handle==STATEMENT_FORM_REPORT;
  }

  /**
   * Six handles allowed in a validity field procedure; among the lists here, this is the only one
   * besides the general list that includes STATEMENT_INVALID.
   */
  public static ArrayList<Integer> getListOfAcceptableOnValidityFieldProcedureStatementHandles()
  {
    ArrayList<Integer> choosableStatementHandles=new ArrayList<Integer>();

    choosableStatementHandles.add(STATEMENT_NO_OP);
    choosableStatementHandles.add(STATEMENT_INVALID);
    choosableStatementHandles.add(STATEMENT_CASE);
    choosableStatementHandles.add(STATEMENT_PRORATE);
    choosableStatementHandles.add(STATEMENT_SET_FORM_PROPERTIES);

    choosableStatementHandles.add(STATEMENT_PROCESS_FORM_STACK);

    return choosableStatementHandles;
  }

  /**
   * Five handles allowed in an on-change field procedure: the validity set without invalid and
   * process-form-stack, plus set-field-properties.
   */
  public static ArrayList<Integer> getListOfAcceptableOnChangeFieldPStatementHandles()
  {
    ArrayList<Integer> choosableStatementHandles=new ArrayList<Integer>();

    choosableStatementHandles.add(STATEMENT_NO_OP);
    choosableStatementHandles.add(STATEMENT_SET_FIELD_PROPERTIES);
    choosableStatementHandles.add(STATEMENT_CASE);
    choosableStatementHandles.add(STATEMENT_PRORATE);
    choosableStatementHandles.add(STATEMENT_SET_FORM_PROPERTIES);


    return choosableStatementHandles;
  }

  /**
   * Each subclass writes only its own fields here; writeData adds the framing markers around them.
   */
  public abstract void writeStatementData(FevOutputStream out) throws FevStreamException;
  @Override
  public void writeData(FevOutputStream out) throws FevStreamException
  {
    // The 1704 and 1705 markers bracket every statement's data, and readData expects the same pair
    // in the same order, so a subclass's readStatementData must consume exactly what its
    // writeStatementData produced.
    out.writeMarker((short)1704);//statement start marker
    writeStatementData(out);
    out.writeMarker((short)1705);//statement end marker
  }

  /**
   * Counterpart of writeStatementData; it must read the fields back in the order they were
   * written, between the markers that readData checks.
   */
  public abstract void readStatementData(FevInputStream in) throws FevStreamException;
  @Override
  public void readData(FevInputStream in) throws FevStreamException
  {
    in.readMarker((short)1704);//statement start marker
    readStatementData(in);
    in.readMarker((short)1705);//statement end marker
  }

  /**
   * Reads the statement handle as an int before the statement body, builds the matching empty
   * statement through getStatementFromHandle, and then has it read its own data from the same
   * stream.
   */
  public static FevStatement constructStatementFromInputStream(FevStatementElement parentStatement,FevInputStream in) throws FevStreamException
  {
    int statementHandle=in.readInt();
    FevStatement statement=FevStatement.getStatementFromHandle(parentStatement,statementHandle);
    // read is called on the newly built statement, so it consumes the rest of this statement's
    // data from the stream and leaves the stream at whatever follows.
    statement.read(in);
    return statement;
  }



}
