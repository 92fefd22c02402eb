/*
 * Holds up to four parts of one field panel (label, data, reference and unit) in fixed slots of a
 * four-element array, with a typed getter and setter for each slot. The label and data getters
 * report an empty slot through Log.fatal, while the reference and unit getters return null for an
 * empty slot. addToFieldPanel and iterator both walk the slots by index and skip empty ones, so
 * parts always come out as label, data, reference, unit. The setters may therefore be called in
 * any order before the parts are added.
 */
package com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels;

import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.FevAtomicFieldPanelComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.FevAtomicFieldPanelLabelComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.FevAtomicFieldPanelReferenceComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.FevAtomicFieldPanelUnitComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class FevAtomicFieldPanelComponentCollection extends FevObject {

	/**
	 * Slot positions in atomicComponents; they fix the order in which addToFieldPanel adds the
	 * parts and iterator yields them.
	 */
	private static final int LABEL_COMPONENT_INDEX = 0;
	private static final int DATA_COMPONENT_INDEX = 1;
	private static final int REFERENCE_COMPONENT_INDEX = 2;
	private static final int UNIT_COMPONENT_INDEX = 3;
	/**
	 * One slot per part kind, where null means the part is absent; each setter writes only its own
	 * slot and passing null clears it.
	 */
	private FevAtomicFieldPanelComponent[] atomicComponents;

	public FevAtomicFieldPanelComponentCollection() {
		// The length of 4 matches the four slot constants, and every slot starts empty.
		atomicComponents = new FevAtomicFieldPanelComponent[4];
	}

	public FevAtomicFieldPanelLabelComponent getLabelComponent() {
		FevAtomicFieldPanelComponent atomicComponent = this.atomicComponents[FevAtomicFieldPanelComponentCollection.LABEL_COMPONENT_INDEX];
		// The label is treated as required, so an empty slot is reported through Log.fatal instead
		// of being handed back as null.
		if (atomicComponent == null)
			Log.fatal("Attempt to get a null label comonent");
		if (!(atomicComponent instanceof FevAtomicFieldPanelLabelComponent))
			Log.fatal("Expected FevAtomicFieldPanelLabelComponent found %s", atomicComponent.getClass());
		return (FevAtomicFieldPanelLabelComponent) atomicComponent;
	}

	public void setLabelComponent(FevAtomicFieldPanelLabelComponent labelComponent) {
		atomicComponents[FevAtomicFieldPanelComponentCollection.LABEL_COMPONENT_INDEX] = labelComponent;
	}

	public FevAtomicFieldPanelDataComponent getDataComponent() {
		FevAtomicFieldPanelComponent atomicComponent = this.atomicComponents[FevAtomicFieldPanelComponentCollection.DATA_COMPONENT_INDEX];
		// The data part is required in the same way as the label.
		if (atomicComponent == null)
			Log.fatal("Attempt to get a null data comonent");
		if (!(atomicComponent instanceof FevAtomicFieldPanelDataComponent))
			Log.fatal("Expected FevAtomicFieldPanelDataComponent found %s", atomicComponent.getClass());
		return (FevAtomicFieldPanelDataComponent) atomicComponent;
	}

	public void setDataComponent(FevAtomicFieldPanelDataComponent dataComponent) {
		atomicComponents[FevAtomicFieldPanelComponentCollection.DATA_COMPONENT_INDEX] = dataComponent;
	}

	public FevAtomicFieldPanelReferenceComponent getReferenceComponent() {
		FevAtomicFieldPanelComponent atomicComponent = this.atomicComponents[FevAtomicFieldPanelComponentCollection.REFERENCE_COMPONENT_INDEX];
		// The reference part is optional, so an empty slot returns null and callers must check for
		// it.
		if (atomicComponent == null)
			return null;
		if (!(atomicComponent instanceof FevAtomicFieldPanelReferenceComponent))
			Log.fatal("Expected FevAtomicFieldPanelReferenceComponent found %s", atomicComponent.getClass());
		return (FevAtomicFieldPanelReferenceComponent) atomicComponent;
	}

	public void setReferenceComponent(FevAtomicFieldPanelReferenceComponent referenceComponent) {
		atomicComponents[FevAtomicFieldPanelComponentCollection.REFERENCE_COMPONENT_INDEX] = referenceComponent;
	}

	public FevAtomicFieldPanelUnitComponent getUnitComponent() {
		FevAtomicFieldPanelComponent atomicComponent = this.atomicComponents[FevAtomicFieldPanelComponentCollection.UNIT_COMPONENT_INDEX];
		// The unit part is optional like the reference, so this can also return null.
		if (atomicComponent == null)
			return null;
		if (!(atomicComponent instanceof FevAtomicFieldPanelUnitComponent))
			Log.fatal("Expected FevAtomicFieldPanelUnitComponent found %s", atomicComponent.getClass());
		return (FevAtomicFieldPanelUnitComponent) atomicComponent;
	}

	public void setUnitComponent(FevAtomicFieldPanelUnitComponent unitComponent) {
		atomicComponents[FevAtomicFieldPanelComponentCollection.UNIT_COMPONENT_INDEX] = unitComponent;
	}

	/**
	 * Each present part is made visible and then added as a subpanel, in slot order; for example,
	 * with only label and data set, two subpanels are added, label first, and the empty reference
	 * and unit slots are skipped.
	 */
	public void addToFieldPanel(FevAtomicFieldPanel atomicFieldPanel) {
		for (FevAtomicFieldPanelComponent atomicComponent : this.atomicComponents) {
			if (atomicComponent != null) {
				atomicComponent.setVisible(true);
				atomicFieldPanel.addManagedClerkedSubPanel(atomicComponent);
			}
		}
	}

	/**
	 * Copies the non-null slots into a new list, so the iterator never yields null and slots set
	 * after this call do not change it; with every slot empty it returns an empty iterator.
	 */
	public Iterator<FevAtomicFieldPanelComponent> iterator() {
		ArrayList<FevAtomicFieldPanelComponent> components= new ArrayList<FevAtomicFieldPanelComponent>();
		for (FevAtomicFieldPanelComponent component : this.atomicComponents) {
			if (component!=null)
				components.add(component);
		}
		return components.iterator();
	}

}
