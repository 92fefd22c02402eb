/*
 * Drives the data-entry part of a form-reference field. The constructor installs a state machine,
 * and clerkStateHasChanged routes each state change to the data component panel while keeping the
 * sibling reference component in step. Keystrokes pass through a masked text editor: checkInput
 * tests them on a throwaway editor, and editDataAndSetField applies them to the field. On the
 * first keystroke in an existing form, both first swap a preloaded full-length code for blank
 * text. A display-selection input opens a selection list page under the field as a subordinate of
 * the top-level form panel, and takeDownReferenceSelectionPage disposes it; the
 * referenceSelectionPage field links the two.
 */
package com.lanrevel.fevgdi.clerk.fieldcomponent.data;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.request.local.management.FevPageGraphicsLocalRequest;
import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fev.ancillary.atomicfielddata.FevFormRefAncillaryData;
import com.lanrevel.fev.ancillary.component.data.FevFormRefDataComponentData;
import com.lanrevel.fev.editor.dataentry.text.FevMaskedTextEditor;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.masked.FevMaskedEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.FevAtomicField;
import com.lanrevel.fev.fevatomic.inputspecification.code.FevCodeInputSpecification;
import com.lanrevel.fev.fevatomic.reference.FevFormRef;
import com.lanrevel.fev.fevforms.FevDataEntryForm;
import com.lanrevel.fev.fevforms.FevDataEntrySubForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fev.fevlist.FevFormContainer;
import com.lanrevel.fev.fevlist.FevListField;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.fevguicomponent.FevTextLayoutPane;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.FevAtomicFieldPanelReferenceComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentFormRef;
import com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.listpanel.FevListPanel;
import com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.listpanel.FevSubFormContainer;
import com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.listpanel.FevSubFormContainerTower;
import com.lanrevel.fevgdi.formpanel.FevDataEntryFormPanel;
import com.lanrevel.fevgdi.formset.FevDataEntryFormSet;
import com.lanrevel.fevgdi.formset.FevMasterFormSet;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.selection.FevSelectionListPage;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.formstack.FevMasterFormFormStackPath;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.awt.font.TextHitInfo;
import java.util.ArrayList;

/**
 * Clerk for the data component of a form reference field; handles its state machine
 * and the reference selection list page.
 */
public class FevFormRefDataComponentClerk extends FevDataComponentClerk {
	/**
	 * Set only by the constructor, and only when the referenced form type is non-empty and
	 * resolves to an entity master form; otherwise it stays null.
	 */
	private FevCodeInputSpecification referencedCodeInputSpecification;
	/**
	 * Assigned when a selection page is opened; takeDownReferenceSelectionPage disposes the page
	 * but keeps this reference, which only removeReferenceSelectionPage clears.
	 */
	private FevSelectionListPage referenceSelectionPage;
	
	private final static int SELECTION_LIST_GAP = 100;
	
	/**
	 * The referenced code input specification is resolved first, and the state machine is
	 * installed before setOperationalState runs.
	 */
	public FevFormRefDataComponentClerk(FevAtomicFieldPanelDataComponentFormRef fieldPanelDataComponentFormRef) {
		super(fieldPanelDataComponentFormRef);
		
		FevString formType = getFormRef().getFormTypeOfReferencedDataEntryForm();
		if (formType != null && formType.length() != 0) {
			FevDBState dbState = getFormRef().getDBState();
			// The lookup result is dereferenced directly, so a non-empty form type must resolve to
			// a master form for the field's DB state.
			FevMasterForm referencedMasterForm = FevLocalMain.getLocalMain().getMasterForm(formType, dbState);
			if (referencedMasterForm.getMasterFormKind() == FevMasterForm.MASTER_FORM_KIND_ENTITY) {
				referencedCodeInputSpecification = referencedMasterForm.getFevCodeField().getCodeAncillaryData().getCodeInputSpecification();
			}
		}
		setFevStateMachine(new FevStateMachine(this, getStateRules(), this));
		setOperationalState();
	}
	
	public FevAtomicFieldPanelDataComponentFormRef getFieldPanelDataComponentFormRef() {
		return (FevAtomicFieldPanelDataComponentFormRef) getClerkedPanel();
	}
	
