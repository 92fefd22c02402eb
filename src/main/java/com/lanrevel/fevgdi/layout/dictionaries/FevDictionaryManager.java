/*
 * Keeps the program's dictionaries in one ordered list and tracks which is active by index. Index
 * 0 holds a built-in English dictionary, index 1 a second built-in dictionary used as the default,
 * and indices from 2 hold file dictionaries taken from the local main or added later. Message,
 * layout-script and memo lookups go to the active dictionary. Message layouts that the default
 * dictionary flags as no-translate are always read from the default. reloadDictionaries trims the
 * list back to the two built-ins, appends the local file dictionaries, and reselects the locale
 * that was active before, falling back to index 1. The remaining helpers fill proxy tags in
 * message text from a layoutable parent or a value map.
 */
package com.lanrevel.fevgdi.layout.dictionaries;

import com.lanrevel.fevgdi.layout.layoutable.FevLayoutable;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class FevDictionaryManager extends FevObject {
	private ArrayList<FevDictionary> dictionaries;
	/**
	 * Index into dictionaries. Values 0 and 1 point at the built-ins and 2 upward at file
	 * dictionaries; every lookup of the active dictionary goes through it.
	 */
	private int currentActiveDictionaryIndex;
	/**
	 * Set from loadOtherDictionaries and by addDictionary; isMultiLingual is its only reader.
	 */
	private boolean hasOtherDictionaries = false;

//	internal constants 
	static public FevString DICTIONARY_MAJOR_CATEGORY_MEMOS = new FevString("MAJOR_CATEGORY_MEMOS");
	static public FevString DICTIONARY_MAJOR_CATEGORY_MESAGES = new FevString("MAJOR_CATEGORY_MESSAGES");
	static public FevString DICTIONARY_MAJOR_CATEGORY_LAYOUTS = new FevString("MAJOR_CATEGORY_LAYOUTS");

	//	CONSTRUCTORS
	public FevDictionaryManager() {
		initialize();
	}

//	INITIALIZATION
	private void initialize() {
		// The order of the two adds below fixes the index layout that the rest of the class
		// hard-codes: English at 0, default at 1.
		dictionaries = new ArrayList<FevDictionary>();

		// English dictionary...
		FevDictionary defaultEnglishDictionary = new FevDefaultEnglishDictionary();
		defaultEnglishDictionary.setTranslatable(false);        // English is not translatable
		dictionaries.add(defaultEnglishDictionary);

		// Dictionary 2...
		FevDictionary dictionary2 = new FevDictionary2();
		dictionary2.setTranslatable(false);
		ArrayList<FevDictionary> dictionary2OverrideHierarchy = new ArrayList<FevDictionary>();
		// The default dictionary gets the English dictionary as its only override-hierarchy entry.
		dictionary2OverrideHierarchy.add(defaultEnglishDictionary);
		dictionary2.setOverrideHierarchy(dictionary2OverrideHierarchy);
		dictionaries.add(dictionary2);

		currentActiveDictionaryIndex = 1;    // set this so that reloadDictionaries() has something valid to use
	}

	/**
	 * The locale is saved before trimming because the active dictionary may be one of the removed
	 * file dictionaries.
	 */
	public void reloadDictionaries() {
		FevLocale currentLocale = getCurrentlyActiveLocale();

		// Walks down from the end so each removal leaves the lower indices unchanged; with size 5
		// it removes 4, 3 and 2, and with size 2 it removes nothing.
		for (int dictionaryIndex = dictionaries.size() - 1; dictionaryIndex > 1; dictionaryIndex--) {        // skip the static dictionaries
			dictionaries.remove(dictionaryIndex);
		}

		loadOtherDictionaries();
		// If no remaining dictionary has this ID, setCurrentDictionary logs it and stays on index
		// 1, which loadOtherDictionaries has just set.
		FevDictionaryID dictionaryID = new FevDictionaryID(currentLocale);
		setCurrentDictionary(dictionaryID);
	}

	public void loadOtherDictionaries() {
		ArrayList<FevFileDictionary> localDictionaries = FevLocalMain.getLocalMain().getDictionaries();

		// A single hierarchy list holding both built-ins is built here, and that same list
		// instance is passed to every loaded file dictionary.
		ArrayList<FevDictionary> fileDictionaryOverrideHierarchy = new ArrayList<FevDictionary>();
		fileDictionaryOverrideHierarchy.add(dictionaries.get(0));
		fileDictionaryOverrideHierarchy.add(dictionaries.get(1));

		for (FevFileDictionary dictionary : localDictionaries) {
			dictionary.setOverrideHierarchy(fileDictionaryOverrideHierarchy);
		}

		dictionaries.addAll(localDictionaries);

		hasOtherDictionaries = localDictionaries.size() > 0;

		FevLocale persistedLocale = null; // persisting is disabled, so this always starts with the default dictionary

		if (persistedLocale == null) {
			currentActiveDictionaryIndex = 1;        // set the currently active dictionary to dictionary2, the default dictionary
		} else {
			currentActiveDictionaryIndex = -1;
			for (int dictionaryIndex = 2; dictionaryIndex < dictionaries.size(); dictionaryIndex++) {
				FevDictionary dictionary = dictionaries.get(dictionaryIndex);
				if (dictionary.getLanguage().equals(persistedLocale.getLanguage())) {
					currentActiveDictionaryIndex = dictionaryIndex;
				}
			}
			if (currentActiveDictionaryIndex == -1) {
				currentActiveDictionaryIndex = 1;
			}
		}
	}

	public boolean isMultiLingual() {
		//# Check that there are actually other loaded dictionaries.
		return hasOtherDictionaries;
	}

	/**
	 * Builds a new list of the entries from index 2 onward, so changes to the result leave the
	 * manager's list as it was; it is empty when only the built-ins exist.
	 */
	public ArrayList<FevDictionary> getOtherDictionaries() {
		ArrayList<FevDictionary> ret = new ArrayList<FevDictionary>();

		for (int dictionaryIndex = 2; dictionaryIndex < dictionaries.size(); dictionaryIndex++) {
			ret.add(dictionaries.get(dictionaryIndex));
		}

		return ret;
	}

	/**
	 * The default is index 1, not the English dictionary at 0.
	 */
	public FevDictionary getDefaultDictionary() {
		return dictionaries.get(1);
	}

	public FevLocale getCurrentlyActiveLocale() {
		// Reads through currentActiveDictionaryIndex, so that index must be in range before this
		// is called.
		return getCurrentActiveDictionary().getDictionaryID().getLocale();
	}

	public FevDictionary getCurrentActiveDictionary() {
		return dictionaries.get(currentActiveDictionaryIndex);
	}

	public int getCurrentActiveDictionaryIndex() {
		return currentActiveDictionaryIndex;
	}

	public int getNumberDictionaries() {
		return dictionaries.size();
	}

	public FevDictionary getDictionaryByIndex(int dictionaryIndex) {
		return dictionaries.get(dictionaryIndex);
	}

	/**
	 * Returns the first dictionary in list order whose ID is equal; when none match, it logs
	 * fatally and returns null if execution continues.
	 */
	public FevDictionary getDictionaryByID(FevDictionaryID dictionaryID) {
		for (FevDictionary dictionary : dictionaries) {

			if (dictionary.getDictionaryID().equals(dictionaryID)) {
				return dictionary;
			}
		}
		Log.fatal("Dictionary ID not found: %s", dictionaryID);
		return null;
	}

	public FevDictionary getDictionaryByLanguage(String language) {
		// The code "en" maps to the default dictionary at index 1, not to index 0, and skips the
		// ID search.
		if (language.equals("en")) {
			return getDefaultDictionary();
		}

		FevLocale locale = FevLocale.getLocaleForLanguage(language);
		FevDictionaryID dictionaryID = new FevDictionaryID(locale);
		return getDictionaryByID(dictionaryID);
	}

	/**
	 * Takes the first language match from index 0, so the English dictionary wins over later
	 * dictionaries with the same language. Unlike the ID overload, it does not pass the new locale
	 * to the office object.
	 */
	public void setCurrentDictionary(String language) {
		for (int dictionaryIndex = 0; dictionaryIndex < dictionaries.size(); dictionaryIndex++) {
			FevDictionary dictionary = dictionaries.get(dictionaryIndex);
			if (dictionary.getLanguage().equals(language)) {
				currentActiveDictionaryIndex = dictionaryIndex;
				return;
			}
		}
		Log.fatal("Attempt to set current dictionary to a language with no dictionary: %s", language);
	}

	/**
	 * Scans the whole list, so if several dictionaries match, the last match becomes active. A
	 * missing ID is logged as non-fatal and falls back to index 1.
	 */
	public void setCurrentDictionary(FevDictionaryID dictionaryID) {
		boolean found = false;
		// Iterates dictionary list and finds the locale required
		for (int dictionaryIndex = 0; dictionaryIndex < dictionaries.size(); dictionaryIndex++) {
			FevDictionary dictionary = dictionaries.get(dictionaryIndex);
			if (dictionary.getDictionaryID().equals(dictionaryID)) {
				// Reselecting the already active dictionary returns here, which also skips the
				// office locale update below.
				if (currentActiveDictionaryIndex == dictionaryIndex) {
					return;
				}//this means same selection again
				currentActiveDictionaryIndex = dictionaryIndex;
				found = true;
			}
		}

		if (!found) {
			Log.infoBad("Attempt to set current dictionary to one that doesn't exist: %s", dictionaryID);
			// Already on the default with nothing found, so there is no change to announce.
			if (currentActiveDictionaryIndex == 1) {
				return;
			}//already on the default dictionary
			currentActiveDictionaryIndex = 1;    // the index of the default dictionary
		}

		// Reached only when the active index actually changed, either to a match or to the
		// fallback.
		FevLocale currentlyActiveLocale = getCurrentlyActiveLocale();
		FevLocalMain.getLocalMain().getFevOffice().setCurrentLocale(currentlyActiveLocale);
	}

	public void replaceCurrentDictionary(FevDictionary replacingDictionary) {
		// Overwrites the active slot in place. No override hierarchy is set on the replacement
		// here.
		dictionaries.set(currentActiveDictionaryIndex, replacingDictionary);
	}

	public void addDictionary(FevFileDictionary dictionary) {
		dictionaries.add(dictionary);
		// Built after the add; the new entry goes to the end, so indices 0 and 1 still point at
		// the built-ins. Each call makes a new hierarchy list.
		ArrayList<FevDictionary> fileDictionaryOverrideHierarchy = new ArrayList<FevDictionary>();
		fileDictionaryOverrideHierarchy.add(dictionaries.get(0));
		fileDictionaryOverrideHierarchy.add(dictionaries.get(1));
		hasOtherDictionaries = true;
		dictionary.setOverrideHierarchy(fileDictionaryOverrideHierarchy);
	}

	public FevFileDictionary createDictionary(FevLocale locale) {
		FevFileDictionary newDictionary = new FevFileDictionary(locale);
		addDictionary(newDictionary);
		return newDictionary;
	}

	/**
	 * Always reads the default dictionary, whatever dictionary is active.
	 */
	public FevString getInternalMessageText(String messageLayoutID, String messageID) {
		return getPossiblyNullMessageText(getDefaultDictionary(), messageLayoutID, messageID);
	}

	//TODO test all possibility
	public FevString getMessageText(String messageLayoutID, String messageID) {
		// The dictionary-level call below already logs a missing text fatally, so a null here is
		// reported a second time.
		FevString ret = getPossiblyNullMessageText(messageLayoutID, messageID);

		if (ret == null)
			Log.fatal("Cannot find internal message text. LayoutID: %s MessageID:%s", messageLayoutID, messageID);

		return ret;
	}

	//TODO test all possibility
	public FevString getPossiblyNullMessageText(String messageLayoutID, String messageID) {
		// The index check comes first, so the no-translate lookup runs only when a non-default
		// dictionary is active.
		if (currentActiveDictionaryIndex == 1)//the default dictionary is active
			return getPossiblyNullMessageText(getDefaultDictionary(), messageLayoutID, messageID);

		// The no-translate flag is read from the default dictionary only, never from the active
		// one.
		boolean noTranslate = getDefaultDictionary().isMessageLayoutFlaggedAsNoTranslate(messageLayoutID);

		if (noTranslate) {
			return getPossiblyNullMessageText(getDefaultDictionary(), messageLayoutID, messageID);
		}

		return getPossiblyNullMessageText(getCurrentActiveDictionary(), messageLayoutID, messageID);
	}

	public FevString getPossiblyNullMessageText(FevDictionary dictionary, String messageLayoutID, String messageID) {
		FevString ret = dictionary.getMessageText(messageLayoutID, messageID);

		if (ret == null) {
			Log.fatal("Couldn't find message text for layout: %s %s", messageLayoutID, messageID);
			return null;
		}

		return ret;
	}

	/**
	 * Same null handling as the overload above, but it reads the text without proxy substitutions.
	 */
	public FevString getPossiblyNullMessageTextWithoutSubstitutions(FevDictionary dictionary, String messageLayoutID, String messageID) {
		FevString ret = dictionary.getMessageTextWithoutProxySubstitutions(messageLayoutID, messageID);

		if (ret == null) {
			Log.fatal("Couldn't find message text for layout: %s %s", messageLayoutID, messageID);
			return null;
		}

		return ret;
	}

	/**
	 * The proxies are collected once from the fetched text, and each replace yields new text; for
	 * example, "A~COLON~B" becomes "A:B". Without a parent, proxies other than colon and semicolon
	 * stay in the text as they are.
	 */
	public FevString getMessageTextWithProxiesReplaced(String messageLayoutID, String messageID, FevLayoutable layoutableParent) {
		FevString text = getMessageText(messageLayoutID, messageID);
		ArrayList<FevString> proxies = text.getProxies();

		//**
		//* Does manual substitution for COLON and SEMICOLON proxies,
		//* other proxies are resolved through the layoutable parent

		for (FevString proxy : proxies) {

			if (proxy.equals("~COLON~")) {
				text = text.replace(proxy, new FevString(":"));
				continue;
			} else if (proxy.equals("~SEMICOLON~")) {
				text = text.replace(proxy, new FevString(";"));
				continue;
			}

			if (layoutableParent == null)//no layoutable to resolve the proxy
				continue;

			// A new parse context over the local main's database state is made for each proxy
			// resolved through the parent.
			FevParseContext context = new FevParseContext(FevLocalMain.getLocalMain().getDBState());
			FevString result = layoutableParent.getProxyFromLayoutableObject(context, proxy.toString());
			text = text.replace(proxy, result);
		}

		return text;
	}

	public FevString getMessageTextWithProxiesReplacedImmediately(String messageLayoutID, String messageID, HashMap<FevString, FevString> valueMap) {

		FevString text = getMessageText(messageLayoutID, messageID);
		return getTextWithProxiesReplacedImmediately(text, valueMap);
	}

	/**
	 * Only ~COLON~ is replaced by hand here; ~SEMICOLON~ goes through the map like any other tag.
	 * A tag with no map entry becomes "<UNKNOWN - tag>", so every proxy returned by getProxies is
	 * replaced.
	 */
	public FevString getTextWithProxiesReplacedImmediately(FevString text, HashMap<FevString, FevString> valueMap) {
		ArrayList<FevString> proxies = text.getProxies();

		for (FevString proxyTag : proxies) {

			if (proxyTag.equals("~COLON~"))
			{
				text = text.replace(proxyTag, new FevString(":"));
				continue;
			}

			FevString result = valueMap.get(proxyTag);

			if (result == null) {
				result = FevString.format("<UNKNOWN - %s>", proxyTag);
			}

			text = text.replace(proxyTag, result);

		}

		return text;
	}

	/**
	 * Unlike message lookups, layout scripts and memo layouts (below) take no account of the
	 * no-translate flag and read the active dictionary directly.
	 */
	public FevString getLayoutScript(String layoutID) {
		return getLayoutScript(getCurrentActiveDictionary(), layoutID);
	}

	public FevString getLayoutScript(FevDictionary dictionary, String layoutID) {
		FevString ret = dictionary.getLayoutScript(layoutID);

		if (ret == null)
			Log.fatal("Cannot find layout script. Layout ID: %s", layoutID);

		return ret;
	}

	public FevString getMemoLayout(String memoLayoutName) {
		return getMemoLayout(getCurrentActiveDictionary(), memoLayoutName);
	}

	public FevString getMemoLayout(FevDictionary dictionary, String memoLayoutName) {
		FevString ret = dictionary.getMemoLayout(memoLayoutName);

		if (ret == null)
			Log.fatal("Cannot find memo layout. Memo layout name: %s", memoLayoutName);

		return ret;
	}
}
