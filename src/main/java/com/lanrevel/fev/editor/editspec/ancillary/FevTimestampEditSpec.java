package com.lanrevel.fev.editor.editspec.ancillary;

import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevcalendar.FevDate;
import com.lanrevel.fev.fevcalendar.FevGregorianCalendar;
import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevDateTimeFormat;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Edit specification for a FevTimestamp edit component.
 */
public class FevTimestampEditSpec extends FevEditSpec {

    /** If the two digit year is less than this constant, we use 21st century dates. */
    public static final int CENTURY_SWITCH_OVER_YEAR = 40;

    // Supported versions
    private static final byte CURRENT_TIMESTAMP_EDIT_SPEC_VERSION = 1;

    /** Section index for the year component of the date. */
    public static final int SECTION_YEAR = 0;

    /** Section index for the month component of the date. */
    public static final int SECTION_MONTH = 1;

    /** Section index for the day component of the date. */
    public static final int SECTION_DAY = 2;

    /** Section index for the hour component of the time. */
    public static final int SECTION_HOUR = 3;

    /** Section index for the minute component of the time. */
    public static final int SECTION_MINUTE = 4;

    /** Section index for the second component of the time. */
    public static final int SECTION_SECOND = 5;

    /** Section index for the time zone component of the time. */
    public static final int SECTION_TIMEZONE = 6;

    // State data
    private int dateDefaultChoice;
    /**
     * Formats 0 to 2 are YYMMDD, DDMMYY and MMDDYY; formats 3 to 5 are the same orders with a four
     * digit year.
     */
    private int dateInputFormat;
    /**
     * 0 is the current time, 1 is noon and 2 is midnight; see getDefaultTime.
     */
    private int timeDefaultChoice;
    /**
     * 0 is HHmmss, 1 is HHmm and 2 is HH.
     */
    private int timeInputFormat;
    private boolean twentyFourHourClock;
    private int timeGranularity;
    /**
     * Only the value 1 changes the cursor section mapping.
     */
    private int timeZoneOption;

    /**
     * Constructor is public since this is a serializable class which requires
     * a public constructor.
     */
    public FevTimestampEditSpec() {
        super(3014);
        // New instances carry the current version, so a write produces the version 1 layout.
        setVersion(CURRENT_TIMESTAMP_EDIT_SPEC_VERSION);
    }

    /**
     * Initializing constructor.
     * @param defaultDateChoice  Default date as today, last of current period,
     * or first of current period.
     * @param dateInputFormat    Date input format.
     * @param timeDefaultChoice  Default time choice.
     * @param timeInputFormat    Time input format.
     * @param twentyFourHourClock  If true, use a 24 hour format for the time.
     * @param timeGranularity    Time granularity for entry purposes.
     * @param timeZoneOption     Time zone display option.
     */
    public FevTimestampEditSpec(int defaultDateChoice, int dateInputFormat,
            int timeDefaultChoice, int timeInputFormat,
            boolean twentyFourHourClock, int timeGranularity, int timeZoneOption) {
        // Chains to the no-argument constructor so the version is set the same way.
        this();
        this.dateDefaultChoice = defaultDateChoice;
        this.dateInputFormat = dateInputFormat;
        this.timeDefaultChoice = timeDefaultChoice;
        this.timeInputFormat = timeInputFormat;
        this.twentyFourHourClock = twentyFourHourClock;
        this.timeGranularity = timeGranularity;
        this.timeZoneOption = timeZoneOption;
    }

    /**
     * Returns a list of of all matching punctuation characters, if any,
     * for the match character. Not implemented for time stamps.
     * @return an array of acceptable punctuation characters.
     */
    @Override
    public FevChar[] getLegalPunctuationCharacters() {
        Log.fatal("not implemented yet");
        return new FevChar[0];
    }


    /**
     * Returns the maximum width the data can have. This can be used for sizing
     * the variable width font so that the max width fits within a particular space.
     * @return the maximum number of characters the data can have.
     */
    public int getMaxDataWidth() {
        // With format 3 and HHmmss this is 8 + 6 = 14 keystrokes. Separators, the gap and an am/pm
        // marker are not counted.
        return getMaxDateDataWidth() +
                getMaxTimeDataWidth();
    }

    /**
     * Returns the maximum number of characters any strings
     * matching the mask may have.
     */
    public int getMaxDisplayWidth() {
        // With format 3 and HH:mm:ss this is 10 + 1 + 8 = 19. The am/pm marker is not included.
        return getMaxDateDisplayWidth() +
                getGapWidth() +
                getMaxTimeDisplayWidth();
    }

    private int getMaxDateDataWidth() {
        int maxWidth = 0;
        // Formats 3, 4 and 5 use a four digit year, which adds two digits; formats 0 to 2 use two
        // digits.
        if (dateInputFormat > 2) {  // is there a 4 digit year?
            maxWidth = 8;
        } else {
            maxWidth = 6;
        }
        return maxWidth;
    }

    private int getMaxDateDisplayWidth() {
        int maxWidth = 0;
        if (dateInputFormat > 2) {  // is there a 4 digit year?
            // The display width is the data width plus two date separators: 10 or 8.
            maxWidth = 10;
        } else {
            maxWidth = 8;
        }
        return maxWidth;
    }

    private int getMaxTimeDisplayWidth() {
        int maxWidth = 0;
        switch (timeInputFormat) {
            case 0: // HH:mm:ss
                maxWidth += 8;
                break;
            case 1: // HH:mm
                maxWidth += 5;
                break;
            case 2: // HH
                maxWidth += 2;
                break;
            default: Log.fatal("Invalid time input format: %d", timeInputFormat);
        }
        return maxWidth;
    }

    private int getMaxTimeDataWidth() {
        int maxWidth = 0;
        switch (timeInputFormat) {
            case 0: // HHmmss
                maxWidth += 6;
                break;
            case 1: // HHmm
                maxWidth += 4;
                break;
            case 2: // HH
                maxWidth += 2;
                break;
            default: Log.fatal("Invalid time input format: %d", timeInputFormat);
        }
        return maxWidth;
    }

    /**
     * This is the single space between date and time in the mask.
     */
    private int getGapWidth() {
        return 1;
    }


    // FevCharacterEntrySpecification implementation
    /**
     * Adds upper and lower case letters and digits to the
     * list of legal characters.
     * @return true if letters and digits are legal.
     */
    @Override
    public boolean addLettersAndDigitsToLegalCharacters() {
        // Letters and digits are not added wholesale for time stamps.
        return false;
    }


    // FevDataEntrySpecification implementation.
    /**
     * Returns the size of the edit display, in characters.
     * @return the maximum dimensions of the edit fields.
     */
    @Override
    public FevDimension getDisplaySizeInCharacters() {
        // One line high; the width includes the separators and the gap.
        return new FevDimension( getMaxDisplayWidth(), 1 );
    }

