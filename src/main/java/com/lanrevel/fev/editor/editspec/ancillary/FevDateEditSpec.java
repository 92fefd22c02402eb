package com.lanrevel.fev.editor.editspec.ancillary;

import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.fevcalendar.FevDate;
import com.lanrevel.fev.fevcalendar.FevGregorianCalendar;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Provides editing control for date entries.
 */
public class FevDateEditSpec extends FevEditSpec 
{
	/**
	 * FevDateEditSpec versions have the following meaning:
	 *
	 * Version 0: Initial version. 
	 */
	private static final byte CURRENT_DATE_EDIT_SPEC_VERSION = 0;

	/**
	 * Two-digit years below this go to the 2000s, the rest to the 1900s: 39 becomes 2039, 40
	 * becomes 1940.
	 */
	public static final int CENTURY_SWITCH_OVER_YEAR = 40;

	/**
	 * Only stored and serialized here.
	 */
	private int defaultChoice;
	/**
	 * Format 0 is YYMMDD, 1 DDMMYY, 2 MMDDYY, 3 YYYYMMDD, 4 DDMMYYYY, 5 MMDDYYYY; 0 to 2 use
	 * two-digit years and 3 to 5 four-digit years.
	 */
	private int inputFormat;
	
	/**
	 * Constructor.
	 */
	public FevDateEditSpec()
	{
		super(3005);
		setVersion(CURRENT_DATE_EDIT_SPEC_VERSION);
	}
	
	/**
	 * Constructor.
	 */
	public FevDateEditSpec(int defaultChoice, int inputFormat)
	{
		// Runs the default constructor first so the spec id and version are set before the fields.
		this();
		
		this.defaultChoice = defaultChoice;
		this.inputFormat   = inputFormat;
	}
	
	/**
	 * Used to determine what punctuation the user is allowed to enter.
	 * @return The character array of valid punctuation characters.
	 */
	@Override
	public FevChar[] getLegalPunctuationCharacters()
	{
		Log.fatal("not implemented yet");
		return new FevChar[0];
	}

	/**
	 * Returns the maximum width you need for the data entry area of this date.
	 * For example, for YYMMDD, you only need 6 characters, but for YYYYMMDD you need 8.
	 * @return The maximum width you need for the data entry area of this date.
	 */
	public int getMaxWidth()
	{
		// Any format above 2 has a four-digit year, so it needs 8 data characters instead of 6.
		if (inputFormat > 2) {
			return 8; 
		}

		return 6;
	}
	
	/**
	 * If true, add all letters and digits in the user's current machine language
	 * to the list of legal characters for this label.
	 * @return If true, add all letters and digits in the user's current machine language
	 * to the list of legal characters for this label.
	 */
	@Override
	public boolean addLettersAndDigitsToLegalCharacters()
	{
		return false; 
	}
	
	/**
	 * Returns the physical dimensions, in characters, of edit controls based on this 
	 * edit spec. Defined here as a convenience.
	 * @return The physical dimensions, in characters, of edit controls based on this
	 * edit spec.
	 */
	@Override
	public FevDimension getDisplaySizeInCharacters()
	{
		return new FevDimension(getMaxWidth(), 1);
	}

	/**
	 * Returns the maximum length (in pixels) of the longest valid input
	 * for the given font.
	 * @param font The font that might be used to display input.
	 * @return The maximum length of the longest valid input for the given font.
	 */
	@Override
	public FevDimension getMaximumDisplaySizeInPixels(FevFont font)
	{
		FevString maskString = getLocalizedMaskString();
		int maxWidth = FevEditSpec.getMaximumDisplayLengthOfStringsMatchingMask(maskString, font);
		// Width comes from measuring strings that match the localized mask; height is the font
		// height.
		return new FevDimension(maxWidth, font.getHeight());
	}

