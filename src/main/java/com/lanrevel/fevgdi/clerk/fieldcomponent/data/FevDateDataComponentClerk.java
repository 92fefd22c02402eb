/*
 * Adapts a date field's panel component to the clerk state machine, turning mouse clicks and typed
 * input into edits of the field's stateful text. A click is mapped from a screen point to a text
 * hit, then to a data cursor position through the date edit spec, and the field enters data entry
 * state. Input is handed to the base-class processDataEntryStateInput with the date field.
 * editDataAndSetField runs a FevStatefulDateDataEntryEditor over the in-progress text, reports
 * editing messages on the top form panel, checks the date and writes the text back with a validity
 * flag. checkInput runs the same editor without writing anything back.
 */
package com.lanrevel.fevgdi.clerk.fieldcomponent.data;

import com.lanrevel.fev.ancillary.component.data.FevDateDataComponentData;
import com.lanrevel.fev.editor.dataentry.date.FevStatefulDateDataEntryEditor;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevDateEditSpec;
import com.lanrevel.fev.editor.editstate.FevDateFieldEditState;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.FevAtomicField;
import com.lanrevel.fev.fevatomic.FevDateField;
import com.lanrevel.fev.fevcalendar.FevDate;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.fevguicomponent.FevTextLayoutPane;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentDate;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.awt.font.TextHitInfo;

public class FevDateDataComponentClerk extends FevDataComponentClerk {

	public FevDateDataComponentClerk(FevAtomicFieldPanelDataComponentDate fieldPanelDateComponent)
	{
		super(fieldPanelDateComponent);
		// The state machine is built from this clerk's state rules only after super has stored the
		// panel component, and the clerk is then put into its operational state.
		setFevStateMachine(new FevStateMachine(this,getStateRules(), this));
		setOperationalState();
	}

	public FevAtomicFieldPanelDataComponentDate getFieldPanelDataComponentDate() {
		return (FevAtomicFieldPanelDataComponentDate)getFieldPanelDataComponent();
	}

