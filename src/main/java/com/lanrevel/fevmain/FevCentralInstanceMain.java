/*
 * Builds and serves the central database instance for one account. Construction creates the
 * IndeliBase store and runs an initialization session on a request-handler thread, blocking until
 * that thread ends. The one-argument constructor then creates the primary-session registry and
 * loads the account's third-party service settings from disk. Most queries (DB state, DB version,
 * director info, master forms) are answered for the session attached to the calling thread. Report
 * sub-sessions take master forms from their own lookup instead of the IndeliBase. The currency
 * exchange DB is built lazily, and shutDown closes the store and drops the registry and fiscal
 * calendar.
 */
package com.lanrevel.fevmain;

import com.lanrevel.database.central.FevCentralStats;
import com.lanrevel.database.central.indelibase.FevIndeliBase;
import com.lanrevel.database.central.indelibase.FevIndeliBaseInitializer;
import com.lanrevel.database.central.lock.FevLockManager;
import com.lanrevel.database.central.session.FevCentralInstanceInitializationSession;
import com.lanrevel.database.central.session.FevCentralInstancePrimarySession;
import com.lanrevel.database.central.session.FevCentralInstanceReportSubSession;
import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.central.threads.FevIndeliBaseInitializingCentralRequestHandlerThread;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.FevSession;
import com.lanrevel.database.common.FevSessionedThread;
import com.lanrevel.database.common.authorization.FevAuthorizationHandler;
import com.lanrevel.database.common.currency.FevCurrencyExchangeDB;
import com.lanrevel.database.common.director.FevDirectorInfo;
import com.lanrevel.database.common.request.notification.FevAssignmentNotificationFormsSavedOnCentral;
import com.lanrevel.database.versionedlists.FevVersionedFormList;
import com.lanrevel.fev.fevatomic.text.FevPatternText;
import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fev.fevcalendar.FevFiscalCalendar;
import com.lanrevel.fev.fevforms.FevDataContainer;
import com.lanrevel.fev.fevforms.FevDataEntryTopForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevlist.FevFormContainer;
import com.lanrevel.fev.fevlist.FevFormStack;
import com.lanrevel.fev.type.FevTypeParameterMasterFormSpec;
import com.lanrevel.fevmain.initialization.FevInstanceDirectory;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.localcloud.thirdpartyservices.FevAccountThirdPartyEmailServiceInfo;
import com.lanrevel.localcloud.thirdpartyservices.FevAccountThirdPartyServicesCollection;
import com.lanrevel.localcloud.thirdpartyservices.FevAccountThirdPartyTranslationServiceInfo;
import com.lanrevel.localization.FevSpecializedFormeverDictionary;
import com.lanrevel.log.FevLogPrintStream;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.FevErrorException;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.FevStopWatch;
import com.lanrevel.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;

public  class FevCentralInstanceMain extends FevObject implements FevFormeverInstance {

    /**
     * Codes returned by getAccountStatus; getAccountStatusMessage turns each one into a message
     * key.
     */
    protected static final int LOGIN_STATUS_NORMAL = 0;
    protected static final int LOGIN_STATUS_UNDERGOING_MAINTENANCE = 2;
    protected static final int LOGIN_STATUS_UPDATE_ACCOUNT_SUSPENDED = 3;


    /**
     * Created in initializeDataBase to run the initialization session, and stopped in shutDown.
     */
    protected FevIndeliBaseInitializingCentralRequestHandlerThread serverRequestHandlerThread;

    protected FevIndeliBase fevIndeliBase;

    private FevLockManager lockManager = new FevLockManager();

    /**
     * Primary sessions keyed by director number. Only the one-argument constructor sets it, and
     * shutDown sets it to null; removePrimaryCentralSession and hasServerSessions check for null,
     * but the other registry methods dereference it directly.
     */
    protected FevCentralInstancePrimarySessionDB primaryServerSessions;

    private final FevCentralStats centralStats = new FevCentralStats();

    private final FevAuthorizationHandler authorizationHandler = new FevAuthorizationHandler();

    private FevFiscalCalendar fevFiscalCalendar;

    private FevCurrencyExchangeDB currencyExchangeDB;

    protected FevAccountName accountName;

    protected FevLogPrintStream logPrintStream;

    /**
     * Built with fairness true, so waiting threads acquire it roughly in arrival order.
     */
    private ReentrantLock sessionMaintenanceLock;

