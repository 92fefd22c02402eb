/*
 * Presents a master form's definition fields as an expandable, editable list inside a
 * script-driven layout, and turns layout callbacks into changes on those fields. The layout engine
 * reads LAYOUT_SCRIPT and calls back here by ID for choice values, clicks, proxies, group
 * visibility, fonts, label text and list operations, with the current row taken from the parse
 * context's list member index. The fields themselves live on the master form. definitionListItems
 * is a filtered, sorted view of them rebuilt by setUpDefinitionListItems, and
 * listOpsDisplayedFlags runs parallel to it by index. Each operation that adds or reorders
 * definitions first writes sort orders onto the fields and then rebuilds the view, which renumbers
 * them 0..n-1.
 */
package com.lanrevel.fevgdi.formpanel.masterFormBack;

import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.list.FevDIListState;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutAdapter;
import com.lanrevel.fevgdi.memo.FevLayoutMemo;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.primitive.FevNewExpression;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Collections;

public class FevFormDefinitionsList extends FevLayoutAdapter {

    /**
     * One flag per displayed row, indexed like definitionListItems; true means that row's button
     * bar of list operations is shown (see isEditMode). Each rebuild replaces it with one false
     * per row.
     */
    private ArrayList<Boolean> listOpsDisplayedFlags;
    /**
     * Rows for the form's visible definition fields in sort order; replaced wholesale on each
     * rebuild, so an index is only meaningful until the next add or move.
     */
    private ArrayList<FevDefinitionListItem> definitionListItems;
    private boolean showList = false;
    /**
     * Base for getNextListItemUniqueErrorMessageID, which steps it by 1000 before returning it.
     */
    private int listItemUniqueErrorMessageID = 1000;
    private FevMasterForm masterForm;
    /**
     * Whole-list expansion: picks between the Collapsed and Expanded groups and sets the ►/▼ state
     * of the header choice.
     */
    private boolean expanded = false;

    /**
     * Layout markup. The header choice expand toggles the Expanded group, which holds
     * DefinitionList. Its empty branch offers the addDefinition choice, and each row has a button
     * bar, an expandDefinition toggle, a definition choice, the label (editable or read-only by
     * group) and an indented definitionGroup whose content comes from layoutItemInList. The IDs
     * here must match the strings tested in the callbacks below.
     */
    private static final String LAYOUT_SCRIPT = "^layout:FormDefinitionsList^" +
            "^view:init^" +
            "^group:marginGroup:backgroundColor;transparent:suppressNewLine^" +
            "^group:formDefinitionsHeaderGroup:dynamicFont:suppressNewLine^" +
            "^choice:expand:►;▼^ Form Definitions^/group^" +
            "^Group:Collapsed^^/Group^" +
            "^Group:Expanded^" +
            "^List:DefinitionList^" +
            "^empty^ \n" +
            "No definitions have been set up. ^Choice:addDefinition:click here to add a form definition^\n" +
            "^/empty^" +
            "^each^\n" +
            "^tab:80^" +
            "^buttonBar:definitionBar:T;T;T;T;F^" +
            "^tab:2^" +
            "^choice:expandDefinition:►;▼^  " +
            "^choice:definition:Definition^" +
            "^group:canChangeLabelGroup^ ^DataEntry:DefinitionLabel:label^^/group^" +
            "^group:cannotChangeLabelGroup^ ~label~^/group^" +
            "^group:definitionGroup:indent;3^" +
            "^listItem^" +
            "^/group^" + // contents
            "^/each^" +
            "^/list^" +
            "^/group^" + // EXPANDED
            "^/group^" +
            "^/view^" +
            "^/layout^";

    /**
     * Rows are built from the form at once; the flags list created here is replaced by that
     * rebuild.
     */
    public FevFormDefinitionsList(FevMasterForm masterForm) {
        this.masterForm = masterForm;
        listOpsDisplayedFlags = new ArrayList<Boolean>();
        setUpDefinitionListItems();
    }

