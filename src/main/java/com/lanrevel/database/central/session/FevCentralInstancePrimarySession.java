/*
 * Keeps one logged-in director's primary session on the central instance: a list of sub-sessions,
 * a queue of assignment notifications for a local reader, and a link to the cloud multiplexor.
 * Sub-session list changes, status snapshots and shutdown each run while holding the main
 * instance's session-maintenance lock, so they cannot interleave with one another. Notifications
 * enter the pipe under a separate fair lock, and once the shutdown notification is queued or the
 * reader is interrupted, later notifications are dropped. Shutdown releases the director's locks,
 * stops the sub-sessions, unregisters the session from the main instance and detaches it from the
 * multiplexor.
 */
package com.lanrevel.database.central.session;

import com.lanrevel.database.central.indelibase.FevIndeliBase;
import com.lanrevel.database.central.lock.FevLock;
import com.lanrevel.database.central.status.FevPrimarySessionStatus;
import com.lanrevel.database.central.threads.FevCentralRequestHandlerThread;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.director.FevDirectorInfo;
import com.lanrevel.database.common.request.notification.FevAssignmentNotification;
import com.lanrevel.database.common.request.notification.FevAssignmentNotificationShutDownMessageAssignment;
import com.lanrevel.fevmain.FevCentralInstanceMain;
import com.lanrevel.tcpip.mulitplexor.FevCloudMultiplexor;
import com.lanrevel.text.FevString;
import com.lanrevel.util.FevPipe;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class FevCentralInstancePrimarySession extends FevCentralInstanceSession {

    private ArrayList<FevCentralInstanceSubSession> subSessions = new ArrayList<FevCentralInstanceSubSession>();

    private FevDirectorInfo directorInfo;

    private FevPipe<FevAssignmentNotification> notificationPipe = new FevPipe<FevAssignmentNotification>();

    private FevCloudMultiplexor cloudMultiplexor;

    public FevCentralInstancePrimarySession(FevCentralInstanceMain fevCentralInstanceMain, FevCentralRequestHandlerThread centralRequestThread) {
        super(10, fevCentralInstanceMain);
        primary = true;
        setDBState(new FevDBState(FevDBState.UNSET_PERIOD, FevDBState.DBVERSION_REQUESTED));
        setSessionedThread(centralRequestThread);
        // Links the thread back to this session, so the request thread and the session can each
        // reach the other.
        centralRequestThread.setSession(this);
    }

    public FevCentralInstancePrimarySession getPrimarySession() {
        return this;
    }

    public FevCloudMultiplexor getCloudMultiplexor() {
        return cloudMultiplexor;
    }

    public void setCloudMultiplexor(FevCloudMultiplexor cloudMultiplexor) {
        this.cloudMultiplexor = cloudMultiplexor;
    }

    public boolean isCommunicationsRunning() {
        // The field is copied into a local so that the null check and the call use the same
        // reference, even if another thread clears the field during shutdown.
        FevCloudMultiplexor multiplexor = cloudMultiplexor;
        if (multiplexor == null) return false;
        return multiplexor.isKeepAliveActive();
    }

    public FevPrimarySessionStatus getInstanceStatus() {

        // Holding the lock keeps the sub-session list from changing while it is iterated, so the
        // status is one consistent snapshot.
        getFevCentralInstanceMain().getSessionMaintenanceLock().lock();
        try {
            FevPrimarySessionStatus primarySessionStatus = new FevPrimarySessionStatus(directorInfo);

            for (FevCentralInstanceSubSession subSession : subSessions) {
                primarySessionStatus.addSubSessionStatus(subSession.getInstanceStatus());
            }
            return primarySessionStatus;
        } finally {
            getFevCentralInstanceMain().getSessionMaintenanceLock().unlock();
        }
    }
    public FevDirectorInfo getDirectorInfo() {
        return directorInfo;
    }

    public void setDirectorInfo(FevDirectorInfo directorInfo) {
        this.directorInfo = directorInfo;
    }

    /**
     * The lock makes the active check plus put in the send method a single step with respect to
     * queuing the shutdown message. No ordinary notification can slip in behind that message, and
     * fairness serves waiting senders in arrival order.
     */
    private ReentrantLock localNotificationLock = new ReentrantLock(true);
    private boolean notificationsActive = true;
    public void sendNotificationToLocal(FevAssignmentNotification notification) {
        localNotificationLock.lock();
        try {
            if (notificationsActive) {
                notificationPipe.put(notification);
            }
        } finally {
            localNotificationLock.unlock();
        }
    }

    public FevAssignmentNotification getNotificationForLocalWithBlocking() throws InterruptedException {
        FevAssignmentNotification notification = null;
        try {
            // Blocks until a notification arrives, without holding the notification lock, so
            // senders are not held up while the reader waits.
            notification = notificationPipe.get();
        } catch (InterruptedException e) {
            // An interrupted reader means no further notifications will be consumed
            notificationsActive = false;
            throw e;
        }
        return notification;
    }


    public void sendShutdownMessageAssignmentNotificationToLocal() {
        localNotificationLock.lock();
        try {
            FevAssignmentNotificationShutDownMessageAssignment shutDownMessageAssignmentNotification = new FevAssignmentNotificationShutDownMessageAssignment();
            notificationPipe.put(shutDownMessageAssignmentNotification);
            // Once the flag is cleared, sendNotificationToLocal discards everything, so this
            // shutdown message is the last item the reader receives.
            notificationsActive = false;
        } finally {
            localNotificationLock.unlock();
        }
    }

    public boolean seizeLoginLockForDirector(int directorNumber, FevString directorName) {
       // Any non-null lock counts as seized, and a null return is reported as false.
       FevLock returnedLock = getFevCentralInstanceMain().getLockManager().addLock("LOGIN", 0, directorNumber, directorName);
        if (returnedLock != null) {
            return true;
        } else {
            return false;
        }
    }

    public void addSubSession(FevCentralInstanceSubSession subSession) {
        getFevCentralInstanceMain().getSessionMaintenanceLock().lock();
        try {
            subSessions.add(subSession);
        } finally {
            getFevCentralInstanceMain().getSessionMaintenanceLock().unlock();
        }
    }

    public void removeSubSession(FevCentralInstanceSubSession subSession) {
        getFevCentralInstanceMain().getSessionMaintenanceLock().lock();
        try {
            // Matching is by sub-session number rather than by object identity. Only the first
            // match is removed, and an unknown number leaves the list unchanged.
            for (int index=0; index<subSessions.size(); index++) {
                FevCentralInstanceSubSession memberSubSession = subSessions.get(index);
                if (memberSubSession.getSubSessionNumber() == subSession.getSubSessionNumber()) {
                    subSessions.remove(index);
                    return;
                }
            }
        } finally {
            getFevCentralInstanceMain().getSessionMaintenanceLock().unlock();
        }
    }


    private void shutDownAllSubSessions() {

        FevCentralInstanceMain centralInstanceMain = getFevCentralInstanceMain();
        // Without a main instance there is no maintenance lock to take, so nothing is done.
        if (centralInstanceMain == null) return;
        getFevCentralInstanceMain().getSessionMaintenanceLock().lock();
        try {
            for (int i=0; i<subSessions.size(); i++) {
                FevCentralInstanceSubSession subSession = subSessions.get(i);
                if (subSession != null) {
                    // A sub-session numbered 0 is neither shut down nor interrupted, but the list
                    // reset below still drops it.
                    if (subSession.getSubSessionNumber() != 0 ) {
                        subSession.shutDownSession();
                        // The interrupt wakes the sub-session's thread if it is blocked, so it can
                        // react to the shutdown.
                        subSession.getSessionedThread().interrupt();
                    }
                }
            }
        } finally {
            // This runs in finally, so the list is emptied even if some sub-session's shutdown
            // throws, and no sub-session stays registered.
            subSessions = new ArrayList<FevCentralInstanceSubSession>();
            getFevCentralInstanceMain().getSessionMaintenanceLock().unlock();
        }
    }
    public void shutDownSession() {

        getFevCentralInstanceMain().getSessionMaintenanceLock().lock();
        try {

            FevDirectorInfo directorInfo = getDirectorInfo();
            // -99 is a sentinel meaning that no director was found.
            int directorNumber = -99;
            if (directorInfo != null) {

                directorNumber = getDirectorInfo().getDirectorNumber();

                getFevCentralInstanceMain().getLockManager().clearAllSessionLocksForDirector(directorNumber);
                FevIndeliBase indeliBase = getFevCentralInstanceMain().getFevIndeliBase();
                if (indeliBase != null) {
                    // This acts on wait locks held by the calling thread, which is the thread
                    // running shutdown.
                    indeliBase.getDataBaseFevStringWaitLockManager().clearAllWaitLocksForThisThread();
                }
            }

            // No director info means the client never logged in
            if (directorNumber == -99) {
                Log.infoInterest("(%s)Client has disconnected before logging in.", getFevCentralInstanceMain().getFormeverAccountName());
                if (cloudMultiplexor != null) {
                    cloudMultiplexor.removePrimarySession();
                }
                cloudMultiplexor = null;
                return;
            }

            Log.infoInterest("(%s)Primary session for %s(%d) is being shut down.",
                    getFevCentralInstanceMain().getFormeverAccountName(),
                    getPrimarySession().getDirectorInfo().getDirectorName(),
                    getPrimarySession().getDirectorInfo().getDirectorNumber());

            // This call takes the maintenance lock again while this method already holds it.
            shutDownAllSubSessions();
            FevCentralInstanceMain centralInstanceMain = getFevCentralInstanceMain();
            if (centralInstanceMain != null) {
                centralInstanceMain.removePrimaryCentralSession(directorNumber);
            }

            // Both exit paths detach from the multiplexor and clear the field, so
            // isCommunicationsRunning returns false afterwards.
            if (cloudMultiplexor != null) {
                cloudMultiplexor.removePrimarySession();
            }
            cloudMultiplexor = null;
        } finally {
            getFevCentralInstanceMain().getSessionMaintenanceLock().unlock();
        }
    }
}
