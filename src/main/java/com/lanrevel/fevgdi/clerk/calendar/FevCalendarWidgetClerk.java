package com.lanrevel.fevgdi.clerk.calendar;

import com.lanrevel.database.common.request.central.FevAddCalendarFormsCentralRequest;
import com.lanrevel.database.common.request.central.FevGetCalendarFormsCentralRequest;
import com.lanrevel.fev.fevforms.FevCalendarDataEntryForm;
import com.lanrevel.fevgdi.calendar.FevCalendarWidget;
import com.lanrevel.fevgdi.clerk.FevButtonClerk;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.inputpanel.FevInputPanelClerk;
import com.lanrevel.fevgdi.clerk.widgetpanel.FevWidgetPanelClerk;
import com.lanrevel.fevgdi.currencywidget.FevCurrencyExchange;
import com.lanrevel.fevgdi.currencywidget.FevCurrencyExchangePanel;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevButtonPushEvent;
import com.lanrevel.fevgdi.event.fevevent.FevConfirmationEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.layout.FevLayoutReturnInfo;
import com.lanrevel.fevgdi.panel.FevSourceInfo;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevLogString;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * Clerk managing the calendar widget
 *
 */
public class FevCalendarWidgetClerk extends FevWidgetPanelClerk
{
	/* Rules: current state, event command, next state, action */
	static FevStateRule rules[] = {
		new FevStateRule(2, 30012, 2, 200),
		new FevStateRule(2, 30025, 2, 7500),
		new FevStateRule(2, 30026, 2, 7600),
		new FevStateRule(2, 30005, 2, 1400),
		new FevStateRule(2, 30006, 2, 1100),
		new FevStateRule(2, 30007, 2, 16400),
		new FevStateRule(2, 30029, 2, 17700),
		new FevStateRule(2, 60000, 2, 5000),
		new FevStateRule(22, 30033, 2, 9600),
		new FevStateRule(2, 30033, 2, 9600),
	};
			
	/**
	 * Create a clerk for the given calendar widget.
 	 */
	public FevCalendarWidgetClerk(FevCalendarWidget calendarWidget)
	{
		super(calendarWidget);
		// Every rule here ends in state 2. The only rule that starts from state 22 is the one for
		// event 30033, so that event is the only way back from state 22.
		setFevStateMachine(new FevStateMachine(this, rules, this));
	}

	/**
	 * Return the calendar widget 
	 * @return The calendar widget being managed
	 */
	public FevCalendarWidget getCalendarWidget()
	{
		// The cast below runs in all cases. If Log.fatal returns, a panel that is not a calendar
		// widget raises ClassCastException.
		if ((clerkedPanel instanceof FevCalendarWidget) == false)
		{
			Log.fatal("Unexpected panel class (%s) expecting FevCalendarWidget.", clerkedPanel);
		}
		return (FevCalendarWidget)clerkedPanel;
	}

	/**
	 * getName Method Comment
	 * @return Name of clerk
	 */
	@Override
	public FevString getName()
	{
		return new FevLogString("FevCalendarWidgetClerk");
	}

	/**
	 * getDesc method Comment
	 * @return Description of Clerk
	 */
	@Override
	public FevString getDesc()
	{
		return new FevLogString("Calendar widget clerk");
	}

	/**
	 * clerkStateHasChanged Method Comment
	 * @param oldState Old state of machine
	 */
	@Override
	public void clerkStateHasChanged(int oldState)
	{

		// Only states 2 and 22 are valid. State 2 lays the widget out again, and state 22 keeps
		// the current layout.
		switch (getCurrentMachineState())
		{
			case STATE_OPEN:
			{
				getCalendarWidget().doLayout();
				break;
			}
			case STATE_WAITING: 
			{
				break;
			}
			default:
			{
				Log.fatal("Clerk : " + getDesc() + " Changing to invalid state for this clerk: " + FevClerk.stateDesc(getCurrentMachineState()));
				break;
			}				
		}
		
		// The raise and repaint happen after every state change, including the invalid-state
		// branch.
		if (onPageChain() == true)
		{
			getCalendarWidget().moveToFrontOfCurrentLayer();
		}
		getCalendarWidget().repaint();
	}

