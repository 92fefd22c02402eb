/*
 * Turns lines of delimited text into import script commands, checks them, then runs them one at a
 * time through a robot. processLines splits each line into tokens and builds the commands list.
 * check and the execution methods read that list, so processLines must run first. actualCheck
 * makes three passes over the commands. It tracks the current accounting period in a field and
 * registers field definitions per period for getCurrentFieldDefinition. Form codes accepted during
 * checking are remembered per form type, so later commands can reference them or collide with them
 * before anything reaches the database.
 */
package com.lanrevel.fevgdi.importer;

import com.lanrevel.database.central.lock.FevLock;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.request.central.FevFormLockCentralRequest;
import com.lanrevel.database.local.assignment.FevMicroManagedAssignment;
import com.lanrevel.fev.ancillary.atomicfielddata.FevCodeAncillaryData;
import com.lanrevel.fev.fevatomic.reference.FevDataFormReference;
import com.lanrevel.fev.fevcalendar.FevFiscalCalendar;
import com.lanrevel.fev.fevforms.FevDataEntryTopForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.clerk.importer.FevImporterClerk;
import com.lanrevel.fevgdi.event.robot.FevRobot;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutAdapter;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.text.editingmessages.FevEditingMessage;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.text.editingmessages.FevTextEditingMessage;

import java.util.ArrayList;
import java.util.HashMap;

public class FevImportScript extends FevLayoutAdapter {

	private FevImporter parentImporter;
	private FevRobot robot;

	public FevDBState getDBState() {
		return FevLocalMain.getLocalMain().getDBState();
	}

	/**
	 * Raw script lines in order; a command's line number is its position in this list plus one.
	 */
	private ArrayList<FevString> lines;
	/**
	 * Separates tokens within a line, except inside a quoted token.
	 */
	private FevChar fieldSeparator;

	private ArrayList<FevImportScriptCommand> commands;

	/**
	 * Maps each form type to the form codes accepted by isFormCodeAvailable during this run;
	 * isValidReference also accepts these codes although they are not yet in the database.
	 */
	private HashMap<FevString, ArrayList<FevString>> referenceMap;
	/**
	 * Stays -1 until a set-period command is passed during checking; actualCheck resets it to -1
	 * before each of its period-tracking passes.
	 */
	private int currentPeriodIndex;

	private HashMap<FevString, ArrayList<FevString>> formCodesMap;

	private ArrayList<FevLock> locks;

	/**
	 * Index of the last command handed to the robot; -1 means none yet, so the next command sits
	 * at this value plus one.
	 */
	private int lastCommandExecutedIndex;

	private boolean showWork;
	/**
	 * Line number of the command being checked in actualCheck's second pass; it fills the
	 * ~lineNumber~ proxy in messages built by updateEditingMessages.
	 */
	private int currentLineNumber;
	private FevString currentFieldName;

	/**
	 * Field definitions that data commands have been matched to, keyed by period index;
	 * actualCheck fills it and getCurrentFieldDefinition reads it.
	 */
	private HashMap<Integer, ArrayList<FevDefineFieldsImportScriptCommand>> fieldDefinitionsCommandsByPeriod;

	public FevImporter getParentImporter() {
		return parentImporter;
	}

	public void setParentImporter(FevImporter parentImporter) {
		this.parentImporter = parentImporter;
	}

	public FevRobot getRobot() {
		return robot;
	}

	private FevChar getFieldSeparator() {
		return fieldSeparator;
	}

	public FevImportScript(FevImporter parentImporter, ArrayList<FevString> lines,
			FevChar fieldSeparator) {

		referenceMap = new HashMap<FevString, ArrayList<FevString>>();
		currentPeriodIndex = -1;
		formCodesMap = new HashMap<FevString, ArrayList<FevString>>();
		locks = new ArrayList<FevLock>();
		lastCommandExecutedIndex = -1;
		showWork = true;
		currentLineNumber = -1;
		currentFieldName = FevString.EMPTY;
		fieldDefinitionsCommandsByPeriod = new HashMap<Integer, ArrayList<FevDefineFieldsImportScriptCommand>>();

		this.parentImporter = parentImporter;
		this.lines = lines;
		this.fieldSeparator = fieldSeparator;

		// The parent importer's clerk must be a FevImporterClerk; any other clerk type fails this
		// cast with a ClassCastException.
		FevImporterClerk importerClerk = (FevImporterClerk) parentImporter.getFevClerk();
		robot = new FevRobot(this, importerClerk
				.getImporterScriptMessagePipe());
	}

