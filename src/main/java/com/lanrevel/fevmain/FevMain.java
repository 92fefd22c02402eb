/*
 * Starts the application. main reads the first argument to decide whether to show the splash and,
 * through reflection in FevSplashWindow, run main2. main2 builds the FevMain that getFevMain
 * returns and runs runMainProcess. That method sets the execution mode, applies the formever_ide
 * and formever_debug system properties, initializes units, checks the operating system and starts
 * FevLocalMain in a sessioned thread named "Local Main". The mode and server number methods,
 * getTime and getAccountName all branch on executionMode. Helpers for the home directory, the
 * working directory and heap sizes stand apart from that flow.
 */
package com.lanrevel.fevmain;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.FevSession;
import com.lanrevel.database.common.FevSessionedThread;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fevgdi.FevAssets;
import com.lanrevel.fevmain.fastsplash.FevSplashWindow;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.FevStopWatch;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Date;

/**
 * FevMain: Main entry point of the application.
 */
public class FevMain extends FevObject implements Runnable {
	/**
	 * Execution modes are consecutive integers starting at -1: unset -1, local 0, cloud 1, test 2,
	 * generate databases 3, web server 4. isTestExecution counts both test and generate databases
	 * as test.
	 */
	public static final int EXECUTION_MODE_UNSET = -1;
	public static final int EXECUTION_MODE_LOCAL = 0;
	public static final int EXECUTION_MODE_CLOUD = EXECUTION_MODE_LOCAL + 1;
	public static final int EXECUTION_MODE_TEST = EXECUTION_MODE_CLOUD + 1;
	public static final int EXECUTION_MODE_GENERATE_DATABASES = EXECUTION_MODE_TEST + 1;
	public static final int EXECUTION_MODE_WEB_SERVER = EXECUTION_MODE_GENERATE_DATABASES + 1;


	/**
	 * Stays unset until runMainProcess picks cloud or local, or a setter picks test or generate
	 * databases. runMainProcess overwrites any mode set before it.
	 */
	private int executionMode = EXECUTION_MODE_UNSET;
	private int operatingSystemType;
	/**
	 * Every constructor call replaces this, so getFevMain returns the most recently built FevMain.
	 */
	private static FevMain fevMain;

	public static final int OS_TYPE_WINDOWS = 0;
	public static final int OS_TYPE_MAC = OS_TYPE_WINDOWS + 1;
	public static final int OS_TYPE_LINUX = OS_TYPE_MAC + 1;

	/**
	 * Shows the splash screen and starts FevMain, unless the first argument selects the cloud or web server process.
	 * @param args the command line arguments
	 */
	public static void main(String[] args) {
		// The Java2D OpenGL pipeline property only takes effect if set before AWT starts, which is
		// why it comes before the splash.
		System.setProperty("sun.java2d.opengl", "true");

		// Only the first argument counts and it must match exactly. With "process=cloud" or
		// "process=web_server", main does nothing beyond logging the home directory.
		boolean cloud = args.length > 0 && "process=cloud".equals(args[0]);
		boolean website = args.length > 0 && "process=web_server".equals(args[0]);

		Log.info("HOME DIRECTORY: \"%s\"", getUserHome());
		if (!cloud && !website) {
			String fastSplashResourcePath = "/assets/images/fastsplash/formever_fast_splash_base.png";
			String fastSplashSideDotOnResourcePath = "/assets/images/fastsplash/formever_fast_splash_dot_on.png";
			FevSplashWindow.splash(FevSplashWindow.class.getResource(fastSplashResourcePath), FevSplashWindow.class.getResource(fastSplashSideDotOnResourcePath), true);

			// Runs main2 on this same thread while the splash keeps animating from its own ticker
			// thread.
			FevSplashWindow.invokeFevMain(args);
		}
	}

	/** Internal entry point.
	 * This method is called via reflection from FevSplashWindow.
	 * @param args
	 */
	public static void main2(String[] args) {
		FevMain fevMain = new FevMain(args);
		fevMain.run();
	}

	/**
	 * Retrieves singleton FevMain of class FevMain.
	 */
	public static FevMain getFevMain() {
		return fevMain;
	}

	public static String getUserHome() {
		String userHome = System.getProperty("user.home");

		// Only these two exact paths are replaced. For example, "/root" yields "" while "/home/me"
		// is returned unchanged.
		if (userHome.equals("/root") || userHome.equals("/home/ubuntu")) {
			userHome = "";
		}

		return userHome;
	}

