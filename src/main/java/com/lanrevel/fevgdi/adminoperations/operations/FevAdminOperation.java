package com.lanrevel.fevgdi.adminoperations.operations;

import com.lanrevel.fevgdi.adminoperations.FevAdminOperationsSelector;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.adminoperations.operation.FevAdminOperationClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.event.fevevent.FevButtonPushEvent;
import com.lanrevel.fevgdi.fevguicomponent.button.FevTextButton;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.awt.Color;

/**This class represents the base class for all of the operations that can be selected on the 
 * executive screen for the current organization. Subclasses should add the appropriate functionality for the specific
 * features of the operation.
 * 
 *
 */
public abstract class FevAdminOperation extends FevLayoutClerkedPanel {
	public static final int ACTIVATION_OPERATION = 1000;
	public static final int CANCELLATION_OPERATION = 1001;
	public static final int CONTACT_INFO_OPERATION = 1002;
	public static final int PURCHASING_OPERATION = 1003;
	public static final int SECURITY_OPERATION = 1004;
	public static final int RESTORE_POINT_OPERATION = 1005;
	public static final int SYSTEM_DESIGN_OPERATION = 1006;
	public static final int FORM_KIT_OPERATION = 1007;
	public static final int ACCESS_CONTROL_OPERATION = 1008;
	public static final int BANK_RECONCILIATION_OPERATION = 1009;
	public static final int ORGANIZATION_INFO_OPERATION = 1010;
	public static final int UPDATE_ACCOUNT_CC_OPERATION = 1011;
	public static final int ORGANIZATION_ASSETS_OPERATION = 1012;
	public static final int THIRD_PARTY_SERVICES_OPERATION = 1013;
	
	/**
	 * Must stay at 2000 or above so handleButtonPress dispatches it. Subclass button IDs must not
	 * reuse it, or the back handler takes them.
	 */
	public static final int BACK_BUTTON_ID = 12000;
	
	public static final int BACK_BUTTON_X = 20;
	public static final int BACK_BUTTON_Y = 20;
	public static final float BACK_BUTTON_SCALE_FACTOR = .3f;
	
	private int operationType;
	private FevString operationName;
	private FevFont titleFont;
	
	protected  FevTextButton backButton;
	
	private boolean active;


	
	public FevAdminOperation (FevAdminOperationsSelector parent, FevString operationName, int operationType) {
		super (parent);

		// The panel first takes the parent's size. The constructor's last steps replace it with
		// the selector's expanded size and position.
		this.setSize(parent.getSize());
		
		this.operationName = operationName;
		this.operationType = operationType;
		this.setIDString(new FevString("FevAdminOperation"));
		
		
		// The clerk must be set before setUpBackButton runs, because the back button is built with
		// this.getFevClerk() as its clerk.
		this.setFevClerk(new FevAdminOperationClerk (this));
		
		this.setUpBackButton();
		
		
		// Each getCopyWith call returns a new font, so the result must be reassigned at each step.
		// The result is the base font in yellow at 2.5 times scale.
		titleFont = new FevFont(FevFont.getFormeverFont());
		titleFont = titleFont.getCopyWithChangedColor(new FevColor(Color.YELLOW));
		titleFont = titleFont.getCopyWithChangedScaleFactor(2.5f);
		
		
		this.setSize(this.getAdminOperationsSelector().getExpandedOperationSize());
		this.setPosition(this.getAdminOperationsSelector().getExpandedOperationPosition());
	}
	
	public FevString getOperationName()		{return operationName;}
	public int getOperationType()			{return operationType;}
	
