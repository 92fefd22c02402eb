/*
 * Admin screen that loads an account's third party service settings (a translation API key and
 * SMTP email settings), lets the user edit them through a scripted layout, and files them back
 * centrally. doPreOperationSetup fetches the collection with a sub code 0 request, copies any
 * filed values into the editable fields, then records them as the last filed values. The layout
 * framework reads values and group visibility through the get...FromLayoutableObject methods and
 * reports edits through the handleStateEvent... methods, which update a field and add a rebuilt
 * info object to the shared collection. Clicking the file choice sends that collection with sub
 * code 1 and records the new last filed values.
 */
package com.lanrevel.fevgdi.adminoperations.operations;

import com.lanrevel.database.common.request.central.FevThirdPartyServicesCentralRequest;
import com.lanrevel.database.local.assignment.FevMicroManagedAssignment;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevDescriptionEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.adminoperations.FevAdminOperationsSelector;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIChoiceListState;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDINumberEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.localcloud.thirdpartyservices.FevAccountThirdPartyEmailServiceInfo;
import com.lanrevel.localcloud.thirdpartyservices.FevAccountThirdPartyServiceInfo;
import com.lanrevel.localcloud.thirdpartyservices.FevAccountThirdPartyServicesCollection;
import com.lanrevel.localcloud.thirdpartyservices.FevAccountThirdPartyTranslationServiceInfo;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevAdminOperationThirdPartyServices extends FevAdminOperation {

    public static final int EXPANDED_WIDTH = 1200;
    public static final int EXPANDED_HEIGHT = 1400;

    /**
     * Built from the two constants above, so it is 1200 wide by 1400 high; changing either
     * constant changes this size.
     */
    public static final FevDimension EXPANDED_SIZE = new FevDimension(EXPANDED_WIDTH, EXPANDED_HEIGHT);

    public static final FevPoint EXPANDED_POSITION = new FevPoint(100, 100);

    // 1 selects the translation service, 0 the email service
    int currentThirdPartyService = 1;
    /**
     * Received from the central request in doPreOperationSetup, then updated by every edit handler
     * and sent back whole when filing, so it must be loaded before any edit event arrives.
     */
    private FevAccountThirdPartyServicesCollection thirdPartyServicesCollection;

    /**
     * Current and last filed API key texts; isTranslationFileable compares their text to decide
     * whether the file group is shown.
     */
    private FevStatefulText googleTranslateAPIKeyStatefulText = new FevStatefulText(FevString.EMPTY, 0);
    private FevStatefulText lastFiledGoogleTranslateAPIKeyStatefulText = new FevStatefulText(FevString.EMPTY, 0);
    
    /**
     * Editable SMTP values shown in the email group; each is replaced, not mutated, when the user
     * changes it.
     */
    private FevStatefulText emailSMTPServerURLStatefulText = new FevStatefulText(FevString.EMPTY,0);
    private FevStatefulText emailSMTPAccountStatefulText = new FevStatefulText(FevString.EMPTY,0);
    private FevStatefulText emailSMTPPasswordStatefulText = new FevStatefulText(FevString.EMPTY,0);
    /**
     * Zero stands for no port entered, and isEmailFileable needs a value above zero before filing
     * is offered.
     */
    private int emailPort = 0;
    
    /**
     * Values as of the last load or file, compared against the editable fields to detect unsaved
     * changes.
     */
    private FevStatefulText lastFiledEmailSMTPServerURLStatefulText = new FevStatefulText(FevString.EMPTY,0);
    private FevStatefulText lastFiledEmailSMTPAccountStatefulText = new FevStatefulText(FevString.EMPTY,0);
    private FevStatefulText lastFiledEmailSMTPPasswordStatefulText = new FevStatefulText(FevString.EMPTY,0);
    private int lastFiledEmailPort = 0;

    /**
     * The translation, email and file groups are nested in marginGroup, and their visibility comes
     * from getGroupVisibilityFromLayoutableObject; the state IDs here (serviceChoiceList,
     * googleTranslationAPIKey, smtpurl, portNumber, emailSMTPAccount, emailSMTPPassword,
     * fileThirdPartyServiceInfos) must match the strings tested in the callback methods below.
     */
    private static final String LAYOUT_SCRIPT = "^layout:AdminOperationThirdPartyServicesLayout^" +
            "^view:init^" +
            "\n" +
            "\n\n\n^group:marginGroup:indent;5:backgroundColor;transparent^" +
            "                ^group:title:fontcolor;Admin Operations Page Header Color:fontsize;3^THIRD PARTY SERVICES^/group^\n\n\n" +
            "Account: ~account name~" +
            " \n" +
            "\n" +
            "CHOOSE SERVICE: ^choiceList:serviceChoiceList^" +
            "\n\n" +
            "^group:translationGroup^" +
            "\n                      ***************** GOOGLE TRANSLATION SERVICE *****************" +
            "\n\nTo use Google translations you have to have an account with Google.\n" +
            "The API key is both your id and your password.\n\n" +
            "Enter in the Google api key: ^dataEntry:googleTranslationAPIKey:label;40:prompt;---enter api key here---^" +
            " " +
            "^/group^" +
            "^group:emailGroup^" +
            "\n                     ***************** EMAIL SERVICE *****************" +
            "\n\n     Enter in the SMPT URL: ^dataEntry:smtpurl:label;40:prompt;---enter SMPT URL here---^" +
            " \n" +
            "         Enter in the port: ^NumberEntry:portNumber^" +
            " \n" +
            " Enter in the SMTP Account: ^dataEntry:emailSMTPAccount:label;40:prompt;---enter SMTP account here---^" +
            " \n" +
            "Enter in the SMTP Password: ^dataEntry:emailSMTPPassword:label;40:prompt;---enter SMTP password here---^" +
            " \n" +
            "^/group^" +
            "^group:fileGroup^" +
            "\n\n^choice:fileThirdPartyServiceInfos:Click here to file your third party service info^" +
            "^/group^" +
            "^/group^" +
            "^/view^" +
            "^/layout^";

    /**
     * The layout name here must match getMessageLayoutID, because the constructor looks up the
     * operation name message through that ID.
     */
    private static final String MESSAGE_SCRIPT = "^layout:ThirdPartyServicesOperationMessages^" +
            "^view:messages^" +
            "^message:third party services operation name:THIRD PARTY SERVICES^" +
            "^/view^" +
            "^/layout^";

    public FevAdminOperationThirdPartyServices(FevAdminOperationsSelector parent) {
        // The display name comes from the message script's "third party services operation name"
        // entry, so renaming that message key breaks this lookup.
        super(parent, FevLayoutScriptManager.getMessageText(FevAdminOperationThirdPartyServices.getMessageLayoutID(), "third party services operation name"),
                1013);
    }

    @Override
    protected void setSpecializedDisplayFeatures() {
        // Leave the display features as default
    }

    @Override
    protected void setSpecializedWaitingFeatures() {
        // This operation has no waiting state, so reaching this method is logged as fatal.
        Log.fatal("Third party services does not enter Waiting State");
    }

    @Override
    protected void setSpecializedExpandedFeatures() {
    }

    @Override
    public void doPreOperationSetup() {
        // The reply's collection replaces the field; any filed translation or email info then
        // overwrites the empty defaults, and absent info leaves those defaults in place.
        FevThirdPartyServicesCentralRequest thirdPartyServicesCentralRequest = getThirdPartyServiceInfos();

        thirdPartyServicesCollection = thirdPartyServicesCentralRequest.getThirdPartyServicesCollection();
        FevAccountThirdPartyTranslationServiceInfo thirdPartyTranslationServiceInfo = thirdPartyServicesCollection.getThirdPartyTranslationServiceInfo();
        // If there is something filed then grab it for the state.
        if (thirdPartyTranslationServiceInfo != null) {
            String apiKey = thirdPartyTranslationServiceInfo.getTranslationServiceAPIKey();
            googleTranslateAPIKeyStatefulText = new FevStatefulText(new FevString(apiKey), 0);
        }
        
        FevAccountThirdPartyEmailServiceInfo thirdPartyEmailServiceInfo = thirdPartyServicesCollection.getThirdPartyEmailServiceInfo();
        if(thirdPartyEmailServiceInfo != null) {
            emailSMTPServerURLStatefulText = new FevStatefulText(thirdPartyEmailServiceInfo.getSmtpServerURL(),0);
            emailSMTPAccountStatefulText = new FevStatefulText(thirdPartyEmailServiceInfo.getSmtpAccount(),0);
            emailSMTPPasswordStatefulText = new FevStatefulText(thirdPartyEmailServiceInfo.getSmtpPassword(),0);
            this.emailPort = thirdPartyEmailServiceInfo.getSmtpPortNumber();
        }

        // Taking the snapshot right after loading makes the fields equal to the last filed values,
        // so the file group stays hidden until the user edits something.
        saveLastFiledThirdPartyServiceInfo();
    }

    /**
     * Copies references rather than text; because edit handlers assign new FevStatefulText objects
     * to the current fields, the snapshot keeps the values held at the moment of the call.
     */
    private void saveLastFiledThirdPartyServiceInfo() {
        lastFiledGoogleTranslateAPIKeyStatefulText = googleTranslateAPIKeyStatefulText;
        
        lastFiledEmailSMTPServerURLStatefulText = emailSMTPServerURLStatefulText;
        lastFiledEmailSMTPAccountStatefulText = emailSMTPAccountStatefulText;
        lastFiledEmailSMTPPasswordStatefulText = emailSMTPPasswordStatefulText;
        lastFiledEmailPort = emailPort;
    }

    @Override
    public void paintFevPanel(FevG2D g2D) {
    }

    private FevThirdPartyServicesCentralRequest getThirdPartyServiceInfos() {
        // The try/finally restores the normal cursor even if the request throws.
        FevLocalFrame.setWaitCursor();

        try {
            // Sub code 0 fetches the third party service collection
            FevThirdPartyServicesCentralRequest thirdPartyServicesCentralRequest
                    = new FevThirdPartyServicesCentralRequest(0, null);

            thirdPartyServicesCentralRequest = sendRequestAndGetReply(thirdPartyServicesCentralRequest);
            return thirdPartyServicesCentralRequest;
        } finally {
            FevLocalFrame.setNormalCursor();
        }
    }

    /**
     * Sends the whole collection, including whichever services were edited, not only the service
     * currently selected.
     */
    private FevThirdPartyServicesCentralRequest fileThirdPartyServiceInfo() {
        FevLocalFrame.setWaitCursor();

        try {
            // Sub code 1 files the third party service collection
            FevThirdPartyServicesCentralRequest thirdPartyServicesCentralRequest
                    = new FevThirdPartyServicesCentralRequest(1,
                    thirdPartyServicesCollection);

            thirdPartyServicesCentralRequest = sendRequestAndGetReply(thirdPartyServicesCentralRequest);
            return thirdPartyServicesCentralRequest;
        } finally {
            FevLocalFrame.setNormalCursor();
        }
    }

    /**
     * Starts a micro managed assignment, hands it the request and terminates it, in that order;
     * the same request object passed in is returned, so callers read reply data such as the
     * collection from that object.
     */
    private FevThirdPartyServicesCentralRequest sendRequestAndGetReply(FevThirdPartyServicesCentralRequest thirdPartyServicesCentralRequest) {
        FevString jobDescription = FevString.format("Third party services request");
        FevMicroManagedAssignment assignment = new FevMicroManagedAssignment(FevLocalMain.getLocalMain().getDBVersion(), FevVemp.getRandomAssistant(), jobDescription);
        assignment.start();
        assignment.assignRequest(thirdPartyServicesCentralRequest);
        assignment.terminate();

        return thirdPartyServicesCentralRequest;
    }
    
    /**
     * Filing email needs a positive port, all three texts non-empty, and at least one value
     * differing from the last filed set. For example port 587 with a URL, account and password all
     * entered, where only the password changed, gives true; port 0 gives false whatever the texts
     * hold.
     */
    private boolean isEmailFileable() {
        
        boolean hasData = emailPort > 0 && emailSMTPServerURLStatefulText.length() > 0 && emailSMTPAccountStatefulText.length() > 0 && emailSMTPPasswordStatefulText.length() > 0;
        
        boolean hasChanged = emailPort != lastFiledEmailPort || !lastFiledEmailSMTPServerURLStatefulText.getText().equals(emailSMTPServerURLStatefulText.getText()) ||
                !lastFiledEmailSMTPAccountStatefulText.getText().equals(emailSMTPAccountStatefulText.getText()) || !lastFiledEmailSMTPPasswordStatefulText.getText().equals(emailSMTPPasswordStatefulText.getText());
        
        return hasData && hasChanged;
    }
    
    /**
     * True only when the key is non-empty and its text differs from the last filed key; clearing
     * the key to empty never offers filing.
     */
    private boolean isTranslationFileable() {
        return googleTranslateAPIKeyStatefulText.length() > 0 && !lastFiledGoogleTranslateAPIKeyStatefulText.getText().equals(googleTranslateAPIKeyStatefulText.getText());
    }

    //**********************************************************************************************************
    //**********************************************************************************************************
    // LAYOUTABLE OBJECT SUPPORT
    //**********************************************************************************************************
    //**********************************************************************************************************

    @Override
    public FevString getLayoutScript() {
        // A new FevString is built on each call from the same constant used by
        // getStaticLayoutScript.
        return new FevString(LAYOUT_SCRIPT);
    }

    public static FevString getStaticLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }

    //-----------------------------------------------------------------------
    // B. BOOLEAN VALUES
    //-----------------------------------------------------------------------

    @Override
    public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {
        // With currentThirdPartyService 1 the translation group shows and the file group follows
        // isTranslationFileable; with 0 the email group shows and the file group follows
        // isEmailFileable; any other value hides all three groups, and other group IDs go to the
        // superclass.
        if (groupID.equalsIgnoreCase("translationGroup")) {
            return currentThirdPartyService == 1;
        } else if(groupID.equalsIgnoreCase("emailGroup")) {
            return currentThirdPartyService == 0;
        } else if (groupID.equalsIgnoreCase("fileGroup")) {
            if(currentThirdPartyService == 1) {
                return isTranslationFileable();
            } else if(currentThirdPartyService == 0) {
                return isEmailFileable();
            } else return false;
        } else return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
    }

    //**********************************************************************************************************
    //**********************************************************************************************************
    // LAYOUTABLE STATE OBJECT LISTENER SUPPORT
    //**********************************************************************************************************
    //**********************************************************************************************************

    @Override
    public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
        // Only the file choice is known here and always reports 0; any other ID is logged as fatal
        // and gives -1.
        if (stateID.equalsIgnoreCase("fileThirdPartyServiceInfos")) {
            return 0;
        } else {
            Log.fatal("Invalid stateID for choice: %s", stateID);
            return -1;
        }
    }

    @Override
    public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint) {

        // Files the collection, then records the new last filed values so the file group hides
        // again, then tells the main office object to clear its Google API key state; the reply
        // from filing is not examined.
        if (choiceStateObject.getID().equalsIgnoreCase("fileThirdPartyServiceInfos")) {
            fileThirdPartyServiceInfo();
            saveLastFiledThirdPartyServiceInfo();
            FevLocalMain.getLocalMain().getFevOffice().clearGoogleAPIKeyState();
            return FevEditingMessages.NO_MESSAGE;
        } else {
            Log.fatal("Invalid stateID for choice: %s", choiceStateObject.getID());
            return null;
        }
    }

    @Override
    public ArrayList<FevDIChoiceListState.FevChoiceListElement> getChoiceListTextFromLayoutableObject(FevParseContext parseContext, String stateID) {
        // Only the service choice list is served; any other ID is logged as fatal and gets null.
        if (stateID.equalsIgnoreCase("serviceChoiceList")) {
            return getServiceChoiceList();
        } else Log.fatal("Unknown stateID : %s", stateID);

        return null;
    }

    private ArrayList<FevDIChoiceListState.FevChoiceListElement> getServiceChoiceList() {
        ArrayList<FevDIChoiceListState.FevChoiceListElement> thirdPartyServiceChoiceList = new ArrayList<FevDIChoiceListState.FevChoiceListElement>();

        // With a non-negative selection the list holds just that service's description, looked up
        // by the selection as an index, with -100 as its ID. A negative selection lists every
        // description with its position as ID, for example position 0 for the first and 1 for the
        // second.
        if (currentThirdPartyService >= 0) {
            FevString currentThirdPartyServiceDescription = FevAccountThirdPartyServiceInfo.getThirdPartyServiceDescriptions().get(currentThirdPartyService);
            thirdPartyServiceChoiceList.add(new FevDIChoiceListState.FevChoiceListElement(currentThirdPartyServiceDescription, -100));
        } else {
            // Put all the descriptions on the choice list with their number id positioned in the collection.
            ArrayList<FevString> thirdPartyServiceDescriptionList = FevAccountThirdPartyServiceInfo.getThirdPartyServiceDescriptions();

            for (int thirdPartyServiceInfoHandle = 0; thirdPartyServiceInfoHandle < thirdPartyServiceDescriptionList.size(); thirdPartyServiceInfoHandle++) {
                FevString thirdPartyServiceDescription = thirdPartyServiceDescriptionList.get(thirdPartyServiceInfoHandle);
                thirdPartyServiceChoiceList.add(new FevDIChoiceListState.FevChoiceListElement(thirdPartyServiceDescription, thirdPartyServiceInfoHandle));
            }
        }

        return thirdPartyServiceChoiceList;
    }

    @Override
    public FevEditingMessages handleStateEventChoiceListClick(FevParseContext parseContext, FevDIState choiceStateObject, int index) {
        String stateID = choiceStateObject.getID();

        if (stateID.equalsIgnoreCase("serviceChoiceList")) {
            // The clicked index becomes the selection directly, which changes the visible group
            // and the choice list built by getServiceChoiceList on the next read.
            currentThirdPartyService = index;
        } else Log.fatal("Unknown stateID: %s", stateID);

        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevString getNumberValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
        if (stateID.equalsIgnoreCase("portNumber")) {
            // The port is shown padded to five characters with zero characters, so port 25 reads
            // as 00025.
            return new FevString(emailPort).prePadToLength(5,FevChar.ASCII_ZERO);
        }
        else
        {
            Log.fatal("Unknown number entry state id: %s",stateID);
            return null;
        }

    }
    
    @Override
    public FevEditingMessages handleStateEventNumberEntryChange(FevParseContext parseContext, FevDINumberEntryState numberEntryStateObject, int listMemberIndex, int updatedValue, int numberDecimalPlaces) {
        if(numberEntryStateObject.getID().equalsIgnoreCase("portNumber")) {
            // After storing the new port, a full email info is rebuilt from all four current
            // values and added to the collection, so filing sends the port together with the
            // latest texts.
            emailPort = updatedValue;
            
            FevAccountThirdPartyEmailServiceInfo thirdPartyEmailServiceInfo = new FevAccountThirdPartyEmailServiceInfo(emailSMTPServerURLStatefulText.getText(), emailPort, emailSMTPAccountStatefulText.getText(), emailSMTPPasswordStatefulText.getText());

            thirdPartyServicesCollection.add(thirdPartyEmailServiceInfo);
            return FevEditingMessages.NO_MESSAGE;
        }
        else
        {
            Log.fatal("Unknown number entry state id: %s",numberEntryStateObject.getID());
            return FevEditingMessages.NO_MESSAGE;
        }

    }

    @Override
    public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext, String stateID) {
        // The returned objects are the live fields, so the data entry widgets show exactly what
        // the fileable checks compare.
        if (stateID.equalsIgnoreCase("googleTranslationAPIKey"))
            return googleTranslateAPIKeyStatefulText;
        else if(stateID.equalsIgnoreCase("smtpurl"))
            return emailSMTPServerURLStatefulText;
        else if(stateID.equalsIgnoreCase("emailSMTPAccount"))
            return emailSMTPAccountStatefulText;
        else if(stateID.equalsIgnoreCase("emailSMTPPassword"))
            return emailSMTPPasswordStatefulText;
        else {
            Log.fatal("Invalid stateID for getting stateful text: %s", stateID);
            return null;
        }
    }

    @Override
    public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext, FevDIDataEntryState dataEntryStateObject, FevStatefulText statefulText) {
        // These IDs are matched case sensitively with equals, while the other lookups in this
        // class use equalsIgnoreCase.
        if (dataEntryStateObject.getID().equals("googleTranslationAPIKey")) {
            googleTranslateAPIKeyStatefulText = statefulText;

            // The translation info is built from the new key text and added to the collection,
            // which is what fileThirdPartyServiceInfo later sends.
            FevAccountThirdPartyTranslationServiceInfo thirdPartyTranslationServiceInfo = new FevAccountThirdPartyTranslationServiceInfo(googleTranslateAPIKeyStatefulText.getText().toString());

            thirdPartyServicesCollection.add(thirdPartyTranslationServiceInfo);
            return FevEditingMessages.NO_MESSAGE;
        } else if(dataEntryStateObject.getID().equals("smtpurl")) {
            emailSMTPServerURLStatefulText = statefulText;
            
            // Each email field edit rebuilds the info from all four current values, not just the
            // changed one, so the info added last carries every edit made so far.
            FevAccountThirdPartyEmailServiceInfo thirdPartyEmailServiceInfo = new FevAccountThirdPartyEmailServiceInfo(emailSMTPServerURLStatefulText.getText(), emailPort, emailSMTPAccountStatefulText.getText(), emailSMTPPasswordStatefulText.getText());

            thirdPartyServicesCollection.add(thirdPartyEmailServiceInfo);
            return FevEditingMessages.NO_MESSAGE;
            
        } else if(dataEntryStateObject.getID().equals("emailSMTPAccount")) {
            emailSMTPAccountStatefulText = statefulText;

            FevAccountThirdPartyEmailServiceInfo thirdPartyEmailServiceInfo = new FevAccountThirdPartyEmailServiceInfo(emailSMTPServerURLStatefulText.getText(), emailPort, emailSMTPAccountStatefulText.getText(), emailSMTPPasswordStatefulText.getText());

            thirdPartyServicesCollection.add(thirdPartyEmailServiceInfo);
            return FevEditingMessages.NO_MESSAGE;
        } else if(dataEntryStateObject.getID().equals("emailSMTPPassword")) {
            emailSMTPPasswordStatefulText = statefulText;

            FevAccountThirdPartyEmailServiceInfo thirdPartyEmailServiceInfo = new FevAccountThirdPartyEmailServiceInfo(emailSMTPServerURLStatefulText.getText(), emailPort, emailSMTPAccountStatefulText.getText(), emailSMTPPasswordStatefulText.getText());

            thirdPartyServicesCollection.add(thirdPartyEmailServiceInfo);
            return FevEditingMessages.NO_MESSAGE;
        }
        else {
            Log.fatal("Invalid stateID for handling state event text change: %s", dataEntryStateObject.getID());
            return null;
        }
    }

    //Get the settings for what the State Object's edit spec is.
    @Override
    public FevEditSpec getEditSpecFromLayoutableObject(FevParseContext parseContext, String stateID) {
        // All four text fields share the same FevDescriptionEditSpec(false, 40), which matches the
        // label width of 40 set for them in the layout script.
        if (stateID.equalsIgnoreCase("googleTranslationAPIKey"))
            return new FevDescriptionEditSpec(false, 40);
        else if(stateID.equalsIgnoreCase("smtpurl"))
            return new FevDescriptionEditSpec(false, 40);
        else if(stateID.equalsIgnoreCase("emailSMTPAccount"))
            return new FevDescriptionEditSpec(false, 40);
        else if(stateID.equalsIgnoreCase("emailSMTPPassword"))
            return new FevDescriptionEditSpec(false, 40);
        else {
            Log.fatal("Invalid stateID for getting edit spec: %s", stateID);
            return null;
        }
    }

    @Override
    public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
        // Only the ~test~ proxy is answered here, with TEST; every other proxy, including ~account
        // name~ used in the scripts, goes to the superclass.
        if (proxyName.equalsIgnoreCase("~test~")) {
            return new FevString("TEST");
        } else return super.getProxyFromLayoutableObject(parseContext, proxyName);
    }

    @Override
    public FevFont getDynamicFontFromLayoutableObject(FevParseContext parseContext, String stateID) {
        // Every state ID gets the same bold font.
        return FevFont.getFormeverBoldFont();
    }

    //**********************************************************************************************************
    //**********************************************************************************************************
    // MESSAGES
    //**********************************************************************************************************
    //**********************************************************************************************************

    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }

    public static String getMessageLayoutID() {
        // Must equal the layout name in MESSAGE_SCRIPT, since the constructor uses it to find the
        // operation name message.
        return "ThirdPartyServicesOperationMessages";
    }

    //**********************************************************************************************************
    //**********************************************************************************************************
    // HELP
    //**********************************************************************************************************
    //**********************************************************************************************************

    public static String MEMO_SCRIPT_ADMIN_OPERATION_THIRD_PARTY_SERVICES_CONTEXT_HELP = "" +
            "^layout:AdminOperationThirdPartyServicesContextHelpMemo^" +
            "^view:memo^" +
            "^group:body:indent;3:backgroundColor;transparent^\n\n\n" +
            "^group:collapsedGroup^This button displays the third party services operation. \n" +
            "Clicking on this will bring up a screen where you can set\n" +
            "authorization info for third party services for your account: ~account name~\n" +
            "^/group^" +
            "^group:expandedGroup^This is the screen where you can set up third party services.\n" +
            "You can set up Google Translation and email(coming soon)\n" +
            "^/group^" +
            "^/group^" +
            "^/view^" +
            "^/layout^";

    /**
     * Wraps the help memo script in a new FevString on each call; the memo's layout name matches
     * getHelpMemoID.
     */
    public static FevString getStaticAdminOperationThirdPartyServicesContextHelp() {
        return new FevString(MEMO_SCRIPT_ADMIN_OPERATION_THIRD_PARTY_SERVICES_CONTEXT_HELP);
    }

    @Override
    public String getHelpMemoID() {
        // Must match the layout name in the help memo script above so the help memo can be found
        // by this ID.
        return "AdminOperationThirdPartyServicesContextHelpMemo";
    }
}
