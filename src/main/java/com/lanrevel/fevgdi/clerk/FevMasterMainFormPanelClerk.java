/*
 * Drives one master form's main panel through its editing modes with a table-driven state machine.
 * The constructor builds the machine from the static rule table and starts it in display state.
 * Action codes passed to doAction are first offered to the superclass and otherwise sent to one of
 * the handlers here. The handlers look up the clerked panel through getMasterMainFormPanel, call
 * its methods for input, layout, focus, the undo stack and graphics, and answer with ACCEPT,
 * REJECT, a numeric code or a state constant. When the state changes, clerkStateHasChanged calls
 * the matching enter method on the panel, and the form set is reached through checked casts up the
 * panel and clerk hierarchies.
 */
package com.lanrevel.fevgdi.clerk;

import com.lanrevel.database.common.request.local.management.FevChooseColorLocalRequest;
import com.lanrevel.database.common.request.local.management.FevPageGraphicsLocalRequest;
import com.lanrevel.database.local.assignment.FevClericalAssignment;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.clerk.fieldpanel.FevAtomicFieldPanelClerk;
import com.lanrevel.fevgdi.clerk.selection.FevMasterFormSelectionClerk;
import com.lanrevel.fevgdi.clipboard.FevFieldClipboard;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevCommandEvent;
import com.lanrevel.fevgdi.event.fevevent.FevConfirmationEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.event.fevevent.FevPeriodChangeEvent;
import com.lanrevel.fevgdi.fevguicomponent.FevLabel;
import com.lanrevel.fevgdi.fevguicomponent.button.FevButton;
import com.lanrevel.fevgdi.fevguicomponent.scrollbar.FevScrollThumb;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.fieldwidget.FevCreateFieldWidget;
import com.lanrevel.fevgdi.formpanel.FevMasterMainFormPanel;
import com.lanrevel.fevgdi.formset.FevMasterFormSet;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.graphicformatpanel.FevGraphicFormatPanel;
import com.lanrevel.fevgdi.graphicformatpanel.FevWholePageGraphicFormatPanel;
import com.lanrevel.fevgdi.layout.FevLayoutReturnInfo;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevSourceInfo;
import com.lanrevel.fevgdi.resizehandle.FevMasterFormResizeHandle;
import com.lanrevel.fevgdi.selection.FevMasterFormSetSelectionPage;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.pagegraphics.FevPageGraphics;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

/**
 * Controller attached to a FevMasterMainFormPanel; it keeps the master form fetched from that
 * panel at construction and reads its own state through the machine accessors it gets from
 * FevClerk.
 */
public class FevMasterMainFormPanelClerk extends FevClerk {
    
    private String               startingDirectory               = null;                                                  
    
    /**
     * Set once in the constructor and never reassigned in this class; supplies the form type for
     * getName and getDesc, and resolves next and previous focus names in actionNext and
     * actionPrevious.
     */
    private FevMasterForm        fevMasterForm;
    private FevField             previousFocusField;
    private FevField             firstFocusField;
    private FevVemp            filingVemp;
    private FevClericalAssignment chooseFileAssignment;
    
    // Each rule: start state, event, next state, action
    static FevStateRule[]      rules                           = {
        
        //
        //         Start           Input
        //********************************************************************
        new FevStateRule(7, 30015, 7, 200),
        new FevStateRule(7, 30017, 10, 100),
        new FevStateRule(7, 30013, 7, 1700),
                
        //
        //         Start           Input
        //********************************************************************
        new FevStateRule(11, 30013, 11, 11700),
        new FevStateRule(11, 30006, 11, 1100),
        new FevStateRule(11, 60000, 11, 5000),
                
        //
        //         Start           Input
        //***************************************************************************
        new FevStateRule(10, 30029, 10, 6500),
        new FevStateRule(10, 30046, 21, 9100),
        new FevStateRule(10, 30013, 10, 11700),
        new FevStateRule(10, 30009, 15, 100),
        new FevStateRule(10, 30059, 34, 100),
        new FevStateRule(10, 30052, 32, 100),
        new FevStateRule(10, 30010, 10, 6000),
        new FevStateRule(10, 30022, 10, 7700),
        new FevStateRule(10, 60000, 10, 5000),
        new FevStateRule(10, 40002, 10, 900),
        new FevStateRule(10, 40003, 10, 1000),
                
        //
        //         Start           Input
        //***************************************************************************
        new FevStateRule(21, 30046, 10, 9100),
        new FevStateRule(21, 30006, 21, 1100),
        new FevStateRule(21, 60000, 21, 5000),
        new FevStateRule(21, 30013, 10, 11700),
        new FevStateRule(21, 40021, 21, 4200),
        new FevStateRule(21, 40022, 21, 4200),
        new FevStateRule(21, 40023, 21, 4200),
        new FevStateRule(21, 40024, 21, 4200),
        new FevStateRule(21, 40024, 21, 4200),
        new FevStateRule(21, 30041, 21, 3500),
        new FevStateRule(21, 30042, 21, 3600),
                
        //
        //         Start            Input
        //***************************************************************************
        new FevStateRule(34, 30059, 10, 800),
        new FevStateRule(34, 30006, 34, 1100),
        new FevStateRule(34, 60000, 34, 5000),
        new FevStateRule(34, 30013, 10, 11700),
        new FevStateRule(34, 30041, 34, 3500),
        new FevStateRule(34, 30042, 34, 3600),
                
        //
        //         Start           Input
        //***************************************************************************
        new FevStateRule(15, 30006, 15, 1100),
        new FevStateRule(15, 30009, 10, 100),
        new FevStateRule(15, 30013, 15, 1700),
                
        //
        //         Start           Input
        //***************************************************************************
        new FevStateRule(32, 30006, 32, 1100),
        new FevStateRule(32, 60000, 32, 5000),
        new FevStateRule(32, 30052, 10, 100),
        new FevStateRule(32, 30053, 32, 4000),
        new FevStateRule(32, 30013, 32, 1700),
        new FevStateRule(32, 30033, 32, 19600),
                
        //
        //         Start           Input
        //***************************************************************************
        new FevStateRule(22, 30032, 22, 9500),
        new FevStateRule(22, 30033, 7, 19600), };
                
    public FevMasterMainFormPanelClerk(FevMasterMainFormPanel fevMMainFormPanel)  {
        
        super(fevMMainFormPanel);
        // Cached once, so getName, getDesc and the focus lookups need no trip back through the
        // panel.
        fevMasterForm = fevMMainFormPanel.getMasterForm();
        // The rule table is static, so every instance shares the same rules; this clerk is passed
        // as both the first and the last constructor argument.
        setFevStateMachine(
                new FevStateMachine(this, rules, this));
        // Set directly rather than through a rule, so the clerk starts in display state before any
        // event arrives; this needs the machine installed on the previous statement.
        setMachineStateExplicitly(STATE_DISPLAY);
        // State 24 appears neither as a start state nor as a next state in the rule table, so it
        // is registered with the machine separately.
        getFevStateMachine().setOtherValidState(24);
    }
    
