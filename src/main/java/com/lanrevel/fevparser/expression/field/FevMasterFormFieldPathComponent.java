/*
 * Represents one step of a path through master forms, as a master form spec plus an integer index.
 * The index's band of 100000000 values decides what the step means: a field on the form, a derived
 * reference, a code sub component, a special field, a masked part or a choice item. Most methods
 * branch on that band, working either statically against master forms (dependency checks, form
 * types, labels, field indexes) or at run time against a data entry form and an execution context
 * (getReferencedForm, getTargetField, getTargetFormCode). Master forms are resolved through
 * getMasterForm, which weighs the cached form against a spec lookup by DB version, and some
 * resolvers also write the result back to that cache. The component is streamed between start and
 * end markers with a version byte, and reading also accepts the older unversioned layout.
 */
package com.lanrevel.fevparser.expression.field;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.local.assignment.FevClericalAssignment;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.FevChoiceFieldAncillaryData;
import com.lanrevel.fev.fevatomic.fevchoice.FevChoice;
import com.lanrevel.fev.fevatomic.fevcode.FevCode;
import com.lanrevel.fev.fevatomic.fevcode.FevFiscalYearNumber;
import com.lanrevel.fev.fevatomic.fevcode.FevPeriodNumber;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fev.fevatomic.fevexpression.FevProcedureField;
import com.lanrevel.fev.fevatomic.inputspecification.code.FevCodeInputSpecification;
import com.lanrevel.fev.fevatomic.reference.FevDataFormReference;
import com.lanrevel.fev.fevatomic.reference.FevFormRef;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fev.fevcalendar.FevFiscalYearRef;
import com.lanrevel.fev.fevforms.FevCalendarDataEntryForm;
import com.lanrevel.fev.fevforms.FevDataEntryForm;
import com.lanrevel.fev.fevforms.FevDataEntrySubForm;
import com.lanrevel.fev.fevforms.FevDataEntryTopForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fev.fevlist.FevFormContainer;
import com.lanrevel.fev.type.FevTypeParameterMasterFormSpec;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevFormExpressionResultType;
import com.lanrevel.fevparser.expression.primitive.FevConstantExpression;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.Iterator;

/**
 * Instances are mutable: fixMasterFormVersions, getMasterFormContainingTargetField and read all
 * change fields in place, so use copy() when the original must stay unchanged.
 */
public class FevMasterFormFieldPathComponent extends FevObject implements FevStreamable {

  /**
   * Version byte written after the start marker; read() always resets version to this, so data
   * read in the legacy layout is written back in the current one.
   */
  private static final int CURRENT_VERSION = 1;
  private byte version = CURRENT_VERSION;

  /**
   * Names the master form by type and DB state; getFormType reads it, getMasterForm looks forms up
   * through it, and it is the part of the form identity that gets streamed.
   */
  private FevTypeParameterMasterFormSpec masterFormSpec;
  /**
   * Cached master form, which may be null: after fixMasterFormVersions in test mode or when the
   * lookup finds nothing, and after reading from a stream, since write never stores it.
   * getMasterForm then falls back to the spec lookup.
   */
  private FevMasterForm masterForm;
  /**
   * Encoded position: below 100000000 is a field on the form, then each further band of 100000000
   * is derived, code sub component, special, masked part and choice item, with 600000000 and above
   * undecodable.
   */
  private int index;
  private boolean selected;
  /**
   * Consulted only when index is in the derived band, where it supplies the derived master form
   * and the form reached from a path context; it is null when not given, and it is streamed behind
   * a presence flag.
   */
  private FevDerivedReferenceInfo derivedReferenceInfo;
  private int subComponentIndex;

  /**
   * Leaves every field at its default so that copy() and the stream factory can fill them in; a
   * component built this way has no spec until read() runs.
   */
  private FevMasterFormFieldPathComponent() {
  }

  /**
   * Shorthand for a component without derived reference info, which is enough for any index
   * outside the derived band.
   */
  public FevMasterFormFieldPathComponent(FevMasterForm masterForm,
      int index,
      boolean selected) {
    this(masterForm, index, selected, null);
  }

  /**
   * The spec is taken from masterForm, so masterForm must be non-null here; index is stored as
   * given, already encoded in its band.
   */
  public FevMasterFormFieldPathComponent(FevMasterForm masterForm,
      int index,
      boolean selected,
      FevDerivedReferenceInfo derivedReferenceInfo) {
    this.masterForm = masterForm;
    masterFormSpec = masterForm.getMasterFormSpec();
    this.index = index;
    this.selected = selected;
    this.derivedReferenceInfo = derivedReferenceInfo;
  }

  /**
   * Shallow copy: the master form, spec and derived info are shared by reference, so only fields
   * that are later reassigned on the copy, such as index, diverge from the original.
   */
  public FevMasterFormFieldPathComponent copy() {
    FevMasterFormFieldPathComponent copy = new FevMasterFormFieldPathComponent();
    copy.version = version;
    copy.masterForm = masterForm;
    copy.masterFormSpec = masterFormSpec;
    copy.index = index;
    copy.selected = selected;
    copy.derivedReferenceInfo = derivedReferenceInfo;
    copy.subComponentIndex = subComponentIndex;
    return copy;
  }

