/*
 * Lets a director take or give up an account-wide form design lock held at central, through a
 * markup layout whose groups, choices, proxies and data entry field are resolved by the overrides
 * below. Each action builds a persistent lock request with a request code and the fixed lock name,
 * runs it synchronously through a micro-managed assignment, and then reads the reply lock and
 * account status from that same request object. The reply sets lockStatus, which picks the visible
 * layout group. setUpStatusReport then rebuilds the status text from the account status plus a
 * line chosen by lockStatus, so lockStatus must be updated before that call. When the lock is held
 * and no other directors are logged in, the local main switches into form design mode and the
 * office is redrawn.
 */
package com.lanrevel.fevgdi.adminoperations.operations;

import com.lanrevel.database.central.lock.FevLock;
import com.lanrevel.database.central.status.FevAccountInstanceStatus;
import com.lanrevel.database.common.request.central.FevPersistentLockCentralRequest;
import com.lanrevel.database.local.assignment.FevMicroManagedAssignment;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevDescriptionEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.adminoperations.FevAdminOperationsSelector;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.HashMap;

public class FevAdminOperationToggleFormDesignMode extends FevAdminOperation {

	public static final int EXPANDED_WIDTH = 1200;

	public static final int EXPANDED_HEIGHT = 1400;
	
	/**
	 * The four lock states below decide which layout group is shown and which status line is
	 * appended. lockStatus starts at 0, which matches none of them, until a central reply or a
	 * click sets it.
	 */
	private static final int LOCK_STATUS_AVAILABLE = 6000;

	private static final int LOCK_STATUS_HELD_BY_THIS_DIRECTOR = 6001;

	private static final int LOCK_STATUS_HELD_BY_ANOTHER_DIRECTOR = 6002;

	private static final int LOCK_STATUS_PENDING_FOR_THIS_DIRECTOR = 6003;

	public static final FevDimension EXPANDED_SIZE = new FevDimension(EXPANDED_WIDTH, EXPANDED_HEIGHT);
	
	public static final FevPoint EXPANDED_POSITION = new FevPoint(100,100);
	
    /**
     * Every request built here passes this string unchanged as the lock name, so queries,
     * seizures, messages, logouts and releases all target one lock.
     */
    public static final String SYSTEM_DESIGN_LOCK_NAME_PREFIX = "FormDesignLock_";

    /**
     * Asks central for the lock with the same request code that requestLockInfo uses, then decides
     * from the reply. No lock gives false. Private server mode gives true for any lock. Otherwise
     * the result is true only if this director owns the lock and is the account's sole logged-in
     * director. Example: owner 4, this director 4 and 2 logged in gives false; owner 5 is logged
     * and gives false.
     */
    public static boolean isInFormDesignMode() {
        FevPersistentLockCentralRequest centralrequest = new FevPersistentLockCentralRequest(SYSTEM_DESIGN_LOCK_NAME_PREFIX, 3001, null); 
        FevString jobDescription = FevString.format("Persistent lock request");

        FevMicroManagedAssignment assignment = new FevMicroManagedAssignment(FevLocalMain.getLocalMain().getDBVersion(), FevVemp.getRandomAssistant(), jobDescription);
        // start, assignRequest and terminate run in this order before the reply is read. The reply
        // lock and account status are then taken from the request object itself.
        assignment.start();
        assignment.assignRequest(centralrequest);
        assignment.terminate();
        FevLock replyLock = centralrequest.getReplyLock();
        if (replyLock == null) {
            return false;
        }
        
        if (FevLocalMain.getLocalMain().isPrivateServerMode()) {
            return true;
        }
        
        if (replyLock.getDirectorNumber()==FevLocalMain.getLocalMain().getDirectorInfo().getDirectorNumber()) {
            int numberLoggedInDirectors = centralrequest.getAccountStatus().getNumberOfLoggedInDirectorsForAccount();
            return (numberLoggedInDirectors == 1);
        } else {
            Log.infoBad("Director %d logged in but form design lock is owned by Director %d", FevLocalMain.getLocalMain().getDirectorInfo().getDirectorNumber(), replyLock.getDirectorNumber());
            return false;
        }
    }

	
	/**
	 * Holds the text of the message data entry field. The constructor replaces it with the default
	 * message, each edit replaces it again, and the send and force logout choices read it.
	 */
	private FevStatefulText messageStatefulText = new FevStatefulText(FevString.EMPTY, 0);
   
    /**
     * Built only by setUpStatusReport and shown through the ~accountStatusReport~ proxy.
     */
    private FevString statusReport;

