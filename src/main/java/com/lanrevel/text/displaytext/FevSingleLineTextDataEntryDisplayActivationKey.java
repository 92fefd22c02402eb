/*
 * Builds the per-character text and font-index grids that draw an activation key entry field on a
 * single line. prepareDisplayText hands off to prepareDataEntryFocusText, which walks the edit
 * spec's internal and localized mask strings in step, one row per mask string. At each mask
 * position it either pulls the typed character through getDataChar or falls back to the localized
 * mask character. getDataChar asks the activation key edit spec to turn a display row and offset
 * into a position in the stateful text. The results replace the textArray and fontArray fields of
 * the display data passed in.
 */
package com.lanrevel.text.displaytext;

import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.masked.FevActivationKeyEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevSingleLineTextDataEntryDisplayActivationKey 
    extends FevSingleLineTextDataEntryDisplay
{
    public FevSingleLineTextDataEntryDisplayActivationKey(
        FevStatefulText statefulText,
        FevEditSpec editSpec,
        boolean valid,
        int mode, 
        FevFont baseFont)
    {
        // The key counts as valid only once it has the minimum number of data characters.
        super(
            statefulText,
            editSpec,
            (statefulText.length() == editSpec.getMinimumNumberOfDataCharacters()),
            mode,
            baseFont);
    }
    
    /**
     * Returns the data's edit spec cast to the activation key type, which is the only type here
     * offering the display-to-data position mapping that getDataChar needs. A mismatched type
     * produces a fatal log naming the actual class before the cast is attempted.
     */
    private FevActivationKeyEditSpec
    getActivationKeyEditSpec(
        FevDataEntryDisplayData dataEntryDisplayData)
    {
        FevEditSpec editSpec = dataEntryDisplayData.editSpec;
        FevActivationKeyEditSpec activationKeyEditSpec;
        
        if (!(editSpec instanceof FevActivationKeyEditSpec)) {
            Log.fatal("Expecting FevActivationKeyEditSpec found %s", editSpec.getClassName());
        }
        
        activationKeyEditSpec = (FevActivationKeyEditSpec)editSpec;
        return activationKeyEditSpec;
    }
    
    /**
     * Both mask lists come straight from the edit spec, and prepareDataEntryFocusText reads them
     * at the same index, so their entries must correspond one to one.
     */
    private ArrayList<FevString> 
    getInternalMaskStrings(
        FevDataEntryDisplayData dataEntryDisplayData)
    {
        FevEditSpec editSpec;
        ArrayList<FevString> orderedMaskStrings;
        
        editSpec = dataEntryDisplayData.editSpec;
        orderedMaskStrings = editSpec.getInternalMaskStrings();
        
        return orderedMaskStrings;
    }
    
    private ArrayList<FevString> 
    getLocalizedMaskStrings(
        FevDataEntryDisplayData dataEntryDisplayData)
    {
        FevEditSpec editSpec;
        ArrayList<FevString> orderedMaskStrings;
        
        editSpec = dataEntryDisplayData.editSpec;
        orderedMaskStrings = editSpec.getLocalizedMaskStrings();
        
        return orderedMaskStrings;
    }

    /**
     * Fills one row per mask string, and each row is as long as its localized mask, so row widths
     * follow the localized mask rather than the internal one.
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
      
        internalMaskStrings = getInternalMaskStrings(dataEntryDisplayData);
        localizedMaskStrings = getLocalizedMaskStrings(dataEntryDisplayData);

        // The grids are sized from the internal list and installed on the display data before the
        // two lists are compared, so the display data already holds the new, empty grids when the
        // size check runs.
        dataEntryDisplayData.textArray = new FevString[internalMaskStrings.size()][];
        dataEntryDisplayData.fontArray = new int[internalMaskStrings.size()][];
        textArray = dataEntryDisplayData.textArray;
        subComponentFonts = dataEntryDisplayData.fontArray;

        // Both lists are indexed by the same row, and the internal mask is read at every localized
        // offset, so each internal mask must be at least as long as its localized partner.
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

                // Only positions that the internal mask marks as data can hold typed characters.
                // Every other position shows the localized mask character in font index 6.
                if (editSpec.isInternalMaskCharData(internalMaskChar)) {

                    dataChar 
                        = getDataChar(
                            displaySubComponent, 
                            displaySubComponentOffset,
                            dataEntryDisplayData);

                    // A null data char means the text has not reached this slot yet, so the slot
                    // shows the localized mask character in font index 3. A filled slot uses font
                    // index 0 while valid is set and 1 otherwise.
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
                        subComponentFonts_[displaySubComponentOffset] 
                            = 3;
                    }
                }
                else {
                    subComponentStrings[displaySubComponentOffset] 
                        = new FevString(localizedMaskChar);
                    subComponentFonts_[displaySubComponentOffset] 
                        = 6;                    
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
     * Display text and focus text are built the same way here, so both states draw the masked
     * grid.
     */
    protected void 
    prepareDisplayText(
        FevDataEntryDisplayData dataEntryDisplayData)
    {
        prepareDataEntryFocusText(dataEntryDisplayData);
    }
    
    /**
     * Returns the typed character behind a display slot, or null when the text is too short to
     * reach it. For example, if the edit spec maps a slot to data position 5 and the text holds 5
     * characters, the check 5 <= 5 returns null and the slot keeps its mask character.
     */
    private FevChar
    getDataChar(
        int displaySubComponentIndex, 
        int displaySubComponentOffset,
        FevDataEntryDisplayData dataEntryDisplayData)
    {
        FevString text;
        FevChar dataChar;
        FevActivationKeyEditSpec activationKeyEditSpec;
        int dataPosition;
        
        text = dataEntryDisplayData.statefulText.getText();
        activationKeyEditSpec = getActivationKeyEditSpec(dataEntryDisplayData);
        
        dataPosition =
        activationKeyEditSpec.getDataCursorPositionFromDisplayCursorPosition(
            displaySubComponentIndex, 
            displaySubComponentOffset);
        
        if (text.length() <= dataPosition) {
            return null;
        }
        
        dataChar = text.charAt(dataPosition);
        return dataChar;
    }
    
    /**
     * Called only by copy, which fills the new instance through copyData instead of the public
     * constructor.
     */
    private FevSingleLineTextDataEntryDisplayActivationKey() 
    { 
    }
    
    /**
     * Produces a new display of this same type. textLayout is assigned by reference, so the copy
     * and the original share one layout object.
     */
    protected FevDataEntryDisplay
    copy() 
    {
        FevSingleLineTextDataEntryDisplayActivationKey copied;
        copied  = new FevSingleLineTextDataEntryDisplayActivationKey();
        copied.copyData(this);
        copied.textLayout = textLayout;
        return copied;
    }
}
