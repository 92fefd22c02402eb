/*
 * Lists the account's stored assets from the central database and walks the user through storing a
 * local file as a named account asset. LAYOUT_SCRIPT defines the screen. The layout callbacks
 * below decide which groups show, using whether the asset list has been fetched and the four step
 * flags fileChosen, proceed, uploadApproved and uploadFinished. Choice clicks and the file-chooser
 * callbacks move those flags forward, and reset moves them back. Every server call goes through
 * doAccountAssetOperations. On confirmation, uploadAsset packs metadata and file bytes into a
 * blob, stores it with operation 0, clears the account asset cache and refetches the list.
 */
package com.lanrevel.fevgdi.adminoperations.operations;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.request.central.FevAccountAssetDataCentralRequest;
import com.lanrevel.database.common.request.central.FevAccountAssetID;
import com.lanrevel.database.common.request.central.FevAccountAssetMetaData;
import com.lanrevel.database.common.request.local.management.FevChooseFileLocalRequest;
import com.lanrevel.database.local.assignment.FevMicroManagedAssignment;
import com.lanrevel.fev.blobstuff.FevBlobDB;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.fixed.FevLabelEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.adminoperations.FevAdminOperationsSelector;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.assets.FevAssetCategorization;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIFileChooserState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.io.File;
import java.util.ArrayList;

public class FevAdminOperationOrganizationAssets extends FevAdminOperation {
    /**
     * Width and height, 1200 by 1400, that are combined into EXPANDED_SIZE below.
     */
    public static final int EXPANDED_WIDTH = 1200;
    public static final int EXPANDED_HEIGHT = 1400;
    public static final FevDimension EXPANDED_SIZE = new FevDimension(FevAdminOperationOrganizationAssets.EXPANDED_WIDTH,
            FevAdminOperationOrganizationAssets.EXPANDED_HEIGHT);

    public static final FevPoint EXPANDED_POSITION = new FevPoint(100, 100);

    public static final FevDimension RESTORE_POINT_DESCRIPTION_SIZE = new FevDimension(32, 5);

    private static final int MAXIMUM_ASSETS_PER_LEVEL = 10;

    /**
     * headerGroup is visible only while sectionSelectionState equals SELECTION_STATE_UNSELECTED.
     */
    private static final int SELECTION_STATE_UNSELECTED = 0;
    private static final int SELECTION_STATE_SAVE_ASSET = 1;

    /**
     * Built by setUpParseContext from the local database state and handed out by getParseContext.
     */
    private FevParseContext parseContext;

    private int sectionSelectionState = SELECTION_STATE_UNSELECTED;

    /**
     * Holds the name typed into the assetName data entry. handleStateEventTextChange replaces the
     * whole object. namedAssetExists, uploadAsset and the ~accountAssetName~ proxy all read it. It
     * starts empty, so uploadAsset refuses to store until a name is typed.
     */
    private FevStatefulText accountAssetNameStatefulText = new FevStatefulText(FevString.EMPTY, 0);
    private FevAssetCategorization formKitAssetCategorization;
    /**
     * Stays null until the first fetch. Null versus non-null is what switches the screen between
     * notInitializedGroup and initializedGroup.
     */
    private ArrayList<FevAccountAssetMetaData> accountAssetMetaDataObjects;

    private FevStatefulText assetName = new FevStatefulText(FevString.EMPTY, 0);

    /**
     * Set to FILING_VEMP on each server call and used as the key for both adding and removing the
     * clerk task.
     */
    private FevVemp filingVemp;

    /**
     * The four step flags pick the visible step in order: file chosen, proceed to naming, upload
     * approved, upload finished. reset clears all four together.
     */
    private boolean fileChosen = false;
    private boolean proceed = false;
    private boolean uploadApproved = false;
    private boolean uploadFinished = false;
    private boolean chosenAssetExists;

    /**
     * Set by handleFileSelectedClick and by the chooser callback, and cleared by reset.
     * uploadAsset, getFilePath and the ~chosenFilePath~ proxy read it. The groups that show that
     * proxy appear only after a file has been chosen.
     */
    private File chosenFile;

