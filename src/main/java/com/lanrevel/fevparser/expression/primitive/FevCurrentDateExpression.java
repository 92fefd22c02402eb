/*
 * Models a date expression that reads no form fields, so dependency queries return false or null
 * and master-form version fixes do nothing. eval and evaluateToTextBlock each build a new FevDate
 * with its no-argument constructor on every call. The date field is set at construction, shared by
 * copy, and written and read by the stream methods. Text output goes through a date format spec,
 * which evaluateToTextBlock checks for and casts to.
 */
package com.lanrevel.fevparser.expression.primitive;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.fevcalendar.FevDate;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.evaluation.result.FevDateExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevDateExpressionResultType;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevDateTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

import java.util.Date;

public class FevCurrentDateExpression extends FevExpression
{
  private static final byte CURRENT_VERSION=0;
  
  private FevDate date;
  private static FevDateTextBlockTermReportFormatSpec defaultDateTextBlockTermReportFormatSpec=new FevDateTextBlockTermReportFormatSpec(2, 1, 1);

  public FevCurrentDateExpression(FevParseElement parentParseElement) 
  {
    super(parentParseElement);
    // The handle is written and checked by the handle markers in writeExpressionData and
    // readExpressionData.
    handle=1017;
    this.setVersion(CURRENT_VERSION);
    // Captures the moment of construction; readExpressionData replaces it with the streamed date.
    date=new FevDate(new Date());
  }
  
  @Override
  public void fixMasterFormVersions(long masterFormDBVersion) 
  {
  }

  @Override
  public boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState) 
  {
    return false;
  }

  @Override
  public FevParseTraceInfo getDependentInfo(FevString formType, int fieldIndex, FevDBState dbState) 
  {
    return null;
  }

  @Override
  public FevExpressionResult eval(FevExecutionContext executionContext) throws FevReferenceException 
  {
    // The result type comes from getTypeOfExpressionResult, and the value is a FevDate built on
    // each call, not the stored date field.
    return new FevDateExpressionResult(getTypeOfExpressionResult(executionContext.getDBState()), new FevDate());
  }

  @Override
  public FevDateExpressionResultType getTypeOfExpressionResult(FevDBState dbState) 
  {
    return new FevDateExpressionResultType();
  }
  
  @Override
  public FevTextBlock getTextBlockModel(FevDBState dbState, FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec) 
  {
    // Asks the given spec for its date spec's model, so the caller must pass a spec that can
    // supply one.
    return textBlockTermReportFormatSpec.getDateTextBlockTermReportFormatSpec().getTextBlockModel();
  }

  @Override
  public FevTextBlock evaluateToTextBlock(FevExecutionContext executionContext, FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec) 
  {
    // A spec of another class is logged through Log.fatal before the cast below.
    if (!(textBlockTermReportFormatSpec instanceof FevDateTextBlockTermReportFormatSpec))
    {
      Log.fatal("Expecting FevDateTextBlockTermReportFormatSpec. Found: %s ", textBlockTermReportFormatSpec.getClassName()); 
    }
    FevDateTextBlockTermReportFormatSpec dateTextBlockTermReportFormatSpec=(FevDateTextBlockTermReportFormatSpec)textBlockTermReportFormatSpec;
    return dateTextBlockTermReportFormatSpec.getTextBlock(new FevDate());
  }

  public boolean requiresEvaluationAtFormeverCentral()
  {
    return false;
  }

  @Override
  public FevCurrentDateExpression copy(FevParseElement parentParseElement) 
  {
    FevCurrentDateExpression copy=new FevCurrentDateExpression(parentParseElement);
    copy.copyData(this);
    return copy;
  }
  
  private void copyData(FevCurrentDateExpression source)
  {
    super.copyData(source);
    // Assigns the same FevDate reference, so source and copy share one date object.
    date=source.date;
  }

  @Override
  public void writeExpressionData(FevOutputStream out) throws FevStreamException  
  {
    out.writeHandleStartMarker(handle);
    // Only the stored date lies between the handle markers, and readExpressionData reads it back
    // in that position.
    date.write(out);
    out.writeHandleEndMarker(handle);
  }

  @Override
  public void readExpressionData(FevInputStream in) throws FevStreamException 
  {
    in.readHandleStartMarker(handle);
    date=FevDate.constructFevDateFromInputStream(in);
    in.readHandleEndMarker(handle);
  }

  public static FevCurrentDateExpression constructFevCurrentDateExpressionFromInputStream(FevParseElement parentParseElement, FevInputStream in) throws FevStreamException 
  {
    // Reads any expression through the base factory, then checks its class before casting.
    FevExpression expression=FevExpression.constructExpressionFromInputStream(parentParseElement, in);
    if (!(expression instanceof FevCurrentDateExpression))
    {
      Log.fatal("Expecting FevCurrentDateExpression. Found: %s", expression.getClass());
    }
    return (FevCurrentDateExpression)expression;
  }
}
