package com.lanrevel.fevmain;

import com.lanrevel.fevgdi.event.FevEventHandler;
import com.lanrevel.fevgdi.event.fevevent.FevCommandEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.Log;

import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

/** FevSleepDetector detects when the computer has been asleep (suspended) by watching for a large gap between periodic ticks.<p>
 * When a sleep is detected, Formever is restarted in cloud mode; otherwise a redraw of the office is requested.
 */
public class FevSleepDetector extends FevObject implements Runnable {

	/**
	 * Ticks come every 10 seconds, so a gap above 60 seconds means at least about 50 seconds went
	 * missing.
	 */
	private static final int DETECTION_FREQUENCY_IN_SECONDS = 10;
	private static final int MAXIMUM_ALLOWABLE_GAP_IN_SECONDS = 60;
	private long previousTimeInSeconds;

	public static void restartFormever() {
		// The restart signal must be created before exiting, since nothing runs after System.exit.
		FevLocalMain.getLocalMain().createRestartSignal();
		System.exit(0);
	}

	private ReentrantLock sleepDetectorLock = new ReentrantLock();

	public void run() {
		// Seeded before the first sleep, so the first tick compares against the thread start.
		// Division by 1000 truncates to whole seconds.
		previousTimeInSeconds = new Date().getTime() / 1000;
		while (true) {
			try {
				Thread.sleep(DETECTION_FREQUENCY_IN_SECONDS * 1000);
			} catch (InterruptedException e) {
				// An interrupted sleep is treated like a detected sleep and restarts the
				// application.
				restartFormever();
			}
			handleTick();
		}
	}

	private void handleTick() {
		// The check and the update of previousTimeInSeconds happen under the lock, so
		// hasBeenSleeping on another thread never sees them half done.
		sleepDetectorLock.lock();
		try {
			long timeInSeconds = new Date().getTime() / 1000;
			checkForSleep(timeInSeconds);
			previousTimeInSeconds = timeInSeconds;
		}
		finally {
			sleepDetectorLock.unlock();
		}

	}

	private void checkForSleep(long timeInSeconds) {
		long timeGap = timeInSeconds - previousTimeInSeconds;
		if (timeGap > MAXIMUM_ALLOWABLE_GAP_IN_SECONDS) {
			Log.info("WAKING UP WITH A TIME GAP OF %d SECONDS", timeGap );
			handleWakeFromSleep(timeGap);
		}
	}

	/** Checks to see if the computer has been sleeping.
	 *
	 * @return true if more than MAXIMUM_ALLOWABLE_GAP_IN_SECONDS have passed since the last tick.
	 */
	public boolean hasBeenSleeping() {
		sleepDetectorLock.lock();
		try {
			long timeInSeconds = new Date().getTime() / 1000;
			long timeGap = timeInSeconds - previousTimeInSeconds;
			return timeGap > MAXIMUM_ALLOWABLE_GAP_IN_SECONDS;
		}
		finally {
			sleepDetectorLock.unlock();
		}
	}

	private void handleWakeFromSleep(long timeGap) {
		if (FevLocalMain.getLocalMain().isCloudMode()) {
			Log.infoInterest("Sleep detector has detected a sleep of at least %d seconds. Formever is in cloud mode. Formever is being restarted.", timeGap);
			restartFormever();
		}
		else  {
			Log.infoInterest("Sleep detector has detected a sleep of at least %d seconds. Formever is in single Director mode. Redraw requested.", timeGap);
			// Outside cloud mode the process keeps running and only the office is redrawn.
			wakeUpOffice();
		}
	}

	private void wakeUpOffice () {
		// Posts a command event to the event handler to request a redraw.
		FevCommandEvent commandEvent = new FevCommandEvent(FevEvent.COMMAND_REDRAW_FEVOFFICE);
		FevEventHandler eventHandler = FevLocalMain.getLocalMain().getEventHandler();
		// The event is handed over for the AWT event dispatch thread, not run on this ticker
		// thread.
		eventHandler.processEventInAWTEventDispatchThread(commandEvent);
	}

}
