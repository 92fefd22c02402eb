package com.lanrevel.fev.editor.stateful;

import com.lanrevel.fev.editor.editspec.ancillary.FevValueEditSpec;
import com.lanrevel.fev.editor.editstate.FevValueFieldEditState;
import com.lanrevel.fev.fevatomic.quantity.FevQuantity;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

/**
 * 
 * FevStatefulValue completely takes care of editing internally.
 * External objects can <b>not</b> modify the state of the FevStatefulValue.
 * External objects can only replace the existing FevStatefulValue with a new one.
 * 
 * value is an abstract numeric entity. Only valid editing operations are performed on the value.
 *
 */

public class FevStatefulValue extends FevObject{

	/**
	 * The alias has the same value, so the two constants compare equal.
	 */
	public static final int VALUE_STATE_UNENTERED = 1000;
	public static final int VALUE_STATE_LEFT_ = VALUE_STATE_UNENTERED;
	
	private FevValue value;
	/**
	 * Cursor convention: 0 is just left of the decimal point, k > 0 is the k-th integer digit
	 * counted leftwards from it, and -1 is the first fractional digit. With f fractional digits,
	 * -f-1 is the end position past the last one.
	 */
	private FevValueFieldEditState valueEditState;
	private FevValueEditSpec valueEditSpec;
	
	public FevStatefulValue(FevValue value, FevValueFieldEditState valueEditState, FevValueEditSpec valueEditSpec) {
		this.value = value;
		this.valueEditState = valueEditState;
		this.valueEditSpec = valueEditSpec;
		// Every instance is built through this constructor, so with no integer digits in the spec
		// the cursor is never left in the integer part.
		if (valueEditSpec.getNumberOfDigitsBeforeDecimalPoint() == 0 &&
				valueEditState.getCursorPosition() >= 0) {
			// No integer digits allowed: the cursor must be after the decimal point.
			this.valueEditState = valueEditState.getCopyWithChangedCursorPosition(-1);
		}
	}

	public FevValue getValue() {
		return value;
	}
	public FevValueFieldEditState getValueEditState() {
		return valueEditState;
	}
	public FevValueEditSpec getValueEditSpec() {
		return valueEditSpec;
	}
	public int getCursorPosition() {
		return valueEditState.getCursorPosition();
	}
	
