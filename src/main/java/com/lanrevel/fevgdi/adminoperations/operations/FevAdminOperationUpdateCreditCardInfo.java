/*
 * Drives the admin page for updating the account's credit card and contact info, showing different
 * text groups depending on whether the local director is the Executive Director and whether a
 * change request is pending or has succeeded. The two boolean flags are the shared state.
 * setSpecializedWaitingFeatures raises the in-progress flag, handleAccountCCUpdateRequest clears
 * it on failure, and the back button and the returnToNormal choice clear the success flag. Each of
 * these calls doLayout or changes button visibility, so that
 * getGroupVisibilityFromLayoutableObject re-reads the flags. Button text and the operation name
 * come from the message script, looked up under the ID returned by getMessageLayoutID.
 */
package com.lanrevel.fevgdi.adminoperations.operations;

import com.lanrevel.database.local.assignment.FevClericalAssignment;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevDescriptionEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevEMailEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevMultiLineTextEditSpec;
import com.lanrevel.fevgdi.adminoperations.FevAdminOperationsSelector;
import com.lanrevel.fevgdi.clerk.adminoperations.operation.FevAdminOperationClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevManagementRequestFinishedEvent;
import com.lanrevel.fevgdi.fevguicomponent.button.FevTextButton;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.localcloud.FevCloudManagementRequest;
import com.lanrevel.localcloud.FevGetCCUpdateInfoManagementRequest;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevAdminOperationUpdateCreditCardInfo extends FevAdminOperation {

    /**
     * Same 32-by-5 dimensions that are passed as literals to both address edit specs in
     * getEditSpecFromLayoutableObject.
     */
    public static final FevDimension ADDRESS_SIZE = new FevDimension(32, 5);
    public static final int EXPANDED_WIDTH = 1200;
    public static final int EXPANDED_HEIGHT = 1400;

    /**
     * Assigned to the change-contact-info button in the constructor.
     */
    public static final int CHANGE_CONTACT_INFO_BUTTON_ID = 12001;

    /**
     * Built from the two constants above, giving 1200 by 1400.
     */
    public static final FevDimension EXPANDED_SIZE = new FevDimension(
            EXPANDED_WIDTH, EXPANDED_HEIGHT);
    public static final FevPoint EXPANDED_POSITION = new FevPoint(100, 100);

    /**
     * Set from the finished request in handleAccountCCUpdateRequest when its return code is 0.
     */
    private String secretSecondaryKey;
    private FevString accountEMailAddress;
    /**
     * Created in the constructor and repositioned and shown or hidden by the specialized feature
     * methods.
     */
    private FevTextButton changeContactInfoButton;
    private FevVemp getCCUpdateInfoVemp;
    /**
     * Captured from getPosition each time the collapsed display features are applied.
     */
    private FevPoint displayPosition;

    /**
     * While true, only the waiting group is shown and both director groups are hidden.
     */
    private boolean changeContactInfoInProgress = false;
    /**
     * While true, the success group with the returnToNormal choice is shown and both director
     * groups are hidden.
     */
    private boolean changeContactInfoSuccessful = false;

    // @formatter:off

    private static final String LAYOUT_SCRIPT =
        "^layout:AdminOperationUpdateCreditCardInfoLayout^" +
          "^view:init^" +
             "^group:marginGroup:indent;10^\n\n\n" + 
                 "               " +
                 "^group:titleGroup:fontcolor;Admin Operations Page Header Color:fontsize;3^" +
                 "UPDATE YOUR CREDIT CARD" +
                 "^/group^" +

             "^group:executiveDirectorGroup^\n\n\n" +
                 " Account: ~account name~ \n\n\n\n" +
                 " ^MessageDisplay:MessageDisplay^" +
             "^/group^" +

             "^group:otherDirectorGroup^\n" +
                 "    Your Vemp staff is awfully sorry but only the Executive Director\n    change your contact info.\n" +
             " ^/group^" +
             "^group:waitForChangeContactInfoReplyGroup^\n\n\n"  +
                 "CHANGE CONTACT INFO REQUEST BEING PROCESSED \n\n\n" +
                 "       Your contact info for account:\n\n" +
                 "           ~account name~\n\n" +
                 "       is being changed,\n" +
                 "       This may take a little time. Thank you for your patience.\n" +
             "^/group^" +


             "^group:changeContactInfoSuccessfullyCompletedGroup^\n\n" +
                 "   Your contact info for account: ~account name~ has been changed,\n\n" +
                 "   ^choice:returnToNormal:Show your current contact info^" +
             "^/group^" +

        "^/group^" +
    "  ^/view^" +
    "^/layout^";
    

    /**
     * The layout name here must equal getMessageLayoutID, or the getMessageText lookups in the
     * constructor will not find these entries.
     */
    private static final String MESSAGE_SCRIPT =
        "^layout:UpdateCreditCardInfoMessages^" +
            "^view:messages^" +
                "^message:contact info operation name:CHANGE YOUR CONTACT INFO^" +
                "^message:change contact info button text:CHANGE CONTACT INFO^" +

                "^message:OrganizationNameMustBeSet:The organization name is missing.^" +
                "^message:MalformedBillingEmail:The billing email is not a valid email address.^" +
                "^message:MalformedNotificationEmail:The notification is not a valid email address.^" +
                "^message:MalformedRegisteredAddress:The registered address is missing or not valid.^" +
                "^message:MalformedDeliveryAddress:The delivery address is missing or not valid.^" +

                "^message:Bad Email Error Message:The email address is malformed.^" +
                "^message:noChangeInContactInfo:There are no changes to your contact info.^" +

                "^message:ChangeContactInfoInProgressMessage:\n\n" +
                "       Your contact info for account\n\n" +
                "           ~account name~\n\n" +
                "       Is being updated. ^" +

            "^/view^"+
    "^/layout^";

    // @formatter:on
    public FevAdminOperationUpdateCreditCardInfo(FevAdminOperationsSelector parent) {
        // The text is looked up through the static getMessageLayoutID because an instance method
        // cannot be called inside a super-constructor argument.
        super(parent, FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
                "contact info operation name"), 1002);
        // The button is given this panel's clerk and the admin page header colour, and is created
        // with no ID until the next line sets one.
        changeContactInfoButton = new FevTextButton(this,
                FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "change contact info button text"),
                FevColor.getAdminOperationsPageHeaderColor(), null, getFevClerk());
        changeContactInfoButton.setButtonID(CHANGE_CONTACT_INFO_BUTTON_ID);
    }

    @Override
    protected void setSpecializedDisplayFeatures() {
        // The collapsed entry does not show the button; it only appears on the expanded page.
        if (changeContactInfoButton != null) {
            changeContactInfoButton.setVisible(false);
        }
        // Rerecorded on every collapsed display, so it tracks the panel's current position.
        displayPosition = getPosition();
    }

    @Override
    protected void setSpecializedWaitingFeatures() {
        // Raising the flag before doLayout makes the layout show
        // waitForChangeContactInfoReplyGroup in place of the director groups.
        changeContactInfoInProgress = true;
        changeContactInfoButton.setVisible(false);
        doLayout();
    }

    @Override
    protected void setSpecializedExpandedFeatures() {
        // Centres the button horizontally. For example, a panel 1200 wide with a button 200 wide
        // gives x = 500.
        int x = (getWidth() - changeContactInfoButton.getWidth()) / 2;
        int y = 770;
        changeContactInfoButton.setPosition(x, y);
        // The button is made visible first and then hidden again below for anyone who is not the
        // Executive Director, so only that director sees it.
        changeContactInfoButton.setVisible(true);
        if (!FevLocalMain.getLocalMain().getDirectorInfo().isExecutiveDirector()) {
            changeContactInfoButton.setVisible(false);
        }
    }

    @Override
    protected int handleBackButtonPress() {
        // Clearing the flag before delegating means a later reopening shows the director group
        // again rather than the success message.
        changeContactInfoSuccessful = false;
        return super.handleBackButtonPress();
    }

    @Override
    public void doPreOperationSetup() {
    }

    /**
     * Assigns the update task to the clerk, then asks the assignment held for ACTIVATION_VEMP to
     * fetch the secret secondary key through this panel's clerk. The clerk must be a
     * FevAdminOperationClerk, or the cast throws. Returns 0 in every case.
     */
    private int getAccountSSK() {
        FevAccountName accountName = FevLocalMain.getLocalMain().getAccountName();
        FevVemp activationVemp = FevVemp.UPDATE_CC_VEMP;
        getFevClerk().assignTask(activationVemp, new FevString("Gets account snapshot"), false, 1);

        FevClericalAssignment assignment = getFevClerk().getAssignmentByAssignee(FevVemp.ACTIVATION_VEMP);
        assignment.getAccountSecretSecondaryKey(((FevAdminOperationClerk) getFevClerk()), accountName);

        doLayout();

        return 0;
    }

    @Override
    public void paintFevPanel(FevG2D g2) {
    }

    public boolean handleAccountCCUpdateRequest(FevManagementRequestFinishedEvent e) {
        try {
            FevAccountName accountName = FevLocalMain.getLocalMain().getAccountName();
            int returnCode = e.getReturnCode();
            // Computed for every return code but used only on the failure path.
            FevString statusMessage = FevCloudManagementRequest.getReturnStatusMessage(returnCode,
                    accountName);
            if (returnCode == 0) {
                // On success the event's request must be a FevGetCCUpdateInfoManagementRequest, or
                // the cast throws ClassCastException before the finally block runs.
                FevGetCCUpdateInfoManagementRequest acir = (FevGetCCUpdateInfoManagementRequest) e.getRequest();
                secretSecondaryKey = acir.getAccountSecretSecondaryKey();
                accountEMailAddress = acir.getAccountEMailAddress();
                doLayout();
                return true;
            } else {
                // Clearing the in-progress flag puts the executive director group back, and that
                // group holds the MessageDisplay where this status message appears.
                getLayout().addMessage(statusMessage);
                changeContactInfoInProgress = false;
                doLayout();
                return false;
            }
        } finally {
            // Runs after either branch and also after an exception, halting the clerk's assignment
            // only when a vemp has been recorded.
            if (getCCUpdateInfoVemp != null) {
                getFevClerk().haltAssignment(getCCUpdateInfoVemp);
            }
        }
    }

    @Override
    public FevString getLayoutScript() {
        // Returns a fresh FevString on each call, with the same content as getStaticLayoutScript.
        return new FevString(LAYOUT_SCRIPT);
    }

    public static FevString getStaticLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }

    /**
     * Example for an Executive Director with a request pending: margin, title and wait groups are
     * true and both director groups are false. Once in-progress clears with success still false,
     * executiveDirectorGroup returns. The wait and success groups each test only their own flag,
     * so both would show if both flags were true.
     */
    @Override
    public boolean getGroupVisibilityFromLayoutableObject(FevParseContext context, String groupID) {

        if (groupID.equalsIgnoreCase("marginGroup")) {
            return true;
        } else if (groupID.equalsIgnoreCase("titleGroup")) {
            return true;
        } else if (groupID.equalsIgnoreCase("executiveDirectorGroup")) {
            return FevLocalMain.getLocalMain().getDirectorInfo().isExecutiveDirector()
                    && !changeContactInfoInProgress && !changeContactInfoSuccessful;
        } else if (groupID.equalsIgnoreCase("otherDirectorGroup")) {
            return !FevLocalMain.getLocalMain().getDirectorInfo().isExecutiveDirector()
                    && !changeContactInfoInProgress && !changeContactInfoSuccessful;
        } else if (groupID.equalsIgnoreCase("waitForChangeContactInfoReplyGroup")) {
            return changeContactInfoInProgress;
        } else if (groupID.equalsIgnoreCase("changeContactInfoSuccessfullyCompletedGroup")) {
            return changeContactInfoSuccessful;
        }
        // Any other group ID, compared case-insensitively above, is answered by the superclass.
        return super.getGroupVisibilityFromLayoutableObject(context, groupID);
    }

    @Override
    public int getChoiceValueFromLayoutableObject(FevParseContext context, String layoutID) {
        // The returnToNormal choice, the only one in the layout, reports value 0. Any other ID is
        // logged as fatal and gives -1.
        if (layoutID.equals("returnToNormal")) {
            return 0;
        }
        Log.fatal("Unknown state id: %s", layoutID);
        return -1;
    }

    @Override
    public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext,
            FevDIState state, FevPoint relPoint) {
        String id = state.getID();
        if (id.equals("returnToNormal")) {
            // Clearing success and showing the change and back buttons returns the page to the
            // director view on the next layout.
            changeContactInfoSuccessful = false;
            changeContactInfoButton.setVisible(true);
            backButton.setVisible(true);
        } else {
            Log.fatal("Unknown state ID: %s", id);
        }
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * State IDs are matched case-insensitively. Both email fields share one spec type and both
     * address fields take identical multi-line specs. An unknown ID is logged as fatal and yields
     * null.
     */
    @Override
    public FevEditSpec getEditSpecFromLayoutableObject(FevParseContext context, String stateID) {
        if (stateID.equalsIgnoreCase("billingEmail")) {
            return new FevEMailEditSpec();
        } else if (stateID.equalsIgnoreCase("NotificationEmail")) {
            return new FevEMailEditSpec();
        } else if (stateID.equalsIgnoreCase("OrganizationName")) {
            return new FevDescriptionEditSpec(false, 40);
        } else if (stateID.equalsIgnoreCase("RegisteredAddress")) {
            return new FevMultiLineTextEditSpec(32, 5,
                    false);
        } else if (stateID.equalsIgnoreCase("DeliveryAddress")) {
            return new FevMultiLineTextEditSpec(32, 5,
                    false);
        } else {
            Log.fatal("Unknown data entry state ID: %s", stateID);
            return null;
        }
    }

    @Override
    public FevString getProxyFromLayoutableObject(FevParseContext context, String proxy) {
        // Adds no proxies of its own, so every proxy name goes to the superclass.
        return super.getProxyFromLayoutableObject(context, proxy);
    }

    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }

    public static String getMessageLayoutID() {
        // Must match the layout name declared at the top of MESSAGE_SCRIPT.
        return "UpdateCreditCardInfoMessages";
    }

    //
    // Context Help
    //
    public static String MEMO_SCRIPT_ADMIN_OPERATION_UPDATE_CREDIT_CARD_INFO_HELP =
        "^layout:AdminOperationUpdateCreditCardInfoHelpMemo^" +
             "^view:memo^" +
               "^group:body:indent;3:backgroundColor;transparent^\n\n\n" +

             "^group:helpMemoFreeModeGroup^\n" +
                  "This admin operation allows you to change your contact info. \n\n" +
                  "Presently it is inactive because you are using Formever in the free . \n" +
                  "mode and do not have a cloud account that requires contact info. \n" +
             "^/group^" + 
              
             "^group:helpMemoCloudGroup^" +
                 "^group:collapsedGroup^" +
                     "This button displays the 'change contact info' operation. \n" +
                     "Clicking on this will bring up a screen where you can change\n" +
                     "the contact info for the account: ~account name~\n" +
                 "^/group^" +

                 "^group:expandedGroup^" +
                     "This is the screen where you can change your contact info.\n" +
                     "To change your info, fill in your changed information\n" +
                     "and click on the instruction to file your changes in the cloud." +
                  "^/group^" +
             "^/group^" +              
           "^/group^" +
          "^/view^" +
      "^/layout^";
    

    /**
     * Wraps the help memo script in a new FevString on each call.
     */
    public static FevString getStaticAdminOperationChangeContactInfoContextHelp() {
        return new FevString(MEMO_SCRIPT_ADMIN_OPERATION_UPDATE_CREDIT_CARD_INFO_HELP);
    }

    @Override
    public String getHelpMemoID() {
        // Matches the layout name declared in the help memo script.
        return "AdminOperationUpdateCreditCardInfoHelpMemo";
    }
}
