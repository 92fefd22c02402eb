/*
 * Defines the shared request frame and the round trip for every request a local process sends to
 * the central side. On the local side, the constructor takes the account name and token from the
 * local main. The send methods stamp the calling thread's database version, write the request,
 * then read reply frames: interim notifications go to the assignment's supervisor, and a final
 * frame fills the reply data and triggers processReply. On the central side,
 * constructFevCentralRequestFromInputStream reads the handle, builds the matching subclass and
 * lets readRequest fill the shared fields. processCentralRequest then runs the subclass work under
 * the database lock, and the reply is written either encrypted to a reply socket or plain to a
 * channel socket. Each writer and its reader must keep the same order of markers and fields.
 */
package com.lanrevel.database.common.request.central;

import com.lanrevel.database.central.FevDataBaseVersionController;
import com.lanrevel.database.central.FevRequestHandler;
import com.lanrevel.database.central.indelibase.FevIndeliBase;
import com.lanrevel.database.central.session.FevCentralInstancePrimarySession;
import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.FevVersionedThread;
import com.lanrevel.database.common.request.FevRequest;
import com.lanrevel.database.common.request.notification.FevAssignmentNotification;
import com.lanrevel.database.common.request.notification.FevAssignmentNotificationCommunicationFailure;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.database.local.assignment.FevAssignment;
import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevmain.FevMain;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.localcloud.crypto.FevCryptographyEngine;
import com.lanrevel.localcloud.localmanagement.FevLocalManagementProcess;
import com.lanrevel.localcloud.timeServices.FevLocalTimeServices;
import com.lanrevel.tcpip.FevCloudReplySocket;
import com.lanrevel.tcpip.mulitplexor.FevCloudChannelSocketForLocal;
import com.lanrevel.tcpip.mulitplexor.FevLocalChannelSocketForCloud;
import com.lanrevel.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.Date;

/**
 * Subclasses set requestHandle in their constructor and supply the payload through the four
 * read/write hooks, plus the central-side work and the local-side reply handling.
 */
public abstract class FevCentralRequest extends FevRequest {

