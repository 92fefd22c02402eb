/*
 * Points at one fiscal year of the application's fiscal calendar by its index, which is fetched
 * through FevCommonMain whenever names, periods, dates, neighbouring years or the fiscal-year form
 * are needed. Two negative sentinels mark "no year" and the calendar-period pseudo year; most
 * lookups special-case the latter. Equality and hashing depend only on the index. The index
 * streams as a single byte in version 1; the older version 0 layout is read, reduced to the index,
 * and the version is raised to 1 so later writes use the byte form. Editing, text entry, import
 * and sample data are unsupported and report through Log.fatal.
 */
package com.lanrevel.fev.fevcalendar;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fev.ancillary.FevFieldAncillaryData;
import com.lanrevel.fev.ancillary.atomicfielddata.FevFiscalYearRefAncillaryData;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.FevAtomicField;
import com.lanrevel.fev.fevatomic.fevcode.FevFiscalYearNumber;
import com.lanrevel.fev.fevatomic.reference.FevReferencing;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.type.FevType;
import com.lanrevel.fev.type.FevTypeParameterMasterFormSpec;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevFiscalYearRefAtomicFieldPanel;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevFiscalYearExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevFiscalYearExpressionResultType;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevFiscalYearRef extends FevAtomicField implements FevReferencing {
	private static final int typeConstant  = 47;
	private static final byte CURRENT_VERSION = 1;
	
	/**
	 * Both sentinels are negative and survive the byte narrowing in writeSpecializedData, since
	 * (byte)-1 is -1 and (byte)-2 is -2.
	 */
	private static final int FISCAL_YEAR_NOT_SET = -1;
	public  static final int CALENDAR_PERIOD_FISCAL_YEAR = -2;
	/**
	 * Shared calendar-period reference with no parent form.
	 */
	public static final FevFiscalYearRef CALENDAR_FISCAL_YEAR_REF  = new FevFiscalYearRef(null, CALENDAR_PERIOD_FISCAL_YEAR);
	
	private static FevType type = new FevType(typeConstant);

	private int fiscalYearIndex = FISCAL_YEAR_NOT_SET;

	public FevFiscalYearRef(FevForm parent, int fiscalYearIndex) {
		super(parent);
		this.setVersion(CURRENT_VERSION);
		this.fiscalYearIndex = fiscalYearIndex;
	}
	
	public FevFiscalYearRef(FevForm parent){
		this(parent, FISCAL_YEAR_NOT_SET);
	}
	
	@Override
	public FevEditSpec getEditSpec() {
		Log.fatal("cannot get a data entry editor for a fiscal year ref");
		return null;
	}
	@Override
	public FevFieldPath getReferenceFieldPath() {
		return null;
	}
	
	public int getFiscalYearIndex() {
		return fiscalYearIndex;
	}

	/**
	 * Accepts only -1 or 0 to 127, the range of the signed byte that writeSpecializedData stores.
	 * For example, 128 is reported as fatal, and so is the calendar-period value -2, which can
	 * only be set through the constructor or copyFieldData.
	 */
	public void setFiscalYearIndex(int fiscalYearIndex) {
		if(fiscalYearIndex != FISCAL_YEAR_NOT_SET && (fiscalYearIndex < 0 ||  fiscalYearIndex > Byte.MAX_VALUE)) Log.fatal("Fiscal year index either negative or greater than 127: %d", fiscalYearIndex);
		this.fiscalYearIndex = fiscalYearIndex;
	}
	
	public FevFiscalYearRefAncillaryData getFiscalYearRefAncillaryData(){
		FevFieldAncillaryData fieldAncillaryData = getFieldAncillaryData();
		// Any other ancillary data type is reported as fatal before the cast.
		if(fieldAncillaryData instanceof FevFiscalYearRefAncillaryData == false) Log.fatal("Expecting FevFiscalYearRefAncillaryData found %s", fieldAncillaryData.getClass());
		return (FevFiscalYearRefAncillaryData)fieldAncillaryData;
	}
	
    /**
     * Builds mutable ancillary data defaulted from the label and this field's database state, then
     * attaches it to this field.
     */
    public void createDefaultFieldAncillaryData(FevString label){
    	FevDBState dbState = getDBState();
    	FevFiscalYearRefAncillaryData fiscalYearRefAncillaryData = new FevFiscalYearRefAncillaryData(this);
    	fiscalYearRefAncillaryData.setImmutable(false);
    	fiscalYearRefAncillaryData.setDefaultValues(label, dbState);
    	setFieldAncillaryData(fiscalYearRefAncillaryData);
    }

    
    protected void copyFieldAncillaryData(FevField receiverField) {
    	// The receiver must be a FevFiscalYearRef; the ancillary data is copied so that it belongs
    	// to the receiver.
    	FevFiscalYearRef receiverFiscalYearRef = (FevFiscalYearRef)receiverField;
    	receiverFiscalYearRef.setFieldAncillaryData(getFiscalYearRefAncillaryData().copy(receiverFiscalYearRef));
	}
    
    public FevFieldAncillaryData constructFieldAncillaryDataFromInputStream(FevInputStream in) throws FevStreamException{
        return FevFiscalYearRefAncillaryData.constructFevFiscalYearRefAncillaryDataFromInputStream(this, in);      
    }
    
	public int getTypeConstant() { return typeConstant; }

	public FevType getType() { return type; }

	public FevType getTypeOfReferencedSubForm(FevDBState dbState) {
		// The referenced type is parameterised by the calendar fiscal-year form type and the given
		// database state.
		return new FevType(39, new FevTypeParameterMasterFormSpec(FevFormAndFieldCharacteristics.CALENDAR_FISCAL_YEAR_FORM_TYPE, dbState));
	}

	public FevStatefulText getStatefulText(){
		Log.fatal("getStatefulText() not implemented in class FevFiscalYearRef");
		return null;
	}
	
	public void setValueFromStatefulText(FevStatefulText statefulText) {
		Log.fatal("setValueFromStatefulText() not implemented in class FevFiscalYearRef");
	}
	
	public void constructAtomicFieldPanel(FevClerkedPanel parentClerkedPanel) {
		new FevFiscalYearRefAtomicFieldPanel(parentClerkedPanel, this);
	}

	public boolean isTransactionFormCodeInThisFiscalYear(FevString transactionFormCode) {
		// Takes the leading fiscal-year code from the transaction code, so the transaction code is
		// assumed to be at least as long as a fiscal year code. It is then compared with the code
		// field of the fiscal-year form this reference points to.
		FevString fiscalYearCode = transactionFormCode.substring(0, FevFiscalYearNumber.getFiscalYearCodeLength());
		FevForm fiscalYearForm = getReferencedSubForm();
    	return fiscalYearForm.getFevCodeField().getDataString().equals(fiscalYearCode);
	}

	public FevFiscalYearNumber getFiscalYearNumber(){
    	// The number object is built with no parent and set from the index alone.
    	FevFiscalYearNumber fiscalYearNumber = new FevFiscalYearNumber(null);
    	fiscalYearNumber.setFiscalYearNumberFromIndex(fiscalYearIndex);
    	return fiscalYearNumber;
	}
	
	public boolean isFiscalCalendarPeriod(){
		return fiscalYearIndex == CALENDAR_PERIOD_FISCAL_YEAR;
	}

	public FevString getFiscalYearCodeString(){
		// The code is built from the one-based number fiscalYearIndex + 1 and is sized to the
		// fiscal year code length, so index 0 gives the code for 1.
		return new FevString(fiscalYearIndex + 1, true, 1, FevFiscalYearNumber.getFiscalYearCodeLength());
	}
	
    public boolean hasReference()          											{ return fiscalYearIndex != FISCAL_YEAR_NOT_SET; }	
	public FevString getFormTypeOfReferencedDataEntryForm()							{ return FevFormAndFieldCharacteristics.CALENDAR_FISCAL_YEAR_FORM_TYPE; }
	public FevString getCodeOfReferencedDataEntryForm()	{ return getFiscalYearCodeString(); }
	
	public FevString getFiscalYearName(){
		// The calendar-period pseudo year has a fixed name; every other index is named by the
		// fiscal calendar.
		if(fiscalYearIndex == CALENDAR_PERIOD_FISCAL_YEAR) return FevFiscalCalendar.getFiscalCalendarPeriodName();
		return FevCommonMain.returnFevFiscalCalendar().getNameOfFiscalYear(this);
	}
	
	/**
	 * Layout script that declares the FiscalYearTextModel message inside the FiscalYearMessages
	 * layout. getFiscalYearTextModel finds it by that layout id and message name, so both must
	 * match getMessageLayoutID and the name used there.
	 */
	private static final String MESSAGE_SCRIPT = "^layout:FiscalYearMessages^^view:messages^^message:" +
	"FiscalYearTextModel:YYA" +
	"^^/view^^/layout^";
	
	public static FevString getFiscalYearTextModel(){
		return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "FiscalYearTextModel");
	}
	
	public FevAccountingPeriodRef getPeriodRefOfFirstPeriod(){
		// The calendar-period pseudo year maps straight to the fiscal-calendar period. Other years
		// ask the calendar for the index of their first period and turn that index into a period
		// reference.
		if(isFiscalCalendarPeriod()) return FevAccountingPeriodRef.FISCAL_CALENDAR_PERIOD;
		int periodIndex = FevCommonMain.returnFevFiscalCalendar().getFirstPeriodIndexForFiscalYear(this);
		return FevCommonMain.returnFevFiscalCalendar().getPeriodRefByPeriodIndex(periodIndex);
	}
	
	public FevAccountingPeriodRef getPeriodRefOfLastPeriod(){
		if(isFiscalCalendarPeriod()) return FevAccountingPeriodRef.FISCAL_CALENDAR_PERIOD;
		int periodIndex = FevCommonMain.returnFevFiscalCalendar().getLastPeriodIndexForFiscalYear(this);
		return FevCommonMain.returnFevFiscalCalendar().getPeriodRefByPeriodIndex(periodIndex);
	}
	
	public ArrayList<FevAccountingPeriodRef> getPeriodRefs(){
		// Passes the raw index to the calendar with no calendar-period special case, unlike the
		// first and last period lookups.
		return FevCommonMain.returnFevFiscalCalendar().getPeriodRefsForFiscalYear(fiscalYearIndex);
	}
	
	public FevCalendarDateInterval getDateInterval(){
		// Spans from the first day of the first period to the last day of the last period; for the
		// calendar-period pseudo year both ends come from the single fiscal-calendar period.
		FevDate firstDate = getPeriodRefOfFirstPeriod().getFirstDayInPeriod();
		FevDate lastDate = getPeriodRefOfLastPeriod().getLastDayInPeriod();
		return new FevCalendarDateInterval(firstDate, lastDate);
	}	

	public ArrayList<FevCalendarDateInterval> getPeriodIntervals(){
		ArrayList<FevCalendarDateInterval> dateIntervals = new ArrayList<FevCalendarDateInterval>();
		ArrayList<FevAccountingPeriodRef> accountingPeriods = getPeriodRefs();
		for(FevAccountingPeriodRef accountingPeriodRef : accountingPeriods){
			// Periods for which isYSP or isYEP holds contribute no interval, so the list can be
			// shorter than getPeriodRefs.
			if(accountingPeriodRef.isYSP() || accountingPeriodRef.isYEP()) continue;
			dateIntervals.add(accountingPeriodRef.getCalendarDateInterval());
		}
		return dateIntervals;
	}

	public FevFiscalYearRef getNextFiscalYear(){
		FevFiscalCalendar fevFiscalCalendar = FevCommonMain.returnFevFiscalCalendar();
		// Returns null at the calendar's last fiscal year index; otherwise, for example, index 2
		// yields a new parentless reference to index 3.
		if(fiscalYearIndex == fevFiscalCalendar.getIndexOfLastFiscalYearInFiscalCalendar()) return null;
		return new FevFiscalYearRef(null, fiscalYearIndex + 1);
	}
	
	public FevFiscalYearRef getPreviousFiscalYear(){
		// Index 0 has no predecessor, so null is returned.
		if(fiscalYearIndex == 0) return null;
		return new FevFiscalYearRef(null, fiscalYearIndex - 1);
	}

	public FevForm getReferencedSubForm() {
		FevFiscalCalendar fevFiscalCalendar = FevCommonMain.returnFevFiscalCalendar();
		return fevFiscalCalendar.getFiscalYearForm(fiscalYearIndex);
	}

	public FevMasterForm getMasterFormOfReferencedDataForm(FevDBState dbState) {
		return FevMasterForm.getMasterFormFromFormType(getFormTypeOfReferencedDataEntryForm(), dbState);
	}
	
	public FevField copyFieldData(FevForm parent){
		FevFiscalYearRef copyFiscalYearRef = new FevFiscalYearRef(parent);
		// Assigns the field directly, bypassing setFiscalYearIndex, so sentinel values such as -2
		// are copied as they are.
		copyFiscalYearRef.fiscalYearIndex = getFiscalYearIndex();
		return copyFiscalYearRef;
	}
	

	
	public boolean canFieldAcceptImportData()                                       { return false; }
	public boolean canFieldBeEnteredWithGivenInput(FevString input, FevDBState dbState){
		Log.fatal("Cannot import data into FevFiscalYearRef (%s) ", input);
		return false;
	}

	public boolean equals(Object o) {
		if(o instanceof FevFiscalYearRef == false) return false;
		FevFiscalYearRef comparee = (FevFiscalYearRef)o;
		// Two references with the same index are equal whatever their parent forms, because
		// hashCode is the index.
		return comparee.hashCode() == this.hashCode();
	}
	
	public int hashCode(){
		return fiscalYearIndex;
	}
	
	public FevString toStringValue(){
		return toFevString();
	}
	public String toString() {
		// Checks the not-set sentinel first, then the calendar pseudo year, and only formats a
		// fiscal year number for real indexes.
		if(fiscalYearIndex == FISCAL_YEAR_NOT_SET) return "<NOT SET>";
		if(isFiscalCalendarPeriod()) return "<FISCAL CALENDAR>";
		return getFiscalYearNumber().toString();
	}
	
	public FevExpressionResult getExpressionResult(FevExecutionContext executionContext) {
		return new FevFiscalYearExpressionResult(getExpressionResultType(executionContext.getDBState()), this);
	}
	public FevFiscalYearExpressionResultType getExpressionResultType(FevDBState dbState){
		return new FevFiscalYearExpressionResultType();
	}

	
	public void writeSpecializedData(FevOutputStream out) throws FevStreamException {
		// Narrowed to one byte; indexes from -128 to 127 round-trip, and the setter keeps values
		// within that range.
		out.writeByte((byte)fiscalYearIndex);
	}

	public void readSpecializedData(FevInputStream in) throws FevStreamException {
		// The layout read depends on the version this field currently carries.
		switch(getVersion()){ 
		case 0: readSpecializedDataVersion0(in); return;
		case 1: readSpecializedDataVersion1(in); return;		
		default:
			Log.fatal("Unknown version for FevFiscalYearRef: %d", getVersion());
		}

	}
	
	public void readSpecializedDataVersion1(FevInputStream in) throws FevStreamException {
		// Reads back the single byte written by writeSpecializedData.
		fiscalYearIndex = in.readByte();
	}

	public void readSpecializedDataVersion0(FevInputStream in) throws FevStreamException {
		// Version 0 starts with a form type string, and an empty one is reported as fatal.
		FevString formType = in.readFevString();
		if(formType.length() == 0) Log.fatal("Zero length form type.");
		// the fiscal year number is skipped, only the fiscal year index is kept
		in.readFevString();
		
		FevFieldPath fieldPath = null;
		// Marker 2330 means a field path follows and is closed by marker 2331; marker 2332 means
		// there is no path, which leaves the reference not set.
		short marker = in.readMarker((short)2330, (short)2332);
		if(marker == 2330){
			fieldPath = new FevFieldPath();
			fieldPath.read(in);	
			in.readMarker((short)2331);
		} else {
			fieldPath = null;
		}
				
		if(fieldPath == null) fiscalYearIndex = FISCAL_YEAR_NOT_SET;
		else fiscalYearIndex = fieldPath.getNodeIndex(1);

		// Raising the version makes the next write use the one-byte version 1 layout.
		setVersion((byte)1);
	}

	public void generateTestData() {
		Log.fatal("Method generateTestData not implemented yet in FevFormRef");		
	}

	public void setSampleValue() {
		Log.fatal("Method setSampleValue not implemented yet in FevFormRef");
	}

	public FevJSONObjectValue getSpecializedJSONObject() {
		return null;
	}

	
	public static FevString getStaticMessageScript(){ return new FevString(MESSAGE_SCRIPT); }
	/**
	 * Must equal the layout name declared in MESSAGE_SCRIPT for message lookups to succeed.
	 */
	public static String getMessageLayoutID()             { return "FiscalYearMessages"; }
}
