/*
 * Fiscal year reference editor built on FevStatefulTextEditor, whose constructor is passed null.
 * Input handling and getStatefulText report through Log.fatal and return null. The load methods
 * have empty bodies.
 */
package com.lanrevel.fev.editor.unused;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.editor.dataentry.FevStatefulTextEditor;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevcalendar.FevFiscalYearRef;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.fevguicomponent.FevTextLayoutPane;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevStatefulFiscalYearRefDataEntryEditor extends FevStatefulTextEditor {
	
	private FevFiscalYearRef fiscalYearRef;
	private FevTextLayoutPane fevTextLayoutPane;
	private int cursorPosition;
	
	public FevStatefulFiscalYearRefDataEntryEditor(FevFiscalYearRef fiscalYearRef,
			FevTextLayoutPane fevTextLayoutPane) {
		// The superclass is constructed with null, and getText below defers to the superclass.
		super(null);
		this.fiscalYearRef = fiscalYearRef;
		this.fevTextLayoutPane = fevTextLayoutPane;
		cursorPosition = 0;
	}
	
	@Override
	public FevEditingMessages handleInputEvent(FevInputEvent inputEvent) {
		Log.fatal("Fiscal year ref is not edited");
		return null;
	}
	/**
	 * The fiscal year reference itself is returned as the edited field.
	 */
	public FevField getFevField() {
		return fiscalYearRef;
	}
	public void loadText() {
	}
	public void loadDataTemplate() {
	}

	@Override
	public FevString getText() {
		return super.getText();
	}
	@Override
	public FevStatefulText getStatefulText() {
		Log.fatal("fiscal year ref is not edited");
		return null;
	}
}
