/*
 * Represents an export procedure as a field that lives only in a master form. It wraps a
 * FevExportStatement, which does the real work when execute is called, and the field itself has no
 * panel, no data entry and no import. New ones are built by addExportFieldToNewMasterForm, which
 * gives the statement a unique default name and gives the field ancillary data kept only with the
 * master form. Field and statement point at each other: the constructor, copyFieldData and
 * readSpecializedData all make this field the statement's owner. Serialization writes the
 * statement between two markers and reads it back in the same order.
 */
package com.lanrevel.fev.fevatomic.fevexpression;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.FevExportAncillaryData;
import com.lanrevel.fev.ancillary.FevFieldAncillaryData;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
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
import com.lanrevel.fevparser.statement.export.FevExportStatement;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.util.Log;

public class FevExportField extends FevField {

	/**
	 * Returned by getTypeConstant and wrapped once in the static type below, so every instance
	 * reports the same type object.
	 */
	private static final int typeConstant = 69;	
	private static final FevType type = new FevType(typeConstant);
	
	/**
	 * Only stream version this class reads; the constructor stamps it on new fields, and
	 * readSpecializedData logs any other stored version as fatal.
	 */
	private static byte CURRENT_VERSION = 0;
	
	public static FevString getExportFieldLabel() {
		return FevFormAndFieldCharacteristics.FIELD_LABEL_EXPORT_PROCEDURE;	
	}
	
	public static void addExportFieldToNewMasterForm(FevMasterForm masterForm) {
		
		// The statement is created without an owner; the constructor then makes the new field its
		// owner.
		FevExportField exportField = new FevExportField(masterForm, new FevExportStatement(null));
		// The label argument is ignored by createDefaultFieldAncillaryData, which always uses the
		// export-procedure label itself.
		exportField.createDefaultFieldAncillaryData(FevFormAndFieldCharacteristics.FIELD_LABEL_EXPORT_PROCEDURE); 
		// Must run after construction, because getExportStatement returns the statement passed in
		// above; the field gets its name before it is added to the form.
		FevString uniqueDefaultExportName = FevLocalMain.getLocalMain().getUniqueDefaultExportName();
		exportField.getExportStatement().setExportName(new FevStatefulText(uniqueDefaultExportName, 0));	
		masterForm.addField(exportField);	
	}

	
	/**
	 * Holds the export logic; the link runs both ways, since this field is also registered as the
	 * statement's owner.
	 */
	protected FevExportStatement exportStatement; 
		
	/**
	 * A null statement is accepted and only skips the owner link; getExportName, execute and
	 * writeSpecializedData then need a statement set later.
	 */
	public FevExportField(FevMasterForm parentMasterForm, FevExportStatement exportStatement) {
		super(parentMasterForm);
		setVersion(CURRENT_VERSION);
		this.exportStatement = exportStatement;
		if (exportStatement != null) {
			exportStatement.setOwnerField(this);
		}
		// export field is 2
		setVariety(2); 		
	}

	public FevExportStatement getExportStatement() {
		return exportStatement;
	}
	
	/**
	 * Unlike the constructor and readSpecializedData, this setter does not call setOwnerField, so
	 * the caller must link the statement's owner.
	 */
	public void setExportStatement(FevExportStatement exportStatement) {
		this.exportStatement = exportStatement;
	}
	
	/**
	 * Needs a statement whose export name has been set, as addExportFieldToNewMasterForm does.
	 */
	public FevString getExportName() {
		return exportStatement.getExportName().getText();
	}
	
	@Override
	public FevTextBlockTermReportFormatSpec getDefaultTextBlockTermReportFormatSpec(FevDBState dbState) {
		Log.fatal("Method getDefaultTextBlockTermReportFormatSpec should not be called in class: FevExportField");
		return null;
	}
	
	@Override
	public void generateTestData() {
		Log.fatal("Method generateTestData not implemented yet in class: FevFormProcedureField");
	}

	/**
	 * Export fields are never drawn in a form panel, so createFieldPanel below only logs a fatal
	 * error and returns null.
	 */
	@Override
	public boolean hasFieldPanel() {
		return false;
	}

	@Override
	public FevFieldPanel createFieldPanel(FevFormPanel fevGDIParentClerked) {
		Log.fatal("A export procedure field does not have a field panel.");
		return null;
	}
	
	/**
	 * Together with isDataEntryAllowed and canFieldAcceptImportData, keeps this field out of data
	 * entry and import.
	 */
	@Override
	public boolean isIntrinsicallyHiddenFromDataEntry() {
		return true;
	}
	
	@Override
	public int getTypeConstant() {
		return typeConstant;
	}

	@Override
	public FevType getType() {
		return type;
	}
	
