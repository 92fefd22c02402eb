/*
 * Carries a calendar date produced by evaluation and formats it through a date-specific report
 * format spec. getTextBlock insists that the spec passed in is a date format spec and lets that
 * spec build the text block from the date, so the font argument plays no part here. Comparison
 * checks that the other result is also a date result and then defers to the date's own ordering.
 */
package com.lanrevel.fevparser.expression.evaluation.result;

import com.lanrevel.fev.fevcalendar.FevDate;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.type.FevDateExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevDateTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

public class FevDateExpressionResult extends FevExpressionResult
{
  private FevDate dateResult;

  public FevDateExpressionResult(FevDateExpressionResultType dateExpressionResultType,FevDate dateResult)
  {
    super(dateExpressionResultType);
    this.dateResult = dateResult;
  }

  public FevDate getDateResult()
  {
    return dateResult;
  }

  public FevDateExpressionResultType getDateExpressionResultType()
  {
    FevExpressionResultType expressionResultType = getExpressionResultType();
    if(!(expressionResultType instanceof FevDateExpressionResultType))
    {
      Log.fatal("Expecting FevDateExpressionResultType. Found: %s",
          expressionResultType.getClassName());
    }
    return ((FevDateExpressionResultType) expressionResultType);
  }

  @Override
  public FevTextBlock getTextBlock(FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec,
		  FevFont font)
  {
    // A null spec also fails this instanceof test, so dates always need a date format spec, unlike
    // the results that require null.
    if(!(textBlockTermReportFormatSpec instanceof FevDateTextBlockTermReportFormatSpec))
    {
      Log.fatal("Expecting FevDateTextBlockTermReportFormatSpec. Found: %s",
          textBlockTermReportFormatSpec.getClassName());
    }
    FevDateTextBlockTermReportFormatSpec dateTextBlockTermReportFormatSpec = (FevDateTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec;
    return (dateTextBlockTermReportFormatSpec.getTextBlock(dateResult));
  }

  @Override
  protected int specializedCompareTo(FevExpressionResult comparee,FevExecutionContext executionContext)
  {
    if(!(comparee instanceof FevDateExpressionResult))
    {
      Log.fatal("Attempt to compare non date expression result with date expression result. Class is: %s",
          comparee.getClassName());
    }
    FevDateExpressionResult compareeDateExpressionResult = (FevDateExpressionResult) comparee;
    // The sign from FevDate.compareTo is passed through unchanged, and the base compare method
    // reads it to decide equality or order.
    return (dateResult.compareTo(compareeDateExpressionResult.dateResult));
  }
}
