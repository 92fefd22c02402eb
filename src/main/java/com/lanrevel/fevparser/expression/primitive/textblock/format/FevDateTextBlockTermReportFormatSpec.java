/*
 * Turns a date term in a report into text from four integer codes (part order, month style, year
 * style, day style) and a delimiter. getTextBlock renders a real FevDate, and getTextBlockModel
 * renders placeholder pieces as a sample whose pixel size is measured. Both build a day, month and
 * year piece from the codes, then join them in the chosen order, putting the delimiter only
 * between non-empty pieces. The getCopyWithNext methods step one setting on a copy and leave this
 * object unchanged. readData and writeData store the settings in a versioned stream.
 */
package com.lanrevel.fevparser.expression.primitive.textblock.format;

import com.lanrevel.fev.fevcalendar.FevDate;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevDateTimeFormat;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

public class FevDateTextBlockTermReportFormatSpec extends FevTextBlockTermReportFormatSpec
{
  /**
   * Stream layout version that writeData always produces; readData also accepts version 0 and then
   * moves the object up to this version.
   */
  private static final byte CURRENT_VERSION = 1;

  /**
   * Codes for the order of the parts; DM and MD leave out the year piece entirely, whatever
   * yearFormat holds.
   */
  public static final int DATE_FORMAT_DMY = 0;
  public static final int DATE_FORMAT_MDY = 1;
  public static final int DATE_FORMAT_YMD = 2;
  public static final int DATE_FORMAT_DM  = 3;
  public static final int DATE_FORMAT_MD  = 4;
  /**
   * The cycling range covers only DMY, MDY and YMD, so getCopyWithNextDateFormat never produces DM
   * or MD; those two come only from the constructor or from a stream.
   */
  public static final int MINIMUM_DATE_FORMAT = DATE_FORMAT_DMY;
  public static final int MAXIMUM_DATE_FORMAT = DATE_FORMAT_YMD;

  public static final int DAY_FORMAT_NUMERIC = 0;
  /**
   * Month codes map to a two-digit style number, the upper-case short name, the full name, or the
   * short name with only its first letter kept upper case.
   */
  public static final int MONTH_FORMAT_NUMERIC = 0;
  public static final int MONTH_FORMAT_AAA     = 1;
  public static final int MONTH_FORMAT_FULL    = 2;
  public static final int MONTH_FORMAT_Aaa     = 3;
  public static final int MINIMUM_MONTH_FORMAT = MONTH_FORMAT_NUMERIC;
  public static final int MAXIMUM_MONTH_FORMAT = MONTH_FORMAT_Aaa;
  /**
   * Year codes; YEAR_FORMAT_NONE yields an empty year piece, which also suppresses the delimiter
   * that would sit next to it.
   */
  public static final int YEAR_FORMAT_YY   = 0;
  public static final int YEAR_FORMAT_YYYY = 1;
  public static final int YEAR_FORMAT_NONE = 2;
  public static final int MINIMUM_YEAR_FORMAT = YEAR_FORMAT_YY;
  public static final int MAXIMUM_YEAR_FORMAT = YEAR_FORMAT_NONE;

  /**
   * Day codes append a day name after the day number, separated by a space, either bare or in
   * parentheses, in full, short or first-capital short form; DAY_FORMAT_NONE drops the whole day
   * piece, number included.
   */
  public static final int DAY_FORMAT_DD = 0;
  public static final int DAY_FORMAT_DD_NAME        = 1;
  public static final int DAY_FORMAT_DD_PARENTHETICAL_NAME     = 2;
  public static final int DAY_FORMAT_DD_SHORT_NAME  = 3;
  public static final int DAY_FORMAT_DD_SHORT_PARENTHETICAL_NAME  = 4;
  public static final int DAY_FORMAT_DD_CAMEL_NAME  = 5;
  public static final int DAY_FORMAT_DD_CAMEL_PARENTHETICAL_NAME  = 6;
  public static final int DAY_FORMAT_NONE    = 7;
  public static final int MINIMUM_DAY_FORMAT = DAY_FORMAT_DD;
  public static final int MAXIMUM_DAY_FORMAT = DAY_FORMAT_NONE;

