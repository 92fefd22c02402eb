/*
 * Describes the component that shows a description of the record a form-reference field points to:
 * which field of the referenced master form supplies the text, where the component sits, and how
 * big it is. That field is chosen by index, or by a stored label when no index is set.
 * getReferenceDescriptionField resolves it against the master form reached through the parent
 * FevFormRefAncillaryData, and getTextBlockModelOfReferenceDescription turns the field's display
 * mask or expression result into a text block whose pixel size becomes the component size. The
 * parent must be a FevFormRefAncillaryData, and setDefaultValues needs the data component's
 * position and size already set. Persistence writes the label and index; reading accepts versions
 * 0, 1 and 4, then stamps version 4.
 */
package com.lanrevel.fev.ancillary.component;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.atomicfielddata.FevAtomicFieldAncillaryData;
import com.lanrevel.fev.ancillary.atomicfielddata.FevFormRefAncillaryData;
import com.lanrevel.fev.ancillary.component.data.FevDateDataComponentData;
import com.lanrevel.fev.ancillary.component.data.FevDescriptionDataComponentData;
import com.lanrevel.fev.ancillary.component.data.FevFormRefDataComponentData;
import com.lanrevel.fev.ancillary.component.data.FevPatternTextDataComponentData;
import com.lanrevel.fev.ancillary.component.data.FevQuantityDataComponentData;
import com.lanrevel.fev.editor.editspec.fixed.FevReferenceDescriptionEditSpec;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.fevatomic.FevDateField;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fev.fevatomic.quantity.FevQuantity;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fev.fevatomic.text.FevPatternText;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.FevAtomicFieldPanelComponentCollection;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.FevAtomicFieldPanelReferenceComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

public class FevReferenceComponentData extends FevComponentData
{
    /**
     * Current layout version. readSpecializedData recognises 0, 1 and this value, and resets to
     * this value after reading.
     */
    private static final byte REFERENCE_COMPONENT_VERSION = 4;
    /**
     * Fallback size of 320 by 20 pixels, used whenever the description field cannot be resolved.
     */
    public static final int DEFAULT_REFERENCE_COMPONENT_WIDTH = 320;
    public static final int DEFAULT_REFERENCE_COMPONENT_HEIGHT = 20;
    /**
     * Marks that no field index was chosen, so lookups fall back to labelOfDescriptionField.
     */
    public static final int UNSET_REFERENCE_FIELD_INDEX = -1;
    /**
     * Label reported when no index is set and the stored label is null or empty; version 0 reading
     * also stores it in place of a null label.
     */
    private static final FevString DEFAULT_LABEL_OF_DESCRIPTION_FIELD = new FevString("Description");

    /**
     * Still written and read in every layout; it is consulted only while the index is unset.
     */
    private FevString labelOfDescriptionField;                  // Deprecated
    private int indexOfDescriptionField = UNSET_REFERENCE_FIELD_INDEX;    // Supersedes labelOfDescriptionField in later versions

    public FevReferenceComponentData(final FevFormRefAncillaryData formRefAncillaryData)
    {
        super(formRefAncillaryData);

        // New components start at the current version, so they are written with label and index.
        final byte componentVersion = REFERENCE_COMPONENT_VERSION;
        setVersion(componentVersion);
    }

    public FevReferenceComponentData copy(final FevFormRefAncillaryData formRefAncillaryData)
    {
        final FevReferenceComponentData referenceComponentDataCopy = new FevReferenceComponentData(formRefAncillaryData);
        referenceComponentDataCopy.copyData(this);
        return referenceComponentDataCopy;
    }

    protected void copyData(final FevReferenceComponentData referenceComponentData)
    {
        super.copyData(referenceComponentData);
        // The label reference is shared with the source. The index is copied as a value, so both
        // components point at the same description field.
        this.labelOfDescriptionField = referenceComponentData.labelOfDescriptionField;
        this.indexOfDescriptionField = referenceComponentData.indexOfDescriptionField;
    }

