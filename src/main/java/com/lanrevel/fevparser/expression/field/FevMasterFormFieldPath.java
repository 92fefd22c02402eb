/*
 * Describes a route from a starting master form, through referenced forms, to one target field or
 * one encoded sub-target, as an ordered list of path components plus a selection state, category
 * and sorting order. The last component's index selects the target: either a plain field index or
 * a value in one of the numeric bands defined below (code entity sub component, special field,
 * masked part, choice item). The getCopyWith methods build modified copies through copy() and
 * leave the receiver's fields as they were. At design time, targets are resolved from master forms
 * obtained through a FevDBState. At run time, getTargetField, getTargetFormCode and
 * getExpressionResult start at the execution context's form and follow each component's referenced
 * form before resolving the last component; getExpressionResult also pushes and pops form contexts
 * around the evaluation. write and read stream the state and components between start and end
 * markers.
 */
package com.lanrevel.fevparser.expression.field;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.atomicfielddata.FevCodeAncillaryData;
import com.lanrevel.fev.ancillary.atomicfielddata.FevDescriptionAncillaryData;
import com.lanrevel.fev.fevatomic.fevaction.FevActionField;
import com.lanrevel.fev.fevatomic.fevchoice.FevChoice;
import com.lanrevel.fev.fevatomic.fevcode.FevCode;
import com.lanrevel.fev.fevatomic.fevexpression.FevFieldProcedureField;
import com.lanrevel.fev.fevatomic.inputspecification.code.FevCodeDataSubComponentSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.code.FevCodeInputSpecification;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fev.fevforms.FevDataEntryForm;
import com.lanrevel.fev.fevforms.FevDataEntrySubForm;
import com.lanrevel.fev.fevforms.FevDataEntryTopForm;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fev.fevlist.FevFormContainer;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevTextEditingMessage;
import com.lanrevel.util.FevStopWatch;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class represents the path through a series of forms and sub-forms to a particular form and
 * field on that form.  The structure of a master form field path is an array of
 * components information where each component in the path specifies the master form at that
 * part of the path and the field to take to access the next master form along the path.
 * The last path component is an index to a field in the last master form on the path.
 */
public class FevMasterFormFieldPath extends FevObject implements FevStreamable
{
    /**
     * Version written after the 12012 start marker; read resets the field to this value after
     * decoding any supported version.
     */
    private static final byte CURRENT_VERSION = 0;

    // Selection states for master form field path
    public static final int STATE_NOT_INITIALIZED = 0;
    /**
     * getSelectionState reduces the stored value modulo 10, so each state constant must stay below
     * 10 to read back unchanged.
     */
    public static final int STATE_START_SELECTION = 1;
    public static final int STATE_REFERENCE_SELECTED = 2;
    public static final int STATE_SPECIAL_FIELD_SELECTED = 3;
    public static final int STATE_SELECTED = 4;
    public static final int STATE_START_NEW_SELECTION = 5;
    public static final int STATE_SHOW_CATEGORIES = 6;
    public static final int STATE_CONTEXT_REFERENCE_SELECTED = 7;
    public static final int STATE_DYNAMIC_CONTEXT_REFERENCE_SELECTED = 8;

    // Reference selection categories
    private static final int FORM_LEVEL_CATEGORY_ON_FORM = 0;
    private static final int FORM_LEVEL_CATEGORY_REFERENCE = 1;
    /**
     * Defined relative to the reference category, which gives the consecutive category values 0, 1
     * and 2.
     */
    private static final int FORM_LEVEL_CATEGORY_DERIVED_REFERENCE = FORM_LEVEL_CATEGORY_REFERENCE+1;

    // Boundaries for field index ranges
    public static final int DERIVED_REFERENCE_BASE = 100000000;
    /**
     * Each base opens a band of 100000000 indexes that ends at the next base, and MAXIMUM_BASE
     * closes the last band. The is...Index checks below test base <= index < next base. For
     * example, 300000600 lies in the special field band and 500001203 lies in the choice item
     * band.
     */
    public static final int CODE_ENTITY_SUB_COMPONENT_BASE = 200000000;
    public static final int SPECIAL_FIELD_BASE = 300000000;
    public static final int MASKED_PART_SUB_COMPONENT_BASE = 400000000;
    public static final int CHOICE_ITEM_SUB_COMPONENT_BASE = 500000000;
    public static final int MAXIMUM_BASE = 600000000;
    // Special field index values
    public static final int ACCOUNTING_PERIOD_NAME_SPECIAL_FIELD_INDEX = 100;
    /**
     * Special field offsets are spaced 100 apart and are added to SPECIAL_FIELD_BASE by the
     * getters below. For example, the fiscal year name special index is 300000200.
     */
    public static final int FISCAL_YEAR_NAME_SPECIAL_FIELD_INDEX = 200;
    public static final int GL_DESCRIPTION_SPECIAL_FIELD_INDEX = 300;
    public static final int TOP_FORM_REFERENCE_SPECIAL_FIELD_INDEX = 400;
    public static final int TRANSACTION_SEQUENCE_CODE_SPECIAL_FIELD_INDEX = 500;
    public static final int THIS_FORM_SPECIAL_FIELD_INDEX = 600;
    public static final int TRANSACTION_DATE_SPECIAL_FIELD_INDEX = 700;
    public static final int CONTEXT_REFERENCE_SPECIAL_FIELD_INDEX = 800;
    public static final int DYNAMIC_CONTEXT_REFERENCE_SPECIAL_FIELD_INDEX = 900;
    // Encoding of choice item field indexes
    public static final int CHOICE_ITEM_ENCODING_RADIX = 100;
    /**
     * 99 is the last slot of each choice field's 100-slot block. getDescriptionTextOfTargetField
     * passes this item value on unchanged as the display index instead of mapping it through the
     * choice's display positions.
     */
    public static final int CHOICE_ITEM_ENCODING_NONE_OF_ABOVE=CHOICE_ITEM_ENCODING_RADIX-1;
    // Range of special field indexes
    public static final int SPECIAL_FIELD_RANGE = 100;

    /**
     * Maps a state to the short tag used by toString. A value outside the nine known states logs a
     * fatal message and returns null.
     */
    public static final String getSelectionStateDescription(int selectionState)
    {
        switch (selectionState)
        {
            case STATE_NOT_INITIALIZED : return "NOT_INITIALIZED";
            case STATE_START_SELECTION : return "START";
            case STATE_REFERENCE_SELECTED : return "REF";
            case STATE_SPECIAL_FIELD_SELECTED : return "SPECIAL";
            case STATE_SELECTED : return "SEL";
            case STATE_START_NEW_SELECTION : return "NEW";
            case STATE_SHOW_CATEGORIES : return "CATEGORIES";
            case STATE_CONTEXT_REFERENCE_SELECTED: return "STATE_CONTEXT_REFERENCE_SELECTED";
            case STATE_DYNAMIC_CONTEXT_REFERENCE_SELECTED: return "STATE_DYNAMIC_CONTEXT_REFERENCE_SELECTED";
            default:
                Log.fatal("Unknown selection state: %d", selectionState);
                return null;
        }
    }

    /**
     * Various methods to encode choice items into master form field indexes.
     *
     * Choice fields in forms can have various types of choices depending on the type of field.  Common to all
     * types of choice fields however is that they will have choice items.  These choice items can be included in
     * masking or they can be referenced.  To identify a field path for a choice item we simply use part of
     * the encoded range of choice item field indexes.
     *
     * int index = getEncodedChoiceIndex(choiceFieldIndex, choiceIndex);
     *
     * int originalChoiceFieldIndex = getChoiceFieldIndexFromEncodedDisplayIndex(index);
     *
     * int originalChoiceIndex = getChoiceIndexFromEncodedIndex(index);
     */
    public static int getEncodedChoiceIndex(int choiceFieldIndex, int choiceDisplayIndex)
    {
       // Packs the field and item into the choice band. For example, field 12 with display index 3
       // gives 500000000 + 12*100 + 3 = 500001203. The decoders below recover both parts only
       // while the display index is 0..99, and the result stays under MAXIMUM_BASE only for choice
       // field indexes below 1000000.
       return CHOICE_ITEM_SUB_COMPONENT_BASE+(choiceFieldIndex*CHOICE_ITEM_ENCODING_RADIX+choiceDisplayIndex);
    }