  /**
   * Leaves the source component untouched; for example, retargeting from field 4 to field 7
   * returns a new component at 7 while this one stays at 4.
   */
  public FevMasterFormFieldPathComponent getCopyWithUpdatedIndex(int updatedIndex) {
    FevMasterFormFieldPathComponent copy = copy();
    copy.index = updatedIndex;
    return copy;
  }

  /**
   * Pins the component to the given DB version; the spec has to be rebuilt first because the
   * cached form below is then fetched from the new spec.
   */
  public void fixMasterFormVersions(long dbVersion) {
    // rebuild the spec with the current period index and the given db version
    masterFormSpec = new FevTypeParameterMasterFormSpec(masterFormSpec.getParameterName(),
        new FevDBState(FevCommonMain.getCommonCentralMain().getCurrentPeriodIndex(), dbVersion));

    if (FevCommonMain.getCommonMain().isTest()) {
      // for tests only, do not store the real master form
      masterForm = null;
    } else {
      // if master form not found, set to null
      masterForm = masterFormSpec.getPossiblyNullMasterForm();
    }
  }

  /**
   * Answers whether this step reads field fieldIndex of formType, either directly or through the
   * definition expression or procedure statement of the field it points at, recursing through
   * whatever those expressions reference; only indexes in the plain on-form band can depend on
   * anything.
   */
  public boolean isDependentOn(FevString formType,
      int fieldIndex,
      FevDBState dbState) {
    if (!isFieldOnForm()) {
      return false;
    }

    // Resolved through getMasterForm for the given state, so the cached form is used only when it
    // is at least as new as the spec lookup.
    FevMasterForm masterForm = getMasterForm(dbState);
    if ((masterForm.getFormType().equals(formType)) && (index == fieldIndex)) {
      return true;
    }

    // A field that is neither a definition nor a procedure field has no expression to follow, so
    // it counts only through the direct match above.
    FevField field = masterForm.getFieldFromForm(index);
    if (field.isDefinitionField()) {
      FevDefinitionField definitionField = (FevDefinitionField) field;
      return definitionField.getDefinitionExpression().isDependentOn(formType, fieldIndex, dbState);
    } else if (field.isProcedureField()) {
      FevProcedureField procedureField = (FevProcedureField) field;
      return procedureField.getProcedureStatement().isDependentOn(formType, fieldIndex, dbState);
    }
    return false;
  }

  /**
   * Mirrors isDependentOn but returns the expression or statement that carries the dependency; a
   * direct match returns null, although isDependentOn reports true for that case.
   */
  public FevParseElement getDependentParseElement(FevString formType,
      int fieldIndex,
      FevDBState dbState) {
    if (!isFieldOnForm()) {
      return null;
    }

    FevMasterForm masterForm = getMasterForm(dbState);

    if ((masterForm.getFormType().equals(formType)) && (index == fieldIndex)) {
      return null;
    }

    FevField field = masterForm.getFieldFromForm(index);
    if (field.isDefinitionField()) {
      FevDefinitionField definitionField = (FevDefinitionField) field;
      if (definitionField.getDefinitionExpression().isDependentOn(formType, fieldIndex, dbState)) {
        return definitionField.getDefinitionExpression();
      }
    }
    // Checked separately from the definition branch, so the procedure statement is consulted only
    // when the definition branch did not already return.
    if (field.isProcedureField()) {
      FevProcedureField procedureField = (FevProcedureField) field;
      if (procedureField.getProcedureStatement().isDependentOn(formType, fieldIndex, dbState)) {
        return procedureField.getProcedureStatement();
      }
    }
    return null;
  }

  /**
   * Picks whichever candidate has the higher DB version and keeps the cached form on a tie: with a
   * cached form at version 5 and a lookup at 7 the lookup wins, and at 5 and 5 the cached form
   * stays. If either side is null the other is returned, so null comes back only when both are
   * null.
   */
  public FevMasterForm getMasterForm(FevDBState dbState) {
    FevMasterForm lookedUpMasterForm = masterFormSpec.getMasterForm(dbState);
    if (lookedUpMasterForm == null) {
      return masterForm;
    }
    if (masterForm == null) {
      return lookedUpMasterForm;
    }
    if (masterForm.getDBState().getDBVersion() >= lookedUpMasterForm.getDBState().getDBVersion()) {
      return masterForm;
    }
    return lookedUpMasterForm;
  }

  /**
   * Comes from the spec, so it is available even when no master form is cached.
   */
  public FevString getFormType() {
    return masterFormSpec.getParameterName();
  }

  /**
   * Also overwrites the cached masterForm with the resolved one. The top-form special index climbs
   * to the top-level master form and a derived index switches to the derived form; every other
   * index stays on this step's own form.
   */
  public FevMasterForm getMasterFormContainingTargetField(FevDBState dbState) {
    masterForm = getMasterForm(dbState);

    if (index == FevMasterFormFieldPath.getTopFormReferenceSpecialIndex()) {
      return masterForm.getTopLevelMasterForm(dbState);
    }

    return isDerived() ? getDerivedMasterForm(dbState) : masterForm;
  }

