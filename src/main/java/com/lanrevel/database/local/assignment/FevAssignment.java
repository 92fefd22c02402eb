/*
 * Base class for a unit of work that takes one worker thread from the local pool when it is built
 * and feeds that thread requests one at a time. Callers build a request through one of the factory
 * methods, which hand it to the subclass's assignRequest and return the same object so the caller
 * can read its reply later. The requests reach run through requestPipe; start passes this object
 * to the worker with injectAssignment. When performOnFormeverCentral is set, run first opens a
 * session with the central service. It then loops, taking requests from the pipe and routing each
 * to the subclass's central or client handler according to that flag, until a request with handle
 * 2 or 100 has been processed. The local session is fetched lazily from the worker thread and is
 * created as a sub-session on first use; terminate queues a close request and detaches the
 * session, and run's cleanup disconnects it.
 */
package com.lanrevel.database.local.assignment;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.request.FevRequest;
import com.lanrevel.database.common.request.central.FevAccountAssetDataCentralRequest;
import com.lanrevel.database.common.request.central.FevAccountAssetID;
import com.lanrevel.database.common.request.central.FevAddCalendarFormsCentralRequest;
import com.lanrevel.database.common.request.central.FevAddMasterFormsCentralRequest;
import com.lanrevel.database.common.request.central.FevCentralRequest;
import com.lanrevel.database.common.request.central.FevCloseSessionCentralRequest;
import com.lanrevel.database.common.request.central.FevCopyDirectorPropertiesCentralRequest;
import com.lanrevel.database.common.request.central.FevDictionaryCentralRequest;
import com.lanrevel.database.common.request.central.FevDisplayListCentralRequest;
import com.lanrevel.database.common.request.central.FevEmailCentralRequest;
import com.lanrevel.database.common.request.central.FevExecuteProcedureCentralRequest;
import com.lanrevel.database.common.request.central.FevFormLockCentralRequest;
import com.lanrevel.database.common.request.central.FevGetAllDirectorGroupLoginProceduresCentralRequest;
import com.lanrevel.database.common.request.central.FevGetAllMasterFormsInfoCentralRequest;
import com.lanrevel.database.common.request.central.FevGetCalendarFormsCentralRequest;
import com.lanrevel.database.common.request.central.FevGetCentralMessageCentralRequest;
import com.lanrevel.database.common.request.central.FevGetCentralStatsCentralRequest;
import com.lanrevel.database.common.request.central.FevGetDataFormCentralRequest;
import com.lanrevel.database.common.request.central.FevGetDisplayListMemberCentralRequest;
import com.lanrevel.database.common.request.central.FevGetFormChangeHistoryCentralRequest;
import com.lanrevel.database.common.request.central.FevGetLoginInfoCentralRequest;
import com.lanrevel.database.common.request.central.FevGetMasterFormCentralRequest;
import com.lanrevel.database.common.request.central.FevGetMasterFormUsageCentralRequest;
import com.lanrevel.database.common.request.central.FevListAllDirectorsCentralRequest;
import com.lanrevel.database.common.request.central.FevListCentralRequest;
import com.lanrevel.database.common.request.central.FevOpenSessionCentralRequest;
import com.lanrevel.database.common.request.central.FevProcessLocalTransactionCentralRequest;
import com.lanrevel.database.common.request.central.FevReadDirectorPersistentPropertyCentralRequest;
import com.lanrevel.database.common.request.central.FevReportDataCentralRequest;
import com.lanrevel.database.common.request.central.FevTranslationCentralRequest;
import com.lanrevel.database.common.request.central.FevVerifyUSBKeyCentralRequest;
import com.lanrevel.database.common.request.central.FevWriteDirectorPersistentPropertyCentralRequest;
import com.lanrevel.database.common.request.local.FevCloseSessionLocalRequest;
import com.lanrevel.database.common.request.local.FevExecuteProcedureLocalRequest;
import com.lanrevel.database.common.request.local.FevLocalRequest;
import com.lanrevel.database.common.request.local.management.FevCancelAccountLocalRequest;
import com.lanrevel.database.common.request.local.management.FevChangeAccountToRestorePointLocalRequest;
import com.lanrevel.database.common.request.local.management.FevChooseColorLocalRequest;
import com.lanrevel.database.common.request.local.management.FevChooseFileLocalRequest;
import com.lanrevel.database.common.request.local.management.FevCreateAccountRestorePointLocalRequest;
import com.lanrevel.database.common.request.local.management.FevGetAccountCCUpdateInfoLocalRequest;
import com.lanrevel.database.common.request.local.management.FevGetAccountRestorePointListLocalRequest;
import com.lanrevel.database.common.request.local.management.FevGetAccountRestorePointLocalRequest;
import com.lanrevel.database.common.request.local.management.FevGetPublicFormKitLocalRequest;
import com.lanrevel.database.common.request.local.management.FevGetPublicFormKitsListLocalRequest;
import com.lanrevel.database.common.request.local.management.FevInstallPublicFormKitLocalRequest;
import com.lanrevel.database.common.request.local.management.FevPageGraphicsLocalRequest;
import com.lanrevel.database.common.request.local.management.FevPurchaseUSBKeysLocalRequest;
import com.lanrevel.database.common.request.local.management.FevRestoreDirectorStateLocalRequest;
import com.lanrevel.database.common.request.local.management.FevRunScriptLocalRequest;
import com.lanrevel.database.common.request.local.management.FevSendActivationLocalRequest;
import com.lanrevel.database.common.request.local.management.FevSendUsageInfoLocalRequest;
import com.lanrevel.database.common.request.local.management.FevStoreDirectorStateLocalRequest;
import com.lanrevel.database.common.request.local.management.FevTimeDelayLocalRequest;
import com.lanrevel.database.common.request.local.management.FevUpdateContactInfoLocalRequest;
import com.lanrevel.database.common.request.local.management.FevUpdateSecurityInfoLocalRequest;
import com.lanrevel.database.common.request.notification.FevAssignmentNotification;
import com.lanrevel.database.common.transaction.FevLocalTransaction;
import com.lanrevel.database.local.FevLocalLoginInfo;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.database.local.localthread.FevLocalPowerThread;
import com.lanrevel.fev.blobstuff.FevBlobDB;
import com.lanrevel.fev.fevforms.FevCalendarDataEntryForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.adminoperations.operation.FevAdminOperationClerk;
import com.lanrevel.fevgdi.clerk.importer.FevImporterClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.importer.FevImportScript;
import com.lanrevel.fevgdi.layout.dictionaries.FevDictionary;
import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevmain.FevActivationKey;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.formstack.FevFormStackExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.fevparser.statement.FevProcedureStatement;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.localcloud.FevMailRequest;
import com.lanrevel.localcloud.thirdpartyservices.FevAccountThirdPartyServiceInfo;
import com.lanrevel.localcloud.usageinfo.FevUsageInfo;
import com.lanrevel.object.FevObject;
import com.lanrevel.pagegraphics.FevPageGraphics;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.report.generator.FevReportSpecification;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.FevPipe;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * Subclasses decide how a request is queued (assignRequest) and how it is executed and answered
 * (the central and client processing hooks). They also decide what happens when the opening
 * connection fails and how progress notifications are passed upward. Everything else, including
 * the request loop, the session lifecycle and how requests are built, lives here.
 */
