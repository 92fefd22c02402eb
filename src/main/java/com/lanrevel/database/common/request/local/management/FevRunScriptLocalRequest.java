package com.lanrevel.database.common.request.local.management;

import com.lanrevel.database.common.request.local.FevLocalRequest;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.database.local.assignment.FevAssignment;
import com.lanrevel.fevgdi.clerk.importer.FevImporterClerk;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevScriptNotificationEvent;
import com.lanrevel.fevgdi.importer.FevImportScript;
import com.lanrevel.fevgdi.importer.FevImportScriptExecutionException;
import com.lanrevel.fevgdi.importer.FevImporter;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.util.Log;

/**
 * Class FevRunScriptLocalRequest runs an import script until all imports have been
 * processed or the execution is stopped, notifying the importer clerk when it starts and
 * when it stops.
 */
public class FevRunScriptLocalRequest extends FevLocalRequest {

	/**
	 * The importScript instance variable holds the script being run.
	 */
	private FevImportScript importScript;

	/**
	 * The importerClerk instance variable is the clerk to send notification to when
	 * running the script starts and stops
	 */
	private FevImporterClerk importerClerk;

	/**
	 * Construct an FevRunScriptLocalRequest from the importScript to be run.
	 * 
	 * @param importScript
	 * @param importerClerk
	 */
	public FevRunScriptLocalRequest(FevImportScript importScript,
			FevImporterClerk importerClerk) {
		requestHandle = 120;
		this.importScript = importScript;
		this.importerClerk = importerClerk;
	}// end constructor

	/**
	 * The processLocalRequest method runs until the script is finished.
	 * 
	 * @param localSession
	 * @param assistant
	 * @return -1
	 */
	@Override
	public int processLocalRequest(FevLocalSessionForCentralService localSession,
			FevAssignment assistant) {
		// State sent at start, and sent back to the gdi thread if the try block
		// finishes abruptly
		int importerState = 1004;
		// The finally block always stops the script and sends a stop notification, even for
		// exceptions other than FevImportScriptExecutionException.
		try {
			Log.logIfImporterDebugOn("Starting background import processing");
			Log.logIfImporterDebugOn("Sending script started notification");
			// Sent before startExecution, so the clerk hears of the start before any import runs.
			FevScriptNotificationEvent notificationEvent = new FevScriptNotificationEvent(
					importerClerk, FevEvent.NOTIFICATION_SCRIPT,
					importerState);
			// Send it
			FevLocalMain.getLocalMain().getEventHandler()
					.processEventInAWTEventDispatchThread(notificationEvent);
			// Enable the script to be started
			importScript.startExecution();
			// Tell its importer that it is executing
			importScript.getParentImporter().setImporterState(1004);
			// Make sure this thread knows to show the work
			importScript.setShowWork(true);
			// Cleared by the first FevImportScriptExecutionException; one failure ends the whole
			// loop.
			boolean continueWithExecution = true;
			// Presume nothing bad will happen to finish it
			int finalImporterState = 1005;
			// Run until there is no more script or execution has been stopped
			while (importScript.hasNextForExecution() && continueWithExecution) {
				try {
					// only FevImportScriptExecutionException is caught here
					importScript.executeNextImport();
				} catch (FevImportScriptExecutionException e) {
					// Has the user said to stop?
					int importerScriptMessageCommand = e.getImporterScriptMessageCommand();
					// Only cancel and stopped-with-errors change the final state. Any other
					// command in the exception still ends the loop but keeps 1005.
					if (importerScriptMessageCommand == FevImporterScriptMessage.IMPORTER_COMMAND_CANCEL) {
						finalImporterState = 1006;
					} else if (importerScriptMessageCommand == FevImporterScriptMessage.IMPORTER_COMMAND_STOPPED_WITH_ERRORS) {
						finalImporterState = 1009;
					}
					continueWithExecution = false;
				}
			}
			// Reached only when the loop exits normally. If anything else is thrown, the finally
			// block reports the starting state, 1004.
			importerState = finalImporterState;
		} finally { // Whatever the reason, stop the script and let the GDI thread
					// know it is stopped
			Log.logIfImporterDebugOn("******** Script Execution STOPPED.");
			// Stopped before the notification is sent, so the clerk learns of the stop only after
			// stopExecution has returned.
			importScript.stopExecution();
			Log.logIfImporterDebugOn(
					"Sending notification event that script is finished. Importer state: %d(%s)",
					importerState, FevImporter.getImporterStateDescription(importerState));
			// Same event code as the start notification. The clerk tells start from stop only by
			// importerState.
			FevScriptNotificationEvent notificationEvent = new FevScriptNotificationEvent(
					importerClerk, FevEvent.NOTIFICATION_SCRIPT, importerState);
			// Send it
			FevLocalMain.getLocalMain().getEventHandler()
					.processEventInAWTEventDispatchThread(notificationEvent);
		}
		// Done
		return -1;
	}// end processLocalRequest
}// end FevRunScriptLocalRequest
