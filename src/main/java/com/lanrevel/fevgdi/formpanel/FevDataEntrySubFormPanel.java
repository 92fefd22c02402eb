/*
 * Shows one sub form of a list field as a panel at the origin inside that field's list panel,
 * driven by a FevDataEntrySubFormPanelClerk. Voided and copy-of-posted status come from the sub
 * form's containing top form. The panel's size comes from the sub form's ancillary size. Entering
 * the display state sets the background colour; entering data entry clears it and puts field panel
 * clerks into the no-focus data entry state. Painting draws the master form's page graphics for
 * this sub form's position in its list.
 */
package com.lanrevel.fevgdi.formpanel;

import com.lanrevel.fev.fevforms.FevDataEntrySubForm;
import com.lanrevel.fev.fevforms.FevDataEntryTopForm;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.fevlist.FevListField;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.formpanel.FevDataEntrySubFormPanelClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.listpanel.FevListPanel;
import com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.listpanel.FevSubFormContainer;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.pagegraphics.FevPageGraphics;
import com.lanrevel.util.Log;

public class FevDataEntrySubFormPanel extends FevDataEntryFormPanel {
	

	public FevDataEntrySubFormPanel(FevClerkedPanel parentClerkedPanel, FevDataEntrySubForm dataEntrySubForm) {

		super(parentClerkedPanel, dataEntrySubForm);

		setPosition(0, 0);
	
		FevDataEntrySubFormPanelClerk dataEntrySubPanelFormClerk = new FevDataEntrySubFormPanelClerk(this);
		setFevClerk(dataEntrySubPanelFormClerk);

		setVisible(true);
	}


	public FevDataEntrySubForm getDataEntrySubForm() {
		FevForm form = getForm();
		if (!(form instanceof FevDataEntrySubForm)) {
			Log.fatal("Expecting FevDataEntryForm. Found %s ", form.getClass());
		}
		return (FevDataEntrySubForm) form;
	}

	/**
	 * The list panel is the field panel of the sub form's parent list field.
	 */
	public FevListPanel getContainingListPanel() {

		FevFieldPanel fieldPanel = getDataEntrySubForm().getParentListField().getFieldPanel();

		if (!(fieldPanel instanceof FevListPanel)) {
			Log.fatal("Expecting FevListPanel. Found: %s", fieldPanel.getClassName());
		}
		return (FevListPanel) fieldPanel;
	}

	/**
	 * Locking hides the add/delete panel of the container that holds this sub form, found by the
	 * sub form's member index; unlocking shows it again.
	 */
	public void lock(boolean lockForm) {

		FevDataEntrySubForm dataEntrySubForm = getDataEntrySubForm();
		int memberIndex = dataEntrySubForm.getMemberIndex();

		FevSubFormContainer subFormContainer = getContainingListPanel().getListPanelViewPort().getSubFormContainerTower().getSubFormContainer(memberIndex);
		subFormContainer.setAddDeletePanelVisibility(!lockForm);
	}

	public FevDataEntryTopForm getDataEntryTopForm() {
		return getDataEntrySubForm().getContainingDataEntryTopFormForm();
	}

	/**
	 * Returns the same form as getDataEntrySubForm, with a null check for callers that need a
	 * non-null form.
	 */
	public FevDataEntrySubForm getNonNullDataEntrySubForm() {

		FevDataEntrySubForm dataEntrySubForm = getDataEntrySubForm();
		if (dataEntrySubForm == null) {

			Log.fatal("Expecting a non-null fevForm, got a null one for fevForm panel: %s", this);
		}
		return dataEntrySubForm;
	}

	@Override
	public boolean isCopyOfPostedForm() {
		return getDataEntryTopForm().isCopyOfPostedForm();
	}
	
	@Override
	public boolean isTopLevelFormVoided() {
		return getDataEntryTopForm().isVoided();
	}
	
	/**
	 * Size comes from the sub form's own ancillary data.
	 */
	@Override
	public FevDimension getAncillarySize() {
		return getNonNullDataEntrySubForm().getAncillarySize();
	}
	
	@Override	
	public void highlight(boolean highlight) {

		this.highlighted = highlight;

		if (glassPane != null) {
			if (highlight) {
				glassPane.setBorderStrokeVisibility(true);
			} else {
				glassPane.setBorderStrokeVisibility(false);
			}
		}
	}
	/**
	 * A copy of the original gets the form copy colour; any other sub form gets the display
	 * colour.
	 */
	@Override
	public void enterDisplayState(int previousMachineState) {

		if (isCopyOfOriginal()) {
			setBackgroundColor(FevColor.getFormCopyColor());
		} else {
			setBackgroundColor(FevColor.getFormDisplayColor());
		}
	}
	/**
	 * The background is cleared. Field clerks are reset to no-focus data entry only when the
	 * previous state was display.
	 */
	@Override
	public void enterDataEntryState(int previousMachineState) {
		
		setBackgroundColor(null);
		
		if (previousMachineState == FevClerk.STATE_DISPLAY) {

			for (FevFieldPanel fieldPanel : fieldPanels) {
				fieldPanel.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DATA_ENTRY_NO_FOCUS);
			}
		}
	}
	
	/**
	 * Unlike enterDataEntryState, resets every field clerk whatever the previous state was.
	 */
	public void enterDataEntryNoFocusState(int previousMachineState)
	{
		setBackgroundColor(null);
		
		for (FevFieldPanel fieldPanel : fieldPanels) {
			fieldPanel.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DATA_ENTRY_NO_FOCUS);
		}
	}
	
	@Override
	public void enterEditState(int previousMachineState) {
		Log.fatal("FevDataEntrySubFormPanel should never enter edit state");
	}
	public boolean isShowPaperClip() {
		return false;
	}
	public boolean isCopyOfOriginal() {
		return copyOfOriginal;
	}
	public void setCopyOfOriginal(boolean copyOfOriginal) {
		this.copyOfOriginal = copyOfOriginal;
	}
	/**
	 * Clears the sub form's link back to this panel.
	 */
	@Override
	protected void removeReferences() {

		// Clear the sub form's reference to its FevDataEntryFormPanel
		getDataEntrySubForm().removeReferenceToDataEntryFormPanel();
	}
	
	/**
	 * Nothing is drawn when the master form has no page graphics. Otherwise the sub form's index
	 * within its list field is passed, so the graphics are painted for that row.
	 */
	@Override
	protected void paintFormPanel(FevG2D g2D) {
		FevPageGraphics pageGraphics = getDataEntrySubForm().getMasterForm().getPageGraphicsFromInstanceProperties();
		
		if (pageGraphics != null)  {
			FevListField containingListField = getDataEntrySubForm().getParentListField();
			int indexInList = containingListField.getFormIndex(getDataEntrySubForm());
			pageGraphics.paintGraphics(getSize(), g2D, indexInList);
		} 
	}
}
