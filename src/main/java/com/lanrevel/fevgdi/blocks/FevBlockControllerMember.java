/*
 * Holds one block name and its on/off flag for the block controller; equality, hashing and
 * ordering all go by the block name alone.
 */
package com.lanrevel.fevgdi.blocks;

import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;

public class FevBlockControllerMember extends FevObject implements Comparable<FevBlockControllerMember>
{
    private static final int CURRENT_VERSION = 0;
    private byte version;
    private FevString blockName;
    /**
     * Starts true in the constructor, so a newly gathered block is shown until toggled.
     */
    private boolean visible;

    public FevBlockControllerMember(FevString blockName)
    {
        visible = true;
        version = 0;
        this.blockName = blockName;
    }
    
    public FevString getBlockName()
    {
        return blockName;
    }
    
    public boolean isVisible()
    {
        return visible;
    }
    
    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }
    
    public int hashCode()
    {
        return blockName.hashCode();
    }
    
    /**
     * Ignores the visible flag, which lets refresh match a fresh member against a kept one and
     * lets focus be found by name.
     */
    public boolean equals(Object o)
    {
        FevBlockControllerMember comparee;
        
        if ((o instanceof FevBlockControllerMember) == false)
        {
            return false;
        }
        comparee = (FevBlockControllerMember) o;
        return comparee.getBlockName().equals(this.getBlockName());
    }
    
    public int compareTo(FevBlockControllerMember o)
    {
        return blockName.compareTo(o.getBlockName());
    }

    public FevString getPanelDescription()
    {
        return FevString.format("Block: %s", blockName);
    }
}
