/*
 * Shows the master form's form procedures as a collapsible list whose look is set by
 * LAYOUT_SCRIPT. The layout engine parses the script and calls back into this adapter for choice
 * values, fonts, proxies, group visibility, the list length and the layout of each item.
 * setUpListItems builds the items from the master form's procedure fields and gives each procedure
 * statement an error message ID. The whole-list expanded flag is kept here, but each item's
 * expanded state is kept on its procedure statement. A second list, indexed like the items, holds
 * one list-operations flag per item: an item click sets its flag, and any expand toggle clears
 * every flag.
 */
package com.lanrevel.fevgdi.formpanel.masterFormBack;

import com.lanrevel.fev.fevatomic.fevexpression.FevFormProcedureField;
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

/**This object is used as a subordinate layout to display a list of the form procedures
 * in the current master form
 */
public class FevFormProceduresList extends FevLayoutAdapter
{
	//---------------
	//Data
	//---------------
	private ArrayList<FevFormProcedureListItem> procedureListItems;
	
	//One flag per list item telling whether its list operations are displayed. Whether the item is actually
	//shown in edit mode also depends on the collapsed/expanded state of its procedure.
	private ArrayList<Boolean> listOpsDisplayedFlags;
	/**
	 Indicates whether to show the list or not
	 */
	private boolean showList = false;
	
	//Running base for the unique error message IDs given to the procedure statements of this list
	
	private int listItemUniqueErrorMessageID = 0;
	
	/**
	 * setUpListItems reads the procedures from this form, so the field must be set before that
	 * call, as the constructor does.
	 */
	private FevMasterForm masterForm;

	
	/**
	 Indicates whether to display the list or just the short title
	 */
	private boolean expanded = false;
	
	/**
	 * Each ID in this script is resolved by a callback below: "expand" and "expandFormProcedure"
	 * in getChoiceValueFromLayoutableObject, the Collapsed, Expanded and formProcedureGroup groups
	 * in getGroupVisibilityFromLayoutableObject, ~label~ in getProxyFromLayoutableObject, and the
	 * dynamicFont groups in getDynamicFontFromLayoutableObject.
	 */
	private static final String LAYOUT_SCRIPT = "^layout:FormProcedureList^"+
	"^view:init^"+
	"^group:marginGroup:backgroundColor;transparent^"+
	"^group:formProceduresHeaderGroup:dynamicFont:suppressNewLine^^choice:expand:► ;▼ ^Form Procedures^/group^"+
	"^Group:Collapsed^"+
	"^/Group^"+
	"^Group:Expanded:indent;3^"+
	"^List:FormProcedureList^"+
	"^each^\n"+
	"^choice:expandFormProcedure:►;▼^^group:formProcedureLabelGroup:dynamicFont:suppressNewLine^~label~^/group^"+
	"^group:formProcedureGroup^\n"+
	"^listItem^^/group^"+
	"^/each^"+
	"^/list^"+
	"^/group^"+
	"^/group^"+
	"^/view^"+
	"^/layout^";
	
	/**
	 * The layout name in this script is the same string that getMessageLayoutID returns.
	 */
	private static final String MESSAGE_SCRIPT = "^layout:FormDefinitionsListMessages^^view:messages^"+
	"\n^message:DefaultDefinitionNamePrefix:Definition^"+
	"^/view^"+
	"^/layout^";
	
	public FevString getLayoutScript()
	{
		return new FevString(LAYOUT_SCRIPT);
	}
	
	public FevFormProceduresList(FevMasterForm masterForm)
	{
		this.masterForm = masterForm;
		listOpsDisplayedFlags = new ArrayList<Boolean>();
		setUpListItems();
	}
	
	/**
	 @return Indicates whether to display the list or just the short title
	 */
	public boolean isExpanded()
	{
		return expanded;
	}
	
	/**
	 Sets whether to display the list or just the short title
	 */
	public void setExpanded(boolean expanded)
	{
		this.expanded = expanded;
	}
	
	public FevMasterForm getMasterForm()
	{
		return masterForm;
	}
	
	public FevFormProcedureListItem getFormProcedureListItem(int listIndex)
	{
		return procedureListItems.get(listIndex);
	}
	
	public FevProcedureStatement getProcedureStatement(int listIndex)
	{
		return getFormProcedureListItem(listIndex).getProcedureStatement();
	}
	
	/**
	 * The per-item expanded state is stored on the item's procedure statement, not in this list.
	 */
	public void setExpanded(boolean expanded, int listIndex)
	{
		getProcedureStatement(listIndex).setExpanded(expanded);
	}
	
	public boolean isExpanded(int listIndex)
	{
		return getProcedureStatement(listIndex).isExpanded();
	}
	
	public FevString getLabel(int listIndex)
	{
		return getFormProcedureListItem(listIndex).getFormProcedureField().getTextDescription();
	}

