/*
 * Drives the exit widget by turning a click on it into a two-step exit. The first click opens a
 * confirmation memo, and a confirmed reply then shows a wait cursor and asks the event dispatcher
 * to stop the session. Actions reach actionClick only after the FevClerk base doAction leaves them
 * unhandled. State changes are accepted only into the display state, and dragging is limited to a
 * strip at the top of the widget.
 */
package com.lanrevel.fevgdi.clerk.exit;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevConfirmationEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.exit.FevExitWidget;
import com.lanrevel.fevgdi.fevguicomponent.FevLabel;
import com.lanrevel.fevgdi.fevguicomponent.button.FevButton;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.memo.FevMemo;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevSourceInfo;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevExitWidgetClerk extends FevClerk {

	/**
	 * Transition table handed to the state machine in the constructor; every rule has 7 as both
	 * its first and third value.
	 */
	static FevStateRule[] rules = {	new FevStateRule(7, 			30006, 	7,		11100),
									new FevStateRule(7, 			30025, 	7,		7500),
									new FevStateRule(7, 			30026, 	7,		7600),
									new FevStateRule(7, 			30005, 	7,		1400),
									new FevStateRule(7, 			30050, 	7,		11100)
								};


	public FevExitWidgetClerk(FevExitWidget eW)
	{
		super(eW);
		setFevStateMachine(new FevStateMachine(this, rules, this));
	}

	public FevExitWidget getExitWidget()
	{
		// Logs a fatal error when the clerked panel is some other type, before the cast is
		// attempted.
		if (!(clerkedPanel instanceof FevExitWidget)) Log.fatal("Expecting FevExitWidget. Found %s", clerkedPanel.getClass());
		return (FevExitWidget)clerkedPanel;
	}

	public FevString getName()
	{
		return new FevString("ExitWidgetClerk");
	}
	
	public FevString getDesc() {
		return new FevString("Exit Widget Clerk");
	}
	
	public void clerkStateHasChanged(int oldState)
	{
		// The widget is raised within its current layer and repainted before the state handling
		// only when this clerk is on the page chain.
		if (onPageChain()) {
			getExitWidget().moveToFrontOfCurrentLayer();
			getExitWidget().repaint();
		}

		switch (getCurrentMachineState())
		{	case STATE_DISPLAY: getExitWidget().enterDisplayState(oldState); 		break;
			// Display is the only state this clerk accepts; any other state logs a fatal error.
			default:	
				Log.fatal("Clerk : " + getDesc() +" Changing to Unknown state " + FevClerk.stateDesc(getCurrentMachineState()));
		}
		getExitWidget().repaint();
	}
	public boolean grabLeftButtonDrag() {
		return true;
	}	
	
	/**
	 * Labels never start a drag; elsewhere only points with y below 20 do, so y 19 drags and y 20
	 * does not.
	 */
	public boolean specializedAllowsLeftButtonDrag(FevSourceInfo sourceInfo) {
		if (sourceInfo.getSourcePanel() instanceof FevLabel)
			return false;
			
		FevPoint p = sourceInfo.getSourcePoint();
		return p.getY() < 20;
	}	
	
	public int doAction(int act, FevEvent e)
	{
		int retCode = super.doAction(act, e);
		if (retCode != UNHANDLED) return retCode;

		switch(act)
		{
			case ACTION_CLICK: 		return actionClick(e);
			default: 			retCode = UNHANDLED;
		}
		return retCode;
	}


	private int actionClick(FevEvent e) {
		FevMouseEvent evnt;
		FevClerkedPanel srcPnl;

		// Mouse releases go to a memo or button under the pointer; anything outside the widget is ignored
		if (!(e.isConfirmationEvent()) && (e.getEventHandle() == FevEvent.EVENT_HANDLE_MOUSE))
		{	evnt = FevMouseEvent.getMouseEvent(e);
			srcPnl = evnt.getSourceClerkedPanel();

			if (srcPnl instanceof FevMemo || srcPnl instanceof FevButton)
				return srcPnl.getFevClerk().processEvent(e);
			else
			{	if (!(srcPnl instanceof FevExitWidget))
					return REJECT;
			}
		}
		
		// While a confirmation is showing, the memo is removed first, so any event ends it: a
		// non-confirmation event is rejected, a declined confirmation is accepted without exiting,
		// and only a confirmed one falls through to exitFormever.
		if (confirmationInProgress) {
			removeConfirmationMemo();
		
			if (!(e instanceof FevConfirmationEvent)) {
				return REJECT;
			}
			
			FevConfirmationEvent confEvnt = FevConfirmationEvent.getConfirmationEvent(e);
			if (!confEvnt.isConfirmed()) {
				return ACCEPT;
			}
				
		}
		else {

			// First click: opens the confirmation memo, passing this clerk, places it on layer
			// 4010 and invalidates all off-screen buffers so it gets drawn, then accepts without
			// exiting.
			FevMemo confMemo = setupConfirmation(getExitWidget(), "exitConfirmation", 1700, e, this);
			FevLocalMain.getLocalMain().getFevOffice().setLayer(confMemo, 4010);
			FevLocalMain.getLocalMain().getFevOffice().invalidateAllOffScreenBuffers();
			return ACCEPT;

		}


		
		exitFormever();
		return ACCEPT;
		
	
	}
	private boolean canExitFormever() {
	
		return true;
	}


	private void exitFormever()
	{
		// The wait cursor is set before the stop command is sent to the dispatcher.
		FevLocalFrame.setWaitCursor(); 
				
		FevLocalMain.getLocalMain().getFevEventDispatcher().commandStopSession();
	}


	public boolean isStateStored() {
		return true;
	}

}
