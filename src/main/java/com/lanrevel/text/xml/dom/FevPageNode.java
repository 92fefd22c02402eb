package com.lanrevel.text.xml.dom;

import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.text.FevString;
import com.lanrevel.text.xml.dom.action.FevXMLAction;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Children are line nodes only; draw casts each child to FevLineNode.
 */
public class FevPageNode extends FevNode
{
    public FevPageNode(FevNode parent)
    {
        super(parent);
        nodeType = NODE_TYPE_PAGE;
    }

    /**
     * Returns -1 for an empty page, so the first line created on it gets index 0.
     */
    public int getIndexOfLastLine()
    {
        return getChildren().size() - 1;
    }     

    /**
     * This signature has no font, so it does not override FevNode.handleClick(point, font). Calls
     * through a FevNode reference reach the base method instead.
     */
    public FevXMLAction handleClick(FevPoint mousePoint)
    {
        return null;
    }

    /**
     * Get an iterator to facilitate the traversal of all lines on a page
     * @return an iterator
     */
    public FevLineIterator getLineIterator()
    {
        return new FevLineIterator(childIterator());
    }

    /**
     * Get all the character text in a page and return it as a list of strings with all atomic node tags removed
     * @return the ArrayList of strings
     */
    public ArrayList<FevString> getTextLines()
    {
        ArrayList<FevString> textLines = new ArrayList<FevString>();
        FevLineIterator lineIterator = getLineIterator();
        while (lineIterator.hasNext())
        {
            FevLineNode lineNode = lineIterator.next();
            textLines.add(lineNode.getTextLine());
        }
        return textLines;
    }

    /**
     * Get the size of the page node
     * @return a FevDimension object. The height is the number of lines on the page, the width in
     * characters of the longest line on the page
     */
    public FevDimension getSizeInCharacters()
    {
        int width = 0;
        int height = 0;
        FevLineIterator lineIterator = getLineIterator();
        while (lineIterator.hasNext())
        {
            FevLineNode lineNode = lineIterator.next();
            // For example, lines of 10, 42 and 7 characters give width 42 and height 3.
            height++;
            width = Math.max(width, lineNode.getLengthInCharacters());
        }
        return new FevDimension(width, height);
    }

    /**
     * Draw the page using the supplied FevG2D object
     * @param g2D the FevG2D object
     * @param font the default font
     * @return the character count (always zero)
     */
    public int draw(FevG2D g2D, FevFont font)
    {
        // The whole page runs in one pushed state, so the downward translation per line does not
        // move the caller's origin.
        g2D.pushState();
        Iterator<FevNode> lineIterator = childIterator();
        while (lineIterator.hasNext())
        {
            FevLineNode line = (FevLineNode)lineIterator.next();
            line.draw(g2D, font);
            g2D.translate(0d, font.getHeightWithLeading());
        }

        g2D.popState();
        return 0; // The page node draws whole lines so draw methods return zero
    }

    /**
     * Facilitates the traversal of line nodes within a page node
     */
    public static class FevLineIterator implements Iterator<FevLineNode>
    {
        private Iterator<FevNode> iterator;

        public FevLineIterator(Iterator<FevNode> iterator)
        {
            this.iterator = iterator;
        }

        public boolean hasNext()
        {
            return iterator.hasNext();
        }

        public FevLineNode next()
        {
            // Any child that is not a line goes to Log.fatal.
            FevNode nextNode = iterator.next();
            if (nextNode instanceof FevLineNode)
            {
                return (FevLineNode)nextNode;
            }
            else
            {
                Log.fatal("Expecting FevLineNode found %s.", nextNode.getClass());
            }
            return (FevLineNode)nextNode;
        }

        public void remove()
        {
            Log.fatal("Method remove not implemented in class: FevPageNode.FevLineIterator");
        }
    }
    
}