    /**
     * Returns the size of the raw data the user can enter as a char mask,
     * not including separators and other punctuation.
     * @return the maximum number of keystrokes to fill in the edit field.
     */
    @Override
    public FevDimension getDataSizeInCharacters() {
        return new FevDimension( getMaxDataWidth(), 1 );
    }

    /**
     * Returns the maximum size of the edit field, taking the font
     * into account.
     * @param  font  the font in which the text will be displayed.
     * @return the dimension of the edit field in pixels.
     */
    @Override
    public FevDimension getMaximumDisplaySizeInPixels( final FevFont font ) {
        // The width is measured on the localized mask, so the localized mask characters decide the
        // pixel width; the height is one font line.
        FevString localizedMaskString = getLocalizedMaskString();
        int maxWidth = FevEditSpec.getMaximumDisplayLengthOfStringsMatchingMask( localizedMaskString, font );
        return new FevDimension( maxWidth, font.getHeight() );
    }

    /**
     * Returns the minimum number of required data characters.
     * For time stamps, this is the maximum number of data characters.
     * @return the number of characters that must be present.
     */
    @Override
    public int getMinimumNumberOfDataCharacters() {
        // Every digit position is required, so a partial timestamp never meets the minimum.
        return getMaxDataWidth();
    }


    /**
     * Returns the internal mask string built from the date format, a space,
     * the time format and, for a 12 hour clock, an am/pm marker.
     * @return a list holding the mask string.
     */
    @Override
    public ArrayList<FevString> getInternalMaskStrings() {
        ArrayList<FevString> internalMasks = new ArrayList<FevString>();
        FevString internalMask = null;
        switch (dateInputFormat) {
            case 0: // YYmmdd
                internalMask = new FevString( "YY/MM/DD" );
                break;
            case 1: // ddmmyy
                internalMask = new FevString( "DD/MM/YY" );
                break;
            case 2: // MMddyy
                internalMask = new FevString( "MM/DD/YY" );
                break;
            case 3: // YYYYmmdd
                internalMask = new FevString( "YYYY/MM/DD" );
                break;
            case 4: // ddmmyyyy
                internalMask = new FevString( "DD/MM/YYYY" );
                break;
            case 5: // MMddyyyy
                internalMask = new FevString( "MM/DD/YYYY" );
                break;
            default: Log.fatal("Unknown date dateInputFormat constant in time stamp edit spec: %d", dateInputFormat);
        }
        // The space is the gap counted by getGapWidth. With format 3, HH:mm and a 12 hour clock
        // the full mask is "YYYY/MM/DD HH:mm ZZ".
        internalMask = internalMask.concat( " " ); // add space separator
        switch (timeInputFormat) {
            case 0: // HHmmss
                internalMask = internalMask.concat("HH:mm:SS");
                break;
            case 1: // HHmm
                internalMask =internalMask.concat( "HH:mm" );
                break;
            case 2: // HH
                internalMask =internalMask.concat( "HH" );
                break;
            default: Log.fatal("Invalid time input format in time stamp edit spec: %d", timeInputFormat);
        }
        // The am/pm marker takes two mask positions after a space, so a 12 hour mask is three
        // characters longer.
        if (!twentyFourHourClock) {
          internalMask = internalMask.concat( " ZZ" );
        }
        internalMasks.add( internalMask );

        return internalMasks;
    }


    // FevTimestampEditSpec state access

    /**
     * Returns the number of milliseconds since January 1, 1970, 00:00:00 GMT
     * represented by the default date and time.
     * @return default Unix time value.
     */
    public long getDefaultTime() {
        FevDate date = new FevDate(); // today
        switch (dateDefaultChoice) {
            case 0: break; // today
            case 1: // last day in the accounting period
                date = FevLocalMain.getLocalMain().getAccountingPeriod().getLastDayInPeriod();
                break;
            case 2: // first day in the accounting period
                date = FevLocalMain.getLocalMain().getAccountingPeriod().getFirstDayInPeriod();
                break;
            default:
                Log.fatal("Unknown date default choice: %d", dateDefaultChoice);
        }
        long time = date.getDate().getTime();
        // The date value loses half a day here and the noon case adds it back, so noon ends up 12
        // hours after midnight. With date value T and a raw offset of 3,600,000 ms, noon gives T -
        // 3,600,000 and midnight gives T - 43,200,000 - 3,600,000.
        time -= 12*60*60*1000; // subtract half a day

        // getRawOffset excludes any daylight saving shift, so only the standard offset is removed
        // below.
        long timeZoneOffset = TimeZone.getDefault().getRawOffset();
        switch (timeDefaultChoice) {
            case 0: // current time
                // The current time replaces the whole value, so the date default chosen above has
                // no effect in this case.
                time = (new Date()).getTime();
                break;
            case 1: // noon
                time += 12*60*60*1000 - timeZoneOffset; // add half a day, minus current time zone offset
                break;
            case 2: // midnight
                time -= timeZoneOffset; // remove offset
                break;
            default:
                Log.fatal("Unknown time default: %d", timeDefaultChoice);
        }
        return time;
    }

    /**
     * Returns the default text for data entry, which does not contain internal
     * format codes. The default date is today, or the last or first date in the current
     * accounting period. The default time is the current system time, noon or midnight.
     */
    public FevString getDefaultDataEntryString() {
        long time = getDefaultTime();
        FevTimestamp timestamp = new FevTimestamp( time );
        return getDataEntryString( timestamp );
    }

