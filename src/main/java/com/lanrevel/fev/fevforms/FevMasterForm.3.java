package com.lanrevel.fev.fevforms;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.request.central.FevMasterFormInfo;
import com.lanrevel.database.versionedlists.FevReferenceLocation;
import com.lanrevel.database.versionedlists.FevVersionListable;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.FevFormAncillaryData;
import com.lanrevel.fev.ancillary.atomicfielddata.FevDescriptionAncillaryData;
import com.lanrevel.fev.ancillary.component.FevLabelComponentData;
import com.lanrevel.fev.ancillary.component.data.FevDescriptionDataComponentData;
import com.lanrevel.fev.fevatomic.fevaction.FevActionField;
import com.lanrevel.fev.fevatomic.fevexpression.FevFieldProcedureField;
import com.lanrevel.fev.fevatomic.reference.FevFormRef;
import com.lanrevel.fev.fevatomic.reference.FevReferencing;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fev.fevatomic.text.FevTransactionType;
import com.lanrevel.fev.feviterator.FevMasterFormInfoIterator;
import com.lanrevel.fev.fevlist.FevListField;
import com.lanrevel.fev.type.FevType;
import com.lanrevel.fev.type.FevTypeParameterMasterFormSpec;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.translation.FevTranslatable;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevmain.FevMain;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Comparator;

public class FevMasterForm extends FevForm implements FevVersionListable, FevTranslatable {

	// Purpose:
	//		This field holds the type of the form and along with the db date (version),
	//		uniquely identifies the master form in Formever.
	private FevString formType;

	// Purpose:
	//		This holds references about the database state of this master form. It must
	//		include the database version of the master form.
	// Requirements:
	//		- It holds the database state of this master form.
	//		- The database version can be cache in this dbState as well.
	private FevDBState dbState;

	// Purpose:
	//		This denotes what kind of master form this is. There are several breakups for
	//		the master form kinds. These breakdowns are the reason this information is
	//		included.
	private int masterFormKind = -2;

	public boolean isFormNameLocked(FevLocale locale) {
		// Allowed only outside central execution. The form name field must be a description, and
		// anything else is fatal.
		if (FevMain.getFevMain().isCentralExecution())
			Log.fatal("setFormName(formName) can only be called on Formever Local");

		FevField formNameField = getFieldFromForm(FevFormAndFieldCharacteristics.FORM_NAME_LABEL);

		if (!formNameField.isDescription())
			Log.fatal("Expecting form name to be a description field. Found: %s", formNameField.getClass());

		FevDescription formNameDescriptionField = (FevDescription) formNameField;
		return formNameDescriptionField.isLocked(locale);
	}

	public void setFormTypeFromFormName(FevString formName) {
		// Only a new master form may take its type from its name. For stored forms, the form type
		// together with the version identifies the form.
		if (!isNewMasterForm())
			Log.fatal("Attempt to set form type from form name in an edited master form. Form Name: %s", formName);

		FevString formType = FevLocalMain.getLocalMain().getUniqueFormType(formName);
		setFormType(formType);
	}

	@Override
	public int getTypeConstant() {
		return typeConstant;
	}

	@Override
	public FevType getType() {
		return new FevType(typeConstant, getMasterFormSpec());
	}

	public FevTypeParameterMasterFormSpec getMasterFormSpec() {
		return new FevTypeParameterMasterFormSpec(formType, dbState);
	}

	/**
	 * Uses the text for the current locale. The overload below reads the data string for the given
	 * locale, and both treat a missing or non-description name field as fatal.
	 */
	public FevString getFormName() {
		FevField formNameField = getPossiblyNullFieldFromForm(FevFormAndFieldCharacteristics.FORM_NAME_LABEL);

		if (formNameField == null)
			Log.fatal("Form name field not found in master form: %s(%s)", getFormType(), getDBState());

		if (! (formNameField instanceof FevDescription))
			Log.fatal("Expecting FevDescription for form name field in %s(%s), found: %s", getFormType(), getDBState(), formNameField.getClass());

		FevDescription formNameDescription = (FevDescription) formNameField;

		return formNameDescription.getStatefulTextForCurrentLocale().getText();
	}

