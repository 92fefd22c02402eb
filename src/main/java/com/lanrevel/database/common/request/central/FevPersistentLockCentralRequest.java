package com.lanrevel.database.common.request.central;

import com.lanrevel.database.central.lock.FevLock;
import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.central.status.FevAccountInstanceStatus;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevmain.FevMain;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * Asks central to seize, look up or release a persistent lock of the account.
 * The lock's name is the given prefix followed by the encoded account name.
 * The request is refused while the session maintenance lock is held.
 */
public class FevPersistentLockCentralRequest extends FevCentralRequest {
    
    /**
     * This one seizes a persistent lock.
     */
    public static final int PERSISTENT_LOCK_REQUEST_TYPE_SEIZE=3000;
    
    /**
     * This one checks on the current status of a persistent lock
     */
    public static final int PERSISTENT_LOCK_REQUEST_TYPE_INFO=3001;
    
    /**
     * Request type for sending a message.
     */
    public static final int PERSISTENT_LOCK_REQUEST_TYPE_SEND_MESSAGE=3002;
    
    /**
     * Request type for forcing a logout.
     */
    public static final int PERSISTENT_LOCK_REQUEST_TYPE_FORCE_LOGOUT=3003;
    
    /**
     * This one removes a lock that was seized earlier
     */
    public static final int PERSISTENT_LOCK_REQUEST_TYPE_RELEASE=3004;
    
    /**
     * This is the type of persistent lock request this is: 
     * seize, info, send message, force logout or release.
     */
    private int requestType;
    
    /**
     * This is the prefix of the persistent lock name we are working with
     */
    private String persistentLockNamePrefix;
     
    /**
     * This is a message to send.
     */
    private FevString message;
    
    /**
     * This is the message id to display on the client for the outcome of this request.
     */
    private String messageID;
    
    /**
     * This is the lock returned by central. (The lock's
     * name will be the prefix with the encoded account name.)
     * 
     * @see #persistentLockNamePrefix
     */
    private FevLock replyLock;

    /**
     * Detailed status of the account instance, sent back with the reply when present.
     */
    private FevAccountInstanceStatus accountInstanceStatus;
    
    /**
     * Vanilla constructor initializes the request handle.
     */
    public FevPersistentLockCentralRequest() {
        this.requestHandle=12;
    }
    
    /**
     * This is just a vanilla constructor
     * 
     * @param persistentLockNamePrefix
     * @param requestType
     * @param message 
     */
    public FevPersistentLockCentralRequest( String persistentLockNamePrefix, int requestType, FevString message ) {
        this(); // initializes the request handle
        this.persistentLockNamePrefix = persistentLockNamePrefix;
        this.requestType = requestType;
        this.message = message;
    }

    @Override
    public int processRequestOnFormeverCentral(FevCentralInstanceSession centralInstanceSession) {
        
        // The session maintenance lock would be held during maintenance tasks
        boolean seized=centralInstanceSession.getFevCentralInstanceMain().getSessionMaintenanceLock().tryLock();
        if(!seized){
            this.messageID="requestStoppedByMaintenance";
            return OK;
        }
        try{
            switch ( requestType ) {

                case PERSISTENT_LOCK_REQUEST_TYPE_SEIZE:
                    handleSeize(centralInstanceSession);
                    break;

                case PERSISTENT_LOCK_REQUEST_TYPE_INFO:
                    handleInfoRequest(centralInstanceSession);
                    break;

                case PERSISTENT_LOCK_REQUEST_TYPE_SEND_MESSAGE:

                    handleSendMessage(centralInstanceSession);
                    break;

                case PERSISTENT_LOCK_REQUEST_TYPE_FORCE_LOGOUT:

                    handleForceLogout(centralInstanceSession);
                    break;

                case PERSISTENT_LOCK_REQUEST_TYPE_RELEASE:

                    handleRelease(centralInstanceSession);
                    break;

                default:
                    Log.fatal("Unknown persistent lock request type: %d",requestType);
                    break;
            }
        }finally{
            centralInstanceSession.getFevCentralInstanceMain().getSessionMaintenanceLock().unlock();
        }
        return OK;
    }
    
    /**
     * This handles the seize lock case by asking the lock manager to add the
     * persistent lock. The lock returned by the lock manager is sent back.
     * 
     * @param centralInstanceSession 
     */
    private void handleSeize(FevCentralInstanceSession centralInstanceSession) {
        FevLock persistentLock=getPersistentLock(centralInstanceSession);
        replyLock= centralInstanceSession.getFevCentralInstanceMain().getLockManager().addLock(persistentLock);
        if(FevMain.getFevMain().isCloudExecution()) {
        }
    }
    
    /**
     * This asks the lock manager whether the persistent lock exists
     * and sends back what it returns.
     * 
     * @param centralInstanceSession 
     */
    private void handleInfoRequest(FevCentralInstanceSession centralInstanceSession) {
        FevLock persistentLock= getPersistentLock(centralInstanceSession);
        replyLock = centralInstanceSession.getFevCentralInstanceMain().getLockManager().doesPersistentLockExist(persistentLock);
        if(FevMain.getFevMain().isCloudExecution()) {
        }
    }
    