public abstract class FevAssignment extends FevObject implements Runnable
{
	/** The thread that executes this assignment's requests. **/
	protected FevLocalPowerThread localThread;
	
	/**
	 * Chooses the whole path for this assignment. When true, run opens a central session first,
	 * processRequest accepts only FevCentralRequest objects and terminate queues a central close.
	 * When false, requests must be FevLocalRequest objects, they go to processRequestOnClient, and
	 * no session is opened. run reads it before its loop to decide whether to open a session, so
	 * it has to be settled before the worker starts running this assignment.
	 */
	private boolean performOnFormeverCentral = true;	// This is true for all non-local assignments

	/**
	 * Set to true only when the processTask loop ends by returning true, and to false when an
	 * exception escapes it. run reads it together with critical after cleanup to decide whether
	 * the program exits.
	 */
	private boolean normalTermination = false;
	/**
	 * Becomes true only after injectAssignment returns without throwing; a failed start leaves it
	 * false.
	 */
	private boolean started = false;

	/**
	 * Used to build the description and thread name, and copied onto every close request that
	 * terminate queues.
	 */
	private FevVemp staffer;
	private FevString jobDescription;
	
	/**
	 * The constructor's dbVersion argument goes to the worker thread, not to this field. This
	 * field is assigned only in openSession, from the version the open request carries after
	 * processing. processTask copies it into any request still marked DBVERSION_REQUESTED.
	 */
	private long dbVersion;
	
	/**
	 * When true, an abnormal end of run (an exception out of the request loop) makes the whole
	 * program exit.
	 */
	private boolean critical = false;
	
	/** 
	 * This pipe is used to communicate requests between this assignment and
	 * the thread using this assignment, like a director or a client thread. This is
	 * used by the assignment creator to send requests to an assignment.
	 */
	protected FevPipe<FevRequest> requestPipe = new FevPipe<FevRequest>();
	
	/** 
	 * This pipe is used to communicate replies between this assignment and the 
	 * assignment creators thread. 
	 */
	protected FevPipe<FevRequest> replyPipe = new FevPipe<FevRequest>();
	
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private boolean reportAssignment;
	
	public boolean isReportAssignment()
	{
		return reportAssignment;
	}

	public void setReportAssignment(boolean reportAssignment)
	{
		this.reportAssignment = reportAssignment;
	}
	
	public boolean isCritical()
	{
		return critical;
	}

	public void setCritical(boolean critical)
	{
		this.critical = critical;
	}

	/**
	 * Returns the session bound to the worker thread, creating a sub-session through FevLocalMain
	 * the first time. Many getters call this, so a call such as isConnected or getExecutionContext
	 * on an assignment without a session creates and registers one as a side effect.
	 */
	public FevLocalSessionForCentralService getLocalSession()
	{
		FevLocalSessionForCentralService localSession = localThread.getClientSession();
		if (localSession == null)
		{
			// The new session is attached to the thread and the thread to the session before
			// returning. That way the next call finds it through getClientSession instead of
			// creating another sub-session.
			localSession = FevLocalMain.getLocalMain().getNewSubSession(this);
			localThread.setSession(localSession);
			localSession.setClientThread(localThread);
			localSession.setDescription(this.getDescription());
			Log.logIfAssignmentDebugOn("New subsession being created: %s For Assignment: %s", localSession, this);
		}
		return localSession;
	}
	
	/**
	 * The worker thread is taken from the pool right away, so each constructed assignment holds
	 * one even if start is never called. The database version given here is set on that thread,
	 * and getDBVersion later reads it from there. The thread name follows the same pattern as
	 * getDescription: a staffer named Clerk with job Import gives the name "Clerk: Import".
	 */
	public FevAssignment(long dbVersion, FevVemp staffer, FevString jobDescription)
	{
		// This is where all tasks get executed. It is given a request to execute and returns a reply for each request.
		this.localThread = FevLocalMain.getLocalMain().getLocalThreadPool().getLocalSessionRequestHandlerThread();
		this.localThread.setDBVersion(dbVersion);
		
		this.staffer = staffer;
		this.jobDescription = jobDescription;

		localThread.setName(String.format("%s: %s", staffer.getName(), jobDescription).toString());
	}
	
	public FevVemp getStaffer()
	{
		return staffer;
	}

	public FevString getJobDescription()
	{
		return jobDescription;
	}

	/**
	 * Built anew on each call from the staffer's current name, so it uses the same pattern as the
	 * thread name but does not read it.
	 */
	public FevString getDescription()
	{
		return FevString.format("%s: %s", staffer.getName(), jobDescription);
	}
	
	@Override
	public String toString()
	{
		return this.getDescription().toString();
	}

	public FevString getThreadName()
	{
		return new FevString(localThread.getName());
	}
	
	/**
	 * Puts the worker thread's version back to the DBVERSION_REQUESTED marker. Close requests that
	 * terminate builds then carry that marker, because they copy getDBVersion.
	 */
	public void reinitializeDBVersion()
	{
		localThread.setDBVersion(FevDBState.DBVERSION_REQUESTED);
	}
	
	/**
	 * Reads the worker thread's version, not the dbVersion field that openSession fills, so the
	 * two can differ.
	 */
	public long getDBVersion()
	{
		return localThread.getDBVersion();
	}

	/**
	 * The type is checked with isValidLocalSessionType before it is applied; an invalid value is
	 * reported through Log.fatal. Applying it creates the session if none exists yet.
	 */
	public void setLocalSessionType(int localSessionType)
	{
		if (!FevLocalSessionForCentralService.isValidLocalSessionType(localSessionType))
			Log.fatal("Invalid local session type. %d", localSessionType);
		this.getLocalSession().setSessionType(localSessionType);
	}
	
	public FevExecutionContext getExecutionContext()
	{
		return getLocalSession().getExecutionContext();
	}
	
