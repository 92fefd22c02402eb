/*
 * Describes the date expression result type. Its text block model comes from the date sub-spec of
 * the caller's format spec, not from a fixed pattern. Nothing beyond the base-class header is
 * streamed. The default result wraps a FevDate built with the no-argument constructor.
 */
package com.lanrevel.fevparser.expression.evaluation.type;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.fevcalendar.FevDate;
import com.lanrevel.fevparser.expression.evaluation.result.FevDateExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevDateTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

public class FevDateExpressionResultType extends FevExpressionResultType {
	/** The stream format version written by this class. */
	private static final byte CURRENT_VERSION = 0;

	public FevDateExpressionResultType() {
		super(FevExpressionResultType.EXPRESSION_RESULT_DATE);
		setVersion(CURRENT_VERSION);
	}


	// FevObject Methods..........................................................

	public int hashCode() {
		return getResultTypeConstant();
	}

	public String toString() {
		return String.format("EXPRESSION_RESULT_DATE");
	}

	// FevExpressionResult Methods................................................

	public FevTextBlock getTextBlockModel(FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec, FevDBState dbState) {

		// The argument and the date sub-spec it returns are used without null checks, so a null
		// spec or a missing date sub-spec fails here. dbState is unused.
		FevDateTextBlockTermReportFormatSpec dateTextBlockTermReportFormatSpec = textBlockTermReportFormatSpec.getDateTextBlockTermReportFormatSpec();
		return dateTextBlockTermReportFormatSpec.getTextBlockModel();
	}

	public FevExpressionResult getDefaultExpressionResult() {
			// Each call creates a new FevDate through its no-argument constructor, so default
			// results share no mutable date.
			return new FevDateExpressionResult(this, new FevDate());
	}

	// FevStreamable Methods

	public void readSpecializedData(FevInputStream in) throws FevStreamException {
		// Version 0 reads nothing, and other versions are reported via Log.fatal. This relies on
		// the version having been set from the stream header first.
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
