/*
 * Holds the layout state shared by atomic-field ancillary data: a panel size, a label component,
 * and the component list that each subclass supplies. setDefaultValues runs a fixed sequence:
 * label text, label component defaults, subclass defaults, then a size derived from the component
 * bounds, so the size step sees the final positions. Serialization writes the base data, the
 * possibly-null size and the label component in that order. readSpecializedData consumes them in
 * the same order before subclasses read their own data.
 */
package com.lanrevel.fev.ancillary.atomicfielddata;

import com.lanrevel.database.central.indelibase.FevIndeliBase;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.FevFieldAncillaryData;
import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fev.ancillary.component.FevLabelComponentData;
import com.lanrevel.fev.ancillary.component.data.FevDataComponentData;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.fevatomic.FevAtomicField;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class FevAtomicFieldAncillaryData extends FevFieldAncillaryData {

	// Fields
	private FevDimension size;
	/**
	 * Created with this instance as owner during field initialization, so the label component
	 * exists before any subclass constructor body runs; copyData and readSpecializedData replace
	 * it.
	 */
	private FevLabelComponentData labelComponentData = new FevLabelComponentData(this);
	
	// Constructors
	public FevAtomicFieldAncillaryData(FevAtomicField owner) {
		super(owner);
	}
	
	// Methods
	public void setDefaultValues(FevString defaultLabel, FevDBState fevDBState) {
		setLabel(defaultLabel);
		labelComponentData.setDefaultValues(fevDBState);
		// Every subclass here except the day-number one places its data component to the right of
		// the label, which needs the label defaults set just above.
		setSpecializedAtomicFieldDefaultValues(fevDBState);
		// The size must be computed last, because the bounding box reads the positions that the
		// subclass step has just set.
		FevDimension calculatedSize = calculateDefaultFieldPanelSize();
		setSize(calculatedSize);
		
	}
	
	public FevAtomicField getParentAtomicField() {
		// The owner is expected to be an atomic field; anything else is reported through Log.fatal
		// before the cast.
		FevField field = getMasterFormOwnerField();
		if ( ! (field instanceof FevAtomicField) )  {
			Log.fatal("Expecting FevAtomicField. Found: %s", field.getClass());
		}
		return (FevAtomicField)field;
	}
	
	public FevAtomicFieldPanel getAtomicFieldPanel() {
		FevAtomicFieldPanel fevAtomicFieldPanel = getParentAtomicField().getAtomicFieldPanel();
		if ( fevAtomicFieldPanel == null )  { Log.fatal("Attempt to get atomic field panel from ancillary data when there is none."); }
		return fevAtomicFieldPanel;
	}
	
	public FevEditSpec getEditSpec(FevDBState fevDBState) {
		// Goes through getDataComponent, so this only applies to subclasses whose component list
		// contains a data component.
		return getDataComponent().getEditSpec(fevDBState);
	}
	
	public abstract void setSpecializedAtomicFieldDefaultValues(FevDBState fevDBState);
	
	
	/**
	 * Takes the bounding box of all components measured from the origin: the largest x+width and
	 * y+height, each plus a 5-unit margin. Example: a label at (0,0) sized 40x20 and a data
	 * component at (45,0) sized 53x20 give maxX 98 and maxY 20. The margin makes these 103 and 25,
	 * and the integer division brings the width down to 100, so the result is 100x25. An empty
	 * list yields 5x5.
	 */
	protected FevDimension calculateDefaultFieldPanelSize() {
		getDBState();
		ArrayList<FevComponentData> components = getComponentDataList();
		int maxX = 0;
		int maxY = 0;
		for ( Iterator<FevComponentData> iterator = components.iterator(); iterator.hasNext(); ) {
			FevComponentData component = iterator.next();
			FevDimension componentDimension = component.getSize();
			FevPoint componentPoint = component.getPosition();
			maxX = Math.max(maxX, componentPoint.getX() + componentDimension.getWidth());
			maxY = Math.max(maxY, componentPoint.getY() + componentDimension.getHeight());
		}
		
		maxY += 5;
		maxX += 5;
		//Round the width to a multiple of 5
		maxX = (maxX/5)*5;
		if ( maxX % 5 > 0 ) {
			maxX += 5;
		}
		
		return new FevDimension(maxX, maxY);
	}
	
	@Override
	public void setSize(FevDimension newValue) {
		size = newValue;
	}
	
	@Override
	public FevDimension getSize() {
		// An unset size yields a new 100x20 default on each call without storing it, so the field
		// stays null and is written as null.
		if ( size == null)  return new FevDimension(100, 20);
		return size;
	}
	
	@Override
	public FevDimension getSizeCalculatedFromSpecAndLayout(FevDBState fevDBState) {
		// Subclasses that derive a size from their specification override this; the base version
		// only logs a fatal error and returns null.
		Log.fatal("Method getSizeCalculatedFromSpecAndLayout should not be called on base class: FevAtomicFieldAncillaryData");
	    return null;
	}
	
	public FevLabelComponentData getLabelComponentData() {
		return labelComponentData;
	}
	
	public void setLabelComponentData(FevLabelComponentData labelComponentData) {
		this.labelComponentData = labelComponentData;
	}
	
	protected void copyData(FevAtomicFieldAncillaryData fieldAncillaryData){
		super.copyData(fieldAncillaryData);
		// The size object is shared by reference with the source, while the label component is
		// copied and handed the new instance.
		this.size = fieldAncillaryData.size;
		this.labelComponentData = fieldAncillaryData.labelComponentData.copy(this);
	}
	
	public abstract ArrayList<FevComponentData> getComponentDataList();
	
	/**
	 * Scans the subclass list in order and returns the first FevDataComponentData. For a list with
	 * none, such as the day-number subclass's label-only list, it logs fatal and returns null.
	 */
	public FevDataComponentData getDataComponent() {
		ArrayList<FevComponentData> components = getComponentDataList();
		for ( FevComponentData componentData : components) {
			if ( componentData instanceof FevDataComponentData ) {
				return (FevDataComponentData)componentData;
			}
		}
		Log.fatal("No data component data found in components.");
		return null;
	}
	
	@Override
	public void readSpecializedData(FevInputStream inputStream) throws FevStreamException {
		super.readSpecializedData(inputStream);
		// When the static copySystemStore flag is set, no size is read from the stream and the
		// current size is kept.
		if( ! FevIndeliBase.copySystemStore) {
			size = inputStream.readPossiblyNullFevDimension();
		}
		// The read order must mirror writeSpecializedData: base data, then size, then the label
		// component.
		labelComponentData = FevLabelComponentData.constructFevLabelComponentDataFromInputStream(this, inputStream);
		
		// When the inherited convertToPixels flag is set, a non-null size is replaced by its
		// scale(10, 20) result.
		if (convertToPixels) {
			if (size != null) {
				size = size.scale(10, 20);
			}
		}
	}
	
	/**
	 * The size is written even when null, through the possibly-null writer, and is followed by the
	 * label component; subclasses append their own data after this.
	 */
	protected void writeSpecializedData(FevOutputStream outputStream) throws FevStreamException {
		super.writeSpecializedData(outputStream);
		outputStream.writePossiblyNullFevDimension(size);
		labelComponentData.write(outputStream);
	}
	

}
