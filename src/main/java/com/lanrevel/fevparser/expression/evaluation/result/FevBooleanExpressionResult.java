/*
 * Holds a boolean produced by expression evaluation, together with its boolean result type.
 * getTextBlock renders it as text in the supplied font. specializedCompareTo orders two boolean
 * results once the base class has checked that their result type constants match.
 */
package com.lanrevel.fevparser.expression.evaluation.result;

import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.type.FevBooleanExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

public class FevBooleanExpressionResult extends FevExpressionResult
{
  /**
   * The raw value read by getBooleanResult and by comparison.
   */
  private boolean booleanResult;
  public FevBooleanExpressionResult(
      FevBooleanExpressionResultType booleanExpressionResultType, 
      boolean booleanResult)
  {
    super(booleanExpressionResultType);
    this.booleanResult = booleanResult;
  }

  public FevBooleanExpressionResultType getBooleanExpressionResultType()
  {
    FevExpressionResultType expressionResultType = getExpressionResultType();
    if(!(expressionResultType instanceof FevBooleanExpressionResultType))
    {
      Log.fatal("Expecting FevBooleanExpressionResultType. Found: %s",
          expressionResultType.getClassName());
    }
    return ((FevBooleanExpressionResultType) expressionResultType);
  }

  @Override
  public FevTextBlock getTextBlock(FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec,FevFont font)
  {
    if(textBlockTermReportFormatSpec != null)
    {
      Log.fatal("Expecting null text block term report format spec . Found: %s",
          textBlockTermReportFormatSpec.getClassName());
    }
    // Both literals are five characters long, so true and false render at the same text length.
    String booleanString = booleanResult ? "true " : "false";
	return (new FevTextBlock(new FevString(booleanString),font));
  }

  public boolean getBooleanResult()
  {
    return booleanResult;
  }

  /**
   * Maps false to 0 and true to 1 and subtracts, so true compared with false gives 1, false
   * compared with true gives -1, and equal values give 0. The base compare method then turns that
   * sign into the requested yes or no answer.
   */
  @Override
  protected int specializedCompareTo(FevExpressionResult comparee, FevExecutionContext executionContext)
  {
    if(!(comparee instanceof FevBooleanExpressionResult))
    {
      Log.fatal("Attempt to compare boolean to %s",comparee.getClassName());
    }
    FevBooleanExpressionResult compareeBooleanResult = (FevBooleanExpressionResult) comparee;
    boolean thisResult = this.getBooleanResult();
    boolean compareeResult = compareeBooleanResult.getBooleanResult();
    int thisResultInt = thisResult ? 1 : 0;
    int compareeResultInt = compareeResult ? 1 : 0;
    return thisResultInt - compareeResultInt;
  }
}
