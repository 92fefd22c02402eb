/*
 * Collects the child states of a list's 'empty' unit through addState and, when laid out, adds
 * each of them to the layout in the order they were added. It has no attributes beyond its
 * one-attribute unit, and it refuses click and input events through Log.fatal.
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

import java.util.ArrayList;

/**
 * 'empty'
 * 
 * Note: This is an internal list state.
 * 
 * No attributes.
 */

public class FevDIEmptyListState extends FevDIState
{

	/**
	 * Children are kept in insertion order, which is the order they are laid out.
	 */
	private ArrayList<FevDIState> states = new ArrayList<FevDIState>();

	public FevDIEmptyListState(FevLayoutable layoutableParent)
	{
		super(layoutableParent);
		type = 107;
		// Internal list states are not named.
		named = false;
	}

	/*
	 * Load an internal unit
	 * 
	 * @see com.lanrevel.fevgdi.layout.distate.FevDIState#loadFromString(com
	 * .lanrevel.text.FevString)
	 */
	public void loadFromString(FevString unitString)
	{
		super.loadFromString(unitString);

		int numberAttributes = parsedScriptUnit.getNumberAttributes();

		// The unit must consist of its single attribute; any extra value is reported as fatal.
		if (numberAttributes != 1)
		{
			Log.fatal("Invalid Empty unit. Should be exactly 1 attributes. Found: %d. %s", numberAttributes,
					unitString);
		}
	}

	public void addState(FevDIState state)
	{
		states.add(state);
	}

	@Override
	public void specializedAddToLayout(FevDirectLayout layout)
	{
		// Uses the inherited addStateToLayout for each child; with no children added, nothing
		// reaches the layout.
		for (FevDIState state : states)
		{
			addStateToLayout(layout, state);
		}
	}

	public FevEditingMessages handleClickEvent(FevPoint mousePoint, FevInputPanel inputPanel, FevClerk fevClerk)
	{
		// Only its children's panels can receive events, so a click here is reported as fatal.
		Log.fatal("Empty state should never get a click event");
		return FevEditingMessages.NO_MESSAGE;
	}

	public FevEditingMessages handleInputEvent(FevInputEvent inputEvent, FevParseContext parseContext)
	{
		Log.fatal("Empty state should never get an input event");
		return null;
	}

}
