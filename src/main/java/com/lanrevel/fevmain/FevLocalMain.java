/*
 * Runs the desktop client as one process-wide instance, reached by other code through the static
 * getLocalMain. The constructor registers the instance and sets the OS flags and root directory.
 * It copies a starting database when none exists, restores the mode from stored settings and
 * starts the monitoring threads; run() later builds the frame and paints the first office image.
 * The instance holds the shared client state: the local mode, the current period index, the
 * master-form version, the master-form info list, the director and its access map, a form cache
 * and a table of sub-sessions guarded by a fair lock. Database versions are resolved per thread,
 * and most master-form, report and export lookups filter the versioned list with a state built
 * from a period index and the master-form version. That version is recomputed by
 * setUpMasterFormDBState whenever the period changes.
 */
package com.lanrevel.fevmain;

import com.lanrevel.database.central.communications.FevPrivateServerCentralSocketDispatcher;
import com.lanrevel.database.central.lock.FevLockManager;
import com.lanrevel.database.central.session.FevPrivateServerSession;
import com.lanrevel.database.central.threads.FevCentralLocalSessionRequestHandlerThreadPool;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.FevSessionedThread;
import com.lanrevel.database.common.FevVersionedThread;
import com.lanrevel.database.common.currency.FevCurrencyExchangeDB;
import com.lanrevel.database.common.director.FevDirectorAccessMapForOneDirectorGroupAndOnePeriod;
import com.lanrevel.database.common.director.FevDirectorGroupInfo;
import com.lanrevel.database.common.director.FevDirectorInfo;
import com.lanrevel.database.common.director.resources.FevDirectorAccessResourcePermission;
import com.lanrevel.database.common.request.central.FevAddMasterFormsCentralRequest;
import com.lanrevel.database.common.request.central.FevCentralRequest;
import com.lanrevel.database.common.request.central.FevDictionaryCentralRequest;
import com.lanrevel.database.common.request.central.FevGetDirectorDataFormCentralRequest;
import com.lanrevel.database.common.request.central.FevGetMasterFormCentralRequest;
import com.lanrevel.database.common.request.central.FevMasterFormInfo;
import com.lanrevel.database.common.request.central.FevVersionCentralRequest;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.database.local.FevLocalSocketForPrivateServer;
import com.lanrevel.database.local.assignment.FevAssignment;
import com.lanrevel.database.local.assignment.FevMicroManagedAssignment;
import com.lanrevel.database.local.localthread.FevLocalThreadPool;
import com.lanrevel.database.versionedlists.FevVersionListable;
import com.lanrevel.database.versionedlists.FevVersionedElement;
import com.lanrevel.database.versionedlists.FevVersionedFormList;
import com.lanrevel.database.versionedlists.FevVersionedNode;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.FevFormAndFormStackCache;
import com.lanrevel.fev.ancillary.atomicfielddata.FevQuantityAncillaryData;
import com.lanrevel.fev.ancillary.component.FevUnitComponentData;
import com.lanrevel.fev.blobstuff.FevBlobDB;
import com.lanrevel.fev.fevatomic.quantity.FevQuantity;
import com.lanrevel.fev.fevatomic.text.FevPatternText;
import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fev.fevcalendar.FevDate;
import com.lanrevel.fev.fevcalendar.FevFiscalCalendar;
import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fev.fevforms.FevCalendarDataEntryForm;
import com.lanrevel.fev.fevforms.FevDataEntryForm;
import com.lanrevel.fev.fevforms.FevDataEntryTopForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fev.feviterator.FevMasterFormInfoIterator;
import com.lanrevel.fev.fevlist.FevFormStack;
import com.lanrevel.fev.type.FevTypeParameterMasterFormSpec;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.FevEventDispatcher;
import com.lanrevel.fevgdi.event.FevEventHandler;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevRawMouseEvent;
import com.lanrevel.fevgdi.formpanel.FevExportPanel;
import com.lanrevel.fevgdi.formpanel.FevReportPanel;
import com.lanrevel.fevgdi.frame.FevCanvas;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.frame.FevOffice;
import com.lanrevel.fevgdi.image.FevImageServices;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.dictionaries.FevDictionary;
import com.lanrevel.fevgdi.layout.dictionaries.FevFileDictionary;
import com.lanrevel.fevgdi.selection.FevExportSetSelectionPage;
import com.lanrevel.fevgdi.selection.FevReportSetSelectionPage;
import com.lanrevel.fevmain.initialization.FevAccountInstancePersistentProperties;
import com.lanrevel.fevmain.initialization.FevCommonInitialization;
import com.lanrevel.fevmain.initialization.FevInstanceDirectory;
import com.lanrevel.fevmain.initialization.FevLocalProperty;
import com.lanrevel.fevparser.statement.FevProcedureStatement;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevproperties.FevInstancePersistentProperties;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.localcloud.FevCentralLocationInfo;
import com.lanrevel.localcloud.FevLocalCloudManagementServices;
import com.lanrevel.localcloud.localmanagement.FevLocalManagementProcess;
import com.lanrevel.localcloud.localmanagement.FevLocalManagementProcessThread;
import com.lanrevel.localcloud.localmanagement.FevLocalThreadMonitoringProcess;
import com.lanrevel.localcloud.timeServices.FevLocalTimeServices;
import com.lanrevel.localcloud.usageinfo.FevUsageInfo;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.log.FevLocalLogPrintStream;
import com.lanrevel.log.FevLogPrintStream;
import com.lanrevel.personnel.FevDirector;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.tcpip.mulitplexor.FevLocalMultiplexor;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.tokenizers.FevStringTokenizer;
import com.lanrevel.util.FevArray;
import com.lanrevel.util.FevPipe;
import com.lanrevel.util.FevStopWatch;
import com.lanrevel.util.Log;

