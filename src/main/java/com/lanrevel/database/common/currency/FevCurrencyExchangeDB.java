/*
 * Keeps one currency exchange entry per fiscal period in memory, rebuilt from the currency-type
 * master forms in the system versioned form list, and writes edits back as new master forms.
 * restoreFromMasterForms runs at construction, after trading currency writes and when the current
 * period is past the list. It finds the start-signal form, gathers the currencies of forms older
 * than the signal into the form-kit list, and fills each period from the active forms at or after
 * the signal. Update and append calls edit entries in place and set the modified flag. Write calls
 * file a period through a short-lived assignment, adopt the returned version and refresh the
 * last-saved snapshot used by restoreExchangeRatesToLastSaved.
 */
package com.lanrevel.database.common.currency;

import com.lanrevel.database.central.indelibase.FevIndeliBase;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.request.central.FevAddMasterFormsCentralRequest;
import com.lanrevel.database.common.request.central.FevCentralRequest;
import com.lanrevel.database.common.request.central.FevMasterFormInfo;
import com.lanrevel.database.local.assignment.FevMicroManagedAssignment;
import com.lanrevel.database.versionedlists.FevVersionListable;
import com.lanrevel.database.versionedlists.FevVersionedElement;
import com.lanrevel.database.versionedlists.FevVersionedFormList;
import com.lanrevel.database.versionedlists.FevVersionedNode;
import com.lanrevel.fev.fevatomic.fevexpression.FevCurrencyExchangeField;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevCurrencyUnit;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fev.fevcalendar.FevFiscalCalendar;
import com.lanrevel.fev.fevcalendar.FevFiscalYearRef;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.object.FevObject;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class FevCurrencyExchangeDB extends FevObject {

    static public FevString CURRENCY_EXCHANGE_START_SIGNAL_NAME = new FevString("START_SIGNAL");  // name of the master form that marks the starting version of active currency exchange forms
    /**
     * Matches the position of the home currency in the list built by
     * getAllCurrenciesForThisAccount and searched by getIndexOfCurrencyUnit.
     */
    static public int CURRENCY_EXCHANGE_HOME_CURRENCY_INDEX = 0;

    /**
     * Set by updateTradingCurrencyConversionFactorForCurrentPeriod and
     * appendTradingCurrencyConversionFactorInFirstPeriod. Cleared by
     * restoreExchangeRatesToLastSaved and after each form is filed.
     */
    private boolean modified = false;
    /**
     * After a restore, list index equals period index, because the list is copied from an array
     * indexed by period. An empty list means no home currency is established, and several getters
     * test for that.
     */
    private ArrayList<FevPeriodCurrencyExchange> periodCurrencyExchanges = new ArrayList<>();
    /**
     * Rebuilt from copy() of every current entry after each restore that reaches the end, and
     * after each period write.
     */
    private ArrayList<FevPeriodCurrencyExchange> lastSavedPeriodCurrencyExchanges = new ArrayList<>(); // for recovering non-saved changes
    private FevVersionedFormList systemFormList;
    /**
     * Version used to look up the active currency forms. Each write replaces it with the version
     * that the central request returns.
     */
    private long dbVersion;
    /**
     * Stays null until a restore gets past its early returns. It is then reset and filled only
     * from forms older than the start signal, so an empty list means there is no form kit.
     */
    private ArrayList<FevCurrencyUnit> formKitCurrencyUnits;  // just the currencies associated with this form kit

    // assumes the home currency is set before any trading currency

    // constructors

    public FevCurrencyExchangeDB(FevIndeliBase indeliBase, long dbVersion){
        // Delegates with the indelibase's system form list, so both constructors end in the same
        // restore.
        this(indeliBase.getSystemVersionedFormList(), dbVersion);
    }
    /**
     * The restore runs right away, so the fiscal calendar from FevCommonMain must be available
     * before construction.
     */
    public FevCurrencyExchangeDB(FevVersionedFormList systemFormList, long dbVersion){
        this.systemFormList = systemFormList;
        this.dbVersion = dbVersion;

        restoreFromMasterForms();
    }

    // methods

    private void restoreFromMasterForms() {

        // Cleared first, so every early return below leaves the DB with no home currency
        // established.
        periodCurrencyExchanges = new ArrayList<>();

        // The currency node is found through period 0 at the current version. The same state also
        // decides whether any acceptable element exists.
        FevDBState period0DBState = new FevDBState(0, dbVersion);
        FevVersionedNode currencyNode = systemFormList.findNode(FevFormAndFieldCharacteristics.CURRENCY_FORM_TYPE, period0DBState);
        FevFiscalCalendar fiscalCalendar = FevCommonMain.returnFevFiscalCalendar();
        int numberPeriods = fiscalCalendar.getNumberPeriodsInFiscalCalendar();
        // A missing node, no acceptable element at period 0, or a calendar with zero periods all
        // return with an empty list.
        if (currencyNode == null
                || !currencyNode.hasAcceptableElement(period0DBState)
                || numberPeriods == 0) {
            return;
        }

        // Stays -1 when no form carries the signal name. The first pass then skips every form
        // whose version is at least -1, which leaves the form-kit list empty. The active check
        // then treats every non-signal form as active.
        long dbVersionOfStartingSignal = -1;
        Iterator<FevVersionedElement> iterator = currencyNode.getVersionedElementIterator();
        while (iterator.hasNext()) {
            // there can only be one start signal
            FevVersionedElement versionedElement = iterator.next();
            FevMasterForm masterForm = versionedElement.getMasterForm();
            if (masterForm.getFormName().equals(CURRENCY_EXCHANGE_START_SIGNAL_NAME)) {
                dbVersionOfStartingSignal = masterForm.getDBState().getDBVersion();
                break;
            }
        }

        long startingDBVersion = dbVersionOfStartingSignal;
        boolean hasActiveCurrencyMasterForms = false;
        // set up formKitCurrencyUnits from the currency forms before the start signal
        iterator = currencyNode.getVersionedElementIterator();
        formKitCurrencyUnits = new ArrayList<>();
        while (iterator.hasNext()) {
            FevVersionedElement versionedElement = iterator.next();
            FevMasterForm masterForm = versionedElement.getMasterForm();
            // Only forms filed before the signal count. For example, with forms at versions 5 and
            // 8 and the signal at 10, both older forms add their currencies and later forms are
            // ignored.
            if (masterForm.getDBState().getDBVersion() >= startingDBVersion || masterForm.getFormName().equals(CURRENCY_EXCHANGE_START_SIGNAL_NAME)) { continue; }
            FevCurrencyExchangeField currencyExchangeField = (FevCurrencyExchangeField)masterForm.getFieldFromForm(FevFormAndFieldCharacteristics.FIELD_LABEL_CURRENCY_EXCHANGE_DATA);
            FevPeriodCurrencyExchange periodCurrencyExchange = currencyExchangeField.getPeriodCurrencyExchange();
            ArrayList<FevCurrencyUnit> periodCurrencies = periodCurrencyExchange.getCurrencies();
            for (FevCurrencyUnit currencyUnit : periodCurrencies) {
                // contains relies on FevCurrencyUnit equality. A currency that appears in several
                // pre-signal forms is added once, in first-seen order.
                if (!formKitCurrencyUnits.contains(currencyUnit)) {
                    formKitCurrencyUnits.add(currencyUnit);
                }

            }
        }

        // Third pass over the same node. It only asks whether some non-signal form exists at or
        // after the signal version.
        iterator = currencyNode.getVersionedElementIterator();
        while (iterator.hasNext()) {
            FevVersionedElement versionedElement = iterator.next();
            FevMasterForm masterForm = versionedElement.getMasterForm();
            if (masterForm.getDBState().getDBVersion() < startingDBVersion || masterForm.getFormName().equals(CURRENCY_EXCHANGE_START_SIGNAL_NAME)) { continue; }
            hasActiveCurrencyMasterForms = true;
            break;
        }

        // With no active forms, the list stays empty even if form-kit currencies were gathered.
        // The snapshot is also left as it was.
        if (!hasActiveCurrencyMasterForms) {
            return;
        }

        // actually adds all periods, used or not


        FevPeriodCurrencyExchange[] periodCurrencyExchangeArray = new FevPeriodCurrencyExchange[numberPeriods];
        // The array is sized by the calendar's period count and indexed directly by
        // getPeriodIndex, so period indexes must run from 0 to numberPeriods - 1.
        Iterator<FevFiscalYearRef> fiscalYearRefIterator = fiscalCalendar.getFiscalYearRefIterator();
        while (fiscalYearRefIterator.hasNext()) {
            FevFiscalYearRef fiscalYearRef = fiscalYearRefIterator.next();
            ArrayList<FevAccountingPeriodRef> periodRefs = fiscalYearRef.getPeriodRefs();
            for (FevAccountingPeriodRef periodRef : periodRefs) {
                int periodIndex = periodRef.getPeriodIndex();
                FevDBState dbState = new FevDBState(periodIndex, dbVersion);
                // The element active for this period at the current version. A null element leaves
                // the slot for the blank-filling pass.
                FevVersionedElement versionedElement = currencyNode.getActiveElement(dbState);
                if (versionedElement == null) {
                    // there are no new currency exchange forms
                    continue;
                }
                FevVersionListable versionListable = currencyNode.getActiveElement(dbState).getVersionListable();
                FevMasterForm masterForm;
                // The node may hold the form itself or a FevMasterFormInfo wrapper, like the ones
                // filePeriodCurrencyInfo registers through getRealizedMasterFormInfo.
                if (versionListable instanceof  FevMasterForm) {
                    masterForm = (FevMasterForm)versionListable;
                } else if (versionListable instanceof  FevMasterFormInfo) {
                    masterForm = ((FevMasterFormInfo)versionListable).getMasterForm();
                } else {
                    Log.fatal("Expecting either FevMasterForm or FevMasterFormInfo. Found: %s", versionListable.getClass());
                    masterForm = null;
                }
                // ignore the start signal and the forms before it

                if (masterForm.getDBState().getDBVersion() < startingDBVersion || masterForm.getFormName().equals(CURRENCY_EXCHANGE_START_SIGNAL_NAME)) { continue; }
                // The exchange data sits in the form's currency exchange field. The cast requires
                // that field to be a FevCurrencyExchangeField.
                FevCurrencyExchangeField currencyExchangeField = (FevCurrencyExchangeField)masterForm.getFieldFromForm(FevFormAndFieldCharacteristics.FIELD_LABEL_CURRENCY_EXCHANGE_DATA);
                FevPeriodCurrencyExchange periodCurrencyExchange = currencyExchangeField.getPeriodCurrencyExchange();
                // The form active for a period may carry data stamped with another period index.
                // Such a form is not placed here, and the slot later gets a blank entry.
                if (periodCurrencyExchange.getPeriodIndex() == periodIndex) {
                    periodCurrencyExchangeArray[periodIndex] = periodCurrencyExchange;
                }
            }
        }

        // Second pass over the calendar, so every period has an entry even when no form was filed
        // for it.
        fiscalYearRefIterator = fiscalCalendar.getFiscalYearRefIterator();
        // second pass, fill in all periods, even if they're not used.
        while (fiscalYearRefIterator.hasNext()) {
            FevFiscalYearRef fiscalYearRef = fiscalYearRefIterator.next();
            ArrayList<FevAccountingPeriodRef> periodRefs = fiscalYearRef.getPeriodRefs();
            for (FevAccountingPeriodRef periodRef : periodRefs) {
                int periodIndex = periodRef.getPeriodIndex();
                // A blank entry built from only its period index fills any slot the first pass
                // left empty.
                if (periodCurrencyExchangeArray[periodIndex] == null) { // create one
                    FevPeriodCurrencyExchange periodCurrencyExchange = new FevPeriodCurrencyExchange(periodIndex);
                    periodCurrencyExchangeArray[periodIndex] = periodCurrencyExchange;
                }
            }
        }

        // Appended in array order, which keeps list index equal to period index for the set call
        // in setCurrencyConversionFactor and the backward walks in the factor getters.
        for (FevPeriodCurrencyExchange periodCurrencyExchange : periodCurrencyExchangeArray) {
            periodCurrencyExchanges.add(periodCurrencyExchange);
        }

        // The snapshot is taken only after a successful full rebuild.
        copyLastSavedPeriodCurrencyExchanges();

    }

    /**
     * Replaces the snapshot with copy() of each current entry, in the same period order.
     */
    private void copyLastSavedPeriodCurrencyExchanges() {
        lastSavedPeriodCurrencyExchanges = new ArrayList<>();
        for (FevPeriodCurrencyExchange periodCurrencyExchange : periodCurrencyExchanges) {
            lastSavedPeriodCurrencyExchanges.add(periodCurrencyExchange.copy());
        }
    }

    /**
     * True when no entries exist, which happens before the first restore that finds active forms.
     */
    public boolean homeCurrencyNotDefined() {
        return (periodCurrencyExchanges.size() == 0);
    }

    /**
     * The opposite of homeCurrencyNotDefined; both depend only on the list being non-empty.
     */
    public boolean isHomeCurrencyEstablished() {
        return (periodCurrencyExchanges.size() > 0);
    }

    /**
     * Before setup this falls back to the default home currency unit, so callers always get a
     * unit. After setup it is the home currency of period 0.
     */
    public FevCurrencyUnit getHomeCurrency() {
        if (periodCurrencyExchanges.size() == 0) {
            return FevUnitDefinitions.getDefaultHomeCurrencyUnit();
        }
        return periodCurrencyExchanges.get(0).getHomeCurrency();
    }

    /**
     * Unlike getHomeCurrency, there is no default here. Callers must make sure the list is
     * non-empty first.
     */
    public FevCurrencyUnit getCurrencyExchangeRelativeHomeCurrency() {
        if (periodCurrencyExchanges.size() == 0) {
            Log.fatal("Getting the currency exchange relative home currency should not be called when currency DB not initialized.");
        }
        return periodCurrencyExchanges.get(0).getHomeCurrency();
    }

    /**
     * Null-safe, because formKitCurrencyUnits stays null when a restore returns before gathering.
     */
    public boolean isBasedOnAFormKit() {
        return (formKitCurrencyUnits != null && formKitCurrencyUnits.size() > 0);
    }

    /**
     * One unit is taken to be the home currency. For example, a form kit with 3 units reports 2
     * trading currencies.
     */
    public int getNumberFormKitTradingCurrencies() {
        if (!isBasedOnAFormKit()) { Log.fatal("Attempt to get number of form kit trading currencies from a CED not based on a form kit."); }
        return formKitCurrencyUnits.size() - 1;  // excludes the home currency
    }

    /**
     * Compares form-kit trading currencies with the trading currencies in period 0. With 2
     * form-kit trading currencies, it is true once period 0 holds 2 or more, including any extra
     * currencies the user added.
     */
    public boolean formKitTradingCurrenciesHaveBeenSetUp() {  // user may set up currencies for this company not related to the form kit.
        if (!isBasedOnAFormKit()) { return true; }  // nothing to set up
        return (getNumberFormKitTradingCurrencies() <= getNumberTradingCurrencies());
    }

    public boolean hasExchangeDataChanged() { return modified; }

    /**
     * Linear search on each entry's own period index rather than list position. Returns null when
     * no entry exists for that period.
     */
    private FevPeriodCurrencyExchange getPeriodCurrencyExchange(int periodIndex) {
        for (FevPeriodCurrencyExchange periodCurrencyExchange : periodCurrencyExchanges) {
            if (periodCurrencyExchange.getPeriodIndex() == periodIndex) {
                return periodCurrencyExchange;
            }
        }
        return null;
    }

    /**
     * A missing period 0 is created on its own. For a later missing period, every entry from the
     * end of the list up to it is created. For example, with periods 0 and 1 present, setting
     * period 4 adds 2, 3 and 4. The entry is then swapped for an updated copy at list index
     * periodIndex, and the modified flag is left unchanged.
     */
    public void setCurrencyConversionFactor(int periodIndex, FevCurrencyConversionFactor currencyConversionFactor) {
        FevPeriodCurrencyExchange periodCurrencyExchange = getPeriodCurrencyExchange(periodIndex);
        if (periodCurrencyExchange == null) {
            if (periodIndex == 0) {
                periodCurrencyExchange = new FevPeriodCurrencyExchange();  // period 0
                periodCurrencyExchanges.add(periodCurrencyExchange);  // period 0
            } else {
                // fill in the missing periods up to this one
                int lastPeriodIndex = periodCurrencyExchanges.size() - 1;
                if (lastPeriodIndex >= periodIndex) {  // should have already found it
                    Log.fatal("Malformed Currency Exchange DB.");
                }
                for (int i = lastPeriodIndex + 1; i <= periodIndex; i++) {
                    FevPeriodCurrencyExchange newPeriodCurrencyExchange = new FevPeriodCurrencyExchange(i);
                    periodCurrencyExchanges.add(newPeriodCurrencyExchange);
                }
                periodCurrencyExchange = periodCurrencyExchanges.get(periodIndex);
            }
        }
        // change the reference of that period currency exchange to a new one
        periodCurrencyExchange = periodCurrencyExchange.getCopyWithUpdatedConversionFactor(currencyConversionFactor);
        periodCurrencyExchanges.set(periodIndex, periodCurrencyExchange);
    }

    /**
     * Each snapshot entry is copied back, leaving the snapshot available for a later restore. The
     * modified flag is cleared because the list now matches the last save.
     */
    public void restoreExchangeRatesToLastSaved() {
        periodCurrencyExchanges = new ArrayList<>();
        for (FevPeriodCurrencyExchange periodCurrencyExchange : lastSavedPeriodCurrencyExchanges) {
            periodCurrencyExchanges.add(periodCurrencyExchange.copy());
        }
        modified = false;
    }

    /**
     * Trading currencies live in period 0, so that period is filed first. The full rebuild then
     * reloads every period from the forms, including the new one.
     */
    public void writeUpdatedTradingCurrencyDataToDatabase() {
        writeUpdatedPeriodExchangeDataToDatabase(0); // trading currencies are kept in period 0
        restoreFromMasterForms();
    }

    /**
     * Files whatever is in memory for the period, then refreshes the snapshot so a later restore
     * to last saved keeps this write.
     */
    public void writeUpdatedPeriodExchangeDataToDatabase(int periodIndex) {
        FevPeriodCurrencyExchange periodCurrencyExchange = getPeriodCurrencyExchange(periodIndex);
        filePeriodCurrencyInfo(periodCurrencyExchange);
        copyLastSavedPeriodCurrencyExchanges();
    }

    /**
     * Reads period 0 despite its name, because the set of currencies is the same in every period.
     */
    public ArrayList<FevCurrencyUnit> getCurrenciesForCurrentPeriod() {
        // for either multi- or single-currency
        return getPeriodCurrencyExchangeForFirstPeriod().getCurrencies();
    }

    /**
     * The current period comes from the local main. A period past the end of the list triggers a
     * rebuild from the forms. The index must then be in range for get to succeed.
     */
    private FevPeriodCurrencyExchange getPeriodCurrencyExchangeForCurrentPeriod() {
        // multi-currency
        int periodIndex = FevLocalMain.getLocalMain().getCurrentPeriodIndex();
        if (periodIndex >= periodCurrencyExchanges.size()) {
            restoreFromMasterForms();
        }
        return periodCurrencyExchanges.get(periodIndex);
    }

    public FevPeriodCurrencyExchange getPeriodCurrencyExchangeForFirstPeriod() {
        // multi-currency, multi-period

        return periodCurrencyExchanges.get(0);  // while the conversion factors themselves can change, the currencies allowed for an organization cannot
    }

    /**
     * Checks only the current period's entry, with no fallback to earlier periods.
     */
    public ArrayList<FevCurrencyConversionFactor> getCurrencyConversionFactorsWithZeroExchangeRate() {
        // multi-currency -- get all conversion factors that have zero exchange rate.
        FevPeriodCurrencyExchange periodCurrencyExchangeForCurrentPeriod = getPeriodCurrencyExchangeForCurrentPeriod();
        return periodCurrencyExchangeForCurrentPeriod.getCurrencyConversionFactorsWithZeroExchangeRate();
    }

    /**
     * Builds a new currency master form for the entry's period at the central's current version
     * and attaches the exchange data as a field. The form is added through an assignment that is
     * always terminated, even if the add throws. The returned version is then stamped on the form
     * and the local main, and the realized form info is added to the local list.
     */
    private void filePeriodCurrencyInfo(FevPeriodCurrencyExchange periodCurrencyExchange) {
        FevMasterForm currencyExchangeMasterForm = new FevMasterForm();
        currencyExchangeMasterForm.setNewMasterForm(true);
        // doesn't have a version yet
        int periodIndex = periodCurrencyExchange.getPeriodIndex();
        long version = FevLocalMain.getLocalMain().getCurrentVersionFromCentral();
        FevDBState dbState = new FevDBState(periodIndex, version);
        currencyExchangeMasterForm.setDBState(dbState);
        currencyExchangeMasterForm.setMasterFormKind(6);
        currencyExchangeMasterForm.setMasterFormSpecialRole(1004); // for identification as a currency form
        currencyExchangeMasterForm.setFormType(FevFormAndFieldCharacteristics.CURRENCY_FORM_TYPE);
        currencyExchangeMasterForm.constructAndAddFormNameField(FevMasterForm.UNSET_FORM_NAME);  // does not have a unique name
        FevCurrencyExchangeField.addCurrencyChangeFieldToNewMasterForm(currencyExchangeMasterForm, periodCurrencyExchange);
        ArrayList<FevMasterForm> masterForms = new ArrayList<>();
        masterForms.add(currencyExchangeMasterForm);
        // The assignment is created at the local main's version with an assistant from FevVemp and
        // a description of its task.
        FevMicroManagedAssignment microManagedAssignment = new FevMicroManagedAssignment(FevLocalMain.getLocalMain().getDBVersion(), FevVemp.getRandomAssistant(), new FevString("writes currency exchange master form "));
        microManagedAssignment.start();
        FevCentralRequest addMasterFormsCentralRequest;
        try {
            addMasterFormsCentralRequest = microManagedAssignment.addMasterFormToDatabase(masterForms);
        } finally {
            microManagedAssignment.terminate();
        }
        // The cast requires the add to return a FevAddMasterFormsCentralRequest. Its version
        // becomes this DB's lookup version.
        dbVersion = ((FevAddMasterFormsCentralRequest) addMasterFormsCentralRequest).getVersion();
        currencyExchangeMasterForm.setDBState(currencyExchangeMasterForm.getDBState().copyWithDBVersion(dbVersion));
        FevLocalMain.getLocalMain().setDBVersion(dbVersion);
        FevLocalMain.getLocalMain().getMasterFormInfoVersionedFormList().addFormImmediately(FevMasterFormInfo.getRealizedMasterFormInfo(currencyExchangeMasterForm));
        modified = false;  // in use now

    }

    /**
     * Files a period 0 form named with the start signal and no exchange field. At the next
     * restore, forms before it become form-kit currencies. The list stays empty until a data form
     * is filed after it.
     */
    public void setCurrencyStartingMarker() {
        FevMasterForm currencyExchangeMasterForm = new FevMasterForm();
        currencyExchangeMasterForm.setNewMasterForm(true);
        int periodIndex = 0;  // set in period 0
        long version = FevLocalMain.getLocalMain().getCurrentVersionFromCentral();
        FevDBState dbState = new FevDBState(periodIndex, version);
        currencyExchangeMasterForm.setDBState(dbState);
        currencyExchangeMasterForm.setMasterFormKind(6);
        currencyExchangeMasterForm.setMasterFormSpecialRole(1004); // for identification as a currency form
        currencyExchangeMasterForm.setFormType(FevFormAndFieldCharacteristics.CURRENCY_FORM_TYPE);
        // Restore matches this exact name to find the start signal.
        currencyExchangeMasterForm.constructAndAddFormNameField(CURRENCY_EXCHANGE_START_SIGNAL_NAME);
        ArrayList<FevMasterForm> masterForms = new ArrayList<>();
        masterForms.add(currencyExchangeMasterForm);
        FevMicroManagedAssignment microManagedAssignment = new FevMicroManagedAssignment(FevLocalMain.getLocalMain().getDBVersion(), FevVemp.getRandomAssistant(), new FevString("writes currency exchange master form "));
        microManagedAssignment.start();
        FevCentralRequest addMasterFormsCentralRequest;
        try {
            addMasterFormsCentralRequest = microManagedAssignment.addMasterFormToDatabase(masterForms);
        } finally {
            microManagedAssignment.terminate();
        }
        // The version returned by the request is applied to the form, the local main and this DB,
        // so the signal's version is the cutoff later restores compare against.
        dbVersion = ((FevAddMasterFormsCentralRequest) addMasterFormsCentralRequest).getVersion();
        currencyExchangeMasterForm.setDBState(currencyExchangeMasterForm.getDBState().copyWithDBVersion(dbVersion));
        FevLocalMain.getLocalMain().getMasterFormInfoVersionedFormList().addFormImmediately(FevMasterFormInfo.getRealizedMasterFormInfo(currencyExchangeMasterForm));
        FevLocalMain.getLocalMain().setDBVersion(dbVersion);

        modified = false;  // in use now
    }

    public FevCurrencyExchangeDB copy() {
        Log.fatal("Copy of FevCurrencyExchangeDB not implemented");
        return null;
    }

    /**
     * Read from period 0 only, because the currency set does not vary by period.
     */
    public boolean isMultiCurrency() {
        // multi-currency, multi-period
        return getPeriodCurrencyExchangeForFirstPeriod().isMultiCurrency();
    }

    /**
     * Counts non-home currencies in period 0, and returns 0 before setup instead of reading an
     * empty list.
     */
    public int getNumberTradingCurrencies() {
        // number non-homecurrency units
        // multi-currency, multi-period
        if (periodCurrencyExchanges.size() ==0) { return 0; }  // not yet defined
        return getPeriodCurrencyExchangeForFirstPeriod().getNumberTradingCurrencies();
    }


    /**
     * The unit is chosen by its position in period 0's trading list. If the current period has no
     * factor for it, earlier periods are searched newest first. For example, from period 3 the
     * search checks 2, then 1, then 0, and returns the first factor found.
     */
    public FevCurrencyConversionFactor getTradingCurrencyConversionFactorForCurrentPeriodByIndex(int tradingCurrencyIndex) {
        // multi-currency, multi-period
        int currentPeriodIndex = FevLocalMain.getLocalMain().getCurrentPeriodIndex();
        ArrayList<FevCurrencyUnit> tradingCurrencies = getTradingCurrencyUnits();
        FevCurrencyUnit tradingCurrencyUnit = tradingCurrencies.get(tradingCurrencyIndex);
        FevCurrencyConversionFactor currencyConversionFactor = getPeriodCurrencyExchangeForCurrentPeriod().getCurrencyConversionFactor(tradingCurrencyUnit);
        if (currencyConversionFactor == null) {
            if (currentPeriodIndex == 0) { Log.fatal("Trading currency %d does not exist in period 0. This should be impossible.", tradingCurrencyIndex); }
            for (int previousPeriodIndex = currentPeriodIndex - 1; previousPeriodIndex >= 0; previousPeriodIndex--) {
                FevPeriodCurrencyExchange previousPeriodCurrencyExchange = periodCurrencyExchanges.get(previousPeriodIndex);
                currencyConversionFactor = previousPeriodCurrencyExchange.getCurrencyConversionFactor(tradingCurrencyUnit);
                if (currencyConversionFactor != null) { return currencyConversionFactor; }
            }
            Log.fatal("No currency conversion factor found for trading currency index %d in period %d", tradingCurrencyIndex, currentPeriodIndex);
            return null;
        } else {
            return currencyConversionFactor;
        }
    }

    /**
     * The requested period is found by its stored index, but earlier periods are read by list
     * position, which assumes the two match. The newest earlier factor is returned when the period
     * has none.
     */
    public FevCurrencyConversionFactor getTradingCurrencyConversionFactorForPeriodByTradingCurrency(FevCurrencyUnit tradingCurrencyUnit, int periodIndex) {
        // multi-currency, multi-period
        FevPeriodCurrencyExchange periodCurrencyExchange = getPeriodCurrencyExchange(periodIndex);
        FevCurrencyConversionFactor currencyConversionFactor = periodCurrencyExchange.getCurrencyConversionFactor(tradingCurrencyUnit);
        if (currencyConversionFactor == null) {
            if (periodIndex == 0) { Log.fatal("Trading currency %s does not exist in period 0. This should be impossible.", tradingCurrencyUnit); }
            for (int previousPeriodIndex = periodIndex - 1; previousPeriodIndex >= 0; previousPeriodIndex--) {
                FevPeriodCurrencyExchange previousPeriodCurrencyExchange = periodCurrencyExchanges.get(previousPeriodIndex);
                currencyConversionFactor = previousPeriodCurrencyExchange.getCurrencyConversionFactor(tradingCurrencyUnit);
                if (currencyConversionFactor != null) { return currencyConversionFactor; }
            }
            Log.fatal("No currency conversion factor found for trading currency  %s in period %d", tradingCurrencyUnit, periodIndex);
            return null;
        } else {
            return currencyConversionFactor;
        }
    }

    /**
     * Reads period 0 only, with no backward search, and may return null if period 0 has no factor
     * for that unit.
     */
    public FevCurrencyConversionFactor getTradingCurrencyConversionFactorForFirstPeriodByIndex(int tradingCurrencyIndex) {
        // multi-currency, multi-period
        ArrayList<FevCurrencyUnit> tradingCurrencies = getTradingCurrencyUnits();
        FevCurrencyUnit tradingCurrencyUnit = tradingCurrencies.get(tradingCurrencyIndex);
        return getPeriodCurrencyExchangeForFirstPeriod().getCurrencyConversionFactor(tradingCurrencyUnit);
    }

    /**
     * Returns a fresh empty list before setup, so callers such as getAllCurrenciesForThisAccount
     * can append to it safely.
     */
    public ArrayList<FevCurrencyUnit> getTradingCurrencyUnits() {
        // multi-currency, multi-period
        if (periodCurrencyExchanges.size() == 0) {
            return new ArrayList<>();
        }
        return getPeriodCurrencyExchangeForFirstPeriod().getTradingCurrencyUnits(); // just the first period (period 0)
    }

    /**
     * The home currency is at index 0, followed by the trading currencies in period-0 order. Before
     * setup this is the default home currency alone.
     */
    public ArrayList<FevCurrencyUnit> getAllCurrenciesForThisAccount() {
        // multi-currency, multi-period
        ArrayList<FevCurrencyUnit> allUnits = new ArrayList<>();
        allUnits.add(getHomeCurrency());
        allUnits.addAll(getTradingCurrencyUnits());
        return allUnits;
    }

    /**
     * Index 0 is the home currency and the rest follow period 0's trading order. For example, a
     * home currency plus 2 trading currencies gives a valid range of 0 to 2.
     */
    public FevCurrencyUnit getCurrencyUnitFromIndex(int currencyExchangeIndex) {

        // 0 is home, rest are trading
        // getIndex is the inverse.
        ArrayList<FevCurrencyUnit> allCurrencies = getAllCurrenciesForThisAccount();
        if (currencyExchangeIndex < 0 || currencyExchangeIndex >= allCurrencies.size()) { Log.fatal("Currency exchange index (%d) out of range: [0,%d] ", currencyExchangeIndex, allCurrencies.size() -1);}
        return allCurrencies.get(currencyExchangeIndex);
    }
    /**
     * Returns -1 before setup and when nothing matches. Units are compared by unit ID string, not
     * by object equality, and the first match wins.
     */
    public int getIndexOfCurrencyUnit(FevCurrencyUnit currencyUnit) {
        if (periodCurrencyExchanges.size() == 0) {
            return -1; // currency exchange DB not yet set up
        }
        ArrayList<FevCurrencyUnit> allCurrencies = getAllCurrenciesForThisAccount();
        for (int i = 0; i < allCurrencies.size(); i++) {
            FevCurrencyUnit probeCurrencyUnit = allCurrencies.get(i);
            if (currencyUnit.getUnitIDFevString().equals(probeCurrencyUnit.getUnitIDFevString())) { return i; }
        }
        return -1;
    }


    /**
     * Edits the current period's entry in place. Nothing is stored until a write method is called,
     * and restoreExchangeRatesToLastSaved can undo the edit.
     */
    public void updateTradingCurrencyConversionFactorForCurrentPeriod(FevCurrencyConversionFactor tradingCurrencyConversionFactor) {
        modified = true;
        // for multi-currency, multi-period
        getPeriodCurrencyExchangeForCurrentPeriod().setCurrencyConversionFactor(tradingCurrencyConversionFactor);
    }

    /**
     * Appending to period 0 adds a trading currency for every period, because all currency lists
     * are read from period 0.
     */
    public void appendTradingCurrencyConversionFactorInFirstPeriod(FevCurrencyConversionFactor tradingCurrencyConversionFactor) {
        modified = true;
        // for multi-currency, multi-period
        getPeriodCurrencyExchangeForFirstPeriod().appendCurrencyConversionFactor(tradingCurrencyConversionFactor);
    }

    /**
     * Only the period index of the state is used. The factor may come from an earlier period when
     * this period has none.
     */
    public FevValue getConversionCoefficient(FevCurrencyUnit tradingCurrency, FevDBState dbState) {
        // multi-currency, multi-period
        FevCurrencyConversionFactor currencyConversionFactor = getTradingCurrencyConversionFactorForPeriodByTradingCurrency(tradingCurrency, dbState.getPeriodIndex());
        return currencyConversionFactor.getConversionFactor();
    }


}
