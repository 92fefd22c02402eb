package com.lanrevel.fev.fevcalendar;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.versionedlists.FevVersionedFormList;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevatomic.FevDateField;
import com.lanrevel.fev.fevatomic.fevchoice.FevChoice;
import com.lanrevel.fev.fevatomic.fevcode.FevFiscalYearNumber;
import com.lanrevel.fev.fevatomic.fevcode.FevPeriodNumber;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fev.fevforms.FevCalendarDataEntryForm;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.fevlist.FevFormStack;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.localization.FevSpecializedFormeverDictionary;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevDateTimeFormat;
import com.lanrevel.text.FevString;
import com.lanrevel.util.FevArray;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A fiscal calendar. It is built from the fiscal year, accounting period and day lists and,
 * once initialized, gives information about the fiscal years, periods and days.
 */

public class FevFiscalCalendar extends FevObject {

	final static public int CALENDAR_VIRTUAL_PERIOD = 10000;
	
	/** Maximum allowed size for the name on a fiscal calendar period name */
	public final static int CALENDAR_PERIOD_NAME_MAXIMUM_LENGTH = 8;
	
	/** Maximum allowed size for the name of a fiscal year */
	public final static int CALENDAR_FISCAL_YEAR_NAME_MAXIMUM_LENGTH = 8;	
	
	/** Maximum number of normal accounting period in fiscal year */
	public final static int CALENDAR_MAX_ACTUAL_PERIODS_IN_FISCAL_YEAR = 18;	

	/** Maximum number of periods of all kinds in a fiscal year. */
	public final static int CALENDAR_MAX_PERIODS_IN_FISCAL_YEAR = 20;	
	
	/** Default prefix for Year Start Period names (YSP). */
	public static final FevString CALENDAR_YSP_PERIOD_PREFIX = new FevString("YSP");
	
	/** Default prefix for Year End Period names (YEP). */
	public static final FevString CALENDAR_YEP_PERIOD_PREFIX = new FevString("YEP");

	/**
	 * 60 × 60 × 1000 = 3,600,000. The L suffix keeps the product in long arithmetic.
	 */
	public static final long MILLISECONDS_PER_HOUR = 60L*60*1000;
	/**
	 * 24 × 3,600,000 = 86,400,000.
	 */
	public static final long MILLISECONDS_PER_DAY = 24L*MILLISECONDS_PER_HOUR;
	
	/**
	 * How many days in the calendar. This is not set until the calendar has been
	 * initialized.
	 */
	private int numberDaysInCalendar = 0;

	/**
	 * Index of the last fiscal year. Set in the initialize method; -1 until then.
	 */
	private int indexOfLastFiscalYear = -1;
	
	/**
	 * Index of the last period. Set in the initialize method; -1 until then.
	 */
	private int indexOfLastPeriod = -1;
	
	/**
	 * Normally the fiscal year is named the year that ends in that fiscal year.
	 * In practice however, fiscal years can be named after the beginning of the year.
	 * 
	 * Set to true if the fiscal year is named after the last day in the fiscal year.
	 */
	private boolean fiscalYearNamedAfterLastPeriod = true;	

	/*
	 * FISCAL YEARS
	 * ============
	 * The fiscal year stack from which the fiscal year forms and lookup tables are built.
	 */
	private FevFormStack fiscalYearList;
	
	/** A linearized list of all fiscal year forms 
	 * This is used to convert int to form.
	 */
	private ArrayList<FevCalendarDataEntryForm> fiscalYearForms = new ArrayList<FevCalendarDataEntryForm>();

	/** A list of references to the fiscal year forms. */
	private ArrayList<FevFiscalYearRef> fiscalYearRefs = new ArrayList<FevFiscalYearRef>();	
		
	/** Name of a fiscal year looked up by its form index. */
    private HashMap<Integer,FevString> fiscalYearNamesFromFiscalYearIndexLookup = new HashMap<Integer,FevString>();

    
	/** Name of a fiscal year from a fiscal year reference */
    private HashMap<FevFiscalYearRef, FevString> fiscalYearNamesLookup = new HashMap<FevFiscalYearRef, FevString>();	

    /** Index of first period in fiscal year. */
    private HashMap<FevFiscalYearRef, Integer> fiscalYearFirstPeriodIndexLookup = new HashMap<FevFiscalYearRef, Integer>();
    
    /** Index of last period in fiscal year. */
    private HashMap<FevFiscalYearRef, Integer> fiscalYearLastPeriodIndexLookup = new HashMap<FevFiscalYearRef, Integer>();    
	
	/*
	 * ACCOUNING PERIODS
	 * =================
	 * The accounting period stack from which the period forms and lookup tables are built.
	 */	
	private FevFormStack accountingPeriodList;
		
	/** A linearized list of all period forms sorted in increasing order of:
	 * 		period reference hashcode.
	 * 
	 *  The index of the period in this list can be used as a period index.
	 */
	private ArrayList<FevCalendarDataEntryForm> accountingPeriodForms = new ArrayList<FevCalendarDataEntryForm>();
	
	/** The name of an accounting period looked up by reference. */
    private HashMap<FevAccountingPeriodRef, FevString> accountingPeriodNamesLookup = new HashMap<FevAccountingPeriodRef, FevString>();
    
    /** The name of an accounting period looked up by its form index. */
    private HashMap<Integer,FevString> accountingPeriodNamesFromPeriodIndexLookup = new HashMap<Integer,FevString>();
	
	/** An accounting period reference looked up by name. */
    private HashMap<FevString, FevAccountingPeriodRef> accountingPeriodRefsLookup = new HashMap<FevString, FevAccountingPeriodRef>();    

    /** Accounting period reference's look up corresponding indexin linear list of periods */
    private HashMap<FevAccountingPeriodRef,Integer> accountingPeriodPeriodIndexLookup = new HashMap<FevAccountingPeriodRef, Integer>();
    
    /**
	 * Lookup table used to convert the fiscal year index into a linear array of period forms.
     */
    private FevArray< ArrayList<FevCalendarDataEntryForm> > accountingPeriodLookupFromFiscalYearIndex = new FevArray< ArrayList<FevCalendarDataEntryForm> >();
	
    /**
	 * Lookup table used to convert the fiscal year index into a linear array of period references.
     */
	private FevArray< ArrayList<FevAccountingPeriodRef> > accountingPeriodRefLookupFromFiscalYearIndex = new FevArray< ArrayList<FevAccountingPeriodRef> >();
    
	
	/*
	 * DAYS
	 * ====
	 * The day stack from which the day forms and lookup tables are built.
	 */	
	private FevFormStack dayList;
	
	/**
	 * List of all day forms, in date order.
	 */
	private ArrayList<FevCalendarDataEntryForm> dayForms = new ArrayList<FevCalendarDataEntryForm>();
	
	/** Lookup an array list of days by int index which represents the period index */
	private ArrayList< ArrayList<FevCalendarDataEntryForm> > dayLookupFromPeriodIndex = new ArrayList< ArrayList<FevCalendarDataEntryForm>  >();
	
	/** Lookup of day form from FevDate */
	private HashMap<FevDate, FevCalendarDataEntryForm> dayLookupFromDate = new HashMap<FevDate, FevCalendarDataEntryForm>();
	
	/**  Script used by the message manager */
	private static final String MESSAGE_SCRIPT =
		  "^layout:FiscalCalendarMessages^"
		 +"^view:messages^"
		 +"^message:FiscalCalendarPeriodName:ADMIN MODE^"
		 
		 +"^message:periodYearUniquifiers:abcdefghijklmnopqrstuvwxyz^"
		 
		 +"^message:fiscalYearPrefix:FY^"
				
		 +"^/view^"
		 +"^/layout^";

	/**
	 * The constructor used to create the calendar from the versioned lists.
	 * @param fiscalYearVersionedList the versioned list of fiscal calendar years.
	 * @param accountingPeriodVersionedList the versioned list of fiscal calendar accountings periods.
	 * @param dayVersionedList the versioned list of fiscal calendar days.
	 */
	public FevFiscalCalendar(FevVersionedFormList fiscalYearVersionedList, FevVersionedFormList accountingPeriodVersionedList, FevVersionedFormList dayVersionedList) {
		super();
		
		// Each versioned list is reduced to its form stack at FevDBState.getETERNITY(). Nothing is
		// checked until initialize runs.
		this.fiscalYearList = fiscalYearVersionedList.getFormStack(FevDBState.getETERNITY(), false);
		this.accountingPeriodList = accountingPeriodVersionedList.getFormStack(FevDBState.getETERNITY(), false);
		this.dayList = dayVersionedList.getFormStack(FevDBState.getETERNITY(), false);
				
	}