import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class FevLocalMain extends FevCommonMain implements Runnable, FevFormeverInstance {
		
	/**
	 * Only isPrivateServerMode and isCloudMode compare against these constants; setLocalMode
	 * accepts the last two and logs a fatal error for anything else, including UNSET.
	 */
	public static final int LOCAL_MODE_UNSET = -1;						// Set to -1 to indicate the value has not been determined yet
	public static final int LOCAL_MODE_PRIVATE_SERVER = 600;		// Local runs a server in-process on a separate thread
	public static final int LOCAL_MODE_CLOUD = 601;
	
	/**
	 * These OS flags are static and are set only by setRootDirectory, which the constructor calls,
	 * so isWindows, isMac and isLinux all report false until an instance exists.
	 */
	private static boolean windows = false;
	private static boolean mac = false;
	private static boolean linux = false;
	private static boolean retinaMac = false;
	private static boolean yosemiteOrHigherMac = false;
	
	/**
	 * Both values change to "32" only in the Windows branches of setRootDirectory; on Mac and
	 * Linux they keep "64".
	 */
	private static String osType = "64";	// Default to 64 bit.
	private static String vmType = "64";	// Default to 64 bit
	/**
	 * accountSecurityToken holds this placeholder until setAccountSecurityToken stores a real
	 * token.
	 */
	private static final String UNVALIDATED_SECURITY_TOKEN = "NOT_VALIDATED_YET";
	
	/**
	 * Set once by the constructor; a second construction exits the process instead of replacing
	 * it.
	 */
	private static FevLocalMain localMain;

	public static final String DOMAIN_FOR_DNS_SWARM_DISCOVERY = "qrz---vendor--cloud---zrq.example";	
	public static final String URL_FOR_FORMEVER_WEBSITE_IP_DATA = "https://www.vendor.example/ipaddresslist.php";
	public static final String SUB_DOMAIN_PREFIX = "mem";
	public static final int MAXIMUM_SUB_DOMAIN_INDEX = 3;	
		
	/**
	 * Marks private-server mode: the constructor compares the stored last account name with it to
	 * choose the mode, and the server-0 database and account paths in this class are built with
	 * it.
	 */
	public static final FevAccountName PRIVATE_SERVER_ACCOUNT_NAME = new FevAccountName("local");

	/**
	 * clearCache replaces this cache wholesale on every setCurrentPeriodIndex, and handleNewForms
	 * evicts forms of other periods, so entries belong to the current period.
	 */
	private FevFormAndFormStackCache formAndFormStackCache = new FevFormAndFormStackCache();
	
	public static  FevLocalMain getLocalMain() {
		return localMain;
	}
	
	/**
	 * Local debug mode depends only on whether the localdebug system property is present; its
	 * value is the local number read by getDebugLocalNumber.
	 */
	public static boolean isRunningInLocalDebugMode() {
		String localNumberString = System.getProperty("localdebug");
		return localNumberString != null;
	}
	
	/**
	 * The property must hold a decimal integer, e.g. -Dlocaldebug=3 gives 3, which
	 * setRootDirectory uses to give that debug local its own local-3 root directory.
	 */
	public static int getDebugLocalNumber() {
		String localNumberString = System.getProperty("localdebug");
		if (localNumberString == null) {
			Log.fatal("Attempt to get local debug number when not in local debug mode");
		}
		return Integer.valueOf(localNumberString);
	}
	
	public static int getCursorBlinkInterval() {
		return 300;
	}
	
	private FevLogPrintStream logPrintStream;
	private FevLocalFrame fevLocalFrame;
	private FevLocalProperty fevLocalProperty;		// Persistent properties for local instance
	
	private FevVersionedFormList masterFormInfoList;		// List of master forms at master form version for the current period.
	private FevDBState masterFormDBState;								// Period and version for selection of master forms
	/**
	 * Starts at the calendar pseudo-period; getDBState maps that value to period 0 when it builds
	 * a database state.
	 */
	private int currentPeriodIndex = FevAccountingPeriodRef.CALENDAR_PERIOD_ACCOUNTING_PERIOD;		// Triggers updates of open file after process period changes.
	private int previousPeriodIndex = -1;						// Used just for recording in the Director state
	
	private FevDirector director;

	/**
	 * Filled as a side effect of getDirectorFormFromCentralOffice; restoreOfficeFromDirectorState
	 * uses its period index as the lowest period a non-executive director may open.
	 */
	private FevDBState earliestDBState;	// Earliest "data".  Could be a report or a form

	private boolean formDesignMode = false;	// True when process is designing a form.

	/**
	 * The constructor overwrites this with the stored last account name when one exists, and
	 * setLocalMode forces it back to the private-server name for private-server mode.
	 */
	private FevAccountName formeverAccountName = new FevAccountName("local");	// Initialize to private server mode for now
	private int localMode = LOCAL_MODE_UNSET;									// Starts out as unknown state.
	
	private boolean firstLoginAfterActivation = false;
	private boolean loggedIntoCloud = false;	// Becomes true if we get to the point where we get a token.
	private String accountSecurityToken = UNVALIDATED_SECURITY_TOKEN;
	public FevFiscalCalendar fevFiscalCalendar;
	
	//--------------------
	// Key is master form panel id. Value is the name of the master form that is being constructed.
	private HashMap<Integer, FevString> reservedMasterFormNames = new HashMap<Integer, FevString>() ;
	//--------------------
	
	private FevPipe<FevLocalSocketForPrivateServer> privateServerCommunicationsPipe = new FevPipe<FevLocalSocketForPrivateServer>();
		
	/**
	 * Created only by startPrivateServer; shutDownCentralInstanceMain and captureUsageInfo
	 * dereference it, so they depend on that call having run first.
	 */
	private FevCentralInstanceMain fevCentralInstanceMain;
	
	private FevLocalTimeServices localTimeServices = new FevLocalTimeServices();
	
	/**
	 * Created by the constructor only outside local debug mode; hasBeenSleeping returns early in
	 * debug and IDE runs before it touches this field.
	 */
	private FevSleepDetector sleepDetector; // Used to detect if the background thread ever had to sleep for an extended period.
	 	
	private int localNumber = 0;
	
	private FevLockManager lockManager = new FevLockManager();

	private FevLocalManagementProcess localManagementProcess;
	private FevLocalThreadMonitoringProcess localThreadMonitoringProcess;

	private FevCurrencyExchangeDB currencyExchangeDB;
		
	private boolean filingCabinetsAreDefault = false; 
	
	private boolean constructingFormKit = false;
	
	/**
	 * getDBVersion and setDBVersion route to this field whenever the caller is the event dispatch
	 * thread, instead of to a versioned thread's own version.
	 */
	private long awtEventThreadDBVersion = FevDBState.UNSET_DBVERSION; // Only the AWT Event Thread can write to this variable. 
	
	/**
	 * Null until createLocalMultiplexor is called with a central location.
	 */
	private FevLocalMultiplexor localMultiplexor;
	private FevLocalThreadPool localThreadPool;
	private boolean loggedIn = false;
	
	/**
	 * The order of steps matters: the singleton check runs before localMain is assigned, and the
	 * OS flags and root directory are set before the working directory and database store paths
	 * below are computed from them.
	 */
	public FevLocalMain() {
		super(9000);
		Log.info("STARTING LOCAL MAIN");		
		// ******************************************
		// Check if local main exists.  If so, this is a fatal error
		// ******************************************
		if (getLocalMain() != null) {
			Log.info("Cannot instantiate a FevLocalMain when one already exists.");
			System.exit(0);
		}
		localMain = this;		
		// Tells the JDK to render text with LCD subpixel antialiasing; it is set before any frame
		// is created in run().
		System.setProperty("awt.useSystemAAFontSettings","lcd");
		setRootDirectory();
		doOSSpecificOperations();
		
		Log.info("Checking status.");
		localThreadPool = new FevLocalThreadPool();
		boolean startingDatabaseCopied = false;
		
		String workingDirectoryPath = getWorkingDirectoryPath();
		Log.info("Working directory path: %s" + System.lineSeparator(), workingDirectoryPath);
		
		String databaseDataStorePathName = FevInstanceDirectory.getDatabaseDataPathName();
		File databaseDataStore = new File(databaseDataStorePathName);
		
		Log.info("Checking: %s" + System.lineSeparator(), databaseDataStorePathName);
		// When the data store is missing, the instance shipped in the working directory is read as
		// a blob database and written out under the server-0 private-server path; a failure in
		// either the read or the write exits the process with status 0.
		boolean dataBaseStoreExistedWhenStarted = databaseDataStore.exists();
		if (dataBaseStoreExistedWhenStarted) {
			Log.info("Database store existed at start.");						
		} else {			// Local database store does not exist yet
			Log.info("Database does not exist. Starting copy process.");
			startingDatabaseCopied = true;
			String pathToDatabase = FevInstanceDirectory.getPathToFormeverInstance(0, PRIVATE_SERVER_ACCOUNT_NAME);
			File databaseFile = new File(pathToDatabase);
			// Creates the target directory tree before the blob database is written into it.
			databaseFile.mkdirs();
			Log.info("Database data store (%s) does not exist. Copying starting database.\n", databaseDataStorePathName);
			String pathToFormeverInstance = FevInstanceDirectory.getPathToFormeverInstanceInGivenDirectory(workingDirectoryPath, PRIVATE_SERVER_ACCOUNT_NAME);
			Log.info("Copying starting database from (%s) to (%s)" + System.lineSeparator(), pathToFormeverInstance, pathToDatabase);
			FevBlobDB startingDatabaseBlobDB = null;
			try {
				startingDatabaseBlobDB = FevBlobDB.constructFevBlobDBFromDirectory(pathToFormeverInstance);
			} catch (FevStreamException e) {
				Log.info("***** COULD NOT READ STARTING DATABASE");
				System.exit(0);
			}// End catch
			try {
				startingDatabaseBlobDB.writeOutAsDirectory(pathToDatabase);
			} catch (FevStreamException e) {
				Log.info("***** COULD NOT WRITE STARTING DATABASE *******");
				System.exit(0);
			}// End catch
		}// End else 
		

		// Restores the mode from the last account used: the private-server account name selects
		// private-server mode and any other name selects cloud mode. With no stored name the mode
		// stays UNSET and the account name keeps its initial value.
		fevLocalProperty = new FevLocalProperty();
		if (fevLocalProperty.hasLastAccountName()) {
			if (fevLocalProperty.getLastAccountName().equals(PRIVATE_SERVER_ACCOUNT_NAME)) {
				localMode = LOCAL_MODE_PRIVATE_SERVER;
			} else {
				localMode = LOCAL_MODE_CLOUD;
			}
			formeverAccountName = fevLocalProperty.getLastAccountName();
		}
		
		// A non-null startup dictionary is registered and made current by its locale language;
		// getStartupDictionary returns null when the assets directory holds no readable dictionary
		// file.
		FevFileDictionary startupDictionary = getStartupDictionary();
		if (startupDictionary != null) {
			FevLayoutScriptManager.getDictionaryManger().addDictionary(startupDictionary);
			FevLayoutScriptManager.getDictionaryManger().setCurrentDictionary(startupDictionary.getDictionaryID().getLocale().getLanguage());
			
		}
		
		Log.info("Setting up new Director");
		director = new FevDirector();
		
		fevLocalCloudManagementServices = new FevLocalCloudManagementServices();
		
		Log.info("Initializing sessions to empty list.");
		// Slot 0 of this table is the primary session read by getPrimaryClientSession and updated
		// by setDBVersion; getNewSubSession fills the first free slot.
		sessions = new FevArray<FevLocalSessionForCentralService>();
		
		
	
		// The process receives its thread through setThread before start is called, so the
		// reference is already in place when the thread begins running.
		localThreadMonitoringProcess = new FevLocalThreadMonitoringProcess();
		
		Thread threadMonitoringThread = new Thread(localThreadMonitoringProcess);
		localThreadMonitoringProcess.setThread(threadMonitoringThread);
		
		threadMonitoringThread.start();
		
		// The sleep detector is started only outside local debug mode, so sleepDetector remains
		// null in debug runs.
		if (!isRunningInLocalDebugMode()) {
			sleepDetector = new FevSleepDetector();
			Thread sleepDetectionThread = new Thread(sleepDetector);
			sleepDetectionThread.start();	// Start the thread that checks if the system has slept
		}

		if (startingDatabaseCopied) {
			String pathToDatabase = FevInstanceDirectory.getPathToDatabaseDirectory(0, PRIVATE_SERVER_ACCOUNT_NAME);
			Log.info("No existing database detected. Starting database was copied to: %s", pathToDatabase);
		} else {			
			Log.info("Existing database detected. Data store: %s", databaseDataStorePathName);
		}			
	}	// End FevLocalMain 
	
	public boolean isLoggedIn() {
		return loggedIn;
	}
	
	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}
	
	public FevLocalThreadPool getLocalThreadPool() {
		return localThreadPool;
	}
	
	/**
	 * Replaces any existing multiplexor with a new one bound to the given central location.
	 */
	public void createLocalMultiplexor(FevCentralLocationInfo centralLocationInfo) {
		localMultiplexor = new FevLocalMultiplexor(centralLocationInfo);
	}
	
	public FevLocalMultiplexor getLocalMultiplexor() {
		return localMultiplexor;
	}
	
	/**
	 * True only when that system property is present and equals yes exactly; any other value or
	 * its absence gives false.
	 */
	public static boolean isRunningUnderIDE() {
		String ideString = System.getProperty("formever_ide");
		return ((ideString != null) && ideString.equals("yes"));
	}
	
	/**
	 * The fixed per-OS test directories are used only when both local debug mode and the IDE
	 * property are set. Otherwise the JVM user.dir is used, replaced on Mac by the MacContentsDir
	 * system property; isMac is meaningful here because setRootDirectory has already run in the
	 * constructor.
	 */
	public String getWorkingDirectoryPath() {
		String workingDirectoryPath = null;
		boolean runningInIDE = isRunningUnderIDE();
		if (FevLocalMain.isRunningInLocalDebugMode() && runningInIDE) {
			if (FevLocalMain.isWindows()) {
				workingDirectoryPath = "c:\\formever\\test_working_directory";
			} else if (FevLocalMain.isMac()) {
				workingDirectoryPath = FevMain.getUserHome() + "/Projects/formever/test_working_directory";
			} else {
				workingDirectoryPath = FevMain.getUserHome() + "/formever/test_working_directory";
			}
		} else {
			workingDirectoryPath = System.getProperty("user.dir");
			if (FevLocalMain.isMac()) {
				workingDirectoryPath = System.getProperty("MacContentsDir");
			}
		}
		return workingDirectoryPath;
	}
	
	/**
	 * Scans the server-0 private-server account directory: each subdirectory, except the empty
	 * instance kept for administrative tasks and those whose id decodes empty, yields one
	 * properties object keyed by its URL-encoded instance id. A missing account directory gives an
	 * empty list.
	 */
	private ArrayList<FevAccountInstancePersistentProperties> getLocalRestorePointInstanceProperties() {
		ArrayList<FevAccountInstancePersistentProperties> localRestorePointInstanceProperties = new ArrayList<FevAccountInstancePersistentProperties>();
		
		String pathToAccountDirectory = FevInstanceDirectory.getPathToAccountDirectory(0, PRIVATE_SERVER_ACCOUNT_NAME);
		File accountDirectoryFile = new File(pathToAccountDirectory);
		if (!accountDirectoryFile.exists()) {
			return localRestorePointInstanceProperties; // Early return
		}
		// Read the instance ids and get the persistent properties
		String[] instanceDirectories = accountDirectoryFile.list();
		for (String instance : instanceDirectories ) {
			String pathToInstance = pathToAccountDirectory + FevInstanceDirectory.FILE_SEPARATOR + instance;
			File instanceDirectoryFile = new File(pathToInstance);
			if (!instanceDirectoryFile.isDirectory()) {
				continue;	// Not an instance directory
			}
			if (instance.startsWith("formever_Empty")) {
				continue;	// Empty instance used for administrative tasks
			}
			// Drops the fixed prefix plus one separator character and URL-decodes the rest, e.g. a
			// directory named formever_Acme%20Co gives Acme%20Co, decoded to Acme Co and then
			// encoded again for the properties key.
			String instanceID = instance.substring("formever".length() + 1);
			instanceID = FevString.decodeURL(instanceID).toString();
			// A directory named just the prefix and separator leaves an empty id and is skipped.
			if (instanceID.length() == 0) {
				continue; // Directory does not contain a valid instance id
			}
			
			String urlEncodedInstanceID = (new FevString(instanceID)).encodeForURL();
			FevAccountInstancePersistentProperties instancePersistentProperties = new FevAccountInstancePersistentProperties(PRIVATE_SERVER_ACCOUNT_NAME, urlEncodedInstanceID);
			localRestorePointInstanceProperties.add(instancePersistentProperties);
			
			// Touches the disk to read the instance description.
			try {
				instancePersistentProperties.getInstanceDescriptionText();
			} catch (FevStreamException e) {
				Log.fatal("Exception not handled " + e);
			}
			} // End for
		return localRestorePointInstanceProperties;
	}
	
	public FevLockManager getLockManager() {
		return lockManager;
	}
	
	/**
	 * Created lazily on the first call: the process gets its thread, a fixed starting database
	 * version and then a started thread; later calls return the same instance.
	 */
	public FevLocalManagementProcess getLocalManagementProcess() {
		if (localManagementProcess == null) {
			localManagementProcess = new FevLocalManagementProcess();
			FevLocalManagementProcessThread localManagementProcessThread = new FevLocalManagementProcessThread(localManagementProcess);	
			localManagementProcess.setLocalManagementProcessThread(localManagementProcessThread);
			localManagementProcess.setDBVersion(1000000);
			localManagementProcessThread.start();
		}
		return localManagementProcess;
	}

	public FevLocalThreadMonitoringProcess getLocalThreadMonitoringProcess() {
		return localThreadMonitoringProcess;
	}

	public FevLocalTimeServices getLocalTimeServices() {
		return localTimeServices;
	}
	
	
	/**
	 * Private-server mode also forces the account name; cloud mode replaces the session table with
	 * a new empty one, so any sub-sessions recorded before are dropped from it.
	 */
	public void setLocalMode(int localMode) {
		this.localMode = localMode;
		switch (localMode) {
		case LOCAL_MODE_PRIVATE_SERVER:
			formeverAccountName = PRIVATE_SERVER_ACCOUNT_NAME;
			break;
		case LOCAL_MODE_CLOUD:
			sessions = new FevArray<FevLocalSessionForCentralService>();
			break;
		default:
			Log.fatal("Unknown local mode: %d", localMode);
			break;
		}
		
	}
	
	/**
	 * Returns true when another process already holds the lock on the single private-server
	 * locking file. In local debug mode the check is skipped and false is returned.
	 */
	public boolean isFormeverAlreadyRunningInPrivateServerMode() {
		if (isRunningInLocalDebugMode()) {
			return false;		
		}
        // Check if the lock exist
        RandomAccessFile singePrivateServerLockingFile = null;
		try {
			singePrivateServerLockingFile = new RandomAccessFile(FevInstanceDirectory.getPathToSingePrivateServerLockingFile(), "rw");
		} catch (FileNotFoundException e) {
			Log.fatal("Exception trying to create %s", FevInstanceDirectory.getPathToSingePrivateServerLockingFile());
		}
        // Get the channel
        FileChannel channel = singePrivateServerLockingFile.getChannel();
        // Get the lock 
        FileLock fileLock = null;
		try {
			// tryLock does not block: it returns null at once when another program holds an
			// overlapping lock, which is the case reported as already running.
			fileLock = channel.tryLock();
		} catch (IOException e) {
			Log.fatal("Exception (%s) trying to lock single private server locking file", e);
		}
        return (fileLock == null);		
	}
	
	/**
	 * Debug and IDE runs never report sleep; in all other runs the constructor has created
	 * sleepDetector, which gives the answer.
	 */
	public boolean hasBeenSleeping() {
		if (isRunningUnderIDE() || isRunningInLocalDebugMode()) {
			return false;
		}
		return sleepDetector.hasBeenSleeping();
	}
	
	public boolean isPrivateServerMode() {
		return localMode == LOCAL_MODE_PRIVATE_SERVER;
	}
	
	public boolean isCloudMode() {
		return localMode == LOCAL_MODE_CLOUD;
	}
	
	public boolean isConstructingFormKit() {
		return constructingFormKit;
	}
	
	public void setConstructingFormKit(boolean constructingFormKit) {
		this.constructingFormKit = constructingFormKit;
	}
	
	public boolean isFirstLoginAfterActivation() {
		return firstLoginAfterActivation;
	}
	
	public boolean isFevOfficeClosed() {
		return getFevOffice().getFevClerk().getCurrentMachineState() == FevClerk.STATE_CLOSED;
	}

	public void setFirstLoginAfterActivation(boolean firstLoginAfterActivation) {
		this.firstLoginAfterActivation = firstLoginAfterActivation;
	}
	
	public boolean isLoggedIntoCloud() {
		return loggedIntoCloud;
	}

	public void setLoggedIntoCloud(boolean loggedIntoCloud) {
		this.loggedIntoCloud = loggedIntoCloud;
	}
	
	/**
	 * Outside cloud mode, which includes private-server mode and the unset mode, design is
	 * permitted regardless of the flag; only cloud mode consults it.
	 */
	public boolean isFormDesignMode() {
		if (!isCloudMode()) { // If in private server mode, allowing form redesign is okay
			return true;
		}
		return formDesignMode;
	}
	
	public void setFormDesignMode(boolean formDesignMode) {
		this.formDesignMode = formDesignMode;
	}
	
	public FevPipe<FevLocalSocketForPrivateServer> getPrivateServerCommunicationsPipe() {
		return privateServerCommunicationsPipe;
	}
	
	/**
	 * Sets the OS flags and the common root directory. In local debug mode each numbered local
	 * gets its own root under a per-OS test tree, e.g. localdebug=2 on Linux gives a local-2
	 * directory under the user's home, and the method returns before the normal branches run.
	 */
	public void setRootDirectory() {
		Log.info("Setting root directory");
		
		String OSName = (String)System.getProperties().get("os.name");
		if (isRunningInLocalDebugMode()) {
			int localNumber = getDebugLocalNumber();
			if (OSName.startsWith("Windows")) {
				windows = true;
				String rootDirectoryPath = "c:\\formever\\locals\\local-" + localNumber;
				FevCommonMain.getCommonMain().setRootDirectory(rootDirectoryPath);					
				Log.info("Running in local debug. Root Directory: %s\n", rootDirectoryPath);
				// A JVM whose os.arch lacks the text 64 is recorded as 32-bit, and an OS without
				// the ProgramFiles(x86) environment variable is recorded as 32-bit, independently
				// of each other.
				String architecture = System.getProperty("os.arch");
				if (architecture.indexOf("64") < 0) {
					vmType = "32";
				}
				// The PROCESSOR_ARCHITECTURE variable is set to x86 even on a 64 bit machine.
				if (System.getenv("ProgramFiles(x86)") == null) {
					osType = "32";
				}
			} else if (OSName.startsWith("Mac")) {
				mac = true;
				retinaMac = FevLocalMain.checkToSeeIfRetinaMac();
				yosemiteOrHigherMac = FevLocalMain.checkToSeeIfYosemiteOrHigherMac();
				String userDirString = System.getProperty("user.dir");
				FevString userDir = new FevString(userDirString);
				userDir.stripLastPathComponent().stripLastPathComponent();				
				String rootDirectoryPath = FevMain.getUserHome() + "/Projects/formever/locals/local-" + localNumber;
				FevCommonMain.getCommonMain().setRootDirectory(rootDirectoryPath);					
				Log.info("Running in local debug. Root Directory: %s\n", rootDirectoryPath);
				
			} else {
				linux = true;
				String rootDirectoryPath = FevMain.getUserHome() + "/formever/locals/local-" + localNumber;
				FevCommonMain.getCommonMain().setRootDirectory(rootDirectoryPath);					
				Log.info("Running in local debug. Root Directory: %s\n", rootDirectoryPath);
				}
			return;
		} 
		
		if (OSName.startsWith("Windows")) {
			windows = true;
				// Normal Windows runs are rooted in a fixed subfolder of the user's APPDATA
				// folder.
				String appDataDirectory = System.getenv("APPDATA") + FevInstanceDirectory.FILE_SEPARATOR + "formever";
                // IMPORTANT: Both 32 and 64 bit versions have access to the ProgramFiles environment variable, but only
                // the 64 bit version has access to the ProgramFiles(x86) environment variable.
                String programFilesDirectory = System.getenv("ProgramFiles");
                Log.info("PROGRAM FILES DIRECTORY IS %s\n", programFilesDirectory);
				String workingDirectory = FevMain.getFevMain().getWorkingDirectory();
				Log.info("Working directory: %s" + System.lineSeparator(), workingDirectory);
                FevCommonMain.getCommonMain().setRootDirectory(appDataDirectory);
				Log.info("Running on Windows. Root Directory: %s" + System.lineSeparator(), appDataDirectory);
			// The PROCESSOR_ARCHITECTURE variable is set to x86 even on a 64 bit machine.
			String architecture = System.getProperty("os.arch");
			if (architecture.indexOf("64") < 0) {
				vmType = "32";
			}
			if (System.getenv("ProgramFiles(x86)") == null) {
				osType = "32";
			}			
		} else if (OSName.startsWith("Mac")) {
			// On Mac the root is the sandbox Application Support directory under HOME; mkdirs
			// creates it when needed, and the root is set only if the directory then exists,
			// otherwise the root directory is left unchanged.
			String tilde = System.getenv("HOME");
			String macSandboxPath = tilde + "/Library/Containers/com.formever.formever/Data/Library/Application Support/Formever";
			File localJarInMacInstallDirectory = new File(macSandboxPath);
			localJarInMacInstallDirectory.mkdirs();		// If the directory doesn't exist, a new one is started.
			if (localJarInMacInstallDirectory.exists()) {
				FevCommonMain.getCommonMain().setRootDirectory(macSandboxPath);
				Log.info("Setting root directory on Mac to: %s\n", FevCommonMain.getCommonCentralMain().getRootDirectory());				
			}
			mac = true;
			retinaMac = FevLocalMain.checkToSeeIfRetinaMac();
			yosemiteOrHigherMac = FevLocalMain.checkToSeeIfYosemiteOrHigherMac();
			} else {
			// Any OS whose name starts with neither Windows nor Mac is treated as Linux and rooted
			// at the working directory reported by the main object.
			linux = true;
			String userDir = FevMain.getFevMain().getWorkingDirectory();
			FevCommonMain.getCommonMain().setRootDirectory(userDir);					
			Log.info("Running on Linux. Root Directory: %s\n", userDir);
			} 
	}
	
	private void doOSSpecificOperations() {
	}
		
	// *****************************************
	// Retina display on MacBook Pro appears to have scaling of 2.0
	// *****************************************
	public static boolean checkToSeeIfRetinaMac() {
		// Only a Float property within 0.00001 of 2.0 counts; a missing property, a value of
		// another type, or a scale such as 1.0 or 3.0 gives false.
		Object o = Toolkit.getDefaultToolkit().getDesktopProperty("apple.awt.contentScaleFactor");
		if (o == null) {
			return false;
		}
		if (!(o instanceof Float)) {
			return false;
		}
		Float scale = (Float) o;
		if (Math.abs(scale.floatValue() - 2.0F) > 0.00001) {
			return false;
		}
		return true;
	}
	
	/**
	 * Parses os.version as dot-separated numbers and accepts 10.10 or later: e.g. 10.9.5 gives
	 * major 10 and minor 9, hence false, while 10.10 and 11.0 give true and 9.x gives false.
	 */
	public static boolean checkToSeeIfYosemiteOrHigherMac() {
		String osVersion = System.getProperty("os.version");
		// Osx version format is NN.NN.NN
		FevStringTokenizer tokenizer = new FevStringTokenizer(new FevString(osVersion), FevChar.PERIOD);
		ArrayList<FevString> tokens = tokenizer.getTokens();
		int major = tokens.get(0).decodeToInt();
		int minor = tokens.get(1).decodeToInt();
		
		if (major > 10) {
			return true;
		}
		if (major < 10) {
			return false;
		}
		if (minor <10) {
			return false;
		}
		return true;
		}
	
	
	public static boolean isWindows() {
		return windows;
	}
	
	public static boolean isMac() {
		return mac;
	}
	
	public static boolean isLinux() {
		return linux;
	}
	
	public static boolean isRetinaMacOrRunningYosemiteOrHigher() {
		return retinaMac || yosemiteOrHigherMac;
	}
	
	
	// 64 bit Windows will return the string 64, otherwise 32.
	// The OS type is queried from the environment variables
	public static String getOSType() {
		return osType;
	}
	
	// 64 bit JVM will return the string 64, otherwise 32.
	// The VM type is queried using the properties.
	public static String getVMType() {
		return vmType;
	}
	
	/**
	 * Created lazily on first request; in local debug mode the log is also echoed to the console.
	 * closeLogPrintStream nulls the field, so a later call creates a fresh stream.
	 */
	public FevLogPrintStream getLogPrintStream() {
		if (logPrintStream == null) {
			logPrintStream = new FevLocalLogPrintStream();
			if (isRunningInLocalDebugMode()) {
				logPrintStream.setEchoToConsole(true);
			}
		}
		return logPrintStream;
	}
	
	/**
	 * Lets run() decide whether Log can be used or the failure must be printed straight to
	 * standard output.
	 */
	public boolean isLocalLogStreamInitialized() {
		return (logPrintStream != null);
	}
	
	public void closeLogPrintStream() {
		if (logPrintStream == null) {
			return; // Early return
		}
		logPrintStream.closeLogPrintStream();
		logPrintStream = null;
	}

	private FevLocalCloudManagementServices fevLocalCloudManagementServices;
		
	public FevLocalCloudManagementServices getFevLocalCloudManagementServices() {
		return fevLocalCloudManagementServices;
	}
	
	public void setFormeverAccountName(FevAccountName formeverAccountName) {
		this.formeverAccountName = formeverAccountName;
	}
	
	@Override
	public TimeZone getOrganizationTimeZone() {
		Log.fatal("Method getOrganizationTimeZone not implemented yet in class: com.lanrevel.fevmain.FevLocalMain");
		return null;
	}
	
	public String getAccountSecurityToken() {
		return accountSecurityToken;
	}

	public void setAccountSecurityToken(String accountSecurityToken) {
		this.accountSecurityToken = accountSecurityToken;
	}
	
	private FevImageServices imageServices;
	
	
	public FevImageServices getImageServices() {
		return imageServices;
	}
	
	
	/**
	 * These frame accessors all go through fevLocalFrame, which is created only in run(), so they
	 * need run() to have reached that step.
	 */
	public FevEventDispatcher getFevEventDispatcher() {
		return fevLocalFrame.getFevEventDispatcher();
	}
	
	 
	public FevEventHandler getFevEventHandler() {
		return getFevEventDispatcher().getEventHandler();	
	}
	
	public FevOffice getFevOffice() {
		return fevLocalFrame.getFevOffice();
	}
	
	public FevLocalFrame getFevLocalFrame() {
		return fevLocalFrame;
	}
	
	public FevCanvas getFevCanvas() {
		return fevLocalFrame.getFevCanvas();
	}
	
	public FevEventHandler getEventHandler() {
		return getFevEventDispatcher().getEventHandler();
	}
	
	public boolean currencyExchangeDBHasBeenInitialized() {
		return currencyExchangeDB != null;
	}
	
	/**
	 * Built lazily from the master-form info list at the calling thread's DB version.
	 * rebuildCurrencyExchangeDB and refreshCurrencyExchangeDB rebuild it at once, and
	 * uninitializeCurrencyExchangeDB makes the next call here rebuild it.
	 */
	public FevCurrencyExchangeDB getCurrencyExchangeDB() {
		if (currencyExchangeDB == null) {
			currencyExchangeDB = new FevCurrencyExchangeDB(getMasterFormInfoVersionedFormList(), getDBState().getDBVersion());
		}
		return currencyExchangeDB;
	}
	
	public void uninitializeCurrencyExchangeDB() {
		currencyExchangeDB = null;
	}
	
	@Override
	public void rebuildCurrencyExchangeDB() {
		currencyExchangeDB = new FevCurrencyExchangeDB(getMasterFormInfoVersionedFormList(), getDBState().getDBVersion());
	}
	
	
	public void refreshCurrencyExchangeDB() {
		currencyExchangeDB = new FevCurrencyExchangeDB(getMasterFormInfoVersionedFormList(), getDBState().getDBVersion());
	}
	
	public boolean isFilingCabinetsAreDefault() {
		return filingCabinetsAreDefault;
	}
	
	public void setFilingCabinetsAreDefault(boolean filingCabinetsAreDefault) {
		this.filingCabinetsAreDefault = filingCabinetsAreDefault;
	}
	
	/**
	 * Editing the on-login statement clears the default filing-cabinets flag before the statement
	 * is stored for the current period in the director info.
	 */
	public void modifyOnLoginStatement(FevProcedureStatement onLoginProcedureStatement) {
		setFilingCabinetsAreDefault(false);
		getDirectorInfo().setOnLoginProcedureStatement(getLocalMain().getCurrentPeriodIndex(), onLoginProcedureStatement);
	}
	
	/**
	 * Tells the office that the period changed, passing the calendar's reference for the current
	 * period index.
	 */
	public void redrawPeriod() {
		getFevOffice().periodChange(getLocalMain().getCurrentPeriodRef());
	}

	/**
	 * Builds the user interface in order: common initialization, the frame with its not-logged-in
	 * title, image services, frame initialization and packing, font and splash setup with a
	 * temporary Graphics, then the first paint. getGraphics gives null while the frame is not
	 * displayable, which is reported through Log.fatal, and the Graphics is disposed in the
	 * finally block.
	 */
	private void formever() {
		Log.info("Starting FevLocalMain run process in thread.");
		FevCommonInitialization.initialize();
		
		fevLocalFrame = new FevLocalFrame();
		
		fevLocalFrame.setExtendedState(JFrame.NORMAL);		
		
		
		fevLocalFrame.setNotLoggedInTitle();
		Log.info("Instantiating image services.");
		
		imageServices = new FevImageServices();
				
		// Necessary to clear the global focus owner in the case where a modal dialog is popped up before the local main window
		// becomes visible.  Java seems to give the phantom main window the focus, which then prevents things like JTextFields
		// from getting the focus.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
				
		fevLocalFrame.initialize();
		fevLocalFrame.pack();
		
		Graphics g = fevLocalFrame.getGraphics();
		try {
			if (g == null) {
				Log.fatal("Failure to setDefaultValues properly. Couldn't get graphics from frame.");
			}
			fevLocalFrame.initializeFontsAndSplash(g);
		} finally {
			if (g != null) {
				g.dispose();
			}
		}	
		
		prepareForPainting();
	}
	
	/**
	 * Catches Exception and Error together so that a startup failure is reported; when the log
	 * stream was never created the message goes to standard output instead.
	 */
	@Override
	public void run() {
		try {			
			Log.info("Starting FevLocalMain run()");

			formever();		
			
        } catch (Exception | Error e) {
			if (isLocalLogStreamInitialized()) {
				Log.fatal("Exception/Error thrown in running the FevLocalMain process. %s", e);
			} else {
				System.out.printf("Exception/Error thrown in running the FevLocalMain process. %s\n", e);
			}
        }
		
	}

	/**
	 * Sets the frame's initialized flag, builds the first off-screen image, then shows the frame,
	 * brings it to the front and repaints before sending the synthetic mouse events.
	 */
	private void prepareForPainting() {
		Log.info("Preparing for painting");
		getFevOffice().setVisible(true);
		
		fevLocalFrame.setInitializedFlag(true);		

		// These lines basically create the first image for the office.  
		getFevOffice().invalidateAllOffScreenBuffers();
		getFevOffice().updateOffScreenBuffer();

		getFevLocalFrame().setVisible(true);
		fevLocalFrame.toFront();			// Makes sure new window gets the focus --- important to make certain cursor blinking works properly.
		getFevOffice().repaintScreen();
		
		Log.info("Mouse events being sent");
		// The press and its release both use the point (10, 10) and are sent one after the other
		// through the event handler's AWT dispatch path.
		FevRawMouseEvent rawMouseEvent = new FevRawMouseEvent(FevEvent.COMMAND_CLICK, new FevPoint(10, 10), 1);
		getFevEventHandler().processEventInAWTEventDispatchThread(rawMouseEvent);
		FevRawMouseEvent rawMouseEventReleased = new FevRawMouseEvent(new FevPoint(10, 10), 2);
		getFevEventHandler().processEventInAWTEventDispatchThread(rawMouseEventReleased);
		Log.info("Mouse event sent");
	}
	
	/**
	 * The index of each entry is its sub-session number and null entries are free slots.
	 * getNewSubSession, removeSubSession, shutDownAllSubSessions and setDBVersion take
	 * sessionLock; it is fair, so waiting threads acquire it in arrival order.
	 */
	private FevArray<FevLocalSessionForCentralService> sessions;
	private int sessionID = 0;
	private ReentrantLock sessionLock = new ReentrantLock(true);	

	public int getSessionID() {
		return sessionID;
	}
	
	public void setSessionID(int sessionID) {
		this.sessionID = sessionID;
	}
	
	public FevDBState getMasterFormDBState() {
		return masterFormDBState;
	}
	
	public FevDirector getDirector() {
		return director;
	}
	
	@Override
	public FevDirectorInfo getDirectorInfo() {
		return director.getDirectorInfo();
	}
	
	public FevDirectorAccessMapForOneDirectorGroupAndOnePeriod getDirectorAccessMapForOneDirectorGroup() {
		return director.getDirectorInfo().getDirectorAccessMapForOneDirectorGroup(getCurrentPeriodIndex());
	}
	
	public FevDirectorAccessMapForOneDirectorGroupAndOnePeriod getDirectorAccessMapForOneDirectorGroupInPeriod0() {
		return director.getDirectorInfo().getDirectorAccessMapForOneDirectorGroup(0);
	}
	
	

	public FevTopLevelDataEntryForm getDirectorForm() {
		return director.getDirectorForm();
	}
	
	/**
	 * Reads the director-group code field from the director form; the cast expects that field to
	 * be pattern text.
	 */
	public FevString getDirectorGroup() {
		FevPatternText directorGroupCode = (FevPatternText) getLocalMain().getDirectorForm().getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_DIRECTOR_GROUP_CODE_LABEL);
		return directorGroupCode.getPatternTextString();
	}
	
	
	/**
	 * The group code is parsed as a decimal integer, e.g. 01 gives 1 and therefore true, while 2
	 * gives false; a non-numeric code logs a fatal error.
	 */
	public boolean isDirectorGroupOne() {
		FevString directorGroupCode = getDirectorGroup();
		Integer integerObject = null;
		try {
			integerObject = Integer.valueOf(directorGroupCode.toString());
		} catch (NumberFormatException e) {
			Log.fatal("Non numeric Director Code: %s", directorGroupCode);
		}
		return integerObject == 1;
	}
	
	public boolean isExecutiveDirector() {
		return getDirectorInfo().isExecutiveDirector();
	}
	
	public void setDirectorInfo(FevDirectorInfo directorInfo) {
		director.setDirectorInfo(directorInfo);
	}	
	
	
	/**
	 * A local process always uses the fixed GMT-08:00 zone; otherwise the inherited value is
	 * returned.
	 */
	@Override
	public TimeZone getOrganizationDefaultTimeZone() {
		if (isLocalProcess()) {
			return TimeZone.getTimeZone("GMT-08:00");
		} else 	{
			return super.getOrganizationDefaultTimeZone();
		}		
	}
	
	
	
	public FevFiscalCalendar getFevCalendar() {
		return fevFiscalCalendar;
	}
	
	/**
	 * Reads the lists by position: index 0 holds fiscal years, 1 accounting periods and 2 days.
	 * Each list is copied into a typed form stack before the calendar is built and initialized,
	 * and the fiscal-year naming flag is set up only when the calendar reports it has started.
	 */
	public void installFevCalendar(ArrayList<ArrayList<FevCalendarDataEntryForm>> calendarLists) {
		FevFormStack fiscalYearFormStack = new FevFormStack(FevFormAndFieldCharacteristics.CALENDAR_FISCAL_YEAR_FORM_TYPE);
		for (FevCalendarDataEntryForm fiscalYearDataEntryForm : calendarLists.get(0)) {
			fiscalYearFormStack.add(fiscalYearDataEntryForm);
		}
		FevFormStack accountingPeriodFormStack = new FevFormStack(FevFormAndFieldCharacteristics.CALENDAR_ACCOUNTING_PERIOD_FORM_TYPE);
		for (FevCalendarDataEntryForm accountingPeriodDataEntryForm: calendarLists.get(1)) {
			accountingPeriodFormStack.add(accountingPeriodDataEntryForm);
		}
		FevFormStack dayFormStack = new FevFormStack(FevFormAndFieldCharacteristics.CALENDAR_DAY_FORM_TYPE);
		for (FevCalendarDataEntryForm dayDataEntryForm : calendarLists.get(2)) {
			dayFormStack.add(dayDataEntryForm);
		}
		fevFiscalCalendar = new FevFiscalCalendar(fiscalYearFormStack, accountingPeriodFormStack, dayFormStack);
		fevFiscalCalendar.initialize();
		if (fevFiscalCalendar.isStarted()) {
			fevFiscalCalendar.setUpFiscalYearNamingConventionFlag();
		}
	}
	
	@Override
	public FevFiscalCalendar returnFiscalCalendar() {
		return getFevCalendar();
	}
	
	/**
	 * Returns an assignment already started at the caller's DB version; the other methods here
	 * that start assignments terminate them right after their request completes.
	 */
	public FevMicroManagedAssignment getTempAssistant(FevString jobDescription) {
		FevMicroManagedAssignment tempAssistant = new FevMicroManagedAssignment(getDBVersion(), FevVemp.getRandomAssistant(), jobDescription);
		tempAssistant.start();
		return tempAssistant;
	}
	
	/**
	 * Slot 0 of the session table is the primary session; this read does not take sessionLock.
	 */
	public FevLocalSessionForCentralService getPrimaryClientSession() {
		return sessions.get(0);
	}
	
	/**
	 * For a local process the state pairs the current period with the thread's version, except
	 * that the calendar pseudo-period maps to 0: e.g. period 5 at version 120 gives (5, 120), and
	 * the calendar period at 120 gives (0, 120). The version depends on the calling thread through
	 * getDBVersion.
	 */
	@Override
	public FevDBState getDBState() {
		if (isLocalProcess()) {
			if (getCurrentPeriodIndex() == FevAccountingPeriodRef.CALENDAR_PERIOD_ACCOUNTING_PERIOD) {
				return new FevDBState(0, getDBVersion());
			}
			return new FevDBState(getCurrentPeriodIndex(), getDBVersion());	
		} 
		return super.getDBState();
	}
	
	@Override
	public FevAccountingPeriodRef getAccountingPeriod() {
		return getFevCalendar().getPeriodRefByPeriodIndex(getCurrentPeriodIndex());
	}
	
	public long getAwtEventThreadDBVersion() {
		return awtEventThreadDBVersion;
	}
	
	public void setAwtEventThreadDBVersion(long awtEventThreadDBVersion) {
		this.awtEventThreadDBVersion = awtEventThreadDBVersion;
	}
	
	/**
	 * Resolution order for a local process: the event dispatch thread uses its own field; a thread
	 * that is not a FevVersionedThread asks central; a versioned thread returns its own version,
	 * except that UNSET logs a fatal error and 0 also falls back to central.
	 */
	@Override
	public long getDBVersion() {
		if (isLocalProcess()) {
			if (SwingUtilities.isEventDispatchThread()) {
				return getAwtEventThreadDBVersion();
			}
			Thread t = Thread.currentThread();
			if (!(t instanceof FevVersionedThread)) {
				return getCurrentVersionFromCentral();				
			}
			long dbVersion = ((FevVersionedThread)t).getDBVersion();
			if (dbVersion == FevDBState.UNSET_DBVERSION) {
				Log.fatal("Database version not set yet");
			}
			if (dbVersion == 0) {
				return getCurrentVersionFromCentral();
			}
			return dbVersion;
		} else {
			return super.getDBVersion();
		}
				
	}

	/**
	 * On the event dispatch thread only the AWT field changes. On a versioned thread its version
	 * only moves forward, e.g. holding 120 and given 100 it keeps 120, yet the session in slot 0
	 * still receives the given 100. Threads of any other kind are logged and ignored.
	 */
	public void setDBVersion(long dbVersion) {
		if (SwingUtilities.isEventDispatchThread()) {
			setAwtEventThreadDBVersion(dbVersion);
			return;		// Early return
		}
		
		Thread t = Thread.currentThread();

		if (!(t instanceof FevVersionedThread)) {
			Log.info("Thread (%s) must be a FevVersionedThread", t.getName());
			return; // Early return
		}
		
		FevVersionedThread versionedThread = (FevVersionedThread)t;
		
		if (versionedThread.getDBVersion() < dbVersion) {
			versionedThread.setDBVersion(dbVersion);
		}
		sessionLock.lock();
		try {
			if (sessions != null) {
				if (sessions.size() > 0) {
					sessions.get(0).setDBVersion(dbVersion);
				}
			}
		} finally {
			sessionLock.unlock();
		}
	}

	/**
	 * Reuses the lowest null slot, or the index one past the end when none is free, so the slot
	 * index becomes the sub-session number passed to the session as a short. Report assignments
	 * also get a different session type.
	 */
	public FevLocalSessionForCentralService getNewSubSession(FevAssignment assignment) {
		if (Log.specialDebugFlag) {
			Log.logIfAssignmentDebugOn("Getting new sub session for assignment: %s", assignment);
		}
		sessionLock.lock();
		int freeSlot = -1; 

		try {
			for (int i=0; i < sessions.size(); i++) {
				if (sessions.get(i) == null) {
					freeSlot = i;
					break;
				}
			}
			if (freeSlot == -1) {
				freeSlot = sessions.size();
			}
			FevLocalSessionForCentralService newSession = new FevLocalSessionForCentralService((short)freeSlot);
			newSession.setAssignment(assignment);
			if (assignment.isReportAssignment()) {
				newSession.setSessionType(4);
			}
			sessions.set(freeSlot, newSession);
			Log.logIfAssignmentDebugOn("Creating subSession: %s Subsession: %d", assignment.getDescription(), newSession.getSubSessionNumber());
			return newSession;
		} finally {
			sessionLock.unlock();
		}
		
	}

	/**
	 * Frees the slot named by the session's own number so that getNewSubSession can reuse it.
	 */
	public void removeSubSession(FevLocalSessionForCentralService subSession) {
		sessionLock.lock();
		try {
			int index = subSession.getSubSessionNumber();
			sessions.set(index, null);
			Log.logIfAssignmentDebugOn("Removing subSession: %s", subSession.getDescription());
		} finally {
			sessionLock.unlock();
		}
	}

	/**
	 * Collects every non-null, non-primary session, terminates their assignments, then polls once
	 * a second until none reports connected. sessionLock is held throughout, so other threads
	 * calling getNewSubSession, removeSubSession or setDBVersion wait until all of these sessions
	 * have disconnected.
	 */
	public void shutDownAllSubSessions() {
		sessionLock.lock();
		try {
			ArrayList<FevLocalSessionForCentralService> localSessions = new ArrayList<FevLocalSessionForCentralService>();
			Iterator<FevLocalSessionForCentralService> iterator = sessions.iterator();
			while (iterator.hasNext()) {
				FevLocalSessionForCentralService session = iterator.next();
				if (session != null) {
					if (!session.isPrimarySession()) {
						localSessions.add(session);
					}
				}
			}
			for (FevLocalSessionForCentralService localSession : localSessions) {
				FevAssignment assignment = localSession.getAssignment();
				if (assignment != null) {
					assignment.terminate();
				}
			}
			// After each one-second sleep the scan restarts from the first session, so the loop
			// ends only on a full pass in which no session is connected.
			boolean hasConnectedSessions = true;
			while (hasConnectedSessions) {
				hasConnectedSessions = false;
				for (FevLocalSessionForCentralService localSession : localSessions) {
					if (localSession.isConnected()) {
						Log.info("Local session: %s is connected still.", localSession.getDescription());
						hasConnectedSessions = true;
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
						break;
					}
				}
			}
		} finally {
			sessionLock.unlock();
		}
	}
	
	
	/**
	 * Builds a new organization master form in period 0 at central's current version and writes it
	 * through a short-lived assignment. The form is then stamped with the version central returned
	 * for the write, and its info is added to the local list at once.
	 */
	public void createOrganizationForm() {
		FevMasterForm organizationMasterForm = new FevMasterForm();
		organizationMasterForm.setNewMasterForm(true);
		int periodIndex = 0;
		long version = getLocalMain().getCurrentVersionFromCentral();
		FevDBState dbState = new FevDBState(periodIndex, version);
		organizationMasterForm.setDBState(dbState);
		organizationMasterForm.setMasterFormKind(7);
		organizationMasterForm.setMasterFormSpecialRole(1005);
		organizationMasterForm.setFormType(FevFormAndFieldCharacteristics.ORGANIZATION_FORM_TYPE);
		
		FevString organizationFormName = FevLayoutScriptManager.getMessageText(FevMasterForm.getMessageLayoutID(), "organizationFormName");
		organizationMasterForm.constructAndAddFormNameField(organizationFormName);	
		
		ArrayList<FevMasterForm> masterForms = new ArrayList<FevMasterForm>();
		masterForms.add(organizationMasterForm);
		FevMicroManagedAssignment  microManagedAssignment = new FevMicroManagedAssignment(getLocalMain().getDBVersion(), FevVemp.getRandomAssistant(), new FevString("writes organization master form ")); 
		microManagedAssignment.start(); 				
		FevCentralRequest addMasterFormsCentralRequest = microManagedAssignment.addMasterFormToDatabase(masterForms);
		microManagedAssignment.terminate();	
		long dbVersion = ((FevAddMasterFormsCentralRequest)addMasterFormsCentralRequest).getVersion();
		organizationMasterForm.setDBState(organizationMasterForm.getDBState().copyWithDBVersion(dbVersion));
		getLocalMain().getMasterFormInfoVersionedFormList().addFormImmediately(FevMasterFormInfo.getRealizedMasterFormInfo(organizationMasterForm));
	}
	
	// This routine will fatal if it can't find a matching masterForm
	@Override	
	
	public FevMasterForm getLatestMasterFormForPeriod(FevString formType, int periodIndex) {
		// Delegates to the possibly-null lookup at the current master-form version and turns a
		// null result into a database error.
		Log.logIO("Getting Master Form from local list.  Type: \"" +  formType + "\" Period: " + periodIndex);
		FevMasterForm fevMasterForm = getLatestPossiblyNullMasterFormForPeriod(formType, periodIndex);
		if (fevMasterForm == null) {
			Log.fatalDBErrorThrow("Master form not found in database. Form code: \"" +  formType + "\" Period: " + periodIndex);
		}
		Log.logIO("Got Master Form.  Type: \"" +  fevMasterForm.getFormCode() + "\" version: " + fevMasterForm.getDBState());
		return fevMasterForm;
	}
	
	/**
	 * Collects the form code of every node in the list and resolves each one for the period;
	 * because getLatestMasterFormForPeriod is fatal on a miss, one code with no form in that
	 * period stops the whole call.
	 */
	public ArrayList<FevMasterForm> getLatestMasterFormsForPeriod(int periodIndex) {
		Iterator<FevVersionedNode> iterator = masterFormInfoList.getNodeIterator();
		ArrayList<FevString> formTypes = new ArrayList<FevString>();
		while (iterator.hasNext()) {
			formTypes.add(iterator.next().getFormCode());
		}
		ArrayList<FevMasterForm> latestMasterFormsForPeriod = new ArrayList<FevMasterForm>();
		for (FevString formType : formTypes) {
			latestMasterFormsForPeriod.add(getLatestMasterFormForPeriod(formType, periodIndex));
		}
		return latestMasterFormsForPeriod;
	}
	

	//-----------------------------------------
	//    Report routines
	//-----------------------------------------
	
	// This method returns the latest report master forms from central
	public ArrayList<FevMasterForm> getLatestReportMasterFormsForPeriod(int periodIndex) {
		// Fetches report master forms from central at the current master-form version, then
		// attaches each one to any report info of the period that lacks its form, matching by form
		// type. The list from central is returned whether or not its forms were attached.
		FevStopWatch stopWatch = new FevStopWatch();
		long masterFormVersion = masterFormDBState.getDBVersion();
		FevDBState filterDBState = new FevDBState(periodIndex, masterFormVersion);
		FevMicroManagedAssignment microManagedAssignment = new FevMicroManagedAssignment(filterDBState.getDBVersion(), FevVemp.getRandomVemp(), new FevString("Getting master form")); 
		microManagedAssignment.start();			

		FevGetMasterFormCentralRequest getMasterFormCentralRequest = microManagedAssignment.getLatestReportMasterFormsFromDatabase(filterDBState);
		microManagedAssignment.terminate();			
		ArrayList<FevMasterForm> latestReportMasterForms = getMasterFormCentralRequest.getMasterForms();
		
		
		ArrayList<FevMasterFormInfo> masterFormInfos = getMasterFormInfos(filterDBState);
		for (FevMasterFormInfo masterFormInfo : masterFormInfos) {		
			if (!masterFormInfo.hasMasterForm() && masterFormInfo.isReportMasterForm() ) {
				FevString formType = masterFormInfo.getFormType();
				for (FevMasterForm reportMasterForm : latestReportMasterForms) {
					if (reportMasterForm.getFormType()	. equals(formType)) {
						masterFormInfo.setMasterForm(reportMasterForm);
					}
				}
			}
		}		
		stopWatch.printElapsedTime("Time to get latest report MFs for period.");
		return latestReportMasterForms;	
	}
	
	/**
	 * Keeps a report form only when it is the one active in its own period at the master-form
	 * version: each stored element's period builds a filter, and the element is kept when the
	 * active element's state equals its own. E.g. elements at (3, 50) and (3, 80) with master
	 * version 100: only (3, 80) is active, so only it is returned.
	 */
	public ArrayList<FevMasterForm> getPeriodLatestReportMasterForms() {
		ArrayList<FevMasterForm> periodLatestMasterForms = new ArrayList<FevMasterForm>();
		
		ArrayList<FevVersionedNode> reportNodes = masterFormInfoList.getPrefixedNodesByUntransformedPrefix(FevFormAndFieldCharacteristics.REPORT_FORM_PREFIX);
		long masterFormVersion = masterFormDBState.getDBVersion();
		FevVersionedElement reportVersionedElement;
		for (int i=0; i < reportNodes.size(); i++) {
			FevVersionedNode prefixedReportNode = reportNodes.get(i);
			Iterator<FevVersionedElement> versionedElementIterator = prefixedReportNode.getVersionedElementIterator();
			while (versionedElementIterator.hasNext()) {
				FevVersionedElement versionedElement = versionedElementIterator.next();
				FevMasterForm testMasterForm = versionedElement.getMasterForm();
				FevDBState filterDBState = new FevDBState(testMasterForm.getDBState().getPeriodIndex(), masterFormVersion);
				reportVersionedElement = prefixedReportNode.getActiveElement(filterDBState);
				if (reportVersionedElement != null) {
					if (reportVersionedElement.getMasterForm().getDBState().equals(testMasterForm.getDBState())) {
						periodLatestMasterForms.add(testMasterForm);
					}
				}
			}
		}
		return periodLatestMasterForms;
	}
	
	
	/**
	 * Unlike the method above, every export node is filtered by the one given period, and whatever
	 * element is active there is kept; nodes with no active element are skipped.
	 */
	public ArrayList<FevMasterForm> getLatestExportMasterFormsForPeriod(int periodIndex) {
		ArrayList<FevMasterForm> latestExportMasterFormsForPeriod = new ArrayList<FevMasterForm>();
		ArrayList<FevVersionedNode> exportNodes = masterFormInfoList.getPrefixedNodesByUntransformedPrefix(FevFormAndFieldCharacteristics.EXPORT_FORM_PREFIX);
		long masterFormVersion = masterFormDBState.getDBVersion();
		FevVersionedElement exportVersionedElement;
		FevDBState filterDBState = new FevDBState(periodIndex, masterFormVersion);
		for (int i=0; i < exportNodes.size(); i++) {
			FevVersionedNode prefixedExportNode = exportNodes.get(i);
			exportVersionedElement = prefixedExportNode.getActiveElement(filterDBState);
			if (exportVersionedElement != null) {
				latestExportMasterFormsForPeriod.add(exportVersionedElement.getMasterForm());
			}
		}
		return latestExportMasterFormsForPeriod;
	}
	
	/**
	 * Applies the same own-period rule as getPeriodLatestReportMasterForms to the export nodes.
	 */
	public ArrayList<FevMasterForm> getPeriodLatestExportMasterForms() {
		ArrayList<FevMasterForm> periodLatestMasterForms = new ArrayList<FevMasterForm>();
		
		ArrayList<FevVersionedNode> exportNodes = masterFormInfoList.getPrefixedNodesByUntransformedPrefix(FevFormAndFieldCharacteristics.EXPORT_FORM_PREFIX);
		long masterFormVersion = masterFormDBState.getDBVersion();
		FevVersionedElement exportVersionedElement;
		for (int i=0; i < exportNodes.size(); i++) {
			FevVersionedNode prefixedExportNode = exportNodes.get(i);
			Iterator<FevVersionedElement> versionedElementIterator = prefixedExportNode.getVersionedElementIterator();
			while (versionedElementIterator.hasNext()) {
				FevVersionedElement versionedElement = versionedElementIterator.next();
				FevMasterForm testMasterForm = versionedElement.getMasterForm();
				FevDBState filterDBState = new FevDBState(testMasterForm.getDBState().getPeriodIndex(), masterFormVersion);
				exportVersionedElement = prefixedExportNode.getActiveElement(filterDBState);
				if (exportVersionedElement != null) {
					if (exportVersionedElement.getMasterForm().getDBState().equals(testMasterForm.getDBState())) {
						periodLatestMasterForms.add(testMasterForm);
					}
				}
			}
		}
		return periodLatestMasterForms;
	}
		
	// This routine returns a null in cases there is no entry in the masterFormInfoList for the given parameters 
	// and in the case where there *is* a masterFormInfo, but that masterFormInfo does not hold a master form.
	@Override
	public FevMasterForm getLatestPossiblyNullMasterFormForPeriod(FevString formType, int periodIndex) {	
		
		// Uses the stored master-form version rather than the thread's DB version, so the result
		// depends on the last setUpMasterFormDBState call.
		long masterFormVersion = masterFormDBState.getDBVersion();
		FevDBState dbState = new FevDBState(periodIndex, masterFormVersion);
		if (!masterFormInfoList.doesUntransformedNodeExist(formType, dbState)) {
			return null;		// Early return --- master form is not in catalog of master form information list.
		}
		
		FevMasterForm fevMasterForm = masterFormInfoList.getMasterForm(formType, dbState);
			
		if (fevMasterForm == null) {
			return null;
		} else {
			return fevMasterForm;
		} 
	}
	
	
	/**
	 * In a local process a missing form becomes a database error; otherwise the inherited lookup
	 * runs.
	 */
	@Override
	public FevMasterForm getMasterForm(FevString formType, FevDBState dbState) {
		if (isLocalProcess()) {
			FevMasterForm fevMasterForm = getPossiblyNullMasterForm(formType, dbState);
			
			if (fevMasterForm == null) {
				Log.fatalDBErrorThrow("Master form not found in database. Form type: %s FevDBState: %s ", formType, dbState);
			}
			return fevMasterForm;
		} 
		return super.getMasterForm(formType, dbState);
		
	}
	
	/**
	 * An UNSET version in the state means latest: the lookup then uses the current master-form
	 * version for the state's period, while any other version is looked up as given.
	 */
	@Override
	public FevMasterForm getPossiblyNullMasterForm(FevString formType, FevDBState dbState) {
		if (formType == null) {
			Log.fatal("Cannot find master form from null form type");
		}
		if (!masterFormInfoList.doesUntransformedNodeExist(formType, dbState)) {
			return null;		// Early return --- master form is not in catalog of master form information list.
		}
		
		FevMasterForm fevMasterForm;
		if (dbState.getDBVersion() == FevDBState.UNSET_DBVERSION) {
			fevMasterForm = getLatestPossiblyNullMasterFormForPeriod(formType, dbState.getPeriodIndex());
		} else {
			fevMasterForm = masterFormInfoList.getMasterForm(formType, dbState);
		}
		if (fevMasterForm == null) {
			return null;
		} else {
			return fevMasterForm;
		}
	}

	
	/**
	 * Returns the first info whose name humanEquals the given one; the iterator is built from the
	 * state's period index alone, so its version is not consulted.
	 */
	public FevMasterFormInfo getMasterFormInfoFromFormName(FevString formName, FevDBState dbState) {
		ArrayList<FevMasterFormInfo> masterFormInfos = getMasterFormInfos(dbState);
		for (FevMasterFormInfo masterFormInfo : masterFormInfos) {
			if (masterFormInfo.getFormName().humanEquals(formName)) {
				return masterFormInfo;
			}
		}
		return null;		//  Just return null if there isn't an exact match.
	}
	
	/**
	 * Matches form types with exact equals; the first hit wins and null means no match.
	 */
	public FevMasterFormInfo getMasterFormInfoFromFormType(FevString formType, FevDBState dbState) {
		ArrayList<FevMasterFormInfo> masterFormInfos = getMasterFormInfos(dbState);
		for (FevMasterFormInfo masterFormInfo : masterFormInfos) {
			if (masterFormInfo.getFormType().equals(formType)) {
				return masterFormInfo;
			}
		}
		return null;		//  Just return null if there isn't an exact match.
	}
	
	
	/**
	 * True when the general ledger account master form resolves for the given state.
	 */
	public boolean doesAccountMasterFormExist(FevDBState dbState) {
		return (getPossiblyNullMasterForm(FevFormAndFieldCharacteristics.GL_ACCOUNT_FORM_TYPE, dbState) != null);
	}

	
	public FevVersionedFormList getMasterFormInfoVersionedFormList() {
		return masterFormInfoList;
	}

	
	// Returns true if any other master form, or any director group's on-login statement from the current period on,
	// depends on the given field of the given master form.
	public boolean hasDependencies(FevString formTypeOfContainingMasterForm, int indexOfFieldInMasterForm, FevDBState dbState){
		
		// Scans the infos for the thread's current state, not the dbState argument, which is
		// instead passed through to each dependency test.
		ArrayList<FevMasterFormInfo> activeMasterFormInfos = getMasterFormInfos(getDBState());
		for (FevMasterFormInfo testMasterFormInfo : activeMasterFormInfos) {
			if (testMasterFormInfo.getFormType().equals(formTypeOfContainingMasterForm)) {
				continue; 	// Ignore the master form that contains the field.
			}
			FevMasterForm testMasterForm = testMasterFormInfo.getMasterForm();
			if (testMasterForm.isDependentOn(formTypeOfContainingMasterForm, indexOfFieldInMasterForm, dbState)) {
				return true;
			}
		}
		
		
		//--------------------------------------------------------------------------------------------------
		//  Now check the director forms to see if there is a dependency on the entity.
		//---------------------------------------------------------------------------------------------------
		FevDirectorInfo directorInfo = getDirectorInfo();
		FevFiscalCalendar fiscalCalendar = returnFiscalCalendar();
		int numberPeriods = fiscalCalendar.getNumberPeriodsInFiscalCalendar() - 1;
		int currentPeriod = getCurrentPeriodIndex();
		for (int periodIndex=currentPeriod; periodIndex < numberPeriods; periodIndex++) {
			FevDirectorGroupInfo directorGroupInfo = directorInfo.getDirectorGroupInfo(periodIndex);
			FevProcedureStatement loginProcedureStatement = directorGroupInfo.getOnLoginProcedureStatement();
			if (loginProcedureStatement.isDependentOn(formTypeOfContainingMasterForm, indexOfFieldInMasterForm, dbState)) {
				return true;
			}
		}

		
		return false;
	}

	
	/**
	 * Derives a base form type from the name and then makes it unique among existing types that
	 * start with it.
	 */
	public FevString getUniqueFormType(FevString formName) {
		FevString baseFormType = FevFormAndFieldCharacteristics.constructBaseFormTypeFromFormName(formName);
		return uniquifyFormType(baseFormType);
	}
	
	/**
	 * A type that no current-period info starts with is returned as is. Otherwise the largest
	 * number after the separator among those types is found and one higher is appended, e.g.
	 * existing X and X with suffix 2 give X with suffix 3, while X alone gives X with suffix 1.
	 */
	public FevString uniquifyFormType(FevString formType) {
		ArrayList<FevMasterFormInfo> relatedMasterFormInfoss = getPrefixedMasterForms(formType);
		if (relatedMasterFormInfoss.size() == 0) {
			return formType;		// Early return
		}
		
		// Find the largest numeric uniquifier already in use.
		int maxUniquifier = 0;
		for (FevMasterFormInfo masterFormInfo : relatedMasterFormInfoss) {
			FevString relatedFormType = masterFormInfo.getFormType();
			int caretIndex = relatedFormType.indexOf(FevFormAndFieldCharacteristics.FORM_TYPE_UNIQUIFIER_SEPARATOR);
			
			// If caretIndex is -1 (meaning the caret wasn't found), then don't mess with that form type.
			if (caretIndex != -1) {
				FevString uniquifierSuffix = relatedFormType.substring(caretIndex + FevFormAndFieldCharacteristics.FORM_TYPE_UNIQUIFIER_SEPARATOR.length());
				Integer numericSuffix;
				try {
					// A separator followed by anything other than an integer is treated as a fatal
					// data error.
					numericSuffix = Integer.valueOf(uniquifierSuffix.toString());
					maxUniquifier = Math.max(maxUniquifier, numericSuffix);
				} catch (NumberFormatException e) {
					Log.fatal("Invalid uniquifier suffix in form type: %s", relatedFormType);
				}
			}
		}
		int numericUniquifier = maxUniquifier + 1;
		Integer integerUniquifier = numericUniquifier;
		return formType.concat(FevFormAndFieldCharacteristics.FORM_TYPE_UNIQUIFIER_SEPARATOR).concat(integerUniquifier.toString());
	}
	
	/**
	 * Gathers report form types from the list plus the forms open in the report selection page,
	 * strips the report prefix, and for names starting with the given prefix parses the text after
	 * the first space. It returns the smallest number from 1 to 999 not yet used, e.g. 1, 2 and 4
	 * in use give 3; if all 999 are taken a fatal error is logged.
	 */
	public int getFirstAvailableReportNumericSuffixOfDefaultNamedReports(FevString unsetReportNamePrefix) {
		ArrayList<FevVersionedNode> reportNodes = masterFormInfoList.getPrefixedNodesByUntransformedPrefix(FevFormAndFieldCharacteristics.REPORT_FORM_PREFIX);
		FevString formType;
		ArrayList<FevString> reportNames = new ArrayList<FevString>();
		FevVersionedNode prefixedReportNode;
		for (int i=0; i < reportNodes.size(); i++) {
			prefixedReportNode = reportNodes.get(i);
			formType = prefixedReportNode.getFormCode();
			reportNames.add(formType);
		}
		
		FevReportSetSelectionPage reportSetSelectionPage = getFevOffice().getReportSetSelectionPage();
		if (reportSetSelectionPage != null) {
			ArrayList<FevMasterForm> reportFormsBeingEdited = reportSetSelectionPage.getReportMasterFormsBeingEdited();
			for (FevMasterForm reportMasterForm : reportFormsBeingEdited) {
				reportNames.add(reportMasterForm.getFormType());
			}
		}
		
		ArrayList<Integer> existingSuffices = new ArrayList<Integer>(); 	
		for (FevString formType1 : reportNames) {
			FevString suffixString = formType1.substring(FevFormAndFieldCharacteristics.REPORT_FORM_PREFIX.length());
			if (!suffixString.startsWith(unsetReportNamePrefix)) {
				continue;
			}
			
			int spaceIndex = suffixString.indexOf(FevChar.SPACE);			
			// Skips a name whose first space is its last character, since no digits follow it.
			if (spaceIndex >= (suffixString.length() - 1)) {
				continue;
			}
			FevString numericSuffix = suffixString.substring(spaceIndex + 1);
			int suffix = 0;
			try {
				suffix = Integer.valueOf(numericSuffix.toString());
			} catch (NumberFormatException e) {
				continue;
			}
			
			existingSuffices.add(suffix);			
		}
		
		for (int probeSuffix = 1; probeSuffix < 1000; probeSuffix++) {
			boolean exists = false;
			for (Integer existingSuffix : existingSuffices) {
				if (existingSuffix == probeSuffix) {
					exists = true;
					break;
				}
			}
			if (!exists) {
				return probeSuffix;
			}
		}
		Log.fatal("Cannot find unused report suffix.");
		return -1;
	}
	
	/**
	 * Export counterpart of the report method above, probing the same range from 1 to 999 against
	 * exports in the list and those open in the export selection page.
	 */
	public int getFirstAvailableExportNumericSuffixOfDefaultNamedExports(FevString unsetExportNamePrefix) {
		ArrayList<FevVersionedNode> exportNodes = masterFormInfoList.getPrefixedNodesByUntransformedPrefix(FevFormAndFieldCharacteristics.EXPORT_FORM_PREFIX);
		FevString formType;
		ArrayList<FevString> exportNames = new ArrayList<FevString>();
		FevVersionedNode prefixedExportNode;
		for (int i=0; i < exportNodes.size(); i++) {
			prefixedExportNode = exportNodes.get(i);
			formType = prefixedExportNode.getFormCode();
			exportNames.add(formType);
		}
		
		FevExportSetSelectionPage exportSetSelectionPage = getFevOffice().getExportSetSelectionPage();
		if (exportSetSelectionPage != null) {
			ArrayList<FevMasterForm> exportFormsBeingEdited = exportSetSelectionPage.getExportMasterFormsBeingEdited();
			for (FevMasterForm exportMasterForm : exportFormsBeingEdited) {
				exportNames.add(exportMasterForm.getFormType());
			}
		}
		
		ArrayList<Integer> existingSuffices = new ArrayList<Integer>(); 	
		for (FevString formType1 : exportNames) {
			FevString suffixString = formType1.substring(FevFormAndFieldCharacteristics.REPORT_FORM_PREFIX.length());
			if (!suffixString.startsWith(unsetExportNamePrefix)) {
				continue;
			}
			
			int spaceIndex = suffixString.indexOf(FevChar.SPACE);			
			if (spaceIndex >= (suffixString.length() - 1)) {
				continue;
			}
			FevString numericSuffix = suffixString.substring(spaceIndex + 1);
			int suffix = 0;
			try {
				suffix = Integer.valueOf(numericSuffix.toString());
			} catch (NumberFormatException e) {
				continue;
			}
			
			existingSuffices.add(suffix);			
		}
		
		for (int probeSuffix = 1; probeSuffix < 1000; probeSuffix++) {
			boolean exists = false;
			for (Integer existingSuffix : existingSuffices) {
				if (existingSuffix == probeSuffix) {
					exists = true;
					break;
				}
			}
			if (!exists) {
				return probeSuffix;
			}
		}
		Log.fatal("Cannot find unused export suffix.");
		return -1;
	}
	
	/**
	 * Default names are the localized prefix, a space and the first free number, e.g. prefix
	 * Report with 1 and 2 already taken gives Report 3.
	 */
	public FevString getUniqueDefaultReportName() {
		FevString defaultReportNamePrefix = FevLayoutScriptManager.getMessageText(FevReportPanel.getMessageLayoutID(), "DefaultReportNamePrefix");
		return getUniqueReportName(defaultReportNamePrefix);
	}
	
	public FevString getUniqueDefaultExportName() {
		FevString defaultExportNamePrefix = FevLayoutScriptManager.getMessageText(FevExportPanel.getMessageLayoutID(), "DefaultExportNamePrefix");
		return getUniqueExportName(defaultExportNamePrefix);
	}
	
	
	public FevString getUniqueReportName(FevString reportNamePrefix) {
		int numericUniquifier = getFirstAvailableReportNumericSuffixOfDefaultNamedReports(reportNamePrefix);
		Integer integerUniquifier = numericUniquifier;
		return reportNamePrefix.concat(FevChar.SPACE).concat(integerUniquifier.toString());
	}
	
	public FevString getUniqueExportName(FevString exportNamePrefix) {
		int numericUniquifier = getFirstAvailableExportNumericSuffixOfDefaultNamedExports(exportNamePrefix);
		Integer integerUniquifier = numericUniquifier;
		return exportNamePrefix.concat(FevChar.SPACE).concat(integerUniquifier.toString());
	}
	
	
	/**
	 * Reservations are keyed by master-form panel id, so a later reservation from the same panel
	 * replaces its earlier name.
	 */
	public void reserveMasterFormName(int mainMasterFormPanelID, FevString masterFormName) {
		reservedMasterFormNames.put(mainMasterFormPanelID, masterFormName);
	}
	
	/**
	 * Nothing happens when the panel holds no reservation; a name that differs from the reserved
	 * one is fatal rather than being removed.
	 */
	public void removeMasterFormNameReservation(int mainMasterFormPanelID, FevString masterFormName) {
		FevString reservedName = reservedMasterFormNames.get(mainMasterFormPanelID);
		if (reservedName == null) {
			return; // Early return
		}
		if (!masterFormName.equals(reservedName)) {
			Log.fatal("Reserved name: %s does not agree with name being removed: %s", reservedName, masterFormName);
		}
		reservedMasterFormNames.remove(mainMasterFormPanelID);	
	}
	
	// Returns true if a master form panel other than mainMasterFormPanelID has reserved a name that
	// humanEquals the given masterFormName.
	public boolean isMasterFormNameReservedByAnotherMasterFormPanel(int mainMasterFormPanelID, FevString masterFormName) {
		Iterator<Integer> masterFormPanelIDIterator = reservedMasterFormNames.keySet().iterator();
		while (masterFormPanelIDIterator.hasNext()) {
			int keyID = masterFormPanelIDIterator.next();
			if (keyID != mainMasterFormPanelID) {
				FevString probeMasterFormName = reservedMasterFormNames.get(keyID);
				if (masterFormName.humanEquals(probeMasterFormName)) {
					return true;	// Early return
				}
			}
		}
		return false;
	}
	
	/**
	 * Looks the node up at ETERNITY and returns its change history bounded by that same state.
	 */
	public ArrayList<FevDBState> getMasterFormChangeHistory(FevString formType) {
		FevDBState maxPeriodState = FevDBState.ETERNITY;
		FevVersionedNode node = masterFormInfoList.findNode(formType, maxPeriodState);
		return node.getChangeHistory(maxPeriodState);
	}
	
	public void setMasterFormInfoList(FevVersionedFormList masterFormInfoList) {
		this.masterFormInfoList = masterFormInfoList;
	}
	
	/**
	 * Looks up the posting form at ETERNITY and recomputes the amount field's unit component from
	 * the current master-form state; the casts expect the amount field to be a quantity.
	 */
	public void fixUpPostingMasterFormToHomeCurrency() {
		FevMasterForm postingMasterForm = getMasterForm(FevFormAndFieldCharacteristics.GL_POSTINGS_FORM_TYPE, FevDBState.ETERNITY);
		if (postingMasterForm == null) {
			Log.fatal("Couldn't find posting form in list of master forms.");
		}
		
		FevField amountField = postingMasterForm.getFieldFromForm(FevFormAndFieldCharacteristics.GL_POSTING_AMOUNT_LABEL);
		FevQuantity amountQuantity = (FevQuantity)amountField;
		FevQuantityAncillaryData amountQuantityAncillaryData = amountQuantity.getQuantityAncillaryData();
		FevUnitComponentData unitComponentData = amountQuantityAncillaryData.getUnitComponentData();
		
		unitComponentData.setDefaultValues(getMasterFormDBState());	// This routine redetermines the value of the unit component data based on the new currency choice
	}
		
	/**
	 * In a local process the spec resolves through its parameter name and state, which makes a
	 * missing form fatal.
	 */
	@Override
	public FevMasterForm getMasterForm(FevTypeParameterMasterFormSpec masterFormSpec) {
		if (isLocalProcess()) {
			return getMasterForm(masterFormSpec.getParameterName(), masterFormSpec.getDBState());
		} 
		return super.getMasterForm(masterFormSpec);
	}
	
	// The master form DB state uses the highest version among master forms in periods up to and including periodIndex.
	public void setUpMasterFormDBState(int periodIndex) {
		// Walks every info in the list, all versions included, and keeps the highest version among
		// those in periods at or before periodIndex. E.g. infos at (0, 40), (2, 90) and (5, 120)
		// with periodIndex 3 give version 90; if none qualify the version stays -1.
		Iterator<FevVersionListable> masterFormFullIterator = masterFormInfoList.fullIterator();
		FevMasterFormInfo masterFormInfo; 

		long version = -1;
		while (masterFormFullIterator.hasNext()) {
			masterFormInfo = (FevMasterFormInfo) masterFormFullIterator.next();
			if (masterFormInfo.getDBState().getPeriodIndex() <= periodIndex) {
				version = Math.max(masterFormInfo.getDBState().getDBVersion(), version);
			}			
		}
		masterFormDBState = new FevDBState(periodIndex, version);
	}
	

	/**
	 * Filters the current period's infos by type prefix; only the period index of the derived
	 * state reaches the iterator.
	 */
	public ArrayList<FevMasterFormInfo> getPrefixedMasterForms(FevString prefix) {
		ArrayList<FevMasterFormInfo> prefixedMasterForms = new ArrayList<FevMasterFormInfo>();
		FevDBState dbState = masterFormDBState.copyWithPeriodIndex(getCurrentPeriodIndex());
		
		FevMasterFormInfoIterator masterFormIterator = new FevMasterFormInfoIterator(dbState.getPeriodIndex());
		FevMasterFormInfo fevMasterFormInfo;
		
		while (masterFormIterator.hasNext()) {
			fevMasterFormInfo = masterFormIterator.next();
			if (fevMasterFormInfo.getFormType().startsWith(prefix)) {
				prefixedMasterForms.add(fevMasterFormInfo);
			}
		}
		return prefixedMasterForms;
	}
	
	
	
	/**
	 * Returns every info the iterator yields for the state's period, in iterator order.
	 */
	public ArrayList<FevMasterFormInfo> getMasterFormInfos(FevDBState dbState) {
		ArrayList<FevMasterFormInfo> masterFormInfos = new ArrayList<FevMasterFormInfo>();

		FevMasterFormInfoIterator masterFormIterator = new FevMasterFormInfoIterator(dbState.getPeriodIndex());
		FevMasterFormInfo masterFormInfo;
		
		while (masterFormIterator.hasNext()) {
			masterFormInfo = masterFormIterator.next();
			masterFormInfos.add(masterFormInfo);
		}
		return masterFormInfos;
	}
	
	/**
	 * Same walk as getMasterFormInfos, keeping only the entity master forms.
	 */
	public ArrayList<FevMasterFormInfo> getEntityMasterFormInfos(FevDBState dbState) {
		ArrayList<FevMasterFormInfo> entityMasterFormInfos = new ArrayList<FevMasterFormInfo>();

		FevMasterFormInfoIterator masterFormIterator = new FevMasterFormInfoIterator(dbState.getPeriodIndex());
		FevMasterFormInfo masterFormInfo;
		
		while (masterFormIterator.hasNext()) {
			masterFormInfo = masterFormIterator.next();
			if (masterFormInfo.isEntityMasterForm()) {
				entityMasterFormInfos.add(masterFormInfo);
			}
		}
		return entityMasterFormInfos;
	}

	//-------------------------------
	// Period Routines
	//-------------------------------
	

	
	@Override
	public int getCurrentPeriodIndex() {
		// A local process reads its own field; any other process defers to the common main.
		if (isLocalProcess()) {
			return currentPeriodIndex;
		} 
		return super.getCurrentPeriodIndex();
	}
	
	public boolean isLocalCurrentlyInFiscalCalendarPeriod() {
		return getCurrentPeriodIndex() == FevAccountingPeriodRef.CALENDAR_PERIOD_ACCOUNTING_PERIOD;
	}
	
	/**
	 * Reads the field directly, so the local value is used even where getCurrentPeriodIndex would
	 * defer.
	 */
	public boolean isCurrentPeriodLocked() {
		return returnFiscalCalendar().isPeriodLocked(currentPeriodIndex);
	}
	
	/**
	 * Steps run in order: store the new index, record it in the director state, recompute the
	 * master-form version for it, reopen the office, retitle the frame, and finally drop the form
	 * cache, whose entries belong to the old period.
	 */
	public void setCurrentPeriodIndex(int currentPeriodIndex) {
		this.currentPeriodIndex = currentPeriodIndex;
		storePeriodStateIntoDirectorState();
		setUpMasterFormDBState(currentPeriodIndex);		
		getFevOffice().openFevOfficeForPeriod();
		getFevLocalFrame().setAccountDirectorPeriodFrameTitle();
		clearCache();
	}
	
	/**
	 * Login-time variant of setCurrentPeriodIndex: the master-form state is set up before the
	 * director state is stored, and the form cache is left as it is.
	 */
	public void initializePeriodIndex(int currentPeriodIndex) {
		this.currentPeriodIndex = currentPeriodIndex;
		setUpMasterFormDBState(currentPeriodIndex);				
		storePeriodStateIntoDirectorState();
		getFevOffice().openFevOfficeForPeriod();
		getFevLocalFrame().setAccountDirectorPeriodFrameTitle();
	}
	
	/**
	 * Must run before getEarliestDBState is used, because the director form request is also what
	 * sets earliestDBState.
	 */
	public void setUpDirectorForm() {
		FevTopLevelDataEntryForm directorForm = getDirectorFormFromCentralOffice();
		director.setDirectorForm(directorForm);
	}
	
	/**
	 * Runs the request on an assistant at the caller's DB version with ETERNITY as its range; once
	 * terminate returns, the request holds both the form and the earliest state.
	 */
	private FevTopLevelDataEntryForm getDirectorFormFromCentralOffice() {
		FevString jobDescription = FevString.format("Gets director data form [%s]", getDirectorInfo().getDirectorCode());
		FevMicroManagedAssignment assistant = new FevMicroManagedAssignment(getDBVersion(), FevVemp.getRandomAssistant(), jobDescription);
		assistant.start();				
		
		FevGetDirectorDataFormCentralRequest getDirectorDataFormRequest = new FevGetDirectorDataFormCentralRequest(getDirectorInfo().getDirectorCode(), FevDBState.ETERNITY);
		assistant.assignRequest(getDirectorDataFormRequest);
		assistant.terminate();
		
		earliestDBState = getDirectorDataFormRequest.getEarliestDBstate();
		
		return getDirectorDataFormRequest.getDirectorForm();
	}
	
	public FevDBState getEarliestDBState() {
		return earliestDBState;
	}
	
	public int getPreviousPeriodIndex() {
		return previousPeriodIndex;
	}
	
	public void setPreviousPeriodIndex(int previousPeriodIndex) {
		this.previousPeriodIndex = previousPeriodIndex;
	}
	

	/**
	 * Switches to the calendar pseudo-period without recomputing the master-form state or clearing
	 * the form cache.
	 */
	public void setFiscalCalendarPeriod() {
		currentPeriodIndex = FevAccountingPeriodRef.CALENDAR_PERIOD_ACCOUNTING_PERIOD;
		storePeriodStateIntoDirectorState();
		getFevOffice().openFevOfficeForPeriod();
		getFevLocalFrame().setAccountDirectorPeriodFrameTitle();
	}

	/**
	 * Returns the first readable dictionary among the non-hidden regular files of the startup
	 * assets directory, creating the directory when absent; listFiles gives no guaranteed order.
	 */
	private FevFileDictionary getStartupDictionary() {
		ArrayList<FevString> entries = new ArrayList<FevString>();
		String dictionaryFilePath = FevInstanceDirectory.getStartupDictionaryAssetsDirectory(FevMain.getFevMain().getServerNumber(), getAccountName());
		File dictionaryDirectoryFile = new File(dictionaryFilePath);
		dictionaryDirectoryFile.mkdirs();
		
		File[] files = dictionaryDirectoryFile.listFiles();	// Get all the dictionary files in the dictionary
		
		for (File file : files) {
			if (file.isDirectory()) {		// Ignore directories
				continue;
			}
			String fileName = file.getName();
			
			// Skip hidden files
			if (fileName.startsWith(".")) {
				continue;				
			}

			String pathName = file.getPath();
			FevFileDictionary dictionary = getDictionary(pathName);
			if (dictionary == null) {
				continue; // Skip
			}
			return dictionary;
		}
		return null;
	}
	
	/**
	 * Deletes every regular file in the assets directory, so at most one startup dictionary
	 * remains, then writes the new one under its encoded id. For US English nothing is written,
	 * leaving the directory without a dictionary, so the next getStartupDictionary returns null.
	 */
	public void setStartupDictionary(FevDictionary startupDictionary) {
		
		// First remove whatever is already in the dictionary assets directory then write out the new one
		
		String startupDictionaryDirectoryFilePath = FevInstanceDirectory.getStartupDictionaryAssetsDirectory(FevMain.getFevMain().getServerNumber(), getAccountName());
		String dictionaryFilePath = startupDictionaryDirectoryFilePath + FevInstanceDirectory.FILE_SEPARATOR
				+ startupDictionary.getDictionaryID().encodeToString();
		File dictionaryDirectory = new File(startupDictionaryDirectoryFilePath);
		dictionaryDirectory.mkdirs();
		File[] files = dictionaryDirectory.listFiles();	// Get all the dictionary files in the dictionary
		for (File file : files) {
			if (file.isDirectory()) {		// Ignore directories 
				continue;
			}
			file.delete();
		}
		File dictionaryFile = new File(dictionaryFilePath);
		if (startupDictionary.getLanguage().equals(FevLocale.getUSEnglish().getLanguage())) {			
			return; // Don't write out the dictionary if it is English
		}
		
		// An existing file with the same name is reused, and the output stream below overwrites
		// its content.
		boolean created = false;
		if (!dictionaryFile.exists()) {
			try {
				created = dictionaryFile.createNewFile();
			} catch (IOException e) {
				Log.infoBad("Error creating dictionary file: %s", dictionaryFilePath);
				return;
			}
			if (!created) {
				Log.infoBad(" Dictionary file not created: %s", dictionaryFilePath);
				return;
			}
		}

		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(dictionaryFile);
		} catch (FileNotFoundException e) {
			Log.infoBad("Error trying to get a file output stream for dictionary file: %s [%s]", startupDictionaryDirectoryFilePath, e);
			return;
		}
		// On success the wrapper's closeStream is called; on a write error the underlying file
		// stream is closed directly before returning.
		FevOutputStream out = FevOutputStream.getWrappedStream(fileOutputStream);
		try {
			startupDictionary.write(out);
			out.closeStream();
		} catch (FevStreamException e) {
			Log.infoBad("Error trying to write dictionary file: %s [%s]", startupDictionaryDirectoryFilePath, e);
			try {
				fileOutputStream.close();
			} catch (IOException closeException) {
			}
			return;
		}		
	}

	/**
	 * Gives null when the file can't be opened or does not parse as a dictionary; once opened, the
	 * input stream is closed in the finally block on either path.
	 */
	private FevFileDictionary getDictionary(String pathName) {		
		File pathFile = new File(pathName);
		pathFile.getParentFile().mkdirs();
		FevFileDictionary dictionary = null;
		FileInputStream fis = null;
		try {
			fis= new FileInputStream(pathName.toString());
		} catch (FileNotFoundException e) {
			Log.info("Error trying to get a file input stream for asset file. [%s]", e);
			return null;
		}
		FevInputStream in = FevInputStream.getWrappedStream(fis);
		byte[] data = null;						 
	     try {
			dictionary = new FevFileDictionary(in);
			return dictionary;
		} catch (FevStreamException e) {
			return null;
		} finally {
			try {
				fis.close();
			} catch (IOException closeException) {
			}
		}						 	
	}
	
	/**
	 * Reads the account's dictionaries from central through a dedicated asset assistant at the
	 * caller's DB version.
	 */
	public ArrayList<FevFileDictionary> getDictionaries() {
		FevMicroManagedAssignment assignment = new FevMicroManagedAssignment(FevLocalMain.getLocalMain().getDBVersion(), FevVemp.ACCOUNT_ASSET_VEMP, new FevString("Perform account asset operations"));
		assignment.start();			
		FevDictionaryCentralRequest dictionaryCentralRequest = assignment.readDictionaries();		
		assignment.terminate();
		return dictionaryCentralRequest.getRetrievedDictionaries();		
	}
	
	
	/**
	 * Needs the fiscal calendar installed first through installFevCalendar.
	 */
	public FevAccountingPeriodRef getCurrentPeriodRef() {
		FevFiscalCalendar fiscalCalendar = returnFiscalCalendar();
		return fiscalCalendar.getPeriodRefByPeriodIndex(getCurrentPeriodIndex());
	}
	
	public FevString getCurrentAccountingPeriodName() {
		return getCurrentPeriodRef().getPeriodName();
	}
	
	/**
	 * Always 0 here; the instance and database paths built in this class also use server 0.
	 */
	@Override
	public int getServerNumber() {
		return 0;
	}
	
	@Override
	public FevAccountName getAccountName() {
		return formeverAccountName;
	}
	
	/**
	 * Maps today's date to the period containing it; a date outside every period falls back as
	 * noted below, e.g. if getIndexOfLastPeriod returns 12, period 11 is used.
	 */
	public int getCurrentPeriodIndexByTodaysDate() {
		FevFiscalCalendar fiscalCalendar = returnFiscalCalendar();
		
		FevDate fevDate = new FevDate();
		FevAccountingPeriodRef currentPeriodRef = fiscalCalendar.getPeriodRefContainingDate(fevDate);
		int periodIndex;
		if (currentPeriodRef == null) {
			// HARD CODED RULE --> If no current period ~~~~~> it belongs to last period.
			periodIndex = fiscalCalendar.getIndexOfLastPeriod() - 1;
		} else {
			periodIndex = currentPeriodRef.getPeriodIndex();
		}		 
		return periodIndex;
	}
	
	//----------------------------------
	//  To be called upon login
	//----------------------------------
	//
	
	public void restoreOfficeFromDirectorState() {
		// With no saved state, a started calendar opens today's period, otherwise the calendar
		// pseudo-period. With saved state, executive directors get the saved period; others move
		// to period 0 or today's period according to their period-0 access, then are raised to
		// their earliest accessible period. E.g. access 0 with earliest period 4 gives period 4,
		// not 0.
		FevComplexProperty directorProperty = getDirectorInfo().getDirectorState();
		int currentPeriodIndex; 
		int previousPeriodIndex; 
		if (directorProperty == null) {
			if (FevLocalMain.getLocalMain().returnFiscalCalendar().isStarted()) {
				currentPeriodIndex = getCurrentPeriodIndexByTodaysDate();
				previousPeriodIndex= -1;
				
				// -----------------------------------------------
				//  This must be executed otherwise the state code gets out of sync with the open file...
				//  The versioning of the director form is then broken.
				// -----------------------------------------------
				storePeriodStateIntoDirectorState();
			} else {
				currentPeriodIndex = FevAccountingPeriodRef.CALENDAR_PERIOD_ACCOUNTING_PERIOD;
				previousPeriodIndex = -1;
			} 
		} else {
			
			if (!directorProperty.getFevStringPropertyName().equals("DIRECTOR_STATE")) {
				Log.fatal("Error reading state property for director");
			}
			
			currentPeriodIndex = directorProperty.getIntValue("DIRECTOR_CURRENT_PERIOD_INDEX", FevAccountingPeriodRef.CALENDAR_PERIOD_ACCOUNTING_PERIOD); 
			previousPeriodIndex = directorProperty.getIntValue("DIRECTOR_PREVIOUS_PERIOD_INDEX", -1);
			// Non-executive directors are put into period 0 or the current date period, depending on their access,
			// and never earlier than their earliest accessible period.
			if (!isExecutiveDirector()) {
				if (isOpenInPeriod0()) {
					currentPeriodIndex = 0;
				} else if (isPutIntoCurrentPeriod()) {
					currentPeriodIndex = getCurrentPeriodIndexByTodaysDate();
				}
				int earliestPeriodIndex = getEarliestDBState().getPeriodIndex();
				if (currentPeriodIndex < earliestPeriodIndex) {
					currentPeriodIndex = earliestPeriodIndex;
				}
			}
		}

		initializePeriodIndex(currentPeriodIndex);
		setPreviousPeriodIndex(previousPeriodIndex);
	}
	
	/**
	 * Writes the current and previous indexes into the director state property, creating the
	 * property when the director has none.
	 */
	private void storePeriodStateIntoDirectorState() {
		FevComplexProperty directorProperty = getDirectorInfo().getDirectorState();
		int currentPeriodIndex = getCurrentPeriodIndex(); 
		int previousPeriodIndex = getPreviousPeriodIndex(); 
		if (directorProperty == null) {
			directorProperty = new FevComplexProperty("DIRECTOR_STATE");
		} 	
		directorProperty.putPropertyValue(currentPeriodIndex, "DIRECTOR_CURRENT_PERIOD_INDEX");
		directorProperty.putPropertyValue(previousPeriodIndex, "DIRECTOR_PREVIOUS_PERIOD_INDEX");
		getDirectorInfo().setDirectorState(directorProperty);
	}
	
	/**
	 * Asks central through an assistant started with the requested-version marker; on a versioned
	 * thread the answer is then recorded through setDBVersion, which also updates the primary
	 * session.
	 */
	public long getCurrentVersionFromCentral() {
		FevString jobDescription = new FevString("Get current version");
		FevMicroManagedAssignment assistant = new FevMicroManagedAssignment(FevDBState.DBVERSION_REQUESTED, FevVemp.getRandomAssistant(), jobDescription);
		assistant.start();
		FevVersionCentralRequest versionCentralRequest = new FevVersionCentralRequest();
		assistant.assignRequest(versionCentralRequest);
		assistant.terminate();
		long dbVersion = versionCentralRequest.getDbVersion();
		Thread t = Thread.currentThread();
		if (t instanceof FevVersionedThread) {
			setDBVersion(dbVersion);
		}
		return dbVersion;
	}
	
	/**
	 * Creates the in-process central instance for the private-server account, builds the request
	 * handler pool and starts the socket dispatcher on a sessioned thread that carries a
	 * private-server session.
	 */
	public void startPrivateServer(int director, FevString password) {
		fevCentralInstanceMain = new FevCentralInstanceMain(PRIVATE_SERVER_ACCOUNT_NAME);
		setFormeverAccountName(PRIVATE_SERVER_ACCOUNT_NAME);
		FevCentralLocalSessionRequestHandlerThreadPool.constructCentralLocalSessionReuestHandlerThreadPool(true);
		FevPrivateServerCentralSocketDispatcher privateServerCentralSocketDispatcher = new FevPrivateServerCentralSocketDispatcher();
		FevSessionedThread t1 = new FevSessionedThread(privateServerCentralSocketDispatcher); 
		FevPrivateServerSession s = new FevPrivateServerSession();
		t1.setSession(s);
		t1.setName("Private server socket dispatcher");
		t1.start();
	}
	
	@Override
	public FevCentralInstanceMain getFevCentralInstanceMain(FevAccountName accountName) {
		return fevCentralInstanceMain;
	}
	
	public void shutDownCentralInstanceMain() {
		fevCentralInstanceMain.shutDown();
	}
	
	/**
	 * createNewFile returns false when the file already exists; that is fatal for the update
	 * signal but only logged for the restart signal below.
	 */
	public void createUpdateSignal() {
		String updateSignalPath = getUpdateSignalPath();
		File updateSignalFile = new File(updateSignalPath);
		boolean exists = false;
		try {
			exists = !updateSignalFile.createNewFile();
		} catch (IOException e) {
			Log.fatal("IO Exception when creating file %s (%s)", updateSignalPath, e);
		}
		if (exists) {
			Log.fatal("Update signal file already exists  %s", updateSignalPath);
		}
	}
	
	public void createRestartSignal() {
		String restartSignalPath = getRestartSignalPath();
		File restartSignalFile = new File(restartSignalPath);
		boolean exists = false;
		try {
			exists = !restartSignalFile.createNewFile();
		} catch (IOException e) {
			Log.fatal("IO Exception when creating file %s (%s)", restartSignalPath, e);
		}
		if (exists) {
			Log.infoBad("Restart signal file already exists  %s", restartSignalPath);
		}	
	}
	 
	
	private String getUpdateSignalPath() {
		return FevInstanceDirectory.getUpdateSignalPath();
	}
	
	private String getRestartSignalPath() {
		return FevInstanceDirectory.getRestartSignalPath();
	}
	
	public boolean isNewInstallation() {
		return fevLocalProperty.isNewInstallation();
	}

	public FevAccountName getStoredAccountName() {
		return fevLocalProperty.getLastAccountName();
	}
	
	public int getLastDirectorNumber() {
		return fevLocalProperty.getLastDirectorNumber();
	}
	
	public void updateLocalProperty(FevAccountName accountName, int directorNumber, String ipAddress) {
		try {
			fevLocalProperty.updateLocalProperty(accountName, directorNumber, ipAddress, "");
		} catch (FevStreamException e) {
			Log.fatal("Error writing to local property file.");
		}
	}	
	
	/**
	 * Cloud mode always reports not opted in, whatever the property file holds.
	 */
	public boolean isOptIn() {
		if (isCloudMode()) {
			return false;
		}
		return fevLocalProperty.isOptIn();
	}
	
	public void setOptIn(boolean optInFlag) {
		try {
			fevLocalProperty.setOptInFlag(optInFlag);
		} catch (FevStreamException e) {
			Log.fatal("Error writing opt in flag to local property file");
		}
	}
	
	public FevTimestamp getTimestampOfLastOptInSample() {
		return fevLocalProperty.getLastSampleTimestamp();
	}
	
	public void updateSampleTimeStamp() {
		try {
			fevLocalProperty.updateSampleTimestamp();
		} catch (FevStreamException e) {
			Log.fatal("Error updating sample time stamp to local property file");
		}
	}
	
	public void updateSessionStats(int currentSessionDuration) {
		try {
			fevLocalProperty.updateSessionStats(currentSessionDuration);
		} catch (FevStreamException e) {
			Log.fatal("Error updating session stats to local property file");
		}
	}
	
	public void updateForSampleSend() {
		try {
			fevLocalProperty.updateForSampleSend();
		} catch (FevStreamException e) {
			Log.fatal("Error updating session stats to local property file");
		}
	}
	
	
	
	/**
	 * The average session length is the total duration divided by the session count, truncated,
	 * e.g. 3700 over 3 gives 1233; zero sessions give 0. The data-form count comes from
	 * fevCentralInstanceMain, so startPrivateServer must have run.
	 */
	public FevUsageInfo captureUsageInfo() {
		int usageInfoType = 2;

		// accountCreationDate = not used
		int numberDataForms = fevCentralInstanceMain.getFevIndeliBase().getNumberDataForms(new FevTimestamp());
		int numberMasterForms = getMasterFormInfoVersionedFormList().size();
		int numberFiscalYearInCalendar = returnFiscalCalendar().getNumberFiscalYearsInCalendar();
		int totalSessionDuration = fevLocalProperty.getTotalSessionDuration();
		int sessionCount = fevLocalProperty.getSessionCount();
		int averageDurationOfSessionsInSeconds;
		if (sessionCount == 0) {
			averageDurationOfSessionsInSeconds = 0;
		} else {
			averageDurationOfSessionsInSeconds = (int) ((double)totalSessionDuration / (double)sessionCount);
		}
		return new FevUsageInfo(2, null, numberDataForms, numberMasterForms, numberFiscalYearInCalendar, sessionCount, averageDurationOfSessionsInSeconds);
	}

	/**
	 * Reads the instance name from the private-server account property and compares it, ignoring
	 * case, with the sample design name; a missing property, a missing name or a read error gives
	 * false.
	 */
	public boolean isDesignEnvironmentSample() {
		
		FevAccountInstancePersistentProperties accountInstancePersistentProperties = new FevAccountInstancePersistentProperties(PRIVATE_SERVER_ACCOUNT_NAME, null);
		FevString instanceName = null; 
		try {
			FevComplexProperty property = accountInstancePersistentProperties.readProperty(null);
			if (property == null) {
				return false;
			}
			instanceName = FevInstancePersistentProperties.getInstanceNameFromProperty(property);
		} catch (FevStreamException e) {
			instanceName = null;
		}
		if (instanceName == null) {
			return false;
		}
		return instanceName.equalsIgnoreCase("+++sample_design_environment");
	}
	
	public void putTopLevelDataFormIntoCache(FevDataEntryForm dataEntryForm) {
		formAndFormStackCache.putTopLevelDataForm(dataEntryForm);
	}
	
	public void removeTopLevelDataFormFromCache(FevDataEntryForm dataEntryForm) {
		formAndFormStackCache.removeTopLevelDataForm(dataEntryForm);
	}

	public void clearCache() {
		formAndFormStackCache = new FevFormAndFormStackCache();
	}
		
	public void removeFormsFromCache(ArrayList<FevTopLevelDataEntryForm> formsToRemove) {
		for (FevTopLevelDataEntryForm formToRemove : formsToRemove) {
			removeTopLevelDataFormFromCache(formToRemove);
		}
	}
	
	/**
	 * Forms of the current period are cached and forms of any other period are removed, so the
	 * cache keeps only current-period forms.
	 */
	public void handleNewForms(ArrayList<FevTopLevelDataEntryForm> forms) {
		for (FevTopLevelDataEntryForm formToAdd : forms) {
			if (formToAdd.getDBState().getPeriodIndex() == getCurrentPeriodIndex()) {
				putTopLevelDataFormIntoCache(formToAdd);
			} else {
				removeTopLevelDataFormFromCache(formToAdd);
			}
		}
	}
	
	/**
	 * The cached entry is cast to a top form, so the cache is expected to hold only that kind.
	 */
	public FevDataEntryTopForm getDataEntryFormFromCache(FevString formType, FevString formCode) {
		return (FevDataEntryTopForm) formAndFormStackCache.getDataEntryForm(formType, formCode);
	}

	//-------------------------------------
	// Resource permission section
	// -------------------------------------
	
	public int getDefaultAccessRight() {
		// The default access level depends on the director-group code alone.
		FevString directorGroupCode = getDirectorGroup();
		return FevDirectorAccessResourcePermission.getDefaultAccessSpecForDirectorGroup(directorGroupCode);
	}

	private int getReportAccess(FevString reportFormType) {
		return getDirectorAccessMapForOneDirectorGroup().getReportAccess(reportFormType);
	}
	
	private int getDirectorFormPermission() {
		return getDirectorAccessMapForOneDirectorGroup().getDirectorFormAccess();
	}
	
	private int getExportAccess(FevString exportFormType) {
		return getDirectorAccessMapForOneDirectorGroup().getExportAccess(exportFormType);
	}
	
	private int getWidgetAccess(int widgetType) {
		return getDirectorAccessMapForOneDirectorGroup().getWidgetAccess(widgetType);
	}
	
	/**
	 * Widget 3 in period 0's access map decides where non-executive directors open; a missing map
	 * counts as 0, which isOpenInPeriod0 reads as opening in period 0.
	 */
	private int getPeriod0ChrontrollerAccess() {
		FevDirectorAccessMapForOneDirectorGroupAndOnePeriod directorAccessMapForOneDirectorGroupInPeriod0 = getDirectorAccessMapForOneDirectorGroupInPeriod0();
		if (directorAccessMapForOneDirectorGroupInPeriod0 == null) {
			return 0;
		}
		return directorAccessMapForOneDirectorGroupInPeriod0.getWidgetAccess(3);
	}
		
	/**
	 * Access level 2 grants full rights, while canEditMyDirectorForm below also accepts 1;
	 * executive directors pass both checks without consulting the map.
	 */
	public boolean canEditAllDirectorForms() {
		if (isExecutiveDirector()) {
			return true;
		}
		return (getDirectorFormPermission() == 2);
	}
	
	public boolean canEditMyDirectorForm() {
		if (isExecutiveDirector()) {
			return true;
		}
		return (getDirectorFormPermission() >= 1);
	}
	
	/**
	 * Each visibility check in this block follows one pattern: executive directors see everything,
	 * and others need level 2 for the resource or widget index in the current period's access map.
	 */
	public boolean isReportVisible(FevString reportFormType) {
		if (isExecutiveDirector()) {
			return true;
		}
		return (getReportAccess(reportFormType) == 2);
	}
	
	public boolean isExportVisible(FevString exportFormType) {
		if (isExecutiveDirector()) {
			return true;
		}
		return (getExportAccess(exportFormType) == 2);
	}
	
	public boolean isMasterFormDesignerVisible() {
		if (isExecutiveDirector()) {
			return true;
		}
		return (getWidgetAccess(0) == 2);
	}
	
	public boolean isReportDesignerVisible() {
		if (isExecutiveDirector()) {
			return true;
		}
		return (getWidgetAccess(1) == 2);
	}
	
	public boolean isExportDesignerVisible() {
		if (isExecutiveDirector()) {
			return true;
		}
		return (getWidgetAccess(2) == 2);
	}
	
	public boolean isReportRequesterVisible() {
		if (isExecutiveDirector()) {
			return true;
		}
		return (getWidgetAccess(5) == 2);
	}
	
	public boolean isExportRequesterVisible() {
		if (isExecutiveDirector()) {
			return true;
		}
		return (getWidgetAccess(6) == 2);
	}
	
	/**
	 * Being in the calendar pseudo-period also makes this widget visible, as it does for the
	 * importer, currency exchange, help, dictionary and exit widgets.
	 */
	public boolean isChrontrollerVisible() {
		if (isExecutiveDirector() || isLocalCurrentlyInFiscalCalendarPeriod()) {
			return true;
		}
		return (getWidgetAccess(3) == 2);
	}
	
	/**
	 * Named resources and their access levels come from the current period's access map.
	 */
	public ArrayList<FevString> getNamedResources() {
		FevDirectorAccessMapForOneDirectorGroupAndOnePeriod directorAccessMapForOneDirectorGroupAndOnePeriod = getDirectorAccessMapForOneDirectorGroup();
		return directorAccessMapForOneDirectorGroupAndOnePeriod.getNamedResources();
	}
	
	public int getNamedResourceAccess(FevString namedResourceName) {
		FevDirectorAccessMapForOneDirectorGroupAndOnePeriod directorAccessMapForOneDirectorGroupAndOnePeriod = getDirectorAccessMapForOneDirectorGroup();
		return directorAccessMapForOneDirectorGroupAndOnePeriod.getNamedResourceAccess(namedResourceName);
	}
	
	
	/**
	 * Only the values 0 and 1 of period-0 access move a non-executive director in
	 * restoreOfficeFromDirectorState; any other value keeps the saved period.
	 */
	public boolean isOpenInPeriod0() {
		return (getPeriod0ChrontrollerAccess() == 0);
	}
	
	public boolean isPutIntoCurrentPeriod() {
		return (getPeriod0ChrontrollerAccess() == 1);
	}
	
	public boolean isImporterVisible() {
		if (isExecutiveDirector() || isLocalCurrentlyInFiscalCalendarPeriod()) {
			return true;
		}
		return (getWidgetAccess(4) == 2);
	}
	
	public boolean isCurrencyExchangeVisible() {
		if (isExecutiveDirector() || isLocalCurrentlyInFiscalCalendarPeriod()) {
			return true;
		}
		return (getWidgetAccess(10) == 2);
	}
	
	public boolean isHelpWidgetVisible() {
		if (isExecutiveDirector() || isLocalCurrentlyInFiscalCalendarPeriod()) {
			return true;
		}
		return (getWidgetAccess(7) == 2);
	}
	
	/**
	 * Any access level of 1 or more shows the chooser, but only level 2 allows creating or
	 * editing dictionaries in canDirectorCreateOrEditDictionaries.
	 */
	public boolean isDictionaryChooserVisible() {
		if (isExecutiveDirector() || isLocalCurrentlyInFiscalCalendarPeriod()) {
			return true;
		}
		return (getWidgetAccess(8) >= 1);
	}
	
	public boolean canDirectorCreateOrEditDictionaries() {
		if (isExecutiveDirector() || isLocalCurrentlyInFiscalCalendarPeriod()) {
			return true;
		}
		return (getWidgetAccess(8) == 2);
	}
	
	public boolean isExitWidgetVisible() {
		if (isExecutiveDirector() || isLocalCurrentlyInFiscalCalendarPeriod()) {
			return true;
		}
		return (getWidgetAccess(9) == 2);
	}
	
	
	
}
