/*
 * Presents one layout script from a dictionary as a translation item. The target text is this
 * dictionary's script for the layout ID and the source text is the default dictionary's script for
 * the same ID, both read through the dictionary manager on each call. The pane asks
 * getStatefulAttributedTextFromLayoutableObject for display text by state ID ("sourceText" or
 * "targetText"). Target edits come back through handleStateEventAttributedTextChange, which stores
 * the edit state and passes the new text to the base class's
 * setTranslatedTextAndRelayoutTranslationPane. Locking and writing the translation act directly on
 * the held dictionary.
 */
package com.lanrevel.fevgdi.translation.dictionary;

import com.lanrevel.fev.editor.editspec.ancillary.FevMultiLineTextEditSpec;
import com.lanrevel.fev.editor.editstate.FevMultiLineTextFieldEditState;
import com.lanrevel.fev.editor.stateful.FevAttributedText;
import com.lanrevel.fev.editor.stateful.FevStatefulAttributedText;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.dictionaries.FevDictionary;
import com.lanrevel.fevgdi.layout.dictionaries.FevDictionaryManager;
import com.lanrevel.fevgdi.layout.distate.FevDINoteDataEntryState;
import com.lanrevel.fevgdi.translation.FevNoteTranslatableItem;
import com.lanrevel.fevgdi.translation.FevTranslationPane;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevDictionaryLayoutTranslatableItem extends FevNoteTranslatableItem {

    /**
     * Target dictionary: reads of the target script, replacement and lock flags all go to this
     * object.
     */
    private FevDictionary dictionary;
    /**
     * Key for the layout in both the target and the default dictionary; it is also returned as the
     * name and the minor category.
     */
    private String layoutID;
    
    public FevDictionaryLayoutTranslatableItem(FevDictionary dictionary, String layoutID, FevTranslationPane translationPane) {
        super(translationPane);
        this.dictionary = dictionary;
        this.layoutID = layoutID;
    }

    
    // --- outside interface of FevTranslatableItem concrete base class methods ---

    @Override
    public FevString getName() {
        return new FevString(layoutID);
    }
    @Override
    public FevString getDescription() {
        // The layout ID is embedded in the text, so ID "main" gives "This translatable item is for
        // layout main in the dictionary."
        return new FevString(String.format("This translatable item is for layout %s in the dictionary.", layoutID));
    }

    @Override
    public FevString getMajorCategory() {
        return FevDictionaryManager.DICTIONARY_MAJOR_CATEGORY_LAYOUTS;
    }
    @Override
    public FevString getMinorCategory() {
        return new FevString(layoutID);
    }
    
    @Override
    public FevString getTargetText() {
        // Fetched from the dictionary manager on every call with nothing cached here, so a script
        // stored in the dictionary shows up on the next read.
        return FevLayoutScriptManager.getDictionaryManger().getLayoutScript(this.dictionary, this.layoutID);
    }
    
    @Override
    public FevString getSourceText() {
        // The source side always reads the default dictionary's script for this layout ID,
        // whatever the target dictionary is.
        FevDictionary englishDictionary = FevLayoutScriptManager.getDictionaryManger().getDefaultDictionary(); // english
        return FevLayoutScriptManager.getDictionaryManger().getLayoutScript(englishDictionary,this.layoutID);       
    }
    
    @Override
    public void setTranslatedText(FevString translatedText) {
        this.dictionary.replaceLayoutScript(translatedText);
    }
    
    /**
     * Gets the translated text from Google for the supplied layout text.
     *
     * @return the translated text
     */
    public FevString getTranslatedTextFromGoogle(FevString layoutTextToBeTranslated) {
        // Delegates to the inherited layout-specific helper; the text to translate comes from the
        // argument, not from this item.
        return getTranslatedLayoutTextFromGoogle(layoutTextToBeTranslated);
    }
       
    private FevString getSourceLayoutText() {
        FevDictionary englishDictionary = FevLayoutScriptManager.getDictionaryManger().getDictionaryByLanguage(getSourceLanguage());
        return FevLayoutScriptManager.getDictionaryManger().getLayoutScript(englishDictionary,this.layoutID);        
    }
    
    @Override
    public void lockTranslatedText(boolean lock) {
        // The lock flag is kept per layout ID inside the held dictionary, and
        // isTranslatedTextLocked reads the same flag back.
        dictionary.lockLayoutScript(layoutID, lock);
    }
    
    @Override
    public boolean isTranslatedTextLocked() {
        return this.dictionary.isLayoutScriptLocked(layoutID);
    }
    
    @Override
    public FevMultiLineTextEditSpec getSourceEditSpec() {
        // Source and target use identical spec values, so both panes wrap text at the same pixel
        // width when the attributed text is built.
        return new FevMultiLineTextEditSpec(100, 30, true);
    }
    
    @Override
    public FevMultiLineTextEditSpec getTargetEditSpec() {
        return new FevMultiLineTextEditSpec(100, 30, true);
    }

    @Override
    public FevEditingMessages handleStateEventAttributedTextChange(FevParseContext parseContext,
    FevDINoteDataEntryState noteDataEntryStateObject, FevStatefulAttributedText statefulAttributedText) {
        String stateID = noteDataEntryStateObject.getID();
        // State IDs are matched case-insensitively. The target edit state is stored before the
        // text is applied, so a later request for target text pairs the new text with it.
        if (stateID.equalsIgnoreCase("targetText")) {
            FevString text = statefulAttributedText.getAttributedText().getText();
            FevMultiLineTextFieldEditState multiLineTextFieldEditState = statefulAttributedText.getEditState();            
            this.setTargetFieldEditState(multiLineTextFieldEditState); // save the edit state on this object so it will be restored on next visit
            this.setTranslatedTextAndRelayoutTranslationPane(text);
       } else if (stateID.equalsIgnoreCase("sourceText")) {
            // do nothing.. source is not being edited
        } else {
            // Any other state ID is reported through Log.fatal; every branch that completes
            // returns NO_MESSAGE.
            Log.fatal("Unknown stateID: %s", stateID);
        }
        return FevEditingMessages.NO_MESSAGE; 
    }
    
    @Override
    public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext,
    String stateID) {
        // This item serves only attributed text, so a request for plain stateful text is reported
        // through Log.fatal and answered with null.
        Log.fatal("getStatefulTextFromLayoutableObject should not be called on %s", this.getClassName());
        return null;
    }

    @Override
    public FevStatefulAttributedText getStatefulAttributedTextFromLayoutableObject(
    FevParseContext parseContext, String stateID) {
        if (stateID.equalsIgnoreCase("sourceText")) {
            // Each call builds a new attributed text from the current source text, the item's font
            // and the spec's pixel width, paired with the stored source edit state and the same
            // spec.
            return new FevStatefulAttributedText(
            new FevAttributedText(getSourceText(), getTextFont(), getSourceEditSpec().getWidthInPixels()),
            getSourceFieldEditState(), 
            getSourceEditSpec() 
            );       
        } else if (stateID.equalsIgnoreCase("targetText")) {
            return new FevStatefulAttributedText(
            new FevAttributedText(getTargetText(), getTextFont(), getTargetEditSpec().getWidthInPixels()),
            getTargetFieldEditState(), 
            getTargetEditSpec() 
            );                   
        } else {
            // An unknown state ID is reported and yields null, so the caller receives no stateful
            // text for it.
            Log.fatal("Unknown stateID: %s", stateID);
            return null;
        }
    }
}
