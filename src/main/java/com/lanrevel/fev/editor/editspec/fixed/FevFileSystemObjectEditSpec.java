/*
 * Edit spec for file-system object labels whose length is set per instance, 40 by default. Legal
 * punctuation comes from the localized label punctuation message with '*' removed, and letters and
 * digits are added. Mask strings repeat the "mixed case mask char" message maximumLabelLength
 * times, and the pixel size is measured from the first internal mask. Streaming is not supported:
 * both specialized stream hooks call Log.fatal.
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

/**
 * FevFileSystemObjectEditSpec
 *
 */
public class FevFileSystemObjectEditSpec extends FevEditSpec implements FevStreamable {

	private static final byte CURRENT_LABEL_EDIT_SPEC_VERSION = 0;
	
	/**
	 * Lazily filled on the first getLegalPunctuationCharacters call and then shared by every
	 * instance. It is separate from the field of the same name in FevLabelEditSpec, so the two
	 * caches hold different lists.
	 */
	static public FevChar[] LEGAL_LABEL_EXTRA_CHARACTERS = null;
	
	/**
	 * Builds a new instance on each call, using the default length MAXIMUM_LABEL_LENGTH.
	 */
	static public FevFileSystemObjectEditSpec getDefaultFileSystemObjectEditSpec() {
		return new FevFileSystemObjectEditSpec();
	} // end getDefaultFileSystemObjectEditSpec()
	
	public static int MAXIMUM_LABEL_LENGTH = 40;
	public static int MINIMUM_LABEL_LENGTH = 0;

	/**
	 * Drives the display width in characters, the mask length and so the pixel width. It is public
	 * and not final, so a later change also changes the masks built afterwards.
	 */
	public int maximumLabelLength = MAXIMUM_LABEL_LENGTH;
	
	public FevFileSystemObjectEditSpec() {
		super(4002);
		this.setVersion(CURRENT_LABEL_EDIT_SPEC_VERSION);
	} // end no-arg constructor

	/**
	 * A zero length is passed to Log.fatal with an empty message. Any other value, negative
	 * included, is stored as given.
	 */
	public FevFileSystemObjectEditSpec(int maximumLabelLength) {
		super(4002);
		this.setVersion(CURRENT_LABEL_EDIT_SPEC_VERSION);
		this.maximumLabelLength = maximumLabelLength;
		if (maximumLabelLength == 0) {
			Log.fatal("");
		} // end if
	} // end one-arg constructor
	
	public FevChar[] getLegalPunctuationCharacters() {
		if (LEGAL_LABEL_EXTRA_CHARACTERS == null) {
			FevString legalLabelPunctuationCharactersString = FevLayoutScriptManager.getMessageText("EditSpecMessages", "LegalLabelPunctuationCharacters");
			// Every '*' is stripped before the array is cached, so the cached list never offers
			// it. This is the only difference from FevLabelEditSpec's version.
			legalLabelPunctuationCharactersString = legalLabelPunctuationCharactersString.replace(new FevString("*"), FevString.EMPTY);//Dont allow '*'
			LEGAL_LABEL_EXTRA_CHARACTERS = legalLabelPunctuationCharactersString.getCharArray();
		} // end if
		return LEGAL_LABEL_EXTRA_CHARACTERS;
	} // end getLegalPunctuationCharacters
	
	public FevDimension getDisplaySizeInCharacters() {
		return new FevDimension(maximumLabelLength, 1);
	} // end getDisplaySizeInCharacters
	
	public FevDimension getMaximumDisplaySizeInPixels(FevFont font) {
		// Measures the single internal mask, so the width follows maximumLabelLength; with the
		// default, that is 40 mixed-case mask characters.
		return new FevDimension(FevEditSpec.getMaximumDisplayLengthOfStringsMatchingMask(getInternalMaskStrings().get(0), font), font.getHeight());
	} // end getMaximumDisplaySizeInPixels
	
	public boolean addLettersAndDigitsToLegalCharacters() {
		return true;
	} // end addLettersAndDigitsToLegalCharacters
		
	public int getMinimumNumberOfDataCharacters() {
		// Zero here allows an empty label.
		return MINIMUM_LABEL_LENGTH;
	} // end getMinimumNumberOfDataCharacters
	
	public ArrayList<FevString> getInternalMaskStrings() {
		ArrayList<FevString> internalMaskStrings = new ArrayList<FevString>();
		FevChar internalMaskChar = FevLayoutScriptManager.getInternalMessageText("EditSpecMessages", "mixed case mask char").charAt(0);
		// With maximumLabelLength 40 this yields 40 copies of the first character of the internal
		// message text.
		FevString internalMask = FevString.getCharRepetition(internalMaskChar, maximumLabelLength);
		internalMaskStrings.add(internalMask);
		return internalMaskStrings; 
	} // end getInternalMaskStrings

	public ArrayList<FevString> getLocalizedMaskStrings() {
		ArrayList<FevString> internalMaskStrings = new ArrayList<FevString>();
		FevChar internalMaskChar = FevLayoutScriptManager.getMessageText("EditSpecMessages", "mixed case mask char").charAt(0);
		FevString internalMask = FevString.getCharRepetition(internalMaskChar, maximumLabelLength);
		internalMaskStrings.add(internalMask);
		return internalMaskStrings; 
	} // end getLocalizedMaskStrings
	
	public boolean isInternalMaskCharData(FevChar testMaskChar) {
		FevChar internalMaskChar = FevLayoutScriptManager.getInternalMessageText("EditSpecMessages", "mixed case mask char").charAt(0);
		// Only the internal mask character counts as data; the localized character from
		// getLocalizedMaskStrings does not match unless both messages start with the same
		// character.
		return testMaskChar.equals(internalMaskChar);
	} // end isInternalMaskCharData

	
	//
	// Streaming Support
	//
	
	public void writeSpecializedData(FevOutputStream out) throws FevStreamException {
		// Any attempt to stream this spec is reported through Log.fatal instead of writing data.
		Log.fatal("Label edit spec should not be serialized to a stream");
	} // end writeSpecializedData

	public void readSpecializedData(FevInputStream in) throws FevStreamException {
		Log.fatal("Label edit spec should not be serialized from a stream");
	} // end readSpecializedData
	
} // end class FevFileSystemObjectEditSpec