	public FevFormRef getFormRef() {
		return getFieldPanelDataComponentFormRef().getFormRef();
	}
	
	public FevSelectionListPage getReferenceSelectionPage() {
		return referenceSelectionPage;
	}
	
	/**
	 * Drops only this clerk's reference; unlike takeDownReferenceSelectionPage it neither disposes
	 * the page nor clears the panel's displaying flag.
	 */
	public void removeReferenceSelectionPage() {
		referenceSelectionPage = null;
	}
	
	public FevString getName() {
		return new FevString("FormRefComponent " + getUniqueID());
	}
	
	public FevString getDesc() {
		return new FevString("Field Panel Data Component Clerk (FevFormRef) {").concat(getFormRef().getLabel()).concat(new FevString("}"));
	}
	
	/**
	 * The three data-entry states also drive the field's reference component if it has one:
	 * selection puts it into data entry, while plain data entry and no-focus put it into display.
	 * Expanded, display and edit states go only to the data component, and an unknown state is
	 * logged as fatal.
	 */
	public void clerkStateHasChanged(int previousState) {
		switch (getCurrentMachineState()) {
			case STATE_DATA_ENTRY : {
				getFieldPanelDataComponentFormRef().enterDataEntryState();
				FevAtomicFieldPanelReferenceComponent referenceComponent = getAtomicField().getAtomicFieldPanel().getReferenceComponent();
				if (referenceComponent != null) {
					referenceComponent.getFevClerk().setMachineStateExplicitly(STATE_DISPLAY);
				}
			} break;
			case STATE_DATA_ENTRY_NO_FOCUS : {
				getFieldPanelDataComponentFormRef().enterDataEntryNoFocusState();
				FevAtomicFieldPanelReferenceComponent referenceComponent = getAtomicField().getAtomicFieldPanel().getReferenceComponent();
				if (referenceComponent != null) {
					referenceComponent.getFevClerk().setMachineStateExplicitly(STATE_DISPLAY);
				}
			} break;
			case STATE_DATA_ENTRY_SELECTION : {
				getFieldPanelDataComponentFormRef().enterDataEntrySelectionState();
				FevAtomicFieldPanelReferenceComponent referenceComponent = getAtomicField().getAtomicFieldPanel().getReferenceComponent();
				if (referenceComponent != null) {
					referenceComponent.getFevClerk().setMachineStateExplicitly(STATE_DATA_ENTRY);
				}
				// The panel and its surroundings are repainted only when moving from data entry
				// into selection, not from any other state.
				if (previousState == STATE_DATA_ENTRY) {
					getAtomicField().getAtomicFieldPanel().repaintPanelAndSurroundings();
				}
			} break;
			case STATE_EXPANDED : {
				getFieldPanelDataComponent().enterExpandedState(previousState);
			} break;
			case STATE_EXPANDED_SUB_PANEL : {
				getFieldPanelDataComponent().enterExpandedSubPanelState(previousState);
			} break;
			case STATE_EXPANDED_PARENT : {
				getFieldPanelDataComponent().enterExpandedParentState(previousState);
			} break;
			case STATE_DISPLAY : {
				getFieldPanelDataComponent().enterDisplayState();
			} break;
			case STATE_EDIT : {
				getFieldPanelDataComponent().enterEditState(previousState);
			} break;
			// Nothing changes on entry; handlePageGraphicsReply hides the parent master form set
			// before it returns this state.
			case STATE_WAITING : {
			} break;
			default: {
				Log.fatal("Clerk : " + getDesc() + " Changing to Unknown state " + FevClerk.stateDesc(getCurrentMachineState()));
			}
		}
	}

	/**
	 * The event itself is ignored; this shares one path with the display-selection input in
	 * actualProcessDataEntryStateInput.
	 */
	protected int handleDataEntryStateButtonClick(FevEvent fevEvent) {
		return handleDataEntryStateButtonClick();
	}
	
