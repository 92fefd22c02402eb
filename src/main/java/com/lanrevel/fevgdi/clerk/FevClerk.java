/*
 * Base class for a tree of clerks, each bound to exactly one FevClerkedPanel, that turns user and
 * system events into work on that panel. Events enter through processEvent: notification events
 * are handled directly, and every other event runs through the clerk's FevStateMachine, which
 * calls back doAction with an action code. ACTION_RELAY forwards the event to the active
 * sub-clerk, so input flows down the chain of manager/activeSubClerk links. Background
 * FevClericalAssignment objects are kept per staffer, and their finished requests come back as
 * task-finished actions that are dispatched by request handle to overridable reply handlers. A
 * state machine must be installed with setFevStateMachine before any non-notification event
 * reaches processEvent; memo display and saving or restoring of panel state build on the same
 * tree.
 */
package com.lanrevel.fevgdi.clerk;

import com.lanrevel.database.common.FevVersionedThread;
import com.lanrevel.database.common.request.FevRequest;
import com.lanrevel.database.common.request.central.FevAddCalendarFormsCentralRequest;
import com.lanrevel.database.common.request.central.FevAddMasterFormsCentralRequest;
import com.lanrevel.database.common.request.central.FevBatchFormLockCentralRequest;
import com.lanrevel.database.common.request.central.FevCloseSessionCentralRequest;
import com.lanrevel.database.common.request.central.FevDisplayListCentralRequest;
import com.lanrevel.database.common.request.central.FevExecuteProcedureCentralRequest;
import com.lanrevel.database.common.request.central.FevExportDataCentralRequest;
import com.lanrevel.database.common.request.central.FevFormLockCentralRequest;
import com.lanrevel.database.common.request.central.FevGetAllMasterFormsInfoCentralRequest;
import com.lanrevel.database.common.request.central.FevGetCalendarFormsCentralRequest;
import com.lanrevel.database.common.request.central.FevGetCentralMessageCentralRequest;
import com.lanrevel.database.common.request.central.FevGetCentralStatsCentralRequest;
import com.lanrevel.database.common.request.central.FevGetDataFormCentralRequest;
import com.lanrevel.database.common.request.central.FevGetDirectorDataFormCentralRequest;
import com.lanrevel.database.common.request.central.FevGetDisplayListMemberCentralRequest;
import com.lanrevel.database.common.request.central.FevGetFormChangeHistoryCentralRequest;
import com.lanrevel.database.common.request.central.FevGetLoginInfoCentralRequest;
import com.lanrevel.database.common.request.central.FevGetMasterFormUsageCentralRequest;
import com.lanrevel.database.common.request.central.FevListCentralRequest;
import com.lanrevel.database.common.request.central.FevOpenSessionCentralRequest;
import com.lanrevel.database.common.request.central.FevPersistentLockCentralRequest;
import com.lanrevel.database.common.request.central.FevProcessLocalTransactionCentralRequest;
import com.lanrevel.database.common.request.central.FevReadDirectorPersistentPropertyCentralRequest;
import com.lanrevel.database.common.request.central.FevReportDataCentralRequest;
import com.lanrevel.database.common.request.central.FevStartPrivateServerCentralRequest;
import com.lanrevel.database.common.request.central.FevVerifyUSBKeyCentralRequest;
import com.lanrevel.database.common.request.central.FevWriteDirectorPersistentPropertyCentralRequest;
import com.lanrevel.database.common.request.local.FevCloseSessionLocalRequest;
import com.lanrevel.database.common.request.local.FevExecuteProcedureLocalRequest;
import com.lanrevel.database.common.request.local.management.FevChooseColorLocalRequest;
import com.lanrevel.database.common.request.local.management.FevChooseFileLocalRequest;
import com.lanrevel.database.common.request.local.management.FevGetAccountCCUpdateInfoLocalRequest;
import com.lanrevel.database.common.request.local.management.FevGetAccountRestorePointListLocalRequest;
import com.lanrevel.database.common.request.local.management.FevPageGraphicsLocalRequest;
import com.lanrevel.database.common.request.local.management.FevRestoreDirectorStateLocalRequest;
import com.lanrevel.database.common.request.local.management.FevRunScriptLocalRequest;
import com.lanrevel.database.common.request.local.management.FevStoreDirectorStateLocalRequest;
import com.lanrevel.database.common.request.local.management.FevTimeDelayLocalRequest;
import com.lanrevel.database.local.assignment.FevAssignment;
import com.lanrevel.database.local.assignment.FevClericalAssignment;
import com.lanrevel.fevgdi.clerk.importer.FevImporterClerk;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.FevActionDispatcher;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevActivateEvent;
import com.lanrevel.fevgdi.event.fevevent.FevAssignmentFinishedEvent;
import com.lanrevel.fevgdi.event.fevevent.FevChangeStateEvent;
import com.lanrevel.fevgdi.event.fevevent.FevCommandEvent;
import com.lanrevel.fevgdi.event.fevevent.FevDragEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevManagementRequestFinishedEvent;
import com.lanrevel.fevgdi.event.fevevent.FevScriptNotificationEvent;
import com.lanrevel.fevgdi.event.fevevent.FevShredNotificationEvent;
import com.lanrevel.fevgdi.event.fevevent.FevTransferAssignmentEvent;
import com.lanrevel.fevgdi.event.fevevent.animation.FevMoveAnimationEvent;
import com.lanrevel.fevgdi.event.fevevent.animation.FevResizeAnimationEvent;
import com.lanrevel.fevgdi.event.fevevent.animation.FevZoomAnimationEvent;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevgdi.memo.FevLayoutMemo;
import com.lanrevel.fevgdi.memo.FevMemo;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevSourceInfo;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.object.FevObject;
import com.lanrevel.personnel.FevFormeverDepartment;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevLogString;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.SwingUtilities;

/**
 * Implements FevActionDispatcher so that its own state machine can call doAction with the action
 * chosen by a rule. Subclasses supply getName and getDesc, and they override the reply handlers
 * and hooks they need. Equality is by a per-instance serial number, not by panel or name.
 */
public abstract class FevClerk extends FevObject implements FevActionDispatcher {
    /**
     * These two negative markers lie outside the range that isValidState accepts. stateDesc names
     * STATE_NOT_INITIALIZED but has no case for STATE_ACTION_DETERMINED, so that value is printed
     * as "UNKNOWN STATE -10".
     */
    public static final int STATE_ACTION_DETERMINED = -10;
    public static final int STATE_NOT_INITIALIZED = -5;

    /**
     * The states are consecutive offsets from STATE_BASE, giving values 0 to 34. isValidState
     * depends on that, because it tests only a range. A new state should take the next offset,
     * move MAXIMUM_STATE past it and get a case in stateDesc.
     */
    public static final int STATE_BASE = 0;
    public static final int STATE_CLOSED = STATE_BASE + 1;
    public static final int STATE_OPEN = STATE_BASE + 2;
    public static final int STATE_ACTIVE = STATE_BASE + 3;
    public static final int STATE_SELECTED_DRAWER = STATE_BASE + 4;
    public static final int STATE_FEVOFFICE = STATE_BASE + 5;
    public static final int STATE_DRAGGING = STATE_BASE + 6;
    public static final int STATE_DISPLAY = STATE_BASE + 7;
    public static final int STATE_DISPLAY_WITH_FOCUS = STATE_BASE + 8;
    public static final int STATE_DISPLAY_VERSIONS = STATE_BASE + 9;
    public static final int STATE_EDIT = STATE_BASE + 10;
    public static final int STATE_NEW = STATE_BASE + 11;
    public static final int STATE_DATA_ENTRY = STATE_BASE + 12;
    public static final int STATE_DATA_ENTRY_NO_FOCUS = STATE_BASE + 13;
    public static final int STATE_PROPERTY_PANEL = STATE_BASE + 14;
    public static final int STATE_FOCUS_SETUP = STATE_BASE + 15;
    public static final int STATE_TEXT_PANE = STATE_BASE + 16;
    public static final int STATE_HELP = STATE_BASE + 17;
    public static final int STATE_USB_KEY_ENTRY = STATE_BASE + 18;
    public static final int STATE_EDITING = STATE_BASE + 19;
    public static final int STATE_LOGIN = STATE_BASE + 20;
    public static final int STATE_SHOW_BACK = STATE_BASE + 21;
    public static final int STATE_WAITING = STATE_BASE + 22;
    public static final int STATE_ANIMATION = STATE_BASE + 23;
    public static final int STATE_EXPANDED_SUB_PANEL = STATE_BASE + 24;
    public static final int STATE_EXPANDED_PARENT = STATE_BASE + 25;
    public static final int STATE_EXPANDED = STATE_BASE + 26;
    public static final int STATE_COLLAPSED = STATE_BASE + 27;
    public static final int STATE_EXITING = STATE_BASE + 28;
    public static final int STATE_UPDATING_CODE = STATE_BASE + 29;
    public static final int STATE_DATA_ENTRY_SELECTION = STATE_BASE + 30;
    public static final int STATE_AUTOMATION = STATE_BASE + 31;
    public static final int STATE_GRAPHIC_SETUP = STATE_BASE + 32;
    public static final int STATE_DATA_ENTRY_EXPANDED = STATE_BASE + 33;
    public static final int STATE_TRANSLATE = STATE_BASE + 34;

    /**
     * Exclusive upper bound, equal to 35. isValidState rejects this value and anything above it.
     */
    public static final int MAXIMUM_STATE = STATE_TRANSLATE + 1;

    public static final int PANEL_CHANGE_START_DRAG = 0;
    public static final int PANEL_CHANGE_DRAGGING = 1;
    public static final int PANEL_CHANGE_STOP_DRAG = 2;

    /**
     * Drag-panel modes that a clerk reports through getDragPanelInfo. resolveDragPanelInfo
     * combines them down the active chain to pick which panel a drag moves.
     */
    public static final int DRAG_PANEL_MANDATORY = 1;
    public static final int DRAG_PANEL_OPTIONAL = 2;
    public static final int DRAG_PANEL_DEFER_TO_PARENT = 3;

    /** Rule event for a mouse click (the 30006 other clerks' rules use) and doAction's "not handled" result. */
    public static final int FEV_EVENT_MOUSE = FevEvent.COMMAND_CLICK;
    public static final int RETURN_INVALID_ACTION = UNHANDLED;

    /**
     * Prefix joined with a clerk's getName to tag its context-help memo. Each clerk name can
     * therefore have only one help memo found and shown at a time on a given panel.
     */
    protected static FevString CONTEXT_HELP_MEMO_TAG = new FevString("ContextHelpMemoTag");

    /**
     * Pairs a candidate drag panel with one of the DRAG_PANEL_* modes. resolveDragPanelInfo uses
     * the mode to decide whether a parent or a sub-clerk's panel wins.
     */
    public static class FevDragPanelInfo {
        private FevClerkedPanel dragPanel;
        private int mode;

        public FevDragPanelInfo(FevClerkedPanel dragPanel, int mode) {
            this.dragPanel = dragPanel;
            this.mode = mode;
        }

        public FevClerkedPanel getDragPanel() {
            return dragPanel;
        }

        public int getMode() {
            return mode;
        }
    }

    /**
     * Created on the first addMemberToStaff. getStaffCount, fireEntireStaff, the int form of
     * setActiveSubClerk and clericalStaffAreAllReadyToGo read it without a null check, so they
     * need at least one member to have been added. localeHasChanged and the store/restore methods
     * do check for null.
     */
    protected ArrayList<FevClerk> clericalStaff;
    /**
     * This clerk's link in the active chain. getEndOfChain, actionRelay and
     * getActiveFevOfficePageClerk follow these links downward.
     */
    private FevClerk activeSubClerk;
    /**
     * When true, resolveDragPanelInfo stops at this clerk and returns its own drag panel info
     * without consulting the active sub-clerk.
     */
    private boolean mouseClickedPanel = false;