	/*
	 * Operations on Stateful Value.
	 * Most of the operations are used to handle value input.
	 * 
	 */
	public FevStatefulValue getCopyWithUpdatedValueEditState(FevValueFieldEditState valueEditState) {
		// Only the edit state is replaced, and the constructor may still move its cursor to -1.
		return new FevStatefulValue(value, valueEditState, getValueEditSpec());
	}
	public FevStatefulValue clear() {
		// The value is reset to zero and the cursor to 0, or to -1 when the spec allows no integer
		// digits.
		FevValue clearedValue = new FevValue(0);
		FevValueFieldEditState updatedValueEditState;
		if (valueEditSpec.getNumberOfDigitsBeforeDecimalPoint() > 0) {
			updatedValueEditState = valueEditState.getCopyWithChangedCursorPosition(0);
		}else {
			updatedValueEditState = valueEditState.getCopyWithChangedCursorPosition(-1);
		}
		return new FevStatefulValue(clearedValue, updatedValueEditState, valueEditSpec);
	}
	/**
	 * The constructor still applies the no-integer-digits rule to the new position.
	 */
	private FevStatefulValue moveCursorAbsolute(FevValue newValue, int newCursorPosition) {
		FevValueFieldEditState updatedValueEditState = valueEditState.getCopyWithChangedCursorPosition(newCursorPosition);
		return new FevStatefulValue(newValue, updatedValueEditState, valueEditSpec);
	}
	/**
	 * In the integer part the cursor stays put, so repeated typing overwrites the same digit.
	 */
	public FevStatefulValue replaceDigit(int digit) {
		int decimalPlaceOfCursor = valueEditState.getCursorPosition();
		FevValueFieldEditState updatedValueEditState = valueEditState;
		FevValue updatedValue = value.replaceDigit(digit, decimalPlaceOfCursor);
		// After the decimal point the cursor advances to the next fractional digit.
		if (!isBeforeDecimalPoint()) {
			int cursorPosition = valueEditState.getCursorPosition();
			// The cursor stops at the end position. With 2 fractional digits it goes from -1 to -2
			// to -3 and then stays at -3.
			if (-decimalPlaceOfCursor <= valueEditSpec.getNumberOfDigitsAfterDecimalPoint()) {
				updatedValueEditState = valueEditState.getCopyWithChangedCursorPosition(cursorPosition-1);
			}
		}
		return new FevStatefulValue(updatedValue, updatedValueEditState, valueEditSpec);
	}
	/**
	 * Same as replaceDigit, but the cursor does not move, even after the decimal point.
	 */
	public FevStatefulValue replaceDigitLeavingCursorAlone(int digit) {
		int decimalPlaceOfCursor = valueEditState.getCursorPosition();
		FevValueFieldEditState updatedValueEditState = valueEditState;
		FevValue updatedValue = value.replaceDigit(digit, decimalPlaceOfCursor);
		
		return new FevStatefulValue(updatedValue, updatedValueEditState, valueEditSpec);
	}
	public FevStatefulValue insertDigit(int digit) {
		int decimalPlacePositionOfCursor = valueEditState.getCursorPosition();
		FevValue updatedValue = value.insertDigit(digit, decimalPlacePositionOfCursor);
		// The cursor is kept as it is, so the new digit lands at the cursor's place.
		return new FevStatefulValue(updatedValue, valueEditState, valueEditSpec);
	}
	public FevStatefulValue removeDigit() {
		int decimalPlacePositionOfCursor = valueEditState.getCursorPosition();
		FevValue updatedValue = value.removeDigit(decimalPlacePositionOfCursor);
		// Adjust state after removal.
		FevValueFieldEditState updatedValueEditState = valueEditState;
		int numberDigits = updatedValue.getNumberDigitsInIntegerPart();
		// If the cursor now lies past the remaining integer digits, it is pulled back to the new
		// digit count.
		if (decimalPlacePositionOfCursor > numberDigits) {
			updatedValueEditState = valueEditState.getCopyWithChangedCursorPosition(numberDigits);
		}
		return new FevStatefulValue(updatedValue, updatedValueEditState, valueEditSpec);
	}
	public FevStatefulValue backspace() {
		Log.fatal("not implemented yet");
		return null;
	}
	/**
	 * Toggles between the first fractional position (-1) and the position just before the decimal
	 * point (0).
	 */
	public FevStatefulValue decimalPointEntry() {
		if (isBeforeDecimalPoint()) {
			return moveCursorAbsolute(value, -1);
		}else {
			return moveCursorAbsolute(value, 0);
		}
	}
	/**
	 * Only the sign changes; cursor and spec are kept.
	 */
	public FevStatefulValue toggleSign() {
		FevValue updatedValue = value.getValueWithToggledSign();
		return new FevStatefulValue(updatedValue, valueEditState, valueEditSpec);
	}
	// value is unchanged. Only cursor is to be adjusted.
	public FevStatefulValue right() {
		// Positions count down towards the right, so moving right subtracts one. No bound is
		// applied here.
		int cursorPosition = valueEditState.getCursorPosition();
		FevValueFieldEditState updatedValueEditState = valueEditState.getCopyWithChangedCursorPosition(cursorPosition - 1);
		return new FevStatefulValue(value, updatedValueEditState, valueEditSpec);
	}
	public FevStatefulValue left() {
		// value is unchanged. Only cursor is to be adjusted.
		int cursorPosition = valueEditState.getCursorPosition();
		// Moving left adds one, towards the leftmost integer digit.
		FevValueFieldEditState updatedValueEditState = valueEditState.getCopyWithChangedCursorPosition(cursorPosition + 1);
		return new FevStatefulValue(value, updatedValueEditState, valueEditSpec);
	}
	/**
	 * Mouse-to-cursor conversion.
	 * Sets the cursor from a position in the internal mask string, counted from
	 * its leftmost char.
	 * 
	 * @param positionRelativeToLeftMost position of the mask char under the mouse
	 * @param onLastHalf TRUE if the mouse is on the right half of that mask char.
	 * @return a new stateful value with the adjusted cursor
	 */
	public FevStatefulValue setCursorPositionFromPositionRelativeToLeftMost(
			int positionRelativeToLeftMost, boolean onLastHalf) {
		/*
		 * Strategy:
		 * Walk the mask chars from the leftmost one up to the given position,
		 * counting down the cursor for every digit and decimal point passed.
		 * A digit or decimal point under the mouse is passed as well when the
		 * mouse is on its right half.
		 */
			FevString internalMaskString = valueEditSpec.getInternalMaskStrings().get(0);
			if (positionRelativeToLeftMost >= internalMaskString.length()) {
				//  Mouse down is to right of internal mask string. Cursor should be at right most digit position.
				positionRelativeToLeftMost = internalMaskString.length() - 1;
				onLastHalf = true;
			}
			// Walking starts at the highest integer position the spec allows and counts down for
			// each data char or decimal point passed.
			int maxCursorPosition = valueEditSpec.getNumberOfDigitsBeforeDecimalPoint();
			int cursorPosition = maxCursorPosition;
			FevChar maskChar = null;
			// Only chars strictly left of the clicked one are counted; the clicked char is handled
			// below.
			for (int i = 0; i < positionRelativeToLeftMost; i++) {
				maskChar = internalMaskString.charAt(i);
				if (valueEditSpec.isInternalMaskCharData(maskChar)) {
					cursorPosition--;
				}else if (valueEditSpec.isInternalDecimalPoint(maskChar)) {
					cursorPosition--;
				}
			}
		// cursorPosition now points to a mask char in the positionRelativeToLeftMost position.
		maskChar = internalMaskString.charAt(positionRelativeToLeftMost);
		int numberDigitsInIntegerPart = value.getNumberDigitsInIntegerPart();
		// A click left of the entered digits, or on a left parenthesis, snaps to the leftmost
		// entered digit.
		if (cursorPosition > numberDigitsInIntegerPart || 
				valueEditSpec.isInternalLeftParenthesis(maskChar)) {
			cursorPosition = value.getNumberDigitsInIntegerPart();
		}else {
			boolean existDigitsBeforeDecimalPoint = (cursorPosition != 0) || 
					numberDigitsInIntegerPart > 0;
			if (existDigitsBeforeDecimalPoint) {
				if (valueEditSpec.isInternalMaskCharData(maskChar)) {
					// maskChar is digit or grouping separator
					if (onLastHalf) {
						if (valueEditSpec.getNumberOfDigitsAfterDecimalPoint() > 0 || cursorPosition != 0) {
							// If cursor position == 0 and digitAfterDecimalPointSpec == 0, then there is no digit after that.
							cursorPosition--;
						}
					}else {
						if (valueEditSpec.isInternalGroupingSeparator(maskChar)) {
							cursorPosition--;
						}else {
							// a digit under the left half of the mouse stays in front of the cursor
							// nothing
						}
					}
				}else {
					// maskChar is something else
					if (valueEditSpec.isInternalGroupingSeparator(maskChar)) {
						// nothing
					}else if(valueEditSpec.isInternalDecimalPoint(maskChar)){
						if (onLastHalf) {
							cursorPosition--;
						}
					}else if (valueEditSpec.isInternalParenthesis(maskChar) ||
							valueEditSpec.isInternalCreditOrDebitSign(maskChar) ||
							valueEditSpec.isInternalPlusOrMinus(maskChar)) {
						// nothing
					}else {
						Log.fatal("Unknown mask char type: %s", maskChar);						
					}
				}
			}else {
				// no digits. only left parentheses or sign or right parentheses or decimal point
				if (onLastHalf && cursorPosition > 0) {
					cursorPosition--;
				}
			}
			if (cursorPosition >= 0 && valueEditSpec.getNumberOfDigitsBeforeDecimalPoint() == 0) {
				// No integer digits are allowed in value. Cursor is placed after the decimal point char.
				cursorPosition = -1;
			}
		}
		FevValueFieldEditState updatedValueEditState = valueEditState.getCopyWithChangedCursorPosition(cursorPosition);
		return new FevStatefulValue(value, updatedValueEditState, valueEditSpec);
	}
	/** 
	 * getDisplayCursorPosition - It is used in painting the cursor.
	 * Returns the position in the internal mask string at which the cursor is shown.
	 * 
	 * @return the display position of the cursor
	 */	
	public int getDisplayCursorPosition() {
		FevString internalMaskString = valueEditSpec.getInternalMaskStrings().get(0);
		int cursorPosition = getCursorPosition();
		int decimalPointPosition = internalMaskString.indexOf(FevQuantity.INTERNAL_DECIMAL_POINT);
		int displayCursorPosition = 0;
		if (cursorPosition < 0) {
			// Fractional positions map straight from the decimal point. For example, a point at
			// index 5 and cursor -1 give index 6.
			displayCursorPosition = decimalPointPosition - cursorPosition;
		}else if (decimalPointPosition == -1 && cursorPosition == 0) {
			// Cursor 0 without a decimal point is shown just after the last digit char.
			displayCursorPosition = internalMaskString.lastIndexOf(FevQuantity.INTERNAL_DIGIT_CHAR) + 1;
		}else {
			//decimalPointPosition != -1 || cursorPosition != 0
			int startPosition = decimalPointPosition;
			if (decimalPointPosition == -1) {
				startPosition = internalMaskString.lastIndexOf(FevQuantity.INTERNAL_DIGIT_CHAR);
			}
			// Walk left from the start position counting data mask chars until the cursor is reached.
			int probeCursorPosition = 0;
			// Cursor 0 stops on the start char itself. Cursor k stops on the k-th data char
			// counted leftwards.
			for (displayCursorPosition = startPosition; displayCursorPosition >= 0; displayCursorPosition--) {
				FevChar maskChar = internalMaskString.charAt(displayCursorPosition);
				if (valueEditSpec.isInternalMaskCharData(maskChar)) {
					probeCursorPosition++;
				}
				if (probeCursorPosition == cursorPosition) {
					break;
				}
			}
		}
		// If the walk runs off the left end without a match, -1 is returned.
		return displayCursorPosition;
	}
	
