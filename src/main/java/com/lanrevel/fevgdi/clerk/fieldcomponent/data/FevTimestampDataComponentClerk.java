/*
 * Drives data entry for a timestamp field panel, where the field is edited as stateful text under
 * a timestamp edit spec. A click translates the mouse point into text coordinates, maps the hit
 * insertion index to a data cursor position through the edit spec and stores the moved cursor. Key
 * input is handed to processDataEntryStateInput along with the timestamp field.
 * editDataAndSetField edits the text held in the field's edit state, falling back to the field's
 * own stateful text, and stores the result with an updated validity flag. checkInput runs the same
 * editor without storing anything.
 */
package com.lanrevel.fevgdi.clerk.fieldcomponent.data;

import com.lanrevel.fev.ancillary.component.data.FevTimestampDataComponentData;
import com.lanrevel.fev.editor.dataentry.date.FevStatefulTimestampDataEntryEditor;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevTimestampEditSpec;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.editor.editstate.FevTimestampFieldEditState;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.FevAtomicField;
import com.lanrevel.fev.fevatomic.FevTimestampField;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.fevguicomponent.FevTextLayoutPane;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentTimestamp;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.awt.font.TextHitInfo;

public class FevTimestampDataComponentClerk extends FevDataComponentClerk {

	public FevTimestampDataComponentClerk(FevAtomicFieldPanelDataComponentTimestamp fieldPanelDataComponentTimestamp) {
		super(fieldPanelDataComponentTimestamp);


		FevStateMachine fsm = new FevStateMachine(this, getStateRules(), this);
		this.setFevStateMachine(fsm);

		this.setOperationalState();
	}


	public FevAtomicFieldPanelDataComponentTimestamp getFieldPanelDataComponentTimestamp() {
		return (FevAtomicFieldPanelDataComponentTimestamp) getFieldPanelDataComponent();
	}

	public FevTimestampField getTimestamp() {
		return this.getFieldPanelDataComponentTimestamp().getTimestampField();
	}

	public FevTimestampDataComponentData getDateComponentData() {
		return getFieldPanelDataComponentTimestamp().getTimestampDataComponentData();
	}


	public FevString getName() { return new FevString("TimestampComponentClerk " + this.getUniqueID()); }

	public FevString getDesc() {
		FevString str = new FevString("Field Panel Data Component Clerk (FevTimeStampField) {")
		.concat(this.getTimestamp().getLabel(), new FevString("}"));
		return str;
	}

	@Override
	protected int handleDataEntryStateClick(FevMouseEvent evt) {

		FevPoint clickPoint = evt.getMousePoint();


		// make the click point relative to the text position
		FevPoint textPosition = this.getFieldPanelDataComponent().getTextLayoutPane().getTextPosition();
		// For example, a click at (50, 10) with the text drawn at (20, 4) becomes (30, 6) before
		// the hit test.
		clickPoint = clickPoint.translate(- textPosition.getX(), - textPosition.getY());


		FevTextLayoutPane ttl = getFieldPanelDataComponentTimestamp().getTextLayoutPane();

		TextHitInfo thi = ttl.getTextHitInfo(clickPoint);

		// Unlike the quantity clerk, this uses the insertion index, so a click on the right half
		// of a character already points past that character.
		int cursorPosition = thi.getInsertionIndex();

		boolean onLastHalf =  ! thi.isLeadingEdge();

		FevTimestampField timestampField = this.getTimestamp();
		FevTimestampEditSpec fevTimestampEditSpec = timestampField.getEditSpec();
		FevStatefulText statefulText = timestampField.getStatefulText();

		// The on-screen entry position is converted through the edit spec into a position in the
		// stored text, since the two positions need not match.
		int dataCursorPosition = fevTimestampEditSpec.getDataCursorPositionFromDataEntryCursorPosition( cursorPosition);
		statefulText = statefulText.getCopyWithUpdatedCursorPosition(dataCursorPosition);

		timestampField.setValueFromStatefulText(statefulText);


		this.getFieldPanelDataComponentTimestamp().enterDataEntryState();

		return ACCEPT;
	}


	protected int handleDataEntryStateInput(FevInputEvent evt) {

		evt.getInputChar();

		return this.processDataEntryStateInput(this.getTimestamp(), evt);
	}

