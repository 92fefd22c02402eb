/*
 * Wraps a fiscal year reference as a typed expression result that renders as the fiscal year's
 * name. The constructor gives the result type to the base class, and
 * getFiscalYearExpressionResultType checks that type and narrows it. getTextBlock builds a text
 * block from the name in the caller's font. Callers must pass a null format spec, since this
 * result accepts none.
 */
package com.lanrevel.fevparser.expression.evaluation.result;

import com.lanrevel.fev.fevcalendar.FevFiscalYearRef;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevFiscalYearExpressionResultType;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

public class FevFiscalYearExpressionResult extends FevExpressionResult
{
  /**
   * Source of the displayed name, set once by the constructor.
   */
  private FevFiscalYearRef fiscalYearResult;
  public FevFiscalYearExpressionResult(FevFiscalYearExpressionResultType fiscalYearExpressionResultType,
      FevFiscalYearRef fiscalYearResult)
  {
    super(fiscalYearExpressionResultType);
    this.fiscalYearResult = fiscalYearResult;
  }

  public FevFiscalYearExpressionResultType getFiscalYearExpressionResultType()
  {
    FevExpressionResultType expressionResultType = getExpressionResultType();
    if(!(expressionResultType instanceof FevFiscalYearExpressionResultType))
    {
      Log.fatal("Expecting FevFiscalYearExpressionResultType. Found: %s",
          expressionResultType.getClassName());
    }
    return ((FevFiscalYearExpressionResultType) expressionResultType);
  }
  
  @Override
  public FevTextBlock getTextBlock(FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec,FevFont font)
  {
    // Any non-null spec is reported through Log.fatal with its class name, because the name text
    // itself needs no formatting.
    if(textBlockTermReportFormatSpec != null)
    {
      Log.fatal("Expecting null text block term report format spec . Found: %s",
          textBlockTermReportFormatSpec.getClassName());
    }
	return (new FevTextBlock(fiscalYearResult.getFiscalYearName(),font));
  }
  
  @Override
  protected int specializedCompareTo(FevExpressionResult comparee,FevExecutionContext executionContext)
  {
    Log.fatal("not implemented yet");
    return 0;
  }
}
