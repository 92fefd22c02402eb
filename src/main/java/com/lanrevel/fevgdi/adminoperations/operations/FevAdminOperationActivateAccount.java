package com.lanrevel.fevgdi.adminoperations.operations;

import com.lanrevel.database.local.assignment.FevClericalAssignment;
import com.lanrevel.fev.blobstuff.FevBlobDB;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevAccountNameEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevDescriptionEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevEMailEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevMultiLineTextEditSpec;
import com.lanrevel.fev.editor.editspec.masked.FevActivationKeyEditSpec;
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
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDINoteDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevmain.FevActivationKey;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevSystem;
import com.lanrevel.localcloud.FevActivateAccountManagementRequest;
import com.lanrevel.localcloud.FevCloudManagementRequest;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * This is the <code>FevAdminOperationActivateAccount</code> class.
 * This class is the form where one enters cloud activation info and activates
 * a cloud account. 
 */
public class FevAdminOperationActivateAccount extends FevAdminOperation
{
   // Constants
   public static final int EXPANDED_WIDTH = 1200;
   public static final int EXPANDED_HEIGHT = 1400;
   
   /**
    * Both ids are matched in handleSpecializedButtonPress and must stay distinct.
    */
   public static final int ACTIVATION_BUTTON_ID = 12001;
   public static final int SHOW_HIDE_PASSWORD_BUTTON_ID = 12002;

   public static final FevDimension EXPANDED_SIZE = new FevDimension(EXPANDED_WIDTH, EXPANDED_HEIGHT);
   public static final FevPoint EXPANDED_POSITION = new FevPoint(100, 100);
   
   /**
    * These are prefix characters on the password text passed to layout: the caret marks it hidden
    * and the tilde marks it shown. They are stripped from the stored text before one is added.
    */
   public static final FevChar PASSWORD_HIDDEN_INDICATOR = FevChar.CARET;
   public static final FevChar PASSWORD_SHOWN_INDICATOR = FevChar.TILDE;
   
   private static final String CREDIT_CARD_ENTRY_URL = "vendor.example/credit_card_entry";   
   
   // Members
   private FevStatefulText activationKeyStatefulText = new FevStatefulText(FevString.EMPTY, 0);
   private FevStatefulText accountNameStatefulText = new FevStatefulText(FevString.EMPTY, 0);
   private FevStatefulText billingEmailStatefulText = new FevStatefulText(FevString.EMPTY, 0);
   private FevStatefulText notificationEmailStatefulText = new FevStatefulText(FevString.EMPTY, 0);
   private FevStatefulText organizationNameStatefulText = new FevStatefulText(FevString.EMPTY, 0);
   private FevStatefulAttributedText registeredAddressStatefulText;   
   private FevStatefulAttributedText deliveryAddressStatefulText;      
   private FevStatefulText executivePasswordStatefulText = new FevStatefulText(FevString.EMPTY, 0);
   private FevTextButton activationButton;
   private FevTextButton showHidePasswordButton;
   private boolean activationRequestInProgress = false;
   private boolean activationRequestSuccessful = false;
   private boolean activationRequestFailure = false;
   private FevString activationRequestFailureMessage = FevString.EMPTY;
   private FevVemp activationVemp;

   private ArrayList<Integer> dataEntryStateIndices;
   
   /**
    * Static and written by the static password check, so all instances share one value.
    */
   private static FevString illegalCharactersInPassword = FevString.EMPTY;
   private boolean beingConfirmed = false;

   // Constants
   private static final String LAYOUT_SCRIPT=
      "^layout:AdminOperationActivateAccountLayout^" +
      "^view:init^" +
      "^group:allGroup:indent;10^" +
      "^group:activationFormGroup^\n\n\n\n\n\n" +
      
      "^group:TitleGroup:dynamicFont^\n\n^/group^\n" +
      "TO GET AN ACTIVATION KEY PLEASE CLICK ON THE FOLLOWING:\n" +
      "   ^link:ccEnterLink:" + CREDIT_CARD_ENTRY_URL + ":Click to go to our website to get an activation key.^\n" +
      "        (If your browser won't start ^choice:putLinkInClipboard:click here to put the address in the clipboard.)^\n\n" +
      
      " Account name:               ^DataEntry:AccountName:accountName:prompt;enter account name^\n\n" +
      " Password:                   ^DataEntry:ExecutivePassword:password;16^\n " +
      "                            (at least 6 chars - must have 1 letter, 1 number and 1 special char) \n\n" +
      " Activation key:             ^DataEntry:ActivationKey:activationKey^\n\n" +
      " Billing notification email: ^DataEntry:BillingEmail:email^\n\n" +
      " General notification email: ^DataEntry:NotificationEmail:email^\n\n" +
   
      " Organization name:          ^DataEntry:OrganizationName:description:prompt;enter name of your organization^\n\n" +
      " Registered address:\n" +
      "   By submitting this form you agree that letters to this registered address can be \n" +
      "   considered by Nimbalon to be delivered to the legal and authorized owner of the \n" +
      "   account and any actions based on that communication will be authorized by your\n" +
      "   organization.\n\n" +
      
