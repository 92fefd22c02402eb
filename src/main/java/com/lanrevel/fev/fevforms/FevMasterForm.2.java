package com.lanrevel.fev.fevforms;

import com.lanrevel.database.versionedlists.FevVersionListable;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.FevActionFieldAncillaryData;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.fevaction.FevActionField;
import com.lanrevel.fev.fevatomic.fevchoice.FevChoice;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fev.fevatomic.fevexpression.FevFieldProcedureField;
import com.lanrevel.fev.fevatomic.fevexpression.FevFormProcedureField;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fev.type.FevType;
import com.lanrevel.fev.type.FevTypeParameterFormType;
import com.lanrevel.fev.type.FevTypeParameterMasterFormSpec;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.fieldwidget.FevCreateFieldWidget;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.translation.FevTranslatable;
import com.lanrevel.fevmain.FevMain;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * A master form: it counts and filters its fields, fills in missing procedures and the delete
 * button, offers create-field widgets by form kind, and edits its form name and labels.
 */
public class FevMasterForm extends FevForm implements FevVersionListable,FevTranslatable {

	private FevString formType;

	public boolean hasVisibleFields() {
		return getNumberVisibleFields() > 0;
	}

	public int getNumberVisibleFields() {
		int numberVisibleFields = 0;
		final ArrayList<FevField> fields = getFieldList();
		for (FevField field : fields) {
			// variety 1 marks a visible field
			if (field.getVariety() == 1) {
				numberVisibleFields++;
			}
		}
		return numberVisibleFields;
	}

	@Override
	public int getNumberDataEntryFields() {
		int numberDataEntryFields = 0;
		final ArrayList<FevField> fields = getFieldList();
		for (FevField field : fields) {
			if (field.isDataEntryField()) {
				numberDataEntryFields++;
			}
		}
		return numberDataEntryFields;
	}

	public ArrayList<FevChoice> getChoiceFields() {
		final ArrayList<FevChoice> choiceFields = new ArrayList<>();
		for (FevField field : fieldList) {
			if (field.isChoice()) {
				// The cast depends on isChoice being true only for FevChoice fields.
				choiceFields.add((FevChoice) field);
			}
		}
		return choiceFields;
	}

	public ArrayList<FevDefinitionField> getTextBlockFields() {
		final ArrayList<FevDefinitionField> definitionFields = new ArrayList<>();
		for (FevField field : fieldList) {
			if (field.isDefinitionField()) {
				final FevDefinitionField definitionField = (FevDefinitionField) field;
				// Only definition fields whose expression is a text block are returned; other
				// definition fields are left out.
				if (definitionField.getDefinitionExpression().isTextBlockExpression()) {
					definitionFields.add(definitionField);
				}
			}
		}
		return definitionFields;
	}

	// form events gestion

	public void createMissingFormProceduresAndEmptyDefinitions() {
		// forms with special roles 1003, 1006 and 6 get no form procedures
		if (getMasterFormSpecialRole() != 1003 && getMasterFormSpecialRole() != 1006 && getMasterFormSpecialRole() != 6) {
			final ArrayList<FevFormProcedureField> formProcedureFields = FevFormProcedureField.getFormProcedureArray(this);
			// Same rule as in createMissingFieldProcedures: a procedure whose label is already on
			// the form is skipped, so calling this more than once is harmless.
			for (FevFormProcedureField formProcedureField : formProcedureFields) {
				final FevField field = getPossiblyNullRawFieldFromForm(formProcedureField.getLabel());
				if (field == null) {
					formProcedureField.createDefaultFieldAncillaryData(formProcedureField.getLabel());
					addNewField(formProcedureField);
				}
			}
		}
	}

