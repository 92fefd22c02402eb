/*
 * Connects a period-number data component panel to a period-name data entry editor, so that
 * keyboard input on the panel edits the panel's period number. The constructor builds the editor
 * over the panel's period number and text pane, then installs a state machine and puts the clerk
 * into its operational state. Input arrives through actionInput, which rejects it with an error
 * sound when the clerk is off the page chain or when the editor reports an error. doAction adds no
 * actions beyond the superclass.
 */
package com.lanrevel.fevgdi.clerk.fieldcomponent.data;

import com.lanrevel.fev.editor.unused.FevPeriodNameDataEntryEditor;
import com.lanrevel.fev.fevatomic.fevcode.FevPeriodNumber;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.fevguicomponent.FevSimpleTextLayoutPane;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentPeriodNumber;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;

public class FevPeriodNumberComponentClerk extends FevDataComponentClerk {

	/**
	 * Built once in the constructor and reused for every input event and template load.
	 */
	private FevPeriodNameDataEntryEditor periodNameEditor;

	public FevPeriodNumberComponentClerk(
			FevAtomicFieldPanelDataComponentPeriodNumber	fieldPanelDataComponentPeriodCode) {
		super(fieldPanelDataComponentPeriodCode);

		// The panel's text pane is cast to the simple pane type the editor takes, so a panel with
		// any other pane type fails here with a ClassCastException.
		periodNameEditor = new FevPeriodNameDataEntryEditor(getPeriodCode(), (FevSimpleTextLayoutPane)fieldPanelDataComponentPeriodCode.getTextLayoutPane());


		// The state machine is installed before setOperationalState is called.
		FevStateMachine fsm = new FevStateMachine(this, getStateRules(), this);
		this.setFevStateMachine(fsm);

		this.setOperationalState();
	}

	public FevAtomicFieldPanelDataComponentPeriodNumber getFieldPanelDataComponentPeriodCode() {
		return (FevAtomicFieldPanelDataComponentPeriodNumber)getClerkedPanel();
	}

	public FevPeriodNumber getPeriodCode() {
		return this.getFieldPanelDataComponentPeriodCode().getPeriodNumber();
	}


	public FevString getName() { return new FevString("PeriodCodeComponentClerk " + this.getUniqueID()); }

	public FevString getDesc() {
		return new FevString("Field Panel Data Component Clerk (FevPeriodNumber) {") .concat(this.getPeriodCode().getLabel(), new FevString("}"));
	}




	public int doAction(int action, FevEvent evt) {
		// -2: operation not handled
		int result;
		result = super.doAction(action, evt);
		if (result != UNHANDLED) return result;

		switch(action) {
		default:
			return UNHANDLED;
		}
	}




	public int actionInput(FevEvent evt) {
		FevInputEvent fevEvent = FevInputEvent.getInputEvent(evt);

		if (!this.onPageChain()) {
			FevSound.playErrorSound(); return REJECT;
		}

		FevEditingMessages msgs = periodNameEditor.handleInputEvent(fevEvent);

		// Only errors reject the input. Other editing messages still lead to ACCEPT and are not
		// displayed here.
		if (msgs.hasError()) {
			FevSound.playErrorSound();
			return REJECT;
		}

		return ACCEPT;
	}

	public void loadDataTemplate() {
		periodNameEditor.loadDataTemplate();
	}
}
