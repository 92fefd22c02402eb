/*
 * Holds an add/subtract calculation over an ordered list of operand terms and evaluates it to one
 * unit value. eval converts the first term to the result unit, folds in the rest with plus or
 * subtract, applies the value modification option and rounds only when an operand has more decimal
 * places than the result. The shared unit value input specification controls the result's digits,
 * sign style, unit and mask; term updates, unit and currency choosers, and layout edits all
 * replace or mutate it. The rest answers a layout script: group visibility, choice and
 * number-entry edits, operand list editing, and the error messages kept against the containing
 * field.
 */
package com.lanrevel.fevparser.expression.computational;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.currency.FevCurrencyExchangeDB;
import com.lanrevel.fev.fevatomic.inputspecification.FevUnitInputSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.FevUnitValueInputSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.FevValueInputSpecification;
import com.lanrevel.fev.fevatomic.quantity.rounding.FevRoundingMethod;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevCurrencyUnit;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValue;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValueFormat;
import com.lanrevel.fev.fevatomic.quantity.value.FevArithmeticException;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDINumberEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDICurrencyChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIUnitChooserState;
import com.lanrevel.fevgdi.layout.distate.list.FevDIListState;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.FevExpressionTerm;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.evaluation.result.FevErrorExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevUnitValueExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevErrorExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevUnitValueExpressionResultType;
import com.lanrevel.fevparser.expression.primitive.FevNumberPagesExpression;
import com.lanrevel.fevparser.expression.primitive.FevPageNumberExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevUnitValueTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevAddSubExpression extends FevExpression {

	/**
	 * Passed to setVersion by the constructor; writeExpressionData and readExpressionData do not
	 * write or read it.
	 */
	private static final byte CURRENT_VERSION = 0;
	/**
	 * Order matters: eval starts from the first term and applies each later term's add or subtract
	 * flag in turn. The constructor and the reset choice each seed one empty term; removeOperand
	 * can leave it empty.
	 */
	private ArrayList<FevAddSubTerm> operands;
	/**
	 * Created lazily by getUnitValueInputSpecification and cleared by removeOperand when the last
	 * term goes. Code that reads this field directly, not through the getter, needs it to be set
	 * already.
	 */
	private FevUnitValueInputSpecification unitValueInputSpecification;
	/**
	 * -1 means nothing chosen yet; handleUpdateToAddSubTerm fills it in only in that state.
	 * handleUnitSelectedClick may store -2, and a positive value is a unit ID.
	 */
	private int unitChooserCurrentChosenUnitTypeID = -1;
	/**
	 * handleCurrencySelectedClick stores -1 after a positive currency is chosen and -2 after a
	 * non-positive (cancelled) one.
	 */
	private int currencyChooserCurrentChosenUnitTypeID = -1;
	private FevRoundingMethod roundingMethod = FevRoundingMethod.roundingMethodHalfUp;
	/**
	 * Returned by getUnitChooserDimensionalityRestriction. operandsFullyDetermined overwrites it
	 * with each defined operand's unit dimension in turn.
	 */
	private int operandUnitDimension = 7;
	
	/**
	 * A new expression starts with one empty term, so getFirstOperand and eval have an element at
	 * index 0. handle is the marker value that the stream methods write and check.
	 */
	public FevAddSubExpression(FevParseElement parentParseElement) {
		super(parentParseElement);
		setVersion(CURRENT_VERSION);
		handle = 1008;
		operands = new ArrayList<FevAddSubTerm> ();
		operands.add(new FevAddSubTerm(this));
	}

	/**
	 * Falls back to the default specification on first use or after removeOperand cleared it.
	 * Callers that go through here never see null.
	 */
	private FevUnitValueInputSpecification getUnitValueInputSpecification() {
		if(unitValueInputSpecification == null) {
			unitValueInputSpecification = FevUnitValueInputSpecification.getDefaultUnitValueInputSpecification();
		}
		return unitValueInputSpecification;
	}

	public int getUnitChooserCurrentChosenUnitTypeID() {
		return unitChooserCurrentChosenUnitTypeID;
	}

	public void setUnitChooserCurrentChosenUnitTypeID(
			int unitChooserCurrentChosenUnitTypeID) {
		this.unitChooserCurrentChosenUnitTypeID = unitChooserCurrentChosenUnitTypeID;
	}

	public int getCurrencyChooserCurrentChosenUnitTypeID() {
		return currencyChooserCurrentChosenUnitTypeID;
	}

	public void setCurrencyChooserCurrentChosenUnitTypeID(
			int currencyChooserCurrentChosenUnitTypeID) {
		this.currencyChooserCurrentChosenUnitTypeID = currencyChooserCurrentChosenUnitTypeID;
	}

	private void setUnitValueInputSpecification(
			FevUnitValueInputSpecification unitValueInputSpecification) {
		this.unitValueInputSpecification = unitValueInputSpecification;
	}

	/**
	 * Pushes the master form version fix down to every operand term.
	 */
	@Override
	public void fixMasterFormVersions(long masterFormDBVersion) {
		for (FevExpressionTerm operand : operands) {
			operand.fixMasterFormVersions(masterFormDBVersion);
		}
	}

	/**
	 * True as soon as any operand depends on the given form field; false for an empty list.
	 */
	@Override
	public boolean isDependentOn(FevString formType, int fieldIndex,
			FevDBState dbState) {
		for (FevExpressionTerm operand : operands) {
			if(operand.isDependentOn(formType, fieldIndex, dbState)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Reports only the first dependent operand, with its zero-based list index in the description.
	 * For example, if only the third term depends on the field, the text ends in "add/sub operand
	 * 2". Returns null when no operand depends on the field.
	 */
	@Override
	public FevParseTraceInfo getDependentInfo(FevString formType, int fieldIndex, FevDBState dbState) {
		for (int operandIndex = 0; operandIndex < operands.size(); operandIndex++) {
			FevExpressionTerm operand = operands.get(operandIndex);
			if(operand.isDependentOn(formType, fieldIndex, dbState)) {
				FevString description = FevString.format("%s -  add/sub operand %d", getDescription(), operandIndex);
				return new FevParseTraceInfo(description, operand);
			}
		}
		return null;
	}

	/**
	 * Always false, so callers must not reuse an earlier result and must evaluate the sum again.
	 */
	@Override
	public boolean isCacheable() {
		return false;
	}

	/**
	 * Needs at least one operand and a set specification field, because index 0 and the field are
	 * read directly. A FevReferenceException from any term's evaluate propagates. Only arithmetic
	 * failures become an error result.
	 */
	@Override
	public FevExpressionResult eval(FevExecutionContext executionContext) throws FevReferenceException {
		FevUnitValue result = operands.get(0).evaluate(executionContext).getUnitValueResult();
		// Without this, a leading subtracted term would start the total positive: a first term of
		// 5 marked subtract must start the total at -5.
		if(!operands.get(0).isAdded()) {
			//Swap the sign of the operand
			result = new FevUnitValue(result.getValue().getValueWithToggledSign(), result.getUnit());
		}
		//Convert the first opernad to have the same unit as the total
		FevUnit resultUnit = unitValueInputSpecification.getUnitInputSpecification().getUnits().get(0);
		// Converting only the first term fixes the unit of the running total. Each later plus or
		// subtract is then called on a value already in the result unit, and the execution context
		// is passed along for those calls.
		if(!result.getUnit().equals(resultUnit)) {
			result = result.convert(resultUnit, executionContext);
		}
		for (int i = 1; i < operands.size(); i++) {
			FevAddSubTerm operand = operands.get(i);
			FevUnitValue operandValue = operands.get(i).evaluate(executionContext).getUnitValueResult();
			// The try covers only the arithmetic. Evaluation errors from the term itself are not
			// caught here.
			try {
				if(operand.isAdded()) {
					result = result.plus(operandValue, executionContext);
				} else {
					result = result.subtract(operandValue, executionContext);
				}
			} catch (FevArithmeticException e) {
				// Returns at once, so the modification and rounding steps are skipped and the
				// error messages come from the arithmetic exception.
				return new FevErrorExpressionResult(new FevErrorExpressionResultType(), e.getEditingMessages());
			}
		}
		//The last thing that we do is modify the value
		FevValue modifiedValue = getUnitValueInputSpecification().getValueInputSpecification().modifyValue(result.getValue());
		// The unit is kept from the summed result; only the numeric part is changed by the
		// modification option.
		result = new FevUnitValue(modifiedValue, result.getUnit());
		//Only round when an operand has more digits after the decimal point than the result
		if(requiresRounding(executionContext.getDBState())) {
			// Example: result spec with 2 decimals, one operand with 3 decimals, total 3.355.
			// Under round half up this becomes 3.36. If every operand has at most 2 decimals, the
			// value is left exactly as summed.
			result = result.round(getUnitValueInputSpecification().getValueInputSpecification().getNumberOfDigitsAfterDecimalPoint(), roundingMethod); 
		}
		// The result type is built fresh from the current specification, so it carries the latest
		// digits and unit choices.
		return new FevUnitValueExpressionResult(getTypeOfExpressionResult(executionContext.getDBState()), result);
	}

	public int getNumberOperands() {
		return operands.size();
	}
	
	/**
	 * Throws IndexOutOfBoundsException from ArrayList when the list is empty.
	 */
	public FevAddSubTerm getFirstOperand() {
		return operands.get(0);
	}
	
	/**
	 * Appends only; it does not refresh messages or the specification. List editing callers run
	 * handleMessages themselves.
	 */
	public void addOperand(FevParseContext parseContext, FevAddSubTerm addSubTerm) {
		operands.add(addSubTerm);
	}

	/**
	 * Inserts at index and shifts later terms up by one, which changes their position in eval's
	 * left-to-right fold.
	 */
	public void addOperand(FevParseContext parseContext, int index, FevAddSubTerm addSubTerm) {
		operands.add(index, addSubTerm);
	}

	/**
	 * Replaces only the unit part of the specification with the updated term's unit specification
	 * and keeps the existing value part (digits, sign, modification). A term with no result type
	 * yet leaves everything unchanged. The unit chooser is defaulted to the first unit's ID only
	 * while it still holds -1, so an earlier choice is not overwritten.
	 */
	public void handleUpdateToAddSubTerm(FevAddSubTerm addSubTerm, FevParseContext parseContext) {
		//Take the unit input specification from the updated term
		FevUnitValueExpressionResultType unitValueExpressionResultType = addSubTerm.getUnitValueExpressionResultType(parseContext.getDBState());
		if(unitValueExpressionResultType != null) {
			FevUnitInputSpecification unitInputSpecification = unitValueExpressionResultType.getUnitValueInputSpecification().getUnitInputSpecification();
			unitValueInputSpecification = new FevUnitValueInputSpecification(unitValueInputSpecification.getValueInputSpecification(), unitInputSpecification);
			//Default the unit chooser if necessary
			if(unitChooserCurrentChosenUnitTypeID == -1) {
				unitChooserCurrentChosenUnitTypeID = unitInputSpecification.getUnits().get(0).getUnitID();
			}
		}
	
	}
	
	/**
	 * Clearing the specification when the list becomes empty makes the next getter call start
	 * again from the default specification.
	 */
	public FevAddSubTerm removeOperand(FevParseContext parseContext, int index) {
		FevAddSubTerm removedTerm = operands.remove(index);
		if(operands.size() == 0) {
			unitValueInputSpecification = null;
		}
		return removedTerm;
	}
	
	/**
	 * Wraps the getter's specification, so it never passes null even when the field is unset.
	 */
	@Override
	public FevUnitValueExpressionResultType getTypeOfExpressionResult(FevDBState dbState) {
		return new FevUnitValueExpressionResultType(getUnitValueInputSpecification());
	}

	/**
	 * Gathers page number expressions from all operand terms through the base class combiner.
	 */
	@Override
	public ArrayList<FevPageNumberExpression> getPageNumberExpressions() {
		ArrayList<FevParseElement> parseElementsList = new ArrayList<FevParseElement>();
		parseElementsList.addAll(operands);
		return combinePageNumberLists(parseElementsList);
	}
	
	/**
	 * Same gathering as for page numbers, but for number-of-pages expressions.
	 */
	@Override
	public ArrayList<FevNumberPagesExpression> getNumberPagesExpressions() {
		ArrayList<FevParseElement> parseElementsList = new ArrayList<FevParseElement>();
		parseElementsList.addAll(operands);
		return combineNumberPagesLists(parseElementsList);
	}

	/**
	 * Reaches the master form through the containing definition field.
	 */
	private FevMasterForm getMasterForm() {
		return getContainingDefinitionField().getMasterForm();
	}

	/**
	 * The block text is the localized pattern string from a FevUnitValueFormat built from the
	 * requested spec, drawn in the default font.
	 */
	@Override
	public FevTextBlock getTextBlockModel(FevDBState dbState,
			FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec) {
		FevUnitValueTextBlockTermReportFormatSpec unitValueTextBlockTermReportFormatSpec = textBlockTermReportFormatSpec.getUnitValueTextBlockTermReportFormatSpec();
		FevUnitValueFormat unitValueFormat = new FevUnitValueFormat(unitValueTextBlockTermReportFormatSpec);
		return new FevTextBlock(unitValueFormat.getLocalizedPatternString(), FevFont.getDefaultFont());
	}

	/**
	 * Copies digit counts, sign type, fractions, unit position, currency symbol option, data
	 * length and units from the current specification into a report format spec. It also passes
	 * the expression's rounding method, with bankers rounding as the second rounding argument.
	 * Reads the field directly, so the specification must be set.
	 */
	@Override
	public FevTextBlockTermReportFormatSpec getDefaultTextBlockTermReportFormatSpec(FevDBState dbState) {
		FevValueInputSpecification valueInputSpecification = unitValueInputSpecification.getValueInputSpecification();
		FevUnitInputSpecification unitInputSpecification = unitValueInputSpecification.getUnitInputSpecification();
		return new FevUnitValueTextBlockTermReportFormatSpec(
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
				roundingMethod,
				FevRoundingMethod.roundingMethodBankers);
	}

	/**
	 * The constructor's seeded term is discarded by copyData, which rebuilds the operand list from
	 * the source.
	 */
	@Override
	public FevAddSubExpression copy(FevParseElement parentParseElement) {
		FevAddSubExpression copy = new FevAddSubExpression(parentParseElement);
		copy.copyData(this);
		return copy;
	}

	/**
	 * Terms are copied with this expression as their parent. The specification is copied too, as
	 * edits such as sign type or digits change it in place.
	 * The currency chooser id and the dimension restriction keep the values set by the
	 * constructor.
	 */
	public void copyData(FevAddSubExpression source) {
		super.copyData(source);
		operands = new ArrayList<FevAddSubTerm>();
		for (FevAddSubTerm term : source.operands) {
			FevAddSubTerm termCopy = term.copy(this);
			operands.add(termCopy);
		}
		// The getter on the source means a source with a cleared specification yields a copy of
		// the default, not null.
		setUnitValueInputSpecification(source.getUnitValueInputSpecification().copy());
		this.roundingMethod = source.roundingMethod;
		setUnitChooserCurrentChosenUnitTypeID(source.getUnitChooserCurrentChosenUnitTypeID());
	}

	@Override
	public void writeExpressionData(FevOutputStream out) throws FevStreamException {
		// Layout on the stream: start marker, term count, each term, the specification, the
		// rounding method, end marker. readExpressionData must consume exactly this order.
		out.writeHandleStartMarker(handle);
		out.writeInt(operands.size());
		for (int i = 0; i < operands.size(); i++) {
			operands.get(i).write(out);
		}
		getUnitValueInputSpecification().write(out);
		roundingMethod.write(out);
		out.writeHandleEndMarker(handle);
	}

	@Override
	public void readExpressionData(FevInputStream in) throws FevStreamException {
		// Mirrors writeExpressionData field by field. Terms are rebuilt with this expression as
		// parent, and the existing list is replaced rather than appended to.
		in.readHandleStartMarker(handle);
		operands = new ArrayList<FevAddSubTerm>();
		int numberTerms = in.readInt();
		for (int i = 0; i < numberTerms; i++) {
			FevAddSubTerm term = FevAddSubTerm.constructFevAddSubTermFromInputStream(this, in);
			operands.add(term);
		}
		setUnitValueInputSpecification(new FevUnitValueInputSpecification(in));
		roundingMethod = FevRoundingMethod.constructFevRoundingMethodFromInputStream(in);
		in.readHandleEndMarker(handle);
	}

	//******************************************
	//Layout stuff
	private final static String LAYOUT_SCRIPT = "^layout:AddSubExpression^" +
	"^view:init^" + 
	"\n^group:marginGroup:indent;3:backgroundColor;transparent^" +
	"^list:operands^"+
	"^empty^" +
	"^Choice:addOperand:Click here to define calculation.^\n" +
	"^/empty^" +
	"^each^" +
	"^tab:60^" +
	"^buttonBar:valueBar^" +
	"^tab:0^" +
	"^ListItem^\n" +
	"^/each^" +
	"^/list^\n" +
	"                                                                " +		
	"^choice:reset:reset^\n" +
	"  Modify result: ^choice:modificationChoice:leave as calculated;force to zero if negative;force to zero if positive;force to positive;force to negative;reverse sign^\n" +
	"  Number of digits before decimal point: ^NumberEntry:digitsBefore^\n" +
	"  Number of digits after decimal point:  ^NumberEntry:digitsAfter^\n\n" +
	"  Sign type: ^choice:signType:No sign;Minus sign;CR/DR;DR/CR;Parentheses^\n" +
	"  Unit position: ^Choice:unitPosition:No unit;Unit behind;Unit in front(fixed position);Unit in front(floating)^\n" +
	"^group:roundingMethodGroup^ ^choice:roundingMethod:bankers rounding;round up;round down;round half up^^/group^ " +
	"^group:operandExistsGroup^" +
	"^group:unitDeterminedGroup^\n" +
	"  Result unit: ~determinedUnit~ ^/group^" +
	"^group:unitNotDeterminedGroup^\n" +
	"  Result unit: ^unitChooser:unitChooser:Select unit for total^ ^/group^" +
	"^group:currencyNotDeterminedGroup^\n" +
	"  Result unit: ^currencyChooser:currencyChooser:select currency for total^ ^/group^" +
	"^/group^\n" +
	"\n  Display format: ~picture~\n" +
	"^/group^" +
	"^/view^" +
	"^/layout^";
	
	/**
	 * Gives the layout script without an instance. IDs in it such as operands, reset,
	 * digitsBefore, unitChooser and the group names are the strings matched by the handlers below.
	 */
	public static FevString getStaticLayoutScript() {
		return new FevString(LAYOUT_SCRIPT);
	}

	/**
	 * Returns the same script as getStaticLayoutScript for this instance's editor.
	 */
	@Override
	public FevString getLayoutScript() {
		return new FevString(LAYOUT_SCRIPT);
	}

	/**
	 * marginGroup is always shown. The result format block needs every operand defined. The three
	 * result unit groups are chosen from the first operand's type: a fixed home currency, a unit
	 * chooser for non-currency units, or a currency chooser when several currencies are allowed.
	 * The rounding choice appears only when rounding can apply. An unknown ID is logged as fatal
	 * and treated as hidden.
	 */
	@Override
	public boolean getGroupVisibilityFromLayoutableObject(
			FevParseContext parseContext, String groupID) {
		if(groupID.equalsIgnoreCase("marginGroup")) {
			return true;
		} else if(groupID.equalsIgnoreCase("operandExistsGroup")) {
			// Also refreshes operandUnitDimension as a side effect, so the unit chooser
			// restriction follows the operands each time this group is checked.
			return operandsFullyDetermined(parseContext);
		} else if(groupID.equalsIgnoreCase("unitDeterminedGroup")) {
			return isSingleDeterminedUnit(parseContext);
		} else if(groupID.equalsIgnoreCase("unitNotDeterminedGroup")) {
			// Paired with the next branch: both need several unit choices, and currency
			// dimensionality decides which chooser shows, so at most one of the two is visible.
			return hasMultipleUnitChoices(parseContext) && !isCurrencyDimensionality(parseContext);
		} else if(groupID.equalsIgnoreCase("currencyNotDeterminedGroup")) {
			return hasMultipleUnitChoices(parseContext) && isCurrencyDimensionality(parseContext);
		} else if(groupID.equalsIgnoreCase("roundingMethodGroup")) {
			return requiresRounding(parseContext.getDBState());
		} else if(groupID.equalsIgnoreCase("picture")) {
			return true;
		} else {
			Log.fatal("Unknown groupID: %s", groupID);
			return false;
		}
	}

	/**
	 * Empty list gives false. Operands with no result type yet are skipped. Example: result with 2
	 * decimals and operands with 0, 3 and undefined decimals gives true because of the 3.
	 */
	private boolean requiresRounding(FevDBState dbState) {
		if(operands.size() == 0) {
			return false;
		}
		int resultNumberDigitsAfterDecimal = getUnitValueInputSpecification().getValueInputSpecification().getNumberOfDigitsAfterDecimalPoint();
		for (FevAddSubTerm operand : operands) {
			FevUnitValueExpressionResultType unitValueExpressionResultType = operand.getUnitValueExpressionResultType(dbState);
			if(unitValueExpressionResultType == null) {
				//Skip operands that are not yet defined
				continue;
			}
			int numberOfDigitsAfterDecimal = unitValueExpressionResultType.getUnitValueInputSpecification().getValueInputSpecification().getNumberOfDigitsAfterDecimalPoint();
			if(numberOfDigitsAfterDecimal > resultNumberDigitsAfterDecimal) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Looks only at the first operand: true when it is a currency and the exchange database is not
	 * multi-currency. In that case the unit is fixed to the home currency.
	 */
	private boolean isSingleDeterminedUnit(FevParseContext parseContext) {
		if(operands.size() == 0) {
			return false;
		}
		FevUnitValueExpressionResultType unitValueExpressionResultType = operands.get(0).getUnitValueExpressionResultType(parseContext.getDBState());
		if(unitValueExpressionResultType == null) {
			return false;
		}
		return unitValueExpressionResultType.isCurrencyType() && !FevCommonMain.returnCurrencyExchangeDB().isMultiCurrency();
	}

	/**
	 * Currency dimensionality is judged from the first operand alone.
	 */
	private boolean isCurrencyDimensionality(FevParseContext parseContext) {
		if(operands.size() == 0) {
			return false;
		}
		FevUnitValueExpressionResultType unitValueExpressionResultType = operands.get(0).getUnitValueExpressionResultType(parseContext.getDBState());
		if(unitValueExpressionResultType == null) {
			return false;
		}
		return unitValueExpressionResultType.isCurrencyType();
	}

	/**
	 * Returns the home currency in the single-currency case and null in every other case.
	 */
	private FevUnit getSingleDeterminedUnit(FevParseContext parseContext) {
		if(operands.size() == 0) {
			return null;
		}
		if(isSingleDeterminedUnit(parseContext)) {
			return FevCommonMain.returnCurrencyExchangeDB().getHomeCurrency();
		} else {
			return null;
		}
	}

	/**
	 * Several choices exist for any non-currency first operand, or for a currency one when the
	 * exchange database is multi-currency. This is the complement of isSingleDeterminedUnit once
	 * the first operand has a type.
	 */
	private boolean hasMultipleUnitChoices(FevParseContext parseContext) {
		if(operands.size() == 0) {
			return false;
		}
		FevUnitValueExpressionResultType unitValueExpressionResultType = operands.get(0).getUnitValueExpressionResultType(parseContext.getDBState());
		if(unitValueExpressionResultType == null) {
			return false;
		}
		return !unitValueExpressionResultType.isCurrencyType() || FevCommonMain.returnCurrencyExchangeDB().isMultiCurrency();
	}

	/**
	 * False for an empty list or at the first operand without a result type. The loop stops there,
	 * so operandUnitDimension then holds the dimension of the last defined operand before it.
	 * Example: with three terms and the second undefined, it returns false with the dimension
	 * taken from the first.
	 */
	public boolean operandsFullyDetermined(FevParseContext parseContext) {
		if(operands.size() == 0) {
			return false;
		}
		for (FevAddSubTerm operand : operands) {
			FevUnitValueExpressionResultType unitValueExpressionResultType = operand.getUnitValueExpressionResultType(parseContext.getDBState());
			if(unitValueExpressionResultType == null) {
				return false;
			}
			operandUnitDimension = unitValueExpressionResultType.getUnitDimension();
		}
		return true;
	}

	/**
	 * Valid range is 0 to size-1; anything else is reported through Log.fatal with that range.
	 */
	private void checkOperandIndex(int index) {
		if(index < 0 || index >= operands.size()) {
			Log.fatal("Operand index (%d) out of range [0,%d]", index, operands.size() - 1);
		}
	}

	/**
	 * reset and addOperand are action choices that always show their first entry. roundingMethod
	 * reports the current method's handle as the selected index. Unknown IDs are logged and give
	 * -1.
	 */
	@Override
	public int getChoiceValueFromLayoutableObject(FevParseContext parseContext,
			String stateID) {
		if(stateID.equalsIgnoreCase("reset")) {
			return 0;
		} else if(stateID.equalsIgnoreCase("addOperand")) {
			return 0;
		} else if(stateID.equalsIgnoreCase("modificationChoice")) {
			return getUnitValueInputSpecification().getValueInputSpecification().getModificationOption();
		} else if(stateID.equalsIgnoreCase("signType")) {
			return getUnitValueInputSpecification().getValueInputSpecification().getSignType();
		} else if(stateID.equalsIgnoreCase("unitPosition")) {
			return unitValueInputSpecification.getUnitInputSpecification().getUnitPositionSpecification();
		} else if(stateID.equalsIgnoreCase("roundingMethod")) {
			return getIndexOfCurrentRoundingMethod(); 
		} else {
			Log.fatal("Unknown stateID: %s", stateID);
			return -1;
		}
	}

	/**
	 * reset replaces all terms with one fresh term but keeps the specification. Each other branch
	 * advances one setting: modification option, sign type, unit position or rounding method.
	 * addOperand appends an empty term.
	 */
	@Override
	public FevEditingMessages handleStateEventChoiceClick(
			FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint) {
		String stateID = choiceStateObject.getID();
		if(stateID.equalsIgnoreCase("reset")) {
			operands = new ArrayList<FevAddSubTerm>();
			operands.add(new FevAddSubTerm(this));
		} else if(stateID.equalsIgnoreCase("modificationChoice")) {
			getUnitValueInputSpecification().getValueInputSpecification().setNextModificationOption();
		} else if(stateID.equalsIgnoreCase("addOperand")) {
			FevAddSubTerm addSubTerm = new FevAddSubTerm(this);
			addOperand(parseContext, addSubTerm);
		} else if(choiceStateObject.getID().equalsIgnoreCase("signType")) {
			int signType = getUnitValueInputSpecification().getValueInputSpecification().getSignType();
			//Advance 1 with roll over
			if(++signType > 4) {
				signType = 0;
			}
			getUnitValueInputSpecification().getValueInputSpecification().setSignType(signType);
			return FevEditingMessages.NO_MESSAGE;
		} else if(stateID.equalsIgnoreCase("unitPosition")) {
			FevUnitInputSpecification unitInputSpecification = unitValueInputSpecification.getUnitInputSpecification();
			// The unit specification is not changed in place; a copy with the next position is
			// built and wrapped in a new unit value specification along with the unchanged value
			// part.
			unitInputSpecification = unitInputSpecification.getCopyWithNextUnitSymbolPosition();
			unitValueInputSpecification = new FevUnitValueInputSpecification(unitValueInputSpecification.getValueInputSpecification(), unitInputSpecification); 
		} else if(choiceStateObject.getID().equalsIgnoreCase("roundingMethod")) {
			setNextRoundingMethod();
			return FevEditingMessages.NO_MESSAGE;
		} else {
			Log.fatal("Unknown stateID: %s", stateID);
		}
		return FevEditingMessages.NO_MESSAGE;
	}

	private void setNextRoundingMethod() {
		roundingMethod = roundingMethod.getNextRoundingMethod();
	}

	/**
	 * The handle doubles as the selected index of the roundingMethod choice in the layout.
	 */
	private int getIndexOfCurrentRoundingMethod() {
		return roundingMethod.getRoundingMethodHandle();
	}

	@Override
	public FevString getProxyFromLayoutableObject(FevParseContext parseContext,
			String proxyName) {
		if(proxyName.equalsIgnoreCase("~operand number~")) {
			// Converts the zero-based list index to the one-based number shown to the user.
			return new FevString(parseContext.getCurrentListMemberIndex() + 1);
		} else if(proxyName.equalsIgnoreCase("~picture~")) {
			return getQuantityPicture();
		} else if(proxyName.equalsIgnoreCase("~formeverMaximumNumberBefore~")) {
			// 14 is the same limit that handleStateEventNumberEntryChange enforces for digits
			// before the decimal point.
			return new FevString(14, true, 2, 2);
		} else if(proxyName.equalsIgnoreCase("~formeverMaximumNumberAfter~")) {
			// Matches the limit of 14 enforced for digits after the decimal point.
			return new FevString(14, true, 2, 2);
		} else if(proxyName.equalsIgnoreCase("~determinedUnit~")) {
			FevUnit unit = getSingleDeterminedUnit(parseContext);
			// Gives the home currency's name in the single-currency case that
			// getSingleDeterminedUnit covers.
			return unit.getName();
		} else if(proxyName.equalsIgnoreCase("~ownerFieldName~")) {
			return getContainingDefinitionField().getLabel();
		} else {
			return super.getProxyFromLayoutableObject(parseContext, proxyName);
		}
	}

	/**
	 * The display format picture is the specification's localized mask string, so it follows every
	 * digit, sign and unit edit.
	 */
	private FevString getQuantityPicture() {
		return getUnitValueInputSpecification().getLocalizedMaskString();
	}

	/**
	 * Negative values are ignored without a message. Values above 14 produce a limit message. Zero
	 * is refused when the other side of the decimal point is also zero, so at least one digit
	 * always remains. Example: setting digitsBefore to 0 succeeds when digitsAfter is 2 and is
	 * refused when digitsAfter is 0. Accepted values change the value specification in place.
	 */
	@Override
	public FevEditingMessages handleStateEventNumberEntryChange(
			FevParseContext parseContext,
			FevDINumberEntryState numberEntryStateObject, int listMemberIndex, int updatedValue,
			int numberDecimalPlaces) {
		if(numberEntryStateObject.getID().equalsIgnoreCase("digitsBefore")) {
			//Do no allocate minus
			if(updatedValue < 0) {
				return FevEditingMessages.NO_MESSAGE;
			}
			//Do not allocate beyond the limit
			if(updatedValue > 14) {
				FevString message = FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(), 
				"aboveMaxDigitsBefore", this);
				return new FevEditingMessages(message); 
			}
			//Do not allow set to 0 - if number after decimal is also 0
			if(updatedValue == 0 && getUnitValueInputSpecification().getValueInputSpecification().getNumberOfDigitsAfterDecimalPoint() == 0) {
				FevString message = FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(), 
				"cannotSetAllDigitsToZero", this);
				return new FevEditingMessages(message); 
			}
			getUnitValueInputSpecification().getValueInputSpecification().setNumberOfDigitsBeforeDecimalPoint(updatedValue);
		} else if(numberEntryStateObject.getID().equalsIgnoreCase("digitsAfter")) {
			//Do no allocate minus
			if(updatedValue < 0) {
				return FevEditingMessages.NO_MESSAGE;
			}
			//Do not allocate beyond the limit
			if(updatedValue > 14) {
				FevString message = FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(), 
				"aboveMaxDigitsAfter", this);
				return new FevEditingMessages(message); 
			}
			//Do not allow set to 0 - if number before decimal is also 0
			if(updatedValue == 0 && getUnitValueInputSpecification().getValueInputSpecification().getNumberOfDigitsBeforeDecimalPoint() == 0) {
				FevString message = FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(), 
				"cannotSetAllDigitsToZero", this);
				return new FevEditingMessages(message); 
			}
			getUnitValueInputSpecification().getValueInputSpecification().setNumberOfDigitsAfterDecimalPoint(updatedValue);
		} else {
			Log.fatal("Unknown number entry state id: %s", numberEntryStateObject.getID());
		}
		return FevEditingMessages.NO_MESSAGE;
	}

	/**
	 * Unknown IDs are logged and give null.
	 */
	@Override
	public FevString getNumberValueFromLayoutableObject(
			FevParseContext parseContext, String stateID) {
		FevString numberString = null;
		if(stateID.equalsIgnoreCase("digitsBefore")) {
			int numberOfDigitsBeforeDecimalPoint = getUnitValueInputSpecification().getValueInputSpecification().getNumberOfDigitsBeforeDecimalPoint();
			numberString = new FevString(numberOfDigitsBeforeDecimalPoint, true, 2, 2);
		} else if(stateID.equalsIgnoreCase("digitsAfter")) {
			int numberOfDigitsAfterDecimalPoint = getUnitValueInputSpecification().getValueInputSpecification().getNumberOfDigitsAfterDecimalPoint();
			numberString = new FevString(numberOfDigitsAfterDecimalPoint, true, 2, 2);
		} else {
			Log.fatal("Unknown number entry state id: %s", stateID);
		}
		return numberString;
	}

	/**
	 * Each list row's layout comes from the operand term itself, after the list ID and index are
	 * checked.
	 */
	@Override
	public FevEditingMessages layoutItemInList(FevDirectLayout layout,
			FevDIListState listState, int operandIndex) {
		checkID(listState, "operands");
		checkOperandIndex(operandIndex);
		operands.get(operandIndex).addStateToLayout(layout);
		return FevEditingMessages.NO_MESSAGE;
	}

	@Override
	public int getNumberInList(FevParseContext parseContext,
			FevDIListState listState) {
		checkID(listState, "operands");
		return operands.size();
	}

	/**
	 * Every operand row is always laid out in edit mode.
	 */
	@Override
	public boolean isEditMode(FevParseContext parseContext,
			FevDIListState listState, int operandIndex) {
		return true;
	}

	/**
	 * Refuses to remove the only remaining term when dependencies block changes, returning the
	 * cannotChange message. Otherwise the term is removed and messages are recomputed, which adds
	 * the at-least-one message if the list is now empty.
	 */
	@Override
	public FevEditingMessages deleteListMember(FevParseContext parseContext,
			FevDIListState listState, int operandIndex) {
		checkID(listState, "operands");
		checkOperandIndex(operandIndex);
		if(operands.size() == 1 && cannotChangeBecauseOfDependencies(parseContext)) {
			return new FevEditingMessages(getMessageLayoutID(), "cannotChange");
		} else {
			removeOperand(parseContext, operandIndex);
			handleMessages();
			return FevEditingMessages.NO_MESSAGE;

		}
	}

	@Override
	public FevEditingMessages insertBeforeInList(FevParseContext parseContext,
			FevDIListState listState, int operandIndex) {
		checkID(listState, "operands");
		// The index must name an existing row, so insertion positions run from 0 to size-1.
		checkOperandIndex(operandIndex);
		addOperand(parseContext, operandIndex, new FevAddSubTerm(this));
		handleMessages();
		return FevEditingMessages.NO_MESSAGE;
	}

	@Override
	public FevEditingMessages	insertAfterInList(FevParseContext parseContext,
			FevDIListState listState, int operandIndex) {
		checkID(listState, "operands");
		checkOperandIndex(operandIndex);
		// Inserting at index+1 lets the last row's insert-after append at the end of the list.
		addOperand(parseContext, operandIndex + 1, new FevAddSubTerm(this));
		handleMessages();
		return FevEditingMessages.NO_MESSAGE;
	}

	@Override
	public FevEditingMessages moveUp(FevParseContext parseContext,
			FevDIListState listState, int operandIndex) {
		checkID(listState, "operands");
		checkOperandIndex(operandIndex);
		// Remove then reinsert one slot earlier: in [a,b,c], moving index 2 gives [a,b], then c is
		// inserted at 1, giving [a,c,b].
		FevAddSubTerm operand = removeOperand(parseContext, operandIndex);
		addOperand(parseContext, operandIndex - 1, operand);
		return FevEditingMessages.NO_MESSAGE;
	}

	@Override
	public FevEditingMessages moveDown(FevParseContext parseContext,
			FevDIListState listState, int operandIndex) {
		checkID(listState, "operands");
		checkOperandIndex(operandIndex);
		// The later insertion index is counted in the shortened list: in [a,b,c], moving index 1
		// gives [a,c], then b is inserted at 2, giving [a,c,b].
		FevAddSubTerm operand = operands.remove(operandIndex);
		addOperand(parseContext, operandIndex + 1, operand);
		return FevEditingMessages.NO_MESSAGE;
	}

	@Override
	public int getChosenUnitTypeID(FevParseContext parseContext,
			FevDIUnitChooserState unitChooserState) {
		if(unitChooserState.getID().equalsIgnoreCase("unitChooser")) {
			return getUnitChooserCurrentChosenUnitTypeID();
		} else {
			Log.fatal("Unknown unit chooser stateID : %s", unitChooserState.getID());
			return -1;
		}
	}

	/**
	 * A positive unit ID becomes the specification's only unit, keeping the unit position and the
	 * whole value part. If a positive unit had already been chosen, the stored chooser ID becomes
	 * -2, not the new ID. Example: -1 then choosing 5 stores 5; choosing 6 afterwards stores -2. A
	 * non-positive ID is stored as given.
	 */
	@Override
	public FevEditingMessages handleUnitSelectedClick(
			FevParseContext parseContext,
			FevDIUnitChooserState unitChooserState, int unitID) {
		if(unitChooserState.getID().equalsIgnoreCase("unitChooser")) {
			//Store the previous unit id
			int previousUnitID = getUnitChooserCurrentChosenUnitTypeID();
			setUnitChooserCurrentChosenUnitTypeID(unitID);
			if(unitID > 0) {
				//Assign the chosen unit on the unit value input specification so that the flow-on effect is consistent
				//Make the single unit for the unit value input specification
				//Leave the value input specification as is, even if all of the existing fields were of a different type
				ArrayList<FevUnit> units = new ArrayList<FevUnit>();
				FevUnit unit = FevUnitDefinitions.getUnitByID(getUnitChooserCurrentChosenUnitTypeID());
				units.add(unit);
				//Use the existing unit input specification for this
				FevUnitInputSpecification unitInputSpecification = getUnitValueInputSpecification().getUnitInputSpecification();
				unitInputSpecification = new FevUnitInputSpecification(units, unitInputSpecification.getUnitPositionSpecification());
				setUnitValueInputSpecification(new FevUnitValueInputSpecification(getUnitValueInputSpecification().getValueInputSpecification(), unitInputSpecification));
				if(previousUnitID > 0) {
					setUnitChooserCurrentChosenUnitTypeID(-2);
				}
			} else {
				//Unit chooser negative
				setUnitChooserCurrentChosenUnitTypeID(unitID);
			}
			return FevEditingMessages.NO_MESSAGE;
		} else {
			Log.fatal("Unknown unit chooser stateID : %s", unitChooserState.getID());
			return FevEditingMessages.NO_MESSAGE;
		}
	}

	/**
	 * Restricts the chooser to the dimension that operandsFullyDetermined last recorded.
	 */
	@Override
	public int getUnitChooserDimensionalityRestriction(
			FevParseContext parseContext, String stateID) {
		if(stateID.equalsIgnoreCase("unitChooser")) {
			return operandUnitDimension;
		} else {
			Log.fatal("Unknown unit chooser stateID : %s", stateID);
			return -1;
		}
	}

	/**
	 * When dependencies block changes, only units of the same dimension as the specification's
	 * current unit may be picked, so dependent definitions keep a compatible result. Otherwise any
	 * unit is allowed.
	 */
	@Override
	public boolean isUnitIDAppropriate(FevParseContext parseContext,
			int unitID, String stateID) {
		if(cannotChangeBecauseOfDependencies(parseContext)) {
			return unitValueInputSpecification.getUnitInputSpecification().getUnitDimension() == 
			FevUnitDefinitions.getUnitByID(unitID).getUnitDimension();
		} else {
			return true;
		}
	}

	@Override
	public int getChosenCurrencyTypeID(FevParseContext parseContext,
			FevDICurrencyChooserState currencyChooserState) {
		if(currencyChooserState.getID().equalsIgnoreCase("currencyChooser")) {
			return getCurrencyChooserCurrentChosenUnitTypeID();
		} else {
			Log.fatal("Unknown currency chooser id: %s", currencyChooserState.getID());
			return -1;
		}
	}

	/**
	 * A positive currency ID becomes the specification's only unit, keeping the position and value
	 * part, and resets the chooser state to -1. A non-positive ID marks the chooser as cancelled
	 * with -2.
	 */
	@Override
	public FevEditingMessages handleCurrencySelectedClick(
			FevParseContext parseContext,
			FevDICurrencyChooserState currencyChooserState, int currencyID) {
		if(currencyChooserState.getID().equalsIgnoreCase("currencyChooser")) {
			if(currencyID > 0) {
				//Assign the chosen unit on the unit value input specification so that the flow-on effect is consistent
				//Make the single unit for the unit value input specification
				//Leave the value input specification as is, even if all of the existing fields were of a different type
				ArrayList<FevUnit> units = new ArrayList<FevUnit>();
				FevUnit unit = FevUnitDefinitions.getUnitByID(currencyID);
				units.add(unit);
				//Use the existing unit input specification for this
				FevUnitInputSpecification unitInputSpecification = getUnitValueInputSpecification().getUnitInputSpecification();
				unitInputSpecification = new FevUnitInputSpecification(units, unitInputSpecification.getUnitPositionSpecification());
				setUnitValueInputSpecification(new FevUnitValueInputSpecification(getUnitValueInputSpecification().getValueInputSpecification(), unitInputSpecification));
				setCurrencyChooserCurrentChosenUnitTypeID(-1);
			} else {
				//Cancelled the currency chooser selection
				setCurrencyChooserCurrentChosenUnitTypeID(-2);
			}
			return FevEditingMessages.NO_MESSAGE;
		} else {
			Log.fatal("Unknown currency chooser id: %s", currencyChooserState.getID());
			return FevEditingMessages.NO_MESSAGE;
		}
	}

	/**
	 * Offers the currencies that the exchange database lists for the current period; unknown IDs
	 * are logged and give null.
	 */
	@Override
	public ArrayList<FevCurrencyUnit> getFullListOfAppropriateCurrencies(
			FevParseContext parseContext, String stateID) {
		FevCurrencyExchangeDB currencyExchangeDB = FevCommonMain.returnCurrencyExchangeDB();
		if(stateID.equalsIgnoreCase("currencyChooser")) {
			return currencyExchangeDB.getCurrenciesForCurrentPeriod();
		} else {
			Log.fatal("Unknown currency chooser id: %s", stateID);
			return null;
		}
	}

	/**
	 * Acts only on a change of state: leaving edit mode clears this expression's messages,
	 * entering it recomputes them. The check must run before super.setBeingEdited, since
	 * isBeingEdited still reports the old state at that point.
	 */
	@Override
	public void setBeingEdited(boolean beingEdited, FevDBState dbState) {
		if(!beingEdited && isBeingEdited()) {
			removeAllMessages();
		} else if(beingEdited && !isBeingEdited()) {
			handleMessages();
		}
		super.setBeingEdited(beingEdited, dbState);
	}

	/**
	 * Stops at the first operand not pointing to a field. An empty list counts as all chosen, so
	 * emptiness is checked separately.
	 */
	private boolean areAllOperandsChosen() {
		boolean allChosen = true;
		for (FevAddSubTerm operand : operands) {
			if(!operand.isPointingToAField()) {
				allChosen = false;
				break;
			}
		}
		return allChosen;
	}

	/**
	 * Clears both messages first, so each call leaves exactly the messages that match the current
	 * operands and never duplicates one.
	 */
	public void handleMessages() {
		removeAllMessages();
		if(!areAllOperandsChosen()) {
			setAllMustBeChosenMessage();
		} 
		if(operands.size() < 1) {
			setMustBeAtLeastOneMessage();
		}
	}

	/**
	 * Complete only with at least one operand and every operand pointing to a field; these are the
	 * same conditions handleMessages reports on.
	 */
	@Override
	public boolean isCompletelyDefined(FevDBState dbState) {
		return areAllOperandsChosen() && operands.size() >= 1;
	}

	private void removeAllMessages() {
		removeAllMustBeChosenMessage();
		removeMustBeAtLeastOneMessage();
	}

	/**
	 * The message ID combines the type constant with this expression's unique ID, so the remove
	 * method with the same sum clears only this expression's message.
	 */
	private void setAllMustBeChosenMessage() {
		setErrorMessageAgainstField(getMessageLayoutID(), "allMustBeChosen", ERROR_ID_ALL_MUST_BE_CHOSEN + getUniqueErrorMessageID());
	}
	
	private void removeAllMustBeChosenMessage() {
		removeErrorMessageFromField(ERROR_ID_ALL_MUST_BE_CHOSEN + getUniqueErrorMessageID());
	}

	private void setMustBeAtLeastOneMessage() {
		setErrorMessageAgainstField(getMessageLayoutID(), "mustBeAtLeastOne", ERROR_ID_ALL_MUST_BE_AT_LEAST_TWO + getUniqueErrorMessageID());
	}
	
	private void removeMustBeAtLeastOneMessage() {
		removeErrorMessageFromField(ERROR_ID_ALL_MUST_BE_AT_LEAST_TWO + getUniqueErrorMessageID());
	}


	//Error messages
	private final static int ERROR_ID_ALL_MUST_BE_CHOSEN = 1;
	/**
	 * These type constants are added to getUniqueErrorMessageID to form message IDs, so distinct
	 * constants keep the two messages apart for one expression.
	 */
	private final static int ERROR_ID_ALL_MUST_BE_AT_LEAST_TWO = 2;
	/**
	 * Message IDs here are the keys used with getMessageLayoutID by the number-entry, delete and
	 * message methods. Proxies such as ~ownerFieldName~ are filled in by
	 * getProxyFromLayoutableObject on this expression.
	 */
	private final static String MESSAGE_SCRIPT =
	"^layout:addSubExpressionMessages^" +
	"^view:messages^" +
	"^message:cannotSetAllDigitsToZero:We are sorry but there must be at least\none digit before or after the decimal.^" +
	"^message:aboveMaxDigitsBefore:We are sorry but you cannot exceed the Formever maximum\nnumber of digits before the decimal, which is ~formeverMaximumNumberBefore~ digits.^" +
	"^message:aboveMaxDigitsAfter:We are sorry but you cannot exceed the Formever maximum\nnumber of digits after the decimal, which is ~formeverMaximumNumberAfter~ digits.^" +
	"^message:cannotChange:We are sorry but you cannot remove all the terms as\nthis definition (~ownerFieldName~) is used in another definition or in a procedure.^" +
	"^message:mustBeAtLeastOne:There must be at least one quantity in the add/subtract definition ~ownerFieldName~^" +
	"^message:allMustBeChosen:All the quantities in the add/subtract definition ~ownerFieldName~ must be chosen.^" +
	"^/view^" +
	"^/layout^";
	
	/**
	 * Gives the message script without an instance; its layout name matches getMessageLayoutID.
	 */
	public static FevString getStaticMessageScript() {
		return new FevString(MESSAGE_SCRIPT);
	}

	/**
	 * Must equal the layout name declared at the start of MESSAGE_SCRIPT, or message lookups will
	 * not find their texts.
	 */
	public static String getMessageLayoutID() {
		return "addSubExpressionMessages";
	}

}
