/*
 * Clerk for a memo panel: it keeps the memo in a single display state and routes clicks, close
 * requests, keyboard input and confirmations to the memo. A memo can be built as a confirmation
 * dialog. In that case closing or confirming it sends a FevConfirmationEvent wrapping the stored
 * event back to the clerk that asked for it, instead of removing the memo. Each action goes first
 * to the FevClerk superclass and is handled here only when that returns UNHANDLED. Clicks inside
 * an input panel are passed to the memo, and the memo is relaid out when the edit result is not
 * valid.
 */
package com.lanrevel.fevgdi.clerk;

import com.lanrevel.fevgdi.clerk.inputpanel.FevInputPanelClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevConfirmationEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.fevguicomponent.FevSimpleTextLayoutPane;
import com.lanrevel.fevgdi.fevguicomponent.button.FevVectorIconButton;
import com.lanrevel.fevgdi.layout.FevLayoutReturnInfo;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.memo.FevMemo;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevSourceInfo;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevMemoClerk extends FevClerk
{
	public FevMemoClerk(FevMemo memo,boolean confirmationRequired, int actionToBeConfirmed, FevEvent eventToBeConfirmed,FevClerk confirmeeClerk)
	{
		super(memo);
		this.confirmationRequired = confirmationRequired;
		this.actionToBeConfirmed = actionToBeConfirmed;
		this.eventToBeConfirmed = eventToBeConfirmed;
		this.confirmeeClerk = confirmeeClerk;
		
		// The state machine is built from the static rules table and then forced into
		// STATE_DISPLAY, the only state clerkStateHasChanged accepts.
		setFevStateMachine(new FevStateMachine(this,rules,this));
		setMachineStateExplicitly(STATE_DISPLAY);
				
	}
	
	public FevMemo getMemo()
	{
		// Logs a fatal error through Log.fatal before the cast if the clerked panel is not a
		// FevMemo.
		if (!(clerkedPanel instanceof FevMemo))
			Log.fatal("Expecting FevMemo. Found %s",clerkedPanel.getClass());
		
		return (FevMemo)clerkedPanel;
	}
	
	/**
	 * Starts as given and is cleared by the first close, so a confirmation memo sends at most one
	 * refusal through actionClose; any later close removes the memo instead.
	 */
	boolean confirmationRequired; 
	FevEvent eventToBeConfirmed;
	FevClerk confirmeeClerk;
	int actionToBeConfirmed;
		
	@Override
	public void setManager(FevClerk manager)
	{
		super.setManager(manager);
	}

	@Override
	public FevString getName()
	{
		return new FevString("Memo");
	}
	
	@Override
	public FevString getDesc()
	{
		return new FevString("memo clerk ");
	}
	
	@Override
	public void clerkStateHasChanged(int previousClerkState)
	{
		// STATE_DISPLAY is the only state allowed, and any other is logged as fatal. While the
		// clerk is on the page chain, each state change also brings the memo to the front of its
		// layer and repaints it.
		switch (getCurrentMachineState())
		{
			case STATE_DISPLAY : 
											break;
			default : Log.fatal(
										"Clerk : "+ 
										getDesc()+
										" Changing to invalid state for this clerk "+
										FevClerk.stateDesc(getCurrentMachineState()));	
		}
		
		if (onPageChain())
		{
			getMemo().moveToFrontOfCurrentLayer();
			getMemo().repaint();
		}
	}
	
	@Override
	public boolean grabLeftButtonDrag()
	{
		return true;
	}
	
	@Override
	public boolean specializedAllowsLeftButtonDrag(FevSourceInfo sourceInfo)
	{
		// Drags that start on the vector icon button are refused so that the press can act as a
		// close. Otherwise a drag is allowed only when the press, taken in the top clerked panel
		// on the office, lies above FevMemo.getLeftClickHeight(). For example, with a height of 20
		// a press at y=12 drags and one at y=25 does not; a null point also refuses.
		if (sourceInfo.getSourcePanel() instanceof FevVectorIconButton)
			return false;
			
		FevPoint fevOfficePoint = sourceInfo.getClickLocationInTopClerkedPanelOnFevOffice();
		if (fevOfficePoint==null)
			return false; 
			
		return 	fevOfficePoint.getY() < FevMemo.getLeftClickHeight();
	}
	
	
	@Override
	public int doAction(int actionID, FevEvent fevEvent)
	{
		// The superclass gets the first chance at every action, and only UNHANDLED falls through
		// to the memo-specific switch.
		int actionReturnCode = super.doAction(actionID,fevEvent);
		if (actionReturnCode != UNHANDLED)
			return actionReturnCode;
		
		switch (actionID)
		{
			case ACTION_CLICK     : return actionClick(fevEvent);
			case ACTION_CLOSE     : return actionClose(fevEvent);
			case ACTION_INPUT     : return actionInput(fevEvent);
			case ACTION_CONFIRM     : return actionConfirm(fevEvent);
			default       : return UNHANDLED;
		}
	}
	
	
	
	public int actionClick(FevEvent fevEvent)
	{
		FevMouseEvent fevMouseEvent = FevMouseEvent.getMouseEvent(fevEvent);
		FevClerkedPanel sourcePanel = fevMouseEvent.getSourceClerkedPanel();
		
		// Clicks whose source clerked panel is the office itself are rejected.
		if (sourcePanel.isFevOffice())
			return REJECT;
		
		// The vector icon button serves as the close control.
		if (fevMouseEvent.getSourcePanel() instanceof FevVectorIconButton)
			return actionClose(fevEvent);
			
		// Clicks are forwarded to the memo only while an input panel sub-clerk is active. Any
		// other click closes the memo, or sends the refusal if a confirmation is pending.
		if (getActiveSubClerk() instanceof FevInputPanelClerk)
		{
			// A click on the text pane inside an input panel is credited to the pane's parent,
			// which must then be the FevInputPanel.
			if (sourcePanel instanceof FevSimpleTextLayoutPane)
				sourcePanel = sourcePanel.getFevGDIParent();
				
			if (!(sourcePanel instanceof FevInputPanel))
				Log.fatal("Expecting FevInputPanel found %s",sourcePanel.getClass());
			
			FevInputPanel currentInputPanel = (FevInputPanel)sourcePanel;
			FevDIState ownerState = currentInputPanel.getOwnerState();
			
			// If the input panel's owning state does not take keyboard focus, the click is treated
			// as a close.
			if (!ownerState.acceptsKeyboardFocus()) 
				return actionClose(fevEvent);
			
			FevLayoutReturnInfo layoutReturnInfo = getMemo().handleMouseReleasedEvent(fevMouseEvent);
			FevEditingMessages fevEditingMessages = layoutReturnInfo.getEditingMessages();
			
			// The memo is relaid out only when the mouse release produced editing messages that
			// are not valid.
			if (!fevEditingMessages.isValid())
			{
				getMemo().relayoutContainer(fevEditingMessages);		
			}
										
			return ACCEPT;
		}		
		else
			return actionClose(fevEvent);
	}
	
	@Override
	public int actionClose(FevEvent fevEvent)
	{
		// For a confirmation memo, a close answers the confirmee with a negative
		// FevConfirmationEvent for the stored event and does not remove the memo here. Otherwise
		// the manager's panel removes the memo.
		if (confirmationRequired)
		{
			confirmationRequired = false;
			FevEvent closureConfirmationEvent = new FevConfirmationEvent(eventToBeConfirmed,false);
			confirmeeClerk.processEvent(closureConfirmationEvent);
			
		}
		else
			manager.getPanel().removeMemo(getMemo());
		
		return ACCEPT;
	}
	
	public int actionConfirm(FevEvent fevEvent)
	{
		if (!confirmationRequired)
			return REJECT;
			
		
		// A positive FevConfirmationEvent goes to the confirmee only when the event's command
		// equals the memo's confirmation command key; any other command sends nothing. Memos not
		// built for confirmation reject at once.
		int centralResultCommandKey = getMemo().getConfirmationCommandKey();
		
		if (fevEvent.getEventCommand() == centralResultCommandKey)
		{
			FevEvent closureConfirmationEvent = new FevConfirmationEvent(eventToBeConfirmed,true);
			confirmeeClerk.processEvent(closureConfirmationEvent);	
		}
		
		return REJECT;
	}
	
	@Override
	protected int actionInput(FevEvent fevEvent)
	{	 
		if (fevEvent.getEventCommand()==FevEvent.NAV_NEXT)
		{
		}
		
		// The memo applies the input and returns editing messages. The memo is relaid out with
		// them every time, and their validity decides between ACCEPT and REJECT.
		FevInputEvent fevInputEvent = FevInputEvent.getInputEvent(fevEvent);
		FevEditingMessages editingMessages = getMemo().handleInputEvent(fevInputEvent);
								
		getMemo().relayoutContainer(editingMessages);
		if (editingMessages.isValid())
			return ACCEPT;
		else
			return REJECT;		
	 }
	
	/**
	 * Static transition table shared by every memo clerk and handed to the FevStateMachine in the
	 * constructor.
	 */
	static FevStateRule[] rules =
	{			
		new FevStateRule(7,30013,7,1700),
		new FevStateRule(7,30006,7,1100),
		new FevStateRule(7,60000,7,5000),
		new FevStateRule(7,75001,7,7800),
		new FevStateRule(7,75002,7,7800),
		new FevStateRule(7,75003,7,7800),
		new FevStateRule(7,30025,7,7500),
		new FevStateRule(7,30026,7,7600),
	};	
}