    /**
     * Returns a string representing the timestamp, formatted as specified.
     * @param timestamp to be formatted.
     * @return formatted string representation.
     */
    public FevString getDataEntryString( final FevTimestamp timestamp ) {

        // The date digits come from the timestamp's FevDate and the time digits from its Date.
        FevDate date = timestamp.getFevDate();
        String dateDataEntryString;
        switch (dateInputFormat) {
            case 0: // yyMMdd
                // SimpleDateFormat formats in the default time zone, and the result has no
                // separators: ddMMyy followed by HHmm gives 10 characters, matching
                // getMaxDataWidth.
                dateDataEntryString = (new SimpleDateFormat("yyMMdd")).format(date.getDate());
                break;
            case 1: // ddmmyy
                dateDataEntryString = (new SimpleDateFormat("ddMMyy")).format(date.getDate());
                break;
            case 2: // MMddyy
                dateDataEntryString = (new SimpleDateFormat("MMddyy")).format(date.getDate());
                break;
            case 3: // yyyyMMdd
                dateDataEntryString = (new SimpleDateFormat("yyyyMMdd")).format(date.getDate());
                break;
            case 4: // ddMMyyyy
                dateDataEntryString = (new SimpleDateFormat("ddMMyyyy")).format(date.getDate());
                break;
            case 5: // MMddyyyy
                dateDataEntryString = (new SimpleDateFormat("MMddyyyy")).format(date.getDate());
                break;
            default:
                dateDataEntryString = null;
                Log.fatal("Unknown date dateInputFormat constant: %d", dateInputFormat);
        }
        String timeDataEntryString;
        if (twentyFourHourClock) {
          switch (timeInputFormat) {
            case 0: // HHmmss
                timeDataEntryString = (new SimpleDateFormat("HHmmss")).format(timestamp.getDate());
                break;
            case 1: // HHmm
                timeDataEntryString = (new SimpleDateFormat("HHmm")).format(timestamp.getDate());
                break;
            case 2: // HH
                timeDataEntryString = (new SimpleDateFormat("HH")).format(timestamp.getDate());
                break;
            default:
              timeDataEntryString = null;
              Log.fatal("Invalid time input format in time stamp edit spec: %d", timeInputFormat);
          }
        } else {
          switch (timeInputFormat) {
            case 0: // hhmmss am/pm
                // The 'a' pattern appends the am/pm text of the default locale after the digits,
                // so 12 hour strings run past getMaxDataWidth.
                timeDataEntryString = (new SimpleDateFormat("hhmmssa")).format(timestamp.getDate());
                break;
            case 1: // hhmm am/pm
                timeDataEntryString = (new SimpleDateFormat("hhmma")).format(timestamp.getDate());
                break;
            case 2: // hh am/pm
                timeDataEntryString = (new SimpleDateFormat("hha")).format(timestamp.getDate());
                break;
            default:
              timeDataEntryString = null;
              Log.fatal("Invalid time input format in time stamp edit spec: %d", timeInputFormat);
          }
          // Show midnight as "12" AM rather than "00" AM.
          if (timeDataEntryString.indexOf("AM") >= 0) {
            if (timeDataEntryString.startsWith("00")) {
              timeDataEntryString = "12" + timeDataEntryString.substring( 2 ); // substitute "12" for leading zeroes
            }
          }
        }
        String dataEntryString = dateDataEntryString + timeDataEntryString;
        return new FevString( dataEntryString );
    }


    /**
     * Determines if the position is in the date or time area.
     */
    private boolean isDataCursorPositionInDateComponentOfData(int dataCursorPosition) {
        // With a four digit year, data positions 0 to 7 are the date and 8 is the first hour
        // digit.
        return (dataCursorPosition < getMaxDateDataWidth());
    }


    /**
     * Determines if the display cursor position is in the date or time area.
     */
    private boolean isDisplayCursorPositionInDateComponentOfData(int displayCursorPosition) {
        // With a four digit year, display positions 0 to 9 are the date and 10 is the gap.
        return (displayCursorPosition < getMaxDateDisplayWidth());
    }


    /**
     * Returns which part of the display contains the cursor position.
     * @param dataCursorPosition is the index into the data, not the index of text
     * field entry. The difference is that the data does not insert phantom
     * characters for punctuation like slashes or colons.
     * @param leading not used.
     * @return one of the SECTION constants, or -1.
     */
    public int getCurrentSectionOfDisplay(int dataCursorPosition, boolean leading){
        int section = -1;
        if (isDataCursorPositionInDateComponentOfData(dataCursorPosition)) {
            switch (dateInputFormat) {
              case 0: // YYmmdd
                  // Year, month and day are sections 0, 1 and 2, each with two digits in this
                  // format, so dividing positions 0 to 5 by 2 maps them straight onto those
                  // sections.
                  section = dataCursorPosition / 2;
                  break;
              case 1: // ddmmyy
                  if (dataCursorPosition < 2) {
                      section = SECTION_DAY;
                  } else if (dataCursorPosition < 4) {
                      section = SECTION_MONTH;
                  } else {
                      section = SECTION_YEAR;
                  }
                  break;
              case 2: // MMddyy
                  if (dataCursorPosition < 2) {
                      section = SECTION_MONTH;
                  } else if (dataCursorPosition < 4) {
                      section = SECTION_DAY;
                  } else {
                      section = SECTION_YEAR;
                  }
                  break;
              case 3: // YYYYmmdd
                  if (dataCursorPosition < 4) {
                      section = SECTION_YEAR;
                  } else if (dataCursorPosition < 6) {
                      section = SECTION_MONTH;
                  } else {
                      section = SECTION_DAY;
                  }
                  break;
              case 4: // ddmmyyyy
                  if (dataCursorPosition < 2) {
                      section = SECTION_DAY;
                  } else if (dataCursorPosition < 4) {
                      section = SECTION_MONTH;
                  } else {
                      section = SECTION_YEAR;
                  }
                  break;
              case 5: // MMddyyyy
                  if (dataCursorPosition < 2) {
                      section = SECTION_MONTH;
                  } else if (dataCursorPosition < 4) {
                      section = SECTION_DAY;
                  } else {
                      section = SECTION_YEAR;
                  }
                  break;
              default: Log.fatal("Unknown date dateInputFormat constant: %d", dateInputFormat);
              section = -1;
            }
        } else {  // time area
            // Positions at or past the date data width are counted from the first hour digit; with
            // a four digit year, data position 8 is relative position 0.
            int timeRelativeDataCursorPosition = dataCursorPosition - getMaxDateDataWidth();
            // With timeZoneOption 1, relative positions at or past the time data width count as
            // the time zone.
            if ((timeZoneOption == 1)
                    && (timeRelativeDataCursorPosition >= getMaxTimeDataWidth())) {
                section = SECTION_TIMEZONE;
            } else {
                switch (timeInputFormat) {
                  case 0: // HHmmss
                      if (timeRelativeDataCursorPosition < 2) {
                          section = SECTION_HOUR;
                      } else if (timeRelativeDataCursorPosition < 4) {
                          section = SECTION_MINUTE;
                      } else if (timeRelativeDataCursorPosition < 7) {
                          section = SECTION_SECOND;
                      } else {
                          Log.fatal("Invalid time relative cursor position: %d", timeRelativeDataCursorPosition);
                      }
                      break;
                  case 1: // HHmm
                      if (timeRelativeDataCursorPosition < 2) {
                          section = SECTION_HOUR;
                      } else if (timeRelativeDataCursorPosition < 4) {
                          section = SECTION_MINUTE;
                      } else {
                          section = SECTION_SECOND;
                      }
                      break;
                  case 2: // HH
                      section = SECTION_HOUR;
                      break;
                  default: Log.fatal("Invalid time input format in time stamp edit spec: %d", timeInputFormat);
                  return -1;
                }
            }
        }
        return section;
    }