      "   ^noteEntry:RegisteredAddress:5;32:prompt;click here to enter registered address^\n\n" +
      " Delivery address:\n" +
      "   Any shipping by Nimbalon will be sent to this address:\n\n" +
      "   ^noteEntry:DeliveryAddress:5;32:prompt;click here to enter delivery address^\n " + 
      "^MessageDisplay:MessageDisplay^" + 
      "^/group^" +
      
// Confirm account name group      
      "^group:confirmAccountNameGroup^\n\n\n\n\n" +
      "Please confirm your account name\n\n" +
      "You have set it to: ~account name~.\n\n\n" +
      "Please be advised that once the account is activated\n" +
      "the account name cannot be changed.\n\n\n" +
      "Also the format (case, punctuation) you used to\n" +
      "enter your account name is the way Nimbalon will display it.\n\n" +
      "For example: 'acmeinc' might be better entered as 'Acme Inc.'\n" +
      "In that case 'acmeinc' can still be used to log in,\n" +
      "but the account name will be displayed as 'Acme Inc.'\n\n" +
      "If you wish to proceed with the current name please press\n" +
      "the 'Activate' button again.\n\n" +
      "If you want to go back to the activation form and make\n" +
      "changes please ^choice:ConfirmChoice:click here.^\n" +
      "^/group^" +
      
// Wait for activation group      
      "^group:waitForActivationReplyGroup^\n\n\n" +
      "ACTIVATION REQUEST BEING PROCESSED \n\n\n" + 
      "   Your account\n\n" +
      "           ~account name~\n\n" +
      "   is being activated,\n" +
      "   and your data is \n" +
      "   being moved to your Central\n" +
      "   Office in the cloud.\n" +
      "^/group^" +

// Activation successfully completed group      
      "^group:activationSuccessfullyCompletedGroup^\n\n\n" +
      "CONGRATULATIONS! YOUR CLOUD ACCOUNT HAS BEEN ACTIVATED \n\n\n" + 
      "   Your account\n\n" +
      "           ~account name~\n\n" +
      "   has been activated, and your data has \n" +
      "   been moved to your Central Office in the cloud.\n\n\n" +
      "   Please click below and Nimbalon will exit.\n\n" +
      "   The login screen will appear and you    \n" +
      "   can log in to your cloud account\n" +
      "   using the password you entered\n" +
      "   on the activation form.\n\n\n\n" +
      "   ^choice:ExitProgram:Click here to exit Nimbalon and log in to the cloud^" +
       "^/group^" +
      
// activation failure group      
      "^group:activationFailureGroup^\n\n\n\n\n\n" +
      "We are sorry but your activation failed \n\n\n" +
      "Your account\n\n" +
      "  ~account name~\n\n" +
      "HAS NOT BEEN ACTIVATED due to the following reason: \n\n" +
      "  ~activation failure reason~ \n\n\n" +
      "^choice:ReturnAfterFailure:Return to the activation form.^" +
      "^/group^" +
      "^/group^" +
      "^/view^" +
      "^/layout^";      

   // Constants   
   private static final String MESSAGE_SCRIPT = 
      "^layout:ActivationOperationMessages^" +
      "^view:messages^" +
      "^message:deliveryAddressDefault:<click here to enter delivery address>^" +      
      "^message:registeredAddressDefault:<click here to enter registered address>^" +
      "^message:activation operation name:ACTIVATE YOUR CLOUD ACCOUNT^" +
      "^message:activation button text:ACTIVATE ACCOUNT^" +
      "^message:show password button text:SHOW PASSWORD^" +
      "^message:setVisibility password button text:HIDE PASSWORD^" +
      "^message:Bad Email Error Message:Email cannot have more than one @ sign.^" +
      "^message:ActivationKeyNotComplete:The activation key has to be fully entered (16 characters).^" +
      "^message:AccountNameMustBeSet:The account name is missing.^" +
      "^message:AccountNameMustHaveLetters:The account name must include at least one letter.^" +
      "^message:OrganizationNameMustBeSet:The organization name is missing.^" +
      "^message:ExecutivePasswordTooShort:The Executive Director password must have at least 6 characters.^" +
      "^message:ExecutivePasswordTooWeak:The Executive Director password must have a letter, a number and a symbol.^" +
  	   "^message:ExecutivePasswordHasIllegalCharacters:The Executive Director password has a character not allowed in passwords~COLON~ ~ExecutivePasswordIllegalCharacters~.^" +
      "^message:MalformedBillingEmail:The billing email is not a valid email address^" +
      "^message:MalformedNotificationEmail:The notification is not a valid email address^" +      
      "^message:MalformedRegisteredAddress:The registered address is missing or not valid^" +
      "^message:MalformedDeliveryAddress:The delivery address is missing or not valid^" +
      "^/view^" +
      "^/layout^";
   
   /**
    * Constructor
    */
   public FevAdminOperationActivateAccount(FevAdminOperationsSelector parent)
   {
      // getMessageLayoutID is static, which is what lets it be used in the super(...) arguments
      // before the instance exists.
      super(parent, 
         FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "activation operation name"),
         1000);
      setIDString(new FevString("FevAdminOperationActivateAccount"));
         
      // The edit spec is fetched with a null context. The cast relies on the RegisteredAddress and
      // DeliveryAddress branches returning a FevMultiLineTextEditSpec.
      registeredAddressStatefulText = new FevStatefulAttributedText(FevString.EMPTY, 
         FevFont.getDefaultFont(), 0, (FevMultiLineTextEditSpec)                                                           
            getEditSpecFromLayoutableObject(null, "RegisteredAddress"), 0);      
      deliveryAddressStatefulText = new FevStatefulAttributedText(FevString.EMPTY, 
         FevFont.getDefaultFont(), 0, (FevMultiLineTextEditSpec)                                                           
            getEditSpecFromLayoutableObject(null, "DeliveryAddress"), 0);            
      
