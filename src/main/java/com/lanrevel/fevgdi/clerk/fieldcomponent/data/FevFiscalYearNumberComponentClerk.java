/*
 * Adapts a fiscal year number panel component to the clerk state machine, using the base-class
 * state rules and adding none of its own. Input is refused with an error sound when the clerk is
 * off the page chain; otherwise the verdict comes from an editing-message value rather than from
 * the event.
 */
package com.lanrevel.fevgdi.clerk.fieldcomponent.data;

import com.lanrevel.fev.fevatomic.fevcode.FevFiscalYearNumber;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentFiscalYearCode;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;

public class FevFiscalYearNumberComponentClerk extends FevDataComponentClerk {

	public FevFiscalYearNumberComponentClerk(FevAtomicFieldPanelDataComponentFiscalYearCode fieldPanelDataComponentFiscalYearCode)
	{
		super(fieldPanelDataComponentFiscalYearCode);
		setFevStateMachine(new FevStateMachine(this,getStateRules(), this));
		setOperationalState();
	}

	public FevAtomicFieldPanelDataComponentFiscalYearCode getFieldPanelDataComponentFiscalyearCode() {
		return (FevAtomicFieldPanelDataComponentFiscalYearCode)getClerkedPanel();
	}

	public FevFiscalYearNumber getFiscalYearCode() {
		return getFieldPanelDataComponentFiscalyearCode().getFiscalYearCode();
	}
	@Override
	public FevString getName() {
		return new FevString("FiscalYearCodeComponentClerk " + this.getUniqueID());
	}
	@Override
	public FevString getDesc() {
		return new FevString("Field Panel Data Component Clerk (FevFiscalYearNumber) {").concat(getFiscalYearCode().getLabel(), new FevString("}"));
	}
	@Override
	public int doAction(int stateRule, FevEvent event)
	{
		// Base-class rules run first; the switch has no cases of its own and passes UNHANDLED on.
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
		if (!onPageChain()) {
			FevSound.playErrorSound();
			return REJECT;
		}
		// The event is not examined; the outcome rests on whether the NO_MESSAGE constant reports
		// itself valid.
		FevEditingMessages editMessages = FevEditingMessages.NO_MESSAGE;
	    if (editMessages.isValid ()== false)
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
	}


}
