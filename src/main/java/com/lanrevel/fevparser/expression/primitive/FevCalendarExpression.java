/*
 * Models a calendar reference built from three cycled choices (a selector, a selectee and a
 * relationship) plus an optional form-stack container expression. Only the current accounting
 * period and the current fiscal year are evaluated, typed and rendered, and other selector or
 * selectee values reach Log.fatal and return null. The layout script shows the three choices and a
 * container chooser whose IDs match the stateIDs the layout handlers test, and each click advances
 * one choice with wraparound. Dependency checks and version fixes are passed to the container when
 * one is present.
 */
package com.lanrevel.fevparser.expression.primitive;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fev.fevcalendar.FevFiscalYearRef;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFieldChooserState;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.evaluation.result.FevAccountingPeriodExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevFiscalYearExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevAccountingPeriodExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevFiscalYearExpressionResultType;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.expression.formstack.FevFormStackExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevCalendarExpression extends FevExpression 
{
  private static final byte CURRENT_VERSION=0;
  
  /**
   * Selector values are indexes into the selector choice list of LAYOUT_SCRIPT, in the same order
   * from current (0) to next (8), so getChoiceValueFromLayoutableObject can return the field
   * directly.
   */
  private static final int SELECTOR_CURRENT=0;
  private static final int SELECTOR_FIRST=1;
  private static final int SELECTOR_SECOND=2;
  private static final int SELECTOR_THIRD=3;
  private static final int SELECTOR_FOURTH=4;
  private static final int SELECTOR_LAST=5;
  private static final int SELECTOR_COUNT=6;
  private static final int SELECTOR_PREVIOUS=7;
  private static final int SELECTOR_NEXT=8;
  private static final int MAXIMUM_SELECTOR=SELECTOR_NEXT;
  
  /**
   * Selectee values follow the selectee choice list of LAYOUT_SCRIPT, from accounting period (0)
   * through calendar year (5).
   */
  private static final int SELECTEE_ACCOUNTING_PERIOD=0;
  private static final int SELECTEE_FISCAL_YEAR=1;
  private static final int SELECTEE_DAY=2;
  private static final int SELECTEE_WEEK=3;
  private static final int SELECTEE_CALENDAR_MONTH=4;
  private static final int SELECTEE_CALENDAR_YEAR=5;
  private static final int MAXIMUM_SELECTEE=SELECTEE_CALENDAR_YEAR;
  
  /**
   * Relationship values follow the relationship choice list of LAYOUT_SCRIPT, from of (0) through
   * that contains (4).
   */
  private static final int RELATIONSHIP_OF=0;
  private static final int RELATIONSHIP_AFTER=1;
  private static final int RELATIONSHIP_BEFORE=2;
  private static final int RELATIONSHIP_IN=3;
  private static final int RELATIONSHIP_THAT_CONTAINS=4;
  private static final int MAXIMUM_RELATIONSHIP=RELATIONSHIP_THAT_CONTAINS;
  
  /**
   * The three choice fields start at 0, so a fresh expression reads as current, accounting period,
   * of, with no container.
   */
  private int selector;
  private int selectee;
  private int relationship;
  private FevFormStackExpression containerExpression;

  /**
   * Sets the selector and selectee explicitly; relationship stays at 0 (of) and no container is
   * set, which is a combination eval handles.
   */
  public static FevCalendarExpression getCurrentPeriodExpression(FevParseElement parentParseElement)
  {
    FevCalendarExpression currentPeriodExpression=new FevCalendarExpression(parentParseElement);
    currentPeriodExpression.selector=SELECTOR_CURRENT;
    currentPeriodExpression.selectee=SELECTEE_ACCOUNTING_PERIOD;
    return currentPeriodExpression;
  }

  public FevCalendarExpression(FevParseElement parentParseElement) 
  {
    super(parentParseElement);
    // The handle is written and checked by the handle start and end markers in writeExpressionData
    // and readExpressionData.
    handle=1005;
    this.setVersion(CURRENT_VERSION);
  }

  @Override
  public void fixMasterFormVersions(long masterFormDBVersion) 
  {
    if (containerExpression!=null) containerExpression.fixMasterFormVersions(masterFormDBVersion);
  }

  @Override
  public boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState) 
  {
    if (containerExpression!=null) return containerExpression.isDependentOn(formType, fieldIndex, dbState);
    // Without a container no form field is referenced, so nothing counts as a dependency.
    return false;
  }

  @Override
  public FevParseTraceInfo getDependentInfo(FevString formType, int fieldIndex, FevDBState dbState) 
  {
    // Trace info pairs this expression's description with the container and is built only when the
    // container itself reports the dependency.
    if (containerExpression!=null && containerExpression.isDependentOn(formType, fieldIndex, dbState)) 
      return new FevParseTraceInfo(getDescription(), containerExpression);
    return null;
  }

  @Override
  public FevExpressionResult eval(FevExecutionContext executionContext) throws FevReferenceException 
  {
    // Only the current selector is evaluated; relationship and container take no part in the
    // result.
    if (selector==SELECTOR_CURRENT)
    {
      if (selectee==SELECTEE_ACCOUNTING_PERIOD)
      {
        return new FevAccountingPeriodExpressionResult(new FevAccountingPeriodExpressionResultType(), executionContext.getAccountingPeriod());
      }
      else if (selectee==SELECTEE_FISCAL_YEAR)
      {
        // The fiscal year is derived from the execution context's current accounting period, not
        // stored separately.
        FevAccountingPeriodRef currentPeriodRef=executionContext.getAccountingPeriod();
        FevFiscalYearRef currentFiscalYear=currentPeriodRef.getFiscalYearRef();
        return new FevFiscalYearExpressionResult(new FevFiscalYearExpressionResultType(), currentFiscalYear);
      }
      else
      {
        Log.fatal("Invalid selectee: %d", selectee);
        return null;
      }
    }
    else
    {
      Log.fatal("only current period or fy is supported.");
      return null;
    }
  }

  @Override
  public FevExpressionResultType getTypeOfExpressionResult(FevDBState dbState)  
  {
    // Branches exactly as eval does, giving the type that matches each result eval builds.
    if (selector==SELECTOR_CURRENT)
    {
      if (selectee==SELECTEE_ACCOUNTING_PERIOD)
      {
        return new FevAccountingPeriodExpressionResultType();
      }
      else if (selectee==SELECTEE_FISCAL_YEAR)
      {
        return new FevFiscalYearExpressionResultType();
      }
      else
      {
        Log.fatal("Invalid selectee: %d", selectee);
        return null;
      }
    }
    else
    {
      Log.fatal("only current period or fy is supported.");
      return null;
    }
  }
  
  @Override
  public FevTextBlock getTextBlockModel(FevDBState dbState, FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec) 
  {
    // Returns the period or fiscal-year text model in the default font as a layout template,
    // without consulting any execution context.
    if (selector==SELECTOR_CURRENT)
    {
      if (selectee==SELECTEE_ACCOUNTING_PERIOD)
      {
        return new FevTextBlock(FevAccountingPeriodRef.getPeriodTextModel(), FevFont.getDefaultFont());
      }
      else if (selectee==SELECTEE_FISCAL_YEAR)
      {
        return new FevTextBlock(FevFiscalYearRef.getFiscalYearTextModel(), FevFont.getDefaultFont());
      }
      else
      {
        Log.fatal("Invalid selectee: %d", selectee);
        return null;
      }
    }
    else
    {
      Log.fatal("only current period or fy is supported at this time.");
      return null;
    }
  }

  @Override
  public FevTextBlock evaluateToTextBlock(FevExecutionContext executionContext, FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec) 
  {
    // Evaluates first, then renders only results whose type reports an accounting period; a
    // reference failure from eval is logged through Log.fatal.
    FevExpressionResult expressionResult=null;
    try
    {
      expressionResult=eval(executionContext);
    }
    catch (FevReferenceException e)
    {
      Log.fatal("Exception not handled "+e);
    }
    if (expressionResult.getExpressionResultType().isAccountingPeriodType())
    {
      return expressionResult.getTextBlock(textBlockTermReportFormatSpec, FevFont.getDefaultFont());
    }
    else
    {
      Log.fatal("Not implemented yet");
      return null;
    }
  }

  @Override
  public FevCalendarExpression copy(FevParseElement parentParseElement) 
  {
    FevCalendarExpression copy=new FevCalendarExpression(parentParseElement);
    copy.copyData(this);
    return copy;
  }
  
  private void copyData(FevCalendarExpression source)
  {
    // Base-class data is copied first; previousMasterFormFieldPath is not carried over, so the
    // copy starts with no remembered container selection.
    super.copyData(source);
    selector=source.selector;
    selectee=source.selectee;
    relationship=source.relationship;
    // The copy gets the container's own copy, with the copy as its parent, so the source and the
    // copy do not hold the same container object.
    if (source.containerExpression!=null) containerExpression=source.containerExpression.copy(this);
  }

  @Override
  public void writeExpressionData(FevOutputStream out) throws FevStreamException  
  {
    // Order is selector, selectee, relationship, then the container or its null form;
    // readExpressionData consumes the same order.
    out.writeHandleStartMarker(handle);
    out.writeInt(selector);
    out.writeInt(selectee);
    out.writeInt(relationship);
    out.writePossiblyNullExpression(containerExpression);
    out.writeHandleEndMarker(handle);
  }

  @Override
  public void readExpressionData(FevInputStream in) throws FevStreamException 
  {
    in.readHandleStartMarker(handle);
    selector=in.readInt();
    selectee=in.readInt();
    relationship=in.readInt();
    // The result is cast to FevFormStackExpression, so a stream holding another expression type
    // here throws ClassCastException.
    containerExpression=(FevFormStackExpression)in.readPossiblyNullExpression(this);
    in.readHandleEndMarker(handle);
  }

  public static FevCalendarExpression constructFevCurrentDateExpressionFromInputStream(FevParseElement parentParseElement, FevInputStream in) throws FevStreamException 
  {
    // Reads whatever expression the stream holds through the base factory, then checks that it is
    // a calendar expression before the cast.
    FevExpression expression=FevExpression.constructExpressionFromInputStream(parentParseElement, in);
    if (!(expression instanceof FevCalendarExpression))
    {
      Log.fatal("Expecting FevCalendarExpression. Found: %s", expression.getClass());
    }
    return (FevCalendarExpression)expression;
  }
  
  /**
   * The choice and fieldChooser IDs here (selector, selectee, relationship, container) are the
   * stateIDs the handlers below compare case-insensitively, and each choice list is in the same
   * order as its constants.
   */
  private static final String LAYOUT_SCRIPT=
      "^layout:FevCalendarExpression^"+
      "^view:init^"+
      "\n"+
      "  ^choice:selector:current;first;second;third;fourth;last;count;previous;next^" +
      " ^choice:selectee:accounting period;fiscal year;day;week;calendar month;calendar year^" +
      " ^choice:relationship:of;after;before;in;that contains^" +
      " ^fieldChooser:container:references allowed:no field selected^" +
      " \n"+
      "\n"+
      "^/view^"+
      "^/layout^";
  
  /**
   * Both this and getLayoutScript build a new FevString from the same script text on every call.
   */
  public static FevString getStaticLayoutScript()
  {
    return new FevString(LAYOUT_SCRIPT);
  }

  @Override
  public FevString getLayoutScript() 
  {
    return new FevString(LAYOUT_SCRIPT);
  }

  @Override
  public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) 
  {
    // marginGroup is always shown; every other group is decided by the base class.
    if (groupID.equalsIgnoreCase("marginGroup"))
    {
      return true;
    }
    return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
  }

  @Override
  public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) 
  {
    // Returns the stored index, which picks the matching label in the choice list; an unknown ID
    // is logged and gets -2.
    if (stateID.equalsIgnoreCase("selector"))
    {
      return selector;
    }
    else if (stateID.equalsIgnoreCase("selectee"))
    {
      return selectee;
    }
    else if (stateID.equalsIgnoreCase("relationship"))
    {
      return relationship;
    }
    else
    {
      Log.fatal("Unknown stateID for getChoiceValueFromLayoutableObject: %s", stateID);
      return -2;
    }
  }

  @Override
  public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint) 
  {
    String stateID=choiceStateObject.getID();
    if (stateID.equalsIgnoreCase("selector"))
    {
      // Advances one step and wraps to the first value. Example: selector at next (8) becomes 9,
      // exceeds MAXIMUM_SELECTOR and resets to current (0); relationship at that contains (4)
      // wraps to of (0) the same way.
      selector++;
      if (selector>MAXIMUM_SELECTOR) selector=SELECTOR_CURRENT;
    }
    else if (stateID.equalsIgnoreCase("selectee"))
    {
      selectee++;
      if (selectee>MAXIMUM_SELECTEE) selectee=SELECTEE_ACCOUNTING_PERIOD;
    }
    else if (stateID.equalsIgnoreCase("relationship"))
    {
      relationship++;
      if (relationship>MAXIMUM_RELATIONSHIP) relationship=RELATIONSHIP_OF;
    }
    else
    {
      Log.fatal("Unknown stateID for handleStateEventChoiceClick: %s", stateID);
    }
    return FevEditingMessages.NO_MESSAGE;
  }

  @Override
  public boolean isFieldAppropriateForChoosing(FevParseContext parseContext, FevField field, String stateID) 
  {
    // Returns false for every field offered to the container chooser.
    if (stateID.equalsIgnoreCase("container"))
    {
      return false;
    }
    else
    {
      Log.fatal("Unknown stateID for isFieldAppropriateForChoosing: %s", stateID);
      return false;
    }
  }

  /**
   * Holds the last container selection that pointed at a field; getPreviousMasterFormFieldPath
   * returns it whatever ID is passed.
   */
  private FevMasterFormFieldPath previousMasterFormFieldPath;
  @Override
  public FevMasterFormFieldPath getCurrentMasterFormFieldPath(FevParseContext parseContext, String stateID) 
  {
    if (stateID.equalsIgnoreCase("container"))
    {
      return null;
    }
    else
    {
      Log.fatal("Unknown stateID for isFieldAppropriateForChoosing: %s", stateID);
      return null;
    }
  }

  @Override
  public FevEditingMessages handleFieldSelectedClick(FevParseContext parseContext, FevDIFieldChooserState fieldChooserStateObject, FevMasterFormFieldPath masterFormFieldPath) 
  {
    String stateID=fieldChooserStateObject.getID();
    if (stateID.equalsIgnoreCase("container"))
    {
      // Paths that do not point at a field are ignored, leaving any earlier remembered path in
      // place.
      if (masterFormFieldPath.isPointingToAField()) previousMasterFormFieldPath=masterFormFieldPath;
      return FevEditingMessages.NO_MESSAGE; 
    }
    else
    {
      Log.fatal("Unknown stateID for handleFieldSelectedClick: %s", stateID);
      return null;
    }
  }

  @Override
  public FevMasterFormFieldPath getPreviousMasterFormFieldPath(String ID) 
  {
    return previousMasterFormFieldPath;
  }

  /**
   * The layout name in this script matches the ID that getMessageLayoutID returns.
   */
  private static final String MESSAGE_SCRIPT="^layout:calendarExpressionMessages^"+"^view:messages^"+"^/view^"+"^/layout^";
  
  public static FevString getStaticMessageScript()
  {
    return new FevString(MESSAGE_SCRIPT);
  }

  public static String getMessageLayoutID()
  {
    return "calendarExpressionMessages";
  }
}
