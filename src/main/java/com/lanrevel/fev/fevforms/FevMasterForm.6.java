package com.lanrevel.fev.fevforms;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.versionedlists.FevVersionListable;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fev.ancillary.FevFieldAncillaryData;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fev.fevatomic.fevexpression.FevExportField;
import com.lanrevel.fev.fevatomic.fevexpression.FevFieldProcedureField;
import com.lanrevel.fev.fevatomic.fevexpression.FevFormProcedureField;
import com.lanrevel.fev.fevatomic.fevexpression.FevReportField;
import com.lanrevel.fev.fevatomic.reference.FevFormRef;
import com.lanrevel.fev.fevlist.FevListField;
import com.lanrevel.fevgdi.translation.FevTranslatable;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.expression.formstack.FevMasterFormFormStackPath;
import com.lanrevel.fevparser.statement.FevAttachStatement;
import com.lanrevel.fevparser.statement.FevPostStatement;
import com.lanrevel.fevparser.statement.FevProcedureStatement;
import com.lanrevel.fevparser.statement.report.FevReportStatement;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.pagegraphics.FevPageGraphics;
import com.lanrevel.pagegraphics.FevPageGraphicsFormat;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class FevMasterForm extends FevForm implements FevVersionListable, FevTranslatable {

	/**
	 * Return the member form types of the list fields (sub-forms) in this master
	 * form.
	 */
	public ArrayList<FevString> getSubFormList() {
		// Returns one entry per list field in field order. Two list fields with the same member
		// form type give a duplicate entry.
		ArrayList<FevString> subFormList = new ArrayList<FevString>();

		Iterator<FevField> itr = fieldList.iterator();
		while (itr.hasNext()) {
			FevField field = itr.next();
			if (field.isListField()) {
				FevListField listField = (FevListField) field;
				FevString memberFormName = listField.getMemberFormType();
				subFormList.add(memberFormName);
			}
		}
		return subFormList;
	}

	@Override
	public short getFlags() {
		// Always 0. No flags are set for a master form.
		short flags = 0;
		return flags;
	}

	/**
	 * Maps a form kind code in the range -2..8 to a display name. Any other value is logged as
	 * fatal, and if Log.fatal returns, the caller receives null.
	 */
	public static FevString getFormKindDescription(int formKind) {
		switch (formKind) {
		case -2:
			return new FevString("Uninitialized");

		case -1:
			return new FevString("New");

		case 0:
			return new FevString("Entity");

		case 1:
			return new FevString("Transaction");

		case 2:
			return new FevString("Choice");

		case 3:
			return new FevString("Sub Form");

		case 4:
			return new FevString("Calendar");

		case 5:
			return new FevString("Report");

		case 6:
			return new FevString("Currency Exchange");

		case 7:
			return new FevString("Organization Master Form");

		case 8:
			return new FevString("Export Master Form");

		default:
			Log.fatal("Unknown form kind %d", formKind);
			return null;
		}
	}

	public ArrayList<FevFormProcedureField> getPrefixedFormProcedureFields(FevString procedurePrefix) {
		ArrayList<FevFormProcedureField> prefixedFormProcedureFields = new ArrayList<FevFormProcedureField>();
		ArrayList<FevFormProcedureField> formProcedures = getFormProcedures();
		for (FevFormProcedureField formProcedureField : formProcedures) {
			// Keeps the field order of getFormProcedures and returns an empty list when nothing
			// matches.
			if (formProcedureField.matchesPrefix(procedurePrefix)) {
				prefixedFormProcedureFields.add(formProcedureField);
			}
		}
		return prefixedFormProcedureFields;
	}

	public ArrayList<FevListField> getListFields() {
		ArrayList<FevListField> listFields = new ArrayList<FevListField>();

		Iterator<FevField> itr = fieldList.iterator();
		while (itr.hasNext()) {
			FevField field = itr.next();
			if (field.isListField()) {
				FevListField listField = (FevListField) field;
				listFields.add(listField);
			}
		}
		return listFields;
	}

	public ArrayList<FevFormRef> getFormRefs(boolean includeVoids) {
		ArrayList<FevFormRef> formRefs = new ArrayList<FevFormRef>();

		Iterator<FevField> itr = fieldList.iterator();
		while (itr.hasNext()) {
			FevField field = itr.next();
			// The voided test runs before the type test, so with includeVoids true every form ref
			// is returned, voided or not.
			if (field.isVoided() && !includeVoids)
				continue;
			if (field.isFormRef()) {
				FevFormRef formRef = (FevFormRef) field;
				formRefs.add(formRef);
			}
		}
		return formRefs;
	}

	public ArrayList<FevFormRef> getFormRefs() {
		return getFormRefs(true);
	}

	public ArrayList<FevFormRef> getUnvoidedFormRefs() {
		return getFormRefs(false);
	}

	public ArrayList<FevFormRef> getUnvoidedAndNonInformationalFormRefs() {
		ArrayList<FevFormRef> unvoidedFormRefs = getUnvoidedFormRefs();
		ArrayList<FevFormRef> unvoidedNonInformationalFormRefs = new ArrayList<FevFormRef>();
		for (FevFormRef formRef : unvoidedFormRefs) {
			// Assumes every unvoided form ref has ancillary data. A form ref with null ancillary
			// data would throw here.
			if (!formRef.getFormRefAncillaryData().isInformational()) {
				unvoidedNonInformationalFormRefs.add(formRef);
			}
		}
		return unvoidedNonInformationalFormRefs;
	}

	/**
	 * Computes if any definition or procedure in this master form or its sub-forms
	 * results in a reference to the given field in the given form. If the neither
	 * the given form nor its field are referred to in this master form or its
	 * sub-forms it won't be part of the calculation and therefore changing the
	 * field in the other form won't affect this form.
	 * 
	 * @param formType
	 * @param fieldIndex
	 */
	public boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState) {

		// Checks only this form and its direct sub-forms. isFormLevelDependentOn does not descend
		// into sub-forms of sub-forms.
		if (isFormLevelDependentOn(formType, fieldIndex, dbState))
			return true;

		// iterate through fields in this master form
		ArrayList<FevListField> listFields = getListFields();
		for (FevListField listField : listFields) {
			// The member master form is dereferenced without a null check, so every list field
			// must resolve to a member master form.
			FevMasterForm memberMasterForm = listField.getListFieldAncillaryData().getMemberMasterForm(false);

			// skip the sub-form if it is the same form type as what we are evaluating
			if (memberMasterForm.getFormType().equals(formType)) {
				continue;
			}

			// determine whether the sub form is impacted by the given form and field index
			if (memberMasterForm.isFormLevelDependentOn(formType, fieldIndex, dbState))
				return true;
		}
		return false;
	}

	public ArrayList<FevParseElement> getDependenciesForField(FevField field, FevDBState dbState) {
		return getDependencies(getFormType(), field.getIndexInForm(), dbState);
	}

	/**
	 * Collects the same elements isDependentOn tests for, in the same order: this form's elements
	 * first, then each direct sub-form's.
	 */
	public ArrayList<FevParseElement> getDependencies(FevString formType, int fieldIndex, FevDBState dbState) {
		ArrayList<FevParseElement> dependencies = new ArrayList<FevParseElement>();

		dependencies.addAll(getFormLevelDependencies(formType, fieldIndex, dbState));

		// iterate through fields in this master form
		ArrayList<FevListField> listFields = getListFields();
		for (FevListField listField : listFields) {
			FevMasterForm memberMasterForm = listField.getListFieldAncillaryData().getMemberMasterForm(false);

			// skip the sub-form if it is the same form type as what we are evaluating
			if (memberMasterForm.getFormType().equals(formType)) {
				continue;
			}

			// determine whether the sub form is impacted by the given form and field index
			dependencies.addAll(memberMasterForm.getFormLevelDependencies(formType, fieldIndex, dbState));
		}

		return dependencies;
	}

	/**
	 * Produces one line per dependency, then recurses on that dependency's owner field with indent
	 * + 2, so transitive chains print as nested lines. The recursion always searches this master
	 * form and its sub-forms, even when the owner field belongs to another form. For example, at
	 * indent 0 a line is "\nFormName : description", and the owner's dependencies follow at indent
	 * 2.
	 */
	public ArrayList<FevString> getDependencyStrings(int indent, FevString formType, int fieldIndex, FevDBState dbState) {
		ArrayList<FevString> dependencyStrings = new ArrayList<FevString>();
		ArrayList<FevParseElement> dependencies;

		dependencies = getFormLevelDependencies(formType, fieldIndex, dbState);

		for (FevParseElement parseElement : dependencies) {
			FevString indentString = FevString.getCharRepetition(FevChar.SPACE, indent);
			dependencyStrings
					.add(FevString.format("\n%s%s : %s", indentString, getFormName(), parseElement.getDescription()));

			FevField ownerField = parseElement.getOwnerField();
			if (ownerField != null) {
				ArrayList<FevString> subDependencyStrings = getDependencyStrings(indent + 2,
						ownerField.getMasterForm().getFormType(), ownerField.getIndexInForm(), dbState);
				dependencyStrings.addAll(subDependencyStrings);
			}
		}

		// iterate through fields in this master form
		ArrayList<FevListField> listFields = getListFields();
		for (FevListField listField : listFields) {
			FevMasterForm memberMasterForm = listField.getListFieldAncillaryData().getMemberMasterForm(false);

			// skip the sub-form if it is the same form type as what we are evaluating
			if (memberMasterForm.getFormType().equals(formType)) {
				continue;
			}

			// determine whether the sub form is impacted by the given form and field index
			dependencies = memberMasterForm.getFormLevelDependencies(formType, fieldIndex, dbState);

			for (FevParseElement parseElement : dependencies) {
				// Sub-form dependency lines use a fixed four-space prefix plus the list field
				// label, whatever the current indent, while their owner fields still recurse with
				// indent + 2.
				dependencyStrings.add(
						FevString.format("\n    %s %s : %s", getFormName(), listField.getLabel(), parseElement.getDescription()));
				FevField ownerField = parseElement.getOwnerField();
				if (ownerField != null) {
					ArrayList<FevString> subDependencyStrings = getDependencyStrings(indent + 2,
							ownerField.getMasterForm().getFormType(), ownerField.getIndexInForm(), dbState);
					dependencyStrings.addAll(subDependencyStrings);
				}
			}
		}

		return dependencyStrings;
	}

	/**
	 * Must apply the same skip rules as getFormLevelDependencies, so that this returns true
	 * exactly when that list would be non-empty. It returns on the first hit, checking
	 * definitions, then form procedures, field procedures and reports.
	 */
	private boolean isFormLevelDependentOn(FevString formType, int fieldIndex, FevDBState dbState) {
		ArrayList<FevDefinitionField> definitionFields = getDefinitionFields();
		// The field is excluded from being its own dependency only when the form types match. A
		// field with the same index in another form is still checked.
		boolean fieldInThisMasterForm = getFormType().equals(formType);

		// iterate through definition fields
		for (FevDefinitionField definitionField : definitionFields) {

			// if this is the referenced field, then this is not called a dependency
			if (fieldInThisMasterForm && definitionField.getIndexInForm() == fieldIndex)
				continue;

			if (definitionField.getDefinitionExpression().isDependentOn(formType, fieldIndex, dbState))
				return true;
		}

		// iterate through form procedures
		ArrayList<FevFormProcedureField> formProcedureFields = getFormProcedures();
		for (FevFormProcedureField formProcedureField : formProcedureFields) {

			// if this is the referenced field, then this is not called a dependency
			if (fieldInThisMasterForm && formProcedureField.getIndexInForm() == fieldIndex)
				continue;

			if (formProcedureField.getProcedureStatement().isDependentOn(formType, fieldIndex, dbState))
				return true;
		}

		// iterate through field procedures
		{
			ArrayList<FevFieldProcedureField> fieldProcedureFields = getAllFieldProcedures();
			for (FevFieldProcedureField fieldProcedureField : fieldProcedureFields) {

				// if this is the referenced field, then this is not called a dependency
				if (fieldInThisMasterForm && fieldProcedureField.getIndexInForm() == fieldIndex)
					continue;

				// a field without an implemented procedure isn't a depedency because it hasn't
				// been written yet
				FevProcedureStatement procedureStatement = fieldProcedureField.getProcedureStatement();
				// Unimplemented field procedures are skipped before the dependency test, so an
				// unwritten procedure never counts as a dependency.
				if (!procedureStatement.isImplemented())
					continue;

				if (fieldProcedureField.getProcedureStatement().isDependentOn(formType, fieldIndex, dbState))
					return true;
			}
		}

		// iterate through field reports
		{
			ArrayList<FevReportField> reportFields = getReportFields();
			for (FevReportField reportField : reportFields) {

				// if this is the referenced field, then this is not called a dependency
				if (fieldInThisMasterForm && reportField.getIndexInForm() == fieldIndex)
					continue;

				// a report that isn't completely defined isn't a dependency
				FevReportStatement reportStatement = reportField.getReportStatement();
				// Completeness is checked against this form's own DB state, while the dependency
				// test below uses the dbState passed in.
				if (!reportStatement.isCompletelyDefined(getDBState()))
					continue;

				if (reportField.getReportStatement().isDependentOn(formType, fieldIndex, dbState))
					return true;
			}
		}

		return false;
	}

	private ArrayList<FevParseElement> getFormLevelDependencies(FevString formType, int fieldIndex, FevDBState dbState) {
		ArrayList<FevParseElement> dependencies = new ArrayList<FevParseElement>();

		ArrayList<FevDefinitionField> definitionFields = getDefinitionFields();
		boolean fieldInThisMasterForm = getFormType().equals(formType);

		// iterate through definition fields
		for (FevDefinitionField definitionField : definitionFields) {

			// if this is the referenced field, then this is not called a dependency
			if (fieldInThisMasterForm && definitionField.getIndexInForm() == fieldIndex)
				continue;

			if (definitionField.getDefinitionExpression().isDependentOn(formType, fieldIndex, dbState))
				dependencies.add(definitionField.getDefinitionExpression());
		}

		// iterate through form procedures
		ArrayList<FevFormProcedureField> formProcedureFields = getFormProcedures();
		for (FevFormProcedureField formProcedureField : formProcedureFields) {

			// if this is the referenced field, then this is not called a dependency
			if (fieldInThisMasterForm && formProcedureField.getIndexInForm() == fieldIndex)
				continue;

			if (formProcedureField.getProcedureStatement().isDependentOn(formType, fieldIndex, dbState))
				dependencies.add(formProcedureField.getProcedureStatement());
		}

		// iterate through field procedures
		{
			ArrayList<FevFieldProcedureField> fieldProcedureFields = getAllFieldProcedures();
			for (FevFieldProcedureField fieldProcedureField : fieldProcedureFields) {

				// if this is the referenced field, then this is not called a dependency
				if (fieldInThisMasterForm && fieldProcedureField.getIndexInForm() == fieldIndex)
					continue;

				// a field procedure without an implemented procedure is ignored as its actual
				// procedure doesn't exist yet
				FevProcedureStatement procedureStatement = fieldProcedureField.getProcedureStatement();
				if (!procedureStatement.isImplemented())
					continue;

				if (fieldProcedureField.getProcedureStatement().isDependentOn(formType, fieldIndex, dbState))
					dependencies.add(fieldProcedureField.getProcedureStatement());
			}
		}

		// iterate through field reports
		{
			ArrayList<FevReportField> reportFields = getReportFields();
			for (FevReportField reportField : reportFields) {

				// if this is the referenced field, then this is not called a dependency
				if (fieldInThisMasterForm && reportField.getIndexInForm() == fieldIndex)
					continue;

				// a report that isn't completely defined isn't a dependency
				FevReportStatement reportStatement = reportField.getReportStatement();
				if (!reportStatement.isCompletelyDefined(getDBState()))
					continue;

				if (reportField.getReportStatement().isDependentOn(formType, fieldIndex, dbState))
					dependencies.add(reportField.getReportStatement());
			}
		}

		return dependencies;
	}

	public ArrayList<FevDefinitionField> getDefinitionFields() {
		ArrayList<FevDefinitionField> definitionFields = new ArrayList<FevDefinitionField>();

		Iterator<FevField> itr = fieldList.iterator();
		while (itr.hasNext()) {
			FevField field = itr.next();
			if (field instanceof FevDefinitionField) {
				FevDefinitionField definitionField = (FevDefinitionField) field;
				definitionFields.add(definitionField);
			}
		}
		return definitionFields;
	}

	public ArrayList<FevFormProcedureField> getFormProcedures() {
		ArrayList<FevFormProcedureField> formProcedureFields = new ArrayList<FevFormProcedureField>();

		Iterator<FevField> itr = fieldList.iterator();
		while (itr.hasNext()) {
			FevField field = itr.next();
			if (field instanceof FevFormProcedureField) {
				FevFormProcedureField formProcedureField = (FevFormProcedureField) field;
				formProcedureFields.add(formProcedureField);
			}
		}
		return formProcedureFields;
	}

	public ArrayList<FevPostStatement> getPostStatements() {
		ArrayList<FevPostStatement> postStatements = new ArrayList<FevPostStatement>();

		// Post statements come out in field order, and a posting sub-form's statements appear at
		// its list field's position.
		for (FevField field : getFieldList()) {
			if (field instanceof FevFormProcedureField) {
				FevFormProcedureField formProcedureField = (FevFormProcedureField) field;
				postStatements.addAll(formProcedureField.getProcedureStatement().getPostStatements());
			}

			// Recursion into a sub-form happens only for the list field labelled as transaction
			// postings. Post statements inside any other list field are not collected.
			if (field.isListField()
					&& field.getLabel().equals(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_POSTINGS)) {
				FevListField listField = (FevListField) field;
				FevMasterForm listMasterForm = listField.getMemberMasterForm(false);
				postStatements.addAll(listMasterForm.getPostStatements());
			}
		}

		return postStatements;
	}

	/**
	 * Return the master forms (target form stack) of the attachments of the form
	 * referred to by this master form
	 */
	public ArrayList<FevPair<FevString, FevMasterForm>> getAttachmentMasterForms(FevDBState dbState) {
		// Attach statements are taken from form procedures only. Each one yields one pair, so
		// repeated attachments give repeated pairs.
		ArrayList<FevFormProcedureField> formProcedures = getFormProcedures();
		ArrayList<FevAttachStatement> attachStatements = new ArrayList<FevAttachStatement>();
		for (FevFormProcedureField formProcedureField : formProcedures) {
			FevProcedureStatement procedureStatement = formProcedureField.getProcedureStatement();
			attachStatements.addAll(procedureStatement.getAttachStatements());
		}
		ArrayList<FevPair<FevString, FevMasterForm>> attachmentMasterForms = new ArrayList<FevPair<FevString, FevMasterForm>>();
		for (FevAttachStatement attachStatement : attachStatements) {
			FevString attachmentListName = attachStatement.getAttachmentListName();
			FevMasterFormFormStackPath masterFormFormStackPath = attachStatement.getMasterFormFormStackPath();
			FevMasterForm masterForm = masterFormFormStackPath.getMasterFormOfTargetFormStackMembers(dbState);
			FevPair<FevString, FevMasterForm> item = new FevPair<FevString, FevMasterForm>(attachmentListName,
					masterForm);
			attachmentMasterForms.add(item);
		}
		return attachmentMasterForms;
	}

	/**
	 * Return the master forms (target form stack) of the attachments of the form
	 * referred to by this master form. If returned master form is a sub-form, the
	 * top level master form that contains the sub-form is returned instead.
	 */
	public ArrayList<FevPair<FevString, FevMasterForm>> getAttachmentTopLevelMasterForms(FevDBState dbState) {

		ArrayList<FevPair<FevString, FevMasterForm>> attachmentTopLevelMasterForms = new ArrayList<FevPair<FevString, FevMasterForm>>();

		ArrayList<FevPair<FevString, FevMasterForm>> attachmentMasterForms = this.getAttachmentMasterForms(dbState);
		for (FevPair<FevString, FevMasterForm> pair : attachmentMasterForms) {

			FevMasterForm masterForm = pair.getSecond();
			// A sub-form target is replaced by the main master form that contains it. The
			// attachment list name stays the same.
			if (masterForm.isSubMasterForm()) {
				FevString subFormType = masterForm.getFormType();
				FevMasterForm mainMasterForm = getMainMasterFormFromSubMasterFormFormType(subFormType, dbState);
				FevPair<FevString, FevMasterForm> updatedPair = new FevPair<FevString, FevMasterForm>(pair.getFirst(),
						mainMasterForm);
				attachmentTopLevelMasterForms.add(updatedPair);
			} else {
				attachmentTopLevelMasterForms.add(pair);
			}
		}

		return attachmentTopLevelMasterForms;
	}

	public ArrayList<FevFieldProcedureField> getAllFieldProcedures() {
		ArrayList<FevFieldProcedureField> allFieldProcedures = new ArrayList<FevFieldProcedureField>();
		// Calls getFieldProcedures once per field, and each call rescans the whole field list, so
		// the cost grows with the square of the field count.
		for (FevField field : fieldList) {
			ArrayList<FevFieldProcedureField> fieldProcedureFields = getFieldProcedures(field);
			allFieldProcedures.addAll(fieldProcedureFields);
		}

		return allFieldProcedures;
	}

	public ArrayList<FevReportField> getReportFields() {
		ArrayList<FevReportField> reportFields = new ArrayList<FevReportField>();

		Iterator<FevField> itr = fieldList.iterator();
		while (itr.hasNext()) {
			FevField field = itr.next();
			if (field instanceof FevReportField) {
				FevReportField reportField = (FevReportField) field;
				reportFields.add(reportField);
			}
		}
		return reportFields;
	}

	public ArrayList<FevExportField> getExportFields() {
		ArrayList<FevExportField> exportFields = new ArrayList<FevExportField>();

		Iterator<FevField> itr = fieldList.iterator();
		while (itr.hasNext()) {
			FevField field = itr.next();
			if (field instanceof FevExportField) {
				FevExportField exportField = (FevExportField) field;
				exportFields.add(exportField);
			}
		}
		return exportFields;
	}

	/**
	 * Return the field procedures implemented for the given field
	 * 
	 * @param field
	 */
	public ArrayList<FevFieldProcedureField> getFieldProcedures(FevField field) {
		ArrayList<FevFieldProcedureField> fieldProcedureFields = new ArrayList<FevFieldProcedureField>();
		FevFieldPath fieldPath = field.getFieldPath();
		Iterator<FevField> itr = fieldList.iterator();
		while (itr.hasNext()) {
			FevField fevField = itr.next();
			if (fevField instanceof FevFieldProcedureField) {
				FevFieldProcedureField fieldProcedureField = (FevFieldProcedureField) fevField;
				FevFieldPath testFieldPath = fieldProcedureField.getFieldPathToOwnerField();
				// A field procedure is returned only if its owner path equals this field's path
				// and the field allows its procedure type. Procedures failing either test are left
				// out of every result, including getAllFieldProcedures.
				if (testFieldPath.equals(fieldPath)
						&& field.fieldProcedureAllowed(fieldProcedureField.getFieldProcedureType())) {
					fieldProcedureFields.add(fieldProcedureField);
				}
			}
		}
		return fieldProcedureFields;
	}

	/**
	 * Return the list of fields block names in this master form
	 */
	public ArrayList<FevString> getFieldGroupNames() {
		ArrayList<FevString> fieldBlockNames = new ArrayList<FevString>();
		for (FevField field : fieldList) {
			FevFieldAncillaryData fieldAncillaryData = field.getFieldAncillaryData();
			FevString blockName = fieldAncillaryData.getGroupName();
			// Fields with an empty group name are dropped. Repeated names are kept here and
			// removed only in getUniqueGroupNames.
			if (blockName.length() > 0)
				fieldBlockNames.add(blockName);
		}
		return fieldBlockNames;
	}

	/**
	 * Return the list of graphic block names in this master form
	 */
	public ArrayList<FevString> getGraphicGroupNames() {
		ArrayList<FevString> graphicGroupNames = new ArrayList<FevString>();

		FevPageGraphics pageGraphics = getPageGraphicsFromInstanceProperties();
		// A form without page graphics has no graphic groups, so an empty list is returned instead
		// of null.
		if (pageGraphics == null)
			return graphicGroupNames;

		ArrayList<FevPageGraphicsFormat> pageGraphicFormats = pageGraphics.getPageGraphicsFormats();
		for (FevPageGraphicsFormat pageGraphicsFormat : pageGraphicFormats) {
			FevString groupName = pageGraphicsFormat.getGroupName();
			if (groupName.length() <= 0)
				continue;
			graphicGroupNames.add(groupName);
		}
		return graphicGroupNames;
	}

	/**
	 * Return unique group names that include fields and graphics blocks.
	 */
	public ArrayList<FevString> getUniqueGroupNames() {
		// A name containing a period adds both the part before the first period and the full name.
		// For example, "Header.Left" adds "Header" and "Header.Left", and "A.B.C" adds "A" and
		// "A.B.C" but not "A.B". Duplicates collapse through FevString equals and hashCode.
		Set<FevString> uniqueGroupNameSets = new HashSet<FevString>();
		for (FevString groupName : getFieldGroupNames()) {
			int periodIndex = groupName.indexOf(FevChar.PERIOD);
			if (periodIndex >= 0) {
				FevString majorName = groupName.substring(0, periodIndex);
				uniqueGroupNameSets.add(majorName);
			}
			uniqueGroupNameSets.add(groupName);
		}

		for (FevString groupName : getGraphicGroupNames()) {
			int periodIndex = groupName.indexOf(FevChar.PERIOD);
			if (periodIndex >= 0) {
				FevString majorName = groupName.substring(0, periodIndex);
				uniqueGroupNameSets.add(majorName);
			}
			uniqueGroupNameSets.add(groupName);
		}

		ArrayList<FevString> uniqueGroupNames = new ArrayList<FevString>();
		// The order of the returned list follows HashSet iteration, not field or graphic order.
		uniqueGroupNames.addAll(uniqueGroupNameSets);
		return uniqueGroupNames;
	}

}
