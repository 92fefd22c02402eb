package com.lanrevel.fevgdi.clerk.currency;

import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.clerk.FevButtonClerk;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.inputpanel.FevInputPanelClerk;
import com.lanrevel.fevgdi.currencywidget.FevCurrencyExchangePanel;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevButtonPushEvent;
import com.lanrevel.fevgdi.event.fevevent.FevConfirmationEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.fevguicomponent.button.FevButton;
import com.lanrevel.fevgdi.layout.FevLayoutReturnInfo;
import com.lanrevel.personnel.FevFormeverDepartment;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * FevCurrencyExchangePanelClerk is the clerk that does behavioral processing
 * for instances of FevCurrencyExchangePanel.
 * <p>
 * This clerk is a derived class of FevClerk and relies heavily on the
 * super-class.
 * <p>
 * <b>State machine behavior of FevCurrencyExchangePanelClerk</b>
 * <p>
 * See FevClerk docs for an overview discussion of clerks and their
 * state machines.
 * <p>
 * The rules tell what kinds of events are acceptable for this clerk for
 * a given state. The resulting actions are dispatched by doAction().
 * <p>
 * FevCurrencyExchangePanelClerk uses a single state, DISPLAY.
 * 
 * @see FevClerk
 * @see FevCurrencyExchangePanel
 * @see FevEvent
 */
public class FevCurrencyExchangePanelClerk extends FevClerk {

	/** State matrix for FevCurrencyExchangePanelClerk */
	static FevStateRule[] rules = {
			new FevStateRule(7, 30025,
					7,
					7500),
			new FevStateRule(7, 30026,
					7,
					7600),
			new FevStateRule(7, 30029,
					7, 7700),
			new FevStateRule(7, 30006,
					7, 1100),
			new FevStateRule(7, 30006,
					7, 1100),
			new FevStateRule(7, 60000,
					7, 5000),
			new FevStateRule(7, 30005,
					7, 1400),
			};
	
	/**
	 * The rules array is static and shared by all instances of this clerk.
	 */
	public FevCurrencyExchangePanelClerk(FevCurrencyExchangePanel thisCurrencyExchangePanel) {	
		super(thisCurrencyExchangePanel);
		setFevStateMachine(new FevStateMachine(this, rules, this));
	}
	
	/**
	 * Cast clerkedPanel instance variable as a FevCurrencyExchangePanel.
	 * <p>
	 * This is contingent on the probability that the clerkedPanel instance
	 * variable is actually a FevCurrencyExchangePanel. Depending on the state of the
	 * clerk (this), the return value might not be correct. Therefore, be cautious in
	 * relying on the return type of this method.
	 * <p>
	 * This method does type checking. If the clerkedPanel instance variable is
	 * not of type FevCurrencyExchangePanel then it generates a Log.fatal().
	 * 
	 * @return FevCurrencyExchangePanel
	 */
	public FevCurrencyExchangePanel getCurrencyExchangePanel() {
		// A mismatch is only logged. If Log.fatal returns, the cast below throws
		// ClassCastException.
		if (!(clerkedPanel instanceof FevCurrencyExchangePanel)) {
			Log.fatal("Expecting FevCurrencyExchangePanel. Found %s", clerkedPanel.getClass());
		}
		return (FevCurrencyExchangePanel) clerkedPanel;
	}

	/**
	 * Get FevString form of this clerk name. This is the short form name that
	 * identifies this clerk.
	 * 
	 * @return FevString name
	 */
	public FevString getName() {
		return new FevString("CurrencyExchangePanelClerk");
	}

	/**
	 * Get FevString form of this clerk description. This is a descriptive name
	 * that might be appropriate to show graphically on the gui.
	 * 
	 * @return FevString description
	 */
	public FevString getDesc() {
		return new FevString("Currency Exchange Panel Clerk");
	}

	/**
	 * The bring-forward and repaint happen only on the page chain. The last repaint always runs,
	 * even after an unknown state is logged.
	 */
	public void clerkStateHasChanged(int previous_state) {
		if (onPageChain()) {
			getCurrencyExchangePanel().moveToFrontOfCurrentLayer();
			getCurrencyExchangePanel().repaint();
		}
		switch (getCurrentMachineState()) {
		case STATE_DISPLAY:
			getCurrencyExchangePanel().enterDisplayState(previous_state);
			break;
		default:
			Log.fatal("Clerk : " + getDesc() +
					" Changing to Unknown state " + 
					FevClerk.stateDesc(getCurrentMachineState()));
		}
		getCurrencyExchangePanel().repaint();
	}
			
		/**
	 * Dispatches action to method specified by action, after giving the
	 * super-class the first chance to handle it.
	 * 
	 * @param action
	 *            int
	 * @param eventInfo
	 *            FevEvent
	 * @return int
	 */
	public int doAction(int action, FevEvent eventInfo) {
		// The super-class is tried first, and only a -2 from it lets this switch run. Unmatched
		// actions return -2 as well.
		int rc = super.doAction(action, eventInfo);
		if (rc != UNHANDLED) {
			return rc;
		}
		switch (action) {
		case 1107:
			rc = actionClickWhenInDisplayState(eventInfo);
			return rc;
		case ACTION_INPUT:
			return actionInput(eventInfo);
		case ACTION_BUTTON_PUSH:
				return actionButtonPress(eventInfo);
		
		default:
			return UNHANDLED;
		}
	}

