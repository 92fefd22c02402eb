package com.lanrevel.fevmain;

import com.lanrevel.database.central.session.FevCentralInstancePrimarySession;
import com.lanrevel.database.central.status.FevAccountInstanceStatus;
import com.lanrevel.database.central.threads.FevCentralLocalSessionRequestHandlerThread;
import com.lanrevel.database.common.FevSessionedThread;
import com.lanrevel.database.common.request.notification.FevAssignmentNotification;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

////////////////////////////////////////////////////////
// This class is a collection of sessions for each
// director that is logged in
/////////////////////////////////////////////////////////
public class FevCentralInstancePrimarySessionDB extends FevObject {
	private FevCentralInstanceMain centralInstanceMain;
	private ArrayList<FevCentralInstancePrimarySession> primaryServerSessions = new ArrayList<>();
	/**
	 * The lock is reentrant, which add() depends on when it calls get() while already holding it.
	 * It is fair, so waiting threads get it in arrival order.
	 */
	private ReentrantLock primarySessionDBLock = new ReentrantLock(true);
	
	public FevCentralInstancePrimarySessionDB(FevCentralInstanceMain centralInstanceMain) {
		this.centralInstanceMain = centralInstanceMain;
	}
	
	///////////////////////////////////////////////////
	// Size
	//////////////////////////////////////////////////
	public int size() {
		primarySessionDBLock.lock();
		
		try {
			return primaryServerSessions.size();
		} finally {
			primarySessionDBLock.unlock();
		}
	}
	
	///////////////////////////////////////////////////
	// returns true if a director is already logged in
	//////////////////////////////////////////////////
	public boolean isDirectorAlreadyLoggedIn(int directorLoggingIn) {
		// A linear scan under the lock; the director can be logged in again or out as soon as this
		// returns.
		primarySessionDBLock.lock();
		
		try {
			for (FevCentralInstancePrimarySession primarySession : primaryServerSessions) {
				if (primarySession.getDirectorNumber() == directorLoggingIn) {
					return true;
				}
			}
			
			return false;
		} finally {
			primarySessionDBLock.unlock();
		}
	}
	
	///////////////////////////////////////////////////
	// isDirectorCommunicationsRunning
	///////////////////////////////////////////////////
	public boolean isDirectorCommunicationsRunning(int directorLoggingIn) {
		primarySessionDBLock.lock();
		
		try {
			for (FevCentralInstancePrimarySession primarySession : primaryServerSessions) {
				if (primarySession.getDirectorNumber() == directorLoggingIn) {
					// The first matching session decides. An unknown director reports false, the
					// same as a session whose communications are stopped.
					return primarySession.isCommunicationsRunning();
				}
			}
			
			return false;
		} finally {
			primarySessionDBLock.unlock();
		}
	}
	
	////////////////////////////////////////////////////
	// getInstanceStatus
	///////////////////////////////////////////////////
	public FevAccountInstanceStatus getInstanceStatus() {
		// The status object is built outside the lock. It gets one entry per session, in list
		// order, and an empty list gives an empty status.
		FevAccountInstanceStatus accountInstanceStatus = new FevAccountInstanceStatus();
		
		primarySessionDBLock.lock();
		
		try {
			for (FevCentralInstancePrimarySession primarySession : primaryServerSessions) {
				accountInstanceStatus.addPrimarySessionStatus(primarySession.getInstanceStatus());
			}
			
			return accountInstanceStatus;
		} finally {
			primarySessionDBLock.unlock();
		}
	}
	
	////////////////////////////////////////////////////
	// Get the server serverSession based on director number
	///////////////////////////////////////////////////
	public FevCentralInstancePrimarySession get(int directorNumber) {
		// Returns the first session whose director info carries this number, or null when none
		// does.
		primarySessionDBLock.lock();
		
		try {
			for (int index = 0; index < primaryServerSessions.size(); ++index) {
				FevCentralInstancePrimarySession primarySession = primaryServerSessions.get(index);
				if (primarySession.getDirectorInfo().getDirectorNumber() == directorNumber) {
					return primarySession; // bingo found it
				}
			}
			
			// serverSession not in list
			return null;
		} finally {
			primarySessionDBLock.unlock();
		}
	}
	
	////////////////////////////////////////////////////
	// add
	///////////////////////////////////////////////////
	public void add(FevCentralInstancePrimarySession primarySession) {
		primarySessionDBLock.lock();
		
		try {
			int directorNumber = primarySession.getDirectorNumber();
			
			// This re-enters primarySessionDBLock from inside add(). Replacing the lock with a
			// non-reentrant one would deadlock here.
			FevCentralInstancePrimarySession existingPrimarySession = get(directorNumber);
			if (existingPrimarySession != null) {
				// A duplicate is only logged and is still added. Two sessions can then share a
				// director number, and get() and removePrimarySession() only ever reach the first
				// of them.
				Log.infoBad("(%s)Adding a primary session for director %d. A primary session already exits " +
						"for that director.", centralInstanceMain.getFormeverAccountName(), directorNumber);
			}
			
			primaryServerSessions.add(primarySession);
		} finally {
			primarySessionDBLock.unlock();
		}
	}
	
