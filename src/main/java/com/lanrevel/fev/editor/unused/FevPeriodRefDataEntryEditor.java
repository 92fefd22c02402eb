/*
 * Data entry editor for an accounting period reference shown by a period-ref data component. It
 * stores the reference and the component, and it returns the reference as its field. Input events
 * are answered with an empty set of editing messages and change nothing.
 */
package com.lanrevel.fev.editor.unused;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.editor.dataentry.FevDataEntryEditor;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.fevguicomponent.FevClerkedTextPanel;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentPeriodRef;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevPeriodRefDataEntryEditor extends FevDataEntryEditor {
	
	private int cursorPosition;
	private FevAccountingPeriodRef periodRef;
	private FevAtomicFieldPanelDataComponentPeriodRef periodRefDataComponent;
	private FevClerkedTextPanel fevTextPane;
	
	public FevPeriodRefDataEntryEditor(FevAccountingPeriodRef periodRef,
			FevAtomicFieldPanelDataComponentPeriodRef periodRefDataComponent) {
		this.periodRef = periodRef;
		this.periodRefDataComponent = periodRefDataComponent;
		cursorPosition = 0;
	}
	
	@Override
	public FevEditingMessages handleInputEvent(FevInputEvent inputEvent) {
		int eventCommand = inputEvent.getEventCommand();
		// Non-input commands are logged through Log.fatal, and the method then still returns a
		// fresh, empty FevEditingMessages.
		if (eventCommand != FevEvent.INPUT_EVENT) {
			Log.fatal("FevStatefulFiscalYearRefDataEntryEditor only handles input events");
		}
		return new FevEditingMessages();
	}
	public FevField getFevField() {
		return periodRef;
	}

	/**
	 * Always returns null rather than text, so callers must handle a null result.
	 */
	public FevString getText() {
		return null;
	}
	public FevStatefulText getStatefulText() {
		Log.fatal("not implemented yet");
		return null;
	}
	/**
	 * Has no effect on the editor or its component.
	 */
	public void loadDataTemplate() {
	}
}