    /**
     * Markup that drives the screen. The id of each ^group^ block must match a string tested in
     * getGroupVisibilityFromLayoutableObject, and each ~proxy~ is filled by
     * getProxyFromLayoutableObject. Each ^choice^ id is dispatched in handleStateEventChoiceClick
     * and must also be listed in getChoiceValueFromLayoutableObject. The messageDisplay names the
     * layout returned by getMessageLayoutID.
     */
    private static final String LAYOUT_SCRIPT = ""
            + "^layout:AdminOperationOrganizationAssetsLayout^"
            + "^view:init^"
            + "^group:marginGroup:indent;10:backgroundColor;transparent^\n\n "
            + "            ^group:title:fontcolor;Admin Operations Page Header Color:fontsize;3^ACCOUNT ASSETS^/group^"
            + "\n\n\n"
            + "^group:headerGroup^"
            + "\nThis admin operation is to list and create account assets.\n"
            + "Account assets are files that are stored against the account.\n"
            + "The only use at present is to store image files e.g 'logo.png'.\n"
            + "These files can be used on forms and reports to further customize them.\n"
            + "They can also be used for desktop background images.\n"
            + "^/group^"
            + "^group:notInitializedGroup^"
            + "\n\nAccount assets list has not been retrieved from server "
            + "  "
            + "^choice:accountAssetSetup:retrieve account asset list from server^ "
            + "^/group^"
            + "^group:initializedGroup^"
            + "^messageDisplay:adminOperationOrganizationAssetsMessages^"
            + "^group:accountAssetListGroup^"
            + "\n\nThis account has the following assets stored:\n"
            + "~formattedAssetList~ "
            + "^/group^"
            + "^group:noAccountAssetsGroup^"
            + "\n\nThere are NO assets stored for this account. "
            + "^/group^"
            + "^group:fileNotChosenGroup^"
            + "\n\nAsset file to store: "
            + "^fileChooser:assetFileChooser:Choose Account Asset File:<no file chosen>^"
            + "^/group^"
            + "^group:fileChosenGroup^\n"
            + "You have chosen the following file:\n\n"
            + "   ~chosenFilePath~.\n\n "
            + "^choice:proceedWithUpload:proceed with storing the file as an account asset^           ^choice:cancelChosenFile:cancel choice^"
            + "^/group^"
            + "^group:storeFileGroup^\n"
            + "Store the file : ~chosenFilePath~. \n\n"
            + "Name to store the chosen file under: "
            + "^dataEntry:assetName:label^ +\n\n"
            + "^choice:uploadChosenFile:store this file under the given name^                          ^choice:cancelUploadChosenFile:cancel^"
            + "^/group^"
            + "^group:uploadConfirmationGroup^\n\n      File: ~chosenFilePath~ \n"
            + "Asset Name: ~accountAssetName~"
            + "^group:assetAdditionGroup^"
            + "\n\n"
            + "This will ADD A NEW account asset.\n"
            + "^/group^"
            + "^group:assetReplacementGroup^"
            + "\n\n"
            + "This will REPLACE the existing account asset ~accountAssetName~.\n"
            + "^/group^"
            + "\n\n"
            + "^choice:confirmUpload:proceed^ "
            + "^choice:cancelConfirmUpload:cancel^"
            + "^/group^"
            + "^group:fileStoredGroup^"
            + "\n"
            + "Your file has been uploaded under the name: ~accountAssetName~ \n "
            + "^choice:restart:finished^"
            + "^/group^"
            + "^/group^"
            + "^/group^"
            + "^/view^"
            + "^/layout^";

    ////////////////////////////////////////////////////////////////////////////////
	/*
     * MESSAGES
	 */
    ////////////////////////////////////////////////////////////////////////////////

    private static final String MESSAGE_SCRIPT = ""
            + "^layout:AdminOperationOrganizationAssetsMessages^"
            + "^view:messages^"
            + "^message:filing operation name:ACCOUNT ASSETS^"
            + "^message:assetNameMustBeFilledIn:You must give an asset name.^"
            + "^message:problem writing asset:Problem storing asset at Formever Central.^"
            + "^message:problem reading file:There was a problem reading the file.^"
            + "^/view^"
            + "^/layout^";