	public int getCurrentPeriodIndex() {
		return currentPeriodIndex;
	}

	public void setCurrentPeriodIndex(int currentPeriodIndex) {
		this.currentPeriodIndex = currentPeriodIndex;
	}

	public boolean isShowWork() {
		return showWork;
	}

	public void setShowWork(boolean showWork) {
		this.showWork = showWork;
	}

	/**
	 * Works only after actualCheck has registered definitions for the current period; an
	 * unregistered period gives a null list and the loop throws. With a null or empty label it
	 * returns the first definition for the form that has no detail line label. Otherwise it
	 * returns the first definition whose label matches. Names are compared with humanEquals, and
	 * the method returns null when nothing matches.
	 */
	public FevDefineFieldsImportScriptCommand getCurrentFieldDefinition(FevString formName,
			FevString listFieldLabel) {
		ArrayList<FevDefineFieldsImportScriptCommand> defineFieldCommandsForPeriod = fieldDefinitionsCommandsByPeriod
				.get(currentPeriodIndex);
		for (FevDefineFieldsImportScriptCommand defineFieldsImportScriptCommand : defineFieldCommandsForPeriod) {
			if (!formName.humanEquals(defineFieldsImportScriptCommand.getFormName())) {
				continue;
			}
			if (listFieldLabel == null || listFieldLabel.length() == 0) {
				if (!defineFieldsImportScriptCommand.hasDetailLineLabel()) {
					return defineFieldsImportScriptCommand;
				}
				continue;
			}
			if (!defineFieldsImportScriptCommand.hasDetailLineLabel()) {
				continue;
			}
			if (defineFieldsImportScriptCommand.getDetailLineLabel().humanEquals(listFieldLabel)) {
				return defineFieldsImportScriptCommand;
			}
		}
		return null;

	}

	// we must check for reference validity not only against the database but
	// also against all previous handcodes, which have not been entered into the
	// DB in this test situation.
	public boolean isValidReference(FevString formType, FevString formCode) {
		// Codes already accepted in this run are tried first with exact equals rather than
		// humanEquals; a hit returns true without a database lookup.
		ArrayList<FevString> formCodes = referenceMap.get(formType);
		boolean found = (formCodes != null);
		if (found) {
			for (FevString probeFormCode : formCodes) {
				if (probeFormCode.equals(formCode)) {
					return true;
				}
			}
		}

		// Otherwise the form is looked up in the database; a missing form is not a valid
		// reference.
		FevDataFormReference dataFormReference = new FevDataFormReference(
				formType, formCode);
		FevDataEntryTopForm dataEntryTopForm = dataFormReference
				.getReferencedDataForm(getDBState());
		if (dataEntryTopForm == null) {
			return false;
		}
		// voided forms are not valid references
		if (dataEntryTopForm.isVoided()) {
			return false;
		}
		return true;
	}

	/**
	 * Returns true and records the code in referenceMap only when neither this run nor the
	 * database holds it yet, so a second call with the same type and code returns false. Codes
	 * whose specification has a sequential sub-component always pass and are never recorded.
	 */
	public boolean isFormCodeAvailable(FevMasterForm masterForm, FevString formCode) {
		// here's where we differentiate on whether it's sequentially assigned,
		// etc.
		FevCodeAncillaryData codeAncillaryData = masterForm.getFevCodeField().getCodeAncillaryData();
		if (codeAncillaryData.getCodeInputSpecification().hasSequentialSubComponent()) {
			return true;
		}
		// Note: We don't actually have to handle this situation here; We could
		// just let it run it's course and
		// return an error message like "duplicate form code" when we actually
		// go to hit the piece in the DB.
		// On the other hand, we could fail now and thereby save time.
		// I don't think that checking self is that time consuming, so let's do
		// it.

		FevString formType = masterForm.getFormType();
		// This is the map isValidReference reads, so a code accepted here becomes a valid
		// reference for later commands.
		ArrayList<FevString> storedFormCodes = referenceMap.get(formType);
		boolean found = (storedFormCodes != null);
		if (found) {
			for (FevString storedFormCode : storedFormCodes) {
				if (formCode.equals(storedFormCode)) {
					return false;
				}
			}
		}
		if (!isFormCodeAvailableInDataBase(masterForm, formCode)) {
			return false;
			// don't add it to our current list
		}
		// The list is created only once a code has passed both checks, so a rejected code leaves
		// no empty entry behind.
		if (storedFormCodes == null) {
			storedFormCodes = new ArrayList<FevString>();
			referenceMap.put(formType, storedFormCodes);
		}
		storedFormCodes.add(formCode);
		return true;
	}

