package com.lanrevel.log;

import com.lanrevel.object.FevObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stamps each batch of lines with an event number, alert level and time, then passes it to
 * writeLines under a lock.
 */
public abstract class FevLogPrintStream extends FevObject {
	
	// The START_SESSION indicator can be returned to indicate a session running
	// with prior logs having been destroyed. In this case, the returned strings
	// should begin with START_SESSION_INDICATOR.
	public static final String START_SESSION_INDICATOR = "[startSession] ";
	
	/**
	 * This is static and incremented under the static print lock, so the count is shared by all
	 * instances.
	 */
	public static int logEventNumber = 0;
	
	/**
	 * Formats like "Mar/05 PDT 14:03:09".
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat ("MMM/dd z HH:mm:ss");
	/**
	 * The lock is fair, so waiting threads get it in arrival order.
	 */
	private static ReentrantLock printStreamLock = new ReentrantLock(true);
	
	protected boolean echoToConsole = false;
		
	public FevLogPrintStream() {
		// The zone is picked once at construction and is not revised later.
		TimeZone tz = TimeZone.getTimeZone("PST");
		boolean daylightTime = tz.inDaylightTime(new Date());
		if (daylightTime) {
			tz = TimeZone.getTimeZone("America/Los_Angeles");
			dateFormat.setTimeZone(tz);
		} else {
			dateFormat.setTimeZone(tz);	
		}
	}
	
	public void setEchoToConsole(boolean echoToConsole) {
		this.echoToConsole = echoToConsole;
	}
	
	public static ArrayList<String> cachedPreLogSetupMessages = new ArrayList<String>();
	
	abstract protected void writeLines(int alertLevel, ArrayList<String> lines);

	private void actualPrintLines(ArrayList<String> lines, int alertLevel) {
		
		this.printStreamLock.lock();
		try {
			// Setup messages are written before the first batch at level 0, with their own event
			// number.
			if (FevLogPrintStream.cachedPreLogSetupMessages.size() > 0) {
				printAnnotatedLines(FevLogPrintStream.cachedPreLogSetupMessages, 0);
				FevLogPrintStream.cachedPreLogSetupMessages = new ArrayList<String>();
			}
			
			printAnnotatedLines(lines, alertLevel);
		} finally {
			this.printStreamLock.unlock();
		}
	}
	
	public void printLines(ArrayList<String> lines, int alertLevel) {
		try {
			actualPrintLines(lines, alertLevel);
			
		} catch (Exception e) {
			System.out.printf("Exception %s printing log.\n", e);
			for (String line : lines) {
				System.out.println("   " + line);
			}
		}
	}
	
	private void printAnnotatedLines(ArrayList<String> lines, int alertLevel) {
		Date now = new Date();
		String formattedTime = dateFormat.format(now);
		// For example "[12.3][Mar/05 PDT 14:03:09] ". Every line in the batch shares one
		// annotation.
		String annotation = String.format("[%d.%d][%s] ", ++logEventNumber, alertLevel, formattedTime);
		ArrayList<String> annotatedLines = new ArrayList<String>(); 
		
		for (String line : lines) {
			annotatedLines.add(annotation + line);
		}
		writeLines(alertLevel, annotatedLines);
	}
	
	public void println(String line, int alertLevel) {
		ArrayList<String> lines = new ArrayList<String>();
		lines.add(line);
		printLines(lines, alertLevel);
	}
	
	// Optional implmentation - default: always return an empty ArrayList
	public ArrayList<String> readLogLines() {
		return new ArrayList<String>();
	}
	
	// Optional implmentation - default: always return an empty ArrayList
	public ArrayList<String> returnUnreadLogLines(int postIndex) {
		return new ArrayList<String>();
	}

	public void closeLogPrintStream() { }
}
