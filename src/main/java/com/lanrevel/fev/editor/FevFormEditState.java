/*
 * Holds the editing state of a form: a format version and the index of the focused field, with -1
 * when none is set. It is saved in two ways: as values inside a FORM_INSTANCE_EDITING_PROPERTIES
 * complex property of the form's instance properties, or as two ints on a FevOutputStream. Updates
 * return copies, so an instance can be shared without changing under its holders.
 */
package com.lanrevel.fev.editor;

import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.object.FevObject;

public class FevFormEditState extends FevObject {

    private static final int CURRENT_VERSION = 0;

    private static final String FORM_INSTANCE_EDITING_PROPERTIES = "FormEditingProperties";
    private static final String FORM_INSTANCE_EDIT_STATE_VERSION = "FormEditStateVersion";
    private static final String FORM_INSTANCE_FOCUS_FIELD_INDEX = "FocusFieldIndex";

    /**
     * constructFevFormEditStateFromProperty reads the editing properties without a null check, so
     * this test tells whether that call can be made.
     */
    public static boolean isFormEditStateStoredInProperty(FevComplexProperty formInstanceProperties) {
        return formInstanceProperties.contains(FORM_INSTANCE_EDITING_PROPERTIES);
    }

    private int version = CURRENT_VERSION;
    private int currentFocusFieldIndex = -1;

    public FevFormEditState() {
    }

    public FevFormEditState(int currentFocusFieldIndex) {
        this();

        this.currentFocusFieldIndex = currentFocusFieldIndex;
    }

    public FevFormEditState copy() {
        FevFormEditState copyFormEditState = new FevFormEditState();
        copyFormEditState.copyData(this);
        return copyFormEditState;
    }

    protected void copyData(FevFormEditState source) {
        this.version = source.version;
        this.currentFocusFieldIndex = source.currentFocusFieldIndex;
    }

    /**
     * Leaves this instance untouched and returns a changed copy; for example, a state with focus 2
     * updated to 5 yields a new state at 5 while the original still holds 2.
     */
    public FevFormEditState updateCurrentFocusFieldIndex(int updatedFocusFieldIndex) {
        FevFormEditState copy = copy();
        copy.currentFocusFieldIndex = updatedFocusFieldIndex;
        return copy;
    }

    public int getCurrentFocusFieldIndex() {
        return currentFocusFieldIndex;
    }

    public void writeToProperty(FevForm form) {
        FevComplexProperty formInstanceProperties = form.getOrCreateFormInstanceProperties();

        // The editing property is created and attached on the first write; later writes reuse it
        // and overwrite both values in place.
        FevComplexProperty editingProperties = formInstanceProperties.getComplexProperty(FORM_INSTANCE_EDITING_PROPERTIES);
        if (editingProperties == null) {
            editingProperties = new FevComplexProperty(FORM_INSTANCE_EDITING_PROPERTIES);
            formInstanceProperties.replaceOrAddProperty(editingProperties);
        }

        editingProperties.putPropertyValue(version, FORM_INSTANCE_EDIT_STATE_VERSION);
        editingProperties.putPropertyValue(currentFocusFieldIndex, FORM_INSTANCE_FOCUS_FIELD_INDEX);
    }

    /**
     * Only the focus index is read; version keeps its default CURRENT_VERSION whatever was stored.
     */
    public void readDataFromProperty(FevComplexProperty editingProperties) {
        currentFocusFieldIndex = editingProperties.getIntValue(FORM_INSTANCE_FOCUS_FIELD_INDEX);
    }

    public static FevFormEditState constructFevFormEditStateFromProperty(FevForm form) {
        FevComplexProperty fieldInstanceProperties = form.getOrCreateFormInstanceProperties();
        FevComplexProperty formEditingProperties = fieldInstanceProperties.getComplexProperty(FORM_INSTANCE_EDITING_PROPERTIES);

        FevFormEditState formEditState = new FevFormEditState();
        formEditState.readDataFromProperty(formEditingProperties);
        return formEditState;
    }

    /**
     * Writes two ints in order, version then focus index; read and
     * constructFevFormEditStateFromInputStream expect exactly this layout.
     */
    public void write(FevOutputStream out) throws FevStreamException {
        out.writeInt(version);
        out.writeInt(currentFocusFieldIndex);
    }

    public void read(FevInputStream in) throws FevStreamException {
        //IMPORTANT - INCREMENT THE VERSION EVERY TIME YOU CHANGE AN OBJECT'S SERIALIZED REPRESENTATION
        //YOU MUST INCREMENT THE VERSION

        version = in.readInt();

        // Kept separate from read so that constructFevFormEditStateFromInputStream can consume the
        // version itself and then reuse the same field reading.
        readData(in);
    }

    public void readData(FevInputStream in) throws FevStreamException {
        this.currentFocusFieldIndex = in.readInt();
    }

    public static FevFormEditState constructFevFormEditStateFromInputStream(FevInputStream in) throws FevStreamException {
        // The version is read first, matching write, before the remaining fields.
        int version = in.readInt();

        FevFormEditState formEditState = new FevFormEditState();
        formEditState.version = version;
        formEditState.readData(in);
        return formEditState;
    }
}
