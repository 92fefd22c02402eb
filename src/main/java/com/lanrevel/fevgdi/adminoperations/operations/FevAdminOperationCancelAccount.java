/*
 * Runs the admin page for cancelling the cloud account in two steps. The Executive Director first
 * asks for a code to be emailed, then types that code and submits it. Both button presses assign
 * FevVemp.CANCELLATION_VEMP through the clerk and call cancelAccount on its assignment. The
 * finished cloud request comes back through handleCancellationReturnCode, which halts that
 * assignment and updates the flags waitingForCancellationCode and cancellationAccepted.
 * getGroupVisibilityFromLayoutableObject reads those flags to pick which layout groups show, while
 * button visibility is set next to them. The typed code reaches this class through the stateful
 * text that the layout fetches from it and hands back on each edit.
 */
package com.lanrevel.fevgdi.adminoperations.operations;

import com.lanrevel.database.common.director.FevDirectorInfo;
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
import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.localcloud.FevCancelAccountManagementRequest;
import com.lanrevel.localcloud.FevCloudAccountInfo;
import com.lanrevel.localcloud.FevCloudManagementRequest;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevAdminOperationCancelAccount
  extends FevAdminOperation
  {
  public static final int EXPANDED_WIDTH = 1200;
  public static final int EXPANDED_HEIGHT = 1200;
  /**
   * handleSpecializedButtonPress dispatches on these two IDs, which constructButtons stamps onto
   * the buttons, so they must stay distinct from each other.
   */
  public static final int CANCELLATION_BUTTON_ID = 13001;
  public static final int REQUEST_CANCELLATION_CODE_BUTTON_ID = 13002;
  public static final FevDimension EXPANDED_SIZE = new FevDimension(
    EXPANDED_WIDTH,
    EXPANDED_HEIGHT);
  public static final FevPoint EXPANDED_POSITION = new FevPoint(100, 100);
  // The following statefulText keeps track of the data typed into the fields.
  private FevStatefulText cancellationCodeStatefulText = new FevStatefulText(
    FevString.EMPTY,
    0);

  private FevTextButton requestCancellationCodeButton;
  private FevTextButton cancellationButton;
  /**
   * Assigned by each button handler before its request goes out, so the reply handler halts the
   * same assignee that did the work.
   */
  private FevVemp cancellationVemp;

  /**
   * Set if we are waiting for the request to go out to get a cancellation code
   */
  private boolean waitingForCancellationCode = false;
  /**
   * Set if the cancellation code has been received and the user wants to continue the process
   */
  private boolean cancellationCodeReceived = false;
  /**
   * This gets set if the cancellation is accepted by the cloud. Once set, the account is gone forever
   */
  private boolean cancellationAccepted = false;
  /**
   * The three groups cancellationProcessGroup, waitForCancellationReplyGroup and
   * cancellationAcceptedGroup are siblings inside executiveDirectorGroup, and otherDirectorGroup
   * sits beside that group. Group IDs, the CancellationCode data entry and the tilde-wrapped
   * proxies are resolved by the layoutable methods below, matched case-insensitively.
   */
  private static final String LAYOUT_SCRIPT
    = "^layout:AdminOperationCancelAccountLayout^"
        + "^view:init^"
        + "^group:marginGroup:indent;10^\n"  
        + "\n"
        + "\n"
        + "                 ^group:titleGroup"
        + ":fontcolor;Admin Operations Page Header Color"
        + ":fontsize;3^CANCEL YOUR CLOUD ACCOUNT^/group^"
        + "^group:executiveDirectorGroup^"
        + "^group:cancellationProcessGroup:indent;10^\n"
        + "\n"
        + "\n"
        + "Account: ~Account Name~ \n"
        + "\n"
        + "This is where you can CANCEL your Formever cloud account.\n"
        + "\n"
        + "We will be awfully sorry to see you leave.\n"
        + "\n"
        + "\n"
        + "To ensure that your account cancellation is done\n"
        + "with proper authorization please get a cancellation code by pressing the \n"
        + "'EMAIL CANCELLATION CODE TO MY NOTIFICATION EMAIL ADDRESS' button.\n"
        + "\n"
        + "This will send a cancellation code to your notification email address\n"
        + "             ~notificationEmailAddress~  \n"
        + "(To change your current notification email address please see the \n"
        + "Contact Information operation.)\n"
        + "\n"
        + "The cancellation code is valid for only 8 hours.\n"
        + "\n"
        + "If you let it expire and still wish to cancel you will have to request a new code.\n"
        + "\n"
        + "If you change your mind (and we hope you do) just let the code expire. There is no\n"
        + "impact on your account from requesting a code and letting it expire.\n"
        + "\n"
        + "\n"
        + "\n"
        + "\n"
        + "\n"
        + "\n"
        + "\n"
        + "\n"
        + "If you already have your cancellation code please enter it here:\n"
        + "                        ^dataEntry:CancellationCode:description;6:outlined^\n"
        + "\n"
        + " ^MessageDisplay:MessageDisplay^"
        + "^/group^"
        + "^group:waitForCancellationReplyGroup^\n"
        + "\n"
        + "       We are checking the cancellation code for your account~COLON~\n"
        + "\n"
        + "           ~account name~\n"
        + "\n"
        + "       Thank you for your patience. \n"
        + "^/group^"

        + "^group:cancellationAcceptedGroup:indent;10^"
        + "Your account will be cancelled.\n"
        + "We are really sorry to see you go. \n"
        + "Please log off.\n"
        + " Your central office will be closed and removed from the cloud shortly"
        + "^/group^"
        + "^/group^"
        + "^group:otherDirectorGroup^"
        + "    Your Vemp staff is awfully sorry but only \n"
        + "    the Executive Director can cancel a Formever account.\n"
        + " ^/group^"
        + "^/group^"
        + "  ^/view^"
        + "^/layout^";

  /**
   * Every getMessageText and addEditingMessageID lookup in this class uses getMessageLayoutID(),
   * whose value must equal the layout name declared on the first line here for the keys to
   * resolve.
   */
  private static final String MESSAGE_SCRIPT = "^layout:CancellationOperationsMessages^"
        + "^view:messages^"
        + "^message:cancellation operation name"
        + ":CANCEL YOUR CLOUD ACCOUNT^"
        + "^message:cancellation button text"
        + ":CANCEL ACCOUNT^"
        + "^message:requestCancellationCodeButtonText"
          + ":EMAIL CANCELLATION CODE TO MY NOTIFICATION EMAIL ADDRESS^"
        + "^message:CancellationCodeMustBeEntered:The cancellation code must be filled in to cancel the account.^"
        + "^message:invalidCancellationCode:The cancellation code is not a valid format.^"
        + "^message:cancellationSuccessful"
        + ":Your cancellation code has been confirmed.\n"
        + "Please log off.\n"
        + "We are sorry to lose you as a client.^"
        + "^message:CancellationProgressMessage"
        + ":\n"
        + "\n"
        + "       We are checking the cancellation code for your account~COLON~\n"
        + "\n"
        + "           ~account name~.\n"
        + "\n"
        + "       Thank you for your patience. \n^"
        + "^message:CancellationCodeRequestProgressMessage"
        + ":\n"
        + "\n"
        + "       PROCESSING REQUEST FOR CANCELLATION CODE TO BE EMAILED.\n^"
        + "^/view^"
        + "^/layout^";

  /**
   * The title passed to the superclass is looked up from MESSAGE_SCRIPT through the static message
   * layout ID, because no instance state exists yet.
   */
  public FevAdminOperationCancelAccount(FevAdminOperationsSelector parent)
    {
    super(parent,
          FevLayoutScriptManager.getMessageText(
            FevAdminOperationCancelAccount.getMessageLayoutID(),
            "cancellation operation name"),
            1001);
    // Must run before the director check below, which dereferences both buttons.
    constructButtons();

    // Only the Executive Director can do a cancellation --
    // set the buttons to be invisible if not the Executive Director
    if (!FevLocalMain.getLocalMain().getDirectorInfo().isExecutiveDirector())
      {
      requestCancellationCodeButton.setVisible(false);
      cancellationButton.setVisible(false);
      }
    }

  private void constructButtons()
    {
    // cancellation button
    FevString cancellationButtonText
      = FevLayoutScriptManager.getMessageText(
      getMessageLayoutID(),
      "cancellation button text");
    cancellationButton = new FevTextButton(
      this,
      cancellationButtonText,
      FevColor.getAdminOperationsPageHeaderColor(),
      null,
      getFevClerk());
    cancellationButton.setButtonName("Cancellation Department: cancellation button");
    cancellationButton.setButtonID(CANCELLATION_BUTTON_ID);

    // request cancellation code button
    FevString requestCancellationCodeButtonText
      = FevLayoutScriptManager.getMessageText(
      getMessageLayoutID(),
      "requestCancellationCodeButtonText");
    requestCancellationCodeButton = new FevTextButton(
      this,
      requestCancellationCodeButtonText,
      FevColor.getAdminOperationsPageHeaderColor(),
      null,
      getFevClerk());
    requestCancellationCodeButton.setButtonName("Cancellation Department: request cancellation code");
    requestCancellationCodeButton.setButtonID(REQUEST_CANCELLATION_CODE_BUTTON_ID);
    }

  /**
   * Both buttons are hidden while waiting; setSpecializedExpandedFeatures brings them back.
   */
  protected void setSpecializedWaitingFeatures()
    {
    // take buttons off screen until ready to show
    cancellationButton.setVisible(false);
    requestCancellationCodeButton.setVisible(false);
    }

  /**
   * Centres each button horizontally: with a panel 1200 wide and a button 400 wide, x = (1200 -
   * 400) / 2 = 400.
   */
  protected void setSpecializedExpandedFeatures()
    {
    // set request cancellation code button
    int x = (getWidth() - requestCancellationCodeButton.getWidth()) / 2;
    int y = 630;
    requestCancellationCodeButton.setPosition(x, y);
    requestCancellationCodeButton.setVisible(true);

    // set cancellation button
    x = (getWidth() - cancellationButton.getWidth()) / 2;
    // The cancel button sits 200 below the bottom of the request button, e.g. 630 + 40 high + 200
    // = 870.
    y = requestCancellationCodeButton.getY()
        + requestCancellationCodeButton.getHeight()
        + 200;
    cancellationButton.setPosition(x, y);
    cancellationButton.setVisible(true);

    requestCancellationCodeButton.setVisible(true);

    // Okay, here's one more check.
    // Only allow the Executive Director to do this operation.
    if (!FevLocalMain.getLocalMain().getDirectorInfo().isExecutiveDirector())
      {
      requestCancellationCodeButton.setVisible(false);
      cancellationButton.setVisible(false);
      }
    }

  public void doPreOperationSetup()
    {
    // Nothing to do in this specialized operation...
    }

  public int handleSpecializedButtonPress(int buttonID)
    {
    // Stays 0 when the ID matches neither case and the unknown ID is only logged.
    int returnCode = 0;
    switch (buttonID)
      {
      case CANCELLATION_BUTTON_ID:
        returnCode = handleCancellationButtonPress();
        break;
      case REQUEST_CANCELLATION_CODE_BUTTON_ID:
        returnCode = handleRequestCancellationCodeButtonPress();
        break;
      default:
        Log.fatal("Unknown button id sent to cancellation operation: %d",
                  buttonID);
      }
    return returnCode;
    }

  private int handleRequestCancellationCodeButtonPress()
    {
    // hand the code request to the cancellation vemp
    String cancellationCode = "CODE_REQUEST";
    cancellationVemp = FevVemp.CANCELLATION_VEMP;
    // The task must be assigned before getAssignmentByAssignee can find the assignment to call
    // cancelAccount on.
    getFevClerk().assignTask(
      cancellationVemp,
      new FevString("Cancels an account"),
      false,
      1);

    FevClericalAssignment assignment
      = getFevClerk().getAssignmentByAssignee(cancellationVemp);

    assignment.cancelAccount((FevAdminOperationClerk) getFevClerk(),
                             FevLocalMain.getLocalMain().getAccountName(),
                             cancellationCode);

    // Set to now wait for cancellationCode. The request button is invisible while waiting
    waitingForCancellationCode = true;
    requestCancellationCodeButton.setVisible(false);

    return 0;
    }

  private int handleCancellationButtonPress()
    {
    // check the format of the entered code before sending the cancellation request
    String cancellationCode = cancellationCodeStatefulText.getText().toString();
    FevEditingMessages cancellationCodeMessages
      = syntaxCheckCancellationCode(cancellationCode);
    // On any format error no request is sent: the messages are queued, doLayout shows them, and 26
    // is returned instead of 0.
    if (cancellationCodeMessages.hasError())
      {
      getLayout().addToUndisplayedMessages(cancellationCodeMessages);
      doLayout();
      return 26;
      }

    // hand the cancellation request to the cancellation vemp
    cancellationVemp = FevVemp.CANCELLATION_VEMP;
    getFevClerk().assignTask(
      cancellationVemp,
      new FevString("Cancels an account"),
      false,
      1);

    FevClericalAssignment assignment
      = getFevClerk().getAssignmentByAssignee(cancellationVemp);

    assignment.cancelAccount((FevAdminOperationClerk) getFevClerk(),
                             FevLocalMain.getLocalMain().getAccountName(),
                             cancellationCode);

    // no longer waiting for a cancellation code
    waitingForCancellationCode = false;
    return 0;
    }

  /**
   * Handles the reply to either request type and returns true when the visual update should go
   * ahead, or false after posting a status message from FevCloudManagementRequest for a non-zero
   * return code.
   */
  public boolean handleCancellationReturnCode(FevManagementRequestFinishedEvent managementRequestFinishedEvent)
    {
    FevAccountName accountName = FevLocalMain.getLocalMain().getAccountName();
    int returnCode = managementRequestFinishedEvent.getReturnCode();

    // The event's request must be a FevCancelAccountManagementRequest, or this cast throws.
    FevCancelAccountManagementRequest cancelAccountManagementRequest
      = (FevCancelAccountManagementRequest)managementRequestFinishedEvent.getRequest();
    boolean isRequestForCancellationCode
      = cancelAccountManagementRequest.isRequestForCancellationCode();


    // if request for cancellation code
    if (isRequestForCancellationCode)
      {
      if (returnCode == 0)
        {
        // we got the cancellation code successfully.
        getFevClerk().haltAssignment(cancellationVemp);

        // show that we are ready to do the cancellation
        cancellationCodeReceived = true;
        // No longer waiting, so the wait group is hidden and the entry form is shown.
        waitingForCancellationCode = false;
        // Only now does the cancel button appear, after the code has been emailed.
        cancellationButton.setVisible(true);
        return true; // let the visual update go through
        }

      else // unsuccessful return code
        {
        // something went wrong problem getting cancellation code
        FevString statusMessage
          = FevCloudManagementRequest.getReturnStatusMessage(returnCode,
            accountName);
        // The failure is shown as a message on the layout, and the user may request a code again.
        waitingForCancellationCode = false;
        // On failure the request button comes back and the wait group hides, so the user can ask
        // for a code again.
        requestCancellationCodeButton.setVisible(true);
        getLayout().addMessage(statusMessage);
        getFevClerk().haltAssignment(cancellationVemp);
        doLayout();
        return false;
        }
      }
    else // not request for cancellation code
      {
      if (returnCode == 0)
        {
        getFevClerk().haltAssignment(cancellationVemp);
        // This flag hides the entry form and shows cancellationAcceptedGroup on the next layout.
        cancellationAccepted = true;
        
        // have the equivalent of back button showing to exit this layout
        backButton.setVisible(true);

        return true; // let the visual update go through
        }
      else // unsuccessful return code
        {
        // something went wrong problem cancelling the account
        FevString statusMessage
          = FevCloudManagementRequest.getReturnStatusMessage(returnCode,
            accountName);
        getLayout().addMessage(statusMessage);
        getFevClerk().haltAssignment(cancellationVemp);
        return false;
        }
      }
    }

  /**
   * Builds the messages for the entered code; a valid code is six characters, two letters then a
   * number, e.g. "AB0042". An empty string gets both the must-be-entered and the invalid-format
   * message, since its length is also not 6.
   */
  private FevEditingMessages syntaxCheckCancellationCode(String cancellationCode)
    {
    FevEditingMessages editingMessages = new FevEditingMessages();
    if (cancellationCode.length() == 0)
      editingMessages = editingMessages.addEditingMessageID(
        getMessageLayoutID(),
        "CancellationCodeMustBeEntered");

    boolean cancellationCodeValid = (cancellationCode.length() == 6);
    if (cancellationCodeValid)
      {
      // Character.isLetter accepts any Unicode letter, not only A to Z.
      cancellationCodeValid = (Character.isLetter(cancellationCode.charAt(0))
                               && Character.isLetter(cancellationCode.charAt(1)));
      if (cancellationCodeValid)
        // try to extract the digits from the cancellation code
        try
          {
          // Only the parse matters: it throws for a tail such as "12C4" in "AB12C4", which marks
          // the code invalid.
          Integer.valueOf(cancellationCode.substring(2)).intValue();
          }
        catch (NumberFormatException ex)
          {
          cancellationCodeValid = false;
          }
      }

    if (!cancellationCodeValid)
      editingMessages = editingMessages.addEditingMessageID(
        getMessageLayoutID(),
        "invalidCancellationCode");


    return editingMessages;
    }



  public void paintFevPanel(FevG2D g2d)
    {
    // nothing specialized to draw at the moment
    }

  //---------------------------------------------------------------------------
  // Below are methods specialized for FevLayoutable implementing
  //---------------------------------------------------------------------------

  public FevString getLayoutScript()
    {
    return new FevString(LAYOUT_SCRIPT);
    }

  public static FevString getStaticLayoutScript()
    {
    return new FevString(LAYOUT_SCRIPT);
    }

  /**
   * Maps each group ID to its visibility. For example, while waitingForCancellationCode is true
   * and nothing is accepted, the entry form is hidden and the wait group shows. The two director
   * groups are exclusive by isExecutiveDirector.
   */
  public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext,
                                                        String groupID)
    {
    if (groupID.equalsIgnoreCase("marginGroup"))
      return true;
    if (groupID.equalsIgnoreCase("titleGroup"))
      return true;
    if (groupID.equalsIgnoreCase("executiveDirectorGroup"))
      {
      return (FevLocalMain.getLocalMain().getDirectorInfo().isExecutiveDirector());
      }
    if (groupID.equalsIgnoreCase("otherDirectorGroup"))
      {
      return (!FevLocalMain.getLocalMain().getDirectorInfo().isExecutiveDirector());
      }
    
    if (groupID.equalsIgnoreCase("cancellationProcessGroup"))
      {
      // The entry form is hidden while a code is being requested or once the cancellation has
      // been accepted.
      return !cancellationAccepted && !waitingForCancellationCode;
      }
    if (groupID.equalsIgnoreCase("cancellationAcceptedGroup"))
      {
      return cancellationAccepted;
      }
    if (groupID.equalsIgnoreCase("waitForCancellationReplyGroup"))
      {
      return waitingForCancellationCode;
      }
    // Group IDs not handled here fall through to the superclass.
    return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
    }

  /**
   * Hands the layout the same object that handleCancellationButtonPress later reads from.
   */
  public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext,
                                                             String stateID)
    {
    if (stateID.equalsIgnoreCase("CancellationCode"))
      return cancellationCodeStatefulText;
    // Any ID other than CancellationCode is logged and null is returned.
    Log.fatal("Unknown data entry state ID: %s", stateID);
    return null;
    }

  /**
   * Keeps track of the text typed into the cancellation code field.
   *
   * @param parseContext
   * @param dataEntryStateObject
   * @param statefulText
   *
   * @return NO_MESSAGE for the cancellation code field, null for an unknown field.
   *
   */
  public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext,
                                                       FevDIDataEntryState dataEntryStateObject,
                                                       FevStatefulText statefulText)
    {
    // Replaces the field with the object the layout passes in, so the next button press reads the
    // current text.
    if (dataEntryStateObject.getID().equalsIgnoreCase("CancellationCode"))
      {
      statefulText.getText().toString();
      cancellationCodeStatefulText = statefulText;
      return FevEditingMessages.NO_MESSAGE;
      }
    Log.fatal("Unknown data entry state ID: %s", dataEntryStateObject.getID());
    return null;
    }

  public FevEditSpec getEditSpecFromLayoutableObject(FevParseContext parseContext,
                                                     String stateID)
    {
    // The 6 matches the description;6 in the layout's dataEntry tag and the six-character length
    // the syntax check demands.
    if (stateID.equalsIgnoreCase("CancellationCode"))
      return new FevDescriptionEditSpec(
        true,
        6);
    Log.fatal("Unknown data entry state ID: %s", stateID);
    return null;
    }

  public FevString getProxyFromLayoutableObject(FevParseContext parseContext,
                                                final String proxyName)
    {
    // Supplies text for the tilde-wrapped placeholders; names not listed here go to the
    // superclass.
    if (proxyName.equalsIgnoreCase("~accountName~"))
      return FevLocalMain.getLocalMain().getAccountName().getName();
    
    if (proxyName.equalsIgnoreCase("~notificationEmailAddress~"))
      {
      // The notification address comes from the director's cloud account info at the time of each
      // layout pass.
      FevDirectorInfo directorInfo = FevLocalMain.getLocalMain().getDirectorInfo();
      FevCloudAccountInfo cloudAccountInfo = directorInfo.getCloudAccountInfo();
      return cloudAccountInfo.getNotificationEmailAddress();
      }

    return super.getProxyFromLayoutableObject(parseContext, proxyName);
    }

  /**
   * Each call wraps the constant in a new FevString.
   */
  public static FevString getStaticMessageScript()
  {
  return new FevString(MESSAGE_SCRIPT);
  }

  /**
   * Must equal the name on the ^layout:^ line of MESSAGE_SCRIPT.
   */
  public static String getMessageLayoutID()
    {
    return "CancellationOperationsMessages";
    }




  /**
   * Context help memo returned by getStaticAdminOperationCancelAccountContextHelp; its layout name
   * matches the ID returned by getHelpMemoID.
   */
  public static String MEMO_SCRIPT_ADMIN_OPERATION_CANCEL_ACCOUNT_CONTEXT_HELP
      = "^layout:AdminOperationCancelAccountContextHelpMemo^" +
      "^view:memo^" +
      "^group:body:indent;3:backgroundColor;transparent^\n" +
      "\n" +
      "\n" +
      "^group:helpMemoFreeModeGroup^\n" +
      "This admin operation allows you to cancel your cloud account. \n" +
      "\n" +
      "Presently it is inactive because you are using Formever in the free\n" +
      "mode and do not have a cloud account. \n" +
      "^/group^" +
      "^group:helpMemoCloudGroup^" +
      "^group:collapsedGroup^" +
      "This is the button that displays the 'cancel account' admin operation. \n" +
      "Clicking on this will bring up a screen where you can initiate a cancellation\n" +
      "of your formever account: ~account name~\n" +
      "Of course we hope you are not thinking of cancelling your account.\n" +
      "^/group^^group:expandedGroup^" +
      "This is the screen where you can initiate cancelling your Formever account.\n" +
      "To cancel your account you must request a cancellation code. The code\n" +
      "will be emailed to the email address in your contact info.\n" +
      "Once you have the code, you can return to this page and finish the cancellation\n" +
      "process.\n" +
      "The code is good for 24 hours. If you don't use it within that time you will have.\n" +

      "to request another code to complete the cancellation.\n" +
      "^/group^" +
      "^/group^" +
      "^/group^" +
      "^/view^" +
      "^/layout^";

  public static FevString getStaticAdminOperationCancelAccountContextHelp()
    {
    return new FevString(MEMO_SCRIPT_ADMIN_OPERATION_CANCEL_ACCOUNT_CONTEXT_HELP);
    }

  /**
   * Must match the ^layout:^ name in the context help memo script above.
   */
  public String getHelpMemoID()
    {
    return "AdminOperationCancelAccountContextHelpMemo";
    }
  }
