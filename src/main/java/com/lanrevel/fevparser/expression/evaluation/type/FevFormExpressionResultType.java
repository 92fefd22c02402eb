/*
 * Describes the form expression result type. Unlike the other types here, it carries streamed
 * data: a master form spec whose parameter name gives the form type reported by getFormType,
 * getFormTypeOfExpressionResult and toString. getTextBlockModel does not apply to forms and
 * reports through Log.fatal. Version-0 data is the spec written between two markers, and read and
 * write must keep the same markers in the same order.
 */
package com.lanrevel.fevparser.expression.evaluation.type;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.type.FevTypeParameterMasterFormSpec;
import com.lanrevel.fevparser.expression.evaluation.result.FevFormExpressionResult;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

public class FevFormExpressionResultType extends FevExpressionResultType {
	/** The stream format version written by this class. */
	private static final byte CURRENT_VERSION = 0;

	/**
	 * This is null after the protected constructor until readSpecializedData_V0 fills it.
	 * getFormType, getFormTypeOfExpressionResult, toString and writeSpecializedData all
	 * dereference it.
	 */
	private FevTypeParameterMasterFormSpec masterFormSpec;

	/**
	 * The constructor is protected so the package's stream factory can build an empty instance and
	 * then fill masterFormSpec from the stream.
	 */
	protected FevFormExpressionResultType() { // Used when constructing for read
		super(FevExpressionResultType.EXPRESSION_RESULT_FORM);
		setVersion(CURRENT_VERSION);
	}

	public FevFormExpressionResultType(FevTypeParameterMasterFormSpec masterFormSpec) {
		// Chaining to this() sets the FORM constant and current version before the spec is stored.
		this();
		this.masterFormSpec = masterFormSpec;
	}

	public FevString getFormTypeOfExpressionResult() {
		return masterFormSpec.getParameterName();
	}


	// FevObject Methods..........................................................

	public int hashCode() {
		return getResultTypeConstant();
	}

	public String toString() {
		return String.format("EXPRESSION_RESULT_FORM: %s", masterFormSpec.getParameterName());
	}

	// FevExpressionResult Methods................................................

	public FevString getFormType() {
		return masterFormSpec.getParameterName();
	}

	public FevTextBlock getTextBlockModel(FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec, FevDBState dbState) {
		// If Log.fatal returns, the caller receives null rather than a text block.
		Log.fatal("getTextBlockModelElement not applicable to FevFormExpressionResultType");
		return null;
	}

	/**
	 * The return type narrows to FevFormExpressionResult, so callers of this class get the form
	 * result without a cast.
	 */
	public FevFormExpressionResult getDefaultExpressionResult() {
		return new FevFormExpressionResult(this);
	}

	// FevStreamable Methods

	public void readSpecializedData(FevInputStream in) throws FevStreamException {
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
		// This expects the same marker values that writeSpecializedData emits around the spec. A
		// stream written by other code must bracket the spec identically.
		in.readMarker((short) 12010);

		masterFormSpec = FevTypeParameterMasterFormSpec.constructMasterFormSpecFromInputStream(in);

		in.readMarker((short) 12011);
	}

	public void writeSpecializedData(FevOutputStream out) throws FevStreamException {
		out.writeMarker((short) 12010);

		// The spec is written without a null check, so an instance whose spec was never set cannot
		// be streamed.
		masterFormSpec.write(out);

		out.writeMarker((short) 12011);
	}
}
