/*
 * Builds a filing cabinet for one fiscal year with one drawer per accounting period, and each
 * drawer holds its own copies of the given transaction folder templates. A drawer's status and
 * lock come from comparing its period index with the application's current period index. When the
 * current period falls inside this fiscal year, the constructor selects, opens and displays that
 * period's drawer and makes the cabinet visible; otherwise setVisible is not called here.
 */
package com.lanrevel.fevgdi.cabinet;

import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fev.fevcalendar.FevFiscalYearRef;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevFiscalYearFilingCabinet extends FevFilingCabinet {
	
	private FevFiscalYearRef fiscalYearRef;

	public FevFiscalYearFilingCabinet(
		FevClerkedPanel fevGDIParentClerked,
		FevFiscalYearRef fiscalYearRef,
		ArrayList<FevFilingDrawerTransactionFolder> folders,
		int numberColumns
	) {
		super(fevGDIParentClerked);
		cabinetName = fiscalYearRef.getFiscalYearName();
		// fiscalYearRef must be assigned before initialize, which reads its period list.
		this.fiscalYearRef = fiscalYearRef;	
		initialize(numberColumns, folders);
		if (isCurrentPeriodInThisFilingCabinet())  {
			int periodIndex = FevLocalMain.getLocalMain().getCurrentPeriodIndex();
			// drawerIndex is a position in the period list, not a period index: with periods
			// indexed 13 to 24 and current period 15, the loop ends with drawerIndex 2.
			int drawerIndex = -1;
			ArrayList<FevAccountingPeriodRef> periodRefs = fiscalYearRef.getPeriodRefs();
			for (int i = 0; i < periodRefs.size(); i++)  {
				FevAccountingPeriodRef periodRef = periodRefs.get(i);
				int periodRefIndex = periodRef.getPeriodIndex();
				if (periodRefIndex == periodIndex)  {
					drawerIndex = i;
					break;
				}
			}
			if (drawerIndex == -1)  {
				Log.fatal("Couldn't find current period in fiscal cabinet for fiscal year %s", fiscalYearRef.getFiscalYearCodeString());
			}
			changeSelectedDrawer(drawerIndex);
			openAndDisplaySelectedDrawer();
			setVisible(true);	
		}
	}

	/**
	 * This is an inclusive range check on period indexes; with first 13 and last 24, a current
	 * period of 24 gives true and 25 gives false.
	 */
	private boolean isCurrentPeriodInThisFilingCabinet() {
		int firstPeriodIndex = fiscalYearRef.getPeriodRefOfFirstPeriod().getPeriodIndex();
		int lastPeriodIndex = fiscalYearRef.getPeriodRefOfLastPeriod().getPeriodIndex();
		int currentPeriodIndex = FevLocalMain.getLocalMain().getCurrentPeriodIndex();
		return (firstPeriodIndex <= currentPeriodIndex) && (currentPeriodIndex <= lastPeriodIndex);
	}

	private void initialize(int numberColumns, ArrayList<FevFilingDrawerTransactionFolder> folders)  {
		ArrayList<FevAccountingPeriodRef> accountingPeriods = fiscalYearRef.getPeriodRefs();
		int numberPeriods = accountingPeriods.size();
		// A column count of -1 asks for automatic sizing: 12 periods stop the loop at i 4 because
		// 16 exceeds 12, 9 periods also give 4, and no periods give 1.
		if (numberColumns == -1)  {
			// Smallest column count whose square exceeds the number of periods.
			int i = 1;
			for (; i*i <= numberPeriods; i++) {} 
			numberColumns = i;
		}
		ArrayList<FevFilingDrawerContents> drawers = new ArrayList<FevFilingDrawerContents>();
		for (FevAccountingPeriodRef accountingPeriodRef : accountingPeriods) {
			FevString periodName = accountingPeriodRef.getPeriodName();
			int periodIndex = accountingPeriodRef.getPeriodIndex();
			ArrayList<FevFilingDrawerTransactionFolder> clonedFolderDefinitions =
				new ArrayList<FevFilingDrawerTransactionFolder>();
			for (FevFilingDrawerTransactionFolder folder : folders) {
				// Each period gets fresh clones, so setting the period name and index on one
				// drawer's folders leaves the templates and the other drawers unchanged.
				FevFilingDrawerTransactionFolder clonedFolder = folder.clone();
				clonedFolder.setPeriodName(periodName);
				clonedFolder.setPeriodIndex(periodIndex);
				clonedFolderDefinitions.add(clonedFolder);
			}
			FevFilingDrawerContents drawerContents = this.getDrawerContentsForAccountingPeriod(accountingPeriodRef, clonedFolderDefinitions);
			drawers.add(drawerContents);
		}
		// Hands the built drawer contents, in period order, to the inherited two-argument
		// initialize.
		initialize(drawers, numberColumns);
	}
	
	@Override
	protected FevFilingDrawer constructFilingDrawer(FevFilingDrawerContents contents)  {
		// Null contents produce a drawer with no label and a true final argument, and any other
		// contents give the period label and false.
		if (contents == null)  {
			return new FevAccountingPeriodFilingDrawer(this, null, true);
		} else {
			return new FevAccountingPeriodFilingDrawer(this, contents.getDrawerLabel(), false);
		}
	}
	
	private FevFilingDrawerContents getDrawerContentsForAccountingPeriod(
		FevAccountingPeriodRef accountingPeriodRef,
		ArrayList<FevFilingDrawerTransactionFolder> folders
	) {
		
		FevString periodName = accountingPeriodRef.getPeriodName();
		int periodStatus = this.getPeriodStatus(accountingPeriodRef);
		// The period name is passed as both of the first two arguments, and the lock flag comes
		// from isLocked below rather than from the status code.
		FevAccountingPeriodFilingDrawerContents actualDrawerContents = new FevAccountingPeriodFilingDrawerContents(
			periodName, periodName, periodStatus, isLocked(accountingPeriodRef)	
		);
		for (FevFilingDrawerTransactionFolder folder : folders) {
			actualDrawerContents.addFolder(folder);
		}
		return actualDrawerContents;
	}
	
	private boolean isLocked(FevAccountingPeriodRef accountingPeriodRef)  {
		// A period flagged locked stays locked; otherwise only the current period is unlocked, so
		// every previous and future period drawer is locked.
		if (accountingPeriodRef.isLocked())  {
			return true;
		}
		
		int filingDrawerPeriodIndex = accountingPeriodRef.getPeriodIndex();
		int currentPeriodIndex = FevLocalMain.getLocalMain().getCurrentPeriodIndex();
		if (currentPeriodIndex == filingDrawerPeriodIndex)  {
			return false;
		}
		return true;
	}
	
	/**
	 * @param accountingPeriodRef
	 * @return The status of the period relative to the current period
	 */
	private int getPeriodStatus(FevAccountingPeriodRef accountingPeriodRef)  {
		int filingDrawerPeriodIndex = accountingPeriodRef.getPeriodIndex();
		int currentPeriodIndex = FevLocalMain.getLocalMain().getCurrentPeriodIndex();
		// With current period 15, a drawer period of 16 gives 102, 14 gives 101 and 15 gives 100.
		if (currentPeriodIndex < filingDrawerPeriodIndex)  {
			return FevFilingDrawerContents.DRAWER_IN_FUTURE_PERIOD;
		} else if (filingDrawerPeriodIndex < currentPeriodIndex)  {
			return FevFilingDrawerContents.DRAWER_IN_PREVIOUS_PERIOD;
		} else {
			return FevFilingDrawerContents.DRAWER_IN_CURRENT_PERIOD;
		}
	}
	
	/**
	 * The layout name in the script's first tag matches the ID returned by getNotSetUpMemoID.
	 */
	public static String MEMO_SCRIPT_FISCAL_FILING_CABINET_NOT_SET_UP = 
		"^layout:fiscalFilingCabinetNotSetup^" +
		"^view:memo^" +
		"^group:body:indent;3:backgroundColor;transparent^\n" +
		"To:      ^Director:DirectorName:salutation^ \n" +
		"From:    ^Vemp:vempDepartment:random:Data Entry Department^ \n" +
		"Subject: There are no transaction forms in this filing cabinet\n\n" +
		"We're terribly sorry, but to have forms in an accounting period\n" +
		"drawer you have to do the following:\n\n" +
		"    Use the master form designer to design one or more transaction master forms.\n" +
		"    Edit the Director Group form.\n" +
		"    Turn it over and set up which forms should be in the fiscal filing cabinet.\n" +
		"    File the Director Group form.\n\n" +
		"Your new file folder will then be available in the fiscal filing cabinet.\n" +
		"^/group^" +
		"^/view^" +
		"^/layout^";

	@Override
	protected String getNotSetUpMemoID() {
		return "fiscalFilingCabinetNotSetup";
	}
	
	public static FevString getStaticMemoScriptFiscalFilingCabinetNotSetUp()  {
		// Wraps the script in a new FevString on each call.
		return new FevString(MEMO_SCRIPT_FISCAL_FILING_CABINET_NOT_SET_UP);
	}
}
