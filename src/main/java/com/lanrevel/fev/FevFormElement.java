/*
 * Base for elements placed in forms. Subclasses supply the path, database state, containing forms
 * and ancillary data, while this class classifies an element by comparing getTypeConstant with
 * fixed constants. The resolvesTo methods extend those checks to definition fields by asking the
 * definition expression for its result type once that expression is completely defined. An
 * undefined expression, or in most of those methods a FevErrorException, yields false. setValue,
 * getField and getForm report a fatal error unless overridden, and the lifecycle and drawing hooks
 * do nothing by default.
 */
package com.lanrevel.fev;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.FevAncillaryData;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fev.fevatomic.quantity.FevQuantity;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValue;
import com.lanrevel.fev.fevforms.FevDataEntryTopForm;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.type.FevTyped;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevUnitValueExpressionResultType;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.FevErrorException;
import com.lanrevel.util.Log;

import java.io.PrintStream;

public abstract class FevFormElement extends FevTyped {

	public static final String NAMED_VALUES_ID = "Named Values";

	abstract public FevFieldPath getFieldPath();

	abstract public void generateTestData();

	abstract public FevDBState getDBState();

	public void dump(PrintStream ps, FevString indent) {

		// Uses print, so no line break follows; callers add their own.
		ps.print(indent + toString());
	}

	abstract public FevForm getContainingFevForm();

	abstract public FevForm getStrictlyContainingFevForm();
	
	abstract public FevDataEntryTopForm getContainingDataEntryTopFormForm();

	abstract public FevForm getContainingTopLevelForm();

	public boolean isQuantity() {
		return getTypeConstant() == 10;
	}

	/**
	 * Short-circuits left to right, so the expression-evaluating checks run only until one
	 * succeeds; isFormConstant is false here unless a subclass overrides it.
	 */
	public boolean isExpressionComparable(FevDBState dbState) {

		return resolvesToQuantity(dbState) || resolvesToDate(dbState) || resolvesToPatternPart(dbState)
				|| isDescription() || isFormConstant();
	}

	/**
	 * A direct type match wins. Otherwise a definition field counts only when its expression is
	 * completely defined for dbState and its result type constant is 64. The cast relies on every
	 * element reporting the definition type constant being a FevDefinitionField.
	 */
	public boolean resolvesToQuantity(FevDBState dbState) {

		if (isQuantity()) {
			return true;
		}
		else if (isDefinitionField()) {
			try {
				FevDefinitionField definitionField = (FevDefinitionField) this;
				if (!definitionField.getDefinitionExpression().isCompletelyDefined(dbState)) {
					return false;
				}
				FevExpressionResultType expressionResultType = definitionField.getDefinitionExpression()
						.getTypeOfExpressionResult(dbState);
				return expressionResultType.getResultTypeConstant() == 64;
			}
			catch (FevErrorException errForDefFieldNotReady) {
				return false;
			}
		}
		else {
			return false;
		}
	}

	/**
	 * Same pattern as resolvesToQuantity, matching a direct date type or a result type constant of
	 * 68.
	 */
	public boolean resolvesToDate(FevDBState dbState) {
		if (isDate()) {
			return true;
		}
		else if (isDefinitionField()) {
			try {
				FevDefinitionField definitionField = (FevDefinitionField) this;
				if (!definitionField.getDefinitionExpression().isCompletelyDefined(dbState)) {
					return false;
				}
				FevExpressionResultType expressionResultType = definitionField.getDefinitionExpression()
						.getTypeOfExpressionResult(dbState);

				return expressionResultType.getResultTypeConstant() == 68;
			}
			catch (FevErrorException errForDefFieldNotReady) {
				return false;
			}
		}
		else {
			return false;
		}
	}

