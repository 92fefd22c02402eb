/*
 * Applies keyboard and other input events to an atomic data field while its panel is in a
 * data-entry state, and keeps the panel's display state in step with the clerk's state machine.
 * Each input is first tried on a throwaway editor, then applied for real, after which the field's
 * OnChange procedure runs and, once the field is complete and valid, its OnValidity procedure
 * runs. A snapshot of the field taken before the edit decides whether anything changed, which
 * validity transition hook to call and what value to restore when a procedure fails. Fields on a
 * director form get extra handling before and after the edit, keyed on the field label.
 */
package com.lanrevel.fevgdi.clerk.fieldcomponent.data;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fev.ancillary.component.data.FevDataComponentData;
import com.lanrevel.fev.editor.dataentry.text.FevGenericStatefulTextEditor;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.editor.stateful.FevAttributedString;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.FevAtomicField;
import com.lanrevel.fev.fevatomic.reference.FevDataFormReference;
import com.lanrevel.fev.fevatomic.reference.FevFormRef;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fev.fevatomic.text.FevPatternText;
import com.lanrevel.fev.fevforms.FevDataEntryTopForm;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.fieldcomponent.FevAtomicFieldPanelComponentClerk;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.FevAtomicFieldPanelComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.patterntext.FevAtomicFieldPanelDataComponentPatternText;
import com.lanrevel.fevgdi.formpanel.FevMasterFormPanel;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

/**
 * Abstract clerk whose clerked component must be an atomic field panel data component; the
 * state-machine changes it receives are forwarded to that panel's matching enter methods.
 */
public abstract class FevDataComponentClerk extends FevAtomicFieldPanelComponentClerk
{
    public  FevDataComponentClerk( FevAtomicFieldPanelDataComponent fieldPanelDataComponent )
    {
        super(fieldPanelDataComponent);
    }

    public FevAtomicFieldPanelDataComponent getFieldPanelDataComponent()
    {
        FevAtomicFieldPanelComponent fieldPanelComponent;

        // The base class stores the component as a general field panel component, so the type is
        // checked here before narrowing it to the data component.
        fieldPanelComponent = getFieldPanelComponent();
        if( fieldPanelComponent instanceof FevAtomicFieldPanelDataComponent == false )
        {
            Log.fatal("Clerked panel of FevDataComponentClerk must be a FevAtomicFieldPanelDataComponent: %s", fieldPanelComponent);
        }
        return (FevAtomicFieldPanelDataComponent)fieldPanelComponent;
    }

    public FevDataComponentData getDataComponentData()
    {
        FevDataComponentData dataComponentData;
        FevComponentData componentData;

        // Returns null after logging when the component data is not data-component data, so
        // callers that go on without checking can get null.
        componentData = getFieldPanelDataComponent().getComponentData();
        if( componentData instanceof FevDataComponentData )
        {
            dataComponentData = (FevDataComponentData)componentData;
        }
        else
        {
            Log.fatal("Expecting FevDataComponentData found %s", componentData.getClass() );
            dataComponentData = null;
        }
        return dataComponentData;
    }

    protected void setOperationalState()
    {
        FevAtomicFieldPanelDataComponent dataComponent;

        dataComponent = getFieldPanelDataComponent();
        // Fields shown inside a master form panel start in the edit state; any other parent form
        // panel puts them in the display state.
        if( dataComponent.getParentAtomicFieldPanel().getParentFormPanel() instanceof FevMasterFormPanel )
        {
            setMachineStateExplicitly( STATE_EDIT );
        }
        else
        {
            setMachineStateExplicitly( STATE_DISPLAY );
        }
    }