    /**
     * Sending a message does nothing on central.
     * 
     * @param centralInstanceSession 
     */
    private void handleSendMessage(FevCentralInstanceSession centralInstanceSession) {
    }
    
    /**
     * Returns the directors logged into the account; the list is always empty.
     * 
     * @param accountName the account of the directors being queried.
     * @return An empty list. 
     */
    private ArrayList<Integer> getLoggedInDirectors(FevAccountName accountName) {
        ArrayList<Integer> loggedDirectors = new ArrayList<Integer>();
        
        return loggedDirectors;
    }
    
    /**
     * Forcing a logout does nothing on central.
     *
     * @param centralInstanceSession force logout request
     */
    private void handleForceLogout(FevCentralInstanceSession centralInstanceSession) {

    }

    private void handleRelease(FevCentralInstanceSession centralInstanceSession) {
        FevLock persistentLock=getPersistentLock(centralInstanceSession);
        replyLock= centralInstanceSession.getFevCentralInstanceMain().getLockManager().removePersistentLock(persistentLock);
        if(FevMain.getFevMain().isCloudExecution()) {
        }
    }

    /**
     * To get the name of the lock, we take the prefix and append the
     * encoded account name for the account we are working with.
     * 
     * @param centralInstanceSession
     * @return 
     */
    private String getLockName( FevCentralInstanceSession centralInstanceSession ) {
        FevAccountName accountName = centralInstanceSession.getFevCentralInstanceMain().getFormeverAccountName();
        return persistentLockNamePrefix + accountName.encodeForURL();
    }
    
    /**
     * Builds the persistent lock for the account in the
     * {@link FevCentralInstanceSession} to which this request
     * is being sent. This is used by each of the processing methods.
     * 
     * @param centralInstanceSession the session to which this request is sent
     * @return a new lock owned by the session's director
     */
    private FevLock getPersistentLock( FevCentralInstanceSession centralInstanceSession ) {
        return new FevLock(
                getLockName(centralInstanceSession), 
                1, 
                centralInstanceSession.getDirectorNumber(), 
                centralInstanceSession.getDirectorName());
    }
    
    /**
     * We don't do anything with the session here.
     * 
     * @param localSession 
     */
    @Override
    public void processReply(FevLocalSessionForCentralService localSession) {
        
    }
    
    /**
     * Returns the lock we received from central.
     * 
     * @return the replyLock
     */
    public FevLock getReplyLock() {
        return replyLock;
    }
    
    /**
     * Returns the message id central sent back, or null when there is none.
     * 
     * @return the messageID
     */
    public String getMessageID() {
        return messageID;
    }

    /**
     * Returns the account instance status received from central.
     * 
     * @return the accountStatus
     */
    public FevAccountInstanceStatus getAccountStatus() {
        return accountInstanceStatus;
    }

    /**
     * Writes the request type, the lock name prefix and the message.
     * 
     * @param out The FevOutputStream to write the request onto. An exception is thrown in case of an IO error.
     * @throws FevStreamException 
     */
    @Override
    protected void writeRequestData(com.lanrevel.fevstream.FevOutputStream out) throws FevStreamException {
        out.writeInt(requestType);
        out.writeString(persistentLockNamePrefix);
        out.writePossiblyNullFevString(this.message);
    }
    
    /**
     * This just rebuilds the fields
     * 
     * @param in The FevInputStream to read the session data from.
     * @throws FevStreamException 
     */
    @Override
    public void readRequestData(com.lanrevel.fevstream.FevInputStream in) throws FevStreamException {
        requestType = in.readInt();
        persistentLockNamePrefix = in.readString();
        message = in.readPossiblyNullFevString();
    }
    
    /**
     * This writes out the lock that we pass back to the client, the message id
     * and the account instance status.
     * 
     * @param out The FevOutputStream to write the reply onto. An exception is thrown in case of an IO error.
     * @throws FevStreamException 
     */
    @Override
    protected void writeReplyData(com.lanrevel.fevstream.FevOutputStream out) throws FevStreamException {
        boolean replyLockIsNull=replyLock==null;
        out.writeBoolean(replyLockIsNull);
        if(!replyLockIsNull){
            replyLock.write(out);
        }
        out.writePossiblyNullString(messageID);
        boolean instanceStatusIsNull=accountInstanceStatus==null;
        out.writeBoolean(instanceStatusIsNull);
        if(!instanceStatusIsNull){
            accountInstanceStatus.write(out);
        }
    }
    
    /**
     * Reads back the lock, the message id and the account instance status.
     * 
     * @param in The FevInputStream to read the reply data from.
     * @throws FevStreamException 
     */
    @Override
    protected void readReplyData(com.lanrevel.fevstream.FevInputStream in) throws FevStreamException {
        boolean replyLockIsNull=in.readBoolean();
        replyLock=null;
        if(!replyLockIsNull){
            replyLock=FevLock.constructDBLockFromInputStream(in);
        }
        messageID=in.readPossiblyNullString();
        boolean instanceStatusIsNull=in.readBoolean();
        if(!instanceStatusIsNull){
            accountInstanceStatus= new FevAccountInstanceStatus(in);
        }
    }
    
    @Override 
    public String toString() {
        return "Persistent lock request";
    }
}
