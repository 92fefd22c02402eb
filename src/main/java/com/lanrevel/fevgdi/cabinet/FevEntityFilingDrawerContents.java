/*
 * Drawer contents for entity filing drawers, passing the label, period status and auto open/close
 * privilege straight to the base contents with no state of its own.
 */
package com.lanrevel.fevgdi.cabinet;

import com.lanrevel.text.FevString;

public class FevEntityFilingDrawerContents extends FevFilingDrawerContents {
	
    public FevEntityFilingDrawerContents(FevString drawerLabel, int periodStatus, boolean autoOpenCloseForNewRecordsPrivilege) {
    	super(drawerLabel, periodStatus, autoOpenCloseForNewRecordsPrivilege);
    }	
}
