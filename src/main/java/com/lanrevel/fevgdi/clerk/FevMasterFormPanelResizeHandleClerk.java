package com.lanrevel.fevgdi.clerk;

import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.resizehandle.FevMasterFormResizeHandle;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

/**
 * Clerk for a master form resize handle. It has an empty rule table and adds no actions of its
 * own.
 */
public class FevMasterFormPanelResizeHandleClerk extends FevClerk {
	static FevStateRule[] rules = { };

	public FevMasterFormPanelResizeHandleClerk(FevMasterFormResizeHandle
		masterFormResizeHandle) {
		super(masterFormResizeHandle);
		setFevStateMachine(new FevStateMachine(this,rules,this));
		// No rules exist to move this machine, so the state set here stays unless another state is
		// set explicitly.
		setMachineStateExplicitly(STATE_ACTIVE);
	}

	public FevMasterFormResizeHandle getResizeHandle() {
		// Any other panel type is logged as fatal before the cast.
		if(!(clerkedPanel instanceof FevMasterFormResizeHandle))
			Log.fatal("Expecting FevMasterFormResizeHandle found %s",
			clerkedPanel.getClass());
		return (FevMasterFormResizeHandle)clerkedPanel;
		}
	/**
	 * Return the name of the FevClerk (the FevClerk concept) NOT the
	 * FevClerkedPanel
	 * @return - An FevString. The name.
	 */
	public FevString getName() {
		return new FevString("MasterFormResizeHandleClerk");
		}

	/**
	 * Return the description of the FevClerk (the FevClerk concept) NOT the
	 * FevClerkedPanel
	 * @return - An FevString. The description.
	 */
	public FevString getDesc() {
		return new
		FevString("Master Form Resize Handle Clerk.");
		}
	
	/**
	 * Return the FevDragPanelInfo for getting the clerks drag panel
	 * @return - The FevDragPanelInfo for FevClerk.
	 */
	public FevDragPanelInfo getDragPanelInfo() {
		// The handle itself is given as the drag panel in every case.
		return new FevDragPanelInfo(clerkedPanel,
			1);
		}

	public int doAction(int actionID, FevEvent ev) {
		int result = super.doAction(actionID,ev);
		// -2 means the superclass did not handle the action. This clerk adds none, so -2 is passed
		// on.
		if(result != UNHANDLED)
			return result;
		switch(actionID) {
			default:
				return UNHANDLED;
				}
			}	
	}
