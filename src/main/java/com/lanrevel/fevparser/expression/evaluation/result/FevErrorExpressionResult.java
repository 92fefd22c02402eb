/*
 * Represents a failed evaluation, carrying the editing messages that explain the failure. The base
 * compare method returns such results instead of comparing them. When both operands are errors, it
 * merges their messages through getCopyWithCombinedEditingMessages, so the errors from both sides
 * reach the caller. Error results are passed along rather than rendered or ordered.
 */
package com.lanrevel.fevparser.expression.evaluation.result;

import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.type.FevErrorExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevErrorExpressionResult extends FevExpressionResult
{
  private FevEditingMessages errorMessages;
  public FevErrorExpressionResult(FevErrorExpressionResultType errorExpressionResultType,
      FevEditingMessages errorMessages)
  {
    super(errorExpressionResultType);
    this.errorMessages = errorMessages;
  }
  
  /**
   * Unwraps the other error's messages and delegates to the overload below.
   */
  public FevErrorExpressionResult getCopyWithCombinedEditingMessages(FevErrorExpressionResult errorExpressionResult)
  {
    return (this.getCopyWithCombinedEditingMessages(errorExpressionResult.errorMessages));
  }
  
  public FevErrorExpressionResult getCopyWithCombinedEditingMessages(FevEditingMessages additionalEditingMessages)
  {
    // The copy keeps this result's type and starts from the same messages object. Only the copy's
    // field is then reassigned to whatever addEditingMessages returns, and this result's own field
    // is not reassigned.
    FevErrorExpressionResult copy = new FevErrorExpressionResult(this.getErrorExpressionResultType(),
    		this.errorMessages);
    copy.errorMessages = copy.errorMessages.addEditingMessages(additionalEditingMessages);
    return copy;
  }

  public FevErrorExpressionResultType getErrorExpressionResultType()
  {
    FevExpressionResultType expressionResultType = getExpressionResultType();
    if(!(expressionResultType instanceof FevErrorExpressionResultType))
    {
      Log.fatal("Expecting FevErrorExpressionResultType. Found: %s",
          expressionResultType.getClassName());
    }
    return ((FevErrorExpressionResultType) expressionResultType);
  }

  @Override
  public FevTextBlock getTextBlock(FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec,FevFont font)
  {
    Log.fatal("Not implemented yet");
    return null;
  }

  @Override
  protected int specializedCompareTo(FevExpressionResult comparee,FevExecutionContext executionContext)
  {
    Log.fatal("specializedCompareTo should not be called on FevErrorExpressionResult");
    return 0;
  }
  
}
