/*
 * Defines a masked edit spec for code-like references, where each sub component mask is a string
 * of letter, number or sequence mask characters, and each character is checked against the mask
 * position under the cursor. Letter positions accept either case and turn lower case into upper
 * case on entry. Number and sequence positions accept localized digits. The display puts one
 * separator column between sub components, so display sizes and cursor positions are one column
 * per boundary wider than the summed mask lengths. Masks are saved as a count followed by each
 * mask string, and are read back by the reader that matches the spec's version.
 */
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

public class FevFormRefEditSpec extends FevMaskedEditSpec
{
    /**
     * Version that both constructors set, and that a version 0 read is raised to.
     */
    private static final byte CURRENT_CODE_EDIT_SPEC_VERSION = 1;

    // Returns the set of characters which are legal within a "formatted" region
    private static final FevChar[] CODE_MASK_LEGAL_CHARACTERS;
    /**
     * Separator between sub components in the display.
     */
    public static final FevChar CODE_SUB_COMPONENT_SEPARATOR;
    static { 
        CODE_MASK_LEGAL_CHARACTERS = new FevChar[2]; 
        // Uses the localized message text, while the isInternalMaskChar checks use the internal
        // text, so these two characters can differ from the ones stored in the masks.
        CODE_MASK_LEGAL_CHARACTERS[0] = FevLayoutScriptManager.getMessageText("EditSpecMessages", "letter mask char").charAt(0);
        CODE_MASK_LEGAL_CHARACTERS[1] = FevLayoutScriptManager.getMessageText("EditSpecMessages", "number mask char").charAt(0);
        CODE_SUB_COMPONENT_SEPARATOR = FevChar.MASK_MINUS;
    };
    private static final FevColor VALID_DATA_POSITION_COLOR;
    private static final FevColor INVALID_DATA_POSITION_COLOR;
    static
    {
        VALID_DATA_POSITION_COLOR = FevColor.getValidColor();
        INVALID_DATA_POSITION_COLOR = FevColor.getInvalidColor();
    }

    public FevFormRefEditSpec()
    {
        // With this constructor internalMasks stays null until readSpecializedData fills it.
        super(3006);
        setVersion(CURRENT_CODE_EDIT_SPEC_VERSION);
    }

    public FevFormRefEditSpec(ArrayList<FevString> internalMasks)
    {
        // Keeps the caller's list itself rather than a copy, so later changes to that list change
        // this spec.
        super(3006, internalMasks);
        setVersion(CURRENT_CODE_EDIT_SPEC_VERSION);
    }

    public FevChar[] getLegalPunctuationCharacters()
    {
        return CODE_MASK_LEGAL_CHARACTERS;
    }

    public FevDimension getDataSizeInCharacters()
    {
        // Counts every mask character, sequence positions included, with a height of one row.
        return getDataSizeInCharactersWithSequentialParts();
    }

    public FevDimension getDataSizeInCharactersWithSequentialParts()
    {
        int dataSize = 0;
        for (int subComponentIndex = 0; subComponentIndex < internalMasks.size(); subComponentIndex++)
        {
            FevString internalMask = internalMasks.get(subComponentIndex);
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
            // Only the first character of a mask decides whether it is a sequential part; for
            // masks "??", "S##" and "###", where S is the sequence mask character, the width is 2
            // + 3 = 5.
            if (!internalMask.charAt(0).equals(FevChar.MASK_SEQUENCE))
                dataSize += internalMask.length();
        }
        return new FevDimension(dataSize, 1);
    }

    public FevDimension getDisplaySizeInCharacters()
    {
        int width = 0;
        for (FevString mask : internalMasks)
        {
            width += mask.length();
        }
        // Adds one separator column per boundary between sub components: masks "??" and "###" give
        // 5 + 1 = 6. An empty mask list gives a width of -1.
        width += internalMasks.size() - 1;

        return new FevDimension(width, 1);
    }

    public boolean usesMaskForDataEntry()
    {
        return true;
    }