	/**
	 * Same pattern, matching a direct timestamp type or a result type constant of 73.
	 */
	public boolean resolvesToTimestamp(FevDBState dbState) {
		if (isTimestampField()) {
			return true;
		}
		else if (isDefinitionField()) {
			try {
				FevDefinitionField definitionField = (FevDefinitionField) this;
				if (!definitionField.getDefinitionExpression().isCompletelyDefined(dbState)) {
					return false;
				}
				FevExpressionResultType expressionResultType = definitionField.getDefinitionExpression()
						.getTypeOfExpressionResult(dbState);

				return expressionResultType.getResultTypeConstant() == 73;
			}
			catch (FevErrorException errForDefFieldNotReady) {
				return false;
			}
		}
		else {
			return false;
		}
	}

	/**
	 * Date is tried first, so a definition field that is not a date has its expression typed a
	 * second time by resolvesToTimestamp.
	 */
	public boolean resolvesToDateOrTimestamp(FevDBState dbState) {

		return resolvesToDate(dbState) || resolvesToTimestamp(dbState);

	}

	/**
	 * Code and pattern text types both match directly; definition fields match on result type
	 * constant 75.
	 */
	public boolean resolvesToPatternPart(FevDBState dbState) {

		if (isCode() || isPatternText()) {
			return true;
		}
		else if (isDefinitionField()) {
			try {
				FevDefinitionField definitionField = (FevDefinitionField) this;
				if (!definitionField.getDefinitionExpression().isCompletelyDefined(dbState)) {
					return false;
				}
				FevExpressionResultType expressionResultType = definitionField.getDefinitionExpression()
						.getTypeOfExpressionResult(dbState);
				return expressionResultType.getResultTypeConstant() == 75;
			}
			catch (FevErrorException errForDefFieldNotReady) {
				return false;
			}
		}
		else {
			return false;
		}
	}

	/**
	 * For a quantity, the answer comes from the dimension of its unit value's unit; for a
	 * definition field, from whether the result type is a unit-value type flagged as currency.
	 * Unlike the other resolvesTo methods, this one does not catch FevErrorException, so it
	 * reaches the caller.
	 */
	public boolean resolvesToCurrencyAmount(FevDBState dbState) {

		if (isQuantity()) {
			FevQuantity quantityField = (FevQuantity) this;
			FevUnitValue unitValue = quantityField.getUnitValue();
			FevUnit unit = unitValue.getUnit();
			return (unit.getUnitDimension() == 50);
		}
		else if (isDefinitionField()) {
			FevDefinitionField definitionField = (FevDefinitionField) this;
			if (!definitionField.getDefinitionExpression().isCompletelyDefined(dbState)) {
				return false;
			}
			FevExpressionResultType expressioResultType = definitionField.getExpressionResultType(dbState);

			// Any other result type falls through to false.
			if (expressioResultType instanceof FevUnitValueExpressionResultType) {
				FevUnitValueExpressionResultType unitValueExpressionResultType = (FevUnitValueExpressionResultType) expressioResultType;

				return unitValueExpressionResultType.isCurrencyType();

			}
		}
		return false;

	}

	/**
	 * Tests the same constant as isAccountingPeriodRef.
	 */
	public boolean isPeriodRef() {
		return getTypeConstant() == 46;
	}

	public boolean isDate() {
		return getTypeConstant() == 37;
	}

	public boolean isTimestampField() {
		return getTypeConstant() == 59;
	}

	public boolean isActionField() {
		return getTypeConstant() == 36;
	}

	public boolean isProcedureField() {
		// Three different type constants all count as procedure fields.
		return (getTypeConstant() == 62 || getTypeConstant() == 63 || getTypeConstant() == 64);
	}

	public boolean isDefinitionField() {
		return getTypeConstant() == 66;
	}

	public boolean isFormConstant() {
		return false;
	}

	public boolean isSequenceCodeField() {
		return getTypeConstant() == 44;
	}

	/**
	 * Tests the same constant as isPatternText.
	 */
	public boolean isPatternTextField() {
		return getTypeConstant() == 58;
	}

	/**
	 * Tests the same constant as isMultiLineText.
	 */
	public boolean isTextField() {
		return getTypeConstant() == 50;
	}

	public boolean isYesNoField() {
		return getTypeConstant() == 34;
	}

	public boolean isForm() {
		return getTypeConstant() == 39;
	}

