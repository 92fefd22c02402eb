package com.lanrevel.fev.editor.editspec.masked;

import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Edit spec whose data entry is controlled by a list of character mask strings,
 * one per sub component.
 */
public abstract class FevMaskedEditSpec extends FevEditSpec
{
    protected ArrayList<FevString> internalMasks;                    // Array list of character mask strings (i.e. #?)
    protected ArrayList<Boolean> internalMaskDataEntryFlags;    // Array list of flags denoting whether or not each mask string allows data entry in the associated formatter.
    /**
     * The first lockedRange positions survive clear, are never removed by backspace, and can't be
     * reached with home or left.
     */
    private int lockedRange = 0;                      // Range locked off on the left side in screen component

    public FevMaskedEditSpec(int component)
    {
        super(component);
    }

    public FevMaskedEditSpec(int component, ArrayList<FevString> internalMasks)
    {
        super(component);
        this.internalMasks = internalMasks;
    }
    
    public int getLockedRange()
    {
        return lockedRange;
    }
    
    public void setLockedRange(int lockedRange)
    {
        this.lockedRange = lockedRange;
    }
    
    protected int getDisplayOffset(int relevantSubComponent, int relevantOffset)
    {
        // Non-data mask characters take display columns but no data offset. Example, a mask of
        // length 5 whose index 2 is not a data character: data offset 2 gives display offset 3. An
        // offset past the last data position gives the mask length, 5.
        FevString mask = internalMasks.get(relevantSubComponent);
        Iterator<FevChar> maskIterator = mask.iterator();
        int offset = 0;
        int displayOffset = 0;
        while (maskIterator.hasNext())
        {
            FevChar maskChar = maskIterator.next();
            if (isInternalMaskCharData(maskChar))
            {
                if (offset == relevantOffset)
                    return displayOffset;
                offset++;
            }
            displayOffset++;
        }
        return displayOffset;

    }
    
    /**
     * Figure out sub component (x) and relative position in the sub component (y)
     * of the data position 
     */
    protected FevPoint getDataSubComponentInfoFromDataPosition(int dataPosition)
    {
        int length = 0;

        // A position at or past the total number of data positions is logged and gives null.
        for (int dataSubComponentIndex = 0; dataSubComponentIndex < internalMasks.size(); dataSubComponentIndex++)
        {
            int subComponentDataLength = getNumberDataPositionsInSubComponent(dataSubComponentIndex);
            if (dataPosition < length + subComponentDataLength)
            {
                // The cursor is somewhere inside the current sub component
                int subComponentOffset = dataPosition - length;
                return new FevPoint(dataSubComponentIndex, subComponentOffset);
            }
            else
            {
                length += subComponentDataLength;
            }
        }
        Log.fatal("Could not find sub component index for data position: %d", dataPosition);
        return null;
    }

    /**
     * How many data positions do I have in a given sub component?
     * Mask positions process either alphas, numerics, etc.
     */
    protected int getNumberDataPositionsInSubComponent(int dataSubComponentIndex)
    {
        FevString subComponentMask = internalMasks.get(dataSubComponentIndex);
        Iterator<FevChar> subComponentMaskIterator = subComponentMask.iterator();
        int numberDataPositions = 0;
        while (subComponentMaskIterator.hasNext())
        {
            FevChar maskChar = subComponentMaskIterator.next();
            if (isInternalMaskCharData(maskChar))
                numberDataPositions++;
        }
        return numberDataPositions;
    }

    /**
     * Return the data offset (within the set of data positions
     * of a sub component) from a particular offset in the display's sub component
     */
    protected int getDataOffsetFromDisplayOffset(int dataSubComponentIndex, int displayOffset)
    {
        FevString subComponentMask = internalMasks.get(dataSubComponentIndex);
        int dataOffset = 0;
        // Counts the data characters before displayOffset, which must not exceed the mask length.
        // An offset on a non-data character gives the offset of the following data position.
        for (int i = 0; i < displayOffset; i++)
        {
            FevChar maskChar =  subComponentMask.charAt(i);
            if (isInternalMaskCharData(maskChar))
                dataOffset++;
        }
        return dataOffset;
    }
    
    /**
     * Get total number of data positions, excluding display positions (such as sequential part slashes)
     */
    public int getMaximumDataLength()
    {
        int dataLength = 0;
        for (int subComponentIndex = 0; subComponentIndex < internalMasks.size(); subComponentIndex++)
        {
            dataLength += getNumberDataPositionsInSubComponent(subComponentIndex);
        }
        return dataLength;
    }

