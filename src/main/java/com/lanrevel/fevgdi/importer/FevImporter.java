/*
 * Shows a fixed-size widget panel that guides the user through importing a CSV spreadsheet whose
 * rows fill and file forms. The importerState field picks which group of LAYOUT_SCRIPT is visible,
 * and layout proxies fill in the file name, line count, error list and filing statistics. A file
 * chooser reply leads to processFile, which reads the lines and asks for confirmation. Choosing
 * proceedWithImport parses and checks the script, and if there are no errors executeImportScript
 * saves a restore point and runs the script on a clerical assignment until handleRunScriptReply
 * marks it finished. Filing callbacks update importStats, and a confirmed restore choice asks the
 * management process to install the saved restore point.
 */
package com.lanrevel.fevgdi.importer;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.request.local.management.FevChooseFileLocalRequest;
import com.lanrevel.database.common.request.local.management.FevRunScriptLocalRequest;
import com.lanrevel.database.common.request.notification.FevAssignmentNotificationInstallingRestorePoint;
import com.lanrevel.database.local.assignment.FevClericalAssignment;
import com.lanrevel.database.local.assignment.FevMicroManagedAssignment;
import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.importer.FevImporterClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFill;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.event.fevevent.FevButtonPushEvent;
import com.lanrevel.fevgdi.fevguicomponent.button.FevTextButton;
import com.lanrevel.fevgdi.fevguicomponent.button.FevVectorIconButton;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevVectorIcon;
import com.lanrevel.fevgdi.fevguicomponent.icon.customvectoricons.FevCloseXVectorIcon;
import com.lanrevel.fevgdi.fevguicomponent.scrollbar.FevScrollBar;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.layoutable.FevWidgetPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.selection.FevDataEntryFormSetSelectionPage;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevproperties.FevInstancePersistentProperties;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevDateTimeFormat;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.text.readwrite.FevTextFileReader;
import com.lanrevel.text.tokenizers.FevStringTokenizer;
import com.lanrevel.util.Log;

import java.awt.Desktop;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Class to implement a graphical importer for forms data.
 * 
 */

public class FevImporter extends FevWidgetPanel
{
	/**
	 * Zoom limits handed to the widget panel; the starting factor 0.1 is below the 0.30
	 * iconification boundary, and the constructor also calls becomingIconified(), so the widget
	 * appears as an icon.
	 */
	public static final double STARTING_SCALE_FACTOR = 0.1;
	public static final double MINIMUM_SCALE_FACTOR = 0.05;
	public static final double MAXIMUM_SCALE_FACTOR = 1.5;
	public static final double ICONIFICATION_SCALE_BOUNDARY = 0.30;
	public static final double ICONIFIED_SCALE_FACTOR = 0.20;
	public static final double MAXIMIZED_SCALE_FACTOR = 0.40;

	/**
	 * Content size before the border and header are added; setFixedSize adds them on top.
	 */
	private static final int WIDTH = 1000;
	private static final int HEIGHT = 500;
	private static final int BORDER_STROKE_WIDTH = 20;
	private static final int BUTTON_GAP = 10;
	/**
	 * Button IDs let the clerk tell the import button and the close button apart in the push
	 * events it receives.
	 */
	public static final int IMPORT_BUTTON_ID = 100;
	public static final int CLOSE_BUTTON_ID = 9879;
	private static final int CLOSE_BUTTON_PADDING = 3;

	/**
	 * States of the import run. Each one except INACTIVE is shown by exactly one layout group, and
	 * only setImporterState clears the per-run fields, when it is moving to INACTIVE.
	 */
	public static final int IMPORTER_STATE_INACTIVE = 1000;
	public static final int IMPORTER_STATE_CHOOSING = 1001;
	public static final int IMPORTER_STATE_CONFIRMING = 1002;
	public static final int IMPORTER_STATE_CHECKING = 1003;
	public static final int IMPORTER_STATE_EXECUTING = 1004;
	public static final int IMPORTER_STATE_FINISHED = 1005;
	public static final int IMPORTER_STATE_CANCELLED_DURING_EXECUTION = 1006;
	public static final int IMPORTER_STATE_PAUSED = 1007;
	public static final int IMPORTER_STATE_CONFIRM_RESTORATION = 1008;
	public static final int IMPORTER_STATE_STOPPED_WITH_ERRORS = 1009;

	/**
	 * Above this many distinct form names, getImportStatsText prints only the total instead of a
	 * table.
	 */
	private static final int MAXIMUM_NUMBER_FORMS_REPORTED = 10;
	/**
	 * Output lines counted toward this cap include wrapped continuation lines, so one long message
	 * can use up several of the ten slots.
	 */
	private static final int MAXIMUM_NUMBER_ERROR_MESSAGES_SHOWN = 10;

	/**
	 * Maps a state code to its constant name for debug logging; an unknown code is logged as fatal
	 * and null is returned.
	 */
	public static String getImporterStateDescription(int importerState) {
		switch (importerState) {
		case IMPORTER_STATE_INACTIVE:
			return "IMPORTER_STATE_INACTIVE";

		case IMPORTER_STATE_CHOOSING:
			return "IMPORTER_STATE_CHOOSING";

		case IMPORTER_STATE_CONFIRMING:
			return "IMPORTER_STATE_CONFIRMING";

		case IMPORTER_STATE_CHECKING:
			return "IMPORTER_STATE_CHECKING";

		case IMPORTER_STATE_EXECUTING:
			return "IMPORTER_STATE_EXECUTING";

		case IMPORTER_STATE_FINISHED:
			return "IMPORTER_STATE_FINISHED";

		case IMPORTER_STATE_STOPPED_WITH_ERRORS:
			return "IMPORTER_STATE_STOPPED_WITH_ERRORS";

		case IMPORTER_STATE_CANCELLED_DURING_EXECUTION:
			return "IMPORTER_STATE_CANCELLED_DURING_EXECUTION";

		case IMPORTER_STATE_PAUSED:
			return "IMPORTER_STATE_PAUSED";

		case IMPORTER_STATE_CONFIRM_RESTORATION:
			return "IMPORTER_STATE_CONFIRM_RESTORATION";

		default:
			Log.fatal("Unknown importer state: %d", importerState);
			return null;
		}
	}