    /**
     * Every handler reaches the panel through this checked downcast of the inherited clerkedPanel;
     * a panel of another type is logged as fatal before the cast is attempted.
     */
    public FevMasterMainFormPanel getMasterMainFormPanel() {
        
        if (!(clerkedPanel instanceof FevMasterMainFormPanel)) {
            Log.fatal("Expecting FevMasterMainFormPanel found: %s", 
                    clerkedPanel.getClass()    );
        }
        return (FevMasterMainFormPanel) clerkedPanel;
    }
    
    public FevMasterFormSelectionClerk getMasterFormSelectionClerk() {
        // Climbs two levels of the clerk hierarchy: this clerk's manager, then that manager's
        // manager, which must be the selection clerk.
        FevClerk clerk = getManager().getManager();
        if (!(clerk instanceof FevMasterFormSelectionClerk)) {
            Log.fatal("Expecting FevMasterFormSelectionClerk. Found: %s", 
                    clerk);
        }
        return (FevMasterFormSelectionClerk)clerk;
    }
    
    public FevMasterFormSetSelectionPage getMasterFormSetSelectionPage() {
        // Used by the close and return-to-designer paths, which dispose the master form set
        // through this page.
        return getMasterFormSelectionClerk().getMasterFormSelectionPage();
    }
    
    public FevMasterFormSet getMasterFormSet() {
        // The set is the panel's GDI parent, found on the panel side rather than through the clerk
        // managers; a parent of another type is logged as fatal.
        FevClerkedPanel clerkedPanel = getMasterMainFormPanel().getFevGDIParent();
        
        if (!(clerkedPanel instanceof FevMasterFormSet)) {
            Log.fatal("Expecting FevMasterFormSet. Found: %s", 
                    clerkedPanel.getClass() );
        }
        return (FevMasterFormSet) clerkedPanel;
    }
    
    public FevString getName() {
        // For a form type of "Invoice" this yields "MasterMainFormPanelClerk:Invoice".
        return new FevString("MasterMainFormPanelClerk:")
                .concat(fevMasterForm.getFormType());
    }
    
    public FevString getDesc() {
        // For a form type of "Invoice" this yields "Master Main Form Panel Clerk (Invoice)", the
        // text that the fatal state messages in this class include.
        return new FevString("Master Main Form Panel Clerk (")
                .concat(
                        fevMasterForm.getFormType(), 
                        new FevString(")")
                        );
    }
    
    /**
     * Receives the state the machine has just left and reads the current state to pick the panel
     * entry method to run; each entry method is also given the previous state.
     */
    public void clerkStateHasChanged(int prevousMachineState)        {
        FevMasterMainFormPanel masterFormPanel = 
                getMasterMainFormPanel();
        
        // THIS CALL ENSURES THAT THE PROPER TAB ORDER IS SET BEFORE
        // PROCEDING WITH ANY OF THE FOLLOWING LOGIC.
        if (prevousMachineState == STATE_FOCUS_SETUP)        {
            masterFormPanel.ensureCorrectTabNavigation();
        }
        
        // STATE_DATA_ENTRY has no case here and lands in the fatal default, although
        // canProceedWithChain accepts it.
        switch (getCurrentMachineState())        {
        case STATE_DISPLAY:                 
            masterFormPanel.enterDisplayState(prevousMachineState);
            break;
        case STATE_NEW:                 
            masterFormPanel.enterNewState(prevousMachineState);
            break;
        case STATE_EDIT:        
            // THIS CALL WILL ENSURE THAT ALL FIELD PANEL STATES ARE IN EDIT MODE
            if (prevousMachineState == STATE_FOCUS_SETUP || 
                    prevousMachineState == STATE_GRAPHIC_SETUP)
                masterFormPanel.setStateOfFieldPanels(10);
            // Coming from focus setup or graphic setup, 10 is passed to setStateOfFieldPanels
            // before this call, so the panel enters edit state with its field panels already
            // switched.
            masterFormPanel.enterEditState(prevousMachineState);                
            break;
        case STATE_FOCUS_SETUP:        
            masterFormPanel.enterFocusSetupState(prevousMachineState);
            break;
        case STATE_GRAPHIC_SETUP:
            masterFormPanel.enterGraphicSetupState(prevousMachineState);
            break;
        case STATE_SHOW_BACK:
            masterFormPanel.enterShowBackState(prevousMachineState);
            break;
        case STATE_EXPANDED_SUB_PANEL:        
            masterFormPanel.enterExpandedSubPanelState(prevousMachineState);
            break;                    
        // Nothing is entered while waiting; the panel keeps what it showed in the previous state.
        case STATE_WAITING:
            break;
        case STATE_TRANSLATE:        
            masterFormPanel.enterTranslateState(prevousMachineState);
            break;
        default:
            Log.fatal("Clerk : " + getDesc() + 
                    " Changing to Unknown state " + 
                    stateDesc(getCurrentMachineState()));
        }
    }
    
    public void enterEditState()
    {
        // Moves the machine straight into edit state without going through a rule.
        setMachineStateExplicitly(STATE_EDIT);
    }
    
    /**
     * Decides whether a click chain started from another panel may proceed
     * in the current state. A chain started from this clerk's own panel
     * never proceeds.
     * @param sourcePanel The clerked panel the chain started from
     * @return boolean  True to allow the chain to proceed
     */
    public boolean canProceedWithChain(FevClerkedPanel sourcePanel)        
    {
        if (sourcePanel == clerkedPanel)
            return false;
        // Only display state refuses every chain; expanded sub panel leaves the decision to the
        // panel, and every other listed state allows the chain.
        switch(getCurrentMachineState())        {
        case STATE_DISPLAY:
            return false;
        case STATE_EDIT:                                                
            return true;
        case STATE_TRANSLATE:
            return true;
        case STATE_DATA_ENTRY:
            return true;
        case STATE_NEW:
            return true;
        case STATE_EXPANDED_SUB_PANEL:
            return proceed(sourcePanel);
        case STATE_FOCUS_SETUP:
            return true; 
        case STATE_SHOW_BACK:
            return true;
        case STATE_GRAPHIC_SETUP:
            return true;
        default:
            // Reached for STATE_WAITING and any other unlisted state; after the fatal log the
            // method returns false.
            Log.fatal("Clerk : " + getDesc() + 
                    "Unknown state: " + 
                    stateDesc(getCurrentMachineState()));
        }
        return false;
    }
    
