/*
 * Draws a text node squeezed to a fixed width. setAttributes reads an integer width attribute, and
 * draw scales the decoded text by that width over its character count. The scaling happens inside
 * a pushed and popped graphics state, so it does not carry into later drawing.
 */
package com.lanrevel.text.xml.dom;

import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import org.xml.sax.Attributes;

/*---------------------------------------------------------------------------------

 Text that is drawn scaled by the ratio of its width attribute
 to its length.
 */

public class FevSqueezedTextNode extends FevTextNode {
public static final String ATTRIBUTE_WIDTH = "width";
	
	
	private int width;

	public FevSqueezedTextNode(FevNode parent) {
		super(parent);
		
		nodeType = 11;
		
	}
//---------------------------------------------------------------------------------
public void setAttributes(Attributes atts) {
	String widthValue = atts.getValue("", ATTRIBUTE_WIDTH);
	if (widthValue == null) {
		Log.fatal("Squeezed text tag must have a width attribute");
	}
	
	try {
		width = Integer.valueOf(widthValue);
	} catch (NumberFormatException e) {
		Log.fatal("Invalid width attribute in squeezed tag");
	}
}
//---------------------------------------------------------------------------------
@Override
public int draw(FevG2D g2D, FevFont font) {
	FevString text = getText().XMLDecode();
	
	// Width 20 over 40 decoded characters gives a factor of 0.5.
	double squeezeFactor = (double) width / text.length();
	
	g2D.pushState();
	// The same factor applies to both axes, so the height shrinks along with the width.
	g2D.scale(squeezeFactor, squeezeFactor);
	g2D.drawString(text, font, 0, font.getHeight());
	g2D.popState();
	// Reports the width attribute as the drawn size, not a character count.
	return width;
}
//---------------------------------------------------------------------------------
@Override
public void dump(int indent) {
	FevString text = new FevString('[');
	text = text.concat(getText());
	text = text.concat(new FevString(']'));
	System.out.println(text.indent(indent));
}
//---------------------------------------------------------------------------------

}
