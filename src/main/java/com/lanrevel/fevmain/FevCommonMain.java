/*
 * Serves as the shared base for the process-wide main objects and as a static router to
 * per-instance services. The fiscal-calendar and currency-exchange accessors choose a source by
 * execution mode: under central execution they ask the FevCentralInstanceMain reached through the
 * current thread's central instance session, and otherwise they use the single local main. Many
 * instance getters forward to that thread-bound central instance and so expect the caller to be
 * running on one of its session threads. It also keeps static form-cache hit and miss counters,
 * turns them into percentage reports, and picks a font render context by asking whether the
 * current thread serves a central instance session.
 */
package com.lanrevel.fevmain;

import com.lanrevel.database.central.indelibase.FevIndeliBase;
import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.central.threads.FevCentralRequestHandlerThread;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.FevSession;
import com.lanrevel.database.common.FevSessionedThread;
import com.lanrevel.database.common.currency.FevCurrencyExchangeDB;
import com.lanrevel.database.common.director.FevDirectorInfo;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.fev.fevcalendar.FevFiscalCalendar;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.type.FevTypeParameterMasterFormSpec;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.awt.font.FontRenderContext;
import java.time.ZoneId;
import java.util.TimeZone;

/////////////////////////////////////////////////
//  FevCommonMain
/////////////////////////////////////////////////
public abstract class FevCommonMain extends FevObject {
	/**
	 * Process kinds passed to the constructor, which accepts only these four values and logs a
	 * fatal error for any other.
	 */
	protected static final int PROCESS_TYPE_LOCAL = 9000;
	protected static final int PROCESS_TYPE_CENTRAL_CLOUD = 9001;
	protected static final int PROCESS_TYPE_LOCAL_SERVER = 9002;
	protected static final int PROCESS_TYPE_TEST = 9003;
	
	// Cache stats
	private static int formCacheHits = 0;
	private static int formCacheMisses = 0;
	private static int formStackCacheHits = 0;
	private static int formStackCacheMisses = 0;
	
	/**
	 * Resets all four counters so the next report covers only activity after this call.
	 */
	public static void clearCacheStats() {
		formCacheHits = 0;
		formCacheMisses = 0;
		formStackCacheHits = 0;
		formStackCacheMisses = 0;
	}
	
	public static void incrementFormCacheHits() {
		++formCacheHits;
	}
	
	public static void incrementFormCacheMisses() {
		++formCacheMisses;
	}
	
	public static void incrementFormStackCacheHits() {
		++formStackCacheHits;
	}
	
	public static void incrementFormCacheStackMisses() {
		++formStackCacheMisses;
	}
	
	/**
	 * The early return also prevents dividing by a zero total.
	 */
	public static String getFormCacheReport() {
		if (formCacheHits == 0 && formCacheMisses == 0) {
			return "No hits or misses";
		}
		
		double formCacheHitFraction = (double) formCacheHits / (formCacheHits + formCacheMisses);
		double formCacheMissFraction = (double) formCacheMisses / (formCacheHits + formCacheMisses);
		
		// The int cast truncates, so the two percentages can add up to less than 100: for example
		// 2 hits and 1 miss give 66% and 33%.
		int formCacheHitPercent = (int) (formCacheHitFraction * 100.0);
		int formCacheMissPercent = (int) (formCacheMissFraction * 100.0);
		
		return String.format("FORM cache: hits= %d(%d%%) misses=%d(%d%%)", formCacheHits,
				formCacheHitPercent, formCacheMisses, formCacheMissPercent);
	}
	
	public static String getFormStackCacheReport() {
		if (formStackCacheHits == 0 && formStackCacheMisses == 0) {
			return "No hits or misses";
		}
		
		double formStackCacheHitFraction = (double) formStackCacheHits / (formStackCacheHits + formStackCacheMisses);
		double formStackCacheMissFraction = (double) formStackCacheMisses / (formStackCacheHits + formStackCacheMisses);
		
		int formStackCacheHitPercent = (int) (formStackCacheHitFraction * 100.0);
		int formStackCacheMissPercent = (int) (formStackCacheMissFraction * 100.0);
		
		return String.format("FORM STACK cache: hits= %d(%d%%) misses=%d(%d%%)", formStackCacheHits,
				formStackCacheHitPercent, formStackCacheMisses, formStackCacheMissPercent);
	}
	
	////////////////////////////////////////////////////
	// getCommonCentralMain
	///////////////////////////////////////////////////
	public static FevCommonMain getCommonCentralMain() {
		// Resolves through getCommonMain, so a test main takes priority over a local main.
		FevCommonMain commonMain = getCommonMain();
		// verify this is on the central
		if (!(commonMain instanceof FevCommonMain)) {
			Log.fatal("Attempt to get the common central main on a local.");
		}
		return commonMain;
	}