	/**
	 * Returns the minimum length of a data entry fevString that may be returned to a session.
	 * For example, a MMDDYY date must always have 6 data characters, where as a MMDDYYYY
	 * date control must always have 8 digits.
	 * @return The minimum length of a data entry fevString that may be returned to a session.
	 */
	@Override
	public int getMinimumNumberOfDataCharacters()
	{
		// Same two-digit/four-digit split as getMaxWidth.
		if (inputFormat < 3) {
			return 6;
    }
		return 8;
	}

	/**
	 * Returns the starting index of the year in the string that gets passed back to the session.
	 * May only be called on four digit year formats. 
	 * @return The starting position of the four digit year in the data entry string.
	 */
	public int getStartingPositionOfFourDigitYear()
	{
		// Format 3 starts with the year; formats 4 and 5 place it after four digits of day and
		// month. Any other format is logged and returns -1.
		switch (inputFormat) {
			case 3:
				return 0;
			case 4:
			case 5:
				return 4;
			default:
				Log.fatal("Cannot get starting position of 4 digit year from two digit format.");
				return -1;
		}
	}
	
	/**
	 * Returns the correct internal mask strings for the given edit spec.
	 * @return The correct internal mask string for the given edit spec.
	 */
	@Override
	public ArrayList<FevString> getInternalMaskStrings()
	{
		ArrayList<FevString> internalMasks = new ArrayList<FevString>();
		FevString            internalMask  = null;

		// An unknown format is logged and a null entry is still added to the list.
		switch (inputFormat) {
			case 0:
				internalMask = new FevString("YY/MM/DD"); 
				break;
			case 1:
				internalMask = new FevString("DD/MM/YY");
				break;
			case 2:
				internalMask = new FevString("MM/DD/YY");
				break;
			case 3:
				internalMask = new FevString("YYYY/MM/DD");
				break;
			case 4:
				internalMask = new FevString("DD/MM/YYYY");
				break;
			case 5:
				internalMask = new FevString("MM/DD/YYYY");
				break;
			default:
				Log.fatal("Unknown date inputFormat constant: %d", inputFormat);
				break;
		}
		internalMasks.add(internalMask);
		return internalMasks;
	}
	
	/**
	 * Returns the data entry string (digits only, without separators) of the
	 * given date, using the correct insertion format.
	 * @param date The date to convert.
	 * @return The string representation of the given date.
	 */
	public FevString getDataEntryString(FevDate date)
	{
		String fevDateString = null;
		
		// SimpleDateFormat letters: yy is a two-digit year, yyyy four digits, MM the month, dd the
		// day; the output has no separators, so its length matches
		// getMinimumNumberOfDataCharacters.
		switch (inputFormat) {
			case 0:
				fevDateString = new SimpleDateFormat("yyMMdd").format(date.getDate()); 
				break;
			case 1:
				fevDateString = new SimpleDateFormat("ddMMyy").format(date.getDate());
				break;
			case 2:
				fevDateString = new SimpleDateFormat("MMddyy").format(date.getDate());
				break;
			case 3:
				fevDateString = new SimpleDateFormat("yyyyMMdd").format(date.getDate());
				break;
			case 4:
				fevDateString = new SimpleDateFormat("ddMMyyyy").format(date.getDate());
				break;
			case 5:
				fevDateString = new SimpleDateFormat("MMddyyyy").format(date.getDate());
				break;
			default:
				Log.fatal("Unknown date inputFormat constant: %d", inputFormat);
				break;
		}
		return new FevString(fevDateString);
	}
	
