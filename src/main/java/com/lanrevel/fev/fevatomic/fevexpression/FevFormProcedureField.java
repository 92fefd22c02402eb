/*
 * Builds, copies and streams procedure fields attached to forms, each tagged with a byte type code
 * that indexes the parallel label and description arrays. Every static factory goes through
 * getTypedFormProcedure, which gives the field a fresh procedure statement linked back to it.
 * Callers then set that statement's acceptable statement handles and build default ancillary data
 * whose label comes from the type code. Streams hold the superclass data, then the type byte, then
 * a status int, and reading dispatches on the stored version. Evaluation, import and report-format
 * entry points are not supported and report through Log.fatal.
 */
package com.lanrevel.fev.fevatomic.fevexpression;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.FevProcedureAncillaryData;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fev.type.FevType;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.statement.FevOfficeBackgroundStatement;
import com.lanrevel.fevparser.statement.FevProcedureStatement;
import com.lanrevel.fevparser.statement.filingcabinet.entity.FevEntityFilingCabinetStatement;
import com.lanrevel.fevparser.statement.filingcabinet.fiscal.FevFiscalYearFilingCabinetStatement;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevFormProcedureField extends FevProcedureField {

	/**
	 * Shared by every instance: getTypeConstant returns it, and the FevType on the next line is
	 * built from it once.
	 */
	private static int typeConstant = 63;
	private static FevType type = new FevType(typeConstant);

	/**
	 * Version 1 adds the status int after the type byte. New and freshly read fields are both
	 * stamped with this value, so every write uses the version 1 layout.
	 */
	private static byte CURRENT_VERSION = 1;

	/**
	 * The type codes double as indices into FORM_PROCEDURE_LABELS and TYPE_DESCRIPTIONS, so a new
	 * code must be appended to both arrays at the same position.
	 */
	public static final byte FORM_PROCEDURE_ON_LOGIN = 0;
	public static final byte FORM_PROCEDURE_ON_START = 1;
	public static final byte FORM_PROCEDURE_POST_CHECK = 2;
	public static final byte FORM_PROCEDURE_ON_POST = 3;
	public static final byte FORM_PROCEDURE_BROWSE_LIST = 4;
	public static final byte FORM_PROCEDURE_CENTRAL_POST_CHECK = 5;
	public static final byte FORM_PROCEDURE_CENTRAL_ON_POST = 6;
	public static final byte FORM_PROCEDURE_POST_ATTACHMENTS = 7;

	// One form procedure runs when a form is opened for editing,
	// another when the form is displayed.
	public static final byte FORM_PROCEDURE_ON_EDIT_START = 8;
	public static final byte FORM_PROCEDURE_ON_DISPLAY_START = 9;

	/**
	 * Matches the ten entries in each of the two arrays below, one per type code 0 through 9.
	 */
	public static final int NUMBER_FORM_PROCEDURE_TYPES = 10;

	/**
	 * Order must follow the type codes. For example, code 7 yields "^PostAttachments", the label
	 * isAttachmentProcedureField compares against.
	 */
	public static final String[] FORM_PROCEDURE_LABELS = new String[] { "^OnLogin", "^OnStart", "^PostCheck",
			"^OnPost", "^BrowseList", "^CentralPostCheck", "^CentralOnPost", "^PostAttachments",
			"^OnEditStart", "^OnDisplayStart" };

	public static FevString getOnLoginFormProcedureLabel() {
		return new FevString(FORM_PROCEDURE_LABELS[FORM_PROCEDURE_ON_LOGIN]);
	}

	/**
	 * Indexed directly by formProcedureType in getTextDescription, so a code of 10 or more would
	 * throw ArrayIndexOutOfBoundsException there.
	 */
	public static FevString[] TYPE_DESCRIPTIONS = new FevString[] {
			new FevString("On login"),
			new FevString("Set up new form before data entry"),
			new FevString("Validate before filing"),
			new FevString("Set up G/L postings"),
			new FevString("Browser list"),
			new FevString("Central post check"),
			new FevString("Central on post"),
			new FevString("Procedure to run on filing of new form"),
			new FevString("Sets up an edited form before data entry"),
			new FevString("Sets up a form before displaying it") };

	/**
	 * Set by the constructor or by the stream readers, and never changed by other shown code; it
	 * picks the label, the description and the is...FormProcedureField answers.
	 */
	private byte formProcedureType;

	// Returns the form's procedure fields with default labels and their
	// acceptable statement handles, all ready to go.

	public static ArrayList<FevFormProcedureField> getFormProcedureArray(FevMasterForm masterForm) {

		// The list is filled in a fixed order: on start, on edit start, on display start, post
		// check, on post if allowed, then post attachments. That gives five or six entries, and an
		// on login procedure is never among them.
		ArrayList<FevFormProcedureField> formProcedureFields = new ArrayList<FevFormProcedureField>();

		// Master forms with special role 1003 are reported through Log.fatal before any field is
		// built.
		if (masterForm.getMasterFormSpecialRole() == 1003) {
			Log.fatal("Report master form should not be asked for a form procedure array");
		}

		FevFormProcedureField onStartProcedureField = FevFormProcedureField.getTypedFormProcedure(masterForm,
				FevFormProcedureField.FORM_PROCEDURE_ON_START);
		// Each field follows the same steps: create the typed field, build its default ancillary
		// data (which supplies the label), give its statement the allowed handles, and relink the
		// statement's owner.
		onStartProcedureField.createDefaultFieldAncillaryData(null);
		ArrayList<Integer> onStartAcceptableStatementHandles = new ArrayList<Integer>();
		onStartAcceptableStatementHandles.add(20002);
		onStartAcceptableStatementHandles.add(20003);
		onStartAcceptableStatementHandles.add(20023);
		onStartProcedureField.getProcedureStatement().setAcceptableStatementHandles(onStartAcceptableStatementHandles);
		onStartProcedureField.getProcedureStatement().setOwnerField(onStartProcedureField);
		formProcedureFields.add(onStartProcedureField);

		FevFormProcedureField onEditStartProcedureField = FevFormProcedureField.getTypedFormProcedure(masterForm,
				FevFormProcedureField.FORM_PROCEDURE_ON_EDIT_START);
		onEditStartProcedureField.createDefaultFieldAncillaryData(null);
		ArrayList<Integer> onEditStartAcceptableStatementHandles = new ArrayList<Integer>();
		onEditStartAcceptableStatementHandles.add(20002);
		onEditStartAcceptableStatementHandles.add(20003);
		onEditStartAcceptableStatementHandles.add(20014);
		onEditStartAcceptableStatementHandles.add(20022);
		onEditStartAcceptableStatementHandles.add(20023);
		onEditStartProcedureField.getProcedureStatement()
				.setAcceptableStatementHandles(onEditStartAcceptableStatementHandles);
		onEditStartProcedureField.getProcedureStatement().setOwnerField(onEditStartProcedureField);
		formProcedureFields.add(onEditStartProcedureField);

		FevFormProcedureField onDisplayStartProcedureField = FevFormProcedureField.getTypedFormProcedure(masterForm,
				FevFormProcedureField.FORM_PROCEDURE_ON_DISPLAY_START);
		onDisplayStartProcedureField.createDefaultFieldAncillaryData(null);
		ArrayList<Integer> onDisplayStartAcceptableStatementHandles = new ArrayList<Integer>();
		onDisplayStartAcceptableStatementHandles.add(20002);
		onDisplayStartAcceptableStatementHandles.add(20003);
		onDisplayStartAcceptableStatementHandles.add(20014);
		onDisplayStartAcceptableStatementHandles.add(20022);
		onDisplayStartAcceptableStatementHandles.add(20023);
		onDisplayStartProcedureField.getProcedureStatement()
				.setAcceptableStatementHandles(onDisplayStartAcceptableStatementHandles);
		onDisplayStartProcedureField.getProcedureStatement().setOwnerField(onDisplayStartProcedureField);
		formProcedureFields.add(onDisplayStartProcedureField);

		FevFormProcedureField onPostCheckProcedureField = FevFormProcedureField.getTypedFormProcedure(masterForm,
				FevFormProcedureField.FORM_PROCEDURE_POST_CHECK);
		onPostCheckProcedureField.createDefaultFieldAncillaryData(null);
		ArrayList<Integer> onPostCheckAcceptableStatementHandles = new ArrayList<Integer>();
		onPostCheckAcceptableStatementHandles.add(20002);
		onPostCheckAcceptableStatementHandles.add(20014);
		onPostCheckProcedureField.getProcedureStatement()
				.setAcceptableStatementHandles(onPostCheckAcceptableStatementHandles);
		onPostCheckProcedureField.getProcedureStatement().setOwnerField(onPostCheckProcedureField);
		formProcedureFields.add(onPostCheckProcedureField);

		// For an ordinary master form its own transaction flag decides; the branch below overrides
		// this for sub master forms.
		boolean addOnPostProcedure = masterForm.isTransactionMasterForm();
			
		if (masterForm.isSubMasterForm()) {
			// A sub master form gets an on post procedure when its main
			// master form is a transaction master form.
			
			FevMasterForm mainMasterForm = FevMasterForm.getMainMasterFormFromSubMasterFormFormType(
					masterForm.getFormType(), 
					masterForm.getDBState());
			
			// The sub form's own transaction flag is discarded here, so only the main master
			// form's flag counts.
			addOnPostProcedure = mainMasterForm.isTransactionMasterForm();
		}
		
		if (addOnPostProcedure) {
			// Building the ancillary data after setting the handles makes no difference, because
			// createDefaultFieldAncillaryData touches only the field's ancillary data and
			// position, not its statement.
			FevFormProcedureField onPostProcedureField = FevFormProcedureField.getTypedFormProcedure(masterForm,
					FevFormProcedureField.FORM_PROCEDURE_ON_POST);
			ArrayList<Integer> onPostAcceptableStatementHandles = new ArrayList<Integer>();
			onPostAcceptableStatementHandles.add(20002);
			onPostAcceptableStatementHandles.add(20010);
			onPostAcceptableStatementHandles.add(20014);
			onPostAcceptableStatementHandles.add(20006);
			onPostProcedureField.getProcedureStatement().setAcceptableStatementHandles(onPostAcceptableStatementHandles);
			onPostProcedureField.getProcedureStatement().setOwnerField(onPostProcedureField);
			onPostProcedureField.createDefaultFieldAncillaryData(null);
			formProcedureFields.add(onPostProcedureField);
		}

		FevFormProcedureField attachmentProcedureField = FevFormProcedureField.getTypedFormProcedure(masterForm,
				FevFormProcedureField.FORM_PROCEDURE_POST_ATTACHMENTS);
		ArrayList<Integer> attachmentProcedureAcceptableStatementHandles = new ArrayList<Integer>();
		attachmentProcedureAcceptableStatementHandles.add(20002);
		attachmentProcedureAcceptableStatementHandles.add(20015);
		attachmentProcedureAcceptableStatementHandles.add(20014);
		attachmentProcedureAcceptableStatementHandles.add(20006);
		attachmentProcedureAcceptableStatementHandles.add(20005);
		attachmentProcedureField.getProcedureStatement().setAcceptableStatementHandles(attachmentProcedureAcceptableStatementHandles);
		attachmentProcedureField.getProcedureStatement().setOwnerField(attachmentProcedureField);
		attachmentProcedureField.createDefaultFieldAncillaryData(null);
		formProcedureFields.add(attachmentProcedureField);

		return formProcedureFields;
	}

	/**
	 * Builds a single on login field for a director group form and does not add it to any list.
	 * Its owner link comes only from getTypedFormProcedure, and its handles are 20007, 20008 and
	 * 20026.
	 */
	public static FevFormProcedureField createNewDirectorLoginProcedureField(FevTopLevelDataEntryForm directorGroupForm) {
		FevFormProcedureField onLoginProcedureField = FevFormProcedureField.getTypedFormProcedure(directorGroupForm,
				FevFormProcedureField.FORM_PROCEDURE_ON_LOGIN);
		
		ArrayList<Integer> acceptableStatementHandles = new ArrayList<Integer>();
		acceptableStatementHandles.add(20007);
		acceptableStatementHandles.add(20008);
		acceptableStatementHandles.add(20026);
		onLoginProcedureField.getProcedureStatement().setAcceptableStatementHandles(acceptableStatementHandles);

		onLoginProcedureField.createDefaultFieldAncillaryData(null);

		return onLoginProcedureField;
	}

	/**
	 * Removes the statement at index 0, so at least one statement must be present. It then appends
	 * three defaults after any remaining statements, each constructed with the procedure statement
	 * as parent: an entity filing cabinet, a fiscal year filing cabinet and an office background.
	 */
	public static void fixUpDirectorGroupProcedureStatementWithDefaultFilingCabinets(
			FevProcedureStatement directorGroupProcedureStatement) {
		directorGroupProcedureStatement.removeStatement(0);
		FevEntityFilingCabinetStatement defaultEntityFilingCabinetStatement = new FevEntityFilingCabinetStatement(
				directorGroupProcedureStatement);
		defaultEntityFilingCabinetStatement.configureDefaultEntityFilingCabinet();
		directorGroupProcedureStatement.addStatement(defaultEntityFilingCabinetStatement);

		FevFiscalYearFilingCabinetStatement defaultFiscalYearFilingCabinetStatement = new FevFiscalYearFilingCabinetStatement(
				directorGroupProcedureStatement);
		defaultFiscalYearFilingCabinetStatement.configureDefaultFiscalYearFilingCabinet();
		directorGroupProcedureStatement.addStatement(defaultFiscalYearFilingCabinetStatement);

		FevOfficeBackgroundStatement defaultOfficeBackgroundStatement = new FevOfficeBackgroundStatement(
				directorGroupProcedureStatement);
		directorGroupProcedureStatement.addStatement(defaultOfficeBackgroundStatement);
	}

	/**
	 * The new statement is created with a null parent and the notes are left empty. Handles and
	 * ancillary data are left for the caller to set.
	 */
	private static FevFormProcedureField getTypedFormProcedure(FevForm form, byte formProcedureType) {

		FevProcedureStatement procedureStatement = new FevProcedureStatement(null);
		FevFormProcedureField formProcedureField = new FevFormProcedureField(form, formProcedureType,
				procedureStatement, FevString.EMPTY);
		procedureStatement.setOwnerField(formProcedureField);

		return formProcedureField;
	}

	public FevFormProcedureField(FevForm parent, byte formProcedureType, FevProcedureStatement procedureStatement,
			FevString notes) {
		super(parent, procedureStatement, notes);
		// Stamping the current version means a new field is written in the version 1 layout, type
		// byte plus status int.
		setVersion(CURRENT_VERSION);
		this.formProcedureType = formProcedureType;
	}

	@Override
	public FevString getTextDescription() {
		return TYPE_DESCRIPTIONS[this.formProcedureType];
	}

	public boolean isOnLoginFormProcedureField() {
		return formProcedureType == FORM_PROCEDURE_ON_LOGIN;
	}

	public boolean isOnPostFormProcedureField() {
		return this.formProcedureType == FORM_PROCEDURE_ON_POST;
	}

	/**
	 * This check compares the label from the ancillary data, not the type code, so it only matches
	 * after createDefaultFieldAncillaryData or stream reading has set that label.
	 */
	public boolean isAttachmentProcedureField() {
		return this.getLabel().equals(FORM_PROCEDURE_LABELS[FORM_PROCEDURE_POST_ATTACHMENTS]);
	}

	public boolean isPostValidityFormProcedureField() {
		return this.formProcedureType == FORM_PROCEDURE_POST_CHECK;
	}

	public boolean isOnStartFormProcedureField() {
		return this.formProcedureType == FORM_PROCEDURE_ON_START;
	}

	public boolean isOnEditStartFormProcedureField() {
		return this.formProcedureType == FORM_PROCEDURE_ON_EDIT_START;
	}

	public boolean isOnDisplayStartFormProcedureField() {
		return this.formProcedureType == FORM_PROCEDURE_ON_DISPLAY_START;
	}

	@Override
	public int getTypeConstant() {
		return typeConstant;
	}

	@Override
	public FevType getType() {
		return type;
	}

	/**
	 * Procedure fields hold scripts rather than entered values, so data entry is refused for every
	 * instance.
	 */
	@Override
	public boolean isDataEntryAllowed() {
		return false;
	}

	public byte getFormProcedureType() {
		return this.formProcedureType;
	}

	@Override
	protected FevField copyFieldData(FevForm parent) {
		// The statement is copied with a null argument, and the notes are wrapped in a new
		// FevString.
		FevFormProcedureField formProcedureField = new FevFormProcedureField(parent, formProcedureType,
				this.procedureStatement.copy(null), new FevString(this.notes));

		// Also copy over the ancillary data

		formProcedureField.setFieldAncillaryData(this.getFieldAncillaryData());

		// The statement was copied with a null argument, so the copy must be pointed back at its
		// new owner here.
		formProcedureField.getProcedureStatement().setOwnerField(formProcedureField);

		return formProcedureField;
	}

	@Override
	public FevTextBlockTermReportFormatSpec getDefaultTextBlockTermReportFormatSpec(FevDBState dbState) {
		// Procedure fields have no report text format; the call is reported and null is returned.
		Log.fatal(
				"Method getDefaultTextBlockTermReportFormatSpec should not be called in class: FevFormProcedureField");
		return null;
	}

	@Override
	public void createDefaultFieldAncillaryData(FevString dummy) {
		// The ancillary data is made mutable so the label and the persistence flag can be set on
		// it below.
		FevProcedureAncillaryData ancillaryData = new FevProcedureAncillaryData(this);
		ancillaryData.setImmutable(false);
		this.setFieldAncillaryData(ancillaryData);
		this.setPosition(new FevPoint(0, 0));

		// Guards the label lookup below. For example, a type of 10 is reported here, and indexing
		// FORM_PROCEDURE_LABELS[10] would then throw.
		if (formProcedureType < 0 || formProcedureType >= FORM_PROCEDURE_LABELS.length) {
			Log.fatal("Form procedure type out of range of labels: %d", formProcedureType);
		}

		FevString label = new FevString(FORM_PROCEDURE_LABELS[formProcedureType]);
		ancillaryData.setLabel(label);

		// Marks the data so that it persists only together with its master form.
		ancillaryData.setOnlyPersistWithMasterForm(true);

		this.setFieldAncillaryData(ancillaryData);

	}

	@Override
	protected void copyFieldAncillaryData(FevField receiverField) {
		// The receiver must be a form procedure field, or the cast below throws
		// ClassCastException.
		if (!(receiverField instanceof FevFormProcedureField)) {
			Log.fatal("Expecting FevFormProcedureField. Found %s", receiverField.getClass());
		}
		FevFormProcedureField formProcedureField = (FevFormProcedureField) receiverField;
		// Assumes this field's ancillary data is FevProcedureAncillaryData, as both
		// createDefaultFieldAncillaryData and constructFieldAncillaryDataFromInputStream produce.
		FevProcedureAncillaryData procedureAncillaryData = (FevProcedureAncillaryData) this.getFieldAncillaryData();
		formProcedureField.setFieldAncillaryData(procedureAncillaryData.copy(formProcedureField));
	}

	@Override
	public FevExpressionResult getExpressionResult(FevExecutionContext executionContext) {
		Log.fatal("getExpressionResult should not be called on FevFormProcedureField");
		return null;
	}

	@Override
	public FevExpressionResultType getExpressionResultType(FevDBState dbState) {
		Log.fatal("getExpressionResultType should not be called on FevFormProcedureField");
		return null;
	}

	@Override
	public void writeSpecializedData(FevOutputStream out) throws FevStreamException {
		// The layout is notes, statement, type byte, status int, which is exactly what
		// readSpecializedData_V1 reads back.
		super.writeSpecializedData(out);
		out.writeByte(formProcedureType);
		out.writeInt(procedureFieldStatus);
	}

	@Override
	public void readSpecializedData(FevInputStream in) throws FevStreamException {
		// The version held by the field at this point picks the layout; anything other than 0 or 1
		// is reported.
		byte version = getVersion();

		switch (version) {
		case 0:
			readSpecializedData_V0(in);
			break;
		case 1:
			readSpecializedData_V1(in);
			break;
		default:
			Log.fatal("Unknown version: %d", version);
		}
		// After reading, a version 0 field becomes version 1, so its next write adds the status
		// int, with whatever value procedureFieldStatus holds.
		this.setVersion(CURRENT_VERSION);
	}

	/**
	 * Version 0 records end after the type byte, so procedureFieldStatus is left unchanged.
	 */
	public void readSpecializedData_V0(FevInputStream in) throws FevStreamException {
		super.readSpecializedData(in);
		this.formProcedureType = in.readByte();
	}

	public void readSpecializedData_V1(FevInputStream in) throws FevStreamException {
		super.readSpecializedData(in);
		this.formProcedureType = in.readByte();
		procedureFieldStatus = in.readInt();
	}

	/**
	 * Returns the message layout template below as a new FevString.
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

		// Because canFieldAcceptImportData returns false, reaching this method is reported through
		// Log.fatal along with the input.
		Log.fatal("Cannot import data into FevFormProcedureField (%s) ", input);

		return false;
	}

	private static final String MESSAGE_SCRIPT = "^layout:xxxMessages^" + "^view:messages^"
			+ "^message:message name:message text with ~subs~^" + "^/view^" + "^/layout^";

	@Override
	public FevJSONObjectValue getSpecializedJSONObject() {
		return null;
	}

}