	public boolean isNormalTermination()
	{
		return normalTermination;
	}
	public void setNormalTermination(boolean normalTermination)
	{
		this.normalTermination = normalTermination;
	}
	
	public boolean isPerformOnFormeverCentral()
	{
		return performOnFormeverCentral;
	}

	/**
	 * Switching to local work also stamps the session with the local main's database version.
	 * Local requests are not sent back to central for a version, so the session needs one before
	 * any request is issued. This call creates the session if there is none.
	 */
	public void setPerformOnFormeverCentral(boolean performOnFormeverCentral)
	{
		this.performOnFormeverCentral = performOnFormeverCentral;
		if (!performOnFormeverCentral)
		{
			// Local requests don't need to go back to central, so set the request db version to the local db version now. It
			// will presumably take place before any request gets issued
			getLocalSession().setDBVersion(FevLocalMain.getLocalMain().getDBVersion());
		}
		
	}
	
	/** Each assignment knows how to add requests it gets from its parent object to its request pipe. **/
	public abstract void assignRequest(FevRequest request);

	/**
	 * Hands this assignment to the worker thread. started is set only if that succeeds, and any
	 * exception is reported through Log.fatal instead of being thrown to the caller.
	 */
	public void start()
	{
		try 
		{
			localThread.injectAssignment(this);
			started = true;
		} 
		catch (Exception e) 
		{
			Log.fatal("Client handling thread aborted %s", e);
		}		
	}
	
	public boolean isStarted()
	{
		return started;
	}

	/**
	 * Asks the session, creating one first if the thread has none.
	 */
	public boolean isConnected()
	{
		return this.getLocalSession().isConnected();
	}
	
	public FevEditingMessages getTechnicalErrorMessage()
	{
		return getLocalSession().getTechnicalErrorMessage();
	}
	
	public FevEditingMessages getDirectorErrorMessage()
	{
		return getLocalSession().getDirectorErrorMessage();
	}

	/**
	 * Terminates without asking for a reply notification, which is also the only setting allowed
	 * for a local assignment.
	 */
	public void terminate()
	{
		terminate(false);		// Don't place anything on the reply pipe, just terminate it
	}

	/**
	 * Queues a close request of the kind that matches performOnFormeverCentral and then detaches
	 * the session straight away, without waiting for the worker to process the close. The worker's
	 * loop stops once it has processed that close, if it carries handle 2 or 100. If the thread
	 * never had a session, only the request is queued.
	 */
	public void terminate(boolean notifyUponReply)
	{
		Log.logIfAssignmentDebugOn("Assignment %s terminated.", this.getDescription());
		// Read before the close is queued: the worker clears it from its thread once the close is
		// done, and getLocalSession would then make a new one instead of freeing this one's slot.
		FevLocalSessionForCentralService localSession = localThread.getClientSession();
		
		// The close request type must match the mode, because processRequest reports a request of
		// the other kind through Log.fatal. Both kinds carry the thread's database version and the
		// staffer, so the handler can tell which assignment is closing.
		if (performOnFormeverCentral)
		{
			FevCloseSessionCentralRequest closeSessionRequest = new FevCloseSessionCentralRequest();
			closeSessionRequest.setNotifyUponReply(notifyUponReply);
			closeSessionRequest.setRequestDBVersion(this.getDBVersion());
			closeSessionRequest.setAssignmentStaffer(this.getStaffer());
			requestPipe.put(closeSessionRequest);
		}
		else
		{
			// A reply notification is only meaningful for the central close; a local close with
			// notifyUponReply set is reported through Log.fatal.
			if (notifyUponReply)
				Log.fatal("Should not set notify upon reply for the termination of local session.");
			FevCloseSessionLocalRequest closeSessionRequest = new FevCloseSessionLocalRequest();
			closeSessionRequest.setRequestDBVersion(this.getDBVersion());
			closeSessionRequest.setAssignmentStaffer(this.getStaffer());
			requestPipe.put(closeSessionRequest);
		}

		// The close request above is only queued; the session is detached right away.
		if (localSession != null)
		{
			// The session is marked disconnected before it is removed, so anything still holding
			// it sees it as no longer connected.
			localSession.setConnected(false);
			FevLocalMain.getLocalMain().removeSubSession(localSession);
		}
	}
	
	/**
	 * Runs the whole life of the assignment: it opens the session when working against central,
	 * then processes requests until a terminating one, and then disconnects the session. If the
	 * assignment is critical and did not end normally, it exits the program.
	 */
	public void run()
	{
		// Only central assignments open a session. If the open fails, run returns before the try
		// block, so neither the finally cleanup nor the critical-exit check runs;
		// handleBadConnection, called inside openSession, is the only reaction.
		if (performOnFormeverCentral)
		{
			boolean connected = openSession();
			//	If there is a problem with the connection at the beginning, just quit the assignment.
			if (!connected)
				return;
		}
			
		boolean finished = false;

		try
		{
			// processTask blocks until a request arrives and returns true only after one with
			// handle 2 or 100. Any exception thrown while processing leaves the loop and marks the
			// termination as abnormal.
			while (!finished)
				finished = processTask();
			setNormalTermination(true);
		} 
		catch (Exception e) 
		{
			Log.info("Exception handling assignment %s (%s)", this.getDescription(), e);
			setNormalTermination(false);
		}
		finally
		{
			// Runs on both normal and exceptional endings. The session is disconnected either way,
			// but only a non-primary session is also removed from the main's sub-sessions.
			FevLocalSessionForCentralService localSession = getLocalSession();
			localSession.disconnect(this);
			if (!localSession.isPrimarySession())
				FevLocalMain.getLocalMain().removeSubSession(localSession);
		}
		
		// Exits only when both conditions hold. A critical assignment that finished through a
		// terminating request never exits the program here, and the exit status passed is 0.
		if (!isNormalTermination() && isCritical())
		{
			Log.info("Critical assignment %s failed. Program exiting.", this.getDescription());
			System.exit(0);
		}
	}

	/**
	 * Opens the central session directly, not through the pipe. The open request comes from the
	 * session itself, its streams are set up first, and it is processed at once. Success is judged
	 * by the session's connected state, not by a return value.
	 */
	private boolean openSession()
	{
	    FevLocalSessionForCentralService localSession = getLocalSession();
	    localSession.setDescription(this.getDescription());
	    FevOpenSessionCentralRequest openSessionRequest = getLocalSession().getOpenSessionRequest();
        localSession.setUpStreams();

	    processRequest(openSessionRequest);
	    if (!localSession.isConnected())
	    {
	        handleBadConnection(openSessionRequest);
	        return false;
	    }

	    // For example, if the open request comes back carrying version 412, this field and the
	    // management process both become 412, and processTask later stamps 412 on each request
	    // still marked DBVERSION_REQUESTED.
	    dbVersion = openSessionRequest.getRequestDBVersion();	// In case they asked for the latest version and the server returned it.
        FevLocalMain.getLocalMain().getLocalManagementProcess().setDBVersion(dbVersion);	// This should be the database version from this point on.

	    return true;
	}
	