	/**
	 * Returns the correct cursor position in the display buffer that corresponds to the given 
	 * character position in the data entry buffer. 
	 * @param dataCursorPosition The character position in the data entry buffer.
	 * @return The correct character position in the display buffer for the given character 
	 * position in the data entry buffer.
	 */
	@Override
	public int getDisplayCursorPositionFromDataCursorPosition(int dataCursorPosition)
	{
		int dataEntryCursorPosition = -1;

		// In formats 0, 1, 2, 4 and 5 separators follow the second and fourth data characters:
		// data 0-1 are unchanged, 2-3 shift by 1, 4 and above by 2 (data 4 is display 6).
		switch (inputFormat) {
			case 0:
			case 1:
			case 2:
			case 4:
			case 5:
				if (dataCursorPosition > 3) {
					dataEntryCursorPosition = dataCursorPosition + 2;
        }
				else if (dataCursorPosition > 1) {
					dataEntryCursorPosition = dataCursorPosition + 1;
        }
				else {
					dataEntryCursorPosition = dataCursorPosition;
        }
				break;
			// YYYY/MM/DD has separators after data characters 4 and 6: data 4-5 shift by 1, 6 and
			// above by 2 (data 6 is display 8).
			case 3:
				if (dataCursorPosition > 5) {
					dataEntryCursorPosition = dataCursorPosition + 2;
        }
				else if (dataCursorPosition > 3) {
					dataEntryCursorPosition = dataCursorPosition + 1;
        }
				else {
					dataEntryCursorPosition = dataCursorPosition;
        }
				break;
			default:
				Log.fatal("Unknown date inputFormat constant: %d", inputFormat);
				break;
		}

		return dataEntryCursorPosition;
	}
	
	/**
	 * Returns the correct character position in the data entry buffer that corresponds
	 * to the current character position in the display buffer.
	 * @param displayCursorPosition The current cursor position in the display buffer.
	 * @return The corresponding cursor position in the data entry buffer.
	 */
	public int getDataCursorPositionFromDataEntryCursorPosition(int displayCursorPosition, boolean isInLastSection)
	{
		// When isInLastSection is true, a digit position maps to the data index one past it. A
		// separator maps to the data index just after it whatever the flag, and the position past
		// the end maps to the data length. Any other position logs and returns -1.
		int dataCursorPosition = -1;

		switch (inputFormat) {
			case 0:
			case 1:
			case 2:
				if (displayCursorPosition == 0) {
					dataCursorPosition = isInLastSection ? 1 : 0;
        }
				else if (displayCursorPosition == 1) {
					dataCursorPosition = isInLastSection ? 2 : 1;
        }
				else if (displayCursorPosition == 2) {
					dataCursorPosition = 2; // Separator 1
        }
				else if (displayCursorPosition == 3) {
					dataCursorPosition = isInLastSection ? 3 : 2;
        }
				else if (displayCursorPosition == 4) {
					dataCursorPosition = isInLastSection ? 4 : 3;
        }
				else if (displayCursorPosition == 5) {
					dataCursorPosition = 4; // Separator 2
        }
				else if (displayCursorPosition == 6) {
					dataCursorPosition = isInLastSection ? 5 : 4;
        }
				else if (displayCursorPosition == 7) {
					dataCursorPosition = isInLastSection ? 6 : 5;
        }
				else if (displayCursorPosition == 8) {
					dataCursorPosition = 6; // Out of range
        }
				else {
					Log.fatal("Illegal data entry cursor position %d", displayCursorPosition);
        }
				break;
			case 4:
			case 5:
				if (displayCursorPosition == 0) {
					dataCursorPosition = isInLastSection ? 1 : 0;
        }
				else if (displayCursorPosition == 1) {
					dataCursorPosition = isInLastSection ? 2 : 1;
        }
				else if (displayCursorPosition == 2) {
					dataCursorPosition = 2; // Separator 1
        }
				else if (displayCursorPosition == 3) {
					dataCursorPosition = isInLastSection ? 3 : 2;
        }
				else if (displayCursorPosition == 4) {
					dataCursorPosition = isInLastSection ? 4 : 3;
        }
				else if (displayCursorPosition == 5) {
					dataCursorPosition = 4; // Separator 2
        }
				else if (displayCursorPosition == 6) {
					dataCursorPosition = isInLastSection ? 5 : 4;
        }
				else if (displayCursorPosition == 7) {
					dataCursorPosition = isInLastSection ? 6 : 5;
        }
				else if (displayCursorPosition == 8) {
					dataCursorPosition = isInLastSection ? 7 : 6;
        }
				else if (displayCursorPosition == 9) {
					dataCursorPosition = isInLastSection ? 8 : 7;
        }
				else if (displayCursorPosition == 10) {
					dataCursorPosition = 8; // Out of range. 
        }
				else {
					Log.fatal("Illegal data entry cursor position %d", displayCursorPosition);
        }
				break;
			case 3:
				// The first four display positions are the year digits, with no separator to skip.
				if (displayCursorPosition < 4) {
					dataCursorPosition = isInLastSection ? displayCursorPosition + 1 : displayCursorPosition;
        }
				else if (displayCursorPosition == 4) {
					dataCursorPosition = 4; // Separator.
        }
				else if (displayCursorPosition == 5) {
					dataCursorPosition = isInLastSection ? 5 : 4;
        }
				else if (displayCursorPosition == 6) {
					dataCursorPosition = isInLastSection ? 6 : 5;
        }
				else if (displayCursorPosition == 7) {
					dataCursorPosition = 6; // Separator. 
        }
				else if (displayCursorPosition == 8) {
					dataCursorPosition = isInLastSection ? 7 : 6;
        }
				else if (displayCursorPosition == 9) {
					dataCursorPosition = isInLastSection ? 8 : 7;
        }
				else if (displayCursorPosition == 10) {
					dataCursorPosition = 8; // Out of range.
        }
				else {
					Log.fatal("Illegal data entry cursor position %d", displayCursorPosition);
        }
				break;
			default:
				Log.fatal("Unknown date inputFormat constant: %d", inputFormat);
				break;
		}

		return dataCursorPosition;
	}
	
