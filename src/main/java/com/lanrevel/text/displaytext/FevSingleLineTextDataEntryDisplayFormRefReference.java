/*
 * Lays out a single-row form-reference field with one text cell and one font code per character of
 * the first localized mask string, each filled from the raw text at the same index.
 * prepareDisplayText and prepareDataEntryFocusText both end in prepareDataEntryText, which
 * replaces textArray and fontArray on the shared display data. Typed characters before the cursor
 * get a different font code from those at or after it, and cells past the end of the text show a
 * space.
 */
package com.lanrevel.text.displaytext;

import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;

public class FevSingleLineTextDataEntryDisplayFormRefReference extends FevSingleLineTextDataEntryDisplay {
	public FevSingleLineTextDataEntryDisplayFormRefReference(FevStatefulText statefulText, FevEditSpec editSpec, boolean valid, int dataFormat, FevFont baseFont) {
		super(statefulText, editSpec, valid, dataFormat, baseFont);
	}

	/**
	 * Only the first mask string is used; an empty list makes ArrayList.get(0) throw
	 * IndexOutOfBoundsException.
	 */
	private FevString getInternalMaskString(FevDataEntryDisplayData dataEntryDisplayData) 
	{
		FevEditSpec editSpec = dataEntryDisplayData.editSpec;
		return(editSpec.getInternalMaskStrings().get(0));
	}
		
	private FevString getLocalizedMaskString(FevDataEntryDisplayData dataEntryDisplayData) 
	{
		FevEditSpec editSpec = dataEntryDisplayData.editSpec;
		return(editSpec.getLocalizedMaskStrings().get(0));
	}
	protected void prepareDisplayText(FevDataEntryDisplayData dataEntryDisplayData) {
		prepareDataEntryFocusText(dataEntryDisplayData);
	}
	protected void prepareDataEntryFocusText(FevDataEntryDisplayData dataEntryDisplayData) 
	{
		FevString internalMaskString = getInternalMaskString(dataEntryDisplayData);
		FevString localizedMaskString = getLocalizedMaskString(dataEntryDisplayData);
		prepareDataEntryText(internalMaskString, localizedMaskString,dataEntryDisplayData);
	}
	
	/**
	 * Example: with a mask of length 5, text "AB" and cursor at 1, column 0 shows A with code 7,
	 * column 1 shows B with code 0, and columns 2 to 4 show spaces with code 0.
	 */
	private void prepareDataEntryText(FevString internalMaskString, FevString localizedMaskString,FevDataEntryDisplayData dataEntryDisplayData) 
	{
		dataEntryDisplayData.textArray = new FevString[1][];
		dataEntryDisplayData.fontArray = new int[1][];
		FevString textArray[][] = dataEntryDisplayData.textArray;
		int fontArray[][] = dataEntryDisplayData.fontArray;

		int displaySubComponent = 0;
		int numberOfStrings = localizedMaskString.length();
		FevString textPtr[] = new FevString[numberOfStrings];
		textArray[displaySubComponent] = textPtr;

		int fontPtr[] = new int[numberOfStrings];
		fontArray[displaySubComponent] = fontPtr;
		
		for (int col = 0; col < localizedMaskString.length(); col++) {
			localizedMaskString.charAt(col);
			// The display column is used directly as the text index, with no mapping through the
			// edit spec.
			FevChar dataCh = getDataChar(col,dataEntryDisplayData);
			if (dataCh != null) {
				textArray[displaySubComponent][col] = new FevString(dataCh);
				
				// The cursor position splits typed text into code 7 before it and code 0 from it
				// onward.
				if(col < dataEntryDisplayData.statefulText.getCursorPosition())
					fontPtr[col] = 7;
				else
					fontPtr[col] = 0;
				
			}
			else {
				textArray[displaySubComponent][col] = new FevString(FevChar.SPACE);
				fontPtr[col] = 0;// prompts use the same font as data
			}
		}
	}

	/**
	 * Returns the data character at the given position, or null if the text is too short.
	 * @param dataPos
	 * @param dataEntryDisplayData
	 * @return 
	 */
	private FevChar getDataChar(int dataPos, FevDataEntryDisplayData dataEntryDisplayData) 
	{
		FevString text;
		FevStatefulText statefulText = dataEntryDisplayData.statefulText;
		text = statefulText.getText();
		// Returns null once dataPos reaches the text length.
		if(text.length() <= dataPos)
			return null;
		else
			return(text.charAt(dataPos));
	}
	private FevSingleLineTextDataEntryDisplayFormRefReference() {	
		;
	}
	/**
	 * textLayout is assigned by reference, so the copy shares the original's layout object.
	 */
	protected FevDataEntryDisplay copy() {
		FevSingleLineTextDataEntryDisplayFormRefReference dataEntryDisplay = new FevSingleLineTextDataEntryDisplayFormRefReference();
		dataEntryDisplay.copyData(this);
		dataEntryDisplay.textLayout = this.textLayout;
		return dataEntryDisplay;
	}

}
