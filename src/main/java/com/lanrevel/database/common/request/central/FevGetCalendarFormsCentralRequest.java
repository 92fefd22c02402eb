/*
 * Requests every calendar form (fiscal years, accounting periods and days) from the central
 * instance and carries them back to the local side. On the central side
 * processRequestOnFormeverCentral fills three lists from the versioned form lists, taking each
 * container's top form at the ETERNITY state. writeReplyData then streams each list as a count
 * followed by form and state pairs, and readReplyData rebuilds the lists in the same order.
 * getCalendarLists exposes the three lists to the caller once the reply has been read.
 */
package com.lanrevel.database.common.request.central;

import com.lanrevel.database.central.indelibase.FevIndeliBase;
import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.database.versionedlists.FevVersionListable;
import com.lanrevel.database.versionedlists.FevVersionedFormList;
import com.lanrevel.fev.fevforms.FevCalendarDataEntryForm;
import com.lanrevel.fev.fevforms.FevDataContainer;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;

import java.util.ArrayList;
import java.util.Iterator;

public class FevGetCalendarFormsCentralRequest extends FevCentralRequest {

	/**
	 * Sent with the request. It is not consulted when the lists are built, which always use
	 * ETERNITY.
	 */
	private FevDBState dbState;
	/**
	 * The three lists stay null until processRequestOnFormeverCentral or readReplyData creates
	 * them. Until then getCalendarLists returns a list holding three nulls.
	 */
	private ArrayList <FevCalendarDataEntryForm> fiscalYears;
	private ArrayList <FevCalendarDataEntryForm> accountingPeriods;
	private ArrayList <FevCalendarDataEntryForm> days;

	public FevGetCalendarFormsCentralRequest() {
		// Each request class sets its own handle in the no-argument constructor. The other
		// constructor chains here, so both paths get the same handle.
		requestHandle = 7;
	}

	public FevGetCalendarFormsCentralRequest(FevDBState fevDBState) {
		this();
		this.dbState = fevDBState;
	}

	// Required implemented methods //
	
	@Override
	public int processRequestOnFormeverCentral(FevCentralInstanceSession centralInstanceSession) {
		// Fresh lists are created on every call, so processing the same request twice does not add
		// duplicate forms.
		fiscalYears = new ArrayList<FevCalendarDataEntryForm>();
		accountingPeriods = new ArrayList<FevCalendarDataEntryForm>();
		days = new ArrayList<FevCalendarDataEntryForm>();

		FevIndeliBase fevIndeliBase = FevCommonMain.getFevCentralInstanceMainFromCurrentThread().getFevIndeliBase();
		FevVersionedFormList fiscalYearVersionedFormList =
			fevIndeliBase.getVersionedDataFormLists().getVersionedFormList(FevFormAndFieldCharacteristics.CALENDAR_FISCAL_YEAR_FORM_TYPE);
		FevVersionedFormList accountingPeriodVersionedFormList =
			fevIndeliBase.getVersionedDataFormLists().getVersionedFormList(FevFormAndFieldCharacteristics.CALENDAR_ACCOUNTING_PERIOD_FORM_TYPE);
		FevVersionedFormList dayVersionedFormList =
			fevIndeliBase.getVersionedDataFormLists().getVersionedFormList(FevFormAndFieldCharacteristics.CALENDAR_DAY_FORM_TYPE);

		Iterator <FevVersionListable> iterator = fiscalYearVersionedFormList.fullIterator();

		// Get all elements of the fiscal year list in ETERNITY
		while (iterator.hasNext()) {
			// Each element of the full iterator is cast to FevDataContainer. An element of another
			// type would throw ClassCastException and stop the request.
			FevDataContainer dataContainer = (FevDataContainer)iterator.next();
			// The ETERNITY state is used for every calendar form, so each result is the top form
			// for that state and not for any particular period.
			FevCalendarDataEntryForm fiscalYearForm =
				(FevCalendarDataEntryForm)dataContainer.getDataEntryTopForm(FevDBState.ETERNITY);
			fiscalYears.add(fiscalYearForm);
		}

		iterator = accountingPeriodVersionedFormList.fullIterator();
		while (iterator.hasNext()) {
			FevDataContainer dataContainer = (FevDataContainer)iterator.next();
			FevCalendarDataEntryForm accountingPeriodForm =
				(FevCalendarDataEntryForm)dataContainer.getDataEntryTopForm(FevDBState.ETERNITY);
			accountingPeriods.add(accountingPeriodForm);
		}

		iterator = dayVersionedFormList.fullIterator();
		while (iterator.hasNext()) {
			FevDataContainer dataContainer = (FevDataContainer)iterator.next();
			FevCalendarDataEntryForm dayForm =
				(FevCalendarDataEntryForm)dataContainer.getDataEntryTopForm(FevDBState.ETERNITY);
			days.add(dayForm);
		}

		return OK;
	}

