/*
 * Multiplies or divides the quantities of two chosen form fields and shapes the outcome into a
 * unit value with a set unit, digit counts, sign type, rounding and result modification.
 * Evaluation runs operand1 and operand2 and combines them. When the divisor is zero it uses a
 * stored value instead, then converts, rounds and modifies the result through the unit value input
 * specification. The same object backs an interactive editor: the layout script names choosers,
 * choices and number entries, and the handler methods match those IDs case-insensitively. Field,
 * unit and currency selections rebuild the shared input specification and the unit chooser state.
 * The expression is streamed in a versioned layout, where version 1 adds the divide-by-zero value,
 * and editing messages flag operands that are missing.
 */
package com.lanrevel.fevparser.expression.computational;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.currency.FevCurrencyExchangeDB;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.editor.editspec.ancillary.FevValueEditSpec;
import com.lanrevel.fev.editor.editstate.FevValueFieldEditState;
import com.lanrevel.fev.editor.stateful.FevStatefulValue;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fev.fevatomic.inputspecification.FevUnitInputSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.FevUnitValueInputSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.FevValueInputSpecification;
import com.lanrevel.fev.fevatomic.quantity.rounding.FevRoundingMethod;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevCurrencyUnit;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValue;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValueFormat;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDINumberEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.FevDIValueEntryState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDICurrencyChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFieldChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIUnitChooserState;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevUnitValueExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevUnitValueExpressionResultType;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.expression.primitive.FevNumberPagesExpression;
import com.lanrevel.fevparser.expression.primitive.FevPageNumberExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevUnitValueTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * An expression that contains the division or multiplication of two quantities.
 * 
 {layout}
 ^layout:MultDivExpression^
 ^view:init^
 ^group:marginGroup:indent;3:backgroundColor;transparent^
 Field:     ^fieldChooser:operand1:references allowed:Select field^
 ^group:tailGroup^
 Operation: ^choice:operator:Multiply by;Divide by^ 
 Field:     ^fieldChooser:operand2:references allowed:Select field to ~operation~ by^
 ^/group^
 ^group:resultDeterminedGroup^
 ^group:divideByZeroGroup^
 For a division by zero return the value: ^valueEntry:divideByZeroValueEntry^
 ^/group^


   Modify result: ^choice:modificationChoice:leave as calculated;force to zero if negative;force to zero if positive;force to positive;force to negative;reverse sign^
   Number of digits before decimal point: ^NumberEntry:digitsBefore^
   Number of digits after decimal point:  ^NumberEntry:digitsAfter^

   Sign type:     ^choice:signType:No sign;Minus sign;CR/DR;DR/CR;parentheses^
   Unit position: ^Choice:unitposition:No unit;Unit behind;Unit in front(fixed position);Unit in front(floating)^

 ^group:unitNotDeterminedGroup^
   Result unit:   ^unitChooser:unitChooser:Select unit for result^                
 ^/group^
 ^group:currencyNotDeterminedGroup^
   Result unit:   ^currencyChooser:currencyChooser:Select currency for result^              
 ^/group^
 ^group:roundingMethodGroup^ 
   Rounding:      ^choice:roundingMethod:Banker's rounding;Round up;Round down;round half up^
   ^/group^ 
   ^group:operandExistsGroup^
      
   Display format: ~picture~
 ^/group^
  
 ^/group^
  
 ^/view^
 ^/layout^
  
 {messages}
 ^layout:multDivExpressionMessages^
 ^view:messages^
  
 ^message:multiplyOperation:multiply^
 ^message:divideOperation:divide^
 ^message:operandsMustBeChosen:Both fields to be multiplied or divided must be chosen in definition ~ownerFieldName~.^
 ^message:aboveMaxDigitsBefore:We are sorry but you cannot exceed the Formever maximum
 number of digits before the decimal, which is ~formeverMaximumNumberBefore~ digits.^

 ^message:aboveMaxDigitsAfter:We are sorry but you cannot exceed the Formever maximum
 number of digits after the decimal, which is ~formeverMaximumNumberAfter~ digits.^
 ^message:cannotSetAllDigitsToZero:We are sorry but there must be at least
 one digit before or after the decimal.^

 ^message:cannotChangeDueToDependencies:We are sorry but this definition is used elsewhere
 and hence cannot change its units.
  Dependencies
 ~dependencies~^
  
 ^/view^
 ^/layout^
  
 {alternative}
 none
  
 * 
 */
public class FevMultDivExpression extends FevExpression {
	
	/**
	 * Version given to new objects. readExpressionData accepts versions 0 and 1 and then sets this
	 * value, so the next write uses the version-1 layout, which includes divideByZeroResult.
	 */
	private static final byte CURRENT_VERSION = 1;
	
	/**
	 * First operand, the multiplicand or dividend. The constructor makes it an empty field
	 * expression; copies and stream reads replace it.
	 */
	private FevFieldExpression  operand1;
	/**
	 * Second operand, the multiplier or divisor. It is replaced by an empty field expression when
	 * the operator choice is clicked, and when operand1 changes so that the pair is no longer
	 * legal.
	 */
	private FevFieldExpression  operand2;
	
	/**
	 * Selects the branch in eval, in type derivation and in the legality checks, and picks the
	 * role names in getDependentInfo. The operator choice toggles it and shows 0 for multiply and
	 * 1 for divide.
	 */
	private boolean           multiply = true; //false means perform a division
	
	/**
	 * Null until a field selection, a read, a copy or the lazy getter fills it. While null,
	 * getTypeOfExpressionResult derives the type from the operands. Once set, it fixes the result
	 * type, the target unit in eval (its first unit), the digits, the sign type, the modification
	 * option and the display mask.
	 */
	private FevUnitValueInputSpecification unitValueInputSpecification; 
	
	/**
	 * Unit ID shown by the unit chooser. -1 means not yet set, and setResultUnit then adopts the
	 * first unit of the specification. A positive value is a unit that setResultUnit replaces if
	 * its dimension no longer matches. -2 is set by handleUnitSelectedClick after a repeat
	 * positive pick, and setResultUnit leaves it as it is.
	 */
	private int               unitChooserCurrentUnitTypeID = -1;

	/**
	 * Applied in eval after unit conversion and advanced by the rounding choice. Its handle is the
	 * index shown in that choice.
	 */
	private FevRoundingMethod roundingMethod = FevRoundingMethod.roundingMethodHalfUp;
	
	/**
	 * Value returned, in the result type's determined unit, when the divisor evaluates to zero.
	 * Streams at version 0 lack it, so objects read from them keep zero.
	 */
	private FevValue divideByZeroResult = FevValue.VALUE_ZERO;
	
	/**
	 * Editing state of the divide-by-zero value entry. getStatefulValueFromLayoutableObject hands
	 * it out together with the value, and handleStateEventValueChange replaces it.
	 */
	private FevValueFieldEditState valueEditState = new FevValueFieldEditState();
		
	/**
	 * Installs the default specification on first use, so callers that go through here get a
	 * non-null object. Methods that read the field directly do not trigger this and can still see
	 * null.
	 */
	private FevUnitValueInputSpecification getUnitValueInputSpecification(){
		
		if (unitValueInputSpecification == null) {
			unitValueInputSpecification = FevUnitValueInputSpecification.getDefaultUnitValueInputSpecification();
		}
		
		return unitValueInputSpecification;
	}
	
	private void setUnitValueInputSpecification(FevUnitValueInputSpecification unitValueInputSpecification) {
		this.unitValueInputSpecification = unitValueInputSpecification;
	}

	/**
	 * Starts with two empty operands, multiplication, no input specification and version
	 * CURRENT_VERSION. The handle set here is the one the stream markers carry in
	 * writeExpressionData and the readers.
	 */
	public FevMultDivExpression(FevParseElement parentParseElement) {
		super(parentParseElement);
		
		setVersion(CURRENT_VERSION);
		handle = 1009;
		
		operand1 = new FevFieldExpression(this);
		operand2 = new FevFieldExpression(this);
	}
	
	public boolean isCacheable() {
		return false;
	}

