/*
 * Represents an ink color chosen by an expression as an integer index, with its ink-color result
 * type. The index becomes a color name only when rendered into a text block, and results are
 * ordered by their raw index.
 */
package com.lanrevel.fevparser.expression.evaluation.result;

import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevInkColorExpressionResultType;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

public class FevInkColorExpressionResult extends FevExpressionResult {
	
	private int inkColorIndex; 
	
	public FevInkColorExpressionResult(FevInkColorExpressionResultType 
			                                inkColorExpressionResultType, int inkColorIndex) {
	
		super(inkColorExpressionResultType);
		this.inkColorIndex = inkColorIndex;
	}
	
	public FevInkColorExpressionResultType getInkColorExpressionResultType() {
		FevExpressionResultType expressionResultType = getExpressionResultType();
		if (!(expressionResultType instanceof FevInkColorExpressionResultType)) {
			Log.fatal("Expecting FevInkColorExpressionResultType. Found: %s",
					expressionResultType.getClassName());
	      }
		return (FevInkColorExpressionResultType) expressionResultType;
	}
	
	@Override
	public FevTextBlock getTextBlock(FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec,	FevFont font) {
		
		// The index is mapped to its color name through FevComponentData and set in the caller's
		// font; the format spec is not consulted.
		return new FevTextBlock(FevComponentData.getNameOfInkColorFromIndex(inkColorIndex), font);
	}

	@Override
	protected int specializedCompareTo(FevExpressionResult comparee, FevExecutionContext executionContext) {
		FevInkColorExpressionResult compareeInkColorResult = (FevInkColorExpressionResult) comparee;
		// The sign of the difference gives the order: index 3 against index 5 yields -2, so this
		// result sorts first, and equal indexes give 0.
		return inkColorIndex - compareeInkColorResult.inkColorIndex;
	}
}
