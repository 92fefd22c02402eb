/*
 * Acts as the event clerk for a time machine panel. Its state machine stays in STATE_DISPLAY, and
 * its actions cover button pushes, double-clicks and left-button drags. Pushing button 4 or 5
 * while the form design subsystem is in use does not press the button at once; it asks for
 * confirmation instead. The confirmation reply comes back into the same button handler, which
 * unwraps the original push and runs it only if confirmed. The inherited confirmationInProgress
 * flag carries that pending request between the two calls. Double-clicks toggle the scale factor,
 * and drags are refused when they start on a button.
 */
package com.lanrevel.fevgdi.clerk.calendar.timemachine;

import com.lanrevel.fevgdi.calendar.timemachine.FevTimeMachine;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevButtonPushEvent;
import com.lanrevel.fevgdi.event.fevevent.FevConfirmationEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.fevguicomponent.button.FevButton;
import com.lanrevel.fevgdi.graphiclayout.FevGraphicLayoutContainer;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevSourceInfo;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevTimeMachineClerk extends FevClerk
{   
    
//=================================================================================================================================
    // (state, event, next state, action); the clerk only ever lives in state 7
    static FevStateRule[] rules =
    {
        new FevStateRule(7,   30025,                7,  7500),
        new FevStateRule(7,   30026,                7,  7600),
        new FevStateRule(7,   30029,                7,  17700),
        new FevStateRule(7,   30005,                7,  1400),
        new FevStateRule(7,   30007,                7,  16400),

    };
    
//=================================================================================================================================
    public FevTimeMachineClerk(FevTimeMachine timeMachine)
    {
        super(timeMachine);
        FevStateMachine machine = new FevStateMachine(this, rules, this);
        setFevStateMachine(machine);
        setMachineStateExplicitly(STATE_DISPLAY);
    }
    
//=================================================================================================================================
    public FevTimeMachine getTimeMachine()
    {
        // Unlike the fiscal clerks this accessor is public; a panel of another type is reported
        // through Log.fatal with its class before the cast.
        if (!(clerkedPanel instanceof FevTimeMachine))	
            Log.fatal("Expecting FevTimeMachine. Found %s", clerkedPanel.getClass());
        return (FevTimeMachine)clerkedPanel;
    }   
    
//=================================================================================================================================
    @Override
    public FevString getName()
    {
        return new FevString("Time Machine");
    }

//=================================================================================================================================
    @Override
    public FevString getDesc()
    {
        return new FevString("Time machine clerk ");
    }
    
//=================================================================================================================================
    @Override
    public void clerkStateHasChanged(int previousState)
    {
        // When onPageChain() is true, a state change brings the panel to the front of its layer
        // and repaints it; otherwise nothing happens.
        if (onPageChain()) {
        	getTimeMachine().moveToFrontOfCurrentLayer();
        	getTimeMachine().repaint();
        }
    }

//=================================================================================================================================
    @Override
    public boolean specializedAllowsLeftButtonDrag(FevSourceInfo sourceInfo)
    {
        FevClerkedPanel sourcePanel = sourceInfo.getSourceClerkedPanel();
        if ((sourcePanel instanceof FevGraphicLayoutContainer)) {
            FevGraphicLayoutContainer lbl = (FevGraphicLayoutContainer)sourcePanel;
            // A layout container whose button ID is 0 or more counts as a button, so a drag
            // starting on it is refused; an ID of -1 does not.
            if (lbl.getButtonID() >= 0)                                             // Grabbing the button itself
                return false;
            // The parent check refuses drags that start on a container nested directly inside a
            // button container; the parent may be null, so it is checked first.
            if ((lbl.getParentContainer() != null) && lbl.getParentContainer().getButtonID() >= 0) // Grabbing the button itself           
                return false;           
        }
        if ((sourcePanel instanceof FevButton))                                     // Buttons are never dragged
            return false;
        return true;
    }
 
//=================================================================================================================================
    @Override
    public boolean grabLeftButtonDrag()
    {
        // This returns true unconditionally, while specializedAllowsLeftButtonDrag filters drags
        // by their source.
        return true;
    }
    
//=================================================================================================================================   
    @Override
    public int doAction(int action, FevEvent fevEvent)
    {
        int nextState;  
        if ((nextState = super.doAction(action, fevEvent)) != UNHANDLED )	
            return nextState;    	
 
        switch (action)
        {
            case ACTION_DOUBLE_CLICK:                          return actionDoubleClick(fevEvent);
            case ACTION_BUTTON_PUSH:                          return actionButtonPress(fevEvent);
            default:                            return UNHANDLED;                          // Signifies doAction not handle action
        }
    }
 
//=================================================================================================================================
    public int actionButtonPress(FevEvent fevEvent)
    {   
        // Any event that is not a confirmation arriving while a request is pending cancels it: the
        // memo and sub-clerk are cleared, and REJECT is returned without running the new push.
        if (confirmationInProgress && !fevEvent.isConfirmationEvent()) {            // The user did not respond to or acknowledge
            removeConfirmationMemo();                                               // the confirmation request. Remove the
            setActiveSubClerk(null);                                                // confirmation memo
            return  REJECT;
        }
        FevEvent event = fevEvent;
        // A confirmation event wraps the push that asked for it; unwrapping it recovers the
        // original source button and its ID.
        if (fevEvent.isConfirmationEvent()) {                                       // Recover the original button push
            FevConfirmationEvent confirmationEvent = FevConfirmationEvent.getConfirmationEvent(fevEvent);
            event = confirmationEvent.getConfirmeeEvent();
        }
        FevButtonPushEvent buttonPushEvent = FevButtonPushEvent.getButtonPushEvent(event);
        FevButton button = buttonPushEvent.getSourceButton();
        int buttonID = button.getButtonID();
        // Button 4 changes the period, button 5 enters admin mode
        boolean mightBeSetping = ((buttonID == 4) || (buttonID == 5));
        boolean EnteringAdmin = (buttonID == 5); 
        // When the reply arrives, the memo and sub-clerk are cleared first; the button runs only
        // if confirmed, and ACCEPT is returned either way, so declining is not treated as a
        // rejection.
        if (confirmationInProgress) {
            removeConfirmationMemo();
            setActiveSubClerk(null);
            FevConfirmationEvent confirmationEvent = FevConfirmationEvent.getConfirmationEvent(fevEvent);
            if (confirmationEvent.isConfirmed()) {
                getTimeMachine().handleButtonPress(buttonID);
            }
            return ACCEPT;
        }   
        boolean someFormInDesignerMode = (FevLocalMain.getLocalMain().getFevOffice().isFormDesignSubSystemInUse());
        // For example, button 5 with form design in use sets up the admin confirmation and returns
        // without pressing, while the same button with no design in use presses at once; any ID
        // other than 4 or 5 always presses at once.
        if (mightBeSetping && someFormInDesignerMode) {
            if (EnteringAdmin)
                setupConfirmation(getTimeMachine(), "timeMachineEnterAdminModeConfirmation", 7700, event, this);
            else
                setupConfirmation(getTimeMachine(), "timeMachineChangePeriodConfirmation", 7700, event, this);
        } else
            getTimeMachine().handleButtonPress(buttonID);  
        return ACCEPT;
    }

//=================================================================================================================================   
    protected int actionDoubleClick(FevEvent fevEvent)
	{	FevMouseEvent.getMouseEvent(fevEvent);
        // The mouse point is not used; a double-click anywhere toggles the scale factor and is
        // accepted.
        getTimeMachine().toggleScaleFactor();
		return ACCEPT;
	}
    
//=================================================================================================================================   
	@Override
	public boolean isStateStored()
    {
		return true;
	}
}
