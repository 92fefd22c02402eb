/*
 * Holds the shared logic behind editable text panes: it links what is drawn to the edit state of
 * the field being edited. Each lookup tests the type of the parent panel and pulls the edit spec,
 * stateful text or attributed text from the matching owner. Mouse presses and drags become
 * insertion indices by hit-testing the text layout. The new cursor or selection is then written
 * back by copying the edit state, copying the stateful text with it, and passing that copy to the
 * owner's setter. Subclasses supply the layout and its base font, and a cursor sub-pane is built
 * when the pane is constructed.
 */
package com.lanrevel.fevgdi.fevguicomponent;

import com.lanrevel.fev.ancillary.atomicfielddata.FevAtomicFieldAncillaryData;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.editor.editstate.FevMultiLineTextFieldEditState;
import com.lanrevel.fev.editor.editstate.FevValueFieldEditState;
import com.lanrevel.fev.editor.stateful.FevStatefulAttributedText;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.editor.stateful.FevStatefulValue;
import com.lanrevel.fev.fevatomic.FevAtomicField;
import com.lanrevel.fev.fevatomic.quantity.FevQuantity;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.FevAtomicFieldPanelTextComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentDescription;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentMultiLineText;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentQuantity;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentTimestamp;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevDateAtomicFieldPanel;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevTimestampAtomicFieldPanel;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDINoteDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevSourceInfo;
import com.lanrevel.fevgdi.splash.FevSplash;
import com.lanrevel.text.displaytext.layout.FevTextLayout;
import com.lanrevel.util.Log;

import java.awt.font.TextHitInfo;

/**
 * Subclasses must provide getTextLayout, getBaseFontOfLayout and setBaseLayoutFont, which the drag
 * handling and the font accessors below depend on.
 */
public abstract class FevDataEntryTextLayoutPane extends FevTextLayoutPane {

	/**
	 * The cursor sub-pane for this text, built and registered by createTextCursorPane when the
	 * pane is constructed.
	 */
	protected FevTextCursorPane textCursorPane;

	public FevDataEntryTextLayoutPane(FevClerkedPanel parent) {
		super(parent);
		createTextCursorPane();
		setTotallyControllingOfSubPanelVisibility(true);
	}

	protected void createTextCursorPane() {
		// The cursor pane gets this pane as its parent and is then registered as a managed
		// sub-panel, so it lives inside this pane's panel tree.
		this.textCursorPane = new FevTextCursorPane(this);
		addManagedClerkedSubPanel(textCursorPane);
	}

	// accessors

	public abstract FevTextLayout getTextLayout();

	/**
	 * Get the current start position of a selection in a data entry state.
	 * 
	 * @return the current start position of a selection in a data entry state;
	 */
	public int getCurrentSelectionStart() {
		// Reads from the edit state resolved through getCurrentStatefulText, so it only works for
		// parents that method handles; note data entry and multi-line text parents are not among
		// them.
		return getCurrentFieldEditState().getSelectedTextAreaStart();
	}

	/**
	 * Get the current stop position of a selection in a data entry state.
	 * 
	 * @return the current stop position of a selection in a data entry state;
	 */
	public int getCurrentSelectionStop() {
		return getCurrentFieldEditState().getSelectedTextAreaStop();
	}

	/**
	 * Get the current insertion position of a cursor in a data entry state.
	 * 
	 * @return the current insertion position of a cursor in a data entry state;
	 */
	public int getCurrentInsertionPosition() {
		// The edit state keeps the cursor as a data position, and the edit spec maps it to a
		// display position, so both lookups must resolve for the same parent.
		int dataCursorPosition = getCurrentFieldEditState().getCursorPosition();
		FevEditSpec editSpec = getCurrentFieldEditSpec();
		return editSpec.getDisplayCursorPositionFromDataCursorPosition(dataCursorPosition);
	}

