/*
 * Carries the text of a pattern part produced by an expression, along with its pattern-part result
 * type. The text is rendered directly into a text block in the caller's font. Two pattern-part
 * results are ordered by comparing their texts.
 */
package com.lanrevel.fevparser.expression.evaluation.result;

import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevPatternPartExpressionResultType;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

public class FevPatternPartExpressionResult extends FevExpressionResult {
	
	/**
	 * Used by both rendering and comparison; the constructor stores it without a null check.
	 */
	private FevString patternText;
	
	public FevPatternPartExpressionResult(FevPatternPartExpressionResultType 
			patternPartExpressionResultType, FevString patternText) {
		
		super(patternPartExpressionResultType);
		this.patternText = patternText;
	}
	
	public FevPatternPartExpressionResultType getPatternPartExpressionResultType() {
		FevExpressionResultType expressionResultType = getExpressionResultType();
		if (!(expressionResultType instanceof FevPatternPartExpressionResultType)) {
			Log.fatal("Expecting FevPatternPartExpressionResultType. " +
					          "Found: %s", expressionResultType.getClassName());
	      }
		return (FevPatternPartExpressionResultType) expressionResultType;	
	}
	
	/**
	 * The text block is built from the pattern text and font alone, whatever spec is passed.
	 */
	@Override
	public FevTextBlock getTextBlock(FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec,
			                                        FevFont font) {
		// TODO: implement text block spec
		return new FevTextBlock(patternText, font);
	}

	public FevString getPatternText() {
		return patternText;
	}

	@Override
	protected int specializedCompareTo(FevExpressionResult comparee, FevExecutionContext executionContext) {
	
		// Comparison with any other result kind is reported through Log.fatal before the cast,
		// since only pattern parts carry a pattern text.
		if (!(comparee instanceof FevPatternPartExpressionResult)) {
			Log.fatal("Attempt to compare non pattern part expression result with " +
					           "pattern part expression result. Class is: %s", comparee.getClassName());
		}
		FevPatternPartExpressionResult compareePatternPartExpressionResult = 
			(FevPatternPartExpressionResult)comparee;
		// Order follows FevString.compareTo on the two texts, and its sign is returned unchanged.
		return patternText.compareTo(compareePatternPartExpressionResult.getPatternText());
	}
}
