/*
 * Turns a single-line field's stateful text and edit spec into a styled text layout. The
 * constructor calls layoutText. That method fills eight position fonts from the edit spec colours,
 * lets the current mode pick a prepare method that fills per-cell text and font-index arrays, then
 * flattens those arrays into one AttributedString with one font per cell. It caches the resulting
 * FevSingleLineTextLayout, which draw and getTextLayout reuse.
 */
package com.lanrevel.text.displaytext;

import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.editor.stateful.FevAttributeMap;
import com.lanrevel.fev.editor.stateful.FevAttributedString;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.fevguicomponent.FevSingleLineTextDataEntryLayoutPane;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.text.displaytext.layout.FevSingleLineTextLayout;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.text.AttributedString;
import java.util.HashMap;

public abstract class FevSingleLineTextDataEntryDisplay extends FevTextDataEntryDisplay
{
	// The editSpec and the statefulText are held in dataEntryDisplayData
	// The column by column text is in textArray[r][c]
	// The column by column font index (into positionFonts) is in fontArray[r][c]
	private FevDataEntryDisplayData dataEntryDisplayData;

	/**
	 * Groups the edit spec and stateful text with the arrays built from them; textArray and
	 * fontArray are indexed [row][column], and each font entry indexes positionFonts.
	 */
	protected class FevDataEntryDisplayData
	{
		protected FevEditSpec editSpec;
		protected int[][] fontArray;
		protected FevString[][] textArray;
		protected FevStatefulText statefulText;
		protected FevFont[] positionFonts;

		public FevDataEntryDisplayData( FevEditSpec editSpec, FevStatefulText statefulText )
		{
			this.editSpec = editSpec;
			this.statefulText = statefulText;
		}
	};

	protected FevSingleLineTextLayout textLayout;

	protected FevSingleLineTextDataEntryDisplay()
	{
		// This is to allow the copy code to call a no-argument constructor and to then copy the data into it.
	}

	public FevSingleLineTextDataEntryDisplay( FevStatefulText statefulText, FevEditSpec editSpec, boolean valid, int mode, FevFont baseFont )
	{
		super( valid, mode, baseFont );

		dataEntryDisplayData = new FevDataEntryDisplayData( editSpec, statefulText );
		layoutText( dataEntryDisplayData );
	}

	public FevStatefulText getStatefulText()
	{
		return dataEntryDisplayData.statefulText;
	}

	public FevFieldEditState getFieldEditState()
	{
		return dataEntryDisplayData.statefulText.getEditState();
	}

	/**
	 * Order matters: the prepare methods fill textArray and fontArray, and setupTextLayout reads
	 * those arrays and positionFonts, so it must run last.
	 */
	public void layoutText( FevDataEntryDisplayData dataEntryDisplayData )
	{
		setUpPositionFonts( dataEntryDisplayData );
		switch ( mode )
		{
			case MODE_DISPLAY:
				prepareDisplayText( dataEntryDisplayData );
				break;
			case MODE_DATA_ENTRY_NO_FOCUS:
				prepareDataEntryNoFocusText( dataEntryDisplayData );
				break;
			case MODE_DATA_ENTRY_FOCUS:
				prepareDataEntryFocusText( dataEntryDisplayData );
				break;
			case MODE_EDIT:
				prepareEditText( dataEntryDisplayData );
				break;
			default:
				Log.fatal( "Unknown data entry display mode: %d", mode );
				break;
		}

		setupTextLayout( dataEntryDisplayData );
	}

	/**
	 * Cells are visited row by row, column by column, both to build the string and to attach
	 * attributes. Position advances by one per cell, so each cell must hold exactly one character
	 * or fonts shift onto the wrong characters.
	 */
	private void setupTextLayout( FevDataEntryDisplayData dataEntryDisplayData )
	{
		dataEntryDisplayData.statefulText.getText();

		FevString[][] textArray = dataEntryDisplayData.textArray;
		int[][] fontArray = dataEntryDisplayData.fontArray;

		FevStringBuilder paddedStringBuilder = new FevStringBuilder();
		for (int line = 0; line < textArray.length; ++line)
		{
			FevString[] lineArray = textArray[line];
			for (int col = 0; col < lineArray.length; ++col)
			{
				paddedStringBuilder.append(lineArray[col]);
			}
		}
		FevString paddedString = paddedStringBuilder.toFevString();
		// With no cells the text becomes a single space so the layout has some text; no attributes
		// are added, since the loops below visit nothing.
		if (paddedString.length() == 0) { paddedString = new FevString(" "); }

		AttributedString attributedString = new AttributedString(paddedString.toString());

		int position = 0;
		for (int line = 0; line < textArray.length; ++line)
		{
			FevString[] lineArray = textArray[line];
			int[ ] lineFontArray = fontArray[line];

			for (int col = 0; col < lineArray.length; ++col)
			{
				FevFont font = dataEntryDisplayData.positionFonts[lineFontArray[col]];
				FevAttributeMap map =  font.getAttributeObjectMap();

				// Cells whose column lies in [start, start+length) take the input-method
				// attributes of the matching composed character; start 2 and length 3 cover
				// columns 2, 3 and 4, using composed characters 0, 1 and 2.
				if ( getFieldEditState().hasComposedText() )
				{
					int composedStart = getFieldEditState().getComposedTextStartIndex();
					int composedStop = composedStart + getFieldEditState().getComposedTextLength();

						//
						// Check if the character's position is in the input method's composed text range
						//
					if ( (composedStart <= col) && (col < composedStop)  )
					{
						FevAttributedString attributeStringStoredInState = getFieldEditState().getComposedText();
						FevAttributeMap mapInState = attributeStringStoredInState.getAttributeOfCharacter( col - composedStart );

						map = map.copyInputMethodAttributes( mapInState );
					}
				}

				try
				{
					attributedString.addAttributes( map.getAttributeMap(), position, position+1 );
				}
				catch ( Exception e )
				{
					Log.fatal( "Exception adding attribute map:  " + e);
				}

				++position;
			}
		}

		textLayout = new FevSingleLineTextLayout( attributedString.getIterator(), baseFont.getHeight());
	}