	/**
	 * Handles an open session request that did not connect correctly.
	 * @param  openSessionRequest with exception cast and/or errors thrown.
	 */
	protected abstract void handleBadConnection(FevOpenSessionCentralRequest openSessionRequest);
	
	/**
	 * Takes one request and returns true when the assignment should stop. The pipe's get blocks
	 * the worker thread until the creator's thread puts a request.
	 */
	private boolean processTask()
	{
		FevRequest request = null;
		try
		{ 
			request = requestPipe.get();				// Wait until the pipe is filled by some other request
		}
		catch (InterruptedException e)
		{
			Log.fatal("Request pipe for FevAssignment interrupted");			
		}
		Log.logIfAssignmentDebugOn("Assignment(%s): Processing request from pipe: %s", this.getDescription(), request.toString());
		
		// An open session request (handle 1) needs the session's streams set up first.
		FevLocalSessionForCentralService localSession = null;
		// openSession already set up the streams for the first open; this covers an open request
		// (handle 1) that arrives later through the pipe.
		if (request.getRequestHandle() == 1)
		{
			localSession = getLocalSession();
			localSession.setUpStreams();
		}
			
		// Requests built with the DBVERSION_REQUESTED marker take the version found when the
		// session was opened. For example, a transaction from writeClientTransaction queued after
		// an open at version 412 is processed with 412. Requests that already carry a version keep
		// it.
		if (request.getRequestDBVersion() == FevDBState.DBVERSION_REQUESTED)
		{
			request.setRequestDBVersion(dbVersion);
		}
		
		// The request is processed before the handle check, so a terminating request with handle 2
		// or 100 is executed, and its reply handled, before processTask reports that the loop
		// should end.
		processRequest(request);
		
		// Handles 2 and 100 end the assignment
		if (request.getRequestHandle() == 2
				|| request.getRequestHandle() == 100)
		{
			return true;
		}
			
		return false;
	}
	
	/**
	 * Sends each request to the handler that matches the mode. A request of the wrong kind is
	 * reported through Log.fatal before the cast.
	 */
	private void processRequest(FevRequest request)
	{
		if (performOnFormeverCentral)
		{
			if (!(request instanceof FevCentralRequest))
				Log.fatal("Expecting FevCentralRequest. Found: %s", request.getClass());
			FevCentralRequest centralRequest = (FevCentralRequest)request; 
			processRequestOnFormeverCentralAndHandleReply(centralRequest);
		
		}
		else
		{	
			if (!(request instanceof FevLocalRequest))
				Log.fatal("Expecting FevLocalRequest. Found: %s", request.getClass());
			FevLocalRequest localRequest = (FevLocalRequest)request; 
			processRequestOnClient(localRequest);
		}
	}

	/**
	 * Called by processRequest for every request in a central assignment, including the opening
	 * request from openSession; the implementation both performs the request and deals with its
	 * reply.
	 */
	protected abstract void processRequestOnFormeverCentralAndHandleReply(FevCentralRequest centralRequest);
	/**
	 * Called by processRequest for every request when performOnFormeverCentral is false.
	 */
	protected abstract void processRequestOnClient(FevLocalRequest localRequest);
	
	/**
	 * Only declared here; the subclass defines where notifications about the assignment's progress
	 * are delivered.
	 */
	public abstract void reportProgressToSupervisor(FevAssignmentNotification serverNotification);

	// Methods that generate server requests here
	
	public FevGetLoginInfoCentralRequest processLogin(FevLocalLoginInfo localLoginInfo) 
	{
		FevGetLoginInfoCentralRequest getLoginInfoRequest = new FevGetLoginInfoCentralRequest(localLoginInfo);
		assignRequest(getLoginInfoRequest);
		return getLoginInfoRequest;
	}
	
	/** Adds the forms to the Formever database. */
	public FevAddMasterFormsCentralRequest addMasterFormToDatabase(ArrayList<FevMasterForm> addedOrEditedForms)
	{
		FevAddMasterFormsCentralRequest addMasterFormsRequest = new FevAddMasterFormsCentralRequest(addedOrEditedForms);
		assignRequest(addMasterFormsRequest);
		return addMasterFormsRequest;
	}

	public FevGetAllMasterFormsInfoCentralRequest getMasterFormInfosFromDatabase() 
	{
		FevGetAllMasterFormsInfoCentralRequest getAllMasterFormsRequest =  new FevGetAllMasterFormsInfoCentralRequest();
		assignRequest(getAllMasterFormsRequest);
		return getAllMasterFormsRequest;
	}

	/**
	 * Shares the request class with getLatestReportMasterFormsFromDatabase; this one passes 0 as
	 * the first argument and a real form type code.
	 */
	public FevGetMasterFormCentralRequest getMasterFormFromDatabase(FevString formTypeCode, FevDBState dbState)
	{
		FevGetMasterFormCentralRequest getMasterFormRequest = new FevGetMasterFormCentralRequest(0,
																	formTypeCode, dbState);
		assignRequest(getMasterFormRequest);
		return getMasterFormRequest;
	}
	
	/**
	 * Differs from getMasterFormFromDatabase only in passing 1 as the first argument and
	 * FevString.EMPTY in place of a form type code.
	 */
	public FevGetMasterFormCentralRequest getLatestReportMasterFormsFromDatabase(FevDBState dbState)
	{
		FevGetMasterFormCentralRequest getMasterFormRequest = new FevGetMasterFormCentralRequest(1, 
				FevString.EMPTY, dbState);
		assignRequest(getMasterFormRequest);
		return getMasterFormRequest;
	}

	public FevGetMasterFormUsageCentralRequest getMasterFormUsageFromCentral(FevString formTypeCode)
	{
		FevGetMasterFormUsageCentralRequest getMasterFormUsageCentralRequest = new FevGetMasterFormUsageCentralRequest(formTypeCode);
		assignRequest(getMasterFormUsageCentralRequest);
		return getMasterFormUsageCentralRequest;
	}