	/**
	 * Returns the date components from the given date.
   * @param text The date to convert to a number of date components.
   * @return The date's components. 
	 */
	public int[] getDateComponentsFromText(FevString text)
	{
		// Hour, minute, second and time zone are never parsed and stay 0; an unknown format
		// returns all zeros.
		int       year      = 0;
		int       month     = 0;
		int       day       = 0;
		int       hour      = 0;
		int       minute    = 0;
		int       second    = 0;
		int       timeZone  = 0;
		int[]     components = new int[7];
		
		// Fields are read at fixed offsets, so text holds digits only (6 or 8 of them); a piece
		// that does not parse as an integer makes the method return null.
		try {
			switch (inputFormat) {
				case 0:
					year  = Integer.valueOf(text.substring(0, 2).toString()).intValue();
					year  = getYearFromTwoDigitYear(year);
					month = Integer.valueOf(text.substring(2, 4).toString()).intValue();
					day   = Integer.valueOf(text.substring(4, 6).toString()).intValue();
					break;
				case 1:
					day   = Integer.valueOf(text.substring(0, 2).toString()).intValue();
					month = Integer.valueOf(text.substring(2, 4).toString()).intValue();
					year  = Integer.valueOf(text.substring(4, 6).toString()).intValue();
					year  = getYearFromTwoDigitYear(year);
					break;
				case 2:
					month = Integer.valueOf(text.substring(0, 2).toString()).intValue();
					day   = Integer.valueOf(text.substring(2, 4).toString()).intValue();
					year  = Integer.valueOf(text.substring(4, 6).toString()).intValue();
					year  = getYearFromTwoDigitYear(year);
					break;
				case 3:
					year  = Integer.valueOf(text.substring(0, 4).toString()).intValue();
					month = Integer.valueOf(text.substring(4, 6).toString()).intValue();
					day   = Integer.valueOf(text.substring(6, 8).toString()).intValue();
					break;
				case 4:
					day   = Integer.valueOf(text.substring(0, 2).toString()).intValue();
					month = Integer.valueOf(text.substring(2, 4).toString()).intValue();
					year  = Integer.valueOf(text.substring(4, 8).toString()).intValue();
					break;
				case 5:
					month = Integer.valueOf(text.substring(0, 2).toString()).intValue();
					day   = Integer.valueOf(text.substring(2, 4).toString()).intValue();
					year  = Integer.valueOf(text.substring(4, 8).toString()).intValue();
					break;
				default:
					Log.fatal("Unknown date dateInputFormat constant: %d", inputFormat);
					break;
			}
		}
    catch (NumberFormatException e) {
			return null;
		}
			
		// The text has January as 1, but the returned components have January as 0.
		if (month > 0) {
			month--;
    }

		// Layout is year, month, day, hour, minute, second, time zone.
		components[0] = year; 
		components[1] = month;
		components[2] = day;
		components[3] = hour;
		components[4] = minute;
		components[5] = second;
		components[6] = timeZone;
		
		return components;
	}
	