    //
    // Component clerk abstract methods
    //
    @Override
    public void clerkStateHasChanged(int previousState)
    {
        // The switch reads the state that has already been entered; previousState is passed only
        // to the edit and the three expanded states, whose panel methods need to know where the
        // transition came from.
        switch( getCurrentMachineState() )
        {
            case STATE_DISPLAY:
                getFieldPanelDataComponent().enterDisplayState();
                break;
            case STATE_EDIT:
                getFieldPanelDataComponent().enterEditState(previousState);
                break;
            case STATE_DATA_ENTRY:
                getFieldPanelDataComponent().enterDataEntryState();
                break;
            case STATE_DATA_ENTRY_NO_FOCUS:
                getFieldPanelDataComponent().enterDataEntryNoFocusState();
                break;
            case STATE_EXPANDED_SUB_PANEL:
                getFieldPanelDataComponent().enterExpandedSubPanelState(previousState);
                break;
            case STATE_EXPANDED_PARENT:
                getFieldPanelDataComponent().enterExpandedParentState(previousState);
                break;
            case STATE_EXPANDED:
                getFieldPanelDataComponent().enterExpandedState(previousState);
                break;

            default:
                // Any state not listed above is logged as fatal rather than ignored, so adding a
                // new clerk state needs a matching case here.
                Log.fatal("Clerk : " + getDesc() + " Changing to Unknown state " + FevClerk.stateDesc(getCurrentMachineState()));
        }
    }

    public int handleInputMethodTextChanged( FevAttributedString attributedString, int committedTextLength )
    {
        // Input method text is not accepted by this clerk
        FevSound.playErrorSound();
        return -1;
    }

    protected int processDataEntryStateInput( FevAtomicField atomicField, FevInputEvent inputEvent )
    {
        int returnCode;

        // The off-screen buffers are invalidated on both the ACCEPT and the REJECT path, so the
        // panel is redrawn even when the input was refused.
        returnCode = actualProcessDataEntryStateInput( atomicField, inputEvent );
        atomicField.getAtomicFieldPanel().invalidateAllOffScreenBuffers();

        return returnCode;
    }

