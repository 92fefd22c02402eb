/*
 * Holds a single-line e-mail address field of a fixed 40 columns, whose masks use the mixed case
 * mask character. isLegalCharacter judges each keystroke by the text it would produce. It refuses
 * a second at sign, a dot right before an at sign, two dots in a row, and any space, backslash or
 * quote. implementsSpecialEditing answers true, and the spec writes and reads no data of its own.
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

//EMail edit specs are like text edit specs with a lot of restrictions
public class FevEMailEditSpec extends FevEditSpec {
	
	// =========================================================================
	// private static final
	// =========================================================================
    private static final int MAXIMUM_EMAIL_ADDRESS_LENGTH = 40;
 	/**
 	 * Version recorded on each new instance by the constructor.
 	 */
 	private static final byte CURRENT_EMAIL_EDIT_SPEC_VERSION = 0;

	// =========================================================================
	// FevEMailEditSpec constructor
	// =========================================================================
	public FevEMailEditSpec() {
		// 3007 is the type code handed to FevEditSpec.
		super(3007);
		setVersion(CURRENT_EMAIL_EDIT_SPEC_VERSION);
	}

    /**
     * Only the mixed case key is used here. The first character of the internal message text is
     * the mask character.
     */
    private FevChar getInternalMaskChar() {
        return FevLayoutScriptManager.getInternalMessageText(getMessageLayoutID(), "mixed case mask char").charAt(0);
    }

    /**
     * Same key, read through getMessageText rather than getInternalMessageText.
     */
    private FevChar getLocalizedMaskChar() {
        return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "mixed case mask char").charAt(0);
    }
	
	/////////////////////////////
	// FevEditSpec Overrides   //
	/////////////////////////////
	
	// =========================================================================
	// getLegalPunctuationCharacters
	// =========================================================================
	public FevChar[] getLegalPunctuationCharacters() {
		// Uses the LegalLabelPunctuationCharacters list. isLegalCharacter below does not consult
		// it.
		FevString punctuationCharactersString = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "LegalLabelPunctuationCharacters");
		return punctuationCharactersString.getCharArray();
	}

	// =========================================================================
	// getDisplaySizeInCharacters
	// =========================================================================
	public FevDimension getDisplaySizeInCharacters() {
		// MAXIMUM_EMAIL_ADDRESS_LENGTH columns by one row: 40 by 1.
		return new FevDimension(MAXIMUM_EMAIL_ADDRESS_LENGTH, 1);
	}

	// =========================================================================
	// getMaximumDisplaySizeInPixels
	// =========================================================================
	public FevDimension getMaximumDisplaySizeInPixels(FevFont font) {
		// Worst-case width of 40 of the font's widest upper-case letters; a widest letter of 8
		// gives 320 by the font height.
		return new FevDimension(font.getMaximumUpperCaseLetterWidth() * (float)MAXIMUM_EMAIL_ADDRESS_LENGTH, font.getHeight());
	}

	// =========================================================================
	// addLettersAndDigitsToLegalCharacters
	// =========================================================================
	public boolean addLettersAndDigitsToLegalCharacters() {
		// Answers true, though isLegalCharacter here applies its own rules rather than a
		// letter-and-digit test.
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
    // getInternalMaskStrings
    // =========================================================================
    public ArrayList<FevString> getInternalMaskStrings() {
        ArrayList<FevString> internalMaskStrings = new ArrayList<FevString>();
        FevChar internalMaskChar = getInternalMaskChar();
        // One mask line, built by getCharRepetition from the internal mask character and the
        // 40-column width.
        FevString internalMaskString = FevString.getCharRepetition(internalMaskChar, MAXIMUM_EMAIL_ADDRESS_LENGTH);
        internalMaskStrings.add(internalMaskString);
        return internalMaskStrings;
    }
    
    // =========================================================================
    // getLocalizedMaskStrings
    // =========================================================================
    public ArrayList<FevString>  getLocalizedMaskStrings() {
        ArrayList<FevString> localizedMaskStrings = new ArrayList<FevString>();
        FevChar localizedMaskChar = getLocalizedMaskChar();
        // Same as the internal mask, using the character read through getMessageText.
        FevString localizedMaskString = FevString.getCharRepetition(localizedMaskChar,MAXIMUM_EMAIL_ADDRESS_LENGTH);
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
	
	// =========================================================================
	// implementsSpecialEditing
	// =========================================================================
	 public boolean implementsSpecialEditing() {
		 // Answers true, as the password spec does.
		 return true;		
	 }

    // =========================================================================
    // isLegalCharacter
    // =========================================================================
    public boolean isLegalCharacter(FevChar inputChar, FevStatefulText statefulText) {
 	    // Builds the candidate text with inputChar placed at the current position. Each rule below
 	    // then judges the whole address as it would read, not the single character.
 	    FevStatefulText updatedStatefulText = statefulText.replaceCharacterAtCurrentPosition(inputChar);
	    FevString text = updatedStatefulText.getText();
	    
	    // no multiple at signs "@"
	    int numberAtSigns = text.charCount(FevChar.AT_SIGN);
	    // One at sign is allowed; e.g. a candidate "a@b@c" has two and is refused.
	    if (numberAtSigns > 1) {
	    	return false;
	    }
	    
	    // character right before at sign cannot be dot "."
	    if (text.indexOf(new FevString(".@")) >= 0) {
	    	// E.g. "a.@b" is refused.
	    	return false;
	    }

	    // no double dots ".."
	    if (text.indexOf(new FevString("..")) >= 0) {
	    	// E.g. "a..b" is refused.
	    	return false;
	    }

	    // no spaces, backslashes or quotes
	    if ((text.indexOf(FevChar.SPACE) >= 0) || 
	        (text.indexOf(FevChar.BACKSLASH) >= 0) ||
	        (text.indexOf(FevChar.QUOTE) >= 0))	{
	    	return false;
	    }
	    
	    // Anything passing these checks is accepted, including punctuation outside the legal list.
	    // No length limit is checked here.
	    return true;
	}
	
	/////////////////////
	// Read and Write  //
	/////////////////////

	// =========================================================================
	// writeSpecializedData
	// =========================================================================
	public void writeSpecializedData(FevOutputStream out) throws FevStreamException {
	}

	// =========================================================================
	// readSpecializedData
	// =========================================================================
	public void readSpecializedData(FevInputStream in) throws FevStreamException {
	}
}
