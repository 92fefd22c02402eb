/*
 * Adapts a fiscal year reference panel component to the clerk state machine through one editor
 * that lives as long as the clerk. The constructor binds that editor to the fiscal year reference
 * and the panel's text layout pane before the state machine is built. Each input, when the panel
 * is on the page chain, is converted to an input event and fed to the editor, which accepts it
 * unless an error is reported.
 */
package com.lanrevel.fevgdi.clerk.fieldcomponent.data;

import com.lanrevel.fev.editor.unused.FevStatefulFiscalYearRefDataEntryEditor;
import com.lanrevel.fev.fevcalendar.FevFiscalYearRef;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentFiscalYearRef;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevFiscalYearRefComponentClerk extends FevDataComponentClerk {

	/**
	 * One editor instance is kept and fed every input event, unlike the date and description
	 * clerks, which build a new editor per event.
	 */
	private FevStatefulFiscalYearRefDataEntryEditor fiscalYearRefEditor;

	public FevFiscalYearRefComponentClerk(FevAtomicFieldPanelDataComponentFiscalYearRef fieldPanelDataComponentFiscalYearRef)
	{
		super(fieldPanelDataComponentFiscalYearRef);
		// Made after super, since getFiscalYearRef reads the clerked panel that super stores.
		fiscalYearRefEditor = new FevStatefulFiscalYearRefDataEntryEditor(getFiscalYearRef(), fieldPanelDataComponentFiscalYearRef.getTextLayoutPane());
		setFevStateMachine(new FevStateMachine(this,getStateRules(), this));
		setOperationalState();

	}

	public FevAtomicFieldPanelDataComponentFiscalYearRef getFieldPanelDataComponentCode() {
		return (FevAtomicFieldPanelDataComponentFiscalYearRef)getClerkedPanel();
	}

	public FevFiscalYearRef getFiscalYearRef() {
		return getFieldPanelDataComponentCode().getFiscalYearRef();
	}


	@Override
	public FevString getName() {
		return new FevString("FormdRefComponentClerk " + this.getUniqueID());
	}
	@Override
	public FevString getDesc() {
		return new FevString("FiscalYearRefComponentClerk {").concat(getFiscalYearRef().getLabel()).concat(new FevString("}"));

	}

	@Override
	public int doAction(int stateRule, FevEvent event)
	{
		int ruleReturnCode=super.doAction(stateRule,event);
		// -2: no rule found
		if (ruleReturnCode!=UNHANDLED){return ruleReturnCode;}

		switch(stateRule)
		{
			default:
				return UNHANDLED;
		}
	}

	@Override
	public int actionInput(FevEvent event) {
		// The page-chain check is made on the panel directly; off the chain the input is refused
		// with an error sound.
		if (!clerkedPanel.onPageChain()) {
			FevSound.playErrorSound();
			return REJECT;
		}
		// Converts the generic event into an input event for the editor.
		FevInputEvent inputEvent = FevInputEvent.getInputEvent(event);
		FevEditingMessages editMessages = fiscalYearRefEditor.handleInputEvent(inputEvent);
	    // Only errors cause rejection; messages that are not errors still let the input be
	    // accepted.
	    if (editMessages.hasError())
	    {
			FevSound.playErrorSound();
			return REJECT;
	    }
	    else
	    {
	    	return ACCEPT;
	    }

	}

	public void loadDataTemplate() {
		// Calling this only writes a fatal log entry.
		Log.fatal("Not used in this FevFormRefComponentClerk");
	}

}
