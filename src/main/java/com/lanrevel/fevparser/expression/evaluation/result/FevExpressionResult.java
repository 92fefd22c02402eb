/*
 * Abstract base for every typed value an expression can evaluate to. It stores the result type,
 * offers checked downcasts to specific subclasses, encodes the result to JSON and implements the
 * six comparison operators. compare first passes errors along, then calls compareTo, which
 * verifies that both operands share a result type constant before handing off to the subclass's
 * specializedCompareTo. compare turns the sign of that integer into a new boolean result.
 */
package com.lanrevel.fevparser.expression.evaluation.result;

import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.type.FevBooleanExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.json.value.FevJSONArrayValue;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.text.json.value.FevJSONStringValue;
import com.lanrevel.util.Log;

public abstract class FevExpressionResult extends FevObject
{
  private FevExpressionResultType expressionResultType;
  
  protected FevExpressionResult(FevExpressionResultType expressionResultType)
  {
    this.expressionResultType = expressionResultType;
  }
  
  public FevExpressionResultType getExpressionResultType()
  {
    return expressionResultType;
  }
  
  /**
   * compare relies on this check before casting to FevErrorExpressionResult, so an error result
   * type is expected to be paired only with that class.
   */
  public boolean isError()
  {
    return (expressionResultType.isErrorResultType());
  }
  
  /**
   * Each of these accessors checks the runtime class and reports a mismatch through Log.fatal with
   * the actual class name before casting.
   */
  public FevUnitValueExpressionResult getUnitValueExpressionResult()
  {
	if(!(this instanceof FevUnitValueExpressionResult))
	{
	  Log.fatal("Expecting FevUnitValueExpressionResult. Found: %s",getClassName());	
	}
	return ((FevUnitValueExpressionResult) this);
  }
  
  public FevFormExpressionResult getFormExpressionResult()
  {
    if(!(this instanceof FevFormExpressionResult))
    {
      Log.fatal("Expecting FevFormExpressionResult. Found: %s",getClassName());
    }
    return ((FevFormExpressionResult) this);
  }
  
  public FevTextBlockExpressionResult getTextBlockExpressionResult()
  {
    if(!(this instanceof FevTextBlockExpressionResult))
    {
      Log.fatal("Expecting FevTextBlockExpressionResult. Found: %s",getClassName());
    }
    return ((FevTextBlockExpressionResult) this);
  }
  
  public FevImageExpressionResult getImageExpressionResult()
  {
    if(!(this instanceof FevImageExpressionResult))
    {
      Log.fatal("Expecting FevImageExpressionResult. Found: %s",getClassName());
    }
    return ((FevImageExpressionResult) this);
  }
  
  public FevBooleanExpressionResult getBooleanExpressionResult()
  {
    if(!(this instanceof FevBooleanExpressionResult))
    {
      Log.fatal("Expecting FevBooleanExpressionResult. Found: %s",getClassName());
    }
    return ((FevBooleanExpressionResult) this);
  }

  // Returns an appropriate text block for the result corresponding to a format spec of the appropriate type
  //   and a font for the text block (that got resolved in the process of evaluating the format expression)
  public abstract FevTextBlock getTextBlock(FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec,
      FevFont font);
  
  /**
   * Builds an object with result_type set to the type constant written as a decimal string, so
   * constant 3 becomes "3", and then lets the subclass add its fields. A false return yields
   * status error plus a one-entry messages array instead of success.
   */
  public FevJSONObjectValue encodeToJSON()
  {
    int resultTypeConstant = getExpressionResultType().getResultTypeConstant();
    FevJSONObjectValue objectValue = new FevJSONObjectValue();
    FevJSONStringValue stringValue = new FevJSONStringValue(((Integer) resultTypeConstant).toString());
    objectValue.add("result_type",stringValue);
    boolean encodingSucceeded = specializedEncodeToJSON(objectValue);
    if(encodingSucceeded)
    {
    	objectValue.add("status","success");
    }
    else
    {
      objectValue.add("status","error");
      FevJSONArrayValue messageArray = new FevJSONArrayValue();
      FevJSONObjectValue messageObject = new FevJSONObjectValue();
      messageObject.add("message","Encoding to JSON not supported for this result type.");
      messageArray.add(messageObject);
      objectValue.add("messages",messageArray);
    }
    return objectValue;
  }
  
  /**
   * The default encoding adds nothing and reports failure, so a subclass that does not override
   * this is encoded with status error.
   */
  public boolean specializedEncodeToJSON(FevJSONObjectValue jsonObject)
  {
    return false;
  }
  
  public FevExpressionResult compare(FevExpressionResult comparee,int comparisonType,FevExecutionContext executionContext)
  {
    // Errors take precedence over comparison: two errors merge their messages and a single error
    // is returned as is, so the result may be an error rather than a boolean.
    if(this.isError() && comparee.isError())
    {
      FevErrorExpressionResult error1 = (FevErrorExpressionResult) this;
      FevErrorExpressionResult error2 = (FevErrorExpressionResult) comparee;
      FevErrorExpressionResult combined = error1.getCopyWithCombinedEditingMessages(error2);
      return (combined);
    }
    else if(this.isError())
    {
      return this;
    }
    else if(comparee.isError())
    {
      return comparee;
    }

    int intResult = this.compareTo(comparee,executionContext);
    // A compareTo result of Integer.MIN_VALUE is reported as a failed comparison.
    if(intResult == Integer.MIN_VALUE)
    {
      Log.fatal("Error doing comparison of %s to %s",comparee,this);
    }
    
    // Comparison types: 0 equal, 1 not equal, 2 not greater than, 3 less than,
    //   4 not less than, 5 greater than
    boolean yesNo;
    // Only the sign of intResult matters. For example, a compareTo result of -3 makes types 1, 2
    // and 3 true and types 0, 4 and 5 false.
    switch(comparisonType)
    {
      case 0:
        yesNo = (intResult == 0) ? true : false;
        break;
      case 1:
        yesNo = (intResult != 0) ? true : false;
        break;
      case 2:
        yesNo = (intResult <= 0) ? true : false;
        break;
      case 3:
        yesNo = (intResult < 0) ? true : false;
        break;
      case 4:
        yesNo = (intResult >= 0) ? true : false;
        break;
      case 5:
        yesNo = (intResult > 0) ? true : false;
        break;
      default:
        Log.fatal("Invalid comparison type for comparison expression: %s",comparisonType);
        return null;
    }
    
    // A fresh boolean result type is created for each comparison result.
    return new FevBooleanExpressionResult(new FevBooleanExpressionResultType(),yesNo);
  }
  
  public int compareTo(FevExpressionResult comparee,FevExecutionContext executionContext) 
  {
    // Compares type constants rather than type objects, so two distinct type instances of the same
    // kind are accepted.
    if(expressionResultType.getResultTypeConstant() != 
       comparee.expressionResultType.getResultTypeConstant())
    {
      Log.fatal("Attempt to compare results of different types: %s and %s",
          expressionResultType,comparee.expressionResultType);
    }
    return (specializedCompareTo(comparee,executionContext));
  }
  
  protected abstract int specializedCompareTo(FevExpressionResult comparee,FevExecutionContext executionContext);

  @Override
  public String toString()
  {
    return "Expression Result";
  }
}
