/*
 * Builds per-cell text and font-code grids for a masked entry field whose data characters are
 * counted separately within each sub-component mask. The focus grid walks the internal and
 * localized masks in parallel and counts the data cells seen so far in the current mask. That
 * count, not the cell offset, selects the typed character and decides whether an empty cell is in
 * the required range. The display grid ignores the masks and takes padded lines of the stateful
 * text, sized by the edit spec's display size, with one font code for every cell chosen by valid.
 */
package com.lanrevel.text.displaytext;

import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevSingleLineTextDataEntryDisplayPatternTextSubComponentMask extends FevSingleLineTextDataEntryDisplay {

    public FevSingleLineTextDataEntryDisplayPatternTextSubComponentMask(FevStatefulText statefulText, FevEditSpec editSpec, boolean valid, int mode, FevFont baseFont) {
        super(statefulText, editSpec, valid, mode, baseFont);
    }

    /**
     * Data cells with a typed character get font 0 when valid and 1 otherwise. Empty data cells
     * get 2 when required and 3 when not, and literal cells get 2.
     */
    @Override
    protected void prepareDataEntryFocusText(FevDataEntryDisplayData dataEntryDisplayData) {
        FevEditSpec editSpec;
        FevString[][] textArray;
        int[][] fontArray;
        ArrayList<FevString> internalMaskStrings;
        ArrayList<FevString> localizedMaskStrings;

        editSpec = dataEntryDisplayData.editSpec;
        internalMaskStrings = editSpec.getInternalMaskStrings();
        localizedMaskStrings = editSpec.getLocalizedMaskStrings();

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
            // Counts data cells only and restarts for each mask. For internal cells literal, data,
            // data, the count is 0, 0, 1 at those cells, so characters are read at data columns 0
            // and 1 rather than at offsets 1 and 2.
            int dataDisplayOffset = 0;
            for (int displaySubComponentOffset = 0; displaySubComponentOffset < localizedMask.length(); displaySubComponentOffset++) {
                FevChar localizedMaskChar;
                FevChar internalMaskChar;

                localizedMaskChar = localizedMask.charAt(displaySubComponentOffset);
                internalMaskChar = internalMask.charAt(displaySubComponentOffset);
                // This is evaluated before the post-increment below, so it uses this cell's own
                // data column; for literal cells the result is computed but not used.
                boolean required = isRequired(displaySubComponentIndex, dataDisplayOffset, dataEntryDisplayData);
                if (editSpec.isInternalMaskCharData(internalMaskChar)) {
                    FevChar dataChar;

                    dataChar = getDataChar(displaySubComponentIndex, dataDisplayOffset++, dataEntryDisplayData);
                    if (dataChar != null) {
                        subComponentTextArray[displaySubComponentOffset] = new FevString(dataChar);
                        if (valid) {
                            subComponentFontArray[displaySubComponentOffset] = 0;
                        } else {
                            subComponentFontArray[displaySubComponentOffset] = 1;
                        }
                    } else {
                        subComponentTextArray[displaySubComponentOffset] = new FevString(localizedMaskChar);
                        // For example, with a minimum of 2 data characters, the first two empty
                        // data cells of row 0 get font 2 and later ones get 3; cells in other rows
                        // are never required.
                        if (required) {
                            subComponentFontArray[displaySubComponentOffset] = 2;
                        } else {
                            subComponentFontArray[displaySubComponentOffset] = 3;
                        }
                    }
                } else {
                    // Literal cells keep their localized character unchanged, with no
                    // upper-casing, and share font code 2 with empty required cells.
                    subComponentTextArray[displaySubComponentOffset] = new FevString(localizedMaskChar);
                    subComponentFontArray[displaySubComponentOffset] = 2;
                }
            }
        }
    }

    /**
     * Replaces both grids with a numberLines by numberCols layout taken from the edit spec, then
     * sets every cell to font 4 when valid and 5 otherwise.
     */
    @Override
    protected void prepareDisplayText(FevDataEntryDisplayData dataEntryDisplayData) {
        FevEditSpec editSpec;
        FevString[][] textArray;
        int[][] fontArray;
        FevDimension dimension;
        int numberLines;
        int numberCols;

        editSpec = dataEntryDisplayData.editSpec;
        dimension = editSpec.getDisplaySizeInCharacters();
        numberLines = dimension.getHeight();
        numberCols = dimension.getWidth();
        dataEntryDisplayData.textArray = dataEntryDisplayData.statefulText.getPaddedTextLines(dimension);
        dataEntryDisplayData.fontArray = new int[numberLines][numberCols];

        textArray = dataEntryDisplayData.textArray;
        fontArray = dataEntryDisplayData.fontArray;

        for (int line = 0; line < numberLines; line++) {
            for (int col = 0; col < numberCols; col++) {
                if (valid) {
                    fontArray[line][col] = 4;
                } else {
                    fontArray[line][col] = 5;
                }
            }
        }
    }

    /**
     * Turns a (row, data column) pair into a position in the flat text, using different arithmetic
     * for multi-line and single-line specs, and returns null past the end of the text.
     */
    private FevChar getDataChar(int row, int col, FevDataEntryDisplayData dataEntryDisplayData) {
        FevEditSpec editSpec;
        FevString text;

        editSpec = dataEntryDisplayData.editSpec;
        text = dataEntryDisplayData.statefulText.getText();
        if (editSpec.isMultiLine()) {
            int numberCols;
            int finalPos;

            numberCols = editSpec.getDisplaySizeInCharacters().getWidth();
            // each line in the text takes one position more than the display width
            finalPos = (numberCols + 1) * row + col;
            if (finalPos < text.length()) {
                return text.charAt(finalPos);
            } else {
                return null;
            }
        } else {
            ArrayList<FevString> internalMaskStrings;
            int finalPos;

            internalMaskStrings = editSpec.getInternalMaskStrings();
            finalPos = 0;
            // The start of the row is the number of data cells in the earlier internal masks. With
            // 3 data cells in row 0, row 1 and col 2 give 3 + 2 = 5.
            for (int maskIndex = 0; maskIndex < row; maskIndex++) {
                FevString mask = internalMaskStrings.get(maskIndex);
                for (int maskOffset = 0; maskOffset < mask.length(); maskOffset++) {
                    if (editSpec.isInternalMaskCharData(mask.charAt(maskOffset))) {
                        finalPos++;
                    }
                }
            }
            finalPos += col;
            // A position at or past the end of the text gives null, which the caller draws as the
            // mask placeholder.
            if (finalPos < text.length()) {
                return text.charAt(finalPos);
            } else {
                return null;
            }
        }
    }

    /**
     * Only row 0 holds required cells, and there only data columns below
     * getMinimumNumberOfDataCharacters count. For example, with a minimum of 3, columns 0 to 2 of
     * row 0 are required.
     */
    private boolean isRequired(int row, int col, FevDataEntryDisplayData dataEntryDisplayData) {
        FevEditSpec editSpec;

        editSpec = dataEntryDisplayData.editSpec;
        return ((row == 0) && (col < editSpec.getMinimumNumberOfDataCharacters()));
    }

    /**
     * Used only by copy, which fills the new instance through copyData.
     */
    private FevSingleLineTextDataEntryDisplayPatternTextSubComponentMask() {
    }

    /**
     * Builds a new instance, applies copyData from this one, and also assigns this display's
     * textLayout to it.
     */
    @Override
    protected FevDataEntryDisplay copy() {
        FevSingleLineTextDataEntryDisplayPatternTextSubComponentMask copy;

        copy = new FevSingleLineTextDataEntryDisplayPatternTextSubComponentMask();
        copy.copyData(this);
        copy.textLayout = this.textLayout;
        return copy;
    }
}
