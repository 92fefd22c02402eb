package com.lanrevel.fevgdi.event.fevevent;

import com.lanrevel.fevgdi.clerk.FevClerk;

public class FevDataEntryTimerTickerTickNotificationEvent extends FevEvent {

	private FevClerk supervisorClerk;

	public FevDataEntryTimerTickerTickNotificationEvent(FevClerk supervisorClerk) {
		// Handle 1030 and command 30055 are fixed; only the clerk differs between events.
		super(1030, 30055);
		this.supervisorClerk = supervisorClerk;
	}

	public FevClerk getSupervisorClerk() {
		return supervisorClerk;
	}
}
