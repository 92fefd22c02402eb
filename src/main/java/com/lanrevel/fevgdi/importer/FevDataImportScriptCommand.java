package com.lanrevel.fevgdi.importer;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.FevChoiceFieldAncillaryData;
import com.lanrevel.fev.ancillary.atomicfielddata.FevCodeAncillaryData;
import com.lanrevel.fev.fevatomic.FevDateField;
import com.lanrevel.fev.fevatomic.fevchoice.FevChoice;
import com.lanrevel.fev.fevatomic.fevcode.FevCode;
import com.lanrevel.fev.fevatomic.inputspecification.code.FevCodeInputSpecification;
import com.lanrevel.fev.fevatomic.reference.FevFormRef;
import com.lanrevel.fev.fevatomic.text.FevPatternText;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.robot.FevRobot;
import com.lanrevel.fevgdi.formpanel.FevDataEntryFormPanel;
import com.lanrevel.fevgdi.formpanel.FevDataEntrySubFormPanel;
import com.lanrevel.fevgdi.formpanel.FevTopLevelDataEntryFormPanel;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessage;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.text.editingmessages.FevTextEditingMessage;
import com.lanrevel.text.tokenizers.FevStringTokenizer;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * One data line of an import script. check validates and transforms the values against the current
 * field definition, and execute types them into a data entry form through the robot. check must
 * run first, because it sets the master form, pads the values and stores the transformed data that
 * execute enters.
 */
public class FevDataImportScriptCommand extends FevImportScriptCommand
{
    private FevString formName;
    private FevString detailLineLabel;
    private ArrayList<FevString> fieldData;
    private FevMasterForm masterForm;
    private FevString currentFieldLabel;
    private FevString currentFieldData;
    private FevChar currentInvalidChar;

    public FevDataImportScriptCommand(FevImportScript parentImportScript, int lineNumber)
    {
        super(53, parentImportScript, lineNumber);
    }

    @Override
    public FevEditingMessages loadFromTokens(ArrayList<FevString> tokens)
    {
        // first token is MainForm>DetailLineLabel or simply MainForm
        FevString firstToken = tokens.get(0);
        ArrayList<FevString> firstTokenParts = (new FevStringTokenizer(firstToken, FevChar.GREATER_THAN)).getTokens();

        // Going by this branch, a token with no '>' is expected to give two parts and one with a
        // single '>' three. The last part is never used.
        if (firstTokenParts.size() == 2)
        {
            this.formName = firstTokenParts.get(0);
            // An empty detail line label marks a top-level data line. isContinuation and execute
            // branch on its length.
            this.detailLineLabel = FevString.EMPTY;
        }
        else if (firstTokenParts.size() == 3)
        {
            this.formName = firstTokenParts.get(0);
            this.detailLineLabel = firstTokenParts.get(1);

        }
        else
        {
            // On a malformed first token, formName and detailLineLabel stay unset, so
            // isContinuation, check and execute must not run on this command.
            FevString messageText = FevLayoutScriptManager.getMessageTextWithProxiesReplaced(this.getMessageLayoutID(), "malformedLine", this);
            return new FevEditingMessages(messageText);

        }

        // Do the line feed replacements in the editable data values
        FevString twoCharLineFeed = new FevString("\\n");
        FevString lineFeed = new FevString("\n");

        fieldData = new ArrayList<FevString>();
        // Token 0 is the form part, so data values start at token 1.
        for (int tokenIndex = 1; tokenIndex < tokens.size(); tokenIndex++)
        {
            // This local shadows the fieldData member; the list being filled is this.fieldData.
            FevString fieldData = tokens.get(tokenIndex);
            // Each two-character backslash-n in the data becomes a real line feed. For example,
            // "a\nb" typed as four characters becomes three. checkDataForInvalidChars accepts NL
            // for this reason.
            fieldData = fieldData.replace(twoCharLineFeed, lineFeed);
            this.fieldData.add(fieldData);
        }

        return FevEditingMessages.NO_MESSAGE;
    }

    public FevString getFormName()
    {
        return this.formName;
    }

    public FevString getDetailLineLabel()
    {
        return this.detailLineLabel;
    }

    public boolean isContinuation()
    {
        return this.detailLineLabel.length() > 0;
    }