	public FevVerifyUSBKeyCentralRequest verifyUSBKey(String usbDriveSerialNumber)
	{
		FevVerifyUSBKeyCentralRequest verifyUSBKeyCentralRequest = new FevVerifyUSBKeyCentralRequest(usbDriveSerialNumber);
		assignRequest(verifyUSBKeyCentralRequest);
		return verifyUSBKeyCentralRequest;
	}
	
	public FevReportDataCentralRequest getReportTextFromDatabase(FevReportSpecification reportSpecification)
	{
		FevReportDataCentralRequest reportDataRequest = new FevReportDataCentralRequest(reportSpecification, 0);
		assignRequest(reportDataRequest);
		return reportDataRequest;
	}

	/**
	 * All form lock requests go through handleFormCodeReservation. Releasing sets releaseRequest
	 * to true and newCode to false, and like the three-argument reserve it passes period index -1.
	 */
	public FevFormLockCentralRequest unreserveFormCode(FevString formTypeCode, FevString formCode)
	{
		// A period index of -1 means it does not apply
		return handleFormCodeReservation(formTypeCode, formCode, false, true, -1);
	}
	
	public FevFormLockCentralRequest reserveFormCode(FevString formTypeCode, FevString formCode, boolean newCode)
	{
		return handleFormCodeReservation(formTypeCode, formCode, newCode, false, -1);
	}
	
	public FevFormLockCentralRequest reserveFormCode(FevString formTypeCode, FevString formCode, boolean newCode, int periodIndex)
	{
		return handleFormCodeReservation(formTypeCode, formCode, newCode, false, periodIndex);
	}

	/**
	 * The single place where form lock requests are built; releaseRequest separates a release from
	 * a reservation, and newCode and periodIndex are passed through unchanged.
	 */
	protected FevFormLockCentralRequest handleFormCodeReservation(FevString formTypeCode, FevString formCode, boolean newCode, boolean releaseRequest,
			int periodIndex)
	{	
		FevFormLockCentralRequest formLockRequest = new FevFormLockCentralRequest(formTypeCode, formCode, newCode, releaseRequest, periodIndex);
		assignRequest(formLockRequest);
		return formLockRequest;
	}
	
	public FevWriteDirectorPersistentPropertyCentralRequest writePersistentDirectorProperty(FevComplexProperty persistentProperty)
	{
		FevWriteDirectorPersistentPropertyCentralRequest writeDirectorPersistentPropertyRequest = 
				new FevWriteDirectorPersistentPropertyCentralRequest(persistentProperty);
		assignRequest(writeDirectorPersistentPropertyRequest);
		return writeDirectorPersistentPropertyRequest;
	}
	
	/**
	 * Uses -1 as the request ID when the caller does not give one.
	 */
	public FevReadDirectorPersistentPropertyCentralRequest readPersistentDirectorProperty(FevString compoundName)
	{
		return readPersistentDirectorProperty(compoundName, -1);
	}
	
	public FevReadDirectorPersistentPropertyCentralRequest readPersistentDirectorProperty(FevString compoundName, int requestID)
	{
		FevReadDirectorPersistentPropertyCentralRequest readDirectorPersistentPropertyRequest =
				new FevReadDirectorPersistentPropertyCentralRequest(compoundName, requestID);
		assignRequest(readDirectorPersistentPropertyRequest);
		return readDirectorPersistentPropertyRequest;
	}

	/**
	 * Uses -1 as the request ID when none is given. The request is central, so it is accepted only
	 * when performOnFormeverCentral is true; otherwise processRequest reports it.
	 */
	public FevExecuteProcedureCentralRequest executeProcedure(FevProcedureStatement procedureExpression, FevExecutionContext executionContext)
	{
		return executeProcedure(procedureExpression, executionContext, -1);
	}
	
	/**
	 * The request ID is set after construction, because the request constructor takes only the
	 * procedure and the context.
	 */
	public FevExecuteProcedureCentralRequest executeProcedure(FevProcedureStatement procedureExpression, FevExecutionContext executionContext, int requestID)
	{
		FevExecuteProcedureCentralRequest executeProcedureRequest =
				new FevExecuteProcedureCentralRequest(procedureExpression, executionContext);
		executeProcedureRequest.setRequestID(requestID);
		assignRequest(executeProcedureRequest);
		return executeProcedureRequest;
	}
	
	/**
	 * The local counterpart of executeProcedure, also defaulting to request ID -1. It is accepted
	 * only by an assignment with performOnFormeverCentral set to false.
	 */
	public FevExecuteProcedureLocalRequest executeLocalProcedure(FevProcedureStatement procedureExpression, FevExecutionContext executionContext)
	{
		return executeLocalProcedure(procedureExpression, executionContext, -1);
	}
	
	public FevExecuteProcedureLocalRequest executeLocalProcedure(FevProcedureStatement procedureExpression, FevExecutionContext executionContext, int requestID)
	{
		FevExecuteProcedureLocalRequest executeProcedureRequest =
				new FevExecuteProcedureLocalRequest(procedureExpression, executionContext);
		executeProcedureRequest.setRequestID(requestID);
		assignRequest(executeProcedureRequest);
		return executeProcedureRequest;
	}

	public FevGetCentralStatsCentralRequest getFormeverCentralStats()
	{
		FevGetCentralStatsCentralRequest getCentralStatsRequest = new FevGetCentralStatsCentralRequest();
		assignRequest(getCentralStatsRequest);
		return getCentralStatsRequest;
	}

	public FevDisplayListCentralRequest requestDisplayList(FevFormStackExpression contentsFormStackExpression, FevTextBlockExpression directorDisplayExpression,
			FevTextBlockExpression headerFormsExpression, FevTextBlockExpression footerFormsExpression, FevExecutionContext executionContext)
	{
		FevDisplayListCentralRequest displayListRequest = new FevDisplayListCentralRequest(contentsFormStackExpression,
				directorDisplayExpression, headerFormsExpression, footerFormsExpression, executionContext);
		assignRequest(displayListRequest);
		return displayListRequest;
	}

	public FevGetDisplayListMemberCentralRequest getDisplayListMember(int requestedListMemberIndex)
	{
		FevGetDisplayListMemberCentralRequest displayListMemberRequest = new FevGetDisplayListMemberCentralRequest(requestedListMemberIndex);
		assignRequest(displayListMemberRequest);
		return displayListMemberRequest;
	}
	