    protected FevStateMachine fevStateMachine;
    /**
     * Set by addMemberToStaff and cleared by either removeMemberFromStaff method. A null manager
     * marks the top of the tree or a clerk that has been removed.
     */
    protected FevClerk manager;
    /**
     * One assignment per staffer key. Created lazily by assignTask or by a received transfer, so
     * it stays null until one of those runs.
     */
    private HashMap<FevVemp, FevClericalAssignment> assignments;
    protected boolean requiresDBVersion = true;
    protected FevClerkedPanel clerkedPanel;
    protected FevString id; // shown in getName by some clerks; null unless a subclass sets it

    /**
     * Class-wide counter. Each constructor call takes the current value and increments it, so
     * clerks get 0, 1, 2 … in creation order.
     */
    private static int NEXT_UNIQUE_ID = 0;
    private int uniqueID;

    /**
     * Binds this clerk to its panel. A null panel, or a panel that already reports a clerk, is
     * reported through Log.fatal before the field is set. The unique ID is drawn only after these
     * checks.
     */
    public FevClerk(FevClerkedPanel clerkedPanel) {
        super();
        if (clerkedPanel == null)
            Log.fatal("Cannot instantiate FevClerk with a null clerkedPanel");
        if (clerkedPanel.getFevClerk() != null)
            Log.fatal("Clerked Panel already has a clerk. There cannot be two for a panel.");
        this.clerkedPanel = clerkedPanel;
        this.uniqueID = NEXT_UNIQUE_ID++;
    }

    private HashMap<FevVemp, FevClericalAssignment> getAssignments() {
        return assignments;
    }

    private void setAssignments(HashMap<FevVemp, FevClericalAssignment> assignments) {
        this.assignments = assignments;
    }

    public FevClerkedPanel getClerkedPanel() {
        return clerkedPanel;
    }

    public abstract FevString getName();

    /**
     * Follows activeSubClerk links downward and returns the deepest clerk. For example, with
     * office → page → field active links, calling it on the office returns the field's clerk, and
     * calling it on a clerk with no active sub-clerk returns that clerk.
     */
    public FevClerk getEndOfChain() {
        FevClerk activeManager = getActiveSubClerk();
        if (activeManager == null)
            return this;
        return activeManager.getEndOfChain();
    }

    /**
     * Key under which storeState writes and restoreState reads this clerk's entry. The two must
     * give the same name at store time and at restore time, or restore falls into
     * handleNoRestoreInfoCase.
     */
    public FevString getStoreRestoreName() {
        return getName();
    }

    public boolean isMouseClickedPanel() {
        return mouseClickedPanel;
    }

    public void setMouseClickedPanel(boolean mouseClickedPanel) {
        this.mouseClickedPanel = mouseClickedPanel;
    }

    /**
     * Two clerks are equal only when their uniqueID values match, and hashCode returns that same
     * ID. This keeps the two consistent for the indexOf and remove calls on clericalStaff and for
     * any hashed collection.
     */
    public boolean equals(Object object) {
        if (!(object instanceof FevClerk))
            return false;
        return this.uniqueID == ((FevClerk)object).uniqueID;
    }

    public int hashCode() {
        return uniqueID;
    }

    public int getUniqueID() {
        return uniqueID;
    }

    /**
     * Builds the assignment with this clerk as its supervisor, applies the central/local settings,
     * and then starts it. The settings are applied before start, so they are in place before the
     * assignment begins running.
     */
    private FevClericalAssignment createAndStartAssistant(boolean logActionItem, int clientSessionType, FevVemp stafferName, FevString taskDescription) {
        FevClericalAssignment actionItem = new FevClericalAssignment(this, stafferName, taskDescription);
        actionItem.setPerformOnFormeverCentral(logActionItem);
        actionItem.setLocalSessionType(clientSessionType);
        actionItem.start();
        return actionItem;
    }

    /**
     * Lazily creates the assignment map. If the staffer already has an assignment, the duplicate
     * is only logged: a new one is still started and replaces the old entry in the map. The new
     * assignment is returned to the caller.
     */
    public FevClericalAssignment assignTask(FevVemp staffer, FevString theJobDescription, boolean performOnFormeverCentral, int clientSessionType) {
        if (getAssignments() == null)
            setAssignments(new HashMap<FevVemp, FevClericalAssignment>());
        if (getAssignments().get(staffer) != null) {
            Log.info("Trying to hire assignment(%s) who is already hired.", staffer);
        }
        FevClericalAssignment assistant = createAndStartAssistant(performOnFormeverCentral, clientSessionType, staffer, theJobDescription);
        getAssignments().put(staffer, assistant);
        return assistant;
    }

    /**
     * With no assignments yet, any staffer from the department will do. Otherwise the current
     * staff array is passed to the department's getNewStaffer, so it can pick a staffer not
     * already keyed here. Both paths go through the two-argument assignTask.
     */
    public FevClericalAssignment startAssignment(FevFormeverDepartment department, FevString jobDescription) {
        if (getAssignments() == null || getAssignments().size() == 0) {
            return assignTask(department.getRandomVemp(), jobDescription);
        }
        FevVemp newHire = department.getNewStaffer(getStaff());
        return assignTask(newHire, jobDescription);
    }

    /**
     * Passing a zero-length FevVemp array to toArray makes it return an array of the right element
     * type, sized to the number of keys. The map must already exist.
     */
    private FevVemp[] getStaff() {
        FevVemp[] staff = new FevVemp[0];
        return getAssignments().keySet().toArray(staff);
    }

    /**
     * Shorthand that performs the task on Formever central with client session type 2.
     */
    public FevClericalAssignment assignTask(FevVemp staffer, FevString jobDescription) {
        return assignTask(staffer, jobDescription, true, 2);
    }

    /**
     * Strict lookup: an unknown staffer, or no map at all, is reported through Log.fatal instead
     * of being quietly allowed.
     */
    public FevClericalAssignment getAssignmentByAssignee(FevVemp staffer) {
        if (getAssignments() == null || getAssignments().get(staffer) == null)
            Log.fatal("Unknown named assignment: %s", staffer);
        return getAssignments().get(staffer);
    }

    /**
     * Removes the assignment from this clerk's map first, then delivers it to the recipient as a
     * transfer notification. The recipient's handleTransferAssignmentEvent re-points the
     * supervisor and adds the assignment to its own map, so the assignment ends up listed under
     * exactly one clerk.
     */
    public void transferAssignment(FevVemp staffer, FevClerk recipientSupervisingClerk) {
        FevClericalAssignment actionItem = getAssignments().remove(staffer);
        if (actionItem == null)
            Log.fatal("Attempt to transfer assignment (%s) not in list of assistants.", staffer);
        FevTransferAssignmentEvent handle = new FevTransferAssignmentEvent(actionItem);
        recipientSupervisingClerk.processEvent(handle);
    }

    /**
     * Only an assignment that is actually held is removed and terminated. Halting an unknown
     * staffer logs infoBad and changes nothing.
     */
    public void haltAssignment(FevVemp staffer) {
        if (getAssignments() != null && getAssignments().get(staffer) != null) {
            FevClericalAssignment actionItem = getAssignments().remove(staffer);
            actionItem.terminate();
            return;
        }
        Log.infoBad("Unknown assignee: %s", staffer);
    }

    /**
     * Unlike getAssignmentByAssignee, an unknown staffer only produces an infoBad log. The map's
     * remove result is then returned as is.
     */
    public FevAssignment removeAssignment(FevVemp staffer) {
        if (getAssignments() == null || getAssignments().get(staffer) == null)
            Log.infoBad("Unknown assignee: %s", staffer);
        return getAssignments().remove(staffer);
    }

    /**
     * Same lenient lookup as removeAssignment, but the entry stays in the map.
     */
    public FevAssignment getAssignment(FevVemp staffer) {
        if (getAssignments() == null || getAssignments().get(staffer) == null)
            Log.infoBad("Unknown assignee: %s", staffer);
        return getAssignments().get(staffer);
    }

    /**
     * Starts numberWorkers assignments, one per numbered report staffer of the filing department
     * (indices 0 to numberWorkers-1). Each goes through assignTask, so each also lands in the
     * assignment map. For example, 3 gives staffers 0, 1 and 2 and a list of three assignments.
     * Zero workers gives an empty list.
     */
    public ArrayList<FevClericalAssignment> getActionItems(FevString actionItemID, FevString actionDescription, int numberWorkers, int clientSessionType) {
        ArrayList<FevClericalAssignment> actionItemList = new ArrayList<FevClericalAssignment>();
        for (int i = 0; i < numberWorkers; i++) {
            FevClericalAssignment info = assignTask(FevFormeverDepartment.FILING_DEPARTMENT.getNumberedReportVemp(i), actionDescription, true, clientSessionType);
            actionItemList.add(info);
        }
        return actionItemList;
    }

    /**
     * Entry point for every event. Notification events bypass the state machine entirely. Anything
     * else needs fevStateMachine to have been installed, and returns whatever the machine's run
     * produces.
     */
    public int processEvent(FevEvent notificationEvent) {
        if (notificationEvent.isNotificationEvent())
            return handleNotificationEvent(notificationEvent);

        return fevStateMachine.runStateMachine(notificationEvent);
    }

    /**
     * Notification dispatcher. Each recognised command unpacks its typed event and calls the
     * matching handler. Every handled case returns 0, and an unrecognised command is reported
     * through Log.fatal.
     */
    private int handleNotificationEvent(FevEvent notificationEvent) {
        switch (notificationEvent.getEventCommand()) {
            // The animation commands return at once without doing anything here. The actual
            // rescale, move and resize work happens in the actionAnimation* methods that doAction
            // reaches through the state machine.
            case FevEvent.COMMAND_ANIMATION_ZOOM:
            case FevEvent.COMMAND_ANIMATION_MOVE:
            case FevEvent.COMMAND_ANIMATION_RESIZE:
            case FevEvent.COMMAND_ANIMATION_FINISHED:
                return 0;
            case FevEvent.NOTIFICATION_DRAG:
                FevDragEvent dragEvent = FevDragEvent.getDragEvent(notificationEvent);
                handleDragEvent(dragEvent);
                break;
            case FevEvent.NOTIFICATION_CHANGE_STATE:
                FevChangeStateEvent changeStateEvent = FevChangeStateEvent.getChangeStateEvent(notificationEvent);
                handleStateChangeEvent(changeStateEvent);
                break;
            // Both timer tick kinds simply ask the office to store the director state. The tick is
            // not used for anything else here.
            case FevEvent.NOTIFICATION_TIMER_TICK:
            case FevEvent.NOTIFICATION_TIMER_TICK_STATE_SAVE: {
                FevLocalMain.getLocalMain().getFevOffice().storeDirectorState();
                break;
            }
            case FevEvent.NOTIFICATION_SHRED_PAGE: {
                FevShredNotificationEvent shredEvent = FevShredNotificationEvent.getShredEvent(notificationEvent);
                handleShredEvent(shredEvent);
                break;
            }
            case FevEvent.NOTIFICATION_ACTIVATE: {
                FevActivateEvent activateEvent = FevActivateEvent.getActivateEvent(notificationEvent);
                handleActivateEvent(activateEvent);
                break;
            }
            case FevEvent.NOTIFICATION_ASSIGNMENT_TRANSFER: {
                FevTransferAssignmentEvent transferEvent = FevTransferAssignmentEvent.getTransferAssignmentEvent(notificationEvent);
                handleTransferAssignmentEvent(transferEvent);
                break;
            }
            case FevEvent.NOTIFICATION_SCRIPT:
                FevScriptNotificationEvent scriptEvent = FevScriptNotificationEvent.getScriptNotificationEvent(notificationEvent);
                handleScriptNotificationEvent(scriptEvent);
                break;
            default:
                Log.fatal("Unknown notification command: %d", notificationEvent.getEventCommand());
        }
        return 0;
    }

    /**
     * Forces the state with no exit/entry re-run (executeExitEntry false), then repaints so the
     * panel reflects its new state.
     */
    private void handleStateChangeEvent(FevChangeStateEvent changeStateEvent) {
        int newState = changeStateEvent.getState();
        setMachineStateExplicitly(newState);
        clerkedPanel.repaint();
    }

