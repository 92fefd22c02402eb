package com.lanrevel.fevgdi.memo;

import com.lanrevel.database.local.assignment.FevClericalAssignment;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.FevOptInWidgetClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.fevguicomponent.button.FevTextButton;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevWidgetPanel;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.localcloud.usageinfo.FevUsageInfo;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

/**
 * A widget that asks a user for an email address and asks whether a user wants to send usage information
 */
public class FevOptInWidget
    extends FevWidgetPanel {

    // constants

    /** Constant used to identify that the user has accepted the email entry */
    public static final int ACCEPT_BUTTON_ID = 100;

    /** Constant used to identify that the user has declined entering an email */
    public static final int DECLINE_BUTTON_ID = 101;

    /** Constant for setting the scale factor of the widget when it is first created */
    private static final double STARTING_SCALE_FACTOR = 1.5;

    /** the minimum scale factor */
    private static final double MINIMUM_SCALE_FACTOR = 0.4;

    /** the maximum scale factor */
    private static final double MAXIMUM_SCALE_FACTOR = 2.5;

    /**
     * Scale boundary between the widget being displayed normally or with an iconified box.
     */
    private static final double ICONIFICATION_SCALE_BOUNDARY = 0.1;

    /**
     * The scale factor used when the widget is iconified
     */
    private static final double ICONIFIED_SCALE_FACTOR = 0.1;

    /**
     * The scale factor used when the widget is maximized
     */
    private static final double MAXIMIZED_SCALE_FACTOR = 0.5;

    /** The boundary line of the widget */
    private static final int BORDER_STROKE_WIDTH = 20;

    /** Distance of the button from the border of the widget */
    private static final int BUTTON_GAP_FROM_BORDER = 20;

    /** The fixed width of the entire panel */
    private static final int FIXED_WIDTH = 1100;

    /** The fixed height of the entire panel */
    private static final int FIXED_HEIGHT = 500;

    // data members

    /** The stateful text that holds the user input as an email address */
    private FevStatefulText optInEmailStatefulText = new FevStatefulText(FevString.EMPTY, 0);

    /** The accept button to click on */
    private FevTextButton acceptButton;

    /** The decline/reject button to click on */
    private FevTextButton declineButton;

    /** A flag set if the info switch is occurring */
    private boolean infoQuestionBeingAsked = false;

    /** The email address of the user */
    private FevString emailAddress;

    /** A flag to set up if an email invalid message is to be shown */
    private boolean showEmailInvalidMessage = false;

    /** The fev-script for the layout */
    private static final String LAYOUT_SCRIPT = "^layout:OptInWidgetLayout^" + "^view:init^"
        + "^group:allGroup:indent;10:dynamicFont:backgroundColor;transparent^\n\n\n\n"
        + "^group:EmailGroup^\n" + "^group:WelcomeGroup:dynamicFont^Welcome to Formever!\n\n^/group^\n\n"
        + "Would you like to receive notices from Formever?  If you supply us with an email address,   \n"
        + "we will send you notices, notifications of new updates and important news about Formever    \n\n"
        + "Email address:   ^DataEntry:OptInEmail:email^\n" + "^/group^" + "^group:invalidEmailGroup:dynamicFont^\n"
        + "The email address you have entered is not valid.^/group^" + "^group:InfoGroup^"
        + "To help us continually improve the performance of Formever, would you be willing to allow us     \n"
        + "to automatically collect anonymous usage data, such as response times, IP address, opening and  \n"
        + "closing events, usage statistics and crash events? \n\n"
        + "Also, in the event of a crash, would you allow Formever to send a system log to help us  \n"
        + "identify and fix any bugs?  \n"
        + "Only statistical data on the performance of the system is sent, not any of the  \n"
        + "forms within your database.  This data is never associated with any personal identification.  \n"
        + "(See our ^link:privacyPolicy:privacy.example/privacy_policy:privacy policy^)  \n\n"
        + " ^choice:Back:Go To Previous Screen^ " + "^/group^" + "^/group^" // allGroup
        + "^/view^" + "^/layout^";

    /** The fev-script for the messages */
    private static final String MESSAGE_SCRIPT = "^layout:OptInMemoMessages^" + "^view:messages^"
        + "^message:InfoButtonAcceptText:YES - YOU MAY SEND USAGE DATA^"
        + "^message:InfoButtonDeclineText:NO THANKS^"
        + "^message:EmailButtonAcceptText:YES - PLEASE EMAIL UPDATES^"
        + "^message:EmailButtonDeclineText:NO THANKS^" + "^/view^" + "^/layout^";

    // constructors

    /**
     * <b>Constructor</b>
     * 
     * @param parent
     *            A layout clerked panel
     */
    public FevOptInWidget(FevLayoutClerkedPanel parent) {
        super(parent);
        FevFont headerFont = FevFont.getFormeverBoldSansSerifFont();
        // Font changes return copies, so each step is reassigned.
        headerFont = headerFont.getCopyWithChangedColor(FevColor.getBriefingBookPageHeaderFontColor());
        headerFont = headerFont.getCopyWithChangedScaleFactor(3F);

        setHeaderFont(headerFont);

        FevClerk optInWidgetClerk = new FevOptInWidgetClerk(this);
        setFevClerk(optInWidgetClerk);
        setIDString("Opt In Widget");

        setOpaque(true);
        setHasButtonArea(false);
        setBackgroundColor(FevColor.getCurrencyExchangeBackgroundColor());
        // The size must be fixed before the buttons are placed, since their positions are computed
        // from getWidth() and getHeight().
        setFixedSize();

        setUpEmailAcceptDeclineButtons();

        setBorderStroke(new FevStroke(BORDER_STROKE_WIDTH, FevColor.getCurrencyExchangePageHeaderColor()));

        // don't start with too big a widget for small screens
        FevDimension currentScreenSize = FevLocalMain.getLocalMain().getFevCanvas().getCurrentDimension();

        // The margin is 2 * 20 + 2 * 20 = 80 on each axis. A 1280x800 screen gives 1200x720.
        float desiredWidth = currentScreenSize.getWidth() - (2 * BUTTON_GAP_FROM_BORDER + BORDER_STROKE_WIDTH * 2);
        float desiredHeight = currentScreenSize.getHeight() - (2 * BUTTON_GAP_FROM_BORDER + BORDER_STROKE_WIDTH * 2);

        float widthScaleFactor = desiredWidth / getWidth();
        float heightScaleFactor = desiredHeight / getHeight();

        // The smaller ratio is used so the widget fits both ways. For example, 1200/1100 ≈ 1.09
        // against 720/500 = 1.44 gives 1.09. The min and max bounds are set only after this call.
        float scaleFactor = Math.min(widthScaleFactor, heightScaleFactor);
        setScaleFactor(scaleFactor);

        setMinimumScaleFactor(MINIMUM_SCALE_FACTOR);
        setMaximumScaleFactor(MAXIMUM_SCALE_FACTOR);
        setIconificationScaleBoundary(ICONIFICATION_SCALE_BOUNDARY);
        setIconifiedScaleFactor(ICONIFIED_SCALE_FACTOR);
        setMaximizedScaleFactor(MAXIMIZED_SCALE_FACTOR);

        FevLocalMain.getLocalMain().getFevOffice().invalidateAllOffScreenBuffers();
    }

    /**
     * Set the keyboard focus state to the email address
     */
    public void setKeyBoardFocusStateToEmailAddress() {
        // Every input panel is scanned and the last match wins. With no match, keyBoardFocusState
        // is left unchanged. This ID comparison is case-sensitive, unlike the layout handlers.
        for (FevPanel panel : subPanels) {
            if (panel instanceof FevInputPanel) {
                FevInputPanel inputPanel = (FevInputPanel)panel;
                FevDIState ownerState = inputPanel.getOwnerState();
                if (ownerState != null && ownerState instanceof FevDIDataEntryState
                    && ownerState.getID().equals("OptInEmail")) {
                    keyBoardFocusState = ownerState;
                }
            }
        }
    }

    // public methods

    /**
     * Sets the widget to its fixed size.
     */
    @Override
    public void setFixedSize() {

        setSize(FIXED_WIDTH, FIXED_HEIGHT);

    }

    /**
     * Returns this widget as its own parent layout clerked panel.
     */
    public FevLayoutClerkedPanel getParentLayoutClerkedPanel() {
        return this;
    }

    /**
     * Set up the accept/reject buttons for the email entry question
     */
    private void setUpEmailAcceptDeclineButtons() {
        // Old buttons are disposed before they are replaced, so the Back choice does not stack
        // duplicates. Both are null on the first call, from the constructor.
        if (acceptButton != null) {
            acceptButton.dispose();
        }

        if (declineButton != null) {
            declineButton.dispose();
        }
        FevString acceptButtonText = FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
            "EmailButtonAcceptText");

        acceptButton = FevTextButton.getGreenActionButton(this, acceptButtonText, null, null);
        // The accept button sits 40 from the left and 100 above the bottom. With height 500 that
        // is y = 400.
        FevPoint acceptButtonPosition = new FevPoint(BUTTON_GAP_FROM_BORDER * 2, getHeight() - 100);
        acceptButton.setPosition(acceptButtonPosition);
        acceptButton.setVisible(true);
        acceptButton.setButtonID(ACCEPT_BUTTON_ID);

        FevString declineButtonText = FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
            "EmailButtonDeclineText");

        declineButton = FevTextButton.getRedActionButton(this, declineButtonText, null, null);
        // This right-aligns the decline button inside the border and gap: x = 1100 - 20 - width -
        // 20 = 1060 - width.
        FevPoint declineButtonPosition = new FevPoint(
            getWidth() - BORDER_STROKE_WIDTH - declineButton.getWidth() - BUTTON_GAP_FROM_BORDER,
            getHeight() - 100);
        declineButton.setPosition(declineButtonPosition);
        declineButton.setVisible(true);
        declineButton.setButtonID(DECLINE_BUTTON_ID);
    }

    /**
     * Set up the accept/reject buttons for the collect usage info question
     */
    private void setUpInfoAcceptDeclineButtons() {
        // This assumes both buttons exist, which holds because the constructor always builds the
        // email buttons first.
        acceptButton.dispose();
        declineButton.dispose();
        FevString acceptButtonText = FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
            "InfoButtonAcceptText");

        acceptButton = FevTextButton.getGreenActionButton(this, acceptButtonText, null, null);
        FevPoint acceptButtonPosition = new FevPoint(BUTTON_GAP_FROM_BORDER * 2, getHeight() - 100);
        acceptButton.setPosition(acceptButtonPosition);
        acceptButton.setVisible(true);
        acceptButton.setButtonID(ACCEPT_BUTTON_ID);

        FevString declineButtonText = FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
            "InfoButtonDeclineText");

        declineButton = FevTextButton.getRedActionButton(this, declineButtonText, null, null);
        FevPoint declineButtonPosition = new FevPoint(
            getWidth() - BORDER_STROKE_WIDTH - declineButton.getWidth() - BUTTON_GAP_FROM_BORDER,
            getHeight() - 100);
        declineButton.setPosition(declineButtonPosition);
        declineButton.setVisible(true);
        declineButton.setButtonID(DECLINE_BUTTON_ID);
    }

    /**
     * Get the key board focus input state
     */
    @Override
    public FevDIState getKeyBoardFocusState(FevDIState requestingState) {
        // Only the state with ID exactly "OptInEmail" takes focus. Every other state gets null.
        if (requestingState.getID().equals("OptInEmail")) {
            requestingState.setHasFocus(true);
            return requestingState;
        } else {
            return null;
        }
    }

    /**
     * Indicate whether an email address is a valid email address or not. Note: we implement the most trivial of
     * checks for email addresses -- a single @ symbol in the middle somewhere.
     * 
     * @param emailAddress
     *            An email address
     * @return True iff the email address is a valid email address
     */
    private boolean isEmailAddressValid(FevString emailAddress) {
        // The address needs exactly one '@', neither first nor last. "a@b" passes; "", "@b", "a@"
        // and "a@@b" fail. Nothing else is checked.
        int numberAtSigns = emailAddress.charCount(FevChar.AT_SIGN);
        if (numberAtSigns != 1) {
            return false;
        }
        if (emailAddress.indexOf(FevChar.AT_SIGN) == 0
            || emailAddress.indexOf(FevChar.AT_SIGN) == (emailAddress.length() - 1)) {
            return false;
        }
        return true;
    }

    /**
     * Handle a click on the accept or decline button
     * 
     * @param buttonID
     *            The corresponding button clicked
     */
    public void handleButtonClick(int buttonID) {
        // The widget runs two steps. While infoQuestionBeingAsked is false it asks for the email;
        // once true it asks about usage data. Accept or decline in the second step sends the
        // result and disposes the widget.
        switch (buttonID) {
            case ACCEPT_BUTTON_ID:
                if (!infoQuestionBeingAsked) {
                    if (isEmailAddressValid(optInEmailStatefulText.getText())) {
                        emailAddress = optInEmailStatefulText.getText();
                        setUpInfoAcceptDeclineButtons();
                        showEmailInvalidMessage = false;
                        infoQuestionBeingAsked = true;
                    } else {
                        showEmailInvalidMessage = true;
                    }
                } else {
                    sendOptInAcceptance();
                    // Breaking here skips doLayout, because close() has already disposed the
                    // widget.
                    break;
                }
                // Relayout is needed so group visibility follows the changed flags, such as
                // showing or hiding invalidEmailGroup.
                doLayout();
                break;
            case DECLINE_BUTTON_ID:
                if (infoQuestionBeingAsked == false) {
                    // Declining the email step keeps an empty address and moves on to the usage
                    // question.
                    emailAddress = FevString.EMPTY;
                    setUpInfoAcceptDeclineButtons();
                    infoQuestionBeingAsked = true;
                    doLayout();
                    break;
                } else {
                    sendOptInRefusal();
                    break;
                }
            default:
                Log.fatal("Unknown button ID; %d", buttonID);
                break;
        }
    }

    /**
     * Record the opt out and send a refusal usage info with the email address, then close the widget.
     */
    private void sendOptInRefusal() {
        FevLocalMain localMain = FevLocalMain.getLocalMain();
        // The opt-out is saved before the refusal is sent. The refusal carries emailAddress, which
        // is empty if the email step was declined.
        localMain.setOptIn(false);
        FevUsageInfo optInRefusalUsageInfo = FevUsageInfo.getOptInRefusalUsageInfo(emailAddress);
        sendUsageInfo(optInRefusalUsageInfo);
        close();
    }

    /**
     * Record the opt in and send the captured usage info with the email address, then close the widget.
     */
    private void sendOptInAcceptance() {
        // This checks the field text, not emailAddress. If the field holds an invalid address, the
        // marker string is sent. Otherwise emailAddress goes out as stored, which is empty when
        // the email step was declined.
        if (!isEmailAddressValid(optInEmailStatefulText.getText())) {
            emailAddress = new FevString("<DIRECTOR DECLINED UPDATE NOTIFICATIONS>");
        }

        // get usage info and save opt in
        FevLocalMain localMain = FevLocalMain.getLocalMain();
        localMain.setOptIn(true);
        FevUsageInfo optInAcceptanceInfo = localMain.captureUsageInfo();
        // These methods return copies, so each result must be reassigned or the change is lost.
        optInAcceptanceInfo = optInAcceptanceInfo.getCopyWithUpdatedUsageInfoType(1);
        optInAcceptanceInfo = optInAcceptanceInfo.getCopyWithUpdatedEmailAddress(emailAddress);
        sendUsageInfo(optInAcceptanceInfo);
        close();
    }

    private void sendUsageInfo(FevUsageInfo usageInfo) {
        FevVemp sendUsageInfoVemp = FevVemp.USAGE_INFO_VEMP;

        FevClerk officeClerk = FevLocalMain.getLocalMain().getFevOffice().getFevClerk();
        // The task must be assigned first so getAssignmentByAssignee can find it. The next line
        // uses the result without a null check.
        officeClerk.assignTask(sendUsageInfoVemp, new FevString("Send usage info"), false, 1);

        FevClericalAssignment assignment = officeClerk.getAssignmentByAssignee(sendUsageInfoVemp);
        assignment.sendUsageInfo(usageInfo);
    }

    /**
     * Close the widget and destroy the widget
     */
    public void close() {
        dispose();
    }

    /**
     * Over-ride the stop drag to set the layer to the top so the user can see the widget
     */
    @Override
    public void stopDrag() {
        super.stopDrag();
        // The widget is re-layered after every drag so it stays above its siblings.
        getFevGDIParent().setLayer(this, 4002);
        invalidate();
    }

    // fev-script-implementation-methods

    /**
     * Getter method for the instance related layout script
     */
    @Override
    public FevString getLayoutScript() {

        return new FevString(LAYOUT_SCRIPT);
    }

    /**
     * Getter for a static version of this layout script
     */
    public static FevString getStaticLayoutScript() {

        return new FevString(LAYOUT_SCRIPT);
    }

    /**
     * Getter method for getting the group visibility
     */
    @Override
    public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {

        // the dynamic groups
        if (groupID.equalsIgnoreCase("allGroup")) {
            return true;
        } else if (groupID.equalsIgnoreCase("welcomeGroup")) {
            return true;
        } else if (groupID.equalsIgnoreCase("emailGroup")) {
            // The email and info groups are mutually exclusive. The invalid-address notice can
            // show only during the email step.
            return !infoQuestionBeingAsked;
        } else if (groupID.equalsIgnoreCase("infoGroup")) {
            return infoQuestionBeingAsked;
        } else if (groupID.equalsIgnoreCase("invalidEmailGroup")) {
            return showEmailInvalidMessage && !infoQuestionBeingAsked;
        } else {
            // Unknown groups are logged and then treated as hidden.
            Log.fatal("Unknown group ID; %s", groupID);
        }

        return false;
    }

    /**
     * Getter method for the different stateful text and representation parameters
     */
    @Override
    public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext, String stateID) {

        // data entry states
        if (stateID.equalsIgnoreCase("OptInEmail")) {
            return optInEmailStatefulText;
        }

        Log.fatal("Unrecognized state ID In FevOffice : %s", stateID);

        return null;
    }

    /**
     * Handle the text change occurring on the email entry field
     */
    @Override
    public FevEditingMessages handleStateEventTextChange(
                                                         FevParseContext parseContext,
                                                         FevDIDataEntryState dataEntryStateObject,
                                                         FevStatefulText statefulText) {
        if (dataEntryStateObject.getID().equalsIgnoreCase("OptInEmail")) {
            optInEmailStatefulText.getText();
            // The stored stateful text is replaced by the editor's, and the invalid notice is
            // hidden as soon as the user types.
            optInEmailStatefulText = statefulText;
            showEmailInvalidMessage = false;
            return FevEditingMessages.NO_MESSAGE;
        }

        Log.fatal("Unknown data entry state ID: %s", dataEntryStateObject.getID());

        return null;
    }

    /**
     * Getter method for the choice value (0 for back)
     */
    @Override
    public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
        // "back" is the only choice and maps to 0. Any other ID is logged and gets -1.
        if (stateID.equalsIgnoreCase("back")) {
            return 0;
        }

        Log.fatal("Invalid Choice state ID : %s", stateID);

        return -1;
    }

    /**
     * Handles the back choice: returns to the email question.
     */
    @Override
    public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext,
                                                          FevDIState choiceStateObject,
                                                          FevPoint clickedCharacterPoint) {

        String stateID = choiceStateObject.getID();
        if (stateID.equalsIgnoreCase("back")) {
            // Back returns to the email step and rebuilds its buttons. emailAddress keeps its last
            // value until the next accept or decline.
            infoQuestionBeingAsked = false;
            setUpEmailAcceptDeclineButtons();
        } else {
            Log.fatal("Invalid Choice state ID : %s", stateID);
        }

        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Getter method for returning the different font type
     */
    @Override
    public FevFont getDynamicFontFromLayoutableObject(FevParseContext parseContext, String stateID) {

        // IDs are matched case-insensitively, so the script's "WelcomeGroup" matches
        // "welcomeGroup" here.
        if (stateID.equalsIgnoreCase("allGroup")) {
            return FevFont.getFormeverBoldSansSerifFont();
        } else if (stateID.equalsIgnoreCase("welcomeGroup")) {
            return FevFont.getFormeverBoldSansSerifFont().getCopyWithChangedScaleFactor(2F);
        } else if (stateID.equalsIgnoreCase("invalidEmailGroup")) {
            return FevFont.getFormeverBoldSansSerifFont().getCopyWithChangedColor(FevColor.getInvalidColor());
        } else {
            Log.fatal("Invalid state ID getting dynamic font: %s ", stateID);
        }

        return null;
    }

    /**
     * Getter method for getting the static message script
     */
    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }

    /**
     * Getter method for the message layout ID
     */
    public static String getMessageLayoutID() {
        // This must equal the layout name in MESSAGE_SCRIPT, or the button text lookups will not
        // find their messages.
        return "OptInMemoMessages";
    }

}
