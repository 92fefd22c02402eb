/*
 * Lays out one member of a list by handing it to the layoutable parent. The member index comes
 * from the parse context, which FevDIListState pushes before laying out each member and pops
 * afterwards. The unit string must carry exactly one attribute, and click or input events are
 * reported through Log.fatal since they are not expected here.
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

public class FevDIListItemState extends FevDIState
{
	public FevDIListItemState(FevLayoutable layoutableParent)
	{
		super(layoutableParent);
		type = 311;
		named = false;
	}
	
	public void loadFromString(FevString unitString)
	{
		super.loadFromString(unitString);
		
		int numberAttributes = parsedScriptUnit.getNumberAttributes();
		if (numberAttributes != 1)
			Log.fatal("Invalid list item unit. Should be exactly 1 attributes. Found: %d. %s", numberAttributes, unitString);
	}
	public void specializedAddToLayout(FevDirectLayout layout)
	{
		// Reads the index that the enclosing FevDIListState has pushed for the member being laid
		// out; for example, it is 2 while that list lays out its third member.
		int listMemberIndex = layout.getParseContext().getCurrentListMemberIndex();
		// The parent gets the owner list state along with the index, so it can tell which list and
		// which member to lay out; the returned messages are not used here.
		getLayoutableParent().layoutItemInList(layout, getOwnerListState(), listMemberIndex);
	}

	public FevEditingMessages handleClickEvent(FevPoint mousePoint, FevInputPanel inputPanel, FevClerk fevClerk)
	{
		Log.fatal("ListItem state should never get a click event");
		return FevEditingMessages.NO_MESSAGE;
	}
	public FevEditingMessages handleInputEvent(FevInputEvent inputEvent, FevParseContext parseContext)
	{
		Log.fatal("ListItem state should never get an input event");
		return null;
	}
}
