/*
 * Defines a statement clause that describes a folder of transactions: the form stack whose forms
 * go into it, a text block that summarizes each entry, and an optional header and footer, plus a
 * folder label and a list title. The master-form constructor builds a default summary from the
 * sequence-number form code and either the first usable description field or the entry timestamp.
 * The editor drives the clause through the IDs in LAYOUT_SCRIPT, which route to the layoutable
 * callbacks below. pushStateIntoParseContext and popStateFromParseContext must be called in pairs
 * with the same ID. Each write uses the version 2 layout, and reads accept versions 0 to 2.
 */
package com.lanrevel.fevparser.statement.filingcabinet.fiscal;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.versionedlists.FevReferenceLocation;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.fevcode.FevSequenceCode;
import com.lanrevel.fev.fevatomic.text.FevTransactionType;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.cabinet.FevFilingDrawerTransactionFolder;
import com.lanrevel.fevgdi.cabinet.FevSelectionListContentsVariety;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFormStackChooserState;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseElementTextPath;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPathComponent;
import com.lanrevel.fevparser.expression.formstack.FevFormStackExpression;
import com.lanrevel.fevparser.expression.formstack.FevMasterFormFormStackPath;
import com.lanrevel.fevparser.expression.formstack.FevMasterFormFormStackPathComponent;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockTerm;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTimestampTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.statement.FevStatementClause;
import com.lanrevel.fevparser.statement.FevStatementElement;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * The rule kept throughout is that headerExpression is used only while hasHeader is true and
 * footerExpression only while hasFooter is true; copy, write, dependency checks and version fixing
 * all test the flag before touching the expression.
 */
public class FevFiscalFolderClause extends FevStatementClause 
{
    /**
     * readStatementClauseData dispatches on the stored version and then stamps this value, so a
     * clause read in an older layout is written back in the version 2 layout.
     */
    private static final byte CURRENT_VERSION = 2;

    public static final int MAXIMUM_NUMBER_COLUMNS_IN_CONTENTS_DESCRIPTION_TEXT_BLOCK = 160;
    
    public static final int MAXIMUM_NUMBER_LINES_IN_CONTENTS_DESCRIPTION_TEXT_BLOCK = 5;
    
    /**
     * Offset added to the clause's unique error message ID; for example, a unique ID of 5000 gives
     * message ID 5200. The set and remove methods must form the same sum, or a shown message could
     * not be removed.
     */
    public static final int FORM_STACK_MUST_BE_SET_UP_ERROR_MESSAGE_ID = 200;
    
    /**
     * Negative text path indices are special entries; this one selects listTitle, and any index of
     * 0 or more selects a text block term of contentsDescriptionExpression.
     */
    private static final int LIST_TITLE_TEXT_INDEX = -1;
    
    /**
     * Passed as both text arguments of the filing drawer folder, and supplies the ~folder label~
     * proxy used in the message text.
     */
    private FevStatefulText folderLabel;
    
    private FevStatefulText listTitle;
    
    /**
     * Selects the form stack whose forms fill the folder; each time it is replaced, the
     * include-voids flag is set to true again.
     */
    private FevFormStackExpression contentsFormStackExpression;
    
    /**
     * Summary shown for each folder entry; the master-form constructor fills it with two terms.
     */
    private FevTextBlockExpression contentsDescriptionExpression;
    
    private FevSelectionListContentsVariety folderContentsVariety; 
    
    /**
     * Written and read before the header expression, so the reader knows whether a header follows
     * in the stream.
     */
    private boolean hasHeader;
    
    private boolean hasFooter;
    
    private FevTextBlockExpression headerExpression;
    
    private FevTextBlockExpression footerExpression;
    
    /**
     * Holds the header that was last switched off so that switching it back on restores it; it
     * starts as an empty expression, so the first switch-on gives an empty header.
     */
    private FevTextBlockExpression previousHeaderExpression = new FevTextBlockExpression(this);
    
    /**
     * Same role for the footer as previousHeaderExpression has for the header.
     */
    private FevTextBlockExpression previousFooterExpression = new FevTextBlockExpression(this);
    
    /**
     * Editor layout; its IDs (contentsFormStackExpression, contentDescription, headerGroup,
     * header, footerChoice, footerGroup, footer, ContentsVariety) are the strings matched
     * case-insensitively by the callbacks below.
     */
    private static final String LAYOUT_SCRIPT =
            "^layout:FiscalFolderClause^" +
            "^view:init^\n" +
              "^group:marginGroup:backgroundColor;transparent^" +
                "Form stack: " +
                  "^formStackChooser:contentsFormStackExpression:top level:no form stack set up to put in folder^\n" +
                  "^group:contentDescription:update parse context^" +
                    "^group:headerGroup^" +
                      "Header: ^subordinateLayout:header:static^\n" +
                    "^/group^\n\n" +
                    "Summary description: " +
                      "^subordinateLayout:contentDescription:static^\n" +
                      "^messageDisplay:FiscalFolderMessages^ " +
                      "^SubordinateLayout:ContentsVariety^\n" +
                      "^choice:footerChoice:No footer;Has footer^" +
                        "^group:footerGroup^" +
                          "Footer: ^subordinateLayout:footer:static^\n" +
                        "^/group^" +
                      "^messageDisplay:FiscalFolderMessages^ " +
                    "^/group^" +
                  "^/group^" +
            "^/view^" +
            "^/layout^";
    
