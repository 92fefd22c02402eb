package com.lanrevel.fevgdi.clerk.fieldcomponent.data.patterntext;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.component.data.FevPatternTextDataComponentData;
import com.lanrevel.fev.editor.dataentry.text.FevMaskedTextEditor;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.masked.FevMaskedEditSpec;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.FevAtomicField;
import com.lanrevel.fev.fevatomic.inputspecification.patterntext.FevPatternTextInputSpecification;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fev.fevatomic.text.FevPatternText;
import com.lanrevel.fevgdi.clerk.fieldcomponent.data.FevDataComponentClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.fevguicomponent.FevTextLayoutPane;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.patterntext.FevAtomicFieldPanelDataComponentPatternText;
import com.lanrevel.fevproperties.FevAtomicProperty;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevproperties.FevProperty;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.awt.font.TextHitInfo;

/**
 * Clerk for a pattern text data component. A keystroke is stored even when the text does not yet
 * fill the pattern; only the validity flag and the field's message change.
 */
public class FevPatternTextDataComponentClerk extends FevDataComponentClerk {
				
	/**
 	 * Construct a PatternText Clerk
	 */
	public FevPatternTextDataComponentClerk(FevAtomicFieldPanelDataComponentPatternText fieldPanelDataComponentPatternText) {
		super(fieldPanelDataComponentPatternText);
		this.setFevStateMachine(new FevStateMachine(this, getStateRules(), this));
		setOperationalState();
	} 
	
	/**
	 * Get the FevFieldPanelDataComponentPatternText from the base class clerked component
	 */
	public FevAtomicFieldPanelDataComponentPatternText getFieldPanelDataComponentPatternText() {
		return (FevAtomicFieldPanelDataComponentPatternText)getClerkedPanel();
	}

	public FevPatternTextDataComponentData getPatternTextDataComponentData() {
		return getFieldPanelDataComponentPatternText().getPatternTextDataComponentData();
	}
	
	public FevPatternTextInputSpecification getPatternTextInputSpecification() {
		return getPatternTextDataComponentData().getPatternTextInputSpecification();
	}
	
	public FevPatternText getPatternText() {
		return getFieldPanelDataComponentPatternText().getPatternText();
	}
	
	public FevString getName() {
		return new FevString("PatternTextDataComponent " + getUniqueID());
	}
	
	public FevString getDesc() {
		return
		(new FevString("Pattern Text Data Component Clerk (FevPatternTextDataComponentClerk) {"))
			.concat(getPatternText().getLabel(), new FevString("}"));
	}
	
	/**
	 * The return code from the shared processing is passed through unchanged. The property check
	 * below only adds the display of reference errors.
	 */
	protected int handleDataEntryStateInput(FevInputEvent inputEvent) {
		// Edit the pattern text data field
		int returnCode = processDataEntryStateInput(getPatternText(), inputEvent);
		FevComplexProperty fieldInstanceProperties = getPatternText().getFieldInstanceProperties();
		// The "Editing Messages" property is optional. If the properties or that entry are
		// missing, no message handling is done.
		if (fieldInstanceProperties != null) {
			FevProperty editingMessagesProperty =
				fieldInstanceProperties.getProperty("Editing Messages");
			if (editingMessagesProperty != null) {
				FevAtomicProperty editingMessagesAtomicProperty =
					(FevAtomicProperty)editingMessagesProperty;
				FevDescription messageDescription =
					(FevDescription) editingMessagesAtomicProperty.getPropertyValue();
				FevEditingMessages editingMessages =
					FevEditingMessages.decodeEditingMessagesFromString(messageDescription.getInternalStringValue());
				FevAtomicFieldPanelDataComponentPatternText fevAtomicFieldPanelDataComponentPatternText =
					getFieldPanelDataComponentPatternText();

				// Only the first decoded message is examined.
				String message = editingMessages.getMessageStringList().get(0); // for now just display the first message

				// SPECIAL HANDLING FOR "REFERENCE ERRROR"
				// if this is a reference error, have the containing top level
				// data entry form display it
				if (message.startsWith("Reference")) {
					fevAtomicFieldPanelDataComponentPatternText.getPatternText()
					.getContainingTopLevelDataEntryForm()
					.displayReferenceErrorMessage(message);
				}
			}
		}
		return returnCode;
	}
	

	/**
	 * Process a mouse click on the pattern text, setting the cursor location.
	 * 
	 * @param mouseEvent
	 *            the input event
	 * @return 0 if term is consumed; -1 if not.
	 */