  /**
   * The order of this array is the cycling order of getCopyWithNextDelimiter and the meaning of
   * getDelimiterIndex, so reordering it changes both.
   */
  public static final FevChar[] DELIMITERS = {FevChar.SLASH, FevChar.SPACE, FevChar.MINUS, FevChar.COLON, FevChar.PERIOD};

  /**
   * Defaults give day, numeric month and two-digit year joined by a slash; the three-argument
   * constructor and version 0 streams leave dayFormat and delimiter at these values.
   */
  private int dateFormat  = DATE_FORMAT_DMY;
  private int monthFormat = MONTH_FORMAT_NUMERIC;
  private int yearFormat  = YEAR_FORMAT_YY;
  private int dayFormat  = DAY_FORMAT_DD;
  private FevChar delimiter = FevChar.SLASH;
  

  // messages
  private static final String MESSAGE_SCRIPT = "^layout:DateFormatSpecMessages^"+
                                               "^view:messages^"+
                                               "^message:DateNumericPlaceholder:9^"+
                                               "^message:DateAlphabeticPlaceHodler:A^"+
                                               "^message:DayMonthSeparator:/^"+
                                               "^message:MonthYearSeparator:/^"+
                                               "^message:MonthFullName01:January^"+
                                               "^message:MonthFullName02:February^"+
                                               "^message:MonthFullName03:March^"+
                                               "^message:MonthFullName04:April^"+
                                               "^message:MonthFullName05:May^"+
                                               "^message:MonthFullName06:June^"+
                                               "^message:MonthFullName07:July^"+
                                               "^message:MonthFullName08:August^"+
                                               "^message:MonthFullName09:September^"+
                                               "^message:MonthFullName10:October^"+
                                               "^message:MonthFullName11:November^"+
                                               "^message:MonthFullName12:December^"+
                                               "^message:MonthShortName01:JAN^"+
                                               "^message:MonthShortName02:FEB^"+
                                               "^message:MonthShortName03:MAR^"+
                                               "^message:MonthShortName04:APR^"+
                                               "^message:MonthShortName05:MAY^"+
                                               "^message:MonthShortName06:JUN^"+
                                               "^message:MonthShortName07:JUL^"+
                                               "^message:MonthShortName08:AUG^"+
                                               "^message:MonthShortName09:SEP^"+
                                               "^message:MonthShortName10:OCT^"+
                                               "^message:MonthShortName11:NOV^"+
                                               "^message:MonthShortName12:DEC^"+
                                               "^/view^"+
                                               "^/layout^";

  /***************
  *  Constructor *
  ***************/

  public FevDateTextBlockTermReportFormatSpec()
  {
    // Passes a fixed value and CURRENT_VERSION to the superclass, which holds the version that
    // readData later switches on.
    super(900, CURRENT_VERSION);
  } // end method FevDateTextBlockTermReportFormatSpec()

  /**
   * Chaining to this() first sets up the superclass; only the three given codes are replaced, and
   * they are stored without any range check.
   */
  public FevDateTextBlockTermReportFormatSpec(int creationDateFormat,
                                              int creationMonthFormat,
                                              int creationYearFormat)
  {
    this();

    this.dateFormat = creationDateFormat;
    this.monthFormat = creationMonthFormat;
    this.yearFormat = creationYearFormat;

  } // end method FevDateTextBlockTermReportFormatSpec(int, int, int)

  public int getDateFormat()
  {
    return this.dateFormat;
  } // end method getDateFormat()