      constructActivationButton();
      constructShowHideButton();
   }

   /**
    * This method sets the specialized features of the operation in the
    * collapsed state.
    */
   protected void setSpecializedDisplayFeatures()
   {
      // The null checks let this run before the constructor has built the buttons; the waiting and
      // expanded versions assume the buttons exist.
      if (activationButton != null)
      {
         activationButton.setVisible(false);
      }
      if (showHidePasswordButton != null)
      {
         showHidePasswordButton.setVisible(false);
      }      
      
      FevLocalMain.getLocalMain().getFevOffice().
         setStoreDirectorStateActive(true);
   }
   
   /**
    * This method sets the specialized features of the operation in
    * the waiting state.
    */
   protected void setSpecializedWaitingFeatures()
   {
      activationButton.setVisible(false);
      showHidePasswordButton.setVisible(false);
   }   
   
   /** 
    * This method sets the specialized features of the operation in
    * the expanded state.
    */
   protected void setSpecializedExpandedFeatures()
   {
      // The activation button sits 20 pixels in from the right edge, and the show/hide button is
      // 100 further left and 200 below it. Example: width 1200 and button width 300 give x 880,
      // then 780.
      int x = getWidth() - activationButton.getWidth() - 20;
      int y = 20;      
      activationButton.setPosition(x, y);
      activationButton.setVisible(true);      
      
      y += activationButton.getHeight() + 200;
      x -= 100;
      showHidePasswordButton.setPosition(x, y);
      showHidePasswordButton.setVisible(true);      
      
      // The director state is active while collapsed and inactive while the form is expanded.
      FevLocalMain.getLocalMain().getFevOffice().setStoreDirectorStateActive(false);
   }      
   
   /**
    * This method constructs the activation button.
    */
   private void constructActivationButton()
   {
      FevFont buttonFont = FevFont.getFormeverBoldSansSerifFont().
         getCopyWithChangedColor(FevColor.getAdminOperationsPageHeaderFontColor());

      FevString activationButtonText = 
         FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "activation button text");
       
      activationButton = new FevTextButton(this, activationButtonText, 
         FevColor.getAdminOperationsPageHeaderColor(), null, getFevClerk());      
      activationButton.setButtonName("Activation Department: activation button");
      activationButton.setTextFont(buttonFont);
      activationButton.setTextScaleFactor(2.0F);
      activationButton.setButtonID(ACTIVATION_BUTTON_ID);
   }
   
 /**
   * This method constructs the show/hide password button.
   */
   private void constructShowHideButton()
   {
      FevFont buttonFont = FevFont.getFormeverBoldSansSerifFont().
         getCopyWithChangedColor(FevColor.getAdminOperationsPageHeaderFontColor());
      FevString showPasswordText = 
         FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "show password button text");      
      // This key is the one MESSAGE_SCRIPT holds for the hide text. Message keys used here must
      // match that script exactly.
      FevString hidePasswordText = 
         FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "setVisibility password button text");         
      showHidePasswordButton = 
         new FevTextButton(this, hidePasswordText, FevColor.getGreenActionButtonColor(), 
            null, getFevClerk());            
      showHidePasswordButton.setTextFont(buttonFont);
      showHidePasswordButton.setTextScaleFactor(0.7f);
      showHidePasswordButton.setToggle(showPasswordText, null, null, null);
      // This sets the starting state that getStatefulTextFromLayoutableObject reads through
      // isToggled() to choose the password indicator. The button is built with the hide text and
      // gets the show text as its alternate.
      showHidePasswordButton.toggle();
      showHidePasswordButton.setButtonName("Activation Department: activation button");
      showHidePasswordButton.setButtonID(SHOW_HIDE_PASSWORD_BUTTON_ID);
   }

   /**
    * This method handles the case of a button press by the user.
    *
    * @param  buttonID  The ID of the button
    * @return           The return code
    */
   public int handleSpecializedButtonPress(int buttonID)
   {
      int returnCode = 0;

      // Unknown ids are logged and return 0.
      switch (buttonID)
      {
      case ACTIVATION_BUTTON_ID:
         returnCode = handleActivationButtonPress();
         break;                  
      case SHOW_HIDE_PASSWORD_BUTTON_ID:
         returnCode = handleShowHidePasswordButtonPress();
         break;               
      default:
         Log.fatal("Unknown button id sent to activate operation: %d", buttonID);
         break;
      }
      return returnCode;
   }   
   
   /**
    * This method handles a password button press by laying the form out
    * again so the password is shown or hidden.
    *
    * @return             The return code.
    */
   private int handleShowHidePasswordButtonPress()
   {
      // Nothing is changed here. The password field is rebuilt during layout from isToggled() on
      // the show/hide button, so the new layout picks up its current state.
      doLayout();
      return 0;
   }
   
    /**
    * This method handles an activate button press. The first press asks the
    * user to confirm the account name, the second one performs the activation
    * of the cloud account.
    *
    * @return             The return code.
    */
   private int handleActivationButtonPress()
   {
      // The button works in two presses. The first press only sets beingConfirmed, which swaps the
      // form group for the confirm group. The second press clears the flag before checking, so a
      // rejected form returns to the form group and the next press asks for confirmation again.
      if (beingConfirmed)
      {
         beingConfirmed = false;
         return handleConfirmedActivationButtonPress();
      }
      else
      {
         beingConfirmed = true;
         showHidePasswordButton.setVisible(false);
         backButton.setVisible(false);
         doLayout();
      }
      
      return 0;
   }
   
   /**
    * This method handles an activation button press that has been confirmed.
    *
    * @return             The return code.
    */
   private int handleConfirmedActivationButtonPress()
   {
      FevLocalMain.getLocalMain().getFevLocalCloudManagementServices();
         
      FevActivationKey activationKey = new FevActivationKey(
         activationKeyStatefulText.getText().toString());
      FevAccountName accountName = new FevAccountName(accountNameStatefulText.getText());   
      FevString billingEmail = billingEmailStatefulText.getText();
      FevString organizationName = organizationNameStatefulText.getText();
      FevString notificationEmail = notificationEmailStatefulText.getText();
      FevString registrationAddress = registeredAddressStatefulText.toFevString();
      FevString deliveryAddress = deliveryAddressStatefulText.toFevString();      
      FevString executivePassword = executivePasswordStatefulText.getText();
      FevBlobDB databaseBlobDB = null;
         
      // Every field is checked before anything is sent. On any failure the buttons come back and
      // the layout is redone, so the queued messages show with the form.
      if (!checkSyntaxAndAddErrorMessages(activationKey, accountName, billingEmail, 
         notificationEmail, organizationName, registrationAddress, deliveryAddress, executivePassword))
      {
               showHidePasswordButton.setVisible(true);
         backButton.setVisible(true);
         doLayout();
         // A non-zero value means the form was rejected and nothing was sent;
         // handleSpecializedButtonPress passes it on unchanged.
         return 26;  
      }

      // This is set before the layout so the form and confirm groups are hidden and the wait group
      // is shown. It stays true after a failure until ReturnAfterFailure clears it.
      activationRequestInProgress = true;
      
      try
      {
           // If reading the local account directory throws, nothing is sent and the form is
           // shown again.
           databaseBlobDB = 
            FevBlobDB.getLocalAccountDirectory();
             databaseBlobDB.dumpHash();
      }
      catch (FevStreamException e)
      {
         Log.info("Error reading blob from directory");
         activationRequestInProgress = false;
         showHidePasswordButton.setVisible(true);
         backButton.setVisible(true);
         doLayout();
         return 26;
      }
      
      activationVemp = FevVemp.ACTIVATION_VEMP;
      getFevClerk().assignTask(activationVemp, new FevString("Activates an account"), false, 1);
      activationButton.setVisible(false);
      showHidePasswordButton.setVisible(false);
      backButton.setVisible(false);      
      
      // The lookup depends on assignTask above having registered an assignment under the same
      // ACTIVATION_VEMP.
      FevClericalAssignment assignment = 
         getFevClerk().getAssignmentByAssignee(FevVemp.ACTIVATION_VEMP);

      // This sends the values read before the checks. The layout after it shows the wait group
      // because the request is now in progress.
      assignment.sendActivation(
         (FevAdminOperationClerk)getFevClerk(), activationKey, accountName, billingEmail, 
         notificationEmail, organizationName, registrationAddress, deliveryAddress, 
         executivePassword, databaseBlobDB);
      
      doLayout();      
      return 0;
   }

  /**
   * This method handles the return code on an activation request.
   *
   * @param managementRequestFinishedEvent The request finished event.
   * @return true if the activation is successful or false if failure.
   */
   public boolean handleActivationReturnCode(
      FevManagementRequestFinishedEvent managementRequestFinishedEvent)
   {   
      String activationKeyString;
      FevString accountNameString;
         
      activationButton.setVisible(false);
      showHidePasswordButton.setVisible(false);      
           
      // The key and name are rebuilt from the form fields for the status message and, on success,
      // for the stored account name.
      activationKeyString = activationKeyStatefulText.getText().toString();
       accountNameString = accountNameStatefulText.getText();
 
      FevActivationKey activationKey = new FevActivationKey(activationKeyString);
      FevAccountName accountName = new FevAccountName(accountNameString);
      int returnCode = managementRequestFinishedEvent.getReturnCode();
      
      FevString statusMessage = FevCloudManagementRequest.getReturnStatusMessage(
         returnCode, accountName, activationKey);                    
                 
      // Zero is the only success code. Any other value takes the failure path with the status
      // message built above.
      if (returnCode == 0)
      {
         // Update the local properties to switch it to a cloud account and set the name as passed in.
         FevLocalMain localMain = FevLocalMain.getLocalMain();
         
         // On success the order is: store the new account name, close the log stream, record the
         // address from the request in local properties, create the restart signal, then halt the
         // assignment and show the success group.
         localMain.setFormeverAccountName(accountName);
                  
         // Close the log print stream
         localMain.closeLogPrintStream();
                  
         // Get the IP address on the account activation request so we can
         // update the local properties to reflect the new data IP address.
         FevActivateAccountManagementRequest activateAccountManagementRequest = 
            (FevActivateAccountManagementRequest)managementRequestFinishedEvent.getRequest();
         // This relies on the request in the event being a FevActivateAccountManagementRequest;
         // the cast above throws ClassCastException for any other type.
         String ipAddress = activateAccountManagementRequest.getIpAddress();
                           
         FevLocalMain.getLocalMain().updateLocalProperty(accountName, 1, ipAddress);
         // The signal is created before the success group is shown, so it exists by the time the
         // user chooses to exit.
         FevLocalMain.getLocalMain().createRestartSignal();

         getFevClerk().haltAssignment(activationVemp);          
         activationRequestSuccessful = true;
         doLayout();         
         return true;
      }         
      
   // Failure
      getLayout().addMessage(statusMessage);
      // The message is kept for the ~activation failure reason~ proxy in the failure group;
      // ReturnAfterFailure clears it.
      activationRequestFailureMessage = statusMessage;
      getFevClerk().haltAssignment(activationVemp);
      
      activationRequestSuccessful = false;
      // activationRequestInProgress stays true, so the form stays hidden and only the failure
      // group shows until ReturnAfterFailure.
      activationRequestFailure = true;
      doLayout();
      return false;
   }
   
   private void exitFormeverToBringUpLoginScreen()
   {
      FevSystem.exit(0);
   }   
   
   /**
    * This method confirms the syntax of the elements that make up
    * the activation request and if they are in error, adds error messages
    * to the display stack.
    *
    * @param activationKey
    * @param accountName
    * @param billingEmail
    * @param notificationEmail
    * @param organizationName
    * @param registrationAddress
    * @param deliveryAddress
    * @param executivePassword
    * @return false if there is any problem with the syntax.
    */
   private boolean checkSyntaxAndAddErrorMessages(FevActivationKey activationKey, FevAccountName accountName,
       FevString billingEmail, FevString notificationEmail, FevString organizationName, FevString registrationAddress, FevString deliveryAddress,
       FevString executivePassword)
   {
      FevEditingMessages editingMessages;
      // All checks run even after one fails, so every error is queued at once. The messages are
      // shown on the next layout, not here.
      boolean succeeded = true;
      
      editingMessages = syntaxCheckActivationKey(activationKey);      
      if (editingMessages.hasError())
      {         
         getLayout().addToUndisplayedMessages(editingMessages);
         succeeded = false;
      }
            
      editingMessages = syntaxCheckAccountName(accountName);      
      if (editingMessages.hasError())
      {         
         getLayout().addToUndisplayedMessages(editingMessages);
         succeeded = false;
      }         
         
      editingMessages = syntaxCheckBillingEmail(billingEmail);         
      if (editingMessages.hasError())
      {         
         getLayout().addToUndisplayedMessages(editingMessages);
         succeeded = false; 
      }         
         
      editingMessages = syntaxCheckNotificationEmail(notificationEmail);         
      if (editingMessages.hasError())
      {         
         getLayout().addToUndisplayedMessages(editingMessages);
         succeeded = false;
      }         
         
      editingMessages = syntaxCheckOrganizationName(organizationName);         
      if (editingMessages.hasError())
      {         
         getLayout().addToUndisplayedMessages(editingMessages);
         succeeded = false;
      }         
         
      editingMessages = syntaxCheckRegisteredAddress(registrationAddress);         
      if (editingMessages.hasError())
      {         
         getLayout().addToUndisplayedMessages(editingMessages);
         succeeded = false;
      }         
      
      editingMessages = syntaxCheckDeliveryAddress(deliveryAddress);         
      if (editingMessages.hasError())
      {         
         getLayout().addToUndisplayedMessages(editingMessages);
         succeeded = false;
      }         
      
      editingMessages = syntaxCheckExecutivePassword(executivePassword);
      if (editingMessages.hasError())
      {         
         getLayout().addToUndisplayedMessages(editingMessages);
         succeeded = false;
      }         
      
      return succeeded;
   }
   
   private FevEditingMessages syntaxCheckActivationKey(FevActivationKey activationKey)
   {
      // Only a minimum is enforced. Keys shorter than 16 characters are rejected, and longer ones
      // pass this check.
      if (activationKey.getActivationKeyString().length() < 16)
      {
         return new FevEditingMessages(getMessageLayoutID(), 
            "ActivationKeyNotComplete");         
      }
      
      return FevEditingMessages.NO_MESSAGE;
   }
   
   private FevEditingMessages syntaxCheckAccountName(FevAccountName accountName)
   {
      FevEditingMessages editingMessages = new FevEditingMessages();
      
      if (!accountName.isFilledIn())
      {
         editingMessages = editingMessages.addEditingMessageID(getMessageLayoutID(),
            "AccountNameMustBeSet");
      }
      
      return editingMessages;
   }

   public static FevEditingMessages syntaxCheckExecutivePassword(FevString password)
   {
      FevEditingMessages editingMessages = new FevEditingMessages();
      
      // Passwords longer than 40 characters return with no messages and skip all other checks.
      if (password.length() > 40)
         return editingMessages;

      // Under 6 characters only the too-short message is returned, and the character checks are
      // skipped.
      if (password.length() < 6)
      {
         editingMessages = editingMessages.addEditingMessageID(getMessageLayoutID(), 
            "ExecutivePasswordTooShort");
         return editingMessages;
      }
      
      // Legal punctuation comes from the message text in FevEditSpec's message layout, not from
      // this class's message script.
      FevString legalPunctuationCharacters = FevLayoutScriptManager.getMessageText(
         FevEditSpec.getMessageLayoutID(), "LegalTextPunctuationCharacters");

      Iterator<FevChar> iterator = password.iterator();
      FevChar c;
      
      boolean hasLetter = false;
      boolean hasNumber = false;
      boolean hasSpecial = false;      
      
      // The field is static and shared by all instances. It is cleared at each check, so the
      // ~ExecutivePasswordIllegalCharacters~ proxy shows only the last password checked.
      illegalCharactersInPassword = FevString.EMPTY;
      
      while (iterator.hasNext())
      {
         c = iterator.next();
         if (c.isDigit())
         {
            hasNumber = true;
         }
         else if (c.isLetter())
         {
            hasLetter = true;
         }
         else if (!c.isDigit() && !c.isLetter())
         {
            // Any character that is neither digit nor letter counts as special, even when it is
            // also reported as illegal. A password whose only symbol is illegal therefore passes
            // the strength test and gets only the illegal-character message.
            hasSpecial = true;
            if (legalPunctuationCharacters.indexOf(c) < 0)
            {
               illegalCharactersInPassword = illegalCharactersInPassword.concat(c);
            }
         }         
      }
      
      if (illegalCharactersInPassword.length() > 0)
      {
         editingMessages = editingMessages.addEditingMessageID(getMessageLayoutID(),
            "ExecutivePasswordHasIllegalCharacters");
      }
      
      // Both messages can be added for one password. Example: "abcdef" has no number or symbol and
      // gets only the too-weak message; "abc12!" passes when the exclamation mark is in the legal
      // list.
      if (!hasLetter || !hasNumber || !hasSpecial)
      {
         editingMessages = editingMessages.addEditingMessageID(getMessageLayoutID(),
            "ExecutivePasswordTooWeak");
      }
        
      return editingMessages;
   }   
      
   private FevEditingMessages syntaxCheckBillingEmail(FevString billingEmail)
   {
      if (!isEmailAddressValid(billingEmail))
      {
         return new FevEditingMessages(getMessageLayoutID(), 
            "MalformedBillingEmail");         
      }
        
      return FevEditingMessages.NO_MESSAGE;
   }
   
   private FevEditingMessages syntaxCheckNotificationEmail(FevString notificationEmail)
   {
      if (!isEmailAddressValid(notificationEmail))
      {
         return new FevEditingMessages(getMessageLayoutID(), 
            "MalformedNotificationEmail");         
      }
        
      return FevEditingMessages.NO_MESSAGE;
   }
   
   private boolean isEmailAddressValid(FevString emailAddress)
   {
      // An address must have exactly one at sign, neither first nor last. Examples: "a@b" passes;
      // "" and "a@b@c" fail on the count; "@b" and "a@" fail on position. Nothing else about the
      // address is checked.
      int numberAtSigns = emailAddress.charCount(FevChar.AT_SIGN);
      if (numberAtSigns != 1)
      {
         return false;
      }
      
      if (emailAddress.indexOf(FevChar.AT_SIGN) == 0 || 
         emailAddress.indexOf(FevChar.AT_SIGN) == emailAddress.length() - 1)
      {
         return false;
      }
      
      return true;
   }
   
   private FevEditingMessages syntaxCheckRegisteredAddress(FevString registeredAddress)
   {
      if (!isAddressValid(registeredAddress))
      {
         return new FevEditingMessages(getMessageLayoutID(), 
            "MalformedRegisteredAddress");         
      }
        
      return FevEditingMessages.NO_MESSAGE;
   }
   
   private FevEditingMessages syntaxCheckOrganizationName(FevString organizationName)
   {
      // Only the empty string is rejected, so a name made of spaces passes. The addresses differ
      // because they are trimmed before checking.
      if (organizationName.length() == 0)
      {
         return new FevEditingMessages(getMessageLayoutID(), 
            "OrganizationNameMustBeSet");         
      }
        
      return FevEditingMessages.NO_MESSAGE;
   }

   private FevEditingMessages syntaxCheckDeliveryAddress(FevString deliveryAddress)
   {
      if (!isAddressValid(deliveryAddress))
      {
         return new FevEditingMessages(getMessageLayoutID(), 
            "MalformedDeliveryAddress");         
      }
        
      return FevEditingMessages.NO_MESSAGE;
   }
   
   private boolean isAddressValid(FevString address)
   {
      // Whitespace-only addresses are rejected because the text is trimmed first.
      if (address.trim().length() == 0)
      {
         return false;
      }
      
      return true;
   }
   
   /**
    * This method does nothing for this operation.
    */
   public void doPreOperationSetup() {}

   /**
    * This method does nothing for this operation. 
    */   
   public void paintFevPanel(FevG2D g2D) {}
   
   /**
    * This method returns the layout script that will run the layout of
    * the components of the activation form.
    *
    * @return  The layout script.
    */
   public FevString getLayoutScript()
   {return new FevString(LAYOUT_SCRIPT);}   
   
   /**
    * This method returns the layout script that will run the layout of
    * the components of the activation form.
    *
    * @return  The layout script.
    */
   public static FevString getStaticLayoutScript()
   {return new FevString(LAYOUT_SCRIPT);}     

   /**
    * This method returns whether a group is visible or not. This method
    * is invoked by the layout process.
    *
    * @return  Whether the group is visible.
    */
   public boolean getGroupVisibilityFromLayoutableObject(FevParseContext context, 
      String groupID)
   {
      // Group ids are matched case-insensitively against the group tags in LAYOUT_SCRIPT, so
      // renaming a group there needs the same change here.
      if (groupID.equalsIgnoreCase("titleGroup"))
      {
         return true;
      }
      
      if (groupID.equalsIgnoreCase("activationFormGroup"))
      {
         // The form and confirm groups never show together, because beingConfirmed picks one.
         return (!beingConfirmed && !activationRequestInProgress);
      }
      else if (groupID.equalsIgnoreCase("confirmAccountNameGroup"))
      {
         return (beingConfirmed && !activationRequestInProgress);
      }      
      else if (groupID.equalsIgnoreCase("waitForActivationReplyGroup"))
      {
         // The wait group shows only between sending and a reply. These branches also set the
         // cursor as a side effect of layout.
         boolean visible = activationRequestInProgress && 
            !activationRequestSuccessful && !activationRequestFailure;
         
         if (visible)
         {
            FevLocalFrame.setWaitCursor();
         }
         
         return visible;
      }  
      else if (groupID.equalsIgnoreCase("activationSuccessfullyCompletedGroup"))
      {
         // This is not gated on activationRequestInProgress; the success flag alone decides.
         boolean visible = activationRequestSuccessful;
                  
         if (visible)
         {
            FevLocalFrame.setNormalCursor();
         }         
         
         return visible;
      }       
      else if (groupID.equalsIgnoreCase("activationFailureGroup"))
      {
         boolean visible = activationRequestFailure;
         
         if (visible)
         {
            FevLocalFrame.setNormalCursor();
         }         
         
         return visible;
      }       
      
      return super.getGroupVisibilityFromLayoutableObject(context, groupID);
   }
   
   /**
    * This method handles a choice click by a user on a choice
    * state: going back to the form, exiting the program, returning
    * after a failure or putting the address in the clipboard.
    *
    * @param  choiceStateObject The object representing the choice state.
    * @param  clickedCharacterPoint Pointer to where the mouse clicked.
    * @return      The display stack with any required messages.
    */
   public FevEditingMessages handleStateEventChoiceClick(FevParseContext context, 
      FevDIState choiceStateObject, FevPoint clickedCharacterPoint)
   {     
      if (choiceStateObject.getID().equalsIgnoreCase("ConfirmChoice"))
      {
         // This goes back to the form without sending. The first press never hid the activation
         // button, so only the other two are restored.
         beingConfirmed = false;
         showHidePasswordButton.setVisible(true);
         backButton.setVisible(true);
      }
      else if (choiceStateObject.getID().equalsIgnoreCase("ExitProgram"))
      {
         exitFormeverToBringUpLoginScreen();
      }
      else if (choiceStateObject.getID().equalsIgnoreCase("ReturnAfterFailure"))
      {
         // Every state flag and the failure message are cleared, so the form group shows again as
         // on first entry.
         activationRequestInProgress = false;
         activationRequestFailure = false;
         activationRequestSuccessful = false;
         beingConfirmed = false;
         activationButton.setVisible(true);
         showHidePasswordButton.setVisible(true);
         activationRequestFailureMessage = FevString.EMPTY;
         backButton.setVisible(true);
      }
      else if (choiceStateObject.getID().equalsIgnoreCase("putLinkInClipboard"))
      {
         // Put the CC URL in the clipboard in case the broswer click does not work.
         Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
         // CREDIT_CARD_ENTRY_URL has no scheme or host prefix, so one is added for the clipboard.
         // The layout link tags use the constant as it is.
         StringSelection stringSelection = new StringSelection("https://www." + CREDIT_CARD_ENTRY_URL);
         clipboard.setContents(stringSelection, null);
      }
      else
      {
         Log.fatal("Unknown choice state id: %s", choiceStateObject.getID());         
      }
          
      return FevEditingMessages.NO_MESSAGE;
   }   
     
   /**
    * This method returns the choice value of the specified choice state
    * object. This method is invoked by the layout process.
    *
    * @param  context       The parse context used to parse the choice
    *                       tag in the layout script.
    * @param  stateID       The state id refeneced by the choice tag in the
    *                       layout script.         
    * @return               The corresponding data choice. 
    */
   public int getChoiceValueFromLayoutableObject(FevParseContext context, String stateID)
   {   
      return 0;
   }     

   /**
    * This method returns the text of the stateful text object associated
    * with the state id. This method is invoked by the layout process.
    *
    * @param  context       The parse context used to parse the choice
    *                       tag in the layout script.
    * @param  stateID       The state id refeneced by the choice tag in the
    *                       layout script.         
    * @return               The stateful text object.
    */
   public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext context, 
      String stateID)
   {
      // State ids here match the DataEntry tag ids in LAYOUT_SCRIPT case-insensitively.
      if (stateID.equalsIgnoreCase("ActivationKey"))
      {
         return activationKeyStatefulText;
      }
      else if (stateID.equalsIgnoreCase("AccountName"))
      {
         return accountNameStatefulText;
      }
      else if (stateID.equalsIgnoreCase("BillingEmail"))
      {
         return billingEmailStatefulText;
      }
      else if (stateID.equalsIgnoreCase("NotificationEmail"))
      {
         return 
             notificationEmailStatefulText;
      }
      else if (stateID.equalsIgnoreCase("OrganizationName"))
      {
         return organizationNameStatefulText;
      }   
      else if (stateID.equalsIgnoreCase("ExecutivePassword"))
      {
         // The first character of the returned text tells the password field how to display. It is
         // the caret when the show/hide button is toggled and the tilde otherwise. A new object is
         // returned on each call, so edits reach executivePasswordStatefulText only through
         // handleStateEventTextChange.
         FevChar indicator = PASSWORD_SHOWN_INDICATOR;
         if (showHidePasswordButton.isToggled())
         {
            indicator = PASSWORD_HIDDEN_INDICATOR;
         }
         FevString passwordText = executivePasswordStatefulText.getText();
         // The stored password can come back from the editor with either indicator character in
         // front, so both are stripped before the current one is prepended. Otherwise each layout
         // would add another prefix. Example: stored "^abc1!" with the password shown becomes
         // "~abc1!".
         passwordText = passwordText.removeAll(PASSWORD_HIDDEN_INDICATOR);
         passwordText = passwordText.removeAll(PASSWORD_SHOWN_INDICATOR);
         return new FevStatefulText(new FevString(indicator).concat(passwordText),
             executivePasswordStatefulText.getCursorPosition());
      }   
      else 
      {
         Log.fatal("Unrecognized state ID In FevAdminOperationActivateAccount : %s", stateID);
      }

      return null;
   }   
   