	/** Should the state of this panel be stored in the property file? 
	 * @return True means yes for this panel */
	@Override
	public boolean isStateStored()
	{
		return true;
	}

	/** 
	 * Should this panel grab left button drag events 
	 * @return True means yes for this panel */
	@Override
	public boolean grabLeftButtonDrag()
	{
		return true;
	}
	
	/**
	 * Left Mouse button drag is allowed under certain situations.
	 * Once this returns true for this sourceInfo, drag and drop can
	 * occur for this panel.
	 * @param sourceInfo Source of the drag event
	 * @return True means drag is allowed for for this source info
	 */
	@Override
	public boolean specializedAllowsLeftButtonDrag(FevSourceInfo sourceInfo)
	{
		/*
		 * When iconified, always allow a drag. Otherwise allow a drag
		 * on the header only, and only when no sub clerk is active.
 		 */
		if (getCalendarWidget().isIconified() == true)
		{
			return true;
		}
		else
		{
 			FevPoint sourcePoint = sourceInfo.getSourcePoint();
			// The header test is strict. For example, with a header height of 40, y = 39 can drag
			// and y = 40 cannot.
			return (getActiveSubClerk() == null && sourcePoint.getY() < getCalendarWidget().getHeaderHeight());
		}
	}
	/* =====================================================================
	 * State Machine Methods
	 * =====================================================================
	 */ 
	
	/**
	 * doAction - state machine action response method
	 * @param action Action to be taken
	 * @param fevEvent Fev event associated with action taken
	 * @return -2 means drop to base method in super class is allowed (else return)
	 */
	@Override
	public int doAction(int action, FevEvent fevEvent)
	{
		// The superclass handles the action first. Only a result of -2 lets the cases below run.
		int returnState = super.doAction(action, fevEvent);

		if (returnState != UNHANDLED)
		{
			return returnState;
		}

		switch (action)
		{			
			case ACTION_NOOP:
			{
				returnState = ACCEPT;
				break;
			}
			case ACTION_REJECT:
			{
				returnState = actionReject(fevEvent);
				break;
			} 
			case ACTION_INVALID:
			{
				Log.fatal("Invalid state machine state. Current state = " + fevStateMachine.getCurrentState() + " fevEvent = " + fevEvent);
				returnState = ACCEPT;
				break;
			}
			case ACTION_RELAY:
			{
				returnState = actionRelay(fevEvent);
				break;
			}
			case ACTION_CLICK:
			{
				returnState = actionClick(fevEvent);
				break;
			}
			case ACTION_TOGGLE_BOOK_EXPANSION:
			{
				returnState = ACCEPT; /* Ignored by this clerk */
				break;
			}
			case ACTION_INPUT:
			{
				returnState = actionInput(fevEvent);
				break;
			}
			case ACTION_DOUBLE_CLICK:
			{
				returnState = actionDoubleClick(fevEvent);
				break;
			} 
			case ACTION_BUTTON_PUSH:
			{
				returnState = actionButtonPush(fevEvent);
				break;
			}					
			default:
			{
				// Unknown actions return -2, so callers can tell this clerk did not handle them.
				returnState = UNHANDLED;
				break;
			}
		}
		return returnState;
	}
	
