/*
 * A single line of a page whose children are text runs and anchors, laid out left to right in a
 * fixed-width font. Drawing and click handling both turn character counts into horizontal offsets
 * of count times font width, so each child's position depends on the lengths of all earlier
 * siblings. The line index is fixed from the parent page at construction.
 */
package com.lanrevel.text.xml.dom;

import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.text.xml.dom.action.FevXMLAction;
import com.lanrevel.util.Log;

import java.util.Iterator;

public class FevLineNode extends FevNode
{
    private int lineIndex;

    public FevLineNode(FevNode parent)
    {
        super(parent);
        nodeType = NODE_TYPE_LINE;
        this.lineIndex = ((FevPageNode)parent).getIndexOfLastLine() + 1;
    }

    public int getLineIndex()
    {
        return lineIndex;
    }

    /**
     * Sums getText lengths through FevTextIterator, so every child must be text-like.
     */
    public int getLengthInCharacters()
    {
        int length = 0;
        FevTextIterator textIterator = getTextIterator();
        while (textIterator.hasNext())
        {
            FevTextNode textNode = textIterator.next();
            length += textNode.getText().length();
        }
        return length;
    }

    /**
     * Get all the character text in a line and return it as a single string with all atomic node tags removed
     * @return the text line as a string
     */
    public FevString getTextLine()
    {
        FevStringBuilder sb = new FevStringBuilder();
        FevTextIterator textIterator = getTextIterator();
        while (textIterator.hasNext())
        {
            FevTextNode textNode = textIterator.next();
            sb.append(textNode.getText());
        }
        return sb.toFevString();
    }

    /**
     * Get an iterator to facilitate the traversal of all atomic nodes on a line
     * @return a text iterator
     */
    public FevTextIterator getTextIterator()
    {
        return new FevTextIterator(childIterator());
    }

    public FevXMLAction handleClick(FevPoint mousePoint, FevFont font)
    {
        // Converts x into a fractional character column, then walks the children until that column
        // falls inside one. With width 8, x=50 gives 6.25. After a 4-character text child, charPos
        // is 4, and a following 4-character anchor covers the column, receiving x shifted by 32 to
        // 18.
        float xChar = mousePoint.getX()/font.getWidth();

        // charPos is the character position at which the examined node begins
        int charPos = 0;
        Iterator<FevNode> childIterator = childIterator();
        while (childIterator.hasNext())
        {
            FevNode childNode = childIterator.next();
            // Only plain text and anchor children are measured; other node types, such as coloured
            // text, neither match nor advance charPos.
            if (childNode.getNodeType() == NODE_TYPE_TEXT)
            {
                FevTextNode textNode = (FevTextNode)childNode;
                FevString childText = textNode.getText();
                if (xChar < charPos + childText.length())
                {
                    FevPoint point = mousePoint.translate(-(int)(charPos * font.getWidth()), 0);
                    return textNode.handleClick(point, font);
                }
                charPos += childText.length();
            }
            else if (childNode.getNodeType() == NODE_TYPE_ANCHOR)
            {
                FevAnchorNode anchorNode = (FevAnchorNode)childNode;
                FevString childText = anchorNode.getText();
                if (xChar < charPos + childText.length())
                {
                    FevPoint point = mousePoint.translate(-(int)(charPos * font.getWidth()), 0);
                    return anchorNode.handleClick(point, font);
                }
                charPos += childText.length();
            }
        }
        return null;
    }

    public int draw(FevG2D g2D, FevFont font)
    {
        int totalCharactersDrawn = 0;
        int charactersDrawn = 0;
        boolean first = true;

        g2D.pushState();

        Iterator<FevNode> childIterator = childIterator();
        while (childIterator.hasNext())
        {
            g2D.pushState();

            // Each child is drawn in its own pushed state, translated by the characters drawn by
            // all earlier children, so translations never pile up. If the first child draws 5
            // characters and the second 3, the second starts at 5 widths and the third at 8.
            if (!first)
            {
                totalCharactersDrawn += charactersDrawn;
                if (totalCharactersDrawn > 0)
                {
                    g2D.translate(totalCharactersDrawn * font.getWidth(), 0d);
                }
            }

            FevNode node = childIterator.next();
            charactersDrawn = node.draw(g2D, font);
            first = false;

            g2D.popState();
        }

        g2D.popState();

        // The last child's count is only added here; an empty line returns 0.
        return totalCharactersDrawn + charactersDrawn;
    }

    /**
     * Any line node shall consist of all FevTextNodes
     */
    public static class FevTextIterator implements Iterator<FevTextNode>
    {
        private Iterator<FevNode> iterator;

        public FevTextIterator(Iterator<FevNode> iterator)
        {
            this.iterator = iterator;
        }

        public boolean hasNext()
        {
            return iterator.hasNext();
        }

        public FevTextNode next()
        {
            FevNode nextNode = iterator.next();
            // Coloured text passes as a FevTextNode subclass; anchors and other nodes go to
            // Log.fatal.
            if ((nextNode instanceof FevTextNode) || (nextNode instanceof FevSqueezedTextNode))
            {
                return (FevTextNode)nextNode;
            }
            else
            {
                Log.fatal("Expecting FevTextNode found %s.", nextNode.getClass());
            }
            return (FevTextNode)nextNode;
        }

        public void remove()
        {
            Log.fatal("Method remove not implemented in class: FevLineNode.FevTextIterator");
        }
    }

}