    /**
     * These handle bytes travel on the wire right after marker 8680, and
     * getFevCentralRequestFromHandle maps them back to subclasses, so a value must not change once
     * peers use it.
     */
    public static final byte OPEN_SESSION_CENTRAL_REQUEST = 1;
    public static final byte CLOSE_SESSION_CENTRAL_REQUEST = 2;
    public static final byte VERSION_CENTRAL_REQUEST = 3;
    public static final byte GET_ALL_MASTER_FORMS_INFO_CENTRAL_REQUEST = 4;
    public static final byte ADD_MASTER_FORM_CENTRAL_REQUEST = 5;
    public static final byte ADD_CALENDAR_FORMS_CENTRAL_REQUEST = 6;
    public static final byte GET_CALENDAR_FORMS_CENTRAL_REQUEST = 7;
    public static final byte PROCESS_CLIENT_TRANSACTION_CENTRAL_REQUEST = 8;
    public static final byte GET_FORM_CHANGE_HISTORY_CENTRAL_REQUEST = 9;
    public static final byte GET_CENTRAL_STATS_CENTRAL_REQUEST = 10;
    public static final byte FORM_LOCK_CENTRAL_REQUEST = 11;
    public static final byte PERSISTENT_LOCK_CENTRAL_REQUEST = 12;
    public static final byte BATCH_FORM_LOCK_CENTRAL_REQUEST = 13;
    public static final byte LIST_CENTRAL_REQUEST = 14;
    public static final byte DISPLAY_LIST_CENTRAL_REQUEST = 15;
    public static final byte GET_DISPLAY_LIST_MEMBER_CENTRAL_REQUEST = 16;
    public static final byte EXECUTE_PROCEDURE_CENTRAL_REQUEST = 17;
    public static final byte READ_DIRECTOR_PERSISTENT_PROPERTY_CENTRAL_REQUEST = 18;
    public static final byte WRITE_DIRECTOR_PERSISTENT_PROPERTY_CENTRAL_REQUEST = 19;
    public static final byte REPORT_DATA_CENTRAL_REQUEST = 20;
    public static final byte GET_LOGIN_INFO_CENTRAL_REQUEST = 21;
    public static final byte GET_DATA_FORM_CENTRAL_REQUEST = 22;
    public static final byte GET_CENTRAL_MESSAGE_CENTRAL_REQUEST = 23;
    public static final byte GET_DIRECTOR_DATA_FORM_CENTRAL_REQUEST = 24;
    public static final byte GET_MASTER_FORM_USAGE_CENTRAL_REQUEST = 25;
    public static final byte VERIFY_USBKEY_CENTRAL_REQUEST = 26;
    public static final byte ASSET_DATA_CENTRAL_REQUEST = 27;
    public static final byte MASTER_FORM_VERSION_CENTRAL_REQUEST = 28;
    public static final byte EXPORT_DATA_CENTRAL_REQUEST = 29;
    public static final byte GET_ATTACHMENT_INFO_CENTRAL_REQUEST = 30;
    public static final byte START_PRIVATE_SERVER_CENTRAL_REQUEST = 31;
    public static final byte DICTIONARY_CENTRAL_REQUEST = 32;
    public static final byte TRANSLATION_CENTRAL_REQUEST = 33;
    public static final byte EMAIL_CENTRAL_REQUEST = 34;
    public static final byte GET_MASTER_FORM_CENTRAL_REQUEST = 35;
    public static final byte COPY_DIRECTOR_PROPERTIES_CENTRAL_REQUEST = 36;
    public static final byte LIST_ALL_DIRECTORS_CENTRAL_REQUEST = 37;
    public static final byte GET_ALL_DIRECTOR_GROUP_LOGIN_PROCEDURES_CENTRAL_REQUEST = 38;
    public static final byte THIRD_PARTY_SERVICES_CENTRAL_REQUEST = 39;
    public static final byte RERUN_REPORT_AND_RETURN_DATA_CENTRAL_REQUEST = 40;
    /**
     * This byte follows the timestamp in each reply header; readReply uses it to tell an interim
     * notification from the final reply that ends the read loop.
     */
    public static final byte REPLY_TYPE_NOTIFICATION = 126;
    public static final byte REPLY_TYPE_FINAL = 127;
    /**
     * These are the return codes of processRequestOnFormeverCentral. As ints, END_SESSION is -1
     * and ABORT_SESSION is -2. On the reply-socket path, ABORT_SESSION returns before any reply is
     * written, while END_SESSION still sends a reply but skips the version refresh that only OK
     * triggers.
     */
    public static final int OK = 0;
    public static final int END_SESSION = 0xffffffff;
    public static final int ABORT_SESSION = 0xfffffffe;
    /**
     * Assigned on entry to processLocalRequestOnFormeverCentralAndSendReply; writeEncryptedReply
     * and getSocketID read it.
     */
    protected FevCloudReplySocket cloudReplySocket;
    /**
     * Assigned on entry to processLocalRequestOnFormeverCentralForChannelRequestHandler; the
     * notification writer and writeReplyToChannelSocket write through it.
     */
    protected FevCloudChannelSocketForLocal cloudChannelSocketForLocal;
    private FevRequestHandler requestHandler;
    /**
     * Filled only by readRequest on the central side; writeRequest sends the local main's session
     * ID rather than this field.
     */
    private int sessionID;
    private FevAccountName accountName;
    private String accountSecurityToken;
    /**
     * writeEncryptedReply uses this engine, so it must be set before the reply-socket path reaches
     * the reply step.
     */
    private FevCryptographyEngine cryptographyEngine;
    private boolean notifyUponReply = false;

