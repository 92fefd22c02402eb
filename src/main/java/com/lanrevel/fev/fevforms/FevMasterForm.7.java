package com.lanrevel.fev.fevforms;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.versionedlists.FevVersionListable;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fev.ancillary.atomicfielddata.FevCodeAncillaryData;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fev.fevatomic.fevexpression.FevExportField;
import com.lanrevel.fev.fevatomic.fevexpression.FevFieldProcedureField;
import com.lanrevel.fev.fevatomic.fevexpression.FevFormProcedureField;
import com.lanrevel.fev.fevatomic.fevexpression.FevProcedureField;
import com.lanrevel.fev.fevatomic.fevexpression.FevReportField;
import com.lanrevel.fev.fevatomic.fevexpression.FevSubProcedureField;
import com.lanrevel.fev.fevatomic.inputspecification.code.FevCodeDataSubComponentSpecification;
import com.lanrevel.fev.fevatomic.reference.FevFormRef;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.translation.FevTranslatable;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPathComponent;
import com.lanrevel.fevparser.statement.FevStatement;
import com.lanrevel.text.FevString;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevMasterForm extends FevForm implements FevVersionListable, FevTranslatable {

    private FevDBState dbState;
    private FevString formType;
    /**
     * Stays at -2 until set. getMasterFormKindDescription has no text for that value.
     */
    private int masterFormKind = -2;

    /**
     * Builds a new list on every call, in fieldList order. It is empty when the form has no sub
     * procedures.
     */
    public ArrayList<FevSubProcedureField> getSubProcedures() {
        ArrayList<FevSubProcedureField> subProcedureFields = new ArrayList<FevSubProcedureField>();
        for (FevField fevField : fieldList) {
            if (fevField instanceof FevSubProcedureField) {
                FevSubProcedureField subProcedureField = (FevSubProcedureField) fevField;
                subProcedureFields.add(subProcedureField);
            }
        }
        return subProcedureFields;
    }

    /**
     * Reports whether any parse element of this form refers to the form type of masterForm,
     * passing -1 as the field index, or whether a form reference or entity code sub-component
     * names that type. Checks stop at the first dependency found, so the order only affects cost,
     * not the result.
     */
    public boolean isDependentOn(FevMasterForm masterForm) {
        FevString formType = masterForm.getFormType();
        ArrayList<FevDefinitionField> definitionFields = getDefinitionFields();
        for (FevDefinitionField definitionField : definitionFields) {
            FevExpression definitionExpression = definitionField.getDefinitionExpression();
            if (definitionExpression.isDependentOn(formType, -1, dbState)) {
                return true;
            }
        }

        ArrayList<FevReportField> reportFields = getReportFields();
        for (FevReportField reportField : reportFields) {
            FevStatement reportStatement = reportField.getReportStatement();
            if (reportStatement.isDependentOn(formType, -1, dbState)) {
                return true;
            }
        }

        ArrayList<FevExportField> exportFields = getExportFields();
        for (FevExportField exportField : exportFields) {
            FevStatement exportStatement = exportField.getExportStatement();
            if (exportStatement.isDependentOn(formType, -1, dbState)) {
                return true;
            }
        }

        ArrayList<FevFormProcedureField> formProcedureFields = getFormProcedures();
        for (FevProcedureField procedureField : formProcedureFields) {
            FevStatement procedureStatement = procedureField.getProcedureStatement();
            if (procedureStatement.isDependentOn(formType, -1, dbState)) {
                return true;
            }
        }

        ArrayList<FevSubProcedureField> subProcedureFields = getSubProcedures();
        for (FevSubProcedureField subProcedureField : subProcedureFields) {
            FevStatement procedureStatement = subProcedureField.getProcedureStatement();
            if (procedureStatement.isDependentOn(formType, -1, dbState)) {
                return true;
            }
        }

        // Field procedures hang off individual fields, so every field in fieldList is visited, not
        // only procedure fields.
        for (FevField field : fieldList) {
            ArrayList<FevFieldProcedureField> fieldProcedureFields = getFieldProcedures(field);
            for (FevFieldProcedureField fevFieldProcedureField : fieldProcedureFields) {
                FevStatement procedureStatement = fevFieldProcedureField.getProcedureStatement();
                if (procedureStatement.isDependentOn(formType, -1, dbState)) {
                    return true;
                }
            }
        }

        ArrayList<FevFormRef> formRefs = getUnvoidedFormRefs();
        for (FevFormRef formRef : formRefs) {
            // References with no referenced form type are skipped instead of being compared.
            if (formRef.getFormTypeOfReferencedDataEntryForm() != null && formRef.getFormTypeOfReferencedDataEntryForm().equals(masterForm.getFormType())) {
                return true;
            }
        }

        // Only entity master forms have code sub-components that can point at another entity form
        // type. A sub-component with no form type never counts as a dependency.
        if (isEntityMasterForm()) {
            FevCodeAncillaryData codeAncillaryData = getFevCodeField().getCodeAncillaryData();
            ArrayList<FevCodeDataSubComponentSpecification> codeDataSubComponentSpecifications = codeAncillaryData.getCodeInputSpecification().getCodeSubComponentSpecifications();
            for (FevCodeDataSubComponentSpecification codeDataSubComponentSpecification : codeDataSubComponentSpecifications) {
                if (codeDataSubComponentSpecification.isEntityReferenceSubComponent()) {
                    FevString referencedFormType = codeDataSubComponentSpecification.getEntityPartFormType();
                    if (referencedFormType != null) {
                        if (referencedFormType.equals(masterForm.getFormType())) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Unlike isDependentOn, this tests against this form's own type and the index of testField's
     * label, so it finds elements that use that one field of this form.
     */
    public boolean hasParseElementsDependentOnField(FevField testField) {
        int fieldIndex = getIndexOfFieldFromForm(testField.getLabel());
        ArrayList<FevDefinitionField> definitionFields = getDefinitionFields();
        for (FevDefinitionField definitionField : definitionFields) {
            FevExpression definitionExpression = definitionField.getDefinitionExpression();
            if (definitionExpression.isDependentOn(formType, fieldIndex, dbState)) {
                return true;
            }
        }

        ArrayList<FevReportField> reportFields = getReportFields();
        for (FevReportField reportField : reportFields) {
            FevStatement reportStatement = reportField.getReportStatement();
            if (reportStatement.isDependentOn(formType, fieldIndex, dbState)) {
                return true;
            }
        }

        // export fields are not checked here

        ArrayList<FevFormProcedureField> formProcedureFields = getFormProcedures();
        for (FevProcedureField procedureField : formProcedureFields) {
            FevStatement procedureStatement = procedureField.getProcedureStatement();
            if (procedureStatement.isDependentOn(formType, fieldIndex, dbState)) {
                return true;
            }
        }

        ArrayList<FevSubProcedureField> subProcedureFields = getSubProcedures();
        for (FevSubProcedureField subProcedureField : subProcedureFields) {
            FevStatement procedureStatement = subProcedureField.getProcedureStatement();
            if (procedureStatement.isDependentOn(formType, fieldIndex, dbState)) {
                return true;
            }
        }

        for (FevField field : fieldList) {
            ArrayList<FevFieldProcedureField> fieldProcedureFields = getFieldProcedures(field);
            for (FevFieldProcedureField fevFieldProcedureField : fieldProcedureFields) {
                FevStatement procedureStatement = fevFieldProcedureField.getProcedureStatement();
                if (procedureStatement.isDependentOn(formType, fieldIndex, dbState)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Every definition, form procedure, field procedure, sub procedure and report statement is
     * stamped with the version read once from this form's DB state. All of them end up with the
     * same version even if the state changes during the loop.
     */
    public void fixReferences() {
        long dbVersion = getDBState().getDBVersion();
        ArrayList<FevDefinitionField> definitionFields = getDefinitionFields();
        for (FevDefinitionField definitionField : definitionFields) {
            definitionField.getDefinitionExpression().fixMasterFormVersions(dbVersion);
        }
        ArrayList<FevFormProcedureField> formProcedureFields = getFormProcedures();
        for (FevFormProcedureField formProcedureField : formProcedureFields) {
            formProcedureField.getProcedureStatement().fixMasterFormVersions(dbVersion);
        }
        for (FevField field : fieldList) {
            ArrayList<FevFieldProcedureField> fieldProcedureFields = getFieldProcedures(field);
            for (FevFieldProcedureField fevFieldProcedureField : fieldProcedureFields) {
                fevFieldProcedureField.getProcedureStatement().fixMasterFormVersions(dbVersion);
            }
        }
        ArrayList<FevSubProcedureField> subProcedureFields = getSubProcedures();
        for (FevSubProcedureField subProcedureField : subProcedureFields) {
            subProcedureField.getProcedureStatement().fixMasterFormVersions(dbVersion);
        }

        ArrayList<FevReportField> reportFields = getReportFields();
        for (FevReportField reportField : reportFields) {
            reportField.getReportStatement().fixMasterFormVersions(dbVersion);
        }
    }

    /**
     * The message keys used here must match those in getStaticMessageScript. Any other kind,
     * including the initial -2 and the unhandled values 2 and 3, reaches Log.fatal, and if that
     * returns, null is given back, so callers must allow for null.
     */
    public FevString getMasterFormKindDescription() {
        switch (masterFormKind) {
            case 0: return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "entityFormKindDescription");
            case 1: return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "transactionFormKindDescription");
            case 7: return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "organizationKindDescription");
            case 5: return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "reportFormKindDescription");
            case 4: return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "calendarFormKindDescription");
            case 6: return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "currencyExchangeKindDescription");
            default:
                Log.fatal("Shouldn't get description of form kind: %d", masterFormKind);
                return null;
        }
    }

    public ArrayList<FevMasterFormFieldPath> getPathsToContextDisambiguatingFields(FevDBState dbState, ArrayList<FevPair<FevString,FevFieldPath>> contextExclusions) {
        ArrayList<FevMasterFormFieldPath> pathsToContextDisambiguatingFields = new ArrayList<FevMasterFormFieldPath>();

        // The passed dbState is used throughout, not the dbState field of this form. For a sub
        // master form the top-level form's references are gathered first, under a path that starts
        // with the top form reference special index. This form's own references follow, under the
        // path to the top-level form's component 300000600.
        if (isSubMasterForm()) {
            // we need to look at these from the TOP level forms perspective...
            FevMasterFormFieldPath masterFormFieldPath = new FevMasterFormFieldPath();
            FevMasterFormFieldPathComponent masterFormFieldPathComponent =
                    new FevMasterFormFieldPathComponent(this,
                            FevMasterFormFieldPath.getTopFormReferenceSpecialIndex(),
                            true);
            masterFormFieldPath = masterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent,
                    2);

            getTopLevelMasterForm(dbState).addContextDisambiguatingFieldPathsToList(dbState, masterFormFieldPath, pathsToContextDisambiguatingFields, contextExclusions);

            // get the field path for the "sub master form entity" itself (at the topLevel)...
            masterFormFieldPath = new FevMasterFormFieldPath();
            masterFormFieldPathComponent =
                    new FevMasterFormFieldPathComponent(getTopLevelMasterForm(dbState),
                            300000600,
                            true);

            masterFormFieldPath = masterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent,
                    4);

            addContextDisambiguatingFieldPathsToList(dbState, masterFormFieldPath, pathsToContextDisambiguatingFields, contextExclusions);

        } else {
            // master form

            FevMasterFormFieldPath masterFormFieldPath = new FevMasterFormFieldPath();
            // The path to this form's own component 300000600 is offered to the list before any
            // reference path. Because the list keeps one path per form type, this entry takes
            // priority over later references to the same type.
            FevMasterFormFieldPathComponent masterFormFieldPathComponent =
                    new FevMasterFormFieldPathComponent(this,
                            300000600,
                            true);
            masterFormFieldPath = masterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent,
                    4);

            // we add this one manually as it is from the perspective of the Top Level Form...
            conditionallyAddFieldPathToList(dbState, masterFormFieldPath, pathsToContextDisambiguatingFields, contextExclusions);

            // unlike the sub master form, we need to start with a "root" field path
            masterFormFieldPath = new FevMasterFormFieldPath(); // this one is EMPTY
            addContextDisambiguatingFieldPathsToList(dbState, masterFormFieldPath, pathsToContextDisambiguatingFields, contextExclusions);
        }

        return pathsToContextDisambiguatingFields;
    }

    /**
     * Recursion is bounded because a form is only descended into after a path to its form type was
     * added. conditionallyAddFieldPathToList accepts each referenced form type at most once, so
     * every form type is walked at most once per list, even when forms reference each other.
     */
    private void addContextDisambiguatingFieldPathsToList(FevDBState dbState, FevMasterFormFieldPath baseMasterFormFieldPath, ArrayList<FevMasterFormFieldPath> fieldPathsToReferences, ArrayList<FevPair<FevString,FevFieldPath>> contextExclusions) {

        ArrayList<FevFormRef> formRefs = getUnvoidedAndNonInformationalFormRefs();
        for (FevFormRef formRef : formRefs) {
            if (!formRef.isReferenceSpecified()) continue;

            FevMasterFormFieldPath masterFormFieldPath = baseMasterFormFieldPath.copy();
            FevMasterFormFieldPathComponent masterFormFieldPathComponent =
                    new FevMasterFormFieldPathComponent(this,
                            formRef.getIndexInForm(),
                            true);
            masterFormFieldPath = masterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, 4);

            boolean added = conditionallyAddFieldPathToList(dbState, masterFormFieldPath, fieldPathsToReferences, contextExclusions);

            // The listed path ends in a component with selection state 4. The path handed down to
            // the referenced form uses the same component with selection state 2, so both must be
            // built from separate copies of the base path.
            if (added) {
                FevMasterFormFieldPath referenceMasterFormFieldPath = baseMasterFormFieldPath.copy();
                FevMasterFormFieldPathComponent referenceMasterFormFieldPathComponent =
                        new FevMasterFormFieldPathComponent(this,
                                formRef.getIndexInForm(),
                                true);
                referenceMasterFormFieldPath = referenceMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(referenceMasterFormFieldPathComponent, 2);

                FevMasterForm referencedMasterForm = formRef.getMasterFormOfReferencedDataForm(dbState);
                referencedMasterForm.addContextDisambiguatingFieldPathsToList(dbState, referenceMasterFormFieldPath, fieldPathsToReferences, contextExclusions);
            }
        }

        if (!isSubMasterForm()) {

            // these are NOT for sub master forms
            ArrayList<FevPair<Integer,FevString>> entitySubComponentInfos = getFevCodeField().getInfoForEntitySubComponentsWithFormType();
            // Each pair holds a sub-component index and the entity form type it refers to.
            for (FevPair<Integer,FevString> entitySubComponentInfo : entitySubComponentInfos) {
                FevString entityFormType = entitySubComponentInfo.getSecond();
                FevMasterForm entityMasterForm = FevCommonMain.getCommonMain().getMasterForm(entityFormType, dbState);

                // sub-component indexes are offset into their own index range
                int subComponentIndex = entitySubComponentInfo.getFirst() + 200000000;

                FevMasterFormFieldPath masterFormFieldPath = baseMasterFormFieldPath.copy();
                FevMasterFormFieldPathComponent entityComponentMasterFormFieldPathComponent =
                        new FevMasterFormFieldPathComponent(this,
                                subComponentIndex,
                                true);
                masterFormFieldPath = masterFormFieldPath.getCopyWithAddedComponentAndSelectionState(entityComponentMasterFormFieldPathComponent,
                        4);

                // As with form references, the entity form is only walked into when a path to its
                // type was newly added.
                boolean added = conditionallyAddFieldPathToList(dbState, masterFormFieldPath, fieldPathsToReferences, contextExclusions);
                if (added) {
                    FevMasterFormFieldPath referenceMasterFormFieldPath = baseMasterFormFieldPath.copy();
                    FevMasterFormFieldPathComponent referenceMasterFormFieldPathComponent =
                            new FevMasterFormFieldPathComponent(this,
                                    subComponentIndex,
                                    true);
                    referenceMasterFormFieldPath = referenceMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(referenceMasterFormFieldPathComponent,
                            2);

                    entityMasterForm.addContextDisambiguatingFieldPathsToList(dbState, referenceMasterFormFieldPath, fieldPathsToReferences, contextExclusions);
                }
            }
        }
    }


    /**
     * Returns true only when the path was appended. A path whose target field cannot be resolved
     * is never added. A form reference is refused when a context exclusion pairs its referenced
     * form type with its own field path. Code and sequence code fields take the entity form type
     * from the path. Any other field kind reaches Log.fatal, and if that returns, the referenced
     * type stays null and nothing is added. At most one path per referenced form type is kept, so
     * the first one found wins.
     */
    private boolean conditionallyAddFieldPathToList(FevDBState dbState, FevMasterFormFieldPath masterFormFieldPath, ArrayList<FevMasterFormFieldPath> fieldPathsToReferences, ArrayList<FevPair<FevString,FevFieldPath>> contextExclusions) {
        // Don't add if there is already a field in list for the same referenced Form or if field itself has been excluded

        FevField field = masterFormFieldPath.getTargetMasterFormField(dbState);
        FevString formTypeOfReferencedForm = null;
        if (field == null) {
            return false;
        }

        if (field.isFormRef()) {
            FevFormRef formRef = (FevFormRef) field;
            formTypeOfReferencedForm = formRef.getFormTypeOfReferencedDataEntryForm();
            for (FevPair<FevString,FevFieldPath> contextExclusion : contextExclusions) {
                if (contextExclusion.getFirst().equals(formRef.getFormTypeOfReferencedDataEntryForm())) {
                    if (contextExclusion.getSecond().equals(formRef.getFieldPath())) {
                        Log.logIfContextDebugOn("Form ref field (%s) in master form (%s) EXCLUDED", formRef.getLabel(), this.getFormType());
                        return false;
                    }
                }
            }
        } else if (field.isCode() || field.isSequenceCodeField()) {
            // entity instance field, always add like form ref
            formTypeOfReferencedForm = masterFormFieldPath.getTargetEntityFormType(dbState);
        } else {
            Log.fatal("Expecting fevFormRef or FevCode. Found: %s", field.getClassName());
        }

        if (formTypeOfReferencedForm == null) return false;

        // Each entry already in the list is resolved again. If an entry no longer resolves to a
        // field, or is itself a form reference matched by an exclusion, the scan stops and the new
        // path is not added, whatever its type.
        for (FevMasterFormFieldPath fieldPathAlreadyInList : fieldPathsToReferences) {
            FevField fieldAlreadyInList = fieldPathAlreadyInList.getTargetMasterFormField(dbState);
            FevString formTypeAlreadyInList = null;
            if (fieldAlreadyInList == null) {
                return false;
            }

            if (fieldAlreadyInList.isFormRef()) {
                FevFormRef formRef = (FevFormRef) fieldAlreadyInList;
                formTypeAlreadyInList = formRef.getFormTypeOfReferencedDataEntryForm();
                for (FevPair<FevString,FevFieldPath> contextExclusion : contextExclusions) {
                    if (contextExclusion.getFirst().equals(formTypeAlreadyInList)) {
                        if (contextExclusion.getSecond().equals(formRef.getFieldPath())) {
                            Log.logIfContextDebugOn("Form ref field (%s) in master form (%s) EXCLUDED", formRef.getLabel(), this.getFormType());
                            return false;
                        }
                    }
                }
            } else if (fieldAlreadyInList.isCode() || fieldAlreadyInList.isSequenceCodeField()) {
                // entity instance field, always add like form ref
                formTypeAlreadyInList = fieldPathAlreadyInList.getTargetEntityFormType(dbState);
            } else {
                Log.fatal("Expecting fevFormRef or FevCode. Found: %s", field.getClassName());
            }

            if (formTypeOfReferencedForm.equals(formTypeAlreadyInList)) {
                return false;
            }
        }
        fieldPathsToReferences.add(masterFormFieldPath);
        return true;
    }

    /**
     * Each entry has the form ^message:key:text^ inside the MasterFormMessages layout and messages
     * view. Keys are looked up by exact name, including the space in "Conflicting Label". Text
     * between tildes is a proxy filled in later, for example ~maxNumberFields~ by
     * getProxyFromLayoutableObject.
     */
    public static FevString getStaticMessageScript() {
        return new FevString("^layout:MasterFormMessages^" +
                "^view:messages^" +
                "^message:NoLabel:I\'m so sorry but you have issued strict orders\n"+
                "that the label of a field must have at least one character.^" + // no label
                "^message:Conflicting Label:I\'m so sorry but I cannot obey your command as you have issued strict orders\n"+
                "that the label of this field (~field name~) cannot be overly similar to the label of another field\n"+
                "(~other field name~) on this form.^" + // conflicting field
                "^message:Conflicting LabelVoided:I\'m so sorry but I cannot obey your command as you have issued strict orders\n"+
                "that the label of the field (~field name~) cannot be overly similar to the label of a VOIDED field (~other field name~) on this form.^" + // conflicting field
                "^message:ExceedsMaxNumberFields:I\'m so sorry but I cannot obey your command as you have issued strict orders\n"+
                "that there cannot be more than ~maxNumberFields~ in this form.^" +
                "^message:codeFieldWidgetLabel:CODE^" +
                "^message:descriptionFieldWidgetLabel:DESCRIPTION^" +
                "^message:textFieldWidgetLabel:NOTE^" +
                "^message:quantityFieldWidgetLabel:QUANTITY^" +
                "^message:detailLinesFieldWidgetLabel:DETAIL LINES^" +
                "^message:patternTextFieldWidgetLabel:PATTERN TEXT^" +
                "^message:dateFieldWidgetLabel:DATE^" +
                "^message:timestampFieldWidgetLabel:DATE/TIME^" +
                "^message:formRefFieldWidgetLabel:FORM REFERENCE^" +
                "^message:choiceRefFieldWidgetLabel:CHOICE^" +
                "^message:actionFieldWidgetLabel:ACTION^" +
                "^message:stapledFileFieldWidgetLabel:STAPLED FILE^" +
                "^message:entityFormKindDescription:Entity^" +
                "^message:transactionFormKindDescription:Transaction^" +
                "^message:calendarFormKindDescription:Calendar^" +
                "^message:reportFormKindDescription:Report^" +
                "^message:currencyExchangeKindDescription:Currency Exchange^" +
                "^message:organizationKindDescription:Organization^" +

                "^message:organizationFormName:ORGANIZATION^" +

                "^message:GLPostingDescriptionDefaultText:xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx^" +
                "^message:GLPostingDescriptionInitialText:GL POSTING DESCRIPTION ^" +

                "^/view^" +
                "^/layout^");
    }

    /**
     * Must equal the layout name declared at the start of getStaticMessageScript, or message
     * lookups through this ID will not find the texts.
     */
    public static String getMessageLayoutID() {
        return "MasterFormMessages";
    }

    public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
        // The proxy name is compared without regard to case and includes the tildes used in the
        // message text. Any other name reaches Log.fatal and yields null if that returns.
        if (proxyName.equalsIgnoreCase("~maxNumberFields~")) {
            return new FevString(700);
        } else {
            Log.fatal("Unknown proxy name: %s", proxyName);
            return null;
        }
    }
}