    /**
     * Disposes of the shredded page among this panel's subordinates. If that page's clerk was the
     * active sub-clerk, the link is cleared so the active chain no longer points at a disposed
     * clerk.
     */
    protected void handleShredEvent(FevShredNotificationEvent shredEvent) {
        FevClerkedPanel disposeablePage = shredEvent.getPage();
        clerkedPanel.disposeSubordinatePanel(disposeablePage);
        FevClerk managedClerk = this.getActiveSubClerk();
        if (managedClerk != null && managedClerk.equals(disposeablePage.getFevClerk()))
            setActiveSubClerk(null);
    }

    /**
     * Any clerk that receives script notifications must override this; the base class reports
     * Log.fatal.
     */
    protected void handleScriptNotificationEvent(FevScriptNotificationEvent scriptEvent) {
        Log.fatal("Handle Script Finished Event should not be handled in the FevClerk base class.");
    }

    /**
     * The activating clerk may sit anywhere below this one, since isUnderling walks every manager
     * level. setActiveSubClerk, however, then checks that this clerk is its direct manager. In
     * practice only direct staff can be activated here.
     */
    private void handleActivateEvent(FevActivateEvent activateEvent) {
        FevClerk newActiveSubClerk = activateEvent.getClerk();
        if (!newActiveSubClerk.isUnderling(this))
            Log.fatal("Activate event should have a sub clerk. This: %s Clerk: %s", this, newActiveSubClerk);
        setActiveSubClerk(newActiveSubClerk);
    }

    /**
     * Receiving side of transferAssignment. The assignment is re-pointed to this clerk before it
     * is stored under its staffer key, creating the map if needed.
     */
    private void handleTransferAssignmentEvent(FevTransferAssignmentEvent transferEvent) {
        FevClericalAssignment assignment = transferEvent.getAssignment();
        assignment.reassignToNewSupervisor(this);

        if (getAssignments() == null)
            setAssignments(new HashMap<FevVemp, FevClericalAssignment>());
        this.getAssignments().put(assignment.getStaffer(), assignment);
    }

    /**
     * The drag event's type value selects startDrag, drag with the event's dx/dy, or stopDrag. Any
     * other value is reported through Log.fatal.
     */
    private void handleDragEvent(FevDragEvent dragEvent) {
        switch (dragEvent.getDragType()) {
            case 3000:
                startDrag();
                break;
            case 4000:
                drag(dragEvent.getDx(), dragEvent.getDy());
                break;
            case 5000:
                stopDrag();
                break;
            default:
                Log.fatal("Unknown drag type: %d", dragEvent.getDragType());
        }
    }

    /**
     * Threads that are not FevVersionedThread use the application-wide version. On a versioned
     * thread, that thread's own version is used, and 0 falls back to the master form database
     * state's version. For example, a versioned thread holding 0 returns the master form version,
     * while one holding 42 returns 42.
     */
    public long getDBVersion() {
        Thread thread = Thread.currentThread();
        if (!(thread instanceof FevVersionedThread))
            return FevLocalMain.getLocalMain().getDBVersion();

        FevVersionedThread versionedThread = (FevVersionedThread)thread;
        long version = versionedThread.getDBVersion();
        if (version == 0)
            version = FevLocalMain.getLocalMain().getMasterFormDBState().getDBVersion();
        return version;
    }

    /**
     * On the Swing event thread the version is set application-wide. Any other thread must be a
     * FevVersionedThread, and the version is then kept only for that thread, so background work
     * does not change what the UI thread reads.
     */
    public void setDBVersion(long version) {
        if (SwingUtilities.isEventDispatchThread()) {
            FevLocalMain.getLocalMain().setDBVersion(version);
            return;
        }
        Thread thread = Thread.currentThread();
        if (!(thread instanceof FevVersionedThread)) {
            Log.fatal("Attempt to set database version in a non versioned thread (%s) in %s", thread, this);
        }
        FevVersionedThread versionedThread = (FevVersionedThread)thread;
        versionedThread.setDBVersion(version);
    }

    /**
     * Forces a state change without re-running exit/entry when the state is unchanged.
     */
    public void setMachineStateExplicitly(int newState) {
        setMachineStateExplicitly(newState, false);
    }

    /**
     * Logs the from→to transition when GDI debugging is on, then delegates to setMachineState.
     */
    public void setMachineStateExplicitly(int newState, boolean executeExitEntry) {
        int startingState = this.getCurrentMachineState();
        Log.logIfGDIDebugOn("*** Explicit state change for:  " + this.getDesc() + FevClerk.stateDesc(startingState) + " -> " + FevClerk.stateDesc(newState));
        setMachineState(newState, executeExitEntry);
    }

    /**
     * Nothing happens when the new state equals the current one, unless executeExitEntry is true.
     * For example, going from STATE_DISPLAY to STATE_DISPLAY with false is a no-op, while true
     * makes the machine change state again and fires clerkStateHasChanged with the old value.
     */
    public void setMachineState(int newState, boolean executeExitEntry) {
        int oldStateValue = this.getCurrentMachineState();
        if (oldStateValue != newState || executeExitEntry) {
            fevStateMachine.actualChangeState(newState);
            this.clerkStateHasChanged(oldStateValue);
        }
    }

    /**
     * Hook called after every effective state change, given the previous state. The base does
     * nothing.
     */
    protected void clerkStateHasChanged(int oldState) {
    }

    /**
     * Brings the panel to the front of its layer and invalidates all off-screen buffers before
     * repainting, so the repaint does not draw from buffers made before the change.
     */
    public void becomingActiveFevOfficePageClerk() {
        Log.logIfGDIDebugOn("Panel being moved to front of current layer due to becoming active FevOfficePageClerk. %s", getDesc());
        clerkedPanel.moveToFrontOfCurrentLayer();
        clerkedPanel.invalidateAllOffScreenBuffers();
        clerkedPanel.repaint();
    }

    /**
     * Invalidates the buffers and repaints without changing the panel's stacking.
     */
    public void ceasingToBActiveFevOfficePageClerk() {
        clerkedPanel.invalidateAllOffScreenBuffers();
        clerkedPanel.repaint();
    }

    /**
     * Returns -1 while no state machine is installed. -1 is none of the named states, so stateDesc
     * renders it as "UNKNOWN STATE -1".
     */
    public int getCurrentMachineState() {
        if (fevStateMachine == null)
            return -1;
        return fevStateMachine.getCurrentState();
    }

    /**
     * Walks upward from this clerk. Each manager must have the previous clerk as its active
     * sub-clerk, or the answer is false. The walk succeeds at the first manager whose panel is the
     * office itself or an office page. Reaching the top without such a panel also gives false, as
     * does a clerk with no manager.
     */
    public boolean onPageChain() {
        FevClerk managerCandidate = manager;
        FevClerk managed = this;
        while (managerCandidate != null) {
            if (managerCandidate.getActiveSubClerk() != managed)
                return false;
            if (managerCandidate.getPanel() == FevLocalMain.getLocalMain().getFevOffice())
                return true;
            if (managerCandidate.getPanel().isFevOfficePage())
                return true;
            managed = managerCandidate;
            managerCandidate = managerCandidate.manager;
        }
        return false;
    }

    /**
     * Setting the same active sub-clerk again, including null to null, returns early without
     * calling activation hooks. After the switch, a non-null new sub-clerk must have this clerk as
     * its manager, otherwise Log.fatal reports the mismatch.
     */
    public void setActiveSubClerk(FevClerk newActiveSubClerk) {
        if (newActiveSubClerk == null && this.getActiveSubClerk() == null) {
            return;
        }
        if (newActiveSubClerk != null && newActiveSubClerk.equals(this.getActiveSubClerk())) {
            return;
        }
        changeActiveSubClerk(newActiveSubClerk);
        if (newActiveSubClerk != null) {
            if (newActiveSubClerk.getManager() != this)
                Log.fatal("Sub clerk should have manager of: %s. Found %s", this, newActiveSubClerk.getManager());
        }
    }

    /**
     * The field is updated before the hooks run, so beingDeactivated and beingActivated already
     * see the new chain. The old sub-clerk is only told it is being deactivated if it still has a
     * manager. The removeMemberFromStaff methods clear the manager first, so a removed clerk gets
     * no deactivate call.
     */
    protected void changeActiveSubClerk(FevClerk newActiveSubClerk) {
        Log.logIfGDIDebugOn("Subclerk of " + getDesc() + " changing. From: " + activeSubClerk + " To: " + newActiveSubClerk);
        FevClerk changingSubClerk = this.getActiveSubClerk();

        activeSubClerk = newActiveSubClerk;
        if (changingSubClerk != null && changingSubClerk.getManager() != null)
            changingSubClerk.beingDeactivated();
        if (newActiveSubClerk != null)
            newActiveSubClerk.beingActivated();
    }

    /**
     * Requires a manager with a non-null active sub-clerk; otherwise the chained calls hit a null
     * reference.
     */
    public boolean isActiveSubClerk() {
        return this.getManager().getActiveSubClerk().equals(this);
    }

    protected void beingDeactivated() {
    }

    protected void beingActivated() {
    }

    /**
     * Compares this clerk with the deepest office-page clerk on the active chain.
     */
    public boolean isActiveFevOfficePageClerk() {
        return this.equals(getActiveFevOfficePageClerk());
    }

    /**
     * Walks down the active chain from the office's clerk and remembers the last clerk whose panel
     * is an office page. The deepest such clerk wins, and the result is null when no panel on the
     * chain is an office page.
     */
    public static FevClerk getActiveFevOfficePageClerk() {
        FevClerk activeClerk = FevLocalMain.getLocalMain().getFevOffice().getFevClerk();
        FevClerk fevOfficePageClerk = null;
        while (activeClerk != null) {
            FevClerkedPanel panel = activeClerk.getPanel();
            if (panel.isFevOfficePage())
                fevOfficePageClerk = activeClerk;
            activeClerk = activeClerk.getActiveSubClerk();
        }
        return fevOfficePageClerk;
    }

    /**
     * Asks the manager to make this clerk active by sending an activate notification through the
     * manager's processEvent. A clerk without a manager cannot use this.
     */
    public void putClerkOnEventChain() {
        FevActivateEvent newEvent = new FevActivateEvent(this);
        manager.processEvent(newEvent);
    }

    /**
     * Walks the manager links upward from this clerk's manager, so a clerk is never its own
     * underling. The test is true for any ancestor, not only the direct manager.
     */
    public boolean isUnderling(FevClerk individual) {
        FevClerk candidate = getManager();
        while (candidate != null) {
            if (candidate.equals(individual))
                return true;
            candidate = candidate.getManager();
        }
        return false;
    }

    /**
     * Checks only strict ancestors, so the active page clerk itself returns false.
     */
    public boolean isChildOfActiveFevOfficePageClerk() {
        FevClerk managerLevel = this.manager;
        while (managerLevel != null) {
            if (managerLevel.isActiveFevOfficePageClerk())
                return true;
            managerLevel = managerLevel.manager;
        }
        return false;
    }

    /**
     * Default chain hooks: do nothing on termination, allow proceeding, and never force it.
     * Subclasses override these as needed.
     */
    public void chainBeingTerminated() {
    }

    public boolean canProceedWithChain(FevClerkedPanel clerkedPanel) {
        return true;
    }

    public boolean mustProceedWithChain(FevClerkedPanel clerkedPanel) {
        return false;
    }

    /**
     * The decision belongs to the clerk of the source's left-button drag panel, not to this clerk.
     * With no drag panel, or a panel without a clerk, the drag is not allowed.
     */
    public boolean allowsLeftButtonDrag(FevSourceInfo sourceInfo) {
        boolean dragAllowed = false;
        FevClerkedPanel dragSourcePanel = sourceInfo.getLeftButtonDragPanel();
        if (dragSourcePanel != null) {
            FevClerk dragSourceClerk = dragSourcePanel.getFevClerk();
            if (dragSourceClerk != null)
                dragAllowed = dragSourceClerk.specializedAllowsLeftButtonDrag(sourceInfo);
        }
        if (dragAllowed)
            Log.logIfGDIDebugOn("Left button drag allowed so mouse click event ignored " + this.getDesc() + " State: " + FevClerk.stateDesc(this.getCurrentMachineState()));

        return dragAllowed;
    }

    /**
     * Default refusal. A clerk whose panel can be left-dragged overrides this.
     */
    public boolean specializedAllowsLeftButtonDrag(FevSourceInfo sourceInfo) {
        return false;
    }