    /**
     * Returns a new, empty instance whose fields are then filled by readRequest. An unknown handle
     * is logged through Log.fatal and yields null.
     */
    public static FevCentralRequest getFevCentralRequestFromHandle(byte requestHandle) {
        switch (requestHandle) {
            case OPEN_SESSION_CENTRAL_REQUEST:
                return new FevOpenSessionCentralRequest();
            case CLOSE_SESSION_CENTRAL_REQUEST:
                return new FevCloseSessionCentralRequest();
            case VERSION_CENTRAL_REQUEST:
                return new FevVersionCentralRequest();
            case GET_ALL_MASTER_FORMS_INFO_CENTRAL_REQUEST:
                return new FevGetAllMasterFormsInfoCentralRequest();
            case ADD_MASTER_FORM_CENTRAL_REQUEST:
                return new FevAddMasterFormsCentralRequest();
            case ADD_CALENDAR_FORMS_CENTRAL_REQUEST:
                return new FevAddCalendarFormsCentralRequest();
            case GET_CALENDAR_FORMS_CENTRAL_REQUEST:
                return new FevGetCalendarFormsCentralRequest();
            case PROCESS_CLIENT_TRANSACTION_CENTRAL_REQUEST:
                return new FevProcessLocalTransactionCentralRequest();
            case GET_FORM_CHANGE_HISTORY_CENTRAL_REQUEST:
                return new FevGetFormChangeHistoryCentralRequest();
            case GET_CENTRAL_STATS_CENTRAL_REQUEST:
                return new FevGetCentralStatsCentralRequest();
            case FORM_LOCK_CENTRAL_REQUEST:
                return new FevFormLockCentralRequest();
            case PERSISTENT_LOCK_CENTRAL_REQUEST:
                return new FevPersistentLockCentralRequest();
            case BATCH_FORM_LOCK_CENTRAL_REQUEST:
                return new FevBatchFormLockCentralRequest();
            case LIST_CENTRAL_REQUEST:
                return new FevListCentralRequest();
            case DISPLAY_LIST_CENTRAL_REQUEST:
                return new FevDisplayListCentralRequest();
            case GET_DISPLAY_LIST_MEMBER_CENTRAL_REQUEST:
                return new FevGetDisplayListMemberCentralRequest();
            case EXECUTE_PROCEDURE_CENTRAL_REQUEST:
                return new FevExecuteProcedureCentralRequest();
            case READ_DIRECTOR_PERSISTENT_PROPERTY_CENTRAL_REQUEST:
                return new FevReadDirectorPersistentPropertyCentralRequest();
            case WRITE_DIRECTOR_PERSISTENT_PROPERTY_CENTRAL_REQUEST:
                return new FevWriteDirectorPersistentPropertyCentralRequest();
            case REPORT_DATA_CENTRAL_REQUEST:
                return new FevReportDataCentralRequest();
            case GET_LOGIN_INFO_CENTRAL_REQUEST:
                return new FevGetLoginInfoCentralRequest();
            case GET_DATA_FORM_CENTRAL_REQUEST:
                return new FevGetDataFormCentralRequest();
            case GET_CENTRAL_MESSAGE_CENTRAL_REQUEST:
                return new FevGetCentralMessageCentralRequest();
            case GET_DIRECTOR_DATA_FORM_CENTRAL_REQUEST:
                return new FevGetDirectorDataFormCentralRequest();
            case GET_MASTER_FORM_USAGE_CENTRAL_REQUEST:
                return new FevGetMasterFormUsageCentralRequest();
            case VERIFY_USBKEY_CENTRAL_REQUEST:
                return new FevVerifyUSBKeyCentralRequest();
            case ASSET_DATA_CENTRAL_REQUEST:
                return new FevAccountAssetDataCentralRequest();
            case MASTER_FORM_VERSION_CENTRAL_REQUEST:
                return new FevMasterFormVersionCentralRequest();
            case EXPORT_DATA_CENTRAL_REQUEST:
                return new FevExportDataCentralRequest();
            case GET_ATTACHMENT_INFO_CENTRAL_REQUEST:
                return new FevGetAttachmentInfoCentralRequest();
            case DICTIONARY_CENTRAL_REQUEST:
                return new FevDictionaryCentralRequest();
            case TRANSLATION_CENTRAL_REQUEST:
                return new FevTranslationCentralRequest();
            case GET_MASTER_FORM_CENTRAL_REQUEST:
                return new FevGetMasterFormCentralRequest();
            case COPY_DIRECTOR_PROPERTIES_CENTRAL_REQUEST:
                return new FevCopyDirectorPropertiesCentralRequest();
            case LIST_ALL_DIRECTORS_CENTRAL_REQUEST:
                return new FevListAllDirectorsCentralRequest();
            case GET_ALL_DIRECTOR_GROUP_LOGIN_PROCEDURES_CENTRAL_REQUEST:
                return new FevGetAllDirectorGroupLoginProceduresCentralRequest();
            case THIRD_PARTY_SERVICES_CENTRAL_REQUEST:
                return new FevThirdPartyServicesCentralRequest();
            case RERUN_REPORT_AND_RETURN_DATA_CENTRAL_REQUEST:
                return new FevReportReRunAndGetDataCentralRequest();
            default:
                Log.fatal("Unknown request handle: %d", requestHandle);
                return null; // to make compiler happy
        }
    }

