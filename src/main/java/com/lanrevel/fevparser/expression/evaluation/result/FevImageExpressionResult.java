/*
 * Holds an image produced by evaluating an expression, together with its image result type.
 * Rendering goes through getTextBlock, which requires an image-specific format spec and hands the
 * stored image to that spec to build the text block. The two-argument getImageResult returns the
 * same image whatever spec and font it is given.
 */
package com.lanrevel.fevparser.expression.evaluation.result;

import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.image.FevImage;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevImageExpressionResultType;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevImageTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

public class FevImageExpressionResult extends FevExpressionResult {
	

	/**
	 * Stored as given, so it may be null; the no-argument getter reports that case through
	 * Log.fatal, while getTextBlock and the two-argument getter pass the field on without
	 * checking.
	 */
	private FevImage imageResult;
	
	public FevImageExpressionResult(FevImageExpressionResultType imageExpressionResultType, 
			FevImage imageResult) {
		super(imageExpressionResultType);
		this.imageResult = imageResult;
		
	}

	public FevImage getImageResult() {
		if (imageResult == null) {
			Log.fatal("Attempt to get image from non image evaluation: %s",
					   this );
		}
		return imageResult;
	}

	public FevImageExpressionResultType getImageExpressionResultType() {
		FevExpressionResultType expressionResultType = getExpressionResultType();
		// Same narrowing as the other result classes: the general type held by the base class is
		// checked first, then cast.
		if (!(expressionResultType instanceof FevImageExpressionResultType)) {
			Log.fatal("Expecting FevImageExpressionResultType. " +
					          "Found: %s", expressionResultType.getClassName());
	      }
		return (FevImageExpressionResultType) expressionResultType;
	}
	
	public FevImage getImageResult(FevImageTextBlockTermReportFormatSpec imageTextBlockTermReportFormatSpec,	
			                                                FevFont font) {
		// TODO: use format spec for width, etc.
		return imageResult;
	}

	@Override
	public FevTextBlock getTextBlock(FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec,	
			                                                FevFont font) {
		
		// Only an image format spec can build a text block from an image, so any other spec kind
		// is reported before the cast.
		if (!(textBlockTermReportFormatSpec instanceof FevImageTextBlockTermReportFormatSpec)) {
			Log.fatal("Expecting FevImageTextBlockTermReportFormatSpec. " +
					          "Found %s ", textBlockTermReportFormatSpec.getClassName());	
		}	
		FevImageTextBlockTermReportFormatSpec imageTextBlockTermReportFormatSpec = 
			(FevImageTextBlockTermReportFormatSpec)textBlockTermReportFormatSpec;

		return imageTextBlockTermReportFormatSpec.getTextBlock(this.imageResult);
	}

	@Override
	protected int specializedCompareTo(FevExpressionResult comparee, FevExecutionContext executionContext) {
		
		Log.fatal("not implemented yet");
		return 0;
	}
	
}
