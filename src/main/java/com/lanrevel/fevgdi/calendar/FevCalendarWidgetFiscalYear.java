/*
 * Shows one fiscal year as an expandable row in the calendar widget, with a child widget for each
 * of its accounting periods. The constructor builds that child list and a parallel list of
 * list-ops flags from the year's period references, so both lists are indexed by the same period
 * position. When the year is expanded, its layout script shows an AccountingPeriodList in which
 * each row has an expand arrow choice followed by the period's own layout. The layout engine
 * passes a list member index into these lists when it calls the row count, row layout, choice
 * value and click methods.
 */
package com.lanrevel.fevgdi.calendar;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fev.fevcalendar.FevFiscalYearRef;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.list.FevDIListState;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutAdapter;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevCalendarWidgetFiscalYear extends FevLayoutAdapter
{
   protected FevField field;

   private FevCalendarWidget calendarWidget;
   private FevFiscalYearRef fiscalYearRef;
   
   /**
    * Holds one flag per accounting period, at the same index as calendarWidgetAccountingPeriods. A
    * flag is true for the row picked by the last list item click.
    */
   private ArrayList<Boolean> listOpsDisplayedFlags;
   private ArrayList<FevCalendarWidgetAccountingPeriod> calendarWidgetAccountingPeriods;
   
   /**
    * Starts out false by Java default, so a new fiscal year row is shown collapsed.
    */
   private boolean expanded;

   public FevCalendarWidgetFiscalYear(
      FevCalendarWidget fevCalendarWidget, 
      FevFiscalYearRef fiscalYearRef)
   {
      this.calendarWidget = fevCalendarWidget;
      this.fiscalYearRef = fiscalYearRef;
      setUpCalendarWidgetAccountingPeriods();
   }
   
   
   public FevCalendarWidget getCalendarWidget()
   {
      return calendarWidget;
   }


   /**
    * Replaces both lists with new ones, so the expanded states of any earlier child widgets are
    * lost. Each period reference gets a new child and a false flag, which keeps the two lists the
    * same size; for example, 12 period refs give 12 entries in each list.
    */
   public void setUpCalendarWidgetAccountingPeriods()
   {
      calendarWidgetAccountingPeriods = new ArrayList<FevCalendarWidgetAccountingPeriod>();
      listOpsDisplayedFlags = new ArrayList<Boolean>();
      FevCommonMain.returnFevFiscalCalendar();
      ArrayList<FevAccountingPeriodRef> accountingPeriodRefs = fiscalYearRef.getPeriodRefs();
      for(FevAccountingPeriodRef accountingPeriodRef:accountingPeriodRefs)
      {
         FevCalendarWidgetAccountingPeriod calendarWidgetAccountingPeriod = new FevCalendarWidgetAccountingPeriod(this, accountingPeriodRef);
         calendarWidgetAccountingPeriods.add(calendarWidgetAccountingPeriod);
         listOpsDisplayedFlags.add(false);
      }
   }

   public boolean isExpanded()
   {
      return expanded;
   }

   public void toggleExpanded()
   {
      this.expanded = !this.expanded;
   }

   public void setExpanded(boolean expanded)
   {
      this.expanded = expanded;
   }


   /**
    * Returns the position of the first expanded period, or -1 if none is open. For example, if
    * only period 3 is open, the result is 3.
    */
   public int getExpandedAccountingPeriodIndex()
   {
      for(int accountingPeriodIndex=0;accountingPeriodIndex<calendarWidgetAccountingPeriods.size();accountingPeriodIndex++)
      {
         FevCalendarWidgetAccountingPeriod calendarWidgetAccountingPeriod = 
            calendarWidgetAccountingPeriods.get(accountingPeriodIndex);
         if(calendarWidgetAccountingPeriod.isExpanded())
            return accountingPeriodIndex;
      }
      return -1;
   }
   
   /**
    * Treats -1, the value returned by getExpandedAccountingPeriodIndex, as nothing to open. Any
    * other index must lie within the period list, or get throws IndexOutOfBoundsException. Other
    * periods are left as they are.
    */
   public void expandAccountingPeriod(int accountingPeriodIndex)
   {
      if(accountingPeriodIndex==-1)
         return;
      calendarWidgetAccountingPeriods.get(accountingPeriodIndex).setExpanded(true);
   }
   
   /**
    * The group ids here must match the names handled by the group visibility method, and the
    * choice and list ids must match the choice and list methods. List ids are compared ignoring
    * case, so AccountingPeriodList reaches the accountingPeriodList branches. The arrow choice
    * shows its first glyph for value 0 (collapsed) and its second for value 1 (expanded).
    */
   private static String LAYOUT_SCRIPT = ""
      + "^layout:CalendarWidgetFiscalYear^"
      + "^view:init^"
      + "^group:marginGroup:indent;10:backgroundColor;transparent^"
      + "FISCAL YEAR   ~fiscal year label~"
      
      + "^group:collapsedGroup^"
      + "^/group^"
      
      + "^group:expandedGroup^"
      + "^List:AccountingPeriodList^"
      + "^each^"
      + "\n  ^choice:expandAccountingPeriod:\u25ba;\u25bc^ "
      + "^listItem^"
      + "^/each^"
      + "^/list^"
      
      + "^/group^"
      
      + "^/group^"      
      + "^/view^"
      
      + "^/layout^"
      ;

   public static FevString getStaticLayoutScript()
   {
      return new FevString(LAYOUT_SCRIPT);
   }
   
   @Override
   public FevString getLayoutScript()
   {
      return new FevString(LAYOUT_SCRIPT);
   }
   
   public boolean getGroupVisibilityFromLayoutableObject(
      FevParseContext parseContext, String groupID)
   {
      // Uses the same rules as the accounting period rows: marginGroup is always shown, and
      // expandedGroup and collapsedGroup follow the expanded flag.
      if(groupID.equalsIgnoreCase("marginGroup"))
         return true;
      else if(groupID.equalsIgnoreCase("expandedGroup"))
      {
         return expanded;
      }
      else if(groupID.equalsIgnoreCase("collapsedGroup"))
      {
         return !expanded;
      }
      else
         Log.fatal("Unknown group id: %s", groupID);
      return false;
   }

   public int getChoiceValueFromLayoutableObject(FevParseContext parseContext,
      String stateID)
   {
      if(stateID.equalsIgnoreCase("expandAccountingPeriod"))
      {
         // The parse context supplies the row currently being laid out. For example, if only row 2
         // is expanded, this returns 1 for row 2 and 0 for every other row.
         int listMemberIndex = parseContext.getCurrentListMemberIndex();
         return calendarWidgetAccountingPeriods.get(listMemberIndex).isExpanded()?1:0; 
      }
      else
         Log.fatal("Unknown state id: %s", stateID);
      return -1;
   }
   
   
   public FevEditingMessages handleStateEventChoiceClick(
      FevParseContext parseContext, FevDIState choiceStateObject,
      FevPoint clickedCharacterPoint)
   {
      String stateID = choiceStateObject.getID();
      if(stateID.equalsIgnoreCase("expandAccountingPeriod"))
      {
         // Toggles the clicked row and then collapses every other row, so at most one period is
         // open after a click. With row 2 open, clicking row 5 opens row 5 and closes row 2;
         // clicking row 5 again leaves no row open.
         int listMemberIndex = parseContext.getCurrentListMemberIndex();
         calendarWidgetAccountingPeriods.get(listMemberIndex).toggleExpanded();
         collapseAllButThis(listMemberIndex);
      }
      else
      {
         Log.fatal("Unknown state ID: %s", stateID);
      }
      return FevEditingMessages.NO_MESSAGE;
   }
   
   public FevString getProxyFromLayoutableObject(FevParseContext parseContext,
      String proxyName)
   {
      // The year label comes from the fiscal year reference, and any other proxy name is passed to
      // the superclass.
      if(proxyName.equalsIgnoreCase("~fiscal year label~"))
         return fiscalYearRef.getFiscalYearName();
      else 
         return super.getProxyFromLayoutableObject(parseContext, proxyName);
   }
   
   /**
    * An excluded index outside 0 to size-1, such as -1, matches no row, so every period is
    * collapsed.
    */
   private void collapseAllButThis(int excludedAccountingPeriodIndex)
   {
      for(int accountingPeriodIndex=0;accountingPeriodIndex<calendarWidgetAccountingPeriods.size();accountingPeriodIndex++)
      {
         if(accountingPeriodIndex != excludedAccountingPeriodIndex)
         {
            FevCalendarWidgetAccountingPeriod calendarWidgetAccountingPeriod = 
               calendarWidgetAccountingPeriods.get(accountingPeriodIndex);
            calendarWidgetAccountingPeriod.setExpanded(false);
         }
      }
   }

   private void collapseAll()
   {
      this.collapseAllButThis(-1);
   }
   
   /**
    * Follows the same pattern for the flags: passing -1 clears every flag.
    */
   private void turnOffListOpDisplayForAllButThis(int excludedAccountingPeriod)
   {
      for(int accountingPeriodIndex=0;accountingPeriodIndex<calendarWidgetAccountingPeriods.size();accountingPeriodIndex++)
      {
         if(accountingPeriodIndex != excludedAccountingPeriod)
            listOpsDisplayedFlags.set(accountingPeriodIndex, false);
      }
   }
   
   private void turnOffAllListOpsDisplayFlags()
   {
      this.turnOffListOpDisplayForAllButThis(-1);
   }
   
   public FevEditingMessages handleStateEventListItemClick(
      FevParseContext parseContext, FevDIListState listStateObject, String ID,
      int listMemberIndex)
   {
      checkID(ID,"itemNumber");
      // Marks the clicked row for list ops and clears this flag for every other row.
      turnOffListOpDisplayForAllButThis(listMemberIndex);
      // listMemberIndex must be a valid position in the flag list, or set throws
      // IndexOutOfBoundsException.
      listOpsDisplayedFlags.set(listMemberIndex, true);
      return FevEditingMessages.NO_MESSAGE;
   }

   public FevEditingMessages layoutItemInList(FevDirectLayout layout,
      FevDIListState listState, int listItemIndex)
   {
      String stateID = listState.getID();
      if(stateID.equalsIgnoreCase("accountingPeriodList"))
      {
         // Adds the chosen period widget's own state to the shared layout, so each row's period
         // content comes from that child. An unknown list id goes to Log.fatal, and null is
         // returned.
         calendarWidgetAccountingPeriods.get(listItemIndex).addStateToLayout(layout);
         return FevEditingMessages.NO_MESSAGE;
      }
      else
      {
         Log.fatal("Unknown stateID: %s", stateID);
         return null;
      }
   }

   public int getNumberInList(FevParseContext parseContext,
      FevDIListState listState)
   {
      String stateID = listState.getID();
      // Reports one row for each period widget built in setUpCalendarWidgetAccountingPeriods.
      if(stateID.equalsIgnoreCase("accountingPeriodList"))
         return calendarWidgetAccountingPeriods.size();
      else
      {
         Log.fatal("Unknown stateID: %s", stateID);
         return -1;
      }
   }

   public boolean isEditMode(FevParseContext parseContext,
      FevDIListState listState, int fiscalYearIndex)
   {
      String stateID = listState.getID();
      if(stateID.equalsIgnoreCase("accountingPeriodList"))
         return listOpsDisplayedFlags.get(fiscalYearIndex)
              && !calendarWidgetAccountingPeriods.get(fiscalYearIndex).isExpanded();
      else
      {
         Log.fatal("Unknown stateID: %s", stateID);
         return false;
      }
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
      return new FevString("Calendar Widget Fiscal Year");
   }

   @Override
   public String toString()
   {
      return toFevString().toString();
   }

}
