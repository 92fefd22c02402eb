/*
 * Holds a report statement inside a master form and runs it on request; the field has no panel and
 * accepts no data entry or import. addReportFieldToNewMasterForm builds a field with an empty
 * statement, default ancillary data and a default report name, then adds it to the form. Both the
 * constructor and readSpecializedData link the statement back to this field as its owner. On the
 * stream, the statement sits between two fixed markers, and reading checks the same markers in the
 * same order. Expression queries, text-block format specs and JSON encoding are not supported here
 * and go to Log.fatal.
 */
package com.lanrevel.fev.fevatomic.fevexpression;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.FevFieldAncillaryData;
import com.lanrevel.fev.ancillary.FevReportAncillaryData;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.type.FevType;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.formpanel.FevFormPanel;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.statement.report.FevReportStatement;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.util.Log;

public class FevReportField extends FevField {

	// constants
	private static final int typeConstant = 67;
	private static final FevType type = new FevType(typeConstant);
	private static byte CURRENT_VERSION = 0;

	// instance variables

	protected FevReportStatement reportStatement;

	public static FevString getReportFieldLabel() {
		return FevFormAndFieldCharacteristics.FIELD_LABEL_REPORT_PROCEDURE;
	}

	public static void addReportFieldToNewMasterForm(FevMasterForm masterForm) {
		// The statement starts with a null argument, and its owner is set by the constructor.
		// Ancillary data is created before the name is set, and the field is added to the form
		// only once it is fully set up.
		FevReportField reportField = new FevReportField(masterForm, new FevReportStatement(null));
		reportField.createDefaultFieldAncillaryData(FevFormAndFieldCharacteristics.FIELD_LABEL_REPORT_PROCEDURE);
		// The default report name comes from FevLocalMain and not from the form, and is stored as
		// the English report name.
		FevString uniqueDefaultReportName = FevLocalMain.getLocalMain().getUniqueDefaultReportName();
		reportField.getReportStatement().setEnglishReportName(uniqueDefaultReportName);
		masterForm.addField(reportField);
	}

	public FevReportField(FevMasterForm parentMasterForm, FevReportStatement reportStatement) {
		super(parentMasterForm);
		// Version 0 is written with the field; readSpecializedData rejects any other version.
		this.setVersion(CURRENT_VERSION);
		this.reportStatement = reportStatement;
		// A null statement is allowed here, and the owner link is skipped for it.
		if (reportStatement != null) {
			reportStatement.setOwnerField(this);
		}

		this.setVariety(2);
	}

	public FevReportStatement getReportStatement() {
		return reportStatement;
	}

	public void setReportStatement(FevReportStatement reportStatement) {
		// Only stores the reference: unlike the constructor and readSpecializedData, it does not
		// call setOwnerField on the new statement.
		this.reportStatement = reportStatement;
	}

	public FevString getReportNameForEnglish() {
		return reportStatement.getReportNameForEnglish();
	}

	public FevTextBlockTermReportFormatSpec getDefaultTextBlockTermReportFormatSpec(FevDBState dbState) {
		Log.fatal("Method getDefaultTextBlockTermReportFormatSpec should not be called in class: FevReportField");
		return null;
	}

	/**
	 * @see com.lanrevel.fev.FevField#generateTestData()
	 */
	public void generateTestData() {
		Log.fatal("Method generateTestData not implemented yet in class: FevFormProcedureField");
	}

	@Override
	public boolean hasFieldPanel() {
		return false;
	}

	public FevFieldPanel createFieldPanel(FevFormPanel fevGDIParentClerked) {
		Log.fatal("A report procedure field does not have a field panel.");
		return null;
	}

	public boolean isIntrinsicallyHiddenFromDataEntry() {
		return true;
	}

	/**
	 * @see com.lanrevel.fev.FevField#getTypeConstant()
	 */
	public int getTypeConstant() {
		return typeConstant;
	}

	public FevType getType() {
		return type;
	}

	public boolean isDataEntryAllowed() {
		return false;
	}

	public FevFieldAncillaryData constructFieldAncillaryDataFromInputStream(FevInputStream in)
			throws FevStreamException {
		return FevReportAncillaryData.constructFevReportAncillaryDataFromInputStream(this, in);
	}