	/**
	 * Prefers the in-progress text kept in the field's edit state. It falls back to the field's
	 * stateful text when there is no edit state or when the edit state holds no current text.
	 */
	protected FevStatefulText getStatefulTextForDataEntry(FevAtomicField atomicField) {

		FevStatefulText statefulText = this.getTimestamp().getStatefulText();
		FevFieldEditState fes = this.getTimestamp().getFieldEditState();
		if (fes != null) {
			FevTimestampFieldEditState tes = (FevTimestampFieldEditState) fes;
			FevStatefulText st = tes.getCurrentStatefulText();
			if (st != null) {
				statefulText = st;
			}
		}

		return statefulText;
	}


	/**
	 * Does edit of data and also sets the field as appropriate
	 */
	protected boolean editDataAndSetField(FevAtomicField atomicField,  FevInputEvent evt) {
		this.getAtomicField().getDBState();
		FevTimestampField timestampField = (FevTimestampField) atomicField;
		FevStatefulText statefulText = null;

    	FevTimestampFieldEditState timestampFieldEditState = timestampField.getFieldEditState();

    	// The edit state's current text takes precedence, so editing continues from it. The
    	// field's stateful text is used only when that current text is null.
    	statefulText = timestampFieldEditState.getCurrentStatefulText();
    	if (statefulText == null) {
    		statefulText = timestampField.getStatefulText();
    	}

		FevEditSpec editSpec = timestampField.getEditSpec();
		if (!(editSpec instanceof FevTimestampEditSpec)) {
			Log.fatal("Expecting FevTimestampEditSpec. Found: %s", editSpec.getClassName());
		}

		FevTimestampEditSpec timeStampEditSpec = (FevTimestampEditSpec) editSpec;

		FevStatefulTimestampDataEntryEditor editor = new FevStatefulTimestampDataEntryEditor(statefulText, timeStampEditSpec);

		FevEditingMessages messages = editor.handleInputEvent(evt);

		// Any message rejects the input, not only an error. The error sound plays, the messages
		// are shown and the field is left unchanged.
		if (messages != null && messages.hasMessages()) {
			FevSound.playErrorSound();
			getFieldPanelDataComponent().getDataEntryTopFormPanel().displayEditingMessages(messages);
			return false;
		}

		// A successful edit clears whatever messages the form was showing.
		getFieldPanelDataComponent().getDataEntryTopFormPanel().displayEditingMessages(FevEditingMessages.NO_MESSAGE);

		// ********************************* SUCCESS ***************************************
		statefulText = editor.getStatefulText();


		timestampFieldEditState = (FevTimestampFieldEditState) statefulText.getEditState();


		// The field decides validity from the edited text. A valid result clears the field's
		// editing messages, and an invalid one sets its invalid message.
		boolean valid = timestampField.isTimestampInStatefulTextValid(statefulText);

		if (valid) {
			timestampFieldEditState = timestampFieldEditState.updateValidityFlag(valid);
			timestampField.clearEditingMessages();
		} else {
			timestampField.setInvalidMessage();
		}

		timestampFieldEditState = timestampFieldEditState.updateValidityFlag(valid);
		statefulText = statefulText.getCopyWithUpdatedEditState(timestampFieldEditState);

		// The edited text is stored even when invalid, carrying the validity flag in its edit
		// state. The method then returns that validity, so an edit the editor accepted but the
		// field judges invalid returns false after the field has already been updated.
		timestampField.setValueFromStatefulText(statefulText);

		return valid;
	}


	protected boolean checkInput(FevAtomicField atomicField,  FevInputEvent evt) {
		FevTimestampField timestampField = (FevTimestampField) atomicField;

		FevStatefulText statefulText = null;

		FevTimestampFieldEditState timestampFieldEditState = timestampField.getFieldEditState();

		statefulText = timestampFieldEditState.getCurrentStatefulText();
		if (statefulText == null) {
			statefulText = timestampField.getStatefulText();
		}

		FevEditSpec editSpec = timestampField.getEditSpec();
		if (!(editSpec instanceof FevTimestampEditSpec)) {
			Log.fatal("Expecting FevTimestampEditSpec. Found: %s", editSpec.getClassName());
		}

		FevTimestampEditSpec timeStampEditSpec = (FevTimestampEditSpec) editSpec;

		FevStatefulTimestampDataEntryEditor editor = new FevStatefulTimestampDataEntryEditor(statefulText, timeStampEditSpec);

		FevEditingMessages messages = editor.handleInputEvent(evt);

		// Rejects on any editor message, matching editDataAndSetField, but never stores the
		// editor's text or changes the displayed messages.
		if (messages.hasMessages()) {
			return false;
		}
		return true;
	}
}
