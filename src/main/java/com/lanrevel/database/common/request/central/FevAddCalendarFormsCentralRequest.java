/*
 * Carries a batch of calendar data entry forms from a local session to central and installs them
 * there. The local side builds the request with the forms, writeRequestData sends a count followed
 * by each form, and readRequestData rebuilds the list on central. Under the write side of the
 * database-operation lock, processRequestOnFormeverCentral gives each form a consecutive version,
 * saves the forms in a calendar transaction and adds each one to the versioned list for its form
 * type. It then rebuilds the fiscal calendar from the fiscal-year, accounting-period and day
 * lists. The reply carries no data.
 */
package com.lanrevel.database.common.request.central;

import com.lanrevel.database.central.indelibase.FevIndeliCalendarTransaction;
import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.database.versionedlists.FevVersionedFormList;
import com.lanrevel.fev.fevcalendar.FevFiscalCalendar;
import com.lanrevel.fev.fevforms.FevCalendarDataEntryForm;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevAddCalendarFormsCentralRequest extends FevCentralRequest
   {
   // members
   private ArrayList<FevCalendarDataEntryForm> calendarDataEntryForms;
   
   // constructors
   public FevAddCalendarFormsCentralRequest()
      {
      // Sets the handle this request type is known by; the other requests shown use 5 and 13.
      requestHandle = 6;
      }
   
   /**
    * Calls this() first so the request handle is set; the caller's list is stored as given, not
    * copied.
    */
   public FevAddCalendarFormsCentralRequest(ArrayList<FevCalendarDataEntryForm> calendarDataEntryForms)
      {
      this();
      
      this.calendarDataEntryForms = calendarDataEntryForms;
      }

   @Override
   protected void seizeDatabaseOperationsLock()
      {
      // Takes the write side of the shared database-operation lock, since this request adds forms
      // and replaces the fiscal calendar.
      FevCommonMain.getFevCentralInstanceMainFromCurrentThread().getFevIndeliBase().getDatabaseOperationLock().seizeForWriting();
      }
   
   @Override
   protected void releaseDatabaseOperationsLock()
      {
      // Releases the write side taken by seizeDatabaseOperationsLock; the two must stay paired.
      FevCommonMain.getFevCentralInstanceMainFromCurrentThread().getFevIndeliBase().getDatabaseOperationLock().releaseFromWriting();
      }
   
   @Override
   public int processRequestOnFormeverCentral(FevCentralInstanceSession centralInstanceSession)
      {
      // A list size is never negative, so the fatal check below only catches an empty batch.
      int numberCalendarForms = calendarDataEntryForms.size();
      
      if( numberCalendarForms <= 0 )
         Log.fatal("Expecting a positive number of calendar forms. Found: %d", numberCalendarForms);

      // get the base version for these items
      long calendarBaseVersion = FevCommonMain.getFevCentralInstanceMainFromCurrentThread().getFevIndeliBase().assignCalendarVersions(numberCalendarForms);
      
      // assign version numbers and then activate
      for( int calendarFormIndex = 0; calendarFormIndex < numberCalendarForms; calendarFormIndex++ )
         {
         // Form i gets the base version plus i, so a base of 500 and three forms give versions
         // 500, 501 and 502, one per slot reserved by assignCalendarVersions.
         FevDBState dbState = new FevDBState(10000, calendarBaseVersion + calendarFormIndex);
         calendarDataEntryForms.get(calendarFormIndex).setDBState(dbState);
         }
         
      // save the data
      FevIndeliCalendarTransaction calendarTransaction = new FevIndeliCalendarTransaction(centralInstanceSession);
      // Versions are set before this write so that the stored forms carry their new database
      // states.
      calendarTransaction.writeCalendarForms(calendarDataEntryForms);
      
      // add the new forms to the current version
      activateCalendarDataForms();
      
      // The calendar is rebuilt only after activation, so the three lists it is given already
      // contain the new forms.
      FevVersionedFormList fiscalYearVersionedList = FevCommonMain.getFevCentralInstanceMainFromCurrentThread().getFevIndeliBase().getVersionedDataFormLists().getVersionedFormList(FevFormAndFieldCharacteristics.CALENDAR_FISCAL_YEAR_FORM_TYPE);
      FevVersionedFormList accountingPeriodVersionedList = FevCommonMain.getFevCentralInstanceMainFromCurrentThread().getFevIndeliBase().getVersionedDataFormLists().getVersionedFormList(FevFormAndFieldCharacteristics.CALENDAR_ACCOUNTING_PERIOD_FORM_TYPE);
      FevVersionedFormList dayVersionedList = FevCommonMain.getFevCentralInstanceMainFromCurrentThread().getFevIndeliBase().getVersionedDataFormLists().getVersionedFormList(FevFormAndFieldCharacteristics.CALENDAR_DAY_FORM_TYPE);

      FevFiscalCalendar fiscalCalendar = new FevFiscalCalendar( fiscalYearVersionedList, accountingPeriodVersionedList, dayVersionedList);
      fiscalCalendar.initialize();
      // The new calendar is installed before its naming-convention flag is set up.
      FevCommonMain.getFevCentralInstanceMainFromCurrentThread().setFiscalCalendar(fiscalCalendar);
      
      fiscalCalendar.setUpFiscalYearNamingConventionFlag();
      
      return OK;
      }

   
   private void activateCalendarDataForms()
      {
      for( FevCalendarDataEntryForm calendarDataContainer : calendarDataEntryForms )
         {
         activateCalendarDataForm(calendarDataContainer);
         }
      }
   

   /**
    * Chooses the versioned list by the form's own type, so fiscal-year, accounting-period and day
    * forms each go to their own list. What is added is a data container built from the form, not
    * the form itself.
    */
   private void activateCalendarDataForm(FevCalendarDataEntryForm calendarDataEntryForm)
      {
      FevVersionedFormList versionedList = FevCommonMain.getFevCentralInstanceMainFromCurrentThread().getFevIndeliBase().getVersionedDataFormLists().getVersionedFormList(calendarDataEntryForm.getFormType());
      versionedList.addFormImmediately(calendarDataEntryForm.createDataContainer());
      }
   
   @Override
   public void processReply(FevLocalSessionForCentralService localSession)
      {
      // method intentionally empty
      }

   @Override
   public String toString()
      {
      return "Add Calendar Forms Request";
      }

   @Override
   protected void writeRequestData(FevOutputStream out) throws FevStreamException
      {
      // Writes the count first so that readRequestData knows how many forms follow.
      out.writeInt(calendarDataEntryForms.size());
      for( FevCalendarDataEntryForm calendarDataContainer : calendarDataEntryForms )
         calendarDataContainer.write(out);
      }

   @Override
   public void readRequestData(FevInputStream in) throws FevStreamException
      {
      // Replaces any earlier list, so the request holds only the forms read from this stream.
      calendarDataEntryForms = new ArrayList<FevCalendarDataEntryForm>();
      
      int numberDataForms = in.readInt();
      for( int i = 0; i < numberDataForms; i++ )
         {
         // A static factory rebuilds each form from the stream, reading them in the order
         // writeRequestData wrote them.
         FevCalendarDataEntryForm calendarDataContainer = FevCalendarDataEntryForm.constructFevCalendarDataEntryFormFromInputStream(in);
         calendarDataEntryForms.add(calendarDataContainer);
         }
      }

   @Override
   protected void writeReplyData(FevOutputStream out) throws FevStreamException
      {
      // empty method intentional
      }

   @Override
   protected void readReplyData(FevInputStream in) throws FevStreamException
      {
      // empty method intentional
      }
   }