	/**
	 * Returns REJECT if a selection page is still subordinate to the top-level form panel after
	 * existing pages are taken down. Otherwise it builds a page for the field's form, places it
	 * below the field, shows it and returns ACCEPT.
	 */
	private int handleDataEntryStateButtonClick() {
		try {
			FevDBState dbState = getAtomicField().getDBState();
			FevFormRefAncillaryData formRefAncillaryData = getFormRef().getFormRefAncillaryData();
			FevAtomicFieldPanelDataComponentFormRef atomicFieldPanelDataComponentFormRef = (FevAtomicFieldPanelDataComponentFormRef) getFieldPanelDataComponent();
			FevDataEntryForm dataEntryForm = getAtomicField().getContainingDataEntryForm();
			FevTopLevelDataEntryForm topLevelDataEntryForm = (FevTopLevelDataEntryForm) getAtomicField().getContainingDataEntryTopFormForm();
			FevDataEntryFormPanel topLevelDataEntryFormPanel = topLevelDataEntryForm.getDataEntryFormPanel();
	
			// Existing pages are taken down before the scan below, so the scan rejects only when a
			// selection page survived this takedown.
			topLevelDataEntryFormPanel.takeDownAnyExistingReferenceSelectionListPages();
	
			ArrayList<FevClerkedPanel> subordinatePanels = topLevelDataEntryFormPanel.getSubordinatePanels();
			if (subordinatePanels != null) {
				for (FevClerkedPanel clerkedPanel : subordinatePanels) {
					if (clerkedPanel instanceof FevSelectionListPage) {
						return REJECT; // another selection Page is being displayed
					}
				}
			}
	
			if (atomicFieldPanelDataComponentFormRef.isDisplayingSelectionList()) {
				Log.fatal("This should never happen. The list should have been taken down by the form panel.");
				takeDownReferenceSelectionPage();
				return ACCEPT;
			}
			FevLocalFrame.setWaitCursor();
			FevMasterFormFormStackPath selectionMasterFormFormStackPath = formRefAncillaryData.getSelectionMasterFormFormStackPath();

			formRefAncillaryData.getReferenceComponentData().getLabelOfDescriptionField(dbState);

			FevDataEntryFormSet parentDataEntryFormSet = topLevelDataEntryForm.getDataEntryFormPanel().getParentDataEntryFormSet();
			FevExecutionContext  executionContext;
			FevDataEntryFormPanel dataEntryFormPanel;
			// A top-level form uses the form set's own execution context and its own panel. A
			// sub-form gets a context built from a container of the top-level form and the
			// sub-form's field path, and the page is parented to the sub-form panel.
			if (dataEntryForm.isTopLevel()) {
				executionContext = parentDataEntryFormSet.getExecutionContext();
				dataEntryFormPanel = topLevelDataEntryFormPanel;
			}
			else { // we can assume that atomicFieldPanel is on a sub-form panel
				FevDataEntrySubForm dataEntrySubForm = (FevDataEntrySubForm) dataEntryForm;
				FevFormContainer formContainer = new FevFormContainer(topLevelDataEntryForm, dataEntrySubForm.getFieldPath());
				executionContext = parentDataEntryFormSet.getExecutionContext(formContainer);
				dataEntryFormPanel = dataEntrySubForm.getDataEntrySubFormPanel();
			}
			// The execution context is told to exclude the referenced form type at this field's
			// path before the page is built with it.
			executionContext.setContextExclusion(getFormRef().getFormTypeOfReferencedForm(), getFormRef().getFieldPath());
			
			referenceSelectionPage = new FevSelectionListPage(dataEntryFormPanel, atomicFieldPanelDataComponentFormRef, selectionMasterFormFormStackPath,  formRefAncillaryData.getSelectionListContentsVariety(), executionContext);
			
			FevPoint formPosition = topLevelDataEntryFormPanel.getFevGDIParent().getPosition();
			formPosition = formPosition.translate(topLevelDataEntryFormPanel.getPosition());
			FevPoint formRefPositionOnForm;
			
			// For a sub-master form, node 0 of the field path is the list field's index in the
			// top-level form and node 1 picks the sub-form container in the tower. Example: list
			// panel (10, 200), viewport (0, 20), tower (0, -40) and container (0, 60) sum to (10,
			// 240).
			if (getFormRef().getContainingDataEntryForm().getMasterForm().isSubMasterForm()) {
				FevFieldPath fieldPath = getFormRef().getContainingDataEntryForm().getFieldPath();
				int indexOfListField = fieldPath.getNodeIndex(0);
				FevListField listField = (FevListField) topLevelDataEntryForm.getFieldFromForm(indexOfListField);
				FevListPanel listPanel = listField.getListPanel();
				FevPoint listPanelPosition = listPanel.getPosition();
				FevPoint viewPortPosition = listPanel.getViewPortPosition();
				FevPoint towerPosition = listPanel.getListPanelViewPort().getSubFormContainerTower().getPosition();

				// Fetch the subFormContainer in which the field resides and find its position.
				FevSubFormContainerTower tower = listPanel.getListPanelViewPort().getSubFormContainerTower();
				FevSubFormContainer subFormContainer = tower.getSubFormContainer(fieldPath.getNodeIndex(1));
				formRefPositionOnForm = listPanelPosition.translate(viewPortPosition).translate(towerPosition).translate(subFormContainer.getPosition());
			}
			else {
				formRefPositionOnForm = getAtomicField().getAtomicFieldPanel().getPosition();
				formRefPositionOnForm = formRefPositionOnForm.translate(getAtomicField().getAtomicFieldPanel().getAtomicFieldPanelDataComponent().getPosition());
			}
			double formsetScaleFactor = topLevelDataEntryFormPanel.getFevGDIParent().getScaleFactor();
			formRefPositionOnForm = formRefPositionOnForm.scale(formsetScaleFactor, formsetScaleFactor);
			
			FevPoint formRefPositionOnDesktop = formPosition.translate(formRefPositionOnForm);

			// Determine which side of the form the field is on so we can determine which side of the field we put the page.
			int screenWidthOnLeft = formPosition.getX();
			int screenWidthOnRight =  FevLocalMain.getLocalMain().getFevCanvas().getWidth() - formPosition.getX() + topLevelDataEntryFormPanel.getWidth();
			FevPoint selectionListTranslation;
			if (screenWidthOnLeft < screenWidthOnRight) {
				// Display a page to the right of the reference.
				selectionListTranslation = new FevPoint(SELECTION_LIST_GAP, 0);
			}
			else {
				// Display a page to the left of the reference.
				selectionListTranslation = new FevPoint(-SELECTION_LIST_GAP - referenceSelectionPage.getWidth(), 0);
			}
			FevPoint selectionPagePosition = formRefPositionOnDesktop.translate(selectionListTranslation);
			double scaleFactor = FevLocalMain.getLocalMain().getFevOffice().getScaleFactor();
			selectionPagePosition = selectionPagePosition.scale(1/scaleFactor, 1/scaleFactor);
			
			// the following line forces the selection page to immediately follow the associated field
			selectionPagePosition = getAtomicField().getAtomicFieldPanel().getFevOfficePosition().translate(0, 100);
			// The page sits 100 units below the field's office position; a field at (40, 300) gets
			// its page at (40, 400).
			referenceSelectionPage.setPosition(selectionPagePosition);
			
			// Display the page.
			topLevelDataEntryFormPanel.makePanelSubordinateAndDisplayOnFevOffice(referenceSelectionPage);
			// Order of display: the page is made subordinate and shown on the office, brought to
			// the front, its clerk put on the event chain so it receives input, then made visible.
			referenceSelectionPage.moveToFrontOfCurrentLayer();
			referenceSelectionPage.getFevClerk().putClerkOnEventChain();
			referenceSelectionPage.setVisible(true);
			// This flag is what takeDownReferenceSelectionPage checks before disposing anything.
			atomicFieldPanelDataComponentFormRef.setDisplayingReferenceSelectionList(true);
			FevLocalMain.getLocalMain().getFevOffice().invalidate();
			return ACCEPT;
		}
		finally { 
			// Runs on every exit, including the early REJECT and ACCEPT returns and any exception,
			// so the cursor is restored even on paths that never set the wait cursor.
			FevLocalFrame.setNormalCursor();
		}
	}

