/*
 * Runs the export set selection page as a state machine whose transitions come from the static
 * rules table. Events go to doAction, which first lets the widget panel superclass try them and
 * only then sends the remaining action codes to handlers that page, scroll, open export sets,
 * toggle the designer lock or scale factor, or reject. A click on a selection string asks the page
 * to display export sets and makes the first added panel's clerk the active sub-clerk, so later
 * button clicks are relayed to it and closeActivePanel can close it. Persistence writes the open
 * flag and designer lock flags keyed per accounting period, and restores them while forcing the
 * open state.
 */
package com.lanrevel.fevgdi.clerk.selection;

import com.lanrevel.fevgdi.clerk.FevButtonClerk;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.widgetpanel.FevWidgetPanelClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevButtonPushEvent;
import com.lanrevel.fevgdi.event.fevevent.FevCommandEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.event.fevevent.FevNewMasterFormEvent;
import com.lanrevel.fevgdi.fevguicomponent.scrollbar.FevScrollBar;
import com.lanrevel.fevgdi.formset.FevExportSet;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevSourceInfo;
import com.lanrevel.fevgdi.selection.FevExportSetSelectionPage;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevproperties.FevProperty;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/*
    Clerk for the export set selection page. After an item is selected,
    a FevExportSet panel will be opened.
*/

public class FevExportSelectionClerk extends FevWidgetPanelClerk
{
	/**
	 * Lock flags keyed by full property name such as "DesignerLockFlagID_P1". Restore refills the
	 * map with every such sub-property, and store writes the map back, so flags of periods other
	 * than the current one are kept across a save.
	 */
	private HashMap<String, Boolean> periodLockFlagStates = new HashMap<String, Boolean>();
	// State 2 is the open export state, state 22 the iconized one.
	private static FevStateRule rules [] =
    {
        new FevStateRule( 2, 30015, 2, 2600),
        new FevStateRule( 2, 30011, 2, 1900),
        new FevStateRule( 2, 30025, 2, 7500),
        new FevStateRule( 2, 30026, 2, 7600),
        new FevStateRule( 2, 30006, 2, 1100),
        new FevStateRule( 2, 30004, 2, 1300),
        new FevStateRule( 2, 40004, 2, 7300),
        new FevStateRule( 2, 40005, 2, 7400),
        new FevStateRule( 2, 40022, 2, 900),
        new FevStateRule( 2, 40021, 2, 1000),
        new FevStateRule( 2, 30006, 2, 1100),
        new FevStateRule( 2, 30007, 2, 16400),
        new FevStateRule( 2, 30005, 2, 1400),
        new FevStateRule( 2, 30029, 2, 7700),
        new FevStateRule( 22, 30032, 22, 9500),
        new FevStateRule( 22, 30033, 2, 9600)
		};

    /* -- Constructor and Initializer --------------------------------------------------------*/
	public FevExportSelectionClerk( FevExportSetSelectionPage selectionPage)
	{
		super( selectionPage);
		// Binds the static rules table to this clerk and starts the machine in
		// STATE_NOT_INITIALIZED.
		setFevStateMachine( this, rules, this, STATE_NOT_INITIALIZED);
	}

    /* -- Accessing -------------------------------------------------------------------------*/
    public FevExportSetSelectionPage getExportSetSelectionPage()
    {
		// Every handler reaches the page through this check, so a clerk built around another panel
		// type is logged as fatal before the cast.
		if ( ! ( clerkedPanel instanceof FevExportSetSelectionPage))
			Log.fatal("Clerked panel of FevExportSelectionClerk must be a FevExportSetSelectionPage. Got: %s", clerkedPanel);
		return (FevExportSetSelectionPage)clerkedPanel;
	}
	@Override
	public FevString getName(){ return new FevString("ExportSelection");}
	@Override
	public FevString getDesc(){ return new FevString("Export Selection clerk ");}

	/**
	 * Returning true marks this clerk for persistence, which the store and restore methods below
	 * provide.
	 */
	@Override
	public boolean isStateStored(){ return true;}

