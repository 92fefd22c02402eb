/*
 * Builds the in-memory database at startup from three on-disk stores and can write a fresh
 * starting system store from the loaded master forms. The system loader deserializes each record
 * into a master form, registers its version and adds it to the versioned system form list. The
 * calendar and data loaders look up the master form for each record by form type and DB state,
 * wrap the record in a FevDataContainer and register it. The calendar loader then builds and
 * installs the fiscal calendar. createStartingSystemStore picks the latest version of each
 * starting form type, reshapes fields and tab order, gives fixed DB states, writes the forms to a
 * new store and re-reads it to count records.
 */
package com.lanrevel.database.central.session;

import com.lanrevel.database.central.indelibase.FevIndeliBase;
import com.lanrevel.database.central.indelibase.FevIndeliPersistenceTransaction;
import com.lanrevel.database.central.indelibase.FevIndeliRecord;
import com.lanrevel.database.central.indelibase.store.FevFileIndeliStore;
import com.lanrevel.database.central.threads.FevIndeliBaseInitializingCentralRequestHandlerThread;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.versionedlists.FevVersionListable;
import com.lanrevel.database.versionedlists.FevVersionedFormList;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.FevListFieldAncillaryData;
import com.lanrevel.fev.ancillary.atomicfielddata.FevAtomicFieldAncillaryData;
import com.lanrevel.fev.fevatomic.FevTimestampField;
import com.lanrevel.fev.fevatomic.fevcode.FevSequenceCode;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fev.fevcalendar.FevFiscalCalendar;
import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fev.fevforms.FevDataContainer;
import com.lanrevel.fev.fevforms.FevDataEntryTopForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.type.FevTypeParameterMasterFormSpec;
import com.lanrevel.fev.type.FevTyped;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevmain.FevCentralInstanceMain;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

// Used to load the stores into memory and to create a starting system store
public class FevCentralInstanceInitializationSession extends FevCentralInstanceSession {
	
	/**
	 * This session exists only for initialization, so shutting it down is reported through
	 * Log.fatal instead of doing any work.
	 */
	@Override
	public void shutDownSession() {
		Log.fatal("Method shutDownSession() should not be called in class: FevCentralInstanceInitializationSession");
	}

	/**
	 * No primary session is attached to an initialization session; the call is reported through
	 * Log.fatal and null is returned if control comes back.
	 */
	@Override
	public FevCentralInstancePrimarySession getPrimarySession() {
		Log.fatal("Method getPrimarySession should not be called in class: FevCentralInstanceInitializationSession");
		return null;
	}

