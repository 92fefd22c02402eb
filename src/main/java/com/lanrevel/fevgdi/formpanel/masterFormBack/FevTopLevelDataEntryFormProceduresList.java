/*
 * Presents a top-level data entry form's procedures as a collapsible layout section and answers
 * the layout engine's queries about choices, proxies, group visibility and list sizes. The
 * constructor builds one list item per form procedure, gives each a sequential error message ID,
 * and builds a flag list of the same length. When there is exactly one procedure, its statement is
 * laid out directly. When there are more, they appear as an expandable list whose per-item
 * expansion state lives on each procedure statement. Expansion clicks toggle state and clear every
 * list-op flag; an item click sets that item's flag, which isEditMode reads.
 */
package com.lanrevel.fevgdi.formpanel.masterFormBack;

import com.lanrevel.fev.fevatomic.fevexpression.FevFormProcedureField;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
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

public class FevTopLevelDataEntryFormProceduresList extends FevLayoutAdapter {
	private FevTopLevelDataEntryForm topLevelDataEntryForm;
	private ArrayList<FevTopLevelDataEntryFormProcedureListItem> procedureListItems;
	/**
	 * Holds one flag per list item at the same index. An item click sets its flag, and any
	 * expansion click clears them all.
	 */
	private ArrayList<Boolean> listOpsDisplayedFlags;
	/**
	 * Holds the whole section's expansion, which drives the "expand" choice and the
	 * Collapsed/Expanded groups.
	 */
	private boolean expanded = false;
	private boolean showList = false;

	private int listItemUniqueErrorMessageID = 0; // for setting up the unique
													// error message ID of each
													// form field procedure,
													// starting at 0
	private static final String LAYOUT_SCRIPT = "^layout:TopLevelDataEntryFormProceduresList^"
			+ "^view:init^"
			+ "\n"
			+ "^group:marginGroup:backgroundColor;transparent^"
			+ // this is the indentation margin for this section
			"^Group:singleItemGroup^    ^SubordinateLayout:formProcedureStatement^"
			+ "^/group^"
			+ // end of singleItemGroup
			"^Group:multiItemGroup^" // this is if there is more than one
										// definition entry
			+ "^choice:expand:"
			+ "\u25ba"
			+ " ;"
			+ "\u25bc"
			+ "^ Form Procedures"
			+ "^Group:Collapsed^"
			+ "^/Group^"
			+ "^Group:Expanded^"
			+ "    \nThese are the form procedures: \n"
			+ "       ^List:FormProcedureList^"
			+ "^each^"
			+ "\n"
			+ "^choice:expandFormProcedure:"
			+ "\u25ba"
			+ ";"
			+ "\u25bc"
			+ "^ Form Procedure ~label~"
			+ "^group:formProcedureGroup^"
			+ "\n"
			+ "^listItem^"
			+
			// end of repeatable constructs
			"^/group^"
			+ "^/each^"
			+ "^/list^"
			+ "^/group^"
			+ // end of expanded
			"^/group^"
			+ // end of multi
			"^/group^" + // end of margin
			"^/view^" + "^/layout^";

