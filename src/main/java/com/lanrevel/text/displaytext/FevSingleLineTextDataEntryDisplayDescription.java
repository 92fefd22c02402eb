/*
 * Lays out a description field as grids of one-character strings and font indices, one row per
 * mask string, in two styles. In the focused style, literal mask characters appear with font 2 and
 * empty data slots appear as spaces. In the display style, literals also become spaces. In both
 * styles an empty slot gets font 2 when isRequired counts it within the minimum number of data
 * characters, and font 3 otherwise. The unfocused style delegates to the display style.
 * getDataChar finds a slot's text character differently for multi-line and single-line specs.
 */
package com.lanrevel.text.displaytext;

import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevSingleLineTextDataEntryDisplayDescription extends
		FevSingleLineTextDataEntryDisplay {

	public FevSingleLineTextDataEntryDisplayDescription(
			FevStatefulText statefulText,
			FevEditSpec editSpec, boolean valid,
			int mode, FevFont baseFont) {
		super(statefulText, editSpec, valid, mode, baseFont);
	}
	
	@Override
	protected void prepareDataEntryFocusText(FevDataEntryDisplayData dataEntryDisplayData) {
		FevEditSpec editSpec = dataEntryDisplayData.editSpec;
		ArrayList<FevString> internalMaskStrings = editSpec.getInternalMaskStrings();
		ArrayList<FevString> localizedMaskStrings = editSpec.getLocalizedMaskStrings();

		
		// Both grids are rebuilt on every call. Each row takes the localized mask's length, while
		// the internal mask is read at the same column.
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
			
			// Advances only on data slots, so it numbers the data characters within the current
			// row.
			int dataPosition = 0;
			for (int col = 0; col < localizedMask.length(); col++) {
				FevChar localizedMaskChar = localizedMask.charAt(col);
				FevChar internalMaskChar = internalMask.charAt(col);
				// Computed before dataPosition is incremented below, so for a data slot it tests
				// that slot's own index.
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
						// An empty slot shows a blank rather than the mask character. Font 2 marks
						// a slot inside the required minimum and font 3 an optional one.
						textArray[row][col] = new FevString(FevChar.SPACE);
						if (required) {
							fontArray[row][col] = 2;
						}
						else {
							fontArray[row][col] = 3; 
						}
					}
				}
				else {
					
					// In the focused style, literal mask characters stay visible with font 2 so
					// the user can see the field's structure.
					textArray[row][col] = new FevString(localizedMaskChar);
					fontArray[row][col] = 2;
					
				}
			}
		}
	}
	
	// Without focus the text is shown as in the display step
	@Override
	protected void prepareDataEntryNoFocusText(FevDataEntryDisplayData dataEntryDisplayData) {
		prepareDisplayText(dataEntryDisplayData);
	}

	/**
	 * For example, with a minimum of 3 data characters, slots 0, 1 and 2 of row 0 are required,
	 * slot 3 is not, and no slot in row 1 or later is required.
	 */
	private boolean isRequired(int row, int col,FevDataEntryDisplayData dataEntryDisplayData) {
		FevEditSpec editSpec = dataEntryDisplayData.editSpec;
		// Only the first row of a multiline mask has required characters
		return row == 0 && col < editSpec.getMinimumNumberOfDataCharacters();
	}
	
	@Override
	protected void prepareDisplayText(FevDataEntryDisplayData dataEntryDisplayData) {
		FevEditSpec editSpec = dataEntryDisplayData.editSpec;
		ArrayList<FevString> internalMaskStrings = editSpec.getInternalMaskStrings();
		ArrayList<FevString> localizedMaskStrings = editSpec.getLocalizedMaskStrings();

		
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
			
			int dataPosition = 0;
			for (int col = 0; col < localizedMask.length(); col++) {
				localizedMask.charAt(col);
				FevChar internalMaskChar = internalMask.charAt(col);
				// Uses the in-row data index before it advances, the same as the focused style
				// does.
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
						// Empty data slots become blanks here too, with the same required and
						// optional fonts as the focused style.
						textArray[row][col] = new FevString(" ");

						if (required) {
							fontArray[row][col] = 2;
						}
						else {
							fontArray[row][col] = 3; 
						}
					}
				}
				else {
					
					// Unlike the focused style, literal mask characters are hidden behind a space
					// with font 0, so only entered text and blanks appear.
					textArray[row][col] = new FevString(" ");

					fontArray[row][col] = 0; 

				}
			}
		}
		
		
	}
	
	/**
	 * Returns the text character for a row and an in-row data index, or null when that index lies
	 * at or beyond the text's end.
	 */
	private FevChar getDataChar(int row, int col,FevDataEntryDisplayData dataEntryDisplayData) {
		FevEditSpec editSpec = dataEntryDisplayData.editSpec;
		FevString text = dataEntryDisplayData.statefulText.getText();
		
		if (editSpec.isMultiLine()) { // Traversing the mask does not work for multiline
			int columns = editSpec.getDisplaySizeInCharacters().getWidth();
			
			// Each row takes the display width plus one extra text character. For example, with a
			// width of 10, row 2 and col 3 give 2 * 11 + 3 = 25.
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
			
			// Adds up the full lengths of the earlier internal masks, literals included. For
			// example, with masks of lengths 4 and 6, row 1 and col 2 give 4 + 2 = 6.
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

	private FevSingleLineTextDataEntryDisplayDescription() {
		super();		
	}
	
	@Override
	protected FevDataEntryDisplay copy() {
		// Built through the private constructor, with copyData bringing over the state and
		// textLayout shared by reference.
		FevSingleLineTextDataEntryDisplayDescription copy = new FevSingleLineTextDataEntryDisplayDescription();
		
		copy.copyData(this);
		copy.textLayout = textLayout;
		
		return copy;
	}


}
