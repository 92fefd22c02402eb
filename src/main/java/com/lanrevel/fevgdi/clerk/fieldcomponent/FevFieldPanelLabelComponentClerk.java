/*
 * Clerk for a field's label component. It runs on the shared rule table, starts in STATE_EDIT, and
 * sends expanded-state input to the label component's own handler. It adds no actions, so doAction
 * only defers to the parent chain. Data-entry input is treated as a fatal condition.
 */
package com.lanrevel.fevgdi.clerk.fieldcomponent;

import com.lanrevel.fev.fevatomic.FevAtomicField;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.FevAtomicFieldPanelLabelComponent;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevFieldPanelLabelComponentClerk extends FevAtomicFieldPanelComponentClerk {
	public FevFieldPanelLabelComponentClerk(FevAtomicFieldPanelLabelComponent atomicFieldPanelLabelComponent)   {
		super(atomicFieldPanelLabelComponent);
		// The state machine built from the shared rules is installed before the initial state is
		// set explicitly.
		this.setFevStateMachine(new FevStateMachine(this, getStateRules(), this));
		this.setMachineStateExplicitly(STATE_EDIT);
	}
	//___________________
	public FevAtomicFieldPanelLabelComponent getAtomicFieldPanelLabelComponent() {
		// Mirrors the parent's type check but against the label type; getAtomicField below relies
		// on it.
		if (!(clerkedPanel instanceof FevAtomicFieldPanelLabelComponent)) {
			Log.fatal("Expecting FevAtomicFieldPanelLabelComponent. Found: %s", clerkedPanel.getClass());
		}
		return (FevAtomicFieldPanelLabelComponent) clerkedPanel;
	}
	//___________________
	public FevAtomicField getAtomicField() {
		return this.getAtomicFieldPanelLabelComponent().getAtomicField();
	}
	//___________________
	public FevString getName() 							  { return new FevString("FieldPanelLabel");		}
	public FevString getDesc()							  { return new FevString("Field Panel Label Component Clerk");	}
	//___________________
	public int doAction(int action, FevEvent fevEvent) {
		int retval = super.doAction(action, fevEvent);
		if (retval != UNHANDLED) {
			return retval;
		}

		// The switch has only a default, so every action the parents leave unhandled returns
		// UNHANDLED.
		switch (action) {
			default:
				retval = UNHANDLED;
		}

		return retval;
	}
	//___________________
	protected int handleDataEntryStateInput(FevInputEvent	inputEvent) {
		// Replaces the default error-sound hook with a fatal log and a rejection.
		Log.fatal("Label component should never be in data entry state.");
		return REJECT;
	}
	//___________________
	protected FevEditingMessages specializedHandleExpandedStateInput(FevInputEvent	inputEvent) {
		FevAtomicFieldPanelLabelComponent component = this.getAtomicFieldPanelLabelComponent();
		return component.handleExpandedStateInput(inputEvent);
	}
}
