/*
 * Keeps the central database in memory, loaded from three file-backed stores (system, calendar and
 * data), and also reads and writes per-account dictionary and asset files. After construction,
 * initialize() must run on a FevCentralRequestHandlerThread: it opens the stores, attaches an
 * initialization session to that thread and has the session load the system, calendar and data
 * stores in that order, unless a copy or a new-system-store run was requested. Master forms live
 * in one versioned list, and data forms live in a pool of versioned lists keyed by form type,
 * whose nodes also hold backward references to the forms that refer to them. Transactional writes
 * collect element references, which commitTransaction commits after the persistence transaction is
 * written; the "Immediately" methods update memory directly. The director queries wait on the
 * shared operation lock before reading, and the file-based methods report failure as -1 or null
 * rather than by throwing.
 */
package com.lanrevel.database.central.indelibase;

import com.lanrevel.database.central.FevDataBaseVersionController;
import com.lanrevel.database.central.indelibase.store.FevFileIndeliStore;
import com.lanrevel.database.central.lock.FevOperationLock;
import com.lanrevel.database.central.lock.FevWaitLockManager;
import com.lanrevel.database.central.session.FevCentralInstanceInitializationSession;
import com.lanrevel.database.central.threads.FevCentralRequestHandlerThread;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.director.FevDirectorGroupInfo;
import com.lanrevel.database.common.request.central.FevAccountAssetID;
import com.lanrevel.database.common.request.central.FevAccountAssetMetaData;
import com.lanrevel.database.versionedlists.FevReferenceLocation;
import com.lanrevel.database.versionedlists.FevTransactionElementReference;
import com.lanrevel.database.versionedlists.FevVersionListable;
import com.lanrevel.database.versionedlists.FevVersionedElement;
import com.lanrevel.database.versionedlists.FevVersionedFormList;
import com.lanrevel.database.versionedlists.FevVersionedFormReferenceList;
import com.lanrevel.database.versionedlists.FevVersionedListPool;
import com.lanrevel.database.versionedlists.FevVersionedNode;
import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fev.blobstuff.FevBlobDB;
import com.lanrevel.fev.fevatomic.FevTimestampField;
import com.lanrevel.fev.fevatomic.fevcode.FevSequenceCode;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fev.fevcalendar.FevGregorianCalendar;
import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fev.fevdataformref.FevDataContainerRef;
import com.lanrevel.fev.fevdataformref.FevDataFormRefHolder;
import com.lanrevel.fev.fevforms.FevDataContainer;
import com.lanrevel.fev.fevforms.FevDataEntryForm;
import com.lanrevel.fev.fevforms.FevDataEntryTopForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fev.fevlist.FevFormContainer;
import com.lanrevel.fev.fevlist.FevFormStack;
import com.lanrevel.fevgdi.layout.dictionaries.FevDictionary;
import com.lanrevel.fevgdi.layout.dictionaries.FevDictionaryID;
import com.lanrevel.fevgdi.layout.dictionaries.FevFileDictionary;
import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevmain.FevCentralInstanceMain;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevMain;
import com.lanrevel.fevmain.initialization.FevInstanceDirectory;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.primitive.FevAttachmentInfoMap;
import com.lanrevel.fevparser.statement.FevProcedureStatement;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.localcloud.billing.FevDirectorBillingDatabase;
import com.lanrevel.localcloud.billing.FevDirectorBillingInfo;
import com.lanrevel.localization.FevSpecializedFormeverDictionary;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.FevStopWatch;
import com.lanrevel.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class FevIndeliBase extends FevObject
{
    private static final FevGregorianCalendar gregorianCalendar = FevGregorianCalendar.fevGregorianCalendar;
    /**
     * Hands out ranges of database versions per period, for director forms and for calendar forms;
     * the assign methods below delegate to it, and the security-key count reads the last version
     * it assigned.
     */
    private final FevDataBaseVersionController dataBaseVersionController;
    /**
     * Created once per instance and handed out by its getter, so every caller coordinates on the
     * same manager of FevString-keyed waits.
     */
    private final FevWaitLockManager<FevString> dataBaseFevStringWaitLockManager;

    /**
     * The three store fields stay null until initializeLocations runs inside initialize(), so
     * close() and the persistence-transaction factories must not be called before then.
     */
    private FevFileIndeliStore dataIndeliStore;
    private FevFileIndeliStore systemIndeliStore;
    private FevFileIndeliStore calendarIndeliStore;

    /**
     * Becomes false only after all three stores have loaded; it stays true if initialize() throws
     * or returns early after building a new system store.
     */
    private boolean beingInitialized = true;

    /**
     * When any of these three flags is set, initialize() copies the selected store files and then
     * ends the process with System.exit(0) instead of loading anything.
     */
    public static boolean copySystemStore = false;
    public static boolean copyCalendarStore = false;
    public static boolean copyDataStore = false;

    /**
     * Public and also settable through setCreateNewSystemStore; it must be set before initialize()
     * so that initialize() builds a fresh starting system store and returns without loading the
     * calendar and data stores.
     */
    public boolean createNewSystemStore = false;

    /**
     * One versioned form list per data form type, looked up by form type in every data read and
     * write below.
     */
    private final FevVersionedListPool versionedDataFormLists = new FevVersionedListPool();
    /**
     * Holds every master form across DB states; its member form type is set in
     * initializeLocations.
     */
    private final FevVersionedFormList versionedSystemFormList = new FevVersionedFormList();

    /**
     * The director and form-count queries call proceedWithReadingWhenSafe on this lock so they do
     * not read while the database is being updated.
     */
    private FevOperationLock databaseOperationLock = new FevOperationLock();

    private FevCentralInstanceMain fevCentralInstanceMain;

    /**
     * Constructor for an instance of FevIndeliBase.  The initialize() method must be called before the database
     * is used.
     *
     * @param fevCentralInstanceMain: the FevCentralInstanceMain object associated with this instance of FevIndeliBase.
     */
    public FevIndeliBase(FevCentralInstanceMain fevCentralInstanceMain)
    {
        this.fevCentralInstanceMain = fevCentralInstanceMain;
        dataBaseVersionController = new FevDataBaseVersionController();
        dataBaseFevStringWaitLockManager = new FevWaitLockManager<>();
    }

    /**
     * Resolves each store path from the instance directory and opens one store per path; the
     * second constructor argument differs per store (0 system, 1 calendar, 2 data), and the new
     * system store built in initialize() reuses 0.
     */
    private void initializeLocations()
    {
        String s = FevInstanceDirectory.getDatabaseSystemPathName();
        Log.info("System store being read from %s",s);
        if (createNewSystemStore)
        {
            Log.infoBackground("createNewSystemStore is true");
        }

        systemIndeliStore = new FevFileIndeliStore(s, 0);

        s = FevInstanceDirectory.getDatabaseCalendarPathName();
        Log.info("Calendar store being read from: %s",s);
        calendarIndeliStore = new FevFileIndeliStore(s, 1);

        s = FevInstanceDirectory.getDatabaseDataPathName();
        Log.info("Data store being read from: %s",s);
        dataIndeliStore = new FevFileIndeliStore(s, 2);

        // Marks the system list as holding master forms, which is the kind of form that
        // getMasterForms and getMasterFormPath look up.
        versionedSystemFormList.setFormTypeOfMembers(FevFormAndFieldCharacteristics.MASTER_FORM_FORM_TYPE);
    }

    /**
     * Closes system, calendar and data stores in that order; it relies on initialize() having
     * created them.
     */
    public void close()
    {
        systemIndeliStore.close();
        calendarIndeliStore.close();
        dataIndeliStore.close();
    }

    public FevOperationLock getDatabaseOperationLock()
    {
        return databaseOperationLock;
    }

    public boolean isBeingInitialized()
    {
        return beingInitialized;
    }

    public FevFileIndeliStore getSystemIndeliStore()
    {
        return systemIndeliStore;
    }

    public FevFileIndeliStore getCalendarIndeliStore()
    {
        return calendarIndeliStore;
    }

    public FevFileIndeliStore getDataIndeliStore()
    {
        return dataIndeliStore;
    }

    public FevVersionedListPool getVersionedDataFormLists()
    {
        return versionedDataFormLists;
    }

    public FevVersionedFormList getVersionedSystemFormList()
    {
        return versionedSystemFormList;
    }

    public FevDataBaseVersionController getVersionController()
    {
        return dataBaseVersionController;
    }

    public FevWaitLockManager<FevString> getDataBaseFevStringWaitLockManager()
    {
        return dataBaseFevStringWaitLockManager;
    }

    public void setCreateNewSystemStore(boolean createNewSystemStore)
    {
        this.createNewSystemStore = createNewSystemStore;
    }

    /**
     * Order matters: the stores must exist before the session loads them, and the system store is
     * loaded before the new-store branch, so the master forms are already in memory when
     * createStartingSystemStore runs. Each timer call logs the time since the stopwatch started
     * under a localized label.
     */
    public void initialize() throws FevStreamException
    {
        initializeLocations();

        FevStopWatch timer = new FevStopWatch();

        // Set up initialization session

        FevCentralInstanceInitializationSession centralInstanceInitializationSession;
        centralInstanceInitializationSession = new FevCentralInstanceInitializationSession(fevCentralInstanceMain);
        centralInstanceInitializationSession.setMessagePrefix(
                FevSpecializedFormeverDictionary.getCurrentDictionary().getCentralLogPrefixInitialization());

        // The cast throws ClassCastException unless the caller runs on a
        // FevCentralRequestHandlerThread; attaching the session to that thread is what puts the
        // later load steps under it.
        FevCentralRequestHandlerThread fevMainThread = (FevCentralRequestHandlerThread) Thread.currentThread();
        fevMainThread.setSession(centralInstanceInitializationSession);

        // Copying the IndeliBase is a special process that does not load indeliBase into memory at all

        if (copySystemStore || copyCalendarStore || copyDataStore)
        {
            // Copying works on the store files without loading them into memory; System.exit(0)
            // follows, so none of the later steps run in this mode.
            centralInstanceInitializationSession.copyIndeliBaseFiles(this, copySystemStore,
                    copyCalendarStore, copyDataStore);
            Log.info("Session only for copying - stopped");
            System.exit(0);
        }

        // Load the systemStore into memory

        centralInstanceInitializationSession.loadSystemStoreIntoMemory(this);

        // If a new system store is being created, create it and exit

        if (createNewSystemStore)
        {
            // Runs after the system store has been loaded, so the in-memory master forms are
            // available to createStartingSystemStore.
            Log.infoBackground("\n**************************************\n"+
                    "New system store being created\n********************************");

            // A fixed path under the user's home directory, separate from the instance's own
            // system store path.
            String newSystemStorePathName =
                    System.getProperty("user.home")+"/formever/startIndelibase/IndeliStoreSystem.ib";
            Log.infoBackground("     path: %s",newSystemStorePathName);

            File startingSystemStore = new File(newSystemStorePathName);

            // Removes any earlier file at that path so the new store starts from an empty file;
            // delete() simply returns false when there is nothing there.
            startingSystemStore.delete();
            FevFileIndeliStore newSystemIndeliStore = new FevFileIndeliStore(
                    newSystemStorePathName, 0);
            centralInstanceInitializationSession.createStartingSystemStore(this,
                    newSystemIndeliStore, newSystemStorePathName);

            newSystemIndeliStore.close();

            // Returns with beingInitialized still true and with the calendar and data stores not
            // loaded.
            return;
        }

        timer.printElapsedTime(FevSpecializedFormeverDictionary.getCurrentDictionary().getCentralTimeLoadMasterForms());

        // Load calendarStore and dataStore into memory

        centralInstanceInitializationSession.loadCalendarStoreIntoMemory(this);
        timer.printElapsedTime(
                FevSpecializedFormeverDictionary.getCurrentDictionary().getCentralTimeLoadCalendarStore());

        centralInstanceInitializationSession.loadDataStoreIntoMemory(this);
        timer.printElapsedTime(FevSpecializedFormeverDictionary.getCurrentDictionary().getCentralTimeLoadDataStore());

        // Reached only after all three loads have succeeded.
        beingInitialized = false;
    }

    /**
     * The references collected in transactionElementReferences are committed later by
     * commitTransaction, together with the persistence write.
     */
    public void addMasterForm(FevMasterForm masterForm,
                              ArrayList<FevTransactionElementReference> transactionElementReferences)
    {
        Log.info("Adding master form to versioned record list.  State: "+masterForm.getDBState());
        versionedSystemFormList.addForm(masterForm, transactionElementReferences);
    }

    public Iterator<FevVersionListable> getIteratorForAllMasterForms()
    {
        return versionedSystemFormList.fullIterator();
    }

    /**
     * Never returns null: a missing form goes through Log.fatalDBErrorThrow; callers that expect a
     * form to be absent should use getPossiblyNullMasterForm.
     */
    public FevMasterForm getMasterForm(FevString formType, FevDBState dbState)
    {
        FevMasterForm fevMasterForm = getPossiblyNullMasterForm(formType, dbState);

        if (fevMasterForm == null)
        {
            Log.fatalDBErrorThrow("Master form not found in database. Form type: %s DB State: %s ",
                    formType, dbState);
        }

        return fevMasterForm;
    }

    public ArrayList<FevMasterForm> getMasterForms(FevDBState dbState)
    {
        return versionedSystemFormList.getMasterForms(dbState);
    }

    /**
     * Does a linear scan of the master forms visible at dbState and returns the first whose form
     * name equals formName, or null when none matches.
     */
    public FevMasterForm getMasterFormFromFormName(FevString formName, FevDBState dbState)
    {
    	ArrayList<FevMasterForm> masterForms = getMasterForms(dbState);
    	for (FevMasterForm masterForm : masterForms)
    	{
    		if (masterForm.getFormName().equals(formName))
    		{
    			return masterForm;
    		}
    	}
    	return null;
    }

    public FevMasterForm getPossiblyNullMasterForm(FevString formType, FevDBState dbState)
    {
        return versionedSystemFormList.getMasterForm(formType, dbState);
    }

    public ArrayList<FevMasterForm> getMasterFormPath(FevString formType,
                                                      FevDBState startingDBState, FevDBState targetDBState)
    {
        return versionedSystemFormList.getMasterFormPath(formType, startingDBState, targetDBState);
    }

    /**
     * Builds the map of forms of formTypeOfAttachee that reference the context form's top form. It
     * finds the top form's node at the context DB state in that form type's list, takes its
     * reference list for the attachee type and location, and for each referring node records the
     * form code and the field paths to target sub-forms of its active element. Referring nodes
     * without an active element at the chosen state are skipped.
     */
    public FevAttachmentInfoMap getAttachmentInfoMap(FevExecutionContext executionContext, FevString formTypeOfAttachee,
                                                     FevReferenceLocation referenceLocation,
                                                     boolean includeFutureAttachments)
    {
        FevDataEntryForm contextForm = executionContext.getContextForm();
        FevDataEntryTopForm dataEntryTopForm = contextForm.getContainingDataEntryTopFormForm();
        FevString formTypeOfTopForm = dataEntryTopForm.getFormType();
        FevString topFormCode = dataEntryTopForm.getFormCode();
        FevAttachmentInfoMap attachmentInfoMap =
                new FevAttachmentInfoMap(formTypeOfAttachee, formTypeOfTopForm, topFormCode);
        FevVersionedFormList versionedFormList = getDataVersionedFormList(formTypeOfTopForm);
        FevVersionedNode node = versionedFormList.findNode(dataEntryTopForm.getFormCode(),
                executionContext.getDBState());
        FevVersionedFormReferenceList versionedFormReferenceList = node.getReferenceList(
                formTypeOfAttachee, referenceLocation);
        Iterator<FevVersionedNode> nodeIterator = versionedFormReferenceList.getNodeIterator();
        while (nodeIterator.hasNext())
        {
            FevVersionedNode backwardRefNode = nodeIterator.next();
            // Recomputed for every node, so the future-attachment override never carries over from
            // one iteration to the next.
            FevDBState dbState = executionContext.getDBState();
            if (includeFutureAttachments)
            {
                // Replacing the period index with Integer.MAX_VALUE lets elements filed in any
                // later period count as active as well.
                dbState = dbState.copyWithPeriodIndex(Integer.MAX_VALUE);
            }
            FevVersionedElement versionedElement = backwardRefNode.getActiveElement(dbState);
            if (versionedElement == null)
            {
                continue;
            }
            FevString formCode = versionedElement.getDataContainer().getFormCode();
            FevDataContainerRef dataContainerRef = versionedElement.getDataContainerRef();
            ArrayList<FevFieldPath> fieldPathsToTargetSubForms =
                    dataContainerRef.getFieldPathsToTargetSubForms();

            attachmentInfoMap.addInfo(formCode, fieldPathsToTargetSubForms);
        }

        return attachmentInfoMap;
    }

    /**
     * Writes the dictionary to <dictionaries directory for this server and
     * account><separator><encoded dictionary ID>, creating directories and the file as needed. It
     * returns 0 on success and -1 after logging any creation, open or write failure.
     */
    public int addOrReplaceDictionary(FevAccountName accountName, FevDictionary dictionary)
    {
        String dictionaryDirectoryFilePath = FevInstanceDirectory.getDictionariesAssetsDirectory(
                FevMain.getFevMain().getServerNumber(), accountName);
        String dictionaryFilePath = dictionaryDirectoryFilePath + FevInstanceDirectory.FILE_SEPARATOR +
                dictionary.getDictionaryID().encodeToString();

        File dictionaryDirectory = new File(dictionaryDirectoryFilePath);
        dictionaryDirectory.mkdirs();

        File dictionaryFile = new File(dictionaryFilePath);
        boolean created = false;
        // createNewFile runs only when the file is missing; an existing file is overwritten below,
        // which is the "replace" case.
        if (!dictionaryFile.exists())
        {
            try
            {
                created = dictionaryFile.createNewFile();
            }
            catch (IOException ioe) {
                Log.infoBad("Error creating dictionary file: %s", dictionaryFilePath);
                return -1;
            }
            if (!created)
            {
                Log.infoBad(" Dictionary file not created: %s", dictionaryFilePath);
                return -1;
            }
        }

        FileOutputStream fileOutputStream = null;
        try
        {
            // Opening a FileOutputStream on the file truncates any earlier content before the new
            // dictionary is written.
            fileOutputStream = new FileOutputStream(dictionaryFile);
        }
        catch (FileNotFoundException fnf)
        {
            Log.infoBad("Error trying to get a file output stream for dictionary file: %s [%s]",
                    dictionaryDirectoryFilePath, fnf);
            return -1;
        }
        FevOutputStream out = FevOutputStream.getWrappedStream(fileOutputStream);

        try
        {
            dictionary.write(out);
            // On success closeStream closes the wrapped stream; on a write failure the raw file
            // stream is closed quietly instead.
            out.closeStream();
        }
        catch (FevStreamException fse)
        {
            Log.infoBad("Error trying to write dictionary file: %s [%s]",
                    dictionaryDirectoryFilePath, fse);
            closeQuietly(fileOutputStream);
            return -1;
        }
        return 0;
    }

    /**
     * Returns every dictionary that parses from the account's dictionary directory, skipping
     * subdirectories and names starting with a dot; files that fail to open or parse are left out
     * silently. mkdirs runs first so the directory exists before it is listed.
     */
    public ArrayList<FevFileDictionary> readDictionaries(FevAccountName accountName)
    {
        ArrayList<FevFileDictionary> dictionaries = new ArrayList<FevFileDictionary>();
        String dictionaryFilePath = FevInstanceDirectory.getDictionariesAssetsDirectory(
                FevMain.getFevMain().getServerNumber(), accountName);
        File dictionaryDirectoryFile = new File(dictionaryFilePath);
        dictionaryDirectoryFile.mkdirs();
        File[] files = dictionaryDirectoryFile.listFiles();
        for (File file : files)
        {
            if (file.isDirectory()) continue;
            String fileName = file.getName();
            if (fileName.startsWith(".")) continue;
            String pathName = file.getPath();
            FevFileDictionary dictionary = getDictionary(pathName);
            if (dictionary != null) dictionaries.add(dictionary);
        }
        return dictionaries;
    }

    /**
     * Returns null when the file cannot be opened or the dictionary cannot be read from it; the
     * file stream is closed in finally on both the success and the parse-failure path.
     */
    private FevFileDictionary getDictionary(String pathName)
    {
        File pathFile = new File(pathName);
        pathFile.getParentFile().mkdirs();

        FevFileDictionary dictionary = null;

        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(pathName.toString());
        }
        catch (FileNotFoundException fnf)
        {
            Log.info("Error trying to get a file input stream for asset file. [%s]", fnf);
            return null;
        }

        FevInputStream in = FevInputStream.getWrappedStream(fis);

        byte[] data = null;

        try
        {
            dictionary = new FevFileDictionary(in);
        }
        catch (FevStreamException fse)
        {
            return null;
        }
        finally
        {
            closeQuietly(fis);
        }

        return dictionary;
    }

    /**
     * Does nothing for null and ignores any IOException from close(), so the error paths can
     * release a stream without a second failure hiding the first.
     */
    private static void closeQuietly(Closeable closeable)
    {
        if (closeable == null) return;
        try
        {
            closeable.close();
        }
        catch (IOException ignored)
        {
        }
    }

    /**
     * Uses the same path scheme as addOrReplaceDictionary; returns 0 only if File.delete succeeds,
     * so a missing file also yields -1.
     */
    public int deleteDictionary(FevDictionaryID dictionaryID, FevAccountName accountName)
    {
        String pathName = FevInstanceDirectory.getDictionariesAssetsDirectory(
                FevMain.getFevMain().getServerNumber(), accountName) + FevInstanceDirectory.FILE_SEPARATOR +
                dictionaryID.encodeToString();

        File file = new File(pathName);
        boolean deleted = file.delete();

        if (deleted) return 0;
        return -1;
    }

    /**
     * Creates the asset directory and file as needed, serializes the asset completely into an
     * in-memory buffer, then writes those bytes to the file. It returns 0 on success and -1 on any
     * failure; the file stream is closed quietly on each failure path.
     */
    public int addOrReplaceAccountAsset(FevAccountAssetID accountAssetID, FevBlobDB asset)
    {
        // Create directory, if necessary

        String directoryPathName = accountAssetID.getFilePathToAssetDirectory();
        File assetFileDirectory = new File(directoryPathName);
        assetFileDirectory.mkdirs();

        // Obtain asset file

        String assetPathName = accountAssetID.getFilePathToAssetFile();
        File assetFile = new File(assetPathName);
        boolean created = false;
        if (!assetFile.exists())
        {
            try
            {
                created = assetFile.createNewFile();
            }
            catch (IOException ioe) {
                Log.infoBad("Error creating file: %s", assetPathName);
                return -1;
            }
            if (!created)
            {
                Log.infoBad(" Asset file not created: %s", assetPathName);
                return -1;
            }
        }

        FileOutputStream fileOutputStream = null;
        try
        {
            fileOutputStream = new FileOutputStream(assetFile);
        }
        catch (FileNotFoundException fnf)
        {
            Log.infoBad("Error trying to get a file output stream for asset file: %s [%s]", assetPathName, fnf);
            return -1;
        }

        byte[] data = null;
        // Serializing into a buffer first means a FevStreamException from asset.write is raised
        // before any asset bytes reach the file.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        FevOutputStream bufferOutputStream = FevOutputStream.getWrappedStream(baos);
        try {
            asset.write(bufferOutputStream);
            bufferOutputStream.flushStream();
            data = baos.toByteArray();
            baos.close();
        } catch (FevStreamException | IOException e)
        {
            closeQuietly(fileOutputStream);
            return -1;
        }
        // Wraps the already opened file stream; closing this wrapper on success is what closes the
        // file.
        FevOutputStream out = FevOutputStream.getWrappedStream(fileOutputStream);
        try
        {
            out.write(data);
            out.flushStream();
            out.close();
        }
        catch (FevStreamException | IOException e)
        {
            closeQuietly(fileOutputStream);
            return -1;
        }

        return 0;
    }

    /**
     * Returns 0 only if the asset file was actually deleted; a missing file gives -1.
     */
    public int deleteAccountAsset(FevAccountAssetID accountAssetID)
    {
        String pathName = accountAssetID.getFilePathToAssetFile();

        File file = new File(pathName);
        boolean deleted = file.delete();

        if (deleted) return 0;

        return -1;
    }

    /**
     * Resolves the file path from the asset ID and delegates to the path-based overload, which the
     * metadata listing also uses.
     */
    public FevBlobDB getAccountAsset(FevAccountAssetID accountAssetID)
    {
        String pathName = accountAssetID.getFilePathToAssetFile();

        return getAccountAsset(pathName);
    }

    /**
     * Reads in two stages: readByteArray pulls the stored byte array from the file, and
     * constructFevBLobDBFromInputStream then parses the asset from those bytes. It returns null if
     * the file cannot be opened, read or parsed, and the file stream is closed in finally either
     * way.
     */
    private FevBlobDB getAccountAsset(String pathName)
    {
        File pathFile = new File(pathName);
        pathFile.getParentFile().mkdirs();

        FevBlobDB asset = null;

        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(pathName.toString());
        }
        catch (FileNotFoundException fnf)
        {
            Log.info("Error trying to get a file input stream for asset file. [%s]", fnf);
            return null;
        }

        FevInputStream in = FevInputStream.getWrappedStream(fis);

        byte[] data = null;

        try
        {
            data = FevBlobDB.readByteArray(in);
        }
        catch (FevStreamException fse)
        {
            return null;
        }
        finally
        {
            closeQuietly(fis);
        }

        if (FevMain.getFevMain().isCloudExecution())
        {
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        FevInputStream assetDataInputStream = FevInputStream.getWrappedStream(bais);
        try {
            asset = FevBlobDB.constructFevBLobDBFromInputStream(assetDataInputStream);
        } catch (FevStreamException e)
        {
            Log.info("Error reading asset (%s): %s", pathName,e);
            return null;
        }
        return asset;
    }

    /**
     * Lists the account-level asset directory for this server, skipping subdirectories and dot
     * files, and returns metadata for each asset that reads successfully; unreadable files are
     * left out. This path is built from the FevCommonMain server number.
     */
    public ArrayList<FevAccountAssetMetaData> getAccountLevelAssetMetaDataList(FevAccountName accountName)
    {
        ArrayList<FevAccountAssetMetaData> metaDataList = new ArrayList<FevAccountAssetMetaData>();
        String assetDirectoryPath = FevInstanceDirectory.getAccountLevelAssetDatabaseDirectory(
                FevCommonMain.getCommonMain().getServerNumber(), accountName);
        File assetDirectoryFile = new File(assetDirectoryPath);
        assetDirectoryFile.mkdirs();
        File[] files = assetDirectoryFile.listFiles();
        for (File file : files)
        {
            if (file.isDirectory()) continue;
            String fileName = file.getName();
            if (fileName.startsWith(".")) continue;
            String pathName = file.getPath();
            FevBlobDB asset = getAccountAsset(pathName);
            if (asset != null)
            {
                FevAccountAssetMetaData metaData = FevAccountAssetMetaData.getMetaDataFromAsset(asset);
                metaDataList.add(metaData);
            }
        }
        return metaDataList;
    }

    /**
     * Stores a data container in its form type's list and registers its backward references at
     * once, without a transaction. For a transaction form whose node already exists at its DB
     * state, when neither the incoming form nor the node's element at index 0 is voided, a voided
     * copy of that element is stored first under the next DB state. The record's period index is
     * then aligned with the period encoded in its form code.
     */
    public void addDataFormToDatabaseImmediately(FevDataEntryTopForm dataEntryTopForm,
                                                 FevDataContainer dataContainerDestinedForFormList)
    {
        FevVersionedFormList versionedList = versionedDataFormLists.getVersionedFormList(
                dataContainerDestinedForFormList.getFormType());

        if (dataEntryTopForm.isTransaction())
        {
            FevVersionedNode node = versionedList.findNode(dataEntryTopForm.getFormCode(),
                    dataEntryTopForm.getDBState());
            if (node == null ||
                    dataEntryTopForm.isVoided())
            {
                // Node does not exist yet or the form being added is itself voided.
            }
            else
            {
                // Only the node's element at index 0 is checked; if it is already voided, no
                // further voided copy is written.
                FevVersionedElement versionedElement = node.getVersionedElements().get(0);
                if (versionedElement.isVoided())
                {
                    // Voided form for this transaction has already been written.
                }
                else
                {
                    Log.info("Adding voided transaction for : %s", dataEntryTopForm.getFormCode());
                    // Need to create another entry in the indelibase, identical to the previous one but with void=yes,
                    // and with a new DBState;
                    FevDataContainer copyDataContainer = versionedElement.getDataContainer().copy();
                    // The copy gets its own next DB state and the void flag, so it is stored as a
                    // separate version and the existing element is left as it was.
                    copyDataContainer.incrementDBState();
                    copyDataContainer.setVoided(true);
                    versionedList.addFormImmediately(copyDataContainer);
                    // Rebuild references to other existing forms.
                    FevDataEntryTopForm copyDataEntryTopForm = copyDataContainer.getDataEntryTopForm();
                    // The voided copy registers its own backward references, so the referenced
                    // forms also point at it.
                    ArrayList<FevDataFormRefHolder> dataFormRefHolders = copyDataEntryTopForm.getBackwardReferenceHolders(copyDataContainer);
                    for (FevDataFormRefHolder backRefHolder : dataFormRefHolders)
                    {
                        addBackwardReferenceImmediately(backRefHolder);
                    }
                }
            }

            // Move the record to the period index encoded in its form code, if they differ.
            FevDBState dbState = dataEntryTopForm.getDBState();
            FevString formCode = dataEntryTopForm.getFormCode();
            // Example: if the form code encodes period 3 but the record's DBState has period 2, a
            // new DBState with period 3 and the same DB version is set on both the top form and
            // the container, so the record is filed under period 3.
            int transactionPeriodFromFormCode =
                    FevSequenceCode.getPeriodIndexFromTransactionFormCode(formCode);
            if (transactionPeriodFromFormCode != dbState.getPeriodIndex())
            {
                Log.info("Form %s has form code period index %d but record is %d",
                        formCode, transactionPeriodFromFormCode, dbState.getPeriodIndex());
                FevDBState updatedDBState = new FevDBState(transactionPeriodFromFormCode, dbState.getDBVersion());
                dataEntryTopForm.setDBState(updatedDBState);
                dataContainerDestinedForFormList.setDbState(updatedDBState);
                Log.info("Form %s moved from %d to %d",formCode, dbState.getPeriodIndex(), transactionPeriodFromFormCode);
            }
        }
        // Added after the period adjustment, so the stored container carries the corrected DB
        // state, which its backward references are then built from.
        versionedList.addFormImmediately(dataContainerDestinedForFormList);
        ArrayList<FevDataFormRefHolder> dataFormRefHolders = dataEntryTopForm.getBackwardReferenceHolders(dataContainerDestinedForFormList);
        for (FevDataFormRefHolder backRefHolder : dataFormRefHolders)
        {
            addBackwardReferenceImmediately(backRefHolder);
        }
    }

    /**
     * Looks up the list for formType and returns its container for formCode as seen at dbState.
     */
    public FevDataContainer getDataContainer(FevString formType, FevString formCode, FevDBState dbState)
    {
        FevVersionedFormList formList = getDataVersionedFormList(formType);

        return formList.getDataContainer(formCode, dbState);
    }

    public FevVersionedFormList getDataVersionedFormList(FevString formType)
    {
        return versionedDataFormLists.getVersionedFormList(formType);
    }

    public FevVersionedFormList getSystemVersionedFormList()
    {
        return versionedSystemFormList;
    }

    /**
     * Transactional counterpart of addBackwardReferenceImmediately: the referenced form's node
     * must already exist at the reference's DB state, or Log.fatalDBErrorThrow is called; the
     * change is recorded in transactionNodeElements for commitTransaction.
     */
    public void addBackwardReference(FevDataFormRefHolder backRefHolder,
                                     ArrayList<FevTransactionElementReference> transactionNodeElements)
    {
        FevString referencedFormType = backRefHolder.getFormTypeOfReferencedForm();
        FevString referencedFormCode = backRefHolder.getFormCodeOfReferencedForm();
        FevVersionedNode versionedNode;
        versionedNode = versionedDataFormLists.getVersionedFormList(referencedFormType).findNode(referencedFormCode,
                backRefHolder.getDataContainerRef().getDBState());

        if (versionedNode == null)
        {
            Log.fatalDBErrorThrow("Versioned node not found in database. Form type: \""+referencedFormType+"\" "+
                    "Form code: \""+referencedFormCode+"\"");
        }

        versionedNode.addBackwardReference(backRefHolder, transactionNodeElements);
    }

    /**
     * Unlike addBackwardReference, this creates the referenced form's node when it does not exist
     * yet, so a reference can be stored before its target form has been added.
     */
    private void addBackwardReferenceImmediately(FevDataFormRefHolder backRefHolder)
    {
        FevString referencedFormType = backRefHolder.getFormTypeOfReferencedForm();
        FevString referencedFormCode = backRefHolder.getFormCodeOfReferencedForm();
        FevVersionedNode versionedNode = versionedDataFormLists.getVersionedFormList(referencedFormType)
                    .getNodeAddingNewOneIfItDoesNotExist(referencedFormCode,
                            backRefHolder.getDataContainerRef().getDBState());

        if (versionedNode == null)
        {
            FevDataContainer dataContainer =
                    backRefHolder.getDataContainerRef().getTargetDataContainer();
            FevString refFormType = dataContainer.getFormType();
            FevString refFormCode = dataContainer.getFormCode();

            Log.fatal("Versioned node not found in database. Form type: \""+
                    referencedFormType+"\" "+
                    "Form code: \""+referencedFormCode+
                    " Referred by: Form type: \""+refFormType+"\" Form code: \""+refFormCode);
        }

        versionedNode.addBackwardReferenceImmediately(backRefHolder);
    }

    /**
     * The persistence transaction is written before any in-memory element is committed, so if
     * write() throws, no element in the list is committed.
     */
    public void commitTransaction(FevIndeliPersistenceTransaction persistenceTransaction,
                                  ArrayList<FevTransactionElementReference> transactionNodeElements)
    {
        // Write persistence transaction
        persistenceTransaction.write();

        // Commit memory transactions at nodes
        for (FevTransactionElementReference elementReference : transactionNodeElements)
        {
            elementReference.element.commit();
        }
    }

    /**
     * Each call returns a new transaction bound to the data store; the system and calendar
     * variants below differ only in the store they bind.
     */
    public FevIndeliPersistenceTransaction getDataDBIndeliPersistenceTransaction()
    {
        return new FevIndeliPersistenceTransaction(this, dataIndeliStore);
    }

    public FevIndeliPersistenceTransaction getSystemDBIndeliPersistenceTransaction()
    {
        return new FevIndeliPersistenceTransaction(this, systemIndeliStore);
    }

    public FevIndeliPersistenceTransaction getCalendarDBIndeliPersistenceTransaction()
    {
        return new FevIndeliPersistenceTransaction(this, calendarIndeliStore);
    }

    /**
     * Delegates to the version controller to reserve numberVersions DB versions within periodIndex
     * and returns the long value the controller reports.
     */
    public long assignVersionRange(int periodIndex, int numberVersions)
    {
        return dataBaseVersionController.assignRangeOfDBVersions(periodIndex, numberVersions);
    }

    public long assignDirectorFormVersionRange(int numberVersions)
    {
        return dataBaseVersionController.assignRangeOfDBVersionsForDirectorForm(numberVersions);
    }

    public long assignCalendarVersions(int numberCalendarForms)
    {
        return dataBaseVersionController.assignDBVersionForCalendarForms(numberCalendarForms);
    }

    /**
     * Creates a node with a sequence-generated form code from prefix and sequenceLength in the
     * list for formType.
     */
    public FevVersionedNode createSequenceNode(FevString prefix,
                                               int sequenceLength, FevString formType, FevDBState dbState,
                                               boolean isTransaction) throws FevStreamException
    {
        FevVersionedFormList versionedList = versionedDataFormLists.getVersionedFormList(formType);

        return versionedList.createSequencedNode(prefix, sequenceLength, dbState, isTransaction);
    }

    /**
     * Transactional add: the form goes into the list for its own form type, and the changed
     * elements are collected in transactionNodeElements for commitTransaction.
     */
    public void addForm(FevDataContainer fevDataContainer,
                        ArrayList<FevTransactionElementReference> transactionNodeElements)
    {
        FevString formType = fevDataContainer.getFormType();
        FevVersionedFormList versionedList = versionedDataFormLists.getVersionedFormList(formType);
        versionedList.addForm(fevDataContainer, transactionNodeElements);
    }

    /**
     * Adds a sequenced form to a node obtained from createSequenceNode, again collecting elements
     * for the later commit.
     */
    public FevDataContainer addFormToNode(FevVersionedNode node,
                                          FevTopLevelDataEntryForm topLevelDataEntryForm,
                                          ArrayList<FevTransactionElementReference> transactionNodeElements)
            throws FevStreamException
    {
        return node.addSequenceForm(topLevelDataEntryForm, transactionNodeElements);
    }

    /**
     * Snapshot of one director-form version: its entry timestamp, its void flag and a count of 0
     * to 2 registered USB keys.
     */
    private static class DirectorInfo
    {
        private FevTimestamp entryTimestamp;
        private boolean voided;
        private int numberUSBKeys;
    }

    /**
     * For each director node, snapshots its versions in reverse element order and counts the
     * director at most once, adding that version's USB key count. A single-version director counts
     * if entered before endTimestamp. With several versions, the first non-voided version counts
     * if it lies strictly between start and end, or lies before start and is followed by one after
     * start; the final version also counts if it lies before start. Example with start Mar 1 and
     * end Apr 1: versions [Feb 10, Mar 15] count through Feb 10, because Mar 15 follows it.
     */
    public FevPair<Integer,Integer> getNumberActiveDirectorsAndUSBKeys(FevTimestamp startTimestamp,
                                                                       FevTimestamp endTimestamp)
    {
        // Assures that Indelibase is not in the process of being updated
        databaseOperationLock.proceedWithReadingWhenSafe();
        // Next, get the versioned list of director forms

        FevVersionedFormList versionedList = getDataVersionedFormList(
                FevFormAndFieldCharacteristics.DIRECTOR_FORM_TYPE);

        Iterator<FevVersionedNode> nodeIterator = versionedList.getNodeIterator();
        int activeDirectorCount = 0;
        int activeUSBKeyCount = 0;
        while (nodeIterator.hasNext())
        {
            FevVersionedNode directorNode = nodeIterator.next();
            ArrayList<FevVersionedElement> versionedElements = directorNode.getVersionedElements();
            // Collect the versioned elements in reverse order
            ArrayList<DirectorInfo> nodeData = new ArrayList<>();
            // Walking backwards means nodeData index 0 holds the node's last element, and "next"
            // below means the element before it in the node.
            for (int index=versionedElements.size()-1; index>=0; index--)
            {
                FevVersionedElement versionedElement = versionedElements.get(index);
                FevDataContainer dataContainer = versionedElement.getDataContainer();
                FevDataEntryForm dataEntryForm = dataContainer.getDataEntryTopForm();
                FevTimestampField entryTimestampField =
                        (FevTimestampField) dataEntryForm.getFieldFromForm(
                                FevFormAndFieldCharacteristics.FIELD_LABEL_ENTRY_TIMESTAMP);
                FevTimestamp entryTimestamp = entryTimestampField.getTimestamp();
                FevTopLevelDataEntryForm topLevelDataEntryForm = (FevTopLevelDataEntryForm) dataEntryForm;
                boolean voided = topLevelDataEntryForm.isVoided();
                FevDescription usbField = (FevDescription) dataEntryForm.getFieldFromForm(
                        FevFormAndFieldCharacteristics.DIRECTOR_USBKEY_LABEL);
                FevDescription backupUSBField = (FevDescription) dataEntryForm.getFieldFromForm(
                        FevFormAndFieldCharacteristics.DIRECTOR_BACKUP_USBKEY_ID_LABEL);
                int numberUSBKeys = 0;
                // One key per non-empty primary or backup USB key field, so each version counts 0,
                // 1 or 2 keys.
                if (usbField.getInternalStringValue().length()>0) numberUSBKeys++;
                if (backupUSBField.getInternalStringValue().length()>0) numberUSBKeys++;

                DirectorInfo directorInfo = new DirectorInfo();
                directorInfo.entryTimestamp = entryTimestamp;
                directorInfo.voided = voided;
                directorInfo.numberUSBKeys = numberUSBKeys;
                nodeData.add(directorInfo);
            }

            if (nodeData.size()==0)
            {
                return new FevPair<Integer, Integer>(0,0);
            }
            else if (nodeData.size()==1)
            {
                DirectorInfo directorInfo = nodeData.get(0);
                if (directorInfo.entryTimestamp.compareTo(endTimestamp)<0)
                {
                    activeDirectorCount++;
                    activeUSBKeyCount += directorInfo.numberUSBKeys;
                }
            }
            else
            {
                for (int index=0; index<nodeData.size(); index++)
                {
                    DirectorInfo probeDirectorInfo = nodeData.get(index);
                    FevTimestamp entryTimestamp = probeDirectorInfo.entryTimestamp;
                    if (!probeDirectorInfo.voided)
                    {
                        boolean active =
                                entryTimestamp.compareTo(startTimestamp) > 0 &&
                                        entryTimestamp.compareTo(endTimestamp) < 0;
                        if (index == nodeData.size() - 1)
                        {
                            active = active || entryTimestamp.compareTo(startTimestamp) < 0;
                        }
                        else
                        {
                            active = active ||
                                    (entryTimestamp.compareTo(startTimestamp)<0 &&
                                    nodeData.get(index + 1).entryTimestamp.compareTo(startTimestamp) > 0);
                        }
                        if (active)
                        {
                            activeDirectorCount++;
                            activeUSBKeyCount += probeDirectorInfo.numberUSBKeys;
                            // break stops after the first matching version, so a director is never
                            // counted twice.
                            break;
                        }
                    }
                }
            }
        }

        return new FevPair<Integer,Integer>(activeDirectorCount, activeUSBKeyCount);
    }
    
    /**
     * Builds one billing database per director node, holding a billing entry for every version in
     * reverse element order; voided versions are included, and no time window is applied.
     */
    public ArrayList<FevDirectorBillingDatabase> getDirectorBillingDatabase()
    {
    	ArrayList<FevDirectorBillingDatabase> directorBillingDatabases = new ArrayList<FevDirectorBillingDatabase>();

        // Assures that Indelibase is not in the process of being updated
        databaseOperationLock.proceedWithReadingWhenSafe();
        // Next, get the versioned list of director forms

        FevVersionedFormList versionedList = getDataVersionedFormList(
                FevFormAndFieldCharacteristics.DIRECTOR_FORM_TYPE);

        Iterator<FevVersionedNode> nodeIterator = versionedList.getNodeIterator();
        int activeDirectorCount = 0;
        int activeUSBKeyCount = 0;
        while (nodeIterator.hasNext())
        {
        	FevDirectorBillingDatabase directorBillingDatabase = new FevDirectorBillingDatabase();
            FevVersionedNode directorNode = nodeIterator.next();
            ArrayList<FevVersionedElement> versionedElements = directorNode.getVersionedElements();
            // Walk the versioned elements in reverse order
            for (int index=versionedElements.size()-1; index>=0; index--)
            {
                FevVersionedElement versionedElement = versionedElements.get(index);
                FevDataContainer dataContainer = versionedElement.getDataContainer();
                FevDataEntryForm dataEntryForm = dataContainer.getDataEntryTopForm();
                FevTimestampField entryTimestampField =
                        (FevTimestampField) dataEntryForm.getFieldFromForm(
                                FevFormAndFieldCharacteristics.FIELD_LABEL_ENTRY_TIMESTAMP);
                FevTimestamp entryTimestamp = entryTimestampField.getTimestamp();
                FevTopLevelDataEntryForm topLevelDataEntryForm = (FevTopLevelDataEntryForm) dataEntryForm;
                boolean voided = topLevelDataEntryForm.isVoided();
                FevDescription usbField = (FevDescription) dataEntryForm.getFieldFromForm(
                        FevFormAndFieldCharacteristics.DIRECTOR_USBKEY_LABEL);
                FevDescription backupUSBField = (FevDescription) dataEntryForm.getFieldFromForm(
                        FevFormAndFieldCharacteristics.DIRECTOR_BACKUP_USBKEY_ID_LABEL);
                int numberUSBKeys = 0;
                if (usbField.getInternalStringValue().length()>0) numberUSBKeys++;
                if (backupUSBField.getInternalStringValue().length()>0) numberUSBKeys++;
                
                FevDirectorBillingInfo directorInfo = new FevDirectorBillingInfo(voided, numberUSBKeys, entryTimestamp);
                directorBillingDatabase.addDirectorBillingInfo(directorInfo);
            }
            directorBillingDatabases.add(directorBillingDatabase);
        }
        
        return directorBillingDatabases;
    }

    /**
     * Sums the sizes of all data form lists after waiting for the operation lock.
     */
    public int getNumberDataForms(FevTimestamp timestampOfEndOfPreviousMonth)
    {
        // Assures that Indelibase is not in the process of being updated
        databaseOperationLock.proceedWithReadingWhenSafe();

        int totalNumberForms = 0;
        ArrayList<FevVersionedFormList> formLists = versionedDataFormLists.getAllFormLists();

        for (FevVersionedFormList formList : formLists)
        {
            totalNumberForms += formList.size();
        }

        return totalNumberForms;
    }

    /**
     * Uses a DB state with the maximum period index and the last assigned DB version, so the
     * director form stack reflects the latest versions across all periods. Forms entered after the
     * cutoff are skipped, and each remaining form adds one for a non-empty primary key field and
     * one for a non-empty backup key field; for example, a form with both fields filled adds 2.
     */
    public int getNumberRegisteredSecurityKeysFromLastMonth(FevTimestamp timestampOfEndOfPreviousMonth)
    {
        FevDBState dbState = new FevDBState(Integer.MAX_VALUE, dataBaseVersionController.getLastDBVersionAssigned());
        // Next, get the form stack for director forms

        // Assures that Indelibase is not in the process of being updated
        databaseOperationLock.proceedWithReadingWhenSafe();
        FevVersionedFormList versionedList = getDataVersionedFormList(FevFormAndFieldCharacteristics.DIRECTOR_FORM_TYPE);
        FevFormStack formStack = versionedList.getFormStack(dbState, false);
        
        Iterator<FevFormContainer> iterator = formStack.iterator();
        int numberRegisteredYubiKeys = 0;
        while (iterator.hasNext())
        {
            FevFormContainer formContainer = iterator.next();
            FevDataEntryForm dataEntryForm  = formContainer.getDataEntryForm();
            // Skip data entry forms entered after the indicated timestamp
            FevTimestampField entryTimestampField =
                    (FevTimestampField) dataEntryForm.getFieldFromForm(
                            FevFormAndFieldCharacteristics.FIELD_LABEL_ENTRY_TIMESTAMP);
            FevTimestamp timestamp = entryTimestampField.getTimestamp();
            // Forms entered exactly at the cutoff are still counted; only later timestamps are
            // skipped.
            if (timestamp.compareTo(timestampOfEndOfPreviousMonth) > 0)
            {
                continue;
            }
            FevDescription yubiKeyID =
                    (FevDescription) dataEntryForm.getFieldFromForm(
                            FevFormAndFieldCharacteristics.DIRECTOR_USBKEY_LABEL);
            if (yubiKeyID.getInternalStringValue().length() > 0)
                numberRegisteredYubiKeys++;


            FevDescription backupYubiKeyID =
                    (FevDescription)dataEntryForm.getFieldFromForm(
                            FevFormAndFieldCharacteristics.DIRECTOR_BACKUP_USBKEY_ID_LABEL);
            if (backupYubiKeyID.getInternalStringValue().length() > 0)
                numberRegisteredYubiKeys++;
        }


        return numberRegisteredYubiKeys;
    }

    /**
     * Returns one pair per director group visible at dbState: the group's form code parsed as an
     * integer, and the procedure statement from its onLogin field as returned by
     * FevDirectorGroupInfo.
     */
    public ArrayList<FevPair<Integer,FevProcedureStatement>> getListOfAllDirectorGroupsWithProcedureStatement(FevDBState dbState)
    {
        // First, get iterator with all forms for director group

        FevVersionedFormList versionedList = getDataVersionedFormList(FevFormAndFieldCharacteristics.DIRECTOR_GROUP_FORM_TYPE);
        FevFormStack formStackOfDirectorGroupForms = versionedList.getFormStack(dbState, true);

        // Then, extract procedure statement from onLogin field in each director group and construct list of pairs
        // containing the director group code and the procedure statement in it.
        ArrayList<FevPair<Integer,FevProcedureStatement>> listOfDirectorGroups = new ArrayList<FevPair<Integer,FevProcedureStatement>>();
        Iterator<FevFormContainer> iterator = formStackOfDirectorGroupForms.iterator();
        while (iterator.hasNext())
        {
            FevFormContainer formContainer = iterator.next();

            FevDataEntryTopForm dataEntryTopForm = formContainer.getDataEntryTopForm();
            FevString directorGroupCodeString  = dataEntryTopForm.getFormCode();
            // Integer.valueOf throws NumberFormatException if a director group form code is not
            // numeric.
            int directorGroupCode  = Integer.valueOf(directorGroupCodeString.toString());
            FevDirectorGroupInfo directorGroupInfo = new FevDirectorGroupInfo((FevTopLevelDataEntryForm) dataEntryTopForm);
            FevProcedureStatement loginProcedure = directorGroupInfo.getOnLoginProcedureStatement();
            listOfDirectorGroups.add(new FevPair(directorGroupCode, loginProcedure));
        }

        return listOfDirectorGroups;
    }
}
