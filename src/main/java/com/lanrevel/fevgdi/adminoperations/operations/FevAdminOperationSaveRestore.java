/*
 * Runs an admin screen where, in form design mode, the user can save the account database as a
 * named restore point, pick an earlier restore point to restore to, or download the cloud account
 * into a local restore point. The layout script holds the groups, choices and entry fields. The
 * framework calls the view and event service methods below to decide which groups show, to bind
 * entry fields to the held stateful texts and to report choice clicks. Choosing a section sets
 * sectionSelectionState and sends a restore point list request through the clerk under the filing
 * vemp. A waiting flag then hides the normal content until handleManagementRequestFinishedEvent
 * routes the reply by its request handle, clears the flag, halts the assignment and lays the
 * screen out again.
 */
package com.lanrevel.fevgdi.adminoperations.operations;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.local.assignment.FevClericalAssignment;
import com.lanrevel.fev.blobstuff.FevBlobDB;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevMultiLineTextEditSpec;
import com.lanrevel.fev.editor.editspec.fixed.FevFileSystemObjectEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulAttributedText;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.adminoperations.FevAdminOperationsSelector;
import com.lanrevel.fevgdi.clerk.adminoperations.operation.FevAdminOperationClerk;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevManagementRequestFinishedEvent;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.assets.FevAssetCategorization;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDINoteDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.list.FevDIListState;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevproperties.FevInstancePersistentProperties;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.localcloud.FevChangeAccountToRestorePointManagementRequest;
import com.lanrevel.localcloud.FevCloudManagementRequest;
import com.lanrevel.localcloud.FevCreateRestorePointManagementRequest;
import com.lanrevel.localcloud.FevGetAccountRestorePointManagementRequest;
import com.lanrevel.localcloud.FevGetAccountRestorePointsListManagementRequest;
import com.lanrevel.localcloud.FevLocalCloudManagementServices;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Holds UI state that is shared between layout callbacks and the replies to asynchronous
 * management requests. The selection state, the waiting flags and the restore point list together
 * decide which layout groups are visible.
 */
public class FevAdminOperationSaveRestore extends FevAdminOperation
{
	//=============================================================================
	//CLASS CONSTANTS
	

	public static final int EXPANDED_WIDTH = 1200;
	public static final int EXPANDED_HEIGHT = 1400;
	/**
	 * Packs the expanded width of 1200 and height of 1400 into one dimension.
	 */
	public static final FevDimension EXPANDED_SIZE = new FevDimension(EXPANDED_WIDTH, EXPANDED_HEIGHT);
	public static final FevPoint EXPANDED_POSITION = new FevPoint(100, 100);

	/**
	 * Used by getEditSpecFromLayoutableObject for both description fields, as width 32 and height
	 * 5.
	 */
	public static final FevDimension RESTORE_POINT_DESCRIPTION_SIZE = new FevDimension(32, 5);
	
	private static final int MAXIMUM_ASSETS_PER_LEVEL = 10;
	
	/**
	 * Section codes kept in sectionSelectionState. Each section group in
	 * getGroupVisibilityFromLayoutableObject compares against exactly one of them.
	 */
	private static final int SELECTION_STATE_UNSELECTED = 0;
	private static final int SELECTION_STATE_SAVE_RESTORE_POINT = 1;
	private static final int SELECTION_STATE_RESTORE_TO_RESTORE_POINT = 2;
	private static final int SELECTION_STATE_INSTALL_FORM_KIT = 3;
	private static final int SELECTION_STATE_BACKUP_CLOUD_DATA = 4;
	
	//=============================================================================
	//INSTANCE VARIABLES

	private FevParseContext parseContext;
	
	/**
	 * Starts unselected, so the header and the operation choices show first. Cancel, "do another
	 * operation" and the return choices set it back to this value.
	 */
	private int sectionSelectionState = SELECTION_STATE_UNSELECTED;;
	
	/**
	 * Set only by handleGetAccountRestorePointReturn, and only while the restore section is
	 * selected.
	 */
	private FevBlobDB returnedRestorePointBlobDB;
	
	/**
	 * Replaced by the editor's object in handleStateEventTextChange. It is read for the duplicate
	 * name check, for creating a restore point, for restoring, and for the ~restorePointName~
	 * proxy.
	 */
	private FevStatefulText restorePointNameStatefulText = new FevStatefulText(FevString.EMPTY, 0);

	/**
	 * Built in the constructor, because its edit spec comes from getEditSpecFromLayoutableObject.
	 */
	private FevStatefulAttributedText restorePointDescriptionStatefulText;
	
	/**
	 * Set true once createRestorePoint returns no error, which happens as soon as the request is
	 * sent. That swaps the in-progress group for the finished group. A failed create reply or "do
	 * another operation" sets it false again.
	 */
	private boolean restorePointSaveFinished = false;
	
	/**
	 * Null until a list reply succeeds, and nulled again after a successful create, so choosing a
	 * section fetches it again. While it is null, saving reports a list problem and the list shows
	 * zero items.
	 */
	private ArrayList<FevRestorePoint> restorePoints;

	private FevAssetCategorization formKitAssetCategorization;
	private ArrayList<FevComplexProperty> formKitInstanceProperties;
	private FevBlobDB returnedFormKitBlobDB;	

