/*
 * Shows a color picker and keeps the chosen color, which the caller reads with getChosenColor
 * after processing.
 */
package com.lanrevel.database.common.request.local.management;

import com.lanrevel.database.common.request.local.FevLocalRequest;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.database.local.assignment.FevAssignment;
import com.lanrevel.fevgdi.colorpicker.FevColorPicker;
import com.lanrevel.fevgdi.drawing.FevColor;

import java.awt.Color;

public class FevChooseColorLocalRequest extends FevLocalRequest {
	private FevColor chosenColor = null;

	public FevChooseColorLocalRequest(FevColor startingColor) {
		requestHandle = CHOOSE_COLOR_REQUEST;
		// A null starting color becomes white, so getChosenColor never returns null.
		if (startingColor == null) {
			startingColor = FevColor.Color_Fev_White;
		}
		chosenColor = startingColor;
	}

	public FevColor getChosenColor() {
		return chosenColor;
	}

	public int processLocalRequest(FevLocalSessionForCentralService localSession, FevAssignment assistant) {
		FevColorPicker colorPicker = new FevColorPicker();
		Color awtColor = colorPicker.getColor();
		// When the picker returns null, chosenColor keeps the starting color.
		if (awtColor != null) {
			chosenColor = new FevColor(awtColor);
		}
		// The result code is -1 whether or not a color was picked.
		return -1;

	}

}