  /**
   * Returns a copy with the next date order, wrapping after the maximum: from YMD (2) it goes to 2
   * + 1 = 3, which is above MAXIMUM_DATE_FORMAT, so it resets to DMY (0). A spec holding DM (3) or
   * MD (4) also resets to DMY.
   */
  public FevDateTextBlockTermReportFormatSpec getCopyWithNextDateFormat()
  {
    FevDateTextBlockTermReportFormatSpec dateTextBlockTermReportFormatSpec = this.copy();
    int nextDateFormat = this.dateFormat;

    nextDateFormat++;

    if (nextDateFormat > MAXIMUM_DATE_FORMAT)
    {
      nextDateFormat = MINIMUM_DATE_FORMAT;
    } // end if

    dateTextBlockTermReportFormatSpec.dateFormat = nextDateFormat;

    return dateTextBlockTermReportFormatSpec;
  } // end method getCopyWithNextDateFormat()

  /**
   * Returns a copy whose delimiter is the one after the current delimiter in DELIMITERS, wrapping
   * from the last back to the first.
   */
  public FevDateTextBlockTermReportFormatSpec getCopyWithNextDelimiter()
  {
    FevDateTextBlockTermReportFormatSpec dateTextBlockTermReportFormatSpec = this.copy();

    int      delimeterIndex = 0;
    FevChar  probe          = null;

    // Linear search by equals; if no entry matches, the loop ends with the index at
    // DELIMITERS.length.
    for (delimeterIndex = 0; delimeterIndex < DELIMITERS.length; delimeterIndex++)
    {
      probe = DELIMITERS[delimeterIndex];

      if (probe.equals(this.delimiter))
      {
        break;
      } // end if
    } // end for

    // Trace: PERIOD sits at index 4, so 4 + 1 = 5, which is not below 5, and the index wraps to 0
    // (SLASH). A delimiter not in the array ends at 5 + 1 = 6 and also wraps to SLASH.
    delimeterIndex++;

    if (delimeterIndex >= DELIMITERS.length)
    {
      delimeterIndex = 0;
    } // end if

    dateTextBlockTermReportFormatSpec.delimiter = DELIMITERS[delimeterIndex];

    return dateTextBlockTermReportFormatSpec;
  } // end method getCopyWithNextDelimiter


  /**
   * Same step-and-wrap as the date order; from MONTH_FORMAT_Aaa (3) it returns to
   * MONTH_FORMAT_NUMERIC (0).
   */
  public FevDateTextBlockTermReportFormatSpec getCopyWithNextMonthFormat()
  {
    FevDateTextBlockTermReportFormatSpec dateTextBlockTermReportFormatSpec = this.copy();
    int nextMonthFormat = this.monthFormat;

    nextMonthFormat++;

    if (nextMonthFormat > MAXIMUM_MONTH_FORMAT)
    {
      nextMonthFormat = MINIMUM_MONTH_FORMAT;
    } // end if

    dateTextBlockTermReportFormatSpec.monthFormat = nextMonthFormat;

    return dateTextBlockTermReportFormatSpec;
  } // end method getCopyWithNextMonthFormat()

  /**
   * Steps through YY, YYYY and NONE, then returns to YY.
   */
  public FevDateTextBlockTermReportFormatSpec getCopyWithNextYearFormat()
  {
    FevDateTextBlockTermReportFormatSpec dateTextBlockTermReportFormatSpec = this.copy();
    int nextYearFormat = this.yearFormat;

    nextYearFormat++;

    if (nextYearFormat > MAXIMUM_YEAR_FORMAT)
    {
      nextYearFormat = MINIMUM_YEAR_FORMAT;
    } // end if

    dateTextBlockTermReportFormatSpec.yearFormat = nextYearFormat;

    return dateTextBlockTermReportFormatSpec;
  } // end method getCopyWithNextYearFormat()

