/*
 * Watches registered threads in the background and reports a death to the local management
 * process. run sleeps 30 seconds, then calls checkThreads while holding the fair lock.
 * monitorThread and monitorSpecialMissionCriticalThread add to the two lists under that same lock,
 * so a list never changes while it is being iterated. Each pass sends at most one notification,
 * and because nothing here removes a dead thread, the same death is reported again on each later
 * pass.
 */
package com.lanrevel.localcloud.localmanagement;

import com.lanrevel.database.common.request.notification.FevAssignmentNotificationMissionCriticalThreadDeath;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.threads.FevServiceThread;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class FevLocalThreadMonitoringProcess implements Runnable {

	private final static long SERVICE_THREAD_CHECK_INTERVAL = 30000; // 30 seconds
	private static int THREAD_SHUT_DOWN_MAX_WAIT = 10000; // 10 seconds
	private static int THREAD_SHUT_DOWN_CHECK_INTERVAL = 1000; // Check every 1 second.
	private ArrayList<FevServiceThread> serviceThreads;
	private Thread thread;
	private ReentrantLock serviceThreadMonitoringLock;
	private ArrayList<Thread> specialMissionCriticalThreads;
	/**
	 * Volatile so that threads other than the monitor see the flag once run sets it.
	 */
	private volatile boolean shutDown;
	
	public Thread getThread() {
		return thread;
	}

	public void setThread(Thread thread) {
		this.thread = thread;
	}

	public FevLocalThreadMonitoringProcess() {
		serviceThreads = new ArrayList<FevServiceThread>();
		// Fair mode gives the lock to waiting threads in arrival order, so the checking loop does
		// not starve a caller that is registering a thread.
		serviceThreadMonitoringLock = new ReentrantLock(true);
		specialMissionCriticalThreads = new ArrayList<Thread>();
		shutDown = false;
	}

	@Override
	public void run() {
		/*
		 * This process is used to monitor running service threads. 
		 */
		while (true) {
			try {
				Thread.sleep(SERVICE_THREAD_CHECK_INTERVAL);
			} catch (InterruptedException e) {
				// An interrupt during the sleep is the only way out of the loop; it marks the
				// process as shut down before returning.
				shutDown = true;
				return;
			}

			serviceThreadMonitoringLock.lock();
			try {

				checkThreads();

			} finally {
				serviceThreadMonitoringLock.unlock();
			}
		}
	}

	public boolean isShutDown() {
		return shutDown;
	}
	/**
	 * Special threads are checked first, and any dead one triggers the notification. A dead
	 * service thread counts only when isMissionCritical is true, so dead non-critical service
	 * threads are ignored.
	 */
	private void checkThreads() {
		// Check registered threads.
		for (Thread thread : specialMissionCriticalThreads) {
			if (!thread.isAlive()) {
				FevAssignmentNotificationMissionCriticalThreadDeath missionCriticalThreadDeath = new FevAssignmentNotificationMissionCriticalThreadDeath();
				FevLocalMain.getLocalMain().getLocalManagementProcess().sendAssignmentNotification(missionCriticalThreadDeath);
				// Only need to send one error message.
				return;
			}
		}
		// Check service threads
		for (FevServiceThread serviceThread : serviceThreads) {
			if (!serviceThread.isAlive()) 
				if(serviceThread.isMissionCritical()) {
					FevAssignmentNotificationMissionCriticalThreadDeath missionCriticalThreadDeath = new FevAssignmentNotificationMissionCriticalThreadDeath();
					FevLocalMain.getLocalMain().getLocalManagementProcess().sendAssignmentNotification(missionCriticalThreadDeath);
					// Only need to send one error message.
					return;
				}
		}
	}

	public void monitorThread(FevServiceThread serviceThread) {
		serviceThreadMonitoringLock.lock();
		try {

			serviceThreads.add(serviceThread);

		} finally {
			serviceThreadMonitoringLock.unlock();
		}
	}
	
	public void monitorSpecialMissionCriticalThread (Thread specialMissionCriticalThread) {
		serviceThreadMonitoringLock.lock();
		try {

			specialMissionCriticalThreads.add(specialMissionCriticalThread);

		} finally {
			serviceThreadMonitoringLock.unlock();
		}		
	}
	
	public void  waitForThreadShutDown (FevServiceThread serviceThread) {
		// Checks at elapsed 0, 1000, and so on up to 10000 ms, sleeping after each failed check,
		// so a thread that never stops holds the caller for about 11 seconds. Nothing is returned,
		// so a caller learns the outcome only by calling isThreadShutdown again.
		for (int elapsedTime = 0; elapsedTime <= THREAD_SHUT_DOWN_MAX_WAIT; elapsedTime += THREAD_SHUT_DOWN_CHECK_INTERVAL ) {
			if (isThreadShutdown(serviceThread))
				break;
			try {
				Thread.sleep(THREAD_SHUT_DOWN_CHECK_INTERVAL);
			} catch (InterruptedException e) {
			}
		}
	}
	
	public boolean isThreadShutdown (FevServiceThread serviceThread) {
		serviceThreadMonitoringLock.lock();
		try {
		
			// A thread counts as shut down once it is no longer registered in serviceThreads or is no longer alive.
			return !serviceThreads.contains(serviceThread) || !serviceThread.isAlive();
			
		} finally {
			serviceThreadMonitoringLock.unlock();
		}
	}
	
}
