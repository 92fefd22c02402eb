/*
 * Runs a selection list page as a state-machine clerk whose transition table starts it in state 7.
 * doAction lets the base clerk handle each action first, then routes clicks, keyboard input,
 * scrolling and close requests to the page. A click on a selection string, or Enter, commits the
 * selection: the clerk returns STATE_WAITING when a value was chosen and closes the page
 * otherwise. Closing is refused while the page still has subordinate panels.
 */
package com.lanrevel.fevgdi.clerk.selection;

import com.lanrevel.database.common.request.central.FevGetDisplayListMemberCentralRequest;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.fevguicomponent.scrollbar.FevScrollBar;
import com.lanrevel.fevgdi.selection.FevSelectionListPage;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevSelectionListPageClerk extends FevClerk
{
	/**
	 * Transition table handed to the state machine in the constructor.
	 */
	private static FevStateRule[] rules = {
		new FevStateRule(7, 30025, 7, 7500),
		new FevStateRule(7, 30026, 7, 7600),
		new FevStateRule(7, 30006, 7, 1100),
		new FevStateRule(7, 30013, 7, 1700),
		new FevStateRule(7, 40004, 7, 7300),
		new FevStateRule(7, 40005, 7, 7400),
		new FevStateRule(7, 40022, 7, 900),
		new FevStateRule(7, 40021, 7, 1000),
		new FevStateRule(7, 60000, 7, 5000),
		new FevStateRule(7, 40002, 7, 1700),
		new FevStateRule(22, 30033, 7, 9600),
	};

	public FevSelectionListPageClerk(FevSelectionListPage selectionListPage)
	{
		super(selectionListPage);
		setFevStateMachine(this, rules, this, 7);
	}

	public FevSelectionListPage getSelectionListPage()
	{
		if (!(clerkedPanel instanceof FevSelectionListPage))
			Log.fatal("Clerked panel of FevSelectionListPageClerk must be a FevSelectionListPage. Got: %s", clerkedPanel);
		return (FevSelectionListPage)clerkedPanel;
	}

	public FevString getName()
	{
		return new FevString("SelectionListPageClerk");
	}

	public FevString getDesc()
	{
		return new FevString("Selection List Page clerk ");
	}

	public boolean isStateStored()
	{
		return true;
	}

	/**
	 * Only STATE_DISPLAY and STATE_WAITING are expected; any other state is logged as fatal. The
	 * page is brought to the front and repainted only while this is the active office page clerk.
	 */
	public void clerkStateHasChanged(int previousState)
	{
		int currentState = getCurrentMachineState();
		switch(currentState)
		{
			case STATE_DISPLAY:
			case STATE_WAITING:
				break;
			default:
				Log.fatal("Unknown state %s(%d)", stateDesc(currentState), currentState);
		}
		if (isActiveFevOfficePageClerk())
		{
			getSelectionListPage().moveToFrontOfCurrentLayer();
			getSelectionListPage().repaint();
		}
	}

	public int doAction(int userAction, FevEvent event)
	{
		int result = super.doAction(userAction, event);
		if (result != UNHANDLED)
			return result;
		switch (userAction)
		{
			case ACTION_NEXT: return actionNext(event);
			case ACTION_PREVIOUS: return actionPrevious(event);
			case ACTION_CLICK: return actionClick(event);
			case ACTION_CLOSE: return actionClose(event);
			case ACTION_INPUT: return actionInput(event);
			case ACTION_NEXT_PAGE: return actionNextPage(event);
			case ACTION_PREVIOUS_PAGE: return actionPreviousPage(event);
		}
		// Unlisted actions stay UNHANDLED so the caller can route them elsewhere.
		return UNHANDLED;
	}

	private int actionClick(FevEvent event)
	{
		FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent(event);
		// Scroll bar clicks are relayed; a click on a selection string selects it, and a click
		// anywhere else closes the list.
		if (mouseEvent.getSourceClerkedPanel() instanceof FevScrollBar)
			return actionRelay(event);
		FevSelectionListPage referencedTransactionSelectionPage = getSelectionListPage();
		if (referencedTransactionSelectionPage.isOnSelectionString(mouseEvent.getMousePoint()))
			return makeSelection(mouseEvent);
		else
			return actionClose(event);
	}

	private int makeSelection(FevEvent event)
	{
		FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent(event);
		FevSelectionListPage selectionListPage = getSelectionListPage();
		// The row under the mouse is selected before updateSelectedValue commits it. A committed
		// value yields STATE_WAITING instead of ACCEPT; otherwise the list is closed.
		selectionListPage.select(mouseEvent.getMousePoint());
		boolean chosen = selectionListPage.updateSelectedValue();
		if (chosen)
			return STATE_WAITING;
		else
			return actionClose(event);
	}

	protected int actionInput(FevEvent event)
	{
		FevInputEvent inputEvent = FevInputEvent.getInputEvent(event);
		// A display-selection input closes the list. Inputs other than Enter and 40002 are edits
		// passed to the page. An edit with an error is rejected and leaves its messages in place;
		// a valid edit clears them.
		if (inputEvent.getInputType() == FevInputEvent.INPUT_DISPLAY_SELECTION)
			return actionClose(event);
		if (inputEvent.getInputType() != FevInputEvent.INPUT_ENTER && inputEvent.getInputType() != 40002)
		{
			FevEditingMessages editingMessages = getSelectionListPage().handleSelectionInputEvent(inputEvent);
			if (editingMessages.hasError())
				return REJECT;
			getSelectionListPage().clearEditingMessages();
			return ACCEPT;
		}
		// Enter or 40002 commits the current value the same way a click on a selection string
		// does.
		boolean chosen = getSelectionListPage().updateSelectedValue();
		if (chosen)
			return STATE_WAITING;
		else
			return actionClose(event);
	}

	public int actionClose(FevEvent event)
	{
		return closeSelectionListPage();
	}

	public int closeSelectionListPage()
	{
		// A null or empty subordinate panel list lets the page close; any subordinate panel blocks
		// closing with REJECT.
		if (getSelectionListPage().getSubordinatePanels() != null && getSelectionListPage().getSubordinatePanels().size() > 0)
			return REJECT;
		getSelectionListPage().close();
		return ACCEPT;
	}

	protected int actionPrevious(FevEvent event)
	{
		getSelectionListPage().previous();
		return ACCEPT;
	}

	protected int actionNext(FevEvent event)
	{
		getSelectionListPage().next();
		return ACCEPT;
	}

	protected int actionPreviousPage(FevEvent event)
	{
		getSelectionListPage().previousPage();
		return ACCEPT;
	}

	protected int actionNextPage(FevEvent event)
	{
		getSelectionListPage().nextPage();
		return ACCEPT;
	}

	/**
	 * This clerk does not expect a display list member reply: it logs as fatal and rejects.
	 */
	protected int handleGetDisplayListMemberReply(FevGetDisplayListMemberCentralRequest getDisplayListMemberRequest)
	{
		Log.fatal("FevSelectionListPageClerk should not have to handle a GetDisplayListMember reply");
		return REJECT;
	}
}