    /**
     * Determines the location of the data cursor position based on the section.
     * @param section one of the SECTION constants, such as SECTION_YEAR.
     * @return the offset into the data, thus skipping separators.
     * A return value of -1 indicates a section that is not present.
     */
    public int getDataCursorPositionOfSection(final int section) {
        int dataCursorPosition = 0;
        switch (section) {
            case SECTION_YEAR:
                switch (dateInputFormat) {
                  case 0:  // YYmmdd
                      dataCursorPosition = 0;
                      break;
                  case 1: // ddmmyy
                      dataCursorPosition = 4;
                      break;
                  case 2: // MMddyy
                      dataCursorPosition = 4;
                      break;
                  case 3: // YYYYMMdd
                      dataCursorPosition = 0;
                      break;
                  case 4: // ddmmyyyy
                      dataCursorPosition = 4;
                      break;
                  case 5: // MMddyyyy
                      dataCursorPosition = 4;
                      break;
                  default: Log.fatal("Unknown date dateInputFormat constant: %d", dateInputFormat);
                }
                break;
              case SECTION_MONTH:
                  switch (dateInputFormat) {
                    case 0:  // YYmmdd
                        dataCursorPosition = 2;
                        break;
                    case 1: // ddmmyy
                        dataCursorPosition = 2;
                        break;
                    case 2: // MMddyy
                        dataCursorPosition = 0;
                        break;
                    case 3: // YYYYMMdd
                        dataCursorPosition = 4;
                        break;
                    case 4: // ddmmyyyy
                        dataCursorPosition = 2;
                        break;
                    case 5: // MMddyyyy
                        dataCursorPosition = 0;
                        break;
                    default: Log.fatal("Unknown date dateInputFormat constant: %d", dateInputFormat);
                  }
                  break;
                case SECTION_DAY:
                  switch (dateInputFormat) {
                    case 0:  // YYmmdd
                      dataCursorPosition = 4;
                      break;
                    case 1: // ddmmyy
                        dataCursorPosition = 0;
                        break;
                    case 2: // MMddyy
                        dataCursorPosition = 2;
                        break;
                    case 3: // YYYYmmdd
                        dataCursorPosition = 6;
                        break;
                    case 4: // ddmmyyyy
                        dataCursorPosition = 0;
                        break;
                    case 5: // MMddyyyy
                        dataCursorPosition = 2;
                        break;
                    default: Log.fatal("Unknown date dateInputFormat constant: %d", dateInputFormat);
                  }
                  break;


              case SECTION_HOUR:
                  // The hour always comes first in the time data, right after the date digits.
                  dataCursorPosition = getMaxDateDataWidth();
                  break;

              case SECTION_MINUTE:
                  switch (timeInputFormat) {
                    case 0: // HHmmss
                        dataCursorPosition = getMaxDateDataWidth() + 2;
                        break;
                    case 1: // HHmm
                        dataCursorPosition = getMaxDateDataWidth() + 2;
                        break;
                    case 2: // HH
                        // -1 marks a section that this time format does not contain.
                        dataCursorPosition = -1;
                        break;
                    default: Log.fatal("Invalid time input format in time stamp edit spec: %d", timeInputFormat);
                    return -1;
                  }
                  break;

              case SECTION_SECOND:
                  switch (timeInputFormat) {
                    case 0: // HHmmss
                        dataCursorPosition = getMaxDateDataWidth() + 4;
                        break;
                    case 1: // HHmm
                        dataCursorPosition = -1;
                        break;
                    case 2: // HH
                        dataCursorPosition = -1;
                        break;
                    default: Log.fatal("Invalid time input format in time stamp edit spec: %d", timeInputFormat);
                        return -1;
                  }
                  break;

              case SECTION_TIMEZONE:
                  if (timeZoneOption == 1) {
                      // For HH:mm:ss with a four digit year this is 8 + 8 = 16.
                      dataCursorPosition = getMaxDateDataWidth() + getMaxTimeDisplayWidth();
                  } else {
                      dataCursorPosition = -1;
                  }
                  break;

              // A section number not listed here falls through with position 0, not -1.
              default:
                  break;
        }
        return dataCursorPosition;
    }


    /**
     * Maps a data cursor position to its corresponding position in the
     * input edit field, which contains phantom separator characters.
     * @param dataCursorPosition is the index into the data.
     */
    @Override
    public int getDisplayCursorPositionFromDataCursorPosition(int dataCursorPosition) {
        int dataEntryCursorPosition;
        if (isDataCursorPositionInDateComponentOfData(dataCursorPosition)) {
            // Each completed two digit field before the cursor adds one separator on display. For
            // YYYY/MM/DD, data position 6, the first day digit, maps to display position 8.
            switch (dateInputFormat){
              case 0: // YYmmdd
                  if (dataCursorPosition > 3) {
                      dataEntryCursorPosition = dataCursorPosition + 2; // 2 phantom separators
                  } else if (dataCursorPosition > 1) {
                      dataEntryCursorPosition = dataCursorPosition + 1; // 1 phantom separator
                  } else {
                      dataEntryCursorPosition = dataCursorPosition; // no phantom separator yet
                  }
                  break;
              case 1: // ddmmyy
              case 2: // MMddyy
                  if (dataCursorPosition > 3) {
                      dataEntryCursorPosition = dataCursorPosition + 2;  // 2 phantom separators
                  } else if (dataCursorPosition > 1) {
                      dataEntryCursorPosition = dataCursorPosition + 1;  // 1 phantom separator
                  } else {
                      dataEntryCursorPosition = dataCursorPosition;  // no phantom separator yet
                  }
                  break;
              case 3: // YYYYmmdd
                  if (dataCursorPosition > 5) {
                      dataEntryCursorPosition = dataCursorPosition + 2; // 2 phantom separators
                  } else if (dataCursorPosition > 3) {
                      dataEntryCursorPosition = dataCursorPosition + 1; // 1 phantom separator
                  } else {
                      dataEntryCursorPosition = dataCursorPosition; // no phantom separator yet
                  }
                  break;
              case 4: // ddmmyyyy
              case 5: // MMddyyyy
                  if (dataCursorPosition > 3) {
                      dataEntryCursorPosition = dataCursorPosition + 2;  // 2 phantom separators
                  } else if (dataCursorPosition > 1) {
                      dataEntryCursorPosition = dataCursorPosition + 1;  // 1 phantom separator
                  } else {
                      dataEntryCursorPosition = dataCursorPosition;  // no phantom separator yet
                  }
                  break;
              default: Log.fatal("Unknown date dateInputFormat constant: %d", dateInputFormat);
                  dataEntryCursorPosition = -1;
            }
        } else {  // the data cursor position is on the time component
            int timeRelativeDataCursorPosition = dataCursorPosition-getMaxDateDataWidth();
            // The time display starts after the date display and the gap: 10 + 1 = 11 with a four
            // digit year, so data position 10, the first minute digit, maps to 11 + 2 + 1 = 14.
            int startOfDataDisplayPosition = getMaxDateDisplayWidth() + getGapWidth();
            switch (timeInputFormat) {
                case 0: // HHmmss
                    if (timeRelativeDataCursorPosition < 2) {
                        dataEntryCursorPosition = startOfDataDisplayPosition + timeRelativeDataCursorPosition;
                    } else if (timeRelativeDataCursorPosition < 4) {
                        dataEntryCursorPosition = startOfDataDisplayPosition + timeRelativeDataCursorPosition + 1;  // separator
                    } else {
                        dataEntryCursorPosition = startOfDataDisplayPosition + timeRelativeDataCursorPosition + 2;  // separator
                    }
                    break;
                case 1: // HHmm
                    if (timeRelativeDataCursorPosition < 2) {
                        dataEntryCursorPosition = startOfDataDisplayPosition + timeRelativeDataCursorPosition;
                    } else {
                        dataEntryCursorPosition = startOfDataDisplayPosition + timeRelativeDataCursorPosition + 1;  // separator
                    }
                    break;
                case 2: // HH
                    dataEntryCursorPosition = startOfDataDisplayPosition + timeRelativeDataCursorPosition;
                    break;
                default: Log.fatal("Invalid time input format in time stamp edit spec: %d", timeInputFormat);
                    return -1;
            }
        }
        return dataEntryCursorPosition;
    }


