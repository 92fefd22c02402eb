package com.lanrevel.database.central;

import com.lanrevel.database.central.indelibase.FevIndeliTransaction;
import com.lanrevel.database.central.lock.FevWaitLockManager;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.ListIterator;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Controller for issuing and tracking of data base versions.
 */
public class FevDataBaseVersionController extends FevObject {

  /**
   * The last possible version number.
   */
  public static final long MAX_DBVERSIONS = 1000000000000L;

  /**
   * Number of versions reserved below the starting data form version for master forms.
   */
  private static final int MASTER_FORM_LACUNA_ALLOWANCE = 10000;

  /**
   * First ever version issued for a data form/master form.
   */
  private static final long STARTING_DBVERSION = 1000000;

  /**
   * The 10,000 versions below the starting version are reserved for master forms.
   */
  public static final long STARTING_MASTERFORM_DBVERSION = STARTING_DBVERSION - MASTER_FORM_LACUNA_ALLOWANCE;

  /**
   * First ever version issued for a director form.
   */
  public static final long DIRECTOR_FORM_STARTING_DB_VERSION = 100000;

  /**
   * First ever version issued for a director master form.
   */
  public static final long DIRECTOR_MASTER_FORM_STARTING_DB_VERSION = 99000;

  /**
   * The most recent database version assigned.
   */
  private long lastDBVersionAssigned = STARTING_DBVERSION;

  /**
   * The most recent director version assigned.
   */
  private long lastDirectorVersionAssigned = DIRECTOR_FORM_STARTING_DB_VERSION;

  /**
   * The most recent director master form version assigned.
   */
  private long lastDirectorMasterFormVersionAssigned = DIRECTOR_MASTER_FORM_STARTING_DB_VERSION;

  /**
   * List of currently issued but not processed transactions.
   */
  private ArrayList<Long> issuedDBVersionBases;

  /**
   * Semaphore for db version controller database version counter.
   */
  private ReentrantLock
    dbVersionControllerLock = new ReentrantLock();

  /**
   * Wait lock for waiting on the commit of a database version
   */
  private FevWaitLockManager<Long> versionWaitLockManager =
    new FevWaitLockManager<>();

  /**
   * Creates an instance of the FevDataBaseVersionController.
   */
  public FevDataBaseVersionController() {
    // issuedDBVersionBases holds the base of every range issued through assignRangeOfDBVersions
    // until closeOutIssuedDBVersions removes it.
    issuedDBVersionBases = new ArrayList<>();
  } // Constructor

  /**
   * Raises the last assigned version to the given version if it is higher.
   *
   * @param dbVersion the db Version number
   */
  public void addVersion(long dbVersion) {
    // Only raises the counter. An equal or lower version is ignored, so registering versions out
    // of order never moves it backward.
    dbVersionControllerLock.lock();
    try {
      if (dbVersion > lastDBVersionAssigned)
        lastDBVersionAssigned = dbVersion;
    } finally {
      dbVersionControllerLock.unlock();
    } // try/finally
  } // public void addVersion(long dbVersion)

  /**
   * Get last db version assigned
   *
   * @return dbVersion
   */
  public long getLastDBVersionAssigned() {
    return lastDBVersionAssigned;
  } // public long getLastDBVersionAssigned()

  /**
   * Gets the current database version, which is the last version assigned.
   *
   * @param periodIndex the period index of the last thing updated
   * @return dbVersion
   */
  public long getCurrentDatabaseVersion(int periodIndex) {
    dbVersionControllerLock.lock();
    try {
      return lastDBVersionAssigned;

    } finally {
      dbVersionControllerLock.unlock();
    } // try/finally
  } // public long getCurrentDatabaseVersion(int periodIndex)

  /**
   * This method allows master forms to be processed on central and kept at the same version as
   * the client.
   *
   * @param dbState the version
   */
  public void registerMasterFormVersion(FevDBState dbState) {
    addVersion(dbState.getDBVersion());
  } // registerMasterFormVersion(FevDBState dbState)