	/**
	 * Evaluates both operands, then multiplies or divides them through
	 * FevUnitValueExpressionResult. For a zero divisor no quotient is computed; divideByZeroResult
	 * is paired with the determined unit of this expression's result type instead. The combined
	 * value is converted to the first unit of the input specification when its unit differs. It is
	 * then rounded to the configured digits after the decimal point with roundingMethod and passed
	 * through the specification's modification option. The returned result keeps the result type
	 * of the combined value.
	 */
	public FevExpressionResult eval(FevExecutionContext executionContext) throws FevReferenceException {

		FevExpressionResult result1 =  operand1.eval(executionContext);
		FevExpressionResult result2 =  operand2.eval(executionContext);
		
		
		FevUnitValueExpressionResultType expressionResultType;
		FevUnitValueExpressionResult unitValueExpressionResult1;
		FevUnitValueExpressionResult unitValueExpressionResult2;
		FevUnitValueExpressionResult unitValueExpressionResult;
		
		
		// Both operands must produce unit values. Anything else is reported through Log.fatal with
		// the class found, ahead of the casts below.
		if (!(result1 instanceof FevUnitValueExpressionResult)) { 
			Log.fatal("Expecting FevUnitValueExpressionResult. Found: %s",result1.getClassName()); 
		}
		
		if (!(result2 instanceof FevUnitValueExpressionResult)) { 
			Log.fatal("Expecting FevUnitValueExpressionResult. Found: %s",result2.getClassName()); 
		}
		

		unitValueExpressionResult1 = (FevUnitValueExpressionResult)result1;
		unitValueExpressionResult2 = (FevUnitValueExpressionResult)result2;	
		
		
		if (multiply) {
			unitValueExpressionResult =  (FevUnitValueExpressionResult)unitValueExpressionResult1.multiply(unitValueExpressionResult2,executionContext);
		}
		else
		{
			//Check for a division by zero. Detect this if unit value is zero.
			if (unitValueExpressionResult2.getUnitValueResult().getValue().isZero()) {
				
				// The zero test looks only at the divisor's value, so a zero in any unit triggers
				// it. The type comes from getTypeOfExpressionResult, which uses the input
				// specification when one is set. For example, with a stored value of 0 and a metre
				// result unit, 10 divided by 0 yields 0 metres.
				FevExpressionResultType expressionResultType_ = this.getTypeOfExpressionResult(executionContext.getDBState());
				
				expressionResultType = (FevUnitValueExpressionResultType)expressionResultType_;
				
				FevUnit unit = expressionResultType.getDeterminedUnit();

				FevUnitValue divideByZeroUnitValue = new FevUnitValue(divideByZeroResult,unit);

				unitValueExpressionResult = new FevUnitValueExpressionResult(expressionResultType,divideByZeroUnitValue);
			}
			else
			{
				unitValueExpressionResult = (FevUnitValueExpressionResult)unitValueExpressionResult1.divide(unitValueExpressionResult2,executionContext);
			}
		}
		
		
		//Change the unit of the result to that of the unit chosen for the expression value.
		
		FevUnit resultUnit = unitValueInputSpecification.getUnitInputSpecification().getUnits().get(0);
		// The target is the first unit in the input specification. If the combined unit differs,
		// the value is converted through the execution context before rounding, so the digit count
		// applies to the value in the chosen unit.
		FevUnitValue result = unitValueExpressionResult.getUnitValueResult();
		
		if (!result.getUnit().equals(resultUnit)) {
			result = result.convert(resultUnit,executionContext);
		}
		
		// Rounding comes before modification. With two digits after the point, -1.234 rounds to
		// -1.23, and a modification such as the layout's reverse sign then acts on -1.23.
		result = result.round(getUnitValueInputSpecification().getValueInputSpecification().getNumberOfDigitsAfterDecimalPoint(),roundingMethod);

		FevValue modifiedValue = getUnitValueInputSpecification().getValueInputSpecification().modifyValue(result.getValue());
		
		// A new unit value is built because modifyValue returns a bare FevValue. The unit stays
		// the converted one.
		result = new FevUnitValue(modifiedValue,result.getUnit());
		
		// Keeps the result type produced by the multiply, divide or divide-by-zero step rather
		// than building one from the specification.
		unitValueExpressionResult = new FevUnitValueExpressionResult(unitValueExpressionResult.getUnitValueExpressionResultType(),result);
		
		return unitValueExpressionResult;
	}

	/**
	 * With no input specification, the type is the product or quotient type of the two operand
	 * types, so an unconfigured expression can still report a type. Once a specification exists,
	 * it alone decides the type, and later operand changes show up here only after the
	 * specification is replaced.
	 */
	public FevExpressionResultType getTypeOfExpressionResult(FevDBState dbState) {
		
		FevExpressionResultType resultType;
		
		if (unitValueInputSpecification == null) {
		
			FevUnitValueExpressionResultType resultType1 = (FevUnitValueExpressionResultType)operand1.getTypeOfExpressionResult(dbState);
			
			FevUnitValueExpressionResultType resultType2 = (FevUnitValueExpressionResultType)operand2.getTypeOfExpressionResult(dbState);
			
			if (multiply) {
				resultType = resultType1.getTypeOfProduct(resultType2);
			}
			else
			{
				resultType = resultType1.getTypeOfQuotient(resultType2);
			}
		}
		else
		{
			resultType = new FevUnitValueExpressionResultType(unitValueInputSpecification);
		}
		
		return resultType;
	}
	
	/**
	 * Same as the operand branch of getTypeOfExpressionResult but ignores any stored
	 * specification. Field selection uses it to compare a candidate's result dimension with the
	 * stored one and to take a fresh specification.
	 */
	private FevUnitValueExpressionResultType getTypeOfOperandsResult(FevDBState dbState) {
		FevUnitValueExpressionResultType resultType1 = (FevUnitValueExpressionResultType)operand1.getTypeOfExpressionResult(dbState);
		FevUnitValueExpressionResultType resultType2 = (FevUnitValueExpressionResultType)operand2.getTypeOfExpressionResult(dbState);
		return multiply ? resultType1.getTypeOfProduct(resultType2) : resultType1.getTypeOfQuotient(resultType2);
	}
	
	/**
	 * Determine if it is legal to perform a multiplication or division operation on the result types
	 * of the two operands.
	 * 
	 * @param dbState
	 * @return true if legal, false otherwise
	 */
	public boolean areOperandsLegalForTheOperationType(FevDBState dbState) {
		
		// The casts expect both operand types to be unit value types. The check is asked of the
		// first operand's type with the second as argument, so the order counts for division.
		FevUnitValueExpressionResultType resultType1 = (FevUnitValueExpressionResultType)operand1.getTypeOfExpressionResult(dbState);
		
		FevUnitValueExpressionResultType resultType2 = (FevUnitValueExpressionResultType)operand2.getTypeOfExpressionResult(dbState);
		
		if (multiply) {
			return resultType1.isValidForMultiplication(resultType2);
		}
		else
		{
			return resultType1.isValidForDivision(resultType2);
		}
	}


	/**
	 * Collects page-number expressions from operand1 and then operand2 through the shared
	 * combinePageNumberLists helper. The next method does the same for number-of-pages
	 * expressions.
	 */
	public ArrayList<FevPageNumberExpression> getPageNumberExpressions() {
		
		ArrayList<FevParseElement> parseElementsList = new ArrayList<FevParseElement>();
		
		parseElementsList.add(operand1);
		
		parseElementsList.add(operand2);
				
		return combinePageNumberLists(parseElementsList);
	}



	public ArrayList<FevNumberPagesExpression> getNumberPagesExpressions() {
		ArrayList<FevParseElement> parseElementsList = new ArrayList<FevParseElement>();
		
		parseElementsList.add(operand1);
		
		parseElementsList.add(operand2);
				
		return combineNumberPagesLists(parseElementsList);
	}


	/**
	 * Passes the master form database version on to both operands.
	 */
	public void fixMasterFormVersions(long masterFormDBVersion) {
		
		operand1.fixMasterFormVersions(masterFormDBVersion);
		operand2.fixMasterFormVersions(masterFormDBVersion);
	}

