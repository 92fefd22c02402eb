/*
 * Defines a folder whose selection page is always built for the current period, whichever drawer
 * holds it. Both constructors fill the shared folder fields, and the shorter one leaves header and
 * footer null.
 */
package com.lanrevel.fevgdi.cabinet;

import com.lanrevel.fevgdi.selection.FevDataEntryFormSetSelectionPage;
import com.lanrevel.fevgdi.selection.FevEntityDataEntryFormSetSelectionPage;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.expression.formstack.FevFormStackExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.text.FevString;

public class FevFilingDrawerEntityFolder extends FevFilingDrawerFolder {

	public FevFilingDrawerEntityFolder(
		FevString folderLabel, 
		FevString folderTitle, 
		FevFormStackExpression contentsFormStack,
		FevTextBlockExpression contentsDescriptionExpression,
		FevSelectionListContentsVariety contentsVariety,
		FevTextBlockExpression headerExpression, 
		FevTextBlockExpression footerExpression
	) {
		super(
			folderLabel, 
			folderTitle, 
			contentsFormStack,
			contentsDescriptionExpression,
			contentsVariety,
			headerExpression, 
			footerExpression
		);  
	}
	
	public FevFilingDrawerEntityFolder(
		FevString folderLabel, 
		FevString folderTitle, 
		FevFormStackExpression contentsFormStack,
		FevTextBlockExpression contentsDescriptionExpression,
		FevSelectionListContentsVariety contentsVariety
	) {
		this(
			folderLabel, folderTitle, contentsFormStack,
			contentsDescriptionExpression,
			contentsVariety,
			null, null
		);  
	}
	
	@Override
	public FevDataEntryFormSetSelectionPage getFormSetSelectionPage(int tabPosWithinRow, int row)  {
		// Lock state and period status come from the application's current period, not from
		// getContainingDrawer, so this folder builds its page even when no containing drawer was
		// set.
		boolean locked = FevLocalMain.getLocalMain().isCurrentPeriodLocked();
		int periodStatus = FevFilingDrawerContents.DRAWER_IN_CURRENT_PERIOD;	
		// The page receives the office from the local main and the folder's stored expressions,
		// label, title and variety, together with the caller's tab position and row.
		return new FevEntityDataEntryFormSetSelectionPage(
			FevLocalMain.getLocalMain().getFevOffice(), contentsFormStackExpression, contentsDescriptionExpression,
			folderLabel, folderTitle, contentVariety,
			tabPosWithinRow, row,	periodStatus, locked, 
			headerExpression, footerExpression
		);
	}

}
