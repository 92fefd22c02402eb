/*
 * Serves as the base of all expression result types. Each subclass passes one int constant to the
 * constructor, and the is*Type predicates classify by comparing that constant. The stream form is
 * the constant as an int, then a version byte, then whatever writeSpecializedData emits.
 * constructFevExpressionResultTypeFromInputStream reads that header, picks the subclass from the
 * constant, applies the stored version and lets the subclass read its own data. Several methods
 * here apply only to particular subclasses, and the base versions report through Log.fatal.
 */
package com.lanrevel.fevparser.expression.evaluation.type;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

public abstract class FevExpressionResultType extends FevObject implements FevStreamable {

	/**
	 * This is also the starting value of resultTypeConstant. Because it lies below
	 * EXPRESSION_RESULT_BASE, isValidResultTypeConstant rejects it.
	 */
	public static final int EXPRESSION_RESULT_ERROR = -1;

	/**
	 * Valid constants count up from here: UNIT_VALUE is 64 and IMAGE is 64 + 13 = 77.
	 */
	public static final int EXPRESSION_RESULT_BASE = 64;

	public static final int EXPRESSION_RESULT_UNIT_VALUE = EXPRESSION_RESULT_BASE;
	public static final int EXPRESSION_RESULT_TEXT_BLOCK = EXPRESSION_RESULT_BASE + 1;
	public static final int EXPRESSION_RESULT_BOOLEAN = EXPRESSION_RESULT_BASE + 2;
	public static final int EXPRESSION_RESULT_FORM = EXPRESSION_RESULT_BASE + 3;
	public static final int EXPRESSION_RESULT_DATE = EXPRESSION_RESULT_BASE + 4;
	public static final int EXPRESSION_RESULT_FORM_STACK = EXPRESSION_RESULT_BASE +5;
	public static final int EXPRESSION_RESULT_ACCOUNTING_PERIOD = EXPRESSION_RESULT_BASE + 6;
	public static final int EXPRESSION_RESULT_FISCAL_YEAR = EXPRESSION_RESULT_BASE + 7;
	public static final int EXPRESSION_RESULT_FORM_REF = EXPRESSION_RESULT_BASE + 8;
	public static final int EXPRESSION_RESULT_TIMESTAMP = EXPRESSION_RESULT_BASE + 9;
	public static final int EXPRESSION_RESULT_CHOICE = EXPRESSION_RESULT_BASE + 10;
	public static final int EXPRESSION_RESULT_PATTERN_PART = EXPRESSION_RESULT_BASE + 11;
	public static final int EXPRESSION_RESULT_INK_COLOR = EXPRESSION_RESULT_BASE + 12;
	public static final int EXPRESSION_RESULT_IMAGE = EXPRESSION_RESULT_BASE + 13;
	/**
	 * This is the inclusive upper bound for isValidResultTypeConstant and equals the IMAGE
	 * constant. A new constant needs this raised and a case added to the factory switch. 77 fits
	 * in a byte.
	 */
	public static final byte MAX_EXPRESSION_RESULT_CONSTANT = EXPRESSION_RESULT_BASE + 13;

	/**
	 * This is the format version of the subclass data. It is written after the constant, and it
	 * must be set before readSpecializedData dispatches on it.
	 */
	private byte version = 0;

	private int resultTypeConstant = EXPRESSION_RESULT_ERROR;

	protected FevExpressionResultType(int resultTypeConstant) {
		this.resultTypeConstant = resultTypeConstant;
	}

	public int getResultTypeConstant() {
		return resultTypeConstant;
	}

	protected byte getVersion() {
		return version;
	}

	protected void setVersion(byte version) {
		this.version = version;
	}

	public boolean isErrorResultType() {
		return resultTypeConstant == EXPRESSION_RESULT_ERROR;
	}

	public boolean isUnitValueType() {
		return resultTypeConstant == EXPRESSION_RESULT_UNIT_VALUE;
	}

	public boolean isFormStackType() {
		return resultTypeConstant == EXPRESSION_RESULT_FORM_STACK;
	}

	public boolean isFormType() {
		return resultTypeConstant == EXPRESSION_RESULT_FORM;
	}

	public boolean isBooleanType() {
		return resultTypeConstant == EXPRESSION_RESULT_BOOLEAN;
	}

	/**
	 * The base version reports through Log.fatal and returns false if that call returns. dbState
	 * is not consulted.
	 */
	public boolean isTopLevelFormStackType(FevDBState dbState) {
		Log.fatal("isTopLevelFormStackType(dbState) should only be ce called on a FevFormStackExpressionResultType");
		return false;
	}

	public boolean isSystemFormStackType() {
		Log.fatal("isSystemFormStackType(dbState) should only be ce called on a FevFormStackExpressionResultType");
		return false;
	}

	public boolean isAccountingPeriodType() {
		return resultTypeConstant == EXPRESSION_RESULT_ACCOUNTING_PERIOD;
	}

	public boolean isFiscalYearType() {
		return resultTypeConstant == EXPRESSION_RESULT_FISCAL_YEAR;
	}

	public boolean isDateType() {
		return resultTypeConstant == EXPRESSION_RESULT_DATE;
	}

	public boolean isImageType() {
		return resultTypeConstant == EXPRESSION_RESULT_IMAGE;
	}

	public boolean isTimestampType() {
		return resultTypeConstant == EXPRESSION_RESULT_TIMESTAMP;
	}