  /**
   * Steps through all eight day codes; from DAY_FORMAT_NONE (7) it returns to DAY_FORMAT_DD (0).
   */
  public FevDateTextBlockTermReportFormatSpec getCopyWithNextDayFormat()
  {
    FevDateTextBlockTermReportFormatSpec dateTextBlockTermReportFormatSpec = this.copy();
    int nextDayFormat = this.dayFormat;

    nextDayFormat++;

    if (nextDayFormat > MAXIMUM_DAY_FORMAT)
    {
      nextDayFormat = MINIMUM_DAY_FORMAT;
    } // end if

    dateTextBlockTermReportFormatSpec.dayFormat = nextDayFormat;

    return dateTextBlockTermReportFormatSpec;
  } // end method getCopyWithNextDayFormat()

  /**
   * Copies the three constructor codes and then dayFormat and delimiter, which that constructor
   * does not take; the copy refers to the same FevChar object as this spec.
   */
  public FevDateTextBlockTermReportFormatSpec copy()
  {
    FevDateTextBlockTermReportFormatSpec copy = new FevDateTextBlockTermReportFormatSpec(this.dateFormat, this.monthFormat, this.yearFormat);
    copy.dayFormat = this.dayFormat;
    copy.delimiter = this.delimiter;

    return copy;
  } // end method copy()

  public int getMonthFormat()
  {
    return this.monthFormat;
  } // end method getMonthFormat()

  public int getYearFormat()
  {
    return this.yearFormat;
  } // end method getYearFormat()

  public int getDayFormat()
  {
    return this.dayFormat;
  } // end method getDayFormat()

  /**
   * Gives the position of the current delimiter in DELIMITERS, or DELIMITERS.length when it
   * matches none of them, so callers must check the result before indexing with it.
   */
  public int getDelimiterIndex()
  {
    int      delimeterIndex = 0;
    FevChar  probe          = null;

    for (delimeterIndex = 0; delimeterIndex < DELIMITERS.length; delimeterIndex++)
    {
      probe = DELIMITERS[delimeterIndex];

      if (probe.equals(this.delimiter))
      {
        break;
      } // end if
    } // end for

    return delimeterIndex;
  } // end method getDelimiterIndex()