    protected boolean proceed(FevClerkedPanel fieldPanel)
    {
        return getMasterMainFormPanel().proceed(fieldPanel);
    }
    
    public FevDragPanelInfo getDragPanelInfo() {
        // Returns a panel or null paired with a code 2 or 3, chosen by state: display and focus
        // setup give null with 3, translate and show back give null with 2, and edit, new,
        // expanded sub panel and graphic setup give this clerk's panel with 2. Other states, such
        // as STATE_WAITING, are logged as fatal and get null.
        switch(getCurrentMachineState())        {
        case STATE_DISPLAY:
            return new FevDragPanelInfo(null, 3);
        case STATE_EDIT:                
            return new FevDragPanelInfo(clerkedPanel, 2);
        case STATE_TRANSLATE:                
            return new FevDragPanelInfo(null, 2);
        case STATE_NEW:
            return new FevDragPanelInfo(clerkedPanel, 2);
        case STATE_EXPANDED_SUB_PANEL:        
            return new FevDragPanelInfo(clerkedPanel, 2);
        case STATE_FOCUS_SETUP:
            return new FevDragPanelInfo(null, 3);
        case STATE_SHOW_BACK:
            return new FevDragPanelInfo(null, 2);
        case STATE_GRAPHIC_SETUP:
            return new FevDragPanelInfo(clerkedPanel, 2);
        default:
            Log.fatal("Unknown state in getDragPanelInfo() for %s. %d(%s)",
                    getDesc(),
                    getCurrentMachineState(), stateDesc(getCurrentMachineState()));
        }
        return null;
    }
    
    public boolean grabLeftButtonDrag() {
        // Claims every left button drag for this clerk, whatever the state or source.
        return true;
    }
    
    public boolean specializedAllowsLeftButtonDrag(FevSourceInfo sourceInfo) {
        // This local shadows the inherited clerkedPanel field and holds the panel where the drag
        // began. Drags from a create-field widget, a resize handle or a scroll thumb pass at once.
        FevClerkedPanel clerkedPanel = sourceInfo.getSourceClerkedPanel();
        if (clerkedPanel instanceof FevCreateFieldWidget)        
            return true;
        if (clerkedPanel instanceof FevMasterFormResizeHandle)
            return true; 
        if (clerkedPanel instanceof FevScrollThumb)
            return true; 
        FevPoint sourcePoint = sourceInfo.getSourcePoint();
        // Any other source passes only when no sub clerk is active and the start point lies above
        // the set's header height; with a header height of 30, a drag from y = 12 passes and one
        // from y = 45 fails.
        if (   getActiveSubClerk() == null && 
                sourcePoint.getY() < 
                getMasterFormSet().getHeaderHeight()) {
            return true;
        }
        return false;
    }
    
    /**
     * Handles the actions of this clerk that the super class did not process.
     * @param eventCmd The action to perform
     */
    public int doAction(final int eventCmd, 
            FevEvent fevEvent) {
        // The superclass gets the first chance at every action; any result other than UNHANDLED is
        // returned without consulting the switch below.
        int fevEventCmd = super.doAction(eventCmd, fevEvent);
        if (fevEventCmd != UNHANDLED)
            return fevEventCmd;
        
        // Codes are matched both as named constants and as bare numbers; anything not listed
        // returns UNHANDLED, the same value the superclass uses to pass an action on.
        switch(eventCmd) {
        case 5011:   
            return actionNewStateInput(fevEvent);
        case 1111:
            return actionNewStateClick(fevEvent);
        case ACTION_CHANGE_FORM_NAME:
            return actionChangeFormName(fevEvent);
        case ACTION_UNDO:
            return actionUndo(fevEvent);
        case ACTION_REDO:
            return actionRedo(fevEvent);
        case 5021:
            return actionShowBackStateInput(fevEvent);
        case 1121:
            return actionShowBackStateClick(fevEvent);
        case 1134:
            return actionTranslateStateClick(fevEvent);
        case 5034:
            return actionTranslateStateInput(fevEvent);
        // Any button push that reaches this switch is taken as a request to create and save an
        // import template.
        case ACTION_BUTTON_PUSH:
            return actionCreateImportTemplate(fevEvent);
        case ACTION_CLOSE:
            return actionClose(fevEvent);
        case ACTION_EXPAND_FIELD:
            return actionExpandField(fevEvent);
        case ACTION_COLLAPSE_FIELD:
            return actionCollapseField(fevEvent);
        case ACTION_NEXT:
            return actionNext(fevEvent);
        case 910:
            return actionNextInEditState(fevEvent);
        case 1010:
            return actionPreviousInEditState(fevEvent);
        case ACTION_PREVIOUS:
            return actionPrevious(fevEvent);
        case ACTION_NEW_FORM:
            return actionNewForm(fevEvent);
        case ACTION_TOGGLE_SHOW_OUTLINES:
            return actionToggleShowOutlines(fevEvent);
        case 1115:
            return actionSetupFocus(fevEvent);
        case 5032:
            return actionGraphicsSetupStateInput(fevEvent);
        case 5010:
            return actionEditStateInput(fevEvent);
        case 4232:
            return actionMoveWhenInGraphicSetupState(fevEvent);
        case 1132:
            return actionClickWhenInGraphicSetupState(fevEvent);
        case 4221:
            return actionMoveWWhenInShowBackState(fevEvent);
        case 4032:
            return actionReturnToReportDesigner(fevEvent);
        case ACTION_TURN_FORM_OVER:
            return actionTurnFormOver(fevEvent);
        case ACTION_TRANSLATE:
            return actionTranslate(fevEvent);
        default:
            return UNHANDLED;
        }
    }
    
    protected int actionNewStateClick(FevEvent fevEvent) {
        // With no active sub clerk, a click in new state only clears focus and is accepted.
        if (getActiveSubClerk() == null)         {
            getMasterMainFormPanel().clearFocus();
            return ACCEPT;
        }
        // With an input panel active, a null layout result is rejected, a terminating result
        // returns STATE_EDIT, and otherwise the editing messages are stored and either pushed onto
        // the undo stack or answered with an error sound. Any other active panel is logged as
        // fatal and rejected.
        if (getActiveSubClerk().getClerkedPanel() 
                instanceof FevInputPanel) {
            FevMouseEvent mouseEvent = FevMouseEvent
                    .getMouseEvent(fevEvent);
            final FevLayoutReturnInfo  returnInfo =
                    getMasterMainFormPanel().handleMouseReleasedEvent(mouseEvent);
            if (returnInfo == null)                 
                return REJECT;
            if (returnInfo.isTerminateLayout())
                return STATE_EDIT;
            FevEditingMessages messages = returnInfo.getEditingMessages();
            // Messages are written into the form's instance properties before validity is tested,
            // so invalid messages are stored as well.
            getMasterMainFormPanel().getMasterForm()
            .putEditingMessagesIntoInstanceProperties(messages);
            if (messages.isValid())         {
                getMasterMainFormPanel().addToUndoRedoStack();
                return ACCEPT;
            }
            FevSound.playErrorSound();
            return REJECT;
        }
        Log.fatal("Expecting an input panel. Found: %s", 
                getActiveSubClerk().getClerkedPanel());
        return REJECT;
    }
    
