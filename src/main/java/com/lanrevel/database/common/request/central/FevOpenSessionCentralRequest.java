package com.lanrevel.database.common.request.central;

import com.lanrevel.database.central.FevDataBaseVersionController;
import com.lanrevel.database.central.indelibase.FevIndeliBase;
import com.lanrevel.database.central.session.FevCentralInstancePrimarySession;
import com.lanrevel.database.central.session.FevCentralInstanceReportSubSession;
import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.central.session.FevCentralInstanceSubSession;
import com.lanrevel.database.central.threads.FevCentralRequestHandlerThread;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.fevmain.FevCentralInstanceMain;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevDateTimeFormat;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.time.Clock;
import java.util.Random;

/**
 * This is the first request a client sends. It has two purposes:
 * <ol><li>
 * First, it provides the server with information about the client: the
 * directorNumber and a thread name to identify the client session.
 * </li>
 * <li>Second, it provides information about the session. These parameters include the 
 * session number of the new session, the type of the new session (primary vs report vs subsession),
 * the period index, as well as the client's time zone offset and id.</li>
 * </ol>
 */
public class FevOpenSessionCentralRequest extends FevCentralRequest {
    /**
     * The serialization of this request can be versioned with this field.
     */
    private static final byte CURRENT_VERSION = 3;
    
    /**
     * A shared {@link java.util.Random} instance.
     */
    private static Random random=new Random();
    
    /**
     * The version of the serialization of this request
     */
    private byte version;
    
    /**
     * The number of the director asking for this session
     */
    private int directorNumber; 
    
    /**
     * The session's number.
     */
    private int subSessionNumber; 

    /**
     * This describes what type of {@link FevCentralInstanceSession} to start (primary, report, etc)
     */
    private int sessionType;
    
    /**
     * This is the description of this session by the client
     */
    private FevString description;
    
    /**
     * The period index of the session
     */
    private int periodIndex;
    
    /**
     * The name of the thread that called this request
     */
    private FevString threadName; 
    
    /**
     * The salt of the newly started central session, sent back to the local session.
     */
    private FevString sessionSalt=FevString.EMPTY;
    
    /**
     * The technical error message set when an error was
     * encountered while the request was processed
     */
    private FevEditingMessages technicalErrorMessage;
    
    /**
     * The director error message set when an error was
     * encountered while the request was processed
     */
    private FevEditingMessages directorErrorMessage;
    
    /**
     * The client's time zone offset, passed on to a started sub session.
     */
    private int timeZoneOffset;
    
    /**
     * New in version 2. The client's time zone ID, passed on to a started sub session.
     * @see FevCentralInstanceSession#setTimeZoneId(String)
     */
    private String timeZoneId;  
    
    /**
     * Cache the time zone offset of this machine so it isn't computed every time
     * we open a session.
     * @see FevDateTimeFormat#getDefaultTimeZoneOffset()
     * @see #timeZoneOffset
     */
    private static int cachedTimeZoneOffset=FevDateTimeFormat.getDefaultTimeZoneOffset();
    
    /**
     * Cache the time zone ID of this machine so it isn't looked up every time
     * we open a session.
     * @see #timeZoneId
     */
    private static String cachedTimeZoneId=Clock.systemDefaultZone().getZone().getId(); 
    
    /**
     * Written first by versioned requests. Older requests started with the director number instead.
     */
    private static final int VERSION_INDICATOR = 0x7FFFFFEC;
    
    /**
     * Constructor that sets the version and the request handle.
     */
    public FevOpenSessionCentralRequest() {
        this.version=CURRENT_VERSION;
        this.requestHandle = 1;
    }

    /**
     * Public constructor that sets all of the fields and then
     * the version and request handle by calling 
     * {@link #FevOpenSessionCentralRequest()}
     * 
     * @param directorNumber
     * @param subSessionNumber
     * @param sessionType
     * @param description
     * @param periodIndex
     * @param threadName 
     */
    public FevOpenSessionCentralRequest(int directorNumber, int subSessionNumber, int sessionType,
            FevString description, int periodIndex, FevString threadName) {
        this(); 
        this.directorNumber = directorNumber;
        this.subSessionNumber = subSessionNumber;
        this.sessionType = sessionType;
        this.description = description;
        this.periodIndex = periodIndex;
        this.threadName = threadName; 
        timeZoneOffset = cachedTimeZoneOffset;  
        timeZoneId = cachedTimeZoneId;
    }