    /**
     * Last chooser selection that pointed to a selected form stack; it is null until one is
     * chosen.
     */
    private FevMasterFormFormStackPath previousMasterFormFormStackPath;
    
    /**
     * Builds a blank clause with empty label and title texts, an empty form stack expression, an
     * empty summary and the default contents variety; header and footer stay off because the
     * booleans default to false.
     */
    public FevFiscalFolderClause(FevStatementElement parentStatementElement)
    {
        super(parentStatementElement);
        // Written as the start and end marker around the clause data; each reader expects the same
        // marker.
        this.handle = 15003;
        setVersion(CURRENT_VERSION);
        folderLabel = FevStatefulText.EMPTY_STATEFUL_TEXT;
        listTitle = FevStatefulText.EMPTY_STATEFUL_TEXT;
        contentsFormStackExpression = new FevFormStackExpression(this);
        contentsFormStackExpression.setIncludeVoidsFlag(true);
        contentsDescriptionExpression = new FevTextBlockExpression(this);
        folderContentsVariety = new FevSelectionListContentsVariety();
    }
    
    /**
     * Builds a default clause for masterForm. The form must have a sequence-number field that is a
     * FevSequenceCode, and it must have an entry timestamp field when no usable description field
     * exists.
     */
    public FevFiscalFolderClause(FevStatementElement parentStatementElement, FevMasterForm masterForm)
    {
        this(parentStatementElement);
        
        // An owner field on the parent is a precondition; without one the clause cannot be set up.
        FevField ownerField = getParentParseElement().getOwnerField();
        if (ownerField == null)
        {
            Log.fatal("Owner field is null.");
        }
        
        FevDBState dbState = masterForm.getDBState();
        
        FevMasterFormFormStackPathComponent component = new FevMasterFormFormStackPathComponent(masterForm, 
                3, FevReferenceLocation.WHOLE_FORM_REFERENCE_LOCATION, true);
        folderLabel = new FevStatefulText(masterForm.getFormName(), 0);
        listTitle = new FevStatefulText(masterForm.getFormName(), 0);
        // The new form stack path is the blank expression's path extended by the whole-form
        // component for masterForm.
        FevMasterFormFormStackPath masterFormFormStackPath = contentsFormStackExpression.getMasterFormFormStackPath().getCopyWithAddedComponent(component, 3);
        contentsFormStackExpression = new FevFormStackExpression(this, masterFormFormStackPath, null, 3, false, false);
        contentsFormStackExpression.setIncludeVoidsFlag(true);
        
        // The first summary term shows the sequence-number field at nominal character position (3,
        // 0).
        FevTextBlockTerm formCodeTextBlockTerm = new FevTextBlockTerm(null, 100);
        FevMasterFormFieldPath formCodeMasterFormFieldPath = new FevMasterFormFieldPath();
        FevSequenceCode sequenceNumberField = (FevSequenceCode) masterForm.getFieldFromForm(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_SEQUENCE_NUMBER);
        FevString formCode = sequenceNumberField.getFormCode();
        int indexOfFormCode = sequenceNumberField.getIndexInForm();
        FevMasterFormFieldPathComponent formCodeMasterFormFieldPathComponent = new FevMasterFormFieldPathComponent(masterForm, indexOfFormCode, false);
        formCodeMasterFormFieldPath = formCodeMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(formCodeMasterFormFieldPathComponent, 4);
        FevFieldExpression formCodeFieldExpression = new FevFieldExpression(contentsDescriptionExpression, formCodeMasterFormFieldPath);
        formCodeTextBlockTerm.setFieldExpression(formCodeFieldExpression);
        formCodeTextBlockTerm.setPositionFromNominalCharacterPosition(new FevPoint(3, 0));
        contentsDescriptionExpression.addTextBlockTerm(formCodeTextBlockTerm);
        
        // The second term shows either the first usable description field or, failing that, the
        // entry timestamp.
        FevTextBlockTerm descriptionTextBlockTerm = new FevTextBlockTerm(null, 100);
        FevMasterFormFieldPath descriptionMasterFormFieldPath = new FevMasterFormFieldPath();
        boolean descriptionFound = false;
        // Picks the first field that is not voided, is a description field, and is neither the
        // form-name field nor the entry-director field; the break stops at that first match.
        for (FevField field : masterForm.getFieldList())
        {
            if (field.isVoided())
            {
                continue;
            }
            
            if (field.isDescription() 
              && !field.getLabel().equals(FevFormAndFieldCharacteristics.FORM_NAME_LABEL)
              && !field.getLabel().equals(FevFormAndFieldCharacteristics.FIELD_LABEL_ENTRY_DIRECTOR)
               )
            {
                int indexOfDescriptionField = field.getIndexInForm();
                FevMasterFormFieldPathComponent descriptionMasterFormFieldPathComponent = new FevMasterFormFieldPathComponent(masterForm, indexOfDescriptionField, false);
                descriptionMasterFormFieldPath = descriptionMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(descriptionMasterFormFieldPathComponent, 4);
                FevFieldExpression descriptionFieldExpression = new FevFieldExpression(contentsDescriptionExpression, descriptionMasterFormFieldPath);
                descriptionTextBlockTerm.setFieldExpression(descriptionFieldExpression);
                // The column is the form code length plus 5, the same as 3 + length + 2 in the
                // timestamp branch; for a 4-character code the term starts at column 9.
                descriptionTextBlockTerm.setPositionFromNominalCharacterPosition(new FevPoint(formCode.length() + 5, 0));
                contentsDescriptionExpression.addTextBlockTerm(descriptionTextBlockTerm);
                // The width counts 10 per character column before the term plus the field's own
                // width; for a 4-character code that is (3 + 4 + 2) * 10 = 90 plus the field
                // width, while the height stays unchanged.
                int textBlockWidth = ((3 + formCode.length() + 2) * 10) + field.getFieldAncillaryData().getSizeCalculatedFromSpecAndLayout(dbState).getWidth();
                contentsDescriptionExpression.setPixelSize(new FevDimension(textBlockWidth, contentsDescriptionExpression.getPixelSize().getHeight()));
                descriptionFound = true;
                break;
            }
        }
        
        // No usable description field: show the entry timestamp instead
        if (!descriptionFound)
        {
            FevMasterFormFieldPath timestampMasterFormFieldPath = new FevMasterFormFieldPath();
            FevField timeDateStamp = masterForm.getFieldFromForm(FevFormAndFieldCharacteristics.FIELD_LABEL_ENTRY_TIMESTAMP);
            int indexOfTimestampField = timeDateStamp.getIndexInForm();
            FevMasterFormFieldPathComponent timestampMasterFormFieldPathComponent = new FevMasterFormFieldPathComponent(masterForm, indexOfTimestampField, false);
            timestampMasterFormFieldPath = timestampMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(timestampMasterFormFieldPathComponent, 4);
            FevFieldExpression timestampFieldExpression = new FevFieldExpression(contentsDescriptionExpression, timestampMasterFormFieldPath);
            // Gives the timestamp term a timestamp report format; the size is then derived from
            // the terms rather than computed by hand as in the description branch.
            descriptionTextBlockTerm.setTextBlockTermReportFormatSpec(new FevTimestampTextBlockTermReportFormatSpec());
            descriptionTextBlockTerm.setFieldExpression(timestampFieldExpression);
            descriptionTextBlockTerm.setPositionFromNominalCharacterPosition(new FevPoint(3 + formCode.length() + 2, 0));
            contentsDescriptionExpression.addTextBlockTerm(descriptionTextBlockTerm);
            contentsDescriptionExpression.adjustSizeToTextBlockTerms(masterForm.getDBState());
        }
    }
    
