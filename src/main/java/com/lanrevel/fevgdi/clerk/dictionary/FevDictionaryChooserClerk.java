/*
 * Clerk for the dictionary chooser widget. It builds its state machine from a static rule table,
 * takes chained events only from a fixed set of panel kinds, and brings the chooser to the front
 * whenever its state changes. Actions reach the parent clerk first, and only unhandled
 * double-clicks and button pushes are dispatched here. Saving writes the dictionary manager's
 * current dictionary ID into a nested property. Restoring reads that ID back, makes it current,
 * and only then reinitializes, resizes and invalidates the chooser.
 */
package com.lanrevel.fevgdi.clerk.dictionary;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.widgetpanel.FevWidgetPanelClerk;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevButtonPushEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.fevguicomponent.FevMultiLineTextDataEntryLayoutPane;
import com.lanrevel.fevgdi.fevguicomponent.FevSimpleTextLayoutPane;
import com.lanrevel.fevgdi.fevguicomponent.button.FevButton;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.dictionaries.FevDictionaryID;
import com.lanrevel.fevgdi.layout.dictionaries.FevDictionaryManager;
import com.lanrevel.fevgdi.layout.dictionarychooser.FevDictionaryChooser;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.memo.FevMemo;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevSourceInfo;
import com.lanrevel.fevgdi.translation.FevTranslationPane;
import com.lanrevel.fevgdi.translation.dictionary.FevDictionaryChooserPanel;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevDictionaryChooserClerk extends FevWidgetPanelClerk {

	public FevDictionaryChooserClerk(FevDictionaryChooser dictionaryChooser) {
		super(dictionaryChooser);	// parent does it all
		setFevStateMachine(new FevStateMachine(this, rules, this));
	}

	/**
	 * Checks the panel type before the cast, so a mismatch is reported through Log.fatal with the
	 * class actually found.
	 */
	public FevDictionaryChooser getDictionaryChooser() 	{
		if(!(clerkedPanel instanceof FevDictionaryChooser))
			Log.fatal("Expecting FevDictionaryChooser. Found %s", clerkedPanel.getClass());

		return (FevDictionaryChooser) clerkedPanel;
	}

	@Override
	public FevString getName(){
		return new FevString("DictionaryChooserClerk");
	}

	@Override
	public FevString getDesc(){
		return new FevString("Dictionary Chooser Clerk");
	}


	/**
	 * Only the seven listed source types may continue the chain; any other source gives false, and
	 * so does null, because instanceof is false for null.
	 */
	@Override
	public boolean canProceedWithChain(FevClerkedPanel sourceClerkedPanel) {
		if(sourceClerkedPanel  instanceof FevButton) return true; // the keypad.
		if(sourceClerkedPanel  instanceof FevMemo) return true;
		if(sourceClerkedPanel  instanceof FevMultiLineTextDataEntryLayoutPane) return true;
		if(sourceClerkedPanel  instanceof FevSimpleTextLayoutPane) return true;
		if(sourceClerkedPanel  instanceof FevInputPanel) return true;
		if(sourceClerkedPanel  instanceof FevDictionaryChooserPanel) return true;
		if(sourceClerkedPanel  instanceof FevTranslationPane) return true;
		return false;
	}



	/**
	 * All rules share this one static table, and every rule both starts and ends in state 7.
	 */
	static FevStateRule rules[] = {
		new FevStateRule(7, 30025, 7, 7500),
		new FevStateRule(7, 30026, 7, 7600),
		new FevStateRule(7, 30029, 7, 7700),	// button push, handled by actionButtonPress.
		new FevStateRule(7, 30005, 7, 1400),
		new FevStateRule(7, 30007, 7, 16400),
		new FevStateRule(7, 30006, 7, 400),
	};

	/**
	 * Moving to the front happens only while on the page chain. STATE_DISPLAY is the one state
	 * accepted, and it passes the previous state on to the chooser. Any other state is reported
	 * through Log.fatal.
	 */
	@Override
	public void clerkStateHasChanged(int previousState) {
		// get me on top.
		if(onPageChain()){					// keep me at the front
			getDictionaryChooser().moveToFrontOfCurrentLayer();
			getDictionaryChooser().repaint();
		}

		switch(getCurrentMachineState()){
		case STATE_DISPLAY:
			getDictionaryChooser().enterDisplayState(previousState);
			break;
		default:
			Log.fatal("Clerk : " + getDesc() + " Changing to Unknown state "  + FevClerk.stateDesc(getCurrentMachineState()));
		}

		// Repaints after the state-specific work so the redraw shows whatever enterDisplayState
		// changed.
		getDictionaryChooser().repaint();
	}


	@Override
	public boolean grabLeftButtonDrag() { return true;}

	// check if it is ok to do a left button drag operation
	@Override
	public boolean specializedAllowsLeftButtonDrag(FevSourceInfo sourceInfo) {
		// The drag can be started on the title bar only
		if((sourceInfo.getSourcePanel() instanceof FevDictionaryChooser)
				&& (sourceInfo.getSourcePoint().getY() < getDictionaryChooser().getHeaderHeight()))
			return  true;
		else
			return false;
	}

	/**
	 * The parent's doAction gets the first chance at every action. This method only looks at the
	 * action when the parent returns UNHANDLED, and anything other than the two cases below stays
	 * UNHANDLED.
	 */
	@Override
	public int doAction(int action, FevEvent fevEvent) {

		int result = super.doAction(action, fevEvent);

		if(result != UNHANDLED)
			return(result);

		switch(action){

		case ACTION_DOUBLE_CLICK:
			return actionDoubleClick(fevEvent);


		case ACTION_BUTTON_PUSH:
			return actionButtonPress(fevEvent);

		default:
			return(UNHANDLED);
		}
	}

	/**
	 * Unwraps the button push and accepts only one button ID. Any other button returns REJECT, so
	 * the push is not consumed here.
	 */
	public int actionButtonPress(FevEvent fevEvent){
		FevButtonPushEvent bpe = FevButtonPushEvent.getButtonPushEvent(fevEvent);

		// icon sizing toggle button
		if(bpe.getSourceButton().getButtonID() == 9879){
			getDictionaryChooser().toggleScaleFactor();
			return(ACCEPT);
		}

		return REJECT;
	}



	/////////////////////////////////////////////
	// Persistent dictionaryPanel save and restore
	///////////////////////////////////////////////////

	private static final String DICTIONARY_CHOOSER_STATE_PROPERTY = "DC";
	/**
	 * Saved state sits under a child property keyed "DC", which holds one string entry under this
	 * key.
	 */
	private static final String DICTIONARY_CHOOSER_CURRENT_DICTIONARY = "CURRENT_DICTIONARY";


	// Enable saving of state for this clerk.
	@Override
	public boolean isStateStored() {
		return true;
	}

	/**
	 * Takes the active dictionary from the global dictionary manager and encodes its ID as a
	 * string. The string goes into a fresh "DC" property, which is then put on the clerk's
	 * property through replaceOrAddProperty.
	 */
	@Override
	protected void storeSpecializedWidgetPanelState(FevComplexProperty thisProperty) {

		FevComplexProperty dictionaryChooserProperty = new FevComplexProperty(DICTIONARY_CHOOSER_STATE_PROPERTY);


		FevDictionaryManager dm = FevLayoutScriptManager.getDictionaryManger();


		String currentDictionaryID = dm.getCurrentActiveDictionary().getDictionaryID().encodeToString();
		dictionaryChooserProperty.putPropertyValue(new FevString(currentDictionaryID),DICTIONARY_CHOOSER_CURRENT_DICTIONARY);


		thisProperty.replaceOrAddProperty(dictionaryChooserProperty);
	}


	/**
	 * Counterpart of the store method. It expects the "DC" child and its CURRENT_DICTIONARY entry
	 * to be present, because the cast and the string lookup are used without checks.
	 */
	@Override
	protected void restoreSpecializedWidgetPanelState(FevComplexProperty thisProperty) {
		FevDictionaryChooser dictionaryChooser = getDictionaryChooser();


		FevComplexProperty dictionaryChooserProperty = (FevComplexProperty) thisProperty.getProperty(DICTIONARY_CHOOSER_STATE_PROPERTY);

		FevString currentDictionaryStrID = dictionaryChooserProperty.getStringValue(DICTIONARY_CHOOSER_CURRENT_DICTIONARY);
		FevDictionaryID currentDictionaryID = FevDictionaryID.decodeFromString(currentDictionaryStrID.toString());

		FevDictionaryManager dm = FevLayoutScriptManager.getDictionaryManger();
		// The manager is updated before initialize runs, so anything initialize reads from the
		// manager already sees the restored dictionary.
		dm.setCurrentDictionary(currentDictionaryID);

		dictionaryChooser.initialize();

		// Iconified or not?
		if(dictionaryChooser.isIconified()){
			// An iconified chooser takes its size from its icon; otherwise it falls back to its
			// fixed size.
			dictionaryChooser.setSize(dictionaryChooser.getIcon().getSize());		//re-init the mySize value
		}
		else dictionaryChooser.setFixedSize();

		// Invalidates the off-screen buffers last, after the dictionary and size have changed, so
		// images cached before the restore are not reused.
		dictionaryChooser.invalidateAllOffScreenBuffers();
	}



}