	public FevString getFormName(FevLocale locale) {
		FevField formNameField = getPossiblyNullFieldFromForm(FevFormAndFieldCharacteristics.FORM_NAME_LABEL);

		if (formNameField == null)
			Log.fatal("Form name field not found in master form: %s(%s)", getFormType(), getDBState());

		if (! (formNameField instanceof FevDescription))
			Log.fatal("Expecting FevDescription for form name field in %s(%s), found: %s", getFormType(), getDBState(), formNameField.getClass());

		FevDescription formNameDescription = (FevDescription) formNameField;

		return formNameDescription.getDataString(locale);
	}

	public static FevMasterFormComparator getMasterFormComparator() {
		return new FevMasterFormComparator();
	}

	/**
	 * Sorts by ascending database version. Version -1 marks a form not yet stored, and it sorts
	 * after every stored form. Comparing two unstored forms is fatal.
	 */
	private static class FevMasterFormComparator implements Comparator<FevMasterForm> {
		@Override
		public int compare(FevMasterForm firstMasterForm, FevMasterForm secondMasterForm) {
			long firstVersion = firstMasterForm.getDBState().getDBVersion();
			long secondVersion = secondMasterForm.getDBState().getDBVersion();

			if (firstVersion == -1L && secondVersion == -1L)
				Log.fatal("Comparing two new forms. i.e. both have version -1.");

			if (firstVersion == -1L)
				return 1;
			if (secondVersion == -1L)
				return -1;

			if (firstVersion < secondVersion)
				return -1;

			if (firstVersion > secondVersion)
				return 1;

			return 0;
		}
	}

	/**
	 * True when another unvoided, non-informational form ref, with a different index, points to
	 * the same form type. The ref being tested is skipped by its index.
	 */
	public boolean isPartOfReferenceORGroup(FevFormRef formRefToBeTested) {
		int indexOfFormRefToBeTested = formRefToBeTested.getIndexInForm();
		FevString formTypeReferencedByFormRefToBeTested = formRefToBeTested.getFormTypeOfReferencedForm();
		ArrayList<FevFormRef> unvoidedFormRefs = getUnvoidedAndNonInformationalFormRefs();

		for (FevFormRef formRef : unvoidedFormRefs) {
			int indexOfCurrentFormRef = formRef.getIndexInForm();
			if (indexOfCurrentFormRef == indexOfFormRefToBeTested)
				continue;

			if (formRef.getFormTypeOfReferencedForm().equals(formTypeReferencedByFormRefToBeTested))
				return true;
		}

		return false;
	}


	// method with reference location
	public FevField getFieldFromMasterForm(FevReferenceLocation referenceLocation) {
		if (referenceLocation.locationIsWholeForm()) {
			return null;
		}

		if (referenceLocation.isLocationInTopLevelForm()) {
			return getFieldFromForm(referenceLocation.getFieldIndex());
		}

		FevListField listField = (FevListField)getFieldFromForm(referenceLocation.getListIndex());
		FevMasterForm memberMasterForm = listField.getMemberMasterForm(false);

		return memberMasterForm.getFieldFromForm(referenceLocation.getFieldIndex());
	}

	@Override
	public FevField getFieldFromCRHierarchy(FevString fieldName, FevDBState searchDBState) {
		FevField result = null;

		result = getPossiblyNullFieldFromForm(fieldName);
		if (result != null) {
			return result;
		}

		FevMasterForm parentMasterForm = getParent();
		if (parentMasterForm != null) {
			result = parentMasterForm.getFieldFromCRHierarchy(fieldName, searchDBState);
		}

		if (result != null) {
			return result;
		}

		result = searchReferencesForField(fieldName, searchDBState);

		return result;
	}

	@Override
	protected FevField searchReferencesForField(FevString fieldName, FevDBState contextDBState) {
		FevField result = null;
		for (FevField fevField : fieldList) {
			if (!fevField.isReferencingField()) {
				continue;
			}

			FevReferencing ref = (FevReferencing)fevField;

			FevType typeOfForm = ref.getTypeOfReferencedSubForm(contextDBState);
			FevTypeParameterMasterFormSpec typeParameterMasterFormSpec = (FevTypeParameterMasterFormSpec) typeOfForm.getTypeParameter();
			FevMasterForm referencedMasterForm = typeParameterMasterFormSpec.getMasterForm();
			if (referencedMasterForm == null) {
				Log.fatal("Reference to unknown master form: %s (%s).", typeParameterMasterFormSpec.getParameterName(), contextDBState);
			}

			result = referencedMasterForm.getFieldFromCRHierarchy(fieldName, contextDBState);
			if (result != null) {
				break;
			}
		}

		return result;
	}

