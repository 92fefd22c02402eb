/*
 * An admin-operation panel shows the account's security classification (A or B) and lets the
 * Executive Director switch it to the other level. The constructor reads the classification from
 * the cloud account info, defaulting to A, and builds the update button. Pressing that button
 * checks USB keys, gives an update task to the security Vemp through the clerk, and puts the panel
 * into a waiting state. handleUpdateSecurityInfoReturnCode, called with the finished request's
 * event, either stores the switched classification or shows the status message and restores the
 * buttons. Two flags, in-progress and successful, decide which layout-script groups are visible,
 * and the returnToNormal choice clears the success state.
 */
package com.lanrevel.fevgdi.adminoperations.operations;

import com.lanrevel.database.common.director.FevDirectorInfo;
import com.lanrevel.database.local.assignment.FevClericalAssignment;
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
import com.lanrevel.localcloud.FevCloudAccountInfo;
import com.lanrevel.localcloud.FevCloudManagementRequest;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevAdminOperationChangeSecurityLevel extends FevAdminOperation {

   public static final int EXPANDED_WIDTH = 1200;
   public static final int EXPANDED_HEIGHT = 1200;

   /**
    * handleSpecializedButtonPress dispatches on this ID, which constructChangeSecurityLevelButton
    * assigns to the update button.
    */
   public static final int SECURITY_INFO_UPDATE_BUTTON_ID = 17001;

   /**
    * Fixed size and position, built once from the width and height constants above and shared by
    * every instance.
    */
   public static final FevDimension EXPANDED_SIZE = new FevDimension(EXPANDED_WIDTH, EXPANDED_HEIGHT);
   public static final FevPoint EXPANDED_POSITION = new FevPoint(100, 100);

   /**
    * A is 0 and B is 1, so the expression 1 - value moves between them: 1 - 0 gives 1 (B) and 1 -
    * 1 gives 0 (A).
    */
   public static final int SECURITY_CLASSIFICATION_A = 0;
   public static final int SECURITY_CLASSIFICATION_B = 1;
   public static final int UNSET_SECURITY_CLASSIFICATION = -1;

   private FevTextButton changeSecurityLevelButton;
   private FevVemp changeSecurityLevelVemp;

   /**
    * The classification as last read from the cloud account info or switched after a successful
    * reply. The USB-key check, the switch and both classification proxies read it; a value other
    * than A or B makes the proxy lookup log a fatal error and return null.
    */
   private int securityClassification;
   /**
    * Set when the update request is sent and cleared when the reply is handled; while it is true
    * only the waiting group is visible.
    */
   private boolean securityClassificationChangeInProgress = false;
   /**
    * Set only by a reply with return code 0 and cleared only by the returnToNormal choice, so the
    * success view stays until the user clicks it.
    */
   private boolean securityClassificationChangeSuccessful = false;

   /**
    * The group names here must match the IDs tested in getGroupVisibilityFromLayoutableObject.
    * MessageGroup is nested inside executiveDirectorGroup, so messages show only in the Executive
    * Director's idle view. The ~...~ tokens are filled by getProxyFromLayoutableObject or the
    * superclass, and the returnToNormal choice is handled by handleStateEventChoiceClick.
    */
   private static final String LAYOUT_SCRIPT         = "^layout:AdminOperationChangeSecurityLevelLayout^" +
           "^view:init^" +
           "^group:marginGroup:indent;10^\n\n\n" +
           "                 ^group:titleGroup:fontcolor;Admin Operations Page Header Color:fontsize;3^" +
           "SET YOUR SECURITY LEVEL" +
           "^/group^\n\n\n Account: ~account name~ \n\n" +
           "^group:executiveDirectorGroup^ Security Executive Briefing:\n\n" +
           "\n   Security Level A:" +
           "\n      - New Formever accounts are started at Security Level A." +
           "\n      - If you contact Formever by phone we will verify your\n        identity by:" +
           "\n        i) getting you to log out (if logged in) and then log in.\n        i) sending a security code to your Formever Desktop, so\n" +
           "           you can repeat the code to the customer service representative." +
           "\n      - If you have forgotten your Executive Director password, we\n        will email a new password to your Notification email address." +
           "\n      - USB Security Keys are optional and can be used or not used\n        on a Director-by-Director basis." +
           "\n\n   Security Level B:" +
           "\n      - All Directors MUST have a USB key on their Director form" +
           "\n      - The Executive Director MUST have a backup USB Security key as well as a primary" +
           "\n      - If both ED keys are lost then identity will be confirmed\n        via communication (overnight courier) to the registered address." +
           "\n         \n\n      - If you contact Formever by phone we will verify your identity as\n        described above." +
           "\n\n   Currently ~account name~ is at ~security classification~." +
           "\n\n^group:MessageGroup:indent;20^\n\n    ^MessageDisplay:MessageDisplay^^/group^^/group^" +
           "^group:otherDirectorGroup^    Your Vemp staff is awfully sorry but only the Executive Director can change\n" +
           "    security policy.\n" +
           "^/group^" +
           "^group:waitForChangeSecurityLevelReplyGroup^\n\n\n" +
           "CHANGE SECURITY LEVEL REQUEST BEING PROCESSED \n\n\n" +
           "       The security level of account:\n" +
           "\n           ~account name~\n" +
           "\n   is being changed to a security classification of ~other security classification~ \n" +
           "       This may take a little time. Thank you for your patience.\n" +
           "^/group^" +
           "^group:changeSecurityLevelSuccessfullyCompletedGroup^" +
           "\n\n\n" +
           "YOUR SECURITY LEVEL HAS BEEN CHANGED \n\n\n" +
           "       Your security level for account: ~account name~\n" +
           "\n   has been changed,\n   " +
           "^choice:returnToNormal:click here to show your current security info^" +
           "^/group^^/group^  ^/view^" +
           "^/layout^";

   /**
    * The layout name of this script must equal getMessageLayoutID(), because every message lookup
    * in this class uses that ID together with the keys defined here.
    */
   private static final String MESSAGE_SCRIPT = "^layout:SecurityOperationMessages^" +
           "^view:messages^" +
           "^message:security operation name:SET YOUR SECURITY LEVEL^" +
           "^message:update security classification button text:UPDATE SECURITY CLASSIFICATION\nTO ~other security classification~^" +
           "^message:securityADescription:Security classification A^" +
           "^message:securityBDescription:Security classification B^" +
           "^message:EDneedsUSBKeysError:To change to Security Level B the ED must have two USB Keys.^" +
           "^/view^" +
           "^/layout^";


   public FevAdminOperationChangeSecurityLevel(FevAdminOperationsSelector parent) {
      // The operation name is fetched through the static getMessageLayoutID(), since no instance
      // method can run before the superclass constructor.
      super(parent,
              FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "security operation name"),
              1004);

      FevCloudAccountInfo cloudAccountInfo = FevLocalMain.getLocalMain().getDirectorInfo().getCloudAccountInfo();
      // Without cloud account info the panel treats the account as level A.
      if (cloudAccountInfo == null) {
         securityClassification = SECURITY_CLASSIFICATION_A;
      } else {
         securityClassification = FevLocalMain.getLocalMain().getDirectorInfo().getCloudAccountInfo().getSecurityClassification();
      }

      // The button must be built after securityClassification is set, because its text is resolved
      // through this panel's ~other security classification~ proxy. For a B account the button
      // therefore offers A.
      constructChangeSecurityLevelButton();

   } // end of constructor


   /**
    * Creates the update button with text resolved once, at construction. For an account at A the
    * text reads "UPDATE SECURITY CLASSIFICATION" followed by "TO Security classification B".
    */
   private void constructChangeSecurityLevelButton() {
      // constructs an object name that reminds us where the object exist and what it does

      FevString changeSecurityLevelButtonText = FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(),
              "update security classification button text",
              this);

      changeSecurityLevelButton = new FevTextButton(this,
              changeSecurityLevelButtonText,
              FevColor.getAdminOperationsPageHeaderColor(),
              null, getFevClerk());

      changeSecurityLevelButton.setButtonName("Security Department: change security level button");
      changeSecurityLevelButton.setButtonID(SECURITY_INFO_UPDATE_BUTTON_ID);

      // The button's own width and height are subtracted, so it sits 20 units in from the panel's
      // bottom-right corner.
      changeSecurityLevelButton.setPosition(getWidth() - changeSecurityLevelButton.getWidth() - 20,
              getHeight() - changeSecurityLevelButton.getHeight() - 20);

      // Only the Executive Director sees the button; for other directors it starts hidden.
      if (!FevLocalMain.getLocalMain().getDirectorInfo().isExecutiveDirector()) {
         changeSecurityLevelButton.setVisible(false);
      }
   }

   @Override
   protected void setSpecializedDisplayFeatures() {
      // The null check lets this run before constructChangeSecurityLevelButton has assigned the
      // button.
      if (changeSecurityLevelButton != null) {
         changeSecurityLevelButton.setVisible(false);
      }
   }

   @Override
   protected void setSpecializedExpandedFeatures() {
      // Re-reads the classification each time the panel expands, so a level stored by a successful
      // reply is shown. The button is shown again only for the Executive Director.
      securityClassification = FevLocalMain.getLocalMain().getDirectorInfo().getCloudAccountInfo().getSecurityClassification();
      if (FevLocalMain.getLocalMain().getDirectorInfo().isExecutiveDirector()) {
         changeSecurityLevelButton.setVisible(true);
      } else {
         changeSecurityLevelButton.setVisible(false);
      }
   }

   @Override
   public void doPreOperationSetup() {
      // nothing to do here
   }

   @Override
   public int handleSpecializedButtonPress(int buttonID) {
      // Both the handled button and an unknown ID return 0; an unknown ID only logs a fatal
      // message.
      int returnCode = 0;

      switch (buttonID) {

         case SECURITY_INFO_UPDATE_BUTTON_ID:
            returnCode = handleSecurityUpdateButton();
            break;

         default:
            Log.fatal("Unknown button id sent to security operation: %d", buttonID);
      }

      return returnCode;
   }


   /**
    * Sends the switch request, or refuses it when a move to level B would leave the Executive
    * Director without both USB keys. Always returns 0.
    */
   private int handleSecurityUpdateButton() {
      FevLocalMain.getLocalMain().getFevLocalCloudManagementServices();

      FevDirectorInfo directorInfo = FevLocalMain.getLocalMain().getDirectorInfo();
      // Only the move from A to B is checked: both the primary and the backup key IDs must be
      // non-empty. On failure the error message is queued and laid out, and no task is assigned. A
      // move from B to A has no check.
      if (securityClassification == SECURITY_CLASSIFICATION_A &&
              (directorInfo.getUSBKeyID().length() == 0 || directorInfo.getBackupUSBKeyID().length() == 0)) {

         FevEditingMessages editingMessages = new FevEditingMessages(getMessageLayoutID(), "EDneedsUSBKeysError");
         getLayout().addToUndisplayedMessages(editingMessages);
         doLayout();

         return 0;
      }

      // The task is assigned to the security Vemp first, and the assignment is then looked up by
      // that assignee to issue the update.
      changeSecurityLevelVemp = FevVemp.SECURITY_VEMP;
      getFevClerk().assignTask(changeSecurityLevelVemp, new FevString("Changes security info"), false, 1);
      FevClericalAssignment assignment = getFevClerk().getAssignmentByAssignee(changeSecurityLevelVemp);

      // The requested level is the opposite one: 0 (A) becomes 1 (B), and 1 (B) becomes 0 (A).
      // securityClassification itself stays unchanged until a successful reply.
      int updatedSecurityClassification = (1 - securityClassification);

      assignment.updateSecurityInfo((FevAdminOperationClerk) getFevClerk(),
              FevLocalMain.getLocalMain().getAccountName(),
              updatedSecurityClassification);

      // enable the security wait for reply
      securityClassificationChangeInProgress = true;

      // Hiding the back and update buttons keeps the user from leaving or sending a second request
      // while the reply is pending. The next layout shows only the waiting group.
      backButton.setVisible(false);
      changeSecurityLevelButton.setVisible(false);

      doLayout();

      return 0;
   }

   /**
    * Return code 0 means success, and the method then returns true. Both paths halt the security
    * Vemp's assignment and clear the in-progress flag.
    */
   public boolean handleUpdateSecurityInfoReturnCode(FevManagementRequestFinishedEvent managementRequestFinishedEvent) {
      FevAccountName accountName = FevLocalMain.getLocalMain().getAccountName();
      // The status message is built before branching, but only the failure path shows it.
      int returnCode = managementRequestFinishedEvent.getReturnCode();

      FevString statusMessage = FevCloudManagementRequest.getReturnStatusMessage(returnCode, accountName);

      if (returnCode == 0) {
         getFevClerk().haltAssignment(changeSecurityLevelVemp);

         FevDirectorInfo directorInfo = FevLocalMain.getLocalMain().getDirectorInfo();
         FevCloudAccountInfo cloudAccountInfo = directorInfo.getCloudAccountInfo();
         // The same 1 - value switch as the request. It relies on securityClassification having
         // stayed unchanged since the request was sent.
         securityClassification = (1 - securityClassification);

         // A copy carrying the new level replaces the account info, and the director info is set
         // back on the main object, so later reads such as setSpecializedExpandedFeatures see the
         // new level.
         cloudAccountInfo = cloudAccountInfo.getCopyWithUpdateSecurityClassification(securityClassification);
         directorInfo.setCloudAccountInfo(cloudAccountInfo);
         FevLocalMain.getLocalMain().setDirectorInfo(directorInfo);

         // disable the security update progress view and enable the successfully completed reply
         securityClassificationChangeInProgress = false;
         // The buttons stay hidden on success; they come back only through the returnToNormal
         // choice.
         securityClassificationChangeSuccessful = true;

         doLayout();
         return true;

      } else {
         // if there was an error then tell the user.
         getLayout().addMessage(statusMessage);

         getFevClerk().haltAssignment(changeSecurityLevelVemp);

         // disable the security wait for reply
         securityClassificationChangeInProgress = false;

         // On failure the classification is unchanged and both buttons return, so the user can
         // retry or leave.
         backButton.setVisible(true);
         changeSecurityLevelButton.setVisible(true);

         doLayout();

         return false;
      }
   }

   @Override
   public void paintFevPanel(FevG2D g2D) {
      // nothing is specialized here yet
   }


   @Override
   public FevString getLayoutScript() {
      // Each call wraps the constant script in a new FevString.
      return new FevString(LAYOUT_SCRIPT);
   }

   public static FevString getStaticLayoutScript() {
      return new FevString(LAYOUT_SCRIPT);
   }

   /**
    * The two idle groups show only when neither flag is set. They are split by
    * isExecutiveDirector, so the Executive Director sees the briefing and other directors see the
    * refusal text.
    */
   @Override
   public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {

      if (groupID.equalsIgnoreCase("marginGroup")) {
         return true;
      } else if (groupID.equalsIgnoreCase("titleGroup")) {
         return true;
      } else if (groupID.equalsIgnoreCase("executiveDirectorGroup")) {
         return (FevLocalMain.getLocalMain().getDirectorInfo().isExecutiveDirector() && !securityClassificationChangeInProgress
                 && !securityClassificationChangeSuccessful);
      } else if (groupID.equalsIgnoreCase("otherDirectorGroup")) {
         return (!FevLocalMain.getLocalMain().getDirectorInfo().isExecutiveDirector() && !securityClassificationChangeInProgress
                 && !securityClassificationChangeSuccessful);
      } else if (groupID.equalsIgnoreCase("messageGroup")) {
         // equalsIgnoreCase lets this match the script's "MessageGroup".
         return true;
      } else if (groupID.equalsIgnoreCase("waitForChangeSecurityLevelReplyGroup")) {
         return securityClassificationChangeInProgress;
      } else if (groupID.equalsIgnoreCase("changeSecurityLevelSuccessfullyCompletedGroup")) {
         return securityClassificationChangeSuccessful;
      }

      // Any other group ID is decided by the superclass.
      return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
   }


   @Override
   public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {

      // The returnToNormal choice always reports value 0; any other ID logs a fatal message and
      // yields -1.
      if (stateID.equals("returnToNormal")) {
         return 0;
      }

      // last else
      Log.fatal("Unknown state id: %s", stateID);
      return -1;

   }


   @Override
   public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint) {
      String stateID = choiceStateObject.getID();

      // Clearing the success flag makes the idle groups visible again at the next layout, and both
      // buttons are restored.
      if (stateID.equals("returnToNormal")) {
         securityClassificationChangeSuccessful = false;
         backButton.setVisible(true);
         changeSecurityLevelButton.setVisible(true);

      } else {
         Log.fatal("Unknown state ID: %s", stateID);
      }

      return FevEditingMessages.NO_MESSAGE;
   }

   @Override
   public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {

      // Resolves to the description of the current level, for example "Security classification A"
      // when securityClassification is 0.
      if (proxyName.equalsIgnoreCase("~security classification~")) {
         if (securityClassification == SECURITY_CLASSIFICATION_A) {
            return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "securityADescription");
         } else if (securityClassification == SECURITY_CLASSIFICATION_B) {
            return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "securityBDescription");
         } else {
            Log.fatal("Invalid security level: %d", securityClassification);
            return null;
         }
      } else if (proxyName.equalsIgnoreCase("~other security classification~")) {
         // Resolves to the description of the opposite level. The button text, the update message
         // and the waiting group use it to name the target level.
         if (securityClassification == SECURITY_CLASSIFICATION_B) {
            return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "securityADescription");
         } else if (securityClassification == SECURITY_CLASSIFICATION_A) {
            return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "securityBDescription");
         } else {
            Log.fatal("Invalid security level: %d", securityClassification);
            return null;
         }
      } else {
         // Proxies not handled here, such as ~account name~, are resolved by the superclass.
         return super.getProxyFromLayoutableObject(parseContext, proxyName);
      }
   }

   public static FevString getStaticMessageScript() {
      return new FevString(MESSAGE_SCRIPT);
   }

   /**
    * Must match the layout name in MESSAGE_SCRIPT, or every message lookup in this class would
    * miss.
    */
   public static String getMessageLayoutID() {
      return "SecurityOperationMessages";
   }

