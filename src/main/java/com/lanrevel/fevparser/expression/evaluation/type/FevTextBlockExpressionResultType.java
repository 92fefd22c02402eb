/*
 * Describes the text block result type, parameterised by a FevTextBlock model. The model serves as
 * both the type's layout and the source of its default value. It drives the hash, the text form,
 * getTextBlockModel and the stream form. No report format spec applies, so getTextBlockModel
 * expects null for it.
 */
package com.lanrevel.fevparser.expression.evaluation.type;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevTextBlockExpressionResult;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

public class FevTextBlockExpressionResultType extends FevExpressionResultType {
    /**
     * Format version for new instances; only version 0 has a reader.
     */
    final private static byte CURRENT_VERSION = 0;

    /**
     * Layout model; getTextBlockModel returns it directly, and the default result is built from
     * it.
     */
    private FevTextBlock textBlockModel;

    protected FevTextBlockExpressionResultType() {
        // Passes result-type constant 65 to the superclass.
        super(65);
        setVersion(CURRENT_VERSION);
    }

    /* general constructor */
    public FevTextBlockExpressionResultType(final FevTextBlock textBlockModel) {
        this();
        this.textBlockModel = textBlockModel;
    }

    /**
     * Override default method.
     */
    @Override
    public int hashCode() {
        // Adds 256 times the model's hash to the constant; e.g. constant 65 and model hash 3 give
        // 65 + 768 = 833. Large model hashes wrap around in int arithmetic.
        return getResultTypeConstant() + textBlockModel.hashCode() * 256;
    }

    /**
     * Override default method.
     */
    @Override
    public String toString() {
        return String.format("EXPRESSION_RESULT_TEXT_BLOCK (%s)", textBlockModel);
    }

    /**
     * Override method in FevExpressionResultType class return the text format model.
     */
    @Override
    public FevTextBlock getTextBlockModel(
            final FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec,
            final FevDBState fevDBState) {
        // This type takes no format spec, and a non-null one is logged as fatal.
        if (textBlockTermReportFormatSpec != null) {
            Log.fatal("Expecting null. Found: %s", textBlockTermReportFormatSpec.getClassName());
        }
        return textBlockModel;
    }

    @Override
    public FevExpressionResult getDefaultExpressionResult() {
        // The default result is built from the stored model.
        return new FevTextBlockExpressionResult(this, textBlockModel);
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
        // Reads the model in the form textBlockModel.write produces, passing null as the second
        // argument.
        textBlockModel = FevTextBlock.constructFevTextBlockFromInputStream(fevIn, null);
    }

    @Override
    public void writeSpecializedData(final FevOutputStream fevOut) throws FevStreamException {
        textBlockModel.write(fevOut);
    }
}
