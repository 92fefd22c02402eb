/*
 * Describes the timestamp result type, which has no parameters of its own. Its layout is not
 * stored here. It is taken from the timestamp part of the report format spec the caller passes.
 * The default result is a newly constructed FevTimestamp, and version 0 streams no specialized
 * data in either direction.
 */
package com.lanrevel.fevparser.expression.evaluation.type;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevTimestampExpressionResult;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTimestampTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

public class FevTimestampExpressionResultType extends FevExpressionResultType {
    /**
     * Format version for new instances; only version 0 is accepted when reading.
     */
    final private static byte CURRENT_VERSION = 0;

    /* no data */

    public FevTimestampExpressionResultType() {
        // Passes result-type constant 73 to the superclass.
        super(73);
        setVersion(CURRENT_VERSION);
    }

    /**
     * Override default method.
     */
    @Override
    public int hashCode() {
        // With no fields, the constant alone is the hash.
        return getResultTypeConstant();
    }

    /**
     * Override default method.
     */
    @Override
    public String toString() {
        return String.format("EXPRESSION_RESULT_TIMESTAMP");
    }

    /**
     * Override method in FevExpressionResultType class return the text format model.
     */
    @Override
    public FevTextBlock getTextBlockModel(
            final FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec,
            final FevDBState fevDBState) {
        // Callers must pass a non-null spec, since it is dereferenced directly; its timestamp
        // sub-spec supplies the layout.
        final FevTimestampTextBlockTermReportFormatSpec timestampTextBlockTermReportFormatSpec = textBlockTermReportFormatSpec
                .getTimestampTextBlockTermReportFormatSpec();
        return timestampTextBlockTermReportFormatSpec.getTextBlockModel();
    }

    @Override
    public FevExpressionResult getDefaultExpressionResult() {
        // Each call builds a new FevTimestamp for the default value.
        return new FevTimestampExpressionResult(this, new FevTimestamp());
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

    /**
     * Nothing is read, matching the empty writeSpecializedData below.
     */
    private void readSpecializedData_V0(final FevInputStream fevIn) throws FevStreamException {
    }

    @Override
    public void writeSpecializedData(final FevOutputStream fevOut) throws FevStreamException {
    }
}