	private void createMissingFieldProcedures() {
		// forms with special roles 1003, 1006 and 6 get no procedures
		if (getMasterFormSpecialRole() != 1003 && getMasterFormSpecialRole() != 1006 && getMasterFormSpecialRole() != 6) {
			final ArrayList<FevFieldProcedureField> missingFieldProcedures = new ArrayList<>();
			for (FevField field : fieldList) {
				// Only pattern-text and form-ref fields need an on-invalidity procedure. A field
				// that already has one gets no second one, so repeated calls add nothing new.
				if (!field.isPatternText() && !field.isFormRef()) {
					continue;
				}
				boolean found = false;
				final ArrayList<FevFieldProcedureField> fieldProcedureFields = getFieldProcedures(field);
				for (FevFieldProcedureField fieldProcedureField : fieldProcedureFields) {
					if (fieldProcedureField.isOnInValidityFieldProcedureField()) {
						found = true;
						break;
					}
				}
				if (!found) {
					final FevFieldProcedureField onInValidityProcedure = FevFieldProcedureField.createOnInvalidityProcedureField(this,field);
					missingFieldProcedures.add(onInValidityProcedure);
				}
			}
			// The new procedures are added only after the scan of fieldList ends. If
			// actualAddNewField appended to fieldList during the for-each, the iterator would
			// throw ConcurrentModificationException.
			for (FevFieldProcedureField missingFieldProcedureField : missingFieldProcedures) {
				actualAddNewField(missingFieldProcedureField);
			}
			final ArrayList<FevFormProcedureField> formProcedureFields = FevFormProcedureField.getFormProcedureArray(this);
			// A form procedure is created only when no field with its label exists. Its default
			// ancillary data is set up before it is added, so running this again never makes
			// duplicates.
			for (FevFormProcedureField formProcedureField : formProcedureFields) {
				final FevField field = getPossiblyNullRawFieldFromForm(formProcedureField.getLabel());
				if (field == null) {
					formProcedureField.createDefaultFieldAncillaryData(formProcedureField.getLabel());
					addNewField(formProcedureField);
				}
			}
		}
	}

	private void createDeleteActionButtonIfDoesNotExist() {
		boolean found = false;
		for (FevField field : fieldList) {
			if (field.isActionField()) {
				final FevActionField actionField = (FevActionField) field;
				// button type 1 is the delete button
				if (actionField.getActionFieldAncillaryData().getActionButtonType() == 1) {
					found = true;
				}
			}
		}
		// At most one delete button is made per call, and none if any action field already has
		// button type 1.
		if (found) {
			return;
		}
		createDeleteActionButton();
	}

	public void createDeleteActionButton() {
		final FevActionField actionField = new FevActionField(this);

		FevActionFieldAncillaryData ancData = new FevActionFieldAncillaryData(actionField);
		ancData.setDefaultValues(FevFormAndFieldCharacteristics.FIELD_LABEL_ACTION_SUB_FORM_DELETE,getDBState());
		ancData.setActionButtonType(1);
		// The button is placed 25 units in from the bottom-right corner of the form. A 400 x 300
		// form puts it at (375, 275).
		final FevPoint position = new FevPoint(getAncillarySize().getWidth() - 25,getAncillarySize().getHeight() - 25);
		ancData.setPosition(position);
		ancData.setButtonBackgroundColor(FevColor.Color_Fev_Red);

		FevFont font = ancData.getButtonTextFont();
		final FevString deleteText = new FevString("X");
		// With no ancillary font, no scaling is done and the null font is stored as it is.
		if (font != null) {
			final FevDimension dim = font.getIntegerBoundingDimensionOfString(deleteText);
			final float desiredWidth = 6.0f;
			// The "X" is scaled to fit a 6 x 6 box while keeping its shape. For example, a 12 x 16
			// bounding box gives scales of 0.5 and 0.375; the smaller one, 0.375, draws it about
			// 4.5 x 6. Only the measurements come from the ancillary font; the scaled copy is made
			// from the bold font.
			final float widthScale = desiredWidth / dim.getWidth();
			final float desiredHeight = 6.0f;
			final float heightScale = desiredHeight / dim.getHeight();

			final float overallScale = Math.min(widthScale,heightScale);
			font = FevFont.getFormeverBoldFont().getScaledCopy(overallScale);
		}
		ancData.setButtonTextFont(font);
		ancData.setButtonText(deleteText);
		// A 10 x 10 button leaves about 2 units of margin around the 6 x 6 text.
		ancData.setSize(new FevDimension(10,10));

		actionField.setFieldAncillaryData(ancData);

		addNewField(actionField);
	}

