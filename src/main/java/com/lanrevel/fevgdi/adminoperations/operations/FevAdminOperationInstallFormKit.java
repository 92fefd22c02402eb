/*
 * Runs an admin screen that leads the user through four stages: fetch the list of public form
 * kits, pick one, download it, and confirm its installation. LAYOUT_SCRIPT declares the groups,
 * choices and proxies. The layout engine calls back into the visibility, choice, proxy and click
 * methods below, and a handful of boolean flags decide which group shows at each stage. Server
 * requests are started by assigning a clerk task to the filing vemp. Their replies come back
 * through handleManagementRequestFinishedEvent, which clears the waiting flags, halts that task
 * and lays the screen out again. The chosen index into formKitInstanceProperties is shared by the
 * chooser, the description proxies and the download and install steps, so the list must be loaded
 * before any of them runs.
 */
package com.lanrevel.fevgdi.adminoperations.operations;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.request.notification.FevAssignmentNotificationInstallingFormKit;
import com.lanrevel.database.local.assignment.FevClericalAssignment;
import com.lanrevel.fev.blobstuff.FevBlobDB;
import com.lanrevel.fev.formkits.FevFormKitPersistentProperties;
import com.lanrevel.fevgdi.adminoperations.FevAdminOperationsSelector;
import com.lanrevel.fevgdi.clerk.adminoperations.operation.FevAdminOperationClerk;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevManagementRequestFinishedEvent;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.assets.FevAssetCategorization;
import com.lanrevel.fevgdi.layout.assets.FevAssetCategory;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIAssetChooserState;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevproperties.FevInstancePersistentProperties;
import com.lanrevel.localcloud.FevCloudManagementRequest;
import com.lanrevel.localcloud.FevGetPublicFormKitManagementRequest;
import com.lanrevel.localcloud.FevGetPublicFormKitsListManagementRequest;
import com.lanrevel.localcloud.FevLocalCloudManagementServices;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * Each instance keeps the state of one install session in its fields, and every layout callback
 * reads that state to decide what to show.
 */
public class FevAdminOperationInstallFormKit extends FevAdminOperation {
    public static final int EXPANDED_WIDTH = 1200;
    public static final int EXPANDED_HEIGHT = 1400;
    /**
     * Built from the two constants above, so the expanded view is 1200 wide by 1400 high.
     */
    public static final FevDimension EXPANDED_SIZE = new FevDimension(EXPANDED_WIDTH, EXPANDED_HEIGHT);
    public static final FevPoint EXPANDED_POSITION = new FevPoint(100, 100);
    /**
     * Passed to constructAssetCategoryFromInstanceProperties as the per-level limit when the form
     * kit categorization is built.
     */
    private static final int MAXIMUM_ASSETS_PER_LEVEL = 10;
    /**
     * Created by setUpParseContext in the constructor and handed out unchanged by getParseContext.
     */
    private FevParseContext parseContext;

    // Stuff for the formKitAssetChooser
    private FevAssetCategorization formKitAssetCategorization;

    /**
     * Stays null until a list request returns code 0. initializeTheListOfFormKits treats non-null
     * as already fetched, and the proxies and dynamic choice treat null or empty as no kits on the
     * server.
     */
    private ArrayList<FevComplexProperty> formKitInstanceProperties = null;
    /**
     * -1 means no kit is chosen, which hides formKitChosenGroup. The list reply sets it to 0, and
     * the formKitChoice click advances it and wraps it back to 0.
     */
    private int chosenFormKitInstancePropertyIndex = -1;
    /**
     * Index of the kit whose download was last requested. A second download click on the same
     * index skips the server call, and a failed download resets this to -1 so the next click
     * requests again.
     */
    private int lastFormKitInstancePropertyIndexDownloaded = -1;
    /**
     * Set only from a download reply with return code 0.
     */
    private FevBlobDB returnedFormKitBlobDB;
    /**
     * The assignee of the current clerk task; handleManagementRequestFinishedEvent halts the
     * assignment for this vemp after each reply.
     */
    private FevVemp filingVemp;
    /**
     * Set once the list reply arrives, whether it succeeded or not; the cancel choices set it
     * again.
     */
    private boolean formKitsListInitialized = false;
    /**
     * True from the list request until its reply, and shows waitingForFormKitListGroup.
     */
    private boolean waitingForPublicFormKitsList = false;
    /**
     * True from a download request until its reply, and hides the chooser, download and
     * description groups meanwhile.
     */
    private boolean waitingForFormKitDownload = false;
    /**
     * True once kit data is available, either from a successful download or from re-clicking
     * download on the same kit. It shows the install/cancel prompt.
     */
    private boolean waitingForResetToFormKit = false;
    /**
     * True after the user picks install; it swaps the prompt for the final confirmation group.
     */
    private boolean confirmingFormKitInstall = false;

