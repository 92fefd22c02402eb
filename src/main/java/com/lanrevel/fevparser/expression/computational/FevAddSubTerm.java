package com.lanrevel.fevparser.expression.computational;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFieldChooserState;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.FevExpressionTerm;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.evaluation.result.FevUnitValueExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevUnitValueExpressionResultType;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

/**
 * One signed operand of an add/subtract expression. The parent parse element must be a
 * FevAddSubExpression; construction and most handlers go through getParentAddSubExpression.
 */
public class FevAddSubTerm extends FevExpressionTerm {
	private static final byte CURRENT_VERSION = 0x00;
	
	/**
	 * Only ADD (0) and SUBTRACT (1) are expected. The toggle in handleStateEventChoiceClick
	 * depends on these two values.
	 */
	private int operator = ADD;
		public static final int ADD = 0x00;
		public static final int SUBTRACT = 0x01;
		
	private FevFieldExpression operand;
	
	private FevMasterFormFieldPath previousMasterFormFieldPath;
	
	public FevAddSubTerm(FevParseElement parentParseElement) {
		super(parentParseElement);
		setVersion(CURRENT_VERSION);
		// The handle is written as the start and end marker around this term's stream data, so
		// reading and writing must use the same value.
		handle = 11701;
		
		// The parent must already be set and be a FevAddSubExpression. The new operand gets an
		// empty field path stamped with the parent's master form version.
		long masterFormDBVersion = getParentAddSubExpression().getVersion();
		operand = new FevFieldExpression
			(this, new FevMasterFormFieldPath().getCopyWithUpdatedMasterFormVersion(masterFormDBVersion));
	}
	
	public FevAddSubExpression getParentAddSubExpression() {
		FevParseElement parseElement = getParentParseElement();
		// Logs fatally before the cast so a wrong parent type is reported by class name.
		if (!(parseElement instanceof FevAddSubExpression)) {
			Log.fatal("Expecting FevAddSubExpression. Found: %s", parseElement.getClassName());
		}
		return (FevAddSubExpression)parseElement;
	}
	
	
	/**
	* Adjusts the master form versions within the field paths of this term.
	* This will get called by an update operation with the database. 
	* 
	* @param		masterFormDBVersion			new master form version to set within the field paths.
	*/ 
	public void fixMasterFormVersions(long masterFormDBVersion) {
		operand.fixMasterFormVersions(masterFormDBVersion);
	}
	
/**	
 * Returns if any of its sub expressions are dependent on the master form field
 * whose form type and index are specified.
 */
public boolean isDependentOn(FevString declaredFormType, int declaredFieldIndex, FevDBState dbState) {
	return operand.isDependentOn(declaredFormType, declaredFieldIndex, dbState);
}

public FevParseTraceInfo getDependentInfo(FevString declaredFormType, int declaredFieldIndex, FevDBState dbState) {
	// Returns null when the operand does not depend on the given master form field.
	return (operand.isDependentOn(declaredFormType, declaredFieldIndex, dbState)) ? new FevParseTraceInfo(getDescription(), operand) : null;
}
	
	/**
	* Returns the the {@link FevUnitValueExpressionResultType} that this instance will return
	* upon evaluation. This is needed because a {@link FevFieldExpression} can do lookups
	* to fields and return the type of field not known at runtime. For those cases this
	* implementation will return whatever the {@link FevUnitValueExpressionResultType} that
	* the {@link FevExpressionResultType} returned by the operand is converted to.
	*/
	public FevUnitValueExpressionResultType getUnitValueExpressionResultType(FevDBState dbState) {
		// Returns null when the operand points at no field, so callers must handle a missing type.
		if (operand.isPointingToAField()) {
			FevExpressionResultType eRT = operand.getTypeOfExpressionResult(dbState);
			if (!(eRT instanceof FevUnitValueExpressionResultType)) {
				Log.fatal("Expecting FevUnitValueExpressionResultType. Found: %s", eRT.getClassName());
			}
			return (FevUnitValueExpressionResultType)eRT;
		} else {
			return null;
		}
	}
	
