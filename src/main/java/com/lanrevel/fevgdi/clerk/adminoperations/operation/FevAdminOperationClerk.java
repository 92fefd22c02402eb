package com.lanrevel.fevgdi.clerk.adminoperations.operation;

import com.lanrevel.database.common.request.central.FevPersistentLockCentralRequest;
import com.lanrevel.database.common.request.local.FevCloseSessionLocalRequest;
import com.lanrevel.database.common.request.local.management.FevChooseFileLocalRequest;
import com.lanrevel.database.common.request.local.management.FevGetAccountRestorePointListLocalRequest;
import com.lanrevel.fevgdi.adminoperations.FevAdminOperationsSelector;
import com.lanrevel.fevgdi.adminoperations.operations.FevAdminOperation;
import com.lanrevel.fevgdi.adminoperations.operations.FevAdminOperationActivateAccount;
import com.lanrevel.fevgdi.adminoperations.operations.FevAdminOperationCancelAccount;
import com.lanrevel.fevgdi.adminoperations.operations.FevAdminOperationChangeContactInfo;
import com.lanrevel.fevgdi.adminoperations.operations.FevAdminOperationChangeSecurityLevel;
import com.lanrevel.fevgdi.adminoperations.operations.FevAdminOperationInstallFormKit;
import com.lanrevel.fevgdi.adminoperations.operations.FevAdminOperationOrganizationAssets;
import com.lanrevel.fevgdi.adminoperations.operations.FevAdminOperationPurchaseUSBKey;
import com.lanrevel.fevgdi.adminoperations.operations.FevAdminOperationSaveRestore;
import com.lanrevel.fevgdi.adminoperations.operations.FevAdminOperationToggleFormDesignMode;
import com.lanrevel.fevgdi.adminoperations.operations.FevAdminOperationUpdateCreditCardInfo;
import com.lanrevel.fevgdi.clerk.FevButtonClerk;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.inputpanel.FevInputPanelClerk;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevButtonPushEvent;
import com.lanrevel.fevgdi.event.fevevent.FevConfirmationEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.event.fevevent.FevManagementRequestFinishedEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.fevguicomponent.button.FevButton;
import com.lanrevel.fevgdi.layout.FevLayoutReturnInfo;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

/**
 * Clerk for one admin operation panel. It uses machine states 7 (display), 26 (expanded) and 22
 * (waiting), but the rule table only has rules for states 7 and 26.
 */
public class FevAdminOperationClerk extends FevClerk
{
    // Each rule: current state, event command, next state, action.
    static FevStateRule [] rules =
    {
        new FevStateRule(7,     30025,  7,      7500),
        new FevStateRule(7,     30026,  7,      7600),
        new FevStateRule(7,     30029,  7,      7700),
        new FevStateRule(7,     30006,  7,      1100),
        new FevStateRule(26,    30006,  26,     1100),
        new FevStateRule(26,    60000,  26,     5000),
        new FevStateRule(26,    30029,  26,     17700),
        new FevStateRule(26,    30033,  26,     19600),
        new FevStateRule(26,    30043,  26,     19800),
    };

    /**
     * The state machine must be installed before the explicit state set, which runs against it.
     * The clerk starts in display state 7.
     */
    public FevAdminOperationClerk(FevAdminOperation adminOperation)
    {
        super(adminOperation);   
        
        // Define the state machine.
        setFevStateMachine(new FevStateMachine(this, rules, this));
        
        // The initial state is display.
        setMachineStateExplicitly(STATE_DISPLAY);        
    }
    
    /**
     * Every handler below goes through this accessor. If Log.fatal returns, the cast on the return
     * line still throws ClassCastException.
     */
    public FevAdminOperation getAdminOperation()
    {
        if (!(clerkedPanel instanceof FevAdminOperation))
            Log.fatal("Expecting FevAdminOperation. Found %s",
                                        clerkedPanel.getClass());
        
        return (FevAdminOperation) clerkedPanel;
    }
    
    @Override
    public FevString getName()
    {
        return new FevString("AdminOperationClerk");
    }

    @Override
    public FevString getDesc()
    {
        return new FevString("Admin operation clerk ");
    }
    
