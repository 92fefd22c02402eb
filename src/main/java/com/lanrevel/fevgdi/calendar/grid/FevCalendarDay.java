/*
 * Holds one calendar cell: its date, its day of month and week, and its three-character number
 * text. It also keeps the flags and period number that the grid sets, and the screen rectangle
 * cached by the first paint. From that state, getDayColor and getDayBackgroundColor derive the
 * colours used to draw the cell.
 */
package com.lanrevel.fevgdi.calendar.grid;

import com.lanrevel.fev.fevcalendar.FevDate;
import com.lanrevel.fev.fevcalendar.FevGregorianCalendar;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;

import java.awt.Color;

public class FevCalendarDay extends FevObject
  {
  private static final FevGregorianCalendar gregorianCalendar = FevGregorianCalendar.fevGregorianCalendar;
  private int dayOfWeek;
  private int dayOfMonth;
  private boolean display;
  private FevRectangle graphicalRectangle;
  private FevDate date;
  private boolean firstDayOfPeriod;
  private boolean lastDayOfPeriod;
  private boolean firstDayOfFiscalYear;
  /**
   * The period number defaults to 0 until the grid clears it to -1 or assigns a period.
   */
  private int periodNumber;
  private FevString numberString;
  private boolean hasActivity;

  public FevCalendarDay(FevDate date)
    {
    this.date = date;
    dayOfMonth = gregorianCalendar.getDayNumberInMonth(date);
    dayOfWeek = gregorianCalendar.getDayNumberInWeek(date);
    setText();
    }
  
  /**
   * The text is padded to three characters, so "5" becomes "  5". This fills the grid's 30-pixel
   * column.
   */
  private void setText()
    {
    numberString = new FevString(dayOfMonth, true, 2, 3);
    if (numberString.length() == 1)
      numberString = new FevString("  " + numberString);
    else if (numberString.length() == 2)
      numberString = new FevString(" " + numberString);
    }
  
  /**
   * The last day of a period is drawn in red. Every other day is drawn in black.
   */
  public FevColor getDayColor()
    {
    FevColor dayColor=new FevColor(Color.BLACK);
    
    if (lastDayOfPeriod)
      dayColor=new FevColor(Color.RED);
    
    return dayColor;
    }
  
  /**
   * The checks run in order: activity wins over everything, then -1 gives gray, then the parity of
   * the period number picks the colour. For example, 4 gives green and 3 gives blue.
   */
  public FevColor getDayBackgroundColor()
    {
    if (hasActivity)
      return FevColor.Color_Fev_HotPink;
    
    if (periodNumber==-1)
      return FevColor.Color_Fev_LightGray;
    
    if ((periodNumber%2)==0)
      return FevColor.Color_Fev_PaperGreen;
    
    return FevColor.Color_Fev_PaperBlue;
    }
  
  public void setGraphicalRectangle(FevRectangle graphicalRectangle)
    {
    this.graphicalRectangle = graphicalRectangle;
    }
  
  public FevRectangle getGraphicalRectangle()
    {
    return graphicalRectangle;
    }
  
  public FevString getNumberString()
    {
    return numberString;
    }
  
  public boolean hasActivity()
    {
    return hasActivity;
    }
  
  public void setHasActivity(boolean hasActivity)
    {
    this.hasActivity = hasActivity;
    }
  
  public int getDayOfWeek()
    {
    return dayOfWeek;
    }
  
  public int getDayOfMonth()
    {
    return dayOfMonth;
    }
  
  public boolean isFirstDayOfPeriod()
    {
    return firstDayOfPeriod;
    }
  
  public void setFirstDayOfPeriod(boolean firstDayOfPeriod)
    {
    this.firstDayOfPeriod = firstDayOfPeriod;
    }
  
  public boolean isLastDayOfPeriod()
    {
    return lastDayOfPeriod;
    }
  
  public void setLastDayOfPeriod( boolean lastDayOfPeriod )
    {
    this.lastDayOfPeriod = lastDayOfPeriod;
    }
  
  public boolean isFirstDayOfFiscalYear()
    {
    return firstDayOfFiscalYear;
    }
  
  public void setFirstDayOfFiscalYear( boolean firstDayOfFiscalYear )
    {
    this.firstDayOfFiscalYear = firstDayOfFiscalYear;
    }
  
  public int getPeriodNumber()
    {
    return periodNumber;
    }
  
  public void setPeriodNumber(int periodNumber)
    {
    this.periodNumber = periodNumber;
    }
  
  public void setDisplay(boolean display)
    {
    this.display=display;
    }
  
  public boolean isDisplay()
    {
    return display;
    }
  
  /**
   * Only the date changes. The day of month, day of week and number text keep the values computed
   * in the constructor.
   */
  public void setDate(FevDate date)
    {
    this.date=date;
    }
  
  public FevDate getDate()
    {
    return date;
    }
  }
