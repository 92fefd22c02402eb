/*
 * Describes the error expression result type. It uses the constant -1 and carries no streamed data
 * of its own. It renders from a fixed string in the default font whatever the arguments are. Its
 * default result holds FevEditingMessages.NO_MESSAGE.
 */
package com.lanrevel.fevparser.expression.evaluation.type;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevparser.expression.evaluation.result.FevErrorExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevErrorExpressionResultType extends FevExpressionResultType {
	/** The stream format version written by this class. */
	private static final byte CURRENT_VERSION = 0;

	// FevExpressionResultType Methods............................................

	public FevErrorExpressionResultType() {
		// EXPRESSION_RESULT_ERROR is -1, below EXPRESSION_RESULT_BASE. So
		// isValidResultTypeConstant returns false for this type's constant, while
		// isErrorResultType returns true.
		super(FevExpressionResultType.EXPRESSION_RESULT_ERROR);
		setVersion(CURRENT_VERSION);
	}

	// FevObject Methods..........................................................

	public int hashCode() {
		return getResultTypeConstant();
	}

	public String toString() {
		return String.format("EXPRESSION_RESULT_ERROR");
	}

	// FevExpressionResult Methods................................................

	public FevTextBlock getTextBlockModel(FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec, FevDBState dbState) {
		// The format spec and dbState are ignored. The model is the same fixed string in the
		// default font on every call.
		FevString booleanText = new FevString("aaaaa");
		return new FevTextBlock(booleanText, FevFont.getDefaultFont());
	}

	public FevExpressionResult getDefaultExpressionResult() {
		// The default error result carries no message rather than a specific editing message.
		return new FevErrorExpressionResult(this, FevEditingMessages.NO_MESSAGE);
	}

	// FevStreamable Methods

	public void readSpecializedData(FevInputStream in) throws FevStreamException {
		// Only version 0 is known, and it reads nothing. Any other version is reported through
		// Log.fatal.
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
