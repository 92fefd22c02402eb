package com.lanrevel.database.common.request.local.management;

import com.lanrevel.object.FevObject;

/**
 * This class FevImporterScriptMessage is the token passed between the FevScript and its
 * FevImporter. It is used to drive the execution of the script as well as signal it to
 * stop.
 * 
 * It carries an int token and a signal count. Most tokens are a command, but
 * IMPORTER_COMMAND_SUCCESS signals successful running of the script.
 */
public class FevImporterScriptMessage extends FevObject {
	/**
	 * Returned from a successful command running to tell the FevImporter to continue its
	 * import loop
	 */
	public static final int IMPORTER_COMMAND_SUCCESS = 1;

	/**
	 * Tells the importer that primary importing processing is finished an it should do
	 * whatever it needs to finish and notify relevant events
	 */
	public static final int IMPORTER_COMMAND_EVENT_PROCESSING_FINISHED = 10;

	/**
	 * Tells the importer that the importing should be stopped because the user
	 * cancelled.
	 */
	public static final int IMPORTER_COMMAND_IMPORT_CANCELLED = 11;

	/**
	 * Tells the importer that the importing should be stopped because it got an
	 * unrecoverable error.
	 */
	public static final int IMPORTER_COMMAND_STOPPED_WITH_ERRORS = 12;

	/**
	 * IMPORTER_COMMAND_NO_OP is the initial command that does nothing.
	 */
	public static final int IMPORTER_COMMAND_NO_OP = 100;

	/**
	 * IMPORTER_COMMAND_CANCEL Tells the crawler to stop its current import.
	 */
	public static final int IMPORTER_COMMAND_CANCEL = 101;

	/**
	 * IMPORTER_COMMAND_CONFIRM Tells the crawler to carry on with current crawl and not
	 * to restart from the beginning of the import scripts.
	 */
	public static final int IMPORTER_COMMAND_CONFIRM = 102;

	/**
	 * The only constructor always overwrites this, so the NO_OP default never survives
	 * construction.
	 */
	private int importerCommand = IMPORTER_COMMAND_NO_OP;

	/**
	 * Starts at 0 and changes only through setSignalCount; nothing here ties it to the command
	 * value.
	 */
	private int signalCount;

	/**
	 * Constructor FevImporterScriptMessage is created with an importer command,
	 * including IMPORTER_COMMAND_SUCCESS
	 */
	public FevImporterScriptMessage(int importerCommand) {
		// Any int is accepted. No check limits it to the constants above, so callers must pass one
		// of them.
		this.importerCommand = importerCommand;
	}// end constructor

	/**
	 * Method getImporterCommand. Note that this could return IMPORTER_COMMAND_SUCCESS
	 * 
	 * @return the importerCommand that is a function-like call-back between the crawler
	 *         and the master importer
	 */
	public int getImporterCommand() {
		return importerCommand;
	}// end getImporterCommand

	/**
	 * Method getSignalCount
	 * 
	 * @return the signalCount
	 */
	public int getSignalCount() {
		return signalCount;
	}// end getSignalCount

	/**
	 * Method setSignalCount
	 * 
	 * @param signalCount the signalCount to set
	 */
	public void setSignalCount(int signalCount) {
		this.signalCount = signalCount;
	}// end setSignalCount
}// end FevImporterScriptMessage