  /**
   * Builds the sample layout from FevDateTimeFormat placeholder models in place of a real date,
   * and sizes the block by measuring the finished string in the default font.
   */
  public FevTextBlock getTextBlockModel()
  {
    FevString dayString   = null;
    FevString monthString = null;
    FevString yearString  = null;
    FevString dateString  = null;

    // Every day style starts from the numeric day model; the switch only appends a name after it,
    // or replaces the whole piece with empty for NONE.
    dayString = FevDateTimeFormat.getDayNumericModel();

    switch (this.dayFormat)
    {
      // An empty day piece makes the join below skip the delimiter next to it.
      case DAY_FORMAT_NONE:
        dayString = FevString.EMPTY;
        break;
      case DAY_FORMAT_DD_PARENTHETICAL_NAME:
        dayString = dayString.concat(FevChar.SPACE);
        dayString = dayString.concat(FevChar.LEFT_PARENTHESIS);
        dayString = dayString.concat(FevDateTimeFormat.getDayFullNameModel());
        dayString = dayString.concat(FevChar.RIGHT_PARENTHESIS);
        break;
      case DAY_FORMAT_DD_NAME:
        dayString = dayString.concat(FevChar.SPACE);
        dayString = dayString.concat(FevDateTimeFormat.getDayFullNameModel());
        break;
      case DAY_FORMAT_DD_SHORT_PARENTHETICAL_NAME:
        dayString = dayString.concat(FevChar.SPACE);
        dayString = dayString.concat(FevChar.LEFT_PARENTHESIS);
        dayString = dayString.concat(FevDateTimeFormat.getDayShortNameModel());
        dayString = dayString.concat(FevChar.RIGHT_PARENTHESIS);
        break;
      case DAY_FORMAT_DD_SHORT_NAME:
        dayString = dayString.concat(FevChar.SPACE);
        dayString = dayString.concat(FevDateTimeFormat.getDayShortNameModel());
        break;
      case DAY_FORMAT_DD_CAMEL_PARENTHETICAL_NAME:
        FevString camelName = FevDateTimeFormat.getDayShortNameModel();
        // Keeps the first character and lower-cases characters two and three, so a short name such
        // as MON becomes Mon; the name must have at least three characters, and anything past the
        // third is dropped.
        camelName = camelName.substring(0,1).concat(camelName.substring(1,3).toLowerCase());
        dayString = dayString.concat(FevChar.SPACE);
        dayString = dayString.concat(FevChar.LEFT_PARENTHESIS);
        dayString = dayString.concat(camelName);
        dayString = dayString.concat(FevChar.RIGHT_PARENTHESIS);
        break;
      case DAY_FORMAT_DD_CAMEL_NAME:
        camelName = FevDateTimeFormat.getDayShortNameModel();
        camelName = camelName.substring(0,1).concat(camelName.substring(1,3).toLowerCase());
        dayString = dayString.concat(FevChar.SPACE);
        dayString = dayString.concat(camelName);
        break;
      case DAY_FORMAT_DD:
        break;
      default:
        Log.fatal("Unknown day format: %d", this.dayFormat);
    } // end switch


    // An unknown month code is reported through Log.fatal and leaves monthString null, so the join
    // below depends on one of the known cases having run.
    switch (this.monthFormat)
    {
      case MONTH_FORMAT_NUMERIC:
        monthString = FevDateTimeFormat.getMonthNumericModel();
        break;
      case MONTH_FORMAT_AAA:
        monthString = FevDateTimeFormat.getMonthShortModel();
        break;
      case MONTH_FORMAT_FULL:
        monthString = FevDateTimeFormat.getMonthFullModel();
        break;
      case MONTH_FORMAT_Aaa:
        monthString = FevDateTimeFormat.getMonthShortModel();
        // Same first-letter-kept, next-two-lower-cased change as the day camel name, turning for
        // example JAN into Jan.
        monthString = monthString.substring(0,1).concat(monthString.substring(1,3).toLowerCase());
        break;
      default:
        Log.fatal("Unknown month format: %d", this.monthFormat);
    } // end switch

    switch (this.yearFormat)
    {
      case YEAR_FORMAT_YY:
        yearString = FevDateTimeFormat.getYearYYModel();
        break;
      case YEAR_FORMAT_YYYY:
        yearString = FevDateTimeFormat.getYearYYYYModel();
        break;
      case YEAR_FORMAT_NONE:
        yearString = FevString.EMPTY;
        break;
      default:
        Log.fatal("Unknown year format: %d", this.yearFormat);
    } // end switch

    // Each order adds the delimiter after the first piece only if that piece is non-empty, and
    // before the last piece only if both the middle and last pieces are non-empty. Example with
    // DMY and a slash: day 15, month MAR and year empty give 15/MAR, with no slash after MAR.
    switch (this.dateFormat)
    {
      case DATE_FORMAT_DMY:
        dateString = dayString;
        // With DAY_FORMAT_NONE the day is empty, so the result starts directly with the month.
        if (dayString.length() > 0)
        {
          dateString = dateString.concat(this.delimiter);
        } // end if

        dateString = dateString.concat(monthString);

        // Both sides are checked so that an empty year never leaves a delimiter hanging after the
        // month.
        if (monthString.length() > 0 && yearString.length() > 0)
        {
          dateString = dateString.concat(this.delimiter);
        } // end if

        dateString = dateString.concat(yearString);
        break;
      case DATE_FORMAT_MDY:
        dateString = monthString;

        if (monthString.length() > 0)
        {
          dateString = dateString.concat(this.delimiter);
        } // end if

        dateString = dateString.concat(dayString);

        if (dayString.length() > 0 && yearString.length() > 0)
        {
          dateString = dateString.concat(this.delimiter);
        } // end if

        dateString = dateString.concat(yearString);
        break;
      case DATE_FORMAT_YMD:
        dateString = yearString;

        if (yearString.length() > 0)
        {
          dateString = dateString.concat(this.delimiter);
        } // end if

        dateString = dateString.concat(monthString);

        if (monthString.length() > 0 && dayString.length() > 0)
        {
          dateString = dateString.concat(this.delimiter);
        } // end if

        dateString = dateString.concat(dayString);
        break;
      // The two-part orders never add yearString, so YEAR_FORMAT_NONE and the year codes give the
      // same text here.
      case DATE_FORMAT_DM:
        dateString = dayString;

        if (dayString.length() > 0)
        {
          dateString = dateString.concat(this.delimiter);
        } // end if

        dateString = dateString.concat(monthString);
        break;
      case DATE_FORMAT_MD:
        dateString = monthString;

        if (monthString.length() > 0)
        {
          dateString = dateString.concat(this.delimiter);
        } // end if

        dateString = dateString.concat(dayString);
        break;
     default:
        Log.fatal("Unknown dateFormat: %d", this.dateFormat);
    } // end switch

    // The pixel size is computed here and handed to FevTextBlock, so the sample can be measured
    // before any real date is shown.
    FevDimension sizeInPixels = FevFont.getDefaultFont().getIntegerBoundingDimensionOfString(dateString);
    return new FevTextBlock(dateString, sizeInPixels);
  } // end method getTextBlockModel()