  /**
   * True when the spec carries no concrete DB version; fixMasterFormVersions replaces the spec
   * with one that carries a version.
   */
  public boolean isVersionUnset() {
    return masterFormSpec.getDBState().getDBVersion() == FevDBState.UNSET_DBVERSION;
  }

  public int getIndex() {
    return index;
  }

  /**
   * Decodes the band without DB access: plain and special indexes are returned unchanged, a choice
   * item yields the position of the field holding the choice, and the derived, code sub component,
   * masked and out-of-range bands log a fatal error and return -1.
   */
  public int getFieldIndex() {
    if (index < 100000000) {
      return index;
    } else if (index < 200000000) {
      Log.fatal("Cannot get field index from a derived reference.");
      return -1;
    } else if (index < 300000000) {
      Log.fatal("Cannot get field index for a code entity sub component.");
      return -1;
    } else if (index < 400000000) {
      return index;
    } else if (index < 500000000) {
      Log.fatal("Cannot get field index for a masked part.");
      return -1;
    } else if (index < 600000000) {
      return FevMasterFormFieldPath.getChoiceFieldIndexFromEncodedDisplayIndex(index);
    } else {
      Log.fatal("Cannot get field index from a special field.");
      return -1;
    }
  }

  /**
   * Same decoding as getFieldIndex(), except that a code sub component resolves, through the
   * master form for dbState, to the position of the form's code field; for example, 200000003 maps
   * to wherever the code field sits, not to 3.
   */
  public int getFieldIndex(FevDBState dbState) {
    if (index < 100000000) {
      return index;
    } else if (index < 200000000) {
      Log.fatal("Cannot get field index from a derived reference.");
      return -1;
    } else if (index < 300000000) {
      FevMasterForm masterForm = getMasterForm(dbState);
      return masterForm.getFevCodeField().getIndexInForm();
    } else if (index < 400000000) {
      return index;
    } else if (index < 500000000) {
      Log.fatal("Cannot get field index for a masked part.");
      return -1;
    } else if (index < 600000000) {
      return FevMasterFormFieldPath.getChoiceFieldIndexFromEncodedDisplayIndex(index);
    } else {
      Log.fatal("Field index (%d) > MAXIMUM BASE (%d)", index, 600000000);
      return -1;
    }
  }

  /**
   * The plain band below 100000000; a negative index, which toString reports as NOT SET, also
   * passes this test.
   */
  public boolean isFieldOnForm() {
    return index < 100000000;
  }

  /**
   * Each band predicate checks a half-open range 100000000 wide; for example, 150000000 is
   * derived, while 200000000 already counts as a code sub component.
   */
  public boolean isDerived() {
    return (index >= 100000000) && (index < 200000000);
  }

  public boolean isCodeSubComponent() {
    return (index >= 200000000) && (index < 300000000);
  }

  public boolean isMaskedSubComponent() {
    return (index >= 400000000) && (index < 500000000);
  }

  public boolean isChoiceItem() {
    return (index >= 500000000) && (index < 600000000);
  }

  public boolean isSpecialField() {
    return (index >= 300000000) && (index < 400000000);
  }

  /**
   * This and the following identity checks each compare against one reserved value inside the
   * special band, as defined by FevMasterFormFieldPath.
   */
  public boolean isReferenceToThisForm() {
    return FevMasterFormFieldPath.isThisFormReferenceIndex(index);
  }

  public boolean isGLDescription() {
    return index == FevMasterFormFieldPath.getGLDescriptionSpecialIndex();
  }

  public boolean isTransactionDate() {
    return index == FevMasterFormFieldPath.getTransactionDateSpecialIndex();
  }

  boolean isSpecialReferenceToTopLevelForm() {
    return index == FevMasterFormFieldPath.getTopFormReferenceSpecialIndex();
  }

  boolean isAccountingPeriodName() {
    return index == FevMasterFormFieldPath.getAccountingPeriodNameSpecialIndex();
  }

  boolean isFiscalYearName() {
    return index == FevMasterFormFieldPath.getFiscalYearNameSpecialIndex();
  }

  boolean isTransactionSequenceCode() {
    return index == FevMasterFormFieldPath.getTransactionSequenceCodeSpecialIndex();
  }

  boolean isContextReference() {
    return index == FevMasterFormFieldPath.getContextReferenceSpecialIndex();
  }

  boolean isDynamicContextReference() {
    return index == FevMasterFormFieldPath.getDynamicContextReferenceSpecialIndex();
  }

  /**
   * Needs derivedReferenceInfo, which is present only for components built or read with it.
   */
  public FevMasterForm getDerivedMasterForm(FevDBState dbState) {
    return derivedReferenceInfo.getDerivedMasterForm(dbState);
  }