    public boolean grabLeftButtonDrag() {
        return false;
    }

    /**
     * Rejects null and repeat members; the repeat test uses equals, so it is by unique ID. The
     * member's manager is set last, which makes this clerk its direct manager for
     * setActiveSubClerk's check.
     */
    public void addMemberToStaff(FevClerk member) {
        if (clericalStaff == null) {
            clericalStaff = new ArrayList<FevClerk>();
        }
        if (member == null) {
            Log.fatal("Attempt to add a null staff member to clerical staff.  Manager: " + getDesc());
        }
        if (clericalStaff.indexOf(member) != -1) {
            Log.fatal("Attempt to re add an existing member to the staff" + this + " " + member);
        }
        clericalStaff.add(member);
        member.setManager(this);
    }

    /**
     * Position in clericalStaff, matched with equals. A clerk not on staff is reported through
     * Log.fatal.
     */
    private int getIndexOfStaffMember(FevClerk member) {
        int memberIndex = clericalStaff.indexOf(member);
        if (memberIndex == -1)
            Log.fatal("Getting index of clerk that is not on staff");
        return memberIndex;
    }

    /**
     * Unlinks the clerk before clearing the active link (see changeActiveSubClerk), then disposes
     * of its panel if it is one of this panel's subordinates.
     */
    public void removeMemberFromStaffAndDispose(FevClerk olderFevClerk) {
        clericalStaff.remove(olderFevClerk);
        olderFevClerk.setManager(null);
        FevClerk managedClerk = this.getActiveSubClerk();
        if (managedClerk != null && managedClerk.equals(olderFevClerk)) {
            this.setActiveSubClerk(null);
        }
        if (clerkedPanel.isSubordinatePanel(olderFevClerk.getPanel()))
            clerkedPanel.disposeSubordinatePanel(olderFevClerk.getPanel());
    }

    /**
     * Same unlinking as removeMemberFromStaffAndDispose, but the panel is only removed from the
     * subordinates and not disposed, so it can still be used elsewhere.
     */
    public void removeMemberFromStaff(FevClerk olderFevClerk) {
        clericalStaff.remove(olderFevClerk);
        olderFevClerk.setManager(null);
        FevClerk managedClerk = this.getActiveSubClerk();
        if (managedClerk != null && managedClerk.equals(olderFevClerk)) {
            this.setActiveSubClerk(null);
        }
        if (clerkedPanel.isSubordinatePanel(olderFevClerk.getPanel()))
            clerkedPanel.removeSubordinatePanel(olderFevClerk.getPanel());
    }

    public FevClerk getActiveSubClerk() {
        return activeSubClerk;
    }

    /**
     * Requires an active sub-clerk that is on staff; otherwise getIndexOfStaffMember reports
     * Log.fatal.
     */
    public int getIndexOfActiveSubClerk() {
        return getIndexOfStaffMember(this.getActiveSubClerk());
    }

    /**
     * Valid indices are 0 to size-1; for three staff members that is 0, 1 or 2. A valid index is
     * turned into the clerk object and passed to the object form, which applies the same no-op and
     * manager checks.
     */
    public void setActiveSubClerk(int newActiveSubClerk) {
        if (0 > newActiveSubClerk || newActiveSubClerk >= this.clericalStaff.size()) {
            Log.fatal("Sub Clerk index (" + newActiveSubClerk + ") out of range [0," + this.clericalStaff.size() + "]");
        }
        FevClerk newActiveSubClerkInstance = this.clericalStaff.get(newActiveSubClerk);
        this.setActiveSubClerk(newActiveSubClerkInstance);
    }

    public ArrayList<FevClerk> getClericalStaff() {
        return clericalStaff;
    }

    public int getStaffCount() {
        return this.clericalStaff.size();
    }

    /**
     * Iterates over a copy because each removal changes clericalStaff, and changing an ArrayList
     * while iterating it directly would throw ConcurrentModificationException.
     */
    public void fireEntireStaff() {
        ArrayList<FevClerk> staffCopy = new ArrayList<FevClerk>(clericalStaff);
        Iterator<FevClerk> it = staffCopy.iterator();
        while (it.hasNext()) {
            FevClerk member = it.next();
            removeMemberFromStaffAndDispose(member);
        }
    }

    public FevClerk getManager() {
        return manager;
    }

    public void setManager(FevClerk manager) {
        this.manager = manager;
    }

    /**
     * Climbs from the worker until reaching the clerk whose manager is this one, and returns that
     * direct subordinate. If the worker's manager is already this clerk, the worker itself is
     * returned. A manager-less FevOfficeClerk is returned as is, and hitting any other top without
     * meeting this clerk is reported through Log.fatal.
     */
    public FevClerk getImmediateSubordinateWhoManagesClerk(FevClerk worker) {
        if (worker.getManager() == null && worker instanceof FevOfficeClerk)
            return worker;

        FevClerk immediateSubordinate = worker;

        while (immediateSubordinate.getManager() != this) {
            if (immediateSubordinate.getManager() == null) {
                Log.fatal("getImmediateSubordinateWhoManagesClerk: Can't find manager on clerical hiearchy: " + this.getDesc() + " Worker: " + worker + " Subordinate: " + immediateSubordinate);
            }
            immediateSubordinate = immediateSubordinate.getManager();
        }
        return immediateSubordinate;
    }

    /**
     * Default: offers this clerk's own panel with optional mode, so a sub-clerk that is also
     * optional does not replace it.
     */
    public FevDragPanelInfo getDragPanelInfo() {
        return new FevDragPanelInfo(clerkedPanel, DRAG_PANEL_OPTIONAL);
    }

    public FevClerkedPanel getDragPanel() {
        return resolveDragPanelInfo().getDragPanel();
    }

    /**
     * Returns this clerk's own info at once when its mode is mandatory or defer-to-parent, or when
     * the panel was mouse-clicked. Otherwise the active sub-clerk's resolved info is compared. If
     * the sub-clerk defers, this clerk wins. If the sub-clerk is optional, this clerk wins only
     * when it is optional too. If the sub-clerk is mandatory, the sub-clerk wins. For example,
     * parent optional and sub mandatory yields the sub's panel.
     */
    private FevDragPanelInfo resolveDragPanelInfo() {
        FevDragPanelInfo myPanelInfo = getDragPanelInfo();
        if (myPanelInfo.getMode() == FevClerk.DRAG_PANEL_MANDATORY ||
            myPanelInfo.getMode() == DRAG_PANEL_DEFER_TO_PARENT ||
            isMouseClickedPanel())
            return myPanelInfo;
        FevClerk currentSubClerk = this.getActiveSubClerk();
        if (currentSubClerk == null)
            return myPanelInfo;
        FevDragPanelInfo subClerkPanelInfo = currentSubClerk.resolveDragPanelInfo();
        switch (subClerkPanelInfo.getMode()) {
            case FevClerk.DRAG_PANEL_DEFER_TO_PARENT:
                return myPanelInfo;
            case FevClerk.DRAG_PANEL_OPTIONAL:
                if (myPanelInfo.getMode() == FevClerk.DRAG_PANEL_OPTIONAL)
                    return myPanelInfo;
                return subClerkPanelInfo;
            case FevClerk.DRAG_PANEL_MANDATORY:
                return subClerkPanelInfo;
            default:
                Log.fatal("Unknown drag panel mode: %d", subClerkPanelInfo.getMode());
        }
        return null;
    }

    /**
     * Searches down the active chain for the first clerk whose panel is the tested panel or
     * contains it. The office panel is not allowed to claim containment, so a search starting at
     * the office goes on to its active sub-clerk. The result is null when the chain ends first.
     */
    public FevClerk getClerkOfFirstContainingClerkedPanel(FevClerkedPanel testClerkedPanel) {
        if (this.clerkedPanel == testClerkedPanel)
            return this;
        if (testClerkedPanel.isContainedIn(this.clerkedPanel) && !clerkedPanel.isFevOffice())
            return this;
        if (this.getActiveSubClerk() == null) {
            return null;
        }
        return this.getActiveSubClerk().getClerkOfFirstContainingClerkedPanel(testClerkedPanel);
    }

    /**
     * Switches to the move cursor, runs the startingDrag hook, then tells the panel the drag has
     * started.
     */
    protected void startDrag() {
        FevLocalFrame.setMoveCursor();
        startingDrag();
        clerkedPanel.startDrag();
    }

    protected void startingDrag() {
        Log.logRepaint("STARTING DRAG: %s", clerkedPanel.getIDString());
        Log.logIfGDIDebugOn("STARTING DRAG: %s", clerkedPanel.getIDString());
    }

    /**
     * The panel is moved by dx/dy after the dragging hook runs, so the hook sees the position from
     * before this step.
     */
    protected void drag(int dx, int dy) {
        Log.logRepaint("DRAGGING: %s    %d,%d", clerkedPanel.getIDString(), dx, dy);
        dragging();
        clerkedPanel.drag(dx, dy);
    }

    protected void dragging() {
    }

    /**
     * Restores the normal cursor before the stoppingDrag hook and the panel's stopDrag, mirroring
     * startDrag.
     */
    protected void stopDrag() {
        Log.logRepaint("STOPPING DRAG: %s", clerkedPanel.getIDString());
        Log.logIfGDIDebugOn("STOPPING DRAG: %s", clerkedPanel.getIDString());
        FevLocalFrame.setNormalCursor();
        stoppingDrag();
        clerkedPanel.stopDrag();
    }

    protected void stoppingDrag() {
    }

    /**
     * Called by the state machine with the action a rule chose. Each case forwards to its action
     * method and returns that result. ACTION_INVALID and ACTION_START_DRAG are reported through
     * Log.fatal and return REJECT. Any action without a case returns UNHANDLED, so subclasses can
     * handle their own actions first and then fall back to this method.
     */
    public int doAction(int action, FevEvent event) {
        switch (action) {
            case ACTION_NOOP:
                return ACCEPT;
            case ACTION_REJECT:
                return actionReject(event);
            case ACTION_INVALID:
                Log.fatal("Invalid state machine state. Current state = " + stateDesc(getCurrentMachineState()) + " FevEvent = " + event);
                return REJECT;
            case ACTION_RELAY:
                return actionRelay(event);
            case ACTION_INPUT:
                return actionInput(event);
            case ACTION_ZOOM_IN:
                return actionZoomIn(event);
            case ACTION_ZOOM_OUT:
                return actionZoomOut(event);
            case ACTION_START_DRAG:
                Log.fatal("Start drag shouldn't be handled by FevClerk");
                return REJECT;
            case ACTION_PRINT:
                return actionPrint(event);
            case ACTION_HELP:
                return actionHelp(event);
            case ACTION_NOTIFICATION:
                return actionNotification(event);
            case ACTION_TASK_FINISHED:
                return actionAssignmentFinished(event);
            case ACTION_ANIMATION_FINISHED:
                return actionAnimationFinished(event);
            case ACTION_ANIMATION_ZOOM:
                return actionAnimationZoom(event);
            case ACTION_ANIMATION_MOVE:
                return actionAnimationMove(event);
            case ACTION_ANIMATION_RESIZE:
                return actionAnimationResize(event);
            case ACTION_MANAGEMENT_REQUEST_FINISHED:
                return actionManagementRequestFinished(event);
        }
        return UNHANDLED;
    }

    /**
     * Public route to the same help handling that ACTION_HELP takes.
     */
    public int doContextHelpAction(FevEvent event) {
        return actionHelp(event);
    }

    /**
     * Shows the panel's help memo and accepts, even when the memo was already open and
     * constructAndDisplayHelpMemo returned null.
     */
    protected int actionHelp(FevEvent currentEvent) {
        constructAndDisplayHelpMemo();
        return ACCEPT;
    }

    /**
     * Passes the event to the active sub-clerk's processEvent, so relaying repeats level by level
     * until some clerk handles the event. With no active sub-clerk the relay is rejected.
     */
    protected int actionRelay(FevEvent currentEvent) {
        if (this.getActiveSubClerk() == null) {
            Log.logIfGDIDebugOn("Relay rejected (no current sub clerk) by " + this.getDesc() + " State: " + FevClerk.stateDesc(this.getCurrentMachineState()) + "  " + currentEvent);
            return REJECT;
        }
        Log.logIfGDIDebugOn("Relaying to (%s) by %s  State:%s  %s", this.getActiveSubClerk().getDesc(), this.getDesc(), FevClerk.stateDesc(this.getCurrentMachineState()), currentEvent);

        return this.getActiveSubClerk().processEvent(currentEvent);
    }

