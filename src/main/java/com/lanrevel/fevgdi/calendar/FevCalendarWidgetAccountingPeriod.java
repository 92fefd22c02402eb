/*
 * Shows one accounting period inside a fiscal year's calendar widget and lets the user lock or
 * unlock it. The layout script names groups, a choice and proxies, and the layout engine fills
 * them in by calling the group visibility, choice value and proxy methods. A click on the lock
 * choice first reads the current lock state. It then sets the opposite value on the period's form,
 * hands that form to a filing assignment from the widget's clerk, and puts both the widget and its
 * clerk into the waiting state.
 */
package com.lanrevel.fevgdi.calendar;

import com.lanrevel.database.local.assignment.FevClericalAssignment;
import com.lanrevel.fev.fevatomic.fevchoice.FevChoice;
import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fev.fevcalendar.FevFiscalCalendar;
import com.lanrevel.fev.fevforms.FevCalendarDataEntryForm;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutAdapter;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevCalendarWidgetAccountingPeriod extends FevLayoutAdapter
{
   /**
    * The owning fiscal year row, used only to reach the calendar widget and its clerk.
    */
   private FevCalendarWidgetFiscalYear calendarWidgetFiscalYear;
   private FevAccountingPeriodRef accountingPeriodRef;
   /**
    * Decides whether expandedGroup is shown. The fiscal year row sets and toggles this flag when
    * its expand arrow is clicked.
    */
   private boolean expanded = false;
   
   public boolean isExpanded()
   {
      return expanded;
   }

   public void toggleExpanded()
   {
      this.expanded = !this.expanded;
   }



   public FevCalendarWidget getCalendarWidget()
   {
      return calendarWidgetFiscalYear.getCalendarWidget();
   }



   public FevCalendarWidgetAccountingPeriod(
      FevCalendarWidgetFiscalYear calendarWidgetFiscalYear, 
      FevAccountingPeriodRef accountingPeriodRef)
   {
      this.calendarWidgetFiscalYear = calendarWidgetFiscalYear;
      this.accountingPeriodRef = accountingPeriodRef;
   }

   public void setExpanded(boolean expanded)
   {
      this.expanded = expanded;
   }
   
   
   /**
    * Reads the lock state for this period's index from the fiscal calendar that FevCommonMain
    * returns. The choice value, and the decision about which state to file on a click, both come
    * from this method.
    */
   private boolean isAccountingPeriodLocked()
   {
      FevFiscalCalendar fiscalCalendar = FevCommonMain.returnFevFiscalCalendar();
      return fiscalCalendar.isPeriodLocked(accountingPeriodRef.getPeriodIndex());
   }

   /**
    * Files the opposite of the current state: a locked period is filed as unlocked, and an
    * unlocked period as locked.
    */
   private void toggleAccountingPeriodLockAccountingPeriod(
      FevParseContext parseContext)
   {
      boolean locked = isAccountingPeriodLocked();
      setPeriodLockStateAndFileFormAtFormeverCentral(parseContext, accountingPeriodRef.getPeriodIndex(), !locked);
   }

   /**
    * Looks up the period's data entry form by index in the local main's calendar and casts its
    * lock flag field to FevChoice. If the flag lacks the locked choice, that is reported through
    * Log.fatal before the flag is set to the requested value and the form is filed.
    */
   public void setPeriodLockStateAndFileFormAtFormeverCentral(
      FevParseContext parseContext, int periodIndex, boolean locked)
   {
      FevFiscalCalendar fiscalCalendar = FevLocalMain.getLocalMain().getFevCalendar();
      FevCalendarDataEntryForm periodForm = fiscalCalendar.getPeriodForm(periodIndex);
      FevChoice lockFlag = (FevChoice)periodForm.getFieldFromForm(FevFormAndFieldCharacteristics.CALENDAR_AP_PERIOD_LOCK_FLAG);
      if(!lockFlag.isChoice(FevFormAndFieldCharacteristics.CALENDAR_LOCKED_CHOICE))
         Log.fatal("LockFlag on accounting period form doesn't have choice: %s", FevFormAndFieldCharacteristics.CALENDAR_LOCKED_CHOICE);
      lockFlag.choose(FevFormAndFieldCharacteristics.CALENDAR_LOCKED_CHOICE, locked);
      fileAccountingPeriodFormAtFormeverCentral(parseContext, periodForm);
   }

   /**
    * Wraps the single form in a list, because the assignment writes a list of calendar forms. It
    * then asks the calendar widget's clerk for a task under FevVemp.FILING_VEMP with a fixed job
    * description.
    */
   public void fileAccountingPeriodFormAtFormeverCentral(
      FevParseContext parseContext, 
      FevCalendarDataEntryForm accountingPeriodForm)
   {
      ArrayList<FevCalendarDataEntryForm> calendarForms = new ArrayList<FevCalendarDataEntryForm>();
      calendarForms.add(accountingPeriodForm);
      FevString jobDescription = new FevString("File accounting period form");
      FevClericalAssignment assignment = getCalendarWidget().getFevClerk().assignTask(FevVemp.FILING_VEMP,jobDescription);
      assignment.writeCalendarDataFormsToFormeverCentral(calendarForms);
   }

   /**
    * Shows the period name and lock status on one line inside marginGroup. The nested
    * expandedGroup adds the lock choice, where value 0 selects the Unlocked option and value 1 the
    * Locked option.
    */
   private static String LAYOUT_SCRIPT = ""
      + "^layout:CalendarWidgetAccountingPeriod^"
      
      + "^view:init^"
      + "^group:marginGroup:indent;2:backgroundColor;transparent^"
      + "~accounting period name~ ~accountingPeriodLockStatus~"
      
      + "^group:expandedGroup^"
      + "\n  Accounting Period Lock: " 
      + "  ^choice:accountingPeriodLock:Unlocked (click to lock);Locked (click to unlock)^"
      + "^/group^"
      
      + "^/group^"      
      + "^/view^"
      
      + "^/layout^"
      ;

   /**
    * Both getters wrap the same script in a new FevString on each call.
    */
   public static FevString getStaticLayoutScript()
   {
      return new FevString(LAYOUT_SCRIPT);
   }

   @Override
   public FevString getLayoutScript()
   {
      return new FevString(LAYOUT_SCRIPT);
   }
   
   /**
    * marginGroup is always visible, expandedGroup only while expanded, and collapsedGroup only
    * while collapsed. Any other id goes to Log.fatal, and false is returned if that call comes
    * back.
    */
   public boolean getGroupVisibilityFromLayoutableObject(
      FevParseContext parseContext, String groupID)
   {
      if(groupID.equalsIgnoreCase("marginGroup"))
         return true;
      else if(groupID.equalsIgnoreCase("expandedGroup"))
         return expanded;
      else if(groupID.equalsIgnoreCase("collapsedGroup"))
         return !expanded;
      else
         Log.fatal("Unknown group id: %s", groupID);
      return false;
   }

   /**
    * Returns 1 for a locked period and 0 for an unlocked one, which picks the matching option from
    * the choice's option list. Any other id goes to Log.fatal, with -1 as the fallback.
    */
   public int getChoiceValueFromLayoutableObject(FevParseContext parseContext,
      String stateID)
   {
      if(stateID.equalsIgnoreCase("accountingPeriodLock"))
      {
         return isAccountingPeriodLocked()?1:0; 
      }
      else
         Log.fatal("Unknown state id: %s", stateID);
      return -1;
   }
   
   
   /**
    * Filing happens before the waiting state is set on the calendar widget and on its clerk's
    * machine state. Both branches return NO_MESSAGE.
    */
   public FevEditingMessages handleStateEventChoiceClick(
      FevParseContext parseContext, FevDIState choiceStateObject,
      FevPoint clickedCharacterPoint)
   {
      String stateID = choiceStateObject.getID();
      if(stateID.equalsIgnoreCase("accountingPeriodLock"))
      {
         toggleAccountingPeriodLockAccountingPeriod(parseContext);
         calendarWidgetFiscalYear.getCalendarWidget().setWaiting(true);
         calendarWidgetFiscalYear.getCalendarWidget().getFevClerk().setMachineStateExplicitly(FevClerk.STATE_WAITING);
      }
      else
      {
         Log.fatal("Unknown state ID: %s", stateID);
      }
      return FevEditingMessages.NO_MESSAGE;
   }
   
   /**
    * The period name comes straight from the period reference. The lock status maps locked to
    * LockButtonText and unlocked to UnLockButtonText, both from the CalendarBookMessages set. Any
    * other proxy name is passed to the superclass.
    */
   public FevString getProxyFromLayoutableObject(FevParseContext parseContext,
      String proxyName)
   {
      if(proxyName.equalsIgnoreCase("~accounting period name~"))
         return accountingPeriodRef.getPeriodName();
      else if(proxyName.equalsIgnoreCase("~accountingPeriodLockStatus~"))
      {
         FevFiscalCalendar fiscalCalendar = FevCommonMain.returnFevFiscalCalendar();
         boolean locked = fiscalCalendar.isPeriodLocked(accountingPeriodRef.getPeriodIndex());
         FevString lockedMessage = FevLayoutScriptManager.getMessageText("CalendarBookMessages", "LockButtonText");
         FevString unLockedMessage = FevLayoutScriptManager.getMessageText("CalendarBookMessages", "UnLockButtonText");
         return locked?lockedMessage:unLockedMessage;
      }
      else 
         return super.getProxyFromLayoutableObject(parseContext, proxyName);

   }

   public void setDisplayMode()
   {
   }

   public void draw(FevG2D g2D)
   {
   }

   @Override
   public FevString toFevString()
   {
      return new FevString("Calendar Widget Accounting Period");
   }

   @Override
   public String toString()
   {
      return toFevString().toString();
   }

}