    /**
     * Returns ACCEPT when the input was taken or changed nothing that matters, and REJECT when it
     * was refused by the edit spec, blocked by the director-field rules or failed the OnChange
     * procedure.
     */
    protected int actualProcessDataEntryStateInput( FevAtomicField atomicField, FevInputEvent inputEvent )
    {
        FevAtomicField beforeModifiedCopy;
        FevStatefulText statefulTextBeforeInput;
        boolean beforeCompleteFlag;
        boolean beforeValidFlag;
        boolean afterValidFlag;
        boolean afterCompleteFlag;
        boolean modifiedStatefulTextFlag;
        boolean doModify;
        FevEditingMessages callBackEditingMessages;
        FevExecutionContext executionContext;
        FevFieldEditState beforeFieldEditState;
        FevFieldEditState afterFieldEditState;
        boolean beforeHasComposedTextFlag;
        boolean afterHasComposedTextFlag;
        boolean isComposedTextDifferent;
        int numberAsterisks;
        FevString stars;
        FevAtomicFieldPanelDataComponent dataComponentPanel;

        atomicField.getDBState();
        // The before-snapshot has to be taken before any editing, because the field is changed in
        // place further down; an incomplete field is never counted as previously valid, even if
        // isValid reports true.
        beforeCompleteFlag = atomicField.isComplete();
        beforeValidFlag = atomicField.isValid() && beforeCompleteFlag;
        // The copy is given the same ancillary data as the live field, so that dataEquals, the
        // transition hooks and the restore path can compare against a full before-image of the
        // field.
        beforeModifiedCopy = (FevAtomicField)atomicField.copy();
        beforeModifiedCopy.setFieldAncillaryData( atomicField.getAtomicFieldAncillaryData());
        statefulTextBeforeInput = getStatefulTextForDataEntry( atomicField );
        // doModify is cleared only by the director-form rules below; when it is false the edit is
        // skipped and the input ends up rejected, unless the early-exit test returns ACCEPT first.
        doModify = true;

        ///////////////////////////////////////////////////////////////
        // Special processing for director form fields
        //////////////////////////////////////////////////////////////
        if( getAtomicField().getContainingTopLevelForm().isMasterForm() == false )
        {
            FevDataEntryTopForm dataEntryTopForm;
            FevTopLevelDataEntryForm topLevelDataEntryForm;

            dataEntryTopForm = getAtomicField().getContainingDataEntryTopFormForm();
            if( ( dataEntryTopForm instanceof FevTopLevelDataEntryForm ) && ( ((FevTopLevelDataEntryForm)dataEntryTopForm).isDirectorForm() ) )
            {
                topLevelDataEntryForm = (FevTopLevelDataEntryForm)dataEntryTopForm;
                if( atomicField.getLabel().equals(FevFormAndFieldCharacteristics.DIRECTOR_PASSWORD_LABEL) )
                {
                    FevDescription passwordInternalDataField;
                    boolean encryptedFlag;

                    // Special handling for updating the director's password
                    passwordInternalDataField = (FevDescription)atomicField;
                    // A stored value longer than 32 characters is the encrypted password; it is cleared
                    // when typing starts at the beginning of the field
                    encryptedFlag = passwordInternalDataField.getInternalStringValue().length() > 32;
                    if( encryptedFlag == true )
                    {
                        // Only an input made with the cursor at position 0 clears the stored
                        // value; with the cursor anywhere else the long stored value is kept and
                        // edited as is.
                        if( statefulTextBeforeInput.getCursorPosition() == 0 )
                        {
                            passwordInternalDataField.setInternalStringValue( FevString.EMPTY );
                        }
                    }
                }
                else if( atomicField.getLabel().equals( FevFormAndFieldCharacteristics.DIRECTOR_USBKEY_LABEL ) )
                {
                    int inputType;

                    // Special handling for setting the director's usb key
                    inputType = inputEvent.getInputType();
                    // These two input type codes are refused outright for the USB key field; every
                    // other input is allowed and shows the USB warning label.
                    if( ( inputType == 60002 ) || ( inputType == 60004 ) )
                    {
                        doModify = false;
                    }
                    else
                    {
                        FevDescription usbIDDescription;

                        topLevelDataEntryForm.getDataEntryFormPanel().showUSBWarningLabel( true );

                        // The value held before the first accepted input is recorded only once, so
                        // later keystrokes in the same session do not overwrite the starting key
                        // ID.
                        if( topLevelDataEntryForm.hasStartingUSBKeyID() == false )
                        {
                            usbIDDescription = (FevDescription)atomicField;
                            topLevelDataEntryForm.setStartingUSBKeyID(usbIDDescription.getInternalStringValue());
                        }
                    }
                }
                else if( atomicField.getLabel().equals( FevFormAndFieldCharacteristics.DIRECTOR_BACKUP_USBKEY_ID_LABEL ) )
                {
                    int inputType;

                    // Special handling for setting the director's backup usb key
                    inputType = inputEvent.getInputType();
                    if( ( inputType == 60002 ) || ( inputType == 60004 ) )
                    {
                        doModify = false;
                    }
                    else
                    {
                        FevDescription backupUSBKeyIDDescription;

                        topLevelDataEntryForm.getDataEntryFormPanel().showUSBWarningLabel( true );

                        // Same rule as for the primary key: the backup key ID is recorded only the
                        // first time input reaches this field.
                        if( topLevelDataEntryForm.hasBackupUSBKeyID() == false )
                        {
                            backupUSBKeyIDDescription = (FevDescription)atomicField;
                            topLevelDataEntryForm.setStartingBackupUSBKeyID( backupUSBKeyIDDescription.getInternalStringValue() );
                        }
                    }
                }
                else if( atomicField.getLabel().equals(FevFormAndFieldCharacteristics.DIRECTOR_TIMEZONE_LABEL) )
                {
                    // The director time zone field cannot be changed by typing at all; every input
                    // to it is refused.
                    doModify = false;
                }
            }
        }
        if( doModify == true )
        {
            // checkInput runs the input on a separate editor only to see whether the edit spec
            // would produce messages; a false result skips the real edit without showing any
            // message.
            modifiedStatefulTextFlag = checkInput( atomicField, inputEvent );
            if( modifiedStatefulTextFlag == true )
            {
                // Old editing messages are cleared before the real edit so that messages left over
                // from an earlier keystroke do not stay on the field.
                atomicField.clearEditingMessages();
                modifiedStatefulTextFlag = editDataAndSetField( atomicField, inputEvent );
                // OnChange runs only when the visible text really differs, so cursor moves and
                // refused keys do not fire the procedure.
                if( statefulTextBeforeInput.getText().equals( getStatefulTextForDataEntry( atomicField).getText()) == false )
                {
                    // Text has changed
                    executionContext = atomicField.executeOnChangeProcedure();
                    if( executionContext != null )
                    {
                        if( executionContext.getReferenceException() != null )
                        {
                            // Failed the OnChange procedure; the input is treated as invalid
                            // without showing an error message.
                            executionContext.setReferenceException(null);
                            // The field keeps the edited value at this point, but with the flag
                            // false the method goes on to the early-exit test and otherwise
                            // returns REJECT.
                            modifiedStatefulTextFlag = false;
                        }
                    }
                }
            }
        }
        else { modifiedStatefulTextFlag = false; }

        ///////////////////////////////////////////////////////////////
        // Special processing for director password and USB key fields
        ///////////////////////////////////////////////////////////////
        if( getAtomicField().getContainingTopLevelForm().isMasterForm() == false )
        {
            FevDataEntryTopForm dataEntryTopForm;

            dataEntryTopForm = getAtomicField().getContainingDataEntryTopFormForm();
            if( ( dataEntryTopForm instanceof FevTopLevelDataEntryForm ) && ( ((FevTopLevelDataEntryForm)dataEntryTopForm).isDirectorForm() ) )
            {
                if( atomicField.getLabel().equals(FevFormAndFieldCharacteristics.DIRECTOR_PASSWORD_LABEL) )
                {
                    FevDescription passwordInternalDataField;

                    passwordInternalDataField = (FevDescription)atomicField;
                    if( passwordInternalDataField.hasDisplayValue() )
                    {
                        // Show one asterisk per entered character
                        numberAsterisks = getStatefulTextForDataEntry(atomicField).length();
                        stars = FevString.getCharRepetition( FevChar.ASTERISK, numberAsterisks );
                        passwordInternalDataField.setDisplayValue( stars );
                    }
                }
                if( atomicField.getLabel().equals( FevFormAndFieldCharacteristics.DIRECTOR_USBKEY_LABEL ) ||
                    atomicField.getLabel().equals( FevFormAndFieldCharacteristics.DIRECTOR_BACKUP_USBKEY_ID_LABEL ) )
                {
                    FevTopLevelDataEntryForm topLevelDataEntryForm;

                    topLevelDataEntryForm = (FevTopLevelDataEntryForm)dataEntryTopForm;
                    // Once either USB key field is emptied, the warning label shown when typing
                    // started is hidden again.
                    if( getStatefulTextForDataEntry(atomicField).length() == 0 )
                    {
                        topLevelDataEntryForm.getDataEntryFormPanel().showUSBWarningLabel( false );
                    }
                }
            }
        }
        ///////////////////////////////////////////////////////////////
        // Done with special processing for director form fields
        ///////////////////////////////////////////////////////////////

        beforeFieldEditState = statefulTextBeforeInput.getEditState();
        afterFieldEditState = getAtomicField().getFieldEditState();
        beforeHasComposedTextFlag = beforeFieldEditState.hasComposedText();
        afterHasComposedTextFlag = afterFieldEditState.hasComposedText();
        // Composed text counts as changed when it appears or disappears; when it is present both
        // before and after, a change in its length or start index also counts. For example, before
        // length 2 at index 4 and after length 3 at index 4 count as different.
        isComposedTextDifferent = ( beforeHasComposedTextFlag != afterHasComposedTextFlag );
        if( ( beforeHasComposedTextFlag == true ) && ( afterHasComposedTextFlag == true ) )
        {
            // Have to compare length and index
            isComposedTextDifferent = ( beforeFieldEditState.getComposedTextLength() != afterFieldEditState.getComposedTextLength() ) ||
                                        ( beforeFieldEditState.getComposedTextStartIndex() != afterFieldEditState.getComposedTextStartIndex() );
        }

        // There is nothing to do if the field was previously valid, 
        // its value didn't change and it isn't composed text change
        if( ( beforeValidFlag == true ) &&
            ( beforeModifiedCopy.dataEquals( atomicField ) == true ) &&
            ( isComposedTextDifferent == false ) )
        {
            // The state remains as it was originally,
            // except that the cursor may have changed position
            if( getStatefulTextForDataEntry(atomicField).getCursorPosition() != statefulTextBeforeInput.getCursorPosition())
            {
                // Only the cursor moved; refresh the text component
                dataComponentPanel = getFieldPanelDataComponent();
                dataComponentPanel.invalidateTextComponent();

                if( getCurrentMachineState() == STATE_DATA_ENTRY )
                {
                    dataComponentPanel.enterDataEntryState();
                }
                else if( getCurrentMachineState() == STATE_DATA_ENTRY_NO_FOCUS )
                {
                    dataComponentPanel.enterDataEntryNoFocusState();
                }
                else
                {
                    Log.fatal("Unexpected state for FevDataComponentClerk. %d(%s",getCurrentMachineState(),stateDesc(getCurrentMachineState()));
                }
                return ACCEPT;
            }
            else
            {
                return ACCEPT;
            }
        }

        // The flag is true only when the edit spec accepted the input, the editor applied it and
        // any OnChange procedure ended without a reference exception.
        if( modifiedStatefulTextFlag == true )
        {
            // Note that a field may be incomplete and invalid
            afterCompleteFlag = atomicField.isComplete();
            // Validity is checked only for a complete field; an incomplete field is handled in the
            // else branch and is always treated as invalid.
            if( afterCompleteFlag == true )
            {
                FevLocalMain.getLocalMain().getCurrentPeriodIndex();
                FevLocalMain.getLocalMain().getDBVersion();

                // checkValidity runs first, and the director group code test and the OnValidity
                // procedure only run when the field passes it.
                atomicField.checkValidity();

                if( atomicField.isValid() == true )
                {
                    // The validity procedures may take a while
                    FevLocalFrame.setWaitCursor();
                    try
                    {
                        if( atomicField.getParentForm() instanceof FevTopLevelDataEntryForm )
                        {
                            FevTopLevelDataEntryForm dataEntryForm;

                            dataEntryForm = (FevTopLevelDataEntryForm)atomicField.getParentForm();
                            if( dataEntryForm.isDirectorForm() )
                            {
                                // The director group code must name an existing director group
                                // form; any resulting message is stored on the field's instance
                                // properties.
                                if( atomicField.getLabel().equals( FevFormAndFieldCharacteristics.DIRECTOR_DIRECTOR_GROUP_CODE_LABEL ) )
                                {
                                    FevPatternText directorGroupPatternText;

                                    directorGroupPatternText = (FevPatternText)atomicField;
                                    callBackEditingMessages = checkValidityOfDirectorGroupCodeReference( directorGroupPatternText );
                                    atomicField.putEditingMessagesIntoInstanceProperties( callBackEditingMessages );
                                }
                            }
                        }

                        executionContext = atomicField.executeOnValidityProcedure();
                        if( executionContext != null )
                        {
                            if( executionContext.getReferenceException() != null )
                            {
                                // Failed
                                FevReferenceException referenceException;
                                FevEditingMessages editingMessages;
                                FevString compilingMsg;

                                referenceException = executionContext.getReferenceException();
                                // Reset the exception
                                executionContext.setReferenceException(null);
                                // A reference to a form without a selected value gets a more specific message
                                compilingMsg = new FevString( String.format("Reference exception: %s",referenceException) );
                                // When the exception carries a form name, the general message is
                                // replaced by one telling the user which referenced form has to be
                                // set first.
                                if( referenceException.getFormName() != null )
                                {
                                    compilingMsg = new FevString( String.format("Reference to form \"%s\" must be set before this pattern text can be entered",referenceException.getFormName()) );
                                }
                                editingMessages = new FevEditingMessages(compilingMsg);
                                atomicField.putEditingMessagesIntoInstanceProperties( editingMessages );

                                // Restore the input to the previous value since this new value was not allowed
                                setDataEntryValueFromStatefulText( atomicField, getStatefulTextForDataEntry(beforeModifiedCopy) );
                                FevLocalFrame.beep();
                            }
                        }
                    }
                    finally
                    {
                        FevLocalFrame.setNormalCursor();
                    }
                }
                // Validity is read again here because the checks and procedures above may have
                // changed it.
                afterValidFlag = atomicField.isValid();

                // Exactly one of these three tests is true for any pair of flags; the remaining
                // case, invalid before and invalid after, needs no hook.
                if( ( beforeValidFlag == true ) && ( afterValidFlag == false ) )
                {
                    // Custom behaviour when field becomes invalid.
                    atomicField.transitioningFromValidToInvalid(beforeModifiedCopy);
                }
                if( ( beforeValidFlag == true ) && ( afterValidFlag == true ) )
                {
                    // Custom behaviour when field remains valid.
                    atomicField.remainingValid(beforeModifiedCopy);
                }
                if( ( beforeValidFlag == false ) && ( afterValidFlag == true ) )
                {
                    // Custom behaviour when field goes from invalid to valid.
                }
            }
            else
            {
                // The field is incomplete
                afterValidFlag = false;

                // Custom behaviour when field becomes invalid.
                if( beforeValidFlag == true )
                {
                    atomicField.transitioningFromValidToInvalid(beforeModifiedCopy);
                }

                if( atomicField.isFormRef() )
                {
                    // The field is now not properly filled out
                    ((FevFormRef)atomicField).clearReferenceText();
                }
            }

            afterFieldEditState = atomicField.getFieldEditState();
            // The edit state's validity flag is replaced only when it disagrees with
            // afterValidFlag; updateValidityFlag returns the state to store, and that state is
            // then set back on the field.
            if( ( afterValidFlag == true ) && ( afterFieldEditState.isValid() == false ) ||
                ( afterValidFlag == false ) && ( afterFieldEditState.isValid() == true ) )
            {
                afterFieldEditState = afterFieldEditState.updateValidityFlag( afterValidFlag );
                atomicField.setFieldEditState( afterFieldEditState );
            }
            dataComponentPanel = getFieldPanelDataComponent();
            // The panel's validity is set before the state is entered again, so the refreshed
            // display shows the new validity.
            dataComponentPanel.setValid(afterValidFlag);

            // Only the two data-entry states are expected here, since input reaches this method
            // only while the field is being entered.
            if( getCurrentMachineState() == STATE_DATA_ENTRY )
            {
                dataComponentPanel.enterDataEntryState();
            }
            else if( getCurrentMachineState() == STATE_DATA_ENTRY_NO_FOCUS )
            {
                dataComponentPanel.enterDataEntryNoFocusState();
            }
            else
            {
                Log.fatal("Unexpected state for FevDataComponentClerk. %d(%s",getCurrentMachineState(),stateDesc(getCurrentMachineState()));
            }

            return ACCEPT;
        }

        // The input was rejected; only refresh the component state
        dataComponentPanel = getFieldPanelDataComponent();
        if( getCurrentMachineState() == STATE_DATA_ENTRY )
        {
            dataComponentPanel.enterDataEntryState();
        }
        else if( getCurrentMachineState() == STATE_DATA_ENTRY_NO_FOCUS )
        {
            dataComponentPanel.enterDataEntryNoFocusState();
        }
        else
        {
            Log.fatal("Unexpected state for FevDataComponentClerk. %d(%s",getCurrentMachineState(),stateDesc(getCurrentMachineState()));
        }

        return REJECT;
    }