	/**
	 * Picks the edit spec by parent type. An input panel asks its owner state, which must be data
	 * entry or note data entry, using the panel's parse context. A text component asks the field's
	 * ancillary data for the field's DB state. A splash returns its own spec. Any other parent
	 * logs a fatal message and yields null.
	 */
	private FevEditSpec getCurrentFieldEditSpec() {
		FevClerkedPanel parent = getFevGDIParent();
		if (parent instanceof FevInputPanel) {
			FevInputPanel inputPanel = (FevInputPanel)parent;
			FevDIState diState = inputPanel.getOwnerState();
			if (diState instanceof FevDIDataEntryState) {
				FevDIDataEntryState dataEntryState = (FevDIDataEntryState)diState;
				return dataEntryState.getEditSpec(inputPanel.getParseContext());
			} else if (diState instanceof FevDINoteDataEntryState) {
				FevDINoteDataEntryState noteDataEntryState = (FevDINoteDataEntryState)diState;
				return noteDataEntryState.getEditSpec(inputPanel.getParseContext());
			} else {
				Log.fatal("Expecting either data entry state or note data entry state. Found: %s",diState.getClassName());
				return null;
			}
		} else if (parent instanceof FevAtomicFieldPanelDataComponentQuantity) {
			Log.fatal("Cannot get current edit spec from a data component quantity.");
			return null;
		} else if (parent instanceof FevAtomicFieldPanelTextComponent) {
			// need to be careful here... want to retrieve edit spec that might give attribute info
			// just as the atomic field should
			FevAtomicFieldPanelTextComponent textComponent = (FevAtomicFieldPanelTextComponent)parent;
			FevAtomicFieldAncillaryData atomicFieldAncillaryData = (FevAtomicFieldAncillaryData)textComponent.getAtomicField().getAncillaryData();
			// The spec is looked up for the field's current DB state, so the same field can yield
			// different specs in different states.
			return atomicFieldAncillaryData.getEditSpec(textComponent.getAtomicField().getDBState());
		} else if (parent instanceof FevSplash) {
			FevSplash splash = (FevSplash)parent;
			return splash.getCurrentEditSpec();
		} else {
			Log.fatal("Expecting either FevInputPanel or FevAtomicFieldPanelTextComponent. Found: %s",getClassName());
			return null;
		}
	}

	/**
	 * Get the current stateful text in a data entry state.
	 * 
	 * @return the current stateful text in a data entry state;
	 */
	public FevStatefulText getCurrentStatefulText() {
		// we don't care if we are an FevInputPanel or an FevAtomicFieldTextComponent
		// we just need to get to a FevStatefulText that we can work with
		FevClerkedPanel parent = getFevGDIParent();
		if (parent instanceof FevInputPanel) {
			FevInputPanel inputPanel = (FevInputPanel)parent;
			FevDIState diState = inputPanel.getOwnerState();
			// must be either data entry or note data entry
			if (diState instanceof FevDIDataEntryState) {
				FevDIDataEntryState dataEntryState = (FevDIDataEntryState)diState;
				return dataEntryState.getLayoutableParent().
					getStatefulTextFromLayoutableObject(
							inputPanel.getParseContext(),
							dataEntryState.getID());
			} else if (diState instanceof FevDINoteDataEntryState) {
				Log.fatal("Cannot get current stateful text from not data entry - need to get current stateful attributed text.");
				return null;
			} else {
				Log.fatal("Unexpected di state: %s",diState.getClassName());
				return null;
			}
		} else if (parent instanceof FevAtomicFieldPanelDataComponentQuantity) {
			Log.fatal("Cannot get current stateful text from a data component quantity.");
			return null;
		} else if (parent instanceof FevAtomicFieldPanelDataComponentMultiLineText) {
			Log.fatal("Get current stateful text should not be called on FevAtomicFieldPanelDataComponentMultiLineText");
			return null;
		} else if (parent instanceof FevAtomicFieldPanelTextComponent) {
			FevAtomicFieldPanelTextComponent textComponent = (FevAtomicFieldPanelTextComponent)parent;
			FevAtomicField atomicField = textComponent.getAtomicField();
			if (atomicField.isDescription()) {
				// for a description, all interaction with a text panel should be through the stateful
				// text for current locale...
				FevDescription description = (FevDescription)atomicField;
				return description.getStatefulTextForCurrentLocale();
			} else if (atomicField.isMultiLineText()) {
				Log.fatal("Should not call getCurrentStatefulText on FevMultiLineText field");
				return null;
			} else {
				return textComponent.getAtomicField().getStatefulText();
			}
		} else if (parent instanceof FevSplash) {
			FevSplash splash = (FevSplash)parent;
			return splash.getCurrentStatefulText();
		} else {
			Log.fatal("Expecting either FevInputPanel or FevAtomicFieldPanelTextComponent. Found: %s",getClassName());
			return null;
		}
	}

