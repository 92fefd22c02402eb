/*
 * A procedure field variant whose stream data adds a status int after the base procedure field's
 * data. Version 1 writes and reads that int. Version 0 streams carry only the base data, and
 * reading one raises the field to the current version, so any later write includes the status.
 * Creation of default ancillary data, field copying, expression queries and import go to
 * Log.fatal. getSpecializedJSONObject quietly returns null.
 */
package com.lanrevel.fev.fevatomic.fevexpression;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.FevProcedureAncillaryData;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.type.FevType;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.statement.FevProcedureStatement;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.util.Log;

public class FevSubProcedureField extends FevProcedureField {

	// ------------Constants----------------
	private static int typeConstant = 64;
	private static FevType type = new FevType(typeConstant);
	private static byte CURRENT_VERSION = 1;

	// --------- constructors------------
	/**
	 * @param parent
	 * @param procedureStatement
	 * @param notes
	 */
	public FevSubProcedureField(FevForm parent, FevProcedureStatement procedureStatement, FevString notes) {
		super(parent, procedureStatement, notes);
		// Version 1 is the version that has the status int; readSpecializedData also handles
		// version 0.
		this.setVersion(CURRENT_VERSION);
	}

	// ----------public instance methods--------------
	/**
	 * @see com.lanrevel.fev.FevField#getTypeConstant()
	 */
	public int getTypeConstant() {
		return typeConstant;
	}

	public FevString getTextDescription() {
		// Always returns the same fixed placeholder text.
		return new FevString("<unset description for sub procedure field>");
	}

	public FevType getType() {
		return type;
	}

	public void createDefaultFieldAncillaryData(FevString label) {
		Log.fatal("not implemented yet");
	}

	protected FevField copyFieldData(FevForm parent) {
		Log.fatal("not implemented yet");
		return null;
	}

	public FevTextBlockTermReportFormatSpec getDefaultTextBlockTermReportFormatSpec(FevDBState dbState) {
		Log.fatal("Method getDefaultTextBlockTermReportFormatSpec should not be called in class: FevSubProcedureField");
		return null;
	}

	public boolean isDataEntryAllowed() {
		return false;
	}

	protected void copyFieldAncillaryData(FevField receiverField) {
		if (!(receiverField instanceof FevSubProcedureField)) {
			Log.fatal("Expecting FevSubProcedureField. Found %s", receiverField.getClass());
		}
		FevSubProcedureField subProcedureField = (FevSubProcedureField) receiverField;
		FevProcedureAncillaryData procedureAncillaryData = (FevProcedureAncillaryData) this.getFieldAncillaryData();
		// The receiver gets a copy of this field's procedure ancillary data bound to the receiver,
		// not the same instance.
		subProcedureField.setFieldAncillaryData(procedureAncillaryData.copy(subProcedureField));
	}

	public FevExpressionResult getExpressionResult(FevExecutionContext executionContext) {
		Log.fatal("getExpressionResult should not be called on FevFormProcedureField");
		return null;
	}

	public FevExpressionResultType getExpressionResultType(FevDBState dbState) {
		Log.fatal("getExpressionResultType should not be called on FevFormProcedureField");
		return null;
	}

	public void writeSpecializedData(FevOutputStream out) throws FevStreamException {
		// Writing adds the status int after the base procedure field's data.
		super.writeSpecializedData(out);
		out.writeInt(procedureFieldStatus);
	}

	public void readSpecializedData(FevInputStream in) throws FevStreamException {
		// The branch depends on the version the field holds at the time of the call, so that
		// version must already be set before this is called.
		byte version = getVersion();

		switch (version) {
		case 0: {
			readSpecializedData_V0(in);
			break;
		}
		case 1: {
			readSpecializedData_V1(in);
			break;
		}
		default: {
			Log.fatal("Unknown version: %d", version);
		}
		}
	}

	public void readSpecializedData_V0(FevInputStream in) throws FevStreamException {
		super.readSpecializedData(in);
		// Version 0 data has no status, so procedureFieldStatus keeps its current value; the
		// version is raised so the next write uses the version 1 layout.
		this.setVersion(CURRENT_VERSION);
	}

	public void readSpecializedData_V1(FevInputStream in) throws FevStreamException {
		super.readSpecializedData(in);
		// The status is read after the base data, in the same order writeSpecializedData writes
		// it.
		procedureFieldStatus = in.readInt();
	}

	@Override
	public boolean canFieldAcceptImportData() {
		return false;
	}

	@Override
	public boolean canFieldBeEnteredWithGivenInput(FevString input, FevDBState dbState) {
		Log.fatal("Cannot import data into FevSubProcedure (%s) ", input);
		return false;
	}

	@Override
	public FevJSONObjectValue getSpecializedJSONObject() {
		// FevSubProcedureField does not support getSpecializedJSONObject().
		return null;
	}
}
