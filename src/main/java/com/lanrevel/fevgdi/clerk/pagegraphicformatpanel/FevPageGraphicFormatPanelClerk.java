package com.lanrevel.fevgdi.clerk.pagegraphicformatpanel;

import com.lanrevel.database.common.request.local.management.FevChooseColorLocalRequest;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.inputpanel.FevInputPanelClerk;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.formpanel.FevMasterFormPanel;
import com.lanrevel.fevgdi.graphicformatpanel.FevGraphicFormatPanel;
import com.lanrevel.fevgdi.layout.FevLayoutReturnInfo;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

/**
 * The FevPageGraphicFormatPanelClerk class handles the state changes,
 * event handling and drag routing of the FevGraphicFormatPanel when it is on the screen.
 *
 * clerkedPanel = FevGraphicFormatPanel
 *
 */
public class FevPageGraphicFormatPanelClerk extends com.lanrevel.fevgdi.clerk.FevClerk
{
    /**
     * State rule table. Unlike the other clerks, the constructor forces no start state. Action
     * 5000 appears in this table, but doAction logs it as fatal.
     */
    static FevStateRule rules[] = {
         new FevStateRule( 10, 60000, 10, 5000),
         new FevStateRule( 10, 30006, 26, 1100),
         new FevStateRule( 26, 30006, 10, 1100),
         new FevStateRule( 26, 60000, 26, 5000),
         new FevStateRule( 26, 30025, 26, 7500),
         new FevStateRule( 26, 30026, 26, 7600),
         new FevStateRule( 26, 30033, 26, 9600 )
    };

    public FevPageGraphicFormatPanelClerk( FevGraphicFormatPanel graphicFormatPanel ) {
        super(graphicFormatPanel);
        setFevStateMachine(new FevStateMachine(this, rules, this));
    }

    public FevGraphicFormatPanel getGraphicFormatPanel()
    {
        FevClerkedPanel clerkedPanel = getClerkedPanel();
        // Logs fatally with the panel's class name if it is not a FevGraphicFormatPanel.
        if( !(clerkedPanel instanceof FevGraphicFormatPanel )) {
            Log.fatal("Expecting FevGraphicFormatPanel found:%s", clerkedPanel.getClassName());
        }
        return (FevGraphicFormatPanel) clerkedPanel;
    }
    public FevMasterFormPanel getParentMasterFormPanel()
    {
        FevClerkedPanel parentPanel = getGraphicFormatPanel().getFevGDIParent();
        // The GDI parent must be a FevMasterFormPanel. Anything else is logged as fatal before the
        // cast.
        if( !( parentPanel  instanceof FevMasterFormPanel )) {
            // This should never happen - it is an inconsistent state.
            Log.fatal("Expecting GDI parent to be FevMasterFormPanel. Found: %s", parentPanel.getClass());
        }
        return (FevMasterFormPanel)parentPanel;
    }
    /**
     * getName() - Return the name of the clerk
     *
     * @return FevString
     */
    public FevString getName()
    {
        return new FevString("PageGraphicFormatPanelClerk");
    }
    /**
     * getDesc() - Return the description of the clerk
     *
     * @return FevString
     */
    public FevString getDesc()
    {
        return new FevString("Page Graphic Format Panel Clerk");
    }
    /**
     * clerkStateHasChanged(int) - Performs any action necessary when the
     * clerks state changes.  This is called here by the machine state enforcer.
     *
     * @param  previousClerkState int.  The clerk just changed states.  This is the state
     * that was changed from.
     */
    public void clerkStateHasChanged(int previousClerkState)
    {
        // Each valid state passes the previous state on to the panel's enter method, so the panel
        // can act on where it came from. States other than 7, 10 and 26 are fatal.
        switch( getCurrentMachineState() )
        {
            case STATE_DISPLAY:
                getGraphicFormatPanel().enterDisplayState( previousClerkState );
                break;
            case STATE_EDIT:
                getGraphicFormatPanel().enterEditState( previousClerkState );
                break;
            case STATE_EXPANDED:
                getGraphicFormatPanel().enterExpandedState( previousClerkState );
                break;
            default:
                Log.fatal("Clerk : "+getDesc()+" Changing to invalid state for this clerk: " + stateDesc(getCurrentMachineState()));
        }
    }
    /**
     * canProceedWithChain(FevClerkedPanel) - Allow / Disallow the chain of events.
     *
     * This method gets called only when a destination panel is being selected.
     *
     * @param sourceClerkedPanel
     * @return true if the chain may proceed
     */
    public boolean canProceedWithChain(FevClerkedPanel sourceClerkedPanel)
    {
        // Display (7) and edit (10) refuse the chain. Expanded (26) always lets it proceed; both
        // branches there return true. An unknown state logs fatally and returns false.
        switch( getCurrentMachineState() )
        {
            case STATE_DISPLAY:
            case STATE_EDIT:
                return false;
            case STATE_EXPANDED:
                // While expanded, the chain proceeds whether or not the source is contained in this panel.
                if( !sourceClerkedPanel.isContainedIn(this.clerkedPanel) ) {
                    return true;
                }
                return true;
            default:
                Log.fatal("Clerk : "+getDesc()+"Unknown state: " + stateDesc(getCurrentMachineState()));
        }
        return false;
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
        switch( getCurrentMachineState())
        {
            // Drag type 2 in display and expanded states. In edit state it is 1 only while the
            // panel has focus, otherwise 2.
            case STATE_DISPLAY:
            case STATE_EXPANDED:
                return new FevDragPanelInfo( clerkedPanel, 2 );
            case STATE_EDIT:
                FevGraphicFormatPanel graphicFormatPanel = getGraphicFormatPanel();
                if( !graphicFormatPanel.hasFocus() ) {
                    // Without the focus, use the same drag type as in the other states.
                    return new FevDragPanelInfo( clerkedPanel, 2 );
                }
                return new FevDragPanelInfo( clerkedPanel, 1 );
            default:
                Log.fatal("Clerk : %s Invalid state for this clerk in getDragPanelInfo(): %s ",
                        getDesc(), stateDesc(getCurrentMachineState()));
        }
        // Reached only after the fatal log for an unknown state.
        return null;
    }