	/**
	 * Identifier set on the widget in the constructor.
	 */
	public final static FevString IMPORTER_WIDGET_ID = new FevString("IMPORTER WIDGET");

	private FevTextButton importButton;

	/**
	 * Created only in actualProcessFile, so it stays null until the user confirms an import;
	 * getGroupVisibilityFromLayoutableObject relies on it for the show/hide work groups.
	 */
	private FevImportScript importScript;

	/**
	 * Holds the messages from the latest parse or check, or those added via addEditingMessages;
	 * getFormattedErrorMessages reads them for the ~errorMessages~ proxy.
	 */
	private FevEditingMessages editingMessages = new FevEditingMessages();

	/**
	 * Assignment that runs the script; created in executeImportScript and terminated in
	 * handleRunScriptReply, so that reply must come after execution has started.
	 */
	private FevClericalAssignment executeScriptAssignment;

	private int importerState = IMPORTER_STATE_INACTIVE;

	/**
	 * State remembered when the restore choice is clicked, so that cancelling the restore returns
	 * to the page it came from.
	 */
	private int savedImporterState;

	/**
	 * Filing count per form name; replaced by a new empty map on each new file and on reset to
	 * INACTIVE.
	 */
	private HashMap<FevString, Integer> importStats = new HashMap<FevString, Integer>();

	private String chosenFilePath;

	/**
	 * Number of lines read from the chosen file, shown by the ~number lines~ proxy.
	 */
	private int numberLines;

	private ArrayList<FevString> lines;

	private File chosenFile;

	/**
	 * Set when checking starts and again when execution starts; getImportStatsText measures
	 * elapsed time from it.
	 */
	private long startTime = 0;

	private long accumulatedTime = 0;

	/**
	 * Empty until set from outside; the layout shows formsImportedGroup when it is non-empty and
	 * noFormsImportedGroup when it is empty.
	 */
	private FevString lineNumberInfo = FevString.EMPTY;

	/**
	 * Name of the restore point saved before execution; restoreToBeforeImport reads it when the
	 * user confirms a restore.
	 */
	private FevString restorePointName;

	private FevVemp filingVemp;

	private FevVectorIconButton closeButton;

	/**
	 * Built in setUpParseContext during construction and returned to the layout engine.
	 */
	private FevParseContext parseContext;

	/**
	 * Order matters here: the clerk is set before setUpButtons because both buttons take
	 * getFevClerk(), and the first setFixedSize gives getWidth() a value before the close button
	 * is placed. The second setFixedSize runs after the buttons exist and re-places the close
	 * button for the final size.
	 */
	public FevImporter(FevClerkedPanel parent) {
		super(parent);

		FevFont headerFont = FevFont.getFormeverBoldSansSerifFont().getCopyWithChangedColor(
				FevColor.getImporterPageHeaderFontColor());
		headerFont = headerFont.getCopyWithChangedScaleFactor(3.0f);
		setHeaderFont(headerFont);

		setUpIcon("icon_arrow_in", FevColor.getImporterPageHeaderColor(), getMessageLayoutID());

		setFevClerk(new FevImporterClerk(this));
		setFixedSize();
		setOpaque(true);
		setBackgroundColor(FevColor.getImporterBackgroundColor());
		highlight(false);
		setBorderStroke(new FevStroke(BORDER_STROKE_WIDTH, FevColor.getImporterPageHeaderColor()));

		setScaleFactor(STARTING_SCALE_FACTOR);
		setMinimumScaleFactor(MINIMUM_SCALE_FACTOR);
		setMaximumScaleFactor(MAXIMUM_SCALE_FACTOR);
		setIconificationScaleBoundary(ICONIFICATION_SCALE_BOUNDARY);
		setIconifiedScaleFactor(ICONIFIED_SCALE_FACTOR);
		setMaximizedScaleFactor(MAXIMIZED_SCALE_FACTOR);

		setIDString(IMPORTER_WIDGET_ID);

		setUpButtons();

		setUpParseContext();

		// Leaves five rows of the character height for non-scrolling content, e.g. a height of 30
		// nominal characters gives a 25-line scroll area.
		int numberLinesInImport = getSizeInNominalCharacters().getHeight() - 5;

		createScrollBar(this, numberLinesInImport, FevColor.getImporterPageHeaderColor());
		FevScrollBar scrollBar = getScrollBar();
		scrollBar.setVisible(false); // start with scroll bar invisible

		// The clerk starts in the open machine state; executeImportScript later switches it to
		// automation.
		getFevClerk().setMachineStateExplicitly(FevClerk.STATE_OPEN);

		setFixedSize();
		becomingIconified();
		setVisible(true);

	}

	@Override
	public void setFevGDIParent(FevClerkedPanel fevGDIParentClerked) {
		super.setFevGDIParent(fevGDIParentClerked);

	}

	public HashMap<FevString, Integer> getImportStats() {
		return importStats;
	}

	public void setImportStats(HashMap<FevString, Integer> importStats) {
		this.importStats = importStats;
	}

	public int getImporterState() {
		return importerState;
	}

	/**
	 * Changing to INACTIVE clears everything tied to the chosen file and its results, so the
	 * waiting page starts fresh; startTime, accumulatedTime, editingMessages and importScript are
	 * kept.
	 */
	public void setImporterState(int importerState) {
		Log.logIfImporterDebugOn("Importer state changing to %d(%s)", importerState,
				getImporterStateDescription(importerState));

		this.importerState = importerState;

		if (importerState == IMPORTER_STATE_INACTIVE) {
			chosenFile = null;
			chosenFilePath = null;
			lines = null;
			numberLines = 0;
			importStats = new HashMap<FevString, Integer>();
			lineNumberInfo = FevString.EMPTY;

			restorePointName = FevString.EMPTY;
		}

	}

	/**
	 * @param lineNumberInfo the lineNumberInfo to set
	 */
	public void setLineNumberInfo(FevString lineNumberInfo) {
		this.lineNumberInfo = lineNumberInfo;
	}

	/**
	 * @return the lineNumberInfo
	 */
	public FevString getLineNumberInfo() {
		return lineNumberInfo;
	}

	/**
	 * @return the restorePointName
	 */
	public FevString getRestorePointName() {
		return restorePointName;
	}

