/*
 * Defines a per-period transaction folder. A template is cloned once for each accounting period,
 * and each clone is stamped with that period's name and index. Its selection page takes period
 * status and lock state from the drawer that holds it. The transaction type set on the template is
 * carried into every clone.
 */
package com.lanrevel.fevgdi.cabinet;

import com.lanrevel.fevgdi.selection.FevDataEntryFormSetSelectionPage;
import com.lanrevel.fevgdi.selection.FevTransactionDataEntryFormSetSelectionPage;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.expression.formstack.FevFormStackExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.text.FevString;

public class FevFilingDrawerTransactionFolder extends FevFilingDrawerFolder {
	
	private FevString transactionType;
	private FevString periodName;
	private int periodIndex;
	
	public FevFilingDrawerTransactionFolder(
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
	
	@Override
	public FevDataEntryFormSetSelectionPage getFormSetSelectionPage(int tabPosWithinRow, int row)  {
		
		// Requires setContainingDrawer to have been called first; with a null containing drawer
		// this line throws NullPointerException.
		int periodStatus = getContainingDrawer().getPeriodStatus();
		boolean locked = getContainingDrawer().isLocked();

		// Unlike the entity folder, this page also gets the transaction type and period name, and
		// either may be null if it was never set.
		return new FevTransactionDataEntryFormSetSelectionPage(
			FevLocalMain.getLocalMain().getFevOffice(), contentsFormStackExpression, 
			contentsDescriptionExpression, contentVariety, 
			folderLabel, folderTitle, transactionType, periodName,
			tabPosWithinRow, row,	periodStatus, locked, headerExpression,
			footerExpression
		);
	}
	
	@Override
	public FevFilingDrawerTransactionFolder clone() {
		// Makes a shallow copy: the new folder shares the same label, title and expression
		// objects, and its containing drawer starts null.
		FevFilingDrawerTransactionFolder newFolder = new FevFilingDrawerTransactionFolder(
			folderLabel, folderTitle, contentsFormStackExpression,
			contentsDescriptionExpression,
			contentVariety,
			headerExpression, 
			footerExpression
		);
		newFolder.setTransactionType(transactionType);
		newFolder.setPeriodName(periodName);
		newFolder.setPeriodIndex(periodIndex);
		return newFolder;
	}
	
	public FevString getTransactionType() {
		return transactionType;
	}
	public void setTransactionType(FevString transactionType) {
		this.transactionType = transactionType;
	}
	public FevString getPeriodName() {
		return periodName;
	}
	public void setPeriodName(FevString periodName) {
		this.periodName = periodName;
	}
	public void setPeriodIndex(int periodIndex) {
		this.periodIndex = periodIndex; 
	}

}
