/*
 * Clerk for a reference component. It chooses its starting state from whether the atomic field is
 * in a master form (STATE_EDIT) or not (STATE_DISPLAY). It maps numeric states onto the reference
 * component's enter methods, including a display entry the base clerk lacks. Reference data-entry
 * input goes to the component, and the editing messages it returns decide the result code.
 */
package com.lanrevel.fevgdi.clerk.fieldcomponent;

import com.lanrevel.fev.fevatomic.FevAtomicField;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.FevAtomicFieldPanelComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.FevAtomicFieldPanelReferenceComponent;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevFieldPanelReferenceComponentClerk extends FevAtomicFieldPanelComponentClerk
{
	//___________________
	public FevFieldPanelReferenceComponentClerk(FevAtomicFieldPanelComponent	atomicFieldPanelReferenceComponent){
		super(atomicFieldPanelReferenceComponent);
		setFevStateMachine(new FevStateMachine(this, getStateRules(), this));

		// Reading the field here relies on super having stored the clerked panel first.
		FevAtomicField atomicField = getAtomicField();

		if (atomicField.isInMasterForm()) {
			this.setMachineStateExplicitly(STATE_EDIT);
		}
		else {
			this.setMachineStateExplicitly(STATE_DISPLAY);
		}
	}
	//___________________
	private FevAtomicFieldPanelReferenceComponent getAtomicFieldPanelReferenceComponent() {
		if (!(clerkedPanel instanceof FevAtomicFieldPanelReferenceComponent)) {
			// The message uses getClassName instead of getClass, unlike the sibling clerks.
			Log.fatal("Expecting FevAtomicFieldPanelReferenceComponent. Found: %s", clerkedPanel.getClassName());
		}
		return (FevAtomicFieldPanelReferenceComponent) clerkedPanel;
	}
	//___________________
	public  FevString   getName          	() { return new FevString("FieldPanelReferenceComponentClerk");	}
	public  FevString   getDesc          	() { return new FevString("Field Panel Reference Component Clerk "); }
	//___________________
	public void	clerkStateHasChanged(int	prev)
	{
		// State 7 calls the reference-only enterDisplayState; states 10, 25 and 26 call the shared
		// component methods. Any other value ends in a fatal log.
		int	state = getCurrentMachineState();
		switch (state) {
			case 7:
				this.getAtomicFieldPanelReferenceComponent().enterDisplayState(prev);
				break;
			case 10:
				this.getFieldPanelComponent().enterEditState(prev);
				break;
			case 25:
				this.getFieldPanelComponent().enterExpandedParentState(prev);
				break;

			case 26:
				this.getFieldPanelComponent().enterExpandedState(prev);
				break;

			default:
				Log.fatal("Clerk : " + this.getDesc() + " Changing to invalid state for this clerk: " + stateDesc(this.getCurrentMachineState()));
				break;
		}
	}
	//___________________
	protected int actionDataEntryReferenceInput(FevEvent fevEvent) {
		FevAtomicFieldPanelReferenceComponent atomicFieldPanelReferenceComponent = this.getAtomicFieldPanelReferenceComponent();
		FevInputEvent inputEvent = FevInputEvent.getInputEvent(fevEvent);

		// On error the method returns -1 before clearing anything, so the form reference's queued
		// messages stay in place. Otherwise they are cleared, and the input type decides the
		// result. For example, an error-free INPUT_ENTER or INPUT_TOGGLE_REFERENCE_SELECTOR gives
		// 13, and any other error-free input gives 0.
		FevEditingMessages messages = atomicFieldPanelReferenceComponent.handleDataEntryReferenceStateInput(inputEvent);
		if (messages.hasError()) {
			return -1;
		}
		else {
			atomicFieldPanelReferenceComponent.getFevFormRef().clearEditingMessages();		// clear out any queued messages

			int inputType = inputEvent.getInputType();
			if (inputType == FevInputEvent.INPUT_ENTER || inputType == FevInputEvent.INPUT_TOGGLE_REFERENCE_SELECTOR) {
				return 13;
			}
			else {
				return 0;
			}
		}
	}
	//___________________
	protected int actionDataEntryReferenceSelectionInput(FevEvent fevEvent){
        Log.fatal("not used");
        FevAtomicFieldPanelReferenceComponent atomicFieldPanelReferenceComponent = this.getAtomicFieldPanelReferenceComponent();
		FevInputEvent inputEvent = FevInputEvent.getInputEvent(fevEvent);

		// Uses the same component handler as reference input but ignores its messages and returns
		// ACCEPT whatever they contain.
		atomicFieldPanelReferenceComponent.handleDataEntryReferenceStateInput(inputEvent);
		return ACCEPT;
	}
	//___________________
	public void loadDataTemplate() {
		// This clerk has no data template to load, so the call only logs a fatal message.
		Log.fatal("Calling loadDataTemplate for reference atomicfieldpanelcomponents clerk");
	}
}
