/*
 * Presents one multi-line note field of a top-level data entry form as an item in the translation
 * pane, with its attributed text kept per locale. The field path only supplies the label, and the
 * field itself is then found on the form by that label each time it is needed. The layout fills
 * the "sourceText" and "targetText" states through getStatefulAttributedTextFromLayoutableObject
 * and reports edits through handleStateEventAttributedTextChange. Unlike the single-line items,
 * source edits also keep their edit state, while only target edits change the stored text.
 */
package com.lanrevel.fev.fevforms.translation;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fev.editor.editspec.ancillary.FevMultiLineTextEditSpec;
import com.lanrevel.fev.editor.editstate.FevMultiLineTextFieldEditState;
import com.lanrevel.fev.editor.stateful.FevAttributedText;
import com.lanrevel.fev.editor.stateful.FevStatefulAttributedText;
import com.lanrevel.fev.fevatomic.multiline.FevMultiLineTextField;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fevgdi.formpanel.FevTopLevelDataEntryFormPanel;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDINoteDataEntryState;
import com.lanrevel.fevgdi.translation.FevNoteTranslatableItem;
import com.lanrevel.fevgdi.translation.FevTranslationPane;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevDataEntryFormNoteTranslatableItem extends FevNoteTranslatableItem {
    private FevTopLevelDataEntryForm topLevelDataEntryForm;
    private FevString minorCategory;
    /**
     * Resolved to the field's label on each call; the note field itself is then found by that
     * label, not by this path.
     */
    private FevFieldPath fieldPath;

    public FevDataEntryFormNoteTranslatableItem(FevTopLevelDataEntryForm topLevelDataEntryForm,
                                                FevString minorCategory,
                                                FevFieldPath fieldPath,
                                                FevTranslationPane translationPane) {
        super(translationPane);
        this.topLevelDataEntryForm = topLevelDataEntryForm;
        this.minorCategory = minorCategory;
        this.fieldPath = fieldPath;
    }

    public FevString getFieldLabel() {
        return topLevelDataEntryForm.getField(fieldPath).getLabel();
    }

    public FevString getName() {
        return getFieldLabel();
    }

    public FevString getDescription() {
        return new FevString(String.format("Data entry form note field: %s", getFieldLabel()));
    }

    public FevString getMajorCategory() {
        return FevTopLevelDataEntryFormPanel.MAJOR_TRANSLATION_CATEGORY_NOTES;
    }

    public FevString getMinorCategory() {
        return minorCategory;
    }

    private FevMultiLineTextField getNoteField() {
        // The lookup is by label through getFieldFromForm, so it depends on the label that the
        // field at fieldPath reports.
        FevField field = topLevelDataEntryForm.getFieldFromForm(getFieldLabel());
        // If the field is not multi-line text, a fatal error naming its class is logged; the cast
        // below relies on this check.
        if (!field.isMultiLineText()) {
            Log.fatal("Expecting multiline text field. Found: %s", field.getClassName());
        }

        return (FevMultiLineTextField) field;
    }

    public FevString getTargetText() {
        // Reads the attributed text stored for the target locale and returns only its plain text,
        // without formatting.
        return getNoteField().getAttributedText(FevLocale.getLocaleForLanguage(getTargetLanguage())).getText();
    }

    public FevString getSourceText() {
        return getNoteField().getAttributedText(FevLocale.getLocaleForLanguage(getSourceLanguage())).getText();
    }

    public void setTranslatedText(FevString translatedText) {
        // Replaces the note's text for the target locale only; other locales keep their text.
        getNoteField().setText(translatedText, FevLocale.getLocaleForLanguage(getTargetLanguage()));
    }

    public FevMultiLineTextEditSpec getSourceEditSpec() {
        // Source and target use identical multi-line specs, so both panes share one size.
        return new FevMultiLineTextEditSpec(50, 10, true);
    }

    public FevMultiLineTextEditSpec getTargetEditSpec() {
        return new FevMultiLineTextEditSpec(50, 10, true);
    }

    public void lockTranslatedText(boolean locked) {
        getNoteField().lockLocaleText(FevLocale.getLocaleForLanguage(getTargetLanguage()), locked);
    }

    public boolean isTranslatedTextLocked() {
        return getNoteField().isLocked(FevLocale.getLocaleForLanguage(getTargetLanguage()));
    }

    public FevEditingMessages handleStateEventAttributedTextChange(FevParseContext parseContext, FevDINoteDataEntryState noteDataEntryStateObject, FevStatefulAttributedText statefulAttributedText) {
        String stateID = noteDataEntryStateObject.getID();
        // Source edits keep their edit state so that the source pane's editor can be restored, but
        // the source text itself is never written.
        if (stateID.equalsIgnoreCase("sourceText")) {
            FevMultiLineTextFieldEditState multiLineTextFieldEditState = statefulAttributedText.getEditState();
            setSourceFieldEditState(multiLineTextFieldEditState);
        }
        else if (stateID.equalsIgnoreCase("targetText")) {
            FevMultiLineTextFieldEditState multiLineTextFieldEditState = statefulAttributedText.getEditState();
            // The edit state is stored before the text so that it is already in place when the
            // pane is laid out again.
            setTargetFieldEditState(multiLineTextFieldEditState);

            // Only the plain text of the edited attributed text is stored; formatting is not kept.
            FevString text = statefulAttributedText.getAttributedText().getText();
            setTranslatedTextAndRelayoutTranslationPane(text);
        }
        else {
            Log.fatal("Unknown stateID: %s", stateID);
        }

        // NO_MESSAGE is returned in every branch, even after an unknown state ID has been logged.
        return FevEditingMessages.NO_MESSAGE;
    }

    public FevStatefulAttributedText getStatefulAttributedTextFromLayoutableObject(FevParseContext parseContext, String stateID) {
        if (stateID.equalsIgnoreCase("sourceText")) {
            // Wraps the source text with the pane's font and the edit spec's pixel width, then
            // pairs it with the kept source edit state and the same spec.
            return new FevStatefulAttributedText(new FevAttributedText(getSourceText(), getTextFont(), getSourceEditSpec().getWidthInPixels()), getSourceFieldEditState(), getSourceEditSpec());
        }

        if (stateID.equalsIgnoreCase("targetText")) {
            return new FevStatefulAttributedText(new FevAttributedText(getTargetText(), getTextFont(), getTargetEditSpec().getWidthInPixels()), getTargetFieldEditState(), getTargetEditSpec());
        }

        Log.fatal("Unknown stateID: %s", stateID);

        // Reached only for an unknown state ID, after the fatal error has been logged.
        return null;
    }

    public void handleGoogleTranslation() {
        // When source and target share a language there is nothing to translate.
        if (getSourceLanguage().equals(getTargetLanguage())) {
            return;
        }

        // Keep any translation that already exists for the target language
        if (getNoteField().hasTextFor(FevLocale.getLocaleForLanguage(getTargetLanguage()))) {
            return;
        }

        // The source note's plain text is translated by the base class's helper and stored through
        // the same path a user edit takes.
        FevString translatedText = getTranslatedLayoutTextFromGoogle(getSourceText());
        setTranslatedTextAndRelayoutTranslationPane(translatedText);
    }

    @Override
    public String getSourceLanguage() {
        // The source language is the locale carried by the note's attributed text at the
        // dictionary's currently active locale; unlike the other items, there is no US English
        // fallback here.
        return getNoteField().getAttributedText(FevLayoutScriptManager.getDictionaryManger().getCurrentlyActiveLocale()).getLocale().getLanguage();
    }
}