/**
    * This method returns the text of the stateful attributed text object associated
    * with the state id. This method is invoked by the layout process.
    *
    * @param  context  The parse context used to parse the choice
    *                       tag in the layout script.
    * @param  stateID       The state id refeneced by the choice tag in the
    *                       layout script.         
    * @return               The stateful text object.
    */
   public FevStatefulAttributedText getStatefulAttributedTextFromLayoutableObject(FevParseContext context, 
      String stateID)
   {
      if (stateID.equalsIgnoreCase("RegisteredAddress"))
      {
         return registeredAddressStatefulText;
      }
      else if (stateID.equalsIgnoreCase("DeliveryAddress"))
      {
         return deliveryAddressStatefulText;
      }
      else
      {
         return super.getStatefulAttributedTextFromLayoutableObject(context, stateID);
      }
   }   
   
   /** 
    * This method handles a new change on a stateful attributed box. 
    *
    * @param  noteDataEntryStateObject The object representing the multiline data entry state.
    * @param  statefulAttributedText The stateful attributed text object.
    * @return FevEditingMessages with any required messages.
    */
   public FevEditingMessages handleStateEventAttributedTextChange(FevParseContext context,
       FevDINoteDataEntryState noteDataEntryStateObject, FevStatefulAttributedText statefulAttributedText)
   {
      if (noteDataEntryStateObject.getID().equalsIgnoreCase("RegisteredAddress"))
      {
         if (statefulAttributedText == null || 
            statefulAttributedText.getAttributedText() == null)
         {
            Log.fatal("Shouldn't set registered address stateful text to null.");
         } 
     
         registeredAddressStatefulText = statefulAttributedText;
         return FevEditingMessages.NO_MESSAGE;
      }      
      else if (noteDataEntryStateObject.getID().equalsIgnoreCase("DeliveryAddress"))
      {
         if (statefulAttributedText == null || 
            statefulAttributedText.getAttributedText() == null)
         {
            Log.fatal("Shouldn't set delivery address stateful text to null.");
         } 
     
         deliveryAddressStatefulText = statefulAttributedText;
         return FevEditingMessages.NO_MESSAGE;
      } 
      else
      {
         return super.handleStateEventAttributedTextChange(context, noteDataEntryStateObject,
            statefulAttributedText);
      }
   }
   
   /** 
    * This method handles a new change on a stateful text box. 
    *
    * @param  dataEntryStateObject The object representing the data entry state.
    * @param  statefulText   The stateful text object.
    * @return FevEditingMessages with any required messages.
    */
   public FevEditingMessages handleStateEventTextChange(FevParseContext context,
       FevDIDataEntryState dataEntryStateObject, FevStatefulText statefulText)
   {      
      // Each branch stores the editor's object itself, replacing the field.
      if (dataEntryStateObject.getID().equalsIgnoreCase("ActivationKey"))
      {
         activationKeyStatefulText = statefulText;
         return FevEditingMessages.NO_MESSAGE;
      }
      else if (dataEntryStateObject.getID().equalsIgnoreCase("AccountName"))
      {
         accountNameStatefulText = statefulText;
         return FevEditingMessages.NO_MESSAGE;
      }
      else if (dataEntryStateObject.getID().equalsIgnoreCase("BillingEmail"))
      {        
         FevString billingEmail = 
            (statefulText != null) ? statefulText.getText() : FevString.EMPTY;

         // Only allow one @ sign in an email
         if (billingEmail.charCount(FevChar.AT_SIGN) > 1)
         {
            return new FevEditingMessages(getMessageLayoutID(),
                    "Bad Email Error Message");
         }

         billingEmailStatefulText = statefulText;
         return FevEditingMessages.NO_MESSAGE;
      }      
      else if (dataEntryStateObject.getID().equalsIgnoreCase("NotificationEmail"))
      {
         notificationEmailStatefulText = statefulText;
         return FevEditingMessages.NO_MESSAGE;
      } 
      else if (dataEntryStateObject.getID().equalsIgnoreCase("OrganizationName"))
      {
         organizationNameStatefulText = statefulText;
         return FevEditingMessages.NO_MESSAGE;
      } 
      else if (dataEntryStateObject.getID().equalsIgnoreCase("ExecutivePassword"))
      {
         executivePasswordStatefulText = statefulText;
         return FevEditingMessages.NO_MESSAGE;
      }
      else
      {
         Log.fatal("Unknown data entry state ID: %s", dataEntryStateObject.getID());
      }
      
      return null;
   }   
   
   /**
    * This method gets the edit spec for a particular data entry. 
    *
    * @param  context       The parse context to assist this layoutable obj.
    * @param  stateID       The id of the layout tag.
    * @return               The corresponding edit spec.
    */                                                
   public FevEditSpec getEditSpecFromLayoutableObject(FevParseContext context, String stateID)
   {
      // The constructor calls this with a null context, so no branch may use the context.
      if (stateID.equalsIgnoreCase("AccountName"))
      {
         return new FevAccountNameEditSpec();
      }
      else if (stateID.equalsIgnoreCase("ActivationKey"))
      {
         return new FevActivationKeyEditSpec();
      }
      else if (stateID.equalsIgnoreCase("billingEmail"))
      {
         return new FevEMailEditSpec();
      }
      else if (stateID.equalsIgnoreCase("NotificationEmail"))
      {
         return new FevEMailEditSpec();
      }
      else if (stateID.equalsIgnoreCase("OrganizationName"))
      {
         return new FevDescriptionEditSpec(false, 60);
      }
      else if (stateID.equalsIgnoreCase("RegisteredAddress"))
      {
         // 32 and 5 match the 5;32 in the noteEntry tags of LAYOUT_SCRIPT; change them together.
         return new FevMultiLineTextEditSpec(32, 5, false);
      }         
      else if (stateID.equalsIgnoreCase("DeliveryAddress"))
      {
         return new FevMultiLineTextEditSpec(32, 5, false);
      }         
      else if (stateID.equalsIgnoreCase("ExecutivePassword"))
      {
         // The 16 matches the password;16 tag in LAYOUT_SCRIPT.
         return new FevDescriptionEditSpec(false, 16);
      }
      else
      {
         Log.fatal("Unknown data entry state ID: %s", stateID);
      }
      
      return null;
   }
   
   /**
    * This method returns the non-standard replacement string for the
    * proxy name. For this class we have three extra proxies: the name
    * of this account, the illegal password characters and the activation
    * failure reason.
    *
    * @param   proxyName    The location where we get the real text to be
    *                       displayed in the place holder called <code>text</code>.
    * @return  The actual value of the proxy that will be put in the content
    *          window.
    */
   public FevString getProxyFromLayoutableObject(FevParseContext context, String proxyName)
   {
      // The name typed in the account name field. With none typed (the help memo of a cloud
      // account) the panel gives the account name held by FevLocalMain.
      if (proxyName.equalsIgnoreCase("~account name~") && accountNameStatefulText.getText().length() > 0)
      {
         return accountNameStatefulText.getText();
      }
      else if (proxyName.equalsIgnoreCase("~ExecutivePasswordIllegalCharacters~"))
      {
         return illegalCharactersInPassword;
      }
      else if (proxyName.equalsIgnoreCase("~activation failure reason~"))
      {
         // This is empty until a failure and is reset by ReturnAfterFailure.
         return activationRequestFailureMessage;
      }
      else
      {         
         return super.getProxyFromLayoutableObject(context, proxyName);
      }
   }
   
