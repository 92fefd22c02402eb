/*
 * Evaluates to a text block holding the form code of the execution context's current form. The
 * expression stores no data of its own: copyData only copies the base data, and streaming writes
 * just the start and end markers for its handle. It reports no dependencies on form elements and
 * does not require central evaluation.
 */
package com.lanrevel.fevparser.expression.primitive;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevTextBlockExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevTextBlockExpressionResultType;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;

/**
 * eval wraps the context form's code in a new FevTextBlock, tagged with a text block result type
 * that is built with a null argument.
 */
public class FevFormCodeExpression extends FevExpression  {
  private static final byte CURRENT_VERSION = 0;
  
  /**
  Construction
  */
  public FevFormCodeExpression(FevParseElement parentParseElement) {
    super(parentParseElement);		
    // The handle is used for both the start and end stream markers, so reading has to see the same
    // handle that writing used.
    handle = 1023;

    // Records version 0 on the base expression; the streamed data has no payload between its
    // markers.
    setVersion(CURRENT_VERSION);
    }
  
  /**
  Evaluation
  */
  /**
  |eval|
  */
  public FevExpressionResult eval(FevExecutionContext executionContext) throws FevReferenceException {
    //Return result: a text block holding the form code
    return new FevTextBlockExpressionResult(getTypeOfExpressionResult(executionContext.getDBState()), new FevTextBlock(executionContext.getContextForm().getFormCode()));
    }
  
  /**
  |getTypeOfExpressionResult|
  */
  public FevTextBlockExpressionResultType getTypeOfExpressionResult(FevDBState dbState) {
    //Return type	
    return new FevTextBlockExpressionResultType(null);
    }
  
  /**
  |requiresEvaluationAtFormeverCentral|
  */
  public boolean requiresEvaluationAtFormeverCentral() {
    // The form code is taken from the context form passed to eval, so central evaluation is not
    // needed.
    return false;
    }
  
  /**
  |fixMasterFormVersions|
  */
  public void fixMasterFormVersions(long masterFormDBVersion) {
    }
  
  
  /**
  |isDependentOn|
  */
  public boolean isDependentOn(FevString formType, int fevElementIndex, FevDBState dbState) {
    // The value comes from the context form rather than from a form element, so no element
    // dependency exists, and getDependentInfo returns null to match.
    return false;
    }
  
  /**
  |getDependentInfo|
  */
  public FevParseTraceInfo getDependentInfo(FevString formType, int fevElementIndex, FevDBState dbState) {
    //Return dependent info
    return null;
    }
  
  /**
  Assisting Methods
  */
  /**
  |copy|
  */
  public FevFormCodeExpression copy(FevParseElement parentParseElement) {
    //Create form code expression
    FevFormCodeExpression copy = new FevFormCodeExpression(parentParseElement);
    //Copy Data
    copy.copyData(this);
    //Return copy
    return copy;
    }
  
  /**
  |copyData|
  */
  private void copyData(FevFormCodeExpression orig) {
    //Copy super data
    super.copyData(orig);
    }
  
  /**
  Streaming
  */
  /**
  |writeExpressionData|
  */
  public void writeExpressionData(FevOutputStream stream) throws FevStreamException {
    //Write opening marker
    stream.writeHandleStartMarker(handle);
    
    //Write closing marker
    stream.writeHandleEndMarker(handle);
    }
  
  /**
  |readExpressionData|
  */
  public void readExpressionData(FevInputStream stream) throws FevStreamException {
    //Read opening marker
    stream.readHandleStartMarker(handle);
    
    //Read closing marker
    stream.readHandleEndMarker(handle);
    }
  
}