    /**
     * Compares by identity; a null argument returns true whenever the header or the footer is off,
     * because the corresponding expression is then null.
     */
    public boolean isHeaderOrFooter(FevTextBlockExpression textBlockExpression)
    {
        return textBlockExpression == headerExpression || textBlockExpression == footerExpression;
    }
    
    /**
     * Resolves the master form of the stack members directly, so it needs a form stack that
     * resolves to a master form.
     */
    public FevString getFormType(FevDBState dbState)
    {
        return contentsFormStackExpression.getMasterFormOfFormStackMembers(dbState).getFormType();
    }
    
    /**
     * Passes the clause's own expression objects to the folder, with header and footer null while
     * they are switched off; the transaction type comes from the chosen form stack.
     */
    public FevFilingDrawerTransactionFolder getFilingDrawerTransactionFolder(FevExecutionContext executionContext)
    {
        FevFilingDrawerTransactionFolder transactionFolder = new FevFilingDrawerTransactionFolder(
                                           folderLabel.getText(), 
                                           folderLabel.getText(), 
                                           contentsFormStackExpression, 
                                           contentsDescriptionExpression, 
                                           folderContentsVariety, 
                                           headerExpression, 
                                           footerExpression);
        transactionFolder.setTransactionType(getTransactionType(executionContext.getDBState()));
        return transactionFolder;
    }
    
    public FevStatefulText getFolderLabelStatefulText()
    {
        return folderLabel;
    }
    
    /**
     * Returns "XX" when no master form resolves, which happens before any form stack is chosen.
     * Otherwise the form must be a top-level transaction form whose transaction-type field is a
     * FevTransactionType, and any other case is logged as fatal.
     */
    private FevString getTransactionType(FevDBState dbState)
    {
        FevMasterForm masterForm = contentsFormStackExpression.getMasterFormOfFormStackMembers(dbState);
        if (masterForm == null)
        {
            return new FevString("XX");
        }
        if (!masterForm.isTopLevel())
        {
            Log.fatal("A fiscal folder can only have top level forms. Found:%s", masterForm.getFormType());
        }
        if (masterForm.isEntityMasterForm())
        {
            Log.fatal("A fiscal folder can only have transaction forms. Found: %s", masterForm.getFormType());
        }
        FevString transactionTypeLabel = FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_TYPE;
        FevField transactionTypeField = masterForm.getFieldFromForm(transactionTypeLabel);
        if (!(transactionTypeField instanceof FevTransactionType))
        {
            Log.fatal("Expecting FevTransactionType. Found: %s", transactionTypeField.getClassName());
        }
        FevTransactionType transactionType = (FevTransactionType) transactionTypeField;
        return transactionType.getTransactionTypeString();
    }
    