	public static FevFiscalCalendar returnFevFiscalCalendar() {
		// Under central execution the calendar comes from the instance bound to the current
		// thread's session. Otherwise the local main is used, and it is checked for null only when
		// local execution is also set.
		if (FevMain.getFevMain().isCentralExecution()) {
			FevCentralInstanceMain centralInstanceMain = getFevCentralInstanceMainFromCurrentThread();
			if (centralInstanceMain == null) {
				Log.fatal("Not local execution but no central instance main.");
			}
			return centralInstanceMain.returnFiscalCalendar();
		} else {
			if (FevMain.getFevMain().isLocalExecution()) {
				if (FevLocalMain.getLocalMain() == null) {
					Log.fatal("Local main is null but local is running");
				}
			}
			return FevLocalMain.getLocalMain().getFevCalendar();
		}
	}
	/**
	 * Uses the same central-or-local dispatch as returnFevFiscalCalendar.
	 */
	public static boolean isCurrencyExchangeDBInitialized() {
		if (FevMain.getFevMain().isCentralExecution()) {
			FevCentralInstanceMain centralInstanceMain = getFevCentralInstanceMainFromCurrentThread();
			if (centralInstanceMain == null) {
				Log.fatal("Not local execution but no central instance main.");
			}
			return centralInstanceMain.isCurrencyExchangeDBInitialized();
		} else {
			if (FevMain.getFevMain().isLocalExecution()) {
				if (FevLocalMain.getLocalMain() == null) {
					Log.fatal("Local main is null but local is running");
				}
			}
			return FevLocalMain.getLocalMain().currencyExchangeDBHasBeenInitialized();
		}
	}
	
	public static FevCurrencyExchangeDB returnCurrencyExchangeDB() {
		if (FevMain.getFevMain().isCentralExecution()) {
			FevCentralInstanceMain centralInstanceMain = getFevCentralInstanceMainFromCurrentThread();
			if (centralInstanceMain == null) {
				Log.fatal("Not local execution but no central instance main.");
			}
			return centralInstanceMain.getCurrencyExchangeDB();
		} else {
			if (FevMain.getFevMain().isLocalExecution()) {
				if (FevLocalMain.getLocalMain() == null) {
					Log.fatal("Local main is null but local is running");
				}
			}
			return FevLocalMain.getLocalMain().getCurrencyExchangeDB();
		}
	}
	
	/**
	 * An instance method, but it routes exactly like the static accessors above. On central
	 * execution it rebuilds the thread's instance database, and otherwise it rebuilds the local
	 * main's.
	 */
	public void rebuildCurrencyExchangeDB() {
		if (FevMain.getFevMain().isCentralExecution()) {
			FevCentralInstanceMain centralInstanceMain = getFevCentralInstanceMainFromCurrentThread();
			if (centralInstanceMain == null) {
				Log.fatal("Not local execution but no central instance main.");
			}
			centralInstanceMain.rebuildCurrencyExchangeDB();
		} else {
			if (FevMain.getFevMain().isLocalExecution()) {
				if (FevLocalMain.getLocalMain() == null) {
					Log.fatal("Local main is null but local is running");
				}
			}
			FevLocalMain.getLocalMain().rebuildCurrencyExchangeDB();
		}
	}
	
	////////////////////////////////////////////////////
	// getCommonMain
	///////////////////////////////////////////////////
	public static FevCommonMain getCommonMain() {
		// A test main wins if one exists, then the local main. If neither exists, the method logs
		// a fatal error and returns null.
		FevCommonMain commonMain = FevTestMain.getTestMain();
		if (commonMain != null)
			return commonMain;
		
		// otherwise, it is local
		commonMain = FevLocalMain.getLocalMain();
		if (commonMain != null)
			return commonMain;
		
		Log.fatal("Conflicting main entry points");
		return null;
	}
	
	private String rootDirectory = "";
	
	/**
	 * Overwritten by the constructor; the default only matters until the constructor assigns it.
	 */
	private int processType =  PROCESS_TYPE_LOCAL;// initialize to a local
	
	private ZoneId systemDefaultZoneId;
	
	///////////////////////////////////////////////////////////
	// constructor
	//////////////////////////////////////////////////////////
	
	public FevCommonMain(int processType) {
		// Captured once at construction, so later changes to the JVM default time zone are not
		// reflected here.
		this.systemDefaultZoneId = ZoneId.systemDefault();
		if (processType == PROCESS_TYPE_LOCAL || processType == PROCESS_TYPE_CENTRAL_CLOUD ||
				processType == PROCESS_TYPE_LOCAL_SERVER || processType == PROCESS_TYPE_TEST) {
			// known process type
		} else {
			Log.fatal("Unknown commonMain type: %d", processType);
		}
		
		this.processType = processType;
	}
	
