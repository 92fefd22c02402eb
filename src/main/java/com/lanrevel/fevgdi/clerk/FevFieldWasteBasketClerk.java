/*
 * Clerk for a FevFieldWasteBasket that starts in STATE_ACTIVE and accepts only that state and
 * STATE_EXPANDED. The two rules answer the same event in states 3 and 26, each moving to the other
 * with its own action code, so repeated events alternate. doAction maps ACTION_EXPAND and
 * ACTION_COLLAPSE to methods that set the parent master form panel's clerk to
 * STATE_EXPANDED_SUB_PANEL or STATE_EDIT. clerkStateHasChanged expands the basket itself on
 * entering STATE_EXPANDED.
 */
package com.lanrevel.fevgdi.clerk;

import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.fieldwidget.FevFieldWasteBasket;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevFieldWasteBasketClerk extends FevClerk
	{
	// state, event, next state, action
	static FevStateRule[] rules = {		
		new FevStateRule(3, 30006, 26, 4900),
		
		new FevStateRule(26, 30006, 3, 5300),

	};
	
	public FevFieldWasteBasketClerk(FevFieldWasteBasket panel)
		{
		super(panel);	
		setFevStateMachine(new FevStateMachine(this, rules, this));
		setMachineStateExplicitly(STATE_ACTIVE);
		}
	
	public FevFieldWasteBasket getFieldWasteBasket()
		{
		if (!(clerkedPanel instanceof FevFieldWasteBasket))
			Log.fatal("Expecting FevFieldWasteBasket found %s", clerkedPanel.getClass());
		return (FevFieldWasteBasket)clerkedPanel;
		}
	
	public FevString getName()
		{
		return new FevString("FieldWasteBasketClerk");
		}
	
	public FevString getDesc()
		{
		return new FevString("Field WasteBasket Clerk. Type: ").concat(getFieldWasteBasket().getParentMasterForm().getFormType());
		}
	
	/**
	 * Entering STATE_ACTIVE needs no work here; any state other than these two reaches Log.fatal.
	 */
	public void clerkStateHasChanged(int oldState)
	 {
		switch(getCurrentMachineState())
		{
		case STATE_ACTIVE:
			break;
		case STATE_EXPANDED:		// expanded
			getFieldWasteBasket().expand();
			break;
		default:
			Log.fatal("Clerk : " + getDesc() + " Changing to Unknown state " 
		 + FevClerk.stateDesc(getCurrentMachineState()));	
		}
	 }
	
	/**
	 * In STATE_ACTIVE the answer is false; in STATE_EXPANDED it is true whether or not target lies
	 * inside the basket panel.
	 */
	public boolean canProceedWithChain(FevClerkedPanel target)
		{
		switch(getCurrentMachineState())
			{
		case STATE_ACTIVE:
			return false;
			
		case STATE_EXPANDED:
			if (!target.isContainedIn(clerkedPanel)) return true;
			return true;
			
		default:
			Log.fatal("Clerk : " + getDesc() + "Unknown state: " + FevClerk.stateDesc(getCurrentMachineState()));
			return false;  // Always defaults to false.
			}
		}
	
	public int doAction(int action, FevEvent event)
		{
		int status = super.doAction(action, event);
		if (status != FevEvent.UNKNOWN_ACTION) return status;
		
		switch(action)
			{
			case ACTION_EXPAND:
				return actionExpand(event);			
			case ACTION_COLLAPSE:
				return actionCollapse(event);
			default:
				return FevEvent.UNKNOWN_ACTION;
			}
		}
	
	/**
	 * Sets the state of the parent master form panel's clerk, not this clerk; the basket's own
	 * state is changed only by its rule table after construction.
	 */
	protected int actionExpand(FevEvent event)
		{
		getFieldWasteBasket().getParentMasterFormPanel().getFevClerk().setMachineStateExplicitly(STATE_EXPANDED_SUB_PANEL);
		return FevEvent.NO_ERROR;
		}
	
	protected int actionCollapse(FevEvent event)
		{
		getFieldWasteBasket().getParentMasterFormPanel().getFevClerk().setMachineStateExplicitly(STATE_EDIT);
		return FevEvent.NO_ERROR;
		}
	}
