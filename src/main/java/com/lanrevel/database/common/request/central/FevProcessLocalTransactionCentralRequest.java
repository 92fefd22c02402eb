package com.lanrevel.database.common.request.central;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.transaction.FevClientTransactionActionReply;
import com.lanrevel.database.common.transaction.FevLocalTransaction;
import com.lanrevel.database.common.transaction.FevLocalTransactionAction;
import com.lanrevel.database.common.transaction.FevLocalTransactionAddFormAction;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.util.Log;

/**
 * This request transfers a {@link FevLocalTransaction} to central for processing in
 * the {@link FevCentralInstanceSession}.
 */
public class FevProcessLocalTransactionCentralRequest extends FevCentralRequest {

    /**
     * This is the transaction to send to central
     */
    private FevLocalTransaction localTransaction;
    
    /**
     * This is an array of replies. The local session processes them.
     */
    private FevClientTransactionActionReply[] replies;
    
    /**
     * Indicates whether the user clicked the post and new button when this post
     * was done.
     */
    private boolean postAndNew=false;
    
    /**
     * Vanilla constructor
     */
    public FevProcessLocalTransactionCentralRequest() {
        requestHandle = 8;
    }

    /**
     * Constructor that calls {@link #FevProcessLocalTransactionCentralRequest()} and then sets the {@link #localTransaction}
     * 
     * @param localTransaction
     */
    public FevProcessLocalTransactionCentralRequest(FevLocalTransaction localTransaction) {
        this();
        this.localTransaction = localTransaction;
    }

    /**
     * Processing local transactions needs the database write lock.
     * This call seizes it.
     */
    @Override
    protected void seizeDatabaseOperationsLock(){
        FevCommonMain.getFevCentralInstanceMainFromCurrentThread().getFevIndeliBase().getDatabaseOperationLock().seizeForWriting();
    }

    /**
     * Processing local transactions needs the database write lock.
     * This call releases it.
     */
    @Override
    protected void releaseDatabaseOperationsLock(){
        FevCommonMain.getFevCentralInstanceMainFromCurrentThread().getFevIndeliBase().getDatabaseOperationLock().releaseFromWriting();
    }

    /**
     * Processes the {@link #localTransaction} in the central session.
     * 
     * @param centralInstanceSession
     * @return always zero
     */
    @Override
    public int processRequestOnFormeverCentral(FevCentralInstanceSession centralInstanceSession) {
        replies = centralInstanceSession.processLocalTransaction(localTransaction);
        return OK;
    }
    
    /**
     * This processes the database versions of the replies and the add actions. Because the replies
     * and the actions correspond, a valid reply to an add action gives that action
     * its database state and, if returned, its sequence.
     * 
     * @param localSession 
     */
    @Override
    public void processReply(FevLocalSessionForCentralService localSession){
        long dbVersion=-1;
        for(int actionIndex=0; actionIndex<replies.length; actionIndex++) {
            FevLocalTransactionAction action = localTransaction.getAction(actionIndex);
            FevClientTransactionActionReply reply = replies[actionIndex];
            FevDBState formDBState = new FevDBState(localTransaction.getPeriodIndex(), reply.getDBVersion());
            if (dbVersion < reply.getDBVersion()) {
                dbVersion = reply.getDBVersion();
            } else {
                Log.fatal("Expected versions to be in ascending order.");
            }
            if(!reply.isValid() || action.getActionHandle() != 0)
                continue;

            FevLocalTransactionAddFormAction addAction = (FevLocalTransactionAddFormAction)action;
            addAction.setDBState(formDBState);

            // handle the returned sequence
            if (reply.getSequenceCode() != null) {
                if (action.getActionHandle() != 0) {
                    Log.fatal("Sequence returned for non add action. (%s)",reply);
                } else {
                    addAction.setSequence(reply.getSequenceCode());
                }
            }
        }
        if(dbVersion == -1)
            Log.fatal("No versioned actions returned.");
        localSession.setDBVersion(dbVersion);
        FevLocalMain.getLocalMain().setDBVersion(dbVersion);
    }

    public boolean isPostAndNew() {
        return postAndNew;
    }

    public void setPostAndNew(boolean postAndNew) {
        this.postAndNew = postAndNew;
    }
    
    /**
     * These are the replies coming from the {@link FevCentralInstanceSession#processLocalTransaction(FevLocalTransaction)} 
     * method that processed the {@link #localTransaction}.
     * 
     * @return the replies
     */
    public FevClientTransactionActionReply[] getReplies() {
        return replies;
    }

    public FevLocalTransaction getClientTransaction() {
        return localTransaction;
    }
    
    /**
     * This sends out the {@link #localTransaction} to central.
     * 
     * @param out The FevOutputStream to write the request onto. An exception is thrown in case of an IO error.
     * @throws FevStreamException 
     */
    @Override
    protected void writeRequestData(com.lanrevel.fevstream.FevOutputStream out) throws FevStreamException {
        out.writeMarker((short)5100);
        localTransaction.write(out);
        out.writeBoolean(postAndNew);
        out.writeMarker((short)5101);
    }
    
    /**
     * This reads in the client transaction that was passed to central
     * 
     * @param in The FevInputStream to read the session data from.
     * @throws FevStreamException 
     */
    @Override
    public void readRequestData(com.lanrevel.fevstream.FevInputStream in) throws FevStreamException {
        in.readMarker((short)5100);
        localTransaction = FevLocalTransaction.constructDBClientTransactionFromInputStream(in);
        postAndNew = in.readBoolean();
        in.readMarker((short)5101);
    }
    
    /**
     * This writes the replies to the local transaction back to the client.
     * 
     * @param out The FevOutputStream to write the reply onto. An exception is thrown in case of an IO error.
     * @throws FevStreamException 
     */
    @Override
    protected void writeReplyData(com.lanrevel.fevstream.FevOutputStream out) throws FevStreamException {
        out.writeMarker((short)5525);
        out.writeInt(replies.length);
        for (int i = 0; i < replies.length; i++) {
            replies[i].write(out);
        }        
        out.writeBoolean(postAndNew);
        out.writeMarker((short)5526);
    }    
    
    /**
     * This converts the streamed replies back into the replies
     * 
     * @param in The FevInputStream to read the reply data from.
     * @throws FevStreamException 
     */
    @Override
    protected void readReplyData(com.lanrevel.fevstream.FevInputStream in) throws FevStreamException {
        in.readMarker((short)5525);
        int numberReplyStrings = in.readInt();
        replies = new FevClientTransactionActionReply[numberReplyStrings];
        for (int i = 0; i < numberReplyStrings; i++) {
            replies[i] = FevClientTransactionActionReply.constructDBClientTransactionActionReplyFromInputStream(in);
        }
        postAndNew = in.readBoolean();
        in.readMarker((short)5526);
    }    
    
    @Override
    public String toString() {
        return "Process Client Transaction Request";
    }
}