    @Override
    public FevEditingMessages check()
    {
        FevDBState dbState = this.getParentImportScript().getDBState();
        FevEditingMessages editingMessages = new FevEditingMessages();

        int periodIndex = this.getParentImportScript().getCurrentPeriodIndex();
        if (periodIndex == -1)
        {
            return this.updateEditingMessages(editingMessages, "periodMustBeDefinedForData");
        }

        FevDefineFieldsImportScriptCommand defineFieldsImportScriptCommand = this.getParentImportScript()
                .getCurrentFieldDefinition(this.formName, this.detailLineLabel);
        if (defineFieldsImportScriptCommand == null)
        {
            return this.updateEditingMessages(editingMessages, "noFieldsDefinition");
        }
        // The master form is only set here. Execute's top-level branch and the ~formName~ proxy
        // depend on it, so check must run before execute.
        this.masterForm = defineFieldsImportScriptCommand.getMasterForm();

        // also check that the number of data fields == number of field labels
        ArrayList<FevString> fieldLabels = defineFieldsImportScriptCommand.getFieldLabels();

        // Execute reads one data value per field label by index, so padding here is what keeps it
        // in range. For example, five labels and three values get two empty values appended. More
        // values than labels stops the check before any column is examined.
        if (this.fieldData.size() < fieldLabels.size())
        {
            // If we have fewer data items than fields, we will add blanks at the end until we have enough
            int difference = fieldLabels.size() - this.fieldData.size();
            for (int i = 0; i < difference; i++)
            {
                this.fieldData.add(FevString.EMPTY);
            }
        }
        else if (this.fieldData.size() > fieldLabels.size())
        {
            return this.updateEditingMessages(editingMessages, "wrongNumberDataColumns");
        }

        // In the next steps, we will "prevalidate" and possible transform
        // the import data. It is in this step that, for example, ISO dates will be transformed
        // to our internal format. Also, we check the mapping of imported to internal subcomponents.

        for (int columnIndex = 0; columnIndex < this.fieldData.size(); columnIndex++)
        {
            // make a copies so that loops in AppAsImporter can use proxied editingmessages to get the info
            this.currentFieldLabel = fieldLabels.get(columnIndex);
            // These members are read by the message proxies, so each message reports the label and
            // data of the column being checked.
            this.currentFieldData = this.fieldData.get(columnIndex);

            // pull out the field by label from the mater form
            FevField field = masterForm.getFieldFromFormForImporting(this.currentFieldLabel);

            // any non-printing (i.e. except nl and can) chars are illegal
            this.currentInvalidChar = this.checkDataForInvalidChars(this.currentFieldData);
            // The invalid character is kept for the ~invalidChar~ proxy of the message raised
            // below.
            if (this.currentInvalidChar != null)
            {
                editingMessages = this.updateEditingMessages(editingMessages, "invalidCharacter");

                // Using continue here because don't want to check presence of required data if
                // it has an invalid char anyway
                continue;
            }

            // required data must not be missing
            if (this.currentFieldData.length() == 0)
            {
                // Quantity and date fields are exempt from the required check. An empty value that
                // is not required falls through to the type-specific checks below.
                if (field.getFieldAncillaryData().isRequired() == true && !field.isQuantity() && !field.isDate())
                {
                    // This is a "soft requirement" for entities only, which in AppAsImporter might generate
                    // an m (minus) missing entity code and no message.
                    if (field.isCode() == true)
                    {
                        FevCode code = (FevCode) field;
                        FevCodeAncillaryData codeAncillaryData = code.getCodeAncillaryData();
                        int numberNonSequentialSubComponents = codeAncillaryData.getNumberNonSequentialSubComponents();

                        // A code with no non-sequential subcomponents is left empty with no
                        // message. The continue also skips the code handling below for this
                        // column.
                        if (numberNonSequentialSubComponents == 0)
                        {
                            continue;
                        }
                    }

                    editingMessages = this.updateEditingMessages(editingMessages, "requiredDataMissing");

                    // No point in further checking this field, since it's missing anyway
                    continue;
                }
            }
            else if (field.canFieldBeEnteredWithGivenInput(this.currentFieldData, dbState) == false)
            {
                // Data that cannot be entered skips every transform below, so its fieldData entry
                // keeps the raw import value.
                editingMessages = this.updateEditingMessages(editingMessages, "invalidFieldData");

                // don't do any further checking here since this import data is not correctly entered
                continue;
            }

            // Form refs, dates, pattern texts and entity codes are validated on the raw input
            // first. Their transformed values are then written back into fieldData, so execute
            // types the transformed value rather than the imported one.
            if (field.isFormRef() == true)
            {
                // No point in checking this if import data is empty, since if empty data
                // was allowed then it was "OK" as an empty value is a valid form ref.
                if (field.getFieldAncillaryData().isRequired() == true || this.currentFieldData.length() != 0)
                {
                    // For a form ref field, check that the form exists. We're not checking
                    // whether this form is "valid" for use but this is sufficient during import.
                    // NOTE: during validation, we will have to check whether it is
                    // valid for reference only after the whole import script has got up
                    // to this point in the DB. That lets us place "Add new Location" commands
                    // before "Add new Milk Filter" commands or whereever it is desired.

                    FevFormRef formRef = (FevFormRef) field;

                    // Some form references (e.g. to journals) need to be transformed
                    this.currentFieldData = formRef.transformImportData(this.currentFieldData, dbState);

                    // Should replace original import value with transformed one, it's the way AppAsImporter works
                    this.fieldData.set(columnIndex, this.currentFieldData);

                    // The reference is checked with the transformed value, not the imported one.
                    if (!this.getParentImportScript().isValidReference(formRef.getFormTypeOfReferencedForm(),
                            this.currentFieldData))
                    {
                        editingMessages = this.updateEditingMessages(editingMessages, "invalidFormReference");
                    }
                }
            }
            else if (field.isDate() == true)
            {
                FevDateField date = (FevDateField) field;
                FevString dateFieldData = this.currentFieldData;
                // The date is transformed even when the value is empty.
                this.currentFieldData = date.transformInputData(dateFieldData);

                // Should replace original import value with transformed one, it's the way AppAsImporter works
                this.fieldData.set(columnIndex, this.currentFieldData);
            }
            else if (field.isPatternText() == true)
            {
                FevPatternText patternTextField = (FevPatternText) field;
                this.currentFieldData = patternTextField.transformImportData(this.currentFieldData);

                // Should replace original import value with transformed one, it's the way AppAsImporter works
                this.fieldData.set(columnIndex, this.currentFieldData);
            }
            else if (field.isCode() == true && this.masterForm.isEntityMasterForm() == true)
            {
                // Code values are transformed and checked only on entity master forms. Other forms
                // keep the imported code text.
                FevCode codeField = (FevCode) field;
                this.currentFieldData = codeField.transformImportData(this.currentFieldData);

                this.fieldData.set(columnIndex, this.currentFieldData);

                // first, check the code itself
                if (!this.getParentImportScript().isFormCodeAvailable(this.masterForm, this.currentFieldData))
                {
                    // This message is raised when isFormCodeAvailable returns false. Subcomponent
                    // references are checked only when the code itself passed.
                    editingMessages = this.updateEditingMessages(editingMessages, "formCodeExists");
                }
                else
                {
                    // if the code was OK, check all the reference subcomponents
                    ArrayList<FevPair<Integer, FevString>> entityComponentInfos = codeField.getInfoForEntitySubComponentsWithFormType();
                    for (FevPair<Integer, FevString> info : entityComponentInfos)
                    {
                        FevCodeInputSpecification spec = (codeField.getCodeAncillaryData()).getCodeInputSpecification();
                        // X is used as the start and Y as the end of the subcomponent within the
                        // transformed code data.
                        FevPoint limits = spec.getDataPosition(info.getFirst(), dbState);
                        int limitStart = limits.getX();
                        int limitEnd = limits.getY();

                        // An end beyond the data length is logged before the substring below is
                        // taken.
                        if (limitEnd > this.currentFieldData.length())
                        {
                            Log.fatal("Unexpected range error in code (%s) data: %s limits: %d,%d", field.getLabel(),
                                    this.currentFieldData, limitStart, limitEnd);
                        }

                        FevString subComponentValue = this.currentFieldData.substring(limitStart, limitEnd);

                        // if it is a reference subcomponent, then check that code
                        FevString formType = info.getSecond();

                        if (!this.getParentImportScript().isValidReference(formType, subComponentValue))
                        {
                            editingMessages = this.updateEditingMessages(editingMessages,
                                    "invalidEntityCodeReference");
                        }
                    }

                }

            } // end of code handling

        } // end of columns loop

        return editingMessages;
    }