	/**
	 * Only forms of kind 3 have a parent. The parent is the first master form in the same period
	 * whose sub form list holds this form type, and the result is null otherwise.
	 */
	public FevMasterForm getParent() {
		if (getMasterFormKind() == 3) {
			FevMasterFormInfoIterator masterFormIterator = new FevMasterFormInfoIterator(getDBState().getPeriodIndex());
			while (masterFormIterator.hasNext()) {
				FevMasterFormInfo masterFormInfo = masterFormIterator.next();
				if (masterFormInfo.hasSubFormList(getFormType())) {
					return masterFormInfo.getMasterForm();
				}
			}
		}

		return null;
	}

	@Override
	public int getMasterFormKind() {
		return masterFormKind;
	}

	public boolean isEntityMasterForm() {
		return getMasterFormKind() == 0;
	}

	public boolean isTransactionMasterForm() {
		return getMasterFormKind() == 1;
	}

	/**
	 * Null for forms that are not transaction forms. A transaction form must hold a
	 * FevTransactionType under the transaction type label.
	 */
	public FevString getTransactionType() {
		FevString transactionTypeString = null;

		if (isTransactionMasterForm()) {
			FevString transactionTypeLabel = FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_TYPE;

			FevField transactionTypeField = getFieldFromForm(transactionTypeLabel);

			if (!(transactionTypeField instanceof FevTransactionType))
				Log.fatal("Expecting FevTransactionType. Found: %s", transactionTypeField.getClassName());

			FevTransactionType transactionType = (FevTransactionType) transactionTypeField;

			transactionTypeString = transactionType.getTransactionTypeString();
		}

		return transactionTypeString;
	}

	public boolean isReportMasterForm() {
		return getMasterFormKind() == 5;
	}

	public boolean isExportMasterForm() {
		return getMasterFormKind() == 8;
	}

	public boolean isCurrencyExchangeMasterForm() {
		return getMasterFormKind() == 6;
	}

	public boolean isNonContextualMasterForm() {
		return isReportMasterForm() || isExportMasterForm() || isCurrencyExchangeMasterForm();
	}

	public boolean isCalendarMasterForm() {
		return getMasterFormKind() == 4;
	}

	public boolean isAccountingPeriodMasterForm() {
		return getFormType().equals(FevFormAndFieldCharacteristics.CALENDAR_ACCOUNTING_PERIOD_FORM_TYPE);
	}

	public boolean isPostingForm() {
		return getFormType().equals(FevFormAndFieldCharacteristics.GL_POSTINGS_FORM_TYPE);
	}

	public boolean isFiscalYearMasterForm() {
		return getFormType().equals(FevFormAndFieldCharacteristics.CALENDAR_FISCAL_YEAR_FORM_TYPE);
	}

	public boolean isDayMasterForm() {
		return getFormType().equals(FevFormAndFieldCharacteristics.CALENDAR_DAY_FORM_TYPE);
	}

	public boolean isOrganizationMasterForm() {
		// Called on the constant, so a null form type gives false here instead of throwing.
		return FevFormAndFieldCharacteristics.ORGANIZATION_FORM_TYPE.equals(getFormType());
	}

	public void setMasterFormKind(int masterFormKind) {
		this.masterFormKind = masterFormKind;
	}

	@Override
	protected void storeDefaultProperties() {
	}

	public void voidField(FevField field) {
		field.setVoided(true);
	}

	public void unvoidField(FevField field) {
		field.setVoided(false);
	}

	public ArrayList<FevField> getVoidedFields() {
		ArrayList<FevField> voidedFields = new ArrayList<FevField>();

		for (FevField field : fieldList) {
			if (field.isVoided())
				voidedFields.add(field);
		}

		return voidedFields;
	}

