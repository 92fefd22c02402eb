package com.lanrevel.text.xml.dom.action;

import com.lanrevel.object.FevObject;

/*---------------------------------------------------------------------------------

 Represents any action that occurs when clicking on a piece of text or image
 
 */

public abstract  class FevXMLAction extends FevObject {

	public static final int ACTION_LINK_TO_ANCHOR 	= 0;
	public static final int ACTION_LINK_TO_URI 	= 1;
	
	/**
	 * Each subclass constructor sets this to ACTION_LINK_TO_ANCHOR or ACTION_LINK_TO_URI, so
	 * callers can tell the kind from getActionHandle.
	 */
	protected int actionHandle;
	
//---------------------------------------------------------------------------------
	public int getActionHandle() {
		return actionHandle;
	}
//---------------------------------------------------------------------------------

}
