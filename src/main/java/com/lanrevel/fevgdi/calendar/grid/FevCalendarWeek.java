/*
 * Holds the seven consecutive FevCalendarDay objects of one week, starting at the given date. It
 * gives access to them by index 0 to 6 or in date order through an iterator.
 */
package com.lanrevel.fevgdi.calendar.grid;

import com.lanrevel.fev.fevcalendar.FevDate;
import com.lanrevel.fev.fevcalendar.FevGregorianCalendar;
import com.lanrevel.object.FevObject;

import java.util.ArrayList;
import java.util.Iterator;

public class FevCalendarWeek extends FevObject
  {
  private static final FevGregorianCalendar gregorianCalendar=FevGregorianCalendar.fevGregorianCalendar;
  private ArrayList<FevCalendarDay> days=new ArrayList<FevCalendarDay>();

  public FevCalendarWeek(FevDate weekStart)
    
    {
    for (int i=0;i<7;i=i+1)
      {
      FevDate dayDate=gregorianCalendar.addDays(weekStart,i);

      days.add(new FevCalendarDay(dayDate));
      }
    }
  
  public FevCalendarDay getDay(int dayIndex)
    {
    // An index outside 0 to 6 makes the ArrayList throw IndexOutOfBoundsException.
    return days.get(dayIndex);
    }
  
  public Iterator<FevCalendarDay> dayIterator()
    {
    return days.iterator();
    }
  }