  /**
   * Gives the form type reached by following this step as a reference, working only from master
   * forms, so no data form is needed; bands that cannot act as a reference log a fatal error and
   * end in null.
   */
  public FevString getFormTypeOfReferencedMasterForm(FevDBState dbState) {

    // Resolving here also updates the cached master form.
    FevMasterForm masterForm = getMasterFormContainingTargetField(dbState);

    if (index < 100000000) {
      FevField field = masterForm.getFieldFromForm(index);
      if (!field.isFormRef()) {
        Log.fatal("Non final field in master contextForm path should be a reference. Found: %s", field.getClass());
      }
      FevFormRef formRef = (FevFormRef) field;
      return formRef.getFormTypeOfReferencedDataEntryForm();

    } else if (index < 200000000) {
      return derivedReferenceInfo.getDerivedMasterForm(dbState).getFormType();
    } else if (index < 300000000) {
      // Subtracting the band base gives the sub component position; for example, 200000002 is sub
      // component 2 of the code field, whose input specification names the entity form type for
      // that part.
      int codeSubComponentIndex = (index - 200000000);
      FevCode codeField = masterForm.getFevCodeField();
      FevCodeInputSpecification codeInputSpecification = codeField.getCodeInputSpecification();
      return codeInputSpecification.getCodeSubComponentData(codeSubComponentIndex).getEntityPartFormType();
    } else if (index < 400000000) {
      if (index == FevMasterFormFieldPath.getTopFormReferenceSpecialIndex()) {
        if (!masterForm.isSubMasterForm()) {
          Log.fatal("Cannot get top form from a non sub master form: %s.", masterForm.getFormType());
        }
        return masterForm.getTopLevelMasterForm(dbState).getFormType();
      } else if (index == FevMasterFormFieldPath.getReferenceToThisFormSpecialIndex()) {
        return masterForm.getFormType();
      } else if (index == FevMasterFormFieldPath.getContextReferenceSpecialIndex()) {
        return masterForm.getFormType();
      } else if (index == FevMasterFormFieldPath.getDynamicContextReferenceSpecialIndex()) {
        return masterForm.getFormType();
      } else {
        Log.fatal("Special index: %d cannot be used as a reference", index);
      }
    } else if (index < 500000000) {
      Log.fatal("Part of a mask cannot be used as a reference item: %d cannot be used as a reference", index);
    } else {
      Log.fatal("Choice item: %d cannot be used as a reference", FevMasterFormFieldPath.getChoiceFieldIndexFromEncodedDisplayIndex(index));
    }
    return null;
  }

  /**
   * Builds a short label using the global DB state and form types; it shares its band logic with
   * getDescription, which shows form names instead.
   */
  @Override
  public String toString() {

    FevDBState dbState = FevCommonMain.getCommonMain().getDBState();
    FevMasterForm masterForm = getMasterFormContainingTargetField(dbState);

    if (index < 0) {
      return "NOT SET";
    } else if (index < 100000000) {
      FevField field = masterForm.getFieldFromForm(index);
      if (field.isFormRef()) {
        FevFormRef formRef = (FevFormRef) field;
        return String.format("%s->%s", field.getLabel().toString(), formRef.getFormTypeOfReferencedDataEntryForm());
      } else {
        return field.getLabel().toString();
      }
    } else if (index < 200000000) {
      FevMasterForm derivedMasterForm = derivedReferenceInfo.getDerivedMasterForm(dbState);
      return String.format("derived->%s", derivedMasterForm.getFormType());
    } else if (index < 300000000) {
      // Decodes through FevMasterFormFieldPath rather than subtracting the base, as
      // getReferencedForm does.
      int subComponentIndex = FevMasterFormFieldPath.getEntityCodeSubComponentIndexFormEncodedIndex(index);
      return String.format("Code (%d)", subComponentIndex);
    } else if (index < 400000000) {
      if (isSpecialReferenceToTopLevelForm()) {
        return String.format("top(%s)", masterForm.getFormType());
      } else if (isAccountingPeriodName()) {
        return "AP name";
      } else if (isFiscalYearName()) {
        return "FY name";
      } else if (isGLDescription()) {
        return "GL Desc";
      } else if (isTransactionDate()) {
        return "TRANSACTION DATE";
      } else if (isReferenceToThisForm()) {
        return String.format("this(%s)", getFormType());
      } else if (isContextReference()) {
        return String.format("context reference(%s)", getMasterForm(dbState).getFormType());
      } else if (isDynamicContextReference()) {
        return String.format("dynamic context reference(%s)", getMasterForm(dbState).getFormType());
      } else {
        Log.fatal("Unknown special index: %d", index);
        return null;
      }
    } else if (index < 500000000) {
      return "masked part";
    } else if (index < 600000000) {
      int choiceItemIndex = FevMasterFormFieldPath.getChoiceFieldIndexFromEncodedDisplayIndex(index);
      return String.format("Choice (%d)", choiceItemIndex);
    } else {
      Log.fatal("Cannot decode index: %d", index);
      return null;
    }
  }

