/*
 * Models an anchor inside a line: either a link with an href or a named target with a name, as
 * decided in setAttributes. Links take their text from their first text child, draw it blue and
 * underlined, and turn clicks into actions. Named anchors draw nothing and only answer
 * containsAnchor. The link flag set in setAttributes steers every later branch.
 */
package com.lanrevel.text.xml.dom;

import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.xml.dom.action.FevXMLAction;
import com.lanrevel.text.xml.dom.action.FevXMLAnchorAction;
import com.lanrevel.text.xml.dom.action.FevXMLURIAction;
import com.lanrevel.util.Log;

import java.awt.Color;

import org.xml.sax.Attributes;

public class FevAnchorNode extends FevNode
{
    private static final String ATTRIBUTE_NAME = "name";
    private static final String ATTRIBUTE_HREF = "href";

    public boolean link;
    private FevString name;
    private FevString href;
    private FevColor linkColor = new FevColor(Color.BLUE);
    private FevStroke linkUnderlineStroke = new FevStroke(1.0f, linkColor);

    public FevAnchorNode(FevNode parent)
    {
        super(parent);
        nodeType = NODE_TYPE_ANCHOR;
    }

    public void setAttributes(Attributes atts)
    {
        // href wins over name: when both attributes are present, the name is never read.
        String hrefValue = atts.getValue("", "href");
        if (hrefValue == null)
        {
            // This is a local hyperlink anchor with a name
            String nameString = atts.getValue("", "name");
            if (nameString == null)
            {
                Log.fatal("Anchor tag must have either href or name");
            }
            link = false;
            name = new FevString(nameString);
        }
        else
        {
            // This is a URI which is a link to somewhere else in the document, a file, or URL
            href = new FevString(hrefValue);
            link = true;
        }
    }

    public FevString getName()
    {
        return name;
    }

    public FevString getHref()
    {
        return href;
    }

    public void addChild(FevNode child)
    {
        // Only NODE_TYPE_TEXT children are accepted, so coloured text children are refused too.
        if (child.getNodeType() != FevNode.NODE_TYPE_TEXT)
        {
            Log.fatal("Cannot add a non text node to an anchor node");
        }
        super.addChild(child);
    }

    public FevString getText()
    {
        // A link needs at least one text child before getText or draw is called. Named anchors
        // return empty text, so FevLineNode.handleClick gives them no width.
        if (link)
        {
            FevTextNode textNode = (FevTextNode)getChildren().get(0);
            return textNode.getText();
        }
        else
        {
            return FevString.EMPTY;
        }
    }

    public FevXMLAction handleClick(FevPoint mousePoint, FevFont font)
    {
        if (link)
        {
            // An href starting with '#' targets a place inside the document and is passed on
            // whole, '#' included; any other href becomes a URI action.
            if (href.charAt(0).equals(new FevChar('#')))
            {
                // This is an internal anchor
                return new FevXMLAnchorAction(href);
            }
            else
            {
                // This is an external hyperlink
                return new FevXMLURIAction(href);
            }
        }
        else
        {
            // This is a name anchor.  Click has no effect
            return null;
        }
    }

    public boolean containsAnchor(FevString anchorName)
    {
        if (!link)
        {
            return name.equals(anchorName);
        }
        else
        {
            return false;
        }
    }

    public int draw(FevG2D g2D, FevFont font)
    {
        if (link)
        {
            g2D.pushState();
            FevFont linkFont = font.getCopyWithChangedColor(linkColor);
            FevString text = getText();
            g2D.drawString(text, linkFont, 0f, font.getHeight());
            // With font width 7 and height 12, the text "Home" is drawn at baseline 12 and
            // underlined from (0,12) to (28,14).
            g2D.drawLine(linkUnderlineStroke,
                    0, (int) font.getHeight(), (int) (font.getWidth() * text.length()), (int) (font.getHeight() + 2f));
            g2D.popState();
            // FevLineNode.draw shifts the next sibling right by this count; named anchors return 0
            // and take no space.
            return text.length();
        }
        else
        {
            return 0;
        }
    }

    public void dump(int indent)

    {
        if (getChildren().isEmpty())
        {
            return;
        }
        FevTextNode textNode = (FevTextNode) getChildren().get(0);
        FevString text = textNode.getText();
        System.out.println(text.indent(indent));
    }
}
