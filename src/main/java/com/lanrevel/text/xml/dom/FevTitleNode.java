package com.lanrevel.text.xml.dom;

import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.Iterator;

/*---------------------------------------------------------------------------------

 This class represents the title of an XML file.
 The bodyText between <title></title> tags become a
 FevTitleNode that can be placed at the top of the
 screen.
 */


public class FevTitleNode extends FevNode {
	
	private FevString text;

	/**
	 * Its parent is expected to be a FevLineNode, because draw casts to that type.
	 */
	public FevTitleNode(FevNode parent) {
		super(parent);
		nodeType = 4;
	}
//---------------------------------------------------------------------------------
	// a title node cannot have children
	@Override
	public void addChild(FevNode fevNode) {
		Log.fatal("Cannot add a child to a text node");
	}
//---------------------------------------------------------------------------------
	public void setText(FevString addedText) {
		// Appends, so repeated calls build up the title instead of replacing it.
		if(text == null){
			text = addedText;
		} else {
			text = text.concat(addedText);
		}
	}
//---------------------------------------------------------------------------------
	@Override
	public FevString getText() {
		return text;
	}

//---------------------------------------------------------------------------------
	@Override
	public Iterator<FevNode> childIterator() {
		// No child iterator is possible for the title node
		Log.fatal("No child iterator possible for a text node");
		return null;
	}
//---------------------------------------------------------------------------------
	@Override
	public int draw(FevG2D g2D, FevFont font) {
		// A parent of any other type throws ClassCastException here.
		FevLineNode lineNode = ((FevLineNode) getParent());
		int lineIndex =  lineNode.getLineIndex();
		// The baseline sits one font height below the top of its line, which the page is already
		// translated to: height 12 gives y = 12. Unlike FevTextNode, the text is drawn without XMLDecode.
		g2D.drawString(getText(), font, 0, font.getHeight());
		return getText().length();
	}
//---------------------------------------------------------------------------------
	@Override
	public void dump(int indent) {
		System.out.println(getText());
	}

}