	/**
	 * The constructor used to create the calendar. This method is useful if you need to
	 * process to simply pass in directly the lists instead of the versioned lists.
	 * @param fiscalYearList the fiscal calendar years.
	 * @param accountingPeriodList the fiscal calendar accountings periods.
	 * @param dayList the fiscal calendar days.
	 */
	public FevFiscalCalendar(FevFormStack fiscalYearList, FevFormStack accountingPeriodList, FevFormStack dayList) {
		super();
		
		// The stacks are kept as given. initialize must run before the lookup methods return data.
		this.fiscalYearList = fiscalYearList;
		this.accountingPeriodList = accountingPeriodList;
		this.dayList = dayList;
				
	}	

	/**
	 * Call when you wish to set up the calendar.
	 * Checks the order of the fiscal year, period and day forms and then builds the lookup
	 * tables for fiscal years, periods and days.
	 */
	public void initialize() {
		int periodIndex;
		int fiscalYearIndex;

		// This must run first. It checks the order of years, periods and days, drops superseded
		// period versions, and refills the three linear form lists that the loops below walk.
		setUpFormLists();

		/*
		 * Create the period, year lookup tables. Also create the day lookup table which is filled up
		 * with a sublist for each period filled in the next step.
		 */
		periodIndex = -1;
		int savedHashCode = -1;
		for(FevCalendarDataEntryForm accountingPeriodForm : accountingPeriodForms) {
			
			periodIndex++;

			FevFiscalYearRef fiscalYearRef = (FevFiscalYearRef) accountingPeriodForm.getRawFieldFromForm(FevFormAndFieldCharacteristics.CALENDAR_AP_FISCAL_YEAR);
			fiscalYearIndex = fiscalYearRef.getFiscalYearIndex();
			FevPeriodNumber periodNumber = (FevPeriodNumber) accountingPeriodForm.getRawFieldFromForm(FevFormAndFieldCharacteristics.CALENDAR_AP_PERIOD_NUMBER);
			int periodIndexInFiscalYear = periodNumber.getPeriodIndexInFiscalYear();
			
			FevAccountingPeriodRef periodRef = new FevAccountingPeriodRef(null,fiscalYearIndex,periodIndexInFiscalYear);
			
			int hashCode = periodRef.hashCode();
			// Rule: the linear period order must match strictly increasing FevAccountingPeriodRef
			// hash codes, as the field comment on accountingPeriodForms states. The saved value
			// starts at -1, so any first period with a hash of 0 or more passes. Equal hash codes
			// are rejected as well as descending ones.
			if (savedHashCode >= hashCode ) {
				Log.fatal("Period order in list doesn't agree with hashcode order");
			}
			savedHashCode = hashCode;
			
			FevDescription periodNameDescriptionField = (FevDescription) accountingPeriodForm.getRawFieldFromForm(FevFormAndFieldCharacteristics.CALENDAR_AP_PERIOD_NAME);
			FevString periodName = periodNameDescriptionField.getInternalStringValue();
			
			accountingPeriodNamesLookup.put(periodRef, periodName);
			accountingPeriodNamesFromPeriodIndexLookup.put(periodIndex,periodName);
			// Period names act as keys here. If two periods share a name, the later one replaces
			// the earlier. getPeriodRefByPeriodIndex goes from index to name to reference, so it
			// then returns the later period for both indices.
			accountingPeriodRefsLookup.put(periodName, periodRef);
			accountingPeriodPeriodIndexLookup.put(periodRef, periodIndex);
			
			// Periods arrive grouped by fiscal year, starting at 0, as checked in setUpFormLists.
			// An index at or past the size is therefore a fiscal year seen for the first time. Its
			// sublist is created once and then appended to.
			if (fiscalYearIndex >= accountingPeriodLookupFromFiscalYearIndex.size()) {
				accountingPeriodLookupFromFiscalYearIndex.set(fiscalYearIndex, new ArrayList<FevCalendarDataEntryForm>());
			}
			ArrayList<FevCalendarDataEntryForm> fiscalYearPeriods = accountingPeriodLookupFromFiscalYearIndex.get(fiscalYearIndex);
			fiscalYearPeriods.add(accountingPeriodForm);
			
			if (fiscalYearIndex >= accountingPeriodRefLookupFromFiscalYearIndex.size()) {
				accountingPeriodRefLookupFromFiscalYearIndex.set(fiscalYearIndex, new ArrayList<FevAccountingPeriodRef>());
			}
			ArrayList<FevAccountingPeriodRef> fiscalYearPeriodRefs = accountingPeriodRefLookupFromFiscalYearIndex.get(fiscalYearIndex);
			fiscalYearPeriodRefs.add(periodRef);
			
			// One empty day list per period keeps dayLookupFromPeriodIndex aligned with
			// periodIndex. The day loop below fills these lists.
			dayLookupFromPeriodIndex.add(new ArrayList<FevCalendarDataEntryForm>());
			
			FevString periodIndexString = new FevString(periodIndex);
			new FevString(" finished period ").concat(periodIndexString);

		}
		// -1 when there are no periods, the same as the field's initial value.
		indexOfLastPeriod = periodIndex;
		
		
		fiscalYearIndex = -1;
		for(FevForm fiscalYearForm : fiscalYearForms) {
			
			fiscalYearIndex++;
						
			FevFiscalYearNumber fiscalYearNumber = (FevFiscalYearNumber) fiscalYearForm.getRawFieldFromForm(FevFormAndFieldCharacteristics.CALENDAR_FY_NUMBER);
			int fiscalYearIndexFromNumber = fiscalYearNumber.getFiscalYearIndex();
			if (fiscalYearIndex != fiscalYearIndexFromNumber) {
				Log.fatal("The index of the fiscal year form (%d) disagrees with the number on the form(%d)",fiscalYearIndex,fiscalYearIndexFromNumber);
			}
			
			FevFiscalYearRef fiscalYearRef = new FevFiscalYearRef(null,fiscalYearIndexFromNumber);
			
			FevDescription fiscalYearNameDescription = (FevDescription) fiscalYearForm.getRawFieldFromForm(FevFormAndFieldCharacteristics.CALENDAR_FY_NAME);			
			FevString fiscalYearName = fiscalYearNameDescription.getInternalStringValue();
			
			// This must run after the period loop, which fills the lookups these helpers read.
			// Every fiscal year needs a period numbered 0. Otherwise the map returns null, and
			// unboxing it to int throws NullPointerException.
			int firstPeriodIndexForFiscalYear = getPeriodIndexOfFirstPeriodInFiscalYear(fiscalYearIndex);
			int lastPeriodIndexForFiscalYear = getPeriodIndexOfLastPeriodInFiscalYear(fiscalYearIndex);
			
			fiscalYearRefs.add(fiscalYearRef);
			
			fiscalYearNamesFromFiscalYearIndexLookup.put(fiscalYearIndex,fiscalYearName);
			fiscalYearNamesLookup.put(fiscalYearRef, fiscalYearName);
			fiscalYearFirstPeriodIndexLookup.put(fiscalYearRef,firstPeriodIndexForFiscalYear);
			fiscalYearLastPeriodIndexLookup.put(fiscalYearRef,lastPeriodIndexForFiscalYear);
			
			FevString fiscalYearIndexString = new FevString(fiscalYearIndex);
			new FevString(" finished fiscal year ").concat(fiscalYearIndexString);
		}		
		// -1 when there are no fiscal year forms.
		indexOfLastFiscalYear = fiscalYearIndex;
		
		int dayIndex = -1;
		for(FevCalendarDataEntryForm dayForm : dayForms) {
			
			dayIndex++;

			FevAccountingPeriodRef periodRef = (FevAccountingPeriodRef) dayForm.getRawFieldFromForm(FevFormAndFieldCharacteristics.CALENDAR_DAY_ACCOUNTING_PERIOD);
			
			FevDateField dateField = (FevDateField) dayForm.getRawFieldFromForm(FevFormAndFieldCharacteristics.CALENDAR_DAY_DATE);
			FevDate dayDate = dateField.getFevDate();
			dayLookupFromDate.put(dayDate, dayForm);
			
			// The day's period reference must match a period loaded above. An unknown reference
			// makes the map return null, and unboxing it throws NullPointerException.
			int periodIndexOfDay = accountingPeriodPeriodIndexLookup.get(periodRef);
			ArrayList<FevCalendarDataEntryForm> periodDays = dayLookupFromPeriodIndex.get(periodIndexOfDay);
			if (periodDays == null) {
				Log.fatal("Cannot find list of days for day: %d in period: %d", dayIndex, periodIndexOfDay);
			}
			periodDays.add(dayForm);
						
		}
		// 0 when there are no days, which leaves isStarted false.
		numberDaysInCalendar = dayIndex+1;		
	
	}
	
