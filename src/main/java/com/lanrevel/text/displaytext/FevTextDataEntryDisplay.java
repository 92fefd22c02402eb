/*
 * Base for text data entry displays: it holds the valid flag that subclasses read when choosing
 * font codes, takes layout bounds from the subclass's text layout, and makes copies with changed
 * validity through the subclass's copy.
 */
package com.lanrevel.text.displaytext;

import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.text.displaytext.layout.FevTextLayout;
import com.lanrevel.util.Log;

import java.awt.geom.Rectangle2D;

public abstract class FevTextDataEntryDisplay extends FevDataEntryDisplay {
	// //////////////////////////////////////////////////////////////////
	// Constructors
	// //////////////////////////////////////////////////////////////////

	protected FevTextDataEntryDisplay() {
	}

	public FevTextDataEntryDisplay(boolean valid, int displayMode,
			FevFont baseFont) {
		super(baseFont, displayMode);

		this.valid = valid;
	}

	// //////////////////////////////////////////////////////////////////
	// Accessors
	// //////////////////////////////////////////////////////////////////

	public abstract FevTextLayout getTextLayout();

    @Override
    public Rectangle2D getTextLayoutBounds()
    {
    	// The bounds come from whatever layout the subclass returns, so that layout must exist
    	// when this is called.
    	return getTextLayout ().getBoundingRectangle();
    }

	@Override
	public FevDataEntryDisplay getCopyWithChangedValidityFlag(
			boolean updatedValidity) {
		// The subclass's copy builds the duplicate and only valid is changed afterwards, so this
		// instance keeps its own flag.
		FevDataEntryDisplay copy = copy();

		// Only a text display carries the valid field, so a copy of any other type is reported
		// before the cast.
		if (!(copy instanceof FevTextDataEntryDisplay)) {
			Log.fatal("Expecting FevTextDataEntryDisplay found: %s",
					copy.getClassName());
		}

		FevTextDataEntryDisplay textDataEntryDisplay = (FevTextDataEntryDisplay) copy;

		textDataEntryDisplay.valid = updatedValidity;

		return textDataEntryDisplay;
	}

	// //////////////////////////////////////////////////////////////////
	// Instance variables
	// //////////////////////////////////////////////////////////////////

	protected boolean valid;
}
