package com.lanrevel.fev.editor.editspec.masked;

import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 *  FevCodeEditSpec provides more specific edit support, where entry is a list of one or more codes.
 *  Each code (sub component) is described by its own mask.
 *
 *  Masks, Character Classes, and Position Types:
 *  ----------------------------------------------
 *  A code mask may contain letter positions, number positions and sequence positions.
 *  The letters and numbers require user entry whereas the sequence characters are not
 *  user entry positions.
 *
 *  Referencing Mode:
 *  -----------------
 *  Sequence positions are normally not part of the code data. In referencing mode,
 *  sequence mask characters are replaced by number mask characters, so that the
 *  sequential digits are entered as numeric digits (for example, when the code is
 *  used for searching for data).
 */
public class FevCodeEditSpec extends FevMaskedEditSpec
{
	/**
	 * Version 2 layout: mask count, each mask, then one trailing int.
	 */
	private static final byte CURRENT_CODE_EDIT_SPEC_VERSION = 2;

	private static final FevChar[] CODE_MASK_LEGAL_CHARACTERS = new FevChar[2];
	static
	{
		CODE_MASK_LEGAL_CHARACTERS[0] = FevLayoutScriptManager.getMessageText ("EditSpecMessages", "letter mask char").charAt (0);
		CODE_MASK_LEGAL_CHARACTERS[1] = FevLayoutScriptManager.getMessageText ("EditSpecMessages", "number mask char").charAt (0);
	}

	// the subcomponent separator for code types is the internal mask minus character.
	public static final FevChar CODE_SUB_COMPONENT_SEPARATOR = FevChar.MASK_MINUS;

	private static final FevColor VALID_DATA_POSITION_COLOR;
	private static final FevColor INVALID_DATA_POSITION_COLOR;

	static
	{
		VALID_DATA_POSITION_COLOR = FevColor.getValidColor();
		INVALID_DATA_POSITION_COLOR = FevColor.getInvalidColor();
	}

	private boolean	referenceMode	= false;

	public FevCodeEditSpec ()
	{
		super (3000);

		this.setVersion(CURRENT_CODE_EDIT_SPEC_VERSION);
	}

	public FevCodeEditSpec (ArrayList<FevString> internalMasks)
	{
		super (3000, internalMasks);

		this.setVersion(CURRENT_CODE_EDIT_SPEC_VERSION);
	}

	/**
	 * One-way switch: nothing shown here clears referenceMode or restores sequence characters. A
	 * second call finds no sequence characters left, so it changes nothing.
	 */
	public void setReferenceMode ()
	{
		referenceMode = true;

		FevChar internalNumberMaskChar = FevLayoutScriptManager.getInternalMessageText ("EditSpecMessages", "number mask char").charAt (0);
		FevChar internalSequenceMaskChar = FevChar.MASK_SEQUENCE;

		for(int maskIndex= 0; maskIndex < this.internalMasks.size(); maskIndex++)
		{
			FevString internalMask = this.internalMasks.get(maskIndex);

			// The masks are rewritten in place. After this, no mask starts with a sequence
			// character, so getDataSizeWithoutSequentialPart and
			// getDisplayCursorPositionFromDataCursorPosition count every sub component.
			internalMask = internalMask.replace(internalSequenceMaskChar, internalNumberMaskChar);

			this.internalMasks.set(maskIndex, internalMask);
		}
	}

	@Override
	public FevChar[] getLegalPunctuationCharacters ()
	{
		// This is the shared static array holding the localized letter and number mask characters.
		// Callers must not modify it.
		return CODE_MASK_LEGAL_CHARACTERS;
	}

	/**
	 *  In reference mode, the data size includes the sequential data.
	 *
	 *  Note: This refers to the number of data positions, not the number of data characters.
	 */
	@Override
	public FevDimension getDataSizeInCharacters ()
	{
		if(referenceMode)
			return getDataSizeInCharactersWithSequentialParts ();
		else
			return getDataSizeWithoutSequentialPart ();
	}

