/*
 * Holds one FevColor value as an atomic field that can be copied, assigned, written to and read
 * from a stream, painted as a widget and exported to JSON, but not edited, entered or imported
 * from text. Most data-entry, panel, ancillary-data and expression methods only call Log.fatal and
 * return null or false. testColor lets a caller check whether a text description names a color
 * and, on a match, wraps it in a field with no parent form. The stream methods carry just the
 * color, delegating its format to FevColor in both directions.
 */
package com.lanrevel.fev.fevatomic;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.FevFieldAncillaryData;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.type.FevType;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.fieldwidget.FevFieldWidget;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.util.Log;

/**
 * Subfield of a detail or group containing a Color
 */

public class FevColorField extends FevAtomicField {

    // Static variables
    private static int typeConstant = 0x39;
    /**
     * Stamped onto new fields by the one-argument constructor only; copyFieldData then overwrites
     * it with the source field's version.
     */
    private static byte CURRENT_VERSION = 0;
    private static FevType type = new com.lanrevel.fev.type.FevType(typeConstant);

    // Instance Variables

    private FevColor value;

    /**
     * Result record for testColor. When isColor is false, numberSpannedStrings stays 0 and
     * encodedColor stays null.
     */
    public static class ColorAnalysis {
        public boolean isColor;
        public int numberSpannedStrings;

        public FevColorField encodedColor;
    }

    /**
     * A null from getColorFromDescription means the description is not a color. A match always
     * counts as spanning exactly one string, and the wrapped field has a null parent form.
     */
    public static ColorAnalysis testColor(FevString description) {
        ColorAnalysis colorAnalysis = new ColorAnalysis();
        FevColor color = FevColor.getColorFromDescription(description);
        colorAnalysis.isColor = (color != null);
        if (colorAnalysis.isColor) {
            colorAnalysis.numberSpannedStrings = 1;
            colorAnalysis.encodedColor = new FevColorField(null, color);
        }
        return colorAnalysis;
    }

    // Constructors
    public FevColorField(FevForm parent) {
        super(parent);
        setVersion(CURRENT_VERSION);
    }

    /**
     * Unlike the one-argument constructor, this does not call setVersion, so the version is
     * whatever the superclass leaves. testColor builds its fields through here.
     */
    public FevColorField(FevForm parent, FevColor value) {
        super(parent);
        this.value = value;
    }

    public FevEditSpec getEditSpec() {
        Log.fatal("Cannot get a data entry editor for a color field");
        return null;
    }


    protected void copyFieldAncillaryData(FevField receiverField) {
        Log.fatal("Method copyFieldAncillaryData not implemented yet in class: FevColorField");
    }

    public void createDefaultFieldAncillaryData(FevString fieldLabel) {
        Log.fatal("Method createDefaultFieldAncillaryData not implemented yet in class: FevColorField");
    }

    public void constructAtomicFieldPanel(FevClerkedPanel parentClerkedPanel) {
        Log.fatal("Method constructAtomicFieldPanel not implemented yet in class: FevColorField");
    }


    public FevFieldAncillaryData constructFieldAncillaryDataFromInputStream(FevInputStream inputStream) throws FevStreamException {
        Log.fatal("constructFieldAncillaryDataFromInputStream should not be called on FevColorField");
        return null;
    }

    public FevStatefulText getStatefulText() {
        Log.fatal("getStatefulText should not be called on FevColorField");

        return null;
    }

    public void setValueFromStatefulText(FevStatefulText statefulText) {
        Log.fatal("setValueFromStatefulText should not be called on FevColorField");
    }

    public int getTypeConstant() {
        return typeConstant;
    }

    public FevType getType() {
        return type;
    }

    public FevColor getValue() {
        return value;
    }

    public boolean toBooleanValue() {
        Log.fatal("To boolean value should not be called on FevColorField");
        return false;
    }

    /**
     * Builds the copy with the one-argument constructor, then replaces CURRENT_VERSION with this
     * field's version. setValue stores the same FevColor reference, so the copy and the source
     * share one color object.
     */
    public FevField copyFieldData(FevForm parent) {
        FevColorField fevColorField = new FevColorField(parent);
        fevColorField.setVersion(getVersion());
        fevColorField.setValue(value);
        return fevColorField;
    }

    /**
     * initialValue must not be null; its color reference is shared, not duplicated.
     */
    public void assign(FevColorField initialValue) {
        setValue(initialValue.getValue());
    }

    public void setValue(FevColor color) {
        this.value = color;
    }