    public static int getChoiceFieldIndexFromEncodedDisplayIndex(int encodedIndex)
    {
        // Subtracts the base and divides by the radix. For example, (500001203 - 500000000) / 100
        // = 12.
        return (encodedIndex-CHOICE_ITEM_SUB_COMPONENT_BASE)/(CHOICE_ITEM_ENCODING_RADIX);
    }

    public static int getChoiceIndexFromEncodedIndex(int encodedIndex)
    {
        // Subtracts the base and takes the remainder. For example, 1203 % 100 = 3.
        return (encodedIndex-CHOICE_ITEM_SUB_COMPONENT_BASE)%CHOICE_ITEM_ENCODING_RADIX;
    }

    /**
     * Encoding of code entity form sub component indexes
     */
    public static int getEntityCodeComponentEncodedIndex(int subComponentIndex)
    {
        // For example, sub component 2 encodes as 200000002. getTargetEntityFormType later
        // subtracts the base to index the code field's sub component specifications.
        return CODE_ENTITY_SUB_COMPONENT_BASE+subComponentIndex;
    }

    /**
     * Inverse of getEntityCodeComponentEncodedIndex: 200000002 decodes to sub component 2.
     */
    public static int getEntityCodeSubComponentIndexFormEncodedIndex(int encodedIndex)
    {
        return encodedIndex-CODE_ENTITY_SUB_COMPONENT_BASE;
    }

    /**
     * Each special getter returns SPECIAL_FIELD_BASE plus its offset. getTargetMasterFormField
     * compares the last component's field index against these values to choose which field to
     * build or fetch.
     */
    public static int getAccountingPeriodNameSpecialIndex() { return SPECIAL_FIELD_BASE+ACCOUNTING_PERIOD_NAME_SPECIAL_FIELD_INDEX; }

    public static int getFiscalYearNameSpecialIndex() { return SPECIAL_FIELD_BASE+FISCAL_YEAR_NAME_SPECIAL_FIELD_INDEX; }

    public static int getGLDescriptionSpecialIndex() { return SPECIAL_FIELD_BASE+GL_DESCRIPTION_SPECIAL_FIELD_INDEX; }

    public static int getTransactionDateSpecialIndex() { return SPECIAL_FIELD_BASE+TRANSACTION_DATE_SPECIAL_FIELD_INDEX; }

    public static int getTopFormReferenceSpecialIndex() { return SPECIAL_FIELD_BASE+TOP_FORM_REFERENCE_SPECIAL_FIELD_INDEX; }

    public static int getContextReferenceSpecialIndex() { return SPECIAL_FIELD_BASE+CONTEXT_REFERENCE_SPECIAL_FIELD_INDEX; }

    public static int getDynamicContextReferenceSpecialIndex() { return SPECIAL_FIELD_BASE+DYNAMIC_CONTEXT_REFERENCE_SPECIAL_FIELD_INDEX; }

    public static int getTransactionSequenceCodeSpecialIndex() { return SPECIAL_FIELD_BASE+TRANSACTION_SEQUENCE_CODE_SPECIAL_FIELD_INDEX; }

    public static int getReferenceToThisFormSpecialIndex() { return SPECIAL_FIELD_BASE+THIS_FORM_SPECIAL_FIELD_INDEX; }

    /**
     * True for 300000000 through 399999999, the whole special band, including values that match no
     * defined offset.
     */
    public static boolean isSpecialIndex(int index)
    {
        return SPECIAL_FIELD_BASE<=index && index < MASKED_PART_SUB_COMPONENT_BASE;
    }

    /**
     * True for 500000000 through 599999999, every value getEncodedChoiceIndex can produce.
     */
    public static boolean isEncodedChoiceIndex(int index)
    {
        return CHOICE_ITEM_SUB_COMPONENT_BASE <= index && index < MAXIMUM_BASE;
    }

    /**
     * True for 400000000 through 499999999.
     */
    public static boolean isMaskedPartIndex(int index)
    {
        return MASKED_PART_SUB_COMPONENT_BASE <= index && index < CHOICE_ITEM_SUB_COMPONENT_BASE;
    }

    /**
     * Accepts the whole 100-wide slot from 300000600 to 300000699, not only the exact this-form
     * special index.
     */
    public static boolean isThisFormReferenceIndex(int index)
    {
        return SPECIAL_FIELD_BASE+THIS_FORM_SPECIAL_FIELD_INDEX <= index && index < SPECIAL_FIELD_BASE+TRANSACTION_DATE_SPECIAL_FIELD_INDEX;
    }

    /**
     * Strips the masked part base. For example, 400000007 gives 7.
     */
    public static int getMaskedPartFieldIndex(int encodedMaskedPartIndex)
    {
        return encodedMaskedPartIndex-MASKED_PART_SUB_COMPONENT_BASE;
    }

    /**
     * Ordered from the starting form (component 0) to the target (the last component). Most
     * accessors read the last element without checking for an empty list. Only isPointingToAField,
     * isPointingToTheTopLevelForm, isPointingToAFieldInTheTopLevelForm and getLastComponent test
     * the size first.
     */
    private ArrayList<FevMasterFormFieldPathComponent> fieldPathComponents = new ArrayList<FevMasterFormFieldPathComponent>();
    /**
     * Raw stored value. setSelectionState and read_V0 store it as given, and getSelectionState
     * reports it modulo 10.
     */
    private int selectionState;                // State of the selection
    /**
     * Stays -1 until getCopyWithUpdatedCategory sets a value on a copy. It is not streamed by
     * write.
     */
    private int category = -1;         // Category of the selection
    /**
     * Stays -1 until getCopyWithUpdatedSortingOrder sets a value on a copy. Like category, it is
     * carried by copy() but not streamed.
     */
    private int sortingOrder = -1;           // Sorting order of the selection.
    /**
     * Set to CURRENT_VERSION by the constructor and again after read. The value read from the
     * stream only chooses the decoder.
     */
    private byte version;

    /**
     * A new path has no components and starts in STATE_NOT_INITIALIZED at the current version.
     * copy(), getSubPath and getBackPath all start from this state.
     */
    public FevMasterFormFieldPath()
    {
        setVersion(CURRENT_VERSION);
        setSelectionState(STATE_NOT_INITIALIZED);
    }

    public byte getVersion()
    {
        return version;
    }

    public void setVersion(byte version)
    {
        this.version = version;
    }

    public int getCategory()
    {
        return category;
    }

    /**
     * Same value as getNumberLevels.
     */
    public int getNumberComponents()
    {
        return this.fieldPathComponents.size();
    }

    public FevMasterFormFieldPathComponent getComponent(int componentIndex)
    {
        return this.fieldPathComponents.get(componentIndex);
    }

    public int getSortingOrder()
    {
        return sortingOrder;
    }

    /**
     * Copies this path and then appends the given component object itself, not a copy of it.
     * Selecting with STATE_SELECTED while any component of the copy, including the new one,
     * reports an unset version logs a fatal message.
     */
    public FevMasterFormFieldPath getCopyWithAddedComponentAndSelectionState(FevMasterFormFieldPathComponent fieldPathComponentToAdd, int newState)
    {
        FevMasterFormFieldPath copy = copy();
        copy.fieldPathComponents.add(fieldPathComponentToAdd);
        copy.selectionState = newState;
        if (newState==STATE_SELECTED && copy.hasUnsetVersion())
        {
            Log.fatal("Attempt to select an unset field path.");
        }
        return copy;
    }