    protected int actionNewStateInput(FevEvent fevEvent) {
        // Returns the literal 0 for valid messages and -1 otherwise, rather than a named constant,
        // after storing the messages in the form.
        FevInputEvent inputEvent =
                FevInputEvent.getInputEvent(fevEvent);
        FevEditingMessages messages = 
                getMasterMainFormPanel().handleInputEvent(inputEvent);
        getMasterMainFormPanel()
        .getMasterForm()
        .putEditingMessagesIntoInstanceProperties(messages);
        int rc;
        if (messages.isValid()) {                
            getMasterMainFormPanel().addToUndoRedoStack();                
            rc = 0;
        } else {
            FevSound.playErrorSound();
            rc = -1;
        }
        // Layout runs with the same messages whether or not they were valid.
        getMasterMainFormPanel().doLayout(messages); 
        return rc;
    }
    
    protected int actionUndo(FevEvent fevEvent) 
    {
        return REJECT;
    }

    protected int actionRedo(FevEvent fevEvent) 
    {
        return REJECT;
    }
    
    protected int actionShowBackStateClick(FevEvent fevEvent) {
        // The wait cursor covers the whole click, and the finally block restores the normal cursor
        // on every return, including the early ones.
        FevLocalFrame.setWaitCursor();
        try        {
            if (getActiveSubClerk() == null)         {
                getMasterMainFormPanel().clearFocus();
                return ACCEPT;
            }
            // An input panel is being used to edit the value of the field
            if (getActiveSubClerk().getClerkedPanel() instanceof FevInputPanel)
            {
                FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent(fevEvent);
                final FevLayoutReturnInfo  info =
                        getMasterMainFormPanel().handleMouseReleasedEvent(mouseEvent);
                // Some component is asking that non-layout work be performed for it.
                if (info != null && info.isWaitForAssignmentFinishEvent())
                    return STATE_WAITING;
                // A null result skips the waiting test above and returns STATE_EDIT here, where
                // the new-state click rejects a null result instead.
                if (info == null || info.isTerminateLayout())
                    return STATE_EDIT;
                FevEditingMessages messages = info.getEditingMessages();
                getMasterMainFormPanel()
                .getMasterForm()
                .putEditingMessagesIntoInstanceProperties(messages);
                if (messages.isValid())                 {
                    getMasterMainFormPanel().addToUndoRedoStack();
                    return ACCEPT;
                }
                FevSound.playErrorSound();
                return REJECT;
            }
            // A click while some non-input sub panel is active is handed on through actionRelay.
            return actionRelay(fevEvent);
        }
        finally        {
            FevLocalFrame.setNormalCursor();
        }
    }
    
    protected int actionTranslateStateClick(FevEvent fevEvent) 
    {
        // Follows the same steps as actionShowBackStateClick, with the same null, waiting and
        // terminating outcomes and the same cursor handling.
        FevLocalFrame.setWaitCursor();
        try        {
            if (getActiveSubClerk() == null)         {
                getMasterMainFormPanel().clearFocus();
                return ACCEPT;
            }
            if (getActiveSubClerk().getClerkedPanel() 
                    instanceof FevInputPanel)        {
                FevMouseEvent mouseEvent =
                        FevMouseEvent.getMouseEvent(fevEvent);
                final FevLayoutReturnInfo  info = getMasterMainFormPanel().
                        handleMouseReleasedEvent(mouseEvent);
                if (info != null && info.isWaitForAssignmentFinishEvent())
                    return STATE_WAITING;
                if (info == null || info.isTerminateLayout())
                    return STATE_EDIT;
                FevEditingMessages messages = info.getEditingMessages();
                getMasterMainFormPanel()
                .getMasterForm()
                .putEditingMessagesIntoInstanceProperties(messages);                
                if (messages.isValid())                 {
                    getMasterMainFormPanel().addToUndoRedoStack();                    
                    return ACCEPT;
                }
                FevSound.playErrorSound();
                return REJECT;
            }
            return actionRelay(fevEvent);
        }
        finally        {
            FevLocalFrame.setNormalCursor();
        }
    }
    
    protected int actionShowBackStateInput(FevEvent fevEvent) 
    {
        // Same steps as actionNewStateInput, returning literal 0 or -1; the event comes either
        // from the dispatch switch or as a synthetic arrow key built by
        // actionMoveWWhenInShowBackState.
        FevInputEvent inputEvent =  FevInputEvent.getInputEvent(fevEvent);
        FevEditingMessages messages = 
                getMasterMainFormPanel().handleInputEvent(inputEvent);
        getMasterMainFormPanel()
        .getMasterForm()
        .putEditingMessagesIntoInstanceProperties(messages);
        int rc;
        if (messages.isValid())                {  
            getMasterMainFormPanel().addToUndoRedoStack();
            rc = 0;
        } else {
            FevSound.playErrorSound();
            rc =  -1;
        }
        getMasterMainFormPanel().doLayout(messages);
        return rc;
    }
    
    protected int actionTranslateStateInput(FevEvent fevEvent) 
    {
        FevInputEvent inputEvent =  FevInputEvent.getInputEvent(fevEvent);
        // Input and layout go to the translation pane instead of the panel, while the form
        // properties and the undo stack are still handled through the main panel.
        FevEditingMessages messages = 
                getMasterMainFormPanel().getTranslationPane().handleInputEvent(inputEvent);
        getMasterMainFormPanel().getMasterForm().putEditingMessagesIntoInstanceProperties(messages);
        int rc;
        if (messages.isValid())                {  
            getMasterMainFormPanel().addToUndoRedoStack();
            rc = 0;
        } else {
            FevSound.playErrorSound();
            rc =  -1;
        }
        getMasterMainFormPanel().getTranslationPane().doLayout(messages);
        return rc;
    }    
    
    protected int actionChangeFormName(FevEvent fevEvent)
    {
        // Performs no renaming itself; it only answers with STATE_NEW.
        return STATE_NEW;
    }
    