	/**
	 *  Note: This refers to the number of data positions, not the number of data characters. Sequence
	 *  positions are counted.
	 */
	public FevDimension getDataSizeInCharactersWithSequentialParts ()
	{
		int dataSize = 0;
		FevString internalMask;

		for(int subComponentIndex= 0; subComponentIndex < this.internalMasks.size(); subComponentIndex++)
		{
			internalMask = this.internalMasks.get(subComponentIndex);

			dataSize += internalMask.length();
		}

		return new FevDimension (dataSize, 1);
	}

	/**
	 *  Note: This refers to the number of data positions, not the number of data characters. Masks
	 *  that start with a sequence character are not counted.
	 */
	public FevDimension getDataSizeWithoutSequentialPart ()
	{
		int dataSize = 0;
		FevString internalMask;

		for(int subComponentIndex= 0; subComponentIndex < this.internalMasks.size(); subComponentIndex++)
		{
			internalMask = this.internalMasks.get(subComponentIndex);

			// Only the first character decides. A mask whose sequence characters come later is
			// counted in full. Each mask must have at least one character for charAt(0).
			if(!internalMask.charAt(0).equals(FevChar.MASK_SEQUENCE))
				dataSize += internalMask.length();
		}

		return new FevDimension (dataSize, 1);
	}

	/**
	 *  Note: This counts all mask positions, including sequence positions, plus one separator
	 *  position between each pair of sub components.
	 */
	@Override
	public FevDimension getDisplaySizeInCharacters ()
	{
		int width = 0;

		for(FevString mask : this.internalMasks)
		{
			width += mask.length();
		}

		// One separator between each pair of masks. For example, "NNT" and "NNT" give 3 + 3 + 1 =
		// 7.
		width += this.internalMasks.size() - 1;

		return new FevDimension (width, 1);
	}

	public boolean isTotallyNumeric()
	{
		FevChar acceptableMaskChars[]= new FevChar[2];

		acceptableMaskChars[0]= FevLayoutScriptManager.getInternalMessageText ("EditSpecMessages", "number mask char").charAt (0);
		// Sequence positions count as numeric for this test.
		acceptableMaskChars[1]= FevChar.MASK_SEQUENCE;

		for(FevString mask : this.internalMasks)
		{
			if(!mask.composedOf(acceptableMaskChars))
				return false;
		}

		return true;
	}

	@Override
	public boolean usesMaskForDataEntry ()
	{
		return true;
	}

	/**
	 *  To the user, no distinction is made between text and numeric code positions. But when they enter code data, they have
	 *  to enter text in text positions and numbers in numeric positions.
	 *
	 *  Note: A text position can be uppercase or lowercase. However, lowercase input is returned as the matching uppercase
	 *  character. In other words, qwERTY becomes QWERTY.
	 *
	 *  Don't get confused between data position and display position. Consider this data: 14R18C. Its mask is "NNT-NNT".
	 *  Its data length is 6 and its display length is 7, since the separator is drawn but is not a data position.
	 *  The cursor position used here is a data position.
	 */
	@Override
	public FevChar isLegalMaskControlledCharacter (FevChar inputChar, FevStatefulText statefulText)
	{
		int dataPosition = statefulText.getCursorPosition();

		FevChar maskChar;
		int maskPosition = 0;
		for(FevString mask : this.internalMasks)
		{
			// Mask lengths are summed until the cursor falls inside one mask. With masks "NNT" and
			// "NNT", cursor 4 skips the first mask (0 + 3 is not greater than 4) and then lands at
			// offset 4 - 3 = 1 in the second mask.
			if(maskPosition + mask.length() > dataPosition)
			{
				// From here on, maskPosition holds the offset within this mask, not the running
				// total.
				maskPosition= dataPosition - maskPosition;

				maskChar = mask.charAt(maskPosition);

				if(isInternalMaskCharLetterData(maskChar))
				{
					FevString upperCaseLetters= FevLayoutScriptManager.getMessageText("EditSpecMessages", "UpperCaseLetters");
					int index= upperCaseLetters.indexOf(inputChar);
					if(index != -1)
						return inputChar;
					else
					{
						FevString lowerCaseLetters= FevLayoutScriptManager.getMessageText("EditSpecMessages", "LowerCaseLetters");

						index = lowerCaseLetters.indexOf(inputChar);

						if(index == -1)
							return null;

						// Lowercase is mapped to uppercase by index. The two message strings must
						// therefore list matching letters in the same order.
						return upperCaseLetters.charAt(index);
					}
				}
				else if(isInternalMaskCharNumericData(maskChar))
				{
					FevString localizedDigits= FevLayoutScriptManager.getMessageText("ValueEditSpecMessages", "localized digits");

					int index= localizedDigits.indexOf(inputChar);

					if(index == -1)
						return null;

					return inputChar;
				}
				else
				{
					// Only letter and number positions take typed input here. A sequence
					// character, or any other mask character, rejects the input.
					Log.fatal("Invalid character in code mask - neither letter mask char or number mask char. Mask char: %s", maskChar);
					return null;
				}
			}
			else
			{
				maskPosition += mask.length();
			}
		}

		Log.fatal("Cursor position (%d) is beyond the total mask length.", dataPosition);

		return null;
	}

