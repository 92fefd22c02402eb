/*
 * Presents an admin-operations page where the executive director edits an account's organization
 * name, billing and notification emails, and registered and delivery addresses, then submits them
 * to the cloud. initializeStatefulTexts seeds the editable texts from the local cloud account info
 * and keeps snapshot copies. The layout engine reads the fields through the
 * getStatefulText/getStatefulAttributedText lookups and writes edits back through the
 * handleStateEvent callbacks. A button press validates the form, compares it with the snapshots
 * and hands the values to a clerk assignment; handleChangeContactInfoReturnCode then either stores
 * the new info in the director info or shows the failure message. Two flags, in progress and
 * successful, decide which layout group is visible.
 */
package com.lanrevel.fevgdi.adminoperations.operations;

import com.lanrevel.database.common.director.FevDirectorInfo;
import com.lanrevel.database.local.assignment.FevClericalAssignment;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevDescriptionEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevEMailEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevMultiLineTextEditSpec;
import com.lanrevel.fev.editor.stateful.FevAttributedText;
import com.lanrevel.fev.editor.stateful.FevStatefulAttributedText;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.adminoperations.FevAdminOperationsSelector;
import com.lanrevel.fevgdi.clerk.adminoperations.operation.FevAdminOperationClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevManagementRequestFinishedEvent;
import com.lanrevel.fevgdi.fevguicomponent.button.FevTextButton;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDINoteDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.localcloud.FevCloudAccountInfo;
import com.lanrevel.localcloud.FevCloudManagementRequest;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * Subclass of FevAdminOperation; the layout script calls back into the overridden methods by the
 * group, choice and data-entry IDs written in LAYOUT_SCRIPT, so those strings must stay in step
 * with the string comparisons below.
 */