    protected int actionClose(FevEvent fevEvent) {
        // Runs in two rounds. Without a confirmation in progress, an edited, show-back, or new
        // form in form design mode asks for confirmation, any other form is disposed at once, and
        // both return STATE_EXITING. In the confirmation round, a declined answer returns ACCEPT
        // and a confirmed one releases the name reservation, decides on a period restart, closes
        // dependent forms, disposes the set and restarts the period if needed.
        FevMasterFormSet masterFormSet = getMasterFormSet(); 
        // Read at the start, while the set is still displayed, because the reservation is released
        // with this ID only in the confirmation round.
        int filePanelID = masterFormSet.getTopMember().getPanelID();        
        if (confirmationInProgress)        {
            // The memo is removed for every event in the confirmation round, even one that is then
            // rejected for not being a confirmation event.
            removeConfirmationMemo();    
            if (!fevEvent.isConfirmationEvent())
                return REJECT;
            // The active sub clerk is cleared before the answer is read, so it stays cleared
            // whether the close is confirmed or declined.
            setActiveSubClerk(null);
            FevConfirmationEvent confirmEvent =    FevConfirmationEvent.getConfirmationEvent(fevEvent);
            if (!confirmEvent.isConfirmed())        {
                confirmationInProgress = false;
                return ACCEPT;
            }
            // The reservation is keyed by the top member's panel ID and form name, both read from
            // the set before it is disposed below.
            FevLocalMain.getLocalMain().removeMasterFormNameReservation(filePanelID, 
                    masterFormSet.getFormNameOfTopMember());
            boolean isPeriodRefreshRequired          = false;
            // The period restart is decided before closing, while getMasterFormSet() still
            // resolves. It requires the set to be in state 19 (editing), an office flag, and no
            // other master forms being edited. The flag is cleared as soon as it is acted on.
            if ( getMasterFormSet().getFevClerk().getCurrentMachineState() == STATE_EDITING &&
                 FevLocalMain.getLocalMain().getFevOffice().isExistMasterFormNeedingPeriodRestart() && 
                 getMasterFormSet().getOtherMasterFormsBeingEdited().size() == 0) {    
                isPeriodRefreshRequired = true;
                FevLocalMain.getLocalMain().getFevOffice()
                            .setExistMasterFormNeedingPeriodRestart(false);    
            }
            // Close all currently edited master forms that depend on this one
            // before this form is closed.
            getMasterMainFormPanel().closeAllCurrentlyEditedMasterFormsThatDependOnThis();
            // This method closes the master form set
            getMasterFormSetSelectionPage().disposeDisplayedPanel(masterFormSet);
            // The restart goes to the office's own clerk as a period change event for the current
            // period, after the set and its dependents are already gone.
            if (isPeriodRefreshRequired)
            {
                // Restart the current period for the office
                FevLocalMain.getLocalMain().getFevOffice().
                    getFevClerk().processEvent(
                            new FevPeriodChangeEvent(FevLocalMain.getLocalMain().getCurrentPeriodRef()));
            }
            return STATE_EXITING; 
        }
        FevMasterMainFormPanel masterMainFormPanel = 
            getMasterMainFormPanel();
        if (    masterMainFormPanel.isEditMode()         || 
                masterMainFormPanel.isShowBackMode()     || 
                (masterMainFormPanel.isNew() && 
                FevLocalMain.getLocalMain().isFormDesignMode()))        {
            // This clerk is passed as the last argument together with the key
            // "masterFormCloseConfirmation" and code 1700; 1700 is also the action the rule table
            // assigns to event 30013 in states 7, 15 and 32.
            setupConfirmation(masterMainFormPanel, 
                    "masterFormCloseConfirmation", 
                    1700, 
                    fevEvent, this);
        }
        else
            getMasterFormSetSelectionPage().disposeDisplayedPanel(masterFormSet);
        // STATE_EXITING is returned whether a confirmation was started or the set was disposed
        // directly.
        return STATE_EXITING;
    }
    
    protected int actionExpandField(FevEvent fevEvent) 
    {
        // The relay result is discarded; after relaying, an atomic field panel clerk as the active
        // sub clerk yields STATE_EXPANDED_SUB_PANEL and anything else yields ACCEPT.
        actionRelay(fevEvent);
        if (getActiveSubClerk() instanceof FevAtomicFieldPanelClerk)         
            return STATE_EXPANDED_SUB_PANEL;
        else    
            return ACCEPT;                
    }
    
    protected int actionCollapseField(FevEvent fevEvent) 
    {
        // Only a field panel that reports itself expanded gets the event relayed; every path
        // returns REJECT, and the relay's own answer is not used.
        if (getActiveSubClerk() == null) 
            return REJECT;
        if (!(getActiveSubClerk().getClerkedPanel() instanceof FevFieldPanel)) 
            return REJECT;
        FevFieldPanel fieldPanel = 
            (FevFieldPanel) getActiveSubClerk().getClerkedPanel();
        // Only an expanded field panel is collapsed
        if (fieldPanel.isExpanded())         
            actionRelay(fevEvent);    
        return REJECT;
    }

    private int actionNextInEditState(FevEvent fevEvent)
    {
        // Moves the edit focus to the next field through the panel and always accepts;
        // actionPreviousInEditState does the same toward the previous field.
        getMasterMainFormPanel().setEditFocusOnNext();
        return ACCEPT;
    }

    private int actionPreviousInEditState(FevEvent fevEvent)
    {
        getMasterMainFormPanel().setEditFocusOnPrevious();
        return ACCEPT;
    }

    protected int actionNext(FevEvent fevEvent) {
        // Takes the field behind the active sub clerk, reads its next focus name, looks that name
        // up in the form and makes the found field panel's clerk the active sub clerk. A null or
        // empty name, or a failed lookup, leaves the focus unchanged and rejects.
        if (getCurrentMachineState() != STATE_FOCUS_SETUP)         
            Log.fatal("Next on a master form can only be done in focus setup mode");
        if (getActiveSubClerk() == null)         
            return REJECT;
        // The null sub clerk check above means getFocusField takes its field-panel path here
        // instead of returning null.
        FevField field = getFocusField();
        // Nothing to do when no next focus has been specified
        FevString next = field.getNextFocus();
        if (next == null || next.length() == 0)         
            return REJECT;
        FevField nextField = fevMasterForm.getPossiblyNullFieldFromForm(next);
        // A null lookup result is rejected and the focus stays where it was.
        if (nextField == null)
            return REJECT;
        setActiveSubClerk(nextField.getFieldPanel().getFevClerk());
        return ACCEPT;
    }
    
