/*
 * Runs the admin screen where the Executive Director sets access rights for director groups on
 * widget, report, export, named and director-form resources. The layout framework reads
 * LAYOUT_SCRIPT and calls back into the overrides here. Those callbacks answer group visibility,
 * choice values, choice lists, list sizes and list rows mostly from a few fields and from the
 * FevDirectorAccessResourceMatrix built in doPreOperationSetup. Click and text callbacks change
 * those fields or the matrix, and the next layout pass reads the new state. doPreOperationSetup
 * must run before any callback that touches the matrix, since they use it without a null check;
 * filing takes two steps, fileChanges then confirm.
 */
package com.lanrevel.fevgdi.adminoperations.operations;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.director.resources.FevDirectorAccessResource;
import com.lanrevel.database.common.director.resources.identifier.FevDirectorAccessResourceDirectorFormIdentifier;
import com.lanrevel.database.common.director.resources.identifier.FevDirectorAccessResourceIdentifier;
import com.lanrevel.database.common.director.resources.identifier.FevDirectorAccessResourceNamedIdentifier;
import com.lanrevel.database.common.director.resources.identifier.FevDirectorAccessResourceReportIdentifier;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.adminoperations.FevAdminOperationsSelector;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIChoiceListState;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.list.FevDIListState;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevAdminOperationAccessControl extends FevAdminOperation {

    //layout constants
    public static final int EXPANDED_WIDTH = 1400;
    public static final int EXPANDED_HEIGHT = 1200;
    /**
     * The expanded panel is 1400 by 1200 at position (100, 100); EXPANDED_SIZE is built once from
     * the two constants above, so changing either constant changes it too.
     */
    public static final FevDimension EXPANDED_SIZE = new FevDimension(EXPANDED_WIDTH, EXPANDED_HEIGHT);
    public static final FevPoint EXPANDED_POSITION = new FevPoint(100, 100);

    /**
     * Picks between the orderByDirectorGroupGroup and orderByResourceGroup visibility answers; it
     * starts true and is not reassigned in this class.
     */
    private boolean orderedByDirectorGroup = true;
    /**
     * Holds every resource list shown on the screen along with its pending changes;
     * doPreOperationSetup creates it once and later setups reuse it.
     */
    private FevDirectorAccessResourceMatrix directorAccessResourceMatrix;
    /**
     * When either this flag or accessControlChangeSuccessful is true, both the executive and the
     * other director groups are hidden; both start false.
     */
    private boolean accessControlChangeChangeInProgress = false;
    private boolean accessControlChangeSuccessful = false;
    /**
     * One flag per list row recording that the row was clicked; handleStateEventListItemClick
     * grows it on demand, so its size can lag the number of rows.
     */
    private ArrayList<Boolean> listOpsDisplayedFlags = new ArrayList<Boolean>();

    private FevParseContext parseContext;

    /**
     * True between a fileChanges click and a confirm or cancel click; while it is set, the
     * resource lists and the change buttons are hidden and the confirmation buttons are shown.
     */
    private boolean filingRequested = false;

    /**
     * Text typed into the resourceName data entry; while it is empty the confirm-creation button
     * stays hidden, and it is replaced by a fresh empty text after each named resource is created.
     */
    private FevStatefulText resourceNameStatefulText = new FevStatefulText(FevString.EMPTY, 0);

    //state
    private boolean creatingNamedResource = false;

    /**
     * Looks the display name up under getMessageLayoutID with the key MESSAGE_SCRIPT defines, so
     * renaming either side breaks the lookup; setUpParseContext runs after super so that
     * parseContext is set once construction finishes.
     */
    public FevAdminOperationAccessControl(FevAdminOperationsSelector parent) {
        super(parent, FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "access control operation name"), 1008);
        setUpParseContext();
    }

    @Override
    protected void setSpecializedDisplayFeatures() {

    }

    @Override
    protected void setSpecializedExpandedFeatures() {

    }

    @Override
    public void doPreOperationSetup() {

        // The wait cursor covers only matrix construction, and the finally block restores the
        // normal cursor even if the constructor throws.
        FevLocalFrame.setWaitCursor();
        try {
            // The null check makes the matrix a one-time build: opening the operation again keeps
            // earlier unfiled edits and expand states instead of reloading them.
            if(directorAccessResourceMatrix == null) {
                directorAccessResourceMatrix = new FevDirectorAccessResourceMatrix(this);
            }
        }
        finally {
            FevLocalFrame.setNormalCursor();
        }


    }

    private boolean hasUnsetPermissions() {
        return directorAccessResourceMatrix.hasUnsetPermissions();
    }

    /**
     * Filing is offered only when at least one resource has changed and no permission is left
     * unset; only the accessControlHasChangesGroup visibility test calls this.
     */
    private boolean isReadyForFiling() {
        return directorAccessResourceMatrix.hasChangedResources() && !directorAccessResourceMatrix.hasUnsetPermissions();
    }

    /**
     * Reverting is left to the matrix; the resetChanges click also leaves named-resource creation.
     */
    private void resetChanges() {
        directorAccessResourceMatrix.resetChanges();
    }


    @Override
    public void paintFevPanel(FevG2D g2D) {

    }

    /**
     * Selected director group code; while it is empty, the director-group choice list holds only a
     * title element.
     */
    private FevString currentDirectorGroupCode = FevString.EMPTY;
    /**
     * A resourceTypes click stores its index here unchanged, and the visibility tests compare it
     * with 0 to 4, so the order of FevDirectorAccessResourceIdentifier's description list must
     * follow this numbering.
     */
    private int currentResourceType = 2; //resource type index: 0 report, 1 export, 2 widget, 3 named, 4 director form
    /**
     * A negative value hides reportSubTypeChosenGroup and makes the sub-type choice list show
     * every sub type; a value of 0 or more selects the list that report rows, counts and toggles
     * are read from.
     */
    private int currentReportSubGroupIndex = 0; //this is the index of the report sub group for the report sub type choice list

    /**
     * Markup for the layout framework: each ^group:ID^ asks
     * getGroupVisibilityFromLayoutableObject, ^choice^ and ^choiceList^ go to the choice
     * callbacks, ^List^ goes to getNumberInList and layoutItemInList, and ^dataEntry^ binds to the
     * stateful text. The IDs here must match the strings tested in those callbacks, ignoring case.
     * The change and confirmation groups sit inside executiveDirectorGroup, so only the Executive
     * Director sees them.
     */
    private static final String LAYOUT_SCRIPT =

            "^layout:AccessControlOperationLayout^" +
                    "^view:init^" +

                    "^group:marginGroup:indent;10^\n\n\n" +

                    "                 ^group:titleGroup:fontcolor;Admin Operations Page Header Color:fontsize;3^ACCESS CONTROL^/group^\n\n" +
                    "\n Account: ~account name~ \n\n" +

                    "^group:otherDirectorGroup^" +
                    "    Only the Executive Director can change\n" +
                    "    access permissions.\n" +
                    "^/group^" +

                    "^group:executiveDirectorGroup^" +
                    "^group:MessageGroup:indent;20^\n\n" +
                    "    ^MessageDisplay:MessageDisplay^" +
                    "^/group^" +
                    "Choose Resource Type:  ^choiceList:resourceTypes^\n\n" +
                    "This is where access rights are set for the various types of resources.\n\n" +
                    "NOTE that the default access right for director group 1 is 'all rights' while the default access right\n" +
                    "for other director groups is 'no rights\n\n\n" +

                    "^group:resourcesDisplayGroup^" +
                    "^group:widgetResourceGroup^ \n\n" +

                    "WIDGET RESOURCES\n\n" +

                    " ^List:WidgetResourceList^" +
                    "^each^\n" +
                    "  ^choice:expandWidgetResource:▼;►^ ^listItem^ ^/each^" +
                    "^/list^" +
                    "^/group^" +

                    "^group:directorFormResourceGroup^ \n\n" +

                    "DIRECTOR FORM ACCESS\n\n" +

                    "  ^subordinateLayout:directorFormAccess^ " +

                    "^/group^" +


                    "^group:reportResourceGroup^ \n\n" +

                    "REPORT RESOURCES\n\n" +

                    " ^choiceList:reportSubTypeChoiceList^" +

                    "^group:reportSubTypeChosenGroup^" +

                    "^List:ReportResourceList^" +
                    "^empty^\n" +
                    "There are no reports in this letter range.\n" +
                    "^/empty^" +
                    "^each^\n" +
                    "  ^choice:expandReportResource:▼;►^ ^listItem^" +
                    "^/each^" +
                    "^/list^" +
                    "^/group^" +


                    "^/group^" +

                    "^group:exportResourceGroup^" +
                    "^List:ExportResourceList^" +
                    "^empty^\n" +
                    "No export resources have been set up.\n" +
                    "^/empty^" +
                    "^each^\n" +
                    "  ^choice:expandExportResource:▼;►^ ^listItem^" +
                    "^/each^" +
                    "^/list^" +
                    "^/group^" +



                    "^group:namedResourceGroup^ \n\n" +

                    "NAMED RESOURCES\n\n" +

                    "  ^choice:createNamedResource?:create named resource^" +

                    "^group:creatingNameResourceGroup^" +

                    "^dataEntry:resourceName:label:prompt;enter name of resource^\n" +

                    "^group:namedResourceCanBeCreatedGroup^" +
                    "   " +
                    "^choice:confirmNamedResourceCreation:create this named resource^" +
                    "^/group^" +
                    "   " +
                    "^choice:cancelNamedResourceCreation?:CANCEL^" +
                    "^/group^" +

                    "^group:notCreatingNameResourceGroup^" +
                    "^List:NamedResourceList^" +
                    "^empty^\n" +
                    "No named resources have been set up.\n" +
                    "^/empty^" +
                    "^each^\n" +
                    "  ^choice:expandNamedResource:▼;►^ ^listItem^" +
                    "^/each^" +
                    "^/list^" +
                    "^/group^" +

                    "^/group^" +

                    "^/group^" +

                    "\n\n\n" +
                    "^group:accessControlHasChangesGroup^" +
                    "   ^choice:fileChanges:FILE your changed access rights^" +
                    "   ^choice:resetChanges:reset to starting access rights^" +
                    "^/group^" +
                    "^group:filingConfirmationGroup^" +
                    "   ^choice:confirm:CONFIRM FILING^" +
                    "   ^choice:cancel:CANCEL^" +
                    "^/group^" +
                    "^/group^" +
                    "^/group^" +

                    "  ^/view^" +
                    "^/layout^";

    /**
     * Supplies the display name the constructor fetches; its layout name must equal what
     * getMessageLayoutID returns.
     */
    private static final String MESSAGE_SCRIPT =
            "^layout:AccessControlOperationMessages^" +
                    "^view:messages^" +

                    "^message:access control operation name:ACCESS CONTROL^" +

                    "^/view^" +
                    "^/layout^";


    @Override
    protected void setUpParseContext() {
        // The parse context is built from the local main's current database state.
        FevDBState dbState = FevLocalMain.getLocalMain().getDBState();
        parseContext = new FevParseContext(dbState);
    }


    @Override
    public FevParseContext getParseContext() {
        return parseContext;
    }

    @Override
    public FevString getLayoutScript() {
        // Each call wraps the constant script in a new FevString; getStaticLayoutScript below
        // gives the same script without needing an instance.
        return new FevString(LAYOUT_SCRIPT);
    }

    public static FevString getStaticLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }


    /**
     * marginGroup, titleGroup and messageGroup are always shown, the two director groups split on
     * isExecutiveDirector, the five type groups follow currentResourceType, and the filing and
     * creation groups follow their flags. Any other ID goes to the superclass. For example, with
     * the starting currentResourceType of 2, widgetResourceGroup is the only one of the five type
     * groups that is visible.
     */
    @Override
    public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {
        if(groupID.equalsIgnoreCase("marginGroup")) {
            return true;
        }

        if(groupID.equalsIgnoreCase("titleGroup")) {
            return true;
        }

        if(groupID.equalsIgnoreCase("executiveDirectorGroup")) {
            return FevLocalMain.getLocalMain().getDirectorInfo().isExecutiveDirector() && !accessControlChangeChangeInProgress && !accessControlChangeSuccessful;
        }

        if(groupID.equalsIgnoreCase("otherDirectorGroup")) {
            return !FevLocalMain.getLocalMain().getDirectorInfo().isExecutiveDirector() && !accessControlChangeChangeInProgress && !accessControlChangeSuccessful;
        }

        if(groupID.equalsIgnoreCase("messageGroup")) {
            return true;
        }

        if(groupID.equalsIgnoreCase("resourcesDisplayGroup")) {
            // Hiding resourcesDisplayGroup during a filing request keeps the resource lists off
            // screen while the confirmation buttons are up.
            return !filingRequested;
        }

        if(groupID.equalsIgnoreCase("widgetResourceGroup")) {
            return currentResourceType == 2;
        }

        if(groupID.equalsIgnoreCase("directorFormResourceGroup")) {
            return currentResourceType == 4;
        }

        if(groupID.equalsIgnoreCase("reportResourceGroup")) {
            return currentResourceType == 0;
        }

        if(groupID.equalsIgnoreCase("reportSubTypeChosenGroup")) {
            return currentReportSubGroupIndex >= 0;
        }

        if(groupID.equalsIgnoreCase("exportResourceGroup")) {
            return currentResourceType == 1;
        }

        if(groupID.equalsIgnoreCase("namedResourceGroup")) {
            return currentResourceType == 3;
        }

        if(groupID.equalsIgnoreCase("reportRequestGroup")) {
            return false;
        }

        if(groupID.equalsIgnoreCase("orderByDirectorGroupGroup")) {
            return orderedByDirectorGroup;
        }

        if(groupID.equalsIgnoreCase("orderByResourceGroup")) {
            return !orderedByDirectorGroup;
        }

        if(groupID.equalsIgnoreCase("accessControlHasChangesGroup")) {
            // This group and filingConfirmationGroup are never visible together, since one needs
            // filingRequested false and the other needs it true.
            return isReadyForFiling() && !filingRequested;
        }

        if(groupID.equalsIgnoreCase("filingConfirmationGroup")) {
            return filingRequested;
        }

        if(groupID.equalsIgnoreCase("creatingNameResourceGroup")) {
            return creatingNamedResource;
        }

        if(groupID.equalsIgnoreCase("namedResourceCanBeCreatedGroup")) {
            // The confirm-creation button shows only for a non-empty name for which the matrix
            // reports no named resource with the same name; typing such a duplicate hides it until
            // the text differs.
            return resourceNameStatefulText.length() > 0 && !(directorAccessResourceMatrix.hasNamedResourceWithSameName(resourceNameStatefulText.getText()));
        }

        if(groupID.equalsIgnoreCase("notCreatingNameResourceGroup")) {
            return !creatingNamedResource;
        }

        return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
    }

    /**
     * Buttons that only act on click report 0. The expand toggles report 0 while their row's
     * resource is expanded and 1 while it is collapsed, following the order of the ▼;► labels in
     * the script. Each toggle finds its resource by the parse context's current list member index,
     * in the same list that getNumberInList counts. Unknown IDs are logged and give -1.
     */
    @Override
    public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
        if(stateID.equalsIgnoreCase("fileChanges")) {
            return 0;
        }

        if(stateID.equalsIgnoreCase("confirm")) {
            return 0;
        }

        if(stateID.equalsIgnoreCase("cancel")) {
            return 0;
        }

        if(stateID.equalsIgnoreCase("resetChanges")) {
            return 0;
        }

        if(stateID.equalsIgnoreCase("expandWidgetResource")) {
            FevDirectorAccessResource currentWidgetResource = directorAccessResourceMatrix.getWidgetAccessResources().get(parseContext.getCurrentListMemberIndex());
            return currentWidgetResource.isExpanded() ? 0 : 1;
        }

        if(stateID.equalsIgnoreCase("expandReportResource")) {
            // Report rows are indexed within the selected sub type's list, not across all reports,
            // so the index is only valid for the current currentReportSubGroupIndex.
            FevDirectorAccessResource currentReportResource =
                    directorAccessResourceMatrix.getReportDirectorAccessResourcesBelongingToSubType(currentReportSubGroupIndex).get(parseContext.getCurrentListMemberIndex());
            return currentReportResource.isExpanded() ? 0 : 1;
        }

        if(stateID.equalsIgnoreCase("expandExportResource")) {
            FevDirectorAccessResource currentExportResource =
                    directorAccessResourceMatrix.getExportAccessResources().get(parseContext.getCurrentListMemberIndex());
            return currentExportResource.isExpanded() ? 0 : 1;
        }

        if(stateID.equalsIgnoreCase("expandNamedResource")) {
            FevDirectorAccessResource currentNamedResource =
                    directorAccessResourceMatrix.getNamedAccessResources().get(parseContext.getCurrentListMemberIndex());
            return currentNamedResource.isExpanded() ? 0 : 1;
        }

        if(stateID.equalsIgnoreCase("createNamedResource?")) {
            return 0;
        }

        if(stateID.equalsIgnoreCase("confirmNamedResourceCreation")) {
            return 0;
        }

        if(stateID.equalsIgnoreCase("cancelNamedResourceCreation?")) {
            return 0;
        }

        Log.fatal("Unknown state id when getting choice value: %s", stateID);
        return -1;
    }


    /**
     * Dispatches each click by state ID and returns NO_MESSAGE on every path; the changes made
     * here show up when the framework next asks the visibility and value callbacks.
     */
    @Override
    public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint) {

        String stateID = choiceStateObject.getID();

        if(stateID.equalsIgnoreCase("fileChanges")) {
            // Only raises the confirmation step; nothing is filed until confirm is clicked.
            filingRequested = true;
        }
        else if(stateID.equalsIgnoreCase("confirm")) {
            // The matrix files before the flag is cleared, so if handleAccessControlFiling throws,
            // filingRequested stays true and the confirmation buttons remain.
            directorAccessResourceMatrix.handleAccessControlFiling();
            filingRequested = false;
        }
        else if(stateID.equalsIgnoreCase("cancel")) {
            filingRequested = false;
        }
        else if(stateID.equalsIgnoreCase("resetChanges")) {
            resetChanges();
            creatingNamedResource = false;
        }
        else if(stateID.equalsIgnoreCase("expandWidgetResource")) {
            int listIndex = parseContext.getCurrentListMemberIndex();
            FevDirectorAccessResource currentWidgetResource = directorAccessResourceMatrix.getWidgetAccessResources().get(listIndex);
            // Flipping the flag swaps expanded and collapsed, so the next value query reports the
            // other label for this row.
            currentWidgetResource.setExpanded(!currentWidgetResource.isExpanded());
        }
        else if(stateID.equalsIgnoreCase("expandReportResource")) {
            int listIndex = parseContext.getCurrentListMemberIndex();
            FevDirectorAccessResource currentReportResource =
                    directorAccessResourceMatrix.getReportDirectorAccessResourcesBelongingToSubType(currentReportSubGroupIndex).get(listIndex);
            currentReportResource.setExpanded(!currentReportResource.isExpanded());
        }
        else if(stateID.equalsIgnoreCase("expandExportResource")) {
            int listIndex = parseContext.getCurrentListMemberIndex();
            FevDirectorAccessResource currentExportResource =
                    directorAccessResourceMatrix.getExportAccessResources().get(listIndex);
            currentExportResource.setExpanded(!currentExportResource.isExpanded());
        }
        else if(stateID.equalsIgnoreCase("expandNamedResource")) {
            int listIndex = parseContext.getCurrentListMemberIndex();
            FevDirectorAccessResource currentNamedResource =
                    directorAccessResourceMatrix.getNamedAccessResources().get(listIndex);
            currentNamedResource.setExpanded(!currentNamedResource.isExpanded());
        }
        else if(stateID.equalsIgnoreCase("createNamedResource?")) {
            creatingNamedResource = true;
        }
        else if(stateID.equalsIgnoreCase("confirmNamedResourceCreation")) {
            // Builds the new named resource from the typed text, marks it changed, then adds it to
            // the matrix; the button for this click is only visible for a non-empty name not
            // already in use.
            FevDirectorAccessResourceNamedIdentifier directorAccessResourceNamedIdentifier =
                    new FevDirectorAccessResourceNamedIdentifier(resourceNameStatefulText.getText());
            FevDirectorAccessResource directorAccessResource =
                    new FevDirectorAccessResource(directorAccessResourceMatrix, directorAccessResourceNamedIdentifier);
            directorAccessResource.setChanged(true);
            directorAccessResourceMatrix.addNamedResource(directorAccessResource);
            // A fresh empty text, not a cleared one, so the data entry starts blank for the next
            // resource and the confirm button hides again.
            resourceNameStatefulText = new FevStatefulText(FevString.EMPTY, 0);
            creatingNamedResource = false;
        }
        else if(stateID.equalsIgnoreCase("cancelNamedResourceCreation?")) {
            creatingNamedResource = false;
        }
        else {
            Log.fatal("Unknown state ID: %s",stateID);
        }

        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Supplies the entries of each choice list by ID; unknown IDs are logged and give null.
     */
    @Override
    public ArrayList<FevDIChoiceListState.FevChoiceListElement> getChoiceListTextFromLayoutableObject(FevParseContext parseContext, String stateID) {
        if(stateID.equalsIgnoreCase("directorGroups")) {
            return getDirectorGroupChoiceList();
        }

        if(stateID.equalsIgnoreCase("resourceTypes")) {
            return getResourceTypeChoiceList();
        }

        if(stateID.equalsIgnoreCase("reportSubTypeChoiceList")) {
            return getReportSubTypeChoiceList();
        }

        Log.fatal("Unknown stateID : %s",stateID);
        return null;
    }

    /**
     * With no group chosen, the list holds just a title element valued -100. Otherwise it holds an
     * 'ALL DIRECTOR GROUPS' element valued -1, then one element per code valued by that code read
     * as an integer, so code "3" gets value 3. Codes must therefore be decimal integer strings, or
     * Integer.valueOf throws NumberFormatException.
     */
    private ArrayList<FevDIChoiceListState.FevChoiceListElement> getDirectorGroupChoiceList() {

        ArrayList<FevDIChoiceListState.FevChoiceListElement> directorGroupChoiceList = new ArrayList<FevDIChoiceListState.FevChoiceListElement>();
        ArrayList<FevString> directorGroupCodes = directorAccessResourceMatrix.getDirectorGroupCodes();


        FevString allDirectorGroupsChoice = new FevString("ALL DIRECTOR GROUPS");

        if(currentDirectorGroupCode.length() == 0) {
            directorGroupChoiceList.add(new FevDIChoiceListState.FevChoiceListElement(allDirectorGroupsChoice, -100));  //this is a title choice list element
        }
        else {
            directorGroupChoiceList.add(new FevDIChoiceListState.FevChoiceListElement(allDirectorGroupsChoice, -1));  //this is the choice 'all ...'

            for(FevString directorGroupCode : directorGroupCodes) {
                int directorGroupInt = Integer.valueOf(directorGroupCode.toString());
                directorGroupChoiceList.add(new FevDIChoiceListState.FevChoiceListElement(directorGroupCode, directorGroupInt));
            }
        }

        return directorGroupChoiceList;

    }

    /**
     * With a type selected (index 0 or more), the list shrinks to one -100 title element with that
     * type's description; type 2, for example, shows the description at position 2. With a
     * negative index, it lists every description valued by its position, the same numbering
     * currentResourceType uses.
     */
    private ArrayList<FevDIChoiceListState.FevChoiceListElement> getResourceTypeChoiceList() {

        ArrayList<FevDIChoiceListState.FevChoiceListElement> resourceChoiceList = new ArrayList<FevDIChoiceListState.FevChoiceListElement>();

        if(currentResourceType >= 0) {
            //show the current resource type
            FevString currentResourceTypeDescription = FevDirectorAccessResourceIdentifier.getResourceTypeDescriptionsList().get(currentResourceType);
            resourceChoiceList.add(new FevDIChoiceListState.FevChoiceListElement(currentResourceTypeDescription, -100));
        }
        else {
            //show the list of all resource types
            ArrayList<FevString> resourceTypeDescriptionList = FevDirectorAccessResourceIdentifier.getResourceTypeDescriptionsList();

            for(int resourceTypeDescriptionIndex = 0; resourceTypeDescriptionIndex < resourceTypeDescriptionList.size(); resourceTypeDescriptionIndex++) {
                FevString resourceTypeDescription = resourceTypeDescriptionList.get(resourceTypeDescriptionIndex);
                resourceChoiceList.add(new FevDIChoiceListState.FevChoiceListElement(resourceTypeDescription, resourceTypeDescriptionIndex));
            }
        }

        return resourceChoiceList;
    }

    /**
     * Works in the same two modes as the resource-type list, using the report sub types and
     * currentReportSubGroupIndex.
     */
    private ArrayList<FevDIChoiceListState.FevChoiceListElement> getReportSubTypeChoiceList() {

        ArrayList<FevDIChoiceListState.FevChoiceListElement> reportSubTypeChoiceList = new ArrayList<FevDIChoiceListState.FevChoiceListElement>();

        if(currentReportSubGroupIndex >= 0) {
            //show the current report sub type
            FevString currentResourceTypeDescription = FevDirectorAccessResourceReportIdentifier.getReportSubTypes().get(currentReportSubGroupIndex);
            reportSubTypeChoiceList.add(new FevDIChoiceListState.FevChoiceListElement(currentResourceTypeDescription, -100));
        }
        else {
            //show the list of all report sub types
            ArrayList<FevString> resourceTypeDescriptionList = FevDirectorAccessResourceReportIdentifier.getReportSubTypes();

            for(int resourceTypeDescriptionIndex = 0; resourceTypeDescriptionIndex < resourceTypeDescriptionList.size(); resourceTypeDescriptionIndex++) {
                FevString resourceReportSubTypeDescription = resourceTypeDescriptionList.get(resourceTypeDescriptionIndex);
                reportSubTypeChoiceList.add(new FevDIChoiceListState.FevChoiceListElement(resourceReportSubTypeDescription, resourceTypeDescriptionIndex));
            }

        }

        return reportSubTypeChoiceList;
    }

    /**
     * Stores the clicked index as the new sub type or resource type with no range check, and that
     * value drives the next visibility, list-size and choice-list answers; index 3 on
     * resourceTypes, for example, makes namedResourceGroup the visible type group.
     */
    @Override
    public FevEditingMessages handleStateEventChoiceListClick(FevParseContext parseContext, FevDIState choiceStateObject, int index) {

        String stateID = choiceStateObject.getID();

        if(stateID.equalsIgnoreCase("reportSubTypeChoiceList")) {
            currentReportSubGroupIndex = index;
        }
        else if(stateID.equalsIgnoreCase("resourceTypes")) {
            currentResourceType = index;
        }
        else {
            Log.fatal("Unknown stateID: %s",stateID);
        }

        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * The director-form subordinate layout shows a single resource, forced expanded because the
     * script gives it no expand toggle, and the resource adds its own state to the layout; other
     * IDs fall to the superclass.
     */
    @Override
    public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID) {
        if(subordinateID.equalsIgnoreCase("directorFormAccess"))
        {
            FevDirectorAccessResource directorAccessResource = getDirectorFormAccessResource();
            directorAccessResource.setExpanded(true);
            directorAccessResource.addStateToLayout(layout);
            return FevEditingMessages.NO_MESSAGE;
        }

        return super.layoutSubordinate(layout, subordinateID);

    }

    /**
     * Falls back to a new director-form resource when the matrix has none; that new resource is
     * only returned, not added to the matrix.
     */
    private FevDirectorAccessResource getDirectorFormAccessResource() {
        FevDirectorAccessResource directorAccessResource = directorAccessResourceMatrix.getDirectorFormAccessResource();
        if (directorAccessResource == null) {
            directorAccessResource  = new FevDirectorAccessResource(directorAccessResourceMatrix, new FevDirectorAccessResourceDirectorFormIdentifier());
        }
        return directorAccessResource;
    }

    @Override
    public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {

        // The ~test~ proxy gives null, and every other proxy name is left to the superclass.
        if(proxyName.equalsIgnoreCase("~test~")) {
            return null;
        }

        return super.getProxyFromLayoutableObject(parseContext, proxyName);
    }

    /**
     * Clears the row flag of every resource index below the matrix's resource count except the one
     * given; ArrayList.set needs the flag list to already hold an entry for each of those indices.
     */
    private void turnOffListOpDisplayForAllButThis(int excludeResourceIndex) {
        for(int resourceIndex = 0; resourceIndex < directorAccessResourceMatrix.getNumberOfResources(); resourceIndex++) {
            if(resourceIndex != excludeResourceIndex) {
                listOpsDisplayedFlags.set(resourceIndex, false);
            }
        }
    }

    /**
     * Only WidgetResourceList clicks are expected; others are logged but still flagged. The flag
     * list is padded with false up to the clicked index before that entry is set true, so index 3
     * on an empty list adds four false entries and then sets entry 3 true.
     */
    @Override
    public FevEditingMessages handleStateEventListItemClick(FevParseContext parseContext, FevDIListState listStateObject, String ID, int listMemberIndex) {
        if(ID.equalsIgnoreCase("WidgetResourceList")) {
            //nothing to do
        }
        else {
            Log.fatal("Unknown state ID: %s",ID);
        }

        while(listOpsDisplayedFlags.size() <= listMemberIndex) {
            listOpsDisplayedFlags.add(false);
        }
        listOpsDisplayedFlags.set(listMemberIndex, true);
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevEditingMessages layoutItemInList(FevDirectLayout layout, FevDIListState listState, int listMemberIndex) {
        String stateID = listState.getID();
        if(stateID.equalsIgnoreCase("WidgetResourceList")) {
            FevDirectorAccessResource directorAccessResource = directorAccessResourceMatrix.getWidgetAccessResources().get(listMemberIndex);
            directorAccessResource.addStateToLayout(layout);
            return FevEditingMessages.NO_MESSAGE;
        }

        if(stateID.equalsIgnoreCase("ReportResourceList")) {
            FevDirectorAccessResource directorAccessResource = directorAccessResourceMatrix.getReportDirectorAccessResourcesBelongingToSubType(currentReportSubGroupIndex).get(listMemberIndex);
            directorAccessResource.addStateToLayout(layout);
            return FevEditingMessages.NO_MESSAGE;
        }

        if(stateID.equalsIgnoreCase("ExportResourceList")) {
            FevDirectorAccessResource directorAccessResource = directorAccessResourceMatrix.getExportAccessResources().get(listMemberIndex);
            directorAccessResource.addStateToLayout(layout);
            return FevEditingMessages.NO_MESSAGE;
        }

        if(stateID.equalsIgnoreCase("NamedResourceList")) {
            FevDirectorAccessResource directorAccessResource = directorAccessResourceMatrix.getNamedAccessResources().get(listMemberIndex);
            directorAccessResource.addStateToLayout(layout);
            return FevEditingMessages.NO_MESSAGE;
        }

        Log.fatal("Unknown stateID: %s",stateID);

        return null;
    }

    @Override
    public int getNumberInList(FevParseContext parseContext, FevDIListState listState) {

        String stateID = listState.getID();
        if(stateID.equalsIgnoreCase("WidgetResourceList")) {
            return directorAccessResourceMatrix.getWidgetAccessResources().size();
        }

        if(stateID.equalsIgnoreCase("ReportResourceList")) {
            return directorAccessResourceMatrix.getReportDirectorAccessResourcesBelongingToSubType(currentReportSubGroupIndex).size();
        }

        if(stateID.equalsIgnoreCase("ExportResourceList")) {
            return directorAccessResourceMatrix.getExportAccessResources().size();
        }

        if(stateID.equalsIgnoreCase("NamedResourceList")) {
            return directorAccessResourceMatrix.getNamedAccessResources().size();
        }

        Log.fatal("Unknown stateID: %s",stateID);

        return -1;
    }

    @Override
    public boolean isEditMode(FevParseContext parseContext, FevDIListState listState, int resourceIndex) {

        String stateID = listState.getID();
        if(stateID.equalsIgnoreCase("WidgetResourceList")) {
            return false;
        }

        if(stateID.equalsIgnoreCase("ReportResourceList")) {
            return false;
        }

        if(stateID.equalsIgnoreCase("ExportResourceList")) {
            return false;
        }

        if(stateID.equalsIgnoreCase("NamedResourceList")) {
            return false;
        }

        Log.fatal("Unknown stateID: %s",stateID);

        return false;
    }



    /**
     * Hands the framework the current name text for the data entry; handleStateEventTextChange
     * replaces this object on each text change.
     */
    @Override
    public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext, String stateID) {
        if(stateID.equalsIgnoreCase("resourceName")) {
            return resourceNameStatefulText;
        }

        Log.fatal("Unknown data entry state ID: %s",stateID);
        return null;
    }

    @Override
    public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext, FevDIDataEntryState dataEntryStateObject, FevStatefulText statefulText) {

        if(dataEntryStateObject.getID().equalsIgnoreCase("resourceName")) {
            // Storing the new text at once lets the next visibility pass check the
            // confirm-creation group against it.
            resourceNameStatefulText = statefulText;
            return FevEditingMessages.NO_MESSAGE;
        }

        Log.fatal("Unknown data entry state ID: %s",dataEntryStateObject.getID());
        return null;
    }

    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }

    /**
     * Must equal the layout name in MESSAGE_SCRIPT, because the constructor looks messages up
     * under this ID.
     */
    public static String getMessageLayoutID() {
        return "AccessControlOperationMessages";
    }

    /**
     * Context help for this operation, with separate free-mode and cloud texts; the cloud text is
     * split into collapsed and expanded variants, and the layout name matches getHelpMemoID.
     */
    public static String MEMO_SCRIPT_ADMIN_OPERATION_ACCESS_CONTROL_CONTEXT_HELP =

                    "^layout:AdminOperationAccessControlContextHelpMemo^" +
                    "^view:memo^" +

                    "^group:body:indent;3:backgroundColor;transparent^" +

                    "\n\n\n" +

                    "^group:helpMemoFreeModeGroup^" +
                    "\n" +
                    "This admin operation allows you to set access permissions for Directors. \n\n" +
                    "Presently you can only set access control for the Executive Director\n" +
                    "as you are using Formever in the free mode and there is only one Director. \n\n" +
                    "The Executive Director always has full rights and can change the access  \n" +
                    "permissions to whatever is desired at any time. \n\n" +
                    "^/group^" +

                    "^group:helpMemoCloudGroup^" +

                    "^group:collapsedGroup^" +
                    "This button displays the 'set access control' operation. \n" +
                    "Clicking on this will bring up a screen where you can change\n" +
                    "Director group access for the account: ~account name~\n" +
                    "^/group^" +

                    "^group:expandedGroup^" +
                    "This is the screen where you can set access restrictions for Director groups.\n" +
                    "^/group^" +

                    "^/group^" +

                    "^/group^" +

                    "^/view^" +
                    "^/layout^";

    /**
     * Wraps the help memo script in a new FevString on each call.
     */
    public static FevString getStaticAdminOperationChangeSecurityLevelContextHelp() {
        return new FevString(MEMO_SCRIPT_ADMIN_OPERATION_ACCESS_CONTROL_CONTEXT_HELP);
    }

    @Override
    public String getHelpMemoID() {
        // Matches the layout name in the help memo script, which links this operation to that
        // memo.
        return "AdminOperationAccessControlContextHelpMemo";
    }

}