	/**
	* Returns the result of evaluating this term.
	*
	* @param		executionContext			current execution context
	* @return									unit value result of evaluating the operand
	* @throws		FevReferenceException		exception if unable to follow any references.
	*/
	public FevUnitValueExpressionResult evaluate(FevExecutionContext executionContext) throws FevReferenceException {
		// The operator is not applied here; it is exposed separately through isAdded.
		return operand.eval(executionContext).getUnitValueExpressionResult();
	}
	
	/**
	 * Returns if the operand of this term points to a field.
	 */
	public boolean isPointingToAField() {
		return operand.isPointingToAField();
	}
	
	public FevString getLayoutScript() {
		return new FevString(LAYOUT_SCRIPT);
	}
	
	public boolean isAdded() {
		return (operator == ADD);
	}
	
	public FevAddSubTerm copy(FevParseElement parentParseElement) {
		FevAddSubTerm copy = new FevAddSubTerm(parentParseElement);
		copy.copyData(this);
		return copy;
	}
	
	public void copyData(FevAddSubTerm orig) {
		super.copyData(orig);
		operator = orig.operator;
		operand = orig.operand.copy(this);
	}
	
	/**
	 * The order is marker, operator, operand, marker. readExpressionTermData must mirror it
	 * exactly.
	 */
	public void writeExpressionTermData(FevOutputStream out) throws FevStreamException {
		out.writeHandleStartMarker(handle);
		out.writeInt(operator);
		operand.write(out);
		out.writeHandleEndMarker(handle);
	}
	
	public void readExpressionTermData(FevInputStream in) throws FevStreamException {
		in.readHandleStartMarker(handle);
		operator = in.readInt();
		// The operand is rebuilt with this term as its parent.
		operand = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
		in.readHandleEndMarker(handle);
	}
	
	public static FevAddSubTerm constructFevAddSubTermFromInputStream(FevParseElement parentParseElement, FevInputStream in) throws FevStreamException {
		// The base class picks the term type from the stream. Anything other than an add/sub term
		// is logged as fatal.
		FevExpressionTerm expressionTerm = FevExpressionTerm.constructExpressionTermFromInputStream(parentParseElement, in);
		if (!(expressionTerm instanceof FevAddSubTerm)) {
			Log.fatal("Expecting FevAddSubTerm. Found: %s", expressionTerm.getClass());
		}
		return (FevAddSubTerm)expressionTerm;
	}
	
	public static FevString getStaticLayoutScript() {
		return new FevString(LAYOUT_SCRIPT);
	}
	
