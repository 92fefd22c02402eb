/*
 * Asks a supervising clerk to enter a private login, with the command code chosen by the creator.
 * The static accessor checks the handle before casting a plain FevEvent back to this type.
 */
package com.lanrevel.fevgdi.event.fevevent;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.util.Log;

public class FevEnterPrivateLoginEvent extends FevEvent {

	private FevClerk supervisorClerk;

	public FevEnterPrivateLoginEvent(FevClerk supervisorClerk, int eventCommand) {
		super(EVENT_HANDLE_ENTER_PRIVATE_LOGIN, eventCommand);
		this.supervisorClerk = supervisorClerk;
	}

	public FevClerk getSupervisorClerk() {
		return supervisorClerk;
	}

	public static FevEnterPrivateLoginEvent getEnterPrivateLoginEvent(FevEvent event) {
		if (event.getEventHandle() != EVENT_HANDLE_ENTER_PRIVATE_LOGIN) {
			Log.fatal("Unexpected event type. Expecting Enter Private Login event. Found: %s", eventHandleDescription(event.getEventHandle()));
		}
		return (FevEnterPrivateLoginEvent) event;
	}
}