	/**
	 * Probes the database by reserving the code through a short-lived assignment under a random
	 * assistant. It uses the application's current period, not this script's currentPeriodIndex.
	 * When the returned lock says no record exists, a second assignment releases the reservation
	 * so the probe holds nothing afterwards. The code counts as available only if the lock carries
	 * this director's number and no record exists.
	 */
	private boolean isFormCodeAvailableInDataBase(FevMasterForm masterForm, FevString formCode) {
		FevString formType = masterForm.getFormType();

		int periodIndex = FevLocalMain.getLocalMain().getCurrentPeriodIndex();

		FevString jobDescription = FevString.format("Checks validity of form [%s,%s]", formType, formCode);
		FevMicroManagedAssignment tempAssistant = new FevMicroManagedAssignment(
				FevLocalMain.getLocalMain().getDBVersion(), FevVemp.getRandomAssistant(),
				jobDescription);
		tempAssistant.start();
		FevFormLockCentralRequest lockRequest = tempAssistant.reserveFormCode(formType,
				formCode, true, periodIndex);
		tempAssistant.terminate();
		FevLock lock = lockRequest.getReturnedLock();
		if (!lock.isRecordExists()) {
			// HAND BACK!!

			FevMicroManagedAssignment tempAssistant2 = new FevMicroManagedAssignment(
					FevLocalMain.getLocalMain().getDBVersion(), FevVemp.getRandomAssistant(),
					jobDescription);
			tempAssistant2.start();
			tempAssistant2.unreserveFormCode(formType,
					formCode);
			tempAssistant2.terminate();
		}
		// A lock whose director number differs from the local director's makes the code
		// unavailable, whether or not a record exists.
		if (lock.getDirectorNumber() != FevLocalMain.getLocalMain().getDirectorInfo()
				.getDirectorNumber()) {
			return false;
		}
		if (lock.isRecordExists()) {
			return false;
		}
		return true;
	}

	/**
	 * Returns only parse errors; a line that fails to parse is left out of the commands list
	 * rather than stopping the parse.
	 */
	public FevEditingMessages processLines() {
		ArrayList<ArrayList<FevString>> tokens = new ArrayList<ArrayList<FevString>>();
		// 1) loop through lines splitting into tokens
		for (FevString line : lines) {
			ArrayList<FevString> lineTokens = getTokensFromLine(line);
			// clear the extra trailing empty entries.
			for (int index = (lineTokens.size() - 1); index >= 0; --index) {
				FevString lineToken = lineTokens.get(index);
				if (lineToken.length() != 0) {
					break;
				}
				lineTokens.remove(index);
			}
			tokens.add(lineTokens);
		}

		// 2) generate list of command objects
		return processTokenLists(tokens);
	}