	/**
	 * Matches both the form and master form constants, so a master form passes here but fails
	 * isForm.
	 */
	public boolean isInstanceOfForm() {
		int constant = getTypeConstant();
		return constant == 39 || constant == 54;
	}

	public boolean isMasterForm() {
		return getTypeConstant() == 54;
	}

	public boolean isFormRef() {
		return getTypeConstant() == 41;
	}

	/**
	 * Takes no state argument and uses this element's own getDBState. A definition field qualifies
	 * when its result type constant is 72 or its result type reports a form type.
	 */
	public boolean resolvesToFormRef() {
		if (isFormRef()) {
			return true;
		}
		else if (isDefinitionField()) {
			try {
				FevDefinitionField definitionField = (FevDefinitionField) this;
				FevDBState dbState = getDBState();
				if (!definitionField.getDefinitionExpression().isCompletelyDefined(dbState)) {
					return false;
				}
				FevExpressionResultType expressioResultType = definitionField.getDefinitionExpression()
						.getTypeOfExpressionResult(dbState);

				if (expressioResultType.getResultTypeConstant() == 72) {
					return true;
				}

				else if (expressioResultType.isFormType()) {
					return true;
				}
			}
			catch (FevErrorException errForDefFieldNotReady) {
				return false;
			}
		}
		return false;
	}

	public boolean isFiscalYearRef() {
		return getTypeConstant() == 47;
	}

	public boolean isAccountingPeriodRef() {
		return getTypeConstant() == 46;
	}

	/**
	 * Covers form references plus fiscal year and accounting period references.
	 */
	public boolean isReferencingField() {
		int typeConstant = getTypeConstant();
		return typeConstant == 41 || typeConstant == 47
				|| typeConstant == 46;
	}

	public boolean isPatternText() {
		return getTypeConstant() == 58;
	}

	public boolean isDescription() {
		return getTypeConstant() == 33;
	}

	public boolean isStapledFile() {
		return getTypeConstant() == 71;
	}

	public boolean isCode() {
		return getTypeConstant() == 45;
	}

	public boolean isMultiLineText() {
		return getTypeConstant() == 50;
	}

	public boolean isChoice() {
		return getTypeConstant() == 35;
	}

	public boolean isInstanceOfListField() {
		int typeConstant = getTypeConstant();
		return typeConstant == 40;
	}

	/**
	 * Matches five type constants, including those tested by isCode and isSequenceCodeField.
	 */
	public boolean isInstanceOfCode() {

		int typeConstant = getTypeConstant();

		return typeConstant == 45 || typeConstant == 42
				|| typeConstant == 43 || typeConstant == 56
				|| typeConstant == 44;

	}

	public boolean isListField() {
		return (getTypeConstant() == 40);
	}

	abstract public FevEditingMessages getEditingMessagesFromInstanceProperties();

	abstract public void putEditingMessagesIntoInstanceProperties(FevEditingMessages editingMessages);

	/**
	 * The default only reports a fatal error naming both classes; subclasses that accept
	 * assignment override it.
	 */
	public void setValue(FevFormElement fevField) {
		Log.fatal("Eror - no specialized set value method for this field " + getClass() + " Asignee: "
				+ fevField.getClass());
	}

	/**
	 * Default for elements that cannot resolve a path; the null is reached only if Log.fatal
	 * returns.
	 */
	public FevField getField(FevFieldPath path) {

		Log.fatal("evaluateToField(FevFieldPath path cannot be called on this FevFormComponent " + getClass() + " "
				+ path);
		return null;
	}

	public FevForm getForm(FevFieldPath path) {
		Log.fatal("getForm(FevFieldPath) path cannot be called on this FevFormComponent " + getClass() + " " + path);
		return null;

	}

	abstract public FevAncillaryData getAncillaryData();

	abstract public FevDimension getAncillarySize();

	/**
	 * The hooks from here on are empty defaults, so subclasses override only the ones they need.
	 */
	public void onStart() {

	}

	public void onEditStart() {

	}

	public void onPost() {

	}

	public void refreshGDI() {

	}

	public void disposeGDI() {

	}
}
