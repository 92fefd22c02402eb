/*
 * Shows one fiscal year as month grids on the right page of a calendar book, taking every date
 * range and period name from the fiscal year reference. A click on a day opens that day's calendar
 * form on the office. Lock and unlock buttons are decoded from their IDs into a period position
 * within the year. Each push then goes through a fixed chain: swap button and icon visibility, map
 * the position to the calendar-wide period index, set the lock choice on that period's form, file
 * the form at Formever Central, and reload the whole fiscal calendar. Filing and reloading each
 * run inside a short-lived assignment that is started before the request and terminated after it.
 */
package com.lanrevel.fevgdi.calendar.fiscal;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.request.central.FevGetCalendarFormsCentralRequest;
import com.lanrevel.database.local.assignment.FevMicroManagedAssignment;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevatomic.fevchoice.FevChoice;
import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fev.fevcalendar.FevCalendarDateInterval;
import com.lanrevel.fev.fevcalendar.FevDate;
import com.lanrevel.fev.fevcalendar.FevFiscalCalendar;
import com.lanrevel.fev.fevcalendar.FevFiscalYearRef;
import com.lanrevel.fev.fevforms.FevCalendarDataEntryForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.calendar.FevCalendarWidget;
import com.lanrevel.fevgdi.calendar.FevGridCalendarBookPage;
import com.lanrevel.fevgdi.calendar.grid.FevCalendarDateRangeGrid;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.calendar.fiscal.FevFiscalYearGridCalendarBookPageClerk;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevButtonPushEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.fevguicomponent.button.FevButton;
import com.lanrevel.fevgdi.fevguicomponent.button.FevTextButton;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevRasterIcon;
import com.lanrevel.fevgdi.formpanel.FevCalendarFormPanel;
import com.lanrevel.fevgdi.image.FevImage;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.personnel.FevFormeverDepartment;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * FevFiscalYearGridCalendarBookPage is the right page of the fiscal year calendar book.
 * It shows a calendar of the fiscal year.
 */