    /**
     * Starts as an empty collection in the two-argument constructor and is replaced by whatever
     * readThirdPartyServiceInfo returns.
     */
    private FevAccountThirdPartyServicesCollection thirdPartyServicesCollection;

    /**
     * Chains with createNewSystemStore false, so the store is fully initialized before the
     * registry exists and before the third-party file is read; the file path uses getServerNumber,
     * which returns 0 here.
     */
    public FevCentralInstanceMain(FevAccountName accountName) {
        this(accountName, false);
        Log.infoInterest("Account: %s - creating central instance primary session DB", accountName);
        primaryServerSessions = new FevCentralInstancePrimarySessionDB (this);
        readThirdPartyServiceInfo();
    }


    /**
     * The IndeliBase must be created and given its flag before initializeDataBase, because the
     * initializer thread works on that instance. Calling this constructor directly leaves
     * primaryServerSessions null and keeps the empty services collection.
     */
    public FevCentralInstanceMain(FevAccountName accountName, boolean createNewSystemStore) {
        sessionMaintenanceLock = new ReentrantLock(true);
        thirdPartyServicesCollection = new FevAccountThirdPartyServicesCollection();
        this.accountName = accountName;
        fevIndeliBase = new FevIndeliBase(this);
        fevIndeliBase.setCreateNewSystemStore(createNewSystemStore);
        initializeDataBase();
    }


    public ReentrantLock getSessionMaintenanceLock() {
        return sessionMaintenanceLock;
    }


    /**
     * Returns the process-wide stream from FevLocalMain, not the logPrintStream field.
     */
    public FevLogPrintStream getLogPrintStream() {
        return FevLocalMain.getLocalMain().getLogPrintStream();
    }


    public FevAccountName getFormeverAccountName() {
        return accountName;
    }

    public boolean isLocalAccount() {
        return getFormeverAccountName().isLocalAccount();
    }



    public FevLockManager getLockManager() {
        return lockManager;
    }

    /**
     * Returns LOGIN_STATUS_NORMAL whether or not execution is in the cloud, so
     * getAccountStatusMessage yields null.
     */
    public int getAccountStatus() {
        if (FevMain.getFevMain().isCloudExecution()) {
        }
        return LOGIN_STATUS_NORMAL;
    }

    /**
     * Returns 0 in every case; the value selects the directory and path used for the third-party
     * services file.
     */
    public int getServerNumber() {
        if (FevMain.getFevMain().isCloudExecution()) {
        }
        return 0;
    }




    /**
     * Delegates to the registry, so calling it after shutDown or from the two-argument
     * construction path throws NullPointerException.
     */
    public boolean isDirectorAlreadyLoggedIn(int directorNumber) {
        return primaryServerSessions.isDirectorAlreadyLoggedIn(directorNumber);
    }

    public boolean isDirectorCommunicationsRunning(int directorNumber) {
        return primaryServerSessions.isDirectorCommunicationsRunning(directorNumber);
    }

    /**
     * Runs the initializer synchronously: the handler thread gets an initialization session, is
     * started and is joined. Under cloud execution a fatal message is logged before continuing.
     */
    protected void initializeDataBase() {
        if (FevMain.getFevMain().isCloudExecution()) {
            Log.fatal("This super class version of initializeDataBase should not be called by a cloud server.");
        }

        FevStopWatch initializationTimer = new FevStopWatch();
        initializationTimer.start();
        serverRequestHandlerThread = new FevIndeliBaseInitializingCentralRequestHandlerThread (
                new FevIndeliBaseInitializer (fevIndeliBase));

        FevCentralInstanceInitializationSession centralInstanceInitializationSession
        = new  FevCentralInstanceInitializationSession (this);

        serverRequestHandlerThread.setSession(centralInstanceInitializationSession);

        // The session must be attached before start so that the thread's work sees it from its
        // first step.
        serverRequestHandlerThread.start();

        try {
            // Joining makes construction wait for the whole initialization; an interrupt is logged
            // as fatal.
            serverRequestHandlerThread.join();
        } catch (InterruptedException e) {
            Log.fatal(e, "");
        }

        initializationTimer.printElapsedTime(
                FevSpecializedFormeverDictionary.getCurrentDictionary().
                getCentralConsoleMessageDatabaseCreateionTime());

        // Left null so that getCurrencyExchangeDB builds it on first use; building it needs
        // getDBVersion, which reads the calling thread's session.
        currencyExchangeDB = null;
    }

