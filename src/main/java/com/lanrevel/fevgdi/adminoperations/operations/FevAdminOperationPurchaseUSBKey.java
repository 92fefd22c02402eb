/*
 * Shows an admin screen where the executive director enters a number of USB security keys and
 * orders them, then follows the order to its result. The layout's groups are shown or hidden by
 * getGroupVisibilityFromLayoutableObject from two flags, purchaseInProgress and
 * purchaseSuccessful. With them the screen moves from the entry form to a waiting view and, on
 * success, to a confirmation view whose choice leads back to the form. Pressing the purchase
 * button hands the order to a clerk assignment, and handlePurchasingReturnCode later takes the
 * reply, halts that assignment and clears the in-progress flag. The ~...~ placeholders in the
 * message and memo scripts are filled by getProxyFromLayoutableObject.
 */
package com.lanrevel.fevgdi.adminoperations.operations;

import com.lanrevel.database.local.assignment.FevClericalAssignment;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevDescriptionEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.adminoperations.FevAdminOperationsSelector;
import com.lanrevel.fevgdi.clerk.adminoperations.operation.FevAdminOperationClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevManagementRequestFinishedEvent;
import com.lanrevel.fevgdi.fevguicomponent.button.FevTextButton;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.localcloud.FevCloudManagementRequest;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevAdminOperationPurchaseUSBKey extends FevAdminOperation {
	
	/**
	 * Upper bound checked in handleStateEventTextChange. It also keeps the order cost at four
	 * digits or fewer, which the cost formatting in getProxyFromLayoutableObject depends on.
	 */
	public static final int MAXIMUM_NUMBER_OF_USB_THAT_CAN_BE_PURCHASED = 100;
	
	public static final int EXPANDED_WIDTH = 1200;
	
	public static final int EXPANDED_HEIGHT = 1200;
	
	public static final int PURCHASE_BUTTON_ID = 13001;
		
	public static final FevDimension 
		EXPANDED_SIZE = new FevDimension(EXPANDED_WIDTH, EXPANDED_HEIGHT);
	
	public static final FevPoint EXPANDED_POSITION = new FevPoint(100, 100);
	
	/**
	 * Kept hidden for anyone but the executive director, and also hidden while a purchase is in
	 * progress.
	 */
	private FevTextButton purchaseButton;
	
	/**
	 * Remembered at press time so handlePurchasingReturnCode can halt the same assignee's
	 * assignment when the reply arrives.
	 */
	private FevVemp purchaseVemp;
	
	/**
	 * Text shown in the numberUSBKeys data-entry field. It starts as "1" to match
	 * numberUSBKeysToPurchase, and the two are updated together.
	 */
	private FevStatefulText numberUSBKeysToPurchaseStatefulText = 
		new FevStatefulText(new FevString("1"), 0);
	
	/**
	 * Count actually sent with the order and shown through the ~numberUSBKeysOrdered~ placeholder.
	 */
	private int numberUSBKeysToPurchase = 1;
	
	/**
	 * True from the button press until the reply is handled. While set, only the waiting group of
	 * the entry area is visible.
	 */
	private boolean purchaseInProgress = false;
	
	/**
	 * Set on a zero return code and cleared only by the returnToNormal choice.
	 */
	private boolean purchaseSuccessful = false;
	
	/**
	 * Each group id here must match a case in getGroupVisibilityFromLayoutableObject. The
	 * dataEntry id numberUSBKeys and the choice id returnToNormal must match the state-id checks
	 * further down, or those handlers reach their Log.fatal branches.
	 */
	private static final String LAYOUT_SCRIPT =
		"^layout:AdminOperationPurchaseUSBKeyLayout^" +
		"^view:init^" +
		"^group:marginGroup:indent;10^\n\n\n" +
		"                 ^group:titleGroup:fontcolor;Admin Operations Page Header Color:fontsize;3^" +
		"PURCHASE USB KEYS" +
		"^/group^" +
		"^group:executiveDirectorGroup^\n\n\n\n" +
		"USB security keys give you two-factor identification\n" +
		"i.e. something you know (your password) and something you have\n" +
		"(the USB security key)\n\n" +
		"Formever recommends that you have a USB security key for each of your Directors.\n\n" +
		"You can purchase USB security keys here. Enter the number of keys\n" +
		"you wish to purchase and click on the button below.\n\n" +		
		"Your order will be processed by Formever staff and your credit card will\n" +
		"be charged with a cost of $US 40.00 for each USB security key ordered.\n" +
		"(Once a key is assigned to a director there is a monthly charge of $US 1.95.) " +
		"\n\n\n" +
		"Number of USB Security Keys : " +
		"^dataEntry:numberUSBKeys:description^\n\n " +
		"^MessageDisplay:MessageDisplay^" +
		"^/group^" +

		"^group:waitForPurchaseReplyGroup^\n\n\n" +
		"       PURCHASE OF USB KEYS REQUEST BEING PROCESSED \n\n\n" +
		"       Your purchase of USB keys is being processed.\n" +
		"       This may take a little time. Thank you for your patience.\n" +
		"^/group^" +
		
		"^group:purchaseSuccessfullyCompletedGroup^\n\n\n\n\n\n" +
		"       Your purchase has been successfully processed.\n\n" +
		"       ^choice:returnToNormal:Return to purchase form^" +
		"^/group^" +

		"^group:otherDirectorGroup^\n\n\n\n" +
		"    Only the Executive Director can order\n" +
		"    USB security keys." +
		"^/group^" +		

		"^/group^^/view^" +
		"^/layout^";//Layout script ends with "^/view^^/layout^"
	
	/**
	 * The layout name must equal getMessageLayoutID(), because the constructor,
	 * constructPurchaseButton and the OrderExceedsMax message all look up messages under that ID.
	 */
	private static final String MESSAGE_SCRIPT =
		"^layout:PurchasingOperationMessages^" +
		 "^view:messages^" +
		 "^message:purchasing operation name:PURCHASE USB KEYS^" +
		 "^message:purchase button text:PURCHASE USB KEYS^" +		 
		 "^message:OrderExceedsMax:Your order exceeds the maximum of ~maximumNumberUSBKeys~.\n" +
		 "For larger orders please email admin@vendor.example\n" +
		 "and our staff will be happy to serve you.^" +
		 "^message:USBKeyPurchaseInProgressMessage:\n\n" +
		 "       Your order to purchase ~numberUSBKeysOrdered~\n" +
		 "       for the account~COLON~ ~account Name~\n" +
		 "       is being processed. Thank you for your business.^" +
		 "^/view^" +
		 "^/layout^";	
	
	public FevAdminOperationPurchaseUSBKey(final FevAdminOperationsSelector parent) {
		// The operation's display name is read from MESSAGE_SCRIPT through the static
		// getMessageLayoutID, since no instance state is usable before super returns.
		super(parent, FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "purchasing operation name"), 1003);
		this.constructPurchaseButton();
		// The button is always built, so later code can call it without a null check, and is
		// hidden at once for non-executive directors.
		if(!FevLocalMain.getLocalMain().getDirectorInfo().isExecutiveDirector())
			this.purchaseButton.setVisible(false);
	}
	
	private void constructPurchaseButton() {
		FevString purchaseButtonText =
			FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "purchase button text");
		
		this.purchaseButton = new FevTextButton(
			this, 
			purchaseButtonText,
			FevColor.getAdminOperationsPageHeaderColor(), 
			null, 
			this.getFevClerk());

		this.purchaseButton.setButtonName("Purchasing Department: purchase button");
		this.purchaseButton.setButtonID(FevAdminOperationPurchaseUSBKey.PURCHASE_BUTTON_ID);
	}
	
	//We turn the purchase button off while we are updating
	//the screen.
	@Override
	protected void setSpecializedDisplayFeatures() {
		// The button field is assigned only after the superclass constructor returns, so this
		// check keeps the method from failing if it is reached before then.
		if (this.purchaseButton != null)
			this.purchaseButton.setVisible(false);
	}
	
	//We turn the purchase button back on for the expanded panel,
	//but only the Executive Director gets to see it.
	@Override
	protected void setSpecializedExpandedFeatures() {
		// The button is centred horizontally at a fixed height of 500. For example, a panel width
		// of 1200 and a button width of 200 give x = 500.
		this.purchaseButton.setPosition(
			(this.getWidth() - this.purchaseButton.getWidth()) / 2,
			500);
		this.purchaseButton.setVisible(true);
		// Shown first and then hidden again for non-executive directors, so only the executive
		// director ends up seeing the button.
		if (!FevLocalMain.getLocalMain().getDirectorInfo().isExecutiveDirector())
			this.purchaseButton.setVisible(false);
	}
	
	@Override
	public void doPreOperationSetup() {
	}

	@Override
	public int handleSpecializedButtonPress(final int buttonID) {
		int returnCode = 0;
	
		switch(buttonID) {
		case FevAdminOperationPurchaseUSBKey.PURCHASE_BUTTON_ID :
			// Only the purchase button is routed here. An unknown id is logged and 0 is still
			// returned.
			returnCode = this.handlePurchaseButtonPress();
			break;
		default :
			Log.fatal("Unknown button id sent to cancellation operation: %d", buttonID);	
		}
		
		return returnCode;
	}
	
	private int handlePurchaseButtonPress() {
		//The activation Vemp is given the task of purchasing
		//the indicated number of USB keys.
		this.purchaseVemp = FevVemp.ACTIVATION_VEMP;
		
		// The task must be assigned before getAssignmentByAssignee is called, because that lookup
		// finds the assignment this call creates for the same assignee.
		this.getFevClerk().assignTask(
			this.purchaseVemp,
			new FevString("Activates an account"), 
			false, 
			1);

		FevClericalAssignment assignment =
			this.getFevClerk().getAssignmentByAssignee(FevVemp.ACTIVATION_VEMP);
		
		FevAccountName accountName =
			FevLocalMain.getLocalMain().getAccountName();
		
		// Sends the current count with the account name. The reply comes back later as a
		// FevManagementRequestFinishedEvent handled by handlePurchasingReturnCode.
		assignment.purchaseUSBKeys(
			(FevAdminOperationClerk)this.getFevClerk(), 
			accountName, 
			this.numberUSBKeysToPurchase);
		
		// Setting the flag before doLayout makes the relayout show the waiting group and hide the
		// entry form. Both buttons are hidden so the order cannot be resubmitted or left
		// mid-request.
		this.purchaseInProgress = true;
		this.purchaseButton.setVisible(false);
		this.backButton.setVisible(false);
		this.doLayout();

		return 0;
	}
	
	/**
	 * Handles the answer to the purchase request.
	 * 
	 * @param managementRequestFinishedEvent The event that
	 * 		  records the purchase message return code.
	 * @return true if the purchase was successful.
	 */
	public boolean handlePurchasingReturnCode(
		final FevManagementRequestFinishedEvent managementRequestFinishedEvent) {
		FevAccountName accountName =
			FevLocalMain.getLocalMain().getAccountName();

		int returnCode = 
			managementRequestFinishedEvent.getReturnCode();
		
		// The status text is computed for every code, but it is shown only on the failure path
		// below.
		FevString statusMessage =
			FevCloudManagementRequest.getReturnStatusMessage(returnCode, accountName);
		
		// Zero is the success code. On success the confirmation group replaces the waiting group,
		// and the buttons stay hidden until the returnToNormal choice.
		if (returnCode == 0) {
			this.getFevClerk().haltAssignment(this.purchaseVemp);
			this.purchaseSuccessful = true;
			this.purchaseInProgress = false;
			this.doLayout();
			return true;
		}
		
		// On failure both flags are false, so the relayout brings back the entry form with the
		// status message added to the layout.
		this.getLayout().addMessage(statusMessage);
		this.getFevClerk().haltAssignment(this.purchaseVemp);
		this.purchaseInProgress = false;
		this.doLayout();
		return false;
	}
	
	@Override
	public void paintFevPanel(FevG2D g2D) {
		//Intentionally left blank.
	}
	
	@Override
	public FevString getLayoutScript() {
		return new FevString(FevAdminOperationPurchaseUSBKey.LAYOUT_SCRIPT);
	}
	
	public static FevString getStaticLayoutScript() {
		return new FevString(FevAdminOperationPurchaseUSBKey.LAYOUT_SCRIPT);
	}
	
	@Override
	public boolean getGroupVisibilityFromLayoutableObject(
		FevParseContext parseContext, 
		String groupID) {	
		if (groupID.equalsIgnoreCase("marginGroup"))
			return true;

		if (groupID.equalsIgnoreCase("titleGroup"))
			return true;
		
		// The form is visible only to the executive director and only while no purchase is pending
		// or just completed. The waiting and confirmation groups below take its place in those
		// states.
		if (groupID.equalsIgnoreCase("executiveDirectorGroup"))
			return 
				FevLocalMain.getLocalMain().getDirectorInfo().isExecutiveDirector()
				&& !this.purchaseInProgress
				&& !this.purchaseSuccessful;

		if (groupID.equalsIgnoreCase("otherDirectorGroup"))
			return 
				!FevLocalMain.getLocalMain().getDirectorInfo().isExecutiveDirector();
		
		if (groupID.equalsIgnoreCase("waitForPurchaseReplyGroup"))
			return this.purchaseInProgress;
		
		if (groupID.equalsIgnoreCase("purchaseSuccessfullyCompletedGroup"))
			return this.purchaseSuccessful;
			
		// The body group is not in LAYOUT_SCRIPT, but it does appear in the memo scripts of this
		// class, which may be laid out through this object.
		if (groupID.equalsIgnoreCase("body"))
			return true;
		

		return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
	}

	@Override
	public int getChoiceValueFromLayoutableObject(
		FevParseContext parseContext, 
		String stateID) {

		// returnToNormal is the only choice in the layout. Its value is fixed at 0.
		if (stateID.equals("returnToNormal"))
			return 0;
		
		Log.fatal("Unknown state id: %s", stateID); 
		return -1;
	}

	@Override
	public FevEditingMessages handleStateEventChoiceClick(
		FevParseContext parseContext,
		FevDIState choiceStateObject,
		FevPoint clickedCharacterPoint) {
		
		FevEditingMessages messages = FevEditingMessages.NO_MESSAGE;

		String stateID = choiceStateObject.getID();
		
		// Clearing the success flag returns group visibility to the entry form, and both buttons
		// are shown again.
		if (stateID.equals("returnToNormal")) {
			this.purchaseSuccessful = false;
			this.purchaseButton.setVisible(true);
			this.backButton.setVisible(true);
		} else
			Log.fatal("Unknown state ID: %s", stateID);

		return messages;
	}
	
	@Override
	public FevStatefulText getStatefulTextFromLayoutableObject(
		FevParseContext parseContext, 
		String stateID) {
		
		// The same stateful text object is handed back each time, so edits accepted in
		// handleStateEventTextChange appear on the next layout.
		if (stateID.equalsIgnoreCase("numberUSBKeys"))
			return this.numberUSBKeysToPurchaseStatefulText;
		
		Log.fatal("Unknown data entry state ID: %s", stateID);

		return null;
	}
	
	@Override
	public FevEditingMessages handleStateEventTextChange(
		final FevParseContext parseContext,
		FevDIDataEntryState dataEntryStateObject, 
		FevStatefulText statefulText) {
		
		if (dataEntryStateObject.getID().equalsIgnoreCase("numberUSBKeys")) {
			String text = statefulText.getText().toString();
			// Emptying the field resets both the text and the count to 1, so a purchase never goes
			// out with an empty count.
			if (text.length() == 0) {
				this.numberUSBKeysToPurchaseStatefulText = 
					new FevStatefulText(new FevString(1), 0);
				this.numberUSBKeysToPurchase = 1;
				return FevEditingMessages.NO_MESSAGE;
			}
			
			// Text with a leading zero, such as "07", is ignored: no message is shown and the
			// previous count is kept.
			if (text.charAt(0) == '0')
				return FevEditingMessages.NO_MESSAGE;
			
			boolean valid = true;
			// Non-numeric text such as "abc" fails to parse, sets valid to false and is silently
			// ignored, which keeps the previous count.
			try {
				Integer.valueOf(text);	
			} catch(NumberFormatException e) {
				valid = false;
			}
			
			if (valid) {
				int testNumberUSBKeys =
					Integer.valueOf(statefulText.getText().toString());
				// For example, "150" parses but exceeds 100, so the OrderExceedsMax message is
				// returned and the stored count is left unchanged.
				if (testNumberUSBKeys > 
					FevAdminOperationPurchaseUSBKey.MAXIMUM_NUMBER_OF_USB_THAT_CAN_BE_PURCHASED)
					return new FevEditingMessages(getMessageLayoutID(), "OrderExceedsMax");
				
				// Only text that passed the checks above replaces the stored text and count, so
				// the two stay consistent.
				this.numberUSBKeysToPurchaseStatefulText = statefulText;
				this.numberUSBKeysToPurchase = 
					Integer.valueOf(this.numberUSBKeysToPurchaseStatefulText.getText().toString());
			}
			
			return FevEditingMessages.NO_MESSAGE;
		}
		
		Log.fatal("Unknown data entry state ID: %s", dataEntryStateObject.getID());
		
		return null;
	}
	
	@Override
	public FevEditSpec getEditSpecFromLayoutableObject(
		FevParseContext parseContext, 
		String stateID) {

		// The numberUSBKeys field is the only data-entry field, and it gets a description-style
		// edit spec.
		if (stateID.equalsIgnoreCase("numberUSBKeys"))
			return new FevDescriptionEditSpec(true, 3);
		
		Log.fatal("Unknown data entry state ID: %s", stateID);
		
		return null;
	}

	@Override
	public FevString getProxyFromLayoutableObject(
		FevParseContext parseContext, 
		String proxyName) {
		
		if (proxyName.equalsIgnoreCase("~accountName~"))
			return FevLocalMain.getLocalMain().getAccountName().getName();
		
		if (proxyName.equalsIgnoreCase("~numberUSBKeysOrdered~"))
			return new FevString(this.numberUSBKeysToPurchase);
		
		if (proxyName.equalsIgnoreCase("~maximumNumberUSBKeys~"))
			return new FevString(FevAdminOperationPurchaseUSBKey.MAXIMUM_NUMBER_OF_USB_THAT_CAN_BE_PURCHASED);
		
		if (proxyName.equalsIgnoreCase("~cost of order~")) {
			// Each key is priced at 40 dollars, as stated in LAYOUT_SCRIPT. For example, 3 keys
			// give 120, formatted as "$US120.00".
			int costInDollars = 40 * this.numberUSBKeysToPurchase;
			
			String costString = Integer.valueOf(costInDollars).toString();
			
			//From 25 keys on the cost has four digits and gets a thousands separator.
			if (this.numberUSBKeysToPurchase > 24)
				costString = "$US" + costString.substring(0, 1) + "," + costString.substring(1) + ".00";
			else
				costString = "$US" + costString + ".00";

			return new FevString(costString);
		}

		// Placeholders not handled here are passed to the superclass.
		return super.getProxyFromLayoutableObject(parseContext, proxyName);
	}
	
	public static FevString getStaticMessageScript() {
		return new FevString(FevAdminOperationPurchaseUSBKey.MESSAGE_SCRIPT);
	}
	
	public static String getMessageLayoutID() {
		return "PurchasingOperationMessages";
	}
	
	/**
	 * Its ~numberUSBKeysOrdered~ and ~cost of order~ placeholders are filled from the current
	 * count by getProxyFromLayoutableObject.
	 */
	public static String MEMO_SCRIPT_CONFIRM_PURCHASE = 
		"^layout:ConfirmUSBPurchaseMemo^" +
		"^view:memo^" +
		"^group:body:indent;3:backgroundColor;transparent^\n" +
		"To:      ^Director:DirectorName:salutation^ \n" +
		"From:    ^Vemp:vempDepartment:random:Security Department^ \n" +
		"Subject: Confirming USB Security Key purchase\n\n" +
		"You have ordered ~numberUSBKeysOrdered~ USB Security Keys.\n" +
		"This amount of ~cost of order~ will be charged to your credit card.\n" +
		"We are following your standing orders to ask for confirmation for any\n" +
		"action that will result in a charge to your credit card.\n\n" +
		"^/group^" + 
		"^/view^" +
		"^/layout^";
	
	public static FevString getStaticMemoScriptConfirmPurchase() {
		return new FevString(FevAdminOperationPurchaseUSBKey.MEMO_SCRIPT_CONFIRM_PURCHASE);
	}

	/**
	 * The layout name must equal getHelpMemoID(). The helpMemoFreeModeGroup and helpMemoCloudGroup
	 * groups, and the collapsed and expanded groups nested in the latter, are left to the
	 * superclass's visibility handling.
	 */
	public static String MEMO_SCRIPT_ADMIN_OPERATION_PURCHASE_USB_KEY_CONTEXT_HELP = 
		"^layout:AdminOperationPurchaseUSBKeyContextHelpMemo^" +
		"^view:memo^" +
		"^group:body:indent;3:backgroundColor;transparent^\n\n\n" +
		"^group:helpMemoFreeModeGroup^\n" +
		"This admin operation allows you to purchase USB keys for true two-factor authorization. \n\n" +
		"Presently it is inactive because you are using Formever in the free\n" +
		"mode and do not have a cloud account. \n\n" +
		"When you have a Formever cloud account you can have multiple Directors. To protect\n" +
		"your data you can use USB keys supplied by Formever ($40 each) that are one-time\n" +
		"password generators.\n\n" +
		"This gives you true two-factor authorization:\n" +
		"  something you know - your password, and\n" + 
		"  something you have - the USB key\n\n" +
		"NB: The USB keys are totally in your control. You assign them to Directors by entering the key number\n" +
		"in a Director form. You can change or remove them at will.\n" +
		"^/group^" +
		"^group:helpMemoCloudGroup^" +
		"^group:collapsedGroup^" +
		"This is the button that displays the 'purchase USB key' admin operation. \n" +
		"Clicking on this will bring up a screen where you can purchase\n" +
		"USB keys for your formever account: ~account name~\n" +
		"^/group^" +
		"^group:expandedGroup^" +
		"This is the screen where you can purchase USB keys.\n" +
		"When you purchase one or more keys, the charge is taken from your credit card.\n" +
		"The keys will be shipped to the Delivery Address you supplied in your contact info.\n" +
		"If you are not sure what address that is please go to the 'Change Contact Info'\n" +
		"admin operation and check to see if it is correct.\n" +
		"In addition to the the cost of the keys there is a small monthly charge for Directors\n" +
		"using a USB key. See ^link:pricing:vendor.example/pricing:Formever pricing^. \n" +
		"^/group^" +
		"^/group^" +
		"^/group^" +
		"^/view^" +
		"^/layout^";
	
	public static FevString getStaticAdminOperationPurchaseUSBKeyContextHelp() {
		return new FevString(FevAdminOperationPurchaseUSBKey.MEMO_SCRIPT_ADMIN_OPERATION_PURCHASE_USB_KEY_CONTEXT_HELP);
	}

	@Override
	public String getHelpMemoID() {
		// Matches the layout name of MEMO_SCRIPT_ADMIN_OPERATION_PURCHASE_USB_KEY_CONTEXT_HELP.
		return "AdminOperationPurchaseUSBKeyContextHelpMemo";
	}
}