	public boolean isTextBlockType() {
		return resultTypeConstant == EXPRESSION_RESULT_TEXT_BLOCK;
	}

	public boolean isChoiceType() {
		return resultTypeConstant == EXPRESSION_RESULT_CHOICE;
	}

	public boolean isPatternPartType() {
		return resultTypeConstant == EXPRESSION_RESULT_PATTERN_PART;
	}
	
	/**
	 * The check is inclusive on both ends. For example, 70 (ACCOUNTING_PERIOD) passes, while 78
	 * and -1 (ERROR) fail.
	 */
	public static boolean isValidResultTypeConstant(int resultTypeConstant) {
		return EXPRESSION_RESULT_BASE <= resultTypeConstant && resultTypeConstant <= MAX_EXPRESSION_RESULT_CONSTANT;
	}

	public abstract FevTextBlock getTextBlockModel(FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec, FevDBState dbState);

	public abstract FevExpressionResult getDefaultExpressionResult();

	/**
	 * The base versions of these unit-value operations report through Log.fatal with the runtime
	 * class name, then return false or null.
	 */
	public boolean hasSameDimensionality(FevExpressionResultType comparee) {
		Log.fatal("Should not be called on this class %s.", getClassName());
		return false;
	}

	public FevUnitValueExpressionResultType getTypeOfProduct(FevUnitValueExpressionResultType multiplier) {
		Log.fatal("Should not be called on this class %s.", getClassName());
		return null;
	}

	public FevUnitValueExpressionResultType getTypeOfQuotient(FevUnitValueExpressionResultType divisor) {
		Log.fatal("Should not be called on this class %s.", getClassName());
		return null;
	}

	// FevStreamable Methods

	public void write(FevOutputStream out) throws FevStreamException {
		// The order here (int constant, version byte, subclass data) must match both read and the
		// static factory.
		out.writeInt(resultTypeConstant);
		out.writeByte(version);
		writeSpecializedData(out);
	}

	public abstract void writeSpecializedData(FevOutputStream out) throws FevStreamException;

	/**
	 * This overwrites the constant already held by this instance with the stream's value, so the
	 * type this object reports follows the stream, not its class.
	 */
	public void read(FevInputStream in) throws FevStreamException {
		resultTypeConstant = in.readInt();
		version = in.readByte();
		readSpecializedData(in);
	}

	public abstract void readSpecializedData(FevInputStream in) throws FevStreamException;

	// class methods

	public static FevExpressionResultType constructFevExpressionResultTypeFromInputStream(FevInputStream in) throws FevStreamException {
		FevExpressionResultType expressionResultType = null;

		// The header is consumed before any subclass is built. The subclass constructor's
		// CURRENT_VERSION is then replaced by this stored byte.
		int resultTypeConstant = in.readInt();
		byte version = in.readByte();

		switch (resultTypeConstant) {
		case EXPRESSION_RESULT_UNIT_VALUE:
			expressionResultType = new FevUnitValueExpressionResultType();
			break;

		case EXPRESSION_RESULT_TEXT_BLOCK:
			expressionResultType = new FevTextBlockExpressionResultType();
			break;

		case EXPRESSION_RESULT_BOOLEAN:
			expressionResultType = new FevBooleanExpressionResultType();
			break;

		case EXPRESSION_RESULT_FORM:
			expressionResultType = new FevFormExpressionResultType();
			break;

		case EXPRESSION_RESULT_DATE:
			expressionResultType = new FevDateExpressionResultType();
			break;

		case EXPRESSION_RESULT_FORM_STACK:
			expressionResultType = new FevFormStackExpressionResultType();
			break;

		case EXPRESSION_RESULT_ACCOUNTING_PERIOD:
			expressionResultType = new FevAccountingPeriodExpressionResultType();
			break;

		case EXPRESSION_RESULT_FISCAL_YEAR:
			expressionResultType =  new FevFiscalYearExpressionResultType();
			break;

		// FORM_REF builds the same subclass as FORM.
		case EXPRESSION_RESULT_FORM_REF:
			expressionResultType = new FevFormExpressionResultType();
			break;

		case EXPRESSION_RESULT_TIMESTAMP:
			expressionResultType = new FevTimestampExpressionResultType();
			break;

		case EXPRESSION_RESULT_CHOICE:
			expressionResultType =  new FevChoiceExpressionResultType();
			break;
			
		case EXPRESSION_RESULT_PATTERN_PART:
			expressionResultType =  new FevPatternPartExpressionResultType();
			break;
			
		case EXPRESSION_RESULT_INK_COLOR:
			expressionResultType =  new FevInkColorExpressionResultType();
			break;
			
		case EXPRESSION_RESULT_IMAGE:
			expressionResultType =  new FevImageExpressionResultType();
			break;
		
		// Any other constant ends up here, including EXPRESSION_RESULT_ERROR. If Log.fatal
		// returns, null is returned with any subclass data left unread.
		default:
			Log.fatal("Unknown expression evaluation type constant: %d", resultTypeConstant);
			return null;
		}

		// This must precede readSpecializedData, whose switch reads getVersion(). Otherwise the
		// constructor's version, not the stored one, would choose the branch.
		expressionResultType.setVersion(version);
		expressionResultType.readSpecializedData(in);

		return expressionResultType;
	}
}