    ////////////////////////////////////////////////////////////////////////////////
	/*
	 * END MESSAGES
	 */
    ////////////////////////////////////////////////////////////////////////////////

    public FevAdminOperationOrganizationAssets(FevAdminOperationsSelector parent) {
        // The operation's title is looked up under the key "filing operation name" in the message
        // layout, so it comes from MESSAGE_SCRIPT.
        super(parent,
                FevLayoutScriptManager.getMessageText(FevAdminOperationOrganizationAssets.getMessageLayoutID(),
                        "filing operation name"), 1012);

        // Done in the constructor so parseContext is set before any layout callback asks for it.
        setUpParseContext();

        int numberLinesOnFilingDepartment = getSizeInNominalCharacters().getHeight() - 5;
    }

    /**
     * Nothing is prepared up front; the asset list is fetched only when the user clicks the
     * accountAssetSetup choice.
     */
    @Override
    public void doPreOperationSetup() {
    }

    @Override
    protected void setSpecializedExpandedFeatures() {
    }

    /**
     * Nothing is drawn here; all visible content comes from the layout script.
     */
    @Override
    public void paintFevPanel(FevG2D g2D) {

    }


    /**
     * Runs central operation 2 and replaces accountAssetMetaDataObjects with the returned list,
     * always reporting NO_MESSAGE. The first fetch, reset and a finished upload all call it, so
     * the list is refreshed after each of those steps. A null list from the request would bring
     * back notInitializedGroup.
     */
    private FevEditingMessages initializeTheListOfAccountAssets() {

        FevAccountAssetDataCentralRequest accountAssetDataCentralRequest;

        // operation 2 fetches the meta data list of the account's assets
        accountAssetDataCentralRequest =
                doAccountAssetOperations(
                        2,
                        null,
                        null);

        accountAssetMetaDataObjects = accountAssetDataCentralRequest.getMetaDataList();

        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Stores the blob under the ID with operation 0, which serves both adding and replacing. The
     * confirmation step only predicts which one will happen, using namedAssetExists. On success
     * the office's account asset cache is cleared, so later lookups fetch the new contents rather
     * than an older cached copy.
     */
    private FevEditingMessages addOrReplaceAccountAsset(FevAccountAssetID accountAssetID, FevBlobDB asset) {
        FevAccountAssetDataCentralRequest accountAssetDataCentralRequest;

        // operation 0 stores the asset
        accountAssetDataCentralRequest =
                doAccountAssetOperations(
                        0,
                        accountAssetID,
                        asset);

        int operationReturnCode = accountAssetDataCentralRequest.getOperationReturnCode();

        // Only -1 counts as failure; any other return code is treated as success.
        if (operationReturnCode == -1)
            return new FevEditingMessages(getMessageLayoutID(), "problem writing asset");

        // make sure that we don't get an old version of the account asset
        FevLocalMain.getLocalMain().getFevOffice().clearAccountAssetCache();

        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Removes the asset with operation 3, turning a -1 return code into a message under the key
     * "problem deleting asset".
     */
    private FevEditingMessages deleteAsset(FevAccountAssetID accountAssetID) {
        FevAccountAssetDataCentralRequest accountAssetDataCentralRequest;

        // operation 3 deletes the asset
        accountAssetDataCentralRequest =
                doAccountAssetOperations(
                        3,
                        accountAssetID,
                        null);

        int operationReturnCode = accountAssetDataCentralRequest.getOperationReturnCode();

        if (operationReturnCode == -1)
            return new FevEditingMessages(getMessageLayoutID(), "problem deleting asset");

        return FevEditingMessages.NO_MESSAGE;


    }


    /**
     * Runs one blocking round trip for the given operation code; callers use 0 to store, 2 to list
     * and 3 to delete. The order is: register the clerk task, create an assignment against the
     * current DB version, start it, run the request, terminate it, then remove the clerk task. ID
     * and asset may be null when the operation does not need them, as with listing.
     */
    private FevAccountAssetDataCentralRequest doAccountAssetOperations(int operation,
                                                                       FevAccountAssetID accountAssetID,
                                                                       FevBlobDB asset) {

        filingVemp = FevVemp.FILING_VEMP;

        // The task is registered under filingVemp so the removeAssignment call at the end takes
        // down the same entry.
        getFevClerk().assignTask(filingVemp, new FevString("Gets the list of account assets"), false, 1);

        FevMicroManagedAssignment assignment = new FevMicroManagedAssignment(FevLocalMain.getLocalMain().getDBVersion(), FevVemp.ACCOUNT_ASSET_VEMP, new FevString("Perform account asset operations"));


        // The assignment must be started before handleAccountAssetData runs, and it is terminated
        // as soon as the request returns.
        assignment.start();

        FevAccountAssetDataCentralRequest accountAssetDataCentralRequest;

        accountAssetDataCentralRequest = assignment.handleAccountAssetData(accountAssetID, asset, operation);

        assignment.terminate();

        getFevClerk().removeAssignment(filingVemp);

        return accountAssetDataCentralRequest;

    }

    /**
     * Only this callback sets fileChosen. handleFileSelectedClick records the path but does not
     * advance the visible step. A cancelled dialog chooses no file and the step stays as it was.
     */
    public void handleChooseFileAssignmentFinished(FevChooseFileLocalRequest chooseFileLocalRequest) {
        this.chosenFile = chooseFileLocalRequest.getChosenFile();
        // With a file returned, fileNotChosenGroup hides and fileChosenGroup shows once doLayout
        // makes the layout reread the flags.
        this.fileChosen = chosenFile != null;

        // set the cursor back to normal
        FevLocalFrame.setNormalCursor();

        // force the layout to reread the state props
        doLayout();
    }

    /**
     * Scans the fetched list for an entry that is an account asset and whose name equals the typed
     * name. For example, if the list holds "Logo" and the user typed "Logo", it returns true and
     * assetReplacementGroup shows. It iterates the list directly, so it relies on a fetch having
     * happened; its groups sit inside initializedGroup.
     */
    private boolean namedAssetExists() {
        for (FevAccountAssetMetaData accountAssetMetaData : accountAssetMetaDataObjects) {
            if (accountAssetMetaData.isAccountAsset() &&
                    accountAssetMetaData.getAssetName().equals(accountAssetNameStatefulText.getText()))
                return true;
        }

        return false;
    }


    ////////////////////////////////////////////////////////////////////////////////
	/*
	 * Layout Section
	 */
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void setUpParseContext() {
        // Creates a fresh context from the current DB state each time it is called.
        FevDBState dbState = FevLocalMain.getLocalMain().getDBState();

        parseContext = new FevParseContext(dbState);
    }

    @Override
    public FevParseContext getParseContext() {
        return parseContext;
    }

    @Override
    public FevString getLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }

    /**
     * Gives the same script as getLayoutScript without needing an instance.
     */
    public static FevString getStaticLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }

