/*
 * Wraps a choice field value as an expression result, rendering and comparing it only by its first
 * chosen index. getTextBlock and getFevStringResult resolve that index the same way: an index of
 * -1 yields the field's none-chosen description, and any other index is mapped to a display
 * position whose display string is returned. The field's ancillary data supplies the descriptions
 * and the display order, and in the none-chosen case it also supplies the font.
 */
package com.lanrevel.fevparser.expression.evaluation.result;

import com.lanrevel.fev.fevatomic.fevchoice.FevChoice;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.type.FevChoiceExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

public class FevChoiceExpressionResult extends FevExpressionResult
{
  private FevChoice choiceResult;
  
  public FevChoiceExpressionResult(FevChoiceExpressionResultType choiceExpressionResultType,
      FevChoice choiceResult)
  {
    super(choiceExpressionResultType);
    this.choiceResult = choiceResult;
  }
  
  public FevChoiceExpressionResultType getChoiceExpressionResultType()
  {
    FevExpressionResultType expressionResultType = getExpressionResultType();
    if(!(expressionResultType instanceof FevChoiceExpressionResultType))
    {
      Log.fatal("Expecting FevChoiceExpressionResultType. Found: %s",
          expressionResultType.getClassName());
    }
    return ((FevChoiceExpressionResultType) expressionResultType);
  }
  
  @Override
  public FevTextBlock getTextBlock(FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec,FevFont font)
  {
    // Only the first chosen choice is displayed
    int firstChosenIndex = choiceResult.getFirstChosenIndex();
    if(firstChosenIndex == -1)
    {
    	// Display the none-chosen string
    	FevString notChosenString = (choiceResult.getChoiceFieldAncillaryData()).getNoneChosenDescription();
    	// The none-chosen text uses the choice field's own font rather than the font argument,
    	// which only applies to a chosen entry.
    	return (new FevTextBlock(notChosenString,choiceResult.getChoiceFieldAncillaryData().getChoiceTextFont()));
    }
    // The stored index and the display position can differ, so the index is translated before the
    // string is looked up.
    int displayIndex = (choiceResult.getChoiceFieldAncillaryData().getDisplayPositionFromIndex(firstChosenIndex));
    return (new FevTextBlock(
    			(choiceResult.getChoiceFieldAncillaryData().getDisplayChoiceString(displayIndex)),font
    			)
    		);
  }
  
  public FevString getFevStringResult()
  {
	int firstChosenIndex = choiceResult.getFirstChosenIndex();
	if(firstChosenIndex == -1)
	{
	  // Display the none-chosen string
	  return (choiceResult.getChoiceFieldAncillaryData().getNoneChosenDescription());
	}
	int displayIndex = choiceResult.getChoiceFieldAncillaryData().getDisplayPositionFromIndex(firstChosenIndex);
	return (choiceResult.getChoiceFieldAncillaryData().getDisplayChoiceString(displayIndex));
  }

  @Override
  protected int specializedCompareTo(FevExpressionResult comparee,FevExecutionContext executionContext)
  {
	// Compare the first chosen choice index of the two choices
	FevChoiceExpressionResult choiceExpressionResult = (FevChoiceExpressionResult) comparee;
	// Subtracts the first chosen indices, so a result with nothing chosen (-1) sorts below any
	// chosen one. For example, indices 2 and 0 give 2, meaning this result is greater.
	return (choiceResult.getFirstChosenIndex() - choiceExpressionResult.choiceResult.getFirstChosenIndex());
  }
}
