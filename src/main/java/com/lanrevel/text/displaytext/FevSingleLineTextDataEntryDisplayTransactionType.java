/*
 * Builds the per-character text and font-code grids for a transaction type field, where data
 * positions in the stateful text do not follow display positions one for one.
 * prepareDataEntryFocusText walks the internal and localized mask strings. For each data slot,
 * getDataChar asks the FevTransactionTypeEditSpec to map the display row and offset to a data
 * position. prepareDisplayText reuses the same pass. Validity is fixed at construction from the
 * text length, and copy rebuilds an instance through the private constructor and copyData.
 */
package com.lanrevel.text.displaytext;

import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.masked.FevTransactionTypeEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * Display text for a transaction type.
 * 
 * The data positions have to be mapped to the display positions.
 */
public class FevSingleLineTextDataEntryDisplayTransactionType extends FevSingleLineTextDataEntryDisplay
{
	// //////////////////////////////////////////////////////////////////
	// Constructor
	// //////////////////////////////////////////////////////////////////

	public FevSingleLineTextDataEntryDisplayTransactionType(FevStatefulText statefulText,
			FevEditSpec editSpec, boolean valid, int displayMode, FevFont font)
    {
		// Validity is true only when the text length equals the edit spec's minimum number of data
		// characters. Example: with a minimum of 4, a 4-character text gives true, while 3 or 5
		// characters give false and filled slots get code 1.
		super(statefulText, editSpec, statefulText.length() == editSpec.getMinimumNumberOfDataCharacters(), displayMode, font);
    }

	private FevTransactionTypeEditSpec getTransactionTypeEditSpec(FevDataEntryDisplayData dataEntryDisplayData) 
	{
		FevEditSpec editSpec = dataEntryDisplayData.editSpec;
		
		// The display-to-data mapping exists only on FevTransactionTypeEditSpec, so any other edit
		// spec type is reported before the cast.
		if (!(editSpec instanceof FevTransactionTypeEditSpec))
		{
			Log.fatal ("Expecting FevTransactionTypeEditSpec found %s", editSpec.getClassName());
		}
		
		return (FevTransactionTypeEditSpec) editSpec; 
	}

	/**
	 * Both display-order helpers return the edit spec's lists directly and nothing is reordered
	 * here, so row i is display sub-component i.
	 */
	private ArrayList<FevString> getInternalMaskStringsInDisplayOrder(FevDataEntryDisplayData dataEntryDisplayData) 
	{
		FevEditSpec editSpec = dataEntryDisplayData.editSpec;
		return editSpec.getInternalMaskStrings ();
	}

	private ArrayList<FevString> getLocalizedMaskStringsInDisplayOrder(FevDataEntryDisplayData dataEntryDisplayData) 
	{
		FevEditSpec editSpec = dataEntryDisplayData.editSpec;

		return editSpec.getLocalizedMaskStrings ();
	}
	
	@Override
    protected void prepareDataEntryFocusText(FevDataEntryDisplayData dataEntryDisplayData)
    {
		FevEditSpec editSpec = dataEntryDisplayData.editSpec;
		ArrayList<FevString> internalMaskStrings = getInternalMaskStringsInDisplayOrder (dataEntryDisplayData);
		ArrayList<FevString> localizedMaskStrings = getLocalizedMaskStringsInDisplayOrder (dataEntryDisplayData);

	    // Sized from the internal list while rows are filled by the localized count, so the size
	    // check below guards the pairing.
	    dataEntryDisplayData.textArray = new FevString[internalMaskStrings.size ()][];
	    dataEntryDisplayData.fontArray = new int[internalMaskStrings.size ()][];

	    FevString[][] textArray = dataEntryDisplayData.textArray;
	    int[][] fontArray = dataEntryDisplayData.fontArray;

		int i;

		if (internalMaskStrings.size () != localizedMaskStrings.size ())
	    {
			Log.fatal ("Mask strings have different sizes. Internal: %d Localized: %d",
			           internalMaskStrings.size (),
			           localizedMaskStrings.size ());
	    }

		// Iterate for each display sub-component.

		for (i = 0; i < localizedMaskStrings.size (); ++i)
		{
			// Fetch the masks in display order.
			
			FevString localizedMaskString = localizedMaskStrings.get (i);
			FevString internalMaskString = internalMaskStrings.get (i);

			int j;
			FevChar localizedMaskCharacter;
			FevChar internalMaskCharacter;

			textArray[i] = new FevString[localizedMaskString.length ()];
			fontArray[i] = new int[localizedMaskString.length ()];

			// Iterate for each character of the display sub-component.

			for (j = 0; j < localizedMaskString.length (); ++j)
			{
				localizedMaskCharacter = localizedMaskString.charAt (j);
				// Read at the same j, so each internal mask string must be at least as long as its
				// localized counterpart.
				internalMaskCharacter = internalMaskString.charAt (j);

				// Entry for data.

				if (editSpec.isInternalMaskCharData (internalMaskCharacter))
				{
					// Passes the display offset j, with static characters counted, rather than a
					// data-slot count; the edit spec turns row and offset into a position in the
					// text.
					FevChar dataCharacter = getDataChar (i, j, dataEntryDisplayData);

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

						// Empty data slots get code 3 wherever they sit, since no slot is marked
						// required here.
						fontArray[i][j] = 3;
					}
				}

				// Character is a static mask character.

				else
				{
					// Use the localized character.

					textArray[i][j] = new FevString (localizedMaskCharacter);
					// Static characters use code 6, which keeps them apart from empty data slots.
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
	private FevChar getDataChar(int displaySubComponentIndex, int displaySubComponentOffset,
	                            FevDataEntryDisplayData dataEntryDisplayData) 
	{
		FevString dataString = dataEntryDisplayData.statefulText.getText ();
		// The edit spec maps the sub-component index and offset to a position in the stateful
		// text.
		int dataPosition = 
				getTransactionTypeEditSpec (dataEntryDisplayData).
						getDataPositionFromDisplayInfo (displaySubComponentIndex, displaySubComponentOffset);
		
		// A mapped position at or past the end of the text gives null. Example: a 3-character text
		// and position 3 return null, and the slot shows its placeholder.
		if (dataString.length () <= dataPosition)
		{
			return null;
		}
		else
		{
			return dataString.charAt (dataPosition);
		}
	}

	// //////////////////////////////////////////////////////////////////
	// Overrides
	// //////////////////////////////////////////////////////////////////

	@Override
    protected FevDataEntryDisplay copy()
    {
		// The no-argument constructor skips the validity computation; state comes from copyData,
		// and textLayout is shared as the same object.
		FevSingleLineTextDataEntryDisplayTransactionType copy = new FevSingleLineTextDataEntryDisplayTransactionType();

		copy.copyData(this);
		copy.textLayout = textLayout;

		return copy;
    }

	private FevSingleLineTextDataEntryDisplayTransactionType()
                                                             {
	}
}