	/**
	 * Name and description entry state for the cloud backup section, bound by the stateful text
	 * lookups and replaced on edits like the restore point fields.
	 */
	private FevStatefulText cloudBackupNameStatefulText = new FevStatefulText(FevString.EMPTY, 0);
	private FevStatefulAttributedText cloudBackupDescriptionStatefulText;

	/**
	 * Assignee for every clerk task this screen starts. handleManagementRequestFinishedEvent halts
	 * its assignment after each known reply.
	 */
	private FevVemp filingVemp;
	
	/**
	 * Each flag is set when its request is sent and cleared by the matching reply handler. While
	 * any of them is true, isWaiting hides notWaitingGroup and the matching waiting group shows
	 * instead.
	 */
	private boolean waitingForRestorePointList = false;
	private boolean waitingForRestorePointCreation = false;
	private boolean waitingForResetToRestorePoint = false;
	
	private boolean waitingForDownloadingBackupData = false;

	/*-------------------------------------------------------------------------------
	The id of this layout is: AdminOperationSaveRestoreLayout
	-------------------------------------------------------------------------------*/
	private static final String LAYOUT_SCRIPT =

	"^layout:AdminOperationSaveRestoreLayout^"
	+"^view:init^"
	+"^group:marginGroup:indent;10:backgroundColor;transparent^"

	+"^group:notWaitingGroup^\n\n             "
	+"^group:title:fontcolor;Admin Operations Page Header Color:fontsize;3^SAVE AND RESTORE^/group^\n\n\n"
	
	+"^group:headerGroup^\n"
	+"This admin operation is used to create a restore point,\n"
	+"restore to a restore point, or do a local backup from the cloud.\n"

	+"\n\n     "
	+"Restore Point - a snapshot of your system that\n                     you can save and later restore to\n"

	+"\n"
	+"^/group^"



	//-------------------------------------------------------------------------------
	+"^group:notInFormDesignGroup^"		

	+"TO DO ANY OF THESE OPERATIONS YOU MUST FIRST BE IN FORM DESIGN MODE.\n\n"
	+"To enter Form Design Mode please go to the FORM DESIGN operation.\n"

	+"^/group^"


	//-------------------------------------------------------------------------------
	+"^group:inFormDesignGroup^"		

	+"^group:showOperationsGroup^\n\n"
	+"^choice:saveRestorePointSection:SAVE CURRENT DATABASE AS RESTORE POINT^ \n\n"
	+"^choice:restoreToRestorePointSection:RESTORE DATABASE TO PREVIOUSLY SAVED RESTORE POINT^ "
	+"^/group^"

//--------------------------------------------------
	+"\n\n\n\n^group:saveRestorePointGroup^"		
	+"^group:offerCancellationGroup^"
	+"Create restore point:\n"
	+"  ^choice:returnFromRestorePointSave:Cancel^"
	+"\n^/group^"
	+"\n^messageDisplay:saveRestorePointMessages^\n"
	+"^group:saveRestorePointInProgressGroup^"
	+"  Restore point name: ^DataEntry:restorePointName:label:prompt;<enter restore point name>^\n\n"

	+"  Description:        ^noteEntry:restorePointDescription:5;20:prompt;<enter restore point description>^\n\n"
	+"  ^choice:saveRestorePoint:Save current database as a restore point^"


	+"^/group^"

	//--------------------------------------------------
	+"^group:saveRestorePointFinishedGroup^\n"
	+"RESTORE POINT \"~restorePointName~\" SAVED\n"	
	+"  ^choice:do another operation:do another operation^"
	+"^/group^"
	
	+"^/group^"


//--------------------------------------------------
	+"^group:restoreRestorePointGroup^"
	+"^group:restorePointChoiceGroup^"
	+"Restore your system to a previously saved restore point:\n"
	+"  ^choice:returnFromRestorePointRestore:Cancel^\n"
	+"^list:restorePointList^"
	+"^beforeFirst^ \n\n                     RESTORE POINTS    \n^/beforeFirst^"

	+"^each^\n"
	+"^ListItem^"
	+"^/each^"
	+"^/list^"
	+"^/group^"
	+"^group:restorePointConfirmGroup^"	

	+"^/group^"
	+"^/group^"

//--------------------------------------------------
	+"^group:backupCloudDataGroup^"
	+"  ^DataEntry:cloudBackupName:label:prompt;<enter restore point name>^\n\n"
	+"  ^noteEntry:cloudBackupDescription:5;30:prompt;<enter restore point name>^\n\n"
	+"  ^choice:backupCloudData:Backup your cloud data^"
	+"^/group^"


	+"^/group^"
//--------------------------------------------------
	+"^/group^"
	+"^group:waitingForRestorePointsListGroup^\n\n\n"
	+"WAITING TO GET LIST OF RESTORE POINTS FROM SERVER"
	+"^/group^"

//--------------------------------------------------
	+"^group:waitingForCreateRestorePointGroup^\n\n\n"
	+"WAITING TO CREATE AN ACCOUNT RESTORE POINT ON SERVER"
	+"^/group^"

//--------------------------------------------------
	+"^group:waitingForResetToRestorePointGroup^\n\n\n"
	+"WAITING TO RESET TO AN ACCOUNT RESTORE POINT ON SERVER"
	+"^/group^"



	+"^/group^"
	
	+"^/view^"
	+"^/layout^";