  /**
   * Like toString but meant for display: labels come from getDisplayLabel, form names replace form
   * types, and a choice item is shown as its field label followed by the chosen item's text.
   */
  public String getDescription() {

    FevDBState dbState = FevCommonMain.getCommonMain().getDBState();
    FevMasterForm masterForm = getMasterFormContainingTargetField(dbState);

    if (index < 0) {
      return "NOT SET";
    } else if (index < 100000000) {
      FevField field = masterForm.getFieldFromForm(index);
      if (field.isFormRef()) {
        FevFormRef formRef = (FevFormRef) field;
        return String.format("%s->%s", field.getLabel().toString(), formRef.getMasterFormOfReferencedDataForm(dbState).getFormName());
      } else {
        return field.getDisplayLabel().toString();
      }
    } else if (index < 200000000) {
      FevMasterForm derivedMasterForm = derivedReferenceInfo.getDerivedMasterForm(dbState);
      return String.format("derived->%s", derivedMasterForm.getFormType());
    } else if (index < 300000000) {
      int subComponentIndex = FevMasterFormFieldPath.getEntityCodeSubComponentIndexFormEncodedIndex(index);
      return String.format("Code (%d)", subComponentIndex);
    } else if (index < 400000000) {
      if (isSpecialReferenceToTopLevelForm()) {
        return String.format("top(%s)", masterForm.getFormName());
      } else if (isAccountingPeriodName()) {
        return "AP name";
      } else if (isFiscalYearName()) {
        return "FY name";
      } else if (isGLDescription()) {
        return "GL Desc";
      } else if (isTransactionDate()) {
        return "TRANSACTION DATE";
      } else if (isReferenceToThisForm()) {
        return String.format("this(%s)", getFormType());
      } else if (isContextReference()) {
        return String.format("context reference(%s)", getMasterForm(dbState).getFormName());
      } else if (isDynamicContextReference()) {
        return String.format("dynamic context reference(%s)", getMasterForm(dbState).getFormName());
      } else {
        Log.fatal("Unknown special index: %d", index);
        return null;
      }
    } else if (index < 500000000) {
      return "masked part";
    } else if (index < 600000000) {
      // The encoded choice value carries both the field position and the item index, and each
      // decoder extracts one of them.
      int choiceFieldndex = FevMasterFormFieldPath.getChoiceFieldIndexFromEncodedDisplayIndex(index);
      int choiceItemIndex = FevMasterFormFieldPath.getChoiceIndexFromEncodedIndex(index);
      FevField field = getMasterForm(dbState).getFieldFromForm(choiceFieldndex);
      FevChoice choice = (FevChoice) field;
      FevChoiceFieldAncillaryData choiceFieldAncillaryData = choice.getChoiceFieldAncillaryData();
      FevString choiceLabel = choice.getLabel();
      FevString choiceDescription;
      // 99 encodes "none chosen"
      if (choiceItemIndex == 99) {
        choiceDescription = choiceFieldAncillaryData.getNoneChosenDescription();
      } else {
        // The stored item index is first mapped to a display position, which is what
        // getDisplayChoiceString takes.
        choiceDescription = choiceFieldAncillaryData.getDisplayChoiceString(choiceFieldAncillaryData.getDisplayPositionFromIndex(choiceItemIndex));
      }
      return String.format("%s %s", choiceLabel, choiceDescription);
    } else {
      Log.fatal("Cannot decode index: %d", index);
      return null;
    }
  }

