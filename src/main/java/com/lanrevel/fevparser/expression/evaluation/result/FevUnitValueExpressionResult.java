/*
 * Wraps a unit value produced by evaluating an expression, with a result type carrying its input
 * specification, and provides arithmetic, ordering, rendering and JSON encoding for it. Each
 * arithmetic method checks its operands and delegates the math to FevUnitValue, then wraps the
 * outcome in a new result. Addition and subtraction reuse the left operand's input specification
 * and turn arithmetic exceptions into error results. Multiplication and division take a derived
 * product or quotient type from the result type.
 */
package com.lanrevel.fevparser.expression.evaluation.result;

import com.lanrevel.fev.fevatomic.inputspecification.FevUnitValueInputSpecification;
import com.lanrevel.fev.fevatomic.quantity.FevQuantity;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValue;
import com.lanrevel.fev.fevatomic.quantity.value.FevArithmeticException;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.type.FevErrorExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevUnitValueExpressionResultType;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevUnitValueTextBlockTermReportFormatSpec;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.util.Log;

public class FevUnitValueExpressionResult extends FevExpressionResult {
	
	/**
	 * Stored as given, so it may be null; getUnitValueResult reports that case, but the arithmetic
	 * methods and getTextBlock read the field directly.
	 */
	private FevUnitValue unitValueResult; 
	
	public FevUnitValueExpressionResult(FevUnitValueExpressionResultType 
			                                     unitValueExpressionResultType,
			                                  FevUnitValue unitValueResult) {
	
		super(unitValueExpressionResultType);
		this.unitValueResult = unitValueResult;
	}
	
	public FevUnitValue getUnitValueResult() {
		if (unitValueResult == null) {
			Log.fatal("Attempt to convert non numeric evaluation type to a unit value. %s", this);
		}
		return unitValueResult;
	}
	
	public FevUnitValueExpressionResultType getUnitValueExpressionResultType() {
		FevExpressionResultType expressionResultType = getExpressionResultType();
		if (!(expressionResultType instanceof FevUnitValueExpressionResultType)) {
			Log.fatal("Expecting FevUnitValueExpressionResultType. Found: %s", 
					   expressionResultType.getClassName());
	      }
		return (FevUnitValueExpressionResultType) expressionResultType;
	}
	
	@Override
	public FevTextBlock getTextBlock(FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec,	FevFont font) {
		
		// Formatting needs a unit-value format spec, which receives both the value and the
		// caller's font.
		if (!(textBlockTermReportFormatSpec instanceof 
			  FevUnitValueTextBlockTermReportFormatSpec)) {
			Log.fatal("Expecting FevUnitValueTextBlockTermReportFormatSpec. " +
					          "Found: %s", textBlockTermReportFormatSpec.getClassName());
		}
		FevUnitValueTextBlockTermReportFormatSpec unitValueTextBlockTermReportFormatSpec = 
			(FevUnitValueTextBlockTermReportFormatSpec)textBlockTermReportFormatSpec;

		return unitValueTextBlockTermReportFormatSpec.getTextBlock(unitValueResult, font);
	}
	
	/**
	 * Each operand is checked separately, so the Log.fatal message names the one that fails.
	 * Callers pass this and a typed argument, so only a null second operand can fail.
	 */
	private static void checkArithmeticOperands(FevExpressionResult operand1, 
			                                    FevExpressionResult operand2) {
		if (!(operand1 instanceof FevUnitValueExpressionResult)) {
			Log.fatal("Operand is not arithmetic. %s", operand1);
		}
		if (!(operand2 instanceof FevUnitValueExpressionResult)) {
			Log.fatal("Operand is not arithmetic. %s", operand2);
		}
	}
	
