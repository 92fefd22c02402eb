/*
 * Writes annotated log lines to a per-director UTF-8 file under the local log directory. Until a
 * director exists, lines are printed to the console and held in a list, then written to the file
 * once it opens. writeLines is the subclass hook the base class calls under its lock. It opens the
 * stream lazily through openPrintStreamIfNecessary, which sends an existing file through
 * truncateLogFile to keep it near its line limit. Level 3 lines tint the office background, and
 * the first one also sends log-line and fatal-error notifications to the management process.
 */
package com.lanrevel.log;

import com.lanrevel.database.common.request.notification.FevAssignmentNotificationFatalError;
import com.lanrevel.database.common.request.notification.FevAssignmentNotificationLogLines;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevmain.initialization.FevInstanceDirectory;
import com.lanrevel.fevsystem.FevFormeverVersion;
import com.lanrevel.text.FevString;
import com.lanrevel.text.readwrite.FevTextFileReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

public class FevLocalLogPrintStream  extends FevLogPrintStream {

	/**
	 * Line count above which an existing file is cut back when it is reopened.
	 */
	private static final int LOG_FILE_TRUNCATION_BOUNDARY = 2000;
	
	/**
	 * Builds the file name from the code, so "0000" gives "log-0000.txt".
	 */
	public static String getLogFileName(String directorCode) {
		return "log-" + directorCode + ".txt";
	}
	
	/**
	 * Guards the session banner and the deferred flush; set only after a file stream has opened.
	 */
	private boolean printStreamOpened = false;
	/**
	 * Becomes true after the first level 3 line is reported, so later fatal lines are still logged
	 * but not sent again.
	 */
	private boolean errorState = false;
	private PrintStream logPrintStream = null;
	
	/**
	 * Queues the debug note in the shared pre-setup list, which the base class prints ahead of the
	 * next logged lines.
	 */
	public FevLocalLogPrintStream() {
		if (FevLocalMain.isRunningInLocalDebugMode()) {
			FevLogPrintStream.cachedPreLogSetupMessages.add("Local debug flag on - log will be done on IDE's local environment");
		}
	}
	
	/**
	 * Lines logged before a director exists; written to the file ahead of new lines once it opens,
	 * then set to null so they are never written twice.
	 */
	private ArrayList<String> deferredLines = new ArrayList<String>();
	
	@Override
	protected void writeLines(int alertLevel, ArrayList<String> lines) {
		
		// The director needs to login to establish a log file
		// Defer logging until we have the director code.
		if (FevLocalMain.getLocalMain().getDirector() == null) {
			// Without a director no file name can be formed, so lines go to the console now and
			// are kept for the file later.
			for (String line : lines) {
				System.out.println(line);
				deferredLines.add(line);
			}
			return;
		}
		
		openPrintStreamIfNecessary();
		
		// The stream may still be the console fallback, in which case the deferred lines stay
		// queued until a file opens.
		if (deferredLines != null && printStreamOpened) {
			for (String line : deferredLines) {
				logPrintStream.println(line);
			}
			deferredLines = null;
		}
		
		// Perform safety test before changing background color:
		//   FevLocalMain.getLocalMain().getFevOffice().isInitialized()
		//   FevPanel.paintLock.isHeldByCurrentThreadOrIsUnlocked()
		
		if (alertLevel == 3 && FevLocalMain.getLocalMain().getFevOffice().isInitialized() && FevPanel.paintLock.isHeldByCurrentThreadOrIsUnlocked()) {
			FevLocalMain.getLocalMain().getFevOffice().setBackgroundColor(FevColor.Color_Fev_Pink);
		}
		
		for (String line : lines) {
			logPrintStream.println(line);
		}
		
		if (echoToConsole) {
			for (String line : lines) {
				System.out.println(line);
			}
		}
		
		// Notify management of the first fatal error only
		if (alertLevel == 3 && !errorState) {
			// Sent after the file write: the log lines first, then the fatal-error notice, both
			// carrying the same annotated lines.
			FevAssignmentNotificationLogLines logLinesNotification = new FevAssignmentNotificationLogLines(alertLevel, lines);
			FevLocalMain.getLocalMain().getLocalManagementProcess().sendAssignmentNotification(logLinesNotification);
			
			FevAssignmentNotificationFatalError fatalErrorNotification = new FevAssignmentNotificationFatalError(lines);
			FevLocalMain.getLocalMain().getLocalManagementProcess().sendAssignmentNotification(fatalErrorNotification);
			
			errorState = true;
		}
		
	}
	
