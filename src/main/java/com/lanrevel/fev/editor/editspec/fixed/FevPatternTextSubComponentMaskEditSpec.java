/*
 * Describes the mask field for one pattern-text sub-component. The user may type three mask
 * characters (letter, number and alphanumeric) plus the characters of the localized pattern-text
 * punctuation message, but letters and digits are not added. Mask strings repeat the "mask mask
 * character" message up to the maximum sub-component length, and every position counts as data.
 * The pixel width adds up the widest rendering of each localized mask. The specialized stream
 * hooks are empty.
 */
package com.lanrevel.fev.editor.editspec.fixed;

import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.fevatomic.inputspecification.patterntext.FevPatternTextDataSubComponentSpecification;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;

import java.util.ArrayList;

public class FevPatternTextSubComponentMaskEditSpec extends FevEditSpec implements FevStreamable {

	/**
	 * Reusable instance created at class load.
	 */
	public static final FevPatternTextSubComponentMaskEditSpec PATTERN_TEXT_SUB_COMPONENT_MASK_EDIT_SPEC = new FevPatternTextSubComponentMaskEditSpec();

	private static final byte CURRENT_PATTERN_TEXT_MASK_EDIT_SPEC_VERSION = 0;

	public FevPatternTextSubComponentMaskEditSpec() {
		super(4001);
		
		// Set version
		this.setVersion(CURRENT_PATTERN_TEXT_MASK_EDIT_SPEC_VERSION);
	} // end FevPatternTextSubComponentMaskEditSpec
	
	public FevChar[] getLegalPunctuationCharacters() {
		FevString punctuationCharacters = FevLayoutScriptManager.getMessageText("EditSpecMessages", "LegalPatternTextPunctuationCharacters");
		// Three leading slots for the mask characters, then one per punctuation character; with a
		// four-character punctuation message the array has 7 entries.
		FevChar[] ret = new FevChar[3 + punctuationCharacters.length()];
		// Only the first character of each mask message is taken.
		ret[0] = FevLayoutScriptManager.getMessageText("EditSpecMessages", "letter mask char").charAt(0);
		ret[1] = FevLayoutScriptManager.getMessageText("EditSpecMessages", "number mask char").charAt(0);
		ret[2] = FevLayoutScriptManager.getMessageText("EditSpecMessages", "alphanumeric mask char").charAt(0);
		for (int i=0; i<punctuationCharacters.length(); i++) {
			FevChar punctuationCharacter = punctuationCharacters.charAt(i);
			// Offsets by 3 so the punctuation follows the mask characters; with four punctuation
			// characters they fill indices 3 to 6.
			ret[i+3] = punctuationCharacter;
		} // end for characters in punctuation characters
		return ret;		
	} // end getLegalPunctuationCharacters

	public FevDimension getDisplaySizeInCharacters() {
		// Width in characters comes from the same constant used as the mask length below, so
		// display width and mask length stay equal.
		return new FevDimension(FevPatternTextDataSubComponentSpecification.MAXIMUM_PATTERN_TEXT_MASK_SUB_COMPONENT_LENGTH, 1);
	} // end getDisplaySizeInCharacters

	public boolean addLettersAndDigitsToLegalCharacters() {
		return false;
	} // end addLettersAndDigitsToLegalCharacters

	public int getMinimumNumberOfDataCharacters() {
		return 1;
	} // end getMinimumNumberOfDataCharacters

	public FevDimension getMaximumDisplaySizeInPixels(FevFont font) {
		int maxWidth = 0;
		// Measures the localized masks, while FevCodeSubComponentMaskEditSpec measures its
		// internal ones, so a wider localized mask character widens this field.
		ArrayList<FevString> localizedMaskStrings = getLocalizedMaskStrings();
		for (FevString maskString : localizedMaskStrings) {
			// The list holds one mask, so the sum is that mask's width.
			maxWidth += FevEditSpec.getMaximumDisplayLengthOfStringsMatchingMask(maskString, font);
		} // end for mask Strings
		return new FevDimension(maxWidth, font.getHeight());
	} // end getMaximumDisplaySizeInPixels

	public ArrayList<FevString> getInternalMaskStrings() {
		FevChar maskMaskChar = FevLayoutScriptManager.getInternalMessageText("EditSpecMessages", "mask mask character").charAt(0);
		// Internal form built from internal message text; getLocalizedMaskStrings builds the same
		// length from the localized text.
		FevString internalMask = FevString.getCharRepetition(maskMaskChar, FevPatternTextDataSubComponentSpecification.MAXIMUM_PATTERN_TEXT_MASK_SUB_COMPONENT_LENGTH);
		ArrayList<FevString> internalMaskStrings = new ArrayList<FevString>();
		internalMaskStrings.add(internalMask);
		return internalMaskStrings; 
	} // end getInternalMaskStrings

	public ArrayList<FevString> getLocalizedMaskStrings() {
		FevChar maskMaskChar = FevLayoutScriptManager.getMessageText("EditSpecMessages", "mask mask character").charAt(0);
		FevString localizedMask = FevString.getCharRepetition(maskMaskChar, FevPatternTextDataSubComponentSpecification.MAXIMUM_PATTERN_TEXT_MASK_SUB_COMPONENT_LENGTH);
		ArrayList<FevString> localizedMaskStrings = new ArrayList<FevString>();
		localizedMaskStrings.add(localizedMask);
		return localizedMaskStrings; 
	} // end getLocalizedMaskStrings

	/**
	 * Every character is treated as data, whatever is passed.
	 */
	public boolean isInternalMaskCharData(FevChar internalMaskChar) {
		return true;
	} // end isInternalMaskCharData


	//
	//  Serialization
	//
	
	public void writeSpecializedData(FevOutputStream out) throws FevStreamException { } // end writeSpecializedData

	/**
	 * Neither stream hook reads or writes anything specialized.
	 */
	public void readSpecializedData(FevInputStream in) throws FevStreamException { } // end readSpecializedData
	
} // end Class FevPatternTextSubComponentMaskEditSpec
