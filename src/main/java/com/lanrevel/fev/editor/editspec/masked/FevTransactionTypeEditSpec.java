/*
 * Defines a fixed two-letter masked edit spec with one mask of two data slots and no punctuation,
 * so data and display positions are the same. Typed letters are upper-cased and any other input is
 * refused, while textIsLegal accepts every text. Sizes, cursor home and end, and position mapping
 * are constants or identities rather than values derived from the mask. Nothing specific to this
 * spec is written to the stream, and version 0 reads nothing back.
 */
package com.lanrevel.fev.editor.editspec.masked;

import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevTransactionTypeEditSpec extends FevMaskedEditSpec
{
	private static final byte CURRENT_TRANSACTION_TYPE_EDIT_SPEC_VERSION = 0;
	/**
	 * The single mask shared by every instance; its 'A' chars are what isInternalMaskCharData
	 * treats as data.
	 */
	private static final FevString internalMask = new FevString("AA");
	/**
	 * This private static list hides the superclass's internalMasks within this class and is the
	 * same list object passed to every instance's constructor.
	 */
	private static final ArrayList<FevString> internalMasks = new ArrayList<FevString>();

	static
	{
		internalMasks.add(internalMask);
	}

	public static final FevChar CODE_SUB_COMPONENT_SEPARATOR;
	static
	{
		CODE_SUB_COMPONENT_SEPARATOR = FevChar.MASK_MINUS;
	}

	private static final FevColor VALID_DATA_POSITION_COLOR = FevColor.Color_Fev_DarkGreen;
	private static final FevColor INVALID_DATA_POSITION_COLOR = FevColor.Color_Fev_Red;

	public FevTransactionTypeEditSpec()
	{
		// Passes the shared static list, so all instances start from the same mask list object.
		super(3011, internalMasks);
		setVersion(CURRENT_TRANSACTION_TYPE_EDIT_SPEC_VERSION);
	}

	@Override
	public FevChar[] getLegalPunctuationCharacters()
	{
		return new FevChar[] {};
	}

	@Override
	public FevDimension getDataSizeInCharacters()
	{
		// Fixed at two by one to match the two slots of the mask, so changing the mask means
		// changing these constants too.
		return new FevDimension(2, 1);
	}

	@Override
	public FevDimension getDisplaySizeInCharacters()
	{
		return new FevDimension(2, 1);
	}

	@Override
	public boolean usesMaskForDataEntry()
	{
		return true;
	}

	@Override
	public FevChar isLegalMaskControlledCharacter(FevChar inputChar, FevStatefulText statefulText)
	{
		if (inputChar.isLetter())
		{
			// Any letter is accepted and returned upper-cased, whatever the cursor position.
			return inputChar.toUpperCase();
		}

		return null;
	}

	@Override
	public boolean textIsLegal(FevString text)
	{
		// every text is accepted
		return true;
	}

	@Override
	public ArrayList<FevString> getInternalMaskStrings()
	{
		return internalMasks;
	}

	@Override
	public ArrayList<FevString> getLocalizedMaskStrings()
	{
		// Maps the internal letter and number mask chars in the fixed mask onto their localized
		// forms for display.
		FevChar internalLetterMaskChar = FevLayoutScriptManager.getInternalMessageText("EditSpecMessages", "letter mask char").charAt(0);
		FevChar internalNumberMaskChar = FevLayoutScriptManager.getInternalMessageText("EditSpecMessages", "number mask char").charAt(0);
		FevChar localizedLetterMaskChar = FevLayoutScriptManager.getMessageText("EditSpecMessages", "letter mask char").charAt(0);
		FevChar localizedNumberMaskChar = FevLayoutScriptManager.getMessageText("EditSpecMessages", "number mask char").charAt(0);

		ArrayList<FevString> localizedMasks = new ArrayList<FevString>();
		for (int maskIndex = 0; maskIndex < internalMasks.size(); maskIndex++)
		{
			FevString mask = internalMasks.get(maskIndex);
			FevString localizedMask = mask.replace(internalLetterMaskChar, localizedLetterMaskChar);
			localizedMask = localizedMask.replace(internalNumberMaskChar, localizedNumberMaskChar);

			localizedMasks.add(localizedMask);
		}

		return localizedMasks;
	}

	@Override
	public boolean isInternalMaskCharData(FevChar internalMaskChar)
	{
		// Compares against a literal 'A' rather than message text, so it matches the fixed mask
		// directly.
		return internalMaskChar.equals(new FevChar('A'));
	}

	@Override
	public int getMinimumNumberOfDataCharacters()
	{
		// If all masks must be completely filled.
		return 2;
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
	protected FevPoint getDataSubComponentInfoFromDisplayPosition(int displayPosition)
	{
		// With one mask and no punctuation, every display position lies in sub component 0 at the
		// same offset.
		return new FevPoint(0, displayPosition);
	}

	@Override
	public int getDisplayCursorPositionFromDataCursorPosition(int dataPosition)
	{
		return dataPosition;
	}

	public int getDataCursorPositionFromDisplayCursorPosition(int displayPosition)
	{
		return displayPosition;
	}

	@Override
	protected int getHomeDisplayCursorPosition()
	{
		return 0;
	}

	@Override
	protected int getEndDisplayCursorPosition()
	{
		// End is just past the second slot.
		return 2;
	}

	@Override
	public void writeSpecializedData(FevOutputStream out) throws FevStreamException
	{
	}

	@Override
	public void readSpecializedData(FevInputStream in) throws FevStreamException
	{
		// Switches on the version already set on this instance; version 0 carries no extra data,
		// matching writeSpecializedData, which writes nothing.
		byte version = getVersion();
		switch (version)
		{
		case 0:
			readSpecializedData_V0(in);
			break;

		default:
			Log.fatal("Invalid version for FevActivationKeyEditSpec: %d", version);
			break;
		}
	}

	public void readSpecializedData_V0(FevInputStream in) throws FevStreamException
	{
	}
}