	/**
	 * With a comma separator, a,"b,c",d gives a, then b,c, then d. The opening quote is dropped,
	 * the inner comma is kept, and the closing quote is dropped because a separator follows it.
	 * Inside a quoted token a doubled quote yields one quote, so "x""y" gives x"y. A backslash
	 * makes the next character literal, except that backslash n becomes a newline. The last token
	 * is always added, so an empty line yields one empty token.
	 */
	private ArrayList<FevString> getTokensFromLine(FevString line) {
		ArrayList<FevString> tokens = new ArrayList<FevString>();
		boolean insideQuote = false;
		FevStringBuilder sb = new FevStringBuilder();
		for (int i = 0; i < line.length(); ++i) {
			FevChar c = line.charAt(i);
			if (c.equals(FevChar.BACKSLASH)) {
				if (i >= line.length() - 1) {
					// a trailing backslash is dropped
					break;
				}
				// deal with special characters
				++i;
				c = line.charAt(i);
				if (c.equals(FevChar.N)) {
					sb.append(FevChar.NL);
				} else {
					sb.append(c);
				}
				continue;
			}
			if (c.equals(FevChar.QUOTE)) {
				// A quote opens quoting only while the token is still empty; anywhere else it is
				// kept as text unless a separator follows it.
				if (sb.length() == 0 && !insideQuote) {
					insideQuote = true;
					continue;
				}
				// grab the next character. If it is a field separator,
				// we're not inside a quote anymore.
				// Elsewise, append our quote.
				if (i >= line.length() - 1) {
					// end of line
					continue;
				}
				// A quote just before a separator ends quoting and is itself dropped; the
				// separator then splits the token on the next pass.
				FevChar next = line.charAt(i + 1);
				if (next.equals(getFieldSeparator())) {
					insideQuote = false;
					continue;
				}
				sb.append(c);
				// Skipping the following quote makes a pair of quotes add a single quote.
				if (i < line.length() - 1) {
					next = line.charAt(i + 1);
					if (next.equals(FevChar.QUOTE)) {
						// skip same-character quotes.
						++i;
					}
				}
				continue;
			}
			// Separators inside a quoted token fall through to the append below and become text.
			if (c.equals(getFieldSeparator()) && !insideQuote) {
				tokens.add(sb.toFevString());
				sb = new FevStringBuilder(); // must be re-instanced.
				continue;
			}
			sb.append(c);
		}
		tokens.add(sb.toFevString());
		return tokens;
	}

	/**
	 * Builds one command per token list and numbers lines from one. An empty token list still
	 * becomes a blank-line command, so blank lines keep their place in the list. A parse failure
	 * adds its editing messages and produces no command.
	 */
	private FevEditingMessages processTokenLists(ArrayList<ArrayList<FevString>> tokenLists) {
		FevEditingMessages editingMessages = new FevEditingMessages();

		commands = new ArrayList<FevImportScriptCommand>();
		FevImportScriptCommand scriptCommand;
		for (int line = 0; line < tokenLists.size(); line++) {
			ArrayList<FevString> tokens = tokenLists.get(line);
			if (tokens.size() == 0) {
				FevCommandImportScriptCommand commandImportScriptCommand = new FevCommandImportScriptCommand(
						this, line + 1); // line numbers begin at one.
				commands.add(commandImportScriptCommand);
				continue;
			}
			scriptCommand = null;
			try {
				scriptCommand = FevImportScriptCommand.constructScriptCommandFromTokens(this,
						line + 1, tokens);
			} catch (FevImportException importException) {
				editingMessages = editingMessages.addEditingMessages(importException
						.getEditingMessages());
			}
			if (scriptCommand != null) {
				commands.add(scriptCommand);
			}
		}
		return editingMessages;
	}

	/**
	 * The wait cursor shows for the whole check; the finally block restores the normal cursor even
	 * if checking throws.
	 */
	public FevEditingMessages check() {
		FevEditingMessages editingMessages;

		FevLocalFrame.setWaitCursor();
		try {
			editingMessages = actualCheck();
			return editingMessages;
		} finally {
			FevLocalFrame.setNormalCursor();
		}

	}