	/**
	 * @param restorePointName the restorePointName to set
	 */
	public void setRestorePointName(FevString restorePointName) {
		this.restorePointName = restorePointName;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	
	public long getAccumulatedTime() {
		return accumulatedTime;
	}

	public void setAccumulatedTime(long accumulatedTime) {
		this.accumulatedTime = accumulatedTime;
	}

	public void setChosenFilePath(String chosenFilePath) {
		this.chosenFilePath = chosenFilePath;
	}

	public String getChosenFilePath() {
		return chosenFilePath;
	}

	public void setImportScript(FevImportScript importScript) {
		this.importScript = importScript;
	}

	public void setEditingMessages(FevEditingMessages editingMessages) {
		this.editingMessages = editingMessages;
	}

	/**
	 * The combined result returned by addEditingMessages replaces the field, so earlier messages
	 * are kept alongside the new ones.
	 */
	public void addEditingMessages(FevEditingMessages newEditingMessages) {
		this.editingMessages = this.editingMessages.addEditingMessages(newEditingMessages);

	}

	public FevEditingMessages getEditingMessages() {
		return editingMessages;
	}

	@Override
	public void setFixedSize() {
		FevDimension size = new FevDimension(WIDTH + 2 * BORDER_STROKE_WIDTH, HEIGHT
				+ BORDER_STROKE_WIDTH
				+ getHeaderHeight());

		this.setSize(size);

		if (closeButton != null) {
			closeButton.setPosition(getWidth() - closeButton.getScaledWidth() - CLOSE_BUTTON_PADDING, 0);
		}

	}

	private void setUpButtons() {

		// Buttons are laid out left to right from the border; x advances by each button's width
		// plus BUTTON_GAP.
		int x = BORDER_STROKE_WIDTH;

		FevFont buttonFont = FevFont.getFormeverBoldSansSerifFont()
				.getCopyWithChangedColor(FevColor.getCalendarWidgetPageHeaderButtonFontColor());

		FevString importButtonLabel = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "ImportButtonLabel");
		importButton = new FevTextButton(this, importButtonLabel, FevColor.getCalendarWidgetPageHeaderButtonColor(), null,
				getFevClerk());
		importButton.setButtonID(IMPORT_BUTTON_ID);
		importButton.setTextFont(buttonFont);
		importButton.setPosition(x, getHeaderButtonY());
		x = x + importButton.getWidth() + BUTTON_GAP;

		importButton.setVisible(true);

		// The icon fill is fully transparent (alpha 0), so the background fill set next is what
		// shows behind the white X.
		FevVectorIcon buttonIcon = new FevCloseXVectorIcon(this, new FevFill(new FevColor(0, 0, 0, 0)),
				FevColor.Color_Fev_White);
		buttonIcon.setBackgroundFill(new FevFill(FevColor.getReportSelectorPageHeaderColor()));

		closeButton = new FevVectorIconButton(this, buttonIcon, getFevClerk(), null);
		closeButton.setScaleFactor(.6f);

		closeButton.setVisible(true);

		closeButton.setBackgroundColor(FevColor.getCalendarWidgetPageHeaderColor());

		closeButton.setButtonID(CLOSE_BUTTON_ID);
		closeButton.setOpaque(false);

		closeButton.setVisible(true);

		// Anchors the close button at the top right corner, 3 pixels in from the right edge, using
		// the width from the constructor's first setFixedSize.
		closeButton.setPosition(getWidth() - closeButton.getScaledWidth() - CLOSE_BUTTON_PADDING, 0);
	}

	private void sendFinishButtonPushEvent() {
		FevButtonPushEvent buttonPushEvent = new FevButtonPushEvent(importButton);
		getFevClerk().processEvent(buttonPushEvent);
	}

	public FevImportScript getImportScript() {
		return importScript;
	}

	@Override
	public int handleChooseFileReply(FevChooseFileLocalRequest chooseFileLocalRequest) {
		File chosenFile;

		chosenFile = chooseFileLocalRequest.getChosenFile();

		if (chosenFile == null || chosenFile.getName().toLowerCase().endsWith("null")
				|| !chosenFile.exists() || chosenFile.isDirectory()) {
			setImporterState(IMPORTER_STATE_INACTIVE);
			return 2;
		}

		return processFile(chosenFile);

	}

	/**
	 * Reads the whole file into memory and moves to CONFIRMING, so the confirmation page can show
	 * the name, directory and line count; nothing is parsed or run until the user clicks proceed.
	 */
	private int processFile(File chosenFile) {
		this.chosenFile = chosenFile;
		importStats = new HashMap<FevString, Integer>();

		// the character set is fixed at Cp1251
		FevTextFileReader textFileReader = new FevTextFileReader(chosenFile.getPath(), "Cp1251");

		lines = textFileReader.readLines();

		chosenFilePath = chosenFile.getPath();

		numberLines = lines.size();

		setImporterState(IMPORTER_STATE_CONFIRMING);

		return 2;
	}

	// called once the chosen file has been confirmed
	private int actualProcessFile() {
		// Elapsed time is first counted from here; executeImportScript restarts it, so the
		// reported time covers execution only when the import runs.
		startTime = System.currentTimeMillis();

		importScript = new FevImportScript(this, lines, FevChar.COMMA);

		setImporterState(IMPORTER_STATE_CHECKING);

		// Parsing and checking are two gates: check runs only if parsing found no errors, and
		// execution only if both pass. On any error the state stays CHECKING, so the checking page
		// shows these messages.
		editingMessages = importScript.processLines();

		if (!editingMessages.hasError()) {

			editingMessages = importScript.check();

			if (!editingMessages.hasError()) {
				executeImportScript();

				return 31;
			}
		}

		return 2;

	}

	/**
	 * Turns the store director off before execution and saves the restore point before the first
	 * form is filed, so a later restore returns to the pre-import data. The state is assigned
	 * directly, so no debug line is logged for it.
	 */
	private void executeImportScript() {
		Log.logIfImporterDebugOn("Store Director state being turned OFF");
		FevLocalMain.getLocalMain().getFevOffice().setStoreDirectorStateActive(false);

		startTime = System.currentTimeMillis();

		saveRestorePoint();

		getFevClerk().setMachineStateExplicitly(FevClerk.STATE_AUTOMATION);

		importerState = IMPORTER_STATE_EXECUTING;

		executeScriptAssignment = new FevClericalAssignment(getFevClerk(), FevVemp.getRandomVemp(), new FevString(
				"Execute import script"));
		executeScriptAssignment.start();
		executeScriptAssignment.setPerformOnFormeverCentral(false);

		// The script runs on this assignment with the importer's clerk; completion comes back
		// through handleRunScriptReply.
		executeScriptAssignment.runScript(importScript, (FevImporterClerk) getFevClerk());

	}

