/*
 * Root of the parsed document tree. Its children are page nodes, with a report or export meta node
 * expected as the last child. The title, report and export nodes are held in fields set from
 * outside, while the meta data is found by its position. Pages are reached either by index or
 * through FevPageIterator, which stops at the meta node.
 */
package com.lanrevel.text.xml.dom;

import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.text.xml.dom.exportmeta.FevExportMetaNode;
import com.lanrevel.text.xml.dom.reportmeta.FevReportMetaNode;
import com.lanrevel.util.Log;

import java.util.Iterator;

public class FevDOM extends FevNode
{
    private FevTitleNode titleNode;
    private FevReportNode reportNode;
    private FevExportNode exportNode;

    public FevDOM()
    {
        super(null);
        nodeType = NODE_TYPE_DOM;
    }

    /**
     * Ends the getDOM recursion in FevNode; without this override, the lookup would reach the
     * root's null parent.
     */
    public FevDOM getDOM()
    {
        return this;
    }

    public FevTitleNode getTitleNode()
    {
        return titleNode;
    }

    public void setTitleNode(FevTitleNode titleNode)
    {
        this.titleNode = titleNode;
    }

    public FevReportNode getReportNode()
    {
        return reportNode;
    }

    public void setReportNode(FevReportNode reportNode)
    {
        this.reportNode = reportNode;
    }

    public FevExportNode getExportNode()
    {
        return exportNode;
    }

    public void setExportNode(FevExportNode exportNode)
    {
        this.exportNode = exportNode;
    }

    public int draw(FevG2D g2D, FevFont font)
    {
        // This method should never be called. It does not make sense to draw a document
        Log.fatal("Method draw cannot be called on class: FevDOM");
        return 0;
    }

    public FevDOM.FevPageIterator getPageIterator()
    {
        return new FevPageIterator(childIterator());
    }

    public FevPageNode getPageNode(int pageIndex)
    {
        // The index counts raw children, so it names a page only below the meta node's position;
        // at the meta node's position, the cast throws ClassCastException.
        return (FevPageNode) getChildren().get(pageIndex);
    }

    public FevReportMetaNode getReportMetaNode()
    {
        // The meta node is looked up only as the last child. An empty child list makes get(-1)
        // throw; any other last node gives null after a log entry.
        FevNode node = getChildren().get(getChildren().size() - 1);
        if (!(node instanceof FevReportMetaNode))
        {
            Log.infoBad("Expecting last node to be FevReportMetaNode. Found: %s", node.getClassName());
            return null;
        }
        return (FevReportMetaNode) node;
    }

    public FevExportMetaNode getExportMetaNode()
    {
        FevNode node = getChildren().get(getChildren().size() - 1);
        if (!(node instanceof FevExportMetaNode))
        {
            Log.infoBad("Expecting last node to be FevExportMetaNode. Found: %s", node.getClassName());
            return null;
        }
        return (FevExportMetaNode) node;
    }

    public static class FevPageIterator implements Iterator<FevPageNode>
    {
        private Iterator<FevNode> iterator;

        public FevPageIterator(Iterator<FevNode> iterator)
        {
            this.iterator = iterator;
        }

        public boolean hasNext()
        {
            return iterator.hasNext();
        }

        /**
         * Meeting a meta node returns null instead of ending the iteration, because hasNext is
         * still true for it, so callers must treat null as the end of the pages. A node that is
         * neither a page nor a meta node goes to Log.fatal.
         */
        public FevPageNode next()
        {
            FevNode nextNode = iterator.next();
            if (nextNode instanceof FevReportMetaNode)
            {
                // This is the end of the document, return null
                return null;
            }
            else if (nextNode instanceof FevExportMetaNode)
            {
                // This is the end of the document, return null
                return null;
            }
            else if (nextNode instanceof FevPageNode)
            {
                return (FevPageNode) nextNode;
            }
            else
            {
                Log.fatal("Expecting FevPageNode found %s.", nextNode.getClass());
            }
            return (FevPageNode)nextNode;
        }

        public void remove()
        {
            Log.fatal("Method remove not implemented in class: FevDOM.FevPageIterator");
        }
    }
}
