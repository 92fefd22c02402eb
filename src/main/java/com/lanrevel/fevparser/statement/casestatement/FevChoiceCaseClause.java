/*
 * Represents one case of a switch on a choice field, holding the field expression being tested,
 * the index of the chosen value in the field's display table, and a procedure statement restricted
 * to choosable statements. Execution, dependency and post/attach queries all forward to the
 * procedure statement. Streaming writes the handle-framed fields and reads them back according to
 * the version. The layout script's group, proxy and subordinate are answered by the callbacks
 * below. Copying re-creates the field expression and the procedure statement with the new clause
 * as their parent.
 */
package com.lanrevel.fevparser.statement.casestatement;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.FevChoiceFieldAncillaryData;
import com.lanrevel.fev.fevatomic.fevchoice.FevChoice;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.statement.FevAttachStatement;
import com.lanrevel.fevparser.statement.FevPostStatement;
import com.lanrevel.fevparser.statement.FevProcedureStatement;
import com.lanrevel.fevparser.statement.FevStatement;
import com.lanrevel.fevparser.statement.FevStatementClause;
import com.lanrevel.fevparser.statement.FevStatementElement;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevChoiceCaseClause extends FevStatementClause {
	/**
	 * New clauses are stamped with this version, and it is restored after every read; version 1
	 * adds the display index that version 0 streams lack.
	 */
	private static final byte CURRENT_VERSION = 1;
	private FevFieldExpression choiceFieldExpression;					// The field being switched on
	private int choiceDisplayIndex;							// index, in the display table, associated with selected choice
	private FevProcedureStatement caseProcedureStatement;				// Statements to be executed if expression passes

	/**
	 * This value is set and copied but never streamed, so a clause read from a stream keeps 0.
	 */
	private int caseClauseUniqueErrorMessageID = 0;

	public void setCaseClauseUniqueErrorMessageID(
			int caseClauseUniqueErrorMessageID) {
		this.caseClauseUniqueErrorMessageID = caseClauseUniqueErrorMessageID;
	}

	/**
	 * Creates an empty procedure statement owned by this clause and limits the statements it
	 * accepts to FevStatement's choosable list. Both constructors go through here, so a freshly
	 * built clause always has a procedure statement.
	 */
	private void setUpProcedureStatement() {
		caseProcedureStatement = new FevProcedureStatement(this);
		ArrayList<Integer> acceptableStatementHandles = FevStatement.getListOfChoosableStatementHandles();
		caseProcedureStatement.setAcceptableStatementHandles(acceptableStatementHandles);
	}

	public FevChoiceCaseClause(FevStatementElement parentStatementElement) {
		super(parentStatementElement);		// Required for: FevParseElement
		setVersion(CURRENT_VERSION);
		// Using CASE_CHOICE_CLAUSE lets the factory in FevStatementClause map this handle back to
		// this class, and the handle markers written by writeStatementClauseData carry it.
		handle = CASE_CHOICE_CLAUSE;
		this.setUpProcedureStatement();
	}

	/**
	 * The one-argument form leaves choiceFieldExpression null until copyData or a read sets it;
	 * this form supplies the field and the index directly.
	 */
	public FevChoiceCaseClause(FevStatementElement parentStatementElement, FevFieldExpression choiceFieldExpression, int choiceDisplayIndex) {
		this(parentStatementElement);
		this.choiceFieldExpression = choiceFieldExpression;
		this.choiceDisplayIndex = choiceDisplayIndex;
	}

	public FevProcedureStatement getCaseProcedureStatement() {
		return caseProcedureStatement;
	}

	/**
	 * No check of the choice happens here; the method always runs the procedure statement.
	 */
	public void executeClauseStatements(FevExecutionContext executionContext) {
		this.caseProcedureStatement.execute(executionContext);
	}

	/**
	 * Version fixing, dependency checks and active-report suitability all depend only on the
	 * procedure statement, not on the field being switched on.
	 */
	@Override
	public void fixMasterFormVersions(long masterFormDBVersion) {
		caseProcedureStatement.fixMasterFormVersions(masterFormDBVersion);
	}

	@Override
	public boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState) {
		return caseProcedureStatement.isDependentOn(formType, fieldIndex, dbState);
	}

	public boolean isSuitableForActiveReportAction() {
		return this.caseProcedureStatement.isSuitableForActiveReportAction();
	}

	@Override
	public FevParseTraceInfo getDependentInfo(FevString formType, int fieldIndex, FevDBState dbState) {
		// If caseProcedureStatement is not dependent, return null.
		if (!caseProcedureStatement.isDependentOn(formType, fieldIndex, dbState))
			return null;

		// Return proper FevParseTraceInfo
		else
			return new FevParseTraceInfo(getDescription(), caseProcedureStatement);
	}

	/**
	 * Only the field expression is checked: the clause counts as defined once it points at a
	 * field, whatever the display index or statements.
	 */
	@Override
	public boolean isCompletelyDefined(FevDBState dbState) {
		return choiceFieldExpression.isPointingToAField();
	}

	/**
	 * Returns a new list, so callers can add or remove entries without changing the list obtained
	 * from the procedure statement; the statement objects themselves are the same ones.
	 */
	public ArrayList<FevPostStatement> getPostStatements() {
		ArrayList<FevPostStatement> postStatements = new ArrayList<FevPostStatement>();
		postStatements.addAll(caseProcedureStatement.getPostStatements());
		return postStatements;
	}

	public ArrayList<FevAttachStatement> getAttachStatements() {
		ArrayList<FevAttachStatement> attachStatements = new ArrayList<FevAttachStatement>();
		attachStatements.addAll(caseProcedureStatement.getAttachStatements());
		return attachStatements;
	}

	@Override
	public FevChoiceCaseClause copy(FevParseElement parentParseElement) {
		// The new clause first builds its own empty procedure statement, which copyData then
		// replaces with a copy of the source's.
		FevChoiceCaseClause copy = new FevChoiceCaseClause((FevStatementElement) parentParseElement);
		copy.copyData(this);
		return copy;
	}

	public void copyData(FevChoiceCaseClause source) {
		super.copyData(source);
		// The field expression and procedure statement are copied with the new clause as their
		// parent, while the index and message ID are copied as plain values.
		choiceFieldExpression = source.choiceFieldExpression.copy(this);
		choiceDisplayIndex = source.choiceDisplayIndex;
		caseProcedureStatement = source.caseProcedureStatement.copy(this);
		caseClauseUniqueErrorMessageID = source.caseClauseUniqueErrorMessageID;
	}

	@Override
	public void writeStatementClauseData(FevOutputStream out) throws FevStreamException {
		// This is the version 1 layout: start marker, field expression, display index, procedure
		// statement, end marker. readStatementClauseData_V1 reads the same sequence.
		out.writeHandleStartMarker(handle);
		choiceFieldExpression.write(out);
		out.writeInt(choiceDisplayIndex);
		caseProcedureStatement.write(out);
		out.writeHandleEndMarker(handle);
	}

	@Override
	public void readStatementClauseData(FevInputStream in) throws FevStreamException {
		// Dispatches on the version already set on the clause when its data is read. Afterwards
		// the version is raised to CURRENT_VERSION, because writing always uses the version 1
		// layout.
		switch (getVersion()) {
		case 0:
			readStatementClauseData_V0(in);
			break;
		case 1:
			readStatementClauseData_V1(in);
			break;
		default:
			Log.fatal("Invalid Version for FevChoiceCaseClause: %d", getVersion());
		}

		setVersion(CURRENT_VERSION);
	}

	/**
	 * Version 0 streams carry no display index, so choiceDisplayIndex stays at its initial 0,
	 * which the proxy then resolves to the display choice at index 0 rather than to the
	 * none-chosen text.
	 */
	public void readStatementClauseData_V0(FevInputStream in) throws FevStreamException {
		in.readHandleStartMarker(handle);
		choiceFieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
		caseProcedureStatement = FevProcedureStatement.constructFevProcedureStatementFromInputStream(this, in);
		in.readHandleEndMarker(handle);
	}

	public void readStatementClauseData_V1(FevInputStream in) throws FevStreamException {
		in.readHandleStartMarker(handle);
		choiceFieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
		choiceDisplayIndex = in.readInt();
		caseProcedureStatement = FevProcedureStatement.constructFevProcedureStatementFromInputStream(this, in);
		in.readHandleEndMarker(handle);
	}

	/**
	 * The ~choice text~ proxy, the marginGroup group and the caseProcedureStatement subordinate
	 * named here are resolved by getProxyFromLayoutableObject,
	 * getGroupVisibilityFromLayoutableObject and layoutSubordinate, so renaming one means changing
	 * the matching string there.
	 */
	static private final String LAYOUT_SCRIPT = "^layout:ChoiceCaseClause^"
			+ "^view:init^\n"
			+ "^group:marginGroup:backgroundColor;transparent^"
			+ "case: ~choice text~ \n"
			+ " ^subordinateLayout:caseProcedureStatement^ "
			+ "^/group^"
			+ "^/view^"
			+ "^/layout^";

	/**
	 * Both this and getLayoutScript return a new FevString built from the same script; this one
	 * needs no instance.
	 */
	static public FevString getStaticLayoutScript() {
		return new FevString(LAYOUT_SCRIPT);
	}

	@Override
	public FevString getLayoutScript() {
		return new FevString(LAYOUT_SCRIPT);
	}

	// A helper function for getting the ancillary data of the choice field the expression points to
	private FevChoiceFieldAncillaryData getChoiceFieldAncillaryData(FevParseContext parseContext) {
		// Resolves the master form field that the expression points to through the context's DB
		// state. A target that is not a choice field is logged as fatal before the cast.
		FevField targetMasterFormField = this.choiceFieldExpression.getMasterFormFieldPath().getTargetMasterFormField(parseContext.getDBState());
		if (!(targetMasterFormField instanceof FevChoice))
			Log.fatal("Expecting choice field. Found: %s", targetMasterFormField.getClassName());

		FevChoice choiceField = (FevChoice) targetMasterFormField;
		return choiceField.getChoiceFieldAncillaryData(); 
	}

	@Override
	public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {
		// The group name is matched case-insensitively, and any other group falls back to the
		// parent's rule.
		if (groupID.equalsIgnoreCase("marginGroup"))
			return true;						// Always on

		return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
	}

	@Override
	public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID) {
		// The layout script declares a single subordinate, so checkID is given that one expected
		// name before the procedure statement adds its state to the layout.
		checkID(subordinateID, "caseProcedureStatement");
		caseProcedureStatement.addStateToLayout(layout);
		return FevEditingMessages.NO_MESSAGE;
	}

	@Override
	public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
		// Any index other than -100 is passed straight to the display table; for example, 3 gives
		// the choice string at display index 3.
		if (proxyName.equalsIgnoreCase("~choice text~")) {
			// -100 marks the case where no choice is selected
			if (this.choiceDisplayIndex == -100)
				return getChoiceFieldAncillaryData(parseContext).getNoneChosenDescription();
			else
				return getChoiceFieldAncillaryData(parseContext).getDisplayChoiceString(choiceDisplayIndex);
		}

		return super.getProxyFromLayoutableObject(parseContext, proxyName);
	}

	/**
	 * Declares one message, otherwiseText, with the text NONE OF THE ABOVE. Its layout name must
	 * stay equal to the string that getMessageLayoutID returns.
	 */
	static private final String MESSAGE_SCRIPT = "^layout:ChoiceCaseClauseMessages^"
			+ "^view:messages^"
			+ "^message:otherwiseText:NONE OF THE ABOVE^"
			+ "^/view^"
			+ "^/layout^";

	static public FevString getStaticMessageScript() {
		return new FevString(MESSAGE_SCRIPT);
	}

	static public String getMessageLayoutID() {
		return "ChoiceCaseClauseMessages";
	}
}