	/**
	 * Posts a local transaction with the caller's request ID and the post-and-new flag. The
	 * transaction's period must already be set: one still at FevDBState.UNSET_PERIOD is reported
	 * through Log.fatal before the request is built.
	 */
	public FevProcessLocalTransactionCentralRequest writeClientTransaction(FevLocalTransaction localTransaction, int requestID, boolean committedAndNewTransaction)
	{
		if (localTransaction.getPeriodIndex() == FevDBState.UNSET_PERIOD)
			Log.fatal("Attempt to write a local transaction without the period index being set");
		FevProcessLocalTransactionCentralRequest processLocalTransactionRequest = new FevProcessLocalTransactionCentralRequest(localTransaction);
		processLocalTransactionRequest.setPostAndNew(committedAndNewTransaction);
		processLocalTransactionRequest.setRequestID(requestID);
		// -2 makes processTask fill in the assignment's database version.
		processLocalTransactionRequest.setRequestDBVersion(FevDBState.DBVERSION_REQUESTED);
		
		assignRequest(processLocalTransactionRequest);
		return processLocalTransactionRequest;
	}

	/**
	 * 	@method		getFormChangeHistoryFromFormeverCentral
	 *	@purpose	Get the change information for the form in question
	 * 	@parm		FevString formTypeCode, FevString formCode. 
	 * 	@return		FevGetFormChangeHistoryCentralRequest The request object to collect the history information from
	 */

	public FevGetFormChangeHistoryCentralRequest getFormChangeHistoryFromFormeverCentral(FevString formTypeCode, FevString formCode)
	{
		// Unlike getDataFormFromDatabase, the caller does not choose the database state; it is
		// read from the session, which is created first if the thread has none.
		FevDBState dbState = getLocalSession().getDBState();		
		FevGetFormChangeHistoryCentralRequest getFormChangeHistoryRequest = new FevGetFormChangeHistoryCentralRequest(formTypeCode, formCode, dbState);
		assignRequest(getFormChangeHistoryRequest);
		return getFormChangeHistoryRequest;
	}

	/** 
	 * 	  Get a single data form from the database. 
	 */
	public FevGetDataFormCentralRequest getDataFormFromDatabase(FevString formType, FevString formCode, FevDBState dbState)
	{
		FevGetDataFormCentralRequest getDataFormRequest = new FevGetDataFormCentralRequest(formType, formCode, dbState);
		assignRequest(getDataFormRequest);
		return getDataFormRequest;
	}
	
	public FevGetCalendarFormsCentralRequest getCalendarDataFormsFromDatabase(FevDBState dbState)
	{
		FevGetCalendarFormsCentralRequest getCalendarFormsRequest = new FevGetCalendarFormsCentralRequest(dbState);
		assignRequest(getCalendarFormsRequest);
		return getCalendarFormsRequest;
	}

	public FevAddCalendarFormsCentralRequest writeCalendarDataFormsToFormeverCentral(ArrayList<FevCalendarDataEntryForm> calendarForms)
	{
		FevAddCalendarFormsCentralRequest addCalendarFormsRequest = new FevAddCalendarFormsCentralRequest(calendarForms);
		assignRequest(addCalendarFormsRequest);
		return addCalendarFormsRequest;
	}

	/**
	 * Uses the same request class as stopListeningForCentralOfficeNotifications and differs only
	 * in passing 0, where the stop method passes 1.
	 */
	public FevGetCentralMessageCentralRequest startListeningForCentralOfficeNotifications()
	{
		FevGetCentralMessageCentralRequest centralMessageRequest = new FevGetCentralMessageCentralRequest(
																					0);	
		assignRequest(centralMessageRequest);
		return centralMessageRequest;
	}

	public FevGetCentralMessageCentralRequest stopListeningForCentralOfficeNotifications()
	{
		FevGetCentralMessageCentralRequest centralMessageRequest = new FevGetCentralMessageCentralRequest(
																					1);
		assignRequest(centralMessageRequest);
		return centralMessageRequest;
	}
	
	/**
	 * The asset ID, data and operation code are passed to the request unchanged; this method does
	 * not check the operation value.
	 */
	public FevAccountAssetDataCentralRequest handleAccountAssetData(FevAccountAssetID accountAssetID, FevBlobDB assetData, int operation)
	{	
		FevAccountAssetDataCentralRequest accountAssetDataCentralRequest = new FevAccountAssetDataCentralRequest(accountAssetID, assetData, operation);
		assignRequest(accountAssetDataCentralRequest);
		return accountAssetDataCentralRequest;
	}
	
	public FevEmailCentralRequest sendEmail(FevMailRequest mailRequest)
	{
		FevEmailCentralRequest emailCentralRequest = new FevEmailCentralRequest(mailRequest);
		assignRequest(emailCentralRequest);
		return emailCentralRequest;
	}
	
	/**
	 * Writing and reading dictionaries share one request class. A write passes the dictionary and
	 * 0, a read passes null and 1, and both use the local main's account name.
	 */
	public FevDictionaryCentralRequest writeDictionary(FevDictionary dictionary)
	{
		FevDictionaryCentralRequest dictionaryCentralRequest = new FevDictionaryCentralRequest(dictionary, 
				FevLocalMain.getLocalMain().getAccountName(), 0);
		assignRequest(dictionaryCentralRequest);
		return dictionaryCentralRequest;
	}
	
	public FevDictionaryCentralRequest readDictionaries()
	{
		FevDictionaryCentralRequest dictionaryCentralRequest = new FevDictionaryCentralRequest(null, 
				FevLocalMain.getLocalMain().getAccountName(), 1);
		assignRequest(dictionaryCentralRequest);
		return dictionaryCentralRequest;
	}
	
	/**
	 * The strings, the language codes and the authentication key pass to the request unchanged,
	 * together with the local main's account name.
	 */
	public FevTranslationCentralRequest translateStrings(ArrayList<FevString> translationFevStrings, 
			String sourceLanguage, String targetLanguage, String clientAuthenticationKeyString)
	{
		FevTranslationCentralRequest translationCentralRequest = new FevTranslationCentralRequest(translationFevStrings, 
				FevLocalMain.getLocalMain().getAccountName(), sourceLanguage, targetLanguage, clientAuthenticationKeyString);
		assignRequest(translationCentralRequest);
		return translationCentralRequest;
	}
	
	/* Methods that will result in processing on client from here */
	
	public FevStoreDirectorStateLocalRequest storeDirectorState()
	{
		FevStoreDirectorStateLocalRequest storeDirectorStateLocalOfficeRequest = new FevStoreDirectorStateLocalRequest();
		assignRequest(storeDirectorStateLocalOfficeRequest);
		return storeDirectorStateLocalOfficeRequest;
	}
	
	public FevRestoreDirectorStateLocalRequest restoreDirectorState()
	{
		FevRestoreDirectorStateLocalRequest restoreDirectorStateLocalOfficeRequest = new FevRestoreDirectorStateLocalRequest();
		assignRequest(restoreDirectorStateLocalOfficeRequest);
		return restoreDirectorStateLocalOfficeRequest;
	}
	