	/**
	 * Acts only while the panel's displaying flag is set: the page is disposed through the
	 * top-level form panel, the flag cleared and the panel invalidated. Calling it again does
	 * nothing.
	 */
	public void takeDownReferenceSelectionPage() {
		FevAtomicFieldPanelDataComponentFormRef atomicFieldPanelDataComponentFormRef = (FevAtomicFieldPanelDataComponentFormRef) getFieldPanelDataComponent();
		if (atomicFieldPanelDataComponentFormRef.isDisplayingSelectionList()) {
			FevTopLevelDataEntryForm topLevelDataEntryForm = (FevTopLevelDataEntryForm) getAtomicField().getContainingDataEntryTopFormForm();
			FevDataEntryFormPanel topLevelDataEntryFormPanel = topLevelDataEntryForm.getDataEntryFormPanel();

			topLevelDataEntryFormPanel.disposeSubordinatePanel(referenceSelectionPage);
			atomicFieldPanelDataComponentFormRef.setDisplayingReferenceSelectionList(false);
			getFormRef().getContainingTopLevelDataEntryForm().getDataEntryFormPanel().invalidate();
		}
	}

	/**
	 * The form reference is passed as the atomic field for the shared input processing.
	 */
	protected int handleDataEntryStateInput(FevInputEvent inputEvent) {
		return processDataEntryStateInput(getFormRef(), inputEvent);
	}

