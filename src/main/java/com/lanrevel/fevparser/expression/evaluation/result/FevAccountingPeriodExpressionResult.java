/*
 * Wraps an accounting period reference as a typed expression result so evaluation code can render
 * it as text. The constructor hands the result type to the base class, which keeps it, and
 * getAccountingPeriodExpressionResultType narrows that stored type back to the accounting period
 * type. getTextBlock renders the period's name in the caller's font. No format spec applies to
 * this kind of result, so callers must pass null for it.
 */
package com.lanrevel.fevparser.expression.evaluation.result;

import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.type.FevAccountingPeriodExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

public class FevAccountingPeriodExpressionResult extends FevExpressionResult
{
  private FevAccountingPeriodRef accountingPeriodResult;
  public FevAccountingPeriodExpressionResult(FevAccountingPeriodExpressionResultType accountingPeriodExpressionResultType,
      FevAccountingPeriodRef accountingPeriodResult)
  {
    super(accountingPeriodExpressionResultType);
    this.accountingPeriodResult = accountingPeriodResult;
  }

  /**
   * Checks the type held by the base class before casting, so a mismatched type is reported
   * through Log.fatal, naming the class actually found.
   */
  public FevAccountingPeriodExpressionResultType getAccountingPeriodExpressionResultType()
  {
    FevExpressionResultType expressionResultType = getExpressionResultType();
    if(!(expressionResultType instanceof FevAccountingPeriodExpressionResultType))
    {
      Log.fatal("Expecting FevAccountingPeriodExpressionResultType. Found: %s",
          expressionResultType.getClassName());
    }
    return ((FevAccountingPeriodExpressionResultType) expressionResultType);
  }

  @Override
  public FevTextBlock getTextBlock(FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec,FevFont font)
  {
    if(textBlockTermReportFormatSpec != null)
    {
      Log.fatal("Expecting null text block term report format spec . Found: %s",
          textBlockTermReportFormatSpec.getClassName());
    }
	return (new FevTextBlock(accountingPeriodResult.getPeriodName(),font));
  }

  @Override
  protected int specializedCompareTo(FevExpressionResult comparee,FevExecutionContext executionContext)
  {
    Log.fatal("not implemented yet");
    return 0;
  }

}
