/*
 * Exposes one message of a dictionary, addressed by a combined "layout.message" key, as a
 * translation item. The key is split at its first period whenever the layout ID or the message ID
 * is needed, and that pair keys every read, write and lock call. Target text comes from the held
 * dictionary and source text from the manager's default dictionary, both without substitutions.
 * Target edits from the pane are stored with their edit state and passed to the base class for
 * relayout. getStatefulAttributedTextFromLayoutableObject builds display text for either side on
 * request.
 */
package com.lanrevel.fevgdi.translation.dictionary;

import com.lanrevel.fev.editor.editspec.ancillary.FevMultiLineTextEditSpec;
import com.lanrevel.fev.editor.editstate.FevMultiLineTextFieldEditState;
import com.lanrevel.fev.editor.stateful.FevAttributedText;
import com.lanrevel.fev.editor.stateful.FevStatefulAttributedText;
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

public class FevDictionaryMessageTranslatableItem  extends FevNoteTranslatableItem {

    private FevDictionary dictionary;
    /**
     * Grouping label returned as the minor category; it is kept separate from the message key.
     */
    private String minorCategory;
    private String messageIDCombination; //  layoutID.messageID
    
    public FevDictionaryMessageTranslatableItem(FevDictionary dictionary, String minorCategory, String messageIDCombination, FevTranslationPane translationPane) {
        super(translationPane);
        this.dictionary = dictionary;
        this.minorCategory = minorCategory;
        this.messageIDCombination = messageIDCombination;
    }

    
    // --- outside interface of FevTranslatableItem concrete base class methods ---

    @Override
    public FevString getName() {
        return new FevString(messageIDCombination);
    }
    @Override
    public FevString getDescription() {
        return new FevString("This translatable item is for a message in the dictionary.");
    }

    @Override
    public FevString getMajorCategory() {
        return FevDictionaryManager.DICTIONARY_MAJOR_CATEGORY_MESAGES;
    }
    @Override
    public FevString getMinorCategory() {
        return new FevString(minorCategory);
    }
    
    public String getMessageLayoutID() {
        // parse into the two parts
        int periodIndex = messageIDCombination.indexOf('.');
        return messageIDCombination.substring(0, periodIndex);
    }
    
    public String getMessageIDInLayout() {
        // parse into the two parts
        int periodIndex = messageIDCombination.indexOf('.');
        return messageIDCombination.substring(periodIndex+1);
    }
    
    @Override
    public FevString getTargetText() {
        // Read through the manager on every call with nothing cached, using the split IDs against
        // the held dictionary.
        return FevLayoutScriptManager.getDictionaryManger().getPossiblyNullMessageTextWithoutSubstitutions(this.dictionary, getMessageLayoutID(), getMessageIDInLayout());
    }
    
    @Override
    public FevString getSourceText() {
        // The source always reads the default dictionary with the same key pair, whatever the
        // target dictionary is.
        FevDictionary defaultDictionary = FevLayoutScriptManager.getDictionaryManger().getDefaultDictionary(); // english
        return FevLayoutScriptManager.getDictionaryManger().getPossiblyNullMessageTextWithoutSubstitutions(defaultDictionary, getMessageLayoutID(), getMessageIDInLayout());       
    }

    @Override
    public FevMultiLineTextEditSpec getSourceEditSpec() {
        // Source and target use identical spec values, so both panes wrap at the same pixel width.
        return new FevMultiLineTextEditSpec(100, 20, true);
    }
    
    @Override
    public FevMultiLineTextEditSpec getTargetEditSpec() {
        return new FevMultiLineTextEditSpec(100, 20, true);
    }
    
    @Override
    public FevEditingMessages handleStateEventAttributedTextChange(FevParseContext parseContext,
    FevDINoteDataEntryState noteDataEntryStateObject, FevStatefulAttributedText statefulAttributedText) {
        String stateID = noteDataEntryStateObject.getID();
        // State IDs are matched case-insensitively and source edits are ignored. For the target,
        // the edit state is stored before the text goes to the base class for relayout.
        if (stateID.equalsIgnoreCase("sourceText")) {
            // do nothing -- cannot edit on source side
       } else if (stateID.equalsIgnoreCase("targetText")) {
            FevMultiLineTextFieldEditState multiLineTextFieldEditState = statefulAttributedText.getEditState();            
            this.setTargetFieldEditState(multiLineTextFieldEditState); // save the edit state on this object so it will be restored on next visit
            FevString text = statefulAttributedText.getAttributedText().getText();
            this.setTranslatedTextAndRelayoutTranslationPane(text);
        } else {
            // Any other state ID is reported through Log.fatal; the method still returns
            // NO_MESSAGE.
            Log.fatal("Unknown stateID: %s", stateID);
        }
        return FevEditingMessages.NO_MESSAGE; 
    }
    
    @Override
    public void setTranslatedText(FevString translatedText) {
        // Write and lock calls split the key again each time and use the same layout/message pair
        // as the reads.
        this.dictionary.replaceMessageScript(getMessageLayoutID(), getMessageIDInLayout(), translatedText);
    }
    
    @Override
    public void lockTranslatedText(boolean lock) {
        this.dictionary.lockMessageScript(getMessageLayoutID(), getMessageIDInLayout(), lock);
    }
    
    @Override
    public boolean isTranslatedTextLocked() {
        return this.dictionary.isMessageLocked(getMessageLayoutID(), getMessageIDInLayout());
    }


    
    @Override
    public FevStatefulAttributedText getStatefulAttributedTextFromLayoutableObject(
    FevParseContext parseContext, String stateID) {
        if (stateID.equalsIgnoreCase("sourceText")) {
            // Each call builds a new attributed text from the current source text, font and spec
            // width, paired with the stored source edit state.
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
            // An unknown state ID is reported and yields null.
            Log.fatal("Unknown stateID: %s", stateID);
            return null;
        }
    }
}