	/**
	 * Rebuilds the items and the flags together, so both lists stay the same length and
	 * index-aligned, with every flag starting false. The ID counter is never reset, so a later
	 * rebuild keeps counting: three procedures get 1000, 2000 and 3000, and a second call then
	 * gives them 4000, 5000 and 6000.
	 */
	private void setUpListItems()
	{
		FevMasterForm masterForm = getMasterForm();
		ArrayList<FevFormProcedureField> definitions = masterForm.getFormProcedures();
		procedureListItems = new ArrayList<FevFormProcedureListItem>();
		listOpsDisplayedFlags = new ArrayList<Boolean>();
		for(int pageIndex=0;pageIndex<definitions.size();pageIndex++)
		{
			FevFormProcedureField definition = definitions.get(pageIndex);
			FevFormProcedureListItem page = new FevFormProcedureListItem(this,definition);
			//Each procedure statement gets its own error message ID, 1000 apart from the previous one
			listItemUniqueErrorMessageID = listItemUniqueErrorMessageID + 1000;
			definition.getProcedureStatement().setUniqueErrorMessageID(listItemUniqueErrorMessageID);
			procedureListItems.add(page);
			listOpsDisplayedFlags.add(Boolean.valueOf(false));
		}
	}
	
	/**
	 * The copy is built from the same master form, so its items come from that form's current
	 * procedures and are not copied from this list.
	 */
	public FevFormProceduresList copy()
	{
		FevFormProceduresList copy = new FevFormProceduresList(getMasterForm());
		copy.copyData(this);
		return copy;
	}
	
	/**
	 * Copies the two booleans and then rebuilds the items from the master form. The copy's
	 * constructor has already run setUpListItems once, so with two procedures that pass sets IDs
	 * 1000 and 2000, and this rebuild sets 3000 and 4000 on the statements the master form
	 * returns.
	 */
	private void copyData(FevFormProceduresList p)
	{
		this.listOpsDisplayedFlags = new ArrayList<Boolean>();
		for(int i=0;i<p.listOpsDisplayedFlags.size();i++)
			this.listOpsDisplayedFlags.add(p.listOpsDisplayedFlags.get(i));
		this.expanded = p.expanded;
		this.showList = p.showList;
		setUpListItems();
	}
	
	public static FevString getStaticLayoutScript()
	{
		return new FevString(LAYOUT_SCRIPT);
	}
	
	/**
	 * Returns 0 or 1 to match the two options of each choice in the script. For
	 * "expandFormProcedure" the parse context gives the index of the list member being laid out.
	 * Unknown IDs are logged as fatal and return -1.
	 */
	public int getChoiceValueFromLayoutableObject(FevParseContext parseContext,String stateID)
	{
		if(stateID.equalsIgnoreCase("expand"))
			return isExpanded()?1:0;
		
		else if(stateID.equalsIgnoreCase("expandFormProcedure"))
		{
			int listMemberIndex = parseContext.getCurrentListMemberIndex();
			return isExpanded(listMemberIndex)?1:0;
		}
		
		Log.fatal("Unknown state ID: %s", stateID); return -1;
	}
	
	public FevFont getDynamicFontFromLayoutableObject(FevParseContext parseContext,String stateID)
	{
		if(stateID.equalsIgnoreCase("formProceduresHeaderGroup"))
		{
			//Will be bold if any procedure is implemented
			for (FevFormProcedureListItem procedureListItem : procedureListItems)
			{
				if (procedureListItem.isImplemented())
				{
					return FevFont.getFormeverBoldFont();
				}
			}
			return FevFont.getFormeverFont();
		}
		
		else if(stateID.equalsIgnoreCase("formProcedureLabelGroup"))
		{
			//Will be bold if the procedure is implemented
			int listMemberIndex = parseContext.getCurrentListMemberIndex();
			FevFormProcedureListItem procedureListItem = procedureListItems.get(listMemberIndex);
			if(procedureListItem.isImplemented())
				return FevFont.getFormeverBoldFont();
			else
				return FevFont.getFormeverFont();
		}
		
		// Unknown group IDs are logged as fatal and return null.
		Log.fatal("Unknown group ID for getting dyanmic font: %s",stateID); return null;
	}
	
	/** 
	 * @return True iff any of the procedures in the list is implemented */
	public boolean isImplemented()
	{
		// With no procedures the loop never runs, and the result is false.
		for (FevFormProcedureListItem procedureListItem : procedureListItems)
		{
			if (procedureListItem.isImplemented())
			{
				return true;
			}
		}
		return false;
	}

