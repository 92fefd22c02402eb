/*
 * Holds the data part of a code-type field. Nearly every query and update, from the edit spec to
 * sub-component labels, data-entry flags, display mask and size, is passed to one
 * FevCodeInputSpecification held in a field. That specification gets its back link to its owner in
 * four places: on defaults, on read, on copy, and when the factory builds from a stream. It does
 * not get one when assigned through the setter. Stream reads accept stored versions 0, 1 and 4 and
 * then mark the object as version 4. The static factory builds the object and then fills it from a
 * stream.
 */
package com.lanrevel.fev.ancillary.component.data;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.atomicfielddata.FevCodeAncillaryData;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.inputspecification.code.FevCodeDataSubComponentSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.code.FevCodeInputSpecification;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.FevAtomicFieldPanelComponentCollection;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.code.FevAtomicFieldPanelDataComponentCode;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevCodeString;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevCodeDataComponentData extends FevDataComponentData {
    /**
     * Stamped on construction and again after every read. It is also the case label for the
     * current stream layout.
     */
    private static final byte CODE_DATA_COMPONENT_VERSION = 4;
    /**
     * Stays null until setDefaultValues, a stream read, copy or the setter gives it a value. Every
     * delegating method below dereferences it, so they need one of those first.
     */
    private FevCodeInputSpecification codeInputSpecification;

    public FevCodeDataComponentData(FevCodeAncillaryData codeAncillaryData) {
        super(codeAncillaryData);
        setVersion(CODE_DATA_COMPONENT_VERSION);
    }

    public void setDefaultValues(FevDBState dbState) {
        // Runs first so the base class places this component to the right of the label before the
        // code specification is built.
        super.setDefaultValues(dbState);

        this.codeInputSpecification = new FevCodeInputSpecification();
        // Links the new specification back to this component before its defaults are applied.
        this.codeInputSpecification.setDataComponentData(this);
        this.codeInputSpecification.setDefaultValues();
    }

    public void addComponentToComponentCollection(FevAtomicFieldPanel parentAtomicFieldPanel,
                                                  FevAtomicFieldPanelComponentCollection componentCollectionAtomic) {
        // Installs the code-specific panel component. getAtomicFieldPanelDataComponentCode later
        // expects to find this type on the parent's panel.
        componentCollectionAtomic.setDataComponent(new FevAtomicFieldPanelDataComponentCode(parentAtomicFieldPanel,
                this));
    }

    public FevCodeInputSpecification getCodeInputSpecification() {
        return this.codeInputSpecification;
    }

    public boolean isDataTransforming() {
        return this.codeInputSpecification.isDataTransforming();
    }

    public FevCodeString fillInExistingFormDefaults(FevCodeString codeInput, FevDBState dbState) {
        // The specification works out the updated code from the given input and database state.
        // This class adds nothing.
        return this.codeInputSpecification.getUpdatedCode(codeInput, dbState);
    }

    public void setCodeInputSpecification(FevCodeInputSpecification codeInputSpecification) {
        // Unlike the read and copy paths, this does not call setDataComponentData on the given
        // specification.
        this.codeInputSpecification = codeInputSpecification;
    }

    public FevEditSpec getEditSpec(FevDBState dbState) {
        return this.codeInputSpecification.getEditSpec(dbState);
    }

    public int getNumberSubComponents() {
        return this.codeInputSpecification.getNumberSubComponents();
    }

    public int getNumberNonSequentialSubComponents() {
        return this.codeInputSpecification.getNumberNonSequentialSubComponents();
    }

    public FevString getMaskTextForDisplay(FevDBState dbState) {
        return this.codeInputSpecification.getMaskTextForDisplay(dbState);
    }

    public FevString getLabelTextOfSubComponent(int subComponentIndex) {
        // Indices here and in the methods below are passed straight through, so they must be valid
        // for the specification's sub-component list.
        return this.codeInputSpecification.getLabelFromMaskSubComponent(subComponentIndex);
    }

    public boolean getDataEntryFlagOfSubComponent(int subComponentIndex) {
        return this.codeInputSpecification.getDataEntryFlagForSubComponent(subComponentIndex);
    }

    public void setDataEntryFlagOfSubComponent(int subComponentIndex, boolean dataEntryFlag) {
        this.codeInputSpecification.setDataEntryFlagForSubComponent(subComponentIndex, dataEntryFlag);
    }

    public FevString getFormNameOfEntitySubComponent(int subComponentIndex) {
        return this.codeInputSpecification.getFormNameFromEntitySubComponent(subComponentIndex);
    }

    public ArrayList<FevCodeDataSubComponentSpecification> getCodeSubComponentDataObjects() {
        return this.codeInputSpecification.getCodeSubComponentSpecifications();
    }

    public int getSubComponentType(int subComponentIndex) {
        return this.codeInputSpecification.getSubComponentType(subComponentIndex);
    }

    public FevStatefulText getMaskSubComponentLabelStatefulText(int subComponentIndex) {
        // 50 is the mask sub component type
        if ( this.getSubComponentType(subComponentIndex)  != 50 ) {
            Log.fatal("Expecting mask type sub component. Found: %d", this.getSubComponentType(subComponentIndex) );
        }
        return this.codeInputSpecification.getMaskSubComponentLabelStatefulText(subComponentIndex);
    }

    public void setMaskSubComponentLabelStatefulText(int subComponentIndex, FevStatefulText statefulText) {
        // 50 is the mask sub component type
        if ( this.getSubComponentType(subComponentIndex)  != 50 ) {
            Log.fatal("Expecting mask type sub component. Found: %d", this.getSubComponentType(subComponentIndex) );
        }
        this.codeInputSpecification.setMaskSubComponentLabelStatefulText(subComponentIndex, statefulText);
    }

    public FevDimension getSizeCalculatedFromSpec(FevDBState dbState) {
        // Size depends on the font inherited from the component base, so a font change changes the
        // computed dimension.
        FevFont font = this.getComponentFont();
        return this.codeInputSpecification.getDisplayDataSize(font, dbState);
    }

    public FevCodeDataComponentData copy(FevCodeAncillaryData copyOwner) {
        FevCodeDataComponentData copy = new FevCodeDataComponentData(copyOwner);
        // The specification is duplicated rather than shared, then pointed at the new owner.
        // Without that step the copy's specification would still refer back to the original
        // component.
        copy.codeInputSpecification = this.codeInputSpecification.copy();
        copy.codeInputSpecification.setDataComponentData(copy);
        // copyData runs after the specification is in place, taking the remaining state from this
        // object.
        copy.copyData(this);
        return copy;
    }

    public FevAtomicFieldPanelDataComponentCode getAtomicFieldPanelDataComponentCode() {
        // Walks from the owning ancillary data to its panel and then to that panel's data
        // component.
        FevAtomicFieldPanelDataComponent atomicFieldPanelDataComponent = this.getParentAtomicFieldAncillaryData()
                                                                             .getAtomicFieldPanel()
                                                                             .getAtomicFieldPanelDataComponent();
        if ( !(atomicFieldPanelDataComponent instanceof FevAtomicFieldPanelDataComponentCode) ) {
            Log.fatal("Expecting FevAtomicFieldPanelDataComponentCode. Found: %s", atomicFieldPanelDataComponent.getClass() );
            // Reached when the panel holds some other kind of data component. Callers then receive
            // null.
            return null;
        }

        return (FevAtomicFieldPanelDataComponentCode) atomicFieldPanelDataComponent;
    }

    public void writeSpecializedData(FevOutputStream out) throws FevStreamException {
        // Only the specification is written here.
        this.codeInputSpecification.write(out);
    }

    public void readSpecializedData(FevInputStream in) throws FevStreamException {
        // Picks the read path from the version already loaded into this object. Versions 0 and 1
        // share a path, and 4 has its own. Any other value, such as 2 or 3, reaches the default
        // branch and reads nothing.
        switch ( this.getVersion() ) {
            case 0:
            case 1: {
                this.readSpecializedData_V0_V1(in);
                break;
            }
            case CODE_DATA_COMPONENT_VERSION: {
                this.readSpecializedData_V4(in);
                break;
            }
            default: {
                Log.fatal("Unknown version for FevPeriodNumberDataComponentData. %d", this.getVersion() );
                break;
            }
        }
        // After loading, for example, a version 1 stream, the object reports version 4.
        this.setVersion(CODE_DATA_COMPONENT_VERSION);
    }

    public void readSpecializedData_V0_V1(FevInputStream in) throws FevStreamException {
        // Replaces any existing specification with one built from the stream, then links it to
        // this component.
        this.codeInputSpecification = FevCodeInputSpecification.constructFevCodeInputSpecificationFromInputStream(in);
        this.codeInputSpecification.setDataComponentData(this);
    }

    public void readSpecializedData_V4(FevInputStream in) throws FevStreamException {
        // Reads the same way as the version 0 and 1 path.
        this.codeInputSpecification = FevCodeInputSpecification.constructFevCodeInputSpecificationFromInputStream(in);
        this.codeInputSpecification.setDataComponentData(this);
    }


    ////////////////////////////////////////////////////////////
    // CLASS method(s)
    ////////////////////////////////////////////////////////////

    public static FevCodeDataComponentData
        constructFevCodeDataComponentDataFromInputStream(FevCodeAncillaryData fevCodeAncillaryData, FevInputStream in )
        throws FevStreamException {
        // The owner is set through the constructor before reading, so the link to the parent
        // ancillary data exists while the inherited read runs.
        FevCodeDataComponentData dataComponentData = new FevCodeDataComponentData(fevCodeAncillaryData);
        dataComponentData.read(in);
        return dataComponentData;
    }
}
