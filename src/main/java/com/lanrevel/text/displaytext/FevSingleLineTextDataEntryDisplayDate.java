/*
 * Lays out a masked date field as a grid of one-character strings, with a parallel grid of font
 * indices and one row per mask string. prepareDataEntryFocusText walks each internal mask beside
 * its localized counterpart. Positions the edit spec marks as data take the next character of the
 * stateful text through getDataChar, and every other position shows the localized mask character.
 * prepareDisplayText reuses the same layout, so focused and display rendering look alike. copy
 * builds an instance through the private no-argument constructor and hands it the same textLayout.
 */
package com.lanrevel.text.displaytext;

import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevDateEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevSingleLineTextDataEntryDisplayDate extends
		FevSingleLineTextDataEntryDisplay {

	public FevSingleLineTextDataEntryDisplayDate(FevStatefulText statefulText,
			FevEditSpec editSpec, boolean valid,
			int mode, FevFont baseFont) {
		super(statefulText, editSpec, valid, mode, baseFont);
	}
	
	/**
	 * Casts the edit spec held by the display data, so it throws ClassCastException when that spec
	 * is another type and returns null when the spec is null.
	 */
	public FevDateEditSpec getDateEditSpec(FevDataEntryDisplayData dataEntryDisplayData) {
		FevEditSpec editSpec = dataEntryDisplayData.editSpec;
		FevDateEditSpec dateEditSpec = (FevDateEditSpec) editSpec;
		
		return dateEditSpec;
	}

	
	@Override
	protected void prepareDataEntryFocusText(FevDataEntryDisplayData dataEntryDisplayData) {
		FevEditSpec editSpec = dataEntryDisplayData.editSpec;
		ArrayList<FevString> internalMaskStrings = editSpec.getInternalMaskStrings();
		ArrayList<FevString> localizedMaskStrings = editSpec.getLocalizedMaskStrings();

		
		// Both grids are replaced on every call and sized by the internal mask count. Each row is
		// then sized by its localized mask, and the internal mask is read at the same column, so
		// it must be at least as long.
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
			
			// Counts only the data slots already met in this row, so literal separators do not use
			// up text characters.
			int dataPosition = 0;
			for (int col = 0; col < localizedMask.length(); col++) {
				FevChar localizedMaskChar = localizedMask.charAt(col);
				FevChar internalMaskChar = internalMask.charAt(col);
				if (editSpec.isInternalMaskCharData(internalMaskChar))  {
					FevChar dataChar = getDataChar(row,dataPosition++,dataEntryDisplayData);
					// A null character means the text ends before this slot, so the slot shows the
					// localized mask character with font 6, the same as a literal position.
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
						textArray[row][col] = new FevString(localizedMaskChar);
						fontArray[row][col] = 6; 
					}
				}
				else {
					textArray[row][col] = new FevString(localizedMaskChar);
					fontArray[row][col] = 6; 
				}
			}
		}
	}

	
	@Override
	protected void prepareDisplayText(FevDataEntryDisplayData dataEntryDisplayData) {
		prepareDataEntryFocusText(dataEntryDisplayData);
	}
	
	/**
	 * Turns a row and an in-row data index into a text index by adding the full lengths of all
	 * earlier internal masks, then returns that character, or null past the end. For example, with
	 * masks of lengths 2 and 3, row 1 and col 1 give 2 + 1 = 3, so text.charAt(3) is returned.
	 */
	private FevChar getDataChar(int row, int col,FevDataEntryDisplayData dataEntryDisplayData) {
		FevEditSpec editSpec = dataEntryDisplayData.editSpec;
		FevString text = dataEntryDisplayData.statefulText.getText();
		

		ArrayList<FevString> internalMaskStrings = editSpec.getInternalMaskStrings();
		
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

	/**
	 * Called only from copy, which fills the new instance through copyData.
	 */
	private FevSingleLineTextDataEntryDisplayDate() {
		super();		
	}
	
	@Override
	protected FevDataEntryDisplay copy() {
		FevSingleLineTextDataEntryDisplayDate copy = new FevSingleLineTextDataEntryDisplayDate();
		
		copy.copyData(this);
		// Assigns the reference, so the original and the copy share one layout object.
		copy.textLayout = textLayout;
		
		return copy;
	}
	
	


}