    /**
     * Returns the first invalid character, or null when every character passes. Empty data returns
     * null.
     */
    private FevChar checkDataForInvalidChars(FevString data)
    {
        // get the text for valid punctuation chars
        FevString punctuationCharactersString = FevLayoutScriptManager.getMessageText("EditSpecMessages",
                "LegalTextPunctuationCharacters");

        // Iterating over the import data string and checking if each char allowed.
        // Any non-digit or letter chars that are not in the punctuation string are not allowed in importing.
        // NOTE: This will be wrong for Unicode languages
        Iterator<FevChar> iter = data.iterator();
        while (iter.hasNext())
        {
            FevChar c = iter.next();

            // next line is a fast check for characters that were invalid for entry using keyboard.
            if (c.getInputTypeForImport() == -1)
            {
                return c;
            }

            if (c.isDigit() || c.isLetter() || c.equals(FevChar.NL))
            {
                // c is a letter or digit so it is ok
                continue;

            }

            int result = punctuationCharactersString.indexOf(c);
            if (result >= 0)
            {
                // c is a legal punctuation char so it is ok
                continue;

            }

            // it's not a letter or digit or punctuation char so it is invalid
            return c;
        }

        // None of the chars failed so they were OK
        return null;
    }

    @Override
    public FevEditingMessages execute(FevRobot robot) throws FevImportScriptExecutionException
    {
        Log.logIfImporterDebugOn("Executing data command");

        // only create new form if this command is not a continuation
        FevDefineFieldsImportScriptCommand defineFieldsImportScriptCommand = null;

        // A continuation creates a sub form named by the detail line label on the current form.
        // Otherwise a new top-level form is created from the master form that check set.
        if (this.detailLineLabel.length() > 0)
        {
            defineFieldsImportScriptCommand = this.getParentImportScript().getCurrentFieldDefinition(this.formName,
                    this.detailLineLabel);
            robot.createSubForm(this.detailLineLabel);
        }
        else
        {
            defineFieldsImportScriptCommand = this.getParentImportScript().getCurrentFieldDefinition(this.formName,
                    null);
            robot.createAndDisplayNewDataEntryForm(this.masterForm);
            Log.logIfImporterDebugOn("Returned from robot.createAndDisplayNewDataEntryForm");

        }

        ArrayList<FevString> fieldLabels = defineFieldsImportScriptCommand.getFieldLabels();

        // Indexing fieldData by label position relies on check having padded it to the label
        // count.
        for (int i = 0; i < fieldLabels.size(); i++)
        {
            FevString fieldLabel = fieldLabels.get(i);
            FevString data = this.fieldData.get(i);
            this.currentFieldData = data;
            this.currentFieldLabel = fieldLabel;

            // Empty values are skipped, so the field keeps whatever the new form gave it and never
            // receives focus.
            if (data.length() > 0)
            {
                FevField fieldGainingFocus = robot.setFocusOnField(fieldLabel);

                // a null result means that the field refused to have the focus set. This can happen
                // where the text for a field has been collapsed or doesn't fit on the screen
                if (fieldGainingFocus == null)
                {
                    // The proxies in this message read currentFieldLabel, which was set just
                    // above.
                    FevString messageText = FevLayoutScriptManager.getMessageTextWithProxiesReplaced(this.getMessageLayoutID(), "fieldRefusesFocus", this);
                    FevEditingMessage message = new FevTextEditingMessage(messageText);
                    FevDataEntryFormPanel dataEntryFormPanel = robot.getCurrentDataEntryFormPanel();

                    // The message is attached to whichever panel is current, either the sub form
                    // or the top-level form.
                    if (dataEntryFormPanel instanceof FevDataEntrySubFormPanel)
                    {
                        FevDataEntrySubFormPanel dataEntrySubFormPanel = (FevDataEntrySubFormPanel) dataEntryFormPanel;
                        dataEntrySubFormPanel.getDataEntrySubForm().setErrorMessageAgainstForm(message);

                    }
                    else if (dataEntryFormPanel instanceof FevTopLevelDataEntryFormPanel)
                    {
                        // It will always be top level if it is not a sub form
                        FevTopLevelDataEntryFormPanel topLevelDataEntryFormPanel = (FevTopLevelDataEntryFormPanel) dataEntryFormPanel;
                        topLevelDataEntryFormPanel.getTopLevelDataEntryForm().setErrorMessageAgainstForm(message);

                    }

                    // and stop entering the remaining fields
                    break;
                }

                // For Choice fields we want to send just the necessary spaces and enters
                if (fieldGainingFocus.isChoice())
                {
                    FevChoice choiceField = (FevChoice) fieldGainingFocus;
                    FevChoiceFieldAncillaryData choiceFieldAncillaryData = choiceField.getChoiceFieldAncillaryData();

                    // get the index of the currently selected item
                    int currentSelectionIndex = choiceField.getSelectionIndex(); // 0 - (n-1)

                    // The none-chosen text is compared with humanEquals only when the field allows
                    // none. Otherwise the text is looked up as an ordinary choice below.
                    if (choiceFieldAncillaryData.isAllowsNone() == true && data.humanEquals(choiceFieldAncillaryData.getNoneChosenDescription()))
                    {
                        // Every display position is visited once from the current selection. Enter
                        // is sent only where the choice is chosen, and Space follows at every
                        // position.
                        for (int index = 0; index < choiceFieldAncillaryData.getNumberChoices(); index++)
                        {
                            // This is naive code that just hits all the check boxes to unchecked state
                            int position = (index + currentSelectionIndex); // will overflow
                            // Both index and currentSelectionIndex are below the number of
                            // choices, so the sum is below twice that and one subtraction wraps
                            // it. For example, with 4 choices and selection 2, the positions
                            // visited are 2, 3, 0 and 1.
                            if (position >= choiceFieldAncillaryData.getNumberChoices())
                            {
                                // back to beginning
                                position -= choiceFieldAncillaryData.getNumberChoices();
                            }

                            // Note that the index returned from this call is always in the range 0..(n-1)
                            // so it will lie between whatever the layout manager has.
                            int choiceIndex = choiceFieldAncillaryData.getIndexFromDisplayPosition(position);
                            boolean chosen = choiceField.isChosen(choiceIndex);
                            if (chosen == true)
                            {
                                // Could it be that choiceIndex is not the field index?
                                // i.e. the choice is not in this forms layout?
                                robot.enterEnterChar();
                            }

                            robot.enterChar(FevChar.SPACE);

                        } // end of index loop

                    }
                    else if (choiceFieldAncillaryData.isSingleChoice() == true)
                    {
                        // The physical index is converted to the display position that the walk
                        // below compares against.
                        int indexOfChoiceString = choiceFieldAncillaryData.getIndexOfInputChoiceString(data); // this index is in physical order

                        // Note that the index returned from this call is always in the range 0..(n-1)
                        // so it will lie between whatever the layout manager has.
                        int displayIndexOfOneToBeChecked = choiceFieldAncillaryData.getDisplayPositionFromIndex(indexOfChoiceString);
                        int currentChosenIndex = choiceField.getFirstChosenIndex(); // only tells which is initially already chosen

                        // Nothing is sent when the wanted choice is already the first chosen one.
                        // Both values are physical indexes, not display positions.
                        if (indexOfChoiceString != currentChosenIndex)
                        {
                            int numberOfChoices = choiceFieldAncillaryData.getNumberChoices();
                            // This walks display positions from the current selection, sending
                            // Space until the target is reached and then Enter. For example, with
                            // 5 choices, current selection 3 and target 1, positions 3, 4 and 0
                            // get Space and position 1 gets Enter.
                            for (int displayIndex = 0; displayIndex < numberOfChoices; displayIndex++)
                            {
                                int displayPosition = (displayIndex + currentSelectionIndex); // will overflow
                                if (displayPosition >= numberOfChoices)
                                {
                                    // back to beginning
                                    displayPosition -= numberOfChoices;
                                }

                                if (displayPosition == displayIndexOfOneToBeChecked)
                                {
                                    robot.enterEnterChar();
                                    break;

                                }

                                robot.enterChar(FevChar.SPACE);

                            } // end of index loop

                        }

                    }
                    else
                    {
                        // for multiple choice present, we must unselect one-by-one. And
                        // practically only the current one and the one we want to have selected
                        // NOTE: the method for this required at the field level

                        // tokenise the multiple choices
                        ArrayList<FevString> choiceTokens = (new FevStringTokenizer(data, FevChar.SEMI_COLON)).getTokens();
                        ArrayList<Integer> displayPositionsToBeChecked = new ArrayList<Integer>();

                        for (FevString choiceToken : choiceTokens)
                        {
                            int indexOfChoiceString = choiceField.getChoiceFieldAncillaryData()
                                    .getIndexOfInputChoiceString(choiceToken); // this index is in physical order
                            int displayIndexOfOneToBeChecked = choiceField.getChoiceFieldAncillaryData()
                                    .getDisplayPositionFromIndex(indexOfChoiceString);
                            displayPositionsToBeChecked.add(Integer.valueOf(displayIndexOfOneToBeChecked));
                        }

                        // sort the positions because we will hit the buttons starting from the top
                        Collections.sort(displayPositionsToBeChecked);

                        // chooose the ones that are required
                        for (int multiChoiceDisplayIndex : displayPositionsToBeChecked)
                        {
                            // Could it be that choiceIndex is not the field index?
                            // i.e. the choice is not in this forms layout?
                            int choiceIndex = choiceFieldAncillaryData
                                    .getIndexFromDisplayPosition(multiChoiceDisplayIndex);
                            // Multiple choices are set through choose directly, not through
                            // keystrokes as in the other choice branches.
                            choiceField.choose(choiceIndex);
                        }

                        // hit the rest to make sure they're unselected
                        for (int index = 0; index < choiceFieldAncillaryData.getNumberChoices(); index++)
                        {
                            int displayIndex = choiceFieldAncillaryData.getDisplayPositionFromIndex(index);
                            boolean hasToBeChecked = false;

                            // see if this one is in the list to be checked
                            for (int displayPositionToBeChecked : displayPositionsToBeChecked)
                            {
                                if (displayIndex == displayPositionToBeChecked)
                                {
                                    // turn switch on to say keep this one checked, and do no more with it
                                    hasToBeChecked = true;
                                    break;
                                }
                            }

                            if (hasToBeChecked == false)
                            {
                                choiceField.choose(index, false);
                            }
                        }

                    }

                }
                else
                {
                    // Send it the robot one char at a time
                    Iterator<FevChar> iter = data.iterator();
                    while (iter.hasNext())
                    {
                        FevChar c = iter.next();

                        // NOTE: do NOT Use enterKey here. enterKey pretends that a key was hit with a keyboard,
                        // which means that need to overcome some capslock/shift problems
                        robot.enterChar(c);
                    }
                }
            }
        }

        // finish with a file if this is the last line for this form
        if (this.getParentImportScript().isNextCommandOnSameForm(this) == false)
        {
            Log.logIfImporterDebugOn("Robot is filing form");

            robot.file(this.getParentImportScript().getLineNumberInfo(this));
        }

        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName)
    {
        // To implement proxies in message layout, must override to return value
        // of that proxy. e.g. ~formName~ => fevForm.getFormName();
        // Important to call super.getProxy() in the default case.
        if (proxyName.equalsIgnoreCase("~currentFieldLabel~"))
        {
            // currentFieldLabel is only set during check or execute. Before then this copies an
            // unset label.
            return new FevString(this.currentFieldLabel);

        }
        else if (proxyName.equalsIgnoreCase("~formName~"))
        {
            if (this.masterForm == null)
            {
                // Before check has run, masterForm is unset and this placeholder is shown instead.
                return new FevString("<UNKNOWN>");
            }

            return this.masterForm.getFormName();

        }
        else if (proxyName.equalsIgnoreCase("~formCode~"))
        {
            // This returns the data of the current column, which is the form code only when the
            // current field is the code.
            return this.currentFieldData;

        }
        else if (proxyName.equalsIgnoreCase("~invalidChar~"))
        {
            return new FevString(this.currentInvalidChar);

        }

        // Any proxy not handled here goes to the superclass.
        return super.getProxyFromLayoutableObject(parseContext, proxyName);
    }
}