	/**
	 * Ends the run: terminates the assignment, marks FINISHED, disposes the robot's form set
	 * selection page if one exists, and turns the store director back on as the last step.
	 */
	public int handleRunScriptReply(FevRunScriptLocalRequest runScriptLocalRequest) {
		executeScriptAssignment.terminate();

		importerState = IMPORTER_STATE_FINISHED;

		// dispose of the robot's current form set selection page
		FevDataEntryFormSetSelectionPage dataEntryFormSetSelectionPage = getImportScript().getRobot()
				.getCurrentDataEntryFormSetSelectionPage();
		if (dataEntryFormSetSelectionPage != null) {
			dataEntryFormSetSelectionPage.dispose();
		}

		FevLocalMain.getLocalMain().getFevOffice().setStoreDirectorStateActive(true);
		Log.logIfImporterDebugOn("Store Director state has been turned back ON");

		return 2;

	}

	/**
	 * Builds a name from "Import-" plus a timestamp suffix and stores it in restorePointName for a
	 * later restore. The description needs chosenFile, which processFile has set by this point.
	 */
	private FevEditingMessages saveRestorePoint() {
		FevTimestamp timestamp = new FevTimestamp();

		FevString dateTimeSuffix = FevDateTimeFormat.getImportRestorePointSuffix(timestamp);

		restorePointName = (new FevString("Import-")).concat(dateTimeSuffix);

		FevString restorePointDescription = FevString.format(
				"Importer restore point prior to importing %s - %s", chosenFile.getName(),
				FevDateTimeFormat.getImportRestorePointTimeDescription(timestamp));

		return createRestorePoint(restorePointName, restorePointDescription);
	}

	/**
	 * Packs creation time, the URL-encoded name and the description into a complex property, then
	 * delegates to the property overload.
	 */
	private FevEditingMessages createRestorePoint(FevString restorePointName,
			FevString restorePointDescription) {
		FevComplexProperty restorePointInstanceProperties = new FevComplexProperty("RESTORE POINT PROPERTIES");

		FevInstancePersistentProperties.setCreationDateTimeIntoProperty(restorePointInstanceProperties);
		FevInstancePersistentProperties.setInstanceNameIntoProperty(
				restorePointInstanceProperties,
				restorePointName.encodeForURL());
		FevInstancePersistentProperties.setInstanceDescriptionTextIntoProperty(
				restorePointInstanceProperties,
				restorePointDescription);

		FevEditingMessages editingMessages = FevEditingMessages.NO_MESSAGE;
		editingMessages = createRestorePoint(restorePointInstanceProperties);

		return editingMessages;
	}

	/**
	 * Runs a micro-managed assignment through start, create and terminate, in that order; it
	 * returns NO_MESSAGE whatever the assignment does.
	 */
	private FevEditingMessages createRestorePoint(FevComplexProperty restorePointInstanceProperties) {
		FevString jobDescription = FevString.format("Create restore point for importer");

		FevMicroManagedAssignment assignment = new FevMicroManagedAssignment(
				FevLocalMain.getLocalMain().getDBVersion(),
				FevVemp.getRandomAssistant(),
				jobDescription);

		assignment.setLocalSessionType(1);
		assignment.setPerformOnFormeverCentral(false);
		assignment.start();

		assignment.createAccountRestorePoint(
				(FevImporterClerk) getFevClerk(),
				FevLocalMain.getLocalMain().getAccountName(),
				restorePointInstanceProperties);

		assignment.terminate();

		return FevEditingMessages.NO_MESSAGE;
	}

	/**
	 * Sends a notification naming the saved restore point to the local management process and
	 * shows the wait cursor; the confirmation page tells the user the system will shut down and
	 * restart at the pre-import state.
	 */
	private void restoreToBeforeImport() {
		FevAssignmentNotificationInstallingRestorePoint assignmentNotificationInstallingNewDatabase =
		new FevAssignmentNotificationInstallingRestorePoint(
				getRestorePointName()
				);

		FevLocalFrame.setWaitCursor();
		FevLocalMain.getLocalMain().getLocalManagementProcess().sendAssignmentNotification(
				assignmentNotificationInstallingNewDatabase);
	}

	/**
	 * Method to add a filing event from a particular form to the stats. All
	 * filing events are added. The hash map contains entries for ever form
	 * processed giving the count of the number filed for each form.
	 * 
	 * @param formName the name of the filed form
	 */
	public void addFormFilingEventToImportStats(FevString formName) {
		// A first filing of a form stores 1 and each later one stores the old count plus one, e.g.
		// three "Order" filings leave Order=3.
		Integer filingCountInteger = importStats.get(formName);
		if (filingCountInteger == null) {
			importStats.put(formName, 1);
		} else {
			int filingCount = filingCountInteger.intValue();
			filingCount++;
			importStats.put(formName, filingCount);
		}

		// Re-lays out the widget so the ~importStats~ proxy shows the new count during execution.
		doLayout();
	}

	/**
	 * Method to clear the import stats hash map.
	 */
	public void clearImportStats() {
		importStats = new HashMap<FevString, Integer>();
	}

	/**
	 * Counts distinct form names, not filings; a value above zero makes the restore option
	 * visible.
	 */
	private int getNumberFormsAdded() {
		return importStats.keySet().size();
	}