	protected int handleDataEntryStateClick(FevMouseEvent mouseEvent) {
		
		// Get variables necessary for processing
		FevDBState dbState = getPatternText().getDBState();
		FevPoint mousePoint = mouseEvent.getMousePoint();
		FevTextLayoutPane textLayoutPane = this.getFieldPanelDataComponentPatternText().getTextLayoutPane();
		TextHitInfo textHitInfo = textLayoutPane.getTextHitInfo(mousePoint);
		int cursorPosition = textHitInfo.getCharIndex();
		boolean onLastHalf = !textHitInfo.isLeadingEdge();

		// Get variables specific to the pattern text and text component
		FevPatternText patternText = this.getPatternText();
		int displayLength = patternText.getPatternTextInputSpecification().getDisplayLength();

		// Make sure we were in the pattern text
		if (cursorPosition < 0 || cursorPosition >= displayLength) {
			return REJECT;	// not handled
		}
		
		// Determine the position in the data from display position
		int dataCursorPosition = 
			patternText.getPatternTextInputSpecification().getEditSpec(dbState).getDataPositionFromDisplayPosition(cursorPosition);

		// Make sure the data length is adequate
		FevStatefulText statefulText = patternText.getStatefulText();
		// The click must fall on an existing data character. A right-half hit on the last one
		// places the cursor just past the end of the text.
		if (dataCursorPosition >= statefulText.length()) {
			return REJECT;	// not handled
		}
		
		// Increment the data position if the display hit indicates so
		if (onLastHalf) dataCursorPosition++;
		
		// Set SatefulText to use the adjusted dataCursorPosition
		statefulText = statefulText.getCopyWithUpdatedCursorPosition(dataCursorPosition);
		
		// Set the value in the PatternText using the update stateful text
		patternText.setValueFromStatefulText(statefulText);
				
		// Enter the data entry state with the new State Text to repaint field correctly
		getFieldPanelDataComponentPatternText().enterDataEntryState();

		// Return
		return ACCEPT; // handled
	}

	/**
	 * Utility to be used by client to handle an input event for an FevAtomicField
	 * On an error in the input event changes are not made to the field and an
	 * Error sound is said
	 * @param atomicField
	 * @param inputEvent
	 * @return true if successful; false if not
	 */
	@SuppressWarnings("unchecked")
	protected boolean editDataAndSetField(FevAtomicField atomicField, FevInputEvent inputEvent) {
		
		// The DB state is read here because the input data length further down depends on it.
		FevDBState dbState = atomicField.getDBState();
		
		// Verify that the edit spec is appropriate
		FevPatternText patternText = (FevPatternText)atomicField;
		FevStatefulText statefulText = atomicField.getStatefulText();
		// Unlike the code clerk, there is no zero-width check, so every keystroke goes to the
		// editor.
		FevEditSpec editSpec = atomicField.getEditSpec();
		if (!(editSpec instanceof FevMaskedEditSpec)) {
			Log.fatal(
					"Expecting FevMaskedEditSpec. Found: %s",
					editSpec.getClassName());
		}

		// Process the event through the editor
		FevMaskedEditSpec maskedEditSpec = (FevMaskedEditSpec) editSpec;
		
		FevMaskedTextEditor dataEntryEditor =
			new FevMaskedTextEditor(statefulText, maskedEditSpec);
		FevEditingMessages editingMessages =
			dataEntryEditor.handleInputEvent(inputEvent);
		if (editingMessages != null && editingMessages.hasMessages()) {
			FevSound.playErrorSound();
			getFieldPanelDataComponent().getDataEntryTopFormPanel() .displayEditingMessages(editingMessages);
			return false;
		} else {
			getFieldPanelDataComponent().getDataEntryTopFormPanel().displayEditingMessages(FevEditingMessages.NO_MESSAGE);
		}

		FevStatefulText updatedStatefulText = dataEntryEditor.getStatefulText();
		
		// Update the valid flag
		FevFieldEditState fieldEditState =
			updatedStatefulText.getEditState();
		
		// If pattern length is not adequate, set as invalid
		// If pattern is adequate, clear editing messages

		FevPatternTextInputSpecification patternTextInputSpecification =
			patternText.getPatternTextAncillaryData().getDataComponentData().getPatternTextInputSpecification();
		int patternTextInputDataLength = patternTextInputSpecification.getInputDataLength(dbState);
		// Valid means the text fills the whole input data length. For example, with a length of 5,
		// "12345" is valid and "123" is not.
		boolean valid = patternTextInputDataLength == updatedStatefulText.length();
		// or isn't required but is empty, set as valid
		valid = valid || !getPatternText().getPatternTextAncillaryData().isRequired() && updatedStatefulText.length() == 0;
		
		// Invalid text is still stored and true is returned; the field's messages are switched
		// instead of the keystroke being refused.
		if (valid) {
			patternText.clearEditingMessages();
		}
		else {
			patternText.setInvalidMessage();
		}
		
		fieldEditState = fieldEditState.updateValidityFlag(valid);
		fieldEditState.getCursorPosition();
								
		// The validity flag lives in the edit state inside the stateful text. It has to be copied
		// back in before the value is set, or the new flag would be lost.
		updatedStatefulText =
			updatedStatefulText.getCopyWithUpdatedEditState(
				fieldEditState);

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
		
		atomicField.getDBState();
		
		// Verify that the edit spec is appropriate
		FevStatefulText statefulText = atomicField.getStatefulText();
		// The editor's result is discarded, so the field, sound and message area are never changed
		// here.
		FevEditSpec editSpec = atomicField.getEditSpec();
		if (!(editSpec instanceof FevMaskedEditSpec)) {
			Log.fatal("Expecting FevMaskedEditSpec. Found: %s", editSpec.getClassName());
		}

		// Process the event through the editor
		FevMaskedEditSpec maskedEditSpec = (FevMaskedEditSpec) editSpec;
		FevMaskedTextEditor dataEntryEditor = new FevMaskedTextEditor(statefulText, maskedEditSpec);
		FevEditingMessages editingMessages =dataEntryEditor.handleInputEvent(inputEvent);
		if (editingMessages.hasMessages()) 
			return false;
		return true;
	}
}