	@Override
	public void clerkStateHasChanged( int previousState)
    {
        // Only STATE_WAITING and STATE_OPEN are expected; any other state is logged as fatal, and
        // the raise-and-repaint step below still runs.
        int currentState = getCurrentMachineState();
        switch( currentState)
        {
			case STATE_WAITING:
				break;
            case STATE_OPEN:
                getExportSetSelectionPage().setOpen();
                break;
            default:
				Log.fatal( "Unknown state %s(%d)", stateDesc( currentState), currentState);
                break;
        }
        // Only the active office page clerk raises and repaints the page, so a state change in a
        // background clerk leaves the front page in place.
        if ( isActiveFevOfficePageClerk())
        {
            getExportSetSelectionPage().moveToFrontOfCurrentLayer();
            getExportSetSelectionPage().repaint();
        }
	}
    /* -- Events and Actions ---------------------------------------------------------------*/
	@Override
	public boolean grabLeftButtonDrag(){ return true;}

	@Override
	public boolean specializedAllowsLeftButtonDrag( FevSourceInfo sourceInfo)
	{
		// No moving or reshaping of embedded forms.
		if ( getExportSetSelectionPage().isIconified())
			return true;
		FevPoint sourcePoint = sourceInfo.getSourcePoint();

		// An open page can be dragged only by its header and only while no sub-clerk is active.
		// With a header height of 20, a press at y 5 allows the drag and a press at y 25 does not.
		return getActiveSubClerk() == null && sourcePoint.getY() < getExportSetSelectionPage().getHeaderHeight();
	}

	@Override
	public int doAction( int action, FevEvent fevEvent)
	{
		// The superclass gets the first chance, so any action it handles never reaches the switch
		// below.
		int actionErrorCode = super.doAction( action, fevEvent);
		// -2: the action was not handled by the superclass
		if ( actionErrorCode != UNHANDLED)
			return actionErrorCode;
		switch( action)
		{
			case ACTION_NEXT_PAGE:
				return actionNextPage( fevEvent);
			case ACTION_PREVIOUS_PAGE:
				return actionPreviousPage( fevEvent);

			// Code 1101 goes to the same handler as ACTION_OPEN.
			case 1101:
				return actionOpen( fevEvent);
			case 1102:
				return actionClickWhenOpen( fevEvent);
			case ACTION_CTL_CLICK:
				return actionHelp( fevEvent);
			case ACTION_OPEN:
				return actionOpen( fevEvent);
			case ACTION_CLOSE:
				return  actionClose( fevEvent);
			case ACTION_NEW_FORM:
				return actionNewForm( fevEvent);
			case ACTION_NEXT:
				return actionNext( fevEvent);
			case ACTION_PREVIOUS:
				return actionPrevious( fevEvent);
			case ACTION_BUTTON_PUSH:
				return actionButtonPush( fevEvent);
			case ACTION_POST:
				return actionPost( fevEvent);
			case ACTION_DOUBLE_CLICK:
				return actionDoubleClick( fevEvent);
			default :
				return UNHANDLED;
		}
	}
	protected int actionNewForm( FevEvent fevEvent)
	{
		FevNewMasterFormEvent.getNewMasterFormEvent( fevEvent);
		// While the designer is locked, a memo is shown instead of creating a form, and the action
		// is rejected.
		if( getExportSetSelectionPage().isDesignerLocked())
		{
			getExportSetSelectionPage().displayCannotCreateExportAsDesignerIsLockedMemo();
			return REJECT;
		}
		getExportSetSelectionPage().newForm( null);
		return ACCEPT;
	}
	protected int actionPost( FevEvent fevEvent)
	{
		// Posting is never accepted here; the user only hears the error sound.
		FevSound.playErrorSound();
		return REJECT;
	}
	@Override
	protected int specializedActionDoubleClick( FevEvent fevEvent)
	{
		FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent( fevEvent);
		// A double click on a selection string of an open page acts like a single click; anything
		// else, including any double click on an iconified page, goes to the superclass.
		if ( !getExportSetSelectionPage().isIconified() &&
			  getExportSetSelectionPage().isOnSelectionString( mouseEvent.getMousePoint()))
			return actionClickWhenOpen( fevEvent);
		return super.specializedActionDoubleClick( fevEvent);
	}

