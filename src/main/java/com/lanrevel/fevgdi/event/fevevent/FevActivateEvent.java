/*
 * Wraps a clerk in an event whose handle and notification code mark it as an activation, so a
 * dispatcher holding a plain FevEvent can recover the typed event and read its clerk.
 */
package com.lanrevel.fevgdi.event.fevevent;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.util.Log;

public class FevActivateEvent extends FevEvent {

	private final FevClerk clerk;

	public FevActivateEvent(FevClerk clerk) {
		super(EVENT_HANDLE_ACTIVATE, NOTIFICATION_ACTIVATE);

		this.clerk = clerk;
	}

	public FevClerk getClerk() {
		return clerk;
	}

	/**
	 * The handle is checked before the downcast, and a mismatch goes to Log.fatal with the found
	 * handle's description; the cast itself throws ClassCastException if the object is some other
	 * class.
	 */
	public static FevActivateEvent getActivateEvent(FevEvent event) {
		if (event.getEventHandle() != EVENT_HANDLE_ACTIVATE) {
			Log.fatal("Unexpected event type. Expecting Activate Event. Found: %s", eventHandleDescription(event.getEventHandle()));
		}
		return (FevActivateEvent) event;
	}

	@Override
	public String toString() {
		return super.toString() + String.format(" Clerk= %s", clerk);
	}
}
