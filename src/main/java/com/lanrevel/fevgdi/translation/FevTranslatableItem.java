package com.lanrevel.fevgdi.translation;

import com.lanrevel.database.common.request.central.FevTranslationCentralRequest;
import com.lanrevel.database.local.assignment.FevMicroManagedAssignment;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.frame.FevOffice;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutAdapter;
import com.lanrevel.fevgdi.memo.FevLayoutMemo;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.FevPair;

import java.util.ArrayList;

/**
 * A Translatable represents one item that can be translated by a computer system,
 * for example, translating a status code to be in the users native language.
 */
public abstract class FevTranslatableItem extends FevLayoutAdapter {

	/**
	 * Set to the default font in the constructor; this class offers no setter.
	 */
	private FevFont textFont;
	
	// ===========================================================================================================================
	protected FevTranslationPane translationPane;

	// meta tag that can come back with the translated html and must be removed
	private static final String META_TAG = "<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">";

	private static final FevString TRANSLATION_ERROR_MEMO_TAG = new FevString("translationError");
	
	// ===========================================================================================================================
	public FevTranslatableItem(FevTranslationPane translationPane) {
		// The pane supplies both languages and the relayout, so every language lookup and relayout
		// goes through it.
		this.translationPane = translationPane;
		this.textFont = FevFont.getDefaultFont();
	}
	
	// ===========================================================================================================================
	// Provide text font to use for dynamic fonts displayed and edited that use text fonts
	public FevFont getTextFont() {
		return textFont;
	}
	// -----------------------------------------------------------------------------------------------------------------------
	// These methods must be provided by the subclasses
	
	public abstract FevString getMajorCategory();
	
	public abstract FevString getMinorCategory();
	
	public abstract FevString getName();
	
	public abstract FevString getDescription();
	
	public abstract FevString getSourceText();

	public abstract FevString getTargetText();
	
	public abstract void setTranslatedText(FevString translatedText);
	
	public abstract void lockTranslatedText(boolean lock);
	
	public abstract boolean isTranslatedTextLocked();
	// ===========================================================================================================================
	public boolean isSupportingLocking() {return true;} // this is the default.
	// ===========================================================================================================================
	public void setTranslatedTextAndRelayoutTranslationPane(FevString translatedText) {
		setTranslatedText(translatedText);
		// The text must be set before relayout, so the pane sizes itself to the new content.
		translationPane.relayoutParent();
	}
	// ===========================================================================================================================
	/**
	 * Returns the appropriate size for the editing panel.
	 */
	public abstract FevDimension getAppropriateSize();

	// ===========================================================================================================================
	/**
	 * Returns the source language
	 */
	public String getSourceLanguage() {
		return translationPane.getSourceLanguage();
	}

	// ===========================================================================================================================
	/**
	 * Returns the target language
	 */
	public String getTargetLanguage() { 
		return translationPane.getTargetLanguage(); 
	}
	// ===========================================================================================================================
	public abstract void handleGoogleTranslation();

	// ===========================================================================================================================
	public FevString getTranslatedLayoutTextFromGoogle(FevString layoutText) { 

		ArrayList<FevString> proxiesAndStates = new ArrayList<FevString>();

		// Percent signs are carried as ~PERCENT~ through the request and restored after
		// translation.
		layoutText = layoutText.replace(new FevString("%"), new FevString("~PERCENT~"));

		// Hide Proxies
		ArrayList<FevPair<Integer, Integer>> boundaries = layoutText.getLayoutStateAndProxyBoundaries();
		// Boundaries are walked from last to first so that rewriting one section does not shift
		// the indexes of those still to come. Each pair is inclusive: first 4 and second 9 cover 6
		// characters.
		for (int i = boundaries.size() - 1; i >= 0; i--) {
			FevPair<Integer, Integer> boundaryPair = boundaries.get(i);
			FevString proxyIdOrState =
					layoutText.substring(boundaryPair.getFirst(), boundaryPair.getSecond() + 1);
			proxiesAndStates.add(proxyIdOrState);
			layoutText = layoutText.removeSection(boundaryPair.getFirst(), (boundaryPair.getSecond() - boundaryPair.getFirst()) + 1);
			// The proxy or state text is wrapped in a translate="no" paragraph so the service
			// leaves it as is. The wrappers are stripped again after translation.
			layoutText = layoutText.insertString(FevString.format("<p translate=\"no\">%s</p>", proxyIdOrState), boundaryPair.getFirst());
		}

		// adjust \n, and escape the text for JSON (FevJSONStringValue escapes its quotes)
		layoutText = layoutText.replace(new FevString("\n"), new FevString("<br>"));
		layoutText = new FevString(layoutText.JSONEncode());

		// ask google to translate the data.
		FevString translatedText = getTranslatedHTMLTextFromGoogle(layoutText);
		// An empty result is returned at once, skipping all the clean-up below.
		if (translatedText.length() == 0)
			return translatedText;

		// Replace tildes with spaces outside the no translate paragraphs.
		translatedText = translatedText.replaceOutsideNoTranslateParagraphs(FevChar.TILDE, FevChar.SPACE);

		// Decode the HTML character references.
		translatedText = FevString.decodeHTMLCharacterReferences(translatedText);

		// Remove the meta tag and the no translate paragraph markers.
		int startMeta = translatedText.indexOf(META_TAG);
		// Only the first occurrence of the meta tag is removed.
		if (startMeta >= 0) {
			int endMeta = startMeta + META_TAG.length();
			translatedText = translatedText.removeSection(startMeta, endMeta - startMeta);
		}
		translatedText = translatedText.removeAll(new FevString("<p translate=\"no\">"));
		// Every closing paragraph tag is stripped, not only those added around proxies.
		translatedText = translatedText.removeAll(new FevString("</p>"));

		// Turn <br> back into line breaks.
		translatedText = translatedText.replace(new FevString("<br>"), new FevString("\n"));

		// Restore the percent signs.
		translatedText = translatedText.replace(new FevString("~PERCENT~"), new FevString("%"));

		// Escape colons outside proxies and layout.
		translatedText = translatedText.replaceOutSideProxiesAndLayout(FevChar.COLON, new FevString("~COLON~"));
		
	return translatedText;
	} 

