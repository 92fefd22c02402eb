/*
 * Builds the per-character text and font-code grids for a form-reference field in which each mask
 * string is one sub-component, with a separator cell between consecutive sub-components.
 * prepareDisplayText and prepareDataEntryFocusText both fetch the internal and localized mask
 * lists from the edit spec and pass them to prepareDataEntryText, which replaces textArray and
 * fontArray on the shared display data. Each mask cell shows the typed character when the text
 * reaches the data position that the form-ref edit spec maps that cell to, and otherwise the
 * localized mask character as a prompt.
 */
package com.lanrevel.text.displaytext;

import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.masked.FevCodeEditSpec;
import com.lanrevel.fev.editor.editspec.masked.FevFormRefEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevSingleLineTextDataEntryDisplayFormRef extends FevSingleLineTextDataEntryDisplay {
	public FevSingleLineTextDataEntryDisplayFormRef(FevStatefulText statefulText, FevEditSpec editSpec, boolean valid, int dataFormat, FevFont baseFont) {
		super(statefulText, editSpec, valid, dataFormat, baseFont);
	}

	/**
	 * Calls Log.fatal when the edit spec is some other type, and only then casts, so the cast can
	 * succeed only when the instanceof check passed.
	 */
	private FevFormRefEditSpec getFormRefEditSpec(FevDataEntryDisplayData dataEntryDisplayData)
	{
		FevEditSpec editSpec = dataEntryDisplayData.editSpec;
		if (!(editSpec instanceof FevFormRefEditSpec))
			Log.fatal("Expecting FevFormRefEditSpec found %s",editSpec.getClassName());
		
		return ((FevFormRefEditSpec)editSpec);
	}

	/**
	 * The list order from the edit spec is taken as display order, so index i here becomes row i
	 * of both grids.
	 */
	private ArrayList<FevString> getInternalMaskStringsInDisplayOrder(FevDataEntryDisplayData dataEntryDisplayData) 
	{
		FevEditSpec editSpec = dataEntryDisplayData.editSpec;
		return(editSpec.getInternalMaskStrings());
	}
		
	private ArrayList<FevString> getLocalizedMaskStringsInDisplayOrder(FevDataEntryDisplayData dataEntryDisplayData) 
	{
		FevEditSpec editSpec = dataEntryDisplayData.editSpec;
		return(editSpec.getLocalizedMaskStrings());
	}
	protected void prepareDisplayText(FevDataEntryDisplayData dataEntryDisplayData) {
		prepareDataEntryFocusText(dataEntryDisplayData);
	}
	/**
	 * Focused and unfocused display share one layout, because prepareDisplayText delegates
	 * straight to this method.
	 */
	protected void prepareDataEntryFocusText(FevDataEntryDisplayData dataEntryDisplayData) 
	{
		ArrayList<FevString> internalMaskStrings = getInternalMaskStringsInDisplayOrder(dataEntryDisplayData);
		ArrayList<FevString> localizedMaskStrings = getLocalizedMaskStringsInDisplayOrder(dataEntryDisplayData);
		prepareDataEntryText(internalMaskStrings,localizedMaskStrings,dataEntryDisplayData);
	}
	/**
	 * Both grids get one row per internal mask string before the size check runs. Example:
	 * localized masks of lengths 3 and 4 give a row of 4 cells (three mask cells plus a separator)
	 * and a last row of 4 mask cells with no separator.
	 */
	private void prepareDataEntryText(ArrayList<FevString> internalMaskStrings, ArrayList<FevString> localizedMaskStrings,FevDataEntryDisplayData dataEntryDisplayData) 
	{
		FevEditSpec editSpec = dataEntryDisplayData.editSpec;
		dataEntryDisplayData.textArray = new FevString[internalMaskStrings.size()][];
		dataEntryDisplayData.fontArray = new int[internalMaskStrings.size()][];
		FevString textArray[][] = dataEntryDisplayData.textArray;
		int fontArray[][] = dataEntryDisplayData.fontArray;
		
		// The loop below reads both lists with the same index, so they must have the same length.
		if (internalMaskStrings.size() != localizedMaskStrings.size())
			Log.fatal("Mask strings have different sizes. Internal: %d Localized: %d",internalMaskStrings.size(),localizedMaskStrings.size());
		for (int displaySubComponent = 0; displaySubComponent < localizedMaskStrings.size(); displaySubComponent++) {
			// Only the final sub-component skips the separator slot.
			boolean last = (displaySubComponent == localizedMaskStrings.size()-1);

			FevString localizedMask = localizedMaskStrings.get(displaySubComponent);
			FevString internalMask = internalMaskStrings.get(displaySubComponent);
			
			int numberOfStrings = localizedMask.length();
			if (!last) {
				// every sub-component but the last gets an extra slot for the separator
				numberOfStrings++;
			}
			FevString textPtr[] = new FevString[numberOfStrings];
			textArray[displaySubComponent] = textPtr;

			int fontPtr[] = new int[numberOfStrings];
			fontArray[displaySubComponent] = fontPtr;
			
			int displaySubComponentOffset = 0;
			for (; displaySubComponentOffset < localizedMask.length(); displaySubComponentOffset++) {
				FevChar localizedCh = localizedMask.charAt(displaySubComponentOffset);
				// Null means the text does not reach the data position for this cell, so a prompt
				// is shown instead.
				FevChar dataCh = getDataChar(displaySubComponent,displaySubComponentOffset,dataEntryDisplayData);
				if (dataCh != null) {
					if(dataCh.equals('-'))
					{
						int debug=0;
					}
					textArray[displaySubComponent][displaySubComponentOffset] = new FevString(dataCh);
					
					
					
					for(int k = 0; k< textArray.length; k++)
					{
						if(textArray[k] != null)
						{
							int cnt=0;
							for(FevString str: textArray[k])
							{
								if(str != null)
								{
									if(str.equals("-")) cnt++;	
								}
							}
							if(cnt>1)
							{
								int y=0;						
							}
						}
					}
					// Typed cells use font code 0 when the field was built as valid and code 1
					// when not.
					if(valid)
						fontPtr[displaySubComponentOffset] = 0;
					else {
						fontPtr[displaySubComponentOffset] = 1;
					}
				}
				else {
					// Untyped cells show the localized mask character with font code 3.
					textArray[displaySubComponent][displaySubComponentOffset] = new FevString(localizedCh);
					fontPtr[displaySubComponentOffset] = 3;
				}
			}
			
			// After the loop the offset equals the mask length, which is exactly the extra slot
			// reserved above, so the separator never overwrites a mask cell.
			if (!last) {
				textArray[displaySubComponent][displaySubComponentOffset] = new FevString(FevCodeEditSpec.CODE_SUB_COMPONENT_SEPARATOR);
				// Separator cells use font code 6.
				fontArray[displaySubComponent][displaySubComponentOffset] = 6;
			}
		}
	}
	private int getWidthOfCompleteMask(FevDataEntryDisplayData dataEntryDisplayData) 
	{
		FevEditSpec editSpec = dataEntryDisplayData.editSpec;
		ArrayList<FevString> internalMaskStrings = editSpec.getInternalMaskStrings();
		int availableWidth = 0;
		for(FevString internalMaskString:internalMaskStrings)
			availableWidth += internalMaskString.length();
		availableWidth += internalMaskStrings.size() - 1;
		return availableWidth;
	}

	/**
	 * Returns the data character shown at the given display position, or null if the text is too short.
	 * @param displaySubComponent
	 * @param displaySubComponentOffset
	 * @param dataEntryDisplayData
	 * @return 
	 */
	private FevChar getDataChar(int displaySubComponent, int displaySubComponentOffset, FevDataEntryDisplayData dataEntryDisplayData) 
	{
		int dataPos;
		FevString text;
		FevStatefulText statefulText = dataEntryDisplayData.statefulText;
		text = statefulText.getText();
		// The form-ref edit spec turns display coordinates into an index in the raw text; any
		// index at or past the text length yields null.
		dataPos = getFormRefEditSpec(dataEntryDisplayData).getDataPositionFromDisplayInfo(displaySubComponent, displaySubComponentOffset);
		if(text.length() <= dataPos)
			return null;
		else
			return(text.charAt(dataPos));
	}
	/**
	 * Only copy uses this constructor, and copyData fills the state afterwards.
	 */
	private FevSingleLineTextDataEntryDisplayFormRef() {	
		;
	}
	/**
	 * textLayout is assigned by reference, so the copy and the original share one layout object.
	 */
	protected FevDataEntryDisplay copy() {
		FevSingleLineTextDataEntryDisplayFormRef dataEntryDisplay = new FevSingleLineTextDataEntryDisplayFormRef();
		dataEntryDisplay.copyData(this);
		dataEntryDisplay.textLayout = this.textLayout;
		return dataEntryDisplay;
	}

}