  /**
   * Follows this step at run time from the data form pathContextForm to the data form it
   * references. Plain fields must be form references or form constants, while derived, code and
   * context steps resolve through their own lookups. A lookup that finds no form throws
   * FevReferenceException with the target type and code.
   */
  public FevDataEntryForm getReferencedForm(FevDataEntryForm pathContextForm,
      FevExecutionContext executionContext)
      throws FevReferenceException {
    if (index < 100000000) {

      // The component's form type must match the form it is applied to, otherwise index would
      // address a field of some other form.
      if (!pathContextForm.getFormType().equals(getFormType())) {
        Log.fatal("Path context form type (%s) not equal to MF field path component for type (%s)",
            pathContextForm.getFormType(), getFormType());
      }

      FevField field = pathContextForm.getFieldFromForm(index);
      if (!field.isFormRef() && !field.isFormConstant()) {
        Log.fatal("Non final field in master contextForm path should be a reference or a form constant. Found: %s", field.getClass());
      }

      if (field.isFormRef()) {
        FevFormRef formRef = (FevFormRef) field;
        return formRef.getReferencedForm(executionContext);
      } else {
        // A form constant is a definition field whose expression is a constant; its result type
        // supplies the form type and the constant supplies the form code.
        FevDefinitionField definitionField = (FevDefinitionField) field;
        FevConstantExpression constantExpression = (FevConstantExpression) definitionField.getDefinitionExpression();
        FevExpressionResultType expressionResultType = constantExpression.getTypeOfExpressionResult(executionContext.getDBState());
        FevString referencedFormCode = constantExpression.getFormCode();
        FevFormExpressionResultType formExpressionResultType = (FevFormExpressionResultType) expressionResultType;
        FevString referencedFormType = formExpressionResultType.getFormType();
        // The reference is scoped to the top-level panel's clerical assignment, unlike the code
        // sub component branch, which builds its reference from type and code alone.
        FevClericalAssignment formSetClericalAssignment = executionContext.getTopLevelDataEntryFormPanelAssignment();
        FevDataFormReference dataFormReference = new FevDataFormReference(referencedFormType, referencedFormCode, formSetClericalAssignment);
        FevDataEntryTopForm referencedForm = dataFormReference.getReferencedDataForm(executionContext.getDBState());
        if (referencedForm == null) {
          throw new FevReferenceException(0, referencedFormType, referencedFormCode);
        }
        return referencedForm;
      }
    } else if (index < 200000000) {
      return derivedReferenceInfo.getDerivedReferenceForm(pathContextForm, executionContext);
    } else if (index < 300000000) {
      // For example, 200000001 reads sub component 1 of the context form's code: its value is the
      // entity's form code, and the input specification gives the entity's form type.
      int codeSubComponentIndex = index - 200000000;
      FevCode codeField = pathContextForm.getFevCodeField();
      FevString entityFormCode = codeField.getSubComponentValue(codeSubComponentIndex);
      FevCodeInputSpecification codeInputSpecification = codeField.getCodeInputSpecification();
      FevString entityFormType = codeInputSpecification.getCodeSubComponentData(codeSubComponentIndex).getEntityPartFormType();
      FevDataFormReference dataFormReference = new FevDataFormReference(entityFormType, entityFormCode);
      FevDataEntryTopForm dataEntryTopForm = dataFormReference.getReferencedDataForm(executionContext.getDBState());
      if (dataEntryTopForm == null) {
        throw new FevReferenceException(1, entityFormType, entityFormCode);
      }
      return dataEntryTopForm;
    } else if (index < 400000000) {
      if (index == FevMasterFormFieldPath.getTopFormReferenceSpecialIndex()) {
        return pathContextForm.getContainingDataEntryTopFormForm();
      } else if (index == FevMasterFormFieldPath.getReferenceToThisFormSpecialIndex()) {
        return pathContextForm;
      } else if (index == FevMasterFormFieldPath.getContextReferenceSpecialIndex()) {
        // Walks the execution context in iterator order and returns the first form whose type
        // equals this component's form type, so only the first match counts; an empty or
        // non-matching context throws.
        Iterator<FevFormContainer> contextIterator = executionContext.contextIterator();
        FevString contextReferenceFormType = getFormType();

        FevDataEntryForm dataEntryForm = null;
        while (contextIterator.hasNext()) {
          FevFormContainer contextFormContainer = contextIterator.next();
          dataEntryForm = contextFormContainer.getDataEntryForm();
          if (dataEntryForm.getFormType().equals(contextReferenceFormType)) {
            return dataEntryForm;
          }
        }
        throw new FevReferenceException(3, contextReferenceFormType, FevString.EMPTY);
      } else if (index == FevMasterFormFieldPath.getDynamicContextReferenceSpecialIndex()) {
        Log.fatal("Dynamic Context Reference should have been handled at the whole path level.");
        return null;
      } else {
        Log.fatal("Special index: %d cannot be used as a reference", index);
        return null;
      }
    } else if (index < 500000000) {
      Log.fatal("Part of a mask cannot be used as a reference item: %d cannot be used as a reference", index);
      return null;
    } else {
      Log.fatal("Choice item: %d cannot be used as a reference", FevMasterFormFieldPath.getChoiceFieldIndexFromEncodedDisplayIndex(index));
      return null;
    }
  }

  /**
   * Returns the field that a final path step designates within pathContextForm. A plain index
   * reads the field directly, and a special index builds or locates one in getSpecialField. Any
   * index from 500000000 up is treated as a choice item, and its containing field is returned. The
   * derived, code and masked bands cannot end a path and log a fatal error.
   */
  public FevField getTargetField(FevDataEntryForm pathContextForm,
      FevExecutionContext executionContext) {
    if (index < 100000000) {

      if (!pathContextForm.getFormType().equals(getFormType())) {
        Log.fatal("Path context form type (%s) not equal to MF field path component for type (%s)",
            pathContextForm.getFormType(), getFormType());
      }

      return pathContextForm.getFieldFromForm(index);
    } else if (index < 200000000) {
      Log.fatal("Cannot get field from derived reference master form field path sub component");
      return null;
    } else if (index < 300000000) {
      Log.fatal("Cannot get field from code sub component reference");
      return null;
    } else if (index < 400000000) {
      return getSpecialField(pathContextForm, executionContext);
    } else if (index < 500000000) {
      Log.fatal("Masked part for master form field path is not used");
      return null;
    } else {
      if (!pathContextForm.getFormType().equals(getFormType())) {
        Log.fatal("Path context form type (%s) not equal to MF field path component for type (%s)",
            pathContextForm.getFormType(), getFormType());
      }
      int fieldIndex = FevMasterFormFieldPath.getChoiceFieldIndexFromEncodedDisplayIndex(index);
      return pathContextForm.getFieldFromForm(fieldIndex);
    }
  }

