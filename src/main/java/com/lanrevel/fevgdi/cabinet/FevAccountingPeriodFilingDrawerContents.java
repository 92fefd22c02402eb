/*
 * Holds the contents of a filing drawer for one named accounting period, adding the period name to
 * what the base drawer contents keep. The constructor stores the name and then runs setupActions.
 * setupActions finds the period in the fiscal calendar returned by FevCommonMain and routes
 * year-end periods to setupFiscalYearActions.
 */
package com.lanrevel.fevgdi.cabinet;

import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fev.fevforms.FevDataEntryForm;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.text.FevString;

public class FevAccountingPeriodFilingDrawerContents extends FevFilingDrawerContents {
	
    public static final FevString DRAWER_CONTENTS_SCRIPTS = new FevString("DRAWER_CONTENTS_SCRIPTS");
	public static final FevString DRAWER_CONTENTS_FORM_TYPES = new FevString("DRAWER_CONTENTS_FORM_TYPES");
	public static final FevString DRAWER_CONTENTS_TRANSACTION_TYPES = new FevString("DRAWER_CONTENTS_TRANSACTION_TYPES");

	public static final FevString DRAWER_CONTENTS_PERIOD_NAME = new FevString("DRAWER_CONTENTS_PERIOD_NAME");
    private FevString periodName;
    
    public FevAccountingPeriodFilingDrawerContents(FevString periodName, FevString drawerLabel, int periodStatus, boolean autoOpenCloseForNewRecordsPrivilege) {
    	super(drawerLabel, periodStatus, autoOpenCloseForNewRecordsPrivilege);
    	this.periodName = periodName;

    	// Runs only after periodName is assigned, because the period lookup in setupActions uses
    	// that name.
    	setupActions();
    }

    
    private void setupActions() {
    	FevAccountingPeriodRef accountingPeriodRef = FevCommonMain.returnFevFiscalCalendar().getPeriodRefByPeriodName(periodName);
    	if (accountingPeriodRef.isYEP()) {
    		setupFiscalYearActions(accountingPeriodRef);
    	}
    }

    
	public FevString getPeriodName() {
		return periodName;
	}

	
	private void setupFiscalYearActions(FevAccountingPeriodRef yearEndPeriod) {
    }    
	
	
    private void addActions(FevDataEntryForm form) {
	}
}
