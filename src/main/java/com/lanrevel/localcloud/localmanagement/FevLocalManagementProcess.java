/*
 * Runs a service loop that takes assignment notifications from a pipe and handles them one at a
 * time under a fair lock, dispatching on each handle. The handlers show memos, install a restore
 * point or form kit, forward log lines to the cloud, or close the local. Other threads feed the
 * loop through sendAssignmentNotification. Shared flags steer later handling: once a countdown
 * starts, the loop waits with a one-minute timeout and makes up a shutdown-by-central notification
 * when it expires, and after a communication failure only handle 3007 is processed.
 * setLocalManagementProcessThread must run before setDBVersion or handleReturnCode, which both
 * dereference the thread.
 */
package com.lanrevel.localcloud.localmanagement;

import com.lanrevel.database.common.request.notification.FevAssignmentNotification;
import com.lanrevel.database.common.request.notification.FevAssignmentNotificationAdminMessage;
import com.lanrevel.database.common.request.notification.FevAssignmentNotificationCommunicationFailure;
import com.lanrevel.database.common.request.notification.FevAssignmentNotificationFatalError;
import com.lanrevel.database.common.request.notification.FevAssignmentNotificationFormsSavedOnCentral;
import com.lanrevel.database.common.request.notification.FevAssignmentNotificationInstallingFormKit;
import com.lanrevel.database.common.request.notification.FevAssignmentNotificationInstallingRestorePoint;
import com.lanrevel.database.common.request.notification.FevAssignmentNotificationLogLines;
import com.lanrevel.database.common.request.notification.FevAssignmentNotificationMissionCriticalThreadDeath;
import com.lanrevel.database.common.request.notification.FevAssignmentNotificationShutDownByCentral;
import com.lanrevel.database.common.request.notification.FevAssignmentNotificationShutDownByDirector;
import com.lanrevel.database.common.request.notification.FevAssignmentNotificationShutDownConfirmation;
import com.lanrevel.database.local.assignment.FevClericalAssignment;
import com.lanrevel.fev.blobstuff.FevBlobDB;
import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.FevOfficeClerk;
import com.lanrevel.fevgdi.frame.FevOffice;
import com.lanrevel.fevgdi.memo.FevLayoutMemo;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.localcloud.FevLocalCloudManagementServices;
import com.lanrevel.localcloud.usageinfo.FevUsageInfo;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.threads.FevTransitoryServiceThreadRunnable;
import com.lanrevel.util.FevPipe;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class FevLocalManagementProcess
    extends FevTransitoryServiceThreadRunnable
{
    /**
     * Filled by sendAssignmentNotification and drained by actualRunService; the loop treats a null
     * from the timed get as the countdown minute having passed.
     */
    private FevPipe<FevAssignmentNotification> localManagementMessagePipe = new FevPipe<>( );

    /**
     * Set only by the first shutdown-by-central notification and never cleared in this class, so
     * once a countdown starts, every later pipe wait is timed.
     */
    private boolean countingDown = false;

    /**
     * Minutes left before closing. Every shutdown-by-central notification received while counting
     * down lowers it by one, whether it came from the pipe or was made up on a timeout.
     */
    private int shutDownCountDown;

    /**
     * The memo ID and reason come from the first shutdown notification and are reused for each
     * countdown update, so the memo keeps the same tag.
     */
    private String shutDownMemoID;
    private String shutDownReasonMessageID;
    /**
     * Once true, only handle 3007 gets through, log lines are no longer sent, and closing skips
     * the director-state save and the session shutdown.
     */
    private boolean communicationFailure = false;

    private boolean installingFormKit = false;

    /**
     * This flag and shuttingDown are read only by handleReturnCode, to decide whether the thread's
     * end should exit the JVM.
     */
    private boolean fatalError = false;
    private boolean shuttingDown = false;

    private FevLocalManagementProcessThread localManagementProcessThread;

    /**
     * Only ever raises the thread's version: with the thread at 5, a call with 3 leaves 5, while a
     * call with 7 sets 7.
     */
    public void setDBVersion(long dbVersion)
    {
        if( localManagementProcessThread.getDBVersion() < dbVersion )
        {
            localManagementProcessThread.setDBVersion(dbVersion);
        }
    }

    public void setLocalManagementProcessThread( FevLocalManagementProcessThread localManagementProcessThread )
    {
        this.localManagementProcessThread = localManagementProcessThread;
    }

    public void sendAssignmentNotification( FevAssignmentNotification localManagementMessage )
    {
        localManagementMessagePipe.put(localManagementMessage);
    }

    public boolean isCommunicationFailure()
    {
        return communicationFailure;
    }

    public boolean isInstallingFormKit()
    {
        return installingFormKit;
    }
    
    /**
     * An InterruptedException from the pipe wait ends the service with false; any other throwable
     * leaves this method uncaught.
     */
    protected boolean runService()
    {
        try
        {
            actualRunService();
        }
        catch( InterruptedException e )
        {
            return false;
        }
        Log.info("Local Management Process exiting.");
        return true;
    }

    /**
     * In milliseconds, so each countdown step waits 60000 ms, one minute.
     */
    private static final int SLEEP_INTERVAL = 60000;

    public void actualRunService()
	throws InterruptedException
    {
        // -1 marks that no countdown minute is under way, so the first countdown pass starts a
        // full interval.
        int sleepRemaining = -1;

        for( ; ; )
        {
            FevAssignmentNotification localManagementMessage = null;

            if( countingDown )
            {
                if( sleepRemaining < 0 )
                {
                    sleepRemaining = SLEEP_INTERVAL;
                }
                long waitStartTime = System.currentTimeMillis();

                System.out.printf("Counting Down: Waiting for %d (secs)", sleepRemaining/1000);
                localManagementMessage =
                        localManagementMessagePipe.get(sleepRemaining );
                // On a timeout, a notification with -1 minutes and a null reason is made up.
                // Because countingDown is already true, the handler ignores those values and only
                // decrements the stored count.
                if( localManagementMessage == null )
                {
                    System.out.printf("Counting Down: Null received Next shut down notification being processed\n");
                    localManagementMessage =  new FevAssignmentNotificationShutDownByCentral(-1,null);
                    sleepRemaining = SLEEP_INTERVAL;
                }
                else
                {
                    System.out.printf("Counting Down: Received message: %s\n", localManagementMessage);
                    // A message arrived early, so the elapsed wait is subtracted and the next wait
                    // covers only the rest of the minute; waiting 20000 of 60000 ms leaves 40000.
                    sleepRemaining -= (int)(System.currentTimeMillis() - waitStartTime);
                    System.out.printf("Counting Down: Sleep remaining: %d secs\n", (sleepRemaining/1000));
                    // If the wait ran over, 1 ms makes the next get time out almost at once.
                    // Leaving the value negative would take the branch that restarts a full
                    // minute.
                    if( sleepRemaining < 0 )
                    {
                        sleepRemaining = 1;
                    }
                }
            }
            else
            {
                localManagementMessage =
                        localManagementMessagePipe.get( );
            }
            processLocalManagementMessage( localManagementMessage );
        }
    }
    
    /**
     * Fair, so threads waiting on it acquire it in arrival order. It is held for the whole
     * handling of one message.
     */
    private ReentrantLock localManagementLock = new ReentrantLock(true);

    private void processLocalManagementMessage( FevAssignmentNotification assignmentNotification )
    {
        // After a communication failure only shut down confirmations are handled.
        if( ! communicationFailure  ||
            assignmentNotification.getHandle() == 3007 )
        {
            // The unlock sits in finally, so a handler that throws does not leave the lock held.
            localManagementLock.lock();
            try
            {
                actualProcessLocalManagementMessage( assignmentNotification );
            }
            finally
            {
                localManagementLock.unlock();
            }
        }
    }
    
    private void actualProcessLocalManagementMessage( FevAssignmentNotification assignmentNotification )
    {
        // Each handle is cast to its matching notification class, so a notification whose handle
        // and class disagree throws ClassCastException. Unknown handles only reach Log.fatal.
        switch( assignmentNotification.getHandle() )
        {
            case 3001:
                processShutDownByCentralNotification( (FevAssignmentNotificationShutDownByCentral) assignmentNotification );
                break;

            case 3002:
                processShutdownByDirectorNotification( (FevAssignmentNotificationShutDownByDirector) assignmentNotification );
                break;

            case 3012:
                processInstallingRestorePoint( (FevAssignmentNotificationInstallingRestorePoint) assignmentNotification );
                break;

            case 3013:
                processInstallingFormKit( (FevAssignmentNotificationInstallingFormKit) assignmentNotification );
                break;

            case 3004:
                processAdminMessageNotification( (FevAssignmentNotificationAdminMessage) assignmentNotification );
                break;

            case 3010:
                processLogLines( (FevAssignmentNotificationLogLines) assignmentNotification );
                break;

            case 3005:
                processCommunicationsFailure( (FevAssignmentNotificationCommunicationFailure) assignmentNotification );
                break;

            case 3009:
                processMissionCriticalThreadDeath( (FevAssignmentNotificationMissionCriticalThreadDeath) assignmentNotification );
                break;

	    case 3006:
		processFatalError( (FevAssignmentNotificationFatalError) assignmentNotification );
		break;

	    case 3007:
		processShutdownConfirmation( (FevAssignmentNotificationShutDownConfirmation) assignmentNotification );
		break;

	    case 3015:
		processFormsSavedOnCentralNotification( (FevAssignmentNotificationFormsSavedOnCentral) assignmentNotification );
		break;
		
	    default:
		Log.fatal("Unknown local management message type: %d", assignmentNotification.getHandle());
        }
    }

    /**
     * The first notification records the minutes, memo and reason and starts the countdown; later
     * ones decrement the count. Trace for 3 minutes: the count is 3 and the memo is shown; a
     * minute later it drops to 2 and the memo is replaced, then to 1; at 0 the method sleeps 3 s
     * and closes. A first notification with 0 minutes closes straight away.
     */
    private void processShutDownByCentralNotification( FevAssignmentNotificationShutDownByCentral shutdownMessage )
    {
        FevLocalMain.getLocalMain().getFevEventDispatcher().stopStateSaveTimer( );

        boolean memoExists = false;
        shuttingDown = true;

        if( countingDown )
        {
            shutDownCountDown--;
            memoExists = true;
        }
        else
        {
            shutDownCountDown = shutdownMessage.getNumberMinutesBeforeShutdown( );
            countingDown = true;

            shutDownMemoID = shutdownMessage.getMemoID( );
            shutDownReasonMessageID = shutdownMessage.getShutdownReasonMessageID( );
        }
        if( shutDownCountDown <= 0 )
        {
            // Sleep 3 seconds before closing.
            try
            {
                Thread.sleep( 3000 );
            }
            catch( InterruptedException e )
            {
            }
            closeThisLocalForBusiness( );
        }
        else
        {
            // A fresh notification carries the current count, and the memo ID is overridden so the
            // redisplayed memo keeps the tag that removeMemoFromFevOffice looks for next time.
            FevAssignmentNotificationShutDownByCentral shutDownByCentralNotification =
                    new FevAssignmentNotificationShutDownByCentral( shutDownCountDown, shutDownReasonMessageID );

            shutDownByCentralNotification.overrideMemoID(shutDownMemoID );

            // False on the first pass, so no removal is tried for a memo that was never shown.
            if( memoExists )
            {
                removeMemoFromFevOffice( shutDownMemoID );        
            }
            FevOffice fevOffice = FevLocalMain.getLocalMain().getFevOffice( );
            
            fevOffice.setAssignmentNotification( shutDownByCentralNotification );

            displayMemoOnFevOffice("OfficeClosingMemo", shutDownMemoID );
        }
    }

    /**
     * Closes at once without any countdown.
     */
    private void processShutdownByDirectorNotification( FevAssignmentNotificationShutDownByDirector sessionDownByCentralMessage )
    {
	shuttingDown = true;
	closeThisLocalForBusiness( );
    }

    /**
     * Stops the state-save timer, shuts down sessions and any private database, and closes the log
     * before anything else. Then, outside cloud mode, it copies the named restore point into the
     * operational instance. If the copy fails, an error memo is shown and the method returns
     * without a restart signal; otherwise the restart signal is created and the frame exits
     * through the splash.
     */
    private void processInstallingRestorePoint( FevAssignmentNotificationInstallingRestorePoint assignmentNotificationInstallingNewDatabase )
    {
        FevLocalMain.getLocalMain().getFevEventDispatcher().stopStateSaveTimer( );

        FevOffice fevOffice;

        fevOffice = FevLocalMain.getLocalMain().getFevOffice();
        shutDownAllSessionsAndIfPrivateTheLocalDatabase();

        Log.getLogStream( ).closeLogPrintStream( );

        FevLocalMain localMain = FevLocalMain.getLocalMain();
        if( ! localMain.isCloudMode() )
        {
            FevString restorePointName = assignmentNotificationInstallingNewDatabase.getRestorePointName();

            try
            {
                // The restore point name is passed URL-encoded.
                FevBlobDB.copyLocalRestorePointToOperationalInstance(restorePointName.encodeForURL() );
            }
            catch( FevStreamException e )
            {
                displayMemoOnFevOffice("ErrorInstallingRestorePointMemo", assignmentNotificationInstallingNewDatabase.getMemoID() );
                return;
            }
        }
	FevLocalMain.getLocalMain().createRestartSignal( );
        fevOffice.turnOffFrameAndBringUpFastSplashToExit( );
    }

    /**
     * Follows the same order as the restore-point install but writes the notification's form kit
     * data instead. installingFormKit is set first and never reset, so it stays true even if the
     * write fails. A failed write reuses the restore-point error memo layout.
     */
    private void processInstallingFormKit( FevAssignmentNotificationInstallingFormKit assignmentNotificationInstallingFormKit )
    {
        FevLocalMain.getLocalMain().getFevEventDispatcher().stopStateSaveTimer( );

        installingFormKit = true;

        FevOffice fevOffice;

        fevOffice = FevLocalMain.getLocalMain().getFevOffice();
        shutDownAllSessionsAndIfPrivateTheLocalDatabase();

        Log.getLogStream( ).closeLogPrintStream( );

        FevLocalMain localMain = FevLocalMain.getLocalMain();
        if( ! localMain.isCloudMode() )
        {
            FevBlobDB formKitData = assignmentNotificationInstallingFormKit.getFormKitData( );

            try
            {
                formKitData.writeIntoOperationalInstance( );
            }
            catch( FevStreamException e )
            {
                displayMemoOnFevOffice("ErrorInstallingRestorePointMemo", assignmentNotificationInstallingFormKit.getMemoID() );
                return;
            }
        }
	FevLocalMain.getLocalMain().createRestartSignal( );
        fevOffice.turnOffFrameAndBringUpFastSplashToExit( );
    }

    /**
     * The notification is stored on the office before the memo that presents it is shown.
     */
    private void processAdminMessageNotification( FevAssignmentNotificationAdminMessage adminMessageNotification )
    {
        FevOffice fevOffice;

        fevOffice = FevLocalMain.getLocalMain().getFevOffice();
        fevOffice.setAssignmentNotification( adminMessageNotification );

        displayMemoOnFevOffice("FormeverAdminMemo", adminMessageNotification.getMemoID() );

    }

    /**
     * Forwards only when there is no communication failure, the local is logged into the cloud and
     * the alert level is at least 3; at level 2, for example, nothing is sent.
     */
    private void processLogLines( FevAssignmentNotificationLogLines assignmentNotificationLogLines )
    {
        if( ! communicationFailure && FevLocalMain.getLocalMain().isLoggedIntoCloud() )
        {
            int alertLevel = assignmentNotificationLogLines.getAlertLevel();

            if( alertLevel >= 3 )
            {
                FevLocalCloudManagementServices localCloudManagementSerives = FevLocalMain.getLocalMain().getFevLocalCloudManagementServices();

                localCloudManagementSerives.logLines(   FevLocalMain.getLocalMain().getAccountName(),
                                                        FevLocalMain.getLocalMain().getDirectorInfo().getDirectorCode().toString(),
                                                        assignmentNotificationLogLines.getLogLines() );
            }
            
        }
    }
    
    /**
     * Does nothing if the office is not initialized. Otherwise it builds a layout memo tagged with
     * memoID, which removeMemoFromFevOffice later matches, then brings the office forward, shows
     * and repaints the memo, makes the memo's clerk the end of the event chain, and updates the
     * office.
     */
    public void displayMemoOnFevOffice( String layoutMemoID, String memoID )
    {
        FevOffice memoOffice;

        memoOffice = FevLocalMain.getLocalMain().getFevOffice();

        if( memoOffice.isInitialized() )
        {   
            FevLayoutMemo layoutMemo;
            
            layoutMemo = new FevLayoutMemo(memoOffice, layoutMemoID, memoID );
            layoutMemo.setMemoTag(memoID);

            memoOffice.moveToFrontOfCurrentLayer( );

            memoOffice.displayMemo(layoutMemo, 13, new FevString(memoID));
            layoutMemo.repaint();

            FevLocalMain.getLocalMain().getFevEventHandler().makeClerkEndOfChain( layoutMemo.getFevClerk( ) );

            FevLocalMain.getLocalMain().getFevOffice().updateFevOfficeIfNecessary();
        }
    }

    /**
     * Matches on the tag set through setMemoTag in displayMemoOnFevOffice.
     */
    private void removeMemoFromFevOffice( String memoTag )
    {
        FevOffice fevOffice = FevLocalMain.getLocalMain().getFevOffice();

        fevOffice.removeMemo( new FevString(memoTag) );
    }

    /**
     * The flag is set before the memo is shown and the office clerk is put into the closed state,
     * so any notification already queued behind this one is filtered out.
     */
    private void processCommunicationsFailure( FevAssignmentNotificationCommunicationFailure communicationsFailureNotification )
    {
	FevLocalMain.getLocalMain().getFevEventDispatcher().stopStateSaveTimer( );

        communicationFailure = true;
        Log.logIfAssignmentDebugOn("Local Management Process: Displaying communications failure memo.");
	FevOffice fevOffice = FevLocalMain.getLocalMain().getFevOffice( );
        FevOfficeClerk officeClerk = (FevOfficeClerk) fevOffice.getFevClerk();
        
        officeClerk.setMachineStateExplicitly(FevClerk.STATE_CLOSED);
	displayMemoOnFevOffice("CommunicationsFailureMemo", communicationsFailureNotification.getMemoID() );
    }

    /**
     * Exits the JVM with status 0 straight away, so nothing reads fatalError on this path.
     */
    private void processMissionCriticalThreadDeath( FevAssignmentNotificationMissionCriticalThreadDeath missionCriticalThreadDeath )
    {
	FevLocalMain.getLocalMain().getFevEventDispatcher().stopStateSaveTimer( );

	fatalError = true;

	System.exit( 0 );
    }
    
    /**
     * Clears the script-mode clerk and logs every line. If the user opted in, it sends a crash
     * report of the lines joined by newlines. It then shows the fatal error memo and puts the
     * office clerk into the closed state.
     */
    private void processFatalError( FevAssignmentNotificationFatalError fatalErrorAssignmentNotification )
    {
	FevLocalMain.getLocalMain().getFevEventDispatcher().stopStateSaveTimer( );

	fatalError = true;

	FevOffice fevOffice = FevLocalMain.getLocalMain().getFevOffice( );

        // Keep any other processes from doing any script mode processing.
        FevLocalMain.getLocalMain().getFevEventHandler().setScriptModeClerk(null);

        ArrayList<String> logLines = fatalErrorAssignmentNotification.getLogLines( );

        for( int i = 0; i < logLines.size(); i++ )
        {
            String logLine = logLines.get(i);

            Log.infoBad(logLine);
        }

        if( FevLocalMain.getLocalMain().isOptIn( ) )
        {
            FevStringBuilder sb = new FevStringBuilder();
            
            for( int i = 0; i < logLines.size(); i++ )
            {
                String logLine = logLines.get(i);

                sb.append(logLine);
                // No trailing newline: the lines "a" and "b" become "a\nb".
                if( i < logLines.size() - 1 )
                {
                    sb.append('\n');
                }
            }
        
            FevUsageInfo crashReport =
                new FevUsageInfo(   3,
                                        sb.toFevString(),
                                        new FevTimestamp() );
        
            fevOffice.handleCrashReport(crashReport);
        }        
        
	displayMemoOnFevOffice("FatalErrorMemo", fatalErrorAssignmentNotification.getMemoID() );

	FevOfficeClerk officeClerk = (FevOfficeClerk) fevOffice.getFevClerk();

	officeClerk.setMachineStateExplicitly(FevClerk.STATE_CLOSED);
    }

    /**
     * Handle 3007 is the only one accepted after a communication failure, so this path can still
     * close the local.
     */
    private void processShutdownConfirmation( FevAssignmentNotificationShutDownConfirmation shutDownConfirmation )
    {
        Log.logIfAssignmentDebugOn("Local Management Process: Hanlding shut down confirmation.");

	shuttingDown = true;
	closeThisLocalForBusiness( );
    }
    
    /**
     * The same saved-forms list goes first to the office and then to the local main.
     */
    private void processFormsSavedOnCentralNotification( FevAssignmentNotificationFormsSavedOnCentral formsSavedOnCentralNotification )
    {
        FevOffice fevOffice = FevLocalMain.getLocalMain( ).getFevOffice( );

	fevOffice.handleNotificationOfSavedForms( formsSavedOnCentralNotification.getSavedForms() );
	FevLocalMain.getLocalMain().handleNewForms( formsSavedOnCentralNotification.getSavedForms() );
    }
    
    /**
     * Without a communication failure, it saves the director state under the paint lock and then
     * shuts down the central message receiving assignment. If that throws a stream exception,
     * opt-in processing and the session and database shutdown are skipped. In every case, thread
     * monitoring is stopped, the log is closed and the frame exits through the splash.
     */
    private void closeThisLocalForBusiness( )
    {
	FevLocalMain localMain = FevLocalMain.getLocalMain( );
        FevOffice fevOffice = localMain.getFevOffice( );
        FevOfficeClerk officeClerk = fevOffice.getFevOfficeClerk( );

	localMain.getFevEventDispatcher().stopStateSaveTimer( );
	
        if( ! communicationFailure )
        {
	    FevPanel.seizePaintLock( );
	    try
	    {
		localMain.getFevOffice().storeDirectorState();
                // Director state storing is turned off after this final save.
                FevLocalMain.getLocalMain().getFevOffice().setStoreDirectorStateActive( false );
	    }
	    finally
	    {
		FevPanel.releasePaintLock( );
	    }
            
            // Shut down the central message receiving assignment.

            boolean communicationsProblem = false;
            try
            {
                officeClerk.shutDownCentralMessageReceivingAssignment( );
            }
            catch( FevStreamException e )
            {
                communicationsProblem = true;
            }

            if( ! communicationsProblem )
            {
                fevOffice.handleOptInProcessingUponClosingFormever( );

                Log.info( "Shutting down subsessions and the primary." );

                shutDownAllSessionsAndIfPrivateTheLocalDatabase();

                Log.info( "Local database shut down." );
            }
        }

        turnOffThreadMonitoring( );

        Log.info( "LOG END" );
        Log.getLogStream( ).closeLogPrintStream( );
        fevOffice.turnOffFrameAndBringUpFastSplashToExit( );
    }

    /**
     * Interrupts the monitoring thread and then polls every 100 ms until it reports itself shut
     * down. There is no timeout, and interruptions of this thread are swallowed.
     */
    private void turnOffThreadMonitoring()
    {
        FevLocalMain localMain = FevLocalMain.getLocalMain();
        Thread localMonitoringThread = localMain.getLocalThreadMonitoringProcess().getThread();

        localMonitoringThread.interrupt();

        for( ;; )
        {
            try
            {
                Thread.sleep(100);
            }
            catch( InterruptedException e )
            {
            }

            if( localMain.getLocalThreadMonitoringProcess().isShutDown() )
            {
                break;
            }
        }
    }

    /**
     * Shuts down sub-sessions first, then the primary login session, then the private database
     * outside cloud mode, and finally pauses for 2 s.
     */
    private void shutDownAllSessionsAndIfPrivateTheLocalDatabase( )
    {
        FevLocalMain localMain = FevLocalMain.getLocalMain( );

	localMain.shutDownAllSubSessions( );

        FevOffice fevOffice = localMain.getFevOffice( );
        FevOfficeClerk officeClerk = (FevOfficeClerk) fevOffice.getFevClerk( );
        FevClericalAssignment primaryAssignment =
                    (FevClericalAssignment)
                    officeClerk.getAssignment( FevVemp.LOGIN_VEMP );

        // Terminate the primary session, if any, and wait for its reply.
        if( primaryAssignment != null )
        {
            primaryAssignment.terminate( true );
            primaryAssignment.getReplyRequest();
        }

        // Only a database private to the local is shut down here.
        if( ! localMain.isCloudMode() )
        {
            Log.info( "Shutting down the private server database." );
            localMain.shutDownCentralInstanceMain( );
        }
        try
        {
            // The fixed 2-second pause runs in cloud mode too, and an interruption only shortens
            // it.
            Thread.sleep( 2000 );
        }
        catch( InterruptedException e )
        {
        }
    }

    // After a shutdown, a fatal error or a communication failure the process exits.
    protected boolean handleReturnCode(int returnCode, Throwable throwable)
    {
	// Every code returns false. Codes 1, 2 and 3 log the thread name and exit the JVM with status
	// 0 if a shutdown, fatal error or communication failure was flagged; codes 0 and 4 return
	// without logging.
	switch( returnCode )
	{
	case 1:
	    Log.info("Transitory thread (%s) was interrupted.", localManagementProcessThread.getName() );   
	    if (shuttingDown || fatalError || communicationFailure)
            {
                System.exit(0);
            }
	    return false;

        case 0:
	    return false;

        case 2:
            Log.info( throwable, "Transitory thread (%s) exited with an exception.", localManagementProcessThread.getName() );
	    if (shuttingDown || fatalError || communicationFailure)
            {
                System.exit(0);
            }
	    return false;
            
	case 3:
            Log.info( throwable, "Transitory thread (%s) exited with an error.", localManagementProcessThread.getName() );
	    if (shuttingDown || fatalError || communicationFailure)
            {
                System.exit(0);
            }
	    return false;
	    
	case 4:
	    return false;
	    
	default:
	    Log.fatal( "Unknown thread return code %d", returnCode );
	    return false;
	}
    }
}