    /**
     * Hook that lets a subclass supply the text being edited; it is used for the before-snapshot,
     * the change test, the asterisk count and the restore. checkInput reads the field's stateful
     * text directly rather than through this hook.
     */
    protected FevStatefulText getStatefulTextForDataEntry( FevAtomicField atomicField )
    {
        return atomicField.getStatefulText();
    }

    /**
     * Hook used only by the restore path when the OnValidity procedure fails; editDataAndSetField
     * sets the value on the field directly.
     */
    protected void setDataEntryValueFromStatefulText( FevAtomicField atomicField, FevStatefulText statefulText )
    {
        atomicField.setValueFromStatefulText( statefulText );
    }

    public FevEditingMessages checkValidityOfDirectorGroupCodeReference( FevPatternText directorGroupPatternText )
    {
        FevString directorGroupCode;
        FevDataFormReference dataFormReference;
        FevDataEntryTopForm referencedDirectorGroup;

        // The code is looked up as a reference to a director group form; FevDBState.ETERNITY is
        // passed as the database state for the lookup.
        directorGroupCode = directorGroupPatternText.getPatternTextString();
        dataFormReference = new FevDataFormReference(FevFormAndFieldCharacteristics.DIRECTOR_GROUP_FORM_TYPE, directorGroupCode);
        referencedDirectorGroup = dataFormReference.getReferencedDataForm(FevDBState.ETERNITY);
        if( referencedDirectorGroup == null )
        {
            FevAtomicFieldPanelDataComponentPatternText atomicFieldPanelDataComponentPatternText;

            // When the lookup finds no form, the clerked component is cast to the pattern-text
            // panel component, which this message is built for, and the message is read from that
            // component's message set under the key for an invalid group code.
            atomicFieldPanelDataComponentPatternText = (FevAtomicFieldPanelDataComponentPatternText)getFieldPanelDataComponent();
            return new FevEditingMessages(atomicFieldPanelDataComponentPatternText, "AtomicFieldPanelDataComponentPatternTextMessages", "directorGroupCodeInvalid");
        }
        else
        {
            return FevEditingMessages.NO_MESSAGE;
        }
    }