	/**
	 * Sets the inherited initialization flag so the base session knows it is running during
	 * startup loading.
	 */
	public FevCentralInstanceInitializationSession(FevCentralInstanceMain owner) {
		super(22, owner);
		initialization = true;	
	}
	
	
	/**
	 * Reads every record of the system store in disk order and turns each into a registered master
	 * form in the versioned system form list; each record adds one form and counts toward the
	 * logged total.
	 */
	public void loadSystemStoreIntoMemory(FevIndeliBase indeliBase) throws FevStreamException {
		Iterator<FevIndeliRecord> itor = indeliBase.getSystemIndeliStore().getLoadFromDiskIterator();
		int recordCount = 0;
		System.out.println();
		while (itor.hasNext()) {
			recordCount++;
			FevIndeliRecord indeliRecord = itor.next();
			FevString formType = indeliRecord.getFevFormType();
			FevInputStream bis = indeliRecord.getFevData().getFevInputStream();
			// The record data holds a serialized typed object; anything other than a FevMasterForm
			// is reported as fatal before the cast below.
			FevTyped typedObject = FevTyped.constructFevTypedFromStream(bis);
			if (! (typedObject instanceof FevMasterForm)) {
				Log.fatal("Expecting FevMasterForm found %s", typedObject.getClass());
			}
			FevMasterForm fevMasterForm = (FevMasterForm) typedObject;
			// The form type is taken from the record header, not from the serialized form, so the
			// header is what later lookups by type see.
			fevMasterForm.setFormType(formType);
			FevDBState dbState = indeliRecord.getRecordDBState();
			// The DB state serialized inside the form must equal the one in the record header; a
			// mismatch is reported as fatal, and the header value is then kept.
			if (! fevMasterForm.getDBState().equals(dbState)) {
				Log.fatal("DBStates of Master Form do not match. From type: %s From IndeliRecord: %s", fevMasterForm.getDBState(), dbState);
			}
			fevMasterForm.setDBState(dbState);
			// Director master forms have their own version sequence in the version controller, so
			// they are registered apart from all other master form types.
			if (formType.equals(FevFormAndFieldCharacteristics.DIRECTOR_FORM_TYPE)) {
				indeliBase.getVersionController().registerDirectorMasterFormVersion(fevMasterForm.getDBState());
			} else {
			    indeliBase.getVersionController().registerMasterFormVersion(fevMasterForm.getDBState());
			}
			indeliBase.getVersionedSystemFormList().addFormImmediately(fevMasterForm);
		}
		Log.info("Number of Master Forms read from FevFileIndeliStore: " + recordCount);
	}
	

	
	/**
	 * Loads every calendar record into the versioned data list for its form type, then builds the
	 * fiscal calendar from the fiscal-year, accounting-period and day lists and installs it on the
	 * running central instance.
	 */
	public void loadCalendarStoreIntoMemory(FevIndeliBase indeliBase) throws FevStreamException {
		Iterator<FevIndeliRecord> itor = indeliBase.getCalendarIndeliStore().getLoadFromDiskIterator();
		Log.info("Loading calendar into memory");
		FevIndeliRecord indeliRecord = null;
		int numberCalendarRecordsLoaded = 0;
		while (itor.hasNext()) {
			indeliRecord = itor.next();
			handleCalendarRecord(indeliRecord, indeliBase);
			numberCalendarRecordsLoaded++;
		}
		Log.info("%d calendar records read from calendar store", numberCalendarRecordsLoaded);
		// The three lists are fetched after the loop so they hold every calendar record just added
		// by handleCalendarRecord.
		FevVersionedFormList fiscalYearVersionedList = indeliBase.getVersionedDataFormLists().getVersionedFormList(FevFormAndFieldCharacteristics.CALENDAR_FISCAL_YEAR_FORM_TYPE);
		FevVersionedFormList accountingPeriodVersionedList = indeliBase.getVersionedDataFormLists().getVersionedFormList(FevFormAndFieldCharacteristics.CALENDAR_ACCOUNTING_PERIOD_FORM_TYPE);
		FevVersionedFormList dayVersionedList = indeliBase.getVersionedDataFormLists().getVersionedFormList(FevFormAndFieldCharacteristics.CALENDAR_DAY_FORM_TYPE);

		FevFiscalCalendar fiscalCalendar = new FevFiscalCalendar(fiscalYearVersionedList, accountingPeriodVersionedList, dayVersionedList);		
		// The calendar is installed on the central instance of the current thread before
		// initialize runs.
		FevCommonMain.getFevCentralInstanceMainFromCurrentThread().setFiscalCalendar(fiscalCalendar);
	
		fiscalCalendar.initialize();
		// The naming convention flag is set up only for a calendar that reports itself started
		// after initialize.
		if (fiscalCalendar.isStarted()) {
			fiscalCalendar.setUpFiscalYearNamingConventionFlag();
		}

		fiscalCalendar.dumpFiscalCalendarForChecking();
		// With an empty calendar store the check dump still runs, but the stats dump is skipped.
		if (numberCalendarRecordsLoaded > 0)  {
		    fiscalCalendar.dumpFiscalCalendarStats();
		}
	}
	
	/**
	 * Resolves the record's master form by its own type and record DB state, wraps the raw record
	 * data in a data container, registers the version and adds it straight to the versioned list
	 * of that type; the container is returned for callers that want it.
	 */
	private FevDataContainer handleCalendarRecord(FevIndeliRecord indeliRecord, FevIndeliBase indeliBase) {
		FevString formType = indeliRecord.getFevFormType();
		FevDBState dbState = indeliRecord.getRecordDBState();
		FevMasterForm fevMasterForm = indeliBase.getMasterForm(formType, dbState);
		FevDataContainer calendarDataContainer = new FevDataContainer(fevMasterForm, indeliRecord.getFevData(), indeliRecord.getFevFormCode(), dbState, indeliRecord.getFlags());
			
		indeliBase.getVersionController().registerDataFormVersion(dbState);
		FevVersionedFormList versionedList = indeliBase.getVersionedDataFormLists().getVersionedFormList(formType);
		versionedList.addFormImmediately(calendarDataContainer);
		return calendarDataContainer;	
	}
	
