/*
 * Presents one text graphic of a report master form as an item in the translation pane. Unlike the
 * path-based items, it reaches text through the form's report panel and its report statement. Each
 * call passes reportGraphicTextPath and a locale built from the inherited source or target
 * language. The form resolves the path into a name, which serves as the item name and appears in
 * the description. The minor category is supplied by the creator of the item. The pane reads text
 * per state ID through getStatefulTextFromLayoutableObject. Target edits come back through
 * handleStateEventTextChange, which stores them and calls the superclass's relayout helper.
 */
package com.lanrevel.fev.fevforms.translation;

import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevDescriptionEditSpec;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.formpanel.FevReportPanel;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.translation.FevDescriptionTranslatableItem;
import com.lanrevel.fevgdi.translation.FevTranslationPane;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.statement.report.FevReportGraphicTextPath;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.pagegraphics.FevPageGraphicsFormat;
import com.lanrevel.pagegraphics.FevPageTextGraphicFormat;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevMasterFormReportGraphicTextTranslatableItem extends FevDescriptionTranslatableItem
{

    /**
     * The report form whose panel's report statement holds the graphic text; it also resolves the
     * path to a name.
     */
    private FevMasterForm reportMasterForm;
    /**
     * Identifies which graphic text within the report statement this item reads, writes and locks.
     */
    private FevReportGraphicTextPath reportGraphicTextPath;
    /**
     * A grouping value fixed at construction and returned as is.
     */
    private FevString minorCategory;

    public FevMasterFormReportGraphicTextTranslatableItem(FevMasterForm reportMasterForm, FevString minorCategory,
            FevReportGraphicTextPath reportGraphicTextPath, FevTranslationPane translationPane)
    {
        super(translationPane);
        this.reportMasterForm = reportMasterForm;
        this.reportGraphicTextPath = reportGraphicTextPath;
        this.minorCategory = minorCategory;
    }

    public FevString getMajorCategory()
    {
        // The major category constant lives on FevReportPanel, not on FevMasterForm as for the
        // other master form items.
        return FevReportPanel.MAJOR_TRANSLATION_CATEGORY_REPORT_GRAPHIC_TEXT;
    }

    public FevString getMinorCategory()
    {
        return minorCategory;
    }

    public FevString getName()
    {
        // The form turns the path into a name on every call, so the name follows the form's
        // current state.
        return reportMasterForm.getNameOfPathToGraphicText(reportGraphicTextPath);
    }

    public FevString getDescription()
    {
        // With minor category "Footer" and name "Caption", this gives "Master form graphic text:
        // Footer Caption".
        return new FevString(String.format("Master form graphic text: %s %s", getMinorCategory(), getName()));
    }

    private FevPageTextGraphicFormat getPageTextGraphicFormat()
    {
        FevPageGraphicsFormat pageGraphicsFormat = reportMasterForm.getPageGraphicsFromInstanceProperties().getPageGraphicFormatByName(getName());
        if (pageGraphicsFormat == null)
        {
            Log.fatal("The page graphics format with name %s is null.", getName());
        }
        if (!(pageGraphicsFormat instanceof FevPageTextGraphicFormat))
        {
            Log.fatal("Expecting FevPageTextGraphicFormat. Found: %s", pageGraphicsFormat.getClassName());
        }

        return (FevPageTextGraphicFormat) pageGraphicsFormat;
    }

    public FevEditSpec getSourceEditSpec()
    {
        // Both sides use a fixed bound of 120 instead of the label component's maximum label size.
        return new FevDescriptionEditSpec(false, 120);
    }

    public FevEditSpec getTargetEditSpec()
    {
        return new FevDescriptionEditSpec(false, 120);
    }

    public FevString getSourceText()
    {
        // The chain is re-evaluated on every call and resolves the source language to a locale
        // each time.
        FevString text = reportMasterForm.getReportPanel().getReportStatement()
                .getGraphicText(reportGraphicTextPath, FevLocale.getLocaleForLanguage(getSourceLanguage()));
        return text;
    }

    public FevString getTargetText()
    {

        // Reads the same graphic text in the target locale, which is the text the pane edits.
        FevString text = reportMasterForm.getReportPanel().getReportStatement()
                .getGraphicText(reportGraphicTextPath, FevLocale.getLocaleForLanguage(getTargetLanguage()));
        return text;
    }

    public void setTranslatedText(FevString translatedText)
    {
        // setGraphicText takes the text before the locale, unlike the lock calls, which take the
        // locale second; writes only ever target the target locale.
        reportMasterForm.getReportPanel().getReportStatement().setGraphicText(reportGraphicTextPath, translatedText,
                FevLocale.getLocaleForLanguage(getTargetLanguage()));
    }

    public void lockTranslatedText(boolean locked)
    {
        // Locks or unlocks this graphic's text for the target locale only.
        reportMasterForm.getReportPanel().getReportStatement().lockTranslatedGraphicsText(reportGraphicTextPath,
                FevLocale.getLocaleForLanguage(getTargetLanguage()), locked);
    }

    public boolean isTranslatedTextLocked()
    {

        // Reports the lock flag for the target locale, matching what lockTranslatedText sets.
        return reportMasterForm.getReportPanel().getReportStatement().isTranslatedGraphicsTextLocked(reportGraphicTextPath,
                FevLocale.getLocaleForLanguage(getTargetLanguage()));
    }

    public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext, FevDIDataEntryState dataEntryStateObject,
            FevStatefulText statefulText)
    {
        // State IDs are matched without regard to case.
        String stateID = dataEntryStateObject.getID();
        // Source text is display-only, so its edits are ignored.
        if (stateID.equalsIgnoreCase("sourceText"))
        {
            // NOP
        }
        else if (stateID.equalsIgnoreCase("targetText"))
        {
            // The edit state is stored before the text so that a following target read returns
            // both together.
            FevFieldEditState editState = statefulText.getEditState();
            this.setTargetFieldEditState(editState);

            FevString text = statefulText.getText();
            // Stores the text through the superclass helper, which by its name also relays out the
            // translation pane.
            setTranslatedTextAndRelayoutTranslationPane(text);
        }
        else
        {
            Log.fatal("Unknown stateID: %s", stateID);
        }

        // No validation happens here, so every handled edit reports NO_MESSAGE.
        return FevEditingMessages.NO_MESSAGE;
    }

    public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext, String stateID)
    {
        // This remains null when the ID matches neither branch, and the caller receives null.
        FevStatefulText statefulText = null;
        if (stateID.equalsIgnoreCase("sourceText"))
        {
            // Combines the source-locale text from the report statement with the superclass's
            // source edit state.
            FevString graphicTextInSourceLanguage = getSourceText();
            FevFieldEditState sourceFieldEditState = getSourceFieldEditState();
            statefulText = new FevStatefulText(graphicTextInSourceLanguage, sourceFieldEditState);
        }
        else if (stateID.equalsIgnoreCase("targetText"))
        {
            // Combines the target-locale text with the edit state last stored by
            // handleStateEventTextChange.
            FevString graphicTextInTargetLanguage = getTargetText();
            FevFieldEditState targetFieldEditState = getTargetFieldEditState();
            statefulText = new FevStatefulText(graphicTextInTargetLanguage, targetFieldEditState);
        }
        else
        {
            Log.fatal("Unknown stateID: %s", stateID);
        }
        return statefulText;
    }

}