  /**
   * Renders an actual date by the same steps and joining rules as getTextBlockModel, using values
   * taken from the date in place of placeholder models.
   */
  public FevTextBlock getTextBlock(FevDate date)
  {
    FevString dayString   = FevString.EMPTY;
    FevString monthString = null;
    FevString yearString  = null;
    FevString dateString  = FevString.EMPTY;

    // The day number is the base for every day style except NONE, which replaces it below.
    dayString = FevDateTimeFormat.getDDFormat(date);

    switch (this.dayFormat)
    {
      case DAY_FORMAT_NONE:
        dayString = FevString.EMPTY;
        break;
      case DAY_FORMAT_DD_PARENTHETICAL_NAME:
        dayString = dayString.concat(FevChar.SPACE);
        dayString = dayString.concat(FevChar.LEFT_PARENTHESIS);
        dayString = dayString.concat(FevDateTimeFormat.getDayFullName(date));
        dayString = dayString.concat(FevChar.RIGHT_PARENTHESIS);
        break;
      case DAY_FORMAT_DD_NAME:
        dayString = dayString.concat(FevChar.SPACE);
        dayString = dayString.concat(FevDateTimeFormat.getDayFullName(date));
        break;
      case DAY_FORMAT_DD_SHORT_PARENTHETICAL_NAME:
        dayString = dayString.concat(FevChar.SPACE);
        dayString = dayString.concat(FevChar.LEFT_PARENTHESIS);
        dayString = dayString.concat(FevDateTimeFormat.getDayShortName(date));
        dayString = dayString.concat(FevChar.RIGHT_PARENTHESIS);
        break;
      case DAY_FORMAT_DD_SHORT_NAME:
        dayString = dayString.concat(FevChar.SPACE);
        dayString = dayString.concat(FevDateTimeFormat.getDayShortName(date));
        break;
      case DAY_FORMAT_DD_CAMEL_PARENTHETICAL_NAME:
        FevString dayName = FevDateTimeFormat.getDayShortName(date);
        // Shortens the date's short day name to three characters with only the first kept upper
        // case, for example TUE to Tue.
        dayName = dayName.substring(0,1).concat(dayName.substring(1,3).toLowerCase());

        dayString = dayString.concat(FevChar.SPACE);
        dayString = dayString.concat(FevChar.LEFT_PARENTHESIS);
        dayString = dayString.concat(dayName);
        dayString = dayString.concat(FevChar.RIGHT_PARENTHESIS);
        break;
      case DAY_FORMAT_DD_CAMEL_NAME:
        dayName = FevDateTimeFormat.getDayShortName(date);
        dayName = dayName.substring(0,1).concat(dayName.substring(1,3).toLowerCase());
        dayString = dayString.concat(FevChar.SPACE);
        dayString = dayString.concat(dayName);
        break;
      case DAY_FORMAT_DD:
        break;
      default:
        Log.fatal("Unknown day format: %d", this.dayFormat);
    } // end switch

    switch (this.monthFormat)
    {
      case MONTH_FORMAT_NUMERIC:
        monthString = FevDateTimeFormat.getMMFormat(date);
        break;
      case MONTH_FORMAT_AAA:
        monthString = FevDateTimeFormat.getMonthShortName(date);
        break;
      case MONTH_FORMAT_FULL:
        monthString = FevDateTimeFormat.getMonthFullName(date);
        break;
      case MONTH_FORMAT_Aaa:
        monthString = FevDateTimeFormat.getMonthShortName(date);
        // Gives a first-capital month abbreviation from the date's short month name, such as FEB
        // to Feb.
        monthString = monthString.substring(0,1).concat(monthString.substring(1,3).toLowerCase());
        break;
      default:
        Log.fatal("Unknown month format: %d", this.monthFormat);
    } // end switch

    switch (this.yearFormat)
    {
      case YEAR_FORMAT_YY:
        yearString = FevDateTimeFormat.getYYFevString(date);
        break;
      case YEAR_FORMAT_YYYY:
        yearString = FevDateTimeFormat.getYYYYFevString(date);
        break;
      case YEAR_FORMAT_NONE:
        yearString = FevString.EMPTY;
        break;
      default:
        Log.fatal("Unknown year format: %d", this.yearFormat);
    } // end switch

    // These join rules must stay identical to getTextBlockModel's, or the sample layout will no
    // longer match the rendered dates.
    switch (this.dateFormat)
    {
      case DATE_FORMAT_DMY:
        dateString = dayString;
        if (dayString.length() > 0)
        {
          dateString = dateString.concat(this.delimiter);
        } // end if

        dateString = dateString.concat(monthString);

        if (monthString.length() > 0 && yearString.length() > 0)
        {
          dateString = dateString.concat(this.delimiter);
        } // end if

        dateString = dateString.concat(yearString);
        break;
      case DATE_FORMAT_MDY:
        dateString = monthString;

        if (monthString.length() > 0)
        {
          dateString = dateString.concat(this.delimiter);
        } // end if

        dateString = dateString.concat(dayString);

        if (dayString.length() > 0 && yearString.length() > 0)
        {
          dateString = dateString.concat(this.delimiter);
        } // end if

        dateString = dateString.concat(yearString);
        break;
      case DATE_FORMAT_YMD:
        dateString = yearString;

        if (yearString.length() > 0)
        {
          dateString = dateString.concat(this.delimiter);
        } // end if

        dateString = dateString.concat(monthString);

        if (monthString.length() > 0 && dayString.length() > 0)
        {
          dateString = dateString.concat(this.delimiter);
        } // end if

        dateString = dateString.concat(dayString);
        break;
      case DATE_FORMAT_DM:
        dateString = dayString;

        if (dayString.length() > 0)
        {
          dateString = dateString.concat(this.delimiter);
        } // end if

        dateString = dateString.concat(monthString);
        break;
      case DATE_FORMAT_MD:
        dateString = monthString;

        if (monthString.length() > 0)
        {
          dateString = dateString.concat(this.delimiter);
        } // end if

        dateString = dateString.concat(dayString);
        break;
     default:
        Log.fatal("Unknown dateFormat: %d", this.dateFormat);
    } // end switch

    // Unlike the model, the block here gets the default font itself rather than a precomputed
    // size.
    return new FevTextBlock(dateString, FevFont.getDefaultFont());
  } // end method getTextBlock(FevDate)

