/*
 * Describes the form-stack result type of an expression. The type is tied to one master form
 * through the FevTypeParameterMasterFormSpec held in masterFormSpec. The spec's parameter name
 * gives the form type and seeds the default FevFormStack. The spec is also resolved through
 * FevCommonMain's master form lookup to answer whether the stack is top-level, a transaction form
 * or a system form. Only the spec is streamed, so a type built with the no-argument constructor
 * gets its form from readSpecializedData.
 */
package com.lanrevel.fevparser.expression.evaluation.type;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevlist.FevFormStack;
import com.lanrevel.fev.type.FevTypeParameter;
import com.lanrevel.fev.type.FevTypeParameterMasterFormSpec;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevFormStackExpressionResult;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

public class FevFormStackExpressionResultType extends FevExpressionResultType {
    /**
     * Format version stamped on new instances; readSpecializedData dispatches on it, and only
     * version 0 has a reader.
     */
    final private static byte CURRENT_VERSION = 0;

    /**
     * The master form this type refers to. The form lookups, the default result and the writer all
     * dereference it, so it must be set first.
     */
    private FevTypeParameterMasterFormSpec masterFormSpec;

    /**
     * Leaves masterFormSpec null until the general constructor or readSpecializedData sets it.
     */
    protected FevFormStackExpressionResultType() {
        // Passes result-type constant 69 to the superclass; hashCode returns that constant.
        super(69);
        setVersion(CURRENT_VERSION);
    }

    /* general constructor */
    public FevFormStackExpressionResultType(final FevTypeParameterMasterFormSpec masterFormSpec) {
        this();
        this.masterFormSpec = masterFormSpec;
    }

    public FevString getFormType() {
        return masterFormSpec.getParameterName();
    }

    /**
     * Override default method.
     */
    @Override
    public int hashCode() {
        // Hashes only the type constant, so form-stack types naming different master forms hash
        // alike.
        return getResultTypeConstant();
    }

    @Override
    public boolean isTopLevelFormStackType(final FevDBState fevDBState) {
        // Resolves the spec to its master form on each call; fevDBState is not consulted.
        final FevMasterForm masterForm = FevCommonMain.getCommonMain().getMasterForm(masterFormSpec);
        return masterForm.isTopLevel();
    }

    public boolean isTransactionFormStackType(final FevDBState fevDBState) {
        final FevMasterForm masterForm = FevCommonMain.getCommonMain().getMasterForm(masterFormSpec);
        return masterForm.isTransactionMasterForm();
    }

    @Override
    public boolean isSystemFormStackType() {
        final FevMasterForm masterForm = FevCommonMain.getCommonMain().getMasterForm(masterFormSpec);
        final FevString formType = masterForm.getFormType();
        // A system form stack is one whose master form's type equals one of the three director
        // form types.
        return formType.equals(FevFormAndFieldCharacteristics.DIRECTOR_FORM_TYPE)
                || formType.equals(FevFormAndFieldCharacteristics.DIRECTOR_GROUP_FORM_TYPE)
                || formType.equals(FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_FORM_TYPE);
    }

    /**
     * Override default method.
     */
    @Override
    public String toString() {
        // The text is fixed and does not include the form type.
        return String.format("EXPRESSION_RESULT_FORM_STACK");
    }

    public FevTextBlockTermReportFormatSpec getDefaultTextBlockTermReportFormatSpec() {
        return null;
    }

    /**
     * Override method in FevExpressionResultType class return the text format model.
     */
    @Override
    public FevTextBlock getTextBlockModel(
            final FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec,
            final FevDBState fevDBState) {

        // This type has no text block model: the call logs a fatal message and returns null.
        Log.fatal("getTextBlockModelOfReferenceDescription not applicable to FevFormStackExpressionResultType");
        return null;
    }

    @Override
    public FevExpressionResult getDefaultExpressionResult() {
        // The default result wraps a new FevFormStack built from the spec's parameter name, the
        // same value getFormType returns.
        return new FevFormStackExpressionResult(this, new FevFormStack(
                masterFormSpec.getParameterName()));
    }

    @Override
    public void readSpecializedData(final FevInputStream fevIn) throws FevStreamException {
        // The version comes from the constructor's setVersion call. Any version other than 0 is
        // logged as fatal, and nothing is read.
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
        final FevTypeParameter typeParameter = FevTypeParameter
                .constructTypeParameterFromInputStream(fevIn);

        // The stream can yield any type parameter subclass, so the kind is checked before the cast
        // below.
        if (!(typeParameter instanceof FevTypeParameterMasterFormSpec)) {
            Log.fatal("Expecting FevTypeParameterMasterFormSpec. Found: %s", typeParameter.getClassName());
        }
        masterFormSpec = (FevTypeParameterMasterFormSpec) typeParameter;
    }

    @Override
    public void writeSpecializedData(final FevOutputStream fevOut) throws FevStreamException {
        // Writes just the spec, which readSpecializedData_V0 reads back as a generic type
        // parameter.
        masterFormSpec.write(fevOut);
    }
}