	/**
	 * Loads every data record into the database in disk order, registering versions, rebuilding
	 * director DB states where needed and counting activity per period. It must run on a
	 * FevIndeliBaseInitializingCentralRequestHandlerThread, because the current thread is cast to
	 * that type for every record.
	 */
	public void loadDataStoreIntoMemory(FevIndeliBase indeliBase) throws FevStreamException {	
		Iterator<FevIndeliRecord> itor = indeliBase.getDataIndeliStore().getLoadFromDiskIterator();
		Log.info("Loading data forms into memory");
		int formCount = 0;
		FevMasterForm fevMasterForm;
		boolean oldStyleDirectorFormDBState = false;
		while (itor.hasNext()) {
			FevIndeliRecord indeliRecord = itor.next();
			FevString formType = indeliRecord.getFevFormType();
			FevString formCode = indeliRecord.getFevFormCode();
			FevDBState dbState = indeliRecord.getRecordDBState();
			long masterFormCombinedState = indeliRecord.getMasterFormCombinedState();
			// The master form is located by the state stored in the record's master-form slot,
			// which can differ from the record's own DB state.
			FevDBState masterFormDBState = new FevDBState(masterFormCombinedState);
			
			if (formType.equals(FevFormAndFieldCharacteristics.DIRECTOR_FORM_TYPE)) {
				// A director record is treated as new style when its period index is 0 and its
				// version is a legal director version; once an old-style record has been seen, a
				// later new-style one is reported as fatal.
				if ((dbState.getPeriodIndex() == 0) && 
					indeliBase.getVersionController().isLegalDirectorDBVersion(dbState.getDBVersion())) {
					if (oldStyleDirectorFormDBState) {
						Log.fatal("Old style director dbstate mixed with new style in same database");
					}
				} else {
					oldStyleDirectorFormDBState = true;
					// Old-style director records get a fresh state with period 0 and the next
					// director version, and that state replaces the record's state for everything
					// below.
					dbState = new FevDBState(0, indeliBase.getVersionController().getNextDirectorFormVersion());
				}
				indeliBase.getVersionController().registerDirectorFormVersion(dbState);
				
			}
			else {
				indeliBase.getVersionController().registerDataFormVersion(dbState);
			}
			fevMasterForm = indeliBase.getMasterForm(formType, masterFormDBState);
			if (fevMasterForm.isTransactionMasterForm()) {
				// For transaction forms the period index is also encoded in the form code; a
				// mismatch with the record's period is only logged, and the record's state is
				// still used.
				int transactionPeriodFromFormCode = FevSequenceCode.getPeriodIndexFromTransactionFormCode(formCode);
				if (transactionPeriodFromFormCode != dbState.getPeriodIndex()) {
					Log.info("Form %s has form code period index %d but record is %d", formCode, transactionPeriodFromFormCode, dbState.getPeriodIndex());
				}
			}
			FevDataContainer dataContainerDestinedForVersionedList = new FevDataContainer(fevMasterForm, 
					                                              indeliRecord.getFevData(),
					                                              indeliRecord.getFevFormCode(),
					                                              dbState,
					                                              indeliRecord.getFlags());
			
			FevIndeliBaseInitializingCentralRequestHandlerThread hThread;
			hThread = (FevIndeliBaseInitializingCentralRequestHandlerThread) Thread.currentThread();
			FevCentralInstanceSession hSession = (FevCentralInstanceSession) hThread.getSession();
			// The session's DB state is set to this record's state before the data entry form is
			// built, so code reading the current session during getDataEntryTopForm sees the
			// matching state.
			hSession.setDBState(dbState);
			
			FevDataEntryTopForm dataEntryForm = dataContainerDestinedForVersionedList.getDataEntryTopForm(dbState);
			indeliBase.addDataFormToDatabaseImmediately(dataEntryForm, dataContainerDestinedForVersionedList);
			// Activity is counted against the period index of the state actually stored, so
			// rebuilt director records count toward period 0.
			getFevCentralInstanceMain().getCentralStats().incrementPeriodActivity(dbState.getPeriodIndex());
			formCount++;
			// Prints one star per 1000 records as progress; for example 2500 records print two
			// stars.
			if (formCount %1000 == 0) {
				System.out.print("*");
			}
		}
		System.out.println("");
		Log.info("");
		Log.info("Number of Data records read from FevFileIndeliStore: " + formCount);
		Log.info("");
	}
	
	
	public void copyIndeliBaseFiles(FevIndeliBase indeliBase,
			                         boolean copySystemStore,
			                         boolean copyCalendarStore,
			                         boolean copyDataStore) throws FevStreamException {
		Log.fatal("Copy indelibase files no longer implemented. %s %s %s %s", copySystemStore, copyCalendarStore, copyDataStore, indeliBase);
	}
	
