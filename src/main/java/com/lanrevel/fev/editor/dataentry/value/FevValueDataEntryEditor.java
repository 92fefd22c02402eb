package com.lanrevel.fev.editor.dataentry.value;

import com.lanrevel.fev.editor.dataentry.FevDataEntryEditor;
import com.lanrevel.fev.editor.editspec.ancillary.FevValueEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.editor.stateful.FevStatefulValue;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

//==============================================================================================
// Overview
/**
 * Data entry editor for numeric values.
 *
 */
public class FevValueDataEntryEditor extends FevDataEntryEditor
{
	//==========================================================================================
	// Member variables

	private FevStatefulValue statefulValue;
	private FevValueEditSpec valueEditSpec;
	/**
	 * statefulValue is never reassigned here. Every event starts from it, and its outcome is
	 * published only through this field, which callers read via getUpdatedStatefulValue.
	 */
	private FevStatefulValue updatedStatefulValue;
	private FevChar currentDataEntryCharacter;

	/**
	 * Messages below are looked up with the layout ID "ValueDataEntryEditorMessages", so IDs here
	 * must match those literals.
	 */
	private static final String MESSAGE_SCRIPT =
			"^layout:ValueDataEntryEditorMessages^"
					+ "^view:messages^"
					+ "^message:Value Invalid Character:~character~ can't be entered here.^"
					+ "^message:Value-Exceeds Maximum Width:Maximum width of ~maximum width~ exceeded.^"
					+ "^message:Value-Bad backspace:cannot backspace.^"
					+ "^message:Value-Bad delete:cannot delete.^"
					+ "^message:Value-No Further Left:Cannot move further left.^"
					+ "^message:Value-No Further Right:Cannot move further right.^"
					+ "^message:Value-Cannot Delete Beyond End:Cannot delete character beyond end.^"
					+ "^message:Value-Cannot Move Beyond End:Cannot move beyond end.^"
					+ "^message:Value-Cannot Move Before Start:Cannot move before start.^"
					+ "^message:Value-Cannot insert:Cannot insert as number is already at maximum digits.^"
					+ "^message:Value-no enter:Enter key has no meaning when entering a value.^"
					+ "^/view^"
					+ "^/layout^";

	//==========================================================================================
	// Constructors

	public FevValueDataEntryEditor(FevStatefulValue inStatefulValue, FevValueEditSpec valueEditSpec) {
		this.statefulValue = inStatefulValue;
		this.valueEditSpec = valueEditSpec;
	}

	//==========================================================================================
	// Input handling

	@Override
	public FevEditingMessages handleInputEvent(FevInputEvent fevEvent) {
		FevInputEvent inputEvent = FevInputEvent.getInputEvent(fevEvent);
		FevEditingMessages editingMessages = new FevEditingMessages();
		currentDataEntryCharacter = inputEvent.getInputChar();
		// Resetting first means any rejected event leaves the update equal to the original value.
		updatedStatefulValue = statefulValue;
		switch (inputEvent.getInputType()) {
			case FevInputEvent.INPUT_NUMERIC:
				FevChar asciiDigit = inputEvent.getInputChar();
				int digit = asciiDigit.convertToDigit();
				return handleDigit(digit);
			case FevInputEvent.INPUT_PUNCTUATION:
				// Only the localized decimal point and minus sign are accepted here. Anything else
				// beeps and returns no message text.
				if (currentDataEntryCharacter.equals(FevValueEditSpec.getLocalizedDecimalPointCharacter())) 
					return handleDecimalPoint();
				else if (currentDataEntryCharacter.equals(FevValueEditSpec.getLocalizedMinusSignCharacter()))
					return handleMinus();
				else {
					FevSound.playErrorSound();
					return FevEditingMessages.NO_MESSAGE;
				}
			case FevInputEvent.INPUT_DELETE:
				return handleDelete();
			case FevInputEvent.INPUT_BACK_SPACE:
				return handleBackspace();
			case FevInputEvent.INPUT_LEFT:
				return handleLeft();
			case FevInputEvent.INPUT_RIGHT:
				return handleRight();
			case FevInputEvent.INPUT_CLEAR:
				updatedStatefulValue = statefulValue.clear();
				return editingMessages;
			default:
				// Unhandled input types beep without a message.
				FevSound.playErrorSound();
				return FevEditingMessages.NO_MESSAGE;
		}
	}

