/*
 * Describes the fiscal-year expression result type. It streams nothing beyond the base-class
 * header and renders from one fixed pattern string in the default font, ignoring the format spec
 * and dbState. Its default result wraps a fiscal-year reference built from null and zero.
 */
package com.lanrevel.fevparser.expression.evaluation.type;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.fevcalendar.FevFiscalYearRef;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevFiscalYearExpressionResult;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

public class FevFiscalYearExpressionResultType extends FevExpressionResultType {
	/** The stream format version written by this class. */
	private static final byte CURRENT_VERSION = 0;

	public FevFiscalYearExpressionResultType() {
		super(FevExpressionResultType.EXPRESSION_RESULT_FISCAL_YEAR);
		// The version set here is kept when the object is created directly. The stream factory
		// overwrites it with the stored byte before reading.
		setVersion(CURRENT_VERSION);
	}

	// FevObject Methods..........................................................

	public int hashCode() {
		// All instances share the same hash, the fiscal-year constant.
		return getResultTypeConstant();
	}

	public String toString() {
		return String.format("EXPRESSION_RESULT_FISCAL_YEAR");
	}

	// FevExpressionResult Methods................................................

	public FevTextBlock getTextBlockModel(FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec, FevDBState dbState) {
		// The model does not depend on the arguments; every call returns this fixed pattern in the
		// default font.
		FevString fiscalYearFormat = new FevString("YYYYA");
		return new FevTextBlock(fiscalYearFormat, FevFont.getDefaultFont());
	}

	public FevExpressionResult getDefaultExpressionResult() {
		return new FevFiscalYearExpressionResult(this, new FevFiscalYearRef(null, 0));
	}

	// FevStreamable Methods

	public void readSpecializedData(FevInputStream in) throws FevStreamException {
		// Only version 0 is known, and it reads no bytes. Any other version goes to Log.fatal.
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
