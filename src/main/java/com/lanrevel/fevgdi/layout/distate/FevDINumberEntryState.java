/*
 * Shows a number as a choice-style panel coloured in two halves, where each digit can be stepped
 * by clicking it. A click on the top half adds one at that digit's place value, and a click on the
 * bottom half subtracts one. The parent receives the new value as an unscaled integer plus its
 * count of decimal places, and it owns and stores the number. Keyboard input is rejected as fatal.
 */
package com.lanrevel.fevgdi.layout.distate;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutable;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevDINumberEntryState extends FevDIState{


	/**
	 * Set only by the optional third attribute "extendingFractions"; any other third attribute is
	 * fatal.
	 */
	private boolean extendingFractions;

	
	public FevDINumberEntryState(final FevLayoutable layoutableParent) {

		super(layoutableParent);
		type = 305;

	}
	
	public void loadFromString(final FevString unitString) {
		
		super.loadFromString(unitString);
		
		final int numberAttributes = parsedScriptUnit.getNumberAttributes();
		
		if((numberAttributes != 2) && (numberAttributes != 3)){
			Log.fatal("Invalid number entry unit. Must be either 2 or 3 attributes. Found: %d. %s", numberAttributes, unitString);
		}
		if(numberAttributes == 3) {
			final FevString modifier = parsedScriptUnit.getAttribute(2);
			if(modifier.equalsIgnoreCase("extendingFractions")){
				extendingFractions = true;
			}
			else {
				Log.fatal("Unknown number entry state modifier: %s", modifier);
			}
		}
		
	}
	
	public void specializedAddToLayout(final FevDirectLayout layout) {
		
		final int memberIndex;
		if (layout.getParseContext() == null) {
			memberIndex = -1;
		} else {
			// The current list row is passed to the panel so a click can be reported against its
			// index.
			memberIndex = layout.getParseContext().getCurrentListMemberIndex();
		}

		// Add the number entry
		FevString numberText = getLayoutableParent().getNumberValueFromLayoutableObject(layout.getParseContext(), getID());
		FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(),
				layout.getParseContext(), this, numberText, memberIndex);
		inputPanel.setCurrentLayoutCharacteristics(layout);
		inputPanel.setHalfColors(FevColor.getIncrementNumberEntryColor(), FevColor.getDecrementNumberEntryColor());
		inputPanel.setChoiceStyle();
		layout.add(inputPanel);
		

	}

	public FevEditingMessages handleClickEvent(FevPoint mousePoint, FevInputPanel inputPanel, FevClerk fevClerk) {

		float fontSizeMultiplier = inputPanel.getInputPanelScaleFactor();
		// Mouse points are divided by the panel's scale factor before hit tests; factors within
		// 1e-5 of 1 are left alone.
		if(Math.abs(fontSizeMultiplier - 1.0f) > (1.0f/100000f)){
			mousePoint = mousePoint.scale(1.0/fontSizeMultiplier, 1.0/fontSizeMultiplier);	
		}
		

		// Down or higher?
		boolean plus = inputPanel.isTopHalfOfCharacter(mousePoint);

		int multiplier;

		if (plus) {
			multiplier = 1;
		} else {
			multiplier = -1;
		}

		// The grid column under the mouse chooses which digit to change.
		FevPoint characterPoint = inputPanel.getCharacterGridPoint(mousePoint);
		int characterIndex = characterPoint.getX();
		
		// Convert number to integer
		ArrayList<Integer> digits = inputPanel.getText().getDigitsWithSpacesAsZeroAndDecimalPointAsNegative();

		int intValue = convertDigitsToInt(digits);
	
		// Counts the entries after the first negative one; [1, 2, -1, 5] gives 1 decimal place and
		// an intValue of 125.
		int numberDecimalPlaces = 0;
		boolean foundDecimalPoint = false;
		for(int i = 0; i < digits.size(); i++){
			if(foundDecimalPoint){
				numberDecimalPlaces++;
			}
			if(digits.get(i).intValue() < 0){
				foundDecimalPoint = true;
			}
		}

		// Clicks beyond the text or on the decimal point change nothing, but the unchanged value
		// is still reported.
		if ((characterIndex < digits.size()) && (digits.get(characterIndex) >= 0)) {

			// Scale the multiplier by the digits to the right of the clicked one
			int change = 1;
			// Example: clicking the top of the 2 in [1, 2, -1, 5] finds one digit to its right, so
			// change is 10; 125 becomes 135, which is 13.5.
			for (int i = characterIndex + 1; i < digits.size(); i++) {
				if (digits.get(i) >= 0) {
					change *= 10;
				}
			}

			// Add multiplier
			change *= multiplier;
			intValue += change;
		
		}

		return getLayoutableParent().handleStateEventNumberEntryChange(inputPanel.getParseContext(), this,inputPanel.getIndex(),
				intValue, numberDecimalPlaces);
	}

	/**
	 * Joins all non-negative entries into one integer and skips the decimal point, so [1, 2, -1,
	 * 5] gives 125.
	 */
	private int convertDigitsToInt(ArrayList<Integer> digits) {
		int intValue = 0;
		for (int i = 0; i < digits.size(); i++) {
			Integer digit = digits.get(i);
			if (digit >= 0) {
				intValue = intValue * 10 + digit;
			}
		}
		return intValue;
	}
	

	public FevEditingMessages handleInputEvent(FevInputEvent inputEvent,
			FevParseContext parseContext) {
		
		// Changes come only from clicks, so a keyboard event reaching here is treated as fatal.
		Log.fatal("FevDINumberEntryState objects should never be asked to handle an input event: %s", inputEvent);
		return null;

	}

}