    public void setAccountName(FevAccountName humanEqualAccountName) {
        this.accountName = humanEqualAccountName;
    }

    public boolean isNotifyUponReply() {
        return notifyUponReply;
    }

    public void setNotifyUponReply(boolean notifyUponReply) {
        this.notifyUponReply = notifyUponReply;
    }

    public int getSessionID() {
        return sessionID;
    }

    /**
     * The base class ignores the primary session.
     */
    public void setPrimarySession(FevCentralInstancePrimarySession primarySession) {
    }

    /**
     * Returns 0 when no reply socket is attached, for example on the channel path or before
     * central processing begins.
     */
    public int getSocketID() {
        if (cloudReplySocket == null)
            return 0;
        return cloudReplySocket.getSocketID();
    }

    public FevRequestHandler getRequestHandler() {
        return requestHandler;
    }

    public void setRequestHandler(FevRequestHandler requestHandler) {
        this.requestHandler = requestHandler;
    }

    public void setCryptographyEngine(FevCryptographyEngine cryptographyEngine) {
        this.cryptographyEngine = cryptographyEngine;
    }

    public FevAccountName getAccountName() {
        return accountName;
    }

    public String getAccountSecurityToken() {
        return accountSecurityToken;
    }

    /**
     * requestHandle comes from FevRequest and is set by each subclass constructor.
     */
    public boolean isOpenSessionRequest() {
        return requestHandle == OPEN_SESSION_CENTRAL_REQUEST;
    }

    public boolean isCloseSessionRequest() {
        return requestHandle == CLOSE_SESSION_CENTRAL_REQUEST;
    }

    /**
     * In local execution, copies the local main's account name and token so that writeRequest
     * sends them. Otherwise it uses empty placeholders, which readRequest overwrites when the
     * central side deserializes the request.
     */
    public FevCentralRequest() {
        if (FevMain.getFevMain().isLocalExecution()) {
            accountName = FevLocalMain.getLocalMain().getAccountName();
            accountSecurityToken = FevLocalMain.getLocalMain().getAccountSecurityToken();
        } else {
            accountName = FevAccountName.EMPTY_ACCOUNT_NAME;
            accountSecurityToken = "";
        }
    }

