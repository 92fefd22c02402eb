/*
 * Evaluates a report page number as a dimensionless unit value and renders it as text padded to a
 * configured digit count. The page number itself is never serialized or taken from the execution
 * context, so setPageNumber must be called before eval or evaluateToTextBlock, or both see 0. Only
 * numberPageNumberDigits goes through writeExpressionData and readExpressionData, framed by start
 * and end markers for handle 1004. getTextBlockModel builds a layout model from the first
 * character of a message looked up under getMessageLayoutID, repeated once per configured digit.
 * evaluateToTextBlock produces the real digits.
 */
package com.lanrevel.fevparser.expression.primitive;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.fevatomic.inputspecification.FevUnitInputSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.FevUnitValueInputSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.FevValueInputSpecification;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValue;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevUnitValueExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevUnitValueExpressionResultType;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevUnitValueTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
    FevPageNumberExpression represents a page number in a report. It will be evaluated in the program context
    where the page number is known.
    
    Structure of Page Number Expression Object
    Version Id   Data
    0       1004 ExpressionData (number of page number digits)
 
 */
public class FevPageNumberExpression extends FevExpression {
    /**
     * Passed to setVersion in the constructor; the class comment lists only version 0.
     */
    private static final byte CURRENT_VERSION = 0;

    
    /**
     * The setter and the stream reader store whatever int they are given; these bounds are not
     * applied in this class.
     */
    public final static int MINIMUM_NUMBER_OF_PAGE_NUMBER_DIGITS = 2;
    public final static int MAXIMUM_NUMBER_OF_PAGE_NUMBER_DIGITS = 5;
    
    /**
     * Equals the minimum, so a new expression uses two digits: page 7 goes through the padded
     * branch of evaluateToTextBlock with a width argument of 2.
     */
    public final static int DEFAULT_NUMBER_OF_PAGE_NUMBER_DIGITS = MINIMUM_NUMBER_OF_PAGE_NUMBER_DIGITS;