	/**
	 * Process a click event. A click event is a mouse down and up sequence
	 * on the mouse "home" position.
	 * @param fevEvent Event to be processed
	 * @return &gt;= 0 means action left us in a good state, &lt;0 means action left us in a bad state
	 */
	@Override
	protected int actionClick(FevEvent fevEvent)
	{		
		/*
		 * When an input panel clerk is active, the click is handled by
		 * the widget. If a button clerk is active, the event is relayed.
		 */
		int returnCode = 0;
		FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent(fevEvent);
		FevClerk activeSubClerk = getActiveSubClerk();
		
		// Branch order matters. An input panel clerk lets the widget handle the release, and a
		// button clerk gets the event relayed.
		if (activeSubClerk instanceof FevInputPanelClerk)
		{
			FevLayoutReturnInfo layoutReturnInfo = getCalendarWidget().handleMouseReleasedEvent(mouseEvent);
			FevEditingMessages editingMessages = layoutReturnInfo.getEditingMessages();
			if (editingMessages.isValid() == false)
			{
				getCalendarWidget().relayoutContainer(editingMessages);
				returnCode = 0;
			}
			else
			{
				returnCode = 0;
			}
		}
		else if (activeSubClerk instanceof FevButtonClerk)
		{
			returnCode = actionRelay(fevEvent);
		}
		else if (activeSubClerk != null)
		{
			Log.fatal("Expecting FevInputPanelClerk. Found: %s", activeSubClerk.getClass()); 
			returnCode = -1;
		}
		else
		{
			returnCode = 0;
		}

		// Off-screen buffers are invalidated on every path, including the fatal one, so the next
		// paint redraws everything.
		FevLocalMain.getLocalMain().getFevOffice().invalidateAllOffScreenBuffers();
		return returnCode;
	}

	/**
	 * Inform the highest level clerk that a key has gone down on the
	 * keyboard and it is time to process it.
	 * @param fevEvent Event to be handled
	 * @return &gt;= 0 to drop into processing for the next clerk,
	 *  &lt;0 to halt processing for this event.
	 */
	@Override
	protected int actionInput(FevEvent fevEvent)
	{
		if (fevEvent.getEventCommand() == FevEvent.NAV_NEXT)
		{
		}
		FevInputEvent inputEvent = FevInputEvent.getInputEvent(fevEvent);
		// The container is laid out again even for invalid input, so editing messages can appear.
		// Invalid input then returns -1 and halts processing.
		FevEditingMessages editingMessages = getCalendarWidget().handleInputEvent(inputEvent);
		getCalendarWidget().relayoutContainer(editingMessages);
		
		if (editingMessages.isValid() == true)
		{
			return ACCEPT;
		}
		else
		{
			return REJECT;
		}
	}

	/**
	 * Handle a button push on the calendar widget. Confirmation events
	 * are resolved to the button push event they confirm.
	 * @param fevEvent Event to be handled
	 * @return &gt;= 0 to drop into processing for the next clerk,
	 *  &lt;0 to halt processing for this event.
	 */
	protected int actionButtonPush(FevEvent fevEvent)
	{
		FevEvent buttonActionEvent = fevEvent;

		
		// A confirmation event carries the original push, so the button ID comes from the
		// confirmee. The outer event still goes to postFiscalYear so it can read the confirmation
		// result.
		if (fevEvent.isConfirmationEvent() == true)
		{
			/* Process the item confirmed */
			FevConfirmationEvent confirmationEvent = FevConfirmationEvent.getConfirmationEvent(fevEvent);
			buttonActionEvent = confirmationEvent.getConfirmeeEvent();
		} 
		
		FevButtonPushEvent buttonPushEvent = FevButtonPushEvent.getButtonPushEvent(buttonActionEvent);
		int buttonID = buttonPushEvent.getSourceButton().getButtonID();

		switch (buttonID)
		{
			case 100:
			{
				// Each month move clears the info memo before shifting the date and invalidating
				// the widget.
				return moveStartDateBack(); 
			}
			case 101: 
			{
				return moveStartDateForward();
			}				 				
			case 200:
			{
				return moveEndDateBack(); 
			}
			case 201: 
			{
				return moveEndDateForward();				
			}				 				 				
			case 300:
			{
				return postFiscalYear(fevEvent);
			}
			case 9879:
			{
				getCalendarWidget().toggleScaleFactor(); 
				return ACCEPT;
			}
			default:
			{
				// An unknown ID is logged and then falls through to return -1.
				Log.fatal("Unknown button ID: %d", buttonID);
				break;
			}				
		}
		
		return REJECT;
	}