	/**
	 * Sets the mode of this FevMain to TEST_MODE.
	 */
	public void setTestMode() {
		this.executionMode = EXECUTION_MODE_TEST;
	}

	public void setGenerateDatabaseMode() {
		this.executionMode = EXECUTION_MODE_GENERATE_DATABASES;
	}

	private String[] args;

	/**
	 * @param args the command line arguments
	 */
	public FevMain(String[] args) {
		this.args = args;
		fevMain = this;
	}

	public void run() {
		try {
			runMainProcess();
		}
		catch (Exception e) {
			Log.fatal("Main process exiting. Exception: (%s)", e);
		}
		catch (Error err) {
			Log.fatal("Main process exiting. Error: (%s)", err);
		}
	}


	/**
	 * Sets the execution mode, applies the debug flags and starts the local main in its own sessioned thread.
	 */
	private void runMainProcess() {
		boolean cloud = args.length > 0 && "process=cloud".equals(args[0]);
		boolean webServer = args.length > 0 && "process=web_server".equals(args[0]);

		// Any other first argument, or none, yields local mode.
		if (cloud) {
			executionMode = EXECUTION_MODE_CLOUD;
		}
		else {
			executionMode = EXECUTION_MODE_LOCAL;
		}

		Log.info("Running main process" + System.lineSeparator());
		String ideString = System.getProperty("formever_ide");
		// Only the exact value "yes" switches assets to their debug location.
		if (ideString != null && ideString.equals("yes")) {
			FevAssets.setAssetInDebugLocation(true);
		}

		String debugString = System.getProperty("formever_debug");
		if (debugString != null) {
			System.out.printf("formever_debug: %s" + System.lineSeparator(), debugString);

			// Each letter is tested on its own. For example, formever_debug=qp sets the event
			// debug and repaint flags but not the special debug flag.
			if (debugString.contains("q")) {
				Log.info("Setting event debug flag");
				Log.setEventDebugFlag(true);
			}
			if (debugString.contains("p")) {
				Log.info("Setting repaint flag.");
				Log.logRepaintFlag = true;
				Log.info("Repaint flag set.");
			}

			if (debugString.contains("1")) {
				Log.info("Setting special debug flag.");
				Log.specialDebugFlag = true;
			}
		}
		else {
			Log.info("No formever_debug flags set.");
		}

		Log.info("Initializing units");
		FevUnitDefinitions.initializeUnits();
		Log.info("Done initializing units");

		// determineOSType exits the process on an unrecognized os.name, so an unsupported system
		// stops here before the local main is built.
		operatingSystemType = FevMain.determineOSType();

		if (!cloud) {
			Log.info("Starting Local Main Instantiation.");

			FevLocalMain localMain = null;
			try {
				// If the constructor throws, the exception and its stack trace are logged and the
				// process exits with status 0, so no partly built local main is started.
				localMain = new FevLocalMain();
			}
			catch (Exception e) {
				Log.info("Exception thrown in ctor for local main %s" + System.lineSeparator(), e);
				ArrayList<String> stackTrace = Log.getStackTrace(e);
				for (String trace : stackTrace) {
					Log.info("%s" + System.lineSeparator(), trace);
				}

				Log.info("Exiting.");
				System.exit(0);
			}
			Log.info("Local main instantiated.");
			FevSessionedThread localSessionedThread = new FevSessionedThread(localMain);

			FevLocalSessionForCentralService localSession = new FevLocalSessionForCentralService((short) -1);
			// The session is attached before start so that code on the new thread can read it
			// through getSession, as isCentralExecution does.
			localSessionedThread.setSession(localSession);
			localSessionedThread.setName("Local Main");

			localSessionedThread.start();
		}
		else {
			// Cloud mode reaches this branch and ends the process with
			// Log.FATAL_ERROR_RETURN_CODE.
			Log.info("Unexpected error. Process is not recognized type.");
			System.exit(Log.FATAL_ERROR_RETURN_CODE);
		}
	}


	public long getTime() {
		// The local time services are used only for local execution with an existing local main in
		// cloud mode. Every other case, including before the local main exists, uses the system
		// clock.
		if (this.isLocalExecution() && FevLocalMain.getLocalMain() != null && FevLocalMain.getLocalMain().isCloudMode()) {
			return FevLocalMain.getLocalMain().getLocalTimeServices().currentTimeMillis();
		} else {
			return new Date().getTime();
		}
	}