  /**
   * Returns the data form code that a reference step points at without loading the referenced
   * form; a form reference with no data throws with the context form's type and the code of its
   * top form.
   */
  public FevString getTargetFormCode(FevDataEntryForm pathContextForm,
      FevExecutionContext executionContext)
      throws FevReferenceException {
    if (!pathContextForm.getFormType().equals(getFormType())) {
      Log.fatal("Path context form type (%s) not equal to MF field path component for type (%s)",
          pathContextForm.getFormType(), getFormType());
    }

    if (index < 100000000) {
      FevField field = pathContextForm.getFieldFromForm(index);
      if (!field.isFormRef()) {
        Log.fatal("Expecting form ref. Found: %s", field.getClassName());
      }
      FevFormRef formRef = (FevFormRef) field;
      if (!formRef.hasData()) {
        throw new FevReferenceException(2,
            pathContextForm.getFormType(), pathContextForm.getContainingDataEntryTopFormForm().getFormCode());
      }
      return formRef.getCodeOfReferencedDataEntryForm();
    } else if (index < 200000000) {
      Log.fatal("Cannot get field from derived reference master form field path sub component");
      return null;
    } else if (index < 300000000) {
      FevCode code = pathContextForm.getFevCodeField();
      // The value of the code sub component is itself the target form code.
      return code.getSubComponentValue(FevMasterFormFieldPath.getEntityCodeSubComponentIndexFormEncodedIndex(index));
    } else if (index < 400000000) {
      if (FevMasterFormFieldPath.isThisFormReferenceIndex(index)) {
        // A this-form reference inside a sub master form yields null; only a form whose master
        // form is not a sub master form returns its own code.
        if (pathContextForm.getMasterForm().isSubMasterForm()) {
          return null;
        }
        return pathContextForm.getFormCode();
      } else {
        Log.fatal("Cannot get form code from special field: %d", index);
        return null;
      }
    } else if (index < 500000000) {
      Log.fatal("Cannot get form code from masked part sub component: %d", index);
      return null;
    } else {
      Log.fatal("Cannot get form code from choice index: %d", index);
      return null;
    }
  }

  /**
   * Builds or finds the field behind a special index: the accounting period and fiscal year names
   * are computed and written into description fields supplied by FevMasterFormFieldPath, while GL
   * description and transaction date map to real fields of a transaction form. The casts assume
   * pathContextForm is the right kind of form for the index.
   */
  private FevField getSpecialField(FevDataEntryForm pathContextForm,
      FevExecutionContext executionContext) {
    if (index == FevMasterFormFieldPath.getAccountingPeriodNameSpecialIndex()) {
      FevCalendarDataEntryForm accountingForm = (FevCalendarDataEntryForm) pathContextForm;
      FevFiscalYearRef fiscalYearRef = (FevFiscalYearRef) accountingForm.getFieldFromForm(FevFormAndFieldCharacteristics.CALENDAR_AP_FISCAL_YEAR);
      FevPeriodNumber periodNumber = (FevPeriodNumber) accountingForm.getFieldFromForm(FevFormAndFieldCharacteristics.CALENDAR_AP_PERIOD_NUMBER);
      FevDescription accountingPeriodNameField = FevMasterFormFieldPath.getAccountingPeriodNameDescriptionField(accountingForm, executionContext.getDBState());
      // The period name is computed afresh from the fiscal year index and the period's index
      // within that year, and it overwrites the description field's value on every call.
      FevAccountingPeriodRef accountingPeriodRef = new FevAccountingPeriodRef(accountingForm, fiscalYearRef.getFiscalYearIndex(), periodNumber.getPeriodIndexInFiscalYear());
      accountingPeriodNameField.setInternalStringValue(accountingPeriodRef.getPeriodName());
      return accountingPeriodNameField;
    } else if (index == FevMasterFormFieldPath.getFiscalYearNameSpecialIndex()) {
      FevCalendarDataEntryForm fiscalYearForm = (FevCalendarDataEntryForm) pathContextForm;
      FevFiscalYearNumber fiscalYearNumber = (FevFiscalYearNumber) fiscalYearForm.getFieldFromForm(FevFormAndFieldCharacteristics.CALENDAR_FY_NUMBER);
      int fiscalYearIndex = fiscalYearNumber.getFiscalYearIndex();
      FevFiscalYearRef fiscalYearRef = new FevFiscalYearRef(fiscalYearForm, fiscalYearIndex);
      FevString fiscalYearName = fiscalYearRef.getFiscalYearName();
      FevDescription fiscalYearNameField = FevMasterFormFieldPath.getFiscalYearNameDescriptionField(fiscalYearForm, executionContext.getDBState());
      fiscalYearNameField.setInternalStringValue(fiscalYearName);
      return fiscalYearNameField;
    } else if (index == FevMasterFormFieldPath.getGLDescriptionSpecialIndex()) {
      // For a GL postings sub form, the field is taken from the top-level form that contains the
      // posting list, reached through the parent list field.
      if (pathContextForm.getFormType().equals(FevFormAndFieldCharacteristics.GL_POSTINGS_FORM_TYPE)) {
        FevDataEntrySubForm postingForm = (FevDataEntrySubForm) pathContextForm;
        FevTopLevelDataEntryForm topLevelDataEntryFormContainingPosting = (FevTopLevelDataEntryForm) postingForm.getParentListField().getContainingDataEntryTopFormForm();
        return topLevelDataEntryFormContainingPosting.getFieldFromForm(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_GL_POSTING_DESCRIPTION);
      }
      if (!pathContextForm.getMasterForm().isTransactionMasterForm()) {
        Log.fatal("Form %s is not a transaction form. Cannot get GL Description.", pathContextForm.getFormType());
      }
      return pathContextForm.getFieldFromForm(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_GL_POSTING_DESCRIPTION);
    } else if (index == FevMasterFormFieldPath.getTransactionDateSpecialIndex()) {
      if (pathContextForm.getFormType().equals(FevFormAndFieldCharacteristics.GL_POSTINGS_FORM_TYPE)) {
        FevDataEntrySubForm postingForm = (FevDataEntrySubForm) pathContextForm;
        FevTopLevelDataEntryForm topLevelDataEntryFormContainingPosting = (FevTopLevelDataEntryForm) postingForm.getParentListField().getContainingDataEntryTopFormForm();
        // field 10 is the posting date; fall back to field 9 if it is not a date
        FevField dateField = topLevelDataEntryFormContainingPosting.getFieldFromForm(10);
        if (!dateField.isDate()) {
          dateField = topLevelDataEntryFormContainingPosting.getFieldFromForm(9);
        }
        return dateField;
      }
      if (!pathContextForm.getMasterForm().isTransactionMasterForm()) {
        Log.fatal("Form %s is not a transaction form. Cannot get transaction date.", pathContextForm.getFormType());
      }
      return pathContextForm.getFieldFromForm(9);
    } else if (FevMasterFormFieldPath.isThisFormReferenceIndex(index)) {
      return null;
    } else {
      Log.fatal("Unknown special index: %d", index);
    }
    return null;
  }

