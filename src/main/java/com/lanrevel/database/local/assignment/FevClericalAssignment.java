/*
 * Runs requests for a supervising clerk on the assignment's worker thread. assignRequest stamps
 * the staffer on a request and queues it on the request pipe. The processing methods then run it
 * on central or on the client through the local session. Results take one of three paths: a
 * notify-upon-reply request goes to the reply pipe for a caller blocked in getReplyRequest; in
 * local-management mode results are filtered by request handle; otherwise they go as a finished
 * event to the clerk on the AWT dispatch thread. handleFormCodeReservation shows the blocking
 * pattern: set notify-upon-reply, assign, then wait on the reply pipe.
 */
package com.lanrevel.database.local.assignment;

import com.lanrevel.database.common.request.FevRequest;
import com.lanrevel.database.common.request.central.FevCentralRequest;
import com.lanrevel.database.common.request.central.FevFormLockCentralRequest;
import com.lanrevel.database.common.request.central.FevOpenSessionCentralRequest;
import com.lanrevel.database.common.request.local.FevLocalRequest;
import com.lanrevel.database.common.request.notification.FevAssignmentNotification;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.event.fevevent.FevAssignmentFinishedEvent;
import com.lanrevel.fevgdi.event.fevevent.FevAssignmentNotificationEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevClericalAssignment extends FevAssignment implements Runnable
{
    /**
     * Only read and written through the accessors here.
     */
    private boolean normalTermination = false;
    /**
     * Read when each result is sent, so reassignToNewSupervisor redirects later results, including
     * those for requests already queued.
     */
    private FevClerk supervisorClerk;
    private boolean sendToLocalManagement = false;

    public FevClericalAssignment(FevClerk clerk, FevVemp vemp , FevString jobDescription)
    {
        super(clerk.getDBVersion(), vemp, jobDescription);

        supervisorClerk = clerk;

        localThread.setName("Clerical Assignment: " + getDescription());
    }

    public boolean isSendToLocalManagement()
    {
        return sendToLocalManagement;
    }

    public void setSendToLocalManagement(boolean toLocal)
    {
        // Local-management routing is only allowed for assignments that run on Formever Central.
        if (toLocal && ! isPerformOnFormeverCentral())
            Log.fatal("Cannot set local assignement to sent to local management.");

        sendToLocalManagement = toLocal;
    }

    public void reassignToNewSupervisor(FevClerk clerk)
    {
        supervisorClerk  = clerk;
    }
    
    public boolean isNormalTermination()
    {
        return normalTermination;
    }
    
    public void setNormalTermination(boolean nt)
    {
        normalTermination = nt;
    }

    public void assignRequest(FevRequest r)
    {
        Log.logIfAssignmentDebugOn("Assignment(%s): Assigned request: %s", getDescription(), r.toString());

        // Requests may only be queued after the worker has started.
        if ( ! isStarted() )
            Log.fatal("Assistant (%s) not started. Has been assigned a request - %s", this, r);
            
        // The staffer is stamped before queuing so the worker sees it when it takes the request.
        r.setAssignmentStaffer(getStaffer());
        requestPipe.put(r);
    }

    protected void processRequestOnFormeverCentralAndHandleReply(FevCentralRequest request)
    {
        // Open and close session requests are left out of this logging.
        if ( ! request.isOpenSessionRequest() && ! request.isCloseSessionRequest() && Log.assignmentDebugFlag )
        {
            Log.info("*****************Clerical assignment sending request to formever central: %s\n", request);
        }

        getLocalSession().processRequestOnFormeverCentralAndProcessReply(request, this);
 
        // Requests flagged notify-upon-reply are handed back through the reply pipe instead of
        // being sent as events, so exactly one of the two paths is taken for each request.
        if ( request.isNotifyUponReply() )
        {
            if ( ! request.isOpenSessionRequest() && ! request.isCloseSessionRequest()  )
            {
                Log.logIfAssignmentDebugOn("******************Clerical assignment received reply (%s). Putting into reply pipe. \n", request);
            }
        
            replyPipe.put(request);
        }
        else
        {
            if ( ! request.isOpenSessionRequest() && ! request.isCloseSessionRequest() )
            {
                Log.logIfAssignmentDebugOn("******************Clerical assignment received reply (%s). Sending to supervisor. \n", request);
            }
        
            sentTaskResultsToSupervisor(request);
        }
    }

     /**
      * Blocks without a time limit; returns null if the thread is interrupted while waiting.
      */
     public FevRequest getReplyRequest()
     {
        FevRequest r = null;

        try
        {
            r = replyPipe.get();
        }
        catch(InterruptedException ie)
        {
            // Interrupted while waiting; null is returned.
        }
            
        return r;
     }
     
     /**
      * Same as above, but waits at most the given milliseconds; still null if interrupted.
      */
     public FevRequest getReplyRequest(int timeToWaitInMilliseconds)
     {
        FevRequest r = null;
        
        try
        {
            r = replyPipe.get(timeToWaitInMilliseconds);
        }
        catch(InterruptedException ie)
        {
            // No Op.
        }
        
        return r;
     }

    protected void processRequestOnClient(FevLocalRequest request)
    {
        getLocalSession().processRequestOnClient(request, this);

        // Local request results always go to the supervisor; they never use the reply pipe.
        sentTaskResultsToSupervisor(request);
    }

    public void reportProgressToSupervisor(FevAssignmentNotification fan)
    {
        // Progress goes the same way as results: to the local management process, or as an event
        // to the supervising clerk.
        if ( isSendToLocalManagement() )
        {
            FevLocalMain.getLocalMain().getLocalManagementProcess().sendAssignmentNotification(fan);
        }
        else
        {
            FevAssignmentNotificationEvent e = new FevAssignmentNotificationEvent(fan, supervisorClerk, FevEvent.COMMAND_ASSIGNMENT_NOTIFICATION);

            FevLocalMain.getLocalMain().getFevEventHandler().processEventInAWTEventDispatchThread(e);
        }
    }

    public void sentTaskResultsToSupervisor(FevRequest r)
    {
        // In local-management mode a request with handle 1 is dropped silently, and every other
        // case shown here logs a fatal error.
        if ( sendToLocalManagement )
        {
            if ( r.getRequestHandle() == 1 )
            {
                return;
            }
            else if ( r.isGetCentralMessageRequest() )
            {
                Log.fatal("Should handle the returning message request here. It should have been trapped by the close procedure.");
            }
            else if ( r.getRequestHandle() == 2 )
            {
                Log.fatal("Close request should not be directed to local management as the shutdown should have trapped this.");
            }
            else if ( r.getRequestHandle() == 100 )
            {
                Log.fatal("This should never happen. No local assignment is ever flagged as sent to local managment.");
            }
            else
            {
                Log.fatal("Unknown request type: %s", r);
            }
        }
        else
        {
            FevClerk clerk = supervisorClerk;

            if (r.getRequestHandle()   == 104)
            {
                // These replies go to the office's clerk instead of the supervisor.

                clerk = FevLocalMain.getLocalMain().getFevOffice().getFevClerk();
            }

            FevAssignmentFinishedEvent e = new FevAssignmentFinishedEvent(r, clerk, FevEvent.COMMAND_ASSIGNMENT_FINISHED);
            // The event carries the job description along with the request so the receiving clerk
            // can tell which assignment it came from.
            e.setJobDescription(getJobDescription());

            FevLocalMain.getLocalMain().getFevEventHandler().processEventInAWTEventDispatchThread(e);
        }
    }

     /**
      * A failed connection is reported to the supervisor like any finished open-session request.
      */
     protected void handleBadConnection(FevOpenSessionCentralRequest request)
     {
        sentTaskResultsToSupervisor(request);
     }

     public String toString()
     {
         String s  = String.format("Clerical Assistant %s to clerk %s.", getStaffer(), supervisorClerk.getName());

         return s;
     }

     /**
      * Synchronous: blocks until the worker puts the lock reply on the reply pipe.
      */
     protected FevFormLockCentralRequest handleFormCodeReservation(FevString formType, FevString formCode, boolean newForm, boolean release, int periodIndex)
     {
        FevFormLockCentralRequest fr = new FevFormLockCentralRequest(formType, formCode, newForm, release, periodIndex);
        fr.setNotifyUponReply(true);

        assignRequest(fr);

        // Null if the wait is interrupted.
        FevFormLockCentralRequest fr2 = (FevFormLockCentralRequest) getReplyRequest();

        return fr2;
     }

}