    /**
     * Blocking local round trip. A stream failure is not rethrown: the local management process
     * receives a communication-failure notification instead, and processReply does not run.
     */
    public void sendRequestToCloudAndProcessReply(FevLocalChannelSocketForCloud localChannelSocketForCloud, FevAssignment assignment) {
        Thread t = Thread.currentThread();
        if (!(t instanceof FevVersionedThread))
            Log.fatal("Request can only be constructed in a DBVersioned Thread. (%s)", t);
        // DBVERSION_REQUESTED is kept as a sentinel so the central side replaces it with its own
        // current version. Any other value is overwritten with the thread's version.
        if (requestDBVersion != FevDBState.DBVERSION_REQUESTED)
            requestDBVersion = ((FevVersionedThread) t).getDBVersion();
        try {
            sendAndProcessCloudServerReply(localChannelSocketForCloud, assignment);
        } catch (FevStreamException e) {
            FevLocalManagementProcess localManagementProcess = FevLocalMain.getLocalMain().getLocalManagementProcess();
            FevAssignmentNotificationCommunicationFailure communicationFailureNotification = new FevAssignmentNotificationCommunicationFailure();
            localManagementProcess.sendAssignmentNotification(communicationFailureNotification);
        }
    }

    /**
     * Only sends the request. The caller must later read the reply frames from the same socket
     * with processCloudServerReply.
     */
    public void sendRequestToCloud(FevLocalChannelSocketForCloud localChannelSocketForCloud, FevAssignment assignment) {
        Thread t = Thread.currentThread();
        if (!(t instanceof FevVersionedThread))
            Log.fatal("Request can only be constructed in a DBVersioned Thread. (%s)", t);
        if (requestDBVersion != FevDBState.DBVERSION_REQUESTED)
            requestDBVersion = ((FevVersionedThread) t).getDBVersion();
        localChannelSocketForCloud.sendRequest(this);
    }

    /**
     * Each pass reads one frame. A non-null result is a notification, which is forwarded to the
     * supervisor before the loop continues. Null means readFinalReply has already loaded the reply
     * data, so processReply applies it to the assignment's local session and the loop ends.
     */
    private void sendAndProcessCloudServerReply(FevLocalChannelSocketForCloud localSocketForCloud, FevAssignment assignment) throws FevStreamException {
        localSocketForCloud.sendRequest(this);
        FevAssignmentNotification assignmentNotification = null;
        boolean finished = false;
        while (!finished) {
            FevInputStream replyInputStream = localSocketForCloud.getReplyInputStream();
            assignmentNotification = readReply(replyInputStream);
            if (assignmentNotification == null) {
                Log.logIfReportDebugOn("Processing reply.");
                this.processReply(assignment.getLocalSession());
                finished = true;
            } else {
                assignment.reportProgressToSupervisor(assignmentNotification);
            }
        }
    }

    /**
     * Same loop as the blocking path, except that with notificationsAllowed false any notification
     * frame is reported through Log.fatal. Stream exceptions propagate to the caller.
     */
    public void processCloudServerReply(FevLocalChannelSocketForCloud localSocketForCloud, FevAssignment assignment, boolean notificationsAllowed) throws FevStreamException {
        FevAssignmentNotification assignmentNotification = null;
        boolean finished = false;
        while (!finished) {
            FevInputStream replyInputStream = localSocketForCloud.getReplyInputStream();
            assignmentNotification = readReply(replyInputStream);
            if (assignmentNotification == null) {
                Log.logIfReportDebugOn("Processing reply.");
                this.processReply(assignment.getLocalSession());
                finished = true;
            } else if (notificationsAllowed) {
                assignment.reportProgressToSupervisor(assignmentNotification);
            } else {
                Log.fatal("Notification not allowed for this assignment reply.");
            }
        }
    }