    /**
     * Group names here are resolved by getGroupVisibilityFromLayoutableObject, choice names by the
     * two choice methods, and ~formKitDescription~ and ~formKitName~ by
     * getProxyFromLayoutableObject. Renaming anything here needs the matching string changed
     * there.
     */
    private static final String LAYOUT_SCRIPT = "^layout:AdminOperationInstallFormKitLayout^^view:init^^group:marginGroup:indent;10:backgroundColor;transparent^\n\n         ^group:title:fontcolor;Admin Operations Page Header Color:fontsize;3^INSTALL A FORM KIT^/group^\n\n\n\n\nThis admin operation is used to install a form kit.\n\n     Form Kit- a predefined system. Install it,\n               set up your fiscal calendar,  \n               define your home currency and\n\n       BEFORE INSTALLING A FORM KIT PLEASE MAKE SURE YOU HAVE\n                   THE LATEST VERSION OF FORMEVER\n\n" +
            "^group:notInFormDesignGroup^TO INSTALL A FORM KIT YOU MUST FIRST BE IN FORM DESIGN MODE.\n\nTo enter Form Design Mode please go to the FORM DESIGN operation.\n^/group^^group:inFormDesignGroup^\n\n\n\n^group:initializationGroup^   ^choice:initializeListOfFormKits:Get list of available form kits.^^/group^^group:waitingForFormKitListGroup^\n\n       WAITING TO GET LIST OF FORM KITS FROM SERVER^/group^^group:noFormKitsOnServerGroup^\n\n       THERE ARE NO FORM KITS ON THE SERVER - PLEASE TRY AGAIN LATER^/group^^group:initializedGroup^INSTALL A FORM KIT(a pre-packaged system)\n=========================================" +
            "\n\n^group:formKitChooserGroup^Click to cycle through current form kit choices: ^dynamicChoice:formKitChoice^\n^/group^^group:formKitChosenGroup^^group:formKitDescriptionGroup:indent;2^\nDescription of Form Kit:\n~formKitDescription~^/group^\n\n" +
            "^group:downloadOperationGroup^         ^choice:downloadFormKit:Download this form kit.^^/group^^group:waitingForFormKitDownloadGroup^\n\n       WAITING TO GET FORM KIT DATA FROM SERVER^/group^" +
            "^group:waitingForResetAccountToFormKitGroup^\n\n\nFORM KIT DATA HAS BEEN DOWNLOADED.\n ^choice:installFormKit:INSTALL THIS FORM KIT^                                      ^choice:cancelInstallFormKit:cancel^^/group^^group:confirmInstallFormKitGroup^\n\n\nYou have requested that the form kit ~formKitName~\nbe installed \n\nFORMEVER WILL SHUT DOWN AND RESTART - THIS MAY TAKE A MINUTE.\n\nWhen you renter Formever the form kit will be installed.\n" +
            "To use this form kit you will have to create a fiscal year\nand then choose your home currency.\nOnce that is done you can move to an accounting period\nand start entering data.\n\n\n\n ^choice:actualInstallFormKit:FINAL CONFIRMATION OF FORM KIT INSTALLATION^                                 ^choice:cancelActualInstallFormKit:cancel installation of form kit^^/group^^/group^^/group^^/group^^/group^^/view^^/layout^";

