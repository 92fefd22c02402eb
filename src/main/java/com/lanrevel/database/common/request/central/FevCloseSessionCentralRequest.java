/*
 * Handles the request that ends a session. It carries no payload in either direction, every path
 * of processRequestOnFormeverCentral returns END_SESSION, and it skips the database lock.
 */
package com.lanrevel.database.common.request.central;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.database.local.assignment.FevAssignment;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.util.Log;

public class FevCloseSessionCentralRequest extends FevCentralRequest {

    public FevCloseSessionCentralRequest() {
        requestHandle = FevCentralRequest.CLOSE_SESSION_CENTRAL_REQUEST;
    }

    /**
     * Returns END_SESSION whatever the arguments.
     */
    public int processRequestOnClient(FevLocalSessionForCentralService localSession, FevAssignment assistant) {
        return END_SESSION;
    }

    @Override
    public int processRequestOnFormeverCentral(FevCentralInstanceSession centralInstanceSession) {
        if (centralInstanceSession == null) {
            Log.infoInterest("Close session has null central instance session");
            return END_SESSION;
        }
        if (centralInstanceSession.getFevCentralInstanceMain() == null) {
            Log.infoInterest("Close session has null instance");
            return END_SESSION;
        }
        if (!centralInstanceSession.isPrimary()) {
            return END_SESSION;
        }
        return END_SESSION;
    }

    @Override
    protected void seizeDatabaseOperationsLock() {
        // do nothing
    }

    @Override
    protected void releaseDatabaseOperationsLock() {
        // do nothing
    }

    @Override
    public void processReply(FevLocalSessionForCentralService localSession) {
    }

    @Override
    protected void writeRequestData(FevOutputStream out) throws FevStreamException {
    }

    @Override
    public void readRequestData(FevInputStream in) throws FevStreamException {
    }

    @Override
    protected void writeReplyData(FevOutputStream out) throws FevStreamException {
    }

    @Override
    protected void readReplyData(FevInputStream in) throws FevStreamException {
    }

    @Override
    public String toString() {
        return "Session Close Request";
    }
}
