/*
 * Describes the accounting-period expression result type. It carries no data of its own beyond the
 * constant and version header that the base class streams, so its version-0 read and write hooks
 * move no bytes. getTextBlockModel ignores both arguments and always builds a text block from a
 * fixed pattern string in the default font. getDefaultExpressionResult wraps a period reference
 * built from null and two zeros.
 */
package com.lanrevel.fevparser.expression.evaluation.type;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevparser.expression.evaluation.result.FevAccountingPeriodExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

public class FevAccountingPeriodExpressionResultType extends FevExpressionResultType {
	/** The stream format version written by this class. */
	private static final byte CURRENT_VERSION = 0;

	public FevAccountingPeriodExpressionResultType() {
		super(FevExpressionResultType.EXPRESSION_RESULT_ACCOUNTING_PERIOD);
		setVersion(CURRENT_VERSION);
	}

	// FevObject Methods..........................................................

	public int hashCode() {
		// Every instance of this class hashes the same, because all of them share one constant.
		return getResultTypeConstant();
	}

	public String toString() {
		return String.format("EXPRESSION_RESULT_ACCOUNTING_PERIOD");
	}

	// FevExpressionResult Methods................................................
	public FevTextBlock getTextBlockModel(FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec, FevDBState dbState) {
		FevString dataPattern = new FevString("PPP/YYYY");
		return new FevTextBlock(dataPattern, FevFont.getDefaultFont());
	}

	public FevExpressionResult getDefaultExpressionResult() {
		return new FevAccountingPeriodExpressionResult(this, new FevAccountingPeriodRef(null, 0, 0));
	}

	// FevStreamable Methods

	public void readSpecializedData(FevInputStream in) throws FevStreamException {
		// Dispatches on the version read from the stream. Only 0 is known, and it reads nothing.
		// Any other value is reported through Log.fatal without consuming input.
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
