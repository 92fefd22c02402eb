/*
 * Describes the image result type of an expression, parameterised by the image size in imageSize.
 * The size feeds the hash code, the text form and the placeholder image used as the default
 * result. It is also the only specialized data streamed. Text layout comes not from this type but
 * from the image report format spec the caller passes to getTextBlockModel.
 */
package com.lanrevel.fevparser.expression.evaluation.type;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.image.FevImageServices;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevImageExpressionResult;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevImageTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

public class FevImageExpressionResultType extends FevExpressionResultType {
    /**
     * Format version for new instances; only version 0 has a reader.
     */
    final private static byte CURRENT_VERSION = 0;

    /**
     * Image dimensions. They must be set before hashCode, toString, the default result or
     * writeSpecializedData runs.
     */
    private FevDimension imageSize;

    protected FevImageExpressionResultType() {
        // Passes result-type constant 77 to the superclass.
        super(77);
        setVersion(CURRENT_VERSION);
    }

    /* general constructor */
    public FevImageExpressionResultType(final FevDimension imageSize) {
        this();
        this.imageSize = imageSize;
    }

    /**
     * Override default method.
     */
    @Override
    public int hashCode() {
        // Packs the size into the hash as constant + width*256 + height*65536. For example,
        // constant 77 with a 10 by 20 size gives 77 + 2560 + 1310720 = 1313357.
        return getResultTypeConstant() + imageSize.getWidth() * 256 + imageSize.getHeight() * 256 * 256;
    }

    /**
     * Override default method.
     */
    @Override
    public String toString() {
        return String.format("EXPRESSION_RESULT_IMAGE (%s)", imageSize);
    }

    /**
     * Override method in FevExpressionResultType class return the text format model.
     */
    @Override
    public FevTextBlock getTextBlockModel(
            final FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec,
            final FevDBState fevDBState) {

        // The spec is required and must be the image kind. The null test comes first so
        // getClassName below is not called on null.
        if (textBlockTermReportFormatSpec == null) {
            Log.fatal("Image expression result type requires a FevImageTextBlockTermReportFormatSpec. Found null.");
        }

        if (!(textBlockTermReportFormatSpec instanceof FevImageTextBlockTermReportFormatSpec)) {
            Log.fatal("Image expression result type requires a FevImageTextBlockTermReportFormatSpec. Found %s.",
                    textBlockTermReportFormatSpec.getClassName());
        }

        final FevImageTextBlockTermReportFormatSpec imageTextBlockTermReportFormatSpec = (FevImageTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec;
        // The layout comes from the spec alone; imageSize plays no part here.
        return imageTextBlockTermReportFormatSpec.getTextBlockModel();
    }

    @Override
    public FevExpressionResult getDefaultExpressionResult() {
        // The default value is a placeholder image of the configured size.
        return new FevImageExpressionResult(this, FevImageServices.getPlaceHolderImage(imageSize));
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
        // Reads the size in the layout that imageSize.write produces in writeSpecializedData.
        imageSize = new FevDimension(fevIn);
    }

    @Override
    public void writeSpecializedData(final FevOutputStream fevOut) throws FevStreamException {
        imageSize.write(fevOut);
    }
}
