package com.lanrevel.text.xml.dom.exportmeta;

import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.text.FevString;
import com.lanrevel.text.xml.dom.FevNode;

/*------------------------------------------------------------------------------------

 The meta section of blend definitions contains optional information
 about how to export productions. This node holds the end time in milliseconds:
 <endTime>1016030400000</endTime>
 
  */

public class FevExportMetaEndTimeNode extends FevNode {
	
	private FevString encodedEndTime;

	public FevExportMetaEndTimeNode(FevNode parent) {
		super(parent);
		nodeType = 32;
	}
//---------------------------------------------------------------------------------
	// add to any encodedEndTime that may have currently been added
	public void setText(FevString addedText) {
		// A SAX parser may deliver the element text in several pieces, so they are concatenated
		// before parsing.
		if (encodedEndTime == null) {
			encodedEndTime = addedText;
		} else {
			encodedEndTime = encodedEndTime.concat(addedText);
		}
	}
//---------------------------------------------------------------------------------
	public FevTimestamp getEndTime() {
		// Trimmed because surrounding whitespace makes Long.valueOf throw. " 1016030400000\n"
		// becomes 1016030400000 milliseconds.
		String longString = encodedEndTime.trim().toString();
		// Text that is not a number, or is outside the long range, throws NumberFormatException to
		// the caller.
		long time = Long.valueOf(longString);
		return new FevTimestamp(time);
	}
//---------------------------------------------------------------------------------
	// when the meta data node is shown on the screen it should not be drawn
	@Override
	public int draw(FevG2D g2D, FevFont font) {
		return 0;
	}
//---------------------------------------------------------------------------------

}
