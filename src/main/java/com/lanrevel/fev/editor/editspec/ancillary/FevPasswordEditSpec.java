/*
 * Holds a single-line password field of a fixed 20 columns, whose masks use the mixed case mask
 * character. The width 20 appears in getDisplaySizeInCharacters and in both mask getters, so these
 * must change together. isLegalCharacter accepts every character, and implementsSpecialEditing
 * answers true. The spec writes and reads no data of its own.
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

//Password edit specs accept any character in a 20 character field
public class FevPasswordEditSpec extends FevEditSpec {

    // =========================================================================
    // private static final
    // =========================================================================
    private static final byte CURRENT_PASSWORD_EDIT_SPEC_VERSION = 0;

    // =========================================================================
    // FevPasswordEditSpec constructor
    // =========================================================================
    public FevPasswordEditSpec() {
        // 3010 is the type code handed to FevEditSpec, and version 0 is recorded.
        super(3010);
        setVersion(CURRENT_PASSWORD_EDIT_SPEC_VERSION);
    }


    /**
     * Only the mixed case key is used; the first character of the internal message text is the
     * mask character.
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
        // Uses the LegalLabelPunctuationCharacters list, as the e-mail spec does. isLegalCharacter
        // here does not consult it.
        FevString punctuationCharactersString = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "LegalLabelPunctuationCharacters");
        return punctuationCharactersString.getCharArray();
    }

    // =========================================================================
    // getDisplaySizeInCharacters
    // =========================================================================
    public FevDimension getDisplaySizeInCharacters() {
        // 20 columns by one row, the same 20 the mask getters use.
        return new FevDimension(20, 1);
    }

    // =========================================================================
    // getMaximumDisplaySizeInPixels
    // =========================================================================
    public FevDimension getMaximumDisplaySizeInPixels(FevFont font) {
        // Derives the width from getDisplaySizeInCharacters and font.getWidth() rather than the
        // widest upper-case letter. E.g. a font width of 7 gives 140 by the font height.
        return new FevDimension(getDisplaySizeInCharacters().getWidth() * font.getWidth(), font.getHeight());
    }

    // =========================================================================
    // addLettersAndDigitsToLegalCharacters
    // =========================================================================
    public boolean addLettersAndDigitsToLegalCharacters() {
        // Answers true, though isLegalCharacter here accepts every character anyway.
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
        // One mask line, built by getCharRepetition from the internal mask character and 20,
        // matching the display width.
        FevString internalMaskString = FevString.getCharRepetition(internalMaskChar, 20);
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
        FevString localizedMaskString = FevString.getCharRepetition(localizedMaskChar,20);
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
         // Answers true, as the e-mail spec does.
         return true;
     }

    // =========================================================================
    // isLegalCharacter
    // =========================================================================
     public boolean isLegalCharacter(FevChar inputChar, FevStatefulText statefulText) {
         FevStatefulText updatedStatefulText = statefulText.replaceCharacterAtCurrentPosition(inputChar);
         updatedStatefulText.getText();
         // Every character is accepted, whatever text surrounds it.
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
