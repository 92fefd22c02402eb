package com.lanrevel.fevgdi.clerk.pagegraphicformatpanel;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.resizehandle.FevGraphicResizeHandle;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevGraphicResizeHandleClerk extends FevClerk
{
    /**
     * No state rules are given to the machine. The constructor forces start state 3.
     */
    static FevStateRule[] rules = {};

    public FevGraphicResizeHandleClerk(FevGraphicResizeHandle clerkedPanel)
    {
        super(clerkedPanel);
        setFevStateMachine(new FevStateMachine(this, rules, this));
        setMachineStateExplicitly(STATE_ACTIVE);
    }

    public FevGraphicResizeHandle getResizeHandle()
    {
        // Logs fatally if the clerked panel is not a FevGraphicResizeHandle, before the cast.
        if (!(clerkedPanel instanceof FevGraphicResizeHandle)) {
            Log.fatal("Expecting FevGraphicResizeHandle found %s", clerkedPanel.getClass());
        }
        return (FevGraphicResizeHandle)clerkedPanel;
    }

    /**
     * getName() - Return the name of the clerk
     *
     * @return FevString
     */
    public FevString getName()
    {
        return new FevString("GraphicResizeHandleClerk");
    }
    /**
     * getDesc() - Return the description of the clerk
     *
     * @return FevString
     */
    public FevString getDesc()
    {
        return new FevString("Graphic Resize Handle Clerk.");
    }
    /**
     * getDragPanelInfo() - When a mouse left button down is received the enforcer
     * will ask the clerk which panel should be dragged.  The clerks panel must always
     * be returned from this method along with a DragType which describes what type of drag
     * the panel will be going through.
     *
     * @return dragInfo - Consisting of the panel that will be
     * dragged along with the type of drag that should be performed.
     */
    public FevDragPanelInfo getDragPanelInfo()
    {
        // Always drag type 1, whatever the state.
        return new FevDragPanelInfo( clerkedPanel, 1 );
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
        // The superclass is the only handler. Its result is returned unless it is -2, and the
        // empty switch leaves -2 for every action it declines.
        if( returnValue != UNHANDLED ) {
            return returnValue;
        }
        switch (action)
        {
        }
        return UNHANDLED;
    }
}
