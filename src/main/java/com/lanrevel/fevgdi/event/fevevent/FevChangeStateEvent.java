/*
 * Carries a new state number under the change-state handle and notification; the integer is stored
 * as given, with no range check, and its meaning is left to the receiver.
 */
package com.lanrevel.fevgdi.event.fevevent;

import com.lanrevel.util.Log;

public class FevChangeStateEvent extends FevEvent {

	private final int state;

	public FevChangeStateEvent(int state) {
		super(EVENT_HANDLE_CHANGE_STATE, NOTIFICATION_CHANGE_STATE);

		this.state = state;

	}

	public int getState() {
		return state;
	}

	public static FevChangeStateEvent getChangeStateEvent(FevEvent event) {
		if (event.getEventHandle() != EVENT_HANDLE_CHANGE_STATE) {
			Log.fatal("Unexpected event type. Expecting Change State Event. Found: %s", eventHandleDescription(event.getEventHandle()));
		}
		return (FevChangeStateEvent) event;
	}

	@Override
	public String toString() {
		// Appends the state as a decimal number after the base description.
		return super.toString() + String.format(" State= %d", state);
	}
}