    /**
     * This is sent from the client and describes what the session does
     * 
     * @return 
     */
    public FevString getDescription() {
        return description;
    }
    
    /**
     * Nothing to setup here for open session requests
     * @param centralInstanceSession 
     */
    protected void setUpDBVersion(FevCentralInstanceSession centralInstanceSession) {
        
    }

    /**
     * Delegates processing of the CentralRequest to {@link #processRequestOnFormeverCentral(com.lanrevel.database.central.session.FevCentralInstanceSession) }
     * @param centralInstanceSession
     * @return 
     */
    @Override
    public int processCentralRequest(FevCentralInstanceSession centralInstanceSession){
        return processRequestOnFormeverCentral(centralInstanceSession);
    }
    
    /**
     * Based on the requested session type (primary, report, etc) this starts the session
     * and sets it up with the request handler, the reply socket, the description and
     * the database state.
     *      
     * @param centralInstanceSession The central instance session, which will be null (instances are created within the method, not provided).
     * @return always zero at this point
     */
    @Override
    public int processRequestOnFormeverCentral(FevCentralInstanceSession centralInstanceSession) {

        Log.logIfAssignmentDebugOn("Opening session on central");

        boolean subSession;
        
        if(centralInstanceSession != null)
            Log.fatalDBErrorThrow("Attempt to start a centralInstanceSession on an already started centralInstanceSession");

        
        FevCentralRequestHandlerThread serverRequestThread = (FevCentralRequestHandlerThread) Thread.currentThread();
        if ( (directorNumber == -99 ) || sessionType == 1){
            subSession = false;
                    
            Log.logIfAssignmentDebugOn("Starting primary session. Director number: %d SessionType: %d", directorNumber, sessionType);
            centralInstanceSession = createCentralPrimarySession(serverRequestThread);

            //this is the primary session, so register it on the socket
            cloudChannelSocketForLocal.setPrimarySession((FevCentralInstancePrimarySession) centralInstanceSession);
   
        }
        else{
            subSession = true;
            // sessionType for subSessions are 2,3,4,5,6
            Log.logIfAssignmentDebugOn("Starting subsession session. Director number: %d SessionType: %d", directorNumber, sessionType);
            centralInstanceSession = startCentralSubSession(serverRequestThread);
        }
        
        //In both above cases, the "session" that 'centralInstanceSession' refers to was created and returned, none is null
        centralInstanceSession.setRequestHandler(getRequestHandler());
        centralInstanceSession.setCloudReplySocket(cloudReplySocket);
        if (requestDBVersion == FevDBState.DBVERSION_REQUESTED && FevCommonMain.getFevCentralInstanceMainFromCurrentThread() != null) { // special sentinel for the current version
            requestDBVersion = getCurrentVersion();
            if (requestDBVersion == FevDBState.UNSET_DBVERSION)
                Log.fatalDBErrorThrow("Version unset in open session request.");
        }
        FevDBState dbState = new FevDBState(periodIndex, requestDBVersion);
        centralInstanceSession.setDBState(dbState);
        
        sessionSalt = centralInstanceSession.getFormeverCentralSalt();
   
        if(subSession)
            Log.logIfAssignmentDebugOn("(%s)Subsession %d started: %s", centralInstanceSession.getFormeverAccountName(), centralInstanceSession.getSubSessionNumber(), getDescription());
        else
            Log.logIfAssignmentDebugOn("(%s)Primary session started.", centralInstanceSession.getFormeverAccountName());
        
        return OK;
    }
    
    /**
     * This is called by {@link #processRequestOnFormeverCentral(com.lanrevel.database.central.session.FevCentralInstanceSession)} to
     * do the actual construction of the requested {@link FevCentralInstancePrimarySession}
     *
     * @param centralRequestHandlerThread the request handler thread containing the session in question.
     * @return The newly constructed primary session.
     */
    private FevCentralInstanceSession createCentralPrimarySession(FevCentralRequestHandlerThread centralRequestHandlerThread) {
        if (subSessionNumber != 0)
            Log.fatal("Attempt to create a primary session with a non-zero sub session number: %d", subSessionNumber);

        FevCentralInstanceMain centralInstanceMain = getFevCentralInstanceMain();
        FevCentralInstancePrimarySession primarySession = new FevCentralInstancePrimarySession(centralInstanceMain, centralRequestHandlerThread);
        FevString clientLabel = new FevString("Director <not logged in yet>: ");
        primarySession.setMessagePrefix(clientLabel);
        primarySession.getSessionedThread().setName(clientLabel + " " + threadName);
        primarySession.setDescription(new FevString(clientLabel + " " + threadName));
        
        return primarySession;
    }
    
