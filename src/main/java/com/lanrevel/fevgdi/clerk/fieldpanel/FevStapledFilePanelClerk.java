/*
 * Connects a stapled-file field panel to a state machine built from a static table of rules, and
 * turns the machine's states and action codes into calls on the panel and its field. Machine state
 * changes arrive in clerkStateHasChanged, which puts the panel into the matching state and
 * repaints it. Action codes go through doAction, which tries the superclass first and then sends
 * each code to a click, double-click or input handler chosen by the code and the active sub clerk.
 * Choosing a file starts a clerical assignment and returns STATE_WAITING; the later reply in
 * handleChooseFileReply ends that assignment, remembers the folder and passes the chosen file to
 * the field.
 */
package com.lanrevel.fevgdi.clerk.fieldpanel;

import com.lanrevel.database.common.request.local.FevCloseSessionLocalRequest;
import com.lanrevel.database.common.request.local.management.FevChooseColorLocalRequest;
import com.lanrevel.database.common.request.local.management.FevChooseFileLocalRequest;
import com.lanrevel.database.common.request.local.management.FevPageGraphicsLocalRequest;
import com.lanrevel.database.local.assignment.FevClericalAssignment;
import com.lanrevel.fev.fevatomic.stapledfiles.FevStapledFileField;
import com.lanrevel.fevgdi.clerk.FevButtonClerk;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.book.FevBriefingBookClerk;
import com.lanrevel.fevgdi.clerk.inputpanel.FevInputPanelClerk;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.stapledfilepanel.FevStapledFilePanel;
import com.lanrevel.fevgdi.formset.FevMasterFormSet;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.layout.FevLayoutReturnInfo;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevLogString;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevStapledFilePanelClerk extends FevFieldPanelClerk {

    /**
     * Shared by every instance of this clerk; the constructor passes this same array to each new
     * FevStateMachine, so a change here alters all stapled-file clerks.
     */
    static FevStateRule []rules = {

            new FevStateRule(10,    60000,    10,    5000),
            new FevStateRule(10,    30006,    26,    1100),
            new FevStateRule(26,    30006,    10,    1100),

            new FevStateRule(26,    60000,    26,    5000),
            new FevStateRule(26,    30025,    26,    7500),
            new FevStateRule(26,    30026,    26,    7600),
            new FevStateRule(26,    30033,    26,    19600),

            new FevStateRule(15,    30006,    15,    1100),
            new FevStateRule(32,    30006,    32,    1100),

            new FevStateRule(7,     30006,    7,     1100),
            new FevStateRule(7,     30007,    7,     6400),

            new FevStateRule(12,    30007,    12,    6400),
            new FevStateRule(13,    30007,    12,    6400),

            new FevStateRule(12,    30006,    12,    1100),
            new FevStateRule(13,    30006,    12,    1100),

            new FevStateRule(12,    30048,    12,    1300),
            new FevStateRule(13,    30048,    12,    1300),

            new FevStateRule(13,    30006,    12,    1100),
            new FevStateRule(22,    30033,    12,    19600),
    };

    /**
     * Set by actionCtlClick and ended in handleChooseFileReply, so a reply is expected only after
     * a file chooser has been started by this clerk.
     */
    private FevClericalAssignment chooseFileAssignment;

    /**
     * Null until a file is first chosen; after that it holds the folder of the last chosen file
     * and is passed to the next file chooser.
     */
    private String startingDirectory;
    /**
     * Creates a new clerk paired with the given stapled file panel.
     */
    public FevStapledFilePanelClerk(FevStapledFilePanel thePanel)   {
        super(thePanel);
        // The rules array is static, so it already exists here; this clerk is passed in both the
        // first and the third argument of the machine.
        this.setFevStateMachine(new FevStateMachine(this , rules, this));

    }

    public FevStapledFilePanel getStapledFilePanel(){
        // Checks the panel type before the cast below, so a wrong panel type is logged with its
        // class before it can fail as a cast.
        if (!( this.clerkedPanel instanceof FevStapledFilePanel))
			Log.fatal("Expected FevStapledFilePanel. Found: %s", clerkedPanel.getClass());
        return (FevStapledFilePanel) this.clerkedPanel;
    }

    public FevStapledFileField getFevStapledFileField(){
        return getStapledFilePanel().getFevStapledFileField();
    }
    /**
     * Get the name of the FevStapledFilePanelClerk.
     * @return  The name of the FevStapledFilePanelClerk.
     */
    public FevString getName(){
        // Uses FevLogString while getDesc uses FevString; both include the field label, so two
        // clerks can be told apart by their fields.
        return new FevLogString("FevStapledFilePanelClerk:" + getFevStapledFileField().getLabel());
    }

    /**
     * Get the description of the FevStapledFilePanelClerk.
     * @return The description of the FevStapledFilePanelClerk
     */
    public FevString getDesc(){
        return new FevString("Stapled File Panel Clerk (" + getFevStapledFileField().getLabel() + ")");
    }

    /**
     * Callback invoked when the internal machine state has changed; lets the panel enter the matching state.
     */
    protected void clerkStateHasChanged(int previousState){
        // Each panel-backed state calls the panel method of the same name with the state being
        // left. STATE_WAITING makes no panel call, and every path except the fatal default ends in
        // a repaint.
        switch (getCurrentMachineState()){

            case STATE_EXPANDED:
                getStapledFilePanel().enterExpandedState(previousState);
                break;

            case STATE_DISPLAY:
                getStapledFilePanel().enterDisplayState(previousState);
                break;

            case STATE_DATA_ENTRY:
                getStapledFilePanel().enterDataEntryState(previousState);
                break;

            case STATE_FOCUS_SETUP:
                getStapledFilePanel().enterFocusSetupState(previousState);
                break;

            case STATE_EDIT:
                getStapledFilePanel().enterEditState(previousState);
                break;

            case STATE_GRAPHIC_SETUP:
                getStapledFilePanel().enterGraphicSetupState(previousState);
                break;

            case STATE_DATA_ENTRY_NO_FOCUS:
                getStapledFilePanel().enterDataEntryNoFocusState(previousState);
                break;

            // Nothing is entered on the panel here; the wait cursor set before this state is
            // restored by the reply handlers.
            case STATE_WAITING:
                break;

            case STATE_ANIMATION:
                getStapledFilePanel().enterAnimationState(previousState);
                break;

            default:
                Log.fatal("Clerk : " + getDesc() + " Changing to Unknown state " + FevClerk.stateDesc(getCurrentMachineState()));
        }
        this.clerkedPanel.repaint();
    };


    /** Answer whether or not the owner of this clerk can relinquish control of the Pane AT THIS TIME.
     * @return true when it doesn't matter what we are doing, false when it does and we aren't done with the calling Pane yet.
     *
     */
    public boolean canProceedWithChain(FevClerkedPanel sourceClerkedPanel){
        // Only STATE_EXPANDED lets the chain move on. STATE_WAITING and STATE_ANIMATION are not
        // listed, so they reach the fatal default.
        switch (getCurrentMachineState()){
            case STATE_EXPANDED:
                return true;
            case STATE_DISPLAY:
                return false;
            case STATE_DATA_ENTRY:
                return false;
            case STATE_DATA_ENTRY_NO_FOCUS:
                return false;
            case STATE_FOCUS_SETUP:
                        return false;
            case STATE_EDIT:
                        return false;
            case STATE_GRAPHIC_SETUP:
                        return false;
            default:
                Log.fatal("Clerk : " + getDesc() + " Unknown state detected in canProceedWithChain " + FevClerk.stateDesc(getCurrentMachineState()));
        }
        return false;
    }

    /*
     * Sent to all clerks involved in a chain when the agent (mouse, forward tab, etc.) driving the
     * chain is being terminated.
     */
    public void chainBeingTerminated() {
        // Only the data entry states 12 and 13 clear the manager's active sub clerk when a chain
        // ends. State 7 returns without clearing anything.
        switch (getCurrentMachineState()){
            case STATE_DISPLAY:
                        return;
            case STATE_EDIT:
                        return;
            case STATE_DATA_ENTRY:
                        manager.setActiveSubClerk(null);
                        return;
            case STATE_GRAPHIC_SETUP:
                        return;
            case STATE_EXPANDED:
                        return;
            case STATE_FOCUS_SETUP:
                        return;
            case STATE_DATA_ENTRY_NO_FOCUS:
                        manager.setActiveSubClerk(null);
                        return;

            default:
                Log.fatal("Clerk : " + getDesc() +  "Unknown state detected in chainBeingTerminated() " + FevClerk.stateDesc(getCurrentMachineState()));
        }
    }


    /**
     * Edit state passes 1, expanded state passes 2, and display, graphic setup and both data entry
     * states pass 3. Focus setup, and any state not listed, log a fatal message and return null.
     */
    public FevClerk.FevDragPanelInfo getDragPanelInfo(){
        switch (getCurrentMachineState()) {
            case STATE_DISPLAY:
                return new FevClerk.FevDragPanelInfo(this.clerkedPanel, 3);
            case STATE_EXPANDED:
                return new FevClerk.FevDragPanelInfo(this.clerkedPanel, 2);
            case STATE_EDIT:
                return new FevClerk.FevDragPanelInfo(this.clerkedPanel, 1);
            case STATE_GRAPHIC_SETUP:
                return new FevClerk.FevDragPanelInfo(this.clerkedPanel, 3);
            case STATE_DATA_ENTRY:
                return new FevClerk.FevDragPanelInfo(this.clerkedPanel, 3);
            case STATE_DATA_ENTRY_NO_FOCUS:
                return new FevClerk.FevDragPanelInfo(this.clerkedPanel, 3);
            case STATE_FOCUS_SETUP:
                Log.fatal("Clerk : %s STATE_FOCUS_SETUP shouldn't be asked for drag panel. ", getDesc());
                return null;
            default:
                Log.fatal("Clerk : %s Invalid state for this clerk in getDragPanelInfo(): %s ", getDesc(), FevClerk.stateDesc(getCurrentMachineState()));
                return null;
        }
    }

    /**
     * The clerk is being informed of an action.
     *
     * @param actionCode the action code.
     * @param sourceFevEvent the event that generated the action.
     */
    public int doAction(int actionCode, FevEvent sourceFevEvent){
        // The superclass gets the first chance at every code; only codes it reports as UNHANDLED
        // reach the switch below.
        int superActionReturnCode = super.doAction(actionCode, sourceFevEvent);
        if (superActionReturnCode != UNHANDLED)
            return superActionReturnCode;

        switch (actionCode){
            // Double-click codes: 6407 goes to the display-state handler, and 6412 and 6413 share
            // the data-entry handler, which may open the file chooser.
            case 6407:
                return actionDoubleClickWhenInDisplayState(sourceFevEvent);

            case 6412:
                return actionDoubleClickWhenInDataEntryState(sourceFevEvent);

            case 6413:
                return actionDoubleClickWhenInDataEntryState(sourceFevEvent);

            case ACTION_CTL_CLICK:
                return actionCtlClick(sourceFevEvent);

            case ACTION_CLICK:
                Log.fatal("Raw click action shouldn't happen in action panel clerk.");
                return actionInputWhenInExpandedState(sourceFevEvent);

            case ACTION_INPUT:
                Log.fatal("Raw input action shouldn't happen in action panel clerk.");
                return UNHANDLED;

            // Click codes: 1126 goes to the expanded-state handler; 1107, 1112 and 1113 share the
            // data-entry handler, which rejects them.
            case 1126:
                return (actionClickWhenInExpandedState(sourceFevEvent));
            case 1115:
                return actionClickWhenInFocusSetupState(sourceFevEvent);
            case 1132:
                return actionClickWhenInGraphicSetupState(sourceFevEvent);
            case 1110:
                return actionClickWhenInEditState(sourceFevEvent);
            case 1107:
                return actionClickWhenInDataEntryState(sourceFevEvent);
            case 1112:
                return actionClickWhenInDataEntryState(sourceFevEvent);
            case 1113:
                return actionClickWhenInDataEntryState(sourceFevEvent);

            // Code 5026 is handled as input in the expanded state.
            case 5026:
                return actionInputWhenInExpandedState(sourceFevEvent);

            default:
                return UNHANDLED;
        }
    }

    /**
     * Checks that this clerk is in a data entry state and is the active sub clerk when focus
     * arrives through a keyboard event.
     */
    public void gainingFocusDueToKeyBoardEvent() {
        // Both checks only log; they test that focus arrived in a data entry state while this
        // clerk is the active sub clerk.
        if ((getCurrentMachineState() != STATE_DATA_ENTRY_NO_FOCUS) &&
            (getCurrentMachineState() != STATE_DATA_ENTRY))
                Log.fatal("Expecting machine to be in STATE_DATA_ENTRY or STATE_DATA_ENTRY_NO_FOCUS state. Found: %s(%d)", stateDesc(getCurrentMachineState()), getCurrentMachineState());
        if (!isActiveSubClerk())
            Log.fatal("Expecting this clerk to be the active sub clerk when it is notified of focus transfer due to keyboard event");
    }

    protected int actionClickWhenInEditState(FevEvent sourceFevEvent){
        // Changes the master form panel's clerk, not this clerk's own machine, to
        // STATE_EXPANDED_SUB_PANEL.
        getStapledFilePanel().getParentMasterFormPanel().getFevClerk().setMachineStateExplicitly(STATE_EXPANDED_SUB_PANEL);
        return ACCEPT;
    }
    /**
     * Handle click when we are in the expanded state
     * @return -1 for failure or new STATE for success
     */
    protected int actionClickWhenInExpandedState(FevEvent sourceFevEvent) {
        FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent(sourceFevEvent);

        // The type of the active sub clerk decides the handling: a briefing book gets the event
        // relayed, an input panel gets the mouse release, a button clerk gets nothing, and any
        // other non-null clerk is rejected.
        FevClerk activeSubClerk = getActiveSubClerk();
        if (activeSubClerk instanceof FevBriefingBookClerk) {
            actionRelay(sourceFevEvent);
            return STATE_EXPANDED;
        } else if (activeSubClerk instanceof FevInputPanelClerk) {
            FevLayoutReturnInfo layoutReturnInfo;
            // The panel's layout handles the release and returns editing messages for the field.
            layoutReturnInfo = getStapledFilePanel().handleMouseReleasedEvent(mouseEvent);

            FevEditingMessages editingMessages = layoutReturnInfo.getEditingMessages();

            // The messages are stored on the field in all cases, and the container is laid out
            // again only when they are not valid, so errors can be shown.
            getStapledFilePanel().getFevStapledFileField().putEditingMessagesIntoInstanceProperties(editingMessages);

            if (!editingMessages.isValid())
                getStapledFilePanel().relayoutContainer(editingMessages);

            return STATE_EXPANDED;
        }
        else if (activeSubClerk instanceof FevButtonClerk){
            return STATE_EXPANDED;
        }
        else if (activeSubClerk != null) {
            Log.fatal("Expecting FevDirectBook or input panel. Found: %s", activeSubClerk.getClass());
            return REJECT;
        }


        // No sub clerk is active: pass control back to the master form's clerk.
        getStapledFilePanel().getParentMasterFormPanel().getFevClerk().setMachineStateExplicitly(STATE_EDIT);

        return ACCEPT;
    }

    /**
     * Handle click when we are in the STATE_FOCUS_SETUP state
     * @return -1 for failure or new STATE for success
     */
    protected int actionClickWhenInFocusSetupState(FevEvent sourceFevEvent) {
        return REJECT;
    }
    /**
     * Handle click when we are in the STATE_GRAPHIC_SETUP, state
     * @return -1 for failure or new STATE for success
     */
    protected int actionClickWhenInGraphicSetupState(FevEvent sourceFevEvent) {
        return REJECT;
    }

    /**
     * Handle input when we are in the expanded state
     * @return -1 for failure or 0 for success
     */
    protected int actionInputWhenInExpandedState(FevEvent sourceFevEvent) {
        FevInputEvent inputEvent = FevInputEvent.getInputEvent(sourceFevEvent);

        // The panel handles the input first; the relayout afterwards is passed the shared
        // NO_MESSAGE instance, and that instance's isValid decides between ACCEPT and REJECT.
        getStapledFilePanel().handleInputEvent(inputEvent);

        FevEditingMessages editingMessages = FevEditingMessages.NO_MESSAGE;
        getStapledFilePanel().relayoutContainer(editingMessages);

        if (editingMessages.isValid())
                return ACCEPT;
        else
                return REJECT;

    }
    /**
     * Handle click when we are in the STATE_DATA_ENTRY State
     * @return -1 for failure or new STATE for success
     */
    protected int actionClickWhenInDataEntryState(FevEvent sourceFevEvent) {
        return REJECT;
    }

    protected int actionDoubleClickWhenInDataEntryState(FevEvent sourceFevEvent) {
        // With no file stapled yet, a double-click in data entry opens the file chooser as a
        // control-click would; in the display state below it is rejected instead.
        if (!getFevStapledFileField().hasStapledFile()) return actionCtlClick(sourceFevEvent);
        FevLocalFrame.setWaitCursor();
        // The finally block restores the normal cursor even if opening the file with the operating
        // system's registered application throws.
        try {
            return getFevStapledFileField().displayAssetUsingOSRegisteredApplication();
        } finally {
            FevLocalFrame.setNormalCursor();
        }
    }

    protected int actionDoubleClickWhenInDisplayState(FevEvent sourceFevEvent) {
        if (!getFevStapledFileField().hasStapledFile()) return REJECT;
        FevLocalFrame.setWaitCursor();
        try {
            return getFevStapledFileField().displayAssetUsingOSRegisteredApplication();
        } finally {
            FevLocalFrame.setNormalCursor();
        }
    }

    protected int actionCtlClick(FevEvent sourceFevEvent) {
        // The assignment is kept in the field so that handleChooseFileReply can end it. It is
        // started before it is configured and asked to choose a file.
        chooseFileAssignment = new FevClericalAssignment(
                this,
                FevVemp.getRandomVemp(),
                new FevString("Choose a file")
            );
        chooseFileAssignment.start();
        chooseFileAssignment.setPerformOnFormeverCentral(false);
        // The first chooser gets a null starting folder; later ones start in the folder of the
        // last chosen file.
        chooseFileAssignment.chooseFile(startingDirectory, getFevStapledFileField().getFileChooserCaption().toString());
        FevLocalFrame.setWaitCursor();
        // The wait cursor stays on and the clerk waits until the chooser's reply arrives at
        // handleChooseFileReply.
        return STATE_WAITING;
    }
    public int handleChooseFileReply(FevChooseFileLocalRequest chooseFileRequest) {
        // Ends the assignment made in actionCtlClick and clears the wait cursor set there, whether
        // or not a file was chosen.
        chooseFileAssignment.terminate();
        FevLocalFrame.setNormalCursor();
        // The directory of a chosen file is kept by stripping the last path component from its
        // path. A cancelled dialog chooses no file and keeps the directory as it was.
        if (chooseFileRequest.getChosenFile() != null) {
            FevString path = new FevString(chooseFileRequest.getChosenFile().getPath());
            FevString directoryPath = path.stripLastPathComponent();
            startingDirectory = directoryPath.toString();
        }
        // The active sub clerk is cleared before the field handles the reply, and the field's
        // result is this method's result.
        setActiveSubClerk(null);
        return getFevStapledFileField().handleChooseFileReply(chooseFileRequest);
    }
    protected int handleChooseColorReply(FevChooseColorLocalRequest chooseColorLocalRequest) {
        // The panel handles colour replies, and its result is passed back unchanged.
        return getStapledFilePanel().handleChooseColorReply(chooseColorLocalRequest);
    }

    protected int handlePageGraphicsReply(FevPageGraphicsLocalRequest pageGraphicsLocalRequest) {
        // A reply arrives while graphics editing is still going on: the form set is hidden and the
        // clerk keeps waiting. Only the reply that ends editing is applied to the field panel,
        // shows the form set again and returns the clerk to STATE_EXPANDED.
        FevMasterFormSet parentMasterFormSet = getStapledFilePanel().getParentMasterFormPanel().getParentMasterFormSet();
        if (!pageGraphicsLocalRequest.isGraphicsEditingEnded()) {
            parentMasterFormSet.setVisible(false);
            return STATE_WAITING;
        }

        getFieldPanel().handleReportGraphicsReply(pageGraphicsLocalRequest);
        parentMasterFormSet.setVisible(true);
        return STATE_EXPANDED;
    }

    protected int handleLocalCloseSessionReply(FevCloseSessionLocalRequest closeSessionLocalRequest) {
        // A close-session reply is accepted with no other action.
        return ACCEPT;
    }
}