/**
    * This method returns the dynamic font that will be used by the
    * layout script to replace the tag.
    *
    * @param   context  The parse context that tracks the object contain
    *                   the layout tags.
    * @param   id       The id of the tag. 
    * @return  The specialized font.
    */
   public FevFont getDynamicFontFromLayoutableObject(FevParseContext context, 
      String id)
   {      
      return FevFont.getFormeverBoldFont();
   }   
   
   /**
    * This method returns the message script and pertains to messages that
    * might be displayed as a result of editing.
    *
    * @return  The message script.
    */
   public static FevString getStaticMessageScript()
   {
      return new FevString(MESSAGE_SCRIPT);
   }

   /**
    * This method returns the id of the folder for this class.
    * The id is a virtual directory that refers to where the messages
    * for this obj are maintained.
    *
    * @return  The id of the folder.
    */
   public static String getMessageLayoutID()
   {
      // This must match the layout name in MESSAGE_SCRIPT, since every message lookup in this
      // class goes through it.
      return "ActivationOperationMessages";
   }  
   
   /**
    * This is a memo script for the help memo that explains this operation
    * to the user. 
    */
   public static String MEMO_SCRIPT_ADMIN_OPERATION_ACTIVATE_ACCOUNT_HELP = 
"^layout:AdminOperationActivateAccountHelpMemo^" +
"^view:memo^" +
"^group:body:indent;3:backgroundColor;transparent^\n\n\n" +
"^group:helpMemoFreeModeGroup^" +
"^group:collapsedGroup^This is the button to bring up the form for account activation.\n\n" +
"Activating will set up your cloud account and transfer your data to\n" + 
"Nimbalon servers.\n\n" +
"4 EASY STEPS TO PUT YOUR DATA IN THE CLOUD\n" +
" 1. Go to the website ^link:ccEnterLink:" + CREDIT_CARD_ENTRY_URL + ":Click to go to our website to get an activation key.^\n" +
" 2. Provide your credit card info,\n" +
" 3. You will be emailed a 16 character Activation Code.\n" +
" 4. Click on this admin operation to bring up the form where you can\n" +
"    enter your activation code and your contact info.\n\n" +
"Now you are ready to log in and continue on with your system.\n" +
"^/group^" +