	public FevFieldEditState getCurrentFieldEditState() {
		// Every caller of the edit state accessors depends on this single lookup succeeding.
		return getCurrentStatefulText().getEditState();
	}
	
	/**
	 * The attributed-text counterpart of getCurrentStatefulText. Only a note data entry state and
	 * a multi-line text component yield a value; every other parent logs a fatal message and
	 * returns null.
	 */
	public FevStatefulAttributedText getCurrentStatefulAttributedText() {
		// we don't care if we are an FevInputPanel or a multi-line text component
		// we just need to get to a FevStatefulAttributedText that we can work with
		FevClerkedPanel parent = getFevGDIParent();
		if (parent instanceof FevInputPanel) {
			FevInputPanel inputPanel = (FevInputPanel)parent;
			FevDIState diState = inputPanel.getOwnerState();
			// must be note data entry
			if (diState instanceof FevDINoteDataEntryState) {
				FevDINoteDataEntryState noteDataEntryState = (FevDINoteDataEntryState)diState;
				return noteDataEntryState.
					getStatefulAttributedText(
							inputPanel.getParseContext());
			} else {
				Log.fatal("Unexpected di state: %s",diState.getClassName());
				return null;
			}			
		} else if (parent instanceof FevAtomicFieldPanelDataComponentQuantity) {
			Log.fatal("Cannot get current attributted stateful text from a data component quantity.");
			return null;
		} else if (parent instanceof FevAtomicFieldPanelDataComponentMultiLineText) {
			// for a multi-line text, all interaction with a text panel should be through the stateful
			// attributed text for current locale...
			FevAtomicFieldPanelDataComponentMultiLineText multiLineTextComponent = (FevAtomicFieldPanelDataComponentMultiLineText)parent;
			return multiLineTextComponent.getMultiLineTextField().getStatefulAttributedTextForCurrentLocale();
		} else if (parent instanceof FevSplash) {
			Log.fatal("Cannot get current attributed stateful text from splash.");
			return null;
		} else {
			Log.fatal("Expecting either FevInputPanel or FevAtomicFieldPanelTextComponent. Found: %s",getClassName());
			return null;
		}
	}

	// target methods