  /**
   * Checks if a dbVersion is legal for a director form.
   *
   * @param dbVersion the dbVersion
   * @return result true if is between 100,000 and 1,000,000
   */
  public boolean isLegalDirectorDBVersion(long dbVersion) {
    // The bounds equal DIRECTOR_FORM_STARTING_DB_VERSION and STARTING_DBVERSION, so 999,999 is
    // legal and 1,000,000 is not.
    return dbVersion >= DIRECTOR_FORM_STARTING_DB_VERSION && dbVersion < STARTING_DBVERSION;
  } // isLegalDirectorDBVersion(long dbVersion)

  /**
   * This method allows data forms to be processed on central and kept at the same version as
   * the client.
   *
   * @param dbState the version
   */
  public void registerDataFormVersion(FevDBState dbState) {
    addVersion(dbState.getDBVersion());
  } // registerDataFormVersion(FevDBState dbState)

  /**
   * Register a director form version for the database. The given version becomes the
   * last director form version assigned.
   *
   * @param dbState the db state
   */
  public void registerDirectorFormVersion(FevDBState dbState) {

    // Unlike addVersion, this overwrites the director counter unconditionally, so a lower version
    // moves it backward.
    lastDirectorVersionAssigned = dbState.getDBVersion();

  } // public void registerDirectorFormVersion(FevDBState dbState)

  /**
   * registerDirectorMasterFormVersion.
   *
   * @param dbState the db state
   */
  public void registerDirectorMasterFormVersion(FevDBState dbState) {
    lastDirectorMasterFormVersionAssigned = dbState.getDBVersion();
  }

  /**
   * getNextDirectorFormVersion.
   *
   * @return long
   */
  public long getNextDirectorFormVersion() {
    dbVersionControllerLock.lock();
    try {
      // Starting from 100,000, the first version handed out is 100,001.
      long nextVersion = lastDirectorVersionAssigned + 1;
      lastDirectorVersionAssigned = nextVersion;
      return nextVersion;
    } finally {
      dbVersionControllerLock.unlock();
    } // try/finally
  } // getNextDirectorFormVersion()

  /**
   * isDirectorFormVersion.
   *
   * @param dbVersion the db version
   * @return a boolean.
   */
  private boolean isDirectorFormVersion(long dbVersion) {
    // The director form range runs from 100,000 up to but excluding 990,000
    // (STARTING_MASTERFORM_DBVERSION). Director master form versions start at 99,000, below this
    // range, so they are not treated as director form versions.
    return DIRECTOR_FORM_STARTING_DB_VERSION <= dbVersion &&
      dbVersion < STARTING_MASTERFORM_DBVERSION;
  } // private boolean isDirectorFormVersion(long dbVersion)

  /**
   * Get the new director master form version.
   *
   * @return long
   */
  public long getNewDirectorMasterFormVersion() {
    dbVersionControllerLock.lock();
    try {
      // This is a pre-increment, so the first version returned is 99,001, not the starting value.
      return ++lastDirectorMasterFormVersionAssigned;
    } finally {
      dbVersionControllerLock.unlock();
    } // try/finally
  } // public long getNewDirectorMasterFormVersion()

  /**
   * Gets a new master form database version.
   *
   * @param periodIndex the period index of the last thing updated
   * @return long
   */
  public long getNewMasterFormVersion(int periodIndex) {

    dbVersionControllerLock.lock();
    try {
      // The lock is reentrant, so taking it again inside assignRangeOfDBVersions does not
      // deadlock. The version is a one-element range recorded as issued, so it must later be
      // closed out.
      return assignRangeOfDBVersions(periodIndex, 1);
    } finally {
      dbVersionControllerLock.unlock();
    } // try/finally
  } // public long getNewMasterFormVersion()

  /**
   * Gets the last database version assigned.
   *
   * @param periodIndex the period index of the last thing updated
   * @return long
   */
  public long getNextMasterFormVersion(int periodIndex) {

    dbVersionControllerLock.lock();
    try {
      // This does not advance the counter. It returns the same value as getCurrentDatabaseVersion.
      return lastDBVersionAssigned;
    } finally {
      dbVersionControllerLock.unlock();
    } // try/finally

  } // public long getNextMasterFormVersion()

