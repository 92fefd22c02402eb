/*
 * Answers an earlier event with yes or no, reusing that event's command code so the receiver can
 * tell which action was confirmed.
 */
package com.lanrevel.fevgdi.event.fevevent;

import com.lanrevel.util.Log;

public class FevConfirmationEvent extends FevEvent {

	private FevEvent confirmeeEvent;
	private boolean confirmed;

	public FevConfirmationEvent(FevEvent confirmeeEvent, boolean confirmed) {
		// Reads the command from the confirmee before anything is stored, so a null confirmee
		// throws NullPointerException here.
		super(EVENT_HANDLE_CONFIRMATION, confirmeeEvent.getEventCommand());

		this.confirmeeEvent = confirmeeEvent;
		this.confirmed = confirmed;
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	public FevEvent getConfirmeeEvent() {
		return confirmeeEvent;
	}

	public static FevConfirmationEvent getConfirmationEvent(FevEvent event) {
		if (event.getEventHandle() != EVENT_HANDLE_CONFIRMATION) {
			// Unlike the other accessors, this one logs the whole event's toString rather than a
			// handle description.
			Log.fatal("Unexpected event type. Expecting Confirmation Event. Found: %s", event);
		}
		return (FevConfirmationEvent) event;
	}
}
