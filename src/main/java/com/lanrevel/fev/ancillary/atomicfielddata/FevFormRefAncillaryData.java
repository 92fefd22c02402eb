/*
 * Holds the layout and reference data for a form-reference field. It keeps two components, the
 * form-ref data and the reference, beside the inherited label, plus these fields: the form type of
 * the referenced top-level form, the form-stack path where the selection began, a text-block
 * description expression, a selection-list contents variety and an informational flag. The
 * referenced master form is looked up by that form type through FevCommonMain, so a null form type
 * means no referenced form. Streams come in layouts 0 to 6: readSpecializedData picks a reader by
 * getVersion and then restamps version 6, and writeSpecializedData always writes the version 6
 * layout between two markers.
 */
package com.lanrevel.fev.ancillary.atomicfielddata;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fev.ancillary.component.FevReferenceComponentData;
import com.lanrevel.fev.ancillary.component.data.FevFormRefDataComponentData;
import com.lanrevel.fev.fevatomic.reference.FevFormRef;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevlist.FevListField;
import com.lanrevel.fevgdi.cabinet.FevSelectionListContentsVariety;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.formstack.FevMasterFormFormStackPath;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevFormRefAncillaryData extends FevAtomicFieldAncillaryData {

    /**
     * The only layout writeSpecializedData emits; readSpecializedData restamps this value after
     * reading any older layout.
     */
    private static final byte FORM_REF_ANCILLARY_DATA_VERSION = 6;

    private FevFormRefDataComponentData formRefDataComponentData;
    private FevReferenceComponentData referenceComponentData;
    private FevString formTypeOfReferencedForm;
    /**
     * May become null after reading layout 2 or later, because it is read as possibly null; copy
     * and writeSpecializedData both allow for null.
     */
    private FevMasterFormFormStackPath selectionMasterFormFormStackPath;// Where the
    // reference
    // selection
    // originated
    private FevTextBlockExpression transactionDescriptionExpression;
    /**
     * Only layout 6 carries this, so instances read from older layouts keep this empty default.
     */
    private FevSelectionListContentsVariety selectionListContentsVariety = new FevSelectionListContentsVariety();
    /**
     * Read from the stream only for layouts 4 to 6; older layouts leave it false.
     */
    private boolean informational = false;

    public FevFormRefAncillaryData(FevFormRef formRef) {

        super(formRef);

        setVersion(FORM_REF_ANCILLARY_DATA_VERSION);


        formRefDataComponentData = new FevFormRefDataComponentData(this);
        referenceComponentData = new FevReferenceComponentData(this);
        selectionMasterFormFormStackPath = new FevMasterFormFormStackPath();

        // Starts as an empty expression, so getReferencedFormDescriptionExpression returns
        // non-null before anything is read.
        transactionDescriptionExpression = new FevTextBlockExpression(null);

        // getFormRef checks that the owner field handed to super is a FevFormRef before the cast.
        transactionDescriptionExpression.setOwnerField(getFormRef());

    }

    /**
     * Narrows the inherited owner field; any owner that is not a FevFormRef is reported through
     * Log.fatal before the cast.
     */
    public FevFormRef getFormRef() {

        FevField field = getMasterFormOwnerField();

        if (!(field instanceof FevFormRef)) {
            Log.fatal("Expecting FevFormRef. Found: %s", field.getClass());
        }

        return (FevFormRef) field;
    }

    public FevMasterFormFormStackPath getSelectionMasterFormFormStackPath() {
        return selectionMasterFormFormStackPath;
    }

    public void setSelectionMasterFormFormStackPath(FevMasterFormFormStackPath selectionMasterFormFormStackPath) {
        this.selectionMasterFormFormStackPath = selectionMasterFormFormStackPath;
    }

    public FevTextBlockExpression getReferencedFormDescriptionExpression() {
        return transactionDescriptionExpression;
    }

    /**
     * Replaces the expression with a new empty one rather than null, so callers of the getter
     * still receive an object.
     */
    public void removeReferenceFormDescriptionExpression() {
        transactionDescriptionExpression = new FevTextBlockExpression(null);
    }

    public FevSelectionListContentsVariety getSelectionListContentsVariety() {

        return this.selectionListContentsVariety;
    }

    public boolean isInformational() {

        return this.informational;
    }

    public void setInformational(boolean informational) {

        this.informational = informational;
    }

    @Override
    public void setSpecializedAtomicFieldDefaultValues(FevDBState dbState) {

        // Applying defaults marks every form-reference field as required.
        setRequired(true);

        if (isImmutable()) {
            Log.fatal("Cannot setDataComponentData in an immutable instance of FevFormRefAncillaryData");
        }

        formRefDataComponentData.setDefaultValues(dbState);
        formRefDataComponentData.setToRightOf(getLabelComponentData(), dbState);

        // The reference component receives defaults but, unlike the form-ref data component, is
        // not placed next to the label.
        referenceComponentData.setDefaultValues(dbState);

    }

    @Override
    public ArrayList<FevComponentData> getComponentDataList() {
        // Order of the list: form-ref data, then reference, then label.
        ArrayList<FevComponentData> components = new ArrayList<FevComponentData>();
        components.add(formRefDataComponentData);
        components.add(referenceComponentData);
        components.add(getLabelComponentData());

        return components;
    }

    public void setFormTypeOfReferencedForm(FevString formTypeOfReferencedForm) {

        if (isImmutable()) {
            Log.fatal("Cannot setFormTypeOfReferencedForm in an immutable instance of FevFormRefAncillaryData");
        }

        this.formTypeOfReferencedForm = formTypeOfReferencedForm;
    }

    /**
     * Returns false whenever getReferencedMasterForm yields null, which includes the case where no
     * form type is set.
     */
    public boolean isReferencingATransaction(FevDBState dbState) {

        FevMasterForm referencedMasterForm = this.getReferencedMasterForm(dbState);

        if (referencedMasterForm == null) {
            return false;

        }
        return referencedMasterForm.isTransactionMasterForm();
    }

    public FevString getFormTypeOfReferencedTopLevelForm() {

        return formTypeOfReferencedForm;
    }

    // Returns false when no referenced form type is set.
    public boolean hasFormType() {

        return (formTypeOfReferencedForm != null);

    }

    /**
     * Finds a list field inside the referenced master form by path and returns that list's member
     * form type. A null path returns null. A form type must be set, because
     * getReferencedMasterForm returns null without one.
     */
    public FevString getFormTypeOfReferencedSubForm(FevFieldPath referenceFieldPath, FevDBState dbState) {
        // Can be used to get subforms that are reference lists, ie: Transaction
        // Line Draft references.
        if (referenceFieldPath == null) {
            return null;
        }

        FevField field = this.getReferencedMasterForm(dbState).getField(referenceFieldPath);
        // A field that is not a list is reported through Log.fatal before the cast to
        // FevListField.
        if (!field.isListField()) {
            Log.fatal("Expecting list field. Found: %s", field.getClass());
        }

        FevListField listField = (FevListField) field;

        return listField.getMemberFormType();

    }

    /**
     * Resolves the stored form type through the FevCommonMain singleton against dbState; with no
     * form type it returns null without a lookup.
     */
    public FevMasterForm getReferencedMasterForm(FevDBState dbState) {

        FevString referencedFormType = this.getFormTypeOfReferencedTopLevelForm();

        if (referencedFormType == null) {
            return null;
        }
        return FevCommonMain.getCommonMain().getMasterForm(referencedFormType, dbState);
    }

    public FevFormRefDataComponentData getFormRefDataComponentData() {
        return formRefDataComponentData;
    }

    public void setFormRefDataComponentData(FevFormRefDataComponentData formRefDataComponentData) {
        if (isImmutable()) {
            Log.fatal("Cannot setFormRefDataComponentData in an immutable instance of FevFormRefAncillaryData");
        }

        this.formRefDataComponentData = formRefDataComponentData;
    }

    public FevReferenceComponentData getReferenceComponentData() {
        return referenceComponentData;
    }

    public void setReferenceComponentData(FevReferenceComponentData referenceComponentData) {
        if (isImmutable()) {
            Log.fatal("Cannot setReferenceComponentData in an immutable instance of FevFormRefAncillaryData");
        }

        this.referenceComponentData = referenceComponentData;
    }

    public boolean canFormBeUniquelyDeterminedByContext(FevMasterForm referencedMasterForm, FevParseContext parseContext) {

        Log.fatal("not implemented yet");
        return false;
    }

    /**
     * Components are copied with the new instance as their owner. The expression is copied and
     * re-owned to copyOwner, the stack path is copied unless it is null, the variety is copied,
     * and the flag is copied by value.
     */
    public FevFormRefAncillaryData copy(FevFormRef copyOwner) {
        FevFormRefAncillaryData formRefAncillaryData = new FevFormRefAncillaryData(copyOwner);
        formRefAncillaryData.copyData(this);

        formRefAncillaryData.formRefDataComponentData = formRefDataComponentData.copy(formRefAncillaryData);
        formRefAncillaryData.referenceComponentData = referenceComponentData.copy(formRefAncillaryData);
        // The same FevString reference is shared between the original and the copy.
        formRefAncillaryData.formTypeOfReferencedForm = formTypeOfReferencedForm;

        // When the source expression is null, the copy keeps the empty expression its constructor
        // made instead of null.
        if (transactionDescriptionExpression != null) {
            formRefAncillaryData.transactionDescriptionExpression = transactionDescriptionExpression.copy(null);
            formRefAncillaryData.transactionDescriptionExpression.setOwnerField(copyOwner);
        }
        formRefAncillaryData.selectionMasterFormFormStackPath = (this.selectionMasterFormFormStackPath == null) ? null : this.selectionMasterFormFormStackPath.copy();
        formRefAncillaryData.informational = informational;
        formRefAncillaryData.selectionListContentsVariety = selectionListContentsVariety.copy();
        return formRefAncillaryData;
    }

    @Override
    public void writeSpecializedData(FevOutputStream out) throws FevStreamException {

        // The opening marker must stay first, because readSpecializedData_V6 checks for it before
        // the superclass part.
        out.writeMarker((short) 12010);

        super.writeSpecializedData(out);

        this.formRefDataComponentData.write(out);
        this.referenceComponentData.write(out);
        // The order of these writes must match readSpecializedData_V6 field by field, or later
        // fields are decoded from the wrong bytes.
        out.writePossiblyNullFevString(formTypeOfReferencedForm);
        out.writePossiblyNullMasterFormFormStackPath(selectionMasterFormFormStackPath);
        out.writePossiblyNullExpression(transactionDescriptionExpression);
        out.writeBoolean(informational);
        this.selectionListContentsVariety.write(out);
        out.writeMarker((short) 12011);

    }

    @Override
    public void readSpecializedData(FevInputStream in) throws FevStreamException {
        // getVersion selects the stream layout. For example, version 1 or 2 reads the form type
        // with constructFevStringFromInputStream, while version 3 and later read it as possibly
        // null.
        switch (getVersion()) {
            case 0:
                readSpecializedData_V0(in);
                break;
            case 1:
                readSpecializedData_V1(in);
                break;
            case 2:
                readSpecializedData_V2(in);
                break;
            case 3:
                readSpecializedData_V3(in);
                break;
            case 4:
                readSpecializedData_V4(in);
                break;
            case 5:
                readSpecializedData_V5(in);
                break;
            case 6:
                readSpecializedData_V6(in);
                break;
            default:
                // An unknown version is reported through Log.fatal, and the version is still
                // restamped below.
                Log.fatal("Unknown version for FevFromRefAncilliaryData: %d", getVersion());
                break;
        }

        // Whatever the layout read, the instance now reports version 6, matching the layout
        // writeSpecializedData emits.
        setVersion(FORM_REF_ANCILLARY_DATA_VERSION);

    }

    /**
     * Layout 0 holds only the superclass part and the two components. The form type stays null, so
     * getReferencedMasterForm returns null for such data, and every other field keeps its
     * constructor default.
     */
    public void readSpecializedData_V0(FevInputStream in) throws FevStreamException {
        super.readSpecializedData(in);

        formRefDataComponentData = FevFormRefDataComponentData.constructFevFormRefDataComponentDataFromInputStream(this, in);
        referenceComponentData = FevReferenceComponentData.constructFevReferenceComponentDataFromInputStream(this, in);

    }

    private void readSpecializedData_V1(FevInputStream in) throws FevStreamException {
        super.readSpecializedData(in);

        formRefDataComponentData = FevFormRefDataComponentData.constructFevFormRefDataComponentDataFromInputStream(this, in);
        referenceComponentData = FevReferenceComponentData.constructFevReferenceComponentDataFromInputStream(this, in);
        // Layouts 1 and 2 store the form type with the non-null string format; layouts 3 and later
        // use the possibly-null format.
        formTypeOfReferencedForm = FevString.constructFevStringFromInputStream(in);

    }

    private void readSpecializedData_V2(FevInputStream in) throws FevStreamException {
        super.readSpecializedData(in);

        formRefDataComponentData = FevFormRefDataComponentData.constructFevFormRefDataComponentDataFromInputStream(this, in);
        referenceComponentData = FevReferenceComponentData.constructFevReferenceComponentDataFromInputStream(this, in);
        formTypeOfReferencedForm = FevString.constructFevStringFromInputStream(in);
        // Layout 2 adds the selection stack path and the description expression, which is cast to
        // FevTextBlockExpression. Here the expression is not given an owner field.
        selectionMasterFormFormStackPath = in.readPossiblyNullMasterFormFormStackPath();
        transactionDescriptionExpression = (FevTextBlockExpression) in.readPossiblyNullExpression(null);
    }

    private void readSpecializedData_V3(FevInputStream in) throws FevStreamException {
        super.readSpecializedData(in);

        formRefDataComponentData = FevFormRefDataComponentData.constructFevFormRefDataComponentDataFromInputStream(this, in);
        referenceComponentData = FevReferenceComponentData.constructFevReferenceComponentDataFromInputStream(this, in);
        // Differs from layout 2 only in reading the form type as possibly null.
        formTypeOfReferencedForm = in.readPossiblyNullFevString();
        selectionMasterFormFormStackPath = in.readPossiblyNullMasterFormFormStackPath();
        transactionDescriptionExpression = (FevTextBlockExpression) in.readPossiblyNullExpression(null);
    }

    private void readSpecializedData_V4(FevInputStream in) throws FevStreamException {
        super.readSpecializedData(in);

        formRefDataComponentData = FevFormRefDataComponentData.constructFevFormRefDataComponentDataFromInputStream(this, in);
        referenceComponentData = FevReferenceComponentData.constructFevReferenceComponentDataFromInputStream(this, in);
        formTypeOfReferencedForm = in.readPossiblyNullFevString();
        selectionMasterFormFormStackPath = in.readPossiblyNullMasterFormFormStackPath();
        transactionDescriptionExpression = (FevTextBlockExpression) in.readPossiblyNullExpression(null);

        // Layout 4 adds the informational flag after the expression.
        informational = in.readBoolean();

    }

    /**
     * Reads exactly the same fields as layout 4.
     */
    private void readSpecializedData_V5(FevInputStream in) throws FevStreamException {
        super.readSpecializedData(in);

        formRefDataComponentData = FevFormRefDataComponentData.constructFevFormRefDataComponentDataFromInputStream(this, in);
        referenceComponentData = FevReferenceComponentData.constructFevReferenceComponentDataFromInputStream(this, in);
        formTypeOfReferencedForm = in.readPossiblyNullFevString();
        selectionMasterFormFormStackPath = in.readPossiblyNullMasterFormFormStackPath();
        transactionDescriptionExpression = (FevTextBlockExpression) in.readPossiblyNullExpression(null);

        informational = in.readBoolean();

    }

    private void readSpecializedData_V6(FevInputStream in) throws FevStreamException {
        // Layout 6 wraps its data in the same two markers that writeSpecializedData emits.
        in.readMarker((short) 12010);
        super.readSpecializedData(in);

        formRefDataComponentData = FevFormRefDataComponentData.constructFevFormRefDataComponentDataFromInputStream(this, in);
        referenceComponentData = FevReferenceComponentData.constructFevReferenceComponentDataFromInputStream(this, in);
        formTypeOfReferencedForm = in.readPossiblyNullFevString();
        selectionMasterFormFormStackPath = in.readPossiblyNullMasterFormFormStackPath();
        transactionDescriptionExpression = (FevTextBlockExpression) in.readPossiblyNullExpression(null);
        if (transactionDescriptionExpression != null) {
            // The expression is decoded with a null argument, so it is attached to the owning form
            // ref here, as the constructor does.
            transactionDescriptionExpression.setOwnerField(this.getFormRef());
        }

        informational = in.readBoolean();
        // Decoded by the stream constructor of FevSelectionListContentsVariety; this part exists
        // only in layout 6.
        selectionListContentsVariety = new FevSelectionListContentsVariety(in);
        in.readMarker((short) 12011);

    }

    /**
     * Builds an instance owned by owner and fills it from in through the inherited read.
     */
    public static FevFormRefAncillaryData constructFevFormRefAncillaryDataFromInputStream(FevFormRef owner, FevInputStream in) throws FevStreamException {

        FevFormRefAncillaryData ancillaryData = new FevFormRefAncillaryData(owner);

        ancillaryData.read(in);

        return ancillaryData;
    }

}