	/**
	 * Message keys are looked up by exact text through FevEditingMessages(getMessageLayoutID(),
	 * key), so a key such as "restore point description not filled in" must match character for
	 * character, spaces included.
	 */
	private static final String MESSAGE_SCRIPT =

	"^layout:AdminOperationsSaveRestoreMessages^"
	+"^view:messages^"

	+"^message:filing operation name:SAVE AND RESTORE^"
	+"^message:restore point name already used:We are sorry but there is already a restore point with that name^"
	+"^message:restore point description not filled in:The description has not been entered.^"
	+"^message:problemCreatingRestorePoint:Couldn't create the restore point.^"
	+"^message:problemGettingListOfRestorePoints:Couldn't get the list of restore points for this account.^"
	+"^message:problem writing local restore point:problem writing local restore point^"
	+"^message:problem writing cloud backup data:problem saving cloud backup to local machine.^"

	+"^/view^"
	+"^/layout^";

	
	
	//=============================================================================
	//CLASS METHODS
	
	public FevAdminOperationSaveRestore(final FevAdminOperationsSelector parent)
	{
		// The operation's display name is read from the message script under the key "filing
		// operation name".
		super(parent, FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "filing operation name"), 
			1005);
		

		// Passes a null parse context. That works during construction because the lookup ignores
		// the context and this branch reads only the static size constant, giving a 32 by 5
		// multi-line spec.
		restorePointDescriptionStatefulText = new FevStatefulAttributedText(FevString.EMPTY, FevFont.getDefaultFont(), 0,
			(FevMultiLineTextEditSpec)getEditSpecFromLayoutableObject(null, "restorePointDescription"), 
			0);

		cloudBackupDescriptionStatefulText = new FevStatefulAttributedText(FevString.EMPTY, FevFont.getDefaultFont(), 0,
			(FevMultiLineTextEditSpec)getEditSpecFromLayoutableObject(null, "cloudBackupDescription"), 
			0);
		
		// getParseContext returns the context built here.
		setUpParseContext();
		
