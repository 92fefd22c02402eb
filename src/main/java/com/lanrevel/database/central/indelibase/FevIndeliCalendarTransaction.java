package com.lanrevel.database.central.indelibase;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fev.fevforms.FevCalendarDataEntryForm;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * Class for writing calendar forms.
 */
public class FevIndeliCalendarTransaction extends FevIndeliTransaction {

  /**
   * Create a Formever calendar transaction for a Formever Central session.
   *
   * @param centralInstanceSession the authority session
   */
  public FevIndeliCalendarTransaction(FevCentralInstanceSession centralInstanceSession) {

    // Call the super class construct
    super(centralInstanceSession);

    // Guide it to the necessary store
    indeliPersistenceTransaction = indeliBase.getCalendarDBIndeliPersistenceTransaction();

  } // constructor

  /**
   * Write calendar data forms to calendar form store.
   *
   * @param calendarDataEntryForms the calendar data entry forms
   */
  public void writeCalendarForms(ArrayList<FevCalendarDataEntryForm> calendarDataEntryForms) {

    boolean normalTermination = true;
    Throwable problem = null;

    // begin is outside the try, so a failure in begin is neither committed nor rolled back here.
    // Any Error or Exception leads to rollBack and is logged, not rethrown. An empty list still
    // commits.
    begin();
    try {
      addDataCalendarFormsToCalendarTransaction(calendarDataEntryForms);
    } catch (Error e) {
      normalTermination = false;
      problem = e;
    } catch (Exception e) {
      problem = e;
      normalTermination = false;
    } finally {
      if (normalTermination) {
        commit();
      } else {
        rollBack();
        Log.fatal("Problem in writing a calendar data form to the Indelibase. %s",
          problem);
      } // if / else
    } // try / catch / finally

  } // public void writeCalendarForms(ArrayList<FevCalendarDataEntryForm> calendarDataEntryForms)

  /**
   * Add data calendar forms to transaction.
   *
   * @param calendarDataEntryForms the calendar data entry forms
   */
  private void addDataCalendarFormsToCalendarTransaction(ArrayList<FevCalendarDataEntryForm> calendarDataEntryForms) {

    for (FevCalendarDataEntryForm calendarDataEntryForm: calendarDataEntryForms) {
      addCalendarDataFormToCalendarTransaction(calendarDataEntryForm);
    } // for

  } // private void addDataCalendarFormsToCalendarTransaction(ArrayList<FevCalendarDataEntryForm> calendarDataEntryForms)

  /**
   * Add a calendar data form to the calendar transaction, so that it will be committed
   * to the calendar forms persistence instead of the data forms persistence.
   *
   * @param calendarDataEntryForm the calendar data entry form
   */
  private void addCalendarDataFormToCalendarTransaction(FevCalendarDataEntryForm calendarDataEntryForm) {
    FevDBState dbState = calendarDataEntryForm.getDBState();

    // getNewRecord already adds the record to the transaction, so the fields set below are what
    // gets committed. A form without a master form throws below and rolls back the whole batch.
    FevIndeliRecord indeliRecord = indeliPersistenceTransaction.getNewRecord();
    indeliRecord.setFormType(calendarDataEntryForm.getFormType());
    indeliRecord.setFevFormCode(calendarDataEntryForm.getFormCode());
    indeliRecord.setRecordCombinedState(dbState.getCombinedState());
    indeliRecord.setMasterFormCombinedState(calendarDataEntryForm.getMasterForm().getDBState().getCombinedState());
    indeliRecord.setFevData(calendarDataEntryForm.getSerializedData());
    indeliRecord.setFlags(calendarDataEntryForm.getFlags());
    // The record is stamped with the time it is written, not a time taken from the form, and
    // authored by the session's director number.
    indeliRecord.setRecordDateTime(new FevTimestamp().getTime());
    indeliRecord.setRecordAuthor(getCentralInstanceSession().getDirectorNumber());

  } // private void addCalendarDataFormToCalendarTransaction

} // class FevIndeliCalendarTransaction