	@Override
	public boolean textIsLegal (FevString text)
	{
		// NOTE: this method uses data positions, not display positions. However, it does not use referenceMode
		// because the ReferenceMode data is not derived from the user

		if(text.length () == 0)
			return true;

		int textPosition = 0;

		FevChar inputChar;

		FevChar maskChar;
		for(FevString mask : this.internalMasks)
		{
			for (int maskPosition = 0; maskPosition < mask.length (); maskPosition++)
			{
				inputChar = text.charAt (textPosition++);

				maskChar = mask.charAt (maskPosition);

				// Unlike isLegalMaskControlledCharacter, lowercase is accepted here as it stands,
				// without conversion.
				if(isInternalMaskCharLetterData(maskChar))
				{
					FevString upperCaseLetters= FevLayoutScriptManager.getMessageText("EditSpecMessages", "UpperCaseLetters");
					int upperCaseIndex= upperCaseLetters.indexOf(inputChar);

					FevString lowerCaseLetters= FevLayoutScriptManager.getMessageText("EditSpecMessages", "LowerCaseLetters");
					int lowerCaseIndex= lowerCaseLetters.indexOf(inputChar);

					if(upperCaseIndex == -1 && lowerCaseIndex == -1)
						return false;
				}
				else if(isInternalMaskCharNumericData(maskChar))
				{
					FevString localizedDigits= FevLayoutScriptManager.getMessageText("ValueEditSpecMessages", "localized digits");

					int index = localizedDigits.indexOf(inputChar);

					if(index == -1)
						return false;
				}
				else
				{
					Log.fatal ("Invalid character in code mask - neither letter mask char or number mask char. Mask char: %s", maskChar);

					return false;
				}

				// Text shorter than the masks is legal as long as its prefix matches. Characters
				// past the total mask length are never checked.
				if(textPosition >= text.length ())
					return true;
			}
		}

		return true;
	}

	/**
	 *  Returns null if the data position is outside of all masks. Note
	 *  that it doesn't care about display positions.
	 */
	public FevChar getMaskCharAtDataPosition (int cursorPosition)
	{
		int dataPosition = 0;
		FevChar maskChar;

		for(FevString mask : this.internalMasks)
		{
			for(int i= 0; i < mask.length (); i++)
			{
				maskChar = mask.charAt (i);

				// Sequence characters also count as data positions. Since every valid mask
				// character is one, the data position equals the index into the joined masks.
				if(isInternalMaskCharData(maskChar))
				{
					if(dataPosition == cursorPosition) {
						return maskChar;
					} else {
						dataPosition++;
					}
				}
			}
		}

		Log.fatal ("Cursor position exceeds all data positions.");

		return null;
	}

	/**
	 * Every mask position is a data position, so offset 0 is always the first.
	 */
	public int getFirstDataOffsetInSubComponent (int subComponentIndex)
	{
		// This assumes that all code masks have at least one data position.

		return 0;
	}

	/**
	 * No lower bound is applied: offset 0 gives -1, and callers must handle that.
	 */
	public int getPreviousDataOffsetInSubComponent(int subComponentIndex, int offset)
	{
		// This assumes that all code masks have at least one data position.

		return (--offset);
	}

