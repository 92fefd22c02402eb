/*
 * A text run drawn in an ink colour chosen by a numeric index from the element's colorIndex
 * attribute; dump shows its raw text in square brackets.
 */
package com.lanrevel.text.xml.dom;

import com.lanrevel.fev.ancillary.component.data.FevDataComponentData;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import org.xml.sax.Attributes;

public class FevColoredTextNode extends FevTextNode
{
    public static final String ATTRIBUTE_COLOR_INDEX = "colorIndex";

    private int colorIndex;

    public FevColoredTextNode(FevNode parent)
    {
        super(parent);
        nodeType = NODE_TYPE_COLORED_TEXT;
    }

    public void setAttributes(Attributes atts)
    {
        // The attribute is required and must parse as a decimal integer, for example "3".
        String widthValue = atts.getValue("", "colorIndex");
        if (widthValue == null)
        {
            Log.fatal("Colored text tag must have a color index attribute");
        }
        try
        {
            colorIndex = Integer.valueOf(widthValue);
        }
        catch (NumberFormatException e)
        {
            Log.fatal("Invalid color index attribute in color index tag");
        }
    }


    public int draw(FevG2D g2D, FevFont font)
    {
        // The stored text is XML-decoded before drawing and the decoded length is returned, so the
        // next sibling on the line is offset by the decoded form rather than by getText().
        FevString text = getText().XMLDecode();
        FevColor inkColor = FevDataComponentData.getInkColorFromIndex(colorIndex);

        FevFont coloredFont = font.getCopyWithChangedColor(inkColor);

        g2D.drawString(text, coloredFont, 0, font.getHeight());

        return text.length();
    }

    public void dump(int indent)
    {
        FevString text = new FevString('[').concat(getText()).concat(new FevString(']'));
        System.out.println(text.indent(indent));
    }
}