public class FevAdminOperationChangeContactInfo extends FevAdminOperation {
    /**
     * Sentinel -1 values. STATUS_UNCHANGED and TYPE_UNCHANGED are sent as the status and type
     * arguments of updateContactInfo, so that request always carries -1 for both.
     */
    public static final int STATUS_UNCHANGED = -1;
    public static final int TYPE_UNCHANGED = -1;
    public static final int DEFAULT_USAGE_MODE_UNCHANGED = -1;
    public static final int MULTILINGUAL_UNCHANGED = -1;
    /**
     * The same 32 and 5 appear as "5;32" in the noteEntry tags of LAYOUT_SCRIPT and in the
     * FevMultiLineTextEditSpec built for both addresses.
     */
    public static final FevDimension ADDRESS_SIZE = new FevDimension(32, 5);
    public static final int EXPANDED_WIDTH = 1200;
    public static final int EXPANDED_HEIGHT = 1400;
    /**
     * Set on the button in constructChangeContactInfoButton and matched in
     * handleSpecializedButtonPress, so any new value must be unique among this operation's button
     * IDs.
     */
    public static final int CHANGE_CONTACT_INFO_BUTTON_ID = 12001;
    // EXPANDED_SIZE is the size of this operations page.
    public static final FevDimension EXPANDED_SIZE = new FevDimension(EXPANDED_WIDTH, EXPANDED_HEIGHT);
    public static final FevPoint EXPANDED_POSITION = new FevPoint(100, 100);
    /**
     * The empty placeholders are replaced by initializeStatefulTexts from the constructor, and
     * again on every expand, so these initial values never reach the form.
     */
    private FevStatefulText billingEmailStatefulText = new FevStatefulText(FevString.EMPTY, 0);
    private FevStatefulText notificationEmailStatefulText = new FevStatefulText(FevString.EMPTY, 0);
    private FevStatefulText organizationNameStatefulText = new FevStatefulText(FevString.EMPTY, 0);
    /**
     * Stays null until initializeStatefulTexts runs, because building it needs the multi-line edit
     * spec and the account's stored address.
     */
    private FevStatefulAttributedText registeredAddressStatefulText;
    private FevStatefulAttributedText deliveryAddressStatefulText;
    /**
     * Snapshots of the field values at the last initializeStatefulTexts.
     * checkSyntaxAndAddErrorMessages compares the form against them to reject a submission that
     * changes nothing.
     */
    private FevString currentBillingEmail;
    private FevString currentNotificationEmail;
    private FevString currentOrganizationName;
    private FevAttributedText currentRegisteredAddress;
    private FevAttributedText currentDeliveryAddress;
    private FevTextButton changeContactInfoButton;
    /**
     * Assignee of the clerk task that carries the update request. It is set on submit, and set
     * back to null after a successful reply so the finally block does not halt it a second time.
     */
    private FevVemp contactInfoVemp;
    /**
     * Records the panel's position each time the display features are applied.
     */
    private FevPoint displayPosition;
    /**
     * Together with changeContactInfoSuccessful this picks the visible group. Both false shows the
     * form (or the refusal for other directors), in progress shows the waiting text, and
     * successful shows the completion text.
     */
    private boolean changeContactInfoInProgress = false;
    private boolean changeContactInfoSuccessful = false;
    /**
     * Layout markup for the page. The "~account name~" placeholders and the group, DataEntry,
     * noteEntry and choice IDs are resolved through the layoutable-object callbacks of this class
     * and its parent.
     */
    private static final String LAYOUT_SCRIPT =
            "^layout:AdminOperationChangeContactInfoLayout^^view:init^^group:marginGroup:indent;10^\n" +
                    "\n" +
                    "\n" +
                    "               ^group:titleGroup:fontcolor;Admin Operations Page Header Color:fontsize;3^" +
                    "CHANGE YOUR CONTACT INFO^/group^" +
                    "^group:executiveDirectorGroup^\n" +
                    "\n" +
                    "\n" +
                    " Account: ~account name~ \n\n" +
                    "\n" +
                    "\n" +
                    " Organization Name: ^DataEntry:OrganizationName:description^\n\n" +
                    " Send billing notification to this email address: ^DataEntry:BillingEmail:email^\n\n" +
                    " Send notifications to this email address: ^DataEntry:NotificationEmail:email^\n\n" +
                    " Registered address:\n" +
                    "   By submitting this form you agree that letters to this registered address can be \n" +
                    "   considered by Formever to be delivered to the legal and authorized owner of the \n" +
                    "   account and any actions based on that communication will be authorized by your\n" +
                    "   organization.\n\n" +
                    " ^noteEntry:RegisteredAddress:5;32^\n\n" +
                    " Delivery address. Any shipping by Formever will be sent to \n" +
                    " this address:\n\n" +
                    " ^noteEntry:DeliveryAddress:5;32^\n\n" +
                    " ^MessageDisplay:MessageDisplay^" +
                    "^/group^" +
                    "^group:otherDirectorGroup^\n" +
                    "    Your Vemp staff is awfully sorry but only the Executive Director\n" +
                    "    change your contact info.\n" +
                    " ^/group^" +
                    "^group:waitForChangeContactInfoReplyGroup^\n" +
                    "\n" +
                    "\n" +
                    "CHANGE CONTACT INFO REQUEST BEING PROCESSED \n" +
                    "\n" +
                    "\n" +
                    "       Your contact info for account:\n" +
                    "\n" +
                    "           ~account name~\n" +
                    "\n" +
                    "       is being changed,\n" +
                    "       This may take a little time. Thank you for your patience.\n" +
                    "^/group^" +
                    "^group:changeContactInfoSuccessfullyCompletedGroup^\n" +
                    "\n" +
                    "   Your contact info for account: ~account name~ has been changed,\n" +
                    "\n" +
                    "   ^choice:returnToNormal:Show your current contact info^" +
                    "^/group^^/group^  ^/view^^/layout^";
    /**
     * Message texts looked up by key under the layout name returned by getMessageLayoutID. Each
     * key passed to new FevEditingMessages below must have a matching ^message: entry here.
     */
    private static final String MESSAGE_SCRIPT =
            "^layout:ContactInfoOperationMessages^" +
                    "^view:messages^" +
                    "^message:contact info operation name:CHANGE YOUR CONTACT INFO^" +
                    "^message:change contact info button text:CHANGE CONTACT INFO^" +
                    "^message:OrganizationNameMustBeSet:The organization name is missing.^" +
                    "^message:MalformedBillingEmail:The billing email is not a valid email address.^" +
                    "^message:MalformedNotificationEmail:The notification is not a valid email address.^" +
                    "^message:MalformedRegisteredAddress:The registered address is missing or not valid.^" +
                    "^message:MalformedDeliveryAddress:" + "The delivery address is missing or not valid.^" +
                    "^message:Bad Email Error Message:The email address is malformed.^" +
                    "^message:noChangeInContactInfo:There are no changes to your contact info.^" +
                    "^message:ChangeContactInfoInProgressMessage:\n" +
                    "\n" +
                    "       Your contact info for account\n" +
                    "\n" +
                    "           ~account name~\n" +
                    "\n" +
                    "       Is being updated. ^" +
                    "^/view^" +
                    "^/layout^";