	@Override
	public ArrayList<FevString> getInternalMaskStrings()
	{
		// Returns the live list, so changes made by the caller alter this spec.
		return internalMasks;
	}

	@Override
	public boolean allowDelete()
	{
		return false;
	}

	@Override
	public boolean allowHome()
	{
		return true;
	}

	@Override
	public boolean allowEnd()
	{
		return true;
	}

	@Override
	public int getDisplayCursorPositionFromDataCursorPosition (int dataPosition)
	{
		FevString mask;
		int dataLength = 0;
		int displayCursorPosition = 0;

		int subComponentIndex = 0;
		for(; subComponentIndex <= getIndexOfLastSubComponent(); subComponentIndex++) {
			mask= this.internalMasks.get(subComponentIndex);
			// Conversion stops at the first sub component whose mask starts with a sequence
			// character. In that case, the result is the display position reached so far.
			if(mask.charAt(0).equals(FevChar.MASK_SEQUENCE)) {
				break;
			} else {
				// Accounts for the separator drawn before every sub component after the first.
				if(subComponentIndex > 0)
					displayCursorPosition++;

				int subComponentDataLength= getNumberDataPositionsInSubComponent(subComponentIndex);
				int subComponentDisplayLength= this.internalMasks.get(subComponentIndex).length();

				// If each mask holds three data positions, data position 4 lies in the second sub
				// component at data offset 1. The result is then 3 + 1 plus that offset's display
				// offset.
				if(dataPosition < dataLength + subComponentDataLength) {
					int subComponentDataOffset= dataPosition - dataLength;
					int displayOffset= getDisplayOffset(subComponentIndex, subComponentDataOffset);
					displayCursorPosition += displayOffset;
					break;
				}

				dataLength += subComponentDataLength;
				displayCursorPosition += subComponentDisplayLength;
			}
		}

		return displayCursorPosition;
	}

	/**
	 *  Note: In referenceMode, it includes the sequential digit. In non-reference mode,
	 *  sequential digits are represented with sequence mask chars.
	 */
	@Override
	public ArrayList<FevString> getLocalizedMaskStrings ()
	{
		FevChar internalLetterMaskChar = FevLayoutScriptManager.getInternalMessageText("EditSpecMessages", "letter mask char").charAt(0);
		FevChar internalNumberMaskChar = FevLayoutScriptManager.getInternalMessageText("EditSpecMessages", "number mask char").charAt(0);
		FevChar internalSequenceMaskChar = FevChar.MASK_SEQUENCE;

		FevChar localizedLetterMaskChar = FevLayoutScriptManager.getMessageText("EditSpecMessages", "letter mask char").charAt(0);
		FevChar localizedNumberMaskChar = FevLayoutScriptManager.getMessageText("EditSpecMessages", "number mask char").charAt(0);
		FevChar localizedSequenceMaskChar = FevLayoutScriptManager.getMessageText("EditSpecMessages", "sequence mask char").charAt(0);

		ArrayList<FevString> localizedMasks = new ArrayList<FevString>();
		FevString localizedMask;
		FevString mask;

		for(int maskIndex=0; maskIndex < this.internalMasks.size(); maskIndex++)
		{
			mask = this.internalMasks.get(maskIndex);

			localizedMask = mask.replace(internalLetterMaskChar, localizedLetterMaskChar);
			localizedMask = localizedMask.replace(internalNumberMaskChar, localizedNumberMaskChar);
			localizedMask = localizedMask.replace(internalSequenceMaskChar, localizedSequenceMaskChar);

			localizedMasks.add(localizedMask);
		}

		return localizedMasks;
	}

	@Override
	public boolean isInternalMaskCharData(FevChar internalMaskChar)
	{
		return (isInternalMaskCharLetterData(internalMaskChar) || isInternalMaskCharNumericData(internalMaskChar) || isInternalMaskCharSequenceData(internalMaskChar));
	}

	private boolean isInternalMaskCharLetterData(FevChar internalMaskChar)
	{
		FevChar internalLetterMaskChar = FevLayoutScriptManager.getInternalMessageText("EditSpecMessages", "letter mask char").charAt(0);

		return internalMaskChar.equals(internalLetterMaskChar);
	}