    /**
     * Plays the error sound so the user hears that the input was refused.
     */
    protected int actionReject(FevEvent currentEvent) {
        FevSound.playErrorSound();
        return REJECT;
    }

    /**
     * Treats the wheel count as signed: positive clicks zoom out by that many, and zero or
     * negative clicks zoom in by the negated count. For example, -2 leads to zoomIn(2).
     */
    protected int actionZoom(FevEvent currentEvent) {
        FevCommandEvent commandEvent = (FevCommandEvent)currentEvent;
        int clicks = commandEvent.getNumberWheelClicks();
        if (clicks > 0)
            clerkedPanel.zoomOut(clicks);
        else
            clerkedPanel.zoomIn(-clicks);
        clerkedPanel.zoomIn();
        return 0;
    }

    /**
     * Zero wheel clicks count as one step, and the sign is dropped, so -3 and 3 both zoom in three
     * steps. ACTION_ZOOM_OUT alone decides the direction the other way.
     */
    protected int actionZoomIn(FevEvent currentEvent) {
        FevCommandEvent commandEvent = (FevCommandEvent)currentEvent;
        int clicks = commandEvent.getNumberWheelClicks();
        if (clicks == 0)
            clicks = 1;
        Log.logIfGDIDebugOn("ZOOM IN: %s", this.getDesc());
        clerkedPanel.zoomIn(Math.abs(clicks));
        return ACCEPT;
    }

    /**
     * Mirror of actionZoomIn: zero counts as one and the step count is the absolute value.
     */
    protected int actionZoomOut(FevEvent currentEvent) {
        FevCommandEvent commandEvent = (FevCommandEvent)currentEvent;
        int clicks = commandEvent.getNumberWheelClicks();
        if (clicks == 0)
            clicks = 1;
        Log.logIfGDIDebugOn("ZOOM OUT: %s", this.getDesc());
        clerkedPanel.zoomOut(Math.abs(clicks));
        return ACCEPT;
    }

    protected int actionInput(FevEvent currentEvent) {
        return ACCEPT;
    }

    protected int actionClose(FevEvent currentEvent) {
        Log.fatal("Close not handled by base class FevClerk");
        return REJECT;
    }

    /**
     * A clerk cannot remove its own panel: it sends a shred notification to its manager, whose
     * handleShredEvent disposes of the panel and clears the active link if needed. The manager
     * must be set.
     */
    public void shred() {
        FevShredNotificationEvent doomEvent = new FevShredNotificationEvent(this.clerkedPanel);
        this.manager.processEvent(doomEvent);
    }

    /**
     * The finally block restores the normal cursor even when printing throws.
     */
    protected int actionPrint(FevEvent currentEvent) {
        FevLocalFrame.setWaitCursor();
        try {
            clerkedPanel.print();
        } finally {
            FevLocalFrame.setNormalCursor();
        }
        return ACCEPT;
    }

    public FevClerkedPanel getPanel() {
        return clerkedPanel;
    }

    /**
     * Reply path for finished assignments. The finished request's database version is set first,
     * so the reply handler works under the version the request was made with. That version is
     * stored for this thread, or application-wide on the Swing event thread.
     */
    protected int actionAssignmentFinished(FevEvent event) {
        FevRequest request = FevAssignmentFinishedEvent.getAssignmentFinishedEvent(event).getRequest();

        this.setDBVersion(request.getRequestDBVersion());

        // Each request handle is paired with a cast to its request class and the matching handler.
        // A handle sent with the wrong class would throw ClassCastException, so the values and
        // classes must stay paired.
        byte handler = request.getRequestHandle();
        switch (handler) {
            case 1:
                return this.handleOpenSessionReply((FevOpenSessionCentralRequest)request);
            case 2:
                return this.handleCloseSessionReply((FevCloseSessionCentralRequest)request);
            case 3:
                // These two handles are reported through Log.fatal because those requests never
                // arrive here. They then fall out of the switch and return REJECT.
                Log.fatal("Version central request does not generated an action assignment finished event");
                break;
            case 4:
                return this.handleGetAllMasterFormsInfoReply((FevGetAllMasterFormsInfoCentralRequest)request);
            case 5:
                return this.handleAddMasterFormReply((FevAddMasterFormsCentralRequest)request);
            case 6:
                return this.handleAddCalendarFormReply((FevAddCalendarFormsCentralRequest)request);
            case 7:
                return this.handleGetCalendarFormReply((FevGetCalendarFormsCentralRequest)request);
            case 8:
                return this.handleProcessClientTransactionReply((FevProcessLocalTransactionCentralRequest)request);
            case 9:
                return this.handleGetFormChangeHistoryReply((FevGetFormChangeHistoryCentralRequest)request);
            case 10:
                return this.handleGetCentralStatsReply((FevGetCentralStatsCentralRequest)request);
            case 11:
                return this.handleFormLockReply((FevFormLockCentralRequest)request);
            case 12:
                return this.handlePersistentLockReply((FevPersistentLockCentralRequest)request);
            case 13:
                return this.handleBatchFormLockReply((FevBatchFormLockCentralRequest)request);
            case 14:
                return this.handleListReply((FevListCentralRequest)request);
            case 15:
                return this.handleDisplayListReply((FevDisplayListCentralRequest)request);
            case 16:
                return this.handleGetDisplayListMemberReply((FevGetDisplayListMemberCentralRequest)request);
            case 17:
                FevExecuteProcedureCentralRequest procedureRequest = ((FevExecuteProcedureCentralRequest)request);
                FevExecutionContext executionContext = procedureRequest.getExecutionContext();
                // Only when a report specification is attached, its base report name is logged for
                // report debugging before the handler runs.
                if (executionContext.getReportSpecification() != null) Log.logIfReportDebugOn("Execute procedure request finished calling handleExecuteProcedureReply. Report: %s", executionContext.getReportSpecification().getBaseReportName());
                return this.handleExecuteProcedureReply((FevExecuteProcedureCentralRequest)request);
            case 18:
                return this.handleReadDirectorPersistentPropertyRequest((FevReadDirectorPersistentPropertyCentralRequest)request);
            case 19:
                return this.handleWriteDirectorPersistentPropertyReply((FevWriteDirectorPersistentPropertyCentralRequest)request);
            case 20:
                return this.handleReportDataRequestReply((FevReportDataCentralRequest)request);
            case 21:
                return this.handleLoginRequestReply((FevGetLoginInfoCentralRequest)request);
            case 22:
                return this.handleGetDataFormReply((FevGetDataFormCentralRequest)request);
            case 24:
                return this.handleGetDirectorDataFormReply((FevGetDirectorDataFormCentralRequest)request);
            case 23:
                return this.handleGetCentralMessageReply((FevGetCentralMessageCentralRequest)request);
            case 28:
                Log.fatal("Master form version central request does not generated an action assignment finished event");
                break;
            case 26:
                return handleVerifyUSBKeyReply((FevVerifyUSBKeyCentralRequest)request);
            case 29:
                return handleExportDataRequestReply((FevExportDataCentralRequest)request);
            case 25:
                return handleGetMasterFormUsageReply((FevGetMasterFormUsageCentralRequest)request);
            case 31:
                return handleStartPrivateServerReply((FevStartPrivateServerCentralRequest)request);
            case 100:
                return this.handleLocalCloseSessionReply((FevCloseSessionLocalRequest)request);
            case 101:
                return this.handleLocalExecuteProcedureReply((FevExecuteProcedureLocalRequest)request);
            case 103:
                return this.handleShutDownReply((FevStoreDirectorStateLocalRequest)request);
            case 117:
                return this.handleRestoreDirectorStateReply((FevRestoreDirectorStateLocalRequest)request);
            case 104:
                // Stops and removes the usage-information staffer's assignment instead of calling
                // a reply handler.
                this.haltAssignment(FevVemp.USAGE_INFO_VEMP);
                return ACCEPT;
            case 107:
            case 108:
            case 110:
            case 111:
            case 114:
                // These handles need no reply work and are accepted directly.
                return ACCEPT;
            case 122:
                return this.handlePageGraphicsReply((FevPageGraphicsLocalRequest)request);
            case 123:
                return this.handleGetAccountCCUpdateInfoReply((FevGetAccountCCUpdateInfoLocalRequest)request);
            case 120:
                return this.handleRunScriptReply((FevRunScriptLocalRequest)request);
            case 118:
                return this.handleTimeDelayReply((FevTimeDelayLocalRequest)request);
            case 119:
                return this.handleChooseFileReply((FevChooseFileLocalRequest)request);
            case 121:
                return this.handleChooseColorReply((FevChooseColorLocalRequest)request);
            default:
                // An unknown handle is reported through Log.fatal and the result is REJECT.
                Log.fatal("Unknown request handle in attached request: %d", handler);
        }
        return REJECT;
    }

    /**
     * Only the management-request-finished command is expected. Its typed event goes to
     * handleManagementRequestFinished, and any other command is reported through Log.fatal with
     * its description.
     */
    protected int actionManagementRequestFinished(FevEvent event) {
        int command = event.getEventCommand();
        switch (command) {
            case FevEvent.COMMAND_MANAGEMENT_REQUEST_FINISHED:
                return handleManagementRequestFinished(FevManagementRequestFinishedEvent.getManagementRequestFinishedEvent(event));
            default:
                Log.fatal("Unhandled command in event: %d(%s)", command, FevEvent.eventCommandDescription(command));
        }
        return REJECT;
    }

    protected int actionAnimationFinished(FevEvent currentEvent) {
        return ACCEPT;
    }

    /**
     * Applies the animation's current scale factor to the panel. Animation steps reach here
     * through doAction, one event per frame.
     */
    protected int actionAnimationZoom(FevEvent currentEvent) {
        FevZoomAnimationEvent zoomEvent = FevZoomAnimationEvent.getZoomAnimationEvent(currentEvent);
        double newScale = zoomEvent.getScaleFactor();
        clerkedPanel.rescale(newScale);

        return ACCEPT;
    }

    /**
     * Sets the panel to the size carried by this resize step.
     */
    protected int actionAnimationResize(FevEvent currentEvent) {
        FevResizeAnimationEvent resizeEvent = FevResizeAnimationEvent.getResizeAnimationEvent(currentEvent);
        FevDimension newPanelSize = resizeEvent.getSize();
        clerkedPanel.setSize(newPanelSize);
        return ACCEPT;
    }

    /**
     * Moves the panel to the position carried by this move step.
     */
    protected int actionAnimationMove(FevEvent currentEvent) {
        FevMoveAnimationEvent moveEvent = FevMoveAnimationEvent.getMoveAnimationEvent(currentEvent);
        FevPoint newPoint = moveEvent.getPosition();
        clerkedPanel.setPosition(newPoint);
        return ACCEPT;
    }

    /**
     * This and most of the following reply handlers exist only as targets for the dispatch
     * switches. The base versions report Log.fatal, and a subclass that sends a given request must
     * override its handler.
     */
    protected int handleManagementRequestFinished(FevManagementRequestFinishedEvent event) {
        Log.fatal("handleManagementRequestFinished must be overidden if used.");
        return ACCEPT;
    }

    protected int handleStartPrivateServerReply(FevStartPrivateServerCentralRequest request) {
        Log.fatal("handleStartPrivateServerReply must be overridden if used.");
        return ACCEPT;
    }

    /**
     * A technical error message on the reply is reported through Log.fatal. The method returns
     * STATE_WAITING (22) as its result rather than ACCEPT.
     */
    protected int handleOpenSessionReply(FevOpenSessionCentralRequest request) {
        if (request.getTechnicalErrorMessage() != null)
            Log.fatal(request.getTechnicalErrorMessage().toFevString());
        return STATE_WAITING;
    }

    /**
     * Closing a session needs no base-class work and is accepted.
     */
    protected int handleCloseSessionReply(FevCloseSessionCentralRequest request) {
        return ACCEPT;
    }

