/*
 * Abstract base for a folder placed in a filing drawer. It stores the label, title, content
 * variety, form-stack expression and text-block expressions shared by its subclasses, and each
 * subclass turns them into a data-entry selection page at a given tab position and row.
 */
package com.lanrevel.fevgdi.cabinet;

import com.lanrevel.fevgdi.selection.FevDataEntryFormSetSelectionPage;
import com.lanrevel.fevparser.expression.formstack.FevFormStackExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;

public abstract class FevFilingDrawerFolder extends FevObject {

	protected FevString folderLabel;
	protected FevString folderTitle;
	protected FevSelectionListContentsVariety contentVariety;
	protected FevFormStackExpression contentsFormStackExpression;
	protected FevTextBlockExpression contentsDescriptionExpression;
	/**
	 * The constructor does not set this, so it is null until setContainingDrawer runs; a subclass
	 * that reads drawer state needs it set before building a page.
	 */
	protected FevFilingDrawer containingDrawer;
	protected FevTextBlockExpression headerExpression;
	protected FevTextBlockExpression footerExpression;
	
	public FevFilingDrawerFolder(
		FevString folderLabel, 
		FevString folderTitle, 
		FevFormStackExpression contentsFormStackExpression, 
		FevTextBlockExpression contentsDescriptionExpression,
		FevSelectionListContentsVariety contentsVariety,
		FevTextBlockExpression headerExpression, 
		FevTextBlockExpression footerExpression
	) {
		super();
		this.folderLabel = folderLabel;
		this.folderTitle = folderTitle;
		this.contentsFormStackExpression = contentsFormStackExpression;
		this.contentsDescriptionExpression = contentsDescriptionExpression;
		this.contentVariety = contentsVariety;
		this.headerExpression = headerExpression;
		this.footerExpression = footerExpression;
	}
	
	public FevFilingDrawer getContainingDrawer() {
		return containingDrawer;
	}
	public void setContainingDrawer(FevFilingDrawer containingDrawer) {
		this.containingDrawer = containingDrawer;
	}
	
	/**
	 * Both concrete folders build a fresh page object on every call rather than keeping one.
	 */
	public abstract FevDataEntryFormSetSelectionPage getFormSetSelectionPage(int tabPosWithinRow, int row);
	
}