	// ===========================================================================================================================
	public FevString getTranslatedHTMLTextFromGoogle(FevString textToBeTranslated) {
		// Blank input skips the request and returns EMPTY. Text with no letters is returned
		// unchanged, since nothing in it needs translating.
		if(textToBeTranslated.trim().length() == 0)
			return FevString.EMPTY;

		if(!textToBeTranslated.hasLetterCharacter())
			return textToBeTranslated;

		ArrayList<FevString> stringsToTranslate = new ArrayList<FevString>();
		stringsToTranslate.add(textToBeTranslated);
		FevPair<FevString, ArrayList<FevString>> translatedStringsPair = getTranslatedHTMLTextArrayFromGoogle(stringsToTranslate);
		// A non-empty first element is the error message. It is shown in a memo, one at a time, and
		// EMPTY is returned, so the texts stay as they were.
		if (translatedStringsPair.getFirst().length() > 0) {
			FevOffice office = FevLocalMain.getLocalMain().getFevOffice();
			if (office.findTaggedMemo(TRANSLATION_ERROR_MEMO_TAG) == null) {
				FevLayoutMemo memo = new FevLayoutMemo(translationPane, "referenceMustBeSet", false);
				memo.addLocalProxy("~reference exception text~", translatedStringsPair.getFirst());
				memo.doLayout();
				office.displayMemo(memo, 13, TRANSLATION_ERROR_MEMO_TAG);
			}
			return FevString.EMPTY;
		} else
			return translatedStringsPair.getSecond().get(0);

	} // getTranslatedHTMLTextFromGoogle

	// ===========================================================================================================================
	// enter with array of all layouts that need to get translated. 
	// return the error message, or an empty message and the list of all translated layouts.
	protected FevPair<FevString, ArrayList<FevString>> getTranslatedHTMLTextArrayFromGoogle(ArrayList<FevString> itemsToBeTranslated) {

		// The wait cursor is set before the try, and the finally restores the normal cursor on
		// every exit, including exceptions.
		FevLocalFrame.setWaitCursor();

		try {
			FevString jobDescription = FevString.format("Gets translated text from google ");
			FevMicroManagedAssignment assignment =
					new FevMicroManagedAssignment(FevLocalMain.getLocalMain().getDBVersion(), FevVemp.getRandomAssistant(), jobDescription);
			// The assignment is started before the request is handed to it and terminated before
			// the results are read.
			assignment.start();
			FevTranslationCentralRequest translationCentralRequest =
					new FevTranslationCentralRequest(itemsToBeTranslated, FevLocalMain.getLocalMain().getAccountName(), 
							getSourceLanguage(), getTargetLanguage(), null);
			assignment.assignRequest(translationCentralRequest);
			assignment.terminate();

			ArrayList<FevString> urlEncodedTranslations = translationCentralRequest.getTranslatedStrings();
			// Only return code -1 counts as failure. The error message comes back with an empty
			// list.
			if (translationCentralRequest.getOperationReturnCode() == -1)
				return new FevPair<FevString, ArrayList<FevString>>(
						translationCentralRequest.getErrorMessage(),
						new ArrayList<FevString>());

			// EMPTY in the first slot signals success to getTranslatedHTMLTextFromGoogle.
			return new FevPair<FevString, ArrayList<FevString>>(FevString.EMPTY,urlEncodedTranslations);
		}
		finally {
			FevLocalFrame.setNormalCursor();
		}
	} // getTranslatedHTMLTextArrayFromGoogle

	
} // FevTranslatableItem