  /**
   * Reads the body between the handle markers according to the version already held by the
   * superclass, then marks this object as current so that writeData's layout matches it.
   */
  @Override
  protected void readData(FevInputStream in) throws FevStreamException
  {
    in.readHandleStartMarker(this.handle);

       // Any version other than 0 or CURRENT_VERSION is reported through Log.fatal, and nothing is
       // read for it.
       switch (this.getVersion())
       {
         case 0:
           this.readData_V0(in);
           break;
         case CURRENT_VERSION:
           this.readData_V1(in);
           break;
         default:
           Log.fatal("Illegal version: %d", this.getVersion());
       } // end switch

    in.readHandleEndMarker(this.handle);

    // This runs after a version 0 read too, so a later write stores dayFormat and delimiter, which
    // that read never set.
    this.setVersion(CURRENT_VERSION);
  } // end method readData(FevInputStream)

  /**
   * Version 0 streams hold only the three original codes; dayFormat and delimiter keep whatever
   * this object already had, which is the field defaults for a new instance.
   */
  protected void readData_V0(FevInputStream in)
                               throws FevStreamException
  {
    this.dateFormat = in.readInt();
    this.monthFormat = in.readInt();
    this.yearFormat = in.readInt();
    
  } // end method readData_V0()


  /**
   * The reading order must match writeData's writing order exactly: date, month, year, day, then
   * the delimiter.
   */
  protected void readData_V1(FevInputStream in)
                               throws FevStreamException
  {
    this.dateFormat = in.readInt();
    this.monthFormat = in.readInt();
    this.yearFormat = in.readInt();
    this.dayFormat = in.readInt();
    // The delimiter is read as a FevChar by that class's own stream constructor, to mirror
    // delimiter.write in writeData.
    this.delimiter = FevChar.constructFevCharFromInputStream(in);
  } // end method readData_V1()