	public void removeAllVoidedFields() {
		// Each pass deletes at most one voided field and then starts over, because deleteField
		// changes fieldList and the for-each loop could not go on after a removal.
		boolean changed = true;
		while (changed) {
			changed = actualRemoveVoidedFields();
		}
	}

	private boolean actualRemoveVoidedFields() {
		for (FevField field : fieldList) {
			if (field.isVoided()) {
				deleteField(field);
				return true;
			}
		}

		return false;
	}

	/**
	 * Order matters here: the field is unlinked from the tab ring while list indices still match,
	 * then removed, then every stored index above the removed one is shifted down. For example,
	 * deleting index 2 turns a next index of 5 into 4. Indices below 2, and -1 or -3, are left as
	 * they are.
	 */
	public void deleteField(FevField deletionField) {
		try {
			// 1. Take the deletion field out of the tab ordering.
			detachFieldFromTabOrdering(deletionField);

			int deletionFieldIndex = getFieldIndex(deletionField.getLabel());

			// 2. Remove the deletion field from the field list.
			fieldList.remove(deletionFieldIndex);

			// 3. Update tab navigation for remaining fields
			for (FevField field : fieldList) {
				int nextFieldIndex = field.getNextFocusFieldIndex();
				int previousFieldIndex = field.getPreviousFocusFieldIndex();

				if (nextFieldIndex > deletionFieldIndex)
					field.getFieldAncillaryData().setNextFocusFieldIndex(--nextFieldIndex);

				if (previousFieldIndex > deletionFieldIndex)
					field.getFieldAncillaryData().setPreviousFocusFieldIndex(--previousFieldIndex);
			}

			// 4. Adjust form data
			int firstFieldIndex = getFormAncillaryData().getFirstFocusFieldIndex();
			if (firstFieldIndex > deletionFieldIndex) {
				getFormAncillaryData().setFirstFocusFieldIndex(--firstFieldIndex);
			}
		} finally {
			// Runs even when a step throws, so a half-finished deletion still logs a broken tab
			// ring.
			if (!hasValidTabOrdering()) {
				Log.infoInterest("INVALID TAB ORDERING");
			}
		}
	}

	/**
	 * Procedure fields are collected first and added after the field itself, so they sit later in
	 * the list. Each one gets default ancillary data based on the index of the field it serves.
	 */
	public void addNewField(FevField field) {
		actualAddNewField(field);

		ArrayList<FevField> fieldsToBeAdded = new ArrayList<FevField>();
		if (requiresFieldProcedures(field)) {
			ArrayList<FevFieldProcedureField> fieldProcedureFields = FevFieldProcedureField.createFevFieldProcedureFields(this, field);
			for (FevFieldProcedureField fieldProcedure : fieldProcedureFields) {
				fieldProcedure.createDefaultFieldAncillaryData(field.getIndexInForm());

				fieldsToBeAdded.add(fieldProcedure);
			}
		}

		for (FevField fieldTobBeAdded : fieldsToBeAdded) {
			actualAddNewField(fieldTobBeAdded);
		}
	}

	/**
	 * The field is added to the list before its tab navigation is set up, because that setup looks
	 * up its index in the list.
	 */
	private void actualAddNewField(FevField field) {
		field.setParentForm(this);
		field.setNewField(true);

		fieldList.add(field);

		//Sub form delete button does not participate in tab ordering.
		if (!field.isActionField() || !((FevActionField)field).getActionFieldAncillaryData().isSubFormDeleteButton()) {
			setUpTabNavigationForField(field);
		}
	}