	/*
	 * Checkings to a stateful value state member and value member.
	 * Checking queries on a value that is used to the show the value status.
	 */
	/**
	 * @return TRUE if no value has been entered.
	 */
	public boolean isNotEntered() {
		return value.isNotEnteredValue();
	}
	public boolean isOnDigit() {
		int cursorPosition = valueEditState.getCursorPosition();
		// Positions 0 and below always count as on a digit. Positive ones count only up to the
		// leftmost entered digit.
		if (cursorPosition > 0) {
			int numberOfDigitsInIntegerPart = value.getNumberDigitsInIntegerPart();
			return cursorPosition <= numberOfDigitsInIntegerPart;
		}else {
			return true;
		}
	}
	/**
	 * @return TRUE if the cursor is in the integer part, i.e. not after the decimal point.
	 * Otherwise, returns FALSE.
	 */
	public boolean isBeforeDecimalPoint() {
		return getCursorPosition() >= 0;
	}
	/**
	 * On leftmost position is the position where the current digit
	 * is the left most digit.
	 * Take note that digit on this position is the left most digit.
	 * @return TRUE if the cursor is on the leftmost digit
	 */
	public boolean isOnLeftMostPosition() {
		int cursorPosition = valueEditState.getCursorPosition();
		return cursorPosition == value.getNumberDigitsInIntegerPart();
	}
	public boolean isOnRightMostPosition() {
		int cursorPosition = valueEditState.getCursorPosition();
		int numberOfDigitsAfterDecimalPoint = valueEditSpec.getNumberOfDigitsAfterDecimalPoint();
		// Without fractional digits the rightmost position is 0. Otherwise it is the end position
		// -f-1, for example -3 for 2 fractional digits.
		if (numberOfDigitsAfterDecimalPoint == 0) {
			return cursorPosition == 0;
		}else {
			return cursorPosition == -valueEditSpec.getNumberOfDigitsAfterDecimalPoint() - 1;			
		}
	}
	public boolean hasFractionalPart() {
		return valueEditSpec.getNumberOfDigitsAfterDecimalPoint() != 0;
	}
}