	private void putParentIntoDataEntryState(FevMouseEvent mouseEvent) {
		FevSourceInfo sourceInfo = mouseEvent.getSourceInfo();
		// The source point is shifted by the negated textPosition so hit-testing happens in the
		// text's own coordinates.
		FevPoint mousePoint = sourceInfo.getSourcePoint().translate(-textPosition.getX(),-textPosition.getY());

		FevClerkedPanel parent = getFevGDIParent();
		TextHitInfo textHitInfo = getTextHitInfo(mousePoint);
		int cursorPosition = textHitInfo.getInsertionIndex();
		
		if (parent instanceof FevInputPanel) {
			FevInputPanel inputPanel = (FevInputPanel)parent;
			// For an input panel, the whole event is passed to the grandparent layout panel, and
			// the hit index computed above goes unused.
			FevLayoutClerkedPanel layoutClerkedPanel = (FevLayoutClerkedPanel)inputPanel.getFevGDIParent();
			layoutClerkedPanel.handleMousePressedEvent(mouseEvent);
		} else if (parent instanceof FevAtomicFieldPanelDataComponentQuantity) {
			FevAtomicFieldPanelDataComponentQuantity dataComponentQuantity = (FevAtomicFieldPanelDataComponentQuantity)parent;
			dataComponentQuantity.enterDataEntryState();
			FevStatefulValue statefulValue = dataComponentQuantity.getStatefulValue();
			
			FevValueFieldEditState valueEditState = statefulValue.getValueEditState();
			// Each getCopy call returns a new edit state, so every result is reassigned. The
			// selection is set to start equals stop at the cursor, which leaves nothing selected.
			valueEditState = valueEditState.getCopyWithChangedCursorPosition(cursorPosition);
			valueEditState = valueEditState.getCopyWithChangedSelectedTextArea(cursorPosition,cursorPosition);
			statefulValue = statefulValue.getCopyWithUpdatedValueEditState(valueEditState);
			// The caret only takes effect once the copied stateful value is stored back on the
			// quantity.
			dataComponentQuantity.getQuantity().setValueFromStatefulValue(statefulValue);
		} else if (parent instanceof FevAtomicFieldPanelDataComponentMultiLineText) {
			FevAtomicFieldPanelDataComponentMultiLineText multiLineTextComponent = (FevAtomicFieldPanelDataComponentMultiLineText)parent;
			multiLineTextComponent.enterDataEntryState();
			FevStatefulAttributedText statefulAttributedText = multiLineTextComponent.getMultiLineTextField().getStatefulAttributedTextForCurrentLocale();
			
			FevMultiLineTextFieldEditState editState = statefulAttributedText.getEditState();
			// Clamps a hit past the end: with length 5, an index of 7 becomes 4, while 5 itself is
			// kept. Empty text gives max(0, -1) = 0.
			if (cursorPosition > statefulAttributedText.length()) {
				cursorPosition = Math.max(0,statefulAttributedText.length() - 1);
			}
			// The selection and the cursor are both collapsed to the same index, so no range is
			// left selected after a click.
			editState = editState.updateSelectedTextArea(cursorPosition,cursorPosition);
			editState = editState.updateCursorPosition(cursorPosition);
			
			statefulAttributedText = statefulAttributedText.getCopyWithUpdatedEditState(editState);
			multiLineTextComponent.getMultiLineTextField().setValueFromStatefulAttributedTextForCurrentLocale(statefulAttributedText);
		} else if (parent instanceof FevAtomicFieldPanelDataComponentTimestamp) {
			FevAtomicFieldPanelDataComponentTimestamp timestampComponent = (FevAtomicFieldPanelDataComponentTimestamp)parent;
			timestampComponent.enterDataEntryState();
			FevStatefulText statefulText = timestampComponent.getAtomicField().getStatefulText();
			
			FevFieldEditState editState = statefulText.getEditState();
			// The timestamp field's edit spec converts the entry position into a data position,
			// and only the cursor is moved. There is no length clamp and the selection is left as
			// it was.
			int dataCursorPosition = timestampComponent.getTimestampField().getEditSpec().getDataCursorPositionFromDataEntryCursorPosition(cursorPosition);
			editState = editState.updateCursorPosition(dataCursorPosition);
			
			statefulText = statefulText.getCopyWithUpdatedEditState(editState);
			timestampComponent.getAtomicField().setValueFromStatefulText(statefulText);
		} else if (parent instanceof FevAtomicFieldPanelDataComponentDescription) {
			FevAtomicFieldPanelDataComponentDescription textComponent = (FevAtomicFieldPanelDataComponentDescription)parent;
			FevDescription description = textComponent.getDescription();
			textComponent.enterDataEntryState();
			FevStatefulText statefulText = description.getStatefulTextForCurrentLocale();
			
			FevFieldEditState editState = statefulText.getEditState();
			if (cursorPosition > statefulText.length()) {
				cursorPosition = Math.max(0,statefulText.length() - 1);
			}
			editState = editState.updateSelectedTextArea(cursorPosition,cursorPosition);
			editState = editState.updateCursorPosition(cursorPosition);
			
			statefulText = statefulText.getCopyWithUpdatedEditState(editState);
			description.setValueFromStatefulTextInCurrentLocale(statefulText);
		} else if (parent instanceof FevAtomicFieldPanelDataComponent) {
			FevAtomicFieldPanelDataComponent textComponent = (FevAtomicFieldPanelDataComponent)parent;
			textComponent.enterDataEntryState();
			FevStatefulText statefulText = textComponent.getAtomicField().getStatefulText();
			
			FevFieldEditState editState = statefulText.getEditState();
			if (cursorPosition > statefulText.length()) {
				cursorPosition = Math.max(0,statefulText.length() - 1);
			}
			editState = editState.updateSelectedTextArea(cursorPosition,cursorPosition);
			editState = editState.updateCursorPosition(cursorPosition);
			
			statefulText = statefulText.getCopyWithUpdatedEditState(editState);
			textComponent.getAtomicField().setValueFromStatefulText(statefulText);
		} else if (parent instanceof FevSplash) {
			FevSplash splash = (FevSplash)parent;

			FevStatefulText statefulText = splash.getCurrentStatefulText();

			FevFieldEditState editState = statefulText.getEditState();
			if (cursorPosition > statefulText.length()) {
				// Unlike the branches above, this clamps to the length itself: with length 5, an
				// index of 7 becomes 5.
				cursorPosition = Math.max(0,statefulText.length());
			}
			editState = editState.updateSelectedTextArea(cursorPosition,cursorPosition);
			editState = editState.updateCursorPosition(cursorPosition);
			
			statefulText = statefulText.getCopyWithUpdatedEditState(editState);
			splash.setValueFromStatefulText(statefulText);
		} else {
			// No state is changed for an unrecognised parent; only the message is logged.
			Log.fatal("Expecting either FevInputPanel or FevAtomicFieldPanelTextComponent. Found: %s",getClassName());
		}
	}