	/**
	 * Shares the source's cached layout, edit spec and stateful text through a new holder;
	 * position fonts and the text and font arrays are not carried into it.
	 */
	protected void copyData( FevSingleLineTextDataEntryDisplay source )
	{
		super.copyData( source );
		this.textLayout = source.textLayout;
		this.dataEntryDisplayData = new FevDataEntryDisplayData( source.dataEntryDisplayData.editSpec, source.dataEntryDisplayData.statefulText );
	}

	private static HashMap<FevPair<FevColor,FevFont>, FevFont> colorFontMap = new HashMap<>();

	/**
	 * Returns a copy of the base font with only its colour changed.
	 */
	private synchronized FevFont getPositionFont( FevColor color )
	{
		return baseFont.getCopyWithChangedColor( color );
	}

	protected void setUpPositionFonts( FevDataEntryDisplayData dataEntryDisplayData )
	{
		FevEditSpec editSpec = dataEntryDisplayData.editSpec;

		// Eight slots, matching index constants 0 to 7; valid display text keeps the base font
		// unchanged, and the invalid-data and invalid-display slots both use the invalid-data
		// colour.
		dataEntryDisplayData.positionFonts = new FevFont[8];

		dataEntryDisplayData.positionFonts[VALID_DATA_POSITION_FONT_INDEX] 				= getPositionFont( editSpec.getValidDataPositionColor() );
		dataEntryDisplayData.positionFonts[INVALID_DATA_POSITION_FONT_INDEX] 			= getPositionFont( editSpec.getInvalidDataPositionColor() );
		dataEntryDisplayData.positionFonts[INVALID_MASK_DATA_POSITION_FONT_INDEX] 		= getPositionFont( editSpec.getInvalidMaskPositionColor() );
		dataEntryDisplayData.positionFonts[OPTIONAL_MASK_DATA_POSITION_FONT_INDEX] 		= getPositionFont( editSpec.getUnusedMaskPositionColor() );
		dataEntryDisplayData.positionFonts[VALID_DISPLAY_POSITION_FONT_INDEX]			= baseFont;
		dataEntryDisplayData.positionFonts[INVALID_DISPLAY_POSITION_FONT_INDEX]			= getPositionFont( editSpec.getInvalidDataPositionColor() );
		dataEntryDisplayData.positionFonts[MASK_PUNCTUATION_POSITION_FONT_INDEX]		= getPositionFont( editSpec.getMaskPunctuationPositionColor() );
		dataEntryDisplayData.positionFonts[REFERENCE_SELECTOR_UNENTERED_TEXT_INDEX]     = getPositionFont( editSpec.getReferenceUnenteredColor() );
	}

	@Override
	public FevSingleLineTextLayout getTextLayout()
	{
		return textLayout;
	}

	/**
	 * Must fill textArray and fontArray with matching shapes; every default prepare method below
	 * ends up here.
	 */
	protected abstract void prepareDataEntryFocusText( FevDataEntryDisplayData dataEntryDisplayData );

	protected void prepareDataEntryNoFocusText( FevDataEntryDisplayData dataEntryDisplayData )
	{
		// By default this is the same as the display text
		prepareDisplayText( dataEntryDisplayData );
	}

	/**
	 * A subclass whose prepareDataEntryFocusText calls this without overriding it creates an
	 * endless call loop.
	 */
	protected void prepareDisplayText( FevDataEntryDisplayData dataEntryDisplayData )
	{
		// By default this is the same as the data entry focus text
		prepareDataEntryFocusText( dataEntryDisplayData );
	}

	protected void prepareEditText( FevDataEntryDisplayData dataEntryDisplayData )
	{
		prepareDisplayText( dataEntryDisplayData );
	}

	/**
	 * The parent panel is not used; the layout cached by the last layoutText call is drawn at x,
	 * y.
	 */
	public void draw( FevG2D g2D, float x, float y, FevSingleLineTextDataEntryLayoutPane parentPanel )
	{
		FevSingleLineTextLayout textLayout = getTextLayout();
		textLayout.draw( g2D, x, y );
	}
}
