/*
 * Acts as the event clerk for the fiscal year grid calendar book page, which also reaches the
 * fiscal year control page through the book page. A click first clears the info memos of both this
 * clerk and the control page's clerk. If a button sub-clerk is active, the click is relayed to it;
 * otherwise the page handles the point. The page's text result picks the outcome: null accepts, an
 * empty string rejects, and any other text raises an error memo before relaying. Button pushes go
 * straight to the page, and the page's return value is the result.
 */
package com.lanrevel.fevgdi.clerk.calendar.fiscal;

import com.lanrevel.fevgdi.calendar.fiscal.FevFiscalYearGridCalendarBookPage;
import com.lanrevel.fevgdi.clerk.FevButtonClerk;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevButtonPushEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevFiscalYearGridCalendarBookPageClerk extends FevClerk {
    
//=================================================================================================================================
    // (state, event, next state, action); the clerk only ever lives in state 7
    static FevStateRule[] rules =
    {
        new FevStateRule(7,   30006,               7,  1100),
        new FevStateRule(7,   30025,               7,  7500),
        new FevStateRule(7,   30026,               7,  7600),
        new FevStateRule(7,   30029,               7,  7700)

    };
    
//=================================================================================================================================
    public FevFiscalYearGridCalendarBookPageClerk(FevFiscalYearGridCalendarBookPage fevFiscalYearGridCalendarBookPage)
    {
        super(fevFiscalYearGridCalendarBookPage);
        FevStateMachine machine = new FevStateMachine(this, rules, this);
        setFevStateMachine(machine);
        setMachineStateExplicitly(STATE_DISPLAY);    
    }

//=================================================================================================================================
    private FevFiscalYearGridCalendarBookPage getFiscalYearGridBookPage()
    {
        // A clerked panel of any other type is reported through Log.fatal with its class, and the
        // cast below follows that call.
        if (!(clerkedPanel instanceof FevFiscalYearGridCalendarBookPage))
            Log.fatal("Expecting FevFiscalYearGridCalendarBookPage found %s", clerkedPanel.getClass());
        return (FevFiscalYearGridCalendarBookPage)clerkedPanel;  
    }
    
//=================================================================================================================================
    @Override
    public FevString getName()
    {
        return new FevString("FevFiscalYearGridCalendarBookPageClerk: ");
    }

//=================================================================================================================================
    @Override
    public FevString getDesc()
    {
        return new FevString("Fiscal Year Grid Calendar Book Page Clerk ");
    }

//=================================================================================================================================   
    @Override
    public void clerkStateHasChanged(int previousState)
    {
        int stateToTest = getCurrentMachineState();
        // Only STATE_DISPLAY is accepted; any other state is logged as fatal with its description.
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
        // Shared actions are tried in the superclass first; only an UNHANDLED result falls through
        // to the switch.
        if ((nextState = super.doAction(action, fevEvent)) != UNHANDLED )	
            return nextState;    	
 
        switch (action)
        {
            case ACTION_CLICK:                          	return actionClick(fevEvent);
            case ACTION_BUTTON_PUSH:                              return actionButtonPush(fevEvent);
            default:                            	return UNHANDLED;
        }
    }

//=================================================================================================================================
    protected int actionClick(FevEvent fevEvent)
    {
        FevMouseEvent fms = FevMouseEvent.getMouseEvent(fevEvent);
        removeMemos();
        // With a button sub-clerk active, the click is relayed to it and the page's own click
        // handling is skipped entirely.
        if (getActiveSubClerk() instanceof FevButtonClerk)
            return actionRelay(fevEvent);
        
        FevString result = getFiscalYearGridBookPage().handleMouseClick(fms.getMousePoint());
        // The result has three outcomes: null gives ACCEPT, a length of 0 gives REJECT, and any
        // longer text, even a single character, shows the error memo and then relays the event.
        if (result == null)
            return ACCEPT;
        if (result.length() == 0)
            return REJECT;
        // The returned text is not passed on; the memo is built from the page and the key
        // "FiscalYearCalendarErrorMemo".
        constructAndDisplayInfoMemo(getFiscalYearGridBookPage(), "FiscalYearCalendarErrorMemo");
        return actionRelay(fevEvent);
    }

//=================================================================================================================================
    private void removeMemos()
    {
        removeInfoMemo();
        // The control page's clerk owns its own info memo, so it is cleared as well; otherwise a
        // memo on the control page would stay up after a click on the grid.
        getFiscalYearGridBookPage().getFiscalYearControlPage().getFevClerk().removeInfoMemo();
    }

//=================================================================================================================================
    private int actionButtonPush(FevEvent fevEvent)
    {
        // The page's handleButtonPush result is returned unchanged as the next state or outcome.
        FevButtonPushEvent buttonPushEvent = FevButtonPushEvent.getButtonPushEvent(fevEvent);
        return getFiscalYearGridBookPage().handleButtonPush(buttonPushEvent);
    }

}
