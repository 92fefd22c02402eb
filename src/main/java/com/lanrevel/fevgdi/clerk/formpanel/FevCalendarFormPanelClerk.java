/*
 * Drives a calendar data-entry form panel by feeding events through a state machine built from the
 * static rule table and routing them in doAction to the action methods below. State changes
 * recolour the panel. Click, input and key navigation are either relayed down the active sub-clerk
 * chain or turned into focus-transfer requests on the panel, and input is refused unless the form
 * is open for editing. setFocusOnFirstField and transferFocus share focusFieldName: the first
 * seeds it with the master form's first focus label, the second advances it along each field's
 * next-focus link until a field accepts entry, then makes that field's clerk active.
 */
package com.lanrevel.fevgdi.clerk.formpanel;

import com.lanrevel.database.common.request.central.FevExecuteProcedureCentralRequest;
import com.lanrevel.database.common.request.central.FevProcessLocalTransactionCentralRequest;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevforms.FevCalendarDataEntryForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.fieldpanel.FevFieldPanelClerk;
import com.lanrevel.fevgdi.clerk.fieldpanel.list.FevListPanelClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.formpanel.FevCalendarFormPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevCalendarFormPanelClerk extends FevClerk
{
    /**
     * Request IDs are matched against getRequestID() on a returning reply to choose its handler:
     * POST_REQUEST in handleProcessClientTransactionReply, and the two EXECUTE_ ids in
     * handleExecuteProcedureReply.
     */
    public static final int POST_REQUEST = 1 ;
    public static final int VOID_REQUEST = 2 ;
    public static final int EXECUTE_OPEN_REQUEST = 3 ;
	public static final int EXECUTE_DISPLAY_REQUEST = 4 ;

    /**
     * Set once in the constructor from the panel. getName, getDesc, the input gate and the
     * focus-chain walk all read it, so a null here is logged as fatal straight away.
     */
    private FevCalendarDataEntryForm calendarForm;
	/**
	 * Name of the field currently being tried for focus. transferFocus overwrites it while walking
	 * and leaves it empty when the chain reaches a field that cannot be found.
	 */
	private FevString focusFieldName;

	/**
	 * Each row is one rule handed to FevStateMachine in the constructor. The four numbers are
	 * interpreted there, so new rows must follow that class's layout.
	 */
	static FevStateRule[] rules =
	{
		// Display
		new FevStateRule(7, 30015, 7, 200),
		new FevStateRule(7, 60000, 7, 200),
		new FevStateRule(7, 40002, 7, 900),
		new FevStateRule(7, 40003, 7, 1000),
		new FevStateRule(7, 30018, 7, 2800),
		new FevStateRule(7, 30012, 7, 1600),

		// Data Entry State
		new FevStateRule(12, 40002, 12, 900),
		new FevStateRule(12, 40003, 12, 1000),
		new FevStateRule(12, 30013, 12, 1700),
		new FevStateRule(12, 30012, 12, 1600),
		new FevStateRule(12, 30015, 12, 2600),
		new FevStateRule(12, 60000, 12, 5000),
		new FevStateRule(12, 30018, 12, 2800),
		new FevStateRule(12, 30006, 12, 1100),

		new FevStateRule(22, 30032, 22, 9500),
		new FevStateRule(22, 30033, 7, 9600),

	} ;

	/**
	 * The form is read before the state machine is built, and the clerk starts in STATE_DISPLAY.
	 */
	public FevCalendarFormPanelClerk( FevCalendarFormPanel calendarFormPanel )
	{
		super( calendarFormPanel ) ;

		calendarForm = calendarFormPanel.getCalendarDataEntryForm() ;
		if( calendarForm == null )
			Log.fatal("null form for FevPanelClerk") ;

		setFevStateMachine( new FevStateMachine(this,rules,this) );
		setMachineStateExplicitly( STATE_DISPLAY ) ;
	}

	public FevString getName()
	{
		// Builds the label from the class name, the form type and the form code, with colons
		// between them.
		return (new FevString("FevCalendarFormPanelClerk:")).concat(calendarForm.getFormType() , new FevString(":"), calendarForm.getFormCode() ) ;
	}

	public FevString getDesc()
	{
		return (new FevString("Calendar form panel clerk (")).concat (calendarForm.getFormType(), new FevString(")") ) ;
	}

	public FevCalendarFormPanel getCalendarFormPanel()
	{
		// clerkedPanel is inherited from FevClerk. Any panel other than a calendar form panel is
		// treated as fatal rather than returned.
		if( ! (clerkedPanel instanceof FevCalendarFormPanel) )
			Log.fatal( "Expecting FevCalendarFormPanel. Found %s.", clerkedPanel.getClass() ) ;

		return(FevCalendarFormPanel)clerkedPanel ;
	}

    public void clerkStateHasChanged( int previousState )
    {
        // Only the display and data-entry states change the background. STATE_WAITING is accepted
        // with no visual change, and any other state is fatal.
        switch( getCurrentMachineState() )
        {
            case STATE_DISPLAY :
                getCalendarFormPanel().setDisplayBackground() ;
                break ;

            case STATE_DATA_ENTRY:
				getCalendarFormPanel().setBackgroundColor( FevColor.getFormEditColor() ) ;
                break ;

            case STATE_WAITING:
                break ;

            default : Log.fatal("Clerk : " + getDesc() + " Changing to Unknown state " + stateDesc(getCurrentMachineState() ) ) ;
        }
    }

    /**
     * Follows getActiveSubClerk() link by link and stops at the first sub-form clerk. It returns
     * false at once when there is no active sub clerk.
     */
    private boolean isSubFormOnChainBelow()
    {
        FevClerk activeSubClerk ;

        // We want to know if there is a sub form panel somewhere on the active
        // sub clerk chain. So go down the chain looking for one.
        for( activeSubClerk = getActiveSubClerk() ; activeSubClerk != null ;
            activeSubClerk = activeSubClerk.getActiveSubClerk() )
            if( activeSubClerk instanceof FevDataEntrySubFormPanelClerk )
                return true ;

        // if get here then no sub form on chain below
        return false ;
    }

	public int doAction( int eventType, FevEvent event )
	{
		// The base class gets the first chance at every event. Only events it reports as UNHANDLED
		// reach the switch, and event types not listed there stay UNHANDLED.
		int nextEventType = super.doAction( eventType, event ) ;
		if( nextEventType != UNHANDLED )
			return nextEventType ;

		switch( eventType )
		{
			case ACTION_OPEN 		     : return actionOpen(event) ;
			case ACTION_DISPLAY_INFO		     : return actionDisplay(event) ;
			case ACTION_NEXT 	     	 : return actionNext(event) ;
			case ACTION_PREVIOUS 	 	     : return actionPrevious(event) ;
			case ACTION_POST 			 : return actionPost(event) ;
			case ACTION_CLICK 			 : return actionClick(event) ;
			case ACTION_CLOSE 			 : return actionClose(event) ;
			case ACTION_INPUT			 : return actionInput(event) ;
		}

		return UNHANDLED ;
	}

    /**
     * Returns true for any source panel, whereas the sub-form clerk only agrees when the source
     * resolves to a field that can take focus.
     */
    public boolean canProceedWithChain( FevClerkedPanel sourceClerkedPanel )
    {
        return true ;//we can accept focus and keyboard events
    }

    private boolean isFevFormOnChainBelow()
    {
        FevClerk activeSubClerk ;

        // We want to know if there is a calendar form panel somewhere on the active
        // sub clerk chain. So go down the chain looking for one.
        for( activeSubClerk = getActiveSubClerk() ; activeSubClerk != null ;
            activeSubClerk = activeSubClerk.getActiveSubClerk() )
            if( activeSubClerk instanceof FevCalendarFormPanelClerk)
                return true ;

        // if get here then no calendar form on chain below
        return false ;
    }

	public int actionClick( FevEvent event )
	{
		// Any memo is removed before the early returns, so it disappears on every click.
		clerkedPanel.removeMemo() ;

		if( getActiveSubClerk() == null )
			return ACCEPT ;

		FevClerk activeSubClerk = getActiveSubClerk() ;

		boolean clickWasOnSubFormOrListField = isSubFormOnChainBelow() ||
			   activeSubClerk instanceof FevListPanelClerk ;

		// Clicks that land on a clerk other than a field panel clerk are accepted without being
		// relayed.
		if( ! (activeSubClerk instanceof FevFieldPanelClerk) )
			return ACCEPT ;

		FevFieldPanelClerk fieldPanelClerk = (FevFieldPanelClerk)activeSubClerk ;
		FevField activeField = fieldPanelClerk.getFieldPanel().getField() ;
		int activeFieldIndex = activeField.getIndexInForm() ;

		int currentFocusFieldIndex = getCalendarFormPanel().getCurrentFocusFieldIndex() ;

		// The panel is asked to move focus only when the clicked field is not already the focus
		// field. For example, clicking field 4 while field 2 has focus requests a transfer to
		// index 4, while clicking field 2 again skips it.
		if( activeFieldIndex != currentFocusFieldIndex )
		{
			getCalendarFormPanel().getFocusTransferInfo( activeFieldIndex, true ) ;
		}

		// The relay happens after the focus update, so the field clerk receives the click once it
		// is the focus target.
		actionRelay(event) ;

		return ACCEPT ;
	}

	private int actionNext( FevEvent event )
	{
		clerkedPanel.removeMemo() ;
		// When a sub form is on the active chain it owns navigation, so the event goes down to it.
		// Otherwise the calendar panel works out the next focus field itself.
		if( isSubFormOnChainBelow() )
		{// a sub form below handles it
			actionRelay(event) ;
			return ACCEPT ;
		}
		else

		getCalendarFormPanel().getInfoForFocusTransferToNextField() ;

		return ACCEPT ;
	}

	private int actionPrevious( FevEvent event )
	{
		// Mirrors actionNext, but the panel computes the previous field instead.
		clerkedPanel.removeMemo() ;

		if( isSubFormOnChainBelow() )
		{// a sub form below handles it
			actionRelay(event) ;
			return ACCEPT ;
		}
		else

		getCalendarFormPanel().getInfoForFocusTransferToPreviousField() ;
		
		return ACCEPT ;
	}

	protected int actionClose( FevEvent event )
	{

		// Closing shreds the clerk and still reports the event as accepted.
		shred() ;
		return ACCEPT ;
	}

	protected int actionOpen( FevEvent event )
	{
		// actionOpen and actionDisplay return STATE_WAITING as the doAction result, leaving the
		// state machine to act on it.
		return STATE_WAITING ;
	}

	protected int actionDisplay( FevEvent event )
	{
		return STATE_WAITING ;
	}

	protected int handleExecuteProcedureReply( FevExecuteProcedureCentralRequest executeProcedureRequest ) 
	{
		FevExecutionContext executionContext = executeProcedureRequest.getExecutionContext() ;
		int requestID = executeProcedureRequest.getRequestID() ;
		// Routes the reply by the ID the request was created with. An ID other than the two
		// EXECUTE_ constants is logged as fatal.
		switch( requestID )
		{
			case EXECUTE_OPEN_REQUEST : return handleOpenProcedureReply( executionContext ) ;
			case EXECUTE_DISPLAY_REQUEST : return handleDisplayProcedureReply( executionContext ) ;
			default : Log.fatal( "Unknown request id %d", requestID ) ;
		}

		return ACCEPT ;
	}

	/**
	 * These protected handlers accept the reply and do nothing, so subclasses can override them to
	 * use the execution context.
	 */
	protected int handleOpenProcedureReply( FevExecutionContext executionContext ) 
	{
		return ACCEPT ;
	}

	protected int handleDisplayProcedureReply( FevExecutionContext executionContext ) 
	{
		return ACCEPT ;
	}

	protected int actionPost( FevEvent event )
	{
		// Posting is refused at this level.
		return REJECT ;
	}

	protected int handleProcessClientTransactionReply( FevProcessLocalTransactionCentralRequest processLocalTransactionRequest )
	{
		int requestID = processLocalTransactionRequest.getRequestID() ;

		// Only POST_REQUEST is routed here; any other ID is logged as fatal.
		switch( requestID )
		{
			case POST_REQUEST : return handlePostTransactionReply( processLocalTransactionRequest ) ;
			default : Log.fatal( "Unknown request id %d in reply to process local transaction"
				, requestID ) ;
		}

		return REJECT ;
	}

	protected int handlePostTransactionReply( FevProcessLocalTransactionCentralRequest processLocalTransactionRequest )
	{
		return ACCEPT ;
	}

    public int actionInput( FevEvent event )
    {
		getCalendarFormPanel().removeMemo() ;
		// Input is allowed only when the form is unlocked and is either new or a copy of a posted
		// form. A locked form, or an unlocked form that is neither, returns REJECT before anything
		// is relayed.
		if( calendarForm.isLocked() || (! calendarForm.isCopyOfPostedForm() && ! calendarForm.isNewForm() ) )
			return REJECT ;

        int returnCode = actionRelay(event) ;
		// The panel is repainted after every relayed input, and the relay's own return code is
		// passed back.
		getCalendarFormPanel().repaint() ;
        return returnCode ;
    }

    public FevField getFocusField()
    {
        // Requires an active sub clerk whose panel is a field panel; any other panel type is
        // fatal.
        FevClerk clerk = getActiveSubClerk() ;
        FevClerkedPanel clerkedPanel = clerk.getClerkedPanel() ;
        if( ! (clerkedPanel instanceof FevFieldPanel) )
            Log.fatal("Expecting FevFieldPanel. Found: %s", clerkedPanel.getClass() ) ;
        FevFieldPanel fieldPanel = (FevFieldPanel)clerkedPanel ;
        return fieldPanel.getField() ;
    }

    /**
    Sets focus on the master form's first focus field, or the next field after it that takes focus.
    */
    public int setFocusOnFirstField()
    {
        // The master form supplies the label of the first field that should get focus.
        FevMasterForm masterForm = calendarForm.getMasterForm();
        FevString firstFocusName = masterForm.getLabelOfFirstFocusField() ;
        // The focus chain is only logged here; nothing in the form is changed.
        dumpFocusList( firstFocusName ) ;

        // Seeds the shared name that transferFocus walks from. The result is 0 when a field took
        // focus and -1 otherwise.
        focusFieldName = firstFocusName ;
        return transferFocus() ;
    }

    /**
     * Logs the next-focus chain from the first field. It stops at an empty or null name, at an
     * unknown field, or when the chain loops back to the first name.
     */
    private void dumpFocusList( FevString firstFocusName )
    {
            if( firstFocusName.length() == 0 )
            {
                Log.logIfGDIDebugOn( "First Focus field is not set." ) ;
                return ;
            }

            Log.logIfGDIDebugOn( "        " + firstFocusName ) ;
            FevField focusField = calendarForm.getPossiblyNullFieldFromForm( firstFocusName ) ;
            if( focusField == null )
                return ;

            FevString focusName = focusField.getNextFocus() ;
            int count = 0 ;
            while( focusName != null && focusName.length() > 0 && ! focusName.equals( firstFocusName ) )
            {
                Log.logIfGDIDebugOn( "     -> " + focusName ) ;
                focusField = calendarForm.getPossiblyNullFieldFromForm( focusName ) ;
                if( focusField == null )
                    return ;
                focusName = focusField.getNextFocus() ;
                // The check uses the count before it is incremented, so it first passes at 31.
                // That means at most 32 "->" lines are logged before the limit message.
                if( count ++ > 30 )
                {
                    Log.logIfGDIDebugOn( "Max count of 30 exceeded for focus traversal" ) ;
                    return ;
                }
            }
    }

	/**
	 * Returns 0 once a field accepting entry becomes the active sub clerk, and -1 when a name
	 * resolves to no field or the walk gets back to its starting field.
	 */
	private int transferFocus()
	{
        Log.logIfGDIDebugOn( ">>>>>>>>>>>Form (" + calendarForm.getFormType() + "/" + calendarForm.getFormCode() + ") changing focus to field: \"" + focusFieldName + "\"" ) ;

		FevField startingField = null ;
	    FevField focusField = calendarForm.getPossiblyNullFieldFromForm( focusFieldName ) ;
	    // An unknown starting name clears focusFieldName and fails before any walking.
	    if( focusField == null )
		{
			focusFieldName = FevString.EMPTY ;
			return -1 ;
		}

	    // follow the next-focus chain until a field takes focus or the chain comes back to the start
	    for( ; startingField != focusField ; focusField = calendarForm.getPossiblyNullFieldFromForm( focusFieldName ) )
	    	{
		    	// The first field visited is kept as the loop's stop marker, so a chain that leads
		    	// back to it ends the walk.
		    	if( startingField == null )
		    	{
			    	startingField = focusField ;
		    	}

                if( focusField == null )
				{
                    focusFieldName = FevString.EMPTY ;
					return -1 ;
				}

			    // The first field that accepts data entry wins, and its panel's clerk becomes this
			    // clerk's active sub clerk.
			    if( focusField.isDataEntryAllowed() == true )
			    {
					FevFieldPanel fieldPanel = focusField.getFieldPanel() ;
					FevClerk focusClerk = fieldPanel.getFevClerk() ;
				    setActiveSubClerk( focusClerk ) ;

                    return 0 ;
				}
                Log.logIfGDIDebugOn( "Field is fixed so moving on to: " + focusField.getNextFocus() ) ;

				// Fixed fields are skipped by moving the shared name on to their next-focus label.
				// The loop header then looks that label up.
				focusFieldName = focusField.getNextFocus() ;
	    	}

	    Log.logIfGDIDebugOn( "Traversed entire form and no focus field found" ) ;

	   	return -1 ;
	}

}