	protected FevField copyFieldData(FevForm parent) {
		if (!(parent instanceof FevMasterForm)) {
			Log.fatal("Expecting FevMasterForm. Found: %s", parent.getClassName());
		}
		// The statement is copied with a null argument, and the new field's constructor then makes
		// itself the owner of that copy.
		FevReportField formField = new FevReportField((FevMasterForm) parent, reportStatement.copy(null));
		formField.setFieldAncillaryData(getFieldAncillaryData());
		return formField;
	}

	/**
	 * The argument is ignored: the label is always FIELD_LABEL_REPORT_PROCEDURE, and the position
	 * is always the origin.
	 */
	public void createDefaultFieldAncillaryData(FevString dummy) {
		FevReportAncillaryData ancillaryData = new FevReportAncillaryData(this);
		ancillaryData.setImmutable(false);
		setFieldAncillaryData(ancillaryData);
		setPosition(new FevPoint(0, 0));
		FevString label = FevFormAndFieldCharacteristics.FIELD_LABEL_REPORT_PROCEDURE;
		ancillaryData.setLabel(label);
		// Marks the ancillary data to be persisted only together with its master form.
		ancillaryData.setOnlyPersistWithMasterForm(true);
		setFieldAncillaryData(ancillaryData);
	}

	protected void copyFieldAncillaryData(FevField receiverField) {
		if (!(receiverField instanceof FevReportField)) {
			Log.fatal("Expecting FevReportField. Found %s", receiverField.getClass());
		}
		FevReportField formField = (FevReportField) receiverField;
		// This cast relies on the ancillary data being a FevReportAncillaryData, as both
		// createDefaultFieldAncillaryData and constructFieldAncillaryDataFromInputStream produce.
		// The copy is bound to the receiving field.
		FevReportAncillaryData procedureAncillaryData = (FevReportAncillaryData) this.getFieldAncillaryData();
		formField.setFieldAncillaryData(procedureAncillaryData.copy(formField));
	}

	public void execute(FevExecutionContext executionContext) {
		// Delegates entirely to the statement, so a statement must be set first.
		reportStatement.execute(executionContext);
	}

	public FevExpressionResult getExpressionResult(FevExecutionContext executionContext) {
		Log.fatal("getExpressionResult should not be called on FevReportField");
		return null;
	}

	public FevExpressionResultType getExpressionResultType(FevDBState dbState) {
		Log.fatal("getExpressionResultType should not be called on FevReportField");
		return null;
	}

	public void writeSpecializedData(FevOutputStream out) throws FevStreamException {
		// The statement data is bracketed by an opening marker and a closing marker, which
		// readSpecializedData expects in exactly this order.
		out.writeMarker((short) 2247);
		reportStatement.write(out);
		out.writeMarker((short) 2248);
	}

	public void readSpecializedData(FevInputStream in) throws FevStreamException {
		in.readMarker((short) 2247);
		// The version check comes after the opening marker and before the statement is parsed.
		if (this.getVersion() != CURRENT_VERSION) {
			Log.fatal("Unknown version: %d", this.getVersion());
		}
		// The statement parsed from the stream replaces the current one and may be null; the owner
		// is linked only when it is not null.
		reportStatement = FevReportStatement.constructFevReportStatementFromInputStream(in);
		if (reportStatement != null) {
			reportStatement.setOwnerField(this);
		}
		in.readMarker((short) 2248);
	}

	private static final String MESSAGE_SCRIPT = "^layout:xxxMessages^^view:messages^^message:message name:message text with ~subs~^^/view^^/layout^";

	/**
	 * Each call wraps the message script in a new FevString.
	 */
	public static FevString getStaticMessageScript() {
		return new FevString(MESSAGE_SCRIPT);
	}

	@Override
	public boolean canFieldAcceptImportData() {
		return false;
	}

	@Override
	public boolean canFieldBeEnteredWithGivenInput(FevString input, FevDBState dbState) {
		Log.fatal("Cannot import data into FevReportField (%s) ", input);
		return false;
	}

	@Override
	public FevJSONObjectValue getSpecializedJSONObject() {
		Log.fatal("FevReportField does not support getSpecializedJSONObject()");
		return null;
	}
}