	/**
	 * Method to move the starting date for this calendar back a month
	 * @return &gt;= 0 to drop into processing for the next clerk, &lt;0 to halt
	 */
	protected int moveStartDateBack()
	{
		removeMemos();
		getCalendarWidget().moveStartingDateBackAMonth();
		getCalendarWidget().invalidate();
		return ACCEPT;
	}	

	/**
	 * Method to move the starting date for this calendar forward a month
	 * @return &gt;= 0 to drop into processing for the next clerk, &lt;0 to halt
	 */
	protected int moveStartDateForward()
	{
		removeMemos();
		getCalendarWidget().moveStartingDateForwardAMonth();
		getCalendarWidget().invalidate();		
		return ACCEPT;
	}
	
	/**
	 * Method to move the ending date for this calendar back a month
	 * @return &gt;= 0 to drop into processing for the next clerk, &lt;0 to halt
	 */
	protected int moveEndDateBack()
	{
		removeMemos();
		getCalendarWidget().moveEndingDateBackAMonth();
		getCalendarWidget().invalidate();
		return ACCEPT;
	}

	/**
	 * Method to move the ending date for this calendar forward a month
	 * @return &gt;= 0 to drop into processing for the next clerk, &lt;0 to halt
	 */
	protected int moveEndDateForward()
	{
		removeMemos();
		getCalendarWidget().moveEndingDateForwardAMonth();
		getCalendarWidget().invalidate();		
		return ACCEPT;
	}
		
	/**
	 * Method to post the fiscal year of this calendar after validation
	 * and confirmation
	 * @param fevEvent Event to be processed
	 * @return &gt;= 0 to drop into processing for the next clerk, &lt;0 to halt
	 */
	protected int postFiscalYear(FevEvent fevEvent)
	{
		FevCalendarWidget calendarWidget = getCalendarWidget();
		removeMemos();
		
		// This method runs in two passes. Without a pending confirmation it validates the forms
		// and asks for confirmation. With one pending it acts on the answer.
		if (confirmationInProgress == true)
		{			
			removeConfirmationMemo(); 
			if (fevEvent.isConfirmationEvent() == true)
			{
				FevConfirmationEvent confirmationEvent = FevConfirmationEvent.getConfirmationEvent(fevEvent);
				// Declined: the waiting flag is cleared, the widget is laid out again, and 0 is
				// returned without sending anything.
				if (confirmationEvent.isConfirmed() == false)
				{
					getCalendarWidget().setWaiting(false);
					getCalendarWidget().doLayout();
					return ACCEPT;
				}
				else
				{
					calendarWidget.repaint();
					calendarWidget.createFiscalYearFormsAndSendThemToFormeverCentral();
					// Accepted: the forms are sent and 22 is returned, the same value
					// handleAddCalendarFormReply returns.
					return STATE_WAITING; 
				}
			}
			else
			{
				// Any other event arriving while a confirmation is pending halts with -1.
				return REJECT;
			}
		}
		else
		{
			/* Check the validity of the forms */
			ArrayList<FevString> errorMessages = calendarWidget.checkFiscalYearValidity();
			
			// Each message is followed by a newline. For example, errors "A" and "B" become "A",
			// newline, "B", newline.
			if (errorMessages.size() > 0)
			{
				FevStringBuilder errorMessageSB = new FevStringBuilder();
				for(FevString errorMessage : errorMessages)
				{
					errorMessageSB.append(errorMessage);
					errorMessageSB.append(FevChar.NL);
				}
				calendarWidget.setCalendarErrors(errorMessageSB.toFevString());
				constructAndDisplayInfoMemo(calendarWidget, "calendarErrors");
				return REJECT;
			}
			
			// Confirmation is requested only after every validity check has passed.
			setupConfirmation(calendarWidget, "createFiscalYearConfirmationMemo", 2600,
								fevEvent, this);
			return ACCEPT;
		}
	}

	/**
	 * Method to remove the memos from this calendar
	 */
	private void removeMemos()
	{
		// All memo clearing in this clerk goes through this method.
		removeInfoMemo();
	}

	/**
	 * Save specialized properties for this panel
	 * @param thisProperty Property being stored by PanelSaver
	 */
	@Override
	protected void storeSpecializedWidgetPanelState(FevComplexProperty thisProperty)
	{
		
	}

