/*
 * Builds the text and font-code grids for a label-style data entry field, one row per mask string
 * with one cell per localized mask character. setUpPositionFonts fills an eight-entry font table
 * on the display data, with entries 2 to 4 as light-gray copies and the rest the base font.
 * prepareDataEntryFocusText walks each row, putting typed characters in data positions, blanks in
 * data positions the text does not reach, and literal mask characters elsewhere. getDataChar maps
 * a row and a count of data positions to an index in the raw text, one way for multi-line specs
 * and another for single-line ones.
 */
package com.lanrevel.text.displaytext;

import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevSingleLineTextDataEntryDisplayLabel	extends FevSingleLineTextDataEntryDisplay {

	private FevSingleLineTextDataEntryDisplayLabel() {
		;
	}
	public FevSingleLineTextDataEntryDisplayLabel(FevStatefulText statefulText, FevEditSpec editSpec, boolean valid, int defaultFormat, FevFont baseFont) {
		super(statefulText,editSpec,valid,defaultFormat,baseFont);
	}
	protected void setUpPositionFonts(FevDataEntryDisplayData dataEntryDisplayData) {
		// A new array replaces any previous one on each call.
		dataEntryDisplayData.positionFonts= new FevFont[8]; // one font per position state
		dataEntryDisplayData.positionFonts[0] = baseFont;
		dataEntryDisplayData.positionFonts[1] = baseFont;
		dataEntryDisplayData.positionFonts[2] = baseFont.getCopyWithChangedColor(FevColor.Color_Fev_LightGray);
		dataEntryDisplayData.positionFonts[3] = baseFont.getCopyWithChangedColor(FevColor.Color_Fev_LightGray);
		dataEntryDisplayData.positionFonts[4] = baseFont.getCopyWithChangedColor(FevColor.Color_Fev_LightGray);
		dataEntryDisplayData.positionFonts[5] = baseFont;
		dataEntryDisplayData.positionFonts[6] = baseFont;
		dataEntryDisplayData.positionFonts[7] = baseFont;
	}
	
	protected void prepareDataEntryFocusText(FevDataEntryDisplayData dataEntryDisplayData) {
		FevEditSpec editSpec = dataEntryDisplayData.editSpec;
		ArrayList<FevString> internalMaskStrings = editSpec.getInternalMaskStrings();
		ArrayList<FevString> localizedMaskStrings = editSpec.getLocalizedMaskStrings();
		dataEntryDisplayData.textArray = new FevString[internalMaskStrings.size()][];
		dataEntryDisplayData.fontArray = new int[internalMaskStrings.size()][];
		FevString textArray[][] = dataEntryDisplayData.textArray;
		int fontArray[][] = dataEntryDisplayData.fontArray;
		
		// Both lists are read with the same row index below, so their sizes must match.
		if (internalMaskStrings.size() != localizedMaskStrings.size())
			Log.fatal("Mask strings have different sizes. Internal: %d Localized: %d",internalMaskStrings.size(),localizedMaskStrings.size());
		for (int row = 0; row < localizedMaskStrings.size(); row++) {
			FevString localizedMask = localizedMaskStrings.get(row);
			FevString internalMask = internalMaskStrings.get(row);
			FevString textPtr[] = new FevString[localizedMask.length()];
			textArray[row] = textPtr;
			int fontPtr[] = new int[localizedMask.length()];
			fontArray[row] = fontPtr;
			// Counts data positions already passed in this row, so literal mask characters never
			// advance the index into the text.
			int colWithData = 0;
			int lastDataCol = 0;
			for (int col = 0; col < localizedMask.length(); col++) {
				FevChar localizedCh = localizedMask.charAt(col);
				FevChar originalCh = internalMask.charAt(col);
				// Uses the data count before this cell's increment, so it asks about the same data
				// position that getDataChar reads next.
				boolean required = isRequired(row, colWithData, dataEntryDisplayData);
				// The internal mask decides whether a column takes data; the localized mask only
				// supplies the character shown for literals.
				if (editSpec.isInternalMaskCharData(originalCh)) {
					// Post-increment reads the current count and then advances it, so the n-th
					// data column in a row reads data index n.
					FevChar dataCh = getDataChar(row, colWithData++, dataEntryDisplayData);
					
					if (dataCh != null) {
						textArray[row][col] = new FevString(dataCh);
						lastDataCol = col;
						if(valid)
							fontPtr[col] = 0;
						else
							fontPtr[col] = 1;
					}
					else {
						FevChar outputCh = localizedCh;
						if (col > lastDataCol + 3) {
							outputCh = FevChar.SPACE;
						}
						outputCh = FevChar.SPACE;
						textArray[row][col] = new FevString(outputCh);
						// Empty required positions get code 2 and empty optional ones code 3.
						if (required){
							fontPtr[col] = 2;
						}
						else {
								fontArray[row][col] = 3;
						}
					}
				}
				else {
					// Literal mask characters always get code 2, whether or not data is present.
					textArray[row][col] = new FevString(localizedCh);
					fontArray[row][col] = 2;
				}
			}
		}
	}
	private int getWidthOfSingleLineMask(FevDataEntryDisplayData dataEntryDisplayData) {
		FevEditSpec editSpec = dataEntryDisplayData.editSpec;
		ArrayList<FevString> internalMaskStrings = editSpec.getInternalMaskStrings();
		int availableWidth = 0;
		for(FevString internalMaskString:internalMaskStrings)
			availableWidth += internalMaskString.length();
		return availableWidth;
	}
	protected void prepareDisplayText(FevDataEntryDisplayData dataEntryDisplayData) {
		prepareDataEntryFocusText(dataEntryDisplayData);
	}

	/**
	 * Multi-line example: width 10, row 2, col 3 gives (10+1)*2+3 = 25. Single-line example:
	 * earlier internal masks of lengths 4 and 6, row 2, col 1 gives 4+6+1 = 11. Any index at or
	 * past the text length yields null.
	 */
	private FevChar getDataChar(int row, int col, FevDataEntryDisplayData dataEntryDisplayData) {
		FevEditSpec editSpec = dataEntryDisplayData.editSpec;
		FevString text = dataEntryDisplayData.statefulText.getText();
		if (editSpec.isMultiLine()) {
			int width = editSpec.getDisplaySizeInCharacters().getWidth();
			int i = (width+1) * row + col;
			if (i < text.length())
				return text.charAt(i);
			else
				return null;
		}
		else { 
			ArrayList<FevString> internalMaskStrings = editSpec.getInternalMaskStrings();
			int newCol = 0;
			for (int i = 0; i < row; i++)
				newCol += internalMaskStrings.get(i).length();
			newCol += col;
			if (newCol < text.length())
				return text.charAt(newCol);
			else
				return null;
		}
	}
	/**
	 * Only row 0 can be required; with a minimum of 3, data positions 0, 1 and 2 are required and
	 * later ones are not.
	 */
	private boolean isRequired(int row, int col, FevDataEntryDisplayData dataEntryDisplayData) {
		FevEditSpec editSpec = dataEntryDisplayData.editSpec;
		return(row == 0 && col < editSpec.getMinimumNumberOfDataCharacters());
	}
	/**
	 * Uses the private no-arg constructor and copyData; textLayout is shared by reference with the
	 * original.
	 */
	protected FevDataEntryDisplay copy() {
		FevSingleLineTextDataEntryDisplayLabel dataEntryDisplay = new FevSingleLineTextDataEntryDisplayLabel();
		dataEntryDisplay.copyData(this);
		dataEntryDisplay.textLayout = this.textLayout;
		return dataEntryDisplay;
	}


}