    /**
     * Central entry for the reply-socket path. A DBVERSION_REQUESTED sentinel is resolved to the
     * current version before processing. An exception yields END_SESSION with no reply written.
     */
    public int processLocalRequestOnFormeverCentralAndSendReply(FevCloudReplySocket cloudReplySocket, FevCentralInstanceSession centralInstanceSession) throws FevStreamException {
        this.cloudReplySocket = cloudReplySocket;
        int returnCode = OK;
        if (requestDBVersion == FevDBState.DBVERSION_REQUESTED
                && centralInstanceSession != null) {
            requestDBVersion = getCurrentVersion();
            centralInstanceSession.setDBVersion(requestDBVersion);
        }
        try {
            returnCode = processCentralRequest(centralInstanceSession);
        } catch (Exception e) {
            Log.infoBad("Exception (%s) thrown in process central request: %s", e, this);
            return END_SESSION;
        }
        // An aborted session gets no reply frame at all.
        if (returnCode == ABORT_SESSION)
            return returnCode;
        // Re-reads the version after successful work so the reply carries it. For example, if a
        // request arrived at version 41 and the database stands at 42 after processing, the local
        // side receives 42 through readFinalReply.
        if (returnCode == OK && centralInstanceSession != null) {
            requestDBVersion = getCurrentVersion();
            centralInstanceSession.setDBVersion(requestDBVersion);
        }
        writeEncryptedReply(cryptographyEngine);
        return returnCode;
    }

    /**
     * Channel-path counterpart of the reply-socket method. ABORT_SESSION is not special-cased
     * here, so any code returned without an exception gets a reply, written unencrypted.
     */
    public int processLocalRequestOnFormeverCentralForChannelRequestHandler(FevCloudChannelSocketForLocal cloudChannelSocketForLocal, FevCentralInstanceSession centralInstanceSession) {
        this.cloudChannelSocketForLocal = cloudChannelSocketForLocal;
        int returnCode = OK;
        if (requestDBVersion == FevDBState.DBVERSION_REQUESTED
                && centralInstanceSession != null) {
            requestDBVersion = getCurrentVersion();
            centralInstanceSession.setDBVersion(requestDBVersion);
        }
        try {
            returnCode = processCentralRequest(centralInstanceSession);
        } catch (Exception e) {
            Log.infoBad("Exception (%s) thrown in process central request: %s", e, this);
            return END_SESSION;
        }
        if (returnCode == OK && centralInstanceSession != null) {
            requestDBVersion = getCurrentVersion();
            centralInstanceSession.setDBVersion(requestDBVersion);
        }
        writeReplyToChannelSocket();
        return returnCode;
    }

    /**
     * Subclasses call this during central processing to stream progress. It writes to
     * cloudChannelSocketForLocal, which only the channel path assigns.
     */
    protected void writeNotification(FevAssignmentNotification notification) {
        writeNotificationOnChannelSocket(notification);
    }

    /**
     * Serializes the whole frame in memory so it reaches the socket in one writeData call. On the
     * local side, readReply sees REPLY_TYPE_NOTIFICATION and returns the notification as non-null.
     */
    protected void writeNotificationOnChannelSocket(FevAssignmentNotification notification) {
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        FevOutputStream baos = FevOutputStream.getWrappedStream(byteOutputStream, 0);
        try {
            writeNotificationReport(baos, notification);
            baos.flushStream();
        } catch (FevStreamException e) {
            Log.fatal("Exception writing byte stream: %s ", e);
        }
        byte[] data = byteOutputStream.toByteArray();
        cloudChannelSocketForLocal.writeData(data);
    }

    /**
     * The full plaintext frame is built first because encryption works on the complete byte array.
     * The result is then written to cloudReplySocket in one call.
     */
    private void writeEncryptedReply(FevCryptographyEngine cryptographyEngine) throws FevStreamException {
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        FevOutputStream unencryptedStream = FevOutputStream.getWrappedStream(byteOutputStream, 0);
        writeReply(unencryptedStream);
        unencryptedStream.flushStream();
        byte[] unencryptedData = byteOutputStream.toByteArray();
        byte[] encryptedData = cryptographyEngine.encrypt(unencryptedData);
        cloudReplySocket.writeData(encryptedData);
    }

    private void writeReplyToChannelSocket() {
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        FevOutputStream baos;
        try {
             baos = FevOutputStream.getWrappedStream(byteOutputStream);
            this.writeReply(baos);
            baos.flushStream();
        } catch (FevStreamException e) {
             Log.fatal("Exception writing data to byte stream. %s ",e);
        }

        byte[] data = byteOutputStream.toByteArray();
        cloudChannelSocketForLocal.writeData(data);
    }

