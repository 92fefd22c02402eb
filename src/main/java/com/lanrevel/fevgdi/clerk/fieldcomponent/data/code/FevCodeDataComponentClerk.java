package com.lanrevel.fevgdi.clerk.fieldcomponent.data.code;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.component.data.FevCodeDataComponentData;
import com.lanrevel.fev.editor.dataentry.text.FevMaskedTextEditor;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.masked.FevMaskedEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.FevAtomicField;
import com.lanrevel.fev.fevatomic.fevcode.FevCode;
import com.lanrevel.fevgdi.clerk.fieldcomponent.data.FevDataComponentClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.fevguicomponent.FevTextLayoutPane;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.code.FevAtomicFieldPanelDataComponentCode;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.text.FevLogString;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.awt.font.TextHitInfo;

/**
 * Clerk for a code field's data component. It sends data-entry keystrokes and clicks to the
 * FevCode shown by the clerked panel, and only clicks inside the editable part of the code are
 * consumed.
 */
public class FevCodeDataComponentClerk extends FevDataComponentClerk {

	/**
	 * Construct a Code Component Clerk
	 */
	public FevCodeDataComponentClerk(FevAtomicFieldPanelDataComponentCode fieldPanelDataComponentCode) {
		super(fieldPanelDataComponentCode);
		this.setFevStateMachine(new FevStateMachine(this, getStateRules(), this));
		setOperationalState();
	}

	/**
	 * @return the FevFieldPanelDataComponentCode component clerked by this
	 *         FevFieldPanelDataComponentClerked
	 */
	public FevAtomicFieldPanelDataComponentCode getFieldPanelDataComponentCode() {
		return (FevAtomicFieldPanelDataComponentCode)getClerkedPanel();
	}
	
	/**
	 * @return the code the associated FevCode code panel component
	 */	
	public FevCode getCode() {
		return getFieldPanelDataComponentCode().getCode();
	}
	
	/**
	 * @return the codeDataComponentData from the code component
	 */
	public FevCodeDataComponentData getCodeDataComponentData() {
		return getFieldPanelDataComponentCode().getCodeDataComponentData();
	}
	
	public FevString getName() {
		return new FevString("CodeComponentClerk " + getUniqueID());
	}
	
	public FevString getDesc() {
		return new FevLogString("Field Panel Data Component Clerk (FevCode) {"+ getCode().getLabel() + "}");
	}
	
	/**
	 * Returns -1 without touching the value when the code is the form code of a posted form.
	 * Otherwise it always returns 0, whatever the edit produced.
	 */
	protected int handleDataEntryStateInput(FevInputEvent inputEvent) {
		// This is a form code, don't enter data
		if(getCode().isFormCodeOfPostedForm()) {
			// say sound: can't do this
			FevSound.playErrorSound();
			return REJECT;	// no handled
		}
		processDataEntryStateInput(getCode(), inputEvent);
		return ACCEPT;		// handled
	}
		
	/**
	 * Process a mouse click on the code, setting the cursor location.
	 * 
	 * @param mouseEvent
	 *            the input event
	 * @return 0 if term is consumed; -1 if not.
	 */
	@SuppressWarnings("unchecked")
	protected int handleDataEntryStateClick(FevMouseEvent mouseEvent) {
		
		// Get variables necessary for processing
		FevDBState dbState = getAtomicField().getDBState();
		FevPoint mousePoint = mouseEvent.getMousePoint();
		FevTextLayoutPane textLayoutPane = this.getFieldPanelDataComponentCode().getTextLayoutPane();
		TextHitInfo textHitInfo = textLayoutPane.getTextHitInfo(mousePoint);
		int cursorPosition = textHitInfo.getCharIndex();
		// A trailing-edge hit means the click fell on the right half of the glyph, so the cursor
		// goes after that character instead of before it.
		boolean onLastHalf = !textHitInfo.isLeadingEdge();
				
		// Get variables specific to the code
		FevCode code = this.getCode();	
		int displayLength = 
			code.getCodeAncillaryData().getCodeInputSpecification().getDisplayLength(dbState);

		// Make sure we are in the code and not the description
		// or on the separator
		// Consume event if in code area
		// or just return if not (event will then be eventually processed elsewhere
		int displayLockedRange = code.getDisplayLockedRange(dbState);
		// Only display indexes from the locked range up to displayLength - 1 belong to the
		// editable code. For example, with a locked range of 2 and a display length of 6, indexes
		// 2 to 5 are taken and everything else returns -1.
		if (cursorPosition < displayLockedRange
				|| cursorPosition >= displayLength) {
			return REJECT;	// not handled
		}
		
		// Determine the position in the data from display position
		int dataCursorPosition = 
			code.getCodeAncillaryData().getCodeInputSpecification().getDataPositionFromDisplayPosition(cursorPosition, dbState);

		// Make sure the data length is adequate
		FevStatefulText statefulText = code.getStatefulText();
		// The click must land on a character that already holds data. With 3 data characters, only
		// data positions 0 to 2 pass. A click on the right half of the last one then puts the
		// cursor at 3, just after it.
		if (dataCursorPosition >= statefulText.length()) {
			return REJECT;	// not handled
		}
		
		// Increment the data position if the display hit indicates so
		if (onLastHalf) dataCursorPosition++;
		
		// Set SatefulText to use the adjusted dataCursorPosition
		statefulText = statefulText.getCopyWithUpdatedCursorPosition(dataCursorPosition);
		
		// Set the value in the Code using the update stateful text
		code.setValueFromStatefulText(statefulText);
		
		// Enter the data entry state with the new State Text to repaint field correctly
		getFieldPanelDataComponentCode().enterDataEntryState();

		// Return
		return ACCEPT;	// handled
	}

