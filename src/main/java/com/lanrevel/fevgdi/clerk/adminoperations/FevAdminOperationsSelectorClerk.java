/*
 * Clerk for the admin operations selector panel, built on the widget panel clerk with its own
 * transition table. Button pushes are its main path: the scale and lock buttons toggle selector
 * settings, any other button is refused while the selector is locked outside a fiscal calendar
 * period, and otherwise an active operation's clerk becomes the active sub clerk and is expanded.
 * State changes are forwarded to the selector's enter methods, and help is routed to the operation
 * under the mouse. The stored widget state holds the machine state, the scale factor and a
 * per-period lock flag.
 */
package com.lanrevel.fevgdi.clerk.adminoperations;

import com.lanrevel.fevgdi.adminoperations.FevAdminOperationsSelector;
import com.lanrevel.fevgdi.adminoperations.operations.FevAdminOperation;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.widgetpanel.FevWidgetPanelClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevButtonPushEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.fevguicomponent.button.FevButton;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevSourceInfo;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevAdminOperationsSelectorClerk extends FevWidgetPanelClerk {

	// Transition Table specific to Admin Operations Selector.
	static FevStateRule rules[] = {
		// No change
		new FevStateRule(	7, 		30025, 	7,  7500),
		new FevStateRule(	7, 		30026,  	7,  7600),
		new FevStateRule(	7, 		30029, 		7,  7700),
		new FevStateRule(	7, 		30007, 	7,  16400),
		new FevStateRule(	7, 		30005,   7,  1400),
		new FevStateRule(	26, 	30005,   26,  1400),
		new FevStateRule(	26, 	30025, 		26,  7500),
		new FevStateRule(	26, 	30026, 	26,  7600),
	
	};
	
	// Saved properties related to Admin Operations Selector State
	private static final String 
		CLOUD_CENTRAL_BUILDING_STATE_PROPERTY = "CCB",
		CLOUD_CENTRAL_BUILDING_STATE = "1",
		CLOUD_CENTRAL_BUILDING_SCALE_FACTOR = "2";

	public FevAdminOperationsSelectorClerk(FevAdminOperationsSelector adminOperationsSelector) {
		super(adminOperationsSelector);
		setFevStateMachine(new FevStateMachine( this, rules, this));
	}
	
	public FevAdminOperationsSelector getAdminOperationsSelector() {
		if (!(clerkedPanel instanceof FevAdminOperationsSelector))
			Log.fatal("Expecting FevAdminOperationsSelector. Found %s",clerkedPanel.getClass());
		return (FevAdminOperationsSelector) clerkedPanel;
	}
	
	public FevString getName(){
		return new FevString ("AdminOperationsSelectorClerk");
		}


	public FevString getDesc() {
		return new FevString ("Admin operations selector Clerk ");
	}
	
	/**
	 * clerkStateHasChanged.
	 * Inform the admin operations selector.
	 */
	public void clerkStateHasChanged( int previousState ) {
		// Only the display and expanded states are expected, matching the two states in the rules
		// table; any other state is reported through Log.fatal.
		switch (getCurrentMachineState()){
		case STATE_DISPLAY:	getAdminOperationsSelector().enterDisplayState(previousState);break;
		case STATE_EXPANDED: getAdminOperationsSelector().enterExpandedState(previousState);break;
		default: Log.fatal( "Clerk : " + getDesc() + " Changing to Unknown state " + FevClerk.stateDesc(getCurrentMachineState()) );
		}
	}
	
	public boolean grabLeftButtonDrag() { return true; }
	
	/**
	 * specializedAllowsLeftButtonDrag
	 */
	public boolean specializedAllowsLeftButtonDrag( FevSourceInfo sourceInfo ) {
		// An iconified selector can be dragged from any point. Otherwise dragging needs no active
		// sub clerk and a point above the header bottom, e.g. with a header height of 20 a press
		// at y 15 drags and one at y 25 does not.
		if (getAdminOperationsSelector().isIconified())
			return true;
		// Drag only if no sub clerk is active and the mouse is in the header
		FevPoint mousePoint = sourceInfo.getSourcePoint();
		return ((getActiveSubClerk() == null)
				&& (mousePoint.getY() < getAdminOperationsSelector().getHeaderHeight()));
	}
	
	public int doAction( int action, FevEvent evt ) {
		// The widget panel clerk handles the action first; only UNHANDLED falls through to the
		// double click and button push cases below.
		int newState = super.doAction(action, evt);
		if (newState != UNHANDLED )
			return newState;
		switch ( action ) {
		case     ACTION_DOUBLE_CLICK :  return actionDoubleClick(  	  evt);
		case     ACTION_BUTTON_PUSH   : return actionButtonPush( 	evt );
		default:
			return UNHANDLED; 
		}  
	}
	
	protected int actionButtonPush( FevEvent evt ) {
		int id = FevButtonPushEvent.getButtonPushEvent(evt).getSourceButton().getButtonID();
		
		// scale factor toggle button
		if (id == 9879){
			getAdminOperationsSelector().toggleScaleFactor();
			return ACCEPT;
		}
		// selector lock button
		if (id == 500){
			getAdminOperationsSelector().toggleDesignerLock();
			getAdminOperationsSelector().invalidateAllOffScreenBuffers();
			return ACCEPT;
		}
		// The scale and lock buttons are tested first so they keep working while the selector is
		// locked; the lock only rejects operations when the current accounting period is not a
		// fiscal calendar period.
		if (getAdminOperationsSelector().isOperationSelectorLocked() && !FevLocalMain.getLocalMain().getAccountingPeriod().isFiscalCalendarPeriod()) {
			getAdminOperationsSelector().displayCannotUseAdminOperationAsSelectorIsLockedMemo();
			return REJECT;
		}
		
		FevAdminOperation operation = getAdminOperationsSelector().getOperationFromButtonPress(FevButtonPushEvent.getButtonPushEvent(evt));
		if(operation.isActive()){
			// For an active operation the sub clerk is set before setup and expansion, and
			// STATE_EXPANDED is returned as this clerk's result; an inactive operation is accepted
			// with no change.
			setActiveSubClerk(operation.getFevClerk());
			operation.doPreOperationSetup(); // operations need to do anything to set themselves up
			operation.getFevClerk().setMachineStateExplicitly(STATE_EXPANDED);
			return STATE_EXPANDED;
		}
		return ACCEPT; 
	}

	/**
	 * actionHelp.
	 * When the selector is not iconified, help is taken from the operation under the mouse.
	 */
	protected int actionHelp( FevEvent evt ) {
		
		FevMouseEvent hEvt = FevMouseEvent.getMouseEvent(evt);
		FevClerkedPanel sourcePanel = hEvt.getSourceClerkedPanel();
		if (getAdminOperationsSelector().isIconified())
			return super.actionHelp(evt);
		else {
			// A button source is mapped to its operation by button ID; an operation panel source
			// defers to whichever operation is currently expanded, and with none expanded falls
			// back to the base help.
			if (sourcePanel instanceof FevButton){
				int id 		= ((FevButton)sourcePanel).getButtonID();
				FevAdminOperation operation = getAdminOperationsSelector().getOperationFromButtonPress(id);
				return operation.getFevClerk().doContextHelpAction(evt); 
			}
			if (sourcePanel instanceof FevAdminOperation){
				FevAdminOperation operation = getAdminOperationsSelector().getAdminOperationCurrentlyExpanded( );
				if (operation != null){
					return operation.getFevClerk().doContextHelpAction(evt); 
				}	
			}
			return super.actionHelp(evt);
		}
	}
	
	public boolean isStateStored(){
		return true;
	}
    
	protected void storeSpecializedWidgetPanelState(FevComplexProperty thisProperty){
		// The machine state and scale factor are put into a nested property under their own keys,
		// which is then replaced or added in the panel's property.
		FevComplexProperty cloudCentralBuildingProperty = new FevComplexProperty(CLOUD_CENTRAL_BUILDING_STATE_PROPERTY);
		int currentState = getCurrentMachineState();
		double buildingScaleFactor = getAdminOperationsSelector().getScaleFactor();
		cloudCentralBuildingProperty.putPropertyValue(currentState,				new String[]{CLOUD_CENTRAL_BUILDING_STATE});
		cloudCentralBuildingProperty.putPropertyValue(buildingScaleFactor, new String[]{CLOUD_CENTRAL_BUILDING_SCALE_FACTOR});
		thisProperty.replaceOrAddProperty(cloudCentralBuildingProperty);
	
		// The lock flag is kept per accounting period, e.g. a period named Q3 stores it under
		// SelectorLockFlagID_Q3; fiscal calendar periods store none.
		if(!FevLocalMain.getLocalMain().getAccountingPeriod().isFiscalCalendarPeriod()){
			FevString linkedTimePeriodName = FevLocalMain.getLocalMain().getCurrentAccountingPeriodName();
			String linkedTimePeriodIDStr = "SelectorLockFlagID_" + linkedTimePeriodName;
			thisProperty.putPropertyValue(getAdminOperationsSelector().isOperationSelectorLocked(), new String[]{linkedTimePeriodIDStr});
		}
	}
	
	protected void restoreSpecializedWidgetPanelState(FevComplexProperty thisProperty){
		FevAdminOperationsSelector selector = getAdminOperationsSelector();
		boolean isIconified 	= selector.isIconified();
		// The size is restored from the icon when iconified, otherwise from the selector's display
		// size.
		if (isIconified)
			selector.setSize(selector.getIcon().getSize());
		else
			getAdminOperationsSelector().setDisplaySize();
		if(!FevLocalMain.getLocalMain().getAccountingPeriod().isFiscalCalendarPeriod()){
			FevString linkedTimePeriodName = FevLocalMain.getLocalMain().getCurrentAccountingPeriodName();
			String linkedTimePeriodIDStr = "SelectorLockFlagID_" + linkedTimePeriodName;
			// A period with no stored flag restores as locked, since the default passed is true.
			boolean isSelectorLocked = thisProperty.getBooleanValue(linkedTimePeriodIDStr, true);
			getAdminOperationsSelector().setOperationSelectorLocked(isSelectorLocked);
		}
	}

}