	/**
	 * The display-selection input opens the selection page just as the button click does; every
	 * other input type goes to the base class.
	 */
	@Override
	protected int actualProcessDataEntryStateInput(FevAtomicField atomicField, FevInputEvent inputEvent) {
		// 60055: reference button input
		if (inputEvent.getInputType() == FevInputEvent.INPUT_DISPLAY_SELECTION) {
			return handleDataEntryStateButtonClick();
		}
		else {
			return super.actualProcessDataEntryStateInput(atomicField, inputEvent);
		}
	}
	
	public FevFormRefDataComponentData getFormRefDataComponentData() {
		return (FevFormRefDataComponentData) getFieldPanelDataComponentFormRef().getComponentData();
	}

	/**
	 * A click is rejected for references to a transaction. Otherwise it becomes a character hit in
	 * the text layout, and the cursor moves only if the hit lies inside the display length and
	 * maps to a data position before the end of the current text.
	 */
	protected int handleDataEntryStateClick(FevMouseEvent mouseEvent) {
		FevDBState dbState = getAtomicField().getDBState();
		
		if (getFormRef().getFormRefAncillaryData().isReferencingATransaction(dbState)) {
			return REJECT; // Do not accept changes to the reference if it is for a transaction.
		}
		else {
			FevPoint mousePoint = mouseEvent.getMousePoint();
			FevTextLayoutPane textLayoutPane = getFieldPanelDataComponentFormRef().getTextLayoutPane();
			TextHitInfo textHitInfo = textLayoutPane.getTextHitInfo(mousePoint);
			int cursorPosition = textHitInfo.getCharIndex();
			boolean onLastHalf = !textHitInfo.isLeadingEdge();
			FevFormRef formRef = getFormRef();
			// Display and data positions can differ, so the hit index is checked against the
			// display length and then converted with the reference code field's input
			// specification.
			int displayLength = formRef.getInputSpecificationOfReferenceCodeField().getDisplayDataLength(dbState); 
			if ((cursorPosition >= 0) && (cursorPosition < displayLength)) {
				int dataCursorPosition = formRef.getInputSpecificationOfReferenceCodeField().getDataPositionFromDisplayPosition(cursorPosition, dbState);
				FevStatefulText statefulText = formRef.getStatefulText();
				// Example: with text "AB12" (length 4), a hit that maps to data position 4 is
				// rejected, while a hit on the trailing half of data position 2 places the cursor
				// at 3.
				if (dataCursorPosition >= statefulText.length()) {
					return REJECT; //nothing to select
				}
				if (onLastHalf) {
					dataCursorPosition++;
				}
				statefulText = statefulText.getCopyWithUpdatedCursorPosition(dataCursorPosition);
				formRef.setValueFromStatefulText(statefulText);
				getFieldPanelDataComponentFormRef().enterDataEntryState();
				return ACCEPT; 
			}
			else {
				return REJECT;
			}
		}
	}