    /**
     * This runs on every state change, including re-entering the same state, so the enter methods
     * may see previousState equal to the current state.
     */
    @Override
    public void clerkStateHasChanged(int previousState)
    {
        // If the clerk is on page chain, bring FevAdminOperation to the front layer and 
        // repaint.
        if (onPageChain())
        {
            // Off the page chain, the panel is neither brought forward nor repainted before
            // entering the state. The final repaint runs in both cases.
            getAdminOperation().moveToFrontOfCurrentLayer();
            getAdminOperation().repaint();
        }        
        
        // Entering current state. We allow entering of the current state.
        switch(getCurrentMachineState())
        {
            case STATE_WAITING:
                getAdminOperation().enterWaitingState(previousState);
                break;
            case STATE_DISPLAY:
                getAdminOperation().enterDisplayState(previousState);
                break;
            case STATE_EXPANDED:
                getAdminOperation().enterExpandedState(previousState);
                break;
            // Any state other than 22, 7 or 26 is fatal.
            default:    // Unknown state
                Log.fatal("Clerk : " + getDesc() + " Changing to Unknown state " +
                                           FevClerk.stateDesc(getCurrentMachineState()));                
        }  
        
        // Complete rendering.
        getAdminOperation().repaint();               
    }
    
    @Override
    public int doAction(int action, FevEvent fevEvent)
    {
        // Call my super class to perform base actions.
        int ret = super.doAction(action, fevEvent);
        // -2 means the super class did not handle the action, and only then is the local switch
        // tried. An action handled by the super class never reaches the cases below.
        if (ret != UNHANDLED)
            return ret;

        // Perform actions based on my command.
        switch (action)
        {
            // Actions you handle.
        case 1107:
            return actionClickWhenInDisplayState(fevEvent);
            
        case 1126:
            return actionClickWhenInExpandedState(fevEvent);

        case ACTION_INPUT:
            return actionInput(fevEvent);
            
        case ACTION_BUTTON_PUSH:
            return actionButtonPress(fevEvent);

            // Unknown action.
        default:
            // Returning -2 passes the action on as unhandled. This covers the rule actions 7500,
            // 7600, 1100, 17700, 19600 and 19800, none of which has a case here.
            return UNHANDLED;
        }
    }
    
    /**
     * Action 7700 arrives twice for a guarded purchase. The first time is the button press itself.
     * The second time is the confirmation reply, because setupConfirmation is handed 7700 and this
     * clerk. The confirmationInProgress check tells the two apart, so it must stay first.
     */
    public int actionButtonPress(FevEvent fevEvent)
    {
        // Handle return codes from confirmation memos if they are in progress.
        if (confirmationInProgress)
        {
            // The memo and sub-clerk are cleared before the event is checked, so a wrong event or
            // a cancel still closes the memo.
            removeConfirmationMemo();
            setActiveSubClerk(null);
    
            // Verify that it was a confirmation event.
            if (!fevEvent.isConfirmationEvent())  // This should be a confirmation event.
                return -1;
    
            // Check to see if it was the OK button.
            FevConfirmationEvent confirmationEvent = FevConfirmationEvent.getConfirmationEvent(fevEvent);
            // A cancel returns 0 and the wrapped press is dropped.
            if (!confirmationEvent.isConfirmed())
                return 0;
            
            // Forward the wrapped button press to the admin operation.
            FevButtonPushEvent buttonPushEvent = FevButtonPushEvent.getButtonPushEvent(confirmationEvent.getConfirmeeEvent());
            // Forwards the original button push wrapped in the confirmation, so handleButtonPress
            // gets the guarded button's ID (13001) only after OK.
            FevAdminOperation cloudCentralDepartment = getAdminOperation();
            FevButton button = buttonPushEvent.getSourceButton();
            return cloudCentralDepartment.handleButtonPress(button.getButtonID());
        }
        else
        {
            // Check for presses of buttons in the purchase dialog.
            FevButtonPushEvent buttonPushEvent = FevButtonPushEvent.getButtonPushEvent(fevEvent);
            // Only button 13001 on a FevAdminOperationPurchaseUSBKey is guarded. Every other press
            // goes straight to the operation. fevEvent is assumed to be a button push event here.
            if ((getAdminOperation() instanceof FevAdminOperationPurchaseUSBKey) && 
                 (buttonPushEvent.getSourceButton().getButtonID() == 13001))
            {
                // Set up a confirmation memo for the purchase USB key operation.
                setupConfirmation(getAdminOperation(), "ConfirmUSBPurchaseMemo", 
                                  7700, fevEvent, this);
                return 0;
            }

            // Pass the button through to the current admin operation.
            else
            {
                FevAdminOperation cloudCentralDepartment = getAdminOperation();
                FevButton button = buttonPushEvent.getSourceButton();
                return cloudCentralDepartment.handleButtonPress(button.getButtonID());
            }
        }
    }
    
