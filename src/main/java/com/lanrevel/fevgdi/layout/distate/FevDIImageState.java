package com.lanrevel.fevgdi.layout.distate;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.image.FevImage;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutable;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

/**
 * Places one image from the layoutable parent's resources into the layout as an input panel: at
 * its natural size, at a fixed size, or at a percentage of its natural size.
 */
public class FevDIImageState extends FevDIState {

	// The ID is not a display identifier. It is a handle that can be
	// fetched from the parse context to return the actual
	// image from a layoutable object. The image identifier
	// is an index into the resources bundle that is managed
	// by the layoutable object.
	private String imageIdentifier;

	private boolean sized = false;

	private boolean percentSized = false;

	private FevDimension imageSize;

	private int percentage;

	public FevDIImageState(FevLayoutable layoutableParent) {
		super(layoutableParent);
		this.type = 321;
	}

	public void loadFromString(FevString unitString) {

		super.loadFromString(unitString);

		int numberAttributes = parsedScriptUnit.getNumberAttributes();
		// Type code, ID and image identifier are required. A fourth attribute optionally gives the
		// size.
		if (numberAttributes != 3 && numberAttributes != 4) {
			Log.fatal("Invalid Image unit. Must be 3 or 4. Found: %d. %s",
					numberAttributes, unitString);
		}

		if (numberAttributes >= 3) {
			imageIdentifier = parsedScriptUnit.getAttribute(2).toString();
		}

		if (numberAttributes == 4) {
			int numberValues = parsedScriptUnit.getNumberValuesInAttribute(3);
			// A bare atom is a percentage such as "50%". An attribute with values is a width and
			// height pair, and only its first two values are read.
			if (numberValues == 0) {
				FevString percentageStringWithPercentSymbol = parsedScriptUnit
						.getAttribute(3);
				if (!percentageStringWithPercentSymbol
						.endsWith(new FevString("%"))) {
					Log.fatal("Image size should be a %. Found: %s",
							percentageStringWithPercentSymbol);
				}
				// Strip terminal % symbol:
				String percentageString = percentageStringWithPercentSymbol.substring(0,
								percentageStringWithPercentSymbol.length() - 1).toString();

				Integer percentageInteger = null;
				try {
					percentageInteger = Integer.valueOf(percentageString);
				} catch (NumberFormatException e) {
					Log.fatal("Invalid percentage on image spec: %s",
							percentageStringWithPercentSymbol);
				}
				percentage = percentageInteger;
				percentSized = true;
			} else {
				FevString widthString = parsedScriptUnit.getValue(3, 0);
				FevString heightString = parsedScriptUnit.getValue(3, 1);
				int width = 0;
				int height = 0;
				try {
					width = Integer.valueOf(widthString.toString());
				} catch (NumberFormatException e) {
					Log.fatal("Image width is not a number. Found: %s",
							widthString);
				}
				try {
					height = Integer.valueOf(heightString.toString());
				} catch (NumberFormatException e) {
					Log.fatal("Image height is not a number. Found: %s",
							heightString);
				}
				imageSize = new FevDimension(width, height);
				sized = true;
			}
		}
	} // end loadFromString

	public void setID(String ID) {
		this.ID = ID;
	}

	public void specializedAddToLayout(FevDirectLayout layout) {

		FevImage image = getLayoutableParent().getImage(
				layout.getParseContext(),
				getID(), imageIdentifier);

		FevInputPanel inputPanel;
		// sized and percentSized are set in separate branches of one load, so at most one is true.
		if (sized) {
			inputPanel = new FevInputPanel(
					layout.getParentLayoutClerkedPanel(), 
					layout.getParseContext(),
					this, 
					image, 
					imageSize, 
					1);
			inputPanel.setPlacedImage(true); // so the image is scaled when the character grid is
			                                 // initialized.
		} else
		if(percentSized) {
			FevDimension sizeOfImage = image.getImageSize();
			// Integer division truncates: 50% of 640x480 gives 320x240, and 33% of 101 gives 33.
			int percentWidth = (sizeOfImage.getWidth() * percentage) / 100;
			int percentHeight = (sizeOfImage.getHeight() * percentage) / 100;
			FevDimension percentSize = new FevDimension(percentWidth, percentHeight);
			inputPanel = new FevInputPanel(
					layout.getParentLayoutClerkedPanel(), 
					layout.getParseContext(),
					this, 
					image, 
					percentSize,
					1);
			inputPanel.setPlacedImage(true); // so the image is scaled when the character grid is
            								 // initialized.
		}
		else {
			inputPanel = new FevInputPanel(
				layout.getParentLayoutClerkedPanel(), 
				layout.getParseContext(),
				this, 
				image, 
				1);
		}
		// Inform the panel of its setting within the current layout. 
		// This inserts fonts and colors
		// so the image is created at the correct resolution and has char
		// boxes that match the settings...
		inputPanel.setCurrentLayoutCharacteristics(layout);

		layout.add(inputPanel);

	}

	public FevEditingMessages handleClickEvent(FevPoint mousePoint,
			FevInputPanel inputPanel, FevClerk fevClerk) {
		// Clicks on an image are accepted and produce no editing message.
		return FevEditingMessages.NO_MESSAGE;
	}

	public FevEditingMessages handleInputEvent(FevInputEvent inputEvent,
			FevParseContext parseContext) {
		Log.fatal("A FevDIVempState should never handle an input event.");
		return null;
	}

}
