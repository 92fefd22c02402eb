/*
 * Models a form field whose value is defined by an expression, so evaluation, result typing, unit
 * queries and text output are all passed on to definitionExpression. Alongside the expression it
 * keeps a description, an integer sort order used by getSortOrderComparator, and a per-session
 * creation flag. Fields are written as description, expression, then sort order, and
 * readSpecializedData dispatches on the stored version to a version 0 reader (no sort order) or a
 * version 1 reader. After any read, the expression's owner is set back to this field, as
 * setDefinitionExpression also does. Data entry, field panels and data import are not supported.
 */
package com.lanrevel.fev.fevatomic.fevexpression;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.FevDefinitionAncillaryData;
import com.lanrevel.fev.ancillary.FevFieldAncillaryData;
import com.lanrevel.fev.fevatomic.inputspecification.FevUnitValueInputSpecification;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.type.FevType;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.formpanel.FevFormPanel;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevUnitValueExpressionResultType;
import com.lanrevel.fevparser.expression.primitive.FevConstantExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Comparator;

public class FevDefinitionField extends FevField {

	/**
	 * Ascending by definitionSortOrder: for sort orders 3 and 5 the comparator returns 3 - 5 = -2,
	 * so the field with 3 comes first.
	 */
	public static Comparator<FevDefinitionField> getSortOrderComparator() {
		return new Comparator<FevDefinitionField>() {
			// Orders definition fields by their definition sort order.
			@Override
			public int compare(FevDefinitionField sig1, FevDefinitionField sig2) {
				return sig1.getDefinitionSortOrder() - sig2.getDefinitionSortOrder();
			}
		};
	}

	private static int typeConstant = 66;
	private static FevType type = new FevType(typeConstant);
	/**
	 * Version 1 adds definitionSortOrder to the stream; version 0 streams end after the
	 * expression.
	 */
	private static byte CURRENT_VERSION = 1;

	/**
	 * Starts as FevString.EMPTY, so write can call description.write without a null check unless
	 * setDescription stores null.
	 */
	private FevString description = FevString.EMPTY;
	private FevExpression definitionExpression;
	/**
	 * Defaults to 0; copyFieldData and the version 1 reader set it, and the version 0 reader
	 * leaves it unchanged.
	 */
	private int definitionSortOrder = 0;
	/**
	 * Carried over by copy() but not by copyFieldData, and never written to the stream, so a field
	 * read back from a stream has false here.
	 */
	private boolean createdThisSession = false;

	/**
	 * Constructor
	 */
	public FevDefinitionField(FevForm parent, FevExpression definitionExpression) {
		super(parent);
		setVersion(CURRENT_VERSION);
		setVariety(2);
		// The expression is stored directly here; setOwnerField is called only by
		// setDefinitionExpression and readSpecializedData.
		this.definitionExpression = definitionExpression;
	}

	///////////////////////////////////////////////////////////////
	// Type information
	///////////////////////////////////////////////////////////////

	@Override
	public int getTypeConstant() {
		return typeConstant;
	}

	@Override
	public FevType getType() {
		return type;
	}

	public int getDefinitionSortOrder() {
		return definitionSortOrder;
	}

	public void setDefinitionSortOrder(int definitionSortOrder) {
		this.definitionSortOrder = definitionSortOrder;
	}

	public boolean isCreatedThisSession() {
		return createdThisSession;
	}

	public void setCreatedThisSession(boolean createdThisSession) {
		this.createdThisSession = createdThisSession;
	}

	public FevExpression getDefinitionExpression() {
		return definitionExpression;
	}

	public void setDefinitionExpression(FevExpression definitionExpression) {
		this.definitionExpression = definitionExpression;
		// Binds the new expression to this field as its owner; a null expression would fail on
		// this call.
		this.definitionExpression.setOwnerField(this);
	}

	@Override
	public boolean isDataEntryAllowed() {
		return false;
	}

	public FevString getDescription() {
		return this.description;
	}

	public void setDescription(FevString description) {
		this.description = description;
	}

	@Override
	public boolean isIntrinsicallyHiddenFromDataEntry() {
		return true;
	}

	@Override
	public boolean isFormConstant() {
		// Only a constant expression can make the field a form constant; the cast below relies on
		// isConstantExpression implying a FevConstantExpression.
		if (!definitionExpression.isConstantExpression()) {
			return false;
		}
		FevConstantExpression constantExpression = (FevConstantExpression) definitionExpression;
		return constantExpression.isFormConstant();
	}

	@Override
	public boolean isUnitValue(FevDBState dbState) {
		FevExpression definitionExpression = getDefinitionExpression();
		FevExpressionResultType expressionResultType = definitionExpression.getTypeOfExpressionResult(dbState);
		return expressionResultType.isUnitValueType();
	}