	/** For determining if the fiscal year is named after the first or last period in the year
	 * 
	 * Compares the year of the first day in the calendar and the year of the first day of the last
	 * operational period of the first fiscal year against the name of the first fiscal year.
	 * */	
	public void setUpFiscalYearNamingConventionFlag() {			
		//	Year digits of the first day.		
		FevDate firstDay = this.getFevDateFromDayIndex(1, 0);
		// Period index 1, not 0. Days start at period 1 of each fiscal year, and setUpFormLists
		// rejects anything else, so period index 0 holds no days. The first day of the calendar is
		// therefore day 0 of period index 1.
		FevString yearDigitsOfFirstDay = firstDay.getYY();
		
		//	Year digits taken from the name of the first fiscal year.
		FevCalendarDataEntryForm fiscalYearForm = fiscalYearForms.get(0);
		FevDescription fiscalYearName = (FevDescription) fiscalYearForm.getFieldFromForm(FevFormAndFieldCharacteristics.CALENDAR_FY_NAME);
		// Drops the first two characters of the first fiscal year's name. This assumes the name
		// carries a two-character prefix, as the default "FY" prefix in MESSAGE_SCRIPT does; what
		// remains is compared with the two-digit years below.
		FevString yearDigitsOfFirstFiscalYear = fiscalYearName.getInternalStringValue().substring(2);
		
		// Compute the year on the last operational period of the first fiscal year
		FevFiscalYearRef fiscalYearRefOfFirstFiscalYear = getFiscalYearRefFromPeriodIndex(0);
		int periodIndexOfLastPeriodInFirstFiscalYear = this.getLastPeriodIndexForFiscalYear(fiscalYearRefOfFirstFiscalYear);
		
		FevAccountingPeriodRef periodRefOfLastPeriodInFiscalYear = getPeriodRefByPeriodIndex(periodIndexOfLastPeriodInFirstFiscalYear);
		// The last period of the fiscal year is treated as one with no days of its own. The period
		// before it is the last one whose first day is a stored date.
		FevAccountingPeriodRef periodRefOfLastOperationalPeriodInFiscalYear = periodRefOfLastPeriodInFiscalYear.getPreviousPeriod();
		FevDate dateOfFirstDayOfLastPeriodInFiscalYear = getDateOfFirstDayInPeriod(periodRefOfLastOperationalPeriodInFiscalYear);
		FevString yearDigitsOfLastDay = dateOfFirstDayOfLastPeriodInFiscalYear.getYY();
		
		// When both dates fall in the same year, the name cannot tell the two conventions apart.
		// The flag then keeps its current value, which is true unless it was set otherwise.
		if (!yearDigitsOfFirstDay.equals(yearDigitsOfLastDay)) {
			//	They do not agree so they must each agree with one and not both.
			//	If the default fiscal year name matches the first day then the
			//	fiscal years are named after the first period.
			fiscalYearNamedAfterLastPeriod = yearDigitsOfLastDay.equals(yearDigitsOfFirstFiscalYear);			
		}
	}
	
	/**
	 * Used by the initialize method to make sure the fiscal calendar forms are not corrupted.
	 * If things are fine they create the various form lists.
	 */
	private void setUpFormLists() {
		/*
		 * FISCAL YEAR FORMS
		 * -----------------
		 */

		Iterator<FevCalendarDataEntryForm> fiscalYearDataFormRefIterator = fiscalYearList.getCalendarDatEntryFormIterator();
		fiscalYearForms = new ArrayList<FevCalendarDataEntryForm>();
		
		int fiscalYearIndex = -1;
		while (fiscalYearDataFormRefIterator.hasNext()) {
			
			FevCalendarDataEntryForm fiscalYearForm = fiscalYearDataFormRefIterator.next();
			
			FevFiscalYearNumber fiscalYearNumber = (FevFiscalYearNumber) fiscalYearForm.getRawFieldFromForm(FevFormAndFieldCharacteristics.CALENDAR_FY_NUMBER);
			int fiscalYearIndexFromNumber = fiscalYearNumber.getFiscalYearIndex();
			// Fiscal year numbers must run 0, 1, 2 and so on, with no gaps or repeats. A year's
			// position in fiscalYearForms then equals its index.
			if (fiscalYearIndexFromNumber != (fiscalYearIndex + 1) ) {
				Log.fatal("Fiscal year indices are out of order. %d follows %d", fiscalYearIndexFromNumber, fiscalYearIndex);
			}
			
			fiscalYearForms.add(fiscalYearForm);
			
			fiscalYearIndex++;
		}		
		
		/*
		 * ACCOUNTING PERIOD FORMS
		 * -----------------------
		 */
		
		Iterator<FevCalendarDataEntryForm> accountingPeriodDataFormRefIterator = accountingPeriodList.getCalendarDatEntryFormIterator();
		accountingPeriodForms = new ArrayList<FevCalendarDataEntryForm>();

		int periodIndexInFiscalYear = -1;
		int previousFiscalYearIndex = -1;
		while (accountingPeriodDataFormRefIterator.hasNext()) {
			FevCalendarDataEntryForm accountingPeriodForm = accountingPeriodDataFormRefIterator.next();
						
			FevFiscalYearRef fiscalYearRef = (FevFiscalYearRef) accountingPeriodForm.getRawFieldFromForm(FevFormAndFieldCharacteristics.CALENDAR_AP_FISCAL_YEAR);
			int fiscalYearIndexOfPeriod = fiscalYearRef.getFiscalYearIndex();
			FevPeriodNumber periodNumber = (FevPeriodNumber) accountingPeriodForm.getRawFieldFromForm(FevFormAndFieldCharacteristics.CALENDAR_AP_PERIOD_NUMBER);
			int periodIndexFromPeriodNumber = periodNumber.getPeriodIndexInFiscalYear();
			
			// A new fiscal year must directly follow the previous one and open with period number
			// 0.
			if (fiscalYearIndexOfPeriod != previousFiscalYearIndex) {
				if (fiscalYearIndexOfPeriod != (previousFiscalYearIndex+1) ) {
					Log.fatal("Fiscal year indices for periods are out of order. %d follows %d", fiscalYearIndexOfPeriod, previousFiscalYearIndex);					
				}
				if (periodIndexFromPeriodNumber != 0) {
					Log.fatal("The first period in fiscal year with index %d is not zero. It is %d", fiscalYearIndexOfPeriod, periodIndexFromPeriodNumber);
				}
				previousFiscalYearIndex = fiscalYearIndexOfPeriod;
				periodIndexInFiscalYear = 0;
			} else {
				// A repeated period number within a year is another version of the form just
				// added. Only the last added form is compared, so duplicates are detected only
				// when they are adjacent in the stack.
				if (periodIndexFromPeriodNumber == periodIndexInFiscalYear) {
					/*
					 * The same period appears more than once: keep the version with the later database state.
					 */
					FevCalendarDataEntryForm previousAccountingPeriodForm = accountingPeriodForms.get(accountingPeriodForms.size() - 1);
					// If the previous form has a strictly later state, it is kept and this one is
					// dropped. On a tie, the form seen later wins.
					if (previousAccountingPeriodForm.getDBState().compareTo(accountingPeriodForm.getDBState()) > 0) {
						continue;
					} else {						
						/*
						 * The new version is chosen instead of the old one. We need to remove it.
						 */
						accountingPeriodForms.remove(accountingPeriodForms.size() - 1);
						// Stepped back so that the increment below returns the counter to the same
						// period number while the replacement is added.
						periodIndexInFiscalYear--;
					}
				} else if (periodIndexFromPeriodNumber != (periodIndexInFiscalYear + 1) ) {
					Log.fatal("Period indices in fiscal year are out of order. %d follows %d", periodIndexFromPeriodNumber, periodIndexInFiscalYear);
				}

				periodIndexInFiscalYear++;
			}
			
			accountingPeriodForms.add(accountingPeriodForm);
		}				
		 
		/*
		 * DAY FORMS
		 * ---------
		 */
				
		Iterator<FevCalendarDataEntryForm> dayDataFormRefIterator = dayList.getCalendarDatEntryFormIterator();
		dayForms = new ArrayList<FevCalendarDataEntryForm>();		
		
		boolean first = true;
		FevDate previousDate = null;
		int fiscalYearIndexOfDay;
		int previousFiscalYearIndexOfDay = -1;
		int accountPeriodIndexInFiscalYearOfDay;
		int previousAccountingPeriodIndexInFiscalYearOfDay = -1;
		while (dayDataFormRefIterator.hasNext()) {
			FevCalendarDataEntryForm dayForm = dayDataFormRefIterator.next();
					
			FevAccountingPeriodRef periodRef = (FevAccountingPeriodRef) dayForm.getRawFieldFromForm(FevFormAndFieldCharacteristics.CALENDAR_DAY_ACCOUNTING_PERIOD);
			fiscalYearIndexOfDay = periodRef.getFiscalYearIndex();
			accountPeriodIndexInFiscalYearOfDay = periodRef.getAccountingPeriodIndexInFiscalYear();
			
			FevDateField dateField = (FevDateField) dayForm.getRawFieldFromForm(FevFormAndFieldCharacteristics.CALENDAR_DAY_DATE);
			FevDate dayDate = dateField.getFevDate();
			
			
			if (fiscalYearIndexOfDay != previousFiscalYearIndexOfDay) {
				if (fiscalYearIndexOfDay != (previousFiscalYearIndexOfDay+1) ) {
					Log.fatal("Fiscal year indices for days are out of order. %d follows %d", fiscalYearIndexOfDay, previousFiscalYearIndexOfDay);					
				}
				// Days start at period 1 and never at 0, so period 0 of every year carries no
				// days.
				if (accountPeriodIndexInFiscalYearOfDay != 1) {
					Log.fatal("The first day in a new fiscal year should belong to period 1. Found: %d", accountPeriodIndexInFiscalYearOfDay);					
				}
				// This equals assigning fiscalYearIndexOfDay, because the check above requires it
				// to be exactly one more.
				previousFiscalYearIndexOfDay++;
				previousAccountingPeriodIndexInFiscalYearOfDay = 1;
			} else {
				// Within a year, a day may stay in the same period or move on by exactly one. No
				// period between the first and last day of a year can be empty, but periods after
				// the year's last day may have no days.
				if (accountPeriodIndexInFiscalYearOfDay != previousAccountingPeriodIndexInFiscalYearOfDay) {
					if (accountPeriodIndexInFiscalYearOfDay != (previousAccountingPeriodIndexInFiscalYearOfDay + 1)) {
						Log.fatal("Accounting period of days out of order. Date: %s.  %d follows %d", dayDate, accountPeriodIndexInFiscalYearOfDay, previousAccountingPeriodIndexInFiscalYearOfDay);
					}

					previousAccountingPeriodIndexInFiscalYearOfDay++;
				}
			}			
			
			// Dates must run with no gaps or repeats across the whole calendar, fiscal year
			// boundaries included. `first` keeps the null previousDate from being used on the
			// first day.
			if (!first && !dayDate.equals(previousDate.plus(1))) {
				Log.fatal("Days are out of order. %s follows %s", dayDate, previousDate);
			}
			first = false;
			previousDate = dayDate;
			
			dayForms.add(dayForm);

		}
	
	}	
	