	/**
	 * Logged-in directors for the account minus one for this director. When a reply carries no
	 * account status, the previous value is kept.
	 */
	private int numberOtherLoggedInDirectors;

	private int lockStatus;

	/**
	 * Director number shown for ~lockHolder~ and ~currentLockOwner~. It is set only when a reply
	 * maps to a held state, so it otherwise keeps its last value.
	 */
	private int currentLockOwner;

	private FevPoint displayPosition;

	/**
	 * Counts sends of the message field; ~message sent status~ renders it.
	 */
	private int numberTimesMessageSent = 0;

	/**
	 * The force logout choice sets this to true and this class never resets it. Once true, the
	 * layout shows the in-progress banner in place of the force logout choice.
	 */
	private boolean forcedLogoutStarted = false;
    
    /**
     * Markup for the expanded screen. getGroupVisibilityFromLayoutableObject shows or hides each
     * ^group^ section, ^choice^ items send clicks to handleStateEventChoiceClick, and
     * getProxyFromLayoutableObject fills ~...~ words. The message data entry is bound through the
     * stateful text, text change and edit spec overrides. Only one of the four lock state groups
     * is visible at a time.
     */
    private static final String LAYOUT_SCRIPT = "^layout:AdminOperationToggleFormDesignModeLayout^^view:init^\n\n\n\n" + 
     "^group:marginGroup:indent;5:backgroundColor;transparent^                " + 

    "^group:title:fontcolor;Admin Operations Page Header Color:fontsize;3^TOGGLE FORM DESIGN MODE^/group^\n\n\n" + 

    " Account: ~account name~ \n\n" + 
     "^group:cloudModeGroup^ This operation allows you to get exclusive access to your central office\n" + 
     " and to create and edit master forms. This is called Form Design Mode.\n\n" + 
		
     " When Form Design Mode is On, no other directors can log in.\n\n" + 

     " ~accountStatusReport~\n" + 

     "^group:heldByAnotherDirectorGroup^ Director ~lockHolder~ is in the process of acquiring this account in \n" + 
     " form design mode^/group^^group:unlockedGroup^\n\n" + 

     " ^group:boldGroup:dynamicFont^Form Design Mode: ^choice:seizeLock:OFF^^/group^\n\n" + 

     " You cannot create or edit master forms. \n" + 
     "^/group^^group:lockInProgressGroup^ You are in the process of acquiring Form Design Mode. \n" + 
     " There are still ~numberOtherLoggedInDirectors~ Director(s) logged in.\n\n" + 
     " Click on the message to be sent to your Directors if you wish to change it.\n\n" + 
     " Message: ^dataEntry:message:description^\n\n" + 
     " ^choice:checkStatus:Refresh screen to show directors still logged in.^\n" +
     " ^choice:sendMessage:Send message to Directors.^ ~message sent status~" +
     "^group:forcedLogoutNotDoneGroup^\n" + 
     " ^choice:forceLogout:Force logout other Directors.^" +
     "^/group^" +
     "^group:forcedLogoutDoneGroup:fontcolor;Invalid Color^\n" +
     " FORCED LOGOUT OF OTHER DIRECTORS IN PROGRESS^/group^" +
     "^/group^^group:lockedGroup^\n" + 
     " Form Design Mode: ^choice:release:ON^\n\n" + 
     " You can create or edit master forms. " +
     "\n" +
     "^/group^\n\n" +
     " ^MessageDisplay:MessageDisplay^" +
     "^/group^^/group^^/view^^/layout^";

    /**
     * Message texts are looked up by name under the ID returned by getMessageLayoutID, which must
     * equal the layout name declared here. ~currentLockOwner~ is filled from this object, and
     * ~lockHoldingDirectorNumber~ comes from the map built in
     * displayAnotherDirectorOwnsLockMessage.
     */
    private static final String MESSAGE_SCRIPT = "^layout:FormDesignOperationMessages^" +
    		"^view:messages^" +
    		"^message:form design operation name:TOGGLE FORM DESIGN MODE^" +
    		"^message:defaultMessageToDirectors:Central office shutting down for maintenance. Please close your local office.^" +
    		"^message:lockHeldByAnotherDirector:We are sorry but form design mode is held by another director ~lockHoldingDirectorNumber~^" +
    		"^message:requestStoppedByMaintenance:Apologies but there is maintenance activity at your central\nso we cannot honor your request at this time.^" +
    		"^message:statusDescriptionAvailable:FORM DESIGN MODE IS AVAILABLE^" +
    		"^message:statusDescriptionHeldByAnother:FORM DESIGN MODE IS HELD BY DIRECTOR ~currentLockOwner~^" +
    		"^message:statusDescriptionHeldByThisDirector:YOU ARE CURRENTLY IN FORM DESIGN MODE.^" +
    		"^message:statusDescriptionPendingForThisDirector:WAITING FOR OTHER DIRECTORS TO LOG OFF^" +
    		"^message:no messages sent:NO MESSAGES SENT^" +
    		"^message:messages sent:Number of times message sent~COLON~ ^" +
    		"^/view^^/layout^";