	/**
	 *
	 * The rules:
	 *   - if not on digit              REPLACE digit (move right)
	 *   - if only integer part in value  INSERT digit
	 *   		  on digit
	 *   		  before decimal point
	 *       positions become
	 *         0   0   0   0   0   0   0
	 *   IF  _________________           then INSERT allowed
	 *   Otherwise                      ^ then cursor on MSD   REPLACE allowed
	 *    OR                            + or - then on LSD     REPLACE allowed? (just don't allow)
	 *                                  decimal then on LMD    REPLACE allowed
	 *
	 *   - after decimal point          REPLACE digit (move right)
	 *   - at end                       error sound, no action
     */

	private FevEditingMessages handleDigit(int digit) {
		updatedStatefulValue = statefulValue;
		if (!updatedStatefulValue.isOnDigit()) {
			updatedStatefulValue = statefulValue.replaceDigit(digit);
		} else {
			// Current rules: only show the leading positive or minus sign if we are creditcard,
			// the current value is zero and this leading sign would stay where it's at.
			// Otherwise it is shifted to the left.
			boolean creditZero = valueEditSpec.getSignType() == 2 && statefulValue.getValue().isZero();
			int numberOfDigitsBeforeDecimalPoint = valueEditSpec.getNumberOfDigitsBeforeDecimalPoint();
			// isOnDigit is already true in this branch. The insert path needs the cursor before
			// the decimal point and a spec with integer digits.
			if (updatedStatefulValue.isOnDigit() && updatedStatefulValue.isBeforeDecimalPoint() && numberOfDigitsBeforeDecimalPoint > 0) {
				int numberOfActualIntegerDigits = updatedStatefulValue.getValue().getNumberDigitsInIntegerPart();
				// A full integer part refuses insertion. Example: 3 integer digits allowed and
				// value 123 gives a beep and no change.
				if (numberOfActualIntegerDigits == numberOfDigitsBeforeDecimalPoint) { // TODO: need better rule here
					FevSound.playErrorSound();
					return FevEditingMessages.NO_MESSAGE;
				} else updatedStatefulValue = statefulValue.insertDigit(digit);
				if (creditZero)
					updatedStatefulValue = updatedStatefulValue.toggleSign();
			} else {
                // In the fractional part, the rightmost position cannot take another digit.
                if (!updatedStatefulValue.isBeforeDecimalPoint() && updatedStatefulValue.isOnRightMostPosition()) {
					FevSound.playErrorSound();
					return FevEditingMessages.NO_MESSAGE; // maximum fractional digits for this value has been reached
                } else  updatedStatefulValue = updatedStatefulValue.replaceDigit(digit);
				if (creditZero)
					updatedStatefulValue = updatedStatefulValue.toggleSign();
			}
		}
		return FevEditingMessages.NO_MESSAGE;
	}

	private FevEditingMessages handleDecimalPoint() {
		// If no fractional part the entry is rejected
		if ( !statefulValue.hasFractionalPart() || valueEditSpec.getNumberOfDigitsBeforeDecimalPoint() == 0) {
			FevSound.playErrorSound();
			return FevEditingMessages.NO_MESSAGE;
		} else updatedStatefulValue = statefulValue.decimalPointEntry();
		return FevEditingMessages.NO_MESSAGE;
	}

	private FevEditingMessages handleMinus() {
		updatedStatefulValue = statefulValue.toggleSign();
		/* If we are credit then the case of a blank value followed by Enter-- as in typing "-"--
	  	 * will present us with a negative sign. This is counterintuitive. Additionally, the user
		 * might think that he can type positive or negative values for credit card this way.
		 * I think for the sake of clarity, we should throw away any key that shows a minus sign on
		 * a blank time and value credit card.
		 *
		*/
		if (valueEditSpec.getSignType() == 2 && statefulValue.isNotEntered())
			updatedStatefulValue = updatedStatefulValue.toggleSign(); // get the sign back to original state
		return FevEditingMessages.NO_MESSAGE;
	}

	private FevEditingMessages handleDelete() {
		if (statefulValue.isNotEntered())
			return new FevEditingMessages(this, "ValueDataEntryEditorMessages", "Value-Bad delete");
		if (!statefulValue.isOnDigit())
            return new FevEditingMessages(this, "ValueDataEntryEditorMessages", "Value-Bad delete");
		if (!statefulValue.isBeforeDecimalPoint()) {
			// A fractional digit is deleted by zeroing it in place, keeping the cursor where it
			// is.
			updatedStatefulValue = statefulValue.replaceDigitLeavingCursorAlone(0);
			return FevEditingMessages.NO_MESSAGE;
		} else {
			// updatedStatefulValue still equals statefulValue at this point. In the integer part,
			// cursor 0 is refused. Otherwise the cursor steps right and that digit is removed.
			if (updatedStatefulValue.getCursorPosition() == 0)
	            return new FevEditingMessages(this, "ValueDataEntryEditorMessages", "Value-Bad delete");  // TODO: this could be an error (I can't delete to the left of MSD)
			else {
				updatedStatefulValue = statefulValue.right();
				updatedStatefulValue = updatedStatefulValue.removeDigit();
			}
		}
		return FevEditingMessages.NO_MESSAGE;
	}