	@Override
	public boolean isDataEntryAllowed() {
		return false;
	}

	@Override
	public FevFieldAncillaryData constructFieldAncillaryDataFromInputStream(FevInputStream in) throws FevStreamException {
		return FevExportAncillaryData.constructFevExportAncillaryDataFromInputStream(this, in);
	}

	@Override
	protected FevField copyFieldData(FevForm parent) {
		// Export fields belong only to master forms; the cast below relies on this.
		if(!(parent instanceof FevMasterForm)) {
			Log.fatal("Expecting FevMasterForm. Found: %s", parent.getClassName());
		}
		// The statement is copied with no owner and the new field's constructor claims it. The
		// ancillary data object is passed without calling copy, unlike copyFieldAncillaryData.
		FevExportField formField = new FevExportField((FevMasterForm)parent, exportStatement.copy(null));
		formField.setFieldAncillaryData(getFieldAncillaryData());
		return formField;
	}
	
	@Override
	public void createDefaultFieldAncillaryData(FevString dummy) {
		// The argument is unused. The label is always the export-procedure label, the position is
		// fixed at (0,0), and the data is mutable and persisted only with the master form.
		FevExportAncillaryData ancillaryData = new FevExportAncillaryData(this);
		ancillaryData.setImmutable(false);  // this ancillary data must be in a master form
		setFieldAncillaryData(ancillaryData);		
		setPosition(new FevPoint(0, 0));
		FevString label = FevFormAndFieldCharacteristics.FIELD_LABEL_EXPORT_PROCEDURE;
		ancillaryData.setLabel(label);
		ancillaryData.setOnlyPersistWithMasterForm(true);
		setFieldAncillaryData(ancillaryData);
	}

	@Override
	protected void copyFieldAncillaryData(FevField receiverField) {
		if (!(receiverField instanceof FevExportField)) {
			Log.fatal("Expecting FevExportField. Found %s", receiverField.getClass());
		}
		FevExportField formField = (FevExportField)receiverField;
		// Assumes FevExportAncillaryData, as createDefaultFieldAncillaryData and the stream
		// constructor produce; the copy is bound to the receiving field.
		FevExportAncillaryData procedureAncillaryData = (FevExportAncillaryData)getFieldAncillaryData();
		formField.setFieldAncillaryData(procedureAncillaryData.copy(formField));
	} 
	
	/**
	 * Delegates to the statement. The field evaluates nothing itself, which is why the expression
	 * methods below only log fatal errors.
	 */
	public void execute(FevExecutionContext executionContext) {
		exportStatement.execute(executionContext);
	}
	
	@Override
	public FevExpressionResult getExpressionResult(FevExecutionContext executionContext) {
		Log.fatal("getExpressionResult should not be called on FevExportField");
		return null;
	}

	@Override
	public FevExpressionResultType getExpressionResultType(FevDBState dbState) {
		Log.fatal("getExpressionResultType should not be called on FevExportField");
		return null;
	}

	@Override
	public void writeSpecializedData(FevOutputStream out) throws FevStreamException {	
		// The two markers bracket the statement so the reader can check framing;
		// readSpecializedData must expect the same markers in the same order.
		out.writeMarker((short) 2247);
		exportStatement.write(out);
		out.writeMarker((short) 2248);
    }

	@Override
	public void readSpecializedData(FevInputStream in) throws FevStreamException {
		in.readMarker((short) 2247);	
		// getVersion holds the version already read for this field; only CURRENT_VERSION passes
		// without a fatal log.
		if (getVersion() == CURRENT_VERSION) {
			// nothing to do
		} else {
			Log.fatal("Unknown version: %d", getVersion());
		}
		// Replaces the statement the constructor received and makes this field its owner again,
		// restoring the two-way link after a read.
		exportStatement = FevExportStatement.constructFevExportStatementFromInputStream(in);
		exportStatement.setOwnerField(this);
		in.readMarker((short) 2248);
	}
	
	static private final String MESSAGE_SCRIPT = "^layout:xxxMessages^^view:messages^^message:message name:message text with ~subs~^^/view^^/layout^";
	
	/**
	 * Each call wraps the constant script in a new FevString, so every caller gets its own
	 * instance.
	 */
	public static FevString getStaticMessageScript() {
		return new FevString(MESSAGE_SCRIPT);
	}

	@Override
	public FevJSONObjectValue getSpecializedJSONObject() {
		return null;
	}


	@Override
	public boolean canFieldAcceptImportData() {
		return false;
	}


	@Override
	public boolean canFieldBeEnteredWithGivenInput(FevString input, FevDBState dbState) {
		Log.fatal("Cannot import data into FevExportField (%s) ", input);
		return false;
	}


}
