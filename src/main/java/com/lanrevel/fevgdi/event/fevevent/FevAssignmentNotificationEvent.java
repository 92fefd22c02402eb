/*
 * Pairs an assignment notification with its supervising clerk under the assignment-notification
 * handle. The command code comes from the creator, so one handle can carry several commands, and
 * the static accessor turns a plain FevEvent back into this type.
 */
package com.lanrevel.fevgdi.event.fevevent;

import com.lanrevel.database.common.request.notification.FevAssignmentNotification;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.util.Log;

public class FevAssignmentNotificationEvent extends FevEvent {

	/**
	 * Set once in the constructor; the clerk has no setter either, so both stay as constructed.
	 */
	private final FevAssignmentNotification assignmentNotification;
	private FevClerk supervisorClerk;

	public FevAssignmentNotificationEvent(FevAssignmentNotification assignmentNotification, FevClerk supervisorClerk, int eventCommand) {
		super(EVENT_HANDLE_ASSIGNMENT_NOTIFICATION, eventCommand);

		this.assignmentNotification = assignmentNotification;
		this.supervisorClerk = supervisorClerk;
	}

	public FevAssignmentNotification getNotification() {
		return assignmentNotification;
	}

	public FevClerk getSupervisorClerk() {
		return supervisorClerk;
	}

	/**
	 * The log text says progress event, but the check is against the assignment-notification
	 * handle.
	 */
	public static FevAssignmentNotificationEvent getAssignmentNotificationEvent(FevEvent event) {
		if (event.getEventHandle() != EVENT_HANDLE_ASSIGNMENT_NOTIFICATION) {
			Log.fatal("Unexpected event type. Expecting Assignment Progress Event. Found: %s", eventHandleDescription(event.getEventHandle()));
		}
		return (FevAssignmentNotificationEvent) event;
	}
}
