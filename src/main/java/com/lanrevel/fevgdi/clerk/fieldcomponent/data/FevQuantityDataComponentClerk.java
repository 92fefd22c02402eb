/*
 * Drives keyboard and mouse data entry for a quantity field panel, where a quantity pairs a value
 * with a unit. A click moves the quantity's cursor to the clicked character. Key input goes
 * through processDataEntryStateInput, which calls editDataAndSetField to send the event either to
 * the quantity's unit handling or to a value editor, then rechecks validity, runs the quantity's
 * validity and change procedures and redraws the data and unit components. checkInput repeats the
 * editing step without storing the edited value. The current state of the state machine built in
 * the constructor decides whether the redraw uses the focused or the unfocused data-entry look.
 */
package com.lanrevel.fevgdi.clerk.fieldcomponent.data;

import com.lanrevel.fev.ancillary.atomicfielddata.FevQuantityAncillaryData;
import com.lanrevel.fev.ancillary.component.FevUnitComponentData;
import com.lanrevel.fev.ancillary.component.data.FevQuantityDataComponentData;
import com.lanrevel.fev.editor.dataentry.value.FevValueDataEntryEditor;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.editor.stateful.FevStatefulValue;
import com.lanrevel.fev.fevatomic.FevAtomicField;
import com.lanrevel.fev.fevatomic.inputspecification.FevValueInputSpecification;
import com.lanrevel.fev.fevatomic.quantity.FevQuantity;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.fevguicomponent.FevTextLayoutPane;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.FevAtomicFieldPanelUnitComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentQuantity;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.awt.font.TextHitInfo;

public class FevQuantityDataComponentClerk extends FevDataComponentClerk {


	/**
	 * Read once in the constructor from the quantity's ancillary data. getValueInputMask instead
	 * reads the panel's component data on each call.
	 */
	FevValueInputSpecification valueInputSpecification;

	public FevQuantityDataComponentClerk(FevAtomicFieldPanelDataComponentQuantity panelDataComponentQuantity) {
		super(panelDataComponentQuantity);

		FevQuantityAncillaryData quantityAncillaryData = this.getQuantity().getQuantityAncillaryData();
		valueInputSpecification = quantityAncillaryData.getDataComponentData().getValueInputSpecification();


		FevStateMachine fsm = new FevStateMachine(this, getStateRules(), this);
		this.setFevStateMachine( fsm );
		this.setOperationalState();
	}

	public FevAtomicFieldPanelDataComponentQuantity getFieldPanelDataComponentQuantity() {
		return (FevAtomicFieldPanelDataComponentQuantity)getClerkedPanel();
	}

	public FevQuantityDataComponentData getQuantityDataComponentData() {
		return getFieldPanelDataComponentQuantity().getQuantityComponentData();
	}

	public FevUnitComponentData getQuantityUnitComponent() {
		return getQuantity().getQuantityAncillaryData().getUnitComponentData();
	}

	public FevValueInputSpecification getValueInputMask() {
		return (this.getQuantityDataComponentData().getValueInputSpecification());
	}

	public FevQuantity getQuantity() {
		return getFieldPanelDataComponentQuantity().getQuantity();
	}

	public FevString getName() { return new FevString("QuantityDataComponentClerk " + this.getUniqueID()); }

	public FevString getDesc() {
		FevString str = new FevString("Field Panel Data Component Clerk (FevQuantity) {")
		.concat(this.getQuantity().getLabel(), new FevString("}"))
		;
		return str;
	}

	protected int handleDataEntryStateInput(FevInputEvent evt) {
	
		return processDataEntryStateInput(this.getQuantity(), evt);
	}

	protected int handleDataEntryStateClick(FevMouseEvent evt) {
		FevPoint clickPoint = evt.getMousePoint();
		FevTextLayoutPane ttl = getFieldPanelDataComponentQuantity().getTextLayoutPane();

		TextHitInfo thi = ttl.getTextHitInfo(clickPoint);

		int cursorPosition = thi.getCharIndex();

		// This flag is passed on so the stateful value can tell a click on the right half of a
		// character from a click on its left half.
		boolean onLastHalf =  ! thi.isLeadingEdge();

		FevQuantity quantity = this.getQuantity();
		FevStatefulValue statefulValue = quantity.getStatefulValue();

		// The result is reassigned and then written back into the quantity, so the cursor change
		// reaches the field through setValueFromStatefulValue.
		statefulValue = statefulValue.setCursorPositionFromPositionRelativeToLeftMost(
				cursorPosition,
				onLastHalf);

		quantity.setValueFromStatefulValue(statefulValue);

		this.getFieldPanelDataComponentQuantity().enterDataEntryState();

		return ACCEPT;
	}


	/**
	 * Returns true only when the input was applied: either a unit event the quantity handled
	 * without error, or a value edit whose result is error-free and non-null. On error it plays
	 * the error sound and shows the messages on the data-entry form. A null updated value returns
	 * false with no sound.
	 */
	protected boolean editDataAndSetField(FevAtomicField atomicField,  FevInputEvent evt) {
		FevStatefulValue statefulValue =  getQuantity().getStatefulValue();
		FevValueDataEntryEditor editor = new FevValueDataEntryEditor(statefulValue, getQuantity().getEditSpec());


		FevQuantity quantity = this.getQuantity();

		if (! quantity.equals(atomicField)) {
			Log.fatal("Unexpected difference between passed atomic field (%s) and quantity(%s)", atomicField, quantity);
		}

		FevEditingMessages msgs = null;

		// Events that the quantity's unit claims never reach the value editor, and nothing further
		// is stored here for them.
		if(quantity.isInputEventHandledByUnit(evt)) {
			msgs = getQuantity().handleUnitInputEvent(evt);
			if (msgs.hasError()) {

				FevSound.playErrorSound();
				getFieldPanelDataComponentQuantity().getDataEntryTopFormPanel().displayEditingMessages(msgs);

				return false;
			}
		} else {
			msgs = editor.handleInputEvent(evt);

			if (msgs.hasError()) {
				FevSound.playErrorSound();
				getFieldPanelDataComponentQuantity().getDataEntryTopFormPanel().displayEditingMessages(msgs);
				return false;
			}


			statefulValue = editor.getUpdatedStatefulValue();

			if (statefulValue == null) {
				return false;
			}

			// The edit state is stored before the value itself, and both come from the same
			// updated stateful value.
			getQuantity().storeFieldEditState(statefulValue.getValueEditState());
			getQuantity().setValue(statefulValue.getValue());
		}
		return true;
	}


