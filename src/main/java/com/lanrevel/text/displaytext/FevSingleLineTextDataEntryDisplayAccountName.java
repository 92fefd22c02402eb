/*
 * Lays out an account-name field cell by cell from the edit spec's masks. The internal mask marks
 * which columns take data, and the localized mask supplies the literal characters shown in the
 * other columns. Data columns read characters from the stateful text in order, and each cell's
 * font index marks it valid, invalid, required-but-empty or optional-but-empty.
 */
package com.lanrevel.text.displaytext;

import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevSingleLineTextDataEntryDisplayAccountName extends FevSingleLineTextDataEntryDisplay
{

	public FevSingleLineTextDataEntryDisplayAccountName( FevStatefulText statefulText, FevEditSpec editSpec, boolean valid, int mode, FevFont baseFont )
	{
		super( statefulText, editSpec, valid, mode, baseFont );
	}

	@Override
	protected void prepareDataEntryFocusText( FevDataEntryDisplayData dataEntryDisplayData )
	{
		FevEditSpec editSpec = dataEntryDisplayData.editSpec;

		ArrayList<FevString> internalMaskStrings = editSpec.getInternalMaskStrings();
		ArrayList<FevString> localizedMaskStrings = editSpec.getLocalizedMaskStrings();

		dataEntryDisplayData.textArray = new FevString[internalMaskStrings.size()][];
		dataEntryDisplayData.fontArray = new int[internalMaskStrings.size()][];

		FevString[][] textArray = dataEntryDisplayData.textArray;
		int[][] fontArray = dataEntryDisplayData.fontArray;
		// A mismatch is only logged; the loop still indexes both lists by row, and each internal
		// mask must be at least as long as its localized mask.
		if ( internalMaskStrings.size() != localizedMaskStrings.size() )
		{
			Log.fatal( "Mask strings have different sizes. Internal: %d Localized: %d", internalMaskStrings.size(), localizedMaskStrings.size() );
		}
		for (int row = 0; row < localizedMaskStrings.size(); ++row)
		{
			FevString localizedMask = localizedMaskStrings.get(row);
			FevString internalMask = internalMaskStrings.get(row);

			FevString[] rowStrings = textArray[row] = new FevString[localizedMask.length() ];
			int[] rowFonts = fontArray[row] = new int[localizedMask.length()];

			// Counts data columns in this row; literal columns do not advance it.
			int dataPosition = 0;

			for (int col = 0; col < localizedMask.length(); ++col)
			{
				FevChar localizedMaskChar = localizedMask.charAt(col);
				FevChar internalMaskChar = internalMask.charAt(col);

				// Uses dataPosition before the increment below, so it refers to the data slot this
				// column would fill.
				boolean required = isRequired(row, dataPosition, dataEntryDisplayData);

				if (editSpec.isInternalMaskCharData( internalMaskChar ) == true )
				{
					FevChar dataChar = getDataChar(row, dataPosition++, dataEntryDisplayData);
					if (dataChar != null)
					{
						rowStrings[col] = new FevString( dataChar );

						if ( valid == true )
						{
							rowFonts[col] = VALID_DATA_POSITION_FONT_INDEX;
						}
						else
						{
							rowFonts[col] = INVALID_DATA_POSITION_FONT_INDEX;
						}
					}
					else
					{
						rowStrings[col] = new FevString( " " );
						if (required == true ) {
							rowFonts[col] = INVALID_MASK_DATA_POSITION_FONT_INDEX;
						}
						else
						{
							rowFonts[col] = OPTIONAL_MASK_DATA_POSITION_FONT_INDEX;
						}
					}
				}
				else
				{
					rowStrings[col] = new FevString( localizedMaskChar );
					rowFonts[col] = INVALID_MASK_DATA_POSITION_FONT_INDEX;
				}
			}
		}
	}

	/**
	 * col is a data position, not a mask column. Multi-line rows are taken as width characters
	 * plus one separator, so width 10, row 1, position 3 gives index 14. Otherwise earlier
	 * internal mask lengths are summed, so lengths 5 and 4, row 1, position 2 gives 7. Past the
	 * text's end it returns null.
	 */
	private FevChar getDataChar(int row, int col, FevDataEntryDisplayData dataEntryDisplayData)
	{
		FevString text = dataEntryDisplayData.statefulText.getText();

		FevEditSpec editSpec = dataEntryDisplayData.editSpec;

		if (editSpec.isMultiLine() == true)
		{
			int width = editSpec.getDisplaySizeInCharacters().getWidth();
			int position = (width+1)*row + col;
			if (position < text.length() )
			{
				return text.charAt(position);
			}
			else
			{
				return null;
			}
		}
		else
		{
			ArrayList<FevString> internalMaskStrings = editSpec.getInternalMaskStrings();

			int dataPosition = 0;

			for (int maskIndex = 0; maskIndex < row; ++maskIndex)
			{
				dataPosition += internalMaskStrings.get(maskIndex).length();
			}

			dataPosition += col;

			if (dataPosition < text.length() )
			{
				return text.charAt(dataPosition);
			}
			else
			{
				return null;
			}
		}
	}

	/**
	 * Only the first getMinimumNumberOfDataCharacters data positions of row 0 are required; a
	 * minimum of 3 gives positions 0, 1 and 2.
	 */
	private boolean isRequired(int row, int col, FevDataEntryDisplayData dataEntryDisplayData)
	{
		// Just used for account name
		FevEditSpec editSpec = dataEntryDisplayData.editSpec;
		return ( row == 0 && col < editSpec.getMinimumNumberOfDataCharacters() );

	}


	private FevSingleLineTextDataEntryDisplayAccountName()
	{
		// This is to allow the copy code to call a private constructor and to then copy the data into it.
	}

	/**
	 * The argument's type selects the single-line copyData overload, so the copy shares this
	 * display's layout, edit spec and stateful text.
	 */
	@Override
	protected FevDataEntryDisplay copy()
	{
		FevSingleLineTextDataEntryDisplayAccountName copy = new FevSingleLineTextDataEntryDisplayAccountName();
		copy.copyData( this );
		return copy;
	}
}
