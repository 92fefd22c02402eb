/*
 * Appends annotated test log lines to a "testlog" file in the test log directory and echoes them
 * to the console. writeLines opens the file through openPrintStream on each call and closes it
 * afterward, so no stream is held between writes. The first open per instance prints a banner to
 * both the file and the console before any lines.
 */
package com.lanrevel.log;

import com.lanrevel.fevmain.initialization.FevInstanceDirectory;
import com.lanrevel.fevsystem.FevFormeverVersion;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

public class FevTestLogPrintStream extends FevLogPrintStream {

	/**
	 * Per instance, so each new instance writes its own banner on its first write.
	 */
	private boolean logFileOpened = false;

	@Override
	protected void writeLines(int alertLevel, ArrayList<String> lines) {
		PrintStream printStream = openPrintStream();
		for (String line : lines) {
			printStream.println(line);
		}
		// Closing flushes the lines, which this stream needs because it was opened without
		// autoflush.
		printStream.close();
		
		for (String line : lines) {
			System.out.println(line);
		}
	}
	
	protected PrintStream openPrintStream() {
		PrintStream logPrintStream = null;

		String fileName = "testlog";
		String logDirectory = FevInstanceDirectory.getTestLogDirectory();
		
		// TODO-CLEANUP: This all needs to be cleaned up, centralized and the redundant calls abstracted out.
		File sub = FevInstanceDirectory.getFile(logDirectory);
		if (!sub.exists()) { sub.mkdirs(); }
		
		try {
			// Append mode keeps the lines from earlier runs.
			logPrintStream = new PrintStream(new FileOutputStream(logDirectory + "/" + fileName, true), false, "UTF8");
		} catch(FileNotFoundException e) {
			System.out.println("Error opening log file: \"" + logDirectory + fileName + "\"");
			// Ends the process with exit status 1.
			System.exit(1);
		    } catch (UnsupportedEncodingException ue) {
			System.out.println("Error opening log file (unsupported Encoding UTF8): \"" + logDirectory + fileName + "\"");
			System.exit(1);
		}
		
		if (!logFileOpened) {
			logBanner(logPrintStream);
			logBanner(System.out);
			logFileOpened = true;
		}
		
		return logPrintStream;
	}

	private void logBanner(PrintStream printStream) {
		printStream.println(" ");
		printStream.println("*******************************************************");
		printStream.println(new Date() + " TEST LOG " + FevFormeverVersion.getCurrentVersion().getDisplayTitle());
		printStream.println("*******************************************************");
		printStream.println(" ");
	}
	
}