	/** How many days in the calendar. 
	 */
	public int getNumberDaysInCalendar() { return this.numberDaysInCalendar; }
	
	/** How many fiscal years in the fiscal calendar. 
	 */
	public int getNumberFiscalYearsInCalendar() { return this.fiscalYearForms.size(); }
	
	/** The largest number of periods in any fiscal year of the calendar. */
	public int getMaximumPeriodsInFiscalYear() {
		int maxPeriodsInFiscalYear = 0;
		int fiscalYearIndex = -1;		
		for(fiscalYearIndex = 0; fiscalYearIndex < this.fiscalYearForms.size(); fiscalYearIndex++) {
			ArrayList<FevAccountingPeriodRef> accountingPeriodRefsForThisIndex = accountingPeriodRefLookupFromFiscalYearIndex.get(fiscalYearIndex);
			int periodsInFiscalYear = accountingPeriodRefsForThisIndex.size();
			maxPeriodsInFiscalYear = Math.max(periodsInFiscalYear, maxPeriodsInFiscalYear);
		}
		return maxPeriodsInFiscalYear;
	}
	
	/** Whether the calendar has been initialized with at least one day.
	 * @return true if the calendar contains days
	 */
	public boolean isStarted() { return numberDaysInCalendar > 0; }
	
	/** Whether the fiscal year is named after the last accounting period.
	 * @return true if the year is to be named after the end of the year, false otherwise.
	 */
	public boolean isFiscalYearNamedAfterLastPeriod() { return this.fiscalYearNamedAfterLastPeriod; }
	/** Set whether the fiscal year is named after the last accounting period.
	 * @param fiscalYearNamedAfterLastPeriod flag set to true if the fiscal year is named after the last
	 * accounting period.
	 */
	public void setFiscalYearNamedAfterLastPeriod(boolean fiscalYearNamedAfterLastPeriod) { this.fiscalYearNamedAfterLastPeriod = fiscalYearNamedAfterLastPeriod; }
	
	/** The index of the last period in the fiscal calendar.
	 * Returns -1 if no calendar has been started yet.
	 * @return the index of the last period in the fiscal calendar.
	 */
	public int getLastPeriodIndexInFiscalCalendar() {
		return indexOfLastPeriod;		
	}
	
	/** Number of periods in the fiscal calendar. */
	public int getNumberPeriodsInFiscalCalendar() {
		// 0 before initialize, because indexOfLastPeriod starts at -1.
		return this.indexOfLastPeriod + 1;
	}	
		
	/** The last period in the calendar (the last day of this period is the last day of entered data).
	 * @return the last period ref in calendar
	 */
	public FevAccountingPeriodRef getLastPeriodInCalendar() {
		return getPeriodRefByPeriodIndex(indexOfLastPeriod);
	}
	
	/** The day after the last period of the calendar.
	 * @return the day after the last period in the calendar, or null if the calendar is not started
	 */
	public FevDate getDateOfFirstDayAfterAllFiscalYears() {
		
		// The last period is looked up only once days exist. If the last period is a year end
		// period, its date is borrowed from the period before it, so the result is still the day
		// after the last stored day.
		if (!this.isStarted()) {
			return null;
		} else {
			return this.getDateOfFirstDayAfterPeriod(this.getLastPeriodInCalendar());
		}		
	}
	
	/** Given a test name (for example "V13A"), check that no period has the same name
	 * @param testPeriodName the name of the period to check for availability.
	 * @return true if the name is available, false if not.
	 */
	public boolean isPeriodNameAvailable(FevString testPeriodName) {
		// Before initialize, indexOfLastPeriod is -1, so every name is reported as available.
		for(int periodIndex = 0; periodIndex <= this.indexOfLastPeriod; periodIndex++) {
			FevString periodName = this.accountingPeriodNamesFromPeriodIndexLookup.get(periodIndex);
			if (periodName.equals(testPeriodName)) {
				return false;
			}
		}
		return true;		
	}	
	
	/** Given a test name (for example "F15A"), check that no fiscal year has that name.
	 * @param testFiscalYearName the fiscal year name to check for availability.
	 * @return true if the name is available, false if not.
	 */	
	public boolean isFiscalYearNameAvailable(FevString testFiscalYearName) {
		for(int fiscalYearIndex = 0; fiscalYearIndex <= this.indexOfLastFiscalYear; fiscalYearIndex++) {
			FevString fiscalYearName = this.fiscalYearNamesFromFiscalYearIndexLookup.get(fiscalYearIndex);
			if (fiscalYearName.equals(testFiscalYearName)) {
				return false;
			}
		}
		return true;				
	}
	
	/** The index of the last fiscal year in the calendar.
	 * @return the index of the last fiscal year, or -1 if there is none.
	 */
	public int getIndexOfLastFiscalYearInFiscalCalendar() {
		// Taken from the list size, so it is -1 both before initialize and for a calendar with no
		// fiscal years.
		return fiscalYearForms.size() - 1;
	}

	/** Return the index of the first period in the fiscal year. This assumes that the fiscal year period
	 * list is sorted in order of period index.
	 * @param fiscalYearIndex which fiscal year index
	 * @return the index of the first period in the fiscal year
	 */
	private int getPeriodIndexOfFirstPeriodInFiscalYear(int fiscalYearIndex) {		
		FevAccountingPeriodRef periodRef = new FevAccountingPeriodRef(null,fiscalYearIndex,0);		
		return this.accountingPeriodPeriodIndexLookup.get(periodRef);
	}
	
	/** Return the index of the last period in the fiscal year. This assumes that the fiscal year period
	 * list is sorted in order of period index.
	 * @param fiscalYearIndex which fiscal year index
	 * @return the index of the last period in the fiscal year
	 */
	private int getPeriodIndexOfLastPeriodInFiscalYear(int fiscalYearIndex) {
		ArrayList<FevCalendarDataEntryForm> periodList = accountingPeriodLookupFromFiscalYearIndex.get(fiscalYearIndex);
		// Period numbers within a year run from 0 with no gaps. The last period number is
		// therefore the count of the year's periods minus one.
		int indexOfLastPeriod = periodList.size() - 1;		
		FevAccountingPeriodRef periodRef = new FevAccountingPeriodRef(null,fiscalYearIndex,indexOfLastPeriod);		
		return this.accountingPeriodPeriodIndexLookup.get(periodRef);
	}
	
	/** Get the last fiscal year in the calendar.
	 * @return A reference to the last fiscal year
	 */
	public FevFiscalYearRef getLastFiscalYearRef() {
		// With no fiscal years, get(-1) throws IndexOutOfBoundsException.
		return fiscalYearRefs.get(fiscalYearRefs.size() - 1);
	}
	
	/**
	 * Creates a reference to the fiscal year described by a fiscal year form.
	 * @return the fiscal year reference
	 */
	static public FevFiscalYearRef getFiscalYearRefFromFiscalYearForm(FevForm fiscalYearForm) {
		FevFiscalYearNumber fiscalYearNumber = (FevFiscalYearNumber) fiscalYearForm.getRawFieldFromForm(FevFormAndFieldCharacteristics.CALENDAR_FY_NUMBER);
		int fiscalYearIndex = fiscalYearNumber.getFiscalYearIndex();
		return new FevFiscalYearRef(null,fiscalYearIndex);
	}
	