    /**
     * Its layout name equals getMessageLayoutID, and each message key is looked up with
     * getMessageText under that ID elsewhere in this class.
     */
    private static final String MESSAGE_SCRIPT = "^layout:InstallFormKitOperationMessages^^view:messages^" +
            "^message:filing operation name:INSTALL A FORM KIT^" +
            "^message:restore point name already used:We are sorry but there is already a restore point with that name^" +
            "^message:restore point description not filled in:The description has not been entered.^" +
            "^message:problemCreatingRestorePoint:Couldn't create the restore point.^" +
            "^message:problemGettingListOfRestorePoints:Couldn't get the list of restore points for this account.^" +
            "^message:problemGettingListOfFormKits:Couldn't get the list of form kits.^" +
            "^message:problem writing local restore point:problem writing local restore point^" +
            "^message:problem writing cloud backup data:problem saving cloud backup to local machine.^" +
            "^message:problem finding form kit:We couldn't find the form kit specified.^" +
            "^message:noFormKitsFoundChoice:NOT FOUND.^" +
            "^/view^^/layout^";

    /**
     * Passes the superclass the screen title, which is read from the "filing operation name" key
     * of MESSAGE_SCRIPT.
     */
    public FevAdminOperationInstallFormKit(FevAdminOperationsSelector parent) {
        super(parent,
                FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "filing operation name"), 1007);

