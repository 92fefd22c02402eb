/*
 * Represents an expression whose value is a timestamp, together with a time format spec that
 * controls how that value is rendered as text. The spec is treated as an immutable value: the
 * increment methods replace it with a copy set to the next clock type or time format, and copyData
 * shares the same reference. eval and evaluateToTextBlock each build a new FevTimestamp at the
 * moment they are called. The stored time and spec go through writeExpressionData and
 * readExpressionData in a fixed order, between opening and closing markers derived from the
 * handle. The expression reports no dependencies on form elements, and
 * requiresEvaluationAtFormeverCentral returns false.
 */
package com.lanrevel.fevparser.expression.primitive;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.evaluation.result.FevTimestampExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevTimestampExpressionResultType;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTimeTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

public class FevCurrentTimeExpression extends FevExpression  {
  private static final byte CURRENT_VERSION = 0;
  
  /**
   * Streamed and copied along with the expression, but eval and evaluateToTextBlock do not read
   * it; each of them builds a new timestamp per call.
   */
  private FevTimestamp time;

  /**
   * Holds the clock type and time format. The increment methods replace it as a whole rather than
   * changing it in place, so a copy that shares the old object keeps its settings.
   */
  private FevTimeTextBlockTermReportFormatSpec timeTextBlockTermReportFormatSpec;
  
  /**
  Construction
  */
  public FevCurrentTimeExpression(FevParseElement parentParseElement) {
    super(parentParseElement);
    // The handle also feeds the stream markers: 16000 + 1018 = 17018 opens this expression's data
    // and 24000 + 1018 = 25018 closes it.
    handle = 1018;
    
    setVersion(CURRENT_VERSION);
    
    // Both fields start non-null, so a freshly built expression can be written straight away by
    // writeExpressionData.
    timeTextBlockTermReportFormatSpec = new FevTimeTextBlockTermReportFormatSpec();
    time = new FevTimestamp();
    }
  
  /**
  Functionality
  */
  public int getClockType() {
    return timeTextBlockTermReportFormatSpec.getClockType();
    }
  
  public void incrementClockType() {
    // Each call advances one step and stores the new copy; the old spec object is left untouched
    // for any copy of this expression still holding it.
    timeTextBlockTermReportFormatSpec = timeTextBlockTermReportFormatSpec.getCopyWithNextClockType();
    }
  
  public int getTimeFormat() {
    return timeTextBlockTermReportFormatSpec.getTimeFormat();
    }

  public void incrementTimeFormat() {
    timeTextBlockTermReportFormatSpec = timeTextBlockTermReportFormatSpec.getCopyWithNextTimeFormat();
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
    // No form element is referenced, so the dependency check is always false, and getDependentInfo
    // returns null to match.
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
  Evaluation
  |eval|
  */
  public FevTimestampExpressionResult eval(FevExecutionContext executionContext) throws FevReferenceException {
    //Return result
    return new FevTimestampExpressionResult(getTypeOfExpressionResult(executionContext.getDBState()), new FevTimestamp());
    }
  
  /**
  |getTypeOfExpressionResult|
  */
  public FevTimestampExpressionResultType getTypeOfExpressionResult(FevDBState dbState) {
    //Return type	
    return new FevTimestampExpressionResultType();
    }

  /**
  |evaluateToTextBlock|
  */
  public FevTextBlock evaluateToTextBlock(FevExecutionContext executionContext, FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec) {
    //Compute current time as read on the device clock
    if (!(textBlockTermReportFormatSpec instanceof FevTimeTextBlockTermReportFormatSpec)) { 
      // Only a time spec can render a timestamp; the cast on the next line assumes this type.
      Log.fatal("Expecting FevTimeTextBlockTermReportFormatSpec. Found: %s ", textBlockTermReportFormatSpec.getClassName());
      }
    
    FevTimeTextBlockTermReportFormatSpec timeTextBlockTermReportFormatSpec = (FevTimeTextBlockTermReportFormatSpec)textBlockTermReportFormatSpec;
    // Renders with the spec passed in, not the field adjusted by the increment methods, applied to
    // a timestamp built at this call.
    return timeTextBlockTermReportFormatSpec.getTextBlock(new FevTimestamp());
    }
  
  /**
  |getTextBlockModel|
  */
  public FevTextBlock getTextBlockModel(FevDBState dbState, FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec) {
    //Return
    return ((FevTimeTextBlockTermReportFormatSpec)textBlockTermReportFormatSpec).getTextBlockModel();
    }
  
  /**
  |requiresEvaluationAtFormeverCentral|
  */
  public boolean requiresEvaluationAtFormeverCentral() {
    return false;
    }
  
  /**
  Assisting Methods
  */
  /**
  |copy|
  */
  public FevCurrentTimeExpression copy(FevParseElement parentParseElement) {
    //Create current time expression
    FevCurrentTimeExpression copy = new FevCurrentTimeExpression(parentParseElement);
    //Copy Data
    copy.copyData(this);
    //Return copy
    return copy;
    }
  
  /**
  |copyData|
  */
  private void copyData(FevCurrentTimeExpression orig) {
    //Copy super data
    super.copyData(orig);
    
    //Copy data
    time = orig.time;
    //This text block term report format spec is a value object, so it just needs to be referenced
    timeTextBlockTermReportFormatSpec = orig.timeTextBlockTermReportFormatSpec;
    }
  
  /**
  Streaming
  */
  /**
  |writeExpressionData|
  */
  public void writeExpressionData(FevOutputStream stream) throws FevStreamException {
    //Write opening marker
    stream.writeMarker((short)(16000 + handle));
    
    //Write data
    time.write(stream);
    // The spec follows the timestamp; readExpressionData must read them in this same order.
    timeTextBlockTermReportFormatSpec.write(stream);
    
    //Write closing marker
    stream.writeMarker((short)(24000 + handle));	
    }
  
  /**
  |readExpressionData|
  */
  public void readExpressionData(FevInputStream stream) throws FevStreamException {
    //Read opening marker
    stream.readMarker((short)(16000 + handle));
    
    //Read data
    time = FevTimestamp.constructFevTimestampFromInputStream(stream);
    // Mirrors the write order: the timestamp first, then the spec, before the closing marker 24000
    // + handle is checked.
    timeTextBlockTermReportFormatSpec = FevTimeTextBlockTermReportFormatSpec.constructFevTimeTextBlockTermReportFormatSpecFromInputStream(stream);
    
    //Read closing marker
    stream.readMarker((short)(24000 + handle));
    }
  
  /**
  |constructFevCurrentTimeExpressionFromInputStream|
  */
  public static FevCurrentTimeExpression constructFevCurrentTimeExpressionFromInputStream(FevParseElement parentParseElement, FevInputStream stream) throws FevStreamException {
    //Make type
    FevExpression expression = FevExpression.constructExpressionFromInputStream(parentParseElement, stream);
    
    //Check type
    if (!(expression instanceof FevCurrentTimeExpression)) {
      // The generic reader can build any expression subtype from the stream, so a stream holding
      // some other type is reported here, before the cast.
      Log.fatal("Expecting FevCurrentTimeExpression. Found: %s", expression.getClass());
      }
    
    //Cast and return
    return (FevCurrentTimeExpression)expression;
    }
  
}
