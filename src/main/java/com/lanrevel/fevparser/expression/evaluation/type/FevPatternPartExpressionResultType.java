/*
 * Describes the result type of a pattern part: a field reached through a FevMasterFormFieldPath,
 * plus an index that picks one sub-component or, when -1, the whole pattern text field. The edit
 * spec and the text block model are both found the same way. The path is resolved to its target
 * field against the supplied FevDBState, and that field is asked. Serialization wraps the path and
 * index between two marker shorts, and read and write must keep the same order.
 */
package com.lanrevel.fevparser.expression.evaluation.type;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.fevatomic.fevcode.FevCode;
import com.lanrevel.fev.fevatomic.text.FevPatternText;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevPatternPartExpressionResult;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

public class FevPatternPartExpressionResultType extends FevExpressionResultType {
    final private static byte CURRENT_VERSION = 0;

    /**
     * Path from a master form to the target field; resolved again on each call that needs the
     * field.
     */
    private FevMasterFormFieldPath masterFormFieldPath;
    /**
     * Sub-component index within the pattern; -1 means the whole pattern text field.
     */
    private int partSubComponentIndex;

    protected FevPatternPartExpressionResultType() {
        // Passes result-type constant 75 to the superclass.
        super(75);
        setVersion(CURRENT_VERSION);
    }

    /* general constructor */
    public FevPatternPartExpressionResultType(
            final FevMasterFormFieldPath masterFormFieldPath,
            final int partSubComponentIndex) {
        this();
        this.masterFormFieldPath = masterFormFieldPath;
        this.partSubComponentIndex = partSubComponentIndex;
    }

    public FevMasterFormFieldPath getMasterFormFieldPath() {
        return masterFormFieldPath;
    }

    public boolean isWholePatternTextField() {
        return partSubComponentIndex == -1;
    }

    public int getPartSubComponentIndex() {
        return partSubComponentIndex;
    }

    /**
     * Override default method.
     */
    @Override
    public int hashCode() {
        // Only the constant is hashed, so neither the path nor the index affects the hash.
        return getResultTypeConstant();
    }

    /**
     * Override default method.
     */
    @Override
    public String toString() {
        // Shows the path's form type and the index, e.g. an index of -1 for a whole field.
        return String.format("EXPRESSION_RESULT_PATTERN_PART: %s (%d)", masterFormFieldPath
                .getFormType(), partSubComponentIndex);
    }

    /**
     * Returns the edit spec of the target pattern text or code field.
     */
    public FevEditSpec getEditSpec(final FevDBState fevDBState) {
        // The target must be a pattern text or a code field. Any other kind is logged as fatal,
        // and null is returned.
        final FevField field = masterFormFieldPath.getTargetMasterFormField(fevDBState);
        if (field.isPatternText()) {
            final FevPatternText patternText = (FevPatternText) field;
            return patternText.getEditSpec();
        } else if (field.isCode()) {
            final FevCode code = (FevCode) field;
            return code.getEditSpec();
        } else {
            Log.fatal("Expecting FevPatternText or FevCode. Found: %s", field.getClassName());
            return null;
        }
    }

    /**
     * Override method in FevExpressionResultType class return the text format model.
     */
    @Override
    public FevTextBlock getTextBlockModel(
            final FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec,
            final FevDBState fevDBState) {
        final FevField field = masterFormFieldPath.getTargetMasterFormField(fevDBState);
        // Delegates layout to the target field, passing the caller's format spec through
        // unchanged.
        return field.getTextBlockModel(textBlockTermReportFormatSpec, fevDBState);
    }

    @Override
    public FevExpressionResult getDefaultExpressionResult() {
        return new FevPatternPartExpressionResult(this, FevString.SPACE);
    }

    @Override
    public void readSpecializedData(final FevInputStream fevIn) throws FevStreamException {
        switch (getVersion()) {
        case 0:
            readSpecializedData_V0(fevIn);
            break;
        default:
            Log.fatal("Invalid version: %d", getVersion());
            break;
        }
    }

    private void readSpecializedData_V0(final FevInputStream fevIn) throws FevStreamException {
        // Markers 12010 and 12011 bracket the record in the order writeSpecializedData lays it
        // out: marker, path, int index, marker.
        fevIn.readMarker((short) 12010);
        masterFormFieldPath = FevMasterFormFieldPath
                .constructFevMasterFormPathFromInputStream(fevIn);
        // The index is stored as a plain int, so -1 round-trips unchanged.
        partSubComponentIndex = fevIn.readInt();
        fevIn.readMarker((short) 12011);
    }

    @Override
    public void writeSpecializedData(final FevOutputStream fevOut) throws FevStreamException {
        // The order here must mirror readSpecializedData_V0 exactly.
        fevOut.writeMarker((short) 12010);
        masterFormFieldPath.write(fevOut);
        fevOut.writeInt(partSubComponentIndex);
        fevOut.writeMarker((short) 12011);
    }
}
