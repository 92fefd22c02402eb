/*
 * Defines a masked edit spec driven by a list of internal mask strings, one per sub component, in
 * which each character is either a data slot (letter, number, alphanumeric or sequence) or
 * punctuation. A typed character is checked against the mask char found at the cursor's data
 * position, and letters are mapped to upper case. textIsLegal instead walks a whole data-only
 * string across all masks. Cursor home and end come from the per-mask offset helpers combined with
 * sub component positions from the superclass, and sizes are sums over the masks. The masks are
 * streamed as a count followed by each mask, and setReferenceMode rewrites sequence slots into
 * number slots, which changes what later sizing and checks see.
 */
package com.lanrevel.fev.editor.editspec.masked;

import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class FevPatternTextEditSpec extends FevMaskedEditSpec
{
	/**
	 * Holds the first character of the localized letter and number mask texts, filled once when
	 * the class loads, so that message text must be loadable at that point.
	 */
	private static final FevChar[] PATTERN_TEXT_MASK_LEGAL_CHARACTERS = new FevChar[2]; // see static initializer below
	private static final byte CURRENT_PATTERN_TEXT_EDIT_SPEC_VERSION = 0;
	/**
	 * Selects which of the two data size computations getDataSizeInCharacters uses; it is set only
	 * through setReferenceMode.
	 */
	private boolean referenceMode = false;

	static
	{
		PATTERN_TEXT_MASK_LEGAL_CHARACTERS[0] = FevLayoutScriptManager.getMessageText("EditSpecMessages", "letter mask char").charAt(0);
		PATTERN_TEXT_MASK_LEGAL_CHARACTERS[1] = FevLayoutScriptManager.getMessageText("EditSpecMessages", "number mask char").charAt(0);
	}

	public FevPatternTextEditSpec()
	{
		super(3002);
		// Marks new instances with the current format version, which readSpecializedData_V1 later
		// switches on.
		setVersion(CURRENT_PATTERN_TEXT_EDIT_SPEC_VERSION);
	}

	public FevPatternTextEditSpec(ArrayList<FevString> masks)
	{
		// The masks are expected in internal form, because every check here compares them against
		// internal mask chars.
		super(3002, masks);
		setVersion(CURRENT_PATTERN_TEXT_EDIT_SPEC_VERSION);
	}

	/**
	 * Rewrites every sequence mask char into the internal number mask char, in place, on each call
	 * that sets the flag. Otherwise the flag only switches how getDataSizeInCharacters counts.
	 */
	public void setReferenceMode(boolean referenceMode)
	{
		this.referenceMode = referenceMode;
		if (!referenceMode)
		{
			return;
		}
		// The result of replace is stored back with set, so the list entries themselves change,
		// and a later call with false does not undo the rewrite.
		FevChar internalNumberMaskChar = FevLayoutScriptManager.getInternalMessageText("EditSpecMessages", "number mask char").charAt(0);
		FevChar internalSequenceMaskChar = FevChar.MASK_SEQUENCE;
		for (int maskIndex = 0; maskIndex < internalMasks.size(); maskIndex++)
		{
			FevString internalMask = internalMasks.get(maskIndex);
			internalMask = internalMask.replace(internalSequenceMaskChar, internalNumberMaskChar);
			internalMasks.set(maskIndex, internalMask);
		}
	}

	@Override
	public FevChar[] getLegalPunctuationCharacters()
	{
		// The punctuation allowed in masks comes from the layout's message text rather than from a
		// fixed set.
		FevString legalPunctuationCharacterString = FevLayoutScriptManager.getMessageText(FevEditSpec.getMessageLayoutID(), "LegalPatternTextPunctuationCharacters");
		return legalPunctuationCharacterString.getCharArray();
	}

	@Override
	public boolean usesMaskForDataEntry()
	{
		return true;
	}

	@Override
	public boolean allowEnd()
	{
		return true;
	}

	@Override
	public boolean allowHome()
	{
		return true;
	}

	@Override
	public FevChar isLegalMaskControlledCharacter(FevChar inputChar, FevStatefulText statefulText)
	{
		// returning a non-null character means it is a legal character

		int dataPosition = statefulText.getCursorPosition();
		// The cursor position counts only data slots across all masks, so punctuation chars do not
		// shift it.
		FevChar maskChar = getMaskCharAtDataPosition(dataPosition);

		if (isInternalMaskCharLetterData(maskChar))
		{
			return handleLegalAlphaInput(inputChar);
		}

		if (isInternalMaskCharNumericData(maskChar))
		{
			return handleLegalNumericInput(inputChar);
		}

		// An alphanumeric slot sends letters through the letter path, so they are upper-cased, and
		// digits through the digit path; anything else is rejected with null.
		if (isInternalMaskCharAlphaNumericData(maskChar))
		{
			if (inputChar.isLetter())
			{
				return handleLegalAlphaInput(inputChar);
			}
			else if (inputChar.isDigit())
			{
				return handleLegalNumericInput(inputChar);
			}
			return null;
		}

		// Reached for a mask char of none of the three kinds, which includes the sequence char, so
		// a cursor on a sequence slot gets null after the fatal log.
		Log.fatal("Invalid character in code mask - neither letter mask char or number mask char. Mask char: %s", maskChar);
		return null;
	}

	private FevChar handleLegalAlphaInput(FevChar inputChar)
	{
		FevString upperCaseLetters = FevLayoutScriptManager.getMessageText("EditSpecMessages", "UpperCaseLetters");

		// Upper-case letters are returned as typed.
		int index = upperCaseLetters.indexOf(inputChar);

		if (index >= 0)
		{
			return inputChar;
		}

		FevString lowerCaseLetters = FevLayoutScriptManager.getMessageText("EditSpecMessages", "LowerCaseLetters");

		index = lowerCaseLetters.indexOf(inputChar);
		if (index == -1)
		{
			return null;
		}

		// Lower-case letters map to upper case by position, so both message strings must list
		// their letters in matching order; for example, a lower-case letter found at index 2
		// returns the upper-case char at index 2.
		return upperCaseLetters.charAt(index);
	}

	private FevChar handleLegalNumericInput(FevChar inputChar)
	{
		FevString digits = FevLayoutScriptManager.getMessageText("EditSpecMessages", "Digits");

		// Only chars in the Digits message text pass, and they are returned unchanged.
		int index = digits.indexOf(inputChar);

		if (index == -1)
		{
			return null;
		}
		else
		{
			return inputChar;
		}
	}

	/**
	 * True only if every mask consists solely of the internal number mask char and the sequence
	 * char. An empty mask list yields true.
	 */
	public boolean isTotallyNumeric()
	{
		FevChar[] acceptableMaskChars = { FevLayoutScriptManager.getInternalMessageText("EditSpecMessages", "number mask char").charAt(0), FevChar.MASK_SEQUENCE };

		for (FevString mask : internalMasks)
		{
			if (!mask.composedOf(acceptableMaskChars))
			{
				return false;
			}
		}

		return true;
	}

	@Override
	public boolean textIsLegal(FevString text)
	{
		// Empty text is legal whatever the masks are.
		if (text.length() == 0)
		{
			return true;
		}

		// The text holds only data characters: textPosition advances on data slots and never on
		// punctuation slots.
		int textPosition = 0;

		for (FevString mask : internalMasks)
		{
			for (int maskPosition = 0; maskPosition < mask.length(); maskPosition++)
			{
				FevChar maskChar = mask.charAt(maskPosition);

				if (isInternalMaskCharLetterData(maskChar))
				{
					// Letter slots accept either case here, whereas typed input is upper-cased.
					FevChar inputChar = text.charAt(textPosition++);

					FevString upperCaseLetters = FevLayoutScriptManager.getMessageText("EditSpecMessages", "UpperCaseLetters");
					int upperCaseIndex = upperCaseLetters.indexOf(inputChar);

					FevString lowerCaseLetters = FevLayoutScriptManager.getMessageText("EditSpecMessages", "LowerCaseLetters");
					int lowerCaseIndex = lowerCaseLetters.indexOf(inputChar);

					if (upperCaseIndex == -1 && lowerCaseIndex == -1)
					{
						return false;
					}
				}
				else if (isInternalMaskCharNumericData(maskChar))
				{
					FevChar inputChar = text.charAt(textPosition++);

					// Digits are checked against the localized digits of the value spec messages,
					// which can differ from the Digits text used for typed input.
					FevString localizedDigits = FevLayoutScriptManager.getMessageText("ValueEditSpecMessages", "localized digits");
					int index = localizedDigits.indexOf(inputChar);
					if (index == -1)
					{
						// not found
						return false;
					}
				}
				else if (isInternalMaskCharAlphaNumericData(maskChar))
				{
					FevChar inputChar = text.charAt(textPosition++);

					FevString localizedDigits = FevLayoutScriptManager.getMessageText("ValueEditSpecMessages", "localized digits");
					int digitIndex = localizedDigits.indexOf(inputChar);

					FevString upperCaseLetters = FevLayoutScriptManager.getMessageText("EditSpecMessages", "UpperCaseLetters");
					int upperCaseIndex = upperCaseLetters.indexOf(inputChar);

					FevString lowerCaseLetters = FevLayoutScriptManager.getMessageText("EditSpecMessages", "LowerCaseLetters");
					int lowerCaseIndex = lowerCaseLetters.indexOf(inputChar);

					if (digitIndex == -1 && upperCaseIndex == -1 && lowerCaseIndex == -1)
					{
						return false;
					}
				}
				else if (isLegalPunctuationCharacter(maskChar))
				{
					// nothing to do for punctuation characters
				}
				else
				{
					Log.fatal("Invalid character in code mask - neither letter mask char or number mask char. Mask char: %s", maskChar);
				}

				// Text that runs out before the masks do is legal, so a partial entry passes; for
				// example, with a letter, letter, punctuation, number mask, text of two letters
				// returns true right after the second slot.
				if (textPosition >= text.length())
				{
					return true;
				}
			}
		}
		return true;
	}

	/**
	 * Gives the offset of the mask's first data slot within that one mask, counting punctuation,
	 * not a display position; a mask with no data slot logs fatally and yields -1.
	 */
	private int getFirstDataOffsetInSubComponent(int subComponentIndex)
	{
		FevString mask = internalMasks.get(subComponentIndex);
		int offset = 0;
		Iterator<FevChar> iterator = mask.iterator();
		while (iterator.hasNext())
		{
			FevChar c = iterator.next();
			if (isInternalMaskCharData(c))
			{
				return offset;
			}
			offset++;
		}

		Log.fatal("No data characters found in sub component mask: %s", mask);
		return -1;
	}

	private int getLastDataOffsetInSubComponent(int subComponentIndex)
	{
		FevString mask = internalMasks.get(subComponentIndex);
		int offset = 0;
		// Tracks the latest data offset seen, so after the full scan it holds the last one; a mask
		// without data slots logs fatally and yields 0.
		int lastOffset = 0;
		boolean found = false;
		Iterator<FevChar> iterator = mask.iterator();
		while (iterator.hasNext())
		{
			FevChar c = iterator.next();
			if (isInternalMaskCharData(c))
			{
				lastOffset = offset;
				found = true;
			}
			offset++;
		}

		if (!found)
		{
			Log.fatal("No data character found mask (%s) of sub component %d", mask, subComponentIndex);
		}

		return lastOffset;
	}

	public int getPreviousDataOffsetInSubComponent(int subComponentIndex, int offset)
	{
		// returns the previous data position in the subcomponent. Returns -1 if none found

		FevString mask = internalMasks.get(subComponentIndex);

		// The scan starts one before the given offset, so the slot at offset itself is never
		// returned and offset 0 yields -1 at once; for example, with data at offsets 0 and 2 and
		// punctuation at 1, offset 2 returns 0.
		offset = offset - 1;
		for (int previousOffset = offset; previousOffset >= 0; previousOffset--)
		{
			FevChar c = mask.charAt(previousOffset);
			if (isInternalMaskCharData(c))
			{
				return previousOffset;
			}
		}

		return -1;
	}

	public FevChar getMaskCharAtDataPosition(int cursorPosition)
	{
		// Counts data slots across the masks in order; for example, with a first mask of two data
		// slots and one punctuation char followed by a mask of three data slots, cursor 2 returns
		// the first slot of the second mask.
		int dataPosition = 0;

		for (FevString mask : internalMasks)
		{
			for (int i = 0; i < mask.length(); i++)
			{
				FevChar maskChar = mask.charAt(i);

				if (isInternalMaskCharData(maskChar))
				{
					if (dataPosition == cursorPosition)
					{
						return maskChar;
					}
					dataPosition++;
				}
			}
		}
		Log.fatal("Cursor position exceeds all data positions.");
		return null;
	}

	@Override
	public FevDimension getDisplaySizeInCharacters()
	{
		// Display width counts every mask char, punctuation included, laid out on one line.
		int width = 0;
		int height = 1;

		for (FevString mask : internalMasks)
		{
			width += mask.length();
		}

		return new FevDimension(width, height);
	}

	@Override
	public FevDimension getDataSizeInCharacters()
	{
		// Reference mode counts whole mask lengths; otherwise masks that start with the sequence
		// char are left out.
		if (referenceMode)
		{
			return getDataSizeInCharactersWithSequentialParts();
		}

		return getDataSizeWithoutSequentialPart();
	}

	public FevDimension getDataSizeInCharactersWithSequentialParts()
	{
		int dataSize = 0;
		for (int subComponentIndex = 0; subComponentIndex < internalMasks.size(); subComponentIndex++)
		{
			FevString internalMask = internalMasks.get(subComponentIndex);
			// Adds the full mask length, punctuation included, not just its data slots.
			dataSize += internalMask.length();
		}

		return new FevDimension(dataSize, 1);
	}

	public FevDimension getDataSizeWithoutSequentialPart()
	{
		int dataSize = 0;
		for (int subComponentIndex = 0; subComponentIndex < internalMasks.size(); subComponentIndex++)
		{
			FevString internalMask = internalMasks.get(subComponentIndex);
			// A mask counts as sequential when its first char is the sequence char, so each mask
			// must be non-empty for charAt(0); every other mask contributes
			// getNumberDataPositionsInSubComponent.
			if (!internalMask.charAt(0).equals(FevChar.MASK_SEQUENCE))
			{
				dataSize += getNumberDataPositionsInSubComponent(subComponentIndex);
			}
		}

		return new FevDimension(dataSize, 1);
	}

	@Override
	public int getMinimumNumberOfDataCharacters()
	{
		// If all masks must be completely filled.
		int width = 0;

		// Sums full mask lengths, so punctuation chars count toward the minimum as well.
		for (FevString mask : internalMasks)
		{
			width += mask.length();
		}

		return width;
	}

	/**
	 * Returns the field itself, so a caller that changes the list changes this spec's masks.
	 */
	@Override
	public ArrayList<FevString> getInternalMaskStrings()
	{
		// these masks will be used for formatting the text string
		return internalMasks;
	}

	@Override
	public ArrayList<FevString> getLocalizedMaskStrings()
	{
		FevChar internalLetterMaskChar = FevLayoutScriptManager.getInternalMessageText("EditSpecMessages", "letter mask char").charAt(0);
		FevChar internalNumberMaskChar = FevLayoutScriptManager.getInternalMessageText("EditSpecMessages", "number mask char").charAt(0);
		FevChar internalSequenceMaskChar = FevChar.MASK_SEQUENCE;

		FevChar localizedLetterMaskChar = FevLayoutScriptManager.getMessageText("EditSpecMessages", "letter mask char").charAt(0);
		FevChar localizedNumberMaskChar = FevLayoutScriptManager.getMessageText("EditSpecMessages", "number mask char").charAt(0);
		FevChar localizedSequenceMaskChar = FevLayoutScriptManager.getMessageText("EditSpecMessages", "sequence mask char").charAt(0);

		ArrayList<FevString> localizedMasks = new ArrayList<FevString>();
		for (int maskIndex = 0; maskIndex < internalMasks.size(); maskIndex++)
		{
			FevString mask = internalMasks.get(maskIndex);
			// Replacements run in the order letter, number, sequence, each on the previous result,
			// so a localized char equal to a later internal char would be rewritten again;
			// alphanumeric slots keep their internal char.
			FevString localizedMask = mask.replace(internalLetterMaskChar, localizedLetterMaskChar);
			localizedMask = localizedMask.replace(internalNumberMaskChar, localizedNumberMaskChar);
			localizedMask = localizedMask.replace(internalSequenceMaskChar, localizedSequenceMaskChar);

			localizedMasks.add(localizedMask);
		}

		return localizedMasks;
	}

	protected int getNumberNonSequentialDataPositionsInSubComponent(int dataSubComponentIndex)
	{
		FevString subComponentMask = internalMasks.get(dataSubComponentIndex);
		Iterator<FevChar> subComponentMaskIterator = subComponentMask.iterator();

		int numberDataPositions = 0;
		while (subComponentMaskIterator.hasNext())
		{
			// Sequence slots are not counted here, unlike in isInternalMaskCharData.
			if (isInternalMaskCharNonSequentialData(subComponentMaskIterator.next()))
			{
				numberDataPositions++;
			}
		}
		return numberDataPositions;
	}

	public boolean isInternalMaskCharNonSequentialData(FevChar internalMaskChar)
	{
		return isInternalMaskCharLetterData(internalMaskChar) || isInternalMaskCharNumericData(internalMaskChar) || isInternalMaskCharAlphaNumericData(internalMaskChar);
	}

	@Override
	public boolean isInternalMaskCharData(FevChar internalMaskChar)
	{
		return isInternalMaskCharLetterData(internalMaskChar) || isInternalMaskCharNumericData(internalMaskChar) || isInternalMaskCharAlphaNumericData(internalMaskChar) || isInternalMaskCharSequenceData(internalMaskChar);
	}

	public static boolean isInternalMaskCharLetterData(FevChar internalMaskChar)
	{
		// Each of these predicates looks up its internal mask char on every call rather than
		// keeping it.
		FevChar internalLetterMaskChar = FevLayoutScriptManager.getInternalMessageText("EditSpecMessages", "letter mask char").charAt(0);
		return internalMaskChar.equals(internalLetterMaskChar);
	}

	public static boolean isInternalMaskCharNumericData(FevChar internalMaskChar)
	{
		FevChar internalNumberMaskChar = FevLayoutScriptManager.getInternalMessageText("EditSpecMessages", "number mask char").charAt(0);
		return internalMaskChar.equals(internalNumberMaskChar);
	}

	public static boolean isInternalMaskCharAlphaNumericData(FevChar internalMaskChar)
	{
		FevChar internalNumberMaskChar = FevLayoutScriptManager.getInternalMessageText("EditSpecMessages", "alphanumeric mask char").charAt(0);
		return internalMaskChar.equals(internalNumberMaskChar);
	}

	public static boolean isInternalMaskCharSequenceData(FevChar internalMaskChar)
	{
		FevChar internalSequenceMaskChar = FevChar.MASK_SEQUENCE;
		return internalMaskChar.equals(internalSequenceMaskChar);
	}

	@Override
	public boolean addLettersAndDigitsToLegalCharacters()
	{
		return false;
	}

	@Override
	protected int getHomeDisplayCursorPosition()
	{
		// find index of first sub component

		int firstDisplayedSubComponent = getIndexOfFirstSubComponent();

		// Home lands on the first data slot of the first sub component, measured from that mask's
		// own start.
		return getFirstDataOffsetInSubComponent(firstDisplayedSubComponent);
	}

	@Override
	protected int getEndDisplayCursorPosition()
	{
		// find index of last sub component

		int lastDisplayedSubComponent = getIndexOfLastSubComponent();

		int displayPositionOflastSubComponent = getPositionOfLastSubComponent();

		// End sits one past the last data slot; for example, a last sub component starting at
		// display position 6 whose last data slot is at offset 3 gives 10.
		return displayPositionOflastSubComponent + getLastDataOffsetInSubComponent(lastDisplayedSubComponent) + 1;
	}

	@Override
	public void writeSpecializedData(FevOutputStream out) throws FevStreamException
	{
		// The layout is a mask count as an int followed by each mask in order, and
		// readSpecializedData reads it back in that same order.
		out.writeInt(internalMasks.size());
		for (FevString mask : internalMasks)
		{
			mask.write(out);
		}

	}

	@Override
	public void readSpecializedData(FevInputStream in) throws FevStreamException
	{
		// Replaces any existing masks rather than appending to them.
		internalMasks = new ArrayList<FevString>();
		int numberMasks = in.readInt();
		for (int maskIndex = 0; maskIndex < numberMasks; maskIndex++)
		{
			FevString mask = FevString.constructFevStringFromInputStream(in);
			internalMasks.add(mask);
		}

	}

	public void readSpecializedData_V0(FevInputStream in) throws FevStreamException
	{
		internalMasks = new ArrayList<FevString>();
		int numberMasks = in.readInt();
		for (int maskIndex = 0; maskIndex < numberMasks; maskIndex++)
		{
			FevString mask = FevString.constructFevStringFromInputStream(in);
			internalMasks.add(mask);
		}

		// Records that the data was read in the version 0 layout.
		setVersion((byte) 0);
	}

	public void readSpecializedData_V1(FevInputStream in) throws FevStreamException
	{
		byte version = getVersion();
		switch (version)
		{
		// Version 0 delegates and returns before the code below is reached.
		case 0:
			readSpecializedData_V0(in);
			return;

		default:
			Log.fatal("Invalid version for FevCodeEditSpec: %d", version);
			break;
		}

		// For other versions, a count and mask list are then read from the stream and replace
		// any existing masks.
		internalMasks = new ArrayList<FevString>();
		int numberMasks = in.readInt();
		for (int maskIndex = 0; maskIndex < numberMasks; maskIndex++)
		{
			FevString mask = FevString.constructFevStringFromInputStream(in);
			internalMasks.add(mask);
		}
	}
}
