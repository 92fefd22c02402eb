/*
 * Base of the document tree: each node keeps its parent, an ordered list of children and an
 * integer type code that subclasses set in their constructors. Tree-wide behaviour is recursive:
 * getDOM climbs parents to the root, while containsAnchor and dump descend through children.
 * Subclasses supply draw and override getText, handleClick and containsAnchor where they carry
 * content.
 */
package com.lanrevel.text.xml.dom;

import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.text.xml.dom.action.FevXMLAction;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class FevNode extends FevObject
{
    /**
     * FevLineNode, FevAnchorNode and addTextChild compare these codes through getNodeType rather
     * than by class.
     */
    public static final int NODE_TYPE_DOM = 0;
    public static final int NODE_TYPE_PAGE = 1;
    public static final int NODE_TYPE_LINE = 2;
    public static final int NODE_TYPE_ANCHOR = 3;
    public static final int NODE_TYPE_TITLE = 4;
    public static final int NODE_TYPE_REPORT = 5;
    public static final int NODE_TYPE_TEXT = 10;
    public static final int NODE_TYPE_SQUEEZED_TEXT = 11;
    public static final int NODE_TYPE_COLORED_TEXT = 12;
    public static final int NODE_TYPE_REPORT_META = 20;
    public static final int NODE_TYPE_REPORT_STARTTIME = 21;
    public static final int NODE_TYPE_REPORT_ENDTIME = 22;
    public static final int NODE_TYPE_REPORT_EDITINGMESSAGES = 23;
    public static final int NODE_TYPE_EXPORT_META = 30;
    public static final int NODE_TYPE_EXPORT_STARTTIME = 31;
    public static final int NODE_TYPE_EXPORT_ENDTIME = 32;
    public static final int NODE_TYPE_EXPORT_EDITINGMESSAGES = 33;

    private FevNode parent;
    private ArrayList<FevNode> children = new ArrayList<FevNode>();
    protected int nodeType;

    public FevNode(FevNode parent)
    {
        this.parent = parent;
    }

    public FevNode getParent()
    {
        return parent;
    }

    public int getNodeType()
    {
        return nodeType;
    }

    public void addChild(FevNode childNode)
    {
        children.add(childNode);
    }

    public void addTextChild(FevTextNode childNode)
    {
        // Adjacent plain text is merged: when the last child has type NODE_TYPE_TEXT, the new
        // node's text is appended to it and the new node itself is dropped. Coloured text has
        // another type code, so it is never merged or merged into.
        if ((children.size() > 0) && (children.get(children.size()-1).getNodeType() == NODE_TYPE_TEXT))
        {
            FevTextNode textNode = (FevTextNode)children.get(children.size()-1);
            textNode.appendText(childNode.getText());
        }
        else
        {
            addChild(childNode);
        }
    }

    public ArrayList<FevNode> getChildren()
    {
        // Returns the live list, so a caller that changes it changes the tree.
        return children;
    }

    public Iterator<FevNode> childIterator()
    {
        return children.iterator();
    }

    public FevDOM getDOM()
    {
        // Climbs parents until FevDOM returns itself; a node with a null parent that is not a
        // FevDOM throws NullPointerException here.
        return parent.getDOM();
    }

    public FevString getText()
    {
        // Nodes without their own text return null.
        return null;
    }

    public FevXMLAction handleClick(FevPoint mousePoint, FevFont font)
    {
        return null;
    }

    public boolean containsAnchor(FevString anchorName)
    {
        // Depth-first search that stops at the first child subtree reporting a match.
        Iterator<FevNode> childIterator = childIterator();
        while (childIterator.hasNext())
        {
            FevNode child = childIterator.next();
            if (child.containsAnchor(anchorName))
            {
                return true;
            }
        }
        return false;
    }

    public abstract int draw(FevG2D g2D, FevFont font);

    public static FevString getNodeTypeDescription(int nodeType)
    {
        // Only these eight type codes have a description; any other code reaches Log.fatal and
        // then returns null.
        switch (nodeType)
        {
            case NODE_TYPE_DOM:
                return new FevString("DOM NODE");
            case NODE_TYPE_PAGE:
                return new FevString("PAGE NODE");
            case NODE_TYPE_LINE:
                return new FevString("LINE NODE");
            case NODE_TYPE_ANCHOR:
                return new FevString("ANCHOR NODE");
            case NODE_TYPE_TITLE:
                return new FevString("TITLE NODE");
            case NODE_TYPE_TEXT:
                return new FevString("TEXT NODE");
            case NODE_TYPE_SQUEEZED_TEXT:
                return new FevString("SQUEEZED TEXT NODE");
            case NODE_TYPE_COLORED_TEXT:
                return new FevString("COLORED TEXT NODE");
        }
        Log.fatal("Unknown node type %d", nodeType);
        return null;
    }

    public void dump(int indent)
    {
        // Prints this node's type, then each child two columns deeper.
        System.out.println(getNodeTypeDescription(nodeType).indent(indent));
        Iterator<FevNode> childIterator = childIterator();
        while (childIterator.hasNext())
        {
            FevNode child = childIterator.next();
            child.dump(indent+2);
        }
    }
    
}
