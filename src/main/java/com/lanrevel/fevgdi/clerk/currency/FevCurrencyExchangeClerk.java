package com.lanrevel.fevgdi.clerk.currency;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.widgetpanel.FevWidgetPanelClerk;
import com.lanrevel.fevgdi.currencywidget.FevCurrencyExchange;
import com.lanrevel.fevgdi.currencywidget.FevCurrencyExchangePanel;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevButtonPushEvent;
import com.lanrevel.fevgdi.event.fevevent.FevConfirmationEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.fevguicomponent.button.FevButton;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevSourceInfo;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

/**
 * Clerk for a FevCurrencyExchange widget panel. clerkStateHasChanged handles only state 7, and
 * every rule below stays in that state, so events here select an action rather than a new state.
 */
public class FevCurrencyExchangeClerk extends FevWidgetPanelClerk {

	/** State matrix for FevCurrencyExchangeClerk */
	static FevStateRule[] rules = { //
			new FevStateRule(7, 30025, 7, 7500),
			new FevStateRule(7, 30026, 7, 7600),
			new FevStateRule(7, 30007, 7, 16400),
			new FevStateRule(7, 30005, 7, 1400),
			new FevStateRule(7, 30029, 7, 17700), };
	
	public FevCurrencyExchangeClerk(FevCurrencyExchange thisCurrencyExchange) {	
		super(thisCurrencyExchange);
		// All instances share the static rules array, so editing it changes the behavior of every
		// currency exchange clerk.
		setFevStateMachine(new FevStateMachine(this, rules, this));
	}

	/**
	 * Cast clerkedPanel instance variable as a FevCurrencyExchange.
	 * <p>
	 * This is contingent on the probability that the clerkedPanel instance
	 * variable is actually a FevCurrencyExchange. Depending on the state of the
	 * clerk (this), the return value might not be correct. Therefore, be cautious in
	 * relying on the return type of this method.
	 * <p>
	 * This method does type checking. If the clerkedPanel instance variable is
	 * not of type FevCurrencyExchange then it generates a Log.fatal().
	 * 
	 * @return FevCurrencyExchange
	 */
	public FevCurrencyExchange getCurrencyExchange() {
		// A mismatch is only logged here. The cast below still runs, so if Log.fatal returns, a
		// wrong panel type ends in ClassCastException.
		if (!(clerkedPanel instanceof FevCurrencyExchange)) {
			Log.fatal("Expecting FevCurrencyExchange. Found %s", clerkedPanel.getClass());
		}
		return (FevCurrencyExchange) clerkedPanel;
	}

	/**
	 * Get FevString form of this clerk name. This is the short form name that
	 * identifies this clerk.
	 * 
	 * @return FevString name
	 */
	public FevString getName() {
		return new FevString("CurrencyExchangeClerk");
	}

	/**
	 * Get FevString form of this clerk description. This is a descriptive name
	 * that might be appropriate to show graphically on the gui.
	 * 
	 * @return FevString description
	 */
	public FevString getDesc() {
		return new FevString("Currency Exchange Clerk");
	}

			
	/**
	 * The panel is brought forward and repainted only while this clerk is on the page chain. The
	 * entry code then runs, and a second repaint draws whatever it changed.
	 */
	public void clerkStateHasChanged(int previous_state) {
		if (onPageChain()) {
			getCurrencyExchange().moveToFrontOfCurrentLayer();
			getCurrencyExchange().repaint();
		}
		// The previous state is passed to enterDisplayState so the panel can react to where it
		// came from. Any other state is logged as fatal, and the closing repaint still runs.
		switch (getCurrentMachineState()) {
		case STATE_DISPLAY:
			getCurrencyExchange().enterDisplayState(previous_state);
			break;
		default:
			Log.fatal("Clerk : " + getDesc() +
					" Changing to Unknown state " + 
					FevClerk.stateDesc(getCurrentMachineState()));
		}
		getCurrencyExchange().repaint();
	}