    @Override
    public void addComponentToComponentCollection(final FevAtomicFieldPanel parentAtomicFieldPanel, final FevAtomicFieldPanelComponentCollection componentCollectionAtomic)
    {
        componentCollectionAtomic.setReferenceComponent(new FevAtomicFieldPanelReferenceComponent(parentAtomicFieldPanel, this));
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    //
    // Referenced form
    //
    //////////////////////////////////////////////////////////////////////////////////////////

    private FevFormRefAncillaryData getParentFormRefAncillaryData()
    {
        // Every description lookup and default placement goes through this check. Another kind of
        // parent ancillary data is reported with Log.fatal.
        final FevAtomicFieldAncillaryData parentAtomicFieldAncillaryData = getParentAtomicFieldAncillaryData();
        if (parentAtomicFieldAncillaryData instanceof FevFormRefAncillaryData == false)
        {
            Log.fatal("Parent of unit component data is not a FevFormRefAncillaryData. It is %s", parentAtomicFieldAncillaryData.getClass());
        }

        return (FevFormRefAncillaryData) parentAtomicFieldAncillaryData;
    }

    public FevString getLabelOfDescriptionField(final FevDBState dbState)
    {
        // Version 0 returns the stored label as is, which may be null. Later versions resolve it
        // through the index, the stored label or the default.
        if (getVersion() == 0)
        {
            return labelOfDescriptionField;
        }
        else
        {
            if (indexOfDescriptionField == UNSET_REFERENCE_FIELD_INDEX)
            {
                // Without an index, a non-empty stored label wins. A null or empty label gives
                // "Description".
                if (labelOfDescriptionField != null && labelOfDescriptionField.length() > 0)
                {
                    return labelOfDescriptionField;
                }
                else
                {
                    return DEFAULT_LABEL_OF_DESCRIPTION_FIELD;
                }
            }

            // With an index set, the label comes from the field at that index in the referenced
            // master form, so it follows renames of that field.
            return getReferencedMasterForm(dbState).getFieldFromForm(indexOfDescriptionField).getLabel();
        }
    }

    public FevMasterForm getReferencedMasterForm(final FevDBState dbState)
    {
        // This reaches the parent through the parent master-form atomic field and casts its
        // ancillary data without a type check.
        final FevFormRefAncillaryData formRefAncillaryData = (FevFormRefAncillaryData) getParentMasterFormAtomicField().getAtomicFieldAncillaryData();
        return formRefAncillaryData.getReferencedMasterForm(dbState);
    }

    public int getIndexOfDescriptionField()
    {
        return indexOfDescriptionField;
    }

    public void setIndexOfDescriptionField(final int indexOfDescriptionField)
    {
        // No range check is made here. Setting UNSET_REFERENCE_FIELD_INDEX brings back lookup by
        // stored label.
        this.indexOfDescriptionField = indexOfDescriptionField;
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    //
    // Extension of FevComponentData
    //
    //////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void setDefaultValues(final FevDBState dbState)
    {
        final FevFormRefAncillaryData formRefAncillaryData = getParentFormRefAncillaryData();
        final FevFormRefDataComponentData formRefDataComponentData = formRefAncillaryData.getFormRefDataComponentData();

        // The component is placed to the right of the data component, so that component's position
        // and size must already be set; a missing value is reported through Log.fatal.
        final FevPoint dataPosition = formRefDataComponentData.getPosition();
        if (dataPosition == null)
        {
            Log.fatal("Data position not set when trying to set default position of reference atomicfieldpanelcomponents");
        }

        final FevDimension dataSize = formRefDataComponentData.getSize();
        if (dataSize == null)
        {
            Log.fatal("Data size not set when trying to set default position of reference atomicfieldpanelcomponents");
        }

        // The offset is the data width plus a 20-pixel gap on the same row. Example: data at
        // (10,40) with width 100 gives position (130,40).
        final int minimumSpacer = 20;
        final int dx = dataSize.getWidth() + minimumSpacer;
        int dy = 0;
        setPosition(dataPosition.translate(dx, dy));
    }

    @Override
    public FevDimension getSizeCalculatedFromSpec(final FevDBState dbState)
    {
        //
        // Default size when the referenced form or the description field is unknown
        //
        final FevFormRefAncillaryData parentFormRefAncillaryData = getParentFormRefAncillaryData();
        // Falls back to the default size when the referenced form type is unknown, or when there
        // is neither an index nor a stored label. A non-null empty label passes on to the lookup.
        if (parentFormRefAncillaryData.getFormTypeOfReferencedTopLevelForm() == null || (indexOfDescriptionField == UNSET_REFERENCE_FIELD_INDEX && labelOfDescriptionField == null))
        {
            final int defaultWidth = DEFAULT_REFERENCE_COMPONENT_WIDTH;
            final int defaultHeight = DEFAULT_REFERENCE_COMPONENT_HEIGHT;
            return new FevDimension(defaultWidth, defaultHeight);
        }

        // When lookup finds no field, an entity master form is reported as fatal and yields null;
        // any other form gets the default size.
        final FevField referenceDescriptionField = getReferenceDescriptionField(dbState);
        if (referenceDescriptionField == null)
        {
            final FevMasterForm referencedMasterForm = parentFormRefAncillaryData.getReferencedMasterForm(dbState);
            if (referencedMasterForm.isEntityMasterForm())
            {
                Log.fatal("Reference description field should not be null for a referenced entity form type: %s", parentFormRefAncillaryData.getFormTypeOfReferencedTopLevelForm());
                return null;
            }

            final int defaultWidth = DEFAULT_REFERENCE_COMPONENT_WIDTH;
            final int defaultHeight = DEFAULT_REFERENCE_COMPONENT_HEIGHT;
            return new FevDimension(defaultWidth, defaultHeight);
        }

        // Otherwise the size is that of the text block built from the description field's mask or
        // expression result, so it tracks that field's display format.
        final FevTextBlock textBlockModel = getTextBlockModelOfReferenceDescription(dbState);
        return textBlockModel.getSizeInPixels();
    }

    public FevReferenceDescriptionEditSpec getEditSpec(final FevDBState dbState)
    {
        // Allows one display character per 10 pixels of width. The default 320-pixel width gives
        // 32 characters. The size used is the spec size combined with layout, not the raw spec
        // size.
        final int numberOfDisplayCharacters = getSizeCalculatedFromSpecAndLayout(dbState).getWidth()/10;
        return new FevReferenceDescriptionEditSpec(numberOfDisplayCharacters);
    }

    public FevTextBlock getTextBlockModelOfReferenceDescription(final FevDBState dbState)
    {
        final FevFormRefAncillaryData parentFormRefAncillaryData = getParentFormRefAncillaryData();
        // An unknown form type or an unresolved field yields a row of question marks in the
        // component font, so a text block can still be measured and drawn.
        if (parentFormRefAncillaryData.getFormTypeOfReferencedTopLevelForm() == null)
        {
            final FevString defaultReferenceDescriptionMessage = new FevString("???????????????????????????");
            return new FevTextBlock(defaultReferenceDescriptionMessage, getComponentFont());
        }

        final FevField referenceDescriptionField = getReferenceDescriptionField(dbState);
        if (referenceDescriptionField == null)
        {
            final FevString defaultReferenceDescriptionMessage = new FevString("???????????????????????????");
            return new FevTextBlock(defaultReferenceDescriptionMessage, getComponentFont());
        }

        // Each supported field type supplies the localized mask string of its data component,
        // which stands for how that field's values are displayed. The date mask also needs the
        // database state.
        if (referenceDescriptionField instanceof FevDescription)
        {
            final FevDescription descriptionField = (FevDescription) referenceDescriptionField;
            final FevDescriptionDataComponentData descriptionDataComponentData = (FevDescriptionDataComponentData) descriptionField.getAtomicFieldAncillaryData().getDataComponent();
            final FevString localizedMaskString = descriptionDataComponentData.getLocalizedMaskString();
            return new FevTextBlock(localizedMaskString, getComponentFont());
        }
        else if (referenceDescriptionField instanceof FevPatternText)
        {
            final FevPatternText patternTextField = (FevPatternText) referenceDescriptionField;
            final FevPatternTextDataComponentData patternTextDataComponentData = (FevPatternTextDataComponentData) patternTextField.getAtomicFieldAncillaryData().getDataComponent();
            final FevString localizedMaskString = patternTextDataComponentData.getLocalizedMaskString();
            return new FevTextBlock(localizedMaskString, getComponentFont());
        }
        else if (referenceDescriptionField instanceof FevDateField)
        {
            final FevDateField dateField = (FevDateField) referenceDescriptionField;
            final FevDateDataComponentData dateDataComponentData = (FevDateDataComponentData) dateField.getAtomicFieldAncillaryData().getDataComponent();
            final FevString localizedMaskString = dateDataComponentData.getLocalizedMaskString(dbState);
            return new FevTextBlock(localizedMaskString, getComponentFont());
        }
        else if (referenceDescriptionField instanceof FevQuantity)
        {
            final FevQuantity quantityField = (FevQuantity) referenceDescriptionField;
            final FevQuantityDataComponentData quantityDataComponentData = (FevQuantityDataComponentData) quantityField.getAtomicFieldAncillaryData().getDataComponent();
            final FevString localizedMaskString = quantityDataComponentData.getLocalizedMaskString();
            return new FevTextBlock(localizedMaskString, getComponentFont());
        }
        else if (referenceDescriptionField instanceof FevDefinitionField)
        {
            final FevDefinitionField definitionField = (FevDefinitionField) referenceDescriptionField;
            // A definition field must evaluate to a text-block type; any other result type is
            // reported through Log.fatal before the model is taken from the field's expression
            // result type.
            final FevExpressionResultType definitionFieldResultType = definitionField.getDefinitionExpression().getTypeOfExpressionResult(dbState);
            if (definitionFieldResultType.isTextBlockType() == false)
            {
                Log.fatal("Expecting type of reference description field to be text block. Found: %s", definitionFieldResultType);
            }

            return definitionField.getExpressionResultType(dbState).getTextBlockModel(null, dbState);
        }
        else
        {
            // Any other field class is reported through Log.fatal, and null is returned.
            Log.fatal("Expecting either FevDescription or FevDefinitionField. Found: %s ", referenceDescriptionField.getClass());
            return null;
        }
    }

    /**
     * Version 0 looks the field up by label and may return null. Later versions look it up by
     * index, or by the stored label when no index is set, and return null when neither is set.
     */
    private FevField getReferenceDescriptionField(final FevDBState dbState)
    {
        final FevFormRefAncillaryData parentFormRefAncillaryData = getParentFormRefAncillaryData();
        final FevMasterForm referencedMasterForm = parentFormRefAncillaryData.getReferencedMasterForm(dbState);
        if (getVersion() == 0)
        {
            // For version 0, getLabelOfDescriptionField returns the stored label directly, so a
            // null label means no field can be looked up.
            if (getLabelOfDescriptionField(dbState) == null)
            {
                return null;
            }

            return referencedMasterForm.getPossiblyNullRawFieldFromForm(getLabelOfDescriptionField(dbState));
        }
        else
        {
            if (indexOfDescriptionField == UNSET_REFERENCE_FIELD_INDEX)
            {
                // Without an index, a stored label is matched against the form's field labels,
                // which may find no field. An empty label still takes this path.
                if (labelOfDescriptionField != null)
                {
                    return referencedMasterForm.getPossiblyNullRawFieldFromForm(labelOfDescriptionField);
                }

                return null;
            }

            // With an index, the field is taken by position, independent of its current label.
            return referencedMasterForm.getFieldFromForm(indexOfDescriptionField);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    //
    // Extension of FevComponentData
    //
    //////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public FevFieldEditState getDefaultEditState()
    {
        // A reference description is not edited as text here, so asking for a default edit state
        // is treated as an error and returns null.
        Log.fatal("getDefaultFieldEditState() should not be called on FevReferenceComponentData");
        return null;
    }

    public FevString getLabelText()
    {
        return getParentAtomicFieldAncillaryData().getDisplayLabel();
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    //
    // Persistence
    //
    //////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void write(final FevOutputStream out) throws FevStreamException
    {
        // writeSpecializedData always writes label and index, which the version 0 reader cannot
        // parse. Moving to version 1 first makes the written version match that layout.
        if (getVersion() == 0)
        {
            setVersion((byte)1);
        }

        super.write(out);
    }

    @Override
    protected void writeSpecializedData(final FevOutputStream out) throws FevStreamException
    {
        // This order (nullable label, then index) must match readSpecializedData_V1 and
        // readSpecializedData_V4.
        out.writePossiblyNullFevString(labelOfDescriptionField);
        out.writeInt(indexOfDescriptionField);
    }

    @Override
    public void readSpecializedData(final FevInputStream in) throws FevStreamException
    {
        // Versions 2 and 3 have no case and are reported as unknown, like any other value.
        switch (getVersion())
        {
            case 0:
                readSpecializedData_V0(in);
                break;

            case 1:
                readSpecializedData_V1(in);
                break;

            case 4:
                readSpecializedData_V4(in);
                break;

            default:
                Log.fatal("Unknown version for FevReferenceComponentData: %d", getVersion());
                break;
        }

        setVersion(REFERENCE_COMPONENT_VERSION);
    }

    public void readSpecializedData_V0(final FevInputStream in) throws FevStreamException
    {
        // Version 0 stored only a label. A null label becomes "Description" with no index, so the
        // lookup still has a label to try.
        final FevString labelOfDescriptionField = in.readPossiblyNullFevString();
        this.labelOfDescriptionField = labelOfDescriptionField;
        if (this.labelOfDescriptionField == null)
        {
            this.labelOfDescriptionField = DEFAULT_LABEL_OF_DESCRIPTION_FIELD;
            indexOfDescriptionField = UNSET_REFERENCE_FIELD_INDEX;
        }
    }

    public void readSpecializedData_V1(final FevInputStream in) throws FevStreamException
    {
        // Versions 1 and 4 share the same layout: nullable label, then index as an int.
        labelOfDescriptionField = in.readPossiblyNullFevString();
        indexOfDescriptionField = in.readInt();
    }

    public void readSpecializedData_V4(final FevInputStream in) throws FevStreamException
    {
        labelOfDescriptionField = in.readPossiblyNullFevString();
        indexOfDescriptionField = in.readInt();
    }

    public static FevReferenceComponentData constructFevReferenceComponentDataFromInputStream(final FevFormRefAncillaryData formRefAncillaryData, final FevInputStream in) throws FevStreamException
    {
        final FevReferenceComponentData referenceComponentData = new FevReferenceComponentData(formRefAncillaryData);
        // read() fills the base data first; readSpecializedData then dispatches on the version it
        // holds and stamps version 4.
        referenceComponentData.read(in);
        return referenceComponentData;
    }
}