	private FevEditingMessages handleBackspace() {
		// Backspace is refused when nothing is entered or the cursor is not on a digit.
		updatedStatefulValue = statefulValue;
		if (updatedStatefulValue.isNotEntered())
	        return new FevEditingMessages(this, "ValueDataEntryEditorMessages", "Value-Bad backspace");
		if (!updatedStatefulValue.isOnDigit())
	        return new FevEditingMessages(this, "ValueDataEntryEditorMessages", "Value-Bad backspace");
		if (updatedStatefulValue.isBeforeDecimalPoint()) {
			// Rules: 0<= numberCursorPosition < numberDigitsBeforeDecimalPoint
			// if cursor on the leftmost digit and there is only one digit-- replace it with 0
			// else (we might be on the leftmost digit but if there are > 1 digits to the left, we want to remove the MSD.
			if ((updatedStatefulValue.getCursorPosition() == 0)
					&& (updatedStatefulValue.getValue().getNumberDigitsInIntegerPart() <= 1 )) {
				updatedStatefulValue = updatedStatefulValue.replaceDigitLeavingCursorAlone(0);
			} else {
				// A cursor at or past the count of integer digits has nothing to remove, so the
				// backspace is refused.
				if (updatedStatefulValue.getCursorPosition() >= updatedStatefulValue.getValue().getNumberDigitsInIntegerPart() )
		            return new FevEditingMessages(this, "ValueDataEntryEditorMessages", "Value-Bad backspace");
				else updatedStatefulValue = updatedStatefulValue.removeDigit();

			}
		} else {
			// Position -1 is refused. Any other fractional position steps left and zeroes that
			// digit, leaving the cursor on it.
			if (updatedStatefulValue.getCursorPosition() == -1)
	            return new FevEditingMessages(this, "ValueDataEntryEditorMessages", "Value-Bad backspace");
			else {
				// Jump to the position of the character we are replacing. Then, replace digit leaving cursor alone.
				updatedStatefulValue = updatedStatefulValue.left();
				updatedStatefulValue = updatedStatefulValue.replaceDigitLeavingCursorAlone(0);
			}
		}
		return FevEditingMessages.NO_MESSAGE;
	}


	private FevEditingMessages handleLeft() {
		if (!statefulValue.isOnDigit())
            return new FevEditingMessages(this, "ValueDataEntryEditorMessages", "Value-No Further Left");
		if (statefulValue.isOnLeftMostPosition())
            return new FevEditingMessages(this, "ValueDataEntryEditorMessages", "Value-No Further Left");
		// Case where there are no digits to the left of the decimal point:
		// -1 is the first position on the left side of the decimal point,
		// so with the cursor at -1 or beyond, don't allow movement.
		if (valueEditSpec.getNumberOfDigitsBeforeDecimalPoint() == 0 && statefulValue.getCursorPosition() >= -1)
            return new FevEditingMessages(this, "ValueDataEntryEditorMessages", "Value-No Further Left");
		else updatedStatefulValue = statefulValue.left();
		return FevEditingMessages.NO_MESSAGE;
	}

	private FevEditingMessages handleRight() {
		if (statefulValue.isOnRightMostPosition())
            return new FevEditingMessages(this, "ValueDataEntryEditorMessages", "Value-No Further Right");
		else updatedStatefulValue = statefulValue.right();
		return FevEditingMessages.NO_MESSAGE;
	}

	public FevStatefulValue getUpdatedStatefulValue() {
		return updatedStatefulValue;
	}

	/**
	 * This editor works on values rather than text, so this accessor only logs a fatal and returns
	 * null.
	 */
	public FevStatefulText getStatefulText() {
		Log.fatal("getStatefulText() should not be called on FevValueDataEntryEditor.");
		return null;
	}

	public static FevString getStaticMessageScript()
	{
		return new FevString(FevValueDataEntryEditor.MESSAGE_SCRIPT);
	}

	//------------------------------------------------------------------------------
	@Override
	public FevString getProxyFromLayoutableObject(FevParseContext parseContext,
												  String proxyName)
	{
		FevString messageText = null;
		// Only ~character~ is resolved here. Any other proxy name logs a fatal and returns null.
		if(proxyName.equalsIgnoreCase("~character~"))
			messageText = new FevString(currentDataEntryCharacter);
		else
			Log.fatal("Unknown proxy name: %s", proxyName);

		return messageText;
	}
}