	/**
	 * Builds the starting system store from the master forms already loaded. It keeps the latest
	 * version of each type, keeps only the eight starting types, orders and renumbers them, and
	 * adds or removes standard fields. It then writes one record per form to newSystemIndeliStore,
	 * closes it and reopens the file at newSystemStorePathName to count the records. A failed
	 * verification is logged, not thrown.
	 */
	public void  createStartingSystemStore(FevIndeliBase indeliBase, 
			                               FevFileIndeliStore newSystemIndeliStore,
			                               String newSystemStorePathName) throws FevStreamException {
		Log.info("New system store: %s", newSystemStorePathName);
		indeliBase.getVersionController().getNewMasterFormVersion(0);
		Log.info("Creating Starting System Store");
		System.out.println();
		ArrayList<FevMasterForm> masterForms = new ArrayList<FevMasterForm>();
		FevVersionedFormList masterFormList = indeliBase.getVersionedSystemFormList();
		// The full iterator walks every loaded version, so several versions of one form type can
		// appear here and the loop keeps only the newest.
		Iterator<FevVersionListable> existingMasterFormIterator = masterFormList.fullIterator();
		while (existingMasterFormIterator.hasNext()) {
			FevMasterForm fevMasterForm = (FevMasterForm) existingMasterFormIterator.next();
			// Director master forms with a non-zero period index are left out of the starting
			// store.
			if (fevMasterForm.getFormType().equals(FevFormAndFieldCharacteristics.DIRECTOR_FORM_TYPE)) {
				if (fevMasterForm.getDBState().getPeriodIndex() != 0) {
					continue;
				}
			}
			boolean found = false;
			for (int i = 0; i < masterForms.size(); i++) {
				FevMasterForm latestMasterForm = masterForms.get(i);
				if (latestMasterForm.getFormType().equals(fevMasterForm.getFormType())) {
					found = true;
					// When an older version of the same type is already held, it is replaced by
					// the newer one, which moves to the end of the list; a newer held version
					// stays and the current form is dropped.
					if (latestMasterForm.getDBState().compareTo( fevMasterForm.getDBState()) < 0) {
						masterForms.remove(i);
						masterForms.add(fevMasterForm);
						break;
					}
				}
			}
			// A type not yet seen is added, so masterForms ends with exactly one form per type.
			if ((found == false)) {
				masterForms.add(fevMasterForm);
			}
		}
		Iterator<FevMasterForm> latestMasterFormIterator = masterForms.iterator();
		ArrayList<FevMasterForm> startingMasterForms = new ArrayList<FevMasterForm>();
		while (latestMasterFormIterator.hasNext()) {
			FevMasterForm fevMasterForm = latestMasterFormIterator.next();
			// Tab fix-ups use fixed field positions, so they run before the entry timestamp field
			// is appended to the form.
			fixUpTabNavigation(fevMasterForm);
			FevTimestampField entryTimestamp = new FevTimestampField(fevMasterForm);
			entryTimestamp.createDefaultFieldAncillaryData(FevFormAndFieldCharacteristics.FIELD_LABEL_ENTRY_TIMESTAMP);
			fevMasterForm.addNewField(entryTimestamp);
			FevString formType = fevMasterForm.getFormType();
			// Forms stored under the backquoted literal names are given the current constant form
			// types; the renames compare against formType read before any setFormType here.
			if (formType.equals("`Director Group")) {
				fevMasterForm.setFormType(FevFormAndFieldCharacteristics.DIRECTOR_GROUP_FORM_TYPE);
			}
			if (formType.equals("`Director Access")) {
				fevMasterForm.setFormType(FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_FORM_TYPE);
			}
			if (formType.equals("`Director Access `Detail1")) {
				fevMasterForm.setFormType(FevListFieldAncillaryData.getDetailListFormType(FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_FORM_TYPE, 1));
				FevField specField = fevMasterForm.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_RIGHTS_SPEC_LABEL);
				FevAtomicFieldAncillaryData atomicFieldAncillaryData = (FevAtomicFieldAncillaryData) specField.getFieldAncillaryData();
				// The access rights spec field's label is moved to character position (-10, -10).
				atomicFieldAncillaryData.getLabelComponentData().setPositionInCharacters(new FevPoint(-10, -10));
			}
			// Only the director, GL postings, three calendar, director group, director access and
			// access detail-list types go into the starting store; any other type is dropped here,
			// which also keeps SpecialComparator from meeting an unknown type.
			if (fevMasterForm.getFormType().equals(FevFormAndFieldCharacteristics.DIRECTOR_FORM_TYPE) ||
				fevMasterForm.getFormType().equals(FevFormAndFieldCharacteristics.GL_POSTINGS_FORM_TYPE) ||
				fevMasterForm.getFormType().equals(FevFormAndFieldCharacteristics.CALENDAR_FISCAL_YEAR_FORM_TYPE) ||
				fevMasterForm.getFormType().equals(FevFormAndFieldCharacteristics.CALENDAR_ACCOUNTING_PERIOD_FORM_TYPE) ||
				fevMasterForm.getFormType().equals(FevFormAndFieldCharacteristics.CALENDAR_DAY_FORM_TYPE) ||
				fevMasterForm.getFormType().equals(FevFormAndFieldCharacteristics.DIRECTOR_GROUP_FORM_TYPE) ||
				fevMasterForm.getFormType().equals(FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_FORM_TYPE) ||
				fevMasterForm.getFormType().equals(FevListFieldAncillaryData.getDetailListFormType(FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_FORM_TYPE, 1))) {
				startingMasterForms.add(fevMasterForm);
			}
		}
		// Sorting fixes both the write order and the DB versions given out in the next loop.
		Collections.sort(startingMasterForms, new SpecialComparator());
	
