/*
 * Builds a filing cabinet of entity drawers from a list of drawer contents laid out in a given
 * number of columns. The constructor stores the cabinet name, hands the contents and column count
 * to the inherited initialize, opens and displays all drawers, and then shows the cabinet.
 * constructFilingDrawer turns one contents entry into an entity drawer. For a cabinet that is not
 * set up, getNotSetUpMemoID names the memo script held in this class, which tells the user how to
 * assign entity forms to drawers.
 */
package com.lanrevel.fevgdi.cabinet;

import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.text.FevString;

import java.util.ArrayList;

public class FevEntityFilingCabinet extends FevFilingCabinet {
 
	private ArrayList<FevFilingDrawerContents> drawerContents;
	
    public FevEntityFilingCabinet(
	                FevClerkedPanel fevGDIParentClerked, 
			        FevString cabinetName, 
			        int numberColumns, 
			        ArrayList<FevFilingDrawerContents> drawerContents) 
    {
        super(fevGDIParentClerked);
        this.cabinetName = cabinetName;
        initialize(drawerContents, numberColumns);
        openAndDisplayAllDrawers();
        setVisible(true);
    }

    
    @Override
    protected FevFilingDrawer constructFilingDrawer(FevFilingDrawerContents fevFilingDrawerContents) {
    	FevFilingDrawer filingDrawer = null;
    	FevEntityFilingDrawerContents realFevEntityFilingDrawerContents = null;
    	
    	// A null entry yields a drawer built as empty with a null label. Any other entry must be a
    	// FevEntityFilingDrawerContents, or the cast throws ClassCastException, and only its label
    	// reaches the new drawer.
    	if (fevFilingDrawerContents == null) {
    		filingDrawer = new FevEntityFilingDrawer(this, null, true);	
    	} else {
    		realFevEntityFilingDrawerContents = (FevEntityFilingDrawerContents)fevFilingDrawerContents;
    		filingDrawer = new FevEntityFilingDrawer(this, realFevEntityFilingDrawerContents.getDrawerLabel(), false);
    	}
    	
    	return filingDrawer;
    }    
    
    
    // Ignore these events for this panel
    @Override
    protected void paintFevPanel(FevG2D g2d) {}
	
    
	/**
	 * The layout id in this script must match the value returned by getNotSetUpMemoID. The
	 * ^Director:...^ and ^Vemp:...^ tags fill the To and From lines in place of literal names.
	 */
	public static String MEMO_SCRIPT_ENTITY_FILING_CABINET_NOT_SET_UP =
		"^layout:entityFilingCabinetNotSetup^" +
		"^view:memo^" +
		"^group:body:indent;3:backgroundColor;transparent^\n" + 
		"To:     ^Director:DirectorName:salutation^ \n" +		
		"From:   ^Vemp:vempDepartment:random:Data Entry Department^ \n" +		
		"Subject:You have put no entity forms in a filing cabinet\n\n" +		
		"We're terribly sorry, but to have forms in an entity filing cabinet\n" +
		"drawer you have to do the following:\n\n" +						
		"    Use the master form designer to design one or more entity master forms.\n" +
		"    Edit the Director Group form.\n" +
		"    Turn it over and set up which entity forms should be in which drawers/cabinets.\n" +
		"    File the Director Group form.\n\n" +
		"Your new drawers and folders will then be available in your entity filing cabinets.\n" +
		"^/group^" +
		"^/view^" +
		"^/layout^";	
	
    @Override
    protected String getNotSetUpMemoID() {
    	return "entityFilingCabinetNotSetup";
    }
    
	/**
	 * Wraps the memo constant in a new FevString on each call.
	 */
	public static FevString getStaticMemoScriptEntityFilingCabinetNotSetUp() {
		return new FevString(MEMO_SCRIPT_ENTITY_FILING_CABINET_NOT_SET_UP);
	}		
}