	/**
	 * Checks in three passes. First, only set-period commands are checked, stopping at the first
	 * error, and checkPeriodNames then requires strictly increasing periods. Second, commands are
	 * walked in order to enforce where field definitions may appear and to match each data command
	 * to a definition. Third, every command except definitions is checked while the period is
	 * replayed. The first two stages return as soon as an error exists; the third collects every
	 * message.
	 */
	public FevEditingMessages actualCheck() {
		FevEditingMessages editingMessages = new FevEditingMessages();

		for (int i = 0; i < commands.size(); i++) {
			FevImportScriptCommand importScriptCommand = commands.get(i);
			if (importScriptCommand.isSetPeriodCommand()) {
				FevEditingMessages commandCheckEditingMessages = importScriptCommand.check();
				editingMessages = editingMessages.addEditingMessages(commandCheckEditingMessages);
				if (editingMessages.hasError()) {
					break;
				}
			}
		}
		if (editingMessages.hasError()) {
			return editingMessages;
		}

		editingMessages = editingMessages.addEditingMessages(checkPeriodNames());
		if (editingMessages.hasError()) {
			return editingMessages;
		}

		// Reset so that a definition placed before the first set-period command is caught.
		currentPeriodIndex = -1;

	// True once a data command has been seen in the current period; each set-period command clears
	// it, so definitions may appear again at the start of every period.
	boolean dataFormsStarted = false;

		for (int i = 0; i < commands.size(); i++) {
			FevImportScriptCommand importScriptCommand = commands.get(i);

			// Recorded so that the ~lineNumber~ proxy in any message created below names this
			// command's line.
			currentLineNumber = importScriptCommand.getLineNumber();

			if (importScriptCommand.isDefineFieldsCommand() && currentPeriodIndex == -1) {
				
					editingMessages = updateEditingMessages(editingMessages, "defineFieldOutOfOrder");
					return editingMessages;
				
			}
			
			if(importScriptCommand.isDefineFieldsCommand()) { 
				
				if(dataFormsStarted) {
					// defineStartedAfterData message.
					editingMessages = updateEditingMessages(editingMessages, "defineFieldAfterData");
					return editingMessages;
				}
				
				FevDefineFieldsImportScriptCommand defineFieldsImportScriptCommand = (FevDefineFieldsImportScriptCommand) importScriptCommand;

				// A definition is checked here against its period, but it is registered for the
				// period only when a data command first uses it.
				FevEditingMessages defineFieldsEditingMessages = defineFieldsImportScriptCommand.check(currentPeriodIndex);

				if (defineFieldsEditingMessages.hasError()) {
					editingMessages = editingMessages.addEditingMessages(defineFieldsEditingMessages);
					return editingMessages;
				}												
				
				
			} else if (importScriptCommand.isDataCommand()) {

				dataFormsStarted = true;				
				
				FevDataImportScriptCommand dataImportScriptCommand = (FevDataImportScriptCommand) importScriptCommand;
				
				// The period's registration list is created on the first data command seen in that
				// period.
				if(fieldDefinitionsCommandsByPeriod.get(currentPeriodIndex) == null) {
					ArrayList<FevDefineFieldsImportScriptCommand> defineCommands = new ArrayList<FevDefineFieldsImportScriptCommand>();
					fieldDefinitionsCommandsByPeriod.put(currentPeriodIndex, defineCommands);
				}

				FevString formName = dataImportScriptCommand.getFormName();
				FevString detailLineLabel = dataImportScriptCommand.getDetailLineLabel();

				
				ArrayList<FevDefineFieldsImportScriptCommand> defineCommandsForPeriod = fieldDefinitionsCommandsByPeriod.get(currentPeriodIndex);
				boolean found = false;
				for(FevDefineFieldsImportScriptCommand defineFieldsImportScriptCommand : defineCommandsForPeriod) {
					// A data command matches a definition when both form name and detail line
					// label are equal under humanEquals.
					if(defineFieldsImportScriptCommand.getFormName().humanEquals(formName) && defineFieldsImportScriptCommand.getDetailLineLabel().humanEquals(detailLineLabel)) {
						found = true;
						break;
					}
				}
				if(!found) {
					found = false;
					// Searches backwards through all earlier commands, across period boundaries,
					// for the nearest matching definition. The definition is checked against the
					// current period and registered only if that check has no errors. A failed
					// check still counts as found, so its errors are kept instead of the
					// missing-definition message.
					for(int commandProbeIndex = i-1; commandProbeIndex >= 0; --commandProbeIndex) {
						FevImportScriptCommand probeCommand = commands.get(commandProbeIndex);
						if(probeCommand.isDefineFieldsCommand()) {
							FevDefineFieldsImportScriptCommand probeDefinition = (FevDefineFieldsImportScriptCommand)probeCommand;
							if(probeDefinition.getFormName().humanEquals(formName) && probeDefinition.getDetailLineLabel().humanEquals(detailLineLabel)) {
								found = true;
								// check the probeDefinition and add to fieldsLists...
								FevEditingMessages definitionMessages = probeDefinition.check(currentPeriodIndex);
								if (definitionMessages.hasError()) {
									editingMessages = editingMessages.addEditingMessages(definitionMessages);
									break;
								}
								defineCommandsForPeriod.add(probeDefinition);
								break;
							}
						}
						continue;
					}
									
				}	
				// No definition at or before this point matches the data command's form and label.
				if(!found) {
					editingMessages = updateEditingMessages(editingMessages, "dataFieldAfterDefine");
					return editingMessages;
				}												
				
				
			}	else if(importScriptCommand.isSetPeriodCommand()) {

									
				// The period index comes from the set-period command, which the first pass already
				// checked.
				currentPeriodIndex = ((FevSetAccountingPeriodImportScriptCommand)importScriptCommand).getPeriodIndex();
				dataFormsStarted = false;
				
			}
		}
		
		// Errors from a definition check in the backward search arrive here rather than returning
		// inside the loop.
		if(editingMessages.hasError()) {
			return editingMessages;
		}
				
		// we need to clear periods so that checking can start fresh.
		HashMap<FevString, ArrayList<FevString>> fromCodesMap = new HashMap<FevString, ArrayList<FevString>>();
		currentPeriodIndex = -1;
		
		for (int i = 0; i < commands.size(); i++) {
			FevImportScriptCommand importScriptCommand = commands.get(i);

			// Definitions were already checked in the second pass and are skipped here.
			if (importScriptCommand.isDefineFieldsCommand()) {
				continue;
			} else if (importScriptCommand.isSetPeriodCommand()) {
				FevSetAccountingPeriodImportScriptCommand setAccountingPeriodImportScriptCommand = (FevSetAccountingPeriodImportScriptCommand) importScriptCommand;
				
				// The updated index is exposed through getCurrentPeriodIndex while the commands
				// that follow are checked.
				currentPeriodIndex = setAccountingPeriodImportScriptCommand.getPeriodIndex();
			} else if (importScriptCommand.isDataCommand()) {
				FevEditingMessages commandCheckEditingMessages = importScriptCommand.check();
				editingMessages = editingMessages.addEditingMessages(commandCheckEditingMessages);
			} else {
				FevEditingMessages commandCheckEditingMessages = importScriptCommand.check();
				editingMessages = editingMessages.addEditingMessages(commandCheckEditingMessages);
			}
		}

		return editingMessages;
	}