	//---------------
	//Analyzing left clicks
	//---------------
	public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext,FevDIState choiceStateObject,FevPoint clickedCharacterPoint)
	{
		// The index is read before the branch but is only used in the per-item branch.
		int listMemberIndex = parseContext.getCurrentListMemberIndex();
		if(choiceStateObject.getID().equalsIgnoreCase("expand"))
		{
			setExpanded(!isExpanded());
			// Clearing every list-operations flag after a toggle means that no item stays in edit
			// mode once any expanded state changes.
			turnOffAllListOpsDisplayFlags();
		}
		else if(choiceStateObject.getID().equalsIgnoreCase("expandFormProcedure"))
		{
			getProcedureStatement(listMemberIndex).toggleExpanded();
			turnOffAllListOpsDisplayFlags();
		}
		else
		{
			Log.fatal("Unrecognized choice ID : %s",choiceStateObject.getID());
		}
		
		return FevEditingMessages.NO_MESSAGE;
	}
	
	/**
	 * Passing -1 matches no valid index, so collapseAll collapses every item.
	 */
	private void collapseAllButThis(int excludedDefinitionIndex)
	{
		for(int definitionItemIndex = 0; definitionItemIndex < procedureListItems.size(); definitionItemIndex++)
		{
			if(definitionItemIndex != excludedDefinitionIndex)
				setExpanded(false,definitionItemIndex);
		}
	}
	
	private void collapseAll()
	{
		collapseAllButThis(-1);
	}
	
	/**
	 * Passing -1 excludes no index, so turnOffAllListOpsDisplayFlags clears every flag.
	 */
	private void turnOffListOpDisplayForAllButThis(int excludedDefinitionFieldIndex)
	{
		for(int definitionFieldIndex = 0; definitionFieldIndex < procedureListItems.size(); definitionFieldIndex++)
		{
			if(definitionFieldIndex != excludedDefinitionFieldIndex)
			{
				listOpsDisplayedFlags.set(definitionFieldIndex,false);
			}
		}
	}
	
	private void turnOffAllListOpsDisplayFlags()
	{
		turnOffListOpDisplayForAllButThis(-1);
	}
	
	public FevString getProxyFromLayoutableObject(FevParseContext parseContext,String proxyName)
	{
		if(proxyName.equalsIgnoreCase("~label~"))
		{
			int listIndex = parseContext.getCurrentListMemberIndex();
			return getLabel(listIndex);
		}
		// Any proxy other than ~label~ goes to the superclass.
		return super.getProxyFromLayoutableObject(parseContext,proxyName);
	}
	
	public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext,String groupID)
	{
		// Collapsed and Expanded use opposite tests on the same flag, so exactly one of them is
		// visible. The body of an item's procedure shows only while its statement is expanded.
		if(groupID.equalsIgnoreCase("Collapsed"))
				return !isExpanded();
		else if(groupID.equalsIgnoreCase("Expanded"))
			return isExpanded();
		else if(groupID.equalsIgnoreCase("formProcedureGroup"))
		{
			int listMemberIndex = parseContext.getCurrentListMemberIndex();
			return isExpanded(listMemberIndex);
		}
		else
			return super.getGroupVisibilityFromLayoutableObject(parseContext,groupID);
	}
	

	
	/**
	 * This only logs as fatal. For an empty list the message shows the range [0,-1].
	 */
	private void checkDefinitionIndex(int index)
	{
		if(index < 0 || index >= procedureListItems.size())
		{
			Log.fatal("Definition index (%d) out of range [0,%d]",
			Integer.valueOf(index),
			Integer.valueOf(procedureListItems.size()-1));
		}
	}
	
	/**
	 * A click on an item turns on that item's list-operations flag. The ID must be "itemNumber",
	 * and the index is not range-checked here.
	 */
	public FevEditingMessages handleStateEventListItemClick(FevParseContext parseContext, FevDIListState listStateObject, String ID, int listMemberIndex)
	{
		checkID(ID,"itemNumber");
		listOpsDisplayedFlags.set(listMemberIndex,true);
		return FevEditingMessages.NO_MESSAGE;
	}
	
	//---------------
	//Laying out
	//---------------
	public FevEditingMessages layoutItemInList(FevDirectLayout layout,FevDIListState listState,int formProcedureIndex)
	{
		// The index is checked before it is used to fetch the item whose state is added to the
		// layout.
		checkID(listState,"formProcedureList");
		checkDefinitionIndex(formProcedureIndex);
		getFormProcedureListItem(formProcedureIndex).addStateToLayout(layout);
		return FevEditingMessages.NO_MESSAGE;
	}
	
	public int getNumberInList(FevParseContext parseContext,FevDIListState listState)
	{
		String stateID = listState.getID();
		// The list length is the number of procedure items. Unknown list IDs are logged as fatal
		// and return -1.
		if(stateID.equalsIgnoreCase("FormProcedureList"))
			return procedureListItems.size();
		Log.fatal("Unknown stateID: %s",stateID); return -1;
	}
	
	public boolean isEditMode(FevParseContext parseContext,FevDIListState listState,int definitionIndex)
	{
		String stateID = listState.getID();
		// An item is in edit mode only when its flag is set and its procedure is collapsed. For
		// example, an item that was clicked and then expanded gives false.
		if(stateID.equalsIgnoreCase("FormProcedureList"))
			return listOpsDisplayedFlags.get(definitionIndex).booleanValue() && !isExpanded(definitionIndex);
		Log.fatal("Unknown stateID: %s",stateID); return false;
	}
	
	public static FevString getStaticMessageScript()
	{
		return new FevString(MESSAGE_SCRIPT);
	}
	
	public static String getMessageLayoutID()
	{
		return "FormDefinitionsListMessages";
	}
}