    protected int handleGetAllMasterFormsInfoReply(FevGetAllMasterFormsInfoCentralRequest request) {
        Log.fatal("handleGetMasterFormsReply must be overridden if used.");
        return ACCEPT;
    }

    protected int handleShutDownReply(FevStoreDirectorStateLocalRequest request) {
        Log.fatal("handleShutDownReply must be overridden if used.");
        return ACCEPT;
    }

    protected int handleRestoreDirectorStateReply(FevRestoreDirectorStateLocalRequest request) {
        Log.fatal("handleRestoreDirectorStateReply must be overridden if used.");
        return ACCEPT;
    }

    /**
     * Returns false as soon as any staff member is waiting in STATE_WAITING, except for splash and
     * importer clerks, whose waiting is ignored. For example, staff [splash waiting, page in
     * STATE_DISPLAY] gives true, while a waiting page clerk gives false. The staff list must
     * exist.
     */
    protected boolean clericalStaffAreAllReadyToGo() {
        boolean canCommunicateOnFormeverCentral = true;
        Iterator<FevClerk> iterator = clericalStaff.iterator();
        while (iterator.hasNext()) {
            FevClerk clerk = iterator.next();
            if (clerk.isWaitingForDisplayList()) {
                if (!(clerk instanceof FevSplashClerk) && !(clerk instanceof FevImporterClerk)) {
                    canCommunicateOnFormeverCentral = false;
                }
            }
        }
        return canCommunicateOnFormeverCentral;
    }

    /**
     * Waiting for a display list is the same as being in STATE_WAITING.
     */
    protected boolean isWaitingForDisplayList() {
        return this.getCurrentMachineState() == STATE_WAITING;
    }

    protected int handleTimeDelayReply(FevTimeDelayLocalRequest request) {
        Log.fatal("handleTimeDelayRequest must be overridden if used.");
        return ACCEPT;
    }

    protected int handleChooseFileReply(FevChooseFileLocalRequest request) {
        Log.fatal("handleChooseFileReply must be overridden if used.");
        return ACCEPT;
    }

    protected int handleChooseColorReply(FevChooseColorLocalRequest request) {
        Log.fatal("handleChooseColorReply must be overridden if used.");
        return ACCEPT;
    }

    protected int handlePageGraphicsReply(FevPageGraphicsLocalRequest request) {
        Log.fatal("handlePageGraphicsReply must be overridden if used.");
        return ACCEPT;
    }

    protected int handleGetAccountCCUpdateInfoReply(FevGetAccountCCUpdateInfoLocalRequest request) {
        Log.fatal("handlePageGraphicsReply must be overridden if used.");
        return 0;
    }

    protected int handleRunScriptReply(FevRunScriptLocalRequest request) {
        Log.fatal("handleRunScriptReply must be overridden if used.");
        return ACCEPT;
    }

    protected int handleVerifyUSBKeyReply(FevVerifyUSBKeyCentralRequest request) {
        Log.fatal("handleVerifyUSBKeyReply must be overridden if used.");
        return 0;
    }

    protected int handleAddMasterFormReply(FevAddMasterFormsCentralRequest request) {
        Log.fatal("handleAddMasterFormReply must be overridden if used.");
        return ACCEPT;
    }

    protected int handleAddCalendarFormReply(FevAddCalendarFormsCentralRequest request) {
        Log.fatal("handleAddCalendarFormReply must be overridden if used.");
        return ACCEPT;
    }

    protected int handleGetCalendarFormReply(FevGetCalendarFormsCentralRequest request) {
        Log.fatal("handleGetCalendarFormReply must be overridden if used.");
        return ACCEPT;
    }

    protected int handleProcessClientTransactionReply(FevProcessLocalTransactionCentralRequest request) {
        Log.fatal("handleProcessClientTransactionReply must be overridden if used.");
        return ACCEPT;
    }

    protected int handleGetFormChangeHistoryReply(FevGetFormChangeHistoryCentralRequest request) {
        Log.fatal("handleGetFormChangeHistoryReply must be overridden if used.");
        return ACCEPT;
    }

    protected int handleGetCentralStatsReply(FevGetCentralStatsCentralRequest request) {
        Log.fatal("handleGetCentralStatsReply must be overridden if used.");
        return ACCEPT;
    }

    protected int handleFormLockReply(FevFormLockCentralRequest request) {
        Log.fatal("handleFormLockReply must be overridden if used.");
        return ACCEPT;
    }

    protected int handlePersistentLockReply(FevPersistentLockCentralRequest request) {
        Log.fatal("handlePersistentLockReply must be overridden if used.");
        return ACCEPT;
    }

    protected int handleBatchFormLockReply(FevBatchFormLockCentralRequest request) {
        Log.fatal("handleBatchFormLockReply must be overridden if used.");
        return ACCEPT;
    }

    protected int handleListReply(FevListCentralRequest request) {
        Log.fatal("handleListReply must be overridden if used.");
        return ACCEPT;
    }

    protected int handleDisplayListReply(FevDisplayListCentralRequest request) {
        Log.fatal("handleDisplayListReply must be overridden if used.");
        return ACCEPT;
    }

    protected int handleGetDisplayListMemberReply(FevGetDisplayListMemberCentralRequest request) {
        Log.fatal("handleGetDisplayListMemberReply must be overridden if used.");
        return ACCEPT;
    }

    protected int handleExecuteProcedureReply(FevExecuteProcedureCentralRequest request) {
        Log.fatal("handleExecuteProcedureReply must be overridden if used.");
        return ACCEPT;
    }

    protected int handleReadDirectorPersistentPropertyRequest(FevReadDirectorPersistentPropertyCentralRequest readDirectorPersistentPropertyRequest) {
        Log.fatal("handleReadDirectorPersistentPropertyRequest must be overridden if used.");
        return ACCEPT;
    }

    protected int handleWriteDirectorPersistentPropertyReply(FevWriteDirectorPersistentPropertyCentralRequest writeDirectorPersistentPropertyRequest) {
        Log.fatal("handleWriteDirectorPersistentPropertyReply must be overridden if used.");
        return ACCEPT;
    }

    protected int handleReportDataRequestReply(FevReportDataCentralRequest reportDataRequest) {
        Log.fatal("handleReportDataRequestReply must be overridden if used.");
        return ACCEPT;
    }

    protected int handleExportDataRequestReply(FevExportDataCentralRequest exportDataRequest) {
        Log.fatal("handleExportDataRequestReply must be overridden if used.");
        return ACCEPT;
    }

    protected int handleLoginRequestReply(FevGetLoginInfoCentralRequest request) {
        Log.fatal("HandleLoginRequestReply must be overridden if used.");
        return ACCEPT;
    }

    protected int handleGetDataFormReply(FevGetDataFormCentralRequest request) {
        Log.fatal("handleGetDataFormReply must be overridden if used.");
        return ACCEPT;
    }

    protected int handleGetDirectorDataFormReply(FevGetDirectorDataFormCentralRequest request) {
        Log.fatal("handleGetDirectorDataFormReply must be overridden if used.");
        return ACCEPT;
    }

    protected int handleGetCentralMessageReply(FevGetCentralMessageCentralRequest request) {
        Log.fatal("handleGetCentralMessageReply must be overridden if used.");
        return ACCEPT;
    }

    protected int handleLocalCloseSessionReply(FevCloseSessionLocalRequest request) {
        Log.fatal("handleLocalCloseSessionReply must be overridden if used.");
        return ACCEPT;
    }

    protected int handleLocalExecuteProcedureReply(FevExecuteProcedureLocalRequest request) {
        Log.fatal("handleLocalExecuteProcedureReply must be overridden if used.");
        return ACCEPT;
    }

    protected int handleGetMasterFormUsageReply(FevGetMasterFormUsageCentralRequest request) {
        Log.fatal("handleLocalGetAllMasterFormsReply must be overridden if used.");
        return ACCEPT;
    }

    protected int handleGetAccountRestorePointListReply(FevGetAccountRestorePointListLocalRequest request) {
        Log.fatal("handleGetAccountRestorePointListReply must be overridden if used.");
        return 0;
    }

    /**
     * Notifications that reach doAction are accepted with no base-class work.
     */
    protected int actionNotification(FevEvent currentEvent) {
        return ACCEPT;
    }

    public FevStateMachine getFevStateMachine() {
        return fevStateMachine;
    }

    /**
     * Replaces the machine outright; the start state is not set and no rules are merged.
     */
    public void setFevStateMachine(FevStateMachine fevStateMachine) {
        this.fevStateMachine = fevStateMachine;
    }

    /**
     * The first call creates the machine and forces the start state. Later calls ignore owner,
     * dispatcher and startState, and only append the new rules after the existing ones, so
     * existing rules keep their positions in the array.
     */
    public void setFevStateMachine(FevClerk owner, FevStateRule[] stateRules, FevActionDispatcher actionDispatcher, int startState) {
        if (fevStateMachine == null) {
            setFevStateMachine(new FevStateMachine(owner, stateRules, actionDispatcher));
            setMachineStateExplicitly(startState);
        } else {
            FevStateRule[] existingStateRules = fevStateMachine.getRules();
            // For example, 4 existing rules plus 3 new ones give an array of 7: the existing rules
            // at indices 0 to 3 and the new ones at 4 to 6.
            int newRuleCount = existingStateRules.length + stateRules.length;

            FevStateRule[] newStateRuleArray = new FevStateRule[newRuleCount];
            for (int i = 0; i < existingStateRules.length; i++) {
                newStateRuleArray[i] = existingStateRules[i];
            }
            for (int i = 0; i < stateRules.length; i++) {
                newStateRuleArray[i + existingStateRules.length] = stateRules[i];
            }

            fevStateMachine.setRules(newStateRuleArray);
        }
    }

    /**
     * Builds a layout memo that carries the action and event to be confirmed. It is shown in
     * STATE_DATA_ENTRY_NO_FOCUS under a tag built from this clerk's description and the action,
     * raised to layer 11 and given to the event handler as end of chain. The in-progress flag and
     * tag let removeConfirmationMemo find it again later.
     */
    protected FevMemo setupConfirmation(FevLayoutClerkedPanel layoutPanel, String layoutMemoID, int action, FevEvent event, FevClerk clerk) {
        FevLayoutMemo confirmMemo = new FevLayoutMemo(layoutPanel, layoutMemoID, true, action, event, clerk);
        // The tag must be unique enough for findTaggedMemo, so it combines this clerk's
        // description with the action value.
        confirmMemoTag = this.getDesc().concat(new FevString(action, false, 1, 6));
        clerkedPanel.displayMemo(confirmMemo, STATE_DATA_ENTRY_NO_FOCUS, confirmMemoTag);
        FevLocalMain.getLocalMain().getFevOffice().setLayer(confirmMemo, 11);
        FevLocalMain.getLocalMain().getFevEventHandler().makeClerkEndOfChain(confirmMemo.getFevClerk());

        confirmationInProgress = true;
        return confirmMemo;
    }

    /**
     * Stores the info tag built from the description, so removeInfoMemo can find the memo again
     * through that same field.
     */
    public FevMemo constructAndDisplayInfoMemo(FevLayoutClerkedPanel parentFormPage, String layoutMemoID, String memoID) {
        infoMemoTag = this.getDesc().concat(new FevString("info memo"));
        return constructAndDisplayInfoMemo(parentFormPage, layoutMemoID, memoID, infoMemoTag);
    }

    /**
     * Convenience form that discards the memo and passes an empty memo ID.
     */
    public void constructAndDisplayInfoMemo(FevLayoutClerkedPanel parentFormPage, String layoutMemoID) {
        constructAndDisplayInfoMemo(parentFormPage, layoutMemoID, "");
    }

    /**
     * Removes whatever memo the parent page shows before creating the new one, so only one memo is
     * on that page afterwards. The new memo's clerk is made end of chain and the info flag is
     * raised. With a tag other than infoMemoTag, removeInfoMemo will not find this memo.
     */
    public FevMemo constructAndDisplayInfoMemo(FevLayoutClerkedPanel parentFormPage, String layoutMemoID, String memoID, FevString memoTag) {
        parentFormPage.removeMemo();
        FevLayoutMemo infoMemo = new FevLayoutMemo(parentFormPage, layoutMemoID, memoID);
        clerkedPanel.displayMemo(infoMemo, STATE_DATA_ENTRY_NO_FOCUS, memoTag);
        FevLocalMain.getLocalMain().getFevEventHandler().makeClerkEndOfChain(infoMemo.getFevClerk());
        infoMemoInProgress = true;
        return infoMemo;
    }

