package com.lanrevel.text.xml.dom.exportmeta;

import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.text.xml.dom.FevNode;

/*------------------------------------------------------------------------------------

 The meta section of blend definitions contains optional information
 about how to export productions. This node holds the encoded
 editing messages: <editingMessages>...</editingMessages>
 
  */

public class FevExportMetaEditingMessagesNode extends FevNode {
	
	private FevString encodedEditingMessages;

	/**
	 * Holds the encoded editing messages text. Decoding happens on each getEditingMessages call,
	 * not as text arrives.
	 */
	public FevExportMetaEditingMessagesNode(FevNode parent) {
		super(parent);
		nodeType = 33;
	}
//---------------------------------------------------------------------------------
	// add to any editingMessages that may have currently been added
	public void setText(FevString addedText) {
		// A SAX parser may split one element's text over several characters callbacks, so the
		// pieces are concatenated instead of replaced.
		if (encodedEditingMessages == null) {
			encodedEditingMessages = addedText;
		} else {
			encodedEditingMessages = encodedEditingMessages.concat(addedText);
		}
	}
//---------------------------------------------------------------------------------
	public FevEditingMessages getEditingMessages() {
		// Decoded again on every call from the whole accumulated string.
		return FevEditingMessages.decodeEditingMessagesFromString(encodedEditingMessages);
	}
//---------------------------------------------------------------------------------
	// when the meta data node is shown on the screen it should not be drawn
	@Override
	public int draw(FevG2D g2D, FevFont font) {
		// Returns 0 so the node takes up no space.
		return 0;
	}
//---------------------------------------------------------------------------------

}