    /**
     * The unset-version check runs on this path's components, which are the ones copy()
     * duplicated, so it sees the same components as the returned copy.
     */
    public FevMasterFormFieldPath getCopyWithUpdatedSelectionState(int newState)
    {
        FevMasterFormFieldPath copy = copy();
        copy.selectionState = newState;
        if (newState==STATE_SELECTED && hasUnsetVersion())
        {
            Log.fatal("Attempt to select an unset field path.");
        }
        return copy;
    }

    /**
     * Like the other getCopyWith methods, this one leaves the receiver unchanged and changes only
     * the copy.
     */
    public FevMasterFormFieldPath getCopyWithUpdatedCategory(int category)
    {
        FevMasterFormFieldPath copy = copy();
        copy.category = category;
        return copy;
    }

    public FevMasterFormFieldPath getCopyWithUpdatedSortingOrder(int sortingOrder)
    {
        FevMasterFormFieldPath copy = copy();
        copy.sortingOrder = sortingOrder;
        return copy;
    }

    /**
     * Returns true as soon as one component reports an unset version. An empty path returns false.
     */
    public boolean hasUnsetVersion()
    {
        for (FevMasterFormFieldPathComponent masterFormFieldPathComponent : fieldPathComponents)
        {
            if (masterFormFieldPathComponent.isVersionUnset()) return true;
        }
        return false;
    }

    /**
     * An empty path never points to a field. STATE_START_NEW_SELECTION counts as pointing to a
     * field, just like STATE_SELECTED.
     */
    public boolean isPointingToAField()
    {
        if (fieldPathComponents.size()==0) return false;
        return getSelectionState()==STATE_SELECTED || getSelectionState()==STATE_START_NEW_SELECTION;
    }

    public boolean isReferencingAForm()
    {
        return getSelectionState()==STATE_REFERENCE_SELECTED;
    }

    /**
     * isPointingToAField is evaluated first and returns false for an empty path, so the
     * last-element lookup only runs on a non-empty list.
     */
    public boolean isPointingToAChoiceItem()
    {
        return isPointingToAField() && fieldPathComponents.get(fieldPathComponents.size()-1).isChoiceItem();
    }

    public boolean isPointingToASpecialField()
    {
        return isPointingToAField() && fieldPathComponents.get(fieldPathComponents.size()-1).isSpecialField();
    }

    /**
     * Has no state or empty check, so it requires at least one component; on an empty list
     * ArrayList.get(-1) throws IndexOutOfBoundsException.
     */
    public boolean isPointingToThisForm()
    {
        return fieldPathComponents.get(fieldPathComponents.size()-1).isReferenceToThisForm();
    }

    public boolean isPointingToGLDescription()
    {
        return isPointingToAField() && fieldPathComponents.get(fieldPathComponents.size()-1).isGLDescription();
    }

    public boolean isPointingToTransactionDate()
    {
        return isPointingToAField() && fieldPathComponents.get(fieldPathComponents.size()-1).isTransactionDate();
    }

    /**
     * The && order means getTargetMasterFormField is called only when the last component is a
     * field on the form, so special or encoded targets never reach that lookup here.
     */
    public boolean isPointingToStapledFileField(FevDBState dbState)
    {
        return isPointingToAField() && fieldPathComponents.get(fieldPathComponents.size()-1).isFieldOnForm() && getTargetMasterFormField(dbState).isStapledFile();
    }

    /**
     * The size check is needed because the last component is read before isPointingToAField runs
     * its own empty check.
     */
    public boolean isPointingToTheTopLevelForm()
    {
        if (fieldPathComponents.size()==0) return false;
        boolean pointingToTheTopLevelForm = fieldPathComponents.get(fieldPathComponents.size()-1).isSpecialReferenceToTopLevelForm();
        return isPointingToAField() && pointingToTheTopLevelForm;
    }

    /**
     * Scans from the last component back to the first. The result is true when any component, not
     * only the last, is the special reference to the top-level form.
     */
    public boolean isPointingToAFieldInTheTopLevelForm()
    {
        if (fieldPathComponents.size()==0) return false;
        if (!isPointingToAField()) return false;
        int numberComponents = fieldPathComponents.size();
        for(int i = numberComponents-1;i>=0;i--)
        {
            FevMasterFormFieldPathComponent component = fieldPathComponents.get(i);
            if (component.isSpecialReferenceToTopLevelForm()) return true;
        }
        return false;
    }

    /**
     * Short-circuit evaluation means the last component is read only when the state is
     * STATE_REFERENCE_SELECTED.
     */
    public boolean isReferencingTheTopLevelForm()
    {
        return getSelectionState()== STATE_REFERENCE_SELECTED && fieldPathComponents.get(fieldPathComponents.size()-1).isSpecialReferenceToTopLevelForm();
    }

    /**
     * A context reference is recognised in either the plain reference state or the context
     * reference state, but only from the last component.
     */
    public boolean isContextReference()
    {
        return (getSelectionState()== STATE_REFERENCE_SELECTED || getSelectionState()==STATE_CONTEXT_REFERENCE_SELECTED) && fieldPathComponents.get(fieldPathComponents.size()-1).isContextReference();
    }

    public boolean isDynamicContextReference()
    {
        return getSelectionState()== STATE_DYNAMIC_CONTEXT_REFERENCE_SELECTED && fieldPathComponents.get(fieldPathComponents.size()-1).isDynamicContextReference();
    }

    /**
     * For example, a stored value of 14 reads as 4 (STATE_SELECTED). copy() and write both use
     * this reduced value.
     */
    public int getSelectionState()
    {
        return selectionState%10;
    }

    /**
     * The only last-component accessor that logs a fatal message for an empty path before
     * indexing.
     */
    public FevMasterFormFieldPathComponent getLastComponent()
    {
        if (fieldPathComponents.size()==0)
        {
            Log.fatal("Cannot get last component from an empty master form field path.");
        }
        return fieldPathComponents.get(fieldPathComponents.size()-1);
    }

    /**
     * The removal uses this path's size, which equals the copy's size. The replacement object is
     * inserted without being copied, and the state, category and sorting order come from copy().
     */
    public FevMasterFormFieldPath getCopyWithLastComponentReplaced(FevMasterFormFieldPathComponent masterFormFieldPathComponent)
    {
        FevMasterFormFieldPath masterFormFieldPath = copy();
        masterFormFieldPath.fieldPathComponents.remove(fieldPathComponents.size()-1);
        masterFormFieldPath.fieldPathComponents.add(masterFormFieldPathComponent);
        return masterFormFieldPath;
    }

    /**
     * Returns the last component's index as stored, which may be a plain field index or a value in
     * any encoded band.
     */
    public int getIndexOfTargetMasterFormField()
    {
        return this.fieldPathComponents.get(fieldPathComponents.size()-1).getIndex();
    }

    public FevMasterForm getMasterFormContainingTargetField(FevDBState dbState)
    {
        return fieldPathComponents.get(fieldPathComponents.size()-1).getMasterFormContainingTargetField(dbState);
    }

    public FevString getFormTypeOfReferencedMasterForm(FevDBState dbState)
    {
        return fieldPathComponents.get(fieldPathComponents.size()-1).getFormTypeOfReferencedMasterForm(dbState);
    }

    /**
     * Applies fixMasterFormVersions with the given database version to every component of the
     * copy, not to this path.
     */
    public FevMasterFormFieldPath getCopyWithUpdatedMasterFormVersion(long dbVersion)
    {
        FevMasterFormFieldPath updatedCopy = copy();
        for (FevMasterFormFieldPathComponent masterFormFieldPathComponent : updatedCopy.fieldPathComponents)
        {
            masterFormFieldPathComponent.fixMasterFormVersions(dbVersion);
        }
        return updatedCopy;
    }

