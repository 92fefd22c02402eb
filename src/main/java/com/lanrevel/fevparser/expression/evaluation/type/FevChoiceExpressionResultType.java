/*
 * Describes the choice expression result type. Unlike the fixed-pattern types, it takes its text
 * block model from the choice sub-spec of the format spec the caller passes in. Nothing is
 * streamed beyond the base-class header. The default result wraps a FevChoice built from null.
 */
package com.lanrevel.fevparser.expression.evaluation.type;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.fevatomic.fevchoice.FevChoice;
import com.lanrevel.fevparser.expression.evaluation.result.FevChoiceExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevChoiceTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

public class FevChoiceExpressionResultType extends FevExpressionResultType {
	/** The stream format version written by this class. */
	private static final byte CURRENT_VERSION = 0;

	public FevChoiceExpressionResultType() {
		super(FevExpressionResultType.EXPRESSION_RESULT_CHOICE);
		setVersion(CURRENT_VERSION);
	}


	// FevObject Methods..........................................................

	public int hashCode() {
		return getResultTypeConstant();
	}

	public String toString() {
		return String.format("EXPRESSION_RESULT_CHOICE");
	}

	// FevExpressionResult Methods................................................

	public FevTextBlock getTextBlockModel(FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec, FevDBState dbState) {
        
        // Both the argument and its choice sub-spec are dereferenced without a null check, so
        // callers must pass a spec that carries one. dbState is not used.
        FevChoiceTextBlockTermReportFormatSpec choiceTextBlockTermReportFormatSpec = textBlockTermReportFormatSpec.getChoiceTextBlockTermReportFormatSpec();
    	return choiceTextBlockTermReportFormatSpec.getTextBlockModel();
    }
    
	public FevExpressionResult getDefaultExpressionResult() {
		// A new FevChoice built from null backs each default result; no shared instance is reused.
		return new FevChoiceExpressionResult(this, new FevChoice(null));
	}

	// FevStreamable Methods

	public void readSpecializedData(FevInputStream in) throws FevStreamException {
		// Only version 0 is known, and it reads no bytes. Other versions go to Log.fatal, leaving
		// the stream position unchanged.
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
