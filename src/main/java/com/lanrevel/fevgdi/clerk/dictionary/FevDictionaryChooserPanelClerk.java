/*
 * Clerk for the dictionary chooser panel, which passes button pushes, input events and action 1107
 * on to the panel or to its sub-clerks. The parent's doAction is tried first. A button push either
 * goes straight to the panel or, while a confirmation is pending, is answered from the
 * confirmation event, which carries the original push. For action 1107, the kind of active
 * sub-clerk decides whether the panel handles the mouse release itself or the event is relayed.
 * Input events always re-lay out the panel and are accepted only when the returned editing
 * messages are valid.
 */
package com.lanrevel.fevgdi.clerk.dictionary;

import com.lanrevel.fevgdi.clerk.FevButtonClerk;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.currency.FevTranslationPaneClerk;
import com.lanrevel.fevgdi.clerk.inputpanel.FevInputPanelClerk;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevButtonPushEvent;
import com.lanrevel.fevgdi.event.fevevent.FevConfirmationEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.layout.FevLayoutReturnInfo;
import com.lanrevel.fevgdi.translation.dictionary.FevDictionaryChooserPanel;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

///////////////////////////////////////////////////////////////////
// FevDictionaryChooserPanelClerk
// Relays button, click and input events to the dictionary chooser
// panel and its sub-clerks.
///////////////////////////////////////////////////////////////////

public class FevDictionaryChooserPanelClerk extends FevClerk {

	public FevDictionaryChooserPanelClerk(FevDictionaryChooserPanel dictionaryChooserPanel){
		super(dictionaryChooserPanel);
		setFevStateMachine(new FevStateMachine(this, rules, this));
	}

	/**
	 * Checks the panel type before the cast, so a mismatch is reported through Log.fatal with the
	 * class actually found.
	 */
	public FevDictionaryChooserPanel getDictionaryChooserPanel() {
		if(!(clerkedPanel instanceof FevDictionaryChooserPanel))
			Log.fatal("Expecting FevDictionaryChooserPanel. Found %s", clerkedPanel.getClass());

		return (FevDictionaryChooserPanel) clerkedPanel;
	}

	@Override
	public FevString getName() {
		return new FevString("DictionaryChooserPanelClerk");
	}

	@Override
	public FevString getDesc() {
		return new FevString("Dictionary Chosoer Panel Clerk");
	}

	/**
	 * Every rule here both starts and ends in state 7.
	 */
	static FevStateRule rules[] = {
		new FevStateRule(7, 30025, 7, 7500),
		new FevStateRule(7, 30026, 7, 7600),
		new FevStateRule(7, 30029, 7, 7700),
		new FevStateRule(7, 30006, 7, 1100),
		new FevStateRule(7, 30006, 7, 1100),
		new FevStateRule(7, 60000, 7, 5000),
		new FevStateRule(7, 30005, 7, 1400),
	};

	/**
	 * Brings the panel to the front while it is on the page chain. STATE_DISPLAY is the one state
	 * accepted; any other state is reported through Log.fatal, and the panel is repainted
	 * afterwards.
	 */
	@Override
	public void clerkStateHasChanged(int previousState) {
		if(onPageChain()){					// keep me at the front
			getDictionaryChooserPanel().moveToFrontOfCurrentLayer();	// so I don't get hidden.
			getDictionaryChooserPanel().repaint();
		}

		switch(getCurrentMachineState()){
		case STATE_DISPLAY:
			getDictionaryChooserPanel().enterDisplayState(previousState);
			break;
		default:
			Log.fatal("Clerk : " + getDesc() + " Changing to Unknown state "  + FevClerk.stateDesc(getCurrentMachineState())); 
		}

		getDictionaryChooserPanel().repaint();
	}


	/**
	 * Only actions the parent returns as UNHANDLED are dispatched below, and anything not listed
	 * is returned as UNHANDLED.
	 */
	@Override
	public int doAction(int action, FevEvent fevEvent) 	{
		int result = super.doAction(action, fevEvent);
		if(result != UNHANDLED)  // This allows clerk to get first crack at the action
			return(result);

		switch(action){

		case ACTION_BUTTON_PUSH:
			return actionButtonPress(fevEvent);
		case ACTION_INPUT:
			return actionInput(fevEvent);
		case 1107:
			return actionClickWhenInDisplayState(fevEvent);

		default:
			return(UNHANDLED);
		}
	}