    public boolean isCurrencyExchangeDBInitialized() {
        return currencyExchangeDB != null;
    }


    /**
     * Builds a new instance when none exists or when the current one has no home currency yet, so
     * until a home currency is established every call rebuilds at the calling session's DB
     * version.
     */
    public FevCurrencyExchangeDB getCurrencyExchangeDB() {
        if (currencyExchangeDB == null || !currencyExchangeDB.isHomeCurrencyEstablished()) {
            currencyExchangeDB = new FevCurrencyExchangeDB (getFevIndeliBase(), getDBVersion());
        }
        return currencyExchangeDB;
    }

    /**
     * Rebuilds unconditionally at the calling session's DB version.
     */
    public void rebuildCurrencyExchangeDB() {
        currencyExchangeDB = new FevCurrencyExchangeDB (getFevIndeliBase(), getDBVersion());
    }

    /**
     * Takes the version from the given state instead of the thread's session, so the calling
     * thread does not need a central session.
     */
    public void rebuildCurrencyExchangeDB(FevDBState dbState) {
        currencyExchangeDB = new FevCurrencyExchangeDB (getFevIndeliBase(), dbState.getDBVersion());

    }

    /**
     * Waits three seconds first and ignores an interrupt during that wait. The teardown runs only
     * while fevIndeliBase is non-null, so a second call does nothing. Afterwards getFevIndeliBase
     * returns null and registry-based lookups throw.
     */
    public void shutDown() {
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
        }
        if (fevIndeliBase != null) {
            serverRequestHandlerThread.shutDown();
            fevIndeliBase.close();
            fevIndeliBase = null;
            fevFiscalCalendar = null;
            primaryServerSessions = null;
        }
    }


    public static void dumpMemorySizes() {
        FevMain.dumpMemorySizes();
    }


    /**
     * Divides by 1048576 (1024 × 1024); for example, 3145728 formats as "3145728 (3.00 M)".
     */
    private static String mb(long s) {
        return String.format("%d (%.2f M)", s, s / 1048576.0);
    }


    /**
     * Always GMT, whatever the account.
     */
    @Override
    public TimeZone getOrganizationTimeZone() {
        return TimeZone.getTimeZone("GMT");
    }


    /**
     * An unknown code logs fatal and then falls through to return null.
     */
    public String getAccountStatusMessage() {
        int loginStatusCode = getAccountStatus();

        switch (loginStatusCode) {
        case LOGIN_STATUS_NORMAL           :
            return null;
        case LOGIN_STATUS_UNDERGOING_MAINTENANCE  :
            return "loginRefusedDueToMaintenance";
        case LOGIN_STATUS_UPDATE_ACCOUNT_SUSPENDED:
            return "loginRefusedDueToSuspension";
        default :
            Log.fatal("Unknown login status code: %d", loginStatusCode);
        }
        return null;
    }

    public FevIndeliBase getFevIndeliBase() {
        return fevIndeliBase;
    }


    public FevAuthorizationHandler getAuthorizationHandler() {
        return authorizationHandler;
    }

    /**
     * Reads the calling thread's session, so the answer can differ from thread to thread.
     */
    public boolean isReportSubSession() {
        return getCentralSession().isCentralReportSubSession();
    }

    /**
     * Logs fatal with the actual class name when the session is not a report sub-session; the cast
     * follows either way.
     */
    public FevCentralInstanceReportSubSession getReportSubSession() {
        if (!isReportSubSession()) {
            Log.fatal("Expecting a report sub session. Found: %s", getCentralSession().getClassName());
        }
        return (FevCentralInstanceReportSubSession) getCentralSession();
    }


    @Override
    public int getCurrentPeriodIndex() {
        return getCentralSession().getDBState().getPeriodIndex();
    }


    @Override
    public FevMasterForm getMasterForm(FevTypeParameterMasterFormSpec masterFormSpec) {
        // Unpacks the spec into its parameter name and DB state and uses the same lookup as the
        // two-argument overload.
        return getMasterForm(masterFormSpec.getParameterName(), masterFormSpec.getDBState());
    }

    public ArrayList<FevMasterForm> getMasterForms(FevDBState dbState) {
        return getFevIndeliBase().getMasterForms(dbState);
    }

    public ArrayList<FevMasterForm> getMasterFormTransformationPath(
            FevString formType, FevDBState startingDBState, FevDBState targetDBState) {
        return getFevIndeliBase().getMasterFormPath(formType, startingDBState, targetDBState);
    }


    /**
     * A report sub-session answers from its own lookup and treats a null result as fatal; any
     * other session reads the IndeliBase.
     */
    @Override
    public FevMasterForm getMasterForm(FevString formType, FevDBState dbState) {
        if (isReportSubSession()) {
            FevMasterForm masterForm =
                getReportSubSession().getPossiblyNullMasterForm(formType, dbState);
            if (masterForm == null) {
                Log.fatal("Expecting a non null master form for :%s, %s. Got null.", formType, dbState);
            }

            return masterForm;
        }

        return getFevIndeliBase().getMasterForm(formType, dbState);
    }


    public ArrayList<FevMasterForm> getMasterFormPath(FevString formType, FevDBState startingDBState,
            FevDBState targetDBState) {
        return getFevIndeliBase().getMasterFormPath(formType, startingDBState, targetDBState);
    }

    /**
     * Branches the same way as getMasterForm but passes a null result through.
     */
    @Override
    public FevMasterForm getPossiblyNullMasterForm(FevString formType, FevDBState dbState) {
        if (isReportSubSession()) {
            return getReportSubSession().getPossiblyNullMasterForm(formType, dbState);
        }

        return getPossiblyNullMasterFormDirectly(formType, dbState);
    }


    /**
     * Always reads the IndeliBase, skipping the report sub-session check.
     */
    public FevMasterForm getPossiblyNullMasterFormDirectly(FevString formType, FevDBState dbState) {
        return getFevIndeliBase().getPossiblyNullMasterForm(formType, dbState);
    }

    /**
     * Logs a fatal DB error naming the form code and period when no form is found.
     */
    @Override
    public FevMasterForm getLatestMasterFormForPeriod(FevString formType, int periodIndex) {
        FevMasterForm fevMasterForm = getLatestPossiblyNullMasterFormForPeriod(formType, periodIndex);
        if (fevMasterForm == null) {
            Log.fatalDBErrorThrow("Master form not found in database. Form code: \"" + formType + "\" Period: " + periodIndex);
        }
        return fevMasterForm;
    }

    /**
     * Builds a state with the given period and the largest possible version, Long.MAX_VALUE. For
     * period 4 this is FevDBState(4, Long.MAX_VALUE), which then goes through the same
     * report-aware lookup as getPossiblyNullMasterForm.
     */
    @Override
    public FevMasterForm getLatestPossiblyNullMasterFormForPeriod(
            FevString formType, int periodIndex) {
        FevDBState dbState = new FevDBState (periodIndex, Long.MAX_VALUE);
        return getPossiblyNullMasterForm(formType, dbState);
    }


    public FevDataContainer getDataContainer(FevString formType, FevString formCode, FevDBState dbState) {
        return getFevIndeliBase().getDataContainer(formType, formCode, dbState);
    }


    /**
     * Null until setFiscalCalendar is called and again after shutDown; getAccountingPeriod and
     * getNumberPeriodsInFiscalCalendar dereference it.
     */
    @Override
    public FevFiscalCalendar returnFiscalCalendar() {
        return fevFiscalCalendar;
    }

    public void setFiscalCalendar(FevFiscalCalendar  fiscalCalendar) {
        this.fevFiscalCalendar = fiscalCalendar;
    }


    public FevCentralStats getCentralStats() {
        return centralStats;
    }

    /**
     * The session is read from the current thread, which is cast to FevSessionedThread. Every
     * method built on this answers for whatever session the caller is running in, and any other
     * session type logs fatal.
     */
    public FevCentralInstanceSession getCentralSession() {
        FevSessionedThread sessionedThread = (FevSessionedThread) Thread.currentThread();
        FevSession session = sessionedThread.getSession();
        if (!(session instanceof FevCentralInstanceSession)) {
            Log.fatal("Expecting FevCentralInstanceSession found %s", session.getClass());
        }
        return (FevCentralInstanceSession) session;
    }



    @Override
    public FevDirectorInfo getDirectorInfo() {
        return getCentralSession().getDirectorInfo();
    }


    /**
     * Every DB-state and DB-version accessor in this class comes from here.
     */
    public FevDBState getDBStateOfCurrentSession() {
        FevCentralInstanceSession session = getCentralSession();
        return session.getDBState();
    }


    @Override
    public FevDBState getDBState() {
        return getDBStateOfCurrentSession();
    }


    @Override
    public long getDBVersion() {
        return getDBStateOfCurrentSession().getDBVersion();
    }


    /**
     * Maps the period index of the calling session's DB state through the fiscal calendar.
     */
    @Override
    public FevAccountingPeriodRef getAccountingPeriod() {
        return returnFiscalCalendar().getPeriodRefByPeriodIndex(getDBState().getPeriodIndex());
    }


    public int getNumberPeriodsInFiscalCalendar() {
        return returnFiscalCalendar().getNumberPeriodsInFiscalCalendar();
    }


        /**
         * Reads the director forms visible at the current session's DB state and pairs each form
         * code with the director group field, both parsed as decimal integers. For example, form
         * code "12" with group text "3" yields (12, 3). Text that is not numeric makes
         * Integer.valueOf throw NumberFormatException.
         */
        public ArrayList<FevPair<Integer, Integer>> getListOfDirectorsWithDirectorGroupsFromIndelibase()
    {
        FevVersionedFormList  versionedList =
            getFevIndeliBase().getDataVersionedFormList(FevFormAndFieldCharacteristics.DIRECTOR_FORM_TYPE);

        FevFormStack formStackOfDirectorForms = versionedList.getFormStack(getDBState(), true);
        ArrayList<FevPair<Integer, Integer>> listOfDirectors = new ArrayList<FevPair<Integer, Integer>>();

        int directorCode;
        int directorGroupCode;
        for (FevFormContainer formContainer : formStackOfDirectorForms) {
            FevDataEntryTopForm dataEntryTopForm = formContainer.getDataEntryTopForm();
            FevString directorCodeString = dataEntryTopForm.getFormCode();
            directorCode = Integer.valueOf(directorCodeString.toString());
            // The group field is cast to FevPatternText, so a field of another type throws
            // ClassCastException.
            FevPatternText directorGroupField = (FevPatternText) dataEntryTopForm.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_DIRECTOR_GROUP_CODE_LABEL);
            FevString directorGroupString = directorGroupField.getPatternTextString();
            directorGroupCode = Integer.valueOf( directorGroupString.toString());
            listOfDirectors.add(new FevPair<Integer, Integer> (directorCode, directorGroupCode));
        }

        return listOfDirectors;
    }

    public void addPrimarySession(FevCentralInstancePrimarySession primarySession) {
        primaryServerSessions.add(primarySession);
    }

    /**
     * Returns quietly after shutDown, when the registry is null. A director with no session is
     * logged with a stack trace and ignored rather than raised.
     */
    public void removePrimaryCentralSession(int directorNumber) {
        if (primaryServerSessions == null) {
            return;
        }
        FevCentralInstancePrimarySession primarySession =
            primaryServerSessions.get(directorNumber);
        if (primarySession == null) {
            Log.infoInterest("(%s)Primary session cannot be removed it doesn't exist for this director %d", getFormeverAccountName(),
                    directorNumber);
            Log.logBadStackTrace(new FevErrorException (""));
            return;
        }

        Log.infoInterest("(%s)Removing primary session for Director : %d", getFormeverAccountName(), directorNumber);
        primaryServerSessions.removePrimarySession(directorNumber);
    }


    /**
     * Returns false after shutDown because the registry is then null.
     */
    public boolean hasServerSessions() {
        return primaryServerSessions != null && primaryServerSessions.size() > 0;
    }


    public FevCentralInstancePrimarySession getPrimaryCentralSession(int directorNumber) {
        return primaryServerSessions.get(directorNumber);
    }

    /**
     * Sends the notification through the registry to every local session it holds.
     */
    public void notifyLocalsAboutFormSaving(FevAssignmentNotificationFormsSavedOnCentral assignmentNotificationFormsSavedOnCentral) {
        primaryServerSessions.sendNotificationToAllLocals(assignmentNotificationFormsSavedOnCentral);
    }


    public FevAccountThirdPartyServicesCollection getThirdPartyServicesCollection() {
        return thirdPartyServicesCollection;
    }

    /**
     * Replaces the constructor's empty collection with the file's contents; the result is null
     * when the file exists but cannot be opened or parsed.
     */
    private void readThirdPartyServiceInfo() {
        thirdPartyServicesCollection = readThirdPartyServiceInfoFromDisk(getServerNumber(), accountName);
    }


    public static FevAccountThirdPartyServicesCollection readThirdPartyServiceInfoFromDisk(int serverNumber, FevAccountName accountName) {
        String thirdPartyServicesFilePath =
                FevInstanceDirectory.getAccountThirdPartyServicesPath(serverNumber, accountName);
        return readThirdPartyServiceInfoFromDisk(thirdPartyServicesFilePath);
    }

    /**
     * A missing file yields an empty collection, while an existing file that cannot be opened or
     * parsed yields null. The file holds one sized byte array, and the bytes inside it are the
     * serialized collection.
     */
    public static FevAccountThirdPartyServicesCollection readThirdPartyServiceInfoFromDisk(
            String thirdPartyServicesFilePath) {
        FevAccountThirdPartyServicesCollection thirdPartyServicesCollection =
            new FevAccountThirdPartyServicesCollection();
        File thirdPartyServicesFile = new File (thirdPartyServicesFilePath);
        if (thirdPartyServicesFile.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream (thirdPartyServicesFile);
            } catch (FileNotFoundException e) {
                return null;
            }
            FevInputStream in = FevInputStream.getWrappedStream(fis);
            byte [] encryptedData = null;
            try {
                encryptedData = in.allocateAndReadByteArray();
                // The wrapped stream is closed only on success; on a read failure the raw
                // FileInputStream is closed directly instead.
                in.closeStream();
            } catch (FevStreamException e) {
                Log.infoBad("Could not read third party services file: %s (%s)", thirdPartyServicesFilePath, e);
                try {
                    fis.close();
                } catch (IOException closeException) {
                }
                return null;
            }
            // The file content is currently stored without encryption.
            byte [] decryptedData = encryptedData;
            // A null array is treated like an unreadable file.
            if (decryptedData == null) {
                return null;
            }

            try {
                // Second pass: the inner bytes are parsed as the collection itself.
                ByteArrayInputStream bais = new ByteArrayInputStream (decryptedData);
                in = FevInputStream.getWrappedStream(bais);
                thirdPartyServicesCollection = new FevAccountThirdPartyServicesCollection(in);
            } catch (FevStreamException e) {
                Log.infoBad("Could not read third party services file: %s (%s)", thirdPartyServicesFilePath, e);
                return null;
            }

        }
        return thirdPartyServicesCollection;
    }

    /**
     * Serializes to memory first, so a serialization failure returns before the file is opened and
     * leaves any existing file untouched. The bytes are then written as one sized array, the
     * layout that readThirdPartyServiceInfoFromDisk expects.
     */
    public void writeThirdPartyServiceInfoToDisk() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        FevOutputStream out = FevOutputStream.getWrappedStream(baos);
        try {
            thirdPartyServicesCollection.write(out);
            out.closeStream();
        } catch (FevStreamException e) {
            Log.infoBad("Could write third party service collection to byte array: (%s)", e);
            return;
        }
        byte [] decryptedData = baos.toByteArray();
        // The file content is currently stored without encryption.
        byte [] encryptedData = decryptedData;


        String directoryPath =
                FevInstanceDirectory.getAccountThirdPartyServicesDirectory(getServerNumber(), accountName);
        File thirdPartyDirectory = new File (directoryPath);
        // The result of mkdirs is ignored, so a directory that cannot be created shows up as a
        // failure to open the file below.
        thirdPartyDirectory.mkdirs();

        String thirdPartyServicesFilePath =
                FevInstanceDirectory.getAccountThirdPartyServicesPath(getServerNumber(), accountName);

        FileOutputStream fos = null;
        try {
            // Opening with FileOutputStream truncates any existing file at this path.
            fos = new FileOutputStream (thirdPartyServicesFilePath);
        } catch (FileNotFoundException e) {
            Log.infoBad("Could not open third party services file for writing: %s (%s)",
                    thirdPartyServicesFilePath, e);
            return;
        }
        out = FevOutputStream.getWrappedStream(fos);
        try {
            out.writeSizedByteArray(encryptedData);
            out.closeStream();
        } catch (FevStreamException e) {
            Log.infoBad("Error writing third party service data to disk: %s", e);
            try {
                fos.close();
            } catch (IOException closeException) {
            }
        }
    }


    /**
     * Delegates to the collection, so it depends on the field not being null after
     * readThirdPartyServiceInfo.
     */
    public FevAccountThirdPartyTranslationServiceInfo getThirdPartyTranslationServiceInfo() {
        return thirdPartyServicesCollection.getThirdPartyTranslationServiceInfo();
    }

    public FevAccountThirdPartyEmailServiceInfo getThirdPartyEmailServiceInfo() {
        return thirdPartyServicesCollection.getThirdPartyEmailServiceInfo();
    }

}
