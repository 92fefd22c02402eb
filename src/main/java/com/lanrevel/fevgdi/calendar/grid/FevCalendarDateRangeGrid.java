/*
 * Builds and paints a one-month calendar grid for a date interval whose start and end share a
 * month and year. The constructor makes one FevCalendarWeek per week touching the interval; it
 * starts from the week holding the start date and hides days outside the interval. It also fixes
 * the grid size and the header texts. The markDays and markDaysAsHavingActivity methods clear the
 * FevCalendarDay state and then set it again from lists of period intervals. paintGrid draws the
 * days and caches each visible day's rectangle, and getDateFromPoint hit-tests against those
 * rectangles.
 */
package com.lanrevel.fevgdi.calendar.grid;

import com.lanrevel.fev.fevcalendar.FevCalendarDateInterval;
import com.lanrevel.fev.fevcalendar.FevDate;
import com.lanrevel.fev.fevcalendar.FevGregorianCalendar;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevDateTimeFormat;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class FevCalendarDateRangeGrid extends FevObject
  {
  /**
   * A single calendar instance serves every grid built by this class.
   */
  private static final FevGregorianCalendar gregorianCalendar=new FevGregorianCalendar();
  private FevCalendarDateInterval interval;
  private FevString monthName;
  private FevCalendarWeek[] calendarWeeks;
  private FevString dayHeaders;
  /**
   * Pixel padding that is added to the grid size so neighbouring grids stay apart.
   */
  private static int HORIZONTAL_INTERGRID_GAP=20;
  private static int VERTICAL_INTERGRID_GAP=30;
  private FevFont font;
  private FevPoint gridPosition;
  private FevDimension gridSize;

  public FevCalendarDateRangeGrid(FevCalendarDateInterval interval)
    {
    // A start date later than the end date is reported through Log.fatal.
    if (interval.getStartDate().compareTo(interval.getEndDate())>0)
      Log.fatal("Illegal interval. Start date (%s) later than end date(%s).",interval.getStartDate(),interval.getEndDate());

    this.interval = interval;

    font=FevFont.getFormeverFont();

    FevDate startDate = interval.getStartDate();
    int startMonth = gregorianCalendar.getMonthOfYear(interval.getStartDate());
    int startYear = gregorianCalendar.getYear(interval.getStartDate());
    gregorianCalendar.getDayNumberInMonth(interval.getStartDate());
    FevDate endDate = interval.getEndDate();
    int endMonth = gregorianCalendar.getMonthOfYear(interval.getEndDate());
    int endYear = gregorianCalendar.getYear(interval.getEndDate());
    gregorianCalendar.getDayNumberInMonth(interval.getEndDate());

    // Both the month and the year must match, so an interval that runs past the end of the month
    // is reported.
    if (startMonth != endMonth || startYear != endYear)
      Log.fatal("Illegal interval. Start date (%s) not in same month as end date(%s).",interval.getStartDate(),interval.getEndDate());

    int numberWeeks = gregorianCalendar.getNumberWeeksIntersectingInterval(interval);

    // The first week begins at the start of the week that holds the start date. For that reason,
    // leading days can fall before the interval, or in the month before it.
    FevDate gridStart = gregorianCalendar.getStartOfWeekContainingDate(interval.getStartDate());

    calendarWeeks = new FevCalendarWeek[numberWeeks];

    for (int weekNumber = 0; weekNumber < calendarWeeks.length; weekNumber = weekNumber + 1)
      {
      FevDate weekStart = gregorianCalendar.addDays(gridStart, weekNumber * 7);

      calendarWeeks[weekNumber] = new FevCalendarWeek(weekStart);

      Iterator<FevCalendarDay> dayIterator = calendarWeeks[weekNumber].dayIterator();

      while (dayIterator.hasNext())
        {
        FevCalendarDay day = dayIterator.next();

        // A day is shown only when dateBetween places it between the interval's start and end.
        // Padding days at either end of the weeks stay hidden, so they are not painted and they
        // are not hit by a click.
        boolean display = startDate.dateBetween(day.getDate(),endDate);
        
        day.setDisplay(display); 
        }
      }
    
    // seven day columns of 30 pixels each
    int width=7*30+HORIZONTAL_INTERGRID_GAP;
    // There is one 20-pixel row per week, plus three more rows for the month name and the headers.
    // For example, 5 weeks give 20*8+30 = 190 pixels high and 7*30+20 = 230 pixels wide.
    int height=20*(calendarWeeks.length+3)+VERTICAL_INTERGRID_GAP;
    
    gridSize=new FevDimension(width, height);

    monthName = new FevString(FevDateTimeFormat.getMonthShortName(interval.getStartDate()));
    FevString yy = interval.getStartDate().getYY();
    // This produces the month's short name, a slash, and the two-digit year from getYY.
    monthName = monthName.concat(FevChar.SLASH).concat(yy);

    FevStringBuilder dayHeadersBuilder = new FevStringBuilder();

    for (int dayIndex = 0; dayIndex < 7; dayIndex = dayIndex + 1)
      {
      // Each single-letter day name is followed by two spaces, so each header takes three
      // characters. This matches the three-character day cells in dump and paintGrid.
      dayHeadersBuilder.append(FevDateTimeFormat.getDaySingleLetterNames()[dayIndex]);
      dayHeadersBuilder.append("  ");
      }

    dayHeaders = dayHeadersBuilder.toFevString();
    }
  
  public FevRectangle getGridRectangle()
    {
    // gridPosition stays unset until setGridPosition is called. Until then, the rectangle is built
    // with that unset position.
    return new FevRectangle(gridPosition,gridSize); 
    }
  
  public FevPoint getGridPosition()
    {
    return gridPosition;
    }
  
  public void setGridPosition(FevPoint gridPosition)
    {
    this.gridPosition = gridPosition;
    }
  
  public FevDimension getGridSize()
    {
    return gridSize;
    }
  
  public void setGridSize(FevDimension gridSize)
    {
    this.gridSize = gridSize;
    }
    
  /**
   * Period numbers count from 1 in list order. They count every interval in the list, including
   * those that miss this grid, so the interval at index 2 always gets number 3. Odd and even
   * numbers give alternating blue and green backgrounds.
   */
  public void markDays(ArrayList<FevCalendarDateInterval> periodIntervals)
    {
    // Old first, last and period-number marks are reset first. Without this, marks from an earlier
    // call would remain on days that no later interval covers.
    clearDaysOfPeriodInformation();
    
    int periodNumber=0;
    
    Iterator<FevCalendarDateInterval> iterator=periodIntervals.iterator();
    
    while (iterator.hasNext())
      {
      periodNumber++;
      
      FevCalendarDateInterval periodInterval=iterator.next();
      
      // Only the ends of a period that fall inside this grid's interval get a first-day or
      // last-day flag. A period that crosses the month boundary therefore has no visible start or
      // end here.
      if (interval.intersects(periodInterval))
        {
        if (interval.containsDate(periodInterval.getStartDate()))
          {
          FevCalendarDay day=getDayFromDate(periodInterval.getStartDate());
          day.setFirstDayOfPeriod(true);
          }
          
        if (interval.containsDate(periodInterval.getEndDate()))
          {
          FevCalendarDay day=getDayFromDate(periodInterval.getEndDate());
          day.setLastDayOfPeriod(true);
          }
          
        markDays(periodInterval,periodNumber);
        }
      }
    }
  
  public void clearDaysOfPeriodInformation()
    {
    // Only days inside the interval are reset. Their period number becomes -1, and
    // getDayBackgroundColor paints that number light gray.
    ArrayList<FevDate> dates=interval.getDatesInInterval();
    
    Iterator<FevDate> iterator=dates.iterator();
    
    while (iterator.hasNext())
      {
      FevDate date=iterator.next();
      
      FevCalendarDay day=getDayFromDate(date);
      day.setFirstDayOfPeriod(false);
      day.setLastDayOfPeriod(false);
      day.setPeriodNumber(-1);
      }
    }
  
  /**
   * Each day of the period that falls inside the grid's interval gets the given number. When
   * periods overlap, the period marked later overwrites the number on the shared days.
   */
  public void markDays(FevCalendarDateInterval periodInterval,int periodNumber)
    {
    if (interval.intersects(periodInterval))
      {
      if (interval.containsDate(periodInterval.getStartDate()))
        {
        FevCalendarDay day=getDayFromDate(periodInterval.getStartDate());
        day.setFirstDayOfPeriod(true);
        }
        
      if (interval.containsDate(periodInterval.getEndDate()))
        {
        FevCalendarDay day=getDayFromDate(periodInterval.getEndDate());
        day.setLastDayOfPeriod(true);
        }
        
      ArrayList<FevDate> datesInPeriod=periodInterval.getDatesInInterval();
      
      Iterator<FevDate> periodDateIterator=datesInPeriod.iterator();
      
      while (periodDateIterator.hasNext())
        {
        FevDate date=periodDateIterator.next(); 
        
        if (interval.containsDate(date))
          {       
          FevCalendarDay day=getDayFromDate(date);
         
          day.setPeriodNumber(periodNumber);
          }
        }
      }
    }
  
  /**
   * Activity flags are first cleared on every day in the grid. Then each activity interval sets
   * hasActivity on its days inside this grid's interval, which turns them hot pink. It also sets
   * the first-day and last-day flags at any ends that fall inside.
   */
  public void markDaysAsHavingActivity(ArrayList<FevCalendarDateInterval> periodIntervalsWithActivity)
    {
    clearDaysActivity();
    
    Iterator<FevCalendarDateInterval> iterator=periodIntervalsWithActivity.iterator();
    
    while (iterator.hasNext())
      {
      FevCalendarDateInterval periodInterval=iterator.next();
      
      if (interval.intersects(periodInterval))
        {
        if (interval.containsDate(periodInterval.getStartDate()))
          {
          FevCalendarDay day=getDayFromDate(periodInterval.getStartDate());
          day.setFirstDayOfPeriod(true);
          }
          
        if (interval.containsDate(periodInterval.getEndDate()))
          {
          FevCalendarDay day=getDayFromDate(periodInterval.getEndDate());
          day.setLastDayOfPeriod(true);
          }

        ArrayList<FevDate> datesInPeriod=periodInterval.getDatesInInterval();
          
        Iterator<FevDate> periodDateIterator=datesInPeriod.iterator();
          
        while (periodDateIterator.hasNext())
          {
          FevDate date=periodDateIterator.next(); 
            
          if (interval.containsDate(date))
            {       
            FevCalendarDay day=getDayFromDate(date);
            
            day.setHasActivity(true);
            }
          }
        }
      }
    }
  
  /**
   * This sets period number 0, not -1, on every day including hidden ones. getDayBackgroundColor
   * therefore gives these days the even-number green rather than gray.
   */
  public void clearDaysPeriodNumber()
    {
    for (FevCalendarWeek week:calendarWeeks)
      {   
      Iterator<FevCalendarDay> dayIterator = week.dayIterator();

      while (dayIterator.hasNext())
        {
        FevCalendarDay day=dayIterator.next();
        day.setPeriodNumber(0);
        }
      }
    }
  
  private void clearDaysActivity()
    {
    for (FevCalendarWeek week:calendarWeeks)
      {   
      Iterator<FevCalendarDay> dayIterator = week.dayIterator();

      while (dayIterator.hasNext())
        {
        FevCalendarDay day=dayIterator.next();
        day.setHasActivity(false);
        }
      }
    }

  /**
   * This prints a text version of the grid to standard output. Each day uses three characters, and
   * hidden days print as blanks so the columns stay lined up under the headers.
   */
  public void dump()
    {
    System.out.println(monthName);
    System.out.println();

    System.out.print("  ");

    System.out.println(dayHeaders);

    System.out.println(" --------------------");

    for (int weekIndex = 0; weekIndex < calendarWeeks.length; weekIndex = weekIndex + 1)
      {
      FevCalendarWeek week = calendarWeeks[weekIndex];

      for (int dayIndex = 0; dayIndex < 7; dayIndex = dayIndex + 1)
        {
        FevCalendarDay day = week.getDay(dayIndex);
        
        if (day.isDisplay())
          {
          FevString number = new FevString(day.getDayOfMonth(), true, 2, 3);
  
          // The formatted number is left-padded to three characters. A one-character "7" becomes "
          // 7", and "12" becomes " 12".
          if (number.length() == 1)
            number = new FevString("  " + number);
          else if (number.length() == 2)
            number = new FevString(" " + number);
  
          System.out.print(number);
          }
        else
          {
          System.out.print("   ");
          }
        }

      System.out.println();
      }
    }

  public boolean containsDate(FevDate date)
    {
    return interval.containsDate(date);
    }

  /**
   * Only days that have been painted have a rectangle to test, so the method returns null before
   * the first paintGrid call. It also returns null when the point hits no day, or hits a hidden
   * day.
   */
  public FevDate getDateFromPoint(FevPoint point)
    {
    for (int week = 0; week < calendarWeeks.length; week = week + 1)
      {
      FevCalendarWeek calendarWeek = calendarWeeks[week];

      Iterator<FevCalendarDay> dayIterator = calendarWeek.dayIterator();

      while (dayIterator.hasNext())
        {
        FevCalendarDay calendarDay = dayIterator.next();

        if (calendarDay.getGraphicalRectangle() != null)
          {
          if (calendarDay.getGraphicalRectangle().contains(point))
            {
            if (calendarDay.isDisplay())
              return calendarDay.getDate();
            else
              return null;
            }
          }
        }
      }

    return null;
    }
  
  /**
   * This is a linear search over every week and day, including hidden padding days. It returns
   * null when no day in the grid has an equal date.
   */
  FevCalendarDay getDayFromDate(FevDate date)
    {
    for (int weekIndex = 0; weekIndex < calendarWeeks.length; weekIndex = weekIndex + 1)
      {
      FevCalendarWeek week = calendarWeeks[weekIndex];

      Iterator<FevCalendarDay> dayIterator = week.dayIterator();

      while (dayIterator.hasNext())
        {
        FevCalendarDay day = dayIterator.next();

        if (day.getDate().equals(date))
          return day;
        }
      }

    return null;
    }
  
  public void flagDayAsBeginningOfPeriod(FevDate date)
    {
    FevCalendarDay day = getDayFromDate(date);

    if (day == null)
      Log.fatal("Date is not in grid " + date);

    day.setFirstDayOfPeriod(true);
    }

  public void flagDayToEndOfPeriod(FevDate date)
    {
    FevCalendarDay day = getDayFromDate(date);

    if (day == null)
      Log.fatal("Date is not in grid " + date);

    day.setLastDayOfPeriod(true);
    }

  public void toggleEndOfPeriod(FevDate date)
    {
    FevCalendarDay day = getDayFromDate(date);

    if (day == null)
      Log.fatal("Date is not in grid " + date);

    // A day with activity is left unchanged. Its last-day flag can only be set through the marking
    // methods.
    if (day.hasActivity())
      return;

    day.setLastDayOfPeriod(!day.isLastDayOfPeriod());
    }

  /**
   * Dates are collected in week order, Sunday-to-Saturday position order within each week as the
   * week stores them. Hidden days are included if they carry the flag.
   */
  public ArrayList<FevDate> getLastDays()
    {
    ArrayList<FevDate> lastDays = new ArrayList<FevDate>();

    for (int weekIndex = 0; weekIndex < calendarWeeks.length; weekIndex = weekIndex + 1)
      {
      FevCalendarWeek week = calendarWeeks[weekIndex];

      Iterator<FevCalendarDay> dayIterator = week.dayIterator();

      while (dayIterator.hasNext())
        {
        FevCalendarDay day = dayIterator.next();

        if (day.isLastDayOfPeriod())
          lastDays.add(day.getDate());
        }
      }

    return lastDays;
    }

  public void paintGrid(FevG2D g2D, FevPoint position)
    {
    float charHeight = 20;
    float charWidth = 10;

    // Seven columns of three 10-pixel characters give a width of 210 pixels.
    float width = 21 * charWidth;

    int x = position.getX();
    int y = position.getY();

    y += charHeight;

    // The month name is centred by subtracting half its length in characters, using integer
    // division. A 6-character name starts at x+105-30 = x+75.
    g2D.drawString(monthName, font, x + width / 2 - (monthName.length() / 2) * charWidth, y);

    y += (2 * charHeight);

    g2D.drawString(dayHeaders, font, x + (2 * charWidth), y);

    y += charHeight;

    // This is a 1-pixel rule under the day headers, as wide as the seven day columns.
    g2D.drawLine(new FevStroke(1.0f), x, y, (int)(x + width), y);

    y += 3;

    for (int weekIndex = 0; weekIndex < calendarWeeks.length; weekIndex = weekIndex + 1)
      {
      y += charHeight;

      FevCalendarWeek week = calendarWeeks[weekIndex];

      float horizontal = (float)x;

      Iterator<FevCalendarDay> dayIterator = week.dayIterator();

      while (dayIterator.hasNext())
        {
        FevCalendarDay day = dayIterator.next();
        
        if (day.isDisplay())
          {
          float rectWidth = charWidth * 2;

          // The rectangle is created only on the first paint. Later paints at another position
          // reuse it, so getDateFromPoint keeps testing against the position used the first time.
          if (day.getGraphicalRectangle() == null)
            day.setGraphicalRectangle(new FevRectangle(horizontal + charWidth, y - charHeight, rectWidth, charHeight));

          g2D.fill(day.getDayBackgroundColor(), day.getGraphicalRectangle());

          FevFont dayFont = new FevFont(font);
          dayFont = dayFont.getCopyWithChangedColor(day.getDayColor());

          // The text starts at the column's left edge. Because the number string is padded to
          // three characters, its digits fall in the second and third 10-pixel cells, which are
          // the cells covered by the rectangle that begins at horizontal+10.
          g2D.drawString(day.getNumberString(), dayFont, horizontal, y);
          }
        
        // Every column advances by 30 pixels, whether the day is shown or hidden.
        horizontal += 3 * charWidth;
          
        }
      }
    } // paintGrid
  }
