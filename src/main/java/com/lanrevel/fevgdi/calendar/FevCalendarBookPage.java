/*
 * Base class for calendar book pages, which are paper-size display pages placed inside a
 * FevCalendarWidget. Every page is tagged with one shared ID string, stores its own page number,
 * and reaches the Gregorian calendar through its parent widget.
 */
package com.lanrevel.fevgdi.calendar;

import com.lanrevel.fev.fevcalendar.FevGregorianCalendar;
import com.lanrevel.fevgdi.displaypage.FevPaperSizeDisplayPage;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public abstract class FevCalendarBookPage extends FevPaperSizeDisplayPage
{
   public static final FevString CALENDAR_BOOK_PAGE_ID = new FevString("CALENDAR BOOK PAGE");
   
   protected int pageNumber;
   
   public FevCalendarBookPage(FevCalendarWidget calendarBook)
   {
      super(calendarBook);
      this.setIDString(CALENDAR_BOOK_PAGE_ID);
   }

   /**
    * Gets the parent panel from the GDI tree. If that parent is not a FevCalendarWidget, the class
    * actually found is reported through Log.fatal before the cast.
    */
   protected FevCalendarWidget getCalendarBook()
   {
      FevClerkedPanel parentPanel = getFevGDIParent();
      if(!(  parentPanel instanceof FevCalendarWidget))
         Log.fatal("Expecting FevCalendarWidget. Found: %s", parentPanel.getClass());
      return (FevCalendarWidget)parentPanel;
   }

   public FevString[] getEditingMessages()
   {
      Log.fatal("Not implemented yet");
      return null;
   }

   public int getPageNumber()
   {
      return pageNumber;
   }

   public void setPageNumber(int pageNumber)
   {
      this.pageNumber = pageNumber;
   }
   
   /**
    * Gets the calendar from the parent widget on every call, so a page always sees whatever
    * calendar its current parent holds.
    */
   protected FevGregorianCalendar getFevGregorianCalendar()
   {
      return getCalendarBook().getFevGregorianCalendar();
   }
   
   public FevString getLayoutScript()
   {
      Log.fatal("Not used on calendar book pages.");
      return null;
   }

}