	protected void setUpBackButton() {
		// getMessageLayoutID is static, so this call binds to this class's version at compile
		// time. A subclass hiding it does not change it; the text always comes from
		// "AdminOperationMessages".
		FevString backText = FevLayoutScriptManager.getMessageText(this.getMessageLayoutID(), "backButtonText");

		FevFont backFont = FevFont.getFormeverBoldSansSerifFont().getCopyWithChangedColor(FevColor.getAdminOperationsPageHeaderFontColor());

		FevColor backButtonColor = FevColor.getAdminOperationsPageHeaderColor();
		backButton = new FevTextButton(this, backText, backButtonColor, null, this.getFevClerk());
		backButton.setTextFont(backFont);
		backButton.setPosition(BACK_BUTTON_X,BACK_BUTTON_Y);
		backButton.setTriggeredEvent(new FevButtonPushEvent (backButton));
		backButton.setButtonID(BACK_BUTTON_ID);		
	}
	
	
	/** Returns the parent FevAdminOperationsSelector for this panel. Will cause an exception if it is not of the
	 * FevAdminOperationSelector type
	 * 
	 * @return FevAdminOperationsSelector
	 */
	public FevAdminOperationsSelector getAdminOperationsSelector() {
		FevClerkedPanel parent = this.getFevGDIParent();
		if (! (parent instanceof FevAdminOperationsSelector)) {
			// If Log.fatal returns, the cast below throws ClassCastException. A null parent throws
			// NullPointerException here first, from getClassName.
			Log.fatal("Expecting FevAdminOperationsSelector. Found: %s ", parent.getClassName());
		}
		return (FevAdminOperationsSelector)parent;
	}
	
	/**Performs the actions appropriate for entering the specified display state.
	 * 
	 * @param previousState int machineState
	 */
	public void enterDisplayState(int previousState) {
		// Cleanup and hiding happen before the subclass hook, so the hook can change visibility
		// after the defaults are set.
		this.cleanUp();
		this.setVisible(false);
		this.setOpaque(true);
		if (backButton != null) {
			backButton.setVisible(false);
		}
		this.setSpecializedDisplayFeatures();		
	

		// dereference the clerk. 
		this.getAdminOperationsSelector().getFevClerk().setActiveSubClerk(null);
	}
	
	/**Implemented by subclasses to set up a more specialized display state.
	 * 
	 */
	protected void setSpecializedDisplayFeatures () {
		
	}
	
	/**Performs the actions appropriate for entering the specified expanded state.
	 *
	 * @param previousState int machineState
	 */
	public void enterExpandedState(int previousState) {
		this.setVisible(true);
		// Sub-panels are made visible before the subclass hook, so a subclass can hide some of
		// them again. Layout runs last, after every change.
		this.makeAllSubPanelsVisible();
		this.setOpaque(true);
		this.setBackgroundColor(FevColor.Color_Fev_White);
		this.setSpecializedExpandedFeatures();
		this.doLayout();
	}
	
	/**Implemented by subclasses who employ more complicated features once the operation is expanded.
	 * 
	 */
	protected void setSpecializedExpandedFeatures() {
		
	}
	
	/**Performs the actions appropriate for entering the specified waiting state.
	 * 
	 * @param previousState int machineState
	 */
	public void enterWaitingState(int previousState) {
		backButton.setVisible(false);
		this.setSpecializedWaitingFeatures();
		
		this.doLayout();
	}
	
	/**Implemented by subclasses that employ a more complicated waiting state than the default.
	 * 
	 */
	protected void setSpecializedWaitingFeatures() {
		
	}