	/**
	 * Stamps the local main's database version on the request, so processTask replaces it only if
	 * that version equals the DBVERSION_REQUESTED marker.
	 */
	public FevTimeDelayLocalRequest timeDelay(int delayInMilliseconds)
	{
		FevTimeDelayLocalRequest timeDelayLocalRequest = new FevTimeDelayLocalRequest(delayInMilliseconds);
		timeDelayLocalRequest.setRequestDBVersion(FevLocalMain.getLocalMain().getDBVersion());
		assignRequest(timeDelayLocalRequest);
		return timeDelayLocalRequest;
	}
	
	public FevChooseFileLocalRequest chooseFile(String startingDirectory, String caption)
	{
		FevChooseFileLocalRequest chooseFileLocalRequest = new FevChooseFileLocalRequest(startingDirectory, caption);
		chooseFileLocalRequest.setRequestDBVersion(FevLocalMain.getLocalMain().getDBVersion());
		assignRequest(chooseFileLocalRequest);
		return chooseFileLocalRequest;
	}
	
	public FevChooseColorLocalRequest chooseColor(FevColor initialColor)
	{
		FevChooseColorLocalRequest chooseColorLocalRequest = new FevChooseColorLocalRequest(initialColor);
		chooseColorLocalRequest.setRequestDBVersion(FevLocalMain.getLocalMain().getDBVersion());
		assignRequest(chooseColorLocalRequest);
		return chooseColorLocalRequest;
	}
	
	/**
	 * Note the argument order: the clerk is the first parameter here but the last argument of the
	 * request constructor.
	 */
	public FevPageGraphicsLocalRequest editPageGraphics(FevClerk serverClerk, FevPageGraphics pageGraphics, FevParseContext parseContext)
	{
		FevPageGraphicsLocalRequest pageGraphicsLocalRequest = new FevPageGraphicsLocalRequest(pageGraphics, parseContext, serverClerk);
		pageGraphicsLocalRequest.setRequestDBVersion(FevLocalMain.getLocalMain().getDBVersion());
		assignRequest(pageGraphicsLocalRequest);
		return pageGraphicsLocalRequest;
	}
	
	/**
	 * Unlike the neighbouring local requests, this uses the worker thread's version from
	 * getDBVersion rather than the local main's version.
	 */
	public FevRunScriptLocalRequest runScript(FevImportScript script, FevImporterClerk importerClerk)
	{
		FevRunScriptLocalRequest runScriptLocalRequest = new FevRunScriptLocalRequest(script, importerClerk);
		runScriptLocalRequest.setRequestDBVersion(getDBVersion());
		assignRequest(runScriptLocalRequest);
		return runScriptLocalRequest;
	}

	/**
	 * Builds a central request, so it is accepted only by an assignment with
	 * performOnFormeverCentral set to true, even though it sits among the client-side methods.
	 */
	public FevListCentralRequest getListFromCentral(FevFormStackExpression listNeededExpression, FevExecutionContext executionContext)
	{
		FevListCentralRequest listRequest = new FevListCentralRequest(listNeededExpression, executionContext);
		assignRequest(listRequest);
		return listRequest;
	}
	
	/**
	 * All activation details, including the database blob, are passed to the request unchanged in
	 * the order given; nothing here checks them.
	 */
	public FevSendActivationLocalRequest sendActivation(FevAdminOperationClerk operationClerk, FevActivationKey activationKey, FevAccountName accountName,
			FevString billingEmailAddress, FevString notificationEmailAddress, FevString organizationName,
			FevString registeredAddress, FevString deliveryAddress, FevString accountSecondaryPassword, FevBlobDB databaseBlobData)
	{
		FevSendActivationLocalRequest sendActivationLocalRequest = new FevSendActivationLocalRequest(operationClerk, activationKey, accountName, 
				billingEmailAddress, notificationEmailAddress, organizationName, registeredAddress, deliveryAddress, 
				accountSecondaryPassword, databaseBlobData);
		assignRequest(sendActivationLocalRequest);
		return sendActivationLocalRequest;
	}

	public FevGetAccountCCUpdateInfoLocalRequest getAccountSecretSecondaryKey(FevAdminOperationClerk operationClerk, FevAccountName accountName)
	{
		FevGetAccountCCUpdateInfoLocalRequest getAccountSecretSecondaryKeyLocalRequest = new FevGetAccountCCUpdateInfoLocalRequest(operationClerk,
				accountName);
		assignRequest(getAccountSecretSecondaryKeyLocalRequest);
		return getAccountSecretSecondaryKeyLocalRequest;
	}
	
	/**
	 * The requested number of keys is passed through unchanged; nothing here checks that it is
	 * positive.
	 */
	public FevPurchaseUSBKeysLocalRequest purchaseUSBKeys(FevAdminOperationClerk operationClerk, FevAccountName accountName, int numberUSBKeysToBePurchased)
	{
		FevPurchaseUSBKeysLocalRequest purchaseUSBKeysLocalRequest = new FevPurchaseUSBKeysLocalRequest(operationClerk,
				accountName, numberUSBKeysToBePurchased);
		assignRequest(purchaseUSBKeysLocalRequest);
		return purchaseUSBKeysLocalRequest;
	}
	
	/**
	 * All contact fields, both integer settings and the third-party service list are handed to the
	 * request unchanged.
	 */
	public FevUpdateContactInfoLocalRequest updateContactInfo(FevAdminOperationClerk operationClerk, FevAccountName accountName,
			FevString organization, FevString registeredAddress, FevString deliveryAddress, FevString billingEmailAddress, FevString notificationEmailAddress,
			int defaultUsageInfo, int multilingualOperation, ArrayList<FevAccountThirdPartyServiceInfo> thirdpartyServiceInfos)
	{
		FevUpdateContactInfoLocalRequest updateContactInfoLocalRequest = 
				new FevUpdateContactInfoLocalRequest(operationClerk, accountName, organization, registeredAddress, deliveryAddress, billingEmailAddress,
						notificationEmailAddress, defaultUsageInfo, multilingualOperation, thirdpartyServiceInfos);
		assignRequest(updateContactInfoLocalRequest);
		return updateContactInfoLocalRequest;
	}
	
	public FevCancelAccountLocalRequest cancelAccount(FevAdminOperationClerk operationClerk, FevAccountName accountName, String serrverCancelCode)
	{
		FevCancelAccountLocalRequest cancelAccountLocalRequest = new FevCancelAccountLocalRequest(operationClerk,
				accountName, serrverCancelCode);
		assignRequest(cancelAccountLocalRequest);
		return cancelAccountLocalRequest;
	}
	