    public void setFolderLabelStatefulText(FevStatefulText labelStatefulText)
    {
        folderLabel = labelStatefulText;
    }
    
    /**
     * Header and footer are updated only while switched on, since they may be null otherwise.
     */
    public void fixMasterFormVersions(long masterFormDBVersion)
    {
        contentsFormStackExpression.fixMasterFormVersions(masterFormDBVersion);
        contentsDescriptionExpression.fixMasterFormVersions(masterFormDBVersion);
        if (hasHeader)
        {
            headerExpression.fixMasterFormVersions(masterFormDBVersion);
        }
        if (hasFooter)
        {
            footerExpression.fixMasterFormVersions(masterFormDBVersion);
        }
    }
    
    /**
     * Checks the summary and the form stack first and returns as soon as one matches; header and
     * footer count only while their flags are on.
     */
    public boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState)
    {
        boolean dependent = contentsDescriptionExpression.isDependentOn(formType, fieldIndex, dbState)
             || contentsFormStackExpression.isDependentOn(formType, fieldIndex, dbState);
        
        if (dependent)
        {
            return true;
        }
        
        if (hasHeader)
        {
            dependent = headerExpression.isDependentOn(formType, fieldIndex, dbState);
        }
        
        if (dependent)
        {
            return true;
        }
        
        if (hasFooter)
        {
            dependent = footerExpression.isDependentOn(formType, fieldIndex, dbState);
        }
        
        return dependent;
    }

    /**
     * Uses the same order as isDependentOn and reports the first expression that depends on the
     * field; it returns null when none does.
     */
    public FevParseTraceInfo getDependentInfo(FevString formType, int fieldIndex, FevDBState dbState)
    {
        if (contentsDescriptionExpression.isDependentOn(formType, fieldIndex, dbState))
        {
            return new FevParseTraceInfo(getDescription(), contentsDescriptionExpression);
        }
        else if (contentsFormStackExpression.isDependentOn(formType, fieldIndex, dbState))
        {
            return new FevParseTraceInfo(getDescription(), contentsFormStackExpression);
        }
        else if (hasHeader && headerExpression.isDependentOn(formType, fieldIndex, dbState))
        {
            return new FevParseTraceInfo(getDescription(), headerExpression);
        }
        else if (hasFooter && footerExpression.isDependentOn(formType, fieldIndex, dbState))
        {
            return new FevParseTraceInfo(getDescription(), footerExpression);
        }
        
        return null;
    }

    /**
     * Reads the index at the head of the path: -1 gives the list title, any other negative index
     * is fatal, and 0 or more gives the text of that summary term in the given locale.
     */
    public FevString getSourceText(FevParseElementTextPath parseElementTextPath, FevLocale locale)
    {
        int index = parseElementTextPath.peek();
        if (index < 0)
        {
            switch (index)
            {
                case LIST_TITLE_TEXT_INDEX:
                    return listTitle.getText();
                default :
                    Log.fatal("Unknown special index for FevFiscalFolderClause: %d", index);
                    return null;
            }
        }
        else
        {
            return contentsDescriptionExpression.getTextBlockText(index, locale);
        }
    }
    
    /**
     * Follows the same branches as getSourceText and returns the same values.
     */
    public FevString getTargetText(FevParseElementTextPath parseElementTextPath, FevLocale locale)
    {
        int index = parseElementTextPath.peek();
        if (index < 0)
        {
            switch (index)
            {
                case LIST_TITLE_TEXT_INDEX:
                    return listTitle.getText();
                default :
                    Log.fatal("Unknown special index for FevFiscalFolderClause: %d", index);
                    return null;
            }
        }
        else
        {
            return contentsDescriptionExpression.getTextBlockText(index, locale);
        }
    }
    
    /**
     * Only summary terms receive translations here; the peeked index goes straight to
     * contentsDescriptionExpression.
     */
    public void setTranslatedText(FevParseElementTextPath parseElementTextPath, 
                                  FevString translatedText, FevLocale locale)
    {
        int index = parseElementTextPath.peek();
        contentsDescriptionExpression.setTextBlockText(index, translatedText, locale);
    }
    
    public boolean hasTextFor(FevParseElementTextPath parseElementTextPath, FevLocale locale)
    {
        int index = parseElementTextPath.peek();
        return contentsDescriptionExpression.hasTextFor(index, locale);
    }

    /**
     * Each path holds the term index stored in the list entry, as getSourceText expects.
     * The false argument marks a text block path, while getPathsToGraphicText passes true.
     */
    public ArrayList<FevParseElementTextPath> getPathsToTextBlockText()
    {
        ArrayList<FevParseElementTextPath> pathsToTextBlockText = new ArrayList<FevParseElementTextPath>();
        ArrayList<Integer> indicesOfTextTerms = contentsDescriptionExpression.getIndicesOfTextTerms();
        for (int i = 0; i < indicesOfTextTerms.size(); i ++ )
        {
            FevParseElementTextPath textPath = new FevParseElementTextPath(indicesOfTextTerms.get(i), false);
            pathsToTextBlockText.add(textPath);
        }
        return pathsToTextBlockText;
    }
    
    /**
     * Each path holds the position in the returned list, not the stored index; for example, stored
     * indices [4, 7] give paths 0 and 1.
     */
    public ArrayList<FevParseElementTextPath> getPathsToGraphicText()
    {
        ArrayList<FevParseElementTextPath> pathsToTextBlockText = new ArrayList<FevParseElementTextPath>();
        ArrayList<Integer> indicesOfTextTerms = contentsDescriptionExpression.getListOfGrahicTextIndices();
        for (int i = 0; i < indicesOfTextTerms.size(); i ++ )
        {
            FevParseElementTextPath textPath = new FevParseElementTextPath(i, true);
            pathsToTextBlockText.add(textPath);
        }
        return pathsToTextBlockText;
    }
    
    /**
     * Builds a blank clause under the new parent, then overwrites its state from this clause.
     */
    public FevFiscalFolderClause copy(FevParseElement parentParseElement)
    {
        FevFiscalFolderClause copy = new FevFiscalFolderClause( (FevStatementElement) parentParseElement);
        copy.copyData(this);
        return copy;
    }
    
    /**
     * The expressions are deep-copied with the new clause as parent, while the previous header and
     * footer are not copied, so the copy starts with fresh empty ones. The unique error message ID
     * is kept, so the copy's message IDs match this clause's.
     */
    private void copyData(FevFiscalFolderClause source)
    {
        super.copyData(source);
        
        folderLabel = source.folderLabel; // copied by reference
        listTitle = source.listTitle; // copied by reference
        contentsFormStackExpression = source.contentsFormStackExpression.copy(this);
        contentsDescriptionExpression = source.contentsDescriptionExpression.copy(this);
        folderContentsVariety = source.folderContentsVariety.copy();
        hasHeader = source.hasHeader;
        hasFooter = source.hasFooter;
        if (hasHeader)
        {
            headerExpression = source.headerExpression.copy(this);
        }
        if (hasFooter)
        {
            footerExpression = source.footerExpression.copy(this);
        }
        setUniqueErrorMessageID(source.getUniqueErrorMessageID());
    }
    
    /**
     * The field order here must match readStatementClauseData_V2: texts, form stack, summary,
     * variety, both flags, and then each expression only when its flag is true.
     */
    public void writeStatementClauseData(FevOutputStream out) throws FevStreamException
    {
        out.writeHandleStartMarker(handle);
        folderLabel.write(out);
        listTitle.write(out);
        contentsFormStackExpression.write(out);
        contentsDescriptionExpression.write(out);
        folderContentsVariety.write(out);
        out.writeBoolean(hasHeader);
        out.writeBoolean(hasFooter);
        if (hasHeader)
        {
            headerExpression.write(out);
        }
        if (hasFooter)
        {
            footerExpression.write(out);
        }
        out.writeHandleEndMarker(handle);
    }
    
    /**
     * Dispatches on the version already stored on the clause; any version other than 0, 1 or 2 is
     * fatal.
     */
    public void readStatementClauseData(FevInputStream in) throws FevStreamException
    {
        switch (getVersion())
        {
            case 0:
                readStatementClauseData_V0(in);
                break;
            case 1:
                readStatementClauseData_V1(in);
                break;
            case 2:
                readStatementClauseData_V2(in);
                break;
            default:
                Log.fatal("Invalid Version for EntityFolderClause: %d", getVersion());
        }
        
        setVersion(CURRENT_VERSION);
    }
    
    /**
     * Version 0 carries no contents variety and no header or footer, so folderContentsVariety
     * keeps the value it had before the read and both flags are cleared.
     */
    public void readStatementClauseData_V0(FevInputStream in) throws FevStreamException
    {
        in.readHandleStartMarker(handle);
        folderLabel = FevStatefulText.constructFevStatefulTextFromInputStream(in);
        listTitle = FevStatefulText.constructFevStatefulTextFromInputStream(in);
        contentsFormStackExpression = FevFormStackExpression.constructFormStackExpressionFromInputStream(this, in);
        contentsDescriptionExpression = FevTextBlockExpression.constructFevTextBlockExpressionFromInputStream(this, in);
        in.readHandleEndMarker(handle);
        hasHeader = false;
        hasFooter = false;
    }

    /**
     * Version 1 adds the contents variety after the summary; header and footer remain absent.
     */
    public void readStatementClauseData_V1(FevInputStream in) throws FevStreamException
    {
        in.readHandleStartMarker(handle);
        folderLabel = FevStatefulText.constructFevStatefulTextFromInputStream(in);
        listTitle = FevStatefulText.constructFevStatefulTextFromInputStream(in);
        contentsFormStackExpression = FevFormStackExpression.constructFormStackExpressionFromInputStream(this, in);
        contentsDescriptionExpression = FevTextBlockExpression.constructFevTextBlockExpressionFromInputStream(this, in);
        folderContentsVariety = new FevSelectionListContentsVariety(in);
        in.readHandleEndMarker(handle);
        hasHeader = false;
        hasFooter = false;
    }
    
    /**
     * Version 2 adds the two flags and the optional expressions. Each expression is cleared first,
     * so a false flag leaves null rather than a value from before the read.
     */
    public void readStatementClauseData_V2(FevInputStream in) throws FevStreamException
    {
        in.readHandleStartMarker(handle);
        folderLabel = FevStatefulText.constructFevStatefulTextFromInputStream(in);
        listTitle = FevStatefulText.constructFevStatefulTextFromInputStream(in);
        contentsFormStackExpression = FevFormStackExpression.constructFormStackExpressionFromInputStream(this, in);
        contentsDescriptionExpression = FevTextBlockExpression.constructFevTextBlockExpressionFromInputStream(this, in);
        folderContentsVariety = new FevSelectionListContentsVariety(in);
        hasHeader = in.readBoolean();
        hasFooter = in.readBoolean();
        headerExpression = null;
        if (hasHeader)
        {
            headerExpression = (FevTextBlockExpression) in.readPossiblyNullExpression(this);
        }
        footerExpression = null;
        if (hasFooter)
        {
            footerExpression = (FevTextBlockExpression) in.readPossiblyNullExpression(this);
        }
        in.readHandleEndMarker(handle);
    }
    
    /**
     * Reads any statement clause through the generic factory, then requires it to be this class.
     */
    public static FevFiscalFolderClause constructFevFiscalFolderClauseFromInputStream(FevStatementElement parentStatementElement,
                                                                                      FevInputStream in) throws FevStreamException
    {
        FevStatementClause statementClause = FevStatementClause.constructStatementClauseFromInputStream(parentStatementElement, in);
        
        if (!(statementClause instanceof FevFiscalFolderClause))
        {
            Log.fatal("Expecting FevFiscalFolderClause. Found: %s", statementClause.getClass());
        }
        
        return (FevFiscalFolderClause) statementClause;
    }
    
    public static FevString getStaticLayoutScript()
    {
        return new FevString(LAYOUT_SCRIPT);
    }
    
    public FevString getLayoutScript()
    {
        return new FevString(LAYOUT_SCRIPT);
    }
    
    /**
     * State IDs are matched case-insensitively, and an unknown ID is fatal and returns null.
     */
    public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext, String stateID)
    {
        if (stateID.equalsIgnoreCase("folderLabel"))
        {
            return folderLabel;
        }
        else if (stateID.equalsIgnoreCase("listTitle"))
        {
            return listTitle;
        }
        else
        {
            Log.fatal("Unrecognized state id for getting stateful text: %s", stateID);
            return null;
        }
    }
    
    /**
     * Only the contentsFormStackExpression ID is accepted, and the current path of that expression
     * is returned.
     */
    public FevMasterFormFormStackPath getCurrentMasterFormFormStackPath(String stateID)
    {
        checkID(stateID, "contentsFormStackExpression");
        
        return contentsFormStackExpression.getMasterFormFormStackPath();
    }
    
    public boolean showOrganizationFormStackChoices(FevParseContext parseContext, String stateID)
    {
        if (stateID.equalsIgnoreCase("contentsFormStackExpression"))
        {
            return true;
        }
        else
        {
            Log.fatal("Unknown stateID: %s", stateID);
            return false;
        }
    }
    
    /**
     * Accepts a stack only if its member master form is of kind 1 and its form type is neither a
     * reports nor a server form type.
     */
    public boolean isFormStackAppropriateForChoosing(FevParseContext parseContext, String stateObjectID,
                                                     FevMasterFormFormStackPath masterFormFormStackPath)
    {
        checkID(stateObjectID, "contentsFormStackExpression");
        FevMasterForm masterFormOfStackMembers = masterFormFormStackPath.getMasterFormOfTargetFormStackMembers(parseContext.getDBState());
        int kind = masterFormOfStackMembers.getMasterFormKind();
        if (kind != 1)
        {
            return false;
        }
        FevString formName = masterFormOfStackMembers.getFormType();
        if (FevFormAndFieldCharacteristics.isReportsFormType(formName)
            ||
            FevFormAndFieldCharacteristics.isServerFormType(formName)
           )
        {
            return false;
        }
        return true;
        
    }
    
    /**
     * The summary group is shown only once a form stack is chosen, and the header and footer
     * groups follow their flags; other groups defer to the superclass.
     */
    public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID)
    {
        if (groupID.equalsIgnoreCase("contentDescription"))
        {
            return contentsFormStackExpression.isPointingToAFormStack();
        }
        else if (groupID.equalsIgnoreCase("headerGroup"))
        {
            return hasHeader;
        }
        else if (groupID.equalsIgnoreCase("footerGroup"))
        {
            return hasFooter;
        }
        else 
        {
            return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
        }
    }
    
    
    /**
     * Maps each flag to the choice position, 1 for on and 0 for off; an unknown ID is fatal and
     * returns -1.
     */
    public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID)
    {
        if (stateID.equalsIgnoreCase("headerChoice"))
        {
            return hasHeader ? 1 : 0; 
        }
        else if (stateID.equalsIgnoreCase("footerChoice"))
        {
            return hasFooter ? 1 : 0;
        }
        Log.fatal("Unknown choice stateID %s", stateID);
        return -1;
    }
    

    /**
     * Each click toggles the flag. For example, switching the header off stores the current header
     * in previousHeaderExpression and sets headerExpression to null. Switching it back on reuses
     * that stored object, so on and previous then refer to the same expression.
     */
    public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint)
    {
        String stateID = choiceStateObject.getID();
        if (stateID.equalsIgnoreCase("headerChoice"))
        {
            hasHeader = !hasHeader; // Toggle 
            if (hasHeader)
            {
                headerExpression = previousHeaderExpression;
            }
            else
            {
                if (headerExpression != null)
                {
                    previousHeaderExpression = headerExpression;
                }
                headerExpression = null;
            }
        }
        else if (stateID.equalsIgnoreCase("footerChoice")) 
        {
            hasFooter = !hasFooter; // Toggle
            if (hasFooter)
            {
                footerExpression = previousFooterExpression;
            }
            else
            {
                if (footerExpression != null)
                {
                    previousFooterExpression = footerExpression;
                }
                footerExpression = null;
            }
        }
        else
        {
            Log.fatal("Unknown choice stateID %s", stateID);
        }
        return FevEditingMessages.NO_MESSAGE;
    }
    
    /**
     * Every recognized ID pushes the chosen stack path so that fields in the summary, header or
     * footer resolve against the folder's forms. The summary sets the list-item flag, and the
     * header and footer set the header-footer flag.
     */
    public void pushStateIntoParseContext(String stateID, FevParseContext parseContext)
    {
        if (stateID.equalsIgnoreCase("contentDescription"))
        {
            parseContext.push(contentsFormStackExpression.getMasterFormFormStackPath());
            parseContext.setListItemBeingParsed(true);
        }
        else if (stateID.equalsIgnoreCase("header"))
        {
            parseContext.push(contentsFormStackExpression.getMasterFormFormStackPath());
            parseContext.setListHeaderFooterBeingParsed(true);
        }
        else if (stateID.equalsIgnoreCase("footer"))
        {
            parseContext.push(contentsFormStackExpression.getMasterFormFormStackPath());
            parseContext.setListHeaderFooterBeingParsed(true);
        }
        else 
        {
            Log.fatal("Unknown state id for pushing state into parse context: %s", stateID);
        }
    }
    
    /**
     * Reverses the matching push: it pops the master form stack back to its previous mark and
     * clears the flag that the push set.
     */
    public void popStateFromParseContext(String stateID, FevParseContext parseContext)
    {
        if (stateID.equalsIgnoreCase("contentDescription"))
        {
            parseContext.popMasterFormStackToPreviousMark(); 
            parseContext.setListItemBeingParsed(false);
        }
        else if (stateID.equalsIgnoreCase("header"))
        {
            parseContext.popMasterFormStackToPreviousMark(); 
            parseContext.setListHeaderFooterBeingParsed(false);
        }
        else if (stateID.equalsIgnoreCase("footer"))
        {
            parseContext.popMasterFormStackToPreviousMark(); 
            parseContext.setListHeaderFooterBeingParsed(false);
        }
        else 
        {
            Log.fatal("Unknown state id for pushing state into parse context: %s", stateID);
        }
    }
    
    /**
     * The ID is checked against the two accepted text IDs before assignment; messages are then
     * recomputed.
     */
    public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext, FevDIDataEntryState dataEntryStateObject, FevStatefulText statefulText)
    {
        checkID(dataEntryStateObject, "folderLabel", "listTitle");
        if (dataEntryStateObject.getID().equalsIgnoreCase("folderLabel"))
        {
            folderLabel = statefulText;
        }
        else if (dataEntryStateObject.getID().equalsIgnoreCase("listTitle"))
        {
            listTitle = statefulText;
        }
        else 
        {
            Log.fatal("Unknown state ID announcing a state event text change: %s", dataEntryStateObject.getID());
        }
        handleMessages(parseContext.getDBState());
        return FevEditingMessages.NO_MESSAGE;
    }
    
    /**
     * Only a path that points to a selected form stack is remembered as previous. The expression
     * is rebuilt from the new path and messages are recomputed, so the must-be-set-up message
     * clears once a stack is chosen.
     */
    public FevEditingMessages handleFormStackSelectedClick(FevParseContext parseContext, 
                                                           FevDIFormStackChooserState formStackChooserState, 
                                                           FevMasterFormFormStackPath masterFormFormStackPath)
    {
        checkID(formStackChooserState, "contentsFormStackExpression");
        if (masterFormFormStackPath.isPointingToASelectedFormStack())
        {
            previousMasterFormFormStackPath = masterFormFormStackPath;
        }
        contentsFormStackExpression = new FevFormStackExpression(this, masterFormFormStackPath, null, 3);
        contentsFormStackExpression.setIncludeVoidsFlag(true);
        handleMessages(parseContext.getDBState());
        return  FevEditingMessages.NO_MESSAGE;
    }
    
    /**
     * The ID argument is not consulted; the same remembered path is returned for every ID.
     */
    public FevMasterFormFormStackPath getPreviousMasterFormFormStackPath(String ID)
    {
        return previousMasterFormFormStackPath;
    }
    
    /**
     * Dispatches on the subordinate ID; the header and footer expressions are dereferenced, so
     * they must be non-null, that is, switched on.
     */
    public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID)
    {
        if (subordinateID.equalsIgnoreCase("contentDescription"))
        {
            contentsDescriptionExpression.addStateToLayout(layout);
        }
        else if (subordinateID.equalsIgnoreCase("ContentsVariety"))
        {
            folderContentsVariety.addStateToLayout(layout);
        }
        else if (subordinateID.equalsIgnoreCase("header"))
        {
            headerExpression.addStateToLayout(layout);
        }
        else if (subordinateID.equalsIgnoreCase("footer"))
        {
            footerExpression.addStateToLayout(layout);
        }
        else 
        {
            Log.fatal("Unknown subordinate ID (%s) to layout.", subordinateID);
        }
        return FevEditingMessages.NO_MESSAGE;
    } 
    
    /**
     * Rejects voided fields, text fields, and the form-name, sequence-number, accounting-period
     * and transaction-type fields, matched case-insensitively; stateID is not consulted.
     */
    public boolean isFieldAppropriateForChoosing(FevParseContext parseContext, FevField field, String stateID)
    {
        if (field.isVoided())
        {
            return false;
        }
        if (field.isTextField())
        {
            return false;
        }
        if (field.getLabel().equalsIgnoreCase(FevFormAndFieldCharacteristics.FORM_NAME_LABEL))
        {
            return false;
        }
        if (field.getLabel().equalsIgnoreCase(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_SEQUENCE_NUMBER))
        {
            return false;
        }
        if (field.getLabel().equalsIgnoreCase(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_ACCOUNTING_PERIOD))
        {
            return false;
        }
        if (field.getLabel().equalsIgnoreCase(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_TYPE))
        {
            return false;
        }
        return true;
    }
    
    /**
     * Supplies the ~folder label~ proxy that appears in the MESSAGE_SCRIPT text; other proxies go
     * to the superclass.
     */
    public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName)
    {
        if (proxyName.equalsIgnoreCase("~folder label~"))
        {
            return folderLabel.getText();
        }
        else 
        {
            return super.getProxyFromLayoutableObject(parseContext, proxyName);
        }
    }
    
    public boolean showTopLevelFormStackChoices(FevParseContext parseContext, String stateID) 
    {
        return true;
    }
    
    /**
     * Acts only on transitions: leaving edit mode clears messages and entering it recomputes them.
     * The superclass call comes last, because isBeingEdited must still report the old state during
     * the checks.
     */
    @Override
    public void setBeingEdited(boolean beingEdited, FevDBState dbState)
    {
        if (!beingEdited && isBeingEdited())
        {
            removeAllMessages();
        }
        else if (beingEdited && !isBeingEdited())
        {
            handleMessages(dbState);
        }
        super.setBeingEdited(beingEdited, dbState);
    }
    
    /**
     * Clears first and then adds the message only when no form stack is chosen, so repeated calls
     * never stack duplicate messages.
     */
    private void handleMessages(FevDBState dbState)
    {
        removeAllMessages();
        if (!contentsFormStackExpression.isPointingToAFormStack())
        {
            setFormStackMustBeSetUpMessage();
        }
    }
    
    private void removeAllMessages()
    {
        removeFormStackMustBeSetUpMessage();
    }

    /**
     * The message name must match the one defined in MESSAGE_SCRIPT, and the ID must match the one
     * that removeFormStackMustBeSetUpMessage uses.
     */
    private void setFormStackMustBeSetUpMessage()
    {
       setErrorMessageAgainstField(getMessageLayoutID(), "formStackMustBeDefined", getUniqueErrorMessageID() + FORM_STACK_MUST_BE_SET_UP_ERROR_MESSAGE_ID);        
    }
    
    private void removeFormStackMustBeSetUpMessage()
    {
        removeErrorMessageFromField(getUniqueErrorMessageID() + FORM_STACK_MUST_BE_SET_UP_ERROR_MESSAGE_ID);
    }
    
    public static FevString getStaticMessageScript()
    {
        return new FevString(MESSAGE_SCRIPT);
    }
    
    public static String getMessageLayoutID()
    {
        return "FiscalFolderClauseMessages";
    }
    
    /**
     * Defines one message whose text embeds the ~folder label~ proxy, filled in through
     * getProxyFromLayoutableObject.
     */
    private static final String MESSAGE_SCRIPT =
            "^layout:FiscalFolderClauseMessages^" + 
              "^view:messages^" + 
                "^message:formStackMustBeDefined:Form stack for ~folder label~ must be defined.^" + 
              "^/view^" + 
            "^/layout^";
}
