/*
 * Adapts a multi-locale description field's panel component to the clerk state machine, reading
 * and writing only the text for the current locale. A click sets the cursor from the text hit's
 * insertion index, clamped to the text length, and enters data entry state. Input goes to the
 * base-class processDataEntryStateInput; editDataAndSetField applies it with a
 * FevGenericStatefulTextEditor driven by the field's edit spec, shows any editing messages and
 * stores the result in the current locale. checkInput runs the editor on a copy, and the two
 * data-entry overrides give locale-specific access to the text.
 */
package com.lanrevel.fevgdi.clerk.fieldcomponent.data;

import com.lanrevel.fev.ancillary.component.data.FevDescriptionDataComponentData;
import com.lanrevel.fev.editor.dataentry.text.FevGenericStatefulTextEditor;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.FevAtomicField;
import com.lanrevel.fev.fevatomic.inputspecification.FevDescriptionInputSpecification;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.fevguicomponent.FevTextLayoutPane;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentDescription;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.awt.font.TextHitInfo;

public class FevDescriptionDataComponentClerk extends FevDataComponentClerk {
	/**
	 * Set once in the constructor from the description itself; getDescriptionInputSpecification
	 * reads from the component data and not from this field.
	 */
	private FevDescriptionInputSpecification descriptionInputSpecification;

	public FevDescriptionDataComponentClerk(FevAtomicFieldPanelDataComponentDescription descriptionDataComponent)
	{
		super(descriptionDataComponent);
		// Read after super, because getDescription needs the clerked panel that super stores.
		descriptionInputSpecification = getDescription().getDescriptionInputSpecification();
		setFevStateMachine(new FevStateMachine(this,getStateRules(), this));
		setOperationalState();
	}

	public FevAtomicFieldPanelDataComponentDescription getFieldPanelDataComponentDescription() {
		FevClerkedPanel clerkedPanel = getClerkedPanel();
		// The panel type is checked before casting; on mismatch a fatal log is written and null is
		// returned instead of casting.
		if (!(clerkedPanel instanceof FevAtomicFieldPanelDataComponentDescription)) {
			Log.fatal("Expecting FevAtomicFieldPanelDataComponentDescription. Found %s.", clerkedPanel.getClass());
			return null;
		}
		return (FevAtomicFieldPanelDataComponentDescription)clerkedPanel;
	}

	public FevDescription getDescription() {
		return getFieldPanelDataComponentDescription().getDescription();
	}

	public FevDescriptionDataComponentData getDescriptionComponentData() {
		return getFieldPanelDataComponentDescription().getDescriptionComponentData();
	}
	public FevDescriptionInputSpecification getDescriptionInputSpecification() {
		return getDescriptionComponentData().getDescriptionInputSpecification();
	}

	@Override
	public FevString getName() {
		return new FevString("DescriptionComponent " + this.getUniqueID());
	}
	@Override
	public FevString getDesc() {
		return new FevString("Field Panel Data Component Clerk (FevDescription) {").concat(getDescription().getLabel(), new FevString("}"));

	}

	@Override
	protected int handleDataEntryStateInput(FevInputEvent inputEvent) {
		return processDataEntryStateInput(getDescription(), inputEvent);
	}
	@Override
	protected int handleDataEntryStateClick(FevMouseEvent mouseEvent) {
		FevPoint point = mouseEvent.getMousePoint();
		FevTextLayoutPane textLayoutPane = getFieldPanelDataComponentDescription().getTextLayoutPane();
		TextHitInfo textHitInfo = textLayoutPane.getTextHitInfo(point);
		// The insertion index already counts the clicked half, so a click on the right half of
		// character 3 gives 4.
		int cursorPosition = textHitInfo.getInsertionIndex();

		FevDescription description = getDescription();

		// Reset the cursor position of this field.
		FevStatefulText statefulText = description.getStatefulTextForCurrentLocale();
		// A hit past the end puts the cursor at the end: with a 5-character text an index of 7
		// becomes 5.
		if (cursorPosition >= statefulText.length()) {
			cursorPosition = statefulText.length();
		}
		FevFieldEditState fevFieldEditState = statefulText.getEditState();
		// Only the cursor changes in the edit state; the copy is then written back in the current
		// locale so the repaint shows it.
		fevFieldEditState = fevFieldEditState.updateCursorPosition(cursorPosition);
		statefulText = statefulText.getCopyWithUpdatedEditState(fevFieldEditState);
		description.setValueFromStatefulTextInCurrentLocale(statefulText);
		// entering data entry state will cause repainting.
		getFieldPanelDataComponentDescription().enterDataEntryState();
		return ACCEPT;
	}

	@Override
	protected boolean editDataAndSetField(FevAtomicField atomicField, FevInputEvent inputEvent) {
		// Uses the override below, so editing starts from the current-locale text.
		FevStatefulText statefulText = getStatefulTextForDataEntry(atomicField);

		FevEditSpec editSpec = atomicField.getEditSpec();
    	FevGenericStatefulTextEditor dataEntryEditor = new FevGenericStatefulTextEditor(statefulText, editSpec);
    	FevEditingMessages editingMessages = dataEntryEditor.handleInputEvent(inputEvent);
    	// Any message refuses the keystroke with an error sound and shown messages, leaving the
    	// field unchanged.
    	if (editingMessages != null && editingMessages.hasMessages()) {
    		FevSound.playErrorSound();
    		getFieldPanelDataComponent().getDataEntryTopFormPanel().displayEditingMessages(editingMessages);
    		return  false;
    	}
    	// Clears messages left from an earlier refused keystroke.
    	getFieldPanelDataComponent().getDataEntryTopFormPanel().displayEditingMessages(FevEditingMessages.NO_MESSAGE);
    	statefulText = dataEntryEditor.getStatefulText();

    	if (!atomicField.isDescription()) Log.fatal("Expecting FevDescription. Found: %s", atomicField.getClassName());
    	FevDescription description = (FevDescription)atomicField;
    	description.setValueFromStatefulTextInCurrentLocale(statefulText);

    	return true;
	}

	@Override
	// Returns true/false, so not FevErrorCode
	protected boolean checkInput(FevAtomicField atomicField, FevInputEvent inputEvent) {
    	if (!atomicField.isDescription()) Log.fatal("Expecting FevDescription. Found: %s", atomicField.getClassName());
    	FevDescription description = (FevDescription)atomicField;
    	FevStatefulText statefulText = description.getStatefulTextForCurrentLocale();
		FevEditSpec editSpec = atomicField.getEditSpec();
    	// The editor works on a copy so this check leaves the stored text untouched.
    	FevGenericStatefulTextEditor dataEntryEditor = new FevGenericStatefulTextEditor(statefulText.copy(), editSpec);
    	FevEditingMessages  editingMessages = dataEntryEditor.handleInputEvent(inputEvent);
    	return editingMessages.hasMessages() ? false : true;
	}
	@Override
	protected FevStatefulText getStatefulTextForDataEntry(FevAtomicField atomicField) {
		if (!atomicField.isDescription()) Log.fatal("Expecting FevDescription. Found: %s", atomicField.getClassName());
		FevDescription description = (FevDescription)atomicField;
		return description.getStatefulTextForCurrentLocale();
	}
	@Override
	protected void setDataEntryValueFromStatefulText(FevAtomicField atomicField, FevStatefulText statefulText) {
		if (!atomicField.isDescription()) Log.fatal("Expecting FevDescription. Found: %s", atomicField.getClassName());
		FevDescription description = (FevDescription)atomicField;
		description.setValueFromStatefulTextInCurrentLocale(statefulText);
	}




}