    /**
     * Needs a value. A field made with the one-argument constructor and never set or read has a
     * null value, and this call would throw a NullPointerException.
     */
    public FevString toFevString() {
        return value.toFevString();
    }

    /**
     * No format has a case, so every format reaches Log.fatal and the method returns null.
     */
    public FevString toString(int format) {
        FevString s = null;
        switch (format) {
            default:
                Log.fatal("Unknown format specification : " + format);
        }
        return s;
    }

    public FevExpressionResult getExpressionResult(FevExecutionContext executionContext) {
        Log.fatal("not implemented yet");
        return null;
    }

    public FevExpressionResultType getExpressionResultType(FevDBState dbState) {
        Log.fatal("not implemented yet");
        return null;
    }

    /* (non-Javadoc)
      * @see com.lanrevel.fev.FevField#getFieldWidgetTextSizeInCharacters()
      */
    public FevDimension getFieldWidgetTextSizeInCharacters() {

        // Create the field message string from layout
        FevString fieldWidgetDescription = FevLayoutScriptManager.getMessageText("MasterFormMessages", "create color field widget text");
        // The widget's size in characters is the size of the localized message text, not of the
        // color value.
        return fieldWidgetDescription.getSizeInCharacters();
    }

    /* (non-Javadoc)
      * @see com.lanrevel.fev.FevField#paintFieldWidget(com.lanrevel.fevgdi.drawing.FevG2D, com.lanrevel.fevgdi.fieldwidget.FevFieldWidget)
      */
    public void paintFieldWidget(FevG2D g2D,
                                 FevFieldWidget fieldWidget) {
        // Draws only the widget's description, centred in its bounding rectangle with the widget's
        // font. The field's color value plays no part in the drawing.
        FevString description = fieldWidget.getDescription();
        FevRectangle rectangle = fieldWidget.getBoundingRectangle();
        FevPoint textLocation = fieldWidget.getFont().getCenteredPosition(description, rectangle, g2D);
        g2D.drawString(description, fieldWidget.getFont(), textLocation.getX(), textLocation.getY());

    }


    public void writeSpecializedData(FevOutputStream outputStream) {
        try {
            // Delegates the byte format to FevColor. Only a FevStreamException is caught and
            // logged; value must already be set.
            this.value.write(outputStream);
        } catch (FevStreamException pE) {
            Log.fatal(pE, "Error writing color field to output stream");
        }
    }

    public void readSpecializedData(FevInputStream inputStream) {
        try {
            // Replaces any existing value with a newly built color. It must read exactly what
            // writeSpecializedData wrote, so the two stay in step through FevColor.
            value = FevColor.constructFevColorFromInputStream(inputStream);
        } catch (FevStreamException pE) {
            Log.fatal(pE, "Error reading color field from input stream");
        }
    }

    /* (non-Javadoc)
      * @see com.lanrevel.fev.FevField#generateTestData()
      */
    public void generateTestData() {
        Log.fatal("Method generateTestData not implemented yet in class: com.lanrevel.fev.fevatomic.FevYesNo");
    }


    public void setSampleValue() {
        Log.fatal("Method setSampleValue not implemented yet in class: com.lanrevel.fev.fevatomic.FevColorField");
    }

    /* (non-Javadoc)
      * @see com.lanrevel.fev.FevField#getStaticMessageScript()
      */
    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }

    /* (non-Javadoc)
      * @see com.lanrevel.fev.FevField#getMessageLayoutID()
      */
    public static String getMessageLayoutID() {
        return "ColorFieldMessages";
    }

    /**
     * Defines the layout named by getMessageLayoutID, holding one message, "create color field
     * widget text", whose text is "Color".
     */
    private static final String MESSAGE_SCRIPT =
            "^layout:ColorFieldMessages^" +
                    "^view:messages^" +
                    "^message:create color field widget text:Color^" +
                    "^/view^" +
                    "^/layout^";

    public boolean canFieldAcceptImportData() {
        return false;
    }

    /**
     * Callers should check canFieldAcceptImportData first. It returns false here, and this method
     * always logs a fatal error.
     */
    public boolean canFieldBeEnteredWithGivenInput(FevString input, FevDBState dbState) {
        Log.fatal("Cannot import data into FevColorField (%s) ",input );
        return false;
    }

    public FevJSONObjectValue getSpecializedJSONObject() {
        FevJSONObjectValue objectValue = new FevJSONObjectValue();
        // Produces an object with one key, "color", holding FevColor's toString text. getValue
        // must not be null here, or the call throws.
        objectValue.add("color",getValue().toString());
        return objectValue;
    }
}
