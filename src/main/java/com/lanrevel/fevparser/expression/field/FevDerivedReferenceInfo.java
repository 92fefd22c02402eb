package com.lanrevel.fevparser.expression.field;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.versionedlists.FevReferenceLocation;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevatomic.fevcode.FevCode;
import com.lanrevel.fev.fevatomic.reference.FevFormRef;
import com.lanrevel.fev.fevforms.FevDataEntryForm;
import com.lanrevel.fev.fevforms.FevDataEntryTopForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevlist.FevFormContainer;
import com.lanrevel.fev.fevlist.FevFormStack;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.formstack.FevMasterFormFormStackPath;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.Iterator;

public class FevDerivedReferenceInfo extends FevObject implements FevStreamable {
    
    /**
     * A newly constructed object starts at version 1, the same as CURRENT_VERSION, so it writes in
     * the current layout.
     */
    private byte version = 1;
    private static final byte CURRENT_VERSION = 1;
    
    private FevMasterFormFormStackPath formStackPathToCollapsableFormStack;
    private FevMasterFormFieldPath pathToDisambiguatingContextField;
    private FevReferenceLocation referenceLocationOfDisambiguatingFieldOnFormStackForm; // Location of the disambiguating field on the form stack member forms.

    public FevDerivedReferenceInfo(FevMasterFormFormStackPath formStackPathToCollapsableFormStack, FevMasterFormFieldPath pathToDisambiguatingContextField, final FevReferenceLocation referenceLocationOfDisambiguatingFieldOnFormStackForm) {
        this.formStackPathToCollapsableFormStack = formStackPathToCollapsableFormStack;
        this.pathToDisambiguatingContextField = pathToDisambiguatingContextField;
        this.referenceLocationOfDisambiguatingFieldOnFormStackForm = referenceLocationOfDisambiguatingFieldOnFormStackForm;
    }

    public FevMasterForm getDerivedMasterForm(final FevDBState dbState) {
        return this.formStackPathToCollapsableFormStack.getMasterFormOfTargetFormStackMembers(dbState);
    }
    
    /**
     * Follows the path from a given context form to the form stack and returns
     * the member form referenced by the disambiguating field.
     * @param pathContextForm the form the form stack path starts from
     * @param executionContext the current execution context
     * @return the matching form stack member
     */
    public FevDataEntryForm getDerivedReferenceForm(final FevDataEntryForm pathContextForm, final FevExecutionContext executionContext) throws FevReferenceException {
        
        Log.logIfContextDebugOn("++++Pushing form context %s to get form stack path to collapsable form stack.", pathContextForm.getFormType());
        // The cast requires the context form to be a top-level data entry form. The form context
        // is pushed only while the form stack path is resolved, and it is popped before the
        // disambiguating code is looked up.
        executionContext.pushFormContext((FevDataEntryTopForm) pathContextForm);
        // Turn off on form filtering of context
        executionContext.setDisableContextFiltering(true);
        // Get form stack to pick from.
        final FevFormStack formStack = formStackPathToCollapsableFormStack.getFormStack(executionContext);
        // Filtering is switched back on before the pop, so later lookups on this context are
        // filtered again.
        executionContext.setDisableContextFiltering(false);
        
        Log.logIfContextDebugOn("----Popping form context %s to get form stack path to collapsable form stack.", pathContextForm.getFormType());
        executionContext.popFormContext();
        
        FevString disambiguatingCode = null;
        if (this.pathToDisambiguatingContextField.isPointingToThisForm()) {
            // Get the form type
            final FevString formType = pathToDisambiguatingContextField.getFormType();
            // iterate up the context till you find a context form of the same type..
            for (int i = 0; i < executionContext.getContextStackSize(); i++) {
                final FevFormContainer formContainer = executionContext.getContextFormContainer(i);
                if (formContainer.getMasterForm().getFormType().equals(formType)) {
                    // this is the container.
                    disambiguatingCode = formContainer.getDataEntryForm().getFormCode();
                    break;
                }
            }
            if (disambiguatingCode == null) {
                Log.fatal("Expecting to find special this form path pointing to a context form. It didn't. Form Type pointed to: %s", this.pathToDisambiguatingContextField.getFormType());
            }
        } else {
            // Otherwise follow the path to the code of the target form.
            disambiguatingCode = this.pathToDisambiguatingContextField.getTargetFormCode(executionContext);
        }

        // Loop through form stack, looking at each form, and picking the one that is referenced in the disambiguating field.
        final Iterator<FevFormContainer> iterator = formStack.iterator();
        while (iterator.hasNext()) {
            final FevFormContainer formContainer = iterator.next();
            final FevDataEntryForm dataEntryForm = formContainer.getDataEntryForm();
            // Get the referenced form code from the field that is designated to disambiguate.
            final FevString formStackMemberFormCode = getDisambiguatingFormCodeFromForm(dataEntryForm);
            // The disambiguating code is the receiver of equals, so a member form that yields a
            // null code simply does not match. The first matching member in stack order is
            // returned.
            if (disambiguatingCode.equals(formStackMemberFormCode)) {
                return dataEntryForm;
            }
        }
        
        // Did not find a member referenced in our field.
        throw new FevReferenceException(0, this.formStackPathToCollapsableFormStack.getMasterFormOfTargetFormStackMembers(executionContext.getDBState()).getFormType(), FevString.EMPTY);
    }