	/**
	 * Gets the reference to the fiscal year containing the period with the given index.
	 * @return the fiscal year reference
	 */
	public FevFiscalYearRef getFiscalYearRefFromPeriodIndex(int periodIndex) {
		FevAccountingPeriodRef periodRef = this.getPeriodRefByPeriodIndex(periodIndex);
		return periodRef.getFiscalYearRef();
	}

	/** Get the form for a fiscal year. 
	 * @return the fiscal form for the named fiscal year
	 */
	public FevForm getFiscalYearForm(int fiscalYearIndex) { return fiscalYearForms.get(fiscalYearIndex); }
		
	/** Get the name of a fiscal year. */
	public FevString getNameOfFiscalYear(FevFiscalYearRef fiscalYearRef) { return this.fiscalYearNamesLookup.get(fiscalYearRef); }
	
	/** Get the next fiscal year reference.
	 * @param fiscalYearRef fiscal year after which we want the next one
	 * @return reference to the next fiscal year, or null if this was the last
	 */
	public FevFiscalYearRef getNextFiscalYear(FevFiscalYearRef fiscalYearRef) {
		int fiscalYearIndex = fiscalYearRef.getFiscalYearIndex();
		// Returns null past the last year; it does not wrap around.
		if ( (fiscalYearIndex+1) >= this.fiscalYearForms.size() ) {
			return null;
		} else {
			return new FevFiscalYearRef(null,fiscalYearIndex + 1);
		}
	}
	
	/** Return the period index of the FIRST period of a fiscal year.
	 * @param fiscalYearRef which fiscal year
	 * @return the period index of the first period
	 */
	public int getFirstPeriodIndexForFiscalYear(FevFiscalYearRef fiscalYearRef) {
		return fiscalYearFirstPeriodIndexLookup.get(fiscalYearRef);
	}
	
	/** Return the period index of the LAST period of a fiscal year.
	 * @param fiscalYearRef which fiscal year
	 * @return the period index of the last period
	 */
	public int getLastPeriodIndexForFiscalYear(FevFiscalYearRef fiscalYearRef) {
		return fiscalYearLastPeriodIndexLookup.get(fiscalYearRef);
	}	

	/** Return the period index of the LAST period relative to a fiscal year. 
	 * @param fiscalYearIndex which fiscal year index to look up
	 * @return the index of the last period in the fiscal year's list of periods.
	 */
	public int getPeriodIndexOfLastPeriodRelativeToFiscalYear(int fiscalYearIndex) {
		ArrayList<FevAccountingPeriodRef> accountingPeriodRefs = accountingPeriodRefLookupFromFiscalYearIndex.get(fiscalYearIndex);
		return accountingPeriodRefs.size() - 1;
	}
	
	/** Return the fiscal year list created to initialize the calendar.
	 * @return the fiscal year list used to create the year names, dates and period
	 * lookups used in the calendar.
	 */
	public FevFormStack getFiscalYearList() {
		return fiscalYearList;
	}
	
	/**
	 * Get an iterator for fiscal year forms.
	 * @return fiscal year form iterator
	 */
	public Iterator<FevCalendarDataEntryForm> getFiscalYearIterator() {
		return fiscalYearForms.iterator();
	}
	
	/**
	 * Get an iterator for fiscal year forms references.
	 * @return fiscal year form iterator
	 */
	public Iterator<FevFiscalYearRef> getFiscalYearRefIterator() {
		return fiscalYearRefs.iterator();
	}
	
	/**
	 * Get a list of fiscal year forms references.
	 * @return fiscal year form array list
	 */
	public ArrayList<FevFiscalYearRef> getFiscalYearRefs() {
		return fiscalYearRefs;
	}	

	/**
	 * Scans to find the maximum length of the name of the fiscal year.
	 * @param dbState currently unused
	 * @return maximum length of fiscal year name
	 */
	public int getMaxFiscalYearNameLength(FevDBState dbState) {		
		//	Scan to find how long the longest name is.
		int fiscalYearIndex;
		int maxFiscalYearNameLength = 0;
		for(fiscalYearIndex = 0; fiscalYearIndex < this.fiscalYearForms.size(); fiscalYearIndex++) {
			FevString fiscalYearName = this.fiscalYearNamesFromFiscalYearIndexLookup.get(fiscalYearIndex);
			maxFiscalYearNameLength = Math.max(maxFiscalYearNameLength,fiscalYearName.length());
		}		
		return maxFiscalYearNameLength;
	}

	
	/**
	 * Computes the name of the first fiscal year based on the first or last date in it,
	 * prefixed with the fiscal year prefix message.
	 * This is static so it can be used before a calendar exists.
	 * 
	 * @param fiscalYearNamedAfterLastPeriod which indicates if the fiscal year should be named after the last period.
	 * @param firstDateInFiscalYear the date of the first day in the period
	 * @param lastDateInFiscalYear the date of the last day in the period
	 * @return A default name for the fiscal year name based on the format returned from the current locale presenter.
	 */
	static public FevString getFiscalYearNameForFirstFiscalYear(boolean fiscalYearNamedAfterLastPeriod,
																FevDate firstDateInFiscalYear,
																FevDate lastDateInFiscalYear) {
		FevString fiscalYearSuffix;
	 
		if (fiscalYearNamedAfterLastPeriod) {
			fiscalYearSuffix = lastDateInFiscalYear.getDefaultFiscalYearName();
		} else {
			fiscalYearSuffix = firstDateInFiscalYear.getDefaultFiscalYearName();
		}
	    
		// getMessageLayoutID must match the layout named in MESSAGE_SCRIPT for this message to be
		// found. The default prefix there is "FY".
		FevString fiscalYearPrefix = FevLayoutScriptManager.getMessageText(FevFiscalCalendar.getMessageLayoutID(),"fiscalYearPrefix");		
		return fiscalYearPrefix.concat(fiscalYearSuffix);	    
		
	}	
	
	/**
	 * Computes the fiscal year name based on the name of the first or last date in it.
	 * Once set this name do not normally change. 
	 * If there is a conflict with another fiscal year name a letter from the uniquifying
	 * characters is added, trying each in turn until a name is found which is not used.
	 * 
	 * @param firstDateInFiscalYear the date of the first day in the period
	 * @param lastDateInFiscalYear the date of the last day in the period
	 * @return A default name for the fiscal year name based on the format returned from the current locale presenter.
	 */
	public FevString getDefaultFiscalYearName(FevDate firstDateInFiscalYear, FevDate lastDateInFiscalYear) {
		/*
		 * Add an indicator that this is the fiscal year name, necessary for certain languages.
		 * The user can always remove or replace this.
		 */
		FevString fiscalYearPrefix = FevLayoutScriptManager.getMessageText(FevFiscalCalendar.getMessageLayoutID(),"fiscalYearPrefix");

		FevString fiscalYearName;
	 
		if (isFiscalYearNamedAfterLastPeriod()) {
			fiscalYearName = lastDateInFiscalYear.getDefaultFiscalYearName();
		} else {			
			fiscalYearName = firstDateInFiscalYear.getDefaultFiscalYearName();
		}

		boolean duplicated = isDuplicateFiscalYearName(fiscalYearPrefix.concat(fiscalYearName));
		if (!duplicated) {
			return fiscalYearPrefix.concat(fiscalYearName);
		}
		
		ArrayList<FevChar> uniquifiers = this.getFiscalYearUniquifyingCharacters();
		for(FevChar uniquifier : uniquifiers) {
			// The whole name is upper-cased, not only the added letter, so the lower-case default
			// uniquifiers come out as capitals. With the default list, at most 26 variations are
			// tried.
			FevString uniquifiedFiscalYearName = (fiscalYearName.concat(uniquifier)).toUpperCase();
			
			duplicated = isDuplicateFiscalYearName(fiscalYearPrefix.concat(uniquifiedFiscalYearName));
			if (!duplicated) {
				return fiscalYearPrefix.concat(uniquifiedFiscalYearName);
			}
		}
		
		Log.fatal("The fiscal year name %s and all of the %d variations are used. Strange! ", fiscalYearName, uniquifiers.size());
	    // Reached only if Log.fatal returns, in which case callers get null.
	    return null;
	}	
	
