/*
 * Holds a single-line description field whose width comes from maximumLength and whose mask
 * character depends on upperCase. A character is accepted if it is a letter, a digit, or one of
 * the characters of the LegalTextPunctuationCharacters message in the spec's message layout. Each
 * mask getter builds one mask string from a character looked up under the upper or mixed case key.
 * The internal getter reads it through getInternalMessageText and the localized one through
 * getMessageText. Only maximumLength and upperCase are streamed, in that order, so the write and
 * read methods must stay in step.
 */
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

//Description edit specs are simple single-line entry fields that allow
//letters, digits and some punctuation up to a maximum length.  
//Optionally the mask is the upper case one.
public class FevDescriptionEditSpec extends FevEditSpec {
	
	// =========================================================================
	// private static final
	// =========================================================================
	private static final byte CURRENT_DESCRIPTION_EDIT_SPEC_VERSION = 0;

	// =========================================================================
	// members
	// =========================================================================
	private boolean upperCase;
	/**
	 * Sets the display width, the pixel width and the mask length. The no-argument constructor
	 * leaves it 0 until the two-argument constructor or readSpecializedData sets it.
	 */
	private int maximumLength;
	
	// =========================================================================
	// FevDescriptionEditSpec
	// =========================================================================
	public FevDescriptionEditSpec() {
		// Passes the type code 3001 to FevEditSpec and records the current version, 0, on each new
		// instance.
		super(3001);
		setVersion(CURRENT_DESCRIPTION_EDIT_SPEC_VERSION);
	}

	// =========================================================================
	// FevDescriptionEditSpec constructor
	// =========================================================================
	public FevDescriptionEditSpec(boolean upperCase, int maximumLength) {
		// Runs the no-argument constructor first so the type code and version are set before the
		// two fields.
		this();

		this.upperCase = upperCase;
		this.maximumLength = maximumLength;
	}

	// =========================================================================
	// isUpperCase
	// =========================================================================
	public  boolean isUpperCase() {
		return upperCase;
	}

	// =========================================================================
	// getInternalMaskChar
	// =========================================================================
	private FevChar getInternalMaskChar() {
		FevChar internalMaskChar = null;
		// The upperCase flag picks the message key. getLocalizedMaskChar makes the same choice, so
		// both masks follow the same case setting.
		if (upperCase) {
	    // Only the first character of the looked-up message text becomes the mask character.
	    internalMaskChar = FevLayoutScriptManager.getInternalMessageText(getMessageLayoutID(), "upper case mask char").charAt(0);
		}
		else {
	    internalMaskChar = FevLayoutScriptManager.getInternalMessageText(getMessageLayoutID(), "mixed case mask char").charAt(0);
		}
		return internalMaskChar;
	}

	// =========================================================================
	// getLocalizedMaskChar
	// =========================================================================
	private FevChar getLocalizedMaskChar() {
		FevChar localizedMaskChar = null;
		if (upperCase) {
	    // Same key choice as getInternalMaskChar, but read through getMessageText instead of
	    // getInternalMessageText.
	    localizedMaskChar = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "upper case mask char").charAt(0);
		}
		else {
	    localizedMaskChar = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "mixed case mask char").charAt(0);
		}
		return localizedMaskChar;
	}

	/////////////////////////////
	// FevEditSpec Overrides   //
	/////////////////////////////
	
	// =========================================================================
	// getLegalPunctuationCharacters
	// =========================================================================
	public FevChar[] getLegalPunctuationCharacters() {
		// The punctuation list is looked up again on each call and returned as the characters of
		// that message text.
		FevString punctuationCharactersString = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "LegalTextPunctuationCharacters");
		return punctuationCharactersString.getCharArray();
	}

	// =========================================================================
	// getDisplaySizeInCharacters
	// =========================================================================
	public FevDimension getDisplaySizeInCharacters() {
		// One row of maximumLength columns; e.g. maximumLength 30 gives 30 by 1.
		return new FevDimension(maximumLength, 1);
	}

	// =========================================================================
	// getMaximumDisplaySizeInPixels
	// =========================================================================
	public FevDimension getMaximumDisplaySizeInPixels(FevFont font) {
		// Sizes for the worst case, as if every character were as wide as the font's widest
		// upper-case letter. E.g. 30 characters with a widest letter of 9 give 270 by the font
		// height. The float cast makes the product float arithmetic.
		return new FevDimension(font.getMaximumUpperCaseLetterWidth() * (float)maximumLength, font.getHeight());
	}

	// =========================================================================
	// addLettersAndDigitsToLegalCharacters
	// =========================================================================
	public boolean addLettersAndDigitsToLegalCharacters() {
		// Answers true, in line with isLegalCharacter, which accepts any letter or digit.
		return true;
	}

	// =========================================================================
	// addCharacterToLegalCharacters
	// =========================================================================
	public void addCharacterToLegalCharacters(FevChar aChar) {
	}

	// =========================================================================
	// getMinimumNumberOfDataCharacters
	// =========================================================================
	public int getMinimumNumberOfDataCharacters() {
		// No minimum number of data characters is required.
		return 0;
	}

	// =========================================================================
	// isLegalCharacter
	// =========================================================================
	public boolean isLegalCharacter(FevChar inputChar, FevStatefulText statefulText) {
    // The stateful text is not used; each character is judged on its own. No length check is made
    // here.
    return (isLegalPunctuationCharacter(inputChar) || inputChar.isLetterOrDigit());
	}
	
	// =========================================================================
	// getInternalMaskStrings
	// =========================================================================
	public ArrayList<FevString> getInternalMaskStrings() {
		// The list has a single entry because the field is one line. That entry is built by
		// getCharRepetition from the internal mask character and maximumLength.
		ArrayList<FevString> internalMaskStrings = new ArrayList<FevString>();
		FevChar internalMaskChar = getInternalMaskChar();
		FevString internalMaskString = FevString.getCharRepetition(internalMaskChar, maximumLength);
		internalMaskStrings.add(internalMaskString);
		return internalMaskStrings;
	}
	
	// =========================================================================
	// getLocalizedMaskStrings
	// =========================================================================
	public ArrayList<FevString> getLocalizedMaskStrings() {
		// Mirrors getInternalMaskStrings, using the mask character read through getMessageText.
		ArrayList<FevString> localizedMaskStrings = new ArrayList<FevString>();
		FevChar localizedMaskChar = getLocalizedMaskChar();
		FevString localizedMaskString = FevString.getCharRepetition(localizedMaskChar,maximumLength);
		localizedMaskStrings.add(localizedMaskString);
		return localizedMaskStrings;
	}
		
	// =========================================================================
	// isInternalMaskCharData
	// =========================================================================
	public boolean isInternalMaskCharData(FevChar internalMaskChar) {
		// Answers true for any character passed in.
		return true;
	}
	
	/////////////////////
	// Read and Write  //
	/////////////////////

	// =========================================================================
	// writeSpecializedData
	// =========================================================================
	public void writeSpecializedData(FevOutputStream out) throws FevStreamException {
		// maximumLength goes out before upperCase. readSpecializedData reads them in the same
		// order, so changing one side alone misreads the stream.
		out.writeInt(maximumLength);
		out.writeBoolean(upperCase);
	}

	// =========================================================================
	// readSpecializedData
	// =========================================================================
	public void readSpecializedData(FevInputStream in) throws FevStreamException {
		// Overwrites both fields in the order writeSpecializedData wrote them.
		maximumLength = in.readInt();
		upperCase = in.readBoolean();
	}
}
