/*
 * Presents one expression text inside the login procedure of a director group form as an item in
 * the translation pane. The text is addressed by a parse element text path, and each read, write,
 * lock and check goes through the form's login procedure statement, which is fetched again on
 * every call. The layout fills the "sourceText" and "targetText" states through
 * getStatefulTextFromLayoutableObject and reports edits through handleStateEventTextChange, which
 * writes back only target edits. handleGoogleTranslation fills in the target text only when the
 * languages differ and no target text exists yet.
 */
package com.lanrevel.fev.fevforms.translation;

import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevDescriptionEditSpec;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fevgdi.formpanel.FevTopLevelDataEntryFormPanel;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.translation.FevDescriptionTranslatableItem;
import com.lanrevel.fevgdi.translation.FevTranslationPane;
import com.lanrevel.fevparser.FevParseElementTextPath;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.statement.FevProcedureStatement;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevDataEntryFormExpressionTextTranslatableItem extends FevDescriptionTranslatableItem {
    private FevTopLevelDataEntryForm topLevelDataEntryForm;
    private FevString minorCategory;
    /**
     * Locates the text inside the login procedure statement; it also decides the major category
     * and supplies the item's name.
     */
    private FevParseElementTextPath parseElementTextPath;
    
    public FevDataEntryFormExpressionTextTranslatableItem(FevTopLevelDataEntryForm topLevelDataEntryForm,
                                                          FevString minorCategory,
                                                          FevParseElementTextPath parseElementTextPath,
                                                          FevTranslationPane translationPane) {
        super(translationPane);

        this.topLevelDataEntryForm = topLevelDataEntryForm;
        this.parseElementTextPath = parseElementTextPath;
        this.minorCategory = minorCategory;
    }

    public FevString getMajorCategory() {
        // Paths flagged as graphic fall under the graphics category; every other path falls under
        // text block text.
        if (parseElementTextPath.isGraphic()) {
            return FevTopLevelDataEntryFormPanel.MAJOR_TRANSLATION_CATEGORY_GRAPHICS;
        }

        return FevTopLevelDataEntryFormPanel.MAJOR_TRANSLATION_CATEGORY_TEXT_BLOCK_TEXT;
    }

    public FevString getMinorCategory() {
        return minorCategory;
    }
    
    private FevProcedureStatement getLoginProcedureStatement() {
        // The item needs a director group form; for any other form a fatal error naming the form
        // is logged before its login procedure field is read.
        if (!topLevelDataEntryForm.isDirectorGroupForm()) {
            Log.fatal("Expecting director group form. Found: %s", topLevelDataEntryForm.getFormName());
        }
        
        // The statement is read from the form on every call instead of being held in a field, so a
        // replaced procedure is picked up.
        return topLevelDataEntryForm.getDirectorGroupFormLoginProcedureField().getProcedureStatement();
    }

    public FevString getName() {
        // The name is the statement's path name for this expression text, and getDescription
        // embeds it in its message.
        return getLoginProcedureStatement().getPathNameOfExpressionText(parseElementTextPath);
    }

    public FevString getDescription() {
        return new FevString(String.format("Data entry form expression text: %s", getName()));
    }

    public FevEditSpec getSourceEditSpec() {
        // Both specs use the same fixed arguments rather than a limit taken from the form, unlike
        // the description item, which reads its limit from the field.
        return new FevDescriptionEditSpec(false, 60);
    }

    public FevEditSpec getTargetEditSpec() {
        return new FevDescriptionEditSpec(false, 60);
    }

    public FevString getSourceText() {
        // The statement resolves the text at the path for the source language's locale.
        return getLoginProcedureStatement().getSourceText(parseElementTextPath, FevLocale.getLocaleForLanguage(getSourceLanguage()));
    }

    public FevString getTargetText() {
        return getLoginProcedureStatement().getTargetText(parseElementTextPath, FevLocale.getLocaleForLanguage(getTargetLanguage()));
    }

    public void setTranslatedText(FevString translatedText) {
        // The statement stores the new text at the path for the target locale only.
        getLoginProcedureStatement().setTranslatedText(parseElementTextPath, translatedText, FevLocale.getLocaleForLanguage(getTargetLanguage()));
    }

    public void lockTranslatedText(boolean locked) {
        // Locking applies to the target locale at this path, the same place setTranslatedText
        // writes.
        getLoginProcedureStatement().lockTranslatedText(parseElementTextPath, FevLocale.getLocaleForLanguage(getTargetLanguage()), locked);
    }

    public boolean isTranslatedTextLocked() {
        return getLoginProcedureStatement().isLocked(parseElementTextPath, FevLocale.getLocaleForLanguage(getTargetLanguage()));
    }

    public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext,
                                                         FevDIDataEntryState dataEntryStateObject,
                                                         FevStatefulText statefulText) {
        String stateID = dataEntryStateObject.getID();
        // Edits reported for the source state are not stored; only target edits change the
        // procedure text. State IDs are matched without regard to case.
        if (stateID.equalsIgnoreCase("sourceText")) {
            // Ignored
        }
        else if (stateID.equalsIgnoreCase("targetText")) {
            FevFieldEditState editState = statefulText.getEditState();
            // The edit state is stored before the text so that it is already in place when the
            // pane is laid out again.
            setTargetFieldEditState(editState);

            FevString text = statefulText.getText();
            setTranslatedTextAndRelayoutTranslationPane(text);
        }
        else {
            Log.fatal("Unknown stateID: %s", stateID);
        }

        // NO_MESSAGE is returned in every branch, even after an unknown state ID has been logged.
        return FevEditingMessages.NO_MESSAGE;
    }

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
        if (getSourceLanguage().equals(getTargetLanguage())) {
            return;
        }

        // Text already present for the target locale at this path is kept, so machine translation
        // does not overwrite it.
        if (getLoginProcedureStatement().hasTextFor(parseElementTextPath, FevLocale.getLocaleForLanguage(getTargetLanguage()))) {
            return;
        }

        // The source text is run through the base class's translation helper and stored through
        // the same path a user edit takes.
        FevString translatedText = getTranslatedLayoutTextFromGoogle(getSourceText());
        setTranslatedTextAndRelayoutTranslationPane(translatedText);
    }

    @Override
    public String getSourceLanguage() {
        // The source language comes from the locale carried by the source text at the dictionary's
        // currently active locale, with US English as the fallback when that text carries no
        // locale.
        FevString text = getLoginProcedureStatement().getSourceText(parseElementTextPath, FevLayoutScriptManager.getDictionaryManger().getCurrentlyActiveLocale());
        FevLocale locale = text.getLocale();
        if (locale == null) {
            return FevLocale.getUSEnglish().getLanguage();
        }

        return locale.getLanguage();
    }
}
