/*
 * Runs one request at a time and blocks the caller until that request's reply arrives.
 * assignRequest checks that local requests run locally and central ones on Formever Central,
 * queues the request, then waits on the reply pipe for that same object. For central work, run
 * handles a single request per assignment: it sends an open, the request and a close over one
 * local session, processes their replies in that order, posts the request as the reply, then
 * disconnects and removes the sub-session. Local work falls through to the base run, and
 * processRequestOnClient posts each result to the reply pipe.
 */
package com.lanrevel.database.local.assignment;

import com.lanrevel.database.common.request.FevRequest;
import com.lanrevel.database.common.request.central.FevCentralRequest;
import com.lanrevel.database.common.request.central.FevCloseSessionCentralRequest;
import com.lanrevel.database.common.request.central.FevOpenSessionCentralRequest;
import com.lanrevel.database.common.request.local.FevLocalRequest;
import com.lanrevel.database.common.request.notification.FevAssignmentNotification;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevMicroManagedAssignment extends FevAssignment implements Runnable
{
    public static final String MICRO_MANAGED_THREAD_NAME_PREFIX = "Micro Manged Assignment: ";
    private boolean terminated = false;
    /**
     * 0 means assignRequest waits for the reply without limit; a positive value bounds each wait
     * on the reply pipe.
     */
    private int waitTime = 0;

    public FevMicroManagedAssignment(long dbVersion, FevVemp staffer, FevString taskDescription)
    {
        super(dbVersion, staffer, taskDescription);

        if ( Log.isAssignmentDebug() )
            Log.info("Micro managed assignment started. Job: %s Vemp: %s ", taskDescription, staffer);

        // Thread names carry the prefix plus the staffer's name.
        localThread.setName(MICRO_MANAGED_THREAD_NAME_PREFIX + staffer.getName());
    }

    public void setWaitTime(int ms)
    {
        waitTime = ms;
    }

    public void terminate()
    {
        // For central assignments this only sets the flag; local ones use the base class
        // termination.
        if ( isPerformOnFormeverCentral() )
        {
            if ( Log.isAssignmentDebug() )
                Log.info("Micro managed assignment terminated. Job: %s Vemp: %s ", getJobDescription(), getStaffer());

            terminated = true;
        }
        else
        {
            super.terminate();
        }
    }

    public void assignRequest(FevRequest r)
    {
        if ( ! isStarted() )
            Log.fatal("Assistant (%s) not started. Has been assigned a request - %s", this, r);

        // A request must match the assignment's mode: local requests only on local assignments,
        // everything else only on central ones.
        boolean request_local_to_request_central = (r instanceof FevLocalRequest) && isPerformOnFormeverCentral();

        if (request_local_to_request_central)
            Log.fatal("Local request cannot be performed on Formever Central. [%s]", r);

        boolean request_central_to_request_local = (! (r instanceof FevLocalRequest) ) && (! isPerformOnFormeverCentral() );

        if (request_central_to_request_local )
            Log.fatal("Central request cannot be performed locally. [%s]", r);

        r.setAssignmentStaffer(getStaffer());
        requestPipe.put(r);

        // Blocks until the worker puts this request's reply; a late reply to an earlier request is
        // passed over. With a positive waitTime it may return on timeout before the reply. The
        // reply itself is not returned.
        try
        {
            FevRequest reply;
            do
            {
                if ( waitTime > 0 )
                    reply = replyPipe.get(waitTime);
                else
                    reply = replyPipe.get();
            }
            while ( reply != null && reply != r );
        }
        catch(InterruptedException ie)
        {
            Log.fatal("Micro managed assignment was interrupted (%s).", r);
        }
    }

    public void run()
    {
        if ( isPerformOnFormeverCentral() )
        {
            FevCentralRequest r = null;
            try
            {
                // Exactly one request is taken from the pipe; the rest of this branch serves only
                // that request.
                r = (FevCentralRequest) requestPipe.get();
            }
            catch(InterruptedException ie)
            {
                Log.fatal("Exception not handled " + ie);
            }

            FevLocalSessionForCentralService localSession = getLocalSession();

            // Streams must be set up before anything is sent to the cloud.
            localSession.setUpStreams();

             FevOpenSessionCentralRequest open = localSession.getOpenSessionRequest();

             // All three requests are sent before any reply is read.
             localSession.sendRequestToCloud(this, open);
             localSession.sendRequestToCloud(this, r);

             // MicroManged Assignments are responsible for the close

             FevCloseSessionCentralRequest c = new FevCloseSessionCentralRequest();
             // The close request carries this assignment's database version.
             c.setRequestDBVersion(getDBVersion());

             localSession.sendRequestToCloud(this, c);

             try
             {
                 // Replies are processed in the same order the requests were sent.
                 localSession.processReply(this, open);
                 localSession.processReply(this, r);
                 localSession.processReply(this, c);
             }
             catch(FevStreamException e)
             {
                Log.fatal("Exception (%s) processing micro managed request", e);
             }

            // Posting the request object itself is what ends the loop in assignRequest, which
            // waits for reply == r.
            replyPipe.put(r);

             localSession.disconnect(this);
             // The sub-session is disconnected before it is removed from the main process.
             FevLocalMain.getLocalMain().removeSubSession(localSession);

        }
        else
        {
            super.run();
        }
    }

    protected void processRequestOnFormeverCentralAndHandleReply(FevCentralRequest request)
    {
        if ( Log.isAssignmentDebug() )
            Log.info("*****************Micromanaged assignment sending request to formever central: %s\n", request);

        getLocalSession().processRequestOnFormeverCentralAndProcessReply(request, this);

        if ( Log.isAssignmentDebug() )
            Log.info("*****************Micromanaged assignment received reply to request sent to formever central: %s\n", request);

        // Open-session requests are not posted; only the request the caller assigned releases it.
        if ( ! request.isOpenSessionRequest() )
            replyPipe.put(request);
    }

    protected void processRequestOnClient(FevLocalRequest request)
    {
        getLocalSession().processRequestOnClient(request, this);
        // Posting the request lets the caller blocked in assignRequest return.
        replyPipe.put(request);
    }

    /**
     * Progress notifications are discarded for micro-managed work.
     */
    public void reportProgressToSupervisor(FevAssignmentNotification fan)
    {
    }

    protected void handleBadConnection(FevOpenSessionCentralRequest req)
    {
        // A failed connection is fatal here.
        Log.fatal("Error trying to connet assignment %s", this);
    }
}