    // User clicked on an operation. Expand the operation if it is active.
    public int actionClickWhenInDisplayState(FevEvent fevEvent)
    {
        FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent(fevEvent);
        FevPanel panel = mouseEvent.getSourcePanel();
        
        // If the panel is part of a department door, make the department active.
        int stateChange = 0;
        if (panelIsPartOfDepartmentDoor(panel))
        {
            FevAdminOperation department = getDepartmentOfPanel(panel);
            
            // If this department is active, switch to the expanded state.
            if (department.isActive())
                stateChange = STATE_EXPANDED;
        }
        
        // Invalidate all buffers since selecting an office might change a lot of displays on a
        // selection screen.
        FevLocalMain.getLocalMain().getFevOffice().invalidateAllOffScreenBuffers();
        // Returns 26 to expand only when the click landed inside an active operation. Otherwise it
        // returns 0. The off-screen buffers are invalidated either way.
        return stateChange;
    }
    
    // If the panel is part of a department door, returns true.
    public boolean panelIsPartOfDepartmentDoor(FevPanel panel)
    {
        return getDepartmentOfPanel(panel) != null;
    }
    
    // If the panel is part of a department door, returns the department, otherwise returns null.
    public FevAdminOperation getDepartmentOfPanel(FevPanel panel)
    {
        // Trace back through panel's ancestors till we find either FevOffice, 
        // FevAdminOperationsSelector or FevAdminOperation.
        FevPanel testPanel = panel;
        // Walks up from the clicked panel itself, and the nearest enclosing FevAdminOperation
        // wins, even when it sits inside a selector. The loop ends only at an operation, a
        // selector or an office, so the panel must have one of these as an ancestor. A null parent
        // would make the isFevOffice call throw NullPointerException.
        while (true)
        {
            // If it is a department, we found it. Return it.
            if (testPanel instanceof FevAdminOperation)
                return (FevAdminOperation) testPanel;

            // If it isn't a department and it is a FevOffice or FevAdminOperationsSelector, 
            // the clicked item is not part of a department door.
            else if ((testPanel instanceof FevAdminOperationsSelector) ||
                     testPanel.isFevOffice()) 
                return null;

            // Otherwise, look at the parent.
            testPanel = testPanel.getFevGDIParent();
        }
    }
    