    /**
     * Maps each group id to the current step. For example, after a file is chosen and proceed is
     * clicked (fileChosen and proceed true, uploadApproved false), storeFileGroup shows while
     * fileChosenGroup and the asset list hide. Ids not matched here fall through to the
     * superclass.
     */
    @Override
    public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {

        if (groupID.equalsIgnoreCase("marginGroup"))
            return true;

        if (groupID.equalsIgnoreCase("boldGroup"))
            return true;

        if (groupID.equalsIgnoreCase("headerGroup"))
            return sectionSelectionState == SELECTION_STATE_UNSELECTED;

        if (groupID.equalsIgnoreCase("title"))
            return true;

        // This group and initializedGroup are exact opposites, so exactly one of them shows.
        if (groupID.equalsIgnoreCase("notInitializedGroup"))
            return accountAssetMetaDataObjects == null;

        if (groupID.equalsIgnoreCase("initializedGroup"))
            return accountAssetMetaDataObjects != null;

        // The list hides as soon as proceed is set and stays hidden until reset.
        if (groupID.equalsIgnoreCase("accountAssetListGroup"))
            return accountAssetMetaDataObjects != null &&
                    accountAssetMetaDataObjects.size() > 0 &&
                    !proceed &&
                    !uploadApproved &&
                    !uploadFinished;

        // Unlike the list, this empty-list notice also hides as soon as a file is chosen.
        if (groupID.equalsIgnoreCase("noAccountAssetsGroup"))
            return accountAssetMetaDataObjects != null &&
                    accountAssetMetaDataObjects.size() == 0 &&
                    !fileChosen &&
                    !proceed &&
                    !uploadApproved;

        // Depends on fileChosen alone, so the chooser stays hidden through all later steps.
        if (groupID.equalsIgnoreCase("fileNotChosenGroup"))
            return !fileChosen;

        if (groupID.equalsIgnoreCase("fileChosenGroup"))
            return fileChosen && !proceed && !uploadApproved;

        if (groupID.equalsIgnoreCase("storeFileGroup"))
            return proceed && !uploadApproved;

        if (groupID.equalsIgnoreCase("uploadConfirmationGroup"))
            return uploadApproved && !uploadFinished;

        // This group and the next are re-evaluated from the typed name each time, so editing the
        // name can switch the add or replace wording.
        if (groupID.equalsIgnoreCase("assetAdditionGroup"))
            return !namedAssetExists();

        if (groupID.equalsIgnoreCase("assetReplacementGroup"))
            return namedAssetExists();

        if (groupID.equalsIgnoreCase("fileStoredGroup"))
            return uploadFinished;


        return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
    }