    /**
     * Waits until the database operation lock allows reading. processCentralRequest pairs this
     * with releaseDatabaseOperationsLock in a finally block.
     */
    protected void seizeDatabaseOperationsLock() {
        FevCommonMain.getDBIndeliBase().getDatabaseOperationLock().proceedWithReadingWhenSafe();
    }

    protected void releaseDatabaseOperationsLock() {
    }

    /**
     * For a login-info request under cloud execution while no instance is running, processing runs
     * without touching the lock. Otherwise the lock is released in finally even when processing
     * throws; the exception then reaches the caller, which maps it to END_SESSION.
     */
    protected int processCentralRequest(FevCentralInstanceSession centralInstanceSession) {
        int returnCode = OK;
        Log.logIfAssignmentDebugOn("Processing central request");
        if (FevMain.getFevMain().isCloudExecution()
                && getRequestHandle() == GET_LOGIN_INFO_CENTRAL_REQUEST
                && !FevCommonMain.isInstanceRunning()) {
            returnCode = processRequestOnFormeverCentral(centralInstanceSession);
        } else {
            try {
                seizeDatabaseOperationsLock();
                 returnCode = processRequestOnFormeverCentral(centralInstanceSession);
            } finally {
                releaseDatabaseOperationsLock();
            }
        }

        return returnCode;
    }

    /**
     * Central-side work; it returns OK, END_SESSION or ABORT_SESSION, which the callers above act
     * on.
     */
    protected abstract int processRequestOnFormeverCentral(FevCentralInstanceSession centralInstanceSession);

    /**
     * Local-side step that runs once the final reply data has been read into the request.
     */
    protected abstract void processReply(FevLocalSessionForCentralService localSession);

    /**
     * The order is marker 8680, handle, marker 8682, then the section readRequest parses. The
     * static constructor consumes the first three items, so both sides must change together. The
     * session ID comes from the local main, so this is only called in local execution.
     */
    public void writeRequest(FevOutputStream out) throws FevStreamException {
        out.writeMarker((short) 8680);
        out.writeByte(requestHandle);
        out.writeMarker((short) 8682);
        out.writeMarker((short) 8678);
        accountName.write(out);
        out.writeString(accountSecurityToken);
        out.writeMarker((short) 8679);
        out.writeInt(FevLocalMain.getLocalMain().getSessionID());
        out.writeLong(requestDBVersion);
        writeRequestData(out);
        out.writeMarker((short) 8681);

        out.flushStream();
    }

    /**
     * Starts at marker 8678 because constructFevCentralRequestFromInputStream has already consumed
     * the handle and its surrounding markers.
     */
    protected void readRequest(FevInputStream in) throws FevStreamException {
        in.readMarker((short) 8678);
        accountName = FevAccountName.constructFevAccountNameFromInputStream(in);
        accountSecurityToken = in.readString();
        in.readMarker((short) 8679);
        sessionID = in.readInt();
        requestDBVersion = in.readLong();
        readRequestData(in);
        in.readMarker((short) 8681);
    }

    /**
     * Uses the same header as writeReply: marker 1503, handle, central wall-clock time in
     * milliseconds, then the type byte. The notification body sits between markers 8690 and 8691.
     * Stream errors are logged through Log.fatal rather than thrown.
     */
    public void writeNotificationReport(FevOutputStream out, FevAssignmentNotification assignmentNotification) throws FevStreamException {
        try {
            out.writeMarker((short) 1503);
            out.writeByte(requestHandle);
            out.writeLong(new Date().getTime());
            out.writeByte(REPLY_TYPE_NOTIFICATION);
            out.writeMarker((short) 8690);
            assignmentNotification.write(out);
            out.writeMarker((short) 8691);
            out.flushStream();
        } catch (FevStreamException e) {
            Log.fatal("Exception not handled " + e);
        }
    }