	/**
	 * Compares every pair of period indices in script order and returns a single message at the
	 * first problem. For indices 3, 5, 4 the pair 5 and 4 gives periodsMustBeInOrder; for 3, 3 it
	 * gives periodsCannotBeDuplicated. A script with no periods or only one passes.
	 */
	private FevEditingMessages checkPeriodNames() {
		FevEditingMessages editingMessages = new FevEditingMessages();
		
		ArrayList<Integer> periodIndices = getPeriodIndices();
		
		for (int pi = 0; pi < periodIndices.size(); pi++) {
			for (int j = 0; j < pi; ++j) {
				if (periodIndices.get(j) > periodIndices.get(pi)) {
					return updateEditingMessages(editingMessages, "periodsMustBeInOrder");
				}
				if (periodIndices.get(j).intValue() == periodIndices.get(pi).intValue()) {
					return updateEditingMessages(editingMessages, "periodsCannotBeDuplicated");
				}
			}
		}

		return editingMessages;
	}

	/**
	 * Resolves each set-period command's name through the fiscal calendar, keeping script order,
	 * so the indices line up with the commands.
	 */
	private ArrayList<Integer> getPeriodIndices() {
		FevFiscalCalendar fiscalCalendar = FevLocalMain.getLocalMain().returnFiscalCalendar();
		
		ArrayList<FevString> periodNames = getPeriodNames();
		
		ArrayList<Integer> periodIndices = new ArrayList<Integer>();		
		for(FevString periodName : periodNames) {
			int periodIndex =   fiscalCalendar.getPeriodRefByPeriodName(periodName).getPeriodIndex();
			periodIndices.add(periodIndex);
		}
		return periodIndices;
	}

