/*
 * Clerk for a FevAtomicFieldResizeHandle. It builds a state machine from an empty rule table and
 * starts in STATE_ACTIVE. It adds no actions of its own, so every action is handled by
 * FevClerk.doAction or reported as unknown. It also supplies drag information for the handle
 * panel.
 */
package com.lanrevel.fevgdi.clerk;

import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.resizehandle.FevAtomicFieldResizeHandle;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevAtomicFieldPanelResizeHandleClerk extends FevClerk
	{
	/**
	 * The table is empty, so the machine built in the constructor has no transitions defined here.
	 */
	static FevStateRule[] rules = {
	};
	
	public FevAtomicFieldPanelResizeHandleClerk(FevAtomicFieldResizeHandle p)
		{
		super(p);	
		setFevStateMachine(new FevStateMachine(this, rules, this));
		setMachineStateExplicitly(STATE_ACTIVE);
		
		}
	
	public FevAtomicFieldResizeHandle getResizeHandle()
		{
		if (!(clerkedPanel instanceof FevAtomicFieldResizeHandle))
			Log.fatal("Expecting FevAtomicFieldResizeHandle found %s", clerkedPanel.getClass());
		return (FevAtomicFieldResizeHandle)clerkedPanel;
		}
	
	public FevString getName()
		{
		return new FevString("AtomicFieldResizeHandleClerk");
		}
	
	public FevString getDesc()
		{
		return new FevString("Atomic Field Resize Handle Clerk.");
		}
	
	/**
	 * Names the handle itself as the dragged panel and passes 1 as the second argument, as
	 * FevFieldWidgetClerk does.
	 */
	public FevDragPanelInfo getDragPanelInfo()
		{
		return new FevDragPanelInfo(clerkedPanel, 1);
		}
	
	public int doAction(int action, FevEvent event)
		{
		int status = super.doAction(action, event);
		if (status != FevEvent.UNKNOWN_ACTION) 
			return status;
		
		switch(action)
			{
			default:
				return FevEvent.UNKNOWN_ACTION;
			}
		}

	}
