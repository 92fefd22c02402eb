/*
 * Shows the back of a main master form: a header with the form's name, then the master form back
 * layout, then the list of sub master forms. Both children are built from the panel's master form
 * when this object is constructed, while the form name is read again from the panel each time the
 * ~form name~ proxy is resolved. The layout engine calls layoutSubordinate for each
 * SubordinateLayout in the script and asks for group visibility and proxies while parsing it.
 */
package com.lanrevel.fevgdi.formpanel.masterFormBack;

import com.lanrevel.fevgdi.formpanel.FevMasterMainFormPanel;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutAdapter;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

/**This object is used to display the back of a main master form: a header with the form name,
 * the master form back layout and the list of sub master forms.
 */
public class FevMasterFormMainBackLayout extends FevLayoutAdapter
{

	//---------------
	//Data
	//---------------
	private FevMasterMainFormPanel masterMainFormPanel;
	private FevMasterFormBackLayout masterFormBackLayout;
	private FevSubMasterFormList subMasterFormList;
	
	private static final String LAYOUT_SCRIPT = "^layout:MasterFormMainBack^"+
	"^view:init^"+
	"^group:backgroundGroup:backgroundColor;transparent:indent;5:suppressNewLine^"+
	"\n"+
	"^group:headerGroup:fontcolor;ArtBoard Buttons Ink Color:suppressNewLine^"+
	"THIS IS THE BACK OF THE MASTER FORM: ~form name~\n"+
	"IT IS WHERE YOU SET UP THE DEFINITIONS AND PROCEDURES\n"+
	"^/group^"+
	"^SubordinateLayout:masterFormBackLayout:static:update parse context^ \n"+
	"^SubordinateLayout:subMasterFormList:static:update parse context^ \n"+
	"^/group^"+
	"^/view^"+
	"^/layout^";
	
	public FevMasterFormMainBackLayout(FevMasterMainFormPanel masterMainFormPanel)
	{
		this.masterMainFormPanel = masterMainFormPanel;
		// Both children take the panel's master form at construction time, so a copy gets new
		// children from whatever form the panel holds when the copy is made.
		masterFormBackLayout = new FevMasterFormBackLayout(masterMainFormPanel.getMasterForm());
		subMasterFormList = new FevSubMasterFormList(masterMainFormPanel.getMasterForm());
	}

	/**
	 * Refreshes the field list and the sub master form list. The definitions and procedures lists
	 * are not rebuilt here.
	 */
	public void setUpBackFormLists()
	{
		masterFormBackLayout.setUpFieldList();
		subMasterFormList.setUpSubFormListItems();
	}
	
	public FevString getProxyFromLayoutableObject(FevParseContext parseContext,String proxyName)
	{
		// Only ~form name~ is known. Other proxies are logged as fatal and return null, with no
		// fallback to the superclass.
		if(proxyName.equalsIgnoreCase("~form name~"))
			return masterMainFormPanel.getMasterForm().getFormName();
		else
		{
			Log.fatal("Unknown proxy name: %s",proxyName);
			return null;
		}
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
		// Both known groups are always visible. Any other group ID is logged as fatal and gives
		// false.
		if(groupID.equalsIgnoreCase("backgroundGroup"))
			return true;
		else if(groupID.equalsIgnoreCase("headerGroup"))
			return true;
		Log.fatal("Unknown group id: %s",groupID); return false;
	}
	
	public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID)
	{
		// The IDs match the two SubordinateLayout names in the script. Any other ID is logged as
		// fatal, and NO_MESSAGE is still returned.
		if(subordinateID.equalsIgnoreCase("masterFormBackLayout"))
			masterFormBackLayout.addStateToLayout(layout);
		else if(subordinateID.equalsIgnoreCase("subMasterFormList"))
			subMasterFormList.addStateToLayout(layout);
		else
			Log.fatal("Unknown subordinate ID: %s",subordinateID);
				
		return FevEditingMessages.NO_MESSAGE;
	}
	
	public FevMasterFormMainBackLayout copy()
	{
		// The copy shares the same panel reference, and its two children are replaced by copies of
		// this instance's children.
		FevMasterFormMainBackLayout copy = new FevMasterFormMainBackLayout(masterMainFormPanel);
		copy.masterFormBackLayout = masterFormBackLayout.copy();
		copy.subMasterFormList = subMasterFormList.copy();
		return copy;
	}	
}
