/*
 * Computes a running total, minimum, maximum or count over the forms of a chosen form stack. For
 * each form it pushes that form onto the execution context and evaluates a unit-valued field
 * expression there. The form stack expression supplies the forms and the field expression supplies
 * each operand. A unit value input specification, together with a rounding method, shapes the
 * final value and its display format. The rest of the class answers the callbacks of a
 * layout-script editor; most callbacks that mutate operationType, the operand, the form stack,
 * resultUnit or the input specification end by calling handleMessages to refresh the "must be
 * chosen" errors. State is persisted by writeExpressionData and readExpressionData in one fixed
 * field order, and copy rebuilds the same state on a new parent.
 */
package com.lanrevel.fevparser.expression.formstack.operation;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.currency.FevCurrencyExchangeDB;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.atomicfielddata.FevQuantityAncillaryData;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fev.fevatomic.inputspecification.FevUnitInputSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.FevUnitValueInputSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.FevValueInputSpecification;
import com.lanrevel.fev.fevatomic.quantity.FevQuantity;
import com.lanrevel.fev.fevatomic.quantity.rounding.FevRoundingMethod;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevCurrencyUnit;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValue;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevlist.FevFormContainer;
import com.lanrevel.fev.fevlist.FevFormStack;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDINumberEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDICurrencyChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFieldChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFormStackChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIUnitChooserState;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.evaluation.result.FevErrorExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevUnitValueExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevUnitValueExpressionResultType;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.expression.formstack.FevFormStackExpression;
import com.lanrevel.fevparser.expression.formstack.FevMasterFormFormStackPath;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevUnitValueTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * An expression node whose four operations share one form stack expression, one operand field
 * expression, one result unit and one input specification; operationType selects which evaluation,
 * result type and layout groups apply.
 */
public class FevFormStackOperationArithmeticExpression extends FevExpression  {
		
	/**
	 * Passed to setVersion in the constructor, so every instance is stamped with this version.
	 */
	private static final byte CURRENT_VERSION = 0;

	// Types of operations for form stack arithmetic	 
	static private final int FORM_STACK_OPERATION_TOTAL = 0;
	static private final int FORM_STACK_OPERATION_MINIMUM = 1;
	static private final int FORM_STACK_OPERATION_MAXIMUM = 2;
	static private final int FORM_STACK_OPERATION_COUNT = 3;
	/**
	 * Because the maximum equals the count code, the operation choice cycles 0 → 1 → 2 → 3 and
	 * then wraps back to 0 in handleStateEventChoiceClick.
	 */
	static private final int MAXIMUM_FORM_STACK_OPERATION_TYPE = FORM_STACK_OPERATION_COUNT;
	 
	/**
	 * Created with this expression as parent, then replaced wholesale when a form stack is chosen,
	 * when data is read and when the expression is copied.
	 */
	private FevFormStackExpression formStackExpression = new FevFormStackExpression(this);
	
	/** 
	 * Operand expression of the operation. Must be unit valued.
	 */
	private FevFieldExpression unitValueOperandExpression;

	/**
	 * Unit value input specification controls input and output formatting of the result
	 * of the arithmetic.
	 */
	private FevUnitValueInputSpecification unitValueInputSpecification;
	
	/**
	 * The unit chooser's current chosen unit. For remembering the position in the chooser
	 * and whether it has been dismissed.
	 */
	private int unitChooserCurrentChosenUnitTypeID = -1;

	/**
	 * The currency chooser's current chosen unit.
	 */
	private int currencyChooserCurrentChosenUnitTypeID = -1;
		
	/**
	 * Rounding method used for calculation result.
	 */
	private FevRoundingMethod roundingMethod = FevRoundingMethod.roundingMethodBankers;

	/**
	 * The unit dimensionality of the operand. Used to restrict the unit that can be chosen.
	 */
	private int operandUnitDimension = 7;
	
	/** 
	 * Unit of the result.
	 */
	private FevUnit resultUnit;
	
	/**
	 * Operation type -- 
	 * Can be one of:
	 *		FORM_STACK_OPERATION_TOTAL
	 *		FORM_STACK_OPERATION_MINIMUM
	 *		FORM_STACK_OPERATION_MAXIMUM
	 *		FORM_STACK_OPERATION_COUNT
	 */	
	private int operationType = FORM_STACK_OPERATION_TOTAL;

	/**
	 * Group IDs in this script are resolved by getGroupVisibilityFromLayoutableObject, choice IDs
	 * by getChoiceValueFromLayoutableObject and handleStateEventChoiceClick, number entries by the
	 * number entry handlers, and ~picture~ and ~determinedUnit~ by getProxyFromLayoutableObject.
	 * The operation choice lists its four entries in the order of the operation constants, so the
	 * choice index equals operationType. The count group and the display-format block both use the
	 * numberAheadDecimalValueFormat entry, so one handler serves both. Choice IDs are compared
	 * with equalsIgnoreCase, so "unitposition" here matches "unitPosition" in the handlers.
	 */
	private static final String LAYOUT_SCRIPT = "^layout:FormStackOperation^" +
		"^view:init^" +
		"^group:marginGroup:indent;3:backgroundColor;transparent^\n" +
		"Go through all forms in the form stack: " +
			" ^formStackChooser:formStack:dependent:Select a form stack^ ^group:haveFormStack:update parse context^\n" +
		"Operation: ^choice:operation:Accumulating " +
			";Getting the minimum value of " +
			";Getting the maximum value of " +
			";Getting the count of^ \n" +
			"^group:requiresField^" +
			"Field:     ^fieldChooser:operand:references allowed:Select field^" +
			"^/group^" +
		"^group:countGroup^Number of digits in count: ^NumberEntry:numberAheadDecimalValueFormat^" +
		"^/group^" +
		"^group:notCountGroup^" +
		"\n" +
		"^group:unitValueResult^" +
			"^group:unitDeterminedGroup^" +
			"\n" +
			"  Result unit:    ~determinedUnit~\n" +
			"^/group^" +
			
			"^group:unitNotDeterminedGroup^" +
			"\n" +
			"  Result unit:    ^unitChooser:unitChooser:Select unit for total.^\n" +
			"^/group^" +

			"^group:currencyNotDeterminedGroup^" +
			"\n" +
			"  Result unit:    ^currencyChooser:currencyChooser:Select currency for total.^\n" +
			"^/group^" +

			"\n" +
			"  Modify result: ^choice:modificationChoice" +
				":leave as calculated" +
				";force to zero if negative" +
				";force to zero if positive" +
				";force to positive" +
				";force to negative" +
				";reverse sign^" +
			"\n" +
			
			"  Number of digits before decimal point: ^NumberEntry:numberAheadDecimalValueFormat^\n" +
			"  Number of digits after decimal point:  ^NumberEntry:numberBehindDecimalValueFormat^\n" +
			"\n" +
			"  Unit position:  ^Choice:unitposition:No unit;Unit behind;Unit in front(fixed position);Unit in front(floating)^\n" +
			"  Sign type:      ^Choice:signType:no sign;minus;cr/dr;dr/cr;parenthesis^" +
			"^group:roundingMethodGroup^" +
			"\n" +
			"  Rounding:       ^choice:roundingMethod:bankers rounding;round up;round down;round half up^" +
			"^/group^" +
			" \n" +
			"  Display format: ~picture~" +
			"^/group^" +
			"^/group^" +
			"^/group^" +
			"\n" +
			"^/group^" +
		"^/view^" +
		"^/layout^";

	// For making the master form field chooser dialog work.
	private FevMasterFormFieldPath previousMasterFormFieldPath;
	// For making the form stack chooser dialog work.
	private FevMasterFormFormStackPath previousMasterFormFormStackPath;
	
	/**
	 * Starts with an operand field expression that points at no field yet, so handleMessages
	 * reports the missing operand until a field is chosen. resultUnit stays unset until a field,
	 * count, unit or currency choice, a read or a copy assigns it.
	 */
	public FevFormStackOperationArithmeticExpression(FevParseElement parentParseElement) {
		super(parentParseElement);
		setVersion(CURRENT_VERSION);
		// The handle is written as the start and end marker around this object's stream data, and
		// readExpressionData checks the same value.
		handle = 1010;
		unitValueOperandExpression = new FevFieldExpression(this);
	}


	// ************************************************************************
	// ---------- FEV SCRIPT MANAGEMENT -----------------------------------------------
	// ************************************************************************

	@Override
	public FevString getLayoutScript() {
		// Builds a new FevString from the constant script on each call; getStaticLayoutScript
		// returns the same text without an instance.
		return(new FevString(LAYOUT_SCRIPT));
	}

	// ************************************************************************
	// ---------- MUTATORS (SETTERS) and GETTERS -----------------------------------------------
	// ************************************************************************

	private FevUnitValueInputSpecification getUnitValueInputSpecification() {
		// Lazily installs the default specification the first time it is needed, so evaluateTotal,
		// writeExpressionData and the format-picture proxy have a specification even before any
		// chooser has run.
		if (unitValueInputSpecification == null) {
			unitValueInputSpecification = FevUnitValueInputSpecification.getDefaultUnitValueInputSpecification();
		}
		return(unitValueInputSpecification);
	}
	
	private void setUnitValueInputSpecification(FevUnitValueInputSpecification unitValueInputSpecification) {
		this.unitValueInputSpecification = unitValueInputSpecification;
	}
	