	public FevTopLevelDataEntryFormProceduresList(
			FevTopLevelDataEntryForm topLevelDataEntryForm) {
		super();
		this.topLevelDataEntryForm = topLevelDataEntryForm;
		listOpsDisplayedFlags = new ArrayList<Boolean>();
		setUpListItems();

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

	public FevTopLevelDataEntryForm getTopLevelDataEntryForm() {
		return topLevelDataEntryForm;
	}

	/**
	 * Uses ArrayList.get, so an index outside the list throws IndexOutOfBoundsException.
	 */
	public FevTopLevelDataEntryFormProcedureListItem getFormProcedureListItem(
			int listIndex) {
		return procedureListItems.get(listIndex);
	}

	public FevProcedureStatement getProcedureStatement(int listIndex) {
		return getFormProcedureListItem(listIndex).getProcedureStatement();
	}

	/**
	 * Per-item expansion is stored on the item's procedure statement, not in this class.
	 */
	public void setExpanded(boolean expanded, int listIndex) {
		getProcedureStatement(listIndex).setExpanded(expanded);
	}

	public boolean isExpanded(int listIndex) {
		return getProcedureStatement(listIndex).isExpanded();
	}

	/**
	 * Supplies the ~label~ proxy for each list row.
	 */
	public FevString getLabel(int listIndex) {
		return getFormProcedureListItem(listIndex).getFormProcedureField()
				.getTextDescription();
	}

	/**
	 * Rebuilds both lists from the form's current procedures. The ID counter is not reset, so each
	 * call continues numbering where the last one stopped. With no procedures, both lists stay
	 * empty.
	 */
	private void setUpListItems() {
		ArrayList<FevFormProcedureField> formProcedures = topLevelDataEntryForm
				.getFormProcedures();
		procedureListItems = new ArrayList<FevTopLevelDataEntryFormProcedureListItem>();
		listOpsDisplayedFlags = new ArrayList<Boolean>();
		for (int formProcedureIndex = 0; formProcedureIndex < formProcedures
				.size(); formProcedureIndex++) {
			FevFormProcedureField formProcedureField = formProcedures
					.get(formProcedureIndex);
			FevTopLevelDataEntryFormProcedureListItem procedureListItem = new FevTopLevelDataEntryFormProcedureListItem(
					this, formProcedureField);
			procedureListItem.getFormProcedureField().getProcedureStatement()
					.setUniqueErrorMessageID(listItemUniqueErrorMessageID++);
			procedureListItems.add(procedureListItem);
			listOpsDisplayedFlags.add(Boolean.valueOf(false));
		}

	}

	/**
	 * The new instance is built from the same form, so its items come from the form's procedures
	 * rather than from this instance's items.
	 */
	public FevTopLevelDataEntryFormProceduresList copy() {
		FevTopLevelDataEntryFormProceduresList formDefinitionsList = new FevTopLevelDataEntryFormProceduresList(
				getTopLevelDataEntryForm());
		formDefinitionsList.copyData(this);

		return formDefinitionsList;
	}

	private void copyData(
			FevTopLevelDataEntryFormProceduresList formProceduresList) {
		listOpsDisplayedFlags = new ArrayList<Boolean>();
		for (int i = 0; i < formProceduresList.listOpsDisplayedFlags.size(); i++) {
			listOpsDisplayedFlags.add(formProceduresList.listOpsDisplayedFlags
					.get(i));
		}
		expanded = formProceduresList.expanded;
		showList = formProceduresList.showList;
		// The counter is copied before setUpListItems, so the copy's IDs follow the source's. For
		// example, a source with two procedures has a counter of 2, so the copy assigns IDs 2 and
		// 3.
		listItemUniqueErrorMessageID = formProceduresList.listItemUniqueErrorMessageID;
		setUpListItems();
	}

	/**
	 * Gives access to the same script without needing an instance.
	 */
	public static FevString getStaticLayoutScript() {
		return new FevString(LAYOUT_SCRIPT);
	}



	/**
	 * Returns 1 to select the second choice option (▼) and 0 for the first (►). Unknown IDs are
	 * logged and get -1.
	 */
	@Override
	public int getChoiceValueFromLayoutableObject(
			FevParseContext parseContext, String stateID) {
		if (stateID.equalsIgnoreCase("expand")) {
			return isExpanded() ? 1 : 0;
		} else if (stateID.equalsIgnoreCase("expandFormProcedure")) {
			// The parse context's current list index tells which row's choice is being drawn.
			int listMemberIndex = parseContext.getCurrentListMemberIndex();
			return isExpanded(listMemberIndex) ? 1 : 0;
		} else {
			Log.fatal("Unknown state ID: %s", stateID);
			return -1;
		}
	}

	@Override
	public FevEditingMessages handleStateEventChoiceClick(
			FevParseContext parseContext, FevDIState choiceStateObject,
			FevPoint clickedCharacterPoint) {
		// This index is used only by the per-item choice branch.
		int listMemberIndex = parseContext.getCurrentListMemberIndex();
		if (choiceStateObject.getID().equalsIgnoreCase("expand")) {
			setExpanded(!isExpanded());
			// Clearing the flags after an expansion change means no row stays in edit mode.
			turnOffAllListOpsDisplayFlags();
		} else if (choiceStateObject.getID().equalsIgnoreCase(
				"expandFormProcedure")) {
			getProcedureStatement(listMemberIndex).toggleExpanded();
			turnOffAllListOpsDisplayFlags();
		} else {
			Log.fatal("Unrecognized choice ID : %s", choiceStateObject.getID());
		}
		return FevEditingMessages.NO_MESSAGE;
	}

	/**
	 * Passing -1 matches no index, so every item is collapsed.
	 */
	private void collapseAllButThis(int excludedDefinitionIndex) {
		for (int definitionItemIndex = 0; definitionItemIndex < procedureListItems
				.size(); definitionItemIndex++) {
			if (definitionItemIndex != excludedDefinitionIndex) {
				setExpanded(false, definitionItemIndex);
			}
		}
	}

	private void collapseAll() {
		collapseAllButThis(-1);
	}

	/**
	 * As with collapseAllButThis, -1 excludes no index.
	 */
	private void turnOffListOpDisplayForAllButThis(
			int excludedDefinitionFieldIndex) {
		for (int definitionFieldIndex = 0; definitionFieldIndex < procedureListItems
				.size(); definitionFieldIndex++) {
			if (definitionFieldIndex != excludedDefinitionFieldIndex) {
				listOpsDisplayedFlags.set(definitionFieldIndex,
						Boolean.valueOf(false));
			}
		}
	}

	private void turnOffAllListOpsDisplayFlags() {
		turnOffListOpDisplayForAllButThis(-1);
	}

	@Override
	public FevString getProxyFromLayoutableObject(
			FevParseContext parseContext, String proxyName) {
		// The proxy name is matched with its tildes included. An unknown proxy is logged and
		// returns null.
		if (proxyName.equalsIgnoreCase("~label~")) {
			int listIndex = parseContext.getCurrentListMemberIndex();
			return getLabel(listIndex);
		} else {
			Log.fatal("Unknown proxy: %s", proxyName);
			return null;
		}
	}

	@Override
	public boolean getGroupVisibilityFromLayoutableObject(
			FevParseContext parseContext, String groupID) {
		if (groupID.equalsIgnoreCase("Collapsed")) {
			return !isExpanded();
		} else if (groupID.equalsIgnoreCase("Expanded")) {
			return isExpanded();
		} else if (groupID.equalsIgnoreCase("singleItemGroup")) {
			// The single and multi groups are mutually exclusive. With zero items, neither is
			// visible.
			return procedureListItems.size() == 1;
		} else if (groupID.equalsIgnoreCase("multiItemGroup")) {
			return procedureListItems.size() > 1;
		} else if (groupID.equalsIgnoreCase("formProcedureGroup")) {
			int listMemberIndex = parseContext.getCurrentListMemberIndex();
			return isExpanded(listMemberIndex);
		} else {
			return super.getGroupVisibilityFromLayoutableObject(parseContext,
					groupID);
		}
	}

	/**
	 * Logs with inclusive bounds, so an empty list reports the range [0,-1].
	 */
	private void checkDefinitionIndex(int index) {
		if (index < 0 || index >= procedureListItems.size()) {
			Log.fatal("Definition index (%d) out of range [0,%d]", Integer
					.valueOf(index), Integer.valueOf(procedureListItems.size() - 1));
		}
	}

	@Override
	public FevEditingMessages handleStateEventListItemClick(
			FevParseContext parseContext, FevDIListState listStateObject,
			String ID, int listMemberIndex) {
		checkID(ID, "itemNumber");
		// Only the clicked row's flag is set; the other flags keep their values.
		listOpsDisplayedFlags.set(listMemberIndex, Boolean
				.valueOf(true));
		return FevEditingMessages.NO_MESSAGE;
	}

	@Override
	public FevEditingMessages layoutItemInList(FevDirectLayout layout,
			FevDIListState listState, int formProcedureIndex) {
		// Validates the list ID and the index before the item adds its own state to the layout.
		checkID(listState, "formProcedureList");
		checkDefinitionIndex(formProcedureIndex);
		getFormProcedureListItem(formProcedureIndex).addStateToLayout(layout);
		return FevEditingMessages.NO_MESSAGE;
	}

	@Override
	public int getNumberInList(FevParseContext parseContext,
			FevDIListState listState) {
		String stateID = listState.getID();
		if (stateID.equalsIgnoreCase("FormProcedureList")) {
			return procedureListItems.size();
		} else {
			Log.fatal("Unknown stateID: %s", stateID);
			return -1;
		}
	}

	/**
	 * Returns true only when the row is flagged and collapsed. For example, after row 2 is
	 * clicked, it is in edit mode, but only while row 2 is not expanded.
	 */
	@Override
	public boolean isEditMode(FevParseContext parseContext,
			FevDIListState listState, int definitionIndex) {
		String stateID = listState.getID();
		if (stateID.equalsIgnoreCase("FormProcedureList")) {
			return listOpsDisplayedFlags.get(definitionIndex).booleanValue()
					&& !isExpanded(definitionIndex);
		} else {
			Log.fatal("Unknown stateID: %s", stateID);
			return false;
		}
	}

	@Override
	public FevEditingMessages layoutSubordinate(FevDirectLayout layout,
			String subordinateID) {
		checkID(subordinateID, "formProcedureStatement");
		// Always lays out item 0, because the subordinate layout sits in singleItemGroup, which is
		// visible only when exactly one item exists.
		procedureListItems.get(0).getProcedureStatement().addStateToLayout(
				layout);
		return FevEditingMessages.NO_MESSAGE;
	}


}