	public int actionButtonPress(FevEvent fevEvent) {
		// While a confirmation is pending, the incoming event is the reply rather than the push.
		// The memo and the active subclerk are cleared before the answer is read, so a declined
		// reply also ends the dialog.
		if (confirmationInProgress) {
			removeConfirmationMemo();
			setActiveSubClerk(null);
			 FevConfirmationEvent confirmationEvent = FevConfirmationEvent.getConfirmationEvent(fevEvent);
			 // A declined confirmation performs no button action and reports 0.
			 if (confirmationEvent.isConfirmed() == false) {
			     removeConfirmationMemo();
			     return ACCEPT;
			 }
			// On acceptance, the button ID is taken from the push event wrapped inside the
			// confirmation.
			FevButtonPushEvent depositEvent = FevButtonPushEvent.getButtonPushEvent(confirmationEvent.getConfirmeeEvent());
			
			FevCurrencyExchangePanel currencyExchangePanel = getCurrencyExchangePanel();
			FevButton button = depositEvent.getSourceButton();
			return currencyExchangePanel.handleButtonPress(button.getButtonID());
		} else {
			// With no confirmation pending, the event must itself be a button push. The panel's
			// return code is passed straight back.
			FevButtonPushEvent depositEvent = FevButtonPushEvent.getButtonPushEvent(fevEvent);
			FevCurrencyExchangePanel currencyExchangePanel = getCurrencyExchangePanel();
			FevButton button = depositEvent.getSourceButton();
			return currencyExchangePanel.handleButtonPress(button.getButtonID());
		}
	}

	/**
	 * Handles the click when in display state event.
	 * <p>
	 * If the active subclerk is an input panel clerk, the click is handed to
	 * the panel and the container is re-laid out when the editing messages
	 * are not valid. If the active subclerk is a button clerk, the event is
	 * relayed to it. Any other active subclerk is a fatal error.
	 * 
	 * @param fevEvent
	 *            a fev event
	 * @return int return code following the conventions of FevClerk
	 * */
	public int actionClickWhenInDisplayState(FevEvent fevEvent) {
		FevMouseEvent mouseEv = FevMouseEvent.getMouseEvent(fevEvent);
		FevClerk activeSubClerk = getActiveSubClerk();
		
		// The release goes to the panel only while an input panel clerk is active. A relayout
		// follows only when the returned editing messages are invalid.
		if (activeSubClerk instanceof FevInputPanelClerk) {
			FevLayoutReturnInfo retInfo = getCurrencyExchangePanel().handleMouseReleasedEvent(mouseEv);
			FevEditingMessages eMsgs = retInfo.getEditingMessages();
			if (!eMsgs.isValid()) {
				getCurrencyExchangePanel().relayoutContainer(eMsgs);
			}
		} else if (activeSubClerk instanceof FevButtonClerk) {
			return actionRelay(fevEvent);
			
		} else if (activeSubClerk != null) {
			Log.fatal("Expecting FevInputPanelClerk. Found: %s",
					activeSubClerk.getClass());
			return REJECT;
		}
		// With no active subclerk the click is ignored and 0 is returned.
		return ACCEPT;
}
	
	protected int actionInput(FevEvent fevEvent) {
		if (fevEvent.getEventCommand() == FevEvent.NAV_NEXT) {
			// no special handling for this command
		}
		// The container is always laid out again after input, valid or not, so the new editing
		// messages are applied. Valid input returns 0 and invalid input returns -1.
		FevInputEvent inputEvent = FevInputEvent.getInputEvent(fevEvent);
		FevEditingMessages eMsgs = getCurrencyExchangePanel().handleInputEvent(inputEvent);
		getCurrencyExchangePanel().relayoutContainer(eMsgs);
		if (eMsgs.isValid()) {
			return ACCEPT;
		}
		return REJECT;
	}
	
	
	/**
	 * Always returns true for this clerk.
	 * 
	 * @return true.
	 */
	public boolean isStateStored() {
		return true;
	}
	
	/**********************************************	 	
	 * POSTING CURRENCY EXCHANGE FORMS
	 **********************************************/
	
	public void postCurrencyExchangeForm(FevMasterForm currencyExchangeMasterForm) { 
		// The form is marked not new before the filing task takes it. It is wrapped in a
		// one-element list because addMasterFormToDatabase takes a list.
		FevString jobDescription = FevString.format("Adds currency exchange master form [%s]", 
				currencyExchangeMasterForm.getFormType());
		// Any filing department vemp may receive the job, and which one gets it is not fixed.
		FevVemp filingVemp = FevFormeverDepartment.FILING_DEPARTMENT.getRandomVemp();
		currencyExchangeMasterForm.setNewMasterForm(false);
		ArrayList<FevMasterForm> reportMasterFormList = new ArrayList<FevMasterForm>();
		reportMasterFormList.add(currencyExchangeMasterForm);
		assignTask(filingVemp, jobDescription).addMasterFormToDatabase(reportMasterFormList);
	}
	
}