	protected int handleBackButtonPress() {
		this.invalidate();
		// return the selector to its display state (7)
		this.getAdminOperationsSelector().getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DISPLAY, true);	
		this.getAdminOperationsSelector().invalidate();
		return 7;
	}
	
	public void setVisible(boolean isVisible) {
		super.setVisible(isVisible);
	}
	
	/**Sets the active status of  this operation, i.e., whether this is the current selected operation.
	 * 
	 * @param active boolean. True if setting an active operation. False is cancelling the operation.
	 */
	public void setActive(boolean active) {
		this.active = active;
	}
	
	/**Signals whether this is the active operation.
	 * 
	 * @return boolean. True if this is the active operation. False otherwise.
	 */
	public boolean isActive() {
		return this.active;
	}
	
	/** Used to initiate an operation as soon as it appears in the current panel. Generally not used
	 * except in special case windows, e.g., context helps and menu selected popups. 
	 */
	public abstract void doPreOperationSetup();
	
	public int handleButtonPress (int buttonID) {
		int rval = 0;
		// Any ID below 2000 returns 0 without being handled. Subclass button IDs must be 2000 or
		// more to reach handleSpecializedButtonPress. BACK_BUTTON_ID (12000) passes this check.
		if (buttonID < 2000) {return 0;}  // not our button id 
		
		switch(buttonID) {
			case BACK_BUTTON_ID:
				rval = this.handleBackButtonPress();
				break;
			default:
				rval = this.handleSpecializedButtonPress(buttonID);
		}
		
		return rval;
	}
	
	/**The generic implementation of this simply handles unknown button id's. Implemented in
	 * subclasses with their own button id's.
	 */
	public int handleSpecializedButtonPress(int buttonID) {
		// Subclasses that add buttons must override this for their own IDs. Only if Log.fatal
		// returns does the caller get -1.
		Log.fatal("Unknown button id sent to admin operation: %d", buttonID);
		return -1;	// should never occur
	}
	
	
	/**Implemented by subclasses to determine the visible and non-visible components based on the incoming 
	 * parsed group.
	 * 
	 * @param context the current parse context.
	 * @param anID anID is the unique identifier for the group.
	 * 
	 * @return boolean indicating whether or not the given group should be visible.
	 */
	public boolean getGroupVisibilityFromLayoutableObject (FevParseContext context, String anID) {
		if (anID.equalsIgnoreCase("collapsedGroup")) {
			// The collapsed group is shown only in state 7, the same display state
			// handleBackButtonPress returns the selector to.
			return getFevClerk().getCurrentMachineState() == FevClerk.STATE_DISPLAY;
		} else if (anID.equalsIgnoreCase("expandedGroup")) {
			return getFevClerk().getCurrentMachineState() == FevClerk.STATE_EXPANDED;
		}
		return super.getGroupVisibilityFromLayoutableObject(context, anID);
	}
	
	public int doContextHelp () {
		this.getFevClerk().constructAndDisplayHelpMemo();
		return 0;
	}

	public void paintFevPanel(FevG2D g2D) {
		
	}
	
	/**
	 *   Implemented by subclasses to appropriately display when expanded. 
	 */
	public FevString getLayoutScript() {
		// A new FevString is returned on every call.
		return new FevString (LAYOUT_SCRIPT);
	}
	
	//======================
	//	Static Methods
	//======================
	public static FevString getStaticLayoutScript() {
		return new FevString (LAYOUT_SCRIPT);
	}
	
	public static FevString getStaticMessageScript() {
		return new FevString (MESSAGE_SCRIPT);
	}
	
	/** Hidden by subclasses that use their own message layout.
	 * 
	 * @return the message layout id
	 */
	public static String getMessageLayoutID() {
		return "AdminOperationMessages";
	}

	/**
	 * Every ^view^ and ^layout^ tag must be closed in reverse order of opening.
	 */
	private final static String LAYOUT_SCRIPT = "^layout:ExecutiveCentralDepartmentLayout^" +
			"^view:init^\n\n\n" +
			"put admin operations stuff here" +
			" ^/view^" +
			"^/layout^";
	
	/**
	 * The layout name must match getMessageLayoutID, and the "backButtonText" entry supplies the
	 * BACK label read in setUpBackButton.
	 */
	private final static String MESSAGE_SCRIPT =
				"^layout:AdminOperationMessages^" +
				"^view:messages^" +
				"^message:message name:message text with ~subs~^" +
				"^message:backButtonText:BACK^" + 
			    "^/view^" +
				"^/layout^";
}