	/**
	 * Utility to be used by client to handle an input event for an FevAtomicField
	 * This method may be used by the FevClerks for any atomic field
	 * On an error in the input event changes are not made to the field and an
	 * Error sound is said
	 * @param atomicField
	 * @param inputEvent
	 * @return true if successful; false if not
	 */
	@SuppressWarnings("unchecked")
	protected boolean editDataAndSetField(FevAtomicField atomicField, FevInputEvent inputEvent) {
		
		// Verify that the edit spec is appropriate
		FevStatefulText statefulText = atomicField.getStatefulText();
		FevEditSpec editSpec = atomicField.getEditSpec();
		if (!(editSpec instanceof FevMaskedEditSpec)) {
			Log.fatal(
					"Expecting FevMaskedEditSpec. Found: %s",
					editSpec.getClassName());
		}
		// Check for zero length
		FevMaskedEditSpec maskedEditSpec = (FevMaskedEditSpec) editSpec;
		// A zero-width data size leaves nothing to type into, so every key is refused with the
		// error sound and the field is left as it was.
		if (maskedEditSpec.getDataSizeInCharacters().getWidth() == 0) {
			FevSound.playErrorSound();
			return false;
		}

		// Process the event through the editor
		FevMaskedTextEditor dataEntryEditor =
			new FevMaskedTextEditor(statefulText, maskedEditSpec);
		FevEditingMessages editingMessages =
			dataEntryEditor.handleInputEvent(inputEvent);
		// A null message list counts as success. On success the message area is reset to
		// NO_MESSAGE, so an earlier error does not stay on screen.
		if (editingMessages != null && editingMessages.hasMessages()) {
			FevSound.playErrorSound();
			getFieldPanelDataComponent().getDataEntryTopFormPanel() .displayEditingMessages(editingMessages);
			return false;
		} else {
			getFieldPanelDataComponent().getDataEntryTopFormPanel().displayEditingMessages(FevEditingMessages.NO_MESSAGE);
		}

		FevStatefulText updatedStatefulText = dataEntryEditor.getStatefulText();
		
		// The field is written only after the editor reports no messages, so a refused keystroke
		// keeps the stored value and cursor unchanged.
		atomicField.setValueFromStatefulText(updatedStatefulText);
		return true;
	}
	
	/**
	 * Check the input event, return true if OK
	 * Return OK if event edits OK
	 * @param atomicField
	 * @param inputEvent
	 */
	@SuppressWarnings("unchecked")
	protected boolean checkInput(FevAtomicField atomicField, FevInputEvent inputEvent) {
		
		// Verify that the edit spec is appropriate
		FevCode code = (FevCode)atomicField;
		// Runs the event through an editor whose result is never stored, so the field is not
		// changed. The error sound plays only for a zero-width spec.
		FevStatefulText statefulText = atomicField.getStatefulText();
		// This uses the code's data-entry edit spec, while editDataAndSetField uses the field's
		// own edit spec.
		FevEditSpec editSpec = code.getCodeEditSpecForDataEntry();
		if (!(editSpec instanceof FevMaskedEditSpec)) {
			Log.fatal("Expecting FevMaskedEditSpec. Found: %s",	editSpec.getClassName());
		}
		
		// Check for zero length
		FevMaskedEditSpec maskedEditSpec = (FevMaskedEditSpec) editSpec;
		if (maskedEditSpec.getDataSizeInCharacters().getWidth() == 0) {
			FevSound.playErrorSound();
			return false;
		}

		// Process the event through the editor
		FevMaskedTextEditor dataEntryEditor = new FevMaskedTextEditor(statefulText, maskedEditSpec);
		FevEditingMessages editingMessages = dataEntryEditor.handleInputEvent(inputEvent);
		if (editingMessages.hasMessages()) 
			return false;
		return true;
	}
}