    /**
     * The final reply puts the database version ahead of the subclass data, matching the read
     * order in readFinalReply.
     */
    private void writeReply(FevOutputStream out) throws FevStreamException {
        out.writeMarker((short) 1503);
        out.writeByte(requestHandle);
        out.writeLong(new Date().getTime());
        out.writeByte(REPLY_TYPE_FINAL);
        out.writeMarker((short) 8690);
        out.writeLong(requestDBVersion);
        writeReplyData(out);
        out.writeMarker((short) 8691);
        out.flushStream();
    }

    /**
     * Every frame, notifications included, passes the server's timestamp to local time services.
     * The handle byte is read only to advance the stream. Returns the notification, or null after
     * a final reply has been fully read.
     */
    protected FevAssignmentNotification readReply(FevInputStream in) throws FevStreamException {
        in.readMarker((short) 1503);
        in.readByte(); // request handle
        long serverTime = in.readLong();
        // update local time
          FevLocalTimeServices localTimeServices = FevLocalMain.getLocalMain().getLocalTimeServices();
          localTimeServices.updateWithTime(serverTime);
        FevAssignmentNotification assignmentNotification = null;
        byte replyType = in.readByte();
        switch (replyType) {
            case REPLY_TYPE_NOTIFICATION:
                assignmentNotification = readNotificationReply(in);
                break;
            case REPLY_TYPE_FINAL:
                readFinalReply(in);
                break;
            default:
                Log.fatal("Unknown reply type %d", replyType);
        }
        return assignmentNotification;
    }

    /**
     * Overwrites requestDBVersion with the central side's version before the subclass reads its
     * reply payload.
     */
    private void readFinalReply(FevInputStream in) throws FevStreamException {
        in.readMarker((short) 8690);
        requestDBVersion = in.readLong();
        readReplyData(in);
        in.readMarker((short) 8691);
    }

    private FevAssignmentNotification readNotificationReply(FevInputStream in) throws FevStreamException {
        in.readMarker((short) 8690);
        FevAssignmentNotification assignmentNotification = FevAssignmentNotification.constructFevAssignmentNotificationFromInputStream(in);
        in.readMarker((short) 8691);
        return assignmentNotification;
    }

    /**
     * Each subclass's write hook must emit exactly the fields, in the same order, that its
     * matching read hook consumes.
     */
    protected abstract void writeRequestData(FevOutputStream out) throws FevStreamException;

    protected abstract void readRequestData(FevInputStream in) throws FevStreamException;

    protected abstract void writeReplyData(FevOutputStream out) throws FevStreamException;

    protected abstract void readReplyData(FevInputStream in) throws FevStreamException;

    /**
     * Parses the fixed prefix written by writeRequest, creates the subclass through the factory,
     * then delegates the rest of the frame to readRequest.
     */
    public static FevCentralRequest constructFevCentralRequestFromInputStream(FevInputStream in) throws FevStreamException {
        in.readMarker((short) 8680);
        byte requestHandle = in.readByte();
        FevCentralRequest request = getFevCentralRequestFromHandle(requestHandle);
        in.readMarker((short) 8682);
        request.readRequest(in);
        return request;
    }

    /**
     * Returns UNSET_DBVERSION when no database is loaded. Otherwise it returns the version for the
     * current period index.
     */
    protected long getCurrentVersion() {
        FevIndeliBase indeliBase = FevCommonMain.getDBIndeliBase();
        if (indeliBase == null)
            return FevDBState.UNSET_DBVERSION;

   FevDataBaseVersionController dataBaseVersionController = indeliBase.getVersionController();
 return dataBaseVersionController.getCurrentDatabaseVersion(FevCommonMain.getCommonCentralMain().getCurrentPeriodIndex());
    }

    /**
     * Hook that does nothing in the base class.
     */
    protected void setCacheIntoExecutionContext(FevExecutionContext executionContext) {
    }
}