    /**
     * Returns the position of the data cursor based on the text data entry
     * position, where separators and phantom characters are ignored.
     * @param dataEntryCursorPosition is the index into the separated edit field.
     * @return index into the data. This may be a negative number
     * to indicate an invalid position.
     */
    public int getDataCursorPositionFromDataEntryCursorPosition(final int dataEntryCursorPosition) {
        int dataCursorPosition = -1;  // set to illegal value
        int timeStart, timeDataStart;
        if (isDisplayCursorPositionInDateComponentOfData(dataEntryCursorPosition)) { // date
            switch (dateInputFormat) {
                case 0: // YYmmdd
                case 1: // ddmmyy
                case 2: // MMddyy
                    // A cursor on a separator maps to the data position of the digit after it, so
                    // entry positions 2 and 3 both give data position 2.
                    if (dataEntryCursorPosition == 0) {
                        dataCursorPosition = 0;
                    } else if (dataEntryCursorPosition == 1) {
                        dataCursorPosition = 1;
                    } else if (dataEntryCursorPosition == 2) {  // first phantom separator
                        dataCursorPosition = 2;
                    } else if (dataEntryCursorPosition == 3) {
                        dataCursorPosition = 2;
                    } else if (dataEntryCursorPosition == 4) {
                        dataCursorPosition = 3;
                    } else if (dataEntryCursorPosition == 5) {  // second phantom separator
                        dataCursorPosition = 4;
                    } else if (dataEntryCursorPosition == 6) {
                        dataCursorPosition = 4;
                    } else if (dataEntryCursorPosition == 7) {
                        dataCursorPosition = 5;
                    } else {
                        Log.fatal("Illegal data entry cursor position %d", dataEntryCursorPosition);
                    }
                    break;
                case 3: // YYYYmmdd
                    if (dataEntryCursorPosition < 4) {
                        dataCursorPosition = dataEntryCursorPosition;
                    } else if (dataEntryCursorPosition == 4) {  // first phantom separator
                        dataCursorPosition = 4;
                    } else if (dataEntryCursorPosition == 5) {
                        dataCursorPosition = 4;
                    } else if (dataEntryCursorPosition == 6) {
                        dataCursorPosition = 5;
                    } else if (dataEntryCursorPosition == 7) {  // second phantom separator
                        dataCursorPosition = 6;
                    } else if (dataEntryCursorPosition == 8) {
                        dataCursorPosition = 6;
                    } else if (dataEntryCursorPosition == 9) {
                        dataCursorPosition = 7;
                    } else {
                        Log.fatal("Illegal data entry cursor position %d", dataEntryCursorPosition);
                    }
                    break;
                case 4: // ddmmyyyy
                case 5: // MMddyyyy
                    if (dataEntryCursorPosition == 0) {
                        dataCursorPosition = 0;
                    } else if (dataEntryCursorPosition == 1) {
                        dataCursorPosition = 1;
                    } else if (dataEntryCursorPosition == 2) {  // first phantom separator
                        dataCursorPosition = 2;
                    } else if (dataEntryCursorPosition == 3) {
                        dataCursorPosition = 2;
                    } else if (dataEntryCursorPosition == 4) {
                        dataCursorPosition = 3;
                    } else if (dataEntryCursorPosition == 5) {  // second phantom separator
                        dataCursorPosition = 4;
                    } else if (dataEntryCursorPosition == 6) {
                        dataCursorPosition = 4;
                    } else if (dataEntryCursorPosition == 7) {
                        dataCursorPosition = 5;
                    } else if (dataEntryCursorPosition >= 8) {
                        // Entry positions 8 and 9 are the last two year digits; taking off the two
                        // separators maps them to 6 and 7.
                        dataCursorPosition = dataEntryCursorPosition - 2;
                    } else {
                        Log.fatal("Illegal data entry cursor position %d", dataEntryCursorPosition);
                    }
                    break;
                default:
                    Log.fatal("Unknown date dateInputFormat constant: %d", dateInputFormat);
                    dataCursorPosition = -1;
            }
        } else { // time
            // The date data width plus its two separators equals the date display width, so with a
            // four digit year the time starts at 8 + 2 + 1 = 11.
            timeStart = getMaxDateDataWidth() + 2 + getGapWidth(); // 2 is for the phantom separators
            timeDataStart = getMaxDateDataWidth();
            switch (timeInputFormat) {
              case 0: // HH:mm:ss
                  // Entry positions past the last second digit match no branch and leave the
                  // result at -1.
                  if (dataEntryCursorPosition < timeStart) {
                      // before the time area
                      dataCursorPosition = timeDataStart;
                  } else if (dataEntryCursorPosition == timeStart) {
                      // first hour digit
                      dataCursorPosition = timeDataStart;
                  } else if (dataEntryCursorPosition == timeStart + 1) {
                      // second hour digit
                      dataCursorPosition = timeDataStart + 1;
                  } else if (dataEntryCursorPosition == timeStart + 2) {
                      // phantom separator
                      dataCursorPosition = timeDataStart + 2;
                  } else if (dataEntryCursorPosition == timeStart + 3) {
                      // first minute digit
                      dataCursorPosition = timeDataStart + 2;
                  } else if (dataEntryCursorPosition == timeStart + 4) {
                      // second minute digit
                      dataCursorPosition = timeDataStart + 3;
                  } else if (dataEntryCursorPosition == timeStart + 5) {
                      // phantom separator
                      dataCursorPosition = timeDataStart + 4;
                  } else if (dataEntryCursorPosition == timeStart + 6) {
                      // first second digit
                      dataCursorPosition = timeDataStart + 4;
                  } else if (dataEntryCursorPosition == timeStart + 7) {
                      // second second digit
                      dataCursorPosition = timeDataStart + 5;
                  }
                  break;

              case 1: // HH:mm
                  if (dataEntryCursorPosition <= timeStart) {
                      // at or before the first hour digit
                      dataCursorPosition = timeDataStart;
                  } else if (dataEntryCursorPosition == timeStart + 1) {
                      // second hour digit
                      dataCursorPosition = timeDataStart + 1;
                  } else if (dataEntryCursorPosition == timeStart + 2) {
                      // phantom separator
                      dataCursorPosition = timeDataStart + 2;
                  } else if (dataEntryCursorPosition == timeStart + 3) {
                      // first minute digit
                      dataCursorPosition = timeDataStart + 2;
                  } else if (dataEntryCursorPosition == timeStart + 4) {
                      // second minute digit
                      dataCursorPosition = timeDataStart + 3;
                  }
                  break;

              case 2: // HH
                  if (dataEntryCursorPosition <= timeStart) {
                      // at or before the first hour digit
                      dataCursorPosition = timeDataStart;
                  } else if (dataEntryCursorPosition == timeStart + 1) {
                      // second hour digit
                      dataCursorPosition = timeDataStart + 1;
                  }
                  break;

              default: Log.fatal("Unknown date dateInputFormat constant: %d", dateInputFormat);
                  dataCursorPosition = -1;
            }
        }
        return dataCursorPosition;
    }

