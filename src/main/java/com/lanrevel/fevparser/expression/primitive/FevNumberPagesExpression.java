package com.lanrevel.fevparser.expression.primitive;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.fevatomic.inputspecification.FevUnitInputSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.FevUnitValueInputSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.FevValueInputSpecification;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValue;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevUnitValueExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevUnitValueExpressionResultType;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.block.FevTextBlockElement;
import com.lanrevel.text.block.FevTextBlockTextElement;

import java.util.ArrayList;

/**
 * Expression for the last page number. It evaluates to a dimensionless number, and as a text block
 * it is numberDigits wide and one line high.
 */
public class FevNumberPagesExpression extends FevExpression {
  //////////////
  // Constants
  //////////////

  private static final byte CURRENT_VERSION = 0;

  /**
   * The minimum digit count is passed to the FevString that renders the number in
   * evaluateToTextBlock.
   */
  public static final int MINIMUM_NUMBER_OF_LAST_PAGE_DIGITS = 2;
  public static final int MAXIMUM_NUMBER_OF_LAST_PAGE_DIGITS = 5;
  ////////////////
  // Fields
  ////////////////
  private int lastPageNumber;
  /**
   * Both fields stay 0 until they are set or read from a stream. With numberDigits at 0, the text
   * block built for this expression is 0 wide.
   */
  private int numberDigits;

  ///////////////
  // Functionality
  ///////////////

  public void setLastPageNumber(int lastPageNumber){
    this.lastPageNumber = lastPageNumber;
  }

  public void setNumberDigits(int numberDigits){
    this.numberDigits = numberDigits;
  }

  /**
   * |fixMasterFormVersions|
   */
  public void fixMasterFormVersions(long masterFormDBVersion){
  }

  /**
   * |isDependentOn|
   */
  public boolean isDependentOn(FevString formType, int fevElementIndex, FevDBState dbState){
    // Return true if this expression is dependent on the element with the matching parameters
    return false;
  }

  /**
   * |getDependentInfo|
   */
  public FevParseTraceInfo getDependentInfo(FevString formType, int fevElementIndex, FevDBState dbState){
    // Return dependent info
    return null;
  }

  ///////////
  // Evaluation
  ///////////

  public FevExpressionResult eval(FevExecutionContext executionContext) throws FevReferenceException{
    // Create a new unit value with the last page Number and no units (all numbers are dimensionless)
    return new FevUnitValueExpressionResult(getTypeOfExpressionResult(executionContext.getDBState()),
        new FevUnitValue(new FevValue(lastPageNumber), FevUnitDefinitions.dimlessUnit));
  }

  /**
   * |evaluateToTextBlock|
   */
  public FevTextBlock evaluateToTextBlock(FevExecutionContext executionContext, FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec){
    // Get the last page number as a string with the correct number of digits
    FevString text = new FevString(lastPageNumber, true, MINIMUM_NUMBER_OF_LAST_PAGE_DIGITS, numberDigits);
    // Create a text block that is numberDigits long and one high
    FevTextBlock textBlock = new FevTextBlock(new FevDimension(numberDigits, 1));
    // Create a text element and add it to the text block
    FevTextBlockElement textBlockElement = new FevTextBlockTextElement(textBlock, new FevPoint(0, 0), text);
    // The element sits at (0, 0) of a block numberDigits wide and one high; for example,
    // numberDigits 3 gives a 3 by 1 block. The block returned here replaces textBlock, so the one
    // returned is the one holding the element.
    textBlock = textBlock.getCopyWithAddedTextBlockElement(new FevPoint(0, 0), textBlockElement);
    // Return the text block
    return textBlock;
  }

  /**
   * |getTypeOfExpressionResult|
   */
  public FevUnitValueExpressionResultType getTypeOfExpressionResult(FevDBState dbState){
    // Set the value input specification
    FevValueInputSpecification valueInputSpecification =
        new FevValueInputSpecification(4, 0, 0, false, 0, -1);
    // All number pages expressions are dimensionless
    // so no unit is given for them
    FevUnitInputSpecification unitInputSpecification =
        new FevUnitInputSpecification(null, -1);
    // Now use the two to create the unit value input specification
    FevUnitValueInputSpecification unitValueInputSpecification =
        new FevUnitValueInputSpecification(valueInputSpecification, unitInputSpecification);
    // Now return the result
    return new FevUnitValueExpressionResultType(unitValueInputSpecification);
  }

  ///////////////////
  // Construction
  ///////////////////

  /**
   * Create a Number Pages Expression
   */
  public FevNumberPagesExpression(FevParseElement parentParseElement){
    super(parentParseElement);
    // The start and end stream markers are derived from this handle. lastPageNumber and
    // numberDigits are written and read between them in that order, and both sides must keep it.
    handle = 1003;

    // Version
    setVersion(CURRENT_VERSION);
  }

  /**
   * Querying
   */
  /**
   * |getNumberPagesExpressions|
   */
  public ArrayList<FevNumberPagesExpression> getNumberPagesExpressions(){
    // A new list holding only this expression.
    ArrayList<FevNumberPagesExpression> numberPagesExpressions = new ArrayList<FevNumberPagesExpression>();
    // Add this number pages expression to the list
    numberPagesExpressions.add(this);
    return numberPagesExpressions;
  }

  /////////////
  // Assisting Methods
  /////////////

  public FevNumberPagesExpression copy(FevParseElement parentParseElement){
    // Create the expression
    FevNumberPagesExpression copy = new FevNumberPagesExpression(parentParseElement);
    // Copy data
    copy.copyData(this);
    // Return copy
    return copy;
  }

  /**
   * Both fields are copied so the copy renders the same page number at the same width.
   */
  private void copyData(FevNumberPagesExpression orig){
    // Copy super data
    super.copyData(orig);
    // Copy data
    lastPageNumber = orig.lastPageNumber;
    // Copy data
    numberDigits = orig.numberDigits;
  }

  /////////////
  // Streaming
  /////////////

  // |writeExpressionData|
  public void writeExpressionData(FevOutputStream stream) throws FevStreamException{
    // Write start marker
    stream.writeHandleStartMarker(handle);

    // Write data
    // Write the last page number
    stream.writeInt(lastPageNumber);
    // Write the number of digits to report
    stream.writeInt(numberDigits);

    // Write end marker
    stream.writeHandleEndMarker(handle);
  }

  // |readExpressionData|
  public void readExpressionData(FevInputStream stream) throws FevStreamException{
    // Read start marker
    stream.readHandleStartMarker(handle);

    // Read data
    // Read the last page number
    lastPageNumber = stream.readInt();
    // Read the number of digits to report
    numberDigits = stream.readInt();

    // Read end marker
    stream.readHandleEndMarker(handle);
  }
}