	/**
	 * Returns a FevDate representing the date as parsed from the given fevString according to
   * the proper input format.
	 * @param text The string to be converted to a parsed date.
	 * @return A date representing the parsed date.
	 */
	public FevDate getDateFromText(FevString text)
	{
		// Same fixed-offset parsing as getDateComponentsFromText; a piece that does not parse
		// returns null.
		int year      = 0;
		int month     = 0;
		int day       = 0;

		try {
			switch (inputFormat) {
				case 0:
					year  = Integer.valueOf(text.substring(0, 2).toString()).intValue();
					year  = getYearFromTwoDigitYear(year);
					month = Integer.valueOf(text.substring(2, 4).toString()).intValue();
					day   = Integer.valueOf(text.substring(4, 6).toString()).intValue();
					break;
				case 1:
					day   = Integer.valueOf(text.substring(0, 2).toString()).intValue();
					month = Integer.valueOf(text.substring(2, 4).toString()).intValue();
					year  = Integer.valueOf(text.substring(4, 6).toString()).intValue();
					year  = getYearFromTwoDigitYear(year);
					break;
				case 2:
					month = Integer.valueOf(text.substring(0, 2).toString()).intValue();
					day   = Integer.valueOf(text.substring(2, 4).toString()).intValue();
					year  = Integer.valueOf(text.substring(4, 6).toString()).intValue();
					year  = getYearFromTwoDigitYear(year);
					break;
				case 3:
					year  = Integer.valueOf(text.substring(0, 4).toString()).intValue();
					month = Integer.valueOf(text.substring(4, 6).toString()).intValue();
					day   = Integer.valueOf(text.substring(6, 8).toString()).intValue();
					break;
				case 4:
					day   = Integer.valueOf(text.substring(0, 2).toString()).intValue();
					month = Integer.valueOf(text.substring(2, 4).toString()).intValue();
					year  = Integer.valueOf(text.substring(4, 8).toString()).intValue();
					break;
				case 5:
					month = Integer.valueOf(text.substring(0, 2).toString()).intValue();
					day   = Integer.valueOf(text.substring(2, 4).toString()).intValue();
					year  = Integer.valueOf(text.substring(4, 8).toString()).intValue();
					break;
				default:
					Log.fatal("Unknown date inputFormat constant: %d", inputFormat);
					break;
			}
		}
    catch (NumberFormatException e) {
			return null;
		}

		// The text has January as 1, but the calendar expects January as 0.
    return FevGregorianCalendar.fevGregorianCalendar.getDateFromYMD(year, month - 1, day);
	}
	
