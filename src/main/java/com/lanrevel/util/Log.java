/*
 * Provides static logging and fatal-error routines for the program. Every message ends in println
 * or printLines, which use the log print stream from getLogStream when they can and otherwise
 * print to standard output, usually also caching the line in
 * FevLogPrintStream.cachedPreLogSetupMessages. Fatal methods log the message after a stack trace,
 * of the current call path or of a given throwable, then throw an exception tied to the caller's
 * area or thread, though some FevStream variants exit instead. Public static flags, read and
 * written without synchronization, gate the per-area debug helpers and the IO and repaint logging,
 * and getMsgPrefix tags some lines with their session or account.
 */
package com.lanrevel.util;

import com.lanrevel.database.central.threads.FevCentralRequestHandlerThread;
import com.lanrevel.database.common.FevError;
import com.lanrevel.database.common.FevSession;
import com.lanrevel.database.common.FevSessionedThread;
import com.lanrevel.database.common.FevSlaveThread;
import com.lanrevel.fev.editor.stateful.FevTextException;
import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevmain.FevMain;
import com.lanrevel.fevparser.FevProcedureExecutionException;
import com.lanrevel.fevparser.statement.export.FevExportException;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.localcloud.http.client.FevHTTPClientException;
import com.lanrevel.log.FevLogPrintStream;
import com.lanrevel.report.generator.FevReportException;
import com.lanrevel.text.FevString;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class Log {
    /**
     * Exit status that the single-argument FevStream fatal overloads hand to exit; being public
     * and not final, other code can change it before a fatal exit.
     */
    public static int FATAL_ERROR_RETURN_CODE = 255;
    public static int NORMAL_EXIT_RETURN_CODE = 0;
    
    /**
     * Levels handed to println and printLines: BACKGROUND for debug output and the blank line,
     * NORMAL for ordinary info, INTEREST for slave-thread traces and report, text or export
     * traces, BAD for other fatal traces, infoBad and formatting failures.
     */
    public static final int ALERT_LEVEL_BACKGROUND = 0;
    public static final int ALERT_LEVEL_NORMAL = 1;
    public static final int ALERT_LEVEL_INTEREST = 2;
    public static final int ALERT_LEVEL_BAD = 3;

    
    /**
     * Read only by the two single-argument fatalFevStreamExceptionThrow overloads, where true
     * would mean throwing instead of exiting.
     */
    private static boolean useClientHandlerException = false;
    
    
    public static boolean logIOFlag = false;
    
    public static boolean logRepaintFlag = false;
                        
    /**
     * Each flag from here down is a plain static with no volatile or lock, so a change made on one
     * thread has no guaranteed visibility to another; most gate a matching logIf...DebugOn group.
     */
    public static boolean eventDebugFlag = false;
    public static boolean importDebugFlag = false;
    public static boolean reportDebugFlag = false;
    public static boolean contextDebugFlag = false;
    public static boolean attachDebugFlag = false;
    public static boolean widgetDebugFlag = false;
    public static boolean evaluationDebugFlag = false;
    public static boolean assignmentDebugFlag = false;
    public static boolean cacheDebugFlag = false;
    /**
     * Gates no logging here; it is only flipped by toggleReportMarginFlag and read through
     * isReportMargin.
     */
    public static boolean reportMarginFlag = false;
    public static boolean scrollBarDebugFlag = false;
    public static boolean specialDebugFlag = false;
    
    
    /**
     * Every member is static, and the private constructor keeps the class from being instantiated.
     */
    private Log() {
    }
    

    
    /**
     * A one-String call binds here rather than to the varargs overload, so the text is never
     * formatted and a percent sign prints as is.
     */
    public static void fatal(String msg) {
        fatal(new FevString(msg));
    }
    
    
    /**
     * Formats first, so the thread-dependent choice of exception in fatal(FevString) still
     * applies.
     */
    public static void fatal(FevString formatString, Object ... parameters) {
        fatal(FevString.format(formatString, parameters));
    }
    
    
    public static void fatal(String formatString, Object ... parameters) {
        fatal(FevString.format(formatString, parameters));
    }
    
    /**
     * Keeps the caller's exception so that its stack trace, not the current call path, is printed
     * above the message.
     */
    public static void fatal(Exception ex, String msg) {
        fatal(ex, new FevString(msg));
    }
    
    
    public static void fatal(Error err, String msg) {
        fatal(err, new FevString(msg));
    }
    
    
    /**
     * Never returns normally. The prefixed message is logged after the frames of this call path,
     * at interest level on a FevSlaveThread and bad level elsewhere, and the thrown exception
     * carries the unprefixed msg.
     */
    public static void fatal(FevString msg) {
        printLineAndStackTrace(getMsgPrefix().toString() + msg);
        // Slave threads get a FevReportException and every other thread a FevErrorException, so
        // handlers above must expect the type that matches their thread.
        if (Thread.currentThread() instanceof FevSlaveThread) {
            throw new FevReportException(msg);
        } else {
            throw new FevErrorException(msg);
        }
    }
    
    
    
    /**
     * Prints the given exception's frames instead of the current ones and throws FevErrorException
     * on every thread, unlike fatal(FevString); only the log level still follows the thread type.
     */
    public static void fatal(Exception ex, FevString msg) {
        printLineAndStackTrace(getMsgPrefix() + msg.toString(), ex);
        throw new FevErrorException(msg);
    }
    
    /**
     * The exception is formatted into a trailing (%s) appended to msg on the logged line, but the
     * thrown FevStreamException carries only a fixed text, so neither msg nor ex reaches the
     * caller through it.
     */
    public static void fatalFevStreamExceptionThrow(Exception ex, FevString msg) throws FevStreamException{
        FevString exMsg = FevString.format(msg.concat("(%s)"), ex);
        printLineAndStackTrace(getMsgPrefix() + exMsg.toString(), ex);
        throw new FevStreamException(new FevString("fatal error - terminating local handler thread"));
    }
    /**
     * Formats and binds to the single-argument FevString overload further down, so its outcome is
     * that overload's throw-or-exit choice, not the unconditional throw of the overloads around
     * it.
     */
    public static void fatalFevStreamExceptionThrow(String formatString, Object ... parameters) throws FevStreamException{
        fatalFevStreamExceptionThrow(FevString.format(formatString, parameters));
    }
    
    /**
     * Reaches the two-argument FevString overload above, which always throws after logging.
     */
    public static void fatalFevStreamExceptionThrow(Exception ex, String msg) throws FevStreamException{
        fatalFevStreamExceptionThrow(ex, new FevString(msg));
    }
    
    
    /**
     * The message survives only in the log; the FevError thrown holds a fixed text, and the logged
     * trace starts inside Log.
     */
    public static void fatalDBErrorThrow(FevString msg) {
        printLineAndStackTrace(getMsgPrefix() + msg.toString());
        throw new FevError(new FevString("fatal error - terminating local handler thread"));
    }
    
    public static void fatalDBErrorThrow(String formatString, Object ... parameters) {
        fatalDBErrorThrow(FevString.format(formatString, parameters));
    }
    
    /**
     * The HTTP code travels with the thrown FevHTTPClientException while msg appears only in the
     * log.
     */
    public static void fatalHttpExceptionThrow(int httpErrorCode, FevString msg) throws FevHTTPClientException{
        printLineAndStackTrace(getMsgPrefix() + msg.toString());
        throw new FevHTTPClientException(httpErrorCode, "fatal error - terminating local handler thread");
    }
    
    public static void fatalHttpExceptionThrow(int httpErrorCode, FevString formatString, Object ... parameters) throws FevHTTPClientException{
        fatalHttpExceptionThrow(httpErrorCode, FevString.format(formatString, parameters));
    }
    public static void fatalHttpExceptionThrow(int httpErrorCode, String formatString, Object ... parameters) throws FevHTTPClientException{
        fatalHttpExceptionThrow(httpErrorCode, FevString.format(formatString, parameters));
    }

    
    /**
     * Here the thrown exception does carry msg after a fixed lead-in, so msg x yields "Fatal
     * formProcedure execution error: x".
     */
    public static void fatalProcedureExecutionErrorThrow(FevString msg) throws FevProcedureExecutionException {
        printLineAndStackTrace(getMsgPrefix() + msg.toString());
        throw new FevProcedureExecutionException(new FevString("Fatal formProcedure execution error: ").concat(msg));
    }
    
    public static void fatalProcedureExecutionErrorThrow(String msg) throws FevProcedureExecutionException {
        printLineAndStackTrace(getMsgPrefix() + msg);
        throw new FevProcedureExecutionException(new FevString("Fatal formProcedure execution error: ").concat(msg));
    }
    
    /**
     * Binds to the FevString overload because FevString.format returns a FevString.
     */
    public static void fatalProcedureErrorThrow(String formatString, Object ... parameters) throws FevProcedureExecutionException {
        fatalProcedureExecutionErrorThrow(FevString.format(formatString, parameters));
    }
    
    
    /**
     * Logs at ALERT_LEVEL_INTEREST on every thread through printInterestLevelLineAndStackTrace,
     * which takes no lock, then throws a FevReportException whose text is a fixed lead-in followed
     * by msg.
     */
    public static void fatalReportExceptionThrow(FevString msg) throws FevReportException {
        Log.printInterestLevelLineAndStackTrace(getMsgPrefix() + msg.toString());
        throw new FevReportException(new FevString("Fatal Report execution error: ").concat(msg));
    }
    
    /**
     * Same logging path as the report variant, but the exception thrown is a FevTextException with
     * its own lead-in.
     */
    public static void fatalTextExceptionThrow(FevString msg) throws FevReportException {
        Log.printInterestLevelLineAndStackTrace(getMsgPrefix() + msg.toString());
        throw new FevTextException(new FevString("Fatal Text execution error: ").concat(msg));
    }
    
    /**
     * A single String binds here, not to the varargs overload below, so msg is concatenated
     * unformatted.
     */
    public static void fatalReportExceptionThrow(String msg) throws FevReportException {
        Log.printInterestLevelLineAndStackTrace(getMsgPrefix() + msg);
        throw new FevReportException(new FevString("Fatal Report execution error: ").concat(msg));
    }
    
    
    public static void fatalReportExceptionThrow(String formatString, Object ... parameters) throws FevReportException {
        fatalReportExceptionThrow(FevString.format(formatString, parameters));
    }

    public static void fatalTextExceptionThrow(String formatString, Object ... parameters) throws FevReportException {
        fatalTextExceptionThrow(FevString.format(formatString, parameters));
    }

    
    /**
     * Export counterpart of fatalReportExceptionThrow: an interest-level log, then a
     * FevExportException led by a fixed text and msg.
     */
    public static void fatalExportExceptionThrow(FevString msg) throws FevExportException {
        Log.printInterestLevelLineAndStackTrace(getMsgPrefix() + msg.toString());
        throw new FevExportException(new FevString("Fatal Export execution error: ").concat(msg));
    }
    
    public static void fatalExportExceptionThrow(String msg) throws FevExportException {
        Log.printInterestLevelLineAndStackTrace(getMsgPrefix() + msg);
        throw new FevExportException(new FevString("Fatal Export execution error: ").concat(msg));
    }
    
    
    public static void fatalExportExceptionThrow(String formatString, Object ... parameters) throws FevExportException {
        fatalExportExceptionThrow(FevString.format(formatString, parameters));
    }
    
    
    /**
     * useClientHandlerException is never set to true in this class, so this and the String
     * overload end the process with FATAL_ERROR_RETURN_CODE after logging, and never throw.
     */
    public static void fatalFevStreamExceptionThrow(FevString msg) throws FevStreamException {
        // Logging comes first because the exit branch ends the process and nothing after it runs.
        printLineAndStackTrace(getMsgPrefix() + msg.toString());
        if (useClientHandlerException) {
            throw new FevStreamException(new FevString("fatal errror - terminating local handler thread"));
        } else {
            exit(FATAL_ERROR_RETURN_CODE);
        }
    }

    public static void fatalFevStreamExceptionThrow(String msg) throws FevStreamException {
        printLineAndStackTrace(getMsgPrefix() + msg.toString());
        if (useClientHandlerException) {
            throw new FevStreamException(new FevString("fatal error - terminating local handler thread"));
        } else {
            exit(FATAL_ERROR_RETURN_CODE);
        }
    }
    
    // GDI DEBUG

    public static void setEventDebugFlag(boolean gdiDebugFlag) {
        // Sets the flag silently, unlike toggleEventDebugFlag, which also logs the change.
        Log.eventDebugFlag = gdiDebugFlag;
    }
    
    public static boolean isEventDebugFlag() {
        return eventDebugFlag;
    }
    
    /**
     * Announces the new state through info(String), so the announcement carries the message prefix
     * and is logged whether the flag just turned on or off; the other toggles below follow the
     * same pattern.
     */
    public static void toggleEventDebugFlag() {
        eventDebugFlag = !eventDebugFlag;
        if (eventDebugFlag) {
            info("Event debug flag turned ON");
        } else {
            info("Event debug flag turned OFF");
        }
    }
    
    /**
     * FevString input goes to infoBackground with no parameters, so it logs at
     * ALERT_LEVEL_BACKGROUND unformatted and without a prefix.
     */
    public static void logIfGDIDebugOn(FevString msg) {
        if (eventDebugFlag) {
            infoBackground(msg.toString());
        }
    }
    
    /**
     * Produces a String, so the output takes the String overload below and logs at
     * ALERT_LEVEL_NORMAL rather than background level.
     */
    public static void logIfGDIDebugOn(String formatString, Object ... parameters) {
        logIfGDIDebugOn(String.format(formatString, parameters));
    }
    
    /**
     * Resolves to the varargs info overload, which adds no prefix and logs at ALERT_LEVEL_NORMAL.
     */
    public static void logIfGDIDebugOn(String msg) {
        if (eventDebugFlag) {
            info(msg, ALERT_LEVEL_NORMAL);
        }
    }
    /**
     * FevString.format yields a FevString, so logGDI output takes the background-level FevString
     * overload.
     */
    public static void logGDI(FevString formatString, Object ... parameters) {
        logIfGDIDebugOn(FevString.format(formatString, parameters));
    }
    
        
    public static void logGDI(String formatString, Object ... parameters) {
        logIfGDIDebugOn(FevString.format(formatString, parameters));
    }
    
    
    // IMPORT DEBUG
    
    public static void setImportDebugFlag(boolean importDebugFlag) {
        Log.importDebugFlag = importDebugFlag;
    }
    
    public static boolean isImportDebugFlag() {
        return importDebugFlag;
    }
    
    public static void toggleImportDebugFlag() {
        importDebugFlag = !importDebugFlag;
        if (importDebugFlag) {
            info("Importer debug flag turned ON");
        } else {
            info("Importer debug flag turned OFF");
        }
    }
    
    
    /**
     * Same split as the event helpers: FevString input logs at background level, String input at
     * normal level.
     */
    public static void logIfImporterDebugOn(FevString msg) {
        if (importDebugFlag) {
            infoBackground(msg.toString());
        }
    }
    
    public static void logIfImporterDebugOn(String formatString, Object ... parameters) {
        logIfImporterDebugOn(String.format(formatString, parameters));
    }
    
    public static void logIfImporterDebugOn(String msg) {
        if (importDebugFlag) {
            info(msg, ALERT_LEVEL_NORMAL);
        }
    }
    
    
    // REPORT DEBUG
    
    public static boolean isReportDebugFlag() {
        return reportDebugFlag;
    }
    
    /**
     * The only change of this flag in the class; there is no setter, so other code either calls
     * this or assigns the public field.
     */
    public static void toggleReportDebugFlag() {
        reportDebugFlag = !reportDebugFlag;
        if (reportDebugFlag) {
            info("Report debug flag turned ON");
        } else {
            info("Report debug flag turned OFF");
        }
    }
    
    
    public static void logIfReportDebugOn(FevString msg) {
        if (reportDebugFlag) {
            infoBackground(msg.toString());
        }
    }
    
    
    public static void logIfReportDebugOn(String formatString, Object ... parameters) {
        logIfReportDebugOn(String.format(formatString, parameters));
    }
    
        
    public static void logIfReportDebugOn(String msg) {
        if (reportDebugFlag) {
            info(msg, ALERT_LEVEL_NORMAL);
        }
    }
    
    // CONTEXT DEBUG
    
    public static boolean isContextDebug() {
        return contextDebugFlag;
    }

    public static void toggleContextDebugFlag() {
        contextDebugFlag = !contextDebugFlag;
        if (contextDebugFlag) {
            info("Context debug flag turned ON");
        } else {
            info("Context debug flag turned OFF");
        }
    }
    
    public static void logIfContextDebugOn(FevString msg) {
        if (contextDebugFlag) {
            infoBackground(msg.toString());
        }
    }
    
    /**
     * String.format runs before the flag is checked, so the formatting cost is paid even when
     * context debugging is off.
     */
    public static void logIfContextDebugOn(String formatString, Object ... parameters) {
        logIfContextDebugOn(String.format(formatString, parameters));
    }
    
    public static void logIfContextDebugOn(String msg) {
        if (contextDebugFlag) {
            info(msg, ALERT_LEVEL_NORMAL);
        }
    }
    
    
    // ATTACH DEBUG
    
    public static boolean isAttachDebug() {
        return attachDebugFlag;
    }

    public static void toggleAttachDebugFlag() {
        attachDebugFlag = !attachDebugFlag;
        if (attachDebugFlag) {
            info("Attach debug flag turned ON");
        } else {
            info("Attach debug flag turned OFF");
        }
    }
    
    public static void logIfAttachDebugOn(FevString msg) {
        if (attachDebugFlag) {
            infoBackground(msg.toString());
        }
    }
    
    public static void logIfAttachDebugOn(String formatString, Object ... parameters) {
        logIfAttachDebugOn(String.format(formatString, parameters));
    }
    
    public static void logIfAttachDebugOn(String msg) {
        if (attachDebugFlag) {
            info(msg, ALERT_LEVEL_NORMAL);
        }
    }
    
    
    // WIDGET DEBUG
    
    public static boolean isWidgetDebug() {
        return widgetDebugFlag;
    }

    public static void toggleWidgetDebugFlag() {
        widgetDebugFlag = !widgetDebugFlag;
        if (widgetDebugFlag) {
            info("Widget debug flag turned ON");
        } else {
            info("Widget debug flag turned OFF");
        }
    }
    
    public static void logIfWidgetDebugOn(FevString msg) {
        if (widgetDebugFlag) {
            infoBackground(msg.toString());
        }
    }
    
    public static void logIfWidgetDebugOn(String formatString, Object ... parameters) {
        logIfWidgetDebugOn(String.format(formatString, parameters));
    }
    
    public static void logIfWidgetDebugOn(String msg) {
        if (widgetDebugFlag) {
            info(msg, ALERT_LEVEL_NORMAL);
        }
    }
    
    // EVALUATION DEBUG
    
    public static boolean isEvaluationDebug() {
        return evaluationDebugFlag;
    }

    public static void toggleEvaluationDebugFlag() {
        evaluationDebugFlag = !evaluationDebugFlag;
        if (evaluationDebugFlag) {
            info("Evaluation debug flag turned ON");
        } else {
            info("Evaluation debug flag turned OFF");
        }
    }
    
    public static void logIfEvaluationDebugOn(FevString msg) {
        if (evaluationDebugFlag) {
            infoBackground(msg.toString());
        }
    }
    
    public static void logIfEvaluationDebugOn(String formatString, Object ... parameters) {
        logIfEvaluationDebugOn(String.format(formatString, parameters));
    }
    
    public static void logIfEvaluationDebugOn(String msg) {
        if (evaluationDebugFlag) {
            info(msg, ALERT_LEVEL_NORMAL);
        }
    }
    
    // ASSIGNMENT DEBUG
    
    public static boolean isAssignmentDebug() {
        return assignmentDebugFlag;
    }

    /**
     * Sets the flag without logging, unlike toggleAssignmentDebugFlag; this, setEventDebugFlag and
     * setImportDebugFlag are the only silent setters among the area flags.
     */
    public static void setAssignmentDebugFlag(boolean updatedAssignmentDebugFlag) {
        assignmentDebugFlag = updatedAssignmentDebugFlag;
    }
    
    public static void toggleAssignmentDebugFlag() {
        assignmentDebugFlag = !assignmentDebugFlag;
        if (assignmentDebugFlag) {
            info("Assignment debug flag turned ON");
        } else {
            info("Assignment debug flag turned OFF");
        }
    }
    
    public static void logIfAssignmentDebugOn(FevString msg) {
        if (assignmentDebugFlag) {
            infoBackground(msg.toString());
        }
    }
    
    public static void logIfAssignmentDebugOn(String formatString, Object ... parameters) {
        logIfAssignmentDebugOn(String.format(formatString, parameters));
    }
    
    public static void logIfAssignmentDebugOn(String msg) {
        if (assignmentDebugFlag) {
            info(msg, ALERT_LEVEL_NORMAL);
        }
    }
    
    
    // CACHE DEBUG
    
    public static boolean isCacheDebug() {
        return cacheDebugFlag;
    }

    public static void toggleCacheDebugFlag() {
        cacheDebugFlag = !cacheDebugFlag;
        if (cacheDebugFlag) {
            info("Cache debug flag turned ON");
        } else {
            info("Cache debug flag turned OFF");
        }
    }
    
    public static void logIfCacheDebugOn(FevString msg) {
        if (cacheDebugFlag) {
            infoBackground(msg.toString());
        }
    }
    
    public static void logIfCacheDebugOn(String formatString, Object ... parameters) {
        logIfCacheDebugOn(String.format(formatString, parameters));
    }
    
    
    public static void logIfCacheDebugOn(String msg) {
        if (cacheDebugFlag) {
            info(msg, ALERT_LEVEL_NORMAL);
        }
    }
    
    
    
    // SCROLLBAR DEBUG
    
    public static boolean isScrollBarDebug() {
        return scrollBarDebugFlag;
    }

    public static void toggleScrollBarDebugFlag() {
        scrollBarDebugFlag = !scrollBarDebugFlag;
        if (scrollBarDebugFlag) {
            info("ScrollBar debug flag turned ON");
        } else {
            info("ScrollBar debug flag turned OFF");
        }
    }
    
    public static void logIfScrollBarDebugOn(FevString msg) {
        if (scrollBarDebugFlag) {
            infoBackground(msg.toString());
        }
    }
    
    public static void logIfScrollBarDebugOn(String formatString, Object ... parameters) {
        logIfScrollBarDebugOn(String.format(formatString, parameters));
    }
    
    public static void logIfScrollBarDebugOn(String msg) {
        if (scrollBarDebugFlag) {
            info(msg, ALERT_LEVEL_NORMAL);
        }
    }
    
    // REPORT MARGIN
    
    public static void toggleReportMarginFlag() {
        reportMarginFlag = !reportMarginFlag;
        if (reportMarginFlag) {
            info("Report margin debug flag turned ON");
        } else {
            info("Report margin debug flag turned OFF");
        }
    }

    public static boolean isReportMargin() {
        return reportMarginFlag;
    }
    
    
    public static void setLogIOFlag(boolean logIOFlag) {
        Log.logIOFlag = logIOFlag;
    }
    
        
    // shared logging    
    public static void logIO(FevString msg) {
        // Goes through info(FevString), which adds no prefix, while the String overload below goes
        // through info(String), which does.
        if (logIOFlag) {
            info(msg);
        }
    }
      
    
    public static void logIO(String msg) {
        if (logIOFlag) {
            info(msg);
        }
    }
    
    
    
    public static void logIO(FevString formatString, Object ... parameters) {
        // The flag is checked before formatting, so disabled IO logging skips the formatting work.
        if (logIOFlag) {
            info(FevString.format(formatString, parameters));
        }
    }
    
    
    
    public static void logRepaint(FevString msg) {
        if (logRepaintFlag) {
            info(msg);
        }
    }
    
    
    
    public static void toggleRepaintFlag() {
        logRepaintFlag = !logRepaintFlag;
        if (logRepaintFlag) {
            info("Log repaint debug flag turned ON");
        } else {
            info("Log repaint flag turned OFF");
        }
    }
    
    
    public static void logRepaint(FevString formatString, Object ... parameters) {
        if (logRepaintFlag) {
            info(FevString.format(formatString, parameters));
        }
    }
    
    /**
     * A String format still goes through FevString.format, so the result is logged through
     * info(FevString) without a prefix.
     */
    public static void logRepaint(String formatString, Object ... parameters) {
        if (logRepaintFlag) {
            info(FevString.format(formatString, parameters));
        }
    }
    
    
    
    /**
     * Outside local execution this returns EMPTY. Locally, a FevSessionedThread gets its session's
     * prefix, or "Initialization: " while it has no session; any other thread gets "Uninitialized:
     * " until local main, its director, director info and account name all exist, and then the
     * bracketed account and director code.
     */
    private static FevString getMsgPrefix() {
        FevString msgPrefix = FevString.EMPTY;
        if (FevMain.getFevMain().isLocalExecution()) {
            // several threads run locally, so the prefix identifies where a message comes from
            if (Thread.currentThread() instanceof FevSessionedThread) {
                FevSession session = FevCentralRequestHandlerThread.returnSessionOfCurrentThread();
                // A sessioned thread with no session yet gets a fixed tag instead of a session
                // prefix.
                if (session == null) {
                    msgPrefix = new FevString("Initialization: ");
                } else {
                    msgPrefix = session.getMessagePrefix();
                }
            } else if ((FevLocalMain.getLocalMain() == null) ||
                (FevLocalMain.getLocalMain().getDirector() == null) ||
                (FevLocalMain.getLocalMain().getDirectorInfo() == null) ||
                (FevLocalMain.getLocalMain().getAccountName() == null)) {
                // The conditions are checked left to right and stop at the first null, so no
                // missing link in the chain from local main to account name is dereferenced.
                msgPrefix = new FevString("Uninitialized: ");
            } else {
                FevAccountName accountName = FevLocalMain.getLocalMain().getAccountName();
                FevString directorCode = FevLocalMain.getLocalMain().getDirectorInfo().getDirectorCode();
                // For account A and director code D this formats to [A D].
                msgPrefix = FevString.format("[%s %s]", accountName, directorCode);
            }
        } 
        
        // If session.getMessagePrefix() gave null, this turns it into EMPTY, so callers that call
        // toString on the result, such as fatal(FevString), get a usable value.
        if (msgPrefix == null) {
            return FevString.EMPTY;
        } else {
            return msgPrefix;
        }
    }
            
    
    public static void info(FevString msg) {
        Log.alertInfo(msg.toString(), ALERT_LEVEL_NORMAL);
    }
    

    /**
     * With no parameters the text is logged verbatim, so percent signs are harmless; with
     * parameters, a formatting failure such as info("%d rows", "x") is caught and a bad-level line
     * naming the exception and the raw format is logged instead. No prefix is added.
     */
    public static void info(String formatString, Object ... parameters) {
        if (parameters.length == 0) {
            Log.alertInfo(formatString, ALERT_LEVEL_NORMAL);
        } else {
            try {
                Log.alertInfo(String.format(formatString, parameters), ALERT_LEVEL_NORMAL);
            } catch (Exception e) {
                Log.alertInfo(String.format("Exception(%s) formatting ALERT_LEVEL_NORMAL message (%s); ", e, formatString), ALERT_LEVEL_BAD);
            }
        }
    }
    
    
    /**
     * Same rules as info(String, Object...) at background level; the FevString debug helpers rely
     * on the zero-parameter branch to print their text unformatted.
     */
    public static void infoBackground(String formatString, Object ... parameters) {
        if (parameters.length == 0) {
            Log.alertInfo(formatString, ALERT_LEVEL_BACKGROUND);
        } else {
            try {
                Log.alertInfo(String.format(formatString, parameters), ALERT_LEVEL_BACKGROUND);
            } catch (Exception e) {
                Log.alertInfo(String.format("Exception(%s) formatting ALERT_LEVEL_BACKGROUND message (%s); ", e, formatString), ALERT_LEVEL_BAD);
            }
        }
    }
    
    
    public static void infoInterest(String formatString, Object ... parameters) {
        if (parameters.length == 0) {
            Log.alertInfo(formatString, ALERT_LEVEL_INTEREST);
        } else {
            try {
                Log.alertInfo(String.format(formatString, parameters), ALERT_LEVEL_INTEREST);
            } catch (Exception e) {
                Log.alertInfo(String.format("Exception(%s) formatting ALERT_LEVEL_INTEREST message (%s); ", e, formatString), ALERT_LEVEL_BAD);
            }
        }
    }
    
    
    /**
     * Always formats, even with no parameters, so infoBad("50% done") reads "% d" as a specifier
     * lacking an argument and the fallback line is logged instead.
     */
    public static void infoBad(String formatString, Object ... parameters) {
        try {
            Log.alertInfo(String.format(formatString, parameters), ALERT_LEVEL_BAD);
        } catch (Exception e) {
            Log.alertInfo(String.format("Exception(%s) formatting ALERT_LEVEL_BAD message (%s); ", e, formatString), ALERT_LEVEL_BAD);
        }
    }
    
    
    /**
     * A null throwable is logged as a formatted bad-level line with no prefix and no trace.
     */
    public static void info(Throwable throwable, String formatString, Object ... parameters) {
        if (throwable == null) {
            Log.alertInfo(String.format(formatString, parameters), ALERT_LEVEL_BAD);
        } else {
            try {
                // Binds to the fixed-arity info(Throwable, String), which prefixes the message and
                // prints the throwable's frames above it.
                Log.info(throwable, String.format(formatString, parameters));
            } catch (Exception e) {
                Log.alertInfo(String.format("Exception(%s) formatting ALERT_LEVEL_BAD message (%s) with throwable(%s); ", e, formatString, throwable), ALERT_LEVEL_BAD);
            }
        }
    }
    
    

    
    /**
     * Pads with indent spaces and adds no prefix; indent 3 with msg x gives three spaces then x,
     * and zero or negative indent gives no padding.
     */
    public static void info(int indent, FevString msg) {
        StringBuilder sb = new StringBuilder();
        for (int i=0; i < indent; i++) {
            sb.append(' ');
        }
        sb.append(msg);
        Log.alertInfo(sb.toString(), ALERT_LEVEL_NORMAL );
    }
    

    public static void info(int indent, String msg) {
        StringBuilder sb = new StringBuilder();
        for (int i=0; i < indent; i++) {
            sb.append(' ');
        }
        sb.append(msg);
        Log.alertInfo(sb.toString(), ALERT_LEVEL_NORMAL );
    }
    


    private static void alertInfo(String msg, int alertLevel) {
        println(msg, alertLevel);
    }
    

    /**
     * A single String argument binds here rather than to the varargs overload, so the text gets
     * the prefix and never passes through String.format.
     */
    public static void info(String msg) {
        println(getMsgPrefix() + msg, ALERT_LEVEL_NORMAL);
    }
    
    
    /**
     * Prints t's frames and then the prefixed message; a null t leaves only the message.
     */
    public static void info(Throwable t, String msg) {
        printLineAndStackTrace(getMsgPrefix() + msg, t);
    }
    
    
    public static void info() {
        // prints blank line
        alertInfo("", ALERT_LEVEL_BACKGROUND);
    }
    
    
    /**
     * Error counterpart of fatal(Exception, FevString): the error's frames are printed and
     * FevErrorException is thrown on every thread.
     */
    public static void fatal(Error err, FevString msg) {
        printLineAndStackTrace(getMsgPrefix() + msg.toString(), err);
        throw new FevErrorException(msg);
    }
    
    
    /**
     * Fair lock, so waiting threads acquire it in arrival order; only the one-argument
     * printLineAndStackTrace takes it, serializing its trace-and-message blocks against each
     * other.
     */
    private static ReentrantLock linesLock = new ReentrantLock(true);
    
    private static void printLineAndStackTrace(String line) {
        linesLock.lock();
        try {
            // A fresh exception serves only to capture the current call path; its frames start
            // inside Log, and its empty message is never printed.
            ArrayList<String> lines = getStackTrace(new FevStreamException(new FevString("")));
            // Appending after the frames makes the message the last line of the block.
            lines.add(line);
            if (Thread.currentThread() instanceof FevSlaveThread) {
                printLines(lines, ALERT_LEVEL_INTEREST);
            } else {
                printLines(lines, ALERT_LEVEL_BAD);
            }
        } finally {
            linesLock.unlock();
        }
    }
    
    
    /**
     * Always at interest level whatever the thread, and without taking linesLock.
     */
    private static void printInterestLevelLineAndStackTrace(String line) {
        ArrayList<String> lines = getStackTrace(new FevStreamException(new FevString("")));
        lines.add(line);
        printLines(lines, ALERT_LEVEL_INTEREST);
    }
    
    
    private static void printLineAndStackTrace(String line, Throwable t) {
        // Starts empty so a null t still prints the line; getStackTrace returns a fresh list, so
        // appending to it is fine. No lock is taken here.
        ArrayList<String> lines = new ArrayList<String>(); 
        if (t != null) {
            lines = getStackTrace(t);
        }
        lines.add(line);
        if (Thread.currentThread() instanceof FevSlaveThread) {
            printLines(lines, ALERT_LEVEL_INTEREST);
        } else {
            printLines(lines, ALERT_LEVEL_BAD);
        }
    }
    
    
    private static void printLines(ArrayList<String> lines, int alertLevel) {
        // In cloud mode getLogStream yields a stream only if local execution is also reported, so
        // otherwise lines go to standard output and the pre-setup cache.
        if (FevMain.getFevMain().isCloudExecution()) {
            FevLogPrintStream logPrintStream = getLogStream();
            if (logPrintStream == null) {
                for (String line : lines) {
                    FevLogPrintStream.cachedPreLogSetupMessages.add(line);
                    System.out.println(line);
                }
            } else {
                logPrintStream.printLines(lines, alertLevel);
            }
        } else if (FevMain.getFevMain().isTestExecution()) {
            for (String line : lines) {
                System.out.println(line);
            }
        } else {
            if ((FevLocalMain.getLocalMain() == null) || (FevLocalMain.getLocalMain().getDirector() == null)) {
                // the director has not been set up yet, so print to the console
                for (String line : lines) {
                    System.out.println(line);
                    FevLogPrintStream.cachedPreLogSetupMessages.add(line);
                }
            } else {
                // once the director has been set up, messages go to the log print stream
                FevLogPrintStream logPrintStream = getLogStream();
                // The director may exist while the log print stream does not; lines then take the
                // same console-and-cache route.
                if (logPrintStream == null) {
                    for (String line : lines) {
                        FevLogPrintStream.cachedPreLogSetupMessages.add(line);
                        System.out.println(line);
                    }
                } else {
                    logPrintStream.printLines(lines, alertLevel);
                }
            }
        }
    }
    
    
    private static void printStackTrace(Throwable t) {
        ArrayList<String> stackTraceElements = getStackTrace(t);
        printLines(stackTraceElements, ALERT_LEVEL_BAD);
    }    


    /**
     * Returns a new mutable list with one StackTraceElement.toString entry per frame, innermost
     * first; the throwable's own message and any cause are not included, and callers append their
     * message to it.
     */
    public static ArrayList<String> getStackTrace(Throwable t) {
        StackTraceElement[] stackTraceElements = t.getStackTrace();
        ArrayList<String> stackTraceElementStrings = new ArrayList<String>();
        
        for (StackTraceElement stackTraceElement : stackTraceElements) {
            stackTraceElementStrings.add(stackTraceElement.toString());
        }
        
       return stackTraceElementStrings;
    }
    
    // log a throwable to make sure we have a copy of a stack trace to use when debugging hard-to-find or complicated failures
    public static void logBadStackTrace(Throwable t) {
        ArrayList<String> stackTraceElementStrings = getStackTrace(t);
        
        for (String stackTraceElement : stackTraceElementStrings) {
            // Each frame goes out as its own infoBad call with a leading space, at bad level and
            // without a prefix.
            infoBad(" " + stackTraceElement);
        }
    }
    
    /**
     * Used by every path that bypasses printLines; with no log stream the line is cached and
     * printed to standard output.
     */
    private static void println(String line, int alertLevel) {
        try {
            FevLogPrintStream logStream = getLogStream();
            if (logStream == null) {
                FevLogPrintStream.cachedPreLogSetupMessages.add(line);
                System.out.println(line);
            } else {
                logStream.println(line, alertLevel);
            }
        } catch (NullPointerException e) {
            // A NullPointerException anywhere in that path is swallowed and the line is printed
            // with a Null ptr tag, so this method does not throw it.
            System.out.printf("Null ptr - %s\n", line);
        }
    }        
    
    
    /**
     * Returns the local main's log print stream under local execution and null in every other
     * case, including before FevMain exists; callers treat null as the cue to cache and print to
     * the console.
     */
    public static FevLogPrintStream getLogStream() {
        FevLogPrintStream logPrintStream = null;
        
        if (FevMain.getFevMain() == null) {
            return null; // the main class may still be initializing
        }
        if (FevMain.getFevMain().isLocalExecution()) {
            // the local version
            if (FevLocalMain.getLocalMain() == null) {
                return null;
            } else {
                return FevLocalMain.getLocalMain().getLogPrintStream();
            }
        } else {
            // the central version does not get logged to a log print stream
            return logPrintStream;
        }
    }
    
    
    /**
     * The status is passed straight through. The callers shown here pass
     * FATAL_ERROR_RETURN_CODE.
     */
    private static void exit(int exitStatus) {
        System.exit(exitStatus);
    }
}