    // Clicked somewhere in a department.
    protected int actionClickWhenInExpandedState(FevEvent fevEvent)
    {
        FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent(fevEvent);       
        int stateChange = 0;
        // The active sub-clerk decides the outcome. An input panel stores the data and stays
        // expanded, a button clerk relays the event, and no sub-clerk gives 0.
        FevClerk activeSubClerk = getActiveSubClerk();
        
        // Mouse released within an inputPanel. Store the data and relayout if needed.
        if (activeSubClerk instanceof FevInputPanelClerk)
        {
            FevLayoutReturnInfo layoutReturnInfo = getAdminOperation().handleMouseReleasedEvent(mouseEvent);

            // If the inputs are not valid, relayout to show the editing messages.
            FevEditingMessages editingMessages = layoutReturnInfo.getEditingMessages();
            if (!editingMessages.isValid())
                getAdminOperation().relayoutContainer(editingMessages);
            
            // Stays in state 26 even when the input is invalid. The relayout above only shows the
            // editing messages.
            stateChange = STATE_EXPANDED;
        }
        
        // Clicked on something else.
        else if (activeSubClerk instanceof FevButtonClerk)
            stateChange = actionRelay(fevEvent);
        else if (activeSubClerk == null)
            stateChange = 0;
        else
        {
            Log.fatal("Expecting FevInputPanelClerk. Found: %s",
                                        activeSubClerk.getClass());
            // Only reached if Log.fatal returns.
            stateChange = -1;
        }
        
        // Invalidate all buffers since selecting an office might change a lot of displays on a
        // selection screen.
        FevLocalMain.getLocalMain().getFevOffice().invalidateAllOffScreenBuffers();        
        return stateChange;
    }

    
    @Override
    protected int actionInput(FevEvent fevEvent)
    {
        if (fevEvent.getEventCommand() == FevEvent.NAV_NEXT)
        {
        // Nothing to do here. Put a breakpoint at this location in the code to catch string input.
        }
        
        // Handle the input and relayout.
        FevInputEvent inputEvent = FevInputEvent.getInputEvent(fevEvent);
        // The relayout runs whether or not the input is valid. Only the return differs: 0 for
        // valid, -1 for invalid.
        FevEditingMessages editingMessages = getAdminOperation().handleInputEvent(inputEvent);
        
        // Relayout.
        getAdminOperation().relayoutContainer(editingMessages);
        
        // Send back state change indicating whether processing was successful.
        if (editingMessages.isValid())
            return ACCEPT;
        else
            return REJECT;
    }
    
    @Override
    protected int actionHelp(FevEvent fevEvent)
    {
        FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent(fevEvent);
        
        // If the panel is an inputPanel, forward it to the clerk for the inputPanel.
        if (getCurrentMachineState() == STATE_EXPANDED)
        {
            // Help goes to an input panel's own clerk only in expanded state 26. Everything else
            // falls back to the super class.
            if (mouseEvent.getSourceClerkedPanel() instanceof FevInputPanel)
                return mouseEvent.getSourceClerkedPanel().getFevClerk().doContextHelpAction(fevEvent);
        }
        
        // Call my super class to handle the request.
        return super.actionHelp(fevEvent);
    }    
    
    @Override
    public boolean isStateStored()
    {
        // Returning true marks this clerk's state as stored, so the admin operation view is
        // restored.
        return true;    // Make sure the current view of adminOperations is restored.
    }
    
    /////////////////////////////////////////////////////////////////////////
    // Management request.
    /////////////////////////////////////////////////////////////////////////
    @Override
    protected int handleManagementRequestFinished(FevManagementRequestFinishedEvent managementRequestFinishedEvent)
    {
        FevAdminOperation cloudCentralOperation = getAdminOperation();
        int operationType = cloudCentralOperation.getOperationType();
        boolean succeeded = false;
        // Each case casts to the subclass that matches the operation type. If the type and class
        // disagree, the cast throws ClassCastException.
        switch(operationType)
        {
            case 1000:
                FevAdminOperationActivateAccount cloudCentralActivationOperation = 
                                    (FevAdminOperationActivateAccount) cloudCentralOperation;
                succeeded = cloudCentralActivationOperation.handleActivationReturnCode(managementRequestFinishedEvent);
                break;

            case 1001:
                FevAdminOperationCancelAccount cloudCentralCancellationOperation = 
                                                    (FevAdminOperationCancelAccount) cloudCentralOperation;
                succeeded = cloudCentralCancellationOperation.handleCancellationReturnCode(managementRequestFinishedEvent);
                break;

            case 1002:
                FevAdminOperationChangeContactInfo cloudCentralContactInfoOperation = 
                                   (FevAdminOperationChangeContactInfo) cloudCentralOperation;
                succeeded = cloudCentralContactInfoOperation.handleChangeContactInfoReturnCode(managementRequestFinishedEvent);
                break;

            case 1003:
                FevAdminOperationPurchaseUSBKey cloudCentralPurchasingOperation = 
                                          (FevAdminOperationPurchaseUSBKey) cloudCentralOperation;
                succeeded = cloudCentralPurchasingOperation.handlePurchasingReturnCode(managementRequestFinishedEvent);
                break;

            case 1004:
                FevAdminOperationChangeSecurityLevel cloudCentralSecurityOperation = 
                                                            (FevAdminOperationChangeSecurityLevel) cloudCentralOperation;
                succeeded = cloudCentralSecurityOperation.handleUpdateSecurityInfoReturnCode(managementRequestFinishedEvent);
                break;
                
            case 1005:
                FevAdminOperationSaveRestore restorePointOperation = 
                                                        (FevAdminOperationSaveRestore) cloudCentralOperation;
                succeeded = restorePointOperation.handleManagementRequestFinishedEvent(managementRequestFinishedEvent);
                break;
                
            // The access control operation doesn't use management requests, so if we receive this,
            // complain.
            case 1008:
                // Type 1008 has no management request handler, so a reply for it is fatal.
                Log.fatal("Access control operation doesn't use management requests.");
                break;
                
            case 1007:
                FevAdminOperationInstallFormKit formKitOperation = 
                                        (FevAdminOperationInstallFormKit) cloudCentralOperation;
                succeeded = formKitOperation.handleManagementRequestFinishedEvent(managementRequestFinishedEvent);
                break;
                   
            case 1011:
                FevAdminOperationUpdateCreditCardInfo updateCreditCardInfoOperation = 
                                (FevAdminOperationUpdateCreditCardInfo) cloudCentralOperation;
                succeeded = updateCreditCardInfoOperation.handleAccountCCUpdateRequest(managementRequestFinishedEvent);
                break;
                
            default:
                Log.fatal("Unknown operation type: %d", 
                                            operationType);
        }
        
        // Returns 0 whatever the type-specific handler reported.
        return 0;
    }
    
    
    @Override
    protected int handleGetAccountRestorePointListReply(FevGetAccountRestorePointListLocalRequest req)
    {
        // The restore point list reply is accepted with no action.
        return 0;
    }    
    