	public ZoneId getSystemDefaultZoneId() {
		return systemDefaultZoneId;
	}
	
	public String getRootDirectory() {
		return rootDirectory;
	}
	
	public void setRootDirectory(String rootDirectory) {
		this.rootDirectory = rootDirectory;
	}
	
	/////////////////////////////////////////////
	// isTest
	////////////////////////////////////////////
	public boolean isTest() {
		if (processType == PROCESS_TYPE_TEST)
			return true;
		
		return false; // otherwise
	}
	
	/////////////////////////////////////////////////////////
	// Two flavors of getFevCentralInstanceMain
	/////////////////////////////////////////////////////////
	public abstract FevCentralInstanceMain getFevCentralInstanceMain(FevAccountName accountName);
	
	/**
	 * Returns null when the current thread carries no central instance session, for example on a
	 * local client thread.
	 */
	public static FevCentralInstanceMain getFevCentralInstanceMainFromCurrentThread() {
		FevCentralInstanceSession centralInstanceSession = FevCentralRequestHandlerThread.
				returnCentralInstanceSessionOfCurrentThread();
		if (centralInstanceSession == null) {
			return null;
		}
		// We know that a central instance is running here since we got the central instance
		// session from this current thread
		return centralInstanceSession.getFevCentralInstanceMain();
	}
	
	///////////////////////////////////////////////////////////////////
	// isCurrentThreadForLocalSession
	//
	// This is used for the central notification queues where we route
	// a central response to the appropriate local thread. This returns
	// true if the thread is running as a part of the local.
	//////////////////////////////////////////////////////////////////
	public static boolean isCurrentThreadForLocalSession () {
		// instanceof is false for a null session, so threads without a session report false.
		FevSession session = FevCentralRequestHandlerThread.returnSessionOfCurrentThread();
		if (session instanceof FevLocalSessionForCentralService) {
			return true;
		} else {
			return false;
		}
	}
	/////////////////////////////////////////////
	// isLocalProcess
	//
	// This should be true only on the local client. The server returns false.
	////////////////////////////////////////////
	public static boolean isLocalProcess(  ) {
		// True only when local execution is set and central execution is not, so a process with
		// both flags set counts as not local.
		return FevMain.getFevMain().isLocalExecution() &&
				!FevMain.getFevMain().isCentralExecution();
	}
	
	////////////////////////////////////////////
	// getIndelibase
	////////////////////////////////////////////
	public static FevIndeliBase getDBIndeliBase() {
		// A local process reaches the indelibase only through the server, so asking for it here is
		// a fatal error.
		if (isLocalProcess()) {
			// then this is a local process that must do all it's work
			// remotely
			Log.fatal("Cannot get the indelibase when processing the local");
		}
		
		// this is a central instance
		FevCentralInstanceMain centralInstanceMain =
				getFevCentralInstanceMainFromCurrentThread();
		// Returns null rather than failing when the current thread is not bound to a central
		// instance.
		if (centralInstanceMain == null) {
			// this is the cloud, since it is a central instance, and there is no
			// instance running
			return null;
		} else {
			// We know that a central instance is running here since we got the central instance
			// session from this current thread
			return getFevCentralInstanceMainFromCurrentThread().getFevIndeliBase();
		}
	}
	
	///////////////////////////////////////////////////
	// isInstanceRunning
	//////////////////////////////////////////////////
	public static boolean isInstanceRunning() {
		// We know that a central instance is running here since we got the central instance
		// session from this current thread
		FevCentralInstanceMain centralInstanceMain =
				getFevCentralInstanceMainFromCurrentThread();
		// True exactly when the current thread is bound to a central instance session.
		if (centralInstanceMain == null) {
			return false;
		} else {
			return true;
		}
	}
	
	///////////////////////////////////////////////////
	// getCurrentPeriodIndex
	//////////////////////////////////////////////////
	public int getCurrentPeriodIndex() {
		// Test processes always get period 0 without consulting a thread. Otherwise the current
		// thread must carry a central instance session, or the call dereferences null.
		if (isTest()) {
			return 0;
		} else {
			return getFevCentralInstanceMainFromCurrentThread().getCurrentPeriodIndex();
		}
	}
	
	///////////////////////////////////////////////////
	// getDirectorInfo
	//////////////////////////////////////////////////
	public FevDirectorInfo getDirectorInfo() {
		// Like getCurrentPeriodIndex's non-test branch, this and the getters below need a central
		// instance session on the current thread.
		return getFevCentralInstanceMainFromCurrentThread().getDirectorInfo();
	}
	
	///////////////////////////////////////////////////
	// getDBState
	//////////////////////////////////////////////////
	public FevDBState getDBState() {
		return getFevCentralInstanceMainFromCurrentThread().getDBState();
	}
	
