/*
 * Describes a single-line free-text entry field of up to MAXIMUM_TEXT_LENGTH characters for the
 * editor framework. The mask is rebuilt on each call by repeating a message-text mask character to
 * the maximum length, and every mask position accepts data, so the mask sets only the field width.
 * The base class measures the pixel width against that mask. Extra punctuation is loaded from
 * message text once and cached in a shared static. Stream read and write are refused with a fatal
 * log.
 */
package com.lanrevel.fev.editor.editspec.fixed;

import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevTextEditSpec extends FevEditSpec implements FevStreamable {
	public final static FevTextEditSpec TEXT_EDIT_SPEC = new FevTextEditSpec();
	private static final byte CURRENT_TEXT_EDIT_SPEC_VERSION = 0;
	/**
	 * Filled lazily by getLegalPunctuationCharacters and shared by every instance; it stays null
	 * until the first call.
	 */
	public static FevChar[] LEGAL_TEXT_EXTRA_CHARACTERS; // Not final as it is generated dynamically
	/**
	 * Public and mutable: masks and display sizes read it on each call, so changing it alters the
	 * width of masks built afterward.
	 */
	public static int MAXIMUM_TEXT_LENGTH = 60;
	public static int MINIMUM_TEXT_LENGTH = 1;
	
	public FevTextEditSpec() {
		super(4003);
		setVersion(CURRENT_TEXT_EDIT_SPEC_VERSION);
	}

	public FevChar[] getLegalPunctuationCharacters() {
		// Only the first caller loads the message text; later calls return the cached array
		// without reloading it.
		if (LEGAL_TEXT_EXTRA_CHARACTERS == null) {
			FevString legalTextPunctuationCharactersString = FevLayoutScriptManager.getMessageText("EditSpecMessages", "LegalTextPunctuationCharacters");
			LEGAL_TEXT_EXTRA_CHARACTERS = legalTextPunctuationCharactersString.getCharArray();
		}
		return LEGAL_TEXT_EXTRA_CHARACTERS;
	}
	
	public FevDimension getDisplaySizeInCharacters() {
		// Width in characters equals the maximum text length, e.g. 60 columns by 1 row with the
		// default.
		return new FevDimension(MAXIMUM_TEXT_LENGTH, 1);
	}
	
	public boolean addLettersAndDigitsToLegalCharacters() {
		return true;
	}

	public int getMinimumNumberOfDataCharacters() {
		return MINIMUM_TEXT_LENGTH;
	}

	public FevDimension getMaximumDisplaySizeInPixels(FevFont font) {
		// Only the first mask is measured; getInternalMaskStrings returns a list with exactly one
		// entry.
		FevString internalMaskString = getInternalMaskStrings().get(0);
		return new FevDimension(FevEditSpec.getMaximumDisplayLengthOfStringsMatchingMask(internalMaskString, font), font.getHeight());
	}

	public ArrayList<FevString> getInternalMaskStrings() {
		// A fresh list is built on every call, so a caller that changes it does not affect other
		// callers.
		ArrayList<FevString> internalMaskStrings = new ArrayList<FevString>();
		FevChar internalMaskChar = FevLayoutScriptManager.getInternalMessageText("EditSpecMessages", "text mask character").charAt(0);
		// With the default length of 60, the mask is the mask character repeated 60 times.
		FevString internalMask = FevString.getCharRepetition(internalMaskChar, MAXIMUM_TEXT_LENGTH);
		internalMaskStrings.add(internalMask);
		return internalMaskStrings;
	}

	public ArrayList<FevString> getLocalizedMaskStrings() {
		ArrayList<FevString> internalMaskStrings = new ArrayList<FevString>();
		FevChar internalMaskChar = FevLayoutScriptManager.getMessageText("EditSpecMessages", "mixed case mask char").charAt(0);
		FevString internalMask = FevString.getCharRepetition(internalMaskChar, MAXIMUM_TEXT_LENGTH);
		internalMaskStrings.add(internalMask);
		return internalMaskStrings;
	}
	
	public boolean isInternalMaskCharData(FevChar testMaskChar) {
		// Every mask position accepts data, so the mask carries width but no fixed separator
		// characters.
		return true;
	}

	/**
	 * Both stream methods log fatally instead of writing or reading, because instances are not
	 * meant to be streamed.
	 */
	public void writeSpecializedData(FevOutputStream out) throws FevStreamException { Log.fatal("Label edit spec should not be serialized to a stream"); }
	public void readSpecializedData(FevInputStream in) throws FevStreamException { Log.fatal("Label edit spec should not be de-serialized from a stream"); }
	
}