	public FevDateField getDate() {
		return getFieldPanelDataComponentDate().getDateField();
	}
	public FevDateDataComponentData getDateComponentData() {
		return getFieldPanelDataComponentDate().getDateDataComponentData();
	}
	@Override
	public FevString getName() {
		return new FevString("DateComponentClerk " + this.getUniqueID());
	}
	@Override
	public FevString getDesc() {
		return new FevString("Field Panel Data Component Clerk (FevDateField) {").concat(getDate().getLabel(), new FevString("}"));
	}
	@Override
	public int doAction(int stateRule, FevEvent event)
	{
		// Base-class rules are tried first; only an UNHANDLED result reaches the switch, which has
		// no date-specific cases and passes UNHANDLED on.
		int ruleReturnCode=super.doAction(stateRule,event);
		// -2: no rule found
		if (ruleReturnCode!=UNHANDLED){return ruleReturnCode;}

		switch(stateRule)
		{
			default:
				return UNHANDLED;
		}
	}
	@Override
	protected int handleDataEntryStateClick(FevMouseEvent mouseEvent) {
		FevPoint point = mouseEvent.getMousePoint();
		FevTextLayoutPane textLayoutPane = getFieldPanelDataComponentDate().getTextLayoutPane();
		TextHitInfo textHitInfo = textLayoutPane.getTextHitInfo(point);
		int cursorPosition = textHitInfo.getCharIndex();
		// onLastHalf is true when the hit falls on the trailing edge of the character, so a click
		// on the right half of character 3 gives index 3 with onLastHalf true.
		boolean onLastHalf = textHitInfo.isLeadingEdge() ? false : true;

		// Reset the cursor position of this field.
		FevDateField dateField = getDate();
		FevDateEditSpec dateEditSpec =  dateField.getEditSpec();
		FevStatefulText statefulText = dateField.getStatefulText();
		// The edit spec turns the position in the displayed entry text, plus which half was
		// clicked, into a cursor position in the data.
		int dataEntryCursorPosition = dateEditSpec.getDataCursorPositionFromDataEntryCursorPosition(cursorPosition, onLastHalf);
		statefulText = statefulText.getCopyWithUpdatedCursorPosition(dataEntryCursorPosition);
		// Storing the copy puts the new cursor into the field before data entry state starts, so
		// the repaint shows it.
		dateField.setValueFromStatefulText(statefulText);
		// entering data entry state will cause repainting.
		getFieldPanelDataComponentDate().enterDataEntryState();
		return ACCEPT;

	}
	@Override
	protected int handleDataEntryStateInput(FevInputEvent inputEvent) {
		FevChar inputChar = inputEvent.getInputChar();
		// Base-class processing is given the date field obtained from the panel.
		return processDataEntryStateInput(getDate(), inputEvent);
	}
	@Override
	protected FevStatefulText getStatefulTextForDataEntry(FevAtomicField atomicField) {
		getDate().getDBState();
		// This reads the date field from the panel and ignores the atomicField argument; text
		// still being edited, held in the date edit state, wins over the stored text when the edit
		// state and its current text are both non-null.
		FevStatefulText statefulText = getDate().getStatefulText();
		FevFieldEditState fieldEditState = getDate().getFieldEditState();
		if (fieldEditState != null) {
			FevDateFieldEditState dateFieldEditState = (FevDateFieldEditState)fieldEditState;
			FevStatefulText currentStatefulText = dateFieldEditState.getCurrentStatefulText();
			if (currentStatefulText != null) {
				statefulText = currentStatefulText;
			}
		}
		return statefulText;
	}
	@Override
	protected boolean editDataAndSetField(FevAtomicField atomicField, FevInputEvent inputEvent) {
		FevDateField dateField = (FevDateField)atomicField;
		dateField.getDBState();
		FevDateFieldEditState dateFieldEditState = (FevDateFieldEditState)dateField.getFieldEditState();
		FevStatefulText statefulText = dateFieldEditState.getCurrentStatefulText();
		// Falls back to the stored field text when no edit is in progress.
		if (statefulText == null) statefulText = dateField.getStatefulText();
		FevEditSpec editSpec = dateField.getEditSpec();
		// A non-date edit spec is logged as fatal before the cast.
		if (!(editSpec instanceof FevDateEditSpec)) Log.fatal("Expecting FevDateEditSpec. Found: %s", editSpec.getClassName());
		FevDateEditSpec dateEditSpec = (FevDateEditSpec)editSpec;

		// A fresh editor is made for each event over the current text; it applies the event and
		// reports any problem as editing messages.
		FevStatefulDateDataEntryEditor dateDataEntryEditor = new FevStatefulDateDataEntryEditor(statefulText, dateEditSpec);
		FevEditingMessages editingMessages = dateDataEntryEditor.handleInputEvent(inputEvent);
		// On any message the keystroke is refused: error sound, messages shown on the top form
		// panel, false returned, and the field left unchanged.
		if (editingMessages != null && editingMessages.hasMessages()) {
			FevSound.playErrorSound();
			getFieldPanelDataComponent().getDataEntryTopFormPanel().displayEditingMessages(editingMessages);
			return  false;
		}
		// A successful keystroke clears messages left over from an earlier refused one.
		getFieldPanelDataComponent().getDataEntryTopFormPanel().displayEditingMessages(FevEditingMessages.NO_MESSAGE);
		statefulText = dateDataEntryEditor.getStatefulText();
		// A clear input throws away the edited text and starts over from the ancillary default
		// date, formatted by the edit spec, with a new empty edit state.
		if (inputEvent.getInputType() == FevInputEvent.INPUT_CLEAR) { // reset to the default date
			FevDate dateToday = getDate().getDateAncillaryData().getDateDefaultValue();
			FevString dataEntryString = dateEditSpec.getDataEntryString(dateToday);
			statefulText = new FevStatefulText(dataEntryString, new FevDateFieldEditState());
		}

		// Text the editor accepts may still not form a valid date; it is stored anyway, with the
		// field message and the validity flag set, and false is returned.
		dateFieldEditState = (FevDateFieldEditState)statefulText.getEditState();
		boolean isValid = dateField.isDateInStatefulTextValid(statefulText);
		if (isValid) {
			dateField.clearEditingMessages();
		}
		else {
			dateField.setInvalidMessage();
		}
		dateFieldEditState = dateFieldEditState.updateValidityFlag(isValid);
		// The validity flag travels inside the edit state, so the text is copied with the updated
		// state before being stored.
		statefulText = statefulText.getCopyWithUpdatedEditState(dateFieldEditState);
		dateField.setValueFromStatefulText(statefulText);
		return isValid;
	}

	@Override
	// Returns true/false, ie, a code, so not FevError Code.
	protected boolean checkInput(FevAtomicField atomicField, FevInputEvent inputEvent) {
		FevDateField dateField = (FevDateField)atomicField;
		dateField.getDBState();
		FevDateFieldEditState dateFieldEditState = (FevDateFieldEditState)dateField.getFieldEditState();
		FevStatefulText statefulText = dateFieldEditState.getCurrentStatefulText();
		if (statefulText == null) statefulText = dateField.getStatefulText();
		FevEditSpec editSpec = dateField.getEditSpec();
		if (!(editSpec instanceof FevDateEditSpec)) Log.fatal("Expecting FevDateEditSpec. Found: %s", editSpec.getClassName());
		FevDateEditSpec dateEditSpec = (FevDateEditSpec)editSpec;

		FevStatefulDateDataEntryEditor dateDataEntryEditor = new FevStatefulDateDataEntryEditor(statefulText, dateEditSpec);
		FevEditingMessages  editingMessages = dateDataEntryEditor.handleInputEvent(inputEvent);
		return editingMessages.hasMessages() ? false : true;
	}
}
