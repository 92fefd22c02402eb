/*
 * Builds, for a masked single-line text field, the per-character text and font-code grids that the
 * base display draws, with one row per mask string. Both prepare methods walk the internal and
 * localized mask strings in step. Where the internal mask marks a data slot, getDataChar fetches
 * the matching character of the stateful text, and other positions show the localized mask
 * character. Font codes follow the shared valid flag for filled slots and isRequired for empty
 * ones. copy rebuilds an instance through the private constructor and copyData.
 */
package com.lanrevel.text.displaytext;

import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevSingleLineTextDataEntryDisplayText extends
		FevSingleLineTextDataEntryDisplay 
{
	// //////////////////////////////////////////////////////////////////
	// Constructor
	// //////////////////////////////////////////////////////////////////

	public FevSingleLineTextDataEntryDisplayText(FevStatefulText statefulText,
			FevEditSpec editSpec, boolean isValid, int displayMode,
			FevFont font) 
	{
		super(statefulText, editSpec, isValid, displayMode, font);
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

	    // The outer arrays are sized from the internal mask list, but the loop below runs over the
	    // localized list, so the two sizes must agree for every row to be filled.
	    dataEntryDisplayData.textArray = new FevString[internalMaskStrings.size ()][];
	    dataEntryDisplayData.fontArray = new int[internalMaskStrings.size ()][];

	    FevString[][] textArray = dataEntryDisplayData.textArray;
	    int[][] fontArray = dataEntryDisplayData.fontArray;

		int i;

		// Rows pair an internal string with a localized string by index, so a size mismatch is
		// reported before any row is built.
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

			boolean isRequired;
			// Counts data slots within this row only and restarts at 0 for each row, so static
			// mask characters do not advance it; it is the column passed to getDataChar and
			// isRequired.
			int dataCharPosition = 0;

			textArray[i] = new FevString[localizedMaskString.length ()];
			fontArray[i] = new int[localizedMaskString.length ()];

			// Iterate for each character.

			for (j = 0; j < localizedMaskString.length (); ++j)
			{
				localizedMaskCharacter = localizedMaskString.charAt (j);

				// Read at the same j as the localized character, so each internal mask string must
				// be at least as long as its localized counterpart.
				internalMaskCharacter = internalMaskString.charAt (j);

				// Uses the data-slot count before the increment below; for a static character the
				// result is not used.
				isRequired = isRequired (i, dataCharPosition, dataEntryDisplayData);

				// Entry for data.

				if (editSpec.isInternalMaskCharData (internalMaskCharacter))
				{
					// The post-increment hands the current slot number to getDataChar and then
					// moves to the next slot. Example: a row of data, data, static, data gives
					// slot numbers 0, 1 and 2 at positions 0, 1 and 3.
					FevChar dataCharacter = getDataChar (i, dataCharPosition++, dataEntryDisplayData);

					// Data character already exists.

					if (dataCharacter != null)
					{
						textArray[i][j] = new FevString (dataCharacter);

						// Valid fields.

						if (valid)
						{
							// A filled slot's code follows only the display's valid flag, 0 when
							// valid and 1 when not, whether or not the slot is required.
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
						// An empty slot shows the localized mask character as a placeholder, with
						// code 2 when required and 3 when optional.
						textArray[i][j] = new FevString (localizedMaskCharacter);

						// Required data.

						if (isRequired == true)
						{
							fontArray[i][j] = 2;
						}

						// Optional data.

						else
						{
							fontArray[i][j] = 3;
						}
					}
				}

				// Character is a static mask character.

				else
				{
					// Use the localized character.

					textArray[i][j] = new FevString (localizedMaskCharacter);
					// Static mask characters share code 2 with empty required slots.
					fontArray[i][j] = 2;
				}
			}
		}
	}

	/**
	 * Builds the same grids as prepareDataEntryFocusText by identical steps, so the unfocused
	 * display matches the focused one; a rule changed in one method has to be changed in the other
	 * too.
	 */
	@Override
	protected void prepareDisplayText(FevDataEntryDisplayData dataEntryDisplayData) 
	{
		FevEditSpec editSpec = dataEntryDisplayData.editSpec;

		ArrayList<FevString> internalMaskStrings = editSpec.getInternalMaskStrings();
		ArrayList<FevString> localizedMaskStrings = editSpec.getLocalizedMaskStrings();

	    dataEntryDisplayData.textArray = new FevString[internalMaskStrings.size ()][];
	    dataEntryDisplayData.fontArray = new int[internalMaskStrings.size ()][];

	    FevString[][] textArray = dataEntryDisplayData.textArray;
	    int[][] fontArray = dataEntryDisplayData.fontArray;

		int i;

		if (internalMaskStrings.size () != localizedMaskStrings.size ())
	    {
			Log.fatal("Mask strings have different sizes. Internal: %d Localized: %d",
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

			boolean isRequired;
			int dataCharPosition = 0;

			textArray[i] = new FevString[localizedMaskString.length ()];
			fontArray[i] = new int[localizedMaskString.length ()];

			// Iterate for each character.

			for (j = 0; j < localizedMaskString.length (); ++j)
			{
				localizedMaskCharacter = localizedMaskString.charAt (j);

				internalMaskCharacter = internalMaskString.charAt (j);

				isRequired = isRequired (i, dataCharPosition, dataEntryDisplayData);

				// Entry for data.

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

						// Required data.

						if (isRequired == true)
						{
							fontArray[i][j] = 2;
						}

						// Optional data.

						else
						{
							fontArray[i][j] = 3;
						}
					}
				}

				// Character is a static mask character.

				else
				{
					// Use the localized character.

					textArray[i][j] = new FevString (localizedMaskCharacter);
					fontArray[i][j] = 2;
				}
			}
		}
	}

	// //////////////////////////////////////////////////////////////////
	// Private
	// //////////////////////////////////////////////////////////////////

	/**
	 * Get the data character for row, column in the arraylist of strings that is the mask.
	 */
	private FevChar getDataChar(int row,
	                            int column,
	                            FevDataEntryDisplayData dataEntryDisplayData) 
	{
		FevEditSpec editSpec = dataEntryDisplayData.editSpec;

		// Both branches index into this text, and both return null once the index passes its end.
		FevString dataString = dataEntryDisplayData.statefulText.getText ();

		// Multi-line.

		if (editSpec.isMultiLine ())
		{
			// In multi-line mode each earlier row takes displaySizeX + 1 positions of the text,
			// and the column is added as is. Example: width 10, row 2 and column 3 give index 2 *
			// 11 + 3 = 25.
			int displaySizeX = editSpec.getDisplaySizeInCharacters().getWidth();
			int index = row * (displaySizeX + 1) + column;

			// An index at or past the end of the text gives null, and callers then show the mask
			// placeholder for that slot.
			if (index < dataString.length())
			{
				return dataString.charAt(index);
			}
		}

		// Single-line.

		else
		{
			ArrayList<FevString> internalMaskStrings = editSpec.getInternalMaskStrings();

			int i;
			int index = 0;

			// Single-line: a row starts after the data slots of earlier rows, static characters
			// excluded, and column is a data-slot count. Example: earlier rows with 4 and 6 data
			// slots and column 2 give index 12.
			for (i = 0; i < row; ++i)
			{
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

			if (index < dataString.length())
			{
				return dataString.charAt(index);
			}
		}

		return null;
	}

	/**
	 * Get whether the field is required or not. 
	 */
	private boolean isRequired(int row,
	                           int column,
	                           FevDataEntryDisplayData dataEntryDisplayData) 
	{
		// The column is a data-slot count, so the required slots are the first
		// getMinimumNumberOfDataCharacters data slots of row 0. Example: a minimum of 2 marks
		// slots 0 and 1, and every slot in later rows is optional.
		FevEditSpec editSpec = dataEntryDisplayData.editSpec;

		// Only the characters in the first row can be defined required.

		return row == 0 && column < editSpec.getMinimumNumberOfDataCharacters();
	}

	// //////////////////////////////////////////////////////////////////
	// Constructor
	// //////////////////////////////////////////////////////////////////

	private FevSingleLineTextDataEntryDisplayText() 
	{
	}

	// //////////////////////////////////////////////////////////////////
	// Overrides
	// //////////////////////////////////////////////////////////////////

	@Override
	protected FevDataEntryDisplay copy() 
	{
		// The private constructor leaves all state to copyData. textLayout is assigned separately,
		// so the copy shares the same layout object as this display.
		FevSingleLineTextDataEntryDisplayText copy =
				new FevSingleLineTextDataEntryDisplayText();

		copy.copyData(this);
		copy.textLayout = textLayout;

		return copy;
	}
}
