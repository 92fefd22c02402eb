/*
 * Runs an importer panel through a script-driven import. A button opens a file chooser and the
 * chosen file is passed to the importer. While the script runs, post and input events are
 * forwarded to the robot's data entry form panel. After each event the clerk puts a message in a
 * shared pipe, which the import script reads before it goes on. A cancelled or stopped message
 * replaces it when the user cancels or posting fails. On a period change the importer's assets are
 * saved with the office, restored through setUpAfterPeriodChange, and the script resumes once a
 * polling time delay finds the office ready.
 */
package com.lanrevel.fevgdi.clerk.importer;

import com.lanrevel.database.common.request.central.FevProcessLocalTransactionCentralRequest;
import com.lanrevel.database.common.request.local.FevCloseSessionLocalRequest;
import com.lanrevel.database.common.request.local.management.FevChooseFileLocalRequest;
import com.lanrevel.database.common.request.local.management.FevImporterScriptMessage;
import com.lanrevel.database.common.request.local.management.FevRunScriptLocalRequest;
import com.lanrevel.database.common.request.local.management.FevTimeDelayLocalRequest;
import com.lanrevel.database.common.transaction.FevClientTransactionActionReply;
import com.lanrevel.database.local.assignment.FevClericalAssignment;
import com.lanrevel.fevgdi.clerk.FevButtonClerk;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.FevOfficeClerk;
import com.lanrevel.fevgdi.clerk.inputpanel.FevInputPanelClerk;
import com.lanrevel.fevgdi.clerk.widgetpanel.FevWidgetPanelClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.FevEventHandler;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevAssignmentFinishedEvent;
import com.lanrevel.fevgdi.event.fevevent.FevButtonPushEvent;
import com.lanrevel.fevgdi.event.fevevent.FevCommandEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.event.fevevent.FevPeriodChangeEvent;
import com.lanrevel.fevgdi.event.fevevent.FevScriptNotificationEvent;
import com.lanrevel.fevgdi.formpanel.FevTopLevelDataEntryFormPanel;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.frame.FevOffice;
import com.lanrevel.fevgdi.importer.FevImportScript;
import com.lanrevel.fevgdi.importer.FevImporter;
import com.lanrevel.fevgdi.layout.FevLayoutReturnInfo;
import com.lanrevel.fevgdi.panel.FevSourceInfo;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevLogString;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.text.editingmessages.FevTextEditingMessage;
import com.lanrevel.util.FevPipe;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class FevImporterClerk extends FevWidgetPanelClerk {
    /**
     * Delay passed to timeDelay on each poll in handleTimeDelayReply while waiting for the office
     * to become ready after a period change.
     */
    private static final int TIME_DELAY_FOR_CHECKING_OPENING_STATUS = 300;

    /**
     * Transition table handed to each instance's state machine in the constructor; being static,
     * one array is shared by every importer clerk.
     */
    static FevStateRule rules[] = {
        new FevStateRule(2, 30025, 2, 7500),
        new FevStateRule(2, 30026, 2, 7600),
        new FevStateRule(2, 30005, 2, 1400),
        new FevStateRule(2, 30006, 2, 1100),
        new FevStateRule(2, 30007, 2, 16400),
        new FevStateRule(2, 30029, 2, 17700),
        new FevStateRule(2, 60000, 2, 5000),
        new FevStateRule(2, 30033, 2, 19600),
        new FevStateRule(22, 30033, 22, 19600),
        new FevStateRule(31, 60000, 31, 15000),
        new FevStateRule(31, 30032, 31, 19500),
        new FevStateRule(31, 30040, 31, 19700),
        new FevStateRule(31, 30015, 31, 12600),
    };
    /**
     * Created by button 100 in actionButtonPush and terminated in handleChooseFileReply, which
     * dereferences it, so a choose-file reply must follow a button push.
     */
    private FevClericalAssignment chooseFileAssignment;
    /**
     * Created on the first not-ready poll and reused for later polls; it is terminated and cleared
     * once the office is ready.
     */
    private FevClericalAssignment timeDelayAssignment;
    /**
     * Only channel to the import script. It is replaced by the saved pipe after a period change,
     * so the running script keeps reading the same pipe.
     */
    private FevPipe<FevImporterScriptMessage> importerScriptMessagePipe;
    /**
     * Toggled by the space key; while set, finish signals are held back instead of being put in
     * the pipe.
     */
    private boolean automationPaused = false;
    /**
     * Records that a finish signal was held back during a pause, so resuming can send it then.
     */
    private boolean importScriptWaitingOnEventFinishedSignal = false;
    /**
     * Once set, every finish signal becomes a cancelled message; only initialize clears it.
     */
    private boolean importScriptCancelled = false;
    /**
     * Set by setUpAfterPeriodChange so that officeSetupFinished reattaches the script to this
     * importer once, then clears it.
     */
    private boolean importerScriptChangingPeriods = false;
    /**
     * Parent directory of the last chosen file, used as the chooser's start; empty until a file
     * has been chosen.
     */
    private String startingDirectory = "";
    /**
     * Post command in progress, kept so a failed reply in handlePostReply can read its line info;
     * cleared on success, on failure and when the script ends.
     */
    private FevCommandEvent postEvent;

    public FevImporterClerk(FevImporter importer) {
        super(importer);
        initialize();
        this.setFevStateMachine(new FevStateMachine(this, rules, this));
    }

    /**
     * Resets the pause and cancel flags and sets importer state 1000. It runs in the constructor
     * and again before each file choice, so a new run does not inherit a pause or cancellation.
     */
    private void initialize() {
        automationPaused = false;
        importScriptCancelled = false;
        importScriptWaitingOnEventFinishedSignal = false;
        importerScriptChangingPeriods = false;
        this.getImporter().setImporterState(1000);
    }


    /**
     * Lazily creates the pipe, so every signal sender and the script share one instance.
     */
    public FevPipe<FevImporterScriptMessage> getImporterScriptMessagePipe() {
        if (this.importerScriptMessagePipe == null) {
            this.importerScriptMessagePipe = new FevPipe<FevImporterScriptMessage>();
        }
        return this.importerScriptMessagePipe;
    }

    /**
     * Logs a fatal message if the panel is not an importer; the cast still follows the check.
     */
    public FevImporter getImporter() {
        if (!(clerkedPanel instanceof FevImporter)) {
            Log.fatal("Unexpected panel class (%s) expecting FevImporter.", clerkedPanel);
        }
        return (FevImporter) this.clerkedPanel;
    }

    @Override
    public FevString getName() {
        return new FevLogString("FevImporterClerk");
    }

    @Override
    public FevString getDesc() {
        return new FevLogString("Importer widget clerk");
    }

    /**
     * Copies every saved importer asset back into this clerk's importer. It registers this clerk
     * as the event handler's script-mode clerk, so script events reach it, and adopts the saved
     * pipe. It must precede officeSetupFinished, which relies on the flag set here.
     */
    public void setUpAfterPeriodChange(HashMap<FevString, Integer> savedImportStats,
                                FevPipe<FevImporterScriptMessage> savedImporterScriptMessagePipe,
                                FevImportScript savedImportScript, int importerState, FevEditingMessages savedImporterEditingMessages, 
                                String chosenFileName, FevString lineNumberInfo, FevString restorePointName,
                                long startTime, long accumulatedTime) {

        getImporter().setImportStats(savedImportStats);
        getImporter().setImportScript(savedImportScript);
        getImporter().setEditingMessages(savedImporterEditingMessages);
        getImporter().setLineNumberInfo(lineNumberInfo);
        getImporter().setRestorePointName(restorePointName);
        getImporter().setChosenFilePath(chosenFileName);
        getImporter().setStartTime(startTime);
        getImporter().setAccumulatedTime(accumulatedTime);
        FevLocalMain.getLocalMain().getEventHandler().setScriptModeClerk(this);
        this.importerScriptMessagePipe = savedImporterScriptMessagePipe;
        importerScriptChangingPeriods = true;
        // State is restored last, after all the assets it describes are in place.
        getImporter().setImporterState(importerState);
    }


    public void officeSetupFinished() {
        // called when office is finished with change period setup.
        if (importerScriptChangingPeriods) {
            // ensure that the import script is associated with the correct importer. (This one, not the one from before the period change)
            getImporter().getImportScript().setParentImporter(this.getImporter());
            importerScriptChangingPeriods = false;
        }
        // Passing null makes isReadyForDisplay false, so this only starts the polling time delay;
        // the first real readiness check happens when the delay reply arrives.
        this.handleTimeDelayReply(null);
    }

    /**
     * The three valid states all relayout the importer; any other state is logged as fatal. The
     * panel is then brought to the front when on the page chain, and repainted.
     */
    @Override
    public void clerkStateHasChanged(int previousState) {
        switch (this.getCurrentMachineState()) {
        case STATE_OPEN: // Dormant.
            this.getImporter().doLayout();
            break;
        case STATE_WAITING: // Awaiting import file.
            this.getImporter().doLayout();
            break;
        case STATE_AUTOMATION: // Running script.
            this.getImporter().doLayout();
            break;
        default:
            Log.fatal("Clerk : " + this.getDesc() + " Changing to invalid state for this clerk: " + FevClerk.stateDesc(this.getCurrentMachineState()));
            break;
        }
        if (onPageChain()) {
            this.getImporter().moveToFrontOfCurrentLayer();
        }
        this.getImporter().repaint();

    }
    @Override
    public boolean isStateStored() {
        return true;
    }
    @Override
    public boolean grabLeftButtonDrag() {
        return true;
    }
    /**
     * An iconified importer can be dragged from any point. Otherwise the press must fall above the
     * header height with no sub clerk active: with a header height of 20, y = 12 allows the drag
     * and y = 30 does not.
     */
    @Override
    public boolean specializedAllowsLeftButtonDrag(FevSourceInfo sourceInfo) {
        if (this.getImporter().isIconified()) {
            return true;
        }
        FevPoint sourcePoint = sourceInfo.getSourcePoint();

        return ((this.getActiveSubClerk() == null) && (sourcePoint.getY() < this.getImporter().getHeaderHeight()));
    }
    /**
     * The superclass gets first chance, and only an UNHANDLED result reaches this switch. Codes
     * 2631 and 5031 route to the automation post and input handlers.
     */
    @Override
    public int doAction(int action, FevEvent fevEvent) {
        // Handle the action at the top level.
        int result = super.doAction(action, fevEvent);
        if (result != UNHANDLED) {
            // Handled by superclass - if so, we're done.
            return result;
        }
        // Otherwise action has not yet been handled. Handle at the leaf level.
        switch (action) {
        case ACTION_NOOP: {
            return ACCEPT;
        }
        case ACTION_RELAY: { 
            return actionRelay(fevEvent);
        }
        case ACTION_CLICK: { 
            return actionClick(fevEvent);
        }
        case 2631: {
            return this.actionPostWhileInAutomationState(fevEvent);
        }
        case 5031: { 
            return actionInputWhileInAutomationState(fevEvent);
        }
        case ACTION_DOUBLE_CLICK: {
            return actionDoubleClick(fevEvent);
        }
        case ACTION_BUTTON_PUSH: {
            return actionButtonPush(fevEvent);
        }
        case ACTION_CHANGE_ACCOUNTING_PERIOD: {
            return actionChangeAccountingPeriod(fevEvent);
        }
        default:
            return UNHANDLED;
        }
    }

    @Override
    protected int actionClick(FevEvent fevEvent) {
        // The handling depends on the active sub clerk. For an input panel the mouse release goes
        // to the importer, which relays out when its editing messages are invalid. A button clerk
        // has the event relayed, and with no sub clerk nothing is done. Any other type is fatal
        // and returns -1.
        FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent(fevEvent);
        int returnCode = 0;
        FevClerk activeSubClerk = this.getActiveSubClerk();
        if (activeSubClerk instanceof FevInputPanelClerk) {
            FevLayoutReturnInfo layoutReturnInfo = this.getImporter().handleMouseReleasedEvent(mouseEvent);
            FevEditingMessages editingMessages = layoutReturnInfo.getEditingMessages();
            if (!editingMessages.isValid())
                this.getImporter().relayoutContainer(editingMessages);
            returnCode = 0;
        } else if (activeSubClerk instanceof FevButtonClerk) {
            returnCode = this.actionRelay(fevEvent);
        } else if (activeSubClerk == null) {
            returnCode = 0;
        } else {
            Log.fatal("Expecting FevInputPanelClerk. Found: %s", activeSubClerk.getClass());
            returnCode = -1;
        } 

        // Invalidate all the off screen buffers, not just the importer's.
        FevLocalMain.getLocalMain().getFevOffice().invalidateAllOffScreenBuffers();
        return returnCode;
    }

    /**
     * Keystrokes the user types control the run, while automation-generated ones go to the robot's
     * current form panel. The finish signal is sent whatever that panel returns, so the script
     * proceeds even after a rejected event.
     */
    protected int actionInputWhileInAutomationState(FevEvent fevEvent) {
        FevInputEvent inputEvent = FevInputEvent.getInputEvent(fevEvent);
        Log.logIfImporterDebugOn("Importer clerk handling input event. %s", inputEvent.getInputChar());
        if (!inputEvent.isAutomationGenerated()) {
            return handleNonAutomationInput(inputEvent);
        }

        // Find the current data entry form panel, and pass the event to it.
        int returnCode = this.getImporter().getImportScript().getRobot().getCurrentDataEntryFormPanel().getFevClerk().processEvent(fevEvent);
        this.sendAutomationEventProcessingFinishedSignal();
        Log.logIfImporterDebugOn("Importer clerk sent event finished signal");
        return returnCode;
    }

    /**
     * Space toggles the pause: pausing sets state 1007, and resuming sets state 1004 and re-sends
     * any held finish signal. While paused, S/s turns show-work on and H/h turns it off. Clear
     * sets the cancel flag and state 1006, so the signal that follows becomes a cancelled message.
     * Other keys are ignored, and every branch returns ACCEPT.
     */
    private int handleNonAutomationInput(FevInputEvent inputEvent) {

        FevChar inputChar = inputEvent.getInputChar();
        if (inputChar.equals(FevChar.SPACE)) {
            automationPaused = !automationPaused;
            if (automationPaused) {
                this.getImporter().setImporterState(1007); 
                this.getImporter().doLayout();
                this.getImporter().invalidate();
            } else {
                this.getImporter().setImporterState(1004);
                this.getImporter().doLayout();
                this.getImporter().invalidate();
                if (importScriptWaitingOnEventFinishedSignal) {
                    this.sendAutomationEventProcessingFinishedSignal();
                }
            }
        } else if (automationPaused && (inputChar.equals(new FevChar('S')) || inputChar.equals(new FevChar('s')))) {
            FevImportScript importScript = this.getImporter().getImportScript();
            importScript.setShowWork(true);

            this.getImporter().doLayout();
            this.getImporter().invalidate();
        } else if (automationPaused && (inputChar.equals(new FevChar('H')) || inputChar.equals(new FevChar('h')))) {
            FevImportScript importScript = this.getImporter().getImportScript();
            importScript.setShowWork(false);

            this.getImporter().doLayout();
            this.getImporter().invalidate();
        } else if (automationPaused && inputEvent.getInputType() == FevInputEvent.INPUT_CLEAR) {
            importScriptCancelled = true;
            this.getImporter().setImporterState(1006);
            this.sendAutomationEventProcessingFinishedSignal(); // Passes the cancellation on to the import script.
        }
        return ACCEPT;

    }


    /**
     * Stores the event and its line info, then forwards it to the top-level form panel's clerk. On
     * success no finish signal is sent here; handlePostReply sends it when the posting reply
     * succeeds.
     */
    protected int actionPostWhileInAutomationState(FevEvent fevEvent) {
        this.postEvent = (FevCommandEvent) fevEvent;
        FevString lineNumberInfo = postEvent.getAutomationLineInfo();
        this.getImporter().setLineNumberInfo(lineNumberInfo);
        Log.logIfImporterDebugOn("Importer Clerk handling post event ");
        FevTopLevelDataEntryFormPanel dataEntryFormPanel = this.getImporter().getImportScript().getRobot().getTopLevelDataEntryFormPanel();
        int returnCode = dataEntryFormPanel.getFevClerk().processEvent(fevEvent);

        if (returnCode == -1) {
            // Returning -1 means posting problems were encountered.
            FevEditingMessages editingMessages = dataEntryFormPanel.getPostingIssues();
            ArrayList<FevString> resolvedMessageStrings = editingMessages.getResolvedMessageStrings(this.getImporter());
            FevEditingMessages updatedMessages = new FevEditingMessages();
            lineNumberInfo = new FevString("Spreadsheet line ").concat(lineNumberInfo).concat(": ");
            for (FevString message : resolvedMessageStrings) {
                updatedMessages = updatedMessages.addEditingMessage(new FevTextEditingMessage(lineNumberInfo.concat(FevChar.SPACE).concat(message)));
            }
            this.getImporter().addEditingMessages(updatedMessages);
            Log.logIfImporterDebugOn("Importer Clerk - post event has errors but not dry run!!!!");
            // State 1009 and the stopped message end the script, and the post is rejected.
            this.getImporter().setImporterState(1009);
            this.sendAutomationStoppedSignal();
            return REJECT;
        } 
        return ACCEPT;
    }

    /**
     * The supervisor clerk processes the reply first. A result of 0 clears the stored post, counts
     * a form filing under the master form's name and lets the script continue. Any other result
     * collects every reply's editing messages, prefixes them with the stored post's line info,
     * sets state 1009 and stops the script. The failure path therefore needs postEvent still set
     * by actionPostWhileInAutomationState.
     */
    public int handlePostReply(FevAssignmentFinishedEvent assignmentFinishedEvent) {

        int returnCode = assignmentFinishedEvent.getSupervisorClerk().processEvent(assignmentFinishedEvent);

        if (returnCode == 0) {
            // Event processed ok. Send the message back to the Script saying that 
            // processing of this event has finished, and it can proceed.
            this.postEvent = null;

            FevTopLevelDataEntryFormPanel dataEntryFormPanel = this.getImporter().getImportScript().getRobot().getTopLevelDataEntryFormPanel();

            // update import stats:
            this.getImporter().addFormFilingEventToImportStats(dataEntryFormPanel.getForm().getMasterForm().getFormName());
            this.sendAutomationEventProcessingFinishedSignal();
            return 0;
        } 


        // Event processing failed. Collect the error messages and stop the script.
        FevProcessLocalTransactionCentralRequest request = (FevProcessLocalTransactionCentralRequest)assignmentFinishedEvent.getRequest();

        FevClientTransactionActionReply[] replies = request.getReplies();
        FevEditingMessages editingMessages = new FevEditingMessages();
        for (FevClientTransactionActionReply reply : replies) {
            FevEditingMessages replyEditingMessages = reply.getEditingMessages();
            editingMessages = editingMessages.addEditingMessages(replyEditingMessages);
        }
        ArrayList<FevString> resolvedMessageStrings = editingMessages.getResolvedMessageStrings(this.getImporter());

        FevString lineNumberInfo = this.postEvent.getAutomationLineInfo();
        lineNumberInfo = new FevString("Spreadsheet line ").concat(lineNumberInfo).concat(": ");
        FevEditingMessages importerMessages = new FevEditingMessages();
        for (FevString message : resolvedMessageStrings) {
            importerMessages = importerMessages.addEditingMessage(new FevTextEditingMessage(lineNumberInfo.concat(FevChar.SPACE).concat(message)));
        }
        this.getImporter().addEditingMessages(importerMessages);
        this.postEvent = null;
        this.getImporter().setImporterState(1009);
        // The importer's line info is replaced with the prefixed "Spreadsheet line ...: " text.
        this.getImporter().setLineNumberInfo(lineNumberInfo);
        this.sendAutomationStoppedSignal();
        return -1;  
    }
    /**
     * The period changes only when forced or when the target index differs from the current one.
     * Before the change, every importer asset is saved with the office so setUpAfterPeriodChange
     * can restore it. In the change path no finish signal is sent here; it comes from
     * handleTimeDelayReply once the office is ready.
     */
    protected int actionChangeAccountingPeriod(FevEvent fevEvent) {
        FevPeriodChangeEvent periodChangeEvent = FevPeriodChangeEvent.getPeriodChangeEvent(fevEvent);
        FevString nameOfPeriodChangingTo = periodChangeEvent.getPeriodRef().getPeriodName();
        boolean force = periodChangeEvent.isForce();
        if (force) {
            Log.logIfImporterDebugOn("Importer clerk handling change period to %s. (FORCE)", nameOfPeriodChangingTo);
        } else {
            Log.logIfImporterDebugOn("Importer clerk handling change period to %s", nameOfPeriodChangingTo);
        }
        int returnCode = 0;
        if (force || (periodChangeEvent.getPeriodRef().getPeriodIndex() != FevLocalMain.getCommonMain().getCurrentPeriodIndex())) {
            // Get the Office clerk to perform period change:
            FevOffice fevOffice = FevLocalMain.getLocalMain().getFevOffice();
            fevOffice.saveImporterAssets(this.getImporter().getImportStats(), this.importerScriptMessagePipe, this.getImporter().getImportScript(), this.getImporter().getImporterState(),
                                         this.getImporter().getEditingMessages(), this.getImporter().getChosenFilePath(), this.getImporter().getLineNumberInfo(), this.getImporter().getRestorePointName(),
                                         this.getImporter().getStartTime(), this.getImporter().getAccumulatedTime());

            Log.logIfImporterDebugOn("Importer clerk sending change period event to FevOfficeClerk.");
            returnCode = fevOffice.getFevClerk().processEvent(fevEvent);
            Log.logIfImporterDebugOn("Importer clerk: returned from processing period change event (%d).", returnCode);
        } else {
            Log.logIfImporterDebugOn("Period doesn't need to be changed (Already is %s). Sent event finished.",  nameOfPeriodChangingTo);

            // Continue with the script.
            sendAutomationEventProcessingFinishedSignal();
        }
        return returnCode;
    }
    @Override
    public int handleTimeDelayReply(FevTimeDelayLocalRequest timeDelayRequest) {
        FevOffice fevOffice = FevLocalMain.getLocalMain().getFevOffice();
        FevOfficeClerk fevOfficeClerk = (FevOfficeClerk) fevOffice.getFevClerk();
        boolean isReadyForDisplay = (timeDelayRequest != null) && fevOfficeClerk.isReadyForDisplay();

        if (timeDelayRequest != null) {
            Log.logIfImporterDebugOn("Woke up after sleep to check to see if period change is complete");
        }
        if (isReadyForDisplay) {
            Log.logIfImporterDebugOn("Office ready after period change - CONTINUING - Sending event processing finished signal");

            if (timeDelayAssignment != null) {
                timeDelayAssignment.terminate();
                timeDelayAssignment = null;
            }
            sendAutomationEventProcessingFinishedSignal();
            return STATE_AUTOMATION; // Running script.
        } 
        Log.logIfImporterDebugOn("Office not ready yet after period change - SLEEPING");

        // The assignment is started off central and kept across polls, so repeated not-ready
        // replies reuse it.
        if (this.timeDelayAssignment == null) {
            this.timeDelayAssignment = new FevClericalAssignment(this, FevVemp.getRandomVemp(), new FevString("Choose a file"));
            this.timeDelayAssignment.start();
            this.timeDelayAssignment.setPerformOnFormeverCentral(false);
        }
        this.timeDelayAssignment.timeDelay(TIME_DELAY_FOR_CHECKING_OPENING_STATUS);
        return STATE_WAITING; // Awaiting import file.
    }

    /**
     * State 1001 is set before the switch, so even a scale toggle changes the importer state.
     * Button 9879 toggles the scale factor. Button 100 resets the clerk and opens an off-central
     * chooser at the remembered directory, with the importer's caption. Unknown IDs are fatal and
     * rejected.
     */
    protected int actionButtonPush(FevEvent fevEvent) {
        this.getImporter().setImporterState(1001);
        FevButtonPushEvent buttonPushEvent= FevButtonPushEvent.getButtonPushEvent(fevEvent);
        int buttonID = buttonPushEvent.getSourceButton().getButtonID();
        switch (buttonID) {
        case 9879: { 
            this.getImporter().toggleScaleFactor();
            return ACCEPT;
        }
        case 100: { 
            initialize();
            this.chooseFileAssignment = new FevClericalAssignment(this, FevVemp.getRandomVemp(), new FevString("Choose a file"));
            this.chooseFileAssignment.start();
            this.chooseFileAssignment.setPerformOnFormeverCentral(false);
            this.chooseFileAssignment.chooseFile(startingDirectory, this.getImporter().getCaption().toString());
            FevLocalFrame.setWaitCursor();
            return STATE_WAITING; // Awaiting import file.
        }
        default: {
            Log.fatal("Unknown button ID: %d", buttonID);
            return REJECT;
        }
        }

    }
    @Override
    public int handleChooseFileReply(FevChooseFileLocalRequest chooseFileRequest) {
        this.chooseFileAssignment.terminate();
        FevLocalFrame.setNormalCursor();

        // A cancelled dialog has no file; the importer handles that.
        if (chooseFileRequest.getChosenFile() != null) {
            FevString path = new FevString(chooseFileRequest.getChosenFile().getPath());
            FevString directoryPath = path.stripLastPathComponent();
            startingDirectory = directoryPath.toString();
        }
        this.setActiveSubClerk(null);
        return this.getImporter().handleChooseFileReply(chooseFileRequest);
    }

    @Override
    protected int handleRunScriptReply(FevRunScriptLocalRequest runScriptLocalRequest) {
        return this.getImporter().handleRunScriptReply(runScriptLocalRequest);
    }

    @Override
    protected int handleLocalCloseSessionReply(FevCloseSessionLocalRequest closeSessionLocalRequest) {
        return ACCEPT;
    }

    @Override
    protected void storeSpecializedWidgetPanelState(FevComplexProperty thisProperty) {
    }

    @Override
    protected void restoreSpecializedWidgetPanelState(FevComplexProperty thisProperty) {
        // Restore the panel size, resetting an oversized scale factor.
        FevImporter importer = this.getImporter();
        if (importer.isIconified()) {
            importer.setSize(importer.getIcon().getSize());
        } else {
            importer.setFixedSize();
            if (importer.getScaleFactor() > 1.15) {
                importer.setScaleFactor(0.2);
            }
        }

    }

    /**
     * Static, so numbering continues across every importer clerk, including the one set up after a
     * period change. It is attached to each message and logged.
     */
    private static int signalCount = 0;

    @Override
    public void sendAutomationEventProcessingFinishedSignal() {
        if (this.importScriptCancelled) {
            // Logs the count plus one without incrementing, because sendAutomationCancelledSignal
            // increments it, so the logged number matches the message's.
            Log.logIfImporterDebugOn("Automation is paused - and script is cancelled. %d", signalCount + 1);
            sendAutomationCancelledSignal();
        } else if (automationPaused) {
            Log.logIfImporterDebugOn("Automation is paused - waiting for instructions to continue or cancel. %d", ++signalCount);
            importScriptWaitingOnEventFinishedSignal = true;
        } else {
            importScriptWaitingOnEventFinishedSignal = false;

            // Tell the import script that it can carry on.
            FevImporterScriptMessage message = new FevImporterScriptMessage(10);
            signalCount++;
            message.setSignalCount(signalCount);
            FevPipe<FevImporterScriptMessage> importerScriptMessagePipe = this.getImporterScriptMessagePipe();
            importerScriptMessagePipe.seizePipeLock();
            try {
                if (!this.getImporterScriptMessagePipe().isEmpty()) {
                    Log.logIfImporterDebugOn("Message pipe is not empty");
                }
                Log.logIfImporterDebugOn("Automation not paused. Event processing finished signal being sent. %d", signalCount);
                importerScriptMessagePipe.put(message);
            } finally { 
                importerScriptMessagePipe.releasePipeLock();
            } 
        }
    }

    /**
     * Puts message 101 directly into the pipe, with the next signal count.
     */
    public void sendAutomationCancelledSignal() {
        Log.logIfImporterDebugOn("Event processing cancelled signal sent %d", ++signalCount);
        FevImporterScriptMessage message = new FevImporterScriptMessage(101);
        message.setSignalCount(signalCount);
        this.getImporterScriptMessagePipe().put(message);
    }

    /**
     * Puts message 12, used after posting errors, with the next signal count.
     */
    public void sendAutomationStoppedSignal() {
        Log.logIfImporterDebugOn("Event processing stopped with errors sent %d", ++signalCount);
        FevImporterScriptMessage message = new FevImporterScriptMessage(12);
        message.setSignalCount(signalCount);
        this.getImporterScriptMessagePipe().put(message);
    }

    @Override
    protected void handleScriptNotificationEvent(FevScriptNotificationEvent scriptNotificationEvent) {

        FevLocalMain localMain = FevLocalMain.getLocalMain();
        FevEventHandler eventHandler = localMain.getEventHandler();

        int importerState = scriptNotificationEvent.getImporterState();
        this.getImporter().setImporterState(importerState);
        switch (importerState) {
        case 1005: // Script finished.
            Log.logIfImporterDebugOn("Importer clerk received script finished notification.");
            eventHandler.setScriptModeClerk(null);
            this.getImporter().setImporterState(1005);
            this.getImporter().doLayout();
            this.setMachineStateExplicitly(STATE_OPEN);
            this.postEvent = null;
            break;
        case 1006: // Script cancelled.
            Log.logIfImporterDebugOn("Importer clerk received script cancelled notification.");
            eventHandler.setScriptModeClerk(null);
            this.getImporter().setImporterState(1006);
            this.getImporter().doLayout();
            this.setMachineStateExplicitly(STATE_OPEN);
            this.postEvent = null;
            break;
        case 1004: // Script running: route events through this clerk.
            eventHandler.setScriptModeClerk(this);
            this.setMachineStateExplicitly(STATE_AUTOMATION);
            break;
        case 1009: // Stopped with errors.
            Log.logIfImporterDebugOn("Importer clerk received stopped with errors notification.");
            eventHandler.setScriptModeClerk(null);
            this.getImporter().setImporterState(1009);
            this.getImporter().doLayout();
            this.setMachineStateExplicitly(STATE_OPEN);
            this.postEvent = null;
            break;
        default:
            // An unknown state is logged as fatal after it has already been set on the importer.
            Log.fatal("Unknown script notification state: %d", importerState);
            return;
        }

    }

}
