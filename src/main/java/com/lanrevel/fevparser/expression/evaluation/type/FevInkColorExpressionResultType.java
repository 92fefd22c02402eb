/*
 * Describes the ink color result type, which carries no parameters. Every instance is
 * interchangeable and hashes to its type constant. It streams nothing beyond what the superclass
 * stores, and its default result is an ink color of 0.
 */
package com.lanrevel.fevparser.expression.evaluation.type;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevInkColorExpressionResult;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

public class FevInkColorExpressionResultType extends FevExpressionResultType {
    /**
     * Format version for new instances; only version 0 is accepted when reading.
     */
    final private static byte CURRENT_VERSION = 0;

    /* no data */

    public FevInkColorExpressionResultType() {
        // Passes result-type constant 76 to the superclass.
        super(76);
        setVersion(CURRENT_VERSION);
    }

    /**
     * Override default method.
     */
    @Override
    public int hashCode() {
        // With no fields, the constant alone identifies the type.
        return getResultTypeConstant();
    }

    /**
     * Override default method.
     */
    @Override
    public String toString() {
        return String.format("EXPRESSION_RESULT_INK_COLOR");
    }

    /**
     * Override method in FevExpressionResultType class return the text format model.
     */
    @Override
    public FevTextBlock getTextBlockModel(
            final FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec,
            final FevDBState fevDBState) {
        // TODO GENERIC
        return new FevTextBlock(new FevString("AAAAA"), FevFont.getDefaultFont());
    }

    @Override
    public FevExpressionResult getDefaultExpressionResult() {
        // The default ink color value is 0.
        return new FevInkColorExpressionResult(this, 0);
    }

    @Override
    public void readSpecializedData(final FevInputStream fevIn) throws FevStreamException {
        // Any version other than 0 is logged as fatal; version 0 consumes nothing.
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
     * Version 0 has no specialized data, matching writeSpecializedData, which writes nothing; the
     * two must change together.
     */
    private void readSpecializedData_V0(final FevInputStream fevIn) throws FevStreamException {
    }

    @Override
    public void writeSpecializedData(final FevOutputStream fevOut) throws FevStreamException {
    }
}