	/**
	 * Returns an int denoting the location in the set of internal masks (and/or data entry strings,
	 * if both of them are the same length, i.e., are not four-digit-year) which aligns to the given cursor
	 * position.
	 * @param dataCursorPosition The cursor position in the data entry buffer.
	 * @param isInLastSection True if we are on the last part of the separator, false if we are on the first part.
	 * @return The index in the list of masks that corresponds to the given cursor position.
	 */
	public int getCurrentSectionOfDisplay(int dataCursorPosition, boolean isInLastSection)
	{
		// Sections are 0 year, 1 month, 2 day, matching getDataCursorPositionOfSection;
		// isInLastSection is not used. Example: format 2 (MMDDYY), data 3 lies in the day, section
		// 2.
		int section = -1;

		switch (inputFormat) {
			case 0:
				// Fields are YY, MM, DD in two-character steps, so data 0-1 give 0, 2-3 give 1,
				// 4-5 give 2.
				section = dataCursorPosition / 2;
				break;
			case 1:
				if (dataCursorPosition < 2) {
					section = 2;
        }
				else if (dataCursorPosition < 4) {
					section = 1;
        }
				else {
					section = 0; 
        }
				break;
			case 2:
				if (dataCursorPosition < 2) {
					section = 1;
        }
				else if (dataCursorPosition < 4) {
					section = 2;
        }
				else {
					section = 0; 
        }
				break;
			case 3:
				// The four-digit year takes data 0-3, the month 4-5, the day 6-7.
				if (dataCursorPosition < 4) {
					section = 0; 
        }
				else if (dataCursorPosition < 6) {
					section = 1;
        }
				else {
					section = 2;
        }
				break;
			case 4:
				if (dataCursorPosition < 2) {
					section = 2;
        }
				else if (dataCursorPosition < 4) {
					section = 1;
        }
				else {
					section = 0;
        }
				break;
			case 5:
				if (dataCursorPosition < 2) {
					section = 1;
        }
				else if (dataCursorPosition < 4) {
					section = 2;
        }
				else {
					section = 0;
        }
				break;
			default:
				Log.fatal("Unknown date dateInputFormat constant: %d", inputFormat);
				break;
		}

		return section;
	}
	
	/**
	 * Returns an int denoting the corresponding cursor position in the data cursor for the given
	 * section of the display.
	 * @param section The section of the calendar display to get the corresponding data 
	 * cursor position of.
	 * @return The cursor position in the data cursor. 
	 */
	public int getDataCursorPositionOfSection(int section)
	{
		// Starting data index of the year (0), month (1) or day (2) field for the current format;
		// any other section returns 0.
		int dataCursorPosition = 0;

		switch (section) {
			case 0: // Year.
				switch (inputFormat) {
					case 0:
						dataCursorPosition = 0;
						break;
					case 1:
						dataCursorPosition = 4;
						break;
					case 2:
						dataCursorPosition = 4;
						break;
					case 3:
						dataCursorPosition = 0;
						break;
					case 4:
						dataCursorPosition = 4;
						break;
					case 5:
						dataCursorPosition = 4;
						break;
					default:
						Log.fatal("Unknown date dateInputFormat constant: %d", inputFormat);
						break;
				}
				break;
			case 1: // Month.
				switch (inputFormat) {
					case 0:
						dataCursorPosition = 2;
						break;
					case 1:
						dataCursorPosition = 2;
						break;
					case 2:
						dataCursorPosition = 0;
						break;
					case 3:
						dataCursorPosition = 4;
						break;
					case 4:
						dataCursorPosition = 2;
						break;
					case 5:
						dataCursorPosition = 0;
						break;
					default:
						Log.fatal("Unknown date dateInputFormat constant: %d", inputFormat);
						break;
				}
				break;
			case 2: // Day.
				switch (inputFormat) {
					case 0:
						dataCursorPosition = 4;
						break;
					case 1:
						dataCursorPosition = 0;
						break;
					case 2:
						dataCursorPosition = 2;
						break;
					case 3:
						dataCursorPosition = 6;
						break;
					case 4:
						dataCursorPosition = 0;
						break;
					case 5:
						dataCursorPosition = 2;
						break;
					default:
						Log.fatal("Unknown date dateInputFormat constant: %d", inputFormat);
						break;
				}
				break;
			default:
				break;
		}

		return dataCursorPosition;
	}
	