    @Override
    public FevString getLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }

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
     * Serves the addDefinition choice from the empty-list branch: adds a definition with the next
     * default label at sort order 0, then rebuilds so it appears as row 0.
     */
    private void addFirstItem(){
        addNewDefinition(getNextAvailableDefaultDefinitionLabel(), 0);
        listOpsDisplayedFlags.add(false);

        setUpDefinitionListItems();

    }

    /**
     * Scans every definition field of the form, hidden blank ones included, and reports
     * ConflictingLabel at the first label that humanEquals the given one; NO_MESSAGE if none match
     * or the form has no definitions.
     */
    public FevEditingMessages checkDefinitionLabelForDuplication(FevString label){
        ArrayList<FevDefinitionField> definitionFields = masterForm.getDefinitionFields();
        for(FevDefinitionField definitionField:definitionFields){
            FevString definitionLabel = definitionField.getLabel();
            if (definitionLabel.humanEquals(label)){
                return new FevEditingMessages(  getMessageLayoutID(), "ConflictingLabel");
            }
        }
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Tries prefix followed by 1, then 2, and so on, until no definition field's label humanEquals
     * the probe. Example: if labels equal to prefix+1 and prefix+2 exist, suffixes 1 and 2 are
     * rejected and prefix+3 is returned; with no definitions the result is prefix+1.
     */
    public FevString getNextAvailableDefaultDefinitionLabel() {
        FevString defaultLabelPrefix = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DefaultDefinitionNamePrefix");
        ArrayList<FevDefinitionField> definitionFields = masterForm.getDefinitionFields();
        int suffix = 0;
        FevString probeDefaultLabel = null;


        boolean found;
        // The do/while sets probeDefaultLabel at least once, so the method never returns null.
        do {
            suffix++;
            found = false;
            probeDefaultLabel = defaultLabelPrefix.concat(new FevString(suffix));
            for(FevDefinitionField definitionField:definitionFields){
                FevString definitionLabel = definitionField.getLabel();
                if (definitionLabel.humanEquals(probeDefaultLabel)){
                    found = true;
                    break;
                }
            }
        } while (found);

        return probeDefaultLabel;
    }

    /**
     * Pre-increments, so from the initial 1000 successive calls return 2000, 3000 and so on; a
     * copy continues from the source's counter.
     */
    public int  getNextListItemUniqueErrorMessageID() {
        listItemUniqueErrorMessageID += 1000;
        return listItemUniqueErrorMessageID;
    }

    /**
     * Reuses a blank definition before creating one: the first field whose expression is still a
     * new expression and that was not created this session (the kind setUpDefinitionListItems
     * hides) takes the label and sort order. Otherwise a new field with an empty new expression
     * gets default ancillary data under the label and is added to the form. In both cases the
     * field is marked created this session, which keeps it visible after the caller rebuilds, even
     * while it is still blank.
     */
    public void addNewDefinition(FevString definitionLabel, int listIndex) {
        FevDefinitionField emptyField = null;
        ArrayList<FevDefinitionField> definitionFields = masterForm.getDefinitionFields();
        for ( FevDefinitionField definitionField:definitionFields) {
            if (definitionField.getDefinitionExpression().isNewExpression() && !definitionField.isCreatedThisSession()) {
                emptyField = definitionField;
                break;
            }
        }

        if (emptyField ==  null) {
            FevDefinitionField newDefinitionField = new FevDefinitionField (masterForm, new FevNewExpression(null));
            newDefinitionField.setDefinitionSortOrder(listIndex);
            newDefinitionField.createDefaultFieldAncillaryData(definitionLabel);
            masterForm.addNewField(newDefinitionField);
            newDefinitionField.setCanView(true);
            newDefinitionField.setCreatedThisSession(true);
        } else {
            emptyField.setLabel(definitionLabel);
            emptyField.setDefinitionSortOrder(listIndex);
            emptyField.setCreatedThisSession(true);
        }
    }

    /**
     * The index is a row position in definitionListItems, not a position in the form's field list;
     * ArrayList.get throws for one outside the rows.
     */
    public FevDefinitionListItem getDefinitionListItem(int listIndex) {
        return definitionListItems.get(listIndex);
    }

    public FevExpression getDefinitionExpression(int listIndex) {
        return getDefinitionListItem(listIndex).getDefinitionField().getDefinitionExpression();
    }

    /**
     * Per-row expansion is stored on the field's definition expression, not on the row object, so
     * it survives rebuilds of definitionListItems.
     */
    public void setExpanded(boolean expanded, int listIndex) {
        getDefinitionExpression(listIndex).setExpanded(expanded);
    }

    public boolean isExpanded(int listIndex) {
        return getDefinitionExpression(listIndex).isExpanded();
    }

    public void setDefinitionSortOrder(int listIndex, int definitionSortOrder) {
        getDefinitionListItem(listIndex).getDefinitionField().setDefinitionSortOrder(definitionSortOrder);
    }

    public FevString getLabel(int listIndex) {
        return getDefinitionListItem(listIndex).getDisplayLabel();
    }

    /**
     * Text over 32000 characters is cut to its first 32000 and a truncation note is appended, so a
     * 40000-character path list comes back as 32000 characters plus the note.
     */
    public FevString getDependencies(FevParseContext parseContext, int listIndex) {
        FevDefinitionListItem listItem = getDefinitionListItem(listIndex);
        FevString dependencyPathStrings = listItem.getDefinitionField().getDependencyPathsString(parseContext.getDBState());

        if(dependencyPathStrings.length() > 32000){
            dependencyPathStrings = dependencyPathStrings.substring(0, 32000);
            dependencyPathStrings = dependencyPathStrings.concat("\n TRUNCATED BECAUSE OF LENGTH");
        }

        return dependencyPathStrings;
    }

    /**
     * Rebuild: filters the form's fields, sorts them with the field sort-order comparator,
     * rewrites each sort order to its position and wraps each field in a new list item. It also
     * replaces listOpsDisplayedFlags with one false per row, so no button bar stays open after a
     * rebuild.
     */
    public void setUpDefinitionListItems() {
        definitionListItems = new ArrayList<FevDefinitionListItem>();
        listOpsDisplayedFlags = new ArrayList<Boolean>();
        ArrayList<FevDefinitionField> definitionFields = masterForm.getDefinitionFields();

        // hide blank / empty definitions (except ones created this session)
        ArrayList<FevDefinitionField> nonEmptyDefinitionFields = new ArrayList<FevDefinitionField>();
        for ( FevDefinitionField definitionField:definitionFields) {
            // A field stays visible if its expression is no longer a bare new expression, or if it
            // was added this session even though still blank.
            if (!definitionField.getDefinitionExpression().isNewExpression() || definitionField.isCreatedThisSession()) {
                nonEmptyDefinitionFields.add(definitionField);
            }
        }

        Collections.sort(nonEmptyDefinitionFields, FevDefinitionField.getSortOrderComparator());

        for ( int i = 0; i < nonEmptyDefinitionFields.size(); i++ ) {
            FevDefinitionField definitionField = nonEmptyDefinitionFields.get(i);
            // Renumbering closes gaps left by inserts and moves, e.g. sort orders 0,1,3 become
            // 0,1,2, so row index and sort order agree after every rebuild.
            definitionField.setDefinitionSortOrder(i); // Keep things cleaner.
            FevDefinitionListItem definitionListItem = new FevDefinitionListItem(this,definitionField);
            definitionListItems.add(definitionListItem);
            listOpsDisplayedFlags.add(false);
        }
    }

    /**
     * The copy uses the same master form and therefore the same definition fields; only the view
     * state comes from this instance.
     */
    public FevFormDefinitionsList copy() {
        FevFormDefinitionsList formDefinitionsList = new FevFormDefinitionsList(getMasterForm());
        formDefinitionsList.copyData(this);
        return formDefinitionsList;
    }

    /**
     * Copies flags, expansion, showList and the message-ID counter, then builds rows for the
     * shared form; that rebuild resets the copied flags to all false.
     */
    private void copyData(FevFormDefinitionsList source) {
        this.listOpsDisplayedFlags = new ArrayList<Boolean>();
        for ( int i = 0; i < source.listOpsDisplayedFlags.size(); i++ ) {
            listOpsDisplayedFlags.add(source.listOpsDisplayedFlags.get(i));
        }
        this.expanded = source.expanded;
        this.showList = source.showList;
        this.listItemUniqueErrorMessageID = source.listItemUniqueErrorMessageID;
        setUpDefinitionListItems();
    }

    public static FevString getStaticLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }

    /**
     * Returns the selected option of a choice. addDefinition and definition have a single option,
     * so they always give 0; expand and expandDefinition give 1 (▼) when expanded and 0 (►)
     * otherwise, the latter for the current row. An unknown ID is logged as fatal and yields -1.
     */
    @Override
    public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {

        if (stateID.equalsIgnoreCase("addDefinition")) {
            return 0;
        }

        if (stateID.equalsIgnoreCase("definition")) {
            return 0;
        }

        if (stateID.equalsIgnoreCase("expand")) {
            return  (isExpanded() ? 1 : 0);
        }

        if (stateID.equalsIgnoreCase("expandDefinition")) {
            int listMemberIndex = parseContext.getCurrentListMemberIndex();
            return  (isExpanded(listMemberIndex) ? 1 : 0);
        }

        Log.fatal("Unknown state ID: %s", stateID);
        return -1;
    }

    @Override
    public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint) {

        int listMemberIndex = parseContext.getCurrentListMemberIndex();

        // Clicking a row's definition choice toggles its button bar, closes every other row's bar
        // and collapses all definitions, this row included, since isEditMode only reports edit
        // mode for a collapsed row.
        if (choiceStateObject.getID().equalsIgnoreCase("definition")) {

            boolean editMode = listOpsDisplayedFlags.get(listMemberIndex);
            listOpsDisplayedFlags.set(listMemberIndex, !editMode);
            turnOffListOpDisplayForAllButThis(listMemberIndex);
            collapseAll();

        } else if (choiceStateObject.getID().equalsIgnoreCase("expand")) {
            // Toggling the whole list also closes every button bar.
            setExpanded(!isExpanded());
            turnOffAllListOpsDisplayFlags();

        } else if (choiceStateObject.getID().equalsIgnoreCase("expandDefinition")) {
            // The row's expanded state lives on its expression; toggling it also closes every
            // button bar.
            FevExpression definitionExpression = getDefinitionExpression(listMemberIndex);
            definitionExpression.toggleExpanded();
            turnOffAllListOpsDisplayFlags();

        } else if (choiceStateObject.getID().equalsIgnoreCase("addDefinition")) {
            addFirstItem();
        } else {
            Log.fatal("Unrecognized choice ID : %s", choiceStateObject.getID());
        }

        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Passing -1 matches no row, which is how collapseAll collapses all of them.
     */
    private void collapseAllButThis(int excludedDefinitionIndex) {
        for ( int definitionItemIndex = 0; definitionItemIndex < definitionListItems.size(); definitionItemIndex++ ) {
            if ( definitionItemIndex != excludedDefinitionIndex ) {
                setExpanded(false, definitionItemIndex);
            }
        }
    }

    private void collapseAll() {
        collapseAllButThis(-1);
    }

    /**
     * Same -1 convention as collapseAllButThis. The loop runs to the row count, so the flags list
     * must be at least as long as definitionListItems.
     */
    private void turnOffListOpDisplayForAllButThis(int excludedDefinitionFieldIndex) {
        for ( int definitionFieldIndex = 0; definitionFieldIndex < definitionListItems.size(); definitionFieldIndex++ ) {
            if (definitionFieldIndex != excludedDefinitionFieldIndex) {
                listOpsDisplayedFlags.set(definitionFieldIndex, false);
            }
        }
    }

    private void turnOffAllListOpsDisplayFlags() {
        turnOffListOpDisplayForAllButThis(-1);
    }

    /**
     * Fills ~...~ markers with the 1-based row number, the row's display label or its dependency
     * text; any other name goes to the superclass.
     */
    @Override
    public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {

        if (proxyName.equalsIgnoreCase("~definition number~")) {
            // Row index 0 is shown as 1.
            return new FevString(parseContext.getCurrentListMemberIndex() + 1);
        }

        if (proxyName.equalsIgnoreCase("~label~")) {
            int listIndex = parseContext.getCurrentListMemberIndex();
            return getLabel(listIndex);
        }

        if (proxyName.equalsIgnoreCase("~dependencies~")) {
            int listIndex = parseContext.getCurrentListMemberIndex();
            return getDependencies(parseContext, listIndex);
        }

        return super.getProxyFromLayoutableObject(parseContext, proxyName);
    }

    @Override
    public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {

        if ( groupID.equalsIgnoreCase("Collapsed") ) {
            return !isExpanded();
        }

        if ( groupID.equalsIgnoreCase("Expanded") ) {
            return isExpanded();
        }

        if ( groupID.equalsIgnoreCase("definitionGroup")) {
            int listMemberIndex = parseContext.getCurrentListMemberIndex();
            return isExpanded(listMemberIndex);
        }

        // The editable label is hidden only for a label exactly equal (equals, not humanEquals) to
        // FIELD_LABEL_TRANSACTION_GL_POSTING_DESCRIPTION; that row shows it read-only through
        // cannotChangeLabelGroup, so exactly one of the two groups is visible per row.
        if ( groupID.equalsIgnoreCase("canChangeLabelGroup")) {
            int memberIndex = parseContext.getCurrentListMemberIndex();
            FevDefinitionListItem definitionListItem = definitionListItems.get(memberIndex);
            FevDefinitionField definitionField = definitionListItem.getDefinitionField();
            return !definitionField.getLabel().equals(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_GL_POSTING_DESCRIPTION);
        }

        if ( groupID.equalsIgnoreCase("cannotChangeLabelGroup")) {
            int memberIndex = parseContext.getCurrentListMemberIndex();
            FevDefinitionListItem definitionListItem = definitionListItems.get(memberIndex);
            FevDefinitionField definitionField = definitionListItem.getDefinitionField();
            return definitionField.getLabel().equals(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_GL_POSTING_DESCRIPTION);
        }

        return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
    }

    /**
     * Feeds the current row's DefinitionLabel data-entry field with that row's own stateful text.
     */
    @Override
    public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext, String stateID) {
        checkID(stateID, "DefinitionLabel");
        int memberIndex = parseContext.getCurrentListMemberIndex();
        FevDefinitionListItem definitionListItem = definitionListItems.get(memberIndex);
        return definitionListItem.getLabelStatefulText();
    }

    /**
     * Validates the typed label through the master form, which also records any message on the
     * field. On an error that is not a label conflict the text is rejected and the messages are
     * returned. A conflicting label is still applied; in that case, as for a label without errors,
     * the validation messages are returned after the label is stored.
     */
    @Override
    public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext, FevDIDataEntryState dataEntryStateObject, FevStatefulText statefulText) {

        checkID(dataEntryStateObject, "DefinitionLabel");
        int memberIndex = parseContext.getCurrentListMemberIndex();
        FevDefinitionListItem definitionListItem = definitionListItems.get(memberIndex);
        FevDefinitionField definitionField = definitionListItem.getDefinitionField();

        FevEditingMessages editingMessages = getMasterForm().checkValidityOfLabelForNewFieldAndPutMessageIntoFieldInstanceProperties(definitionField,statefulText.getText() );
        if ( editingMessages.hasError() ) {
            if (!getMasterForm().isLabelConflicting(definitionField, statefulText.getText())) {
                return editingMessages;
            }
        }
        // Both the field label and the row's stateful text are updated, so the next
        // getStatefulTextFromLayoutableObject returns the edited text.
        definitionField.setLabel(statefulText.getText());
        definitionListItem.setLabelStatefulText(statefulText);

        return editingMessages;
    }

	/**
	 * The header turns bold as soon as any row reports isImplemented, the same test
	 * isImplemented() makes; any other group ID is logged as fatal and gets null.
	 */
	@Override
	public FevFont getDynamicFontFromLayoutableObject(FevParseContext parseContext, String stateID) {
		if ( stateID.equalsIgnoreCase( "formDefinitionsHeaderGroup" ) ) {
		    for ( FevDefinitionListItem definitionListItem : definitionListItems ) {
		        if ( definitionListItem.isImplemented() )
                    return FevFont.getFormeverBoldFont();
            }
		    return FevFont.getFormeverFont();
		}
		Log.fatal( "Unknown group ID for getting dyanmic font: %s", stateID );
		return null;
	}

    /**
     * True if any row is implemented; false for an empty list.
     */
    public boolean isImplemented() {
        for ( FevDefinitionListItem definitionListItem : definitionListItems ) {
            if ( definitionListItem.isImplemented() ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Logs a fatal message for an index outside [0, size-1]; with no rows the reported range is
     * [0,-1].
     */
    private void checkDefinitionIndex(int index) {
        if ( index < 0 || index >= definitionListItems.size() ) {
            Log.fatal("Definition index (%d) out of range [0,%d]", index, definitionListItems.size() - 1);
        }
    }

    /**
     * A click on a list item opens that row's button bar; unlike the definition choice, it leaves
     * other rows' bars as they are.
     */
    @Override
    public FevEditingMessages handleStateEventListItemClick(FevParseContext parseContext, FevDIListState listStateObject, String ID, int listMemberIndex) {

        checkID(ID,"itemNumber");
        listOpsDisplayedFlags.set(listMemberIndex, true);
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Lays out one row's listItem content by delegating to that row's item, after checking the
     * list ID and the index.
     */
    @Override
    public FevEditingMessages layoutItemInList(FevDirectLayout layout, FevDIListState listState, int definitionIndex) {
        checkID(listState,"definitionList");
        checkDefinitionIndex(definitionIndex);
        getDefinitionListItem(definitionIndex).addStateToLayout(layout);
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Row count for the list; 0 makes the layout show its empty branch.
     */
    @Override
    public int getNumberInList(FevParseContext parseContext, FevDIListState listState) {
        String stateID = listState.getID();
        if ( stateID.equalsIgnoreCase("definitionList") ) {
            return definitionListItems.size();
        }
        Log.fatal("Unknown stateID: %s", stateID);
        return -1;
    }

    /**
     * A row counts as in edit mode, with its button bar shown, only while its flag is set and its
     * definition is collapsed.
     */
    @Override
    public boolean isEditMode(FevParseContext parseContext, FevDIListState listState, int definitionIndex) {
        String stateID = listState.getID();
        if (stateID.equalsIgnoreCase("definitionList")) {
            return listOpsDisplayedFlags.get(definitionIndex) && !isExpanded(definitionIndex);
        }
        Log.fatal("Unknown stateID: %s", stateID);
        return false;
    }

    /**
     * Inserts a blank definition at listIndex. The new field gets sort order listIndex, and every
     * existing row from listIndex on is pushed up one; the rows still hold the old list, so the
     * new field is not among those renumbered. Example: rows 0,1,2 with an insert before 1 give
     * old 0 → 0, new → 1, old 1 → 2, old 2 → 3, which the rebuild keeps in that order.
     */
    @Override
    public FevEditingMessages insertBeforeInList(FevParseContext parseContext, FevDIListState listState, int listIndex) {
        String stateID = listState.getID();
        if (stateID.equalsIgnoreCase("definitionList")) {
            checkDefinitionIndex(listIndex);
            addNewDefinition(getNextAvailableDefaultDefinitionLabel(),listIndex);
            for ( int i = 0; i < definitionListItems.size(); i++) {
                if (i >= listIndex) {
                    definitionListItems.get(i).getDefinitionField().setDefinitionSortOrder(i + 1);
                }
            }
            listOpsDisplayedFlags.add(listIndex, false);
            listOpsDisplayedFlags.set(listIndex + 1, false);
            setUpDefinitionListItems();
        } else {
            Log.fatal("Unknown stateID: %s", stateID);
        }
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Same scheme one position later: the new field takes listIndex+1 and rows after listIndex
     * move up one. Example: inserting after row 0 of rows 0,1,2 gives old 0 → 0, new → 1, old 1 →
     * 2, old 2 → 3.
     */
    @Override
    public FevEditingMessages insertAfterInList(FevParseContext parseContext, FevDIListState listState, int listIndex) {
        String stateID = listState.getID();

        if (stateID.equalsIgnoreCase("definitionList")) {
            addNewDefinition(getNextAvailableDefaultDefinitionLabel(),listIndex+1);
            listOpsDisplayedFlags.set(listIndex,false);
            listOpsDisplayedFlags.add(listIndex + 1,false);
            for ( int i = 0; i < definitionListItems.size(); i++) {
                if (i >= listIndex + 1) {
                    definitionListItems.get(i).getDefinitionField().setDefinitionSortOrder(i + 1);
                }
            }
            setUpDefinitionListItems();
        } else {
            Log.fatal("Unknown stateID: %s", stateID);
        }
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Swaps sort orders with the row above and rebuilds, so row listIndex becomes row listIndex-1;
     * listIndex must be at least 1 for the row above to exist.
     */
    @Override
    public FevEditingMessages moveUp(FevParseContext parseContext, FevDIListState listState, int listIndex) {
        String stateID = listState.getID();

        if (stateID.equalsIgnoreCase("definitionList")) {
            setDefinitionSortOrder(listIndex, listIndex - 1);
            setDefinitionSortOrder(listIndex - 1, listIndex);
            listOpsDisplayedFlags.remove(listIndex);
            listOpsDisplayedFlags.add(listIndex - 1, false);
            setUpDefinitionListItems();
        } else {
            Log.fatal("Unknown stateID: %s", stateID);
        }
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevEditingMessages moveDown(FevParseContext parseContext, FevDIListState listState, int listIndex) {

        String stateID = listState.getID();

        if (stateID.equalsIgnoreCase("definitionList")) {
            // Swaps with the row below; only listIndex is range-checked, so listIndex+1 must also
            // be a row.
            checkDefinitionIndex(listIndex);
            setDefinitionSortOrder(listIndex, listIndex + 1);
            setDefinitionSortOrder(listIndex + 1, listIndex);
            listOpsDisplayedFlags.remove(listIndex);
            listOpsDisplayedFlags.add(listIndex + 1, false);
            setUpDefinitionListItems();
        } else {
            Log.fatal("Unknown stateID: %s", stateID);
        }

        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Context help for the DefinitionLabel input: builds the DefinitionListDefinitionLabelMemo
     * layout with ~dependencies~ filled for the panel's row, so the dependency text is computed
     * and truncated when the memo opens. Other input states get null.
     */
    @Override
    public FevLayoutMemo getContextHelpMemo(FevInputPanel inputPanel) {
        FevDIState diState = inputPanel.getOwnerState();

        if ( diState.getID().equals("DefinitionLabel")) {
            FevLayoutMemo memo = new FevLayoutMemo( inputPanel.getParentLayoutClerkedPanel(), "DefinitionListDefinitionLabelMemo", false);

            // set proxies
            memo.addLocalProxy("~dependencies~", getDependencies(inputPanel.getParseContext(), inputPanel.getIndex()));
            memo.doLayout();
            return memo;

        }
        return null;
    }

    /**
     * Memo layout named as in getContextHelpMemo; its ~dependencies~ marker is filled by that
     * method's local proxy.
     */
    public static String MEMO_SCRIPT_DEFINITION_LIST_DEFINITION_LABEL_CONTEXT_HELP = "^layout:DefinitionListDefinitionLabelMemo^" +
            "^view:memo^" +
            "^group:body:indent;3:backgroundColor;transparent^\n" +
            "\n" +
            "This is a definition.\n" +
            "It has the following dependencies:                                            \n" +
            "~dependencies~\n" +
            "^/group^" +
            "^/view^" +
            "^/layout^";

    public static FevString getStaticMemoDefinitionListDefinitionLabelContextHelp() {
        return new FevString(MEMO_SCRIPT_DEFINITION_LIST_DEFINITION_LABEL_CONTEXT_HELP);
    }

    /**
     * Message layout whose name getMessageLayoutID returns; it supplies
     * DefaultDefinitionNamePrefix for default labels.
     */
    private final static String MESSAGE_SCRIPT =
            "^layout:FormDefinitionsListMessages^" +
            "^view:messages^\n" +
            "^message:DefaultDefinitionNamePrefix:Definition^" +
            "^/view^" +
            "^/layout^";

    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }

    /**
     * Must match the layout name in MESSAGE_SCRIPT, since message lookups use this ID.
     */
    public static String getMessageLayoutID() {
        return "FormDefinitionsListMessages";
    }

}