	/**
	 * Uses the same routing and error handling as editDataAndSetField. In the value branch,
	 * however, the editor's result is discarded, so the quantity's value and edit state stay as
	 * they were.
	 */
	protected boolean checkInput(FevAtomicField atomicField,  FevInputEvent evt) {
		FevStatefulValue statefulValue =  getQuantity().getStatefulValue();
		FevValueDataEntryEditor editor = new FevValueDataEntryEditor(statefulValue, getQuantity().getEditSpec());


		FevQuantity quantity = this.getQuantity();

		if (! quantity.equals(atomicField)) {
			Log.fatal("Unexpected difference between passed atomic field (%s) and quantity(%s)", atomicField, quantity);
		}

		FevEditingMessages msgs = null;

		if(quantity.isInputEventHandledByUnit(evt)) {
			msgs = getQuantity().handleUnitInputEvent(evt);
			if (msgs.hasError()) {

				FevSound.playErrorSound();
				getFieldPanelDataComponentQuantity().getDataEntryTopFormPanel().displayEditingMessages(msgs);

				return false;
			}
		} else {
			msgs = editor.handleInputEvent(evt);

			if (msgs.hasError()) {
				FevSound.playErrorSound();
				getFieldPanelDataComponentQuantity().getDataEntryTopFormPanel().displayEditingMessages(msgs);
				return false;
			}
		}
		return true;
	}


	protected int processDataEntryStateInput(FevAtomicField atomicField, FevInputEvent evt) {

		if (! (atomicField instanceof FevQuantity)) {
			Log.fatal("Expecting FevQuantity. Found: %s", atomicField.getClassName());
		}
		FevQuantity atomicQuantity = (FevQuantity) atomicField;

		// Validity and a copy of the field are captured before editing, so the valid-to-invalid
		// and remaining-valid callbacks can be given the earlier state.
		boolean isValidBeforeInput = atomicQuantity.isValid();

		FevAtomicField fieldBeforeInput  = (FevQuantity)atomicQuantity.copy();

		atomicQuantity.getStatefulValue();

		atomicQuantity.clearEditingMessages();


		boolean acceptableToMakeChange = editDataAndSetField(atomicQuantity, evt);

		if (acceptableToMakeChange) {

			atomicQuantity.checkValidity();

			boolean valid = atomicQuantity.isValid();
			// The validity procedure runs only when the new value is valid. The finally block
			// restores the normal cursor even if the procedure throws.
			if (valid)  {
				// show the wait cursor while the validity procedure runs
				FevLocalFrame.setWaitCursor();
				try {
					atomicQuantity.executeOnValidityProcedure();
				} finally {
					FevLocalFrame.setNormalCursor();
				}
			}


			// Validity is read again because the validity procedure may have changed it.
			// Transitions are reported only for a field that was valid before the input; an
			// invalid-to-valid or invalid-to-invalid edit triggers neither callback.
			valid = atomicQuantity.isValid();
			if (isValidBeforeInput  && ! valid) {
				atomicQuantity.transitioningFromValidToInvalid(fieldBeforeInput);
			}
			if (isValidBeforeInput  && valid) {
				atomicQuantity.remainingValid(fieldBeforeInput);
			}

			// keep the stored validity flag in line with the current validity
			FevFieldEditState fieldEditState =  atomicQuantity.getFieldEditState();
			boolean isStoredValid = fieldEditState.isValid();
			// The condition holds exactly when the two flags differ. For example, valid true and
			// stored false produce a new edit state with the flag set to true, while equal flags
			// leave the edit state untouched.
			if ((valid && !isStoredValid) || (!valid && isStoredValid)) {
				FevFieldEditState newFieldEditState = fieldEditState.updateValidityFlag(valid);
				atomicQuantity.setFieldEditState(newFieldEditState);
			}

			FevAtomicFieldPanelDataComponent dataComponent = this.getFieldPanelDataComponent();
			FevAtomicFieldPanelUnitComponent unitComponent = this.getAtomicField().getAtomicFieldPanel().getUnitComponent();

			dataComponent.setValid(valid);


			// 12: data entry with focus, 13: data entry without focus
			if (this.getCurrentMachineState() == STATE_DATA_ENTRY) {
				dataComponent.enterDataEntryState();
				unitComponent.enterEditState(12);
			} else if (this.getCurrentMachineState() == STATE_DATA_ENTRY_NO_FOCUS) {
				dataComponent.enterDataEntryNoFocusState();
				unitComponent.enterEditState(13);
			} else {
				Log.fatal("Unexpected state for FevDataComponentClerk. %d(%s", this.getCurrentMachineState(), this.stateDesc(this.getCurrentMachineState()));
			}

			// The change procedure runs after every accepted edit, valid or not, and only after
			// the components have been redrawn.
			atomicField.executeOnChangeProcedure();
		} else {
			return REJECT;
		}

		return ACCEPT;
	}

}