	////////////////////////////////////////////////////
	// send that notification to all local processes
	///////////////////////////////////////////////////
	public void sendNotificationToAllLocals(FevAssignmentNotification
												notification) {
		// The lock is held while every notification is sent, so a slow send also holds up add,
		// remove and lookups.
		primarySessionDBLock.lock();
		
		try {
			Log.infoInterest("(%s) Sending notification to all primary sessions", centralInstanceMain.getFormeverAccountName());
			for (Iterator<FevCentralInstancePrimarySession> iterator = primaryServerSessions
					.iterator(); iterator.hasNext(); ) {
				FevCentralInstancePrimarySession primarySession = iterator.next();
				// Null entries and sessions without director info are skipped. They do not stop
				// delivery to the remaining sessions.
				if (primarySession != null) {
					if (primarySession.getDirectorInfo() == null) {
						Log.infoInterest("(%s)Primary session not sent notification as there is no Director Info: %s",
								centralInstanceMain.getFormeverAccountName(),
								notification);
						continue;
					}
					Log.infoInterest("(%s)Primary session for director: %d being sent notification: %s",
							primarySession.getDirectorInfo().getAccountName(),
							primarySession.getDirectorInfo().getDirectorNumber(),
							notification);
					primarySession.sendNotificationToLocal(notification);
				}
			}
		} finally {
			primarySessionDBLock.unlock();
		}
	}
	
	///////////////////////////////////////////////////////
	// When a session dies for some reason, we call a logout directly
	// on the director. This signals the FevCentralLocalSessionRequestHandlerThread
	// to log out. But there is another thread waiting for events that needs to be
	// killed.  The newly dead director arrives here
	/////////////////////////////////////////////////////
	public void removePrimarySession(int directorNumber) {
		primarySessionDBLock.lock();
		
		try {
			for (int index = 0; index < primaryServerSessions.size(); ++index) {
				FevCentralInstancePrimarySession primarySession = primaryServerSessions.get(index);
				if (primarySession.getDirectorInfo().getDirectorNumber() == directorNumber) {
					// now we can remove this serverSession
					primaryServerSessions.remove(index);
					return;// we are done
				}
			}
			
			// if we get here it means the serverSession has already been removed
			Log.infoBad("(%s)Attempt to remove the primary session for director %d " +
					"that has already been removed from list ", centralInstanceMain.getFormeverAccountName(), directorNumber);
		} finally {
			primarySessionDBLock.unlock();
		}
	}
	
	//////////////////////////////////////////////////////////////
	// force log out all directors
	//////////////////////////////////////////////////////////////
	public void forceLogOutAllDirectors() {
		primarySessionDBLock.lock();
		
		try {
			// The loop works on a copy, so a removal from primaryServerSessions made on this same
			// thread during the shutdown calls (the lock is reentrant) cannot disturb the
			// iteration.
			ArrayList<FevCentralInstancePrimarySession> temporaryListOfPrimaryServerSessions =
					new ArrayList<FevCentralInstancePrimarySession>();
			for (Iterator<FevCentralInstancePrimarySession> iterator = primaryServerSessions.iterator();
				 iterator.hasNext(); ) {
				FevCentralInstancePrimarySession primarySession = iterator.next();
				temporaryListOfPrimaryServerSessions.add(primarySession);
			}
			
			for (FevCentralInstancePrimarySession primarySession : temporaryListOfPrimaryServerSessions) {
				
				{
					if (primarySession == null)
						continue;
					
					int directorNumber = primarySession.getDirectorNumber();
					if (directorNumber == -99)
						continue;// never log out the local server
					
					// first tell the one thread that is actually logged in as a
					// client session to please log out.
					primarySession.shutDownSession();
					
					// Now, since the thread has been forced to log out so it will not
					// log out itself. We need to signal that thread. We also need to
					// shut down the non-shut down threads
					FevSessionedThread sessionedThread = primarySession.getSessionedThread();
					// this will signal the request handler thread to log out
					if (sessionedThread instanceof FevCentralLocalSessionRequestHandlerThread) {
						FevCentralLocalSessionRequestHandlerThread  centralRequestHandlerThread =
								(FevCentralLocalSessionRequestHandlerThread )sessionedThread;
						// Only a request-handler thread gets this extra shutdown. Other thread
						// types go straight on to the communications shutdown.
						centralRequestHandlerThread.shutdown();
					}
					primarySession.shutDownAllCommunicationsForForcedLogout();
				}
			}
		} finally {
			
			// Done in finally, so the list is emptied even if a shutdown call throws. Sessions
			// skipped above (null or -99) are dropped from the list as well.
			primaryServerSessions = new ArrayList<FevCentralInstancePrimarySession>();
			primarySessionDBLock.unlock();
		}
	}
}