    /**
     * This is called by {@link #processRequestOnFormeverCentral(com.lanrevel.database.central.session.FevCentralInstanceSession)} to
     * do the actual construction of the requested {@link FevCentralInstanceSubSession}
     * 
     * It gets the appropriate {@link FevCentralInstanceMain} for the account
     * and switches on the sessionType: report sessions get a
     * {@link FevCentralInstanceReportSubSession}, the other sub session types a plain
     * {@link FevCentralInstanceSubSession}.
     * 
     * Next, it sets the timezone and descriptors, links the primary session of the director,
     * uses the director info for the message prefix and sets the thread name.
     *
     * @param centralRequestHandlerThread The request handler thread containing the primary session of which this sub session is a part.
     * @return The newly constructed central instance sub session.
     */
    private FevCentralInstanceSession startCentralSubSession(FevCentralRequestHandlerThread centralRequestHandlerThread){

        FevCentralInstanceSubSession subSession = null;
        //get the central instance main
        FevCentralInstanceMain centralInstanceMain = getFevCentralInstanceMain();

        //open the appropriate type of session
        switch (sessionType) {
            case 1:
                Log.fatal("Cannot start a sub-session with primary type");
                
            default:
                Log.fatal("Unknown session type (%d) requested from central",sessionType);
                break;

            case 2:
            case 3:
            case 5:
            case 6:

                subSession = new FevCentralInstanceSubSession(centralInstanceMain, centralRequestHandlerThread);
                break;

            case 4:
                subSession = new FevCentralInstanceReportSubSession(centralInstanceMain, centralRequestHandlerThread);
                break;
        }
        
        subSession.setTimeZoneOffset(timeZoneOffset);
        subSession.setTimeZoneId(timeZoneId);
        subSession.setSubSessionNumber(subSessionNumber);
        subSession.setDescription(description);

        //set reference to primary session.
        FevCentralInstancePrimarySession primarySession=centralInstanceMain.getPrimaryCentralSession(directorNumber);
        subSession.setPrimarySession( primarySession );
        
        FevString directorName = primarySession.getDirectorInfo().getDirectorName();
        //give this session some info about who opened it.
        FevString clientLabel = FevString.format("Sub-session[%s] %s(%s) <%s> :", new FevString(subSessionNumber), directorName, new FevString(directorNumber), description);                            
        subSession.setMessagePrefix(clientLabel);
        subSession.getSessionedThread().setName(clientLabel + " " + threadName);

        return subSession;
    }
    
    /**
     * Gets the {@link FevCentralInstanceMain} via 
     * {@link FevCommonMain#getCommonCentralMain()}
     * @return 
     */
    private FevCentralInstanceMain getFevCentralInstanceMain() {
        return FevCommonMain.getCommonCentralMain().getFevCentralInstanceMain(this.getAccountName());
    }
    
    /**
     * Marks the local session as connected and gives it the
     * database version and the session salt from central.
     * 
     * @param localSession 
     */
    @Override
    public void processReply(FevLocalSessionForCentralService localSession) {
        localSession.setConnected(true);
        localSession.setDBVersion(requestDBVersion);
        localSession.setSessionSalt(sessionSalt);
    }
    
    /**
     * Returns the {@link #technicalErrorMessage}
     * set by the server when an error was encountered
     * while the request was processed
     * @return 
     */
    public FevEditingMessages getTechnicalErrorMessage() {
        return technicalErrorMessage;
    }

    /**
     * Sets the {@link #technicalErrorMessage}
     * set by the server when an error was encountered
     * while the request was processed
     * @param technicalErrorMessage 
     */
    public void setTechnicalErrorMessage(FevEditingMessages technicalErrorMessage) {
        this.technicalErrorMessage = technicalErrorMessage;
    }

    /**
     * Returns the {@link #directorErrorMessage}
     * set by the server when an error was encountered
     * while the request was processed
     * @return 
     */
    public FevEditingMessages getDirectorErrorMessage() {
        return directorErrorMessage;
    }

