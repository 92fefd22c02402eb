/*
 * Presents one description field of a top-level data entry form as an item in the translation
 * pane, with its text kept per locale. Each accessor looks the field up again through the form by
 * its field path and then turns the source or target language into a locale to pick the text. The
 * layout fills the "sourceText" and "targetText" states through
 * getStatefulTextFromLayoutableObject and reports edits through handleStateEventTextChange, which
 * writes back only target edits. handleGoogleTranslation fills in the target text only when the
 * two languages differ and no target text exists yet.
 */
package com.lanrevel.fev.fevforms.translation;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fev.ancillary.atomicfielddata.FevDescriptionAncillaryData;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevDescriptionEditSpec;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fevgdi.formpanel.FevTopLevelDataEntryFormPanel;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.translation.FevDescriptionTranslatableItem;
import com.lanrevel.fevgdi.translation.FevTranslationPane;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevDataEntryFormDescriptionTranslatableItem extends FevDescriptionTranslatableItem {
    private FevTopLevelDataEntryForm topLevelDataEntryForm;
    private FevString minorCategory;
    /**
     * Used to look the field up again on every call rather than holding the field itself, so each
     * method sees whatever field the form holds at this path at that moment.
     */
    private FevFieldPath fieldPath;

    public FevDataEntryFormDescriptionTranslatableItem(
            FevTopLevelDataEntryForm topLevelDataEntryForm,
            FevString minorCategory,
            FevFieldPath fieldPath,
            FevTranslationPane translationPane) {
        super(translationPane);
        this.topLevelDataEntryForm = topLevelDataEntryForm;
        this.fieldPath = fieldPath;
        this.minorCategory = minorCategory;
    }

    public FevString getMajorCategory() {
        return FevTopLevelDataEntryFormPanel.MAJOR_TRANSLATION_CATEGORY_DESCRIPTIONS;
    }

    public FevString getMinorCategory() {
        return minorCategory;
    }

    public FevString getName() {
        // The displayed name is the label of the field at the stored path, read fresh on each
        // call.
        return topLevelDataEntryForm.getField(fieldPath).getLabel();
    }

    private FevDescription getDescriptionField() {
        FevField field = topLevelDataEntryForm.getField(fieldPath);
        // If the field at the path is not a description, a fatal error naming its class is logged;
        // the cast below relies on this check.
        if (!field.isDescription()) {
            Log.fatal("Expecting FevDescription. Found; %s", field.getClassName());
        }

        return (FevDescription) field;
    }

    private FevDescriptionAncillaryData getDescriptionAncillaryData() {
        return getDescriptionField().getDescriptionAncillaryData();
    }

    public FevString getDescription() {
        // For a field labelled "Comments" this yields "Data entry form description field:
        // Comments".
        return new FevString(String.format("Data entry form description field: %s", getName()));
    }

    public FevEditSpec getSourceEditSpec() {
        // Source and target specs are built the same way from the field's maximum description
        // length, so the target editor is given the same length limit as the original text.
        return new FevDescriptionEditSpec(false, getDescriptionAncillaryData().getDataComponentData().getMaximumDescriptionLength());
    }

    public FevEditSpec getTargetEditSpec() {
        return new FevDescriptionEditSpec(false, getDescriptionAncillaryData().getDataComponentData().getMaximumDescriptionLength());
    }

    public FevString getSourceText() {
        // The language code is turned into a locale, and the field's data string for that locale
        // is returned.
        return getDescriptionField().getDataString(FevLocale.getLocaleForLanguage(getSourceLanguage()));
    }

    public FevString getTargetText() {
        return getDescriptionField().getDataString(FevLocale.getLocaleForLanguage(getTargetLanguage()));
    }

    public void setTranslatedText(FevString translatedText) {
        FevField field = topLevelDataEntryForm.getField(fieldPath);
        // Repeats the type check of getDescriptionField inline so that the fatal message can also
        // name the field's label.
        if (!field.isDescription()) {
            Log.fatal("Expecting field (%s) to be description. Found: %s", field.getLabel(), field.getClassName());
        }

        FevDescription descriptionField = (FevDescription) field;
        // Only the target locale's string is replaced; text stored for other locales is left as it
        // is.
        descriptionField.setDataString(FevLocale.getLocaleForLanguage(getTargetLanguage()), translatedText);
    }

    public void lockTranslatedText(boolean locked) {
        FevDescription description = getDescriptionField();
        // The lock is applied to the target locale only, matching where setTranslatedText writes.
        description.lockLocaleText(FevLocale.getLocaleForLanguage(getTargetLanguage()), locked);
    }

    public boolean isTranslatedTextLocked() {
        FevDescription description = getDescriptionField();
        return description.isLocked(FevLocale.getLocaleForLanguage(getTargetLanguage()));
    }

    public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext,
                                                         FevDIDataEntryState dataEntryStateObject,
                                                         FevStatefulText statefulText) {
        String stateID = dataEntryStateObject.getID();
        // Edits reported for the source state are not stored; this item writes back only the
        // target text. State IDs are matched without regard to case.
        if (stateID.equalsIgnoreCase("sourceText")) {
            // Ignored
        }
        else if (stateID.equalsIgnoreCase("targetText")) {
            FevFieldEditState editState = statefulText.getEditState();
            // The edit state is stored before the text so that it is already in place when the
            // pane is laid out again by the next call.
            setTargetFieldEditState(editState);

            FevString text = statefulText.getText();
            setTranslatedTextAndRelayoutTranslationPane(text);
        }
        else {
            Log.fatal("Unknown stateID: %s", stateID);
        }

        // NO_MESSAGE is returned in every branch, including after an unknown state ID has been
        // logged.
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Pairs the current text for the requested side with the edit state kept for that side, so the
     * layout can restore both.
     */
    public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext, String stateID) {
        if (stateID.equalsIgnoreCase("sourceText")) {
            FevString dataInSourceLanguage = getSourceText();
            FevFieldEditState sourceFieldEditState = getSourceFieldEditState();
            return new FevStatefulText(dataInSourceLanguage, sourceFieldEditState);
        }

        if (stateID.equalsIgnoreCase("targetText")) {
            FevString dataInTargetLanguage = getTargetText();
            FevFieldEditState targetFieldEditState = getTargetFieldEditState();
            return new FevStatefulText(dataInTargetLanguage, targetFieldEditState);
        }

        Log.fatal("Unknown stateID: %s", stateID);

        // Reached only for an unknown state ID, after the fatal error has been logged.
        return null;
    }

    public void handleGoogleTranslation() {
        // When source and target share a language there is nothing to translate, so the target
        // text is left unchanged.
        if (getSourceLanguage().equals(getTargetLanguage())) {
            return;
        }

        // Any text already stored for the target locale is kept, so machine translation never
        // overwrites existing or hand-edited text.
        if (getDescriptionField().hasTextFor(FevLocale.getLocaleForLanguage(getTargetLanguage()))) {
            return;
        }

        // The source text goes through the base class's translation helper, and the result is
        // stored and laid out by the same path a user edit takes.
        FevString translatedText = getTranslatedLayoutTextFromGoogle(getSourceText());
        setTranslatedTextAndRelayoutTranslationPane(translatedText);
    }

    @Override
    public String getSourceLanguage() {
        // The source language is the locale carried by the field's text under the dictionary's
        // currently active locale; for example, text tagged French gives French even when the
        // target is German.
        FevString text = getDescriptionField().getStatefulText(FevLayoutScriptManager.getDictionaryManger().getCurrentlyActiveLocale()).getText();
        FevLocale locale = text.getLocale();
        // Text that carries no locale falls back to US English.
        if (locale == null) {
            return FevLocale.getUSEnglish().getLanguage();
        }

        return locale.getLanguage();
    }
}
