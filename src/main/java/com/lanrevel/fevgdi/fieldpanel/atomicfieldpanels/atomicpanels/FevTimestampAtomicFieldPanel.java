/*
 * Builds the designer panel for a timestamp field in the same way as the quantity panel: a fixed
 * layout script, plus an allowsDataEntry choice that is read and toggled against the field's
 * ancillary data. The choice ID in the script must match the strings tested in
 * getChoiceValueFromLayoutableObject and handleStateEventChoiceClick. The panel also supplies a
 * context help memo, whose layout name is the value getHelpMemoID returns.
 */
package com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels;

import com.lanrevel.fev.ancillary.atomicfielddata.FevTimestampAncillaryData;
import com.lanrevel.fev.fevatomic.FevAtomicField;
import com.lanrevel.fev.fevatomic.FevTimestampField;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevTimestampAtomicFieldPanel extends FevAtomicFieldPanel
{

	public FevTimestampAtomicFieldPanel(FevClerkedPanel parent, FevTimestampField code )
	{
		super(parent, code);
	}

	/**
	 * Narrows the generic atomic field to FevTimestampField; a field of any other type is reported
	 * through Log.fatal before the cast.
	 */
	public FevTimestampField getTimestampField()
	{
		FevAtomicField atomicField = getAtomicField();
		if (!(atomicField instanceof FevTimestampField)) Log.fatal("Expecting FevTimestampField. Found: %s", atomicField.getClass());
		return (FevTimestampField)atomicField;
	}

	public FevTimestampAncillaryData getFevTimestampAncillaryData()
	{
		FevTimestampField timestampField = getTimestampField();
		return timestampField.getTimestampAncillaryData();
	}

	private void setRequired (boolean required)
	{
		getFieldAncillaryData().setRequired(required);
	}
	
	private boolean isRequired ()
	{
		return getFevTimestampAncillaryData().isRequired();
	}
	
	/**
	 * The script holds one choice state, allowsDataEntry, and one proxy, ~fieldLabel~, which is
	 * passed on to the superclass.
	 */
	private static String LAYOUT_SCRIPT =
	"^layout:DateTimeAtomicFieldPanel^" +
	"^view:init^" +
	"\n\n\n" +
	"^group:margin:indent;10^" + 
	"^group:title:fontcolor;Create Field Widget Font Color:fontsize;3^DATE/TIME FIELD DESIGNER^/group^" +   
	"\n\n Label: ~fieldLabel~\n\n" +
	"Name of visibility block: ^dataEntry:blockName:label^\n" +
	"   Visibility blocks allow blocks of fields to be made visible\n" +
	"     or invisible as a group. Names can be of the form\n" +
	"     major.minor - only one minor block of the major group\n" +
	"     will be visible at a time.\n" +
	"\n\n Data entry: ^Choice:allowsDataEntry:Allowed;Not allowed^ "+
	"\n^/group^^/view^^/layout^";
	  
	@Override
	public FevString getLayoutScript()	
	{ 
		return new FevString(LAYOUT_SCRIPT);
	}
	
	public static FevString getStaticLayoutScript() 
	{ 
		return new FevString(LAYOUT_SCRIPT);
	}		
	
	@Override
	public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID)
	{
		// Returns 0 for a set flag and 1 for a cleared one, matching the position of Allowed and
		// Not allowed in the script's choice.
		if (stateID.equals("SetRequiredFlag")) return isRequired() ? 0 : 1;
		if (stateID.equals("allowsDataEntry")) return getTimestampField().getAncillaryDataEntryAllowedFlag() ? 0 : 1;
		Log.fatal("Invalid state id %s for getting choice value for date data component", stateID);
		return 0;
	}
	
	@Override
	public FevEditingMessages handleStateEventChoiceClick (FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint) 
	{
		
		if (choiceStateObject.getID().equals("SetRequiredFlag"))
		{
			setRequired (!isRequired());
			return FevEditingMessages.NO_MESSAGE;
		}
		
		if (choiceStateObject.getID().equals("allowsDataEntry"))
		{
			// Reads the flag and stores its negation, so each click toggles data entry for the
			// timestamp field.
			getTimestampField().setAncillaryDataEntryAllowedFlag(!getTimestampField().getAncillaryDataEntryAllowedFlag());
		return FevEditingMessages.NO_MESSAGE;
		}
				
		Log.fatal("Unknown choice state (%s) signalling change in date data component", choiceStateObject.getID());
		return FevEditingMessages.NO_MESSAGE;	
	}
	
	@Override
	public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName)
	{
		// Adds no proxies of its own; every name is resolved by FevAtomicFieldPanel.
		return super.getProxyFromLayoutableObject(parseContext, proxyName);
	}
	
	@Override
	public String getHelpMemoID()
	{
		// Matches the layout name declared at the top of the memo script below.
		return "TimestampFieldContextHelpMemo";
	}

	/**
	 * Context help layout: a single indented body group with a transparent background that holds
	 * one sentence.
	 */
	public static String MEMO_SCRIPT_ADMIN_OPERATION_CANCEL_ACCOUNT_CONTEXT_HELP =
		"^layout:TimestampFieldContextHelpMemo^" +  
		"^view:memo^" +
		"^group:body:indent;3:backgroundColor;transparent^" + 
		"\n"+
		"\n" +
		"\n" +
		"This is a timestamp field.\n"									
		+ "^/group^" +	
		"^/view^" +
		"^/layout^";

	public static FevString getStaticTimestampFieldContextHelp() 
	{ 
		// Wraps the memo script in a new FevString on each call.
		return new FevString(MEMO_SCRIPT_ADMIN_OPERATION_CANCEL_ACCOUNT_CONTEXT_HELP);
	}
	
	
}
