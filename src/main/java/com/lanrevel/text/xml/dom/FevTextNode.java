/*
 * Holds one run of text that can be replaced with setText or grown with appendText, and draws it
 * at the origin of its line. As a leaf it rejects children and child iteration with a fatal log,
 * and it never reports containing an anchor.
 */
package com.lanrevel.text.xml.dom;

import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.Iterator;

/*---------------------------------------------------------------------------------

 One line of text
 A line node containing a text node is used in real XML.
 */

public class FevTextNode extends FevAtomicNode {

	/**
	 * Null until setText or appendText is called.
	 */
	protected FevString text;

	public FevTextNode(FevNode parent) {
		super(parent);
		nodeType = 10;
	}
//---------------------------------------------------------------------------------
	// a text node cannot have children
	@Override
	public void addChild(FevNode fevNode) {
		Log.fatal("Cannot add a child to a text node");
	}
//---------------------------------------------------------------------------------
	@Override
	public FevString getText() {
		return text;
	}
//---------------------------------------------------------------------------------
	public void setText(FevString text) {
		this.text = text;
	}
//---------------------------------------------------------------------------------
	public void appendText(FevString extraText) {
		// The first append takes the piece itself instead of concatenating onto null; appending x
		// then y yields xy.
		if (text == null) {
			text = extraText;
		} else {
			text = text.concat(extraText);
		}
	}
//---------------------------------------------------------------------------------
	// no child iterator is possible for the text node

	@Override
	public Iterator<FevNode> childIterator() {
		Log.fatal("No child iterator possible for a text node");
		return null;
	}
//---------------------------------------------------------------------------------
	@Override
	public boolean containsAnchor(FevString anchorName) {
		return false;
	}
//---------------------------------------------------------------------------------
	@Override
	public int draw(FevG2D g2D, FevFont font) {
		// The baseline sits one font height below the origin, so a 12-unit font gives y = 12;
		// XMLDecode is applied only to what is drawn.
		g2D.drawString(getText().XMLDecode(), font, 0, font.getHeight());
		// The count is the length of the stored text, not of the decoded string that was drawn.
		return getText().length();
	}
//---------------------------------------------------------------------------------
	@Override
	public void dump(int indent) {
		System.out.println(getText().indent(indent));
	}
//---------------------------------------------------------------------------------

}