    private int actionClickWhenOpen( FevEvent fevEvent)
    {
        FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent( fevEvent);
        FevExportSetSelectionPage exportSetSelectionPage = getExportSetSelectionPage();
        // Scroll bar clicks, and clicks while a button clerk is active, are relayed rather than
        // treated as a selection.
        if ( mouseEvent.getSourceClerkedPanel() instanceof FevScrollBar)
		{
			// It must have gone to a scroll bar, which is handled by the superclerk FevWidgetPanelClerk
			return actionRelay( fevEvent);
		}
        if ( getActiveSubClerk() instanceof FevButtonClerk)
            return actionRelay( mouseEvent);

        // The page opens the export sets at the mouse point. When it returns a list, the first
        // panel's clerk becomes the active sub-clerk; a null result leaves the active sub-clerk
        // unchanged, and the click is still accepted.
        ArrayList<FevExportSet> addedPanels = exportSetSelectionPage.displayExportSet( mouseEvent.getMousePoint());
        if ( addedPanels != null)
            setActiveSubClerk( addedPanels.get( 0).getFevClerk());
        return ACCEPT;
    }

	public int actionOpen( FevEvent fevEvent)
	{
	   	// The finally block restores the normal cursor even if setOpen throws.
	   	FevLocalFrame.setWaitCursor();
		try
			{ getExportSetSelectionPage().setOpen();}
		finally
			{ FevLocalFrame.setNormalCursor();}
		return ACCEPT;
    }

	/**
	 * Closing is always rejected.
	 */
	@Override
	public int actionClose( FevEvent fevEvent)
	{ return REJECT;}

	protected int actionNextPage( FevEvent fevEvent)
	{
		getExportSetSelectionPage().next();
		// The thumb is updated after each page move so the scroll bar matches the visible items.
		getExportSetSelectionPage().getScrollBar().updateThumb();
		return ACCEPT;
    }
    protected int actionPreviousPage( FevEvent fevEvent)
    {
		getExportSetSelectionPage().previous();
		getExportSetSelectionPage().getScrollBar().updateThumb();
		return ACCEPT;
    }
   	protected int actionNext( FevEvent fevEvent)
    {
        // The event is cast to FevCommandEvent to read the wheel-click count. Without a scroll bar
        // nothing moves, but the action is still accepted.
        if ( getExportSetSelectionPage().getScrollBar() != null)
        {
        	getExportSetSelectionPage().moveVisibleItems( ((FevCommandEvent)fevEvent).getNumberWheelClicks());
            getExportSetSelectionPage().getScrollBar().updateThumb();
        }
	    return ACCEPT;
    }

    protected int actionPrevious( FevEvent fevEvent)
    {
  		// Passes the same wheel-click count to moveVisibleItems as actionNext does.
  		if ( getExportSetSelectionPage().getScrollBar() != null)
    	{
    		getExportSetSelectionPage().moveVisibleItems( ((FevCommandEvent)fevEvent).getNumberWheelClicks());
			getExportSetSelectionPage().getScrollBar().updateThumb();
    	}
	    return ACCEPT;
    }
    protected int actionButtonPush( FevEvent fevEvent)
	{
		FevButtonPushEvent buttonPushEvent = FevButtonPushEvent.getButtonPushEvent( fevEvent);
  		// Button 100 toggles the designer lock under a wait cursor, and 101 toggles the scale
  		// factor. Any other id is logged as fatal and rejected.
  		switch( buttonPushEvent.getSourceButton().getButtonID())
		{
			case 100: // designer lock button
				FevLocalFrame.setWaitCursor();
				try
					{ getExportSetSelectionPage().toggleDesignerLock();}
				finally
					{ FevLocalFrame.setNormalCursor();}
                break;
			case 101: // scale factor button
                getExportSetSelectionPage().toggleScaleFactor();
				break;
			default:
				Log.fatal("Unknown button id : %d", buttonPushEvent.getSourceButton().getButtonID());
				return REJECT;
        }
        return ACCEPT;
	}

