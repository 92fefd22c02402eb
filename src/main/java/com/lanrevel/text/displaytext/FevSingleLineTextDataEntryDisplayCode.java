/*
 * Builds the text and font-index grids for a code entry field whose mask strings are drawn on one
 * line, with a separator between consecutive masks. The display, reference display, reference data
 * entry and focus paths all fetch the same two mask lists and pass them to prepareDataEntryText,
 * so every state produces the same grid. For each mask position, that method asks getDataChar for
 * the typed character; getDataChar uses the code edit spec to map a row and offset into the
 * stateful text. Filled characters are coloured according to the valid flag and the edit spec's
 * locked range. The grids are written into the textArray and fontArray fields of the display data
 * passed in.
 */
package com.lanrevel.text.displaytext;

import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.masked.FevCodeEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevSingleLineTextDataEntryDisplayCode 
    extends FevSingleLineTextDataEntryDisplay
{
    /**
     * Called only by copy, which populates the instance through copyData.
     */
    private FevSingleLineTextDataEntryDisplayCode()
    { 
        super();
    }
    
    public FevSingleLineTextDataEntryDisplayCode(
        FevStatefulText statefulText,
        FevEditSpec editSpec,
        boolean valid,
        int mode, 
        FevFont baseFont)
    {
        super(statefulText, editSpec, valid, mode, baseFont);
    }
   
    /**
     * Returns the edit spec as a code edit spec, which supplies the locked range and the data
     * position mapping. A mismatched type produces a fatal log naming the actual class.
     */
    private FevCodeEditSpec
    getCodeEditSpec(
        FevDataEntryDisplayData dataEntryDisplayData)
    {
        FevEditSpec editSpec = dataEntryDisplayData.editSpec;
        FevCodeEditSpec codeEditSpec;
        
        if (!(editSpec instanceof FevCodeEditSpec)) {
            Log.fatal("Expecting FevCodeEditSpec found %s", editSpec.getClassName());
        }
        
        codeEditSpec = (FevCodeEditSpec)editSpec;
        return codeEditSpec;
    }
    
    /**
     * Returns the edit spec's internal mask list unchanged; no reordering happens in this method.
     */
    private ArrayList<FevString> 
    getInternalMaskStringsInDisplayOrder(
        FevDataEntryDisplayData dataEntryDisplayData)
    {
        FevEditSpec editSpec;
        ArrayList<FevString> orderedMaskStrings;
        
        editSpec = dataEntryDisplayData.editSpec;
        orderedMaskStrings = editSpec.getInternalMaskStrings();
        
        return orderedMaskStrings;
    }
    
    private ArrayList<FevString> 
    getLocalizedMaskStringsInDisplayOrder(
        FevDataEntryDisplayData dataEntryDisplayData)
    {
        FevEditSpec editSpec;
        ArrayList<FevString> orderedMaskStrings;
        
        editSpec = dataEntryDisplayData.editSpec;
        orderedMaskStrings = editSpec.getLocalizedMaskStrings();
        
        return orderedMaskStrings;
    }
    
    protected void 
    prepareDisplayText(
        FevDataEntryDisplayData dataEntryDisplayData)
    {
        prepareDataEntryFocusText(dataEntryDisplayData);
    }
    
    /**
     * Takes the same path as focus text, so the reference display uses the same masks and the same
     * layout.
     */
    protected void 
    prepareReferenceDisplayText(
        FevDataEntryDisplayData dataEntryDisplayData)
    {
        ArrayList<FevString> internalMaskStrings;
        ArrayList<FevString> localizedMaskStrings;

        internalMaskStrings = getInternalMaskStringsInDisplayOrder(dataEntryDisplayData);
        localizedMaskStrings = getLocalizedMaskStringsInDisplayOrder(dataEntryDisplayData);
        
        prepareDataEntryText(
            internalMaskStrings,
            localizedMaskStrings,
            dataEntryDisplayData);
    }
        
    protected void 
    prepareReferenceDataEntryText(
        FevDataEntryDisplayData dataEntryDisplayData)
    {
        ArrayList<FevString> internalMaskStrings;
        ArrayList<FevString> localizedMaskStrings;

        internalMaskStrings = getInternalMaskStringsInDisplayOrder(dataEntryDisplayData);
        localizedMaskStrings = getLocalizedMaskStringsInDisplayOrder(dataEntryDisplayData);
        
        prepareDataEntryText(
            internalMaskStrings,
            localizedMaskStrings,
            dataEntryDisplayData);
    }
    
    protected void
    prepareDataEntryFocusText(
        FevDataEntryDisplayData dataEntryDisplayData)
    {
        ArrayList<FevString> internalMaskStrings;
        ArrayList<FevString> localizedMaskStrings;
        
        internalMaskStrings = getInternalMaskStringsInDisplayOrder(dataEntryDisplayData);
        localizedMaskStrings = getLocalizedMaskStringsInDisplayOrder(dataEntryDisplayData);
        
        prepareDataEntryText(
            internalMaskStrings,
            localizedMaskStrings,
            dataEntryDisplayData);
    }
    
    /**
     * Lays out one row per mask string. Each row holds one slot per localized mask character, plus
     * a trailing separator slot on every row except the last. With two masks of length 4, the
     * first row gets 5 slots with the separator at index 4, and the second row gets 4 slots.
     */
    private void
    prepareDataEntryText(
        ArrayList<FevString> internalMaskStrings,
        ArrayList<FevString> localizedMaskStrings,
        FevDataEntryDisplayData dataEntryDisplayData)
    {
        FevString localizedMask;
        FevString internalMask;
        FevChar localizedMaskChar;
        FevChar dataChar;
        FevString[][] textArray;
        FevString[] subComponentStrings;
        int subComponentFonts[][];
        int subComponentFonts_[];
        // Counts filled data characters across all rows rather than per row, so the locked range
        // is measured from the start of the whole code.
        int dataCharacterIndex;
        int numberSubComponentStrings;
        int displaySubComponent;
        int displaySubComponentOffset;
        
        dataCharacterIndex = 0;
        
        // The grids are installed on the display data before the size check, so the display data
        // already holds them when a mismatch is logged.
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
        
        // With no mask strings, the empty grids just allocated stay on the display data and no
        // rows are built.
        if (internalMaskStrings.size() == 0) {
            return;
        }
        
        for(displaySubComponent = 0; 
            displaySubComponent < localizedMaskStrings.size();
            displaySubComponent++) {
            
            boolean lastSubComponent;
            
            lastSubComponent = (displaySubComponent == (localizedMaskStrings.size() - 1));
            
            localizedMask = localizedMaskStrings.get(displaySubComponent);
            internalMask = internalMaskStrings.get(displaySubComponent);
            
            numberSubComponentStrings = localizedMask.length();

            // Every sub component but the last is followed by a separator.
            if (!lastSubComponent) {
                numberSubComponentStrings++;
            }
            
            subComponentStrings = new FevString[numberSubComponentStrings];
            textArray[displaySubComponent] = subComponentStrings;
            
            subComponentFonts_ = new int[numberSubComponentStrings];
            subComponentFonts[displaySubComponent] = subComponentFonts_;

            // Every localized mask position is treated as a data slot here; the internal mask is
            // not consulted character by character.
            for(displaySubComponentOffset = 0;
                displaySubComponentOffset < localizedMask.length();
                displaySubComponentOffset++) {

                localizedMaskChar = localizedMask.charAt(displaySubComponentOffset);

                dataChar 
                    = getDataChar(
                        displaySubComponent, 
                        displaySubComponentOffset,
                        dataEntryDisplayData);

                if (dataChar != null) {
                    subComponentStrings[displaySubComponentOffset] 
                        = new FevString(dataChar);  
                    
                    // Characters inside the locked range keep font index 0 even when the entry is
                    // invalid. With a locked range of 2 and valid false, the first two filled
                    // characters get 0 and the third gets 1.
                    if (valid || (dataCharacterIndex < getCodeEditSpec(dataEntryDisplayData).getLockedRange())) {
                        subComponentFonts_[displaySubComponentOffset] 
                            = 0;
                    }
                    else {
                        subComponentFonts_[displaySubComponentOffset] 
                            = 1;
                    }

                    // Only filled slots advance the count, so an empty slot never uses up part of
                    // the locked range.
                    dataCharacterIndex++;
                }
                else {
                    // An empty slot shows the localized mask character in font index 3.
                    subComponentStrings[displaySubComponentOffset] 
                        = new FevString(localizedMaskChar);
                    subComponentFonts_[displaySubComponentOffset] 
                        = 3;
                }
            }

            // After the inner loop, displaySubComponentOffset equals the localized mask length,
            // which is exactly the extra slot reserved for the separator. The separator uses font
            // index 6.
            if (!lastSubComponent) {
                subComponentStrings[displaySubComponentOffset] 
                    = new FevString(FevCodeEditSpec.CODE_SUB_COMPONENT_SEPARATOR);
                subComponentFonts_[displaySubComponentOffset] 
                    = 6;                    
            }
        }
    }
    
    private int
    getWidthOfCompleteMask(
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
        
        width += internalMaskStrings.size() - 1;
                
        return width;
    }
       
    /**
     * Maps a row and offset through the code edit spec to a position in the stateful text and
     * returns the character there, or null when the text ends first. For example, with text of
     * length 3 and a mapped position of 3, the check 3 <= 3 returns null.
     */
    private FevChar
    getDataChar(
        int displaySubComponentIndex, 
        int displaySubComponentOffset,
        FevDataEntryDisplayData dataEntryDisplayData)
    {
        FevString text;
        FevCodeEditSpec codeEditSpec;
        FevChar dataChar;
        int dataPosition;
        
        text = dataEntryDisplayData.statefulText.getText();
        codeEditSpec = getCodeEditSpec(dataEntryDisplayData);
        
        dataPosition = 
        codeEditSpec.getDataPositionFromDisplayInfo(
            displaySubComponentIndex, 
            displaySubComponentOffset);
        
        if (text.length() <= dataPosition) {
            return null;
        }
        
        dataChar = text.charAt(dataPosition);
        return dataChar;
    }
    
    /**
     * Produces a new display of this type. textLayout is assigned by reference, so the copy and
     * the original share one layout object.
     */
    protected FevDataEntryDisplay
    copy() 
    {
        FevSingleLineTextDataEntryDisplayCode copied;
        copied  = new FevSingleLineTextDataEntryDisplayCode();
        copied.copyData(this);
        copied.textLayout = textLayout;
        return copied;
    }
}
