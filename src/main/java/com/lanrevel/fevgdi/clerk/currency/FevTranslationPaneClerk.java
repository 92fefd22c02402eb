package com.lanrevel.fevgdi.clerk.currency;

import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.clerk.FevButtonClerk;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.inputpanel.FevInputPanelClerk;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevButtonPushEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.fevguicomponent.button.FevButton;
import com.lanrevel.fevgdi.layout.FevLayoutReturnInfo;
import com.lanrevel.fevgdi.translation.FevTranslationPane;
import com.lanrevel.personnel.FevFormeverDepartment;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * Clerk for a FevTranslationPane. It uses the same rule matrix and the single state 7 as
 * FevCurrencyExchangePanelClerk.
 */
public class FevTranslationPaneClerk extends FevClerk {

	/** State matrix for FevTranslationPaneClerk */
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
	 * The static rules array is shared by every translation pane clerk.
	 */
	public FevTranslationPaneClerk(FevTranslationPane thisTranslationPane) {	
		super(thisTranslationPane);
		setFevStateMachine(new FevStateMachine(this, rules, this));
	}
	
	/**
	 * Cast clerkedPanel instance variable as a FevTranslationPane.
	 * <p>
	 * This is contingent on the probability that the clerkedPanel instance
	 * variable is actually a FevTranslationPane. Depending on the state of the
	 * clerk (this), the return value might not be correct. Therefore, be cautious in
	 * relying on the return type of this method.
	 * <p>
	 * This method does type checking. If the clerkedPanel instance variable is
	 * not of type FevTranslationPane then it generates a Log.fatal().
	 * 
	 * @return FevTranslationPane
	 */
	public FevTranslationPane getTranslationPane() {
		// A mismatch is only logged. If Log.fatal returns, the cast below throws
		// ClassCastException.
		if (!(clerkedPanel instanceof FevTranslationPane)) {
			Log.fatal("Expecting FevTranslationPane. Found %s", clerkedPanel.getClass());
		}
		return (FevTranslationPane) clerkedPanel;
	}

	/**
	 * Get FevString form of this clerk name. This is the short form name that
	 * identifies this clerk.
	 * 
	 * @return FevString name
	 */
	public FevString getName() {
		return new FevString("TranslationPaneClerk");
	}

	/**
	 * Get FevString form of this clerk description. This is a descriptive name
	 * that might be appropriate to show graphically on the gui.
	 * 
	 * @return FevString description
	 */
	public FevString getDesc() {
		return new FevString("Translation Pane Clerk");
	}

	/**
	 * The pane is raised and repainted only on the page chain. Any state other than 7 is logged as
	 * fatal before the final repaint.
	 */
	public void clerkStateHasChanged(int previous_state) {
		if (onPageChain()) {
			getTranslationPane().moveToFrontOfCurrentLayer();
			getTranslationPane().repaint();
		}
		switch (getCurrentMachineState()) {
		case STATE_DISPLAY:
			getTranslationPane().enterDisplayState(previous_state);
			break;
		default:
			Log.fatal("Clerk : " + getDesc() +
					" Changing to Unknown state " + 
					FevClerk.stateDesc(getCurrentMachineState()));
		}
		getTranslationPane().repaint();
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
		// -2 from the super-class means the action was not handled there. Unmatched actions here
		// also return -2.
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
		// No confirmation unwrapping is done here, so the event must itself be a button push. The
		// pane's return code is passed back unchanged.
		FevButtonPushEvent depositEvent = FevButtonPushEvent.getButtonPushEvent(fevEvent);
		FevTranslationPane currencyExchangePanel = getTranslationPane();
		FevButton button = depositEvent.getSourceButton();
		return currencyExchangePanel.handleButtonPress(button.getButtonID());
	}
	
	public int actionClickWhenInDisplayState(FevEvent fevEvent) {
		FevMouseEvent mouseEv = FevMouseEvent.getMouseEvent(fevEvent);
		FevClerk activeSubClerk = getActiveSubClerk();
		
		// With an input panel clerk active, the pane handles the release and relays out only on
		// invalid editing messages. A button clerk gets the event relayed, and no subclerk leaves
		// the click ignored with 0.
		if (activeSubClerk instanceof FevInputPanelClerk) {
			FevLayoutReturnInfo retInfo = getTranslationPane().handleMouseReleasedEvent(mouseEv);
			FevEditingMessages eMsgs = retInfo.getEditingMessages();
			if (!eMsgs.isValid()) {
				getTranslationPane().relayoutContainer(eMsgs);
			}
		} else if (activeSubClerk instanceof FevButtonClerk) {
			return actionRelay(fevEvent);
			
		} else if (activeSubClerk != null) {
			Log.fatal("Expecting FevInputPanelClerk. Found: %s",
					activeSubClerk.getClass());
			return REJECT;
		}
		return ACCEPT;
}
	
	protected int actionInput(FevEvent fevEvent) {
		if (fevEvent.getEventCommand() == FevEvent.NAV_NEXT) {
			// no special handling for this command
		}
		// The relayout runs whether or not the input is valid. The return is 0 for valid input and
		// -1 otherwise.
		FevInputEvent inputEvent = FevInputEvent.getInputEvent(fevEvent);
		FevEditingMessages eMsgs = getTranslationPane().handleInputEvent(inputEvent);
		getTranslationPane().relayoutContainer(eMsgs);
		if (eMsgs.isValid()) {
			return ACCEPT;
		}
		return REJECT;
	}
	
	public boolean isStateStored() {
		return true;
	}
	
	/**********************************************	 	
	 * POSTING CURRENCY EXCHANGE FORMS
	 **********************************************/
	
	public void postCurrencyExchangeForm(FevMasterForm currencyExchangeMasterForm) { 
		FevString jobDescription = FevString.format("Adds currency exchange master form [%s]", 
				currencyExchangeMasterForm.getFormType());
		FevVemp filingVemp = FevFormeverDepartment.FILING_DEPARTMENT.getRandomVemp();
		// The form is marked not new before the filing task takes it, and it goes in a one-element
		// list because addMasterFormToDatabase takes a list.
		currencyExchangeMasterForm.setNewMasterForm(false);
		ArrayList<FevMasterForm> reportMasterFormList = new ArrayList<FevMasterForm>();
		reportMasterFormList.add(currencyExchangeMasterForm);
		assignTask(filingVemp, jobDescription).addMasterFormToDatabase(reportMasterFormList);
	}
	
}