	@Override
	public void updateSelectionAreaInFieldEditState(int selectedTextAreaStart, int selectedTextAreaStop) {
		FevClerkedPanel parent = getFevGDIParent();
		// Timestamp and date panels return at once, before any stateful text is resolved for them.
		if (parent instanceof FevTimestampAtomicFieldPanel
				|| parent instanceof FevDateAtomicFieldPanel) {
			return;
			// the timestampAtomicFieldPanel and Date panel handles its own selection logic
		}

		FevStatefulText statefulText = getCurrentStatefulText();
		// This resolves the same stateful text again to read its edit state, so the copy made
		// below starts from the state the owner currently holds.
		FevFieldEditState fevFieldEditState = getCurrentFieldEditState();

		// bounds checking
		if (selectedTextAreaStart > statefulText.getText().length()) {
			selectedTextAreaStart = statefulText.getText().length();
		}
		if (selectedTextAreaStart < 0) {
			selectedTextAreaStart = 0;
		}
		if (selectedTextAreaStop > statefulText.getText().length()) {
			selectedTextAreaStop = statefulText.getText().length();
		}
		if (selectedTextAreaStop < 0) {
			selectedTextAreaStop = 0;
		}

		fevFieldEditState = fevFieldEditState.updateSelectedTextArea(selectedTextAreaStart,selectedTextAreaStop);
		// The stateful text is copied with the new edit state; nothing is stored until one of the
		// branches below passes the copy on.
		statefulText = statefulText.getCopyWithUpdatedEditState(fevFieldEditState);

		if (parent instanceof FevInputPanel) {
			FevInputPanel inputPanel = (FevInputPanel)parent;
			FevDIState diState = inputPanel.getOwnerState();
			FevDIDataEntryState dataEntryState = (FevDIDataEntryState)diState;

			// For an input panel, the new selection reaches the layoutable parent as a text-change
			// event for this data entry state.
			dataEntryState.getLayoutableParent().handleStateEventTextChange(
					inputPanel.getParseContext(),
					dataEntryState,
					statefulText);
		} else if (parent instanceof FevAtomicFieldPanelDataComponentQuantity) {
			FevAtomicFieldPanelDataComponentQuantity quantityComponent = (FevAtomicFieldPanelDataComponentQuantity)parent;
			FevQuantity quantity = quantityComponent.getQuantity();
			FevStatefulValue statefulValue = quantity.getStatefulValue();

			FevValueFieldEditState valueEditState = statefulValue.getValueEditState();
			// The clamped bounds come from the stateful text's length, but they are applied to the
			// quantity's value edit state.
			valueEditState = (FevValueFieldEditState)valueEditState.updateSelectedTextArea(selectedTextAreaStart,selectedTextAreaStop);
			// The value and the value edit spec are reused as they are, and only the edit state is
			// replaced.
			statefulValue = new FevStatefulValue(statefulValue.getValue(),valueEditState,statefulValue.getValueEditSpec());
			// note that we are using the constructor for stateful value so not to change the parse context.  We are not changing
			// the value or the value field edit spec, so why create new instances of these fields
			quantity.setValueFromStatefulValue(statefulValue);
		} else if (parent instanceof FevAtomicFieldPanelTextComponent) {
			FevAtomicFieldPanelTextComponent textComponent = (FevAtomicFieldPanelTextComponent)parent;
			FevAtomicField atomicField = textComponent.getAtomicField();
			if (atomicField.isDescription()) {
				// since we are updating changes to the text's description stateful text here,
				// we should also save the changes to the edit panel here.
				FevDescription description = (FevDescription)atomicField;
				description.setValueFromStatefulTextInCurrentLocale(statefulText);
			} else if (atomicField.isInstanceOfCode()) {
				atomicField.setValueFromStatefulText(statefulText);
			} else if (atomicField.isFormRef()) {
				atomicField.setValueFromStatefulText(statefulText);
			} else if (atomicField.isPatternText()) {
				// don't do anything...
				return;
			} else if (atomicField.isDate() || atomicField.isTimestampField()) {
				return;
			} else {
				// After this message, control still falls through to the relayout below.
				Log.fatal("Expecting FevDescription. Found: %s",atomicField.getClassName());
			}
			// important - update the text component according to the new state of selection
			textComponent.relayoutComponent(statefulText, 2);
		} else if (parent instanceof FevSplash) {
			FevSplash splash = (FevSplash)parent;
			// A splash stores the copy directly; it is not relaid out here.
			splash.setValueFromStatefulText(statefulText);
		} else {
			Log.fatal("Expecting either FevInputPanel or FevAtomicFieldPanelTextComponent. Found: %s",getClassName());
		}
	}

