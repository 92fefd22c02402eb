/*
 * Clerk for an opt-in widget panel: it pins the widget to the display state and dispatches clicks,
 * close requests and keyboard input to it once the FevClerk superclass declines them. Button
 * clicks reach the widget as a button ID. Other clicks are passed on only while an input panel
 * sub-clerk is active, and input events are applied and then followed by a relayout. Left-button
 * drags are allowed only from the widget's header area.
 */
package com.lanrevel.fevgdi.clerk;

import com.lanrevel.fevgdi.clerk.inputpanel.FevInputPanelClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.fevguicomponent.button.FevButton;
import com.lanrevel.fevgdi.layout.FevLayoutReturnInfo;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.memo.FevOptInWidget;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevSourceInfo;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevOptInWidgetClerk extends FevClerk
{
	public FevOptInWidgetClerk(FevOptInWidget optInWidget)
	{
		super(optInWidget);
		
		// The machine is built from the static rules and set directly to STATE_DISPLAY, the only
		// state clerkStateHasChanged accepts.
		setFevStateMachine(new FevStateMachine(this,rules,this));
		setMachineStateExplicitly(STATE_DISPLAY);
				
	}
	
	public FevOptInWidget getOptInWidget()
	{
		// Logs a fatal error through Log.fatal before the cast if the clerked panel is not a
		// FevOptInWidget.
		if (!(clerkedPanel instanceof FevOptInWidget))
			Log.fatal("Expecting FevOptInWidget. Found %s",clerkedPanel.getClass());
		
		return (FevOptInWidget)clerkedPanel;
	}
	
	
	
		
	@Override
	public void setManager(FevClerk manager)
	{
		super.setManager(manager);
	}

	@Override
	public FevString getName()
	{
		return new FevString("OptInWidgetClerk");
	}
	
	@Override
	public FevString getDesc()
	{
		return new FevString("Opt in widget clerk ");
	}
	
	@Override
	public void clerkStateHasChanged(int previousClerkState)
	{
		// Any state other than STATE_DISPLAY is logged as fatal. While on the page chain, each
		// change brings the widget to the front of its layer and repaints it.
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
			getOptInWidget().moveToFrontOfCurrentLayer();
			getOptInWidget().repaint();
		}
	}
	
	
	@Override
	public boolean specializedAllowsLeftButtonDrag(FevSourceInfo sourceInfo)
	{
		// The press location in the top clerked panel on the office is compared with the widget's
		// header height. For example, with a header of 30 a press at y=10 starts a drag and one at
		// y=40 does not.
		FevPoint fevOfficePoint = sourceInfo.getClickLocationInTopClerkedPanelOnFevOffice();
		int offsetY = fevOfficePoint.getY();
		return offsetY < getOptInWidget().getHeaderHeight();
	}
	
	@Override
	public boolean grabLeftButtonDrag()
	{
		return true;
	}
	
	@Override
	public int doAction(int actionID, FevEvent fevEvent)
	{
		int actionReturnCode = super.doAction(actionID,fevEvent);
		if (actionReturnCode != UNHANDLED)
			return actionReturnCode;
		
		switch (actionID)
		{
			case ACTION_CLICK     : return actionClick(fevEvent);
			case ACTION_CLOSE     : return actionClose(fevEvent);
			case ACTION_INPUT     : return actionInput(fevEvent);
			default       : return UNHANDLED;
		}
	}
	
	
	
	public int actionClick(FevEvent fevEvent)
	{
		FevMouseEvent fevMouseEvent = FevMouseEvent.getMouseEvent(fevEvent);
		FevClerkedPanel sourcePanel = fevMouseEvent.getSourceClerkedPanel();
		// A FevButton source goes to the widget's button handler by its ID, ahead of any
		// input-panel handling.
		if (sourcePanel instanceof FevButton)
		{
			FevButton button = (FevButton)sourcePanel;
			getOptInWidget().handleButtonClick(button.getButtonID());
			return ACCEPT;
		}
			
		// Without an active input panel sub-clerk, clicks on anything other than a button are
		// rejected.
		if (getActiveSubClerk() instanceof FevInputPanelClerk)
		{
			// The source input panel is looked up from the event's source info, and a missing one
			// is logged as fatal before the release is forwarded to the widget.
			FevSourceInfo sourceInfo = fevMouseEvent.getSourceInfo();
			FevInputPanel source = sourceInfo.getSourceInputPanel();
			if (source==null)
				Log.fatal("Expecting FevInputPanel found %s",sourcePanel);
			
			FevLayoutReturnInfo layoutReturnInfo = getOptInWidget().handleMouseReleasedEvent(fevMouseEvent);
			FevEditingMessages fevEditingMessages = layoutReturnInfo.getEditingMessages();
			
			// A relayout happens only when the mouse release produced editing messages that are
			// not valid.
			if (!fevEditingMessages.isValid())
			{
				getOptInWidget().relayoutContainer(fevEditingMessages);		
			}
										
			return ACCEPT;
		}		
		else
			return REJECT;
	}
	
	@Override
	public int actionClose(FevEvent fevEvent)
	{
		// A close request is passed to the widget's close method and accepted.
		getOptInWidget().close();
		
		return ACCEPT;
	}
	
	
	
	@Override
	protected int actionInput(FevEvent fevEvent)
	{	 
		FevInputEvent fevInputEvent = FevInputEvent.getInputEvent(fevEvent);
		// The widget applies the input; the relayout runs every time, and the validity of the
		// messages picks ACCEPT or REJECT.
		FevEditingMessages editingMessages = getOptInWidget().handleInputEvent(fevInputEvent);
								
		getOptInWidget().relayoutContainer(editingMessages);
		if (editingMessages.isValid())
			return ACCEPT;
		else
			return REJECT;		
	 }
	 
	/**
	 * Static transition table shared by all opt-in widget clerks and given to the state machine in
	 * the constructor.
	 */
	static FevStateRule[] rules =
	{			
		new FevStateRule(7,30006,7,1100),
		new FevStateRule(7,60000,7,5000),
		new FevStateRule(7,30025,7,7500),
		new FevStateRule(7,30026,7,7600),
	};
}
