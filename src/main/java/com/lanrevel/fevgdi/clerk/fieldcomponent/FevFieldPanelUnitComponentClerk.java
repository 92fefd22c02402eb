/*
 * Clerk for a field's unit component. It runs on the shared rule table, starts in STATE_EDIT, and
 * exposes the unit component's quantity and unit data. Its description includes the component's
 * current text. It adds one action, ACTION_INPUT, reached only when both parent classes return
 * UNHANDLED, and handles it by logging a fatal message and rejecting.
 */
package com.lanrevel.fevgdi.clerk.fieldcomponent;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.component.FevUnitComponentData;
import com.lanrevel.fev.fevatomic.quantity.FevQuantity;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.FevAtomicFieldPanelComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.FevAtomicFieldPanelTextComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.FevAtomicFieldPanelUnitComponent;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevFieldPanelUnitComponentClerk extends FevAtomicFieldPanelComponentClerk {

	public FevFieldPanelUnitComponentClerk(FevAtomicFieldPanelComponent componentAtomicFieldPanelUnitComponent) {
		super(componentAtomicFieldPanelUnitComponent);
		// This cast requires the component to be a FevAtomicFieldPanelTextComponent; any other
		// type throws ClassCastException before the state machine is installed.
		FevAtomicFieldPanelTextComponent	fieldPanelLabelComponent = (FevAtomicFieldPanelTextComponent) componentAtomicFieldPanelUnitComponent;
		this.setFevStateMachine(new FevStateMachine(this, getStateRules(), this));
		this.setMachineStateExplicitly(STATE_EDIT);
	}
	//___________________
	public FevString getName() { return new FevString("FieldPanelUnitComponent"); }
	public FevString getDesc() {
		// The description reads the field's database state and the panel's text for that state. It
		// therefore depends on both the base-class cast and the text-component cast, and the base
		// class calls it when building its fatal messages.
		FevDBState database 	= this.getAtomicField().getDBState();
		return (new FevString("Field Panel Unit Component Clerk (" + ((FevAtomicFieldPanelTextComponent) clerkedPanel).getText(database) + ")"));
	}
	//___________________
	public FevAtomicFieldPanelUnitComponent getUnitComponent() {
		FevClerkedPanel	clerkedPanel = this.getClerkedPanel();
		// The type check runs before the cast; getFevQuantity and getUnitComponentData both go
		// through here.
		if (!(clerkedPanel instanceof FevAtomicFieldPanelUnitComponent)) {
			Log.fatal("Expecting clerked panel to be a FevAtomicFieldPanelUnitComponent. Found %s", clerkedPanel.getClass());
		}
		return (FevAtomicFieldPanelUnitComponent) clerkedPanel;
	}
	//___________________
	public FevQuantity getFevQuantity() {
		return this.getUnitComponent().getFevQuantity();
	}
	//___________________
	public FevUnitComponentData getUnitComponentData() {
		return this.getUnitComponent().getUnitComponentData();
	}

	//___________________
	public int doAction(int action, FevEvent fevEvent) {
		int retval = super.doAction(action, fevEvent);
		if (retval != UNHANDLED) {
			return retval;
		}

        switch (action) {
            // ACTION_INPUT arrives here only after FevClerk and the base clerk have both returned
            // UNHANDLED for it.
            case ACTION_INPUT:
				retval = this.actionInput(fevEvent);
                break;

            default:
				retval = UNHANDLED;
        }

		return retval;
	}
	//___________________
	protected 	int		actionInput(FevEvent	fevEvent) {
		// Input is never processed here: the method logs a fatal message and rejects.
		Log.fatal("FevFieldPanelUnitComponentClerk should not handle an input event");
		return REJECT;
	}
	//___________________
	public void loadDataTemplate() {
		// Like the reference clerk, this clerk only logs a fatal message when asked to load a data
		// template.
		Log.fatal("Calling loadDataTemplate for unit component clerk");
	}
}