	// Advances to the next rounding method when the user clicks on the choice.
	private void setNextRoundingMethod() {
		// Each click on the rounding choice steps to the next method in the order
		// FevRoundingMethod defines.
		roundingMethod = roundingMethod.getNextRoundingMethod();
	}
	
	private int getIndexOfCurrentRoundingMethod() {
		// The rounding method's handle doubles as the index shown by the roundingMethod choice.
		return(roundingMethod.getRoundingMethodHandle());
	}

	private FevMasterForm getMasterForm() {
		// The master form that holds the definition field containing this expression.
		return getContainingDefinitionField().getMasterForm();
	}
	
	
	// ************************************************************************
	// ---------- SINGLE FIELD EXPRESSION EVALLERS   ---------------------
	// ************************************************************************

	@Override
	public void fixMasterFormVersions(long masterFormDBVersion) {
		// Both child expressions hold master form references, so each one is updated with the same
		// database version.
		formStackExpression.fixMasterFormVersions(masterFormDBVersion);
		unitValueOperandExpression.fixMasterFormVersions(masterFormDBVersion);
	}
	
	@Override
	public boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState) {
		// The expression depends on a field if either the form stack path or the operand
		// references it; the operand is checked only when the form stack does not.
		return(formStackExpression.isDependentOn(formType, fieldIndex, dbState) ||
				unitValueOperandExpression.isDependentOn(formType, fieldIndex, dbState));
	}

	@Override
	public FevParseTraceInfo getDependentInfo(FevString formType, int fieldIndex, FevDBState dbState) {
		// The form stack is tested first, so a field referenced by both children is reported as a
		// form stack dependency. When neither child depends on the field the result is null.
		if (formStackExpression.isDependentOn(formType, fieldIndex, dbState)) {
			FevString description = 
					FevString.format("%s - form stack expression", getDescription());
			return(new FevParseTraceInfo(description, formStackExpression));
		} else if (unitValueOperandExpression.isDependentOn(formType, fieldIndex, dbState)) {
			FevString description = 
					FevString.format("%s - form stack operation operand", getDescription());
			return(new FevParseTraceInfo(description, unitValueOperandExpression));
		}
		return(null);
	}

	public boolean isCacheable() {
		// Results of this expression may be cached by the evaluator.
		return(true);
	}
	
	public FevExpressionResult eval(FevExecutionContext executionContext) throws FevReferenceException {
		// Dispatches on operationType; a value outside 0–3 is logged as fatal and null is
		// returned.
		switch (operationType) {
			case FORM_STACK_OPERATION_TOTAL:
				return(evaluateTotal(executionContext));
			case FORM_STACK_OPERATION_MINIMUM:
				return(evaluateMinimum(executionContext));
			case FORM_STACK_OPERATION_MAXIMUM:
				return(evaluateMaximum(executionContext));
			case FORM_STACK_OPERATION_COUNT:
				return(evaluateCount(executionContext));
			default:
				Log.fatal("Unknown operation type: %d", operationType);
				return(null);
		}
	}

	public FevExpressionResult evaluateTotal(FevExecutionContext executionContext) throws FevReferenceException {
		// The total starts at zero in resultUnit, typed with this expression's own input
		// specification. Every form is pushed as the current form context before the operand is
		// evaluated, and the operand's value is added to the running total. For operands 1.25 and
		// 2.50 the total runs 0 → 1.25 → 3.75, and the modification and rounding below are applied
		// once to 3.75, not per form. An empty stack yields zero, modified and rounded.
		FevFormStack formStack = formStackExpression.evaluateAndReturnFormStack(executionContext);
		Iterator<FevFormContainer> iterator = formStack.iterator();
		
		// We initialize the total as a zero in the result unit.
		FevUnitValue zeroValue = new FevUnitValue(FevValue.VALUE_ZERO, resultUnit);
		FevUnitValueInputSpecification unitValueInputSpecification = getUnitValueInputSpecification();
		FevUnitValueExpressionResult total = new FevUnitValueExpressionResult(new FevUnitValueExpressionResultType(unitValueInputSpecification), zeroValue);
		
		while (iterator.hasNext()) {
			FevFormContainer formContainer = iterator.next();

			Log.logIfContextDebugOn("++++Pushing form context %s to evaluate operand expression to get total over form stack", formContainer.getMasterForm().getFormType());
			
			// The push must always be matched by a pop; the finally block pops even when an error
			// result returns early or evaluation throws.
			executionContext.pushFormContext(formContainer);
			try {
				FevExpressionResult result = unitValueOperandExpression.eval(executionContext);
				if (result instanceof FevErrorExpressionResult) {
					return(result);
				}
				
				// Add the operand to the running total.
				FevExpressionResult plusResult = total.plus(result.getUnitValueExpressionResult(), executionContext);
				if (plusResult instanceof FevErrorExpressionResult) {
					return(plusResult);
				}
				total = plusResult.getUnitValueExpressionResult();
				Log.logIfContextDebugOn("----Popping form context %s to evaluate operand expression to get total over a form stack", formContainer.getMasterForm().getFormType());
			} finally {
				executionContext.popFormContext();
			}
		}
		FevUnitValue sum = total.getUnitValueResult();

		// Modify the sum
		FevValue modifiedValue = getUnitValueInputSpecification().getValueInputSpecification().modifyValue(sum.getValue());
		// The modification returns a value only, so the unit value is rebuilt around it with the
		// total's unit.
		sum =  new FevUnitValue(modifiedValue, sum.getUnit());

		// Round off for display.
		sum = sum.round(getUnitValueInputSpecification().getValueInputSpecification().getNumberOfDigitsAfterDecimalPoint(), roundingMethod);
		
		// Keeps the result type built at the start, so the returned result carries this
		// expression's input specification.
		total =  new FevUnitValueExpressionResult(total.getUnitValueExpressionResultType(), sum);
		return(total);
	}

	public FevExpressionResult evaluateMinimum(FevExecutionContext executionContext) throws FevReferenceException {
		// Unlike the total, the starting zero is typed with the operand's default input
		// specification. The first form's operand always replaces it, so the zero only survives on
		// an empty stack. A later operand replaces the minimum when compareTo reports the current
		// minimum as greater. For operands 5, 3, 7 the minimum goes 5 → 3 and stays 3.
		FevFormStack formStack = formStackExpression.evaluateAndReturnFormStack(executionContext);
		Iterator<FevFormContainer> iterator = formStack.iterator();
		
		// Initialize the minimum to a zeroed out copy of unit value expression result
		FevUnitValue zeroValue = new FevUnitValue(FevValue.VALUE_ZERO, resultUnit);
		FevUnitValueInputSpecification unitValueInputSpecification = unitValueOperandExpression.getDefaultUnitValueInputSpecification(executionContext.getDBState());
		FevUnitValueExpressionResult minimum = new FevUnitValueExpressionResult(new FevUnitValueExpressionResultType(unitValueInputSpecification), zeroValue);
		boolean first = true;
		
		while (iterator.hasNext()) {
			FevFormContainer formContainer = iterator.next();

			Log.logIfContextDebugOn("++++Pushing form context %s to evaluate operand expression to get minimum over form stack", formContainer.getMasterForm().getFormType());

			executionContext.pushFormContext(formContainer);
			try {
				FevExpressionResult result = unitValueOperandExpression.eval(executionContext);
				// Short-circuit evaluation means compareTo is never called for the first form,
				// whose operand replaces the starting zero.
				if ((first) || (minimum.compareTo(result, executionContext) > 0)) {
					// The first operand initializes the minimum.
					minimum = result.getUnitValueExpressionResult();
				}
			}
			finally {
				Log.logIfContextDebugOn("----Popping form context %s to evaluate operand expression to get minimum over a form stack", formContainer.getMasterForm().getFormType());
				executionContext.popFormContext();
			}
			// Cleared after each form so that only the first operand bypasses the comparison.
			first = false;
		}
		// Modify the result
		if (minimum instanceof FevUnitValueExpressionResult) {
			// Applies the modification option of this expression's own specification to the chosen
			// minimum, keeping its unit and result type; no rounding step follows here.
			FevUnitValueExpressionResult minimumUnitValueExpressionResult = minimum;
			FevValue minimumValue = minimumUnitValueExpressionResult.getUnitValueResult().getValue();
			// Modify the value
			FevValue modifiedValue = getUnitValueInputSpecification().getValueInputSpecification().modifyValue(minimumValue);
			FevUnit minimumUnit = minimumUnitValueExpressionResult.getUnitValueResult().getUnit();
			
			minimum = 
				new FevUnitValueExpressionResult(minimum.getUnitValueExpressionResultType(), 
						new FevUnitValue(modifiedValue, minimumUnit));
		}
	
		return(minimum);
	}

	public FevExpressionResult evaluateMaximum(FevExecutionContext executionContext) throws FevReferenceException {
		// Mirrors evaluateMinimum with the comparison reversed: an operand replaces the maximum
		// when compareTo reports the current maximum as smaller. For operands -2, -5 the first
		// sets -2 and -5 does not replace it, so an all-negative stack does not report the
		// starting zero. An empty stack yields zero in resultUnit.
		FevFormStack formStack = formStackExpression.evaluateAndReturnFormStack(executionContext);
		Iterator<FevFormContainer> iterator = formStack.iterator();
		
		// Initialize the maximum to a zeroed out copy of unit value expression result
		FevUnitValue zeroValue = new FevUnitValue(FevValue.VALUE_ZERO, resultUnit);
		FevUnitValueInputSpecification unitValueInputSpecification = unitValueOperandExpression.getDefaultUnitValueInputSpecification(executionContext.getDBState());
		FevUnitValueExpressionResult maximum = new FevUnitValueExpressionResult(new FevUnitValueExpressionResultType(unitValueInputSpecification), zeroValue);
		boolean first = true;
		
		while (iterator.hasNext()) {
			FevFormContainer formContainer = iterator.next();

			Log.logIfContextDebugOn("++++Pushing form context %s to evaluate operand expression to get maximum over form stack", formContainer.getMasterForm().getFormType());

			executionContext.pushFormContext(formContainer);
			try {
				FevExpressionResult result = unitValueOperandExpression.eval(executionContext);
				if ((first) || (maximum.compareTo(result, executionContext) < 0)) {
					// The first operand initializes the maximum.
					maximum = result.getUnitValueExpressionResult();
				}
				// Set inside the try block once the first operand has been taken, so later forms
				// go through compareTo.
				first = false;
			}
			finally {
				Log.logIfContextDebugOn("----Popping form context %s to evaluate operand expression to get maximum over a form stack", formContainer.getMasterForm().getFormType());
				executionContext.popFormContext();
			}
		}

		// Modify the result
		if (maximum instanceof FevUnitValueExpressionResult) {
			// Applies this expression's modification option to the chosen maximum, keeping its
			// unit and result type, without rounding.
			FevUnitValueExpressionResult maximumUnitValueExpressionResult = maximum;
			FevValue maximumValue = maximumUnitValueExpressionResult.getUnitValueResult().getValue();
			// Modify the Value
			FevValue modifiedValue = getUnitValueInputSpecification().getValueInputSpecification().modifyValue(maximumValue);
			FevUnit maximumUnit = maximumUnitValueExpressionResult.getUnitValueResult().getUnit();
			
			maximum = 
				new FevUnitValueExpressionResult(maximum.getUnitValueExpressionResultType(), 
						new FevUnitValue(modifiedValue, maximumUnit));
		}
		return(maximum);
	}

	public FevExpressionResult evaluateCount(FevExecutionContext executionContext) throws FevReferenceException {
		// Counts the form containers only: no form context is pushed and the operand is not
		// evaluated, so the count needs no field. Four forms in the stack give 4, which is then
		// modified and placed in resultUnit.
		FevFormStack formStack = formStackExpression.evaluateAndReturnFormStack(executionContext);
		Iterator<FevFormContainer> iterator = formStack.iterator();
		
		// Starts at zero, so an empty stack yields a count of 0.
		int count = 0;
		while (iterator.hasNext()) {
			iterator.next();
			count++;
		}

		// Wrap the count as a value.
		FevValue countValue = new FevValue(count);
		
		// Modify the result
		countValue = getUnitValueInputSpecification().getValueInputSpecification().modifyValue(countValue);

		// resultUnit is the first unit of the count specification when the count operation was
		// chosen by handleStateEventChoiceClick.
		FevUnitValue countUnitValue = new FevUnitValue(countValue, resultUnit);
		// Reads the field directly for the result type; choosing the count operation installs the
		// default count specification there.
		return(new FevUnitValueExpressionResult(new FevUnitValueExpressionResultType(unitValueInputSpecification), countUnitValue));
	}

	/**
	 * For total, minimum and maximum the declared type comes from the operand, so the type follows
	 * the chosen field. For count it comes from this expression's own specification. Unknown
	 * operation codes are logged as fatal and give null.
	 */
	public FevExpressionResultType getTypeOfExpressionResult(FevDBState dbState) {
		switch (operationType) {
			case FORM_STACK_OPERATION_TOTAL:
				// We do not modify the result type.
				return(unitValueOperandExpression.getTypeOfExpressionResult(dbState));
			case FORM_STACK_OPERATION_MINIMUM:
				// We do not modify the result type.
				return(unitValueOperandExpression.getTypeOfExpressionResult(dbState));
			case FORM_STACK_OPERATION_MAXIMUM:
				// We do not modify the result type.
				return(unitValueOperandExpression.getTypeOfExpressionResult(dbState));
			case FORM_STACK_OPERATION_COUNT:
				return(new FevUnitValueExpressionResultType(unitValueInputSpecification));
			default:
				Log.fatal("Unknown operation type: %d", operationType);
				return(null);
		}
	}
	
	/**
	 * Builds the report format from this expression's own value and unit specifications and its
	 * rounding method, passing false, 0 and bankers rounding in the remaining positions.
	 */
	public FevTextBlockTermReportFormatSpec getDefaultTextBlockTermReportFormatSpec(FevDBState dbState) {
		FevValueInputSpecification valueInputSpecification = unitValueInputSpecification.getValueInputSpecification();
		FevUnitInputSpecification unitInputSpecification = unitValueInputSpecification.getUnitInputSpecification();
		
		return(
				new FevUnitValueTextBlockTermReportFormatSpec(
						valueInputSpecification.getNumberOfDigitsBeforeDecimalPoint(), 
						valueInputSpecification.getNumberOfDigitsAfterDecimalPoint(),  
						unitInputSpecification.getUnitPositionSpecification(),
						unitInputSpecification.getCurrencySymbolOption(),
						unitInputSpecification.getMaximumDataLength(),
						unitInputSpecification.getUnits(), 
						valueInputSpecification.getSignType(),
						valueInputSpecification.isFractions(),
						valueInputSpecification.getFractionDenominator(),
						valueInputSpecification.getFractionalUnitID(),
						false, 
						0, 
						this.roundingMethod, 
						FevRoundingMethod.roundingMethodBankers
				)
			);
	}
	
	/**
	 * The caller's format spec must be a unit value spec; any other kind is logged as fatal before
	 * the cast. After the cast, all four operation types return that spec's text block model, and
	 * an unknown type returns null.
	 */
	public FevTextBlock getTextBlockModel(FevDBState dbState, FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec) {
		// Expecting a unit value term report format
		if (!(textBlockTermReportFormatSpec instanceof FevUnitValueTextBlockTermReportFormatSpec)) {
			Log.fatal("Expecting FevUnitValueTextBlockTermReportFormatSpec. Found: %s ", textBlockTermReportFormatSpec.getClassName());
		}
		FevUnitValueTextBlockTermReportFormatSpec overrideUnitValueTextBlockTermReportFormatSpec = 
				(FevUnitValueTextBlockTermReportFormatSpec)textBlockTermReportFormatSpec;
		
		// Every operation uses the text block model of the override format spec.
		switch (operationType) {
			case FORM_STACK_OPERATION_TOTAL:
				return(overrideUnitValueTextBlockTermReportFormatSpec.getTextBlockModel());
			case FORM_STACK_OPERATION_MINIMUM:
				return(overrideUnitValueTextBlockTermReportFormatSpec.getTextBlockModel());
			case FORM_STACK_OPERATION_MAXIMUM:
				return(overrideUnitValueTextBlockTermReportFormatSpec.getTextBlockModel());
			case FORM_STACK_OPERATION_COUNT:
				return(overrideUnitValueTextBlockTermReportFormatSpec.getTextBlockModel());
			default:
				Log.fatal("Unknown operation type: %d", operationType);
				return(null);
		}
	}
	
	// ************************************************************************
	// ---------- COPY  -----------------------------------------------
	// ************************************************************************

	// Deep copy for copying expressions
	public FevFormStackOperationArithmeticExpression copy(FevParseElement parentParseElement) {
		// Builds a fresh instance under the new parent, then copies every persisted field into it.
		FevFormStackOperationArithmeticExpression copy = new FevFormStackOperationArithmeticExpression(parentParseElement);
			
		copy.copyData(this);
		return(copy);
	}
	
	// Deep copy data from another expression
	private void copyData(FevFormStackOperationArithmeticExpression source) {
		// The superclass copies its own state first; the children are then copied with this new
		// instance as their parent.
		super.copyData(source);
		this.operationType = source.operationType;
		// The form stack expression is copied with this instance as its parent, so the two
		// expressions never share a child node.
		this.formStackExpression = source.formStackExpression.copy(this);
		if (source.unitValueOperandExpression != null) {
			// A null operand in the source leaves the constructor's empty field expression in
			// place.
			this.unitValueOperandExpression = source.unitValueOperandExpression.copy(this);
		}
		// The specification is copied when present, so later edits to one expression's
		// specification do not reach the other.
		this.unitValueInputSpecification = source.unitValueInputSpecification == null ? null : source.unitValueInputSpecification.copy();
		this.roundingMethod = source.roundingMethod;
		// The rounding method and result unit are assigned by reference rather than copied.
		this.resultUnit = source.resultUnit;
		
		// The unit dimension and unit chooser position are not stored separately; they are derived
		// from the copied result unit, as readExpressionData does.
		this.operandUnitDimension = resultUnit.getUnitDimension(); 
		this.unitChooserCurrentChosenUnitTypeID = resultUnit.getUnitID();
	}


	// ************************************************************************
	// ---------- READ/WRITE DATA  -----------------------------------------------
	// ************************************************************************

	public void writeExpressionData(FevOutputStream out) throws FevStreamException {
		// The stream layout is: start marker, operation type, form stack, operand (which may be
		// null), unit value specification, rounding method, result unit, end marker.
		// readExpressionData reads in exactly this order, so any change must be made to both.
		out.writeHandleStartMarker(handle);
		out.writeInt(operationType);
		this.formStackExpression.write(out);
		out.writePossiblyNullExpression(unitValueOperandExpression);
		// Written through the getter, so a default specification is written when none was set.
		getUnitValueInputSpecification().write(out);
		this.roundingMethod.write(out);
		// resultUnit is written unconditionally, so it must be set before the expression is saved.
		this.resultUnit.write(out);
		out.writeHandleEndMarker(handle);
	}
	
	public void readExpressionData(FevInputStream in) throws FevStreamException {
		// Checks the start marker against this class's handle before reading any fields.
		in.readHandleStartMarker(handle);
		operationType = in.readInt();
		// Replaces the form stack expression created in the constructor with one rebuilt from the
		// stream under this parent.
		this.formStackExpression = FevFormStackExpression.constructFormStackExpressionFromInputStream(this, in);
		// The operand may come back null when a null expression was written.
		unitValueOperandExpression = (FevFieldExpression)in.readPossiblyNullExpression(this);
		// The specification is always read, because writing always emits one.
		unitValueInputSpecification = new FevUnitValueInputSpecification(in); //value object
		roundingMethod = FevRoundingMethod.constructFevRoundingMethodFromInputStream(in);
		resultUnit = FevUnit.constructFevUnitFromInputStream(in);
		// The end marker check confirms that exactly the fields written were consumed.
		in.readHandleEndMarker(handle);

		// The dimension restriction and unit chooser position are rebuilt from the result unit;
		// the currency chooser state is not restored and keeps its initial value.
		this.operandUnitDimension = resultUnit.getUnitDimension(); 
		this.unitChooserCurrentChosenUnitTypeID = resultUnit.getUnitID();
	}

	// ************************************************************************
	// ---------- GUI INTERFACE -----------------------------------------------
	// ************************************************************************

	// ----------------------------- STATE MANAGEMENT ---------------------------------

	static public FevString getStaticLayoutScript() {
		// Lets the layout system obtain the script without an instance; it returns the same text
		// as getLayoutScript.
		return(new FevString(LAYOUT_SCRIPT));
	}

	/**
	 * The count operation hides the field chooser and the display block and shows only the digit
	 * count. Three mutually exclusive result-unit groups are chosen by hasMultipleUnitChoices and
	 * isCurrencyDimensionality. A currency operand in a single-currency setup has no multiple
	 * choices, so only the fixed unit text shows. A non-currency operand shows the unit chooser,
	 * and a currency operand in a multi-currency setup shows the currency chooser. Unknown group
	 * IDs go to the superclass.
	 */
	public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext,	String groupID) {
		if (groupID.equalsIgnoreCase("haveFormStack")) {
			return(formStackExpression.isPointingToAFormStack());
		} else if (groupID.equalsIgnoreCase("unitValueResult")) {
			return(unitValueOperandExpression.isPointingToAField());
		} else if (groupID.equalsIgnoreCase("requiresField")) {
			return(operationType != FORM_STACK_OPERATION_COUNT);
		} else if (groupID.equalsIgnoreCase("countGroup")) {
			return(operationType == FORM_STACK_OPERATION_COUNT);
		} else if (groupID.equalsIgnoreCase("notCountGroup")) {
			return(operationType != FORM_STACK_OPERATION_COUNT);
		} else if (groupID.equalsIgnoreCase("unitDeterminedGroup")) {
			return(!hasMultipleUnitChoices(parseContext));
		} else if (groupID.equalsIgnoreCase("unitNotDeterminedGroup")) {
			return(hasMultipleUnitChoices(parseContext) && !isCurrencyDimensionality(parseContext));
		} else if (groupID.equalsIgnoreCase("currencyNotDeterminedGroup")) {
			return(hasMultipleUnitChoices(parseContext) && isCurrencyDimensionality(parseContext));
		} else if (groupID.equalsIgnoreCase("roundingMethodGroup")) {
			// Rounding options appear only when the operand keeps more decimals than the result
			// displays.
			return(requiresRounding(parseContext.getDBState()));
		} else if (groupID.equalsIgnoreCase("picture")) {
			return(true);
		} else {
			return(super.getGroupVisibilityFromLayoutableObject(parseContext, groupID));
		}
	}
	
	/**
	 * Compares the operand's digits after the decimal point with this expression's digits after
	 * the decimal point. An operand with 4 decimals and a result with 2 decimals needs rounding; 2
	 * against 2 does not. No field, or no result type, means no rounding is needed.
	 */
	private boolean requiresRounding(FevDBState dbState) {
		// If we do not have a field, then we do not require a rounding method setting. 
		if (!unitValueOperandExpression.isPointingToAField()) {
			return(false);
		}
		
		// Rounding is needed when the operand has more digits after the decimal than the result.
		int resultNumberDigitsAfterDecimal = getUnitValueInputSpecification().getValueInputSpecification().getNumberOfDigitsAfterDecimalPoint(); 
		// The cast assumes the operand's result type is a unit value type, which the field chooser
		// enforces through resolvesToQuantity.
		FevUnitValueExpressionResultType unitValueExpressionResultType = 
				(FevUnitValueExpressionResultType)unitValueOperandExpression.getTypeOfExpressionResult(dbState);
		
		if (unitValueExpressionResultType == null) {
			return(false);
		}
		
		int numberOfDigitsAfterDecimal = unitValueExpressionResultType.getUnitValueInputSpecification().getValueInputSpecification().getNumberOfDigitsAfterDecimalPoint();
		
		if (numberOfDigitsAfterDecimal > resultNumberDigitsAfterDecimal) {
			return(true);
		}
		return(false);
	}
	
	/**
	 * True only when a field is chosen, its result type is known and that type has a single
	 * determined unit.
	 */
	private boolean isSingleDeterminedUnit(FevParseContext parseContext) {
		if (!unitValueOperandExpression.isPointingToAField()) {
			return(false);
		}
		FevUnitValueExpressionResultType unitValueExpressionResultType = 
				(FevUnitValueExpressionResultType)unitValueOperandExpression.getTypeOfExpressionResult(parseContext.getDBState());
	
		if (unitValueExpressionResultType == null) {
			return(false);
		}
		
		return(unitValueExpressionResultType.isDeterminedUnit());
	}

	private boolean isCurrencyDimensionality(FevParseContext parseContext) {
		// Unlike the neighbouring checks, this one requires the whole operand to be completely
		// defined rather than only pointing at a field.
		if (!unitValueOperandExpression.isCompletelyDefined(parseContext.getDBState())) {
			return(false);
		}
		FevUnitValueExpressionResultType unitValueExpressionResultType = 
				(FevUnitValueExpressionResultType)unitValueOperandExpression.getTypeOfExpressionResult(parseContext.getDBState());

		if (unitValueExpressionResultType == null) {
			return(false);
		}

		return(unitValueExpressionResultType.isCurrencyType());
	}
	
	/**
	 * Returns null when no field is chosen, when the type is unknown or when the type has no
	 * single determined unit. The ~determinedUnit~ proxy calls getName on this result, so that
	 * proxy is only shown where a unit is determined.
	 */
	private FevUnit getSingleDeterminedUnit(FevParseContext parseContext) {
		if (!unitValueOperandExpression.isPointingToAField()) {
			return(null);
		}
		FevUnitValueExpressionResultType unitValueExpressionResultType = 
				(FevUnitValueExpressionResultType)unitValueOperandExpression.getTypeOfExpressionResult(parseContext.getDBState());

		if (unitValueExpressionResultType == null) {
			return(null);
		}
		
		if (unitValueExpressionResultType.isDeterminedUnit()) {
			return(unitValueExpressionResultType.getDeterminedUnit());
		}
		return(null);
	}
	
	/**
	 * False when no field is chosen or when the operand's type cannot be resolved, so the
	 * fixed-unit group is then the one that shows.
	 */
	private boolean hasMultipleUnitChoices(FevParseContext parseContext) {
		if (!unitValueOperandExpression.isPointingToAField()) {
			return(false);
		}
		FevUnitValueExpressionResultType unitValueExpressionResultType = 
				(FevUnitValueExpressionResultType)unitValueOperandExpression.getTypeOfExpressionResult(parseContext.getDBState());
	
		if (unitValueExpressionResultType == null) {
			return(false);
		}
		
		// Non-currency units can always be chosen; currencies only in a multi-currency context.
		return(!unitValueExpressionResultType.isCurrencyType() || FevCommonMain.returnCurrencyExchangeDB().isMultiCurrency());
	}
	
	/**
	 * Maps each choice ID to its current index. The modification option is read through the
	 * getter, which may install the default specification, while unit position and sign type read
	 * the field directly. Unknown IDs are logged as fatal and give -1.
	 */
	public int getChoiceValueFromLayoutableObject(FevParseContext parseContext,	String stateID) {
		// Get the value into the numeric set
		if (stateID.equalsIgnoreCase("operation")) {
			return(operationType);
		}
		else if (stateID.equalsIgnoreCase("modificationChoice")) {
			return(getUnitValueInputSpecification().getValueInputSpecification().getModificationOption());
		}
		else if (stateID.equalsIgnoreCase("unitPosition")) {
			return(unitValueInputSpecification.getUnitInputSpecification().getUnitPositionSpecification());
		}
		else if (stateID.equalsIgnoreCase("signType")) {
			return(unitValueInputSpecification.getValueInputSpecification().getSignType());
		} else if (stateID.equalsIgnoreCase("roundingMethod")) {
			return(getIndexOfCurrentRoundingMethod());
		} else {
			Log.fatal("Unknown statedID for getting choice value: %s", stateID);
			return(-1);
		}
	}
	
	/**
	 * Each click on the operation choice advances to the next type, wrapping after count.
	 */
	public FevEditingMessages handleStateEventChoiceClick(
			FevParseContext parseContext, 
			FevDIState choiceStateObject,
			FevPoint clickedCharacterPoint
		) {

		String stateID = choiceStateObject.getID();
		if(stateID.equalsIgnoreCase("operation")) {
			int testOperationType = operationType;
			// Step one position; past count wraps to total.
			if (++testOperationType > MAXIMUM_FORM_STACK_OPERATION_TYPE) {
				testOperationType = FORM_STACK_OPERATION_TOTAL;
			}
			// We may have to skip the count type
			if (cannotChangeBecauseOfDependencies(parseContext)) {
				if (testOperationType == FORM_STACK_OPERATION_COUNT) {
					if (++testOperationType > MAXIMUM_FORM_STACK_OPERATION_TYPE) {
						testOperationType = FORM_STACK_OPERATION_TOTAL;
					}
				} else {
					if (operationType == FORM_STACK_OPERATION_COUNT) {
						return(new FevEditingMessages(getMessageLayoutID(), "cannotChangeBecauseOfDependencies"));
					} 
				}
			}
				
			// The new operation type is stored before the specification is rebuilt for it.
			operationType = testOperationType;
			// If we are counting, we use the count unit value input specification and
			// take the first unit of its list as the result unit.
			if (operationType == FORM_STACK_OPERATION_COUNT) {
				// Count switches to the default count specification and takes the first unit in
				// its list as the result unit.
				unitValueInputSpecification = FevUnitValueInputSpecification.getDefaultCountUnitValueInputSpecification();
				resultUnit = unitValueInputSpecification.getUnitInputSpecification().getUnits().get(0);
			} else {
				// Otherwise the unit value input specification depends on the operand, so re-set it up.
				setUpUnitValueInputSpecification(parseContext);
			}
		} else if (stateID.equalsIgnoreCase("modificationChoice")) {
			// Advances the modification option on the specification object itself, while unit
			// position and sign type build a replacement specification from copies.
			getUnitValueInputSpecification().getValueInputSpecification().setNextModificationOption();
		}
		else if (stateID.equalsIgnoreCase("unitPosition")) {
			FevUnitInputSpecification unitInputSpecification = unitValueInputSpecification.getUnitInputSpecification();
	
			// Shift unit around
			unitInputSpecification = unitInputSpecification.getCopyWithNextUnitSymbolPosition();
			
			// The value part is kept and only the unit part is replaced by its copy with the next
			// symbol position.
			unitValueInputSpecification = new FevUnitValueInputSpecification(unitValueInputSpecification.getValueInputSpecification(), unitInputSpecification);
		}
		else if (stateID.equalsIgnoreCase("signType")) {
			FevValueInputSpecification valueInputSpecification = unitValueInputSpecification.getValueInputSpecification();

			// Shift the sign type according
			valueInputSpecification = valueInputSpecification.getCopyWithNextSignType();
			
			// The unit part is kept and the value part is replaced by its copy with the next sign
			// type.
			unitValueInputSpecification = new FevUnitValueInputSpecification(valueInputSpecification, unitValueInputSpecification.getUnitInputSpecification());
		}
		else if (stateID.equalsIgnoreCase("roundingMethod")) {
			// The rounding method does not affect which errors apply, so this branch returns
			// without refreshing messages.
			setNextRoundingMethod();
			return(FevEditingMessages.NO_MESSAGE);
		} 

		// Refreshes the "must be chosen" errors after any change to the operation or format.
		handleMessages();
		return(FevEditingMessages.NO_MESSAGE);
	}
	
	/**
	 * Validates a new digit count before rebuilding the value specification. Negative input is
	 * ignored. Counts above 14 on either side give a message. Setting one side to 0 while the
	 * other is already 0 gives a message. With 2 digits after the decimal, setting 0 before is
	 * accepted; with 0 after, it is rejected.
	 */
	public FevEditingMessages handleStateEventNumberEntryChange(
			FevParseContext parseContext, 
			FevDINumberEntryState numberEntryStateObject,
			int listMemberIndex, 
			int updatedValue,
			int numberDecimalPlaces 
			) {
		// Translate into the updating of the value specification.
		if (numberEntryStateObject.getID().equalsIgnoreCase("numberAheadDecimalValueFormat")) {
			if (updatedValue < 0) {
				return(FevEditingMessages.NO_MESSAGE);
			}
			
			// A count needs at least one digit before the decimal, so 0 is ignored silently when
			// the operation is count.
			if (updatedValue < 1) {
				if (operationType == FORM_STACK_OPERATION_COUNT) {
					return(FevEditingMessages.NO_MESSAGE);
				}
			}
			
			// 14 is the limit also reported by the ~formeverMaximumNumberBefore~ proxy in the
			// message text.
			if (updatedValue > 14) {
				FevString message =  
					FevLayoutScriptManager.getMessageTextWithProxiesReplaced(
						getMessageLayoutID(),
						"aboveMaxDigitsBefore",
						this
					);	
				return(new FevEditingMessages(message));
			}
			
			// Rejects a specification with no digits at all.
			if ((updatedValue == 0) && (getUnitValueInputSpecification().getValueInputSpecification().getNumberOfDigitsAfterDecimalPoint() == 0)) {
				FevString message =  
					FevLayoutScriptManager.getMessageTextWithProxiesReplaced(
						getMessageLayoutID(),
						"cannotSetAllDigitsToZero",
						this
					);	
				
				return(new FevEditingMessages(message));
			} 
			
			FevValueInputSpecification valueInputSpecification = unitValueInputSpecification.getValueInputSpecification();

			// The specification is replaced by a copy with the updated digit count rather than
			// changed in place, and the unit part is carried over.
			valueInputSpecification = valueInputSpecification.getCopyWithUpdatedPlacesBeforeDecimal(updatedValue);
			
			unitValueInputSpecification = new FevUnitValueInputSpecification(valueInputSpecification, unitValueInputSpecification.getUnitInputSpecification());
		
		} else if (numberEntryStateObject.getID().equalsIgnoreCase("numberBehindDecimalValueFormat")) {
			if (updatedValue < 0) {
				return(FevEditingMessages.NO_MESSAGE);
			}

			// Uses the same 14-digit limit, reported by the ~formeverMaximumNumberAfter~ proxy.
			if (updatedValue > 14) {
				FevString message =  
					FevLayoutScriptManager.getMessageTextWithProxiesReplaced(
						getMessageLayoutID(),
						"aboveMaxDigitsAfter",
						this
					);	
				return(new FevEditingMessages(message));
			}
				
			// The mirror check: no digits after the decimal is allowed only if some digits remain
			// before it.
			if ((updatedValue == 0) && (getUnitValueInputSpecification().getValueInputSpecification().getNumberOfDigitsBeforeDecimalPoint() == 0)) {
				FevString message =  
					FevLayoutScriptManager.getMessageTextWithProxiesReplaced(
						getMessageLayoutID(),
						"cannotSetAllDigitsToZero",
						this
					);	
				return(new FevEditingMessages(message));
			}
			
			FevValueInputSpecification valueInputSpecification = unitValueInputSpecification.getValueInputSpecification();

			// Builds the updated value specification the same way as the branch for digits before
			// the decimal.
			valueInputSpecification = valueInputSpecification.getCopyWithUpdatedPlacesAfterDecimal(updatedValue);
			
			unitValueInputSpecification = new FevUnitValueInputSpecification(valueInputSpecification, unitValueInputSpecification.getUnitInputSpecification());

		} else {
			// An unknown number entry ID changes nothing, but messages are still refreshed below.
			Log.fatal("Unknown number entry state id: %s", numberEntryStateObject.getID());
		}
		 

		handleMessages();
		return(FevEditingMessages.NO_MESSAGE);
	}

	/**
	 * Returns the digit count as text for the number entry with the given ID; an unknown ID is
	 * logged as fatal and gives null.
	 */
	public FevString getNumberValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
		FevString numberString = null;
		if (stateID.equalsIgnoreCase("numberAheadDecimalValueFormat")) {
			numberString = new FevString(unitValueInputSpecification.getValueInputSpecification().getNumberOfDigitsBeforeDecimalPoint());
		} else if (stateID.equalsIgnoreCase("numberBehindDecimalValueFormat")) {
			numberString = new FevString(unitValueInputSpecification.getValueInputSpecification().getNumberOfDigitsAfterDecimalPoint());
		} else {
			Log.fatal("Unknown number entry state id: %s", stateID);
		}
		return(numberString);
	}
	
	/**
	 * The owner field must be a definition field; otherwise a fatal log is raised before the cast.
	 */
	@Override
	public boolean showTopLevelFormStackChoices(FevParseContext parseContext, String stateID) {
		// Top level form stacks are always offered.
		if (!(getOwnerField() instanceof FevDefinitionField)) {
			Log.fatal("Expecting FevDefinitionField. Found: %s", getOwnerField().getClassName());
		}
		FevDefinitionField ownerDefinitionField = 
			(FevDefinitionField)getOwnerField();
		
		FevMasterForm containingMasterForm = ownerDefinitionField.getMasterForm();
		if (containingMasterForm.isOrganizationMasterForm()) {
			return(true);	
		}
		
		return true;
	}

	/**
	 * The state ID is not consulted here.
	 */
	public boolean showOrganizationFormStackChoices(
			FevParseContext parseContext, 
			String stateID) 
	{
		// Organization form stacks are always offered.
		return true;
	}

	/**
	 * Filters candidate form stacks in order. Reports, server, calendar, unset, currency and
	 * organization member forms are rejected first. A definition-based stack whose last field has
	 * the same label as the owning definition is then rejected as self-referencing. Finally, the
	 * allowed stack kinds depend on whether the containing master form is the organization form.
	 */
	public boolean isFormStackAppropriateForChoosing(
			FevParseContext parseContext, 
			String stateObjectID,
			FevMasterFormFormStackPath masterFormFormStackPath) 
	{
		
		if (stateObjectID.equalsIgnoreCase("formStack")) {
			// Cannot aggregate a Reports, Server, Calendar master form
			FevMasterForm masterFormOfStackMembers = masterFormFormStackPath.getMasterFormOfTargetFormStackMembers(parseContext.getDBState());
			masterFormOfStackMembers.getMasterFormKind();

			FevString formType = masterFormOfStackMembers.getFormType();

	        if (FevFormAndFieldCharacteristics.isReportsFormType(formType) ||
					FevFormAndFieldCharacteristics.isServerFormType(formType) ||
					FevFormAndFieldCharacteristics.isCalendarFormType(formType)) {
				return(false);
			} 
	        
	        // Cannot aggregate unset master form
			if (formType.equals(FevMasterForm.UNSET_FORM_NAME)) {
				return(false);
			}

			// Cannot aggregate a currency master form
			if (formType.equals(FevFormAndFieldCharacteristics.CURRENCY_FORM_TYPE)) {
				return(false);
			}

			// Cannot form stack an organization master form
			if (masterFormOfStackMembers.isOrganizationMasterForm()) {
				return(false);
			}
			if (!(getOwnerField() instanceof FevDefinitionField)) {
				Log.fatal("Expecting FevDefinitionField. Found: %s", getOwnerField().getClassName());
			}
			FevDefinitionField ownerDefinitionField = 
				(FevDefinitionField)getOwnerField();
			
			FevMasterForm containingMasterForm = ownerDefinitionField.getMasterForm();
			
			// We can not choose a definition form stack that is based on ourself
			if (masterFormFormStackPath.isBasedOnADefinitionFormStack()) {
				// Self-reference is detected by comparing the labels of the definition fields.
				FevString labelOfDefinition = masterFormFormStackPath.getLastComponent().getField(parseContext.getDBState()).getLabel();
				if (labelOfDefinition.equals(ownerDefinitionField.getLabel())) {
					return(false);
				}
			}
			
			// From the organization form only top-level and definition-based stacks are allowed.
			// Other forms also accept backward reference, detail list and attachment stacks.
			if (containingMasterForm.isOrganizationMasterForm()) {
				// If it is top level, then we are allowed to point to it
				if (masterFormFormStackPath.isTopLevelFormStack()) {
					return(true);
				} else if ( masterFormFormStackPath.isBasedOnADefinitionFormStack()) {
					return(true);
				} else {
					return(false);
				}
			} else {
				// Other master forms can have all:
				// i) definitions as a stack
				if (masterFormFormStackPath.isBasedOnADefinitionFormStack()) {
					return(true);
				} 
				// ii) Backward references as a stack
				else if (masterFormFormStackPath.isBackwardReferenceFormStack()) {
					return(true);
				} 
				// iii) Detail lists
				else if (masterFormFormStackPath.isDetailListFormStack()) {
					return(true);
				}
				// iv) Attachment lists
				else if (masterFormFormStackPath.isAttachmentFormStack()) {
					return(true);
				} 
				// v) Top level
				else if (masterFormFormStackPath.isTopLevelFormStack()) {
					return(true);
				} else {
					return(false);
				}
				
			}
		} else {
			// Any chooser ID other than formStack is logged as fatal and rejected.
			Log.fatal("Unknown state ID: %s", stateObjectID);
			return(false);
		}
	}

	/**
	 * Decides which fields the operand chooser lists. Voided fields are excluded. Form references
	 * are always listed so the chooser can follow them to other forms. A definition field is
	 * excluded when its expression depends on the definition field containing this expression,
	 * because choosing it would make a circular reference. Every other field is listed only if it
	 * resolves to a quantity.
	 */
	public boolean isFieldAppropriateForChoosing(
			FevParseContext parseContext, 
			FevField field, 
			String stateID
		) {	
			if (field.isVoided()) {
				return(false);
			}
			
			if (field.isFormRef()) {
				return(true);
			}
			
			// Cannot use a field if it would make a circular reference
			if (field.isDefinitionField()) {
				// The containing definition's position in its form and the form type together
				// identify it for the dependency test.
				int addSubIndex = getContainingDefinitionField().getIndexInForm(); 
				FevString formTypeOfContainingMasterForm = getContainingDefinitionField().getMasterForm().getFormType();
				FevDefinitionField definitionField = (FevDefinitionField) field;
				if (definitionField.getDefinitionExpression().isDependentOn(formTypeOfContainingMasterForm, addSubIndex, parseContext.getDBState())) { 
					return(false);
				}
			}
			
			// Call the field and ask it:
			return(field.resolvesToQuantity(parseContext.getDBState()));
		}
	
	/**
	 * Only a path that ends at a field changes the result setup. Such a path is remembered for the
	 * chooser dialog and checked against dependents, then stored on the operand. The
	 * specification, result unit, unit dimension and chooser position are then derived from it. A
	 * path that does not yet reach a field replaces the operand with a new field expression on
	 * that path, leaving the result setup unchanged.
	 */
	public FevEditingMessages handleFieldSelectedClick(
			FevParseContext parseContext, 
			FevDIFieldChooserState fieldChooserStateObject,
			FevMasterFormFieldPath masterFormFieldPath
			) {
		// Confirms the event came from the chooser registered as "operand" in the layout script.
		checkID(fieldChooserStateObject, "operand");
		
		if (masterFormFieldPath.isPointingToAField()) {
			previousMasterFormFieldPath = masterFormFieldPath;
		
			// The cast assumes a unit value type; the field chooser only offers fields that
			// resolve to a quantity, and form references, which are only navigated through.
			FevUnitValueExpressionResultType targetResultType = 
				(FevUnitValueExpressionResultType)masterFormFieldPath.getExpressionReturnTypeOfTargetField(parseContext);

			// Do not allow dimensionality to change if we are already depended upon, and change would modify dimensionality
			if (cannotChangeBecauseOfDependencies(parseContext)) {
				FevUnitValueExpressionResultType currentResultType = 
					(FevUnitValueExpressionResultType)unitValueOperandExpression.getTypeOfExpressionResult(parseContext.getDBState());
				// Check first for changing dimensionality
				if (currentResultType != null && targetResultType.getUnitDimension() != currentResultType.getUnitDimension()) {
					return(new FevEditingMessages(getMessageLayoutID(), "cannotChangeBecauseOfDependencies"));
				}
			}
			
			unitValueOperandExpression.setMasterFormFieldPath(masterFormFieldPath);
			
			handleMessages();
	
			// The result unit is just the first unit in the list
			setUpUnitValueInputSpecification(parseContext);
			ArrayList<FevUnit> valueUnits = unitValueInputSpecification.getUnits();
			resultUnit = valueUnits.get(0);
			// The dimension limits the units offered by the unit chooser, and the chooser starts
			// at the result unit.
			operandUnitDimension = resultUnit.getUnitDimension();
			unitChooserCurrentChosenUnitTypeID = resultUnit.getUnitID();
			
		} else {
			// Replace the operand with a field expression on the given path.
			unitValueOperandExpression = new FevFieldExpression(this, masterFormFieldPath);
		}
		handleMessages();
		
		return(FevEditingMessages.NO_MESSAGE);
	}
	
	// For persistence strategy of master form field expression while editing in the master form
    // field chooser dialog.
    public FevMasterFormFieldPath getPreviousMasterFormFieldPath(String stateID) {
    	// The state ID is not consulted; the single operand chooser owns this path.
    	return(previousMasterFormFieldPath);
    }
    
	/**
	 * Takes the specification from the chosen field. A quantity field supplies it from its
	 * ancillary data, and a definition field from its expression's unit value result type. Any
	 * other field kind is logged as fatal. Without a chosen field it returns without changes.
	 */
	private void setUpUnitValueInputSpecification(FevParseContext parseContext) {
    	FevMasterFormFieldPath masterFormFieldPath = unitValueOperandExpression.getMasterFormFieldPath();

    	if (!masterFormFieldPath.isPointingToAField()) {
    		return;
    	}
 
    	FevField masterFormField = masterFormFieldPath.getTargetMasterFormField(parseContext.getDBState());
    	// Quantity is tested before definition, so a field that is both takes the quantity branch.
    	if (masterFormField.isQuantity()) {
	    	FevQuantityAncillaryData quantityAncillaryData = getQuantityAncillaryData(parseContext);
    		unitValueInputSpecification = quantityAncillaryData.getUnitValueInputSpecification();

    	} else if (masterFormField.isDefinitionField()) {
    		FevDefinitionField definitionField = (FevDefinitionField)masterFormField;
	    	FevExpressionResultType definitionExpressionResultType = definitionField.getDefinitionExpression().getTypeOfExpressionResult(parseContext.getDBState());
	    	// A non-unit-value result type is logged as fatal before the cast.
	    	if (!(definitionExpressionResultType instanceof FevUnitValueExpressionResultType)) {
	    		Log.fatal("Expecting a unit value expression result type. Found: %s", definitionExpressionResultType);
	    	}
	    	FevUnitValueExpressionResultType unitValueExpressionResultType = (FevUnitValueExpressionResultType)definitionExpressionResultType;
	    	unitValueInputSpecification = unitValueExpressionResultType.getUnitValueInputSpecification();
    	} else {
    		Log.fatal("Expecting the master form field to be quantity or definition. Found: %s", masterFormField.getClassName());
    	}
	}
	
	/**
	 * The operand's target field must be a FevQuantity; otherwise a fatal log is raised before the
	 * cast.
	 */
	private FevQuantityAncillaryData getQuantityAncillaryData(FevParseContext parseContext) {
    	FevMasterFormFieldPath masterFormFieldPath = unitValueOperandExpression.getMasterFormFieldPath();
    	FevField masterFormField = masterFormFieldPath.getTargetMasterFormField(parseContext.getDBState());
    	if (!(masterFormField instanceof FevQuantity)) {
    		Log.fatal("Expecting FevQuantity. Found: %s", masterFormField.getClassName());
    	}
    	FevQuantity quantityMasterFormField = (FevQuantity)masterFormField;
    	return(quantityMasterFormField.getQuantityAncillaryData());
	}

	/**
	 * Only the "operand" chooser is known; any other ID is logged as fatal and gives null.
	 */
	public FevMasterFormFieldPath getCurrentMasterFormFieldPath(FevParseContext parseContext, String stateObjectID) {
		if (stateObjectID.equalsIgnoreCase("operand")) {
			return(unitValueOperandExpression.getMasterFormFieldPath());
		}
		Log.fatal("Invalid ID for getCurrentMasterFormFieldPath : %s", stateObjectID);
		return(null);
	}
	
	// For persistence strategy of form stack expression while editing in the form stack path chooser dialog.
	public FevMasterFormFormStackPath getCurrentMasterFormFormStackPath(String stateObjectID) {
		// Only the "formStack" chooser is known; any other ID is logged as fatal and gives null.
		if (stateObjectID.equalsIgnoreCase("formStack")) {
			return(formStackExpression.getMasterFormFormStackPath());
		}
		Log.fatal("Invalid ID for getCurrentMasterFormFormStackPath : %s", stateObjectID);
		return(null);
	}

	// For injecting the formStackExpression with the appropriate form stack.
	// Note that we override the previous parsed form stack.
	public FevEditingMessages handleFormStackSelectedClick(
			FevParseContext parseContext,
			FevDIFormStackChooserState formStackChooserState,
			FevMasterFormFormStackPath masterFormFormStackPath
	) {		
		// Confirms the event came from the formStack chooser in the layout script.
		checkID(formStackChooserState, "formStack");

		// The new form stack expression replaces the old one even for partial paths. The
		// remembered path is updated only when a stack is actually selected, so the dialog can
		// return to the last complete choice.
		formStackExpression = new FevFormStackExpression(this, masterFormFormStackPath);

		if (masterFormFormStackPath.isPointingToASelectedFormStack()) {
	        previousMasterFormFormStackPath = masterFormFormStackPath;
		}
		// Choosing or clearing the form stack can add or remove the "form stack must be chosen"
		// error.
		handleMessages();
		
        // Return parsing editing messages
        return(FevEditingMessages.NO_MESSAGE);
	}

	// For persistence strategy of form stack expression while editing in the form stack path chooser dialog.
	public FevMasterFormFormStackPath getPreviousMasterFormFormStackPath(String ID) {
    	// The ID is not consulted; there is one form stack chooser.
    	return(previousMasterFormFormStackPath);
	}
	
	/**
	 * Gives the symbol of the result unit for the resultUnit state; other IDs are logged as fatal
	 * and give null.
	 */
	public FevString getDynamicChoiceTextFromLayoutableObject(
			FevParseContext parseContext, 
			String stateID
		) {
		if (stateID.equalsIgnoreCase("resultUnit")) {
			return(resultUnit.getSymbol());
		} else {
			Log.fatal("Unknown stateId (%s) while getting dynamic choice text", stateID);
			return(null);
		}
	}
	
	/**
	 * While the haveFormStack group is laid out, the chosen stack's path is pushed onto the parse
	 * context, so the field chooser inside the group offers fields of the stack's member forms.
	 */
	public void pushStateIntoParseContext(String stateID, FevParseContext parseContext) {
		if (stateID.equalsIgnoreCase("haveFormStack")) {
			FevMasterFormFormStackPath masterFormFormStackPath = formStackExpression.getMasterFormFormStackPath(); 
			// The matching pop is in popStateFromParseContext.
			parseContext.push(masterFormFormStackPath);
		} else {
			Log.fatal("Unknown state ID: %s", stateID);
		}
	}

	public void popStateFromParseContext(String stateID, FevParseContext parseContext) {
		if (stateID.equalsIgnoreCase("haveFormStack")) {
			// Pops back to the mark left by the matching push, so each push must be paired with
			// one pop.
			parseContext.popMasterFormStackToPreviousMark();
		} else {
			Log.fatal("Unknown state ID: %s", stateID);
		}
	}

	// ----------------------------- PROXIES ---------------------------------

	public FevString getProxyFromLayoutableObject(
			FevParseContext parseContext, 
			String proxyName
		) {
		// Resolves the ~...~ placeholders in the layout and message scripts. The operand number is
		// the zero-based list index plus one. Both maximum-digit proxies give 14, matching the
		// limits in handleStateEventNumberEntryChange. Unknown proxies are logged as fatal and
		// give null.
		if (proxyName.equalsIgnoreCase("~operand number~")) {
			return(new FevString(parseContext.getCurrentListMemberIndex() + 1));
		}
		else if (proxyName.equalsIgnoreCase("~picture~")) {
			return(getQuantityPicture());
		} else if (proxyName.equalsIgnoreCase("~formeverMaximumNumberBefore~")) {
			return(new FevString(14, true, 2, 2));
		} else if (proxyName.equalsIgnoreCase("~formeverMaximumNumberAfter~")) {
			return(new FevString(14, true, 2, 2));
		} else if (proxyName.equalsIgnoreCase("~determinedUnit~")) {
			// May be null when no single unit is determined; the layout shows this proxy only in
			// unitDeterminedGroup.
			FevUnit unit = getSingleDeterminedUnit(parseContext);
			return(unit.getName());
		} else if (proxyName.equalsIgnoreCase("~ownerFieldName~")) {
			// Supplies ~ownerFieldName~ in the formStackMustBeChosen and operandMustBeChosen
			// messages.
			return(getContainingDefinitionField().getLabel());
		} else {
			Log.fatal("Unknown proxy: %s", proxyName);
			return(null);
		}
	}
	
	private FevString getQuantityPicture() {
		// The picture reflects the current digit, sign and unit settings through the getter's
		// specification.
		return getUnitValueInputSpecification().getLocalizedMaskString(); 	
	}

	// ----------------------------- UNITS/CURRENCY ---------------------------------

	public int getChosenUnitTypeID(FevParseContext parseContext, FevDIUnitChooserState unitChooserState) {
		// Get the chosen unit.
		if (unitChooserState.getID().equalsIgnoreCase("unitChooser")) {
			// The unit chooser reads its position from this field; it is updated on selection and
			// derived from the result unit on read, copy and field choice.
			return(unitChooserCurrentChosenUnitTypeID);
		} else {
			Log.fatal("Unknown unit chooser stateID : %s", unitChooserState.getID());
			return(-1);
		}
		
	}
		
	/**
	 * A unit ID above 0 completes the choice. The specification's unit list becomes that single
	 * unit, with the current unit position kept, and the result unit and unit dimension follow it.
	 * If a unit had been chosen before, the chooser state becomes -2; starting from -1 and
	 * choosing unit 5 leaves 5, while choosing again after 5 leaves -2. An ID of 0 or less is only
	 * stored as the chooser state.
	 */
	public FevEditingMessages handleUnitSelectedClick(
			FevParseContext parseContext, 
			FevDIUnitChooserState unitChooserState,
			int unitID
		) {
		if (unitChooserState.getID().equalsIgnoreCase("unitChooser")) {
			int previousUnitID = unitChooserCurrentChosenUnitTypeID;
			unitChooserCurrentChosenUnitTypeID = unitID;
			// Positive IDs mark a finished choice; zero and negative IDs only record the chooser's
			// state.
			if (unitID > 0) {
				// Finished choosing.
				// Set the unit into the value specification
				ArrayList<FevUnit> units = new ArrayList<FevUnit>();
				// The unit is looked up by ID and becomes the only unit in the new unit
				// specification.
				FevUnit unit = FevUnitDefinitions.getUnitByID(unitChooserCurrentChosenUnitTypeID);
				units.add(unit);
				
				// Keep the current unit position.
				FevUnitInputSpecification unitInputSpecification = getUnitValueInputSpecification().getUnitInputSpecification();
				unitInputSpecification = new FevUnitInputSpecification(units, unitInputSpecification.getUnitPositionSpecification());
				setUnitValueInputSpecification(
						new FevUnitValueInputSpecification(
							getUnitValueInputSpecification().getValueInputSpecification(),
							unitInputSpecification
						)
				);
				
				// If a unit had already been chosen before, mark the chooser state with -2.
				if (previousUnitID > 0) {
					this.unitChooserCurrentChosenUnitTypeID = -2;
				}
				
				this.resultUnit = unit;
				operandUnitDimension = FevUnitDefinitions.getUnitByID(unitID).getUnitDimension();
			} else {
				this.unitChooserCurrentChosenUnitTypeID = unitID;
			}
		} else {
			Log.fatal("Unknown unit chooser stateID : %s", unitChooserState.getID());
		}
		handleMessages();
		return(FevEditingMessages.NO_MESSAGE);
	}

	/**
	 * The unit chooser is limited to units of the operand's dimension; a dimension of 50 is logged
	 * as fatal because currencies go through the currency chooser. Unknown IDs are logged as fatal
	 * and give -1.
	 */
	public int getUnitChooserDimensionalityRestriction(FevParseContext parseContext, String stateID) {
		if (stateID.equalsIgnoreCase("unitChooser")) {
			if (operandUnitDimension == 50) {
				Log.fatal("Cannot pass currency dimensionality to the unit chooser");
			}
			return(operandUnitDimension);
		}  else {
			Log.fatal("Unknown unit chooser stateID : %s", stateID);
			return(-1);
		}
	}

	/**
	 * When other definitions depend on this one, only units whose dimension matches the current
	 * unit specification are offered, so the result dimension cannot change. Otherwise every unit
	 * is allowed.
	 */
	public boolean isUnitIDAppropriate(FevParseContext parseContext, int unitID, String stateID) {
		// If we have already been used somewhere else in another definition expression, then we may not
		// vary our unit dimensionality, otherwise it breaks the dependencies.
			
		if (cannotChangeBecauseOfDependencies(parseContext)) {
			return(unitValueInputSpecification.getUnitInputSpecification().getUnitDimension() == FevUnitDefinitions.getUnitByID(unitID).getUnitDimension());
		}
		
		return(true);
	}

	// ----------------------------- CURRENCY ---------------------------------

	
	public int getChosenCurrencyTypeID(FevParseContext parseContext, FevDICurrencyChooserState currencyChooserState) {
		// Get the chosen currency.
		if (currencyChooserState.getID().equalsIgnoreCase("currencyChooser")) {
			// Initially -1; reset to -1 after a completed choice and set to -2 when the chooser
			// reports an ID of 0 or less.
			return(currencyChooserCurrentChosenUnitTypeID);
		} else {
			Log.fatal("Unknown currency chooser id: %s", currencyChooserState.getID());
			return(-1);
		}
	}

	/**
	 * A currency ID above 0 completes the choice, replacing the unit list with that currency while
	 * keeping the unit position and making it the result unit. The operand dimension is left
	 * unchanged here.
	 */
	public FevEditingMessages handleCurrencySelectedClick(
			FevParseContext parseContext, 
			FevDICurrencyChooserState currencyChooserState, 
			int currencyID 
		) {
		
		if (currencyChooserState.getID().equalsIgnoreCase("currencyChooser")) {
			if (currencyID > 0) {
				// Finished choosing.
				// Set the unit into the value specification
				ArrayList<FevUnit> units = new ArrayList<FevUnit>();
				FevUnit unit = FevUnitDefinitions.getUnitByID(currencyID);
				units.add(unit);
				
				// Keep the current unit position.
				FevUnitInputSpecification unitInputSpecification = getUnitValueInputSpecification().getUnitInputSpecification();
				unitInputSpecification = new FevUnitInputSpecification(units, unitInputSpecification.getUnitPositionSpecification());
				setUnitValueInputSpecification(
						new FevUnitValueInputSpecification(
							getUnitValueInputSpecification().getValueInputSpecification(),
							unitInputSpecification
						)
				);
				
				// The chosen currency becomes the unit of every later result.
				this.resultUnit = unit;
				// Set to below 0 for not current state.
				this.currencyChooserCurrentChosenUnitTypeID = -1;
			} else {
				// A non-positive currency ID records only the chooser state and changes no unit.
				this.currencyChooserCurrentChosenUnitTypeID = -2;
			}
		} else {
			Log.fatal("Unknown currency chooser id: %s", currencyChooserState.getID());
		}
		handleMessages();
		return(FevEditingMessages.NO_MESSAGE);
	}

	/**
	 * Offers the currencies for the current period from the exchange database; unknown IDs are
	 * logged as fatal and give null.
	 */
	public ArrayList<FevCurrencyUnit> getFullListOfAppropriateCurrencies(FevParseContext parseContext, String stateID) {
		FevCurrencyExchangeDB currencyExchangeDB = FevCommonMain.returnCurrencyExchangeDB();
		if (stateID.equalsIgnoreCase("currencyChooser")) {
			return(currencyExchangeDB.getCurrenciesForCurrentPeriod());
		} else {
			Log.fatal("Unknown currency chooser id: %s", stateID);
			return(null);
		}
	}

	// ************************************************************************
	// ---------- PARSER INTERFACE -----------------------------------------------
	// ************************************************************************

	public void setBeingEdited(boolean beingEdited, FevDBState dbState) {
		// Leaving editing clears this expression's errors, and entering editing recomputes them.
		// Both tests run before the superclass call, so isBeingEdited still reports the previous
		// state.
		if (!beingEdited && isBeingEdited()) {
			this.removeAllErrorMessages();
		} else if (beingEdited && !isBeingEdited())  {
			this.handleMessages();
		}
		super.setBeingEdited(beingEdited, dbState);
	}

	private void handleMessages() {
		// Clears both errors first, so only the current problem is shown. A missing form stack
		// hides the operand error. The count operation needs no operand, so it can only produce
		// the form stack error.
		removeAllErrorMessages();
		
		// Form stack must be chosen
		if (!formStackExpression.isPointingToAFormStack()) {
			setFormStackMustBeChosenMessage();
		} else if (operationType != FORM_STACK_OPERATION_COUNT) {
			// There must be a quantity operand chosen
			if (!unitValueOperandExpression.isPointingToAField()) {
				setOperandMustBeChosenMessage();
			}
		}

	}
	/**
	 * Count needs only a complete form stack; the other operations also need a complete operand.
	 */
	public boolean isCompletelyDefined(FevDBState dbState) {
		if (operationType == FORM_STACK_OPERATION_COUNT) {
			return(formStackExpression.isCompletelyDefined(dbState));
		} 
		return(formStackExpression.isCompletelyDefined(dbState) 
				&& formStackExpression.isCompletelyDefined(dbState) 
				&& unitValueOperandExpression.isCompletelyDefined(dbState));
	}

	private void removeAllErrorMessages() {
		removeFormStackMustBeChosenMessage();
		removeOperandMustBeChosenMessage();
	}
	
	// Error message IDs, offset by the unique error message ID of this object.
	private static final int ERROR_FORM_STACK_NOT_CHOSEN = 1;
	/**
	 * Each ID is added to getUniqueErrorMessageID, so set and remove calls on one instance address
	 * the same message slot without clashing with other expressions.
	 */
	private static final int ERROR_OPERAND_NOT_CHOSEN = 2;
	private static final int ERROR_SORT_FIELD_NOT_CHOSEN = 3;
	
	/**
	 * Messages are looked up by name under the layout ID returned by getMessageLayoutID. Their
	 * ~...~ placeholders are filled by getProxyFromLayoutableObject.
	 */
	private static final String MESSAGE_SCRIPT = 
	"^layout:formStackOperationArithmeticExpressionMessages^" +
		"^view:messages^" +
			"^message:cannotSetAllDigitsToZero:" +
			"We are sorry but there must be at least\n" +
					"one digit before or after the decimal.^" +
			"^message:aboveMaxDigitsBefore:" +
				"We are sorry but you cannot exceed the Formever maximum\n" +
				"number of digits before the decimal, which is ~formeverMaximumNumberBefore~ digits.^" +
			"^message:aboveMaxDigitsAfter:" +
				"We are sorry but you cannot exceed the Formever maximum\n" +
				"number of digits after the decimal, which is ~formeverMaximumNumberAfter~ digits.^" +
			"^message:cannotChangeBecauseOfDependencies:" +
				"The type of result cannot be changed\n" +
				"because this form stack operation is used in another definition.^" +
			"^message:formStackMustBeChosen:" +
				"The form stack in the operate over a form stack definition ~ownerFieldName~ has not been set up.^" +
			"^message:operandMustBeChosen:" +
				"The quantity field in the operate over a form stack definition ~ownerFieldName~ has not been set up.^" +
		"^/view^" +
	"^/layout^";
	
	public static FevString getStaticMessageScript() {
		return(new FevString(MESSAGE_SCRIPT));
	}
	
	/**
	 * Must match the layout name at the head of MESSAGE_SCRIPT so message lookups find this
	 * script.
	 */
	public static String getMessageLayoutID() {
		return("formStackOperationArithmeticExpressionMessages");
	}
	
	private void setFormStackMustBeChosenMessage() {
		// Records the formStackMustBeChosen message against the owning field under this instance's
		// offset ID.
		setErrorMessageAgainstField(getMessageLayoutID(), "formStackMustBeChosen", ERROR_FORM_STACK_NOT_CHOSEN + getUniqueErrorMessageID());
	}
	
	private void removeFormStackMustBeChosenMessage() {
		// Removes the form stack error using the same offset ID it was set with.
		removeErrorMessageFromField(ERROR_FORM_STACK_NOT_CHOSEN + getUniqueErrorMessageID());
	}
	
	private void setOperandMustBeChosenMessage() {
		// Records the operandMustBeChosen message against the owning field under this instance's
		// offset ID.
		setErrorMessageAgainstField(getMessageLayoutID(), "operandMustBeChosen", ERROR_OPERAND_NOT_CHOSEN + getUniqueErrorMessageID());
	}
	
	private void removeOperandMustBeChosenMessage() {
		// Removes the operand error using the same offset ID it was set with.
		removeErrorMessageFromField(ERROR_OPERAND_NOT_CHOSEN + getUniqueErrorMessageID());
	}
}
