/*
 * Closing marker for an 'each' unit: it checks that the unit has exactly one attribute, adds
 * nothing to the layout, and reports any click or input event as fatal. Unlike the 'each' state it
 * has no children to hold.
 */
package com.lanrevel.fevgdi.layout.distate.list;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutable;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

/*
 * 'end each'
 * 
 * Note: This is an internal list state.
 * 
 * No attributes.
 */

public class FevDIEndEachState extends FevDIState
{

	public FevDIEndEachState(FevLayoutable layoutableParent)
	{
		super(layoutableParent);
		type = 156;
		// Internal list states are not named.
		named = false;
	}

	/*
	 * Load an internal unit
	 * @see com.lanrevel.fevgdi.layout.distate.FevDIState#loadFromString(com.lanrevel.text.FevString)
	 */
	public void loadFromString(FevString unitString)
	{
		super.loadFromString(unitString);
		
		int numberAttributes = parsedScriptUnit.getNumberAttributes();
		// The unit must consist of its single attribute; any extra value is reported as fatal.
		if(numberAttributes != 1)
		{
			Log.fatal("Invalid end each unit string. Should be exactly 1 attribute. Found: %d. %s", numberAttributes, unitString);
		}
	}

	@Override
	public void specializedAddToLayout(FevDirectLayout layout)
	{
		// Overridden as a no-op, so laying out the end marker draws nothing.
		return; //nothing to do
	}

	public FevEditingMessages handleClickEvent(FevPoint mousePoint, FevInputPanel inputPanel, FevClerk fevClerk) 
	{
		// It never creates a panel, so no click should be routed to it.
		Log.fatal("A FevDIEndEachState should never handle a click event.");
		return FevEditingMessages.NO_MESSAGE;
	}

	public FevEditingMessages handleInputEvent(FevInputEvent inputEvent, FevParseContext parseContext) 
	{
		Log.fatal("A FevDIEndEachState should never handle an input event.");
		return null;
	}

}