	/**
	 * Restore specialized properties for this panel
	 * @param thisProperty Property being restored by PanelUnSaver
	 */
	@Override
	protected void restoreSpecializedWidgetPanelState(FevComplexProperty thisProperty)
	{
		FevCalendarWidget calendarWidget = getCalendarWidget();

		// An iconified widget takes the icon's size. Otherwise the widget gets its fixed size.
		if (calendarWidget.isIconified() == true)
		{
			calendarWidget.setSize(calendarWidget.getIcon().getSize());
		}
		else
		{
			calendarWidget.setFixedSize();
			// A stored scale factor above 1.15 is reset to 0.2. For example, 1.2 becomes 0.2,
			// while 1.15 is kept.
			if (calendarWidget.getScaleFactor() > 1.15)
			{
				calendarWidget.setScaleFactor(0.2); 
			}
		}
	}
		
	/**
	 * Respond to the reply to the add calendar request to formever
	 * @param addCalendarFormsRequest Formever central request
	 * @return New state to put into machine
	 */
	@Override
	protected int handleAddCalendarFormReply(FevAddCalendarFormsCentralRequest addCalendarFormsRequest)
	{
 		FevCalendarWidget calendarWidget = getCalendarWidget();
		// After the add reply, the calendar is fetched back from central. Returning 22 means only
		// the event 30033 rule leaves that state.
		calendarWidget.getFiscalCalendarFromCentralAndInstall();
		return STATE_WAITING;	
	}
 
	/**
	 * Respond to the reply from formever central to the request to 
	 * get the calendar forms
	 * @param getCalendarFormsRequest Formever central request
	 * @return New state to put into machine
	 */
	@Override
	protected int handleGetCalendarFormReply(FevGetCalendarFormsCentralRequest getCalendarFormsRequest)
	{

		/*
		 * Install the received calendar forms
		 */
		FevCalendarWidget calendarWidget = getCalendarWidget();
		// The first fiscal year's reply ends the startup, and the currency steps below still ask for it.
		boolean systemStartup = calendarWidget.isSystemStartup();
		calendarWidget.setSystemStartup(false);
		
		FevCurrencyExchange currencyExchange = FevLocalMain.getLocalMain().getFevOffice().getCurrencyExchange();
		ArrayList<ArrayList<FevCalendarDataEntryForm>> calendarLists = getCalendarFormsRequest.getCalendarLists();
		
		// The calendar is installed before the widget refresh, so the refresh sees the new lists.
		FevLocalMain.getLocalMain().installFevCalendar(calendarLists);
		
		calendarWidget.refresh();
		
		// The currency exchange may not exist yet. In that case the currency steps are skipped.
		if (currencyExchange != null)
		{
			/* If the currency exchange opens up before the calendar is
			 * in place, it must be refreshed because it will be incorrect
			 */
			FevCurrencyExchangePanel currencyExchangePanel = currencyExchange.getCurrencyExchangePanel();
			
			if (systemStartup == true)
			{
				currencyExchangePanel.getCurrencyExchangeDB().setCurrencyStartingMarker();				
				currencyExchange.setScaleFactor(currencyExchange.getMaximizedScaleFactor());
				currencyExchange.moveToFrontOfCurrentLayer();
				currencyExchangePanel.doLayout();
			}
			
			// The exchange DB is refreshed only when master forms exist.
			if (currencyExchangePanel.hasCurrencyMasterForms() == true)
			{
				FevLocalMain.getLocalMain().refreshCurrencyExchangeDB();						
			}

			// The currency panel's clerk is forced to state 7, and its buffers are invalidated,
			// even when it has no master forms.
			currencyExchangePanel.getFevClerk().setMachineState(STATE_DISPLAY, true);
			currencyExchange.invalidateAllOffScreenBuffers(); 
		}

		// The filing assignment is halted only after the calendar is installed and the currency
		// exchange has been updated.
		haltAssignment(FevVemp.FILING_VEMP);
		return ACCEPT;
	}
	
}
