/*
 * Defines a report format for a choice field that turns a choice into a text block and can also
 * build a model text block sized for the longest choice. The choiceFormat field picks the branch
 * taken by getTextBlock and getTextBlockModel. The stored choice ancillary data feeds the model.
 * Both fields are written by writeData and read back through the versioned readData, in the same
 * order.
 */
package com.lanrevel.fevparser.expression.primitive.textblock.format;

import com.lanrevel.fev.ancillary.FevChoiceFieldAncillaryData;
import com.lanrevel.fev.fevatomic.fevchoice.FevChoice;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevChoiceTextBlockTermReportFormatSpec extends FevTextBlockTermReportFormatSpec
{
	private static final byte CURRENT_VERSION = 0;

	/**
	 * Read as an int in readData_V0 and written in writeData, so its value persists across a
	 * stream round trip; the default picks the single-item view.
	 */
	private int choiceFormat = CHOICE_FORMAT_ITEM;
	/**
	 * Used only to size the model; getTextBlock instead reads the ancillary data carried by the
	 * choice it is given.
	 */
	private FevChoiceFieldAncillaryData choiceFieldAncillaryData;

//formats for different things that can be shown text-wise by a choice field
	//show just the choice item that the user chose
	private static final int CHOICE_FORMAT_ITEM = 0;
	//show the text block that the user chose from the choice list
	private static final int CHOICE_FORMAT_BLOCK = CHOICE_FORMAT_ITEM + 1;

	protected FevChoiceTextBlockTermReportFormatSpec()
	{
		super(904, CURRENT_VERSION);
	}

	public FevChoiceTextBlockTermReportFormatSpec(FevChoiceFieldAncillaryData choiceFieldAncillaryData)
	{
		this();

		this.choiceFieldAncillaryData = choiceFieldAncillaryData.copy(null);
	}

	public FevChoiceTextBlockTermReportFormatSpec copy()
	{
		FevChoiceTextBlockTermReportFormatSpec copy = new FevChoiceTextBlockTermReportFormatSpec(choiceFieldAncillaryData);

		return copy;
	}

	public FevTextBlock getTextBlock(FevChoice choice)
	{
		switch (choiceFormat)
		{
			case CHOICE_FORMAT_ITEM:
			{
				// Only the first chosen index is looked up, so when several items are chosen only
				// the first one's string appears.
				FevString choiceString = choice.getChoiceFieldAncillaryData().getChoiceString(choice.getFirstChosenIndex());
				return new FevTextBlock(choiceString, choice.getChoiceFieldAncillaryData().getChoiceTextFont());
			}
			case CHOICE_FORMAT_BLOCK:
			{
				Log.fatal("Not implemented yet");
				return null;
			}
			default:
			{
				Log.fatal("Unknown choice format constant: %d", choiceFormat);
				return null;
			}
		}
	}

	//Builds a model TextBlock whose text stands in for the largest text a choice of this spec can show, to be used as a
	//reference when instantiating the real TextBlocks of this type.
	public FevTextBlock getTextBlockModel()
	{
		switch (choiceFormat)
		{
			case CHOICE_FORMAT_ITEM:
			{
				//deduce the longest choice string and fill a string of that length with a stand-in character
				int maximumChoiceLength = getMaximumChoiceLength(choiceFieldAncillaryData);
				FevString choiceString = FevString.getCharRepetition(new FevChar('a'), maximumChoiceLength);
				return new FevTextBlock(choiceString, choiceFieldAncillaryData.getChoiceTextFont());
			}
			case CHOICE_FORMAT_BLOCK:
			{
				Log.fatal("Not implemented yet");
				return null;
			}
			default:
			{
				Log.fatal("Unknown choice format constant: %d", choiceFormat);
				return null;
			}
		}
	}

	private int getMaximumChoiceLength(FevChoiceFieldAncillaryData choiceFieldAncillaryData)
	{
		// Starting at zero means an empty choice list gives length 0 and therefore an empty model
		// string.
		int maximumLength = 0;
		ArrayList<FevString> choiceStrings = choiceFieldAncillaryData.getChoices();
		for (FevString choiceString : choiceStrings)
		{
			maximumLength = Math.max(maximumLength, choiceString.length());
		}
		return maximumLength;
	}

	@Override
	protected void readData(FevInputStream in) throws FevStreamException
	{
		// The handle markers bracket the versioned payload; the version chosen in the switch
		// decides which reader parses the fields between them.
		in.readHandleStartMarker(handle);
		switch (getVersion())
		{
			case 0:
			{
				readData_V0(in);
				break;
			}
			default:
				Log.fatal("Illegal version: %d", getVersion());
		}
		in.readHandleEndMarker(handle);
	}

	protected void readData_V0(FevInputStream in) throws FevStreamException
	{
		// Field order must mirror writeData: the format int first, then the ancillary data.
		choiceFormat = in.readInt();
		choiceFieldAncillaryData = FevChoiceFieldAncillaryData.constructFevChoiceFieldAncillaryDataFromInputStream(null, in);
	}

	@Override
	protected void writeData(FevOutputStream out) throws FevStreamException
	{
		out.writeHandleStartMarker(handle);

		out.writeInt(choiceFormat);
		// Writes no version number here; readData takes it from getVersion, so this layout must
		// stay matched to readData_V0.
		choiceFieldAncillaryData.write(out);

		out.writeHandleEndMarker(handle);
	}

	public static FevChoiceTextBlockTermReportFormatSpec constructFevChoiceTextBlockTermReportFormatSpecFromInputStream(FevInputStream in) throws FevStreamException
	{
		// Delegates to the base-class reader and then requires that the result is this subclass
		// before casting, reporting the found class through Log.fatal otherwise.
		FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec = FevTextBlockTermReportFormatSpec.constructFevTextBlockTermReportFormatSpecFromInputStream(in);
		if (!(textBlockTermReportFormatSpec instanceof FevChoiceTextBlockTermReportFormatSpec))
		{
			Log.fatal("Expecting FevChoiceTextBlockTermReportFormatSpec. Found: %s", textBlockTermReportFormatSpec.getClass());
		}
		return (FevChoiceTextBlockTermReportFormatSpec)textBlockTermReportFormatSpec;
	}
}