    /**
     * Get the maximum length in pixels as the sum of the maximum widths of all
     * sub components.
     */
    public FevDimension getMaximumDisplaySizeInPixels(FevFont font)
    {
        // Sub component widths are summed with no room for separators between them.
        int dataLengthInPixels = 0;
        for (int subComponentIndex = 0; subComponentIndex < internalMasks.size(); subComponentIndex++)
        {
            dataLengthInPixels += getMaximumWidthOfSubComponentInPixels(font, subComponentIndex);
        }
        return new FevDimension(dataLengthInPixels, font.getHeight());
    }

    private int getMaximumWidthOfSubComponentInPixels(FevFont font, int subComponentIndex)
    {
        FevString mask = internalMasks.get(subComponentIndex);
        return getMaximumDisplayLengthOfStringsMatchingMask(mask, font);
    }

    protected int getIndexOfFirstSubComponent()
    {
        return 0;
    }
    
    protected int getIndexOfLastSubComponent()
    {
        return internalMasks.size() - 1;
    }
    
    protected int getPositionOfLastSubComponent()
    {
        int displayPosition = 0;
        // This is the start of the last sub component without separators: mask lengths 2, 3 and 4
        // give 5.
        for (int subComponentIndex = 0; subComponentIndex < internalMasks.size()-1; subComponentIndex++)
        {
            displayPosition += internalMasks.get(subComponentIndex).length();
        }
        return displayPosition;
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
        // Sub components sit back to back here with no separator column; FevFormRefEditSpec adds
        // one. Data positions past the end map to the total mask length.
        for (int subComponentIndex = 0; subComponentIndex <= getIndexOfLastSubComponent(); subComponentIndex++)
        {
            int subComponentDataLength = getNumberDataPositionsInSubComponent(subComponentIndex);
            int subComponentDisplayLength = internalMasks.get(subComponentIndex).length();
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
        return displayCursorPosition;
    }
    
    protected FevPoint getDataSubComponentInfoFromDisplayPosition(int displayPosition)
    {
        int length = 0;

        // Display positions here also have no separator columns.
        for (int subComponentIndex = 0; subComponentIndex <= getIndexOfLastSubComponent(); subComponentIndex++)
        {
            int subComponentDisplayLength = internalMasks.get(subComponentIndex).length();
            if (displayPosition < length + subComponentDisplayLength)
            {
                // The cursor is somewhere inside the current sub component
                int subComponentDisplayOffset = displayPosition - length;
                int dataPosition = getDataPositionFromDisplayInfo(subComponentIndex, subComponentDisplayOffset);
                // The data position is resolved again. A display offset after the last data
                // character of a sub component therefore lands in the next sub component.
                return getDataSubComponentInfoFromDataPosition(dataPosition);
            }
            else
            {
                length += subComponentDisplayLength;
            }
        }
        Log.fatal("Could not find sub component index for data position: %d", displayPosition);
        return null;
    }

    public int getDataPositionFromDisplayInfo(int displaySubComponentIndex, int displaySubComponentOffset)
    {
        int dataPosition = 0;
        for (int dataSubComponentIndex = 0; dataSubComponentIndex < displaySubComponentIndex; dataSubComponentIndex++)
        {
            int subComponentDataLength = getNumberDataPositionsInSubComponent(dataSubComponentIndex);
            dataPosition += subComponentDataLength;
        }
        dataPosition += getDataOffsetFromDisplayOffset(displaySubComponentIndex, displaySubComponentOffset);
        return dataPosition;
    }
    
    public int getDataPositionFromDisplayPosition(int displayPosition)
    {
        FevPoint subComponentInfoFromDisplayPosition = getDataSubComponentInfoFromDisplayPosition(displayPosition);
        return getDataPositionFromDisplayInfo(subComponentInfoFromDisplayPosition.getX(), subComponentInfoFromDisplayPosition.getY());
    }
    

    protected int getNextDisplayCursorPosition(int cursorPosition)
    {
        // The parameter is a data position and is held at the last data position,
        // getMaximumDataLength() - 1. The result is a display position.
        if (cursorPosition < getMaximumDataLength() - 1)
        {
            cursorPosition++;                       // Move to next position
        }
        return getDisplayCursorPositionFromDataCursorPosition(cursorPosition);
    }
    
    protected int getPreviousDisplayCursorPosition(int dataCursorPosition)
    {
        // Never goes below 0; the locked range is not applied here.
        if (dataCursorPosition > 0)
        {
            dataCursorPosition--;
        }
        return getDisplayCursorPositionFromDataCursorPosition(dataCursorPosition);
    }

    protected abstract int getHomeDisplayCursorPosition();
    
    protected abstract int getEndDisplayCursorPosition();
    
    public boolean isCursorAtEnd(int cursor)
    {
        // Any cursor at or beyond the end position counts as the end.
        return cursor >= getEndDisplayCursorPosition();
    }

    public FevStatefulText clear(FevStatefulText statefulText)
    {
        FevString text = statefulText.getText();
        // The text is cut to its first lockedRange characters and the cursor is placed right after
        // them.
        text = text.substring(0, lockedRange);
        return new FevStatefulText(text, lockedRange);
    }

    /**
     * Add legal character to FevStatefulText
     * 
     * @param statefulText the FevStatefulText
     * @param c         the character that is being added.
     * @return updated statefulText
     */
    public FevStatefulText addCharacter(FevStatefulText statefulText, FevChar c)
    {
        int dataCursorPosition = statefulText.getCursorPosition();
        // The cursor moves one right after the insert. No check against the mask length is made
        // here.
        dataCursorPosition++;                                        // Move to next character
        int nextDataCursorPosition = dataCursorPosition;
        return statefulText.insertCharacterAtCurrentPosition(c, nextDataCursorPosition);
    }

    /**
     * Replace character with given character without moving the cursor.
     * 
     * @param statefulText to update
     * @param c            character to replace with
     * @return updated statefulText
     */
    public FevStatefulText replaceCharacter(FevStatefulText statefulText, FevChar c)
    {
        int dataCursorPosition = statefulText.getCursorPosition();
        return statefulText.replaceCharacter(c, dataCursorPosition);
    }

    /**
     * Replace character with given character and move cursor to the right.
     * 
     * @param statefulText to update
     * @param c            character to replace with
     * @return updated statefulText
     */
    public FevStatefulText replaceCharacterAndMoveCursor(FevStatefulText statefulText, FevChar c)
    {
        int dataCursorPosition = statefulText.getCursorPosition();
        int nextDataCursorPosition = dataCursorPosition;
        // The cursor may reach getMaximumDataLength, one past the last data position. Example with
        // 5 data positions: cursor 4 moves to 5, and cursor 5 stays at 5.
        if (dataCursorPosition < getMaximumDataLength())
        {
            dataCursorPosition++;
            nextDataCursorPosition = dataCursorPosition;           // Move to next character
        }
        return statefulText.replaceCharacter(c, nextDataCursorPosition);
    }

    public FevStatefulText backspaceCharacter(FevStatefulText statefulText)
    {
        int dataCursorPosition = statefulText.getCursorPosition();
        // This only acts right of the locked range, and only at or after the end of the text or on
        // the last data position. Example with 5 data positions: text length 5 and cursor 4
        // deletes the character under the cursor. Text length 3 and cursor 3 backspaces. Cursor 2
        // in a 5-character text changes nothing.
        if (dataCursorPosition > lockedRange)
        {
            if ((dataCursorPosition >= statefulText.length()) || (dataCursorPosition == getMaximumDataLength()-1))
            {
                if (dataCursorPosition == getMaximumDataLength()-1 && dataCursorPosition == statefulText.length() -1)
                    return statefulText.deleteCharacter();
                else
                    return statefulText.backspace();
            }
        }
        return statefulText;
    }

    public FevStatefulText home(FevStatefulText statefulText)
    {
        int dataCursorPosition = getHomeDisplayCursorPosition();
        // Home never lands inside the locked range.
        if (dataCursorPosition < lockedRange)
            dataCursorPosition = lockedRange;
        return statefulText.updateCursorPosition(dataCursorPosition);
    }
    
    public FevStatefulText end(FevStatefulText statefulText)
    {
        // End means the end of the entered text, not the end of the mask.
        return statefulText.updateCursorPosition(statefulText.length());
    }

    public FevStatefulText left(FevStatefulText statefulText)
    {
        int dataCursorPosition = statefulText.getCursorPosition();
        int nextDataCursorPosition = dataCursorPosition - 1;               // Move left
        // Left stops at the locked range.
        if (nextDataCursorPosition < lockedRange)
            nextDataCursorPosition = lockedRange;
        return statefulText.updateCursorPosition(nextDataCursorPosition);
    }

    public FevStatefulText right(FevStatefulText statefulText)
    {
        int dataCursorPosition = statefulText.getCursorPosition();
        int nextDataCursorPosition = dataCursorPosition;                            // Start from same location
        // Right can't move past the entered text.
        if (nextDataCursorPosition < statefulText.length())
        {
            nextDataCursorPosition = dataCursorPosition + 1;                        // Move right
        }
        return statefulText.updateCursorPosition(nextDataCursorPosition);
    }
}