    protected int actionPrevious(FevEvent fevEvent) {
        // Mirror of actionNext that follows the previous focus name instead of the next one.
        if (getCurrentMachineState() != STATE_FOCUS_SETUP)         
            Log.fatal("Previous on a master form can only be done in focus setup mode");
        if (getActiveSubClerk() == null)
            return REJECT;
        FevField field = getFocusField();
        // Nothing to do when no previous focus has been specified
        FevString previous = field.getPreviousFocus();
        if (previous == null || previous.length() == 0)
            return REJECT;
        FevField previousField = 
            fevMasterForm.getPossiblyNullFieldFromForm(previous);
        if (previousField == null)
            return REJECT;
        setActiveSubClerk(previousField.getFieldPanel().getFevClerk());
        return ACCEPT;
    }
    
    public FevField getFocusField() {
        // Returns null only when no sub clerk is active; an active sub clerk whose panel is not a
        // field panel is logged as fatal before the cast.
        FevClerk fevClerk = getActiveSubClerk();
        if (fevClerk == null)
            return null;
        FevClerkedPanel clerkedPanel = fevClerk.getClerkedPanel();
        if (!(clerkedPanel instanceof FevFieldPanel))         
            Log.fatal("Expecting FevFieldPanel. Found: %s", 
                    clerkedPanel.getClass());
        FevFieldPanel fieldPanel = (FevFieldPanel)clerkedPanel;
        return fieldPanel.getField();
    }

    protected int actionNewForm(FevEvent fevEvent) 
    {
        return REJECT;
    }

    /**
     * Toggles the showing of field outlines.
     */
    public int actionToggleShowOutlines(FevEvent fevEvent) 
    {
        getMasterMainFormPanel().toggleShowOutlinesModes();
        return ACCEPT;
    }

    protected int actionSetupFocus(FevEvent fevEvent) {
        // Handles a click in focus setup. Labels are ignored, button 9829 runs
        // handleClearAllFocusTraversalsClick, and other buttons fall through to the position
        // checks. A click outside the edit rectangle is relayed, and one inside it sets the next
        // focus of the current focus field, returning the code setNextFocus gives.
        FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent(fevEvent);
        FevClerkedPanel clickedClerkedPanel = 
            mouseEvent.getSourceClerkedPanel();
        if (clickedClerkedPanel instanceof FevLabel)             
            return REJECT;
        if (clickedClerkedPanel instanceof FevButton) 
        {
            FevButton button = (FevButton) clickedClerkedPanel;
            if (button.getButtonID() == 9829)             
            {
                getMasterMainFormPanel().handleClearAllFocusTraversalsClick();
                return ACCEPT;
            }
        }
        FevPoint mousePointOnThisPanel =    
            mouseEvent.getCoordinatesForPanel (getMasterMainFormPanel());
        // A null point means the click has no coordinates on this panel, so it is rejected.
        if (mousePointOnThisPanel == null)             
            return REJECT;

        // Clicks outside the edit rectangle are relayed
        if (!getMasterMainFormPanel().getMasterFormEditRectangle().
                contains(mousePointOnThisPanel)) 
            return actionRelay(fevEvent);
        FevField focusField = getFocusField();
        if (focusField == null)             
            return REJECT;
        int rc = 
            getMasterMainFormPanel().
                setNextFocus(focusField);
        return rc;
    }
    
    protected int actionGraphicsSetupStateInput(
            FevEvent fevEvent) 
    {
        // Moves or resizes the focused page graphic format panel from the keyboard. An expanded
        // panel gets the key through actionRelay instead, and each handled key changes either the
        // position or the size by one unit, never both.
        FevInputEvent inputEvent = 
                FevInputEvent.getInputEvent(fevEvent);
        FevGraphicFormatPanel graphicFormatPanel = 
            getMasterMainFormPanel().getCurrentPageGraphicFormatPanelWithFocus();
        if (graphicFormatPanel == null) 
            return REJECT;
        if (graphicFormatPanel.isExpanded()) 
            return actionRelay(fevEvent);
        int inputType = inputEvent.getInputType();
        FevPoint graphicFormatPanelPosition = graphicFormatPanel.getPosition();
        FevDimension  graphicFormatPanelDimension = graphicFormatPanel.getSize();
        FevPoint position = null;
        FevDimension dimension = null;
        // Arrow keys move the panel, shifted arrow keys resize it
        switch(inputType)        {
        case FevInputEvent.INPUT_LEFT:
            position = graphicFormatPanelPosition.translate(-1,0);
            break;
        case FevInputEvent.INPUT_RIGHT:
            position = graphicFormatPanelPosition.translate(1,0);
            break;
        case FevInputEvent.INPUT_UP:
            position = graphicFormatPanelPosition.translate(0,-1);
            break;
        case FevInputEvent.INPUT_DOWN:
            position = graphicFormatPanelPosition.translate(0,1);
            break;
        case FevInputEvent.INPUT_CTL_SHIFT_LEFT:
            dimension = graphicFormatPanelDimension.resize(-1,0);
            break;
        case FevInputEvent.INPUT_CTL_SHIFT_RIGHT:
            dimension = graphicFormatPanelDimension.resize(1,0);
            break;            
        case FevInputEvent.INPUT_CTL_SHIFT_UP:
            dimension = graphicFormatPanelDimension.resize(0,-1);
            break;            
        case FevInputEvent.INPUT_CTL_SHIFT_DOWN:
            dimension = graphicFormatPanelDimension.resize(0,1);
            break;            
        default:
            return REJECT;
        }
        // Fetched for every handled key, although only the move path uses it.
        FevPoint currentEditRectangleLocation = 
            getMasterMainFormPanel().getMasterFormEditRectanglePosition();                
        // The display position is the new position minus the edit rectangle's location; a panel at
        // (100, 50) moved left goes to (99, 50), and with the edit rectangle at (20, 10) its
        // display position becomes (79, 40).
        if (position != null) {
            graphicFormatPanel.setPosition(position);
            graphicFormatPanel.setDisplayPosition(position.translate(
                            -currentEditRectangleLocation.getX(), 
                            -currentEditRectangleLocation.getY()));
        }
        if (dimension != null)              
             graphicFormatPanel.setSize(dimension);    
        // The invalidated area is the panel rectangle grown by 40, which also covers the strip one
        // unit away that a move or shrink just left.
        getMasterMainFormPanel().invalidate(
                    graphicFormatPanel.getPanelRectangle().expand(40));         
        return ACCEPT;
    }

