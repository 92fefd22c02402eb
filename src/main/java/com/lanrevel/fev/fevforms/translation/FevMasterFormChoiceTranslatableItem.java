/*
 * Presents one choice text of a master form as an item in the translation pane. Reads, writes and
 * locks all go through the choice text path. Each call passes the form and a locale resolved from
 * the inherited source or target language, so the item stores no text of its own. The pane pulls
 * text with getStatefulTextFromLayoutableObject using the "sourceText" or "targetText" state ID.
 * It pushes edits back through handleStateEventTextChange, where only target edits are stored. The
 * minor category, name and description are all built from the choice label.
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

public class FevMasterFormChoiceTranslatableItem extends FevDescriptionTranslatableItem
{

    /**
     * The form that owns the choice; it is passed to every path call so the path can find the
     * choice within it.
     */
    private FevMasterForm masterForm;
    /**
     * Identifies the one choice within masterForm and carries out the per-locale get, set, lock
     * and lock-query operations.
     */
    private FevMasterFormTranslatableChoiceTextPath translatableChoiceTextPath;

    public FevMasterFormChoiceTranslatableItem(FevMasterForm masterForm, FevMasterFormTranslatableChoiceTextPath translatableChoiceTextPath,
            FevTranslationPane translationPane)
    {
        // The superclass supplies the inherited language and field edit state accessors used
        // below.
        super(translationPane);
        this.masterForm = masterForm;
        this.translatableChoiceTextPath = translatableChoiceTextPath;
    }

    //
    // DescriptionTranslatableItem
    //

    public FevString getMajorCategory()
    {
        return FevMasterForm.MAJOR_TRANSLATION_CATEGORY_CHOICES;
    }

    /**
     * The label is looked up through the path on every call, so it reflects the form's current
     * state rather than a cached copy.
     */
    public FevString getChoiceLabel()
    {
        return translatableChoiceTextPath.getLabel(masterForm);
    }

    /**
     * Minor category and name both equal the choice label, so choices that share a label are
     * grouped and named alike; only getDescription adds the index to tell them apart.
     */
    public FevString getMinorCategory()
    {
        return getChoiceLabel();
    }

    public FevString getName()
    {
        return getChoiceLabel();
    }

    public FevString getDescription()
    {
        // For example, label "Size" at choice index 2 gives "Master form choice item: Size 2"; %d
        // needs getChoiceIndex to return an integral type.
        return new FevString(String.format("Master form choice item: %s %d", getChoiceLabel(), translatableChoiceTextPath.getChoiceIndex()));
    }

    public FevString getText(String language)
    {
        Log.fatal("Method getTranslatedText not implemented yet in class: com.lanrevel.fev.fevforms.translation.FevMasterFormChoiceTranslatableItem");
        return null;
    }

    public FevEditSpec getSourceEditSpec()
    {
        // Source and target use the same spec, sized by the label component's maximum label size,
        // so choice text gets the same bound as label text.
        return new FevDescriptionEditSpec(false, FevLabelComponentData.getMaximumLabelSize());
    }

    public FevEditSpec getTargetEditSpec()
    {
        return new FevDescriptionEditSpec(false, FevLabelComponentData.getMaximumLabelSize());
    }

    public FevString getSourceText()
    {
        // The language is turned into a locale on each call, so a change of source language shows
        // up on the next read.
        return translatableChoiceTextPath.getText(masterForm, FevLocale.getLocaleForLanguage(getSourceLanguage()));
    }

    public FevString getTargetText()
    {
        return translatableChoiceTextPath.getText(masterForm, FevLocale.getLocaleForLanguage(getTargetLanguage()));
    }

    public void setTranslatedText(FevString translatedText)
    {
        // Writes only ever target the target locale; this item never changes source-language text.
        translatableChoiceTextPath.setTranslatedText(masterForm, FevLocale.getLocaleForLanguage(getTargetLanguage()), translatedText);
    }

    public void lockTranslatedText(boolean locked)
    {
        // Locking applies to the target locale only; isTranslatedTextLocked reads the same flag
        // back.
        translatableChoiceTextPath.lockTranslatedText(masterForm, FevLocale.getLocaleForLanguage(getTargetLanguage()), locked);
    }

    public boolean isTranslatedTextLocked()
    {
        return translatableChoiceTextPath.isTranslatedTextLocked(masterForm, FevLocale.getLocaleForLanguage(getTargetLanguage()));
    }

    public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext, FevDIDataEntryState dataEntryStateObject,
            FevStatefulText statefulText)
    {
        // State IDs are matched case-insensitively, so "TargetText" also selects the target
        // branch.
        String stateID = dataEntryStateObject.getID();
        // The source field is display-only, so edits arriving for it are ignored and nothing is
        // stored.
        if (stateID.equalsIgnoreCase("sourceText"))
        {
            // NOP
        }
        else if (stateID.equalsIgnoreCase("targetText"))
        {
            // The edit state is stored first, so a later
            // getStatefulTextFromLayoutableObject("targetText") returns it together with the new
            // text.
            FevFieldEditState editState = statefulText.getEditState();
            this.setTargetFieldEditState(editState);

            FevString text = statefulText.getText();
            // This writes straight through the path, with the same effect as setTranslatedText.
            // The graphic text items instead call setTranslatedTextAndRelayoutTranslationPane
            // here.
            translatableChoiceTextPath.setTranslatedText(masterForm, FevLocale.getLocaleForLanguage(getTargetLanguage()), text);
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
        // This stays null when the ID matches neither branch, so the caller receives null in that
        // case.
        FevStatefulText statefulText = null;
        if (stateID.equalsIgnoreCase("sourceText"))
        {
            // Pairs the current source-locale text with the source field edit state held by the
            // superclass.
            FevString choiceString = getSourceText();
            FevFieldEditState sourceFieldEditState = getSourceFieldEditState();
            statefulText = new FevStatefulText(choiceString, sourceFieldEditState);
        }
        else if (stateID.equalsIgnoreCase("targetText"))
        {
            // Pairs the current target-locale text with the target edit state that
            // handleStateEventTextChange last stored.
            FevString choiceString = getTargetText();
            FevFieldEditState targetFieldEditState = getTargetFieldEditState();
            statefulText = new FevStatefulText(choiceString, targetFieldEditState);
        }
        else
        {
            Log.fatal("Unknown stateID: %s", stateID);
        }
        return statefulText;
    }
}