	///////////////////////////////////////////////////
	// getDBVersion
	//////////////////////////////////////////////////
	public long getDBVersion() {
		return getFevCentralInstanceMainFromCurrentThread().getDBVersion();
	}
	
	///////////////////////////////////////////////////
	// Master forms
	//////////////////////////////////////////////////
	public FevMasterForm getMasterForm(FevString formType, FevDBState dbState) {
		return getFevCentralInstanceMainFromCurrentThread().getMasterForm(formType, dbState);
	}
	/**
	 * Named as the null-tolerant counterpart of getMasterForm. Callers that dereference the result
	 * directly, as formTypeIsTransaction does, use getMasterForm instead.
	 */
	public FevMasterForm getPossiblyNullMasterForm(FevString formType, FevDBState dbState) {
		return getFevCentralInstanceMainFromCurrentThread().getPossiblyNullMasterForm(formType, dbState);
	}
	public FevMasterForm getMasterForm(FevTypeParameterMasterFormSpec masterFormSpec) {
		return getFevCentralInstanceMainFromCurrentThread().getMasterForm(masterFormSpec);
	}
	
	//////////////////////////////////////////////
	// Returns true for form types that are never
	// transformed
	//////////////////////////////////////////////
	public boolean isIntrinsicallyNotTransformed(FevString formType,
	                                             FevDBState dbState) {
		// The || chain short-circuits, so formTypeIsTransaction and its master-form lookup run
		// only when none of the fixed form types match. For example, DIRECTOR_FORM_TYPE returns
		// true without any lookup.
		if (formType.equals(FevFormAndFieldCharacteristics.MASTER_FORM_FORM_TYPE) ||
				FevFormAndFieldCharacteristics.isCalendarFormType(formType) ||
				formType.equals(FevFormAndFieldCharacteristics.GL_POSTINGS_FORM_TYPE) ||
				formType.equals(FevFormAndFieldCharacteristics.DIRECTOR_FORM_TYPE) ||
				formType.equals(FevFormAndFieldCharacteristics.DIRECTOR_GROUP_FORM_TYPE) ||
				formType.equals(FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_FORM_TYPE) ||
				formTypeIsTransaction(formType, dbState)) {
			return true;
		} else {
			return false;
		}
	}

	private boolean formTypeIsTransaction(FevString formType, FevDBState dbState) {
		// Uses getMasterForm, so the current thread must be bound to a central instance.
		FevMasterForm masterForm = getMasterForm(formType, dbState);
		return masterForm.isTransactionMasterForm();
	}

	public TimeZone getOrganizationDefaultTimeZone() {
		// A custom GMT offset ID gives a fixed UTC-8 zone that never observes daylight saving
		// time.
		return TimeZone.getTimeZone("GMT-08:00");
	}
	
	////////////////////////////////////////////////////////
	// The following two methods must be overridden
	///////////////////////////////////////////////////
	public abstract int getServerNumber();
	public abstract FevAccountName getAccountName();
	
	//////////////////////////////////////////////////////
	// getCurrentlyActiveLocale
	/////////////////////////////////////////////////////
	public FevLocale getCurrentlyActiveLocale() {
		// Reads the locale from the dictionary manager held by FevLayoutScriptManager, not from
		// this object.
		return FevLayoutScriptManager.getDictionaryManger().getCurrentlyActiveLocale();
	}
	
	public static boolean runningOnPrivateOrCloudServer() {
		// Threads that are not FevSessionedThread instances count as client-side.
		if( !(Thread.currentThread() instanceof FevSessionedThread) ) {
			return false;
		}
		FevSessionedThread fevSessionedThread = (FevSessionedThread ) Thread.currentThread();
		FevSession currentSession = fevSessionedThread.getSession();
		// Only a central instance session counts as server-side; any other session type, or none,
		// returns false.
		if( currentSession instanceof FevCentralInstanceSession ) {
			return true;
		}
		
		return false;
	}
	
	public static FontRenderContext getFontRenderContext() {
		// The server context is the fallback for server threads, for tests, and for a canvas that
		// reports no context.
		FontRenderContext frc = FevFont.DEFAULT_FONT_RENDER_CONTEXT_SERVER;
		
		// If running on the client and not in tests
		if( !runningOnPrivateOrCloudServer() && !FevMain.getFevMain().isTestExecution() ) {
			// Reaches the local main's canvas, so this branch needs a local main to exist whenever
			// the thread is not a server session and not a test.
			FontRenderContext canvasfrc = FevLocalMain.getLocalMain().getFevCanvas().getFontRenderContext();
			if( canvasfrc != null )
				frc = canvasfrc;
		}
		return frc;
	}
}