	/**
	 * Chooses one of three formats: a no-forms line for an empty map, a total only for more than
	 * ten names, or a padded table otherwise. Rows follow HashMap iteration order, which is not
	 * defined.
	 */
	private FevString getImportStatsText() {
		FevStringBuilder sb = new FevStringBuilder();

		int totalFormCount = 0;

		Iterator<FevString> iterator = importStats.keySet().iterator();

		if (importStats.keySet().size() == 0) {
			sb.append("NO FORMS WERE ADDED DURING THIS IMPORT RUN." + '\n');

		} else if (importStats.keySet().size() > MAXIMUM_NUMBER_FORMS_REPORTED) {
			sb.append("IMPORT STATS" + '\n');

			while (iterator.hasNext()) {
				FevString formName = iterator.next();

				totalFormCount = totalFormCount + importStats.get(formName);
			}

			sb.append("TOTAL NUMBER FORMS ADDED: ");
			sb.append(totalFormCount);

		} else {
			sb.append("IMPORT STATS" + '\n');
			sb.append("FORM NAME                        NUMBER ADDED" + '\n');
			sb.append("=========                        ============" + '\n');

			while (iterator.hasNext()) {
				FevString formName = iterator.next();

				int count = importStats.get(formName);

				totalFormCount = totalFormCount + count;

				sb.append(formName);
				// make number of spaces equal to the field width minus the length
				// of the string.
				sb.append(FevString.getCharRepetition(FevChar.SPACE, 36 - formName.length()));
				sb.append(count);
				sb.append(FevChar.NL);

			}
		}

		sb.append("\n");

		// formulate elapsed time message

		sb.append("                   Elapsed Time: ");

		// Whole seconds since startTime, split into h/m/s, e.g. 3725 s gives 1 Hour 2 Minutes 5
		// Seconds; zero seconds still prints "0 Seconds", while zero hours or minutes print
		// nothing.
		long elapsedTime = (System.currentTimeMillis() - startTime) / 1000;

		int numberHours = (int) (elapsedTime / 3600);
		int numberMinutes = (int) ((elapsedTime - (numberHours * 3600)) / 60);
		int numberSeconds = (int) (elapsedTime - (numberHours * 3600) - (numberMinutes * 60));

		if (numberHours > 1) {
			sb.append(String.format("%d Hours ", numberHours));
		} else if (numberHours == 1) {
			sb.append(String.format("%d Hour ", numberHours));
		}
		if (numberMinutes > 1) {
			sb.append(String.format("%d Minutes ", numberMinutes));
		} else if (numberMinutes == 1) {
			sb.append(String.format("%d Minute ", numberMinutes));
		}
		if (numberSeconds > 1 || numberSeconds == 0) {
			sb.append(String.format("%d Seconds ", numberSeconds));
		} else if (numberSeconds == 1) {
			sb.append(String.format("%d Second ", numberSeconds));
		}

		// calculated average 'per form' time. Only show it if one or more forms
		// was imported.
		if (totalFormCount > 0) {
			// Example: 90 s over 12 filings gives 7.50; the format pads to width 5 and trim
			// removes the padding.
			double timePerForm = ((double) elapsedTime / (double) totalFormCount);

			sb.append("\n");
			sb.append("Average time per form (seconds): ");
			sb.append(String.format("%5.2f", timePerForm).trim());

		}

		return sb.toFevString();

	}

	@Override
	public void paintFevPanel(FevG2D g2D) {
		g2D.pushState();

		drawHeader(g2D);
		g2D.popState();

	}

	private void drawHeader(FevG2D g2D) {
		paintHeader(g2D, FevColor.getImporterPageHeaderColor());
		drawTitle(g2D);
	}

	private void drawTitle(FevG2D g2D) {

		FevString title = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "Title");

		FevDimension titleSize = getHeaderFont().getIntegerBoundingDimensionOfSingleLineString(title, g2D);