		final int numberLinesOnFilingDepartment = getSizeInNominalCharacters().getHeight() - 5;
	}


	/**
	 * True while any of the list, create or reset requests is pending. Used only for
	 * notWaitingGroup visibility.
	 */
	private boolean isWaiting()
	{
		return waitingForRestorePointList || waitingForRestorePointCreation || waitingForResetToRestorePoint;
	}

	@Override
	public void doPreOperationSetup()
	{	
	}

	@Override
	protected void setSpecializedExpandedFeatures()
	{
	}

	@Override
	public void paintFevPanel(FevG2D evPainter)
	{	
	}


	/**
	 * Linear scan using equals on each restore point's name. It needs restorePoints to be
	 * non-null, which the saveRestorePoint branch checks before calling.
	 */
	private boolean doesRestorePointNameExist(FevString restorePointName)
	{
		for(FevRestorePoint restorePoint : restorePoints)
		{
			if(restorePoint.getRestorePointName().equals(restorePointName))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Runs synchronously, unlike the clerk requests. It downloads the whole account as a pair of
	 * data and return code, then writes the data locally as a restore point. A cloud error or a
	 * stream failure is turned into an editing message for the caller to show.
	 */
	private FevEditingMessages backupCloudData(FevString cloudBackupName, FevString cloudBackupDescription)
	{
		FevComplexProperty restorePointInstanceProperties = new FevComplexProperty();
		FevInstancePersistentProperties.setCreationDateTimeIntoProperty(restorePointInstanceProperties);
		FevInstancePersistentProperties.setInstanceNameIntoProperty(restorePointInstanceProperties, cloudBackupName.encodeForURL());
		FevInstancePersistentProperties.setInstanceDescriptionTextIntoProperty(restorePointInstanceProperties, cloudBackupDescription);
	
		FevPair<FevBlobDB, Integer> returnInfo = FevLocalMain.getLocalMain().getFevLocalCloudManagementServices().downloadAccount(
			FevLocalMain.getLocalMain().getAccountName());
	
		FevBlobDB accountData = returnInfo.getFirst();
		final int returnCode = returnInfo.getSecond().intValue();
		

		// Any nonzero code counts as failure, and its text comes from the cloud request status
		// table. Example: a code of 3 returns getReturnStatusMessage(3) and nothing is written.
		if(returnCode != 0)
		{
			return new FevEditingMessages(FevCloudManagementRequest.getReturnStatusMessage(returnCode));
		}
		
		try {
			// Stored under the account name and the URL-encoded backup name, the same encoding
			// that restore point names get in their instance properties.
			accountData.writeAsRestorePoint(FevLocalMain.getLocalMain().getAccountName(),
				cloudBackupName.encodeForURL());

		} catch (FevStreamException e) {
			return new FevEditingMessages(getMessageLayoutID(), "problem writing cloud backup data");
		}

		return FevEditingMessages.NO_MESSAGE;
	}

	/**
	 * Collapses every entry in the loaded list. It needs restorePoints to be non-null.
	 */
	public void contractRestorePoints()
	{
		for(FevRestorePoint restorePoint : restorePoints)
		{
			restorePoint.setExpanded(false);
		}
	}

	/**
	 * Packs the creation time, the URL-encoded name and the description into instance properties,
	 * then sends the create request. The overload below always returns NO_MESSAGE, so
	 * restorePointSaveFinished becomes true at send time. handleCreateAccountRestorePointReturn
	 * clears it if the server reports failure.
	 */
	private FevEditingMessages createRestorePoint(FevString restorePointName, FevString restorePointDescription)
	{
		FevComplexProperty restorePointInstanceProperties = new FevComplexProperty("RESTORE POINT PROPERTIES");
		FevInstancePersistentProperties.setCreationDateTimeIntoProperty(restorePointInstanceProperties);
		FevInstancePersistentProperties.setInstanceNameIntoProperty(restorePointInstanceProperties, restorePointName.encodeForURL());
		FevInstancePersistentProperties.setInstanceDescriptionTextIntoProperty(restorePointInstanceProperties, restorePointDescription);

		FevEditingMessages editingMessages = FevEditingMessages.NO_MESSAGE;

		editingMessages = createRestorePoint(restorePointInstanceProperties);
		restorePointSaveFinished = ! editingMessages.hasError();
		
		return editingMessages;
	}

	/**
	 * Assigns a task to the filing vemp before fetching that vemp's assignment, so the lookup
	 * finds the new task. Setting the waiting flag afterwards shows the create waiting group until
	 * the reply arrives with handle 104.
	 */
	private FevEditingMessages createRestorePoint(FevComplexProperty restorePointInstanceProperties)
	{	
		filingVemp = FevVemp.FILING_VEMP;
	
		getFevClerk().assignTask(filingVemp, new FevString("Create restore point"), false, 1);
	
		FevClericalAssignment assignment = getFevClerk().getAssignmentByAssignee(filingVemp);
		
		assignment.createAccountRestorePoint((FevAdminOperationClerk)getFevClerk(), FevLocalMain.getLocalMain().getAccountName(), 
			restorePointInstanceProperties);	
		
		waitingForRestorePointCreation = true;
		
		return FevEditingMessages.NO_MESSAGE;
	}

	/**
	 * Same clerk pattern as the create request. The reply arrives with handle 102 and fills
	 * restorePoints in handleGetAccountRestorePointsListReturn.
	 */
	private FevEditingMessages initializeTheListOfRestorePoints()
	{
		filingVemp = FevVemp.FILING_VEMP;
	
		getFevClerk().assignTask(filingVemp, new FevString("Gets the list of public form kits"), false, 1);
	
		FevClericalAssignment assignment = getFevClerk().getAssignmentByAssignee(filingVemp);
		assignment.getAccountRestorePointList((FevAdminOperationClerk)getFevClerk(), FevLocalMain.getLocalMain().getAccountName());	
		
		waitingForRestorePointList = true;	
		
		return FevEditingMessages.NO_MESSAGE;
	}

	/**
	 * Chooses the cloud or the local path from the main application's mode. The local path returns
	 * NO_MESSAGE.
	 */
	private FevEditingMessages restoreFromRestorePoint(FevString restorePointName)
	{
		if(FevLocalMain.getLocalMain().isCloudMode())
		{
			return restoreCloudAccountFromRestorePoint(restorePointName);
		}
		else
		{
			return restoreLocalAccountFromRestorePoint(restorePointName);
		}
	}

	private FevEditingMessages restoreLocalAccountFromRestorePoint(FevString restorePointName)
	{	
		return FevEditingMessages.NO_MESSAGE;
	}

	/**
	 * Reads the return code straight from the returned request object. Zero means success and
	 * gives no message; any other code becomes its status message.
	 */
	private FevEditingMessages restoreCloudAccountFromRestorePoint(FevString restorePointName)
	{
		FevLocalCloudManagementServices localCloudManagementServices = FevLocalMain.getLocalMain().getFevLocalCloudManagementServices();
		

		FevChangeAccountToRestorePointManagementRequest changeAccountToRestorePointManagementRequest = localCloudManagementServices.
			changeAccountToRestorePoint(FevLocalMain.getLocalMain().getAccountName(), restorePointName);

		final int returnCode = changeAccountToRestorePointManagementRequest.getReturnCode();
		
		if(returnCode == 0)
		{
			return FevEditingMessages.NO_MESSAGE;
		}
		
		FevString returnMessage = FevCloudManagementRequest.getReturnStatusMessage(returnCode);
		
		return new FevEditingMessages(returnMessage);
	}
	
	/**
	 * Dispatches on the request handle byte. For the four known handles it ends the filing vemp's
	 * task and re-runs layout, so the cleared waiting flag and any new list become visible. An
	 * unknown handle logs, returns false and skips both steps. The result is the handler's success
	 * flag.
	 */
	public boolean handleManagementRequestFinishedEvent(FevManagementRequestFinishedEvent managementRequestFinishedEvent)
	{
		FevCloudManagementRequest managementRequest = managementRequestFinishedEvent.getRequest();
	
		final byte requestHandle = managementRequest.getHandle();
	
		boolean result = true;
	
		// request handles: 101 change account, 102 restore point list, 103 restore point, 104 create restore point
		switch(requestHandle)
		{
			case 101:
			{
				result = handleChangeAccountToRestorePointReturn((FevChangeAccountToRestorePointManagementRequest)managementRequest);
				break;
			}
			case 102:
			{
				result = handleGetAccountRestorePointsListReturn((FevGetAccountRestorePointsListManagementRequest)managementRequest);
				break;
			}
			case 103:
			{
				result = handleGetAccountRestorePointReturn((FevGetAccountRestorePointManagementRequest)managementRequest);
				break;
			}
			case 104:
			{
				result = handleCreateAccountRestorePointReturn((FevCreateRestorePointManagementRequest)managementRequest);
				break;
			}
			default:
			{
				Log.fatal("Unexpected management request: %s", managementRequest.getDescription());
				return false;
			}
		}
	
		// Ends the clerk task that was started when the request was sent.
		getFevClerk().haltAssignment(filingVemp);
		
		// Layout re-reads group visibility and list counts from the state the handler just
		// changed.
		doLayout();
		
		return result;
	}
	
	/**
	 * Clears the waiting flag on either outcome. On success it drops the cached list, so the new
	 * restore point appears after the next fetch. On failure it resets the finished flag so the
	 * entry form shows again.
	 */
	private boolean handleCreateAccountRestorePointReturn(FevCreateRestorePointManagementRequest createRestorePointManagementRequest)
	{
		waitingForRestorePointCreation = false;
	
		if(createRestorePointManagementRequest.getReturnCode() == 0)
		{
			restorePoints = null;
			
			return true;
		}
		
		restorePointSaveFinished = false;
		
		return false;
	}

	/**
	 * On success it builds a fresh list, skips null property entries and sorts the result by
	 * FevRestorePoint's natural order. Example: three returned properties with one null give a
	 * sorted list of two. On failure restorePoints is left as it was, and the method returns
	 * false.
	 */
	private boolean handleGetAccountRestorePointsListReturn(FevGetAccountRestorePointsListManagementRequest getAccountRestorePointsListManagementRequest)
	{
		waitingForRestorePointList = false;
		
		if(getAccountRestorePointsListManagementRequest.getReturnCode() == 0)
		{
			restorePoints = new ArrayList<FevRestorePoint>();
			
			ArrayList<FevComplexProperty> returnedInstancePropertyList = 
				getAccountRestorePointsListManagementRequest.getListOfRestorePointInstanceProperties();
	
			for(FevComplexProperty instanceProperty : returnedInstancePropertyList)
			{	
				if(instanceProperty != null)
				{
					FevRestorePoint restorePoint = new FevRestorePoint(this, instanceProperty);
					restorePoints.add(restorePoint);
				}
			}
		
			Collections.sort(restorePoints);
			
			return true;
		}
		else
		{
			return false;
		}
	}
	
	
	/**
	 * Keeps the returned data and clears the reset waiting flag only when the restore section is
	 * selected. Otherwise it logs, yet still returns true. A nonzero return code leaves every
	 * field unchanged.
	 */
	private boolean handleGetAccountRestorePointReturn(FevGetAccountRestorePointManagementRequest getAccountRestorePointManagementRequest)
	{
		FevBlobDB returnedBlobDB = null;
		
		if(getAccountRestorePointManagementRequest.getReturnCode() == 0)
		{
			returnedBlobDB= getAccountRestorePointManagementRequest.getReturnedAsset();
			
			if(sectionSelectionState == SELECTION_STATE_RESTORE_TO_RESTORE_POINT)
			{
				returnedRestorePointBlobDB = returnedBlobDB;
				waitingForResetToRestorePoint = false;
			}
			else
			{
				Log.fatal("Expecting to be waiting for restore point data");
			}		
			return true;
		}
		else
		{
			return false;
		}	
	}

	private boolean handleChangeAccountToRestorePointReturn(FevChangeAccountToRestorePointManagementRequest changeAccountToRestorePointManagementRequest)
	{
		Log.fatal("Not implemented");
	
		return false;
	}

	//==================================================================
	//==================================================================
	//EDIT ACTION SERVICE
	//==================================================================
	//==================================================================

	@Override
	protected void setUpParseContext()
	{
		// Built from the database state current at call time.
		FevDBState dbState = FevLocalMain.getLocalMain().getDBState();
		
		parseContext = new FevParseContext(dbState);
	}

	@Override
	public FevParseContext getParseContext()
	{
		return parseContext;
	}

	@Override
	public FevString getLayoutScript()
	{
		// Builds a new FevString from the same script on every call. getStaticLayoutScript below
		// returns the same text.
		return new FevString(LAYOUT_SCRIPT);
	}

	public static FevString getStaticLayoutScript()
	{
		return new FevString(LAYOUT_SCRIPT);
	}



	//==================================================================
	//==================================================================
	//VIEW SERVICE
	//==================================================================
	//==================================================================

	@Override
	public boolean getGroupVisibilityFromLayoutableObject(final FevParseContext parseContext, final String groupID)
	{	
		// Group IDs are matched case-insensitively, and unmatched IDs fall through to the
		// superclass. Example: with state SAVE_RESTORE_POINT and no save finished,
		// saveRestorePointGroup, offerCancellationGroup and saveRestorePointInProgressGroup show,
		// while headerGroup and showOperationsGroup are hidden.
		if(groupID.equalsIgnoreCase("marginGroup"))
		{
			return true;
		}
		else
		if(groupID.equalsIgnoreCase("boldGroup"))
		{
			return true;
		}
		else
		if(groupID.equalsIgnoreCase("headerGroup"))
		{
			return sectionSelectionState == SELECTION_STATE_UNSELECTED;
		}
		else
		if(groupID.equalsIgnoreCase("title"))
		{
			return true;
		}
		else
		if(groupID.equalsIgnoreCase("notWaitingGroup"))
		{
			// Wraps all normal content, so any pending request replaces the whole page with a
			// waiting message.
			return ! isWaiting();
		}
		else
		if(groupID.equalsIgnoreCase("waitingForRestorePointsListGroup"))
		{
			return waitingForRestorePointList;
		}
		else		
		if(groupID.equalsIgnoreCase("waitingForCreateRestorePointGroup"))
		{
			return waitingForRestorePointCreation;
		}
		else		
		if(groupID.equalsIgnoreCase("waitingForResetToRestorePointGroup"))
		{
			return waitingForResetToRestorePoint;
		}

		else		
		if(groupID.equalsIgnoreCase("notInFormDesignGroup"))
		{
			// Form design mode gates every operation. Outside it, only the instruction text shows.
			return ! FevLocalMain.getLocalMain().isFormDesignMode();
		}
		else		
		if(groupID.equalsIgnoreCase("inFormDesignGroup"))
		{
			return FevLocalMain.getLocalMain().isFormDesignMode();
		}
		else		
		if(groupID.equalsIgnoreCase("showOperationsGroup"))
		{
			return sectionSelectionState == SELECTION_STATE_UNSELECTED;
		}
		else		
		if(groupID.equalsIgnoreCase("saveRestorePointGroup"))
		{
			return sectionSelectionState == SELECTION_STATE_SAVE_RESTORE_POINT;
		}
		else		
		if(groupID.equalsIgnoreCase("offerCancellationGroup"))
		{
			// Cancel is offered only before the save finishes. After that, "do another operation"
			// is the way back.
			return 	sectionSelectionState == SELECTION_STATE_SAVE_RESTORE_POINT && ! restorePointSaveFinished;
		}
		else		
		if(groupID.equalsIgnoreCase("restoreRestorePointGroup"))
		{
			return sectionSelectionState == SELECTION_STATE_RESTORE_TO_RESTORE_POINT;
		}
		else		
		if(groupID.equalsIgnoreCase("returnFromRestorePointSave"))
		{
			return sectionSelectionState == SELECTION_STATE_UNSELECTED;
		}
		else		
		if(groupID.equalsIgnoreCase("saveRestorePointInProgressGroup"))
		{
			// The in-progress and finished groups are exact complements of each other, driven only
			// by restorePointSaveFinished.
			return ! restorePointSaveFinished;
		}
		else		
		if(groupID.equalsIgnoreCase("saveRestorePointFinishedGroup"))
		{
			return restorePointSaveFinished;
		}
		else		
		if(groupID.equalsIgnoreCase("offerCloudBackupGroup"))
		{
			return true;
		}
		else		
		if(groupID.equalsIgnoreCase("backupCloudDataGroup"))
		{
			return sectionSelectionState == SELECTION_STATE_BACKUP_CLOUD_DATA;
		}
		else
				return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
	}

	@Override
	public int getChoiceValueFromLayoutableObject(final FevParseContext parseContext, String stateID)
	{
		// Every known choice reports value 0. An unknown ID logs and returns -1.
		if(stateID.equals("saveRestorePointSection"))			
		{
			return 0;
		}
		else		
		if(stateID.equals("restoreToRestorePointSection"))			
		{
			return 0;
		}
		else		
		if(stateID.equals("backupCloudDataSection"))			
		{
			return 0;
		}
		else
		if(stateID.equals("saveRestorePoint"))	
		{
			return 0;
		}
		else
		if(stateID.equals("returnFromRestorePointSave"))	
		{
			return 0;
		}
		else
		if(stateID.equals("returnFromRestorePointRestore"))	
		{
			return 0;
		}
		else
		if(stateID.equals("saveRestorePoint"))	
		{
			return 0;
		}
		else
		if(stateID.equals("do another operation"))	
		{
			return 0;
		}
		else
		if(stateID.equals("restoreToRestorePoint"))	
		{
			return 0;
		}
		else
		if(stateID.equals("backupCloudData"))	
		{
			return 0;
		}
		else
		{
			Log.fatal("Unknown state id: %s", stateID);

			return -1;

			
		}	
	}


	//==================================================================
	//==================================================================
	//EVENT SERVICE
	//==================================================================
	//==================================================================

	@Override
	public FevEditingMessages handleStateEventChoiceClick(final FevParseContext parseContext, 
		final FevDIState choiceStateObject, final FevPoint clickedCharacterPoint)
	{	
		// Choosing the save or restore section both fetch the list. The save section needs it for
		// the duplicate name check, and the restore section displays it.
		String stateID = choiceStateObject.getID();
		
		if(stateID.equals("saveRestorePointSection"))			
		{
			sectionSelectionState = SELECTION_STATE_SAVE_RESTORE_POINT;
			return initializeTheListOfRestorePoints();
		}
		else		
		if(stateID.equals("restoreToRestorePointSection"))			
		{
			sectionSelectionState = SELECTION_STATE_RESTORE_TO_RESTORE_POINT;
			return initializeTheListOfRestorePoints();
		}
		else
		if(stateID.equals("backupCloudDataSection"))
		{
			sectionSelectionState = SELECTION_STATE_BACKUP_CLOUD_DATA;
		}
		else		
		if(stateID.equals("saveRestorePoint"))			
		{
			// Checks run in order: the description must be non-empty, then the list must be
			// loaded, then the name must be unused. The first failing check's message is returned
			// and nothing is sent.
			if(restorePointDescriptionStatefulText.isEmpty())
			{
				return new FevEditingMessages(getMessageLayoutID(), "restore point description not filled in");
			}
			
			// The list is null if its request failed, or after a successful create until a section
			// is chosen again.
			if(restorePoints == null)
			{
				return new FevEditingMessages(getMessageLayoutID(), "problemGettingListOfRestorePoints");
			}
			
			if(doesRestorePointNameExist(restorePointNameStatefulText.getText()))
			{
				return new FevEditingMessages(getMessageLayoutID(), "restore point name already used");
			}
			
			FevEditingMessages editingMessages = createRestorePoint(restorePointNameStatefulText.getText(),
				restorePointDescriptionStatefulText.toFevString());
			
			if(! editingMessages.hasError())
			{
			}
			
			return editingMessages;
		}	
		else		
		if(stateID.equals("returnFromRestorePointSave"))			
		{
			sectionSelectionState = SELECTION_STATE_UNSELECTED;
		}
		else		
		if(stateID.equals("returnFromRestorePointRestore"))			
		{
			sectionSelectionState = SELECTION_STATE_UNSELECTED;
		}
		else		
		if(stateID.equals("do another operation"))			
		{
			// Resets both values so that the next save starts with the entry form visible instead
			// of the finished text.
			sectionSelectionState = SELECTION_STATE_UNSELECTED;
			restorePointSaveFinished = false;
		}
		else		
		if(stateID.equals("restoreToRestorePoint"))			
		{
			// Restores to whatever name currently sits in the restorePointName entry state.
			return restoreFromRestorePoint(restorePointNameStatefulText.getText());
		}
		else		
		if(stateID.equals("backupCloudData"))			
		{
			// The backup finishes within this call, so any error message is returned directly with
			// no waiting group.
			return backupCloudData(cloudBackupNameStatefulText.getText(),
				cloudBackupDescriptionStatefulText.toFevString());
		}
		else
		{
			// An unknown choice logs and then falls through to NO_MESSAGE.
			Log.fatal("Unknown state ID: %s", stateID);
		}
		
		return FevEditingMessages.NO_MESSAGE;
	}

	@Override
	public FevStatefulText getStatefulTextFromLayoutableObject(final FevParseContext parseContext, final String stateID)
	{	
		// Returns the held objects themselves, so the editor and this class share them until a
		// change event replaces them. An unknown ID logs and returns null.
		if(stateID.equalsIgnoreCase("restorePointName"))
		{
			return restorePointNameStatefulText;
		}
		else		
		if(stateID.equalsIgnoreCase("cloudBackupName"))
		{
			return cloudBackupNameStatefulText;
		}
		else
		{
			Log.fatal("Unrecognized state ID In FevAdminOperationSaveRestore : %s", stateID);
			return null;
		}
	}

	@Override
	public FevStatefulAttributedText getStatefulAttributedTextFromLayoutableObject(final FevParseContext parseContext, final String stateID)
	{	
		if(stateID.equalsIgnoreCase("restorePointDescription"))
		{
			return restorePointDescriptionStatefulText;
		}	
		else
		if(stateID.equalsIgnoreCase("cloudBackupDescription"))
		{
			return cloudBackupDescriptionStatefulText;
		}	
		else
		{
			return super.getStatefulAttributedTextFromLayoutableObject(parseContext, stateID);
		}
	}

	@Override
	public FevEditingMessages handleStateEventTextChange(final FevParseContext parseContext, 
		final FevDIDataEntryState dataEntryStateObject, FevStatefulText statefulText)
	{
		String stateID = dataEntryStateObject.getID();
		
		if(stateID.equalsIgnoreCase("restorePointName"))
		{
			// Keeping the editor's object means later reads, such as the duplicate check, see the
			// edited text.
			restorePointNameStatefulText = statefulText;					
			return FevEditingMessages.NO_MESSAGE;
		}
		else		
		if(stateID.equalsIgnoreCase("cloudBackupName"))
		{
			cloudBackupNameStatefulText = statefulText;					
			return FevEditingMessages.NO_MESSAGE;
		}			
		else
		{
			Log.fatal("Unknown data entry state ID: %s", dataEntryStateObject.getID());
			// An unknown ID logs and returns null, not NO_MESSAGE.
			return null;
		}
	}

	@Override
	public FevEditingMessages handleStateEventAttributedTextChange(final FevParseContext parseContext, final FevDINoteDataEntryState noteDataEntryStateObject, FevStatefulAttributedText statefulAttributedText)
	{
		String stateID = noteDataEntryStateObject.getID();
		
		if(stateID.equalsIgnoreCase("restorePointDescription"))
		{
			// Same replacement rule as for plain text. Unknown IDs go to the superclass.
			restorePointDescriptionStatefulText = statefulAttributedText;					
			return FevEditingMessages.NO_MESSAGE;
		}	
		else
		if(stateID.equalsIgnoreCase("cloudBackupDescription"))
		{
			cloudBackupDescriptionStatefulText = statefulAttributedText;					
			return FevEditingMessages.NO_MESSAGE;
		}
		else
		{
			return super.handleStateEventAttributedTextChange(parseContext, noteDataEntryStateObject, statefulAttributedText);
		}
	}

	@Override
	public FevEditSpec getEditSpecFromLayoutableObject(final FevParseContext parseContext, final  String stateID)
	{
		// Name fields get a file system object spec. Description fields get a 32 by 5 multi-line
		// spec. Unknown IDs log and return null.
		if(stateID.equalsIgnoreCase("restorePointName"))
		{
			return new FevFileSystemObjectEditSpec();
		}
		else
		if(stateID.equalsIgnoreCase("restorePointDescription"))
		{
			return new FevMultiLineTextEditSpec(RESTORE_POINT_DESCRIPTION_SIZE.getWidth(),
				RESTORE_POINT_DESCRIPTION_SIZE.getHeight(), false);
		}
		else
		if(stateID.equalsIgnoreCase("cloudBackupName"))
		{
			return new FevFileSystemObjectEditSpec();
		}
		else
		if(stateID.equalsIgnoreCase("cloudBackupDescription"))
		{
			return new FevMultiLineTextEditSpec(RESTORE_POINT_DESCRIPTION_SIZE.getWidth(),
				RESTORE_POINT_DESCRIPTION_SIZE.getHeight(), false);
		}
		else
		{
			Log.fatal("Unknown data entry state ID: %s", stateID);
			return null;
		}
	}

	@Override
	public FevString getProxyFromLayoutableObject(final FevParseContext parseContext, final  String proxyName)
	{
		// The proxy name is matched with its tildes. It fills the restore point name into the
		// "SAVED" line of the finished group.
		if(proxyName.equalsIgnoreCase("~restorePointName~"))		
		{
			return restorePointNameStatefulText.getText();
		}
		else
		{
			return super.getProxyFromLayoutableObject(parseContext, proxyName);
		}
	}
	
	@Override
	public boolean isEditMode(final FevParseContext parseContext, final FevDIListState listState, final int subComponentIndex)
	{
		// Items in the restore point list are never in edit mode.
		checkID(listState, "restorePointList");
		
		return  false;
	}
	
	@Override
	public int getNumberInList(final FevParseContext parseContext, FevDIListState listState)	
	{
		String stateID = listState.getID();
		
		if(stateID.equalsIgnoreCase("restorePointList"))
		{
			// Empty until restorePoints is loaded. The list is only shown in the restore section, and
			// its group stays hidden while the list request is pending.
			return restorePoints == null ? 0 : restorePoints.size();
		}
		else
		{
			Log.fatal("Unknown state ID for getting number in list: %s", stateID);
			return 0;
		}
	}	
	
	@Override
	public FevEditingMessages layoutItemInList(final FevDirectLayout layout, final FevDIListState listState, final int itemIndex)
	{
		String stateID = listState.getID();
		
		if(stateID.equalsIgnoreCase("restorePointList"))
		{
			// itemIndex ranges from 0 to one less than the count from getNumberInList, and each
			// restore point adds its own state to the layout.
			FevRestorePoint restorePoint = restorePoints.get(itemIndex);
			restorePoint.addStateToLayout(layout);
			return FevEditingMessages.NO_MESSAGE;
		}
		else
		{
			Log.fatal("Unknown state ID for getting number in list: %s", stateID);
			return FevEditingMessages.NO_MESSAGE;
		}	
	}
	
	@Override
	public FevFont getDynamicFontFromLayoutableObject(FevParseContext parseContext, String stateID)
	{	
		// The bold font is returned whatever the state ID is.
		return FevFont.getFormeverBoldFont();
	}	


	//==================================================================
	//==================================================================
	//MESSAGE SERVICE
	//==================================================================
	//==================================================================

	public static String getMessageLayoutID()
	{
		// Must equal the layout name in the header of MESSAGE_SCRIPT, or message key lookups will
		// not find their text.
		return "AdminOperationsSaveRestoreMessages"; 
	}

	public static FevString getStaticMessageScript()
	{
		return new FevString(MESSAGE_SCRIPT);
	}


	//==================================================================
	//==================================================================
	//HELP MEMO
	//==================================================================
	//==================================================================

	public static String MEMO_SCRIPT_ADMIN_OPERATION_SAVE_RESTORE_CONTEXT_HELP =
	"^layout:AdminOperationSaveRestoreContextHelpMemo^"
	+"^view:memo^"
	+"^group:body:indent;3:backgroundColor;transparent^"
	
	+"\n\n\n^group:collapsedGroup^\n\n"
	+"This is the save/restore admin operation.\nClicking on this button will bring up a form that allows you"
	+"\nto save restore points and to restore the system to a previously"
	+"\nsaved restore point."
	+"\n^/group^"

	+"^group:expandedGroup^"
	+"\n\n"
	+"This is the save/restore admin operations. "
	+"\n\nYou can save the current state of your system under a restore point name and give a"
	+"\ndescription for later identification."
	+"\n\nYou can restore to a previous restore point by selecting it from the list of restore points"
	+"\ngiven.\n"


	+"^/group^"
	+"^/group^"
	+"^/view^"
	+"^/layout^";


	/**
	 * Returns the context help memo script, whose layout name matches getHelpMemoID.
	 */
	public static FevString getStaticAdminOperationSaveRestoreContextHelp()
	{
		return new FevString(MEMO_SCRIPT_ADMIN_OPERATION_SAVE_RESTORE_CONTEXT_HELP);
	}	

	@Override
	public String getHelpMemoID()
	{
		// Must equal the layout name in the header of the help memo script above.
		return "AdminOperationSaveRestoreContextHelpMemo";
	}
}
