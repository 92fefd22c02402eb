package com.lanrevel.fev.fevforms;

import com.lanrevel.database.versionedlists.FevVersionListable;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevlist.FevListField;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.fevguicomponent.scrollbar.FevScrollBar;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.listpanel.FevListPanel;
import com.lanrevel.fevgdi.formpanel.FevExportPanel;
import com.lanrevel.fevgdi.formpanel.FevMasterFormPanel;
import com.lanrevel.fevgdi.formpanel.FevMasterMainFormPanel;
import com.lanrevel.fevgdi.formpanel.FevMasterSubFormPanel;
import com.lanrevel.fevgdi.formpanel.FevReportPanel;
import com.lanrevel.fevgdi.formset.FevMasterFormSet;
import com.lanrevel.fevgdi.formset.FevReportSet;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.translation.FevTranslatable;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessage;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.text.editingmessages.FevIDEditingMessage;
import com.lanrevel.text.editingmessages.FevTextEditingMessage;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class FevMasterForm extends com.lanrevel.fev.fevforms.FevForm implements FevVersionListable, FevTranslatable {

	private FevMasterFormPanel masterFormPanel;
	private FevReportPanel reportPanel;
	private FevExportPanel exportPanel;

	/**
	 * Checks the label in order: empty, then the form-wide cap of 700 fields, then a clash with
	 * another field. Label errors are stored in the field's instance properties with error ID 100,
	 * so a later pass that finds no clash can remove them.
	 */
	public FevEditingMessages checkValidityOfLabelForNewFieldAndPutMessageIntoFieldInstanceProperties(FevField labelField, FevString label) {

		// Clear previous conflicting error message, if any, since it may no longer be
		// true.

		if (labelField != null) {
			labelField.clearEditingMessage("conflicting label");
		}

		if (label.length() == 0) {
			FevEditingMessage editingMessage = new FevIDEditingMessage(getMessageLayoutID(), "NoLabel");
			editingMessage.setErrorMessageID(100);
			FevEditingMessages editingMessages = new FevEditingMessages();
			editingMessages = editingMessages.addEditingMessage(editingMessage);
			labelField.putEditingMessagesIntoInstanceProperties(editingMessages);
			return editingMessages;
		}

		FevEditingMessages editingMessages = labelField.getEditingMessagesFromInstanceProperties();

		// Remove any message with message ID 101; only errors are put back below.
		editingMessages = editingMessages.getCopyWithMessageRemoved(101);

		// Existing messages are dropped and put back only when they hold an error, so non-error
		// messages do not survive validation.
		labelField.clearEditingMessages();

		// The instance messages above may not be an error. Should only set them if there
		// is an error.
		if (editingMessages.hasError()) {
			labelField.putEditingMessagesIntoInstanceProperties(editingMessages);
		}

		// This result is returned without being stored in the field, unlike the empty-label and
		// conflict results.
		if (fieldList.size() >= 700) {
			return new FevEditingMessages(getMessageLayoutID(), "ExceedsMaxNumberFields");
		}

		// labelField is skipped in the comparison, so re-checking a field's own unchanged label
		// does not report a clash with itself.
		if (isLabelConflicting(labelField, label))
		{ // Label does conflict
			FevString conflictingLabel = getConflictingLabel(labelField, label);

			HashMap<FevString, FevString> map = new HashMap<>();
			map.put(new FevString("~field name~"), label);

			map.put(new FevString("~other field name~"), conflictingLabel);

			// The conflicting field may be voided or not. Use the appropriate message.

			FevString conflictingLabelMessageText = null;
			// Voided fields stay in fieldList and keep their labels reserved, so a clash may be
			// with a voided field.
			FevField conflictingLabelField = getPossiblyNullOrVoidedFieldFromForm(conflictingLabel);

			if (conflictingLabelField == null) {
				Log.fatal("Expecting to find field (%s) in master form (%s). Did not find it.", conflictingLabel,
						getFormType());
			}

			if (conflictingLabelField.isVoided()) {
				// Use special message with "void" in it, so that the user can know what's up.
				conflictingLabelMessageText = FevLayoutScriptManager.getMessageTextWithProxiesReplacedImmediately(getMessageLayoutID(), "Conflicting LabelVoided", map);
			} else {
				conflictingLabelMessageText = FevLayoutScriptManager.getMessageTextWithProxiesReplacedImmediately(getMessageLayoutID(), "conflicting label", map);
			}

			FevEditingMessages conflictingEditingMessages = new FevEditingMessages();
			FevEditingMessage editingMessage = new FevTextEditingMessage(conflictingLabelMessageText);

			// ID 100 matches the removal below, which clears this message once the label no longer
			// clashes.
			editingMessage.setErrorMessageID(100);

			conflictingEditingMessages = conflictingEditingMessages.addEditingMessage(editingMessage);
			labelField.putEditingMessagesIntoInstanceProperties(conflictingEditingMessages);

			return conflictingEditingMessages;
		}

		// Did not conflict. Remove inapplicable previous conflict messages, keeping
		// the rest only if it holds an error.

		FevEditingMessages remainingEditingMessages = labelField.getEditingMessagesFromInstanceProperties();
		// Only ID 100 is removed here, so other stored errors are kept.
		remainingEditingMessages = remainingEditingMessages
				.getCopyWithMessageRemoved(100);

		labelField.clearEditingMessages();
		if (remainingEditingMessages.hasError()) {
			labelField.putEditingMessagesIntoInstanceProperties(remainingEditingMessages);
		}

		// Does not conflict.
		return FevEditingMessages.NO_MESSAGE;
	}

	/**
	 * Uses humanEquals rather than exact equality. With a null labelField, every field in the form
	 * is compared.
	 */
	public boolean isLabelConflicting(FevField labelField, FevString label) {

		for (FevField field : fieldList) {
			if (labelField != null && field.equals(labelField)) {
				continue; // Cannot conflict with itself.
			}

			FevString fieldLabel = field.getLabel();
			if (fieldLabel.humanEquals(label)) {
				return true; // Compared in human terms.
			}
		}

		return false;
	}

	/**
	 * Returns the other field's own label text, which may differ in spelling from the label passed
	 * in. Returns null when isLabelConflicting would return false.
	 */
	public FevString getConflictingLabel(FevField labelField, FevString label) {

		for (FevField field : fieldList) {
			if (labelField != null && field.equals(labelField)) {
				continue; // Cannot conflict with itself.
			}

			FevString fieldLabel = field.getLabel();
			if (fieldLabel.humanEquals(label)) {
				return fieldLabel;
			}
		}
		return null;
	}

	public int getNumberListFieldsNotCountingPostings() {

		int numberListFields = 0;

		for (FevField field : fieldList) {
			if (field.isListField()) {
				// The postings field is a list field but is not counted. The position method below
				// excludes it the same way.
				if (!field.getLabel().equals(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_POSTINGS)) {
					numberListFields++; // Do not count phantom postings field.
				}
			}
		}

		return numberListFields;
	}

	// Returns the 1-based position of the list field among the list fields,
	// not counting the postings field.
	public int getNumberOfListFieldNotCountingPostings(FevListField listField) {

		int listFieldNumber = 0;

		for (FevField field : fieldList) {
			if (field.isListField()) {
				if (!field.getLabel().equals(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_POSTINGS)) {
					listFieldNumber++;
					// Fields are matched by index in the form, not by object identity.
					if (field.getIndexInForm() == listField.getIndexInForm()) {
						return listFieldNumber;
					}
				}
			}
		}

		Log.fatal("List field (%s) not found in form %s", listField.getLabel(), getFormType());
		return -1;
	}

	// Marks both navigation indices of every unfocusable field with -3.
	public void setTabNavigationForUnfocusableFields() {

		for (FevField field : fieldList) {
			if (!field.isFocusable()) {
				field.getFieldAncillaryData().setNextFocusFieldIndex(-3);
				field.getFieldAncillaryData().setPreviousFocusFieldIndex(-3);
			}
		}
	}

	public void dumpTabNavigation() {

		Log.infoInterest("FOCUSABLE FIELDS for %s", this.getFormType());
		Log.infoInterest("        First focus field; %d(%s)", this.getFirstFocusFieldIndex(),
				this.getFieldFromForm(this.getFirstFocusFieldIndex()).getLabel());

		for (FevField field : this.fieldList) {
			if (field.isFocusable()) {
				Log.infoInterest("        (%d)%s  %d  %d", this.getIndexOfFieldFromForm(field.getLabel()), field.getLabel(),
						field.getPreviousFocusFieldIndex(), field.getNextFocusFieldIndex());
			}
		}

		Log.infoInterest("NON-FOCUSABLE FIELDS for %s", this.getFormType());
		for (FevField field : this.fieldList) {
			if (!field.isFocusable()) {
				Log.infoInterest("        (%d)%s  %d  %d", this.getIndexOfFieldFromForm(field.getLabel()), field.getLabel(),
						field.getPreviousFocusFieldIndex(), field.getNextFocusFieldIndex());
			}
		}
	}

	public boolean hasValidTabOrdering() {
		return hasValidTabOrdering(false);
	}

	// This method returns true if the next/previous "tab" navigation is a valid
	// chain for the form's fields. If just one field is focusable and it points to
	// itself, that will return a true condition.
	public boolean hasValidTabOrdering(boolean printReport) {
		ArrayList<FevField> fieldsInTabOrdering;
		FevField nextField;

		//// Case 1: all fields are voided

		boolean allFieldsAreVoid = true;

		for (FevField field : fieldList) {
			if (!field.isVoided()) {
				allFieldsAreVoid = false;
				break;
			}
		}
		if (allFieldsAreVoid) {
			return true; // There will be no navigation at all. Bypass rest of method.
		}

		//// Case 2: firstIndex == -1: accept only if no focusable field navigates to
		//// another field

		int firstFieldIndex = getFirstFocusFieldIndex(); // Note -1 is a flag.

		// A first focus index of -1 means no chain is set. That is valid only if every focusable
		// field points to itself in both directions.
		if (firstFieldIndex == -1) {
			for (FevField field : fieldList) {
				if (field.isFocusable() && ((field.getNextFocusFieldIndex() != field.getIndexInForm())
						|| (field.getPreviousFocusFieldIndex() != field.getIndexInForm()))) {

					if (printReport) {
						Log.fatal(
								"Invalid Tab Order: First field index is FOCUS_INDEX_NOT_SET - but there is a focusable field (%s) "
										+ "that has navigation to another field ",
								field.getLabel());
					}
					return false;
				}
			}
			return true;
		}

		//// Case 3: first index not in range of fields
		if (firstFieldIndex < 0 || firstFieldIndex >= fieldList.size()) {

			if (printReport) {
				Log.fatal("Invalid Tab Order: First field index (%d) out of range [0,%d]", firstFieldIndex, fieldList.size() - 1);
			}
			return false;
		}

		//// Separate the unfocusable fields from the candidates for the tab chain.

		ArrayList<FevField> candidateFieldsInTabOrdering = new ArrayList<>();
		ArrayList<FevField> unfocusableFields = new ArrayList<>();

		for (FevField field : fieldList) {
			if (!field.isFocusable()) {
				unfocusableFields.add(field);
				continue;
			}
			// A focusable field marked -3 both ways, as setTabNavigationForUnfocusableFields does,
			// is treated as unfocusable here.
			if ((field.getNextFocusFieldIndex() == -3) &&

					(field.getPreviousFocusFieldIndex() == -3)) {
				unfocusableFields.add(field);
			} else {
				candidateFieldsInTabOrdering.add(field);
			}
		}

		fieldsInTabOrdering = new ArrayList<>();

		// Fields whose next index is themselves are left out. If no candidate remains, there is no
		// chain to follow.
		for (FevField candidateFieldInTabOrdering : candidateFieldsInTabOrdering) {
			boolean selfIsNext = (candidateFieldInTabOrdering.getNextFocusFieldIndex() == candidateFieldInTabOrdering.getIndexInForm());
			boolean selfIsPrevious = (candidateFieldInTabOrdering.getPreviousFocusFieldIndex() == candidateFieldInTabOrdering.getIndexInForm());
			if (!selfIsNext)
			{
				fieldsInTabOrdering.add(candidateFieldInTabOrdering);
			}
		}
		if (fieldsInTabOrdering.size() == 0) {
			return true; // no focusable fields or possible focusable fields. Nothing tests.
		}

		// Test first field. If it is no longer focusable, detach it and use its next
		// field as the first focus.

		int previousIndex = firstFieldIndex;
		FevField firstField = getFieldFromForm(firstFieldIndex);

		// This validator changes the form as well as checking it. If the first focus field is no
		// longer focusable, it is detached from the tab chain and its old next field becomes the
		// first focus. If that index is negative, it is stored as the first focus index and the
		// ordering counts as valid.
		if (!firstField.isFocusable()) {
			int updatedFirstFieldIndex = firstField.getNextFocusFieldIndex();
			detachFieldFromTabOrdering(firstField);

			firstFieldIndex = updatedFirstFieldIndex;
			previousIndex = updatedFirstFieldIndex; // First and previous match.

			if (firstFieldIndex < 0) {
				getFormAncillaryData().setFirstFocusFieldIndex(firstFieldIndex);
				return true;
			}

			firstField = getFieldFromForm(firstFieldIndex);
			setFirstFocus(firstField); // Set new first focus field now that old field has been de-linked.
		}

		// Follow the chain
		FevField previousField = firstField;
		fieldsInTabOrdering = new ArrayList<FevField>();
		fieldsInTabOrdering.add(firstField);

		int nextIndex;
		while (true) {
			nextIndex = previousField.getNextFocusFieldIndex();
			// A field whose next index is itself ends the chain. A form with one focusable field
			// pointing to itself is therefore valid.
			if (nextIndex == previousField.getIndexInForm()) {
				break; // End of chain.
			}
			if (nextIndex < 0 || nextIndex >= fieldList.size()) {

				if (printReport) {
					Log.fatal("Invalid Tab Order: Next Field index (%d) of field: %s out of range [0,%d]", nextIndex, previousField.getLabel(),
							fieldList.size() - 1);
				}
				return false;
			}

			nextField = getFieldFromForm(nextIndex);
			if (nextField == null) {

				if (printReport) {
					Log.fatal("Invalid Tab Order: Next Field index (%d) of field: %s points to null field", nextIndex, previousField.getLabel());
				}
				return false;
			}

			if (unfocusableFields.indexOf(nextField) > 0)
			{

				if (printReport) {
					Log.fatal("Invalid Tab Order: Next Field index (%d) of field: %s points to unfocusable field (%s)", nextIndex,
							previousField.getLabel(), nextField.getLabel());
				}
				return false;
			}

			if (fieldsInTabOrdering.indexOf(nextField) > 0)
			{

				if (printReport) {
					Log.fatal("Invalid Tab Order: Next Field index (%d) of field: %s points to field already in tab order(%s))", nextIndex, previousField.getLabel(),
							nextField.getLabel());
				}
				return false;
			}
			fieldsInTabOrdering.add(nextField);

			int nextPrevious = nextField.getPreviousFocusFieldIndex();
			// Each link must be two-way. The next field's previous index must equal the index of
			// the field that led to it.
			if (nextPrevious != previousIndex) {

				if (printReport) {
					Log.fatal("Invalid Tab Order: Next Field previous index (%d) of field: %s is not previous field index %d (%s)", nextIndex, nextField.getLabel(),
							previousIndex, previousField.getLabel());
				}
				return false;
			}

			int nextNextIndex = nextField.getNextFocusFieldIndex();
			// The chain is circular. It closes when the next field's next index points back to the
			// first field, and then the first field's previous index must be that last field. For
			// example, with 2 -> 5 -> 7 -> 2, field 2 must have previous index 7.
			if (nextNextIndex != firstFieldIndex) {
				previousField = nextField;
				previousIndex = nextIndex;
			} else {
				if (firstField.getPreviousFocusFieldIndex() != nextIndex) {

					if (printReport) {
						Log.fatal("Invalid Tab Order: First Field previous index (%d) of field: %s is not previous field index %d (%s)",
								firstField.getPreviousFocusFieldIndex(), firstField.getLabel(), nextIndex, nextField.getLabel());
					}
					return false;
				} // First field matches
				break; // good, loop done
			}
		}

		// Every field must be either unfocusable, in the tab order, or pointing to itself.
		int previousFieldIndex;
		// Final sweep: every field must be unfocusable, in the chain, or have its next index
		// pointing to itself.
		for (FevField field : fieldList) {
			nextIndex = field.getNextFocusFieldIndex();
			previousFieldIndex = field.getIndexInForm();
			boolean inUnfocusableLIst = (unfocusableFields.indexOf(field) >= 0);
			boolean inTabOrderList = (fieldsInTabOrdering.indexOf(field) >= 0);

			if (inUnfocusableLIst && inTabOrderList) {

				if (printReport) {
					Log.fatal("Invalid Tab Order: Field %s is uhfocusable but in tab order", field.getLabel());
				}
				return false;
			}

			if (!inUnfocusableLIst && !inTabOrderList) {
				if (nextIndex != previousFieldIndex) {

					if (printReport) {
						Log.fatal("Invalid Tab Order: Field %s is neither unfocusable or in tab order nor pointing to self", field.getLabel());
					}
					return false;
				}
			}

		}

		if (printReport) {
			Log.infoInterest("Master form %s has a valid tab ordering", getFormType());

		}

		return true;
	}

	/**
	 * Collects messages depth-first. Each list field's messages come before those of its member
	 * master form, which is walked recursively.
	 */
	public FevEditingMessages getFormAndFieldEditingMessages() {

		FevEditingMessages accumulatedFieldEditingMessages = new FevEditingMessages();
		FevEditingMessages subFormEditingMessages;
		FevEditingMessages fieldEditingMessages;

		for (FevField field : this.getFieldList()) {
			fieldEditingMessages = field.getEditingMessagesFromInstanceProperties();
			accumulatedFieldEditingMessages = accumulatedFieldEditingMessages.addEditingMessages(fieldEditingMessages);
			if (field.isListField()) {
				subFormEditingMessages = this.getSubFormEditingMessages((FevListField) field);
				accumulatedFieldEditingMessages = accumulatedFieldEditingMessages.addEditingMessages(subFormEditingMessages);
			}
		}

		return accumulatedFieldEditingMessages;
	}

	private FevEditingMessages getSubFormEditingMessages(FevListField listField) {

		FevMasterForm memberMasterForm = listField.getMemberMasterForm(false);
		return memberMasterForm.getFormAndFieldEditingMessages();
	}

	public void setPanelSize(FevDimension size) {
		getFormAncillaryData().setSize(size);
	}

	public FevDimension getPanelSize() {
		return getFormAncillaryData().getSize();
	}

	// NOTE: Self needs not be main form. For a sub form panel, the main form panel
	// of the parent form is returned.
	public FevMasterMainFormPanel getMasterMainFormPanel() {
		
		if (masterFormPanel == null) {

			return null;
		}

		if (masterFormPanel instanceof FevMasterSubFormPanel) {
			FevMasterSubFormPanel masterSubFormPanel = (FevMasterSubFormPanel) masterFormPanel;
			FevMasterForm masterForm = masterSubFormPanel.getParentListPanel().getMasterForm();
			return masterForm.getMasterMainFormPanel();
		} else if (!(masterFormPanel instanceof FevMasterMainFormPanel)) {
			Log.fatal("Expecting FevMasterMainFormPanel. Found %s", masterFormPanel.getClass());
		}

		return (FevMasterMainFormPanel) masterFormPanel;
	}

	public FevMasterSubFormPanel getMasterSubFormPanel() {

		if (!(masterFormPanel instanceof FevMasterSubFormPanel)) {
			Log.fatal("Expecting FevMasterSubFormPanel. Found %s", masterFormPanel.getClass());
		}

		return (FevMasterSubFormPanel) masterFormPanel;
	}

	public FevMasterFormPanel getMasterFormPanel() {

		if (masterFormPanel == null) {
			Log.fatal("Expecting to find master form panel, found null");
		}

		return masterFormPanel;
	}

	public boolean hasMasterFormPanel() {

		return (masterFormPanel != null);
	}

	public FevReportPanel getReportPanel() {

		if (reportPanel == null) {
			Log.fatal("Expecting to find report panel, found null");
		}
		return reportPanel;
	}

	public FevExportPanel getExportPanel() {
		if (exportPanel == null) {
			Log.fatal("Expecting to find export panel, found null");
		}

		return exportPanel;
	}

	public FevMasterFormPanel getPossiblyNullMasterFormPanel() {

		return masterFormPanel;
	}

	/**
	 * After this call, hasMasterFormPanel returns false and getMasterFormPanel logs a fatal error.
	 */
	public void removeReferenceToMasterFormPanel() {

		masterFormPanel = null;
	}

	public void createMasterFormPanel(FevClerkedPanel fevGDIParentClerked, boolean inEditMode) {

		FevField fevField;
		FevFieldPanel fieldPanel; // Null for sub form
		
		// Kind 3 builds a sub form panel under a list panel. Report, export and currency exchange
		// kinds cannot have a master form panel. Every other kind needs a master form set as
		// parent.
		if (getMasterFormKind() == 3) {

			if (!(fevGDIParentClerked instanceof FevListPanel)) {
				Log.fatal("Expecting FevListPanel. Found %s", fevGDIParentClerked.getClassName());
			}
			FevListPanel parentListPanel = (FevListPanel) fevGDIParentClerked;
			masterFormPanel = new FevMasterSubFormPanel(parentListPanel, this);
		} else if (getMasterFormKind() == 5) {
			Log.fatal("Cannot create a master form panel for a report master form");
		} else if (getMasterFormKind() == 8) {
			Log.fatal("Cannot create a master form panel for an export master form");
		} else if (getMasterFormKind() == 6) {
			Log.fatal("Cannot create a master form panel for a currency exchange master form");
		} else {
			if (!(fevGDIParentClerked instanceof FevMasterFormSet)) {
				Log.fatal("Expecting FevMasterFormSet. Found %s", fevGDIParentClerked.getClass());
			}
			FevMasterFormSet parentMasterFormSet = (FevMasterFormSet) fevGDIParentClerked;
			masterFormPanel = new FevMasterMainFormPanel(parentMasterFormSet, this);
		}

		masterFormPanel.setEditMode(inEditMode); // This is necessary early on so that hiding fields has accurate data.

		for (Iterator<FevField> iterator = fieldList.iterator(); iterator.hasNext();) {
			fevField = iterator.next();
			// Hidden and voided fields get no panel. createFieldPanel may also return null, and
			// that field is then skipped.
			if (!isHidden(inEditMode, fevField)) {
				if (!fevField.isVoided())
				{
					fieldPanel = fevField.createFieldPanel(masterFormPanel);

					if (fieldPanel != null) {
						masterFormPanel.addFieldPanel(fieldPanel);
					}
				}
			}
		}
		// initialize runs only after all field panels have been added.
		masterFormPanel.initialize();

		// The whole office is repainted so the new panel appears.
		FevLocalMain.getLocalMain().getFevOffice().repaint();
	}

	public FevReportPanel createReportPanel(FevClerkedPanel fevGDIParentClerked, boolean inEditMode) {

		if (getMasterFormKind() != 5) {
			Log.fatal("Cannot create a report panel from a master form of kind %d", getMasterFormKind());
		}

		if (!(fevGDIParentClerked instanceof FevReportSet)) {
			Log.fatal("Expecting FevReportSet. Found %s", fevGDIParentClerked.getClassName());
		}
		FevReportSet parentReportSet = (FevReportSet) fevGDIParentClerked;

		reportPanel = new FevReportPanel(parentReportSet, this);

		reportPanel.setEditMode(inEditMode);

		reportPanel.initialize();

		// The parse context is built from this form and its database state. It is attached after
		// initialize has run.
		FevParseContext parseContext = new FevParseContext(this, getDBState());

		reportPanel.setParseContext(parseContext);

		reportPanel.getNumberVisibleLines();

		FevScrollBar scrollBar = reportPanel.getScrollBar();
		scrollBar.repaint();

		FevLocalMain.getLocalMain().getFevOffice().repaint();

		return reportPanel;
	}

	public void removeReportPanel() {
		reportPanel = null;
	}

	public int getNumberLayoutLinesOnExportPanel() {

		// Needs exportPanel to be set. The result is the panel height in nominal characters less
		// 20 lines; for example, a height of 60 gives 40.
		return exportPanel.getSizeInNominalCharacters().getHeight() - 20;
	}	

}
