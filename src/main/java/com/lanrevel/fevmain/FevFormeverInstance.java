/*
 * Declares the services one running instance provides: its fiscal calendar, database state and
 * version, director info, accounting period, organization time zone and current period, and
 * master-form lookups by form type, type-parameter spec or period index.
 */
package com.lanrevel.fevmain;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.director.FevDirectorInfo;
import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fev.fevcalendar.FevFiscalCalendar;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.type.FevTypeParameterMasterFormSpec;
import com.lanrevel.text.FevString;

import java.util.TimeZone;

public interface FevFormeverInstance {
	public FevFiscalCalendar returnFiscalCalendar();
	
	public FevDBState getDBState();
	
	public FevDirectorInfo getDirectorInfo();
	
	public FevAccountingPeriodRef getAccountingPeriod();

	public TimeZone getOrganizationTimeZone();

	public int getCurrentPeriodIndex();
	
	public long getDBVersion();
	
	public FevMasterForm getMasterForm(FevString formType, FevDBState dbState);
	
	public FevMasterForm getMasterForm(FevTypeParameterMasterFormSpec masterFormSpec);
	
	public FevMasterForm getPossiblyNullMasterForm(FevString formType, FevDBState dbState);
	
	/**
	 * The period index corresponds to the value returned by getCurrentPeriodIndex.
	 */
	public FevMasterForm getLatestMasterFormForPeriod(FevString formType,  int periodIndex );
	
	public FevMasterForm getLatestPossiblyNullMasterFormForPeriod(FevString formType,  int periodIndex );
}
