/*
 * Handles one member panel of a block controller, and that panel toggles whether one named block
 * of the master form is shown. The state machine has a single rule, and STATE_DISPLAY is the only
 * state the callbacks accept; any other state is logged as fatal. In that state a click reaches
 * actionClickWhenInDisplayState through doAction. The handler flips the member's visibility,
 * applies it to the form's fields by group name and to the master form panel, then invalidates
 * that panel. Showing a dotted block such as A.B first hides every field whose group starts with
 * A., so among those groups only A.B's fields end up visible.
 */
package com.lanrevel.fevgdi.clerk.blocks;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.blocks.FevBlockControllerMember;
import com.lanrevel.fevgdi.blocks.FevBlockControllerMemberPanel;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevLogString;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevBlockControllerMemberPanelClerk extends FevClerk {

	public FevBlockControllerMemberPanelClerk(FevBlockControllerMemberPanel pBlockControllerMemberPanel) {
		super(pBlockControllerMemberPanel);
		setFevStateMachine(new FevStateMachine(this, rules, this));
	}

	public FevBlockControllerMemberPanel getBlockControllerMemberPanel() {
		if (!(clerkedPanel instanceof FevBlockControllerMemberPanel)) {
			Log.fatal("Expected FevBlockControllerMemberPanel. Found: %s", clerkedPanel.getClass());
		}
		return (FevBlockControllerMemberPanel) clerkedPanel;
	}

	public FevBlockControllerMember getBlockControllerMember() {
		// Member data behind the clerked panel; it supplies both the visibility flag and the block
		// name.
		return getBlockControllerMemberPanel().getBlockControllerMember();
	}

	public FevMasterForm getMasterForm() {
		// Reaches the master form through the panel's parent block controller.
		return getBlockControllerMemberPanel().getParentBlockController().getParentMasterForm();
	}

	// Each rule: current state, event, next state, action.
	static FevStateRule[] rules = { new FevStateRule(7, 30006,
			7, 1100) };

	@Override
	public FevString getName() {
		return new FevLogString("FevBlockControllerMemberPanelClerk");
	}

	@Override
	public FevString getDesc() {
		// Includes the member's panel description so log messages can tell member panels apart.
		return new FevString("Block Controller Member Panel Clerk ("
				+ getBlockControllerMemberPanel().getBlockControllerMember().getPanelDescription() + ")");
	}

	@Override
	protected void clerkStateHasChanged(int priorState) {
		// STATE_DISPLAY is the only accepted state; the panel is told which state it left, and the
		// clerked panel is repainted after the switch whatever the state.
		switch (getCurrentMachineState()) {
		
		case STATE_DISPLAY:
			getBlockControllerMemberPanel().enterDisplayState(priorState);
			break;
		
		default:
			Log.fatal("Clerk : " + getDesc() + " Changing to Unknown state "
					+ stateDesc(getCurrentMachineState()));
		}
		
		clerkedPanel.repaint();
	}
	
	@Override
	public boolean canProceedWithChain(FevClerkedPanel pPanel) {
		switch (getCurrentMachineState()) {
		
		case STATE_DISPLAY:
			// In STATE_DISPLAY the chain always stops at this clerk.
			return false;
			
		default:
			Log.fatal("Clerk : "+getDesc() + " Unknown state detected in canProceedWithChain " +
			stateDesc(getCurrentMachineState()));
			return false;
		}
	}

	@Override
	public void chainBeingTerminated() {
		switch (getCurrentMachineState()) {
		
		case STATE_DISPLAY:
			// Nothing needs undoing when a chain ends in STATE_DISPLAY.
			return;
			
		default:
			Log.fatal("Clerk : "+getDesc() + "Unknown state detected in chainBeingTerminated() "+ 
		stateDesc(getCurrentMachineState()));
		}
	}
	
	@Override
	public FevDragPanelInfo getDragPanelInfo() {
		switch (getCurrentMachineState()) {
		
		case STATE_DISPLAY:
			// In STATE_DISPLAY the clerked panel itself is offered as the drag panel.
			return new FevDragPanelInfo(clerkedPanel, 1);
			
		default:
			Log.fatal("Clerk : %s Invalid state for this clerk in getDragPanelInfo(): %s ",
					getDesc(),
					stateDesc(getCurrentMachineState()));
			return null;
		}

	}
	
	@Override
	public int doAction(int action, FevEvent fevEvent) {
			// -2 means the action was not handled
			int rc = super.doAction(action, fevEvent);
			if (rc != UNHANDLED) {
				return rc;
			}				
	
		// 1107 is the only action this clerk adds beyond those of the base clerk.
		switch (action) {

		case 1107:
			return actionClickWhenInDisplayState(fevEvent);

		default:
			return UNHANDLED;
		}

	}

	public int actionClickWhenInDisplayState(FevEvent fevEvent) {

		// Negates the current flag, so each click toggles: a visible block becomes hidden and a
		// hidden one becomes visible.
		boolean newVis = !getBlockControllerMemberPanel().getBlockControllerMember().isVisible();
		
		getBlockControllerMemberPanel()		
				.getBlockControllerMember().setVisible(newVis);
		
		// The member flag is set first, the fields and form panel then follow it, and invalidation
		// of the form panel comes last.
		setBlockVisibility(newVis);

		getMasterForm().getMasterFormPanel().invalidate();		
		
		return ACCEPT;
	}


	public void setBlockVisibility(boolean pNewVisibility) {
		// Uses the master form's full field list; fields belong to a block when their group name
		// matches the block name.
		ArrayList<FevField> fieldList = getMasterForm().getFieldList();		
		setBlockVisibilityOfFields(fieldList, 
				getBlockControllerMember().getBlockName(), 
				pNewVisibility);
		
		getMasterForm().getMasterFormPanel().setBlockVisibility(
				getBlockControllerMember().getBlockName(),
				pNewVisibility);
	}

	public void setBlockVisibilityOfFields(ArrayList<FevField> pList,
			FevString pTargetBlock,
			boolean pTargetVisibility) {
		
		// Only showing a block hides its sibling sub-blocks; hiding touches just the target
		// block's own fields.
		if (pTargetVisibility) {
			turnOffAllMajorFieldBlockMembers(pTargetBlock, pList);
		}
		
		// Every field whose group name exactly equals the block name gets the target visibility;
		// if none match, nothing changes.
		ArrayList<FevField> targetFieldList = getFieldsWithBlockName(pTargetBlock, pList);
		for (FevField field: targetFieldList) {
			field.setCanView(pTargetVisibility);
		}

	}

	private void turnOffAllMajorFieldBlockMembers(FevString pTargetBlockName,
			ArrayList<FevField> pList) {
		// A block name without a period has no major block, so no fields are hidden.
		int i = pTargetBlockName.indexOf(FevChar.PERIOD);
		if (i == -1) {
			return;
		}
		
		// For a name such as A.B.C the major block is A, the text before the first period. Every
		// field whose group starts with A. is hidden, including the target block's own fields,
		// which the caller then shows again.
		FevString majorBlockName = pTargetBlockName.substring(0, i);
		FevString majorBlockNamePlus = majorBlockName.concat(FevChar.PERIOD);
		for (FevField field : pList) {
			FevString groupName = field.getFieldAncillaryData().getGroupName();
			if (groupName.startsWith(majorBlockNamePlus)) {
				field.setCanView(false);

			}
		}
	}

	private ArrayList<FevField> getFieldsWithBlockName(FevString pBlockName,
			ArrayList<FevField> pFieldList) {
		// Builds a new list and leaves the input list unchanged; matches keep their input order.
		ArrayList<FevField> list = new ArrayList<FevField>();
		for (FevField field: pFieldList) {
			if (field.getFieldAncillaryData().getGroupName().equals(pBlockName)) {
				list.add(field);
			}
		}
		return list;
	}

}