  /**
   * Gets a range of legal FormeverDataBase version numbers.
   *
   * @param periodIndex  not used
   * @param numberVersions the number of versions needed
   * @return base version from range obtained
   */
  public long assignRangeOfDBVersions(int periodIndex, int numberVersions) {
    dbVersionControllerLock.lock();
    try {
      // Every base handed out here stays in issuedDBVersionBases until closeOutIssuedDBVersions
      // removes it.
      long baseOfRange = getNextDBVersionRangeBase(numberVersions);
      issuedDBVersionBases.add(baseOfRange);
      return baseOfRange;
    } finally {
      dbVersionControllerLock.unlock();
    } // try/finally
  } // public long assignRangeOfDBVersions(int periodIndex, int numberVersions)

  /**
   * Gets a range of legal database version numbers for a director form.
   *
   * @param numberVersions the number of versions needed
   * @return base version from range obtained
   */
  public long assignRangeOfDBVersionsForDirectorForm(int numberVersions) {
    dbVersionControllerLock.lock();
    try {
      // Director ranges come from the separate director counter and are never recorded as issued.
      // That is why closeOutIssuedDBVersions ignores director form versions. Example: last 100,010
      // and 5 versions gives base 100,011 and leaves last at 100,015.
      long baseOfRange = lastDirectorVersionAssigned + 1;
      lastDirectorVersionAssigned += numberVersions;
      return baseOfRange;
    } finally {
      dbVersionControllerLock.unlock();
    } // try/finally
  } // assignRangeOfDBVersionsForDirectorForm(int numberVersions)

  /**
   * Assign dbVersion for calendar forms.
   * The range of db versions assigned does not correspond
   * to the range of data point dates.  So the assignment of
   * values is simple and does not require consulting a table
   * range.
   *
   * @param numberCalendarForms the number calendar forms to insert
   * @return the default db version
   */
  public long assignDBVersionForCalendarForms(int numberCalendarForms) {
    dbVersionControllerLock.lock();
    try {
      // Unlike assignRangeOfDBVersions, the base is not added to the issued list, so there is
      // nothing to close out for it.
      return getNextDBVersionRangeBase(numberCalendarForms);
    } finally {
      dbVersionControllerLock.unlock();
    } // try/finally

  } // public long assignDBVersionForCalendarForms(int numberCalendarForms)

  /**
   * Gets the next range of numberVersions of consecutive version number values.
   *
   * @param numberVersions the size of the range
   * @return long
   */
  private long getNextDBVersionRangeBase(int numberVersions) {
    // Callers must hold dbVersionControllerLock. Example: last 1,000,000 and 5 versions returns
    // 1,000,001 and leaves last at 1,000,005, reserving 1,000,001 through 1,000,005. With 0
    // versions the base is returned but not consumed, so the next call returns the same base.
    long nextVersionBase = lastDBVersionAssigned + 1;
    lastDBVersionAssigned += numberVersions;
    return nextVersionBase;
  } // private long getNextDBVersionRangeBase()

  /**
   * Remove version block from issued versions list.
   *
   * @param issuedVersionBase the issued version base
   */
  public void closeOutIssuedDBVersions(long issuedVersionBase) {
    dbVersionControllerLock.lock();
    try {
      // Director form bases are never added to the list, so searching for them would always end in
      // the not-found log.
      if (isDirectorFormVersion(issuedVersionBase))
        return; // Don't record anything for director form fevs

      ListIterator<Long> iterator = issuedDBVersionBases.listIterator();
      long previousIssuedVersionBase;
      while (iterator.hasNext()) {
        Long previouslyIssuedVersionBaseLong = iterator.next();

        previousIssuedVersionBase = previouslyIssuedVersionBaseLong.longValue();
        // Only the first matching entry is removed. Bases from ranges of at least one version are
        // distinct, so each appears once.
        if (previousIssuedVersionBase == issuedVersionBase) {
          iterator.remove();
          return;
        } // if
      } // while

      // Reached for a base that was never issued through assignRangeOfDBVersions or was already
      // closed out.
      Log.fatal("Issued version not found in list of issued versions :" +
        issuedVersionBase);

    } finally {
      dbVersionControllerLock.unlock();
    } // try/finally
  } // public void closeOutIssuedDBVersions(long issuedVersionBase)

  /**
   * Schedule a commit to the database as specified in an indeliTransaction. Currently
   * does nothing.
   *
   * @param indeliTransaction the indeli transaction
   */
  public void scheduleCommit(FevIndeliTransaction indeliTransaction) {
    return;
  } // scheduleCommit(FevIndeliTransaction indeliTransaction)

} // class FevDataBaseVersionController
