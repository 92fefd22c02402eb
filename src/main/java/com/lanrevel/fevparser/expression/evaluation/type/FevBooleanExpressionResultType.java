/*
 * Describes the boolean expression result type. It streams nothing beyond the base-class header,
 * and it always renders from one fixed string in the default font. It supplies no default format
 * spec, and its default result is false. Reading checks only that the stored version is 0.
 */
package com.lanrevel.fevparser.expression.evaluation.type;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevparser.expression.evaluation.result.FevBooleanExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

public class FevBooleanExpressionResultType extends FevExpressionResultType {
	/** The stream format version written by this class. */
	private static final byte CURRENT_VERSION = 0;

	public FevBooleanExpressionResultType() {
		super(FevExpressionResultType.EXPRESSION_RESULT_BOOLEAN);
		setVersion(CURRENT_VERSION);
	}


	// FevObject Methods..........................................................

	public int hashCode() {
		return getResultTypeConstant();
	}

	public String toString() {
		return String.format("EXPRESSION_RESULT_BOOLEAN");
	}

	// FevExpressionResult Methods................................................
	public FevTextBlockTermReportFormatSpec getDefaultTextBlockTermReportFormatSpec() {
		// Returns null, so a caller asking this type for a default format spec gets none and must
		// handle the null.
		return null;
	}

	public FevTextBlock getTextBlockModel(FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec, FevDBState dbState) {
		// Both arguments are ignored. The model is always this fixed string in the default font,
		// whatever the value or the format spec.
		FevString booleanText = new FevString("aaaaa");
		return new FevTextBlock(booleanText, FevFont.getDefaultFont());
	}

	public FevExpressionResult getDefaultExpressionResult() {
		// A fresh false result is returned on each call, tied to this type instance.
		return new FevBooleanExpressionResult(this, false);
	}

	// FevStreamable Methods

	public void readSpecializedData(FevInputStream in) throws FevStreamException {
		// Version 0 reads nothing, and any other version is reported through Log.fatal. The
		// version must already be set from the stream header when this runs.
		switch (getVersion()) {
		case 0:
			readSpecializedData_V0(in);
			break;

		default:
			Log.fatal("Invalid version: %d", getVersion());
			break;
		}
	}

	private void readSpecializedData_V0(FevInputStream in) throws FevStreamException {
	}

	public void writeSpecializedData(FevOutputStream out) throws FevStreamException {
	}
}