public class FevFiscalYearGridCalendarBookPage 
extends FevGridCalendarBookPage 
{
    ////////////////////////////////////////////////////////////////////////////
    // Fields
    ////////////////////////////////////////////////////////////////////////////
    //
    private FevFiscalYearRef fiscalYearRef;                          // fiscal year reference for this calendar book
    /**
     * Linked to the left page after construction through setFiscalYearControlPage; it stays null
     * until then.
     */
    private FevFiscalYearControlPage fiscalYearControlPage;          // panel on the left side of calendar book
    

    
    // Images 
    //
    private FevImage lockedImage;                                   // image for locked period
    private FevImage unlockedImage;                                 // image for unlocked period
    

    // Buttons
    //
    private ArrayList<FevTextButton> lockButtons;                   // buttons to lock accounting periods    
    /**
     * These four lists are indexed by a period's position in the fiscal year, and each must hold
     * an entry at every position a button ID can decode to.
     */
    private ArrayList<FevTextButton> unlockButtons;                 // buttons to unlock accounting periods
    
    private ArrayList<FevRasterIcon> lockedIcons;                   // icons shown for locked periods
    private ArrayList<FevRasterIcon> unLockedIcons;                 // icons shown for unlocked periods

    
    /**
     * Lock buttons use IDs 1000 to 1017 and unlock buttons use 2000 to 2017, so handleButtonPush
     * accepts at most 18 periods per year.
     */
    private static final int LOCK_BUTTON_ID_BASE = 1000;
    private static final int UNLOCK_BUTTON_ID_BASE = 2000;

    // 
    // Constructors
    //
    public FevFiscalYearGridCalendarBookPage(FevCalendarWidget calendarBook,
                                             FevFiscalYearRef fiscalYearRef)
    {
        super(calendarBook); 
        this.fiscalYearRef = fiscalYearRef;
        
        // Create a clerk to go with this calendar book page
        FevClerk clerk = new FevFiscalYearGridCalendarBookPageClerk(this);
        setFevClerk(clerk);
        // showSummary is inherited; periods are marked in the grid only when the page is not in
        // summary mode.
        if( ! showSummary)
        {
            markPeriodsInGrid();            
        }    
    }


    
    /**
     * Setting up month intervals from the fiscal year date interval.
     */
    @Override
     protected void setUpMonthIntervals()
     {
         // Month intervals are the Gregorian months between the fiscal year's start and end dates,
         // stored in the inherited monthIntervals.
         FevCalendarDateInterval fiscalYearInterval = 
             fiscalYearRef.getDateInterval();
         
         monthIntervals = getFevGregorianCalendar().
                          getMonthIntervals( fiscalYearInterval.getStartDate(), 
                                             fiscalYearInterval.getEndDate());   
     }
    
    /**
     * The control page reads this reference to build its own title.
     */
    public FevFiscalYearRef getFiscalYearRef()
    {
        return fiscalYearRef;
    }
    
    
    /**
     * FevFiscalYearGridCalendarBookPage represents a fiscal year
     */
    @Override
    public boolean isExistingFiscalYear()
    {
        // Every instance of this page stands for a fiscal year that exists, so the answer is
        // always true.
        return true;
    }
    
    
    /**
     * Returns the fiscal year title prefix followed by the fiscal year name
     * @return Title of this page
     */
    public FevString getTitleString()
    {
        FevString fiscalYearName = fiscalYearRef.getFiscalYearName();
        // The prefix comes from the "fiscalYearTitlePrefix" message of the "CalendarBookMessages"
        // layout and is joined directly to the name, so any separating space must be part of the
        // message text.
        FevString fiscalYearTitlePrefix = 
                     FevLayoutScriptManager.getMessageText("CalendarBookMessages",
                                                           "fiscalYearTitlePrefix" );
        return fiscalYearTitlePrefix.concat(fiscalYearName);
    }
    

    @Override
    public FevDate getFirstDay()
     {
         // Starts from the first day of the first accounting period, not from the start of the
         // fiscal year interval.
         return fiscalYearRef.getPeriodRefOfFirstPeriod().getFirstDayInPeriod();
     }
     
     
     @Override
     public ArrayList<FevCalendarDateInterval> getPeriodIntervals()
     {
         return fiscalYearRef.getPeriodIntervals();
     }
     
     
     public void markPeriodIntervalsAsHavingActivity(
                     ArrayList<FevCalendarDateInterval> periodIntervalsWithActivity)
     {
         // The same activity list is passed to every date-range grid, and each grid decides which
         // of its own days to mark.
         for( int gridIndex = 0; gridIndex < calendarDateRangeGrids.size(); gridIndex++)
         {
             FevCalendarDateRangeGrid calendarDateRangeGrid = 
                 calendarDateRangeGrids.get(gridIndex);
             calendarDateRangeGrid.markDaysAsHavingActivity(periodIntervalsWithActivity);
         }
     }
 
     
     public FevString handleMouseClick(FevPoint mousePoint)
     {
         // The point is translated into page coordinates before hit-testing, because the grid
         // rectangles are held in that space.
         FevPoint translatedMousePoint = translatePointToPageCoordinates(mousePoint);
         FevDate date = getDateFromMousePoint(translatedMousePoint);
         // A click outside every grid returns FevString.EMPTY, while a click that opens a day form
         // returns null, so callers can tell the two apart.
         if( date == null)
         {
             return FevString.EMPTY;
         }
 
         // The day form is taken from the global fiscal calendar, not from any state held by this
         // page.
         FevCalendarDataEntryForm dayForm = 
             FevCommonMain.returnFevFiscalCalendar().getDayFormFromDate(date);
         
         // Show the day form on the office
         dayForm.createCalendarFormPanel(this);
         FevCalendarFormPanel dayFormCalendarPanel = dayForm.getCalendarFormPanel();
         // Makes the form panel a subordinate of this page and shows it on the office; the office
         // is then repainted so the panel appears at once.
         makePanelSubordinateAndDisplayOnFevOffice(dayFormCalendarPanel);
         FevLocalMain.getLocalMain().getFevOffice().repaint();
         return null;
     }
     
     
     @Override
     public FevDate getDateFromMousePoint(FevPoint mousePoint)
     {
         // Before any grids exist, no date can be hit.
         if( calendarDateRangeGrids == null)
         {
             return null;
         }
 
         Iterator<FevCalendarDateRangeGrid> iterator = 
             calendarDateRangeGrids.iterator();
         while( iterator.hasNext())
         {
             FevCalendarDateRangeGrid dateRangeGrid = iterator.next();
             // The first grid whose rectangle contains the point supplies the date; if that grid
             // cannot map the point, its null is returned without trying later grids.
             if( dateRangeGrid.getGridRectangle().contains(mousePoint))
             {
                 return dateRangeGrid.getDateFromPoint(mousePoint);
             }
         }
         return null;
     }

    
    @Override
    public ArrayList<FevString> getPeriodNames()
    {
        // Returns one name per period reference, in the order the fiscal year reference lists
        // them.
        ArrayList<FevString> periodNames = new ArrayList<FevString>();

        ArrayList<FevAccountingPeriodRef> periodRefs = fiscalYearRef.getPeriodRefs();
        for( FevAccountingPeriodRef periodRef : periodRefs )
        {
            periodNames.add(periodRef.getPeriodName());
        }
        return periodNames;
    }
    
    
    /**
     * Period changes are allowed for every event.
     */
    public boolean canChangePeriods(FevEvent fevEvent)
    {
        return true;
    }
    
    
    public boolean canSelectField(FevField field)
    {
        // Field selection is not supported here; a call is logged as fatal and answers false.
        Log.fatal("Method canSelectField not used in FevFiscalYearGridCalendarBookPage");
        return false;
    }


  public FevMasterForm getMasterForm()
  {
      // This page has no master form; a call is logged as fatal and returns null.
      Log.fatal("Method getMasterForm not used in FevFiscalYearGridCalendarBookPage");
      return null;
  }
    
    
    private void lockAccountingPeriod(int periodIndexInFiscalYear)
    {
        // For the given position, the lock button and unlocked icon are hidden and the unlock
        // button and locked icon are shown. The lock is then stored, so the screen changes even if
        // filing later fails.
        lockButtons.get(periodIndexInFiscalYear).setVisible(false);
        unlockButtons.get(periodIndexInFiscalYear).setVisible(true);
        lockedIcons.get(periodIndexInFiscalYear).setVisible(true);
        unLockedIcons.get(periodIndexInFiscalYear).setVisible(false);
        setLockingFlagInCalendar(periodIndexInFiscalYear, true);        
    }
    
    
    private void unlockAccountingPeriod(int periodIndexInFiscalYear)
    {
        // Mirrors lockAccountingPeriod: the lock button and unlocked icon are shown, the others
        // are hidden, and the unlocked state is then stored.
        lockButtons.get(periodIndexInFiscalYear).setVisible(true);
        unlockButtons.get(periodIndexInFiscalYear).setVisible(false);        
        lockedIcons.get(periodIndexInFiscalYear).setVisible(false);
        unLockedIcons.get(periodIndexInFiscalYear).setVisible(true);
        setLockingFlagInCalendar(periodIndexInFiscalYear, false);        
    }
    

    
    public int handleButtonPush(FevButtonPushEvent buttonPushEvent)
    {
        FevButton sourceButton = buttonPushEvent.getSourceButton();
        // IDs are decoded by range. For example, 1003 locks position 3 and 2000 unlocks position
        // 0, while an ID outside both ranges, such as 1500, does nothing. The method returns 0 in
        // every case.
        int buttonID = sourceButton.getButtonID();
        
        // Lock period buttons
        //
        if( (LOCK_BUTTON_ID_BASE <= buttonID) &&
            ( buttonID < LOCK_BUTTON_ID_BASE + 18))
        {
            // Proceed with actions to lock accounting period
            //
            int accountPeriodIndexInFiscalYear = buttonID - LOCK_BUTTON_ID_BASE;
            lockAccountingPeriod(accountPeriodIndexInFiscalYear);
        }
        
        // Unlock period buttons
        //
        else if( (UNLOCK_BUTTON_ID_BASE <= buttonID) &&
                 ( buttonID < UNLOCK_BUTTON_ID_BASE + 18))
        {
            // Proceed with actions to unlock accounting period
            //
            int accountPeriodIndexInFiscalYear = buttonID - UNLOCK_BUTTON_ID_BASE;

            unlockAccountingPeriod(accountPeriodIndexInFiscalYear);
        }
        
        return 0;
    }
    
    
    private void setLockingFlagInCalendar( int periodIndexInFiscalYear,
                                           boolean locked)
    {
        // Get accounting calendar period index corresponding 
        // to period index in fiscal year
        //
        int periodIndex = fiscalYearRef.getPeriodRefs().get(periodIndexInFiscalYear).getPeriodIndex();
                
        setPeriodLockStateAndFileFormAtFormeverCentral(periodIndex, locked);
    }
    
    
    public void setPeriodLockStateAndFileFormAtFormeverCentral(int periodIndex,
                                          boolean locked)
    {
        // The period form is looked up in the fiscal calendar currently installed at the local
        // main, by its calendar-wide index.
        FevFiscalCalendar fiscalCalendar = 
                                     FevLocalMain.getLocalMain().getFevCalendar();
        FevCalendarDataEntryForm periodForm = 
                                     fiscalCalendar.getPeriodForm(periodIndex);
        
        // The lock flag field is cast to FevChoice, so the period form must hold a choice field
        // under CALENDAR_AP_PERIOD_LOCK_FLAG.
        FevChoice lockFlag = 
            (FevChoice)periodForm.
            getFieldFromForm(FevFormAndFieldCharacteristics.CALENDAR_AP_PERIOD_LOCK_FLAG);
        
         
        // Checks that the flag offers the locked choice before setting it, and logs fatally if it
        // does not.
        if( ! lockFlag.isChoice(FevFormAndFieldCharacteristics.CALENDAR_LOCKED_CHOICE))
        {
            Log.fatal("LockFlag on accounting period form doesn't have choice: %s",
                                                FevFormAndFieldCharacteristics.CALENDAR_LOCKED_CHOICE);
        }

        // Set the locked choice to the requested state.
        //
        lockFlag.choose(FevFormAndFieldCharacteristics.CALENDAR_LOCKED_CHOICE, locked);

        // Send form to Formever Central for filing
        //
        fileAccountingPeriodFormAtFormeverCentral(periodForm);


        // Reload fiscal calendar from Formever Central so that the local
        // calendar is current on locking.
        //
        reloadFiscalCalendarFromCentral();
    }

    
    /**
     * Send an accounting period form to Formever Central for filing in the
     * fiscal calendar. A temporary assignment is used to file the single form.
     */
    public void fileAccountingPeriodFormAtFormeverCentral
                                          (FevCalendarDataEntryForm accountingPeriodForm)

    {
        // The write request takes a list of forms, so the single period form is wrapped in a
        // one-element list.
        ArrayList<FevCalendarDataEntryForm> calendarForms = 
                         new ArrayList<FevCalendarDataEntryForm>();
        calendarForms.add( accountingPeriodForm);
        

        // Create job description 
        //
        FevString jobDescription = new FevString("File accounting period form");

        // Create a temporary assignment for filing
        //
        FevMicroManagedAssignment assignment = new FevMicroManagedAssignment( 
                                                       getFevClerk().getDBVersion(),
                                                       FevFormeverDepartment.FILING_DEPARTMENT.getRandomVemp(), 
                                                       jobDescription);

        // Write the single form at Formever Central and terminate the assignment
        //
        assignment.start();
        // The assignment is started before the write and terminated right after it.
        assignment.writeCalendarDataFormsToFormeverCentral(calendarForms);
        assignment.terminate();
    }
    
    
    /**
     * Get the calendar forms from Formever Central and install them
     * as the fiscal calendar at the local main.
     */   
    public void reloadFiscalCalendarFromCentral()
    {
        // Create job description 
        //
        FevString jobDescription = new FevString("Get calendar forms");

        // Create a temporary assignment for retrieval
        //
        FevMicroManagedAssignment assignment = 
            new FevMicroManagedAssignment( getFevClerk().getDBVersion(),
                                           FevFormeverDepartment.FILING_DEPARTMENT.getRandomVemp(), 
                                           jobDescription);

        // Get the calendar forms
        //
        assignment.start(); 
        // Requests every calendar form as of the FevDBState.ETERNITY state; the answer is a list
        // of lists of forms.
        FevGetCalendarFormsCentralRequest getCalendarFormsRequest = 
            assignment.getCalendarDataFormsFromDatabase(FevDBState.ETERNITY);
        ArrayList<ArrayList<FevCalendarDataEntryForm>> calendarLists = 
            getCalendarFormsRequest.getCalendarLists();
        
        // Install the fiscal calendar at the local main.
        //
        FevLocalMain.getLocalMain().installFevCalendar(calendarLists);
             
        assignment.terminate();
    }

    
    public FevFiscalYearControlPage getFiscalYearControlPage()
    {
        return fiscalYearControlPage;
    }
    
    
    /**
     * Completes the two-way link between the pages; the control page receives its grid page
     * through its constructor.
     */
    public void setFiscalYearControlPage(FevFiscalYearControlPage fiscalYearControlPage)
    {
        this.fiscalYearControlPage = fiscalYearControlPage;
    }


    @Override
    public void draw(FevG2D g2D)
    {
        // The inherited grid is drawn first, and the title is then drawn over it at the page
        // origin at large-text size 4.
        super.draw(g2D);
        drawLargeText(4, getTitleString(), 0, 0);
    }


    /**
     * A memo layout script shown when the calendar is in error; it is public and not final, so
     * other code can replace it.
     */
    public static String MEMO_SCRIPT_FISCAL_YEAR_CALENDAR_ERROR =
            "^layout:FiscalYearCalendarErrorMemo^^view:memo^^group:body:indent;3:backgroundColor;transparent^\nTo:      ^Director:DirectorName:salutation^ \nFrom:    ^Vemp:vempDepartment:random:Data Entry Department^ \nSubject: Calendar Error\n\nThere is an error in the calendar.^/group^^/view^^/layout^";


    public static FevString getStaticMemoFiscalYearCalendarError()
    {
        // Each call wraps the current script in a new FevString.
        return new FevString(MEMO_SCRIPT_FISCAL_YEAR_CALENDAR_ERROR);
    }
}
