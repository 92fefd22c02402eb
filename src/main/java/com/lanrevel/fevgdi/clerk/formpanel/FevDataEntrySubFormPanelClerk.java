/*
 * Manages a data-entry sub-form panel inside a containing top form through a state machine built
 * from the static rule table. While in data entry, activation and deactivation switch it between
 * the focused and no-focus states, and each state change is passed to the panel along with the
 * previous state. Field focus moves by click, by next/previous, or by keyboard entry, and is
 * reached by resolving a field clerk and making it this clerk's active sub clerk. Input is relayed
 * down only when the containing top form is open for editing, and clearing the active sub clerk
 * through changeActiveSubClerk is refused once one is set.
 */
package com.lanrevel.fevgdi.clerk.formpanel;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.editor.FevFormEditState;
import com.lanrevel.fev.fevforms.FevDataEntrySubForm;
import com.lanrevel.fev.fevforms.FevDataEntryTopForm;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.fieldpanel.FevFieldPanelClerk;
import com.lanrevel.fevgdi.clerk.fieldpanel.list.FevListPanelClerk;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.formpanel.FevDataEntrySubFormPanel;
import com.lanrevel.fevgdi.formpanel.FevFieldFocusTransferInfo;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevDataEntrySubFormPanelClerk extends FevClerk
{
    private FevString focusFieldName;

    /**
     * Rows are handed to FevStateMachine in the constructor. Both state groups send the same run
     * of ten event codes to one action, so such key events are handled alike with or without
     * focus.
     */
    static FevStateRule[] rules =
    {
		// Display
		new FevStateRule(7, 40002, 7, 900),
		new FevStateRule(7, 40003, 7, 1000),
		new FevStateRule(7, 30061, 7, 6600),
		new FevStateRule(7, 30062, 7, 6600),
		new FevStateRule(7, 30063, 7, 6600),
		new FevStateRule(7, 30064, 7, 6600),
		new FevStateRule(7, 30065, 7, 6600),
		new FevStateRule(7, 30066, 7, 6600),
		new FevStateRule(7, 30067, 7, 6600),
		new FevStateRule(7, 30068, 7, 6600),
		new FevStateRule(7, 30069, 7, 6600),
		new FevStateRule(7, 30060, 7, 6600),

		// Data Entry State
		new FevStateRule(12, 40002, 12, 900),
		new FevStateRule(12, 40003, 12, 1000),
		new FevStateRule(12, 60000, 12, 5000),
		new FevStateRule(12, 30006, 12, 1100),
		new FevStateRule(12, 30061, 12, 6600),
		new FevStateRule(12, 30062, 12, 6600),
		new FevStateRule(12, 30063, 12, 6600),
		new FevStateRule(12, 30064, 12, 6600),
		new FevStateRule(12, 30065, 12, 6600),
		new FevStateRule(12, 30066, 12, 6600),
		new FevStateRule(12, 30067, 12, 6600),
		new FevStateRule(12, 30068, 12, 6600),
		new FevStateRule(12, 30069, 12, 6600),
		new FevStateRule(12, 30060, 12, 6600),

		// Data Entry Focus lost state.
		new FevStateRule(13, 30006, 12, 1100),

		new FevStateRule(22, 30032, 22, 9500),
		new FevStateRule(22, 30033, 7, 9600),

    } ;

   	/**
   	 * The form check runs through getSubFormPanel, so a panel of the wrong type is reported before
   	 * a missing form is.
   	 */
   	public FevDataEntrySubFormPanelClerk( FevDataEntrySubFormPanel dataEntrySubFormPanel )
   	{
		super( dataEntrySubFormPanel ) ;

		if( getDataEntrySubForm() == null )
			Log.fatal("null form for FevPanelClerk") ;

		setFevStateMachine( new FevStateMachine(this, rules, this) ) ;
		setMachineStateExplicitly( STATE_DISPLAY ) ;
	}

	public FevString getName()
	{
		return (new FevString("FevDataEntrySubFormPanelClerk:")).concat(getDataEntrySubForm().getFormType() , new FevString(":"),
			getDataEntrySubForm().getFormCode() ) ;
	}

	public FevString getDesc()
	{
		return (new FevString("Sub Form panel clerk (")).concat (getDataEntrySubForm().getFormType(), new FevString(")") ) ;
	}

	/**
	 * clerkedPanel must be a sub-form panel; any other type is fatal.
	 */
	public FevDataEntrySubFormPanel getSubFormPanel()
	{
		if( ! (clerkedPanel instanceof FevDataEntrySubFormPanel) )
			Log.fatal( "Expecting FevTopLevelDataEntryFormPanel. Found %s.", clerkedPanel.getClass() ) ;

		return(FevDataEntrySubFormPanel)clerkedPanel ;
	}

	public FevDataEntrySubForm getDataEntrySubForm()
	{
		return getSubFormPanel().getDataEntrySubForm() ;
	}

	/**
	 * Requires the managing clerk to be a list panel clerk and treats anything else as fatal.
	 */
	public FevListPanelClerk getListPanelClerkManager()
	{
		if( ! (manager instanceof FevListPanelClerk) )
			Log.fatal("Expecting FevListPanelClerk. Found: %s",manager.getClassName()) ;

		return(FevListPanelClerk)manager ;
	}

    public void clerkStateHasChanged( int previousState )
    {
        // The previous state goes with each call so the panel can adjust how it enters the new
        // state. Any state outside these three is fatal.
        switch( getCurrentMachineState() )
        {
            case STATE_DISPLAY :
                getSubFormPanel().enterDisplayState( previousState ) ;
                break ;

            case STATE_DATA_ENTRY:
                getSubFormPanel().enterDataEntryState( previousState ) ; // must tell panel what state came from
                break ;

			case STATE_DATA_ENTRY_NO_FOCUS:
                getSubFormPanel().enterDataEntryNoFocusState( previousState ) ; // must tell panel what state came from
				break ;

            default : Log.fatal("Clerk : " + getDesc() + " Changing to Unknown state " + stateDesc(getCurrentMachineState() ) ) ;
        }
    }

    /**
     * Resolves the event source to a field, then asks the sub-form panel whether that field's
     * panel may take focus. A source with no field gives false.
     */
    public boolean canProceedWithChain( FevClerkedPanel sourceClerkedPanel )
    {
		FevField field = getFieldFromSourcePanel( sourceClerkedPanel ) ;
		if( field == null )
			return false ;

		return getSubFormPanel().willAcceptFocus( field.getFieldPanel() ) ;
    }

	/**
	 * Once an active sub clerk is set, a request to change it to null is logged and ignored.
	 * Changing it to another clerk, or setting null while none is set, goes through to the base
	 * class.
	 */
	protected void changeActiveSubClerk( FevClerk newActiveSubClerk )
	{
		if( newActiveSubClerk == null && getActiveSubClerk() != null )
		{
			// the form will not null its active sub clerk
			Log.logIfGDIDebugOn( "Top Level Data Entry Form refused change of: " + getActiveSubClerk() + " to null" ) ;
			return ;
		}

		super.changeActiveSubClerk( newActiveSubClerk ) ;
	}

    /**
     * Walks up the parent chain from the source panel. It returns the first field panel's field,
     * and returns null on reaching this sub-form panel type or the top of the chain. For example,
     * a widget nested inside a field panel resolves to that field, while a click on the sub-form
     * background gives null.
     */
    public FevField getFieldFromSourcePanel( FevClerkedPanel sourceClerkedPanel )
    {
		if( sourceClerkedPanel == null )
			return null ;

		if( sourceClerkedPanel instanceof FevDataEntrySubFormPanel )
			return null ;

		if( sourceClerkedPanel instanceof FevFieldPanel )
		{
			FevFieldPanel fieldPanel = (FevFieldPanel)sourceClerkedPanel ;
			return fieldPanel.getField() ;
		}

		FevClerkedPanel parentPanel = sourceClerkedPanel.getFevGDIParent() ;
		return getFieldFromSourcePanel( parentPanel ) ;
    }

	/**
	 * Only a no-focus data-entry state is promoted back to data entry; display and other states
	 * are left as they are.
	 */
	protected void beingActivated()
	{
		if( getCurrentMachineState() == STATE_DATA_ENTRY_NO_FOCUS )
		{
			setMachineStateExplicitly( STATE_DATA_ENTRY ) ;
		}
	}

	/**
	 * Only data entry drops to the no-focus state; other states are left as they are.
	 */
	protected void beingDeactivated()
	{
		if( getCurrentMachineState() == STATE_DATA_ENTRY )
		{
			setMachineStateExplicitly( STATE_DATA_ENTRY_NO_FOCUS ) ;
		}
	}

	/**
	 * Preconditions: the machine must be in STATE_DATA_ENTRY and this clerk must be its manager's
	 * active sub clerk. Either failure is fatal.
	 */
	public void gainingFocusDueToKeyBoardEvent()
	{
		if( getCurrentMachineState() != STATE_DATA_ENTRY )
			Log.fatal("Expecting machine to be in STATE_DATA_ENTRY state. Found: %s(%d)"
						, stateDesc(getCurrentMachineState() )
					  , getCurrentMachineState() ) ;

		if( isActiveSubClerk() == false  )
			Log.fatal("Expecting this clerk to be the active sub clerk when it is notified of focus transfer due to keyboard event") ;
		FevDataEntrySubForm subForm = getDataEntrySubForm() ;
		FevFormEditState formEditState = subForm.getFormEditState() ;

		int currentFocusFieldIndex = formEditState.getCurrentFocusFieldIndex() ;

		if( currentFocusFieldIndex == -1 ) // This sub form has yet to have any field descendant set focus.
		{
			getSubFormPanel().setFocusOnFirstField() ;
		}
		else// There is already a field with focus. Ask it to try the keyboard event.
		{
			// The field that had focus before is restored from the form edit state's index rather
			// than chosen again.
			FevFieldPanelClerk fieldPanelClerkGainingFocus = subForm.getDataEntrySubFormPanel().getClerkOfFieldFromIndex( currentFocusFieldIndex ) ;

			setActiveSubClerk( fieldPanelClerkGainingFocus ) ;
			// The field clerk is made active and put into data entry before it is told about the
			// keyboard event.
			fieldPanelClerkGainingFocus.setMachineStateExplicitly( STATE_DATA_ENTRY ) ;
			fieldPanelClerkGainingFocus.gainingFocusDueToKeyBoardEvent() ;
		}
	}

	/**
	 * Events go to the base class first; only the ones it leaves UNHANDLED reach this switch.
	 */
	public int doAction( int eventType, FevEvent event )
	{
		int nextEventType = super.doAction( eventType, event ) ;
		if( nextEventType != UNHANDLED )
			return nextEventType ;

		switch( eventType )
		{
			case ACTION_CLICK 			 : return actionClick(event) ;
			case ACTION_INPUT			 : return actionInput(event) ;
			case ACTION_NEXT			 : return actionNext(event) ;
			case ACTION_PREVIOUS 	 	     : return actionPrevious(event) ;
			case ACTION_ACTION_KEY            : return actionActionKey(event) ;
		}

		return UNHANDLED ;
	}

	public int actionClick( FevEvent event )
	{
		// if the click was on me then lose active sub clerk
		FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent( event ) ;

		// A click with no active sub clerk, or one on the sub-form panel itself, clears the active
		// sub clerk and is accepted without being relayed.
		if( getActiveSubClerk() == null || mouseEvent.getSourceClerkedPanel() instanceof FevDataEntrySubFormPanel )
		{
			setActiveSubClerk( null ) ;
			return ACCEPT ;
		}

		// here we have clicked on a sub clerk field. We should give it focus.
		// Do this by checking current focus field vs. active Sub Clerk (field)
		FevClerk activeSubClerk = getActiveSubClerk() ;

		// From here on the active sub clerk must be a field panel clerk, or the cast throws a
		// ClassCastException.
		FevFieldPanelClerk fieldPanelClerk = (FevFieldPanelClerk)activeSubClerk ;
		FevField activeField = fieldPanelClerk.getFieldPanel().getField() ;
		int activeFieldIndex = activeField.getIndexInForm() ;

		int currentFocusFieldIndex = getSubFormPanel().getCurrentFocusFieldIndex() ;

		// Focus is moved only when the clicked field differs from the sub form's current focus
		// field. The click is then relayed to that field.
		if( activeFieldIndex != currentFocusFieldIndex )
		{
			getSubFormPanel().getFocusTransferInfo( activeFieldIndex, true ) ;
		}

		actionRelay(event) ;

		return ACCEPT ;
	}

	private int actionNext( FevEvent event )
	{
		return changeFocus( true ) ;
	}

	private int actionPrevious( FevEvent event )
	{
		return changeFocus( false ) ;
	}

	/**
	 * Asks the panel where focus should go next or back. If the panel reports no transfer, for
	 * example at the end of the order, focus stays put and the event is still accepted.
	 */
	private int changeFocus( boolean next )
	{
		FevDataEntrySubFormPanel subFormPanel = getSubFormPanel() ;
		FevFieldFocusTransferInfo fieldFocusTransferInfo ;
		if( next )
			fieldFocusTransferInfo = subFormPanel.getInfoForFocusTransferToNextField() ;
		else
			fieldFocusTransferInfo = subFormPanel.getInfoForFocusTransferToPreviousField() ;

		if( fieldFocusTransferInfo.isFocusTransferred() )
		{
			int indexOfFieldGainingFocus = fieldFocusTransferInfo.getIndexOfFieldGainingFocus() ;
			// The returned index selects the field clerk that becomes active and is then told it
			// gained focus from the keyboard.
			FevFieldPanelClerk fieldClerkGainingFocus = subFormPanel.getClerkOfFieldFromIndex( indexOfFieldGainingFocus ) ;
			setActiveSubClerk( fieldClerkGainingFocus );
			fieldClerkGainingFocus.gainingFocusDueToKeyBoardEvent() ;
		}

		return ACCEPT ;
	}

	public int actionInput( FevEvent event )
	{
		clerkedPanel.removeMemo() ;
		// Editing rights come from the containing top form, not the sub form, and a missing top
		// form is fatal.
		FevDataEntryTopForm controllingDataEntryTopForm = getDataEntrySubForm().getContainingDataEntryTopFormForm() ;
		if( controllingDataEntryTopForm == null )
			Log.fatal("null containing data form for dataEntrySubForm. " + getDataEntrySubForm() ) ;

		// Same gate as on the calendar form: a locked form, or one that is neither new nor a copy
		// of a posted form, rejects the input.
		if( controllingDataEntryTopForm.isLocked() ||
			(! controllingDataEntryTopForm.isCopyOfPostedForm() && ! controllingDataEntryTopForm.isNewForm() ) )
			return REJECT ;

		int returnCode = actionRelay(event) ;
		// The sub-form panel is repainted after every relayed input, and the relay's return code
		// is passed back.
		clerkedPanel.repaint() ;
		return returnCode ;
	}

	protected int actionActionKey( FevEvent event )
	{
		// The panel handles the action key, and its return value becomes the doAction result.
		return getSubFormPanel().handleActionKey( event ) ;
	}

}
