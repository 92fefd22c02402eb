/*
 * A filing drawer for one accounting period, which keeps the period name taken from its contents,
 * while open only delegates to the base drawer.
 */
package com.lanrevel.fevgdi.cabinet;

import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.text.FevString;

public class FevAccountingPeriodFilingDrawer extends FevFilingDrawer {
	
	private FevString periodName;
	
	public FevAccountingPeriodFilingDrawer(FevClerkedPanel fevGDIParentClerked, FevString drawerLabelText, boolean empty) {
		super(fevGDIParentClerked, drawerLabelText, empty);
	}	
	
	/**
	 * The name is read before the base call, so it always reflects the latest contents. A null
	 * argument throws NullPointerException here.
	 */
	public void setContents(FevAccountingPeriodFilingDrawerContents fevDrawerContents) {
		periodName = fevDrawerContents.getPeriodName();
		super.setContents(fevDrawerContents);
	}	
	
	@Override
	public void open() {
		super.open();
	}
	
}
