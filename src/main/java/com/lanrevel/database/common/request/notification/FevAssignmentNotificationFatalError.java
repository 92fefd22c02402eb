/*
 * Notification with handle 3006 carrying a list of log lines. The list is streamed as a count
 * followed by each line, between inner 12010 and 12011 markers.
 */
package com.lanrevel.database.common.request.notification;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;

import java.util.ArrayList;

public class FevAssignmentNotificationFatalError extends FevAssignmentNotification implements FevStreamable {

	/**
	 * Stays null after the no-argument constructor until read assigns a list. Writing in that
	 * state fails on size().
	 */
	private ArrayList<String> logLines = null;
	
	public FevAssignmentNotificationFatalError() {
		super(FevAssignmentNotification.ASSIGNMENT_NOTIFICATION_HANDLE_FATAL_ERROR);
	}
	
	public FevAssignmentNotificationFatalError(ArrayList<String> logLineList) {
		super(FevAssignmentNotification.ASSIGNMENT_NOTIFICATION_HANDLE_FATAL_ERROR);
		// The caller's list is stored by reference and not copied here.
		this.logLines = logLineList;
	}

	public ArrayList<String> getLogLines() {
		return logLines;
	}

	@Override
	public void writeSpecializedData(FevOutputStream out)
			throws FevStreamException {
		
		out.writeMarker((short)12010);
		
		// write the log entries
		out.writeInt(this.logLines.size());
		for(String line : this.logLines) {
			out.writeString(line);
		}
		
		out.writeMarker((short)12011);
	}

	@Override
	public void readSpecializedData(FevInputStream in)
			throws FevStreamException {
		
		in.readMarker((short)12010);
		
		// read the log entries
		this.logLines = new ArrayList<String>();
		String line = null;
		int numberLogLines = in.readInt();
		for(int i=0; i < numberLogLines; i++) {
			line = in.readString();
			this.logLines.add(line);
		}
		
		in.readMarker((short)12011);
	}
}