	/**
	 * The operation name comes from the message script through the static getMessageLayoutID,
	 * because instance methods cannot be called inside the super arguments. The message field is
	 * then reset from its empty placeholder to the default message to directors.
	 */
	public FevAdminOperationToggleFormDesignMode(FevAdminOperationsSelector parent) {
		super(	parent, 
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"form design operation name"), 
				1006);
		FevString defaultMessageText = FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"defaultMessageToDirectors");
		messageStatefulText = new FevStatefulText(defaultMessageText, 0);
	}

	@Override
	protected void setSpecializedDisplayFeatures() {
	}

	/**
	 * Reaching the waiting state is logged as fatal for this operation.
	 */
	@Override
	protected void setSpecializedWaitingFeatures() {
		Log.fatal("Form Design Department does not enter Waiting State");
	}

	/**
	 * Each expansion queries central again, so the screen shows the current lock before it is laid
	 * out.
	 */
	@Override
	protected void setSpecializedExpandedFeatures() {
		getLockStatusFromCentral();
	}

	private void getLockStatusFromCentral() {
		FevPersistentLockCentralRequest centralrequest = requestLockInfo();
		setUpLockStatusFromCentralReply(centralrequest);
	}

	/**
	 * Maps a reply to lockStatus. No lock gives available, and private server mode treats any lock
	 * as held by this director. Otherwise a lock owned by this director is held when it is the
	 * only logged-in director and pending when more are, and a lock owned by anyone else is held
	 * by another. Example: this director 7 owns it with 3 logged in, giving pending, and
	 * setUpStatusReport then sets numberOtherLoggedInDirectors to 2.
	 */
	private void setUpLockStatusFromCentralReply(FevPersistentLockCentralRequest centralrequest) {
		FevLock persistentLock = centralrequest.getReplyLock();
        FevAccountInstanceStatus accountStatus = null;
		if (persistentLock==null) {
			lockStatus = LOCK_STATUS_AVAILABLE;
		} else {
			int lockOwnerFromInfo = centralrequest.getReplyLock().getDirectorNumber();
			if (FevLocalMain.getLocalMain().isPrivateServerMode()) {
				lockStatus = LOCK_STATUS_HELD_BY_THIS_DIRECTOR;
				currentLockOwner = FevLocalMain.getLocalMain().getDirectorInfo().getDirectorNumber();
            } else {
            	FevAccountInstanceStatus accountInstanceStatus = centralrequest.getAccountStatus();
				int numberLoggedInDirectors = accountInstanceStatus.getNumberOfLoggedInDirectorsForAccount();
				int thisDirector = FevLocalMain.getLocalMain().getDirectorInfo().getDirectorNumber();
				if (lockOwnerFromInfo==thisDirector) {
					if (numberLoggedInDirectors==1) {
						lockStatus = LOCK_STATUS_HELD_BY_THIS_DIRECTOR;
						currentLockOwner = thisDirector;
					} else {
						lockStatus = LOCK_STATUS_PENDING_FOR_THIS_DIRECTOR;
					}
				} else {
					lockStatus = LOCK_STATUS_HELD_BY_ANOTHER_DIRECTOR;
					currentLockOwner = lockOwnerFromInfo;
				}
			}
		}
		// The report is rebuilt last, after lockStatus is final, because its closing line is
		// chosen from lockStatus.
		accountStatus = centralrequest.getAccountStatus();
        setUpStatusReport(accountStatus);
	}

	/**
	 * statusReport is reassigned from the account status before anything is appended, so repeated
	 * calls replace the text rather than pile up lines. The result is the account report, two
	 * newlines, a space, then the state line. A null account status leaves only the newlines, the
	 * space and the state line.
	 */
	private void setUpStatusReport(FevAccountInstanceStatus accountStatus) {
		if (accountStatus!=null) {
	        numberOtherLoggedInDirectors = accountStatus.getNumberOfLoggedInDirectorsForAccount()-1;
        }

        if (accountStatus!=null) {
            statusReport = accountStatus.getStatusReportForFormDesignDepartment();
        } else {
			statusReport = FevString.EMPTY;
		}
		FevString statusLine = null;
		// The held-by-another line resolves ~currentLockOwner~ through
		// getProxyFromLayoutableObject on this object, so currentLockOwner must be set before this
		// switch for that case.
		switch (lockStatus) {
			case LOCK_STATUS_AVAILABLE:
				statusLine = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "statusDescriptionAvailable");
				break;
			case LOCK_STATUS_HELD_BY_THIS_DIRECTOR:
				 statusLine = FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"statusDescriptionHeldByThisDirector");
				break;
			case LOCK_STATUS_HELD_BY_ANOTHER_DIRECTOR:
				statusLine = FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(), "statusDescriptionHeldByAnother", this);
				break;
			case LOCK_STATUS_PENDING_FOR_THIS_DIRECTOR:
				statusLine = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "statusDescriptionPendingForThisDirector");
				break;
			default:
				Log.fatal("Unknown lock status: %d", lockStatus);
		}
		statusReport = statusReport.concat(FevChar.NL).concat(FevChar.NL).concat(FevChar.SPACE).concat(statusLine);
	}

	@Override
	public void doPreOperationSetup() {
	}

	@Override
	public void paintFevPanel(FevG2D fevg2D) {
	}

	/**
	 * Sends the seizure request under a wait cursor, which the finally block restores even if the
	 * request throws. The report built here uses the lockStatus from before the click, so callers
	 * that change lockStatus rebuild it afterwards.
	 */
	private FevPersistentLockCentralRequest requestLockSeizure() {
		FevLocalFrame.setWaitCursor();
		try {
			FevPersistentLockCentralRequest centralrequest = new FevPersistentLockCentralRequest(SYSTEM_DESIGN_LOCK_NAME_PREFIX, 3000, null); 
			centralrequest = sendRequestAndGetReply(centralrequest);
			FevAccountInstanceStatus accountStatus = centralrequest.getAccountStatus();
	        setUpStatusReport(accountStatus);
			return centralrequest;
		} finally {
			FevLocalFrame.setNormalCursor();
		}
	}

	/**
	 * Same shape as requestLockSeizure. The release choice sets lockStatus to available before
	 * calling this, so the report built here already ends with the available line.
	 */
	public FevPersistentLockCentralRequest requestLockRelease() {
		FevLocalFrame.setWaitCursor();
		try {
			FevPersistentLockCentralRequest centralrequest = new FevPersistentLockCentralRequest(SYSTEM_DESIGN_LOCK_NAME_PREFIX, 3004, null); 
			centralrequest = sendRequestAndGetReply(centralrequest);
			FevAccountInstanceStatus accountStatus = centralrequest.getAccountStatus();
	        setUpStatusReport(accountStatus);
			return centralrequest;
		} finally {
			FevLocalFrame.setNormalCursor();
		}
	}

	/**
	 * Needs a reply lock, so callers must check getReplyLock for null first.
	 */
	public boolean isLockGrantedToThisDirector(FevPersistentLockCentralRequest centralrequest) {
		FevLock persistentLock = centralrequest.getReplyLock();
		int lockOwner = persistentLock.getDirectorNumber();
		return (lockOwner==FevLocalMain.getLocalMain().getDirectorInfo().getDirectorNumber());
	}

	@SuppressWarnings("unused")
	private int getLockOwnerDirectorNumber(FevPersistentLockCentralRequest centralrequest) {
		FevLock persistentLock = centralrequest.getReplyLock();
		return persistentLock.getDirectorNumber();
	}

	@SuppressWarnings("unused") 
	private FevString getLockOwnerDirectorName(FevPersistentLockCentralRequest centralrequest) {
		FevLock persistentLock = centralrequest.getReplyLock();
		return persistentLock.getDirectorName();
	}

	/**
	 * Queues the lock-held-by-another message on the layout, replacing ~lockHoldingDirectorNumber~
	 * with the owning lock's director name.
	 */
	private void displayAnotherDirectorOwnsLockMessage(FevLock owningLock) {
		HashMap<FevString, FevString> proxyReplacementHashMap = new HashMap<FevString, FevString>();
		proxyReplacementHashMap.put(new FevString("~lockHoldingDirectorNumber~"),owningLock.getDirectorName());
		getLayout().addMessage(getMessageLayoutID(),"lockHeldByAnotherDirector", proxyReplacementHashMap);
	}

	/**
	 * The reply is written into centralrequest itself, so the value returned by
	 * sendRequestAndGetReply is not needed here.
	 */
	private FevPersistentLockCentralRequest requestLockInfo() {
        FevPersistentLockCentralRequest centralrequest = new FevPersistentLockCentralRequest(SYSTEM_DESIGN_LOCK_NAME_PREFIX, 3001, null);
		sendRequestAndGetReply(centralrequest);
		return centralrequest;
	}

	/**
	 * Carries the text as the request payload. Callers use the reply's account status to refresh
	 * the director count.
	 */
	private FevPersistentLockCentralRequest sendMessageToLoggedInDirectors(FevString message) {
        FevPersistentLockCentralRequest centralrequest = new FevPersistentLockCentralRequest(SYSTEM_DESIGN_LOCK_NAME_PREFIX, 3002, message);
		sendRequestAndGetReply(centralrequest);
		return centralrequest;
	}

	/**
	 * Carries the message text as its payload, like sendMessageToLoggedInDirectors, but with its
	 * own request code.
	 */
	private FevPersistentLockCentralRequest forceLogoutDirectors(FevString message) {
        FevPersistentLockCentralRequest centralrequest = new FevPersistentLockCentralRequest(SYSTEM_DESIGN_LOCK_NAME_PREFIX, 3003, message);
		sendRequestAndGetReply(centralrequest);
		return centralrequest;
	}

	/**
	 * Runs the request synchronously as a micro-managed assignment. Callers read getReplyLock,
	 * getAccountStatus and getMessageID from the same object once this returns, which is why it
	 * returns its argument rather than a new object.
	 */
	private FevPersistentLockCentralRequest sendRequestAndGetReply(FevPersistentLockCentralRequest centralrequest) {
    	FevString jobDescription = FevString.format("Persistent lock request");
        FevMicroManagedAssignment assignment = new FevMicroManagedAssignment(FevLocalMain.getLocalMain().getDBVersion(), FevVemp.getRandomAssistant(), jobDescription);
        assignment.start();
        assignment.assignRequest(centralrequest);
        assignment.terminate();
        return centralrequest;
	}

	// layoutable screen methods
	@Override
	public FevString getLayoutScript() {
		// Returns a new FevString on each call, built from the same constant as
		// getStaticLayoutScript.
		return new FevString(LAYOUT_SCRIPT);
	}

    public static FevString getStaticLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }

	/**
	 * The private server groups follow the local main's mode flags. Each of the four lock groups
	 * matches one lockStatus value, so exactly one shows once lockStatus is set. The forced logout
	 * pair are complements of each other, and unknown IDs go to the superclass.
	 */
	@Override
	public boolean getGroupVisibilityFromLayoutableObject(FevParseContext pc, String groupID) {
		if (groupID.equalsIgnoreCase("privateServerGroup")) {
			return FevLocalMain.getLocalMain().isPrivateServerMode();

        } else if (groupID.equalsIgnoreCase("privateServerUnlockedGroup")){
			return (!FevLocalMain.getLocalMain().isFormDesignMode());

        } else if (groupID.equalsIgnoreCase("privateServerLockedGroup")){
			return FevLocalMain.getLocalMain().isFormDesignMode();

        } else if (groupID.equalsIgnoreCase("cloudModeGroup")) {
            return true;

		} else if (groupID.equalsIgnoreCase("heldByAnotherDirectorGroup")) {
			return lockStatus==LOCK_STATUS_HELD_BY_ANOTHER_DIRECTOR;

		} else if (groupID.equalsIgnoreCase("unlockedGroup")) {
			return lockStatus==LOCK_STATUS_AVAILABLE;

		} else if (groupID.equalsIgnoreCase("lockInProgressGroup")) {
			return lockStatus==LOCK_STATUS_PENDING_FOR_THIS_DIRECTOR;

		} else if (groupID.equalsIgnoreCase("lockedGroup")) {
			return lockStatus==LOCK_STATUS_HELD_BY_THIS_DIRECTOR;

		} else if (groupID.equalsIgnoreCase("forcedLogoutDoneGroup")) {
			return forcedLogoutStarted;

		} else if (groupID.equalsIgnoreCase("forcedLogoutNotDoneGroup")) {
			return !forcedLogoutStarted;

		} else if (groupID.equalsIgnoreCase("boldGroup")) {
			return true;			
		} else {
			return super.getGroupVisibilityFromLayoutableObject(pc, groupID);
		}
	}

	/**
	 * Each known choice reports state 0; an unknown ID is logged as fatal and gives -1.
	 */
	@Override
	public int getChoiceValueFromLayoutableObject(FevParseContext pc, String stateID) {
		if (stateID.equalsIgnoreCase("privateServerSeize")) {
			return 0;

		} else if (stateID.equalsIgnoreCase("privateServerRelease")) {
			return 0;

		} else if (stateID.equalsIgnoreCase("seizeLock")) {
			return 0;

		} else if (stateID.equalsIgnoreCase("sendMessage")) {
			return 0;

		} else if (stateID.equalsIgnoreCase("checkStatus")) {
			return 0;

		} else if (stateID.equalsIgnoreCase("forceLogout")) {
			return 0;

		} else if (stateID.equalsIgnoreCase("release")) {
			return 0;

		} else {
			Log.fatal("Invalid stateID for choice: %s", stateID);
			return -1;
		}
	}

	@Override
	public FevEditingMessages handleStateEventChoiceClick(FevParseContext pc, FevDIState choiceStateObject, FevPoint p) {
		// A message ID on the reply means central did not grant the request, so the message is
		// shown and local mode stays as it was. Otherwise local form design mode is switched on
		// and the office buffers are invalidated, so everything redraws.
		if (choiceStateObject.getID().equalsIgnoreCase("privateServerSeize")) {
			FevPersistentLockCentralRequest centralrequest = requestLockSeizure();
			if (centralrequest.getMessageID()!=null) {
				getLayout().addMessageID(this, getMessageLayoutID(), centralrequest.getMessageID());
				return FevEditingMessages.NO_MESSAGE;
			}
			FevLocalMain.getLocalMain().setFormDesignMode(true);
			FevLocalMain.getLocalMain().getFevOffice().invalidateAllOffScreenBuffers();
			FevLocalMain.getLocalMain().getFevOffice().repaint();
			FevLocalMain.getLocalMain().getFevOffice().resetBackgroundInfo();

			return FevEditingMessages.NO_MESSAGE;

		} else if (choiceStateObject.getID().equalsIgnoreCase("privateServerRelease")) {
			// The release reply is not inspected; local mode is switched off whatever central
			// answers.
			requestLockRelease();
			FevLocalMain.getLocalMain().setFormDesignMode(false);
			FevLocalMain.getLocalMain().getFevOffice().invalidateAllOffScreenBuffers();
			FevLocalMain.getLocalMain().getFevOffice().repaint();
			FevLocalMain.getLocalMain().getFevOffice().resetBackgroundInfo();
			return FevEditingMessages.NO_MESSAGE;

		} else if (choiceStateObject.getID().equalsIgnoreCase("seizeLock")) {
			// A reply without a lock means this director already holds it, and the local office
			// switches into form design mode straight away, unless central stopped the request.
			FevPersistentLockCentralRequest centralrequest = requestLockSeizure();

			FevLock persistentLock = centralrequest.getReplyLock();
			if (persistentLock==null && centralrequest.getMessageID()!=null) {
				getLayout().addMessageID(this, getMessageLayoutID(), centralrequest.getMessageID());
				return FevEditingMessages.NO_MESSAGE;
			} else if (persistentLock==null) {
				FevLocalMain.getLocalMain().setFormDesignMode(true);
				FevLocalMain.getLocalMain().getFevOffice().invalidateAllOffScreenBuffers();
				FevLocalMain.getLocalMain().getFevOffice().repaint();
				FevLocalMain.getLocalMain().getFevOffice().resetBackgroundInfo();
				return FevEditingMessages.NO_MESSAGE;
			} else {
				int thisDirector = FevLocalMain.getLocalMain().getDirectorInfo().getDirectorNumber();

				// When this director owns the lock and others are still logged in, it stays
				// pending until they leave. Example: 3 logged in gives pending with 2 others
				// shown, while 1 logged in gives held and switches local mode on.
				if (persistentLock.getDirectorNumber() == thisDirector) {
					FevAccountInstanceStatus accountInstanceStatus = centralrequest.getAccountStatus();
					int numberOfLoggedInDirectors = accountInstanceStatus.getNumberOfLoggedInDirectorsForAccount();
					if (numberOfLoggedInDirectors > 1) {
						lockStatus = LOCK_STATUS_PENDING_FOR_THIS_DIRECTOR;
					} else {
						lockStatus = LOCK_STATUS_HELD_BY_THIS_DIRECTOR;
						notifyLocalLockIsSeized();
					}
					setUpStatusReport(accountInstanceStatus);
					return FevEditingMessages.NO_MESSAGE;
				} else {
					// The status line is rebuilt for the held-by-another state, and the owner's
					// name is shown through a queued message.
					lockStatus = LOCK_STATUS_HELD_BY_ANOTHER_DIRECTOR;
					setUpStatusReport(centralrequest.getAccountStatus());
					displayAnotherDirectorOwnsLockMessage(persistentLock);
					return FevEditingMessages.NO_MESSAGE;
				}
			}

		} else if (choiceStateObject.getID().equalsIgnoreCase("sendMessage")) {
			// Sends the current text of the message field. The counter feeds ~message sent
			// status~; after two sends, for example, the messages sent text is followed by 2.
			FevPersistentLockCentralRequest centralrequest = sendMessageToLoggedInDirectors(messageStatefulText.getText());
			setUpStatusReport(centralrequest.getAccountStatus());
			numberTimesMessageSent++;
			return FevEditingMessages.NO_MESSAGE;

		} else if (choiceStateObject.getID().equalsIgnoreCase("checkStatus")) {
			// Queries central again and remaps the state. Local form design mode is switched on
			// when the refreshed count of other logged-in directors is 0, e.g. 1 logged in gives 1
			// - 1 = 0.
			FevPersistentLockCentralRequest centralrequest = requestLockInfo();
			setUpLockStatusFromCentralReply(centralrequest);
			setUpStatusReport(centralrequest.getAccountStatus());
			if (numberOtherLoggedInDirectors==0) {
				notifyLocalLockIsSeized();
			}
			return FevEditingMessages.NO_MESSAGE;

		} else if (choiceStateObject.getID().equalsIgnoreCase("forceLogout")) {
			// The first report rebuild uses the old lockStatus. lockStatus is then set from the
			// reply's logged-in count and the report is rebuilt, so its last line matches. Setting
			// forcedLogoutStarted swaps in the in-progress banner.
			FevPersistentLockCentralRequest centralrequest = forceLogoutDirectors(messageStatefulText.getText());
			setUpStatusReport(centralrequest.getAccountStatus());
			
			FevAccountInstanceStatus accountInstanceStatus = centralrequest.getAccountStatus();
			int numberOfLoggedInDirectors = accountInstanceStatus.getNumberOfLoggedInDirectorsForAccount();
			if (numberOfLoggedInDirectors > 1) {
				lockStatus = LOCK_STATUS_PENDING_FOR_THIS_DIRECTOR;
			} else {
				lockStatus = LOCK_STATUS_HELD_BY_THIS_DIRECTOR;
				notifyLocalLockIsSeized();
			}
			forcedLogoutStarted  = true;
			setUpStatusReport(accountInstanceStatus);
			return FevEditingMessages.NO_MESSAGE;

		} else if (choiceStateObject.getID().equalsIgnoreCase("release")) {
			// Set before requestLockRelease, so the report that method builds ends with the
			// available line and the unlocked group shows.
			lockStatus = LOCK_STATUS_AVAILABLE;
			requestLockRelease();
			FevLocalMain.getLocalMain().setFormDesignMode(false);
			FevLocalMain.getLocalMain().getFevOffice().invalidateAllOffScreenBuffers();
			FevLocalMain.getLocalMain().getFevOffice().resetBackgroundInfo();
			FevLocalMain.getLocalMain().getFevOffice().repaint();
			
			return FevEditingMessages.NO_MESSAGE;

		} else {
			// Unknown choice IDs are logged as fatal and return null instead of a message.
			Log.fatal("Invalid stateID for choice: %s", choiceStateObject.getID());
			return null;
		}
	}


	/**
	 * Switches local mode on and invalidates off-screen buffers before the background reset and
	 * repaint, so the office redraws in form design mode.
	 */
	private void notifyLocalLockIsSeized() {
		FevLocalMain.getLocalMain().setFormDesignMode(true);
		FevLocalMain.getLocalMain().getFevOffice().invalidateAllOffScreenBuffers();
		FevLocalMain.getLocalMain().getFevOffice().resetBackgroundInfo();
		FevLocalMain.getLocalMain().getFevOffice().repaint();
	}


	/**
	 * Only the message data entry field is bound here. It returns the live field object, so edits
	 * and sends use the same text.
	 */
	@Override
	public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext pc, String stateID) {
		if (stateID.equalsIgnoreCase("message")) {
			return messageStatefulText;
		} else {
			Log.fatal("Invalid stateID for getting stateful text: %s", stateID);
			return null;
		}
	}

	/**
	 * Matches the ID case-sensitively, unlike the other overrides. The stored text is what the
	 * send and force logout choices send.
	 */
	@Override
	public FevEditingMessages handleStateEventTextChange(FevParseContext pc, FevDIDataEntryState dataEntryStateObject, FevStatefulText statefulText) {
		if (dataEntryStateObject.getID().equals("message")) {
			messageStatefulText = statefulText;
			return FevEditingMessages.NO_MESSAGE;
		} else {
			Log.fatal("Invalid stateID for handling state event text change: %s", dataEntryStateObject.getID());
			return null;
		}
	}

	/**
	 * Supplies edit rules for the message field only; any other ID is logged as fatal and gives
	 * null.
	 */
	@Override
	public FevEditSpec getEditSpecFromLayoutableObject(FevParseContext pc, String stateID) {
		if (stateID.equalsIgnoreCase("message")) {
			return new FevDescriptionEditSpec(false, 80);
		} else {
			Log.fatal("Invalid stateID for getting edit spec: %s", stateID);
			return null;
		}
	}

	/**
	 * ~lockHolder~ and ~currentLockOwner~ both render currentLockOwner. ~message sent status~
	 * shows the no-messages text at 0 and otherwise the messages-sent text followed by the count.
	 * Other words, such as ~account name~, go to the superclass.
	 */
	@Override
	public FevString getProxyFromLayoutableObject(FevParseContext pc, String word) {
		if (word.equalsIgnoreCase("~lockHolder~")) {
			return new FevString(currentLockOwner);
		} else if (word.equalsIgnoreCase("~accountStatusReport~")) {
			return statusReport;
		} else if (word.equalsIgnoreCase("~currentLockOwner~")) {
			return new FevString(currentLockOwner);
		} else if (word.equalsIgnoreCase("~numberOtherLoggedInDirectors~")) {
			return new FevString(numberOtherLoggedInDirectors);
		} else if (word.equalsIgnoreCase("~message sent status~")) {
			if (numberTimesMessageSent == 0) {
				return FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"no messages sent");
			}
			else {
				FevString messageSentPrefix = FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"messages sent");
				return messageSentPrefix.concat(new FevString(numberTimesMessageSent));
			}
		}  else {
			return super.getProxyFromLayoutableObject(pc, word);
		}
	}

	/**
	 * Every dynamic font request, such as the boldGroup marked dynamicFont, gets the bold font
	 * whatever its stateID.
	 */
	@Override
	public FevFont getDynamicFontFromLayoutableObject(FevParseContext pc, String stateID) {
		return FevFont.getFormeverBoldFont();
	}

    public static FevString getStaticMessageScript() {
    	return new FevString(MESSAGE_SCRIPT);
    }

	/**
	 * Static so the constructor can use it in its super call. It must equal the layout name in
	 * MESSAGE_SCRIPT for message lookups to find their texts.
	 */
	public static String getMessageLayoutID() {
		return "FormDesignOperationMessages";
	}

	/**
	 * Context help memo markup. Its layout name matches the ID returned by getHelpMemoID, and it
	 * holds a free mode text plus a cloud text split into collapsed and expanded variants.
	 */
	public static String MEMO_SCRIPT_ADMIN_OPERATION_TOGGLE_FORM_DESIGN_MODE_CONTEXT_HELP = "" + 
		"^layout:AdminOperationToggleFormDesignModeContextHelpMemo^" +
		"^view:memo^" +
		"^group:body:indent;3:backgroundColor;transparent^\n\n\n" + 
		"^group:helpMemoFreeModeGroup^" +
		"\nThis admin operation allows you to put your Formever system into \n" + 
		"form design mode. \n" + 
		"\nPresently it is inactive because you are using Formever in the free\n" +
		"mode and do not have a cloud account. \n" +
		"\n" +
		"FYI:\n" +
		"When you have a cloud account and multiple Directors, form design has \n" +
		"to be done in 'single-Director' mode because having other Directors doing\n" +
		"data entry while form design is being done can cause inconsistencies in the\n" +
		"database. \n" +
		"\n" +
		"This operation allows you to make sure other Directors are logged off before\n" +
		"putting the system into Form Design mode. It also has an option to send a\n" +
		"message to other Directors to get them to log off. Additionally there is the\n" +
		"capability of force logging off other Directors if necessary.\n" +

		"^/group^" + 
		"^group:helpMemoCloudGroup^" + 

		"^group:collapsedGroup^" +
		"This button displays the 'toggle form design mode' operation. \n" +
		"Clicking on this will bring up a screen where you can toggle\n" +
		"form design mode for your account: ~account name~\n" +
		"^/group^" +
		"^group:expandedGroup^" +
		"This is the screen where you can toggle form design mode.\n" +
		"It tells you what other Directors are logged in and gives you\n" +
		"the ability to send messages to other Directors and force log them off\n" +
		"if that becomes necessary\n" +
		"^/group^" +
		"^/group^" +

		"^/group^" + 
		"^/view^^/layout^";  

	public static FevString getStaticAdminOperationToggleFormDesignModeContextHelp() {
		return new FevString(MEMO_SCRIPT_ADMIN_OPERATION_TOGGLE_FORM_DESIGN_MODE_CONTEXT_HELP);
	}

	@Override
	public String getHelpMemoID() {
		return "AdminOperationToggleFormDesignModeContextHelpMemo";
	}

}
