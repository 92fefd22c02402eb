/*
 * Parses and validates a script line that names a form, an optional list field (detail line) on
 * it, and the field columns that follow. loadFromTokens splits the first token on '>' into the
 * form name and optional list field label, and keeps the remaining tokens as raw field names.
 * check then finds the master form, or the list field's sub master form, and rebuilds fieldLabels
 * from that form's own labels. It also reports unknown, unsuitable and missing required fields.
 * execute does nothing, so the command only holds state that the getters and proxy lookups expose,
 * and most of that state is filled only once check has run.
 */
package com.lanrevel.fevgdi.importer;

import com.lanrevel.database.common.request.central.FevMasterFormInfo;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevatomic.fevcode.FevCode;
import com.lanrevel.fev.fevatomic.text.FevPatternText;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevlist.FevListField;
import com.lanrevel.fevgdi.event.robot.FevRobot;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.text.tokenizers.FevStringTokenizer;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevDefineFieldsImportScriptCommand
        extends FevImportScriptCommand
{
    /**
     * Set from the first '>'-separated piece of token zero.
     */
    private FevString formName;
    /**
     * Stays empty unless token zero splits into three pieces, and being non-empty sends
     * getMasterForm and check to the list field's sub master form.
     */
    private FevString detailLineLabel = FevString.EMPTY;

    /**
     * Field names exactly as written in the script, in column order.
     */
    private ArrayList<FevString> fieldNames = new ArrayList<FevString>();
    /**
     * Rebuilt by check with the matching form labels, in the form's capitalization; names with no
     * match get no entry, so this list can be shorter than fieldNames.
     */
    private ArrayList<FevString> fieldLabels = new ArrayList<FevString>();

    private ArrayList<FevString> tokens;

    /**
     * Set by check once the form name resolves, and read by the ~formType~ proxy.
     */
    private FevString formType;
    private FevMasterForm masterForm;

    /**
     * The list field's member form, set by check only when a detail line label is present and
     * names a list field.
     */
    private FevMasterForm subMasterForm;

    /**
     * The field whose check is running, returned by the ~currentFieldLabel~ proxy, so each message
     * added while a field is checked can refer to it.
     */
    private FevString currentFieldLabel;

    public FevDefineFieldsImportScriptCommand(FevImportScript theParentImportScript, int theLineNumber)
    {
        super(52, theParentImportScript, theLineNumber);
    }

    public FevString getFormName()
    {
        return formName;
    }

    // Note: this returns the appropriate master form.
    // If there's a detail line, it's the detail line's submasterform.
    // If not, it's the form's master form.
    public FevMasterForm getMasterForm()
    {
        // Both forms stay null until check has resolved them.
        if ((detailLineLabel == null) || (detailLineLabel.length() == 0))
            return masterForm;
        else
            return subMasterForm;
    }

    public FevString getDetailLineLabel()
    {
        return detailLineLabel;
    }

    public boolean hasDetailLineLabel()
    {
        // Uses the same null-or-empty test as getMasterForm, so the two always agree on which form
        // is in use.
        if ((detailLineLabel != null) && (detailLineLabel.length() > 0))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public ArrayList<FevString> getFieldLabels()
    {
        // Empty until check runs, and afterwards holds form labels rather than the names as
        // written in the script.
        return fieldLabels;
    }


    @Override
    public FevEditingMessages loadFromTokens(ArrayList<FevString> tokens)
    {
        // Token zero holds the form part, for example pieces [A, B, C] give form name A and detail
        // line label B; two pieces set only the form name, and any other count is logged as fatal.
        FevString tokenZero = tokens.get(0);
        ArrayList<FevString> tokens2 = new FevStringTokenizer(tokenZero, FevChar.GREATER_THAN).getTokens();
        if (tokens2.size() == 2)
        {
            formName = tokens2.get(0);
            detailLineLabel = FevString.EMPTY;
        }
        else if (tokens2.size() == 3)
        {
            formName = tokens2.get(0);
            detailLineLabel = tokens2.get(1);
        }
        else
        {
            Log.fatal("Invalid line (%d).", getLineNumber());
        }

        // A fresh list, so loading again replaces the earlier names instead of adding to them.
        fieldNames=new ArrayList<FevString>();
        // Starts at 1 because token zero was the form part, not a field.
        int i = 1;
        while (i < tokens.size())
        {
            fieldNames.add(tokens.get(i));
            i++;
        }

        return FevEditingMessages.NO_MESSAGE;
    }


    @Override
    public FevEditingMessages check()
    {
        int periodIndex=getParentImportScript().getCurrentPeriodIndex();
        return check(periodIndex);
    }
    /**
     * Structural problems (unknown form, sub master form, reserved type, bad list field) return at
     * once with one message, so later steps never see a null form; the field-level checks then add
     * all their messages together.
     */
    public FevEditingMessages check(int periodIndex)
    {
        FevEditingMessages editingMessages = new FevEditingMessages();

        FevLocalMain localMain = FevLocalMain.getLocalMain();

        FevMasterFormInfo masterFormInfo = localMain.getMasterFormInfoFromFormName(formName, getParentImportScript().getDBState());

        if (masterFormInfo == null)
        {
            // Invalid form name
            return updateEditingMessages(editingMessages, "invalidFormName");
        }
        else
        {
            this.masterForm = masterFormInfo.getMasterForm();

            // A sub master form can't be named directly and is reachable only through a detail
            // line label.
            if ((masterForm == null) || (masterForm.isSubMasterForm()))
            {
                return updateEditingMessages(editingMessages, "invalidFormName");
            }

            // Set before the reserved-type test, so the ~formType~ proxy returns the real type
            // rather than <UNKNOWN> from here on.
            this.formType = masterForm.getFormType();

            if (FevFormAndFieldCharacteristics.isReservedFormTypeThatCannotBeImported(formType))
            {
                return updateEditingMessages(editingMessages, "systemFormName");
            }

            if ((detailLineLabel != null) && (detailLineLabel.length() > 0))
            {
                // Same checks as for master forms, made against the list field's sub master form.

                FevField field = masterForm.getPossiblyNullFieldFromFormForImporting(detailLineLabel);

                // An unknown label gives null here rather than an error.
                if (field==null)
                {
                    return updateEditingMessages(editingMessages, "invalidListFieldLabel");
                }

                if (field.isListField()==false)
                {
                    return updateEditingMessages(editingMessages, "listFieldLabelNotAListField");
                }

                FevListField listField = (FevListField)field;
                subMasterForm = listField.getMemberMasterForm(false);

                // Check the field labels, then check for required fields and inappropriate fields.

                editingMessages = editingMessages.addEditingMessages(checkFieldLabelsAgainstMasterForm(subMasterForm));

                // These two checks read fieldLabels, which the call above has just rebuilt, so
                // running them first would check an empty or stale list.
                editingMessages = editingMessages.addEditingMessages(checkForMissingRequiredFields(subMasterForm));
                editingMessages = editingMessages.addEditingMessages(checkForInappropriateFields(subMasterForm));
            }
            else
            {
                // A master form.

                // Check the field labels, then check for required fields and inappropriate fields.

                editingMessages = editingMessages.addEditingMessages(checkFieldLabelsAgainstMasterForm(masterForm));
                // Same order as for the sub master form, for the same reason.
                editingMessages = editingMessages.addEditingMessages(checkForMissingRequiredFields(masterForm));
                editingMessages = editingMessages.addEditingMessages(checkForInappropriateFields(masterForm));
            }
        }

        return editingMessages;
    }

    /**
     * Walks every field on the form and skips those that aren't focusable, are list fields, aren't
     * required or are voided; each remaining field whose label is not among fieldLabels (compared
     * with humanEquals) adds one "requiredField" message.
     */
    private FevEditingMessages checkForMissingRequiredFields(FevMasterForm masterForm)
    {
        FevEditingMessages editingMessages = new FevEditingMessages();

        for (FevField field : masterForm.getFieldList())
        {
            if (field.isFocusable()==false)
            {
                continue;
            }

            if (field.isListField()==true)
            {
                continue;
            }


            if (field.getFieldAncillaryData().isRequired()==false)
            {
                continue;
            }

            // A voided field needs no imported data.
            if (field.isVoided()==true)
            {
                continue;
            }

            boolean found = false;

            // Set before the search, so a message added for this field refers to it.
            currentFieldLabel = field.getLabel();

            for (FevString requiredFieldName : fieldLabels)
            {
                if (requiredFieldName.humanEquals(field.getLabel()) == true)
                {
                    found = true;
                    break;
                }
            }


            if (found == false)
            {
                // Codes and pattern texts without non-sequential sub components need no imported data.
                if (field.isCode() == true)
                {
                    FevCode code = (FevCode)field;
                    if (code.getCodeAncillaryData().getNumberNonSequentialSubComponents() == 0)
                    {
                        continue;
                    }
                }

                if (field.isPatternText() == true)
                {
                    FevPatternText patternText = (FevPatternText)field;
                    if (patternText.getPatternTextAncillaryData().getNumberNonSequentialSubComponents() == 0)
                    {
                        continue;
                    }
                }

                editingMessages = updateEditingMessages(editingMessages, "requiredField");
            }
        }

        return editingMessages;
    }


    /**
     * Looks up each matched label on the form and merges its messages only when they include an
     * error.
     */
    private FevEditingMessages checkForInappropriateFields(FevMasterForm masterForm)
    {
        FevEditingMessages editingMessages = new FevEditingMessages();

        for (FevString fieldName : fieldLabels)
        {
            // fieldLabels came from this form's own labels, so each lookup finds the field they
            // were taken from.
            currentFieldLabel = fieldName;

            FevField field = masterForm.getFieldFromFormForImporting(fieldName);

            FevEditingMessages inappropriateFieldMessages = isFieldAppropriateForImport(field);

            if(inappropriateFieldMessages.hasError() == true)
            {
                editingMessages = editingMessages.addEditingMessages(inappropriateFieldMessages);
            }
        }

        return editingMessages;
    }

    /**
     * The tests are independent, so one field can collect several messages; a field that fails
     * both visibility tests gets "hiddenField" twice.
     */
    private FevEditingMessages isFieldAppropriateForImport(FevField field)
    {
        FevEditingMessages editingMessages = new FevEditingMessages();

        if (field.isDataEntryAllowed()==false)
        {
            editingMessages = updateEditingMessages(editingMessages, "noDataEntryField");
        }

        if (field.isIntrinsicallyHiddenFromDataEntry()==true)
        {
            editingMessages = updateEditingMessages(editingMessages, "hiddenField");
        }

        if (field.isFieldOnVisiblePartOfForm()==false)
        {
            editingMessages = updateEditingMessages(editingMessages, "hiddenField");
        }

        if (field.isVoided()==true)
        {
            editingMessages = updateEditingMessages(editingMessages, "voidedField");
        }

        return editingMessages;
    }


    /**
     * For each script name, the first form field whose label humanEquals it is taken; for example
     * names [qty, Foo] against a form labelled Qty give fieldLabels [Qty] and one "notAField"
     * message while currentFieldLabel is Foo.
     */
    private FevEditingMessages checkFieldLabelsAgainstMasterForm(FevMasterForm masterForm)
    {
        FevEditingMessages editingMessages = new FevEditingMessages();

        ArrayList<FevField> fields = masterForm.getFieldList();

        fieldLabels = new ArrayList<FevString>();

        for (FevString fieldName : fieldNames)
        {
            boolean fieldFound = false;
            currentFieldLabel = fieldName;

            for (FevField field : fields)
            {
                FevString label = field.getLabel();
                if (fieldName.humanEquals(label) == true)
                {
                    // Use the field's label, which keeps its original capitalization.
                    fieldLabels.add(label);
                    // Switched to the form's spelling, so messages for a match show the form label
                    // rather than the script text.
                    currentFieldLabel = label;

                    boolean canAcceptImportData = field.canFieldAcceptImportData();

                    // A field that can't accept import data is still added to fieldLabels, so the
                    // later checks see it too.
                    if (canAcceptImportData == false)
                    {
                        editingMessages = updateEditingMessages(editingMessages, "inappropriateField");
                    }

                    fieldFound = true;
                    break;
                }
            }

            if (fieldFound == false)
            {
                editingMessages = updateEditingMessages(editingMessages, "notAField");
            }
        }

        return editingMessages;
    }


    @Override
    public FevEditingMessages execute(FevRobot robot) throws FevImportScriptExecutionException
    {
        // All of this command's work is done in check; running it changes nothing.
        Log.logIfImporterDebugOn("Executing define fields command - no op");

        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName)
    {
        if (proxyName.equalsIgnoreCase("~formName~") == true)
        {
            return new FevString(formName);
        }
        else if (proxyName.equalsIgnoreCase("~currentFieldLabel~") == true)
        {
            // Null until check has run, and afterwards the label of the last field checked.
            return currentFieldLabel;
        }
        else if (proxyName.equalsIgnoreCase("~listFieldLabel~") == true)
        {
            return detailLineLabel;
        }
        else if (proxyName.equalsIgnoreCase("~formType~") == true)
        {
            if (formType == null)
            {
                return new FevString("<UNKNOWN>");
            }
            else
            {
                return new FevString(formType);
            }
        }
        else
        {
            return super.getProxyFromLayoutableObject(parseContext, proxyName);
        }
    }
}
