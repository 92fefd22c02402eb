/*
 * Adds per-instance state to a session: a sub-session number where 0 marks the primary session, a
 * salt returned by getFormeverCentralSalt, the slave threads started for it, and editing messages
 * gathered during its work and later handed to an execution context. Subclasses supply the
 * database state through getDBState.
 */
package com.lanrevel.database.common;

import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessage;
import com.lanrevel.text.editingmessages.FevEditingMessages;

import java.util.ArrayList;

public abstract class FevInstanceSession extends FevSession{

    private int subSessionNumber = 0; // the first - or main session
    private FevString sessionSalt; // this is a salt specially dedicated for session

    private ArrayList<FevSlaveThread> slaveThreads; // slave threads that are interrupted when the session's slaves are removed
    private FevEditingMessages editingMessages;

    public FevInstanceSession (int sessionType) {
        super(sessionType);
    }

    public boolean isPrimarySession(){return (subSessionNumber == 0);}

    public FevString getFormeverCentralSalt () {
        return sessionSalt;
    }

    public void setSessionSalt (FevString sessionSalt) {
        this.sessionSalt = sessionSalt;
    }

    public abstract FevDBState getDBState ();

    // ------------------------------------------------------------------------------------------

    static public boolean isValidLocalSessionType (int localSessionType) {
        // Accepts only types 1, 2 and 4; the local sub-session types 3, 5 and 6 and every central
        // type return false.
        switch (localSessionType) {
            case SESSION_TYPE_LOCAL_PRIMARY:
            case SESSION_TYPE_LOCAL_SUBSESSION:
            case SESSION_TYPE_LOCAL_SUBSESSION_REPORT:

            return true;
            default:
            return false;
        }
    }

    public int getSubSessionNumber() {
        return subSessionNumber;
    }

    public void setSubSessionNumber(int subSessionNumber) {
        this.subSessionNumber = subSessionNumber;
    }

    public void addSlaveThread (FevSlaveThread slaveThread){
        // The list is created on the first add, so it stays null for a session that never gets a
        // slave thread.
        if (slaveThreads == null)
            slaveThreads = new ArrayList<FevSlaveThread> ();

        slaveThreads.add(slaveThread);
    }

    /**
     * Interrupts each registered thread, then drops the list, so a later addSlaveThread starts a
     * fresh one; with no threads it only sets null.
     */
    public void removeAllSlaveThreads (){
        if (slaveThreads != null) {
            for (FevSlaveThread slaveThread:slaveThreads){
                slaveThread.interrupt();
            }
        }

        slaveThreads = null;
    }

    public void addErrorMessage (FevEditingMessage errorMessage) {
        if (editingMessages == null)
            editingMessages = new FevEditingMessages();
        editingMessages.addEditingMessage(errorMessage);
    }

    public void addErrorMessagesToProperties (FevExecutionContext executionContext) {
        // Nothing is passed to the context unless at least one message was added.
        if ((editingMessages != null) && editingMessages.hasMessages()) {
            executionContext.addEditingMessages(editingMessages);
        }
    }

}