    /**
     * There is one and only one possible character allowed inside a data
     * position. It must be the same type of character as the mask. A letter mask
     * position always processes letters. A number mask position always
     * processes numbers. Lower case letters are returned as upper case.
     */
    public FevChar isLegalMaskControlledCharacter(FevChar inputChar, FevStatefulText statefulText)
    {
        // Use cursor position in the data to get type of mask, then do the processing based on that type.
        // If there is no type of mask characters associated with the data position, return null.
        // In all cases, don't modify instance variables.
        
        int dataPosition = statefulText.getCursorPosition();
        // Starts at the first mask character of the current mask. Once the cursor's mask is found,
        // it is reused as the cursor's offset inside that mask.
        int maskPosition = 0;
        for (FevString mask : internalMasks)
        {
            // The cursor counts every mask character, not just data positions. With masks "??" and
            // "###" and cursor 3, the first mask ends at 2, so the second mask is chosen with
            // offset 3 - 2 = 1.
            if ((maskPosition + mask.length()) > dataPosition)
            {
                // The cursor is inside the current mask. Process with caution.
                maskPosition = dataPosition - maskPosition;
                FevChar maskChar = mask.charAt(maskPosition);
                if (isInternalMaskCharLetterData(maskChar))
                {
                    // Is character an alpha-non-numeric?
                    FevString upperCaseLetters = FevLayoutScriptManager.getMessageText("EditSpecMessages", "UpperCaseLetters");
                    // Reads the upper and lower case message strings index by index as pairs, so
                    // the lower case letter at index i maps to the upper case letter at index i.
                    int index = upperCaseLetters.indexOf(inputChar);
                    if (index != -1)
                        return inputChar;
                    FevString lowerCaseLetters = FevLayoutScriptManager.getMessageText("EditSpecMessages", "LowerCaseLetters");
                    index = lowerCaseLetters.indexOf(inputChar);
                    if (index == -1)
                        return null;
                    // Must be lowercase. Return upper case equivalent of code character.
                    return upperCaseLetters.charAt(index);
                } 
                else if (isInternalMaskCharNumericData(maskChar))
                {
                    // Is character an digit?
                    FevString localizedDigits = FevLayoutScriptManager.getMessageText("ValueEditSpecMessages", "localized digits");
                    int index = localizedDigits.indexOf(inputChar);
                    if (index == -1)
                        return null;
                    // Must be a digit
                    return inputChar;
                }
                else
                {
                    // Only reached for a mask character that is neither a letter nor a number nor
                    // a sequence position.
                    Log.fatal("Invalid character in code mask - neither letter mask char or number mask char. Mask char: %s", maskChar);
                    return null;
                }
            }
            maskPosition += mask.length();
        }
        // Reached when the cursor is at or past the summed mask lengths, for example cursor 5 with
        // masks "??" and "###".
        Log.fatal("Cursor position (%d) is beyond the total mask length.", dataPosition);
        return null;
    }

    public boolean textIsLegal(FevString text)
    {
        // Empty text always passes.
        if (text.length() == 0)
            return true;

        int textPosition = 0;
        for (FevString mask : internalMasks) 
        {
            for(int maskPosition = 0; maskPosition < mask.length(); maskPosition++)
            {
                // Walks the text and the masks in step across sub component boundaries, with no
                // separator expected between them.
                FevChar inputChar = text.charAt(textPosition++);
                FevChar maskChar = mask.charAt(maskPosition);
                if (isInternalMaskCharLetterData(maskChar))
                {
                    // Is character an alpha-non-numeric?
                    FevString upperCaseLetters = FevLayoutScriptManager.getMessageText("EditSpecMessages", "UpperCaseLetters");
                    int upperCaseIndex = upperCaseLetters.indexOf(inputChar);
                    FevString lowerCaseLetters = FevLayoutScriptManager.getMessageText("EditSpecMessages", "LowerCaseLetters");
                    int lowerCaseIndex = lowerCaseLetters.indexOf(inputChar);
                    // Unlike isLegalMaskControlledCharacter, this check accepts lower case letters
                    // as they are and converts nothing.
                    if (upperCaseIndex == -1 && lowerCaseIndex == -1)
                        return false;   // Bad Character
                }
                else if (isInternalMaskCharNumericData(maskChar))
                {
                    // Is character an digit?
                    FevString localizedDigits = FevLayoutScriptManager.getMessageText("ValueEditSpecMessages", "localized digits");
                    int index = localizedDigits.indexOf(inputChar);
                    if (index == -1)
                        return false;
                }
                else
                {
                    Log.fatal("Invalid character in code mask - neither letter mask char or number mask char. Mask char: %s", maskChar);
                    return false;
                }
                // Returns as soon as the text runs out, so text shorter than the masks is checked
                // as a prefix. Characters beyond the total mask length are never examined.
                if (textPosition >= text.length())
                    return true;
            }
        }
        return true;
    }

