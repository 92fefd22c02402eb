/*
 * Holds the child states of a list's 'each' unit, collected in order through addState, for the
 * list parent to read through getStates and lay out itself. The state itself refuses layout, click
 * and input calls, reporting each through Log.fatal.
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
 * 'each'
 * 
 * Note: This is an internal list state.
 * 
 * No attributes.
 */

public class FevDIEachState extends FevDIState
{
	/**
	 * Kept in insertion order; getStates hands out this same list, so changes a caller makes to it
	 * change this state.
	 */
	private ArrayList<FevDIState> states = new ArrayList<FevDIState>(); 
	
	public FevDIEachState(FevLayoutable layoutableParent)
	{
		super(layoutableParent);
		type = 106;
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
			Log.fatal("Invalid each unit. Should be exactly 1 attributes. Found: %d. %s", numberAttributes, unitString);	
		}
	}

	public void addState(FevDIState state)
	{
		states.add(state);
	}

	public ArrayList<FevDIState> getStates()
	{
		return states;
	}

	@Override
	public void specializedAddToLayout(FevDirectLayout layout) 
	{
		// Layout of the children is the list parent's job, so a direct layout call is reported as
		// fatal.
		Log.fatal("An each state is laid out by the list parent.");
	}

	public FevEditingMessages handleClickEvent(FevPoint mousePoint, FevInputPanel inputPanel, FevClerk fevClerk) 
	{
		Log.fatal("'Each' state should never get a click event");
		return FevEditingMessages.NO_MESSAGE;
	}


	public FevEditingMessages handleInputEvent(FevInputEvent inputEvent, FevParseContext parseContext) 
	{
		Log.fatal("'Each' state should never get an input event");
		return null;
	}

}