	public int getServerNumber() {
		// Checked before isTestExecution, which also covers generate databases mode and would
		// otherwise return 0 for it. Cloud and unset modes fall through to a fatal log and -1.
		if (executionMode == EXECUTION_MODE_GENERATE_DATABASES) {
			return 98;
		}

		if (this.isTestExecution()) {
			return 0;
		}
		if (this.isLocalExecution()) {
			return 0;
		}

		Log.fatal("Illegal execution mode");
		return -1;
	}

	public FevAccountName getAccountName() {
		// Only local execution has an account name here; every other mode logs fatal and returns
		// null.
		if (this.isLocalExecution()) {
			return FevLocalMain.getLocalMain().getAccountName();
		}

		Log.fatal("Illegal execution mode. not cloud, not local");
		return null;
	}

	/**
	 * Finds out the O/S of this FevMain.
	 * @return the O/S as an integer constant.
	 */
	public static int determineOSType() {
		String osName = System.getProperty("os.name");

		// The test is a case-insensitive prefix match. For example, "Windows 11" gives
		// OS_TYPE_WINDOWS and "Mac OS X" gives OS_TYPE_MAC.
		if (osName.toLowerCase().startsWith("windows")) {
			return OS_TYPE_WINDOWS;
		}
		if (osName.toLowerCase().startsWith("mac")) {
			return OS_TYPE_MAC;
		}
		if (osName.toLowerCase().startsWith("linux")) {
			return OS_TYPE_LINUX;
		}


		System.out.println("Unsupported O/S: " + osName);
		System.exit(Log.FATAL_ERROR_RETURN_CODE);
		// Never reached at run time because System.exit does not return, but Java requires a
		// return value on this path.
		return -1;
	}

	/**
	 * Returns the working directory, with the trailing "/dev" removed when it ends in "/dev".
	 * @return the working directory
	 */
	public String getWorkingDirectory() {
		String workingDirectory = System.getProperty("user.dir");
		if (workingDirectory.endsWith("/dev")) {
			// Only the last "/dev" is removed, e.g. "/home/me/proj/dev" becomes
			// "/home/me/proj".
			workingDirectory = workingDirectory.substring(0, workingDirectory.length() - "/dev".length());
		}

		return workingDirectory;
	}

	public boolean isLocalExecution() {
		return executionMode == EXECUTION_MODE_LOCAL;
	}

	public boolean isCentralExecution() {
		// Cloud mode is always central. Otherwise the answer depends on whether the calling thread
		// is a FevSessionedThread whose session is a FevCentralInstanceSession, so it can differ
		// between threads.
		if (this.isCloudExecution()) {
			return true;
		}
		if (!(Thread.currentThread() instanceof FevSessionedThread)) {
			return false;
		}
		FevSessionedThread sessionedThread = (FevSessionedThread) Thread.currentThread();
		FevSession session = sessionedThread.getSession();
		return session instanceof FevCentralInstanceSession;
	}

	public boolean isCloudExecution() {
		return executionMode == EXECUTION_MODE_CLOUD;
	}

	public boolean isTestExecution() {
		return executionMode == EXECUTION_MODE_TEST || executionMode == EXECUTION_MODE_GENERATE_DATABASES;
	}


	public static FevStopWatch stopWatch = new FevStopWatch();

	public static void dumpMemorySizes() {
		final long totalMemory = Runtime.getRuntime().totalMemory();   //current size of the heap
		final long maxHeapSize = Runtime.getRuntime().maxMemory();  //max space   (aka the xmx setting)
		final long readyFreeMemorySize = Runtime.getRuntime().freeMemory(); //free memory in total memory (not max)
		final long usedMemorySize = totalMemory - readyFreeMemorySize;
		// This is headroom up to the maximum heap, not just the unused part of the current heap.
		// For example, a 4096 MB maximum with 1000 MB used reports 3096 MB.
		final long freeMemorySize = maxHeapSize - usedMemorySize;

		Log.info("(In MB) Max Heap: %s  Used memory: %s  FreeMemory: %s", mb(maxHeapSize), mb(usedMemorySize), mb(freeMemorySize));
	}

	private static String mb(long s) {
		// Divides by 1048576 bytes per megabyte, so 2097152 prints as "2097152 (2.00 M)".
		return String.format("%d (%.2f M)", s, (double)s/1.048576E06);
	}

	public static FevStopWatch globalStopWatch = new FevStopWatch();
}
