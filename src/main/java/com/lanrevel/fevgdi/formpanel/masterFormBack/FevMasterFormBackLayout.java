/*
 * Puts together the back of one master form from three subordinate layouts: the definitions list,
 * the procedures list and the field list, each built from the same master form. The layout script
 * names the three in order. For each name the engine calls layoutSubordinate, which adds the state
 * of the matching child to the layout. isImplemented and copy both work through all three
 * children.
 */
package com.lanrevel.fevgdi.formpanel.masterFormBack;

import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutAdapter;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

/**This object is used as a subordinate layout to display the back of a master form:
 * its definitions list, procedures list and field list.
 */
public class FevMasterFormBackLayout extends FevLayoutAdapter
{

	//---------------
	//Data
	//---------------
	private FevMasterForm masterForm;
	
	/**
	 * These children are created in the constructor, and copy replaces them with copies of another
	 * instance's children.
	 */
	private FevFormDefinitionsList formDefinitionsList;
	private FevFormProceduresList formProceduresList;
	private FevFieldList fieldList;
	
	private static final String LAYOUT_SCRIPT="^layout:MasterFormBack^"+
	"^view:init^"+
	"^group:backgroundGroup:backgroundColor;transparent:suppressNewLine^"+
		"^SubordinateLayout:definitionList:static:update parse context^ \n"+
		"^SubordinateLayout:formProcedureList:static:update parse context^ \n"+
		"^SubordinateLayout:fieldList:static:update parse context^ \n"+
	"^/group^"+
	"^/view^"+
	"^/layout^";
	
	public FevMasterFormBackLayout(FevMasterForm masterForm)
	{
		this.masterForm = masterForm;
		formDefinitionsList = new FevFormDefinitionsList(masterForm);
		formProceduresList = new FevFormProceduresList(masterForm);
		fieldList = new FevFieldList(masterForm);
	}

	/** 
	 * @return True iff anything in the back of the master form is implemented */
	public boolean isImplemented()
	{
		// True if any child reports that it is implemented. The check stops at the first child
		// that does.
		return formDefinitionsList.isImplemented() || formProceduresList.isImplemented() || fieldList.isImplemented();
	}
	
	/**
	 * Only the field list is rebuilt here; the definitions and procedures lists keep the items
	 * they were built with.
	 */
	public void setUpFieldList()
	{
		fieldList.setUpListItems();
	}
	
	public static FevString getStaticLayoutScript()
	{
		return new FevString(LAYOUT_SCRIPT);
	}
	
	/**
	 * getLayoutScript returns this one shared instance, while getStaticLayoutScript makes a new
	 * FevString on every call.
	 */
	private static FevString defaultLayoutScript = new FevString(LAYOUT_SCRIPT);

	public FevString getLayoutScript() 
	{ 
		return defaultLayoutScript;
	}
	
	public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID)
	{
		if(groupID.equalsIgnoreCase("backgroundGroup"))
			return true;
		else if(groupID.equalsIgnoreCase("headerGroup"))
			return true;
		// Any other group ID is logged as fatal and gives false.
		Log.fatal("Unknown group id: %s",groupID); return false;
	}
	
	public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID)
	{
		// Each ID matches one SubordinateLayout name in the script. Any other ID is logged as
		// fatal, and NO_MESSAGE is still returned.
		if(subordinateID.equalsIgnoreCase("definitionList"))
			formDefinitionsList.addStateToLayout(layout);
		else if(subordinateID.equalsIgnoreCase("formProcedureList"))
			formProceduresList.addStateToLayout(layout);
		else if(subordinateID.equalsIgnoreCase("fieldList"))
			fieldList.addStateToLayout(layout);
		else
			Log.fatal("Unknown subordinate ID: %s",subordinateID);
		
		return FevEditingMessages.NO_MESSAGE;
	}
	
	public FevMasterFormBackLayout copy()
	{
		// The constructor builds fresh children, and these are then replaced by copies of this
		// instance's children, so state such as the expanded flags carries over to the copy.
		FevMasterFormBackLayout copy = new FevMasterFormBackLayout(masterForm);
		copy.formDefinitionsList = formDefinitionsList.copy();
		copy.formProceduresList = formProceduresList.copy();
		copy.fieldList = fieldList.copy();
		return copy;
	}	
}