	public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
		// "operator" is the only choice ID, compared case-insensitively, matching the choice
		// declared in LAYOUT_SCRIPT.
		if (stateID.equalsIgnoreCase("operator")) {
			return operator;
		} else {
			Log.fatal("Unknown choice stateID %s", stateID);
			return -1;
		}
	}
	
	public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint) {
		String stateID = choiceStateObject.getID();
		if (stateID.equalsIgnoreCase("operator")) {
			// Flips between ADD and SUBTRACT: 1 - 0 = 1 and 1 - 1 = 0.
			operator = 1 - operator;
		} else {
			Log.fatal("Unknown choice stateID %s", stateID);
		}
		return FevEditingMessages.NO_MESSAGE;
	}
	
	/**
	 * The checks run in order. Voided fields are rejected, then the containing field itself, and
	 * valid form refs are accepted before the quantity test. After that, circular definitions are
	 * rejected and the rest must be addable to the first operand.
	 */
	public boolean isFieldAppropriateForChoosing(FevParseContext parseContext, FevField potentialField, String choiceID) {
		checkID(choiceID, "operand");
		
		if (potentialField.isVoided()) {
			return false;
		}
		
		if (getContainingDefinitionField() != null &&
		 getContainingDefinitionField().getLabel().equals(potentialField.getLabel())) {
			return false;
		}
		
		if (potentialField.isFormRef()) {
			return potentialField.isValid();
		}
		
		if (!potentialField.resolvesToQuantity(parseContext.getDBState())) {
			return false;
		}
		
		// Rejects a definition field whose expression depends on the field containing this term,
		// since choosing it would create a circular dependency.
		if (potentialField.isDefinitionField() && getContainingDefinitionField() != null) {
			//does the definition field depend on this one?
			int addSubIndex = getContainingDefinitionField().getIndexInForm();
			FevString formTypeOfContainingMasterForm = getContainingDefinitionField().getMasterForm().getFormType();
			FevDefinitionField definitionField = (FevDefinitionField)potentialField;
			if (definitionField.getDefinitionExpression().isDependentOn(formTypeOfContainingMasterForm, addSubIndex, parseContext.getDBState())) {
				return false;
			}
		}
		
		// With no operands yet, any quantity field is accepted.
		if (getParentAddSubExpression().getNumberOperands() == 0) {
			return true;
		}
		
		//if the first operand does not point to anything, anything should be appropriate
		FevAddSubTerm firstOperand = getParentAddSubExpression().getFirstOperand();
		if (!firstOperand.operand.isPointingToAField()) {
			//anything goes
			return true;
		}
		
		FevExpressionResultType firstOperandResultType = firstOperand.operand.getTypeOfExpressionResult(parseContext.getDBState());
		FevExpressionResultType potentialFieldResultType = potentialField.getExpressionResultType(parseContext.getDBState());
		
		//last node in the tree must be a quantity of some type
		FevUnitValueExpressionResultType firstOperandUnitValueResultType = (FevUnitValueExpressionResultType)firstOperandResultType;
		FevUnitValueExpressionResultType potentialFieldUnitValueResultType = (FevUnitValueExpressionResultType)potentialFieldResultType;
	
		// Compatibility is judged only against the first operand, not every operand.
		if (firstOperandUnitValueResultType.isValidForAddition(potentialFieldUnitValueResultType)) {
			return true;
		} else {
			return false;
		}
	}
	
	public FevMasterFormFieldPath getCurrentMasterFormFieldPath(FevParseContext parseContext, String choiceID) {
		return operand.getMasterFormFieldPath();
	}
	
	public FevEditingMessages handleFieldSelectedClick(FevParseContext parseContext, FevDIFieldChooserState fieldChooserObject, FevMasterFormFieldPath path) {
		// Only paths that point to a field are remembered, so an empty selection keeps the last
		// real choice.
		if (path.isPointingToAField()) previousMasterFormFieldPath = path;
		operand.setMasterFormFieldPath(path);
		// The parent is notified after the operand is updated so it sees the new path.
		getParentAddSubExpression().handleUpdateToAddSubTerm(this, parseContext);
		getParentAddSubExpression().handleMessages();
		return FevEditingMessages.NO_MESSAGE;
	}
	
	public FevMasterFormFieldPath getPreviousMasterFormFieldPath(String choiceID) {
		return previousMasterFormFieldPath;
	}

	/**
	 * The IDs "operator" and "operand" must match those checked by the choice and field chooser
	 * handlers.
	 */
	private static final String LAYOUT_SCRIPT = "^layout:AddSubTerm^" +
		"^view:init^" +
			"^choice:operator:PLUS ;MINUS^" +
			"  Field: ^fieldChooser:operand:references allowed:Select field^ " +
		"^/view^^/layout^";
		
	public static FevString getStaticMessageScript() { return new FevString(MESSAGE_SCRIPT); }
	public static String getMessageLayoutID() { return "addSubTermMessages"; }
	
	private static final String MESSAGE_SCRIPT =
	"^layout:addSubTermMessages^" +
		"^view:messages^" +
		"^/view^" +
	"^/layout^";
}
