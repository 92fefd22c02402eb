package com.lanrevel.text.xml.dom.action;

import com.lanrevel.text.FevString;

/*---------------------------------------------------------------------------------

 A FevXMLAnchorAction represents an anchor in the XML file.
 
 We keep track of anchors so that when text is clicked we can
 navigate to that anchor in the XML file.
 
  */

public class FevXMLAnchorAction extends FevXMLAction {
	public static final int LINK_TO_ANCHOR = 0;
	public static final int LINK_TO_URL = 1;
	
	private FevString anchorName;

//-----------------------------------------------------------------------------------------------
public FevXMLAnchorAction(FevString anchorName) {
	// Every anchor action reports ACTION_LINK_TO_ANCHOR.
	actionHandle = ACTION_LINK_TO_ANCHOR;
	// The name is stored exactly as given. The leading character is dropped only when the name is
	// read back.
	this.anchorName = anchorName;
}
//-----------------------------------------------------------------------------------------------
public FevString getAnchorName() {
	// drop the leading character of the stored name
	return anchorName.substring(1);
}

}
