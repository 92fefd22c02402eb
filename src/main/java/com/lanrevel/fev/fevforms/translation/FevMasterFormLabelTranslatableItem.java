/*
 * Presents one label of a master form as an item in the translation pane, reading and writing it
 * through the label text path. Each path call gets the form and a locale derived from the
 * inherited source or target language. The minor category is fixed by the creator of the item,
 * while the name and description use the label read from the path. Target edits from the pane pass
 * through handleStateEventTextChange into this item's own setTranslatedText. Source edits are
 * ignored.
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

public class FevMasterFormLabelTranslatableItem extends FevDescriptionTranslatableItem
{

    /**
     * The form that owns the label; it is passed to every path call.
     */
    private FevMasterForm masterForm;
    /**
     * A grouping value supplied at construction and returned unchanged, unlike the other master
     * form items, which derive it from the path.
     */
    private FevString minorCategory;
    /**
     * Finds the label within masterForm and performs the locale-specific reads, writes and
     * locking.
     */
    private FevMasterFormTranslatableLabelTextPath translatableLabelTextPath;

    public FevMasterFormLabelTranslatableItem(FevMasterForm masterForm, FevString minorCategory,
            FevMasterFormTranslatableLabelTextPath translatableLabelTextPath, FevTranslationPane translationPane)
    {
        super(translationPane);
        this.masterForm = masterForm;
        this.minorCategory = minorCategory;
        this.translatableLabelTextPath = translatableLabelTextPath;
    }

    private FevString getLabel()
    {
        // The label is looked up on each call and is used for the name and description.
        return translatableLabelTextPath.getLabel(masterForm);
    }

    //
    // DescriptionTranslatableItem
    //

    public FevString getMajorCategory()
    {
        return FevMasterForm.MAJOR_TRANSLATION_CATEGORY_LABELS;
    }

    public FevString getMinorCategory()
    {
        return minorCategory;
    }

    public FevString getName()
    {
        return getLabel();
    }

    public FevString getDescription()
    {
        // With minor category "Header" and label "Total", this gives "Master form label: Header
        // Total".
        return new FevString(String.format("Master form label: %s %s", minorCategory, getLabel()));
    }

    public FevEditSpec getSourceEditSpec()
    {
        // Both sides are bounded by the label component's maximum label size.
        return new FevDescriptionEditSpec(false, FevLabelComponentData.getMaximumLabelSize());
    }

    public FevEditSpec getTargetEditSpec()
    {
        return new FevDescriptionEditSpec(false, FevLabelComponentData.getMaximumLabelSize());
    }

    public FevString getSourceText()
    {
        // The locale is resolved from the source language on each call, so a language change
        // applies on the next read.
        return translatableLabelTextPath.getText(masterForm, FevLocale.getLocaleForLanguage(getSourceLanguage()));
    }

    public FevString getTargetText()
    {
        // This is the target-locale text that the pane shows for editing.
        return translatableLabelTextPath.getText(masterForm, FevLocale.getLocaleForLanguage(getTargetLanguage()));
    }

    public void setTranslatedText(FevString translatedText)
    {
        // Only target-locale text is ever written; source text stays as it is.
        translatableLabelTextPath.setTranslatedText(masterForm, FevLocale.getLocaleForLanguage(getTargetLanguage()), translatedText);
    }

    public void lockTranslatedText(boolean locked)
    {
        // The lock flag is per target locale and is read back by isTranslatedTextLocked.
        translatableLabelTextPath.lockTranslatedText(masterForm, FevLocale.getLocaleForLanguage(getTargetLanguage()), locked);
    }

    public boolean isTranslatedTextLocked()
    {
        return translatableLabelTextPath.isTranslatedTextLocked(masterForm, FevLocale.getLocaleForLanguage(getTargetLanguage()));
    }

    public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext, FevDIDataEntryState dataEntryStateObject,
            FevStatefulText statefulText)
    {
        // State IDs are matched case-insensitively.
        String stateID = dataEntryStateObject.getID();
        // Source text is display-only, so nothing is stored for it.
        if (stateID.equalsIgnoreCase("sourceText"))
        {
            // NOP
        }
        else if (stateID.equalsIgnoreCase("targetText"))
        {
            // The edit state is kept before the text is written, so the next target read returns
            // the two together.
            FevFieldEditState editState = statefulText.getEditState();
            this.setTargetFieldEditState(editState);

            FevString text = statefulText.getText();
            // The edit goes through this class's setTranslatedText, which writes to the path in
            // the target locale without a relayout step.
            this.setTranslatedText(text);
        }
        else
        {
            Log.fatal("Unknown stateID: %s", stateID);
        }

        // No validation is done here, so the result is always NO_MESSAGE.
        return FevEditingMessages.NO_MESSAGE;
    }

    public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext, String stateID)
    {
        // This remains null when the ID matches neither branch.
        FevStatefulText statefulText = null;
        if (stateID.equalsIgnoreCase("sourceText"))
        {
            // Pairs the source-locale label with the superclass's source edit state.
            FevString labelInSourceLanguage = getSourceText();
            FevFieldEditState sourceFieldEditState = getSourceFieldEditState();
            statefulText = new FevStatefulText(labelInSourceLanguage, sourceFieldEditState);
        }
        else if (stateID.equalsIgnoreCase("targetText"))
        {
            // Pairs the target-locale label with the edit state last stored by
            // handleStateEventTextChange.
            FevString labelInTargetLanguage = getTargetText();
            FevFieldEditState targetFieldEditState = getTargetFieldEditState();
            statefulText = new FevStatefulText(labelInTargetLanguage, targetFieldEditState);
        }
        else
        {
            Log.fatal("Unknown stateID: %s", stateID);
        }
        return statefulText;
    }
}
