/*
 * Base for clickable panels that report a push to a clerk. sendEvent flips the state of a toggling
 * button first, then builds a FevButtonPushEvent. The event goes straight to the receiving clerk
 * or is passed to the application's event handler for the AWT event dispatch thread. The
 * constructor installs a FevButtonClerk and registers the button with its parent. getButtonID
 * picks one of two IDs from the toggle state, and subclasses supply toggle.
 */
package com.lanrevel.fevgdi.fevguicomponent.button;

import com.lanrevel.fevgdi.clerk.FevButtonClerk;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.event.fevevent.FevButtonPushEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public abstract class FevButton extends FevClerkedPanel {
	public static final FevString BUTTON_PREFIX = new FevString("BUTTON: ");
	private FevEvent triggeredEvent;
	private FevClerk receivingClerk;
	private int buttonID;
	/**
	 * -1 means no second ID is set, so getButtonID falls back to buttonID.
	 */
	private int toggleButtonID = -1;
	// Current toggle state of a toggling button; selects which button ID
	// is reported.
	private boolean toggled = false;
	// True if pushing this button toggles its state.
	private boolean togglingButton = false;
	/**
	 * When true, sendEvent calls the receiving clerk on the calling thread instead of going
	 * through the event handler.
	 */
	private boolean directDelivery;
	/**
	 * Name of the button for debugging purposes.
	 */
	private String buttonName = "<Unnamed Button>";

	public FevButton(FevClerkedPanel parentClerkedPanel, FevEvent triggeredEvent,
			FevClerk receivingClerk) {
		super(parentClerkedPanel);
		this.triggeredEvent = triggeredEvent;
		this.receivingClerk = receivingClerk;
		setFevClerk(new FevButtonClerk(this));
		setOpaque(true);
		// Register the button with its parent as a managed clerked subpanel.
		parentClerkedPanel.addManagedClerkedSubPanelWhenClerked(this);
	}
	public String getButtonName() {
		return buttonName;
	}
	public void setButtonName(String buttonName) {
		this.buttonName = buttonName;
	}
	public boolean isDirectDelivery() {
		return directDelivery;
	}
	public void setDirectDelivery(boolean directDelivery) {
		this.directDelivery = directDelivery;
	}
	public void setTriggeredEvent(FevEvent triggeredEvent) {
		this.triggeredEvent = triggeredEvent;
	}
	public FevClerk getReceivingClerk() {
		return receivingClerk;
	}
	public void setReceivingClerk(FevClerk receivingClerk) {
		this.receivingClerk = receivingClerk;
	}
	public void sendEvent() {
		// Toggling before the event is built means getButtonID already gives the new state's ID
		// when the event is delivered.
		if(isTogglingButton())
			toggle();
		Log.logIfGDIDebugOn("  BUTTON PRESS: button = %s target clerk = %s",
				getButtonName(),receivingClerk);
		FevButtonPushEvent buttonPushEvent = new FevButtonPushEvent(this);
		if(isDirectDelivery())
			receivingClerk.processEvent(buttonPushEvent);
		else
			FevLocalMain.getLocalMain().getFevEventHandler().
			processEventInAWTEventDispatchThread(buttonPushEvent);
	}
	/**
	 * Switches the toggle state of the button. Implemented by subclasses.
	 */
	protected abstract void toggle();
	public void setToggleButtonID(int toggleButtonID) {
		this.toggleButtonID = toggleButtonID;
	}
	public int getButtonID() {
		// Example: buttonID 5 and toggleButtonID 6 give 5 when toggled and 6 when not. A
		// non-toggling button, or toggleButtonID -1, gives 5.
		if(!isTogglingButton() || toggleButtonID == -1)
			return buttonID;
		return isToggled() ? buttonID : toggleButtonID;
	}
	public void setButtonID(int buttonID) {
		this.buttonID = buttonID;
	}
	public FevEvent getTriggeredEvent() {
		// With no triggered event set, each call makes a fresh push event for this button rather
		// than storing one.
		if(triggeredEvent == null)
			return new FevButtonPushEvent(this);
		return triggeredEvent;
	}
	public boolean isToggled() {
		return toggled;
	}
	public void setToggled(boolean toggled) {
		this.toggled = toggled;
	}
	public boolean isTogglingButton() {
		return togglingButton;
	}
	public void setTogglingButton(boolean togglingButton) {
		this.togglingButton = togglingButton;
	}
}
