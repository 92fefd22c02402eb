/*
 * Notifies a supervising clerk under the fixed cursor-blink handle and command; the clerk is its
 * only payload.
 */
package com.lanrevel.fevgdi.event.fevevent;

import com.lanrevel.fevgdi.clerk.FevClerk;

public class FevCursorBlinkNotificationEvent extends FevEvent {

	private FevClerk supervisorClerk;

	public FevCursorBlinkNotificationEvent(FevClerk supervisorClerk) {
		super(EVENT_HANDLE_CURSOR_BLINK_NOTIFICATION, COMMAND_CURSOR_BLINK);
		this.supervisorClerk = supervisorClerk;
	}

	public FevClerk getSupervisorClerk() {
		return supervisorClerk;
	}
}