    /**
     * Does nothing unless a confirmation is in progress. The flag is cleared even if no memo with
     * the tag is found, such as one already closed elsewhere.
     */
    public void removeConfirmationMemo() {
        if (confirmationInProgress) {
            FevLayoutMemo confirmMemo = clerkedPanel.findTaggedMemo(confirmMemoTag);
            if (confirmMemo != null) {
                clerkedPanel.removeMemo(confirmMemo);
            }
            confirmationInProgress = false;
        }
    }

    /**
     * Same pattern as removeConfirmationMemo, looking up the memo by infoMemoTag.
     */
    public void removeInfoMemo() {
        if (infoMemoInProgress) {
            FevLayoutMemo helpMemo = clerkedPanel.findTaggedMemo(infoMemoTag);
            if (helpMemo != null) {
                clerkedPanel.removeMemo(helpMemo);
            }

            infoMemoInProgress = false;
        }
    }

    /**
     * Casts the clerk's panel to FevLayoutClerkedPanel, so calling this on a clerk with another
     * panel type throws ClassCastException. The panel's own help memo ID selects the layout.
     */
    public FevMemo constructAndDisplayHelpMemo() {
        FevLayoutClerkedPanel panel = (FevLayoutClerkedPanel)this.getClerkedPanel();
        String layoutID = panel.getHelpMemoID();
        return constructAndDisplayHelpMemo(layoutID);
    }

    public FevMemo constructAndDisplayHelpMemo(String layoutID) {
        FevLayoutClerkedPanel panel = (FevLayoutClerkedPanel)this.getClerkedPanel();
        return constructAndDisplayHelpMemo(panel, layoutID);
    }

    /**
     * Help memos are tagged with the prefix plus getName. If one with that tag is already shown,
     * nothing new is created and null is returned, so repeated help requests do not stack memos.
     */
    public FevMemo constructAndDisplayHelpMemo(FevLayoutClerkedPanel clerkedPanel, String layoutMemoID) {
        FevString memoTag = CONTEXT_HELP_MEMO_TAG.concat(this.getName());
        FevMemo helpMemo = clerkedPanel.findTaggedMemo(memoTag);
        if (helpMemo != null)
            return null;

        helpMemo = new FevLayoutMemo(clerkedPanel, layoutMemoID, "");
        this.displayHelpMemo(clerkedPanel, helpMemo);
        return helpMemo;
    }

    /**
     * Sets the same tag on the memo as constructAndDisplayHelpMemo searches for, shows it without
     * focus, and makes its clerk end of chain. It raises infoMemoInProgress but leaves infoMemoTag
     * unchanged.
     */
    public void displayHelpMemo(FevLayoutClerkedPanel clerkedPanel, FevMemo helpMemo) {
        FevString memoTag = CONTEXT_HELP_MEMO_TAG.concat(this.getName());
        helpMemo.setMemoTag(memoTag.toString());
        clerkedPanel.displayMemo(helpMemo, STATE_DATA_ENTRY_NO_FOCUS, memoTag);
        FevLocalMain.getLocalMain().getFevEventHandler().makeClerkEndOfChain(helpMemo.getFevClerk());
        infoMemoInProgress = true;
    }

    /**
     * Depth-first: this panel is updated first, then every staff member repeats the process for
     * its own panel and staff.
     */
    public void localeHasChanged() {
        this.getClerkedPanel().localeHasChanged();
        if (clericalStaff != null) {
            Iterator<FevClerk> it = clericalStaff.iterator();
            while (it.hasNext()) {
                FevClerk underling = it.next();
                underling.localeHasChanged();
            }
        }
    }

    /**
     * Writes a child property named by getStoreRestoreName into the caller's property. It holds
     * INDIVIDUAL_STATE (panel parameters plus specialized state) and, when isUnderlingStateStored
     * allows it, UNDERLING_STATE with one entry for each staff member that opts in. restoreState
     * reads back the same layout.
     */
    public void storeState(FevComplexProperty stateProperty) {
        FevComplexProperty thisProperty = new FevComplexProperty(this.getStoreRestoreName());
        FevComplexProperty individualProperty = new FevComplexProperty("INDIVIDUAL_STATE");
        thisProperty.replaceOrAddProperty(individualProperty);
        this.storeIndividualState(individualProperty);

        if (this.isUnderlingStateStored()) {
            FevComplexProperty underlingProperty = new FevComplexProperty("UNDERLING_STATE");
            storeUnderlingState(underlingProperty);
            thisProperty.replaceOrAddProperty(underlingProperty);
        }
        stateProperty.replaceOrAddProperty(thisProperty);
    }

    /**
     * Staff members store into the shared UNDERLING_STATE container, each under its own
     * store/restore name, and only when isStateStored returns true.
     */
    protected void storeUnderlingState(FevComplexProperty underlingProperty) {
        if (clericalStaff != null) {
            Iterator<FevClerk> it = clericalStaff.iterator();
            while (it.hasNext()) {
                FevClerk underling = it.next();
                if (underling.isStateStored()) {
                    underling.storeState(underlingProperty);
                }
            }
        }
    }

    /**
     * Panel parameters are written before the subclass's specialized state, in the same order
     * restoreIndividualState reads them back.
     */
    protected void storeIndividualState(FevComplexProperty thisProperty) {
        clerkedPanel.storePanelParameters(thisProperty);
        this.storeSpecializedState(thisProperty);
    }

    /**
     * Off by default; a clerk whose staff state should be kept must return true here.
     */
    protected boolean isUnderlingStateStored() {
        return false;
    }

    /**
     * Off by default; a staff member is stored and restored only when this returns true.
     */
    public boolean isStateStored() {
        return false;
    }

    protected void storeSpecializedState(FevComplexProperty thisProperty) {
    }

    /**
     * Restores panel parameters first, then the subclass's specialized state, mirroring
     * storeIndividualState.
     */
    protected void restoreIndividualState(FevComplexProperty thisProperty) {
        clerkedPanel.restorePanelParameters(thisProperty);
        restoreSpecializedState(thisProperty);
    }

    protected void restoreSpecializedState(FevComplexProperty thisProperty) {
    }

    /**
     * Hook for when no saved entry exists under this clerk's store/restore name, such as on first
     * use. The base does nothing.
     */
    protected void handleNoRestoreInfoCase() {
    }

    /**
     * Looks up this clerk's entry by the store/restore name. A missing INDIVIDUAL_STATE or
     * UNDERLING_STATE is skipped rather than reported.
     * specializedActionAfterUnderlingStateRestored runs whenever underling state is enabled, even
     * if nothing was found to restore.
     */
    public void restoreState(FevComplexProperty stateProperty) {
        FevComplexProperty thisProperty = (FevComplexProperty)stateProperty.getProperty(this.getStoreRestoreName());
        if (thisProperty == null) {
            handleNoRestoreInfoCase();
            return;
        }

        if (thisProperty != null) {
            FevComplexProperty individualProperty = (FevComplexProperty)thisProperty.getProperty("INDIVIDUAL_STATE");
            if (individualProperty != null)
                this.restoreIndividualState(individualProperty);

            if (this.isUnderlingStateStored()) {
                FevComplexProperty underlingProperty = (FevComplexProperty)thisProperty.getProperty("UNDERLING_STATE");
                if (underlingProperty != null && clericalStaff != null) {
                    Iterator<FevClerk> it = clericalStaff.iterator();
                    while (it.hasNext()) {
                        FevClerk underling = it.next();
                        if (underling.isStateStored()) {
                            underling.restoreState(underlingProperty);
                        }
                    }
                }
                this.specializedActionAfterUnderlingStateRestored();
            }
        }
    }

    protected void specializedActionAfterUnderlingStateRestored() {
    }


    /**
     * Flags and tags shared by the memo methods. They record which confirmation or info memo this
     * clerk last put up, so the matching remove method can find it on the panel.
     */
    protected boolean confirmationInProgress = false;
    protected FevString confirmMemoTag = null;

    protected boolean infoMemoInProgress = false;
    protected FevString infoMemoTag;