	// create field gestion

	public ArrayList<FevCreateFieldWidget> getCreateFieldWidgets() {
		final ArrayList<FevCreateFieldWidget> createFieldWidgets = new ArrayList<>();
		switch (getMasterFormKind()) {
			case 0:
				getEntityCreateFieldWidgets(createFieldWidgets);
				break;
			case 1:
				getTransactionCreateFieldWidgets(createFieldWidgets);
				break;
			case 3:
				getSubFormCreateFieldWidgets(createFieldWidgets);
				break;
			case 4:
				getCalendarCreateFieldWidgets(createFieldWidgets);
				break;
			case 7:
				getOrganizationFormCreateFieldWidgets(createFieldWidgets);
				break;
			case 9:
				// This form kind gets no create-field widgets at all.
				return new ArrayList<>();
			default:
				// Any other kind is logged as fatal; if the log call returns, the list comes back
				// empty.
				Log.fatal("Invalid form kind in FormKindWidget. %s ",getMasterFormKind());
				break;
		}
		return createFieldWidgets;
	}

	/**
	 * Calendar forms offer only these two widgets and none of the standard set.
	 */
	private void getCalendarCreateFieldWidgets(ArrayList<FevCreateFieldWidget>createFieldWidgets) {
		final FevCreateFieldWidget createDescriptionFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(33),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"descriptionFieldWidgetLabel"));
		createFieldWidgets.add(createDescriptionFieldWidget);
		final FevCreateFieldWidget createChoiceFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(35),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"choiceRefFieldWidgetLabel"));
		createFieldWidgets.add(createChoiceFieldWidget);
	}

	private void getSubFormCreateFieldWidgets(ArrayList<FevCreateFieldWidget>createFieldWidgets) {
		getStandardCreateFieldWidgets(createFieldWidgets);
		final FevCreateFieldWidget createActionFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(36),FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"actionFieldWidgetLabel"));
		createFieldWidgets.add(createActionFieldWidget);
	}

	/**
	 * Entity and transaction forms get the same widgets: the standard set, an action widget and a
	 * detail-lines list.
	 */
	private void getEntityCreateFieldWidgets(ArrayList<FevCreateFieldWidget>createFieldWidgets) {
		getStandardCreateFieldWidgets(createFieldWidgets);
		final FevCreateFieldWidget createActionFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(36),FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"actionFieldWidgetLabel"));
		createFieldWidgets.add(createActionFieldWidget);
		final FevCreateFieldWidget createListFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(40,
						new FevTypeParameterMasterFormSpec(new FevString("Unset List Member Type"),getDBState())),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"detailLinesFieldWidgetLabel"));
		createFieldWidgets.add(createListFieldWidget);
	}

	private void getTransactionCreateFieldWidgets(ArrayList<FevCreateFieldWidget>createFieldWidgets) {
		getStandardCreateFieldWidgets(createFieldWidgets);
		final FevCreateFieldWidget createActionFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(36),FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"actionFieldWidgetLabel"));
		createFieldWidgets.add(createActionFieldWidget);
		final FevCreateFieldWidget createListFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(40,
						new FevTypeParameterMasterFormSpec(new FevString("Unset List Member Type"),getDBState())),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"detailLinesFieldWidgetLabel"));
		createFieldWidgets.add(createListFieldWidget);
	}

	private void getStandardCreateFieldWidgets(ArrayList<FevCreateFieldWidget>createFieldWidgets) {
		final FevCreateFieldWidget createTextFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(50),FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"textFieldWidgetLabel"));
		createFieldWidgets.add(createTextFieldWidget);
		final FevCreateFieldWidget createDescriptionFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(33),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"descriptionFieldWidgetLabel"));
		createFieldWidgets.add(createDescriptionFieldWidget);
		final FevCreateFieldWidget createPatternTextFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(58),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"patternTextFieldWidgetLabel"));
		createFieldWidgets.add(createPatternTextFieldWidget);
		final FevCreateFieldWidget createQuantityFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(10),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"quantityFieldWidgetLabel"));
		createFieldWidgets.add(createQuantityFieldWidget);
		final FevCreateFieldWidget createDateFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(37),FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"dateFieldWidgetLabel"));
		createFieldWidgets.add(createDateFieldWidget);
		final FevCreateFieldWidget createTimestampFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(59),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"timestampFieldWidgetLabel"));
		createFieldWidgets.add(createTimestampFieldWidget);
		final FevCreateFieldWidget createFormRefFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(41,new FevTypeParameterFormType(new FevString("Unset Form Type"))),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"formRefFieldWidgetLabel"));
		createFieldWidgets.add(createFormRefFieldWidget);
		final FevCreateFieldWidget createChoiceFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(35),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"choiceRefFieldWidgetLabel"));
		createFieldWidgets.add(createChoiceFieldWidget);
		final FevCreateFieldWidget createStapledFileFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(71),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"stapledFileFieldWidgetLabel"));
		createFieldWidgets.add(createStapledFileFieldWidget);
	}

	/**
	 * This is the standard set without the form-ref and stapled-file widgets, and with no action
	 * widget.
	 */
	private void getOrganizationFormCreateFieldWidgets(ArrayList<FevCreateFieldWidget>createFieldWidgets) {
		final FevCreateFieldWidget createTextFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(50),FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"textFieldWidgetLabel"));
		createFieldWidgets.add(createTextFieldWidget);
		final FevCreateFieldWidget createDescriptionFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(33),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"descriptionFieldWidgetLabel"));
		createFieldWidgets.add(createDescriptionFieldWidget);
		final FevCreateFieldWidget createPatternTextFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(58),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"patternTextFieldWidgetLabel"));
		createFieldWidgets.add(createPatternTextFieldWidget);
		final FevCreateFieldWidget createQuantityFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(10),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"quantityFieldWidgetLabel"));
		createFieldWidgets.add(createQuantityFieldWidget);
		final FevCreateFieldWidget createDateFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(37),FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"dateFieldWidgetLabel"));
		createFieldWidgets.add(createDateFieldWidget);
		final FevCreateFieldWidget createTimestampFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(59),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"timestampFieldWidgetLabel"));
		createFieldWidgets.add(createTimestampFieldWidget);
		final FevCreateFieldWidget createChoiceFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(35),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"choiceRefFieldWidgetLabel"));
		createFieldWidgets.add(createChoiceFieldWidget);
	}

	@Override
	public FevString getFormType() {
		return this.formType;
	}

	public void setFormType(FevString nFormType) {
		this.formType = nFormType;
	}

	public void setFormName(FevString formName) {

		// These form-name setters are meant for local execution only; on central execution the
		// call is logged as fatal.
		if (FevMain.getFevMain().isCentralExecution()) {
			Log.fatal("setFormName(formName) can only be called on Formever Local");
		}

		FevField formNameField = getFieldFromForm(FevFormAndFieldCharacteristics.FORM_NAME_LABEL);
		// The cast below depends on the form-name field being a description field.
		if (!formNameField.isDescription()) {
			Log.fatal("Expecting form name to be a description field. Found: %s",
					formNameField.getClass());
		}

		FevDescription formNameDescriptionField = (FevDescription) formNameField;
		// The internal value is cleared first, so the name comes only from the current-locale text
		// that is set next.
		formNameDescriptionField.setInternalStringValue(FevString.EMPTY);
		formNameDescriptionField.setValueFromStatefulTextInCurrentLocale(new FevStatefulText(formName, 0));

	}

	public void setFormName(FevString formName, FevLocale locale) {

		if (FevMain.getFevMain().isCentralExecution()) {
			Log.fatal("setFormName(formName) can only be called on Formever Local");
		}

		FevField formNameField = getFieldFromForm(FevFormAndFieldCharacteristics.FORM_NAME_LABEL);
		if (!formNameField.isDescription()) {
			Log.fatal("Expecting form name to be a description field. Found: %s",
					formNameField.getClass());
		}

		FevDescription formNameDescriptionField = (FevDescription) formNameField;
		// Only the given locale's text is replaced; the internal string value is left as it is.
		formNameDescriptionField.setDataString(locale, formName);

	}

	public void lockFormName(FevLocale locale, boolean shouldLock) {

		if (FevMain.getFevMain().isCentralExecution()) {
			Log.fatal("setFormName(formName) can only be called on Formever Local");
		}

		FevField formNameField = getFieldFromForm(FevFormAndFieldCharacteristics.FORM_NAME_LABEL);
		if (!formNameField.isDescription()) {
			Log.fatal("Expecting form name to be a description field. Found: %s",
					formNameField.getClass());
		}

		FevDescription formNameDescriptionField = (FevDescription) formNameField;
		formNameDescriptionField.lockLocaleText(locale, shouldLock);

	}

	public void convertSpecialFormDisplayLabelsToInternalLabels() {
		final ArrayList<FevField> fields = getFieldList();
		for (FevField field : fields) {
			FevString label = field.getLabel();
			// "Form Name" maps straight to the internal label and is never reverse-translated.
			if (label.equals("Form Name")) {
				field.setLabel(FevFormAndFieldCharacteristics.FORM_NAME_LABEL);
			} else {
				FevString internalLabel = FevFormAndFieldCharacteristics.forceReverseTranslateLabel(label);
				field.setLabel(internalLabel);
				// This check uses the label as it was before translation, so the director password
				// label replaces whatever the reverse translation gave.
				if (label.equals("`Password")) {
					field.setLabel(FevFormAndFieldCharacteristics.DIRECTOR_PASSWORD_LABEL);
				}

				// After the first rename this no longer matches, so the form type changes at most
				// once even though the check runs for every field.
				if (getFormType().equals("`Director Access `Detail1")) {
					setFormType(new FevString("``Director Access `Detail1"));
				}
			}
		}
	}

	public void cleanUpDirectorFormProcedureFields() {
		final ArrayList<FevField> fields = getFieldList();
		// The loop runs from the end so that removing index i never shifts a field that has not
		// yet been checked. Walking forward would skip the field right after each removal. Any
		// label containing "^On" anywhere is removed, not just labels that start with it.
		for (int i = fields.size() - 1; i >= 0; --i) {
			FevField field = fields.get(i);
			FevString label = field.getLabel();
			if (label.indexOf(new FevString("^On")) >= 0) {
				Log.infoInterest("Removing procedure field %s from %s",label,getFormType());
				fields.remove(i);
			}
		}
	}

	public void cleanUpDayForm() {
		final ArrayList<FevField> fields = getFieldList();
		// The loop runs backwards for the same reason as the procedure cleanup: a removal only
		// shifts fields that were already checked. Labels must match one of the six names exactly.
		for (int i = fields.size() - 1; i >= 0; --i) {
			FevField field = fields.get(i);
			final FevString label = field.getLabel();
			if (label.equals(new FevString("Statutory Holiday Flag"))
					|| label.equals(new FevString("Weekend Flag"))
					|| label.equals(new FevString("Group A Day Off Flag"))
					|| label.equals(new FevString("Group B Day Off Flag"))
					|| label.equals(new FevString("Group C Day Off Flag"))
					|| label.equals(new FevString("Group D Day Off Flag"))) {
				Log.infoInterest("Removing %s from %s",label,getFormType());
				fields.remove(i);
			}
		}
	}
}
