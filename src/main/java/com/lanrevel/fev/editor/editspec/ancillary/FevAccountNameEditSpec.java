package com.lanrevel.fev.editor.editspec.ancillary;

import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;

import java.util.ArrayList;

/**
 * Used for collecting Account Names (i.e., account log-in IDs).
 */
public class FevAccountNameEditSpec extends FevEditSpec 
{
	/**
	 * FevAccountNameEditSpec versions have the following meaning:
	 *
	 * Version 0: Initial version. 
	 */
	private static final byte CURRENT_ACCOUNT_NAME_EDIT_SPEC_VERSION = 0;

	/**
	 * Maximum account name length; it also sets the field width, the pixel measurement and the
	 * mask length, so these change together.
	 */
	private static final int MAXIMUM_ACCOUNT_NAME_LENGTH             = 20;


	/**
	 * @see com.lanrevel.fev.editor.editspec.FevEditSpec#FevEditSpec(int)
	 */
	public FevAccountNameEditSpec()
	{
		// Version is set after the superclass constructor has run.
		super(3009);
		setVersion(CURRENT_ACCOUNT_NAME_EDIT_SPEC_VERSION);
	}
	
	/**
	 * Same message key as getLocalizedMaskChar, but read through the internal (non-localized)
	 * message text; only its first character is used.
	 */
	private FevChar getInternalMaskChar()
	{
		return FevLayoutScriptManager.getInternalMessageText(getMessageLayoutID(), "mixed case mask char").charAt(0);
	}

