/*
 * Data entry editor bound to a period number, whose text comes from a simple text layout pane.
 * handleInputEvent accepts input events without acting on them and returns empty editing messages.
 * The load methods and getStatefulText report through Log.fatal.
 */
package com.lanrevel.fev.editor.unused;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.editor.dataentry.FevDataEntryEditor;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.fevcode.FevPeriodNumber;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.fevguicomponent.FevSimpleTextLayoutPane;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevPeriodNameDataEntryEditor extends FevDataEntryEditor {
	
	private FevPeriodNumber periodNumber;
	private FevSimpleTextLayoutPane fevTextLayoutPane;
	private int cursorPosition;
	
	public FevPeriodNameDataEntryEditor(FevPeriodNumber periodNumber, FevSimpleTextLayoutPane fevTextLayoutPane) {
		this.periodNumber = periodNumber;
		this.fevTextLayoutPane = fevTextLayoutPane;
		cursorPosition = 0;
	}
	@Override
	public FevEditingMessages handleInputEvent(FevInputEvent inputEvent) {
		int eventCommand = inputEvent.getEventCommand();
		// Any command other than INPUT_EVENT is reported through Log.fatal. An empty message set
		// is still returned after that.
		if (eventCommand != FevEvent.INPUT_EVENT) {
			Log.fatal("FevStatefulDateDataEntryEditor only handles input events");
		}
		return new FevEditingMessages();
	}

	/**
	 * The period number itself is returned as the edited field.
	 */
	public FevField getFevField() {
		return periodNumber;
	}
	public void loadText() {
		Log.fatal("not implemented");
	}
	public void loadDataTemplate() {
		Log.fatal("not implemented");
	}
	public FevString getText() {
		return fevTextLayoutPane.getText();
	}
	public FevStatefulText getStatefulText() {
		Log.fatal("not implemented yet");
		return null;
	}

}
