/*
 * Holds the shared state of a data-entry text display: a base font and one of four display modes,
 * plus the font-slot indexes and cursor stroke that subclasses use when drawing. Subclasses supply
 * copy(). Each copy-with method calls copy(), then copyData to carry over the mode and base font,
 * and only then sets the one changed value so that value is not overwritten.
 */
package com.lanrevel.text.displaytext;

import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.Log;

import java.awt.geom.Rectangle2D;

public abstract class FevDataEntryDisplay extends FevObject
{
	/**
	 * Display modes 0 to 3; subclasses branch on these values when they lay out text.
	 */
	public static final int MODE_DISPLAY = 0;
	public static final int MODE_DATA_ENTRY_NO_FOCUS = 1;
	public static final int MODE_DATA_ENTRY_FOCUS = 2;
	public static final int MODE_EDIT = 3;

	/**
	 * Indexes 0 to 7 into an eight-slot position font array; each one names the colour role of a
	 * character cell.
	 */
	protected static final int VALID_DATA_POSITION_FONT_INDEX = 0;
	protected static final int INVALID_DATA_POSITION_FONT_INDEX = 1;
	protected static final int INVALID_MASK_DATA_POSITION_FONT_INDEX = 2;
	protected static final int OPTIONAL_MASK_DATA_POSITION_FONT_INDEX = 3;
	protected static final int VALID_DISPLAY_POSITION_FONT_INDEX = 4;
	protected static final int INVALID_DISPLAY_POSITION_FONT_INDEX = 5;
	protected static final int MASK_PUNCTUATION_POSITION_FONT_INDEX = 6;
	protected static final int REFERENCE_SELECTOR_UNENTERED_TEXT_INDEX = 7;

	protected static final FevColor cursorPositionColor = new FevColor( 0, 0, 255 );
	public static final FevStroke cursorStroke = new FevStroke( 2.0f, cursorPositionColor);

	protected FevFont baseFont;
	protected int mode;

	protected FevDataEntryDisplay()
	{
	}

	public FevDataEntryDisplay( FevFont baseFont, int mode )
	{
		this.baseFont = baseFont;
		this.mode = mode;
	}

	public FevFont getBaseFont()
	{
		return baseFont;
	}

	/**
	 * True only for MODE_DATA_ENTRY_FOCUS; MODE_DATA_ENTRY_NO_FOCUS and MODE_EDIT both give false.
	 */
	public boolean isDataEntry()
	{
		return mode == MODE_DATA_ENTRY_FOCUS;
	}

	public void setModeDisplay()
	{
		this.mode = MODE_DISPLAY;
	}

	public void setModeDataEntry()
	{
		this.mode = MODE_DATA_ENTRY_FOCUS;
	}

	protected abstract FevDataEntryDisplay copy();

	public FevDataEntryDisplay getCopyWithUpdatedMode( int updatedMode )
	{
		FevDataEntryDisplay copy = copy();
		copy.copyData( this );

		copy.mode = updatedMode;

		return copy;
	}

	public FevDataEntryDisplay getCopyWithUpdatedBaseFont( FevFont baseFont )
	{
		FevDataEntryDisplay copy = copy();
		copy.copyData( this );

		copy.baseFont = baseFont;

		return copy;
	}

	public abstract Rectangle2D getTextLayoutBounds();

	protected void copyData( FevDataEntryDisplay source )
	{
		this.mode = source.mode;

		this.baseFont = source.baseFont;
	}

	/**
	 * Does the same steps as getCopyWithUpdatedMode.
	 */
	public FevDataEntryDisplay getCopyWithChangedMode( int updatedMode )
	{
		FevDataEntryDisplay copy = copy();
		copy.copyData( this );

		copy.mode = updatedMode;

		return copy;
	}

	public FevDataEntryDisplay getCopyWithChangedValidityFlag( boolean validityFlag )
	{
		// The base class has no validity flag, so this logs a fatal message and returns null; a
		// subclass with a flag must override it.
		Log.fatal( "getCopyWithChangedValidityFlag should not be called on base class: %s", getClassName() );
		return null;
	}
}
