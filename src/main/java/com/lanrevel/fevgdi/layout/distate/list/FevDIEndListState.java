/*
 * Represents the closing unit of a list in a layout script and does no work of its own. Loading
 * only checks that the unit has exactly one attribute, and layout adds nothing. Click and input
 * events are reported through Log.fatal because this state is not expected to receive them.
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

public class FevDIEndListState extends FevDIState
{
	public FevDIEndListState(FevLayoutable layoutableParent)
	{
		super(layoutableParent);
		type = 155;
		named = false;
	}
	
	public void loadFromString(FevString unitString)
	{
		super.loadFromString(unitString);
		
		// parsedScriptUnit is read only after super.loadFromString has processed the unit string,
		// and a count of one is the only valid total here.
		int numberAttributes = parsedScriptUnit.getNumberAttributes();
		if (numberAttributes != 1)
			Log.fatal("Invalid end list unit string. Should be exactly 1 attribute. Found: %d. %s", numberAttributes, unitString);
	}
	public void specializedAddToLayout(FevDirectLayout layout)
	{
		// There should never be anything to do for this state.
		return;
	}
	public FevEditingMessages handleClickEvent(FevPoint mousePoint, FevInputPanel inputPanel, FevClerk fevClerk)
	{
		Log.fatal("A FevDIEndListState should never handle a click event.");
		return FevEditingMessages.NO_MESSAGE;
	}
	public FevEditingMessages handleInputEvent(FevInputEvent inputEvent, FevParseContext parseContext)
	{
		Log.fatal("A FevDIEndListState should never handle an input event.");
		// If Log.fatal returns instead of stopping, the caller gets null here, unlike the
		// NO_MESSAGE returned for clicks.
		return null;
	}
}