  /**
   * Two components are equal when they encode the same index on the same form type; the cached
   * form, the DB state inside the spec, the selected flag and the derived info are ignored, so
   * components for different versions of one form compare equal.
   */
  @Override
  public boolean equals(Object o) {
    if (!(o instanceof FevMasterFormFieldPathComponent)) {
      return false;
    }
    FevMasterFormFieldPathComponent compareeComponent = (FevMasterFormFieldPathComponent) o;
    if (compareeComponent.index != index) {
      return false;
    }
    if (!getFormType().equals(compareeComponent.getFormType())) {
      return false;
    }

    return true;
  }

  /**
   * Layout: start marker 12012, version byte, spec, index, selected flag, derived-info presence
   * flag and the derived info itself when present, then end marker 12011. read_V1 must consume the
   * fields in exactly this order, and the cached master form is not written.
   */
  @Override
  public void write(FevOutputStream out) throws FevStreamException {
    out.writeMarker((short) 12012);
    out.writeByte(version);
    masterFormSpec.writeData(out);
    out.writeInt(index);
    out.writeBoolean(selected);
    out.writeBoolean(derivedReferenceInfo != null);
    if (derivedReferenceInfo != null) {
      derivedReferenceInfo.write(out);
    }
    out.writeMarker((short) 12011);
  }

  /**
   * Accepts either start marker: the legacy one means version 0 with no version byte, otherwise
   * the version byte follows; an unknown version logs a fatal error and leaves the fields unread.
   */
  @Override
  public void read(FevInputStream in) throws FevStreamException {
    // 12010 is the legacy start marker without a version byte
    short marker = in.readMarker((short) 12010, (short) 12012);
    if (marker == 12010) {
      version = 0;
    } else {
      version = in.readByte();
    }
    switch (version) {
      case 0:
        read_V0(in);
        break;
      case 1:
        read_V1(in);
        break;
      default:
        Log.fatal("Unknown version for FevMasterFormFieldPathComponent. %d", version);
        break;
    }
    // Resetting to the current version makes a later write emit the version 1 layout, even for
    // data read as version 0.
    version = CURRENT_VERSION;
  }

  /**
   * Version 0 data has no derived reference flag, so derivedReferenceInfo keeps its prior value,
   * which is null for a freshly constructed component.
   */
  public void read_V0(FevInputStream in) throws FevStreamException {
    masterFormSpec = FevTypeParameterMasterFormSpec.constructMasterFormSpecFromInputStream(in);
    index = in.readInt();
    selected = in.readBoolean();
    in.readMarker((short) 12011);
  }

  public void read_V1(FevInputStream in) throws FevStreamException {
    masterFormSpec = FevTypeParameterMasterFormSpec.constructMasterFormSpecFromInputStream(in);
    index = in.readInt();
    selected = in.readBoolean();
    boolean hasDerivedReferenceInfo = in.readBoolean();
    if (hasDerivedReferenceInfo) {
      derivedReferenceInfo = new FevDerivedReferenceInfo(in);
    }
    in.readMarker((short) 12011);
  }

  /**
   * Builds an empty component through the private constructor and fills it from the stream;
   * masterForm stays null, so form lookups go through the spec.
   */
  public static FevMasterFormFieldPathComponent constructMasterFormPathComponenntFromInputStream(FevInputStream in) throws FevStreamException {
    FevMasterFormFieldPathComponent masterFormFieldPathComponent = new FevMasterFormFieldPathComponent();
    masterFormFieldPathComponent.read(in);
    return masterFormFieldPathComponent;
  }
}