	/**
	 * True if either operand depends on the given form type and field index; a null operand is
	 * skipped.
	 */
	public boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState) {

		
		if (operand1 != null && operand1.isDependentOn(formType, fieldIndex, dbState)) {
			return true;
		}
		
		if (operand2 != null && operand2.isDependentOn(formType, fieldIndex, dbState)) {
			return true;
		}
		
		return false;
	}


	@Override
	public FevParseTraceInfo getDependentInfo(FevString formType, int fieldIndex,
			FevDBState dbState) {
		
		FevString description;

		// Operand1 is tested first, so when both operands depend on the field the trace names only
		// operand1. The suffix gives the operand's role; for example, a division whose divisor
		// depends on the field yields the description followed by " - divisor". Returns null when
		// neither operand depends on it.
		if (operand1 != null && operand1.isDependentOn(formType, fieldIndex, dbState)) {
		
			description = null;
			
			if (multiply) {
				description = FevString.format("%s - multiplicand",getDescription());
			}
			else
			{
				description = FevString.format("%s - dividend",getDescription());
			}
			
			return new FevParseTraceInfo(description,operand1);
		}
		
		if (operand2 != null && operand2.isDependentOn(formType, fieldIndex, dbState)) {
			
			description = null;
			
			if (multiply) {
				description = FevString.format("%s - multiplier",getDescription());
			}
			else
			{
				description = FevString.format("%s - divisor",getDescription());
			}
			
			return new FevParseTraceInfo(description,operand2);
		}
		
		return null;
	}

	private FevMasterForm getMasterForm(){
		return getContainingDefinitionField().getMasterForm();
	}
	
	/**
	 * Builds the display pattern from the unit value part of the report format and pairs it with
	 * the default font.
	 */
	public FevTextBlock getTextBlockModel(FevDBState dbState, FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec) {
		
		FevUnitValueTextBlockTermReportFormatSpec unitValueTextBlockTermReportFormatSpec = textBlockTermReportFormatSpec.getUnitValueTextBlockTermReportFormatSpec();
                
		FevUnitValueFormat unitValueFormat = new FevUnitValueFormat(unitValueTextBlockTermReportFormatSpec);
		
		return new FevTextBlock(unitValueFormat.getLocalizedPatternString(),FevFont.getDefaultFont());
	}
	
	/**
	 * Copies the stored input specification into a report format: digits, unit position, currency
	 * symbol option, data length, units, sign type and fraction settings. These are followed by
	 * fixed false and 0 arguments, this expression's rounding method, and bankers' rounding as the
	 * last argument. It reads the specification field directly, so one must already be set.
	 */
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
                FevRoundingMethod.roundingMethodBankers
				);
	}

	/**
	 * True only when both operands point at fields; the parse context is not consulted. It decides
	 * whether operandExistsGroup is visible.
	 */
	public boolean operandsFullyDetermined(FevParseContext parseContext) {
	
		return operand1.isPointingToAField() && operand2.isPointingToAField(); 
	}

	/**
	 * Builds a fresh expression under the given parent and fills it from this one. The empty
	 * operands made by its constructor are replaced with copies.
	 */
	public FevMultDivExpression copy(FevParseElement parent) {
		FevMultDivExpression copy = new FevMultDivExpression(parent);
		copy.copyData(this);
		return copy;

	}
	
	private void copyData(FevMultDivExpression source) {

		// Superclass data first, then the operands are copied with this object as parent, so they
		// belong to the copy.
		super.copyData(source);

		if (source.operand1 != null)	{
			operand1 = source.operand1.copy(this);
		}

		if (source.operand2 != null)	{
			operand2 = source.operand2.copy(this);
		}

		multiply = source.multiply;
		
		divideByZeroResult = source.divideByZeroResult;
		
		// This is plain assignment, so the copy and the source share the same edit state object,
		// which is replaced rather than changed. The specification, which edits change in place,
		// is duplicated.
		valueEditState = source.valueEditState;
		
		// The source's getter runs here, so a source without a specification gets the default
		// installed before it is copied.
		setUnitValueInputSpecification(source.getUnitValueInputSpecification().copy());		
	
		roundingMethod = source.roundingMethod;
		
		// The copy's unit chooser ID is still -1 from its constructor, so this sets it to the
		// first unit of the copied specification.
		setResultUnit();
	}

	/**
	 * The field order must match readExpressionData_V1. The handle markers enclose operand1,
	 * operand2, the operator flag, the specification (the default if unset, through the getter),
	 * the rounding method and the divide-by-zero value.
	 */
	public void writeExpressionData(FevOutputStream out) throws FevStreamException {
		
		out.writeHandleStartMarker(handle);
		
		operand1.write(out);
		operand2.write(out);
		
		out.writeBoolean(multiply);
		
		getUnitValueInputSpecification().write(out);
		
		roundingMethod.write(out);
		
		divideByZeroResult.write(out);
		
		out.writeHandleEndMarker(handle);
	}
	

	/**
	 * Dispatches on the version this object already holds, then marks it current so a later write
	 * uses the version-1 layout. It then resyncs the unit chooser with the specification just
	 * read. An unknown version is reported through Log.fatal and no fields are read.
	 */
	public void readExpressionData(FevInputStream in) throws FevStreamException {
		
		switch (getVersion()) {
			case 0: 
				this.readExpressionData_V0(in); 
				break;
			case 1: 				
				this.readExpressionData_V1(in); 				
				break;
			default: 
				Log.fatal("Unknown version for FevMultDivExpression: %d",getVersion());	 
		}
		
		setVersion(CURRENT_VERSION);
		
		setResultUnit();
	}

	/**
	 * Version-0 layout: the same as version 1 but it ends before the divide-by-zero value, so that
	 * field keeps its default of zero.
	 */
	public void readExpressionData_V0(FevInputStream in) throws FevStreamException {

		in.readHandleStartMarker(handle);
		
		operand1 = FevFieldExpression.constructFieldExpressionFromInputStream(this,in);
		operand2 = FevFieldExpression.constructFieldExpressionFromInputStream(this,in);
		
		multiply = in.readBoolean();
		
		setUnitValueInputSpecification(new FevUnitValueInputSpecification(in));
		
		roundingMethod = FevRoundingMethod.constructFevRoundingMethodFromInputStream(in);
		
		in.readHandleEndMarker(handle);

	}

	/**
	 * Reads exactly what writeExpressionData writes, in the same order, with the start and end
	 * markers checked against this object's handle.
	 */
	public void readExpressionData_V1(FevInputStream in) throws FevStreamException {

		in.readHandleStartMarker(handle);
		
		operand1 = FevFieldExpression.constructFieldExpressionFromInputStream(this,in);
		operand2 = FevFieldExpression.constructFieldExpressionFromInputStream(this,in);
		
		multiply = in.readBoolean();
		
		setUnitValueInputSpecification(new FevUnitValueInputSpecification(in));
		
		roundingMethod = FevRoundingMethod.constructFevRoundingMethodFromInputStream(in);
		
		divideByZeroResult = FevValue.constructFevValueFromInputStream(in);
		
		in.readHandleEndMarker(handle);
	}
	
