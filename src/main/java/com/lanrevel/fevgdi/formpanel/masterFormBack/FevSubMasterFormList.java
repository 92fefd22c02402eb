/*
 * Builds and drives the collapsible "Detail Line Definitions and Procedures" section of a master
 * form's back page. The constructor makes one FevSubMasterFormListItem for each non-voided,
 * non-posting list field. The layout engine then asks this adapter, by the IDs in LAYOUT_SCRIPT,
 * for choice values, group visibility, fonts, proxies and list sizes. Two parallel lists share one
 * index: subMasterFormListItems holds the rows and listOpsDisplayedFlags holds whether each row's
 * list operations show. Every per-row callback finds its row through the parse context's current
 * list member index. The click handlers flip the expansion and flag state that the next layout
 * pass reads back.
 */
package com.lanrevel.fevgdi.formpanel.masterFormBack;

import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevlist.FevListField;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.list.FevDIListState;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutAdapter;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevSubMasterFormList extends FevLayoutAdapter {

    private boolean showList = false;
    private int listItemUniqueErrorMessageID = 0;

    /**
     * The form whose list fields become rows; setUpSubFormListItems rebuilds from it, and the
     * AllSubMasterFormsGroup visibility test queries it directly.
     */
    private FevMasterForm masterForm;
    //  -----------------------
    //  Instance Fields
    //  -----------------------
    private boolean expanded;
    /**
     * Holds one row per non-voided list field, in the order getListFieldsNotIncludingPostings
     * returns them; the indexes here are the list member indexes the layout passes back.
     */
    private ArrayList<FevSubMasterFormListItem> subMasterFormListItems;
    /**
     * Kept the same length and order as subMasterFormListItems, with one entry per row; an entry
     * is true when that row's list operations should show, and isEditMode reads it.
     */
    private ArrayList<Boolean> listOpsDisplayedFlags;

    public FevSubMasterFormList(FevMasterForm masterForm) {
        // The whole section starts collapsed, so only the Collapsed group shows until the expand
        // choice is clicked.
        expanded = false;
        this.masterForm = masterForm;
        listOpsDisplayedFlags = new ArrayList<Boolean>();
        // Rows are built eagerly, so every index-taking method below can be called right after
        // construction.
        setUpSubFormListItems();
    }

    @Override
    public FevString getLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }

    //  -----------------------
    //  Instance Methods : Getters / Setters
    //  -----------------------
    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public FevMasterForm getMasterForm() {
        return masterForm;
    }

    /**
     * An index outside the rows makes ArrayList.get throw IndexOutOfBoundsException, and every
     * index-taking helper below inherits that.
     */
    public FevSubMasterFormListItem getSubMasterFormListItem(int listIndex) {
        return subMasterFormListItems.get(listIndex);
    }

    public void setExpanded(boolean expanded, int listIndex) {
        getSubMasterFormListItem(listIndex).setExpanded(expanded);
    }

    public boolean isExpanded(int listIndex) {
        return getSubMasterFormListItem(listIndex).isExpanded();
    }

    public FevString getLabel(int listIndex) {
        return getSubMasterFormListItem(listIndex).getLabel();
    }

    public void setUpSubFormListItems() {
        FevMasterForm masterForm = getMasterForm();
        //   Postings are not included in the list of sublists displayed here.
        ArrayList<FevListField> listFields = masterForm.getListFieldsNotIncludingPostings();
        // Both lists are replaced rather than cleared, so after a rebuild every row is a new item
        // that starts collapsed and every flag is false, whatever they were before.
        subMasterFormListItems = new ArrayList<FevSubMasterFormListItem>();
        listOpsDisplayedFlags = new ArrayList<Boolean>();
        for (FevListField listField : listFields) {
            // Voided fields get neither a row nor a flag, so indexes count only live fields: with
            // fields A, voided B and C, row 0 is A and row 1 is C.
            if (listField.isVoided())
                continue;
            FevMasterForm subMasterForm = listField.getMemberMasterForm(true);
            {
                FevString listFieldLabel = listField.getLabel();
                FevSubMasterFormListItem procedureListItem = new FevSubMasterFormListItem(this, subMasterForm, listFieldLabel);
                subMasterFormListItems.add(procedureListItem);
                listOpsDisplayedFlags.add(false);
            }
        }
    }

    //  -----------------------
    //  Utilities
    //  -----------------------
    public FevSubMasterFormList copy() {
        FevSubMasterFormList copy = new FevSubMasterFormList(getMasterForm());
        copy.copyData(this);
        return copy;
    }

    /**
     * Carries over the section-level expanded state and the two scalar fields, then rebuilds the
     * rows from the master form, so every row starts collapsed in the copy.
     */
    private void copyData(FevSubMasterFormList source) {
        listOpsDisplayedFlags = new ArrayList<Boolean>();
        for (int i = 0; i < source.listOpsDisplayedFlags.size(); i++) {
            listOpsDisplayedFlags.add(source.listOpsDisplayedFlags.get(i));
        }
        expanded = source.expanded;
        showList = source.showList;
        listItemUniqueErrorMessageID = source.listItemUniqueErrorMessageID;
        setUpSubFormListItems();
    }

    //  -----------------------
    //  Layout
    //  -----------------------
    private static final String LAYOUT_SCRIPT = "^layout:SubFormDefinitionsList^"
            + "^view:init^"
            + "^group:marginGroup:backgroundColor;transparent:suppressNewLine^"
            + "^Group:AllSubMasterFormsGroup:suppressNewLine^"
            + "^group:detailListsTitleGroup:dynamicFont:suppressNewLine^"
            + "^choice:expand:\u25ba;\u25bc^ Detail Line Definitions and Procedures^/group^"
            + "^Group:Collapsed:suppressNewLine^"
            + "^/Group^"
            + "^Group:Expanded:suppressNewLine^"
            + "^List:SubMasterFormList^"
            + "^each^\n"
            + "  ^choice:expandSubMasterFormListItem:\u25ba;\u25bc^^group:subFormTitleGroup:dynamicFont:suppressNewLine^~label~^/group^"
            + "^group:subMasterFormGroup^\n"
            + "^listItem^"
            + "^/group^"
            + "^/each^"
            + "^/list^"
            + "^/group^"
            + "^/group^"
            + "^/group^"
            + "^/view^"
            + "^/layout^";

    //  -----------------------
    //  Static Methods
    //  -----------------------
    public static FevString getStaticLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }

    //  -----------------------
    //  Instance Methods : Cell Requests
    //  -----------------------
    @Override
    public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
        // Returns the index of the choice alternative to show: 0 picks the first option and 1 the
        // second, so expand shows its second option only while the section is expanded, and
        // subMasterForm always reports 0.
        if (stateID.equalsIgnoreCase("subMasterForm"))
            return 0;
        else if (stateID.equalsIgnoreCase("expand"))
            return (isExpanded() ? 1 : 0);
        else if (stateID.equalsIgnoreCase("expandSubMasterFormListItem")) {
            // Per-row choices rely on the parse context sitting on the row currently being laid
            // out inside the SubMasterFormList each loop.
            int listMemberIndex = parseContext.getCurrentListMemberIndex();
            return (isExpanded(listMemberIndex) ? 1 : 0);
        } else {
            Log.fatal("Unknown state ID: %s", stateID);
            return -1;
        }
    }

    //  -----------------------
    //  Instance Methods : Mouse Events
    //  -----------------------
    @Override
    public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint) {
        // Read once up front, though only the per-row branches use it.
        int listMemberIndex = parseContext.getCurrentListMemberIndex();
        if (choiceStateObject.getID().equalsIgnoreCase("subMasterForm")) {
            // Toggles this row's flag, clears every other row's flag and collapses all rows, so
            // isEditMode reports true only for this row: with flags [true, false, false], a click
            // on row 1 gives [false, true, false] and all rows collapsed.
            boolean editMode = listOpsDisplayedFlags.get(listMemberIndex);
            listOpsDisplayedFlags.set(listMemberIndex, !editMode);
            turnOffListOpDisplayForAllButThis(listMemberIndex);
            collapseAll();
        } else if (choiceStateObject.getID().equalsIgnoreCase("expand")) {
            // Expanding or collapsing the section, or a single row, hides the list operations of
            // every row.
            setExpanded(!isExpanded());
            turnOffAllListOpsDisplayFlags();
        } else if (choiceStateObject.getID().equalsIgnoreCase("expandSubMasterFormListItem")) {
            getSubMasterFormListItem(listMemberIndex).setExpanded(!getSubMasterFormListItem(listMemberIndex).isExpanded());
            turnOffAllListOpsDisplayFlags();
        } else {
            Log.fatal("Unrecognized choice ID : %s", choiceStateObject.getID());
        }
        // Returns NO_MESSAGE in every case, including an unrecognized choice ID.
        return FevEditingMessages.NO_MESSAGE;
    }

    //  -----------------------
    //  Instance Methods : Utilities
    //  -----------------------
    private void collapseAllButThis(int excludedDefinitionIndex) {
        // An excluded index of -1 matches no row, since the loop starts at 0; collapseAll and
        // turnOffAllListOpsDisplayFlags rely on that.
        for (int subMasterFormIndex = 0; subMasterFormIndex < subMasterFormListItems.size(); subMasterFormIndex++) {
            if (subMasterFormIndex != excludedDefinitionIndex) {
                setExpanded(false, subMasterFormIndex);
            }
        }
    }

    private void collapseAll() {
        collapseAllButThis(-1);
    }

    private void turnOffListOpDisplayForAllButThis(int excludedSubMasterFormIndex) {
        // Assumes listOpsDisplayedFlags is at least as long as the row list, which
        // setUpSubFormListItems keeps by adding one flag per row.
        for (int subMasterFormIndex = 0; subMasterFormIndex < subMasterFormListItems.size(); subMasterFormIndex++) {
            if (subMasterFormIndex != excludedSubMasterFormIndex) {
                listOpsDisplayedFlags.set(subMasterFormIndex, false);
            }
        }
    }

    private void turnOffAllListOpsDisplayFlags() {
        turnOffListOpDisplayForAllButThis(-1);
    }

    //  -----------------------
    //  Instance Methods : Content Requests
    //  -----------------------
    @Override
    public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
        if (proxyName.equalsIgnoreCase("~label~")) {
            // The ~label~ proxy in each row's title resolves to the label of the list field that
            // row was built from.
            int listIndex = parseContext.getCurrentListMemberIndex();
            return getLabel(listIndex);
        } else {
            Log.fatal("Unknown proxy: %s", proxyName);
            return null;
        }
    }

    //  -----------------------
    //  Instance Methods : Visibility Groups
    //  -----------------------
    @Override
    public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {
        // The whole section shows only when the master form has at least one non-posting sub
        // master form, which is asked of the form rather than counted from the rows; Collapsed and
        // Expanded are complementary, so exactly one shows, and unknown IDs go to the superclass.
        if (groupID.equalsIgnoreCase("AllSubMasterFormsGroup"))
            return masterForm.getSubMasterFormsNotIncludingPostings().size() > 0;
        else if (groupID.equalsIgnoreCase("Collapsed"))
            return !isExpanded();
        else if (groupID.equalsIgnoreCase("Expanded"))
            return isExpanded();
        else if (groupID.equalsIgnoreCase("subMasterFormGroup")) {
            // A row's nested sub master form group shows only while that row is expanded.
            int listMemberIndex = parseContext.getCurrentListMemberIndex();
            return isExpanded(listMemberIndex);
        } else
            return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
    }

    //  -----------------------
    //  Lists
    //  -----------------------
    private void checkDefinitionIndex(int index) {
        // Logs an index outside the rows; with an empty list the reported range reads [0,-1].
        if (index < 0 || index >= subMasterFormListItems.size())
            Log.fatal("Definition index (%d) out of range [0,%d]", index, subMasterFormListItems.size() - 1);
    }

    @Override
    public FevEditingMessages handleStateEventListItemClick(FevParseContext parseContext, FevDIListState listStateObject, String ID, int listMemberIndex)
    {
        // Clicking a row's item number turns that row's list operations on without clearing other
        // rows, unlike the subMasterForm choice.
        checkID(ID, "itemNumber");
        listOpsDisplayedFlags.set(listMemberIndex, true);
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevEditingMessages layoutItemInList(FevDirectLayout layout, FevDIListState listState, int formProcedureIndex) {
        // Called for each row of SubMasterFormList; the row's own layout state fills the listItem
        // slot inside that row's group.
        checkID(listState, "SubMasterFormList");
        checkDefinitionIndex(formProcedureIndex);
        subMasterFormListItems.get(formProcedureIndex).addStateToLayout(layout);
        return FevEditingMessages.NO_MESSAGE;
    }

    //  -----------------------
    //  Instance Methods : List Layout Requests
    //  -----------------------
    @Override
    public int getNumberInList(FevParseContext parseContext, FevDIListState listState) {
        String stateID = listState.getID();
        if (stateID.equalsIgnoreCase("SubMasterFormList")) {
            // Voided and posting fields were left out when the rows were built, so this counts
            // only real rows.
            return subMasterFormListItems.size();
        } else {
            Log.fatal("Unknown stateID: %s", stateID);
            return -1;
        }
    }

    @Override
    public boolean isEditMode(FevParseContext parseContext, FevDIListState listState, int definitionIndex) {
        String stateID = listState.getID();
        // Edit mode needs the row's flag set and the row collapsed, so expanding a row hides its
        // list operations even while its flag is still true.
        if (stateID.equalsIgnoreCase("SubMasterFormList"))
            return listOpsDisplayedFlags.get(definitionIndex) && !isExpanded(definitionIndex);
        else {
            Log.fatal("Unknown stateID: %s", stateID);
            return false;
        }
    }

    //  -----------------------
    //  Instance Methods : Layoutable Request
    //  -----------------------
    @Override
    public FevFont getDynamicFontFromLayoutableObject(FevParseContext parseContext, String stateID) {
        // Both title groups use the same test: bold when any row's back layout is implemented,
        // otherwise the regular font, so every row title gets the same font whatever its own row's
        // state.
        if (stateID.equalsIgnoreCase("subFormTitleGroup")) {
            for (FevSubMasterFormListItem subMasterFormListItem : subMasterFormListItems) {
                if (subMasterFormListItem.isImplemented())
                    return FevFont.getFormeverBoldFont();
            }
            return FevFont.getFormeverFont();
        } else if (stateID.equalsIgnoreCase("detailListsTitleGroup")) {
            for (FevSubMasterFormListItem subMasterFormListItem : subMasterFormListItems) {
                if (subMasterFormListItem.isImplemented())
                    return FevFont.getFormeverBoldFont();
            }
            return FevFont.getFormeverFont();
        } else {
            Log.fatal("Unknown group ID for getting dynamic font: %s", stateID);
            return null;
        }
    }

    //  -----------------------
    //  Instance Methods : Messages
    //  -----------------------
    private static final String MESSAGE_SCRIPT = "^layout:FormDefinitionsListMessages^"
            + "^view:messages^\n"
            + "^message:DefaultDefinitionNamePrefix:Definition^"
            + "^/view^"
            + "^/layout^";

    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }

    /**
     * Returns the same name that MESSAGE_SCRIPT declares in its layout tag.
     */
    public static String getMessageLayoutID() {
        return "FormDefinitionsListMessages";
    }
}
