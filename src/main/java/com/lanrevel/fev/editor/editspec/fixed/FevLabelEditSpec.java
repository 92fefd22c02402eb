/*
 * Edit spec for labels whose length is set per instance, 40 by default. Legal punctuation is the
 * localized label punctuation message, cached in a static array, and letters and digits are added.
 * Mask strings repeat the "mixed case mask char" message maximumLabelLength times in internal and
 * localized form. The pixel width is the widest rendering of the first internal mask. Both
 * specialized stream hooks call Log.fatal instead of streaming.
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
 * FevLabelEditSpec
 *
 */
public class FevLabelEditSpec extends FevEditSpec implements FevStreamable {

	private static final byte CURRENT_LABEL_EDIT_SPEC_VERSION = 0;
	
	/**
	 * Filled on the first call to getLegalPunctuationCharacters and then reused by every instance;
	 * it is public and static, so assigning it elsewhere changes the list for all labels.
	 */
	static public FevChar[] LEGAL_LABEL_EXTRA_CHARACTERS = null;
	
	/**
	 * Returns a new spec on each call, using the default maximum length.
	 */
	static public FevLabelEditSpec getDefaultLabelEditSpec() {
		return new FevLabelEditSpec();
	} // end getDefaultLabelEditSpec()
	
	public static int MAXIMUM_LABEL_LENGTH = 40;
	public static int MINIMUM_LABEL_LENGTH = 0;

	public int maximumLabelLength = MAXIMUM_LABEL_LENGTH;
	
	public FevLabelEditSpec() {
		super(4002);
		this.setVersion(CURRENT_LABEL_EDIT_SPEC_VERSION);
	} // end no-arg constructor

	/**
	 * Zero is sent to Log.fatal with an empty message; other values, including negatives, become
	 * the label length unchecked.
	 */
	public FevLabelEditSpec(int maximumLabelLength) {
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
			// The whole message text is used, '*' included, unlike FevFileSystemObjectEditSpec,
			// which strips it.
			LEGAL_LABEL_EXTRA_CHARACTERS = legalLabelPunctuationCharactersString.getCharArray();
		} // end if
		return LEGAL_LABEL_EXTRA_CHARACTERS;
	} // end getLegalPunctuationCharacters
	
	public FevDimension getDisplaySizeInCharacters() {
		return new FevDimension(maximumLabelLength, 1);
	} // end getDisplaySizeInCharacters
	
	public FevDimension getMaximumDisplaySizeInPixels(FevFont font) {
		// Uses element 0 of a list that always holds one mask of maximumLabelLength characters.
		return new FevDimension(FevEditSpec.getMaximumDisplayLengthOfStringsMatchingMask(getInternalMaskStrings().get(0), font), font.getHeight());
	} // end getMaximumDisplaySizeInPixels
	
	public boolean addLettersAndDigitsToLegalCharacters() {
		return true;
	} // end addLettersAndDigitsToLegalCharacters
		
	public int getMinimumNumberOfDataCharacters() {
		// Zero means an empty label is accepted.
		return MINIMUM_LABEL_LENGTH;
	} // end getMinimumNumberOfDataCharacters
	
	public ArrayList<FevString> getInternalMaskStrings() {
		ArrayList<FevString> internalMaskStrings = new ArrayList<FevString>();
		FevChar internalMaskChar = FevLayoutScriptManager.getInternalMessageText("EditSpecMessages", "mixed case mask char").charAt(0);
		// For a spec built with length 12, this is the first character of the internal message
		// repeated 12 times.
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
	
	/**
	 * Compares against the internal message character, not the localized one, so pass characters
	 * taken from internal masks.
	 */
	public boolean isInternalMaskCharData(FevChar testMaskChar) {
		FevChar internalMaskChar = FevLayoutScriptManager.getInternalMessageText("EditSpecMessages", "mixed case mask char").charAt(0);
		return testMaskChar.equals(internalMaskChar);
	} // end isInternalMaskCharData

	
	//
	// Streaming Support
	//
	
	public void writeSpecializedData(FevOutputStream out) throws FevStreamException {
		// Streaming is refused through Log.fatal; nothing is written.
		Log.fatal("Label edit spec should not be serialized to a stream");
	} // end writeSpecializedData

	public void readSpecializedData(FevInputStream in) throws FevStreamException {
		Log.fatal("Label edit spec should not be serialized from a stream");
	} // end readSpecializedData
	
} // end class FevLabelEditSpec