    /////////////////////////////////////////////////////////////////////////
    // Choose file replies
    /////////////////////////////////////////////////////////////////////////
    @Override
    public int handleChooseFileReply(FevChooseFileLocalRequest chooseFileRequest)
    {
        FevAdminOperation cloudCentralOperation = getAdminOperation();
        int operationType = cloudCentralOperation.getOperationType();
        // Only type 1012 expects a choose file reply. Every other listed type is fatal, as is any
        // unknown type.
        switch(operationType)
        {       
            case 1000:
            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 1005:
            case 1008:
            case 1007:
            case 1011:
                Log.fatal("Admin operation: %d. Should not get a choose file reply.", 
                                            operationType);
                break;
                
            case 1012:
                // The cast relies on type 1012 always being a FevAdminOperationOrganizationAssets.
                FevAdminOperationOrganizationAssets adminOperationOrganizationAssets = (FevAdminOperationOrganizationAssets) cloudCentralOperation;
                adminOperationOrganizationAssets.handleChooseFileAssignmentFinished(chooseFileRequest);
                break;
                
            default:
                Log.fatal("Unknown operation type: %d", 
                                            operationType);
        }
        return ACCEPT;
    }

    @Override
    protected int handleLocalCloseSessionReply(FevCloseSessionLocalRequest closeSessionLocalRequest)
    {
        // A close session reply needs no action here.
        return ACCEPT;    // Dummy return.
    }
    
    /////////////////////////////////////////////////////////////////////////
    // Locking Requests
    /////////////////////////////////////////////////////////////////////////
    @Override
    protected int handlePersistentLockReply(FevPersistentLockCentralRequest persistentLockRequest)
    {
        // This should never be called. Warn the developer if it is.
        Log.fatal("handlePersistentLockReply should not be called");        
        
        // Get the cloud central department.
        FevAdminOperation cloudCentralDepartment = getAdminOperation();
        // The type check and cast only run if Log.fatal above returns.
        if (!(cloudCentralDepartment instanceof FevAdminOperationToggleFormDesignMode))
            Log.fatal("Expecting FevAdminOperationToggleFormDesignMode found: %s",
                                        cloudCentralDepartment.getClassName());
        FevAdminOperationToggleFormDesignMode formDesignDepartment = 
                        (FevAdminOperationToggleFormDesignMode) cloudCentralDepartment;
        
        // Always returns -1.
        return REJECT;
    }
    
}
