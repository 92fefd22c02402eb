package com.lanrevel.fevgdi.layout;

import com.lanrevel.fevgdi.layout.dictionaries.FevDictionaryManager;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutable;
import com.lanrevel.text.FevString;

import java.util.HashMap;

/**
 * Gives static access to layout scripts and message texts through a
 * shared dictionary manager.
 */
public class FevLayoutScriptManager {
	
	/**
	 * One static dictionary manager is shared by every caller. Every method in this class
	 * delegates to it, so results and null handling are whatever that manager gives.
	 */
	private static final FevDictionaryManager dictionaryManger = new FevDictionaryManager();	
	
	/**
	 * Gives you access to all the dictionaries managed by this 
	 * layout script manager
	 */
	public static FevDictionaryManager getDictionaryManger() {
		
		return dictionaryManger;
	}//====================================GETDICTIONARYMANGER
	
	/**
	 * Gives me a layout script for the requested layout, given the ID.
	 * 
	 * @param layoutID the ID id the layout script we want
	 * 
	 * @return the layout script as a FevString
	 */
	public static FevString getLayoutScript(String layoutID) {
		return dictionaryManger.getLayoutScript(layoutID);
	}//==========================================================GETLAYOUTSCRIPT
	
	/**
	 * Gets an internal message text for the FevGDI client engine.
	 * 
	 * @param messageLayoutID the ID of the messages layout
	 * 
	 * @param messageID the ID of the message
	 * 
	 * @return an internal message as a FevString
	 */
	public static FevString getInternalMessageText(String messageLayoutID, String messageID) {
		return dictionaryManger.getInternalMessageText(messageLayoutID, messageID);
	}//=================================================GETINTERNALMESSAGETEXT
	
	/**
	 * Gives me message text for a specific message given the messageID.
	 * 
	 * @param messageLayoutID the ID of the messages layout
	 * 
	 * @param messageID the ID of the message
	 * 
	 * @return the message text
	 */
	public static FevString getMessageText(String messageLayoutID, String messageID) {
		
		return dictionaryManger.getMessageText(messageLayoutID, messageID);
		
	}//=========================================================GETMESSAGETEXT
	
	/**
	 * Gets the message text for the messageLayoutID and the messageID
	 * with all proxies replaced
	 * 
	 * @param messageLayoutID the layout ID of the messages
	 * @param messageID the message ID
	 * @param layoutableParent the layoutable we're substituting for
	 * 
	 * @return the message text with proxies replaced
	 */
	public static FevString getMessageTextWithProxiesReplaced(String messageLayoutID, String messageID, FevLayoutable layoutableParent) {
		
		return dictionaryManger.getMessageTextWithProxiesReplaced(messageLayoutID, messageID, layoutableParent);
	}//=================================================GETMESSAGETEXTWITHPROXIESREPLACED
	
	/**
	 * Takes the substitutions as an explicit map from proxy to replacement text, rather than a
	 * layoutable parent.
	 */
	public static FevString getMessageTextWithProxiesReplacedImmediately(String messageLayoutID, String messageID, HashMap<FevString,FevString> proxyMap) {
		return dictionaryManger.getMessageTextWithProxiesReplacedImmediately(messageLayoutID, messageID, proxyMap);
	}//=================================================GETMESSAGETEXTWITHPROXIESREPLACEDIMMEDIATELY
	
	/**
	 * Same substitution as the map variant above, but applied to any text instead of a stored
	 * message.
	 */
	public static FevString getTextWithProxiesReplacedImmediately(FevString text, HashMap<FevString,FevString> proxyMap) {
		return dictionaryManger.getTextWithProxiesReplacedImmediately(text, proxyMap);
	}//=================================================GETTEXTWITHPROXIESREPLACEDIMMEDIATELY
	
	/**
	 * Gets a single memo layout given a memo layout name
	 * 
	 * @param memoLayoutName
	 * @return the memo layout
	 */
	public static FevString getMemoLayout(String memoLayoutName) {
		
		return dictionaryManger.getMemoLayout(memoLayoutName);
		
	}//=================================================GETMEMOLAYOUT
	
}