		// Centres the title horizontally, e.g. a 300-wide title on a 1040-wide panel starts at x =
		// 370.
		int x = (getWidth() - titleSize.getWidth()) / 2;
		g2D.drawString(title, getHeaderFont(), x, getHeaderTitleY());
	}

	@Override
	public void setUpParseContext() {
		FevDBState dbState = FevLocalMain.getLocalMain().getDBState();
		parseContext = new FevParseContext(dbState);
	}

	@Override
	public FevParseContext getParseContext() {
		return parseContext;
	}

	@Override
	public FevString getLayoutScript() {

		return new FevString(LAYOUT_SCRIPT);
	}

	/**
	 * Static access to the same layout script without an importer instance; each call wraps it in
	 * a new FevString.
	 */
	public static FevString getStaticLayoutScript() {

		return new FevString(LAYOUT_SCRIPT);
	}
	
	@Override
	public boolean getGroupVisibilityFromLayoutableObject(
			FevParseContext parseContext,
			String groupID)
	{

		if (groupID.equalsIgnoreCase("marginGroup")) {
			return true;
		}

		else if (groupID.equalsIgnoreCase("waitingGroup")) {
			return importerState == IMPORTER_STATE_INACTIVE;
		}

		else if (groupID.equalsIgnoreCase("choosingGroup")) {
			return importerState == IMPORTER_STATE_CHOOSING;
		}

		else if (groupID.equalsIgnoreCase("checkingGroup")) {
			return importerState == IMPORTER_STATE_CHECKING;
		}

		else if (groupID.equalsIgnoreCase("confirmingGroup")) {
			return importerState == IMPORTER_STATE_CONFIRMING;
		}

		else if (groupID.equalsIgnoreCase("executingGroup")) {
			return importerState == IMPORTER_STATE_EXECUTING;
		}

		else if (groupID.equalsIgnoreCase("finishedGroup")) {
			return importerState == IMPORTER_STATE_FINISHED;
		}

		else if (groupID.equalsIgnoreCase("confirmRestorationGroup")) {
			return importerState == IMPORTER_STATE_CONFIRM_RESTORATION;
		}

		else if (groupID.equalsIgnoreCase("cancelledDuringExecutionGroup")) {
			return importerState == IMPORTER_STATE_CANCELLED_DURING_EXECUTION;
		}

		else if (groupID.equalsIgnoreCase("restoreCancellationGroup")) {
			return importerState == IMPORTER_STATE_CONFIRM_RESTORATION;
		}

		else if (groupID.equalsIgnoreCase("pausedGroup")) {
			return importerState == IMPORTER_STATE_PAUSED;
		}

		else if (groupID.equalsIgnoreCase("formsImportedGroup")) {
			return lineNumberInfo.length() > 0;
		}

		else if (groupID.equalsIgnoreCase("noFormsImportedGroup")) {
			return lineNumberInfo.length() == 0;
		}

		else if (groupID.equalsIgnoreCase("stoppedWithErrorsGroup")) {
			return importerState == IMPORTER_STATE_STOPPED_WITH_ERRORS;
		}

		else if (groupID.equalsIgnoreCase("offerRestorationGroup")) {
			return getNumberFormsAdded() > 0;
		}

		else if (groupID.equalsIgnoreCase("showWorkGroup")) {
			// Reads importScript, which is set only once an import has been confirmed; in the
			// layout these groups sit inside pausedGroup.
			return getImportScript().isShowWork();
		}

		else if (groupID.equalsIgnoreCase("hideWorkGroup")) {
			return !getImportScript().isShowWork();
		}

		else if (groupID.equalsIgnoreCase("boldFontGroup")) {
			return true;
		}

		else if (groupID.equalsIgnoreCase("italicFontGroup")) {
			return true;

		}

		else if (groupID.equalsIgnoreCase("desktopSupportedGroup")) {
			return Desktop.isDesktopSupported();
		}

		else if (groupID.equalsIgnoreCase("desktopNotSupportedGroup")) {
			return !Desktop.isDesktopSupported();

		} else {
			return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);

		}

	}
	
	@Override
	public FevFont getDynamicFontFromLayoutableObject(FevParseContext parseContext, String stateID) { 

		if (stateID.equalsIgnoreCase("boldFontGroup")) {
			return FevFont.getFormeverBoldFont();

		} else if (stateID.equalsIgnoreCase("italicFontGroup")) {
			return FevFont.getFormeverItalicFont();
		}

		else {
			Log.fatal("Unknown stateID for get dynamic font: %s", stateID);

			return null;
		}

	}

	@Override
	public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {

		 if (stateID.equalsIgnoreCase("restoreChoice")) {
			return 0;
		} else if (stateID.equalsIgnoreCase("proceedWithImport")) {
			return 0;
		} else if (stateID.equalsIgnoreCase("back")) {
			return 0;
		} else if (stateID.equalsIgnoreCase("confirmRestoreChoice")) {
			return 0;
		} else if (stateID.equalsIgnoreCase("cancelRestoreChoice")) {
			return 0;
				
		} else {

			Log.fatal("Unknown state id: %s", stateID);
			return -1;
		}
	}

	@Override
	public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, 
			FevDIState choiceStateObject,
			FevPoint clickedCharacterPoint)
	{

		String stateID = choiceStateObject.getID();
		
		if (stateID.equalsIgnoreCase("proceedWithImport")) {
			actualProcessFile();
		} else if (stateID.equalsIgnoreCase("back")) {
			// Assigned directly rather than through setImporterState, so the chosen file, lines
			// and stats stay set.
			importerState = IMPORTER_STATE_INACTIVE;

		} else if (stateID.equalsIgnoreCase("restoreChoice")) {
			// saving so that we can cancel the restore and put it back
			// properly
			savedImporterState = importerState;
			importerState = IMPORTER_STATE_CONFIRM_RESTORATION; // changing to
																// get the
																// confirmation
																// state

		} else if (stateID.equalsIgnoreCase("confirmRestoreChoice")) {

			// The state is not changed here; the restore notification takes over from this point.
			restoreToBeforeImport();

		} else if (stateID.equalsIgnoreCase("cancelRestoreChoice")) {

			// Returns to the finished, cancelled or stopped page that was showing when restore was
			// chosen.
			importerState = savedImporterState;

		} else {
			Log.fatal("Unknown state ID: %s", stateID);
		}

		return FevEditingMessages.NO_MESSAGE; // no editing

	}

	@Override
	public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
		if (proxyName.equalsIgnoreCase("~errorMessages~")) {
			return getFormattedErrorMessages();

		} else if (proxyName.equalsIgnoreCase("~importStats~")) {

			return getImportStatsText();

		} else if (proxyName.equalsIgnoreCase("~file name~")) {
			FevString chosenFileNameFevString = new FevString(chosenFilePath);
			return chosenFileNameFevString.getLastPathComponent();

		} else if (proxyName.equalsIgnoreCase("~directory name~")) {
			FevString chosenFileNameFevString = new FevString(chosenFilePath);
			return chosenFileNameFevString.stripLastPathComponent();

		} else if (proxyName.equalsIgnoreCase("~number lines~")) {
			return new FevString(numberLines);

		} else if (proxyName.equalsIgnoreCase("~line number~")) {
			return lineNumberInfo;

		} else {
			return super.getProxyFromLayoutableObject(parseContext, proxyName);
		}

	}

	/**
	 * Starts with a count line whose wording depends on whether there is one error, then lists
	 * messages indented by two spaces. Messages longer than 85 characters are wrapped at spaces
	 * with continuation lines indented by eight, and output stops with a notice once more than ten
	 * lines are counted.
	 */
	private FevString getFormattedErrorMessages() {
		FevStringBuilder sb = new FevStringBuilder();

		ArrayList<FevString> resolvedMessageStrings = editingMessages.getResolvedMessageStrings(this);

		sb.append(resolvedMessageStrings.size());

		if (resolvedMessageStrings.size() == 1) {
			sb.append(" ERROR WAS FOUND IN THE IMPORT SPREADSHEET" + '\n' + '\n');

		} else {
			sb.append(" ERRORS WERE FOUND IN THE IMPORT SPREADSHEET" + '\n' + '\n');
		}

		int errorCount = 0;

		for (FevString messageString : resolvedMessageStrings) {

			// deal with case where there are too many error messages for the script
			// to display
			errorCount++;
			if (errorCount > MAXIMUM_NUMBER_ERROR_MESSAGES_SHOWN) {
				sb.append("\n MAXIMUM ERROR SIZE EXCEEDED - REMAINDER NOT DISPLAYED.");
				break;
			}

			int messageLength = messageString.length();

			if (messageLength > MAXIMUM_MESSAGE_WIDTH) {

				FevStringTokenizer tokenizer = new FevStringTokenizer(messageString, FevChar.SPACE);

				FevStringBuilder lineBuilder = new FevStringBuilder();
				lineBuilder.append("  ");

				for (FevString token : tokenizer.getTokens()) {
					// Flushes the current line before a token would push it past 85, e.g. at
					// length 80 a 6-character token starts a new line.
					if (lineBuilder.length() + token.length() > MAXIMUM_MESSAGE_WIDTH) {
						sb.append(lineBuilder.toFevString());
						sb.append('\n');
						errorCount++;

						lineBuilder = new FevStringBuilder();
						lineBuilder.append("        ");
					}

					lineBuilder.append(token);
					lineBuilder.append(FevChar.SPACE);
				}

				// Always true here, since every line starts with indent spaces, so the last
				// partial line is always written.
				if (lineBuilder.length() > 0) {
					sb.append(lineBuilder.toFevString());
					sb.append('\n');
				}

			} else {
				sb.append("  ");
				sb.append(messageString);
				sb.append('\n');
			}

		}

		return sb.toFevString();
	}

	/**
	 * Text looked up under FileChooserCaption in MESSAGE_SCRIPT.
	 */
	public FevString getCaption() {
		return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "FileChooserCaption");
	}

	public static FevString getStaticMessageScript() {
		return new FevString(MESSAGE_SCRIPT);
	}

	/**
	 * Matches the ^layout:ImporterMessages^ name in MESSAGE_SCRIPT, which holds the keys looked up
	 * by getMessageText.
	 */
	public static String getMessageLayoutID() {
		return "ImporterMessages";
	}

	/**
	 * The page text for every state. Each ^group:name^ block is shown or hidden by
	 * getGroupVisibilityFromLayoutableObject, each ~name~ placeholder is filled by
	 * getProxyFromLayoutableObject, and clicks on each ^choice:id:label^ go to
	 * handleStateEventChoiceClick. Group and choice IDs here must match the strings tested in
	 * those methods.
	 */
	private static final String LAYOUT_SCRIPT =

	"^layout:ImporterLayout^"

			+ "^view:init^"

			+ "^group:marginGroup:indent;3:backgroundColor;transparent^"

			+ "^group:waitingGroup^"

			+ "\n\n\n\n\n\n\n\n\n\n"
			+ "^group:boldFontGroup:dynamicFont^IMPORTER^/group^\n"
			+ "\n"
			+ "The importer allows you to import data from a spreadsheet to create and fill forms.\n"
			+ "\n"

			+ "^group:desktopSupportedGroup^"
			+ "Documentation on the spreadsheet format can be found at:\n"
			+ "              ^link:spreadsheetDocLink:docs.example/downloads/importer-instructions.pdf:importer documentation^"
			+ "^/group^"

			+ "^group:desktopNotSupportedGroup^"
			+ "The URL of the documentation is:\n"
			+ "      downloads.example/importer-instructions.pdf"
			+ "^/group^\n"

			+ "\n"
			+ "NB: The spreadsheet must be saved as a .csv file before being used for import.\n"

			+ "\n"
			+ "Click on the IMPORT DATA button and choose the csv file containing your import data.\n"
			+ "     Formever will: \n"
			+ "     - check the spreadsheet data for syntax and data errors\n"
			+ "     - create a restore point so you can roll back your changes if necessary\n"
			+ "     - start filling and filing forms\n"
			+ "\n"
			+ "You will have the opportunity to pause or cancel during input." + "  "
			+ "^/group^"

			+ "^group:choosingGroup^"
			+ "\n\n\n\n\n\n\n\n\n\n"
			+ "^group:boldFontGroup:dynamicFont^CHOOSING DATA TO IMPORT^/group^\n"
			+ "\n"

			+ "^/group^"

			+ "^group:confirmingGroup^"
			+ "\n\n\n\n\n\n\n\n\n\n"
			+ "^group:boldFontGroup:dynamicFont^IMPORT CONFIRMATION^/group^\n"
			+ "\n"
			+ "You have chosen to import data from the spreadsheet file: \n"
			+ "^group:boldFontGroup:dynamicFont^   ~file name~^/group^ ( ~number lines~ lines)\n"
			+ "\n"
			+ "in directory: \n"
			+ "^group:boldFontGroup:dynamicFont^   ~directory name~^/group^\n"
			+ "\n"
			+ "\n"
			+ "Proceed with import? ^choice:proceedWithImport:Yes^"
			+ "  "
			+ "^choice:back:No^"
			+ " \n"
			+ "\n"

			+ "     The importer will check the file, then create a restore point before entering\n"
			+ "     forms."

			+ "^/group^"

			+ "^group:checkingGroup^"
			+ "\n\n\n\n\n\n\n\n\n\n"
			+ "^group:boldFontGroup:dynamicFont^IMPORTER SCANNING RESULTS\n^/group^\n"
			+ "~errorMessages~"
			+ "^/group^"
			+ "^group:executingGroup^"
			+ "\n\n\n\n\n\n\n\n\n\n"

			+ "^group:boldFontGroup:dynamicFont^IMPORTING DATA^/group^\n"

			+ "\n"
			+ "Importing data from spreadsheet:\n"
			+ "^group:boldFontGroup:dynamicFont^   ~file name~.^/group^\n"
			+ "\n"
			+ "~importStats~\n"
			+ "\n"
			+ "Press the ^group:boldFontGroup:dynamicFont^Space Bar^/group^ to pause the importer.\n"
			+ "     Once you have paused you have the option to cancel this import.\n"
			+ "     You can also toggle the show/setVisibility control." + "\n"

			+ "^/group^"

			+ "^group:finishedGroup^"
			+ "\n\n\n\n\n\n\n\n\n\n"

			+ "^group:boldFontGroup:dynamicFont^IMPORTER COMPLETE^/group^\n"

			+ "\n"

			+ "The importer has successfully completed importing data from the file\n"
			+ "^group:boldFontGroup:dynamicFont^~file name~.^/group^\n"
			+ "\n"
			+ "~importStats~" + "\n"

			+ "\n"

			+ "^group:offerRestorationGroup^"
			+ "You have the option to restore this system to the pre-import state.\n"
			+ "\n"
			+ "                        ^choice:restoreChoice:Restore^"
			+ "^/group^"
			+ "^/group^"

			+ "^group:confirmRestorationGroup^"

			+ "\n\n\n\n\n\n\n\n\n\n"
			+ "PLEASE CONFIRM RESTORATION OF YOUR FORMEVER SYSTEM TO BEFORE THE LAST IMPORT.\n"
			+ "\n"
			+ "\n"
			+ "\n"
			+ "    NOTE: WHEN YOU CONFIRM THE RESTORATION YOUR FORMEVER SYSTEM WILL BE SHUT DOWN.\n"
			+ "    IT WILL RESTART WITH THE DATABASE SET BACK TO JUST BEFORE YOUR IMPORT.\n"
			+ "\n"
			+ "\n"
			+ "\n"
			+ "          ^choice:confirmRestoreChoice:confirm restore^"
			+ "             ^choice:cancelRestoreChoice:cancel restore^"
			+ "^/group^"

			+ "^group:cancelledDuringExecutionGroup^"
			+ "\n\n\n\n\n\n\n\n\n\n"
			+ "^group:boldFontGroup:dynamicFont^IMPORTER CANCELLED DURING EXECUTION^/group^\n"
			+ "\n"
			+ "^group:formsImportedGroup^"
			+ "On your instructions the importer was stopped after line ~line number~ of the spreadsheet file.\n"
			+ "^/group^"
			+ "^group:noFormsImportedGroup^"
			+ "On your instructions the importer was stopped before any forms were imported from the\n"
			+ "spreadsheet file: "
			+ "^/group^"

			+ "^group:boldFontGroup:dynamicFont^~file name~\n^/group^\n"

			+ "\n"

			+ "The following forms have been created and filed:\n"
			+ "\n"
			+ "~importStats~\n"

			+ "\n"

			+ "^group:offerRestorationGroup^"
			+ "You have the option to remove the forms that have been filed and restore to\n"
			+ "the pre-import state.\n" + "\n"

			+ "^choice:restoreChoice:restore^"
			+ "^/group^"
			+ "^/group^"

			+ "^group:stoppedWithErrorsGroup^"
			+ "\n\n\n\n\n\n\n\n\n"
			+ "\n"
			+ "^group:boldFontGroup:dynamicFont^IMPORT STOPPED^/group^\n"
			+ "\n"
			+ "The import of data from ^group:boldFontGroup:dynamicFont^~file name~^/group^ has stopped at line ~line number~ during execution\n"
			+ "because of a data entry problem." + "\n"
			+ "\n"
			+ "~errorMessages~\n"
			+ "\n"

			+ "The following forms have been created and filed:\n"
			+ "\n"
			+ "~importStats~\n"

			+ "\n"

			+ "^group:offerRestorationGroup^"
			+ "You have the option to remove the forms that have been filed and restore to\n"
			+ "the pre-import state.\n" + "\n"

			+ "^choice:restoreChoice:restore^"
			+ "^/group^"
			+ "^/group^"

			+ "^group:pausedGroup^"
			+ "\n\n\n\n\n\n\n\n\n\n"

			+ "^group:boldFontGroup:dynamicFont^IMPORTER PAUSED^/group^\n"
			+ "\n"
			+ "^group:showWorkGroup^"
			+ "Work is currently being shown.\n"
			+ "Press ^group:boldFontGroup:dynamicFont^H^/group^ to setVisibility work.\n"
			+ "^/group^"
			+ "^group:hideWorkGroup^"
			+ "Work is currently hidden.\n"
			+ "Press ^group:boldFontGroup:dynamicFont^S^/group^ to show work.\n"
			+ "^/group^" + "\n"

			+ "Press ^group:boldFontGroup:dynamicFont^ESC^/group^ to cancel the import.\n"

			+ "Press the ^group:boldFontGroup:dynamicFont^Space Bar^/group^ to continue.\n"

			+ "^/group^" + "^/group^" + "^/view^" + "^/layout^";

	/**
	 * Line width, in characters, at which getFormattedErrorMessages wraps long error messages.
	 */
	private static final int MAXIMUM_MESSAGE_WIDTH = 85;

	/**
	 * Key and text pairs for the title, iconified labels, button label and file chooser caption,
	 * read through getMessageLayoutID.
	 */
	private static final String MESSAGE_SCRIPT =
	"^layout:ImporterMessages^"
			+ "^view:messages^"

			+ "^message:IconifiedText0:IMPORT^"
			+ "^message:IconifiedText1:MANAGER^"
			+ "^message:Title:IMPORT MANAGER^"
			+ "^message:ImportButtonLabel:IMPORT DATA^"
			+ "^message:FileChooserCaption:Choose an import file^"

			+ "^/view^"
			+ "^/layout^";

	/**
	 * Context help text whose iconified and non-iconified groups are not matched in this class's
	 * visibility method, so they are decided by the superclass; it uses the same desktop-support
	 * groups as the main layout.
	 */
	public static String MEMO_SCRIPT_IMPORTER_WIDGET_CONTEXT_HELP = "^layout:ImporterWidgetContextHelpMemo^"
			+ "^view:memo^"
			+ "^group:body:indent;3:backgroundColor;transparent^"
			+ "\n\n"

			+ "^group:helpMemoIconifiedGroup^"
			+ "\n"
			+ "This Importer widget is currently iconified. If you double click it or zoom out, it\n"
			+ "will expand into a view that will allow you to import data.\n"
			+ "Because it is in an icon form you can drag it around with either the left\n"
			+ "or right mouse button."
			+ "^/group^"

			+ "^group:helpMemoNotIconifiedGroup^"

			+ "The importer allows you to import data from a spread sheet. Construct\n"
			+ "the spreadsheet in the correct format. Save it as a .csv file and then\n"

			+ "click on the 'IMPORT DATA' button. "

			+ "\n"
			+ "\n"

			+ "^group:desktopSupportedGroup^"
			+ "Documentation on the spreadsheet format can be found at:\n"
			+ "^link:spreadsheetDocLink:docs.example/downloads/importer-instructions.pdf:importer documentation^"
			+ "^/group^"

			+ "^group:desktopNotSupportedGroup^"
			+ "Your O/S doesn't support starting the browser from this program. "
			+ "\nTo URL of the documentation is:\n"
			+ "      downloads.example/importer-instructions.pdf"
			+ "^/group^"

			+ "^/group^"
			+ "^/group^"
			+ "^/view^"
			+ "^/layout^";

	public static FevString getStaticMemoImporterContextHelp() {
		return new FevString(MEMO_SCRIPT_IMPORTER_WIDGET_CONTEXT_HELP);
	}

	@Override
	public String getHelpMemoID() {
		// Matches the ^layout:ImporterWidgetContextHelpMemo^ name in
		// MEMO_SCRIPT_IMPORTER_WIDGET_CONTEXT_HELP.
		return "ImporterWidgetContextHelpMemo";
	}
}