	/**
	 * Computes the YSP name based on the name of the first or last date in the fiscal year,
	 * depending on how fiscal years are named.
	 * If there is a conflict with another period name a 
	 * letter is added which it locates in a non-conflicting name until no letter creates a non-conflicting name.
	 * This should not happen.
	 * @param firstDateInFiscalYear the date of the first day in the period
	 * @param lastDateInFiscalYear the date of the last day in the period
	 * @return A default name for the YSP period based on the format returned from the current locale presenter.
	 */
	public FevString getDefaultYSPName(FevDate firstDateInFiscalYear, FevDate lastDateInFiscalYear) {
		/*
		 * Add an indicator that this is the year start period name, necessary for certain languages.
		 * The user can always remove or replace this.
		 */
		FevString YSPName = null;
		boolean duplicated;
		if (this.isFiscalYearNamedAfterLastPeriod()) {
			YSPName = lastDateInFiscalYear.getDefaultPeriodName();
		} else {
			YSPName = firstDateInFiscalYear.getDefaultPeriodName();
		}				 
		
		// The first three characters of the default period name are replaced by the current
		// dictionary's YSP prefix. The default period name must be at least three characters long,
		// or substring throws.
		YSPName = FevSpecializedFormeverDictionary.getCurrentDictionary().getYSPPrefix().concat(YSPName.substring(3));
		
		duplicated = this.isDuplicatePeriodName(YSPName);
		if (!duplicated) {
			return YSPName;
		}
		
		// Period names are made unique with the same letters used for fiscal year names, tested
		// against period names only.
		ArrayList<FevChar> uniquifiers = this.getFiscalYearUniquifyingCharacters();
		for(FevChar uniquifier : uniquifiers) {
			FevString uniquifiedYSPName = (YSPName.concat(uniquifier)).toUpperCase();
			
			duplicated = this.isDuplicatePeriodName(uniquifiedYSPName);								
			if (!duplicated) {
				return uniquifiedYSPName;
			}
		}
		
		Log.fatal("The YSP name %s and all of the %d variations are used. Strange! ", YSPName, uniquifiers.size());
	    return null;
	}

	/**
	 * Computes the YEP name based on the name of the first or last date in the fiscal year,
	 * depending on how fiscal years are named.
	 * If there is a conflict with another period name a 
	 * letter is added which it locates in a non-conflicting name until no letter creates a non-conflicting name.
	 * This should not happen.
	 * @param firstDateInFiscalYear the date of the first day in the period
	 * @param lastDateInFiscalYear the date of the last day in the period
	 * @return A default name for the YEP period based on the format returned from the current locale presenter.
	 */
	public FevString getDefaultYEPName(FevDate firstDateInFiscalYear, FevDate lastDateInFiscalYear) {
		/*
		 * Add an indicator that this is the year end period name, necessary for certain languages.
		 * The user can always remove or replace this.
		 */
		FevString YEPName = null;
		boolean duplicated;
		if (this.isFiscalYearNamedAfterLastPeriod()) {
			YEPName = lastDateInFiscalYear.getDefaultPeriodName();
		} else {
			YEPName = firstDateInFiscalYear.getDefaultPeriodName();
		}				 
		// Same replacement as for the YSP name, using the dictionary's YEP prefix.
		YEPName = FevSpecializedFormeverDictionary.getCurrentDictionary().getYEPPrefix().concat(YEPName.substring(3));
		
		duplicated = this.isDuplicatePeriodName(YEPName);
		if (!duplicated) {
			return YEPName;
		}
		
		ArrayList<FevChar> uniquifiers = this.getFiscalYearUniquifyingCharacters();
		for(FevChar uniquifier : uniquifiers) {
			FevString uniquifiedYEPName = (YEPName.concat(uniquifier)).toUpperCase();
			
			duplicated = this.isDuplicatePeriodName(uniquifiedYEPName);								
			if (!duplicated) {
				return uniquifiedYEPName;
			}
		}
		
		Log.fatal("The YSP name %s and all of the %d variations are used. Strange! ", YEPName, uniquifiers.size());
	    return null;
	}
	
	/**
	 * Returns the characters that will be added in succession to a particular name (in upper case). 
	 * The first one giving a name which is not already used is taken. If all are used then we have a pretty strange calendar!
	 * @return array list of letters to put successively on a name to avoid conflicts.
	 */
	public ArrayList<FevChar> getFiscalYearUniquifyingCharacters() {
				
		ArrayList<FevChar> uniquifiers = new ArrayList<FevChar>();		
		
		// The characters are read from the message layout on each call. Their order is the order
		// in which they are tried, a to z by default.
		FevString alphabet = FevLayoutScriptManager.getMessageText(FevFiscalCalendar.getMessageLayoutID(),"periodYearUniquifiers");
		Iterator<FevChar> iterator = alphabet.iterator();
		while (iterator.hasNext()) {
			uniquifiers.add(iterator.next());
		}
		
		return uniquifiers;
	}	
	
	/**
	 * Return true if there is a fiscal year with the same name.
	 * @param fiscalYearName name to test against
	 * @return true if the fiscal year name is a duplicate
	 */
	public boolean isDuplicateFiscalYearName(FevString fiscalYearName) {
		
		// Compared only against the names stored by initialize.
		for(int fiscalYearIndex = 0; fiscalYearIndex < this.fiscalYearForms.size(); fiscalYearIndex++) {
			FevString existingFiscalYearName = this.fiscalYearNamesFromFiscalYearIndexLookup.get(fiscalYearIndex);
			if (existingFiscalYearName.equals(fiscalYearName)) {
				return true;
			}
		}		
		return false;
	}
	
	/**
	 * Return true if there is a period with the same name.
	 * @param periodName name to test against
	 * @return true if the period name is a duplicate
	 */
	public boolean isDuplicatePeriodName(FevString periodName) {
		
		// Walks every period by index, including year start and year end periods.
		for(int periodIndex = 0; periodIndex < this.accountingPeriodForms.size(); periodIndex++) {
			FevString existingPeriodName = this.getNameOfPeriod(periodIndex);
			if (existingPeriodName.equals(periodName)) {
				return true;
			}
		}		
		return false;
	}	

	/** Get the list of period references within a particular fiscal year in order of index. */
	public ArrayList<FevAccountingPeriodRef> getPeriodRefsForFiscalYear(int fiscalYearIndex) {
		return accountingPeriodRefLookupFromFiscalYearIndex.get(fiscalYearIndex);
	}	
	/**
	 * Get the index of the last period. 
	 * @return index of the last period
	 */
	public int getIndexOfLastPeriod() { return indexOfLastPeriod; }
	
	/**
	 * Return the name of the period form given by its index.
	 * @param periodIndex the index of the period that we want name for
	 * @return the name of the accounting period
	 */
	public FevString getNameOfPeriod(int periodIndex) { return accountingPeriodNamesFromPeriodIndexLookup.get(periodIndex); }
	
	/** Indicate if the period is locked or not.	  
	 * @param periodIndex index of the period in the list
	 * @return true if the period is locked
	 */
	public boolean isPeriodLocked(int periodIndex) {
		// Before any day exists, no period counts as locked.
		if (!isStarted()) {
			return false;			
		}
		FevForm periodForm = getPeriodForm(periodIndex);
		FevChoice lockFlag = (FevChoice) periodForm.getFieldFromForm(FevFormAndFieldCharacteristics.CALENDAR_AP_PERIOD_LOCK_FLAG);
		// The lock field must offer the locked choice; a form without it is reported as fatal.
		if (! lockFlag.isChoice(FevFormAndFieldCharacteristics.CALENDAR_LOCKED_CHOICE) ) {
			Log.fatal("LockFlag on accounting period form doesn't have choice: %s", FevFormAndFieldCharacteristics.CALENDAR_LOCKED_CHOICE);			
		}			
		return lockFlag.isChosen(FevFormAndFieldCharacteristics.CALENDAR_LOCKED_CHOICE);			
	}	
	
	/**
	 * Return the form from the period index.
	 * @param periodIndex index of the period in the list
	 * @return the period form
	 */
	public FevCalendarDataEntryForm getPeriodForm(int periodIndex)  {
		// Only the upper bound is checked here. A negative index reaches ArrayList.get and throws
		// IndexOutOfBoundsException.
		if (periodIndex >= this.accountingPeriodForms.size()) {
			Log.fatal("Period out of range of calendar: " + periodIndex + "(" + accountingPeriodForms.size() + ")");
		}
		return this.accountingPeriodForms.get(periodIndex);
	}
	
	/** Return the period list created to initialize the calendar
	 * @return the accounting period stack used to create the period names, references and many other lookups
	 */
	public FevFormStack getAccountingPeriodList() {
		return accountingPeriodList;
	}
	
	/**
	 * Return the name of the accounting period of the given period reference.
	 * @param periodRef period reference whose name we want
	 * @return the name of the accounting period
	 */
	public FevString getNameOfPeriod(FevAccountingPeriodRef periodRef) { return accountingPeriodNamesLookup.get(periodRef); }
	
	/** Given a period reference, get its index in the linear list of accounting period forms, or in the
	 * linearized list of period references.
	 * @return the index of the period in the linearized list, or -1 if it can't be found
	 */
	public int getIndexOfPeriod(FevAccountingPeriodRef periodRef) {
		// An unknown reference gives -1 instead of throwing.
		Integer indexOfPeriodInteger = accountingPeriodPeriodIndexLookup.get(periodRef);
		if (indexOfPeriodInteger == null) {
			return -1;
		}
		return indexOfPeriodInteger.intValue();
	}
	