    protected int actionEditStateInput(FevEvent fevEvent) 
    {
        // Copy and paste are checked before the edit focus, so they work even when no field panel
        // has edit focus; only the arrow keys need one. A paste plays a boing sound on success and
        // an error sound on failure.
        FevInputEvent inputEvent = FevInputEvent.getInputEvent(fevEvent);
        int inputType = inputEvent.getInputType();
        FevFieldPanel fieldPanel = getMasterMainFormPanel().getFieldPanelWithEditFocus();
        if (inputType == FevInputEvent.INPUT_COPY)
        {
            return getMasterMainFormPanel().handleFieldCopy();
        }
        else if (inputType == FevInputEvent.INPUT_PASTE)
        {
            FevFieldClipboard clipboard = 
                    getMasterMainFormPanel().getFieldClipboard();
            boolean isPaste = clipboard.pasteCurrentlySelectedMemberToMasterFormPanel();
            if (isPaste) 
            {
                FevSound.playBoingSound();
                return ACCEPT;
            } 
            else 
            {            
                FevSound.playErrorSound();
                return REJECT;
            }
        }
        else if (fieldPanel == null) 
            return REJECT;
        FevPoint fieldCurrentLocation = fieldPanel.getPosition();
        FevPoint fieldNewLocation = null;
        // Each arrow key moves the field one unit; a field at (40, 60) moved up goes to (40, 59).
        // Any other key is rejected without moving anything.
        switch(inputType)
        {
        case FevInputEvent.INPUT_LEFT:
            fieldNewLocation = fieldCurrentLocation.translate(-1,0);
            break;
        case FevInputEvent.INPUT_RIGHT:
            fieldNewLocation = fieldCurrentLocation.translate(1,0);
            break;
        case FevInputEvent.INPUT_UP:
            fieldNewLocation = fieldCurrentLocation.translate(0,-1);
            break;
        case FevInputEvent.INPUT_DOWN:
            fieldNewLocation = fieldCurrentLocation.translate(0,1);
            break;
        default:
            return REJECT;
        }
        fieldPanel.moveToInEditMode(fieldNewLocation);
        // Just make sure the panel is entirely repainted
        getMasterMainFormPanel().invalidate(
                fieldPanel.getPanelRectangle().expand(5));
        
        return ACCEPT;
    }
    
    /**
     * Moving a graphic format by this action is not handled; it always
     * returns -1.
     */
    protected int actionMoveWhenInGraphicSetupState(
            FevEvent fevEvent)
    {
        FevGraphicFormatPanel graphicFormatPanel = 
            getMasterMainFormPanel().getCurrentPageGraphicFormatPanelWithFocus();
        if (graphicFormatPanel == null) 
            return REJECT;
        if (graphicFormatPanel.isExpanded()) 
            return REJECT;
        return REJECT;
    }
    
    /**
     * Handles a click while the form is in graphic setup state.
     */
    protected int actionClickWhenInGraphicSetupState(
            FevEvent fevEvent)     
    {
        // A click on a graphic format panel picks the topmost one under the point whose block
        // group is visible, then passes the click into it if it already has focus, or gives it
        // focus and shows the delete button. Other clicks clear that focus, except on button 9831.
        FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent(fevEvent);
        FevClerkedPanel clickedClerkedPanel = mouseEvent.getSourceClerkedPanel();
        FevSourceInfo sourceInfo = mouseEvent.getSourceInfo();
        // The click point in this panel's coordinates is used only to find the next panel down in
        // the search below.
        FevPoint mousePointInThisPanel = sourceInfo.getCoordinatesForPanel(getMasterMainFormPanel());
        if (clickedClerkedPanel instanceof FevGraphicFormatPanel)  
        {
            FevGraphicFormatPanel graphicFormatPanel = 
                    (FevGraphicFormatPanel) clickedClerkedPanel;
            boolean panelAtClickPoint = false;
            // The loop ends when a panel in a visible group is found, or when no panel is left
            // below the point, in which case the click is rejected.
            while (!panelAtClickPoint)  
            {
                // Skip panels whose block group is not visible and take the
                // panel immediately below the click point instead.
                panelAtClickPoint = 
                    getMasterMainFormPanel().getBlockController().isVisible(graphicFormatPanel.getGroupName());
                if (!panelAtClickPoint) 
                {
                    graphicFormatPanel = 
                        getMasterMainFormPanel().getGraphicFormatPanelImmediatelyBelow(
                                graphicFormatPanel, mousePointInThisPanel);
                    if (graphicFormatPanel == null) 
                        return REJECT;                
                }
            }
            // The panel that already has focus has been clicked again.
            FevGraphicFormatPanel currentlyClickedPanelWithFocus = 
                getMasterMainFormPanel().getCurrentPageGraphicFormatPanelWithFocus();
            // Panels are compared by their graphic format with equals, not by identity.
            if (currentlyClickedPanelWithFocus != null && 
                    graphicFormatPanel.getGraphicFormat().equals(
                            currentlyClickedPanelWithFocus.getGraphicFormat()))
            {
                getMasterMainFormPanel().setDeleteGraphicFormatButtonVisiblity(false);
                // The following method decides whether to pass the click to the sub widgets
                // of the graphic format panel or not.
                return graphicFormatPanel.handleMouseClick();
            }
            else
            {
                
                // do not forward the click to the sub widgets of this graphic format
                // panel.  Just set it to the panel with focus.
                getMasterMainFormPanel().setCurrentPageGraphicFormatPanelWithFocus(
                        graphicFormatPanel);
                getMasterMainFormPanel().setDeleteGraphicFormatButtonVisiblity(true);
                getMasterMainFormPanel().repaint();
            }
            return ACCEPT;
        }
        // Check whether the delete graphic format button has been clicked
        boolean buttonClicked = false;
        // Focus is kept only for button 9831, so the focused graphic panel is still set when
        // handleDeleteGraphicsFormatButtonPress runs below; every other click clears it first.
        if (clickedClerkedPanel instanceof FevButton) 
        {
            FevButton pageGraphicsButton = (FevButton)clickedClerkedPanel;
            buttonClicked = pageGraphicsButton.getButtonID() == 9831; 
        }
        if (!buttonClicked)
        {
            // Clear the focus of the previously focused graphic panel
            getMasterMainFormPanel().setCurrentPageGraphicFormatPanelWithFocus(null);            
        }
        // Repainted on every click that did not land on a graphic format panel, whether or not
        // focus was cleared.
        getMasterMainFormPanel().repaint();                
        if (clickedClerkedPanel instanceof FevButton)
        {
            FevButton pageGraphicsButton = (FevButton)clickedClerkedPanel;
            // Button 9830 hands the click to the whole page graphic format panel: its clerk
            // becomes the active sub clerk of the main panel's clerk, and the panel is made
            // visible before its click handler runs.
            if (pageGraphicsButton.getButtonID() == 9830) 
            {
                FevWholePageGraphicFormatPanel pageGraphicFormatPanel = 
                    getMasterMainFormPanel().getWholePageGraphicFormatPanel();
                getMasterMainFormPanel().setCurrentPageGraphicFormatPanelWithFocus(null);
                getMasterMainFormPanel().getFevClerk().setActiveSubClerk(pageGraphicFormatPanel.getFevClerk());
                pageGraphicFormatPanel.setVisible(true);
                return pageGraphicFormatPanel.handleMouseClick();
            }
            else if (pageGraphicsButton.getButtonID() == 9831)
            {
                getMasterMainFormPanel().handleDeleteGraphicsFormatButtonPress();
            }
            // Buttons other than 9830, including 9831 after its delete handling, are relayed.
            return actionRelay(fevEvent);
        }
        else if (clickedClerkedPanel instanceof FevInputPanel) 
        {
            // An input panel is being used to edit the value of the field
            final FevLayoutReturnInfo info = getMasterMainFormPanel().handleMouseReleasedEvent(mouseEvent);
            if (info == null)
                 return REJECT;
            // Unlike the new-state click, a terminating layout result here gives ACCEPT rather
            // than STATE_EDIT.
            if (info.isTerminateLayout())
            {
                return ACCEPT;
            }            
            FevEditingMessages messages = info.getEditingMessages();
            getMasterMainFormPanel().getMasterForm().putEditingMessagesIntoInstanceProperties(messages);
            if (messages.isValid())                 
            {
                // Some sort of properties changed 
                getMasterMainFormPanel().addToUndoRedoStack();                    
                return ACCEPT;
            }
            FevSound.playErrorSound();
            return REJECT;            
        }
        // Any other click needs coordinates on this panel to be relayed; a null point is rejected.
        FevPoint mousePoint =    
            mouseEvent.getCoordinatesForPanel (getMasterMainFormPanel());
        if (mousePoint == null)
           return REJECT;
        return actionRelay(fevEvent);
    }
    
