/*
 * Lays out an e-mail field as grids of one-character strings and font indices, one row per mask
 * string. prepareDataEntryFocusText fills each data slot from the stateful text through
 * getDataChar. An empty slot keeps its localized mask character, with font 2 when isRequired
 * places it within the minimum number of data characters and font 3 otherwise. Literal mask
 * positions always use font 2. prepareDisplayText reuses the focused layout.
 * getWidthOfSingleLineMask adds up the internal mask lengths.
 */
package com.lanrevel.text.displaytext;

import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevSingleLineTextDataEntryDisplayEMail extends
		FevSingleLineTextDataEntryDisplay {

	public FevSingleLineTextDataEntryDisplayEMail(FevStatefulText statefulText, FevEditSpec editSpec, boolean valid,
			int mode, FevFont baseFont) {
		super(statefulText, editSpec, valid, mode, baseFont);
	}


	@Override
	protected void prepareDataEntryFocusText(FevDataEntryDisplayData dataEntryDisplayData) {
		FevEditSpec editSpec = dataEntryDisplayData.editSpec;
		ArrayList<FevString> internalMaskStrings = editSpec.getInternalMaskStrings();
		ArrayList<FevString> localizedMaskStrings = editSpec.getLocalizedMaskStrings();

		
		// Replaces both grids on every call. Rows are sized by the localized masks, and the
		// internal masks are indexed in step with them.
		dataEntryDisplayData.textArray = new FevString[internalMaskStrings.size()][];
		dataEntryDisplayData.fontArray = new int[internalMaskStrings.size()][];
		FevString[][] textArray = dataEntryDisplayData.textArray;
		int[][] fontArray = dataEntryDisplayData.fontArray;
		
		// Both mask strings must be the same size
		if (internalMaskStrings.size() != localizedMaskStrings.size()) {
			Log.fatal("Mask strings have different sizes. Internal: %d Localized: %d", internalMaskStrings.size(),localizedMaskStrings.size());
		}		

		
		for (int row = 0; row < localizedMaskStrings.size(); row++) {
			FevString localizedMask = localizedMaskStrings.get(row);
			FevString internalMask = internalMaskStrings.get(row);
			
			textArray[row] = new FevString[localizedMask.length()];
			fontArray[row] = new int[localizedMask.length()];
			
			// Numbers only the data slots in the current row, so mask literals do not advance the
			// text position.
			int dataPosition = 0;
			for (int col = 0; col < localizedMask.length(); col++) {
				FevChar localizedMaskChar = localizedMask.charAt(col);
				FevChar internalMaskChar = internalMask.charAt(col);
				// Taken before the increment on the next data slot, so it tests the index of the
				// slot being filled.
				boolean required = isRequired(row,dataPosition,dataEntryDisplayData);				
				if (editSpec.isInternalMaskCharData(internalMaskChar))  {
					FevChar dataChar = getDataChar(row,dataPosition++,dataEntryDisplayData);
					if (dataChar != null) {
						textArray[row][col] = new FevString(dataChar);
						if (valid) {
							fontArray[row][col] = 0;
						}
						else {
							fontArray[row][col] = 1;
						}
					}
					else {
						// Unlike the description layout, an empty slot keeps its localized mask
						// character instead of a space, and only the font shows whether it is
						// required.
						textArray[row][col] = new FevString(localizedMaskChar);
						if (required) {
							fontArray[row][col] = 2;  
						}
						else {
							fontArray[row][col] = 3;  
						}
					}
				}
				else {
					textArray[row][col] = new FevString(localizedMaskChar);
					fontArray[row][col] = 2; 
				}
			}
		}
	}
	
	/**
	 * Adds up the lengths of every internal mask string. For example, masks of lengths 5 and 7
	 * give 12.
	 */
	private int getWidthOfSingleLineMask(FevDataEntryDisplayData dataEntryDisplayData) {
		FevEditSpec editSpec = dataEntryDisplayData.editSpec;
		
		ArrayList<FevString> internalMaskStrings = editSpec.getInternalMaskStrings();

		
		int maskWidth = 0;
		for (FevString nextMask : internalMaskStrings) {
			maskWidth += nextMask.length();
		}
		return maskWidth;
	}

	@Override
	protected void prepareDisplayText(FevDataEntryDisplayData dataEntryDisplayData) {
		prepareDataEntryFocusText(dataEntryDisplayData);
	}
	
	/**
	 * Returns the text character at a slot's computed position, or null when the text is too
	 * short.
	 */
	private FevChar getDataChar(int row, int col,FevDataEntryDisplayData dataEntryDisplayData) {
		FevString text = dataEntryDisplayData.statefulText.getText();
		
		FevEditSpec editSpec = dataEntryDisplayData.editSpec;
		if (editSpec.isMultiLine()) { // Traversing the mask does not work for multiline
			int columns = editSpec.getDisplaySizeInCharacters().getWidth();
			
			// Steps one text character past the display width on each row. For example, with a
			// width of 8, row 1 and col 0 give 1 * 9 + 0 = 9.
			int textIndex = (row*(columns+1))+col;
			
			if (textIndex < text.length()) {
				return text.charAt(textIndex);
			}
			else {
				return null;
			}
		}
		else {
			// If it is not multi line, traverse the mask to find the item
			ArrayList<FevString> internalMaskStrings = editSpec.getInternalMaskStrings();
			
			// Adds the full lengths of all earlier internal masks to the in-row data index. For
			// example, with first masks of length 3, row 1 and col 4 give 3 + 4 = 7.
			int dataPosition = 0;
			for (int i = 0; i < row; i++) {
				FevString nextMask = internalMaskStrings.get(i);
				dataPosition += nextMask.length();
			}
			dataPosition += col;
			
			if (dataPosition < text.length()) {
				return text.charAt(dataPosition);
			}
			else {
				return null;
			}
		}
	}
	
	/**
	 * Only data indices below the spec's minimum on row 0 count. For example, with a minimum of 1,
	 * only the first data slot of row 0 is required.
	 */
	private boolean isRequired(int row, int col,FevDataEntryDisplayData dataEntryDisplayData) {

		FevEditSpec editSpec = dataEntryDisplayData.editSpec;
		// Only the first row of a multiline mask has required characters
		return row == 0 && col < editSpec.getMinimumNumberOfDataCharacters();
	}	

	private FevSingleLineTextDataEntryDisplayEMail() {
		super();		
	}
	
	
	@Override
	protected FevDataEntryDisplay copy() {
		FevSingleLineTextDataEntryDisplayEMail copy = new FevSingleLineTextDataEntryDisplayEMail();
		
		// copyData brings over the shared state, and the layout is shared by reference instead of
		// being rebuilt.
		copy.copyData(this);
		copy.textLayout = textLayout;
		
		return copy;
	}

}