    /**
     * Defaults to 0 until setPageNumber runs. copyData carries it over, so a copy shows the same
     * page until it is set again.
     */
    private int pageNumber;  // not serialized; set before evaluation
    private int numberPageNumberDigits = DEFAULT_NUMBER_OF_PAGE_NUMBER_DIGITS;

    
    public FevPageNumberExpression(FevParseElement parentParseElement) {
        super(parentParseElement);
        // Identifies this expression type on the stream, and the same value frames the expression
        // data in writeExpressionData and readExpressionData.
        handle = 1004;
        setVersion(CURRENT_VERSION);
    }    
   
   
    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;   
    }   
      
    
    public int getNumberPageNumberDigits() {
        return numberPageNumberDigits;
    }
    
    
    public void setNumberPageNumberDigits(int numberPageNumberDigits) {
        this.numberPageNumberDigits = numberPageNumberDigits;
    }
    
    
    @Override
    public void fixMasterFormVersions(long masterFormDBVersion) {

    }
    
    
    @Override
    public boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState) {
        return false; // there are no fields, this is a number that needs to be inserted
    }
    

    @Override
    public FevParseTraceInfo getDependentInfo(FevString formType, int fieldIndex, FevDBState dbState) {
        // Returns null, in line with isDependentOn reporting no field dependency.
        return null;
    } 
    

    @Override
    public FevExpressionResult eval(FevExecutionContext executionContext) throws FevReferenceException {
        // Wraps whatever pageNumber holds at call time. Page 12 becomes value 12 with the
        // dimensionless unit, whatever the execution context contains.
        FevUnitValue quantity = new FevUnitValue(new FevValue(pageNumber), FevUnitDefinitions.dimlessUnit);
        return new FevUnitValueExpressionResult(getUnitValueTypeOfExpressionResult(), quantity);
    }


    @Override
    public FevExpressionResultType getTypeOfExpressionResult(FevDBState dbState) {
        // Shares the builder with eval, so the declared result type and the type of the produced
        // result come from the same specification.
        return getUnitValueTypeOfExpressionResult();
    }
    
    
    @Override
    public FevUnitValueTextBlockTermReportFormatSpec getDefaultTextBlockTermReportFormatSpec(FevDBState dbState) {
        return FevUnitValueTextBlockTermReportFormatSpec.getPageNumberDefaultUnitValueFormatSpec();
    }
     

    public FevUnitValueExpressionResultType getUnitValueTypeOfExpressionResult() {
        // A new specification object is built on every call; no instance is cached or shared
        // between calls.
        FevValueInputSpecification valueInputSpecification = new FevValueInputSpecification(4, 0, 0, false, 0, -1);
        FevUnitInputSpecification unitInputSpecification = new FevUnitInputSpecification(null /*no unit expected*/, -1);
        FevUnitValueInputSpecification unitValueInputSpecification = new FevUnitValueInputSpecification(valueInputSpecification, unitInputSpecification);
        return new FevUnitValueExpressionResultType(unitValueInputSpecification);
    }

    
    @Override
    public FevTextBlock getTextBlockModel(FevDBState dbState, FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec) {       
        // The placeholder text is looked up by message name under this class's layout ID, and
        // charAt(0) needs it to be non-empty.
        FevString placeHolderString = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "PageNumberPlaceHolder");
        FevChar placeHolderChar = placeHolderString.charAt(0);
        // The model width follows numberPageNumberDigits rather than the current page, so layout
        // reserves the configured width. With 2 digits it is two placeholder characters.
        FevString model = FevString.getCharRepetition(placeHolderChar, numberPageNumberDigits);
        return new FevTextBlock(model, FevFont.getDefaultFont());
    } 

    @Override
    public FevTextBlock evaluateToTextBlock(FevExecutionContext executionContext, FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec) {

        // The digit count is the length of the decimal string, so any minus sign is counted as a
        // character too.
        String fullString = Integer.valueOf(pageNumber).toString();
        int numberActualDigits = fullString.length();
        // With 2 configured digits, page 7 (length 1) and page 42 (length 2) take this branch.
        // Page 123 (length 3) falls through to the unpadded block sized to its length.
        if( numberActualDigits <= numberPageNumberDigits) {
            FevString pageNumberString = new FevString(pageNumber, true, 2, numberPageNumberDigits);
            return new FevTextBlock(pageNumberString, FevFont.getDefaultFont());    
        }
        
        // more digits than configured: show all of them
        return new FevTextBlock(new FevString(fullString), new FevDimension(fullString.length(), 1));
    }    
   
 
    @Override
    public ArrayList<FevPageNumberExpression> getPageNumberExpressions() {
         // Returns a one-element list holding this instance.
         ArrayList<FevPageNumberExpression> pageNumberExpressions = new ArrayList<FevPageNumberExpression>();
         pageNumberExpressions.add(this);
         return pageNumberExpressions;
    }

    
    @Override
    public FevPageNumberExpression copy(FevParseElement parentParseElement) {
        // Constructs under the new parent first, so handle and version are set, then copies base
        // and own data.
        FevPageNumberExpression copy = new FevPageNumberExpression(parentParseElement);
        copy.copyData(this);
        return copy;
    }


    /**
     * Runs the base copy before the two fields of this class.
     */
    private void copyData(FevPageNumberExpression source) {
        super.copyData(source);
        this.pageNumber = source.pageNumber;
        this.numberPageNumberDigits = source.numberPageNumberDigits;
    }


    @Override
    public void writeExpressionData(FevOutputStream out) throws FevStreamException {
        // Writes only the digit count, so an expression read back from a stream has pageNumber 0
        // until it is set.
        out.writeHandleStartMarker(handle);
        out.writeInt(numberPageNumberDigits); 
        out.writeHandleEndMarker(handle);        
    }


    @Override
    public void readExpressionData(FevInputStream in) throws FevStreamException {
        in.readHandleStartMarker(handle);
        // Must read in the same order as writeExpressionData writes; the value is stored without
        // range checking.
        numberPageNumberDigits = in.readInt();
        in.readHandleEndMarker(handle); 
    }


    public static FevPageNumberExpression constructFevPageNumberExpressionFromInputStream(FevParseElement parentParseElement, FevInputStream in) throws FevStreamException {
        // Uses the generic stream factory. If the stream holds another expression type, a fatal
        // message with its class is logged before the cast.
        FevExpression expression = FevExpression.constructExpressionFromInputStream(parentParseElement, in);
        if (expression instanceof FevPageNumberExpression == false) {
            Log.fatal("Expecting FevPageNumberExpression. Found: %s", expression.getClass());
        }
        return (FevPageNumberExpression)expression;
    }

    
    // Layout Methods
    // ================================================

    private static final String MESSAGE_SCRIPT = "^layout:PageNumberExpressionMessages^"+
                                                 "^view:messages^"+
                                                 "^message:PageNumberPlaceHolder:9^"+
                                                 "^/view^"+
                                                 "^/layout^";
 
    /**
     * Wraps the message script in a new FevString on each call.
     */
    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }
    
    
    /**
     * Must match the layout name in MESSAGE_SCRIPT, because getTextBlockModel looks up the
     * placeholder message under this ID.
     */
    public static String getMessageLayoutID() {
        return "PageNumberExpressionMessages";
    }
    
    
}