	/**
	 * return the period reference from the name of the period.
	 * @param periodName name of the accounting period
	 * @return the period reference
	 */	
	public FevAccountingPeriodRef getPeriodRefByPeriodName(FevString periodName) { return accountingPeriodRefsLookup.get(periodName); }
	
	/**
	 * return the period reference from the index.
	 * The external normal index based sequence of periods from the first period in the calendar to the last period created.
	 * @param periodIndex index of a period in the calendar
	 * @return the period reference
	 */
	public FevAccountingPeriodRef getPeriodRefByPeriodIndex(int periodIndex) {
		// The reserved index stands for the calendar as a whole, which has no period form of its
		// own.
		if (periodIndex == FevAccountingPeriodRef.CALENDAR_PERIOD_ACCOUNTING_PERIOD) {
			/*
			 * A reserved value stands for the fiscal calendar itself. In which case we do not
			 * look up the period reference but instead return a reference to this value. 
			 */
			return FevAccountingPeriodRef.FISCAL_CALENDAR_PERIOD;
		} else {
			// Goes from index to name to reference, so the result is exact only while period names
			// are unique. An index with no period gives a null name, and HashMap.get(null) returns
			// null, so the result is null rather than an exception.
			return this.getPeriodRefByPeriodName(this.getNameOfPeriod(periodIndex));
		}
	}

	/** Find the first period that contains this day.
	 * Goes through the normal periods in the fiscal calendar to attempt to locate one 
	 * that contains this date.
	 * @param date date to match
	 * @return period which contains day, or the last period in the calendar if none does
	 */
	public FevAccountingPeriodRef getPeriodRefContainingDate(FevDate date) {
		/*
		 * Linear scan over all periods; could be sped up with a lookup table.
		 */
		FevDate startPeriodDate;
		FevDate endPeriodDate;
		
		FevAccountingPeriodRef actualPeriodRef;
		for (int periodIndex=0; periodIndex < accountingPeriodForms.size(); periodIndex ++) {
			actualPeriodRef = this.getPeriodRefByPeriodIndex(periodIndex);
			// Year start and year end periods are skipped. They have no days and borrow a date
			// from a neighbouring period, so they would match that date ahead of the period that
			// really holds it.
			if (actualPeriodRef.isYSP() || actualPeriodRef.isYEP()) {
				continue;
			}				
			startPeriodDate = this.getDateOfFirstDayInPeriod(actualPeriodRef);
			endPeriodDate = this.getDateOfLastDayInPeriod(actualPeriodRef);
			if (startPeriodDate.dateBetween(date,endPeriodDate)) {
				return actualPeriodRef;
			}
		}		
		// A date outside every period still returns a result, the last period of the calendar,
		// never null. existsPeriodRefContaingDate tells the two cases apart.
		return this.getLastPeriodInCalendar();
	}

	/** Test if a period contains this day.
	 * Goes through the surrent normal periods in the fiscal calendar to attempt to locate one 
	 * that contains this date.
	 * @param date date to match
	 * @return true is a period contains this date
	 */
	public boolean existsPeriodRefContaingDate(FevDate date) {
		/*
		 * Linear scan over all periods; could be sped up with a lookup table.
		 */
		FevDate startPeriodDate;
		FevDate endPeriodDate;
		
		FevAccountingPeriodRef actualPeriodRef;
		for (int periodIndex=0; periodIndex < accountingPeriodForms.size(); periodIndex ++) {
			actualPeriodRef = this.getPeriodRefByPeriodIndex(periodIndex);
			if (actualPeriodRef.isYSP() || actualPeriodRef.isYEP()) {
				continue;
			}				
			startPeriodDate = this.getDateOfFirstDayInPeriod(actualPeriodRef);
			endPeriodDate = this.getDateOfLastDayInPeriod(actualPeriodRef);
			if (startPeriodDate.dateBetween(date,endPeriodDate)) {
				return true;
			}
		}		
		return false;
	}	
	
	/**
	 * Returns the longest period name on the periods or virtual periods (YSP, YEP)
	 * @param dbState currently unused
	 * @return length of longest accounting period name
	 */	
	public int getMaxAccountingPeriodNameLength(FevDBState dbState) {
		int periodIndex;
		
		int maxNameLength = 0;
		
		for(periodIndex = 0; periodIndex < this.accountingPeriodForms.size(); periodIndex++) {
			FevString periodName = this.accountingPeriodNamesFromPeriodIndexLookup.get(periodIndex);
			maxNameLength = Math.max(maxNameLength,periodName.length());			
		}
		
		return maxNameLength;

	}
	
	/** Set the value stored in the period reference from the name of the period.
	 * @param periodRef the period reference to modify
	 * @param periodName name of the accounting period
	 */	
	public void setPeriodReferenceByName(FevAccountingPeriodRef periodRef, FevString periodName) {
		// An unknown name gives a null reference and a NullPointerException here. The passed
		// reference is changed in place.
		FevAccountingPeriodRef periodRefOfNamedPeriod = getPeriodRefByPeriodName(periodName);
		periodRef.setPeriod(periodRefOfNamedPeriod.getFiscalYearIndex(), periodRefOfNamedPeriod.getAccountingPeriodIndexInFiscalYear());
	}
	
	/** Return the first day in the period.
	 * For a YSP this is the first day of the next period; for a YEP it is the last
	 * day of the previous period.
	 * @param periodRef identifies a period
	 * @return the date of the first day of the period
	 */
	public FevDate getDateOfFirstDayInPeriod(FevAccountingPeriodRef periodRef) {
		// A year start period has no days, so it reports the first day of the next period. A year
		// end period reports the last day of the previous one. For both kinds, the first and last
		// day are the same borrowed date.
		if (periodRef.isYSP()) {
			FevAccountingPeriodRef nextPeriodRef = periodRef.getNextPeriod();
			return this.getDateOfFirstDayInPeriod(nextPeriodRef);
		} else if (periodRef.isYEP()) {
			FevAccountingPeriodRef previousPeriodRef = periodRef.getPreviousPeriod();
			return this.getDateOfLastDayInPeriod(previousPeriodRef);
		} else {
			int periodIndex = accountingPeriodPeriodIndexLookup.get(periodRef);
			ArrayList<FevCalendarDataEntryForm> daysInPeriod = dayLookupFromPeriodIndex.get(periodIndex);		
			// A normal period with no days makes get(0) throw IndexOutOfBoundsException.
			FevForm firstDay = daysInPeriod.get(0);
			FevDateField firstDayDateField = (FevDateField) firstDay.getFieldFromForm(FevFormAndFieldCharacteristics.CALENDAR_DAY_DATE);
			return firstDayDateField.getFevDate();
		}
	}	
	
	/** Return the last day in the period.
	 * For a YSP this is the first day of the next period; for a YEP it is the last
	 * day of the previous period.
	 * @param periodRef identifies a period
	 * @return the date of the last day that is in the period
	 */
	public FevDate getDateOfLastDayInPeriod(FevAccountingPeriodRef periodRef) {
		if (periodRef.isYSP()) {
			FevAccountingPeriodRef nextPeriodRef = periodRef.getNextPeriod();
			return this.getDateOfFirstDayInPeriod(nextPeriodRef);
		} else if (periodRef.isYEP()) {
			FevAccountingPeriodRef previousPeriodRef = periodRef.getPreviousPeriod();
			return this.getDateOfLastDayInPeriod(previousPeriodRef);
		} else {
			int periodIndex = accountingPeriodPeriodIndexLookup.get(periodRef);
			ArrayList<FevCalendarDataEntryForm> daysInPeriod = dayLookupFromPeriodIndex.get(periodIndex);		
			FevForm lastDayForm = daysInPeriod.get(daysInPeriod.size()-1);
			FevDateField lastDayDateField = (FevDateField) lastDayForm.getFieldFromForm(FevFormAndFieldCharacteristics.CALENDAR_DAY_DATE);
			FevDate lastDay = lastDayDateField.getFevDate();
			
			FevDate firstDay = this.getDateOfFirstDayInPeriod(periodRef);
			// Consistency check: a period of n days must end n-1 days after it starts. For
			// example, 28 days starting on day d must end on d+27.
			if (!lastDay.equals(firstDay.plus(daysInPeriod.size()-1))) {
				Log.fatal("Last day: %s Does not agree with first day: %s"
						+" and number days in period: %d",lastDay,firstDay,daysInPeriod.size());
			}
			return lastDay;
		}
	}	
	
	/** Return the first day starting the period after the referenced period.
	 * @param periodRef a reference to the period whose following day we want
	 * @return the date of the first day after this period (also the first day in the next period)
	 */
	public FevDate getDateOfFirstDayAfterPeriod(FevAccountingPeriodRef periodRef) {
		FevDate lastDay = this.getDateOfLastDayInPeriod(periodRef);
		return lastDay.getNextDay();
	}
	
