/*
 * Represents a boolean expression that evaluates to true on every call and declares a boolean
 * result type. It has no fields, so it depends on no form field. Its stream form under handle 1024
 * is only a start marker followed by an end marker. For display it provides a layout script that
 * shows TRUE inside a margin group, and it keeps that group visible by answering the
 * group-visibility query itself. Every other group is left to the superclass. Its message script
 * defines an empty messages view.
 */
package com.lanrevel.fevparser.expression.primitive;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.evaluation.result.FevBooleanExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevBooleanExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;

/**
    FevTrueExpression represents a decision path with the value true.
    
    Structure of True Expression Object
    Version Id   Data
    0       1024 ExpressionData (no content)
 
 */
public class FevTrueExpression extends FevExpression {
    /**
     * Passed to setVersion in the constructor; the class comment lists only version 0.
     */
    private static final byte CURRENT_VERSION = 0;


    public FevTrueExpression(FevParseElement parentParseElement) {
        super(parentParseElement);
        // Identifies this expression on the stream and frames its empty data block in write and
        // read.
        handle = 1024;
        setVersion(CURRENT_VERSION);
    }  
    
    
    @Override
    public FevExpressionResult eval(FevExecutionContext executionContext) throws FevReferenceException {
        // Builds a new result and type on each call. The type matches the one from
        // getTypeOfExpressionResult.
        return new FevBooleanExpressionResult(new FevBooleanExpressionResultType(), true);
    }

    
    @Override
    public FevExpressionResultType getTypeOfExpressionResult(FevDBState dbState) {
        return new FevBooleanExpressionResultType();
    }
    
    
    @Override
    public void fixMasterFormVersions(long masterFormDBVersion) {

    }
    
    
    @Override
    public boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState) {
        return false; // no fields here
    }
    

    @Override
    public FevParseTraceInfo getDependentInfo(FevString formType, int fieldIndex, FevDBState dbState) {
        // Returns null, in line with isDependentOn reporting no field dependency.
        return null;
    }
    
    
    @Override
    public FevTrueExpression copy(FevParseElement parentParseElement) {
        // Constructs under the new parent so handle and version are set, then copies the base
        // data.
        FevTrueExpression copy = new FevTrueExpression(parentParseElement);
        copy.copyData(this);
        return copy;
    }


    private void copyData(FevTrueExpression source) {
        // The class has no fields of its own, so only base data is copied.
        super.copyData(source);
    }

    
    @Override
    public void writeExpressionData(FevOutputStream out) throws FevStreamException {
        // Writes no payload between the markers. readExpressionData must consume the same two
        // markers in the same order.
        out.writeHandleStartMarker(handle);
        out.writeHandleEndMarker(handle);
    }


    @Override
    public void readExpressionData(FevInputStream in) throws FevStreamException {
        // Reads back the empty block, checking both markers against this handle.
        in.readHandleStartMarker(handle);
        in.readHandleEndMarker(handle); 
    }

    
    // Layout Methods
    // ================================================

    
    private static final String LAYOUT_SCRIPT =                "^layout:TrueExpression^"+
                                                               "^view:init^"+
                                                               "\n\n\n"+
                                                               "^group:marginGroup:indent;3:backgroundColor;transparent^"+
                                                               "  TRUE  "+
                                                               "^/group^"+
                                                               "^/view^"+
                                                               "^/layout^";
    
    
  /**
   * Contains a messages view with no entries. Its layout name matches getMessageLayoutID.
   */
  private static final String MESSAGE_SCRIPT = "^layout:trueExpressionMessages^" +
                                               "^view:messages^" +  
                                               "^/view^" +
                                               "^/layout^";  
    
    
    //required
    public static FevString getStaticLayoutScript() {
        // Returns a new FevString of the same script as getLayoutScript, so static and instance
        // callers get identical layouts.
        return new FevString(LAYOUT_SCRIPT);
    }
    
    @Override
    public FevString getLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }
    
   
    //special object specific behavior for layout objects
    @Override
    public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {
       // The comparison ignores case, so any casing of marginGroup from LAYOUT_SCRIPT is shown.
       if (groupID.equalsIgnoreCase("marginGroup")) {
            return true;
        }
        
        // Other group IDs keep the base class's visibility rule.
        return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
    } 
    
    
    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }
    
    
    public static String getMessageLayoutID() {
        // Must match the layout name in MESSAGE_SCRIPT.
        return "trueExpressionMessages";
    }   
}