  /**
   * Always writes the version 1 layout inside handle markers, whatever version the object was read
   * from.
   */
  @Override
  protected void writeData(FevOutputStream out) throws FevStreamException
  {
    out.writeHandleStartMarker(this.handle);


    out.writeInt(this.dateFormat);
    out.writeInt(this.monthFormat);
    out.writeInt(this.yearFormat);
    out.writeInt(this.dayFormat);
    // The delimiter writes itself, and must be non-null at this point.
    this.delimiter.write(out);

    out.writeHandleEndMarker(this.handle);
  } // end method writeData(FevOutputStream)

  /**
   * Reads any spec through the superclass factory and checks that it is this type; a different
   * type is reported through Log.fatal before the cast.
   */
  public static FevDateTextBlockTermReportFormatSpec constructFevDateTextBlockTermReportFormatSpecFromInputStream(FevInputStream in)
                                                                                        throws FevStreamException
  {
    FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec = FevTextBlockTermReportFormatSpec.constructFevTextBlockTermReportFormatSpecFromInputStream(in);
    if (!(textBlockTermReportFormatSpec instanceof FevDateTextBlockTermReportFormatSpec))
    {
      Log.fatal("Expecting FevDateTextBlockTermReportFormatSpec. Found: %s", textBlockTermReportFormatSpec.getClass());
    } // end if

    return (FevDateTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec;
  } // end method constructFevDateTextBlockTermReportFormatSpecFromInputStream(FevInputStream);

  /**
   * Wraps the message script, a single layout named DateFormatSpecMessages that defines
   * placeholders, separators and month names, in a new FevString on each call.
   */
  public static FevString getStaticMessageScript()
  {
    return new FevString(MESSAGE_SCRIPT);
  } // end method getStaticMessageScript()

  /**
   * This ID must stay equal to the layout name inside MESSAGE_SCRIPT.
   */
  public static String getMessageLayoutID()
  {
    return "DateFormatSpecMessages";
  } // end method getMessageLayoutID()

} // end class FevDateTextBlockTermReportFormatSpec
