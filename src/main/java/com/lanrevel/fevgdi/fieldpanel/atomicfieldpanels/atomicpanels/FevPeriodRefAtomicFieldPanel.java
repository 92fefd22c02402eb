/*
 * Adds only typed accessors for an accounting period ref and its ancillary data; drawing and
 * editing are inherited from FevAtomicFieldPanel.
 */
package com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels;

import com.lanrevel.fev.ancillary.atomicfielddata.FevPeriodRefAncillaryData;
import com.lanrevel.fev.fevatomic.FevAtomicField;
import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.util.Log;

/**
 * Atomic panel for accounting period refs.
 */
public class FevPeriodRefAtomicFieldPanel extends FevAtomicFieldPanel {

	public FevPeriodRefAtomicFieldPanel(FevClerkedPanel form, FevAccountingPeriodRef periodRef) {
		super(form, periodRef);
	}

	/**
	 * Narrows the atomic field to FevAccountingPeriodRef; any other type is reported through
	 * Log.fatal before the cast.
	 */
	public FevAccountingPeriodRef getPeriodRef() {
		FevAtomicField atomicField = getAtomicField();
		if (!(atomicField instanceof FevAccountingPeriodRef)) {
			Log.fatal("Expecting FevAccountingPeriodRef. Found: %s", atomicField.getClass());
		}
		return (FevAccountingPeriodRef) atomicField;
	}

	/**
	 * Goes through getPeriodRef, so the same type check runs before the ancillary data is read.
	 */
	public FevPeriodRefAncillaryData getPeriodRefAncillaryData() {
		FevAccountingPeriodRef periodRef = getPeriodRef();
		return periodRef.getPeriodRefAncillaryData();
	}
}