    /**
     * Builds a readable name for an action value used in logs. A value of 10000 or more is marked
     * as a grab. The remainder below 10000 is split into the hundreds part, which names the
     * action, and the last two digits, which name a state.
     */
    public static FevString actionDesc(int actionValue) {
        String s = null;

        // Values of 10000 and above are grab actions; the last two digits carry a state.
        boolean inLineChecking = actionValue >= 10000;
        actionValue = actionValue % 10000;

        // For example, 10305 sets the grab flag, leaves 305, splits into extraInfo 5 and rawValue
        // 300, and gives "<name of 300> (STATE_FEVOFFICE) *GRAB*". An extraInfo of 0 adds nothing,
        // so STATE_BASE is never shown this way.
        int extraInfo = actionValue % 100;
        int rawValue = actionValue - extraInfo;
        switch (rawValue) {
            case ACTION_BASE:
                s = "ACTION_BASE";
                break;
            case ACTION_NOOP:
                s = "ACTION_NOOP";
                break;
            case ACTION_REJECT:
                s = "ACTION_REJECT";
                break;
            case ACTION_INVALID:
                s = "ACTION_INVALID";
                break;
            case ACTION_RELAY:
                s = "ACTION_RELAY";
                break;
            case ACTION_END_SESSION:
                s = "ACTION_END_SESSION";
                break;
            case ACTION_TEST:
                s = "ACTION_TEST";
                break;
            case ACTION_CURSOR_BLINK:
                s = "ACTION_CURSOR_BLINK";
                break;
            case ACTION_NEXT:
                s = "ACTION_NEXT";
                break;
            case ACTION_PREVIOUS:
                s = "ACTION_PREVIOUS";
                break;
            case ACTION_CLICK:
                s = "ACTION_CLICK";
                break;
            case ACTION_SHIFT_CLICK:
                s = "ACTION_SHIFT_CLICK";
                break;
            case ACTION_CTL_CLICK:
                s = "ACTION_CTL_CLICK";
                break;
            case ACTION_HELP:
                s = "ACTION_HELP";
                break;
            case ACTION_RELOAD:
                s = "ACTION_RELOAD";
                break;
            case ACTION_OPEN:
                s = "ACTION_OPEN";
                break;
            case ACTION_CLOSE:
                s = "ACTION_CLOSE";
                break;
            case ACTION_EDIT_FORM:
                s = "ACTION_EDIT_FORM";
                break;
            case ACTION_NEW_FORM:
                s = "ACTION_NEW_FORM";
                break;
            case ACTION_PREVIEW:
                s = "ACTION_PREVIEW";
                break;
            case ACTION_OPEN_SELECT:
                s = "ACTION_OPEN_SELECT";
                break;
            case ACTION_OPEN_UNSELECT:
                s = "ACTION_OPEN_UNSELECT";
                break;
            case ACTION_CTL_SHIFT_CLICK:
                s = "ACTION_CTL_SHIFT_CLICK";
                break;
            case ACTION_DISPOSE:
                s = "ACTION_DISPOSE";
                break;
            case ACTION_POST:
                s = "ACTION_POST";
                break;
            case ACTION_VOID:
                s = "ACTION_VOID";
                break;
            case ACTION_DISPLAY_INFO:
                s = "ACTION_DISPLAY_INFO";
                break;
            case ACTION_REDRAW_FEV_OFFICE:
                s = "ACTION_REDRAW_FEV_OFFICE";
                break;
            case ACTION_EXECUTE:
                s = "ACTION_EXECUTE";
                break;
            case ACTION_SEND:
                s = "ACTION_SEND";
                break;
            case ACTION_NEW_SUB_FORM:
                s = "ACTION_NEW_SUB_FORM";
                break;
            case ACTION_PRINT:
                s = "ACTION_PRINT";
                break;
            case ACTION_POST_AND_NEW:
                s = "ACTION_POST_AND_NEW";
                break;
            case ACTION_UNDO:
                s = "ACTION_UNDO";
                break;
            case ACTION_REDO:
                s = "ACTION_REDO";
                break;
            case ACTION_TOGGLE_BOOK_EXPANSION:
                s = "ACTION_TOGGLE_BOOK_EXPANSION";
                break;
            case ACTION_SELECT_FIELD:
                s = "ACTION_SELECT_FIELD";
                break;
            case ACTION_NEW_FIELD:
                s = "ACTION_NEW_FIELD";
                break;
            case ACTION_FILE:
                s = "ACTION_FILE";
                break;
            case ACTION_TOGGLE_HIDDEN:
                s = "ACTION_TOGGLE_HIDDEN";
                break;
            case ACTION_MOVE:
                s = "ACTION_MOVE";
                break;
            case ACTION_ENTER_COMPONENT:
                s = "ACTION_ENTER_COMPONENT";
                break;
            case ACTION_LEAVE_COMPONENT:
                s = "ACTION_LEAVE_COMPONENT";
                break;
            case ACTION_EXPAND_FIELD:
                s = "ACTION_EXPAND_FIELD";
                break;
            case ACTION_COLLAPSE_FIELD:
                s = "ACTION_COLLAPSE_FIELD";
                break;
            case ACTION_EXPAND_COMPONENT:
                s = "ACTION_EXPAND_COMPONENT";
                break;
            case ACTION_COLLAPSE_COMPONENT:
                s = "ACTION_COLLAPSE_COMPONENT";
                break;
            case ACTION_EXPAND:
                s = "ACTION_EXPAND";
                break;
            case ACTION_INPUT:
                s = "ACTION_INPUT";
                break;
            case ACTION_PREVIOUS_SUBFORM:
                s = "ACTION_PREVIOUS_SUBFORM";
                break;
            case ACTION_NEXT_SUBFORM:
                s = "ACTION_NEXT_SUBFORM";
                break;
            case ACTION_COLLAPSE:
                s = "ACTION_COLLAPSE";
                break;
            case ACTION_ENTER_FOCUS_SETUP:
                s = "ACTION_ENTER_FOCUS_SETUP";
                break;
            case ACTION_LEAVE_FOCUS_SETUP:
                s = "ACTION_LEAVE_FOCUS_SETUP";
                break;
            case ACTION_SET_FIRST:
                s = "ACTION_SET_FIRST";
                break;
            case ACTION_SET_NEXT_FOCUS:
                s = "ACTION_SET_NEXT_FOCUS";
                break;
            case ACTION_EDIT:
                s = "ACTION_EDIT";
                break;
            case ACTION_TOGGLE_FOCUS_SETUP:
                s = "ACTION_TOGGLE_FOCUS_SETUP";
                break;
            case ACTION_TOGGLE_SHOW_OUTLINES:
                s = "ACTION_TOGGLE_SHOW_OUTLINES";
                break;
            case ACTION_NEXT_FORM:
                s = "ACTION_NEXT_FORM";
                break;
            case ACTION_PREVIOUS_FORM:
                s = "ACTION_PREVIOUS_FORM";
                break;
            case ACTION_TOGGLE_OPEN_CLOSE:
                s = "ACTION_TOGGLE_OPEN_CLOSE";
                break;
            case ACTION_DOUBLE_CLICK:
                s = "ACTION_DOUBLE_CLICK";
                break;
            case ACTION_CHANGE_FORM_NAME:
                s = "ACTION_CHANGE_FORM_NAME";
                break;
            case ACTION_ACTION_KEY:
                s = "ACTION_ACTION_KEY";
                break;
            case ACTION_SELECT_AND_CHECK:
                s = "ACTION_SELECT_AND_CHECK";
                break;
            case ACTION_DATA_ENTRY_SELECT:
                s = "ACTION_DATA_ENTRY_SELECT";
                break;
            case ACTION_DATA_ENTRY_UNSELECT:
                s = "ACTION_DATA_ENTRY_UNSELECT";
                break;
            case ACTION_NEXT_SUB_FORM:
                s = "ACTION_NEXT_SUB_FORM";
                break;
            case ACTION_PREVIOUS_SUB_FORM:
                s = "ACTION_PREVIOUS_SUB_FORM";
                break;
            case ACTION_DELETE_SUB_FORM:
                s = "ACTION_DELETE_SUB_FORM";
                break;
            case ACTION_NEXT_PAGE:
                s = "ACTION_NEXT_PAGE";
                break;
            case ACTION_PREVIOUS_PAGE:
                s = "ACTION_PREVIOUS_PAGE";
                break;
            case ACTION_ZOOM_IN:
                s = "ACTION_ZOOM_IN";
                break;
            case ACTION_ZOOM_OUT:
                s = "ACTION_ZOOM_OUT";
                break;
            case ACTION_BUTTON_PUSH:
                s = "ACTION_BUTTON_PUSH";
                break;
            case ACTION_CONFIRM:
                s = "ACTION_CONFIRM";
                break;
            case ACTION_ENTER_PRIVATE_LOGIN:
                s = "ACTION_ENTER_PRIVATE_LOGIN";
                break;
            case ACTION_INVOKE_EVENT_DEBUG:
                s = "ACTION_INVOKE_EVENT_DEBUG";
                break;
            case ACTION_START_DRAG:
                s = "ACTION_START_DRAG";
                break;
            case ACTION_DRAG:
                s = "ACTION_DRAG";
                break;
            case ACTION_STOP_DRAG:
                s = "ACTION_STOP_DRAG";
                break;
            case ACTION_TOPLEVEL_NEXT:
                s = "ACTION_TOPLEVEL_NEXT";
                break;
            case ACTION_TOPLEVEL_PREVIOUS:
                s = "ACTION_TOPLEVEL_PREVIOUS";
                break;
            case ACTION_ANIMATION_FINISHED:
                s = "ACTION_ANIMATION_FINISHED";
                break;
            case ACTION_ANIMATION_ZOOM:
                s = "ACTION_ANIMATION_ZOOM";
                break;
            case ACTION_ANIMATION_MOVE:
                s = "ACTION_ANIMATION_MOVE";
                break;
            case ACTION_ANIMATION_RESIZE:
                s = "ACTION_ANIMATION_RESIZE";
                break;
            case ACTION_ANIMATION_CYCLE:
                s = "ACTION_ANIMATION_CYCLE";
                break;
            case ACTION_TURN_FORM_OVER:
                s = "ACTION_TURN_MASTER_FORM_OVER";
                break;
            case ACTION_INVOCATION:
                s = "ACTION_INVOCATION";
                break;
            case ACTION_TIMER:
                s = "ACTION_TIMER";
                break;
            case ACTION_NOTIFICATION:
                s = "ACTION_NOTIFICATION";
                break;
            case ACTION_TASK_FINISHED:
                s = "ACTION_TASK_FINISHED";
                break;
            case ACTION_CHANGE_ACCOUNTING_PERIOD:
                s = "ACTION_CHANGE_ACCOUNTING_PERIOD";
                break;
            case ACTION_MANAGEMENT_REQUEST_FINISHED:
                s = "ACTION_MANAGEMENT_REQUEST_FINISHED";
                break;
            default:
                // Unmatched values keep their numeric part, so unknown actions can still be told
                // apart in logs.
                s = "UNKNOWN ACTION " + rawValue;
        }
        if (extraInfo != 0) {
            FevString previousState = FevClerk.stateDesc(extraInfo);
            s = s + " (" + previousState + ")";
        }
        if (inLineChecking) {
            s = s + " *GRAB*";
        }
        return new FevLogString(s);
    }

    /**
     * Hook for automation runs to signal that event processing is finished; the base does nothing.
     */
    public void sendAutomationEventProcessingFinishedSignal() {
    }

    /**
     * Accepts exactly 0 to 34. The negative markers, -1 from getCurrentMachineState and
     * MAXIMUM_STATE itself all fail.
     */
    public static boolean isValidState(int testState) {
        if (testState < STATE_BASE) return false;
        if (testState >= MAXIMUM_STATE) return false;
        return true;
    }

    /**
     * Maps a state value to its constant name for logging. Unknown values, including -1 and
     * STATE_ACTION_DETERMINED, come out as "UNKNOWN STATE n".
     */
    public static FevString stateDesc(int state) {
        String str;
        switch (state) {
            case STATE_NOT_INITIALIZED:
                str = "STATE_NOT_INITIALIZED";
                break;
            case STATE_BASE:
                str = "STATE_BASE";
                break;
            case STATE_CLOSED:
                str = "STATE_CLOSED";
                break;
            case STATE_OPEN:
                str = "STATE_OPEN";
                break;
            case STATE_ACTIVE:
                str = "STATE_ACTIVE";
                break;
            case STATE_SELECTED_DRAWER:
                str = "STATE_SELECTED_DRAWER";
                break;
            case STATE_FEVOFFICE:
                str = "STATE_FEVOFFICE";
                break;
            case STATE_DRAGGING:
                str = "STATE_DRAGGING";
                break;
            case STATE_DISPLAY:
                str = "STATE_DISPLAY";
                break;
            case STATE_DISPLAY_WITH_FOCUS:
                str = "STATE_DISPLAY_WITH_FOCUS";
                break;
            case STATE_DISPLAY_VERSIONS:
                str = "STATE_DISPLAY_VERSIONS";
                break;
            case STATE_EDIT:
                str = "STATE_EDIT";
                break;
            case STATE_NEW:
                str = "STATE_NEW";
                break;
            case STATE_DATA_ENTRY:
                str = "STATE_DATA_ENTRY";
                break;
            case STATE_DATA_ENTRY_NO_FOCUS:
                str = "STATE_DATA_ENTRY_NO_FOCUS";
                break;
            case STATE_PROPERTY_PANEL:
                str = "STATE_PROPERTY_PANEL";
                break;
            case STATE_FOCUS_SETUP:
                str = "STATE_FOCUS_SETUP";
                break;
            case STATE_TEXT_PANE:
                str = "STATE_TEXT_PANE";
                break;
            case STATE_HELP:
                str = "STATE_HELP";
                break;
            case STATE_USB_KEY_ENTRY:
                str = "STATE_USB_KEY_ENTRY";
                break;
            case STATE_EDITING:
                str = "STATE_EDITING";
                break;
            case STATE_LOGIN:
                str = "STATE_LOGIN";
                break;
            case STATE_SHOW_BACK:
                str = "STATE_SHOW_BACK";
                break;
            case STATE_WAITING:
                str = "STATE_WAITING";
                break;
            case STATE_ANIMATION:
                str = "STATE_ANIMATION";
                break;
            case STATE_EXPANDED_SUB_PANEL:
                str = "STATE_EXPANDED_SUB_PANEL";
                break;
            case STATE_EXPANDED_PARENT:
                str = "STATE_EXPANDED_PARENT";
                break;
            case STATE_EXPANDED:
                str = "STATE_EXPANDED";
                break;
            case STATE_COLLAPSED:
                str = "STATE_COLLAPSED";
                break;
            case STATE_EXITING:
                str = "STATE_EXITING";
                break;
            case STATE_UPDATING_CODE:
                str = "STATE_UPDATING_CODE";
                break;
            case STATE_DATA_ENTRY_SELECTION:
                str = "STATE_DATA_ENTRY_SELECTION";
                break;
            case STATE_AUTOMATION:
                str = "STATE_AUTOMATION";
                break;
            case STATE_GRAPHIC_SETUP:
                str = "STATE_GRAPHIC_SETUP";
                break;
            case STATE_DATA_ENTRY_EXPANDED:
                str = "STATE_DATA_ENTRY_EXPANDED";
                break;
            case STATE_TRANSLATE:
                str = "STATE_TRANSLATE";
                break;
            default:
                str = "UNKNOWN STATE " + state;
                break;
        }
        return new FevLogString(str);
    }

    /**
     * Description used in the debug logs, in memo tags and, through toFevString, in toString.
     */
    public abstract FevString getDesc();

    public FevString toFevString() {
        return getDesc();
    }

    /**
     * Delegates to toFevString, so string concatenation in log messages shows getDesc.
     */
    public String toString() {
        return this.toFevString().toString();
    }
}