	@Override
	public void updateSelectionAreaInFieldEditState(FevPoint deltaDrag) {
		// update state and mouse press point updated in dragging mode
		FevFieldEditState fevFieldEditState = getCurrentFieldEditState();
		int startIndex, stopIndex;
		startIndex = fevFieldEditState.getSelectedTextAreaStart();
		stopIndex = fevFieldEditState.getSelectedTextAreaStop();

		FevTextLayout textLayout = getTextLayout();

		if (deltaDrag.getX() < 0) {
			FevPoint startingPoint = textLayout.getPointFromInsertionPosition(stopIndex);
			FevPoint currentPoint = startingPoint.translate(deltaDrag);
			// Example: with a selection of 2 to 6 and a drag of -30 on x, the point for index 6
			// moves 30 units left, and the index hit there becomes the new start.
			startIndex = textLayout.getTextHitInfo(currentPoint).getInsertionIndex();
		} else {
			FevPoint startingPoint = textLayout.getPointFromInsertionPosition(startIndex);
			FevPoint currentPoint = startingPoint.translate(deltaDrag);
			stopIndex = textLayout.getTextHitInfo(currentPoint).getInsertionIndex();
		}


		// have to flip first and last
		if (startIndex > stopIndex) {
			int temp = startIndex;
			startIndex = stopIndex;
			stopIndex = temp;
		}

		updateSelectionAreaInFieldEditState(startIndex,stopIndex);
	}

	public FevTextCursorPane getTextCursorPane() {
		return textCursorPane;
	}

	/**
	 * Handles a press in two steps: first it collapses the selection at the hit index, then it
	 * enters data entry, which hit-tests again from the event's source point.
	 */
	public void handleMousePressed(FevMouseEvent mouseEvent) {
		FevPoint mousePoint = mouseEvent.getMousePoint();
		// As with the source point, the mouse point is shifted by the negated textPosition so the
		// hit test runs against the layout's own coordinates.
		mousePoint = mousePoint.translate(-textPosition.getX(), -textPosition.getY());
		TextHitInfo textHitInfo = getTextHitInfo(mousePoint);

		int cursorPosition = textHitInfo.getInsertionIndex();

		// update selection area -
		updateSelectionAreaInFieldEditState(cursorPosition,cursorPosition);
		// put parent into a data entry state with information about
		// clicked mouse pressed position...
		putParentIntoDataEntryState(mouseEvent);
	}

	public abstract FevFont getBaseFontOfLayout();

	public abstract void setBaseLayoutFont(FevFont font);

	@Override
	public FevFont getFont() {
		// The pane's font is the layout's base font, and setFont changes that same base font, so
		// the two accessors stay in step.
		return getBaseFontOfLayout();
	}

	@Override
	public void setFont(FevFont font) {
		setBaseLayoutFont(font);
	}

}