    /**
     * Every choice is a plain button that reports value 0. An id missing from this list logs a
     * fatal error and returns -1.
     */
    @Override
    public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {

        if (stateID.equals("accountAssetSetup"))
            return 0;

        if (stateID.equals("proceedWithUpload"))
            return 0;

        if (stateID.equals("cancelChosenFile"))
            return 0;

        if (stateID.equals("uploadChosenFile"))
            return 0;

        if (stateID.equals("cancelUploadChosenFile"))
            return 0;

        if (stateID.equals("confirmUpload"))
            return 0;

        if (stateID.equals("cancelConfirmUpload"))
            return 0;

        if (stateID.equals("restart"))
            return 0;

        Log.fatal("Unknown state id: %s", stateID);
        return -1;
    }


    /**
     * Dispatches on the clicked choice's id. Forward choices set a single flag. Every cancel
     * choice and restart call reset, which also refetches the list. Only confirmUpload can return
     * a real message, which it passes on from uploadAsset.
     */
    @Override
    public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint) {
        String stateID;

        stateID = choiceStateObject.getID();

        if (stateID.equals("accountAssetSetup")) {
            // get the current account assets from central database
            FevLocalFrame.setWaitCursor();

            try {
                initializeTheListOfAccountAssets();
            } finally {

                FevLocalFrame.setNormalCursor();
            }
        } else if (stateID.equals("proceedWithUpload")) {
            proceed = true;

        } else if (stateID.equals("cancelChosenFile")) {
            reset();
        } else if (stateID.equals("cancelConfirmChosenFile")) {
            reset();
        } else if (stateID.equals("uploadChosenFile")) {
            // The name is not checked here; an empty name is caught only when confirmUpload runs
            // uploadAsset.
            uploadApproved = true;
        } else if (stateID.equals("cancelUploadChosenFile")) {
            reset();
        } else if (stateID.equals("confirmUpload")) {
            return uploadAsset();
        } else if (stateID.equals("cancelConfirmUpload")) {
            reset();
        } else if (stateID.equals("restart")) {
            reset();
        } else {
            Log.fatal("Unknown state ID: %s", stateID);
        }


        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Drops the chosen file and clears all four flags, which returns the screen to the file
     * chooser, then refetches the list. The typed asset name is kept, so it reappears in the next
     * upload.
     */
    private void reset() {
        chosenFile = null;
        fileChosen = false;
        uploadApproved = false;
        uploadFinished = false;
        proceed = false;

        initializeTheListOfAccountAssets();
    }

    /**
     * For example, with the file "/data/images/logo.png" and the name "Logo", it builds an
     * account-level ID from the account name and "Logo". It records "logo.png" as the original
     * file name in the metadata and puts the metadata into a new blob. It then adds the file, read
     * from directory "/data/images", to the blob under the asset name "Logo". Finally it stores
     * the blob and marks the upload finished.
     */
    private FevEditingMessages uploadAsset() {
        // Returning a message leaves every flag unchanged, so the confirmation step stays visible
        // for another try.
        if (accountAssetNameStatefulText.getText().length() == 0)
            return new FevEditingMessages(getMessageLayoutID(), "assetNameMustBeFilledIn");

        // create meta data object
        FevAccountAssetID accountAssetID = FevAccountAssetID.getAccountLevelAccountAssetID(
                FevLocalMain.getLocalMain().getAccountName(),
                accountAssetNameStatefulText.getText());

        FevAccountAssetMetaData accountAssetMetaData = new FevAccountAssetMetaData(accountAssetID, chosenFile.getName());

        // create asset blob
        FevBlobDB assetBlob = new FevBlobDB();

        // and put meta data into it
        accountAssetMetaData.putMetaDataIntoAsset(assetBlob);

        // get the directory of the chosen file
        FevString path = new FevString(chosenFile.getAbsolutePath());
        // addFileByAssetName takes the directory and the file name separately, so the last path
        // component is stripped off here.
        FevString directory = path.stripLastPathComponent();

        // now put the file into the blob
        try {
            assetBlob.addFileByAssetName(
                    directory.toString(),
                    "",
                    chosenFile.getName(),
                    accountAssetNameStatefulText.getText());
        } catch (FevStreamException e) {
            // A read failure stops the upload before any server call, and the flags are left as
            // they were.
            return new FevEditingMessages(getMessageLayoutID(), "problem reading file");
        }

        // store the blob as an account asset
        FevEditingMessages storeMessages = addOrReplaceAccountAsset(accountAssetID, assetBlob);
        // Compared by identity with the NO_MESSAGE sentinel, so any other message object counts as
        // a failure and is passed on.
        if (storeMessages != FevEditingMessages.NO_MESSAGE)
            return storeMessages;

        // This hides the confirmation and shows fileStoredGroup. The refetch that follows puts the
        // new or replaced asset into the list.
        uploadFinished = true;

        // get the current account assets from central database
        initializeTheListOfAccountAssets();

        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Only assetName is backed by stateful text. Any other id logs a fatal error and returns null.
     */
    @Override
    public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext, String stateID) {


        if (stateID.equalsIgnoreCase("assetName"))
            return accountAssetNameStatefulText;

        Log.fatal("Unrecognized state ID In FevAdminOperationSaveRestore : %s", stateID);
        return null;
    }

    @Override
    public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext, FevDIDataEntryState dataEntryStateObject, FevStatefulText statefulText) {
        String stateID = dataEntryStateObject.getID();

        if (stateID.equalsIgnoreCase("assetName")) {
            // Keeps the edited object itself, so the proxies and the upload read the latest text.
            accountAssetNameStatefulText = statefulText;
            return FevEditingMessages.NO_MESSAGE;
        }

        Log.fatal("Unknown data entry state ID: %s", dataEntryStateObject.getID());

        return null;
    }

    @Override
    public FevEditSpec getEditSpecFromLayoutableObject(FevParseContext parseContext, String stateID) {

        // The assetName entry is edited under a FevLabelEditSpec; any other id logs a fatal error.
        if (stateID.equalsIgnoreCase("assetName"))
            return new FevLabelEditSpec();


        Log.fatal("Unknown data entry state ID: %s", stateID);

        return null;
    }

    @Override
    public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {


        if (proxyName.equalsIgnoreCase("~accountAssetName~"))
            return accountAssetNameStatefulText.getText();

        // Builds a two-column table. Each asset name is cut to at most 32 characters and padded
        // with spaces to exactly 32, then followed by two spaces and the original file name,
        // unpadded. For example, "Logo" becomes "Logo" plus 28 spaces plus two spaces plus
        // "logo.png".
        if (proxyName.equalsIgnoreCase("~formattedAssetList~")) {
            FevStringBuilder sb = new FevStringBuilder();

            sb.append("         Asset Name                       Original File Name\n");
            sb.append("--------------------------------  ----------------------------------\n");

            for (FevAccountAssetMetaData metaData : accountAssetMetaDataObjects) {
                FevString assetName = metaData.getAssetName();

                if (assetName.length() > 32)
                    assetName = assetName.substring(0, 32);

                assetName = assetName.postPadToLength(32, FevChar.SPACE);

                sb.append(assetName);
                sb.append("  ");

                String originalFileName = metaData.getOriginalFileName();

                sb.append(originalFileName);

                sb.append("\n");
            }

            return sb.toFevString();
        }

        // Shows the absolute form of the chosen path.
        if (proxyName.equalsIgnoreCase("~chosenFilePath~"))
            return new FevString(chosenFile.getAbsolutePath());

        return super.getProxyFromLayoutableObject(parseContext, proxyName);
    }

    /**
     * The same bold font is returned for every state id.
     */
    @Override
    public FevFont getDynamicFontFromLayoutableObject(FevParseContext parseContext, String stateID) {
        return FevFont.getFormeverBoldFont();
    }

    @Override
    public FevString getFilePath(FevParseContext parseContext, FevDIState diState) {

        // Null when nothing has been chosen; otherwise the chooser shows the absolute path of the
        // current file.
        if (chosenFile == null)
            return null;

        return new FevString(chosenFile.getAbsolutePath());
    }

    @Override
    public FevEditingMessages handleFileSelectedClick(FevDIFileChooserState fileChooserState, FevString filePath) {
        // Wraps the path exactly as given.
        chosenFile = new File(filePath.toString());

        return FevEditingMessages.NO_MESSAGE;
    }

    ////////////////////////////////////////////////////////////////////////////////
	/*
	 * End Layout Section
	 */
    ////////////////////////////////////////////////////////////////////////////////


    ////////////////////////////////////////////////////////////////////////////////
	/*
	 * Messages
	 */
    ////////////////////////////////////////////////////////////////////////////////
    public static String getMessageLayoutID() {
        // Must match the ^layout^ name in MESSAGE_SCRIPT and the messageDisplay in LAYOUT_SCRIPT,
        // because messages are looked up under this id by key.
        return "AdminOperationOrganizationAssetsMessages";
    }

    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }

    ////////////////////////////////////////////////////////////////////////////////
	/*
	 * End Messages
	 */
    ////////////////////////////////////////////////////////////////////////////////


    ////////////////////////////////////////////////////////////////////////////////
	/*
	 * Context Help Screen
	 */
    ////////////////////////////////////////////////////////////////////////////////

    public static String MEMO_SCRIPT_ADMIN_OPERATION_ORGANIZATION_ASSETS_CONTEXT_HELP = ""
            + "^layout:AdminOperationOrganizationAssetsContextHelpMemo^"
            + "^view:memo^"
            + "^group:body:indent;3:backgroundColor;transparent^\n\n\n"
            + "^group:collapsedGroup^\n\n"
            + "This is the account assets admin operation.\n"
            + "Clicking on this button will bring up a form that allows you\n"
            + "to import a file for the account. \n"
            + "This is used to import images for backgrounds, logos etc.\n"
            + "^/group^"
            + "^group:expandedGroup^"
            + "\n\n"
            + "This is the account asset admin operations. \n\n"

            + "You can import a file for your account and supply a name to refer to it.\n"
            + "Image files can be used for backgrounds and to adorn forms and report pages.\n"
            + "\n"
            + "^/group^"
            + "^/group^"
            + "^/view^"
            + "^/layout^";


    /**
     * The memo has collapsedGroup and expandedGroup variants; which one shows is decided outside
     * this code.
     */
    public static FevString getStaticAdminOperationOrganizationAssetsContextHelp() {
        return new FevString(MEMO_SCRIPT_ADMIN_OPERATION_ORGANIZATION_ASSETS_CONTEXT_HELP);
    }

    @Override
    public String getHelpMemoID() {
        // Must match the ^layout^ name of the context help memo script.
        return "AdminOperationOrganizationAssetsContextHelpMemo";
    }

    ////////////////////////////////////////////////////////////////////////////////
	/*
	 * End Context Help
	 */
    ////////////////////////////////////////////////////////////////////////////////

}