	/**
	 * The field must already be in fieldList because its index is looked up by label. An empty
	 * ring, with first focus -1, makes this field a ring of one that points to itself.
	 */
	public void setUpTabNavigationForField(FevField field) {
		try
		{
			if (field.isFocusable()) {
				FevFormAncillaryData formAncillaryData = getFormAncillaryData();
				int fieldIndex = getIndexOfFieldFromForm(field.getLabel());

				// 1. If this is the only field then we need to be set it up as the first field.
				if (formAncillaryData.getFirstFocusFieldIndex() == -1) {
					formAncillaryData.setFirstFocusFieldIndex(fieldIndex);
					field.getFieldAncillaryData().setNextFocusFieldIndex(fieldIndex);
					field.getFieldAncillaryData().setPreviousFocusFieldIndex(fieldIndex);
				} else {
					addFieldToTabOrdering(field);
				}

				//2. If the field clipboard is not expanded, show the focus setup button.
				if (hasMasterFormPanel() && !getMasterFormPanel().getFieldClipboard().isExpanded()) {
					getMasterFormPanel().makeFocusSetupButtonVisible();
				}
			} else {
				// Fields that cannot take focus are marked as outside the tab ring.
				field.getFieldAncillaryData().setNextFocusFieldIndex(-3);
				field.getFieldAncillaryData().setPreviousFocusFieldIndex(-3);
			}
		}
		finally
		{
			if (!hasValidTabOrdering()) {
				Log.infoInterest("INVALID TAB ORDERING");
			}
		}
	}

	/**
	 * Precondition: the ring is not empty. The field goes between the last member and the first.
	 * For a ring 0->2->0, adding 5 gives 0->2->5->0, and 0's previous link becomes 5.
	 */
	public void addFieldToTabOrdering(FevField field) {
		int fieldIndex = getIndexOfFieldFromForm(field.getLabel());
		int lastFieldIndex = getIndexOfLastFieldInTabOrder();

		FevField lastField = getFieldFromForm(lastFieldIndex);
		lastField.getFieldAncillaryData().setNextFocusFieldIndex(fieldIndex);

		int firstFieldIndex = getFormAncillaryData().getFirstFocusFieldIndex();
		FevField firstField = getFieldFromForm(firstFieldIndex);
		firstField.getFieldAncillaryData().setPreviousFocusFieldIndex(fieldIndex);

		field.getFieldAncillaryData().setPreviousFocusFieldIndex(lastFieldIndex);
		field.getFieldAncillaryData().setNextFocusFieldIndex(firstFieldIndex);
	}

	/**
	 * Tab order is a circular, doubly linked ring of list indices. A field with -3 in both links
	 * is outside it, and a field that links to itself is the ring's only member.
	 */
	public void detachFieldFromTabOrdering(FevField field) {
		int index = getIndexOfFieldFromForm(field.getLabel());

		int nextFieldIndex = field.getNextFocusFieldIndex();
		int previousFieldIndex = field.getPreviousFocusFieldIndex();
		int firstFieldIndex = getFormAncillaryData().getFirstFocusFieldIndex();

		if (nextFieldIndex == -3 && previousFieldIndex == -3) {
			return;
		}

		if (nextFieldIndex >= 0 && previousFieldIndex >= 0) {
			if (nextFieldIndex == index) {
				// The field can only point to itself if its the only field in the fieldlist that is part of the tab ordering and
				// the field referred to by the next field index, is the field itself.
				// But, also we need to check that in this case the previous field index is also equals this field's index as well.
				if (nextFieldIndex != previousFieldIndex)
					Log.fatal("Only one field in tab ordering. Next field index (%d) should equals previous(%d)", nextFieldIndex, previousFieldIndex);

				// Removing the last member leaves an empty ring, which is marked by a first focus
				// index of -1.
				if (firstFieldIndex == index)
					getFormAncillaryData().setFirstFocusFieldIndex(-1);
			} else {
				FevField previousField = getFieldFromForm(previousFieldIndex);
				FevField nextField = getFieldFromForm(nextFieldIndex);

				// Splice the field out by joining its neighbours to each other.
				nextField.getFieldAncillaryData().setPreviousFocusFieldIndex(previousFieldIndex);
				previousField.getFieldAncillaryData().setNextFocusFieldIndex(nextFieldIndex);

				// If this field was the first focus field then we need to pick another first focus field:
				// the next field, or, if the next field is not in the tab ordering, the first field in the
				// field list that is.
				if (firstFieldIndex == index) {
					int newFirstFieldIndex = nextFieldIndex;
					if (nextField.getNextFocusFieldIndex() == -3) {
						newFirstFieldIndex = -3;
						for (int i = 0; i < fieldList.size(); i++) {
							FevField probeField = fieldList.get(i);

							if (probeField.getNextFocusFieldIndex() != -3) {
								newFirstFieldIndex = i;
								break;
							}
						}
					}
					getFormAncillaryData().setFirstFocusFieldIndex(newFirstFieldIndex);
				}
			}

			field.getFieldAncillaryData().setNextFocusFieldIndex(-3);
			field.getFieldAncillaryData().setPreviousFocusFieldIndex(-3);
		} else {
			// Links that are mixed or negative but not both -3 are only logged; the field and the
			// ring are left as they were.
			Log.infoInterest("Field (%s) tab ordering malformed. Expecting positive indices. Previous: %d Next: %d", field.getLabel(), previousFieldIndex, nextFieldIndex);
		}
	}