    // FevTimestampEditSpec state access

    /**
     * For time stamps with am/pm option, replaces PM with AM or vice versa.
     * @param statefulText for the text field at the time of click.
     * @param setToAM is true when the field should be set to am.
     * @return null if the text does not form a valid timestamp,
     * otherwise the text to be set in the stateful text.
     */
    public FevStatefulText setAmPM(
            final FevStatefulText statefulText,
            final boolean setToAM) {
        FevString dataText = statefulText.getText();
        // AM is tested first, so in a text holding both markers only AM is considered.
        if ( dataText.indexOf(new FevString("AM")) >= 0 ) {
            if ( !setToAM ) { // replace AM with PM
                dataText = dataText.replace( new FevString("AM"), new FevString("PM") );
            }
        } else if (dataText.indexOf(new FevString("PM")) >= 0) {
            if ( setToAM ) { // replace PM with AM
                dataText = dataText.replace( new FevString("PM"), new FevString("AM") );
            }
        }

        // Parsing happens after the text swap, so on a 12 hour clock the parsed hour already
        // reflects the requested half of the day.
        int[] components = getTimestampComponentsFromText( dataText );
        if ( components == null ) {
            return null;
        }
        int hour = components[SECTION_HOUR];
        // A 24 hour text has no marker, so the half of the day is switched by moving the hour by
        // 12: 15 becomes 3 for AM, and 3 becomes 15 for PM.
        if ( twentyFourHourClock ) {
            if ( setToAM && hour >= 12 ) { // change PM to AM
                components[SECTION_HOUR] -= 12;
            } else if ( !setToAM && hour < 12 ) { // change AM to PM
                components[SECTION_HOUR] += 12;
            }
        } else {
          if ( setToAM && hour == 12 ) {
            components[SECTION_HOUR] = 0; // 12AM is 00:00
          }
        }
        FevTimestamp timestamp =
              FevGregorianCalendar.fevGregorianCalendar.getTimestampFromYMDHMSNoNull(
                      components[SECTION_YEAR],
                      components[SECTION_MONTH],
                      components[SECTION_DAY],
                      components[SECTION_HOUR],
                      components[SECTION_MINUTE],
                      components[SECTION_SECOND],
                      TimeZone.getDefault());
        if ( timestamp == null ) {
            return null;
        }
        FevString timestampString = getDataEntryString( timestamp );
        // The edit state is kept and only the text is replaced; the new text comes from
        // getDataEntryString, so it has no separators.
        return new FevStatefulText( timestampString, statefulText.getEditState() ); // same state, new text
    }

    /**
     * Returns the year, month, date, hour, minute, second, and time zone
     * for the timestamp. The minute, second, and time zone may be -1 if
     * they are not specified.
     * @param text to be parsed.
     * @return integer array that correspond to
     * SECTION_YEAR, SECTION_MONTH, SECTION_DAY,
     * SECTION_HOUR, SECTION_MINUTE, SECTION_SECOND, and SECTION_TIMEZONE
     * respectively. Null is returned if the date part is not numeric.
     */
    public int[] getTimestampComponentsFromText(FevString text) {

        // Minute and second stay -1 when the time format omits them, and the time zone entry is
        // always -1.
        int year=0, month=0, day=0, hour=0, minute=-1, second=-1, timeZone=-1;
        int[] components = new int[7];
        try {
          switch (dateInputFormat) {
          case 0: // YYmmdd
              year = Integer.valueOf( text.substring( 0, 2 ).toString() ).intValue();
              year = getYearFromTwoDigitYear(year);
              month = Integer.valueOf( text.substring( 2, 4 ).toString() );
              day = Integer.valueOf( text.substring( 4, 6 ).toString() );
              break;
              case 1: // ddmmyy
                  day = Integer.valueOf( text.substring( 0, 2 ).toString() ).intValue();
                  month = Integer.valueOf( text.substring( 2, 4 ).toString() );
                  year = Integer.valueOf( text.substring( 4, 6 ).toString() ).intValue();
                  year = getYearFromTwoDigitYear(year);
                  break;
              case 2: // MMddyy
                  month = Integer.valueOf( text.substring( 0, 2 ).toString() ).intValue();
                  day = Integer.valueOf( text.substring( 2, 4 ).toString() );
                  year = Integer.valueOf( text.substring( 4, 6 ).toString() ).intValue();
                  year = getYearFromTwoDigitYear(year);
                  break;
              case 3: // YYYYmmdd
                  year = Integer.valueOf( text.substring( 0, 4 ).toString() ).intValue();
                  month = Integer.valueOf( text.substring( 4, 6 ).toString() );
                  day = Integer.valueOf( text.substring( 6, 8 ).toString() );
                  break;
              case 4: // ddmmyyyy
                  day = Integer.valueOf( text.substring( 0, 2 ).toString() ).intValue();
                  month = Integer.valueOf( text.substring( 2, 4 ).toString() );
                  year = Integer.valueOf( text.substring( 4, 8 ).toString() ).intValue();
                  break;
              case 5: // MMddyyyy
                  month = Integer.valueOf( text.substring( 0, 2 ).toString() ).intValue();
                  day = Integer.valueOf( text.substring( 2, 4 ).toString() );
                  year = Integer.valueOf( text.substring( 4, 8 ).toString() ).intValue();
                  break;
              default: Log.fatal("Unknown date dateInputFormat constant: %d", dateInputFormat);
            }
        } catch (NumberFormatException e) {
              return null;
        }
        // Time digits begin right after the date digits: at 6 for a two digit year, at 8 for a
        // four digit year.
        int timeStart = getMaxDateDataWidth();
        int AM_PM_start = 0; // 0 is an invalid value since there must always be some prefix
        try {
        switch (timeInputFormat) {
            case 0: // HHmmss
                AM_PM_start = timeStart + 6;
                hour = Integer.valueOf( text.substring(timeStart, timeStart + 2).toString() ).intValue();
                minute = Integer.valueOf( text.substring(timeStart + 2, timeStart + 4).toString() ).intValue();
                second = Integer.valueOf( text.substring(timeStart + 4, timeStart + 6).toString() ).intValue();
                break;
            case 1: // HHmm
                AM_PM_start = timeStart + 4;
                hour = Integer.valueOf( text.substring(timeStart, timeStart + 2).toString() ).intValue();
                minute = Integer.valueOf( text.substring(timeStart + 2, timeStart + 4).toString() ).intValue();
                second = -1;
                break;
            case 2: // HH
                AM_PM_start = timeStart + 2;
                hour = Integer.valueOf( text.substring(timeStart, timeStart + 2).toString() ).intValue();
                minute = -1;
                second = -1;
                break;
            default: Log.fatal("Unknown Time Input Format Spec: %d", timeInputFormat);
        }
        } catch (NumberFormatException e) {
            return null;
        }
        // Month 0 is left at 0 rather than becoming -1; "03" becomes 2.
        if (month > 0) {
            month--; // calendar months are 0-11 and external data entry format dates are 1-12
        }

        if ( !twentyFourHourClock ) {
          // The marker sits right after the time digits. With ddMMyy and HHmm it starts at 6 + 4 =
          // 10, so on a 12 hour clock the text must be at least 12 characters long.
          boolean isPM = text.substring(AM_PM_start, AM_PM_start + 2).equals( "PM" );
          if ( isPM ) {
            if ( hour < 12 ) {
                hour += 12; // 8PM is 20:00
            }
          } else {
            if ( hour == 12 ) {
              hour = 0; // 12AM is 00:00
            }
          }
        }
        components[SECTION_YEAR] = year;
        components[SECTION_MONTH] = month;
        components[SECTION_DAY] = day;
        components[SECTION_HOUR] = hour;
        components[SECTION_MINUTE] = minute;
        components[SECTION_SECOND] = second;
        components[SECTION_TIMEZONE] = timeZone;
        return components;
    }

