/*
 * Carries a form as an expression result. It is built directly from a form, with no form at all,
 * or by resolving a form reference in an execution context. The form may be null, and both
 * getTextBlock and getFormCode handle that case. Top-level data entry forms render as name, colon
 * and code, and any other form renders as a fixed placeholder.
 */
package com.lanrevel.fevparser.expression.evaluation.result;

import com.lanrevel.fev.fevatomic.reference.FevFormRef;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevFormExpressionResultType;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

public class FevFormExpressionResult extends FevExpressionResult
{
  private FevForm formResult;

  /**
   * Leaves formResult null, which renders as "No such form" and yields an empty form code.
   */
  public FevFormExpressionResult(FevFormExpressionResultType formExpressionResultType)
  {
    super(formExpressionResultType);
  }

  public FevFormExpressionResult(
      FevFormExpressionResultType formExpressionResultType,
      FevForm formResult)
  {
	super(formExpressionResultType);
	this.formResult = formResult;
  }

  public FevFormExpressionResult(FevFormExpressionResultType formExpressionResultType,
      FevFormRef formRef,FevExecutionContext executionContext)
  {
    super(formExpressionResultType);
    formRef.getMasterForm().getDBState();
    // If the reference cannot be resolved, the form is taken from the type's default result.
    // getFormExpressionResultType works here because the base constructor has already stored the
    // type.
    try
    {
      this.formResult = formRef.getReferencedForm(executionContext);
    }
    catch(FevReferenceException e)
    {
      this.formResult = getFormExpressionResultType().getDefaultExpressionResult().formResult;
    }
  }

  public FevFormExpressionResultType getFormExpressionResultType()
  {
    FevExpressionResultType expressionResultType = getExpressionResultType();
    if(!(expressionResultType instanceof FevFormExpressionResultType))
    {
      Log.fatal("Expecting FevFormExpressionResultType. Found: %s",
          expressionResultType.getClassName());
    }
    return ((FevFormExpressionResultType) expressionResultType);
  }

  @Override
  public FevTextBlock getTextBlock(FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec,FevFont font)
  {
	  if(formResult == null)
	  {
		  return (new FevTextBlock(new FevString("No such form"),font));
	  }
	  else if (formResult instanceof FevTopLevelDataEntryForm )
	  {
		  FevTopLevelDataEntryForm topLevelDataEntryForm = (FevTopLevelDataEntryForm) formResult;
		  // For example, a form named Invoice with code INV renders as Invoice:INV.
		  FevString text = topLevelDataEntryForm.getFormName().concat(new String[]{":"}).concat(
				  topLevelDataEntryForm.getFormCode());
		  return (new FevTextBlock(text,font));
	  }
	  else
	  {
		  return (new FevTextBlock(new FevString("<unknown>"),font));
	  }
  }
  
  public FevString getFormCode()
  {
    // A missing form yields the empty code rather than null, so callers get a FevString in every
    // case.
    if(formResult == null)
    {
      return FevString.EMPTY;
    }
    else
    {
      return formResult.getFormCode();
    }
  }
  
  @Override
  protected int specializedCompareTo(FevExpressionResult comparee,FevExecutionContext executionContext)
  {
    Log.fatal("not implemented yet");
    return 0;
  }

}