    /* -- Access Methods --------------------------------------------------------------------*/

	public int closeActivePanel()
    {
        // Returns 0 after closing the sub-clerk's panel and clearing the active sub-clerk, or -1
        // when none is active, so a second call in a row returns -1.
        FevClerk subClerk = getActiveSubClerk();
        if ( subClerk != null)
        {
            FevClerkedPanel subClerkedPanel = subClerk.getPanel();
            getExportSetSelectionPage().closeActiveSubClerkPanel( subClerkedPanel);
            setActiveSubClerk( null);
            return 0;
        }
        return -1;
    }

    /* -- Persistency Methods ---------------------------------------------------------------*/
	@Override
	protected void storeSpecializedWidgetPanelState( FevComplexProperty thisProperty)
	{
		thisProperty.putPropertyValue( getExportSetSelectionPage().isOpen(), "exportSelectionPanelOpen");

		// Remembered period flags are written first and the current period's flag last. A map
		// entry with the same key, for example "DesignerLockFlagID_P1" for period P1, is therefore
		// overwritten by the page's live lock state.
		Iterator<String> iterator = periodLockFlagStates.keySet().iterator();
		String periodLockString;
		while ( iterator.hasNext())
		{
			periodLockString = iterator.next();
			boolean periodLockState = periodLockFlagStates.get( periodLockString);
			thisProperty.putPropertyValue( periodLockState, periodLockString);
		}
		FevString accountingPeriodName = FevLocalMain.getLocalMain().getCurrentAccountingPeriodName();
		String stateKey = "DesignerLockFlagID_" + accountingPeriodName;
		thisProperty.putPropertyValue( getExportSetSelectionPage().isDesignerLocked(), stateKey);
	}

    @Override
    protected void restoreSpecializedWidgetPanelState( FevComplexProperty thisProperty)
    {
        FevExportSetSelectionPage exportSetSelectionPage = getExportSetSelectionPage();
        // The page is always reopened and the machine set to STATE_OPEN, whatever was stored under
        // "exportSelectionPanelOpen".
        exportSetSelectionPage.setOpen();
		setMachineStateExplicitly( STATE_OPEN);
		// An iconified page takes its icon's size; otherwise the page computes its own export
		// selection size.
		if ( exportSetSelectionPage.isIconified())
			exportSetSelectionPage.setSize( exportSetSelectionPage.getIcon().getSize());
		else
			exportSetSelectionPage.setSizeOfExportSelectionPage();
		FevString accountingPeriodName = FevLocalMain.getLocalMain().getCurrentAccountingPeriodName();
        String stateKey = "DesignerLockFlagID_" + accountingPeriodName;
		FevProperty property;
		Iterator<FevProperty> iterator = thisProperty.getSubPropertyIterator();
		String propertyName;
		// A fresh map replaces the old flags, so only flags present in this property tree survive.
		// A flag that can't be read defaults to locked (true).
		periodLockFlagStates = new HashMap<String, Boolean>();
		while ( iterator.hasNext())
		{
			property = iterator.next();
			propertyName = property.getPropertyName();
			if ( propertyName.startsWith( "DesignerLockFlagID"))
			{
				boolean periodLockFlag = thisProperty.getBooleanValue( propertyName, true);
				periodLockFlagStates.put( propertyName, periodLockFlag);
			}
		}
		// A period with no stored flag starts with the designer locked, because the default is
		// true.
		boolean designerLockFlag = thisProperty.getBooleanValue( stateKey, true);
		getExportSetSelectionPage().setDesignerLocked( designerLockFlag);
    }


}