	@Override
	public int getUnitDimensionality(FevDBState dbState) {
		FevExpression definitionExpression = getDefinitionExpression();
		FevExpressionResultType expressionResultType = definitionExpression.getTypeOfExpressionResult(dbState);
		// Non-unit result types give -1, so callers can tell "not a unit value" apart from a real
		// dimension.
		if (expressionResultType.isUnitValueType()) {
			// Need a cast here to access the unit dimensions.
			FevUnitValueExpressionResultType fevUnitValueExpressionResultType = (FevUnitValueExpressionResultType) expressionResultType;
			return fevUnitValueExpressionResultType.getUnitDimension();
		} else {
			return -1;
		}
	}

	/**
	 * Builds a printable report: a header with master form name and field label, then each
	 * dependency path indented two more spaces per step, each path followed by a separator line.
	 */
	public FevString getDependencyPathsString(FevDBState dbState) {

		FevString formType = getMasterForm().getFormType();
		int fieldIndex = getIndexInForm();
		ArrayList<ArrayList<FevString>> dependencyPaths = definitionExpression
				.getDependencyPaths(4, formType, fieldIndex,
						dbState);
		FevStringBuilder sb = new FevStringBuilder();
		sb.append(FevString.format("\nMASTER FORM: %s FIELD: %s\n", getMasterForm().getFormName(), getLabel()));
		sb.append("\n-------------------------------\n");
		for (ArrayList<FevString> dependencyPath : dependencyPaths) {
			if (dependencyPath != null) {
				int indent = 2;
				// Indent restarts at 2 for every path: a path A, B, C prints "  A", "    B", "
				// C" on separate lines.
				for (FevString dependencyString : dependencyPath) {

					sb.append(FevString.getCharRepetition(FevChar.SPACE, indent));
					sb.append(dependencyString);
					sb.append("\n");
					indent += 2;

				}
			}
			// Added for every entry, including null paths, so a null path appears as an empty
			// section between two separator lines.
			sb.append("\n-------------------------------\n");
		}
		return sb.toFevString();
	}

	// -----------------------------------------------------------------------------
	// Text getters
	// -----------------------------------------------------------------------------
	// Here the expression is a text expression to be evaluated.

	@Override
	public FevTextBlock getTextBlockModel(FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec, FevDBState dbState) {
		// The text model comes entirely from the expression; the label test that follows has no
		// effect on the result.
		FevTextBlock textBlock = definitionExpression.getTextBlockModel(dbState, textBlockTermReportFormatSpec);
		if (this.getLabel().equals(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_GL_POSTING_DESCRIPTION)) {
		}

		return textBlock;
	}

	@Override
	public FevTextBlock getTextBlock(FevExecutionContext executionContext,
			FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec) {
		return definitionExpression.evaluateToTextBlock(executionContext, textBlockTermReportFormatSpec);
	}

	@Override
	public FevDefinitionField copy() {

		// copy() keeps the same parent form and carries description and createdThisSession, but
		// definitionSortOrder starts at 0 in the copy.
		FevDefinitionField copy = new FevDefinitionField(this.getParentForm(), this.definitionExpression.copy(null));
		copy.description = this.description;
		copy.createdThisSession = this.createdThisSession;
		return copy;

	}

	@Override
	public FevExpressionResult getExpressionResult(FevExecutionContext executionContext) {
		// Each call evaluates the expression again in the given context; no result is cached on
		// the field.
		return definitionExpression.evaluate(executionContext);
	}

	@Override
	public FevExpressionResultType getExpressionResultType(FevDBState dbState) {
		return definitionExpression.getTypeOfExpressionResult(dbState);
	}

	@Override
	public boolean hasFieldPanel() {
		return false;
	}

	@Override
	public FevFieldPanel createFieldPanel(FevFormPanel fevGDIParentClerked) {
		Log.fatal("Create field panel should not be called on FevDefinitionField. It uses edit panels. ");
		return null;
	}

	@Override
	public void generateTestData() {
		Log.fatal(
				"Method generateTestData not implemented yet in class: com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField");
	}

	@Override
	public void createDefaultFieldAncillaryData(FevString label) {

		// Supplies the database state that setDefaultValues needs together with the label.
		FevDBState dbState = this.getDBState();

		FevDefinitionAncillaryData ancillaryData = new FevDefinitionAncillaryData(this);
		ancillaryData.setImmutable(false);

		ancillaryData.setDefaultValues(label, dbState);

		this.setFieldAncillaryData(ancillaryData);
		// Sets the only-with-master-form persistence flag on the field itself, after the ancillary
		// data has been attached.
		this.setOnlyPersistWithMasterForm(true);

		this.setFieldAncillaryData(ancillaryData);
		// Mutable only while the defaults are filled in; from here on the ancillary data is marked
		// immutable.
		ancillaryData.setImmutable(true);

	}

