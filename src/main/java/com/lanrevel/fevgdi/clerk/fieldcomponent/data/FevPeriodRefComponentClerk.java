/*
 * Connects a period-reference data component panel to a period-reference data entry editor, which
 * edits the accounting period reference held by the panel. The constructor builds the editor over
 * that reference and the panel, then installs a state machine and enters the operational state.
 * actionInput checks the page chain before converting the event, forwards the input to the editor
 * and answers ACCEPT or REJECT, playing an error sound on rejection. doAction defers wholly to the
 * superclass.
 */
package com.lanrevel.fevgdi.clerk.fieldcomponent.data;

import com.lanrevel.fev.editor.unused.FevPeriodRefDataEntryEditor;
import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentPeriodRef;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevPeriodRefComponentClerk extends FevDataComponentClerk {

	private FevPeriodRefDataEntryEditor periodRefEditor;

	public FevPeriodRefComponentClerk(FevAtomicFieldPanelDataComponentPeriodRef	fieldPanelDataComponentPeriodRef) {
		super(fieldPanelDataComponentPeriodRef);

		periodRefEditor = new FevPeriodRefDataEntryEditor(this.getPeriodRef(), fieldPanelDataComponentPeriodRef);

		FevStateMachine fsm = new FevStateMachine(this, getStateRules(), this);
		this.setFevStateMachine(fsm);

		this.setOperationalState();

	}

	public FevAtomicFieldPanelDataComponentPeriodRef getFieldPanelDataComponentPeriodRef() {
		return (FevAtomicFieldPanelDataComponentPeriodRef)getClerkedPanel();
	}

	public FevAccountingPeriodRef getPeriodRef() {
		return this.getFieldPanelDataComponentPeriodRef().getPeriodRef();
	}


	public FevString getName() { return new FevString("PeriodRefComponent "+ this.getUniqueID()); }

	public FevString getDesc() {
		return new FevString("Field Panel Data Component Clerk (FevFormRef) {") .concat(this.getPeriodRef().getLabel(), new FevString("}"));
	}
	public int doAction(int action, FevEvent evt) {
		// -2: operation not handled
		int result;
		result = super.doAction(action, evt);
		// Any action the superclass leaves unhandled is reported as UNHANDLED, since this clerk
		// defines none of its own.
		if (result != UNHANDLED) return result;

		switch(action) {
		default:
			return UNHANDLED;
		}
	}


	public int actionInput(FevEvent evt) {

		if (!this.onPageChain()) {
			FevSound.playErrorSound(); return REJECT;
		}

		FevInputEvent fevEvent = FevInputEvent.getInputEvent(evt);

		FevEditingMessages msgs = periodRefEditor.handleInputEvent(fevEvent);

		// Only errors reject the input. Other editing messages still give ACCEPT and are not
		// shown.
		if (msgs.hasError()) {
			FevSound.playErrorSound();
			return REJECT;
		}

		return ACCEPT;
	}

	public void loadDataTemplate() {
		Log.fatal("Not implemented");
	}



}