	/**
	 * Chooses the target once per successful file open: a file named by the logged-in director's
	 * code, a "0000" file when not logged in, or the console while the dictionary is
	 * uninitialized.
	 */
	private void openPrintStreamIfNecessary() {
		
		if (printStreamOpened) return;
		
		String directorCode = null;
		boolean systemOutPrintStream = false;
		
		if (FevLayoutScriptManager.getDictionaryManger().getCurrentActiveDictionary().isDictionaryInitialized()) {
			
			String logDirectory = FevInstanceDirectory.getLocalLogDirectory();
			
			if (FevLocalMain.getLocalMain().isLoggedIn()) {
				directorCode = FevLocalMain.getLocalMain().getDirectorInfo().getDirectorCode().toString(); 
			} else {
				directorCode = "0000";
			}
			
			String fileName = FevLocalLogPrintStream.getLogFileName(directorCode);
	
			// TODO-CLEANUP: This all needs to be cleaned up, centralized and the redundant calls abstracted out.
			File sub = FevInstanceDirectory.getFile(logDirectory);
			// Creates any missing directories so the FileOutputStream below can create the file.
			if (!sub.exists()) { sub.mkdirs(); }
			
			String path = "";
			try {
				path = logDirectory + FevInstanceDirectory.FILE_SEPARATOR + fileName;
			    File logFile = new File(path);
			    // An existing file is reopened through truncateLogFile, which assigns
			    // logPrintStream itself; a new file is opened in append mode with autoflush, so
			    // each println is flushed.
			    if (logFile.exists()) {
			    	truncateLogFile(logFile);
			    } else {
			    	logPrintStream = new PrintStream(new FileOutputStream(path, true), true, "UTF8");
			    }
			    
			} catch(FileNotFoundException e) {
				// Any failure to open the log ends the process with status 0.
				System.out.printf("Error opening log file (%s): \"%s\"", e, path);
				System.exit(0);
			    } catch (UnsupportedEncodingException ue) {
				System.out.println("Error opening log file (unsupported Encoding UTF8): \"" + logDirectory + fileName + "\"");
				System.exit(0);
			} catch(Exception e) {
				System.out.printf("Error opening log file (%s): \"%s\"", e, logDirectory + fileName);
				System.exit(0);
			}
		} else {
			// Console fallback: no banner is written and printStreamOpened stays false, so the
			// next call tries the file again.
			logPrintStream = System.out;
			directorCode = "0001";
			systemOutPrintStream = true;
		}
		
		// The banner marks a session start; truncateLogFile later looks for its two star lines to
		// decide where the kept history begins.
		if (!printStreamOpened && !systemOutPrintStream) {
			
			logPrintStream.println(" ");
			logPrintStream.println("************************************************************************************");
			logPrintStream.println(new Date() + "  " + directorCode + " " + FevFormeverVersion.getCurrentVersion().getDisplayTitle());
			logPrintStream.println("************************************************************************************");
			logPrintStream.println(" ");
			
			printStreamOpened = true;
		}
		
	}
	
	@Override
	public void closeLogPrintStream() {
		if (logPrintStream != null) {
			logPrintStream.close();
		}
	}
	
	/**
	 * Reopens an existing log for appending, rewriting it first when it exceeds the boundary.
	 */
	private void truncateLogFile(File logFile) {
		// If the log file has more than LOG_FILE_TRUNCATION_BOUNDARY lines, keep only the
		// most recent lines, starting at the next session boundary
		
		// A console stream from earlier writes is not kept.
		logPrintStream = null;
		try {
			FevTextFileReader textFileReader = new FevTextFileReader(logFile.getPath());
			ArrayList<FevString> lines = textFileReader.readLines();
			// With 2000 lines or fewer the file is kept whole and appended to.
			if (lines.size() > LOG_FILE_TRUNCATION_BOUNDARY) {
				logFile.delete();
				logPrintStream = new PrintStream(new FileOutputStream(logFile.getPath(), true), true, "UTF8");
				
				boolean startSession = false;
				// Example: 2500 lines give startLine 500; lines before the first banner found from
				// there on are dropped, and everything from that banner onward is copied back.
				int startLine = lines.size() - LOG_FILE_TRUNCATION_BOUNDARY;
				
				for (int i = startLine; i < lines.size(); i++) {
					FevString line = lines.get(i);
					if (startSession) {
						logPrintStream.println(line);
					} else {
						
						// Begin at next session banner:
						// ************************************************************************************
						// <date>  <director code> <version title>
						// ************************************************************************************
						if (i + 2 < lines.size() -3) {
							// A banner is a star line with another star line two below it; the
							// bound above only accepts one starting at least six lines before the
							// end, e.g. i < 2495 for 2500 lines. If none qualifies, the recreated
							// file stays empty.
							if (line.startsWith("********") && lines.get(i + 2).startsWith("******")) {
								startSession = true;
								logPrintStream.println(line);
							}
						}
					}
				}
			} else {
				logPrintStream = new PrintStream(new FileOutputStream(logFile.getPath(), true), true, "UTF8");
			}
		} catch(Exception e) {
			// Failed to truncate - proceed with appending original file
		}
		
		// Still null when reading or reopening threw before any assignment, so the file is opened
		// as it is for appending.
		if (logPrintStream == null) {
			try {
				logPrintStream = new PrintStream(new FileOutputStream(logFile.getPath(), true), true, "UTF8");
			} catch(FileNotFoundException e) {
				System.out.printf("Error opening log file (%s): \"%s\"", e, logFile.getPath());
				System.exit(0);
			    } catch (UnsupportedEncodingException ue) {
				System.out.println("Error opening log file (unsupported Encoding UTF8): \"" + logFile.getPath() + "\"");
				System.exit(0);
			} catch(Exception e) {
				System.out.printf("Error opening log file (%s): \"%s\"", e, logFile.getPath());
				System.exit(0);
			}
		}
	}
}