	/**
	 * The form name field is added with addField and both tab links set to -3, so it is never part
	 * of the tab ring. It is limited to 32 characters and is only persisted with the master form.
	 */
	public void constructAndAddFormNameField(FevString formName) {
		FevDescription formNameField = new FevDescription(this, formName);

		FevDescriptionAncillaryData formNameAncillaryData = new FevDescriptionAncillaryData(formNameField);
		formNameAncillaryData.setDefaultValues(FevFormAndFieldCharacteristics.FORM_NAME_LABEL, dbState);
		formNameField.setFieldAncillaryData(formNameAncillaryData);

		formNameAncillaryData.setNextFocusFieldIndex(-3);
		formNameAncillaryData.setPreviousFocusFieldIndex(-3);

		//Position the field.
		formNameField.setPosition(new FevPoint(0, -100));
		formNameAncillaryData.setSize(new FevDimension(90, 40));

		//Set the label.
		FevLabelComponentData formNameLabelComponentData = formNameAncillaryData.getLabelComponentData();
		formNameLabelComponentData.setPositionInCharacters(new FevPoint(0, -4));

		//Customize the data.
		FevDescriptionDataComponentData formNameDataComponentData = formNameAncillaryData.getDataComponentData();
		formNameDataComponentData.setPositionInCharacters(new FevPoint(0, 0));
		formNameDataComponentData.setMaximumDescriptionLength(32);

		formNameField.setOnlyPersistWithMasterForm(true);

		formNameField.setVariety(2);

		addField(formNameField);
	}

	/**
	 * Procedure fields are never added for procedure or definition fields, for fields hidden from
	 * master form editing, or for action buttons of type 1.
	 */
	private boolean requiresFieldProcedures(FevField field) {
		if (field.isProcedureField())
			return false;

		if (field.isDefinitionField())
			return false;

		if (FevFormAndFieldCharacteristics.isHiddenFromMasterFormEditing(getFormType(), field.getLabel()))
			return false;

		if (field.isActionField()) {
			FevActionField actionField = (FevActionField) field;

			if (actionField.getActionFieldAncillaryData().getActionButtonType() == 1) {
				return false;
			}
		}


		if (FevFormAndFieldCharacteristics.isHiddenFromMasterFormEditing(field.getLabel()))
			return false;

		return true;
	}

	/**
	 * Unlike addNewField, this does not mark the field as new, does not set up tab navigation and
	 * does not create procedure fields.
	 */
	public void addField(FevField field) {
		fieldList.add(field);
		field.setParentForm(this);
	}

	/**
	 * Walks from the first focus field until it finds the field whose next link is the first one.
	 * The 1000-step cap stops a broken ring from looping forever, so a ring with more than 1000
	 * members also ends in a fatal log.
	 */
	private int getIndexOfLastFieldInTabOrder() {
		int fieldIndex = getFormAncillaryData().getFirstFocusFieldIndex();

		int count = 0; // Avoid an infinite loop if a tab order is never present for the first field index.
		while (true) {
			if (++count > 1000)
				Log.fatal("Seems to be looping. Cannot find field with first field as next index");

			FevField field = getFieldFromForm(fieldIndex);

			int nextIndex = field.getNextFocusFieldIndex();
			if (nextIndex < 0) {
				Log.fatal("Field %s(%d) has negative next index: %d", field.getLabel(), fieldIndex, nextIndex);
			}

			if (nextIndex == getFormAncillaryData().getFirstFocusFieldIndex())
				return fieldIndex;
			else
				fieldIndex = nextIndex;
		}
	}

	private static int typeConstant = 54;
}
