/*
 * Built like the cursor-blink event but with the data-entry timer tick handle and command; the
 * clerk is its only payload, and no typed accessor is provided.
 */
package com.lanrevel.fevgdi.event.fevevent;

import com.lanrevel.fevgdi.clerk.FevClerk;

public class FevDataEntryTimerTickerTickNotificationEvent extends FevEvent {

	private FevClerk supervisorClerk;

	public FevDataEntryTimerTickerTickNotificationEvent(FevClerk supervisorClerk) {
		super(EVENT_HANDLE_DATA_ENTRY_TIMER_TICKER_TICK_NOTIFICATION, COMMAND_DATA_ENTRY_TIMER_TICKER_TICK);
		this.supervisorClerk = supervisorClerk;
	}

	public FevClerk getSupervisorClerk() {
		return supervisorClerk;
	}
}
