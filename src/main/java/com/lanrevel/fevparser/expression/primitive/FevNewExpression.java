/*
 * Stands in for an expression whose definition has not been filled in yet. It is not meant to be
 * evaluated: eval logs a fatal message, isCompletelyDefined returns false and the result type is
 * an error type. It carries no data, so copy simply builds a new instance and streaming writes
 * only the handle markers. Its layout script shows a fixed message saying the definition is
 * missing, and the script can be obtained either statically or from an instance.
 */
package com.lanrevel.fevparser.expression.primitive;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevErrorExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevNewExpression extends FevExpression
{
  //////////////
  // Constants
  //////////////
  private static final byte CURRENT_VERSION = 0;

  /**
   * Layout markup with a single init view holding a fixed message; both layout script methods wrap
   * this same text.
   */
  private static final String LAYOUT_SCRIPT =
      "^layout:NewExpression^"+
          "^view:init^ "+
          "\n\n"+
          "Definition not defined yet."+
          "\n\n"+
          "^/view^"+
          "^/layout^";

  ////////////////////
  // Construction
  ////////////////////
  public FevNewExpression(FevParseElement parentParseElement){
    super(parentParseElement);
    // Handle 1001 is what the start and end markers are built from in writeExpressionData and
    // readExpressionData.
    handle = 1001;

    // Version
    setVersion(CURRENT_VERSION);
  }

  // |eval|
  public FevExpressionResult eval(FevExecutionContext executionContext) throws FevReferenceException{
    // An undefined expression has no value; isCompletelyDefined returns false for this type, which
    // lets a caller detect it before evaluating.
    Log.fatal("New expression should not be evaluated");
    // Reached only if Log.fatal returns normally, in which case the caller gets null instead of a
    // result.
    return null;
  }

  // |fixMasterFormVersions|
  public void fixMasterFormVersions(long masterFormDBVersion){
  }

  // |isDependentOn|
  public boolean isDependentOn(FevString formType, int fevElementIndex, FevDBState dbState){
    // Return true if this expression is dependent on the element with the matching parameters
    return false;
  }

  // |getDependentInfo|
  public FevParseTraceInfo getDependentInfo(FevString formType, int fevElementIndex, FevDBState dbState){
    // Return info on the dependent element
    return null;
  }

  /**
   * @see com.lanrevel.fevparser.expression.FevExpression#isCompletelyDefined(com.lanrevel.database.common.FevDBState)
   */
  public boolean isCompletelyDefined(FevDBState dbState){
    // False whatever the database state, since nothing has been defined.
    return false;
  }

  // |getTypeOfExpressionResult|
  public FevExpressionResultType getTypeOfExpressionResult(FevDBState dbState){
    // Reports an error type regardless of dbState, consistent with eval refusing to run.
    return new FevErrorExpressionResultType();
  }

  /**
   * Querying
   */
  /**
   * |getPageNumberExpressions|
   */
  public ArrayList<FevPageNumberExpression> getPageNumberExpressions(){
    // Returns a new empty list on each call, because this expression contains no page number
    // expressions.
    return new ArrayList<FevPageNumberExpression>();
  }

  ////////////////////
  // Assisting Methods
  ////////////////////

  // |copy|
  public FevNewExpression copy(FevParseElement parentParseElement){
    // Create the expression
    return new FevNewExpression(parentParseElement);
  }

  ///////////////
  // Streaming
  ///////////////

  // |writeExpressionData|
  public void writeExpressionData(FevOutputStream stream) throws FevStreamException{
    // Write start marker
    stream.writeHandleStartMarker(handle);

    // Write end marker
    stream.writeHandleEndMarker(handle);
  }

  // |readExpressionData|
  public void readExpressionData(FevInputStream stream) throws FevStreamException{
    // Read start marker
    stream.readHandleStartMarker(handle);

    // Read end marker
    stream.readHandleEndMarker(handle);
  }

  /**
   * |getStaticLayoutScript|
   */
  public static FevString getStaticLayoutScript(){
    // The static form lets the layout be fetched without an instance, and it returns the same text
    // as getLayoutScript.
    return new FevString(LAYOUT_SCRIPT);
  }
  /**
   * |getLayoutScript|
   */
  public FevString getLayoutScript(){
    // A new FevString is built from the constant on each call, so every caller gets its own
    // object.
    return new FevString(LAYOUT_SCRIPT);
  }
}
