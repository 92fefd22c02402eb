/*
 * Describes a fixed eight-character mask field for code sub-components. The characters a user may
 * type are two mask characters taken from localized message text, and letters and digits are not
 * added to them. At least one data character is required, and every mask position counts as data.
 * Both mask strings are the "mask mask character" message repeated eight times, in internal or
 * localized form, and the pixel width adds up the widest rendering of each internal mask. The
 * specialized stream hooks write and read nothing.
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

import java.util.ArrayList;

public class FevCodeSubComponentMaskEditSpec extends FevEditSpec implements FevStreamable {

	/**
	 * Shared instance created when the class loads, so callers can reuse it instead of building a
	 * new spec.
	 */
	public static final FevCodeSubComponentMaskEditSpec CODE_SUBCOMPONENT_MASK_EDIT_SPEC = new FevCodeSubComponentMaskEditSpec();

	/**
	 * Stored through setVersion in the constructor; the specialized stream hooks read and write
	 * nothing whatever this value is.
	 */
	private static final byte CURRENT_CODE_MASK_EDIT_SPEC_VERSION = 0;

	public FevCodeSubComponentMaskEditSpec() {
		super(4000);
		
		// Set version
		this.setVersion(CURRENT_CODE_MASK_EDIT_SPEC_VERSION);
	} // end FevCodeSubComponentMaskEditSpec
	
	public FevChar[] getLegalPunctuationCharacters() {
		FevChar[] ret = new FevChar[2];
		// Only the first character of each message is used, so a longer message text still adds a
		// single legal character.
		ret[0] = FevLayoutScriptManager.getMessageText("EditSpecMessages", "letter mask char").charAt(0);
		ret[1] = FevLayoutScriptManager.getMessageText("EditSpecMessages", "number mask char").charAt(0);
		return ret;		
	} // end getLegalPunctuationCharacters

	public FevDimension getDisplaySizeInCharacters() {
		// Eight columns, which matches the repetition count used to build both mask strings.
		return new FevDimension(8, 1);
	} // end getDisplaySizeInCharacters

	public FevDimension getMaximumDisplaySizeInPixels(FevFont font) {
		int maximumWidth = 0;
		// Sums over the list from getInternalMaskStrings; that list holds one eight-character
		// mask, so the width is that mask's widest rendering.
		for (FevString mask : this.getInternalMaskStrings()) {
			maximumWidth += FevEditSpec.getMaximumDisplayLengthOfStringsMatchingMask(mask,
					font);
		} // end for
		return new FevDimension(maximumWidth, font.getHeight());
	} // end getMaximumDisplaySizeInPixels

	public boolean addLettersAndDigitsToLegalCharacters() {
		return false;
	} // end addLettersAndDigitsToLegalCharacters

	public int getMinimumNumberOfDataCharacters() {
		return 1;
	} // end getMinimumNumberOfDataCharacters

	public ArrayList<FevString> getInternalMaskStrings() {
		// The internal message text is used here and the localized text in
		// getLocalizedMaskStrings, so the two masks can differ in character but always have length
		// eight.
		FevChar maskMaskChar = FevLayoutScriptManager.getInternalMessageText("EditSpecMessages", "mask mask character").charAt(0);
		FevString internalMask = FevString.getCharRepetition(maskMaskChar, 8);
		ArrayList<FevString> internalMaskStrings = new ArrayList<FevString>();
		internalMaskStrings.add(internalMask);
		return internalMaskStrings; 
	} // end getInternalMaskStrings

	public ArrayList<FevString> getLocalizedMaskStrings() {
		FevChar maskMaskChar = FevLayoutScriptManager.getMessageText("EditSpecMessages", "mask mask character").charAt(0);
		FevString localizedMask = FevString.getCharRepetition(maskMaskChar, 8);
		ArrayList<FevString> localizedMaskStrings = new ArrayList<FevString>();
		localizedMaskStrings.add(localizedMask);
		return localizedMaskStrings; 
	} // end getLocalizedMaskStrings

	/**
	 * Every mask character counts as data, regardless of the argument.
	 */
	public boolean isInternalMaskCharData(FevChar internalMaskChar) {
		return true;
	} // end isInternalMaskCharData
	
	
	//
	//  Serialization
	//
	
	public void writeSpecializedData(FevOutputStream out) throws FevStreamException {
	} // end writeSpecializedData

	public void readSpecializedData(FevInputStream in) throws FevStreamException {
	} // end readSpecializedData
	
} // end Class FevCodeSubComponentMaskEditSpec