    /**
     * True if any component depends on the given form type and field index. The scan stops at the
     * first match.
     */
    public boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState)
    {
        for (FevMasterFormFieldPathComponent masterFormFieldPathComponent : this.fieldPathComponents)
        {
            if (masterFormFieldPathComponent.isDependentOn(formType, fieldIndex, dbState)) return true;
        }
        return false;
    }

    /**
     * Returns the first non-null parse element in path order, or null when no component depends on
     * the field.
     */
    public FevParseElement getDependentParseElement(FevString formType, int fieldIndex, FevDBState dbState)
    {
        for (FevMasterFormFieldPathComponent masterFormFieldPathComponent : this.fieldPathComponents)
        {
            FevParseElement parseElement = masterFormFieldPathComponent.getDependentParseElement(formType, fieldIndex, dbState);
            if (parseElement!=null) return parseElement;
        }
        return null;
    }

    /**
     * For each component, compares the form type against both the master form that contains that
     * component's target field and the component's own master form.
     */
    public boolean formTypeIsOnMasterFormFieldPath(FevString formType, FevDBState dbState)
    {
        for (FevMasterFormFieldPathComponent masterFormFieldPathComponent : this.fieldPathComponents)
        {
            if (masterFormFieldPathComponent.getMasterFormContainingTargetField(dbState).getFormType().equals(formType)) return true;
            if (masterFormFieldPathComponent.getMasterForm(dbState).getFormType().equals(formType)) return true;
        }
        return false;
    }

    public FevExpressionResultType getExpressionReturnTypeOfTargetField(FevParseContext parseContext)
    {
        return getExpressionReturnTypeOfTargetField(parseContext.getDBState());
    }

    /**
     * Resolves the field through getTargetMasterFormField, so the same state checks and
     * special-index handling apply.
     */
    public FevExpressionResultType getExpressionReturnTypeOfTargetField(FevDBState dbState)
    {
        FevField field = getTargetMasterFormField(dbState);
        return field.getExpressionResultType(dbState);
    }

    /**
     * Like the two predicates below, this reads the last component with no empty check.
     */
    public boolean isTargetMasterFormFieldCodeEntitySubComponentReference()
    {
        FevMasterFormFieldPathComponent masterFormFieldPathComponent = fieldPathComponents.get(fieldPathComponents.size()-1);
        return masterFormFieldPathComponent.isCodeSubComponent();
    }

    public boolean isTargetMasterFormFieldDerived()
    {
        FevMasterFormFieldPathComponent masterFormFieldPathComponent = fieldPathComponents.get(fieldPathComponents.size()-1);
        return masterFormFieldPathComponent.isDerived();
    }

    public boolean isTargetMasterFormFieldSpecial()
    {
        FevMasterFormFieldPathComponent masterFormFieldPathComponent = fieldPathComponents.get(fieldPathComponents.size()-1);
        return masterFormFieldPathComponent.isSpecialField();
    }

    /**
     * Resolves the target at design time from the last component's master form and its field
     * index, as resolved by getFieldIndex with dbState.
     */
    public FevField getTargetMasterFormField(FevDBState dbState)
    {
        FevMasterFormFieldPathComponent masterFormFieldPathComponent = fieldPathComponents.get(fieldPathComponents.size()-1);
        FevMasterForm masterForm = masterFormFieldPathComponent.getMasterForm(dbState);
        int fieldIndex = masterFormFieldPathComponent.getFieldIndex(dbState);
        // Special indexes are handled before the state checks. Accounting period and fiscal year
        // names are built fresh. The G/L description and transaction date are looked up by label,
        // and only on non-posting forms. The sequence code and this-form indexes both return the
        // form's code field. A special branch that only logs continues to the checks below.
        if (isTargetMasterFormFieldSpecial())
        {
            if (fieldIndex==getAccountingPeriodNameSpecialIndex())
            {
                return getAccountingPeriodNameDescriptionField(masterForm, dbState);
            }
            else if (fieldIndex==getFiscalYearNameSpecialIndex())
            {
                return getFiscalYearNameDescriptionField(masterForm, dbState);
            }
            else if (fieldIndex==getGLDescriptionSpecialIndex())
            {
                if (!masterForm.isPostingForm())
                {
                    return masterForm.getFieldFromForm(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_GL_POSTING_DESCRIPTION);
                } else
                {
                    Log.fatal("G/L Description should not be extracted from Posting form");
                }
            }
            else if (fieldIndex==getTransactionDateSpecialIndex())
            {
                if (!masterForm.isPostingForm())
                {
                    return masterForm.getFieldFromForm(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_TRANSACTION_DATE);
                } else
                {
                    Log.fatal("Transaction date should not be extracted from Posting form");
                }
            }
            else if (fieldIndex==getTopFormReferenceSpecialIndex())
            {
                // Should not get here, as references to top form are handled earlier.
                Log.fatal("Should not get here. As references to top form are handled earlier. Special top form index: %d FormType: %s", fieldIndex, masterForm.getFormType());
            }
            else if (fieldIndex==getTransactionSequenceCodeSpecialIndex())
            {
                return masterForm.getFevCodeField();
            }
            else if (fieldIndex==getReferenceToThisFormSpecialIndex())
            {
                return masterForm.getFevCodeField();
            }
            else
            {
                Log.fatal("Unknown special index: %d", fieldIndex);
            }
        }

        // Only STATE_SELECTED, STATE_START_NEW_SELECTION or STATE_REFERENCE_SELECTED may resolve
        // an ordinary target.
        if (!isPointingToAField() && !isReferencingAForm())
        {
            Log.fatal("Cannot get a target master form field from a master form path that is not in selected state or referencing. State is: %d", getSelectionState());
        }
        // The existence check receives the index as stored, including any choice band encoding.
        if (!masterForm.doesFieldIndexExist(fieldIndex))
        {
            Log.fatal("Invalid field index in master form path. MasterForm: %s Index:%d", masterForm.getFormType(), fieldIndex);
        }
        // A choice item index resolves to its owning choice field. For example, 500001203 gives
        // field 12, so the choice field itself is returned rather than an item.
        if (CHOICE_ITEM_SUB_COMPONENT_BASE<=fieldIndex && fieldIndex < MAXIMUM_BASE)
        {
            int encodedChoiceFieldIndex = getTargetChoiceFieldIndex(fieldIndex);
            return masterForm.getFieldFromForm(encodedChoiceFieldIndex);
        }

        return masterForm.getFieldFromForm(fieldIndex);
    }

    /**
     * For an index in the choice band, returns the owning choice field index (500001203 gives 12).
     * Any other index passes through unchanged.
     */
    private int getEncodedFieldIndex(int fieldIndex)
    {
        if (CHOICE_ITEM_SUB_COMPONENT_BASE<=fieldIndex && fieldIndex < MAXIMUM_BASE)
        {
            return getTargetChoiceFieldIndex(fieldIndex);
        }

        return fieldIndex;
    }

    /**
     * Uses getFieldIndex without a database state and requires one of the three reference states.
     * It logs a fatal message otherwise, then still looks the index up on the last component's
     * master form.
     */
    public FevField getTargetReferencingField(FevDBState dbState)
    {
        FevMasterFormFieldPathComponent masterFormFieldPathComponent = fieldPathComponents.get(fieldPathComponents.size()-1);
        FevMasterForm masterForm = masterFormFieldPathComponent.getMasterForm(dbState);
        int fieldIndex = masterFormFieldPathComponent.getFieldIndex();
        int selectionState = getSelectionState();
        if (selectionState != STATE_REFERENCE_SELECTED
             && selectionState != STATE_CONTEXT_REFERENCE_SELECTED
             && selectionState != STATE_DYNAMIC_CONTEXT_REFERENCE_SELECTED) Log.fatal("Attempt to get referencing field from a non-referencing master form field path");
        
        return masterForm.getFieldFromForm(fieldIndex);
    }

    /**
     * Builds a new description field on every call, owned by parentForm, with default label text
     * and a maximum description length of 5. Nothing is read from or added to the form.
     */
    public static FevDescription getAccountingPeriodNameDescriptionField(FevForm parentForm, FevDBState dbState)
    {
        FevDescription accountingPeriodNameDescriptionField = new FevDescription(parentForm);
        FevDescriptionAncillaryData accountingPeriodNameDescriptionAncillaryData = new FevDescriptionAncillaryData(accountingPeriodNameDescriptionField);
        accountingPeriodNameDescriptionAncillaryData.setDefaultValues(new FevString("Accounting Period Name"), dbState);
        accountingPeriodNameDescriptionAncillaryData.getDataComponentData().setMaximumDescriptionLength(5);
        accountingPeriodNameDescriptionField.setFieldAncillaryData(accountingPeriodNameDescriptionAncillaryData);
        return accountingPeriodNameDescriptionField;
    }

    /**
     * Same construction as the accounting period field, but with a maximum description length of
     * 4.
     */
    public static FevDescription getFiscalYearNameDescriptionField(FevForm parentForm, FevDBState dbState)
    {
        FevDescription fiscalYearNameDescriptionField = new FevDescription(parentForm);
        FevDescriptionAncillaryData fiscalYearNameDescriptionAncillaryData = new FevDescriptionAncillaryData(fiscalYearNameDescriptionField);
        fiscalYearNameDescriptionAncillaryData.setDefaultValues(new FevString("Fiscal Year Name"), dbState);
        fiscalYearNameDescriptionAncillaryData.getDataComponentData().setMaximumDescriptionLength(4);
        fiscalYearNameDescriptionField.setFieldAncillaryData(fiscalYearNameDescriptionAncillaryData);
        return fiscalYearNameDescriptionField;
    }

    /**
     * Returns the item part of the last component's index. For example, 500001203 gives 3, and 99
     * marks none of the above. Indexes outside the choice band log a fatal message first.
     */
    public int getTargetChoiceItemIndex()
    {
        FevMasterFormFieldPathComponent masterFormFieldPathComponent = fieldPathComponents.get(fieldPathComponents.size()-1);
        int fieldIndex = masterFormFieldPathComponent.getIndex();
        if (!(CHOICE_ITEM_SUB_COMPONENT_BASE<=fieldIndex && fieldIndex<MAXIMUM_BASE))
        {
            Log.fatal("Attempt to get choice item from non choice index: %d", fieldIndex);
        }
        return getChoiceIndexFromEncodedIndex(fieldIndex);
    }

    /**
     * Same arithmetic as getChoiceFieldIndexFromEncodedDisplayIndex, with a range check that logs
     * outside the choice band. For example, 500001203 gives 12.
     */
    public int getTargetChoiceFieldIndex(int fieldIndex)
    {
        if (!(CHOICE_ITEM_SUB_COMPONENT_BASE<=fieldIndex && fieldIndex<MAXIMUM_BASE))
        {
            Log.fatal("Attempt to get choice item from non choice index: %d", fieldIndex);
        }
        fieldIndex-=CHOICE_ITEM_SUB_COMPONENT_BASE;
        return fieldIndex/CHOICE_ITEM_ENCODING_RADIX;
    }

    /**
     * Requires a field-pointing or referencing state, and a last component index of at least
     * CODE_ENTITY_SUB_COMPONENT_BASE. Plain field indexes and the derived reference band below
     * that value log a fatal message and return null.
     */
    public FevString getTargetEntityFormType(FevDBState dbState)
    {
        if (!isPointingToAField() && !isReferencingAForm())
        {
            Log.fatal("Cannot get a target entity form type from a master form path that is not in selected state or referencing a form");
            return null;
        }
        FevMasterFormFieldPathComponent masterFormFieldPathComponent = fieldPathComponents.get(fieldPathComponents.size()-1);
        FevMasterForm masterForm = masterFormFieldPathComponent.getMasterForm(dbState);
        int entitySubComponentIndex = masterFormFieldPathComponent.getIndex();
        if (entitySubComponentIndex<FevMasterFormFieldPath.CODE_ENTITY_SUB_COMPONENT_BASE)
        {
            Log.fatal("Expecting a sub component index. Found: %d", entitySubComponentIndex);
            return null;
        }
        // For the code entity band, the sub component number (for example 2 from 200000002)
        // selects the specification whose entity part form type is returned.
        if (entitySubComponentIndex<FevMasterFormFieldPath.SPECIAL_FIELD_BASE)
        {
            // The field path points to an entity component of the code field
            entitySubComponentIndex-=FevMasterFormFieldPath.CODE_ENTITY_SUB_COMPONENT_BASE;
            FevCode codeField = masterForm.getFevCodeField();
            FevCodeAncillaryData codeAncillaryData = codeField.getCodeAncillaryData();
            FevCodeInputSpecification codeInputSpecification = codeAncillaryData.getDataComponentData().getCodeInputSpecification();
            FevCodeDataSubComponentSpecification codeDataSubComponentSpec = codeInputSpecification.getCodeSubComponentSpecifications().get(entitySubComponentIndex);
            return codeDataSubComponentSpec.getEntityPartFormType();
        }
        else if (entitySubComponentIndex<FevMasterFormFieldPath.MASKED_PART_SUB_COMPONENT_BASE)
        {
            // In the special band only the exact this-form offset 600 is accepted; it yields the
            // component's own form type. Any other offset, and the masked part or choice bands,
            // log a fatal message and return null.
            int specialFieldType = entitySubComponentIndex-FevMasterFormFieldPath.SPECIAL_FIELD_BASE;
            if (specialFieldType == FevMasterFormFieldPath.THIS_FORM_SPECIAL_FIELD_INDEX)
            {
                return masterFormFieldPathComponent.getMasterForm(dbState).getFormType();
            }
            Log.fatal("Unexpected special field type: %d(%d)", specialFieldType, entitySubComponentIndex);
            return null;
        }
        else
        {
            Log.fatal( "Invalid master form field path sub component index: %d", entitySubComponentIndex);
            return null;
        }
    }

    /**
     * Delegates to the last component; no empty check.
     */
    public FevMasterForm getDerivedMasterForm(FevDBState dbState)
    {
        return fieldPathComponents.get(fieldPathComponents.size()-1).getDerivedMasterForm(dbState);
    }

    /**
     * Builds a new, uninitialised path that shares the first level components with this one rather
     * than copying them. A level larger than the component count throws from ArrayList.get.
     */
    public FevMasterFormFieldPath getSubPath(int level)
    {
        FevMasterFormFieldPath subFieldPath = new FevMasterFormFieldPath();
        for (int i = 0; i < level; i ++)
        {
            subFieldPath.fieldPathComponents.add(this.fieldPathComponents.get(i));
        }
        return subFieldPath;
    }

    /**
     * Drops the last component and keeps the raw selection state. Category and sorting order
     * return to -1 from the constructor. An empty path gives level -1, the loop does not run, and
     * the result is empty.
     */
    public FevMasterFormFieldPath getBackPath()
    {
        FevMasterFormFieldPath subFieldPath = new FevMasterFormFieldPath();
        subFieldPath.selectionState = this.selectionState;
        int level = fieldPathComponents.size()-1;
        for (int i = 0; i < level; i ++)
        {
            subFieldPath.fieldPathComponents.add(this.fieldPathComponents.get(i));
        }
        return subFieldPath;
    }

    /**
     * Component level 0 is the starting form; higher levels follow the path toward the target.
     */
    public FevMasterForm getMasterForm(int level, FevDBState dbState)
    {
        return this.fieldPathComponents.get(level).getMasterForm(dbState);
    }

    public int getNumberLevels()
    {
        return fieldPathComponents.size();
    }

    /**
     * G/L description and transaction date are checked first and answered with translated labels,
     * so they never reach getTargetMasterFormField here.
     */
    public FevString getDescriptionTextOfTargetField(FevParseContext parseContext)
    {
        if (isPointingToGLDescription())
        {
            return FevFormAndFieldCharacteristics.translateLabel(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_GL_POSTING_DESCRIPTION);
        }
        if (isPointingToTransactionDate())
        {
            return FevFormAndFieldCharacteristics.translateLabel(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_TRANSACTION_DATE);
        }
        FevField targetMasterFormField = getTargetMasterFormField(parseContext.getDBState());
        if (targetMasterFormField.isChoice())
        {
            FevChoice choiceField = (FevChoice)targetMasterFormField;
            int choiceIndex = getIndexOfTargetMasterFormField();
            // For an encoded item such as 500001203, item 3 is mapped to its display position, and
            // that position's selection string is returned. Only none of the above (99) is passed
            // through as is.
            if (FevMasterFormFieldPath.isEncodedChoiceIndex(choiceIndex))
            {
                int choiceItemIndex = getChoiceIndexFromEncodedIndex(choiceIndex);
                int displayIndex;
                if (choiceItemIndex==FevMasterFormFieldPath.CHOICE_ITEM_ENCODING_NONE_OF_ABOVE)
                {
                    // Encoding position for none of the above option
                    displayIndex=FevMasterFormFieldPath.CHOICE_ITEM_ENCODING_NONE_OF_ABOVE;
                }
                else
                {
                    displayIndex = choiceField.getChoiceFieldAncillaryData().getDisplayPositionFromIndex(choiceItemIndex);
                }
                return choiceField.getChoiceFieldAncillaryData().getSelectionString(displayIndex);
            }
            return choiceField.getDisplayLabel();
        }
        // When the target's form type differs from the context master form's type, the label is
        // prefixed with that form's name and a colon. Otherwise the bare display label is
        // returned.
        if (!getMasterFormContainingTargetField(parseContext.getDBState()).getFormType().equals(parseContext.getContextMasterForm().getFormType()))
        {
            FevString label = getTargetMasterFormField(parseContext.getDBState()).getDisplayLabel();
            FevString formName = getMasterFormContainingTargetField(parseContext.getDBState()).getFormName();
            return formName.concat(FevChar.COLON).concat(label);
        }
        return getTargetMasterFormField(parseContext.getDBState()).getDisplayLabel();
    }

    /**
     * Reads component 0 with no empty check.
     */
    public FevString getStartingFormTypeOfPath()
    {
        return this.fieldPathComponents.get(0).getFormType();
    }

    /**
     * Unlike getStartingFormTypeOfPath, this goes through getLastComponent and its empty-path log.
     */
    public FevString getFormType() {
        return getLastComponent().getFormType();
    }

    @Override
    public String toString()
    {
        // Each component is followed by a slash, so the text ends with one; the state tag comes
        // from the raw stored selection state.
        StringBuilder sb = new StringBuilder();
        for (FevMasterFormFieldPathComponent component : fieldPathComponents)
        {
            sb.append(component.toString());
            sb.append("/");
        }
        return String.format("MFP: (%s) : %s ", getSelectionStateDescription(selectionState), sb.toString());
    }

    /**
     * Joins component descriptions with the same trailing slash layout as toString.
     */
    public FevString getDisplayDescription()
    {
        StringBuilder sb = new StringBuilder();
        for (FevMasterFormFieldPathComponent component : fieldPathComponents)
        {
            sb.append(component.getDescription());
            sb.append("/");
        }
        return new FevString(sb.toString());
    }

    /**
     * Handles three cases. A first component that is a dynamic context reference is resolved by
     * searching the context. A path ending on the organization form reads the last index from the
     * common organization master form, regardless of the context form. Anything else is walked
     * from the context form.
     */
    public FevField getTargetField(FevExecutionContext executionContext) throws FevReferenceException
    {
        if (fieldPathComponents.get(0).isDynamicContextReference())
        {
            return getDynamicContextReferenceTargetField(executionContext);
        }
        if (getFormType().equals(FevFormAndFieldCharacteristics.ORGANIZATION_FORM_TYPE))
        {
            int index = getLastComponent().getIndex();
            FevMasterForm organizationMasterForm = FevCommonMain.getCommonMain().getMasterForm(FevFormAndFieldCharacteristics.ORGANIZATION_FORM_TYPE, executionContext.getDBState());
            return organizationMasterForm.getFieldFromForm(index);
        }
        // Each component except the last turns the current form into the form it references. A
        // single-component path skips the loop and resolves on the context form itself.
        FevDataEntryForm pathContextForm = executionContext.getContextForm();
        int numberComponents = fieldPathComponents.size();
        for(int fieldPathComponentIndex = 0; fieldPathComponentIndex < numberComponents - 1; fieldPathComponentIndex++)
        {
            FevMasterFormFieldPathComponent component = fieldPathComponents.get(fieldPathComponentIndex);
            pathContextForm = component.getReferencedForm(pathContextForm, executionContext);
        }
        FevMasterFormFieldPathComponent lastComponent = getLastComponent();
        return lastComponent.getTargetField(pathContextForm, executionContext);
    }

    /**
     * Context and dynamic context references are rejected with a fatal log. The remaining walk
     * matches getTargetField, with the last component returning a form code.
     */
    public FevString getTargetFormCode(FevExecutionContext executionContext) throws FevReferenceException
    {
        if (fieldPathComponents.get(0).isContextReference())
        {
            Log.fatal("Cannot get target form code for a context reference");
        }
        if (fieldPathComponents.get(0).isDynamicContextReference())
        {
            Log.fatal("Cannot get target form code for a dynamic context reference");
        }

        FevDataEntryForm pathContextForm = executionContext.getContextForm();
        int numberComponents = fieldPathComponents.size();
        for(int fieldPathComponentIndex = 0; fieldPathComponentIndex < numberComponents - 1; fieldPathComponentIndex++)
        {
            FevMasterFormFieldPathComponent component = fieldPathComponents.get(fieldPathComponentIndex);
            pathContextForm = component.getReferencedForm(pathContextForm, executionContext);
        }
            FevMasterFormFieldPathComponent lastComponent = getLastComponent();
            return lastComponent.getTargetFormCode(pathContextForm, executionContext);
    }

    /**
     * Walks the path like getTargetField, then evaluates the target with the form context it
     * needs. Each push is paired with a pop in a finally block, so the context stack returns to
     * its entry state even when evaluation throws.
     */
    public FevExpressionResult getExpressionResult(FevExecutionContext executionContext) throws FevReferenceException
    {
        if (fieldPathComponents.get(0).isDynamicContextReference())
        {
            return getDynamicContextReferenceExpressionResult(executionContext);
        }

        FevDataEntryForm pathContextForm = executionContext.getContextForm();
        int numberComponents = fieldPathComponents.size();
        FevExpressionResult expressionResult;
        for(int fieldPathComponentIndex = 0; fieldPathComponentIndex < numberComponents - 1; fieldPathComponentIndex++)
        {
            FevMasterFormFieldPathComponent component = fieldPathComponents.get(fieldPathComponentIndex);
            pathContextForm = component.getReferencedForm(pathContextForm, executionContext);
        }
            FevMasterFormFieldPathComponent lastComponent = getLastComponent();
            FevField targetField = lastComponent.getTargetField(pathContextForm, executionContext);
            // The G/L description and transaction date are evaluated with the containing top form
            // of the walked form pushed as context.
            if (lastComponent.isGLDescription())
            {
                Log.logIfContextDebugOn("++++Pushing form context %s to evaluate the G/L description", pathContextForm.getFormType());
                executionContext.pushFormContext(pathContextForm.getContainingDataEntryTopFormForm());
                try
                {
                    expressionResult = targetField.getExpressionResult(executionContext);
                }
                finally
                {
                    Log.logIfContextDebugOn("----Popping form context %s to evaluate the G/L description", pathContextForm.getFormType());
                    executionContext.popFormContext();
                }
            }
            else if (lastComponent.isTransactionDate())
            {
                Log.logIfContextDebugOn("++++Pushing form context %s to evaluate the transaction date", pathContextForm.getFormType());
                executionContext.pushFormContext(pathContextForm.getContainingDataEntryTopFormForm());
                try
                {
                    expressionResult = targetField.getExpressionResult(executionContext);
                }
                finally
                {
                    Log.logIfContextDebugOn("----Popping form context %s to evaluate the transaction date", pathContextForm.getFormType());
                    executionContext.popFormContext();
                }
            }
            else
            {
                // Only a path of more than one component targets a form other than the context
                // form. A top-level form is pushed directly, while a sub form is wrapped in a
                // container holding its top form and the path to it.
                if (numberComponents>1)
                {
                    // If we have more than one component then we are pointing into a separate form than the context.
                    // Push this form
                    if (pathContextForm.isTopLevel())
                    {
                        Log.logIfContextDebugOn("++++Pushing top level form context %s for master form field path evaluating target field", pathContextForm.getFormType());
                        executionContext.pushFormContext((FevTopLevelDataEntryForm)pathContextForm);
                    }
                    else
                    {
                        FevDataEntrySubForm dataEntrySubForm = (FevDataEntrySubForm)pathContextForm;
                        FevDataEntryTopForm topLevelDataEntryForm = dataEntrySubForm.getContainingDataEntryTopFormForm();
                        FevFormContainer formContainer = new FevFormContainer(topLevelDataEntryForm, topLevelDataEntryForm.getPathToSubForm(dataEntrySubForm));
                        Log.logIfContextDebugOn("++++Pushing sub form context %s for master form field path evaluating target field", pathContextForm.getFormType());
                        executionContext.pushFormContext(formContainer);
                    }
                }
                try {
                    expressionResult = targetField.getExpressionResult(executionContext);
                }
                finally
                {
                    // The pop repeats the push condition, so a single-component path neither
                    // pushes nor pops.
                    if (numberComponents>1)
                    {
                        executionContext.popFormContext();
                        Log.logIfContextDebugOn("----Popping form context %s for master form field path evaluating target field", pathContextForm.getFormType());
                    }
                }
            }
        return expressionResult;
    }

    /**
     * Requires at least two components. The first gives the form type to look for among the
     * context forms, and the second gives the field index. The first match in iterator order wins.
     */
    public FevExpressionResult getContextReferenceExpressionResult(FevExecutionContext executionContext) throws FevReferenceException
    {
        FevDataEntryForm dataEntryForm;
        // Context reference.  Iterate up through context and find it.
        Iterator<FevFormContainer> contextIterator = executionContext.contextIterator();
        FevString contextReferenceFormType = fieldPathComponents.get(0).getFormType();
        dataEntryForm = null;
        while (contextIterator.hasNext())
        {
            FevFormContainer contextFormContainer = contextIterator.next();
            FevDataEntryForm probeDataEntryForm = contextFormContainer.getDataEntryForm();
            if (probeDataEntryForm.getFormType().equals(contextReferenceFormType))
            {
                dataEntryForm = probeDataEntryForm;
                break;
            }
        }
        // When no context form matches, the exception carries the form type and the label of the
        // field found in the second component's master form.
        if (dataEntryForm==null)
        {
            FevMasterForm masterForm = fieldPathComponents.get(1).getMasterForm(executionContext.getDBState());
            int index = fieldPathComponents.get(1).getIndex();
            FevField masterFormField = masterForm.getFieldFromForm(index);
            throw new FevReferenceException(3, contextReferenceFormType,  masterFormField.getLabel());
        }
        FevMasterFormFieldPathComponent component = fieldPathComponents.get(1);
        int fieldIndex = component.getIndex();
        // The second component's index is applied directly to the matched data entry form.
        FevField targetField = dataEntryForm.getFieldFromForm(fieldIndex);
        return targetField.getExpressionResult(executionContext);
    }

    /**
     * If evaluation debugging is on, it is switched off for the whole call and switched back on in
     * the outer finally block, even when resolution throws.
     */
    public FevExpressionResult getDynamicContextReferenceExpressionResult(FevExecutionContext executionContext) throws FevReferenceException
    {
        boolean evaluationDebugOn=false;
        if (Log.isEvaluationDebug())
        {
            Log.toggleEvaluationDebugFlag();
            evaluationDebugOn = true;
        }

        try
        {
        FevField targetField = getDynamicContextReferenceTargetField(executionContext);

        // Now we have a field we want to evaluate it.  Has to be on the transaction form for now.
            FevString currentContextFormType = executionContext.getContextForm().getFormType();
            FevExpressionResult expressionResult = null;
            // Only a G/L postings context is accepted. The posting container is popped and the
            // transaction top form pushed; after evaluation, the finally block pops it and pushes
            // the posting container back, restoring the stack. Any other context logs a fatal
            // message and leaves the result null.
            if (currentContextFormType.equals(FevFormAndFieldCharacteristics.GL_POSTINGS_FORM_TYPE))
            {
                FevDataEntryTopForm transactionForm = executionContext.getContextForm().getContainingDataEntryTopFormForm();
                FevFormContainer postingFormContainer = executionContext.popFormContext();
                executionContext.pushFormContext(transactionForm);
                try
                {
                    expressionResult = targetField.getExpressionResult(executionContext);
                }
                finally
                {                executionContext.popFormContext();
                    executionContext.pushFormContext(postingFormContainer);
                }
            }
            else
            {
                Log.fatal("Only expecting dynamic contextual reference from a posting form. Found: %s", currentContextFormType);
            }
            return expressionResult;
        }
        finally
        {
            if(evaluationDebugOn) Log.toggleEvaluationDebugFlag();
        }

    }

    /**
     * Per-instance cache from a context form type to the field index last found for this path. It
     * is filled at the end of getDynamicContextReferenceTargetField and is not carried over by
     * copy().
     */
    private HashMap<FevString,Integer> dynamicContextReferenceLookup = new HashMap<FevString,Integer>();

    /**
     * Shared across all instances; getDynamicContextReferenceTargetField adds each call's elapsed
     * time in its finally block.
     */
    public static long totalTime = 0L;

    public FevField getDynamicContextReferenceTargetField(FevExecutionContext executionContext) throws FevReferenceException
    {
        // Dynamic reference.  Search the context forms (a posting form stands for its top form) for the
        // referenced field and cache the index found per form type.  If it is not found then throw an exception.
        FevStopWatch stopWatch = new FevStopWatch();
        try {
            // Cache pass: only posting forms are considered, each replaced by its top form. The
            // first top form whose type has a cached index returns that field at once.
            Iterator<FevFormContainer> contextIterator = executionContext.contextIterator();
            while (contextIterator.hasNext())
            {
                FevFormContainer contextFormContainer = contextIterator.next();
                FevDataEntryForm probeDataEntryForm = contextFormContainer.getDataEntryForm();
                if (probeDataEntryForm.getMasterForm().isPostingForm())
                {
                    // Found a posting form.
                    probeDataEntryForm = contextFormContainer.getDataEntryTopForm();
                    FevString formType = probeDataEntryForm.getFormType();
                    Integer fieldIndexInteger = dynamicContextReferenceLookup.get(formType);
                    if (fieldIndexInteger != null)
                    {
                        // This index has an exact matching, so we do not need to look for anything else.
                        return probeDataEntryForm.getFieldFromForm(fieldIndexInteger.intValue());
                    }
                }
            }

            // Exact pass: looks for a context form (posting forms replaced by their top form)
            // whose type equals the first component's form type, using the second component's
            // field index.
            contextIterator = executionContext.contextIterator();
            FevString contextReferenceFormType = fieldPathComponents.get(0).getFormType();
            FevMasterFormFieldPathComponent component = fieldPathComponents.get(1);
            int fieldIndex = component.getFieldIndex();
            FevDataEntryForm dataEntryForm = null;
            while (contextIterator.hasNext())
            {
                FevFormContainer contextFormContainer = contextIterator.next();
                FevDataEntryForm probeDataEntryForm = contextFormContainer.getDataEntryForm();
                if (probeDataEntryForm.getMasterForm().isPostingForm()) probeDataEntryForm = contextFormContainer.getDataEntryTopForm();
                if (probeDataEntryForm.getFormType().equals(contextReferenceFormType))
                {
                    dataEntryForm = probeDataEntryForm;
                    break;
                }
            }
            if (dataEntryForm == null)
            {
                boolean isActionField = false;
                FevMasterForm masterForm = fieldPathComponents.get(0).getMasterForm(executionContext.getDBState());
                FevField masterFormField = masterForm.getFieldFromForm(fieldIndex);
                FevString masterFormFieldLabel = masterFormField.getLabel();
                int actionFieldIndex=-1;
                // A label that starts with a caret names an action field. The number between the
                // first and second caret (for example 12 in ^12^) is that action field's index in
                // the same master form, and its label is used for matching.
                if (masterFormFieldLabel.startsWith("^"))
                {
                    int secondCaretIndex = masterFormFieldLabel.indexOf(FevChar.CARET, 1);
                    try
                    {
                        actionFieldIndex = Integer.valueOf(masterFormFieldLabel.substring(1, secondCaretIndex).toString());
                    }
                    catch(NumberFormatException e)
                    {
                        FevTextEditingMessage reportErrorMessage = new FevTextEditingMessage(FevString.format("Field index on action field is not numeric. %s", masterFormFieldLabel));
                        executionContext.addReportEditingMessage(reportErrorMessage);
                        throw new FevReferenceException(4, contextReferenceFormType,  masterFormField.getLabel());
                    }
                    // MasterForm is also going to be the same for the reference form.
                    FevActionField actionField = (FevActionField)masterForm.getFieldFromForm(actionFieldIndex);
                    masterFormFieldLabel = actionField.getLabel();
                    isActionField = true;
                }
                contextIterator = executionContext.contextIterator();
                // Label pass: scans every field of each context form for a label that is
                // human-equal to the one sought, stopping at the first form that yields a match.
                while (dataEntryForm == null && contextIterator.hasNext())
                {
                    FevFormContainer contextFormContainer = contextIterator.next();
                    FevDataEntryForm probeDataEntryForm = contextFormContainer.getDataEntryForm();
                    if (probeDataEntryForm.getMasterForm().isPostingForm()) probeDataEntryForm = contextFormContainer.getDataEntryTopForm();
                    int numberFields = probeDataEntryForm.getNumberFields();
                    for (fieldIndex=0; fieldIndex<numberFields; fieldIndex++)
                    {
                        FevField field = probeDataEntryForm.getFieldFromForm(fieldIndex);
                        if (field.getLabel().humanEquals(masterFormFieldLabel))
                        {
                            // For an action field, the matched field's index is encoded into an
                            // action label, and the field carrying that label on the same form
                            // becomes the result.
                            if (isActionField)
                            {
                                FevString encodedActionFieldIndex = FevFieldProcedureField.encodeFieldIndex(fieldIndex);
                                FevString actionLabel = FevFieldProcedureField.constructActionLabel(encodedActionFieldIndex);
                                fieldIndex = probeDataEntryForm.getIndexOfFieldFromForm(actionLabel);
                                dataEntryForm = probeDataEntryForm;
                                break;
                            }
                            // A plain field must also have the same type constant as the master
                            // form field. A label match of another type is skipped.
                            if (field.getTypeConstant() == masterFormField.getTypeConstant())
                            {
                                dataEntryForm = probeDataEntryForm;
                                break;
                            }
                        }
                    }
                }
                // Reaching here means no context form matched; the failure is reported to the
                // context and then thrown.
                if (dataEntryForm == null)
                {
                    // Log and throw exception.
                    FevTextEditingMessage errorMessage = new FevTextEditingMessage(FevString.format("Cannot find field: %s in context.", masterFormField.getLabel()));
                    executionContext.addReportEditingMessage(errorMessage);
                    throw new FevReferenceException(4, contextReferenceFormType,  masterFormField.getLabel());
                }
            }

            // Caches under the found form's type. The cache pass only consults top forms reached
            // through posting forms, so other cached types are not read back by it.
            dynamicContextReferenceLookup.put(dataEntryForm.getFormType(), fieldIndex);
            // Found it.
            return dataEntryForm.getFieldFromForm(fieldIndex);
        }
        finally
        {
            totalTime+=stopWatch.getElapsedTime();
        }
    }

    /**
     * Copies each component through its own copy() and stores the state reduced modulo 10. Version
     * comes back as CURRENT_VERSION from the constructor, and the lookup cache starts empty.
     */
    public FevMasterFormFieldPath copy()
    {
        FevMasterFormFieldPath copy = new FevMasterFormFieldPath();
        copy.fieldPathComponents = new ArrayList<FevMasterFormFieldPathComponent>();
        for (FevMasterFormFieldPathComponent existingFieldPathComponent : fieldPathComponents)
        {
            copy.fieldPathComponents.add(existingFieldPathComponent.copy());
        }
        copy.setSelectionState(this.getSelectionState());
        copy.category = this.category;
        copy.sortingOrder = this.sortingOrder;
        return copy;
    }

    @Override
    public void write(FevOutputStream out) throws FevStreamException
    {
        // Layout: start marker 12012, version byte, reduced selection state, component count, each
        // component, end marker 12011. Category and sorting order are not written.
        out.writeMarker((short) 12012);
        out.writeByte(getVersion());
        out.writeInt(getSelectionState());
        out.writeInt(fieldPathComponents.size());
        for (FevMasterFormFieldPathComponent fieldPathComponent : fieldPathComponents)
        {
            fieldPathComponent.write(out);
            // The unset-version check runs after that component has been written to the stream.
            if (fieldPathComponent.isVersionUnset()&&getSelectionState()==FevMasterFormFieldPath.STATE_SELECTED)
            {
                Log.fatal("Attempt to write out master form field path with selected state but unset version");
            }
        }
        out.writeMarker((short) 12011);
    }

    @Override
    public void read(FevInputStream in) throws FevStreamException
    {
        // Accepts either start marker. 12010 is followed by no version byte and is treated as
        // version 0, while 12012 is followed by the version byte.
        short marker = in.readMarker((short) 12010, (short) 12012);
        if (marker==12010)
        {
            version = 0;
        }
        else
        {
            version = in.readByte();
        }
        // Only version 0 has a decoder; other values log a fatal message.
        switch (version)
        {
            case 0:
                read_V0(in);
                break;
            default:
                Log.fatal("Unknown version for FevMasterFormFieldPathComponent. %d", version);
        }
        // Keep version at the latest.
        this.version = CURRENT_VERSION;
    }

    /**
     * Replaces the component list with the decoded components and then expects the 12011 end
     * marker. Category and sorting order keep whatever this instance already held.
     */
    public void read_V0(FevInputStream in) throws FevStreamException
    {
        setSelectionState(in.readInt());
        int numberComponents = in.readInt();
        fieldPathComponents = new ArrayList<FevMasterFormFieldPathComponent>();
        for (int i = 0; i < numberComponents; i++)
        {
            FevMasterFormFieldPathComponent fieldPathComponent = FevMasterFormFieldPathComponent.constructMasterFormPathComponenntFromInputStream(in);
            fieldPathComponents.add(fieldPathComponent);
        }
        in.readMarker((short) 12011);
    }

    /**
     * Reads into a new instance, so category and sorting order come out at -1.
     */
    public static FevMasterFormFieldPath constructFevMasterFormPathFromInputStream(FevInputStream in) throws FevStreamException
    {
        FevMasterFormFieldPath masterFormFieldPath = new FevMasterFormFieldPath();
        masterFormFieldPath.read(in);
        return masterFormFieldPath;
    }

    /**
     * Stores the value unchanged, with no range check; getSelectionState applies the modulo 10.
     */
    public void setSelectionState(int selectionState) {
        this.selectionState = selectionState;
    }

    /**
     * Compares only the components, in order and by their own equals. Selection state, category,
     * sorting order and version do not affect equality.
     */
    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof FevMasterFormFieldPath)) return false;
        FevMasterFormFieldPath comparee = (FevMasterFormFieldPath)o;
        if (comparee.fieldPathComponents.size()!=fieldPathComponents.size()) return false;
        for(int i = 0; i<fieldPathComponents.size(); i++)
        {
            if (!comparee.fieldPathComponents.get(i).equals(fieldPathComponents.get(i))) return false;
        }
        return true;
    }
}