	private ArrayList<FevString> getPeriodNames() {
		ArrayList<FevString> periodNames = new ArrayList<FevString>();
		
		for(FevImportScriptCommand command : commands) {
			if (command instanceof FevSetAccountingPeriodImportScriptCommand) {
				FevSetAccountingPeriodImportScriptCommand setAccountingPeriodImportScriptCommand = 
					(FevSetAccountingPeriodImportScriptCommand)command;
				FevString periodName = setAccountingPeriodImportScriptCommand.getPeriodName();
				periodNames.add(periodName);				
			}
		}
		return 	periodNames;
	}

	/**
	 * Looks up the message text by ID in the import script message layout and fills its proxies
	 * from this script, so ~lineNumber~ becomes currentLineNumber. Callers must keep the returned
	 * messages rather than the argument.
	 */
	public FevEditingMessages updateEditingMessages(FevEditingMessages editingMessages, String messageID)  {
		
		FevString messageText = FevLayoutScriptManager.getMessageTextWithProxiesReplaced(FevImportScriptCommand.getMessageLayoutID(), messageID, this);

		FevEditingMessage editingMessage = new FevTextEditingMessage(
				messageText);
		editingMessages = editingMessages.addEditingMessage(editingMessage);
		return editingMessages;
	}

	@Override
	public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
		// Proxy names are compared without regard to case; any other proxy is resolved by the
		// adapter.
		if (proxyName.equalsIgnoreCase("~lineNumber~")) {
			return new FevString(currentLineNumber);
		}
		return super.getProxyFromLayoutableObject(parseContext, proxyName);
	}
	
	/**
	 * With three commands this is true while the last executed index is -1, 0 or 1.
	 */
	public boolean hasNextForExecution() {
		return (lastCommandExecutedIndex + 1) < commands.size();
	}

	/**
	 * Resets the cursor to before the first command, has the robot bring the importer forward and
	 * clears the importer's statistics before any command runs.
	 */
	public void startExecution() {
		lastCommandExecutedIndex = -1;
		
		robot.bringImporterToFrontLeft();
		getParentImporter().clearImportStats();
	}

	/**
	 * Execution exceptions raised while stopping the robot are discarded, so stopping does not
	 * report them.
	 */
	public void stopExecution() {
		try {
			robot.stop();
		} catch (FevImportScriptExecutionException importScriptExecutionException) {
			// nothing
		}
	}

	/**
	 * Advances the cursor before running the command, so a command that fails is not retried on
	 * the next call. Execution exceptions are rethrown to the caller. Any other exception becomes
	 * a text message naming it, including a call made past the end of the list.
	 */
	public FevEditingMessages executeNextImport()
			throws FevImportScriptExecutionException {
		FevEditingMessages editingMessages = new FevEditingMessages();

		try {
			FevImportScriptCommand importScriptCommand = commands
					.get(++lastCommandExecutedIndex);
			FevEditingMessages executionEditingMessages = importScriptCommand
					.execute(robot);
			editingMessages = editingMessages
					.addEditingMessages(executionEditingMessages);
			return editingMessages;
		} catch (FevImportScriptExecutionException importScriptExecutionException) {
			throw importScriptExecutionException;
		} catch (Exception e) {
			FevString exceptionMessage = FevString.format("Exception: %s", e);
			editingMessages = editingMessages.addTextMessage(exceptionMessage);
			return editingMessages;
		}
	}

	/**
	 * True only when the command after this one is a data command flagged as a continuation; the
	 * last command gives false. The command's position is derived from its line number.
	 */
	public boolean isNextCommandOnSameForm(
			FevImportScriptCommand importScriptCommand) {
		// line numbers are always one higher than the index.
		int lineNumber = importScriptCommand.getLineNumber();
		int commandIndex = lineNumber - 1;

		if(commandIndex >= commands.size()-1) {
			return false;
		}
		FevImportScriptCommand nextCommand = commands.get(commandIndex+1);
		if(nextCommand instanceof FevDataImportScriptCommand) {
			FevDataImportScriptCommand dataImportScriptCommand = (FevDataImportScriptCommand)nextCommand;
			if(dataImportScriptCommand.isContinuation()) {
			return true;
			}
		}
		return false;
	}

	/**
	 * Returns the command's one-based line number as text.
	 */
	public FevString getLineNumberInfo(FevImportScriptCommand importScriptCommand) {
		int lineNumber = importScriptCommand.getLineNumber();
		return new FevString(lineNumber);
	}
}