	/**
	 * Returns the four digit year for the given two digit year; years below
	 * CENTURY_SWITCH_OVER_YEAR are placed in the 2000s, the rest in the 1900s.
	 * @param year The two digit year to get the four digit year for.
	 * @return The four digit year.
	 */
	private int getYearFromTwoDigitYear(int year)
	{
		int fourDigitYear = 0;
		if (year < CENTURY_SWITCH_OVER_YEAR) {
			fourDigitYear = 2000 + year;
		}
		else {
			fourDigitYear = 1900 + year;
		}
			
		return fourDigitYear;
	}
	
	/**
	 * Returns an fevString, based on the user's current locale,
	 * which contains the mask for the given date edit spec. Used to format
	 * the date correctly.
	 * @return The internal mask string for this input format, with its year, month,
	 * day and separator characters replaced by their localized mask characters.
	 */
	public FevString getLocalizedMaskString() 
	{
		// Each character comes from the first character of its localized message text.
		FevChar   yearMaskChar  = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "Date year mask char").charAt(0);
		FevChar   monthMaskChar = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "Date month mask char").charAt(0);
		FevChar   dayMaskChar   = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "Date day mask char").charAt(0);
		FevChar   sepMaskChar   = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "Date separator mask char").charAt(0);
		ArrayList <FevString> internalMaskStrings = getInternalMaskStrings();
		FevString fevInternalMaskString = internalMaskStrings.get(0);

    // Replace each internal mask character with its localized counterpart.
    FevString localizedMaskString = fevInternalMaskString.replace(new FevChar('Y'), yearMaskChar);
    localizedMaskString = localizedMaskString.replace(new FevChar('M'), monthMaskChar);
    localizedMaskString = localizedMaskString.replace(new FevChar('D'), dayMaskChar);
    localizedMaskString = localizedMaskString.replace(new FevChar('/'), sepMaskChar);

		return localizedMaskString;
	}

	/**
	 * Returns the correct localized mask strings for the given edit spec.
	 * @return The correct localized mask strings for the given edit spec.
	 */
	@Override
	public ArrayList<FevString> getLocalizedMaskStrings()
	{
		ArrayList<FevString> localizedMaskStrings = new ArrayList<FevString>();
		localizedMaskStrings.add(getLocalizedMaskString());
		return localizedMaskStrings;
	}
	
	/**
	 * Used to determine if a given character should be treated as a data character (such
	 * as a month character or a date character) or as a static masking character (such as
	 * the slash in a date field). The given character is a mask character used internally for
	 * this format. If the character represents a data character, it must return true for this method.
	 * If the character represents a static character, it must return false for this method.
	 * @param internalMaskChar The character to be tested. 
	 */
	@Override
	public boolean isInternalMaskCharData(FevChar internalMaskChar)
	{
		// Only Y, M and D are data; the '/' separator is static.
		FevString dataCharacters = new FevString("YMD");
		return (dataCharacters.indexOf(internalMaskChar) != -1);
	}
	
	/**
	 * Writes the specialized data for a particular FevEditSpec subclass
	 * to the given output stream. For most edit specs that do not need
	 * to store additional data, this method may safely return, without
	 * writing anything.
	 * @param s The output stream to write data to.
	 */
	@Override
	public void writeSpecializedData(FevOutputStream s) throws FevStreamException
  {
		// Written as defaultChoice then inputFormat; readSpecializedData must read them back in
		// this order.
		s.writeInt(defaultChoice);
		s.writeInt(inputFormat);

	}

	/**
	 * Reads the specialized data for a particular FevEditSpec subclass
	 * from the given input stream.
	 * @param s The input stream to read data from.
	 */
	@Override
	public void readSpecializedData(FevInputStream s) throws FevStreamException
  {
		// Order must match writeSpecializedData.
		defaultChoice = s.readInt();
		inputFormat   = s.readInt();
	}
}
