/*
 * Builds the file system paths for a server's root, accounts, instance directories, databases,
 * logs, assets and restore points by joining the constants below with FILE_SEPARATOR, and adds
 * helpers that create, check, list and delete directories. Paths depend on shared singleton state:
 * the root directory comes from FevCommonMain, and the server number and account name come from
 * FevMain, with TEST_ACCOUNT_NAME used during test execution. FevLocalMain's local debug mode
 * switches where the database directory is found. Many paths come in pairs: one form takes a
 * server number and account name, and an "on this server" form fills both from that state. Only
 * the ensure, list, read and delete helpers go to the disk.
 */
package com.lanrevel.fevmain.initialization;

import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevmain.FevActivationKey;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevmain.FevMain;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevDateTimeFormat;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds only static constants and static methods, so there is no per-object state; every result is
 * derived from its arguments or from the singletons at the moment of the call.
 */
public class FevInstanceDirectory
{
/**
 *	Main Directory Structure
 *
 *	root directory
 *			server-N
 *					accounts
 *						account-<URL-encoded account name>
 *								instanceDirectory(formever0) -NOTE instance directory name differs for restore points (formever_<name>)
 *
 *			environment.data, swarm_directory, update signal and restart signal files live in the root directory
 *
 */


//																								 CONSTANTS

public static final String FILE_SEPARATOR = File.separator;                                    // Needed for establishing the operating system dependent directory string delimitor
public static final FevString PRIVATE_ACCOUNT_NAME = new FevString("PRIVATE_ACCOUNT");
public final static String LOCAL_PROPERTIES_FILE_NAME = "localproperties.prop";
public final static String INSTANCE_PROPERTIES_FILE_NAME = "instanceproperties.prop";      // One of these files is present in each instance
public final static String PRIVATE_SERVER_LOCKING_FILE = "privateServer";

/**
 * Joined directly with a number to name a server directory, so server 2 becomes "server-2"
 * directly under the root.
 */
public final static String SERVER_NUMBER_PREFIX = "server-";
public final static String ACCOUNT_NAME_TERMINATION_PREFIX = "terminated-";
/**
 * Followed by the URL-encoded account name to form an account directory name;
 * getAccountListFromDisk recognizes account directories by this prefix and strips it off again to
 * recover the name.
 */
public final static String ACCOUNT_NAME_PREFIX = "account-";
public final static String FORMEVER_INSTANCE_DIRECTORY_PREFIX = "formever";      // Each instance directory begins with this string.
public final static String FORMEVER_INSTANCE_DIRECTORY = FORMEVER_INSTANCE_DIRECTORY_PREFIX + "0";   // default instance directory of an account
/**
 * Sits inside an instance directory; the database files, the lock directory, assets, suspense
 * files and third-party services are all placed beneath it.
 */
public final static String DATABASE_DIRECTORY = "indelibase";

public final static String UPDATE_SIGNAL_FILE_NAME = "updatesignal";
public final static String ACTIVE_SERVER_SIGNAL_FILE_PREFIX = "activeserversignal";
public final static String RESTART_SIGNAL_FILE_NAME = "restartsignal";
public final static String BACKUP_NEEDS_RESTORATION_SIGNAL_FILE_PREFIX = "backupNeedsRestoration";


/**
 * Starts and ends with a separator, so getProceduresDirectory appends it straight to the instance
 * path and the result ends with a separator.
 */
protected final static String PROCEDURES_DIRECTORY = FILE_SEPARATOR + "dev" + FILE_SEPARATOR + "procedures" + FILE_SEPARATOR;
/**
 * Like PROCEDURES_DIRECTORY, it carries its own leading and trailing separators and is appended
 * without adding another.
 */
protected final static String EXTENSIONS_DIRECTORY = FILE_SEPARATOR + "extensions" + FILE_SEPARATOR;
public final static String CENTRAL_REPORT_DIRECTORY = "reports";
public final static String CENTRAL_EXPORT_DIRECTORY = "exports";

protected final static String CLOUD_LOG_FILE_PREFIX = "log-";
protected final static String LOG_DIRECTORY = "logs";
protected final static String LOCK_DIRECTORY = "locks";


public final static String ACCOUNTS_DIRECTORY = "accounts";
public final static String ACCOUNT_HISTORY_DIRECTORY = "accounthistory";
/**
 * Account history file names are this prefix followed by the nine-digit number from
 * getEncodedAccountEventNumber.
 */
public final static String ACCOUNT_HISTORY_PREFIX = "ah";
public final static String ACCOUNT_HISTORY_REGISTRATION_DIRECTORY = "registration";
public final static String REGISTRATION_EVENT_PREFIX = "registration-";
public final static String CC_UPDATE_EVENT_PREFIX = "ccupdate-";
/**
 * Added to an event number before it is turned into text, so that dropping the leading digit
 * leaves a zero-padded nine-digit string.
 */
public final static int ACCOUNT_HISTORY_PRE_PAD_CONSTANT = 1000000000;


public final static String DIRECTOR_PROPERTIES_DIRECTORY = "directorproperties";

/**
 * The three store files share one database directory; getIndeliStorePathName selects one of them
 * by type code 0, 1 or 2.
 */
public final static String DB_DATA_FILE_NAME = "IndeliStoreData.ib";
public final static String DB_SYSTEM_FILE_NAME = "IndeliStoreSystem.ib";
public final static String DB_CALENDAR_FILE_NAME = "IndeliStoreCalendar.ib";

public final static String DB_DATA_FILE_SHORT_NAME = "dat";
public final static String DB_SYSTEM_FILE_SHORT_NAME = "sys";
public final static String DB_CALENDAR_FILE_SHORT_NAME = "cal";

/**
 * Appended after a director number string to name that director's properties file, so "7" gives
 * "7CLIENT_STATE".
 */
public final static String PERSISTENT_PROPERTY_FILE_SUFFIX = "CLIENT_STATE";
public final static String LOCAL_PROPERTY_FILE_NAME = "localprop";

/**
 * Substituted for the real account name by getAccountName during test execution, and used by
 * getPathToDatabaseDirectory when no FevMain exists.
 */
public final static FevAccountName TEST_ACCOUNT_NAME = new FevAccountName("TestAccount");



private final static String UPDATE_DIRECTORY_NAME = "update";              // used for request stores
private final static String ENVIRONMENT_DATA_FILE_NAME = "environment.data";
private final static String SWARM_DIRECTORY_FILE_NAME = "swarm_directory";
private final static String REGISTRATION_REQUEST_STORE_FILE_NAME = "reg_requests";
private final static String ACCOUNT_SERVICES_OPERATIONS_STORE_FILE_NAME = "account_services_operations";
private final static String MAIL_REQUEST_STORE_FILE_NAME = "mail_requests";
private final static String BACKUP_SERVICES_STORE_FILE_NAME = "backup_services";
private final static String BACKUP_HANDLER_STORE_FILE_PREFIX = "backup_handler_operations_";
/**
 * Placed unencoded after the instance prefix and underscore, ahead of the URL-encoded timestamp,
 * in automatic restore point directory names.
 */
private final static String AUTO_RESTORE_POINT_PREFIX = "auto()";


public final static String BOOKS_DIRECTORY_NAME = "books";

public final static String ASSETS_DIRECTORY_NAME = "assets";
public final static String THIRD_PARTY_SERVICES_DIRECTORY_NAME = "thirdparty";
public final static String THIRD_PARTY_SERVICES_FILE_NAME = "services";
public final static String SUSPENSE_DIRECTORY_NAME = "suspense";

/**
 * Form assets are split further into one subdirectory per URL-encoded form type, as built by
 * getFormAssetDatabaseDirectory.
 */
private final static String FORM_ASSETS_SUBDIRECTORY_NAME = "form";
private final static String ACCOUNT_LEVEL_ASSETS_SUBDIRECTORY_NAME = "account";

private final static String FORM_KITS_ASSETS_DIRECTORY_NAME = "formkits";
private final static String DICTIONARIES_ASSETS_DIRECTORY_NAME = "dictionaries";
private final static String STARTUP_DICTIONARY_ASSETS_DIRECTORY_NAME = "startup_dictionary";



//																				 DIRECTORY NAME STUFF

public static String getPathToServerDirectory( int serverNumber )    {
	// Root plus separator plus the server directory name; for example, a root of /r and server 2
	// give /r/server-2 on a system whose separator is "/".
	return FevCommonMain.getCommonMain().getRootDirectory() + FILE_SEPARATOR + getServerDirectoryName( serverNumber );
	}


public static String getServerDirectoryName( int serverNumber )    {
	return SERVER_NUMBER_PREFIX + serverNumber;
	}



/**
 * Always uses server 0 and the default instance directory, whatever server is running;
 * startingDirectory takes the place of the configured root.
 */
public static String getPathToDatabaseInGivenDirectory(String startingDirectory, FevAccountName accountName) {
	return startingDirectory
					+ FILE_SEPARATOR + SERVER_NUMBER_PREFIX + "0"
					+ FILE_SEPARATOR + ACCOUNTS_DIRECTORY
					+ FILE_SEPARATOR + ACCOUNT_NAME_PREFIX + accountName.encodeForURL()
					+ FILE_SEPARATOR + FORMEVER_INSTANCE_DIRECTORY
					+ FILE_SEPARATOR + DATABASE_DIRECTORY;
	}


/**
 * Built on getPathToAccountInGivenDirectory, so it also always points at server 0 under the given
 * starting directory.
 */
public static String getPathToFormeverInstanceInGivenDirectory(String startingDirectory, FevAccountName accountName) {
	return getPathToAccountInGivenDirectory(startingDirectory,accountName)
					+ FILE_SEPARATOR + FORMEVER_INSTANCE_DIRECTORY;
	}


public static String getPathToFormeverInstancePropertiesInGivenDirectory(String startingDirectory, FevAccountName accountName) {
	return getPathToFormeverInstanceInGivenDirectory(startingDirectory,accountName)
								+ FILE_SEPARATOR + INSTANCE_PROPERTIES_FILE_NAME;
	}

/**
 * Unlike the given-directory form, this one is rooted at the configured root and takes the server
 * number as an argument.
 */
public static String getPathToFormeverInstancePropertiesInFormeverInstance(int serverNumber, FevAccountName accountName) {
	return getPathToFormeverInstance(serverNumber,  accountName)
								+ FILE_SEPARATOR + INSTANCE_PROPERTIES_FILE_NAME;
	}




/**
 * Same layout as getPathToAccountDirectory, but rooted at startingDirectory and fixed to server 0.
 */
public static String getPathToAccountInGivenDirectory(String startingDirectory, FevAccountName accountName) {
	return  startingDirectory
			+ FILE_SEPARATOR + SERVER_NUMBER_PREFIX + "0"
			+ FILE_SEPARATOR + ACCOUNTS_DIRECTORY
			+ FILE_SEPARATOR + ACCOUNT_NAME_PREFIX + accountName.encodeForURL();
	}


private static int getServerNumber() {
	// Read from the FevMain singleton on every call, so the "this server" paths follow any change
	// to it.
	return FevMain.getFevMain().getServerNumber();
	}


private static FevAccountName getAccountName() {
	// During test execution only the account name is replaced; every "this server" path therefore
	// lands in the test account's directory on the real server number.
	if ( FevMain.getFevMain().isTestExecution() == true ) {		// serverNumber is still available for test execution, so only fool with accountName
		return TEST_ACCOUNT_NAME;
		}
	else {
		return FevMain.getFevMain().getAccountName();
		}
	}


public static String getUpdateDirectory() {                 // Update utility files are maintained in this directory
	return FevCommonMain.getCommonMain().getRootDirectory() + FILE_SEPARATOR + UPDATE_DIRECTORY_NAME;
	}


public static String getUpdateSignalPath() {                 // path of the update signal file
	return FevCommonMain.getCommonMain().getRootDirectory() + FILE_SEPARATOR + UPDATE_SIGNAL_FILE_NAME;
	}

public static String getRestartSignalPath() {                 // path of the restart signal file
	return FevCommonMain.getCommonMain().getRootDirectory() + FILE_SEPARATOR + RESTART_SIGNAL_FILE_NAME;
	}



/**
 * A fixed absolute path with "/" separators, independent of the configured root and of
 * FILE_SEPARATOR.
 */
public static String getFormeverJarDirectory() {
	return "/formever/update" ;
	}


/**
 * Also a fixed absolute path, independent of the root directory.
 */
public static String getJarSourceForUtility() {
	return "/home/builder/formeverbuild";
	}



//																				 RUNTIME DATA STUFF


public static String getEnvironmentVariablesFilePath() {
	// Delegates to the overload that takes an explicit root, passing the common main's root
	// directory.
	return getEnvironmentVariablesFilePath( FevCommonMain.getCommonMain().getRootDirectory() );
	}


public static String getSwarmDirectoryFilePath() {
	return getSwarmDirectoryFilePath( FevCommonMain.getCommonMain().getRootDirectory() );
	}


public static String getEnvironmentVariablesFilePath( String root ) {
	return  root + FILE_SEPARATOR + ENVIRONMENT_DATA_FILE_NAME;                                  
	}


/**
 * Explicit-root form, usable with a root other than the configured one.
 */
public static String getSwarmDirectoryFilePath( String root ) {
	return  root + FILE_SEPARATOR + SWARM_DIRECTORY_FILE_NAME;                                  
	}



public static String getCloudJarFileDirectory() {
	return FevCommonMain.getCommonMain().getRootDirectory() + FILE_SEPARATOR + "dev";
	}


/**
 * The request and operation store files are all kept together in the update directory under the
 * root.
 */
public static String getRegistrationRequestStoreFilePath()     {
	return getUpdateDirectory() + FILE_SEPARATOR + REGISTRATION_REQUEST_STORE_FILE_NAME;
	}


public static String getAccountServicesOperationsStoreFilePath()     {
	return getUpdateDirectory() + FILE_SEPARATOR + ACCOUNT_SERVICES_OPERATIONS_STORE_FILE_NAME;
	}

public static String getMailRequestStoreFilePath()     {
	return getUpdateDirectory() + FILE_SEPARATOR + MAIL_REQUEST_STORE_FILE_NAME;
	}


public static String getBackupServicesStoreFilePath()     {
	return getUpdateDirectory() + FILE_SEPARATOR + BACKUP_SERVICES_STORE_FILE_NAME;
	}


/**
 * The store ID is appended as-is to the prefix, so ID "7" gives backup_handler_operations_7 in the
 * update directory.
 */
public static String getBackupOperationStoreFilePath( String backupStoreID )     {
	return getUpdateDirectory() + FILE_SEPARATOR + BACKUP_HANDLER_STORE_FILE_PREFIX + backupStoreID;
	}


/**
 * The lock directory lies inside the database directory, while the director properties, report and
 * log directories lie in the instance directory; each is created if missing and checked for
 * access.
 */
public static void validateDirectoriesForLocalServer() {             // check existence of local run directories. Ensure read/write access
	ensureDirectoryExistenceAndPermissions(getDatabaseDirectoryForThisServer());
	ensureDirectoryExistenceAndPermissions(getDirectorPropertiesDirectoryForThisServer() );
	ensureDirectoryExistenceAndPermissions(getPersistentLockDirectory());
	ensureDirectoryExistenceAndPermissions(getReportDirectory());
	ensureDirectoryExistenceAndPermissions(getLocalLogDirectory());
	}



public static void ensureDirectoryExistenceAndPermissions(String pathName)     {
	// Goes through getFile rather than constructing the File here.
	File directory = FevInstanceDirectory.getFile(pathName);
		if ( directory.exists() == false )  {
		// mkdirs also creates any missing parents, so a fresh root can receive the whole server,
		// accounts, account and instance chain in one call.
		directory.mkdirs();
		Log.info("   Directory %s has been created.", pathName );
		}
		// The read and write checks run whether the directory was just created or already existed.
		if ( directory.canRead() == false ) {
		Log.fatal("Formever cannot read in directory %s. Must have read permissions", pathName );
		}
		if ( directory.canWrite() == false ) {
		Log.fatal("Formever cannot write in directory %s. Must have write permissions", pathName );
		}
		Log.info("  Directory %s exists and has write permissions.",  pathName);
	}