        // Must run here so getParseContext returns a context built from the DB state current at
        // construction.
        setUpParseContext();
        int numberLinesOnFilingDepartment = getSizeInNominalCharacters().getHeight() - 5;

    }

    @Override
    protected void setSpecializedExpandedFeatures() {}

    @Override
    public void doPreOperationSetup() {}

    /**
     * Paints nothing here; the screen's visible text comes from LAYOUT_SCRIPT through the layout
     * callbacks.
     */
    @Override
    public void paintFevPanel(FevG2D g) {
    }

    /**
     * Starts the asynchronous fetch of the public kit list. The reply arrives later in
     * handleGetPublicFormKitsListReturn, so this method only returns NO_MESSAGE and never reports
     * success or failure itself.
     */
    private FevEditingMessages initializeTheListOfFormKits() {

        // If the list is already there do nothing.
        if (formKitInstanceProperties != null) return FevEditingMessages.NO_MESSAGE;

        // The task is assigned to FILING_VEMP and then looked up by that same assignee, so the
        // assignment fetched on the next lines is the one just created.
        filingVemp = FevVemp.FILING_VEMP;
        getFevClerk().assignTask(filingVemp, new FevString("Gets the list of public form kits"), false, 1);
        FevClericalAssignment assignment = getFevClerk().getAssignmentByAssignee(filingVemp);
        // The clerk is cast to FevAdminOperationClerk, so this operation must run with a clerk of
        // that type. The request targets the current swarm.
        assignment.getPublicFormKitsList((FevAdminOperationClerk) getFevClerk(), FevLocalCloudManagementServices.currentSwarmName());
        // Set before doLayout so the relayout shows waitingForFormKitListGroup and hides
        // initializationGroup.
        waitingForPublicFormKitsList = true;
        doLayout();

        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Searches the loaded list linearly, and the first kit whose name equals formKitName is
     * downloaded. If none match, it returns the "problem finding form kit" message. The list must
     * already be non-null.
     */
    private FevEditingMessages downloadFormKit(FevString formKitName) {
        for (FevComplexProperty instanceProperty : formKitInstanceProperties) {
            if (FevFormKitPersistentProperties.getInstanceNameFromProperty(instanceProperty).equals(formKitName)) {
                return downloadFormKit(instanceProperty);
            }
        }
        return new FevEditingMessages(getMessageLayoutID(), "problem finding form kit");
    }

    /**
     * The wait cursor set here is restored to normal in handleGetPublicFormKitReturn when the
     * download reply arrives.
     */
    private FevEditingMessages downloadFormKit(FevComplexProperty formKitInstanceProperty) {
        // Show the wait cursor while the download is requested
        FevLocalFrame.setWaitCursor();

        FevString formKitName = FevInstancePersistentProperties.getInstanceNameFromProperty(formKitInstanceProperty);
        filingVemp = FevVemp.FILING_VEMP;
        getFevClerk().assignTask(filingVemp, new FevString("Download Form Kit"), false, 1);
        FevClericalAssignment assignment = getFevClerk().getAssignmentByAssignee(filingVemp);
        // The download is requested through the clerk assignment, like the list fetch, so its
        // reply is routed through handleManagementRequestFinishedEvent.
        assignment.getPublicFormKit((FevAdminOperationClerk) getFevClerk(), FevLocalCloudManagementServices.currentSwarmName(), formKitName);
        // Hides the chooser and download groups and shows waitingForFormKitDownloadGroup on the
        // relayout below.
        waitingForFormKitDownload = true;
        doLayout();

        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Fetches the kit directly from the local cloud management services with the URL-encoded name,
     * reads its blob, and sends the blob to the local management process wrapped in an
     * installing-form-kit notification. It changes none of the screen flags.
     */
    private FevEditingMessages installFormKit(FevComplexProperty formKitInstanceProperty) {
        // Show the wait cursor while the install is requested
        FevLocalFrame.setWaitCursor();

        FevString formKitName = FevInstancePersistentProperties.getInstanceNameFromProperty(formKitInstanceProperty);

        // The name is URL-encoded here, whereas downloadFormKit passes it to the clerk as is.
        FevGetPublicFormKitManagementRequest publicFormKitManagementRequest = FevLocalMain.getLocalMain().getFevLocalCloudManagementServices().getPublicFormKit(FevLocalCloudManagementServices.currentSwarmName(), formKitName.encodeForURL());
        FevBlobDB formKitBlobDB = publicFormKitManagementRequest.getFormKitBlobDB();
        FevAssignmentNotificationInstallingFormKit assignmentNotificationInstallingFormKit = new FevAssignmentNotificationInstallingFormKit(formKitBlobDB);
        FevLocalMain.getLocalMain().getLocalManagementProcess().sendAssignmentNotification(assignmentNotificationInstallingFormKit);

        return FevEditingMessages.NO_MESSAGE;
    }


    /**
     * Dispatches a finished request by its handle byte: 87 to the list handler and 88 to the
     * download handler. Handle 105 only logs and then falls through to the halt and relayout with
     * result true. Any other handle logs and returns false before halting or relaying out.
     */
    public boolean handleManagementRequestFinishedEvent(FevManagementRequestFinishedEvent managementRequestFinishedEvent) {
        FevCloudManagementRequest managementRequest = managementRequestFinishedEvent.getRequest();

        byte handle = managementRequest.getHandle();
        boolean result = true;
        switch (handle) {
            case 87: // get public form kits list
                result = handleGetPublicFormKitsListReturn((FevGetPublicFormKitsListManagementRequest) managementRequest);
                break;
            case 88: // get public form kit
                result = handleGetPublicFormKitReturn((FevGetPublicFormKitManagementRequest) managementRequest);
                break;
            case 105: // install public form kit
                Log.fatal("Install public form kit not supported.");
                break;
            default:
                Log.fatal("Unexpected management request: %s", managementRequest.getDescription());
                return false;
        }
        // Ends the clerk task started by initializeTheListOfFormKits or downloadFormKit, and the
        // relayout after it shows the new flag state; a list reply with code 0, for example,
        // returns true after both.
        getFevClerk().haltAssignment(filingVemp);
        doLayout();
        return result;
    }

    /**
     * Clears the waiting flag, marks the list initialized and selects index 0 before checking the
     * return code, so even a failed request leaves the screen past the initialization stage. With
     * the list still null, that shows noFormKitsOnServerGroup. Returns false for any nonzero code.
     */
    private boolean handleGetPublicFormKitsListReturn(FevGetPublicFormKitsListManagementRequest getPublicFormKitsListManagementRequest) {
        waitingForPublicFormKitsList = false;
        setFormKitsListInitialized(true);
        setChosenFormKitInstancePropertyIndex(0);
        // A return code of 0 means the request succeeded
        if (getPublicFormKitsListManagementRequest.getReturnCode() == 0) {
            // On success with, say, three kits, index 0 names the first kit, and initializedGroup,
            // the chooser and the download choice all become visible.
            formKitInstanceProperties = getPublicFormKitsListManagementRequest.getFormKitInstanceProperties();
        } else {
            FevString message = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "problemGettingListOfFormKits");
            // There was a problem - build an error instance property.
            FevComplexProperty errorInstanceProperty = new FevComplexProperty();
            errorInstanceProperty.putPropertyValue(message, new String[]{"ERROR"});
            return false;
        }
        return true;
    }

    /**
     * Restores the cursor set in downloadFormKit and clears the download wait. On return code 0 it
     * stores the blob and moves to the install prompt; otherwise it returns false.
     */
    private boolean handleGetPublicFormKitReturn(FevGetPublicFormKitManagementRequest getPublicFormKitManagementRequest) {
        FevLocalFrame.setNormalCursor();
        waitingForFormKitDownload = false;
        // This flag is set only when the return code is 0; otherwise the blob from the last
        // successful download is kept.
        if (getPublicFormKitManagementRequest.getReturnCode() == 0) {
            waitingForResetToFormKit = true;
            returnedFormKitBlobDB = getPublicFormKitManagementRequest.getFormKitBlobDB();
        } else {
            // Forgets the index recorded at click time, so clicking download on the same kit again
            // sends a fresh request instead of skipping to the prompt.
            lastFormKitInstancePropertyIndexDownloaded = -1;
            return false;
        }
        return true;
    }

    @Override
    protected void setUpParseContext() {
        // The context is tied to the DB state read at this moment from the local main.
        FevDBState dbState = FevLocalMain.getLocalMain().getDBState();
        parseContext = new FevParseContext(dbState);
    }

    @Override
    public FevParseContext getParseContext() {
        return parseContext;
    }

    @Override
    public FevString getLayoutScript() {
        // Each call wraps the constant in a new FevString.
        return new FevString(LAYOUT_SCRIPT);
    }

    public static FevString getStaticLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }

    /**
     * Get the visibility of this group, as that effects both rendering and
     * scrolling help. Unknown groups are passed on to the superclass.
     */
    @Override
    public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {
        // Names not matched below fall through to the superclass.
        if (groupID.equalsIgnoreCase("marginGroup")) {
            return true;
        } else if (groupID.equalsIgnoreCase("title")) {
            return true;
        } else if (groupID.equalsIgnoreCase("initializationGroup")) {
            // The "Get list" choice shows only before the list arrives and while no request is
            // outstanding.
            return !formKitsListInitialized && !waitingForPublicFormKitsList && !waitingForFormKitDownload;
        } else if (groupID.equalsIgnoreCase("noFormKitsOnServerGroup")) {
            return isFormKitListInitializedAndHasNoFormKits();
        } else if (groupID.equalsIgnoreCase("initializedGroup")) {
            return isFormKitListInitializedAndHasActualFormKits();
        } else if (groupID.equalsIgnoreCase("formKitChooserGroup")) {
            // The chooser shares its condition with downloadOperationGroup: a non-empty list and
            // no wait or confirmation in progress. Any pending request or prompt hides both.
            return isFormKitListInitializedAndHasActualFormKits() && !waitingForFormKitDownload && !waitingForResetToFormKit && !waitingForPublicFormKitsList && !confirmingFormKitInstall;
        } else if (groupID.equalsIgnoreCase("downloadOperationGroup")) {
            return isFormKitListInitializedAndHasActualFormKits() && !waitingForFormKitDownload && !waitingForResetToFormKit && !waitingForPublicFormKitsList && !confirmingFormKitInstall;
        } else if (groupID.equalsIgnoreCase("waitingForFormKitDownloadGroup")) {
            return waitingForFormKitDownload;
        } else if (groupID.equalsIgnoreCase("waitingForFormKitListGroup")) {
            return waitingForPublicFormKitsList;
        } else if (groupID.equalsIgnoreCase("waitingForResetAccountToFormKitGroup")) {
            // The install/cancel prompt hides once confirmation starts, so only one of it and
            // confirmInstallFormKitGroup shows at a time.
            return waitingForResetToFormKit && !confirmingFormKitInstall;
        } else if (groupID.equalsIgnoreCase("notInFormDesignGroup")) {
            return !FevLocalMain.getLocalMain().isFormDesignMode();
        } else if (groupID.equalsIgnoreCase("inFormDesignGroup")) {
            return FevLocalMain.getLocalMain().isFormDesignMode();
        } else if (groupID.equalsIgnoreCase("formKitChosenGroup")) {
            // False until the list reply sets the index to 0.
            return getChosenFormKitInstancePropertyIndex() >= 0;
        } else if (groupID.equalsIgnoreCase("installFormKitOperationGroup")) {
            return !FevLocalMain.getLocalMain().isCloudMode();
        } else if (groupID.equalsIgnoreCase("formKitDescriptionGroup")) {
            // The description shows during browsing and after download, but not while waiting for
            // a download or during final confirmation.
            return !confirmingFormKitInstall && !waitingForFormKitDownload;
        } else if (groupID.equalsIgnoreCase("confirmInstallFormKitGroup")) {
            return confirmingFormKitInstall;
        } else {
            // Groups not named above, if any, are decided by the superclass.
            return super.getGroupVisibilityFromLayoutableObject(parseContext,groupID);
        }
    }

    /**
     * This method is called when a choice item layout object is drawn.
     * The return value determines if the choice is displayed as
     * checked or not checked.
     *
     * @return -1 if not checked; anything else will cause the choice
     *               item to be checked.
     */
    @Override
    public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
        // Every known choice reports 0. By the contract above, any value other than -1 counts as
        // checked. Unknown IDs are logged and get -1.
        if (stateID.equals("initializeListOfFormKits")) {
            return 0;
        } else if (stateID.equalsIgnoreCase("downloadFormKit")) {
            return 0;
        } else if (stateID.equalsIgnoreCase("installFormKit")) {
            return 0;
        } else if (stateID.equalsIgnoreCase("cancelInstallFormKit")) {
            return 0;
        } else if (stateID.equalsIgnoreCase("actualInstallFormKit")) {
            return 0;
        } else if (stateID.equalsIgnoreCase("cancelActualInstallFormKit")) {
            return 0;
        } else {
            Log.fatal("Unknown state id: %s", stateID);
        }
        return -1;
    }

    /**
     * This is called by a choice state object when it is clicked on. The
     * operation handles the choice. It is given the state object and the
     * location inside the viewer where it was clicked.
     */
    @Override
    public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint) {
        // Each branch only adjusts fields or starts a request; the screen shows the new state on
        // the next layout pass.
        String stateID = choiceStateObject.getID();
        if (stateID.equals("initializeListOfFormKits")) {
            initializeTheListOfFormKits();
        } else if (stateID.equalsIgnoreCase("downloadFormKit")) {
            // Starts at -1 against a chosen index of 0, so the first click always downloads. If
            // kit 2 was downloaded, the user cancelled, and then clicked download on kit 2 again,
            // this branch goes straight to the install prompt without a server call.
            if (getChosenFormKitInstancePropertyIndex() == lastFormKitInstancePropertyIndexDownloaded) {
                waitingForFormKitDownload = false;
                waitingForResetToFormKit = true;
            } else {
                FevString formKitName = FevInstancePersistentProperties.getInstanceNameFromProperty(formKitInstanceProperties.get(getChosenFormKitInstancePropertyIndex()));
                downloadFormKit(formKitName);
                // Recorded right after the request is sent; if the reply fails,
                // handleGetPublicFormKitReturn resets it to -1.
                lastFormKitInstancePropertyIndexDownloaded = getChosenFormKitInstancePropertyIndex();
            }
        } else if (stateID.equalsIgnoreCase("installFormKit")) {
            // Swaps the install/cancel prompt for the final confirmation group.
            confirmingFormKitInstall = true;
        } else if (stateID.equalsIgnoreCase("cancelInstallFormKit")) {
            // Returns to browsing: with both flags false and the list still initialized, the
            // chooser and download groups become visible again.
            confirmingFormKitInstall = false;
            waitingForResetToFormKit = false;
            setFormKitsListInitialized(true);
        } else if (stateID.equalsIgnoreCase("actualInstallFormKit")) {
            // Installs the kit at the current chosen index, which must be valid in the loaded
            // list.
            FevComplexProperty chosenFormKitProperty = formKitInstanceProperties.get(getChosenFormKitInstancePropertyIndex());
            installFormKit(chosenFormKitProperty);
        } else if (stateID.equalsIgnoreCase("cancelActualInstallFormKit")) {
            // Leaves the final confirmation and also drops the install prompt, so the user is back
            // at the chooser.
            waitingForResetToFormKit = false;
            setFormKitsListInitialized(true);
            confirmingFormKitInstall = false;
        } else if (stateID.equalsIgnoreCase("formKitChoice")) {
            // Cycle to the next form kit, wrapping around at the end
            setChosenFormKitInstancePropertyIndex(getChosenFormKitInstancePropertyIndex()+1);
            // Wraps to the first kit: with three kits and index 2, the increment gives 3, which is
            // not below size, so the index becomes 0.
            if (getChosenFormKitInstancePropertyIndex() >= formKitInstanceProperties.size()) {
                setChosenFormKitInstancePropertyIndex(0);
            }
        }else {
            // Unknown choice IDs are logged, and the method still returns NO_MESSAGE.
            Log.fatal("Unknown state ID: %s", stateID);
        }
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevString getDynamicChoiceTextFromLayoutableObject(FevParseContext parseContext, String stateID) {
        // Supplies the label of the cycling chooser: the chosen kit's name, or the
        // "noFormKitsFoundChoice" message when the list is null or empty.
        if (stateID.equalsIgnoreCase("formKitChoice")) {
            if (formKitInstanceProperties == null || formKitInstanceProperties.size() == 0) {
                return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "noFormKitsFoundChoice");
            }
            // Relies on the chosen index being within the list, which the list reply and the
            // wraparound in the click handler keep.
            FevComplexProperty chosenFormKitInstanceProperty = formKitInstanceProperties.get(getChosenFormKitInstancePropertyIndex());
            return FevInstancePersistentProperties.getInstanceNameFromProperty(chosenFormKitInstanceProperty);
        } else {
            Log.fatal("Unknown stateID for getting dynamic choice text: %s", stateID);
            return null;
        }
    }

    /**
     * A chooser was clicked and we need to supply an AssetCategorization object for it.
     * The categorization is built once from the form kit instance properties.
     */
    @Override
    public FevAssetCategorization getAssetCategorization(FevParseContext parseContext, FevDIAssetChooserState assetChooserState) {
        // Built on the first request from the current list and cached in the field, so later calls
        // return the same categorization object.
        String stateID = assetChooserState.getID();
        if (stateID.equalsIgnoreCase("formKitAssetChooser")) {
            if (formKitAssetCategorization == null) {
                formKitAssetCategorization = FevAssetCategorization.constructAssetCategoryFromInstanceProperties(formKitInstanceProperties, MAXIMUM_ASSETS_PER_LEVEL);
            }
            return formKitAssetCategorization;
        } else {
            Log.fatal("Unknown returnedAsset chooser state ID: %s", stateID);
        }
        return null;
    }

    /**
     * Handle the event where the user clicked on an asset in a chooser.
     */
    @Override
    public FevEditingMessages handleAssetSelectedClick(FevParseContext parseContext, FevDIAssetChooserState assetChooserState, int assetID) {
        String stateID = assetChooserState.getID();
        if (stateID.equalsIgnoreCase("formKitAssetChooser")) {
            // First find the one that was clicked on...
            FevAssetCategory clickedAssetCategory = formKitAssetCategorization.getAssetCategoryByAssetID(assetID);
            if (clickedAssetCategory == null) {
                // No category matched, so the top level categorization itself was selected.
                formKitAssetCategorization.setSelected(true);
            } else {
                // Turn off the old one.
                formKitAssetCategorization.turnOffSelectedCategorization();
                // The previous selection is cleared first, so only the clicked category ends up
                // selected.
                clickedAssetCategory.setSelected(true);
            }
        } else {
            // Unknown chooser IDs are logged and the click is ignored.
            Log.fatal("Unknown returnedAsset chooser state ID: %s", stateID);
        }
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Get the text value of a proxy. The proxy name starts and ends with "~".
     */
    @Override
    public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
        // Both proxies read the kit at the chosen index, and they return fixed placeholder text
        // when the list is null or empty.
        if (proxyName.equalsIgnoreCase("~formKitDescription~")) {
            if (formKitInstanceProperties == null || formKitInstanceProperties.size() == 0) {
                return new FevString("NO FORM KIT ON SERVER");
            }
            FevComplexProperty selectedFormKitInstanceProperty = formKitInstanceProperties.get(getChosenFormKitInstancePropertyIndex());
            return FevInstancePersistentProperties.getInstanceDescriptionTextFromProperty(selectedFormKitInstanceProperty);
        } else if (proxyName.equalsIgnoreCase("~formKitName~")) {
            if (formKitInstanceProperties == null || formKitInstanceProperties.size() == 0) {
                return new FevString("<NONE>");
            }
            FevComplexProperty selectedFormKitInstanceProperty = formKitInstanceProperties.get(getChosenFormKitInstancePropertyIndex());
            return FevInstancePersistentProperties.getInstanceNameFromProperty(selectedFormKitInstanceProperty);
        } else {
            // Proxies other than the two names above go to the superclass.
            return super.getProxyFromLayoutableObject(parseContext, proxyName);
        }
    }

    /**
     * Must equal the layout name declared at the head of MESSAGE_SCRIPT, because every message key
     * lookup in this class goes through this ID.
     */
    public static String getMessageLayoutID() {
        return "InstallFormKitOperationMessages";
    }

    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }

    /**
     * Its layout name matches the ID returned by getHelpMemoID. The collapsedGroup and
     * expandedGroup sections hold the short and long help text.
     */
    public static String MEMO_SCRIPT_ADMIN_OPERATION_INSTALL_FORM_KIT_CONTEXT_HELP =
            "^layout:AdminOperationInstallFormKitContextHelpMemo^^view:memo^^group:body:indent;3:backgroundColor;transparent^\n\n\n^group:collapsedGroup^\n" +
                    "This admin operation allows you to install a Form Kit or a sample system. \n\n" +
                    "A form kit is a pre-done system. \n" +
                    "All you have to do is load the form kit, then specify your fiscal year and home currency.\n" +
                    "You can then start entering data and running reports. \n" +
                    "\n^/group^"+
                    "^group:expandedGroup^This is the screen where you can install a form kit. You specify a form kit\n" +
                    "by choosing it from a hierarchy of kits arranged in various categories.\n" +
                    "More form kits will be added as we produce them.\n" +
                    "^/group^^/group^^/view^^/layout^";

    public static FevString getStaticAdminOperationInstallFormKitContextHelp() {
        return new FevString(MEMO_SCRIPT_ADMIN_OPERATION_INSTALL_FORM_KIT_CONTEXT_HELP);
    }

    @Override
    public String getHelpMemoID() {
        // Must stay equal to the layout name in
        // MEMO_SCRIPT_ADMIN_OPERATION_INSTALL_FORM_KIT_CONTEXT_HELP.
        return "AdminOperationInstallFormKitContextHelpMemo";
    }

    public int getChosenFormKitInstancePropertyIndex() {
        return chosenFormKitInstancePropertyIndex;
    }

    public void setChosenFormKitInstancePropertyIndex(int chosenFormKitInstancePropertyIndex) {
        this.chosenFormKitInstancePropertyIndex = chosenFormKitInstancePropertyIndex;
    }

    /**
     * True only after the list reply, when the list holds at least one kit. It is the gate for
     * initializedGroup, the chooser and the download choice.
     */
    public boolean isFormKitListInitializedAndHasActualFormKits() {
        return formKitsListInitialized && formKitInstanceProperties !=null && formKitInstanceProperties.size() >0;
    }

    /**
     * Once the list is initialized, exactly one of this and the method above is true. Before that,
     * both are false.
     */
    public boolean isFormKitListInitializedAndHasNoFormKits() {
        return formKitsListInitialized && (formKitInstanceProperties ==null || formKitInstanceProperties.size() ==0);
    }

    public void setFormKitsListInitialized(boolean formKitsListInitialized) {
        this.formKitsListInitialized = formKitsListInitialized;
    }
}
