/*
 * Gives the designer panel for a period number field typed access to that field and its period
 * code ancillary data; everything else is inherited from FevAtomicFieldPanel.
 */
package com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels;

import com.lanrevel.fev.ancillary.atomicfielddata.FevPeriodNumberAncillaryData;
import com.lanrevel.fev.fevatomic.FevAtomicField;
import com.lanrevel.fev.fevatomic.fevcode.FevPeriodNumber;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.util.Log;

public class FevPeriodCodeAtomicFieldPanel extends FevAtomicFieldPanel {

	public FevPeriodCodeAtomicFieldPanel(FevClerkedPanel form, FevPeriodNumber periodNumber) {
		super(form, periodNumber);
	}

	/**
	 * Any atomic field of another type is reported through Log.fatal before the cast.
	 */
	public FevPeriodNumber getPeriodNumber() {
		FevAtomicField atomicField = getAtomicField();
		if (!(atomicField instanceof FevPeriodNumber)) {
			Log.fatal("Expecting FevPeriodNumber. Found: %s", atomicField.getClass());
		}
		return (FevPeriodNumber) atomicField;
	}

	public FevPeriodNumberAncillaryData getPeriodCodeAncillaryData() {
		FevPeriodNumber periodNumber = getPeriodNumber();
		return periodNumber.getPeriodCodeAncillaryData();
	}
}