 // Returns pathname of a local properties file in server directory 0.
public static String getLocalPropertiesPathName( String fileName )  {
	// Always resolves in server directory 0, whatever server number is running.
	return getPathToServerDirectory(0) + FILE_SEPARATOR + fileName;
	}


 // Returns pathname of a properties file in the given instance directory (default instance if no instance name given).
public static String getInstancePropertiesPathName( FevAccountName accountName, String instanceURLEncodedString,  String fileName)  {
	// A null instance string selects the default instance directory.
	String instanceName = FORMEVER_INSTANCE_DIRECTORY ;
	if ( instanceURLEncodedString != null )  {
		// A non-null value selects a restore point directory, so "Q1" gives the instance prefix
		// followed by "_Q1".
		instanceName =  FORMEVER_INSTANCE_DIRECTORY_PREFIX + "_" + instanceURLEncodedString;
		}
	// The server number comes from the common central main, not from FevMain.
	return getPathToAccountDirectory( FevCommonMain.getCommonCentralMain().getServerNumber(), accountName)
			+ FILE_SEPARATOR + instanceName
			+ FILE_SEPARATOR + fileName;
	}






//																		PATH STUFF




public static String getPathToAccountsDirectory( int serverNumber ) {
	// Accounts directory of a server, e.g. <root>/server-2/accounts.
	return getPathToServerDirectory( serverNumber )
				+ FILE_SEPARATOR + ACCOUNTS_DIRECTORY;
	}





/**
 * The account name is passed through encodeForURL before the prefix is added, so characters that
 * are special in paths do not reach the directory name raw.
 */
public static String getAccountDirectoryName( FevAccountName accountName ) {
	return ACCOUNT_NAME_PREFIX +  accountName.encodeForURL();
	}

public static String getPathToAccountDirectory( int serverNumber,  FevAccountName accountName )    {
	return getPathToAccountsDirectory( serverNumber )
						+ FILE_SEPARATOR + getAccountDirectoryName( accountName );
	}




public static String getPathToSingePrivateServerLockingFile() {
	// Fixed to server 0 and to the account name held by the local main.
	return getPathToAccountDirectory(0,  FevLocalMain.getLocalMain().getAccountName() )
				+ FILE_SEPARATOR + PRIVATE_SERVER_LOCKING_FILE;
	}



public static String getPathToLocalDebugAccountDirectory( FevAccountName accountName ) {
	// Uses FevMain's server number, not an argument, and builds the same
	// root/server/accounts/account shape inline.
	int serverNumber = FevMain.getFevMain().getServerNumber();
	return    FevCommonMain.getCommonMain().getRootDirectory()
				+ FILE_SEPARATOR + SERVER_NUMBER_PREFIX + serverNumber
				+ FILE_SEPARATOR + ACCOUNTS_DIRECTORY
				+ FILE_SEPARATOR + ACCOUNT_NAME_PREFIX + accountName.encodeForURL();
	}




public static String getPathToFormeverInstance( int serverNumber, FevAccountName accountName  ) {
	// Always the default instance directory; restore point directories are built by the restore
	// point methods instead.
	return getPathToAccountDirectory( serverNumber,  accountName )
					+ FILE_SEPARATOR + FORMEVER_INSTANCE_DIRECTORY;
	}



/**
 * Relative path with no root and no leading separator: the default instance name, a separator,
 * then the database directory name.
 */
public static String getAccountRelativePathToDatabaseDirectory()    {              // database directory relative to the account directory
	return FORMEVER_INSTANCE_DIRECTORY + FILE_SEPARATOR + DATABASE_DIRECTORY;
	}




/**
 * Default instance directory beneath the local debug account directory.
 */
public static String getLocalDebugPathToFormeverInstance(FevAccountName accountName ) {
	return getPathToLocalDebugAccountDirectory( accountName )
					+ FILE_SEPARATOR + FORMEVER_INSTANCE_DIRECTORY;
	}



public static String getDatabaseDirectoryForThisServer(  ) {
	// Uses FevMain's server number and the account chosen by getAccountName, which is the test
	// account during test execution.
	return getPathToDatabaseDirectory( getServerNumber(), getAccountName() );
	}


public static String getPathToDatabaseDirectory( int serverNumber, FevAccountName accountName ) {
	String pathToFormeverInstance;
	// Chooses among three layouts: no FevMain, local debug mode, or the normal server and account
	// path.
	if ( FevMain.getFevMain() == null ) {
		// With no FevMain, both arguments are ignored and the test account on server 0 is used.
		pathToFormeverInstance = getPathToFormeverInstance( 0, FevInstanceDirectory.TEST_ACCOUNT_NAME );
		}
	else if ( FevLocalMain.isRunningInLocalDebugMode() == true ) {
		// In local debug mode the serverNumber argument is ignored; the debug path takes FevMain's
		// server number instead.
		pathToFormeverInstance = getLocalDebugPathToFormeverInstance(accountName);
		}
	else {
		pathToFormeverInstance = getPathToFormeverInstance( serverNumber, accountName);
	}
	// The database directory is the same final component in all three cases.
	return pathToFormeverInstance + FILE_SEPARATOR + DATABASE_DIRECTORY;
	}



public static String getDatabaseDataPathName( ){
	// The data, system and calendar files all live in the same database directory for the current
	// server and account.
	return getDatabaseDirectoryForThisServer() + FILE_SEPARATOR + DB_DATA_FILE_NAME;
	}



public static String getDatabaseSystemPathName( ){
	return getDatabaseDirectoryForThisServer() + FILE_SEPARATOR + DB_SYSTEM_FILE_NAME;
	}


public static String getDatabaseCalendarPathName( ){
	return getDatabaseDirectoryForThisServer() + FILE_SEPARATOR + DB_CALENDAR_FILE_NAME;
	}


public static String getIndeliStorePathName(int serverNumber,  FevAccountName accountName,  int storeType) {
	String databaseDirectory = FevInstanceDirectory.getPathToDatabaseDirectory(serverNumber, accountName);
	// Type codes map as 0 to the system file, 1 to the calendar file and 2 to the data file; any
	// other value is logged as fatal.
	switch ( storeType ) {
		case 0:		// system store
			return databaseDirectory + FILE_SEPARATOR + DB_SYSTEM_FILE_NAME;
		case 1:		// calendar store
			return databaseDirectory + FILE_SEPARATOR + DB_CALENDAR_FILE_NAME;
		case 2:		// data store
			return databaseDirectory + FILE_SEPARATOR + DB_DATA_FILE_NAME;
		default:
			Log.fatal("Unknown store type: %d", storeType);
		}
		// Reached only for an unknown store type.
		return null;
	}




public static String getAccountHistoryDirectoryOnThisServer( FevAccountName accountName )  {
	// Current server number with a caller-supplied account.
	return getAccountHistoryDirectory(getServerNumber(), accountName);
	}


public static String getAccountHistoryPathName( int serverNumber, FevAccountName accountName, int accountEventNumber )  {
	// For example, event 42 gives a file named ah000000042 in the account history directory of the
	// default instance.
	return getAccountHistoryDirectory( serverNumber, accountName)
			+ FILE_SEPARATOR + getAccountHistoryFileName(accountEventNumber);
	}


public static String getAccountHistoryPathNameOnThisServer( FevAccountName accountName, int accountEventNumber )  {
	return getAccountHistoryDirectoryOnThisServer( accountName)
			+ FILE_SEPARATOR + getAccountHistoryFileName(accountEventNumber);
	}


public static String getAccountHistoryRegistrationPathNameOnThisServer( FevActivationKey activationKey )  {
	// The activation key is joined through string concatenation, so its toString text follows the
	// registration prefix.
	return getAccountHistoryRegistrationDirectoryOnThisServer()
			+ FILE_SEPARATOR + REGISTRATION_EVENT_PREFIX + activationKey;
	}


public static String getAccountHistoryCCUpdatePathNameOnThisServer( FevActivationKey activationKey )  {
	return getAccountHistoryRegistrationDirectoryOnThisServer()
			+ FILE_SEPARATOR + CC_UPDATE_EVENT_PREFIX + activationKey;
	}



public static String getAccountHistoryRegistrationDirectoryOnThisServer( )  {   // all registration goes in a single dir - no subdirs
	// Registration records sit at server level, not inside any account, so all accounts on a
	// server share this directory.
	return getPathToServerDirectory(getServerNumber())
			+ FILE_SEPARATOR +  ACCOUNT_HISTORY_REGISTRATION_DIRECTORY;   // no sub dirs for registration
	}


public static String getAccountHistoryRegistrationDirectoryOnBackupServer( int originatingServerNumber )  {   // all registration goes in a single dir - no subdirs
	// Same layout as the local registration directory, but under the originating server's number,
	// so records kept for another server stay apart.
	return getPathToServerDirectory(  originatingServerNumber )
			+ FILE_SEPARATOR + ACCOUNT_HISTORY_REGISTRATION_DIRECTORY;   // no sub dirs for registration
	}






public static String getAccountHistoryDirectory( int serverNumber, FevAccountName accountName)  {
	// Account history lives in the default instance directory of the account.
	return getPathToFormeverInstance( serverNumber,  accountName)
			+ FILE_SEPARATOR + ACCOUNT_HISTORY_DIRECTORY;
	}


public static String getAccountHistoryRegistrationPathNameOnBackupServer( int originatingServerNumber, FevActivationKey activationKey )  {
	return getAccountHistoryRegistrationDirectoryOnBackupServer( originatingServerNumber)
			+ FILE_SEPARATOR + REGISTRATION_EVENT_PREFIX + activationKey;
	}



public static String getDirectorPropertiesDirectoryOnThisServer()               {
	// Gives the same result as getDirectorPropertiesDirectoryForThisServer; both pass the current
	// server number and account.
	return  FevInstanceDirectory.getDirectorPropertiesDirectory( getServerNumber(), getAccountName()) ;
	}


public static String getDirectorPropertiesDirectoryForThisServer()               {
	return  FevInstanceDirectory.getDirectorPropertiesDirectory( getServerNumber(), getAccountName() ) ;
	}



public static String getDirectorPropertiesDirectory( int serverNumber, FevAccountName accountName)  {
	return getPathToFormeverInstance( serverNumber,  accountName)
				+ FILE_SEPARATOR + DIRECTOR_PROPERTIES_DIRECTORY;
	}



public static String getDirectorPropertiesPathNameOnThisServer( String directorNumberString )  {
	// Current server and account, with the director number string supplied by the caller.
	return getDirectorPropertiesPathName(getServerNumber(), getAccountName(), directorNumberString);
	}




public static String getDirectorPropertiesPathName( int serverNumber,FevAccountName accountName,  String directorNumberString) {
	// For example, director "7" gives directorproperties/7CLIENT_STATE inside the instance
	// directory.
	return getDirectorPropertiesDirectory( serverNumber, accountName )
			+ FILE_SEPARATOR + getDirectorPropertiesFileName(directorNumberString);
	}


public static String getAccountHistoryFileName( int accountEventNumber) {
	// Prefix plus the zero-padded number, so history files sort by name in event order.
	return ACCOUNT_HISTORY_PREFIX + getEncodedAccountEventNumber(accountEventNumber);
	}



public static String getEncodedAccountEventNumber( int accountEventNumber) {         // we pad the number out to standard size so that file names are sorted lexographically in the same order they were created.
	// Example: 42 plus 1000000000 gives 1000000042; the nine-digit form holds only for event
	// numbers from 0 to 999999999.
	int prePaddedAccountEventNumber = FevInstanceDirectory.ACCOUNT_HISTORY_PRE_PAD_CONSTANT + accountEventNumber;
	String prePaddedAccountEventNumberString = ((Integer) prePaddedAccountEventNumber).toString() ;
	// Dropping the leading "1" leaves "000000042".
	return prePaddedAccountEventNumberString.substring(1);
	}



public static String getDirectorPropertiesFileName( String directorNumberString) {
	// Plain concatenation: the director number comes first and the fixed suffix second.
	return directorNumberString.concat( FevInstanceDirectory.PERSISTENT_PROPERTY_FILE_SUFFIX );
	}



public static String getPersistentLockDirectory(  ) {
	// Nested in the database directory, so it follows the same test and local debug choices as
	// getDatabaseDirectoryForThisServer.
	return getDatabaseDirectoryForThisServer() + FILE_SEPARATOR + LOCK_DIRECTORY;
	}



public static String getProceduresDirectory()  {
	// No separator is added here, since PROCEDURES_DIRECTORY carries both its own.
	return FevInstanceDirectory.getPathToFormeverInstance(getServerNumber(), getAccountName() )
				+ PROCEDURES_DIRECTORY;
	}


public static String getExtensionsDirectory()  {
	return FevInstanceDirectory.getPathToFormeverInstance(getServerNumber(), getAccountName() )
				+ EXTENSIONS_DIRECTORY;
	}



public static String getReportDirectory( ) {
	// Current server and account; the overload below takes both explicitly.
	return getPathToFormeverInstance( getServerNumber(), getAccountName() ) + FILE_SEPARATOR + FevInstanceDirectory.CENTRAL_REPORT_DIRECTORY;
	}


public static String getReportDirectory( int serverNumber, FevAccountName accountName ) {
	return getPathToFormeverInstance( serverNumber, accountName ) + FILE_SEPARATOR + FevInstanceDirectory.CENTRAL_REPORT_DIRECTORY;
	}


public static String getCentralPathNameOfReport( FevString directorCode, FevString periodName, FevString reportFileName )  {
	// Each of the three names is URL-encoded on its own, then nested as director, period and file
	// under the report directory.
	String urlEncodedDirectorCode = directorCode.encodeForURL();
	String urlEncodedPeriodName = periodName.encodeForURL();
	String urlEncodedReportFileName = reportFileName.encodeForURL();
	return getReportDirectory()
						+ FILE_SEPARATOR + urlEncodedDirectorCode
						+ FILE_SEPARATOR + urlEncodedPeriodName
						+ FILE_SEPARATOR + urlEncodedReportFileName;
	}


public static String getExportDirectory( ) {
	return getPathToFormeverInstance( getServerNumber(), getAccountName() ) + FILE_SEPARATOR + FevInstanceDirectory.CENTRAL_EXPORT_DIRECTORY;
	}


public static String getExportDirectory( int serverNumber, FevAccountName accountName ) {
	return getPathToFormeverInstance( serverNumber, accountName ) + FILE_SEPARATOR + FevInstanceDirectory.CENTRAL_EXPORT_DIRECTORY;
	}

public static String getCentralPathNameOfExport( FevString directorCode, FevString periodName, FevString exportFileName )  {
	// Same director, period and file nesting as report paths, but under the export directory.
	String urlEncodedDirectorCode = directorCode.encodeForURL();
	String urlEncodedPeriodName = periodName.encodeForURL();
	String urlEncodedExportFileName = exportFileName.encodeForURL();
	return getExportDirectory()
						+ FILE_SEPARATOR + urlEncodedDirectorCode
						+ FILE_SEPARATOR + urlEncodedPeriodName
						+ FILE_SEPARATOR + urlEncodedExportFileName;
	}

	
public static String getLocalLogDirectory() {
	// Same expression as getCloudInstanceLogDirectory and getCentralInstanceLogDirectory, so all
	// three give the same path.
	return getPathToFormeverInstance( getServerNumber(), getAccountName() ) + FILE_SEPARATOR + LOG_DIRECTORY;
	}


public static String getLocalUpdateDirectoryPath() {
	// Returns the root itself, not the update subdirectory given by getUpdateDirectory.
	return FevCommonMain.getCommonMain().getRootDirectory();
	}


public static String getLocalDebugLogDirectory() {
	// Placed beside the instance directory in the local debug account directory, not inside the
	// instance.
	return getPathToLocalDebugAccountDirectory( getAccountName() ) + FILE_SEPARATOR + LOG_DIRECTORY;
	}



public static String getCloudLogDirectory()  {
	// A fixed absolute directory, not derived from the configured root.
	return "/formever" + FILE_SEPARATOR + LOG_DIRECTORY;
	}


public static String getCloudLogFilePath()  {
	// For server 3 the file is named log-server-3 inside the cloud log directory.
	String fileName = CLOUD_LOG_FILE_PREFIX + SERVER_NUMBER_PREFIX +  getServerNumber();
	return getCloudLogDirectory() + FILE_SEPARATOR + fileName;
	}


public static String getCloudInstanceLogDirectory()  {
	return getPathToFormeverInstance( getServerNumber(), getAccountName() ) + FILE_SEPARATOR + LOG_DIRECTORY;
	}


public static String getCloudLogDirectorForLocals(FevAccountName accountName)  {           // log directory for local instances
	// The account is given by the caller, but the server number comes from FevMain.
	return getPathToFormeverInstance( getServerNumber(), accountName ) + FILE_SEPARATOR + LOG_DIRECTORY;
	}

 
public static String getCentralInstanceLogDirectory()  {
	return getPathToFormeverInstance( getServerNumber(), getAccountName() ) + FILE_SEPARATOR + LOG_DIRECTORY;
	}


public static String getTestLogDirectory() {
	// OS code 0 is Windows, 1 is Mac and 2 is Linux; Mac and unknown codes log a fatal message and
	// return null.
	int osType = FevMain.determineOSType();
	switch (osType) {
		case 0:		// Windows
			return "./log";
		case 1:		// Mac
			Log.fatal("Test programs not supported on the Mac.");
			return null;
		case 2:		// Linux
			return FevMain.getUserHome() + "/formever/logs";
		default:
			Log.fatal("Unknown OS type: %d", osType);
			return null;
		}
	}




public static String getFormKitDirectory()    {                 // container for all form kit directories
	// Same OS codes as getTestLogDirectory, each mapped to a fixed absolute directory; Mac logs
	// the same fatal message.
	int osType = FevMain.determineOSType();
	switch (osType) {
		case 0:		// Windows
			return  "c:/formever/formkits" ;
		case 1:		// Mac
			Log.fatal("Test programs not supported on the Mac.");
			return null;
		case 2:		// Linux
			return "/home/builder/formever/formkits";
		default:
			Log.fatal("Unknown OS type: %d", osType);
			return null;
		}
	}




public static String getPathToLocalFormKitStagingDirectory( String urlEncodedFormKitName )      {
	// Formkit name is appended as-is, so the caller must already have URL-encoded it.
	return getFormKitDirectory() + FILE_SEPARATOR + urlEncodedFormKitName;
	}


public static String getNewFormKitDatabaseDataPathName( String urlEncodedFormKitName ) {
	// "New" is put in front of DB_DATA_FILE_NAME, so the new data file sits beside the current one
	// in the same staging database directory.
	return getPathToLocalFormKitStagingDirectory( urlEncodedFormKitName ) + FILE_SEPARATOR + DATABASE_DIRECTORY + FILE_SEPARATOR + "New" + DB_DATA_FILE_NAME;
	}


public static String getFormKitDatabaseDataPathName( String urlEncodedFormKitName ) {
	return getPathToLocalFormKitStagingDirectory( urlEncodedFormKitName ) + FILE_SEPARATOR + DATABASE_DIRECTORY + FILE_SEPARATOR + DB_DATA_FILE_NAME;
	}


public static String getFormKitDatabaseSystemPathName( String urlEncodedFormKitName )  {
	return getPathToLocalFormKitStagingDirectory( urlEncodedFormKitName ) + FILE_SEPARATOR + DATABASE_DIRECTORY + FILE_SEPARATOR + DB_SYSTEM_FILE_NAME;
	}




public static String getAccountThirdPartyServicesDirectory( int serverNumber, FevAccountName accountName)   {
	// Placed under the database directory, so the no-FevMain and local debug choices of
	// getPathToDatabaseDirectory apply here too.
	return  getPathToDatabaseDirectory(serverNumber,accountName)
								+ FILE_SEPARATOR + THIRD_PARTY_SERVICES_DIRECTORY_NAME;
	}



public static String getAccountThirdPartyServicesPath( int serverNumber, FevAccountName accountName)   {
	// Services file inside the account's third-party services directory.
	return  getAccountThirdPartyServicesDirectory(  serverNumber,  accountName)
						+ FILE_SEPARATOR + THIRD_PARTY_SERVICES_FILE_NAME;
	}







public static String getAccountAssetDatabaseDirectory( int serverNumber, FevAccountName accountName )   {
	// Account-level assets root, holding the account, form, dictionaries and startup dictionary
	// subdirectories.
	return getPathToDatabaseDirectory( serverNumber, accountName) + FILE_SEPARATOR + ASSETS_DIRECTORY_NAME;
	}




public static String getAccountSuspenseDatabaseDirectory( int serverNumber, FevAccountName accountName )   {
	return getPathToDatabaseDirectory( serverNumber, accountName) + FILE_SEPARATOR + SUSPENSE_DIRECTORY_NAME;
	}



public static String getPathToSuspenseFile(int serverNumber, FevAccountName accountName, String suspenseCode ) {
	// The suspense code is appended without encoding.
	return getAccountSuspenseDatabaseDirectory(serverNumber, accountName) + FILE_SEPARATOR + suspenseCode;
	}




public static String getAccountLevelAssetDatabaseDirectory( int serverNumber, FevAccountName accountName )   {
	// Assets that belong to the whole account rather than to one form type.
	return getAccountAssetDatabaseDirectory( serverNumber, accountName) + FILE_SEPARATOR + ACCOUNT_LEVEL_ASSETS_SUBDIRECTORY_NAME;
	}



public static String getFormAssetDatabaseDirectory( int serverNumber, FevAccountName accountName, FevString formType )   {
	// The form type is URL-encoded to form its own subdirectory under the form assets directory.
	return getAccountAssetDatabaseDirectory( serverNumber, accountName)
									+ FILE_SEPARATOR + FORM_ASSETS_SUBDIRECTORY_NAME
									+ FILE_SEPARATOR + formType.encodeForURL();
	}




public static String getAccountLevelAssetDatabaseSubDirectory()   {     // account-level assets path relative to the database directory
	// Relative to the database directory, without a leading separator.
	return ASSETS_DIRECTORY_NAME + FILE_SEPARATOR + ACCOUNT_LEVEL_ASSETS_SUBDIRECTORY_NAME ;
	}


public static String getLocalRestorePointDirectoryPath(String urlEncodedRestorePointName) {
	// Restore point directories are named with the instance prefix, an underscore and the encoded
	// name, the same form getListOfRestorePointNames parses back.
	String pathToAccountDirectory = getPathToAccountDirectory(0, getAccountName());   // must use zero for local
	return pathToAccountDirectory + FILE_SEPARATOR + FORMEVER_INSTANCE_DIRECTORY_PREFIX + "_" + urlEncodedRestorePointName;
	}

public static String getAccountRestorePointDirectoryPath(FevAccountName accountName, String urlEncodedRestorePointName) {
	// Same as the local form, but for an account given by the caller.
	String pathToAccountDirectory = getPathToAccountDirectory(0, accountName);   // must use zero for local
	return pathToAccountDirectory + FILE_SEPARATOR + FORMEVER_INSTANCE_DIRECTORY_PREFIX + "_" + urlEncodedRestorePointName;
	}


public static String getAutoLocalRestorePointDirectoryPath() {           // naming convention for auto-backups
	// The timestamp is taken at the moment of the call, so calls at different times give different
	// directory names.
	FevString dateTimeSuffix = FevDateTimeFormat.getReportFileNameSuffix(new FevTimestamp());
	String pathToAccountDirectory = getPathToAccountDirectory(0, getAccountName());   // must use zero for local
	return pathToAccountDirectory + FILE_SEPARATOR + FORMEVER_INSTANCE_DIRECTORY_PREFIX + "_" + AUTO_RESTORE_POINT_PREFIX + dateTimeSuffix.encodeForURL();   // only the date/time suffix is URL-encoded
	}


public static String getBooksDirectoryPath() {
	// Server number from FevMain, account name from the common central main.
	return getPathToFormeverInstance(FevMain.getFevMain().getServerNumber(), FevCommonMain.getCommonCentralMain().getAccountName())
														+ FILE_SEPARATOR + BOOKS_DIRECTORY_NAME;
	}




public static ArrayList<FevString> getListOfRestorePointNames( FevAccountName accountName  ) {
	ArrayList<FevString> restorePointNames = new ArrayList<FevString>();
	// Looks under the server number held by the common main.
	String pathToAccountDirectory = getPathToAccountDirectory( FevCommonMain.getCommonMain().getServerNumber(), accountName );
	File accountDirectory = new File(pathToAccountDirectory);
	// listFiles returns null when the path is missing, not a directory or unreadable, which is
	// handled below.
	File[]  fileObjectsInAccountDirectory  = accountDirectory.listFiles();
	if ( fileObjectsInAccountDirectory == null ) {		// account directory missing or unreadable
		return restorePointNames;
		}
	for ( File f : fileObjectsInAccountDirectory ) {
		String fileObjectName = f.getName();
		// The underscore is required, so the default instance directory, whose prefix is followed
		// by "0", is never listed as a restore point.
		if ( fileObjectName.startsWith(FORMEVER_INSTANCE_DIRECTORY_PREFIX + "_") == true ) {
			// Strips the prefix and underscore, so a directory named prefix + "_Q1" yields "Q1".
			String restorePointNameString = fileObjectName.substring(FORMEVER_INSTANCE_DIRECTORY_PREFIX.length() + 1 );
			// A directory named only prefix + "_" gives an empty string and is skipped.
			if ( restorePointNameString.length() > 0 ) {
				// Names are URL-decoded here and re-encoded by callers to find the directory
				// again.
				restorePointNames.add( FevString.decodeURL(restorePointNameString ) );
				}
			}
		}
	return restorePointNames;
	}


public static ArrayList<FevComplexProperty> getListOfRestorePointInstanceProperties( FevAccountName accountName  ) { // If local, need to set accountName explicitly.
	ArrayList<FevString> restorePointNames = getListOfRestorePointNames(accountName);
	ArrayList<FevComplexProperty> instanceProperties = new ArrayList<FevComplexProperty>();
	for (FevString restorePointName : restorePointNames) {
		// Re-encodes the decoded name to address that restore point's instance properties.
		FevAccountInstancePersistentProperties instancePersistentProperties  = new FevAccountInstancePersistentProperties(accountName, restorePointName.encodeForURL());
		FevComplexProperty instanceProperty = null;
		try {
			instanceProperty = instancePersistentProperties.readProperty(null);
			}
		catch(FevStreamException e) {
			// A read failure is only logged; the entry stays null.
			Log.info("Unable to read restore point %s for account %s", restorePointName, accountName);
			}
		// Added even when null, so the result has one entry per restore point name, in the same
		// order as the names.
		instanceProperties.add(instanceProperty);
		}
	return instanceProperties;
	}


public static ArrayList<FevComplexProperty>  getListOfLocalRestorePointInstanceProperties() {   // for local and local debug
	// Logged as fatal when the local main is in cloud mode.
	if (FevLocalMain.getLocalMain().isCloudMode() == true) {
		Log.fatal("Local is in cloud mode. Cannot get list of local restore point instance properties");
		}
	return getListOfRestorePointInstanceProperties( FevLocalMain.getLocalMain().getAccountName() );
	}






public static String getAssetsDirectoryPath(int serverNumber) {
	// Server-level assets directory, distinct from each account's assets under its database
	// directory.
	return getPathToServerDirectory( serverNumber ) + FILE_SEPARATOR + ASSETS_DIRECTORY_NAME;
	}


public static String getFormKitsAssetsDirectoryPath(int serverNumber) {
	return getAssetsDirectoryPath(serverNumber) + FILE_SEPARATOR + FORM_KITS_ASSETS_DIRECTORY_NAME;
	}


public static String getFormKitPath(String urlEncodedFormKitName) {
	// Uses the server number from the common central main; the formkit name must already be
	// URL-encoded.
	return getFormKitsAssetsDirectoryPath(FevCommonMain.getCommonCentralMain().getServerNumber()) + FILE_SEPARATOR + urlEncodedFormKitName;
	}


public static String getFormKitInstancePropertiesPath(String urlEncodedFormKitName) {
	// Instance properties file stored inside a formkit directory.
	return getFormKitPath(urlEncodedFormKitName) + FILE_SEPARATOR + INSTANCE_PROPERTIES_FILE_NAME;
	}




public static String getDictionariesAssetsDirectory(int serverNumber, FevAccountName accountName) {
	// Dictionaries kept among the account's assets.
	return getAccountAssetDatabaseDirectory(serverNumber, accountName) + FILE_SEPARATOR + DICTIONARIES_ASSETS_DIRECTORY_NAME;
	}


public static String getStartupDictionaryAssetsDirectory(int serverNumber, FevAccountName accountName) {
	return getAccountAssetDatabaseDirectory(serverNumber, accountName) + FILE_SEPARATOR + STARTUP_DICTIONARY_ASSETS_DIRECTORY_NAME;
	}


public static File getFile( String pathName ) {            // useful for when we want to call mkdirs()
	// Wraps the path in a File without touching the disk.
	return new File(  pathName );
	}


public static File getFileObject( String... components ) {
	// Components are joined by createPath with "/", not FILE_SEPARATOR.
	return new File( createPath( components ) );
	}



public static String createPath( String... components ) {   // joins the non-empty components with '/'
	StringBuilder sb = new StringBuilder();
	boolean first = true;
	for ( String component : components ) {
		// Empty components are skipped without adding a slash, so ("", "a", "", "b") gives "a/b"
		// with no leading or doubled slash.
		if ( component.length() > 0 ) {
			if ( first == false ) {
				sb.append("/");
				}
			sb.append( component );
			first = false;
			}
		}
	return sb.toString();
	}


public static String removeFirstComponent( String pathName ) {
	final String delim = "/";
	// Looks only for "/", whatever FILE_SEPARATOR is.
	int slashIndex = pathName.indexOf(delim);
	// With no slash the whole path is returned, so a single component is never dropped.
	if  ( slashIndex == -1 ) {
		return pathName;
		}
	return pathName.substring( slashIndex+1 );
	}


public static String replaceFirstComponent( String pathName, String updatedFirstComponent) {
	String pathWithoutFirstComponent = removeFirstComponent( pathName );
	// "a/b/c" with "x" gives "x" + separator + "b/c"; "a" with "x" gives "x" + separator + "a",
	// since nothing is removed.
	return updatedFirstComponent + FILE_SEPARATOR + pathWithoutFirstComponent;
	}






public static boolean deleteDirectory(String directoryPath) {
	File directory= new File( directoryPath );
	// A missing path counts as already deleted.
	if ( directory.exists() == false ) {     // nothing to delete
		return true;
		}
	// An existing plain file is not deleted and reports failure.
	if ( directory.isDirectory() == false ) {
		return false;
		}
	return deleteDirectory(directory);
	}


private static boolean deleteDirectory(File directory) {
	// Depth-first: each subdirectory is emptied and removed before the directory that holds it.
	File files[] = directory.listFiles();
	if ( files == null ) {
		Log.infoBad("Failed to list directory: %s", directory);
		return false;
		}
	// Stops at the first failure; entries already deleted stay deleted, so a failure can leave a
	// partly deleted tree.
	for ( File file : files ) {
		if ( file.isDirectory() == true ) {
			boolean succeeded = deleteDirectory(file);
			if ( succeeded == false ) {
				return false;
				}
			}
		else {
			boolean succeeded = file.delete();
			if ( succeeded == false ) {
				Log.infoBad("Failed to delete: %s", file);
				return false;
				}
			}
		}
/**
 *	directory will be an empty dir
 */
	boolean succeeded = directory.delete();
	// Deleting the directory succeeds only once it is empty, which is why its contents are removed
	// first.
	if ( succeeded == false ) {
			Log.infoBad("Failed to delete directory: %s", directory);
			return false;
			}
	return true;
	}


public static ArrayList<FevAccountName> getAccountListFromDisk( int serverNumber ) {
	ArrayList<FevAccountName> accountList = new ArrayList<FevAccountName>();
	String pathToAccountsDirectory = getPathToAccountsDirectory( serverNumber );
	File directory = new File(pathToAccountsDirectory);
	// A missing accounts directory gives an empty list.
	if ( directory.exists() == false ) {
		return accountList;
		}
	File[] files = directory.listFiles();
	for(File accountDirectory : files ) {
    	String accountDirectoryName = accountDirectory.getName();
		if ( accountDirectoryName.startsWith( FevInstanceDirectory.ACCOUNT_NAME_PREFIX ) == true )    {  // skip directories that are not accounts
			String directoryNameString = accountDirectoryName.substring( FevInstanceDirectory.ACCOUNT_NAME_PREFIX.length() );  // strip off the prefix; remains the URL-encoded part
			// Reverses the URL encoding applied by getAccountDirectoryName.
			FevString directoryName = FevString.decodeURL(directoryNameString);
			// The order follows whatever order listFiles returns.
			accountList.add( new FevAccountName(directoryName) );
			}
		}
	return accountList;
	}

}
