/*
 * Signals exit with the fixed exit handle and command and no payload.
 */
package com.lanrevel.fevgdi.event.fevevent;

public class FevExitEvent extends FevEvent {
	
	public FevExitEvent() {
		super(EVENT_HANDLE_EXIT, COMMAND_EXIT);
	}
}