	public FevUpdateSecurityInfoLocalRequest updateSecurityInfo(FevAdminOperationClerk operationClerk, FevAccountName accountName,
			int securityLevel)
	{
		FevUpdateSecurityInfoLocalRequest updateSecurityInfoLocalRequest = 
				new FevUpdateSecurityInfoLocalRequest(operationClerk, accountName, securityLevel);
		assignRequest(updateSecurityInfoLocalRequest);
		return updateSecurityInfoLocalRequest;
	}
	
	/**
	 * Unlike the other account methods around it, this one takes no clerk or account name, only
	 * the usage data.
	 */
	public FevSendUsageInfoLocalRequest sendUsageInfo(FevUsageInfo usageInfo)
	{
		FevSendUsageInfoLocalRequest sendUsageInfoLocalRequest = new FevSendUsageInfoLocalRequest(usageInfo);
		assignRequest(sendUsageInfoLocalRequest);
		return sendUsageInfoLocalRequest;
	}
	
	public FevChangeAccountToRestorePointLocalRequest changeAccountToRestorePoint(FevAdminOperationClerk operationClerk, FevAccountName accountName, 
			FevString restorePointName)
	{
		FevChangeAccountToRestorePointLocalRequest updateSecurityInfoLocalRequest = 
				new FevChangeAccountToRestorePointLocalRequest(operationClerk, accountName, restorePointName);
		assignRequest(updateSecurityInfoLocalRequest);
		return updateSecurityInfoLocalRequest;
	}

	public FevGetPublicFormKitsListLocalRequest getPublicFormKitsList(FevAdminOperationClerk operationClerk, String swarmName)
	{
		FevGetPublicFormKitsListLocalRequest getPublicFormKitsListLocalRequest =
				new FevGetPublicFormKitsListLocalRequest(operationClerk, swarmName);
		assignRequest(getPublicFormKitsListLocalRequest);
		return getPublicFormKitsListLocalRequest;
	}
	
	public FevGetPublicFormKitLocalRequest getPublicFormKit(FevAdminOperationClerk operationClerk, String swarmName, FevString formKitName)
	{
		FevGetPublicFormKitLocalRequest getPublicFormKitLocalRequest = new FevGetPublicFormKitLocalRequest(operationClerk, swarmName, formKitName);
		assignRequest(getPublicFormKitLocalRequest);
		return getPublicFormKitLocalRequest;
	}

	public FevGetAccountRestorePointListLocalRequest getAccountRestorePointList(FevAdminOperationClerk operationClerk, FevAccountName accountName)
	{
		FevGetAccountRestorePointListLocalRequest getAccountRestorePointListLocalRequest = 
				new FevGetAccountRestorePointListLocalRequest(operationClerk, accountName);
		assignRequest(getAccountRestorePointListLocalRequest);
		return getAccountRestorePointListLocalRequest;
	}
	
	public FevGetAccountRestorePointLocalRequest getAccountRestorePoint(FevAdminOperationClerk operationClerk, FevAccountName accountName, 
			FevString restorePointName)
	{
		FevGetAccountRestorePointLocalRequest getAccountRestorePointLocalRequest = 
				new FevGetAccountRestorePointLocalRequest(operationClerk, accountName, restorePointName);
		assignRequest(getAccountRestorePointLocalRequest);
		return getAccountRestorePointLocalRequest;
	}

	public FevInstallPublicFormKitLocalRequest installPublicFormKit(FevAdminOperationClerk operationClerk, String swarmName, int kitVersion, 
			FevString kitName, FevBlobDB formKitDB)
	{
		Log.fatal("NOT USED YET");
		FevInstallPublicFormKitLocalRequest getAccountRestorePointLocalRequest = 
				new FevInstallPublicFormKitLocalRequest(operationClerk, swarmName, kitVersion, kitName, formKitDB);
		assignRequest(getAccountRestorePointLocalRequest);
		return getAccountRestorePointLocalRequest;
	}
	
	/**
	 * Takes a general FevClerk, not an admin operation clerk, and passes the restore point
	 * properties through unchanged.
	 */
	public FevCreateAccountRestorePointLocalRequest createAccountRestorePoint(FevClerk clerk, FevAccountName accountName, 
			FevComplexProperty restorePointProperies)
	{
		FevCreateAccountRestorePointLocalRequest createAccountRestorePointLocalRequest = 
				new FevCreateAccountRestorePointLocalRequest(clerk, accountName, restorePointProperies);
		assignRequest(createAccountRestorePointLocalRequest);
		return createAccountRestorePointLocalRequest;
	}
	
	/**
	 * Only a FevMicroManagedAssignment may build this request; any other assignment is reported
	 * through Log.fatal before the request is created.
	 */
	public FevListAllDirectorsCentralRequest listAllDirectors()
	{
		if (!(this instanceof FevMicroManagedAssignment))
			Log.fatal("List all directors should only be run in a micro managed assignement.");
		
		FevListAllDirectorsCentralRequest listDirectorsRequest = new FevListAllDirectorsCentralRequest();
		assignRequest(listDirectorsRequest);
		return listDirectorsRequest;
	}
	
	public FevGetAllDirectorGroupLoginProceduresCentralRequest getAllDirectorGroupLoginProcedures()
	{
		FevGetAllDirectorGroupLoginProceduresCentralRequest getAllDirectorGroupLoginProceduresCentralRequest =
				new FevGetAllDirectorGroupLoginProceduresCentralRequest();
		assignRequest(getAllDirectorGroupLoginProceduresCentralRequest);
		return getAllDirectorGroupLoginProceduresCentralRequest;		
	}
	
	/**
	 * Has the same FevMicroManagedAssignment restriction as listAllDirectors, and passes the
	 * source and target IDs to the request in that order.
	 */
	public FevCopyDirectorPropertiesCentralRequest copyDirectorProperties(int sourcevTransportDBID, int targetVTransportDBID)
	{
		if (!(this instanceof FevMicroManagedAssignment))
			Log.fatal("getAllDirectorGroupLoginProceduresLocalRequest should only be run in a micro managed assignement.");

		FevCopyDirectorPropertiesCentralRequest getAllDirectorGroupLoginProceduresLocalRequest =
				new FevCopyDirectorPropertiesCentralRequest(sourcevTransportDBID, targetVTransportDBID);
		assignRequest(getAllDirectorGroupLoginProceduresLocalRequest);
		return getAllDirectorGroupLoginProceduresLocalRequest;		
	}	
}
