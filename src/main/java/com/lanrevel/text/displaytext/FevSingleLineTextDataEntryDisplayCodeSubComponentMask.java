/*
 * Builds text and font-index grids for a code sub-component mask entry. While editing,
 * prepareDataEntryFocusText walks the internal and localized masks together, one row per mask, and
 * keeps a per-row data offset that advances only on data positions. getDataChar turns that row and
 * offset into a text position, and isRequired marks the leading data slots of the first row as
 * required. Outside editing, prepareDisplayText instead takes the stateful text's padded lines at
 * the edit spec's display size and fills a font grid of that size with index 4 or 5, depending on
 * the valid flag. Both paths write into the textArray and fontArray fields of the display data
 * passed in.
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

public class FevSingleLineTextDataEntryDisplayCodeSubComponentMask 
    extends FevSingleLineTextDataEntryDisplay
{
    public FevSingleLineTextDataEntryDisplayCodeSubComponentMask(
        FevStatefulText statefulText,
        FevEditSpec editSpec,
        boolean valid,
        int mode, 
        FevFont baseFont)
    {
        super(statefulText, editSpec, valid, mode, baseFont);
    }
        
    /**
     * Each row is as long as its localized mask. A data position shows its typed character or, if
     * empty, the mask character coloured by whether the slot is required. Any other position shows
     * the mask character in font index 2.
     */
    protected void
    prepareDataEntryFocusText(
        FevDataEntryDisplayData dataEntryDisplayData)
    {
        FevEditSpec editSpec;
        ArrayList<FevString> internalMaskStrings;
        ArrayList<FevString> localizedMaskStrings;
        FevString localizedMask;
        FevString internalMask;
        FevChar localizedMaskChar;
        FevChar internalMaskChar;
        FevChar dataChar;
        FevString[][] textArray;
        FevString[] subComponentStrings;
        int subComponentFonts[][];
        int subComponentFonts_[];
        
        editSpec = dataEntryDisplayData.editSpec;
      
        internalMaskStrings = editSpec.getInternalMaskStrings();
        localizedMaskStrings = editSpec.getLocalizedMaskStrings();

        // The grids are installed on the display data before the two lists are compared, so a size
        // mismatch is logged after the display data already holds the new grids.
        dataEntryDisplayData.textArray = new FevString[internalMaskStrings.size()][];
        dataEntryDisplayData.fontArray = new int[internalMaskStrings.size()][];
        textArray = dataEntryDisplayData.textArray;
        subComponentFonts = dataEntryDisplayData.fontArray;

        if (internalMaskStrings.size() != localizedMaskStrings.size()) {
            Log.fatal(
                "Mask strings have different sizes. Internal: %d Localized: %d",
                internalMaskStrings.size(),
                localizedMaskStrings.size());
        }
        
        for(int displaySubComponent = 0; 
            displaySubComponent < localizedMaskStrings.size();
            displaySubComponent++) {
            
            int displaySubComponentOffset;
            int dataOffset;
            
            // Reset for each row, so each mask's data positions are numbered from zero. In
            // single-line mode, getDataChar adds the data counts of earlier masks itself.
            dataOffset = 0;
            
            localizedMask = localizedMaskStrings.get(displaySubComponent);
            internalMask = internalMaskStrings.get(displaySubComponent);
            
            subComponentStrings = new FevString[localizedMask.length()];
            textArray[displaySubComponent] = subComponentStrings;
            
            subComponentFonts_ = new int[localizedMask.length()];
            subComponentFonts[displaySubComponent] = subComponentFonts_;

            for(displaySubComponentOffset = 0;
                displaySubComponentOffset < localizedMask.length();
                displaySubComponentOffset++) {

                localizedMaskChar = localizedMask.charAt(displaySubComponentOffset);
                internalMaskChar = internalMask.charAt(displaySubComponentOffset);

                // isRequired sees the data offset before this slot's increment. With a minimum of
                // 3, data slots 0, 1 and 2 of the first row are required.
                boolean dataLocationRequired = isRequired(
                    displaySubComponent,
                    dataOffset,
                    dataEntryDisplayData);

                if (editSpec.isInternalMaskCharData(internalMaskChar)) {

                    // The post-increment passes the current data offset and then advances it, so
                    // only data positions consume offsets; literal mask characters between them do
                    // not.
                    dataChar 
                        = getDataChar(
                            displaySubComponent, 
                            dataOffset++,
                            dataEntryDisplayData);

                    if (dataChar != null) {
                        subComponentStrings[displaySubComponentOffset] 
                                = new FevString(dataChar);  
                            
                            if (valid) {
                                subComponentFonts_[displaySubComponentOffset] 
                                    = 0;
                            }
                            else {
                                subComponentFonts_[displaySubComponentOffset] 
                                    = 1;                            
                        }
                    }
                    else {
                        subComponentStrings[displaySubComponentOffset] 
                                = new FevString(localizedMaskChar);
                        // An empty required slot uses font index 2, the same index as literal mask
                        // characters, while an empty optional slot uses 3.
                        if (dataLocationRequired) {
                            subComponentFonts_[displaySubComponentOffset] 
                                        = 2;                            
                        }
                        else {
                            subComponentFonts_[displaySubComponentOffset] 
                                        = 3;                                                    
                        }
                    }
                }
                else {
                    subComponentStrings[displaySubComponentOffset] 
                            = new FevString(localizedMaskChar);
                    subComponentFonts_[displaySubComponentOffset] 
                            = 2;
                }
            }
        }
    }
    
    private int
    getWidthOfSingleLineMask(
        FevDataEntryDisplayData dataEntryDisplayData)
    {
        int width;
        FevEditSpec editSpec;
        ArrayList<FevString> internalMaskStrings;
        
        width = 0;
        editSpec = dataEntryDisplayData.editSpec;
        internalMaskStrings = editSpec.getInternalMaskStrings();
        
        for(FevString internalMaskString : internalMaskStrings) {
            width += internalMaskString.length();
        }
        
        return width;
    }
    
    /**
     * Outside focus, the grid is the raw text split into padded lines at the edit spec's display
     * size, not the mask layout. The font grid is allocated at that same height and width, and
     * every cell gets 4 when valid and 5 otherwise.
     */
    protected void 
    prepareDisplayText(
        FevDataEntryDisplayData dataEntryDisplayData)
    {
        FevEditSpec editSpec;
        FevString[][] textArray;
        int[][] fontArray;
        FevDimension sizeInCharacters;
        int numberLines;
        int numberCols;
        int line;
        int col;
        
        editSpec = dataEntryDisplayData.editSpec;
        sizeInCharacters = editSpec.getDisplaySizeInCharacters();
        numberLines = sizeInCharacters.getHeight();
        numberCols = sizeInCharacters.getWidth();
        
        dataEntryDisplayData.textArray = dataEntryDisplayData.statefulText.getPaddedTextLines(sizeInCharacters);
        
        dataEntryDisplayData.fontArray = new int[numberLines][numberCols];
        textArray = dataEntryDisplayData.textArray;
        fontArray = dataEntryDisplayData.fontArray;
        
        for(line = 0; line < numberLines; line++) {
            for(col = 0; col < numberCols; col++) {
                if (valid) {
                    fontArray[line][col] = 4;
                }
                else {
                    fontArray[line][col] = 5;
                }
            }
        }
    }
       
    /**
     * In multi-line mode each row is width + 1 characters to allow for an end-of-line character.
     * With width 10, row 2 and col 3 give 11 * 2 + 3 = 25. In single-line mode the data positions of
     * earlier internal masks are added to col. With masks of 4 and 4, row 1 and col 2 give 6.
     */
    private FevChar
    getDataChar(
        int row, 
        int col,
        FevDataEntryDisplayData dataEntryDisplayData)
    {
        FevString text;
        FevEditSpec editSpec;
        
        editSpec = dataEntryDisplayData.editSpec;
        text = dataEntryDisplayData.statefulText.getText();
        
        if (editSpec.isMultiLine()) {
            int width;
            int position;
            
            width = editSpec.getDisplaySizeInCharacters().getWidth();
            
            position = (width + 1/*eol*/) * row + col;
            
            // A position past the end of the text yields null, which leaves the slot showing its
            // mask character.
            if (position < text.length()) {
                return text.charAt(position);
            }
            
            return null;
        }
        else {
            ArrayList<FevString> internalMaskStrings = editSpec.getInternalMaskStrings();
            int dataPosition = 0;
            // Counts the data positions in every mask before this row, skipping literal
            // characters, so col, a per-row data offset, becomes an offset into the whole text.
            // For example, a first mask of four characters with one literal contributes 3, so row
            // 1 and col 2 give 5.
            for(int maskIndex = 0; maskIndex < row; maskIndex++) {
                FevString earlierMask = internalMaskStrings.get(maskIndex);
                for(int maskOffset = 0; maskOffset < earlierMask.length(); maskOffset++) {
                    if (editSpec.isInternalMaskCharData(earlierMask.charAt(maskOffset))) {
                        dataPosition++;
                    }
                }
            }
            dataPosition += col;

            // A data position at or beyond the text length yields null, meaning the slot has not
            // been typed yet.
            if (dataPosition < text.length()) {
                return text.charAt(dataPosition);
            }
            
            return null;
        }
    }
    
    /**
     * Only the first row can hold required slots: a data offset there is required when it falls
     * below the edit spec's minimum number of data characters. With a minimum of 4, offsets 0 to 3
     * of row 0 are required, and nothing in row 1 is.
     */
    private boolean
    isRequired(
        int row,
        int col,
        FevDataEntryDisplayData dataEntryDisplayData)
    {
        FevEditSpec editSpec;
        
        editSpec = dataEntryDisplayData.editSpec;
        
        return (row == 0 && col < editSpec.getMinimumNumberOfDataCharacters());
    }
    
    /**
     * Called only by copy, which fills the instance through copyData.
     */
    private FevSingleLineTextDataEntryDisplayCodeSubComponentMask() 
    { 
    }
    
    /**
     * Produces a new display of this type. textLayout is assigned by reference, so both displays
     * share one layout object.
     */
    protected FevDataEntryDisplay
    copy() 
    {
        FevSingleLineTextDataEntryDisplayCodeSubComponentMask copied;
        copied  = new FevSingleLineTextDataEntryDisplayCodeSubComponentMask();
        copied.copyData(this);
        copied.textLayout = textLayout;
        return copied;
    }
}