"^group:expandedGroup^This is the activation form. To complete this and start using a cloud\n" +
"account you need to have an Activation Code. \n\n" +
"You can get an activation code by going to ^link:ccEnterLink:" + CREDIT_CARD_ENTRY_URL +
":click here to enter cc on website.^\n" +
"and then going to the cloud sign up page and entering your credit card info. \n\n" +
"An Activation Code will then be emailed to you.\n" +
"^/group^" +
"^/group^" +
"^group:helpMemoCloudGroup^" +
"^group:collapsedGroup^This is the button to activate a cloud account \n" +
"Currently you are using the cloud account: ~account name~,\n" +
"hence this button is inactive as your account is already activated.\n" +
"^/group^" +
"^/group^" +
"^/group^" +

"^/view^" +
"^/layout^";    
   
   /**
    * This method returns the help memo script.
    *
    * @return  The help memo layout script.
    */  
   public static FevString getStaticAdminOperationActivateAccountContextHelp()
   {
      return new FevString(MEMO_SCRIPT_ADMIN_OPERATION_ACTIVATE_ACCOUNT_HELP);
   }           
   
    /**
    * This method returns the id of the help memo layout.
    *
    * @return  The help memo id.
    */   
   public String getHelpMemoID()
   {
      return "AdminOperationActivateAccountHelpMemo";
   }   
   
}
