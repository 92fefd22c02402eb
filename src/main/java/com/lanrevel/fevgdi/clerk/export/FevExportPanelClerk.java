/*
 * Drives an export panel through new, display and edit states, and turns input, mouse, navigation,
 * undo/redo, rename and close actions into panel calls and result codes. The constructor reads the
 * panel's master form and installs a state machine built from the static rule table. doAction
 * first offers each action to the superclass and handles it here only when that returns UNHANDLED.
 * State changes come back through clerkStateHasChanged, which tells the panel the state it entered
 * and the one it left. Closing a panel in edit mode takes two calls to actionClose, one to open a
 * confirmation and one to handle its answer.
 */
package com.lanrevel.fevgdi.clerk.export;

import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.scrollbar.FevScrollBarClerk;
import com.lanrevel.fevgdi.clerk.selection.FevExportSelectionClerk;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevCommandEvent;
import com.lanrevel.fevgdi.event.fevevent.FevConfirmationEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.fevguicomponent.button.FevButton;
import com.lanrevel.fevgdi.formpanel.FevExportPanel;
import com.lanrevel.fevgdi.formset.FevExportSet;
import com.lanrevel.fevgdi.layout.FevLayoutReturnInfo;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.selection.FevExportSetSelectionPage;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevExportPanelClerk extends FevClerk
{
    /**
     * Master form taken from the panel at construction; only getName and getDesc read it, while
     * the editing paths fetch the form from the panel each time.
     */
    private FevMasterForm exportForm;
    
    public FevExportPanelClerk (FevExportPanel exportPanel)
    {
        super(exportPanel);
        
        exportForm = exportPanel.getMasterForm();
        // The rules table is a static field, so it is already filled in when this runs, even
        // though it is declared at the end of the class.
        setFevStateMachine(new FevStateMachine(this, rules, this));
    }
    
    public FevExportPanel getExportPanel()
    {
        // Checks the panel type before the cast so that a mismatch is reported with the actual
        // class name.
        if (!(clerkedPanel instanceof FevExportPanel))
        {
            Log.fatal("Expecting FevExportPanel found: %s",clerkedPanel.getClassName());
        }
        
        return  (FevExportPanel)clerkedPanel;
    }
    
    public FevExportSelectionClerk getExportSelectionClerk ()
    {
        // The selection clerk sits two levels up, as the manager of this clerk's manager, and must
        // be a FevExportSelectionClerk.
        FevClerk clerk = getManager().getManager();
        
        if (!(clerk instanceof FevExportSelectionClerk))
        {
            Log.fatal("Expecting FevExportSelectionClerk. Found: %s",clerk);
        }
        
        return (FevExportSelectionClerk)clerk;
    }
    
    public FevExportSetSelectionPage getExportSetSelectionPage()
    {
        return getExportSelectionClerk().getExportSetSelectionPage();
    }
    
    public FevExportSet getExportSet()
    {
        return getExportPanel().getParentExportSet();
    }
    
    // **********************************************************************
    // Name, Description, State Related methods
    // **********************************************************************
    public FevString getName()
    {
        return new FevString("ExportPanelClerk:").concat(exportForm.getFormType());
    }

    public FevString getDesc()
    {
        return new FevString("Export Panel Clerk (").concat( exportForm.getFormType(), new FevString(")"));
    }

    public void clerkStateHasChanged(int previousState)
    {
        FevExportPanel exportPanel = getExportPanel();

        // Forwards the new state to the panel along with the state it left. STATE_WAITING gets no
        // panel call, and any other state is logged as fatal.
        switch (getCurrentMachineState())
        {
        case STATE_NEW:
            exportPanel.enterNewState(previousState);
            break;
        case STATE_DISPLAY: 
            exportPanel.enterDisplayState(previousState);
            break;
        case STATE_EDIT:
            exportPanel.enterEditState(previousState);
            break;
        case STATE_WAITING:
            return;
        default: 
            Log.fatal("Clerk : " + getDesc() +
                      " Changing to Unknown state " + FevClerk.stateDesc(getCurrentMachineState()));
        }
    }
    
    public void enterEditState()
    {
        // Sets edit state directly rather than as the result of an action.
        setMachineStateExplicitly(STATE_EDIT);
    }

    // **********************************************************************
    // Overall Flow State Machine methods
    // **********************************************************************
    public boolean canProceedWithChain(FevClerkedPanel sourceClerkedPanel)
    {
        // A chain started from this clerk's own panel never proceeds through it. Otherwise new and
        // edit states let the chain proceed, display stops it, and any other state is logged as
        // fatal and returns false.
        if (sourceClerkedPanel == clerkedPanel)
        {
            return false;
        }
        
        switch (getCurrentMachineState())
        {
            case STATE_NEW : return true;
            case STATE_EDIT : return true;
            case STATE_DISPLAY: return false;
            default: Log.fatal("Clerk : " + getDesc() + 
                    "Unknown state: " +FevClerk.stateDesc(getCurrentMachineState()));
            return false;
        }
    }
    
    
    // **********************************************************************
    // DragPanelInfo
    // **********************************************************************
    
    public FevDragPanelInfo getDragPanelInfo()
    {
        // Each listed state picks a panel and a number, and only the edit and expanded-sub-panel
        // states pass the panel itself. Example: in STATE_NEW the info is (null, 2). A state not
        // listed falls through to the fatal log and yields null.
        switch (getCurrentMachineState())
        {
            case STATE_FOCUS_SETUP:
            case STATE_GRAPHIC_SETUP:
                return new FevDragPanelInfo(null, 3);
            case STATE_NEW:
                return new FevDragPanelInfo(null, 2);
            case STATE_EDIT:
                return new FevDragPanelInfo(clerkedPanel, 2);
            case STATE_DISPLAY :
                return new FevDragPanelInfo(null, 3);
            case STATE_EXPANDED_SUB_PANEL :
                return new FevDragPanelInfo(clerkedPanel, 2);
        }
        
        Log.fatal("Unknown state in getDragPanelInfo() for %s. %d(%s)",
                        getDesc(),getCurrentMachineState(),stateDesc(getCurrentMachineState()));
        
        return null;
    }
    
    // **********************************************************************
    // Overall Input state machine related methods.
    // **********************************************************************
    
    public int doAction(int action, FevEvent fevEvent)
    {
        // Shared actions go to the superclass first. Only its UNHANDLED result falls through to
        // the cases below, and actions not listed here return UNHANDLED again.
        int state = super.doAction(action, fevEvent);
        if (state != UNHANDLED)
            return state;
        
        switch(action)
        {
        case ACTION_CLOSE:
            return actionClose(fevEvent);
            
        case ACTION_INPUT:
            return actionInput(fevEvent);
            
        case ACTION_MOVE:
            return actionMove(fevEvent);
           
        case ACTION_CLICK:
            return actionClick(fevEvent);
            
        case ACTION_UNDO:
        	return actionUndo(fevEvent);
        	
        case ACTION_REDO:
        	return actionRedo(fevEvent);
        	
        case ACTION_CHANGE_FORM_NAME:
            return actionChangeFormName(fevEvent);
            
        }
        return UNHANDLED;
    }

    protected int actionClick(FevEvent fevEvent)
    {
        if (getActiveSubClerk() == null)
        {
            // The fact that this happened means that we were clicked like
            // in a panel blank spot between the widget panels and the buttons.
        	getExportPanel().clearFocus();
            return ACCEPT;
        }
        
        // Only a click on an input panel is handled here. Buttons and scroll bars are passed on
        // through actionRelay, and anything else is logged as fatal and rejected.
        if (getActiveSubClerk().getClerkedPanel() instanceof FevInputPanel)
        {
        	FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent(fevEvent);
            FevLayoutReturnInfo fevReturnInfo = getExportPanel().handleMouseReleasedEvent(mouseEvent);
            
            // When the panel reports that the layout should end, the clerk returns STATE_EDIT
            // without looking at editing messages.
            if (fevReturnInfo.isTerminateLayout())
            {
                return STATE_EDIT;
            }
            
            FevEditingMessages fevEditingMessages = fevReturnInfo.getEditingMessages();
            // Messages are stored on the form before validity is checked, so invalid messages are
            // recorded too.
            getExportPanel().getMasterForm().putEditingMessagesIntoInstanceProperties(fevEditingMessages);

            // A valid edit is pushed onto the undo/redo stack and accepted. An invalid edit is
            // undone if its messages carry an undo, and otherwise plays the error sound; both
            // invalid cases reject.
            if (fevEditingMessages.isValid())
            {
                getExportPanel().addToUndoRedoStack();
                return ACCEPT;
            }
            else
            {
                if (fevEditingMessages.hasUndo())
                {
                    getExportPanel().handleUndoEvent();
                    return REJECT;
                }
                else
                {
                    FevSound.playErrorSound();
                    return REJECT;
                }
            }
        }
        else if (getActiveSubClerk().getClerkedPanel() instanceof FevButton)
        {
            return actionRelay(fevEvent);
        }
        else if ((getActiveSubClerk() instanceof FevScrollBarClerk)) 
        {
            return actionRelay(fevEvent);
        }
        else
        {
            Log.fatal("Expecting an input panel or a button. Found: %s",getActiveSubClerk().getClerkedPanel());
        }

        return REJECT;
    }
    
    protected int actionMove(FevEvent fevEvent)
    {
        // Cast up front, so an event that is not a command event fails here before anything moves.
        FevCommandEvent commandEvent = (FevCommandEvent)fevEvent;
        
        int command = fevEvent.getEventCommand();
        
        switch (command)
        {

        case FevEvent.NAV_VISIBLE_UP:
            // Both wheel directions pass the event's click count unchanged, so the sign of that
            // count sets the direction.
            getExportPanel().moveVisibleItems(commandEvent.getNumberWheelClicks());
            break;
            
        case FevEvent.NAV_VISIBLE_DOWN:
            getExportPanel().moveVisibleItems(commandEvent.getNumberWheelClicks());
            break;
            
        case FevEvent.NAV_VISIBLE_PAGE_UP:
            // Paging moves a fixed ten items, negative for up and positive for down.
            getExportPanel().moveVisibleItems(-10);
            break;
            
        case FevEvent.NAV_VISIBLE_PAGE_DOWN:
            getExportPanel().moveVisibleItems(10);
            break;
            
        default: Log.fatal("Unknown navigation command: %d(%s)",command,FevEvent.eventCommandDescription(command));
                 break;
        }
        
        // Runs after every command, including an unknown one that was only logged, so the thumb
        // follows the current position.
        getExportPanel().getScrollBar().updateThumb();
        
        return ACCEPT;
    }
    
    protected int actionChangeFormName(FevEvent fevEvent)
    {
        // The return value is the only effect: any rename event yields STATE_NEW.
        return STATE_NEW;
    }

    protected int actionInput(FevEvent fevEvent)
    {
        // Old editing messages are cleared first, and the new ones then replace or add to the
        // form's instance properties. The click path puts messages without clearing.
        getExportPanel().getMasterForm().clearEditingMessages();
        
        FevInputEvent fevInput = FevInputEvent.getInputEvent(fevEvent);
        FevEditingMessages fevEditingMessages = getExportPanel().handleInputEvent(fevInput);
        
        getExportPanel().getMasterForm().replaceOrAddEditingMessagesIntoInstanceProperties(fevEditingMessages);
                
        int result;
        // Result codes are 0 for a valid edit, REJECT when invalid messages carry an undo, and -1
        // when they do not and the error sound plays.
        if (fevEditingMessages.isValid()) 
        {
            getExportPanel().addToUndoRedoStack();
            result= 0;
        }
        else
        {
            if (fevEditingMessages.hasUndo())
            {
                getExportPanel().handleUndoEvent();
                return REJECT;
            }
            else
            {
                FevSound.playErrorSound();
                result = -1;
            }
        }
        
        return result;
    }
    
    @Override
    protected int actionClose(FevEvent fevEvent)
    {
        FevExportSet exportSet = getExportSet();
        int panelID = exportSet.getTopMember().getPanelID();
        
        // This is the second call, answering a confirmation opened below. The memo is removed
        // whatever the event is. A non-confirmation event is rejected, a refusal keeps the panel
        // open, and approval disposes it and releases its name reservation.
        if (confirmationInProgress)
        {
        	removeConfirmationMemo();
            if (!fevEvent.isConfirmationEvent())
            {
                return REJECT;
            }
            
            FevConfirmationEvent fevConfirmation = FevConfirmationEvent.getConfirmationEvent(fevEvent);
            if (!fevConfirmation.isConfirmed())
            {
                return ACCEPT;
            }
            else
            {
                getExportSetSelectionPage().disposeDisplayedPanel(exportSet);
                FevExportPanel exportPanel = getExportPanel();
                FevString exportName = exportPanel.getExportStatement().getExportName().getText();
                FevLocalMain.getLocalMain().removeMasterFormNameReservation(exportPanel.getPanelID(),exportName);
                return ACCEPT;
            }
        }
        
        FevExportPanel exportPanel = getExportPanel();
        // Only a panel in edit mode asks for confirmation. This call returns ACCEPT and leaves the
        // panel open until the answer arrives as a later close action.
        if (exportPanel.isEditMode())
        {
        	setupConfirmation(exportPanel,"exportCloseConfirmation",1700, fevEvent, this);
        	return ACCEPT;
        }
        else
        {
            // A panel not in edit mode is disposed at once, with no confirmation.
            getExportSetSelectionPage().disposeDisplayedPanel(exportSet);
        }

        // This line runs after an immediate dispose. Opening the confirmation returns before
        // reaching it, and the confirmed-dispose branch above releases the name itself.
        FevString exportName = exportPanel.getExportStatement().getExportName().getText();
        FevLocalMain.getLocalMain().removeMasterFormNameReservation(exportPanel.getPanelID(),exportName);
        return ACCEPT;
    }
    
    protected int actionUndo(FevEvent fevEvent)
    {
        return getExportPanel().handleUndoEvent();
    }

    protected int actionRedo(FevEvent fevEvent)
    {
        return getExportPanel().handleRedoEvent();
    }

   /**
    * Rule table handed to this clerk's state machine in the constructor; only two rules end in a
    * different state from the one they start in.
    */
   static FevStateRule [] rules =
   {
        // Transitions from the display state
        new FevStateRule(7, 30015, 7, 200),
        new FevStateRule(7, 30017, 10, 100),
        new FevStateRule(7, 30013, 7, 1700),
        
        // Transitions from the new state
        new FevStateRule(11, 30013, 11, 11700),
        new FevStateRule(11, 30006, 11, 1100),
        new FevStateRule(11, 60000, 11, 5000),
        new FevStateRule(11, 30041, 11, 3500),
        new FevStateRule(11, 30042, 11, 3600),
        new FevStateRule(11, 40021, 11, 4200),
        new FevStateRule(11, 40022, 11, 4200),
        new FevStateRule(11, 40023, 11, 4200),
        new FevStateRule(11, 40024, 11, 4200),
        
        // Transitions from the edit state
        new FevStateRule(10, 30029, 10, 6500),
        new FevStateRule(10, 30013, 10, 11700),
        new FevStateRule(10, 30006, 10, 1100),
        new FevStateRule(10, 60000, 10, 5000),
        new FevStateRule(10, 30041, 10, 3500),
        new FevStateRule(10, 30042, 10, 3600),
        new FevStateRule(10, 40021, 10, 4200),
        new FevStateRule(10, 40022, 10, 4200),
        new FevStateRule(10, 40023, 10, 4200),
        new FevStateRule(10, 40024, 10, 4200),
        
        new FevStateRule(22, 30032, 22, 9500),
        new FevStateRule(22, 30033, 7, 9600),
   };
    
}
