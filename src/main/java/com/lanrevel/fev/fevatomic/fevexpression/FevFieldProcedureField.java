/*
 * Models a procedure tied to one event of another field in a master form: a validity check,
 * becoming valid, a change, an action-button click or becoming invalid. A byte type constant
 * selects the event, and a field path records the owning field. Factory methods decide which event
 * procedures a field gets. They build each one with a FevProcedureStatement limited to that
 * event's acceptable statement handles. The owner's index in the form is written into the label as
 * a caret, a zero-padded code and an event suffix, and getFieldIndexFromLabel and getDisplayLabel
 * parse it back out. Type, owner path and status are persisted after the superclass data; version
 * 0 streams lack the status and are upgraded on read.
 */
package com.lanrevel.fev.fevatomic.fevexpression;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fev.ancillary.FevProcedureAncillaryData;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.type.FevType;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.statement.FevProcedureStatement;
import com.lanrevel.fevparser.statement.FevStatement;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevFieldProcedureField extends FevProcedureField {
	
	/**
	 * Shared by every instance through the static type; getTypeConstant and getType return these.
	 */
	private static int typeConstant = 62;	
	private static FevType type = new FevType(typeConstant);

	/**
	 * Version 1 streams carry procedureFieldStatus and version 0 streams do not. New instances are
	 * stamped with 1, and version 0 reads are upgraded to it.
	 */
	private static byte CURRENT_VERSION = 1;
	
	/**
	 * Appended after the encoded field index to build labels. Each suffix starts with its own
	 * caret, which is the second caret that label parsing searches for.
	 */
	public static final String FIELD_PROCEDURE_ON_VALIDITY_CHECK_SUFFIX = "^OnValidityCheck";
	public static final String FIELD_PROCEDURE_ON_VALIDITY_SUFFIX = "^OnValidity";
	public static final String FIELD_PROCEDURE_ON_CHANGE_SUFFIX = "^OnChange";
	public static final String FIELD_PROCEDURE_ACTION_SUFFIX = "^Action";
	public static final String FIELD_PROCEDURE_ON_INVALIDITY_SUFFIX = "^OnInvalidity";
	
	/**
	 * Indexed directly by fieldProcedureType in getTextDescription, so entries must stay in step
	 * with the type constants 1 to 5; entry 0 matches no type.
	 */
	public static FevString[] TYPE_DESCRIPTIONS = {
		new FevString("Unused field procedure type"),
		new FevString("Extra edit checks when field appears valid"),
		new FevString("Do this when field is valid"),
		new FevString("Do this on every change"),
		new FevString("Do this when the action button is clicked"),
		new FevString("Do this when field becomes invalid")
	};
	
	/* 
	 * WARNING: These constant shouln't be changed or the 
	 * database will be broken! 
	 */
	public static final byte FIELD_PROCEDURE_VALIDITY_CHECK = 1;
	public static final byte FIELD_PROCEDURE_ON_VALIDITY = 2;
	public static final byte FIELD_PROCEDURE_ON_CHANGE = 3;
	public static final byte FIELD_PROCEDURE_ACTION = 4;
	public static final byte FIELD_PROCEDURE_ON_INVALIDITY = 5;
	
	/*
	 * Encoding Fields Procedure Labels 
	 */
	public static FevString encodeFieldIndex(int fieldIndex) {

		// Adding 10000 and dropping the first character zero-pads indexes 0 to 9999 to four
		// characters. For example, 7 becomes 10007 and then "0007", so the code between the carets
		// has a fixed width.
		FevString encodedFieldIndex = new FevString(10000 + fieldIndex);
		return encodedFieldIndex.substring(1);
	}
	
	public static int decodeFieldIndex(FevString encodedFieldIndex) {
		// Turns the code between the carets back into a number, for example "0007" back to 7.
		return encodedFieldIndex.decodeToInt();
	}
	
	/*
	 * FevFieldProcedureField creation
	 */

	public static FevFieldProcedureField createOnInvalidityProcedureField(FevMasterForm masterForm, FevField field) {

		// The owner's index is read first because it becomes part of the new procedure's label.
		int index = field.getIndexInForm();
		// Builds only the on-invalidity procedure, using the on-validity list of acceptable
		// statement handles as createFevFieldProcedureFields does.
		FevFieldProcedureField onInValidityProcedure = FevFieldProcedureField.createTypedFieldProcedure(
				masterForm, field, FIELD_PROCEDURE_ON_INVALIDITY, 
				FevStatement.getListOfAcceptableOnValidityFieldProcedureStatementHandles());		
		onInValidityProcedure.createDefaultFieldAncillaryData(index); //label encodes field index
		return onInValidityProcedure;
	}
	
	public static ArrayList<FevFieldProcedureField> createFevFieldProcedureFields(FevMasterForm masterForm, FevField field) {

		int index = field.getIndexInForm();
		ArrayList<FevFieldProcedureField> fieldProcedureFields = new ArrayList<FevFieldProcedureField>();
		
		FevFieldProcedureField actionProcedure;
		// Action fields get only an action procedure and return early, so validity and change
		// procedures are never built for them.
		if (field.isActionField()) {
			actionProcedure = FevFieldProcedureField.createTypedFieldProcedure(
					masterForm, field, FIELD_PROCEDURE_ACTION, 
					FevStatement.getListOfAcceptableActionFieldProcedureStatementHandles());		
			actionProcedure.createDefaultFieldAncillaryData(index); //label encodes field index
			fieldProcedureFields.add(actionProcedure);
			return fieldProcedureFields;
		}
		
		FevFieldProcedureField onValidityProcedure;
		FevFieldProcedureField onChangeProcedure;
		FevFieldProcedureField onInValidityProcedure;
		
		// On-validity and on-invalidity procedures are created as a pair whenever the field allows
		// a validity check. Neither factory here creates a FIELD_PROCEDURE_VALIDITY_CHECK
		// procedure.
		if(field.allowsOnValidityCheck()) { 		 // creation of .... *^OnValidity** fevFieldProcedureField
			onValidityProcedure = FevFieldProcedureField.createTypedFieldProcedure(
					masterForm, field, FIELD_PROCEDURE_ON_VALIDITY, 
					FevStatement.getListOfAcceptableOnValidityFieldProcedureStatementHandles());		 
			onValidityProcedure.createDefaultFieldAncillaryData(index); //label encodes field index
			fieldProcedureFields.add(onValidityProcedure);
			
			onInValidityProcedure = FevFieldProcedureField.createTypedFieldProcedure(
					masterForm, field, FIELD_PROCEDURE_ON_INVALIDITY, 
					FevStatement.getListOfAcceptableOnValidityFieldProcedureStatementHandles());		 
			onInValidityProcedure.createDefaultFieldAncillaryData(index); //label encodes field index
			fieldProcedureFields.add(onInValidityProcedure);
		}
		// This check is independent of the validity check, so a non-action field gets zero, one or
		// three procedures. The list is empty when neither check is allowed.
		if(field.allowsOnChangeCheck()) {           // creation of ........ *^OnChange** fevFieldProcedureField
			onChangeProcedure = FevFieldProcedureField.createTypedFieldProcedure(
					masterForm, field, FIELD_PROCEDURE_ON_CHANGE, 
					FevStatement.getListOfAcceptableOnChangeFieldPStatementHandles());		
			onChangeProcedure.createDefaultFieldAncillaryData(index); //label encodes field index				
			fieldProcedureFields.add(onChangeProcedure);
		}
		
		return fieldProcedureFields;
	}
	
	
	private static FevFieldProcedureField createTypedFieldProcedure(FevMasterForm masterForm, FevField field, byte fieldProcedureType, ArrayList<Integer> acceptableStatementHandles) {

		// The statement starts without an owner because its owning field does not exist yet; the
		// owner is set once the field is constructed.
		FevProcedureStatement fieldProcedureStatement = new FevProcedureStatement(null);
		// Limits the statements that may be placed in this procedure to those acceptable for its
		// event.
		fieldProcedureStatement.setAcceptableStatementHandles(acceptableStatementHandles);

		// The owner is recorded by its field path, and the notes are empty.
		FevFieldProcedureField typedFieldProcedureField = new FevFieldProcedureField(masterForm, 
				field.getFieldPath(),
				fieldProcedureType, fieldProcedureStatement, FevString.EMPTY
				); // No notes are associated with this type of field procedure!
		fieldProcedureStatement.setOwnerField(typedFieldProcedureField);
		return typedFieldProcedureField;		
	}
	
	
	/**
	 * Path to the field whose event triggers this procedure; written after the superclass data and
	 * the type byte.
	 */
	private FevFieldPath fieldPathToOwnerField;
	/**
	 * One of the FIELD_PROCEDURE_ constants; it selects the label suffix, both event descriptions
	 * and the is...FieldProcedureField predicates.
	 */
	private byte fieldProcedureType;
	
	public FevFieldProcedureField(FevForm parent, 
			                FevFieldPath fieldPathToOwnerField,
							byte fieldProcedureType, 
							FevProcedureStatement procedureStatement,
							FevString notes) {
							
		super(parent, procedureStatement, notes); // When reading from stream, these are clobbered!
		setVersion(CURRENT_VERSION);
		this.fieldProcedureType = fieldProcedureType;
		this.fieldPathToOwnerField = fieldPathToOwnerField;
		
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
    public FevString getTextDescription() {
		// Requires a type from 0 to 5, the bounds of TYPE_DESCRIPTIONS.
		return TYPE_DESCRIPTIONS[fieldProcedureType];         
	}
    
    @Override
    public FevString getDisplayLabel() { 

    	FevString label = getLabel();
		// Parses the label as getFieldIndexFromLabel does. The code sits between the leading caret
		// and the suffix's caret, so "^0007^OnChange" yields "0007" and field 7.
		int secondHatIndex = label.indexOf(FevChar.CARET, 1); // 1 is the first index past "^"
		FevString indexString = label.substring(1, secondHatIndex);
		
		int fieldIndex = indexString.decodeToInt();						

		// The owner is looked up by the index stored in the label, not through
		// fieldPathToOwnerField.
		FevField field = getMasterForm().getFieldFromForm(fieldIndex);
		FevString shortDescription = getShortEventDescription();
		
		// Produces, for example, "On Change Procedure for: " followed by the owner's label, then "
		// In Form: " and the form name.
		return new FevString(FevString.format("%s Procedure for: %s In Form: %s", shortDescription, field.getLabel(),
				getMasterForm().getFormName()));
    }
    
	/**
	 * procedureFieldStatus is inherited. This class sets it to 1001 on copies and when the field
	 * is copied into a master form for editing, and reads it from version 1 streams.
	 */
	public int getProcedureFieldStatus() {
		return procedureFieldStatus;
	}
	public void setProcedureFieldStatus(int procedureFieldStatus) {
		// Only 1000, 1001 and 1002 pass without a fatal log.
		if (procedureFieldStatus != 1000 &&
				procedureFieldStatus != 1001 &&
		procedureFieldStatus != 1002) {
			Log.fatal("Unknown procedure field status: %d", procedureFieldStatus);
		}
		this.procedureFieldStatus = procedureFieldStatus;		
	}
	
	public byte getFieldProcedureType() {
		return fieldProcedureType;
	}
	
	/*
	 * Extracts the encoded field index from the label
	 */
	public int getFieldIndexFromLabel() {
		// Requires a label built by one of the construct...Label methods. Searching from index 1
		// skips the leading caret, so the suffix's caret ends the code.
		int secondCaretPosition = getLabel().indexOf(FevChar.CARET, 1);
		FevString encodedFieldIndex = getLabel().substring(1, secondCaretPosition);
		return decodeFieldIndex(encodedFieldIndex);
	}
	
	/*
	 * Used to identify which fieldFieldProcedure the user is handling
	 * and at which event should its statements be executed. *
	 */
	public boolean isOnValidityCheckFieldProcedureField() {
		// Each predicate compares against one stored type constant, so for types 1 to 5 exactly
		// one of them is true.
		return (fieldProcedureType == FIELD_PROCEDURE_VALIDITY_CHECK);
	}
	
	public boolean isOnValidityFieldProcedureField() {
		return (fieldProcedureType == FIELD_PROCEDURE_ON_VALIDITY);
	}
	
	public boolean isOnInValidityFieldProcedureField() {
		return (fieldProcedureType == FIELD_PROCEDURE_ON_INVALIDITY);
	}
	
	public boolean isOnChangeFieldProcedureField() {
		return (fieldProcedureType == FIELD_PROCEDURE_ON_CHANGE);
	}
	
	public boolean isActionFieldProcedureField() {
		return (fieldProcedureType == FIELD_PROCEDURE_ACTION);
	}
	
	/*
	 * Label construction: "^" + encoded field index + event suffix
	 */
	public static FevString constructOnValidityCheckLabel(FevString encodedFieldIndex) {
		// All five builders share one layout: a caret, the encoded index, then the suffix with its
		// own caret, for example "^0007^OnValidityCheck".
		return new FevString(FevChar.CARET).concat(encodedFieldIndex).concat(FIELD_PROCEDURE_ON_VALIDITY_CHECK_SUFFIX);
	}
	
	public static FevString constructOnValidityLabel(FevString encodedFieldIndex) {
		return new FevString(FevChar.CARET).concat(encodedFieldIndex).concat(FIELD_PROCEDURE_ON_VALIDITY_SUFFIX);
	}
	
	public static FevString constructOnInValidityLabel(FevString encodedFieldIndex) {
		return new FevString(FevChar.CARET).concat(encodedFieldIndex).concat(FIELD_PROCEDURE_ON_INVALIDITY_SUFFIX);
	}
	
	public static FevString constructOnChangeLabel(FevString encodedFieldIndex) {
		return new FevString(FevChar.CARET).concat(encodedFieldIndex).concat(FIELD_PROCEDURE_ON_CHANGE_SUFFIX);
	}
	
	public static FevString constructActionLabel(FevString encodedFieldIndex) {
		return new FevString(FevChar.CARET).concat(encodedFieldIndex).concat(FIELD_PROCEDURE_ACTION_SUFFIX);
	}

    @Override
    public boolean isDataEntryAllowed() {
		return false;
	}

	@Override
	public FevTextBlockTermReportFormatSpec getDefaultTextBlockTermReportFormatSpec(FevDBState dbState) {
		Log.fatal("Method getDefaultTextBlockTermReportFormatSpec should not be called in class: FevFieldProcedureField");
		return null;
	}
	
	/**
	 * Rejected because the label must encode the owner's field index; callers use the int overload
	 * below.
	 */
	@Override
	public void createDefaultFieldAncillaryData(FevString label) {
		Log.fatal("Method createDefaultFieldAncillaryData not used in " + 
				"FevFieldProcedureField. It should use the field index " +
				"rather than label.");
	} 
	
	public void createDefaultFieldAncillaryData(int fieldIndex) {
		
		// Marked mutable and kept only with the master form, the same as export fields' ancillary
		// data.
		FevProcedureAncillaryData ancillaryData = new FevProcedureAncillaryData(this);
		ancillaryData.setImmutable(false); 		// this ancillary data must be in a master form
		FevString encodedFieldIndex = FevFieldProcedureField.encodeFieldIndex(fieldIndex);
		setFieldAncillaryData(ancillaryData);
		FevString label = null;
		// The label depends on fieldProcedureType, which the constructor sets. An unknown type is
		// logged as fatal and leaves the label null.
		switch(fieldProcedureType) {
		case FIELD_PROCEDURE_VALIDITY_CHECK:
			label = constructOnValidityCheckLabel(encodedFieldIndex);
			break;
		case FIELD_PROCEDURE_ON_VALIDITY:
			label = constructOnValidityLabel(encodedFieldIndex);
			break;
		case FIELD_PROCEDURE_ON_CHANGE:
			label = constructOnChangeLabel(encodedFieldIndex);
			break;
		case FIELD_PROCEDURE_ACTION:
			label = constructActionLabel(encodedFieldIndex);
			break;
		case FIELD_PROCEDURE_ON_INVALIDITY:
			label = constructOnInValidityLabel(encodedFieldIndex);
			break;
		default:
			Log.fatal("Unknown field procedure type: %d", fieldProcedureType);
		}				
		ancillaryData.setLabel(label); 
		ancillaryData.setOnlyPersistWithMasterForm(true);
		setFieldAncillaryData(ancillaryData);
	}
	
	/**
	 * Long wording of the triggering event for each type; an unknown type is logged as fatal and
	 * yields null.
	 */
	public FevString getEventDescription() {
		FevString eventDescription;
		switch(fieldProcedureType) {
		
		case FIELD_PROCEDURE_VALIDITY_CHECK:
			eventDescription = new FevString("After every keystroke");
			break;
		case FIELD_PROCEDURE_ON_VALIDITY:
			eventDescription = new FevString("When the field has a valid value entered");
			break;
		case FIELD_PROCEDURE_ON_CHANGE:
			eventDescription = new FevString("When the field changes");
			break;
		case FIELD_PROCEDURE_ACTION:
			eventDescription = new FevString("When the action button is pressed");
			break;
		case FIELD_PROCEDURE_ON_INVALIDITY:
			eventDescription = new FevString("When the field changed from valid to invalid");
			break;
		default:
			Log.fatal("Unknown form procedure type: %d", fieldProcedureType);
			eventDescription = null;
		}
		return eventDescription;	
	}
	
	/**
	 * Short wording placed at the start of getDisplayLabel's text; the validity-check type is
	 * shown as not used.
	 */
	public FevString getShortEventDescription() {
		FevString eventDescription;
		switch(fieldProcedureType) {
		
		case FIELD_PROCEDURE_VALIDITY_CHECK:
			eventDescription = new FevString("<NOT USED>");
			break;
		case FIELD_PROCEDURE_ON_VALIDITY:
			eventDescription = new FevString("On validity");
			break;
		case FIELD_PROCEDURE_ON_CHANGE:
			eventDescription = new FevString("On Change");
			break;
		case FIELD_PROCEDURE_ACTION:
			eventDescription = new FevString("Action Button");
			break;
		case FIELD_PROCEDURE_ON_INVALIDITY:
			eventDescription = new FevString("On invalidity");
			break;
		default:
			Log.fatal("Unknown form procedure type: %d", fieldProcedureType);
			eventDescription = null;
		}
		return eventDescription;	
	}
	
	
	@Override
	protected void copyFieldAncillaryData(FevField receiverField) {
		if (!(receiverField instanceof FevFieldProcedureField)) {
			Log.fatal("Expecting FevFieldProcedureField. Found %s", receiverField.getClass());
		}
		FevFieldProcedureField fieldProcedureField = (FevFieldProcedureField)receiverField;
		// Assumes FevProcedureAncillaryData, as createDefaultFieldAncillaryData installs; the copy
		// is bound to the receiving field.
		FevProcedureAncillaryData procedureAncillaryData = (FevProcedureAncillaryData)getFieldAncillaryData();
		fieldProcedureField.setFieldAncillaryData(procedureAncillaryData.copy(fieldProcedureField));
	} 
	
	public FevFieldPath getFieldPathToOwnerField() {
		return fieldPathToOwnerField;
	}
	
	@Override
	protected FevField copyFieldData(FevForm parent) {
		// The statement is copied with no owner and the notes are wrapped in a new string. The
		// owner path object is passed unchanged, so both fields refer to the same path; the copy
		// then gets status 1001.
		FevFieldProcedureField formProcedureField = new FevFieldProcedureField(parent, fieldPathToOwnerField, fieldProcedureType,
				procedureStatement.copy(null), new FevString(notes));
		formProcedureField.setProcedureFieldStatus(1001);		
		return formProcedureField;
	}
	
	@Override
	public void copyingFieldIntoMasterFormForEditing() {
		// Sets the same status as copyFieldData, assigned directly rather than through the
		// setter's check.
		procedureFieldStatus = 1001;
	}

	@Override
	public FevExpressionResult getExpressionResult(FevExecutionContext executionContext) {
		Log.fatal("getExpressionResult should not be called on FevFieldProcedureField");
		return null;
	}
	
	@Override
	public FevExpressionResultType getExpressionResultType(FevDBState dbState) {
		Log.fatal("getExpressionResultType should not be called on FevFormProcedureField");
		return null;
	}
		
	@Override
	public void writeSpecializedData(FevOutputStream out) throws FevStreamException {	
		// The order must stay in step with readSpecializedData_V1: superclass data, type byte,
		// owner path, then the status int.
		super.writeSpecializedData(out);
		out.writeByte(fieldProcedureType);
		fieldPathToOwnerField.write(out);
		out.writeInt(procedureFieldStatus);
    }
	
	@Override
	public void readSpecializedData(FevInputStream in) throws FevStreamException {	
		// Dispatches on the version already read for this field; an unknown version is logged as
		// fatal and nothing more is read.
		byte version = getVersion();				
		switch(version) {
		case 0: 
			readSpecializedData_V0(in);
			break;
		case 1:
			readSpecializedData_V1(in);
			break;
		default:
			Log.fatal("Unknown version: %d", version);
			break;
		}
	}

	/* 
	 * Reads version 0 data (no procedure field status) and upgrades to the current version
	 */	
	public void readSpecializedData_V0(FevInputStream in) throws FevStreamException {	
		
		// Same layout as version 1 without the trailing status, so procedureFieldStatus keeps
		// whatever value it had before the read.
		super.readSpecializedData(in);
		fieldProcedureType = in.readByte();
		fieldPathToOwnerField = FevFieldPath.constructFevFieldPathFromInputStream(in);
			
		// Raising the version makes the next write use the version 1 layout, which includes the
		// status.
		setVersion(CURRENT_VERSION);
	}
	
	/* 
	 * Reads version 1 data
	 */	
	public void readSpecializedData_V1(FevInputStream in) throws FevStreamException {	

		// Reads in exactly the order writeSpecializedData writes.
		super.readSpecializedData(in);
		fieldProcedureType = in.readByte();
		fieldPathToOwnerField = FevFieldPath.constructFevFieldPathFromInputStream(in);
		procedureFieldStatus = in.readInt();
	}

	@Override
	public FevJSONObjectValue getSpecializedJSONObject() {
		return null;
	}


	/**
	 * Procedure fields never take imported data; canFieldBeEnteredWithGivenInput only logs a fatal
	 * error and returns false if it is asked.
	 */
	@Override
	public boolean canFieldAcceptImportData() {
		return false;
	}


	@Override
	public boolean canFieldBeEnteredWithGivenInput(FevString input, FevDBState dbState) {
		Log.fatal("Cannot import data into FevFieldProcedureField (%s) ", input);
		return false;
	}


}