    /**
     * dragging() - The panel is being dragged.
     *
     * This method is called from the enforcer when it is processing drags.
     * The panel and its GDI parent are repainted.
     */
    protected void dragging()
    {
        // Both the panel and its GDI parent are repainted on each drag step.
        getGraphicFormatPanel().repaint();
        getGraphicFormatPanel().getFevGDIParent().repaint();
    }
    /**
     *  doAction(int,FevEvent) - The clerk is to perform the action assigned
     * to this event by the enforcer.
     *
     * @param action int The action code which was returned from the enforcer
     * @param fevEvent FevEvent The event going through the enforcer.
     * @return int Status code.  0 is OK, -1 is error, -2 means the action was not handled.
     */
    public int doAction(int action, FevEvent fevEvent)
    {
        // First check in the super class
        int returnValue = super.doAction( action, fevEvent );
        // The superclass takes precedence. Only -2 lets the actions below run.
        if( returnValue != UNHANDLED ) {
            return returnValue;
        }
        switch( action )
        {
            case ACTION_INPUT:
                // Logs as fatal, then breaks out, so -2 is returned.
                Log.fatal( "Raw input action should never be encountered on FevPagetGraphicFormatPanelClerk.");
                break;
            case 1110:
                return actionClickWhenInEditState( fevEvent );
            case 1126:
                return actionClickWhenExpanded( fevEvent );
            case 5026:
                return actionInputWhenInExpandedState( fevEvent );
        }
        return UNHANDLED;
    }
    /**
     * actionClickWhenInEditState( FevEvent ) - Clicked on the Graphic widget when in edit state.
     *
     * Changes the state of the master form panel's clerk directly.
     *
     * @param fevEvent
     * @return 0
     */
    protected int actionClickWhenInEditState(FevEvent fevEvent)
    {
        FevGraphicFormatPanel graphicFormatPanel = getGraphicFormatPanel();
        FevMasterFormPanel masterFormPanel = graphicFormatPanel.getMasterFormPanel();
        FevClerk masterFormPanelClerk = masterFormPanel.getFevClerk();
        // Forces the master form panel's clerk into state 24. This clerk's own state is not
        // changed here.
        masterFormPanelClerk.setMachineStateExplicitly(STATE_EXPANDED_SUB_PANEL);
        return ACCEPT;
    }
    /**
     * actionClickWhenExpanded( FevEvent ) - A mouse button click has come in while the master is in expanded state
     *
     *
     * @param fevEvent The client event.
     * @return int The outgoing event if any.
     */
    protected int actionClickWhenExpanded( FevEvent fevEvent )
    {
        // Over an input panel, the mouse release goes to the graphic format panel, and the
        // container is relaid out only if the edit is valid. 26 is returned either way.
        if( getActiveSubClerk() instanceof FevInputPanelClerk ) {
            // Let the panel handle the mouse release and relayout on valid edits.
            FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent( fevEvent );
            FevLayoutReturnInfo fevLayoutReturnInfo = getGraphicFormatPanel().handleMouseReleasedEvent( mouseEvent );
            FevEditingMessages editingMessages = fevLayoutReturnInfo.getEditingMessages();
            if( editingMessages.isValid() ) {
                getGraphicFormatPanel().relayoutContainer(editingMessages);
            }
            return STATE_EXPANDED;
        }

        // Not over an input panel: change the state of the master form panel's clerk.
        {
            // Otherwise the master form panel's clerk is forced into state 32 and 10 is returned.
            FevMasterFormPanel masterFormPanel = getGraphicFormatPanel().getMasterFormPanel();
            FevClerk masterFormPanelClerk = masterFormPanel.getFevClerk();
            masterFormPanelClerk.setMachineStateExplicitly( STATE_GRAPHIC_SETUP );
            return STATE_EDIT;
        }
    }
    /**
     * actionInputWhenInExpandedState(inputEvent) - A raw input event came in that should be handled.
     *
     * @param fevEvent FevEvent
     * @return int 0 when the edit is valid, -1 otherwise
     */
    protected int actionInputWhenInExpandedState( FevEvent fevEvent )
    {
        FevInputEvent inputEvent = FevInputEvent.getInputEvent(fevEvent);
        FevEditingMessages editingMessages = getGraphicFormatPanel().handleInputEvent( inputEvent );

        // Relayout runs before the validity check, so it also happens for invalid edits. The
        // result is 0 if the edit is valid, otherwise -1.
        getGraphicFormatPanel().relayoutContainer(editingMessages);
        if( editingMessages.isValid() ) {
            return ACCEPT;
        }
        return REJECT;
    }
    /**
     * handleChooseColorReply( FevChooseColorLocalRequest ) - Passes the reply of the
     * Choose Color request to the graphic format panel.
     *
     * @param colorReply
     * @return the result from the graphic format panel
     */
    protected int handleChooseColorReply( FevChooseColorLocalRequest colorReply )
    {
        // The panel's result is returned unchanged.
        return getGraphicFormatPanel().handleChooseColorReply( colorReply );
    }
}
