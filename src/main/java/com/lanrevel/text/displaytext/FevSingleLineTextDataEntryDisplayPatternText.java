/*
 * Builds per-cell text and font-code grids for a pattern-masked single-line entry field, with one
 * row per mask sub-component and one cell per mask character. Each of the three prepare methods
 * replaces dataEntryDisplayData.textArray and fontArray. The focus and display variants put the
 * typed character into data cells and fall back to the localized mask character; the edit variant
 * shows only the mask. Every variant walks the internal and localized mask lists in parallel: the
 * internal mask decides through the edit spec whether a cell is data or literal, and the localized
 * mask gives the character that is drawn. Typed characters come from the stateful text, located by
 * the pattern edit spec's mapping from display position to data position.
 */
package com.lanrevel.text.displaytext;

import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.masked.FevPatternTextEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevSingleLineTextDataEntryDisplayPatternText extends FevSingleLineTextDataEntryDisplay {

    /**
     * Passes every argument to the base constructor; the valid flag is read later by the prepare
     * methods to choose font code 0 or 1 for typed characters.
     */
    public FevSingleLineTextDataEntryDisplayPatternText(FevStatefulText statefulText, FevEditSpec editSpec, boolean valid, int mode, FevFont baseFont) {
        super(statefulText, editSpec, valid, mode, baseFont);
    }

    /**
     * Narrows the generic edit spec to the pattern spec, which is needed for
     * getDataPositionFromDisplayInfo; any other spec type is reported through Log.fatal before the
     * cast.
     */
    private FevPatternTextEditSpec getPatternTextEditSpec(FevDataEntryDisplayData dataEntryDisplayData) {
        FevEditSpec editSpec;

        editSpec = dataEntryDisplayData.editSpec;
        if ( !(editSpec instanceof FevPatternTextEditSpec) ) {
            Log.fatal("Expecting FevPatternTextEditSpec found %s", editSpec.getClassName());
        }
        return (FevPatternTextEditSpec) editSpec;
    }

    /**
     * Returns the internal masks as the edit spec gives them; their list order is the display
     * sub-component order, so row i of textArray belongs to mask i.
     */
    private ArrayList<FevString> getInternalMaskStringsInDisplayOrder(FevDataEntryDisplayData dataEntryDisplayData) {
        FevEditSpec editSpec;

        editSpec = dataEntryDisplayData.editSpec;
        return editSpec.getInternalMaskStrings();
    }

    /**
     * Returns the localized masks in the same order as the internal ones; they supply the
     * characters drawn, while the internal masks only classify cells.
     */
    private ArrayList<FevString> getLocalizedMaskStringsInDisplayOrder(FevDataEntryDisplayData dataEntryDisplayData) {
        FevEditSpec editSpec;

        editSpec = dataEntryDisplayData.editSpec;
        return editSpec.getLocalizedMaskStrings();
    }

    /**
     * Fills the focus grid. Data cells holding a typed character get font 0 when valid and 1
     * otherwise, empty data cells show the localized mask character with font 3, and literal cells
     * get font 6.
     */
    @Override
    protected void prepareDataEntryFocusText(FevDataEntryDisplayData dataEntryDisplayData) {
        FevEditSpec editSpec;
        FevString[][] textArray;
        int[][] fontArray;
        ArrayList<FevString> internalMaskStrings;
        ArrayList<FevString> localizedMaskStrings;

        editSpec = dataEntryDisplayData.editSpec;
        internalMaskStrings = getInternalMaskStringsInDisplayOrder(dataEntryDisplayData);
        localizedMaskStrings = getLocalizedMaskStringsInDisplayOrder(dataEntryDisplayData);

        // The outer arrays are sized from the internal mask count and replace any grids already
        // stored on the data object; each inner row is created in the loop below.
        dataEntryDisplayData.textArray = new FevString[internalMaskStrings.size()][];
        dataEntryDisplayData.fontArray = new int[internalMaskStrings.size()][];

        textArray = dataEntryDisplayData.textArray;
        fontArray = dataEntryDisplayData.fontArray;

        // The two lists must pair one to one, because cell k of row i joins internal mask
        // character k with localized mask character k of the same mask.
        if (internalMaskStrings.size() != localizedMaskStrings.size()) {
            Log.fatal("Mask strings have different sizes. Internal: %d Localized: %d",
                    internalMaskStrings.size(), localizedMaskStrings.size());

        }
        // Row length comes from the localized mask, and the internal mask is read at the same
        // offsets, so both masks of one sub-component are expected to have equal length.
        for (int displaySubComponentIndex = 0; displaySubComponentIndex < localizedMaskStrings.size(); displaySubComponentIndex++) {
            FevString localizedMask;
            FevString internalMask;
            FevString[] subComponentTextArray;
            int[] subComponentFontArray;

            localizedMask = localizedMaskStrings.get(displaySubComponentIndex);
            internalMask = internalMaskStrings.get(displaySubComponentIndex);
            subComponentTextArray = new FevString[localizedMask.length()];
            textArray[displaySubComponentIndex] = subComponentTextArray;
            subComponentFontArray = new int[localizedMask.length()];
            fontArray[displaySubComponentIndex] = subComponentFontArray;
            for (int displaySubComponentOffset = 0; displaySubComponentOffset < localizedMask.length(); displaySubComponentOffset++) {
                FevChar localizedMaskChar;
                FevChar internalMaskChar;

                localizedMaskChar = localizedMask.charAt(displaySubComponentOffset);
                internalMaskChar = internalMask.charAt(displaySubComponentOffset);
                // The internal mask character decides whether the cell is data or literal, so the
                // translated mask text cannot change which cells accept input.
                if (editSpec.isInternalMaskCharData(internalMaskChar)) {
                    FevChar dataChar;

                    // A null result means the text has not yet reached this cell's data position.
                    // For example, with text "12" and this cell mapped to position 2, the result
                    // is null, and the placeholder branch below runs.
                    dataChar = getDataChar(displaySubComponentIndex, displaySubComponentOffset, dataEntryDisplayData);
                    if (dataChar != null) {
                        subComponentTextArray[displaySubComponentOffset] = new FevString(dataChar);
                        if (valid) {
                            subComponentFontArray[displaySubComponentOffset] = 0;
                        } else {
                            subComponentFontArray[displaySubComponentOffset] = 1;
                        }
                    } else {
                        subComponentTextArray[displaySubComponentOffset] = new FevString(localizedMaskChar);
                        subComponentFontArray[displaySubComponentOffset] = 3;
                    }
                } else {
                    // literal mask characters are shown in upper case
                    if (localizedMaskChar.isLetter() && localizedMaskChar.isLowerCase()) {
                        // Only lower-case letters are changed; digits, punctuation and letters
                        // that are already upper case pass through as they are.
                        localizedMaskChar = localizedMaskChar.toUpperCase();
                    }
                    subComponentTextArray[displaySubComponentOffset] = new FevString(localizedMaskChar);
                    subComponentFontArray[displaySubComponentOffset] = 6;
                }
            }
        }
    }

    private int getWidthOfSingleLineMask(FevDataEntryDisplayData dataEntryDisplayData) {
        FevEditSpec editSpec;
        ArrayList<FevString> internalMaskStrings;
        int maskWidth;

        editSpec = dataEntryDisplayData.editSpec;
        internalMaskStrings = editSpec.getInternalMaskStrings();
        maskWidth = 0;
        for (FevString internalMaskString : internalMaskStrings) {
            maskWidth += internalMaskString.length();
        }

        return maskWidth;
    }

    /**
     * Fills the display grid using the same per-cell rules and font codes as the focus variant:
     * typed character with font 0 or 1, placeholder with 3, upper-cased literal with 6.
     */
    @Override
    protected void prepareDisplayText(FevDataEntryDisplayData dataEntryDisplayData) {
        FevEditSpec editSpec;
        FevString[][] textArray;
        int[][] fontArray;
        ArrayList<FevString> internalMaskStrings;
        ArrayList<FevString> localizedMaskStrings;

        editSpec = dataEntryDisplayData.editSpec;
        internalMaskStrings = getInternalMaskStringsInDisplayOrder(dataEntryDisplayData);
        localizedMaskStrings = getLocalizedMaskStringsInDisplayOrder(dataEntryDisplayData);
        dataEntryDisplayData.textArray = new FevString[internalMaskStrings.size()][];
        dataEntryDisplayData.fontArray = new int[internalMaskStrings.size()][];

        textArray = dataEntryDisplayData.textArray;
        fontArray = dataEntryDisplayData.fontArray;

        if (internalMaskStrings.size() != localizedMaskStrings.size()) {
            Log.fatal("Mask strings have different sizes. Internal: %d Localized: %d",
                    internalMaskStrings.size(), localizedMaskStrings.size());

        }
        // One row per sub-component, pairing localized and internal masks by index exactly as in
        // the focus variant.
        for (int displaySubComponentIndex = 0; displaySubComponentIndex < localizedMaskStrings.size(); displaySubComponentIndex++) {
            FevString localizedMask;
            FevString internalMask;
            FevString[] subComponentTextArray;
            int[] subComponentFontArray;

            localizedMask = localizedMaskStrings.get(displaySubComponentIndex);
            internalMask = internalMaskStrings.get(displaySubComponentIndex);
            subComponentTextArray = new FevString[localizedMask.length()];
            textArray[displaySubComponentIndex] = subComponentTextArray;
            subComponentFontArray = new int[localizedMask.length()];
            fontArray[displaySubComponentIndex] = subComponentFontArray;
            for (int displaySubComponentOffset = 0; displaySubComponentOffset < localizedMask.length(); displaySubComponentOffset++) {
                FevChar localizedMaskChar;
                FevChar internalMaskChar;

                localizedMaskChar = localizedMask.charAt(displaySubComponentOffset);
                internalMaskChar = internalMask.charAt(displaySubComponentOffset);
                if (editSpec.isInternalMaskCharData(internalMaskChar)) {
                    FevChar dataChar;

                    // Cells past the end of the typed text fall back to the localized placeholder
                    // character.
                    dataChar = getDataChar(displaySubComponentIndex, displaySubComponentOffset, dataEntryDisplayData);
                    if (dataChar != null) {
                        subComponentTextArray[displaySubComponentOffset] = new FevString(dataChar);
                        if (valid) {
                            subComponentFontArray[displaySubComponentOffset] = 0;
                        } else {
                            subComponentFontArray[displaySubComponentOffset] = 1;
                        }
                    } else {
                        subComponentTextArray[displaySubComponentOffset] = new FevString(localizedMaskChar);
                        subComponentFontArray[displaySubComponentOffset] = 3;
                    }
                } else {
                    // literal mask characters are shown in upper case
                    if (localizedMaskChar.isLetter() && localizedMaskChar.isLowerCase()) {
                        localizedMaskChar = localizedMaskChar.toUpperCase();
                    }
                    subComponentTextArray[displaySubComponentOffset] = new FevString(localizedMaskChar);
                    subComponentFontArray[displaySubComponentOffset] = 6;
                }
            }
        }
    }

    /**
     * The edit grid never reads the stateful text. Every data cell shows its localized mask
     * character with font 3, so typed characters do not appear in this grid, while literals are
     * still upper-cased with font 6.
     */
    @Override
    protected void prepareEditText(FevDataEntryDisplayData dataEntryDisplayData) {
        FevEditSpec editSpec;
        FevString[][] textArray;
        int[][] fontArray;
        ArrayList<FevString> internalMaskStrings;
        ArrayList<FevString> localizedMaskStrings;

        editSpec = dataEntryDisplayData.editSpec;
        internalMaskStrings = getInternalMaskStringsInDisplayOrder(dataEntryDisplayData);
        localizedMaskStrings = getLocalizedMaskStringsInDisplayOrder(dataEntryDisplayData);
        dataEntryDisplayData.textArray = new FevString[internalMaskStrings.size()][];
        dataEntryDisplayData.fontArray = new int[internalMaskStrings.size()][];

        textArray = dataEntryDisplayData.textArray;
        fontArray = dataEntryDisplayData.fontArray;

        if (internalMaskStrings.size() != localizedMaskStrings.size()) {
            Log.fatal("Mask strings have different sizes. Internal: %d Localized: %d",
                    internalMaskStrings.size(), localizedMaskStrings.size());

        }
        for (int displaySubComponentIndex = 0; displaySubComponentIndex < localizedMaskStrings.size(); displaySubComponentIndex++) {
            FevString localizedMask;
            FevString internalMask;
            FevString[] subComponentTextArray;
            int[] subComponentFontArray;

            localizedMask = localizedMaskStrings.get(displaySubComponentIndex);
            internalMask = internalMaskStrings.get(displaySubComponentIndex);
            subComponentTextArray = new FevString[localizedMask.length()];
            textArray[displaySubComponentIndex] = subComponentTextArray;
            subComponentFontArray = new int[localizedMask.length()];
            fontArray[displaySubComponentIndex] = subComponentFontArray;
            for (int displaySubComponentOffset = 0; displaySubComponentOffset < localizedMask.length(); displaySubComponentOffset++) {
                FevChar localizedMaskChar;
                FevChar internalMaskChar;

                localizedMaskChar = localizedMask.charAt(displaySubComponentOffset);
                internalMaskChar = internalMask.charAt(displaySubComponentOffset);
                // There is no getDataChar call here, so a data cell's text never depends on what
                // has been typed.
                if (editSpec.isInternalMaskCharData(internalMaskChar)) {
                    subComponentTextArray[displaySubComponentOffset] = new FevString(localizedMaskChar);
                    subComponentFontArray[displaySubComponentOffset] = 3;
                } else {
                    // literal mask characters are shown in upper case
                    if (localizedMaskChar.isLetter() && localizedMaskChar.isLowerCase()) {
                        localizedMaskChar = localizedMaskChar.toUpperCase();
                    }
                    subComponentTextArray[displaySubComponentOffset] = new FevString(localizedMaskChar);
                    subComponentFontArray[displaySubComponentOffset] = 6;
                }
            }
        }
    }

    /**
     * Finds the typed character for one cell. The pattern spec maps the pair (sub-component index,
     * offset within that mask) to a position in the flat text, and any position at or past the
     * text length returns null. For example, with text length 5, position 4 gives the last
     * character and position 5 gives null.
     */
    private FevChar getDataChar(int displaySubComponentIndex, int displaySubComponentOffset, FevDataEntryDisplayData dataEntryDisplayData) {
        FevString text;
        int dataPosition;

        text = dataEntryDisplayData.statefulText.getText();
        dataPosition = getPatternTextEditSpec(dataEntryDisplayData).getDataPositionFromDisplayInfo(displaySubComponentIndex, displaySubComponentOffset);
        if (text.length() <= dataPosition) {
            return null;
        }
        return text.charAt(dataPosition);
    }

    /**
     * Used only by copy, which fills the new instance through copyData.
     */
    private FevSingleLineTextDataEntryDisplayPatternText() {
    }

    /**
     * Builds a new instance, applies copyData from this one, and also assigns this display's
     * textLayout to it.
     */
    @Override
    protected FevDataEntryDisplay copy() {
        FevSingleLineTextDataEntryDisplayPatternText copy;

        copy = new FevSingleLineTextDataEntryDisplayPatternText();
        copy.copyData(this);
        copy.textLayout = this.textLayout;
        return copy;
    }
}
