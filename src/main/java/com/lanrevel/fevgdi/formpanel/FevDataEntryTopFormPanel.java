/*
 * Base for top-level data entry form panels. It holds a posting-issues message set and requires
 * subclasses to display editing messages.
 */
package com.lanrevel.fevgdi.formpanel;

import com.lanrevel.fev.fevforms.FevDataEntryTopForm;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.text.editingmessages.FevEditingMessages;

public abstract class FevDataEntryTopFormPanel extends FevDataEntryFormPanel {

	
	/**
	 * Null until setPostingIssues is called; the getter returns the stored object as it is.
	 */
	private FevEditingMessages postingIssues;

	public FevDataEntryTopFormPanel(FevClerkedPanel parentClerkedPanel, FevDataEntryTopForm dataEntryTopForm) {

		super(parentClerkedPanel, dataEntryTopForm);
	}

	public abstract void displayEditingMessages(FevEditingMessages editingMessages);

	public FevEditingMessages getPostingIssues() {
		return postingIssues;
	}

	public void setPostingIssues(FevEditingMessages postingIssues) {
		this.postingIssues = postingIssues;
	}
}
