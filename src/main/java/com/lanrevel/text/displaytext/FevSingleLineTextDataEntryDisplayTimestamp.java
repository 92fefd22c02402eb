/*
 * Builds the per-character text and font-code grids for a masked single-line timestamp field, with
 * one row per mask string. prepareDataEntryFocusText walks the internal and localized mask strings
 * in step. It takes stateful-text characters through getDataChar for data slots and localized mask
 * characters elsewhere. prepareDisplayText reuses that pass, so the focused and unfocused displays
 * match. No slot is marked required: empty slots and static characters all get code 6, and only
 * filled slots change with the valid flag.
 */
package com.lanrevel.text.displaytext;

import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevTimestampEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevSingleLineTextDataEntryDisplayTimestamp extends
		FevSingleLineTextDataEntryDisplay 
{
	// //////////////////////////////////////////////////////////////////
	// Constructor
	// //////////////////////////////////////////////////////////////////

	public FevSingleLineTextDataEntryDisplayTimestamp(FevStatefulText statefulText,
			FevEditSpec editSpec, boolean isValid, int displayMode, FevFont font) 
	{
		super(statefulText, editSpec, isValid, displayMode, font);
	}

	// //////////////////////////////////////////////////////////////////
	// Accessors
	// //////////////////////////////////////////////////////////////////

	public FevTimestampEditSpec getTimestampEditSpec(FevDataEntryDisplayData dataEntryDisplayData) 
	{
		// The cast is unchecked, so the display must have been built with a FevTimestampEditSpec;
		// any other edit spec makes the cast throw ClassCastException.
		FevEditSpec editSpec = dataEntryDisplayData.editSpec;

		return (FevTimestampEditSpec) editSpec;
	}

	// //////////////////////////////////////////////////////////////////
	// Overrides
	// //////////////////////////////////////////////////////////////////

	@Override
	protected void prepareDataEntryFocusText(
			FevDataEntryDisplayData dataEntryDisplayData) 
	{
		FevEditSpec editSpec = dataEntryDisplayData.editSpec;

		ArrayList<FevString> internalMaskStrings = editSpec.getInternalMaskStrings();
		ArrayList<FevString> localizedMaskStrings = editSpec.getLocalizedMaskStrings();

	    // Sized from the internal list, while rows are filled by the localized count, so the size
	    // check below guards the pairing.
	    dataEntryDisplayData.textArray = new FevString[internalMaskStrings.size ()][];
	    dataEntryDisplayData.fontArray = new int[internalMaskStrings.size ()][];

	    FevString[][] textArray = dataEntryDisplayData.textArray;
	    int[][] fontArray = dataEntryDisplayData.fontArray;

		int i;

		// Internal and localized strings are paired by row index, so differing counts are reported
		// before the loop.
		if (internalMaskStrings.size () != localizedMaskStrings.size ())
	    {
			Log.fatal ("Mask strings have different sizes. Internal: %d Localized: %d",
			           internalMaskStrings.size (),
			           localizedMaskStrings.size ());
	    }

		// Iterate for each string.

		for (i = 0; i < localizedMaskStrings.size (); ++i)
		{
			FevString localizedMaskString = localizedMaskStrings.get (i);

			int j;
			FevChar localizedMaskCharacter;

			FevString internalMaskString = internalMaskStrings.get (i);

			FevChar internalMaskCharacter;

			// Counts data slots in this row only and restarts at 0 for each row; getDataChar adds
			// it after the data slots of earlier rows.
			int dataCharPosition = 0;

			textArray[i] = new FevString[localizedMaskString.length ()];
			fontArray[i] = new int[localizedMaskString.length ()];

			// Iterate for each character.

			for (j = 0; j < localizedMaskString.length (); ++j)
			{
				localizedMaskCharacter = localizedMaskString.charAt (j);

				// Indexed by the same j as the localized string, so the internal string must be at
				// least as long.
				internalMaskCharacter = internalMaskString.charAt (j);

				// Data slot.

				if (editSpec.isInternalMaskCharData (internalMaskCharacter))
				{
					FevChar dataCharacter = getDataChar (i, dataCharPosition++, dataEntryDisplayData);

					// Data character already exists.

					if (dataCharacter != null)
					{
						textArray[i][j] = new FevString (dataCharacter);

						// Valid fields.

						if (valid)
						{
							// Filled slots get code 0 when the display is valid and 1 when it is
							// not.
							fontArray[i][j] = 0;
						}

						// Invalid fields.

						else
						{
							fontArray[i][j] = 1;
						}
					}

					// There is no data for this character.

					else
					{
						textArray[i][j] = new FevString (localizedMaskCharacter);
						// Empty data slots show the localized placeholder with code 6, the same
						// code static characters get, so font does not tell them apart.
						fontArray[i][j] = 6;
					}
				}

				// Static mask character.

				else
				{
				// Use the localized character.

					textArray[i][j] = new FevString (localizedMaskCharacter);
					fontArray[i][j] = 6;
				}
			}
		}
	}

	@Override
	protected void prepareDisplayText(FevDataEntryDisplayData dataEntryDisplayData) 
	{
		// Display text is the same as data entry focus text.

		prepareDataEntryFocusText(dataEntryDisplayData);
	}

	// //////////////////////////////////////////////////////////////////
	// Private
	// //////////////////////////////////////////////////////////////////

	/**
	 * Get the data character for the display position.
	 */
	private FevChar getDataChar(int row,
	                            int column,
	                            FevDataEntryDisplayData dataEntryDisplayData) 
	{
		FevEditSpec editSpec = dataEntryDisplayData.editSpec;

		// The text is treated as one run of data characters for every row, and there is no
		// multi-line branch here.
		FevString dataString = dataEntryDisplayData.statefulText.getText ();

		ArrayList<FevString> internalMaskStrings = editSpec.getInternalMaskStrings();

		int i;
		int index = 0;

		// Calculate index.

		for (i = 0; i < row; ++i)
		{
			// Earlier rows count data slots only, matching the column.
			// Example: rows of 2 and 3 data slots with column 1 in row 2 give index 6.
			FevString maskString = internalMaskStrings.get(i);

			for (int k = 0; k < maskString.length(); ++k)
			{
				if (editSpec.isInternalMaskCharData(maskString.charAt(k)))
				{
					++index;
				}
			}
		}

		index += column;

		// Have valid index.

		if (index < dataString.length())
		{
			return dataString.charAt(index);
		}

		return null;
	}

	// //////////////////////////////////////////////////////////////////
	// Constructor
	// //////////////////////////////////////////////////////////////////

	private FevSingleLineTextDataEntryDisplayTimestamp()
    {
    }

	// //////////////////////////////////////////////////////////////////
	// Overrides
	// //////////////////////////////////////////////////////////////////

	@Override
	protected FevDataEntryDisplay copy()
    {
		FevSingleLineTextDataEntryDisplayTimestamp copy =
	            new FevSingleLineTextDataEntryDisplayTimestamp();

		// The no-argument constructor leaves state to copyData, and the layout is then shared as
		// the same object.
		copy.copyData(this);
		copy.textLayout = textLayout;

	    return copy;
    }
}
