package com.lanrevel.fev.fevatomic;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fev.ancillary.FevFieldAncillaryData;
import com.lanrevel.fev.ancillary.atomicfielddata.FevAtomicFieldAncillaryData;
import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fev.ancillary.component.FevLabelComponentData;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.FevAtomicFieldPanelComponentCollection;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.FevAtomicFieldPanelLabelComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevgdi.formpanel.FevFormPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * Base class for normal, fixed size and labeled fields
 * not for variable size grouping fields.
 */
public abstract class FevAtomicField extends FevField {
    public static final FevString ATOMIC_FIELD_ID = new FevString("ATOMIC FIELD");

    public FevAtomicField(FevForm parent) {
        super(parent);
        // 1 is the atomic field variety
        setVariety(1);
        // Note: Need to set the atomic field version in all the Sub-classes
    }

    /**
     * Atomic fields have no subfields, so every path is reported through Log.fatal; the null
     * return is only reached if that call returns.
     */
    public FevField getField(FevFieldPath path) {
        Log.fatal("Cannot get a subfield from an atomic field " + path);
        return null;
    }

    // This code can be executed on a database field that is
    // locked and used for data entry only.  It is  up to the
    // caller to limit the caller of this  method.  The caller must
    // verify in some manner that they have the right to use the method

    public abstract FevStatefulText getStatefulText();

    /**
     * @return editSpec spcifying how to edit the field
     */
    public abstract FevEditSpec getEditSpec();

    /**
     * set the  field value
     */
    public abstract  void setValueFromStatefulText(FevStatefulText statefulText);

    /**
     * Default for atomic fields: the value is always treated as complete. Subclasses that can hold
     * partial input override this.
     */
    public boolean isComplete() {
        return true;
    }

    /**
     * Order matters: constructAtomicFieldPanel must register the panel as this field's panel
     * first. Otherwise getAtomicFieldPanel returns null here.
     */
    public FevFieldPanel createFieldPanel(FevFormPanel parentClerkedPanel) {
        constructAtomicFieldPanel(parentClerkedPanel);
        return getAtomicFieldPanel();
    }

    /**
     * think about making this not dependent on a clerked panel
     * @param parentClerkedPanel
     */
    public abstract void constructAtomicFieldPanel(FevClerkedPanel parentClerkedPanel);

    /**
     * Does nothing when no panel has been constructed yet, so it can be called before the field is
     * shown.
     */
    public void refreshGDI() {
        FevAtomicFieldPanel atomicFieldPanel = getAtomicFieldPanel();
        if ( atomicFieldPanel != null ) {
            atomicFieldPanel.repaint();
        }
    }

    // Access ancillary data

    public FevAtomicFieldAncillaryData getAtomicFieldAncillaryData() {
        FevFieldAncillaryData fieldAncillaryData = getFieldAncillaryData();
        // Atomic fields must carry FevAtomicFieldAncillaryData; the label and component lookups
        // below depend on that type.
        if (!(fieldAncillaryData instanceof FevAtomicFieldAncillaryData)) {
            Log.fatal("Ancillary data in atomic field %s is not a FevAtomicFieldAncillaryData it is %s", this,
                    fieldAncillaryData.getClass());
        }
        return (FevAtomicFieldAncillaryData) fieldAncillaryData;
    }

    /* (non-Javadoc)
      * @see com.lanrevel.fev.FevField#getLabelInkColorFromAncillaryData()
      */
    public FevColor getLabelInkColorFromAncillaryData() {
        // The label style getters below all read the label component data through the checked
        // accessor above.
        return getAtomicFieldAncillaryData().getLabelComponentData().getInkColor();
    }

    /* (non-Javadoc)
      * @see com.lanrevel.fev.FevField#isLabelOutlinedInAncillaryData()
      */

    public boolean isLabelOutlinedInAncillaryData() {
        return getAtomicFieldAncillaryData().getLabelComponentData().isOutlined();
    }

    /* (non-Javadoc)
      * @see com.lanrevel.fev.FevField#getLabelFontStyleInAncillaryData()
      */
    public int getLabelFontStyleInAncillaryData() {
        return getAtomicFieldAncillaryData().getLabelComponentData().getFontType();
    }

    /* (non-Javadoc)
      * @see com.lanrevel.fev.FevField#isLabelUnderlinedInAncillaryData()
      */
    public boolean isLabelUnderlinedInAncillaryData() {
        return getAtomicFieldAncillaryData().getLabelComponentData().isUnderlined();
    }


    // Accessing the subpanels underneath the components of this field
    public FevAtomicFieldPanel getAtomicFieldPanel() {
        FevFieldPanel fieldPanel = getFieldPanel();
        // A field with no panel yet yields null rather than an error; only a panel of the wrong
        // kind is fatal.
        if (fieldPanel == null) return null;
        if (!(fieldPanel instanceof FevAtomicFieldPanel)) {
            Log.fatal("Expecting FevAtomicFieldPanel. Found: %s", fieldPanel.getClass());
        }
        return (FevAtomicFieldPanel) fieldPanel;
    }


    // There are three phrases to the construction of components

    public FevAtomicFieldPanelComponentCollection initializeComponentCollection(FevAtomicFieldPanel parentAtomicFieldPanel) {
        // Construct a new collection of components
        FevAtomicFieldPanelComponentCollection components = new FevAtomicFieldPanelComponentCollection();
        // Add the label component

        FevAtomicFieldAncillaryData atomicFieldAncillaryData = getAtomicFieldAncillaryData();
        // First phase: a new collection holding only the label component, built from the ancillary
        // label data.
        FevLabelComponentData labelComponentData = atomicFieldAncillaryData.getLabelComponentData();
        FevAtomicFieldPanelLabelComponent labelComponent = new FevAtomicFieldPanelLabelComponent(parentAtomicFieldPanel,labelComponentData);
        components.setLabelComponent(labelComponent);
        return components;
    }

    /**
     * Second phase: each entry in the ancillary component list adds its own component, in list
     * order. An empty list leaves only the label.
     */
    public void addComponents(FevAtomicFieldPanel parentAtomicFieldPanel,
                              FevAtomicFieldPanelComponentCollection components) {

        FevAtomicFieldAncillaryData atomicFieldAncillaryData = getAtomicFieldAncillaryData();
        ArrayList<FevComponentData> componentDataList = atomicFieldAncillaryData.getComponentDataList();
        for (FevComponentData componentData : componentDataList) {
            componentData.addComponentToComponentCollection(parentAtomicFieldPanel,components);
        }
    }

    public FevAtomicFieldPanelComponentCollection constructComponents(FevAtomicFieldPanel parentAtomicFieldPanel) {
        // The label is set before the data-driven components are added. Callers get a collection
        // built in that order.
        FevAtomicFieldPanelComponentCollection components = initializeComponentCollection(parentAtomicFieldPanel);
        addComponents(parentAtomicFieldPanel,components);
        return components;
    }

    public FevString getLocalizedDataModel() {
        // Default for atomic fields that have no localized data model; subclasses that have one
        // override this.
        Log.fatal("getLocalizedDataModel not implemented for this atomic field: %s",getClass());
        return null;
    }

    /**
     * Set to a default "Sample" value (useful for Quick Fev and testing
     */
    public abstract void setSampleValue();

}
