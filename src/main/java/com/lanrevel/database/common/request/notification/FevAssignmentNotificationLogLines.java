/*
 * Notification with handle 3010 holding an alert level and log lines that exist only in memory.
 * Its stream form is just an empty inner 12010 and 12011 marker pair.
 */
package com.lanrevel.database.common.request.notification;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;

import java.util.ArrayList;

public class FevAssignmentNotificationLogLines extends FevAssignmentNotification implements FevStreamable {

	private int alertLevel;
	/**
	 * Starts as an empty list, so an instance rebuilt from a stream has no lines and alert level 0
	 * rather than null fields.
	 */
	private ArrayList<String> logLines = new ArrayList<String>();
	
	public FevAssignmentNotificationLogLines() {
		super(FevAssignmentNotification.ASSIGNMENT_NOTIFICATION_HANDLE_LOG_LINES);
	}
	
	public FevAssignmentNotificationLogLines(int alertLevel,
											  ArrayList<String> logLines) {
		this();
		this.alertLevel = alertLevel;
		// The caller's list replaces the initial empty one and is stored by reference, so a null
		// passed here stays null.
		this.logLines = logLines;
	}

	public int getAlertLevel() {
		return alertLevel;
	}

	public ArrayList<String> getLogLines() {
		return logLines;
	}

	public void writeSpecializedData(FevOutputStream out)
			throws FevStreamException {
		out.writeMarker((short)12010);
		
		// alert level and log lines are not streamed
		
		out.writeMarker((short)12011);
	}

	public void readSpecializedData(FevInputStream in)
			throws FevStreamException {
		in.readMarker((short)12010);
		
		// alert level and log lines are not streamed
		
		in.readMarker((short)12011);
	}

}