    /**
     * Sets the {@link #directorErrorMessage}
     * set by the server when an error was encountered
     * while the request was processed
     * @param directorErrorMessage 
     */
    public void setDirectorErrorMessage(FevEditingMessages directorErrorMessage) {
        this.directorErrorMessage = directorErrorMessage;
    }

    /**
     * This just washes the provided parameters through the stream
     * @param out The FevOutputStream to write the request onto. An exception is thrown in case of an IO error.
     * @throws FevStreamException 
     */
    @Override
    protected void writeRequestData(com.lanrevel.fevstream.FevOutputStream out) throws FevStreamException {
        out.writeInt(VERSION_INDICATOR);
        out.writeByte(version);        
        
        out.writeInt(directorNumber);
        out.writeInt(subSessionNumber);
        out.writeInt(sessionType);
        out.writeFevString(description);
        out.writeInt(periodIndex);
        out.writeInt(timeZoneOffset);  
        out.writeString(timeZoneId);
        out.writeFevString(threadName);
    }

    /**
     * This just washes the provided parameters through the stream
     * 
     * @param in The FevInputStream to read the session data from.
     * @throws FevStreamException 
     */
    @Override
    public void readRequestData(com.lanrevel.fevstream.FevInputStream in) throws FevStreamException {

        int indicator = in.readInt();
        if(indicator!=VERSION_INDICATOR) {
            // This is an old-style, pre-version directorNumber
            directorNumber = indicator;
            readRequestData_V0(in);
        } else {
            byte version = in.readByte();

            switch(version) {
                case 0:
                    Log.fatal("Version 0 should not be handled here.");
                    break;

                case 1:
                    readRequestData_V1(in);
                    break;

                case 2:
                    readRequestData_V2(in);
                    break;

                case 3:
                    readRequestData_V2(in);
                    threadName = in.readFevString(); // new in version 3: names the session and its threads on central
                    break;

                default:
                    Log.fatal("Unknown version: %d", version);
            }
        }
        this.version = CURRENT_VERSION;
    }
    
    public void readRequestData_V0(com.lanrevel.fevstream.FevInputStream in) throws FevStreamException {
        subSessionNumber = in.readInt();
        sessionType = in.readInt();
        description = in.readFevString();
        periodIndex = in.readInt();
        timeZoneOffset = 0;  /// default for older clients
    }
    
    public void readRequestData_V1(FevInputStream in) throws FevStreamException {
        directorNumber = in.readInt();
        subSessionNumber = in.readInt();
        sessionType = in.readInt();
        description = in.readFevString();
        periodIndex = in.readInt();
        timeZoneOffset = in.readInt(); 
    }

    public void readRequestData_V2(FevInputStream in) throws FevStreamException {
        directorNumber = in.readInt();
        subSessionNumber = in.readInt();
        sessionType = in.readInt();
        description = in.readFevString();
        periodIndex = in.readInt();
        timeZoneOffset = in.readInt(); 
        timeZoneId = in.readString();
    }
    
    /**
     * This writes the session salt back to the client
     * @param out The FevOutputStream to write the reply onto. An exception is thrown in case of an IO error.
     * @throws FevStreamException 
     */
    @Override
    protected void writeReplyData(com.lanrevel.fevstream.FevOutputStream out) throws FevStreamException {
        out.writeFevString(sessionSalt);
    }

    /**
     * Reads the session salt sent back by central.
     * 
     * @param in The FevInputStream to read the reply data from.
     * @throws FevStreamException 
     */
    @Override
    protected void readReplyData(com.lanrevel.fevstream.FevInputStream in) throws FevStreamException {
        sessionSalt = in.readFevString();
    }
    
    @Override 
    public String toString() {
        return  String.format("Session Open Request. Director: %d, Session Number: %d, Session Type: %d, Description: %s, PeriodIndex %d",
            directorNumber, subSessionNumber, sessionType, description, periodIndex);
    }
    
    @Override 
    protected long getCurrentVersion() {
        FevIndeliBase indeliBase = FevCommonMain.getDBIndeliBase();
        if(indeliBase == null)
            return FevDBState.UNSET_DBVERSION;
        FevDataBaseVersionController dataBaseVersionController = indeliBase.getVersionController();
        return dataBaseVersionController.getCurrentDatabaseVersion(periodIndex);
    }
}
