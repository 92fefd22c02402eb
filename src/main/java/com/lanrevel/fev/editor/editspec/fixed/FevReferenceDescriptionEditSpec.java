/*
 * Edit spec for reference descriptions whose length is set per instance, 64 by default. Legal
 * punctuation comes from the localized text punctuation message, cached in a static array, and
 * letters and digits are added. Mask strings repeat the "mixed case mask char" message
 * maximumReferenceDescriptionLength times. The pixel width is the font width multiplied by that
 * length rather than a measured mask. Both specialized stream hooks call Log.fatal.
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

public class FevReferenceDescriptionEditSpec extends FevEditSpec implements FevStreamable {

	private static final byte CURRENT_REFERENCE_DESCRIPTION_VERSION = 0;
	/**
	 * Cached on the first getLegalPunctuationCharacters call and shared by every instance, so the
	 * message text is read once per run.
	 */
	public static FevChar[] LEGAL_REFERENCE_DESCRIPTION_EXTRA_CHARACTERS = null;

	public static int MAXIMUM_REFERENCE_DESCRIPTION_LENGTH = 64;
	public static int MINIMUM_REFERENCE_DESCRIPTION_LENGTH = 0;

	/**
	 * Package-private, unlike the label specs' public length field; it sets the character width,
	 * both mask lengths and the pixel width.
	 */
	int maximumReferenceDescriptionLength = MAXIMUM_REFERENCE_DESCRIPTION_LENGTH;

	public FevReferenceDescriptionEditSpec() {
		super(4004);
		this.setVersion(CURRENT_REFERENCE_DESCRIPTION_VERSION);
	} // end no-arg constructor

	/**
	 * Zero is reported through Log.fatal; any other value, negative included, is stored.
	 */
	public FevReferenceDescriptionEditSpec(int maximumReferenceDescriptionLength) {
		super(4004);
		this.setVersion(CURRENT_REFERENCE_DESCRIPTION_VERSION);
		this.maximumReferenceDescriptionLength = maximumReferenceDescriptionLength;
		if (maximumReferenceDescriptionLength == 0) {
			Log.fatal("Cannot set maximum reference description length to zero.");
		} // end if
	} // end one-arg constructor
	
	public FevChar[] getLegalPunctuationCharacters() {
		if (LEGAL_REFERENCE_DESCRIPTION_EXTRA_CHARACTERS == null) {
			// Reads the general text punctuation message, not the label one, and keeps every
			// character of it.
			FevString legalLabelPunctuationCharactersString = FevLayoutScriptManager.getMessageText("EditSpecMessages", "LegalTextPunctuationCharacters");
			LEGAL_REFERENCE_DESCRIPTION_EXTRA_CHARACTERS = legalLabelPunctuationCharactersString.getCharArray();
		} // end if
		return LEGAL_REFERENCE_DESCRIPTION_EXTRA_CHARACTERS;
	} // end getLegalPunctuationCharacters

	public FevDimension getDisplaySizeInCharacters() {
		return new FevDimension(maximumReferenceDescriptionLength, 1);
	} // end getDisplaySizeInCharacters

	public FevDimension getMaximumDisplaySizeInPixels(FevFont font) {
		// Uses font.getWidth() per column instead of measuring a mask; for the default 64 this is
		// 64 times the font width.
		return new FevDimension(font.getWidth()*maximumReferenceDescriptionLength, font.getHeight());
	} // end getMaximumDisplaySizeInPixels

	public boolean addLettersAndDigitsToLegalCharacters() {
		return true;
	} // end addLettersAndDigitsToLegalCharacters

	public int getMinimumNumberOfDataCharacters() {
		// Zero lets the description be empty.
		return MINIMUM_REFERENCE_DESCRIPTION_LENGTH;
	} // end getMinimumNumberOfDataCharacters

	public ArrayList<FevString> getInternalMaskStrings() {
		ArrayList<FevString> internalMaskStrings = new ArrayList<FevString>();
		FevChar internalMaskChar = FevLayoutScriptManager.getInternalMessageText("EditSpecMessages", "mixed case mask char").charAt(0);
		// With the default length this is 64 copies of the first character of the internal message
		// text.
		FevString internalMask = FevString.getCharRepetition(internalMaskChar, maximumReferenceDescriptionLength);
		internalMaskStrings.add(internalMask);
		return internalMaskStrings; 
	} // end getInternalMaskStrings

	public ArrayList<FevString> getLocalizedMaskStrings() {
		ArrayList<FevString> internalMaskStrings = new ArrayList<FevString>();
		FevChar internalMaskChar = FevLayoutScriptManager.getMessageText("EditSpecMessages", "mixed case mask char").charAt(0);
		FevString internalMask = FevString.getCharRepetition(internalMaskChar, maximumReferenceDescriptionLength);
		internalMaskStrings.add(internalMask);
		return internalMaskStrings; 
	} // end getLocalizedMaskStrings

	public boolean isInternalMaskCharData(FevChar testMaskChar) {
		// Only the internal mixed-case character counts as data, so a character from the localized
		// mask matches only if both messages share it.
		FevChar internalMaskChar = FevLayoutScriptManager.getInternalMessageText("EditSpecMessages", "mixed case mask char").charAt(0);
		return testMaskChar.equals(internalMaskChar);
	} // end isInternalMaskCharData


	//
	// Streaming Support
	//

	public void writeSpecializedData(FevOutputStream out) throws FevStreamException {
		// Reports through Log.fatal instead of writing, since this spec is not meant to be
		// streamed.
		Log.fatal("Reference description edit spec should not be serialized to a stream");
	} // end writeSpecializedData

	public void readSpecializedData(FevInputStream in) throws FevStreamException {
		Log.fatal("Reference description edit spec should not be serialized from a stream");
	} // end readSpecializedData

} // end FevReferenceDescriptionEditSpec
