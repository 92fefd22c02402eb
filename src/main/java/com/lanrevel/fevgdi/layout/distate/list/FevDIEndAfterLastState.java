/*
 * Marker state for an 'end after last' unit: it only checks that the unit has exactly one
 * attribute and reports any click or input event as fatal. It has no children and does not
 * override specializedAddToLayout.
 */
package com.lanrevel.fevgdi.layout.distate.list;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutable;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

/*
 * 'end after last'
 * 
 * This has no states. 
 * 
 * Note: This is an internal state.
 * 
 * No attributes.
 */

public class FevDIEndAfterLastState extends FevDIState
{
	public FevDIEndAfterLastState(FevLayoutable layoutableParent)
	{
		super(layoutableParent);
		type = 159;
		// Internal states are not named.
		named = false;
	}

	public void loadFromString(FevString unitString)
	{
		super.loadFromString(unitString);
		
		int numberAttributes = parsedScriptUnit.getNumberAttributes();
		// The unit must consist of its single attribute; any extra value is reported as fatal.
		if(numberAttributes != 1)
		{
			Log.fatal("Invalid End After Last unit. Should be exactly 1 attributes. Found: %d. %s", numberAttributes, unitString);	
		}
	}

	public FevEditingMessages handleClickEvent(FevPoint mousePoint, FevInputPanel inputPanel, FevClerk fevClerk) 
	{
		// The marker creates no panels of its own, so no click should be routed to it.
		Log.fatal("End After Last state should never get a click event");
		return FevEditingMessages.NO_MESSAGE;
	}

	public FevEditingMessages handleInputEvent(FevInputEvent inputEvent, FevParseContext parseContext) 
	{
		Log.fatal("End After Last state should never get an input event");
		return null;
	}

}