	private boolean isInternalMaskCharNumericData(FevChar internalMaskChar)
	{
		FevChar internalNumberMaskChar = FevLayoutScriptManager.getInternalMessageText("EditSpecMessages", "number mask char").charAt(0);

		return internalMaskChar.equals(internalNumberMaskChar);
	}

	private boolean isInternalMaskCharSequenceData(FevChar internalMaskChar)
	{
		FevChar internalSequenceMaskChar = FevChar.MASK_SEQUENCE;

		return internalMaskChar.equals(internalSequenceMaskChar);
	}

	@Override
	public int getMinimumNumberOfDataCharacters()
	{
		// Sequence positions are included. Separators are not, so "NNT" and "NNT" give 6.
		int width = 0;

		for(FevString mask : this.internalMasks)
		{
			width += mask.length();
		}

		return width;
	}

	@Override
	public boolean addLettersAndDigitsToLegalCharacters()
	{
		return false;
	}

	@Override
	public FevColor getValidDataPositionColor()
	{
		return VALID_DATA_POSITION_COLOR;
	}

	@Override
	public FevColor getInvalidDataPositionColor()
	{
		return INVALID_DATA_POSITION_COLOR;
	}

	@Override
	protected int getHomeDisplayCursorPosition()
	{
		return 0;
	}

	@Override
	protected int getEndDisplayCursorPosition()
	{
		// This counts only positions in masks that do not start with a sequence character. The
		// separator positions between those masks are added.
		return this.getDisplayCursorPositionFromDataCursorPosition(this.getDataSizeWithoutSequentialPart().getWidth());
	}

	@Override
	public void writeSpecializedData(FevOutputStream out) throws FevStreamException
	{
		out.writeInt (internalMasks.size());

		FevString mask;
		for(FevString tmpMask : internalMasks)
		{
			mask= tmpMask;
			mask.write(out);
		}

		// Trailing int written after the masks. readSpecializedData_V2 reads and discards it, so
		// the writer and that reader must change together.
		out.writeInt(0);
	}

	@Override
	public void readSpecializedData(FevInputStream in) throws FevStreamException
	{
		byte version= getVersion();

		// An unknown version is only logged. internalMasks is left as it was before the call, and
		// the version is still reset below.
		switch(version)
		{
			case 0:
				readSpecializedData_V0(in);
				break;
			case 1:
				readSpecializedData_V1(in);
				break;
			case 2:
				readSpecializedData_V2(in);
				break;
			default:
				Log.fatal("Invalid version for FevCodeEditSpec: %d", version);
				break;
		}

		// Whatever version was read, the spec is marked current. The next write then uses the
		// version 2 layout, which is what writeSpecializedData produces.
		this.setVersion(CURRENT_CODE_EDIT_SPEC_VERSION);
	}

	public void readSpecializedData_V0(FevInputStream in) throws FevStreamException
	{
		internalMasks = new ArrayList<FevString>();

		int numberMasks = in.readInt ();

		FevString mask;
		for(int maskIndex = 0; maskIndex < numberMasks; maskIndex++)
		{
			mask = FevString.constructFevStringFromInputStream(in);

			internalMasks.add(mask);
		}
	}

	public void readSpecializedData_V1(FevInputStream in) throws FevStreamException
	{
		internalMasks = new ArrayList<FevString>();

		int numberMasks = in.readInt ();

		FevString mask;
		for(int maskIndex = 0; maskIndex < numberMasks; maskIndex++)
		{
			mask = FevString.constructFevStringFromInputStream(in);

			internalMasks.add(mask);
		}
	}

	public void readSpecializedData_V2(FevInputStream in) throws FevStreamException
	{
		internalMasks = new ArrayList<FevString>();

		int numberMasks = in.readInt ();

		FevString mask;
		for(int maskIndex = 0; maskIndex < numberMasks; maskIndex++)
		{
			mask = FevString.constructFevStringFromInputStream(in);

			internalMasks.add(mask);
		}

		// Consumes the trailing int that writeSpecializedData always emits. Version 0 and 1
		// streams carry no such int, so the V0 and V1 readers must not read it.
		in.readInt();
	}
}