	/**
	 * Localized counterpart of getInternalMaskChar; only the first character of the message text
	 * is used.
	 */
	private FevChar getLocalizedMaskChar()
	{
		return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "mixed case mask char").charAt(0);
	}

	/**
	 * Used to determine what punctuation the user is allowed to enter.
	 * @return The character array of valid punctuation characters.
   * (The ampersand and apostrophe are added to the localized punctuation list.)
	 */
	@Override
	public FevChar[] getLegalPunctuationCharacters()
	{
		FevString punctuationCharactersString = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "LegalLabelPunctuationCharacters");
    // Ampersand and apostrophe are always appended, so they stay legal whatever the localized list
    // holds; a duplicate does no harm because callers only test membership.
    punctuationCharactersString = punctuationCharactersString.concat(FevChar.AMPERSAND);
    punctuationCharactersString = punctuationCharactersString.concat(FevChar.APOSTROPHE);
		return punctuationCharactersString.getCharArray();
	}

	/**
	 * Returns the physical dimensions, in characters, of edit controls based on this 
	 * edit spec. Based on the maximum account name length.
	 * @return The physical dimensions, in characters, of edit controls based on this edit spec.
	 */
	@Override
	public FevDimension getDisplaySizeInCharacters()
	{
		return new FevDimension(MAXIMUM_ACCOUNT_NAME_LENGTH, 1);
	}

	/**
	 * Returns the maximum length (in pixels) of the longest valid input
	 * for the given font.
	 * @param font The font that might be used to display input.
	 * @return The maximum length of the longest valid input for the given font.
	 */
	@Override
	public FevDimension getMaximumDisplaySizeInPixels(FevFont font)
	{
		// Twenty 'M' characters are measured as the widest expected input of maximum length.
		return font.getIntegerBoundingDimensionOfSingleLineString(FevString.getCharRepetition(new FevChar('M'), MAXIMUM_ACCOUNT_NAME_LENGTH));
	}

	/**
	 * If true, add all letters and digits in the user's current machine language
	 * to the list of legal characters for this label.
	 * @return If true, add all letters and digits in the user's current machine language
	 * to the list of legal characters for this label.
	 */
	@Override
	public boolean addLettersAndDigitsToLegalCharacters()
	{
		return true;
	}

	/**
	 * Provides an opportunity for an edit spec to override this method
	 * and add its own special characters to the legal character list.
	 * This edit spec adds none.
	 * @param theChar The character offered for the legal character list.
	 */
	@Override
	public void addCharacterToLegalCharacters(FevChar theChar)
	{
	}

	/**
	 * Returns the minimum length of a data entry fevString that may be returned to a session.
	 * @return The minimum length of a data entry fevString that may be returned to a session.
	 */
	@Override
	public int getMinimumNumberOfDataCharacters()
	{
		// Entries shorter than three characters are not returned to a session; the upper bound is
		// MAXIMUM_ACCOUNT_NAME_LENGTH.
		return 3;
	}

	/**
	 * Returns the correct internal mask strings for the given edit spec. The mask
	 * character is looked up via getInternalMaskChar() instead of being hardcoded.
	 * @return The correct internal mask string for the given edit spec.
	 */
	@Override
	public ArrayList<FevString> getInternalMaskStrings()
	{
		ArrayList<FevString> internalMaskStrings = new ArrayList<FevString>();
		FevChar              internalMaskChar    = getInternalMaskChar();
		// One mask of twenty identical characters; every position is data, so the mask has no
		// static separators.
		FevString            internalMaskString  = FevString.getCharRepetition(internalMaskChar, MAXIMUM_ACCOUNT_NAME_LENGTH);
		internalMaskStrings.add(internalMaskString);
		return internalMaskStrings;
	}

	/**
	 * Returns the correct localized mask strings for the given edit spec.
	 * @return The correct localized mask strings for the given edit spec.
	 */
	@Override
	public ArrayList<FevString> getLocalizedMaskStrings()
	{
		ArrayList<FevString> localizedMaskStrings = new ArrayList<FevString>();
		FevChar              localizedMaskChar    = getLocalizedMaskChar();
		FevString            localizedMaskString  = FevString.getCharRepetition(localizedMaskChar, MAXIMUM_ACCOUNT_NAME_LENGTH);
		localizedMaskStrings.add(localizedMaskString);
		return localizedMaskStrings;
	}

	/**
	 * Used to determine if a given character should be treated as a data character (such
	 * as a month character or a date character) or as a static masking character (such as
	 * the slash in a date field). The given character is a mask character used internally for
	 * this format. If the character represents a data character, it must return true for this method.
	 * If the character represents a static character, it must return false for this method.
	 * @param internalMaskChar The character to be tested.
	 */
	@Override
	public boolean isInternalMaskCharData(FevChar internalMaskChar)
	{
		// Always true, because the account name mask is made only of data characters.
		return true;
	}

	/**
	 * Returns true if the edit spec implements any special editing, and therefore needs
	 * to determine if given characters are legal as they are presented to it, or must
	 * return false if it implements just simple character replacement based on character
	 * masks.
	 * @return True if the edit spec implements any special editing, false otherwise.
	 */
	@Override
	public boolean implementsSpecialEditing()
	{
		return true;
	}

	/**
	 * Used to determine if a given character is legal for insertion at the current cursor
	 * position.
	 * @param inputChar The character to be tested.
	 * @param statefulText The stateful text associated with the control that contains this edit spec.
	 * @return True if the given character is legal for this text field at the cursor position
	 * represented in statefulText. False otherwise.
	 */
	@Override
	public boolean isLegalCharacter(FevChar inputChar, FevStatefulText statefulText)
	{
		// Letters and digits are accepted before the punctuation list is built, so the message
		// lookup runs only for other characters; the cursor position in statefulText is not
		// consulted.
		if (inputChar.isLetterOrDigit()) {
			return true;
    }

		// Rebuilt on every call, so it reflects the current message text.
		FevChar[] legalPunctuation = getLegalPunctuationCharacters();
    for (FevChar legalChar : legalPunctuation) {
			if (legalChar.equals(inputChar)) {
				return true;
      }
    }
		return false;
	}

	/**
	 * Writes the specialized data for a particular FevEditSpec subclass
	 * to the given output stream. For most edit specs that do not need
	 * to store additional data, this method may safely return, without
	 * writing anything.
	 * @param outputStream The output stream to write data to.
	 */
	@Override
	public void writeSpecializedData(FevOutputStream outputStream) throws FevStreamException
  {
	}

	/**
	 * Reads the specialized data for a particular FevEditSpec subclass
	 * from the given input stream.
	 * @param inputStream The input stream to read data from.
	 */
	@Override
	public void readSpecializedData(FevInputStream inputStream) throws FevStreamException
  {
	}
}