	public int actionButtonPress(FevEvent fevEvent){

			// A confirmation is pending: the event carries the original button push.
			if(confirmationInProgress){
				// The memo is removed and the active sub-clerk cleared before the answer is
				// checked, so both a yes and a no leave no confirmation showing.
				removeConfirmationMemo();
				setActiveSubClerk(null);
				FevConfirmationEvent confirmEvent = FevConfirmationEvent.getConfirmationEvent(fevEvent);
				// A declined confirmation is still ACCEPT: the answer was consumed, and the
				// original button press is simply dropped.
				if(!confirmEvent.isConfirmed()){
					removeConfirmationMemo();
					return ACCEPT;
				}
				// For a confirmed push, the ID is taken from the wrapped original event, not from
				// the confirmation event itself. For example, a confirmed push of button 42 calls
				// handleButtonPress(42).
				FevButtonPushEvent confirmedButtonEvent = FevButtonPushEvent.getButtonPushEvent(confirmEvent.getConfirmeeEvent());
				return	getDictionaryChooserPanel().handleButtonPress(confirmedButtonEvent.getSourceButton().getButtonID());
			}

			// Handle button process in the nomal manner.
	 	 	FevButtonPushEvent buttonEvent = FevButtonPushEvent.getButtonPushEvent(fevEvent);

			return	getDictionaryChooserPanel().handleButtonPress(buttonEvent.getSourceButton().getButtonID());
	}

/**
 * Routes by the active sub-clerk. An input panel sub-clerk has the panel handle the mouse release.
 * Button and translation pane sub-clerks get the event relayed. Any other non-null sub-clerk is
 * logged as fatal and returns REJECT.
 */
public int actionClickWhenInDisplayState(FevEvent fevEvent) {

			FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent(fevEvent);
				
  			FevClerk activeSubClerk = getActiveSubClerk();
			
			if(activeSubClerk instanceof FevInputPanelClerk ){
					
						FevLayoutReturnInfo layoutRInfo = getDictionaryChooserPanel().handleMouseReleasedEvent(mouseEvent);
	
						FevEditingMessages editingMessages = layoutRInfo.getEditingMessages();
	
						// Re-layout the panel if the editing messages are not valid.
						if(!editingMessages.isValid()){
							// The relayout runs only when the editing messages are not valid;
							// valid messages leave the layout as it is.
							getDictionaryChooserPanel().relayoutContainer(editingMessages);
						}
			
			return ACCEPT;  
			
		 } 	else if(activeSubClerk instanceof FevButtonClerk)
				return actionRelay(fevEvent);
		else if(activeSubClerk instanceof FevTranslationPaneClerk)
			return actionRelay(fevEvent);
		else if(activeSubClerk != null) {
			Log.fatal("Expecting FevInputPanelClerk. Found: %s", activeSubClerk.getClass()); 
			return REJECT;
		}
		
			// With no active sub-clerk, the click is accepted without any effect.
			return ACCEPT;  
}

	/**
	 * Unlike the click path, this method re-lays out the panel with the returned editing messages
	 * every time. The result is ACCEPT only when those messages are valid, and REJECT otherwise.
	 */
	@Override
	protected int actionInput(FevEvent fevEvent){

		if(fevEvent.getEventCommand() == FevEvent.NAV_NEXT){
		}

		FevInputEvent inputEvent = FevInputEvent.getInputEvent(fevEvent);

			// Send input message to the dictionary chooser panel
			FevEditingMessages editingMessages = getDictionaryChooserPanel().handleInputEvent(inputEvent);
			// The relayout runs before the validity check, so the panel is refreshed even when the
			// input ends up rejected.
			getDictionaryChooserPanel().relayoutContainer(editingMessages);

		if(editingMessages.isValid())
			return ACCEPT;

			return REJECT;
	}


	// Enable saving of state for this clerk.
	@Override
	public boolean isStateStored() {
		return true;
	}


}