    /**
     * The button is built before the director check so it exists to be hidden, and the stateful
     * texts are seeded last so the form opens with the account's stored contact info.
     */
    public FevAdminOperationChangeContactInfo(FevAdminOperationsSelector parent) {
        // The operation name is read through the static getMessageLayoutID because no instance
        // method may be called before super() returns.
        super(parent, FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "contact info operation name"), 1002);
        constructChangeContactInfoButton();
        // Only the executive director keeps the submit button. Every other director sees it hidden
        // here and again on each expand.
        if (FevLocalMain.getLocalMain().getDirectorInfo().isExecutiveDirector()) {
            // Do nothing
        } else {
            changeContactInfoButton.setVisible(false);
        }
        initializeStatefulTexts();
    }

    /**
     * Replaces every stateful text with a fresh one built from the current cloud account info,
     * which discards unsent edits. It then records the snapshots used by the no-change check.
     */
    private void initializeStatefulTexts() {
        FevDirectorInfo directorInfo = FevLocalMain.getLocalMain().getDirectorInfo();
        FevCloudAccountInfo cloudAccountInfo = directorInfo.getCloudAccountInfo();
        billingEmailStatefulText = new FevStatefulText(cloudAccountInfo.getBillingEmailAddress(), 0);
        notificationEmailStatefulText = new FevStatefulText(cloudAccountInfo.getNotificationEmailAddress(), 0);
        organizationNameStatefulText = new FevStatefulText(cloudAccountInfo.getOrganizationName(), 0);
        // The edit spec is fetched with a null parse context; the override ignores the context,
        // and for "RegisteredAddress" and "DeliveryAddress" it returns a FevMultiLineTextEditSpec,
        // so the cast holds.
        registeredAddressStatefulText = new FevStatefulAttributedText(
                cloudAccountInfo.getRegisteredAddress(),
                FevFont.getDefaultFont(),
                0,
                (FevMultiLineTextEditSpec) getEditSpecFromLayoutableObject(null, "RegisteredAddress"),
                0);
        deliveryAddressStatefulText = new FevStatefulAttributedText(
                cloudAccountInfo.getDeliveryAddress(),
                FevFont.getDefaultFont(),
                0,
                (FevMultiLineTextEditSpec) getEditSpecFromLayoutableObject(null, "DeliveryAddress"),
                0);
        // The snapshots are taken from the stateful texts, not from the account info, so they have
        // the same types that checkSyntaxAndAddErrorMessages later compares with equals: plain
        // text for the three single-line fields and attributed text for the addresses.
        currentBillingEmail = billingEmailStatefulText.getText();
        currentNotificationEmail = notificationEmailStatefulText.getText();
        currentOrganizationName = organizationNameStatefulText.getText();
        currentDeliveryAddress = deliveryAddressStatefulText.getAttributedText();
        currentRegisteredAddress = registeredAddressStatefulText.getAttributedText();
    }

    // This provides additional display features while the task is being displayed.
    @Override
    protected void setSpecializedDisplayFeatures() {
        // The null check guards the case where this runs before the button has been built.
        if (changeContactInfoButton != null) changeContactInfoButton.setVisible(false);
        displayPosition = this.getPosition();
    }

    @Override
    protected void setSpecializedWaitingFeatures() {
        // Marks the request as pending and hides the button, so the next layout shows only the
        // waiting group.
        changeContactInfoInProgress = true;
        changeContactInfoButton.setVisible(false);
        doLayout();
    }

    // This provides additional display features while the task is expanded.
    @Override
    protected void setSpecializedExpandedFeatures() {
        // Re-seeds the fields on each expand, which also refreshes the snapshots after a
        // successful change. It then centres the button horizontally at a fixed height. For
        // example, a 1200-wide panel and a 300-wide button give x = (1200 - 300) / 2 = 450.
        initializeStatefulTexts();
        int x = (getWidth() - changeContactInfoButton.getWidth()) / 2;
        int y = 770;
        changeContactInfoButton.setPosition(x, y);
        // The button is made visible first and hidden again for non-executive directors, so only
        // the executive director ends up with it.
        changeContactInfoButton.setVisible(true);
        if (FevLocalMain.getLocalMain().getDirectorInfo().isExecutiveDirector()) {
            // Do Nothing
        } else {
            changeContactInfoButton.setVisible(false);
        }
    }

    @Override
    public void doPreOperationSetup() {
        // NA
    }

    // This method handles buttons that are specific to the particular operation.
    @Override
    public int handleSpecializedButtonPress(int buttonID) {
        int returnCode = 0;
        switch (buttonID) {
            case CHANGE_CONTACT_INFO_BUTTON_ID: {
                returnCode = handleChangeContactInfoButtonPress();
                break;
            }
            default: {
                Log.fatal("Unknown button id sent to activate operation: %d", buttonID);
            }
        }
        return returnCode;
    }

    // Clears the success state before going back.
    @Override
    protected int handleBackButtonPress() {
        // Without this reset, returning to the page would still show the completion group instead
        // of the form.
        changeContactInfoSuccessful = false;
        return super.handleBackButtonPress();
    }

    /**
     * The button label comes from the message script, and its click is routed back to
     * handleSpecializedButtonPress through the ID set below.
     */
    private void constructChangeContactInfoButton() {
        FevString changeContactInfoButtonText =
                FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "change contact info button text");
        changeContactInfoButton = new FevTextButton(this,
                changeContactInfoButtonText,
                FevColor.getAdminOperationsPageHeaderColor(),
                null,
                getFevClerk());
        changeContactInfoButton.setButtonName("Change Contact Info Department: change contact info button");
        changeContactInfoButton.setButtonID(CHANGE_CONTACT_INFO_BUTTON_ID);
    }

    /**
     * Collects the five form values, validates them, and on success starts the update through a
     * clerk assignment. A failed check queues the messages, re-lays the page and returns 26
     * instead of 0, leaving the form editable.
     */
    private int handleChangeContactInfoButtonPress() {
        FevAccountName accountName = FevLocalMain.getLocalMain().getAccountName();
        FevLocalMain.getLocalMain().getFevLocalCloudManagementServices();
        FevString billingEmail = billingEmailStatefulText.getText();
        FevString organizationName = organizationNameStatefulText.getText();
        FevString notificationEmail = notificationEmailStatefulText.getText();
        // The addresses are flattened to plain FevString with toFevString, because both the checks
        // and updateContactInfo take plain strings.
        FevString registrationAddress = registeredAddressStatefulText.toFevString();
        FevString deliveryAddress = deliveryAddressStatefulText.toFevString();

        // Syntax check the form so that malformed data is not sent.
        boolean validContactInfo = checkSyntaxAndAddErrorMessages(
                billingEmail,
                notificationEmail,
                organizationName,
                registrationAddress,
                deliveryAddress);
        if (!validContactInfo) {
            doLayout();
            return 26;
        }
        // The task is assigned first and the assignment is then looked up by the same assignee;
        // updateContactInfo needs the clerk cast to FevAdminOperationClerk, so a clerk of another
        // type would throw ClassCastException here.
        contactInfoVemp = FevVemp.CONTACT_INFO_VEMP;
        getFevClerk().assignTask(contactInfoVemp,
                new FevString("Changes the contact info for an account"),
                false, 1);
        FevClericalAssignment assignment = getFevClerk().getAssignmentByAssignee(contactInfoVemp);
        assignment.updateContactInfo((FevAdminOperationClerk) getFevClerk(),
                accountName,
                organizationName,
                registrationAddress,
                deliveryAddress,
                billingEmail,
                notificationEmail,
                STATUS_UNCHANGED,
                TYPE_UNCHANGED,
                new ArrayList<>());
        // Both buttons are hidden so the user can neither resubmit nor leave while the reply is
        // pending; doLayout re-evaluates the groups so the waiting text replaces the form.
        changeContactInfoInProgress = true;
        changeContactInfoButton.setVisible(false);
        backButton.setVisible(false);
        doLayout();
        return 0;
    }

    /**
     * Handles the finish event of the update request. A return code of 0 commits the form values
     * into a copy of the cloud account info and returns true. Any other code shows the status
     * message, restores the form and buttons, and returns false. In every case the assignment ends
     * up halted, either in the success branch or in the finally block.
     */
    public boolean handleChangeContactInfoReturnCode(
            FevManagementRequestFinishedEvent managementRequestFinishedEvent) {

        try {
            FevAccountName accountName = FevLocalMain.getLocalMain().getAccountName();
            int returnCode = managementRequestFinishedEvent.getReturnCode();
            // The status message is built before the branch but is used only when the return code
            // is non-zero.
            FevString statusMessage = FevCloudManagementRequest.getReturnStatusMessage(returnCode, accountName);
            if (returnCode == 0) {
                getFevClerk().haltAssignment(contactInfoVemp);
                contactInfoVemp = null;
                // Contact Info Operation is finished.
                // Update the local cloud account info.
                FevString billingEmail = billingEmailStatefulText.getText();
                FevString notificationEmail = notificationEmailStatefulText.getText();
                FevString organizationName = organizationNameStatefulText.getText();
                FevString registrationAddress = registeredAddressStatefulText.toFevString();
                FevString deliveryAddress = deliveryAddressStatefulText.toFevString();
                FevDirectorInfo directorInfo = FevLocalMain.getLocalMain().getDirectorInfo();
                FevCloudAccountInfo cloudAccountInfo = directorInfo.getCloudAccountInfo();
                // The account info is replaced by an updated copy, stored back into the director
                // info, and the director info is set again on the local main so later readers see
                // the new contact info.
                cloudAccountInfo = cloudAccountInfo.getCopyWithUpdatedContactInfo(
                        billingEmail, notificationEmail, organizationName,
                        registrationAddress, deliveryAddress);
                directorInfo.setCloudAccountInfo(cloudAccountInfo);
                FevLocalMain.getLocalMain().setDirectorInfo(directorInfo);
                changeContactInfoInProgress = false;
                changeContactInfoSuccessful = true;
                doLayout();
                return true;
            } else {
                // The Change contact info operation was not successfully finished.
                getLayout().addMessage(statusMessage);
                changeContactInfoInProgress = false;
                changeContactInfoButton.setVisible(true);
                backButton.setVisible(true);
                doLayout();
                return false;
            }
        } finally {
            // This also runs when an exception leaves the try block, so a started assignment is
            // halted even if the success path did not finish.
            if (contactInfoVemp != null) {
                getFevClerk().haltAssignment(contactInfoVemp);
            }
        }
    }

    // Returns true if no errors found.
    private boolean checkSyntaxAndAddErrorMessages(FevString billingEmail, FevString notificationEmail,
                                                   FevString organizationName, FevString registrationAddress,
                                                   FevString deliveryAddress) {
        boolean succeeded = true;
        FevEditingMessages billingEmailMessages = syntaxCheckBillingEmail(billingEmail);

        if (billingEmailMessages.hasError()) {
            getLayout().addToUndisplayedMessages(billingEmailMessages);
            succeeded = false;
        }
        FevEditingMessages notificationEmailMessages = syntaxCheckNotificationEmail(notificationEmail);
        if (notificationEmailMessages.hasError()) {
            getLayout().addToUndisplayedMessages(notificationEmailMessages);
            succeeded = false;
        }
        FevEditingMessages organizationNameMessages = syntaxCheckOrganizationName(organizationName);
        if (organizationNameMessages.hasError()) {
            getLayout().addToUndisplayedMessages(organizationNameMessages);
            succeeded = false;
        }
        FevEditingMessages registeredAddressMessages = syntaxCheckRegisteredAddress(registrationAddress);
        if (registeredAddressMessages.hasError()) {
            getLayout().addToUndisplayedMessages(registeredAddressMessages);
            succeeded = false;
        }
        FevEditingMessages deliveryAddressMessages = syntaxCheckDeliveryAddress(deliveryAddress);
        if (deliveryAddressMessages.hasError()) {
            getLayout().addToUndisplayedMessages(deliveryAddressMessages);
            succeeded = false;
        }

        // The addresses are compared as attributed text and the other three fields as plain text,
        // each against the snapshot taken at the last initializeStatefulTexts.
        if ((billingEmailStatefulText.getText().equals(currentBillingEmail))
                && (notificationEmailStatefulText.getText().equals(currentNotificationEmail))
                && (organizationNameStatefulText.getText().equals(currentOrganizationName))
                && (deliveryAddressStatefulText.getAttributedText().equals(currentDeliveryAddress))
                && (registeredAddressStatefulText.getAttributedText().equals(currentRegisteredAddress))) {
            FevEditingMessages noChangeEditingMessages =
                    new FevEditingMessages(getMessageLayoutID(), "noChangeInContactInfo");
            getLayout().addToUndisplayedMessages(noChangeEditingMessages);
            succeeded = false;
        }

        return succeeded;
    }

    private FevEditingMessages syntaxCheckBillingEmail(FevString billingEmail) {
        if (!isEmailAddressValid(billingEmail)) {
            return new FevEditingMessages(getMessageLayoutID(), "MalformedBillingEmail");
        } else {
            return FevEditingMessages.NO_MESSAGE;
        }
    }

    private FevEditingMessages syntaxCheckNotificationEmail(FevString notificationEmail) {
        if (!isEmailAddressValid(notificationEmail)) {
            return new FevEditingMessages(getMessageLayoutID(), "MalformedNotificationEmail");
        } else {
            return FevEditingMessages.NO_MESSAGE;
        }
    }

    private boolean isEmailAddressValid(FevString emailAddress) {
        int numberAtSigns = emailAddress.charCount(FevChar.AT_SIGN);
        if (numberAtSigns != 1) {
            return false;
        } else if ((emailAddress.indexOf(FevChar.AT_SIGN) == 0)
                || (emailAddress.indexOf(FevChar.AT_SIGN) == (emailAddress.length() - 1))) {
            return false;
        }
        return true;
    }

    private FevEditingMessages syntaxCheckRegisteredAddress(FevString registeredAddress) {
        if (!isAddressValid(registeredAddress)) {
            return new FevEditingMessages(getMessageLayoutID(), "MalformedRegisteredAddress");
        } else {
            return FevEditingMessages.NO_MESSAGE;
        }
    }

    /**
     * Only a zero-length name is rejected, so a name of spaces passes, unlike the addresses, which
     * are trimmed before their length is checked.
     */
    private FevEditingMessages syntaxCheckOrganizationName(FevString organizationName) {
        if (organizationName.length() == 0) {
            return new FevEditingMessages(getMessageLayoutID(), "OrganizationNameMustBeSet");
        } else {
            return FevEditingMessages.NO_MESSAGE;
        }
    }

    private FevEditingMessages syntaxCheckDeliveryAddress(FevString deliveryAddress) {
        if (!isAddressValid(deliveryAddress)) {
            return new FevEditingMessages(getMessageLayoutID(), "MalformedDeliveryAddress");
        } else {
            return FevEditingMessages.NO_MESSAGE;
        }
    }

    /**
     * An address counts as valid when it has at least one character left after trim. For example,
     * "  \n " fails and "x" passes.
     */
    private boolean isAddressValid(FevString address) {
        if (address.trim().length() == 0) {
            return false;
        }
        return true;
    }

    @Override
    public void paintFevPanel(FevG2D g2D) {
        // Nothing specific for this dialog.
    }

    /**
     * A new FevString is built on each call, so callers never share one script object.
     */
    @Override
    public FevString getLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }

    public static FevString getStaticLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }

    /**
     * The executive director and other directors get mutually exclusive groups, and both are
     * hidden while a request is pending or after success. The waiting and completion groups follow
     * their flags alone; any other group ID falls through to the parent.
     */
    @Override
    public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {
        if (groupID.equalsIgnoreCase("marginGroup")) {
            return true;
        } else if (groupID.equalsIgnoreCase("titleGroup")) {
            return true;
        } else if (groupID.equalsIgnoreCase("executiveDirectorGroup")) {
            return FevLocalMain.getLocalMain().getDirectorInfo().isExecutiveDirector()
                    && !changeContactInfoInProgress
                    && !changeContactInfoSuccessful;
        } else if (groupID.equalsIgnoreCase("otherDirectorGroup")) {
            return !FevLocalMain.getLocalMain().getDirectorInfo().isExecutiveDirector()
                    && !changeContactInfoInProgress
                    && !changeContactInfoSuccessful;
        } else if (groupID.equalsIgnoreCase("waitForChangeContactInfoReplyGroup")) {
            return changeContactInfoInProgress;
        } else if (groupID.equalsIgnoreCase("changeContactInfoSuccessfullyCompletedGroup")) {
            return changeContactInfoSuccessful;
        } else {
            return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
        }
    }

    /**
     * The only choice on this page is "returnToNormal", which always reports value 0. Any other ID
     * is logged as fatal and gets -1.
     */
    @Override
    public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
        if (stateID.equals("returnToNormal")) {
            return 0;
        } else {
            Log.fatal("Unknown state id: %s", stateID);
            return -1;
        }
    }

    /**
     * Clicking "Show your current contact info" clears the success flag and restores both buttons,
     * so the next layout shows the form again.
     */
    @Override
    public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext,
                                                          FevDIState choiceStateObject,
                                                          FevPoint clickedCharacterPoint) {
        String stateID = choiceStateObject.getID();
        if (stateID.equals("returnToNormal")) {
            changeContactInfoSuccessful = false;
            changeContactInfoButton.setVisible(true);
            backButton.setVisible(true);
        } else {
            Log.fatal("Unknown state ID: %s", stateID);
        }
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Case-insensitive lookup of the single-line fields named in the DataEntry tags. An unknown ID
     * is logged as fatal and null is returned.
     */
    @Override
    public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext, String stateID) {
        if (stateID.equalsIgnoreCase("BillingEmail")) {
            return billingEmailStatefulText;
        } else if (stateID.equalsIgnoreCase("NotificationEmail")) {
            return notificationEmailStatefulText;
        } else if (stateID.equalsIgnoreCase("OrganizationName")) {
            return organizationNameStatefulText;
        }
        Log.fatal("Unrecognized state ID In FevAdminOperationActivateAccount : %s", stateID);
        return null;
    }

    /**
     * Address fields are served from this class; any other note-entry ID is left to the parent.
     */
    @Override
    public FevStatefulAttributedText getStatefulAttributedTextFromLayoutableObject(
            FevParseContext parseContext, String stateID) {
        if (stateID.equalsIgnoreCase("RegisteredAddress")) {
            return registeredAddressStatefulText;
        } else if (stateID.equalsIgnoreCase("DeliveryAddress")) {
            return deliveryAddressStatefulText;
        } else {
            return super.getStatefulAttributedTextFromLayoutableObject(parseContext, stateID);
        }
    }

    /**
     * Stores the stateful text passed in for the edited single-line field, so later reads by the
     * submit path see the user's edit. An unknown ID is logged as fatal and null is returned.
     */
    @Override
    public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext,
                                                         FevDIDataEntryState dataEntryStateObject,
                                                         FevStatefulText statefulText) {
        if (dataEntryStateObject.getID().equalsIgnoreCase("BillingEmail")) {
            FevString billingEmail = billingEmailStatefulText.getText();
            if (billingEmail.charCount(FevChar.AT_SIGN) > 1) {
                return new FevEditingMessages(getMessageLayoutID(), "Bad Email Error Message");
            }
            billingEmailStatefulText = statefulText;
            return FevEditingMessages.NO_MESSAGE;
        } else if (dataEntryStateObject.getID().equalsIgnoreCase("NotificationEmail")) {
            notificationEmailStatefulText = statefulText;
            return FevEditingMessages.NO_MESSAGE;
        } else if (dataEntryStateObject.getID().equalsIgnoreCase("OrganizationName")) {
            organizationNameStatefulText = statefulText;
            return FevEditingMessages.NO_MESSAGE;
        } else {
            Log.fatal("Unknown data entry state ID: %s", dataEntryStateObject.getID());
            return null;
        }
    }

    /**
     * Keeps the address fields in step with the note-entry editors; any other ID is delegated to
     * the parent.
     */
    @Override
    public FevEditingMessages handleStateEventAttributedTextChange(
            FevParseContext parseContext,
            FevDINoteDataEntryState noteDataEntryStateObject,
            FevStatefulAttributedText statefulAttributedText) {
        if (noteDataEntryStateObject.getID().equalsIgnoreCase("RegisteredAddress")) {
            registeredAddressStatefulText = statefulAttributedText;
            return FevEditingMessages.NO_MESSAGE;
        } else if (noteDataEntryStateObject.getID().equalsIgnoreCase("DeliveryAddress")) {
            deliveryAddressStatefulText = statefulAttributedText;
            return FevEditingMessages.NO_MESSAGE;
        } else {
            return super.handleStateEventAttributedTextChange(parseContext,
                    noteDataEntryStateObject, statefulAttributedText);
        }
    }

    /**
     * Edit rules per field: both emails use the email spec, the organization name uses a
     * description spec with 40 and false, and each address uses a multi-line spec with 32, 5 and
     * false. The match ignores case, so "billingEmail" also matches "BillingEmail". A new spec is
     * built on every call.
     */
    @Override
    public FevEditSpec getEditSpecFromLayoutableObject(FevParseContext parseContext, String stateID) {
        if (stateID.equalsIgnoreCase("billingEmail")) {
            return new FevEMailEditSpec();
        } else if (stateID.equalsIgnoreCase("NotificationEmail")) {
            return new FevEMailEditSpec();
        } else if (stateID.equalsIgnoreCase("OrganizationName")) {
            return new FevDescriptionEditSpec(false, 40);
        } else if (stateID.equalsIgnoreCase("RegisteredAddress")) {
            return new FevMultiLineTextEditSpec(32, 5, false);
        } else if (stateID.equalsIgnoreCase("DeliveryAddress")) {
            return new FevMultiLineTextEditSpec(32, 5, false);
        } else {
            Log.fatal("Unknown data entry state ID: %s", stateID);
            return null;
        }
    }

    @Override
    public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
        return super.getProxyFromLayoutableObject(parseContext, proxyName);
    }

    /**
     * Returns a fresh copy of MESSAGE_SCRIPT, whose ^layout: name must equal getMessageLayoutID
     * for the message lookups to resolve.
     */
    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }

    /**
     * Static because the constructor needs it in the super() arguments, and static lookups such as
     * the button label use it as well.
     */
    public static String getMessageLayoutID() {
        return "ContactInfoOperationMessages";
    }

    /**
     * Must equal the ^layout: name in MEMO_SCRIPT_ADMIN_OPERATION_CHANGE_CONTACT_INFO_HELP for the
     * help memo to be found.
     */
    @Override
    public String getHelpMemoID() {
        return "AdminOperationChangeContactInfoHelpMemo";
    }

    /**
     * Help memo with a free-mode group and a cloud group. The cloud group splits into collapsed
     * and expanded texts, and "~account name~" is filled in when the memo is laid out.
     */
    public static String MEMO_SCRIPT_ADMIN_OPERATION_CHANGE_CONTACT_INFO_HELP =
            "^layout:AdminOperationChangeContactInfoHelpMemo^" +
                    "^view:memo^" +
                    "^group:body:indent;3:backgroundColor;transparent^" +
                    "\n\n\n" +
                    "^group:helpMemoFreeModeGroup^" +
                    "\n" +
                    "This admin operation allows you to change your contact info. \n\n" +
                    "Presently it is inactive because you are using Formever in the free\n" +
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
     * Returns a new FevString built from the help memo script on each call.
     */
    public static FevString getStaticAdminOperationChangeContactInfoContextHelp() {
        return new FevString(MEMO_SCRIPT_ADMIN_OPERATION_CHANGE_CONTACT_INFO_HELP);
    }
}