	public FevExpressionResult plus(FevUnitValueExpressionResult addend, FevExecutionContext executionContext) {

		checkArithmeticOperands(this, addend);
		
		// Addition is refused up front when canBeAddedTo says the two values cannot be combined.
		if (!this.unitValueResult.canBeAddedTo(addend.unitValueResult)) {
			Log.fatal("Incompatible addition between: %s and %s", 
					this.unitValueResult, addend.unitValueResult);
		}
		FevUnitValue sum = null;
		// A FevArithmeticException from the addition becomes an error result carrying the
		// exception's editing messages, so the caller gets a result object rather than an
		// exception.
		try {
		    sum	= this.unitValueResult.plus(addend.unitValueResult, executionContext);

		} catch (FevArithmeticException e) {
			
			return new FevErrorExpressionResult(new FevErrorExpressionResultType(), e.getEditingMessages());
		} 
		// The sum is typed with this left operand's input specification; the addend's
		// specification is not used.
		FevUnitValueInputSpecification unitValueInputSpecification = 
			this.getUnitValueExpressionResultType().getUnitValueInputSpecification();
		return new FevUnitValueExpressionResult(new FevUnitValueExpressionResultType(unitValueInputSpecification), sum);
	}
	
	public FevExpressionResult subtract(FevUnitValueExpressionResult minuend, FevExecutionContext executionContext) {
		checkArithmeticOperands(this, minuend);
		FevUnitValue difference = null;
		// Handled like plus: an arithmetic failure becomes an error result, otherwise the
		// difference is typed with this operand's input specification.
		try {
		    difference = this.unitValueResult.subtract(minuend.unitValueResult, executionContext);
		} catch (FevArithmeticException e) {
			return new FevErrorExpressionResult(new FevErrorExpressionResultType(), e.getEditingMessages());
		}
		FevUnitValueInputSpecification unitValueInputSpecification = 
			this.getUnitValueExpressionResultType().getUnitValueInputSpecification();
		return new FevUnitValueExpressionResult(new FevUnitValueExpressionResultType(unitValueInputSpecification), difference);
	}
	
	
	public FevExpressionResult multiply(FevUnitValueExpressionResult multiplier, FevExecutionContext executionContext) {
		checkArithmeticOperands(this, multiplier);
		FevUnitValue product = 
			this.unitValueResult.multiply(multiplier.unitValueResult, executionContext);
		// The product's type comes from getTypeOfProduct, which combines both operands' result
		// types instead of reusing this operand's specification.
		FevUnitValueExpressionResultType typeOfProduct = 
			this.getUnitValueExpressionResultType().getTypeOfProduct(multiplier.getUnitValueExpressionResultType());
		return new FevUnitValueExpressionResult(typeOfProduct, product);
	}
	
	public FevExpressionResult divide(FevUnitValueExpressionResult divisor, FevExecutionContext executionContext) {
		checkArithmeticOperands(this, divisor);
		FevUnitValue quotient = 
			this.unitValueResult.divide(divisor.unitValueResult, executionContext);
		// Mirrors multiply: the value comes from FevUnitValue.divide and the type from
		// getTypeOfQuotient on both operands' types.
		FevUnitValueExpressionResultType typeOfQuotient = 
			this.getUnitValueExpressionResultType().getTypeOfQuotient(divisor.getUnitValueExpressionResultType());
		return new FevUnitValueExpressionResult(typeOfQuotient, quotient);
	}
		
	@Override
	protected int specializedCompareTo(FevExpressionResult comparee, FevExecutionContext executionContext) {
	
		FevUnitValueExpressionResult unitValueExpressionResult = (FevUnitValueExpressionResult)comparee;
		// Ordering runs through FevUnitValue.compareTo with the execution context, and the
		// comparee's value passes through its null-reporting getter.
		return unitValueResult.compareTo(unitValueExpressionResult.getUnitValueResult(), executionContext);
	}
	
	@Override
	public boolean specializedEncodeToJSON(FevJSONObjectValue objectValue) {
		
		FevUnitValue unitValue = getUnitValueResult();
		// The value is wrapped in a FevQuantity with a null first argument so that
		// getSpecializedJSONObject can produce its JSON form, which is then stored under
		// "field_data".
		FevQuantity q = new FevQuantity(null, unitValue);
		FevJSONObjectValue fieldDataJSONObject = q.getSpecializedJSONObject();
		/* add the quantity object into the field_data */
		objectValue.add("field_data", fieldDataJSONObject);
		return true;
	}
	
}
