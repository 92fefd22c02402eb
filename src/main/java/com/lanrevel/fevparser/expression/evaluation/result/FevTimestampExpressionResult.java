/*
 * Holds a timestamp produced by evaluating an expression, with its timestamp result type.
 * Rendering delegates to a timestamp format spec and builds a default spec when the caller passes
 * none, so callers may omit formatting. Ordering delegates to the timestamp's own compareTo.
 */
package com.lanrevel.fevparser.expression.evaluation.result;

import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevTimestampExpressionResultType;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTimestampTextBlockTermReportFormatSpec;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

public class FevTimestampExpressionResult extends FevExpressionResult {
	
	/**
	 * Read directly on both operands by specializedCompareTo rather than through
	 * getTimestampResult; the constructor stores it without a null check.
	 */
	private FevTimestamp timestampResult; 
	
	public FevTimestampExpressionResult(FevTimestampExpressionResultType 
			                                     timestampExpressionResultType, 
					                                FevTimestamp timestampResult) {
	
		super(timestampExpressionResultType);
		this.timestampResult = timestampResult;
	}
	
	public FevTimestampExpressionResultType getTimestampExpressionResultType() {
		FevExpressionResultType expressionResultType = getExpressionResultType();
		if (!(expressionResultType instanceof FevTimestampExpressionResultType)) {
			Log.fatal("Expecting FevTimestampExpressionResultType. Found: %s", 
					   expressionResultType.getClassName());
	      }
		return (FevTimestampExpressionResultType) expressionResultType;
	}
	
	@Override
	public FevTextBlock getTextBlock(FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec,	
			                                   FevFont font) {
		// A null spec means default formatting. A fresh timestamp spec replaces it before the type
		// check; without this, null would fail the instanceof test below.
		if (textBlockTermReportFormatSpec == null) {
			// create default spec
			textBlockTermReportFormatSpec = new FevTimestampTextBlockTermReportFormatSpec();
		}
		// Any other spec kind is reported, since only a timestamp spec can format this value.
		if (!(textBlockTermReportFormatSpec instanceof FevTimestampTextBlockTermReportFormatSpec)) {
			Log.fatal("Expecting FevTimestampTextBlockTermReportFormatSpec. " +
					           "Found: %s", textBlockTermReportFormatSpec.getClassName());
		}
		FevTimestampTextBlockTermReportFormatSpec timestampTextBlockTermReportFormatSpec =
			(FevTimestampTextBlockTermReportFormatSpec)textBlockTermReportFormatSpec;
		return timestampTextBlockTermReportFormatSpec.getTextBlock(this.timestampResult);
	}

	@Override
	protected int specializedCompareTo(FevExpressionResult comparee, FevExecutionContext executionContext) {
		
		// Comparison with another result kind is reported before the cast; after the cast, the
		// comparee's field is read directly, because both objects are of this class.
		if (!(comparee instanceof FevTimestampExpressionResult)) {
			Log.fatal("Expecting a time stamp result. Found: %s", comparee.getClassName());
		}
		FevTimestampExpressionResult compareeTimeStampExpressionResult = 
			(FevTimestampExpressionResult) comparee;
		FevTimestamp compareeTimestamp = 
			compareeTimeStampExpressionResult.timestampResult;
		return this.timestampResult.compareTo(compareeTimestamp);
	}
	
	public FevTimestamp getTimestampResult() {
		return this.timestampResult;
	}
}
