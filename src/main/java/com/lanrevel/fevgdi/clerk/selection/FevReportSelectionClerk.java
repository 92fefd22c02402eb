/*
 * Drives the report set selection page as a state-machine clerk. User actions arrive through
 * doAction, which first lets the widget panel base class handle them and then routes the rest to
 * handlers that open the page, page or scroll its list, display a clicked report set, toggle the
 * designer lock or scale, or create a new form. When the machine changes state, the page is
 * brought to the front and repainted if this is the active office page clerk. Designer lock flags
 * are kept per accounting period in periodLockFlagStates, which restore rebuilds from stored
 * properties and store writes back along with the current period's flag.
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
import com.lanrevel.fevgdi.fevguicomponent.scrollbar.FevScrollBar;
import com.lanrevel.fevgdi.formset.FevReportSet;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevSourceInfo;
import com.lanrevel.fevgdi.selection.FevReportSetSelectionPage;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevproperties.FevProperty;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class FevReportSelectionClerk extends FevWidgetPanelClerk
{
	/**
	 * Lock flags of accounting periods, keyed by full property name such as
	 * "DesignerLockFlagID_P1" for a period named P1; replaced wholesale on each restore.
	 */
	private HashMap<String,Boolean> periodLockFlagStates = new HashMap<String, Boolean>();

	/**
	 * Transition table handed to the state machine in the constructor.
	 */
	private static FevStateRule[] rules = {
		new FevStateRule(2, 30015, 2, 2600),
		new FevStateRule(2, 30011, 2, 1900),
		new FevStateRule(2, 30025, 2, 7500),
		new FevStateRule(2, 30026, 2, 7600),
		new FevStateRule(2, 30006, 2, 1100),
		new FevStateRule(2, 30004, 2, 1300),
		new FevStateRule(2, 40004, 2, 7300),
		new FevStateRule(2, 40005, 2, 7400),
		new FevStateRule(2, 40022, 2, 900),
		new FevStateRule(2, 40021, 2, 1000),
		new FevStateRule(2, 30006, 2, 1100),
		new FevStateRule(2, 30007, 2, 16400),
		new FevStateRule(2, 30005, 2, 1400),
		new FevStateRule(2, 30029, 2, 7700),
		new FevStateRule(22, 30032, 22, 9500),
		new FevStateRule(22, 30033, 2, 9600),
	};

	public FevReportSelectionClerk(FevReportSetSelectionPage reportSetSelectionPage)
	{
		super(reportSetSelectionPage);
		// The machine starts in STATE_NOT_INITIALIZED; restore moves it to STATE_OPEN explicitly.
		setFevStateMachine(this, rules, this, STATE_NOT_INITIALIZED);
	}

	public FevReportSetSelectionPage getReportSetSelectionPage()
	{
		if (!(clerkedPanel instanceof FevReportSetSelectionPage))
			Log.fatal("Clerked panel of FevReportSelectionClerk must be a FevReportSetSelectionPage. Got: %s", clerkedPanel);
		return (FevReportSetSelectionPage)clerkedPanel;
	}

	public FevString getName()
	{
		return new FevString("ReportSelection");
	}

	public FevString getDesc()
	{
		return new FevString("Report Selection clerk ");
	}

	public boolean isStateStored()
	{
		return true;
	}

	/**
	 * Only STATE_OPEN and STATE_WAITING are expected here; any other state is logged as fatal.
	 * Entering STATE_OPEN reopens the page.
	 */
	public void clerkStateHasChanged(int previousState)
	{
		int currentState = getCurrentMachineState();
		switch(currentState)
		{
			case STATE_OPEN:
				getReportSetSelectionPage().setOpen();
				break;
			case STATE_WAITING:
				break;
			default:
				Log.fatal("Unknown state %s(%d)", stateDesc(currentState), currentState);
		}
		if (isActiveFevOfficePageClerk())
		{
			getReportSetSelectionPage().moveToFrontOfCurrentLayer();
			getReportSetSelectionPage().repaint();
		}
	}

	public boolean grabLeftButtonDrag()
	{
		return true;
	}

	/**
	 * An iconified page can always be dragged. An expanded page can be dragged only by its header
	 * strip (y above the header height) and only while no sub clerk is active, so drags inside an
	 * open report set are not taken by this clerk.
	 */
	public boolean specializedAllowsLeftButtonDrag(FevSourceInfo sourceInfo)
	{
		if (getReportSetSelectionPage().isIconified())
			return true;
		FevPoint sourcePoint = sourceInfo.getSourcePoint();
		// If there's no active panel, and you're on the header return true.
		return(getActiveSubClerk() == null && sourcePoint.getY() < getReportSetSelectionPage().getHeaderHeight());
	}

	public int doAction(int userAction, FevEvent event)
	{
		// The base class gets the first chance; only UNHANDLED results fall through to this
		// clerk's own routing.
		int result = super.doAction(userAction, event);
		if (result != UNHANDLED)
			return result;
		switch (userAction)
		{
			case ACTION_NEXT: return actionNext(event);
			case ACTION_PREVIOUS: return actionPrevious(event);
			// Both this code and ACTION_OPEN lead to actionOpen.
			case 1101: return actionOpen(event);
			case 1102: return actionClickWhenOpen(event);
			case ACTION_CTL_CLICK: return actionHelp(event);
			case ACTION_OPEN: return actionOpen(event);
			case ACTION_CLOSE: return actionClose(event);
			case ACTION_NEW_FORM: return actionNewForm(event);
			case ACTION_POST: return actionPost(event);
			case ACTION_DOUBLE_CLICK: return actionDoubleClick(event);
			case ACTION_NEXT_PAGE: return actionNextPage(event);
			case ACTION_PREVIOUS_PAGE: return actionPreviousPage(event);
			case ACTION_BUTTON_PUSH: return actionButtonPush(event);
		}
		// Unlisted actions stay UNHANDLED so the caller can route them elsewhere.
		return UNHANDLED;
	}

	protected int actionNewForm(FevEvent event)
	{
		// New reports are refused while the designer lock is set; the user gets a memo and the
		// action is rejected.
		if (getReportSetSelectionPage().isDesignerLocked())
		{
			getReportSetSelectionPage().displayCannotCreateReportAsDesignerIsLockedMemo();
			return REJECT;
		}
		getReportSetSelectionPage().newForm(null);
		return ACCEPT;
	}

	/**
	 * Posting is not supported on this page: it always plays the error sound and rejects.
	 */
	protected int actionPost(FevEvent event)
	{
		FevSound.playErrorSound();
		return REJECT;
	}

	protected int specializedActionDoubleClick(FevEvent event)
	{
		FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent(event);
		// A double click on a selection string of the expanded page behaves like a click on it;
		// anything else, including any double click on the icon, gets the base handling.
		if (!getReportSetSelectionPage().isIconified() && getReportSetSelectionPage().isOnSelectionString(mouseEvent.getMousePoint()))
		{
			return actionClickWhenOpen(event);
		}
		return super.specializedActionDoubleClick(event);
	}

	private int actionClickWhenOpen(FevEvent event)
	{
		FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent(event);
		FevReportSetSelectionPage reportSetSelectionPage = getReportSetSelectionPage();
		// Clicks on the scroll bar, and clicks while a button sub clerk is active, are relayed
		// rather than treated as report selection.
		if (mouseEvent.getSourceClerkedPanel() instanceof FevScrollBar)
			return actionRelay(event);
		if (getActiveSubClerk() instanceof FevButtonClerk)
		{
			return actionRelay(mouseEvent);
		}
		ArrayList<FevReportSet> addedPanels = reportSetSelectionPage.displayReportSet(mouseEvent.getMousePoint());
		if (addedPanels != null)
		{
			// The clerk of the first report set added becomes the active sub clerk. The click is
			// accepted whether or not a report set was displayed.
			setActiveSubClerk(addedPanels.get(0).getFevClerk());
			return ACCEPT;
		}
		return ACCEPT;
	}

	public int actionOpen(FevEvent event)
	{
		// The finally block restores the normal cursor even if opening throws.
		FevLocalFrame.setWaitCursor();
		try
		{
			getReportSetSelectionPage().setOpen();
		}
		finally
		{
			FevLocalFrame.setNormalCursor();
		}
		return ACCEPT;
	}

	public int actionClose(FevEvent event)
	{
		// Closing is always rejected, so this page cannot be closed through the close action.
		return REJECT;
	}

	protected int actionNextPage(FevEvent event)
	{
		getReportSetSelectionPage().next();
		// The thumb is refreshed after every page move so the scroll bar matches the new visible
		// range.
		getReportSetSelectionPage().getScrollBar().updateThumb();
		return ACCEPT;
	}

	protected int actionPreviousPage(FevEvent event)
	{
		getReportSetSelectionPage().previous();
		getReportSetSelectionPage().getScrollBar().updateThumb();
		return ACCEPT;
	}


	protected int actionNext(FevEvent event)
	{
		// Pages without a scroll bar ignore wheel scrolling. The event must be a FevCommandEvent,
		// since its wheel click count is passed as the offset to move the visible items.
		if (getReportSetSelectionPage().getScrollBar() != null)
		{
			getReportSetSelectionPage().moveVisibleItems(((FevCommandEvent)event).getNumberWheelClicks());
			getReportSetSelectionPage().getScrollBar().updateThumb();
		}
		return ACCEPT;
	}

	protected int actionPrevious(FevEvent event)
	{
		if (getReportSetSelectionPage().getScrollBar() != null)
		{
			getReportSetSelectionPage().moveVisibleItems(((FevCommandEvent)event).getNumberWheelClicks());
			getReportSetSelectionPage().getScrollBar().updateThumb();
		}
		return ACCEPT;
	}

	protected int actionButtonPush(FevEvent event)
	{
		FevButtonPushEvent buttonPushEvent = FevButtonPushEvent.getButtonPushEvent(event);
		switch(buttonPushEvent.getSourceButton().getButtonID())
		{
			// Toggling the lock can take time, so the wait cursor is shown and restored in finally
			// even on failure.
			case 100: //DESIGNER_LOCK_BUTTON_ID
			{
				FevLocalFrame.setWaitCursor();
				try
				{
					getReportSetSelectionPage().toggleDesignerLock();
				}
				finally
				{
					FevLocalFrame.setNormalCursor();
				}
				break;
			}
			case 101: //SCALE_BUTTON_ID
				getReportSetSelectionPage().toggleScaleFactor();
				break;
			// An unknown button id is logged as fatal and rejected.
			default:
				Log.fatal("Unknown button id : %d", buttonPushEvent.getSourceButton().getButtonID());
				return REJECT;
		}
		return ACCEPT;
	}

	/**
	 * Returns 0 after closing the active sub clerk's panel and clearing the active sub clerk, or
	 * -1 when there is no active sub clerk.
	 */
	public int closeActivePanel()
	{
		FevClerk subClerk = getActiveSubClerk();
		if (subClerk != null)
		{
			FevClerkedPanel subClerkedPanel = subClerk.getPanel();
			getReportSetSelectionPage().closeActiveSubClerkPanel(subClerkedPanel);
			setActiveSubClerk(null);
			return 0;
		}
		return -1;
	}

	protected void storeSpecializedWidgetPanelState(FevComplexProperty thisProperty)
	{
		// The open flag is written, but restore does not read it.
		thisProperty.putPropertyValue(getReportSetSelectionPage().isOpen(), new String[]{"reportSelectionPanelOpen"});

		// Lock flags of other periods seen at restore are written back unchanged so they survive
		// another store and restore.
		Iterator<String> iterator = periodLockFlagStates.keySet().iterator();
		while(iterator.hasNext())
		{
			String periodLockString = iterator.next();
			boolean periodLockState = periodLockFlagStates.get(periodLockString).booleanValue();
			thisProperty.putPropertyValue(periodLockState, new String[]{periodLockString});
		}

		// Store the lock flag of the current accounting period.
		FevString accountingPeriodName = FevLocalMain.getLocalMain().getCurrentAccountingPeriodName();
		String stateKey = "DesignerLockFlagID_" + accountingPeriodName;
		// Written after the loop, so for the current period's key the live page value is the last
		// one put.
		thisProperty.putPropertyValue(getReportSetSelectionPage().isDesignerLocked(), new String[]{stateKey});
	}

	protected void restoreSpecializedWidgetPanelState(FevComplexProperty thisProperty)
	{
		FevReportSetSelectionPage reportSetSelectionPage = getReportSetSelectionPage();

		// Restore always opens the page and forces STATE_OPEN, whatever open flag was stored.
		reportSetSelectionPage.setOpen();
		setMachineStateExplicitly(STATE_OPEN);

		// An iconified page takes the size of its icon; otherwise the page sizes itself.
		if (reportSetSelectionPage.isIconified())
			reportSetSelectionPage.setSize(reportSetSelectionPage.getIcon().getSize());
		else
			reportSetSelectionPage.setSizeOfReportSelectionPage();

		Iterator<FevProperty> iterator = thisProperty.getSubPropertyIterator();
		// A fresh map drops lock flags from any earlier restore.
		periodLockFlagStates = new HashMap<String,Boolean>();
		while (iterator.hasNext())
		{
			FevProperty property = iterator.next();
			String propertyName = property.getPropertyName();
			// Get the list of all lock flag states.
			if (propertyName.startsWith("DesignerLockFlagID"))
			{
				boolean periodLockFlag = thisProperty.getBooleanValue(propertyName, true);
				periodLockFlagStates.put(propertyName,periodLockFlag);
			}
		}
		// Restore the lock flag for the current accounting period; locked if no state is stored.
		FevString accountingPeriodName = FevLocalMain.getLocalMain().getCurrentAccountingPeriodName();
		String stateKey = "DesignerLockFlagID_" + accountingPeriodName;
		boolean designerLockFlag = thisProperty.getBooleanValue(stateKey, true);
		getReportSetSelectionPage().setDesignerLocked(designerLockFlag);

	}
}
