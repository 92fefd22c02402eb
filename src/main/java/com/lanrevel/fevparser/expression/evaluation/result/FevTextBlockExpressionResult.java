/*
 * Holds a text block produced by evaluating an expression, under a text-block result type,
 * optionally paired with column values. Rendering returns the stored block as is, and ordering
 * compares the sorting texts of the two blocks. The two-argument constructor delegates to the
 * three-argument one with no column values.
 */
package com.lanrevel.fevparser.expression.evaluation.result;

import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevTextBlockExpressionResultType;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.report.block.FevColumnValues;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

public class FevTextBlockExpressionResult extends FevExpressionResult {

	
	/**
	 * Stored as given, so it may be null; getTextBlockResult reports that case, while getTextBlock
	 * returns the field directly.
	 */
	private FevTextBlock textBlockResult;
	
	/* optional column values accompanying the text block; may be null */
	private FevColumnValues columnValues;
	
	/**
	 * For results without column values; getColumnValues then returns null.
	 */
	public FevTextBlockExpressionResult(FevTextBlockExpressionResultType textBlockExpressionResultType, 
			FevTextBlock textBlockResult) {
		this(textBlockExpressionResultType, textBlockResult, null);
	}
	
	public FevTextBlockExpressionResult(FevTextBlockExpressionResultType textBlockExpressionResultType, 
										FevTextBlock textBlockResult, 
										FevColumnValues columnValues) {
		super(textBlockExpressionResultType);
		this.textBlockResult = textBlockResult;	
		this.columnValues = columnValues;
	}
	
	public FevTextBlock getTextBlockResult() {
		if (textBlockResult == null) {
			Log.fatal("Attempt to get text block from non text block evaluation: %s",
					   this );
		}
		return textBlockResult;
	}
	
	public FevTextBlockExpressionResultType getTextBlockExpressionResultType() {
		FevExpressionResultType expressionResultType = getExpressionResultType();
		if (!(expressionResultType instanceof FevTextBlockExpressionResultType)) {
			Log.fatal("Expecting FevTextBlockExpressionResultType. " +
					          "Found: %s", expressionResultType.getClassName());
	      }
		return (FevTextBlockExpressionResultType) expressionResultType;	
	}
	
	@Override
	public FevTextBlock getTextBlock(FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec,
			                                        FevFont font) {
		// TODO: implement text block spec
		return textBlockResult;
	}
	
	public FevColumnValues getColumnValues( ) {
		return this.columnValues;
	}

	@Override
	protected int specializedCompareTo(FevExpressionResult comparee, FevExecutionContext executionContext) {
	
		// The comparee is narrowed through its own getTextBlockExpressionResult accessor rather
		// than a cast here. Both blocks then pass through the null-reporting getter before their
		// sorting texts are compared.
		FevTextBlockExpressionResult compareeTextBlockExpressionResult = comparee.getTextBlockExpressionResult();
		FevTextBlock compareeTextBlock = compareeTextBlockExpressionResult.getTextBlockResult();
		FevTextBlock textBlock = getTextBlockResult();
		
		// Order is decided by each block's sorting text, and the sign of its compareTo is returned
		// unchanged.
		return textBlock.getSortingText().compareTo(compareeTextBlock.getSortingText());
	}

}
