/*
 * Carries one director login between a local client and the central instance, and validates it on
 * central. The local side writes its current version and login info. Central reads these back,
 * then checks the director form, group map, password, any existing login, the login lock and the
 * form-design lock. It records the outcome in directorInfo, either as a full director record or as
 * a blank record carrying a login error message ID. When no error was recorded, central makes the
 * session primary and attaches the persisted director state. The reply sends optional update data
 * followed by directorInfo, which the local side reads back in the same order.
 */
package com.lanrevel.database.common.request.central;

import com.lanrevel.database.central.FevCentralPersistentProperties;
import com.lanrevel.database.central.FevDataBaseVersionController;
import com.lanrevel.database.central.lock.FevLock;
import com.lanrevel.database.central.lock.FevLockManager;
import com.lanrevel.database.central.session.FevCentralInstancePrimarySession;
import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.director.FevDirectorGroupMapForAllPeriods;
import com.lanrevel.database.common.director.FevDirectorInfo;
import com.lanrevel.database.local.FevLocalLoginInfo;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.fev.blobstuff.FevBlobDB;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fev.fevatomic.text.FevPatternText;
import com.lanrevel.fev.fevcalendar.FevFiscalCalendar;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fevmain.FevCentralInstanceMain;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevmain.FevMain;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.fevsystem.FevFormeverVersion;
import com.lanrevel.localcloud.FevCloudAccountInfo;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevGetLoginInfoCentralRequest extends FevCentralRequest
{
	/**
	 * Version the local side reported with its request; filled by readRequestData on central.
	 */
	private FevFormeverVersion formeverVersionOfLocal;
	/**
	 * Credentials and director number of the login; set by the one-argument constructor locally
	 * and by readRequestData on central.
	 */
	private FevLocalLoginInfo localLoginInfo;
	/**
	 * Login outcome shared by every step: it starts as a blank record, each check either replaces
	 * it or stamps an error message ID on it, and writeReplyData always serializes it.
	 */
	private FevDirectorInfo directorInfo;
	/**
	 * This and updateVersion travel in the reply only when updateRequired is true; readReplyData
	 * fills them on the local side.
	 */
	private FevBlobDB localFormeverUpdateAssets;
	private FevFormeverVersion updateVersion;
	private boolean updateRequired;
	/**
	 * Login message layout with default names and descriptions for the executive director and the
	 * default director group; its layout ID is the one returned by getMessageLayoutID.
	 */
	private static final String MESSAGE_SCRIPT = "^layout:LoginMessages^^view:messages^^message:DefaultExecutiveDirectorName:Executive Director^^message:DefaultExecutiveDirectorSalutation:Exec Dir^^message:DefaultExecutiveDirectorInitials:ED^^message:DefaultDirectorGroupOneDescription:Default Director Group^^/view^^/layout^";

	/**
	 * Used on the receiving side before readRequestData; creating a blank director info here means
	 * directorInfo is non-null before any processing or reply writing.
	 */
	public FevGetLoginInfoCentralRequest()
	{
		// Handle 21 identifies this request type.
		requestHandle = 21;
		directorInfo = new FevDirectorInfo(getAccountName());
	}

	/**
	 * Used on the local side; this() runs first, so the handle and blank director info are set
	 * before the login info is stored.
	 */
	public FevGetLoginInfoCentralRequest(final FevLocalLoginInfo localLoginInfo)
	{
		this();
		this.localLoginInfo = localLoginInfo;
	}

	/**
	 * The steps run in a fixed order: cloud validation, an early stop on a recorded error, the
	 * account status check, then primary-session setup. Each return path yields OK, so failures
	 * reach the client only through the message ID in directorInfo.
	 */
	@Override
	public int processRequestOnFormeverCentral(
			final FevCentralInstanceSession centralInstanceSession)
	{
		Log.logIfAssignmentDebugOn("Processing get login info request on formever central");
		processRequestOnCloud(centralInstanceSession);

		Log.logIfAssignmentDebugOn("Starting login in process");

		// Stops before the session is made primary when validation left the director info in
		// error.
		if (directorInfo.hasError())
		{
			Log.infoInterest(
					"(%s)Director info has an error - login abandoned.  Director: %d", directorInfo
							.getAccountName(), directorInfo.getDirectorNumber());
			return OK;
		}

		// Now check to ensure the account is active.
		String invalidMessageID = centralInstanceSession.getFevCentralInstanceMain()
				.getAccountStatusMessage();

		// A non-null status message ID means the account cannot be used. It becomes the login
		// error, and locks seized during validation, such as the login lock, are released.
		if (invalidMessageID != null)
		{
			Log.infoInterest("(%d)(%s) Account status messageID is %s", getSocketID(), directorInfo
					.getAccountName(), invalidMessageID);

			directorInfo.setLoginErrorMessageID(invalidMessageID);
			centralInstanceSession.getFevCentralInstanceMain().getLockManager()
					.clearAllSessionLocksForDirector(directorInfo.getDirectorNumber());
			return OK;
		}

		try
		{
			// Runs before the persistent properties are read, so the session already holds this
			// directorInfo object when the director state is attached to it.
			setPrimarySession(centralInstanceSession);
			Log.logIfAssignmentDebugOn("Get login info has set primary sesson");

			FevCentralPersistentProperties persistentProperties = new FevCentralPersistentProperties(
					centralInstanceSession.getDirectorNumber());
			FevComplexProperty directorState = persistentProperties.readProperty(null);
			directorInfo.setDirectorState(directorState);
		}
		catch (Exception e)
		{
			// Any failure here makes the login invalid, drops the primary-session registration and
			// releases the director's locks, so a partly set up director does not stay logged in.
			Log.info("Exception setting up login. %s", e);
			directorInfo.setLoginErrorMessageID("invalidLogin");

			// Clear locks.
			FevCentralInstanceMain centralInstanceMain = centralInstanceSession
					.getFevCentralInstanceMain();
			if (centralInstanceMain != null)
			{
				centralInstanceMain.removePrimaryCentralSession(directorInfo.getDirectorNumber());
			}
			FevLockManager lockManager = centralInstanceSession.getFevCentralInstanceMain()
					.getLockManager();
			lockManager.clearAllSessionLocksForDirector(directorInfo.getDirectorNumber());
		}

		return OK;
	}

	/**
	 * Variant of login validation against the local database. If the director form is missing,
	 * only director 1 is created, together with the default group when that group is also absent;
	 * any other number fails with invalidLogin.
	 */
	private void processRequestOnPrivateServer(
			final FevCentralInstanceSession centralInstanceSession)

	{
		FevTopLevelDataEntryForm directorForm = getDirectorFormForPrivateServer(
				centralInstanceSession, localLoginInfo.getDirectorNumber());
		if (directorForm == null)
		{
			if (localLoginInfo.getDirectorNumber() == 1)
			{
				// No directors exist yet: create the executive director and its group.
				directorForm = centralInstanceSession
						.createNewExecutiveDirectorForm(FevString.EMPTY);
				// The default group form is looked up only after the executive director form is
				// created, and it is created only when the lookup returns null.
				FevTopLevelDataEntryForm directorGroupForm = getExecutiveDirectorGroupFormForPrivateServer(centralInstanceSession);
				if (directorGroupForm == null)
				{

					directorGroupForm = centralInstanceSession
							.createNewDirectorGroupForExecutiveDirector();
				}
			}
			else
			{
				directorInfo = new FevDirectorInfo(getAccountName());
				directorInfo.setLoginErrorMessageID("invalidLogin");
				return;
			}
		}
		else
		{
			// At this point, we know the requested Director Number is a valid
			// number
			FevPatternText directorGroupPatternText = (FevPatternText) directorForm
					.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_DIRECTOR_GROUP_CODE_LABEL);
			FevString directorGroupCode = directorGroupPatternText.getPatternTextString();

			FevDirectorGroupMapForAllPeriods directorGroupMap = centralInstanceSession
					.getDirectorGroupMap(directorGroupCode);

			// The record is built from the form and the group map before the password check, and
			// it is replaced by a blank one if that check fails.
			directorInfo = new FevDirectorInfo(getAccountName(), directorForm, directorGroupMap);
		}

		FevString hashedPassword = null;
		FevDescription fevPassword = (FevDescription) directorForm
				.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_PASSWORD_LABEL);
		hashedPassword = fevPassword.getInternalStringValue();

		// The executive director may log in without a password while none is
		// set.
		boolean validPassword = localLoginInfo.isHashedPasswordValid(hashedPassword);
		// Example: for director 1 with a stored hash of length 0, any supplied password is
		// accepted; for director 2 with an empty hash, isHashedPasswordValid alone decides.
		if (localLoginInfo.getDirectorNumber() == 1 && hashedPassword.length() == 0)
		{
			validPassword = true;
		}

		if (!validPassword)
		{
			Log.infoInterest("(%d)(%s)GetLoginInfo - password NOT valid ", getSocketID(),
					localLoginInfo.getAccountName());

			directorInfo = new FevDirectorInfo(getAccountName());
			directorInfo.setLoginErrorMessageID("invalidLogin");
			return;
		}
	}

	/**
	 * Builds the database state for the lookup. When the fiscal calendar has started, it uses the
	 * last period index and the current database version for the session's period. Otherwise it
	 * uses period 0 and the session's own version.
	 */
	private FevTopLevelDataEntryForm getDirectorFormForPrivateServer(
			final FevCentralInstanceSession centralInstanceSession, final int directorNumber)
	{
		FevFiscalCalendar fiscalCalendar = FevCommonMain.returnFevFiscalCalendar();
		FevDBState dbState = null;
		if (fiscalCalendar.isStarted())
		{
			// Use the version associated with the current central database
			dbState = new FevDBState(fiscalCalendar.getIndexOfLastPeriod(),
					FevCommonMain
							.getFevCentralInstanceMainFromCurrentThread()
							.getFevIndeliBase()
							.getVersionController()
							.getCurrentDatabaseVersion(
									centralInstanceSession.getDBState().getPeriodIndex()));
		}
		else
		{
			// If the fiscal calendar has not been started, there is no concept
			// of
			// database version at this time.
			dbState = new FevDBState(0, centralInstanceSession.getDBState().getDBVersion());
		}
		return centralInstanceSession.getTopLevelDataEntryForm(
				FevFormAndFieldCharacteristics.DIRECTOR_FORM_TYPE, FevDirectorInfo
						.constructDirectorCode(directorNumber), dbState);
	}

	/**
	 * Same state selection as the director lookup, except that a started calendar asks for one
	 * past the current version. For example, if the current version is 7, the group form is read
	 * at version 8.
	 */
	private FevTopLevelDataEntryForm getExecutiveDirectorGroupFormForPrivateServer(
			final FevCentralInstanceSession centralInstanceSession)
	{
		FevFiscalCalendar fiscalCalendar = FevCommonMain.returnFevFiscalCalendar();
		FevDBState dbState = null;
		if (fiscalCalendar.isStarted())
		{
			FevDataBaseVersionController versionController = FevCommonMain
					.getFevCentralInstanceMainFromCurrentThread().getFevIndeliBase()
					.getVersionController();
			long version = versionController.getCurrentDatabaseVersion(centralInstanceSession
					.getDBState().getPeriodIndex());
			dbState = new FevDBState(fiscalCalendar.getIndexOfLastPeriod(), version + 1);
		}
		else
		{
			// If the fiscal calendar has not been started, there is no concept
			// of
			// database version at this time.
			dbState = new FevDBState(0, centralInstanceSession.getDBState().getDBVersion());
		}
		return centralInstanceSession.getTopLevelDataEntryForm(
				FevFormAndFieldCharacteristics.DIRECTOR_GROUP_FORM_TYPE,
				FevDirectorInfo.DEFAULT_DIRECTOR_GROUP_CODE, dbState);
	}

	/**
	 * Any exception thrown during validation becomes a blank record with invalidLogin, so the
	 * reply still carries a usable directorInfo.
	 */
	private void processRequestOnCloud(final FevCentralInstanceSession centralInstanceSession)
	{
		try
		{
			actualProcessRequestOnCloud(centralInstanceSession);
		}
		catch (Exception e)
		{
			Log.logBadStackTrace(e);
			directorInfo = new FevDirectorInfo(getAccountName());
			directorInfo.setLoginErrorMessageID("invalidLogin");
		}
	}

	/**
	 * Checks run in order: director form, group map, password, existing login, login lock,
	 * form-design lock. An early failure replaces directorInfo, sets a message ID and returns.
	 */
	private void actualProcessRequestOnCloud(final FevCentralInstanceSession centralInstanceSession)
	{
		boolean activeAccount = true;

		Log.logIfAssignmentDebugOn("processing request on cloud");

		FevLockManager lockManager = centralInstanceSession.getFevCentralInstanceMain()
				.getLockManager();

		Log.logIfAssignmentDebugOn("Account is active.");
		int directorLoggingIn = localLoginInfo.getDirectorNumber();
		FevString directorCodeLoggingIn = FevDirectorInfo.constructDirectorCode(directorLoggingIn);

		// The director code is built once from the number and reused for the form lookup and for
		// the lock failure log.
		FevTopLevelDataEntryForm directorForm = getDirectorFormForCloudLogin(
				centralInstanceSession, directorCodeLoggingIn);

		if (directorForm == null)
		{
			Log
					.infoInterest(
							"(%d)(%s)Director form is null - Director (%d) not a valid director number",
							getSocketID(), localLoginInfo.getAccountName(), directorLoggingIn);
			directorInfo = new FevDirectorInfo(getAccountName());
			// The private server account gets directorNotInLocalDatabase, and every other account
			// gets invalidLogin, so the client can tell a missing local director from bad
			// credentials.
			if (getAccountName().equals(FevLocalMain.PRIVATE_SERVER_ACCOUNT_NAME))
			{
				directorInfo
						.setLoginErrorMessageID("directorNotInLocalDatabase");
			}
			else
			{
				directorInfo.setLoginErrorMessageID("invalidLogin");
			}
			lockManager.clearAllSessionLocksForDirector(directorInfo.getDirectorNumber());
			return;
		}

		// At this point, we know the requested Director Number is a valid
		// number
		FevPatternText directorGroupPatternText = (FevPatternText) directorForm
				.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_DIRECTOR_GROUP_CODE_LABEL);
		FevString directorGroupCode = directorGroupPatternText.getPatternTextString();

		FevDirectorGroupMapForAllPeriods directorGroupMap = centralInstanceSession
				.getDirectorGroupMap(directorGroupCode);

		// A group code with no map fails the same way as a missing director form.
		if (directorGroupMap == null)
		{
			Log
					.infoInterest(
							"(%d)(%s)Director Group Map is null - Director (%d) has invalid group code: %s",
							getSocketID(), localLoginInfo.getAccountName(), directorLoggingIn,
							directorGroupCode);
			directorInfo = new FevDirectorInfo(getAccountName());
			if (getAccountName().equals(FevLocalMain.PRIVATE_SERVER_ACCOUNT_NAME))
			{
				directorInfo
						.setLoginErrorMessageID("directorNotInLocalDatabase");
			}
			else
			{
				directorInfo.setLoginErrorMessageID("invalidLogin");
			}
			lockManager.clearAllSessionLocksForDirector(directorInfo.getDirectorNumber());
			return;
		}

		Log.logIfAssignmentDebugOn("Checking password");
		FevString hashedPassword = null;
		FevDescription fevPassword = (FevDescription) directorForm
				.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_PASSWORD_LABEL);
		hashedPassword = fevPassword.getInternalStringValue();

		boolean validPassword = false;
		// An empty stored hash is accepted only for the private server account. Example: for that
		// account with hash length 0, login passes without a password; for any other account,
		// isHashedPasswordValid must match.
		if (hashedPassword.length() == 0 && localLoginInfo.getAccountName().equals(
				FevLocalMain.PRIVATE_SERVER_ACCOUNT_NAME))
		{
			// The password is empty and this is a local server login
			// Allow empty password
			validPassword = true;
		}
		else
		{
			// Otherwise the password must match
			validPassword = localLoginInfo.isHashedPasswordValid(hashedPassword);
		}

		if (!validPassword)
		{
			Log.infoInterest("(%d)(%s)GetLoginInfo - password NOT valid ", getSocketID(),
					localLoginInfo.getAccountName());

			directorInfo = new FevDirectorInfo(getAccountName());
			if (getAccountName().equals(FevLocalMain.PRIVATE_SERVER_ACCOUNT_NAME))
			{
				// The private server account gets invalidLocalLogin in place of invalidLogin.
				directorInfo.setLoginErrorMessageID("invalidLocalLogin");
			}
			else
			{
				directorInfo.setLoginErrorMessageID("invalidLogin");
			}
			lockManager.clearAllSessionLocksForDirector(directorInfo.getDirectorNumber());
			return;
		}

		Log.logIfAssignmentDebugOn(
				"(%d)(%s)GetLoginInfo - password valid for director %d ", getSocketID(),
				localLoginInfo.getAccountName(), directorLoggingIn);

		// From here on, directorInfo is the full record. The login lock and form-design failures
		// below stamp an error ID on it, while a duplicate login with running communications
		// replaces it with a blank record.
		directorInfo = new FevDirectorInfo(getAccountName(), directorForm, directorGroupMap);

		boolean wrongMode = true;
		FevCloudAccountInfo cloudAccountInfo = null;

		// Cloud account info is set only in local execution. In any other mode it stays null and a
		// fatal message is logged before it is stored.
		if (FevMain.getFevMain().isLocalExecution())
		{
			wrongMode = false;

			// We are running the local/private server distribution
			cloudAccountInfo = FevCloudAccountInfo.getLocalServerCloudAccountInfo();
		}
		if (wrongMode)
		{
			Log.fatal("Attempt to run local server when not for local execution");
		}

		directorInfo.setCloudAccountInfo(cloudAccountInfo);

		FevCentralInstanceMain centralInstanceMain = centralInstanceSession
				.getFevCentralInstanceMain();

		// For a director who is already logged in, running communications on the existing session
		// reject this login as duplicateLogin. Otherwise the old primary session is shut down so
		// this one can take over.
		if (centralInstanceMain.isDirectorAlreadyLoggedIn(directorLoggingIn))
		{
			// Only one login is allowed while the existing session's
			// communications are running; otherwise the old session is
			// replaced.
			if (centralInstanceMain.isDirectorCommunicationsRunning(directorLoggingIn))
			{
				Log
						.infoInterest(
								"(%d)(%s)GetLoginInfo duplicate login in another session - currentDirector: %d ",
								getSocketID(), localLoginInfo.getAccountName(), directorLoggingIn);

				directorInfo = new FevDirectorInfo(getAccountName());
				directorInfo.setLoginErrorMessageID("duplicateLogin");
				return;
			}
			Log
					.infoInterest(
							"(%d)(%s)GetLoginInfo is replacing primary session with no communications. CurrentDirector: %d",
							getSocketID(), localLoginInfo.getAccountName(), directorLoggingIn);
			centralInstanceMain.getPrimaryCentralSession(directorLoggingIn).shutDownSession();

		}

		// The cast relies on this being a primary session. The lock is keyed by director number
		// and labelled with the director name, and failing to seize it is reported as
		// duplicateLogin.
		boolean loginLockSeized = ((FevCentralInstancePrimarySession) centralInstanceSession)
				.seizeLoginLockForDirector(localLoginInfo.getDirectorNumber(), directorInfo
						.getDirectorName());

		if (!loginLockSeized)
		{
			Log
					.infoBad(
							"(%d)(%s)Director not logged into another session but cannot seize login lock for director %s",
							getSocketID(), localLoginInfo.getAccountName(), directorCodeLoggingIn);

			lockManager.clearAllSessionLocksForDirector(directorInfo.getDirectorNumber());
			directorInfo.setLoginErrorMessageID("duplicateLogin");
			return;
		}

		// Another director holding central in form design mode blocks this
		// login.
		FevLock singleDirectorLock = lockManager.getFormDesignLock(getAccountName());

		if (singleDirectorLock != null)
		{
			if (singleDirectorLock.getDirectorNumber() != directorLoggingIn)
			{
				// Do not allow access.
				Log
						.infoInterest(
								"(%d)(%s)Director %d cannot log in as Director %d has central in form design mode ",
								getSocketID(), localLoginInfo.getAccountName(), directorLoggingIn,
								singleDirectorLock.getDirectorNumber());

				directorInfo
						.setLoginErrorMessageID("centralSeizedForSingleDirector");
				lockManager.clearAllSessionLocksForDirector(directorInfo.getDirectorNumber());
				return;
			}
		}

		Log.infoInterest("(%d)(%s)Finished getLoginInfo for director %d.", getSocketID(),
				localLoginInfo.getAccountName(), directorLoggingIn);

	}

	/**
	 * Same database state selection as getDirectorFormForPrivateServer, but it takes an already
	 * built director code instead of a number.
	 */
	private FevTopLevelDataEntryForm getDirectorFormForCloudLogin(
			final FevCentralInstanceSession centralInstanceSession,
			final FevString directorCodeLoggingIn)
	{
		FevFiscalCalendar fiscalCalendar = FevCommonMain.returnFevFiscalCalendar();
		FevDBState dbState = null;
		if (fiscalCalendar.isStarted())
		{
			// Use the version associated with the current central database
			dbState = new FevDBState(fiscalCalendar.getIndexOfLastPeriod(),
					FevCommonMain
							.getFevCentralInstanceMainFromCurrentThread()
							.getFevIndeliBase()
							.getVersionController()
							.getCurrentDatabaseVersion(
									centralInstanceSession.getDBState().getPeriodIndex()));
		}
		else
		{
			// If the fiscal calendar has not been started, there is no concept
			// of
			// database version at this time.
			dbState = new FevDBState(0, centralInstanceSession.getDBState().getDBVersion());
		}
		return centralInstanceSession.getTopLevelDataEntryForm(
				FevFormAndFieldCharacteristics.DIRECTOR_FORM_TYPE, directorCodeLoggingIn, dbState);
	}

	/**
	 * The group form is read at the current database version, not one past it as in
	 * getExecutiveDirectorGroupFormForPrivateServer.
	 */
	@SuppressWarnings("unused")
	private FevTopLevelDataEntryForm getDirectorGroupFormForCloudLogin(
			final FevCentralInstanceSession centralInstanceSession,
			final FevString directorGroupCode)
	{
		FevFiscalCalendar fiscalCalendar = FevCommonMain.returnFevFiscalCalendar();
		FevDBState dbState = null;
		if (fiscalCalendar.isStarted())
		{
			// Use the version associated with the current central database
			dbState = new FevDBState(fiscalCalendar.getIndexOfLastPeriod(),
					FevCommonMain
							.getFevCentralInstanceMainFromCurrentThread()
							.getFevIndeliBase()
							.getVersionController()
							.getCurrentDatabaseVersion(
									centralInstanceSession.getDBState().getPeriodIndex()));
		}
		else
		{
			// If the fiscal calendar has not been started, there is no concept
			// of
			// database version at this time.
			dbState = new FevDBState(0, centralInstanceSession.getDBState().getDBVersion());
		}
		return centralInstanceSession.getTopLevelDataEntryForm(
				FevFormAndFieldCharacteristics.DIRECTOR_GROUP_FORM_TYPE, directorGroupCode,
				dbState);
	}

	/**
	 * Delegates directly to the session; the result is null for an unknown code, which
	 * actualProcessRequestOnCloud treats as a failed login.
	 */
	private FevDirectorGroupMapForAllPeriods getDirectorGroupMapForCloudLogin(
			final FevCentralInstanceSession centralInstanceSession,
			final FevString directorGroupCode)
	{
		return centralInstanceSession.getDirectorGroupMap(directorGroupCode);
	}

	/**
	 * The session must be primary and of the primary-session class; both checks log a fatal
	 * message before the cast. It then attaches directorInfo, registers the session with central,
	 * and tags outgoing messages and the thread name.
	 */
	private void setPrimarySession(final FevCentralInstanceSession centralInstanceSession)
	{
		if (centralInstanceSession.isPrimary() == false)
		{
			Log.fatal("Attempt to log in on a non-primary session. %s,", directorInfo);
		}

		if (centralInstanceSession instanceof FevCentralInstancePrimarySession == false)
		{
			Log.fatal("Expecting FevCentralInstancePrimarySession found %s",
					centralInstanceSession.getClass());
		}

		FevCentralInstancePrimarySession primarySession = (FevCentralInstancePrimarySession) centralInstanceSession;

		Log.logIfAssignmentDebugOn("Created primary session");
		primarySession.setDirectorInfo(directorInfo);
		Log.logIfAssignmentDebugOn("Set director info in primary session: %s", directorInfo);
		centralInstanceSession.getFevCentralInstanceMain().addPrimarySession(primarySession);
		Log.logIfAssignmentDebugOn("Added primary session");

		// We set the prefix for all session outgoing message.
		FevString messagePrefix = FevString.format("(%s)(%d):", directorInfo.getAccountName(),
				directorInfo.getDirectorNumber());
		centralInstanceSession.setMessagePrefix(messagePrefix);
		centralInstanceSession.getSessionedThread().setName(messagePrefix + " Thread");
		Log.logIfAssignmentDebugOn("Finished setting primary session.");
	}

	/**
	 * The executive director is director number 1, and its form is read with the same state
	 * selection as the other director lookups.
	 */
	private FevTopLevelDataEntryForm getExecutiveDirectorForm(
			final FevCentralInstanceSession centralInstanceSession)
	{
		FevFiscalCalendar fiscalCalendar = FevCommonMain.returnFevFiscalCalendar();
		FevDBState dbState = null;
		if (fiscalCalendar.isStarted())
		{
			// Use the version associated with the current central database
			dbState = new FevDBState(fiscalCalendar.getIndexOfLastPeriod(),
					FevCommonMain
							.getFevCentralInstanceMainFromCurrentThread()
							.getFevIndeliBase()
							.getVersionController()
							.getCurrentDatabaseVersion(
									centralInstanceSession.getDBState().getPeriodIndex()));
		}
		else
		{
			// If the fiscal calendar has not been started, there is no concept
			// of database version at this time.
			dbState = new FevDBState(0, centralInstanceSession.getDBState().getDBVersion());
		}
		FevString executiveDirectorFormCode = FevDirectorInfo.constructDirectorCode(1);
		return centralInstanceSession.getTopLevelDataEntryForm(
				FevFormAndFieldCharacteristics.DIRECTOR_FORM_TYPE, executiveDirectorFormCode,
				dbState);
	}

	/**
	 * The reply needs no processing here; callers read the results through the getters below.
	 */
	@Override
	public void processReply(final FevLocalSessionForCentralService localSession)
	{
		// Nothing further needs to be done.
	}

	/**
	 * On the local side, this returns the record read by readReplyData, including any login error
	 * message ID.
	 */
	public FevDirectorInfo getDirectorInfo()
	{
		return directorInfo;
	}

	public boolean isUpdateRequired()
	{
		return updateRequired;
	}

	public FevBlobDB getLocalFormeverUpdateAssets()
	{
		return localFormeverUpdateAssets;
	}

	public FevFormeverVersion getUpdateVersion()
	{
		return updateVersion;
	}

	/**
	 * The request layout is the current version followed by the login info; readRequestData reads
	 * both back in this same order.
	 */
	@Override
	protected void writeRequestData(FevOutputStream out) throws FevStreamException
	{
		FevFormeverVersion.getCurrentVersion().write(out);
		localLoginInfo.write(out);
	}

	@Override
	public void readRequestData(FevInputStream in) throws FevStreamException
	{
		formeverVersionOfLocal = FevFormeverVersion.constructFormeverVersionFromInputStream(in);
		localLoginInfo = FevLocalLoginInfo.constructDBClientLoginInfoFromStream(in);
	}

	/**
	 * The reply layout is the updateRequired flag, then, only when it is true, a presence flag,
	 * the optional blob and the update version, and finally directorInfo. Example: with
	 * updateRequired false, the reply holds one boolean followed by directorInfo.
	 */
	@Override
	protected void writeReplyData(FevOutputStream out) throws FevStreamException
	{
		out.writeBoolean(updateRequired);
		if (updateRequired)
		{
			boolean hasUpdateBlobDB = (localFormeverUpdateAssets != null);
			out.writeBoolean(hasUpdateBlobDB);
			if (hasUpdateBlobDB)
			{
				localFormeverUpdateAssets.write(out);
			}
			// Whenever updateRequired is true, updateVersion must be set, because it is written
			// unconditionally in that branch.
			updateVersion.write(out);
		}
		directorInfo.write(out);
	}

	@Override
	protected void readReplyData(FevInputStream in) throws FevStreamException
	{
		// Must mirror writeReplyData field for field, or directorInfo will be read from the wrong
		// position in the stream.
		updateRequired = in.readBoolean();
		if (updateRequired)
		{
			boolean hasUpdateBlobDB = in.readBoolean();
			if (hasUpdateBlobDB)
			{
				localFormeverUpdateAssets = FevBlobDB.constructFevBLobDBFromInputStream(in);
			}
			updateVersion = FevFormeverVersion.constructFormeverVersionFromInputStream(in);
		}

		directorInfo = FevDirectorInfo.constructFevDirectorInfoFromInputStream(in);
	}

	@Override
	public String toString()
	{
		return "Get login info central request";
	}

	/**
	 * Returns a new FevString on each call, so callers can hold it without sharing an instance.
	 */
	public static FevString getStaticMessageScript()
	{
		return new FevString(MESSAGE_SCRIPT);
	}

	/**
	 * Must match the layout name inside MESSAGE_SCRIPT.
	 */
	public static String getMessageLayoutID()
	{
		return "LoginMessages";
	}

}