    public int getFirstDataOffsetInSubComponent(int relevantSubComponent)
    {
        return 0;
    }

    public int getPreviousDataOffsetInSubComponent(int relevantSubComponent, int relevantOffset)
    {
        relevantOffset--;
        // No lower bound is applied: offset 0 gives -1.
        return relevantOffset;
    }

    public ArrayList<FevString> getInternalMaskStrings()
    {
        // Returns the field itself, so changes to the returned list change this spec.
        return internalMasks;
    }

    public boolean allowDelete()
    {
        return false;
    }

    public boolean allowHome()
    {
        return true;
    }
    
    public boolean allowEnd()
    {
        return true;
    }

    public int getDisplayCursorPositionFromDataCursorPosition(int dataCursorPosition)
    {
        int subComponentRelativePosition = 0;
        int dataLength = 0;
        int displayCursorPosition = 0;
        for (int subComponentIndex = 0; subComponentIndex <= getIndexOfLastSubComponent(); subComponentIndex++)
        {
            // Adds one display column for the separator before every sub component after the
            // first, which the base class version leaves out.
            if (subComponentIndex > 0)
                displayCursorPosition++;    // Extra space after previous sub component length
            int subComponentDataLength = getNumberDataPositionsInSubComponent(subComponentIndex);   // Get number of data positions in this sub component
            int subComponentDisplayLength = internalMasks.get(subComponentIndex).length();          // Get length of mask, which can have slashes, extra punctuation, etc.
            // Example with masks "??" and "###" and data cursor 3: sub component 0 holds data 0 to
            // 1, so the display reaches 2. Sub component 1 adds the separator to make 3, the
            // cursor is at relative position 1 and getDisplayOffset adds 1, giving display
            // position 4.
            if (dataCursorPosition < (dataLength + subComponentDataLength))
            {
                // The cursor is somewhere inside the current sub component
                subComponentRelativePosition = dataCursorPosition - dataLength;   // Get the relative position of the cursor in this component
                int displayOffset = getDisplayOffset(subComponentIndex, subComponentRelativePosition);  // Use the relative position (in the component) to get the offset in the display.
                displayCursorPosition += displayOffset;                             // Add this offset to the overall display position
                break;
            }
            else
            {
                // Add data length of current SubComponent, then add full display component length of SubComponent
                dataLength += subComponentDataLength;                       // Add data length of current SubComponent
                displayCursorPosition += subComponentDisplayLength;         // Add full display component length of SubComponent
            }
        }
        // A cursor past all data positions falls through the loop and gets the full display width
        // including separators, 6 in the example.
        return displayCursorPosition;
    }
    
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
            // Replacements run in order (letter, then number, then sequence), so a localized
            // character equal to an internal character that is replaced later would be changed
            // again.
            FevString localizedMask = mask.replace(internalLetterMaskChar, localizedLetterMaskChar);
            localizedMask = localizedMask.replace(internalNumberMaskChar, localizedNumberMaskChar);
            localizedMask = localizedMask.replace(internalSequenceMaskChar, localizedSequenceMaskChar);
            localizedMasks.add (localizedMask);
        }
        
        return localizedMasks;
    }

    public boolean isInternalMaskCharData(FevChar internalMaskChar)
    {
        // True for the letter, number and sequence mask characters. The base class uses it to
        // count data positions and map between display and data offsets.
        return isInternalMaskCharLetterData(internalMaskChar) || isInternalMaskCharNumericData(internalMaskChar) || isInternalMaskCharSequenceData(internalMaskChar);
    }

    private boolean isInternalMaskCharLetterData(FevChar internalMaskChar)
    {
        FevChar internalLetterMaskChar = FevLayoutScriptManager.getInternalMessageText("EditSpecMessages", "letter mask char").charAt(0);
        return internalMaskChar.equals(internalLetterMaskChar);
    }

    private boolean isInternalMaskCharNumericData(FevChar internalMaskChar)
    {
        FevChar internalNumberMaskChar = FevLayoutScriptManager.getInternalMessageText("EditSpecMessages", "number mask char").charAt(0);
        FevChar internalSequenceMaskChar = FevChar.MASK_SEQUENCE;
        return internalMaskChar.equals(internalNumberMaskChar) || internalMaskChar.equals(internalSequenceMaskChar);
    }

    private boolean isInternalMaskCharSequenceData(FevChar internalMaskChar)
    {
        FevChar internalSequenceMaskChar = FevChar.MASK_SEQUENCE;
        return internalMaskChar.equals(internalSequenceMaskChar);
    }
    
    /**
     * Sums the mask lengths without separators, giving the same value as the width of
     * getDataSizeInCharacters.
     */
    public int getMinimumNumberOfDataCharacters()
    {
        int width = 0;
        for (FevString mask : internalMasks)
        {
            width += mask.length();
        }
        return width;
    }
    
    public boolean addLettersAndDigitsToLegalCharacters()
    {
        //Always false, but can be overridden by subclass
        return false;
    }
    
    public FevColor getValidDataPositionColor()
    {
        return VALID_DATA_POSITION_COLOR;
    }
    
    public FevColor getInvalidDataPositionColor()
    {
        return INVALID_DATA_POSITION_COLOR;
    }

    protected int getHomeDisplayCursorPosition()
    {
        // The base class home() moves this up to lockedRange when the locked range is larger.
        return 0;
    }
    
    protected int getEndDisplayCursorPosition()
    {
        // Includes the separator columns, so isCursorAtEnd in the base class compares against the
        // full display width.
        return getDisplaySizeInCharacters().getWidth();
    }

    public void writeSpecializedData(FevOutputStream out) throws FevStreamException
    {
        // The layout is an int count followed by each mask written in list order, which matches
        // what both readers expect.
        out.writeInt(internalMasks.size());
        for (FevString mask : internalMasks)
        {
            mask.write(out);
        }
    }

    public void readSpecializedData(FevInputStream in) throws FevStreamException
    {
        // Chooses the reader from the version this spec holds when the call is made.
        byte version = getVersion();
        switch (version)
        {
            case 0:
                readSpecializedData_V0(in);
                break;
            case 1:
                readSpecializedData_V1(in);
                break;
            default:
                // An unknown version only logs, and internalMasks keeps its previous contents.
                Log.fatal("Invalid version for FevCodeEditSpec: %d", version);
        }
    }

    public void readSpecializedData_V0(FevInputStream in) throws FevStreamException
    {
        // Version 0 data has the same layout as version 1. After reading, the spec is marked as
        // the current version.
        internalMasks = new ArrayList<FevString>();
        int numberMasks = in.readInt();
        FevString mask; 
        for (int maskIndex = 0; maskIndex < numberMasks; maskIndex++)
        {
            mask = FevString.constructFevStringFromInputStream(in);
            internalMasks.add(mask);
        }
        setVersion(CURRENT_CODE_EDIT_SPEC_VERSION);
    }

    public void readSpecializedData_V1(FevInputStream in) throws FevStreamException
    {
        // Replaces any masks held before with a new list built from the stream.
        internalMasks = new ArrayList<FevString>();
        int numberMasks = in.readInt();
        FevString mask; 
        for (int maskIndex = 0; maskIndex < numberMasks; maskIndex++)
        {
            mask = FevString.constructFevStringFromInputStream(in);
            internalMasks.add(mask);
        }
    }

}