	@Override
	protected FevField copyFieldData(FevForm parent) {
		// Unlike copy(), this builds the field under the given parent and carries the sort order,
		// but not createdThisSession.
		FevDefinitionField copy = new FevDefinitionField(parent, this.definitionExpression.copy(null));
		copy.description = this.description;
		copy.definitionSortOrder = this.definitionSortOrder;
		return copy;
	}

	@Override
	protected void copyFieldAncillaryData(FevField receiverField) {

		if (!(receiverField instanceof FevDefinitionField)) {
			Log.fatal("Expecting FevDefinitionField. Found %s", receiverField.getClassName());
		}
		FevDefinitionField definitionField = (FevDefinitionField) receiverField;
		FevDefinitionAncillaryData definitionFieldAncillaryData = (FevDefinitionAncillaryData) this.getFieldAncillaryData();
		// The receiver gets its own copy of the ancillary data, owned by the receiver.
		definitionField.setFieldAncillaryData(definitionFieldAncillaryData.copy(definitionField));

		return;
	}

	@Override
	public void copyingFieldIntoMasterFormForEditing() {
		// Copying for edit. No action needed.
	}

	//////////////////////////////////////////////////////////////////////////
	// Serialization
	//////////////////////////////////////////////////////////////////////////

	@Override
	public FevFieldAncillaryData constructFieldAncillaryDataFromInputStream(FevInputStream in) throws FevStreamException {
		// The static factory named for procedure ancillary data returns the
		// FevDefinitionAncillaryData bound to this field.
		FevDefinitionAncillaryData fevProcedureAncillaryData = FevDefinitionAncillaryData
				.constructFevProcedureAncillaryDataFromInputStream(this, in);
		return fevProcedureAncillaryData;
	}

	@Override
	public FevTextBlockTermReportFormatSpec getDefaultTextBlockTermReportFormatSpec(FevDBState dbState) {
		return getDefinitionExpression().getDefaultTextBlockTermReportFormatSpec(dbState);
	}

	@Override
	public FevUnitValueInputSpecification getDefaultUnitValueInputSpecification(FevDBState dbState) {
		// Requires the expression to yield a unit value result type; any other type is logged as
		// fatal before the cast.
		FevExpressionResultType expressionResultType = getDefinitionExpression().getTypeOfExpressionResult(dbState);
		if (!(expressionResultType instanceof FevUnitValueExpressionResultType)) {
			Log.fatal("Expecting FevUnitValueExpressionResultType. Found: %s", expressionResultType.getClassName());
		}
		FevUnitValueExpressionResultType unitValueExpressionResultType = (FevUnitValueExpressionResultType) expressionResultType;

		return unitValueExpressionResultType.getUnitValueInputSpecification();
	}

	@Override
	public void writeSpecializedData(FevOutputStream out) throws FevStreamException {

		// Write order must match readSpecializedData_V1: description, expression, then sort order
		// as an int.
		this.description.write(out);
		this.definitionExpression.write(out);
		out.writeInt(this.definitionSortOrder);

		return;
	}

	@Override
	public void readSpecializedData(FevInputStream in) throws FevStreamException {

		byte version = getVersion();
		// The version comes from getVersion, so it must be set before this method is called for
		// the right reader to be chosen.
		switch (version) {
		case 0:
			readSpecializedData_V0(in);
			break;
		case 1:
			readSpecializedData_V1(in);
			break;
		default:
			Log.fatal("Unknown version for FevDefinitionField: %d", version);
			break;
		}

		// Expressions read from a stream are built with a null owner, so the owner is restored
		// here for every version.
		this.definitionExpression.setOwnerField(this);

		return;
	}

	public void readSpecializedData_V0(FevInputStream in) throws FevStreamException {

		this.description = FevString.constructFevStringFromInputStream(in);
		this.definitionExpression = FevExpression.constructExpressionFromInputStream(null, in);
		// Moving a version 0 field to CURRENT_VERSION (1) is consistent with writeSpecializedData,
		// which always writes the version 1 layout including the sort order.
		this.setVersion(CURRENT_VERSION);

		return;
	}

	public void readSpecializedData_V1(FevInputStream in) throws FevStreamException {
		this.description = FevString.constructFevStringFromInputStream(in);
		this.definitionExpression = FevExpression.constructExpressionFromInputStream(null, in);
		// Only version 1 streams hold the sort order, read as an int right after the expression.
		this.definitionSortOrder = in.readInt();
		this.setVersion(CURRENT_VERSION);
		return;
	}

	@Override
	public boolean canFieldAcceptImportData() {
		return false;
	}

	@Override
	public boolean canFieldBeEnteredWithGivenInput(FevString input, FevDBState dbState) {
		// Logs through Log.fatal; canFieldAcceptImportData already reports false, so this returns
		// false if Log.fatal returns.
		Log.fatal("Cannot import data into FevDefinitionField (%s) ", input);
		return false;
	}

	@Override
	public FevJSONObjectValue getSpecializedJSONObject() {
		return null;
	}

}
