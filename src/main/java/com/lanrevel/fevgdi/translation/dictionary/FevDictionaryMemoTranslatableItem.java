/*
 * Presents one memo from a dictionary as a translation item whose visible text is the memo layout
 * with its wrapping layout elements cut off. The target is read from the held dictionary and the
 * source from the dictionary for getSourceLanguage, and both pass through
 * stripTextOfPrefixAndSuffix before display. Writing reverses this: setTranslatedText rebuilds a
 * full memo by putting the source memo's prefix and suffix around the translated text before
 * storing it. Edits arrive through handleStateEventAttributedTextChange for the "targetText"
 * state, and the pane pulls display text by state ID from
 * getStatefulAttributedTextFromLayoutableObject.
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
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevDictionaryMemoTranslatableItem  extends FevNoteTranslatableItem {

    /**
     * Target dictionary: memo reads, replacement and lock flags all act on this object.
     */
    private FevDictionary dictionary;
    private String memoID;
    
    public FevDictionaryMemoTranslatableItem(FevDictionary dictionary, String memoID, FevTranslationPane translationPane) {
        super(translationPane);
        this.dictionary = dictionary;
        this.memoID = memoID;
    }

    
    // --- outside interface of FevTranslatableItem concrete base class methods ---

    @Override
    public FevString getName() {
        return new FevString(this.memoID);
    }
    @Override
    public FevString getDescription() {
        return new FevString("This translatable item is for a memo in the dictionary.");
    }

    @Override
    public FevString getMajorCategory() {
        return FevDictionaryManager.DICTIONARY_MAJOR_CATEGORY_MEMOS;
    }
    @Override
    public FevString getMinorCategory() {
        return new FevString(memoID);
    }
    
    public boolean isNote() {
        return true;
    }
    
    @Override
    public FevString getTargetText() {
        // The stored memo includes its surrounding layout elements; only the inner text is
        // returned for editing.
        FevString memoLayoutText = 
        FevLayoutScriptManager.getDictionaryManger().getMemoLayout(this.dictionary, this.memoID);
        return stripTextOfPrefixAndSuffix(memoLayoutText);
    }
    
    @Override
    public void lockTranslatedText(boolean lock) {
        dictionary.lockMemoScript(memoID,lock);
    }
    
    @Override
    public boolean isTranslatedTextLocked() {
        return this.dictionary.isMemoLocked(memoID);
    }
    
    private FevString stripTextOfPrefixAndSuffix(FevString memoLayoutText) {
        FevPair<Integer,Integer> pair = getPrefixAndSuffixLength(memoLayoutText);
        // Keeps the text after index prefixLength and then drops suffixLength characters from the
        // end. Example: text of length 50, third boundary ending at 12, third-from-last starting
        // at 40: the prefix is 12 and the suffix 10, substring(13) leaves 37 characters, and
        // cutting 10 keeps original indices 13 through 39.
        FevString strippedMemoLayoutText = memoLayoutText.substring(pair.getFirst()+1);
        strippedMemoLayoutText = strippedMemoLayoutText.substring(0, strippedMemoLayoutText.length() - pair.getSecond());
        return strippedMemoLayoutText;
    }
    
    private FevPair<Integer,Integer> getPrefixAndSuffixLength(FevString text) {
        ArrayList<FevPair<Integer,Integer>> boundaries =  text.getLayoutStateAndProxyBoundaries();
        // The prefix is taken from the third boundary pair and the suffix from the
        // third-from-last, so at least six pairs are expected; fewer is reported through
        // Log.fatal.
        if (boundaries.size() < 6) {
            Log.fatal("Expecting at least 6 layout elements in memo text: %s",text);
        }
        // The prefix length is the second value of the third boundary pair, and callers add 1 when
        // cutting. The suffix length counts the characters from the start of the third-from-last
        // pair to the end of the text.
        int prefixLength = boundaries.get(2).getSecond();
        int suffixLength = text.length() - boundaries.get(boundaries.size() - 3).getFirst();
        return new FevPair<Integer,Integer>(prefixLength, suffixLength);
    }
    
    @Override
    public FevString getSourceText() {
        return stripTextOfPrefixAndSuffix(getSourceMemoLayoutText());
    }
    
    private FevString getSourceMemoLayoutText() {
        // The source memo comes from the dictionary for getSourceLanguage; getSourceText and
        // setTranslatedText both read it here.
        FevDictionary englishDictionary = FevLayoutScriptManager.getDictionaryManger().getDictionaryByLanguage(getSourceLanguage());
        return FevLayoutScriptManager.getDictionaryManger().getMemoLayout(englishDictionary, this.memoID);
    }
    
    @Override
    public void setTranslatedText(FevString translatedText) {
        // add the memo prefix & suffix from the source text
        FevString memoLayoutText = getSourceMemoLayoutText();
        // Prefix and suffix are measured on the source memo, so the stored translation always
        // takes its wrapper from the source and not from the existing target memo.
        FevPair<Integer,Integer> pair = getPrefixAndSuffixLength(memoLayoutText);
        // Joins source characters 0 through prefixLength, the translated text, and the source's
        // tail selected by the negated suffix length.
        FevString expandedTranslatedText =
        memoLayoutText.substring(0,pair.getFirst()+1).
        concat(translatedText).
        concat(memoLayoutText.substring(-pair.getSecond()));
        this.dictionary.replaceMemoScript(expandedTranslatedText);
    }
    
    @Override
    public FevMultiLineTextEditSpec getSourceEditSpec() {
        // Source and target share one spec, so both sides wrap at the same pixel width.
        return new FevMultiLineTextEditSpec(100, 40, true);
    }
    
    @Override
    public FevMultiLineTextEditSpec getTargetEditSpec() {
        return new FevMultiLineTextEditSpec(100, 40, true);
    }

    @Override
    public FevEditingMessages handleStateEventAttributedTextChange(FevParseContext parseContext,
    FevDINoteDataEntryState noteDataEntryStateObject, FevStatefulAttributedText statefulAttributedText) {
        String stateID = noteDataEntryStateObject.getID();
        // Edits on the source side are ignored. For the target, the edit state is stored first and
        // the stripped inner text is then handed to the base class.
        if (stateID.equalsIgnoreCase("sourceText")) {
            // do nothing -- cannot edit on source side
       } else if (stateID.equalsIgnoreCase("targetText")) {
            FevMultiLineTextFieldEditState multiLineTextFieldEditState = statefulAttributedText.getEditState();            
            this.setTargetFieldEditState(multiLineTextFieldEditState); // save the edit state on this object so it will be restored on next visit
            FevString text = statefulAttributedText.getAttributedText().getText();
            this.setTranslatedTextAndRelayoutTranslationPane(text);
        } else {
            // Any other state ID is reported through Log.fatal, and the method still returns
            // NO_MESSAGE.
            Log.fatal("Unknown stateID: %s", stateID);
        }
        return FevEditingMessages.NO_MESSAGE; 
    }
    
    @Override
    public FevStatefulAttributedText getStatefulAttributedTextFromLayoutableObject(
    FevParseContext parseContext, String stateID) {
        if (stateID.equalsIgnoreCase("sourceText")) {
            // Each call strips a freshly read memo, so the displayed text reflects the
            // dictionary's current content.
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
            // An unknown state ID is reported and answered with null.
            Log.fatal("Unknown stateID: %s", stateID);
            return null;
        }
    }
}