	/** Returns the FevDate from a index of day in a period.
	 * @param periodIndex index of the period we want to look in
	 * @param dayIndex index of the day we want to look in.
	 * @return FevDate for the requested day
	 */
	public FevDate getFevDateFromDayIndex(int periodIndex, int dayIndex) {
		// dayIndex counts from 0 within the period, not within the calendar.
		ArrayList<FevCalendarDataEntryForm> daysInPeriod = dayLookupFromPeriodIndex.get(periodIndex);				
		if (dayIndex >= daysInPeriod.size() ) {
			Log.fatal("Day index (%d) beyond last day in period (%d).", dayIndex, daysInPeriod.size());
		}		
		FevForm dayForm = daysInPeriod.get(dayIndex);
		FevDateField dateField = (FevDateField) dayForm.getRawFieldFromForm(FevFormAndFieldCharacteristics.CALENDAR_DAY_DATE);
		return dateField.getFevDate();
	}
	
	/**
	 * Given a date returns a reference to the day form.
	 * @param date the date referencing the day form.
	 * @return the form for the corresponding date, null if there is none.
	 */
	public FevCalendarDataEntryForm getDayFormFromDate(FevDate date) {
		return this.dayLookupFromDate.get(date);		
	}
	
	/** Return the day list created to initialize the calendar.
	 * @return the day stack used to create the day lookups
	 */
	public FevFormStack getDayList() {
		return dayList;
	}

	/** DUMP methods
	 * ===========
	 */
	
	public void dumpCalendar() {
		FevDate date;
		FevString dateString;

		
		Log.info("DUMP OF CALENDAR");
		Log.info("================");
		Log.info(" ");
		
		FevString fiscalYearName;
		FevString periodName;
		int fiscalYearIndex = -1;
		int periodIndex = -1;
				
		Iterator<FevCalendarDataEntryForm> fiscalYearIterator = this.getFiscalYearIterator();
		while (fiscalYearIterator.hasNext()) {
			fiscalYearIndex++;
			FevForm fiscalYearForm = fiscalYearIterator.next();
			
			FevDescription fyName = (FevDescription) fiscalYearForm.getRawFieldFromForm(FevFormAndFieldCharacteristics.CALENDAR_FY_NAME);
			fiscalYearName = fyName.toFevString();			
			
			Log.info(4,fiscalYearName);
			
			ArrayList<FevCalendarDataEntryForm> periodsForFiscalYear = accountingPeriodLookupFromFiscalYearIndex.get(fiscalYearIndex);
			Iterator<FevCalendarDataEntryForm> periodIterator = periodsForFiscalYear.iterator();
			while (periodIterator.hasNext()) {
				periodIndex++;
				FevForm accountingPeriodForm = periodIterator.next();
				
				FevDescription fevPeriodName = (FevDescription) accountingPeriodForm.getRawFieldFromForm(FevFormAndFieldCharacteristics.CALENDAR_AP_PERIOD_NAME);
				periodName = fevPeriodName.toFevString();
				
				Log.info(10,periodName);				
				
				// periodIndex keeps counting across fiscal years. This matches the linear period
				// index because each year's sublist holds its periods in the same order as
				// accountingPeriodForms.
				ArrayList<FevCalendarDataEntryForm> days = this.dayLookupFromPeriodIndex.get(periodIndex);
				Iterator<FevCalendarDataEntryForm> dayIterator = days.iterator();
				while (dayIterator.hasNext()) {
					FevForm dayForm = dayIterator.next();
					
					FevDateField dateField = (FevDateField) dayForm.getFieldFromForm(FevFormAndFieldCharacteristics.CALENDAR_DAY_DATE);
					date = dateField.getFevDate();				
					dateString = FevDateTimeFormat.getDateToString(date);
					
					FevChoice statFlag = (FevChoice) dayForm.getRawFieldFromForm(new FevString("Statutory Holiday Flag"));
					FevChoice weekEndFlag = (FevChoice) dayForm.getRawFieldFromForm(new FevString("Weekend Flag"));
					FevChoice groupAFlag = (FevChoice) dayForm.getRawFieldFromForm(new FevString("Group A Day Off Flag"));
					FevChoice groupBFlag = (FevChoice) dayForm.getRawFieldFromForm(new FevString("Group B Day Off Flag"));
					FevChoice groupCFlag = (FevChoice) dayForm.getRawFieldFromForm(new FevString("Group C Day Off Flag"));
					FevChoice groupDFlag = (FevChoice) dayForm.getRawFieldFromForm(new FevString("Group D Day Off Flag"));
					
					// Choice index 0 is read as not set; any other index is read as set.
					FevString statString = new FevString((statFlag.getFirstChosenIndex() == 0) ?" ":"S");
					FevString weekendString = new FevString((weekEndFlag.getFirstChosenIndex() == 0) ?" ":"W");
					
					FevString groupFlag;
					// Only the first group with a day off is shown, checked in the order A, B, C,
					// D.
					if (groupAFlag.getFirstChosenIndex() > 0) {
						groupFlag = new FevString("A");
					} else if (groupBFlag.getFirstChosenIndex() > 0) {
						groupFlag = new FevString("B");
					} else if (groupCFlag.getFirstChosenIndex() > 0) {
						groupFlag = new FevString("C");
					} else if (groupDFlag.getFirstChosenIndex() > 0) {
						groupFlag = new FevString("D");
					} else {
						groupFlag = new FevString(" ");
					}
										
					Log.info(15,new FevString(dateString + " " + weekendString + statString + groupFlag));
				}
			}
		}
	}
	
	/** Get the period index from the index from an old version of the calendar.
	 * @param periodIndex index of the period in the old calendar
	 * @return the period index in the new calendar
	 */
	public int getNewPeriodIndexFromOld(int periodIndex) {				
		FevAccountingPeriodRef periodRef = this.getPeriodRefByPeriodIndex(periodIndex);
		int fiscalYearIndex = periodRef.getFiscalYearIndex();
		// Each fiscal year shifts its periods by one more than the year before it. Index 5 in
		// fiscal year 0 becomes 6, and index 30 in fiscal year 2 becomes 33.
		return periodIndex + fiscalYearIndex + 1;
	}	

	public void dumpPeriodConversions() {
		FevDescription periodNameDescription;
		for (FevForm periodForm : accountingPeriodForms) {
			FevField periodNameField = periodForm.getRawFieldFromForm(FevFormAndFieldCharacteristics.CALENDAR_AP_PERIOD_NAME);
			periodNameDescription = (FevDescription) periodNameField;
			FevString periodName = periodNameDescription.getInternalStringValue();
			FevAccountingPeriodRef periodRef = accountingPeriodRefsLookup.get(periodName);
			int periodIndex = periodRef.getPeriodIndex();
			int fiscalYearIndex = periodRef.getFiscalYearIndex();
			// Same mapping as getNewPeriodIndexFromOld, logged in the form of put statements.
			int newPeriodIndex = periodIndex + fiscalYearIndex + 1;
			Log.info("    periodConversionMap.put(%d,%d);", periodIndex,newPeriodIndex);			
		}		 
		return;
	}
	
	public void dumpFiscalCalendarStats() {
		FevAccountingPeriodRef periodReference;
		FevDate date;		

		periodReference = this.getPeriodRefByPeriodIndex(0);
		date = periodReference.getFirstDayInPeriod();
		Log.info("First day in fiscal calendar        : %s",date);
		periodReference = this.getLastPeriodInCalendar();
		date = periodReference.getLastDayInPeriod();
		Log.info(" Last day in fiscal calendar        : %s",date);
		int fiscalYearIndex = this.getIndexOfLastFiscalYearInFiscalCalendar();
		Log.info("Number of fiscal years in calendar  : %d",fiscalYearIndex + 1);
		
		return;
	}	

	public void dumpFiscalCalendarForChecking() {
		FevFiscalYearRef fyr;

		Log.info(" There are %d fiscal year forms.",fiscalYearForms.size());
		Log.info("Dump of first/last periods");
		for (int fy=0; fy<fiscalYearForms.size(); fy++) {
			fyr = new FevFiscalYearRef(null, fy);
			Log.info(" %s (%d): (%d,%d",fiscalYearNamesLookup.get(fyr),fy,fiscalYearFirstPeriodIndexLookup.get(fyr),fiscalYearLastPeriodIndexLookup.get(fyr));
		}		 
		return;
	}	

	/** Static method returning the current name of the master fiscal calendar period. In practice this is
	 * likely to be a value such as "ADMIN MODE", but it could be anything.
	 * 
	 * @return the current name of the master fiscal calendar period.
	 */
	static public FevString getFiscalCalendarPeriodName() {
		return FevLayoutScriptManager.getMessageText(FevFiscalCalendar.getMessageLayoutID(),"FiscalCalendarPeriodName");
	}
	/**
	 * Return the default fiscal year messages script.
	 */
	static public FevString getStaticMessageScript()  {	return new FevString(MESSAGE_SCRIPT); }
	
	/**
	 * Return the default fiscal year messages layout id.
	 */
	static public String getMessageLayoutID()  {	return "FiscalCalendarMessages"; }	
}
