/*
 * Tells a form-set selection clerk that the top-level data entry form changed; the event keeps the
 * whole form but exposes only its code.
 */
package com.lanrevel.fevgdi.event.fevevent;

import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fevgdi.clerk.selection.FevDataEntryFormSetSelectionClerk;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevFormChangedEvent extends FevEvent {

	private FevDataEntryFormSetSelectionClerk receivingClerk;
	private FevTopLevelDataEntryForm topLevelDataEntryForm;

	public FevFormChangedEvent(FevDataEntryFormSetSelectionClerk receivingClerk, FevTopLevelDataEntryForm topLevelDataEntryForm) {
		super(EVENT_HANDLE_FORM_CHANGED, NOTIFICATION_FORM_CHANGE);

		this.receivingClerk = receivingClerk;
		this.topLevelDataEntryForm = topLevelDataEntryForm;
	}

	public FevDataEntryFormSetSelectionClerk getReceivingClerk() {
		return receivingClerk;
	}

	/**
	 * Asks the stored form each time instead of caching the code, so a null form throws
	 * NullPointerException here.
	 */
	public FevString getFormCode() {
		return topLevelDataEntryForm.getFormCode();
	}

	/**
	 * Checks the handle, then downcasts, as the other events do.
	 */
	public static FevFormChangedEvent getFormChangedEvent(FevEvent event) {
		if (event.getEventHandle() != EVENT_HANDLE_FORM_CHANGED) {
			Log.fatal("Unexpected event type. Expecting Form Changing Event. Found: %s", eventHandleDescription(event.getEventHandle()));
		}
		return (FevFormChangedEvent) event;
	}
}