    protected boolean editDataAndSetField( FevAtomicField atomicField, FevInputEvent inputEvent )
    {
        FevStatefulText statefulText;
        FevEditSpec editSpec;
        FevGenericStatefulTextEditor dataEntryEditor;
        FevEditingMessages callBackEditingMessages;
        FevStatefulText updatedText;

        statefulText = getStatefulTextForDataEntry(atomicField);
        editSpec = atomicField.getEditSpec();

        // A fresh editor is built over the current text and the field's edit spec for each input,
        // so no editor state is carried from one keystroke to the next.
        dataEntryEditor = new FevGenericStatefulTextEditor( statefulText, editSpec );
        callBackEditingMessages = dataEntryEditor.handleInputEvent( inputEvent );
        // A null result is treated the same as having no messages.
        if( ( callBackEditingMessages != null ) && ( callBackEditingMessages.hasMessages() == true ) )
        {
            // On messages the error sound plays, they are shown on the top form panel and the
            // field value is left unchanged.
            FevSound.playErrorSound();
            getFieldPanelDataComponent().getDataEntryTopFormPanel().displayEditingMessages(callBackEditingMessages);
            return false;
        }
        else
        {
            // Showing NO_MESSAGE clears messages left over from an earlier rejected input.
            getFieldPanelDataComponent().getDataEntryTopFormPanel().displayEditingMessages(FevEditingMessages.NO_MESSAGE);
            updatedText = dataEntryEditor.getStatefulText();
            // The value is taken from the editor's resulting text, not from the text passed in, so
            // the edit reaches the field only through this call.
            atomicField.setValueFromStatefulText( updatedText );
            return true;
        }
    }

    protected boolean checkInput( FevAtomicField atomicField, FevInputEvent inputEvent )
    {
        FevStatefulText statefulText;
        FevEditSpec editSpec;
        FevGenericStatefulTextEditor dataEntryEditor;
        FevEditingMessages callBackEditingMessages;
        boolean checkingResult;

        statefulText = atomicField.getStatefulText();
        editSpec = atomicField.getEditSpec();

        // A separate editor is built here so the real edit in editDataAndSetField starts from its
        // own editor; the text this one produces is discarded.
        dataEntryEditor = new FevGenericStatefulTextEditor(statefulText, editSpec);

        callBackEditingMessages = dataEntryEditor.handleInputEvent( inputEvent );
        // The returned messages are used without a null check, and any message at all makes the
        // check fail.
        if( callBackEditingMessages.hasMessages() == true )
        {
            checkingResult = false;
        }
        else
        {
            checkingResult = true;
        }

        return checkingResult;
    }
}