	@Override
	public void processReply(FevLocalSessionForCentralService localSession) {
		// Do nothing
	}

	/**
	 * Returns a container of Calendar elements in sets of lists based on
	 * their type.
	 * @return Array list including the array list of Fiscal years, Accounting
	 * Periods and Days in that order.
	 */
	public ArrayList<ArrayList<FevCalendarDataEntryForm>> getCalendarLists() {
		ArrayList<ArrayList<FevCalendarDataEntryForm>> calendarLists = new ArrayList<ArrayList<FevCalendarDataEntryForm>>();
		calendarLists.add(fiscalYears);
		calendarLists.add(accountingPeriods);
		calendarLists.add(days);

		return calendarLists;
	}

	// Required implemented methods //

	@Override
	protected void writeRequestData(FevOutputStream out) throws FevStreamException {
		dbState.write(out);
	}

	@Override
	public void readRequestData(FevInputStream in)	throws FevStreamException {
		dbState = new FevDBState(in);
	}

	@Override
	protected void writeReplyData(FevOutputStream out) throws FevStreamException {
		// The reply layout is: fiscal year count, then fiscal year pairs, then the accounting
		// period count and pairs, then the day count and pairs. readReplyData depends on exactly
		// this order.
		out.writeInt(fiscalYears.size());
		for (FevCalendarDataEntryForm fiscalYear : fiscalYears) {
			fiscalYear.write(out);
			// Each form's state is written straight after the form so that the reader can attach
			// it with setDBState. Swapping these two writes would corrupt every following read.
			fiscalYear.getDBState().write(out);
		}

		out.writeInt(accountingPeriods.size());
		for (FevCalendarDataEntryForm accountingPeriod : accountingPeriods) {
			accountingPeriod.write(out);
			accountingPeriod.getDBState().write(out);
		}

		out.writeInt(days.size());
		for (FevCalendarDataEntryForm day : days) {
			day.write(out);
			day.getDBState().write(out);
		}
	}

	@Override
	protected void readReplyData(FevInputStream in)	throws FevStreamException {
		int numberFiscalYears = in.readInt();
		fiscalYears = new ArrayList<FevCalendarDataEntryForm>();
		for (int i=0; i<numberFiscalYears; i++) {
			// Each form is read first and its state second, mirroring writeReplyData. A count of
			// zero leaves an empty list rather than null.
			FevCalendarDataEntryForm fiscalYear = FevCalendarDataEntryForm.constructFevCalendarDataEntryFormFromInputStream(in);
			FevDBState fiscalYearDBState = FevDBState.constructDBStateFromInputStream(in);
			fiscalYear.setDBState(fiscalYearDBState);
			fiscalYears.add(fiscalYear);
		}

		int numberAccountingPeriods = in.readInt();
		accountingPeriods = new ArrayList<FevCalendarDataEntryForm>();
		for (int i=0; i<numberAccountingPeriods; i++) {
			FevCalendarDataEntryForm accountingPeriod = FevCalendarDataEntryForm.constructFevCalendarDataEntryFormFromInputStream(in);
			FevDBState accountingPeriodDBState = FevDBState.constructDBStateFromInputStream(in);
			accountingPeriod.setDBState(accountingPeriodDBState);
			accountingPeriods.add(accountingPeriod);
		}

		int numberDays = in.readInt();
		days = new ArrayList<FevCalendarDataEntryForm>();
		for (int i=0; i<numberDays; i++) {
			FevCalendarDataEntryForm day = FevCalendarDataEntryForm.constructFevCalendarDataEntryFormFromInputStream(in);
			FevDBState dayDBState = FevDBState.constructDBStateFromInputStream(in);
			day.setDBState(dayDBState);
			days.add(day);
		}
	}

	@Override
	public String toString() {
		return "Get Calendar Forms Request";
	}
}
