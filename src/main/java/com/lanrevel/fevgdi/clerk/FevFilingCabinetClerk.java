/*
 * Clerk for a FevFilingCabinet that moves between drawers, opens the selected drawer, and keeps
 * the cabinet's current size when saved state is restored. Its seven rules all stay in state 4 and
 * only map events to action codes. doAction defers to FevClerk, then sends next, previous and open
 * to the cabinet; close succeeds with no effect and toggle is rejected. Whether a left-button drag
 * is allowed is decided by the active sub clerk, if there is one, and both this clerk's state and
 * its underlings' state are marked as stored.
 */
package com.lanrevel.fevgdi.clerk;

import java.util.Objects;

import com.lanrevel.fevgdi.cabinet.FevFilingCabinet;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.panel.FevSourceInfo;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevFilingCabinetClerk extends FevClerk  
	{
	// state, event, next state, action
	static FevStateRule[] rules = {
		new FevStateRule(4, 40002, 4, 900),
		new FevStateRule(4, 40003, 4, 1000), 

		new FevStateRule(4, 30012, 4, 1600),

		new FevStateRule(4, 30013, 4, 1700),
		 
		new FevStateRule(4, 30006, 4, 6300),
		
		  
		new FevStateRule(4, 30025, 4, 7500),
		new FevStateRule(4, 30026, 4, 7600),
		};
	
	
	public FevFilingCabinetClerk(FevFilingCabinet panel)
		{
		super(panel);	
		setFevStateMachine(new FevStateMachine(this, rules, this));
		setMachineStateExplicitly(STATE_SELECTED_DRAWER);	
		}
	
	public FevFilingCabinet getFilingCabinet()
		{
		if (!(clerkedPanel instanceof FevFilingCabinet))
			Log.fatal("Expecting FevFilingCabinet. Found %s", clerkedPanel.getClass());
		return (FevFilingCabinet)clerkedPanel;
		}
	
	public FevString getName()
		{
		return new FevString("FilingCabinet:").concat(getFilingCabinet().getCabinetName());
		}
	
	public FevString getDesc()
		{
		return new FevString("Filing Cabinet Clerk");
		}
	 
	/**
	 * STATE_SELECTED_DRAWER is the only accepted state. After that check the cabinet is brought to
	 * the front of its layer when the clerk is on the page chain, and it is repainted either way.
	 */
	public void clerkStateHasChanged(int oldState)
		{
		switch(getCurrentMachineState())
			{
			case STATE_SELECTED_DRAWER:
				break;
			default:
				Log.fatal("Clerk : " + getDesc() + " Changing to Unknown state " 
						+ FevClerk.stateDesc(getCurrentMachineState()));	
				}
		if (onPageChain()) getFilingCabinet().moveToFrontOfCurrentLayer();
		getFilingCabinet().repaint();
	 }
	
	/**
	 * With no active sub clerk the drag is refused.
	 */
	public boolean specializedAllowsLeftButtonDrag(FevSourceInfo info)
		{
		if (getActiveSubClerk() != null)
			return getActiveSubClerk().specializedAllowsLeftButtonDrag(info);
		else
			return false;
		}

	public int doAction(int action, FevEvent event)
		{
		int status = super.doAction(action, event);
		if (status != FevEvent.UNKNOWN_ACTION) return status;
		switch(action)
			{
			case ACTION_NEXT:
				return actionNext(event);
			case ACTION_PREVIOUS:
				return actionPrevious(event);
				
			case ACTION_OPEN:
				return actionOpen(event);
			case ACTION_CLOSE:
				return actionClose(event);
			case ACTION_TOGGLE_OPEN_CLOSE:
				return actionToggleOpenClose(event);
			
			default:
				return FevEvent.UNKNOWN_ACTION;
			}	
		}
	
	protected int actionNext(FevEvent event)
		{
		getFilingCabinet().nextDrawer();
		return FevEvent.NO_ERROR;
		}
	
	protected int actionPrevious(FevEvent event)
		{
		getFilingCabinet().previousDrawer();
		return FevEvent.NO_ERROR;
		}
	
	protected int actionOpen(FevEvent event)
		{
		getFilingCabinet().openSelectedDrawer();
		return FevEvent.NO_ERROR;
		}
		
	protected int actionClose(FevEvent e)
		{
		return FevEvent.NO_ERROR;
		}
	
	/**
	 * Returns REJECT rather than NO_ERROR, so a toggle action is refused.
	 */
	protected int actionToggleOpenClose(FevEvent e)
		{
		return REJECT;
		}
	
	public boolean isStateStored()
		{
		return true;
		}
	
	protected boolean isUnderlingStateStored()
		{
		return true;
		}
	
	/**
	 * Restores the stored panel parameters, then puts back the size measured beforehand if it
	 * differs, and restores the specialized state last. For example, a cabinet now at 800 by 600
	 * whose stored size is 640 by 480 stays at 800 by 600, and an info line names both sizes.
	 */
	protected void restoreIndividualState(FevComplexProperty prop)
		{
		// Read before restorePanelParameters, which may replace the size.
		FevDimension currentSize = clerkedPanel.getSize();
		
		this.clerkedPanel.restorePanelParameters(prop);
		
		FevDimension storedSize = clerkedPanel.getSize();
		// Keep the current size rather than the stored one
		if (!Objects.equals(storedSize, currentSize))
			{
			clerkedPanel.setSize(currentSize);
			Log.info("Filing cabinet set to current size(%s) rejecting stored size(%s)", currentSize, storedSize);;
			}
		restoreSpecializedState(prop);
		}
	
	protected void restoreSpecializedState(FevComplexProperty prop)
		{
		super.restoreSpecializedState(prop);
		}
	
	}
