/*
 * Abstract base for fields that carry a procedure statement plus free-text notes. These fields are
 * always hidden from data entry and have no field panel. Streaming writes the notes and then the
 * statement, and reading rebuilds both and relinks the statement to this field; subclasses add
 * their own data after calling super. Execution simply runs the statement.
 */
package com.lanrevel.fev.fevatomic.fevexpression;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.FevFieldAncillaryData;
import com.lanrevel.fev.ancillary.FevProcedureAncillaryData;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.formpanel.FevFormPanel;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.statement.FevProcedureStatement;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public abstract class FevProcedureField extends FevField {
	
	/**
	 * One of these status codes is stored in procedureFieldStatus, which FevFormProcedureField
	 * streams in its version 1 layout.
	 */
	public static final int PROCEDURE_FIELD_STATUS_ORIGINAL = 1000;
	public static final int PROCEDURE_FIELD_STATUS_COPY = 1001;
	public static final int PROCEDURE_FIELD_STATUS_CHANGED = 1002;

	protected FevString notes;
	protected FevProcedureStatement procedureStatement;
	protected int procedureFieldStatus;

	public FevProcedureField(FevForm parent, FevProcedureStatement procedureStatement, FevString notes) {
		super(parent);
		this.procedureStatement = procedureStatement;
		this.notes = notes;
		this.setVariety(2);
	}

	public FevProcedureStatement getProcedureStatement() {
		return procedureStatement;
	}

	public void setProcedureStatement(FevProcedureStatement procedureStatement) {
		// A null statement is reported, because execute and the stream writer call it without
		// checking.
		if (procedureStatement == null) {
			Log.fatal("Cannot set a null procedure statement in a procedure field.");
		}
		this.procedureStatement = procedureStatement;
	}
	
	public abstract FevString getTextDescription();
	
	@Override
	public void fixUpMasterFormFieldAfterReadingAncillaryData() {
		
		// Resets the acceptable statement handles of an on start procedure
		
		if (this.getLabel().startsWith(FevFormProcedureField.FORM_PROCEDURE_LABELS[FevFormProcedureField.FORM_PROCEDURE_ON_START])) {
			
			// The test above uses startsWith, so any label beginning with "^OnStart" matches. This
			// set (20003, 20014, 20012) replaces the handles given at creation in
			// getFormProcedureArray (20002, 20003, 20023).
			ArrayList<Integer> onStartAcceptableStatementHandles = new ArrayList<Integer>();
			onStartAcceptableStatementHandles.add(20003);
			onStartAcceptableStatementHandles.add(20014);
			onStartAcceptableStatementHandles.add(20012);
			this.getProcedureStatement().setAcceptableStatementHandles(onStartAcceptableStatementHandles);

		}
	}
	
	@Override
	public void generateTestData() {
		Log.fatal("Method generateTestData not implemented yet in class: FevFormProcedureField");			
	}

	@Override
	public boolean hasFieldPanel() {
		
		// Return false by default
		
		return false;
	}

	@Override
	public FevFieldPanel createFieldPanel(FevFormPanel fevGDIParentClerked) {
		Log.fatal("A procedure field does not have a field panel.");
		return null;
	}

	public boolean isActionProcedureField() {
		// Fields whose label ends with "^Action" count as action procedures.
		return this.getLabel().endsWith(new FevString("^Action"));
	}
	
	@Override
	public boolean isIntrinsicallyHiddenFromDataEntry() {
		return true;
	}
	
	@Override
	public FevFieldAncillaryData constructFieldAncillaryDataFromInputStream(FevInputStream in)
			throws FevStreamException {
		// Always builds FevProcedureAncillaryData, which
		// FevFormProcedureField.copyFieldAncillaryData relies on when it casts.
		return FevProcedureAncillaryData.constructFevProcedureAncillaryDataFromInputStream(this, in);
	}
	
	public void execute(FevExecutionContext executionContext) {
		// There is no null check here; the statement is set by the constructor or by
		// readSpecializedData.
		procedureStatement.execute(executionContext);
	}

	@Override
	public void writeSpecializedData(FevOutputStream out) throws FevStreamException {

		// The notes are written first, then the statement; readSpecializedData must read them back
		// in the same order.
		notes.write(out);
		procedureStatement.write(out);

	}

	@Override
	public void readSpecializedData(FevInputStream in) throws FevStreamException {

		notes = FevString.constructFevStringFromInputStream(in);
		// The statement is rebuilt with a null parent, so the owner link has to be restored on the
		// next line.
		procedureStatement = FevProcedureStatement.constructFevProcedureStatementFromInputStream(null, in);
		procedureStatement.setOwnerField(this);

	}

}
