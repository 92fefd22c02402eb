/*
 * Abstract base for the data part of a field's component. It keeps cursor and selected-text
 * colors, taken from FevColor defaults. Subclasses must supply an edit spec for a database state.
 * It offers empty hooks for subclass stream data and JSON. Its default setup puts the data
 * component beside the field's label, so the label's position and size must already be set.
 */
package com.lanrevel.fev.ancillary.component.data;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.atomicfielddata.FevAtomicFieldAncillaryData;
import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fev.ancillary.component.FevLabelComponentData;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.util.Log;

public abstract class FevDataComponentData extends FevComponentData {
    /**
     * Shared identifier for data components, visible to subclasses.
     */
    protected static final FevString DATA_COMPONENT_ID = new FevString("DATA");
    /**
     * Both colors start from FevColor's defaults when the object is created.
     */
    private                FevColor  cursorColor = FevColor.getDefaultTextCursorColor();
    private                FevColor  selectedTextAreaColor = FevColor.getDefaultSelectedTextAreaColor();

    public FevDataComponentData(FevAtomicFieldAncillaryData parentAtomicFieldAncillaryData ) {
        super(parentAtomicFieldAncillaryData);
    }

    public abstract FevEditSpec getEditSpec(FevDBState dbState);

    public FevColor getCursorColor() {
        return this.cursorColor;
    }

    public FevColor getSelectedTextAreaColor() {
        return this.selectedTextAreaColor;
    }

    public FevFieldEditState getDefaultEditState() {
        // Base behaviour logs the class name and returns null. A subclass must override this to
        // offer a default edit state.
        Log.fatal("%s does not support getDefaultFieldEditState()", this.getClassName() );
        return null;
    }

    /**
     * Empty stream hooks. Subclasses with extra persisted data replace them, as the code data
     * component does.
     */
    protected void writeSpecializedData(FevOutputStream out) throws FevStreamException {}
    public void readSpecializedData(FevInputStream in) throws FevStreamException {}

    public void setDefaultValues(FevDBState dbState) {
        // Default placement depends on the label component of the same parent, so the label must
        // be set up first.
        FevAtomicFieldAncillaryData atomicFieldAncillaryData = this.getParentAtomicFieldAncillaryData();
        FevLabelComponentData labelComponentData = atomicFieldAncillaryData.getLabelComponentData();
        if ( labelComponentData == null ) {
            // After this log call, the code goes on to use the label anyway.
            Log.fatal("Label data not set when trying to set default position of data ");
        }

        FevPoint labelPosition = labelComponentData.getPosition();
        if ( labelPosition == null ) {
            Log.fatal("Label position not set when trying to set default position of data ");
        }

        FevDimension labelSize = labelComponentData.getSize();
        if ( labelSize == null ) {
            Log.fatal("Label size not set when trying to set default position of data atomicfieldpanelcomponents");
        }
        // Leaves a gap of 20 past the label's width on the same row. For example, a label at x 10
        // that is 80 wide moves the data by 100 to x 110, with y unchanged.
        int dx = labelSize.getWidth() + 20;
        this.setPosition(labelPosition.translate(dx,0));
    }

    /**
     * JSON encoding hook that adds no fields for plain data components.
     */
    public void addSpecializedJSONEncoding(FevJSONObjectValue jsonObjectValue) {} // Nothing Specialized at this time

}
