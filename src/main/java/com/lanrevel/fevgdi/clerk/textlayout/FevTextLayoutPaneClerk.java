/*
 * Clerk for a FevTextLayoutPane that installs a state machine over an empty rule table and fixes
 * the state at display. On a state change it raises and repaints the pane. Next and previous
 * actions scroll the pane's visible items by the wheel click count and then refresh the scroll bar
 * thumb. It claims left-button drags but refuses them while a FevSplashClerk manages it.
 */
package com.lanrevel.fevgdi.clerk.textlayout;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.FevSplashClerk;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevCommandEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.fevguicomponent.FevTextLayoutPane;
import com.lanrevel.fevgdi.panel.FevSourceInfo;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

/**
 * The FevTextLayoutPaneClerk does not store its state and has no state
 * rules of its own; it fulfills most of the actions for a clerk by doing
 * nothing.
 */
public class FevTextLayoutPaneClerk extends FevClerk 
{

	public FevTextLayoutPaneClerk (FevTextLayoutPane pane)
	{
		super (pane);
		// rules is declared below but, being static, is set up before any constructor runs, so the
		// machine receives the empty table.
		setFevStateMachine (new FevStateMachine (this, rules, this));
		setMachineStateExplicitly (STATE_DISPLAY);
	}
	public FevTextLayoutPane getTextLayoutPane () {
		return (FevTextLayoutPane) getClerkedPanel();
	}
	public FevString getDesc () {
		return new FevString ("Text Layout Pane Clerk");
	}
	public FevString getName () {
		return new FevString ("TextLayoutPaneClerk");
	}
	static FevStateRule rules [] = {
		
	};
	/**
	 * Returns the same pane as getTextLayoutPane but logs fatal when the panel type does not
	 * match.
	 */
	public FevTextLayoutPane getTextCursorPane ()
	{
		if ((clerkedPanel instanceof FevTextLayoutPane) == false)
			Log.fatal ("Expecting FevTextLayoutPane. Found %s", clerkedPanel.getClass ());

		return (FevTextLayoutPane)clerkedPanel;
		
	}
	public void clerkStateHasChanged (int oldState)
	{
		// The pane is raised only while on the page chain, and the repaint at the end runs
		// regardless.
		if (onPageChain () == true)
		{
			getTextCursorPane ().moveToFrontOfCurrentLayer ();
			getTextCursorPane ().repaint ();
		}
		
		switch (getCurrentMachineState ())
		{
			case STATE_DISPLAY:
			{
				break;
			}
			default: 
			{
				Log.fatal ("Clerk : " + getDesc () + " Changing to Unknown state " + FevClerk.stateDesc (getCurrentMachineState ()));
			}
		}

		getTextCursorPane ().repaint ();
	}
	public boolean grabLeftButtonDrag ()
	{
		return true;
	}
	/**
	 * Left-button dragging is not allowed while this clerk is managed by
	 * a splash clerk.
	 */
	public boolean specializedAllowsLeftButtonDrag (FevSourceInfo sourceInfo)
	{
		if (manager != null && manager instanceof FevSplashClerk)
		{
			return false;
		}
		else
			return true;
	}
	public int doAction (int action, FevEvent e)
    {
	    int result = super.doAction (action, e);
	    // -2 means the action has not been taken
	    if (result != UNHANDLED)
	      return result;
	    
	    switch (action)
	    {
	      default:
	        break;
	
	    }
	    return UNHANDLED;
    }
	protected int actionNext (FevEvent e)
    {
		// The cast assumes next and previous actions arrive as FevCommandEvent. Both methods pass
		// the click count straight through, so the scroll direction depends only on that count.
		int clicks = ((FevCommandEvent)e).getNumberWheelClicks();
		this.getTextLayoutPane().moveVisibleItems(clicks);
		// The thumb is updated after the move so the scroll bar shows the new visible range.
		this.getTextLayoutPane().getScrollBar().updateThumb();
		return 0;
    }
	protected int actionPrevious (FevEvent e)
    {
		int clicks = ((FevCommandEvent)e).getNumberWheelClicks();
		this.getTextLayoutPane().moveVisibleItems(clicks);
		this.getTextLayoutPane().getScrollBar().updateThumb();
		return 0;
    }
	public boolean isStateStored ()
	{
		return false;
	}
}
