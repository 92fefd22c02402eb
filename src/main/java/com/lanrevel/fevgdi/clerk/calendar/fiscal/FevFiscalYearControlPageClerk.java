/*
 * Acts as the event clerk for a fiscal year control page. It builds a state machine from the
 * static rule table, forces it into STATE_DISPLAY, and routes the actions that machine fires
 * through doAction. The inherited doAction gets the first chance at every action. Only actions it
 * returns as UNHANDLED reach this class's click and double-click handlers. Those handlers clear
 * the info memo and pass the mouse point to the page, and whatever the page returns becomes the
 * result handed back to the state machine.
 */
package com.lanrevel.fevgdi.clerk.calendar.fiscal;

import com.lanrevel.fevgdi.calendar.fiscal.FevFiscalYearControlPage;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevFiscalYearControlPageClerk extends FevClerk {
    
//=================================================================================================================================
    // (state, event, next state, action); the clerk only ever lives in state 7
    static FevStateRule[] rules =
    {
        new FevStateRule(7,   30007,              7,  6400),
        new FevStateRule(7,   30006,              7,  1100),
        new FevStateRule(7,   30025,              7,  7500),
        new FevStateRule(7,   30026,              7,  7600),

    };
    
//=================================================================================================================================
    public FevFiscalYearControlPageClerk(FevFiscalYearControlPage fiscalYearControlPage)
    {
        super(fiscalYearControlPage);
        // The clerk is passed to the machine in two argument positions; after the machine is
        // installed the state is forced to STATE_DISPLAY, the only state clerkStateHasChanged
        // accepts.
        FevStateMachine machine = new FevStateMachine(this, rules, this);
        setFevStateMachine(machine);
        setMachineStateExplicitly(STATE_DISPLAY);    
    }

//=================================================================================================================================
    private FevFiscalYearControlPage getFevFiscalYearControlPage()
    {
        // clerkedPanel is inherited from FevClerk; a panel of any other type is reported through
        // Log.fatal with its class name, and the cast below follows that call.
        if (!(clerkedPanel instanceof FevFiscalYearControlPage))
            Log.fatal("Expecting FevFiscalYearControlPage found %s", clerkedPanel.getClass());
        return (FevFiscalYearControlPage)clerkedPanel;
    }
    
//=================================================================================================================================
    @Override
    public FevString getName()
    {
        return new FevString("FevFiscalYearControlPageClerk: ");
    }

//=================================================================================================================================
    @Override
    public FevString getDesc()
    {
        return new FevString("Fiscal Year Control Page Clerk ");
    }

//=================================================================================================================================   
    @Override
    public void clerkStateHasChanged(int previousState)
    {
        int stateToTest = getCurrentMachineState();
        // STATE_DISPLAY is the only state accepted, and its empty branch does nothing; any other
        // state is logged as fatal together with the clerk description and the state's
        // description.
        if (stateToTest == STATE_DISPLAY)
            ;
        else
            Log.fatal("Clerk : " + getDesc() + " Changing to Unknown state " + stateDesc(getCurrentMachineState()));
    }
    
//=================================================================================================================================   
    @Override
    public int doAction(int action, FevEvent fevEvent)
    {
        int nextState;  
        // The superclass handles shared actions first; any result other than UNHANDLED is returned
        // as the next state unchanged, so the switch only sees actions the base class declined.
        if ((nextState = super.doAction(action, fevEvent)) != UNHANDLED )	
            return nextState;    	
 
        switch (action)
        {
            case ACTION_CLICK:                          return actionClick(fevEvent);
            case ACTION_DOUBLE_CLICK:                          return actionDoubleClick(fevEvent);
            // Returning UNHANDLED tells the caller this clerk did not act on the action.
            default:                            return UNHANDLED;
        }
    }

//=================================================================================================================================
    protected int actionDoubleClick(FevEvent fevEvent)
    {
        FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent(fevEvent);
        // The info memo is removed before the page gets the point, so a memo left by an earlier
        // action does not stay on screen.
        removeInfoMemo();   
        return getFevFiscalYearControlPage().handleMouseDoubleClick(mouseEvent.getMousePoint());
    }

//=================================================================================================================================
    protected int actionClick(FevEvent fevEvent)
    {
        FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent(fevEvent);
        removeInfoMemo();   
        return getFevFiscalYearControlPage().handleMouseDoubleClick(mouseEvent.getMousePoint());
    }
}