// LAYOUTABLE OBJECT

	private static final String LAYOUT_SCRIPT =

	"^layout:MultDivExpression^" +
	"^view:init^" +
	"^group:marginGroup:indent;3:backgroundColor;transparent^\n" +
	"Field:     ^fieldChooser:operand1:references allowed:Select field^" +
	"^group:tailGroup^\n" +
	"Operation: ^choice:operator:Multiply by;Divide by^ \n" +
	"Field:     ^fieldChooser:operand2:references allowed:Select field to ~operation~ by^" +
	"^/group^" +
	"^group:resultDeterminedGroup^" +
	"^group:divideByZeroGroup^\n" +
	"For a division by zero return the value: ^valueEntry:divideByZeroValueEntry^" +
	"^/group^\n" +
	"\n" +
	"\n" +
	"  Modify result: ^choice:modificationChoice:leave as calculated;force to zero if negative;force to zero if positive;force to positive;force to negative;reverse sign^\n" +
	"  Number of digits before decimal point: ^NumberEntry:digitsBefore^\n" +
	"  Number of digits after decimal point:  ^NumberEntry:digitsAfter^\n" +
	"\n" +
	"  Sign type:     ^choice:signType:No sign;Minus sign;CR/DR;DR/CR;parentheses^\n" +
	"  Unit position: ^Choice:unitposition:No unit;Unit behind;Unit in front(fixed position);Unit in front(floating)^\n" +
	"^group:unitNotDeterminedGroup^\n" +
	"  Result unit:   ^unitChooser:unitChooser:Select unit for result^ "+
	"^/group^" +
	"^group:currencyNotDeterminedGroup^\n" +
	"  Result unit:   ^currencyChooser:currencyChooser:Select currency for result^ "+
	"^/group^" +
	"^group:roundingMethodGroup^\n" +
	"  Rounding:      ^choice:roundingMethod:Banker's rounding;Round up;Round down;round half up^" +
	"^/group^ "+
	"^group:operandExistsGroup^ " +
	"^/group^\n" +
	"\n" +
	"  Display format: ~picture~" +
	"^/group^"+
	"\n"+
	"^/group^"+
	"^/view^"+
	"^/layout^";

	/**
	 * The layout script names the IDs the handlers look for: field choosers operand1 and operand2,
	 * and choices operator, modificationChoice, signType, unitposition and roundingMethod. It also
	 * names number entries digitsBefore and digitsAfter, value entry divideByZeroValueEntry, and
	 * the unitChooser and currencyChooser. Handlers compare IDs with equalsIgnoreCase, so
	 * "unitposition" in the script matches "unitPosition" in the code. Both accessors build a new
	 * FevString on each call.
	 */
	public static FevString getStaticLayoutScript() {
		return new FevString(LAYOUT_SCRIPT);
	}
	
	public FevString getLayoutScript() {
		return new FevString(LAYOUT_SCRIPT);
	}

	/**
	 * tailGroup appears once operand1 is chosen, resultDeterminedGroup once both operands are, and
	 * divideByZeroGroup only for division. unitNotDeterminedGroup shows when the combined type is
	 * not a currency type. currencyNotDeterminedGroup shows when resultIsUnit is false and
	 * isSingleDeterminedCurrency is false. Unmatched IDs go to the superclass.
	 */
	public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext,String groupID) {
		
		if (groupID.equalsIgnoreCase("marginGroup")) { return true; }
		if (groupID.equalsIgnoreCase("operandExistsGroup")) { return operandsFullyDetermined(parseContext); }
		if (groupID.equalsIgnoreCase("tailGroup")) { return operand1.isPointingToAField(); }
		if (groupID.equalsIgnoreCase("resultDeterminedGroup")) { return operand1.isPointingToAField() && operand2.isPointingToAField(); }
		if (groupID.equalsIgnoreCase("divideByZeroGroup")) { return !multiply; }
		if (groupID.equalsIgnoreCase("currencyDeterminedGroup")) { return this.isSingleDeterminedCurrency(parseContext); }
		if (groupID.equalsIgnoreCase("unitNotDeterminedGroup")) { return resultIsUnit(parseContext); }
		if (groupID.equalsIgnoreCase("currencyNotDeterminedGroup")) { return !resultIsUnit(parseContext) && !isSingleDeterminedCurrency(parseContext);}
		if (groupID.equalsIgnoreCase("roundingMethodGroup")) { return true; }
		if (groupID.equalsIgnoreCase("picture")) { return true; }
		
		return super.getGroupVisibilityFromLayoutableObject(parseContext,groupID);
	}
	
	/**
	 * Needs both operands chosen and an exchange database that is not multi-currency. A product
	 * counts as determined when either operand has dimension 50 or a rate dimension. A quotient
	 * counts when the dividend has dimension 50 or the divisor has dimension 0. With one currency,
	 * dividing a dimension-50 amount by anything returns true; with several currencies the result
	 * is false.
	 */
	private boolean isSingleDeterminedCurrency(FevParseContext parseContext) {
		
		if (operand1.isPointingToAField() && operand2.isPointingToAField()) {
			
			FevUnitValueExpressionResultType operand1ExpressionResultType = (FevUnitValueExpressionResultType)operand1.getTypeOfExpressionResult(parseContext.getDBState());
			FevUnitValueExpressionResultType operand2ExpressionResultType = (FevUnitValueExpressionResultType)operand2.getTypeOfExpressionResult(parseContext.getDBState());

			int operandUnitDimension1 = operand1ExpressionResultType.getUnitDimension();
			int operandUnitDimension2 = operand2ExpressionResultType.getUnitDimension();
			
			boolean singleCurrency = !FevCommonMain.returnCurrencyExchangeDB().isMultiCurrency();
			
			if (multiply)
			{
				//With a single currency, a product is in that currency if either operand has the
				//currency dimension (50).
				if (singleCurrency) {
					if ((operandUnitDimension1 == 50) || (operandUnitDimension2 == 50)) {
						return true;
					}
					
					//If either operand has the rate dimension then the result will have the currency dimension.
					if (FevUnit.isRateUnitDimension(operandUnitDimension1) || FevUnit.isRateUnitDimension(operandUnitDimension2)) {
						return true;
					}
				}
			}
			else
			{
				if (singleCurrency) {
					if ((operandUnitDimension1 == 50) || (operandUnitDimension2 == 0)) {
						return true;
					}
				}
			}
			
			return false;
		}
		else
		{
			return false;
		}
	}


	/**
	 * Builds the product or quotient type of the two operand types and reports whether it is not a
	 * currency type. It is false while either operand is unchosen.
	 */
	private boolean resultIsUnit(FevParseContext parseContext) {
		
		if (operand1.isPointingToAField() && operand2.isPointingToAField()) {
			
			FevUnitValueExpressionResultType operand1ExpressionResultType = (FevUnitValueExpressionResultType)operand1.getTypeOfExpressionResult(parseContext.getDBState());
			FevUnitValueExpressionResultType operand2ExpressionResultType = (FevUnitValueExpressionResultType)operand2.getTypeOfExpressionResult(parseContext.getDBState());

			operand1ExpressionResultType.getUnitDimension();
			operand2ExpressionResultType.getUnitDimension();
			
			if (multiply)
			{
				FevUnitValueExpressionResultType resultTypeOfProduct = operand1ExpressionResultType.getTypeOfProduct(operand2ExpressionResultType);
				
				return !resultTypeOfProduct.isCurrencyType();
			}
			else
			{
				FevUnitValueExpressionResultType resultTypeOfQuotient = operand1ExpressionResultType.getTypeOfQuotient(operand2ExpressionResultType);
				
				return !resultTypeOfQuotient.isCurrencyType();
			}
		}
		else
		{
			return false;
		}

	}

	/**
	 * Returned indexes follow the option order in the layout: for operator, 0 is multiply and 1 is
	 * divide. The sign type and modification option are passed through as stored, and
	 * roundingMethod uses the method's handle. Unknown IDs are logged and yield -1.
	 */
	public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
		
		
		if (stateID.equalsIgnoreCase("operator")){
			return multiply ? 0 : 1;
		}

		if (stateID.equalsIgnoreCase("modificationChoice")){
			return getUnitValueInputSpecification().getValueInputSpecification().getModificationOption();
		}

		if (stateID.equalsIgnoreCase("signType")){
			return getUnitValueInputSpecification().getValueInputSpecification().getSignType();
		}

		if (stateID.equalsIgnoreCase("unitPosition")){
			return unitValueInputSpecification.getUnitInputSpecification().getUnitPositionSpecification();
		}

		if (stateID.equalsIgnoreCase("roundingMethod")){
			return getIndexOfCurrentRoundingMethod();
		}

		Log.fatal("Unknown choice: %s",stateID);
		return -1;
	}

	
	/**
	 * Each click moves a choice on to its next option. The unit position click makes a copy of the
	 * unit specification with the next position, then wraps it together with the existing value
	 * specification in a new object. The sign type and rounding branches return straight away; the
	 * others fall through to the same NO_MESSAGE return.
	 */
	public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint) {
		
		String stateID = choiceStateObject.getID();
		
		if (stateID.equalsIgnoreCase("operator")){
			multiply = !multiply;
			//Recreate operand2 because the fields allowed for it depend on the operation.
			operand2 = new FevFieldExpression(this);
		}
		else if (stateID.equalsIgnoreCase("modificationChoice")){
			getUnitValueInputSpecification().getValueInputSpecification().setNextModificationOption();
		}
		else if (choiceStateObject.getID().equalsIgnoreCase("signType")){
			// Five sign types, 0 to 4, in the order of the five layout options. From 4
			// (parentheses) the increment gives 5, which wraps to 0 (No sign).
			int signType = getUnitValueInputSpecification().getValueInputSpecification().getSignType();
			
			if (++signType > 4) {
				signType = 0;
			}
			
			getUnitValueInputSpecification().getValueInputSpecification().setSignType(signType);
			return FevEditingMessages.NO_MESSAGE;
		}
		else if (stateID.equalsIgnoreCase("unitPosition")){
			
			FevUnitInputSpecification unitInputSpecification = unitValueInputSpecification.getUnitInputSpecification();
			
			unitInputSpecification = unitInputSpecification.getCopyWithNextUnitSymbolPosition();
			
			unitValueInputSpecification = new FevUnitValueInputSpecification(unitValueInputSpecification.getValueInputSpecification(),unitInputSpecification);
		}
		else if (choiceStateObject.getID().equalsIgnoreCase("roundingMethod")){
			setNextRoundingMethod();
			return FevEditingMessages.NO_MESSAGE;
		}
		else
		{
			Log.fatal("Unknown choice: %s",stateID);
		}
		
		return FevEditingMessages.NO_MESSAGE;
	}
	
	private void setNextRoundingMethod() {
		roundingMethod = roundingMethod.getNextRoundingMethod();
	}

	private int getIndexOfCurrentRoundingMethod() {
		return roundingMethod.getRoundingMethodHandle();
	}
	
	/**
	 * Supplies text for the ~name~ placeholders in the layout and messages. ~operation~ gives the
	 * verb used in operand2's chooser prompt, and both digit-limit proxies are formatted from 14,
	 * the limit enforced for digit entry. ~determinedCurrency~ joins the home currency symbol and
	 * country name with a space, and ~ownerFieldName~ is the label of the containing definition.
	 * Unknown names are logged and yield null.
	 */
	public FevString getProxyFromLayoutableObject(FevParseContext parseContext,String proxyName) {
		if (proxyName.equalsIgnoreCase("~picture~")) {
			return getQuantityPicture();
		}
		else if (proxyName.equalsIgnoreCase("~operation~")) {
			if (multiply) {
				return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "multiplyOperation");
			}
			else
			{
				return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "divideOperation");
			}
		}
		else if (proxyName.equalsIgnoreCase("~formeverMaximumNumberBefore~")) {
			return new FevString(14,true,2,2);
		}
		else if (proxyName.equalsIgnoreCase("~formeverMaximumNumberAfter~")) {
			return new FevString(14,true,2,2);
		}
		else if (proxyName.equalsIgnoreCase("~determinedCurrency~")) {
			FevCurrencyUnit homeCurrency = FevCommonMain.returnCurrencyExchangeDB().getHomeCurrency();
			return homeCurrency.getSymbol().concat(FevChar.SPACE).concat(homeCurrency.getCountryName());
		}
		else if (proxyName.equalsIgnoreCase("~ownerFieldName~")){
			return getContainingDefinitionField().getLabel();  
		}
		else
		{
			Log.fatal("Unknown proxy: %s",proxyName);
		}
		
		return null;
	}
	
	/**
	 * The display mask comes from the specification, so changes to digits, sign type or unit show
	 * up in ~picture~ straight away.
	 */
	private FevString getQuantityPicture(){
		
		return getUnitValueInputSpecification().getLocalizedMaskString();
	}

	/**
	 * Checks a digit count before storing it. Negative entries are dropped with no message, and
	 * values above 14 return a message with the limit filled in. A zero is refused while the other
	 * side is also zero, so at least one digit remains. For example, with 0 digits after the
	 * point, setting digits before to 0 returns cannotSetAllDigitsToZero and keeps the old value,
	 * while 3 is stored.
	 */
	public FevEditingMessages handleStateEventNumberEntryChange(
			FevParseContext parseContext, FevDINumberEntryState numberEntryStateObject,
			int listMemberIndex, int updatedValue, int numberDecimalPlaces) {
		
		if (numberEntryStateObject.getID().equalsIgnoreCase("digitsBefore")) {
				
			if (updatedValue < 0) {
				return FevEditingMessages.NO_MESSAGE;
			}
			
			if (updatedValue > 14) {
				
				FevString message = FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(), "aboveMaxDigitsBefore", this);
				
				return new FevEditingMessages(message);
			}
			
			if (updatedValue == 0 && getUnitValueInputSpecification().getValueInputSpecification().getNumberOfDigitsAfterDecimalPoint() == 0) {
				return new FevEditingMessages(getMessageLayoutID(), "cannotSetAllDigitsToZero");
			}
			
			getUnitValueInputSpecification().getValueInputSpecification().setNumberOfDigitsBeforeDecimalPoint(updatedValue);
		}
		else if (numberEntryStateObject.getID().equalsIgnoreCase("digitsAfter")) {
			
			if (updatedValue < 0) {
				return FevEditingMessages.NO_MESSAGE;
			}

			if (updatedValue > 14) {
				
				FevString message = FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(), "aboveMaxDigitsAfter", this);
				
				return new FevEditingMessages(message);
			}
				
			if (updatedValue == 0 && getUnitValueInputSpecification().getValueInputSpecification().getNumberOfDigitsBeforeDecimalPoint() == 0) {
				return new FevEditingMessages(getMessageLayoutID(), "cannotSetAllDigitsToZero");
			}
			getUnitValueInputSpecification().getValueInputSpecification().setNumberOfDigitsAfterDecimalPoint(updatedValue);
		}
		else
		{
			Log.fatal("Unknown number entry state id: %s",numberEntryStateObject.getID());
		}

		return FevEditingMessages.NO_MESSAGE;
	}

	/**
	 * Formats each digit count from the input specification with the same FevString constructor
	 * used for the limit proxies. Unknown IDs are logged and yield null.
	 */
	@Override
	public FevString getNumberValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
		
		FevString numberString = null;
		
		if (stateID.equalsIgnoreCase("digitsBefore")) {
			int numberOfDigitsBeforeDecimalPoint = getUnitValueInputSpecification().getValueInputSpecification().getNumberOfDigitsBeforeDecimalPoint();
			
			numberString = new FevString(numberOfDigitsBeforeDecimalPoint,true,2,2);
		}
		else if (stateID.equalsIgnoreCase("digitsAfter")) {
			int numberOfDigitsAfterDecimalPoint = getUnitValueInputSpecification().getValueInputSpecification().getNumberOfDigitsAfterDecimalPoint();
			
			numberString = new FevString(numberOfDigitsAfterDecimalPoint,true,2,2);
		}
		else
		{
			Log.fatal("Unknown number entry state id: %s",stateID);
		}
		
		return numberString;
	}

	/**
	 * Filters the candidates offered by both field choosers, and the order of the tests matters.
	 * Voided fields and definitions not completely defined are rejected first. Next come
	 * definitions that depend on the containing field, which would form a cycle. Only then are
	 * form constants and form references accepted outright, ahead of the self-label and quantity
	 * tests.
	 */
	@Override
	public boolean isFieldAppropriateForChoosing(FevParseContext parseContext,FevField field, String stateID) {

		if (field.isVoided()) {
			return false;
		}
		
		if (field.isDefinitionField()) {
			
			FevDefinitionField definitionField = (FevDefinitionField)field;
			
			if (!definitionField.getDefinitionExpression().isCompletelyDefined(parseContext.getDBState())) {
				return false;
			}
		}
		
		if (field.isDefinitionField()) {
			
			// The containing definition is identified by its master form type and its index in the
			// form, the pair that isDependentOn matches against.
			int addSubIndex = this.getContainingDefinitionField().getIndexInForm();
			
			FevString formTypeOfContainingMasterForm = this.getContainingDefinitionField().getMasterForm().getFormType();
			
			FevDefinitionField definitionField = (FevDefinitionField)field;
			
			if (definitionField.getDefinitionExpression().isDependentOn(formTypeOfContainingMasterForm,addSubIndex,parseContext.getDBState())) {
				return false;
			}
		}
		
		if (field.isFormConstant()) {
			return true;
		}
		
		if (field.isFormRef()) {
			return true;
		}
				
		//Check for recursion i.e. referencing the field that the multiplication or division is occurring within.
		if (getContainingDefinitionField() != null) {
			// Matching is by label equality, and it runs only when a containing definition field
			// exists.
			if (getContainingDefinitionField().getLabel().equals(field.getLabel())) {
				return false;
			}
		}

		if (stateID.equalsIgnoreCase("operand1")) {
			
			//An operand field reference must not be dependent on the reference corresponding to
			//the current state.
			if (field.isDefinitionField()) {
				int multDivIndex = this.getContainingDefinitionField().getIndexInForm();
				FevString formTypeOfContainingMasterForm = this.getContainingDefinitionField().getMasterForm().getFormType();
				FevDefinitionField definitionField = (FevDefinitionField)field;
				
				if (definitionField.getDefinitionExpression().isDependentOn(formTypeOfContainingMasterForm,multDivIndex,parseContext.getDBState())) {
					return false;
				}
			}
			
			// operand1 only has to resolve to a quantity. Compatibility is tested when operand2
			// candidates are checked against it.
			if (!field.resolvesToQuantity(parseContext.getDBState())){
				return false;
			}
			
			return true;
		}
		
		if (stateID.equalsIgnoreCase("operand2")) {
			
			// A divisor or multiplier must resolve to a quantity before its type is cast and
			// compared below.
			if (!field.resolvesToQuantity(parseContext.getDBState())){
				return false;
			}
			
			int multDivIndex = this.getContainingDefinitionField().getIndexInForm();
			FevString formTypeOfContainingMasterForm = this.getContainingDefinitionField().getMasterForm().getFormType();
			
			//An operand field reference must not be dependent on the reference corresponding to
			//the current state.
			if (field.isDefinitionField()) {			
				
				FevDefinitionField definitionField = (FevDefinitionField)field;
				
				if (definitionField.getDefinitionExpression().isDependentOn(formTypeOfContainingMasterForm,multDivIndex,parseContext.getDBState())) {
					return false;
				}
			}
			
			//Check for legality
			FevUnitValueExpressionResultType operand1ResultType = (FevUnitValueExpressionResultType) operand1.getTypeOfExpressionResult(parseContext.getDBState());
			// The candidate's type comes from the field itself, while operand1's comes from its
			// expression. This branch needs operand1 to be chosen, which the layout provides by
			// placing operand2's chooser inside tailGroup.
			FevUnitValueExpressionResultType operand2ResultType = (FevUnitValueExpressionResultType) field.getExpressionResultType(parseContext.getDBState()); 
			
			FevUnitValueExpressionResultType resultType = null;
			
			if (this.multiply) {
				if (!operand1ResultType.isValidForMultiplication(operand2ResultType)) {
					return false;
				}
				else
				{
					resultType = operand1ResultType.getTypeOfProduct(operand2ResultType);
				}
			}
			else
			{
				if (!operand1ResultType.isValidForDivision(operand2ResultType)){
					return false;
				}
				
				resultType = operand1ResultType.getTypeOfQuotient(operand2ResultType);
			}
	
			//If the dimensionality of the unit value would change with reference to the current
			//unit value then do not allow this.
			if (this.unitValueInputSpecification != null && cannotChangeBecauseOfDependencies(parseContext)) {
				// When the definition is used elsewhere and has a specification, the candidate
				// must keep the stored unit dimension. For example, a stored dimension of 50
				// rejects a divisor whose quotient would have a different dimension.
				if (resultType.getUnitDimension() != unitValueInputSpecification.getUnitInputSpecification().getUnitDimension())
				return false;
			}
			
			return true;
		}
		
		Log.fatal("Unknown stateID (%s) calling isFieldAppropriateForChoosing in class: %s",stateID,getClassName());
		
		return false;
	}

	/**
	 * The current paths come from the operands. Unknown IDs are logged and yield null.
	 */
	public FevMasterFormFieldPath getCurrentMasterFormFieldPath(FevParseContext parseContext, String stateID) {
		
		if (stateID.equalsIgnoreCase("operand1")) {
			return operand1.getMasterFormFieldPath();
		}

		if (stateID.equalsIgnoreCase("operand2")) {
			return operand2.getMasterFormFieldPath();
		}
		
		Log.fatal("Unknown stateID (%s) calling getCurrentMasterFormFieldPath in class: %s",stateID,getClassName());
		
		return null;
	}
	
	/**
	 * Applies a field choice to one operand. It guards dimension changes when the definition is
	 * used elsewhere, remembers the last real path, rebuilds the input specification from the
	 * combined type and refreshes messages. Refusals return the cannotChangeDueToDependencies
	 * message and leave the operand as it was.
	 */
	public FevEditingMessages handleFieldSelectedClick(FevParseContext parseContext, FevDIFieldChooserState fieldChooserStateObject, FevMasterFormFieldPath masterFormFieldPath) {
		
		getContainingDefinitionField().getIndexInForm();
		
		getContainingDefinitionField().getMasterForm().getFormType();
		
		String stateID = fieldChooserStateObject.getID();
		
		if (stateID.equalsIgnoreCase("operand1")) {
	
			//If operand 2 has already been chosen and this definition cannot change its units, check that the
			//new operand keeps the operation legal and the result dimension unchanged; otherwise restore
			//the previous operand.

			if (masterFormFieldPath.isPointingToAField() && operand2.isPointingToAField() && cannotChangeBecauseOfDependencies(parseContext)) {
				
				// The current operand1 is saved as a copy and the candidate is applied. The saved
				// copy is restored if the pair becomes illegal or changes the stored unit
				// dimension.
				FevFieldExpression saveOperand1 = operand1.copy(this);
				
				operand1.setMasterFormFieldPath(masterFormFieldPath);
				
				if (!areOperandsLegalForTheOperationType(parseContext.getDBState())){
					operand1 = saveOperand1;
					return new FevEditingMessages(this.getMessageLayoutID(), "cannotChangeDueToDependencies");
				}
				
				FevUnitValueExpressionResultType resultType = getTypeOfOperandsResult(parseContext.getDBState());
				
				if (resultType.getUnitDimension() != unitValueInputSpecification.getUnitInputSpecification().getUnitDimension()) {
					operand1 = saveOperand1;
					return new FevEditingMessages(this.getMessageLayoutID(), "cannotChangeDueToDependencies");
				}
			}

			if (masterFormFieldPath.isPointingToAField()) {
				// Only paths that point at a field are remembered, so clearing the selection
				// leaves the last chosen path available from getPreviousMasterFormFieldPath.
				previousOperand1MasterFormFieldPath = masterFormFieldPath;
			}
			
			operand1.setMasterFormFieldPath(masterFormFieldPath);
			

			if (operand1.isPointingToAField() && operand2.isPointingToAField()) {
				// With both operands chosen, an illegal pair clears operand2 without a message. A
				// legal pair replaces the whole specification with the one from the result type,
				// so digit counts, sign type and unit set earlier are replaced too.
				if (!areOperandsLegalForTheOperationType(parseContext.getDBState())){
					//Reset operand2 and do not display an error message.
					operand2 = new FevFieldExpression(this);
				}
				else
				{
					//Take the input specification from the type of the result.
					unitValueInputSpecification = getTypeOfOperandsResult(parseContext.getDBState()).getUnitValueInputSpecification();
					
					//Rebuild the unit value input specification from its value and unit parts.
					FevUnitInputSpecification unitInputSpecification = unitValueInputSpecification.getUnitInputSpecification();
					
					FevValueInputSpecification valueInputSpecification = unitValueInputSpecification.getValueInputSpecification();
					
					unitValueInputSpecification = new FevUnitValueInputSpecification(valueInputSpecification,unitInputSpecification);					
				}
				
				// Runs after the specification may have changed, so the unit chooser follows the
				// new result unit.
				setResultUnit();
			}
			
			// Refreshes the missing-operand message after every operand1 selection, including one
			// that clears the operand.
			handleMessages();
		}
		else
		if (stateID.equalsIgnoreCase("operand2")) {
			
			//If operand 1 has already been chosen and this definition cannot change its units, check that the
			//new operand keeps the result dimension unchanged; otherwise restore the previous operand.
			
			if (masterFormFieldPath.isPointingToAField() && operand1.isPointingToAField() && cannotChangeBecauseOfDependencies(parseContext)) {
				
				// The locked branch for operand2 checks only the result dimension. Whether the
				// operation is legal is tested for operand2 candidates in
				// isFieldAppropriateForChoosing.
				FevFieldExpression saveOperand2 = operand2.copy(this);
				
				operand2.setMasterFormFieldPath(masterFormFieldPath);
				
				FevUnitValueExpressionResultType resultType = getTypeOfOperandsResult(parseContext.getDBState());
				
				if (resultType.getUnitDimension() != unitValueInputSpecification.getUnitInputSpecification().getUnitDimension()) {
					operand2 = saveOperand2;
					return new FevEditingMessages(this.getMessageLayoutID(), "cannotChangeDueToDependencies");
				}
			}

			if (masterFormFieldPath.isPointingToAField()) {
				previousOperand2MasterFormFieldPath = masterFormFieldPath;
			}

			operand2.setMasterFormFieldPath(masterFormFieldPath);

			//Operand2 is the multiplier or the divisor. Once chosen, take the input specification from the type of the result.
			if (masterFormFieldPath.isPointingToAField()) {
				
				// Any field-pointing selection replaces the specification from the combined type
				// of the two operands, discarding earlier digit, sign and unit settings.
				unitValueInputSpecification = getTypeOfOperandsResult(parseContext.getDBState()).getUnitValueInputSpecification();
				
				//Rebuild the unit value input specification from its value and unit parts.
				FevUnitInputSpecification unitInputSpecification = unitValueInputSpecification.getUnitInputSpecification();
				
				FevValueInputSpecification valueInputSpecification = unitValueInputSpecification.getValueInputSpecification();
				
				unitValueInputSpecification = new FevUnitValueInputSpecification(valueInputSpecification,unitInputSpecification);
			}
			
			if (operand1.isPointingToAField() && operand2.isPointingToAField()) {
				// The unit chooser is resynced only once both operands are set.
				setResultUnit();
			}
			
			// Refreshes the missing-operand message, which is removed once both operands point at
			// fields.
			handleMessages();
		}
		else
		{
			Log.fatal("Unknown stateID (%s) calling handleFieldSelectedClick in class: %s",stateID,getClassName());
		}
				
		return FevEditingMessages.NO_MESSAGE;
	}

	/**
	 * Last field-pointing paths chosen for each operand, recorded in handleFieldSelectedClick.
	 * Each is null until a field is chosen for that operand.
	 */
	private FevMasterFormFieldPath previousOperand1MasterFormFieldPath;
	private FevMasterFormFieldPath previousOperand2MasterFormFieldPath;
	
	public FevMasterFormFieldPath getPreviousMasterFormFieldPath(String stateID) {
		if (stateID.equalsIgnoreCase("operand1")) {
			return previousOperand1MasterFormFieldPath;
		}
		
		if (stateID.equalsIgnoreCase("operand2")) {
			return previousOperand2MasterFormFieldPath;
		}
		
		Log.fatal("Unknown stateID (%s) calling getPreviousMasterFormFieldPath in class: %s",stateID,getClassName());
		
		return null;
	}
	
	/**
	 * Keeps unitChooserCurrentUnitTypeID in line with the first unit of the specification. A
	 * positive ID whose unit has another dimension is replaced by the result unit's ID; for
	 * example, a length unit gives way to an area unit after the operands change to produce an
	 * area. -1 adopts the result unit, while -2 and other values are left alone. It reads the
	 * specification field directly, so that field must be set.
	 */
	private void setResultUnit() {
		
		FevUnitInputSpecification unitInputSpecification = unitValueInputSpecification.getUnitInputSpecification();
		FevUnit unit = unitInputSpecification.getUnits().get(0);
		
		if (unitChooserCurrentUnitTypeID > 0) {
			
			//If the unit chosen in the unit chooser no longer has the dimension of the result unit,
			//switch to the result unit.
			
			FevUnit resultUnit = FevUnitDefinitions.getUnitByID(unitChooserCurrentUnitTypeID);
			
			if (resultUnit.getUnitDimension() != unit.getUnitDimension()) {
				unitChooserCurrentUnitTypeID = unit.getUnitID();
			}
		}
		else
		if (unitChooserCurrentUnitTypeID == -1) { 
			unitChooserCurrentUnitTypeID = unit.getUnitID();
		}
	}

	@Override
	public FevStatefulValue getStatefulValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
		// stateID is not consulted, since the divide-by-zero entry is the only value entry. The
		// value is paired with its edit state and the value edit spec of the result specification.
		return new FevStatefulValue(divideByZeroResult,valueEditState,getUnitValueInputSpecification().getValueInputSpecification().getValueEditSpec());
	}

	@Override
	public FevValueEditSpec getValueEditSpecFromLayoutableObject(FevParseContext parseContext,String stateID) {
		return getUnitValueInputSpecification().getValueInputSpecification().getValueEditSpec();
	}
	
	public FevEditingMessages handleStateEventValueChange(FevParseContext parseContext, FevDIValueEntryState dataEntryStateObject, FevStatefulValue updatedStatefulValue) {
		
		// Stores both the edit state and the value from the editor, then refreshes the messages.
		valueEditState = updatedStatefulValue.getValueEditState();
		divideByZeroResult = updatedStatefulValue.getValue();

		handleMessages();
		
		return FevEditingMessages.NO_MESSAGE;
	}
	
	/**
	 * Returns the unit chooser state described at its field. Unknown chooser IDs are logged and
	 * yield -1.
	 */
	public int getChosenUnitTypeID(FevParseContext parseContext, FevDIUnitChooserState unitChooserState) {
		
		if (unitChooserState.getID().equalsIgnoreCase("unitChooser")) {
			return unitChooserCurrentUnitTypeID;
		}
		
		
		Log.fatal("Unknown unit chooser stateID : %s",unitChooserState.getID());
		
		return -1;
	}

	/**
	 * A positive pick installs a specification whose unit list holds just that unit, keeping the
	 * value specification and unit position. If a unit had already been chosen (previous ID
	 * positive), the chooser ID becomes -2 instead of the new unit; for example, previous 7 and
	 * pick 12 give a specification in unit 12 and an ID of -2. A first pick after -1 keeps the
	 * picked ID. Non-positive IDs are stored as given and leave the specification unchanged.
	 */
	public FevEditingMessages handleUnitSelectedClick(FevParseContext parseContext, FevDIUnitChooserState unitChooserState, int unitID) {

		if (unitChooserState.getID().equalsIgnoreCase("unitChooser")) {
			
			int previousUnitChooserCurrentUnitTypeID = unitChooserCurrentUnitTypeID;
			
			unitChooserCurrentUnitTypeID = unitID;
			
			//Make a copy of the unit input specification but only change the base type of the unit to that
			//chosen by the user.
			
			if (unitID > 0) {
				
				
				//Create unit array list
				ArrayList  <FevUnit> units = new ArrayList<FevUnit>();
				
				FevUnit unit = FevUnitDefinitions.getUnitByID(unitChooserCurrentUnitTypeID);
				
				units.add(unit);
				
				FevUnitInputSpecification unitInputSpecification = getUnitValueInputSpecification().getUnitInputSpecification();
				
				unitInputSpecification = new FevUnitInputSpecification(units,unitInputSpecification.getUnitPositionSpecification());
				
				setUnitValueInputSpecification(new FevUnitValueInputSpecification(getUnitValueInputSpecification().getValueInputSpecification(),unitInputSpecification));
				
				//Mark the unit chooser as reset when a unit had already been chosen before.
				if (previousUnitChooserCurrentUnitTypeID > 0) {
					unitChooserCurrentUnitTypeID = -2;
				}
			}
			else
			{
				unitChooserCurrentUnitTypeID = unitID;
			}
			
			return FevEditingMessages.NO_MESSAGE;
		}

		Log.fatal("Unknown unit chooser stateID : %s",unitChooserState.getID());
		
		return FevEditingMessages.NO_MESSAGE;
	}

	/**
	 * Reports the dimension of the result type for the unit chooser. Dimension 50 is logged as
	 * fatal, because currency results are handled by the currency chooser group, which the
	 * visibility rules show in that case.
	 */
	public int getUnitChooserDimensionalityRestriction(FevParseContext parseContext, String stateID){

		if (stateID.equalsIgnoreCase("unitChooser")) {
		
			int dimensionality = ((FevUnitValueExpressionResultType)getTypeOfExpressionResult(parseContext.getDBState())).getUnitDimension();
			
			if (dimensionality == 50) {
				Log.fatal("Cannot pass currency dimensionality to the unit chooser");
			}
			
			return dimensionality;
		}
		
		Log.fatal("Unknown unit chooser stateID : %s", stateID);
		return -1;
	}

	/**
	 * When dependencies lock the definition, only units with the stored unit dimension are
	 * offered; otherwise every unit is accepted.
	 */
	public boolean isUnitIDAppropriate(FevParseContext parseContext, int unitID, String stateID) {
		
		//If this definition cannot change its units due to dependencies then check
		//if the unit being chosen has the same dimensionality as the unit currently used.
		
		if (cannotChangeBecauseOfDependencies(parseContext)) {
			return unitValueInputSpecification.getUnitInputSpecification().getUnitDimension() == FevUnitDefinitions.getUnitByID(unitID).getUnitDimension(); 
		}
		
		return true;
	}

	/**
	 * Currency chooser state: -1 at first and after a positive pick, -2 after a non-positive pick.
	 */
	int currencyChooserCurrentChosenUnitTypeID = -1;

	public int getChosenCurrencyTypeID(FevParseContext parseContext, FevDICurrencyChooserState currencyChooserState) {
		if (currencyChooserState.getID().equalsIgnoreCase("currencyChooser")) {
			return currencyChooserCurrentChosenUnitTypeID;
		}
		
		Log.fatal("Unknown currency chooser id: %s",currencyChooserState.getID());
		
		return -1;
	}

	/**
	 * A positive currency ID builds a one-unit specification in the same way as the unit chooser,
	 * keeping the value specification and unit position, then resets the chooser to -1.
	 */
	public FevEditingMessages handleCurrencySelectedClick(FevParseContext parseContext, FevDICurrencyChooserState currencyChooserState, int currencyID) {

		if (currencyChooserState.getID().equalsIgnoreCase("currencyChooser")) {
			
			//Make a copy of the unit input specification but only change the base type of the unit to that
			//chosen by the user.
			
			if (currencyID > 0) {
				//Create unit array list
				ArrayList<FevUnit> units = new ArrayList<FevUnit>();
				
				FevUnit unit = FevUnitDefinitions.getUnitByID(currencyID);
				
				units.add(unit);
				
				FevUnitInputSpecification unitInputSpecification = getUnitValueInputSpecification().getUnitInputSpecification();
				
				unitInputSpecification = new FevUnitInputSpecification(units,unitInputSpecification.getUnitPositionSpecification());
				
				setUnitValueInputSpecification(new FevUnitValueInputSpecification(getUnitValueInputSpecification().getValueInputSpecification(),unitInputSpecification));
				
				//Reset the chosen currency ID.
				currencyChooserCurrentChosenUnitTypeID = -1;
			}
			else
			{
				currencyChooserCurrentChosenUnitTypeID = -2; 
			}
			
			return FevEditingMessages.NO_MESSAGE; 
		}
		
		Log.fatal("Unknown currency chooser id: %s",currencyChooserState.getID());
		
		return FevEditingMessages.NO_MESSAGE;
	}

	/**
	 * Offers the currencies the exchange database lists for the current period. Unknown chooser
	 * IDs are logged and yield null.
	 */
	public ArrayList<FevCurrencyUnit> getFullListOfAppropriateCurrencies(FevParseContext parseContext, String stateID) {
		FevCurrencyExchangeDB currencyExchangeDB = FevCommonMain.returnCurrencyExchangeDB();
		
		if (stateID.equalsIgnoreCase("currencyChooser")) {
			
			return currencyExchangeDB.getCurrenciesForCurrentPeriod();
		}
		
		Log.fatal("Unknown currency chooser id: %s",stateID);
		
		return null;
	}

	public void setBeingEdited(boolean beingEdited, FevDBState dbState) {
		
		// isBeingEdited() is read before the superclass call, so the tests compare the requested
		// state with the previous one. Leaving edit mode removes messages, entering it rebuilds
		// them, and a repeated call changes nothing.
		if (!beingEdited && isBeingEdited()) {
			removeAllMessages();
		}
		else if (beingEdited && !isBeingEdited()) {
			handleMessages();
		}
		
		super.setBeingEdited(beingEdited, dbState);
	}
	
	private void handleMessages() {
		
		// Clears the missing-operand message, then sets it again if either operand path does not
		// point at a field.
		removeAllMessages();
		
		if (!operand1.getMasterFormFieldPath().isPointingToAField() || !operand2.getMasterFormFieldPath().isPointingToAField()) {
			setOperandsMustBeChosenMessage();
		}
	}
	
	public boolean isCompletelyDefined(FevDBState dbState) {
		// Complete once both operands point at fields. isFieldAppropriateForChoosing relies on
		// this to keep incomplete definitions out of field choosers.
		return operand1.isPointingToAField() && operand2.isPointingToAField();
	}
	
	private void removeAllMessages() {
		removeOperandsMustBeChosenMessage();
	}

	/**
	 * Message ID offset, added to getUniqueErrorMessageID so that setting and removing the message
	 * address the same entry.
	 */
	private static final int ERROR_ID_OPERANDS_NOT_FULLY_CHOSEN = 1;
	
	private void setOperandsMustBeChosenMessage() {
		setErrorMessageAgainstField(getMessageLayoutID(),"operandsMustBeChosen", ERROR_ID_OPERANDS_NOT_FULLY_CHOSEN + getUniqueErrorMessageID());
	}

	private void removeOperandsMustBeChosenMessage() {
		removeErrorMessageFromField(ERROR_ID_OPERANDS_NOT_FULLY_CHOSEN + getUniqueErrorMessageID()); 
	}
	
	// MESSAGES
	private static final String MESSAGE_SCRIPT = "^layout:multDivExpressionMessages^" +
	"^view:messages^" +
	
	"^message:multiplyOperation:" +
	"multiply" + 
	"^" +
	
	"^message:divideOperation:" +
	"divide" + 
	"^" +

	"^message:operandsMustBeChosen:" +
	"Both fields to be multiplied or divided must be chosen in definition ~ownerFieldName~." +
	"^" +

	"^message:aboveMaxDigitsBefore:" +
	"We are sorry but you cannot exceed the Formever maximum\n" +
	"number of digits before the decimal, which is ~formeverMaximumNumberBefore~ digits." +
	"^" +

	"^message:aboveMaxDigitsAfter:" +
	"We are sorry but you cannot exceed the Formever maximum\n" +
	"number of digits after the decimal, which is ~formeverMaximumNumberAfter~ digits." +
	"^" +

	"^message:cannotSetAllDigitsToZero:" +
	"We are sorry but there must be at least\n" +
	"one digit before or after the decimal." +
	"^" +

	"^message:cannotChangeDueToDependencies:" +
	"We are sorry but this definition is used elsewhere\n" +
	"and hence cannot change its units.\n Dependencies\n ~dependencies~" +
	"^" +
	
	"^/view^" +
	"^/layout^";

	/**
	 * Message texts looked up under getMessageLayoutID. Placeholders such as ~ownerFieldName~ and
	 * ~dependencies~ are filled through the proxy mechanism.
	 */
	public static FevString getStaticMessageScript() {
		return new FevString(MESSAGE_SCRIPT);
	}
	
	/**
	 * Must equal the layout name at the head of MESSAGE_SCRIPT, because every message lookup in
	 * this class goes by this ID.
	 */
	public static String getMessageLayoutID() {
		return "multDivExpressionMessages";
	}
}
