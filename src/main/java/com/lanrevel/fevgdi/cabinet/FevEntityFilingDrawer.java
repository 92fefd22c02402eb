/*
 * A filing drawer for entity forms that adds nothing to the base drawer except a setContents
 * overload, which accepts only entity drawer contents and passes them to the base class.
 */
package com.lanrevel.fevgdi.cabinet;

import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.text.FevString;

public class FevEntityFilingDrawer extends FevFilingDrawer {
	
	public FevEntityFilingDrawer(FevClerkedPanel fevGDIParentClerked, FevString drawerLabelText, boolean empty) {
		super(fevGDIParentClerked, drawerLabelText, empty);
	}	
	
	public void setContents(FevEntityFilingDrawerContents fevDrawerContents) {
		super.setContents(fevDrawerContents);
	}	
}