		// Each form gets period 0; director forms always get 100000 while the counter still
		// advances. With all eight types, the director gets 100000, then group 990001, detail list
		// 990002, access 990003, fiscal year 990004, accounting period 990005, day 990006 and GL
		// postings 990007.
		long dbVersion = 990000L;
		ArrayList<FevMasterForm> sortedMasterForms = new ArrayList<FevMasterForm> ();
		for (FevMasterForm fevMasterForm : startingMasterForms) {
			if (fevMasterForm.getFormType().equals(FevFormAndFieldCharacteristics.DIRECTOR_FORM_TYPE)) {
				fevMasterForm.setDBState(new FevDBState(0, 100000L));
			} else {
				fevMasterForm.setDBState(new FevDBState(0, dbVersion));
			}
			sortedMasterForms.add(fevMasterForm);
			dbVersion++;
		}
		// sortedMasterForms holds the same form objects, in the same order, as
		// startingMasterForms, so changes made here reach the forms written below.
		for (FevMasterForm sortedMasterForm : sortedMasterForms) {
			if (sortedMasterForm.getFormType().equals(FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_FORM_TYPE)) {
				// The access form's list field is relabeled and its member form spec is pointed at
				// the detail-list form type, keeping the spec's original DB state.
				FevField listField = sortedMasterForm.getFieldFromForm(new FevString(FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_RIGHTS_LIST_LABEL));
				listField.setLabel(FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_RIGHTS_LIST_LABEL);
				FevListFieldAncillaryData listFieldAncillaryData = (FevListFieldAncillaryData) listField.getFieldAncillaryData();
				FevTypeParameterMasterFormSpec masterFormSpec = listFieldAncillaryData.getMemberMasterFormSpec();
				FevString updatedFormType = FevListFieldAncillaryData.getDetailListFormType(FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_FORM_TYPE, 1);
				FevTypeParameterMasterFormSpec updatedMasterFormSpec = new FevTypeParameterMasterFormSpec(updatedFormType, masterFormSpec.getDBState());
				listFieldAncillaryData.setMemberMasterFormSpec(updatedMasterFormSpec);
			}
			sortedMasterForm.removeAllVoidedFields();
			// Sub master forms lose any entry timestamp field. Other forms must already hold a
			// FevTimestampField under that label, or Log.fatal is called. A form without one gets
			// a new timestamp field with variety 2 at position (-100, -200).
			FevField entryDateTime = sortedMasterForm.getPossiblyNullFieldFromForm(FevFormAndFieldCharacteristics.FIELD_LABEL_ENTRY_TIMESTAMP);
			if (entryDateTime != null) {
				if (sortedMasterForm.isSubMasterForm()) {
					sortedMasterForm.deleteField(entryDateTime);
					Log.infoInterest("Entry time stamp deleted from form: %s type: %s" , sortedMasterForm.getType(), entryDateTime.getClassName());
				} else {
					if (!(entryDateTime instanceof FevTimestampField)) {
						Log.fatal("Entry timestamp field in form %s is not timestamp", sortedMasterForm.getFormType());
					}
					Log.infoInterest("Entry time stamp already exists in form: %s type: %s", sortedMasterForm.getType(), entryDateTime.getClassName());
				}
			} else {
				FevTimestampField entryTimestampField = new FevTimestampField(sortedMasterForm);
				entryTimestampField.createDefaultFieldAncillaryData(FevFormAndFieldCharacteristics.FIELD_LABEL_ENTRY_TIMESTAMP);
				entryTimestampField.setPosition(new FevPoint(-100, -200));
				entryTimestampField.setVariety(2);
				sortedMasterForm.addNewField(entryTimestampField);
				Log.infoInterest("Entry time stamp added to form: %s", sortedMasterForm.getType());
			}
			
			if (!sortedMasterForm.isSubMasterForm()) {
				// Sub master forms do not get an entry director field
				FevDescription entryDirectorField = new FevDescription(sortedMasterForm);
				entryDirectorField.createDefaultFieldAncillaryData(FevFormAndFieldCharacteristics.FIELD_LABEL_ENTRY_DIRECTOR);
				entryDirectorField.setPosition(new FevPoint(-10, -10));
				entryDirectorField.setVariety(2);
				sortedMasterForm.addNewField(entryDirectorField);
				Log.infoInterest("Entry Director field added to form: %s", sortedMasterForm.getType());
			}
			// Day forms get their own cleanup; every starting form then has its procedure fields
			// and special display labels processed.
			if (sortedMasterForm.getFormType().equals(FevFormAndFieldCharacteristics.CALENDAR_DAY_FORM_TYPE)) {
				sortedMasterForm.cleanUpDayForm();
			} 
			sortedMasterForm.cleanUpDirectorFormProcedureFields();
			sortedMasterForm.convertSpecialFormDisplayLabelsToInternalLabels();
		}
		Iterator<FevMasterForm> iterator = startingMasterForms.iterator();
		while (iterator.hasNext()) {
			FevMasterForm fevMasterForm = iterator.next();
			// The GL postings form is skipped for the second tab pass, the dump and the ordering
			// check.
			if (fevMasterForm.getFormType().equals(FevFormAndFieldCharacteristics.GL_POSTINGS_FORM_TYPE)) {
				continue;
			}
			fixUpTabNavigation2(fevMasterForm);
			fevMasterForm.dumpTabNavigation();
			fevMasterForm.hasValidTabOrdering();
		}
		iterator = startingMasterForms.iterator();
		int recordCount = 0;
		while (iterator.hasNext()) {
			FevMasterForm fevMasterForm = iterator.next();
			// Forms are written in sorted order, each through its own persistence transaction.
			writeMFCopyRecord(fevMasterForm, indeliBase, newSystemIndeliStore);			
			recordCount++;
		}
		// The store is closed so the data is on disk, then opened again from the path to read it
		// back.
		newSystemIndeliStore.close();
		Log.infoInterest("%d Master Forms written to starting system store.", recordCount);
		newSystemIndeliStore = new FevFileIndeliStore(newSystemStorePathName, 0);
		boolean verified;
		Log.infoInterest("Verifying starting system store");
		int verifiedRecordCount = 0;
		Exception eSave = null;
		// Verification only counts readable records; any exception while reading is caught, logged
		// and leaves verified false, and the store is closed in both cases.
		try {
			verifiedRecordCount = verifyIndeliStore(newSystemIndeliStore);
			verified = true;
		} catch (Exception e) {
			Log.infoInterest("Verification Failed");
			verified = false;
			eSave = e;
		}
		newSystemIndeliStore.close();
		if (verified) {
			Log.infoInterest("%d records verified.", verifiedRecordCount);
		} else {
			Log.infoInterest("Indelil store failed to verify: %s", eSave);
		}
	}
	
	/**
	 * Orders starting master forms by a fixed rank from 0 to 7 per form type. The detail-list form
	 * ranks ahead of the access form, whose list field names it as member form. The ranks are
	 * small, so subtracting them cannot overflow.
	 */
	private static  class SpecialComparator implements Comparator<FevMasterForm> {
		@Override
		public int compare(FevMasterForm masterForm1, FevMasterForm masterForm2) {
			int index1 = getIndex(masterForm1.getFormType());
			int index2 = getIndex(masterForm2.getFormType());
			return index1 - index2;
		}
		
		private int getIndex(FevString formType) {
			if (formType.equals(FevFormAndFieldCharacteristics.DIRECTOR_FORM_TYPE)) {
				return 0;
			}
			if (formType.equals(FevFormAndFieldCharacteristics.DIRECTOR_GROUP_FORM_TYPE)) {
				return 1;
			}
			if (formType.equals(FevListFieldAncillaryData.getDetailListFormType
					(FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_FORM_TYPE, 1))) {
				return 2;
			}
			if (formType.equals(FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_FORM_TYPE)) {
				return 3;
			}
			if (formType.equals(FevFormAndFieldCharacteristics.CALENDAR_FISCAL_YEAR_FORM_TYPE)) {
				return 4;
			}
			if (formType.equals(FevFormAndFieldCharacteristics.CALENDAR_ACCOUNTING_PERIOD_FORM_TYPE)) {
				return 5;
			}
			if (formType.equals(FevFormAndFieldCharacteristics.CALENDAR_DAY_FORM_TYPE)) {
				return 6;
			}
			if (formType.equals(FevFormAndFieldCharacteristics.GL_POSTINGS_FORM_TYPE)) {
				return 7;
			}
			// A type outside the eight ranks is reported as fatal.
			Log.fatal("Unknown form type: %s", formType);
			return -1;
		}
	}
	
	/**
	 * Sets fixed next and previous focus indexes for known form types, by position in the field
	 * list; each form must have at least as many fields as the highest index used, or get throws.
	 */
	private void fixUpTabNavigation(FevMasterForm masterForm) {
		// Day form: focus runs from field 3 to 5 and then to 1, with previous links mirroring that
		// path.
		if (masterForm.getFormType().equals(FevFormAndFieldCharacteristics.CALENDAR_DAY_FORM_TYPE)) {
			ArrayList<FevField> fields = masterForm.getFieldList();
			fields.get(3).getFieldAncillaryData().setNextFocusFieldIndex(5);
			fields.get(5).getFieldAncillaryData().setPreviousFocusFieldIndex(3);
			fields.get(5).getFieldAncillaryData().setNextFocusFieldIndex(1);
			fields.get(1).getFieldAncillaryData().setPreviousFocusFieldIndex(5);
		}
		// Director access form: focus starts at field 1 and cycles 1, 2, 4, 1, with previous links
		// in reverse, so field 3 is left out of the cycle.
		if (masterForm.getFormType().equals(FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_FORM_TYPE)) {
			masterForm.getFormAncillaryData().setFirstFocusFieldIndex(1);
			ArrayList<FevField> fields = masterForm.getFieldList();
			fields.get(1).getFieldAncillaryData().setNextFocusFieldIndex(2);
			fields.get(1).getFieldAncillaryData().setPreviousFocusFieldIndex(4);
			fields.get(2).getFieldAncillaryData().setNextFocusFieldIndex(4);
			fields.get(2).getFieldAncillaryData().setPreviousFocusFieldIndex(1);
			fields.get(4).getFieldAncillaryData().setNextFocusFieldIndex(1);
			fields.get(4).getFieldAncillaryData().setPreviousFocusFieldIndex(2);
		}
		// Director group form: focus starts at field 1 and cycles 1, 2, 3, 4, 1, with previous
		// links in reverse.
		if (masterForm.getFormType().equals(FevFormAndFieldCharacteristics.DIRECTOR_GROUP_FORM_TYPE)) {
			masterForm.getFormAncillaryData().setFirstFocusFieldIndex(1);
			ArrayList<FevField> fields = masterForm.getFieldList();
			fields.get(1).getFieldAncillaryData().setNextFocusFieldIndex(2);
			fields.get(1).getFieldAncillaryData().setPreviousFocusFieldIndex(4);
			fields.get(2).getFieldAncillaryData().setNextFocusFieldIndex(3);
			fields.get(2).getFieldAncillaryData().setPreviousFocusFieldIndex(1);
			fields.get(3).getFieldAncillaryData().setNextFocusFieldIndex(4);
			fields.get(3).getFieldAncillaryData().setPreviousFocusFieldIndex(2);
			fields.get(4).getFieldAncillaryData().setNextFocusFieldIndex(1);
			fields.get(4).getFieldAncillaryData().setPreviousFocusFieldIndex(3);
		} else 
			if (masterForm.getFormType().equals(FevListFieldAncillaryData.getDetailListFormType
					(FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_FORM_TYPE, 1))) {
			// Detail-list form: fields 1 and 2 point to each other in both directions, so tab and
			// back-tab alternate between them.
			masterForm.getFormAncillaryData().setFirstFocusFieldIndex(1);
			ArrayList<FevField> fields = masterForm.getFieldList();
			fields.get(1).getFieldAncillaryData().setNextFocusFieldIndex(2);
			fields.get(1).getFieldAncillaryData().setPreviousFocusFieldIndex(2);
			fields.get(2).getFieldAncillaryData().setNextFocusFieldIndex(1);
			fields.get(2).getFieldAncillaryData().setPreviousFocusFieldIndex(1);
		}	
	}
	
	/**
	 * Second tab pass, run after fields have been added and removed: it blocks data entry on fixed
	 * fields and sends the director form's field 10 on to field 1. It then lets the form recompute
	 * navigation around unfocusable fields, which applies to every form passed in.
	 */
	private void fixUpTabNavigation2(FevMasterForm masterForm) {
		if (masterForm.getFormType().equals(FevFormAndFieldCharacteristics.DIRECTOR_FORM_TYPE)) {
			FevField dictionary = masterForm.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_DICTIONARY_LABEL);
			dictionary.getFieldAncillaryData().setDataEntryAllowed(false);
			ArrayList<FevField> fields = masterForm.getFieldList();
			fields.get(10).getFieldAncillaryData().setNextFocusFieldIndex(1);
		}
		if (masterForm.getFormType().equals(FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_FORM_TYPE)) {
			ArrayList<FevField> fields = masterForm.getFieldList();
			fields.get(3).getFieldAncillaryData().setDataEntryAllowed(false);
		}
		if (masterForm.getFormType().equals(FevFormAndFieldCharacteristics.DIRECTOR_GROUP_FORM_TYPE)) {
			ArrayList<FevField> fields = masterForm.getFieldList();
			fields.get(5).getFieldAncillaryData().setDataEntryAllowed(false);
		}
		masterForm.setTabNavigationForUnfocusableFields();
	}
	
	/**
	 * Counts records by walking the load iterator to the end without reading them into forms; a
	 * read failure surfaces as an exception to the caller.
	 */
	private int verifyIndeliStore(FevFileIndeliStore indeliStore) throws FevStreamException {
		FevMasterForm fevMasterForm = null;
		Iterator<FevIndeliRecord> itor = indeliStore.getLoadFromDiskIterator();
		int recordCount = 0;
		System.out.println();
		while (itor.hasNext()) {
			recordCount++;
			itor.next();
		}
		return recordCount;
	}
	
	/**
	 * Serializes one master form into a new record of the target store and commits it with its own
	 * transaction. The record carries the form's combined DB state, type, code, current time and
	 * author 0.
	 */
	private void writeMFCopyRecord(FevMasterForm masterForm, FevIndeliBase indeliBase, FevFileIndeliStore newSystemIndeliStore) throws FevStreamException {
		FevIndeliPersistenceTransaction trans = new FevIndeliPersistenceTransaction(indeliBase, newSystemIndeliStore);
		FevIndeliRecord indeliRecord = trans.getNewRecord();
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);    
		FevOutputStream dbsos = new FevOutputStream(dos);  
		masterForm.write(dbsos);
		// The stream is flushed before the bytes are taken, so the array and the stored length
		// cover the whole serialized form.
		dbsos.flushStream();
		byte[] ba = baos.toByteArray();
		indeliRecord.setRecordDataLength(ba.length);
		indeliRecord.setRecordData(ba);
		indeliRecord.setRecordCombinedState(masterForm.getDBState().getCombinedState());
		// Master form records carry -1 in the master-form state slot, unlike data records, whose
		// slot is read by loadDataStoreIntoMemory to find their master form.
		indeliRecord.setMasterFormCombinedState(-1L);
		indeliRecord.setRecordDateTime(new FevTimestamp().getTime());
		indeliRecord.setRecordAuthor(0);
		indeliRecord.setFormType(masterForm.getFormType());
		indeliRecord.setFevFormCode(masterForm.getFormCode());
		trans.write();	
		Log.info("Master form written to new system store:  " + masterForm.getFormType() + " " + masterForm.getDBState()); 
	}
}
