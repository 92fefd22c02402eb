package com.lanrevel.fevgdi.clerk.inputpanel;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutable;
import com.lanrevel.fevgdi.memo.FevMemo;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevInputPanelClerk extends FevClerk
{
    /**
     * State rule table given to this clerk's state machine. Of the action codes listed, only 1100
     * is handled in doAction below. The others are either handled by the superclass or come back
     * as -2, unhandled.
     */
    static FevStateRule rules[] = {
        new FevStateRule(7,
                30006,
                12,
                1100),
        new FevStateRule(7,
                30005,
                7,
                1400),
        new FevStateRule(12,
                60000,
                12,
                5000),
        new FevStateRule(12,
                30006,
                12,
                1100),
        new FevStateRule(12,
                30029,
                12,
                17700),
    };

    public FevInputPanelClerk( FevInputPanel inputPanel )
    {
        super(inputPanel);
        setFevStateMachine(new FevStateMachine(this, rules, this));
        // Start state 7, which clerkStateHasChanged pairs with display mode. The machine is
        // installed on the line above, before the state is forced.
        setMachineStateExplicitly(STATE_DISPLAY);
    }
    private FevInputPanel getInputPanel()
    {
        // Logs fatally if the clerked panel is any other type, before the cast.
        if (!(clerkedPanel instanceof FevInputPanel)) {
            Log.fatal("Expecting FevInputPanel. Found: %s", clerkedPanel.getClass());
        }
        return (FevInputPanel)clerkedPanel;
    }

    /**
     * getName() - Return the name of the clerk
     *
     * @return FevString
     */
    public FevString getName()
    {
        return FevString.format("Input Panel Clerk ");
    }
    /**
     * getDesc() - Return the description of the clerk
     *
     * @return FevString
     */
    public FevString getDesc()
    {
        return FevString.format("Input Panel Clerk");
    }
    /**
     * clerkStateHasChanged(int) - Performs any action necessary when the
     * clerks state changes.  This is called here by the machine state enforcer.
     *
     * @param  previousState - the clerks previous state.
     */
    public void clerkStateHasChanged(int previousState)
    {
        // Only states 12 (data entry mode) and 7 (display mode) are valid here. Any other state is
        // logged as fatal. previousState is not used.
        switch( getCurrentMachineState() )
        {
            case STATE_DATA_ENTRY:
                getInputPanel().setDataEntryMode();
                break;
            case STATE_DISPLAY:
                getInputPanel().setDisplayMode();
                break;
            default:
                Log.fatal("Clerk : "+getDesc()+" Changing to Unknown state " + stateDesc(getCurrentMachineState()));
        }
    }

    /**
     * getDragPanelInfo() - When a mouse left button down is received the enforcer
     * will ask the clerk which panel should be dragged.  The clerks panel must always
     * be returned from this method along with a DragType which describes what type of drag
     * the panel will be going through.
     *
     * @return FevDragPanelInfo - Consisting of the panel that will be
     * dragged along with the type of drag that should be performed.
     */
    public FevDragPanelInfo getDragPanelInfo()
    {
        switch( getCurrentMachineState())
        {
            // In state 7 the drag type depends on the panel: 1 if it reports itself draggable,
            // otherwise 3. State 12 always gives 3.
            case STATE_DISPLAY:
                FevInputPanel inputPanel = getInputPanel();
                if( inputPanel.isDraggable() ) {
                    return new FevDragPanelInfo( clerkedPanel, 1 );
                }
                return new FevDragPanelInfo( clerkedPanel, 3 );
            case STATE_DATA_ENTRY:
                return new FevDragPanelInfo( clerkedPanel, 3 );
            default:
                Log.fatal("Clerk : %s Invalid state for this clerk in getDragPanelInfo(): %s ",
                        getDesc(), stateDesc(getCurrentMachineState()));
        }
        // Reached only after the fatal log for an unknown state.
        return null;
    }
    /**
     * stoppingDrag() - The drag point on the enforcer is being stopped.
     *
     * This method is called from the enforcer when it is stopping a drag point.
     * A clerk can give the panel a chance to get back to a non-drag state.
     */
    protected void stoppingDrag()
    {
        getInputPanel().stoppingDrag();
    }
    /**
     * doAction( int, FevEvent) - Performs the action passed down from the event enforcer.
     *
     * @param action int The action code which has been determined by the event enforcer.
     * @param fevEvent FevEvent The event that is triggering the action
     * @return int The return value from the action
     */
    public int doAction(int action, FevEvent fevEvent)
    {
        // First check in the super class
        int returnValue = super.doAction( action, fevEvent );
        // -2 from the superclass means it did not handle the action. Any other value is its result
        // and is returned unchanged, so the superclass takes precedence over the cases below.
        if( returnValue != UNHANDLED ) {
            return returnValue;
        }
        switch (action)
        {
            case ACTION_CLICK:
                return actionClick(fevEvent);
        }
        return UNHANDLED;
    }
    /**
     * actionClick(FevEvent) - Nothing to do on a click.
     * @param fevEvent
     * @return 0
     */
    private int actionClick( FevEvent fevEvent )
    {
        // A click changes nothing and always reports 0.
        return ACCEPT;
    }
    /**
     * actionHelp(FevEvent) - Display help
     *
     * @param fevEvent FevEvent
     * @return 0
     */
    protected int actionHelp( FevEvent fevEvent )
    {
        return super.actionHelp( fevEvent );
    }
    /**
     * constructAndDisplayHelpMemo() - This method is called when it is time
     * to display a help memo.  The memo is taken from the layoutable parent of the
     * input panel's owner state and displayed on the parent layout clerked panel.
     *
     * @return FevMemo - the displayed memo, or null if there is none.
     */
    public FevMemo constructAndDisplayHelpMemo()
    {
        FevMemo helpMemo = null;

        FevInputPanel inputPanel = getInputPanel();
        // The owner state and its layoutable parent are used without null checks, so an input
        // panel needs both before help is requested.
        FevDIState state = inputPanel.getOwnerState();
        FevLayoutable layoutable = state.getLayoutableParent();
        helpMemo = layoutable.getContextHelpMemo(inputPanel);
        // If there is no memo, nothing is displayed and null is returned.
        if( helpMemo == null ) {
            return null;
        }
        // The memo is shown on the parent layout clerked panel, not on the input panel itself.
        displayHelpMemo( inputPanel.getParentLayoutClerkedPanel(), helpMemo);
        return helpMemo;
    }
}