	/**
	 * Applies one input event to the field's text through a masked editor. On editor messages it
	 * plays the error sound, shows the messages and returns false without touching the field. On
	 * success it stores the text, relays out the component and marks the edit as started. It then
	 * sets the reference component's text to the reference block if the reference is complete, or
	 * to empty text in the reference font.
	 */
	protected boolean editDataAndSetField(FevAtomicField atomicField, FevInputEvent inputEvent) {
		FevFormRef formRef = (FevFormRef) getAtomicField();
		FevDBState dbState = formRef.getDBState();
		FevFormRefAncillaryData formRefAncillaryData = formRef.getFormRefAncillaryData();
		FevFormRefDataComponentData formRefDataComponentData = formRefAncillaryData.getFormRefDataComponentData();
		
		FevStatefulText statefulText = getAtomicField().getStatefulText();
		
		boolean newForm = getAtomicField().getContainingDataEntryTopFormForm().isNewForm();
		boolean editStarted = formRef.isEditStarted();
		
		// Applies only to an existing form whose field is unedited, with the cursor at 0 and a
		// non-empty referenced code. Example: with data length 6, a transformed code "ABC123" is
		// replaced by blank text and the edit marked started, while a 3-character code stays as
		// the text to edit.
		if (!newForm && !editStarted && statefulText.getEditState().getCursorPosition() == 0 && formRef.getCodeOfReferencedDataEntryForm() != null && formRef.getCodeOfReferencedDataEntryForm().length() > 0) {
			// If we are on the first keystroke after opening a form and the field was initialized with a non-blank value
			// The first keystroke should cause a transition from the initialized value to a null value.
			FevString transformedCodeOfReferencedDataEntryForm = formRefDataComponentData.getTransformedData(formRef.getCodeOfReferencedDataEntryForm());
			// The transformed code is paired with the form reference's field edit state, while the
			// blank replacement below reuses the edit state of the field's current text.
			statefulText = new FevStatefulText(transformedCodeOfReferencedDataEntryForm, formRef.getFieldEditState());
			
			if (statefulText.length() == formRefDataComponentData.getDataLength(dbState)) {
				statefulText = new FevStatefulText(FevString.EMPTY, getAtomicField().getStatefulText().getEditState());
				formRef.setEditStarted(true);
			}
		}
		
		FevEditSpec editSpec = atomicField.getEditSpec();
		if (!(editSpec instanceof FevMaskedEditSpec)) {
			Log.fatal("Expecting FevMaskedEditSpec. Found: %s", editSpec.getClassName());
		}
		FevMaskedEditSpec maskedEditSpec = (FevMaskedEditSpec) editSpec;
		FevMaskedTextEditor dataEntryEditor = new FevMaskedTextEditor(statefulText, maskedEditSpec);
		
		// The editor works on its own stateful text, so the field keeps its old value until
		// setValueFromStatefulText below.
		FevEditingMessages editingMessages = dataEntryEditor.handleInputEvent(inputEvent);
		
		// A null message set is treated the same as no messages, so the edit is applied.
		if (editingMessages != null && editingMessages.hasMessages()) {
			// if there is a problem exit without telling the atomicfield that there is a change.
			FevSound.playErrorSound();
			getFieldPanelDataComponent().getDataEntryTopFormPanel().displayEditingMessages(editingMessages);
			return false;
		}
		
		// Earlier editing messages are cleared only once this input has passed the editor.
		getFieldPanelDataComponent().getDataEntryTopFormPanel().displayEditingMessages(FevEditingMessages.NO_MESSAGE);
		FevStatefulText updatedStatefulText = dataEntryEditor.getStatefulText();
		atomicField.setValueFromStatefulText(updatedStatefulText);
		getFieldPanelDataComponent().relayoutComponent(updatedStatefulText, 0);
		// Set after every successful edit, so later keystrokes skip the first-keystroke blanking
		// above.
		formRef.setEditStarted(true);
		if (formRef.isComplete()) {
			FevTextBlock referenceTextBlock = formRef.getReferenceTextBlock();
			getAtomicField().getAtomicFieldPanel().getReferenceComponent().setTextBlock(referenceTextBlock);
		} 
		else {
			getAtomicField().getAtomicFieldPanel().getReferenceComponent().setTextBlock(new FevTextBlock(FevString.EMPTY, formRefAncillaryData.getReferenceComponentData().getComponentFont()));
		}
		return true;
	}