    private FevString getDisambiguatingFormCodeFromForm(final FevDataEntryForm dataEntryForm) throws FevReferenceException {
        if (this.referenceLocationOfDisambiguatingFieldOnFormStackForm.isLocationInTopLevelForm()) {
            // Get the field location from the referenced data entry form.
            final int fieldIndex = this.referenceLocationOfDisambiguatingFieldOnFormStackForm.getFieldIndex();
            final int subComponentIndex = this.referenceLocationOfDisambiguatingFieldOnFormStackForm.getSubComponentIndex();
            // A sub component index of -1 means the whole field is used, and that field must be a
            // form ref. Any other index selects that sub component of a code field.
            if (subComponentIndex == -1) {
                // No subcomponent
                final FevField field = dataEntryForm.getFieldFromForm(fieldIndex);
                if (!field.isFormRef()) {
                    Log.fatal("Expecting a form ref for a disambiguating field. Found: %s", field.getClassName());
                }
                final FevFormRef formRef = (FevFormRef)field;
                return formRef.getCodeOfReferencedDataEntryForm();
            } else {
                // there is a sub component
                final FevField field = dataEntryForm.getFieldFromForm(fieldIndex);
                if (!field.isCode()) {
                    Log.fatal("Expecting a code for a disambiguating field. Found: %s", field.getClassName());
                }
                final FevCode codeField = (FevCode)field;
                return codeField.getSubComponentValue(subComponentIndex);
            }
        } else {
            // The field for disambiguating is not in the top level form of our form stack...
            Log.fatal("Cannot have a derived reference with a disambiguating field in a sub form.");
            // The compiler needs a return value after Log.fatal.
            return null;
        }
    }

    @Override
    public void write(FevOutputStream out) throws FevStreamException {
        // The write order here must match read_V1 exactly: version byte, form stack path, field
        // path, then reference location.
        out.writeByte(this.version);
        this.formStackPathToCollapsableFormStack.write(out);
        this.pathToDisambiguatingContextField.write(out);
        this.referenceLocationOfDisambiguatingFieldOnFormStackForm.write(out);
    }

    @Override
    public void read(FevInputStream in) throws FevStreamException {
        this.version = in.readByte();
        // Version 0 streams stored the disambiguating field as a bare int index, while version 1
        // streams store a full reference location. Any other version byte goes to Log.fatal and
        // leaves the fields unread.
        switch (this.version) {
            case 0:
                read_V0(in);
                break;
            case 1:
                read_V1(in);
                break;
            default:
                Log.fatal("Unknown version: %d", this.version);
        }
        
        // set to the latest version.
        this.version = FevDerivedReferenceInfo.CURRENT_VERSION;
    }
    
    public void read_V0(FevInputStream in) throws FevStreamException {
        this.formStackPathToCollapsableFormStack = FevMasterFormFormStackPath.constructFevMasterFormPathFromInputStream(in);
        this.pathToDisambiguatingContextField = FevMasterFormFieldPath.constructFevMasterFormPathFromInputStream(in);
        // Only a field index exists in this layout, so the location is built from that index
        // alone.
        final int fieldIndexOfDisambiguatingFieldOnFormStackForm = in.readInt();
        this.referenceLocationOfDisambiguatingFieldOnFormStackForm = new FevReferenceLocation(fieldIndexOfDisambiguatingFieldOnFormStackForm);
    }

    public void read_V1(FevInputStream in) throws FevStreamException {
        this.formStackPathToCollapsableFormStack = FevMasterFormFormStackPath.constructFevMasterFormPathFromInputStream(in);
        this.pathToDisambiguatingContextField = FevMasterFormFieldPath.constructFevMasterFormPathFromInputStream(in);
        this.referenceLocationOfDisambiguatingFieldOnFormStackForm = FevReferenceLocation.constructFevReferenceLocationFromInputStream(in);
    }
    
    /**
     * Every field is filled by read, so this constructor relies on the stream holding a complete
     * record.
     */
    public FevDerivedReferenceInfo(FevInputStream in) throws FevStreamException {
        read(in);
    }
}
