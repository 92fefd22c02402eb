/*
 * Presents one graphic's text on a master form as an item in the translation pane. Text access
 * goes through the graphic text path, with the form and a locale built from the inherited source
 * or target language. The path supplies the graphic name, which serves as minor category, name and
 * description content. The pane reads text per state ID through
 * getStatefulTextFromLayoutableObject. Target edits come back through handleStateEventTextChange,
 * which stores them with setTranslatedTextAndRelayoutTranslationPane.
 */
package com.lanrevel.fev.fevforms.translation;

import com.lanrevel.fev.ancillary.component.FevLabelComponentData;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevDescriptionEditSpec;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.translation.FevDescriptionTranslatableItem;
import com.lanrevel.fevgdi.translation.FevTranslationPane;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevMasterFormGraphicTextTranslatableItem extends FevDescriptionTranslatableItem
{

    /**
     * The form that holds the graphic; it is handed to every text, set and lock call on the path.
     */
    private FevMasterForm masterForm;
    /**
     * Locates the graphic's text within masterForm and performs the per-locale reads, writes and
     * locking.
     */
    private FevMasterFormTranslatableGraphicTextPath translatableGraphicTextPath;

    public FevMasterFormGraphicTextTranslatableItem(FevMasterForm masterForm, FevMasterFormTranslatableGraphicTextPath translatableGraphicTextPath,
            FevTranslationPane translationPane)
    {
        super(translationPane);
        this.masterForm = masterForm;
        this.translatableGraphicTextPath = translatableGraphicTextPath;
    }

    //
    // DescriptionTranslatableItem
    //

    public FevString getMajorCategory()
    {
        return FevMasterForm.MAJOR_TRANSLATION_CATEGORY_GRAPHIC_TEXT;
    }

    public FevString getMinorCategory()
    {
        return getGraphicName();
    }

    /**
     * The name comes from the path alone, without the form, and is reused for minor category and
     * name.
     */
    private FevString getGraphicName()
    {
        return translatableGraphicTextPath.getGraphicName();
    }

    public FevString getName()
    {
        return getGraphicName();
    }

    public FevString getDescription()
    {
        // Both placeholders resolve to the graphic name, so a graphic named "Logo" gives "Master
        // form graphic text: Logo Logo".
        return new FevString(String.format("Master form graphic text: %s %s", getMinorCategory(), getGraphicName()));
    }

    public FevEditSpec getSourceEditSpec()
    {
        // Graphic text shares the label component's maximum label size as its bound, for both
        // source and target.
        return new FevDescriptionEditSpec(false, FevLabelComponentData.getMaximumLabelSize());
    }

    public FevEditSpec getTargetEditSpec()
    {
        return new FevDescriptionEditSpec(false, FevLabelComponentData.getMaximumLabelSize());
    }

    public FevString getSourceText()
    {
        // The source language is converted to a locale on every call, so a language change applies
        // on the next read.
        return translatableGraphicTextPath.getText(masterForm, FevLocale.getLocaleForLanguage(getSourceLanguage()));
    }

    public FevString getTargetText()
    {
        // Reads the text in the target locale; this is the text that setTranslatedText and
        // handleStateEventTextChange replace.
        return translatableGraphicTextPath.getText(masterForm, FevLocale.getLocaleForLanguage(getTargetLanguage()));
    }

    public void setTranslatedText(FevString translatedText)
    {
        // Only the target locale is written; source-language text is never changed here.
        translatableGraphicTextPath.setTranslatedText(masterForm, FevLocale.getLocaleForLanguage(getTargetLanguage()), translatedText);
    }

    public void lockTranslatedText(boolean locked)
    {
        // Sets the lock flag for the target locale only, matching what isTranslatedTextLocked
        // reads.
        translatableGraphicTextPath.lockTranslatedText(masterForm, FevLocale.getLocaleForLanguage(getTargetLanguage()), locked);
    }

    public boolean isTranslatedTextLocked()
    {
        return translatableGraphicTextPath.isTranslatedTextLocked(masterForm, FevLocale.getLocaleForLanguage(getTargetLanguage()));
    }

    public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext, FevDIDataEntryState dataEntryStateObject,
            FevStatefulText statefulText)
    {
        // State IDs are compared without regard to case.
        String stateID = dataEntryStateObject.getID();
        // Source text is display-only, so its edits are dropped.
        if (stateID.equalsIgnoreCase("sourceText"))
        {
            // NOP
        }
        else if (stateID.equalsIgnoreCase("targetText"))
        {
            // The edit state is stored before the text so that the next target read returns both
            // together.
            FevFieldEditState editState = statefulText.getEditState();
            this.setTargetFieldEditState(editState);

            FevString text = statefulText.getText();
            // Stores the text through the superclass method, which by its name also relays out the
            // pane; the choice item instead writes through its path directly.
            setTranslatedTextAndRelayoutTranslationPane(text);
        }
        else
        {
            Log.fatal("Unknown stateID: %s", stateID);
        }

        // Every handled edit reports NO_MESSAGE, because no validation is done here.
        return FevEditingMessages.NO_MESSAGE;
    }

    public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext, String stateID)
    {
        // This stays null for an ID that matches neither branch.
        FevStatefulText statefulText = null;
        if (stateID.equalsIgnoreCase("sourceText"))
        {
            // Combines the source-locale text with the source edit state kept by the superclass.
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
