/*
 * Editor for a fiscal year name kept in a clerked text panel. setText loads a name with the cursor
 * placed after it, and isValid checks whatever text the panel currently holds. The two
 * input-handling entry points report through Log.fatal and return null.
 */
package com.lanrevel.fev.editor.unused;

import com.lanrevel.fev.editor.dataentry.FevDataEntryEditor;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.fevguicomponent.FevClerkedTextPanel;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.localization.FevSpecializedFormeverDictionary;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevFiscalYearNameDataEntryEditor extends FevDataEntryEditor {
	
	private FevClerkedTextPanel clerkedTextPanel;
	private int cursorPosition;
	
	public FevFiscalYearNameDataEntryEditor(FevClerkedTextPanel clerkedTextPanel) {
		this.clerkedTextPanel = clerkedTextPanel;
		cursorPosition = 0;
	}
	
	/**
	 * Sets the fiscal year name and places the cursor at its end.
	 * 
	 */
	public void setText(FevString text) {
		// The cursor is set to the text length, so for a 5-char name it sits at position 5, just
		// after the last char.
		cursorPosition = text.length();
		clerkedTextPanel.setText(text, cursorPosition);
	}

	public FevStatefulText getStatefulText() {
		Log.fatal("not used");
		return null;
	}
	@Override
	public FevEditingMessages handleInputEvent(FevInputEvent inputEvent) {
		Log.fatal("not used");
		return null;
	}
	/**
	 * Returns an error message from the current dictionary, or null when the name is acceptable.
	 * The empty check runs first, so an empty name never reaches the duplicate lookup in the
	 * fiscal calendar.
	 */
	public FevString isValid() {
		FevString fiscalYearName = clerkedTextPanel.getText();
		if (fiscalYearName.length() == 0) {
			return FevSpecializedFormeverDictionary.getCurrentDictionary()
					.getFiscalYearNameCannotBeEmptyErrorMessage();			
		}else
		if (FevCommonMain.returnFevFiscalCalendar()
				.isDuplicateFiscalYearName(fiscalYearName)) {
			return FevSpecializedFormeverDictionary.getCurrentDictionary()
					.getFiscalYearNameCannotBeDuplicatedErrorMessage(fiscalYearName);
		}else {
			return null;
		}


	}
}