	/**
	 * Indicates whether or not the clerk looks into the FevClerkedPanel to see
	 * if DRAG mouse events should be grabbed.
	 * <p>
	 * The grabbing of DRAG mouse events is regulated by the specialized
	 * method, specializedAllowsLeftButtonDrag().
	 * 
	 * @see FevMouseEvent
	 * @return boolean true if all drag events should be grabbed
	 */
	public boolean grabLeftButtonDrag() {
		// Return true for all drag reporting. The un-needed events will be 
		// filtered out by specializedAllowsLeftButtonDrag().
		return true;
	}
	
	/**
	 * The clerk can be dragged when in ICON form or when
	 * the mouse is near the top of the window.
	 * Space near the window's top is defined by the clerkedPanel's own
	 * method getHeaderHeight().
	 *	 
	 * @param mouseDragEventInfo source click info
	 */
	public boolean specializedAllowsLeftButtonDrag(FevSourceInfo mouseDragEventInfo) {
		// An iconified panel can be dragged from any point, even while a subclerk is active.
		if (getCurrencyExchange().isIconified()) {
			return true;
		}
		// Otherwise a drag is allowed only inside the header band and only with no active
		// subclerk. With a header height of 20, a press at y 19 drags and one at y 20 does not.
		FevPoint loc = mouseDragEventInfo.getSourcePoint();
		return (getActiveSubClerk() == null && 
				loc.getY() < getCurrencyExchange().getHeaderHeight());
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
		// -2 means the super-class did not handle the action, and any other code is returned
		// unchanged. Unmatched actions here also return -2, so callers see every unhandled action
		// the same way.
		int rc = super.doAction(action, eventInfo); 
		if (rc != UNHANDLED) {
			return rc;
		}
		switch (action) {
		case ACTION_DOUBLE_CLICK:
			return actionDoubleClick(eventInfo);
		case ACTION_BUTTON_PUSH:
		return actionButtonPush(eventInfo);
		default:
			return UNHANDLED;
		}
	}

	protected int actionButtonPush(FevEvent fevEvent) {
		FevEvent event = fevEvent;
		// A confirmed push arrives wrapped in a confirmation event. It is unwrapped so the button
		// ID is read from the original push.
		if (fevEvent.isConfirmationEvent()) {
			FevConfirmationEvent confEvent = FevConfirmationEvent.getConfirmationEvent(fevEvent);
			event = confEvent.getConfirmeeEvent();
		}
		FevButtonPushEvent buttonEvent = FevButtonPushEvent.getButtonPushEvent(event);
		
		FevButton button = buttonEvent.getSourceButton();
		int buttonID = button.getButtonID();
		
		// Only button 9879 is handled. Any other ID is logged as fatal and returns -1, and success
		// returns 0.
		switch (buttonID) {
		case 9879:
			getCurrencyExchange().toggleScaleFactor();
			break;
		default:
			Log.fatal("Unknown button ID: %d", buttonID);
			return REJECT;
		}
		
		return ACCEPT;
	}		
		

	public boolean isStateStored() {
		return true;
	}
	
	protected void storeSpecializedWidgetPanelState(FevComplexProperty thisProperty) {

	}
	
	protected void restoreSpecializedWidgetPanelState(FevComplexProperty thisProperty) {
		// The size is recomputed on restore. An iconified panel takes its icon's size, and any
		// other panel takes its fixed size.
		FevCurrencyExchange currencyExchangePanel = getCurrencyExchange();
		if (currencyExchangePanel.isIconified()) {
			currencyExchangePanel.setSize(currencyExchangePanel.getIcon().getSize());
		} else {
			currencyExchangePanel.setFixedSize();
			if (getCurrencyExchange().getScaleFactor() > 1.15) {
				getCurrencyExchange().setScaleFactor(0.1);
			}
		}
	}
	
	/**
	 * Help whose source is a FevCurrencyExchangePanel goes to that panel's own clerk. Every other
	 * source falls back to the super-class.
	 */
	protected int actionHelp(FevEvent fevEvent) {
		FevMouseEvent mouse_info = FevMouseEvent.getMouseEvent(fevEvent);
		FevClerkedPanel panelSource = mouse_info.getSourceClerkedPanel();
		if (panelSource instanceof FevCurrencyExchangePanel) {
			return panelSource.getFevClerk().processEvent(fevEvent);
		} else {
			return super.actionHelp(fevEvent);
		}
	}
}
