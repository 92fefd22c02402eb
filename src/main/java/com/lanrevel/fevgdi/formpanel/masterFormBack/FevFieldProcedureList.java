/*
 * Builds and drives the collapsible list of one field's procedures, with one
 * FevFieldProcedureListItem for each procedure the master form returns for that field. The layout
 * engine reads LAYOUT_SCRIPT and calls back into the overridden hooks to get counts, labels,
 * fonts, choice values and group visibility, passing the current list member index through the
 * parse context. It also routes clicks to the handlers. Each row keeps two kinds of state: its
 * expanded flag lives on the item's FevProcedureStatement, and its edit-mode flag lives in
 * listOpsDisplayedFlags, a list that must match the items in length and order.
 */
package com.lanrevel.fevgdi.formpanel.masterFormBack;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevatomic.fevexpression.FevFieldProcedureField;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.list.FevDIListState;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutAdapter;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.statement.FevProcedureStatement;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevFieldProcedureList extends FevLayoutAdapter {
    /**
     * Parallel to fieldProcedureListItems, so entry i is row i's edit-mode flag. setUpListItems
     * rebuilds it together with the items so that the indexes stay aligned.
     */
    private ArrayList<Boolean> listOpsDisplayedFlags;
    private ArrayList<FevFieldProcedureListItem> fieldProcedureListItems;
    private boolean showList = false;
    private int listItemUniqueErrorMessageID = 0;
    private FevField field;
    /**
     * Expansion of the whole list, read by the "expand" choice and the Collapsed and Expanded
     * groups. It is separate from the expansion each row's procedure statement holds.
     */
    private boolean expanded = true;

    public FevFieldProcedureList(FevField field) {
        this.field = field;
        listOpsDisplayedFlags = new ArrayList<Boolean>();
        // Runs only after field is assigned, because setUpListItems asks the field for its master
        // form.
        setUpListItems();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public FevField getField() {
        return field;
    }

    public FevFieldProcedureListItem getFieldProcedureListItem(int listIndex) {
        return fieldProcedureListItems.get(listIndex);
    }

    public FevProcedureStatement getProcedureStatement(int listIndex) {
        return getFieldProcedureListItem(listIndex).getProcedureStatement();
    }

    /**
     * A row's expansion is stored on that row's procedure statement, not in this list.
     */
    public void setExpanded(boolean expanded, int listIndex) {
        getProcedureStatement(listIndex).setExpanded(expanded);
    }

    public boolean isExpanded(int listIndex) {
        return getProcedureStatement(listIndex).isExpanded();
    }

    public FevString getLabel(int listIndex) {
        return fieldProcedureListItems.get(listIndex).getFieldProcedureField().getTextDescription();
    }

    /**
     * Rebuilds both parallel lists from the master form's procedures for this field, adding one
     * item and one false flag per procedure. If the field has no procedures, both lists end up
     * empty and the layout shows no rows.
     */
    private void setUpListItems() {
        FevMasterForm masterForm = field.getMasterForm();
        ArrayList<FevFieldProcedureField> fieldProcedures = masterForm.getFieldProcedures(field);
        fieldProcedureListItems = new ArrayList<FevFieldProcedureListItem>();
        listOpsDisplayedFlags = new ArrayList<Boolean>();
        for (int procedureIndex = 0; procedureIndex < fieldProcedures.size(); procedureIndex++) {
            FevFieldProcedureField fieldProcedureField = fieldProcedures.get(procedureIndex);
            FevFieldProcedureListItem fieldProcedureListItem =
                    new FevFieldProcedureListItem(this, fieldProcedureField);
            fieldProcedureListItems.add(fieldProcedureListItem);
            listOpsDisplayedFlags.add(false);
        }
    }

    /**
     * Returns true as soon as any row's statement is implemented, so an empty list returns false.
     */
    public boolean isImplemented() {
        for (FevFieldProcedureListItem fieldProcedureListItem : fieldProcedureListItems) {
            if (fieldProcedureListItem.isImplemented()) {
                return true;
            }
        }
        return false;
    }

    public FevFieldProcedureList copy() {
        // The constructor already builds items from the same field, and copyData then carries over
        // the flags and the scalar state.
        FevFieldProcedureList fieldProcedureList = new FevFieldProcedureList(field);
        fieldProcedureList.copyData(this);
        return fieldProcedureList;
    }

    private void copyData(FevFieldProcedureList source) {
        listOpsDisplayedFlags = new ArrayList<Boolean>();

        for (int i = 0; i < source.listOpsDisplayedFlags.size(); i++) {
            listOpsDisplayedFlags.add(source.listOpsDisplayedFlags.get(i));
        }
        expanded = source.expanded;
        showList = source.showList;
        listItemUniqueErrorMessageID = source.listItemUniqueErrorMessageID;
        setUpListItems();
    }

    /**
     * Each row of the script draws the expandFieldProcedure choice and a single-option "Field
     * Procedure" choice. It then draws the label group, whose font comes from
     * getDynamicFontFromLayoutableObject and whose ~label~ proxy comes from
     * getProxyFromLayoutableObject. Last comes fieldProcedureGroup, which holds the item's own
     * layout and is visible only while the row is expanded.
     */
    private static final String LAYOUT_SCRIPT =
            "^layout:FieldProcedureList^" + "^view:init^" + "^group:marginGroup:backgroundColor;transparent:indent;4^" + "^List:FieldProcedureList^" + "^each^"
                    + "\n" + "^choice:expandFieldProcedure:\u25BA;\u25BC^ " + "^choice:fieldProcedure:Field Procedure^ "
                    + "^group:fieldProcedureLabelGroup:dynamicFont:suppressNewLine^~label~^/group^" + "^group:fieldProcedureGroup^\n"
                    + "^listItem^" + "^/group^" + "^/each^" + "^/list^" + "^/group^" + "^/view^" + "^/layout^";

    public static FevString getStaticLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }

    @Override
    public FevString getLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }

    @Override
    public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
        if (stateID.equalsIgnoreCase("fieldProcedure")) {
            return 0;
        } else if (stateID.equalsIgnoreCase("expand")) {
            return isExpanded() ? 0 : 1;
        } else if (stateID.equalsIgnoreCase("expandFieldProcedure")) {
            int listMemberIndex = parseContext.getCurrentListMemberIndex();
            return isExpanded(listMemberIndex) ? 1 : 0;
        }
        Log.fatal("Unknown state ID: %s", stateID);
        return -1;
    }

    @Override
    public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject,
            FevPoint clickedCharacterPoint) {

        // Clicks arrive per row, and the parse context tells which row was clicked.
        int listMemberIndex = parseContext.getCurrentListMemberIndex();

        // Toggles this row's edit mode, clears every other row's flag so that at most one row
        // shows its list operations, then collapses all rows, including this one, because
        // isEditMode reports true only for a collapsed row. Example: with rows 0 to 2 all off and
        // row 1 clicked, the flags become false, true, false and all three statements collapse.
        if (choiceStateObject.getID().equalsIgnoreCase("fieldProcedure")) {
            boolean editMode = listOpsDisplayedFlags.get(listMemberIndex);
            listOpsDisplayedFlags.set(listMemberIndex, !editMode);
            turnOffListOpDisplayForAllButThis(listMemberIndex);
            collapseAll();
        } else if (choiceStateObject.getID().equalsIgnoreCase("expand")) {
            setExpanded(!isExpanded());
            turnOffAllListOpsDisplayFlags();
        } else if (choiceStateObject.getID().equalsIgnoreCase("expandFieldProcedure")) {
            getProcedureStatement(listMemberIndex).toggleExpanded();
            turnOffAllListOpsDisplayFlags();
        } else {
            Log.fatal("Unrecognized choice ID : %s", choiceStateObject.getID());
        }
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * An index of -1 matches no row, which is how collapseAll and turnOffAllListOpsDisplayFlags
     * reuse these "all but this" loops.
     */
    private void collapseAllButThis(int excludedDefinitionIndex) {
        for (int definitionItemIndex = 0; definitionItemIndex < fieldProcedureListItems.size(); definitionItemIndex++) {
            if (definitionItemIndex != excludedDefinitionIndex) {
                setExpanded(false, definitionItemIndex);
            }
        }
    }

    private void collapseAll() {
        collapseAllButThis(-1);
    }

    private void turnOffListOpDisplayForAllButThis(int excludedDefinitionFieldIndex) {
        // The loop is bounded by the item count, so it relies on listOpsDisplayedFlags having at
        // least that many entries.
        for (int definitionFieldIndex = 0; definitionFieldIndex < fieldProcedureListItems.size(); definitionFieldIndex++) {
            if (definitionFieldIndex != excludedDefinitionFieldIndex) {
                listOpsDisplayedFlags.set(definitionFieldIndex, false);
            }
        }
    }

    private void turnOffAllListOpsDisplayFlags() {
        turnOffListOpDisplayForAllButThis(-1);
    }

    @Override
    public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
        if (proxyName.equalsIgnoreCase("~label~")) {
            int listIndex = parseContext.getCurrentListMemberIndex();
            return getLabel(listIndex);
        } else {
            return super.getProxyFromLayoutableObject(parseContext, proxyName);
        }
    }

    @Override
    public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {
        // Collapsed and Expanded follow the whole-list flag, while fieldProcedureGroup follows the
        // current row's statement.
        if (groupID.equalsIgnoreCase("Collapsed")) {
            return !isExpanded();
        } else if (groupID.equalsIgnoreCase("Expanded")) {
            return isExpanded();
        } else if (groupID.equalsIgnoreCase("fieldProcedureGroup")) {
            int listMemberIndex = parseContext.getCurrentListMemberIndex();
            return isExpanded(listMemberIndex);
        } else {
            return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
        }
    }

    /**
     * Logs as fatal when the index is outside 0 to size-1. For example, with 3 items the message
     * shows the range [0,2].
     */
    private void checkDefinitionIndex(int index) {
        if (index < 0 || index >= fieldProcedureListItems.size()) {
            Log.fatal("Definition index (%d) out of range [0,%d]", index, fieldProcedureListItems.size() - 1);
        }
    }

    @Override
    public FevEditingMessages handleStateEventListItemClick(FevParseContext parseContext, FevDIListState listStateObject,
            String ID, int listMemberIndex) {
        checkID(ID, "itemNumber");
        // Turns this row's edit mode on without clearing the other rows' flags.
        listOpsDisplayedFlags.set(listMemberIndex, true);
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevEditingMessages layoutItemInList(FevDirectLayout layout, FevDIListState listState, int formProcedureIndex) {
        checkID(listState, "fieldProcedureList");
        checkDefinitionIndex(formProcedureIndex);
        // Each row's content is added by its own item, which in turn lays out its procedure
        // statement.
        getFieldProcedureListItem(formProcedureIndex).addStateToLayout(layout);
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public int getNumberInList(FevParseContext parseContext, FevDIListState listState) {
        String stateID = listState.getID();
        if (stateID.equalsIgnoreCase("fieldProcedureList")) {
            return fieldProcedureListItems.size();
        }
        Log.fatal("Unknown stateID: %s", stateID);
        return -1;
    }

    @Override
    public boolean isEditMode(FevParseContext parseContext, FevDIListState listState, int definitionIndex) {
        String stateID = listState.getID();
        if (stateID.equalsIgnoreCase("fieldProcedureList")) {
            // A row is in edit mode only while its flag is set and its statement is collapsed, so
            // expanding the row hides its list operations but keeps the flag.
            return listOpsDisplayedFlags.get(definitionIndex) && !isExpanded(definitionIndex);
        }
        Log.fatal("Unknown stateID: %s", stateID);
        return false;
    }

    @Override
    public FevFont getDynamicFontFromLayoutableObject(FevParseContext parseContext, String stateID) {
        if (stateID.equalsIgnoreCase("fieldProcedureLabelGroup")) {
            int listMemberIndex = parseContext.getCurrentListMemberIndex();
            FevFieldProcedureListItem fieldProcedureListItem = fieldProcedureListItems.get(listMemberIndex);
            // Rows whose procedure is implemented get the bold font, and all other rows get the
            // regular font.
            if (fieldProcedureListItem.isImplemented())
                return FevFont.getFormeverBoldFont();
            else
                return FevFont.getFormeverFont();
        }
        Log.fatal("Unknown group ID for getting dyanmic font: %s", stateID);
        return null;
    }

    private final static String MESSAGE_SCRIPT = "^layout:FormDefinitionsListMessages^" + "^view:messages^" + "\n"
            + "^message:DefaultDefinitionNamePrefix:Definition^" + "^/view^" + "^/layout^";

    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }

    public static String getMessageLayoutID() {
        return "FormDefinitionsListMessages";
    }

}