    // FevTimestampEditSpec state access

    /**
     * Create the timestamp leniently, in the current time zone.
     * @param text containing the data formatted according to the data entry screen.
     * @return FevTimestamp instance.
     */
    public FevTimestamp getTimestampFromText(FevString text) {
        return getTimestampFromText(text, true);
    }

    // FevTimestampEditSpec state access

    /**
     * Create the timestamp, and use the strict calendar option rather
     * than lenient calendar adjustment. See
     * FevGregorianCalendar.getTimestampFromYMDHMS.
     * The current time zone is used.
     * @param text containing the data formatted according to the data entry screen.
     * @return FevTimestamp instance.
     */
    public FevTimestamp getStrictTimestampFromText(FevString text) {
        return getTimestampFromText(text, false);
    }

    // FevTimestampEditSpec state access

    /**
     * Create the timestamp, with strict (false) or lenient (true)
     * calendar handling, in the current time zone.
     * @param text containing the data formatted according to the data entry screen.
     * @param lenient allow for calendar adjustment.
     * @return FevTimestamp instance.
     */
    public FevTimestamp getTimestampFromText(FevString text, boolean lenient) {
        int year=0, month=0, day=0;
        try {
            switch (dateInputFormat) {
                case 0: // YYmmdd
                    year = Integer.valueOf( text.substring( 0, 2 ).toString() ).intValue();
                    year = getYearFromTwoDigitYear(year);
                    month = Integer.valueOf( text.substring( 2, 4 ).toString() );
                    day = Integer.valueOf( text.substring( 4, 6 ).toString() );
                    break;
                case 1: // ddmmyy
                    day = Integer.valueOf( text.substring( 0, 2 ).toString() ).intValue();
                    month = Integer.valueOf( text.substring( 2, 4 ).toString() );
                    year = Integer.valueOf( text.substring( 4, 6 ).toString() ).intValue();
                    year = getYearFromTwoDigitYear(year);
                    break;
                case 2: // MMddyy
                    month = Integer.valueOf( text.substring( 0, 2 ).toString() ).intValue();
                    day = Integer.valueOf( text.substring( 2, 4 ).toString() );
                    year = Integer.valueOf( text.substring( 4, 6 ).toString() ).intValue();
                    year = getYearFromTwoDigitYear(year);
                    break;
                case 3: // YYYYmmdd
                    year = Integer.valueOf( text.substring( 0, 4 ).toString() ).intValue();
                    month = Integer.valueOf( text.substring( 4, 6 ).toString() );
                    day = Integer.valueOf( text.substring( 6, 8 ).toString() );
                    break;
                case 4: // ddmmyyyy
                    day = Integer.valueOf( text.substring( 0, 2 ).toString() ).intValue();
                    month = Integer.valueOf( text.substring( 2, 4 ).toString() );
                    year = Integer.valueOf( text.substring( 4, 8 ).toString() ).intValue();
                    break;
                case 5: // MMddyyyy
                    month = Integer.valueOf( text.substring( 0, 2 ).toString() ).intValue();
                    day = Integer.valueOf( text.substring( 2, 4 ).toString() );
                    year = Integer.valueOf( text.substring( 4, 8 ).toString() ).intValue();
                    break;
                default: Log.fatal("Unknown date dateInputFormat constant: %d", dateInputFormat);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        int timeStart = getMaxDateDataWidth();
        // Unlike getTimestampComponentsFromText, minutes and seconds missing from the format
        // default to 0 here, not -1.
        int hour=0, minute=0, second=0;
        try {
        switch (timeInputFormat) {
            case 0: // HHmmss
                hour = Integer.valueOf( text.substring( timeStart, timeStart + 2).toString() ).intValue();
                minute = Integer.valueOf( text.substring( timeStart + 2, timeStart + 4).toString() ).intValue();
                second = Integer.valueOf( text.substring( timeStart + 4, timeStart + 6).toString() ).intValue();
                break;
            case 1: // HHmm
                hour = Integer.valueOf( text.substring( timeStart, timeStart + 2).toString() ).intValue();
                minute = Integer.valueOf( text.substring( timeStart + 2, timeStart + 4).toString() ).intValue();
                break;
            case 2: // HH
                hour = Integer.valueOf( text.substring( timeStart, timeStart + 2).toString() ).intValue();
                break;
            default: Log.fatal("Invalid time input format: %d", timeInputFormat);
        }
        } catch (NumberFormatException e) {
            return null;
        }
        if ( !twentyFourHourClock ) {
          // Unlike getTimestampComponentsFromText, which compares the literal "PM" at a fixed
          // offset, this looks up the localized PM indicator anywhere past position 0.
          boolean isPM = text.indexOf(FevLayoutScriptManager.getMessageText(
                  FevDateTimeFormat.getMessageLayoutID(),"PMIndicator")) > 0;
          if ( isPM && hour < 12 ) {
            hour += 12; // 8PM is 20:00
          } else if ( !isPM && hour == 12) {
            hour = 0;
          }
        }
        if (timeZoneOption == 1) {
            // time zone entry is not parsed; the current time zone is used
        }
        // calendar months are 0..11, but data entry gives 1..12
        return FevGregorianCalendar.fevGregorianCalendar.getTimestampFromYMDHMS(year, month - 1, day, hour, minute, second,
                TimeZone.getDefault(), lenient);
    }


    // Centralized policy for century conversion from a two digit year from the user
    private int getYearFromTwoDigitYear(int year) {
        int fourDigitYear = year;
        // Two digit years 0 to 39 become 2000 to 2039, and 40 to 99 become 1940 to 1999.
        if (year < CENTURY_SWITCH_OVER_YEAR) { // use 21st century
            fourDigitYear += 2000;
        } else {
            fourDigitYear += 1900;
        }
        return fourDigitYear;
    }

    /**
     * Returns the internal mask string with the mask and separator characters
     * replaced by their localized equivalents.
     * @return the localized mask string.
     */
    public FevString getLocalizedMaskString() {
        FevChar localizedYearChar = FevLayoutScriptManager.getMessageText(
                getMessageLayoutID(), "Date year mask char").charAt(0);
        FevChar localizedMonthChar = FevLayoutScriptManager.getMessageText(
                getMessageLayoutID(), "Date month mask char").charAt(0);
        FevChar localizedDayChar = FevLayoutScriptManager.getMessageText(
                getMessageLayoutID(), "Date day mask char").charAt(0);
        FevChar localizedDateSeparatorChar = FevLayoutScriptManager.getMessageText(
                getMessageLayoutID(), "Date separator mask char").charAt(0);
        FevChar localizedHourChar = FevLayoutScriptManager.getMessageText(
                getMessageLayoutID(), "Time hour mask char").charAt(0);
        FevChar localizedMinuteChar = FevLayoutScriptManager.getMessageText(
                getMessageLayoutID(), "Time minute mask char").charAt(0);
        FevChar localizedSecondChar = FevLayoutScriptManager.getMessageText(
                getMessageLayoutID(), "Time second mask char").charAt(0);
        FevChar localizedTimeSeparatorChar = FevLayoutScriptManager.getMessageText(
                getMessageLayoutID(), "Time separator mask char").charAt(0);
        // Only the first internal mask is used; getInternalMaskStrings always returns exactly one.
        ArrayList<FevString> internalMaskStrings = getInternalMaskStrings();
        FevString internalMaskString = internalMaskStrings.get(0);
        // The replacements run in sequence on the result of the one before, so a localized
        // character equal to a later internal character, such as a localized year character of
        // 'D', would be replaced again.
        FevString localizedMaskString =
                internalMaskString.replace(new FevChar('Y'), localizedYearChar);
        localizedMaskString = localizedMaskString.replace(new FevChar('M'), localizedMonthChar);
        localizedMaskString = localizedMaskString.replace(new FevChar('D'), localizedDayChar);
        localizedMaskString = localizedMaskString.replace(new FevChar('/'), localizedDateSeparatorChar);
        localizedMaskString = localizedMaskString.replace(new FevChar('H'), localizedHourChar);
        localizedMaskString = localizedMaskString.replace(new FevChar('m'), localizedMinuteChar);
        localizedMaskString = localizedMaskString.replace(new FevChar('S'), localizedSecondChar);
        localizedMaskString = localizedMaskString.replace(new FevChar(':'), localizedTimeSeparatorChar);

        return localizedMaskString;
    }


    /**
     * Returns the localized masks corresponding to the internal format code.
     * @return a list holding the localized mask string.
     */
    @Override
    public ArrayList<FevString> getLocalizedMaskStrings() {
        ArrayList<FevString> localizedMaskStrings = new ArrayList<FevString>();
        localizedMaskStrings.add( getLocalizedMaskString() );
        return localizedMaskStrings;
    }


    /**
     * Checks if the internal mask character stands for data rather than
     * punctuation.
     * @param internalMaskChar is the mask character.
     * @return true if the character is one of the data mask characters.
     */
    @Override
    public boolean isInternalMaskCharData(final FevChar internalMaskChar) {
        // The mask uses "S" for seconds and "Z" for the am/pm marker; '/', ':' and the space count
        // as punctuation.
        return (new FevString("YMDHmSZ")).indexOf(internalMaskChar) != -1;
    }


    /**
     * Writes out the current value of the object.
     * @param out the FevOutputStream to write to.
     */
    @Override
    public void writeSpecializedData(final FevOutputStream out)
            throws FevStreamException {
        // The field order must match readSpecializedData_V1 exactly, since the stream holds no
        // field names.
        out.writeInt(dateDefaultChoice);
        out.writeInt(dateInputFormat);
        out.writeInt(timeDefaultChoice);
        out.writeInt(timeInputFormat);
        out.writeBoolean(twentyFourHourClock);
        out.writeInt(timeGranularity);
        out.writeInt(timeZoneOption);
    }


    /**
     * Reads in the current value of the object.
     * @param in the FevInputStream to read from.
     */
    @Override
    public void readSpecializedData(final FevInputStream in)
            throws FevStreamException{
        // This dispatches on the version the object holds when the call is made.
        byte version = getVersion();
        switch (version) {
            case 0:
                readSpecializedData_V0(in);
                break;
            case 1:
                readSpecializedData_V1(in);
                break;
            default:
                Log.fatal("Unknown FevTimestampEditSpec version: %d", version);
        }
        // Whatever version was read, the object is marked current, so the next write uses the
        // version 1 layout from writeSpecializedData.
        setVersion(CURRENT_TIMESTAMP_EDIT_SPEC_VERSION); // set it up to date.
    }

    // Read data for version 0.
    public void readSpecializedData_V0( final FevInputStream in)
            throws FevStreamException {
        // Version 0 stored only the date settings; the time settings get defaults.
        dateDefaultChoice = in.readInt(); // today, last or first day of period
        dateInputFormat = in.readInt();

        // Version 0 streams hold no time settings, so these defaults apply: midnight, HH:mm, a 24
        // hour clock and granularity 1. timeZoneOption keeps its current value.
        timeDefaultChoice = 2;
        timeInputFormat = 1;
        twentyFourHourClock = true;
        timeGranularity = 1;
    }

    // Read data for version 1.
    public void readSpecializedData_V1( final FevInputStream in)
            throws FevStreamException {
        // Same order as writeSpecializedData.
        dateDefaultChoice = in.readInt(); // today, last or first day of period
        dateInputFormat = in.readInt();
        timeDefaultChoice = in.readInt(); // current time, noon or midnight
        timeInputFormat = in.readInt(); // HHmmss, HHmm, or HH.
        twentyFourHourClock = in.readBoolean(); // 13:24 or 1:24pm
        timeGranularity = in.readInt();
        timeZoneOption = in.readInt();
    }

}