    private int actionReturnToReportDesigner(FevEvent fevEvent) {
        // Graphic format panels are removed from the page graphics before the panel returns to the
        // report designer, and the set is disposed only after both steps.
        FevPageGraphics pageGraphics = getMasterMainFormPanel().getPageGraphics();
        pageGraphics.removeGraphicFormatPanels();
        getMasterMainFormPanel().returnToReportDesigner();
        FevMasterFormSet masterFormSet = getMasterFormSet();
        getMasterFormSetSelectionPage().disposeDisplayedPanel(masterFormSet);
        return ACCEPT;
    }
    
    private int actionTurnFormOver(FevEvent fevEvent) {
        return ACCEPT;
    }    
    
    private int actionCreateImportTemplate(FevEvent fevEvent) {
        // The import template method's return code is passed back unchanged.
        return  getMasterMainFormPanel().createAndSaveImportTemplate();
    }   
    
    private int actionTranslate(FevEvent fevEvent) {
        return ACCEPT;
    }
    
    /**
     * Results of a mouse scroll
     */
    protected int actionMoveWWhenInShowBackState(FevEvent fevEvent) 
    {
        // The cast runs before either branch, so this action must arrive as a FevCommandEvent or a
        // ClassCastException is thrown.
        FevCommandEvent commandEvent = (FevCommandEvent)fevEvent;
        int eventCommand = fevEvent.getEventCommand();
        // While the panel holds keyboard focus the wheel acts as the arrow keys: up and down
        // become synthetic input events with a space character, handled as show-back input. Page
        // up and page down have no case in this branch and are logged as fatal.
        if (getMasterMainFormPanel().getKeyBoardFocusState(null) != null) {
            // With keyboard focus the wheel acts as the up and down arrow keys
            int inputType = 0;
            switch(eventCommand)        {
            case FevEvent.NAV_VISIBLE_UP :
                inputType = FevInputEvent.INPUT_UP;
                break;
            case FevEvent.NAV_VISIBLE_DOWN :
                inputType = FevInputEvent.INPUT_DOWN;
                break;
            default :
                Log.fatal("Unknown navigation command: %d(%s)", eventCommand,
                        FevEvent.eventCommandDescription(eventCommand));
            }
            FevInputEvent inputEvent = new FevInputEvent(inputType, FevChar.SPACE);
            return actionShowBackStateInput(inputEvent);
        }
        else {
            // Without keyboard focus both wheel directions pass the event's wheel click count
            // unchanged, so the direction comes from that count alone; page up and page down move
            // by a fixed -10 or 10.
            switch(eventCommand) 
            {
            case FevEvent.NAV_VISIBLE_UP :
                getMasterMainFormPanel().moveVisibleItems(
                        commandEvent.getNumberWheelClicks());
                break;
            case FevEvent.NAV_VISIBLE_DOWN :
                getMasterMainFormPanel().moveVisibleItems(
                        commandEvent.getNumberWheelClicks());
                break;
            case FevEvent.NAV_VISIBLE_PAGE_UP :
                // Move up the whole frame
                getMasterMainFormPanel().moveVisibleItems(-10);
                break;
            case FevEvent.NAV_VISIBLE_PAGE_DOWN :
                // Move down the whole frame
                getMasterMainFormPanel().moveVisibleItems(10);
                break;
            default :
                Log.fatal("Unknown navigation command: %d(%s)", eventCommand,
                        FevEvent.eventCommandDescription(eventCommand));
            }
            // The scroll bar thumb is refreshed after every move so it matches the new visible
            // position.
            getMasterMainFormPanel().getScrollBar().updateThumb();
            return ACCEPT;
        }        
    }

    protected int handleChooseColorReply(FevChooseColorLocalRequest colorRequest) 
    {
        // The panel handles the color reply on its own, and its result is returned.
        return getMasterMainFormPanel().handleChooseColorReply(colorRequest);
    }
    
    protected int handlePageGraphicsReply(FevPageGraphicsLocalRequest pageGraphicsRequest) 
    {
    	// Returns STATE_WAITING while the request reports that editing has not ended; once it has
    	// ended, the panel handles the reply before the parent set is made visible again, and the
    	// result is STATE_SHOW_BACK.
    	if (!pageGraphicsRequest.isGraphicsEditingEnded())
        {
    		// Hide the form set while graphics editing goes on
    		FevMasterFormSet parentMasterFormSet = getMasterMainFormPanel().getParentMasterFormSet();
    		parentMasterFormSet.setVisible(false);
    		return STATE_WAITING;
        }
    	else
        {
    		getMasterMainFormPanel().handleReportGraphicsReply(pageGraphicsRequest);
    		FevMasterFormSet parentMasterFormSet = getMasterMainFormPanel().getParentMasterFormSet();
    		parentMasterFormSet.setVisible(true);
    		return STATE_SHOW_BACK;
        }
    }
    
}
