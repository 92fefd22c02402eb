/*
 * Reports the end of an assignment under the assignment-finished handle, carrying either the
 * request that was worked on or a numeric return code, plus the supervising clerk and a command
 * code chosen by the creator. A job description can be attached after construction through its
 * setter.
 */
package com.lanrevel.fevgdi.event.fevevent;

import com.lanrevel.database.common.request.FevRequest;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevAssignmentFinishedEvent extends FevEvent {

	private FevClerk supervisorClerk;
	private FevRequest request;
	private int returnCode;
	private FevString jobDescription;

	/**
	 * This form leaves returnCode at 0, so a zero return code does not prove that the return-code
	 * constructor was used.
	 */
	public FevAssignmentFinishedEvent(FevRequest request, FevClerk supervisorClerk, int eventCommand) {
		super(EVENT_HANDLE_ASSIGNMENT_FINISHED, eventCommand);

		this.request = request;
		this.supervisorClerk = supervisorClerk;
	}

	/**
	 * This form leaves request null, which toString then prints as null.
	 */
	public FevAssignmentFinishedEvent(int returnCode, FevClerk supervisorClerk, int eventCommand) {
		super(EVENT_HANDLE_ASSIGNMENT_FINISHED, eventCommand);

		this.returnCode = returnCode;
		this.supervisorClerk = supervisorClerk;

	}

	public FevString getJobDescription() {
		return jobDescription;
	}

	public void setJobDescription(FevString jobDescription) {
		this.jobDescription = jobDescription;
	}

	public FevRequest getRequest() {
		return request;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public FevClerk getSupervisorClerk() {
		return supervisorClerk;
	}

	@Override
	public String toString() {
		// Only the request is appended; the return code, clerk and job description are not
		// printed.
		String s = super.toString();
		s += String.format(" Central Request = %s", request);
		return s;
	}

	/**
	 * Checks the handle, then downcasts, as the other typed accessors do.
	 */
	public static FevAssignmentFinishedEvent getAssignmentFinishedEvent(FevEvent event) {
		if (event.getEventHandle() != EVENT_HANDLE_ASSIGNMENT_FINISHED) {
			Log.fatal("Unexpected event type. Expecting Assignment Finished Event. Found: %s", eventHandleDescription(event.getEventHandle()));
		}
		return (FevAssignmentFinishedEvent) event;
	}

}