/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
   //////////////////////////////////  Static Context Help Memo Access
/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
   // static variables specially formatted to allow Context Help direct access to script content
   public static String MEMO_SCRIPT_ADMIN_OPERATION_CHANGE_SECURITY_LEVEL_CONTEXT_HELP =
           "^layout:AdminOperationChangeSecurityLevelContextHelpMemo^" +
                   "^view:memo^" +
                   "^group:body:indent;3:backgroundColor;transparent^\n\n\n" +
                   "^group:helpMemoFreeModeGroup^\n" +
                   "This admin operation allows you to change your security level. \n\n" +
                   "Presently it is inactive because you are using Formever in the free\n" +
                   "mode and do not have a cloud account that requires a security level. \n\n" +
                   "FYI There are two security levels A and B. \n\n" +
                   "Cloud accounts set to level B require all Directors to have USB keys\n" +
                   "for two-factor identification.\n" +
                   "^/group^" +

                   "^group:helpMemoCloudGroup^" +
                   "^group:collapsedGroup^" +
                   "This button displays the 'change security level' operation. \n" +
                   "Clicking on this will bring up a screen where you can change\n" +
                   "the security level for: ~account name~\n" +
                   "^/group^" +

                   "^group:expandedGroup^" +
                   "This is the screen where you can change your security level.\n" +
                   "^/group^^/group^" +
                   "^/group^^/view^" +
                   "^/layout^";

   /**
    * Returns the context-help memo script, whose free-mode and cloud groups describe the
    * operation.
    */
   public static FevString getStaticAdminOperationChangeSecurityLevelContextHelp() {
      return new FevString(MEMO_SCRIPT_ADMIN_OPERATION_CHANGE_SECURITY_LEVEL_CONTEXT_HELP);
   }

   @Override
   public String getHelpMemoID() // returns memo id for context help
   {
      // Must match the layout name of the memo script above.
      return "AdminOperationChangeSecurityLevelContextHelpMemo";
   }


} // end of public class FevAdminOperationChangeSecurityLevel
