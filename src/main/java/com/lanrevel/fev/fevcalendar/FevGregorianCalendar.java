package com.lanrevel.fev.fevcalendar;

import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.Log;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Calendar arithmetic for Formever dates. Each method borrows a calendar from the shared pool and
 * releases it in a finally block. Dates built here are set to DEFAULT_HOUR_OF_DAY, noon, so a
 * one-hour daylight saving shift stays within the same calendar day.
 */
public class FevGregorianCalendar extends FevObject {

  private static FevGregorianCalendarPool gregorianCalendarPool = new FevGregorianCalendarPool();

  /**
   * 1000 * 60 * 60 is 3,600,000 and fits in an int before widening; the day constant is multiplied
   * as a long.
   */
  private static final long MILLISECONDS_PER_HOUR = (1000 * 60 * 60);

  private static final long MILLISECONDS_PER_DAY = MILLISECONDS_PER_HOUR * 24;

  public static final int DEFAULT_HOUR_OF_DAY = 12;

  public static final int FORMEVER_EPOCH_YEAR = 2002;

  public static final Date FORMEVER_EPOCH;

  // Single shared instance of the class.
  public static final FevGregorianCalendar fevGregorianCalendar;

  // Statically initialize the FORMEVER_EPOCH Date (January 1st of the epoch
  // year at the default hour).
  static {
    // Static initializers run in textual order, so the pool already exists here, and
    // FORMEVER_EPOCH is set before the shared instance is created.
    FevGregorianCalendarWrapper calendar = gregorianCalendarPool.get();
    try {
      calendar.set(Calendar.YEAR, FORMEVER_EPOCH_YEAR);
      calendar.set(Calendar.DAY_OF_YEAR, 1);
      calendar.set(Calendar.HOUR_OF_DAY, DEFAULT_HOUR_OF_DAY);
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.SECOND, 0);
      FORMEVER_EPOCH = calendar.getTime();
    } finally {
      calendar.release();
    }
    fevGregorianCalendar = new FevGregorianCalendar();
  }

  public static LocalDateTime getLocalDateTimeOfEpoch() {
    // Same fields as FORMEVER_EPOCH, but without a zone.
    return LocalDateTime.of(FORMEVER_EPOCH_YEAR, 1, 1, DEFAULT_HOUR_OF_DAY, 0, 0);
  }

  private static String getYYYYMMDDString(Date date) {
    // SimpleDateFormat is not thread-safe, so one is made per call. It formats in the JVM default
    // time zone.
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
    return simpleDateFormat.format(date);
  }

  /**
   * Counts whole days between the epoch's LocalDateTime and inDate as seen in the zone from
   * getSystemDefaultZoneId. Because the epoch is at 12:00, a time before noon counts as the
   * previous day: January 2, 2002 at 11:59 gives 0, and at 12:00 it gives 1.
   */
  public long getNumberDaysSinceFormeverEpoch2(Date inDate) {
    ZoneId zid = FevCommonMain.getCommonMain().getSystemDefaultZoneId();
    Instant instant = inDate.toInstant();
    LocalDateTime ldt = LocalDateTime.ofInstant(instant, zid);
    LocalDateTime ldtOfEpoch = getLocalDateTimeOfEpoch();
    return ChronoUnit.DAYS.between(ldtOfEpoch, ldt);
  }

  /**
   * Counts days from FORMEVER_EPOCH by calendar date rather than by elapsed time. Both dates are
   * taken at the default hour, and the count is first estimated by dividing milliseconds. It is
   * then corrected one day at a time until the date it yields formats to the same yyyyMMdd as
   * inDate. The estimate can be a day off when a daylight saving change lies between the two
   * dates. Example: January 2, 2003 gives 366.
   */
  public int getNumberDaysSinceFormeverEpoch(Date inDate) {
    Date date = new Date(inDate.getTime());
    date = setDateToDefaultHour(date);
    long diff = date.getTime() - FORMEVER_EPOCH.getTime();
    long approxDaysLong = diff / MILLISECONDS_PER_DAY;
    int correctedDays = (int) approxDaysLong;
    FevGregorianCalendarWrapper calendar = gregorianCalendarPool.get();
    String inDateYYYYMMDDString = getYYYYMMDDString(inDate);
    boolean lenient = calendar.isLenient();
    try {
      calendar.setLenient(true);
      boolean found = false;
      int count = 0;
      final int maxNumberLoops = 15;
      while (found == false) {
        calendar.setTime(FORMEVER_EPOCH);
        // The day count is applied as a DAY_OF_YEAR of 2002, so lenient mode is what lets it roll
        // into later years or, when negative, into earlier ones. The caller's leniency is restored
        // in the finally block.
        calendar.set(Calendar.DAY_OF_YEAR, correctedDays + 1);
        Date testDate = null;
        try {
          testDate = calendar.getTime();
        } catch (Exception e) {
          Log.fatal("Exception not handled " + e);
        }
        String testYYYYMMDDString = getYYYYMMDDString(testDate);
        if (testYYYYMMDDString.equals(inDateYYYYMMDDString) == true) {
          found = true;
        } else {
          // yyyyMMdd strings of four-digit years sort in the same order as the dates, so the
          // string comparison tells which way to step.
          int compareToValue = testYYYYMMDDString.compareTo(inDateYYYYMMDDString);
          if (compareToValue < 0) {
            correctedDays++;
          } else {
            correctedDays--;
          }
        }
        // The count is checked after each step, so fifteen steps are allowed and the message is
        // logged on the sixteenth try.
        if (++count > maxNumberLoops) {
          Log.fatal("Correction loop has not found the number of days for a date (%s) in %d tries.", date, count);
        }
      }
    } finally {
      calendar.setLenient(lenient);
      calendar.release();
    }
    return correctedDays;
  }

  //
  // Generate the Date corresponding to a particular number of days since
  // the Formever epoch.
  //
  public Date getDateFromNumberDaysSinceFormeverEpoch(int dayNumber) {
    FevGregorianCalendarWrapper calendar = gregorianCalendarPool.get();
    try {
      calendar.setTime(FORMEVER_EPOCH);
      calendar.set(Calendar.DAY_OF_YEAR, dayNumber + 1);
      return calendar.getTime();
    } finally {
      calendar.release();
    }

  }

  //
  // Generate the FevDate corresponding to a particular year, month, day.
  // The year must lie between 1 and 4002. The month argument follows java's
  // indexing convention with January set at 0. Return null if the
  // arguments do not correspond to a legal date.
  //
  public FevDate getDateFromYMD(int year, int month, int day) {
    if ((year < 0) || (year > 4002)) {
      return null;
    }
    if ((month < 0) || (month > 11)) {
      return null;
    }
    if (day < 1) {
      return null;
    }
    FevGregorianCalendarWrapper calendar = gregorianCalendarPool.get();
    try {
      // With the day at 1 the month cannot roll before its length is read, so February 29 is
      // accepted for 2004 (maximum 29) and rejected for 2003.
      calendar.set(year, month, 1);
      int maximumDayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
      if (day > maximumDayOfMonth) {
        return null;
      }
      // Year 0 is rejected here, so only years 1 to 4002 can succeed.
      if (year == 0) {
        return null;
      }
      calendar.set(year, month, day);
      calendar.set(Calendar.HOUR_OF_DAY, DEFAULT_HOUR_OF_DAY);
      return new FevDate(calendar.getTime());
    } finally {
      calendar.release();
    }
  }

  //
  // Return the FevDate corresponding to the last day of the month given in
  // the argument. For any date in January 2002, as an example, we return
  // Thursday, January 31, 2002.
  //
  public FevDate getLastDayInMonth(FevDate inMonthDate) {
    FevGregorianCalendarWrapper calendar = gregorianCalendarPool.get();
    try {
      calendar.setTime(inMonthDate.getDate());
      calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
      calendar.set(Calendar.HOUR_OF_DAY, DEFAULT_HOUR_OF_DAY);
      return new FevDate(calendar.getTime());
    } finally {
      calendar.release();
    }
  }

  // Returns true if the date given as an argument is the last day in its
  // month.
  public boolean isLastDayOfMonth(FevDate date) {
    FevDate lastDay = getLastDayInMonth(date);
    return lastDay.equals(date);
  }

  //
  // Return the FevDate corresponding to the first day of the month given in
  // the argument. If the month starts on Tuesday, January 1, 2002 as an
  // example, we return as the date
  //
  // Tuesday, January 1, 2002
  //
  public FevDate getFirstDayInMonth(FevDate inMonthDate) {
    FevGregorianCalendarWrapper calendar = gregorianCalendarPool.get();
    try {
      calendar.setTime(inMonthDate.getDate());
      calendar.set(Calendar.DATE, calendar.getActualMinimum(Calendar.DATE));
      calendar.set(Calendar.HOUR_OF_DAY, DEFAULT_HOUR_OF_DAY);
      return new FevDate(calendar.getTime());
    } finally {
      calendar.release();
    }
  }

  //
  // Return the FevDate corresponding to the first day of the year given in
  // the argument. If the year starts on Tuesday, January 1, 2002 as an
  // example, we return as the date
  //
  // Tuesday, January 1, 2002
  //
  public FevDate getFirstDayInYear(FevDate inYearDate) {
    FevGregorianCalendarWrapper calendar = gregorianCalendarPool.get();
    try {
      calendar.setTime(inYearDate.getDate());
      calendar.set(Calendar.DAY_OF_YEAR, calendar.getActualMinimum(Calendar.DAY_OF_YEAR));
      calendar.set(Calendar.HOUR_OF_DAY, DEFAULT_HOUR_OF_DAY);
      return new FevDate(calendar.getTime());
    } finally {
      calendar.release();
    }
  }

  //
  // Return the first day of the month preceding the given month.
  //
  public FevDate getFirstDayOfPreviousMonth(FevDate inMonthDate) {
    FevGregorianCalendarWrapper calendar = gregorianCalendarPool.get();
    try {
      calendar.setTime(inMonthDate.getDate());
      // No field is read between setting MONTH and setting DATE, so a day of 31 cannot roll into
      // the following month before DATE becomes 1. In January the month becomes -1, which lenient
      // resolution turns into December of the previous year.
      calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
      calendar.set(Calendar.DATE, 1);
      calendar.set(Calendar.HOUR_OF_DAY, DEFAULT_HOUR_OF_DAY);
      return new FevDate(calendar.getTime());
    } finally {
      calendar.release();
    }
  }

  //
  // Return the first day of the month following the given month.
  //
  public FevDate getFirstDayOfNextMonth(FevDate inMonthDate) {
    FevGregorianCalendarWrapper calendar = gregorianCalendarPool.get();
    try {
      calendar.setTime(inMonthDate.getDate());
      // In December the month becomes 12, which lenient resolution turns into January of the next
      // year.
      calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
      calendar.set(Calendar.DATE, 1);
      calendar.set(Calendar.HOUR_OF_DAY, DEFAULT_HOUR_OF_DAY);
      return new FevDate(calendar.getTime());
    } finally {
      calendar.release();
    }
  }

  //
  // Return an chronologically ordered list of month long intervals covering a
  // given interval of dates.
  //
  public ArrayList<FevCalendarDateInterval> getMonthIntervals(FevDate startDate, FevDate endDate) {
    // The first interval starts at startDate and each later one on a month's first day. Each ends
    // on its month's last day or on endDate, whichever comes first. January 15 to March 10, 2002
    // gives January 15–31, February 1–28 and March 1–10. The loop ends with the interval that ends
    // on endDate's day.
    ArrayList<FevCalendarDateInterval> intervals = new ArrayList<FevCalendarDateInterval>();
    boolean finished = false;
    FevDate currentStartDate = startDate;
    FevDate currentEndDate = getLastDayInMonth(startDate);
    if (endDate.compareTo(currentEndDate) < 0) {
      currentEndDate = endDate;
    }
    while (!finished) {
      FevCalendarDateInterval interval = new FevCalendarDateInterval(currentStartDate, currentEndDate);
      intervals.add(interval);
      if (currentEndDate.getDaysBetween(endDate) == 0) {
        finished = true;
      } else {
        currentStartDate = getFirstDayOfNextMonth(currentEndDate);
        currentEndDate = getLastDayInMonth(currentStartDate);
        if (endDate.compareTo(currentEndDate) < 0) {
          currentEndDate = endDate;
        }
      }
    }
    return intervals;
  }

  //
  // Return an chronologically ordered list of month long intervals covering
  // a given interval specified by a start date and a number of weeks.
  //
  public ArrayList<FevCalendarDateInterval> getMonthIntervals(FevDate startDate, int numberWeeks) {
    FevDate endDate = getEndOfInterval(startDate, numberWeeks);
    return getMonthIntervals(startDate, endDate);
  }

  /**
   * Return an chronologically ordered list of month long intervals covering a
   * given interval specified by a start date and a number of months.
   */
  public ArrayList<FevCalendarDateInterval> getMonthIntervalsFromNumberMonths(FevDate startDate, int numberMonths) {
    FevDate endDate = getEndOfMonthsInterval(startDate, numberMonths);
    return getMonthIntervals(startDate, endDate);
  }

  //
  // Compute a default date which can be used as a default for the
  // start of a fiscal calendar interval. It returns the first
  // date of last year.
  //
  public FevDate getDefaultStartOfFiscalCalendar() {
    // plus(-1) moves back from this year's January 1st into the previous year, and that year's
    // January 1st is returned.
    FevDate workingDate = new FevDate();
    workingDate = getStartOfYearContainingDate(workingDate);
    workingDate = workingDate.plus(-1);
    return getStartOfYearContainingDate(workingDate);
  }

  //
  // Return this week's Sunday, counting sunday as first day of week
  //
  public FevDate getStartOfWeekContainingDate(FevDate date) {
    FevGregorianCalendarWrapper calendar = gregorianCalendarPool.get();
    try {
      calendar.setTime(date.getDate());
      // DAY_OF_WEEK 1 is Calendar.SUNDAY. The day is chosen within the calendar's current week,
      // whose first day follows the calendar's getFirstDayOfWeek setting.
      calendar.set(Calendar.DAY_OF_WEEK, 1);
      calendar.set(Calendar.HOUR_OF_DAY, DEFAULT_HOUR_OF_DAY);
      return new FevDate(calendar.getTime());
    } finally {
      calendar.release();
    }
  }

  //
  // Return this year's January 1st for the year of a given date
  //
  public FevDate getStartOfYearContainingDate(FevDate date) {
    FevGregorianCalendarWrapper calendar = gregorianCalendarPool.get();
    try {
      calendar.setTime(date.getDate());
      calendar.set(Calendar.DAY_OF_YEAR, 1);
      calendar.set(Calendar.HOUR_OF_DAY, DEFAULT_HOUR_OF_DAY);
      return new FevDate(calendar.getTime());
    } finally {
      calendar.release();
    }
  }

  //
  // Return this week's Saturday, counting sunday as first day of week
  //
  public FevDate getEndOfWeekContainingDate(FevDate date) {
    FevGregorianCalendarWrapper calendar = gregorianCalendarPool.get();
    try {
      calendar.setTime(date.getDate());
      calendar.set(Calendar.DAY_OF_WEEK, 7);
      calendar.set(Calendar.HOUR_OF_DAY, DEFAULT_HOUR_OF_DAY);
      return new FevDate(calendar.getTime());
    } finally {
      calendar.release();
    }
  }

  //
  // Extract the day in month from the given date
  //
  public int getDayInMonthOfDate(FevDate date) {
    FevGregorianCalendarWrapper calendar = gregorianCalendarPool.get();
    try {
      calendar.setTime(date.getDate());
      return calendar.get(Calendar.DATE);
    } finally {
      calendar.release();

    }
  }

  //
  // Return the day n weeks later from the given start date
  //
  public FevDate getEndOfInterval(FevDate startDate, int numberWeeks) {
    FevGregorianCalendarWrapper calendar = gregorianCalendarPool.get();
    try {
      calendar.setTime(startDate.getDate());
      int startDay = calendar.get(Calendar.DAY_OF_YEAR);
      // Adding weeks through DAY_OF_YEAR relies on lenient rolling past the year's end: December
      // 25, 2002 (day 359) plus 2 weeks gives day 373, which is January 8, 2003.
      calendar.set(Calendar.DAY_OF_YEAR, startDay + (7 * numberWeeks));
      calendar.set(Calendar.HOUR_OF_DAY, DEFAULT_HOUR_OF_DAY);
      return new FevDate(calendar.getTime());
    } finally {
      calendar.release();
    }
  }

  //
  // Return the day before the date numberMonths months later in the
  // calendar, at the default hour.
  //
  public FevDate getEndOfMonthsInterval(FevDate startDate, int numberMonths) {
    FevGregorianCalendarWrapper calendar = gregorianCalendarPool.get();
    try {
      calendar.setTime(startDate.getDate());
      calendar.get(Calendar.DAY_OF_YEAR);
      // add pins the day to the target month's length. January 15, 2002 plus one month is February
      // 15, so the result is February 14. January 31 gives February 28, so the result is February
      // 27.
      calendar.add(Calendar.MONTH, numberMonths);
      calendar.add(Calendar.DATE, -1);
      calendar.set(Calendar.HOUR_OF_DAY, DEFAULT_HOUR_OF_DAY);
      return new FevDate(calendar.getTime());
    } finally {
      calendar.release();
    }
  }

  //
  // Return the number of weeks between two dates inclusive.
  //
  public int getNumberWeeksIntersectingInterval(FevCalendarDateInterval interval) {
    int startWeekNumber = 0;
    int endWeekNumber = 0;
    FevGregorianCalendarWrapper calendar = gregorianCalendarPool.get();
    try {
      if (interval.getStartDate().compareTo(interval.getEndDate()) > 0) {
        Log.fatal("Illegal interval. Start date (%s) later than end date(%s).", interval.getStartDate(), interval.getEndDate());
      }
      FevDate weekStart = getStartOfWeekContainingDate(interval.getStartDate());
      Date weekStartDate = weekStart.getDate();
      calendar.setTime(weekStartDate);
      startWeekNumber = calendar.get(Calendar.WEEK_OF_YEAR);
      FevDate weekEnd = getEndOfWeekContainingDate(interval.getEndDate());
      Date weekEndDate = weekEnd.getDate();
      calendar.setTime(weekEndDate);
      endWeekNumber = calendar.get(Calendar.WEEK_OF_YEAR);
      // The end week is counted from the start week by the days between the first week's start
      // and the last week's end, so intervals crossing one or more years are counted alike.
      long days = Math.round((double) (weekEndDate.getTime() - weekStartDate.getTime()) / MILLISECONDS_PER_DAY);
      endWeekNumber = startWeekNumber + (int) ((days + 1) / 7) - 1;
    } finally {
      calendar.release();
    }
    return endWeekNumber - startWeekNumber + 1;
  }

  //
  // Return a date where the hour is set to the default hour
  //
  public Date setDateToDefaultHour(Date date) {
    FevGregorianCalendarWrapper calendar = gregorianCalendarPool.get();
    try {
      calendar.setTime(date);
      calendar.set(Calendar.HOUR_OF_DAY, DEFAULT_HOUR_OF_DAY);
      return new Date(calendar.getTime().getTime());
    } finally {
      calendar.release();
    }
  }

  //
  // Return a date where just the second is set to 0
  //
  public Date setDateToNearestSecond(Date date) {
    FevGregorianCalendarWrapper calendar = gregorianCalendarPool.get();
    try {
      calendar.setTime(date);
      // Milliseconds are left as they are.
      calendar.set(Calendar.SECOND, 0);
      return new Date(calendar.getTime().getTime());
    } finally {
      calendar.release();
    }
  }

  public boolean isDateAtDefaultHour(Date date) {
    FevGregorianCalendarWrapper calendar = gregorianCalendarPool.get();
    try {
      calendar.setTime(date);
      int hour = calendar.get(Calendar.HOUR_OF_DAY);
      int minute = calendar.get(Calendar.MINUTE);
      int second = calendar.get(Calendar.SECOND);
      // Milliseconds are not checked.
      if ((hour == DEFAULT_HOUR_OF_DAY) && (minute == 0) && (second == 0)) {
        return true;
      } else {
        return false;
      }
    } finally {
      calendar.release();
    }
  }

  // Return the number of days in the month containing the date given as an
  // argument.
  public int getNumberDaysInMonth(FevDate fevDate) {
    FevGregorianCalendarWrapper calendar = gregorianCalendarPool.get();
    try {
      calendar.setTime(fevDate.getDate());
      return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    } finally {
      calendar.release();
    }
  }

  //
  // Return a FevDate corresponding to the first moment of the
  // current day. This is calculated by finding the system time
  // and then rounding down to the beginning of the day.
  //
  public FevDate getStartOfDay() {
    FevGregorianCalendarWrapper calendar = gregorianCalendarPool.get();
    try {
      calendar.setTime(new Date());
      calendar.set(Calendar.HOUR_OF_DAY, 0);
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MILLISECOND, 0);
      return new FevDate(calendar.getTime());
    } finally {
      calendar.release();
    }
  }

  //
  // Return a FevDate corresponding to the current day. The hour is set
  // to the default hour, the minute and second fields to 0.
  //
  public FevDate today() {
    FevGregorianCalendarWrapper calendar = gregorianCalendarPool.get();
    try {
      calendar.setTime(new Date());
      calendar.set(Calendar.HOUR_OF_DAY, DEFAULT_HOUR_OF_DAY);
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.SECOND, 0);
      return new FevDate(calendar.getTime());
    } finally {
      calendar.release();
    }
  }

  //
  // Returns the day after a date.
  //
  public FevDate getNextDay(FevDate date) {
    FevGregorianCalendarWrapper calendar = gregorianCalendarPool.get();
    try {
      calendar.setTime(date.getDate());
      // The time of day is kept and is not reset to the default hour.
      calendar.add(Calendar.DATE, 1);
      return new FevDate(calendar.getTime());
    } finally {
      calendar.release();
    }
  }

  //
  // Return the month for a specified date
  //
  public int getMonthOfYear(FevDate date) {
    FevGregorianCalendarWrapper calendar = gregorianCalendarPool.get();
    try {
      calendar.setTime(date.getDate());
      return calendar.get(Calendar.MONTH);
    } finally {
      calendar.release();
    }
  }

  //
  // Return the month for a specified date
  //
  public int getMonthOfYear(Date date) {
    FevGregorianCalendarWrapper calendar = gregorianCalendarPool.get();
    try {
      calendar.setTime(date);
      return calendar.get(Calendar.MONTH);
    } finally {
      calendar.release();
    }
  }

  //
  // Return the year for a specified date
  //
  public int getYear(FevDate fevDate) {
    return getYear(fevDate.getDate());
  }

  public int getYear(Date date) {
    FevGregorianCalendarWrapper calendar = gregorianCalendarPool.get();
    try {
      calendar.setTime(date);
      return calendar.get(Calendar.YEAR);
    } finally {
      calendar.release();
    }
  }

  //
  // Return the week day number (1 = sunday) for a specified date
  //
  public int getDayNumberInWeek(FevDate fevDate) {
    FevGregorianCalendarWrapper calendar = gregorianCalendarPool.get();
    try {
      calendar.setTime(fevDate.getDate());
      return calendar.get(Calendar.DAY_OF_WEEK);
    } finally {
      calendar.release();
    }
  }

  //
  // Return the month day number (1 = First day of month) for a specified date
  //
  public int getDayNumberInMonth(FevDate fevDate) {
    FevGregorianCalendarWrapper calendar = gregorianCalendarPool.get();
    try {
      calendar.setTime(fevDate.getDate());
      return calendar.get(Calendar.DAY_OF_MONTH);
    } finally {
      calendar.release();
    }
  }

  //
  // Return the month day number (1 = First day of month) for a specified date
  //
  public int getDayNumberInMonth(Date date) {
    FevGregorianCalendarWrapper calendar = gregorianCalendarPool.get();
    try {
      calendar.setTime(date);
      return calendar.get(Calendar.DAY_OF_MONTH);
    } finally {
      calendar.release();
    }
  }

  //
  // Return the day number of year (1 = January 1st) for a specified date
  //
  public int getDayOfYear(FevDate fevDate) {
    return getDayNumberInYear(fevDate.getDate());
  }

  //
  // Return the day number of year (1 = January 1st) for a specified date
  //
  private int getDayNumberInYear(Date date) {
    FevGregorianCalendarWrapper calendar = gregorianCalendarPool.get();
    try {
      calendar.setTime(date);
      return calendar.get(Calendar.DAY_OF_YEAR);
    } finally {
      calendar.release();
    }
  }

  //
  // Return the second of year for a specified date
  //
  public int getSecondOfYear(FevDate fevDate) {
    return getSecondOfYear(fevDate.getDate());
  }

  //
  // Return the second of year for a specified date, counted from the
  // day of year, hour, minute and second fields
  //
  public int getSecondOfYear(Date date) {
    FevGregorianCalendarWrapper calendar = gregorianCalendarPool.get();
    try {
      calendar.setTime(date);
      int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
      int hour = calendar.get(Calendar.HOUR_OF_DAY);
      int minute = calendar.get(Calendar.MINUTE);
      int second = calendar.get(Calendar.SECOND);
      // DAY_OF_YEAR starts at 1, so January 1 at 00:00:00 gives 86400 and at 12:00:00 gives
      // 129600. The largest value, day 366 at 23:59:59, is 31,708,799 and fits in an int.
      return (dayOfYear * 24 * 3600) + (hour * 3600) + (minute * 60) + second;
    } finally {
      calendar.release();
    }
  }

  //
  // Return a date some number of days after a given start day.
  //
  public FevDate addDays(FevDate startDate, int numberDays) {
    FevGregorianCalendarWrapper calendar = gregorianCalendarPool.get();
    try {
      calendar.setTime(startDate.getDate());
      int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
      // A DAY_OF_YEAR beyond the year's bounds rolls in lenient mode, both forward and for a
      // negative numberDays. The time of day is kept.
      calendar.set(Calendar.DAY_OF_YEAR, dayOfYear + numberDays);
      return new FevDate(calendar.getTime());
    } finally {
      calendar.release();
    }
  }

  //
  // Construct a timestamp given the day, month, year, hour, minute,
  // seconds and zone. Returns null in case of error (invalid parameters).
  //
  public FevTimestamp getTimestampFromYMDHMS(int year, int month, int day, int hour, int minute, int second,
      TimeZone timeZone) {
    return getTimestampFromYMDHMS(year, month, day, hour, minute, second, timeZone, true);
  }

  //
  // Create a timestamp using the strict creation mode, i.e. anything outside the
  // allowable ranges makes the creation fail and null is returned.
  //
  public FevTimestamp getStrictTimestampFromYMDHMS(int year, int month, int day, int hour, int minute, int second,
      TimeZone timeZone) {
    return getTimestampFromYMDHMS(year, month, day, hour, minute, second, timeZone, false);
  }

  //
  // Construct a timestamp given the day, month, year, hour, minute,
  // seconds and zone. The year must lie between 0 and 4002.
  // We build the date by deriving a java.util.Date
  // and add the timezone offset for compatibility with other
  // code.
  // Returns null if the operation does not succeed.
  //
  public FevTimestamp getTimestampFromYMDHMS(int year, int month, int day, int hour, int minute, int second,
      TimeZone timeZone, boolean lenient) {
    // Year 0 passes this check, unlike in getDateFromYMD.
    if ((year < 0) || (year > 4002)) {
      return null;
    }
    if ((month < 0) || (month > 11)) {
      return null;
    }
    FevGregorianCalendarWrapper calendar = gregorianCalendarPool.get();
    try {
      // In strict mode an out-of-range field makes getTime throw, and the catch turns that into
      // null. The finally block puts the pooled calendar back as lenient, whatever it was before.
      calendar.setLenient(lenient);
      calendar.set(year, month, 1);
      // The month length is read while the day is still 1, so an oversized day cannot roll the
      // month first: February 30, 2003 returns null because the maximum is 28. A day below 1 is
      // left to the calendar, which rolls it back in lenient mode and fails in strict mode.
      int maximumDayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
      if (day > maximumDayOfMonth) {
        return null;
      }
      calendar.set(year, month, day);
      calendar.set(Calendar.HOUR_OF_DAY, hour);
      calendar.set(Calendar.MINUTE, minute);
      calendar.set(Calendar.SECOND, second);
      // The pooled calendar still holds the milliseconds of its last use.
      calendar.set(Calendar.MILLISECOND, 0);
      // Figure out the timezone offset
      int timeZoneOffset = timeZone.getRawOffset();
      // The offset comes from the given zone and includes daylight saving when the moment
      // as first computed falls in it.
      if (timeZone.inDaylightTime(calendar.getTime())) {
        timeZoneOffset += timeZone.getDSTSavings();
      }
      calendar.set(Calendar.ZONE_OFFSET, timeZoneOffset);
      return new FevTimestamp(calendar.getTime());
    } catch (Exception e) {
      return null;
    } finally {
      calendar.setLenient(true);
      calendar.release();
    }
  }

  //
  // Construct a timestamp given the day, month, year, hour, minute,
  // seconds and zone. A second of -1 is taken as 59 seconds of the
  // previous minute, and a minute of -1 as 59 minutes of the previous hour.
  //
  public FevTimestamp getTimestampFromYMDHMSNoNull(int year, int month, int day, int hour, int minute, int second,
      TimeZone timeZone) {
    FevGregorianCalendarWrapper calendar = gregorianCalendarPool.get();
    try {
      // Seconds are handled before minutes so the borrow can cascade: 10:00 with second -1 becomes
      // 09:59:59. An hour that drops to -1 is left to the calendar, and no range is checked here.
      if (second == -1) {
        calendar.set(Calendar.SECOND, 59);
        minute--;
      } else {
        calendar.set(Calendar.SECOND, second);
      }
      if (minute == -1) {
        calendar.set(Calendar.MINUTE, 59);
        hour--;
      } else {
        calendar.set(Calendar.MINUTE, minute);
      }
      calendar.set(Calendar.HOUR_OF_DAY, hour);
      calendar.set(Calendar.MILLISECOND, 0);
      calendar.set(year, month, 1);
      calendar.set(year, month, day);
      // Figure out the timezone offset
      int timeZoneOffset = timeZone.getRawOffset();
      if (timeZone.inDaylightTime(calendar.getTime())) {
        timeZoneOffset += timeZone.getDSTSavings();
      }
      calendar.set(Calendar.ZONE_OFFSET, timeZoneOffset);
      return new FevTimestamp(calendar.getTime());
    } finally {
      calendar.release();
    }
  }

  //
  // Construct a date from year, month, day.
  // This method does not perform any validation.
  //
  public FevDate getDateFromYMDNoNull(int year, int month, int day) {
    FevGregorianCalendarWrapper calendar = gregorianCalendarPool.get();
    try {
      calendar.set(year, month, 1);
      calendar.set(year, month, day);
      return new FevDate(calendar.getTime());
    } finally {
      calendar.release();
    }
  }

  //
  // Given a timestamp as an argument, return a timestamp at 23:59:59 on
  // the last day of a month before the given one.
  //
  public FevTimestamp getTimeStampOfEndOfPreviousMonth(FevTimestamp now) {
    FevGregorianCalendarWrapper calendar = gregorianCalendarPool.get();
    try {
      calendar.setTime(now.getDate());
      int month = calendar.get(Calendar.MONTH);
      calendar.set(Calendar.MONTH, month - 1);
      // Set the seconds to 0. Otherwise, there is a chance that we will land in the next
      // month given the number of seconds.
      calendar.set(Calendar.SECOND, 0);
      // The day is set to 1 so that a day that does not exist in the earlier month cannot roll
      // forward: a timestamp on March 15, 2005 gives February 28, 2005 at 23:59:59.
      calendar.set(Calendar.DAY_OF_MONTH, 1);
      int lastDayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
      calendar.set(Calendar.DAY_OF_MONTH, lastDayOfMonth);
      calendar.set(Calendar.HOUR_OF_DAY, 23);
      calendar.set(Calendar.MINUTE, 59);
      calendar.set(Calendar.SECOND, 59);
      return new FevTimestamp(calendar.getTime());
    } finally {
      calendar.release();
    }
  }

  //
  // This method returns the current Formever Billing Period.
  // It is calculated from:
  // (1) The current DateTime; and
  // (2) The activation DateTime.
  //
  // The first month after the activation is Billing Period 1, the
  // following month is Billing Period 2, and so on.
  //
  public int getFormeverBillingPeriod(FevTimestamp activationDateTime, FevTimestamp now) {
    FevGregorianCalendarWrapper calendar = gregorianCalendarPool.get();
    try {
      long time = activationDateTime.getTime();
      calendar.setTime(new Date(time));
      long currentTime = now.getTime();
      int billingPeriod = 1;
      while (true) {
        // Months are added to the same calendar, so once add pins the day to a short month's end,
        // later anniversaries keep that smaller day. Activation on January 31, 2002 steps to
        // February 28 and then March 28, 2002. An anniversary equal to now counts, and a now
        // before the first anniversary gives period 1.
        calendar.add(Calendar.MONTH, 1);
        time = calendar.getTimeInMillis();
        if (time <= currentTime) {
          billingPeriod++;
        } else {
          break;
        }
      }
      return billingPeriod;
    } finally {
      calendar.release();
    }
  }

  //
  // Calculates the current billing period and returns the FevDate
  // corresponding to the first day of the period.
  //
  public FevDate getFirstDayOfCurrentBillingPeriod(FevTimestamp activationDateTime, FevTimestamp now) {
    FevGregorianCalendarWrapper calendar = gregorianCalendarPool.get();
    try {
      long time = activationDateTime.getTime();
      Date date = new Date(time);
      calendar.setTime(date);
      long currentTime = now.getTime();
      FevDate firstDay = new FevDate(date);
      while (true) {
        // If no anniversary has passed, the activation date itself is returned.
        calendar.add(Calendar.MONTH, 1);
        time = calendar.getTimeInMillis();
        if (time <= currentTime) {
          firstDay = new FevDate(new Date(time));
        } else {
          break;
        }
      }
      return firstDay;
    } finally {
      calendar.release();
    }
  }

  //
  // Calculates the current billing period and returns the FevDate
  // corresponding to the last day of the period.
  //
  public FevDate getLastDayOfCurrentBillingPeriod(FevTimestamp activationDateTime, FevTimestamp now) {
    FevGregorianCalendarWrapper calendar = gregorianCalendarPool.get();
    try {
      long time = activationDateTime.getTime();
      Date date = new Date(time);
      calendar.setTime(date);
      long currentTime = now.getTime();
      FevDate lastDay = new FevDate(date);
      // This has to be executed a first time before any test is done
      // BECAUSE IT MODIFIES THE VALUE OF THE CALENDAR
      while (true) {
        calendar.add(Calendar.MONTH, 1);
        // Stepping back a day and forward again returns the calendar to the anniversary, so each
        // pass yields the day before the next anniversary. With activation on January 10 and now
        // on March 15, the loop stops at April 10 and returns April 9.
        calendar.add(Calendar.DATE, -1);
        time = calendar.getTimeInMillis();
        lastDay = new FevDate(new Date(time));
        // Restore the value of the calendar to be able to incrementally advance by units of months
        calendar.add(Calendar.DATE, 1);
        time = calendar.getTimeInMillis();
        if (time <= currentTime) {
        } else {
          break;
        }
      }
      return lastDay;
    } finally {
      calendar.release();
    }
  }

  //
  // Calculates the previous billing period and returns the FevDate
  // corresponding to the first day of the period.
  //
  public FevDate getFirstDayOfPreviousBillingPeriod(FevTimestamp activationDateTime, FevTimestamp now) {
    FevGregorianCalendarWrapper calendar = gregorianCalendarPool.get();
    try {
      long time = activationDateTime.getTime();
      Date date = new Date(time);
      calendar.setTime(date);
      long currentTime = now.getTime();
      FevDate firstDay = new FevDate(date);
      // This has to be executed a first time before any test is done
      // BECAUSE IT MODIFIES THE VALUE OF THE CALENDAR
      while (true) {
        calendar.add(Calendar.MONTH, 1);
        time = calendar.getTimeInMillis();
        if (time <= currentTime) {
        } else {
          break;
        }
      }
      // The loop has stopped at the first anniversary after now, one month past the current
      // period's start, so two months back is the previous period's start. With activation on
      // January 10 and now on March 15, the loop ends at April 10 and the result is February 10.
      // Before the first anniversary this gives a date one month before activation.
      calendar.add(Calendar.MONTH, -2);
      time = calendar.getTimeInMillis();
      firstDay = new FevDate(new Date(time));
      return firstDay;
    } finally {
      calendar.release();
    }
  }

  //
  // Calculates the previous billing period and returns the FevDate
  // corresponding to the last day of the period.
  //
  public FevDate getLastDayOfPreviousBillingPeriod(FevTimestamp activationDateTime, FevTimestamp now) {
    FevGregorianCalendarWrapper calendar = gregorianCalendarPool.get();
    try {
      long time = activationDateTime.getTime();
      Date date = new Date(time);
      calendar.setTime(date);
      long currentTime = now.getTime();
      FevDate lastDay = new FevDate(date);
      // This has to be executed a first time before any test is done
      // BECAUSE IT MODIFIES THE VALUE OF THE CALENDAR
      while (true) {
        calendar.add(Calendar.MONTH, 1);
        time = calendar.getTimeInMillis();
        if (time <= currentTime) {
        } else {
          break;
        }
      }
      // From the first anniversary after now, one month and one day back is the previous period's
      // last day: with the dates above, April 10 gives March 9.
      calendar.add(Calendar.MONTH, -1);
      calendar.add(Calendar.DATE, -1);
      time = calendar.getTimeInMillis();
      lastDay = new FevDate(new Date(time));
      return lastDay;
    } finally {
      calendar.release();
    }
  }

  //
  // This method returns the billing period date times, one month
  // apart starting one month after the activation, up to and including
  // 'now', ordered chronologically.
  //
  public ArrayList<FevTimestamp> getBillingPeriodTimeStamps(FevTimestamp activationDateTime, FevTimestamp now) {
    ArrayList<FevTimestamp> billingPeriodTimeStamps = new ArrayList<FevTimestamp>();
    FevGregorianCalendarWrapper calendar = gregorianCalendarPool.get();
    try {
      long time = activationDateTime.getTime();
      Date date = new Date(time);
      calendar.setTime(date);
      // Traverse the monthly date times and add them until the
      // current time is passed.
      long currentTime = now.getTime();
      while (true) {
        calendar.add(Calendar.MONTH, 1);
        time = calendar.getTimeInMillis();
        if (time <= currentTime) {
          // Only anniversaries after activation, up to and including now, are added. The list is
          // empty when now is before the first one.
          billingPeriodTimeStamps.add(new FevTimestamp(time));
        } else {
          break;
        }
      }
      return billingPeriodTimeStamps;
    } finally {
      calendar.release();
    }
  }

  //
  // Determine the date of the first billing date (1 month after
  // the activation of the Formever) based on the activation
  // date time of the Formever Subscription. The object adds
  // one month to its activation time and creates a corresponding date.
  //
  public FevDate getFirstBillingDate(FevTimestamp activationDateTime) {
    FevGregorianCalendarWrapper calendar = gregorianCalendarPool.get();
    try {
      long time = activationDateTime.getTime();
      calendar.setTime(new Date(time));
      // add pins the day to the month's length: January 31, 2002 gives February 28, 2002.
      calendar.add(Calendar.MONTH, 1);
      Date dateOfNextBilling = calendar.getTime();
      return new FevDate(dateOfNextBilling);
    } finally {
      calendar.release();
    }
  }

  /**
   * Generate a timestamp for the latest monthly anniversary after the given
   * anniversary that is not later than 'now'. If there is none, 'now' is returned.
   */
  public FevTimestamp getClosestMonthAnniversary(FevTimestamp anniversaryDateTime, FevTimestamp now) {
    long currentTime;
    long lastMillisecondValue;
    long time;
    FevGregorianCalendarWrapper calendar = gregorianCalendarPool.get();
    try {
      calendar.setTime(anniversaryDateTime.getDate());
      time = anniversaryDateTime.getTime();
      calendar.setTime(new Date(time));
      currentTime = now.getTime();
      lastMillisecondValue = currentTime;
      while (true) {
        // Unlike add, setting MONTH one higher lets lenient resolution roll an out-of-range day
        // forward. January 31, 2002 becomes March 3, 2002, and the next step gives April 3. If no
        // anniversary is reached, now itself is returned.
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
        time = calendar.getTimeInMillis();
        if (time > currentTime) {
          break;
        }
        lastMillisecondValue = time;
      }
    } finally {
      calendar.release();
    }
    return new FevTimestamp(lastMillisecondValue);
  }

}