	/**
	 * Reports whether an input event would be accepted. For a reference to a transaction only
	 * INPUT_CLEAR passes, and it clears the data and repaints straight away. For other references
	 * the event is run through a throwaway masked editor, and the field is left unchanged.
	 */
	protected boolean checkInput(FevAtomicField atomicField, FevInputEvent inputEvent) {
		FevFormRef formRef = (FevFormRef) getAtomicField();
		FevDBState dbState = formRef.getDBState();
		FevFormRefAncillaryData formRefAncillaryData = formRef.getFormRefAncillaryData();
		FevFormRefDataComponentData formRefDataComponentData = formRefAncillaryData.getFormRefDataComponentData();
		
		FevStatefulText statefulText = getAtomicField().getStatefulText();
		
		boolean newForm = getAtomicField().getContainingDataEntryTopFormForm().isNewForm();
		boolean editStarted = formRef.isEditStarted();
		
		// Same first-keystroke preparation as editDataAndSetField, so the check sees the same
		// starting text the edit would. The edit-started flag is left to the edit, which then
		// prepares the same blank text.
		if (!newForm && !editStarted && statefulText.getEditState().getCursorPosition() == 0 && formRef.getCodeOfReferencedDataEntryForm() != null && formRef.getCodeOfReferencedDataEntryForm().length() > 0) {
			// If we are on the first keystroke after opening a form and the field was initialized with a non-blank value
			// The first keystroke should cause a transition from the initialized value to a null value.
			FevString transformedCodeOfReferencedDataEntryForm = formRefDataComponentData.getTransformedData(formRef.getCodeOfReferencedDataEntryForm());
			// Same first-keystroke preparation as editDataAndSetField, except the edit-started
			// flag is not set here; the prepared text is used only in the non-transaction branch.
			statefulText = new FevStatefulText(transformedCodeOfReferencedDataEntryForm, formRef.getFieldEditState());
			
			if (statefulText.length() == formRefDataComponentData.getDataLength(dbState)) {
				statefulText = new FevStatefulText(FevString.EMPTY, getAtomicField().getStatefulText().getEditState());
			}
		}	
		
		
		if (formRef.getFormRefAncillaryData().isReferencingATransaction(dbState)) {
			// 60014: enter input
			if (inputEvent.getInputType() == FevInputEvent.INPUT_CLEAR) {
				// Clear the reference and repaint the field.
				formRef.clearData();
				// The whole top-level panel's off-screen buffers are invalidated before the field
				// panel is repainted with the cleared value.
				formRef.getContainingTopLevelDataEntryForm().getDataEntryFormPanel().invalidateAllOffScreenBuffers();
				formRef.getAtomicFieldPanel().repaint();
				return true;
			}
			else {
				return false;
			}
		}
		else {
			FevEditSpec editSpec = atomicField.getEditSpec();
			if (!(editSpec instanceof FevMaskedEditSpec)) {
				Log.fatal("Expecting FevMaskedEditSpec. Found: %s", editSpec.getClassName());
			}
			FevMaskedEditSpec maskedEditSpec = (FevMaskedEditSpec) editSpec;
			// The editor's resulting text is discarded; only whether it produced messages decides
			// the result.
			FevMaskedTextEditor dataEntryEditor = new FevMaskedTextEditor(statefulText, maskedEditSpec);
			
			FevEditingMessages editingMessages = dataEntryEditor.handleInputEvent(inputEvent);
			return !editingMessages.hasMessages();
		}
	}


	/**
	 * Returns the next clerk state. While graphics editing has not ended, the parent master form
	 * set is hidden and the clerk waits. Once it has ended, the panel handles the reply, the set
	 * is shown again and the state becomes expanded.
	 */
	protected int handlePageGraphicsReply(FevPageGraphicsLocalRequest pageGraphicsLocalRequest) {
		FevMasterFormSet parentMasterFormSet = getFieldPanelDataComponentFormRef().getParentAtomicFieldPanel().getParentMasterFormPanel().getParentMasterFormSet();
		if (!pageGraphicsLocalRequest.isGraphicsEditingEnded()) {
			parentMasterFormSet.setVisible(false);
			return STATE_WAITING;
		}
		else {
			getFieldPanelDataComponentFormRef().handleReportGraphicsReply(pageGraphicsLocalRequest);
			parentMasterFormSet.setVisible(true);
			return STATE_EXPANDED;
		}
	}
	
}
