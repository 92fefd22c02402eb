/*
 * Abstract base for panels that show a data entry form. It moves keyboard focus among the form's
 * field panels, takes down open reference selection pages, sends numbered action keys to action
 * fields and gathers editing messages. The current focus index is stored on the form. Traversal
 * starts at the form's first focus field and follows each field's next or previous index from its
 * ancillary data. getFocusTransferInfo walks that chain until a field panel accepts focus, records
 * the new index on the form and reports which indices lost and gained focus. Subclasses state
 * whether the top-level form is voided or a copy of a posted form.
 */
package com.lanrevel.fevgdi.formpanel;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.FevFormElement;
import com.lanrevel.fev.ancillary.FevActionFieldAncillaryData;
import com.lanrevel.fev.fevatomic.fevaction.FevActionField;
import com.lanrevel.fev.fevatomic.reference.FevFormRef;
import com.lanrevel.fev.fevforms.FevDataEntryForm;
import com.lanrevel.fev.fevforms.FevDataEntrySubForm;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fev.fevlist.FevListField;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.fieldcomponent.data.FevFormRefDataComponentClerk;
import com.lanrevel.fevgdi.clerk.fieldpanel.FevFieldPanelClerk;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.fevguicomponent.FevGlassPane;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentFormRef;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class FevDataEntryFormPanel extends FevFormPanel {

	/**
	 * Assigned by subclasses; getGlassPane returns whatever they set, which may be null.
	 */
	protected FevGlassPane glassPane;
	/**
	 * Read by the sub form panel to choose the copy background instead of the display background.
	 */
	protected boolean copyOfOriginal = false;

	public FevDataEntryFormPanel(FevClerkedPanel parent,
			FevDataEntryForm dataEntryForm) {

		super(parent, dataEntryForm);
	}

	public FevDBState getDBState() {
		return getForm().getDBState();
	}

	public FevGlassPane getGlassPane() {
		return glassPane;
	}

	/**
	 * Narrows the form element. If Log.fatal returns for another type, the cast throws
	 * ClassCastException.
	 */
	@Override
	public FevDataEntryForm getForm() {
		FevFormElement formElement = getFormElement();

		if (!(formElement instanceof FevDataEntryForm)) {
			Log.fatal("Expecting FevDataEntryForm. Found: %s",
					formElement.getClass());
		}
		return (FevDataEntryForm) formElement;
	}

	/**
	 * Finds the field by its index on the form and returns the clerk of its panel, so the field
	 * must already have a panel.
	 */
	public FevFieldPanelClerk getClerkOfFieldFromIndex(int fieldIndex) {
		FevField field = getForm().getFieldFromForm(fieldIndex);
		FevClerk clerk = field.getFieldPanel().getFevClerk();
		if (!(clerk instanceof FevFieldPanelClerk)) {
			Log.fatal("Expecting FevFieldPanelClerk. Found: %s", clerk
					.getClassName());
		}
		return (FevFieldPanelClerk) clerk;
	}

	public void setFocusOnFirstField() {

		int indexOfFirstField = getForm().getFormAncillaryData().getFirstFocusFieldIndex();
		// -1 means the form names no field to focus first.
		if (indexOfFirstField == -1) {
			return;
		}

		// Clearing the current index first stops getFocusTransferInfo from reporting "no change"
		// when the first field already has focus, so that field's clerk is still activated below.
		setCurrentFocusFieldIndex(-1);

		FevFieldFocusTransferInfo fieldFocusTransferInfo = getFocusTransferInfo(indexOfFirstField,
				true);

		if (fieldFocusTransferInfo.isFocusTransferred()) {

			int indexOfFieldGainingFocus = fieldFocusTransferInfo.getIndexOfFieldGainingFocus();
			FevFieldPanelClerk fieldClerkGainingFocus = getClerkOfFieldFromIndex(indexOfFieldGainingFocus);
			// The clerk becomes the active sub clerk before it is told it is gaining focus.
			getFevClerk().setActiveSubClerk(fieldClerkGainingFocus);
			fieldClerkGainingFocus.gainingFocusDueToKeyBoardEvent();
		}
	}

	/**
	 * A negative index means no field has focus yet, so the first focus field is returned.
	 * Otherwise the focused field's ancillary data names the next one.
	 */
	private int getNextFocusFieldIndex(int currentFieldToFocusIndex) {

		if (currentFieldToFocusIndex < 0) {
			return getForm().getFormAncillaryData().getFirstFocusFieldIndex();
		} else {
			FevField fieldCurrentlyFocused = getForm().getFieldFromForm(currentFieldToFocusIndex);
			return fieldCurrentlyFocused.getFieldAncillaryData().getNextFocusFieldIndex();
		}
	}

	/**
	 * As in the forward case, a negative index means no field has focus yet, so traversal starts at
	 * the form's first focus field.
	 */
	private int getPreviousFocusFieldIndex(int currentFieldToFocusIndex) {

		if (currentFieldToFocusIndex < 0) {
			return getForm().getFormAncillaryData().getFirstFocusFieldIndex();
		}
		FevField fieldCurrentlyFocused = getForm().getFieldFromForm(currentFieldToFocusIndex);
		return fieldCurrentlyFocused.getFieldAncillaryData().getPreviousFocusFieldIndex();
	}

	private int getNextFocusFieldIndex() {
		return getNextFocusFieldIndex(getCurrentFocusFieldIndex());
	}

	/**
	 * Finds the field reached by moving forward from the current one and, when one accepts focus,
	 * makes it current on the form.
	 */
	public FevFieldFocusTransferInfo getInfoForFocusTransferToNextField() {
		return getFocusTransferInfo(getNextFocusFieldIndex(getCurrentFocusFieldIndex()), true);
	}

	public FevFieldFocusTransferInfo getInfoForFocusTransferToPreviousField() {
		return getFocusTransferInfo(getPreviousFocusFieldIndex(getCurrentFocusFieldIndex()), false);
	}

	/**
	 * Starting at the target index, tests each field panel along the forward or backward chain
	 * until one accepts focus. Visited panels are remembered: with a chain 2 → 5 → 2 where neither
	 * panel accepts, the search stops on the second visit to 2 and returns
	 * FevFieldFocusTransferInfo(false). An index with no panel gives null, which is recorded too,
	 * so a second such index also ends the search.
	 */
	public FevFieldFocusTransferInfo getFocusTransferInfo(int indexOfTargetFocusField, boolean isMovingForward) {

		FevString formCode;

		// The form code is used only in the debug log below; sub form panels log a fixed label.
		if (this instanceof FevDataEntrySubFormPanel) {
			formCode = new FevString("SUB FORM");
		} else {
			formCode = getForm().getFormCode();

			if (formCode.length() == 0) {
				formCode = new FevString("<NO FORM CODE YET>");
			}
		}

		// Only an index inside the form has a label to log; any other index, such as -1, is logged
		// as a number.
		if (0 <= indexOfTargetFocusField
				&& indexOfTargetFocusField < getForm().getNumberFields()) {

			Log.logIfGDIDebugOn(">>>>>>>>>>>Form ("
					+ getForm().getFormType()
					+ "/"
					+ formCode
					+ ") changing focus to field: \""
					+ getForm().getFieldLabelFromForm(
							indexOfTargetFocusField) + "\"");
		} else {
			Log.logIfGDIDebugOn(">>>>>>>>>>>Form (" + getForm().getFormType()
					+ "/" + formCode + ") changing focus to value: "
					+ indexOfTargetFocusField);
		}

		int nextFocusFieldIndex = indexOfTargetFocusField;

		ArrayList<FevFieldPanel> fieldPanelsAlreadyChecked = new ArrayList<>();

		while (true) {

			FevFieldPanel fieldPanelToGainFocus = getFieldPanelFromFieldIndex(nextFocusFieldIndex);

			// Detect an endless loop if we have already checked this field
			if (fieldPanelsAlreadyChecked.contains(fieldPanelToGainFocus)) {
				FevFieldFocusTransferInfo transferInfo = new FevFieldFocusTransferInfo(
						false);
				return transferInfo;
			}

			if (fieldPanelToGainFocus != null
					&& willAcceptFocus(fieldPanelToGainFocus)) {

				if (nextFocusFieldIndex == getCurrentFocusFieldIndex()) {
					// Does not change current focus
					return new FevFieldFocusTransferInfo();
				}

				// The losing index must be read before setCurrentFocusFieldIndex overwrites it.
				int indexOfFieldLosingFocus = getCurrentFocusFieldIndex();
				int indexOfFieldGainingFocus = nextFocusFieldIndex;

				setCurrentFocusFieldIndex(nextFocusFieldIndex);
				return new FevFieldFocusTransferInfo(indexOfFieldLosingFocus,
						indexOfFieldGainingFocus);
			} else {

				// The direction decides whether the next or the previous chain is followed from
				// the rejected field.
				if (isMovingForward) {
					nextFocusFieldIndex = getNextFocusFieldIndex(nextFocusFieldIndex);
				} else {
					nextFocusFieldIndex = getPreviousFocusFieldIndex(nextFocusFieldIndex);
				}
			}

			// Record the field that has been checked
			fieldPanelsAlreadyChecked.add(fieldPanelToGainFocus);
		}
	}

	/**
	 * Linear search for the panel whose field has this index in the form. Returns null when none
	 * matches, for example for -1.
	 */
	public FevFieldPanel getFieldPanelFromFieldIndex(int indexOfField) {
		FevFieldPanel returnValue = null;
		
		for (FevFieldPanel fieldPanel : fieldPanels) {
			FevField field = fieldPanel.getField();
			if (indexOfField == field.getIndexInForm()) {
				returnValue = fieldPanel;
				break;
			}
		}
		return returnValue;
	}
	
	/**
	 * Holds paintLock during the take-down so painting cannot run at the same time. The finally
	 * block releases the lock even if a take-down throws.
	 */
	public void takeDownAnyExistingReferenceSelectionListPages()
	{
		paintLock.lock();
		
		try
		{
			actualTakeDownAnyExistingReferenceSelectionListPages();
		}
		finally
		{
			paintLock.unlock();
		}
	}
	/**
	 * Takes no lock itself; takeDownAnyExistingReferenceSelectionListPages wraps it in paintLock.
	 */
	public void actualTakeDownAnyExistingReferenceSelectionListPages() {

		for (FevFieldPanel topFormFieldPanel : fieldPanels) {

			FevField field = topFormFieldPanel.getField();

			// A top-level reference field's clerk takes down its page. The continue skips the
			// list-field check for that field.
			if (field.isFormRef()) {

				FevFormRef formRefField = (FevFormRef) field;

				FevAtomicFieldPanelDataComponentFormRef atomicFieldPanelDataComponent = (FevAtomicFieldPanelDataComponentFormRef) formRefField
						.getAtomicFieldPanel().getAtomicFieldPanelDataComponent();

				FevFormRefDataComponentClerk fevFormRefDataComponentClerk = (FevFormRefDataComponentClerk) atomicFieldPanelDataComponent
						.getFevClerk();

				fevFormRefDataComponentClerk.takeDownReferenceSelectionPage();

				continue;
			}

			// For a list field, every form reference field in every sub form is taken down. Fields
			// whose atomic panel is null have no clerk to ask and are skipped.
			if (field.isListField()) {

				FevListField listField = (FevListField) field;

				Iterator<FevDataEntrySubForm> fevSubFormIterator = listField.iterator();

				while (fevSubFormIterator.hasNext()) {

					FevDataEntrySubForm fevDataEntrySubForm = fevSubFormIterator.next();

					Iterator<FevField> fieldIterator = fevDataEntrySubForm
							.fieldIterator();

					while (fieldIterator.hasNext()) {

						field = fieldIterator.next();

						if (field.isFormRef()) {

							FevFormRef formRefField = (FevFormRef) field;
							
							FevAtomicFieldPanel atomicFieldPanel = formRefField.getAtomicFieldPanel();
							if (atomicFieldPanel != null) {
								FevAtomicFieldPanelDataComponentFormRef atomicFieldPanelDataComponent = (FevAtomicFieldPanelDataComponentFormRef) atomicFieldPanel
								.getAtomicFieldPanelDataComponent();
							
								FevFormRefDataComponentClerk fevFormRefDataComponentClerk = (FevFormRefDataComponentClerk) atomicFieldPanelDataComponent
								.getFevClerk();
							
								fevFormRefDataComponentClerk.takeDownReferenceSelectionPage();
							}
						}

					}
				}
			}
		}
	}

	/**
	 * A panel counts as visible when its rectangle overlaps this form panel's bounding rectangle,
	 * even partly.
	 */
	public boolean isInVisibleArea(FevFieldPanel panel) {

		return panel.getPanelRectangle().intersects(getBoundingRectangle());
	}

	/**
	 * A panel accepts focus only if three things hold: its field allows data entry, it lies at
	 * least partly inside this panel's area, and this form panel is flagged visible.
	 */
	public boolean willAcceptFocus(FevFieldPanel panelToGainFocus) {

		if (panelToGainFocus == null) {
			return false;
		} else {
			FevField fieldGainingFocus = panelToGainFocus.getField();

			boolean fieldGainingFocusIsNotReadOnly = fieldGainingFocus.isDataEntryAllowed();
			boolean panelGainingFocusIsVisibleInParentPanel = isInVisibleArea(panelToGainFocus);
			// Checks this form panel's own visibility flag, not the field's.
			boolean fieldGainingFocusIsVisibleOnScreen = isFlaggedVisible();

			if (fieldGainingFocusIsNotReadOnly && panelGainingFocusIsVisibleInParentPanel
					&& fieldGainingFocusIsVisibleOnScreen) {

				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * The focus index is kept on the form, not in this panel.
	 */
	public int getCurrentFocusFieldIndex() {
		return getForm().getCurrentFocusIndex();
	}

	public void setCurrentFocusFieldIndex(int currentFocusFieldIndex) {
		getForm().setCurrentFocusIndex(currentFocusFieldIndex);
	}

	public abstract boolean isTopLevelFormVoided();
	public abstract boolean isCopyOfPostedForm();

	/**
	 * Size is set by the master form, so this override only logs a fatal message.
	 */
	@Override
	public void setSizeInNominalCharacters(FevDimension panelSize) {

		Log.fatal("DataEntryForm panel should not have its size set. Size is determined by the master form.");
	}

	/**
	 * Subtracting 30060 from the event command gives the key number, so command 30063 gives key 3.
	 * Every action field whose button is bound to that key is clicked, so two fields bound to key
	 * 3 are both clicked. Returns 0 in every case.
	 */
	public int handleActionKey(FevEvent event) {

		int eventCommand = event.getEventCommand();
		// Action key commands are numbered from 30060
		int pressedKeyNumber = eventCommand - 30060;

		ArrayList<FevField> fieldList = getForm().getFieldList();

		for (FevField field : fieldList) {
			if (field.isActionField()) {
				FevActionField actionField = (FevActionField) field;

				FevActionFieldAncillaryData actionFieldAncillaryData = actionField.getActionFieldAncillaryData();
				int keyNumberAssociatedWithActionKey = actionFieldAncillaryData.getActionButtonActionKeyNumber();
				if (keyNumberAssociatedWithActionKey == pressedKeyNumber) {
					actionField.getActionPanel().handleClick();
				}
			}
		}
		return 0;
	}

	/**
	 * Builds the list in this order: the form's own resolved messages, then each field panel's,
	 * then, for a director group top-level form, the login procedure field's. Later groups are
	 * appended to the list returned for the form.
	 */
	@Override
	public ArrayList<FevString> getResolvedDataEntryEditingMessages() {

		// Return an array list of editing messages built from the form's and its field panels' messages

		FevEditingMessages editingMessages = getForm().getEditingMessagesFromInstanceProperties();
		ArrayList<FevString> messageStrings = editingMessages.getResolvedMessageStrings(this);

		for (FevFieldPanel fevFieldPanel : fieldPanels ) {
			
			ArrayList<FevString> fieldPanelMessageStrings = fevFieldPanel.getResolvedDataEntryEditingMessages();
			messageStrings.addAll(fieldPanelMessageStrings);
		}

		// Login procedure field messages of a director group form
		if (getForm() instanceof FevTopLevelDataEntryForm) {
			FevTopLevelDataEntryForm topForm = (FevTopLevelDataEntryForm) getForm();
			if (topForm.isDirectorGroupForm()) {
				FevEditingMessages preferencesEditingMessages = topForm.getDirectorGroupFormLoginProcedureField()
						.getEditingMessagesFromInstanceProperties();

				ArrayList<FevString> preferencesMessageStrings = preferencesEditingMessages.getResolvedMessageStrings(this);

				messageStrings.addAll(preferencesMessageStrings);
			}
		}

		return messageStrings;
	}

	/**
	 * Master form messages do not apply to data entry panels, so this logs a fatal message and
	 * returns null.
	 */
	@Override
	public ArrayList<FevString> getResolvedMasterFormEditingMessages() {
		Log.fatal("getResolvedMasterFormEditingMessages() should not be called on a FevDataEntryFormPanel");
		return null;
	}

}
