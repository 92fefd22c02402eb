/*
 * Lays out a repeating list. loadFromString reads an optional display limit from a third
 * attribute, and addState collects up to four child states by type code. specializedAddToLayout
 * asks the layoutable parent for the item count and lays out either the empty-list state, or the
 * before-first state, each member through the each state's children, and the after-last state.
 * Each member is bracketed by a push and pop of its index on the parse context, which list item
 * states read. A click on a member is checked against this list and forwarded to the layoutable
 * parent.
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

public class FevDIListState extends FevDIState
{
	/**
	 * Sentinel values of -1; UNINITIALIZED_MAX_DISPLAY_LIMIT left in maxDisplayed means there is
	 * no cap on how many members are laid out.
	 */
	public static final int UNINITIALIZED_LIST_MEMBER_INDEX = -1;
	public static final int UNINITIALIZED_MAX_DISPLAY_LIMIT = -1;
	
	private FevDIEmptyListState emptyListState;
	private FevDIBeforeFirstState beforeFirstState;
	private FevDIEachState eachState;
	private FevDIAfterLastState afterLastState;
	
	private int maxDisplayed = UNINITIALIZED_MAX_DISPLAY_LIMIT;
	
	public FevDIListState(FevLayoutable layoutableParent)
	{
		super(layoutableParent);
		type = 105;
	}

	public void loadFromString(FevString unitString)
	{
		super.loadFromString(unitString);
		
		int numberAttributes = parsedScriptUnit.getNumberAttributes();
		if (numberAttributes < 2 || numberAttributes > 3)
			Log.fatal("Invalid list unit. Must be either 2 or 3 attributes. Found: %d. %s", numberAttributes, unitString);
		if (numberAttributes == 3)
		{
			// Attribute index 2 is the third attribute; for example "5" limits layout to the first
			// five members.
			FevString maxNumberToDisplay = parsedScriptUnit.getAttribute(2);
			Integer maxInteger = null;
			try
			{
				maxInteger = Integer.valueOf( maxNumberToDisplay.toString() );
			}
			catch(NumberFormatException nfe)
			{
				Log.fatal("Max number to display attribute is malformed: %s", maxNumberToDisplay);
			}
			
			maxDisplayed = maxInteger;
		}
	}
	
	public void addState(FevDIState state)
	{
		switch(state.getType())
		{
			// Each child type code fills one slot, so adding a second state of the same type
			// replaces the first.
			case 106: eachState = (FevDIEachState)state; break;
			case 107: emptyListState = (FevDIEmptyListState)state; break;
			case 108: beforeFirstState = (FevDIBeforeFirstState)state; break;
			case 109: afterLastState = (FevDIAfterLastState)state; break;
			default: Log.fatal("Cannot add state of type %d to list state.", state.getType());
		}
	}
	
	public void specializedAddToLayout(FevDirectLayout layout)
	{
		int numberItems = getLayoutableParent().getNumberInList(layout.getParseContext(), this);
		// An empty list lays out only the empty-list state, if one was added, and skips both the
		// before-first and after-last states.
		if (numberItems == 0)
		{
			if (emptyListState != null)
				addStateToLayout(layout, emptyListState);
		}
		else
		{
			if (beforeFirstState != null)
				addStateToLayout(layout, beforeFirstState);
			
			int numberToLayOut = numberItems;
			// For example, 7 items with maxDisplayed 5 lay out members 0 to 4; with the sentinel,
			// all 7 are laid out.
			if (maxDisplayed != UNINITIALIZED_MAX_DISPLAY_LIMIT)
				numberToLayOut = Math.min(numberItems, maxDisplayed);
			for(int member = 0; member < numberToLayOut; member++)
			{
				// The push and pop bracket each member so that states laid out inside, such as
				// list item states or a nested list, see this member's index, and the outer index
				// is current again afterwards.
				layout.getParseContext().pushListMemberIndex(member);
				addListMemberToLayout(layout, member);
				layout.getParseContext().popListMemberIndex();
			}
			
			if (afterLastState != null)
				addStateToLayout(layout, afterLastState);
		}
	}
	private void addListMemberToLayout(FevDirectLayout layout, int member)
	{
		// Every member reuses the same each-state children, and the member index reaches them only
		// through the parse context. An each state must therefore have been added before a
		// non-empty list is laid out.
		for (FevDIState state: eachState.getStates())
		{
			addStateToLayout(layout, state);
		}
	}
	
	public FevEditingMessages handleClickEvent(FevPoint mousePoint, FevInputPanel inputPanel, FevClerk fevClerk)
	{
		// Pass the click on to the layoutable parent, together with the clicked state and the current list member.
		FevDIState state = inputPanel.getOwnerState();
		
		FevDIListState listState = state.getOwnerListState();
		// The clicked state's owner list must be this list, compared by ID.
		if (!listState.getID().equals( getID() ))
			Log.fatal("Owner list state (%s) is not this state (%s).", listState.getID(), getID());
		
		int memberIndex = inputPanel.getParseContext().getCurrentListMemberIndex();
		// The parent's returned messages are not passed on; this method returns NO_MESSAGE
		// regardless.
		getLayoutableParent().handleStateEventListItemClick(inputPanel.getParseContext(), this, state.getID(), memberIndex);
		
		return FevEditingMessages.NO_MESSAGE;
	}
	
	public FevEditingMessages handleInputEvent(FevInputEvent inputEvent, FevParseContext parseContext)
	{
		Log.fatal("A List state should never receive an input event.");
		return null;
	}

}
